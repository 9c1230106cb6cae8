/*
 * Runs BLE camera discovery and pairing, and passes a chosen paired camera on to either a Wi-Fi
 * handover or a BLE remote-control session. getInstance(Context) builds one shared manager, which
 * initializes BLE, registers for SDK events and starts a one-minute watchdog timer. handleEvent
 * then drives the state held in ActionBleCamera and refreshes the paired and unpaired maps and the
 * single BlePairingDialog. Progress reaches the UI through the BleWifiHandoverCallback given to
 * setListener, and the static helpers answer paired-camera questions from the SDK's connected
 * list, counting only initialized cameras. stop() clears the shared static references unless an
 * alert, a pairing or a Wi-Fi connection still needs them.
 */
package jp.co.fenrovex.ic.cameraconnect.blepairing;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrovex.eos.EOSBLEAdapter;
import com.fenrovex.eos.EOSBLECamera;
import com.fenrovex.eos.EOSBLERemoteControlService;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.SplashActivity;
import jp.co.fenrovex.ic.cameraconnect.mode.CameraConnectModeStatus;

/**
 * BLE機能ペアリング管理
 */
public class BlePairingManager implements EOSEventListener {
    private static String TAG = BlePairingManager.class.getSimpleName();
    /**
     * Read once when the class loads; it gates the debug logs and stack traces, while the Log.w
     * warnings in the catch blocks are written either way.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();

    /** BLE カメラデバッグ用Toast通知 Key */
    public static final String BLE_CAMERA_DEBUG_TOAST = "ble_camera_debug_toast";

    /**
     * Created lazily by getInstance(Context), and only on supported devices. stop() can set it
     * back to null, and the watchdog timer stops re-arming once it is null; the next
     * getInstance(Context) then builds a new manager and runs initializeBle again.
     */
    private static BlePairingManager mInstance;
    /**
     * Last non-null context passed to getInstance(Context). It is used for dialog creation and
     * string lookup, and stop() clears it; showPairedDialog and addDevice build no dialog while it
     * is null.
     */
    private static Context mContext;

    private static String DEFAULT_NICKNAME = "CC";
    /**
     * Passed to EOSCore.initializeBle. It is read from CmnUtil.getNickName only when a new
     * instance is created, and falls back to DEFAULT_NICKNAME when that returns null.
     */
    private static String mNickname = DEFAULT_NICKNAME;

    /**
     * Built in getInstance(Context) with the no-argument Handler constructor, so it runs work on
     * the Looper of the thread that first created the instance. It posts the rescan after a
     * pairing completes and the camera-initiated handover request.
     */
    private static Handler mHandler;
    /**
     * Carries a generation number. A posted timer tick only runs and re-arms while its id equals
     * this handler's number, so an old timer loop dies once stop() and a new getInstance(Context)
     * replace the handler.
     */
    private static BlePairingHandler mInitializeHandler;
    /**
     * The one pairing dialog at a time, shared by the paired-list, paired-select and
     * unpaired-select flows. Its State decides which device updates it accepts, and this class
     * sets the field to null whenever it dismisses the dialog itself.
     */
    private static BlePairingDialog mBleDialog;

    /**
     * Set when the lens warning dialog is built. isLensErrorDialogExisted reads only this
     * reference, which closeRemoteControlLensAlertDialogForDC dismisses and resets.
     */
    private static DialogManager mLensExtendsMessage;

    /**
     * Passed to EOSBLEAdapter.setNotifyDebugLog after a successful initializeBle; false keeps the
     * SDK's own debug notifications off.
     */
    private final static boolean BLE_SDK_DEBUG = false;
    /**
     * Fixed when the class loads. When false, getPairedCameraCount, getTopBleCameraOfPairedList
     * and getTopNameOfPairedList return 0 or null, and getInstance(Context) never creates an
     * instance.
     */
    private final static boolean isSupportDevice = SplashActivity.isBleSupportDevice();

    /**
     * Upper bound for BlePairingHandler numbers, which run from 1 to 999 and then wrap back to 1.
     */
    private static final int INITIALIZE_HANDLER_MAX_COUNT = 999;

    /**
     * Alert shown by checkStateForPairing. While it is non-null no second alert is created, and
     * its close callback resets it.
     */
    private DialogManager mDialog = null;

    /**
     * Records whether this class last started or stopped the scan. initializeBleScan restarts
     * scanning only while it is true.
     */
    private boolean isSearching;

    // ボンディング処理がリトライアウトしたとみなす回数
    private static final int BONDING_RETRY_OUT_COUNT = 4;
    /**
     * Logged as the handler number when mInitializeHandler is null; it appears only in debug
     * output.
     */
    private static final int INITIALIZE_HANDLER_MISS_COUNT = -1000;

    // 次回スキャン初期化処理を呼ぶまでの時間（1分）
    private static final int SCAN_INITIALIZE_INTERVAL_TIME = 1000 * 60;
    // Dialog を閉じる場合の待ち時間（1秒）
    private static final int DIALOG_DISMISS_WAIT_TIME = 1000;

    // Handler 生成毎に +1 する番号（INITIALIZE_HANDLER_MAX_COUNT を超えたら 1 に戻す）
    private static int handlerNumber = 1;

    /**
     * UI-side receiver of pairing and handover progress, registered through setListener. Most
     * notifications come from handleEvent or from SDK completion handlers, not from direct calls.
     * addDevice uses the two boolean queries to skip dialog work while the activity is in the
     * background or another dialog is up.
     */
    public interface BleWifiHandoverCallback {
        /**
         * Obj is either the BlePairingDialog or the DialogManager alert. isCancel is true only
         * when the dialog being shown is in UN_PAIR_SELECT state.
         */
        void onShowBleDialog(Object Obj, boolean isCancel);
        void onCloseBleDialog();
        /**
         * isClear is true only when connectBleCamera completes with the one SDK error ID that
         * requestForPairing treats as retryable.
         */
        void onCancelBlePairing(boolean isClear);
        void onStartBlePairing();
        /**
         * Receives INITIALIZED after a successful pairing or after the unpaired dialog closes
         * without cancellation, and receives NONE after every BLE disconnect event.
         */
        void onBleConnectStateChanged(status status);
        void onCanceledWifiHandover();
        /**
         * Given success with the camera's auto-connect SSID, password, BSSID and IP address, or
         * failure with nulls. waitTime comes from the camera's auto-connect wait value, or 8000
         * when that value is not available.
         */
        void onResultForWifiHandoverReq(boolean isSuccess, String ssId, String password, String bssid, String ipAddr, int waitTime);
        /**
         * Called after the watchdog has forcibly reinitialized BLE and when the camera being
         * handled disconnects.
         */
        void onClearReinitialized();

        /**
         * addDevice uses both queries: nothing is added while the activity is not in the
         * foreground, or while another dialog shows and the pairing dialog does not.
         */
        boolean isShowBleAnyDialog();
        boolean isActivityForeground();
    }

    /**
     * Called after the lens warning dialog closes with either result.
     */
    public static interface LensErrorDialogCloseCallback {
        void onCloseLensErrorDialog();
    }

    /**
     * Called only after a forced remote-control session start completes without error.
     */
    public static interface BleSessionStatusCallback {
        void onResponseSessionChanged();
    }

    /**
     * Null until setListener is called. Many paths skip their notifications while it is null, and
     * requestFunction refuses to start anything at all.
     */
    private BleWifiHandoverCallback mHandoverCallback;

    /**
     * Initialized cameras from the SDK's connected list, keyed by Bluetooth device address, so a
     * duplicate address keeps only the last camera. It is created only when initializeBle succeeds
     * in the constructor, and showPairedDialog hands it to the dialog.
     */
    private Map<String, EOSBLECamera> mPairedList;
    /**
     * Detected cameras that are requesting pairing, keyed the same way. checkDismissForDialog
     * closes the unpaired dialog when it is empty.
     */
    private Map<String, EOSBLECamera> mUnPairList;
    /**
     * Lock objects held while updateLocalPairedList and updateBleDeviceList clear and refill the
     * two maps.
     */
    private Object mPairedListSynchronized = new Object();
    private Object mUnPairListSynchronized = new Object();

    /**
     * Set to true just before this class dismisses a dialog, so the dismiss listeners treat the
     * close as a cancellation. The unpaired dialog then disconnects a camera still pairing, and
     * the paired dialog clears BleCameraInfo. It is reset to false on every show and after every
     * dismiss.
     */
    private boolean isPairingCancel;

    // ペアリング中のまま状態が進まない場合の対処用 ( 未ボンディングカウント )
    private int notyetBondedCount = 0;

    /**
     * State of the single camera being acted on. NONE and INITIALIZED are the only states in which
     * scan results open or fill dialogs. BLE_PAIRING and BLE_CONNECTED make start() and stop()
     * leave the scan and listener alone. ALERT and WIFI_CONNECTING keep stop() from clearing the
     * static references.
     */
    public enum status {
        NONE,
        BLE_PAIRING,
        BLE_CONNECTED,
        INITIALIZED,
        HANDOVER,
        WIFI_CONNECTING,
        WIFI_CONNECTED,
        ALERT
    }

    /**
     * Created only when EOSCore reports BLE support. The instance methods use it without a null
     * check, so they depend on that support.
     */
    private ActionBleCamera mActionBleCamera;

    /**
     * Holds the camera currently being paired, handed over or opened for remote control, together
     * with its status. A non-null getBleAddress marks an operation in progress, and both
     * requestForPairing and requestFunction refuse to start while it is set.
     */
    private static class ActionBleCamera {
        private EOSBLECamera mCamera;
        private status mStatus = status.NONE;

        public ActionBleCamera() {
        }

