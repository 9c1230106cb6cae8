/*
 * Shows one camera item as a RelativeLayout cell: a thumbnail with overlay icons and buttons, plus
 * an optional info panel of shooting parameters. A caller binds the cell through setPosition,
 * setCellInfo and setItemTappedCallbackRef, and resets it with clearForRecycle.
 * CCImageManager.isVisibleCellImage decides, for each imageType, which overlays appear. The height
 * and info-panel switch are static and shared by every cell; setCellDisplayInfo sets them.
 * Construction, setCellInfo and onMeasure all read them, so they should be set before cells are
 * built and bound. Taps on the cell or on its zoom, group and play views reach the weakly held
 * callback, tagged with the matching imageType.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovex.eos.EOSItem;

import java.lang.ref.WeakReference;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCImageThumbCell
    extends RelativeLayout
    implements View.OnClickListener {

    /** アイテムのタップメッセージ受信通知 */
    public interface ItemTappedCallback {

        /** 通知を受け取ります。
         *
         * @param item        対象のアイテム
         * @param position    アイテムの表示位置
         * @param tapImageType タップされた画像の種類(種類なしの場合NONE)
         */
        void onItemTapped(EOSItem item, int position,
                CCImageManager.imageType tapImageType);

    }

    /** サムネイルを横に詰めて表示する場合のアスペクト比：横 */
    private static final int THUMBNAIL_ASPECT_X = 3;
    /** サムネイルを横に詰めて表示する場合のアスペクト比：縦 */
    private static final int THUMBNAIL_ASPECT_Y = 2;

    /** 生成ID */
    private int mCreateId = 0;
    /** 生成IDの最後の値（次の設定値） */
    private static int sCreateId = 0;

    /** このセルの表示高さ */
    private static int sHeightPx;
    /** 情報領域の表示有無フラグ */
    private static boolean sIsInfoVisible = false;

    /** EOSアイテム */
    private EOSItem mItem = null;
    /** 表示位置（未設定時は-1） */
    private int mPosition = -1;

    /** サムネイル */
    private ImageView mThumbnailImg;

    /** 選択画像 */
    private View mSelectImg;
    /** 選択数（背景）画像 */
    private View mSelectCountBackImg;
    /** 選択数表示 */
    private TextView mSelectCountLabel;
    /** GPS画像 */
    private View mGpsImg;
    /** フォーマット画像 */
    private ImageView mFormatImg;
    /** 動画サイズ画像 */
    private ImageView mMovieSizeImg;
    /** ダウンロード済み画像 */
    private View mDownloadImg;
    /** ズームボタン */
    private View mZoomBtn;
    /** グループボタン */
    private View mGroupImg;
    /** 動画再生ボタン */
    private View mMoviePlayBtn;

    /** 情報View */
    private View mInfoView;

    /** 左側の領域の幅 */
    private int mPartInfoWidth = 0;

    /** アイテムタップ通知受信 */
    private WeakReference<ItemTappedCallback> mCallbackRef = null;

    // 情報系の詳細なView
    /** ファイル名 */
    private TextView mNameTextView;
    /** 撮影日 */
    private TextView mDateTextView;
    /** TV */
    private TextView mTvTextView;
    /** TVアイコン */
    private ImageView mTvImageView;
    /** AV */
    private TextView mAvTextView;
    /** AVアイコン */
    private ImageView mAvImageView;
    /** ISO */
    private TextView mIsoTextView;
    /** ISOアイコン */
    private ImageView mIsoImageView;
    /** 露出補正 */
    private TextView mCompTextView;
    /** 露出補正アイコン */
    private ImageView mCompImageView;
    /** レーティング */
    private TextView mRatingTextView;
    /** プロテクト画像 */
    private ImageView mProtectView;

    /** コンストラクタ */
    public CCImageThumbCell(@NonNull Context context) {
        this(context, null);
    }

    /** コンストラクタ */
    public CCImageThumbCell(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** コンストラクタ */
    public CCImageThumbCell(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Each new cell takes the current counter value and then advances it, so the first cell
        // built gets 0, the next 1, and so on.
        mCreateId = sCreateId;
        sCreateId++;

        // initializeView reads the static info flag at this point, so the info stub is inflated
        // now only if the flag is already on. Otherwise setCellInfo inflates it later.
        initializeView(context);
    }

    /** 生成IDを取得します */
    public int getCreateId() {
        return mCreateId;
    }

    /** セル表示情報を設定します */
    public static void setCellDisplayInfo(final boolean isVisible, final int heightPx) {
        // These statics are shared by all cells. Existing cells pick up a new height at their next
        // measure pass, and a new info flag at their next setCellInfo call.
        sHeightPx = heightPx;
        sIsInfoVisible = isVisible;
    }

    /** 設定されたアイテムを取得します
     *
     * @return 設定されたアイテム
     */
    public EOSItem getItem() {
        return mItem;
    }

    /** 表示位置を設定します
     *
     * @param position 表示位置
     */
    public void setPosition(final int position) {
        mPosition = position;
    }

    /** 表示位置を取得します
     *
     * @return 表示位置
     */
    public int  getPosition() {
        return mPosition;
    }

    // 初期化
    private void initializeView(Context context) {
        // Inflating with this view as the root attaches the layout's children here. That must
        // happen before the findViewById lookups below, which search those children.
        LayoutInflater.from(context).inflate(R.layout.image_thumb_cell, this);

        // サムネイル
        mThumbnailImg = (ImageView)findViewById(R.id.image_thumbnail_image);

        // 選択画像
        mSelectImg = findViewById(R.id.image_thumbnail_select_img);
        // 選択数（背景）画像
        mSelectCountBackImg = findViewById(R.id.image_thumbnail_select_count_back);
        // 選択数表示
        mSelectCountLabel = (TextView)findViewById(R.id.image_thumbnail_select_count_text);
        // GPS画像
        mGpsImg = findViewById(R.id.image_thumbnail_gps_img);
        // フォーマット画像
        mFormatImg = (ImageView)findViewById(R.id.image_thumbnail_format_img);
        // 動画サイズ画像
        mMovieSizeImg = (ImageView)findViewById(R.id.image_thumbnail_movie_size_img);
        // ダウンロード済み画像
        mDownloadImg = findViewById(R.id.image_thumbnail_download_img);
        // ズームボタン
        mZoomBtn = findViewById(R.id.image_thumbnail_zoom_img);
        // グループボタン
        mGroupImg = findViewById(R.id.image_thumbnail_group_img);
        // 動画再生ボタン
        mMoviePlayBtn = findViewById(R.id.image_thumbnail_movie_play_img);

        // When the flag is off, mInfoView stays null and onMeasure skips the info panel's layout
        // params.
        if (sIsInfoVisible) {
            // 情報表示詳細
            initializeInfoSubview();
        }
        // Read once here; onMeasure uses it as the info panel width whenever the info flag is on.
        mPartInfoWidth = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_part_info_width);

        // クリックリスナー
        setOnClickListener(this);
        // The cell body and the three buttons share one listener. onClick tells them apart by
        // comparing view identity.
        mZoomBtn.setOnClickListener(this);
        mGroupImg.setOnClickListener(this);
        mMoviePlayBtn.setOnClickListener(this);
    }

    /** 情報Viewを設定します */
    private void initializeInfoSubview() {
        // 情報表示詳細
        ViewStub stub = (ViewStub)findViewById(R.id.stub_image_thumb_cell_info);
        // A ViewStub can be inflated only once and is then removed from the hierarchy. Callers
        // therefore run this method only while mInfoView is still null.
        mInfoView = stub.inflate();

        // ファイル名
        mNameTextView = (TextView)findViewById(R.id.image_info_name_text);
        // 撮影日
        mDateTextView = (TextView) findViewById(R.id.image_info_date_text);
        // TV画像
        mTvImageView = (ImageView) findViewById(R.id.image_info_tv_image);
        // TV
        mTvTextView = (TextView) findViewById(R.id.image_info_tv_text);
        // AV画像
        mAvImageView = (ImageView) findViewById(R.id.image_info_av_image);
        // AV
        mAvTextView = (TextView) findViewById(R.id.image_info_av_text);
        // ISO画像
        mIsoImageView = (ImageView) findViewById(R.id.image_info_iso_image);
        // ISO
        mIsoTextView = (TextView) findViewById(R.id.image_info_iso_text);
        // 露出補正画像
        mCompImageView = (ImageView) findViewById(R.id.image_info_comp_image);
        // 露出補正
        mCompTextView = (TextView) findViewById(R.id.image_info_comp_text);
        // レーティング
        mRatingTextView = (TextView) findViewById(R.id.image_info_rating_text);
        // プロテクト画像
        mProtectView = (ImageView) findViewById(R.id.image_info_protect_view);
    }

    /** タップメッセージ受け取りを設定します。
     *
     * @param callback 受信先
     */
    public void setItemTappedCallbackRef(final ItemTappedCallback callback) {
        // The cell holds the receiver only weakly. Once the receiver is collected, onClick gets
        // null from the reference and drops the tap. Passing null removes the receiver.
        if (callback != null) {
            mCallbackRef = new WeakReference<>(callback);
        } else {
            mCallbackRef = null;
        }
    }

    /** 表示情報を設定します。
     *
     * @param item アイテムオブジェクト
     * @param isPreload サムネイルが無い場合にダウンロードを要求するかどうか
     */
    public void setCellInfo (final EOSItem item , final boolean isPreload) {

        // The item is stored before the null check. A null item therefore makes onClick ignore
        // taps, while the previously shown icons and thumbnail stay as they were.
        mItem = item;
        if(item == null) {
            return ;
        }


        // データを設定 -------------------
        if(sIsInfoVisible) {
            // Covers the info flag being switched on after this cell was built. The stub is
            // inflated on first use only.
            if (mInfoView == null) {
                initializeInfoSubview();
            }
            setInfoContents(item);
        } else if (mInfoView != null) {
            // Hides an already inflated panel when the flag has since been turned off. The panel's
            // views are kept for later reuse.
            mInfoView.setVisibility(GONE);
        }

        // サムネイル
        updateThumbnailImage(isPreload);
        // 画像タップが無効にする場合
        if ((item.getThumbnailPath() == null) && (item.getItemSupport() != 2) ) {
            // The cell body is tappable only when updateThumbnailImage has something to show: a
            // thumbnail path, or the placeholder used when getItemSupport() is 2. The three
            // buttons have their own listeners and their own clickable state.
            setClickable(false);
        } else {
            setClickable(true);
        }
        // GPS画像表示 -----------------------------------------------------------------
        int gpsVisible = CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_GPS) ? View.VISIBLE : View.GONE;
        mGpsImg.setVisibility(gpsVisible);

        // ダウンロード済み画像表示 -----------------------------------------------------------------
        int downloadImgVisible = CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_DOWNLOADED) ? View.VISIBLE : View.GONE;
        mDownloadImg.setVisibility(downloadImgVisible);

        // フォーマット画像 --------------------------------------------------
        int formatImgID = CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_FORMAT) ? getFormatImageId(item) : 0;
        // A value of 0 means the format overlay is not wanted or the format has no icon. In both
        // cases setIconImage hides the view.
        setIconImage(mFormatImg, formatImgID);

        // 動画サイズ画像 --------------------------------------------------
        int sizeImgID = CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_SIZE) ? getSizeImageId(item) : 0;
        setIconImage(mMovieSizeImg, sizeImgID);

        // 選択画像
        if (CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_CHECK_ON)) {
            // CHECK_ON is tested first, so it wins if both checks apply. The view shows the
            // selected state for on and the plain state for off; when neither applies, it is
            // removed with GONE.
            mSelectImg.setSelected(true);
            mSelectImg.setVisibility(VISIBLE);
        } else if (CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_CHECK_OFF)) {
            mSelectImg.setSelected(false);
            mSelectImg.setVisibility(VISIBLE);

        } else {
            mSelectImg.setVisibility(GONE);
        }

        // 選択数表示 -----------------------------------------------------------------
        if (CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_SELECT_COUNT)) {
            // The count is for the item's whole group, formatted as a decimal. For example, 3
            // selected items in the group show as "3".
            int selectNum = CCImageManager.getInstance().getGroupSelectedCount(item.getGroupID());
            mSelectCountLabel.setText(String.format("%d", selectNum));
            mSelectCountBackImg.setVisibility(VISIBLE);
            mSelectCountLabel.setVisibility(VISIBLE);
        } else {
            mSelectCountBackImg.setVisibility(GONE);
            mSelectCountLabel.setVisibility(GONE);
        }

        // グループ画像表示 -----------------------------------------------------------------
        int groupImgVisible = CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_GROUP) ? View.VISIBLE : View.GONE;
        mGroupImg.setVisibility(groupImgVisible);

        // ズームボタンの表示 -----------------------------------------------------------------
        boolean isZoomVisible = CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_ZOOM);
        // Clickability follows visibility, so a hidden zoom button can never produce a ZOOM tap.
        mZoomBtn.setClickable(isZoomVisible);
        mZoomBtn.setVisibility(isZoomVisible ? VISIBLE : GONE);

        // 動画再生ボタンの表示 -----------------------------------------------------------------
        boolean isMoviePlayVisible = CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_MOVIE_PLAY);
        mMoviePlayBtn.setClickable(isMoviePlayVisible);
        mMoviePlayBtn.setVisibility(isMoviePlayVisible ? VISIBLE : GONE);
    }

    /** 再利用のためにクリアします */
    public void clearForRecycle() {
        // データを設定 -------------------
        mItem = null;
        // -1 makes onClick ignore taps until setPosition is called again.
        mPosition = -1;

        // サムネイル
        mThumbnailImg.setTag(null);
        // The tag and bitmap are cleared together. updateThumbnailImage sets the tag to the item
        // ID, so the tag marks which item's thumbnail this view shows.
        mThumbnailImg.setImageBitmap(null);
    }

    // -  サムネイルの描画
    private  void updateThumbnailImage( final boolean isPrload ) {

        if ( mItem != null ) {
            // Records which item this view is showing. The tag is reset to null when there is no
            // item.
            mThumbnailImg.setTag(mItem.getItemID());

            if (mItem.getThumbnailPath() != null) {
                // The bitmap comes from CCImageManager for any item that has a thumbnail path.
                Bitmap bitmap = CCImageManager.getInstance().loadThumbBitmap(mItem);
                mThumbnailImg.setImageBitmap(bitmap);

            } else if (mItem.getItemSupport() == 2) {
                // An item with no thumbnail path and getItemSupport() equal to 2 gets a fixed
                // placeholder image instead of a download.
                mThumbnailImg.setImageResource(R.drawable.image_question);

            } else {

                // Clearing the old bitmap stops a reused cell from showing the previous item's
                // thumbnail while this one has none.
                mThumbnailImg.setImageBitmap(null);
                // サムネイルが無い場合のダウンロード
                if( isPrload ) {
                    // A download is requested only when the caller passed isPreload; otherwise the
                    // thumbnail stays empty.
                    CCImageManager.getInstance().requestDownloadThumbnail( mItem );
                }
            }

        } else {
            mThumbnailImg.setTag(null);
            mThumbnailImg.setImageBitmap(null);
        }
    }

    // 情報の詳細の設定内容を設定
    private void setInfoContents( final EOSItem item ) {

        // Visibility is set first, so fields that end up blank or unused are already hidden before
        // their text is written.
        visibleContents(item);

        // ファイル名
        final String name = CCImageInfoHelper.getItemNameStr(item);
        mNameTextView.setText(name);

        // When getItemSupport() is 2, only the name is written. The other fields keep their old
        // text, but visibleContents has made them invisible.
        if (item.getItemSupport() == 2) {
            mInfoView.setVisibility(VISIBLE);
            return;
        }

        // 撮影日
        final String date = CCImageInfoHelper.getItemShootingDateStr(item);
        mDateTextView.setText(date);

        // AV
        if (item.getAv() != null && !item.getAv().equals("")) {
            // For example, an Av of "5.6" shows as "F5.6". A null or empty Av shows as blank.
            final String av = "F" + item.getAv();
            mAvTextView.setText(av);
        } else {
            mAvTextView.setText("");
        }

        // 静止画の場合TV、動画の場合movieDuration
        if (item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
            // The TV field is shared: still images show the shutter value here and movies show
            // their duration. Any other type leaves it blank.
            final String tv = item.getTv();
            mTvTextView.setText(tv);
        } else if (item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
            final String movieDuration = item.getMovieDuration();
            mTvTextView.setText(movieDuration);
        } else {
            mTvTextView.setText("");
        }
        // ISO
        final String iso = item.getISO();
        mIsoTextView.setText(iso);

        // 露出補正
        final String comp = item.getExpComp();
        mCompTextView.setText(comp);

        // レーティング
        final String rating = CCImageInfoHelper.getItemRatingStr(item);
        mRatingTextView.setText(rating);

        // The panel is shown at the end of both paths, which undoes the GONE that setCellInfo
        // applies when the flag is off.
        mInfoView.setVisibility(VISIBLE);
    }

    /**
     * 静止画アイテムかどうか
     */
    private boolean isVisibleStillParam(EOSItem item) {
        // Only still items show the AV, ISO and exposure compensation fields, and the TV icon.
        return item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL;
    }

    /**
     * 情報の詳細の内容を表示
     */
    private void visibleContents(EOSItem item) {
        // When getItemSupport() is 2, everything except the name is made INVISIBLE rather than
        // GONE. INVISIBLE views keep their layout space, so the name stays where it is.
        if (item.getItemSupport() == 2) {
            // ファイル名のみ表示
            mNameTextView.setVisibility(View.VISIBLE);
            // 撮影日
            mDateTextView.setVisibility(View.INVISIBLE);
            // TV
            mTvTextView.setVisibility(View.INVISIBLE);
            // TVアイコン
            mTvImageView.setVisibility(View.INVISIBLE);
            // AV
            mAvTextView.setVisibility(View.INVISIBLE);
            // AVアイコン
            mAvImageView.setVisibility(View.INVISIBLE);
            // ISO
            mIsoTextView.setVisibility(View.INVISIBLE);
            // ISOアイコン
            mIsoImageView.setVisibility(View.INVISIBLE);
            // 露出補正
            mCompTextView.setVisibility(View.INVISIBLE);
            // 露出補正アイコン
            mCompImageView.setVisibility(View.INVISIBLE);
            // レーティング
            mRatingTextView.setVisibility(View.INVISIBLE);
            // プロテクト画像
            mProtectView.setVisibility(View.INVISIBLE);
        } else {
            // ファイル名
            mNameTextView.setVisibility(View.VISIBLE);
            // 撮影日
            mDateTextView.setVisibility(View.VISIBLE);
            // TV/Av
            boolean isStillParam = isVisibleStillParam(item);

            // Av
            mAvTextView.setVisibility(isStillParam ? View.VISIBLE : View.INVISIBLE);
            // AvIcon
            mAvImageView.setVisibility(isStillParam && item.getAv() != null && !item.getAv().equals("")
                    ? View.VISIBLE : View.INVISIBLE);

            // TV
            mTvTextView.setVisibility(View.VISIBLE);
            // TvIcon
            mTvImageView.setVisibility(isStillParam && item.getTv() != null && !item.getTv().equals("")
                    ? View.VISIBLE : View.GONE);
            // ISO
            mIsoTextView.setVisibility(isStillParam ? View.VISIBLE : View.INVISIBLE);
            // IsoIcon
            mIsoImageView.setVisibility(isStillParam && item.getISO() != null && !item.getISO().equals("")
                    ? View.VISIBLE : View.INVISIBLE);
            // 露出補正
            mCompTextView.setVisibility(isStillParam ? View.VISIBLE : View.INVISIBLE);
            // 露出補正アイコン
            mCompImageView.setVisibility(isStillParam && item.getExpComp() != null && !item.getExpComp().equals("")
                    ? View.VISIBLE : View.INVISIBLE);
            // レーティング
            mRatingTextView.setVisibility(View.VISIBLE);
            // プロテクト画像
            if (item.getIsWriteProtect()) {
                // The protect icon appears only for write-protected items. Otherwise it is removed
                // with GONE.
                mProtectView.setVisibility(View.VISIBLE);
            } else {
                mProtectView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * アイコン画像を表示
     */
    private void setIconImage(final ImageView targetImageView, final int iconImageId){
        // A null target is ignored, so the method cannot throw on a missing view.
        if (targetImageView == null) {
            return;
        }
        // 0 is the "no icon" value returned by getFormatImageId and getSizeImageId, and by
        // setCellInfo when an overlay is hidden.
        if (0 == iconImageId) {
            targetImageView.setVisibility(View.GONE);
        } else {
            targetImageView.setImageResource(iconImageId);
            targetImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * フォーマット画像のIDを取得
     */
    private int getFormatImageId(EOSItem item) {
        if (item != null) {
            final CCImageManager.CCImageFormat format = CCImageManager.getInstance().getImageFormat(item);
            // Only five formats map to an icon. Any other format falls through to 0, which hides
            // the overlay.
            switch (format) {
                case IMAGE_FORMAT_RAW:
                    return R.drawable.image_thumb_raw;
                case IMAGE_FORMAT_R_PLUS_J:
                    return R.drawable.image_thumb_rawjpeg;
                case IMAGE_FORMAT_MP4:
                    return R.drawable.image_thumb_movie_mp4;
                case IMAGE_FORMAT_MOV:
                    return R.drawable.image_thumb_movie_mov;
                case IMAGE_FORMAT_AVI:
                    return R.drawable.image_thumb_movie_avi;
            }
        }

        return 0;
    }

    /**
     * サイズ画像のIDを取得
     */
    private int getSizeImageId(EOSItem item) {
        if (item != null) {
            final int sizeType = item.getImageQuality();
            // The quality value is matched against fixed codes, and two different codes share the
            // 4K icon. Any unmatched value returns 0, so no size icon is shown.
            switch (sizeType) {
                case -1996488705:
                case -1879048193:
                    return R.drawable.image_thumb_4k;
                case -1895825409:
                    return R.drawable.image_thumb_fullhd;
                case -1979711489:
                    return R.drawable.image_thumb_hd;
                case -2130706433:
                    return R.drawable.image_thumb_vga;
                case -2113929217:
                    return R.drawable.image_thumb_qvga;
            }
        }

        return 0;
    }

    /* OnClickListener */
    @Override
    public void onClick(View view) {
        // The callback is null if none was set, if it was cleared, or if the receiver has been
        // collected.
        ItemTappedCallback callback = (mCallbackRef != null) ? mCallbackRef.get() : null;
        if (callback != null) {
            // Taps are dropped until the cell has both an item and a position of zero or more, as
            // set by setCellInfo and setPosition.
            if (mItem != null && mPosition >= 0) {
                CCImageManager.imageType type = null;
                // View identity picks the type. A click from any other view leaves type null and
                // is not reported.
                if (view == this) {
                    type = CCImageManager.imageType.IMAGE_TYPE_NONE;
                } else if(view == mZoomBtn) {
                    type = CCImageManager.imageType.IMAGE_TYPE_ZOOM;
                } else if(view == mGroupImg) {
                    type = CCImageManager.imageType.IMAGE_TYPE_GROUP;
                } else if (view == mMoviePlayBtn) {
                    type = CCImageManager.imageType.IMAGE_TYPE_MOVIE_PLAY;
                }
                if (type != null) {
                    callback.onItemTapped(mItem, mPosition, type);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int cellWidth;
        int cellHeight;

        // When the parent fixes the height exactly, both specs pass through unchanged and the
        // child layout params are left alone. AT_MOST caps the shared height at the parent's
        // limit; UNSPECIFIED uses the shared height as is.
        if( heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                cellHeight = Math.min(sHeightPx, MeasureSpec.getSize(heightMeasureSpec));
            } else {
                cellHeight = sHeightPx;
            }
            cellWidth = MeasureSpec.getSize(widthMeasureSpec);

            int imageWidth;
            if( sIsInfoVisible ) {
                // The thumbnail keeps a 3:2 ratio beside the info panel. For example, a cell
                // height of 200 gives an image width of 200 * 3 / 2 = 300. Without the panel, the
                // thumbnail spans the full cell width.
                imageWidth = cellHeight * THUMBNAIL_ASPECT_X / THUMBNAIL_ASPECT_Y;
            }
            else {
                imageWidth = cellWidth;
            }

            if (mThumbnailImg != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mThumbnailImg.getLayoutParams();
                // The params are changed before super.onMeasure, so RelativeLayout measures the
                // children with the new sizes in this same pass.
                params.width = imageWidth;
                params.height = cellHeight;
            }
            if (mInfoView != null) {
                RelativeLayout.LayoutParams params = (LayoutParams) mInfoView.getLayoutParams();
                if( sIsInfoVisible ) {
                    params.width = mPartInfoWidth;
                    params.height = cellHeight;
                }
                else {
                    // A zero size keeps an inflated but disabled info panel from taking space.
                    params.width = 0;
                    params.height = 0;
                }
            }

            // Both specs are made EXACTLY, so RelativeLayout takes the computed width and height
            // as the cell's final size.
            widthMeasureSpec  = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
