/*
 * Hosts one interchangeable screen object (a surface) at a time, chosen by an integer type, and
 * forwards lifecycle, dialog, click and NFC events to it. onCreate picks the first surface from
 * the stored EULA agreement and version codes, then lets the saved bundle and then the
 * "SurfaceType" intent extra override it; onNewIntent, onRestoreInstanceState and a successful NFC
 * result switch surfaces the same way through switchSurface. switchSurface detaches the old
 * surface, attaches the new one, toggles three containers and records the deepest type reached,
 * which onDestroy uses to decide how much connection state to tear down. A static flag keeps one
 * instance active: a second onCreate finishes itself and sets mCreateCancel, which makes most
 * later callbacks return early. mNextRun and mHomeFlg, set by the show* launchers and
 * onUserLeaveHint, tell onPause whether the user left for home or for a child activity.
 */
package jp.co.fenrovex.ic.cameraconnect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.io.File;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogerService;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.ForPTP_CaptureActivity;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.ForRC_CaptureActivity;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.NfcRewriteActivity;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.PullMultiImageActivity;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.PushReceptionActivity;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashBaseActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.WifiConnectionManager;
import jp.co.fenrovex.ic.camcomapp.share.permission.UserPermission;
import jp.co.fenrovex.ic.camcomapp.share.util.SupportUtil;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BleCameraInfo;
import jp.co.fenrovex.ic.cameraconnect.camlist.CameraListManager;
import jp.co.fenrovex.ic.cameraconnect.event.CameraEventInitializer;
import jp.co.fenrovex.ic.cameraconnect.mode.CameraConnectModeStatus;
import jp.co.fenrovex.ic.cameraconnect.ui.surface.BaseSurface;
import jp.co.fenrovex.ic.cameraconnect.ui.surface.ConnectedERSurface;
import jp.co.fenrovex.ic.cameraconnect.ui.surface.ConnectedSurface;
import jp.co.fenrovex.ic.cameraconnect.ui.surface.EulaSurface;
import jp.co.fenrovex.ic.cameraconnect.ui.surface.SearchSurface;
import jp.co.fenrovex.ic.cameraconnect.ui.surface.SplashSurface;
import jp.co.fenrovex.ic.eos.eosremote.AppMainPreferenceCameraDateActivity;
import jp.co.fenrovex.ic.eos.eosremote.CaptureActivity;
import jp.co.fenrovex.ic.eos.eosremote.DownloadViewActivity;
import jp.co.fenrovex.ic.eos.eosremote.ER4CC;
import jp.co.fenrovex.ic.eos.eosremote.MyUtilLib;
import jp.co.fenrovex.ic.eos.eosremote.ThumbViewActivity;

/**
 * Surface type numbers used throughout: 0 EULA, 1 SPLASH, 2 SEARCH, 3 CONNECTED, 4 CONNECTED_ER.
 * switchSurface and changeNfcTouchConnectedSurface both map any other value, including -1, to the
 * splash layout.
 */
public class SplashActivity extends SplashBaseActivity {

    // 呼び出すSplashActivityのクラス
    private static Class<? extends SplashActivity> g_cls4SplashActivity;

    /**
     * The single active surface. It is null before the first switchSurface and after onDestroy.
     * Every method that delegates to it checks for null except onNewIntent and checkNfcStatus,
     * which need a surface to exist already.
     */
    private BaseSurface mSurfaceInstance = null;

    /**
     * Type of the surface that was active when switchSurface last ran, passed to the new surface's
     * onAttach; -1 means there was no surface before.
     */
    private int mOldSurfaceType = -1;
    /**
     * Highest type number requested so far; it only grows. For example, visiting 1, then 3, then 2
     * leaves it at 3. onDestroy reads it to choose between full teardown (2 and above), the splash
     * teardown (1) or none.
     */
    private int mDeepSurfaceType = -1;

    private static String TAG = "SplashActivity";
    /**
     * Static, and reassigned in onCreate from CmnUtil.getLogStatus, so it gates logging and the
     * debug title text for every instance.
     */
    private static boolean DEBUG = false;

    /**
     * Shared camera status holder. This class sets its status to -1 in onDestroy, to 0 on a home
     * pause in SEARCH and after returning from the BLE screen, and to 1 before opening the BLE
     * screen; isCameraConnected reads status 1.
     */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    // 多重にActivityを生成しないためのフラグ
    private static boolean mCreated = false;

    // lifecycle/save/restoreに関するフラグとその状態
    private boolean mCreateCancel;
    /**
     * NEXT_RUN means a child activity is being opened, GO_LOCATION means the location screen is
     * being opened, and GO_HOME is the default that lets onUserLeaveHint treat leaving as going
     * home.
     */
    public enum SplashNextRunStatus { NEXT_RUN, GO_LOCATION, GO_HOME }
    /**
     * Reset to GO_HOME in onCreate and onResume; the show* launchers change it after startActivity
     * so the following pause is not treated as going home.
     */
    private SplashNextRunStatus mNextRun = SplashNextRunStatus.GO_HOME;
    /**
     * Set only by onUserLeaveHint while mNextRun is GO_HOME; cleared by every key event and by
     * onResume. onPause passes it to the surface and uses it to stop the search service.
     */
    private boolean mHomeFlg = false;

    // BLE EOS Camera
    private static boolean isBleSupportDevice;

    // NFC
    private NfcConnectionManager mNfcCon = NfcConnectionManager.getInstance();
    /**
     * Both connection managers are process-wide singletons, so state set here is also seen by
     * other screens.
     */
    private WifiConnectionManager mWifiCon = WifiConnectionManager.getInstance();

    static {
        // Runs once when the class loads and registers this class as the one showSplashActivity
        // launches; a later setClass4SplashActivity call replaces it for all callers.
        setClass4SplashActivity(SplashActivity.class);
    }

    /**
     * False until some instance's onCreate has finished, since the field is only assigned at the
     * end of onCreate.
     */
    public static boolean isBleSupportDevice() {
        return isBleSupportDevice;
    }

    // surface切替に利用する画面
    private View mainContainer;
    /**
     * The three containers are shown one at a time: main for surfaces 2 to 4, splash for surface 1
     * and unknown types, eula for surface 0.
     */
    private View splashContainer;
    private View eulaContainer;
    /**
     * Overlay shown while waiting for an NFC touch. While it is visible all three containers are
     * hidden. Its visibility also gates shouldShowConnectedToast.
     */
    private View nfcMultiWaitContainer;

    // エラーメッセージ
    private boolean isEnabledErrorMessage = false; // 接続済みメッセージを表示可能な場合=true

    // NFC
    private Intent mIntent = null;

    // for NFC
    AlertDialog.Builder mNfcErrBuilder = null;
    AlertDialog mNfcErrDialog = null;

    // RC <-> PTP Activity切り替え要求フラグ
    private boolean mShowRequestForDcPtpCapture = false;

    /**
     * Created when the activity object is built, so it posts to the thread that built it;
     * stopLoggingService uses it to change views.
     */
    protected final Handler mHandlerUI = new Handler();
    protected View m_topLoggingIcon = null;
    /**
     * Filled in onCreate by casting the Application object, so the app must run with
     * ForLauncher_TheApp as its application class.
     */
    private ForLauncher_TheApp m_theApp = null;
    private CameraListManager m_camListMngr = null;

/*	-----------------------------------------------------
/	                  ライフサイクル
/	------------------------------------------------------*/
    /*	----------------------------------------------
    /	作成
    /	----------------------------------------------*/
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logging is set up before anything else so DEBUG already holds the right value for the
        // checks that follow.
        CmnUtil.setDebug(getApplicationContext());
        DEBUG = CmnUtil.getLogStatus();
        if(DEBUG) { Log.v(TAG, "onCreate"); }

