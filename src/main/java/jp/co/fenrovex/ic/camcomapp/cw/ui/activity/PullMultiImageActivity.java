/*
 * Shows a camera's images as a thumbnail grid, fed by the image-link service, and switches between
 * browsing and a select-and-save mode held in the static saveMode. Requests go out through
 * RequestManager tagged with getRequestSrcType(). Results come back through the PullEventListener
 * callbacks, which fill DataManager, rebuild or refresh ImageAdapter, and ask for missing
 * thumbnails through callPullCancelWait, getThumbnail and callGetThumbnailList. Opening a
 * multi-image group relaunches this same activity with CLEAR_TOP after switching DataManager to
 * the grouped action and setting the static viewStatus, so the next onCreate knows which list to
 * show and how to return. Saving runs on a worker thread that requests one object at a time and
 * waits on nextSave, which originalImageNotify sets, while a progress dialog shows progress and a
 * Handler finishes on the UI thread. Most click paths share mClickedFlg to keep one action or
 * dialog at a time.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.data.GalleyRegistResult;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkThread;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.HorizontalProgressDialog;
import jp.co.fenrovex.ic.camcomapp.cw.util.ResizeDialogInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.SavedObjectIdManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DeleteGeoTagDialogInterface;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogInterface;
import jp.co.fenrovex.ic.camcomapp.share.dialog.ResizeDialogManager;
import jp.co.fenrovex.ic.camcomapp.share.permission.UserPermission;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.camcomapp.share.view.FileterLayout;

/**
 * マルチ受信画面アクティビティクラス
 */
