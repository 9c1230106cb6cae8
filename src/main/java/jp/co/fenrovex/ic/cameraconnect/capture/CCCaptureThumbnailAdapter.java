/*
 * Binds a list of camera items to thumbnail rows in a RecyclerView, showing each bitmap, a format
 * badge, a selection highlight and, while auto transfer is on, a download state read from the
 * download history. A tap on a thumbnail image reaches onClick, which finds the row position
 * through the attached RecyclerView and selects that item; selecting notifies the preview callback
 * and rebinds every row. Attaching stores the RecyclerView, which onCreateViewHolder and onClick
 * both need, and detaching drops it and the dataset, so the item count becomes zero. Selection is
 * kept as an item reference and compared by identity, not by equals.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenrovex.eos.EOSItem;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCImageHandlingHelper;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadItem;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadManager;

/**
 * Adapter for thumbnails
 */
public class CCCaptureThumbnailAdapter
        extends RecyclerView.Adapter<CCCaptureThumbnailAdapter.ItemViewHolder>
        implements View.OnClickListener {


    //==============================================================================================
    // Interface
    //==============================================================================================
    //----------------------------------------------------------------------------------------------
    // Field
    //----------------------------------------------------------------------------------------------
    private UpdatePreviewCallback mDispPreviewCallback;
    /**
     * Held by reference exactly as passed in, so changes the caller makes to the list show on the
     * next bind; it becomes null after the adapter is detached.
     */
    ArrayList<EOSItem> mDataset;
    private RecyclerView mRecyclerView;
    /**
     * Compared with == against dataset entries, so an equal but different EOSItem instance does
     * not count as selected.
     */
    private EOSItem mSelectedItem = null;

    //----------------------------------------------------------------------------------------------
    // Public Method
    //----------------------------------------------------------------------------------------------
    public CCCaptureThumbnailAdapter(ArrayList<EOSItem> aDataset) {
        setDataset(aDataset);
    }

    /**
     * Optional; while null, selections still update the highlight but are not reported to any
     * preview.
     */
    public void setDispPreviewCallback(UpdatePreviewCallback aDispPreviewCallback) {
        mDispPreviewCallback = aDispPreviewCallback;
    }

    public void clearSelectState() {
        if (mSelectedItem == null) {
            return;
        }
        // The row is only marked for rebinding here; binding runs on a later layout pass, by which
        // time the field below is null, so that row draws unselected.
        int index = mDataset.indexOf(mSelectedItem);
        notifyItemChanged(index);
        mSelectedItem = null;
    }

    /**
     * Programmatic selection, reported to the callback with isTapImage false; index must be valid
     * for mDataset or ArrayList.get throws.
     */
    public void selectItem(int index) {
        selectItem(index, false);
    }

    public EOSItem getSelectedItem() {
        return mSelectedItem;
    }

    private void selectItem(int index, boolean isTapImage){
        EOSItem item = mDataset.get(index);
        // Re-selecting the current item returns early, so the callback is not fired twice and rows
        // are not rebound.
        if (mSelectedItem == item) {
            return;
        }

        mSelectedItem = item;
        if(mDispPreviewCallback != null) {
            mDispPreviewCallback.updatePreview(mSelectedItem, isTapImage);
        }
        // Rebinds every row rather than two, which clears the previous highlight without having to
        // look up its index.
        notifyDataSetChanged();
    }

    private void setDataset(ArrayList<EOSItem> aDataset) {
        mDataset = aDataset;
    }


    //----------------------------------------------------------------------------------------------
    // Private Method
    //----------------------------------------------------------------------------------------------
    private int getFormatImgId(EOSItem aItem) {
        // Zero means no badge; only RAW and the three movie formats get one, and onBindViewHolder
        // hides the badge view for zero.
        int id = 0;
        switch (aItem.getFormatCode()) {
            case EOS_FORMAT_RAW:
                id = R.drawable.image_thumb_raw;
                break;

            case EOS_FORMAT_MP4:
                id = R.drawable.image_thumb_movie_mp4;
                break;

            case EOS_FORMAT_MOV:
                id = R.drawable.image_thumb_movie_mov;
                break;

            case EOS_FORMAT_AVI:
                id = R.drawable.image_thumb_movie_avi;
                break;

            default:
                break;
        }

        return id;
    }

    //==============================================================================================
    // Override
    //==============================================================================================
    //----------------------------------------------------------------------------------------------
    // RecyclerView.Adapter<CCCaptureThumbnailAdapter.ItemViewHolder>
    //----------------------------------------------------------------------------------------------
    @Override
    public void onAttachedToRecyclerView(RecyclerView aRecyclerView) {
        super.onAttachedToRecyclerView(aRecyclerView);

        // Kept for onCreateViewHolder, which reads its layout manager, and for onClick, which maps
        // a tapped view back to a position.
        mRecyclerView = aRecyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView aRecyclerView) {
        super.onDetachedFromRecyclerView(aRecyclerView);

        // With the dataset null, getItemCount returns 0 and onClick returns early because the
        // RecyclerView is gone too.
        setDataset(null);
        mRecyclerView = null;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        // Inflating with the parent but attachToRoot false gives the view
        // RecyclerView.LayoutParams, which is what makes the cast below valid.
        View imgBtnView = LayoutInflater.from(aParent.getContext())
                .inflate(R.layout.capture_thumbnail_img_btn, aParent, false);
        View imgView = imgBtnView.findViewById(R.id.capture_thumbnail_img);
        // The listener sits on the inner image, not on the row root; onClick relies on that
        // image's parent being the row view.
        imgView.setOnClickListener(this);

        RecyclerView.LayoutParams layout =
                (RecyclerView.LayoutParams) imgBtnView.getLayoutParams();
        // Requires the adapter to be attached and the layout manager to be a LinearLayoutManager,
        // otherwise this fails.
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) mRecyclerView.getLayoutManager();

        // Rows fill the cross axis: a horizontal strip stretches each item to full height, a
        // vertical list to full width.
        if(layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL){
            layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        imgBtnView.setLayoutParams(layout);

        ItemViewHolder ivh = new ItemViewHolder(imgBtnView);
        return ivh;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int aPosition) {
        EOSItem item = mDataset.get(aPosition);
        // A null thumbnail path leaves the bitmap null, which clears any image left over from a
        // recycled holder.
        Bitmap bm = null;
        String path = item.getThumbnailPath();
        if (path != null) {
            bm = CCImageHandlingHelper.getInstance().getItemThumbnail(item);
        }
        holder.mThumbImageView.setImageBitmap(bm);

        // 保存フォーマットアイコン
        int formatImgId = getFormatImgId(item);
        // INVISIBLE rather than GONE keeps the badge's space in the layout when there is no format
        // icon.
        if (formatImgId != 0) {
            holder.mFormatImageView.setImageResource(formatImgId);
            holder.mFormatImageView.setVisibility(View.VISIBLE);
        } else {
            holder.mFormatImageView.setVisibility(View.INVISIBLE);
        }

        // Sets the image's selected state so the layout's drawable can show the highlight for the
        // selected item only.
        boolean isSelect = mSelectedItem == mDataset.get(aPosition);
        holder.mThumbImageView.setSelected(isSelect);


        // Download indicators are shown only while auto transfer is ON and IS_CAPT_CYREREL is
        // true; otherwise both are hidden and binding ends here.
        if (CCConnectionManager.getInstance().getCyreRelSettingMode()
                != CCConnectionManager.CyreRelSettingMode.MODE_ON
                || CCCaptureManager.IS_CAPT_CYREREL == false) {
            holder.mDownloadedImageView.setVisibility(View.GONE);
            holder.mProgress.setVisibility(View.GONE);
            return;
        }


        // ---------------------------------------------------------------------------------
        // 自動転送ＯＮで撮影された画像のサムネイルのみ、転送状態を反映する
        // ---------------------------------------------------------------------------------

        // ダウンロードグループ数を取得する
        // ※最新の画像から順に、オブジェクトイベントを取得して
        //   自動転送を実施しているため、ダウンロードグループ数＝自動転送された画像枚数
        int dlGroupCount = CCDownloadManager.getInstance().getDownloadHistory().countDownloadGroup();

        // ダウンロードグループインデックス
        // ※ダウンロード履歴の末尾のグループが最新追加分となる
        // ※サムネイル一覧は最新の画像から順に表示するため
        //   ダウンロードグループのインデックスとして正しいかチェック
        int dlGroupIndex = dlGroupCount - aPosition - 1;
        // Thumbnails are newest first and the newest group is last in the history, so positions
        // map backwards. Example: with 3 groups, position 0 reads group 2 and position 2 reads
        // group 0; position 3 gives -1 and shows neither indicator.
        holder.mDownloadedImageView.setVisibility(View.GONE);
        // Both indicators are reset before the state checks because a recycled holder keeps the
        // visibility from its last binding.
        holder.mProgress.setVisibility(View.GONE);
        // The lower bound drops rows older than the recorded groups; for those rows both
        // indicators stay hidden.
        if ((0 <= dlGroupIndex) && (dlGroupIndex < dlGroupCount)) {
            // 正しいインデックスの場合

            // ダウンロードグループの先頭アイテムを取得する.
            CCDownloadItem downloadItem = CCDownloadManager.getInstance().getDownloadHistory()
                    .getDownloadGroupItem(dlGroupIndex, 0);

            //----------------------------------------------------------------------
            // サムネイル画像より取得したダウンロード状態を反映する
            //----------------------------------------------------------------------
            // ダウンロード完了、キャンセル、エラーの場合、DLチェックのインジゴマークを表示する.
            // ダウンロード中の場合、プログレスバーを表示する.
            // それ以外の状態の場合、どちらも表示されないようにする.

            CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.CAPT, ">>>>>>>>>> onBindViewHolder ---------------------------------");
            CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.CAPT, ">>>>>>>>>> onBindViewHolder - position          : " + aPosition );
            CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.CAPT, ">>>>>>>>>> onBindViewHolder - index             : " + dlGroupIndex );
            CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.CAPT, ">>>>>>>>>> onBindViewHolder - dlGroupCount      : " + dlGroupCount );
            CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.CAPT, ">>>>>>>>>> onBindViewHolder - EOSItem.itemId    : " + item.getItemID() );
            // Logs the history item's id beside the row item's id, making a mismatch between the
            // two mappings visible in the log.
            CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.CAPT, ">>>>>>>>>> onBindViewHolder - dlItem.eosItemId  : " + downloadItem.getEOSItem().getItemID() );
            CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.CAPT, ">>>>>>>>>> onBindViewHolder - dlItem.saveState  : " + downloadItem.getDownloadItemState().toString() );
            CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.CAPT, ">>>>>>>>>> onBindViewHolder - dlItem.progress   : " + downloadItem.getProgressDegree() );

            // The state of the group's first item stands for the whole row.
            CCDownloadItem.DOWNLOAD_ITEM_STATE saveState =
                    downloadItem.getDownloadItemState();
            // Waiting, and any state not listed below, leaves both indicators hidden, as set just
            // before this check.
            if (saveState == CCDownloadItem.DOWNLOAD_ITEM_STATE.WAITING) {
                // 保存待ち状態
                holder.mDownloadedImageView.setVisibility(View.GONE);
                holder.mProgress.setVisibility(View.GONE);
            } else if (saveState == CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING) {
                // 保存中状態

                holder.mDownloadedImageView.setVisibility(View.GONE);

                // Only an in-progress download shows the progress bar.
                holder.mProgress.setVisibility(View.VISIBLE);
            } else if (saveState == CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED) {
                // 保存完了状態

                holder.mDownloadedImageView.setVisibility(View.VISIBLE);

                // Completed, canceled and error states all show the same downloaded mark, so the
                // row cannot tell them apart.
                holder.mProgress.setVisibility(View.GONE);
            } else if (saveState == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED) {
                // 保存キャンセル状態

                holder.mDownloadedImageView.setVisibility(View.VISIBLE);

                holder.mProgress.setVisibility(View.GONE);
            } else if (saveState == CCDownloadItem.DOWNLOAD_ITEM_STATE.ERROR) {
                // 保存エラー状態

                holder.mDownloadedImageView.setVisibility(View.VISIBLE);

                holder.mProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero when the dataset is null, which happens after the adapter is detached.
        return mDataset != null ? mDataset.size() : 0;
    }


    //----------------------------------------------------------------------------------------------
    // View.OnClickListener
    //----------------------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        // Null before attachment and after detachment, so taps are ignored then.
        if (mRecyclerView == null) {
            return;
        }
        ImageView imgBtn = (ImageView) view;
        BitmapDrawable bitmapDrawable = (BitmapDrawable) imgBtn.getDrawable();
        Bitmap bm = bitmapDrawable.getBitmap();
        // A thumbnail with no bitmap yet cannot be selected, so nothing is previewed before its
        // image has loaded.
        if(bm == null){
            return;
        }

        // The tapped image is a direct child of the row root, so its parent is the view the
        // RecyclerView knows the position of.
        View root = (View) view.getParent();
        int position = mRecyclerView.getChildAdapterPosition(root);
        // NO_POSITION is returned for a row being removed or not yet laid out, which would not
        // give a valid dataset index.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Marks the selection as coming from a tap, unlike the public selectItem.
        selectItem(position, true);
    }


    //==============================================================================================
    // Inner Class
    //==============================================================================================
    public static class ItemViewHolder extends RecyclerView.ViewHolder{

        private ImageView mThumbImageView;
        private ImageView mFormatImageView;
        private ImageView mDownloadedImageView;
        private ProgressBar mProgress;

        /**
         * Looks up the four child views once so that each bind does not have to search the row
         * again.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);

            mThumbImageView =
                    (ImageView) itemView.findViewById(R.id.capture_thumbnail_img);
            mFormatImageView =
                    (ImageView) itemView.findViewById(R.id.capture_thumbnail_format_img);
            mDownloadedImageView =
                    (ImageView) itemView.findViewById(R.id.capture_thumbnail_downloaded_Img);
            mProgress =
                    (ProgressBar) itemView.findViewById(R.id.capture_thumbnail_progress);
        }

        @Override
        protected void finalize() throws Throwable {
            mThumbImageView.setImageBitmap(null);
            mThumbImageView.setOnClickListener(null);
            mFormatImageView.setImageBitmap(null);
            mDownloadedImageView.setImageBitmap(null);
            super.finalize();
        }
    }
}