        // 既にActivityが生成されていれば処理を行わない
        if( mCreated ) {
            // A second instance marks itself cancelled before finishing, so onStart, onResume,
            // onPause, onStop, onSaveInstanceState, onRestoreInstanceState and onDestroy all
            // return early. That keeps it from tearing down the state owned by the live instance.
            // It also skips setContentView, so its view fields stay null.
            mCreateCancel = true;
            finish();
            if(DEBUG) { Log.v(TAG, "onCreate - finish"); }
            return;
        }

        // Activity生成フラグを立てる
        else {
            // A fresh instance resets the connect mode so every connection type is watched again.
            CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.ALL_WATCHING);
            this.instance = this;
            mCreateCancel = false;
            // Cleared only in onDestroy of the instance that set it; until then any new instance
            // is cancelled.
            mCreated = true;

            // NFCフォアグラウンドディスパッチの初期化
            mNfcCon.initializeForegroundDispatch(this);

            // BLEリモート対応端末であればBLEを初期化する
            if(SupportUtil.isSupportBleRemote(SplashActivity.this)){
                // BLE is initialized only on devices that support BLE remote.
                EOSCore.getInstance().initializeBle("Splash");
            }

        }

        // The layout must be inflated before the findViewById calls below, including the one the
        // tablet check measures.
        setContentView(R.layout.top);

        if(DEBUG) { Log.v(TAG, "onCreate(savedInstanceState:" + savedInstanceState + ")");}

        CmnUtil.setApplicationContext(getApplicationContext());

        // タブレット判定
        CmnInfo cmnInfo = CmnInfo.getInstance();

        View topAc_obj = findViewById(R.id.topactivitylayout);
        // The tablet decision is made from the top layout view and stored in the shared CmnInfo,
        // so later screens and onConfigurationChanged read the same answer.
        cmnInfo.setIsTabletDevice(cmnInfo.confirmTabletDeviceWithSplashActivity(topAc_obj));

        if (!cmnInfo.isTabletDevice()) {
            // Phones are locked to portrait. Tablets may rotate and rely on onConfigurationChanged
            // to resize the top menu.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // メインタブレット判定を設定
        MyUtilLib.setTabletDevice(cmnInfo.isTabletDevice());

        // Default for the pause logic: unless a launcher changes it, leaving the screen counts as
        // going home.
        mNextRun = SplashNextRunStatus.GO_HOME;

        // コンテナ取得
        mainContainer = findViewById(R.id.main_container);
        splashContainer = findViewById(R.id.splash_container);
        eulaContainer = (View) findViewById(R.id.eula_container);
        nfcMultiWaitContainer= findViewById(R.id.top_nfc_wait_wall);
        // The same wait image view gets a phone or tablet drawable depending on the stored tablet
        // flag.
        ImageView waitImage = (ImageView) findViewById(R.id.top_nfc_wait_msg_ImageView);

        // NFC通信待ち画像の設定(タブレットは専用画像)
        if (!cmnInfo.isTabletDevice()) {
            waitImage.setImageResource(R.drawable.nfc_cameraoperation);
        } else {
            waitImage.setImageResource(R.drawable.nfc_cameraoperation_tab);
        }

        // サービス起動アイコン取得
        m_topLoggingIcon = findViewById(R.id.top_logging_image);

        // ImageLinkUtilにContextを設定
        ImageLinkUtil.setApplicationContext(getApplicationContext());

        // Surface choice has three levels of priority: stored preferences, then the saved bundle,
        // then the intent extra. Any exception is only logged, and onCreate continues without a
        // surface.
        try {
            // カメラのブロック状態を解除
            CmnUtil.setBlockCameraStatus(false);

            // 最初に表示するsurfaceの決定 (1: SPLASH, 0: EULA)
            int nextSurfaceType = 1;
            // nowVer holds the stored last version code and lastVer the current one, as returned
            // by those two getters.
            int nowVer = CmnUtil.getLastVersionCode(SplashActivity.this);
            int lastVer = CmnUtil.getCurrentVersionCode(getApplicationContext());
            boolean agree = CmnUtil.getAgreeEula(SplashActivity.this);

            // The splash surface is chosen only when the EULA was agreed and the stored code is at
            // least the current one. For example, stored 12 and current 13 gives 0 (EULA), while
            // stored 13 and current 13 with agreement gives 1.
            if(agree && (nowVer >=lastVer)) {
                // ライセンス項目確認済みであればチェックなし
                nextSurfaceType = 1;
            } else {
                // バージョン更新があればライセンスチェックを行う
                nextSurfaceType = 0;
            }

            // Activity破棄時にbundleに設定するので、復帰時はこれを優先させる
            if (savedInstanceState != null) {
                // Bundle.getInt returns 0 when the key is absent, which would select EULA. The
                // intent extra read next replaces this value whenever the extra is present.
                nextSurfaceType = savedInstanceState.getInt("SurfaceType");
            }

            // Intentで指定されている場合、優先して上書きする
            nextSurfaceType = getIntent().getIntExtra("SurfaceType", nextSurfaceType);

            // Surfaceクラスの生成と画面の遷移を行う
            switchSurface(nextSurfaceType, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "onCreate exception message=" + e.getLocalizedMessage()); }
        }

        // The cast throws if the application object is not a ForLauncher_TheApp.
        m_theApp = (ForLauncher_TheApp) this.getApplication();
        m_camListMngr = CameraListManager.getInstance();

        // ハードウェアアクセラレーションを有効化
        if(android.os.Build.VERSION.SDK_INT > 10) {
            // SDK_INT above 10 means API level 11 and later, where the window flag for hardware
            // acceleration exists.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // BLEの対応機器かどうかの確認
        isBleSupportDevice = SupportUtil.isSupportBleRemote(this);
        // Any BLE camera data held from before is cleared on each creation, but only on
        // BLE-capable devices.
        if(isBleSupportDevice) BleCameraInfo.clearInstance();

    }

    /**
     * NFCタッチの処理とSurfaceの切替を行う
     * @param intent
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override protected void onNewIntent(Intent intent) {
        // An NFC touch or a showSplashActivity call with an existing instance arrives here. While
        // the current surface shows a dialog, the whole intent is ignored, including any surface
        // switch it carries.
        super.onNewIntent(intent);
        if(DEBUG) { Log.v(TAG, "onNewIntent"); }

        // ダイアログ表示中は処理を行わない
        if (mSurfaceInstance.isDialogShowing()) {
            // ダイアログ表示中
            return;
        }

        // Sets the default nickname before any NFC read or write uses it.
        CmnUtil.setDefaultNickName(getApplicationContext());

        // Kept for onResume, where shouldShowConnectedToast checks whether this intent was an NFC
        // touch and then clears it.
        mIntent = intent;

        // 検索画面への遷移中にNFCタッチした際の２重反応防止
        boolean flag = mSurfaceInstance.isTranslatingSearchSurface();

        // NFCタッチ認証開始・終了
        if (mNfcCon.isNdefDiscoveredIntent(intent) && (flag == false)) {

            // BLEの「カメラ接続中」デバイスリストを閉じる
            mSurfaceInstance.closeBLECameraListDialogForNfcTouch();

            // The touch is handed to the NFC manager and then withdrawn again when a dialog is
            // open, the camera is blocked or camera re-registration is not finished. nfcReadWrite
            // then runs only if isEnableStart allows it.
            mNfcCon.setNfcIntent(intent);
            if (mSurfaceInstance.isDialogShowing() || CmnUtil.getBlockCameraStatus() || !CmnUtil.getAgainCameraRegisterCompleted(this)) {
                // ダイアログ表示中
                mNfcCon.setNfcIntent(null);
            }
            mNfcCon.setContext(getApplicationContext());
            if (mNfcCon.isEnableStart()) {
                mNfcCon.nfcReadWrite();
            }
        }
        // 生成キャンセル時は以降の処理を行わない
        if( mCreateCancel ) {
            // The NFC block above runs before this check, so a cancelled instance still forwards
            // the touch; only the surface switch below is skipped.
            if(DEBUG) { Log.v(TAG, "onNewIntent - mCreateCancel:" + mCreateCancel); }
            return;
        }

        if(intent==null) { return; }
        try {
            // 初期値は現状のSurface
            int nowSurface = getCurrentSurfaceType();
            // Defaulting to the current type means an intent without the extra never switches
            // surfaces.
            int nextSurfaceType = intent.getIntExtra("SurfaceType", nowSurface);

            // Replacing the activity intent lets later getIntent calls, such as isNeedAnimatoin,
            // see this intent's AnimationNeed extra.
            setIntent(intent);

            if(nextSurfaceType != nowSurface){
                // Example: on CONNECTED (3), a request for SPLASH (1) while
                // CmnUtil.isNfcTouchedAtNfcTrans is true becomes SEARCH (2). The NFC error status
                // and code are recorded so onResume can show the error dialog. The flag is then
                // cleared so the redirect happens once per touch.
                if(isNeedSwitchSearchSurface(intent, nowSurface, nextSurfaceType)) {
                    // 2: SEARCH
                    nextSurfaceType = 2;
                    CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                    CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_TECH_DISCOVERED;
                    CmnUtil.isNfcTouchedAtNfcTrans = false;
                }

                // Surfaceクラスの生成と画面の遷移
                switchSurface(nextSurfaceType, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "onNewIntent exception message=" + e.getLocalizedMessage()); }
        }
    }

    /*	----------------------------------------------
    /	破壊
    /	----------------------------------------------*/
    /**
     * {@inheritDoc}
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if(DEBUG) { Log.v(TAG, "onDestroy"); }

        // 生成キャンセル時は以降の処理を行わない
        if( mCreateCancel ) {
            if(DEBUG) { Log.v(TAG, "onDestroy - mCreateCancel:" + mCreateCancel); }
            return;
        }

        // Only the live instance reaches this point, so the next launch can create a fresh
        // instance.
        mCreated = false;

        try {
            // カメラのブロック状態を解除
            CmnUtil.setBlockCameraStatus(false);

            // 各画面処理インスタンスの解放=Surfaceクラス内の画面処理
            if( mSurfaceInstance != null ) {
                // The surface is detached before the connection teardown below, and the reference
                // is dropped so later calls see no surface.
                mSurfaceInstance.onDetach();
                // 参照インスタンスを破棄
                mSurfaceInstance = null;
            }

            // カメラ関連情報クリア
            cameraInfo.setStatus(-1);

            /* 到達した画面に応じたリセットと解放を行う (2: SEARCH以降) */
            if( mDeepSurfaceType >= 2) {

                // Having reached SEARCH or deeper means a connection may exist. The camera is
                // disconnected and the service stopped, and NFC and Wi-Fi actions are finished
                // only if their recorded status is SUCCESS. Having reached only SPLASH finishes
                // both actions without checking status; having reached only EULA, or nothing,
                // skips all of it.
                if(DEBUG) { Log.i(TAG, "onDestroy disconnectCamera ER4CC."); }

                // Cameraの接続を切る.
                ER4CC.getInstance().disconnectCamera();

                if(DEBUG) { Log.i(TAG, "onDestroy stop service."); }

                // Cameraとのコネクション初期化
                ImageLinkUtil.stopServiceContext(); // stop service.

                // NFCタッチ認証開始・終了
                if (CmnInfo.TouchConnectionStatus.nfcStatus
                        == CmnInfo.TouchConnectionStatus.Status.SUCCESS) {
                    mNfcCon.finishNFCAction();
                }
                // Wifi接続認証
                if (CmnInfo.TouchConnectionStatus.wifiStatus
                        == CmnInfo.TouchConnectionStatus.Status.SUCCESS) {
                    mWifiCon.finishWiFiAction(true);
                }
            }else{
                // 1: SPLASH
                if(mDeepSurfaceType == 1) {
                    // NFCタッチ認証開始・終了
                    mNfcCon.finishNFCAction();
                    // Wifi接続認証
                    mWifiCon.finishWiFiAction(true);
                }
            }

            // アプリ状態
            CmnUtil.setAppStatus(false);

            // 取得済み画像の一時フォルダを削除
            File thumbnailPath = new File(DataDefine.getPathThumbnail());
            // The thumbnail, preview and original temporary folders are deleted on every
            // non-cancelled destroy, whatever surface was reached.
            File previewPath = new File(DataDefine.getPathPreview());
            File originalPath = new File(DataDefine.getPathOriginal());
            CmnUtil.deleteDirectory(thumbnailPath);
            CmnUtil.deleteDirectory(previewPath);
            CmnUtil.deleteDirectory(originalPath);
            if(DEBUG) { Log.i(TAG, "onDestroy deleted directory."); }
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "onDestry exception message=" + e.getLocalizedMessage()); }
        }

    }

    /*	----------------------------------------------
    /	開始
    /	----------------------------------------------*/
    /**
     * {@inheritDoc}
     */
    @Override public void onResume() {
        super.onResume();
        if(DEBUG) { Log.v(TAG, "onResume"); }

        // 生成キャンセル時は以降の処理を行わない
        if( mCreateCancel ) {
            if(DEBUG) { Log.v(TAG, "onResume - mCreateCancel:" + mCreateCancel); }
            return;
        }

        ConnectedSurface connectedSurface = null;

        try {
            if(mSurfaceInstance != null) {
                // Without storage write permission the pending NFC intent is dropped, and neither
                // the NFC result nor the connected check runs.
                if (!UserPermission.hasStorageWritePermission(this)) {
                    // ストレージ書き込み権限なしの場合はNFCの状態チェックを行わない
                    mIntent = null;
                } else {
                    // NFCタッチの結果をエラーとして表示
                    checkNfcStatus(CmnInfo.TouchConnectionStatus.nfcStatus);

                    // カメラ接続確認
                    if (shouldShowConnectedToast()) {
                        // When the overlay is hidden, a camera is connected and the last intent
                        // was an NFC touch, the surface shows a CAMERA_CONNECTED error. mIntent is
                        // cleared so the same touch is not reported again on a later resume.
                        CmnInfo.TouchConnectionStatus.errorcode =
                                CmnInfo.TouchConnectionStatus.ErrorCode.CAMERA_CONNECTED;
                        if (DEBUG) {
                            Log.e(TAG, "ERROR : " + CmnInfo.TouchConnectionStatus.errorcode);
                        }
                        mSurfaceInstance.showConnectionErrDialog(
                                CmnInfo.TouchConnectionStatus.errorcode);
                        mIntent = null;
                    }
                }

                // The surface resumes after the error dialogs are shown, so it starts with any
                // dialog already open.
                mSurfaceInstance.onResume();

                // 3: CONNECTED
                if (mSurfaceInstance.getSurfaceType() == 3) {
                    // The cast holds because switchSurface creates a ConnectedSurface for type 3.
                    connectedSurface = (ConnectedSurface)mSurfaceInstance;
                }

                // The logging icon follows the GPS service status on each resume.
                if(CmnUtil.getGpsServiceStatus()) {
                    m_topLoggingIcon.setVisibility(View.VISIBLE);
                } else {
                    m_topLoggingIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                // Surfaceが無い場合、NFC待受け画面を閉じて現在の画面を表示する
                changeNfcTouchConnectedSurface(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "onResume exception message=" + e.getLocalizedMessage()); }
        }

        // While a CONNECTED surface is moving to the push screen, the app status is left
        // unchanged; in every other case it is set to running.
        if(connectedSurface!= null && connectedSurface.getCurrentSurfaceStatus() == ConnectedSurface.SurfaceStatus.TRANSITIONING_PUSH){
            // PUSHの場合は何もしない
        }else{
            // プッシュ機能ではない場合はアプリを起動
            CmnUtil.setAppStatus(true);
        }
        CmnUtil.setContext(this);
        // Resuming means any child activity has returned, so the pause flags start over at their
        // defaults.
        mNextRun = SplashNextRunStatus.GO_HOME;
        mHomeFlg = false;

        // 画面ロック解除時にImageLinkUtilを再開するためのレシーバを登録
        IntentFilter in = new IntentFilter();
        in.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on every non-cancelled resume and unregistered on every non-cancelled pause.
        // The two calls must stay paired, because unregisterReceiver throws for a receiver that is
        // not registered.
        registerReceiver(mUserPresentReceiver, in);

        // NFC
        mNfcCon.enableForegroundDispatch();

        // Paired with deinitialER in onPause.
        CameraEventInitializer.initialER(this);
        m_theApp.notifyActivityResumed();

        // 端末名を設定
        if ( ER4CC.getInstance() != null ) {
            // The current nickname is pushed to ER4CC on each resume, so a name changed in
            // settings takes effect on return.
            ER4CC.getInstance().setMobileDevName(CmnUtil.getNickName(this));
        }
    }

    /*	----------------------------------------------
    /	停止
    /	----------------------------------------------*/
    /**
     * {@inheritDoc}
     */
    @Override public void onPause() {
        super.onPause();
        if(DEBUG) { Log.v(TAG, "onPause"); }

        // 生成キャンセル時は以降の処理を行わない
        if( mCreateCancel ) {
            if(DEBUG) { Log.v(TAG, "onPause - mCreateCancel:" + mCreateCancel); }
            return;
        }

        // Undoes the initialER call made in onResume.
        CameraEventInitializer.deinitialER(this);

        try {
            if(mSurfaceInstance != null) {
                // The surface is told whether the app is going home and where it is going next
                // before the flags are acted on here.
                mSurfaceInstance.onPause(mNextRun, mHomeFlg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "onPause exception message=" + e.getLocalizedMessage()); }
        }

        // ホームへの移動時
        if( mHomeFlg ) {
            // On a home pause the app is marked not running. In SEARCH the service is also
            // stopped, the camera status set to 0 and auto connection re-enabled.
            CmnUtil.setAppStatus(false);
            // 検索画面(2: SEARCH)の場合はサービスを停止
            if(getCurrentSurfaceType() == 2) {
                // サービス停止
                ImageLinkUtil.stopServiceContext();
                cameraInfo.setStatus(0);

                // connectmodeを自動接続可にする
                CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.ALL_WATCHING);
            }

            // Feeds isCameraConnected: the connected message may show only after a pause that was
            // not a trip home, for example after returning from a child activity.
            isEnabledErrorMessage = false;
        } else {
            isEnabledErrorMessage = true;
        }
        unregisterReceiver(mUserPresentReceiver);

        // NFC
        mNfcCon.disableForegroundDispatch();
        // When the activity is finishing, the application's exit call is made with a null
        // argument.
        if(isFinishing() == true){
            // 終了時はEDSDKを終了する
            m_theApp.ExitEDSDK(null);
        }

        // リスナーの登録を外す
        m_theApp.setStatusChangeListener(null);
        // The activity-paused notice is skipped in two cases. One is CONNECTED while its status is
        // REMOTECAPTURE. The other is CONNECTED_ER when a PTP capture screen was just requested;
        // that flag is reset so only one pause is skipped.
        switch (getCurrentSurfaceType()) {
            case 3: // CONNECTED
                // Safe cast for the same reason as in onResume: type 3 is always a
                // ConnectedSurface.
                ConnectedSurface connectedSurface = (ConnectedSurface)mSurfaceInstance;
                if (connectedSurface.getCurrentSurfaceStatus() !=
                        ConnectedSurface.SurfaceStatus.REMOTECAPTURE) {
                    m_theApp.notifyActivityPaused();
                }
                break;

            case 4: // CONNECTED_ER
                if (!mShowRequestForDcPtpCapture) {
                    m_theApp.notifyActivityPaused();
                }
                mShowRequestForDcPtpCapture = false;
                break;

            default:
                m_theApp.notifyActivityPaused();
                break;
        }
    }

    /*	----------------------------------------------
    /	可視可
    /	----------------------------------------------*/
    /**
     * {@inheritDoc}
     */
    @Override protected void onStart() {
        super.onStart();
        if(DEBUG) { Log.v(TAG, "onStart"); }

        // 生成キャンセル時は以降の処理を行わない
        if( mCreateCancel ) {
            if(DEBUG) { Log.v(TAG, "onStart - mCreateCancel:" + mCreateCancel); }
            return;
        }

    }

    /*	----------------------------------------------
    /	不可視可
    /	----------------------------------------------*/
    /**
     * {@inheritDoc}
     */
    @Override protected void onStop() {
        super.onStop();
        if(DEBUG) { Log.v(TAG, "onStop"); }

        // 生成キャンセル時は以降の処理を行わない
        if( mCreateCancel ) {
            if(DEBUG) { Log.v(TAG, "onStop - mCreateCancel:" + mCreateCancel); }
            return;
        }

    }

    /*	----------------------------------------------
    /	状態保持
    /	----------------------------------------------*/
    /**
     * {@inheritDoc}
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(DEBUG) { Log.v(TAG, "onSaveInstanceState(outState:" + outState + ")"); }

        // 生成キャンセル時は以降の処理を行わない
        if( mCreateCancel ) {
            if(DEBUG) { Log.v(TAG, "onSaveInstanceState - mCreateCancel:" + mCreateCancel); }
            return;
        }

        try {
            if(mSurfaceInstance != null) {
                // The surface writes its own state first, then the type is stored. If there is no
                // surface, -1 is stored, which onCreate and switchSurface map to the splash
                // layout.
                mSurfaceInstance.onSaveInstanceState(outState);
            }

            // bundle
            outState.putInt("SurfaceType", getCurrentSurfaceType());
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "onSaveInstanceState exception message=" + e.getLocalizedMessage()); }
        }

    }

    /*	----------------------------------------------
    /	状態復元
    /	----------------------------------------------*/
    /**
     * {@inheritDoc}
     */
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(DEBUG) { Log.v(TAG, "onRestoreInstanceState(savedInstanceState:" + savedInstanceState + ")"); }

        // 生成キャンセル時は以降の処理を行わない
        if( mCreateCancel ) {
            if(DEBUG) { Log.v(TAG, "onRestoreInstanceState - mCreateCancel:" + mCreateCancel); }
            return;
        }

        // bundleが無いと復元対象は存在しない
        if( savedInstanceState == null ) {
            // A null bundle leaves the current surface unchanged.
            if(DEBUG) { Log.i(TAG, "onRestoreInstanceState savedInstanceState=null."); }
            return;
        }

        try {
            // bundleに保存した画面状態がある場合は復元する
            int nextSurfaceType = savedInstanceState.getInt("SurfaceType");

            // 現在と異なる場合のみSurfaceを切り替える
            if(nextSurfaceType != getCurrentSurfaceType()) {
                // Passing a null bundle means the switch happens only if the type differs. After
                // onCreate has already restored from the bundle, the types usually match and only
                // the surface's own restore runs.
                switchSurface(nextSurfaceType, null);
            }

            // Surfaceクラスに処理を委譲
            if(mSurfaceInstance != null) {
                mSurfaceInstance.onRestoreInstanceState(savedInstanceState);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "onRestoreInstanceState exception message=" + e.getLocalizedMessage()); }
        }


    }

