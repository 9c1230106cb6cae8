/*
 * Connects the image-browsing activity to an OpenGL list view library and keeps both sides in
 * step. A GUDataDelegate supplies section counts, cell IDs and, for each cell and section header,
 * a list of overlay images, each keyed by an attribute ID and an image ID. A GUViewDelegate
 * answers the library's bitmap requests for those keys and turns taps and screen changes into
 * calls on CCImageManager and the activity. Thumbnails and detail images are fetched from the
 * connected camera on demand; when a fetch finishes, the cell is invalidated and the library asks
 * again. initializeImageOpenGlLib must run first, since almost every other public method does
 * nothing while mListView is null, and destroyImageListView sets it back to null.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.graphics.Bitmap;
import android.os.Handler;
import androidx.annotation.NonNull;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSItem;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCImageHandlingHelper;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadItem;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadManager;
import jp.co.fenrovex.ic.openglui.common.parts.GUViewFixedImage;
import jp.co.fenrovex.ic.openglui.common.parts.GUViewScalableImage;
import jp.co.fenrovex.ic.openglui.common.support.GULogUtil;
import jp.co.fenrovex.ic.openglui.func.list.core.GUListView;
import jp.co.fenrovex.ic.openglui.func.list.core.GUListViewConfig;
import jp.co.fenrovex.ic.openglui.func.list.interfaces.GUDataDelegate;
import jp.co.fenrovex.ic.openglui.func.list.interfaces.GUDataImageInfo;
import jp.co.fenrovex.ic.openglui.func.list.interfaces.GUListOperate;
import jp.co.fenrovex.ic.openglui.func.list.interfaces.GUViewDelegate;
import jp.co.fenrovex.ic.openglui.func.list.parts.GUDataCell;
import jp.co.fenrovex.ic.openglui.func.list.parts.GUDataSectionHeader;
import jp.co.fenrovex.ic.openglui.helper.GUDisplayConverter;
import jp.co.fenrovex.ic.openglui.helper.GUViewConverter;

/**
 * Owns one list view per instance and answers for it through the two anonymous delegate fields
 * below. Cell IDs equal EOSItem IDs, and section IDs equal section numbers, so lookups into
 * CCImageManager convert IDs back directly with getItemDataBase.
 */
public class CCGLImageHandler {
    /** ImageAttributeID */
    private static final int
            IMAGE_ATTR_PICTURE = 0x0100,            // サムネイル画像
            IMAGE_ATTR_HEADER_OPEN_BTN = 0x0201,    // グループヘッダ開閉
            IMAGE_ATTR_HEADER_TITLE = 0x0202,       // グループヘッダタイトル文字列
            IMAGE_ATTR_HEADER_SELECT = 0x0203,      // グループヘッダ全選択
            IMAGE_ATTR_ITEM_INFO = 0x0300,          // 撮影情報
            IMAGE_ATTR_GPS = 0x0400,                // GPS付きマーク
            IMAGE_ATTR_DOWNLOADED = 0x0500,         // ダウンロード済みマーク
            IMAGE_ATTR_IMAGE_FORMAT = 0x0600,       // 画像フォーマット
            IMAGE_ATTR_IMAGE_SIZE = 0x0700,         // 画像品質
            IMAGE_ATTR_GROUP = 0x0800,              // グループマーク
            IMAGE_ATTR_SELECT_CHECK_OFF = 0x0901,   // 選択チェックマーク(OFF)
            IMAGE_ATTR_SELECT_CHECK_ON = 0x0902,    // 選択チェックマーク(ON)
            IMAGE_ATTR_SELECT_COUNT = 0x0903,       // 選択数
            IMAGE_ATTR_ZOOM = 0x0a00,               // 拡大マーク
            IMAGE_ATTR_MOVIE_PLAY = 0x0b00;         // ムービーマーク
    /** ImageID定数 -----------------------------------------------*/
    private static final int
            IMAGE_ID_VARIATION_NONE = 0xFFFF;       // Variationsなし

    /** ImageID定数(Format)*/
    private static final int
            IMAGE_ID_IMAGE_FORMAT_RAW = 0x601,
            IMAGE_ID_IMAGE_FORMAT_R_PLUS_J = 0x602,
            IMAGE_ID_IMAGE_FORMAT_MP4 = 0x603,
            IMAGE_ID_IMAGE_FORMAT_MOV = 0x604,
            IMAGE_ID_IMAGE_FORMAT_AVI = 0x605;
    /** ImageID定数(Size)*/
    private static final int
            IMAGE_ID_IMAGE_SIZE_VGA = 0x701,
            IMAGE_ID_IMAGE_SIZE_QVGA = 0x702,
            IMAGE_ID_IMAGE_SIZE_FULLHD = 0x703,
            IMAGE_ID_IMAGE_SIZE_HD = 0x704,
            IMAGE_ID_IMAGE_SIZE_4K2K = 0x705;

    /**
     * Header height in dp. The same value is reused as the title's left margin and the select-all
     * icon's right margin in updateSectionHeaderInfo, each converted to pixels with calcPxFromDp.
     * iML cameras get a header height of 0 instead.
     */
    private static final float HEADER_HEIGHT = 44;

    // セルの外枠マージン dp単位
    private static final float CELL_OUTER_MARGIN_MULTI = 4;
    // セルの内枠マージン dp単位
    private static final float CELL_INNER_MARGIN_MULTI = 4;
    // セルのデフォルト高さ dp単位
    private static final float CELL_DEFAULT_HEIGHT_MULTI = 90;
    // セルの最小高さ dp単位
    private static final float CELL_MIN_HEIGHT_MULTI = 44;
    // セルの縦横アスペクト比
    private static final float CELL_HEIGHT_PER_WIDTH = 2.0f / 3.0f;
    // セルの最小の高さ dp単位(アイコン付きまで表示) "CELL_MIN_HEIGHT_MULTI"未満の値は、設定しないこと
    private static final float CELL_MIN_HEIGHT_ICON_VISIBLE = 68;
    // セルの最小の高さ dp単位(撮影情報付きまで表示) "CELL_MIN_HEIGHT_MULTI"未満の値は、設定しないこと
    private static final float CELL_MIN_HEIGHT_MULTI_INFO = 84;
    // セルの背景色 ARGB
    private static final int CELL_BACK_COLOR = 0xFF1E1E1E;
    // 全体の背景色 ARGB
    private static final int BACK_COLOR = 0xFF1E1E1E;
    // セクションヘッダの背景色 ARGB
    private static final int HEADER_BACK_COLOR = 0xFF141414;

    private static final int FLAG_SECTION_NO = 0x04;

    // 選択済みイメージ
    private Bitmap mSelectCheckOn = null;
    // 未選択イメージ
    private Bitmap mSelectCheckOff = null;

    /**
     * One shared view renders every section title. requestImageIcon sets the title and converts
     * the view to a bitmap right away, so those two steps must stay together. It is created in
     * initializeImageOpenGlLib, before the list starts asking for icons.
     */
    private CCImageHeaderView mCCImageHeaderView;
    /**
     * Shared view that renders the shooting-info bitmap for whichever item requestItemInfo is
     * drawing. Like the header view, it is filled and then converted to a bitmap in one step, and
     * it is created during initialization.
     */
    private CCImageInfoView mCCImageInfoView;

    /**
     * Activity that supplies the Android context, the icon bitmaps and the UI refresh callbacks.
     * Every delegate callback reaches it through this field.
     */
    CCImageActivity mImageActivity = null;

    private boolean mIsCheckSectionDefault = true;

    /**
     * Only stores the activity. The list view is not looked up or started until
     * initializeImageOpenGlLib is called.
     */
    CCGLImageHandler(CCImageActivity imageActivity) {
        mImageActivity = imageActivity;
    }

    /**
     * Rebinds the activity used by later calls. The header and info views built during
     * initialization are not rebuilt here, so they keep the activity they were created with.
     */
    public void setImageActivity(CCImageActivity imageActivity) {
        mImageActivity = imageActivity;
    }

    /** OpenGL Image関連 ------------------------------------------------------------*/
    private GUListOperate mListView = null;

    /* Image Attribute */
    int[] mCellAttrIDList = {
            IMAGE_ATTR_GPS,
            IMAGE_ATTR_DOWNLOADED,
            IMAGE_ATTR_IMAGE_FORMAT,
            IMAGE_ATTR_IMAGE_SIZE,
            IMAGE_ATTR_GROUP,
            IMAGE_ATTR_SELECT_CHECK_OFF,
            IMAGE_ATTR_SELECT_CHECK_ON,
            IMAGE_ATTR_SELECT_COUNT,
            IMAGE_ATTR_ZOOM,
            IMAGE_ATTR_MOVIE_PLAY
    };

    /**
     * Builds the list configuration and returns null when mListView has not been found yet. It
     * needs a connected camera, because getTypeOfCamera is called directly on the result of
     * getConnectedCamera. Every size is given in dp together with the activity, so the library can
     * convert it.
     */
    private GUListViewConfig initializeListConfigOpenGlLib() {
        GUListViewConfig config = null;
        if( mListView != null) {
            //initialize list view parameters
            config = mListView.getConfigInterface(mImageActivity);

            //背景色の設定
            config.setBgArgb(CELL_BACK_COLOR);
            // セルの外枠サイズを設定（マルチレイアウトのみ）
            config.setMultiOuterMargin(mImageActivity, CELL_OUTER_MARGIN_MULTI);
            //セルの内枠サイズを設定（マルチレイアウトのみ）
            config.setMultiInnerMargin(mImageActivity, CELL_INNER_MARGIN_MULTI);
            //セルのデフォルト高さ（リサイズ前）を設定（マルチレイアウトのみ）
            config.setMultiDefaultHeight(mImageActivity, CELL_DEFAULT_HEIGHT_MULTI);
            //セルの最小高さ（リサイズ後）を設定（マルチレイアウトのみ）
            if( CCUserSetting.getInstance().isDispImageInfo()) {
                // 情報表示ONの場合
                config.setMultiMinHeight(mImageActivity, CELL_MIN_HEIGHT_MULTI_INFO);
            } else {
                // Without shooting info, the minimum cell height after resize is 44 dp; with info
                // it is 84 dp. updateCellSizeSetting later changes this floor as select mode or
                // the info setting changes.
                config.setMultiMinHeight(mImageActivity, CELL_MIN_HEIGHT_MULTI);
            }

            //ヘッダーの高さ（リサイズ前）を設定（セクションヘッダーの高さ設定）
            if( EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                // iML搭載カメラの場合
                config.setMultiHeaderHeight(mImageActivity, 0);
            } else {
                // Cameras of any type other than iML get a 44 dp section header; iML cameras get
                // 0, so no header band is shown for them.
                config.setMultiHeaderHeight(mImageActivity, HEADER_HEIGHT);
            }

            //セルの開閉アイコンを非表示
            config.setHideDefaultSectionExpandIcon(true);
            //セルの縮小時に「アイコンを表示」しはじめる幅を設定
            config.setIconDrawMinHeight(mImageActivity, CELL_MIN_HEIGHT_ICON_VISIBLE);
            //セルのアスペクト比（高さ / 幅）
            config.setCellHeightPerWidth(CELL_HEIGHT_PER_WIDTH);
        }
        // Returns null only if the list view lookup failed; initialize then receives that null
        // config.
        return config;
    }

