/*
 * Runs the main menu screen shown while a camera is connected over the ImageLink service, and acts
 * as the listener for connection, push, pull, GPS and remote-capture events. onAttach resets
 * per-attach state. onResume goes through onResume_preProc, which either tears down a
 * remote-capture session or calls onResumeMain; onResumeMain routes to another screen or registers
 * this surface with the event notifiers. Menu clicks and callbacks share a single click lock,
 * mProcessingFlag, and a SurfaceStatus that records which screen was launched. Pull, image-count,
 * NFC and use-case requests are sent as Messages through RequestManager with source PUSHWAIT,
 * which is why several callbacks ignore any other source except OTHERS.
 */
package jp.co.fenrovex.ic.cameraconnect.ui.surface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsInfoSendFunction;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectListenerBase;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushReceptionListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushStartEndListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.RcEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ReceptionThumbnailData;
import jp.co.fenrovex.ic.camcomapp.cw.rc.RC4CW;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashBaseActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.util.DestinationFlag;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.cameraconnect.LocationActivity;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.SplashActivity;
import jp.co.fenrovex.ic.cameraconnect.mode.CameraConnectModeStatus;

/**
 * 接続済み画面
 */
public class ConnectedSurface extends BaseSurface implements ImageLinkConnectListenerBase, PushStartEndListener,
        PushReceptionListener, PullEventListener, GpsEventListener
{
    /**
     * Read once at class load; every verbose log call in this class is gated by it.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "ConnectedSurface";

    /**
     * Delay in milliseconds before onResumeMain re-shows the NFC wait message for a single camera.
     */
    private static final int NFC_CAMERA_OPERATION_MESSAGE_WAIT_TIME = 1000;

    /**
     * Static, so it is shared by all instances; onAttach replaces it, onResumeMain reads its
     * pending result message, and sendAutoSendLocation drives it.
     */
    private static GpsInfoSendFunction gpsInfoSend;

    /**
     * Set by pushEnd when a push finishes while the app status is false. The next onResumeMain
     * treats it like an ongoing push and opens the push reception screen. onPause clears it, so it
     * lasts only until the next pause.
     */
    private static boolean mBackPushEndFlg;

    /**
     * Singleton fetched once at class load; every status and InfoStatus lookup in this class goes
     * through it.
     */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();
    private ImageLinkConnectionNotifier ilcNotifier = ImageLinkConnectionNotifier.getInstance();

    /**
     * Makes updateCapability run its body only once per attach; onAttach clears it, and the end of
     * a pass that throws nothing sets it.
     */
    private boolean mInitializedCapability = false;

    /**
     * Latched to true once the camera reports Pull_Operating as "TRUE". Only onAttach clears it.
     * It gates pulls from the pull and send buttons and automatic location sending.
     */
    private boolean mPullOpen = false;
    /**
     * Same kind of latch for GPS_Operating, set only when DestinationFlag.isForChina is false;
     * sendAutoSendLocation needs both latches.
     */
    private boolean mValidSend = false;
    /**
     * Marks a pull started by the send button, so pullStartNotify opens LocationActivity instead
     * of requesting an image count; pullStartNotify resets it to 0.
     */
    private int mPullRequestButtonID;

    /**
     * Chosen when the disconnect dialog is built and read later in that dialog's OK handler, which
     * passes it to CmnUtil.requestDisconnect.
     */
    private boolean mPowerOff = false;

    /**
     * Click lock. onClickView ignores clicks while it is true. Branches that launch a screen or a
     * request leave it set. Dialog close, pull end or NG, GPS cancel, a failed disconnect,
     * onDetach and a return from a non-NEUTRAL status clear it.
     */
    protected boolean mProcessingFlag = false;

    /**
     * Records which screen this surface launched. onResumeMain uses a non-NEUTRAL value to release
     * the click lock. The delayed NFC message checks for NEUTRAL, and onResume_preProc checks for
     * REMOTECAPTURE.
     */
    private SurfaceStatus currentSurfaceStatus;

    /**
     * 自サーフェースの状態を示すenum定義
     */
    public enum SurfaceStatus {
        /** 通常状態 */
        NEUTRAL,
        /** 遷移中画面 */
        TRANSITIONING_SPLASH,
        /** 遷移中画面 */
        TRANSITIONING_SEARCH,
        /** 遷移中画面 */
        TRANSITIONING_SETTING,
        /** 遷移中画面 */
        TRANSITIONING_PUSH,
        /** 遷移中画面 */
        TRANSITIONING_PULL,
        /** RemoteCapture */
        REMOTECAPTURE,
        /** 遷移中画面 */
        TRANSITIONING_CAMERA_SETTINGS,
        /** カメラ接続待ち */
        TRANSITIONING_CAMERA_CONNECTING,
	    /** NFC書き換え画面へ遷移中 */
        TRANSITIOMING_NFC_CIPHER_REWRITE,
    };

    /**
     * 自サーフェースの状態を取得する。
     * @return 自サーフェースの状態
     */
    public SurfaceStatus getCurrentSurfaceStatus() { return currentSurfaceStatus; }
    /**
     * 自サーフェースの状態をセットする。
     * @param newStatus 自サーフェースの新しい状態
     */
    public void setCurrentSurfaceStatus(SurfaceStatus newStatus) { currentSurfaceStatus = newStatus; }

    /**
     * リモート撮影イベント処理用のハンドラ。
     */
    private Handler rcEventHandler;
    /**
     * リモート撮影のUseCase要求用のハンドラ。
     */
    private Handler requestRemoteUsecaseHandler;
    /**
     * リモート撮影イベント処理用のハンドラを取得。
     *
     * @return リモート撮影イベント処理用のハンドラ
     */
    public Handler getRcEventHandler() { return rcEventHandler; }
    /**
     * リモート撮影イベント処理用のハンドラをセットする。
     *
     * @param h セットするハンドラ
     */
    public void setRcEventHandler(Handler h) { rcEventHandler = h; }

    /**
     * Resets per-attach state, records flags about the connected camera, loads resize and geotag
     * settings into CmnInfo, refreshes the menus, and may show the NFC rewrite prompt.
     */
    @Override
    public void onAttach(SplashActivity activity, int oldSurfaceType, Bundle savedInstanceState) {
        super.onAttach(activity, oldSurfaceType, savedInstanceState);

        if (DEBUG) Log.v(TAG, "onAttach(oldSurfaceType:" + oldSurfaceType + ", savedInstanceState:" + savedInstanceState + ")");

        // GpsInfoSendFunction作成
        gpsInfoSend = new GpsInfoSendFunction(activity);
        // save camera flag
        int saveCameraFlag = CmnUtil.getSaveCameraFlag(activity);
	    // Bit 1 is always added and earlier bits are kept, so a stored 4 becomes 5; repeated
	    // attaches leave the value the same.
	    saveCameraFlag |= 1;
        CmnUtil.setSaveCameraFlag(activity, saveCameraFlag);

        // 1301以降か確認
        int version = CmnUtil.parseCameraVersion(cameraInfo);
        // The parsed camera version is compared as a number; 1301 and anything above sets the
        // persistent "connected to 1301 or later" flag.
        if (1301 <= version) {
            CmnUtil.setHasConnectedTo1301LaterModel(activity, true);
        }

        // No push or GPS list send can be in progress for a freshly attached surface, so both
        // shared flags start false.
        CmnUtil.setDuringPush(false);
        CmnUtil.setGpsListSendStatus(false);

        // The latches are cleared before updateCapability, so it re-reads the camera's InfoStatus
        // instead of keeping values from a previous attach.
        mInitializedCapability = false;
        mPullOpen = false;
        mValidSend = false;

        mProcessingFlag = false;

        currentSurfaceStatus = SurfaceStatus.NEUTRAL;
        // Besides the menu bits, updateCapability sets isMismatchNfcData, which
        // shouldShowNfcRewriteDialog reads below. It does this only if the camera info is already
        // populated.
        updateCapability();

        // メニュー選択案内メッセージを表示
        TextView userMessage =(TextView)activity.findViewById(R.id.topmain_message_Text);
        userMessage.setText(getActivity().getString(R.string.cc_top_nemu_select_announce));

        // 未設定時は既定値を使用する
        String resizeInfo = CmnUtil.getAppSetResize(getActivity());
        // An empty stored setting falls back to 1; otherwise the stored text is parsed, so "2"
        // gives 2. Non-numeric text would throw NumberFormatException out of onAttach.
        int resizeType = 1; // default
        if (!resizeInfo.equals("")) {
            resizeType = Integer.parseInt(resizeInfo);
        }
        CmnInfo.getInstance().setResizeSetInfo(resizeType);

        String deleteGeoInfo = CmnUtil.getAppSetDeleteGeoTag(getActivity());
        // Same rule for the delete-geotag setting: empty means 1, otherwise the parsed value.
        int deleteGeoType = 1;
        if (!deleteGeoInfo.equals("")) {
            deleteGeoType = Integer.parseInt(deleteGeoInfo);
        }
        CmnInfo.getInstance().setDeleteGeoTagSetInfo(deleteGeoType) ;

        // Both bars are rebuilt after the save-camera flag and settings above have been stored.
        updateTopMenu();
	    updateBottomBar();

        // CWでのNFCデータ書き換えダイアログの表示
        if (shouldShowNfcRewriteDialog()) {
            // A two-button OK/Cancel prompt with no custom view; the dialog id 5 set afterwards
            // lets the shared dialog's handling tell this prompt apart from others.
            View dlgView = null;
            int positiveButtonId = R.string.Common_AnyCtrl_OK;
            int negativeButtonId = R.string.Common_AnyCtrl_Cancel;
            String message = getActivity().getString(R.string.Message_UIAlert_RewriteNfcTagDataViaWifi);
            mClickedMessageDlg.create(getActivity(), dlgView, null, message,
                    positiveButtonId,
                    negativeButtonId,
                    true);
            mClickedMessageDlg.setId(5);
            // Cleared after showing, so the prompt appears at most once per attach.
            // updateCapability does not recompute this field after its one pass, so later calls
            // leave it false.
            isMismatchNfcData = false; // ダイアログ一度の表示
        }
    }

    /**
     * Releasing the click lock here keeps a detached surface from leaving clicks blocked when it
     * is attached again.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (DEBUG) Log.v(TAG, "onDetach");

        mProcessingFlag = false;
    }

    /**
     * The base resume runs first, then onResume_preProc decides between remote-capture teardown
     * and the normal onResumeMain path.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (DEBUG) Log.v(TAG, "onResume");

        // 接続済み画面のonResume処理の前処理
        // →RemoteCapture実行中に、親Activityに対してバックグラウンド化の処理がなされた場合でも、
        //  本処理によって、ライブビュー使用に関する後始末(切断処理)ができるようにする。
        onResume_preProc();
    }
   /**
    * 接続済み画面のonResume処理
    */
    public void onResumeMain() {
        // Routes to the splash, search or push screen when the connection or push state requires
        // it; otherwise it registers this surface with every notifier, shows any pending result
        // message, and arms the NFC wait message.
        if (DEBUG) Log.v(TAG, "onResumeMain");

        // The GPS result message flag is consumed here, so the result is shown on one resume only.
        boolean showResultGpsInfoSend = gpsInfoSend.getNeedMessage();
        gpsInfoSend.setNeedMessage(false);

        // Hidden first; it is made visible below only when the camera is connected and reports
        // version 1301 or later.
        View disconnectButton =  getActivity().findViewById(R.id.topbar_disconnect);
        disconnectButton.setVisibility(View.INVISIBLE);

        // 通常状態以外からの復帰時はフラグを落とす
        if (currentSurfaceStatus != SurfaceStatus.NEUTRAL) {
            // Coming back from a screen this surface launched means that action is finished, so
            // the click lock is released.
            mProcessingFlag = false;
        }
        currentSurfaceStatus = SurfaceStatus.NEUTRAL;

        // Without a connection, every listener this surface may have registered is removed before
        // leaving, so no event reaches a surface that is going away.
        if (ilcNotifier.isConnect() == false) { // 未接続
            if (DEBUG) Log.i(TAG, "onResume() not connect");
            // プッシュイベントのリスナ解除
            PushEventNotifier.getInstance().removePushStartEndListener();
            PushEventNotifier.getInstance().removePushReceptionListener();
            // プルイベントのリスナ解除
            PullEventNotifier.getInstance().removePullEventListener();
            // リモート撮影イベントのリスナ解除
            RcEventNotifier.getInstance().removeRcEventListener();
            // GPS連携イベントのリスナ解除
            GpsEventNotifier.getInstance().removeGpsEventListener();

            // Argument 1 is used only when the app status is false and Wi-Fi touch connection is
            // WAITING. Every other case uses 2, the same value used for the unknown-status and
            // disconnect paths, paired with TRANSITIONING_SEARCH.
            if (!CmnUtil.getAppStatus() &&
                CmnInfo.TouchConnectionStatus.wifiStatus == CmnInfo.TouchConnectionStatus.Status.WAITING) {
                SplashBaseActivity.showSplashBaseActivity(getActivity(), 1);
                currentSurfaceStatus = SurfaceStatus.TRANSITIONING_SPLASH;
            }
            else{
                SplashBaseActivity.showSplashBaseActivity(getActivity(), 2);
                currentSurfaceStatus = SurfaceStatus.TRANSITIONING_SEARCH;
            }

        } else { // 接続済み
            // カメラの状態を確認する
            if (cameraInfo.getStatus() != 1) {
                // Connected but the camera status is not 1, so this goes to the same splash mode 2
                // as a lost connection.
                if (DEBUG) Log.i(TAG, "onResume() unknown camera status");
                SplashBaseActivity.showSplashBaseActivity(getActivity(), 2);
                currentSurfaceStatus = SurfaceStatus.TRANSITIONING_SEARCH;
            } else {    // カメラが接続中
                // A push still running while the app status was false, or one that ended in the
                // background (mBackPushEndFlg), sends the user to the push reception screen
                // instead of the menu.
                if (!CmnUtil.getAppStatus() && (CmnUtil.getDuringPush() || mBackPushEndFlg)) { // 撮影画像取得中なら取得画面へ遷移
                    if (DEBUG) Log.i(TAG, "onResume() during push");
                    getActivity().showPushReceptionActivity();
                    currentSurfaceStatus = SurfaceStatus.TRANSITIONING_PUSH;
                } else {
                    // Same numeric version threshold as in onAttach; only these cameras get the
                    // disconnect button.
                    final int CC1301NO = 1301;

                    if(CC1301NO <= parseCameraVersion(cameraInfo)) {
                        disconnectButton.setVisibility(View.VISIBLE);
                    }

                    // listener をセットする
                    ImageLinkConnectionNotifier.getInstance().setListener(this);
                    // The RC listener passed below was created by onResume_preProc before this
                    // method ran, so it is never null at registration.
                    PushEventNotifier.getInstance().setPushReceptionListener(this);
                    PushEventNotifier.getInstance().setPushStartEndListener(this);
                    PullEventNotifier.getInstance().setPullEventListener(this);
                    RcEventNotifier.getInstance().setRcEventListener(m_listener4RcEvent);
                    GpsEventNotifier.getInstance().setGpsEventListener(this);

                    // 設定画面が終了しているか判定
                    CmnUtil.setSettingStatus(false);

                    // プル単体フラグをセット
                    CmnUtil.setPullSingleFlag(true);
                    // 接続中ならアプリ状態と接続種別を設定
                    if (cameraInfo.getStatus() == 1) {
                        // The enclosing branch already requires status 1, so the app status is set
                        // and the mode becomes CONNECTED_IML on every pass through here.
                        CmnUtil.setAppStatus(true);
                        // 接続種別をステータスに反映
                        CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.CONNECTED_IML);
                    }
                    // A leftover "camera AP disconnected" flag is cleared now that the camera is
                    // reachable again.
                    if (CmnUtil.isDisconnectedCameraAP()) {
                        CmnUtil.setDisconnectedCameraAP(false);
                    }

                    // 撮影画像取得処理または保存完了メッセージ表示が終了してからメッセージを表示する
                    if (!CmnUtil.getBlockCameraStatus()) {
                        // 保存完了表示
                        if (showResultGpsInfoSend) { // 自動転送結果の表示処理があればを優先して表示する
                            // Priority order: a GPS auto-send result first, then a no-storage
                            // failure, then a general save failure, then the normal save-complete
                            // message. Nothing is shown while camera handling is blocked.
                            gpsInfoSend.showAlertResult();
                        } else {
                            // The no-storage flag is cleared here, but the no-save flag below is
                            // left as it is; both paths reset the save counters.
                            if (CmnUtil.getNoStorage()) {
                                // 空き容量不足経由で保存失敗時
                                CmnUtil.setNoStorage(false);
                                CmnUtil.resetSaveCount();
                                CmnUtil.showMessage(getActivity(), R.string.Message_UIAlert_NoStorage, true, false);
                            } else if (CmnUtil.getNoSave()) {
                                // 保存失敗時
                                CmnUtil.resetSaveCount();
                                CmnUtil.showMessage(getActivity(), R.string.Message_UIAlert_SaveImageFailedAll, true, true);
                            } else {
                                // 正常保存時
                                CmnUtil.showSaveEnd(getActivity(), false, false, false, CmnUtil.SaveResultStatus.SUCCESS);
                            }
                        }
                    }

                    // A no-op if updateCapability already ran since attach; otherwise it catches
                    // capability info that arrived later. The named event set next is reset in
                    // onPause, so it is set only while this surface is resumed on the menu.
                    updateCapability();

                    // Eventを登録
                    MyManualResetEventWithName.getInstance().set("WaitForConnectSurfaceAlive");

                    // USB,NFCの接続処理
                    CameraInfo.CameraStatus status = cameraInfo.getCameraStatus();
                    // A MULTI camera shows the NFC wait message at once; a SINGLE camera hides it
                    // and re-shows it after NFC_CAMERA_OPERATION_MESSAGE_WAIT_TIME. Any other
                    // status leaves the view as it is.
                    if (status == CameraInfo.CameraStatus.MULTI) {
                        // マルチカメラ
                        // NFC待ちメッセージの表示
                        TextView text = (TextView) getActivity().findViewById(R.id.top_nfc_wait_msg_textView);
                        text.setVisibility(View.VISIBLE);
                        getActivity().changeNfcTouchConnectedSurface(true);
                    } else if (status == CameraInfo.CameraStatus.SINGLE) {
                        // シングルカメラ
                        // NFC待ちメッセージを一旦非表示
                        TextView text = (TextView)getActivity().findViewById(R.id.top_nfc_wait_msg_textView);
                        text.setVisibility(View.INVISIBLE);
                        // Both camera kinds switch the activity to its NFC-touch-connected mode;
                        // only the timing of the message differs.
                        getActivity().changeNfcTouchConnectedSurface(true);

                        // 一定時間後、接続中かつ通常状態ならNFC待ちメッセージを表示する
                        mHandlerUI.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                // Re-checked when the delayed task runs, so the message does not
                                // appear if the camera dropped or another screen was launched
                                // during the 1000 ms wait.
                                if( (cameraInfo.getStatus() == 1 ) &&
                                        (currentSurfaceStatus == SurfaceStatus.NEUTRAL ) ){
                                    TextView text = (TextView)getActivity().findViewById(R.id.top_nfc_wait_msg_textView);
                                    text.setVisibility(View.VISIBLE);
                                }
                            }
                        }, NFC_CAMERA_OPERATION_MESSAGE_WAIT_TIME );
                    }
                }
            }
        }        
    }
    
    /**
     * Detaches the connection listener and ends the "surface alive" event set in onResumeMain; a
     * HOME press also sets the app status to false, which changes how later push events are
     * routed.
     */
    @Override
    public void onPause(SplashActivity.SplashNextRunStatus isNextRun, boolean isHome) {
        super.onPause(isNextRun, isHome);

        if (DEBUG){
            Log.v(TAG, "onPause(isNextRun:" + isNextRun + ", isHome:" + isHome + ")");
        }
        
        // The background push-end signal is only meant for the resume right after it, so any pause
        // drops it.
        mBackPushEndFlg = false;

        ImageLinkConnectionNotifier.getInstance().removeListener();

        // HOMEボタン押下の判定
        if (isHome) {
            CmnUtil.setAppStatus(false); // API 接続ステータスを false に設定
        }
        // Eventを解除
        MyManualResetEventWithName.getInstance().reset("WaitForConnectSurfaceAlive");
    }
    
    /**
     * Dispatches menu and top-bar clicks. The click lock is taken before the branches. Each branch
     * either leaves it set for a launched screen or request, clears it itself, or sets a message
     * whose dialog close clears it through onDialogClose.
     */
    @Override
    public void onClickView(View view) {
        super.onClickView(view);

        if(DEBUG) Log.v(TAG,"onClickView mProcessingFlag="+mProcessingFlag);
    	// Clicks delivered while the surface is not in the foreground are dropped without taking
    	// the lock.
    	if (!isForeground) {
    		if (DEBUG) Log.v(TAG, "onClickView() is background.");
    		return;
    	}
        // A second click is dropped while one is being handled, while the shared message dialog is
        // up, or while another dialog has blocked camera handling.
        if (mProcessingFlag || mClickedMessageDlg.isShowing() || CmnUtil.getBlockCameraStatus()) {
            if (DEBUG) Log.i(TAG, "onClickView() already clicked");
            return;
        }

        String message = null;
        int resultCode = 0; // 0は表示メッセージなし
        View dlgView = null;
        int positiveButtonId = R.string.Common_AnyCtrl_OK;
        int negativeButtonId = 0;

        // Taken before the branch so any code path reached from a branch sees the lock as held.
        mProcessingFlag = true;
        if (view.getId() == R.id.topbar_button) { // 設定
        		// The settings screen is opened with the lock still held; onResumeMain releases it
        		// on return because the status is then TRANSITIONING_SETTING.
        		CmnUtil.setSettingStatus(true); // 設定画面に遷移済み判定
        		if (mClickedMessageDlg.isShowing()) {
        			mClickedMessageDlg.dismiss();
        }
        
            getActivity().showSettingActivity();
            currentSurfaceStatus = SurfaceStatus.TRANSITIONING_SETTING;
        } else if (view.getId() == R.id.topmenu_pull) { // プル
            // Pull_Operating may arrive after updateCapability ran, so the latch is re-checked on
            // click; once true, it stays true for this attach.
            if (!mPullOpen && cameraInfo.getInfoStatusSize() > 0 &&
                    "TRUE".equals(cameraInfo.getInfoStatus("Pull_Operating")))
            {
                mPullOpen = true;
            }
            if(mPullOpen){
                // The lock stays held only if the pull request was sent; a failed send releases it
                // at once.
                mProcessingFlag = startPull();
            } else { 
                message =
                    getActivity().getString(R.string.Message_UILabel_Alert_NotSupportFuncByCamSetting);
            }
        } else if (view.getId() == R.id.topmenu_rc) { // リモートキャプチャー

            // CardProtect取得結果がnullの場合を判定する
            final String cardProtectStrVal = cameraInfo.getInfoStatus("CardProtect");
            // A missing CardProtect value counts as not protected; only the exact text "TRUE"
            // counts as protected.
            final boolean cardProtect =
                (cardProtectStrVal != null)? "TRUE".equals(cardProtectStrVal) : false;
            // リモート撮影プロパティの確認
            final String rc_operating_status =
                    cameraInfo.getInfoStatus("RemoteCapture_Operating");
            // リモート撮影実行
            if (rc_operating_status == null) {
                // プロパティがない場合はメッセージ表示(処理なし)
                message =
                    getActivity().getString(
                        R.string.Message_UILabel_Alert_NotSupportFuncByCamera);
            } else if( "FALSE".equals( rc_operating_status ) ){
                // FALSE(リモート撮影無効設定)の場合はメッセージ表示
                message =
                    getActivity().getString(
                		R.string.Message_UILabel_Alert_NotSupportFuncByCamSetting);
            } else if( cardProtect ){
                // ロック中のカードへのRemoteCapture実行時メッセージ表示
                message =
                    getActivity().getString(
                		R.string.Message_UIAlert_LockedCard);
            } else {
                // リモート撮影処理を開始する。
                click4LiveView();
                // The lock is held across the lens-confirmation dialog and the remote-capture
                // transition; dialog cancel or exitRemoteCaptureMode decides when it is released.
                mProcessingFlag = true;
            }
        } else if (view.getId() == R.id.topmenu_send
                && !DestinationFlag.isForChina(getActivity().getApplicationContext())) { // 送信
           	// The send button is handled only when DestinationFlag.isForChina is false; otherwise
           	// the click falls to the final else and only releases the lock.
           	if (!mPullOpen && cameraInfo.getInfoStatusSize() > 0 &&
                    "TRUE".equals(cameraInfo.getInfoStatus("Pull_Operating"))) {
                mPullOpen = true;
          	}
       		
        	if (mPullOpen) {
        		 // 一括取得が可能な場合は取得画面に抜ける
                mPullRequestButtonID = R.id.topmenu_send;
        	    // mPullRequestButtonID makes pullStartNotify open LocationActivity once the pull
        	    // has started, instead of counting images.
        	    mProcessingFlag = startPull();
        	} else {
        		 // 一括取得が不可能なのでナビゲーションを起動する
        	    Intent intent = new Intent(getActivity(),LocationActivity.class);
        	    // Without pull support the location screen opens directly, and the lock is
        	    // released because no request is pending.
        	    getActivity().startActivity(intent);
        	    mProcessingFlag = false;
           	}
        } else if (view.getId() == R.id.topbar_disconnect) {
            // 切断ボタン
            if (DEBUG) Log.v(TAG, "onClickView() disconnect clicked mProcessingFlag:" + mProcessingFlag);
            String title = null;
            // A camera with hasModeA gets a power-off question and a power-off request; any other
            // camera gets a plain disconnect question.
            if (cameraInfo.hasModeA()) {
        		title =
                    getActivity().getString(R.string.Message_UILabel_Alert_PowerOffCamera);
                mPowerOff = true;
        	} else {
                title =
                    getActivity().getString(R.string.Message_UILabel_Alert_DisconnectCamera);
                mPowerOff = false;
        	}

        	// While this dialog is open, camera handling is blocked. OK sends the disconnect
        	// request with the lock still held, and any other result releases the lock. Both paths
        	// lift the block.
        	DialogManager disconnectDlg = new DialogManager(new DialogManager.DialogListener(){
        	    @Override
        	    public void onOpenDialog() {
        	        CmnUtil.setBlockCameraStatus(true);
        	    }

                @Override
                public boolean onCloseDialog(DialogManager.DialogResult result) {
                    if (result == DialogManager.DialogResult.OK) {
                        // The request uses source PUSHWAIT, so its reply reaches
                        // disconnectRspNotify past the source filter there.
                        CmnUtil.requestDisconnect(mPowerOff, getActivity(), RequestCommand.RequestSrcType.PUSHWAIT);
                    } else {
                        mProcessingFlag = false;
                    }
                    CmnUtil.setBlockCameraStatus(false);
                    return true;
                }});
        	
        	AlertDialog dlg = disconnectDlg.create(getActivity(),
                    null, null, title,
                    R.string.Common_AnyCtrl_Yes,
                    R.string.Common_AnyCtrl_No,
                    true);
            // If the dialog could not be created, no close callback will ever release the lock, so
            // it is released here.
            if (dlg == null) {
                mProcessingFlag = false;
            }
        	// Returns early so the shared message dialog at the end is not also shown for this
        	// branch.
        	return;
    

        } else if (view.getId() == R.id.topmenu_camera_settings) {

            // A null message means every NFC rewrite precondition passed.
            message = isAvailableNfcRewrite();

            if (message == null) {
                // CW側カメラ設定画面へ遷移する
                getActivity().showNfcRewriteActivity();
                // 遷移後のサーフェースステータス
                setCurrentSurfaceStatus(SurfaceStatus.TRANSITIOMING_NFC_CIPHER_REWRITE);
            } else {
                // A failed precondition releases the lock now; the message dialog below shows the
                // reason.
                mProcessingFlag = false;
            }
        } else if (view.getId() == R.id.topmenu_remote) {
            // Always answers with the "not supported by camera" message; the lock is released when
            // that dialog closes.
            message =
                getActivity().getString(R.string.Message_UILabel_Alert_NotSupportFuncByCamera);
        } else {
            // Views this surface does not handle only release the lock.
            mProcessingFlag = false;
        }
        
        // Any branch that set a message shows it in the shared dialog, and onDialogClose later
        // releases the lock.
        if (resultCode != 0 || message != null) {
        	if (negativeButtonId == R.string.Common_AnyCtrl_No) {
        		positiveButtonId = R.string.Common_AnyCtrl_Yes;
        	}
            AlertDialog shownDlg = mClickedMessageDlg.create(getActivity(),
                    dlgView, null, message,
                    positiveButtonId,
                    negativeButtonId,
                    true);
            // As with the disconnect dialog, a dialog that could not be created would never
            // release the lock, so it is released here.
            if (shownDlg == null) {
                mProcessingFlag = false;
            }
        }
    }

    /**
     * Called when a dialog closes, and the normal way the click lock is released after a message
     * dialog.
     */
    @Override
    public void onDialogClose() {
        if (DEBUG) Log.v(TAG, "onDialogClose");

        mProcessingFlag = false;
    }

    /**
     * Fixed type value this surface reports to the surface framework.
     */
    @Override
    public int getSurfaceType() {
        return 3;
    }

    // ------------------------------------------ ImageLinkConnectListenerBase ------------------------------------------

    @Override
    public void noticeConnectTo() {
    }

    @Override
    public void connect() {
        if (DEBUG) Log.v(TAG, "connect");
    }

    /**
     * On a lost connection, the push, pull and RC listeners are removed and a disconnect toast is
     * shown. The save count reset and move to the search splash are outside the try, so they still
     * run if that block throws.
     */
    @Override
    public void disconnect() {
        if (DEBUG) Log.v(TAG, "disconnect");

        try {
            // プッシュイベントのリスナ解除
            PushEventNotifier.getInstance().removePushStartEndListener();
            PushEventNotifier.getInstance().removePushReceptionListener();

            // プルイベントのリスナ解除
            PullEventNotifier.getInstance().removePullEventListener();

            // リモート撮影イベントのリスナ解除
            RcEventNotifier.getInstance().removeRcEventListener();

            // The toast is shown inside the try, so a failure here is logged and does not stop the
            // transition below.
            String strDisConnect =
                        getActivity().getString(
                            R.string.Message_UIAlert_Disconnect);
            ToastUtil.showToast(getActivity(), strDisConnect, Toast.LENGTH_SHORT, true);

        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "disconnect exception message=" + e.getLocalizedMessage());
        }

        // Save counters are reset so no stale push result is shown after reconnecting.
        CmnUtil.resetSaveCount();
        SplashBaseActivity.showSplashBaseActivity(getActivity(), 2);
        currentSurfaceStatus = SurfaceStatus.TRANSITIONING_SEARCH;
    }

    @Override
    public void noticeDisconnect() {
        if (DEBUG) Log.v(TAG, "noticeDisconnect");
    }

    /**
     * A camera name change only needs the bottom bar's model text redrawn.
     */
    @Override
    public void updateCameraName() {
        // ボトムバーの機種情報の表示
        updateBottomBar();
    }

    /**
     * Any exception from the generation check is logged and swallowed, so a bad version string
     * cannot break the event callback.
     */
    @Override
    public void versionStatus() {
        if (DEBUG) Log.v(TAG, "versionStatus");

        try {
            CmnUtil.checkCameraGeneration(getActivity(), cameraInfo);
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "versionStatus exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * Capability info may arrive on the callback's own thread, so updateCapability is posted to
     * mHandlerUI and runs on the thread that created this surface.
     */
    @Override
    public void capabilityInfo() {
        if (DEBUG) Log.v(TAG, "capabilityInfo");

        try {
            // 機能提供判定をUIスレッドで行う
            mHandlerUI.post(new Runnable() {
                @Override
                public void run() {
                    updateCapability();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "capabilityInfo exception message=" + e.getLocalizedMessage());
        }
    }

    @Override
    public void cameraReadyNotify() {
    }

    // -------------------------------------------- PushStartEndListener ------------------------------------------

    @Override
    public void pushStart() {
        // Starts tracking a camera push unless camera handling is blocked by an open dialog, in
        // which case the event is ignored.
        if (DEBUG) Log.v(TAG, "pushStart");

        try {
            // While blocked, none of the push state below is set, so the reception callbacks that
            // follow also ignore their data because getDuringPush stays false.
            if( CmnUtil.getBlockCameraStatus() ) {
                if (DEBUG) Log.i(TAG,"block push !!");

                // ブロック時は処理しない
            } else {
                // The during-push flag gates receptionThumbnail, receptionOriginal and
                // receptionTotalCount, and tells onResumeMain to route to the push screen.
                CmnUtil.setDuringPush(true);
                CmnUtil.setNoSaveChange(false);
                // プッシュエラーを初期化
                CmnUtil.resetSaveCount();
                // ステータスバーの高さをセットする
                CmnUtil.setStatusBarHeight(getActivity());
                // Only an app status of true opens the push screen now; otherwise onResumeMain
                // opens it on the next resume because the during-push flag is set.
                if (CmnUtil.getAppStatus()) {
                    getActivity().showPushReceptionActivity();
    
                    currentSurfaceStatus = SurfaceStatus.TRANSITIONING_PUSH;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "pushStart exception message=" + e.getLocalizedMessage());
        }
    }

    @Override
    public void pushEnd(int total, int index, boolean endFlag) {
        // Ends push tracking. A push that ends while the app status is false leaves
        // mBackPushEndFlg set for the next resume; one that ends in the foreground just resets the
        // error counts.
        if (DEBUG) Log.v(TAG, "pushEnd(Total:" + total + ", Index:" + index + ", EndFlag:" + endFlag + ")");

        try {
            CmnUtil.setDuringPush(false);
            // App status false: on success a save-complete message is posted to the UI handler,
            // and on failure the save error count is reset.
            if (!CmnUtil.getAppStatus()) {
                if (endFlag) { // 正常保存時
                	mHandlerUI.post(new Runnable() {
					    @Override
					    public void run() {
						    // 保存完了表示
					        CmnUtil.showSaveEnd(getActivity(), false, false, true,
                                    CmnUtil.SaveResultStatus.SUCCESS);
					    }
				    }); 
                } else {
                    CmnUtil.resetSaveCount(); // 保存エラーカウントを初期化
                }
                // Tells the next onResumeMain to open the push reception screen even though the
                // during-push flag is now false.
                mBackPushEndFlg = true;
            } else {
                // プッシュエラーを初期化
                CmnUtil.resetSaveCount();
                // A push that ended in the foreground needs no follow-up screen on the next
                // resume.
                mBackPushEndFlg = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "pushEnd exception message=" + e.getLocalizedMessage());
        }
    }

    // ---------------------------------------- PushReceptionListener ----------------------------------------

    @Override
    public void receptionThumbnail(int number, int index, ReceptionThumbnailData thumbnailData, String path) {
        // Counts one received thumbnail toward the save totals, but only while a push is being
        // tracked.
        if (DEBUG) Log.v(TAG, "receptionThumbnail(number:" + number + ", index:" + index +
                ", type:" + thumbnailData.getType() + ", originalWidth:" + thumbnailData.getOriginalWidth()+
                ", originailHeight:" + thumbnailData.getOriginalHeight() + ", geotag:" + thumbnailData.isGeotag()+
                ", captureTime:" + thumbnailData.getCaptureTime() + ", path:" + path + ")");

        try {
            // Thumbnails arriving outside a tracked push, for example after a blocked pushStart,
            // are ignored.
            if (!CmnUtil.getDuringPush()) {
                if (DEBUG) Log.i(TAG, "duringPush==false !!");
            } else {
                boolean success;
                // A null or empty path counts as a failed save; any other path counts as a
                // success.
                if(null==path || path.equals("")){
                    success=false;
                }else{
                    success=true;
                }
                boolean isMovie;
                // Thumbnail types 2 and 128 are counted as movies in the error tally; every other
                // type is counted as a still image.
                if (thumbnailData.getType() == 2 ||
                        thumbnailData.getType() == 128)
                {
                    isMovie=true;
                }else{
                    isMovie=false;
                }
                
                // The total is overwritten with each thumbnail's number, so the last event decides
                // the stored total.
                CmnUtil.setTotalSaveCount(number);
                CmnUtil.updateErrorSaveCount(success, isMovie);
                CmnUtil.setPushPath(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "receptionThumbnail exception message=" + e.getLocalizedMessage());
        }
    }

    @Override
    public void receptionOriginal(int number, int index, int total, int progress, boolean preparing, String path) {
        // Stores the current index, progress and total for the push screen, again only while a
        // push is tracked.
        if (DEBUG) Log.v(TAG, "receptionOriginal(number:" + number + ", index:" + index + ", total:" + total +
                ", progress:" + progress + ", path:" + path + ")");

        try {
            if (!CmnUtil.getDuringPush()) {
                if (DEBUG) Log.i(TAG, "duringPush==false !!");
            } else {
            	CmnUtil.setPushIndex(index);
            	CmnUtil.setPushProgress(progress);
            	CmnUtil.setTotalSaveCount(number);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "receptionOriginal exception message=" + e.getLocalizedMessage());
        }
    }

    @Override
    public void receptionTotalCount(int number, int index) {
        // A new total count starts a fresh batch: index, progress and error counts are zeroed
        // before the new total is stored.
        if (DEBUG) Log.v(TAG, "receptionTotalCount(number:" + number + ", index:" + index + ")");

        try {
            if (!CmnUtil.getDuringPush()) {
                if (DEBUG) Log.i(TAG, "duringPush==false !!");
            } else {
                CmnUtil.setPushIndex(0);
        		CmnUtil.setPushProgress(0);
            	// プッシュエラーを初期化
            	CmnUtil.resetSaveCount();
        		CmnUtil.setTotalSaveCount(number);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "receptionTotalCount exception message=" + e.getLocalizedMessage());
        }
    }

    // -------------------------------------------- PullEventListener --------------------------------------------
    // 以降のイベントはPULL処理画面上では無視する

    @Override
    public void pullStartNotify(RequestCommand request) {
        // Reacts to a started pull only for requests with source PUSHWAIT or OTHERS, which covers
        // this surface's own requests; a null request skips the check and is processed.
        if (DEBUG) Log.v(TAG, "pullStartNotify");

        // リクエストsrc判定
        if (request != null) {
            // リクエストsrc取り出し
            RequestCommand.RequestSrcType srcType = request.getRequestSrc();
            // Requests from any other source belong to another screen, so the event is ignored.
            if ((srcType != RequestCommand.RequestSrcType.PUSHWAIT) &&
              (srcType != RequestCommand.RequestSrcType.OTHERS)) {
                if (DEBUG) Log.e(TAG, "pullStartNotify request src is invalid. : " + srcType);
                return;
            }
        } else {
            if (DEBUG) Log.v(TAG, "pullStartNotify : request is null.");
        }

        try {
            // While a push is in progress, the started pull is left alone and no image count is
            // requested.
            if (!CmnUtil.getDuringPush()) {
                if (DEBUG) Log.i(TAG, "duringPush=false");
                // ナビゲーションへ遷移させる
                if(mPullRequestButtonID==R.id.topmenu_send){
                    Intent intent = new Intent(getActivity(),LocationActivity.class);
                    getActivity().startActivity(intent);
                    mPullRequestButtonID = 0;
                    mProcessingFlag = false;
                }else{
                    // 画像数を取得し、失敗時はプルを停止する
                    boolean ret = getImageCount();
                    // If the image-count request cannot be sent, the pull is stopped right away,
                    // so the camera is not left in pull mode.
                    if (!ret) stopPull();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "pullStartNotify exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * A finished pull from this surface's request sources releases the click lock; events from
     * other sources are only logged.
     */
    @Override
    public void pullEndNotify(RequestCommand request) {
        if (DEBUG) Log.v(TAG, "pullEndNotify");

        // リクエストsrc取り出し
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if ((srcType != RequestCommand.RequestSrcType.PUSHWAIT) &&
          (srcType != RequestCommand.RequestSrcType.OTHERS)) {
            if (DEBUG) Log.e(TAG, "pullEndNotify request src is invalid. : " + srcType);
        }
        else {
            mProcessingFlag = false;
        }

    }

    /**
     * The camera refusing pull mode is handled like a finished pull: the lock is released for
     * matching sources.
     */
    @Override
    public void pullModeNGNotify(RequestCommand request) {
        if (DEBUG) Log.v(TAG, "pullModeNGNotify");

        // リクエストsrc取り出し
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if ((srcType != RequestCommand.RequestSrcType.PUSHWAIT) &&
          (srcType != RequestCommand.RequestSrcType.OTHERS)) {
            if (DEBUG) Log.e(TAG, "pullModeNGNotify request src is invalid. : " + srcType);
        }
        else {
            mProcessingFlag = false;
        }

    }

    /**
     * The reply to getImageCount. A positive count opens the multi-image pull screen. A count of
     * zero or less shows a "no image" dialog that stops the pull when it closes.
     */
    @Override
    public void imageCountNotify(RequestCommand request, int count) {
        if (DEBUG) Log.v(TAG, "imageCountNotify(count:" + count + ")");

        // Count 1 or more: grouped-ID action info is set to 1 before the pull screen opens, and
        // the status becomes TRANSITIONING_PULL.
        if (count > 0) {
            // グループ化オブジェクトIDのアクション情報を設定
            DataManager.getInstance().setGroupedObjIdActionInfo(1);
            // 画像取得処理画面を開く
            getActivity().showPullMultiImageActivity();

            currentSurfaceStatus = SurfaceStatus.TRANSITIONING_PULL;
        } else {
        	// 保存対象がなければ、一括取得は終了とする
        	DialogManager disconnectDlg = new DialogManager(new DialogManager.DialogListener(){
                @Override
                public void onOpenDialog() {
                    CmnUtil.setBlockCameraStatus(true);
                }

                @Override
                public boolean onCloseDialog(DialogManager.DialogResult result) {
                    // Camera handling stays blocked while the dialog is open; closing it stops the
                    // pull and lifts the block, and onDialogClose-style lock handling is left to
                    // pullEndNotify.
                    stopPull();
                    CmnUtil.setBlockCameraStatus(false);
                    return true;
                }});
        	
        	String title = getActivity().getString(R.string.Message_UIAlert_NoImage);
        	disconnectDlg.create(getActivity(),
                    null, null, title,
                    R.string.Common_AnyCtrl_OK,
                    0,
                    true);
        }
    }

    @Override
    public void idtypeListNotify(RequestCommand request, List<ImageLinkService.ObjectIDType> idtypeList, int startIndex) {
        if (DEBUG) Log.v(TAG, "idtypeListNotify(startIndex:" + startIndex + ")");
    }

    @Override
    public void idtypeListEndNotify(RequestCommand request) {
        if (DEBUG) Log.v(TAG, "idtypeListEndNotify");
    }

    @Override
    public void groupedIdtypeListNotify(RequestCommand request, List<ImageLinkService.GroupObjectIDType> idtypeList, int startIndex) {
    }

    @Override
    public void  groupedImageCountNotify(RequestCommand request, int count) {
    }

    @Override
    public void thumbnailListNotify(RequestCommand request, ArrayList<String> list, int startIndex,
            ArrayList<Integer> idList, ArrayList<Integer> rotationList, ArrayList<Boolean> giotagList,
            ArrayList<Boolean> resourceList) {
        if (DEBUG) Log.v(TAG, "thumbnailListNotify(startIndex:" + startIndex + ")");
    }

    @Override
    public void thumbnailDataNotify(RequestCommand request, ArrayList<String> list, int startIndex,
            ArrayList<Integer> idList, ArrayList<Integer> rotationList, ArrayList<Boolean> giotagList,
            ArrayList<Boolean> resourceList) {
        if (DEBUG) Log.v(TAG, "thumbnailDataNotify(startIndex:" + startIndex + ")");
    }

    @Override
    public void largeThumbnailNotify(RequestCommand request, String path, int index, long objId) {
        if (DEBUG) Log.v(TAG, "largeThumbnailNotify(path:" + path + ", index:" + index + ", objId:" + objId + ")");
    }

    @Override
    public void originalImageNotify(RequestCommand request, String path) {
        if (DEBUG) Log.v(TAG, "originalImageNotify(path:" + path + ")");
    }
    
    @Override
	public void progressStatusNotify(int status, boolean preparing,
			int transCodeProgress) {
		if (DEBUG) Log.v(TAG, "progressStatusNotify(status:" + status + ")");
	}
    
    @Override
    public void resultStatusNotify(boolean result) {
    	if (DEBUG) Log.v(TAG, "resultStatusNotify");
    }

    /**
     * Requested from the GPS flow; the lock stays held only if the pull request was sent.
     */
    @Override
    public void needsStartPullNotify() {
        if (DEBUG) Log.v(TAG, "needsStartPullNotify");

        // GPS情報送信時のプル遷移
        mProcessingFlag = startPull();
    }

    /**
     * GPS sending was cancelled, so nothing is pending and the click lock is released.
     */
    @Override
    public void cancelSendGpsNotify() {
        if (DEBUG) Log.v(TAG, "cancelSendGpsNotify");

        mProcessingFlag = false;
    }

    /**
     * A battery status event stops the activity's location logging service.
     */
    @Override
    public void batteryStatusNotify() {
        if (DEBUG) Log.v(TAG, "batteryStatusNotify");

        // GPSの連動停止
        getActivity().stopLoggingService();
    }

    /**
     * The GPS wait dialog is closed once logging data has been flushed; it may not exist, so null
     * is checked.
     */
    @Override
    public void flashedLogingFileNotify() {
        if(null != mGpsWaitDialog) {
            mGpsWaitDialog.dismiss();
        }
    }

    // ------------------------------------------ GpsEventListener end ------------------------------------------

    @Override
    public void disconnectRspNotify(RequestCommand request, int result) {
        // Handles the reply to the disconnect request from onClickView. A non-zero result shows an
        // error and releases the lock on the UI handler; a zero result leaves the lock held.
        if (DEBUG) Log.e(TAG, "disconnectRspNotify() mProcessingFlag:" + mProcessingFlag);

        // リクエストsrc取り出し
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if ((srcType != RequestCommand.RequestSrcType.PUSHWAIT) &&
          (srcType != RequestCommand.RequestSrcType.OTHERS)) {
            if (DEBUG) Log.e(TAG, "disconnectRspNotify request src is invalid. : " + srcType);
        }
        else {
            // Any non-zero result counts as failure; both the message and the lock release run
            // inside the posted task, so they happen together on the UI thread.
            if (result != 0) {
                // 切断失敗時はエラーメッセージを表示する
                mHandlerUI.post(new Runnable() {
                    @Override
                    public void run() {
                        CmnUtil.showMessage(getActivity(), R.string.Message_UIAlert_Error, true, false);
                        mProcessingFlag = false;
                    }
                });
            }
            if (DEBUG) Log.e(TAG, "disconnectRspNotify() mProcessingFlag2:" + mProcessingFlag);
        }
    }

    /**
     * プル開始.
     */
    private boolean startPull() {
        // Sends the start-pull request (what 1, arg1 1) with source PUSHWAIT and returns whether
        // RequestManager sent it; callers use that result as the new click lock.
        boolean ret;
        try {
	        // A fixed 150 ms pause on the calling thread before sending; an interrupt is only
	        // printed and the request is still sent.
	        Thread.sleep(150);
        } catch (InterruptedException e) {
	        e.printStackTrace();
        }
        // Message.obtain takes a pooled Message; only what and arg1 are filled in for the
        // ImageLink service.
        Messenger serviceMessenger = ImageLinkUtil.getServiceMessenger();
        Message msg = Message.obtain();
        msg.what              = 1;
        msg.arg1              = 1;

        ret = RequestManager.sendRequestForImageLink(serviceMessenger,
                getActivity(), RequestCommand.RequestSrcType.PUSHWAIT, msg);
        return ret;
    }

    /**
     * プル停止.
     */
    private void stopPull() {
        // Same request code and 150 ms pause as startPull, but with arg1 2; the send result is not
        // checked.
        try {
	        Thread.sleep(150);
        } catch (InterruptedException e) {
	        e.printStackTrace();
        }
        Messenger serviceMessenger = ImageLinkUtil.getServiceMessenger();
        Message msg = Message.obtain();
        msg.what              = 1;
        msg.arg1              = 2;

        RequestManager.sendRequestForImageLink(serviceMessenger,
                getActivity(), RequestCommand.RequestSrcType.PUSHWAIT, msg);
    }

    /**
     * 画像数の取得.
     */
    private boolean getImageCount() {
        // Sends request 16 with arg1 1 and returns whether it was sent; the count arrives later
        // through imageCountNotify.
        boolean ret;
        Messenger serviceMessenger = ImageLinkUtil.getServiceMessenger();
        Message msg = Message.obtain();
        msg.what              = 16;
        msg.arg1              = 1;

        ret = RequestManager.sendRequestForImageLink(serviceMessenger,
                getActivity(), RequestCommand.RequestSrcType.PUSHWAIT, msg);
        return ret;
    }

    /**
     * CWでのカメラ状態更新 AAR転送
     */
    @Override
    public void updateNfcData4CW() {
        // Sends request 18 with arg1 1 to the ImageLink service with source PUSHWAIT; the result
        // comes back through nfcUpdateRspNotify.
        Messenger serviceMessenger = ImageLinkUtil.getServiceMessenger();
        Message msg = Message.obtain();
        msg.what              = 18;
        msg.arg1              = 1;

        RequestManager.sendRequestForImageLink(serviceMessenger, getActivity(), RequestCommand.RequestSrcType.PUSHWAIT, msg);
    }

    /**
     * 機能提供種別制御
     * カメラから取得した機能情報に応じてメニュー等を更新する
     */
    private void updateCapability() {
        // Applies the camera's capability info once per attach. It sets save-camera flag bits and
        // refreshes the menu, latches pull and GPS support, may start the power-off timer and auto
        // location send, and computes isMismatchNfcData.
        if (DEBUG) Log.v(TAG, "updateCapability() mInitializedCapability=" + mInitializedCapability);

        try {
        // Skipped until the camera has sent any InfoStatus entries and until the first pass ends;
        // an exception before the last step leaves the guard false, so the next call retries.
        if (!mInitializedCapability && cameraInfo.getInfoStatusSize() > 0) {
            if (CameraInfo.getInstance().getInfoStatus("RemoteCapture_Operating") != null) {
                int saveCameraFlag = CmnUtil.getSaveCameraFlag(getActivity());
                // Bit 4 is added only once and only when RemoteCapture_Operating exists at all;
                // for example 1 becomes 5, and the menu is redrawn just at that moment.
                if ((saveCameraFlag & 4) == 0) {
                    saveCameraFlag = saveCameraFlag | 4;
                    CmnUtil.setSaveCameraFlag(getActivity(), saveCameraFlag);

                    updateTopMenu(); // メニュー表示を更新
                }
            }
            // Bit 2 follows GPS operating status, and only when DestinationFlag.isForChina is
            // false; stored 5 becomes 7.
            if (!DestinationFlag.isForChina(getActivity().getApplicationContext())) {
                if (CmnUtil.getGpsOperatingStatus()) {
                    int saveCameraFlag = CmnUtil.getSaveCameraFlag(getActivity());
                    if ((saveCameraFlag & 2) == 0) {
                        saveCameraFlag = saveCameraFlag | 2;
                        CmnUtil.setSaveCameraFlag(getActivity(), saveCameraFlag);

                        updateTopMenu(); // メニュー表示を更新
                    }
                }
            }

            // 1301以降か確認
            int version = CmnUtil.parseCameraVersion(cameraInfo);
            // Repeats the onAttach version check in case the version was unknown at attach time.
            if (1301 <= version) {
                CmnUtil.setHasConnectedTo1301LaterModel(getActivity(), true);
            }

            boolean needProcessing = false;
            boolean startPullWhenDone = false;
            if (!DestinationFlag.isForChina(getActivity().getApplicationContext())){
                // needProcessing is true only when a latch flips from false to true in this pass,
                // so automatic location sending is tried only for newly seen support.
                if (!mValidSend && "TRUE".equals(cameraInfo.getInfoStatus("GPS_Operating"))) {
                    mValidSend = true;
                    needProcessing = true;
                }
            }
            // The pull latch is checked for every destination, unlike the GPS latch above.
            if (!mPullOpen && "TRUE".equals(cameraInfo.getInfoStatus("Pull_Operating"))) {
                mPullOpen = true;
                needProcessing = true;
            }

            // 端末がロック画面表示中の場合はカメラOFFタイマーを開始
            boolean hasShown = false;
            final KeyguardManager km = (KeyguardManager) getActivity().getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            // While the device shows the lock screen, the one-touch power-off timer is started;
            // KeyguardManager may be missing, so null is checked.
            if (km != null && km.inKeyguardRestrictedInputMode()) {
                hasShown = true;
            }
            if (hasShown) {
                ImageLinkUtil.startPowerOffTimerForOneTouchSmapho();
            };

            // Automatic location sending is skipped while a dialog blocks camera handling; if it
            // runs, the click lock is taken until the GPS flow answers.
            if (needProcessing && !CmnUtil.getBlockCameraStatus()) {
                if (sendAutoSendLocation(startPullWhenDone)) {
                    mProcessingFlag = true;
                }
            }

            // Marked done before the NFC check, so a failure in isMismatchNfcData still stops
            // later passes.
            mInitializedCapability = true;
            if (startPullWhenDone) {
                mProcessingFlag = startPull();
            }
            // Stored for shouldShowNfcRewriteDialog; it is only recomputed here, so it reflects
            // the camera info of this single pass.
            isMismatchNfcData = isMismatchNfcData();
	        }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "updateCapability exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * カメラのNFCタグ内容が本アプリと一致しないか。
     */
    private boolean isMismatchNfcData;

    /**
     * NFCタグ書き換え状態の判定処理
     */
    private boolean isMismatchNfcData() {
        // Returns true only for cameras with parsed version 1402 or 1403 whose NFC URI or AAR
        // entry differs from what this app expects; every other version returns false.
        final boolean mismatch = true;
        final boolean matched = false;
        boolean ret = matched;

        int gen = CmnUtil.parseCameraVersion(cameraInfo);

        // A missing URIData or AARData entry counts as matching, so only a present but different
        // value gives a mismatch.
        if (gen == 1402 || gen == 1403) {
            final String URI = "URIData";
            final String AAR = "AARData";
            String uriValue = cameraInfo.getInfoStatus(URI);
            String aarValue = cameraInfo.getInfoStatus(AAR);

            // The URI must equal one fixed literal, and the AAR must equal this app's package
            // name.
            boolean uriMatch = (uriValue == null) || uriValue.equals("canon-a01");
            boolean aarMatch = (aarValue == null) || aarValue.equals(getActivity().getPackageName());
            // Example: version 1402, URI matches, AAR is another package name, so aarMatch is
            // false and the result is mismatch (true).
            ret = (!uriMatch || !aarMatch)? mismatch : matched;
        }

        return ret ? mismatch : matched;
    }

    /**
     * NFCタグ書き換えが可能か判定する。
     * @return 不可の場合は表示メッセージ、可能な場合はnull
     */
    private String isAvailableNfcRewrite() {

        // Checks the NFC rewrite preconditions in a fixed order and returns the message for the
        // first one that fails, or null when all pass.
        String res = null;
        CameraInfo camInfo = CameraInfo.getInstance();
        boolean isSupportedOS; // 14以上
        boolean isSupportedNfc; // NFC Support device
        boolean isSupportedCamVer; // 1401
        boolean isPullOpen; // Operating this mode <Pull> on the setting menu of the camera

        int version = parseCameraVersion(camInfo);

        if (DEBUG) Log.w("check", String.valueOf(version));

        // First check: API level 14 or higher; below that, the "not supported by software" message
        // is returned.
        isSupportedOS = Build.VERSION.SDK_INT >= 14;
        if (!isSupportedOS) {
            res = getActivity().getString(R.string.Message_UIAlert_NotSuppertedBySoftware);
        } else {
            // NfcAdapter.getDefaultAdapter returns null on devices without NFC, giving the same
            // software message.
            isSupportedNfc = NfcAdapter.getDefaultAdapter(getActivity()) != null;
            if (!isSupportedNfc) {
                res = getActivity().getString(R.string.Message_UIAlert_NotSuppertedBySoftware);
            } else {
                // Only a parsed camera version of exactly 1401 passes; 1402 or 1301, for example,
                // get the "not supported by camera" message.
                isSupportedCamVer = version == 1401;
                if (!isSupportedCamVer) {
                    res = getActivity().getString(R.string.Message_UILabel_Alert_NotSupportFuncByCamera);
                } else {
                    // The last check uses the camera's current Pull_Operating value directly, not
                    // the mPullOpen latch.
                    isPullOpen = "TRUE".equals(CameraInfo.getInstance().getInfoStatus("Pull_Operating"));
                    if (!isPullOpen) {
                        res = getActivity().getString(R.string.Message_UILabel_Alert_NotSupportFuncByCamSetting);
                    }
                }
            }
        }
        return res;
    }

    /**
     * 位置情報自動送信
     * @param startPullWhenDone 送信完了後にPull開始する場合はtrue
     * @return 送信処理の実施有無
     */
    private boolean sendAutoSendLocation(boolean startPullWhenDone) {
        // Tries an automatic GPS location send and returns whether the GPS function started one;
        // it does nothing unless both the pull and GPS latches are set.
        boolean done = false;

        try {
            if (mPullOpen && mValidSend) {
                // When the GPS service reports running, an empty Message (what 0) is sent to its
                // messenger; a RemoteException is only printed and the send check below still
                // runs.
                if (CmnUtil.getGpsServiceStatus()) { // アプリ起動中確認
                    Messenger serviceMessenger = CmnUtil.getServiceMessenger();
                    // Messageオブジェクト生成
                    Message msg = Message.obtain();
                    try {
                        serviceMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // The pull-after-send choice is stored on the shared GpsInfoSendFunction before
                // checkAutoSendGpsInfo reads it.
                gpsInfoSend.setStartPullWhenDone(startPullWhenDone);
                done = gpsInfoSend.checkAutoSendGpsInfo(getActivity(), RequestCommand.RequestSrcType.PUSHWAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "sendAutoSendLocation exception message=" + e.getLocalizedMessage());
        }
        return done;
    }

    /**
     * NFCクレデンシャル書き換えダイアログの表示判定
     * return 表示する場合はtrue
     */
    private boolean shouldShowNfcRewriteDialog() {

        // Decides whether onAttach shows the NFC rewrite prompt. Every condition must hold: API 14
        // or higher, NFC hardware present, no NFC-touch connection, Pull_Operating "TRUE", a
        // stored NFC mismatch, and no shared dialog already showing.
        final boolean show = true;
        final boolean hide = false;
        boolean isSuppotOS;
        boolean isSupportNfc;
        boolean isNfcTouch;
        boolean isPullOpen;

        isSuppotOS = Build.VERSION.SDK_INT >= 14;

        boolean ret;

        if (!isSuppotOS) {
            ret = hide;
        } else {
            isSupportNfc = NfcAdapter.getDefaultAdapter(getActivity()) != null;
            if (!isSupportNfc) {
                ret = hide;
            } else {
                // A connection made by NFC touch (nfcStatus SUCCESS) never gets the prompt.
                isNfcTouch = CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS;
                if (isNfcTouch) {
                    // NFCタッチで接続した場合は表示しない
                    ret = hide;
                } else {
                    isPullOpen = "TRUE".equals(cameraInfo.getInfoStatus("Pull_Operating"));

                    if (!isPullOpen) {
                        ret = hide;
                    } else {
                        // Depends on the field set by updateCapability; if capability info had not
                        // arrived before onAttach, the field is still false and the prompt is not
                        // shown.
                        if (!isMismatchNfcData) {
                            ret = hide;
                        } else {
                            // 既にダイアログ表示中なら表示しない
                            boolean dialogAlreadyRunning = mClickedMessageDlg.isShowing();
                            // The shared dialog can hold only one message, so an open one
                            // suppresses the prompt instead of replacing it.
                            if (dialogAlreadyRunning) {
                                ret = hide;
                            } else {
                                ret = show;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    // =======================================================================
	//  EDSDKのEventHandler連携用リスナの登録(リモートキャプチャーUseCaseに使用)
    // =======================================================================
    /**
     * EDSDK(+ImageLink)のEventHandler連携用リスナ。
     */
    private ConnectedSurface_miscClass.Listener4RcEvent m_listener4RcEvent = null;

    /**
     * 接続済み画面のonResume処理の前処理。
     * リモート撮影用リスナの登録を行い、RemoteCapture実行中からの復帰時は
     * カメラ切断とRCフローの中断処理を行う。
     */
    private void onResume_preProc() {
        // Publishes this instance to ConnectedSurface_miscClass, makes sure the RC listener
        // exists, then either tears down a remote-capture session or runs onResumeMain.
        if (DEBUG) Log.v(TAG, "onResume_preProc");
        // インスタンスを格納しておく。
        ConnectedSurface_miscClass.g_CSInst = this;

        // イベントハンドラ、リスナの登録
        if (m_listener4RcEvent == null) {
            // Created only once per instance and kept across resumes, so onResumeMain always
            // registers the same listener object.
            m_listener4RcEvent = new ConnectedSurface_miscClass.Listener4RcEvent();
        }

        // サーフェースステータスがRemoteCapture実行中の場合
        if (getCurrentSurfaceStatus() == ConnectedSurface.SurfaceStatus.REMOTECAPTURE) {
            // A resume while the status is still REMOTECAPTURE means the user came back from
            // remote capture, so the camera session is closed instead of showing the menu.
            if (DEBUG) Log.v(TAG, "◇Ptpip 切断処理実行");

            // 以降、接続済み画面でのPTPIP切断処理扱い。
            mClickedFlg = true;
            // The click lock is held so no child dialog opens while the teardown runs;
            // exitRemoteCaptureMode or the RC end path sets it again.
            mProcessingFlag = true;  // 内部処理を実施しているので子ダイアログ表示を認めない為
            // ＥＯＳＣｏｒｅにカメラ切断要求を出す
            RC4CW rc4cw = RC4CW.getInstance();
            // If the camera session is still up it is disconnected (a failure is only logged) and
            // exitRemoteCaptureMode runs; otherwise the RC end handler calls back into the resume
            // path.
            if (rc4cw.isConnectedCamera()) {
                final boolean bRet = rc4cw.disconnectCamera();
                if (DEBUG) {
                    if (!bRet) {
                        final String strLog = String.format(
                                "[FAILED]\u25a0EDSDK\u25a0" // ■EDSDK■
                                        + "EOSCore#disconnectCamera()に失敗"
                                        + "  errID=0x%04x\n",
                                rc4cw.getLastErrorID()
                        );
                        Log.v(TAG, strLog);
                    }
                }

                // RemoteCapture切断後の遷移処理
                exitRemoteCaptureMode();
            }
            else {
                if (DEBUG) Log.v(TAG, "EOSCore disconnected Camera");
                ConnectedSurface_miscClass.RcEventHandler.callResumeMain_forRcEnd();
            }
            // The connection mode is cleared on both paths after the teardown.
            rc4cw.clearConnectionMode();
        }
        else {
            // onResume()のメイン処理
            onResumeMain();
        }
    }

    // =======================================================================
    //  リモートキャプチャ(ライブビュー)機能の実装
    // =======================================================================

    /**
     * 「リモートシューティング ボタン」押下時からのフロー開始点。
     */
    private void click4LiveView() {
        // Starts the remote-capture flow from the menu button, with or without the lens-extends
        // confirmation depending on the stored "do not show" setting.
        if (DEBUG) Log.v(TAG, "click4LiveView");

        // 処理抜け用のハンドラ取得
        requestRemoteUsecaseHandler = new Handler();
        // Both handlers are created on the calling thread and replaced on every click; the
        // transition code receives requestRemoteUsecaseHandler.
        rcEventHandler          = new Handler();

        // ダイアログ無表示設定の確認
        boolean isToDisplayLensExtendsMessage = !CmnUtil.getLensExtendsNodisplay(getActivity());

        // The confirmation shows unless the user ticked its checkbox before; that choice is stored
        // by dispMsgBox_RemoteCaptureConfirmation.
        if (isToDisplayLensExtendsMessage) {
            // メッセージダイアログ表示からLiveView開始。
            dispMsgBox_RemoteCaptureConfirmation();
        } else {
            // 無表示設定の場合はダイアログを出さずにLiveViewへ遷移する。
            ConnectedSurface_miscClass.transitionToRemoteCaptureLiveView(requestRemoteUsecaseHandler);
        }
    }

    /**
     * リモートキャプチャー機能の実装
     */
    public void connectRemoteCamera() {

        // Opens the remote-capture connection to the camera's IP address; completion is reported
        // to a Listener4CompleteConnection, and an immediate failure shows an error dialog.
        if (DEBUG) Log.v(TAG, "connectRemoteCamera");

        // ＣＡＭ接続用のＩＰ取得
        final String strIPAddr = cameraInfo.getIPAddr();
        if (DEBUG) {
            final String strLog = String.format(
                    "CamIP ---> \"%s\"\n",
                    strIPAddr
            );
            Log.v(TAG, strLog);
        }

        //-----------------------------------------------------------
        // PTP/IP パケット通信（TCPコネクション）実行
        //-----------------------------------------------------------
        RC4CW rc4cw = RC4CW.getInstance();

        ConnectedSurface_miscClass.Listener4CompleteConnection itfCmpl = new ConnectedSurface_miscClass.Listener4CompleteConnection();

        // A false result means the connection could not be started; success is reported later
        // through the completion listener.
        final boolean bRet = rc4cw.connectCamera(strIPAddr, itfCmpl);

        // API接続失敗の場合
        if (bRet == false)
        {
            // (int) Long.MIN_VALUE is 0, so displayRemoteCaptureTransitionErrorMessage takes its
            // default case and shows the generic failure message.
            final long nErrReason = Long.MIN_VALUE;

            // エラーメッセージ表示
            DialogManager.DialogListener dialogListener = new DialogManager.DialogListener(){
                @Override
                public void onOpenDialog() {
                    CmnUtil.setBlockCameraStatus(true);
                }

                @Override
                public boolean onCloseDialog(DialogManager.DialogResult result) {
                    // Closing the error dialog leaves remote-capture mode and lifts the block set
                    // when the dialog opened.
                    exitRemoteCaptureMode();
                    CmnUtil.setBlockCameraStatus(false);
                    return true;
                }
             };
             displayRemoteCaptureTransitionErrorMessage(nErrReason, dialogListener);
        }

        // Logged on both paths, including after a successful start.
        if (DEBUG) {
            final String strLog = String.format(
                    "■EDSDK■connectCamera(IP指定)"
                            + "  errID=0x%04x\n",
                    rc4cw.getLastErrorID()
            );
            Log.v(TAG, strLog);
        }
    }

    /**
     * RemoteCapture画面から抜ける際の後処理。
     */
    public boolean exitRemoteCaptureMode() {

        // Leaves remote-capture mode and returns whether a use-case stop request was sent; the
        // result also becomes the click lock.
        boolean ret; // フローに応じて、リモートキャプチャモード解除処理を呼び分け

        // With camera status 1, the ImageLink use case is stopped by request; otherwise the RC end
        // handler continues the resume path and the result is false.
        if (cameraInfo.getStatus() == 1) {

            // RemoteUseCase処理を解除する
            ret = stopRemoteCaptureUseCase();
        }
        else {
            // PTPIP通信切断・ソケット解放に伴う処理分岐
            ConnectedSurface_miscClass.RcEventHandler.callResumeMain_forRcEnd();
            ret = false;
        }

        // A sent stop request keeps clicks locked until a later resume; a false result unlocks the
        // menu at once.
        mClickedFlg = ret;
        mProcessingFlag = mClickedFlg; // 内部処理を実施しているので子ダイアログ表示を認めない為

        return ret;
    }

    /**
     * RemoteCaptureのUseCase連携処理を行う。
     * ｗｉｔｈ ＩｍａｇｅＬｉｎｋ Ｕｓｅ－Ｃａｓｅ
     * @return ｔｒｕｅ：成功時、ｆａｌｓｅ：失敗時
     */
    public boolean startRemoteCaptureUseCase() {
        // Sets the remote-capture use case by forwarding true to the shared sender.
        if (DEBUG) Log.v(TAG, "startRemoteCaptureUseCase");

        // 共通のUseCase処理呼び出しに転送する
        return remoteCaptureUseCase_sub(true);
    }

    /**
     * RemoteCapture UseCase連携処理（ｗｉｔｈ ＩｍａｇｅＬｉｎｋ）の共通メソッド。
     * Start/Stopの設定状態を引数で適宜切替える。
     *
     * @param in_bStart ｔｒｕｅ：USECASE設定、ｆａｌｓｅ：USECASE解除
     * @return ｔｒｕｅ：成功時、ｆａｌｓｅ：失敗時
     */
    private boolean remoteCaptureUseCase_sub( final boolean in_bStart )
    {
        // Sends request 100 with arg1 1 to set the use case or 0 to clear it, with source
        // PUSHWAIT, and returns whether it was sent.
        Messenger serviceMessenger = ImageLinkUtil.getServiceMessenger();
        Message msg = Message.obtain();
        msg.what              = 100;

        if (in_bStart) {
            msg.arg1 = 1;
        } else {
            msg.arg1 = 0;
        }
        if (DEBUG) {
            String strLog = "remoteCaptureUseCase_sub : ImageLink SetUsecaseStatus(RemoteCapture:%s) 処理実行 : ";
            strLog = strLog + (in_bStart ? "Start" : "Stop");
            Log.v(TAG, strLog);
        }

        return RequestManager.sendRequestForImageLink(serviceMessenger,
                getActivity(), RequestCommand.RequestSrcType.PUSHWAIT, msg);
    }

    /**
     * RemoteCaptureのUseCase連携を解除する処理を行う。
     * 単純に上記メソッドをＳｔａｒｔ→Ｓｔｏｐにするだけ
     * ｗｉｔｈ ＩｍａｇｅＬｉｎｋ Ｕｓｅ－Ｃａｓｅ
     * @return ｔｒｕｅ：成功時、ｆａｌｓｅ：失敗時
     */
    public boolean stopRemoteCaptureUseCase() {

        // Clears the use case by forwarding false to the shared sender.
        if (DEBUG) Log.v( TAG, "stopRemoteCaptureUseCase" );

        return remoteCaptureUseCase_sub(false);
    }

    // ----------------------------------------------------------------------------------------------------------
    //  メッセージボックス表示
    // ----------------------------------------------------------------------------------------------------------
    public void dispMsgBox_RemoteCaptureConfirmation() {

        // Shows the lens-extends confirmation with a "do not show again" checkbox; OK continues
        // into the remote-capture transition only if the camera is still connected.
        if (DEBUG) Log.v(TAG, "dispMsgBox_RemoteCaptureConfirmation");

        Activity callerActivity = getActivity();
        String strMsg = callerActivity.getString(R.string.Message_UIAlert_LensBarrelExtends);

        //-------------------------------------------------------------------------------------
        // レンズ繰り出し確認ダイアログ表示
        //-------------------------------------------------------------------------------------
        View dlgView = LayoutInflater.from(getActivity()).inflate(R.layout.nodisplay_dialog, null);
        // Declared final so the dialog listener can read the checkbox state when the dialog
        // closes.
        final CheckBox check = (CheckBox)dlgView.findViewById(R.id.check);

        // リスナ設定
        DialogManager.DialogListener dlgListener = new DialogManager.DialogListener(){
               @Override
               public void onOpenDialog() {
                   CmnUtil.setBlockCameraStatus(true);
               }

               @Override
               public boolean onCloseDialog(DialogManager.DialogResult result) {
                   // OK with camera status 1 records that the message was shown, starts the
                   // transition, and saves the checkbox choice; a ticked box on Cancel is not
                   // stored.
                   if ( result == DialogManager.DialogResult.OK && cameraInfo.getStatus() == 1 ) {
                        CmnInfo.setHasShownLensExtendsMessage(true);
    
                        ConnectedSurface_miscClass.transitionToRemoteCaptureLiveView(requestRemoteUsecaseHandler);
    
                        if (check.isChecked()) {
                            // OKで選択時、ダイアログ無表示設定を保持する
                            CmnUtil.setLensExtendsNodisplay(getActivity(), true);
                        }
                   } else {
                       // Cancel, or OK after the camera dropped, ends the flow and releases both
                       // click flags.
                       mClickedFlg = false;  // リモートキャプチャー機能の実行完了(failed)
                       mProcessingFlag = false;
                   }
                   CmnUtil.setBlockCameraStatus(false);
                   return true;
                }};

        // インスタンス生成
        DialogManager lensExtendsMessage = new DialogManager(dlgListener);
        // テキスト設定
        TextView text = (TextView)dlgView.findViewById(R.id.text);
        text.setText(strMsg);
        // ダイアログ表示
        lensExtendsMessage.create(callerActivity, dlgView, null, null,
                R.string.Common_AnyCtrl_OK,
                R.string.Common_AnyCtrl_Cancel,
                true);
    }

    /**
     * RemoteCaptureモード遷移時のエラーメッセージ表示処理。
     *      遷移連鎖の途中でエラーが発生したことをユーザに知らせる。
     *
     * @param in_nErrReason エラー通知の原因
     * @param dialogListener ダイアログのリスナ
     */
    protected AlertDialog displayRemoteCaptureTransitionErrorMessage(
            long in_nErrReason, DialogManager.DialogListener dialogListener )
    {
        // リモートキャプチャエラーメッセージの表示
        DialogManager messageDlg = new DialogManager(dialogListener);

        int nResID;
        // The reason is narrowed to int before the switch; 812 selects the charging message and
        // every other value, including 0, the generic one.
        switch ( (int) in_nErrReason ) {
            case 812:
                nResID = R.string.Message_UIAlert_CannotStartRemoteShootingByCharging;
                break;
            default:
                // 原因不明のエラーメッセージを表示
                nResID = R.string.Message_UIAlert_FailedToShowRemoteCapture;
        }
        String dispMessage =
            getActivity().getString(nResID);

        // Returns the created dialog, which may be null, so callers can detect a dialog that never
        // appeared.
        AlertDialog shownDlg = messageDlg.create(
                getActivity(), null, null, dispMessage,
                R.string.Common_AnyCtrl_OK,
                0,
                true);

        return shownDlg;
    }

    /**
     * 接続エラーを表示する
     */
    @Override
    public void showConnectionErrDialog(CmnInfo.TouchConnectionStatus.ErrorCode component) {
        // Shows a toast about the NFC-touch connection instead of a dialog; the error code is not
        // used, and the toast is suppressed while moving to the NFC rewrite screen.
        Activity activity =
                getActivity();
        if (!isTransitioningNfcCipherRewrite()) {
            String text =
                    activity.getString(R.string.Message_UIAlert_CameraConectedNfcTouch);
            ToastUtil.showToast(activity, text, Toast.LENGTH_LONG, true);
        }
    }

    /**
     * NFC更新処理結果通知
     */
    @Override
    public void nfcUpdateRspNotify(RequestCommand request, int result, Object data) {
        // Shown only when CmnUtil.isEditNfc is false; result 0 gives the success message and -1
        // the failure message in the shared dialog, which is then given id 6.
        if (!CmnUtil.isEditNfc) {

            View dlgView = null;
            String message = null;
            int positiveButtonId = R.string.Common_AnyCtrl_OK;
            int negativeButtonId = 0;

            if (result == 0) {
                message = getActivity().getString(R.string.Message_UIAlert_NfcRewriteSucceeded);
            } else if (result == -1) {
                message = getActivity().getString(R.string.Message_UIAlert_RewriteNfcTagDataViaWifi_Failed);
            }

            mClickedMessageDlg.create(getActivity(),
                    dlgView, null, message,
                    positiveButtonId,
                    negativeButtonId,
                    true);
            mClickedMessageDlg.setId(6);
        }
    }

    /**
     * "NFCクレデンシャル変更"コマンドによる遷移中か判定する。
     * @return 遷移中の場合　"true",　それ以外の場合 "false"
     */
    private boolean isTransitioningNfcCipherRewrite() {
        // True only while the status is the NFC rewrite transition set by the camera-settings
        // click.
        return getCurrentSurfaceStatus() == SurfaceStatus.TRANSITIOMING_NFC_CIPHER_REWRITE;
    }

    /**
     * Created when the instance is constructed and bound to that thread's Looper; every posted and
     * delayed task in this class runs through it.
     */
    private final Handler mHandlerUI = new Handler();

    /**
     * Exposes the same handler, so code outside this class can post to the thread this surface
     * uses.
     */
    public Handler get__mHandlerUI (){
		return mHandlerUI;
    }

}