public class PullMultiImageActivity extends BaseActivity
                                    implements PullEventListener, GpsEventListener {

    /**
     * デバッグ用ログ出力
     */
    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    private static final String TAG = "PullMultiImageActivity";

    /*
     * CmnInfoのインスタンス
     */
    private static CmnInfo cmnInfo = CmnInfo.getInstance();
    /*
     * カメラのインスタンス情報
     */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /**
     * テキスト定義
     */
    private static String str_imageCount;        // 受信画面／上部バー：枚数
    /**
     * These message texts are static so the item-click listeners can read them; onCreate reloads
     * all three from resources on each creation while the camera is running.
     */
    private static String str_TooManyImages;     // エラーメッセージ：選択上限数以上
    private static String str_NotSupportImage;   // エラーメッセージ：選択不可画像
    
    /**
     * Grouped-view grid shape: portrait has 2 columns by 3 rows and landscape has 3 by 2, so both
     * hold six cells, the same count that getCurrentImageList keeps in
     * DISPLAY_INTO_CREATIV_SHOT_MAX_MEMBER.
     */
    private static final int PORTRAIT_COLUMNNUMBER_LARGEGRIDVIEW = 2;
    private static final int PORTRAIT_ROWNUMBER_LARGEGRIDVIEW = 3;
    private static final int LANDSCAPE_COLUMNNUMBER_LARGEGRIDVIEW = 3;
    private static final int LANDSCAPE_ROWNUMBER_LARGEGRIDVIEW = 2;

    /**
     * These three values describe a 480 by 800 reference screen on which a large thumbnail side is
     * 165 px. setPaddingGroupedGridView and setupLargeGridItem scale 165 by whichever display side
     * limits the fit; for example, a portrait 1080x1920 display gives 1080*800=864000, which is
     * not more than 1920*480=921600, so the width is used: 1080*165/480 = 371 px.
     */
    private static final int GROUPED_THUMBNAIL_STANDARD_PIXEL = 165;
    private static final int HORIZONTAL_STANDARD_RESOLUTION = 480;
    private static final int VERTICAL_STANDARD_RESOLUTION = 800;

    /**
     * Selection caps checked in the save-mode click listener, only when an unselected item is
     * tapped: 50 when CmnUtil.isCameraUpper15S1 is false for the camera, 500 when it is true.
     */
    private static final int MAX_SELECT_IMAGES_UNDER_14S2 = 50;
    private static final int MAX_SELECT_IMAGES_UPPER_15S1 = 500;
    /**
     * getCurrentImageList trims a group to its first six members, so the grouped grid never lists
     * more than six tiles.
     */
    private static final int DISPLAY_INTO_CREATIV_SHOT_MAX_MEMBER = 6;

    /**
     * Interval in milliseconds. callGetThumbnailList drops a request whose 1-based range equals
     * the last one sent when it comes within 800 ms of lastSnedTime.
     */
    private static final long GET_THUMNAIL_INTERVAL = 800;   // サムネイル取得の間隔

    /**
     * 子画面へ遷移せずに画面を離れたかどうか
     */
    private static boolean homeFlg;

    /**
     * Static, so the mode survives the CLEAR_TOP relaunch between the top list and a group;
     * resetState clears it, and changeSaveMode and changeViewMode switch it.
     */
    private static boolean saveMode = false;
    private TextView topText;            // マルチ受信画面／上部バー：表示テキスト
    private GridView gridView;           // マルチ受信画面／サムネイル一覧
    private FileterLayout filter;        // マルチ受信画面／設定メニュー
    private Button saveBtn;
    private Button saveCancelBtn;
    private ImageButton saveModeBtn;
    // マルチ受信画面から帰ってきた時の IndexとCountの復元用
    private static int savePullMultiFirstVisibleItem = 0;
    /**
     * Together with savePullMultiFirstVisibleItem, the top list's scroll window, written by
     * onScroll only while viewStatus is NEUTRAL and read in onCreate after returning from a group
     * to restore the position and decide on the count toast.
     */
    private static int savePullMultiVisibleItemCount = 0;
    /**
     * Column count last measured by calcColumnsNum on the top list, kept only when the measure is
     * positive; onCreate shifts the restored position by this many items, one row, when the
     * returning index lies outside the first visible row.
     */
    private static int columnsNumForRestore = 4; // マルチ受信表示時のカラム数の初期値

    private HorizontalProgressDialog progressDialog;
    /**
     * Both lists are cleared at the start of each saveImage run and filled by the worker thread:
     * gallery registration results per saved file, and the image objects processed without an
     * error.
     */
    private ArrayList<GalleyRegistResult> savedPathList = new ArrayList<GalleyRegistResult>();
    private ArrayList<ImageObject> savedImgObjList = new ArrayList<ImageObject>();
    /**
     * Time of the last thumbnail-list request sent by callGetThumbnailList, used with
     * GET_THUMNAIL_INTERVAL to skip repeats; -1 means nothing has been sent yet.
     */
    private static long lastSnedTime = -1;
    /**
     * 「＜戻る」ボタンを含む上部バー
     */
    private View backBtn;
    /**
     * マルチメニュー上部バー
     */
    private View multiMenuBtn;

    /**
     * Only SAVE exists; onSaveClicked sets it, and the end handler and progressStatusNotify use it
     * to pick the showSaveEnd flags and the progress message.
     */
    enum SaveFunctionType {
        SAVE,
    }
    private SaveFunctionType currentSaveFunctionType;

    /**
     * Outcome of the current save or thumbnail exchange. originalImageNotify and
     * thumbnailListNotify set it; NO_STRAGE and NO_SAVE produce storage messages, and the end
     * handler maps the three camera-side errors to CmnUtil.SaveResultStatus.
     */
    enum SaveResultType {
        SUCCESS,
        NO_SAVE,
        NO_STRAGE,
        CARD_LOCK,
        NOT_ENOUGH_CAMERA_STORAGE,
        NOT_SUPPORTED_OBJECT_FORMAT,
    }
    private SaveResultType saveResultType;

    // マルチ受信画面の表示状態
    public enum ViewStatus {
        /**
         * NEUTRAL is the top list reached directly; FROM_MULTI and FROM_SAVING_MULTI mark a group
         * opened from browse or save mode; FROM_GROPUED_MULTI is set just before relaunching back
         * to the top list; FROM_SINGLE is set in onCreate when the stored action value is 2.
         */
        NEUTRAL,
        FROM_MULTI,
        FROM_SAVING_MULTI,
        FROM_GROPUED_MULTI,
        FROM_SINGLE
    }
    /**
     * Static so that the value set before a relaunch is what the new instance's onCreate, back(),
     * displayButtons and the bar methods read; resetState returns it to NEUTRAL.
     */
    private static ViewStatus viewStatus = ViewStatus.NEUTRAL;

    /**
     * Service messenger taken in onCreate and used for cancels and most requests; the save worker
     * and requestNextLargeThumbnail fetch their own copy from ImageLinkUtil.
     */
    private Messenger mServiceMessenger;
    DataManager dataManager = DataManager.getInstance();

    /**
     * Cleared when the progress dialog shows. Set by the end handler just before it dismisses the
     * dialog, and by savePostprocess on the two storage errors, so savePostprocess leaves the
     * camera-status block in place.
     */
    private boolean ignoreDismissReset = false;
    /**
     * 枚数トーストを表示するか
     */
    private boolean countToastShowFlag = false;
    
    /**
     * Set when a scroll turns into a fling and cleared in onCreate and on orientation change; the
     * idle handler shows the count toast only after a fling.
     */
    private boolean scrollFlingFlag = false;

    private Context mContext;
    /**
     * Set in onCreate and cleared at the end of onResume, so the first onResume after creation
     * skips the refresh that later resumes do.
     */
    private boolean createFlg = false;
    /**
     * 画像IDと種別のリストを取得中かどうか
     */
    private boolean obtainingIdtypeListFlag = false;

    /**
     * 表示アクティビティの状態
     */
    enum ActivityStatus {
        /**
         * TRANSITIONING_BACK is set by showPushWaitActivity once it starts leaving, and
         * callGetThumbnailList then sends no more thumbnail requests.
         */
        NEUTRAL,
        TRANSITIONING_BACK,
    }
    /**
     * Set to NEUTRAL in onCreate while the camera runs; only showPushWaitActivity changes it.
     */
    private ActivityStatus currentActivityStatus;

    /**
     * 「保存」ボタン連打禁止制御
     */
    private boolean clickedButtonFlg;

    /**
     * 保存処理がキャンセルされたか
     */
    private boolean canceled = false;

    /**
     * 転送の成否
     * [in] TRUE：転送失敗
     * [in] FALSE：転送成功
     */
    private boolean errorData = false;

    /**
     * 何枚目のデータを保存しているか
     */
    private int progressCnt = 1;

    /**
     * 表示中の先頭アイテムと表示アイテム数
     */
    private int saveFirstVisibleItem = 0;
    /**
     * With saveFirstVisibleItem, the grid window last reported by onScroll; thumbnail fetches use
     * it as the inclusive range first..first+count-1, so 12 and 8 give items 12 to 19.
     */
    private int saveVisibleItemCount = 0;

    /**
     * 次の画像の保存に進めるか
     */
    private AtomicBoolean nextSave = new AtomicBoolean(false);

    /**
     * 最後に保存したファイルのパス
     */
    private String lastSavedPath;

    /**
     * 一覧表示用のドロップシャドウ
     */
    private Bitmap dropShadowBitmap;

    /**
     * Created on the UI thread, so the resize listener's posted runnable runs there after the
     * current layout pass, when the grid height is final.
     */
    private final Handler gridHandler = new Handler();
    /**
     * Reused buffer for the display size read by setPaddingGroupedGridView and setupLargeGridItem.
     */
    private DisplayMetrics metrics = new DisplayMetrics();
    /**
     * True until the first onScroll that reports a non-empty window, which then starts the initial
     * thumbnail fetch; onCreate sets it back to true.
     */
    private boolean firstScrollFlag = true;

    /**
     * 表示画像のキャッシュ取得状況
     */
    private boolean thumChacheCompleted = false;

    // 取得していないサムネイルを取得する為のハンドラ
    private final Handler handlerPull = new Handler();
    //UIスレッド用ハンドラ
    private final Handler mHandlerUI = new Handler();

    /**
     * Created on the UI thread in saveImage on first use; the worker posts a message with arg1 0
     * to it after a cancel so the flag reset and bar refresh run on the UI thread.
     */
    private CancelOperationHandler mCancelHandler = null;

    // リサイズ設定・選択ダイアログ
    private ResizeDialogManager mSetResizeDlg = null;

    // 今回選択したサムネイル座標
    private float touchUpX = -1.0f;
    /**
     * Coordinates of the last ACTION_UP recorded by the grid's touch listener. Both click
     * listeners drop a click whose point lies outside the clicked view's bounds; with the initial
     * -1, a click before any recorded touch-up falls left of any view starting at x 0 or more and
     * is dropped.
     */
    private float touchUpY = -1.0f;
    
    /**
     * 処理終了が確定している場合に立つフラグ。
     */
    private boolean mPullEnd = false;

    /**
     * クリックされているか否か。true＝クリックされた状態
     */
    private boolean mClickedFlg = false;

    /**
     * 進捗ダイアログのキャンセルを受け付けるか
     */
    private boolean mCancelClickedFlg = false;

    /**
     * 選択画像の制限などのエラーアラート表示用ダイアログ
     */
    private DialogManager mClickedMessageDlg = null;

    /**
     * 切断時にカメラの電源を切るか
     */
    private boolean mPowerOff = false;

    /**
     * グループ表示から戻る時のpullMultiIndex
     */
    private int prevPullMultiIndex = 0;

    /**
     * 画像一覧取得リクエストの送信に成功し、その完了を待っているか
     */
    private boolean waitResizeProperty = false;

    /**
     * サムネイル一覧アダプター
     */
    ImageAdapter imageAdapter;

    /**
     * Grid の列数を再計算する（画面切替対応）
     * @return Grid の列数(calc不可時は0を返す）
     */
    private int calcColumnsNum() {
        // Derives the column count by dividing the grid's inner width by the first visible child's
        // width: a width of 1080 with 20+20 padding and 260-wide children gives 1040/260 = 4.
        // Returns 0 when the grid, a child or a positive child width is missing; onScroll then
        // keeps the previous value.
        int result = 0;
        if (gridView == null) {
            return result;
        }

        // The first child is the top-left visible cell; it is null before layout or when the grid
        // is empty.
        View childView = gridView.getChildAt(0); // 左上の view を取り出す（非表示時は null）
        int childrenNum = gridView.getChildCount(); // 表示しているviewの数を調べる
        if(childrenNum < 0 || childView == null) {
            if (DEBUG) Log.v(TAG, "calcColumnsNum: no children.");
            return result;
        }

        // getHitRect gives the child's bounds in the grid's coordinates, so right minus left is
        // its laid-out width.
        Rect childRect = new Rect();
        childView.getHitRect(childRect);

        int viewWidth = gridView.getWidth();
        int totalPadding = gridView.getPaddingLeft() +
                gridView.getPaddingRight();

        // Integer division drops the remainder, so 1040/300 gives 3 columns.
        int childWidth = childRect.right - childRect.left;
        if (childWidth > 0) {
            result = (viewWidth - totalPadding) / childWidth;
        } else {
            if (DEBUG) Log.v(TAG, "calcColumnsNum:width of child view is invalid.");
        }
        return result;
    }

    /**
     * GridViewをクリックした場合の処理 閲覧モードの場合
     */
    private AdapterView.OnItemClickListener gridViewItemClickListener_viewMode = new AdapterView.OnItemClickListener() {
        /**
         * アイテムクリック
         * @param parent 親の AdapterView
         * @param v 選択されたビュー
         * @param position 選択位置
         * @param id 行ID
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            if (DEBUG) Log.v(TAG, "gridViewItemClickListener_viewMode" + ".onItemClick"
                    + "(position:" + position + ", id:" + id + ")");

            // A negative position is dropped before anything else is looked up.
            if(position < 0) {
                if (DEBUG) Log.v(TAG, "onItemClick() position is error");
                return;
            }

            // isForeground comes from BaseActivity; clicks are ignored in the background and while
            // mClickedFlg is held by another action or dialog.
            if (!isForeground) {
                if (DEBUG) Log.v(TAG, "onItemClick() is background.");
                return;
            }

            if (mClickedFlg) {
                if (DEBUG) Log.i(TAG, "gridViewItemClickListener_viewMode.onItemClick() : mClickedFlg=true");
                return;
            }

            // GridView can report a click for a position whose view does not contain the last
            // touch-up point; such clicks are dropped here.
            try {
                // タッチ位置がクリックされたビューの外なら無視する
                if (touchUpX < v.getLeft() ||
                        v.getRight() < touchUpX ||
                        touchUpY < v.getTop() ||
                        v.getBottom() < touchUpY) {
                    if (DEBUG) Log.i(TAG, "gridViewItemClickListener_viewMode.onItemClick() for S2 return");
                    return;
                }
                // The position is resolved by DataManager for the current list; null means that
                // slot has no object yet, so nothing opens.
                ImageObject imageObject = dataManager.getImageObjectPosition(position);
                if (imageObject == null) {
                    if(DEBUG)Log.v(TAG, "onItemClick() imageObject is null");
                    return;
                }

                if (DEBUG) Log.v(TAG, "gridViewItemClickListener_viewMode" + ":" + this
                        + ", isForeground:" + isForeground
                        + ", GET_ALL_IMAGE?" + (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE ? true : false));

                // まとめ表示の場合
                if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
                    // On the top list a tile grouping two or more images opens the group. Pending
                    // requests are cancelled first so late thumbnail responses for the old list
                    // are not applied; the position is stored so the new instance's onCreate picks
                    // that group; switching the action to GET_GROUPED_IMAGE also switches
                    // getRequestSrcType to PULLGROUPMULTI.
                    if (imageObject.getGroupedNum() > 1) {
                        // 対象画像数が2枚以上の場合は、グループ表示を開く
                        RequestManager.cancelRequestForImageLink(mServiceMessenger);
    
                        // まとめ表示から詳細表示への遷移情報セット。
                        dataManager.setPullMultiIndex(position);
                        dataManager.setGroupedObjIdActionInfo(DataType.GET_GROUPED_IMAGE);
                        viewStatus = ViewStatus.FROM_MULTI;
                        if (DEBUG) Log.i(TAG, "gridViewItemClickListener_viewMode.onItemClick viewStatus = ViewStatus.FROM_MULTI");

                        // Cleared so onPause does not mark the app as left while moving to the
                        // relaunched screen.
                        homeFlg = false;
                        Intent intent = new Intent(PullMultiImageActivity.this, PullMultiImageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PullMultiImageActivity.this.startActivity(intent);
                        PullMultiImageActivity.this.overridePendingTransition(R.anim.from_right, R.anim.to_left);
                    } else {
                        // 対象画像数が1枚の場合は、単一画面を開く
                        showPullSingleImageActivity(imageObject.getId());
                    }
                } 
                // 詳細表示の場合
                else {
                    // Inside a group every tile is one image, so it always opens the single-image
                    // screen.
                    showPullSingleImageActivity(imageObject.getId());
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                if (DEBUG) Log.e(TAG, "gridViewItemClickListener_viewMode.onItemClick exception message=" + ex.getLocalizedMessage());
            }
        }
    };

    /**
     * GridViewのレイアウト完了時にpaddingを再設定する
     */
    private ThumbnailGridBaseView.ResizeListenerInterface resizeLister = new ThumbnailGridBaseView.ResizeListenerInterface() {
        @Override
        public void onResize() {
            // The work is posted so the height is read after layout. The height is stored per
            // orientation in CmnUtil for later setPaddingGroupedGridView calls from onCreate and
            // displayButtons, then the grid is made visible, which ends the hiding done in
            // onCreate and on rotation in grouped view.
            gridHandler.post(new Runnable() {
                @Override
                public void run() {
                    int height = gridView.getHeight();
                    // In save mode the menu bar's height is added to the grid height before it is
                    // stored.
                    if (saveMode) {
                        View menuBar = findViewById(R.id.menuBarHolder);
                        height += menuBar.getHeight();
                    }
                    // Only portrait and landscape are stored; any other orientation value leaves
                    // both stored heights unchanged.
                    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        CmnUtil.setHeightPortraitGridView(height);
                    } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        CmnUtil.setHeightLandscapeGridView(height);
                    }
                    if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
                        setPaddingGroupedGridView(height);
                    }
                    // The grid stays invisible until this point, so its padding is set before the
                    // user sees it.
                    gridView.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    /**
     * GridViewをクリックした場合の処理 セーブモードの場合
     */
    private AdapterView.OnItemClickListener gridViewItemClickListener_saveMode = new AdapterView.OnItemClickListener() {
        /**
         * アイテムクリック
         * @param parent 親の AdapterView
         * @param v （選択された）View
         * @param position 位置
         * @param id 行ID
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            
            if (DEBUG) Log.v(TAG, "gridViewItemClickListener_saveMode" + ".onItemClick"
                    + "(position:" + position + ", id:" + id + ")");

            if(position < 0) {
                if (DEBUG) Log.v(TAG, "onItemClick() position is error");
                return;
            }

            if (!isForeground) {
                if (DEBUG) Log.v(TAG, "onItemClick() is background.");
                return;
            }

            try {
                // タッチ位置がクリックされたビューの外なら無視する
                if (touchUpX < v.getLeft() ||
                        v.getRight() < touchUpX ||
                        touchUpY < v.getTop() ||
                        v.getBottom() < touchUpY) {
                    if (DEBUG) Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick() for S2 return");
                    return;
                }

                ImageObject imageObject = dataManager.getImageObjectPosition(position);
                if (imageObject == null) {
                    if(DEBUG)Log.v(TAG, "onItemClick() imageObject is null");
                    return;
                }
                
                // A tile whose thumbnail has not arrived can neither be selected nor open a group
                // in save mode.
                if (imageObject.getThumbnailPath() == null) {
                    if (DEBUG) Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick() thumnail path is null");
                    return;
                }

                // Unlike the view-mode listener, the mClickedFlg guard here comes after the object
                // and thumbnail checks.
                if (mClickedFlg) {
                    if (DEBUG) Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick() : mClickedFlg=true");
                    return;
                }
                
                int dataType = imageObject.getDataType();
                if(DEBUG) {
                    Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick() dataType=" + dataType);
                }

                // まとめ表示の場合
                if ((dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE)
                        && (imageObject.getGroupedNum() > 1))
                {
                    // 対象画像数が2枚以上の場合はグループ表示を開く
                    RequestManager.cancelRequestForImageLink(mServiceMessenger);

                    // まとめ表示から詳細表示への遷移情報セット
                    dataManager.setPullMultiIndex(position);
                    dataManager.setGroupedObjIdActionInfo(DataType.GET_GROUPED_IMAGE);
                    // FROM_SAVING_MULTI tells displayButtons, setTopBar, setBottomBar,
                    // dispatchKeyEvent and back() that the group was opened in save mode; saveMode
                    // itself stays true across the relaunch because it is static.
                    viewStatus = ViewStatus.FROM_SAVING_MULTI;
                    if (DEBUG) Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick viewStatus = ViewStatus.FROM_SAVING_MULTI");

                    homeFlg = false;
                    Intent intent = new Intent(PullMultiImageActivity.this, PullMultiImageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PullMultiImageActivity.this.startActivity(intent);
                    PullMultiImageActivity.this.overridePendingTransition(R.anim.from_right, R.anim.to_left);
                }else {
                    // Movie limits are computed only when the tapped item is not yet selected,
                    // that is when it would be added.
                    ArrayList<ImageObject> selectedArray = dataManager.getSelectedImageObject();
                    
                    int  captureTotalTimes = 0;
                    boolean movieDuplicate = false;  // 動画を複数選択しようとしているか
                    
                    // Without transcoding (neither mode B nor C), the capture times of selected
                    // movies plus this one are summed: selected 60 and 40 with a tapped 30 give
                    // 130, over the 120 limit. With transcoding, tapping a movie while any movie
                    // is selected sets movieDuplicate. The summed time is compared only in the
                    // branch below for cameras where isCameraUpper15S1 is false.
                    if(!imageObject.isSelected()) {
                        if(!isTranscodeAvailable()) {
                            for (ImageObject obj : selectedArray) {
                                if (isMovie(obj)) {
                                    captureTotalTimes += (int)obj.getCaptureTime();
                                }
                            }
                            if(isMovie(imageObject)) {
                                captureTotalTimes += (int)imageObject.getCaptureTime();
                            }
                        }
                        else {
                            if(isMovie(imageObject)) {
                                for (ImageObject obj : selectedArray) {
                                    if (isMovie(obj)) {
                                        movieDuplicate = true;
                                    }
                                }
                            }
                        }
                    }
                    
                    // Cameras where isCameraUpper15S1 is false: movie time limit 120, raised to
                    // 300 when hasModeC is true. timeOverFlg marks a single non-digest movie
                    // longer than the limit when mode B or C is present.
                    if (!CmnUtil.isCameraUpper15S1(cameraInfo)) {
                        boolean timeOverFlg = false;
                        boolean dukeMode = cameraInfo.hasModeB();
                        boolean newDuke = cameraInfo.hasModeC();
                        int maxMovieCaptureTime = 120;
                        if (newDuke) {
                            maxMovieCaptureTime = 300;
                        }
                        boolean digestMovie = imageObject.getDigestMovie();
                        if (DEBUG) Log.v(TAG, "gridViewItemClickListener_saveMode.onItemClick() digestMovie=" + digestMovie);
                        if (DEBUG) Log.v(TAG, "gridViewItemClickListener_saveMode.onItemClick() approxDataSize=" + imageObject.getApproxDataSize());
                        // Digest movies are exempt from the single-movie time limit.
                        if ((dukeMode || newDuke) && isMovie(imageObject) && !digestMovie) {
                            int captureTime = (int) imageObject.getCaptureTime();
                            if (DEBUG) Log.v(TAG, "gridViewItemClickListener_saveMode.onItemClick() captureTime=" + captureTime);
                            if (captureTime > maxMovieCaptureTime) {
                                timeOverFlg = true;
                            }
                        }

                        // 選択制限
                        if ((dataManager.getSelectCount() >= MAX_SELECT_IMAGES_UNDER_14S2) && (!imageObject.isSelected())
                                || (captureTotalTimes > maxMovieCaptureTime)
                                || movieDuplicate
                                || timeOverFlg) 
                        {
                            if (DEBUG) Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick() over 50");
                            // Because && binds tighter than ||, the count cap applies only when
                            // adding an unselected item, while the time and duplicate rules apply
                            // as computed. The alert blocks camera status while it is open, and
                            // its close releases mClickedFlg and the block.
                            mClickedMessageDlg = new DialogManager(new DialogManager.DialogListener() {
                                @Override
                                public void onOpenDialog() {
                                    // カメラ状態ブロックON
                                    CmnUtil.setBlockCameraStatus(true);
                                }
                                @Override
                                public boolean onCloseDialog (DialogManager.DialogResult result) {
                                    mClickedFlg = false;
                                    // カメラ状態ブロック解除
                                    CmnUtil.setBlockCameraStatus(false);
                                    return true;
                                }
                            });
                            // Message choice: the default text first; the mode-C text when the
                            // count or the single-movie time is over the limit and hasModeC is
                            // true; the duplicate-movie text overrides both.
                            String dispMessage = str_TooManyImages;

                            // 制限メッセージをModeCの場合は出し分ける。
                            if ((dataManager.getSelectCount() >= MAX_SELECT_IMAGES_UNDER_14S2 || timeOverFlg) && newDuke) {
                                dispMessage = getString(R.string.Message_UIAlert_SelectedImageTooManyImagesModeC);
                            }
                            
                            // Checked last, so a duplicate-movie case always shows its own
                            // message.
                            if (movieDuplicate) {
                                dispMessage = getString(R.string.Message_UIAlert_SelectedMovieTooMany);
                            }
                            
                            // mClickedFlg is set only when the dialog was created, so a failed
                            // create does not leave taps locked.
                            if (mClickedMessageDlg.create(
                                    PullMultiImageActivity.this,
                                    null,
                                    null, dispMessage,
                                    R.string.Common_AnyCtrl_OK,
                                    0,
                                    true ) != null) 
                            {
                                mClickedFlg = true;
                                if (DEBUG) Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick() : mClickedFlg ON");
                            }
                            return;
                        }
                    }
                    else {
                        // 選択上限数チェック
                        if ((dataManager.getSelectCount() >= MAX_SELECT_IMAGES_UPPER_15S1)
                                && (!imageObject.isSelected())) 
                        {
                            // For cameras where isCameraUpper15S1 is true only the 500 count cap
                            // applies when adding; the movie limits above are not checked.
                            mClickedMessageDlg = new DialogManager(new DialogManager.DialogListener() {
                                @Override
                                public void onOpenDialog() {
                                    // カメラ状態ブロックON
                                    CmnUtil.setBlockCameraStatus(true);
                                }
                                @Override
                                public boolean onCloseDialog (DialogManager.DialogResult result) {
                                    mClickedFlg = false;
                                    // カメラ状態ブロック解除
                                    CmnUtil.setBlockCameraStatus(false);
                                    return true;
                                }
                            });
                            String dispMessage = getString(R.string.Message_UIAlert_SelectedImageTooManyImagesExt);
                            if (mClickedMessageDlg.create(
                                    PullMultiImageActivity.this,
                                    null,
                                    null, dispMessage,
                                    R.string.Common_AnyCtrl_OK, 0,
                                    true ) != null) 
                            {
                                mClickedFlg = true;
                                if (DEBUG) Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick() : mClickedFlg ON");
                            }
                            return;
                        }
                    }

                    // Selection flips only for supported types on a selectable object; otherwise a
                    // not-supported alert opens with the same open and close handling as above.
                    ThumbnailDecorationView decorationLayer = (ThumbnailDecorationView) v.findViewById(R.id.decorationLayer);
                    boolean isSupport = isSupportItem(dataType);
                    boolean isSelectable = imageObject.isSelectable();
                    // The flag on the ImageObject is the selection DataManager counts, and the
                    // decoration view is updated at once so the tile shows the change before the
                    // adapter redraws.
                    if (isSupport && isSelectable) {
                        // 選択状態を反転
                        if (imageObject.isSelected()) {
                            imageObject.setSelected(false);
                            decorationLayer.setChecked(false);
                        } else {
                            imageObject.setSelected(true);
                            decorationLayer.setChecked(true);
                        }
                        v.invalidate();
                    } else {
                        mClickedMessageDlg = new DialogManager(new DialogManager.DialogListener() {
                            @Override
                            public void onOpenDialog() {
                                // カメラ状態ブロックON
                                CmnUtil.setBlockCameraStatus(true);
                            }
                            @Override
                            public boolean onCloseDialog (DialogManager.DialogResult result) {
                                mClickedFlg = false;
                                // カメラ状態ブロック解除
                                CmnUtil.setBlockCameraStatus(false);
                                return true;
                            }
                        });
                        if (mClickedMessageDlg.create(
                                PullMultiImageActivity.this,
                                null,
                                null, str_NotSupportImage,
                                R.string.Common_AnyCtrl_OK, 0,
                                true) != null)
                        {
                            mClickedFlg = true;
                            if (DEBUG) Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick() : mClickedFlg ON");
                        }
                    }
                    
                    // Runs after a toggle or an alert; setBarState refreshes the title count and
                    // the save button state, and the adapter redraw updates other tiles, such as
                    // group frames that depend on child selection.
                    setBarState(dataManager.getSelectCount());
                    imageAdapter.notifyDataSetChanged();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                if (DEBUG) Log.e(TAG, "gridViewItemClickListener_saveMode.onItemClick exception message=" + ex.getLocalizedMessage());
            }
        }
    };

    /**
     * @param dataType 判定する画像のタイプ
     * @return boolean 選択可能な画像かどうかの判定結果
     */
    private boolean isSupportItem( int dataType ) {
        // JPEG, JPEG with CR2 and MOVIE are always supported; MP4 only when CmnUtil.isMP4Available
        // is true for the camera; any other type returns false.
        boolean bRet = false;
        
        if ( DataType.JPEG_DATA == dataType
                || DataType.JPEG_CR2_DATA == dataType 
                || DataType.MOVIE_DATA == dataType 
                || ( DataType.MP4_DATA == dataType && CmnUtil.isMP4Available(cameraInfo) && dataType != DataType.UNKNOWN_DATA ) 
                ) 
        {
            bRet = true;
        }
        
        return bRet;
    }

    /**
     * リサイズ選択ダイアログを表示
     */
    private void showResizeDialog() {
        try {
            if(DEBUG) Log.v(TAG, "showResizeDialog()");
            //二重表示を防ぐ
            if (mSetResizeDlg != null && mSetResizeDlg.isShowing()) {
                return;
            }
                
            // ダイアログ作成
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // The resize dialog is built from the resize_dialog layout each time, after the
            // double-show guard above.
            View inputView = inflater.inflate(R.layout.resize_dialog, null);
            
            RadioGroup resizeGp = (RadioGroup)inputView.findViewById(R.id.resize);
                        
            RadioButton setResize = (RadioButton)inputView.findViewById(R.id.resize_setresize);
            // The resize_setresize button is removed from its group, so that choice is not offered
            // in this dialog.
            resizeGp.removeView(setResize);
            
            // OK moves on to the storage check and the rest of the save chain; any other result
            // releases mClickedFlg set by onSaveClicked.
            mSetResizeDlg = new ResizeDialogManager(new ResizeDialogInfo(), new ResizeDialogManager.DialogListener() {
                @Override
                public void onOpenDialog() {
                    if (DEBUG) Log.v(TAG, "DialogManager.onOpenDialog");
                }
                @Override
                public boolean onCloseDialog (ResizeDialogManager.DialogResult result) {
                    if(DEBUG) Log.v(TAG, "ResizeDialogManager" + ".onCloseDialog" + "(result:" + result + ")");
                    if ( result == ResizeDialogManager.DialogResult.OK ) {
                        messageForMemorySpace();
                    } else {
                        mClickedFlg = false;
                    }
                    return true;
                }
            });
            mSetResizeDlg.create(mContext, inputView, null,
                    null,
                    R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel,
                    true, true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "showResizeDialog exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * 進捗ダイアログを表示して保存
     */
    private void saveImage() {
        // セーブモードでなければ処理をしない。
        if (!saveMode) {
            return;
        }
        
        // Results from a previous run are cleared before the double-tap guard, so they are dropped
        // even when this call returns early.
        savedPathList.clear();
        savedImgObjList.clear();
        
        try {
            // 連打防止
            if (clickedButtonFlg) {
                if (DEBUG) Log.i(TAG, "saveImage() clickedButtonFlg=true");
                return;
            }
            // Cleared again by savePostprocess or the catch below; progressStatusNotify updates
            // the dialog only while it is true.
            clickedButtonFlg = true;

            // サムネイル・プレビュー・オリジナルディレクトリ作成。
            CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
            CmnUtil.existsDirectory(DataDefine.getPathPreview());
            CmnUtil.existsDirectory(DataDefine.getPathOriginal());

            if (CmnUtil.getNoSaveChange()) {
                if (DEBUG) Log.i(TAG, "saveImage() dis connect");
                clickedButtonFlg = false;
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                return;
            }

            // Marks the camera busy for the save; savePostprocess calls onCameraReady at the end.
            ImageLinkUtil.onCameraBusy();

            progressDialog = new HorizontalProgressDialog(PullMultiImageActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("");
            progressDialog.setCanceledOnTouchOutside(false);
            
            // Progress uses 100 units per item, so 3 selected items give a maximum of 300, while
            // the text shows the item number out of 3.
            progressDialog.setMax(dataManager.getSelectCount() * 100);
            progressDialog.setProgress(0);
            progressDialog.setTextMax(dataManager.getSelectCount());
            progressDialog.setTextProgress(1);

            // The cancel button acts only while mCancelClickedFlg is true, which onShow sets and
            // the first accepted press clears, so repeated presses do nothing more.
            progressDialog.setButton(getString(R.string.Common_AnyCtrl_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    if (DEBUG) Log.i(TAG, "progressDialog.onClick(whichButton:" + whichButton + ")");

                    // A queued request is looked up before the cancel; when one is found it is
                    // passed to originalImageNotify with an empty path, the value that method
                    // treats as a cancel; otherwise a thumbnail refetch for the current window
                    // starts directly.
                    if(mCancelClickedFlg){
                        if (DEBUG) Log.i(TAG, "progressDialog.onClick() Cancel!!!");

                        // キューを検索してからキャンセルする。
                        RequestCommand found = ImageLinkThread.getmRequestManager().searchQueuedMessage(10, 0);
                        RequestManager.cancelRequestForImageLink(mServiceMessenger);

                        if (found != null) {
                            if(DEBUG)Log.e(TAG, "originalImageNotify will not be called.");
                            originalImageNotify(found, "");
                        } else {
                            callPullCancelWait(saveFirstVisibleItem,
                                    saveFirstVisibleItem + saveVisibleItemCount - 1);
                        }
                        canceled = true;
                        mCancelClickedFlg = false;
                    }
                }
            });
            // The back key while saving cancels the requests and sets canceled; returning false
            // leaves the key to the dialog's own handling.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
                    if (DEBUG) Log.i(TAG, "progressDialog.onKey(keyCode:" + keyCode + ")");
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (saveMode) {
                            RequestManager.cancelRequestForImageLink(mServiceMessenger);
                            canceled = true;
                        }   
                    }
                    return false;
                }
            });
            
            // ダイアログが表示されたときの処理
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    if (DEBUG) Log.i(TAG, "progressDialog.onShow()");
                    // Each showing resets ignoreDismissReset, blocks camera status for the save
                    // and enables the cancel button.
                    ignoreDismissReset = false;
                    CmnUtil.setBlockCameraStatus(true);
                    mCancelClickedFlg = true;
                }
            });
            
            // ダイアログが閉じられたときの処理
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (DEBUG) Log.i(TAG, "progressDialog.onDismiss()");

                    // Runs on every dismissal, whether from the end handler, the worker's cancel
                    // path or the dialog's own back handling.
                    savePostprocess();
                }
            });
            
            // Runs on the UI thread because it is created here, inside the UI-thread call of
            // saveImage. The worker sends it a message with arg1 0 at the end, on disconnect or
            // when it gives up waiting; it shows storage errors, dismisses the dialog, shows the
            // save summary and clears mClickedFlg.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if (DEBUG) Log.v(TAG, "handler.handleMessage(msg.arg1:" + msg.arg1 + ") saveResult=" + saveResultType + ", canceled=" + canceled);

                    try {
    
                        // Storage errors are reported before the arg1 check, so they show even if
                        // a message with another arg1 arrives.
                        if(saveResultType == SaveResultType.NO_STRAGE) {
                            CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_NoStorage, true, true);
                            CmnUtil.resetSaveCount();
                        } else if(saveResultType == SaveResultType.NO_SAVE) {
                            CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
                            CmnUtil.resetSaveCount();
                        }
                        
                        // The worker only sends arg1 0, which is the finish path.
                        if (msg.arg1==0) {

                            setBarState(dataManager.getSelectCount());
                            imageAdapter.notifyDataSetChanged();

                            // Set before dismiss so the dismiss listener's savePostprocess does
                            // not lift the camera-status block; this handler manages the block
                            // itself below.
                            ignoreDismissReset = true;
                            try {
                                progressDialog.dismiss();

                                // CARD_LOCK and the two camera-side errors map to their
                                // SaveResultStatus; every other outcome, including NO_SAVE and
                                // NO_STRAGE, reports SUCCESS here.
                                CmnUtil.SaveResultStatus saveResultStatus = CmnUtil.SaveResultStatus.SUCCESS;
                                if ( saveResultType == SaveResultType.CARD_LOCK ) {
                                    saveResultStatus = CmnUtil.SaveResultStatus.CARD_LOCK;
                                }
                                else if ( saveResultType == SaveResultType.NOT_ENOUGH_CAMERA_STORAGE ) {
                                    saveResultStatus = CmnUtil.SaveResultStatus.NOT_ENOUGH_CAMERA_STORAGE;
                                }
                                else if ( saveResultType == SaveResultType.NOT_SUPPORTED_OBJECT_FORMAT ) {
                                    saveResultStatus = CmnUtil.SaveResultStatus.NOT_SUPPORTED_OBJECT_FORMAT;
                                }
                                boolean showResult;
                                // getAppStatus is false after onPause ran with homeFlg set,
                                // meaning the app was left. Then the summary is shown without a
                                // refetch; in the foreground the summary uses other flags and the
                                // visible window's thumbnails are fetched again.
                                if (!CmnUtil.getAppStatus()) {
                                    if (currentSaveFunctionType == SaveFunctionType.SAVE) {
                                        showResult = CmnUtil.showSaveEnd(PullMultiImageActivity.this, false, false, true, saveResultStatus);
                                    } else {
                                        showResult = CmnUtil.showSaveEnd(PullMultiImageActivity.this, false, false, false, saveResultStatus);
                                    }

                                    CmnUtil.setBlockCameraStatus(false);
                                } else {
                                    showResult = CmnUtil.showSaveEnd(PullMultiImageActivity.this, true, false, false, saveResultStatus);
                                    callPullCancelWait(saveFirstVisibleItem, saveFirstVisibleItem + saveVisibleItemCount - 1);
                                }

                                CmnUtil.setBlockCameraStatus(true);
                                if (showResult) {
                                    ArrayList<Integer> types = new ArrayList<Integer>();
                                    for( int i = 0; i < savedImgObjList.size(); i++) {
                                        Integer type = savedImgObjList.get(i).getDataType();
                                        types.add(type);
                                    }
                                }
                                CmnUtil.setBlockCameraStatus(false);

                                // The screen returns to browse mode only when showSaveEnd reports
                                // true.
                                if ( showResult ) {
                                    changeViewMode();
                                }
                            }
                            catch(Exception ex) {
                                ex.printStackTrace();
                                if (DEBUG) Log.e(TAG, "handler.handleMessage(dismiss) exception message=" + ex.getLocalizedMessage());
                                
                                CmnUtil.setBlockCameraStatus(false);
                            }
                        }
                        
                        // A NoSaveChange flag raised during the save is reported as a lost device
                        // after the summary.
                        if (CmnUtil.getNoSaveChange()) {
                            if (DEBUG) Log.i(TAG, "handler.handleMessage() no save change");
                            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        if (DEBUG) Log.e(TAG, "handler.handleMessage exception message=" + ex.getLocalizedMessage());
                    }

                    // Reached for every message, including after an exception, so taps are
                    // released when the save ends.
                    mClickedFlg = false;

                }
            };
            
            // Per-run state before the worker starts: no pending storage change, pull-save marked
            // active, not cancelled, worker not released, result SUCCESS.
            CmnUtil.setNoSaveChange(false);
            CmnUtil.setPullSave(true);
            canceled = false;
            nextSave.set(false);
            saveResultType = SaveResultType.SUCCESS;

            try {
                // Created here on the UI thread on first use, so the worker's cancel message is
                // handled on the UI thread.
                if (mCancelHandler == null) {
                    mCancelHandler = new CancelOperationHandler(this);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (DEBUG) Log.e(TAG, "CancelOperationHandler exception message=" + ex.getLocalizedMessage());
            }
            
            // Worker loop over the selection, one object at a time: wait until
            // CmnUtil.getThmFlag() reports that the thumbnail fetch is done, send
            // GET_OBJDATA_START with the object id in arg2, then wait until originalImageNotify
            // sets nextSave before acting on that item's result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) Log.v(TAG, "run");

                    try {
                        CmnUtil.resetSaveCount();
                        progressCnt = 1;
                        // gettingPhase, from BaseActivity, is reset so the progress math in
                        // progressStatusNotify starts fresh; it is reset again after each item.
                        gettingPhase = GettingPhase.NEUTRAL;
                        Messenger mServiceMessenger = ImageLinkUtil.getServiceMessenger();
                        // セーブする前に選択済みリストを取得しておく
                        ArrayList<ImageObject> selectList = dataManager.getSelectedImageObject();
                        // The total feeds CmnUtil's save counters, which updateErrorSaveCount
                        // advances per item.
                        CmnUtil.setTotalSaveCount( selectList.size() );
                        for (int i = 0; i < selectList.size(); i++) 
                        {
                            // A fresh end message per item; it is sent only on disconnect or after
                            // the last item.
                            Message endMsg = handler.obtainMessage();
                            endMsg.arg1 = 0;
                            
                            // サムネイル取得が完了するまで待つ。待機中に切断されたら終了する。
                            while ( !CmnUtil.getThmFlag() ) {
                                // While waiting for the thumbnail flag, a camera status other than
                                // RUN counts the item as failed, ends the dialog and stops the
                                // worker.
                                if( cameraInfo.getStatus() != CameraStatusType.RUN) {
                                    CmnUtil.updateErrorSaveCount( false, false );
                                    if (DEBUG) Log.v(TAG, "run() get thumbnail disconnect");
                                    handler.sendMessage(endMsg);
                                    return;
                                }
                            }

                            // arg1 0 here, while requestNextLargeThumbnail sends the resize range
                            // with the same command.
                            Message getImageMsg = Message.obtain();
                            getImageMsg.what = ImageLinkUtil.GET_OBJDATA_START;
                            getImageMsg.arg1 = 0;
                            getImageMsg.arg2 = selectList.get(i).getId();
                            
                            if (DEBUG) Log.i(TAG, "run() save start["+i+"] getImageMsg.arg2="+getImageMsg.arg2);
                            
                            try {
                                RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
                                RequestManager.sendRequestForImageLink(mServiceMessenger, PullMultiImageActivity.this, requestSrcType, getImageMsg);
                                // progressCnt is 1-based, so item i=2 reads as 3 in the dialog
                                // text and gives a base of 200 progress units.
                                progressCnt = i + 1;
                                progressDialog.setTextProgress(progressCnt);

                                // 前の保存処理が終わってから次の処理に入る。
                                while (!nextSave.get()) {
                                    // Spins until originalImageNotify sets nextSave; nothing else
                                    // moves the worker past this point.
                                    continue;
                                }
                                // A disconnect during the transfer resets the save counters, ends
                                // the dialog and stops.
                                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                                    if (DEBUG) Log.v(TAG, "run() disconnect");
                                    CmnUtil.resetSaveCount();
                                    handler.sendMessage(endMsg);
                                    return;
                                }

                                // キャンセルされたときのパターン。
                                if (canceled) {
                                    if (DEBUG) Log.i(TAG, "run() canceled[" + i + " + 1]");
                                    // Dismissing the dialog runs savePostprocess through its
                                    // listener; with a SUCCESS result savePostprocess is called
                                    // directly instead. Either way the cancel handler then clears
                                    // mClickedFlg and refreshes the bar and grid on the UI thread.
                                    if(saveResultType != SaveResultType.SUCCESS)
                                    {
                                        progressDialog.dismiss();
                                    }
                                    else
                                    {
                                        savePostprocess();
                                    }
                                    
                                    if (mCancelHandler != null) {
                                       Message cancelMsg = Message.obtain();
                                       cancelMsg.arg1 = 0;
                                       mCancelHandler.sendMessage(cancelMsg);
                                    }
                                    return;
                                }

                                // errorData is false both for a saved file and for outcomes that
                                // set no path, such as ConvertFail; only a real path gets geotag
                                // handling, gallery registration and the saved mark.
                                if (!errorData) {
                                    boolean isEnableGeoTagChecked = false;
                                    boolean isFailedDeleteGeoTag  = false;
                                    
                                    if (lastSavedPath != null) {
                                        ImageObject imObj = selectList.get(i);

                                        // Geotags are removed only from images that carry one, and
                                        // only when the delete-geotag setting is DO_DELETE.
                                        boolean isMultiSaveMode = CmnInfo.getInstance().getDeleteGeoTagSetInfo() == DeleteGeoTagDialogInterface.DO_DELETE;
                                        if(imObj.getGeotag() && isMultiSaveMode ) {
                                            isEnableGeoTagChecked = true;
                                            isFailedDeleteGeoTag = CmnUtil.deleteGeoTag(lastSavedPath, mContext);
                                        }
                                           
                                        // ギャラリーへ登録
                                        GalleyRegistResult result = dataManager.addGalleyForSubThread(mContext, lastSavedPath);
                                        // Registering the id in SavedObjectIdManager makes the
                                        // tile show the saved flag (0x10) in updateIconDecorator.
                                        savedPathList.add(result);
                                        SavedObjectIdManager.getInstance().setObjctId(imObj.getId());
                                    } else {
                                        if (DEBUG) Log.i(TAG, "errorData is false or lastSavedPath is null");
                                    }
                                    
                                    // Added for every error-free item, including ones without a
                                    // path.
                                    savedImgObjList.add(selectList.get(i));
                                    
                                    // ジオタグ削除に失敗した画像は選択状態のままにする
                                    if(isEnableGeoTagChecked) {
                                        // When deleteGeoTag was attempted and returned true the
                                        // item stays selected; in every other error-free case it
                                        // is deselected. Items with errorData keep their
                                        // selection.
                                        if(!isFailedDeleteGeoTag) {
                                            selectList.get(i).setSelected(false);
                                        } else {
                                            selectList.get(i).setSelected(true);
                                        }
                                    }else {
                                        selectList.get(i).setSelected(false);
                                    }
                                }
                                // The phase goes back to NEUTRAL after each item, error or not.
                                gettingPhase = GettingPhase.NEUTRAL;
                                    
                                ImageObject imgObj = selectList.get(i);
                                Boolean isMovie = (imgObj.getDataType() == DataType.MOVIE_DATA)
                                        || (imgObj.getDataType() == DataType.MP4_DATA); 
                                // The counters get success as !errorData and whether the item is
                                // MOVIE or MP4.
                                CmnUtil.updateErrorSaveCount( !errorData, isMovie );
                                // After the last item the worker waits 300 ms and then ends the
                                // dialog through the handler.
                                if (progressCnt == selectList.size()) {
                                    Thread.sleep(300);
                                    handler.sendMessage(endMsg);
                                }
                            }
                            catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            // The flag is cleared after each item, including after an
                            // InterruptedException, so the next item waits for its own result.
                            nextSave.set(false);
                            if (DEBUG) Log.i(TAG, "run() save end["+i+"] CmnUtil.getThmFlag()="+CmnUtil.getThmFlag());
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        if (DEBUG) Log.e(TAG, "run exception message=" + ex.getLocalizedMessage());
                    }
                }
            }).start();
            // The dialog is shown after the worker starts; its onShow then blocks camera status
            // and enables cancel.
            progressDialog.show();
            
        }
        catch (Exception ex) {
            // A failure while setting up releases the double-tap guard so saving can be tried
            // again.
            clickedButtonFlg = false;
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "saveImage exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * Ends a save run from the dismiss listener or the worker's cancel path: reports the storage
     * errors, lifts the camera-status block unless ignoreDismissReset says otherwise, releases the
     * save button, reports a lost camera and marks the camera ready again.
     */
    private void savePostprocess() {
        if (DEBUG) Log.v(TAG, "savePostprocess()");

        // On the two storage errors the message is shown and ignoreDismissReset is set, so the
        // block is not lifted below.
        if( saveResultType == SaveResultType.NO_STRAGE ) {
            CmnUtil.showMessage(this, R.string.Message_UIAlert_NoStorage, true, false);
            CmnUtil.resetSaveCount();
            ignoreDismissReset = true;
            
        } else if( saveResultType == SaveResultType.NO_SAVE ) {
            CmnUtil.showMessage(this, R.string.Message_UIAlert_SaveImageFailedAll, true, false);
            CmnUtil.resetSaveCount();
            ignoreDismissReset = true;
        }

        if ( !ignoreDismissReset ) {
            CmnUtil.setBlockCameraStatus(false);
        }
        clickedButtonFlg = false;

        // A camera no longer running at the end of a save is reported as gone.
        if (cameraInfo.getStatus() != CameraStatusType.RUN) {
            if (DEBUG) Log.v(TAG, "progressDialog.setOnDismissListener dis connect");
            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
        }

        // Pairs with onCameraBusy in saveImage.
        ImageLinkUtil.onCameraReady();
    }
    
    /**
     * True only when the estimate is positive and the free space on the SD path is smaller: three
     * JPEGs of 5,000,000 bytes give 15,000,000, so 10,000,000 free returns true. An empty
     * selection or all-zero sizes always return false.
     */
    private boolean isShowMemorySpaceMessage(){
        boolean bRet = false;

        long calcDataSize  = calcSelectedDataSize();
        if (DEBUG) Log.v(TAG, "isShowMemorySpaceMessage() calcDataSize=" + calcDataSize);

        if ( calcDataSize > 0) {
            long memorySpace = CmnUtil.checkMemory(DataDefine.getPathSdcard());
            if (memorySpace < calcDataSize) {
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * Sums the selected objects' sizes; a movie uses its approximate size when that is positive,
     * otherwise its data size.
     */
    private long  calcSelectedDataSize(){
         long calcDataSize = 0;
         
         ArrayList<ImageObject> selectedObjs = dataManager.getSelectedImageObject();
         
         for (ImageObject selected : selectedObjs ) {
             boolean isMovie = isMovie(selected);
             // The approximate size is the size after transcoding; it is preferred so the storage
             // check matches what will be written.
             if (isMovie) {
                 // トランスコード後のサイズがあればそれを使う
                 if (selected.getApproxDataSize() > 0) {
                     calcDataSize += selected.getApproxDataSize();
                 } else {
                     calcDataSize += selected.getDataSize();
                 }
             } else {
                 calcDataSize += selected.getDataSize();
             }
         }
         
         return calcDataSize;
    }

    /**
     * Transcoding counts as available when the camera has mode B or mode C.
     */
    private boolean isTranscodeAvailable(){
        boolean bRet = false;
        if ( cameraInfo.hasModeB() || cameraInfo.hasModeC() ) {
            bRet = true;
        }
        return bRet;
    }
    
    /**
     * Only MOVIE and MP4 count here; updateIconDecorator marks AVI and MOVTHM as movies as well.
     */
    private boolean isMovie(ImageObject imageObject) {
        boolean bRet = false;
        
        int dataType = imageObject.getDataType();
        if ( dataType == DataType.MOVIE_DATA || dataType == DataType.MP4_DATA ) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * トランスコード確認アラート処理
     */
    private void showTranscodeAlert() {
        // Shows the transcode quality notice when any selected object has a positive approximate
        // size and the user has not ticked the no-display box before; otherwise it goes straight
        // to saving.
        boolean hasTranscordObject = false;
        
        ArrayList<ImageObject> selectedObjs = dataManager.getSelectedImageObject();
        for (ImageObject obj : selectedObjs ) {
            if ( obj.getApproxDataSize() > 0) {
                hasTranscordObject = true;
                break;
            }
        }
        
        // OK stores the no-display choice if ticked and starts the save; cancel releases
        // mClickedFlg; both lift the camera-status block.
        if ( hasTranscordObject && !CmnUtil.getTranscordNodisplay(this) ) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View dlgView = inflater.inflate(R.layout.nodisplay_dialog, null);
            final CheckBox check = (CheckBox) dlgView.findViewById(R.id.check);

            DialogManager.DialogListener dlgListener = new DialogManager.DialogListener() {
                @Override
                public void onOpenDialog() {
                    // カメラ状態ブロックON
                    CmnUtil.setBlockCameraStatus(true);
                }
                @Override
                public boolean onCloseDialog (DialogManager.DialogResult result) {
                    if ( result == DialogManager.DialogResult.OK ) {
                        if ( check.isChecked() ) {
                            CmnUtil.setTranscordNodisplay(PullMultiImageActivity.this, true);
                        }
                        runSaveProgressDialog();
                    } else {
                        mClickedFlg = false;
                    }
                    // カメラ状態ブロック解除
                    CmnUtil.setBlockCameraStatus(false);
                    return true;
                }
            };

            String strMsg = getString(R.string.Message_UIAlert_TranscodedMovieQualityDegraded);
            DialogManager transcordMessage = new DialogManager(dlgListener);

            TextView text = (TextView) dlgView.findViewById(R.id.text);
            text.setText(strMsg);

            transcordMessage.create(this, 
                    dlgView, 
                    null,
                    null,
                    R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel,
                    true);
        } else {
            // Without anything to transcode, or with the notice suppressed, the save starts at
            // once.
            runSaveProgressDialog();
        }
    }

    /**
     * 空き容量が足りない場合はメッセージを表示し、足りる場合は保存へ進む
     */
    private void messageForMemorySpace(){
        // Step in the save chain onSaveClicked, SaveImageOperationHandler, optional resize dialog,
        // this storage check, showTranscodeAlert, runSaveProgressDialog and saveImage. With too
        // little space only an alert is shown, and its close releases mClickedFlg.
        if(DEBUG) Log.v(TAG, "messageForMemorySpace()");

        // The storage check runs on every save attempt, before any transcode notice.
        if ( isShowMemorySpaceMessage() ) {
            String msg = getString(R.string.Message_UIAlert_NoStorage);
            DialogManager disconnectDlg = new DialogManager(new DialogManager.DialogListener() {
                @Override
                public void onOpenDialog() {
                    // カメラ状態ブロックON
                    CmnUtil.setBlockCameraStatus(true);
                }
                @Override
                public boolean onCloseDialog (DialogManager.DialogResult result) {
                    mClickedFlg = false;
                    // カメラ状態ブロック解除
                    CmnUtil.setBlockCameraStatus(false);
                    return true;
                }
            });
            disconnectDlg.create(PullMultiImageActivity.this, 
                    null,
                    null, 
                    msg,
                    R.string.Common_AnyCtrl_OK,
                    0,
                    true);
        } else {
            // Enough space: continue to the transcode notice, which then starts the save.
            showTranscodeAlert();
        }
    }
                            
    /**
     * 進捗ダイアログ表示・保存処理開始
     */
    private void runSaveProgressDialog() {
        // Entry point for the progress dialog and worker; all the checks have already run.
        saveImage();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (DEBUG) Log.v(TAG, "onCreate");

        // The application context is handed to CmnUtil before any CmnUtil call that may need it.
        CmnUtil.setApplicationContext(getApplicationContext());

        setContentView(R.layout.pull_multiimage);
        
        CmnInfo cmnInfo = CmnInfo.getInstance();
        // Phones are locked to portrait; tablets follow rotation, which onConfigurationChanged and
        // the orientation-dependent padding handle.
        if (!cmnInfo.isTabletDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
            
        // The screen is built only while the camera status is RUN; otherwise the state is reset
        // and the splash screen opens with 1.
        if (cameraInfo.getStatus() == CameraStatusType.RUN)
        {
            CmnUtil.setAppStatus(true);
            createFlg = true;
            mPullEnd = false;
            currentActivityStatus = ActivityStatus.NEUTRAL;
            
            // When entering fresh or back from a group and the stored action value is 2, the
            // current pull index is kept in prevPullMultiIndex and viewStatus becomes FROM_SINGLE;
            // back() later restores GET_ALL_IMAGE and that index.
            if(viewStatus == ViewStatus.NEUTRAL ||  viewStatus == ViewStatus.FROM_GROPUED_MULTI) {
                int action = dataManager.getGroupedObjIdActionInfo();
                if (action == 2) {
                    prevPullMultiIndex = dataManager.getPullMultiIndex();
                    viewStatus = ViewStatus.FROM_SINGLE;
                    if (DEBUG) Log.i(TAG, "onCreate viewStatus = ViewStatus.FROM_SINGLE");
                }
            }

            // テキストリソース取得
            str_imageCount = getString(R.string.PullImage_UILabel_ImageCount);
            // Static message texts are reloaded on each creation, before any listener can read
            // them.
            str_TooManyImages = getString(R.string.Message_UIAlert_SelectedImageTooManyImages);
            str_NotSupportImage = getString(R.string.Message_UIAlert_SelectedImageNotSupported);
            
            // 上部テキストエリアを取得
            topText = (TextView) findViewById(R.id.topText);
            
            // Gridを取得
            gridView = (GridView) findViewById(R.id.thumbnailGrid);
            
            topText = (TextView) findViewById(R.id.topbar_text);
            saveBtn = (Button) findViewById(R.id.pullmulti_btn_save);
            saveCancelBtn = (Button) findViewById(R.id.pullmulti_btn_cancel_save);
            saveModeBtn = (ImageButton) findViewById(R.id.pullmulti_btn_savemode);
            backBtn = findViewById(R.id.topbar_left_frame);
            multiMenuBtn = findViewById(R.id.topbar_right_frame);
            // Grid 初期状態を非表示とする
            gridView.setVisibility(View.INVISIBLE);
            
            // レイアウト完了後にpaddingを再設定する
            ThumbnailGridBaseView thumbGridBase = (ThumbnailGridBaseView)findViewById(R.id.thumbnailGrid_base);
            // The resize listener sets the grouped padding and makes the grid visible after
            // layout.
            thumbGridBase.setListener(resizeLister);
            
            // Top list: fixed padding, drop-shadow bitmap and home button. Group: padding computed
            // from the height stored for the current orientation, and the back button instead of
            // home.
            if(dataManager.getGroupedObjIdActionInfo() != DataType.GET_GROUPED_IMAGE)
            {
                // padding設定
                setPaddingGridView();

                findViewById(R.id.topbar_home_button).setVisibility(View.VISIBLE);
                findViewById(R.id.topbar_back_button).setVisibility(View.INVISIBLE);
            }
            else
            {
                // currentOrientation comes from BaseActivity; other orientation values leave the
                // grouped padding unset here.
                if(currentOrientation == Configuration.ORIENTATION_PORTRAIT){
                    setPaddingGroupedGridView(CmnUtil.getHeightPortraitGridView());
                }
                else if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
                    setPaddingGroupedGridView(CmnUtil.getHeightLandscapeGridView());
                }

                findViewById(R.id.topbar_home_button).setVisibility(View.INVISIBLE);
                findViewById(R.id.topbar_back_button).setVisibility(View.VISIBLE);
            }

            try
            {
                // Kept in the field for cancels and the later requests from this instance.
                mServiceMessenger = ImageLinkUtil.getServiceMessenger();
                ArrayList<ImageObject> imageList = getCurrentImageList();

                RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
                // A new fetch happens when the current list is empty or viewStatus is NEUTRAL. The
                // thumbnail flag is cleared and obtainingIdtypeListFlag blocks save mode and
                // leaving to the wait screen until idtypeListEndNotify.
                if (imageList.size() == 0
                        || viewStatus == ViewStatus.NEUTRAL) {
                    // 画像IDと種別のリストを要求する
                    CmnUtil.setThmFlag(false);
                    obtainingIdtypeListFlag = true;
                    Message msg = Message.obtain();
                    
                    // Cameras reporting the GroupType "Basic" get a grouped id-list request with
                    // the action in arg1 and either 0 or the group head's object id in arg2;
                    // others get the plain id-list request.
                    if ("Basic".equals(cameraInfo.getInfoStatus("GroupType"))) {
                        msg.what = ImageLinkUtil.GET_GROUPED_OBJID_LIST_START;
                        msg.arg1 = dataManager.getGroupedObjIdActionInfo();
                        if (msg.arg1 == DataType.GET_ALL_IMAGE) {
                            msg.arg2 = 0;
                        } else {
                            // The group head is looked up at the stored pull index in the
                            // top-level list.
                            ImageObject imageObject = dataManager.list.get(dataManager.getPullMultiIndex());
                            if (imageObject == null) {
                                // This returns from onCreate itself, so the initialisation after
                                // the try block is skipped too.
                                return;
                            }
                            msg.arg2 = imageObject.getId();
                        }
                    } else {
                        msg.what = ImageLinkUtil.GET_OBJID_LIST;
                    }
                    RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);
                } else {
                    // The list already exists, for example on return from a group, so the screen
                    // is built from cached data and only the resize property is requested.
                    obtainingIdtypeListFlag = false;
                    Message msg = Message.obtain();
                    msg.what = ImageLinkUtil.GET_RESIZE_PROPERTY;
                    // The send result is kept; when it succeeded, idtypeListEndNotify later starts
                    // the large-thumbnail chain in grouped view.
                    waitResizeProperty = RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);

                    // A new adapter reads the current list through getCurrentImageList.
                    imageAdapter = new ImageAdapter(this);
                    gridView.setAdapter(imageAdapter);
                    
                    boolean toastFlag = true;
                    // グループ表示から戻ってきた場合
                    if (viewStatus == ViewStatus.FROM_GROPUED_MULTI) {
                        viewStatus = ViewStatus.NEUTRAL;
                        if(DEBUG)Log.i(TAG, "onCreate viewStatus = ViewStatus.NEUTRAL");

                        // 選択していた項目が表示範囲外なら1行ずらして表示位置を復元する
                        int setIndex = 0;
                        // Restores the top list's position one row lower when the returning index
                        // is outside the saved first row. With a saved first item of 20, 4 columns
                        // and index 30, the range 20..23 misses, so the selection is 24; with
                        // index 22 it stays 20. A saved first item of 0 never shifts.
                        if ((savePullMultiFirstVisibleItem != 0) && !((savePullMultiFirstVisibleItem <= dataManager.getPullMultiIndex()) && (dataManager.getPullMultiIndex() <= savePullMultiFirstVisibleItem + (columnsNumForRestore - 1)))) {
                            setIndex = columnsNumForRestore;
                        }

                        // Clearing viewStatus to NEUTRAL above lets onScroll record the top list's
                        // window again.
                        gridView.setSelection(savePullMultiFirstVisibleItem + setIndex);
                        // The toast is skipped when the restored window does not reach the end:
                        // 20+16 = 36 is below 100 items.
                        if ((savePullMultiFirstVisibleItem + savePullMultiVisibleItemCount) < gridView.getCount()) {
                            toastFlag = false;
                        }
                        if (DEBUG) Log.v(TAG, "onCreate() savePullMultiFirstVisibleItem = " + savePullMultiFirstVisibleItem);
                        if (DEBUG) Log.v(TAG, "onCreate() savePullMultiVisibleItemCount = " + savePullMultiVisibleItemCount);
                        if (DEBUG) Log.v(TAG, "onCreate() setIndex = " + setIndex);
                        if (DEBUG) Log.v(TAG, "onCreate() gridView.getCount() = " + gridView.getCount());

                        setBottomBar(true);
                    } else {
                        // Other returns select position count, which puts the end of the list in
                        // view.
                        gridView.setSelection(gridView.getCount());
                    }

                    // The count toast is for browse mode only.
                    if (!saveMode) {
                        if (toastFlag)
                        {
                            // トースト表示
                            ToastUtil.showToast(PullMultiImageActivity.this, str_imageCount + " " + getCurrentImageList().size(), Toast.LENGTH_SHORT, false);
                            
                        }
                    }
                    // Listeners are attached only once data is in place; on the fresh-fetch path
                    // idtypeListEndNotify attaches them.
                    setListeners();
                    imageAdapter.notifyDataSetChanged();
                }

                // The save bar stays visible across relaunches in save mode, and the bar state
                // follows the current selection count.
                if (saveMode) {
                    LinearLayout bottomSelectedActionBar = (LinearLayout) findViewById(R.id.menuBarHolder);
                    bottomSelectedActionBar.setVisibility(View.VISIBLE);
                }
                setBarState(dataManager.getSelectCount());
            }
            catch (Exception ex) {
                ex.printStackTrace();
                if (DEBUG) Log.e(TAG, "onCreate exception message=" + ex.getLocalizedMessage());
            }
        
            // 変数の初期化
            mContext = this;
            // Per-instance interaction state is reset on each creation.
            clickedButtonFlg = false;
            firstScrollFlag = true;
            thumChacheCompleted = false;
            isOrientationChanged = false;
            scrollFlingFlag = false;
            mClickedFlg = false;

            // 切断ボタン制御
            findViewById(R.id.topbar_button).setVisibility(View.GONE);
            // The generic top-bar button and the top disconnect view are hidden and the home
            // button shown; displayButtons decides the pullmulti_disconnect button again on each
            // resume.
            final View viewCloseButton = findViewById(R.id.topbar_home_button);
            viewCloseButton.setVisibility(View.VISIBLE);
            final View topDisconnect = findViewById(R.id.topbar_disconnect);
            topDisconnect.setVisibility(View.GONE);

            // Hidden and made unclickable here; onResume's displayButtons may show it again.
            final View disconnectButton = findViewById(R.id.pullmulti_disconnect);
            disconnectButton.setVisibility(View.GONE);
            disconnectButton.setClickable(false);

            View view = findViewById(R.id.topbar_menu);
            view.setVisibility(View.VISIBLE);
            // タップメニュー
            View view2 = findViewById(R.id.cw_multi__topbar_menu_layout);
            view2.setVisibility(View.VISIBLE);
        
            // With touch-through on, touches pass the closed menu layout; clickedMultiMenu turns
            // it off while the menu is open.
            filter = (FileterLayout)findViewById(R.id.topbar_menu_layout);
            filter.setTouchThrow(true);
            
            // メニューパネル位置 補正
            FrameLayout topBarMenuFrame = (FrameLayout)findViewById(R.id.topbar_menu_frame);
            // The menu panel sits below the top bar: its top margin is topBarHeight plus
            // menuItemListTopMargin.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)topBarMenuFrame.getLayoutParams();
            params.topMargin
                = getResources().getDimensionPixelSize(R.dimen.topBarHeight) + getResources().getDimensionPixelSize(R.dimen.menuItemListTopMargin);
            topBarMenuFrame.setLayoutParams(params);
        }
        else
        {
            // Reached when the camera is not running at creation.
            if (DEBUG) Log.v(TAG, "onCreate() not run camera status");
            // 未接続状態で画面を表示しようとした場合
            resetState();
            SplashBaseActivity.showSplashBaseActivity(this, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG) Log.v(TAG, "onDestroy");
                
        // Dismissing the progress dialog here also triggers savePostprocess through its dismiss
        // listener.
        if (null != progressDialog)
        {
            progressDialog.dismiss();
        }
        mClickedFlg = false;
        
        // Drops drawables across the whole view tree before the bitmaps below are recycled.
        cleanupView(findViewById(R.id.pullmultiimage));
        
        if( dropShadowBitmap != null ) {
            dropShadowBitmap.recycle();
            dropShadowBitmap = null;
        }
        
        // The adapter attached to the grid recycles its own bitmaps and is detached before the
        // fields are nulled.
        GridView grid = (GridView)findViewById(R.id.thumbnailGrid);
        if ( grid != null ) {
            ImageAdapter adapter = (ImageAdapter)grid.getAdapter();
            if ( adapter != null ) {
                adapter.cleanup();
                grid.setAdapter(null);
            }
        }
        gridView = null;
        imageAdapter = null;
        // Detaches the resize listener from the base view.
        ThumbnailGridBaseView thumbGridBase = (ThumbnailGridBaseView)findViewById(R.id.thumbnailGrid_base);
        thumbGridBase.removeListener();
    }

    @Override
    protected boolean isPushKeepActivity() {
        return false;
    }
    
    /**
     * 画面破棄時にすべてのViewリソースの解放を試行する
     */
    private void cleanupView(View view) {
        // Clears the image of any ImageView, including ImageButton, and every view's background,
        // then recurses into children, depth first.
        if (view instanceof ImageButton) {
            ImageButton imageButton = (ImageButton)view;
            imageButton.setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView)view;
            imageView.setImageDrawable(null);
        }
        view.setBackgroundDrawable(null);

        // Recursion covers each level of the tree under the given root.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            int size = viewGroup.getChildCount();
            for (int i = 0; i < size; i++) {
                cleanupView(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Set on a real orientation change; onScroll clears it and refetches thumbnails once the
     * visible window differs from the saved one.
     */
    private boolean isOrientationChanged = false;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Compared before super.onConfigurationChanged runs. In grouped view the grid is hidden
        // until the resize listener recomputes its padding for the new height.
        if (newConfig.orientation != currentOrientation) {
            isOrientationChanged = true;
            scrollFlingFlag = false;
            if(dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE)
            {
                gridView.setVisibility(View.INVISIBLE);
            }
        }
        // Called after the orientation check.
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DEBUG) Log.v(TAG, "onResume");

        try {
            // showPushWaitActivity ignores requests within 1000 ms of this time.
            onResumeTime = System.currentTimeMillis();
            // Registers for pull and GPS events on each resume; disconnect() removes both.
            PullEventNotifier.getInstance().setPullEventListener(this);
            GpsEventNotifier.getInstance().setGpsEventListener(this);
            CmnUtil.setContext(this);

            // Skipped on the first resume after onCreate. Later resumes refresh the bar in save
            // mode with an empty selection, and continue the large-thumbnail chain in grouped
            // view.
            if ( !createFlg ) {
                if(saveMode && dataManager.getSelectCount() == 0) {
                    setBarState(dataManager.getSelectCount());
                }
                
                if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
                    requestNextLargeThumbnail();
                }
            }
            // Allows getView to report a lost camera once more.
            disConnectInGetView = false; 
            createFlg = false;                
            // Set on each resume; each move to a child screen clears it first, so onPause can tell
            // leaving the app from moving within it.
            homeFlg = true;
            dataManager.setViewingSingleImageFlag(false);

            // Browse mode shows back and disconnect; save mode shows cancel.
            displayButtons(!saveMode);

            if (cameraInfo.getStatus() == CameraStatusType.RUN )
            {
                CmnUtil.setAppStatus(true);
                // NoSaveChange is reset, the directories are checked, and a raised flag is then
                // taken as a lost device.
                CmnUtil.setNoSaveChange(false);
                CmnUtil.existsAllDirectory();
                if (CmnUtil.getNoSaveChange()) {
                    if (DEBUG) Log.i(TAG, "onResume() no save change");
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                } else {
                    // The count toast repeats on resume only in browse mode when the last scroll
                    // had reached the end.
                    if (!saveMode) {
                        if (countToastShowFlag) {
                            if (CmnUtil.getAppStatus()) {
                                ToastUtil.showToast(PullMultiImageActivity.this, str_imageCount + " " + getCurrentImageList().size(), Toast.LENGTH_SHORT, false);
                            }
                        }
                    }
                    // Once a window is known its thumbnails are fetched again; when the
                    // pull-single flag is already set the adapter is redrawn at once as well.
                    if ((saveFirstVisibleItem != 0) || (saveVisibleItemCount != 0)) {
                        
                        if (CmnUtil.getPullSingleFlag()) {
                            callPullCancelWait(saveFirstVisibleItem,
                                    saveFirstVisibleItem + saveVisibleItemCount - 1);
                            imageAdapter.notifyDataSetChanged();
                        } else {
                            callPullCancelWait(saveFirstVisibleItem,
                                    saveFirstVisibleItem + saveVisibleItemCount - 1);
                        }
                    }
                }
            } else {
                // The camera stopped while this screen was away: reset, show the splash screen
                // with 1 and close.
                if (DEBUG) Log.v(TAG, "onResume() not run camera status");
                // 未接続状態で画面を表示しようとした場合
                resetState();
                SplashBaseActivity.showSplashBaseActivity(this, 1);
                finish();
            }
        } 
        catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "onResume exception message=" + ex.getLocalizedMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (DEBUG) Log.v(TAG, "onPause() homeFlg=" + homeFlg);

        try {
            // Only when leaving without moving to a child screen is the app marked inactive.
            if (homeFlg) {
                CmnUtil.setAppStatus(false);
            }
            // A lost camera is reported only while the app still counts as active.
            if (cameraInfo.getStatus() != CameraStatusType.RUN
                    && CmnUtil.getAppStatus()) 
            {
                if (DEBUG) Log.i(TAG, "onPause() dis connect");
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "onPause exception message=" + ex.getLocalizedMessage());
        }
    }

    @Override
    public void disconnect() {
        super.disconnect();
        if (DEBUG) Log.v(TAG, "disconnect");
        
        try {
            // Stops pull and GPS callbacks after the base disconnect.
            PullEventNotifier.getInstance().removePullEventListener();
            GpsEventNotifier.getInstance().removeGpsEventListener();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "disconnect exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * カメラからの切断通知
     */
    @Override
    public void noticeDisconnect() {
        if (DEBUG) Log.v(TAG, "noticeDisconnect");
        // The splash screen opens only when the app is active; the activity closes either way.
        if ( CmnUtil.getAppStatus() ) {
            resetState();
            SplashBaseActivity.showSplashBaseActivity(this, 2);
        }
        finish();
    }
    
    /**
     * 通常一覧表示用のpaddingとドロップシャドウを設定
     */
    private void setPaddingGridView() {
        Resources res = getResources();
        CmnInfo cmnInfo = CmnInfo.getInstance();

        int gridCellWidth;
        int gridCellHeight;
        int multiGridPaddingTop;
        int multiGridPaddingBottom;
        int multiGridPaddingLeft;
        int multiGridPaddingRight;
        int multiGridVerticalSpacing;
        int multiGridHorizontalSpacing;

        // Phones and tablets use their own dimensions; cells are square, with height equal to
        // width.
        if(!cmnInfo.isTabletDevice())
        {
            //携帯サイズ
            gridCellWidth = res.getDimensionPixelSize(R.dimen.thumbnailShadowWidth);
            gridCellHeight = gridCellWidth;
            multiGridPaddingTop = res.getDimensionPixelSize(R.dimen.multiGridPaddingTop);
            multiGridPaddingBottom = res.getDimensionPixelSize(R.dimen.multiGridPaddingBottom);
            multiGridPaddingLeft = res.getDimensionPixelSize(R.dimen.multiGridPaddingLeft);
            multiGridPaddingRight = res.getDimensionPixelSize(R.dimen.multiGridPaddingRight);
            multiGridVerticalSpacing = res.getDimensionPixelSize(R.dimen.multiGridVerticalSpacing);
            multiGridHorizontalSpacing = res.getDimensionPixelSize(R.dimen.multiGridHorizontalSpacing);
        }else{
            //タブレットサイズ
            gridCellWidth = res.getDimensionPixelSize(R.dimen.thumbnailShadowWidth_tablet);
            gridCellHeight = gridCellWidth;
            multiGridPaddingTop = res.getDimensionPixelSize(R.dimen.multiGridPaddingTop_tablet);
            multiGridPaddingBottom = res.getDimensionPixelSize(R.dimen.multiGridPaddingBottom_tablet);
            multiGridPaddingLeft = res.getDimensionPixelSize(R.dimen.multiGridPaddingLeft_tablet);
            multiGridPaddingRight = res.getDimensionPixelSize(R.dimen.multiGridPaddingRight_tablet);
            multiGridVerticalSpacing = res.getDimensionPixelSize(R.dimen.multiGridVerticalSpacing_tablet);
            multiGridHorizontalSpacing = res.getDimensionPixelSize(R.dimen.multiGridHorizontalSpacing_tablet);
        }

        // Column width, spacing and padding come from resources, so the column count follows the
        // grid's width.
        gridView.setColumnWidth(gridCellWidth);
        int multiBgColor = res.getColor(R.color.MultiBackground);
        gridView.setBackgroundColor(multiBgColor);
        gridView.setPadding(multiGridPaddingLeft,
                multiGridPaddingTop,
                multiGridPaddingRight,
                multiGridPaddingBottom);
        gridView.setVerticalSpacing(multiGridVerticalSpacing);
        gridView.setHorizontalSpacing(multiGridHorizontalSpacing);
        
        // The previous shadow bitmap is recycled before a new one is made, since this runs again
        // on each top-list creation.
        if( dropShadowBitmap != null ) {
            dropShadowBitmap.recycle();
            dropShadowBitmap = null;
        }
        final int dropShadow = res.getDimensionPixelSize(R.dimen.thumbnailDropRadius);
        final int dropShadowColor = res.getColor(R.color.PullMultiDropShadow);
        // setupNormalGridItem uses this bitmap as each normal tile's base image.
        dropShadowBitmap = createDropShadowBitmap(gridCellWidth, gridCellHeight, dropShadow, dropShadowColor);
    }

    /**
     * グループ表示用のpaddingを設定
     * @param height GridViewの高さ
     */
    private void setPaddingGroupedGridView(int height) {

        // Heights of 0 or less are ignored, so nothing changes until a real height is stored.
        if(height > 0){
            Resources res = getResources();

            int largeCellWidth = res.getDimensionPixelSize(R.dimen.largeGridWidth);
            gridView.setColumnWidth(largeCellWidth);
            int galleryBgColor = res.getColor(R.color.GroupBackground);
            gridView.setBackgroundColor(galleryBgColor);

            int verticalspacing = res.getDimensionPixelSize(R.dimen.groupedGridVerticalSpacing);
            gridView.setVerticalSpacing(verticalspacing);

            int holizontalspacing = res.getDimensionPixelSize(R.dimen.groupedGridHorizontalSpacing);
            gridView.setHorizontalSpacing(holizontalspacing);

            int largeCellGroupedWidth = 0;
            int largeRows = 0;

            // The display size, not the grid size, sets the large cell's side.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Portrait compares width*800 with height*480, which is whether the display is wider
            // than 480:800; the limiting side is scaled to 165. Example 1080x1920: 864000 is not
            // more than 921600, so 1080*165/480 = 371.
            if(currentOrientation == Configuration.ORIENTATION_PORTRAIT){
                gridView.setNumColumns(PORTRAIT_COLUMNNUMBER_LARGEGRIDVIEW);
                largeRows = PORTRAIT_ROWNUMBER_LARGEGRIDVIEW;

                if(metrics.widthPixels*VERTICAL_STANDARD_RESOLUTION > metrics.heightPixels*HORIZONTAL_STANDARD_RESOLUTION){
                    largeCellGroupedWidth = (metrics.heightPixels* GROUPED_THUMBNAIL_STANDARD_PIXEL)/VERTICAL_STANDARD_RESOLUTION;
                }
                else{
                    largeCellGroupedWidth = (metrics.widthPixels* GROUPED_THUMBNAIL_STANDARD_PIXEL)/HORIZONTAL_STANDARD_RESOLUTION;
                }
            }
            else if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
                gridView.setNumColumns(LANDSCAPE_COLUMNNUMBER_LARGEGRIDVIEW);
                largeRows = LANDSCAPE_ROWNUMBER_LARGEGRIDVIEW;

                // Landscape uses an 800:480 reference: width*480 against height*800, and the
                // limiting side is divided by the matching reference.
                if(metrics.widthPixels*HORIZONTAL_STANDARD_RESOLUTION > metrics.heightPixels*VERTICAL_STANDARD_RESOLUTION){
                    largeCellGroupedWidth = (metrics.heightPixels*GROUPED_THUMBNAIL_STANDARD_PIXEL)/HORIZONTAL_STANDARD_RESOLUTION;
                }
                else{
                    largeCellGroupedWidth = (metrics.widthPixels*GROUPED_THUMBNAIL_STANDARD_PIXEL)/VERTICAL_STANDARD_RESOLUTION;
                }
            }

            int dropShadow = res.getDimensionPixelSize(R.dimen.dropShadow);
            int dropShadowWidth = dropShadow * 2;

            // Vertical space left after the rows, centred by halving. Example: height 1500, cell
            // 371, shadow 6 (12 total), 3 rows, spacing 10: 1500-383*3-2*10 = 331, so top padding
            // is 165.
            int verticalPaddingSpace = height - (largeCellGroupedWidth + dropShadowWidth)*largeRows - (largeRows-1)*verticalspacing;
            int multiGridPaddingTop = verticalPaddingSpace / 2;
            int multiGridPaddingDown = res.getDimensionPixelSize(R.dimen.groupedGridPaddingBottom);

            View menuBar = findViewById(R.id.menuBarHolder);
            // When the save bar is visible and bar height plus bottom padding exceeds the centred
            // top, the top becomes the space minus that sum, floored at 0: with 200 against 165,
            // 331-200 = 131.
            if(menuBar.getVisibility() == View.VISIBLE){
                // 下段のバーの高さを考慮してレイアウト。
                int menuBarHeight = res.getDimensionPixelSize(R.dimen.menuBarHeight);
                int BottomHeight = menuBarHeight + multiGridPaddingDown;
                if(BottomHeight > multiGridPaddingTop){
                    multiGridPaddingTop = verticalPaddingSpace - BottomHeight;
                    if(multiGridPaddingTop < 0) multiGridPaddingTop = 0;
                }
            }

            // Side padding comes from resources.
            int multiGridPaddingLeft = res.getDimensionPixelSize(R.dimen.groupedGridPaddingLeft);
            int multiGridPaddingRight = res.getDimensionPixelSize(R.dimen.groupedGridPaddingRight);

            gridView.setPadding(
                    multiGridPaddingLeft,
                    multiGridPaddingTop,
                    multiGridPaddingRight,
                    multiGridPaddingDown);

        }
    }

    /**
     * 戻る
     * @param v 対応ビュー
     */
    public void onBack(View v) {
        // Ignored in the background; while the menu frame is open the back button does nothing,
        // and dispatchKeyEvent closes the menu for the key.
        if (!isForeground) {
            return;
        }
        
        View f = findViewById(R.id.topbar_menu_frame);
        // back() picks the action from viewStatus and saveMode.
        if (f.getVisibility() != View.VISIBLE) {
            back();
        }
    }

    /**
     * 切断
     * @param v 対応ビュー
     */
    public void onDisconnectClicked(View v) {
        if (!isForeground) {
            return;
        }

        // mClickedFlg stays set through the dialog; No or a failed create releases it, and after
        // Yes it stays set.
        if (mClickedFlg) {
            if (DEBUG) Log.i(TAG, "onDisconnectClicked() : mClickedFlg=true");
            return;
        }
        mClickedFlg = true;

        // modeAの場合は電源OFFの確認メッセージにする
        String title;
        // With mode A the prompt asks to power the camera off, and mPowerOff is passed to
        // requestDisconnect.
        if ( cameraInfo.hasModeA() ) {
            title = this.getString(R.string.Message_UILabel_Alert_PowerOffCamera);
            mPowerOff = true;
        }else {
            title = this.getString(R.string.Message_UILabel_Alert_DisconnectCamera);
            mPowerOff = false;
        }
        DialogManager disconectDlg = new DialogManager(new DialogManager.DialogListener() {
            @Override
            public void onOpenDialog() {
                // カメラ状態ブロックON
                CmnUtil.setBlockCameraStatus(true);
            }
            @Override
            public boolean onCloseDialog (DialogManager.DialogResult result) {
                
                // Yes sends the disconnect request tagged with this screen's source type.
                if( result == DialogManager.DialogResult.OK ) {
                    // 切断する
                    RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
                    CmnUtil.requestDisconnect(mPowerOff, PullMultiImageActivity.this, requestSrcType);
                } else {
                    mClickedFlg = false;
                }

                // カメラ状態ブロック解除
                CmnUtil.setBlockCameraStatus(false);
                return true;
            }
        });
        // A null from create means no dialog, so the guard is released at once.
        if (disconectDlg.create(this, 
                null, 
                null, 
                title, 
                R.string.Common_AnyCtrl_Yes,
                R.string.Common_AnyCtrl_No,
                true) == null) {
            mClickedFlg = false;
        }
    }

    /**
     * キャンセル
     * @param view 対応ビュー
     */
    public void onCancelSelectClicked(View view) {
        if (DEBUG) Log.v(TAG, "onCancelSelectClicked(view:)");
        if (!isForeground) {
            return;
        }

        if (mClickedFlg) {
            if (DEBUG) Log.i(TAG, "onCancelSelectClicked() : mClickedFlg=true");
            return;
        }
        // The guard keeps a parallel action from running while the mode changes.
        mClickedFlg = true;

        changeViewMode();
        
        mClickedFlg = false;
    }

    /**
     * 選択画像を保存
     * @param view 対応ビュー
     */
    @Override
    public void onSaveClicked(View view) {
        // Without storage write permission nothing happens; the debug build only shows a toast.
        if (!UserPermission.hasStorageWritePermission(mContext)) {
            if (DEBUG) ToastUtil.showToast(mContext, "Storage Write Permission \u304c\u3042\u308a\u307e\u305b\u3093\uff01\uff01[PullMultiImageActivity]", Toast.LENGTH_SHORT, false);
            return;
        }
        if (DEBUG) Log.v(TAG, "onSaveClicked(view:)");
        if (!isForeground) {
            return;
        }
       
        if (mClickedFlg) {
            if (DEBUG) Log.i(TAG, "onSaveClicked() : mClickedFlg=true");
            return;
        }
        mClickedFlg = true;

        // The type stays SAVE for the run and decides the summary flags and the progress text.
        currentSaveFunctionType = SaveFunctionType.SAVE;
        
        // The choice between resize dialog and storage check runs in a later main-thread message
        // from a handler made per click.
        SaveImageOperationHandler saveHandler = new SaveImageOperationHandler(this);
        Message endMsg = saveHandler.obtainMessage();
        endMsg.arg1 = 0;
        saveHandler.sendMessage(endMsg);
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a finished activity alive; it
     * returns early when the activity is gone.
     */
    private static class SaveImageOperationHandler extends Handler {
        private final WeakReference<PullMultiImageActivity> mActivity;

        SaveImageOperationHandler(PullMultiImageActivity activity) {
            mActivity = new WeakReference<PullMultiImageActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {

            // The message may run after the activity was collected; then nothing happens and
            // mClickedFlg stays as it was.
            final PullMultiImageActivity activity = mActivity.get();
            if (null == activity) {
                return;
            }
            
            // The camera's resize value is applied first; the branches below may replace it with
            // the app setting.
            CmnUtil.setPullResize(cameraInfo.getResize());//カメラプロパティからリサイズ値を取得する
            
            // Stays true when no selected object is JPEG or JPEG with CR2, which includes an empty
            // selection or one holding only other types.
            Boolean isMovieOnly = true;
            for (ImageObject obj: activity.dataManager.getSelectedImageObject()) {
                if (obj.getDataType() == DataType.JPEG_DATA || obj.getDataType() == DataType.JPEG_CR2_DATA) {
                    isMovieOnly = false;
                    break;
                }
            }
            // With still images and the per-save choice setting, the resize dialog asks first;
            // otherwise the stored setting is applied and the storage check follows. Movie-only
            // selections skip resizing and keep the camera value.
            if (!isMovieOnly) {
                //動画のみでは無い場合
                if (cmnInfo.getResizeSetInfo() == ResizeDialogInterface.SET_RESIZE) {
                    //「その都度選択」が設定されている場合
                    activity.showResizeDialog();
                    return;
                } else {
                    CmnUtil.setPullResize(cmnInfo.getResizeSetInfo());
                    activity.messageForMemorySpace();
                    return;
                }
            } else {
                //動画のみの場合
                activity.messageForMemorySpace();
            }
        }
    }
    
    /**
     * セーブモードボタン　クリックされた時の処理
     */
    @Override
    public void onSaveModeClicked(View view) {
        if(DEBUG) {
            Log.w(TAG, "viewStatus" + viewStatus );
        }
        // The redraw lets the tiles pick up the save-mode state in their deselect layer.
        changeSaveMode();
        imageAdapter.notifyDataSetChanged();
    }
    
    /**
     * セーブキャンセルボタン　クリックされた時の処理
     */
    @Override
    public void onCancelSaveClicked(View view) {
        changeViewMode();
    }

    /**
     * 保存キャンセル後に画面状態を戻す
     */
    private static class CancelOperationHandler extends Handler {
        /**
         * Weak reference for the same reason as SaveImageOperationHandler; after a cancel it
         * releases or sets mClickedFlg from arg1 and refreshes the bar and grid.
         */
        private final WeakReference<PullMultiImageActivity> mActivity;

        CancelOperationHandler(PullMultiImageActivity activity) {
            mActivity = new WeakReference<PullMultiImageActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final PullMultiImageActivity activity = mActivity.get();
            if (null == activity) {
                return;
            }

            // arg1 0, the only value the worker sends, releases the guard; any other value sets
            // it.
            if (msg.arg1 == 0) {
                activity.mClickedFlg = false;
            } else {
                activity.mClickedFlg = true;
            }
            activity.setBarState(activity.dataManager.getSelectCount());
            activity.imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * グループ内で選択されている画像の数を数える
     * @param position アイテムのポジション
     * @return 選択数
     */
    private int countSelectedChild(int position){
        // Counts selected members of a grouped tile, returning 0 for a negative position, a
        // missing object or a single image. A group of 4 with 2 selected gives 2, which getView
        // uses for the selected frame and the check-mark number.
        int childNum = 0;
        int actionInfo = dataManager.getGroupedObjIdActionInfo();

        if(position < 0) {
            if (DEBUG) Log.v(TAG, "onItemClick() position is error");
            return childNum;
        }

        // Counting happens only when the action value equals 1.
        if (actionInfo == 1) {
            ImageObject imageObject = dataManager.getImageObjectPosition(position);
            if(imageObject == null)return childNum;
            if (imageObject.getGroupedNum() > 1) {
                ArrayList<ImageObject> array = dataManager.getGroupedImageObjectArrayList(position);
                if (array != null) {
                    for (ImageObject obj : array) {
                        if(obj.isSelected()) {
                            childNum++;
                        }
                    }
                }
            }
        }
        return childNum;
    }

    @Override
    public void nfcUpdateRspNotify(RequestCommand request, int result, Object object) {
    }

    @Override
    public void cameraReadyNotify() {
        // In grouped view the large-thumbnail chain continues when the camera reports ready.
        if(dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE){
            requestNextLargeThumbnail();
        }
    }
    
    @Override
    public void pullStartNotify(RequestCommand request) {
        if (DEBUG) Log.v(TAG, "pullStartNotify");
        
    }

    @Override
    public void pullEndNotify(RequestCommand request) {
        if (DEBUG) Log.v(TAG, "pullEndNotify");

        // Pull-end is accepted from this screen's own source or from OTHERS; anything else is
        // dropped.
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType() && srcType != RequestCommand.RequestSrcType.OTHERS) {
            if (DEBUG) Log.e(TAG, "pullEndNotify request src is invalid. : " + srcType);
            return;
        }
                
        // mPullEnd blocks showPullSingleImageActivity from here on.
        mPullEnd = true;

        resetState();
        if (DEBUG) Log.i(TAG, "pullEndNotify :called resetState ");
        RequestManager.cancelRequestForImageLink(mServiceMessenger);

        // The splash screen opens with 3 and this screen closes.
        SplashBaseActivity.showSplashBaseActivity(this, 3);
        finish();
    }

    @Override
    public void pullModeNGNotify(RequestCommand request) {
        if (DEBUG) Log.v(TAG, "pullModeNGNotify");
        
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType() && srcType != RequestCommand.RequestSrcType.OTHERS) {
            if (DEBUG) Log.e(TAG, "pullModeNGNotify request src is invalid. : " + srcType);
            return;
        }

        // A rejected pull mode only releases the click guard.
        mClickedFlg = false;

    }

    /**
     * 画像数を受信時の処理
     * @param count 画像数
     */
    @Override
    public void imageCountNotify(RequestCommand request, int count) {
        if(DEBUG) Log.v(TAG, "imageCountNotify(count:" + count + ")");

        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        // Count notices must match this screen's source exactly; OTHERS is not accepted here.
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "imageCountNotify request src is invalid. : " + request);
            return;
        }

        try
        {
            // In save mode with nothing selected, the bar is refreshed before the list is rebuilt.
            if(saveMode && dataManager.getSelectCount() == 0) {
                setBarState(dataManager.getSelectCount());
            }
            
            //画像リストを空の状態で作成し受信した画像数（count）だけ確保
            dataManager.prepareEmptyImageObject(count);
            // count empty slots are prepared, a new adapter is attached and the view jumps to the
            // end; ids and thumbnails fill the slots later.
            imageAdapter = new ImageAdapter(this);
            gridView.setAdapter(imageAdapter);
            // Selecting the count position puts the end of the list in view.
            gridView.setSelection(gridView.getCount());

            if (!saveMode ) {
                // トースト表示
                ToastUtil.showToast(PullMultiImageActivity.this, str_imageCount + " " + getCurrentImageList().size(), Toast.LENGTH_SHORT, false);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "imageCountNotify exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * カメラから画像IDと種別を受信時の処理
     * @param idtypeList 受信したリスト
     * @param startIndex 開始位置
     */
    @Override
    public void idtypeListNotify(RequestCommand request, List<ImageLinkService.ObjectIDType> idtypeList, int startIndex) {
        if(DEBUG) Log.v(TAG, "idtypeListNotify(startIndex:" + startIndex + ")");

        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "idtypeListNotify request src is invalid. : " + srcType);
            return;
        }

        // Ids fill the prepared slots starting at startIndex; the grid is redrawn by
        // idtypeListEndNotify.
        try
        {
            //画像リスト更新
            dataManager.addIDList(idtypeList, startIndex);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "idtypeListNotify exception message=" + ex.getLocalizedMessage());
        }

    }

    /**
     * idtypeListの取得終了時の処理
     */
    @Override
    public void idtypeListEndNotify(RequestCommand request) {

        if(DEBUG) Log.v(TAG, "idtypeListEndNotify");

        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "idtypeListEndNotify request src is invalid. : " + srcType);
            return;
        }

        // The list is complete, which frees save mode and leaving to the wait screen.
        obtainingIdtypeListFlag = false;
        
        // When onCreate's resize-property request had been sent, the grouped large-thumbnail chain
        // is started once here.
        if (waitResizeProperty) {
            waitResizeProperty = false;
            if(dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE){
                requestNextLargeThumbnail();
            }
        }
        
        try
        {
            // For a fresh fetch this is where the grid first gets its touch, scroll and click
            // listeners.
            setListeners();
            imageAdapter.notifyDataSetChanged();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "idtypeListEndNotify exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * グループ内の画像数を受信時の処理
     * @param count 画像数
     */
    @Override
    public void groupedImageCountNotify(RequestCommand request, int count){
        if(DEBUG) Log.v(TAG, "groupedImageCountNotify(count:" + count + ")");

        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "groupedImageCountNotify request src is invalid. : " + request);
            return;
        }

        try
        {
            // Same as imageCountNotify, but for the member list of one group.
            if(saveMode && dataManager.getSelectCount() == 0) {
                setBarState(dataManager.getSelectCount());
            }
            
            //画像リストを空の状態で作成し受信した画像数（count）だけ確保
            dataManager.createEmptyGroupedMultiList(count);
            // The new adapter counts the grouped list through getCurrentImageList, capped at six.
            imageAdapter = new ImageAdapter(this);
            gridView.setAdapter(imageAdapter);
            gridView.setSelection(gridView.getCount());

            if (!saveMode ) {
                // トースト表示
                ToastUtil.showToast(PullMultiImageActivity.this, str_imageCount + " " + getCurrentImageList().size(), Toast.LENGTH_SHORT, false);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "imageCountNotify exception message=" + ex.getLocalizedMessage());
        }
    }

    @Override
    public void groupedIdtypeListNotify(RequestCommand request, List<ImageLinkService.GroupObjectIDType> idtypeList, int startIndex) {
        if(DEBUG) Log.v(TAG, "groupedIdtypeListNotify(startIndex:" + startIndex + ")");

        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "groupedIdtypeListNotify request src is invalid. : " + request);
            return;
        }

        try
        {
            // Both grouped structures are updated in an order set by the view: the top list
            // updates the grouped id list first and the multi list only when that returns 1;
            // grouped view does the reverse.
            if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
                if (1 == dataManager.addGroupedIDList(idtypeList, startIndex)) {
                    dataManager.addGroupedMultiList(idtypeList, startIndex);
                }
            } else {
                if (1 == dataManager.addGroupedMultiList(idtypeList, startIndex)) {
                    dataManager.addGroupedIDList(idtypeList, startIndex);
                }
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "groupedIdtypeListNotify exception message=" + ex.getLocalizedMessage());
        }

    }
    
    /**
     * Makes getView report a lost camera once; later calls draw the unknown tile instead. onResume
     * clears it.
     */
    private boolean disConnectInGetView = false; 
    
    @Override
    public void thumbnailListNotify(RequestCommand request, ArrayList<String> thumList, int startIndex, ArrayList<Integer> idList, ArrayList<Integer> rotationList, ArrayList<Boolean> geotagList, ArrayList<Boolean> imageTypeList) {
        if(DEBUG) Log.v(TAG, "thumbnailListNotify(startIndex:" + startIndex + ")");

        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "thumbnailListNotify request src is invalid. : " + request);
            return;
        }

        try
        {
            // Each notice resets the result to SUCCESS before the status codes are read.
            saveResultType = SaveResultType.SUCCESS;

            // startIndex doubles as a status: the ImageLinkUtil codes mDisConnect, mIndexErr,
            // mNoStorage and mNoDirectory are checked first, and any other value means thumbnails
            // arrived.
            if (cameraInfo.getStatus() != CameraStatusType.RUN ||
                    startIndex == ImageLinkUtil.mDisConnect
                    ) 
            {
                if (DEBUG) Log.i(TAG, "thumbnailListNotify() dis connect");
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            }
            else if(startIndex == ImageLinkUtil.mIndexErr) {
                // An index error only resets the save counters.
                if (DEBUG) Log.i(TAG, "thumbnailListNotify() index error");
                CmnUtil.resetSaveCount();
            } else if(startIndex == ImageLinkUtil.mNoStorage) {
                if (DEBUG) Log.i(TAG, "thumbnailListNotify() no strage");
                saveResultType = SaveResultType.NO_STRAGE;
                CmnUtil.resetSaveCount();
                CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_NoStorage, true, true);
            } else if( startIndex == ImageLinkUtil.mNoDirectory ) {
                if (DEBUG) Log.i(TAG, "thumbnailListNotify() no directory");
                saveResultType = SaveResultType.NO_SAVE;
                CmnUtil.resetSaveCount();
                CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
            } else {
                // Thumbnails arrived: redraw, report a pending storage change once the thumbnail
                // flag is set, and in grouped view try the next large thumbnail.
                imageAdapter.notifyDataSetChanged();
                if( CmnUtil.getThmFlag() ) {
                    if (CmnUtil.getNoSaveChange()) {
                        ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                    }
                }
                // requestNextLargeThumbnail waits until all small thumbnails in the group exist,
                // so this call sends nothing until the last one has arrived.
                if(dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE){
                    requestNextLargeThumbnail();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "thumbnailListNotify exception message=" + ex.getLocalizedMessage());
        }

    }

    @Override
    public void thumbnailDataNotify(RequestCommand request, ArrayList<String> thumList, int startIndex, ArrayList<Integer> idList, ArrayList<Integer> rotationList, ArrayList<Boolean> geotagList, ArrayList<Boolean> imageTypeList) {
        // Thumbnail data notices are only logged on this screen.
        if(DEBUG) Log.v(TAG, "thumbnailDataNotify(startIndex:" + startIndex + ")");

    }

    @Override
    public void largeThumbnailNotify(RequestCommand request, String path, int index, long objId) {
        if(DEBUG) Log.v(TAG, "largeThumbnailNotify(path:" + path +", index:" + index + ", objId:" + objId + ")");

        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "largeThumbnailNotify request src is invalid. : " + request);
            return;
        }

        if (DEBUG) Log.i(TAG, "largeThumbnailNotify() waitLargeThumb : false");
        // The object is looked up by id, so it stays correct even if positions moved.
        ImageObject imgObj = dataManager.getImageObject(objId);
        if (cameraInfo.getStatus() != CameraStatusType.RUN) {
            if (DEBUG) Log.i(TAG, "largeThumbnailNotify() dis connect");
            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
        } else if (cameraInfo.getStatus() == CameraStatusType.STOP) {
            if (DEBUG) Log.i(TAG, "largeThumbnailNotify() CameraStatusType.STOP");
            return;
        } else if (imgObj == null) {
            if (DEBUG) Log.e(TAG, "largeThumbnailNotify() ImageObject is null");
        } else if (path.equals("PullCancel")) {
            // A PullCancel path stores nothing and requests nothing further.
            if (DEBUG) Log.i(TAG, "largeThumbnailNotify() cancel");
        } else if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
            // previewPathをキャッシュし、次の大サムネイルを要求する
            dataManager.addPrevImageObject(path, index, objId);
            // Each arrival requests the next object without a preview, so previews come one at a
            // time in list order until all are cached.
            requestNextLargeThumbnail();
            imageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * プログレス受信
     * プログレスダイアログを更新する
     * @param progress プログレスステータス（０～１００）
     * @param prepareFlg true:トランスコード中　false:通信中
     * @param convertCompleteProgress トランスコードの進捗
     */
    @Override
    public void progressStatusNotify(int progress,
            boolean prepareFlg,
            int convertCompleteProgress) {

        if (DEBUG) Log.v(TAG, "progressStatusNotify(status:" + progress + ") saveMode=" + saveMode + ", clickedButtonFlg=" + clickedButtonFlg);

        try {
            // The dialog changes only during a save started by the save button while it exists.
            if( saveMode && clickedButtonFlg && progressDialog != null) {
                if ( prepareFlg ) {
                    progressDialog.setMessage(getString(R.string.Common_UILabel_TranscodeOnNow));
                }
                else {
                    if ( currentSaveFunctionType == SaveFunctionType.SAVE ) {
                        progressDialog.setMessage(getString(R.string.PushImage_UILabel_SaveImageOnNow));
                    }
                }
                // updateGettingPhase, from BaseActivity, sets the phase from prepareFlg before the
                // progress is computed.
                updateGettingPhase(prepareFlg);

                // 1ファイル100として進捗を算出する。トランスコードありの場合は変換と受信で半分ずつ
                int progStatus = (progressCnt - 1) * 100;
                
                // Each item is worth 100: direct receipt adds progress, transcoding adds half the
                // conversion progress, and receipt after transcoding adds 50 plus half. Item 3
                // receiving directly at 40 gives 240; transcoding at 60 gives 230; receiving after
                // transcoding at 40 gives 270.
                if(gettingPhase == GettingPhase.RECEIVING_WITHOUT_TRANSCORDING) {
                    progStatus += progress;
                }else if(gettingPhase == GettingPhase.TRANSCORDING) {
                    progStatus += convertCompleteProgress / 2;
                } else if(gettingPhase == GettingPhase.RECEIVING_AFTER_TRANSCORDING) {
                    progStatus = progStatus + 50 + (progress / 2);
                }
                
                // The value is on the scale of setMax, which is the item count times 100.
                progressDialog.setProgress(progStatus);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "progressStatusNotify exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * セーブモード時、画像ファイルを受信する
     */
    @Override
    public void originalImageNotify(RequestCommand request, String path) {
        if(DEBUG) Log.v(TAG, "originalImageNotify(path:" + path + ")");

        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "originalImageNotify request src is invalid. : " + request);
            return;
        }

        try {
            
            // Each result starts as no error; nextSave releases the worker waiting in saveImage.
            errorData = false;
            // With the camera no longer running the worker is released at once, and its own check
            // handles the disconnect.
            if( cameraInfo.getStatus() != CameraStatusType.RUN ) {
                nextSave.set(true);
                return;
            }

            // A null path clears the last path, so the worker registers nothing for this item.
            if(path == null) {
                lastSavedPath = null;
                nextSave.set(true);
                return;
            }

            lastSavedPath = null;
            // ConvertFail releases the worker without a path and without an error, so the worker
            // deselects the item without gallery registration.
            if(path.equals("ConvertFail")) {
                nextSave.set(true);
                return;
            } else if (path.equals("NoSave")) {
                // 保存に失敗したので、選択状態のリセットはしない
                errorData = true;
                // NoSave marks an error but keeps SUCCESS as the overall result, so the item stays
                // selected and the run continues.
                saveResultType = SaveResultType.SUCCESS;                    
            } else if (path.equals("NoDir")) {
                // NoDir and NoMemory cancel the run with NO_SAVE or NO_STRAGE, which makes the
                // worker dismiss the dialog.
                canceled = true;
                mClickedFlg = false;
                saveResultType = SaveResultType.NO_SAVE;
            } else if (path.equals("NoMemory")) {
                canceled = true;
                mClickedFlg = false;
                saveResultType = SaveResultType.NO_STRAGE;
            } else if( path.equals("CardLockError") ) {
                // These three errors keep the item selected and are reported in the summary by the
                // end handler.
                errorData = true;
                saveResultType = SaveResultType.CARD_LOCK;
            } else if (path.equals("NotEnoughCameraStorageError")) {
                errorData = true;
                saveResultType = SaveResultType.NOT_ENOUGH_CAMERA_STORAGE;
            } else if (path.equals("NotSupportedError")) {
                errorData = true;
                saveResultType = SaveResultType.NOT_SUPPORTED_OBJECT_FORMAT;
            } else if (path.equals("")) {
                // キャンセル
                canceled = true;
                // An empty path is a cancel: the guard is released, the bar, counters and grid are
                // refreshed, and thumbnails for the current window are fetched again.
                mClickedFlg = false;
                setBarState(dataManager.getSelectCount());
                CmnUtil.resetSaveCount();
                imageAdapter.notifyDataSetChanged();

                callPullCancelWait(saveFirstVisibleItem, saveFirstVisibleItem + saveVisibleItemCount - 1);
            } else {
                // Any other value is the saved file's path, used by the worker for geotag removal
                // and gallery registration.
                lastSavedPath = path;
            } 
            
            // The worker is released for every result handled above.
            nextSave.set(true);

        } catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "originalImageNotify exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * 結果受信処理
     * @param result true：成功　false：失敗
     */
    @Override
    public void resultStatusNotify(boolean result)
    {
        // The base handling runs first; the bar and grid are refreshed before a mode change.
        super.resultStatusNotify(result);

        if(DEBUG) Log.v(TAG, "resultStatusNotify()");
        setBarState(dataManager.getSelectCount());
        imageAdapter.notifyDataSetChanged();

        // Success returns to browse mode, which also clears the selection.
        if(result) {
            changeViewMode();
        }
        
        mClickedFlg = false;
    }
    
    @Override
    public void disconnectRspNotify(RequestCommand request, int result) {
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType() && srcType != RequestCommand.RequestSrcType.OTHERS) {
            if (DEBUG) Log.e(TAG, "disconnectRspNotify request src is invalid. : " + srcType);
            return;
        }

        // A non-zero disconnect result shows an error, posted to the UI handler since this
        // callback may come off the UI thread.
        if (result != 0){
            mHandlerUI.post(new Runnable() {
                @Override
                public void run() {
                    CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_Error, true, false);
                }
            });
        }

    }

    /**
     * Set in onResume and read by showPushWaitActivity.
     */
    private long onResumeTime = -1;

    /**
     * 受信待ち画面へ戻るためのリクエストを送信する
     */
    public void showPushWaitActivity() {
        if (DEBUG) Log.v(TAG, "showPushWaitActivity");
        try {
            if (DEBUG) Log.v(TAG, "showPushWaitActivity:" + this + ", isForeground:" + isForeground +
                    ", GET_ALL_IMAGE?" + (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE ? true : false) );
    
            // Acts only in the foreground and when this instance is the registered pull listener,
            // so an older instance behind a relaunch does nothing.
            if (!isForeground || this != PullEventNotifier.getInstance().getPullEventListener()) {
                if (DEBUG) Log.i(TAG, "showPushWaitActivity() : PullMulti is not PullEventListener or isForeground=" + isForeground);
                return;
            }

            // Blocked while the id list is still loading.
            if (obtainingIdtypeListFlag) {
                if(DEBUG) Log.i(TAG, "showPushWaitActivity() : obtainingIdtypeListFlag=true");
                return;
            }

            // 連打防止
            if (mClickedFlg) {
                if(DEBUG) Log.i(TAG, "showPushWaitActivity() : mClickedFlg=true");
                return;
            }

            mClickedFlg = true;
            if (DEBUG) Log.i(TAG, "showPushWaitActivity() : mClickedFlg ON");

            // 表示直後の操作は受け付けない
            long now = System.currentTimeMillis();
            // Requests within 1000 ms of onResume are dropped and the guard is released.
            if ((now - onResumeTime) <= 1000) {
                if (DEBUG) Log.i(TAG, "showPushWaitActivity() block");
                mClickedFlg = false;
                return;
            }
            
            // Pending requests are cancelled before leaving so their responses are not applied to
            // this screen.
            RequestManager.cancelRequestForImageLink(mServiceMessenger);

            // From here callGetThumbnailList sends nothing more.
            currentActivityStatus = ActivityStatus.TRANSITIONING_BACK;

            Messenger mServiceMessenger = ImageLinkUtil.getServiceMessenger();
            Message msg = Message.obtain();
            msg.what = ImageLinkUtil.SET_USECASE_STATUS;
            // SET_USECASE_STATUS with arg1 2 is sent; only the request is made here, and
            // mClickedFlg stays set after a successful send.
            msg.arg1 = 2;
            RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
            // A failed send releases the guard so the user can try again.
            if (!RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg)) {
                mClickedFlg = false;
                if (DEBUG) Log.e(TAG, "showPushWaitActivity sendRequestForImageLink error");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            mClickedFlg = false;
            if (DEBUG) Log.e(TAG, "showPushWaitActivity exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * 単一画面へ切り替え
     */
    public void showPullSingleImageActivity(long imageId) {
        if (DEBUG) Log.v(TAG, "showPullSingleImageActivity(imageId:" + imageId + ") saveResultType=" + saveResultType);

        try {

            // The status bar height is stored for the single-image screen.
            CmnUtil.setStatusBarHeight(this);
            // After a pull end, or while another action holds the guard, nothing opens.
            if (mPullEnd) {
                if(DEBUG) Log.i(TAG, "showPullSingleImageActivity() : mPullEnd=true");
            } else if (mClickedFlg) {
                if(DEBUG) Log.i(TAG, "showPullSingleImageActivity() : mClickedFlg=true");
            } else {

                mClickedFlg = true;
                if (DEBUG) Log.i(TAG, "showPullSingleImageActivity() : mClickedFlg ON");

                // A storage error from an earlier save is shown instead of opening, and the guard
                // is released.
                if(saveResultType == SaveResultType.NO_STRAGE) {
                    CmnUtil.resetSaveCount();
                    CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_NoStorage, true, true);
                    mClickedFlg = false;
                } else if(saveResultType == SaveResultType.NO_SAVE) {
                    // NO_SAVE also reports the device as gone, and the guard stays set.
                    CmnUtil.resetSaveCount();
                    CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                } else {
                    // サムネイル取得のリクエストをキャンセルする
                    RequestManager.cancelRequestForImageLink(mServiceMessenger);

                    // Thumbnail requests are cancelled and the thumbnail directory is checked; a
                    // raised NoSaveChange flag means a lost device instead of opening the screen.
                    CmnUtil.setNoSaveChange(false);
                    CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
                    if (CmnUtil.getNoSaveChange()) {
                        ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                    } else {
                        // 子画面へ行くのでホームフラグをfalseにセット
                        homeFlg = false;
                        
                        // The single screen gets the object id as the extra imageId; homeFlg was
                        // cleared so onPause does not mark the app inactive.
                        Intent intent = new Intent(this, PullSingleImageActivity.class);
                        
                        intent.putExtra("imageId", imageId);
                        startActivity(intent);
        
                        mClickedFlg = false; 
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            mClickedFlg = false;
            if (DEBUG) Log.e(TAG, "showPullSingleImageActivity exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * 戻るボタン押下時処理
     */
    private void back() {

        // NEUTRAL in browse mode leaves to the wait screen, and in save mode leaves save mode.
        if(viewStatus == ViewStatus.NEUTRAL) {
            if (!saveMode) {
                if (DEBUG) Log.i(TAG, "back() : viewStatus:ViewStatus.NEUTRAL, saveMode:false");
                showPushWaitActivity();

            }else {
                if (DEBUG) Log.i(TAG, "back() : viewStatus:ViewStatus.NEUTRAL, saveMode:true");
                changeViewMode();
            }
        }
        else if(viewStatus == ViewStatus.FROM_MULTI) {
            // A group opened from browse mode returns to the top list, or leaves save mode first
            // if it is active.
            if (!saveMode) {
                if(DEBUG)Log.i(TAG, "back() : viewStatus:ViewStatus.FROM_MULTI, saveMode:false");
                backToPullMultiTopActivity();
            }else {
                if(DEBUG)Log.i(TAG, "back() : viewStatus:ViewStatus.FROM_MULTI, saveMode:true");
                changeViewMode();
            }
        }
        else if(viewStatus == ViewStatus.FROM_SAVING_MULTI) {
            // A group opened in save mode always returns to the top list, keeping save mode.
            if(DEBUG)Log.i(TAG, "back() : viewStatus:ViewStatus.FROM_SAVING_MULTI");
            backToPullMultiTopActivity();

        }
        else if(viewStatus == ViewStatus.FROM_SINGLE) {
            // FROM_SINGLE restores the top-level action and index, resets the state and closes
            // with the reverse animation.
            if(DEBUG)Log.i(TAG, "back() : viewStatus:ViewStatus.FROM_SINGLE");
            mClickedFlg = false;
            mPullEnd = true;
            dataManager.setGroupedObjIdActionInfo(DataType.GET_ALL_IMAGE);
            dataManager.setPullMultiIndex(prevPullMultiIndex);
            resetState();
            finish();
            overridePendingTransition(R.anim.from_left, R.anim.to_right);
        }
    }

    /**
     * グループ表示からまとめ表示へ戻る
     */
    private void backToPullMultiTopActivity() {
        // Relaunches this activity on the top list: cancels pending requests, switches the action
        // back to GET_ALL_IMAGE and sets FROM_GROPUED_MULTI so onCreate restores the scroll
        // position.
        if (!isForeground) {
            if (DEBUG)
                Log.i(TAG, "backToPullMultiTopActivity() : background.");
        } else if (mClickedFlg) {
            if (DEBUG)
                Log.i(TAG, "backToPullMultiTopActivity() : mClickedFlg=true");
        } else {
            // The guard is released right after startActivity, since the relaunch brings a new
            // instance.
            mClickedFlg = true;
            RequestManager.cancelRequestForImageLink(mServiceMessenger);

            // Switching the action first also changes getRequestSrcType, so late grouped responses
            // are dropped.
            dataManager.setGroupedObjIdActionInfo(DataType.GET_ALL_IMAGE);
            viewStatus = ViewStatus.FROM_GROPUED_MULTI;
            if(DEBUG)Log.i(TAG, "backToPullMultiTopActivity viewStatus = ViewStatus.FROM_GROPUED_MULTI");

            homeFlg = false;
            Intent intent = new Intent(this, PullMultiImageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PullMultiImageActivity.this.startActivity(intent);
            PullMultiImageActivity.this.overridePendingTransition(R.anim.from_left, R.anim.to_right);

            mClickedFlg = false;
        }
    }

    // 次の大サムネをリクエスト
    private void requestNextLargeThumbnail() {

        // グループ表示画面ではないなら何もしない。
        if(dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
            return;
        }
        // Works only in grouped view, on the list capped at six.
        ArrayList<ImageObject> imageList = getCurrentImageList();

        if( imageList == null ) {
            return;
        }
        
        // サムネイルが揃っていなければ何もしない
        for(int i = 0; i < imageList.size(); i++) {
            // Any member still without a small thumbnail stops the request; thumbnailListNotify
            // calls again when more arrive.
            ImageObject tmpObj = imageList.get(i);
            if(tmpObj.getThumbnailPath() == null) {
                return;
            }
        }

        // previewPathがnullのもののなかで一番順番の若いものをリクエスト。
        ImageObject candidateImgObj = null;
        // Picks the first member without a preview path, so previews are requested in list order.
        for(int i = 0; i < imageList.size(); i++) {
            ImageObject tmpObj = imageList.get(i);
            if(tmpObj.getPreviewPath() == null) {
                candidateImgObj = tmpObj;
                break;
            }
        }

        if(candidateImgObj == null) {
            return;
        }
        
        // A camera not running is reported as gone and nothing is sent.
        if( cameraInfo.getStatus() != CameraStatusType.RUN ) {
            if (DEBUG) Log.i(TAG, "requestNextLargeThumbnail() dis connect");
            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            return;
        }
        else 
        if(cameraInfo.getStatus() == CameraStatusType.STOP) {
            if (DEBUG) Log.i(TAG, "requestNextLargeThumbnail() CameraStatusType.STOP");
            return;
        }

        // arg1 carries the camera's resize range and arg2 the object id; the answer arrives in
        // largeThumbnailNotify.
        Message msg = Message.obtain();
        msg.what = ImageLinkUtil.GET_OBJDATA_START;
        msg.arg1 = cameraInfo.getResizeRange();
        msg.arg2 = candidateImgObj.getId();
        
        Messenger mServiceMessenger = ImageLinkUtil.getServiceMessenger();
        RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
        RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);

    }

    private ArrayList<ImageObject> getCurrentImageList() {
        ArrayList<ImageObject> imageList = null;
        // The top list is dataManager.list itself. In grouped view the group at the pull index is
        // used, and null comes back when the index is past groupedList.
        if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
            imageList  = dataManager.list;
        }
        else {
            int idx = dataManager.getPullMultiIndex();
            // The bounds check guards groupedList against a stale index.
            if( dataManager.groupedList.length > idx ) {
                imageList = dataManager.getGroupedImageObjectArrayList(idx);
                // グループ表示は先頭から上限数までに絞る
                if( imageList.size() > DISPLAY_INTO_CREATIV_SHOT_MAX_MEMBER ) {
                    // Groups over six are copied to a new list of their first six: a group of 9
                    // shows items 0 to 5.
                    ArrayList<ImageObject> trimmedList = new ArrayList<ImageObject>();
                    for( int i=0; i < DISPLAY_INTO_CREATIV_SHOT_MAX_MEMBER; ++i ) {
                        trimmedList.add(imageList.get(i));
                    }
                    imageList = trimmedList;
                }
            }
        }
        return imageList;
    }

    /**
     * 表示状態と選択状態を初期化する
     */
    private void resetState() {
        if(DEBUG)Log.i(TAG, "resetState");
        
        // Clears the static view state and save mode and drops all selections; called on pull end,
        // disconnects and leaving from single view.
        viewStatus = ViewStatus.NEUTRAL;
        if(DEBUG)Log.i(TAG, "resetState viewStatus = ViewStatus.NEUTRAL");
        saveMode = false;
        dataManager.resetSelectState();
    }

    @Override
    public RequestCommand.RequestSrcType getRequestSrcType() {
        // Every request is tagged with this source, and the callbacks compare against it to drop
        // responses meant for the other list. It changes as soon as the grouped action changes.
        if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
            return RequestCommand.RequestSrcType.PULLMULTI;
        }
        else {
            return RequestCommand.RequestSrcType.PULLGROUPMULTI;
        }
    }

    /**
     * モードに応じてボタンの表示を切り替える
     * @param isViewMode 閲覧モードか
     */
    private void displayButtons(boolean isViewMode) {
        int backVisibility;
        int cancelVisibility;

        // A group opened in save mode keeps the back button and hides cancel, even though save
        // mode is on.
        boolean displayButtons = isViewMode;
        if(viewStatus == ViewStatus.FROM_SAVING_MULTI) {
            displayButtons = true;
        }
        backVisibility = (displayButtons ? View.VISIBLE : View.GONE);
        cancelVisibility = (displayButtons ? View.GONE : View.VISIBLE);

        View disconnectButton = findViewById(R.id.pullmulti_disconnect);
        // The disconnect button shows only in browse mode on the top list, and only for camera
        // versions at or above SUPPORTED_DISCONNECT_CAMERA_VERSION.
        if(isViewMode){
            if ( CmnUtil.parseCameraVersion(cameraInfo) >= CameraStatusType.SUPPORTED_DISCONNECT_CAMERA_VERSION) {
                if (viewStatus == ViewStatus.NEUTRAL) {
                    disconnectButton.setVisibility(View.VISIBLE);
                } else {
                    disconnectButton.setVisibility(View.INVISIBLE);
                }
            }
            else {
                disconnectButton.setVisibility(View.INVISIBLE);
            }
        }
        else{
            disconnectButton.setVisibility(View.INVISIBLE);
        }

        View backButton = findViewById(R.id.pullmulti_back);
        backButton.setVisibility(backVisibility);

        View cancelButton = findViewById(R.id.pullmulti_cancelselect);
        cancelButton.setVisibility(cancelVisibility);

        // In grouped view the padding is recomputed from the stored height, since the save bar may
        // have changed visibility.
        if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
            if(currentOrientation == Configuration.ORIENTATION_PORTRAIT){
                setPaddingGroupedGridView(CmnUtil.getHeightPortraitGridView());
            } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setPaddingGroupedGridView(CmnUtil.getHeightLandscapeGridView());
            }
        }
    }

    /**
     * 上部バーの状態を設定
     */
    private void setTopBar(boolean saveMode) {

        // In save mode the menu button is hidden; the back area also hides unless the group was
        // opened in save mode.
        if(saveMode) {
            if(viewStatus == ViewStatus.FROM_SAVING_MULTI) {
                multiMenuBtn.setVisibility(View.INVISIBLE);
            } else {
                multiMenuBtn.setVisibility(View.INVISIBLE);
                backBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            if (dataManager.getGroupedObjIdActionInfo() != DataType.GET_GROUPED_IMAGE) {
                backBtn.setVisibility(View.VISIBLE);
                multiMenuBtn.setVisibility(View.VISIBLE);
            } else {
                backBtn.setVisibility(View.VISIBLE);
                multiMenuBtn.setVisibility(View.INVISIBLE);
            }
        }        
    }
    
    /**
     * 下部バーの状態を設定
     */
    private void setBottomBar(boolean saveMode) {

        // A group opened in save mode hides the whole bottom bar; otherwise save mode shows save
        // and cancel in place of the save-mode button.
        if(saveMode) {
            if (viewStatus == ViewStatus.FROM_SAVING_MULTI) {
                View bottomBar = findViewById(R.id.bottom_bar);
                bottomBar.setVisibility(View.INVISIBLE);
            } else {
                saveModeBtn.setVisibility(View.INVISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                saveCancelBtn.setVisibility(View.VISIBLE);
            }
        } else {
            saveModeBtn.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.INVISIBLE);
            saveCancelBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 上部バーのタイトルと上下バーの状態を設定
     * @param selectCount 選択数
     */
    private void setBarState(int selectCount) {
        try {
            // In save mode the title shows the count and the save button is enabled only with a
            // selection: 3 gives the count label followed by " 3". Outside save mode the title is
            // the camera name on the top list and the group title in grouped view.
            if (saveMode) {
                if (selectCount == 0) {
                    topText.setText(R.string.PullImage_NavigationBar_SelectImageTitle);
                    saveBtn.setTextColor(Color.GRAY);
                    saveBtn.setClickable(false);
                } else {
                    String wk = getString(R.string.PullImage_NavigationBar_SelectImageCount) + " " + selectCount;
                    topText.setText(wk);
                    saveBtn.setTextColor(Color.WHITE);
                    saveBtn.setClickable(true);
                }
                setTopBar(true);
                setBottomBar(true);
            } else if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
                // Both bars go to their browse-mode layout.
                topText.setText(CmnUtil.getCameraName());
                setTopBar(false);
                setBottomBar(false);
            } else if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
                topText.setText(R.string.PullImage_NavigationBar_GroupTitle);
                setTopBar(false);
                setBottomBar(false);
            } else {
                // Other action values only set the group title and leave the bars as they are.
                topText.setText(R.string.PullImage_NavigationBar_GroupTitle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "setBarState exception message=" + ex.getLocalizedMessage());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key-up in the foreground is handled here and consumed: it closes an open menu,
        // returns from a group opened in save mode, leaves save mode, or calls back(). Other
        // events, including back key-down, go to the base class, except a long-pressed menu key
        // and the search key, which are swallowed.
        boolean result = true;
        if (DEBUG) Log.i(TAG, "dispatchKeyEvent()");
        if (isForeground && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            View multiMenu = findViewById(R.id.topbar_menu_frame);
            if (multiMenu.getVisibility() == View.VISIBLE) {
                // メニュー表示中なら閉じる
                filter.setTouchThrow(true);
                multiMenu.setVisibility(View.GONE);
            } else if (viewStatus == ViewStatus.FROM_SAVING_MULTI) {
                if (DEBUG) Log.i(TAG, "back() : viewStatus:ViewStatus.FROM_SAVING_MULTI");
                backToPullMultiTopActivity();
            } else if (saveMode) {
                changeViewMode();
            } else {
                back();
            }
        } else if (((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != KeyEvent.FLAG_LONG_PRESS
                || event.getKeyCode() != KeyEvent.KEYCODE_MENU)
                && event.getKeyCode() != KeyEvent.KEYCODE_SEARCH) {
            // メニューキーの長押しと検索キーは無視する
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * アイテムクリック時・スクロール時のイベントを登録する。
     */
    private void setListeners() {

        // Recording the ACTION_UP point lets the click listeners check that the touch lies in the
        // clicked view. Returning false leaves the touch to the grid.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( cameraInfo.getStatus() != CameraStatusType.RUN ) {
                    if (DEBUG) Log.i(TAG, "gridView.onTouch() dis connect");
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                }
                else 
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only touch-up points are kept; a lost camera is reported instead of
                    // recording.
                    touchUpX = event.getX();
                    touchUpY = event.getY();
                }

                return false;
            }
        });

        // onScroll tracks the visible window for fetches, position restore and the count toast;
        // onScrollStateChanged fetches thumbnails when scrolling stops.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if( cameraInfo.getStatus() != CameraStatusType.RUN ) {
                    if (DEBUG) Log.i(TAG, "gridView.onScroll() dis connect");
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                }
                else {
                    // 画面回転後に表示範囲が変わったらサムネイルを取り直す
                    if (isOrientationChanged && ((firstVisibleItem != saveFirstVisibleItem) || (visibleItemCount != saveVisibleItemCount))) {
                        // After a rotation the first changed window triggers one refetch.
                        isOrientationChanged = false;
                        callPullCancelWait(firstVisibleItem,firstVisibleItem + visibleItemCount - 1);
                    }

                    //　サムネイル取得時に参照する値を更新
                    saveFirstVisibleItem = firstVisibleItem;
                    // The window saved here is what later fetches, cancels and onResume use.
                    saveVisibleItemCount = visibleItemCount;

                    // マルチ画面復帰時のindex、count情報を更新
                    if (viewStatus == ViewStatus.NEUTRAL) {
                        // Only the top list records the restore position and column count.
                        savePullMultiFirstVisibleItem = firstVisibleItem;
                        savePullMultiVisibleItemCount = visibleItemCount;
                        
                        // A 0 from calcColumnsNum leaves the previous column count.
                        int columnsNum = calcColumnsNum();
                        if ( columnsNum > 0){
                            columnsNumForRestore = columnsNum;
                        }
                    }

                    // 初回のみサムネイルを取得する。
                    if (firstScrollFlag && ((saveFirstVisibleItem != 0) || (saveVisibleItemCount != 0))) {
                        // The first non-empty window starts the initial fetch and clears the
                        // thumbnail flag that the save worker waits on.
                        CmnUtil.setThmFlag(false);
                        firstScrollFlag = false;
                        callPullCancelWait(saveFirstVisibleItem,
                                saveFirstVisibleItem + saveVisibleItemCount - 1);
                    }

                    // 最後のアイテムまで表示されているか
                    if ( totalItemCount == (firstVisibleItem + visibleItemCount )) {
                        // The toast may show only when the last item is visible: 100 items with
                        // first 84 and 16 visible gives true.
                        countToastShowFlag = true;
                    }
                    else {
                        countToastShowFlag = false;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if( cameraInfo.getStatus() != CameraStatusType.RUN ) {
                    if (DEBUG) Log.i(TAG, "gridView.onScrollStateChanged() dis connect");
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                }
                else {
                    // Any scroll state change clears the thumbnail flag, and a later fetch sets it
                    // again.
                    CmnUtil.setThmFlag(false);

                    switch (scrollState) {
                        // スクロール完了（静止）時
                        case SCROLL_STATE_IDLE:
                            // The count toast shows on idle only in browse mode, after a fling,
                            // and with the end of the list in view.
                            if (!saveMode) {
                                if( scrollFlingFlag ) {
                                    if (countToastShowFlag) {
                                        int count = 0;
                                        ArrayList<ImageObject> list = getCurrentImageList();
                                        if( list != null ) {
                                            count = list.size();
                                        }
                                        // トースト表示
                                        ToastUtil.showToast(PullMultiImageActivity.this, str_imageCount + " " + count, Toast.LENGTH_SHORT, false);
                                    }
                                }
                            }
                            // The visible window is fetched each time scrolling stops.
                            callPullCancelWait(saveFirstVisibleItem,  saveFirstVisibleItem + saveVisibleItemCount - 1);
                            break;

                        case SCROLL_STATE_FLING:
                            // Marks the fling for the idle handler.
                            scrollFlingFlag = true;
                            break;
                            
                        default:
                            break;
                    }
                }
            }
        });
        
        // The click listener follows the mode; a lost camera is reported instead of attaching one.
        if( cameraInfo.getStatus() != CameraStatusType.RUN ) {
            if (DEBUG) Log.i(TAG, "setListener() dis connect");
            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
        }
        else 
        if (saveMode) {
            gridView.setOnItemClickListener(gridViewItemClickListener_saveMode);
        } else {
            gridView.setOnItemClickListener(gridViewItemClickListener_viewMode);
        }
    }

    /**
     * 1-based range of the last request sent; -1 before any.
     */
    private int saveStartIndex = -1;
    private int saveEndIndex = -1;

    /**
     * 指定範囲のうちキャッシュされていないサムネイルを要求する
     */
    private void callGetThumbnailList(int fromIndex, int toIndex) {
        if (DEBUG) Log.v(TAG, "callGetThumbnailList(fromIndex:" + fromIndex + ", toIndex:" + toIndex + ")");

        try {

            // Clears NoSaveChange, then refuses while leaving, and sets the thumbnail flag when
            // there is nothing to send, which frees the save worker's wait.
            CmnUtil.setNoSaveChange(false);
            // No requests once leaving for the wait screen has begun.
            if( currentActivityStatus == ActivityStatus.TRANSITIONING_BACK ) {
                if(DEBUG) Log.i(TAG, "callGetThumbnailList() currentActivityStatus=" + currentActivityStatus );
                return;
            }

            // Once the cache is complete every later call only sets the flag.
            if( thumChacheCompleted ) {
                if(DEBUG) Log.i(TAG, "callGetThumbnailList() thumChacheCompleted=true" );
                CmnUtil.setThmFlag(true);
                return;
            }

            // The completion is noted for later calls; this call still goes on to compute its own
            // range.
            if (dataManager.isCacheCompleted()) {
                thumChacheCompleted = true;
            }

            if( cameraInfo.getStatus() != CameraStatusType.RUN ) {
                if (DEBUG) Log.i(TAG, "callGetThumbnailList() dis connect");

                CmnUtil.setThmFlag(true);
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            }
            else {
                int fIdx;
                int tIdx;
                
                // Grouped and top lists have their own lists of uncached indexes for the requested
                // range.
                if(dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
                    ArrayList<Integer> noCacheIndexList = dataManager.getGroupedNoCacheIndexList(fromIndex, toIndex);

                    if(noCacheIndexList.size() == 0) {
                        if(DEBUG) Log.i(TAG, "callGetThumbnailList() range groupedChached all" );
                        CmnUtil.setThmFlag(true);
                        return;
                    }

                    // The request spans the first to last uncached index, covering cached ones in
                    // between: uncached 14, 15 and 18 give 14..18.
                    fIdx = noCacheIndexList.get(0);
                    tIdx = noCacheIndexList.get(noCacheIndexList.size() - 1);
                } else {
                    ArrayList<Integer> noCacheIndexList = dataManager.getNoCacheIndexList(fromIndex, toIndex);

                    if(noCacheIndexList.size() == 0) {
                        if(DEBUG) Log.i(TAG, "callGetThumbnailList() range chached all" );
                        CmnUtil.setThmFlag(true);
                        return;
                    }

                    fIdx = noCacheIndexList.get(0);
                    tIdx = noCacheIndexList.get(noCacheIndexList.size() - 1);
                }

                Message msg = Message.obtain();
                msg.what = ImageLinkUtil.GET_THUMBNAIL_DATA_LIST_FIRST;
                // Indexes are sent 1-based: 14..18 becomes arg1 15 and arg2 19.
                msg.arg1 = fIdx + 1;
                msg.arg2 = tIdx + 1;
                if(DEBUG) Log.i(TAG, "callGetThumbnailList() msg.arg1=" + msg.arg1 + ", msg.arg2=" + msg.arg2 + ", saveStartIndex=" + saveStartIndex);
                // 同じ範囲の要求が短い間隔で続く場合は送信しない
                if(msg.arg1 == saveStartIndex && msg.arg2 == saveEndIndex) {
                    // The same range within GET_THUMNAIL_INTERVAL of the last send is dropped.
                    long now = System.currentTimeMillis();
                    
                    if (now - lastSnedTime <= GET_THUMNAIL_INTERVAL) {
                       if(DEBUG) Log.i(TAG, "callGetThumbnailList() range chached all" );
                       return;
                    }

                }

                // The sent range and time are stored for the repeat check.
                saveStartIndex = msg.arg1;
                saveEndIndex = msg.arg2;
                lastSnedTime = System.currentTimeMillis();
                
                RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
                RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "callGetThumbnailList exception message=" + ex.getLocalizedMessage());
        }
    }

    // 単一画面のキャンセル完了を待ってからサムネイルを取得しに行く。
    private void callPullCancelWait(final int fromIndex, final int toIndex) {
        if (DEBUG) Log.v(TAG, "callPullCancelWait()");

        // A background thread loops while CmnUtil.getPullSingleFlag() is false and the camera
        // runs; a lost camera is reported and the fetch dropped; otherwise getThumbnail posts the
        // fetch to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) Log.d(TAG, "callPullCancelWait() : \u30e9\u30fc\u30b8\u30b5\u30e0\u30cd\u30a4\u30eb\u30ad\u30e3\u30f3\u30bb\u30eb\u5f85\u3061");
                try {
                    // The loop spins without sleeping until the flag is set or the status leaves
                    // RUN.
                    while (!CmnUtil.getPullSingleFlag()) {
                        // 切断された場合は抜ける。
                        if( cameraInfo.getStatus() == CameraStatusType.RUN ) {
                            continue;
                        }
                        else {
                            if (DEBUG) Log.i(TAG, "callPullCancelWait() dis connect");
                            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                        }
                        return;
                    }
                    if (DEBUG) Log.d(TAG, "callPullCancelWait() : \u30b5\u30e0\u30cd\u30a4\u30eb\u53d6\u5f97\u8981\u6c42");
                    // Reached only once the flag is set.
                    getThumbnail(fromIndex, toIndex);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    if (DEBUG) Log.e(TAG, "callGetThumbnailList run exception message=" + ex.getLocalizedMessage());
                }
            }
        }).start();
    }

    private void getThumbnail(final int fromIndex, final int toIndex) {
        if (DEBUG) Log.d(TAG, "getThumbnail()");
        // handlerPull belongs to the UI thread, so the fetch and the redraw run there even when
        // called from callPullCancelWait's thread.
        handlerPull.post(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) Log.d(TAG, "getThumbnail():\u30b5\u30e0\u30cd\u30a4\u30eb\u53d6\u5f97");

                try {
                    callGetThumbnailList(fromIndex, toIndex);
                    imageAdapter.notifyDataSetChanged();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    if (DEBUG) Log.e(TAG, "getThumbnail run exception message=" + ex.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * セーブモードへ
     */
    private void changeSaveMode() {
        
        if(DEBUG) Log.v(TAG, "changeSaveMode()");
        
        // Refused while the id list is loading, when already in save mode, or when the camera is
        // not running.
        if(obtainingIdtypeListFlag){
            if(DEBUG) Log.i(TAG, "changeSaveMode() already idtypeList");
            return;
        }
        if (saveMode) {
            if(DEBUG) Log.i(TAG, "changeSaveMode() already save-mode");
            return;
        }

        try {

            // A lost camera is reported and the mode stays unchanged.
            if( cameraInfo.getStatus() != CameraStatusType.RUN ) {
                if (DEBUG) Log.i(TAG, "changeSaveMode() dis connect");
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                return;
            }

            // モード変更
            saveMode = true;

            // リスナー変更
            setListeners();
            // 選択数初期化
            setBarState(0);
            // setListeners swaps in the save-mode click listener, setBarState(0) shows the select
            // title with a disabled save button, and displayButtons shows cancel.
            displayButtons(false);

        } catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "changeSaveMode exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * 閲覧モードへ
     */
    private void changeViewMode() {
        // Refused when already in browse mode or when the camera is not running; otherwise it
        // restores the browse buttons and listener, clears all selections and redraws.
        if (!saveMode) {
            if(DEBUG) Log.i(TAG, "changeViewMode() already view-mode");
            return;
        }

        try {

            if( cameraInfo.getStatus() != CameraStatusType.RUN ) {
                if (DEBUG) Log.i(TAG, "changeViewMode() dis connect");
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                return;
            }

            // モード変更
            saveMode = false;
            // With saveMode already false, setBarState ignores its count and sets the browse
            // title.
            setBarState(0);
            displayButtons(true);
            // リスナー変更
            setListeners();
            // 選択状態リセット
            dataManager.resetSelectState();
            // 画面更新
            imageAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            ex.printStackTrace();
            if (DEBUG) Log.e(TAG, "changeViewMode exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * マルチメニューのクリック処理
     * @param view クリックされたビュー
     */
    public void clickedMultiMenu(View view) {
        // The menu button toggles the panel and touch-through; any other item closes the panel
        // first.
        int id = view.getId();
        View multiMenu = findViewById(R.id.topbar_menu_frame);
        if (id == R.id.topbar_menu) {
            // メニューの開閉
            if (multiMenu.getVisibility() == View.GONE) {
                filter.setTouchThrow(false);
                multiMenu.setVisibility(View.VISIBLE);
            } else {
                filter.setTouchThrow(true);
                multiMenu.setVisibility(View.GONE);
            }
        } else {
            filter.setTouchThrow(true);
            multiMenu.setVisibility(View.GONE);
            // Settings opens for result with request code 0, and homeFlg is cleared so onPause
            // does not mark the app inactive.
            if (id == R.id.cw_multi__topbar_menu_setting_show) {
                homeFlg = false;
                Intent intent = new Intent(this, SettingActivity.class);
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageData) {
        super.onActivityResult(requestCode, resultCode, imageData);
        // Coming back from settings, request 0, makes the save-mode button clickable again.
        switch (requestCode) {
            case 0:
                saveModeBtn.setClickable(true);
                break;
            default:
                break;
        }
    }

    /**
     * Grid adapter over getCurrentImageList. It decodes its placeholder and group-frame bitmaps
     * once per adapter; cleanup recycles them, and onDestroy calls it for the adapter attached at
     * that time.
     */
    public class ImageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /*
         * サムネイル未取得時の画像
         */
        private Bitmap graySquareThumbnail = null;
        private Bitmap grayLandscapeThumbnai = null;
        /*
         * グループ枠画像
         */
        private Bitmap groupThumbnailBase2;
        private Bitmap groupThumbnailBase3;
        private Bitmap groupThumbnailBase4;
        private Bitmap selectedGroupThumbnailBase2;
        private Bitmap selectedGroupThumbnailBase3;
        private Bitmap selectedGroupThumbnailBase4;

        /**
         * Phones and tablets use their own group-frame images; the gray placeholders are shared.
         */
        public ImageAdapter(Context c) {
            inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Resources r = getResources();
            graySquareThumbnail = BitmapFactory.decodeResource(r, R.drawable.acwcm_18);
            grayLandscapeThumbnai = BitmapFactory.decodeResource(r, R.drawable.acwcm_18b);
            
            CmnInfo cmnInfo = CmnInfo.getInstance();
            if(!cmnInfo.isTabletDevice()){
                groupThumbnailBase2 = BitmapFactory.decodeResource(r, R.drawable.acw0331_01);
                groupThumbnailBase3 = BitmapFactory.decodeResource(r, R.drawable.acw0331_02);
                groupThumbnailBase4 = BitmapFactory.decodeResource(r, R.drawable.acw0331_03);
                selectedGroupThumbnailBase2 = BitmapFactory.decodeResource(r, R.drawable.acw0331_01_s);
                selectedGroupThumbnailBase3 = BitmapFactory.decodeResource(r, R.drawable.acw0331_02_s);
                selectedGroupThumbnailBase4 = BitmapFactory.decodeResource(r, R.drawable.acw0331_03_s);
            }else{
                //タブレット用
                groupThumbnailBase2 = BitmapFactory.decodeResource(r, R.drawable.acw0331_01_tab);
                groupThumbnailBase3 = BitmapFactory.decodeResource(r, R.drawable.acw0331_02_tab);
                groupThumbnailBase4 = BitmapFactory.decodeResource(r, R.drawable.acw0331_03_tab);
                selectedGroupThumbnailBase2 = BitmapFactory.decodeResource(r, R.drawable.acw0331_01_s_tab);
                selectedGroupThumbnailBase3 = BitmapFactory.decodeResource(r, R.drawable.acw0331_02_s_tab);
                selectedGroupThumbnailBase4 = BitmapFactory.decodeResource(r, R.drawable.acw0331_03_s_tab);
            }
        }
        
        /**
         * Each bitmap is recycled and nulled, so a second call does nothing.
         */
        public void cleanup() {
            if( graySquareThumbnail != null ) {
                graySquareThumbnail.recycle();
                graySquareThumbnail = null;
            }
            if( grayLandscapeThumbnai != null ) {
                grayLandscapeThumbnai.recycle();
                grayLandscapeThumbnai = null;
            }
            if( groupThumbnailBase2 != null ) {
                groupThumbnailBase2.recycle();
                groupThumbnailBase2 = null;
            }
            if( groupThumbnailBase3 != null ) {
                groupThumbnailBase3.recycle();
                groupThumbnailBase3 = null;
            }
            if( groupThumbnailBase4 != null ) {
                groupThumbnailBase4.recycle();
                groupThumbnailBase4 = null;
            }
            if( selectedGroupThumbnailBase2 != null ) {
                selectedGroupThumbnailBase2.recycle();
                selectedGroupThumbnailBase2 = null;
            }
            if( selectedGroupThumbnailBase3 != null ) {
                selectedGroupThumbnailBase3.recycle();
                selectedGroupThumbnailBase3 = null;
            }
            if( selectedGroupThumbnailBase4 != null ) {
                selectedGroupThumbnailBase4.recycle();
                selectedGroupThumbnailBase4 = null;
            }
        }

        @Override
        public int getCount() {
            // Item count of the current list; 0 when it is null.
            int result = 0;
            ArrayList<ImageObject> list = getCurrentImageList();
            if( list != null ) {
                result = list.size();
            }
            return  result;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are just the position; data is read from DataManager by position in
            // getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // Top list tiles use the small layout, and tiles grouping more than one image get
            // group frames; grouped view uses the large layout.
            boolean fGroupedItem = false;
            if (position < 0) {
                if (DEBUG) Log.v(TAG, "onItemClick() position is error");
            } else {
                try {
                    ImageObject imgObj = dataManager.getImageObjectPosition(position);
                    
                    int selectedChildrenCount = countSelectedChild(position);
                    
                    int resourceId;
                    // The layout follows the action at the time of the call.
                    if(dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
                        resourceId = R.layout.pull_multiimage_griditem;
                        if(imgObj != null && imgObj.getGroupedNum()>1){
                            fGroupedItem = true;
                        }
                    } else{
                        resourceId = R.layout.pull_multiimage_large_griditem;
                    }

                    ViewHolder holder;
                    // New views get a ViewHolder for their layout; reused views keep theirs in the
                    // tag.
                    if (convertView == null) {
                        convertView = inflater.inflate(resourceId, null);
                        holder = new ViewHolder(convertView, resourceId != R.layout.pull_multiimage_griditem);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder)convertView.getTag();
                    }
            
                    // With the camera not running, the first call reports the loss and later calls
                    // draw the unknown tile.
                    if (cameraInfo.getStatus() != CameraStatusType.RUN ) {
                        if (!disConnectInGetView) {
                            if (DEBUG) Log.i(TAG, "getView() dis connect");
                            disConnectInGetView = true;
                            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                        } else {
                            disConnectInGetView = true;
                            makeUnknownItemView(holder);
                        }
                    }
                    else
                    if(imgObj == null) {
                        // An empty slot draws the unknown tile with no decorations.
                        makeUnknownItemView(holder);
                    }
                    // 正常タイプなら画像を表示
                    else {
                        // Without a thumbnail a gray placeholder shows: square when viewStatus is
                        // NEUTRAL, landscape otherwise.
                        if (imgObj.getThumbnailPath() == null) {
                            holder.deselectLayer.setSaveMode(false);
                            if(viewStatus == ViewStatus.NEUTRAL) {
                                holder.imgPicture.setImageBitmap(graySquareThumbnail);
                            }else {
                                holder.imgPicture.setImageBitmap(grayLandscapeThumbnai);    
                            }
                        }
                        else {
                            // 前回表示したビットマップを解放
                            if (holder.setBitmap != null) {
                                // A reused view recycles the bitmap it decoded last time before a
                                // new one is decoded from file.
                                holder.imgPicture.setImageBitmap(null);
                                holder.setBitmap.recycle();
                                holder.setBitmap = null;
                            }
                            Bitmap bmp = null;
                            // グループ表示時は大サムネイルを優先する
                            if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
                                // Grouped view prefers the large preview over the small thumbnail.
                                String previewPath = imgObj.getPreviewPath();
                                // A PullCancel preview is passed to addPrevImageObject with null
                                // and treated as having no preview here.
                                if (previewPath != null && previewPath.equals("PullCancel")) {
                                    if(DEBUG) Log.d(TAG, "ImageAdapter.getView previewPath.equals(DataType.PULL_CANCEL) : " + previewPath);
                                    dataManager.addPrevImageObject(null, imgObj);
                                    previewPath = null;
                                }

                                if (previewPath != null) {
                                    bmp = BitmapFactory.decodeFile(previewPath);
                                }
                            }
                            // Falls back to the small thumbnail file when no preview decoded.
                            if (bmp == null) {
                                bmp = BitmapFactory.decodeFile(imgObj.getThumbnailPath());
                            }
                            // An undecodable thumbnail marks the object UNKNOWN_DATA and shows a
                            // fallback resource bitmap.
                            if(bmp == null) {
                                dataManager.setImageObjectType(DataType.UNKNOWN_DATA, imgObj.getId()); 
                                bmp = CmnUtil.getResourcesBitmap(getResources(), R.drawable.acwcm_13, true);
                            }
                            // The deselect layer gets the object and the current mode.
                            holder.deselectLayer.setImageObject(imgObj);
                            holder.deselectLayer.setSaveMode(saveMode);
                            holder.imgPicture.setImageBitmap(bmp);
                            holder.setBitmap = bmp;
                        }

                        // Tiles are set up by layout: normal or grouped for the small layout when
                        // imgBase exists, large for the grouped view.
                        if (resourceId == R.layout.pull_multiimage_griditem && holder.imgBase != null) {
                            if (!fGroupedItem) {
                                setupNormalGridItem(convertView, holder);
                            } else {
                                setupGroupedGridItem(convertView, holder, imgObj, selectedChildrenCount);
                            }
                        } else if (resourceId == R.layout.pull_multiimage_large_griditem) {
                            setupLargeGridItem(convertView, holder);
                        }

                        // Decorations and check marks are drawn last for every real object.
                        updateIconDecorator(getApplicationContext(), holder, imgObj, selectedChildrenCount);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    if (DEBUG) Log.e(TAG, "ImageAdapter.getView exception message=" + ex.getLocalizedMessage());
                }
            }

            return convertView;
        }
            
        /**
         * Normal tiles use the drop-shadow bitmap as base with no group frame, and a fixed-size
         * centred thumbnail by device type.
         */
        private void setupNormalGridItem(View convertView, ViewHolder holder){
            Resources res = getResources();
            CmnInfo cmnInfo = CmnInfo.getInstance();

            int thumbnailWidth;
            int thumbnailHeight;

            if(!cmnInfo.isTabletDevice()){
                thumbnailWidth  = res.getDimensionPixelSize(R.dimen.thumbnailWidth);
                thumbnailHeight = res.getDimensionPixelSize(R.dimen.thumbnailHeight);
            }
            else{
                thumbnailWidth  = res.getDimensionPixelSize(R.dimen.thumbnailWidth_tablet);
                thumbnailHeight = res.getDimensionPixelSize(R.dimen.thumbnailHeight_tablet);
            }
            // The shadow bitmap is the one made by setPaddingGridView.
            holder.imgBase.setImageBitmap(dropShadowBitmap);
            holder.imgGroupBase.setImageBitmap(null);
            
            FrameLayout.LayoutParams thumbLayout = new FrameLayout.LayoutParams(
                    thumbnailWidth,
                    thumbnailHeight,
                    Gravity.CENTER);
            holder.imgPicture.setLayoutParams(thumbLayout);
            holder.decorationLayer.setLayoutParams(thumbLayout);
        }

        /**
         * Grouped tiles use a smaller centred thumbnail and a frame picked by member count, in its
         * selected form when any child is selected.
         */
        private void setupGroupedGridItem(View convertView, ViewHolder holder, 
                ImageObject imgObj, int selectedChildrenCount) {

            if(imgObj == null) {
                if (DEBUG) Log.v(TAG, "setupGroupedGridItem() imageObject is null");
                return;
            }

            Resources res = getResources();
            CmnInfo cmnInfo = CmnInfo.getInstance();

            int groupedThumbWidth;
            int groupedThumbHeight;
            
            if(!cmnInfo.isTabletDevice()){
                groupedThumbWidth  = res.getDimensionPixelSize(R.dimen.groupedThumbWidth);
                groupedThumbHeight = res.getDimensionPixelSize(R.dimen.groupedThumbHeight);
            }
            else{
                groupedThumbWidth  = res.getDimensionPixelSize(R.dimen.groupedThumbWidth_tablet);
                groupedThumbHeight = res.getDimensionPixelSize(R.dimen.groupedThumbHeight_tablet);
            }

            FrameLayout.LayoutParams thumbLayout = new FrameLayout.LayoutParams(
                    groupedThumbWidth,
                    groupedThumbHeight,
                    Gravity.CENTER);
            holder.imgPicture.setLayoutParams(thumbLayout);
            holder.decorationLayer.setLayoutParams(thumbLayout); 

            // 2 and 3 have their own frames; 4 or more use the four-frame image.
            int groupedNum = imgObj.getGroupedNum();

            holder.imgBase.setImageBitmap(null);
            
            // 枚数に応じたグループ枠を表示。子が選択されていれば選択用の枠にする
            boolean selectFlag = selectedChildrenCount > 0 ? true : false;
            // selectFlag comes from countSelectedChild for this position.
            if(groupedNum == 2) {
                holder.imgGroupBase.setImageBitmap(selectFlag ? selectedGroupThumbnailBase2 : groupThumbnailBase2);
            }
            else if(groupedNum  == 3) {
                holder.imgGroupBase.setImageBitmap(selectFlag ? selectedGroupThumbnailBase3 : groupThumbnailBase3);
            }
            else {
                holder.imgGroupBase.setImageBitmap(selectFlag ? selectedGroupThumbnailBase4 : groupThumbnailBase4);
            }
        }
        

        /**
         * Sizes a large tile from the bitmap's aspect: the longer side takes the scaled 165 px,
         * the other follows proportionally, and the base is a square of the longer side plus twice
         * the shadow.
         */
        private void setupLargeGridItem(View convertView, ViewHolder holder) {
            Drawable drawable = holder.imgPicture.getDrawable();
            Resources res = getResources();
            int minWidth = drawable.getMinimumWidth();
            int minHeight = drawable.getMinimumHeight();

            int dropShadow = res.getDimensionPixelSize(R.dimen.dropShadow);
            int dropShadowColor = res.getColor(R.color.PullMultiDropShadow);
            int dropPadding = dropShadow * 2;

            int widthLargeGridView = 0, heightLargeGridView = 0;
            
            // The display size drives the same reference-screen scaling as
            // setPaddingGroupedGridView.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if( currentOrientation == Configuration.ORIENTATION_PORTRAIT){
                // Landscape-shaped bitmaps fix the width: with a 371 px side, 1600x1200 gives a
                // height of 371*1200/1600 = 278.
                if(minWidth > minHeight){
                    if(metrics.widthPixels*VERTICAL_STANDARD_RESOLUTION > metrics.heightPixels*HORIZONTAL_STANDARD_RESOLUTION){
                        widthLargeGridView = (metrics.heightPixels* GROUPED_THUMBNAIL_STANDARD_PIXEL)/VERTICAL_STANDARD_RESOLUTION;
                        heightLargeGridView = (widthLargeGridView*minHeight) / minWidth;
                    }
                    else{
                        widthLargeGridView = (metrics.widthPixels* GROUPED_THUMBNAIL_STANDARD_PIXEL)/HORIZONTAL_STANDARD_RESOLUTION;
                        heightLargeGridView = (widthLargeGridView*minHeight) / minWidth;
                    }
                    // The base is square on the longer side plus padding, so tiles line up
                    // whatever their shape.
                    FrameLayout.LayoutParams largeBaseLayout = new FrameLayout.LayoutParams(
                            widthLargeGridView + dropPadding,
                            widthLargeGridView + dropPadding,
                            Gravity.CENTER);
                    holder.gridBase.setLayoutParams(largeBaseLayout);

                }else{
                    if(metrics.widthPixels*VERTICAL_STANDARD_RESOLUTION > metrics.heightPixels*HORIZONTAL_STANDARD_RESOLUTION){
                        heightLargeGridView = (metrics.heightPixels* GROUPED_THUMBNAIL_STANDARD_PIXEL)/VERTICAL_STANDARD_RESOLUTION;
                        widthLargeGridView = (heightLargeGridView*minWidth) / minHeight;
                    }
                    else{
                        heightLargeGridView = (metrics.widthPixels* GROUPED_THUMBNAIL_STANDARD_PIXEL)/HORIZONTAL_STANDARD_RESOLUTION;
                        widthLargeGridView = (heightLargeGridView*minWidth) / minHeight;
                    }
                    FrameLayout.LayoutParams largeBaseLayout = new FrameLayout.LayoutParams(
                            heightLargeGridView + dropPadding,
                            heightLargeGridView + dropPadding,
                            Gravity.CENTER);
                    holder.gridBase.setLayoutParams(largeBaseLayout);
                }
            }else if( currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
                // Landscape screens use the 800:480 reference, with the same width-or-height
                // choice.
                if(minWidth > minHeight){
                    if(metrics.widthPixels*HORIZONTAL_STANDARD_RESOLUTION > metrics.heightPixels*VERTICAL_STANDARD_RESOLUTION){
                        widthLargeGridView = (metrics.heightPixels* GROUPED_THUMBNAIL_STANDARD_PIXEL)/HORIZONTAL_STANDARD_RESOLUTION;
                        heightLargeGridView = (widthLargeGridView*minHeight) / minWidth;
                    }
                    else{
                        widthLargeGridView = (metrics.widthPixels* GROUPED_THUMBNAIL_STANDARD_PIXEL)/VERTICAL_STANDARD_RESOLUTION;
                        heightLargeGridView = (widthLargeGridView*minHeight) / minWidth;
                    }
                    FrameLayout.LayoutParams largeBaseLayout = new FrameLayout.LayoutParams(
                            widthLargeGridView + dropPadding,
                            widthLargeGridView + dropPadding,
                            Gravity.CENTER);
                    holder.gridBase.setLayoutParams(largeBaseLayout);

                }else{
                    if(metrics.widthPixels*HORIZONTAL_STANDARD_RESOLUTION > metrics.heightPixels*VERTICAL_STANDARD_RESOLUTION){
                        heightLargeGridView = (metrics.heightPixels* GROUPED_THUMBNAIL_STANDARD_PIXEL)/HORIZONTAL_STANDARD_RESOLUTION;
                        widthLargeGridView = (heightLargeGridView*minWidth) / minHeight;
                    }
                    else{
                        heightLargeGridView = (metrics.widthPixels* GROUPED_THUMBNAIL_STANDARD_PIXEL)/VERTICAL_STANDARD_RESOLUTION;
                        widthLargeGridView = (heightLargeGridView*minWidth) / minHeight;
                    }
                    FrameLayout.LayoutParams largeBaseLayout = new FrameLayout.LayoutParams(
                            heightLargeGridView + dropPadding,
                            heightLargeGridView + dropPadding,
                            Gravity.CENTER);
                    holder.gridBase.setLayoutParams(largeBaseLayout);
                }
            }

            // The shadow view frames the picture with the shadow size on each side.
            holder.imgDropShadow.setShadow(dropShadow, dropShadowColor);

            // 表示範囲に枠付きでサムネイルを配置
            FrameLayout.LayoutParams dropShadowLatout = new FrameLayout.LayoutParams(widthLargeGridView + dropPadding, heightLargeGridView + dropPadding, Gravity.CENTER);
            holder.imgDropShadow.setLayoutParams(dropShadowLatout);

            // Picture, decoration and check-mark layers all share the picture's exact size.
            FrameLayout.LayoutParams thumbLayout = new FrameLayout.LayoutParams(widthLargeGridView, heightLargeGridView, Gravity.CENTER);
            holder.imgPicture.setLayoutParams(thumbLayout);
            holder.decorationLayer.setLayoutParams(thumbLayout);
            holder.checkmarkLayer.setLayoutParams(thumbLayout);
        }

        /**
         * Builds the decoration flags and check mark for one tile; a null object leaves the layers
         * as they are.
         */
        private void updateIconDecorator(Context context, ViewHolder holder, ImageObject imgObj, int selectedChildrenCount){

            if(imgObj == null) {
                if (DEBUG) Log.v(TAG, "updateIconDecorator() imageObject is null");
                return;
            }

            /* デコレーター */
            int decorationViewFlg = 0;
            int type = imgObj.getDataType();
            // A tile counts as checked when it is selected or, for a group, when any child is.
            boolean isChecked = (selectedChildrenCount > 0 || imgObj.isSelected()) ? true : false;
            // 動画マーク表示
            boolean isMOV =
                    type == DataType.MOVIE_DATA ||
                    type == DataType.MP4_DATA ||
                    type == DataType.AVI_DATA ||
                    type == DataType.MOVTHM_DATA;
            // Bits: 1 for the movie types, plus 8 for MOVIE and MP4. Example: a saved MP4 with a
            // geotag gives 1|8|4|0x10 = 29.
            if (isMOV) {
                decorationViewFlg |= 1;
                holder.decorationLayer.setMovieFormat(type);
                if (type == DataType.MOVIE_DATA || type == DataType.MP4_DATA) {
                    decorationViewFlg |= 8;
                }
            }

            // 2 marks CR2 and CRW raw images.
            if( type == DataType.CR2_DATA || type == DataType.CRW_DATA ) {
                decorationViewFlg |= 2;
            }
            // ジオタグ
            if (imgObj.getGeotag() ) {
                decorationViewFlg |= 4;
            }
            // 保存済み
            if (SavedObjectIdManager.getInstance().isExist(imgObj.getId())) {
                // 0x10 marks ids saved earlier through SavedObjectIdManager.
                decorationViewFlg |= 0x10;
            }
            String timeString = CmnUtil.getFormattedCaptureTime(imgObj.getCaptureTime());
            // The formatted capture time and original width are passed with the flags.
            holder.decorationLayer.setDecorationData(decorationViewFlg, timeString, imgObj.getOriginalWidth(), isChecked);
            holder.decorationLayer.setVisibility(View.VISIBLE);

            /* チェックマーク */
            int selectNumber = 0;
            // Group tiles on the top list never show a tick, only the count of selected children;
            // single tiles show their own selection with number 0.
            boolean isGroupItem = (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE && imgObj.getGroupedNum() > 1);
            if (isGroupItem && selectedChildrenCount > 0) {
                selectNumber = selectedChildrenCount;
            }
            if (isGroupItem) {
                holder.checkmarkLayer.setCheckMarkData(false, selectNumber);
            } else {
                holder.checkmarkLayer.setCheckMarkData(imgObj.isSelected(), selectNumber);
            }
            holder.checkmarkLayer.setVisibility(View.VISIBLE);
        }

        /**
         * Shows the gray placeholder and hides both overlay layers.
         */
        private void makeUnknownItemView(ViewHolder holder){
            holder.imgPicture.setImageResource(R.drawable.acwcm_18);
            holder.decorationLayer.setVisibility(View.INVISIBLE);
            holder.checkmarkLayer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cached child views of one grid tile. The small layout fills imgBase and imgGroupBase, the
     * large layout fills gridBase and imgDropShadow, and the other two stay null.
     */
    static class ViewHolder {
        View gridBase;
        DropShadowView imgDropShadow;
        ImageView imgBase;
        ImageView imgGroupBase;
        ImageView imgPicture;
        ThumbnailDecorationView decorationLayer;
        ThumbnailCheckMarkView checkmarkLayer;
        ThumbnailDeselectView deselectLayer;
        /**
         * The bitmap this tile decoded last, recycled by getView when the view is reused.
         */
        Bitmap setBitmap;

        /**
         * isLarge picks which of the two layouts' views are looked up.
         */
        public ViewHolder(View convertView, boolean isLarge) {
            if(!isLarge) {
                gridBase = null;
                imgDropShadow = null;
                imgBase = (ImageView) convertView.findViewById(R.id.img_base);
                imgGroupBase = (ImageView) convertView.findViewById(R.id.img_group_base);
                imgPicture = (ImageView) convertView.findViewById(R.id.img_picture);
                decorationLayer = (ThumbnailDecorationView) convertView.findViewById(R.id.decorationLayer);
                checkmarkLayer = (ThumbnailCheckMarkView) convertView.findViewById(R.id.checkmarkLayer);
                deselectLayer = (ThumbnailDeselectView) convertView.findViewById(R.id.deselectLayer);
                setBitmap = null;
            } else {
                gridBase = convertView.findViewById(R.id.grid_base);
                imgDropShadow = (DropShadowView) convertView.findViewById(R.id.img_drop_shadow);
                imgBase = null;
                imgGroupBase = null;
                imgPicture = (ImageView) convertView.findViewById(R.id.img_picture);
                decorationLayer = (ThumbnailDecorationView) convertView.findViewById(R.id.decorationLayer);
                checkmarkLayer = (ThumbnailCheckMarkView) convertView.findViewById(R.id.checkmarkLayer);
                deselectLayer = (ThumbnailDeselectView) convertView.findViewById(R.id.deselectLayer);
                setBitmap = null;
            }
        }
    }
}