    /**
     * OpenGLライブラリの初期化
     */
    public boolean initializeImageOpenGlLib() {
        boolean result = false;
        // Turns on the UI library's own logging before any library calls are made.
        GULogUtil.setShowLog(true);
        // レイアウトを読み込む
        mListView = (GUListView)mImageActivity.findViewById(R.id.cc_image_list_view);

        // Logs a banner with the library version reported by GUListView, so log readers can tell
        // which library build produced the output that follows.
        CCLog.out(CCLog.TAG.IMG, "---------------------------------------------------");
        CCLog.out(CCLog.TAG.IMG, "Initialize GUImage -> Version:" + GUListView.getVersion());
        CCLog.out(CCLog.TAG.IMG, "---------------------------------------------------");

        //ヘッダー/インフォ 作成
        mCCImageHeaderView = new CCImageHeaderView(mImageActivity);
        // Both render views must exist before start(), because icon requests for titles and
        // shooting info can begin as soon as the list draws.
        mCCImageInfoView = new CCImageInfoView(mImageActivity);

        // 設定を作成
        GUListViewConfig config = initializeListConfigOpenGlLib();
        // The delegates are instance fields initialized at construction, so they are non-null by
        // the time they are handed to the library here.
        mListView.initialize(mListDataSource,mListDelegate,config);

        // Renders the selected and unselected check-mark vector drawables into bitmaps and stores
        // them in the two fields.
        mSelectCheckOn = CCImageHandlingHelper.getInstance().getBitmapFromVectorDrawable(mImageActivity, R.drawable.image_thumb_select);
        mSelectCheckOff = CCImageHandlingHelper.getInstance().getBitmapFromVectorDrawable(mImageActivity, R.drawable.image_thumb_select_area);

        // Starts rendering. The delegate's onInitialized callback follows after the first draw and
        // runs postInitializeOpenGLLib.
        mListView.start();

        return result;
    }

