/*
 * Shows pushed images one at a time, full size, from the lists held by DataManager, with
 * previous/next buttons, an "n / total" counter, format, resolution and geotag icons, and a tap
 * that switches between a framed layout and full screen. The index shown is the static
 * previewPosition, which setPreviewPosition sets before launch; onResume draws it and onPause
 * recycles the bitmap. The activity also registers with PushEventNotifier. pushStart hands control
 * to PushReceptionActivity, the reception callbacks update save counters in CmnUtil, and pushEnd
 * either shows the save-end screen or sets backPushEndFlg so the next onResume redirects. homeFlg
 * records whether leaving the screen should clear the app status.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.data.PushImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushReceptionListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushStartEndListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ReceptionThumbnailData;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ImageOverView;
import jp.co.fenrovex.ic.camcomapp.share.util.ViewEventListener;

/**
* {@link jp.co.fenrovex.ic.camcomapp.cw.ui.activity.PushSingleImageActivity} class.
* @classdesc
*   シングル表示クラスです。<br>
* @extends
*   {@link BaseActivity}
* @interface
*   jp.co.fenrovex.ic.camcomapp.cw.listener.PushStartEndListener<br>
*   jp.co.fenrovex.ic.camcomapp.cw.listener.PushReceptionListener<br>
*   jp.co.fenrovex.ic.camcomapp.share.util.ViewEventListener<br>
*/
public class PushSingleImageActivity extends BaseActivity
        implements PushStartEndListener, PushReceptionListener, ViewEventListener {
    /**
     * Read once when the class loads. Every Log call in the class is gated by it.
     */
    private static boolean DEBUG          = CmnUtil.getLogStatus();
    private static String  TAG            = "PushSingleImageActivity";

    /**
     * Static and assigned in onCreate. previewPicture reads pushImageList from it at the same
     * index as the two path lists, so the three lists must stay aligned.
     */
    private static DataManager dataManager = null;
    /**
     * Index of the image to show. Being static, it outlives any one instance, so a value set
     * through setPreviewPosition before the activity starts is the one onResume draws.
     */
    private static int  previewPosition = 0;
    /**
     * Taken once at class load. The connection checks in onCreate, onResume and noticeDisconnect
     * read its status.
     */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /**
     * Holds the same list object as DataManager.pushLargepathList, taken in onCreate.
     * previewPicture decodes the full-size file at previewPosition from it.
     */
    public static  ArrayList<String> pushLargepathList = null;
    /**
     * Holds DataManager's thumbnail path list. Only its size is used: it is the total in the
     * counter, the upper bound for the next button, and the one-image test in
     * setVisibilityForNFCSingleTouchPushMode.
     */
    private static ArrayList<String> pushThumpathList  = null;
    /**
     * Shows the decoded image. adjustImageViewSize replaces its layout params to fit the current
     * mode.
     */
    private ImageView  imgPicture  = null;
    /**
     * Overlay view that receives touches. This activity is its listener from onCreate until
     * onDestroy.
     */
    private ImageOverView imageOverView = null;
    private ProgressBar  progress  = null;
    private ImageButton btnPrevious  = null;
    private ImageButton btnNext  = null;
    /**
     * onResume sets it to true. The activity's own navigation to another screen, and
     * noticeDisconnect, set it to false. onPause calls CmnUtil.setAppStatus(false) only while it
     * is true, so leaving by any other route marks the app as inactive.
     */
    private static boolean homeFlg = false;
    /**
     * Set by pushEnd when a push ends while the app status is false. The next onResume then goes
     * to the reception screen, and onPause clears it.
     */
    private static boolean backPushEndFlg = false;
    /**
     * Flipped only by changeScreenMode. It picks the sizing branch in adjustImageViewSize and
     * starts false, matching the bars being visible.
     */
    private boolean fullScreenFlag = false;
    /**
     * Touch slop in pixels. A down/up pair that moves less than this on both axes counts as a tap.
     */
    private static final int EFFECTIVELY_DISTANCE = 50;
    /**
     * Each info icon exists twice, once inside the framed-view container and once inside the
     * full-screen container. previewPicture updates both copies, so changeScreenMode only has to
     * swap the container visibilities.
     */
    ImageView resoIcon4Single = null;
    ImageView formatIcon4Single = null;
    ImageView geoTagIcon4Single = null;
    ImageView resoIcon4FullSc = null;
    ImageView formatIcon4FullSc = null;
    ImageView geoTagIcon4FullSc = null;
    /**
     * Containers for the two icon sets. changeScreenMode shows exactly one of them.
     */
    private View imageInfoIcon4Single = null;
    private View imageInfoIcon4FullSc = null;
    /**
     * Touch position at ACTION_DOWN, compared against the ACTION_UP position to tell a tap from a
     * drag.
     */
    private float down_x = 0;
    private float down_y = 0;
    /**
     * Created with the activity, so it posts to the looper of the thread that builds the activity.
     * pushEnd uses it to show the save-end screen from that thread rather than from the callback.
     */
    private final Handler handlerPush = new Handler();

    // top bar / bottom bar
    private View topBar = null;
    /**
     * Hidden together with topBar in full screen. In framed mode adjustImageViewSize subtracts
     * both heights from the space available to the image.
     */
    private View bottomBar = null;

    /**
     * コンストラクタ
     */
    public PushSingleImageActivity() {
    }

    /**
     * Builds the screen, but only after a connection check. When the check fails it returns before
     * setContentView, so no view fields are assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(DEBUG) Log.v(TAG, "onCreate");
        // Set before anything else so that the CmnUtil calls below have a context.
        CmnUtil.setApplicationContext(this.getApplicationContext());

        // Both parts must hold to bail out. A camera that is not RUN but has a remembered last
        // status still gets the screen.
        if ((cameraInfo.getStatus() != CameraStatusType.RUN) &&
            (CameraInfo.getLastStatus() ==
             jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo.CameraStatus.NONE))
        {
        	if(DEBUG) Log.i(TAG, "onCreate() not run camera status");
            //カメラと未接続の場合終了
            SplashBaseActivity.showSplashBaseActivity(this, 1);
            return;
        }

        // Marks the app as active. pushStart, pushEnd and noticeDisconnect branch on this status.
        CmnUtil.setAppStatus(true);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.push_singleimage);

        // button
        btnPrevious = (ImageButton) findViewById(R.id.pushsingle_btn_previous);
        btnNext = (ImageButton) findViewById(R.id.pushsingle_btn_next);
        progress    = (ProgressBar) findViewById(R.id.prg_wait);
        imgPicture  = (ImageView) findViewById(R.id.img_picture);
        imageOverView = (ImageOverView) findViewById(R.id.img_picture_over);
        // Makes this activity the overlay's ViewEventListener. onDestroy clears it again.
        imageOverView.setListener(this);

        //topbar_button
        topBar = findViewById(R.id.topbar);
        bottomBar = findViewById(R.id.pushsingle_bottom_bar);
        // The bar heights are zero until the first layout pass, and adjustImageViewSize needs them
        // in framed mode. The listener therefore sizes the image once the layout exists and then
        // removes itself, so it runs only once.
        ViewTreeObserver observer = topBar.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustImageViewSize();
                topBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // reso, format, GEO
        resoIcon4Single    = (ImageView)findViewById(R.id.pushsingle_icon_movresolution_for_single);
        resoIcon4FullSc    = (ImageView)findViewById(R.id.pushsingle_icon_movresolution_for_fullsc);
        formatIcon4Single  = (ImageView)findViewById(R.id.pushsingle_icon_format_for_single);
        formatIcon4FullSc  = (ImageView)findViewById(R.id.pushsingle_icon_format_for_fullsc);
        geoTagIcon4Single  = (ImageView)findViewById(R.id.pushsingle_icon_geotag_for_single);
        geoTagIcon4FullSc  = (ImageView)findViewById(R.id.pushsingle_icon_geotag_for_fullsc);
        imageInfoIcon4Single = findViewById(R.id.image_info_icon_for_pushsingle);
        // The full-screen icon container is hidden straight after this because fullScreenFlag
        // starts false. Only the framed icon set shows at first.
        imageInfoIcon4FullSc = findViewById(R.id.image_info_icon_for_pushfullsc);

        // Displays top of topbar for resolution.
        imageInfoIcon4FullSc.setVisibility(View.GONE);

        // The generic top-bar button is hidden and the back button is shown in its place.
        View btnTopbar = findViewById(R.id.topbar_button);
        btnTopbar.setVisibility(View.INVISIBLE);

        View btnTopbar2 = findViewById(R.id.topbar_x_back);
        btnTopbar2.setVisibility(View.VISIBLE);

        try{
            // The fields hold the manager's own list objects, so later changes made through
            // DataManager are visible here without copying.
            dataManager = DataManager.getInstance();
            pushThumpathList = dataManager.pushThumpathList;
            pushLargepathList = dataManager.pushLargepathList;

            // Returns false, so the touch is not consumed and still reaches the overlay view's own
            // handling. For example, down at (100,200) and up at (130,240) gives dx 30 and dy 40,
            // both under 50, so the mode toggles. Up at (100,260) gives dy 60, and nothing
            // happens.
            imageOverView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        down_x = event.getX();
                        down_y = event.getY();
                    }else if(event.getAction() == MotionEvent.ACTION_UP) {
                        // Absolute distances are used, so movement in either direction counts the
                        // same.
                        float w_x = Math.abs(event.getX()- down_x);
                        float w_y = Math.abs(event.getY()- down_y);
                        /* When the range was smaller than it is considered to be a press. */
                        if( w_x < EFFECTIVELY_DISTANCE && w_y < EFFECTIVELY_DISTANCE ) {
                            changeScreenMode(v);
                        }
                    }
                    // Reporting the touch as unhandled lets the overlay's own handling still run
                    // after the tap test.
                    return false;
                }
            });

            // 「Saving finished」
            if( CmnUtil.getAppStatus() && ! CmnUtil.getDuringPush() ) {
                // This runs only when the app status is set and no push is in progress, meaning
                // the screen is opened after a push finished. On a storage or save error only the
                // counters reset, because onResume shows the matching message. Otherwise the
                // success screen is shown.
                if( CmnUtil.getNoStorage() || CmnUtil.getNoSave() ) {
                    CmnUtil.resetSaveCount();
                } else {
                    CmnUtil.showSaveEnd(this, false, false, true, CmnUtil.SaveResultStatus.SUCCESS);
                }
            }
        } catch (Exception ex) {
            // Any failure in this block is only logged, and creation continues with whatever was
            // set up before it.
            ex.printStackTrace();
            if(DEBUG) Log.e(TAG, "onCreate exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * Detaches the activity from the overlay so the view keeps no reference to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(this.imageOverView != null) {
            this.imageOverView.setListener(null);
        }
    }

    /**
     * <pre>
     * onResume処理関数
     * 処理概要：アプリケーションがアクティブ状態となった場合、以下の処理が行われる<br>
     *         １．イベント通知リスナーをPushEventNotifierに登録<br>
     *         ２．現在位置の画像をプレビュー表示する<br>
     * </pre>
     * @param なし
     *
     * @return なし
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(DEBUG) Log.v(TAG, "onResume");

        // A last status other than NONE passes false, which can hide the counter and navigation
        // for a single pushed image. That branch needs no null check: onCreate returns before
        // finding views only when the last status is NONE.
        if ( jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo.CameraStatus.NONE
             != jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo.getLastStatus() )
        {
            setVisibilityForNFCSingleTouchPushMode(false,
                                                   (TextView)findViewById(R.id.topbar_text),
                                                   (ImageButton)findViewById(R.id.topbar_pushmulti_back),
                                                   btnPrevious, btnNext);
        }
        else if (btnPrevious != null)
        {
            // Only reached with a NONE last status. btnPrevious is null if onCreate bailed out,
            // and then this call is skipped.
            setVisibilityForNFCSingleTouchPushMode(true,
                                                   (TextView)findViewById(R.id.topbar_text),
                                                   (ImageButton)findViewById(R.id.topbar_pushmulti_back),
                                                   btnPrevious, btnNext);
        }

        // No save
        if( CmnUtil.getNoSaveChange() ) {
            // The no-save-change flag is set, so the device is reported gone and the method stops.
            // Push listeners are not registered and no image is drawn.
            if (DEBUG) Log.i(TAG, "onResume() no save change");
            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            return;
        }

        // While the app status is false and a push is running, or ended in the background
        // (backPushEndFlg), the reception screen replaces this one.
        if( ! CmnUtil.getAppStatus() && (CmnUtil.getDuringPush() || backPushEndFlg) ) {
            if (DEBUG) Log.i(TAG, "onResume() during push");
            showPushReceptionActivity();
            return;
        }

        // Makes this activity CmnUtil's current context and arms homeFlg, so a later onPause
        // clears the app status unless this activity navigates itself.
        CmnUtil.setContext(this);
        CmnUtil.setSettingStatus(false);
        homeFlg = true;

        try{
            // The app status is set again if the camera status equals 1 or a last status is
            // remembered.
            if (   1 == cameraInfo.getStatus()
                || CameraInfo.CameraStatus.NONE != CameraInfo.getLastStatus()
            ) {
                CmnUtil.setAppStatus(true);
            }

            // From here on, pushStart, pushEnd and the reception callbacks arrive at this
            // instance. disconnect removes them.
            PushEventNotifier.getInstance().setPushReceptionListener(this);
            PushEventNotifier.getInstance().setPushStartEndListener(this);
            // Redraws the remembered position. onPause recycled the previous bitmap, so every
            // resume decodes the file again.
            previewPicture(previewPosition);

            // If there is an error to the save, and displays a save complete screen.
            if( CmnUtil.getNoStorage() ) {
                // A storage shortage takes priority over a save failure. Only the storage flag is
                // cleared here. The save-failure flag is left set, and just the counters reset.
                CmnUtil.setNoStorage(false);
                CmnUtil.resetSaveCount();
                CmnUtil.showMessage(this, R.string.Message_UIAlert_NoStorage, true, false);
            } else
            if( CmnUtil.getNoSave() ) {
                CmnUtil.resetSaveCount();
                CmnUtil.showMessage(this, R.string.Message_UIAlert_SaveImageFailedAll,
                                    true, true);
            }

            // No save change flag set
            CmnUtil.setNoSaveChange(false);
            // The no-save-change flag was cleared just before this call. A true value afterwards
            // therefore reflects a change made since that reset, and the device-disappeared path
            // runs again.
            CmnUtil.existsAllDirectory();
            // No save
            if( CmnUtil.getNoSaveChange() ) {
                if (DEBUG) Log.i(TAG, "onResume() no save change");
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                return;
            }
        } catch (Exception ex) {
            // Exceptions from drawing or registering are only logged, and the activity stays on
            // screen.
            ex.printStackTrace();
            if(DEBUG) Log.e(TAG, "onResume exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * <pre>
     * onPause処理関数
     * 処理概要：アプリケーションが非アクティブとなった場合、以下の処理が行われる<br>
     *          １．プレビュー画像のクリア<br>
     * </pre>
     * @param なし
     *
     * @return なし
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(DEBUG) Log.v(TAG, "onPause() homeFlg=" + homeFlg);
        // Any pending redirect from a background push end is dropped once the screen leaves the
        // foreground.
        backPushEndFlg = false;

        // homeFlg is false when this activity started the next screen itself, or after
        // noticeDisconnect. In those cases the app status stays true.
        if(homeFlg) {
            CmnUtil.setAppStatus(false);
        }
        // Frees the bitmap's pixels while the screen is hidden. onResume decodes it again.
        clearPreviewPicture();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks the event as handled.
        boolean ret = true;
        // Back acts on key-up and goes to the wait screen. Back key-down falls through to the
        // default handling.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            showPushWaitActivity(null);
            ret = false;
        }else if(((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS && event.getKeyCode() == KeyEvent.KEYCODE_MENU) || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            // Long-press menu and search keys are consumed.
        } else {
            // The long-press Menu and Search keys are swallowed with ret still true. All other
            // keys get the platform's default handling.
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }
    /**
     * The display size changes on rotation, so the fit computed by adjustImageViewSize must be
     * redone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustImageViewSize();
    }

    /**
     * Reports true to BaseActivity for this screen.
     */
    @Override
    protected boolean isPushKeepActivity() {
        return true;
    }

    /**
     * Only logs. Nothing is set up on connect.
     */
    @Override
    public void connect() {
        if(DEBUG) Log.v(TAG, "connect");
    }

    /**
     * 接続解除処理関数
     * @param   なし
     * @return  なし
     */
    @Override
    public void disconnect() {
        // Acts only when no last status is remembered. Otherwise nothing runs at all, not even the
        // base disconnect.
        if(
            (
                jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo.CameraStatus.NONE ==
                jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo.getLastStatus()
            )
        ) {
            super.disconnect();
            if(DEBUG) Log.v(TAG, "disconnect");
            try{
                CmnUtil.resetSaveCount();
                // Unregisters both push listeners so that this instance stops receiving push
                // events.
                PushEventNotifier.getInstance().removePushReceptionListener();
                PushEventNotifier.getInstance().removePushStartEndListener();
            } catch (Exception ex) {
                ex.printStackTrace();
                if(DEBUG) Log.e(TAG, "disconnect exception message=" + ex.getLocalizedMessage());
            }
        }
    }

    @Override
    public void noticeDisconnect() {
        if(DEBUG) Log.v(TAG, "noticeDisconnect");
        // Same guard as disconnect. With a remembered last status the screen stays open.
        if (jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo.CameraStatus.NONE ==
            CameraInfo.getLastStatus())
        {
            // Cleared first so the onPause triggered by finish leaves the app status as it is.
            homeFlg = false;
            if( CmnUtil.getAppStatus() ) {
                // The splash screen appears only if the app is active. The activity finishes
                // either way.
                SplashBaseActivity.showSplashBaseActivity(this, 2);
            }
            finish();
        }
    }

    /**
     * プッシュ転送開始時に呼び出されるコールバック
     * @ param  なし
     * @ return なし
     */
    @Override
    public void pushStart() {
        if(DEBUG) Log.v(TAG, "pushStart");
        try {
            // While camera status is blocked the push is ignored and the during-push flag stays
            // false. Because of that, the reception callbacks and pushEnd also ignore this
            // transfer, since each one checks the flag first.
            if ( CmnUtil.getBlockCameraStatus() ) {
                if(DEBUG) Log.i(TAG, "block push !!" );
            }
            else
            {
                // Starts a fresh transfer: sets the during-push flag, clears the no-save-change
                // flag, and zeroes the counters.
                CmnUtil.setDuringPush(true);
                CmnUtil.setNoSaveChange(false);
                CmnUtil.resetSaveCount();
                CmnUtil.setStatusBarHeight(this);

                // When the app status is false, nothing navigates here. onResume later sees the
                // during-push flag and opens the reception screen.
                if( CmnUtil.getAppStatus() ) {
                    showPushReceptionActivity();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(DEBUG) Log.e(TAG, "pushStart exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * プッシュ転送終了時に呼び出されるコールバック
     * @ param   total          合計数
     * @ param   index          インデックス
     * @ param   endFlag        終了フラグ（false:キャンセル）
     * @ return なし
     */
    @Override
    public void pushEnd(int total, int index, boolean endFlag) {
        if(DEBUG) Log.v(TAG, "pushEnd(" +
                "Total:" + total + ", Index:" + index + ", EndFlag:" +
                endFlag + ")");

        try {
            // A pushEnd with no push in progress, for example after a blocked pushStart, only
            // logs.
            if ( ! CmnUtil.getDuringPush() ) {
                if(DEBUG) Log.i(TAG, "duringPush==false !!" );
            }
            else
            {
                // Cleared before branching, so a repeated pushEnd for the same transfer takes the
                // branch above.
                CmnUtil.setDuringPush(false);

                // In the background, endFlag true means the transfer completed, and the success
                // screen is posted. False means it was cancelled, and only the counters reset.
                // Either way the next onResume redirects.
                if( ! CmnUtil.getAppStatus() ) {
                    if( endFlag ) {
                        // Posted through the handler so that the save-end screen is shown from the
                        // handler's thread.
                        handlerPush.post(new Runnable(){
                            @Override
                            public void run() {
                                CmnUtil.showSaveEnd(PushSingleImageActivity.this,
                                                    false, false, true,
                                                    CmnUtil.SaveResultStatus.SUCCESS);
                            }
                        });
                    } else {
                        CmnUtil.resetSaveCount();    //Canceled push
                    }
                    backPushEndFlg = true;
                } else {
                    // In the foreground the counters reset and no redirect is left pending.
                    CmnUtil.resetSaveCount();
                    backPushEndFlg = false;

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(DEBUG) Log.e(TAG, "pushEnd exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * 縮小画像受信時に呼び出されるコールバック
     * @   param  number                合計数
     *         index                 インデックス
     *         thumbnailData         縮小画像データ
     *         path                  サムネイルデータ保存パス
     * @   return なし
     */
    @Override
    public void receptionThumbnail(int number, int index, ReceptionThumbnailData thumbnailData, String path) {
        if(DEBUG) Log.v(TAG, "receptionThumbnail(number:" + number + ", " +
                            "index:" + index + ", " +
                            "type:" + thumbnailData.getType() + ", " +
                            "originalWidth:" + thumbnailData.getOriginalWidth() + ", " +
                            "originailHeight:" + thumbnailData.getOriginalHeight() + ", " +
                            "geotag:" + thumbnailData.isGeotag() + ", " +
                            "captureTime:" + thumbnailData.getCaptureTime() + ", " +
                            "path:" + path + ")");

        try {
            // Thumbnails arriving outside a push are logged and dropped, and no counters change.
            if ( ! CmnUtil.getDuringPush() ) {
                if(DEBUG) Log.i(TAG, "duringPush==false !!" );
            }
            else
            {
                boolean saveResult = true;
                // A null or empty path means the thumbnail was not saved, and it is counted as a
                // failure.
                if( path == null || path.equals("") ) {
                    saveResult = false;
                }

                boolean isMovie = false;
                // Uses the same two movie types as isMovie. For example, an MP4 with a saved path
                // counts as a successful movie save.
                if( thumbnailData.getType() == DataType.MOVIE_DATA ||
                    thumbnailData.getType() == DataType.MP4_DATA ){
                    isMovie = true;
                }
                // Update and display the number of saved image.
                CmnUtil.setTotalSaveCount(number);
                // number is the transfer's total. It is written on every thumbnail, so the latest
                // callback's value wins.
                CmnUtil.updateErrorSaveCount(saveResult, isMovie);

                // The path of the saved thumbnail.
                CmnUtil.setPushPath(path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(DEBUG) Log.e(TAG, "receptionThumbnail exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * 非縮小画像受信時に呼び出されるコールバック
     * @   param  number                合計数
     *         index                 インデックス
     *         total                 合計転送量
     *         progress              転送進捗
     *         preparing             準備中フラグ
     *         path                  データ保存パス
     * @   return なし
     */
    @Override
    public void receptionOriginal(int number, int index, int total, int progress,
                           boolean preparing, String path)
    {
        if(DEBUG) Log.v(TAG, "receptionOriginal(" +
                            "number:" + number + ", " +
                            "index:" + index + ", " +
                            "total:" + total + ", " +
                            "progress:" + progress + ", " +
                            "path:" + path + ")");

        try {
            if ( ! CmnUtil.getDuringPush() ) {
                if(DEBUG) Log.i(TAG, "duringPush==false !!" );
            }
            else
            {
                // Records the transfer's current index and progress in CmnUtil for other screens
                // to read.
                CmnUtil.setPushIndex(index);
                CmnUtil.setPushProgress(progress);
                CmnUtil.setTotalSaveCount(number);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(DEBUG) Log.e(TAG, "receptionOriginal exception message=" + ex.getLocalizedMessage());
        }
    }

    @Override
    public void receptionTotalCount(int number, int index) {
        if(DEBUG) Log.v(TAG, "receptionTotalCount(" +
                "number:" + number + ", " +
                        "index:" + index + ")");

        // Marks the start of a batch. Index, progress and counts are zeroed before the new total
        // is stored, so earlier results do not carry over.
        try {
            if ( ! CmnUtil.getDuringPush() ) {
                if(DEBUG) Log.i(TAG, "duringPush==false !!" );
            }
            else
            {
                CmnUtil.setPushIndex(0);
                CmnUtil.setPushProgress(0);
                CmnUtil.resetSaveCount();
                CmnUtil.setTotalSaveCount(number);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(DEBUG) Log.e(TAG, "receptionTotalCount exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * <pre>
     * プレビュー位置の設定を行う
     * </pre>
     * @param inputPosition 表示位置
     *
     * @return なし
     */
    public static void setPreviewPosition(int inputPosition) {
        if(DEBUG) Log.v(TAG, "setPreviewPosition(" +
                            "previewPosition:" + inputPosition + ")");
        // Not range-checked. previewPicture indexes the lists with this value, so it must lie
        // between 0 and the list size minus 1.
        previewPosition = inputPosition;
    }

    /**
     * Required by ViewEventListener. No work is needed when the overlay finishes drawing.
     */
    @Override
    public void viewDrawnNotify(View view) {
    }

    /**
     * Touch operation to the image is to change the mode.
     * @param v
     */
    public void changeScreenMode(View v) {
        if(DEBUG) Log.v(TAG, "changeScreenMode() fullScreenFlag=" + fullScreenFlag);
        try {
            // Leaving full screen shows the bars and framed icons. Entering hides them and shows
            // the full-screen icon set.
            if(fullScreenFlag) {
                fullScreenFlag = false;
                topBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                imageInfoIcon4Single.setVisibility(View.VISIBLE);
                imageInfoIcon4FullSc.setVisibility(View.INVISIBLE);
            } else {
                fullScreenFlag = true;
                imageInfoIcon4Single.setVisibility(View.INVISIBLE);
                imageInfoIcon4FullSc.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
            }

            // Resized after the flag flips, because the fit in adjustImageViewSize depends on the
            // flag and the bar visibility.
            adjustImageViewSize();
        } catch (Exception ex) {
            ex.printStackTrace();
            if(DEBUG) Log.e(TAG, "changeScreenMode exception message=" + ex.getLocalizedMessage());
        }
    }

    /**
     * <pre>
     * プレビュー画像のクリア
     * </pre>
     *
     * @return なし
     */
    private void clearPreviewPicture() {
        // The cast assumes a BitmapDrawable. That holds for both images shown here, since
        // ImageView.setImageBitmap wraps the bitmap in one.
        if(imgPicture != null) {
                Drawable imgOld = imgPicture.getDrawable();
                if(imgOld != null) {
                    Bitmap oldBitmap = ((BitmapDrawable)imgOld).getBitmap();
                    // Frees the old pixels straight away instead of waiting for garbage
                    // collection.
                    if(oldBitmap!=null) oldBitmap.recycle();
                    // Unset after recycling so the view never draws the recycled bitmap.
                    imgPicture.setImageDrawable(null);  // Unset a previous bitmap.
                }
        }
    }

    /**
     * <pre>
     * プレビューピクチャの表示
     * </pre>
     * @param curPosition スクロール位置
     *
     * @return なし
     */
    private void previewPicture(int curPosition) {
        if(DEBUG) Log.v(TAG, "previewPicture(pos:" + curPosition + ")");

        // Display button active/inactive.
        enabledButtonState();

        // Looks up the same position in pushImageList, pushLargepathList and pushThumpathList, so
        // all three lists must have matching order and length.
        PushImageObject obj = dataManager.pushImageList.get( curPosition );
        progress.setVisibility(View.VISIBLE);
        // The new image is decoded before the old one is cleared, so the previous picture stays on
        // screen during the decode. A null result, for a missing or undecodable file, selects the
        // "No Image" branch.
        Bitmap bitmapImage = BitmapFactory.decodeFile(pushLargepathList.get(curPosition));

        clearPreviewPicture();

        if(bitmapImage != null) {
            imgPicture.setImageBitmap(bitmapImage);

            // The counter is 1-based. Position 2 in a list of 5 reads "3 / 5".
            int curNo = curPosition+1;
            int maxNo = pushThumpathList.size();
            String thumTotal = Integer.toString(curNo) + " / "  + Integer.toString(maxNo);
            TextView txtView = (TextView)findViewById(R.id.topbar_text);
            txtView.setText(thumTotal);

            // reso, format, GEO.
            int dataType =  obj.getDataType();

            // format.
            Bitmap formatBitmap = getFormatIconForDisp( dataType );
            // Types with no format icon hide both copies instead of leaving the previous image's
            // icon visible.
            if(formatBitmap == null) {
                // Icon invisible.
                formatIcon4Single.setVisibility(View.GONE);
                formatIcon4FullSc.setVisibility(View.GONE);
            }else {
                // Icon set.
                formatIcon4Single.setImageBitmap(formatBitmap);
                formatIcon4FullSc.setImageBitmap(formatBitmap);
                formatIcon4Single.setVisibility(View.VISIBLE);
                formatIcon4FullSc.setVisibility(View.VISIBLE);
            }

            // reso.
            Bitmap resoBitmap = null;
            // Only MOVIE_DATA and MP4_DATA get a resolution icon, built from the original width.
            // AVI and MOVTHM show a format icon but no resolution icon.
            if( isMovie( dataType ) ) {
                resoBitmap = CmnUtil.getMovieResolutionBitmap(
                        getApplicationContext(), obj.getOriginalWidth()
                );
            }
            // A null bitmap, for a non-movie or a width with no icon, hides both copies.
            if(resoBitmap == null) {
                // Icon invisible.
                resoIcon4Single.setVisibility(View.GONE);
                resoIcon4FullSc.setVisibility(View.GONE);
            }else {
                // Icon set.
                resoIcon4Single.setImageBitmap(resoBitmap);
                resoIcon4FullSc.setImageBitmap(resoBitmap);
                resoIcon4Single.setVisibility(View.VISIBLE);
                resoIcon4FullSc.setVisibility(View.VISIBLE);
            }

            // GEO.
            if( obj.isGeotag() ) {
                // Nonvisible -> visible
                geoTagIcon4Single.setVisibility(View.VISIBLE);
                geoTagIcon4FullSc.setVisibility(View.VISIBLE);
            } else {
                // Visible -> Nonvisible
                geoTagIcon4Single.setVisibility(View.GONE);
                geoTagIcon4FullSc.setVisibility(View.GONE);
            }


            // Adjust size.
            adjustImageViewSize();
            // The spinner shown before decoding is hidden once the image and icons are in place.
            progress.setVisibility(View.INVISIBLE);

            // Display button active/inactive.
            refreshButtonState();
        } else {
            // Set "No Image" image.
            int curNo = curPosition + 1;
            // The counter still advances on a failed decode, so the position stays visible.
            int maxNo = pushThumpathList.size();
            String thumTotal = Integer.toString(curNo) + " / " + Integer.toString(maxNo);
            TextView txtView = (TextView) findViewById(R.id.topbar_text);
            txtView.setText(thumTotal);

            // Fallback image used when the file cannot be decoded.
            Bitmap bm = CmnUtil.getResourcesBitmap(getResources(), R.drawable.acwcm_14, true);
            imgPicture.setImageBitmap(bm);

            // Passed to the overlay together with the fallback image's own dimensions and -1.0.
            int testPosition = 0;

            // reso, format, GEO Icon invisible.
            formatIcon4Single.setVisibility(View.GONE);
            formatIcon4FullSc.setVisibility(View.GONE);
            resoIcon4Single.setVisibility(View.GONE);
            resoIcon4FullSc.setVisibility(View.GONE);
            geoTagIcon4Single.setVisibility(View.GONE);
            geoTagIcon4FullSc.setVisibility(View.GONE);

            // All info icons are hidden before this, because they describe data that could not be
            // shown.
            imageOverView.invalidateOver(bm.getWidth(), bm.getHeight(),
                                         bm.getWidth(), bm.getHeight(), -1.0, testPosition);

            // Adjust size.
            adjustImageViewSize();
            progress.setVisibility(View.INVISIBLE);

            // Display button active/inactive.
            refreshButtonState();
        }
    }

    /**
     * <pre>
     * Get the format icon for display from the data type.
     * </pre>
     * @param dispFormat_ori data type.
     *
     * @ return icon, or null if the data type has none.
     */
    private Bitmap getFormatIconForDisp(int dispFormat_ori) {
        Bitmap bitmap = null;

        // CR2 and CRW share one icon, and so do MOVIE and MOVTHM. Any other type returns null, and
        // previewPicture then hides the format icon. A new bitmap is decoded on every call.
        switch( dispFormat_ori ) {
            case DataType.MOVIE_DATA:
                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                                      R.drawable.detail_image_movie_mov);
                break;
            case DataType.CR2_DATA:
                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                                      R.drawable.detail_image_raw);
                break;
            case DataType.CRW_DATA:
                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                                      R.drawable.detail_image_raw);
                break;
            case DataType.AVI_DATA:
                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                                      R.drawable.detail_image_movie_avi);
                break;
            case DataType.MOVTHM_DATA:
                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                                      R.drawable.detail_image_movie_mov);
                break;
            case DataType.MP4_DATA:
                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                                      R.drawable.detail_image_movie_mp4);
                break;
            default:
                break;
        }
        return bitmap;
    }

    /**
     * <pre>
     * Whether the data type is a movie.
     * </pre>
     * @param dispFormat_ori data type.
     *
     * @return movie flag (True:movie False:not a movie)
     */
    private boolean isMovie( int dispFormat_ori ) {
        // Only MOVIE_DATA and MP4_DATA count. AVI and MOVTHM do not.
        boolean is_mov = false;
        if( dispFormat_ori == DataType.MOVIE_DATA ||
            dispFormat_ori == DataType.MP4_DATA ){
            is_mov = true;
        }

        return is_mov;
    }

    /**
     * <pre>
     * Resize the ImageView so that the whole image fits in the display area.
     * </pre>
     * @param なし
     *
     * @return なし
     */
    private void adjustImageViewSize() {
        // Does nothing when no image is set or either dimension is zero, so the divisions below
        // never divide by zero. For a bitmap drawable the minimum size is its intrinsic size.
        Drawable img = this.imgPicture.getDrawable();
        if(img != null) {
            int imgWidth = img.getMinimumWidth();
            int imgHeight = img.getMinimumHeight();
            if(imgWidth != 0 && imgHeight != 0) {

                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display dp = wm.getDefaultDisplay();
                int dispWidth = dp.getWidth();
                int dispHeight = dp.getHeight() ;
                // The status bar height recorded in CmnUtil is taken off the display height.
                int p_height = CmnUtil.getStatusBarHeight();
                dispHeight = dispHeight - p_height;

                if(dispWidth != 0 && dispHeight != 0) {
                    FrameLayout.LayoutParams imgLP = null;
                        if( fullScreenFlag ) {
                        int newWidth = 0;
                        int newHeight = 0;
                        // Compares aspect ratios by cross-multiplying, without floats. With
                        // 1080x1800 available and a 4000x3000 image, 3,240,000 < 7,200,000, so the
                        // image fits the width: 1080x810, centered.
                        if(dispWidth*imgHeight < dispHeight*imgWidth) {
                            // Fit to width
                            newWidth = dispWidth;
                            newHeight = newWidth * imgHeight / imgWidth;
                        }else {
                            newHeight = dispHeight;
                            newWidth = newHeight * imgWidth / imgHeight;
                        }

                        imgLP = new FrameLayout.LayoutParams(newWidth, newHeight, Gravity.CENTER);
                    } else {
                        // Framed mode subtracts both bar heights. Before the first layout those
                        // heights are 0, and the global-layout listener in onCreate then sizes the
                        // image again.
                        int topBarHeight = this.topBar.getHeight();
                        int bottomBarHeight = this.bottomBar.getHeight();
                        int displayHeight = dispHeight - (topBarHeight + bottomBarHeight);
                        int newWidth = 0;
                        int newHeight = 0;

                        // Example: 1080 wide, 1450 high after bars of 150 and 200, with a
                        // 3000x4000 image. 4,320,000 < 4,350,000, so the image fits the width:
                        // 1080x1440, with integer division truncating.
                        if(dispWidth*imgHeight < displayHeight*imgWidth) {
                            // Fit to width
                            newWidth = dispWidth;
                            newHeight = newWidth * imgHeight / imgWidth;
                        }else {
                            newHeight = displayHeight;
                            newWidth = newHeight * imgWidth / imgHeight;
                        }

                        imgLP = new FrameLayout.LayoutParams(newWidth, newHeight, Gravity.CENTER_HORIZONTAL);

                        // Layout adjust
                        int defPosh = (displayHeight / 2) + topBarHeight;
                        // Centers the image vertically between the bars. In the example, defPosh
                        // is 725+150=875, so the top margin is 875-720=155, which leaves 5 pixels
                        // above and below.
                        int newPosh = defPosh - (newHeight / 2);
                        imgLP.setMargins(0, newPosh, 0, 0);
                    }

                    // New params replace the old ones on every call, so the gravity and margin
                    // always match the current mode.
                    this.imgPicture.setLayoutParams(imgLP);
                    this.imgPicture.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * <pre>
     * Handle a press of the previous button.
     * </pre>
     * @param view view
     *
     * @ return なし
     */
    public void showPreviousPicture(View view) {
        if(DEBUG) Log.v(TAG, "showPreviousPicture");

        // Clamped at 0. Pressing at the first image redraws the same image.
        if(previewPosition <= 0) {
            previewPosition = 0;
        } else {
            previewPosition--;
        }

        previewPicture(previewPosition);
    }

    /**
     * <pre>
     * Handle a press of the next button.
     * </pre>
     * @param view view
     *
     * @ return なし
     */
    public void showNextPicture(View view) {
        // The upper bound comes from the thumbnail list size. Pressing at the last image redraws
        // the same image.
        if(DEBUG) Log.v(TAG, "showNextPicture");

        if(previewPosition >= pushThumpathList.size() - 1) {
            previewPosition = pushThumpathList.size() - 1;
        } else {
            previewPosition++;
        }

        previewPicture(previewPosition);
    }

    /**
     * <pre>
     * Forward and back, the button is false only while creating the image.
     * </pre>
     * @param なし
     *
     * @return なし
     */
    private void enabledButtonState() {
        // Both buttons stay disabled from the start of previewPicture until refreshButtonState
        // runs at its end.
        btnPrevious.setEnabled(false);
        btnNext.setEnabled(false);
    }

    /**
     * <pre>
     * 前の写真に戻るボタン情報更新処理
     * 処理概要：前の写真に戻るボタンの状態を変更する<br>
     * </pre>
     *
     * @return なし
     */
    private void refreshButtonState() {
        // With 0 or 1 images both buttons are off. Otherwise the first position disables previous
        // and the last disables next. For example, 5 images at position 4 enable previous and
        // disable next. Each enabled or disabled state is paired with its own image resource.
        if(pushThumpathList.size() <= 1) {
            btnPrevious.setEnabled(false); // in false
            btnNext.setEnabled(false);
            btnPrevious.setImageResource(R.drawable.acw0323_05);
            btnNext.setImageResource(R.drawable.acw0323_06);
        }else if(previewPosition == 0) {
            btnPrevious.setEnabled(false); // in false
            btnNext.setEnabled(true);
            btnPrevious.setImageResource(R.drawable.acw0323_05);
            btnNext.setImageResource(R.drawable.acw0323_02);
        }else if(previewPosition == pushThumpathList.size() - 1) {
            btnPrevious.setEnabled(true);
            btnNext.setEnabled(false);  // in false
            btnPrevious.setImageResource(R.drawable.acw0323_01);
            btnNext.setImageResource(R.drawable.acw0323_06);
        }else {
            btnPrevious.setEnabled(true);
            btnNext.setEnabled(true);
            btnPrevious.setImageResource(R.drawable.acw0323_01);
            btnNext.setImageResource(R.drawable.acw0323_02);
        }
    }

    /**
     * <pre>
     * Show PushWaitActivity
     * </pre>
     * @param view view
     *
     * @return なし
     */
    public void showPushWaitActivity(View view) {
        if(DEBUG) Log.v(TAG, "showPushWaitActivity");
        // view is unused, and dispatchKeyEvent passes null. homeFlg is left as it is and the
        // activity does not finish, so the following onPause still calls
        // CmnUtil.setAppStatus(false).
        SplashBaseActivity.showSplashBaseActivity(this, 3);
    }

    /**
     * <pre>
     * Show a push list screen.
     * </pre>
     * @param view view
     *
     * @return なし
     */
    public void showPushMultiImageActivity(View view) {
        if(DEBUG) Log.v(TAG, "showPushMultiImageActivity");
        // Cleared so onPause keeps the app status set while switching screens.
        homeFlg = false;
        Intent intent = new Intent(this,PushMultiImageActivity.class);
        // The list screen receives the current position under EXTRA_DISPLAYEDINDEX.
        intent.putExtra("EXTRA_DISPLAYEDINDEX",previewPosition);
        startActivity(intent);
        // Finishes so that this screen does not stay on the back stack under the list screen.
        finish();
    }

    /**
     * <pre>
     * Show a push reception screen.
     * </pre>
     *
     * @param なし
     * @return なし
     */
    private void showPushReceptionActivity() {
        // Cleared for the same reason as in showPushMultiImageActivity, and this screen also
        // finishes.
        homeFlg = false;
        Intent intent = new Intent(this, PushReceptionActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Identifies this screen as PUSHSINGLE to request handling.
     */
    @Override
    public RequestCommand.RequestSrcType getRequestSrcType() {
        return RequestCommand.RequestSrcType.PUSHSINGLE;
    }

    /**
     * Set the visibility of each view items
     * in Single Touch Push on NFC(Living at last) mode.
     */
    private void setVisibilityForNFCSingleTouchPushMode(boolean bStartup,
                                                        TextView imagecountText,
                                                        ImageButton thumbButton,
                                                        ImageButton btnPrevious,
                                                        ImageButton btnNext)
    {
        // If app starts from NFC one touch push
        if ( (!bStartup)
             && (CameraInfo.CameraStatus.SINGLE == CameraInfo.getLastStatus())
             && (1 == pushThumpathList.size())
           )
        {
            // Hidden only when bStartup is false, the last status is SINGLE, and the thumbnail
            // list holds exactly one entry. The parameters shadow the button fields of the same
            // name.
            imagecountText.setVisibility(View.INVISIBLE);
            thumbButton.setVisibility(View.INVISIBLE);
            btnPrevious.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.INVISIBLE);
        }   // end if
        else
        {
            // Any other combination shows the counter, the list button and both navigation
            // buttons, undoing an earlier hide.
            imagecountText.setVisibility(View.VISIBLE);
            thumbButton.setVisibility(View.VISIBLE);
            btnPrevious.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
        }   // end else
    }   // end method setVisibilityForNFCSingleTouchPushMode()

}