        public void setCamera( EOSBLECamera camera ) {
            mCamera = camera;
        }
        public status getStatus() {
            return mStatus;
        }
        /**
         * Moving to WIFI_CONNECTED, INITIALIZED or NONE also forgets the camera, so getBleAddress
         * returns null and new requests are allowed again. Every other state keeps whatever camera
         * was last set.
         */
        public void setStatus( status inStatus ) {
            if( (inStatus ==  status.WIFI_CONNECTED) ||
                (inStatus ==  status.INITIALIZED)    ||
                (inStatus ==  status.NONE) ) {
                mCamera = null;
            }
            mStatus = inStatus;
        }
        /**
         * Returns null when no camera is held, which is the condition the request methods check.
         */
        public String getBleAddress() {
            String bleAddress = null;
            if( mCamera != null ) {
                bleAddress = mCamera.getBleAddress();
            }
            return bleAddress;
        }
        /**
         * Acts only in the middle of pairing, meaning BLE_PAIRING or BLE_CONNECTED with a camera
         * set. It disconnects that camera and resets to NONE without going through setStatus. In
         * any other state, such as HANDOVER, it does nothing.
         */
        public void cancelPairing() {
            if( (mCamera != null ) && (( mStatus == status.BLE_PAIRING ) || ( mStatus == status.BLE_CONNECTED ) ) ) {
                if(DEBUG) Log.e(TAG,"cancelPairing : EOSBLECamera.disconnect() [ "+mCamera.getBleDeviceName()+" ]" );
                mCamera.disconnect();
                mCamera = null;
                mStatus = status.NONE;
            }
        }
    }

    //---------------------------------------------------
    // BLE カメラデバッグ用Toast通知設定の取得
    //---------------------------------------------------
    public static boolean getBleCameraDebugToast(Context context) {
        // Returns false when the preference has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(BLE_CAMERA_DEBUG_TOAST, false);
    }

    //---------------------------------------------------
    // 要求されているカメラ機能を返す
    //---------------------------------------------------
    public static BleCameraInfo.Function getFunction(){
        // Reads the function stored in the BleCameraInfo singleton. setRequestFunction sets it
        // from a button, and a camera-initiated handover request sets it to TOP_MENU.
        return BleCameraInfo.getInstance().getFunction();
    }

    //---------------------------------------------------
    // BLEカメラ　ペアリング済のカメラの数を返す
    //
    //      Return   :ペアリング済カメラの数
    //---------------------------------------------------
    public static int getPairedCameraCount() {
        // Counts only cameras that report isCameraInitialized. For example, a connected list of
        // three cameras with two initialized gives 2. Any exception while reading the list makes
        // the result 0.
        int count = 0;
        if(isSupportDevice) {
            try {
                // Copying into a local ArrayList first means the loop walks a snapshot of the
                // SDK's collection rather than the collection itself.
                ArrayList<EOSBLECamera> connectBleCameraList = new ArrayList<EOSBLECamera>();
                connectBleCameraList.addAll(EOSCore.getInstance().getConnectBleCameraList());
                if (null != connectBleCameraList) {
                    for (EOSBLECamera eosBleCamera : connectBleCameraList) {
                        if (eosBleCamera.isCameraInitialized()) {
                            count++;
                        }
                    }
                }
            } catch(Exception ex) {
                if(DEBUG) ex.printStackTrace();
                count = 0;
                Log.w(TAG,"Exception(" + ex.getMessage() + ") [getPairedCameraCount : initial value = "+count+"]");
            }
        }
        if(DEBUG) Log.d(TAG, "getPairedCameraCount : " + count + " / isSupportDevice : " + isSupportDevice + " / Instance Hash( " + (mInstance == null ? mInstance : mInstance.hashCode()) + " )");
        return count;
    }