    /**
     * 第1描画処理後の処理
     */
    private void postInitializeOpenGLLib() {
        // Applies settings that are only meaningful once the list has drawn: whether shooting info
        // shows, whether all sections start expanded or contracted (from the saved user setting),
        // and the minimum cell height.
        if( mListView != null) {
            mListView.setShowInfo(CCUserSetting.getInstance().isDispImageInfo());
            if (CCUserSetting.getInstance().isSectionOpen()) {
                mListView.expandAllSection();
            } else {
                mListView.contractAllSection();
            }

            updateCellSizeSetting();
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("postInitializeOpenGLLib"));
        }
    }

    /**
     * 撮影情報表示の設定を更新する
     */
    public void updateShowInfo() {
        // Changes only whether the library shows info. The minimum cell height that depends on the
        // same setting is set separately by updateCellSizeSetting.
        if( mListView != null) {
            mListView.setShowInfo(CCUserSetting.getInstance().isDispImageInfo());
        }
    }

    /**
     * ViewModeの更新処理
     */
    private void updateCurrentViewMode() {
        // Asks the library which screen is active and translates that number into a CCImageManager
        // view mode through the overload below.
        if (mListView != null) {
            int current = mListView.getActiveScreen();
            updateCurrentViewMode(current);
        }
    }

    /**
     * ViewModeの更新処理
     */
    private void updateCurrentViewMode(int currentViewMode) {
        // Maps library screen numbers to view modes: 1 Multi, 2 Single, 3 Group, 4 Pickup, 5
        // Single in Group. For example, a pop that lands on screen 3 sets VIEW_MODE_GROUP. Any
        // other number leaves the stored mode unchanged, but the activity is still refreshed after
        // the switch.
        switch (currentViewMode) {
            case 1: // Multi
                CCImageManager.getInstance().setViewMode(CCImageManager.ViewMode.VIEW_MODE_MULTI);
                break;
            case 2: // Single
                CCImageManager.getInstance().setViewMode(CCImageManager.ViewMode.VIEW_MODE_SINGLE);
                break;
            case 3: // Group
                CCImageManager.getInstance().setViewMode(CCImageManager.ViewMode.VIEW_MODE_GROUP);
                break;
            case 4: // Pickup
                CCImageManager.getInstance().setViewMode(CCImageManager.ViewMode.VIEW_MODE_PICKUP);
                break;
            case 5: // Single in Group
                CCImageManager.getInstance().setViewMode(CCImageManager.ViewMode.VIEW_MODE_SINGLE_IN_GROUP);
                break;
            default:
                break;
        }

        // GUIのディスプレイモード更新
        mImageActivity.updateViewImageActivity();
    }

    /**
     * セルサイズの設定を更新する
     */
    public void updateCellSizeSetting() {
        // Chooses the minimum cell height by precedence. Info display wins at 84 dp; otherwise any
        // select mode gets 68 dp, the height at which icons start to draw, so check marks stay
        // visible; otherwise 44 dp. For example, info off with select mode on gives 68 dp.
        if (mListView != null) {
            if( CCUserSetting.getInstance().isDispImageInfo()) {
                mListView.setMultiMinHeight(mImageActivity, CELL_MIN_HEIGHT_MULTI_INFO);
            } else if( CCImageManager.getInstance().getSelectMode() != CCImageManager.SelectMode.SELECT_MODE_NONE){
                mListView.setMultiMinHeight(mImageActivity, CELL_MIN_HEIGHT_ICON_VISIBLE);
            } else {
                mListView.setMultiMinHeight(mImageActivity, CELL_MIN_HEIGHT_MULTI);
            }
        }
    }

    // イベント通知用コールバック ////////////////////////////////////////////////////////////
    /** リスト通知クラス */
    private final GUViewDelegate mListDelegate = new GUViewDelegate(){
        // 初期化通知
        @Override
        public void onInitialized() {
            // 第1描画処理後の終了処理
            postInitializeOpenGLLib();
        }

        // 画像取得依頼来た場合飛んでくる ( Bitmap返す )
        @Override
        public int requestImageIcon(int imageId, int attributeId, @NonNull GUDataImageInfo imageInfo ) {
            // Renders the bitmap for one overlay key. What imageId means depends on attributeId: a
            // section number for header attributes, a cell ID for shooting info and select count,
            // a format or size image ID from getImageID, or 0xFFFF for fixed marks. The bitmap
            // goes back through imageInfo, and it stays null for unmatched attributes.
            Bitmap image = null;
            // Main pictures arrive through requestImagePicture, so the picture attribute needs no
            // bitmap here.
            if( attributeId == IMAGE_ATTR_PICTURE) {
                // 処理なし
            } else if( attributeId == IMAGE_ATTR_HEADER_OPEN_BTN ) {
                // The header's open or close button reflects the section's current state: the
                // close drawable while expanded, the open drawable otherwise, including when the
                // list view is gone. onSectionExpandChanged invalidates this icon, so the library
                // asks again after each toggle.
                int sectionId = imageId;
                if( mListView != null && mListView.isSectionExpand(sectionId) ) {
                    image = CCImageHandlingHelper.getInstance().getBitmapFromVectorDrawable(mImageActivity, R.drawable.image_header_close_btn);
                } else {
                    image = CCImageHandlingHelper.getInstance().getBitmapFromVectorDrawable(mImageActivity, R.drawable.image_header_open_btn);
                }
            } else if( attributeId == IMAGE_ATTR_HEADER_SELECT ) {
                image = CCImageHandlingHelper.getInstance().getBitmapFromVectorDrawable(mImageActivity, R.drawable.image_header_all_btn);
            } else if( attributeId == IMAGE_ATTR_HEADER_TITLE) {
                // The title is drawn as the section name followed by its item count in
                // parentheses; a section with 12 items ends in "(12)". It is set on the shared
                // header view and converted to a bitmap immediately.
                int sectionNo = imageId;
                String title = CCImageManager.getInstance().getSectionTitle(sectionNo);
                int sectionCount = CCImageManager.getInstance().getSectionItemCount(sectionNo);
                title = String.format("%s (%d)", title, sectionCount);
                mCCImageHeaderView.setTitle(title);
                image = GUViewConverter.createImage(mCCImageHeaderView);
            } else if( attributeId == IMAGE_ATTR_ITEM_INFO ) {
                image = requestItemInfo(imageId);
            } else if( attributeId == IMAGE_ATTR_IMAGE_FORMAT ) {
                // Here imageId is the format image ID that setCellInfo obtained from getImageID,
                // such as 0x603 for MP4, not an item ID.
                image = requestImageFormat(imageId);
            } else if( attributeId == IMAGE_ATTR_IMAGE_SIZE ) {
                // As with format, imageId carries a size image ID from getImageID, such as 0x703
                // for Full HD.
                image = requestImageQuality(imageId);
            } else if( attributeId == IMAGE_ATTR_GPS) {
                image = requestImageGPS(imageId);
            } else if( attributeId == IMAGE_ATTR_DOWNLOADED ) {
                image = requestImageDownloaded(imageId);
            } else if( attributeId == IMAGE_ATTR_GROUP ) {
                image = requestImageGroup(imageId);
            } else if( attributeId == IMAGE_ATTR_SELECT_CHECK_OFF ) {
                image = requestImageCheckOff();
            } else if (attributeId == IMAGE_ATTR_SELECT_CHECK_ON) {
                image = requestImageCheck();
            } else if( attributeId == IMAGE_ATTR_SELECT_COUNT ) {
                // The select-count overlay is keyed by the group's cell ID in setCellInfo, so this
                // imageId identifies the group item whose count is drawn.
                image = requestImageSelectCount(imageId);
            } else if (attributeId == IMAGE_ATTR_ZOOM) {
                image = requestImageZoom(imageId);
            } else if( attributeId == IMAGE_ATTR_MOVIE_PLAY) {
                image = requestImageMoviePlay();
            } else if( attributeId == 7) {
                // スクロールつまみ
                image = requestScrollToggle(true);
            }
            // Every branch returns its result through imageInfo; a null bitmap means nothing is
            // drawn for that key.
            imageInfo.bitmapImage = image;
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("requestImageIcon: ImageID = 0x%x, attributeId = 0x%x, return image = %s",
                    imageId, attributeId, image == null ? "null": "ImageData"));
            // Returns 0 for every attribute, including unrecognized ones.
            return 0;
        }

        // 画像の取得依頼が来た場合（マルチレイアウトのサムネイル用）
        @Override
        public int requestImagePicture(int imageId, int sizeIndex, @NonNull GUDataImageInfo imageInfo)
        {
            // Size index 1 is logged as thumbnail, 2 as medium, and any other value as original.
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("★requestImagePicture: ImageID = 0x%x, sizeIndex = %d(%s)", imageId, sizeIndex,
                    sizeIndex == 1 ? "THUMB" :
                    sizeIndex == 2 ? "MEDIUM" : "ORIGINAL"));

            // An unknown ID leaves imageInfo untouched and still returns 0.
            EOSItem item = CCImageManager.getInstance().getItemDataBase(imageId);
            if( item != null) {
                // Thumbnail and medium sizes both use the thumbnail file path, and the library
                // loads the file itself. If no path exists yet, requestItemThumbnailPath starts a
                // download and returns null. When the download completes, reloadItemImageListView
                // invalidates the picture so this method is called again.
                if (sizeIndex == 1 || sizeIndex == 2) {
                    // サムネイル・中サイズ
                    if( item.getItemSupport() != 2) {
                        imageInfo.filePath = requestItemThumbnailPath(imageId);
                        if( imageInfo.filePath != null ) {
                            imageInfo.rotationAngle = item.getOrientation();
                        }
                    } else {
                        // Items whose support value is 2 have no thumbnail to fetch, so a
                        // question-mark bitmap with rotation 1 is supplied instead.
                        imageInfo.bitmapImage = requestImageQuestion(imageId);
                        imageInfo.rotationAngle = 1;
                    }
                } else if (sizeIndex == 3) {
                    // オリジナルサイズ
                    if( item.getItemSupport() != 2) {
                        // Original size is filled only when requestItemDetailImage has a decoded
                        // bitmap cached for this item. Otherwise that call starts a download or
                        // decode and returns null, and the invalidateImagePicture(itemId, 3)
                        // issued when the work finishes brings the library back here.
                        DispImage dispImage = requestItemDetailImage(item);
                        if( dispImage != null && dispImage.getImage() != null) {
                            imageInfo.bitmapImage = dispImage.getImage();
                            imageInfo.rotationAngle = item.getOrientation();
                        }
                    } else {
                        // There is no detail image to wait for, so the item is marked
                        // display-ready at once.
                        CCImageManager.getInstance().setIsDispImageReady(item, true);
                    }
                }
            }
            return 0;
        }

        @Override
        public void onMultiCellTapped(final int cellId)
        {
            // A tap on a Multi cell either opens a group, toggles selection in select mode, or
            // opens the single view. The order matters: group items open the group screen even in
            // select mode.
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onMultiCellTapped(cellId = 0x%x)", cellId));
            if( mListView != null) {
                EOSItem item = CCImageManager.getInstance().getItemDataBase(cellId);
                // The current group is updated with this cell as parent, and with the item's group
                // ID, before the push. The group data callbacks read that group as soon as the
                // screen opens.
                if( CCImageManager.getInstance().isGroup(item) ){
                    // Group表示
                    CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("showGroupFromMulti(cellId = 0x%x)", cellId));
                    // Groupに設定
                    CCImageManager.getInstance().getCurrentCroup().update(cellId, item.getGroupID());
                    pushScreen(CCImageManager.ViewMode.VIEW_MODE_GROUP, cellId, IMAGE_ID_VARIATION_NONE);

                } else {
                    // In select mode a tap toggles the cell's selection instead of opening it.
                    if( CCImageManager.getInstance().getSelectMode() != CCImageManager.SelectMode.SELECT_MODE_NONE){
                        updateSelectItem(cellId);
                    } else {
                        // Single表示
                        pushScreen(CCImageManager.ViewMode.VIEW_MODE_SINGLE, cellId, IMAGE_ID_VARIATION_NONE);
                        // pushScreen has already set VIEW_MODE_SINGLE, so this refresh hides every
                        // overlay icon listed in mCellAttrIDList for the tapped cell.
                        updateCellAttrImgVisible(item);
                    }
                }
            }
        }

        @Override
        public void onMultiGroupTapped(final int cellId) {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onMultiGroupTapped(cellId = 0x%x)", cellId));
            // Same group setup as a group tap in onMultiCellTapped, but with no select-mode
            // branch: the group screen always opens.
            if (mListView != null) {
                EOSItem item = CCImageManager.getInstance().getItemDataBase(cellId);
                // Groupに設定
                CCImageManager.getInstance().getCurrentCroup().update(cellId, item.getGroupID());
                pushScreen(CCImageManager.ViewMode.VIEW_MODE_GROUP, cellId, IMAGE_ID_VARIATION_NONE);
            }
        }

        @Override
        public void onSingleScreenTapped(final int cellId)
        {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onSingleScreenTapped(cellId = 0x%x)", cellId));
            // Acts only while the stored mode is Single. A group item opens its group; an item
            // with the movie-play mark visible starts playback; any other tap is ignored.
            EOSItem item = CCImageManager.getInstance().getItemDataBase(cellId);
            CCImageManager.ViewMode viewMode = CCImageManager.getInstance().getViewMode();
            if( viewMode == CCImageManager.ViewMode.VIEW_MODE_SINGLE) {
                if( CCImageManager.getInstance().isGroup(item) ){
                    // Groupに設定
                    CCImageManager.getInstance().getCurrentCroup().update(cellId, item.getGroupID());
                    pushScreen(CCImageManager.ViewMode.VIEW_MODE_GROUP, cellId, IMAGE_ID_VARIATION_NONE);
                } else if( CCImageManager.getInstance().isVisibleImage(item, CCImageManager.imageType.IMAGE_TYPE_MOVIE_PLAY)){
                    // ムービー再生実行
                    mImageActivity.playMovie(item);
                }
            }
        }

        /**
         * IDの変更通知　SingleView　表示中（Group時の下限操作も含む）
         */
        @Override
        public void onSingleCellIdChanged(final int cellId) {
            // Called while paging through the single view. All running downloads are canceled
            // first, so the previous item's detail download does not compete with the new one.
            // updateCurrentItem then makes the new cell current and asks for its original-size
            // picture.
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onSingleCellIdChanged(cellId = 0x%x)", cellId));
            // ダウンロード中のItemキャンセル
            CCDownloadManager.getInstance().cancelDownloadAllImage(false, null);

            // 現在表示ItemのIDを変更したことをCCImageManagerに通知
            updateCurrentItem(cellId);
            // Refreshes the activity so its controls reflect the newly current item.
            mImageActivity.updateViewImageActivity();
        }

        @Override
        public void onGroupCellTapped(final int groupCellId, int parentCellId)
        {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onGroupCellTapped(cellId = 0x%x, parentCellId = 0x%x)", groupCellId, parentCellId));

            // In select mode a group cell tap toggles selection; otherwise it opens that cell in
            // Single in Group, passing the parent so the library knows which group it belongs to.
            if( CCImageManager.getInstance().getSelectMode() != CCImageManager.SelectMode.SELECT_MODE_NONE){
                updateSelectItem(groupCellId);
            } else {
                pushScreen(CCImageManager.ViewMode.VIEW_MODE_SINGLE_IN_GROUP, groupCellId, parentCellId);
                // Refreshes the tapped cell's icons after the push; in VIEW_MODE_SINGLE_IN_GROUP
                // every attribute in mCellAttrIDList is hidden.
                updateCellAttrImgVisible(groupCellId);
            }
        }

        @Override
        public void onPickupCellTapped(final int cellId, int parentCellId) {
            // Pickup taps are only logged.
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onPickupCellTapped(cellId = 0x%x, parentCellId = 0x%x)", cellId, parentCellId));
        }

        // セクション上の画像がタップされた場合
        @Override
        public void onSectionImageTapped(int sectionId, int imageId, int attributeId) {
            // sectionId is the section number, because requestSectionId returns the number
            // unchanged.
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onSectionImageTapped(sectionId = 0x%x, imageId = 0x%x, attributeId = 0x%x)", sectionId, imageId, attributeId));
            int sectionNo = sectionId;
            // Open-button taps are only logged, since expansion changes arrive through
            // onSectionExpandChanged. Any other header image (the select-all icon added in select
            // mode) tells the activity to toggle every item in the section.
            if( attributeId == IMAGE_ATTR_HEADER_OPEN_BTN){
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onSectionOpenCloseBtn"));
            }else {
                // Section上の選択をした場合（同一ImageIDのItemを全選択）
                mImageActivity.changeSelectedSectionAllItem(sectionNo);
            }
        }

        // imageリストに設定したCellIDのImage上でタップされた場合
        @Override
        public void onCellImageTapped(int cellId, final int imageId, int attributeId)
        {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onCellImageTapped(sectionId = 0x%x, imageId = 0x%x, attributeId = 0x%x)", cellId, imageId, attributeId));
            // Dispatches on which overlay of the cell was tapped; the cell ID is also the item ID.
            switch(attributeId){
                // The group mark opens the group with the item's own ID as parent, the same setup
                // that onMultiCellTapped uses.
                case IMAGE_ATTR_GROUP:
                    // Group表示へ移行
                    EOSItem item = CCImageManager.getInstance().getItemDataBase(cellId);
                    CCImageManager.getInstance().getCurrentCroup().update(item.getItemID(), item.getGroupID());
                    pushScreen(CCImageManager.ViewMode.VIEW_MODE_GROUP, cellId, IMAGE_ID_VARIATION_NONE);
                    break;
                // Both check states lead to the same toggle, and only while a select mode is
                // active.
                case IMAGE_ATTR_SELECT_CHECK_OFF:
                case IMAGE_ATTR_SELECT_CHECK_ON:
                    // 画像が選択された
                    if( CCImageManager.getInstance().getSelectMode() != CCImageManager.SelectMode.SELECT_MODE_NONE){
                        updateSelectItem(cellId);
                    }
                    break;
                // Zoom acts only in select mode, where a tap on the cell itself toggles selection
                // instead of opening it. From Multi it opens Single; from Group it opens Single in
                // Group under the current group's parent. Other modes do nothing.
                case IMAGE_ATTR_ZOOM:
                    // 画像が拡大された
                    if( CCImageManager.getInstance().getSelectMode() != CCImageManager.SelectMode.SELECT_MODE_NONE){
                        CCImageManager.ViewMode viewMode = CCImageManager.getInstance().getViewMode();
                        if( viewMode == CCImageManager.ViewMode.VIEW_MODE_MULTI) {
                            // Single表示
                            pushScreen(CCImageManager.ViewMode.VIEW_MODE_SINGLE, cellId, IMAGE_ID_VARIATION_NONE);
                        } else if (viewMode == CCImageManager.ViewMode.VIEW_MODE_GROUP) {
                            // Single in Group表示に移行
                            int parentCellId = CCImageManager.getInstance().getCurrentCroup().mParentId;
                            pushScreen(CCImageManager.ViewMode.VIEW_MODE_SINGLE_IN_GROUP, cellId, parentCellId);
                        }
                    }
                    break;
                // Starts playback of the tapped movie item through the activity.
                case IMAGE_ATTR_MOVIE_PLAY:
                    // ムービー再生
                    EOSItem movieItem = CCImageManager.getInstance().getItemDataBase(cellId);
                    mImageActivity.playMovie(movieItem);
                    break;
                default:
                    break;
            }
        }

        // Deletion notifications from the library are only logged; deleting items is driven
        // elsewhere, through deleteImageListView.
        @Override
        public void onOneCellDeleted(int cellId) {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onOneCellDeleted(cellId = 0x%x)", cellId));
        }

        @Override
        public void onOtherCellDeleted(@NonNull List<Integer> cellIds) {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onOtherCellDeleted(cellIds size() = %d)", cellIds.size()));
        }

        // After a push, the mode is read back from the library's active screen, and then every
        // visible item's overlay icons are refreshed for that mode.
        @Override
        public void onScreenPush(int currentScreen) {
            String log = String.format("CCUListView:onScreenPush-> %d", currentScreen);
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.IMG, log);
            updateCurrentViewMode();
            updateAllCellAttrImgVisible();
        }

        @Override
        public void onScreenPop(int currentScreen) {

            String log = String.format("CCUListView:onScreenPop-> %d", currentScreen);
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.IMG, log);

            // At this point the stored mode is still the screen being left. Only leaving the Group
            // screen clears the current group; popping from Single in Group back to Group keeps
            // it.
            if( CCImageManager.getInstance().getViewMode() == CCImageManager.ViewMode.VIEW_MODE_GROUP) {
                CCImageManager.getInstance().mCurrentCroup.clear();
            }

            // Uses the screen number passed in rather than asking the library, then refreshes
            // every item's icons for the mode it lands on.
            updateCurrentViewMode(currentScreen);
            updateAllCellAttrImgVisible();
        }

        /**
         * 画面上のアイテムの選択ステートが変化した
         */
        @Override
        public void onSelectChanged(final int cellId, final boolean isSelected) {
            // The isSelected argument is not used; updateSelectItem flips whatever CCImageManager
            // currently holds for the cell.
            updateSelectItem(cellId);
        }

        /**
         * セクションの開閉ステートが変化した
         * @param sectionId
         * @param isExpand
         */
        @Override
        public void onSectionExpandChanged(int sectionId, boolean isExpand) {
            // 開閉ステートのイメージを更新
            if(mListView != null){
                // The open-button icon is invalidated so requestImageIcon redraws it for the new
                // state. reloadSection rebuilds the header, which also sets the select-all icon's
                // visibility from the expansion state.
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onSectionExpandChanged sectionId=%x, isExpand=%b ", sectionId, isExpand));
                mListView.invalidateImageIcon(sectionId, IMAGE_ATTR_HEADER_OPEN_BTN);
                mListView.reloadSection(sectionId);
            }
        }

        /**
         * Single時の広視野角画像にてアニメーションontouch move event発生時
         * @param cellId
         * @param action 操作種別
         */
        @Override
        public void willMoveSingleImage(int cellId, int action) {
            // Per the inline labels, action 19 is a swipe and 20 a two-finger pinch; both are only
            // logged, at the start of the gesture.
            switch (action){
                // Swipe
                case 19:
                    GULogUtil.printDebug( "You Started to Swipe control! cellId:" + cellId + " action:" + action, null);
                    break;
                // 2 Fingers drag (scaling)
                case 20:
                    GULogUtil.printDebug( "You Started to Pinch scaling control! cellId:" + cellId + " action:" + action, null);
                    break;
                default:break;
            }
        }

        /**
         * Single時の広視野角画像にてアニメーションtouch up event発生時
         * @param cellId
         * @param action 操作種別
         */
        @Override
        public void didMoveSingleImage(int cellId, int action) {
            // Same action codes as willMoveSingleImage, logged when the gesture ends.
            switch (action){
                // Swipe
                case 19:
                    GULogUtil.printDebug( "You finished Swipe control! cellId:" + cellId + " action:" + action, null);
                    break;
                // 2 Fingers drag (scaling)
                case 20:
                    GULogUtil.printDebug( "You finished Pinch scaling control! cellId:" + cellId + " action:" + action, null);
                    break;
                default:break;
            }
        }
    };

    /** Listデータを送信するクラス */
    private final GUDataDelegate mListDataSource= new GUDataDelegate(){
        @Override
        public int requestSectionCount() {
            // Section count comes straight from CCImageManager; section numbers 0 to count-1
            // double as section IDs.
            return CCImageManager.getInstance().getSectionCount();
        }

        // 指定されたセクションのセルの個数を返す
        @Override
        public int requestCellCountForSection(int sectionIndex) {
            // Item count for the section as held by CCImageManager; the header title uses the same
            // count.
            int count = CCImageManager.getInstance().getSectionItemCount(sectionIndex);
            return count;
        }

        // 指定されたセクションのIndex位置のセルのIDを返す
        @Override
        public int requestCellId(int sectionIndex, int cellIndex) {
            // Resolves the cell by position and hands back the item ID as the cell ID. An item is
            // expected at every index up to the count given by requestCellCountForSection.
            EOSItem item = CCImageManager.getInstance().getItemDataBase(sectionIndex, cellIndex);
            int cellId = item.getItemID();
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("getCellId:cellId 0x%x", cellId));
            return cellId;
        }

        /* 以下SectionHeaderを使用する場合に必要 ====================*/
        @Override
        public int requestSectionId(int sectionNo) {
            // The section ID is the section number itself, so every callback that receives a
            // section ID can use it as an index. checkSectionDefault has an empty body.
            int sectionId = sectionNo;
            checkSectionDefault(sectionId, sectionNo);
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("requestSectionId:sectionNo = %d, sectionId 0x%x", sectionNo, sectionId));
            return sectionId;
        }

        /**
         * セクションヘッダ情報更新リクエスト（ヘッダを使用の場合のみ）
         * */
        @Override
        public void updateSectionHeaderInfo(int sectionId, int sectionIndex, @NonNull GUDataSectionHeader header) {
            // The header's image list is cleared and rebuilt on every call, so repeated reloads do
            // not pile up images.
            header.setBgArgb(HEADER_BACK_COLOR);
            header.setClickable(true);
            header.getImages().clear();

            GUViewFixedImage image;
            // タイトル
            image = new GUViewFixedImage(sectionId, IMAGE_ATTR_HEADER_TITLE);
            // The title is keyed by sectionId, so requestImageIcon receives the section number and
            // can look up its name and count.
            image.setGravity(2);
            image.setMarginLeft(GUDisplayConverter.calcPxFromDp(mImageActivity, HEADER_HEIGHT));
            header.getImages().add(image);

            //開閉ボタン
            image = new GUViewFixedImage(sectionId, IMAGE_ATTR_HEADER_OPEN_BTN);
            image.setGravity(2);
            header.getImages().add(image);

            // 選択モード時右端アイコン
            if (CCImageManager.getInstance().getSelectMode() != CCImageManager.SelectMode.SELECT_MODE_NONE) {
                // The select-all icon exists only in select mode and is shown only while its
                // section is expanded. It uses image ID 0xFFFF because one drawable serves every
                // section; taps on it reach onSectionImageTapped.
                image = new GUViewFixedImage(IMAGE_ID_VARIATION_NONE, IMAGE_ATTR_HEADER_SELECT);
                image.setClickable(true);
                image.setVisible(mListView.isSectionExpand(sectionId));
                image.setGravity(3);
                image.setMarginRight(GUDisplayConverter.calcPxFromDp(mImageActivity, HEADER_HEIGHT));
                header.getImages().add(image);
            }

            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("updateSectionHeaderInfo:sectionNo = %d, sectionId:0x%x, ", sectionIndex, sectionId));
        }

        /**
         * セル情報更新通知
         */
        @Override
        public void updateCellInfo(int cellId, int sectionIndex, int cellIndexForSectionIndex, @NonNull GUDataCell cell) {

            // List cells are resolved by section and row rather than by cellId, and they are never
            // child cells.
            EOSItem item = CCImageManager.getInstance().getItemDataBase(sectionIndex, cellIndexForSectionIndex);
            setCellInfo(item, cellId, false, cell);

            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("updateCellInfo:sectionNo = %d, cellIndexForSectionIndex(rowNo) = %d, cellId:0x%x", sectionIndex, cellIndexForSectionIndex, cellId));
        }

        /* 以下Group系 =====================================*/
        /**
         * Group表示状態で 選択状態の数を返す
         * @param parentCellId 親Cell id
         * @return 表示個数
         */
        @Override
        public int requestGroupCellCount(int parentCellId) {
            // The count comes from the current group, whatever parentCellId is passed, so the
            // group must be updated before its screen is pushed, as every tap handler here does.
            int count = CCImageManager.getInstance().getCurrentCroup().getItemCount();
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("requestGroupCellCount:parentCellId = %d, return count:%d", parentCellId, count));
            return count;
        }

        /**
         * Group表示状態で indexからリスト内の対応するgroup Cell idを返す
         * @param parentCellId 親Cell id
         * @param cellIndex 選択リスト index
         * @return group内 cell id
         */
        @Override
        public int requestGroupCellId(int parentCellId, int cellIndex) {
            // Maps a position within the current group's list to that item's ID.
            CCImageManager.ImageGroup group = CCImageManager.getInstance().getCurrentCroup();
            EOSItem item = group.getItemFromListIndex(cellIndex);
            int groupCellId = item.getItemID();

            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("requestGroupCellId:parentCellId = %d, cellIndex = %d return groupCellId:0x%x", parentCellId, cellIndex, groupCellId));
            return groupCellId;
        }

        /**
         * Group表示状態の グループセルID(groupCellId) 群に対して各情報更新を送信
         */
        @Override
        public void updateGroupCellInfo(int parentCellId, int cellId, GUDataCell cell) {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("updateGroupCellInfo:parentCellId = %d, cellId:0x%x", parentCellId, cellId));

            // Group時＝＞画面上で選択されたCellのImage情報
            EOSItem item = CCImageManager.getInstance().getCurrentCroup().getItem(cellId);
            // A cell is a child unless it is the group's parent cell. The parent keeps the group
            // mark and select count; each child instead records its parent ID.
            boolean isChildCell = (parentCellId == cellId )? false:true;
            setCellInfo(item, cellId, isChildCell, cell);
            // 以下の情報を更新
            if( isChildCell ){
                // 親CellIDのセット
                cell.setParentCellId(parentCellId);
            }
        }

        /**
         * Cell上の画像情報を更新
         */
        private void setCellInfo(EOSItem item, int cellId, boolean isChildCell, GUDataCell cell) {
            // 画像情報を設定するためのGUImageのセット
            if( cell.getMainImage() == null ){
                // The main image is keyed by cellId, so requestImagePicture receives the item ID.
                // It is created only once per cell object and then reused.
                GUViewScalableImage mainImage = new GUViewScalableImage(cellId);
                // セルのアスペクト比セット
                mainImage.setHeightPerWidth(CELL_HEIGHT_PER_WIDTH);
                cell.setMainImage(mainImage);
            }
            if( cell.getInfoImage() == null) {
                // The shooting-info overlay is also created once per cell and keyed by cellId,
                // which requestItemInfo uses as the item ID.
                GUViewFixedImage infoImage = new GUViewFixedImage(cellId, IMAGE_ATTR_ITEM_INFO);
                infoImage.setGravity(4);
                cell.setInfoImage(infoImage);
            }

            // item詳細画面用描画設定
            if (item != null && (item.getItemSupport() == 2 ||
                    item.getThumbnailPath() != null)) {

                // Overlays are built only for items with a thumbnail file or support value 2. For
                // other items the cell's image list is left as it was until the thumbnail download
                // triggers reloadCell, which calls this again.
                GUViewFixedImage image;
                // 以下の情報を更新
                cell.setClickable(true);
                // 追加画像リストのクリア
                cell.getImages().clear();
                // 背景色のセット
                cell.setBgArgb(CELL_BACK_COLOR);

                // 以降追加画像リストの追加作業
                if( CCImageManager.getInstance().isVisibleImage(item, CCImageManager.imageType.IMAGE_TYPE_GPS)) {
                    // GPSマーク
                    image = new GUViewFixedImage(IMAGE_ID_VARIATION_NONE, IMAGE_ATTR_GPS);
                    // GPS shares gravity 8 with the format and size icons, but its 24 dp bottom
                    // margin keeps it 20 dp further from that edge than their 4 dp. Whether it is
                    // added at all depends on isVisibleImage; its initial visibility depends on
                    // isVisibleCellImage.
                    image.setGravity(8);
                    image.setMarginBottom(GUDisplayConverter.calcPxFromDp(mImageActivity, 24));
                    image.setMarginLeft(GUDisplayConverter.calcPxFromDp(mImageActivity, CELL_INNER_MARGIN_MULTI));
                    image.setVisible(CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_GPS));
                    cell.getImages().add(image);
                }

                if(CCImageManager.getInstance().isVisibleImage(item, CCImageManager.imageType.IMAGE_TYPE_FORMAT) ) {
                    // フォーマットマーク
                    int imageId = getImageID(item, IMAGE_ATTR_IMAGE_FORMAT);
                    // getImageID returns 0 for any format outside the five mapped ones, and then
                    // no format icon is added.
                    if (imageId != 0) {
                        image = new GUViewFixedImage(imageId, IMAGE_ATTR_IMAGE_FORMAT);
                        image.setGravity(8);
                        image.setMarginBottom(GUDisplayConverter.calcPxFromDp(mImageActivity, CELL_INNER_MARGIN_MULTI));
                        image.setMarginLeft(GUDisplayConverter.calcPxFromDp(mImageActivity, CELL_INNER_MARGIN_MULTI));
                        image.setVisible(CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_FORMAT));
                        cell.getImages().add(image);
                    }
                }

                if(CCImageManager.getInstance().isVisibleImage(item, CCImageManager.imageType.IMAGE_TYPE_SIZE) ) {
                    // 解像度マーク
                    int imageId = getImageID(item, IMAGE_ATTR_IMAGE_SIZE);
                    if (imageId != 0) {
                        image = new GUViewFixedImage(imageId, IMAGE_ATTR_IMAGE_SIZE);
                        image.setGravity(8);
                        image.setMarginBottom(GUDisplayConverter.calcPxFromDp(mImageActivity, CELL_INNER_MARGIN_MULTI));
                        // The size icon sits 24 dp (4 × 6) from the left, beside the format icon
                        // at 4 dp.
                        image.setMarginLeft(GUDisplayConverter.calcPxFromDp(mImageActivity, CELL_INNER_MARGIN_MULTI * 6));
                        image.setVisible(CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_SIZE));
                        cell.getImages().add(image);
                    }
                }

                // The downloaded mark is added to every displayable cell; only its visibility
                // changes later, through updateCellAttrImgVisible.
                image = new GUViewFixedImage(IMAGE_ID_VARIATION_NONE, IMAGE_ATTR_DOWNLOADED);
                image.setGravity(7);
                image.setMargin(GUDisplayConverter.calcPxFromDp(mImageActivity, CELL_INNER_MARGIN_MULTI));
                boolean showDownloaded = CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_DOWNLOADED);
                image.setVisible(showDownloaded);
                image.setClickable(false);
                cell.getImages().add(image);

                // 選択されている状態の場合
                image = new GUViewFixedImage(IMAGE_ID_VARIATION_NONE, IMAGE_ATTR_SELECT_CHECK_ON);
                // The ON and OFF check marks share the same gravity and margin, so their
                // visibility flags decide which one shows. ON is marked non-clickable and OFF is
                // left clickable.
                image.setGravity(6);
                image.setMargin(GUDisplayConverter.calcPxFromDp(mImageActivity, 0));
                boolean showSelect = CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_CHECK_ON);
                image.setVisible(showSelect);
                image.setClickable(false);
                cell.getImages().add(image);
                // 未選択状態の場合
                image = new GUViewFixedImage(IMAGE_ID_VARIATION_NONE, IMAGE_ATTR_SELECT_CHECK_OFF);
                image.setGravity(6);
                image.setMargin(GUDisplayConverter.calcPxFromDp(mImageActivity, 0));
                boolean showSelectOff = CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_CHECK_OFF);
                image.setVisible(showSelectOff);
                cell.getImages().add(image);

                // Groupのみ追加情報===========================
                // 親表示アイコンを付けるかどうかとgroup=list内 selectCountを下記にて更新
                // Groupのみ有効
                boolean isParent = (!isChildCell && CCImageManager.getInstance().isGroup(item))? true: false;
                // Only a group item shown as a list cell, or as the group's parent cell, is a
                // parent; children of a group never are, even though isGroup would be true for
                // them.
                cell.setParentFlag(isParent);

                if( isParent) {
                    // group マーク
                    image = new GUViewFixedImage(IMAGE_ID_VARIATION_NONE, IMAGE_ATTR_GROUP);
                    image.setGravity(9);
                    image.setMargin(GUDisplayConverter.calcPxFromDp(mImageActivity, 0));
                    boolean showGroup = CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_GROUP);
                    image.setVisible(showGroup);
                    cell.getImages().add(image);

                    // 選択数表示
                    image = new GUViewFixedImage(cellId, IMAGE_ATTR_SELECT_COUNT);
                    image.setGravity(6);
                    image.setMargin(GUDisplayConverter.calcPxFromDp(mImageActivity, 0));
                    boolean showSelectCount = CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_SELECT_COUNT);
                    image.setVisible(showSelectCount);
                    image.setClickable(false);
                    cell.getImages().add(image);
                }

                // 共通動作 どのViewモード時にも表示する --------->
                // 拡大マークの追加
                image = new GUViewFixedImage(IMAGE_ID_VARIATION_NONE, IMAGE_ATTR_ZOOM);
                // Zoom, movie play and the group mark share gravity 9; their visibility flags
                // decide which one appears.
                image.setGravity(9);
                image.setMargin(GUDisplayConverter.calcPxFromDp(mImageActivity, CELL_INNER_MARGIN_MULTI));
                boolean showZoom = CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_ZOOM);
                image.setVisible(showZoom);
                cell.getImages().add(image);
                // ムービー再生マークの追加
                image = new GUViewFixedImage(IMAGE_ID_VARIATION_NONE, IMAGE_ATTR_MOVIE_PLAY);
                image.setGravity(9);
                image.setMargin(GUDisplayConverter.calcPxFromDp(mImageActivity, CELL_INNER_MARGIN_MULTI));
                boolean moviePlay = CCImageManager.getInstance().isVisibleCellImage(item, CCImageManager.imageType.IMAGE_TYPE_MOVIE_PLAY);
                image.setVisible(moviePlay);
                // The movie-play mark is clickable so its tap reaches onCellImageTapped and starts
                // playback.
                image.setClickable(true);
                cell.getImages().add(image);

            }
        }
    };


    /**
     * image Bitmapを取得するためのメソッド
     */

    // 撮影情報画像表示
    private Bitmap requestItemInfo(int imageId) {
        // imageId is the cell ID given to the info image in setCellInfo.
        EOSItem item = CCImageManager.getInstance().getItemDataBase(imageId);
        Bitmap image = null;

        boolean isDispItemInfo = false;
        // Applies the same rule as setCellInfo: info is drawn for items with a thumbnail, or for
        // support value 2 items without one. Otherwise null is returned and no info shows until
        // the post-download reload invalidates this icon.
        if( item != null && (item.getThumbnailPath() != null || (item.getItemSupport() == 2 && item.getThumbnailPath() == null))) {
            isDispItemInfo = true;
        }

        if( isDispItemInfo ){
            mCCImageInfoView.setItem(item);
            image = GUViewConverter.createImage(mCCImageInfoView);
        }
        return image;

    }


    // フォーマット画像表示
    private Bitmap requestImageFormat(int imageAttr) {
        Bitmap image = null;

        // Maps a format image ID back to its format enum for the activity's icon; any other ID
        // gives null.
        if (imageAttr == IMAGE_ID_IMAGE_FORMAT_RAW) {
            image = mImageActivity.getImageFormat(CCImageManager.CCImageFormat.IMAGE_FORMAT_RAW);
        } else if (imageAttr == IMAGE_ID_IMAGE_FORMAT_R_PLUS_J) {
            image = mImageActivity.getImageFormat(CCImageManager.CCImageFormat.IMAGE_FORMAT_R_PLUS_J);
        } else if (imageAttr == IMAGE_ID_IMAGE_FORMAT_MP4 ) {
            image = mImageActivity.getImageFormat(CCImageManager.CCImageFormat.IMAGE_FORMAT_MP4);
        } else if (imageAttr == IMAGE_ID_IMAGE_FORMAT_MOV ) {
            image = mImageActivity.getImageFormat(CCImageManager.CCImageFormat.IMAGE_FORMAT_MOV);
        } else if (imageAttr == IMAGE_ID_IMAGE_FORMAT_AVI ) {
            image = mImageActivity.getImageFormat(CCImageManager.CCImageFormat.IMAGE_FORMAT_AVI);
        }

        return image;
    }

    // 画像品質画像表示
    private Bitmap requestImageQuality(int imageAttr) {
        Bitmap image = null;

        // Maps a size image ID back to its size enum, the reverse of getImageID; unmatched IDs
        // give null.
        if (imageAttr == IMAGE_ID_IMAGE_SIZE_VGA) {
            image = mImageActivity.getImageSize(CCImageManager.CCImageSize.IMAGE_SIZE_VGA);
        } else if (imageAttr == IMAGE_ID_IMAGE_SIZE_QVGA) {
            image = mImageActivity.getImageSize(CCImageManager.CCImageSize.IMAGE_SIZE_QVGA);
        } else if (imageAttr == IMAGE_ID_IMAGE_SIZE_FULLHD) {
            image = mImageActivity.getImageSize(CCImageManager.CCImageSize.IMAGE_SIZE_FULLHD);
        } else if (imageAttr == IMAGE_ID_IMAGE_SIZE_HD) {
            image = mImageActivity.getImageSize(CCImageManager.CCImageSize.IMAGE_SIZE_HD);
        } else if (imageAttr == IMAGE_ID_IMAGE_SIZE_4K2K) {
            image = mImageActivity.getImageSize(CCImageManager.CCImageSize.IMAGE_SIZE_4K2K);
        }

        return image;
    }

    // ダウンロード済みマーク表示
    private Bitmap requestImageDownloaded(int imageAttr) {
        // The argument does not affect the result; the activity supplies the same bitmap for every
        // item.
        Bitmap image = mImageActivity.getImageDownloaded();
        return image;
    }

    // GPSマーク表示
    private Bitmap requestImageGPS(int imageAttr) {
        // As with the downloaded mark, the argument is ignored and the GPS bitmap comes from the
        // activity.
        Bitmap image = mImageActivity.getImageGPS();
        return image;
    }

    // グループマーク表示
    private Bitmap requestImageGroup(int imageAttr) {
        // The group mark bitmap comes from the activity regardless of the argument.
        Bitmap image = mImageActivity.getImageGroup();
        return image;
    }

    // チェックOFF
    private Bitmap requestImageCheckOff() {
        // A fresh bitmap is rendered from the vector drawable on each request.
        Bitmap image = CCImageHandlingHelper.getInstance().getBitmapFromVectorDrawable(mImageActivity, R.drawable.image_thumb_select_area);
        return image;
    }

    // チェックON
    private Bitmap requestImageCheck() {
        // Same drawable as the one rendered into mSelectCheckOn during initialization, but
        // rendered again on each call.
        Bitmap image = CCImageHandlingHelper.getInstance().getBitmapFromVectorDrawable(mImageActivity, R.drawable.image_thumb_select);
        return image;
    }

    // selectマーク表示
    private Bitmap requestImageSelectCount(int imageAttr) {
        // Here the argument is the group cell's item ID, so the activity can draw that group's own
        // selection count.
        EOSItem item = CCImageManager.getInstance().getItemDataBase(imageAttr);
        Bitmap image = mImageActivity.getImageSelectCount(item);
        return image;
    }
     // 拡大マーク表示
    private Bitmap requestImageZoom(int imageAttr) {
        // Rendered from the zoom vector drawable on each call.
        Bitmap image = CCImageHandlingHelper.getInstance().getBitmapFromVectorDrawable(mImageActivity, R.drawable.image_thumb_zoom);
        return image;
    }

    // "?"マーク表示
    private Bitmap requestImageQuestion(int imageAttr) {
        // Used where an item's support value is 2 and no thumbnail exists.
        Bitmap image = mImageActivity.getImageQuestion();
        return image;
    }

    // "ムービー再生"マーク表示
    private Bitmap requestImageMoviePlay() {
        // Rendered from the movie-play vector drawable on each request.
        Bitmap image = CCImageHandlingHelper.getInstance().getBitmapFromVectorDrawable(mImageActivity, R.drawable.image_thumb_movie_play);
        return image;
    }

    // スクロールのつまみ画像を取得
    public Bitmap requestScrollToggle( boolean isVertical) {
        // Public so the activity can also request it; requestImageIcon asks with true for
        // attribute 7, the scroll thumb.
        Bitmap image = null;
        if( isVertical) {
            image = CCImageHandlingHelper.getInstance().getBitmapFromVectorDrawable(mImageActivity, R.drawable.image_scroll_thumb_vertical);
        } else {
            image = CCImageHandlingHelper.getInstance().getBitmapFromVectorDrawable(mImageActivity, R.drawable.image_scroll_thumb_vertical);
        }
        return image;
    }

    /**
     * ImageAttributeで指定した指定項目のImageIDを取得
     * @param item
     * @param imageAttr
     * @return 該当なしの場合には０が返される
     */
    private int getImageID( EOSItem item, int imageAttr ) {
        // Returns an image ID that encodes the item's format or size, or 0 when none applies. Real
        // IDs start at 0x601, so 0 cannot collide. Example: an MP4 item with
        // IMAGE_ATTR_IMAGE_FORMAT gives 0x603, which requestImageFormat later maps back to
        // IMAGE_FORMAT_MP4.
        int imageId = 0;
        if( imageAttr == IMAGE_ATTR_IMAGE_FORMAT) {
            // Formatの描画
            CCImageManager.CCImageFormat format = CCImageManager.getInstance().getImageFormat(item);
            switch (format) {
                case IMAGE_FORMAT_MOV:
                    imageId = IMAGE_ID_IMAGE_FORMAT_MOV;
                    break;
                case IMAGE_FORMAT_MP4:
                    imageId = IMAGE_ID_IMAGE_FORMAT_MP4;
                    break;
                case IMAGE_FORMAT_AVI:
                    imageId = IMAGE_ID_IMAGE_FORMAT_AVI;
                    break;
                case IMAGE_FORMAT_R_PLUS_J:
                    imageId = IMAGE_ID_IMAGE_FORMAT_R_PLUS_J;
                    break;
                case IMAGE_FORMAT_RAW:
                    imageId = IMAGE_ID_IMAGE_FORMAT_RAW;
                    break;
                default:
                    break;
            }
        } else if(imageAttr == IMAGE_ATTR_IMAGE_SIZE) {
            // An attribute other than format or size leaves the result at 0.
            CCImageManager.CCImageSize size = CCImageManager.getInstance().getImageSize(item);
            // Sizeの描画
            switch (size) {
                case IMAGE_SIZE_FULLHD:
                    imageId = IMAGE_ID_IMAGE_SIZE_FULLHD;
                    break;
                case IMAGE_SIZE_HD:
                    imageId = IMAGE_ID_IMAGE_SIZE_HD;
                    break;
                case IMAGE_SIZE_QVGA:
                    imageId = IMAGE_ID_IMAGE_SIZE_QVGA;
                    break;
                case IMAGE_SIZE_VGA:
                    imageId = IMAGE_ID_IMAGE_SIZE_VGA;
                    break;
                case IMAGE_SIZE_4K2K:
                    imageId = IMAGE_ID_IMAGE_SIZE_4K2K;
                    break;
                default:
                    break;
            }
        }

        return imageId;
    }

    /**
    * ★★★単体選択後の詳細画像表示用API ★★★
    */
    class DispImage {
        /**
         * One-slot cache for the last decoded detail image: the item ID it belongs to, the bitmap,
         * whether the decoder resized it, and the orientation to draw with, which defaults to 1.
         */
        int mImageId;
        Bitmap mImage;
        boolean mIsResize = false;
        int mOrientation = 1;

        public int getImageId() { return mImageId; }
        public Bitmap getImage() { return mImage; }
        public boolean isResize() { return mIsResize; }
        public int getOrientation() { return mOrientation; }

        /**
         * Fills all four values together, so the ID and bitmap always describe the same item.
         */
        public void setImage(int imageId, Bitmap image, boolean isResize, int orientation){
            mImageId = imageId;
            mImage = image;
            mIsResize = isResize;
            mOrientation = orientation;
        }

        /**
         * Resets to the empty state, with ID 0, no bitmap and orientation 1, so the next request
         * for any item misses the cache.
         */
        public void clearImage() {
            mImageId = 0;
            mImage = null;
            mIsResize = false;
            mOrientation = 1;
        }
    }
    /**
     * Written by the decode callback and read, then cleared, by the next original-size request for
     * the same item.
     */
    DispImage mDispImage = new DispImage();

    /**
     * Singleモード選択時の詳細画像リクエストの場合
     */
    private DispImage requestItemDetailImage(EOSItem item) {
        // Has three outcomes. An item that cannot be previewed is marked ready and null is
        // returned. An item with only a thumbnail gets its detail download started and null is
        // returned. An item with a downloaded image is decoded, or its cached decode is returned.
        // Only that cache hit returns a non-null result.
        DispImage imageInfo = null;
        if (item == null) return null;

        final int itemId = item.getItemID();

        // Nothing will be fetched for this item, so it is marked ready at once and nothing waits
        // on a download.
        if (!isAvailablePreview(item)) {
            //★★★取得不可は準備完了フラグON
            CCImageManager.getInstance().setIsDispImageReady(item, true);
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("Preview Unavailable -> itemId:0x%x", itemId));
        }
        else if (item.getThumbnailPath() != null && item.getImagePath() == null) {
            // 画像をダウンロードするので表示準備完了フラグOFF
            CCImageManager.getInstance().setIsDispImageReady(item, false);

            // すでに実行中のダウンロード実行をキャンセル
            CCDownloadManager.getInstance().cancelDownloadAllImage(false, new CCDownloadManager.DownloadCancelCallback() {
                // Runs once the cancellation finishes. The download starts only if the item is
                // still current, so fast paging does not start downloads for items no longer on
                // screen.
                @Override
                public void onCanceled() {

                    // ダウンロードキャンセル完了
                    // 再度このItemが選択されている場合にはダウンロード開始
                    EOSItem currentItem = CCImageManager.getInstance().getCurrentItem();
                    // Compares by object identity with the item CCImageManager holds as current.
                    if (currentItem == item) {
                        downloadDetailImage(item);
                    }
                }
            });

        } else if (item.getImagePath() != null) {

            Bitmap dispImage = mDispImage.getImage();
            int dispImageId = mDispImage.getImageId();

            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG,
                    String.format("dispImageId:%d, dispImage=%b", dispImageId, dispImage != null));
            // Decodes when nothing is cached or the cache holds another item. Trace: the first
            // call decodes and returns null; the callback fills mDispImage and invalidates size 3;
            // the library calls again, the IDs now match, and the cached bitmap is returned.
            if ( dispImage == null || itemId != dispImageId ) {
                // Marked not ready for the time the decode runs; the callback sets it back to
                // ready.
                CCImageManager.getInstance().setIsDispImageReady(item, false);

                CCImageHandlingHelper.getInstance().startDecodeImage(item, false, new CCImageHandlingHelper.CCDecodeImageHandler() {
                    @Override
                    public void onDecodeImage(CCImageHandlingHelper.DecodeImageResult result) {
                        Bitmap decodeImage = result.getBitmap();
                        // A resized decode is stored with orientation 1; otherwise the item's own
                        // orientation is kept.
                        int orientation = 1;
                        if (!result.isResize()) {
                            orientation = item.getOrientation();
                        }
                        mDispImage.setImage(itemId, decodeImage, result.isResize(), orientation);
                        CCImageManager.getInstance().setIsDispImageReady(item, true);

                        if (mListView != null) {
                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("☆decode End -> invalidateImage: mainImageId:0x%x", itemId));
                            // Invalidating the original-size picture makes the library call
                            // requestImagePicture again, which now finds this item in the cache.
                            mListView.invalidateImagePicture(itemId, 3);
                        }
                    }
                });
            } else {
                // ★★★Cacheのチェック：デコード済みImageと同じ場合はそのまま表示
                imageInfo = new DispImage();
                // Copies the cached values into a new object before the slot is cleared, so the
                // returned result survives clearImage.
                imageInfo.setImage(dispImageId, dispImage, mDispImage.isResize(), mDispImage.getOrientation());

                // 表示状態のImageIdクリア
                CCImageManager.getInstance().setIsDispImageReady(item, true);
                // Clearing means the next original-size request for this item decodes again rather
                // than reusing the bitmap.
                mDispImage.clearImage();
            }
        }
        // Null in every case except a cache hit.
        return imageInfo;
    }

    /**
     * サムネイル画像描画のリクエスト処理
     * @param imageId サムネイル画像のImageID
     * @return image
     */
    private Bitmap requestItemThumbnail(int imageId) {
        // Returns the decoded thumbnail when a file exists, the question mark for support value 2,
        // and otherwise starts a thumbnail download and returns null.
        EOSItem item = CCImageManager.getInstance().getItemDataBase(imageId);
        Bitmap image = null;
        if( item != null && item.getThumbnailPath() != null) {
            image = CCImageHandlingHelper.getInstance().getItemThumbnail(item);
        } else if( item.getItemSupport() == 2 ) {
            image = requestImageQuestion(imageId);
        } else {
            downloadThumbnailImage(item);
        }
        return image;
    }

    /**
     * Returns the thumbnail path, or null after starting a download. Items with support value 2
     * return null without a download, since their picture is the question mark.
     */
    private String requestItemThumbnailPath(int imageId) {
        EOSItem item = CCImageManager.getInstance().getItemDataBase(imageId);
        String imagePath = null;
        if( item != null && item.getThumbnailPath() != null) {
            imagePath = item.getThumbnailPath();
        } else if( item.getItemSupport() != 2  ) {
            downloadThumbnailImage(item);
        }
        return imagePath;
    }

    /**
     * Preview(詳細画像)が表示可能な状態か判定する
     * @param item
     * @return
     */
    private boolean isAvailablePreview(EOSItem item) {
        // True only for a still image, with a camera connected, a support value other than 2, and
        // an item the camera reports as downloadable. RAW stills are excluded on EOS_CAMERA_DC
        // cameras that lack RAW saving. Movies and other item types are false.
        boolean result = false;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if( camera != null && item != null) {
            if ( item.getItemSupport() == 2) {
                // 参照不可
                result = false;
            } else if( item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
                // ★★★詳細画像描画対象外★★★
                result = false;
            } else if( !camera.isDownloadableItem(item)) {
                // ★★★ダウンロード対象外の場合★★★
                result = false;
            } else if (item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
                // Example: a RAW still on an EOS_CAMERA_DC camera whose getIsSupportRawSave is
                // false gives false; the same still on any other camera type gives true.
                if ( item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_RAW &&
                        camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC &&
                        !camera.getIsSupportRawSave() ) {
                    // RAW画像の詳細画面は表示しない
                    result = false;
                }
                else {
                    // ★★★ダウンロード可能状態★★★
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Starts a single-item detail download only when the item has no image path yet and can be
     * previewed; otherwise nothing happens. The return value stays false on every path.
     */
    private boolean downloadDetailImage(EOSItem item) {
        boolean result = false;
        if ( item.getImagePath() == null &&
                isAvailablePreview(item) ) {
            // ★★★まだ詳細画像を持っていない場合★★★
            List<EOSItem> itemList = new ArrayList<EOSItem>();
            itemList.add(item);

            // ★★★ダウンロード準備★★★
            final EOSItem downloadItem = item;

            // ●●●ダウンロード処理開始●●●
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("▼ Download Image Start ---------------------itemID:0x%08x %s",
                    downloadItem.getItemID(),
                    downloadItem.getItemName()));
            // Runs in SINGLE_VIEW mode. On success the original-size picture is invalidated, so
            // requestItemDetailImage sees the image path and decodes, which then sets the item
            // ready. On any error the item is marked ready right away.
            CCDownloadManager.getInstance().startDownloadImage(itemList, CCDownloadItem.DL_MODE.SINGLE_VIEW, null, new CCDownloadManager.DownloadCallback() {

                @Override
                public void onResult(CCError err, EOSItem eosItem, CCDownloadItem.DL_IMG_TYPE downloadType) {
                    CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.IMG, String.format("DownloadCallback # onResult: errType : " + err.getError() + " eosItemId : " + eosItem.getItemID()));

                    // 詳細画像の準備ができた場合は表示中の画像を再描画
                    int mainImageId = eosItem.getItemID();
                    switch (err.getError()) {
                        case CC_ERROR_OK:
                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("▲ Download Image End ---------------------itemID:0x%08x %s",
                                    downloadItem.getItemID(),
                                    downloadItem.getItemName()));

                            if (mListView != null) {
                                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("☆download End -> invalidateImage: mainImageId:0x%x", mainImageId));
                                mListView.invalidateImagePicture(mainImageId, 3);
                            }
                            break;
                        default:
                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("▲ Download Image End(Can't Download) ---------------------itemID:0x%08x %s",
                                    downloadItem.getItemID(),
                                    downloadItem.getItemName()));

                            // 取得に失敗したため準備完了フラグON
                            CCImageManager.getInstance().setIsDispImageReady(eosItem, true);
                            break;
                    }
                }

                // Download state changes are not used here.
                @Override
                public void onStateChanged(CCDownloadManager.DL_STATE state) {
                }
            });

            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("downloadDetailImage -> itemName:%s", item.getItemName()));
        }
        return result;
    }

    interface DownloadThumbCallback {
        void onCompleted(EOSError error);
    }

    /**
     * サムネイルＤＬ実処理
     * @param item
     */
    private void downloadThumbnailImage(EOSItem item) {
        // A first attempt starts with a fail count of 0.
        downloadThumbnailImage(item, 0);
    }
    /**
     * Runs only for an item without a thumbnail file and with a connected camera. Error 129
     * retries after 200 ms, passing failCount + 1 on. Success, or an item with support value 2,
     * reloads the cell. Any other error ends without a reload.
     */
    private void downloadThumbnailImage(final EOSItem item, final int failCount) {
        if( item != null && item.getThumbnailPath() == null) {
            // サムネイルファイル保持なし
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            if( camera != null && camera.isConnected()) {
                EOSCamera.EOSCompleteOperation operation = new EOSCamera.EOSCompleteOperation() {
                    @Override
                    public void handleComplete(EOSError eosError) {
                        if (eosError.getErrorID() == 129) {
                            // handleを正常に取得できない場合は再試行
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    downloadThumbnailImage(item, failCount + 1);
                                }
                            }, 200);
                        } else if (eosError.getErrorID() == 0 || item.getItemSupport() == 2) {
                            // サムネイルのダウンロード成功・ダウンロード不要
                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("downloadThumbnail -> itemName:%s, path:%s", item.getItemName(), item.getThumbnailPath()));
                            // サムネイルイメージの描画用 対象cellをリフレッシュ
                            reloadItemImageListView(item);
                        }
                    }
                };
                // Completion is reported asynchronously through the operation above; this call
                // itself returns nothing to check.
                camera.downloadThumbnail(item, false, operation);
            }
        }
    }

    // 内部処理
    /**
     * 選択しているセルが更新された場合に呼ばれる。
     * 選択されたセルの画像を画面に表示するためにOpenGLライブラリに通知する。
     * @param cellId
     */
    private void updateCurrentItem(int cellId)
    {
        // Marks the item as current and not ready, then invalidates its original-size picture so
        // the library requests the detail image, which leads into requestItemDetailImage. The
        // activity's rating controls are updated for the new item.
        if( mListView != null ) {
            int itemId = cellId;
            EOSItem item = CCImageManager.getInstance().getItemDataBase(itemId);
            //現在選択しているitemを設定
            CCImageManager.getInstance().setCurrentItem(item);
            CCImageManager.getInstance().setIsDispImageReady(item, false);
            // 選択されたセルの画像を表示するためにOpenGLライブラリに通知する。
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("☆updateCurrentItem -> invalidateImage: mainImageId:0x%x", itemId));
            mListView.invalidateImagePicture(itemId, 3);

            mImageActivity.updateRatingSettingView(item);
        }
    }

    // セクション展開の初期設定（処理なし）
    private void checkSectionDefault( long sectionId, int section ) {
    }

    /**
     * In Multi or Single, walks every item with CCImageManager's iterator; resetIterator must come
     * first, and the loop ends at the first null. In Group or Single in Group, only the current
     * group's items are refreshed. Pickup refreshes nothing.
     */
    public void updateAllCellAttrImgVisible() {
        CCImageManager.ViewMode viewMode = CCImageManager.getInstance().getViewMode();
        if ( viewMode == CCImageManager.ViewMode.VIEW_MODE_MULTI ||
            viewMode == CCImageManager.ViewMode.VIEW_MODE_SINGLE ) {
            // 全セクションのItemに対して実行
            EOSItem item;
            CCImageManager.getInstance().resetIterator();
            do {
                item = CCImageManager.getInstance().getNextItem();
                if( item != null ) {
                    updateCellAttrImgVisible(item);
                }
            } while (item != null);

        } else if( viewMode == CCImageManager.ViewMode.VIEW_MODE_GROUP
                || viewMode ==  CCImageManager.ViewMode.VIEW_MODE_SINGLE_IN_GROUP ) {
            List<EOSItem> items = CCImageManager.getInstance().getCurrentCroup().mItems;
            for( EOSItem item: items) {
                updateCellAttrImgVisible(item);
            }
        }
    }

    /**
     * The cell ID is the item ID, so it converts straight to the item.
     */
    public void updateCellAttrImgVisible(int cellId){
        int itemId = cellId;
        EOSItem item = CCImageManager.getInstance().getItemDataBase(itemId);
        updateCellAttrImgVisible(item);
    }

    /**
     * Sets icon visibility by view mode. In Multi, GPS, size, format and group are flagged shown,
     * since setCellInfo decides whether they exist; the rest follow isVisibleImage. In Group the
     * group mark and select count are hidden. Single modes hide every attribute in
     * mCellAttrIDList.
     */
    public void updateCellAttrImgVisible(EOSItem item) {
        if( item != null && mListView != null){
            int cellId = item.getItemID();
            if( CCImageManager.getInstance().getViewMode() == CCImageManager.ViewMode.VIEW_MODE_MULTI ) {
                // Multi表示の場合
                mListView.setShowAttributeIconOfCell(true, cellId, IMAGE_ATTR_GPS);
                mListView.setShowAttributeIconOfCell(true, cellId, IMAGE_ATTR_IMAGE_SIZE);
                mListView.setShowAttributeIconOfCell(true, cellId, IMAGE_ATTR_IMAGE_FORMAT);

                mListView.setShowAttributeIconOfCell(true, cellId, IMAGE_ATTR_GROUP);
                boolean showDownloaded = CCImageManager.getInstance().isVisibleImage(item, CCImageManager.imageType.IMAGE_TYPE_DOWNLOADED);
                mListView.setShowAttributeIconOfCell(showDownloaded, cellId, IMAGE_ATTR_DOWNLOADED);
                boolean showZoom = CCImageManager.getInstance().isVisibleImage(item, CCImageManager.imageType.IMAGE_TYPE_ZOOM);
                mListView.setShowAttributeIconOfCell(showZoom, cellId, IMAGE_ATTR_ZOOM);

                // 選択状態
                boolean showSelectOff = CCImageManager.getInstance().isVisibleImage(item, CCImageManager.imageType.IMAGE_TYPE_CHECK_OFF);
                mListView.setShowAttributeIconOfCell(showSelectOff, cellId, IMAGE_ATTR_SELECT_CHECK_OFF);
                boolean showSelect = CCImageManager.getInstance().isVisibleImage(item, CCImageManager.imageType.IMAGE_TYPE_CHECK_ON);
                mListView.setShowAttributeIconOfCell(showSelect, cellId, IMAGE_ATTR_SELECT_CHECK_ON);
                // Select数は変化するので表示時は常にimageをinvalidate
                boolean showSelectCount = CCImageManager.getInstance().isVisibleImage(item, CCImageManager.imageType.IMAGE_TYPE_SELECT_COUNT);
                mListView.setShowAttributeIconOfCell(showSelectCount, cellId, IMAGE_ATTR_SELECT_COUNT);
                // The selection count can change, so its bitmap is invalidated each time it is
                // shown rather than reused.
                if( showSelectCount) {
                    mListView.invalidateImageIcon(cellId, IMAGE_ATTR_SELECT_COUNT);
                }
                // ムービー再生許可
                boolean moviePlay = CCImageManager.getInstance().isVisibleImage(item, CCImageManager.imageType.IMAGE_TYPE_MOVIE_PLAY);
                mListView.setShowAttributeIconOfCell(moviePlay, cellId, IMAGE_ATTR_MOVIE_PLAY);


            } else if( CCImageManager.getInstance().getViewMode() ==  CCImageManager.ViewMode.VIEW_MODE_SINGLE ) {
                // Single表示の場合、すべて非表示
                for( int id: mCellAttrIDList) {
                    // mCellAttrIDList does not contain the picture, header or shooting-info
                    // attributes, so this loop leaves those alone.
                    mListView.setShowAttributeIconOfCell(false, cellId, id);
                }
            } else if( CCImageManager.getInstance().getViewMode() ==  CCImageManager.ViewMode.VIEW_MODE_GROUP
                    ){
                // Group screens show the format, size and GPS icons, like Multi, but movie play is
                // not touched here.
                mListView.setShowAttributeIconOfCell(true, cellId, IMAGE_ATTR_GPS);
                mListView.setShowAttributeIconOfCell(true, cellId, IMAGE_ATTR_IMAGE_SIZE);
                mListView.setShowAttributeIconOfCell(true, cellId, IMAGE_ATTR_IMAGE_FORMAT);

                mListView.setShowAttributeIconOfCell(false, cellId, IMAGE_ATTR_GROUP);
                mListView.setShowAttributeIconOfCell(false, cellId, IMAGE_ATTR_SELECT_COUNT);
                boolean showDownloaded = CCImageManager.getInstance().isVisibleImage(item, CCImageManager.imageType.IMAGE_TYPE_DOWNLOADED);
                mListView.setShowAttributeIconOfCell(showDownloaded, cellId, IMAGE_ATTR_DOWNLOADED);
                // 選択状態
                boolean showSelectOff = CCImageManager.getInstance().isVisibleImage(item, CCImageManager.imageType.IMAGE_TYPE_CHECK_OFF);
                mListView.setShowAttributeIconOfCell(showSelectOff, cellId, IMAGE_ATTR_SELECT_CHECK_OFF);
                boolean showSelect = CCImageManager.getInstance().isVisibleImage(item, CCImageManager.imageType.IMAGE_TYPE_CHECK_ON);
                mListView.setShowAttributeIconOfCell(showSelect, cellId, IMAGE_ATTR_SELECT_CHECK_ON);
                // 拡大
                boolean showZoom = CCImageManager.getInstance().isVisibleImage(item, CCImageManager.imageType.IMAGE_TYPE_ZOOM);
                mListView.setShowAttributeIconOfCell(showZoom, cellId, IMAGE_ATTR_ZOOM);

            } else if( CCImageManager.getInstance().getViewMode() == CCImageManager.ViewMode.VIEW_MODE_SINGLE_IN_GROUP ) {
                // Single in Group表示の場合、すべて非表示
                for( int id: mCellAttrIDList) {
                    // Same hide-all loop as the Single branch, over the same ten attributes.
                    mListView.setShowAttributeIconOfCell(false, cellId, id);
                }
            }
        }
    }

    /**
     * Stores the new mode before asking the library to show the screen, so callbacks fired while
     * it shows already see that mode. Modes other than the three handled only update the stored
     * mode. Example: zoom in Group pushes Single in Group with the current group's parent.
     */
    public void pushScreen( CCImageManager.ViewMode viewMode, int cellId, int parentCellId ){
        if( mListView != null ) {
            CCImageManager.getInstance().setViewMode(viewMode);
            switch( viewMode ){
                case VIEW_MODE_SINGLE:
                    mListView.showSingle(cellId);
                    break;
                case VIEW_MODE_GROUP:
                    mListView.showGroup(cellId);
                    break;
                case VIEW_MODE_SINGLE_IN_GROUP:
                    mListView.showSingleInGroup(cellId, parentCellId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 指定itemのセルの非表示状態を更新する
     * @param item
     * @param hiddenOn
     */
    public void hiddenImageListView(EOSItem item, boolean hiddenOn) {
        // Refreshes the item database before hiding or revealing the cell. The item must not be
        // null, since its ID is read directly.
        if( mListView != null) {
            CCImageManager.getInstance().updateItemDatabaseInfo();

            int cellId = item.getItemID();
            // セル非表示
            mListView.setCellHidden(cellId, hiddenOn);
        }
    }

    public void deleteImageListView(EOSItem item) {
        if( mListView != null) {
            int cellId = item.getItemID();
            // The cell ID is the item's ID; the library removes that cell.
            mListView.deleteCell(cellId);
        }
    }

    /**
     * Itemデータベースを更新して全リロード
     */
    public void reloadAllImageListView() {
        // Unlike reloadAll, this first refreshes the item database and does not check
        // isDatasetChanging.
        if( mListView != null) {
            CCImageManager.getInstance().updateItemDatabaseInfo();
            mListView.reloadAll();
        }
    }

    /**
     * Imageを全リロード
     */
    public void reloadAll(){
        // Same as reloadAll(false): keeps the library's cached images.
        reloadAll(false);
    }

    /**
     * @param isClearCache キャッシュをクリアするか
     */
    public void reloadAll( boolean isClearCache) {
        // データセット更新中の場合にはRELOADしない
        if(mListView != null && !CCImageManager.getInstance().isDatasetChanging() ) {
            // Skipped while CCImageManager reports its dataset is changing, so the list never
            // reads half-updated data.
            mListView.reloadAll(isClearCache);
        }
    }

    /**
     * 指定アイテムのみ
     */
    public void reloadItemImageListView(EOSItem item) {
        // reloadCell reruns updateCellInfo, and so setCellInfo, for this cell. The thumbnail and
        // info icon are invalidated so they reload. Only the current item also gets its
        // original-size picture invalidated, after a 500 ms delay, and that delayed run rechecks
        // mListView in case the list was destroyed meanwhile.
        if( mListView != null && item != null) {
            int itemId = item.getItemID();
            mListView.reloadCell(itemId);
            updateCellAttrImgVisible(item);
            // ダウンロードが完了したことをImage表示に反映
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("☆reloadItemListView -> invalidateImage: mainImageId:0x%x", itemId));
            mListView.invalidateImagePicture(itemId, 1);
            mListView.invalidateImageIcon(itemId, IMAGE_ATTR_ITEM_INFO);

            if( CCImageManager.getInstance().getCurrentItem() == item) {
                // 選択しているアイテムのみ、少し遅らせて詳細画像を再描画
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mListView != null) {
                            mListView.invalidateImagePicture(itemId, 3);
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Imageを差分リロード
     */
    public void reloadAddImageListView() {
        // Refreshes the database and then lets the library load only the cells that were added.
        if(mListView != null ) {
            CCImageManager.getInstance().updateItemDatabaseInfo();
            mListView.reloadOnlyAdd();
        }
    }

    /**
     * 全セクションに対してReload実行
     */
    private void reloadAllSectionManual() {
        // Section IDs equal section numbers, so reloading 0 to count-1 covers every section and
        // rebuilds each header.
        if( mListView != null ) {
            int count = CCImageManager.getInstance().getSectionCount();
            for( int i = 0; i < count; i++) {
                int sectionNo = i;
                mListView.reloadSection(sectionNo);
            }
        }
    }

    /**
     * Redraws each header's open button and title, for example after item counts change.
     */
    public void invalidateAllSectionImage() {
        if( mListView != null) {
                int count = CCImageManager.getInstance().getSectionCount();
                for( int i = 0; i < count; i++) {
                    int sectionNo = i;
                    mListView.invalidateImageIcon(sectionNo, IMAGE_ATTR_HEADER_OPEN_BTN);
                    mListView.invalidateImageIcon(sectionNo, IMAGE_ATTR_HEADER_TITLE);
                }
            }
    }

    public void refreshCellInfoAll() {
        if( mListView != null) {
            // Asks the library to refresh the information of every cell.
            mListView.refreshCellInfoAll();
        }
    }

    // 背景色を明示的に設定したくない場合
    public void setBackgroundOpacityZero() {
        if(mListView != null) {
            // Makes the GL surface transparent; setBackgroundOpacityResume reverses it.
            mListView.setOpacityZeroToGLSurface();
        }
    }

    public void setBackgroundOpacityResume() {
        if(mListView != null) {
            // Reverses setBackgroundOpacityZero on the GL surface.
            mListView.resumeOpacityOfGLSurface();
        }
    }

    // imageListView Life Cycle
    public void startImageListView() {
        if( mListView != null ) {
            // Resumes rendering; called from the activity's resume path, as the log text shows.
            mListView.start();
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onResume:ListViewStart"));
        }
    }

    public void stopImageListView() {
        if( mListView != null ) {
            // Pauses rendering until startImageListView is called again.
            mListView.stop();
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onStop:ListViewStop"));
        }
    }

    public void destroyImageListView() {
        if( mListView != null ) {
            // After destroy the field is null, so every guarded method here becomes a no-op until
            // the list view is initialized again.
            mListView.destroy();
            mListView = null;
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("onDestroy:ListViewDestroy"));
        }
    }

    public void popScreenImageListView() {
        if( mListView != null ) {
            // The library then reports the new screen through onScreenPop.
            mListView.popScreen();
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("popScreen"));
        }
    }

    /**
     * Sections are reloaded after the mode change so each header is rebuilt with or without the
     * select-all icon.
     */
    public void setSelectMode( final boolean onOff ) {
        if( mListView != null ) {
            // リスト上表示部分を選択するモードを変更
            mListView.setSelectMode(onOff);
            // 全セクションをリロード
            reloadAllSectionManual();

            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("setSelectMode:%b", onOff));
        }
    }

    public void scrollToSection( int sectionIndex ) {
        if( mListView != null ) {
            // Section indexes equal section IDs here, as set by requestSectionId.
            mListView.scrollToSection(sectionIndex);
        }
    }

    /**
     * Scrolls as soon as a visible section can be found. Otherwise, while the mode is Multi, it
     * tries again every 200 ms; in other modes it gives up. getCurrentSectionNo returns -1 when
     * there is no list view.
     */
    public void scrollToCellAfterStable(@NonNull final EOSItem item ) {
        // リストが落ち着いてからscrollするようにする
        if( getCurrentSectionNo() >= 0) {
            if (mListView != null) {
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG,
                        String.format("scrollToCell:%d, item.itemName=%s", item.getItemID(),
                                (item.getItemName() != null) ? item.getItemName() : ""));
                mListView.scrollToCell(item.getItemID());
            }
        } else if (CCImageManager.getInstance().getViewMode() == CCImageManager.ViewMode.VIEW_MODE_MULTI ){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToCellAfterStable( item );
                }
            }, 200);
        }
    }

    public void setSelected(final EOSItem item, final boolean onOff) {
        if( mListView != null) {
            // The cell ID is the item's ID; the library sets that cell's selected state.
            int cellId = item.getItemID();

            mListView.setSelected(cellId, onOff);
        }
    }

    /**
     * Flips the item's selection in CCImageManager; a selected item becomes unselected and the
     * reverse. Its icons are then refreshed, and the activity is told so it can update the
     * selected count.
     */
    private void updateSelectItem(final int cellId)
    {
        EOSItem eosItem = CCImageManager.getInstance().getItemDataBase(cellId);
        boolean willSelect = (CCImageManager.getInstance().getIsSelectItem(eosItem))? false: true;
        String log = String.format("CCUListView:onSelectChanged(cellId:0x%x) -> %S", cellId, willSelect? "On" : "Off");
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.IMG, log);
        CCImageManager.getInstance().changeCheckItem(eosItem, willSelect);
        updateCellAttrImgVisible(eosItem);
        // Select件数をActivityに更新通知する
        mImageActivity.updateViewImageActivity();
    }

    /**
     * Returns the visible section's ID, which is also its number, or -1 when there is no list
     * view.
     */
    public int getCurrentSectionNo() {
        int currentSectionId = -1;
        if( mListView != null ) {
            currentSectionId = mListView.findVisibleSectionId();
        }
        return currentSectionId;
    }

    /**
     * Clears selection in the library only; selection state held by CCImageManager is not changed
     * here.
     */
    public void resetSelectImage() {
        if( mListView != null) {
            mListView.setAllSelected(false);
        }
    }

}