/*	-----------------------------------------------------
/	                  イベント系
/	------------------------------------------------------*/
    /*	----------------------------------------------
    /	画面回転
    /	----------------------------------------------*/
    /**
     * {@inheritDoc}
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(DEBUG) { Log.v(TAG, "onConfigurationChanged"); }

        // タブレットのみ
        CmnInfo cmnInfo = CmnInfo.getInstance();
        // Only tablets rotate, so only they re-apply the top menu sizes. getResources now resolves
        // the dimension ids for the new configuration.
        if(cmnInfo.isTabletDevice()) {
            // リソースの取得
            final Resources res = getResources();
            // Maps a view id to a dimension id. The same array is cleared and reused for three
            // passes: heights, button top margins and the GPS frame margin.
            SparseIntArray array = new SparseIntArray();

            // ViewのIDとdimenのID(Key,Value)
            array.put(R.id.toplinear, R.dimen.topMenuZoonHeight);
            array.put(R.id.topmenu_pull, R.dimen.topMenuHeight);
            array.put(R.id.topmenu_rc, R.dimen.topMenuHeight);
            array.put(R.id.topmenu_send, R.dimen.topMenuHeight);
            array.put(R.id.topmenu_remote, R.dimen.topMenuHeight);
            array.put(R.id.topmenu_camera_settings, R.dimen.topMenuHeight);
            array.put(R.id.topspace, R.dimen.topMenuTopMarginForTopbar);

            // 個々に設定
            for(int i=0; i<array.size(); i++) {
                // The array is walked by index in ascending key order; each view is independent,
                // so the order does not matter.
                Integer keyId = array.keyAt(i);
                Integer dimenId = array.get(keyId);
                View view = findViewById(keyId);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = res.getDimensionPixelSize(dimenId);
                view.setLayoutParams(layoutParams);
            }
            array.clear();

            // 上マージンを設定するボタン
            array.put(R.id.topmenu_rc, R.dimen.topMenuTopMarginForItem);
            array.put(R.id.topmenu_remote, R.dimen.topMenuTopMarginForItem);
            array.put(R.id.topmenu_camera_settings, R.dimen.topMenuTopMarginForItem);

            for(int i=0; i<array.size(); i++) {
                Integer keyId = array.keyAt(i);
                Integer dimenId = array.get(keyId);
                Button button = (Button)findViewById(keyId);
                // The cast requires each listed button's parent to be a LinearLayout; otherwise it
                // throws ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)button.getLayoutParams();
                layoutParams.topMargin = res.getDimensionPixelSize(dimenId);
                button.setLayoutParams(layoutParams);
            }
            array.clear();

            // 上マージンを設定するFrameLayout
            array.put(R.id.topmenu_gps, R.dimen.topMenuTopMarginForItem);

            for(int i=0; i<array.size(); i++) {
                Integer keyId = array.keyAt(i);
                Integer dimenId = array.get(keyId);
                FrameLayout frameLayout = (FrameLayout) findViewById(keyId);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)frameLayout.getLayoutParams();
                layoutParams.topMargin = res.getDimensionPixelSize(dimenId);
                frameLayout.setLayoutParams(layoutParams);
            }

            // ユーザーメッセージ表示
            TextView userMessageText = (TextView) findViewById(R.id.topmain_message_Text);
            // The message text gets its height and both margins from dimensions for the new
            // orientation.
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)userMessageText.getLayoutParams();
            lParams.height = res.getDimensionPixelSize(R.dimen.heightForUserMessage);
            lParams.topMargin = res.getDimensionPixelSize(R.dimen.upperSpaceForUserMessage);
            lParams.bottomMargin = res.getDimensionPixelSize(R.dimen.underSpaceForUserMessage);
            userMessageText.setLayoutParams(lParams);
        }

    }

    /*	----------------------------------------------
    /	キーハンドリング
    /	----------------------------------------------*/
    /**
     * {@inheritDoc}
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        if(DEBUG) { Log.v(TAG, "dispatchKeyEvent(keyCode = " + event.getKeyCode() + ")"); }

        // Any key clears the home flag, so a key press before leaving does not leave a stale home
        // state.
        mHomeFlg = false;

        // MENU長押し、SEARCH、接続画面(3: CONNECTED, 4: CONNECTED_ER)でのBACKは無効
        if( ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)&&((event.getFlags() & KeyEvent.FLAG_LONG_PRESS ) == 128)) ||
                ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))||
                ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (getCurrentSurfaceType()== 3 || getCurrentSurfaceType()== 4))  )
        {
            // Consumed without handling: long-press MENU (FLAG_LONG_PRESS is 128, so the masked
            // value equals 128 only when the flag is set), every SEARCH key event, and BACK on
            // CONNECTED (3) or CONNECTED_ER (4).
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /*	----------------------------------------------
    /	観測
    /	----------------------------------------------*/
    protected BroadcastReceiver mUserPresentReceiver = new BroadcastReceiver() {
        // Registered only between onResume and onPause, so unlocking the screen restarts the image
        // link only while this screen is in front.
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_USER_PRESENT)) {
                ImageLinkUtil.onActivate();
            }
        }
    };

    /*	----------------------------------------------
    /	ユーザーアクション
    /	----------------------------------------------*/
    /**
     * ユーザーがHomeボタンを押下した時の処理振分け<br />
     * {@inheritDoc}
     */
    @Override public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The show* launchers set mNextRun away from GO_HOME when they open a child activity, so
        // leaving for that activity does not count as going home.
        if(mNextRun == SplashNextRunStatus.GO_HOME) mHomeFlg = true;
        else mHomeFlg = false;
    }

    /*	----------------------------------------------
    /	ダイアログ生成
    /	----------------------------------------------*/
    /**
     * @param id Dailogの表示タイプを示すID
     * @param args Bundle
     * @return Dialog
     * @see android.app.Activity#onCreateDialog(int, android.os.Bundle)
     */
    @Override protected Dialog onCreateDialog(int id, Bundle args) {
        if(DEBUG) { Log.v(TAG, "onCreateDialog(id:" + id + ")"); }
        Dialog dialog = null;

        // ダイアログを決定する
        try {
            if(mSurfaceInstance != null) {
                // The surface gets the first chance to build the dialog; the base implementation
                // is used when there is no surface, the surface returns null or it throws.
                dialog = mSurfaceInstance.onCreateDialog(id, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "onCreateDialog exception message=" + e.getLocalizedMessage()); }
        }

        if( dialog == null ) {
            dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }

    /*	----------------------------------------------
    /	結果制御
    /	----------------------------------------------*/
    /**
     * {@inheritDoc}
     */
    @Override protected void onActivityResult(final int requestCode,
                                              int resultCode,
                                              final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Request code 0 comes from showDownloadActivty. On return, whatever the result code,
            // the save count is reset and the search view is shown.
            case 0:
                CmnUtil.resetSaveCount();
                SplashBaseActivity.showSplashBaseActivity(SplashActivity.this, SplashBaseActivity.SurfaceType.SEARCH_VIEW);
                break;

            // Result of showBleRemoteActivity.
            case CmnUtil.ACTIVITY_FOR_RESULT_KEY_BLE_VIEW:
                // BleRemoteActivityからの復帰
                CameraInfo.getInstance().setStatus(0);
                // Returning from the BLE screen sets the camera status back to 0, undoing the 1
                // set in showBleRemoteActivity.
                break;

            default:
                break;
        }
    }

    /*	----------------------------------------------
    /	Surface取得
    /	----------------------------------------------*/
    /**
     * 外部から指定のSurfaceでSplashActivityを表示する
     */
    @Override
    public void showSplashActivity(Context context, int surfaceType) {
        if(DEBUG) { Log.v(TAG, "showSplashActivity(surfaceType:" + surfaceType + ")"); }

        try {
            // 呼び出すActivityクラスの取得
            Class<? extends SplashActivity> cls = SplashActivity.getClass4SplashActivity();

            // 上に積まれたActivityを閉じて表示する
            Intent intent = new Intent(context, cls);
            // FLAG_ACTIVITY_CLEAR_TOP closes activities stacked above this one. The SurfaceType
            // extra is then read by onCreate or onNewIntent, depending on whether an instance is
            // reused.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("SurfaceType", surfaceType);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "showSplashActivity exception message=" + e.getLocalizedMessage()); }
        }
    }

    // アニメーション要否を指定して表示する
    @Override
    public void showSplashActivity(Context context, int surfaceType, boolean isAnimation) {
        if(DEBUG) { Log.v(TAG, "showSplashActivity(surfaceType:" + surfaceType + ")"); }

        try {
            // 呼び出すActivityクラスの取得
            Class<? extends SplashActivity> cls = SplashActivity.getClass4SplashActivity();

            // 上に積まれたActivityを閉じて表示する
            Intent intent = new Intent(context, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("SurfaceType", surfaceType);
            // AnimationNeed is read once by isNeedAnimatoin, which then resets it.
            intent.putExtra("AnimationNeed", isAnimation);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "showSplashActivity exception message=" + e.getLocalizedMessage()); }
        }
    }

    public void showSettingActivity() {
        if(DEBUG) { Log.v(TAG, "showSettingActivity"); }


        try {
            Intent intent = new Intent(this, PreferenceSetActivity.class);
            // The settings screen receives the current surface type, which can be -1 when there is
            // no surface.
            intent.putExtra("SurfaceType", getCurrentSurfaceType());
            startActivity(intent);
            // Set after startActivity succeeds; if the start throws, the flag keeps its previous
            // value.
            mNextRun = SplashNextRunStatus.NEXT_RUN;
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "showSettingActivity exception message=" + e.getLocalizedMessage()); }
        }
    }

    public void showLocationActivity() {
        if(DEBUG) { Log.v(TAG, "showSettingActivity"); }

        try {
            Intent intent = new Intent(this, LocationActivity.class);
            startActivity(intent);
            // GO_LOCATION is not GO_HOME, so leaving for the location screen does not set
            // mHomeFlg.
            mNextRun = SplashNextRunStatus.GO_LOCATION;
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "showLocationActivity exception message=" + e.getLocalizedMessage()); }
        }
    }

    public void showBleRemoteActivity() {
        if(DEBUG) { Log.v(TAG, "showBleRemoteActivity"); }

        try {
            // カメラ情報初期化
            CameraInfo.getInstance().setStatus(1);
            ImageLinkUtil.stopServiceContext();
            ER4CC.getInstance().searchCamera(false);


            Intent intent = new Intent(this, BleRemoteActivity.class);
            // The request code links this launch to the BLE branch of onActivityResult.
            startActivityForResult(intent, CmnUtil.ACTIVITY_FOR_RESULT_KEY_BLE_VIEW);

            // 子画面へ遷移するフラグ
            mNextRun = SplashNextRunStatus.NEXT_RUN;
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "showBleRemoteActivity exception message=" + e.getLocalizedMessage()); }
        }
    }

    public void showPushReceptionActivity() {
        if(DEBUG) { Log.v(TAG, "showPushReceptionActivity"); }

        try {
            Intent intent = new Intent(this, PushReceptionActivity.class);
            startActivity(intent);
            // Marks the push screen as a child transition so the following pause is not treated as
            // going home.
            mNextRun = SplashNextRunStatus.NEXT_RUN;
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "showPushReceptionActivity exception message=" + e.getLocalizedMessage()); }
        }
    }

    public void showPullMultiImageActivity() {
        if(DEBUG) { Log.v(TAG, "showPullMultiImageActivity"); }

        try {
            Intent intent = new Intent(this, PullMultiImageActivity.class);
            startActivity(intent);
            // Same child-transition marking as the other launchers.
            mNextRun = SplashNextRunStatus.NEXT_RUN;
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "showPullMultiImageActivity exception message=" + e.getLocalizedMessage()); }
        }
    }

    public void showRemoteCaptureActivity() {
        if(DEBUG) { Log.v(TAG, "showRemoteCaptureActivity"); }

        try {
            Intent intent = new Intent(this, ForRC_CaptureActivity.class);
            startActivity(intent);
            // Same child-transition marking as the other launchers.
            mNextRun = SplashNextRunStatus.NEXT_RUN;
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "showRemoteCaptureActivity exception message=" + e.getLocalizedMessage()); }
        }
    }

    public void showNfcRewriteActivity() {
        if(DEBUG) { Log.v(TAG, "showNfcRewriteActivity"); }

        try {
            Intent intent = new Intent(this, NfcRewriteActivity.class);
            startActivity(intent);
            // Same child-transition marking as the other launchers.
            mNextRun = SplashNextRunStatus.NEXT_RUN;
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "showNfcRewriteActivity exception message=" + e.getLocalizedMessage()); }
        }
    }

    /*	----------------------------------------------
    /	状態取得
    /	----------------------------------------------*/
    /**
     * バッテリとロギングのフラグをチェックして<br />
     * バッテリ低下であればgpsロギングサービスを停止する
     */
    public void stopLoggingService() {
        // バッテリ残量とロギング機能の状態を取得
        if (CmnUtil.getBatteryStatus() && CmnUtil.getGpsServiceStatus()) {

            // Nothing happens unless both the battery status and the GPS service status are true.
            // The posted task then stops the GPS logger service, hides the logging icon if it
            // exists and shows the end-of-logging message.
            mHandlerUI.post(new Runnable() {
                @Override public void run() {
                    if(DEBUG) { Log.i(TAG, "stopService - GpsLogerService"); }
                    Intent intentStop = new Intent(SplashActivity.this, GpsLogerService.class);
                    SplashActivity.this.stopService(intentStop);

                    // 上部ロギングアイコン用ImageView非表示
                    if(m_topLoggingIcon != null) {m_topLoggingIcon.setVisibility(View.INVISIBLE); }
                    // メッセージ表示
                    CmnUtil.showMessage(SplashActivity.this, R.string.Message_UILabel_Alert_EndLocationLog, true, false);
                }});
        }
    }

    public void clickedView(View view) {
        if(DEBUG) { Log.v(TAG, "clickedView() mSurfaceType=" + getCurrentSurfaceType()); }

        try {
            if(mSurfaceInstance != null) {
                // Clicks are forwarded to the active surface; without a surface they are ignored.
                mSurfaceInstance.onClickView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "clickedView exception message=" + e.getLocalizedMessage()); }
        }
    }

    /*	----------------------------------------------
    /	inner I/F
    /	----------------------------------------------*/
    public int getCurrentSurfaceType() {
        // -1 stands for no surface; an exception while reading the type also returns -1.
        int surfaceType = -1;
        try {
            if(mSurfaceInstance != null) {
                surfaceType =  mSurfaceInstance.getSurfaceType();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "getCurrentSurfaceType exception message=" + e.getLocalizedMessage()); }
        }
        return surfaceType;
    }

    /**
     * 取得後、フラグはfalseに戻す
     * @return アニメーションが必要か否か
     */
    public boolean isNeedAnimatoin() {
        boolean isNeedAnimation = false;
        Intent intent = getIntent();
        if( intent != null ) {
            // One-shot read. For example, after showSplashActivity with true, the first call
            // returns true and writes false back into the same intent, so a second call returns
            // false.
            isNeedAnimation = intent.getBooleanExtra("AnimationNeed", false);
            intent.putExtra("AnimationNeed", false);
        }
        return isNeedAnimation;
    }

    /**
     * NFCタッチ待ち画面と各コンテナの表示切替
     * @param isTatchMode NFCタッチ待ちモード
     */
    public void changeNfcTouchConnectedSurface(final boolean isTatchMode) {

        // first: EULA, second: SPLASH, third: MAIN
        int first = View.INVISIBLE;
        int second = View.INVISIBLE;
        int third = View.INVISIBLE;

        // Touch mode shows the overlay and leaves all three containers hidden. Otherwise the
        // overlay is hidden and the container for the current surface is shown, with the same
        // mapping switchSurface uses.
        if(isTatchMode) {
            // 待機モード
            nfcMultiWaitContainer.setVisibility(View.VISIBLE);
        } else {
            nfcMultiWaitContainer.setVisibility(View.INVISIBLE);

            switch (getCurrentSurfaceType()) {
                case 0: // EULA
                    first = View.VISIBLE;
                    break;

                case 1: // SPLASH
                    second = View.VISIBLE;
                    break;

                case 2: // SEARCH
                    third = View.VISIBLE;
                    break;

                case 3: // CONNECTED
                case 4: // CONNECTED_ER
                    third = View.VISIBLE;
                    break;
                // Covers -1 (no surface) and unknown types, which show the splash container.
                default:
                    second = View.VISIBLE;
                    break;
            }
        }

        mainContainer.setVisibility(third);
        splashContainer.setVisibility(second);
        eulaContainer.setVisibility(first);
    }

    /**
     * 既に同じ状態の場合は遷移しない(復元時を除く)
     * @param surfaceType
     */
    private void switchSurface(int surfaceType, Bundle savedInstanceState) {

        // 遷移可能状態か否かの判定
        if(savedInstanceState != null || getCurrentSurfaceType() != surfaceType) {
            // 旧surface状態
            mOldSurfaceType = getCurrentSurfaceType();

            // コンテナ (first: EULA, second: SPLASH, third: MAIN)
            // 非表示をデフォルト
            int first = View.INVISIBLE;
            int second = View.INVISIBLE;
            int third = View.INVISIBLE;

            // 既存のSurfaceを解放
            if (mSurfaceInstance != null) {
                // Reached only when a bundle is given or the type differs. For example, asking for
                // 2 while on 2 with a null bundle does nothing, not even onAttach. The old surface
                // is detached before the new one is created, so two surfaces are never attached
                // together.
                mSurfaceInstance.onDetach();
                mSurfaceInstance = null;
            }

            // EULA, SPLASH, SEARCH, etc... surfaceを生成
            switch (surfaceType) {
                case 0: // EULA
                    mSurfaceInstance = new EulaSurface();
                    first = View.VISIBLE;
                    break;

                case 1: // SPLASH
                    mSurfaceInstance = new SplashSurface();
                    second = View.VISIBLE;
                    break;

                case 2: // SEARCH
                    mSurfaceInstance = new SearchSurface();
                    third = View.VISIBLE;
                    break;

                case 3: // CONNECTED
                    mSurfaceInstance = new ConnectedSurface();
                    third = View.VISIBLE;
                    break;

                case 4: // CONNECTED_ER
                    mSurfaceInstance = new ConnectedERSurface();
                    third = View.VISIBLE;
                    break;

                // Unknown types get a splash surface, but the requested number itself is still
                // what mDeepSurfaceType is compared against below.
                default:
                    mSurfaceInstance = new SplashSurface();
                    second = View.VISIBLE;
                    break;

            }
            // デバッグ時はタイトルバーに現在のsurfaceを表示
            if (DEBUG) {
                // In debug mode the title bar shows the application name and the requested mode,
                // for example "SEARCH", or "unknown(7)" for an unmapped type.
                TextView titlemsg = (TextView) super.findViewById(R.id.topbar_text);
                if(titlemsg != null) {
                    String appname = getResources().getString(R.string.Common_AnyCtrl_Application_Name);
                    String mode = "";
                    switch(surfaceType) {
                        case 0:
                            mode = "EULA";
                            break;
                        case 1:
                            mode = "SPLASH";
                            break;
                        case 2:
                            mode = "SEARCH";
                            break;
                        case 3:
                            mode = "CONNECTED";
                            break;
                        case 4:
                            mode = "CONNECTED_ER";
                            break;
                        default:
                            mode = String.format("unknown(%d)", surfaceType);
                            break;
                    }
                    titlemsg.setText(String.format("%s - %s", appname, mode));
                }
            }

            // Surfaceクラスをアタッチ
            mSurfaceInstance.onAttach(this, mOldSurfaceType, savedInstanceState);

            // 到達した最も深い画面種別を保持
            if(mDeepSurfaceType < surfaceType) {
                // Compares the requested number, not the created surface's type. For example,
                // after 3 a request for 1 leaves the value at 3.
                mDeepSurfaceType = surfaceType;
            }

            // レイアウトに反映
            mainContainer.setVisibility(third);
            splashContainer.setVisibility(second);
            eulaContainer.setVisibility(first);

            // タッチコネクション中表示画面は切替後は非表示とする
            nfcMultiWaitContainer.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * NFCタッチの結果がエラーであればエラーダイアログを表示し、
     * 成功であればSurfaceを切り替える
     */
    private void checkNfcStatus(CmnInfo.TouchConnectionStatus.Status nfcstatus) {
        // On ERROR the current surface shows the recorded error code in a dialog; the
        // passive-camera code is only logged as well.
        if (nfcstatus == CmnInfo.TouchConnectionStatus.Status.ERROR) {
            // NFCタッチ失敗時
            if (CmnInfo.TouchConnectionStatus.errorcode
                    == CmnInfo.TouchConnectionStatus.ErrorCode.NFC_PASSIVE_CAMERA) {
                if(DEBUG) { Log.w(TAG, "14S1 Camera"); }
            }
            if(DEBUG) { Log.w(TAG, "ERROR : " + CmnInfo.TouchConnectionStatus.errorcode);}
            // 現在のSurfaceでエラーダイアログを表示する
            mSurfaceInstance.showConnectionErrDialog(
                CmnInfo.TouchConnectionStatus.errorcode);
        } else if (nfcstatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS){
            if(DEBUG) { Log.e(TAG, "SUCCESS"); }

            // 切り替え処理
            int nowSurface = getCurrentSurfaceType();
            // On SUCCESS the target type comes from the NFC intent held by the manager, defaulting
            // to the current type, so an intent without the extra causes no switch. Any other
            // status does nothing.
            int nextSurfaceType = mNfcCon.getNfcIntent()
                    .getIntExtra("SurfaceType", nowSurface);
            if(nextSurfaceType != nowSurface){
                // Surfaceクラスの生成と画面の遷移
                switchSurface(nextSurfaceType, null);
            }
        }
    }
    /**
     * カメラ接続チェック
     * @return 接続済みメッセージを表示する状態ならtrue
     */
    private boolean isCameraConnected() {
        // Has side effects. On CONNECTED or CONNECTED_ER the first call only records that the
        // connected surface was shown and returns false. Later calls return isEnabledErrorMessage,
        // but only when the camera status is 1 and the surface status is NEUTRAL. Any other
        // surface clears the shown record.
        boolean icConnected = false;
        if (getCurrentSurfaceType() == 3
                || getCurrentSurfaceType() == 4) {
            if( CmnInfo.isShownConnectedSurface() == false ) {
                CmnInfo.setShownConnectedSurface(true);
            } else {
                if( cameraInfo.getStatus() == 1) {
                    if((getCurrentSurfaceType() == 3)) {
                        ConnectedSurface _connectedSurface = (ConnectedSurface)mSurfaceInstance;
                        if(_connectedSurface.getCurrentSurfaceStatus()
                                != ConnectedSurface.SurfaceStatus.NEUTRAL) {
                            return icConnected;
                        }
                    } else if ((getCurrentSurfaceType() == 4)) {
                        ConnectedERSurface _connectedERSurface = (ConnectedERSurface) mSurfaceInstance;
                        if (_connectedERSurface.getCurrentSurfaceStatus()
                                != ConnectedERSurface.ERSurfaceStatus.NEUTRAL) {
                            return icConnected;
                        }
                    }
                    icConnected = isEnabledErrorMessage;
                }
            }
        } else {
            CmnInfo.setShownConnectedSurface(false);
        }
        return icConnected;
    }

    /**
     * カメラ接続中のNFCタッチに伴う<br />
     * 接続に関するメッセージを出す条件<br />
     * ・NFCタッチ待ち画面が非表示<br />
     * ・カメラ接続済み<br />
     * ・NFCタッチされた<br />
     *
     * @return 出す: true <br /> 出さない: false
     */
    private boolean shouldShowConnectedToast() {
        boolean bRet = false;

        // NFCタッチ待ち画面がINVISIBLEであることを必須条件とする
        boolean lwall = (nfcMultiWaitContainer != null) &&
                (nfcMultiWaitContainer.getVisibility() == View.INVISIBLE);

        // The && stops before isCameraConnected while the overlay is visible, so its shown record
        // is not updated in that case.
        if (lwall && isCameraConnected()) {
                // Uses the intent stored by onNewIntent; onResume clears it once the message is
                // shown.
                boolean nfcTouched = mNfcCon.isNfcTouched(mIntent);
                if (nfcTouched) {
                    bRet = true;
                }
        }
        return bRet;
    }

    /**
     * Only two moves qualify: CONNECTED (3) to SPLASH (1), and CONNECTED_ER (4) to SEARCH (2).
     * Each needs the NFC-during-transition flag to be set.
     */
    private boolean isNeedSwitchSearchSurface(Intent intent, int nowSurface, int nextSurfaceType ) {
        boolean bRet = false;

        // CONNECTED画面からSPLASH画面、ER画面からSEARCH画面へ遷移する場合
        if((nowSurface == 3 && nextSurfaceType == 1) ||
                (nowSurface == 4 && nextSurfaceType == 2)) {

            // 遷移中にNFCタッチされていた場合
            if(CmnUtil.isNfcTouchedAtNfcTrans) {
                bRet = true;
            }
        }
        return bRet;
    }

/*	-----------------------------------------------------
/	                  accessor
/	------------------------------------------------------*/
    /**
     * 呼び出すクラスを取得
     */
    public static Class<? extends SplashActivity> getClass4SplashActivity() {
        return g_cls4SplashActivity;
    }

    /**
     * 呼び出すクラスを設定
     */
    public static void setClass4SplashActivity(Class<? extends SplashActivity> in_cls) {
        // Static, so the change applies to every later showSplashActivity call from any instance.
        g_cls4SplashActivity = in_cls;
    }

    /**
     * 生成がキャンセルされたかのフラグ
     */
    public boolean isCreateCancel() {
        // True for an instance that finished itself because another instance already existed.
        return mCreateCancel;
    }

    /**
     * 次の遷移状態を取得
     */
    public SplashNextRunStatus isNextRun() {
        // Returns the enum value despite the boolean-style name.
        return mNextRun;
    }

    /**
     * 次の遷移状態を設定
     */
    public void setNextRunFlag(SplashNextRunStatus in_bRun) {
        // Lets surfaces mark a coming transition; onUserLeaveHint and onPause read the value.
        mNextRun = in_bRun;
    }

    public void showRemoteCaptureActivity_in_ER() {
        if(DEBUG) { Log.v(TAG, "NewApp::showRemoteCaptureActivity_in_ER"); }

        try {
            Intent intent;
            EOSCamera cam = EOSCore.getInstance().getConnectedCamera();

            // A connected camera of the DC type opens the PTP capture screen and sets the flag
            // that makes the next CONNECTED_ER pause skip the paused notice. No camera, or any
            // other type, opens CaptureActivity.
            if (cam != null && cam.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC) {
                mShowRequestForDcPtpCapture = true;
                intent = new Intent(this, ForPTP_CaptureActivity.class);
            } else {
                intent = new Intent(this, CaptureActivity.class);
            }


            startActivity(intent);
            setNextRunFlag(SplashNextRunStatus.NEXT_RUN);

        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "NewApp::showRemoteCaptureActivity_in_ER exception message=" + e.getLocalizedMessage()); }
        }
    }

    public void showThumbViewActivity_in_ER() {
        if(DEBUG) { Log.v(TAG, "NewApp::showThumbViewActivity_in_ER"); }

        try {
            Intent intent = new Intent(this, ThumbViewActivity.class);
            startActivity(intent);
            // Same child-transition marking through setNextRunFlag.
            setNextRunFlag(SplashNextRunStatus.NEXT_RUN);
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "NewApp::showThumbViewActivity_in_ER exception message=" + e.getLocalizedMessage()); }
        }
    }

    public void showAppMainPreferenceActivity_in_ER() {
        if(DEBUG) { Log.v(TAG, "NewApp::showAppMainPreferenceActivity_in_ER"); }

        try {
            Intent intent = new Intent(this, AppMainPreferenceCameraDateActivity.class);
            startActivity(intent);
            // Same child-transition marking through setNextRunFlag.
            setNextRunFlag(SplashNextRunStatus.NEXT_RUN);
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) { Log.e(TAG, "NewApp::showAppMainPreferenceActivity_in_ER exception message=" + e.getLocalizedMessage()); }
        }
    }

    public void showDownloadActivty(){
        Intent intent = new Intent(this, DownloadViewActivity.class);
        // Request code 0 makes onActivityResult reset the save count and show the search view when
        // this screen returns.
        startActivityForResult(intent, 0);
        EOSCamera cam = EOSCore.getInstance().getConnectedCamera();
        // After the download screen starts, the touch transfer state on the connected camera is
        // set to false.
        cam.setTouchTranceState(false);
    }
}