    //---------------------------------------------------
    // BLEカメラ　ペアリング済リストの最初のカメラを取得
    //
    //      Return   : ペアリング済リストの最初のカメラ
    //---------------------------------------------------
    public static EOSBLECamera getTopBleCameraOfPairedList() {
        // Returns the first initialized camera in the SDK's list order. It returns null when none
        // is initialized, on an unsupported device, or when reading the list throws.
        EOSBLECamera topBleCamera = null;
        if(isSupportDevice) {
            try {
                ArrayList<EOSBLECamera> connectBleCameraList = new ArrayList<EOSBLECamera>();
                connectBleCameraList.addAll(EOSCore.getInstance().getConnectBleCameraList());
                if (null != connectBleCameraList) {
                    for (EOSBLECamera connectedBleCamera : connectBleCameraList) {
                        if (connectedBleCamera.isCameraInitialized()) {
                            topBleCamera = connectedBleCamera;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                if (DEBUG) ex.printStackTrace();
                topBleCamera = null;
                Log.w(TAG, "Exception(" + ex.getMessage() + ") [getTopBleCameraOfPairedList : initial value = " + topBleCamera + "]");
            }
        }
        if(DEBUG) Log.d(TAG, "getTopBleCameraOfPairedList : " + (topBleCamera != null ? topBleCamera.getBleDeviceName() : null));
        return topBleCamera;
    }

    //---------------------------------------------------
    // BLEカメラ　ペアリング済リストの最初のカメラの名前を取得
    //
    //      Return   : ペアリング済リストの最初のカメラ名
    //---------------------------------------------------
    public static String getTopNameOfPairedList() {
        // Same scan as getTopBleCameraOfPairedList, but returns that camera's BLE device name, or
        // null in the same cases.
        String topPairingCameraName = null;
        if(isSupportDevice) {
            try {
                ArrayList<EOSBLECamera> connectBleCameraList = new ArrayList<EOSBLECamera>();
                connectBleCameraList.addAll(EOSCore.getInstance().getConnectBleCameraList());
                if (null != connectBleCameraList) {
                    for (EOSBLECamera eosBleCamera : connectBleCameraList) {
                        if (eosBleCamera.isCameraInitialized()) {
                            topPairingCameraName = eosBleCamera.getBleDeviceName();
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                if (DEBUG) ex.printStackTrace();
                topPairingCameraName = null;
                Log.w(TAG, "Exception(" + ex.getMessage() + ") [getTopNameOfPairedList : initial value = " + topPairingCameraName + "]");
            }
        }
        if(DEBUG) Log.d(TAG, "getTopNameOfPairedList : " + topPairingCameraName);
        return topPairingCameraName;
    }

    //---------------------------------------------------
    // BLEカメラのペアリング済カメラを持っているか
    //---------------------------------------------------
    public static boolean hasPairedCamera() {

        boolean hasPairCam  = false;

        // Delegates to getPairedCameraCount, so an unsupported device or a failed list read also
        // reports false.
        int num = getPairedCameraCount();
        if (num > 0) {
            // ペアリング済カメラの数が1以上のときtrue
            hasPairCam = true;
        }

        return hasPairCam;
    }

    //---------------------------------------------------
    // BLEカメラ　レンズ伸びエラーダイアログ表示有無を返す
    //---------------------------------------------------
    public static boolean isLensErrorDialogExisted() {
        boolean existed = true;
        if(null == mLensExtendsMessage) {
            existed = false;
        }
        return existed;
    }

    //---------------------------------------------------
    // BLEカメラ　ペアリングダイアログ表示有無を返す
    //---------------------------------------------------
    public static boolean isDialogShowing() {
        // Needs both an instance and a dialog; after stop() has cleared the instance it reports
        // false even if a dialog object remains.
        boolean showing = false;
        if( (mInstance != null) && (mBleDialog != null) ) {
            showing = mBleDialog.isShowing();
        }
        return showing;
    }
    //---------------------------------------------------
    // BLEカメラダイアログ表示を閉じる
    //---------------------------------------------------
    public static void closeDialog() {
        // Goes through cancelBlePairingDialog so that isPairingCancel is set and the dismiss
        // listeners handle the close as a cancellation.
        if( (mInstance != null) && (mBleDialog != null) ) {
            if(mBleDialog.isShowing()) {
                mInstance.cancelBlePairingDialog();
            }
        }
    }
    //---------------------------------------------------
    // BLEカメラダイアログ表示のリトライ
    //---------------------------------------------------
    public static void retryShowDialog() {
        // Re-reads the SDK lists and feeds them to the dialog again; it does nothing while there
        // is no instance.
        if(mInstance != null) mInstance.updateBleDeviceList();
    }
    //---------------------------------------------------
    // BLEカメラ 未ペアリングダイアログのペアリング要求中有無を返す
    //
    //      return :　true 未ペアカメラ入力待ちダイアログ表示中
    //                false 未ペアカメラ入力待ちダイアログ表示していない
    //---------------------------------------------------
    public static boolean isUnpairedDialogRequesting() {
        // True only when the pairing dialog is showing and reports a pending pairing request.
        boolean isUnPairedCallRequesting = false;
        if( (mInstance != null) && (mBleDialog != null) ) {
            if(mBleDialog.isShowing()) {
                if(mBleDialog.isPairRequesting()) {
                    isUnPairedCallRequesting = true;
                }
            }
        }
        return isUnPairedCallRequesting;
    }
    //---------------------------------------------------
    // BLEカメラ　インスタンスの取得
    //---------------------------------------------------
    public static BlePairingManager getInstance() {
        // Returns null before the first getInstance(Context) on a supported device and after
        // stop() has cleared the instance.
        return mInstance;
    }

    //---------------------------------------------------
    // BLEカメラ　インスタンスの取得（未生成の場合は生成する）
    //
    //      in    :　context = Context情報
    //      Return   : BlePairingManager のインスタンス
    //---------------------------------------------------
    public static BlePairingManager getInstance(Context context) {
        // The nickname and both handlers are set only when a new instance is built, but any
        // non-null context replaces mContext on every call. A null context leaves the stored one
        // in place.
        if (isSupportDevice) {
            if (mInstance == null) {
                String nickname = CmnUtil.getNickName(context);
                mNickname = null != nickname ? nickname : DEFAULT_NICKNAME;

                // The no-argument Handler constructor binds to the calling thread's Looper, so the
                // call that creates the instance has to come from a thread that has one.
                mHandler = new Handler();
                // Both handlers must exist before the constructor runs, because the constructor
                // starts the interval timer on mInitializeHandler.
                mInitializeHandler = new BlePairingHandler();
                mInstance = new BlePairingManager();
            }
            if(DEBUG) Log.d(TAG, "getInstance : mContext = " + (mContext==null ? mContext : mContext.hashCode()) +
                                 " / context = " + (context==null ? context : context.hashCode()));
            if (context != null) {
                mContext = context;
            }
        }
        return mInstance;
    }

    //---------------------------------------------------
    // レンズ伸び警告メッセージの表示
    //   in  : context = Context情報
    //         callback = セッション変更通知コールバック
    //         bleCamera = 対象BLE　Camera
    //         closeCallback = ダイアログを閉じたときのコールバック
    //---------------------------------------------------
    public static void showRemoteControlLensAlertDialogForDC(Context context, BleSessionStatusCallback callback,
                                                             EOSBLECamera bleCamera,
                                                             LensErrorDialogCloseCallback closeCallback) {

        // When the "do not show again" flag is set, the dialog is skipped and the forced session
        // start runs at once. Otherwise camera blocking is switched on while the dialog is open.
        // OK stores the checkbox choice and forces the start, Cancel only lifts the block, and
        // closeCallback is told about the close either way.
        if(!isSupportDevice){
            return;
        }

        // 「今後表示しない」が設定されていない場合はダイアログを表示する
        if (!CmnUtil.getLensExtendsNodisplay(context)) {

            // 表示するメッセージ・レイアウト取得
            String strMsg = context.getString(R.string.Message_UIAlert_BleRemoteControl_LensBarrelExtends);
            // Inflated with a null root because DialogManager.create receives the view directly.
            View dlgView = LayoutInflater.from(context)
                    .inflate(R.layout.nodisplay_dialog, null);

            // リスナー作成
            final CheckBox check = (CheckBox) dlgView.findViewById(R.id.check);
            DialogManager.DialogListener dlgListener = new DialogManager.DialogListener() {
                @Override
                public void onOpenDialog() {
                    // ブロックを開始
                    CmnUtil.setBlockCameraStatus(true);
                }
                @Override
                public boolean onCloseDialog(DialogManager.DialogResult result) {
                    // 選択結果
                    if (result == DialogManager.DialogResult.OK) {
                        if( check.isChecked() ) {
                            // 今後表示しない設定を保存する
                            CmnUtil.setLensExtendsNodisplay(context, true);
                         }
                        // bleCamera may be null, in which case forcedRequestRemoteRec falls back
                        // to the camera held in BleCameraInfo.
                        forcedRequestRemoteRec(callback, bleCamera);
                    }
                    // ブロック解除
                    CmnUtil.setBlockCameraStatus(false);
                    // ダイアログを閉じたことを通知する
                    if(null != closeCallback) {
                        closeCallback.onCloseLensErrorDialog();
                    }
                    return true;
                }
            };
            // 作成
            mLensExtendsMessage = new DialogManager(dlgListener);
            TextView text = (TextView) dlgView.findViewById(R.id.text);
            text.setText(strMsg);
            mLensExtendsMessage.create(context, dlgView, null, null, R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel, true);
        } else {
            // 強制要求処理
            forcedRequestRemoteRec(callback, bleCamera);
        }
    }

    //---------------------------------------------------
    // レンズ伸び警告メッセージの終了処理
    //---------------------------------------------------
    public static void closeRemoteControlLensAlertDialogForDC() {

        if(!isSupportDevice) {
            return;
        }

        // ダイアログが作成されている場合閉じる
        if (null != mLensExtendsMessage) {
            // 表示されているダイアログを閉じる
            mLensExtendsMessage.dismiss();
            mLensExtendsMessage = null;
        }
    }

    //---------------------------------------------------
    // リモート撮影セッションを強制開始する
    //   in        callback = セッション変更通知コールバック
    //             bleCamera = 対象BLEカメラ(Nullの場合は保持しているカメラを使用)
    //---------------------------------------------------
    private static void forcedRequestRemoteRec(BleSessionStatusCallback callback, EOSBLECamera bleCamera ) {
        // Starts the session with REC_FORCE_START. If neither the argument nor BleCameraInfo holds
        // a camera, nothing is sent and no callback happens.
        if(!isSupportDevice){
            return;
        }
        EOSBLECamera forcedBleCamera = bleCamera;
        if(null == forcedBleCamera) {
            // 保持しているBLEカメラを使用する
            forcedBleCamera = BleCameraInfo.getInstance().getBleCamera();
        }

        if (null != forcedBleCamera) {
            final EOSBLECamera retryBleCamera = forcedBleCamera;
            retryBleCamera.startRemoteSeeeion(EOSBLERemoteControlService.REMOCON_SESSION_START_CONTROL.REC_FORCE_START, new EOSBLECamera.EOSBLERemoteControlComplete() {
                @Override
                public int completeRemoconCommand(EOSError eosError, Object object) {
                    // Both conditions are needed: a failed start, or a missing callback, leaves
                    // BleCameraInfo unchanged and tells no one.
                    if (0 == eosError.getErrorID() && null != callback) {
                        BleCameraInfo.getInstance().setBleCamera(retryBleCamera);
                        // セッション開始成功をUIに通知する
                        callback.onResponseSessionChanged();
                    }
                    return 0;
                }
            });
        }
    }

    //---------------------------------------------------
    // BLEカメラ　ペアリング用コンストラクター
    //---------------------------------------------------
    private BlePairingManager() {
        // Everything here depends on EOSCore reporting BLE support. If initializeBle fails, the
        // event listeners, both maps and the watchdog timer are never set up, yet the instance is
        // still returned.
        if (EOSCore.getInstance().isSupportBleFunc()) {
            mActionBleCamera = new ActionBleCamera();
            // setStatus(NONE) already forgets the camera; the explicit setCamera(null) that
            // follows leaves the same result.
            mActionBleCamera.setStatus(status.NONE);
            mActionBleCamera.setCamera(null);

            if(DEBUG) Log.e(TAG, "BlePairingManager[Constructor] : initializeBle[ mNickname : " + mNickname + " ]");
            EOSError error = EOSCore.getInstance().initializeBle(mNickname);
            if (0 == error.getErrorID()) {
                // Core and camera events both reach handleEvent: BLE scan and pairing events as
                // well as the Wi-Fi camera connect and disconnect events.
                EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
                EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);

                // Called before the static setNotifyDebugLog; its return value is not kept.
                EOSBLEAdapter.getInstance();
                EOSBLEAdapter.setNotifyDebugLog(BLE_SDK_DEBUG);

                mPairedList = new HashMap<>();
                mUnPairList = new HashMap<>();

                notyetBondedCount = 0;
                // 一定時間毎のスキャン初期化タイマーを開始
                executeIntervalTimer(mInitializeHandler.getNumber());
            } else if (DEBUG) {
                Log.e(TAG, "initializeBle[ Error : " + error + " ]");
            }
        }
    }

    //---------------------------------------------------
    // BLEカメラ　ペアリングインターバルタイマーセット
    //---------------------------------------------------
    private void setIntervalTimer() {
        // Re-arms the timer only while both the instance and the handler exist, so stop() clearing
        // either of them ends the loop after the current tick.
        if (mInstance != null && mInitializeHandler!=null) {
            executeIntervalTimer(mInitializeHandler.getNumber());
        }
    }

    //---------------------------------------------------
    // BLEカメラ　一定時間毎にBLEスキャンの初期化処理を行う
    //   id が現在の Handler 番号と一致しない場合は処理しない
    //---------------------------------------------------
    private void executeIntervalTimer(int id) {
        // Posts a single tick to run after SCAN_INITIALIZE_INTERVAL_TIME. Each tick re-arms itself
        // through setIntervalTimer, giving one watchdog pass per minute for as long as the id
        // check holds.
        mInitializeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(DEBUG) {
                    int num = INITIALIZE_HANDLER_MISS_COUNT;
                    if(null != mInitializeHandler) {
                        num = mInitializeHandler.getNumber();
                    }
                    Log.d(TAG, "executeIntervalTimer --- run( id : " + id + " ) : Instance Hash [  " + (mInstance == null ? mInstance : mInstance.hashCode()) + " ] / Handler Num : " + num);
                }
                // A tick whose id differs from the current handler's number is dropped without
                // re-arming. For example, a loop started with handler 3 ends once a new manager
                // has built handler 4.
                if (mInstance != null && id == mInitializeHandler.getNumber()) {
                    try {
                        initializeBleScan();
                    } catch(Exception ex) {
                        if(DEBUG) ex.printStackTrace();
                        // An exception from initializeBleScan is logged only, and the timer is
                        // still re-armed on the next line.
                        Log.w(TAG,"Exception(" + ex.getMessage() + ") [executeIntervalTimer : initializeBleScan call ignored]");
                    }
                    setIntervalTimer();
                }
            }
        }, SCAN_INITIALIZE_INTERVAL_TIME);
    }

    //---------------------------------------------------
    // BLEカメラ　スキャンの初期化
    //---------------------------------------------------
    private void initializeBleScan() {
        // Watchdog for a stalled pairing. While in BLE_PAIRING or BLE_CONNECTED, each tick either
        // clears a target that has left both SDK lists or counts one more stalled tick, and past
        // the limit it reinitializes BLE. Separately, an idle search is restarted.
        status eStatus = mActionBleCamera.getStatus();
        if(DEBUG) Log.i(TAG, "initializeBleScan : isSearching = " + isSearching + "  /  mStatus = " + eStatus );
        if( (eStatus == status.BLE_PAIRING) || (eStatus == status.BLE_CONNECTED) ) {
            // BLE_PAIRING / BLE_CONNECTED のまま状態が進まない場合
            // リトライカウントを超えたらBLE全体を再初期化する
            if (notyetBondedCount > BONDING_RETRY_OUT_COUNT) {
                // Reached on the tick after the count has passed BONDING_RETRY_OUT_COUNT. Ticks
                // one to five raise the count from 0 to 5, and the sixth sees 5 > 4, so the full
                // reinit comes about six minutes after the stall began.
                initializeBleScanCore(true);
                EOSBLECamera requestCamera = null;
                ArrayList<EOSBLECamera> connectList = new ArrayList<>();
                // Picks the first connected camera that is not yet initialized as the one to
                // request pairing for again.
                connectList.addAll(EOSCore.getInstance().getConnectBleCameraList());
                for (EOSBLECamera eosBleCamera : connectList) {
                    if (!eosBleCamera.isCameraInitialized()) {
                        requestCamera = eosBleCamera;
                        break;
                    }
                }

                if (requestCamera != null) {
                    if(DEBUG) Log.v(TAG, "initializeBleScan : BONDING_RETRY_OUT_COUNT -> requestForPairing");
                    // 未初期化のカメラがある場合は再接続する
                    requestForPairing(requestCamera);
                } else {
                    if(DEBUG) Log.v(TAG, "initializeBleScan : Clear Status");
                    // Clearing to NONE forgets the camera, and setting isSearching lets the
                    // idle-restart check below also run in this same tick.
                    mActionBleCamera.setStatus(status.NONE);
                    isSearching = true;
                }
                notyetBondedCount = 0;
                if(null != mHandoverCallback) {
                    mHandoverCallback.onClearReinitialized();
                }
            } else {
                // The target is looked up by address in both the connected and the detected lists;
                // if it appears in neither, waiting is pointless, so the state is cleared at once.
                if (!isExistTargetInList()) {
                    // 対象カメラがリストになければ状態をクリアする
                    mActionBleCamera.setStatus(status.NONE);
                    notyetBondedCount = 0;
                } else {
                    notyetBondedCount++;
                }
            }
        }

        // Restarts the scan only when searching is on and no camera is being acted on, and resets
        // the stall count at the same time.
        if (isSearching && ((mActionBleCamera.getStatus() == status.NONE) || (mActionBleCamera.getStatus() == status.INITIALIZED))) {
            // ステータスが NONE or INITIALIZED の場合はスキャンを再起動する
            notyetBondedCount = 0;
            initializeBleScanCore(false);
        }
    }

    //---------------------------------------------------
    // BLEカメラ　スキャン停止・再開
    //   isInit = true の場合はBLE全体を初期化する
    //---------------------------------------------------
    private void initializeBleScanCore(boolean isInit) {
        // The scan is stopped and this listener removed before the optional initializeBle. Both
        // listeners are added back before startBleSearch, so events from the new search reach
        // handleEvent. A failed initializeBle is only logged, and scanning restarts regardless.
        stopBleSearch();
        EOSEventBroadcaster.getInstance().removeEventListener(this);
        if(isInit) {
            // 全体の初期化
            if(DEBUG) Log.i(TAG, "initializeBleScanCore : initializeBle( " + mNickname + " )");
            EOSError error = EOSCore.getInstance().initializeBle(mNickname);
            if (0 != error.getErrorID()) {
                if (DEBUG) Log.e(TAG, "initializeBle[ Error : " + error + " ]");
            }
        }
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
        startBleSearch();
    }

    //---------------------------------------------------
    // BLEカメラ　処理対象のカメラが接続済・検出済リスト内に含まれているかチェック
    //       Return   : 含まれていればtrueそれ以外はfalseを返す
    //---------------------------------------------------
    private boolean isExistTargetInList() {
        // Exact string match on the BLE address against the connected list, then the detected
        // list. With no target camera the result is false.
        boolean isExist = false;
        if (null != mActionBleCamera.getBleAddress()) {
            ArrayList<EOSBLECamera> connectList = new ArrayList<>();
            connectList.addAll(EOSCore.getInstance().getConnectBleCameraList());
            for (EOSBLECamera camera : connectList) {
                if (mActionBleCamera.getBleAddress().equals(camera.getBleAddress())) {
                    isExist = true;
                    break;
                }
            }

            ArrayList<EOSBLECamera> detectList = new ArrayList<>();
            detectList.addAll(EOSCore.getInstance().getDetectBleCameraList());
            for (EOSBLECamera camera : detectList) {
                if (!mActionBleCamera.getBleAddress().equals(camera.getBleAddress())) {
                    continue;
                }
                isExist = true;
                break;
            }
        }
        if(DEBUG) Log.i(TAG, "isExistTargetInList[ return : " + isExist + " ]");
        return isExist;
    }

    //---------------------------------------------------
    // BLEカメラ　ペアリングステータス　を返す
    //      Return   : ペアリングステータス
    //---------------------------------------------------
    public status getStatus() {
        // Reads the status held in ActionBleCamera.
        return mActionBleCamera.getStatus();
    }

    //---------------------------------------------------
    // BLEカメラ　ハンドオーバーコールバックを設定
    //---------------------------------------------------
    public void setListener(BleWifiHandoverCallback callback) {
        // A null callback is accepted; it turns off the notifications and makes requestFunction
        // return false.
        if(DEBUG) Log.i(TAG, "BleWifiHandoverCallback : callback( " + callback + " )");
        mHandoverCallback = callback;
    }

    //---------------------------------------------------
    // BLE処理を開始
    //---------------------------------------------------
    public void start() {
        // Does nothing during BLE_PAIRING or BLE_CONNECTED, so a pairing in progress keeps its
        // listener and scan. Otherwise it registers for events, seeds mPairedList and the
        // paired-list dialog from cameras already connected, and then starts scanning.
        if(DEBUG) Log.e(TAG, "■■■ start ■■■");
        if (EOSCore.getInstance().isSupportBleFunc()) {
            if( (mActionBleCamera.getStatus() != status.BLE_PAIRING) && (mActionBleCamera.getStatus() != status.BLE_CONNECTED )) {
                EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
                EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
                // 接続済デバイスのリストアップ
                checkPreparePairing();
                // スキャンを起動する
                startBleSearch();
            }
        }
    }

    //---------------------------------------------------
    // BLE処理を停止
    //---------------------------------------------------
    public void stop() {
        // Works in three tiers. The listener and scan are removed unless a pairing is in progress;
        // the dialog is closed unless in ALERT or pairing; the static references are also cleared
        // unless in WIFI_CONNECTING. For example, the handover success path calls this right after
        // setting WIFI_CONNECTING: the scan stops and the dialog closes, but mInstance, mContext
        // and both handlers stay.
        if(DEBUG) Log.e(TAG, "□□□ stop □□□");
        if (EOSCore.getInstance().isSupportBleFunc()) {
            if( (mActionBleCamera.getStatus() != status.BLE_PAIRING) && (mActionBleCamera.getStatus() != status.BLE_CONNECTED) ) {
                // イベントリスナーを解除
                EOSEventBroadcaster.getInstance().removeEventListener(this);
                // スキャンを停止
                stopBleSearch();
            }
        }

        if( (mActionBleCamera.getStatus() != status.ALERT) &&
            (mActionBleCamera.getStatus() != status.BLE_PAIRING) &&
            (mActionBleCamera.getStatus() != status.BLE_CONNECTED) ) {

            // ダイアログが作成されている場合閉じる
            if (null != mBleDialog) {
                // 表示されているダイアログを閉じる
                mBleDialog.dismiss();
                mBleDialog = null;
            }

            if (mActionBleCamera.getStatus() != status.WIFI_CONNECTING) {
                // リソースを解放する
                mActionBleCamera.setStatus(status.NONE);

                if (mInstance != null) {
                    mInstance = null;
                }
                if (mContext != null) {
                    mContext = null;
                }
                if(mHandler != null) {
                    mHandler = null;
                }
                if(mInitializeHandler != null) {
                    mInitializeHandler = null;
                }
            }
        }
    }

    //---------------------------------------------------
    // BLEカメラ　接続先カメラの情報をクリア
    //---------------------------------------------------
    public void clearInfo() {
        // Setting WIFI_CONNECTED first forgets the camera and makes stop() take its full teardown
        // path, because none of the states that block it remain.
        mActionBleCamera.setStatus(status.WIFI_CONNECTED);
        // BLE処理を停止
        stop();
    }


    //---------------------------------------------------
    // BLEカメラ　要求機能の設定
    //      in    : 押されたボタンのビューID
    //---------------------------------------------------
    public void setRequestFunction(int viewId) {
         // ペアリング済カメラがある場合のみ設定する
         if( hasPairedCamera() == true ) {
            // Runs only while at least one paired camera exists, so with none the previous
            // function stays in BleCameraInfo. Any view ID not listed maps to TOP_MENU.
            switch (viewId) {
                case R.id.topmenu_camera_settings:
                    BleCameraInfo.getInstance().setFunction(BleCameraInfo.Function.CAMERA_SETTING);
                    break;
                case R.id.topmenu_remote:
                    BleCameraInfo.getInstance().setFunction(BleCameraInfo.Function.REMOTE_CONTROLLER);
                    break;
                case R.id.topmenu_rc:
                    BleCameraInfo.getInstance().setFunction(BleCameraInfo.Function.REMOTE_CAPTURE);
                    break;
                case R.id.topmenu_pull:
                    BleCameraInfo.getInstance().setFunction(BleCameraInfo.Function.THUMBNAIL_VIEW);
                    break;
                case R.id.location_adding_button:
                    BleCameraInfo.getInstance().setFunction(BleCameraInfo.Function.LOCATION_ADD);
                    break;
                default:
                    BleCameraInfo.getInstance().setFunction(BleCameraInfo.Function.TOP_MENU);
                    break;
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //      Pairing Function
    /////////////////////////////////////////////////////////////////////////
    //---------------------------------------------------
    // ペアリング要求開始
    //
    //      Return   : ペアリング開始できた場合true
    //---------------------------------------------------
    public boolean requestForPairing(EOSBLECamera camera) {
        // Returns true only if the status ends as BLE_PAIRING. It refuses while another camera is
        // targeted, and when checkStateForPairing fails; that check may itself show an alert.
        boolean isBledConnected = false;

        try {

            if (mActionBleCamera.getBleAddress() != null) return isBledConnected;
            if (checkStateForPairing(camera) != true) return isBledConnected;

            if(DEBUG) Log.w(TAG, "requestForPairing : camera = " + camera.getBleDeviceName());
            // Completion handler for the connection attempt. It reports an error or success to the
            // dialog and UI, then restarts scanning after dismissDelay, which is 0 or
            // DIALOG_DISMISS_WAIT_TIME. When mHandler has been cleared by stop(), no rescan is
            // posted.
            EOSError error = EOSCore.getInstance().connectBleCamera(camera, new EOSBLECamera.EOSBLECompleteOperation() {
                @Override
                public void handleComplete(EOSError eosError, EOSBLECamera o) {
                    if(DEBUG) Log.e(TAG, "connectBleCamera : handleComplete");
                    int dismissDelay = 0;
                    if (eosError.getErrorID() != 0) {
                        // ペアリング中のエラー発生
                        if (DEBUG){Log.e(TAG, "requestForPairing : connectBleCamera failed [ " + eosError.getErrorID() + " ]");}

                        // isRetry is true for exactly one SDK error ID. Only then is the status
                        // reset so that a new request can start; for any other error the status
                        // and camera stay as they were until a disconnect event or the watchdog
                        // clears them.
                        boolean isRetry = (eosError.getErrorID() == 268436483);
                        if (isRetry) {
                            mActionBleCamera.setStatus(status.NONE);
                        }
                        cancelBlePairingDialog();

                        if (mHandoverCallback != null) mHandoverCallback.onCancelBlePairing(isRetry);

                    } else {
                        if (null != mBleDialog) {
                            if (DEBUG) Log.e(TAG, "handleComplete : mBleDialog -- " + mBleDialog.hashCode());
                            // A paired-list dialog that is showing simply gains the newly paired
                            // camera. Any other dialog is closed after the 1000 ms wait, and the
                            // rescan below waits the same 1000 ms so that it follows the close.
                            if (isDialogShowing() && (mBleDialog.getState() == BlePairingDialog.State.PAIRED_LIST)) {
                                mBleDialog.addDevice(camera.getBluetoothDeviceAddress(), camera);
                                if (mHandoverCallback != null) {
                                    mHandoverCallback.onBleConnectStateChanged(status.INITIALIZED);
                                }
                            } else {
                                dismissDelay = DIALOG_DISMISS_WAIT_TIME;
                                mBleDialog.setDismissDelayTime(dismissDelay);
                                mBleDialog.dismiss();
                                mBleDialog = null;
                            }
                        } else {
                            // With no dialog at all, the UI is told directly that the camera is
                            // initialized.
                            if (mHandoverCallback != null) {
                                mHandoverCallback.onBleConnectStateChanged(status.INITIALIZED);
                            }
                        }
                    }
                    if(mHandler != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // スキャンを再開
                                if(DEBUG) Log.e(TAG, "■■■ requestForPairing --> handleComplete ■■■ : searchBleCamera[true]");
                                startBleSearch();
                            }
                        }, dismissDelay);
                    }
                }
            });

            // A synchronous error leaves the status untouched, so the method falls through and
            // returns false.
            if (0 != (error.getErrorID())) {
                if (DEBUG) Log.e(TAG, "requestForPairing : connectBleCamera failed [ " + error.getErrorID()  + " ]");
            } else {
                // ペアリング準備完了
                if(DEBUG) Log.e(TAG, "□□□ requestForPairing □□□");
                // Setting the status before the camera keeps the camera, because BLE_PAIRING is
                // not one of the states that clear it.
                mActionBleCamera.setStatus(status.BLE_PAIRING);
                mActionBleCamera.setCamera(camera);

                // 未ペアリング選択ダイアログ表示中はペアリング開始を通知する
                if (null != mBleDialog) {
                    // The UI is told pairing has started only while the unpaired-selection dialog
                    // is up; other dialogs get no such notification.
                    if( (mBleDialog.getState() == BlePairingDialog.State.UN_PAIR_SELECT) &&
                        (mHandoverCallback!=null) ) {
                        mHandoverCallback.onStartBlePairing();
                    }
                }
            }

        } catch (Exception ex) {
            if (DEBUG) ex.printStackTrace();
            // Resetting to NONE also forgets any camera that was set before the exception.
            mActionBleCamera.setStatus(status.NONE);
            Log.w(TAG,"Exception(" + ex.getMessage() + ") [requestForPairing : initial status "+mActionBleCamera.getStatus()+"]");
        }

        // The result is read back from the status, so only a request that reached BLE_PAIRING
        // reports true.
        if( (mActionBleCamera.getStatus() == status.BLE_PAIRING) ) {
            isBledConnected = true;
        }

        return isBledConnected;
    }

    //---------------------------------------------------
    // BLEカメラ　要求機能の実行
    //
    //   リモートコントローラー機能はBLEのリモートセッションを開始し
    //   それ以外はWi-Fiハンドオーバーを開始する
    //         in        対象BLE　Camera（nullの場合はペアリング済カメラから決定）
    //      Return   :  要求の開始状態
    //---------------------------------------------------
    public boolean requestFunction(EOSBLECamera camera) {

        // With one paired camera, or an explicit camera, it starts a Wi-Fi handover for every
        // function except REMOTE_CONTROLLER, which opens a BLE remote session instead. With two or
        // more paired cameras and no camera given, it shows a selection dialog. With none it
        // returns false. True means a request was started, not that it succeeded.
        boolean isRequestFunction = false;

        try {
            if (null == mHandoverCallback) return isRequestFunction;

            if (mActionBleCamera.getBleAddress() != null){
                return isRequestFunction;
            }

            //---▼ペアリングカメラが1個のとき、またはカメラ指定時
            if((getPairedCameraCount()) == 1 || ( camera != null) ) {
                EOSBLECamera bleCamera = null;
                if( camera == null ) {
                    bleCamera = getTopBleCameraOfPairedList();
                }else {
                    bleCamera = camera;
                }
                if(BleCameraInfo.getInstance().getFunction() != BleCameraInfo.Function.REMOTE_CONTROLLER) {
                    if(DEBUG) Log.i(TAG, "requestFunction : startWifiHandOver");
                    // HANDOVER plus a held camera blocks further requests until the completion
                    // handler or a cancel or disconnect event resets the state.
                    mActionBleCamera.setStatus(status.HANDOVER);
                    mActionBleCamera.setCamera(bleCamera);

                    final EOSBLECamera retryBleCamera = bleCamera;
                    bleCamera.startWifiHandOver(new EOSBLECamera.EOSBLEHandOverComplete() {
                        @Override
                        public int completeHoCommand(EOSError eosError, Object object) {
                            if(DEBUG) Log.i(TAG, "startWifiHandOver : completeHoCommand Err = " + eosError.getErrorID()  + " / mStatus : " + mActionBleCamera.getStatus());
                            // 8000 ms is the wait reported on failure and whenever the camera's
                            // wait value cannot be parsed.
                            int wait = 8000;
                            if (eosError.getErrorID() == 0) {
                                // A cancel or disconnect event arriving first resets the status to
                                // NONE, and the success result is then dropped without notifying
                                // the UI.
                                if( mActionBleCamera.getStatus() == status.HANDOVER ) {
                                    try {
                                        // The camera supplies its wait as a string: "15000" gives
                                        // 15000, while a non-numeric value falls back to 8000.
                                        wait = Integer.parseInt(retryBleCamera.getAutoConnectWtime());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        wait = 8000;
                                    }
                                    if(DEBUG) Log.w(TAG, "startWifiHandOver : completeHoCommand onResultForWifiHandoverReq SSID = " + retryBleCamera.getAutoConnectSsid());
                                    mHandoverCallback.onResultForWifiHandoverReq(true, retryBleCamera.getAutoConnectSsid(), retryBleCamera.getAutoConnectPass(), retryBleCamera.getAutoConnectBssid(), retryBleCamera.getAutoConnectIpadd(), wait);
                                    BleCameraInfo.getInstance().setBleCamera(retryBleCamera);
                                    BleCameraInfo.getInstance().setName(retryBleCamera.getBleDeviceName());
                                    // WIFI_CONNECTING has to be set before stop() so that stop()
                                    // keeps the static references alive while the Wi-Fi connection
                                    // is made.
                                    mActionBleCamera.setStatus(status.WIFI_CONNECTING);
                                    CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.CONNECTING_PTP);
                                    stop();
                                }
                            } else {
                                mHandoverCallback.onResultForWifiHandoverReq(false, null, null, null, null, wait);
                            }
                            return 0;
                        }
                    });
                    isRequestFunction = true;
                }else{
                    if (null != bleCamera) {
                        final EOSBLECamera retryBleCamera = bleCamera;
                        // The completion handler always resets the status and camera, whatever the
                        // result; only on success does it store the camera and close a
                        // paired-selection dialog.
                        bleCamera.startRemoteSeeeion(EOSBLERemoteControlService.REMOCON_SESSION_START_CONTROL.ANY_START, new EOSBLECamera.EOSBLERemoteControlComplete() {
                            @Override
                            public int completeRemoconCommand(EOSError eosError, Object object) {
                                mActionBleCamera.setStatus(status.NONE);
                                mActionBleCamera.setCamera(null);

                                if (0 == eosError.getErrorID()) {
                                    BleCameraInfo.getInstance().setBleCamera(retryBleCamera);
                                    if(null != mBleDialog) {
                                        if(mBleDialog.getState() == BlePairingDialog.State.PAIRED_SELECT) {
                                            mBleDialog.dismiss();
                                            mBleDialog = null;
                                        }
                                    }
                                }
                                return 0;
                            }
                        });

                        // Wi-Fi接続不要のリモートコントロールのセッション接続
                        isRequestFunction = true;
                        // Holding the camera without changing the status makes getBleAddress
                        // non-null, which blocks further pairing and function requests until the
                        // completion handler clears it.
                        mActionBleCamera.setCamera(bleCamera);
                    }
                }
            } else {
                // 2個以上ペアリングカメラがある場合は選択ダイアログを表示する
                if(getPairedCameraCount() > 1 ) {
                    if (BleCameraInfo.getInstance().getFunction() == BleCameraInfo.Function.REMOTE_CONTROLLER) {
                        isRequestFunction = showPairedDialog(true, false);
                    } else {
                        isRequestFunction = showPairedDialog(true, true);
                    }
                }
            }

        } catch (Exception ex) {
            if (DEBUG) ex.printStackTrace();
            isRequestFunction = false;
            // NONE also forgets any camera held, so a failed request does not block later ones.
            mActionBleCamera.setStatus(status.NONE);

            Log.w(TAG,"Exception(" + ex.getMessage() + ") [requestFunction : initial status "+mActionBleCamera.getStatus()+"]");
        }

        return isRequestFunction;
    }

    //---------------------------------------------------
    // BLEカメラダイアログ表示
    //   in     : isSelectable = true / 選択タイプ　false /　非選択タイプ
    //          : isWifiHo - Wi-Fiハンドオーバーならtrue/リモートControl接続ならfalse
    //---------------------------------------------------
    public boolean showPairedDialog(boolean isSelectable, boolean isWifiHo) {

        // The paired map is refreshed first. A dialog is built only when none exists, a context is
        // stored and at least one camera is paired; true means it was built and filled.
        boolean isShowDialog = false;
        // 表示前にペアリング済リストを更新する
        updateLocalPairedList();
        if (null == mBleDialog) {
            if (null == mContext) {
                return isShowDialog;
            }
            int pairedCameraNum = getPairedCameraCount();
            if (0 < pairedCameraNum) {

                String btText;
                // 選択タイプ / 非選択タイプ
                if (isSelectable) {
                    // A selection dialog gets a Cancel button, and a list-only dialog gets OK.
                    btText = mContext.getResources().getString(R.string.Common_AnyCtrl_Cancel);
                    mBleDialog = new BlePairingDialog(mContext, BlePairingDialog.State.PAIRED_SELECT, isWifiHo);
                } else {
                    btText = mContext.getResources().getString(R.string.Common_AnyCtrl_OK);
                    mBleDialog = new BlePairingDialog(mContext, BlePairingDialog.State.PAIRED_LIST, isWifiHo);
                }

                mBleDialog.setButton(btText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The hash-code comparison checks that the click came from the current
                        // mBleDialog; cancelling a paired selection clears BleCameraInfo.
                        if ( (mBleDialog.hashCode() == dialog.hashCode()) && (mBleDialog.getState() == BlePairingDialog.State.PAIRED_SELECT)) {
                            // 選択ダイアログのキャンセル
                            BleCameraInfo.clearInstance();
                        }
                    }
                });
                mBleDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // 表示開始通知
                        isPairingCancel = false;
                        if(null != mBleDialog) {
                            if (null != mHandoverCallback) {
                                boolean isCancel = false;
                                if (mBleDialog.getState() == BlePairingDialog.State.UN_PAIR_SELECT) {
                                    isCancel = true;
                                }
                                mHandoverCallback.onShowBleDialog(mBleDialog, isCancel);
                            }
                        }
                    }
                });
                mBleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A cancelled close clears BleCameraInfo only when no camera is held, so a
                        // request already under way keeps its stored data.
                        if( (isPairingCancel == true) && ( mActionBleCamera.getBleAddress() == null ) ) {
                            // BLE関連格納情報クリア
                            BleCameraInfo.clearInstance();
                        }
                        isPairingCancel = false;
                        if(null != mBleDialog) {
                            // Dismisses again with no delay and drops the reference, so the next
                            // showPairedDialog or addDevice call can build a fresh dialog.
                            mBleDialog.setDelayTime(0);
                            mBleDialog.dismiss();
                            mBleDialog = null;
                        }
                        if (null != mHandoverCallback) {
                            mHandoverCallback.onCloseBleDialog();
                        }
                    }
                });
                // The map itself is handed to the dialog; later rebuilds clear and refill that
                // same map object.
                mBleDialog.addDeviceList(mPairedList);
                isShowDialog = true;
            }
        }
        return isShowDialog;
    }

    /////////////////////////////////////////////////////////////////////////
    //      EOSEvent Listener Functions
    /////////////////////////////////////////////////////////////////////////

    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object object, EOSEvent eosEvent) {

        // Dispatches on the event ID alone. The camera concerned, when there is one, comes from
        // eosEvent.getEventArg.
        EOSEvent.EventID eventId = eosEvent.getEventID();

        switch (eventId) {

            case EOS_EVENT_BLE_CAMERA_INITIALIZED:
                if(DEBUG) Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_INITIALIZED");
                // INITIALIZED forgets the camera, which unblocks new requests, and the watchdog
                // count starts again from zero.
                mActionBleCamera.setStatus(status.INITIALIZED);
                notyetBondedCount = 0;
                break;

            case EOS_EVENT_BLE_CAMERA_SCAN:
                if(DEBUG) Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_SCAN");
                if(DEBUG) Log.d(TAG, "SCAN --- mStatus  = " + mActionBleCamera.getStatus());
                boolean reqStart = false;
                // While idle, a scan result first tries to pair automatically with a detected
                // camera; the lists and dialogs are refreshed only when no pairing started. In any
                // other state they are always refreshed.
                if( (mActionBleCamera.getStatus() == status.NONE) || (mActionBleCamera.getStatus() == status.INITIALIZED) ) {
                    reqStart = isRequestStart();
                }

                if(!reqStart) {
                    updateBleDeviceList();
                }
                break;

            case EOS_EVENT_BLE_CAMERA_DETECTED:
                if(DEBUG) Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_DETECTED");
                if(DEBUG) Log.d(TAG, "DETECTED --- mStatus  = " + mActionBleCamera.getStatus());
                // NONE / INITIALIZED 以外、またはペアリング要求を開始した場合はリストを更新しない
                if( ((mActionBleCamera.getStatus() != status.NONE) && (mActionBleCamera.getStatus() != status.INITIALIZED))
                        || isRequestStart() ) {
                    break;
                }
                updateBleDeviceList();
                break;

            case EOS_EVENT_BLE_CAMERA_PAIRING_START: {
                if(DEBUG) Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_PAIRING_START");
                EOSBLECamera camera = (EOSBLECamera) eosEvent.getEventArg();
                // The message changes only for the camera this class is pairing, matched by BLE
                // address without regard to case, and only while the unpaired-selection dialog is
                // open.
                if ((camera != null) && (mActionBleCamera.getBleAddress() != null)) {
                    if (mActionBleCamera.getBleAddress().equalsIgnoreCase(camera.getBleAddress())) {
                        if ((mBleDialog != null) && (mBleDialog.getState() == BlePairingDialog.State.UN_PAIR_SELECT)) {
                            mBleDialog.changeMessageForPairing();
                        }
                    }
                }
                break;
            }

            case EOS_EVENT_BLE_CAMERA_CONNECTED:
                // Keeps the camera. The refresh that follows only rebuilds the maps, because
                // addDevice ignores every state except NONE and INITIALIZED.
                mActionBleCamera.setStatus(status.BLE_CONNECTED);
                if(DEBUG) Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_CONNECTED");
                updateBleDeviceList();
                break;

            case EOS_EVENT_BLE_CAMERA_DISCONNECTED: {
                if(DEBUG) Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_DISCONNECTED");

                // The lists are refreshed before anything else, so the dialog and maps no longer
                // show the lost camera.
                EOSBLECamera camera = (EOSBLECamera) eosEvent.getEventArg();
                // デバイスリストの更新
                updateBleDeviceList();
                if (null != camera) {
                    if ((null != mActionBleCamera.getBleAddress())
                            && mActionBleCamera.getBleAddress().equalsIgnoreCase(camera.getBleAddress())) {
                        // 処理対象のカメラが切断された
                        if (null != mHandoverCallback) {
                            mHandoverCallback.onClearReinitialized();
                        }
                        // Marked as a cancellation so the dismiss listener treats it as one; the
                        // unpaired dialog's listener then calls cancelPairing, which does nothing
                        // if the status is no longer pairing.
                        if (mBleDialog != null && mBleDialog.isShowing()) {
                            isPairingCancel = true;
                            mBleDialog.dismiss();
                        }
                        boolean reStart = false;
                        if ((mActionBleCamera.getStatus() == status.BLE_PAIRING) || (mActionBleCamera.getStatus() == status.BLE_CONNECTED)) {
                            // ペアリング中の切断は再開する
                            reStart = true;
                        }

                        // The status is cleared before start() so that start()'s pairing-state
                        // guard lets it register again and rescan.
                        mActionBleCamera.setStatus(status.NONE);
                        if (reStart) {
                            start();
                        }
                    } else {
                        // ダイアログ上のカメラがなくなった場合は閉じる
                        if (null != mBleDialog) {
                            if (mBleDialog.isShowing()) {
                                // A camera that is not the target is removed from the open dialog,
                                // and a return of 0 from subDevice closes the dialog as a
                                // cancellation.
                                if (0 == mBleDialog.subDevice(camera)) {
                                    isPairingCancel = true;
                                    mBleDialog.dismiss();
                               }
                            }
                        }
                    }
                    if (DEBUG) Log.i(TAG, "BLE_CAMERA_DISCONNECTED : " + camera.getBleDeviceName());
                }
                // The UI hears NONE for every disconnect event, including one without a camera.
                if (null != mHandoverCallback) {
                    mHandoverCallback.onBleConnectStateChanged(status.NONE);
                }
                break;
            }

            case EOS_EVENT_BLE_CAMERA_WIFI_HANDOVER_READY:
                if(DEBUG) Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_WIFI_HANDOVER_READY !!!");
                break;

            case EOS_EVENT_BLE_CAMERA_WIFI_HANDOVER_STARTED:
                if(DEBUG) Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_WIFI_HANDOVER_STARTED");
                break;

            case EOS_EVENT_BLE_CAMERA_WIFI_HANDOVER_CANCEL:
                if(DEBUG) Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_WIFI_HANDOVER_CANCEL");
                // NONE forgets the camera, and a handover completion that arrives afterwards fails
                // its HANDOVER check and is ignored.
                mActionBleCamera.setStatus(status.NONE);
                if (null != mHandoverCallback) {
                    mHandoverCallback.onCanceledWifiHandover();
                }
                break;

            case EOS_EVENT_BLE_CAMERA_WIFI_HANDOVER_REQUEST: {
                if(DEBUG) Log.i(TAG, "handleEvent : EOS_EVENT_BLE_CAMERA_WIFI_HANDOVER_REQUEST");
                final EOSBLECamera camera = (EOSBLECamera) eosEvent.getEventArg();
                if (null != camera) {
                    // Posted to mHandler so requestFunction runs on that handler's thread. Setting
                    // TOP_MENU sends it down the Wi-Fi handover branch, because the camera is
                    // given.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // カメラからの要求はトップメニューとして処理する
                            BleCameraInfo.getInstance().setFunction(BleCameraInfo.Function.TOP_MENU);
                            requestFunction(camera);
                        }
                    });
                }
                break;
            }

            case EOS_EVENT_CAMERA_CONNECTED: {
                if(DEBUG) Log.i(TAG, "handleEvent : EOS_EVENT_CAMERA_CONNECTED");
                // The Wi-Fi connection has finished the handover, so the BLE camera is forgotten
                // and new requests are allowed.
                mActionBleCamera.setStatus(status.WIFI_CONNECTED);
                break;
            }

            case EOS_EVENT_CAMERA_DISCONNECTED: {
                if(DEBUG) Log.i(TAG, "handleEvent : EOS_EVENT_CAMERA_DISCONNECTED");
                mActionBleCamera.setStatus(status.NONE);
                break;
            }

            default:
                break;
        }
    }

    //---------------------------------------------------
    // BLEカメラ　Scan開始
    //---------------------------------------------------
    private void startBleSearch() {
        if(DEBUG) Log.e(TAG, "■■■■■■■■■ : searchBleCamera[true]");
        // isSearching follows each start and stop made here, and initializeBleScan relies on it.
        EOSCore.getInstance().searchBleCamera(true);
        isSearching = true;
    }

    //---------------------------------------------------
    // BLEカメラ　Scan停止
    //---------------------------------------------------
    private void stopBleSearch() {
        if(DEBUG) Log.e(TAG, "□□□□□□□□□ : searchBleCamera[false]");
        EOSCore.getInstance().searchBleCamera(false);
        isSearching = false;
    }

    //---------------------------------------------------
    // BLEカメラ　ペアリング準備
    //   接続済デバイスからペアリング済リストを作成する
    //---------------------------------------------------
    private void checkPreparePairing() {

        // The paired map is rebuilt only when the connected list has entries; an empty list leaves
        // the old map in place. Each initialized camera is also offered to a paired-list dialog,
        // unless checkDismissForDialog has just closed that dialog.
        try {
            // ペアリングリスト更新
            ArrayList<EOSBLECamera> connectList = new ArrayList<EOSBLECamera>();
            connectList.addAll(EOSCore.getInstance().getConnectBleCameraList());
            if ((null != connectList) && (connectList.size() > 0)) {
                mPairedList.clear();
                for (EOSBLECamera eosBleCamera : connectList) {
                    if (DEBUG) {
                        Log.w(TAG,"checkPreparePairing : connectBleCameraList[ name : " + eosBleCamera.getBleDeviceName() + "  / " +
                                "ID : " + eosBleCamera.getAutoConnectBssid() + " / Initialized : " + eosBleCamera.isCameraInitialized() + " ]");
                    }
                    if (eosBleCamera.isCameraInitialized()) {
                        mPairedList.put(eosBleCamera.getBluetoothDeviceAddress(), eosBleCamera);
                        if (!checkDismissForDialog(BlePairingDialog.State.PAIRED_LIST)) {
                            addDevice(eosBleCamera.getBluetoothDeviceAddress(), eosBleCamera, BlePairingDialog.State.PAIRED_LIST);
                        }
                    }
                }
            }
        } catch(Exception ex) {
            if(DEBUG) ex.printStackTrace();
            Log.w(TAG,"Exception(" + ex.getMessage() + ") [checkPreparePairing : function ignore]");
        }
    }

    //---------------------------------------------------
    // BLEカメラ　サポート対象カメラかの確認
    //　in     : 対象カメラ
    //---------------------------------------------------
    private boolean checkStateForBLEGeneration(EOSBLECamera camera) {
        // The advertised USB ID is parsed as hexadecimal; for example "1A2B" becomes 6699 before
        // being passed to EOSCore.getIsSupportCamera. A null camera, a missing ID or a non-hex ID
        // all give false.
        boolean ret = false;
        if(camera != null) {
            String adDataUsbid = camera.getAdDataUsbid();
            try {
                int supportResult = EOSCore.getIsSupportCamera(Integer.parseInt(adDataUsbid, 16));
                // -2 は非サポート
                if( supportResult !=  -2) {
                    ret = true;
                }

            } catch (Exception ex) {
            }
        }

        return ret;
    }

    //---------------------------------------------------
    // BLEカメラ　ペアリング可能な状態かの確認
    //   ペアリングできない場合はアラートを表示する
    //---------------------------------------------------
    private boolean checkStateForPairing(EOSBLECamera camera) {
        // Allows pairing for a paired camera that still has its BLE pairing flag, and for a camera
        // requesting pairing that does not yet have it. An unsupported camera, a paired camera
        // without the flag, and a requesting camera with the flag get an alert instead. A camera
        // in none of these states is refused without an alert. A null mContext makes the string
        // lookup throw, which gives false.
        boolean result = false;
        try {
            String alertMsg = null;
            if(!checkStateForBLEGeneration(camera)) {
                // 非サポートカメラ
                alertMsg = mContext.getResources().getString(R.string.Message_UIAlert_NotSuppertedBySoftware);
                cancelBlePairingDialog();
            } else if(camera.isCameraPaired() == true) {
                // ペアリング済のカメラ
                if(camera.getIsBlePairing() == true) {
                    result = true;
                } else {
                    // OS側のキーが削除されている
                    alertMsg = mContext.getResources().getString(R.string.Message_UIAlert_BleHo_GuideRepairing_OsKeyDeleted);
                }
            } else if(camera.isCameraParingRequest() == true){
                // ペアリング要求中のカメラ
                if(camera.getIsBlePairing() == false) {
                    result = true;
                } else {
                    alertMsg = mContext.getResources().getString(R.string.Message_UIAlert_BleHo_GuideDeleteKey_UnpairedCamera);
                    cancelBlePairingDialog();
                }
            }
            // Only one alert exists at a time. Its open callback sets ALERT, which keeps stop()
            // from clearing state, and its close callback returns to NONE; both require a callback
            // to be set.
            if( (alertMsg != null) && (mDialog == null) ) {
                mDialog = new DialogManager(new DialogManager.DialogListener() {
                    @Override
                    public void onOpenDialog() {
                        if (null != mHandoverCallback) {
                            mHandoverCallback.onShowBleDialog(mDialog, false);
                            mActionBleCamera.setStatus(status.ALERT);
                        }
                    }

                    @Override
                    public boolean onCloseDialog(DialogManager.DialogResult result) {
                        if (null != mHandoverCallback) {
                            mHandoverCallback.onCloseBleDialog();
                            mActionBleCamera.setStatus(status.NONE);
                        }
                        mDialog = null;
                        return true;
                    }
                });
                mDialog.create(mContext, null, null, alertMsg, R.string.Common_AnyCtrl_OK, 0, true);
            }
        } catch(Exception ex) {
            if(DEBUG) ex.printStackTrace();
            result = false;
            Log.w(TAG,"Exception(" + ex.getMessage() + ") [checkStateForPairing : initial value" + result + " ]");
        }

        return result;
    }

    //---------------------------------------------------
    // BLEカメラ　検出済カメラへのペアリング要求の開始
    //      Return　： 開始した場合true/それ以外false
    //---------------------------------------------------
    private boolean isRequestStart() {
        // Pairing requests are made only to detected cameras that are not already asking to pair,
        // and only while no dialog shows or a paired-list dialog shows. At most one request is
        // made, to the first such camera, and its result is returned.
        boolean isRequestStart = false;
        try {
            ArrayList<EOSBLECamera> detectList = new ArrayList<EOSBLECamera>();
            detectList.addAll(EOSCore.getInstance().getDetectBleCameraList());
            if( (null != detectList) && (detectList.size()>0) ) {
                for(EOSBLECamera eosBleCamera : detectList) {
                    if(DEBUG) {
                        Log.d(TAG, "isRequestStart : connectBleCameraList[ name : " + eosBleCamera.getBleDeviceName() + "  / " +
                                "ID : " + eosBleCamera.getAutoConnectBssid() + "  / ParingRequest : " + eosBleCamera.isCameraParingRequest() + " ]");
                    }
                    // ペアリング要求中のカメラは未ペアリングダイアログで扱う
                    if(eosBleCamera.isCameraParingRequest()) {
                        continue;
                    }

                    if( (false == isDialogShowing()) || (mBleDialog.getState() == BlePairingDialog.State.PAIRED_LIST) ) {
                        try {
                            // The break follows the attempt whether it succeeded or not, so a
                            // refused camera is not followed by a try on the next one.
                            isRequestStart = requestForPairing(eosBleCamera);
                            break;
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

        } catch(Exception ex) {
            if(DEBUG) ex.printStackTrace();
            isRequestStart = false;
            Log.w(TAG,"Exception(" + ex.getMessage() + ") [isRequestStart : initial value" + isRequestStart + " ]");
        }

        return isRequestStart;
    }

    //---------------------------------------------------
    // BLEカメラ　ペアリング済リストのアップデート
    //---------------------------------------------------
    private void updateLocalPairedList() {

        // Unlike updateBleDeviceList, this clears the map even when the connected list is empty
        // and never touches the dialog, so showPairedDialog counts from fresh data.
        try {
            // ペアリングリスト更新
            ArrayList<EOSBLECamera> connectList = new ArrayList<EOSBLECamera>();
            connectList.addAll(EOSCore.getInstance().getConnectBleCameraList());

            synchronized (mPairedListSynchronized) {
                mPairedList.clear();
                for (EOSBLECamera eosBleCamera : connectList) {
                    if( eosBleCamera.isCameraInitialized()  ){
                        mPairedList.put(eosBleCamera.getBluetoothDeviceAddress(), eosBleCamera);
                    }
                }
            }
        } catch(Exception ex) {
            if(DEBUG) ex.printStackTrace();
            Log.w(TAG,"Exception(" + ex.getMessage() + ") [updateLocalPairedList : function ignore]");
        }
    }

    //---------------------------------------------------
    // BLEカメラ　ペアリング済・未ペアリングリストのアップデート
    //　更新情報をDialogに渡す
    //---------------------------------------------------
    private void updateBleDeviceList() {

        // Each map is rebuilt only when its SDK list is non-empty, so an empty list leaves the old
        // map and dialog as they were. Every entry is also offered to the dialog through
        // addDevice, and then checkDismissForDialog closes a dialog left with too few entries.
        try {
            // ペアリングリスト
            ArrayList<EOSBLECamera> connectList = new ArrayList<EOSBLECamera>();
            connectList.addAll(EOSCore.getInstance().getConnectBleCameraList());
            // ペアリング要求リスト
            ArrayList<EOSBLECamera> detectList = new ArrayList<EOSBLECamera>();
            detectList.addAll(EOSCore.getInstance().getDetectBleCameraList());

            if( (null != connectList) && (connectList.size()>0) ) {
                synchronized (mPairedListSynchronized) {
                    mPairedList.clear();
                    for (EOSBLECamera eosBleCamera : connectList) {
                        if(DEBUG) Log.w(TAG, "updateBleDeviceList : connectBleCameraList[ name : " + eosBleCamera.getBleDeviceName() + "  / ID : " + eosBleCamera.getAutoConnectBssid() + " / Initialized : " + eosBleCamera.isCameraInitialized() + "  / ADDRESS : " + eosBleCamera.getBluetoothDeviceAddress() + " ]");
                        if( eosBleCamera.isCameraInitialized()  ){
                           mPairedList.put(eosBleCamera.getBluetoothDeviceAddress(), eosBleCamera);
                           addDevice(eosBleCamera.getBluetoothDeviceAddress(), eosBleCamera, BlePairingDialog.State.PAIRED_LIST);
                        }
                    }
                    checkDismissForDialog(BlePairingDialog.State.PAIRED_LIST);
                }
            }

            if( (null != detectList) && (detectList.size()>0) ) {
                synchronized (mUnPairListSynchronized) {
                    mUnPairList.clear();
                    for (EOSBLECamera eosBleCamera : detectList) {
                        if(DEBUG) Log.w(TAG,"updateBleDeviceList : detectCameraList[ name : " + eosBleCamera.getBleDeviceName() + "  / ID : " + eosBleCamera.getAutoConnectBssid() + " / Request : " + eosBleCamera.isCameraParingRequest() + " ]");
                        // Pairing requests are left out while a pairing is in progress. For
                        // example, two detected cameras that are not requesting pairing leave the
                        // map empty, and the unpaired dialog is closed.
                        if( (eosBleCamera.isCameraParingRequest())
                            && ( mActionBleCamera.getStatus() != status.BLE_PAIRING)
                          ) {
                            mUnPairList.put(eosBleCamera.getBluetoothDeviceAddress(), eosBleCamera);
                            addDevice(eosBleCamera.getBluetoothDeviceAddress(), eosBleCamera, BlePairingDialog.State.UN_PAIR_SELECT);
                        }
                    }
                    checkDismissForDialog(BlePairingDialog.State.UN_PAIR_SELECT);
                }
            }
        } catch(Exception ex) {
            if(DEBUG) ex.printStackTrace();
            Log.w(TAG,"Exception(" + ex.getMessage() + ") [updateBleDeviceList : function ignore]");
        }
    }

    //---------------------------------------------------
    // ペアリングダイアログへのリストの追加
    //   未ペアリング選択の場合はダイアログがなければ作成する
    //---------------------------------------------------
    private void addDevice(String address, EOSBLECamera camera, BlePairingDialog.State bleDiaog) {

        // Only the unpaired-selection dialog is created here, and only when none exists;
        // paired-list entries are added only to a paired-list dialog that already exists. The
        // checks in front stop all dialog work in the background, outside the idle states, or
        // while another dialog is covering the screen.
        try {
            // フォアグラウンド時のみ処理する
            if( (null == mHandoverCallback) || ( mHandoverCallback.isActivityForeground() == false)) {
                return;
            }

            if( (mActionBleCamera.getStatus() != status.NONE) && (mActionBleCamera.getStatus() != status.INITIALIZED) ) {
                // BLEカメラステータスがNONE or INITIALIZED 以外では処理しない
                return;
            }

            // BLEダイアログが表示されておらず、他のダイアログが表示中の場合は処理しない
            if( !((null != mBleDialog) && mBleDialog.isShowing()) && (mHandoverCallback.isShowBleAnyDialog() == true) ) {
                return;
            }

            if((null == mBleDialog) && (mContext!=null)) {
                if (bleDiaog == BlePairingDialog.State.UN_PAIR_SELECT) {
                    mBleDialog = new BlePairingDialog(mContext, bleDiaog, false);
                    String btText = mContext.getResources().getString(R.string.Common_AnyCtrl_Cancel);
                    mBleDialog.setButton(btText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The Cancel button goes through cancelBlePairingDialog, which sets
                            // isPairingCancel so the dismiss listener below stops the pairing.
                            cancelBlePairingDialog();
                        }
                    });
                    mBleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(DEBUG) Log.e(TAG, "addDevice : onDismiss()");
                            if (null != mHandoverCallback) {
                                // A normal close tells the UI the camera is initialized, while a
                                // cancelled close disconnects a camera that is still pairing.
                                if( isPairingCancel == false) {
                                    mHandoverCallback.onBleConnectStateChanged(status.INITIALIZED);
                                }else {
                                    if (mActionBleCamera != null) {
                                        // キャンセルされたのでペアリングを中止する
                                        mActionBleCamera.cancelPairing();
                                    }
                                }
                                mHandoverCallback.onCloseBleDialog();
                             }
                            isPairingCancel = false;
                            if( (null != mBleDialog) && (null != dialog) ) {
                                if (mBleDialog.hashCode() == dialog.hashCode()) {
                                    // 別のダイアログが既に生成されている場合はクリアしない
                                    mBleDialog = null;
                                }
                            }
                            // 検出済カメラへのペアリング要求を再開する
                            isRequestStart();
                        }
                    });
                    mBleDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            isPairingCancel = false;
                            if (null != mHandoverCallback) {
                                if (null != mBleDialog) {
                                    boolean isCancel = false;
                                    if (mBleDialog.getState() == BlePairingDialog.State.UN_PAIR_SELECT) {
                                        isCancel = true;
                                    }
                                    mHandoverCallback.onShowBleDialog(mBleDialog, isCancel);
                                }
                            }
                        }
                    });
                }
            }

            // An entry is added only when the dialog's state matches its kind. For example, a
            // paired camera that arrives while the unpaired dialog is open is dropped.
            if( (null != mBleDialog) && ( mBleDialog.getState() == bleDiaog ) ) {
                mBleDialog.addDevice(address, camera);
            }

        } catch(Exception ex) {
            if(DEBUG) ex.printStackTrace();
            Log.w(TAG,"Exception(" + ex.getMessage() + ") [addDevice : function ignore]");
        }
    }

    //---------------------------------------------------
    // BLEカメラ　ペアリングダイアログ　cancel処理
    //---------------------------------------------------
    private void cancelBlePairingDialog() {
        // isPairingCancel is set before the dismiss so the dismiss listener sees it. The field is
        // cleared at once, so addDevice's listener will not find a matching dialog to clear.
        if(null != mBleDialog) {
            isPairingCancel = true;
            // 遅延なしで閉じる
            mBleDialog.setDelayTime(0);
            mBleDialog.dismiss();
            mBleDialog = null;
        }
    }

    //---------------------------------------------------
    // BLEカメラ　ペアリングダイアログのdismiss処理
    //---------------------------------------------------
    private boolean checkDismissForDialog(BlePairingDialog.State state) {
        // Acts only when the current dialog's state equals the one given. UN_PAIR_SELECT closes
        // when no unpaired entries remain, PAIRED_LIST closes with zero paired cameras, and
        // PAIRED_SELECT closes with fewer than two. The flag is not set here, so the dismiss
        // listeners treat this as an ordinary close.
        boolean isDismiss = false;
        if( (null != mBleDialog) && ( mBleDialog.getState() == state ) ) {
            if( (state == BlePairingDialog.State.UN_PAIR_SELECT) && (mUnPairList.size()<1) ) {
                // ペアリング要求がない場合ダイアログを消す
                mBleDialog.dismiss();
                mBleDialog = null;
                isDismiss = true;
            }
            else if( (state == BlePairingDialog.State.PAIRED_LIST) && (getPairedCameraCount()<1) ) {
                // ペアリング済カメラがない場合ダイアログを消す
                mBleDialog.dismiss();
                mBleDialog = null;
                isDismiss = true;
            }
            else if( (state == BlePairingDialog.State.PAIRED_SELECT) && (getPairedCameraCount()<2) ) {
                // 選択対象のペアリング済カメラが2台未満の場合ダイアログを消す
                mBleDialog.dismiss();
                mBleDialog = null;
                isDismiss = true;
            }

        }
        return isDismiss;
    }

    //---------------------------------------------------
    // Handlerクラス
    //---------------------------------------------------
    private static class BlePairingHandler extends Handler {
        /**
         * Bound to the Looper of the thread that constructs it, through the no-argument Handler
         * constructor. Its number, taken from the static counter, is what the watchdog ticks
         * compare against.
         */
        private final int mNumber;

        public BlePairingHandler() {
            // The counter wraps after 999. For example, a counter of 998 gives this handler 998
            // and leaves 999; the next handler gets 999, the counter becomes 1000, which exceeds
            // the limit, and it is reset to 1.
            mNumber = handlerNumber++;
            if (INITIALIZE_HANDLER_MAX_COUNT < handlerNumber) {
                handlerNumber = 1;
            }
        }

        private int getNumber() {
            return mNumber;
        }
    }
}
