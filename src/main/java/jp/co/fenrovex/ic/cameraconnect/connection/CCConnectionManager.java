/*
 * Coordinates how the app connects to a camera over Wi-Fi, NFC and BLE, handing the radio work to
 * the NFC, Wi-Fi and BLE manager singletons and reacting to events from EOSEventBroadcaster. An
 * NFC intent (startNfcHandOver) or a selected BLE camera (startBleHandover) yields
 * CCWifiHandOverData, which connectWifi passes to the Wi-Fi manager under a three-minute timer.
 * The handover completes when handleEvent sees a camera-connected event, and it is torn down when
 * an error reaches handleCCError. Shared state is the handover status, the current result
 * listener, the handover data and the request and force-stop flags that gate Wi-Fi and BLE camera
 * searching. initialize must run before the Wi-Fi, priority-network and history paths can work.
 */
package jp.co.fenrovex.ic.cameraconnect.connection;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;

import com.fenrovex.eos.EOSBLEAdapter;
import com.fenrovex.eos.EOSBLECamera;
import com.fenrovex.eos.EOSBLERemoteControlService;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.app.CCAppModeManager;
import jp.co.fenrovex.ic.cameraconnect.app.CCAppUtil;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCNotify;
import jp.co.fenrovex.ic.cameraconnect.common.CCTimer;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

/**
 * Registered in initialize as a listener for core and camera events, so handleEvent runs alongside
 * the public methods and changes the same fields. Only the static connect methods are
 * synchronized; instance state has no locking.
 */
public class CCConnectionManager implements EOSEventListener {

    /** set CyreRel mode data */
    public enum CyreRelSettingMode
    {
        /**
         * Matches the mode value in the camera's auto-transfer setting pair: MODE_OFF is 0 and
         * MODE_ON is 1, as translated by getCyreRelSettingMode and setCyreRelSettingMode.
         */
        MODE_OFF,
        MODE_ON
    }

    /** set CyreRel image size */
    public enum CyreRelSettingImageSize
    {
        /**
         * Matches the image-size value in the same setting pair: RESIZE is 0 and ORIGINAL is 1.
         */
        RESIZE,
        ORIGINAL
    }

    /** set NotifySaveComplete type */
    public enum NotifySaveCompleteType
    {
        /**
         * App-level save result that notifySaveComplete converts into the EOS library's
         * save-complete enum before sending it to the camera.
         */
        SUCCEED,
        FAILED
    }

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance. The context and the radio managers stay unusable until initialize is called.
     */
    private static CCConnectionManager ourInstance = new CCConnectionManager();

    public static CCConnectionManager getInstance() {
        return ourInstance;
    }

    private CCConnectionManager() {
        mIsSearchRequest = false;
        mIsForceStopSearch = false;
        mIsBleSearchRequest = false;
        mIsForceStopBleSearch = false;
        mIsErrorBleRemoconLensCaution = false;
        mRemoconModeResultListener = null;
        // The constructor only resets flags and listeners. The context and timers stay null, and
        // getHandoverStatus still returns the field default READY until initialize runs.
        mIsImlCamera = false;
    }

    /**
     * Reported through onBleConnectionUpdate while a standby BLE camera is reconnected for a
     * handover or a remote-control session. START is sent after the connect request is issued, and
     * COMPLETED, FAILED or TIMEOUT follows from the connect callback, the reconnection timer or a
     * BLE disconnect event.
     */
    public enum BLE_RECONNECTION_STATUS {
        RECONNECTION_START,
        RECONNECTION_COMPLETED,
        RECONNECTION_FAILED,
        RECONNECTION_TIMEOUT,
    }

    /**
     * Set by initialize and cleared by finalize. setPriorityWifi and resetPriorityWifi skip their
     * ConnectivityManager work while it is null, and saveConnectionHistory passes it to the Wi-Fi
     * manager for the SSID.
     */
    private Context mContext;
    /**
     * The three manager singletons are captured when the field initializers run, so this class
     * shares them with any other code that calls their getInstance.
     */
    private CCNfcManager mCCNfcManager = CCNfcManager.getInstance();
    private CCWifiManager mCCWifiManager = CCWifiManager.getInstance();
    private CCBleManager mCCBleManager = CCBleManager.getInstance();

    public enum HandoverStatus {
        /**
         * READY means idle. PREPARING covers the NFC read or the BLE handover command, PROCESSING
         * starts once the Wi-Fi join is requested, and COMPLETED is set on the camera-connected
         * event. FINISHING exists only inside finishHandOver. checkConnectionStatus accepts a new
         * NFC handover only in READY.
         */
        READY,
        PREPARING,
        PROCESSING,
        COMPLETED,
        FINISHING,
    }

    /** handover status */
    private HandoverStatus mHandoverStatus = HandoverStatus.READY;
    /** handover callback */
    private HandOverResultListener mHandOverResultListener;
    /** handover data */
    private CCWifiHandOverData mWifiHoData;
    /** handover timer */
    private final int HANDOVER_TIMEOUT_PARAM = 60 * 3 * 1000;// 3Min
    /**
     * Both timeouts are written as 60 * minutes * 1000. The handover timeout is 180000 (three
     * minutes) and runs from the Wi-Fi join request. The reconnection timeout is 60000 (one
     * minute) and bounds the reconnection of a standby BLE camera.
     */
    private final int BLE_RECONNECTION_TIMEOUT_PARAM = 60 * 1 * 1000;// 1Min
    private CCTimer mHandoverTimer;
    private CCTimer mBleReconnectionTimer;

    /**
     * Continuation run by setPriorityWifi once a Wi-Fi network has been bound to the process, or
     * right away when the network request throws.
     */
    private interface PrioritySetCompletion {
        void completeOperation();
    };

    /**
     * Held across the asynchronous network callback and cleared after it runs, so one request
     * triggers it at most once. A newer setPriorityWifi call overwrites an older pending
     * continuation.
     */
    private PrioritySetCompletion mPrioritySetCompletion;
    /**
     * The single outstanding Wi-Fi network request. setPriorityWifi unregisters any previous
     * callback before making a new one, and onAvailable unregisters it after binding.
     */
    private ConnectivityManager.NetworkCallback mNwCallback = null;


    /** Analytics 接続種別 */
    private CCAnalyticsManager.ConnectWifiType mConnectWifiType = null;
    /**
     * 初期化
     */
    public void initialize(Context context) {
        // The NFC and BLE managers are initialized before the status is reset and before the Wi-Fi
        // listener and event registration. Later callbacks and events therefore find every manager
        // ready.
        mContext = context;
        mCCNfcManager.initialize(context);
        mCCBleManager.initialize(context);

        changeHandoverStatus(HandoverStatus.READY);
        setConnectWifiType(CCAnalyticsManager.ConnectWifiType.NORMAL);

        // The Wi-Fi state listener resumes handovers that stopped at onWifiDisable. When Wi-Fi
        // turns on, progress goes back to PREPARED and the join continues with NFC data if the NFC
        // manager is touched or processed, and with BLE data otherwise.
        mCCWifiManager.initialize(context, new CCWifiManager.WifiStateChangeListener() {
            @Override
            public void onChanged(CCWifiManager.WiFi_CHANGE_EVT evt) {
                switch (evt) {
                    case WIFI_ON:
                        if (mHandOverResultListener != null) {
                            mHandOverResultListener.onUpdate(CCWifiHandOverData.HANDOVER_PROGRESS.PREPARED);
                        }
                        // Wi-Fi接続
                        if (mCCNfcManager.isTouchedStatus() || mCCNfcManager.isProcessedStatus()) {
                            // NFCによる接続処理中
                            connectWifi(mCCNfcManager.getWifiHandOverData());
                        } else {
                            // BLEによる接続処理中
                            connectWifi(mCCBleManager.getWifiHandOverData());
                        }
                        // Every handled Wi-Fi event is also broadcast as a connection-info
                        // notification, with text from the Wi-Fi manager's string for that event.
                        CCNotify notify = new CCNotify();
                        String msg = mCCWifiManager.getWifiChangeEventString(evt);
                        notify.sendNotify(mContext, "CC_NOTIFY_CONNECTION_INFO", msg);

                        break;
                    case WIFI_JOINED:
                    case WIFI_CHANGED_STATUS:
                        CCNotify notify1 = new CCNotify();
                        String msg1 = mCCWifiManager.getWifiChangeEventString(evt);
                        notify1.sendNotify(mContext, "CC_NOTIFY_CONNECTION_INFO", msg1);

                        break;
                    case WIFI_CAMERA_AP_JOINED:
                        {
                            // From API 23 (M) onward, the process is first bound to a Wi-Fi
                            // network through setPriorityWifi, and the direct camera connection
                            // runs in the completion. Older versions connect at once because
                            // setPriorityWifi returns early there and never runs the completion.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.COMM, "WIFI_CAMERA_AP_JOINED");
                                setPriorityWifi(new PrioritySetCompletion() {
                                    @Override
                                    public void completeOperation() {
                                        mCCWifiManager.doDirectConnectCamera();
                                    }
                                });
                            } else {
                                mCCWifiManager.doDirectConnectCamera();
                            }
                            break;
                        }
                }
            }
        });
        // Registration comes last, after all managers are ready. The preceding remove drops any
        // earlier registration of this object before it is added for the core and camera event
        // types.
        EOSEventBroadcaster.getInstance().removeEventListener(this);
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
    }

    /**
     * ハンドオーバーステータス変更
     */
    private void changeHandoverStatus(HandoverStatus state) {
        // Every transition is logged at error level with the new state, which makes status changes
        // easy to follow in error logs.
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "CCConnectionManager.changeHandoverStatus state : " + state.toString());
        mHandoverStatus = state;
    }

    /**
     * ハンドオーバーステータスの取得
     */
    public HandoverStatus getHandoverStatus(){
        return mHandoverStatus;
    }

    /**
     * 接続種別を設定
     */
    public void setConnectWifiType(CCAnalyticsManager.ConnectWifiType con_type) {
        // con_type must be non-null, because toString is called on it before it is stored.
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "CCConnectionManager.setConnectWifiType : " + con_type.toString());
        mConnectWifiType = con_type;
    }

    /**
     * 破棄
     */
    @Override
    public void finalize() {
        // Events are detached first so handleEvent cannot act during teardown. resetPriorityWifi
        // must run before mContext is nulled, because it needs the context to reach
        // ConnectivityManager and would silently skip the unbind afterwards.
        EOSEventBroadcaster.getInstance().removeEventListener(this);
        finishHandOver();
        resetPriorityWifi();
        mContext = null;
        mCCNfcManager.finalize();
        mCCWifiManager.finalize();
    }

    /**
     * 検出カメラのうちペアリング要求中のカメラと接続を行う
     * @param operation
     */
    public static void connectParingCamera(EOSCamera.EOSCompleteOperation operation) {
        // Acts only when no camera is connected. It picks the first detected entry whose pairing
        // flag is true, starts an asynchronous connect with the given callback, logs any immediate
        // error and stops after that one attempt.
        if (EOSCore.getInstance().getConnectedCamera() == null) {
            List<Map<String,Object>> list = EOSCore.getInstance().getDetectCameraList();
            for (Map<String,Object> map : list) {
                // The containsKey test stops the Boolean unboxing cast from being applied to an
                // absent key.
                if (map.containsKey("EOS_DETECT_CAMERA_PAREING") && (boolean) map.get("EOS_DETECT_CAMERA_PAREING")) {
                    CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "connectParingCamera: " + (String) map.get("EOS_DETECT_CAMERA_NAME")
                            + "(" + (String) map.get("EOS_DETECT_CAMERA_MAC_ADDRESS") + ")");
                    EOSError error = EOSCore.getInstance().connectCamera(
                                    (String) map.get("EOS_DETECT_CAMERA_MAC_ADDRESS"),
                                    false,
                                    operation);
                    if (error != null) {
                        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, String.format("ERROR:connectParingCamera ErrorId:%x Type:%s", error.getErrorID(), error.getErrorType().toString()));
                    }
                    return;
                }
            }
        }
    }

    /**
     * Same selection as connectParingCamera, but it connects with the blocking flag set and no
     * callback. It is synchronized on the class together with the other static sync connect
     * methods, so these attempts do not interleave.
     */
    public static synchronized void connectParingCameraSync() {
        if (EOSCore.getInstance().getConnectedCamera() == null) {
            List<Map<String,Object>> list = EOSCore.getInstance().getDetectCameraList();
            for (Map<String,Object> map : list) {
                if (map.containsKey("EOS_DETECT_CAMERA_PAREING") && (boolean) map.get("EOS_DETECT_CAMERA_PAREING")) {
                    CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "connectParingCameraSync: " + (String) map.get("EOS_DETECT_CAMERA_NAME")
                            + "(" + (String) map.get("EOS_DETECT_CAMERA_MAC_ADDRESS") + ")");
                    EOSError error = EOSCore.getInstance().connectCamera(
                            (String) map.get("EOS_DETECT_CAMERA_MAC_ADDRESS"),
                            true,
                            null);
                    if (error != null) {
                        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, String.format("ERROR:connectParingCameraSync ErrorId:%x Type:%s", error.getErrorID(), error.getErrorType().toString()));
                    }
                    return;
                }
            }
        }
    }

    /**
     * Reconnects to an already paired camera by using the opposite filter: entries that have the
     * flag and where it is false. Only the first such entry is tried. With entries [pairing true,
     * pairing false], the first is skipped and the second is connected.
     */
    public static synchronized boolean connectPairedCameraSync() {
        boolean ret = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            List<Map<String,Object>> list = EOSCore.getInstance().getDetectCameraList();
            for (Map<String,Object> map : list) {
                // Entries with no pairing flag, and entries that are requesting pairing, are
                // skipped.
                if ( !map.containsKey("EOS_DETECT_CAMERA_PAREING") || (boolean) map.get("EOS_DETECT_CAMERA_PAREING")) {
                    continue;
                }
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "connectPairedCameraSync: " + (String) map.get("EOS_DETECT_CAMERA_NAME")
                        + "(" + (String) map.get("EOS_DETECT_CAMERA_MAC_ADDRESS") + ")");
                EOSError error = EOSCore.getInstance().connectCamera(
                        (String) map.get("EOS_DETECT_CAMERA_MAC_ADDRESS"),
                        true,
                        null);
                if (error != null) {
                    CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, String.format("ERROR:connectPairedCameraSync ErrorId:%x Type:%s", error.getErrorID(), error.getErrorType().toString()));
                }
                // A null error or an error id of 0 counts as success. Any other id gives false,
                // and the loop still ends after this one attempt.
                ret = (error == null || error.getErrorID() == 0);
                break;
            }
            // The connected camera is read again after the attempt so the reconnect analytics
            // event gets its outcome. This event is sent even when no paired entry was found, with
            // ret false.
            camera  = EOSCore.getInstance().getConnectedCamera();
            CCAnalyticsManager.getInstance().setEventWifiReconnect(camera,ret);
        }
        return ret;
    }

    /**
     * Returns a new list that holds the detected entries currently requesting pairing, or an empty
     * list when a camera is already connected. The map objects are the same ones the detect list
     * returned.
     */
    public static List<Map<String,Object>> getParingRequestCamera() {
        List<Map<String,Object>> pairing_list = new ArrayList<>();
        if (EOSCore.getInstance().getConnectedCamera() == null) {
            List<Map<String,Object>> list = EOSCore.getInstance().getDetectCameraList();
            for (Map<String,Object> map : list) {
                if (map.containsKey("EOS_DETECT_CAMERA_PAREING") && (boolean) map.get("EOS_DETECT_CAMERA_PAREING")) {
                    pairing_list.add(map);
                }
            }
        }
        return pairing_list;
    }

    /**
     * Same as getParingRequestCamera with the opposite flag: entries whose pairing flag is present
     * and false, which are candidates for automatic reconnection.
     */
    public static List<Map<String,Object>> getAutoConnectCamera() {
        List<Map<String,Object>> pairing_list = new ArrayList<>();
        if (EOSCore.getInstance().getConnectedCamera() == null) {
            List<Map<String,Object>> list = EOSCore.getInstance().getDetectCameraList();
            for (Map<String,Object> map : list) {
                if (map.containsKey("EOS_DETECT_CAMERA_PAREING") && !(boolean) map.get("EOS_DETECT_CAMERA_PAREING")) {
                    pairing_list.add(map);
                }
            }
        }
        return pairing_list;
    }

    /**
     * Connects the first detected entry that carries a USB id, passing it with the "USBID:" prefix
     * and blocking. The connected-camera check inside the loop skips entries once a camera has
     * become connected, and the loop breaks after one attempt.
     */
    public static synchronized void connectUsbCamera()
    {
        if (EOSCore.getInstance().getConnectedCamera() == null) {
            List<Map<String,Object>> list = EOSCore.getInstance().getDetectCameraList();
            for (Map<String,Object> map : list) {
                EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                if (camera != null && camera.isConnected())
                {
                    continue;
                }
                if ((String) map.get("EOS_DETECT_CAMERA_USB_ID") != null) {

                    EOSCore.getInstance().connectCamera("USBID:" + (String) map.get("EOS_DETECT_CAMERA_USB_ID"), true, null);
                    break;
                }
            }
        }
    }
    // region Wi-Fi
    //*************************************************************************
    /*  Wi-Fi接続
    //*************************************************************************/

    //=====================================================================
    /*  カメラ接続維持チェック＆接続処理
    //=====================================================================*/
    /**
     * カメラ接続維持チェック＆接続処理
     */
    public static boolean checkCameraConnection() {
        // Returns true only when no camera was connected and the paired reconnect succeeded. It
        // returns false both when the connection was already alive and when reconnecting failed.
        boolean _ret = false;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null || !camera.isConnected()) {
            // カメラとの接続が維持されていない場合
            _ret = connectPairedCameraSync();
        }

        return _ret;
    }

    //=====================================================================
    /*  接続履歴の保存
    //=====================================================================*/
    /**
     * 接続カメラを接続履歴に保存
     */
    public void saveConnectionHistory() {
        // Expects a connected camera: getConnectedCamera is dereferenced with no null check. A
        // missing nickname is stored as an empty string, and the NFC flag reflects the NFC
        // manager's processed status.
        String nickName = "";
        // 接続カメラの取得
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        String cameraName = camera.getCameraName();
        if (camera.getCameraNickName() != null)
        {
            nickName = camera.getCameraNickName();
        }
        String macAddress = camera.getMacAddress();
        EOSCamera.EOSCameraType type = camera.getTypeOfCamera();
        boolean isNfcTouch = isNfcTouched(); // NFCタッチフラグの取得
        int modelCode = camera.getModelId();
        String ssid = mCCWifiManager.getDeviceSsid(mContext);

        // The Wi-Fi connect analytics event is sent before the connected and camera-name check, so
        // it is recorded even when no history entry is written.
        CCAnalyticsManager.getInstance().setEventConnectWifiCamera(camera,ssid,mConnectWifiType);


        // カメラが接続済でカメラ名が取得できている場合
        if (camera.isConnected() && cameraName != null) {
            // 接続履歴に保存
            CCConnectionHistory.getInstance().saveConnectionHistory(
                    cameraName,
                    nickName,
                    macAddress,
                    type,
                    isNfcTouch,
                    new Date(),
                    1,
                    modelCode,
                    ssid);
        }
    }

    /**
     * Each try unlocks and then disconnects. Error id 0 clears camera and ends the loop. Id 2,
     * treated as busy, allows up to five tries in total. Any other id on the first try ends the
     * loop, because isBusy is still false. Once isBusy is set it stays set for later tries.
     */
    public void disconnectCamera() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected()) {
            int count = 0;
            boolean isBusy = false;
            // ビジーの場合は最大5回まで切断を試行
            do {
                camera.unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
                EOSError error = EOSCore.getInstance().disconnectCamera(camera, 1);
                if (error.getErrorID() == 0) {
                    camera = null;
                } else if (error.getErrorID() == 2) {
                    isBusy = true;
                }
                count++;
            } while (camera != null && camera.isConnected() && count < 5 && isBusy);
        }
    }

    //*************************************************************************
    /*  カメラ検出
    //*************************************************************************/
    /** カメラ検出リクエストフラグ */
    private boolean mIsSearchRequest = false;
    /** カメラ検出強制停止中フラグ */
    private boolean mIsForceStopSearch = false;

    //=====================================================================
    /*  カメラ検出制御
    //=====================================================================*/
    /**
     * カメラ検出(リクエスト)
     */
    public void startSearchCameraRequest() {

        // Before searching, the process is bound to Wi-Fi with no continuation, so search traffic
        // goes over the Wi-Fi network from API 23 onward.
        setPriorityWifi(null);

        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, ">>> startSearchCamera[Request]");
        mIsSearchRequest = true;
        startSearchCamera();
    }

    /**
     * カメラ検出停止(リクエスト)
     */
    public void stopSearchCameraRequest() {

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // The Wi-Fi binding is released only when no camera is connected, so stopping a search
        // does not unbind an active camera connection.
        if( (camera == null) || (camera.isConnected() == false) ){
            resetPriorityWifi();
        }

        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, ">>> stopSearchCamera[Request]");
        mIsSearchRequest = false;
        stopSearchCamera();
    }

    /**
     * 内部カメラ検出開始
     */
    private void startSearchCamera() {
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, ">>> startSearchCamera");

        // While an NFC touch or handover is in progress, the NFC manager is not in its not-touched
        // state, and searching is refused even when it has been requested.
        if(!mCCNfcManager.isNotTouchedStatus()){
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "startSearchCamera Cancel!!");
            return;
        }

        // 強制停止中でなく、リクエスト済みで、検出未実行の場合のみカメラ検出を開始する
        if( mIsForceStopSearch == false ) {
            // Searching starts only if force-stop is off, a request is pending and EOSCore is not
            // already searching. Because releaseForceStopSearchCamera also calls this method,
            // searching resumes after a handover only if it was requested.
            if (mIsSearchRequest == true) {
                if (EOSCore.getInstance().isSearchCamera() == false) {
                    CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, ">>> EOSCore.getInstance().searchCamera(true)");
                    EOSCore.getInstance().searchCamera(true);
                }
            }
        }
    }
    /**
     * 内部カメラ検出停止
     */
    private void stopSearchCamera() {
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, ">>> stopSearchCamera");

        // searchCamera(false) is sent only while a search is running. The request flag is left
        // untouched, so a later release or request can start searching again.
        if (EOSCore.getInstance().isSearchCamera() == true) {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "<<< EOSCore.getInstance().searchCamera(false)");
            EOSCore.getInstance().searchCamera(false);
        }
    }

    /**
     * カメラ検出強制停止
     */
    public void forceStopSearchCamera(){
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM,"<<<<<<< -- forceStopSearchCamera");
        // The force-stop flag survives start and stop requests and is cleared only by
        // releaseForceStopSearchCamera. Handover start and the camera-connected event set it,
        // while cancel, finish and disconnect clear it.
        mIsForceStopSearch = true;
        stopSearchCamera();
    }


    /**
     * カメラ検出強制停止解除
     */
    public void releaseForceStopSearchCamera(){
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM,"[Release] > forceStopSearchCamera -- >>>>>>>");
        // Clearing the flag immediately retries the start, which still honours the NFC state and
        // the request flag.
        mIsForceStopSearch = false;
        startSearchCamera();
    }

    /**
     * Wi-Fi接続の為のカメラ電源スイッチ判定
     * @param eosCamera
     * @return trueならば電源スイッチoff
     */
    public boolean isWifiCameraPowerSwOff(EOSCamera eosCamera) {
        // Returns true only when the camera reports the property id used here as available and its
        // connect-status data equals 1. Every other case returns false.
        if (eosCamera.getIsPropertiesAvailable(16778321) == true) {
            if ((int) eosCamera.getConnectStatus().getData() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * カメラ：自動転送許可状態設定
     * @param permit trueなら許可
     */
    public void setCyreRelPermissionStatus(boolean permit) {
        // A status is sent only for a connected camera that supports auto-transfer and whose
        // setting pair has mode 1, which getCyreRelSettingMode maps to MODE_ON. permit picks
        // PERMIT or PROHIBIT.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected()) {
            if (camera.getIsSupportCyreRelMobile()) {
                EOSProperty prop = camera.getCyreRelMobileSetting();

                if (prop != null && prop.getData() != null ) {
                    // 自動転送モードがONの場合のみ通知
                    if( ((EOSData.EOSPair)(prop.getData())).getMode() == 1 )
                    {
                        EOSCamera.EOSNotifyAutoTransferStatus status;
                        if (permit) {
                            status = EOSCamera.EOSNotifyAutoTransferStatus.EOS_NOTIFY_AUTO_TRANSFER_STATUS_PERMIT;
                        }
                        else {
                            status = EOSCamera.EOSNotifyAutoTransferStatus.EOS_NOTIFY_AUTO_TRANSFER_STATUS_PROHIBIT;
                        }
                        camera.notifyAutoTransferStatus(status, true, null);
                    }
                }
            }
        }
    }

    /**
     * カメラ：自動転送アクセスキャンセル
     */
    public void cancelCyreRel() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected()) {
            if (camera.getIsSupportCyreRelMobile()) {
                // キャンセルを通知した後、許可を通知し直す
                camera.notifyAutoTransferStatus(EOSCamera.EOSNotifyAutoTransferStatus.EOS_NOTIFY_AUTO_TRANSFER_STATUS_CANCEL, true, null);
                // The order matters: the camera is left in the permitted state after the cancel.
                // Swapping the two calls would make CANCEL the last status it receives.
                camera.notifyAutoTransferStatus(EOSCamera.EOSNotifyAutoTransferStatus.EOS_NOTIFY_AUTO_TRANSFER_STATUS_PERMIT, true, null);
            }
        }
    }

    /**
     * カメラ：自動転送モード設定状態取得
     * @return
     * モード ON ／ OFF
     */
    public CyreRelSettingMode getCyreRelSettingMode() {
        // Defaults to MODE_OFF when no camera is connected, when the setting or its data is
        // missing, or when the mode value is neither 0 nor 1.
        CyreRelSettingMode mode = CyreRelSettingMode.MODE_OFF;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected()) {
            EOSProperty prop = camera.getCyreRelMobileSetting();
            if (prop != null && prop.getData() != null ) {
                switch (((EOSData.EOSPair) (prop.getData())).getMode()) {
                    case 0:
                        mode = CyreRelSettingMode.MODE_OFF;
                        break;
                    case 1:
                        mode = CyreRelSettingMode.MODE_ON;
                        break;
                }
            }
        }
        return mode;
    }

    /**
     * カメラ：自動転送画像サイズ設定状態取得
     * @return
     * 画像サイズ（リサイズ／オリジナル）
     */
    public CyreRelSettingImageSize getCyreRelSettingImageSize() {
        // Defaults to RESIZE in the same cases: no connected camera, no setting data, or an
        // image-size value other than 0 or 1.
        CyreRelSettingImageSize imageSize = CyreRelSettingImageSize.RESIZE;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected()) {
            EOSProperty prop = camera.getCyreRelMobileSetting();
            if (prop != null && prop.getData() != null ) {
                switch (((EOSData.EOSPair) (prop.getData())).getImageSize()) {
                    case 0:
                        imageSize = CyreRelSettingImageSize.RESIZE;
                        break;
                    case 1:
                        imageSize = CyreRelSettingImageSize.ORIGINAL;
                        break;
                }
            }
        }
        return imageSize;
    }

    /**
     * カメラ：自動転送モード設定
     * @param value
     */
    public void setCyreRelSettingMode(CyreRelSettingMode value) {

        // The camera setting is written as a whole pair, so the existing image size is copied into
        // the new pair to keep it unchanged. A value that matches neither enum constant leaves the
        // mode at the EOSPair default. The property and its data are expected to be present.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected()) {
            EOSProperty property = camera.getCyreRelMobileSetting();
            EOSData.EOSPair oldData = (EOSData.EOSPair)property.getData();
            EOSData.EOSPair newData = new EOSData.EOSPair();

            // 画像サイズは変化なし
            newData.setImageSize(oldData.getImageSize());

            if (value == CyreRelSettingMode.MODE_OFF) {
                newData.setMode(0);
            } else if (value == CyreRelSettingMode.MODE_ON) {
                newData.setMode(1);
            }

            // The same property id and auto-transfer data type are used by
            // setCyreRelSettingImageSize. The write passes false and no completion callback.
            EOSProperty newProperty = EOSProperty.newInstanceProperty(16778322, EOSProperty.EOSDataType.EOS_DATA_TYPE_AUTO_TRANS_MOBILE, newData);
            camera.setPropertyData(newProperty, false, null);
        }
    }
    /**
     * カメラ：自動転送画像サイズ設定
     * @param imageSize
     */
    public void setCyreRelSettingImageSize(CyreRelSettingImageSize imageSize) {

        // Mirror of setCyreRelSettingMode: the current mode is copied and only the image size
        // changes. Mixing up which field is copied would overwrite the user's other setting.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected()) {
            EOSProperty property = camera.getCyreRelMobileSetting();
            EOSData.EOSPair oldData = (EOSData.EOSPair)property.getData();
            EOSData.EOSPair newData = new EOSData.EOSPair();

            // 自動転送のモード設定は変化なし
            newData.setMode(oldData.getMode());

            if (imageSize == CyreRelSettingImageSize.RESIZE) {
                newData.setImageSize(0);
            } else if (imageSize == CyreRelSettingImageSize.ORIGINAL) {
                newData.setImageSize(1);
            }

            EOSProperty newProperty = EOSProperty.newInstanceProperty(16778322, EOSProperty.EOSDataType.EOS_DATA_TYPE_AUTO_TRANS_MOBILE, newData);
            camera.setPropertyData(newProperty, false, null);
        }
    }

    /**
     * カメラへの保存完了通知
     * @param item
     * @param status
     */
    public void notifySaveComplete(EOSItem item, NotifySaveCompleteType status) {
        // The save result is converted and sent only to a connected camera that reports support
        // for save-complete notification. Otherwise the call does nothing.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected()) {
            if (camera.IsSupportNotifySaveComplete()) {
                // パラメータを本来の形式に変換
                EOSCamera.EOSNotifySaveCompleteType saveCompleteStatus = null;
                switch (status) {
                    case SUCCEED:
                        saveCompleteStatus = EOSCamera.EOSNotifySaveCompleteType.EOS_NOTIFY_SAVE_COMPLETE_SUCCEED;
                        break;
                    case FAILED:
                        saveCompleteStatus = EOSCamera.EOSNotifySaveCompleteType.EOS_NOTIFY_SAVE_COMPLETE_FAILED;
                        break;
                }

                // カメラに送信
                camera.notifySaveComplete(item, saveCompleteStatus, true, null);
            }
        }
    }

    //=====================================================================
    /* NFC取扱い関連
    //=====================================================================*/
    /**
     * フォアグランドディスパッチモード変更
     * @param activity
     * @param isEnable trueなら有効
     */
    public void switchNfcForegroundDispatch(Activity activity, boolean isEnable) {
        // The activity is used only when enabling. Disabling goes through the NFC manager without
        // it.
        if (isEnable == true) {
            mCCNfcManager.enableForegroundDispatch(activity);
        } else {
            mCCNfcManager.disableForegroundDispatch();
        }
    }

    /**
     * NFCハンドオーバー（NFCデータ読取処理～Wi-Fi接続まで）の開始。
     * @param intent
     * @param isLocked
     * @param resultListener
     * @return CC_ERROR_OK: ハンドオーバー処理開始
     */
    public CCError startNfcHandOver(Intent intent, boolean isLocked, HandOverResultListener resultListener) {
        // The analytics type switches to NFC_HANDOVER before the prechecks run. A failed precheck
        // is returned to the caller and also passed to handleCCError, which ignores precheck
        // errors and cancels on the rest. On success the result arrives asynchronously through
        // resultListener.
        CCError error = CCError.create(CCError.TYPE.CC_ERROR_OK);
        setConnectWifiType(CCAnalyticsManager.ConnectWifiType.NFC_HANDOVER);
        // ハンドオーバー開始チェック
        error = checkStartableNfcHandOver(intent, isLocked);
        if (CCError.isErrorOK(error) == false) {
            // 前提チェックエラー
            handleCCError(error);
            return error;
        }
        // Marking the NFC manager as touched already blocks startSearchCamera and
        // startSearchBleCamera. The force-stops that follow also halt any search that is running.
        mCCNfcManager.setTouchedState();
        // 接続中はカメラ検出しない
        forceStopSearchCamera();
        forceStopSearchBleCamera();


        // リスナを保持
        mHandOverResultListener = resultListener;

        // NFCデータ読取及びWi-Fi接続
        connectNfc(intent, isLocked);
        return error;
    }

    /**
     * ハンドオーバー時のエラー処理
     * @param error
     */
    private void handleCCError(CCError error) {
        // Precheck errors leave all state alone. Some of them arrive while another handover is
        // running, such as ALREADY_STARTED_HANDOVER, and cancelling would break that handover.
        // Every other error type, including timeouts and Wi-Fi or BLE failures, goes through
        // cancelHandOver.
        CCError.TYPE errorType = error.getError();
        switch (errorType) {
            case CC_ERROR_NFC_TECH_DISCOVERED:              // 事前チェックエラー
            case CC_ERROR_NFC_TAG_DISCOVERED:               // 事前チェックエラー
            case CC_ERROR_NFC_UNKNOWN_INTENT_ACTION:        // 事前チェックエラー
            case CC_ERROR_NFC_ALREADY_CONNECTED:            // 事前チェックエラー
            case CC_ERROR_NFC_ALREADY_STARTED_HANDOVER:     // 事前チェックエラー
            case CC_ERROR_NFC_IGNORE:                       // 事前チェックエラー
            case CC_ERROR_NFC_BROKEN_NFC_DATA:              // 事前チェックエラー
            case CC_ERROR_NFC_OS_UNSUPPORT:                 // OSバージョン未対応エラー

                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, ">>>>> handleCCError - " + "事前チェックなのでなにもしない");
                break;

                //接続中のエラーであるのでハンドオーバー処理をリセット

            case CC_ERROR_NFC_PAUSING_TASK:

                // A paused NFC task runs finishHandOver first and then falls through into the
                // default branch, so cancelHandOver also runs.
                finishHandOver();
                // NO BREAK
            default:
                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, ">>>>> handleCCError - " + errorType + " (NFC/BLE後片付け)");
                cancelHandOver();
                break;
        }
    }

    /**
     * NFCハンドオーバー開始チェック
     * @param nfcIntent
     * @param isLocked
     * @return 事前チェックエラー無しの場合
     * CC_ERROR_OK: 成功
     * CC_ERROR_NFC_ALREADY_CONNECTED: 接続済
     * CC_ERROR_NFC_ALREADY_STARTED_HANDOVER: ハンドオーバー処理中
     * CC_ERROR_NFC_IGNORE: 無視
     */
    private CCError checkStartableNfcHandOver(Intent nfcIntent, boolean isLocked) {
        // The checks run in a fixed order, and the first failure is returned: an already connected
        // camera, then the handover status, then the intent, then OS support.
        CCError error = CCError.create(CCError.TYPE.CC_ERROR_OK);

        EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
        if(eosCamera != null && eosCamera.isConnected()){
            return CCError.create(CCError.TYPE.CC_ERROR_NFC_ALREADY_CONNECTED);
        }

        error = checkConnectionStatus(isLocked);
        if (CCError.isErrorOK(error) == false) {
            return error;
        }

        // 事前チェック
        error = checkIntent(nfcIntent);
        if (CCError.isErrorOK(error) == false) {
            return error;
        }

        // OSサポートチェック
        error = mCCNfcManager.isSupportOs();
        if (CCError.isErrorOK(error) == false) {
            return error;
        }
        return error;
    }

    private CCError checkIntent(Intent nfcIntent) {
        CCError error = CCError.create(CCError.TYPE.CC_ERROR_OK);
        // A null intent and an app launch intent without an action both count as unknown actions.
        // Only intents that pass both checks reach the NFC manager's action check.
        if (nfcIntent == null) {
            // インテント取得失敗
            return CCError.create(CCError.TYPE.CC_ERROR_NFC_UNKNOWN_INTENT_ACTION);
        }

        // アクションの無いトップ画面起動インテントは対象外
        String intentString = nfcIntent.getComponent().toShortString();
        // The component short string is compared with the app's top activity. A launch from the
        // home screen carries no action and is not treated as an NFC touch.
        if( intentString.equals("{jp.co.fenrovex.ic.cameraconnectv2/jp.co.fenrovex.ic.cameraconnectv2.main.CCTopActivity}") && (nfcIntent.getAction()==null)){
            return CCError.create(CCError.TYPE.CC_ERROR_NFC_UNKNOWN_INTENT_ACTION);
        }

        error = mCCNfcManager.checkIntentAction(nfcIntent);
        if (CCError.isErrorOK(error) == false) {
            return error;
        }
        return error;
    }

    private CCError checkConnectionStatus(boolean isLocked){
        CCError error = CCError.create(CCError.TYPE.CC_ERROR_OK);
        // READY returns OK and COMPLETED returns ALREADY_CONNECTED. Any other status returns
        // ALREADY_STARTED_HANDOVER while the Wi-Fi manager is not cancelled, otherwise
        // PAUSING_TASK when the NFC task is paused, and otherwise IGNORE. For example, PROCESSING
        // during a Wi-Fi join yields ALREADY_STARTED_HANDOVER, which handleCCError leaves alone.
        if(mHandoverStatus.equals(HandoverStatus.READY) == false){
            // ステータスが「接続前」ではない場合
            if(mHandoverStatus.equals(HandoverStatus.COMPLETED)){
                error = CCError.create(CCError.TYPE.CC_ERROR_NFC_ALREADY_CONNECTED);
            }else {
                if (mCCWifiManager.isCancelStatus() == false) {
                    // ハンドオーバー処理中の場合
                    error = CCError.create(CCError.TYPE.CC_ERROR_NFC_ALREADY_STARTED_HANDOVER);
                } else if(mCCNfcManager.isPauseNfcTask(isLocked) == true) {
                    // NFC処理が一時停止中の場合
                    error = CCError.create(CCError.TYPE.CC_ERROR_NFC_PAUSING_TASK);
                }else{
                    error = CCError.create(CCError.TYPE.CC_ERROR_NFC_IGNORE);
                }
            }
        }

        return error;
    }

    /**
     * ハンドオーバーのキャンセル
     */
    public void cancelHandOver() {
        // Goes straight to READY with no FINISHING step and calls cancelConnectWifi instead of
        // finishWifi. Unlike finishHandOver, it leaves the analytics connect type as it was.
        // Releasing both force-stops last restarts searching only where it was requested.
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, ">>>>> cancelHandover");

        changeHandoverStatus(HandoverStatus.READY);

        mHandOverResultListener = null;
        mWifiHoData = null;

        stopHandoverTimer();

        mCCWifiManager.cancelConnectWifi();
        mCCNfcManager.finishNfc();
        mCCBleManager.finishBle();

        // カメラ検出の強制停止を解除
        releaseForceStopSearchCamera();
        releaseForceStopSearchBleCamera();

    }

    /**
     * ハンドオーバー完了
     */
    public void finishHandOver() {
        // Stays in FINISHING while the managers shut down and ends in READY. finishWifi is told
        // whether to remove the Wi-Fi configuration, based on the NFC manager's decision, and the
        // analytics type goes back to NORMAL for later non-handover connections.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.COMM, "finishHandOver");

        changeHandoverStatus(HandoverStatus.FINISHING);

        mHandOverResultListener = null;
        mWifiHoData = null;

        setConnectWifiType(CCAnalyticsManager.ConnectWifiType.NORMAL);

        stopHandoverTimer();
        mCCWifiManager.finishWifi(isNeedRemoveConfig());
        mCCNfcManager.finishNfc();
        mCCBleManager.finishBle();

        changeHandoverStatus(HandoverStatus.READY);

        // カメラ検出の強制停止を解除
        releaseForceStopSearchCamera();
        releaseForceStopSearchBleCamera();

    }

    /**
     * NFC接続再開処理
     */
    public void resumeNfcConnection() {
        // After the NFC manager resumes, the held listener gets PREPARED so its progress display
        // starts again.
        mCCNfcManager.resumeNfcConnection();

        if (mHandOverResultListener != null) {
            mHandOverResultListener.onUpdate(CCWifiHandOverData.HANDOVER_PROGRESS.PREPARED);
        }
    }

    /**
     * Wi-Fi有効化
     */
    public void enableWifi() {
        mCCWifiManager.enableWifi();
    }

    /**
     * 接続中のSSID取得
     * @return SSID
     */
    public String getDeviceSsid(Context applicationContext) {
        return mCCWifiManager.getDeviceSsid(applicationContext);
    }

    public String getRemoveErrSsid(){
        return mCCWifiManager.getRemoveErrSsid();
    }

    //*************************************************************************
    /*  NFC制御
    //*************************************************************************/
    //=====================================================================
    /*  NFCインテント判定
    //=====================================================================*/
    /**
     * NFCインテントか否かの判定
     * @param intent
     * @return
     * false: NFCインテントではない
     * true: NFCインテント
     */
    public boolean isIntentActionForNfc(Intent intent) {
        return mCCNfcManager.isNfcIntentAction(intent);
    }

    //=====================================================================
    /*  NFCステータス関連
    //=====================================================================*/
    /**
     * 接続カメラのタッチ転送状態の取得
     */
    public boolean isNfcTouchTrans() {
        // Returns false when no camera object exists. It does not check isConnected, so a
        // disconnected camera object still gives its stored touch-transfer state.
        boolean result = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            result = camera.getTouchTranceState();
        }
        return result;
    }

    /**
     * NFCでタッチ済みかどうか
     * @return
     * true: NFCでタッチ済み
     * false: NFCで未タッチ
     */
    public boolean isNfcTouched() {
        // Only the processed status counts. A touch that is still being read is reported as not
        // touched.
        return mCCNfcManager.isProcessedStatus();
    }

    /**
     * NFCサポート状態の取得
     * @return
     * true: サポートしている
     * false: サポートしていない
     */
    public boolean isNfcSupported() {
        return mCCNfcManager.isSupport();
    }

    /**
     * NFC有効化状態の取得
     * @return
     * true: 有効
     * false: 無効
     */
    public boolean isNfcEnabled() {
        return mCCNfcManager.isEnabled();
    }

    /**
     * NFCハンドオーバーによるWi-Fi接続が成功しているか
     * @return
     */
    public boolean isSucceededNfcHandOver()
    {
        // Both conditions are needed: the NFC data was processed and the Wi-Fi manager reports
        // connected. handleEvent uses this to decide whether to copy the handover data onto the
        // newly connected camera.
        return (mCCNfcManager.isProcessedStatus() && (mCCWifiManager.isConnectedStatus()) );
    }

    /**
     * Wi-Fi設定削除の要否
     * @return true:削除必要, false:削除不要
     */
    private boolean isNeedRemoveConfig() {
        return mCCNfcManager.isNeedRemoveWifiConfig();
    }

    //*************************************************************************
    /*  Wi-Fi接続制御
    //*************************************************************************/
    //=====================================================================
    /*  結果報告関連
    //=====================================================================*/
    /**
     * ハンドオーバー中のエラーの通知
     * @param error
     */
    private void handleHandoverResult(CCError error) {
        // The listener is told before handleCCError, because the cancel path clears
        // mHandOverResultListener. Reversing the two calls would drop the error notification.
        if (mHandOverResultListener != null) {
            mHandOverResultListener.onResult(error);
        }
        handleCCError(error);
    }

    //=====================================================================
    /*  NFC
    //=====================================================================*/
    /**
     * NFCからの接続処理
     * @param intent
     */
    private void connectNfc(Intent intent, boolean isLocked) {

        // PREPARING is set before the NFC read starts, so checkConnectionStatus rejects a second
        // touch while the first is being read.
        changeHandoverStatus(HandoverStatus.PREPARING);

        mCCNfcManager.connectNfc(intent, isLocked, new CCNfcManager.NfcConnectionResultListener() {

            @Override
            public void connectionResult(CCError error) {
                CCError.TYPE errorType = error.getError();
                switch (errorType) {
                    case CC_ERROR_OK:
                        // With Wi-Fi off, the callback reports onWifiDisable and returns with the
                        // status still PREPARING. The WIFI_ON branch of the listener set in
                        // initialize resumes the join with the NFC data.
                        if (mCCWifiManager.isWifiEnabled() == false) {
                            if (mHandOverResultListener != null) {
                                mHandOverResultListener.onWifiDisable();
                            }
                            return;
                        }
                        if (mHandOverResultListener != null) {
                            mHandOverResultListener.onUpdate(CCWifiHandOverData.HANDOVER_PROGRESS.PREPARED);
                        }
                        connectWifi(mCCNfcManager.getWifiHandOverData());
                        break;
                    case CC_ERROR_OK_NFC_RW_SUCCEEDED:
                        // A successful read/write result does not move the handover on. It only
                        // records that the NFC flow happened before the EULA was agreed, and only
                        // while it is still unagreed.
                        if(!CCUserSetting.getInstance().isPreScreenEULAAlreadyAgree()){
                            CCUserSetting.getInstance().setPreScreenEULATouchNFCProcess(true);
                        }
                        break;
                    default:
                        handleHandoverResult(error);
                        break;
                }
            }
        });
    }

    /**
     * Wi-Fiネットワークをプロセスの通信先として優先させる
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setPriorityWifi(final PrioritySetCompletion setCompletion) {

        // The continuation is stored before the version check, so below API 23 it is kept but
        // never run, and callers must handle older versions themselves as initialize does. From
        // API 23 onward, it runs after the Wi-Fi network is bound or when the request fails.
        mPrioritySetCompletion = setCompletion;

        boolean isSdkEquMoreM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        if(!isSdkEquMoreM){
            return;
        }

        if(mContext!=null) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {

                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // The request asks for a Wi-Fi transport with the not-restricted capability.
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

                // A previous request is unregistered before it is replaced. Failures are printed
                // and ignored, so a stale callback cannot block the new request.
                if (mNwCallback != null) {
                    try {
                        connectivityManager.unregisterNetworkCallback(mNwCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mNwCallback = null;
                }

                mNwCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);

                        // bindProcessToNetwork routes the whole process's network traffic over
                        // this Wi-Fi network until resetPriorityWifi binds null.
                        connectivityManager.bindProcessToNetwork(network);

                        try {
                            // The callback unregisters itself after the first onAvailable, so
                            // later network changes do not rebind the process.
                            if (mNwCallback != null) {
                                connectivityManager.unregisterNetworkCallback(mNwCallback);
                                mNwCallback = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mPrioritySetCompletion != null) {
                            mPrioritySetCompletion.completeOperation();
                            mPrioritySetCompletion = null;
                        }
                    }

                    // The remaining overrides only call super. Losing the network does not undo
                    // the binding; only resetPriorityWifi does.
                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                        super.onCapabilitiesChanged(network, capabilities);
                    }

                    @Override
                    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                        super.onLinkPropertiesChanged(network, linkProperties);
                    }

                    @Override
                    public void onLosing(Network network, int maxMsToLive) {
                        super.onLosing(network, maxMsToLive);
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                    }
                };
                try {
                    connectivityManager.requestNetwork(builder.build(), mNwCallback);

                    CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.COMM, "WiFi Priority requested.");
                } catch (Exception e) {
                    e.printStackTrace();
                    // When requestNetwork throws, the continuation runs at once so the caller's
                    // next step, such as the direct camera connection, still happens without the
                    // binding.
                    if (mPrioritySetCompletion != null) {
                        mPrioritySetCompletion.completeOperation();
                        mPrioritySetCompletion = null;
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void resetPriorityWifi() {

        // Binding null hands routing back to the system default network. Below API 23 nothing was
        // bound, so the method returns after logging.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.COMM, "WiFi Priority Reset.");
        if(!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)){
            return;
        }
        if(mContext!=null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                connectivityManager.bindProcessToNetwork(null);
            }
        }
    }

    //=====================================================================
    /*  Wi-Fi制御
    //=====================================================================*/
    /**
     * Wi-Fi接続
     * @param value WiFi接続情報
     */
    private void connectWifi(CCWifiHandOverData value) {

        // The data is stored before the null check because handleEvent reads it later. Null data
        // fails the handover with WIFI_FAILED_CONNECTION through handleHandoverResult, which
        // notifies and then cancels.
        mWifiHoData = value;
        if (mWifiHoData == null) {
            handleHandoverResult(CCError.create(CCError.TYPE.CC_ERROR_WIFI_FAILED_CONNECTION));
            return;
        }

        changeHandoverStatus(HandoverStatus.PROCESSING);

        mCCWifiManager.connectWifi(mWifiHoData, new CCWifiManager.WifiConnectionListener() {
            @Override
            public void onResult(CCError error) {
                // Only failures are acted on here. Success is detected later, when handleEvent
                // receives the camera-connected event.
                if (error.getError().equals(CCError.TYPE.CC_ERROR_OK) == false) {
                    handleHandoverResult(error);
                }
            }

            @Override
            public void onUpdateHandOverDialog(CCWifiHandOverData.HANDOVER_PROGRESS state) {
                // Progress states from the Wi-Fi manager go to the held listener unchanged.
                if (mHandOverResultListener != null) {
                    mHandOverResultListener.onUpdate(state);
                }
            }
        });

        // The timer starts after the join is requested and is stopped by the camera-connected
        // event, cancelHandOver or finishHandOver. If none of these comes within 180000, the
        // handover times out.
        startHandoverTimer();
    }

    //=====================================================================
    /*  Timer
    //=====================================================================*/
    /**
     * ハンドオーバー用タイマー開始
     */
    private void startHandoverTimer() {
        // ハンドオーバータイマースレッドの開始
        stopHandoverTimer();
        // Any running timer is stopped first, so only one handover timer exists at a time.
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "H/O Timer START");
        mHandoverTimer = new CCTimer(HANDOVER_TIMEOUT_PARAM, false);
        mHandoverTimer.start(new CCTimer.CCTimerListener() {
            @Override
            public void onFire() {
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "H/O Timer FIRE");
                // タイムアウトの通知
                CCError error = CCError.create(CCError.TYPE.CC_ERROR_TIME_OUT);
                // A timeout reaches handleCCError's default branch, so the listener gets
                // CC_ERROR_TIME_OUT and the handover is cancelled.
                handleHandoverResult(error);
            }

            @Override
            public void onStop() {
            }
        });
    }

    /**
     * ハンドオーバー用タイマー停止
     */
    private void stopHandoverTimer() {
        // ハンドオーバータイマースレッドの終了
        if (mHandoverTimer != null) {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "H/O Timer STOP");
            mHandoverTimer.stop();
            // The reference is cleared after stopping, so calling stop again, as cancel and finish
            // both can, does nothing.
            mHandoverTimer = null;
        }
    }

    /**
     * BLE再接続タイマー開始
     */
    private void startBleReconnectionTimer() {
        stopBleReconnectionTimer();
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.COMM, "Reconnection Timer START");
        mBleReconnectionTimer = new CCTimer(BLE_RECONNECTION_TIMEOUT_PARAM, false);
        mBleReconnectionTimer.start(new CCTimer.CCTimerListener() {
            @Override
            public void onFire() {
                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.COMM, "Reconnection Timer FIRE");

                // On timeout the BLE search list is refreshed immediately, unless BLE search is
                // force-stopped. Then only one listener is failed: the handover listener if set,
                // otherwise the remote-control listener.
                refreshSearchBleCamera(true);

                // タイムアウトで再接続を断念
                if(mHandOverResultListener != null){
                    mHandOverResultListener.onBleConnectionUpdate(BLE_RECONNECTION_STATUS.RECONNECTION_TIMEOUT);
                    // The handover listener receives TIMEOUT followed by HO_REJECT_GENERAL_ERROR
                    // and is then dropped, so a connect callback that arrives later cannot notify
                    // it.
                    mHandOverResultListener.onResult(CCError.create(CCError.TYPE.CC_ERROR_BLE_HO_REJECT_GENERAL_ERROR));
                    mHandOverResultListener = null;
                }else if(mRemoconModeResultListener != null){
                    mRemoconModeResultListener.onBleConnectionUpdate(BLE_RECONNECTION_STATUS.RECONNECTION_TIMEOUT);
                    mRemoconModeResultListener.onResult(CCError.create(CCError.TYPE.CC_ERROR_BLE_FAIL_REMOCON_START));
                    mRemoconModeResultListener = null;
                }
            }

            @Override
            public void onStop() {
            }
        });
    }

    /**
     * BLE再接続タイマー停止
     */
    private void stopBleReconnectionTimer() {
        if (mBleReconnectionTimer != null) {
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.COMM, "Reconnection Timer STOP");
            mBleReconnectionTimer.stop();
            mBleReconnectionTimer = null;
        }
    }


    //**************************************************************************************************************************
    /*  エラー
    //**************************************************************************************************************************/

    public int getErrorStringId(CCError error) {

        CCError.TYPE errorType = error.getError();
        // Maps an error type to a string resource id. Types with no case, such as CC_ERROR_OK,
        // leave resId at 0, so callers get 0 when there is no message.
        int resId = 0;
        switch (errorType) {
            case CC_ERROR_NFC_ALREADY_CONNECTED:
                resId = R.string.str_connect_already_connected_camera;
                break;

            case CC_ERROR_NFC_PAUSING_TASK:
            case CC_ERROR_NFC_TAG_DISCOVERED:
            case CC_ERROR_NFC_TECH_DISCOVERED:
            case CC_ERROR_NFC_WRITE_NDEF_DATA:
            case CC_ERROR_NFC_INCORRECT_HO_DATA:
            case CC_ERROR_NFC_GET_SERV_INFO:
            case CC_ERROR_NFC_WRITE_OTHER:
            case CC_ERROR_NFC_READ_OTHER:
                resId = R.string.str_connect_fail_nfc_read_retouch;
                break;
            case CC_ERROR_NFC_BROKEN_NFC_DATA:
                resId = R.string.str_connect_fail_nfc_read_reboot;
                break;
            case CC_ERROR_NFC_BROKEN_NFC_SYSTEM_AREA:
                resId = R.string.str_connect_fail_nfc_read_reboot_retouch;
                break;

            case CC_ERROR_NFC_READ_NDEF_SCHEME:
            case CC_ERROR_NFC_READ_NDEF_VSN:
                resId = R.string.str_connect_not_support_nfc_device;
                break;
            case CC_ERROR_NFC_READ_NDEF_PDT:
            case CC_ERROR_NFC_READ_FUTURE_CAMERA:
                resId = R.string.str_common_not_support_camera;
                break;

            case CC_ERROR_NFC_READ_NG_NO_CARD:    ///< カードなし
                resId = R.string.str_common_no_card;
                break;
            case CC_ERROR_NFC_READ_NG_DISABLE:
                resId = R.string.str_connect_disable_nfc_setting_camera;
                break;

            // READ_NG_OTHERS has no statements and falls through, sharing the TIME_OUT message.
            case CC_ERROR_NFC_READ_NG_OTHERS:

            case CC_ERROR_TIME_OUT:
                resId = R.string.str_connect_fail_connect_camera_state;
                break;
            case CC_ERROR_NFC_THIS_CAMERA_ALREADY_CONNECTED_BY_BLE:
                resId = R.string.str_connect_not_func_nfc_connected_ble;
                break;
            case CC_ERROR_BLE_CAMERA_SW_OFF://カメラ電源スイッチOFF
                resId = R.string.str_top_disable_func_camera_switch_off;
                break;
            case CC_ERROR_BLE_LE_UNSUPPORT:                             // スマートフォン未対応      BLE機能
                resId = R.string.str_connect_not_support_ble_smartphone;
                break;
            case CC_ERROR_BLE_OS_UNSUPPORT:                             // OSバージョン 未対応          BLE機能
                resId = R.string.str_connect_not_support_ble_os;
                break;
            case CC_ERROR_BLE_DISABLED:                                 // OS設定でBluetoothが無効
                resId = R.string.str_connect_disable_ble_setting;
                break;
            case CC_ERROR_BLE_HO_REJECT:
                resId = R.string.str_connect_fail_wifi_connect_camera_state;
                break;
            case CC_ERROR_BLE_HO_REJECT_CARD_NONE:
                resId = R.string.str_connect_fail_wifi_connect_camera_no_card;
                break;
            case CC_ERROR_BLE_HO_REJECT_WIFI_OFF:
                resId = R.string.str_connect_fail_wifi_connect_camera_wifi_setting;
                break;
            case CC_ERROR_BLE_HO_REJECT_WIFI_RUNNING:
                resId = R.string.str_connect_fail_wifi_connect_camera_wifi_use;
                break;
            case CC_ERROR_BLE_HO_REJECT_WIFI_NOT_AVAILABLE:
                resId = R.string.str_connect_fail_wifi_connect_camera_setting;
                break;
            case CC_ERROR_BLE_HO_REJECT_GENERAL_ERROR:
                resId = R.string.str_connect_fail_connect_wifi_camera_state;
                break;

            case CC_ERROR_BLE_FAIL_REMOCON_START:
                resId = R.string.str_ble_rc_fail_start;
                break;
            case CC_ERROR_BLE_FAIL_CONNECT_ENCRYPT:
                resId = R.string.str_connect_fail_re_connect_remove_ble_setting;
                break;
            case CC_ERROR_BLE_FAIL_CONNECT_RETRY:
                resId = R.string.str_connect_disable_func_try_again;
                break;
            case CC_ERROR_CAMERA_CONNECTED:
            case CC_ERROR_WIFI_FAILED_CONNECTION:
            case CC_ERROR_WIFI_CHANGE:
            case CC_ERROR_WIFI_SET_CONFIG:
            case CC_ERROR_WIFI_VALIDATE_WIFIINFO:
                resId = R.string.str_connect_fail_connect_camera;
                break;
        }
        return resId;
    }

    // endregion

    private BleSearchResultListener mBleSearchResultListener = new BleSearchResultListener() {
        @Override
        public void onResult(CCError error, int errId, boolean isRelease) {
        }
    };

    /**
     * Separate request and force-stop flags for BLE searching. They follow the same rules as the
     * Wi-Fi search flags and are checked in startSearchBleCamera.
     */
    private boolean mIsBleSearchRequest = false;
    private boolean mIsForceStopBleSearch = false;

    public void startSearchBleCameraRequest() {
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "-- startSearchBleCamera[Request]");
        // Normal searching turns the BLE manager's constant-search mode off before requesting, and
        // startSearchBleCameraRequestInConstantMode turns it on. Both set the same request flag.
        CCBleManager.getInstance().setConstantSearchMode(false);
        mIsBleSearchRequest = true;
        startSearchBleCamera();
    }

    /**
     * 定時検出モードでのBLEカメラ検出開始(リクエスト)
     */
    public void startSearchBleCameraRequestInConstantMode() {
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "-- startSearchBleCameraRequestInConstantMode[Request]");
        CCBleManager.getInstance().setConstantSearchMode(true);
        mIsBleSearchRequest = true;
        startSearchBleCamera();
    }

    public void stopSearchBleCameraRequest() {
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "-- stopSearchBleCamera[Request]");
        // Clearing the request flag keeps later releases and setting-state events from restarting
        // the search.
        mIsBleSearchRequest = false;
        stopSearchBleCamera();
    }

    public void startSearchBleCamera(){
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "-- startSearchBleCamera");

        // The start is refused while NFC is touched or while the search listener is null. It then
        // needs force-stop off and a pending request. Support checks follow in order: BLE
        // hardware, OS version, OS Bluetooth setting. The first failure is reported with its
        // resource id, and only when all pass does the BLE manager start searching.
        if(!mCCNfcManager.isNotTouchedStatus()){
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "startSearchBleCamera Cancel!!");
            return;
        }

        if(mBleSearchResultListener == null) {
            return;
        }

        // 強制停止中でなく、リクエスト済みの場合のみBLEカメラ検出を開始する
        if(mIsForceStopBleSearch == false) {
            if (mIsBleSearchRequest == true) {
                if (!mCCBleManager.isSupportBle()) {
                    CCError error = CCError.create(CCError.TYPE.CC_ERROR_BLE_LE_UNSUPPORT);
                    mBleSearchResultListener.onResult(error, getErrorStringId(error),false);
                } else if(!mCCBleManager.isBleFunctionSupportOSVersion()){
                    CCError error = CCError.create(CCError.TYPE.CC_ERROR_BLE_OS_UNSUPPORT);
                    mBleSearchResultListener.onResult(error, getErrorStringId(error),false);
                } else if (!EOSBLEAdapter.getInstance().isEnableBleOsSetting()) {
                    CCError error = CCError.create(CCError.TYPE.CC_ERROR_BLE_DISABLED);
                    mBleSearchResultListener.onResult(error, getErrorStringId(error),false);
                }else{
                    // [Start] BLE Search
                    CCBleManager.getInstance().startSearchBleCamera();
                }
            }
        }
    }

    public void stopSearchBleCamera(){
        // Unlike the Wi-Fi stop, the BLE manager is asked to stop without first checking whether a
        // search is running.
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "-- stopSearchBleCamera");
        // [Stop] BLE Search
        CCBleManager.getInstance().stopSearchBleCamera();
    }

    /**
     * BLEカメラ検出強制停止
     */
    public void forceStopSearchBleCamera(){
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "<-<-<-< -- forceStopSearchBleCamera");
        // Set on handover start and camera connect, and cleared by
        // releaseForceStopSearchBleCamera, which retries the start through all the gates in
        // startSearchBleCamera.
        mIsForceStopBleSearch = true;
        stopSearchBleCamera();
    }

    public void releaseForceStopSearchBleCamera(){
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "[Release] > forceStopSearchBleCamera -- >->->->");
        mIsForceStopBleSearch = false;
        startSearchBleCamera();
    }

    /**
     * BLEカメラ検出リストの更新（強制停止中は何もしない）
     * @param immediately
     */
    public void refreshSearchBleCamera(boolean immediately){
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, String.format("-- refreshSearchBleCamera(immediately:%s))",immediately?"true":"false"));

        // While BLE search is force-stopped, refresh requests, including the one from the
        // reconnection timer, are dropped.
        if(!mIsForceStopBleSearch)
            CCBleManager.getInstance().refreshSearchBleCamera(immediately);
    }

    public void suspendRefreshSearchBleCamera(){
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "-- suspendRefreshSearchBleCamera");
        // Suspending the refresh does not check the force-stop flag.
        CCBleManager.getInstance().suspendRefreshSearchBleCamera();
    }

    public ArrayList<EOSBLECamera> getBleCameraList(CCBleManager.BleCameraListType type){
        return mCCBleManager.getBleCameraList(type);
    }

    public boolean isBleFunctionSupportOSVersion(){
        return mCCBleManager.isBleFunctionSupportOSVersion();
    }

    public boolean isBleEnabled(){
        return mCCBleManager.isEnabled();
    }

    public boolean isBleSupported(){
        return mCCBleManager.isSupportBle();
    }

    /**
     * 次のオペレーション対象のBLEカメラを設定する
     * @param camera 選択対象のBLEカメラオブジェクト
     */
    public void selectBleCamera(EOSBLECamera camera){ mCCBleManager.selectBleCamera(camera); }

    public EOSBLECamera getSelectedCamera(){
        return mCCBleManager.getSelectedBleCamera();
    }


    /**
     * BLEカメラ接続（結果は通知しない）
     * @param camera
     * @param listener
     * @return
     */
    public EOSError connectBle(EOSBLECamera camera, CCBleManager.BleConnectionResultListener listener){
        // Starts a BLE connection through the BLE manager and returns null. handleEvent uses it to
        // auto-connect paired cameras that are advertising.
        mCCBleManager.connectBleCamera(camera, new CCBleManager.BleConnectionResultListener() {
            @Override
            public void connectionResult(EOSError eosError) {
            }
        });
        return null;
    }

    public void connectPairedBleCamera(EOSBLECamera camera, CCBleManager.BleConnectionResultListener listener){

        // Cameras in standby are skipped without calling listener, so a caller waiting on the
        // listener gets no result for them.
        if(!camera.getIsStandby()){
            mCCBleManager.connectBleCamera(camera, listener);
        }
    }

    public boolean isBleCameraPowerSwOff(EOSBLECamera bleCamera) {

        if (bleCamera.getCameraPowerStatus() == EOSBLECamera.CameraPowerState.BLE_CAMERA_POWER_SW_OFF){
            return true;
        }

        return false;
    }

    public boolean isExistBleCamera(CCBleManager.BleCameraListType type){
        // getInstance() is this same singleton. A null or empty list gives false.
        ArrayList<EOSBLECamera> bleCameras = getInstance().getBleCameraList(type);
        return bleCameras != null && !bleCameras.isEmpty();
    }

    /**
     * Wi-Fi接続中のカメラに対応するBLEカメラ取得
     * @param camera
     * @return
     */
    public EOSBLECamera getConnectedBleCamera(EOSCamera camera){

        // Finds the non-standby camera in the connected BLE list whose auto-connect BSSID matches
        // the Wi-Fi camera's MAC address after both go through convertMacAddressForCompare. The
        // first match wins, and null is returned when the camera, its MAC, the list or a match is
        // missing.
        EOSBLECamera connectedBleCamera = null;

        if(camera ==null || camera.getMacAddress() == null){
            return null;
        }

        String connectingCameraMac = convertMacAddressForCompare(camera.getMacAddress());

        ArrayList<EOSBLECamera> bleCameras = mCCBleManager.getBleCameraList(CCBleManager.BleCameraListType.CONNECTED_CAMERA_LIST);

        if(bleCameras == null){
            return connectedBleCamera;
        }

        for(EOSBLECamera bleCamera : bleCameras){

            if(bleCamera.getIsStandby()){
                continue;
            }

            String listedBleCamera = convertMacAddressForCompare(bleCamera.getAutoConnectBssid());

            if(connectingCameraMac.equals(listedBleCamera)){
                connectedBleCamera = bleCamera;
                break;
            }
        }

        return connectedBleCamera;
    }

    // 比較用に区切りを除き、2文字目をマスクする
    private String convertMacAddressForCompare(String macAddress){

        // Colons are removed and the character at index 1 is replaced with '*'. For example,
        // "AB:CD" becomes "ABCD" and then "A*CD", so two values that differ only in that character
        // compare equal. The input must be non-null and non-empty after stripping, and the
        // comparison stays case-sensitive.
        String maskAddress = macAddress.replaceAll(":","");

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(maskAddress);
        stringBuilder.replace(1, 2, "*");

        return stringBuilder.toString();
    }

    // マニュアル操作タイプ
    public enum CCHandOverScene{
        /**
         * In startBleHandover, only HAND_OVER_SCENE_IMAGE changes behaviour: it skips the
         * power-switch-off rejection.
         */
        HAND_OVER_SCENE_NONE,
        HAND_OVER_SCENE_IMAGE,
        HAND_OVER_SCENE_CAPTURE,
        HAND_OVER_SCENE_CYREREL,
        HAND_OVER_SCENE_CAM_SET,
        HAND_OVER_SCENE_FROM_CAMERA,
    }

    public CCError startBleHandover(CCHandOverScene handOverScene, final HandOverResultListener resultListener){

        CCError error = CCError.create(CCError.TYPE.CC_ERROR_OK);

        // The analytics type and the listener are set before any check, so later callbacks and
        // handleEvent report to this listener.
        setConnectWifiType(CCAnalyticsManager.ConnectWifiType.BLE_HANDOVER);

        mHandOverResultListener = resultListener;

        // 選択されたBLEカメラ
        final EOSBLECamera bleCamera = getSelectedCamera();

        // 電源スイッチOFFの判定（画像閲覧シーンは除く）
        if(isBleCameraPowerSwOff(bleCamera) && handOverScene != CCHandOverScene.HAND_OVER_SCENE_IMAGE){
            // A camera with its power switch off is rejected through the return value only. The
            // listener is dropped without being called.
            CCError error2 = CCError.create(CCError.TYPE.CC_ERROR_BLE_CAMERA_SW_OFF);
            mHandOverResultListener = null;
            return error2;
        }

        // BLE接続状態が2以外の場合はスタンバイからの再接続を試みる
        if(bleCamera.getBleConnectState() != 2){
            // A standby camera that is not BLE-paired fails at once with CONNECT_ENCRYPT through
            // the listener, while the method still returns OK.
            if(bleCamera.getIsStandby()){

                if(!bleCamera.getIsBlePairing()){
                    CCError error2 = CCError.create(CCError.TYPE.CC_ERROR_BLE_FAIL_CONNECT_ENCRYPT);
                    if(mHandOverResultListener != null){
                        mHandOverResultListener.onResult(error2);
                        mHandOverResultListener = null;
                    }
                }else{
                    // The one-minute timer runs before the reconnect. The connect callback stops
                    // it, and success goes straight to startBleHandoverCore. If the timer fires
                    // first, it fails and drops the listener, so the callback's later
                    // notifications find it null.
                    startBleReconnectionTimer();
                    mCCBleManager.connectBleCamera(bleCamera, new CCBleManager.BleConnectionResultListener() {
                        @Override
                        public void connectionResult(EOSError error) {

                            stopBleReconnectionTimer();

                            if(error.getErrorID() == 0){

                                if(mHandOverResultListener != null){
                                    mHandOverResultListener.onBleConnectionUpdate(BLE_RECONNECTION_STATUS.RECONNECTION_COMPLETED);
                                }
                                // H/O直行
                                startBleHandoverCore();
                                return;
                            }

                            if(mHandOverResultListener != null){
                                mHandOverResultListener.onBleConnectionUpdate(BLE_RECONNECTION_STATUS.RECONNECTION_FAILED);
                            }

                            CCError error3;
                            // This particular error id becomes FAIL_CONNECT_RETRY, and every other
                            // non-zero id becomes HO_REJECT_GENERAL_ERROR.
                            if(error.getErrorID() == 268436485){
                                error3 = CCError.create(CCError.TYPE.CC_ERROR_BLE_FAIL_CONNECT_RETRY);
                            }else{
                                error3 = CCError.create(CCError.TYPE.CC_ERROR_BLE_HO_REJECT_GENERAL_ERROR);
                            }

                            if(mHandOverResultListener != null){
                                mHandOverResultListener.onResult(error3);
                                mHandOverResultListener = null;
                            }
                        }
                    });
                    // RECONNECTION_START is reported after the connect request is issued, and only
                    // if the listener has not already been dropped.
                    if(mHandOverResultListener != null){
                        mHandOverResultListener.onBleConnectionUpdate(BLE_RECONNECTION_STATUS.RECONNECTION_START);
                    }
                }
            }

        }else{
            // BLE接続済みの場合はそのままハンドオーバー開始
            startBleHandoverCore();
        }

        return error;
    }

    /**
     * Stops both searches, wakes the device and sets PREPARING before asking the BLE manager for
     * the Wi-Fi handover. The callback mirrors the NFC one: with Wi-Fi on it joins with the BLE
     * manager's data, and with Wi-Fi off it reports onWifiDisable and waits for the WIFI_ON branch
     * in initialize.
     */
    public void startBleHandoverCore(){
        // 接続中はカメラ検出しない
        forceStopSearchCamera();
        forceStopSearchBleCamera();

        CCAppUtil.getInstance().wakeupDeviceSleepMode();

        changeHandoverStatus(HandoverStatus.PREPARING);

        mCCBleManager.startWifiHandOver(new CCBleManager.CCHandOverComplete() {
            @Override
            public int completeHoCommand(EOSBLECamera eosBLECamera, CCError error, Object o) {

                CCError.TYPE errorType = error.getError();
                switch (errorType) {
                    case CC_ERROR_OK:
                        if (mCCWifiManager.isWifiEnabled() == false) {
                            if (mHandOverResultListener != null) {
                                mHandOverResultListener.onWifiDisable();
                            }
                            return 0;
                        }

                        if(mHandOverResultListener != null){
                            mHandOverResultListener.onUpdate(CCWifiHandOverData.HANDOVER_PROGRESS.PREPARED);
                        }

                        CCWifiHandOverData wifiHoData = mCCBleManager.getWifiHandOverData();

                        // Wi-Fi接続
                        connectWifi(wifiHoData);
                        break;
                    default:
                        handleHandoverResult(error);
                        break;
                }
                return 0;
            }
        });

    }

    public boolean isSucceededBleHandOver() {
        boolean _ret = false;
        // True whenever the status is not READY and the Wi-Fi manager reports connected. It does
        // not look at how the handover started, so an NFC handover that reached Wi-Fi also
        // satisfies it.
        if(mHandoverStatus != HandoverStatus.READY){
            _ret = mCCWifiManager.isConnectedStatus();
        }


        return _ret;
    }

    /**
     * Set when a session error with a lens-caution detail arrives, so the next session-OFF event
     * is not forwarded. It is reset whenever the remote-control listener is released.
     */
    private boolean mIsErrorBleRemoconLensCaution = false;
    public CCError startRemoconMode(EOSBLERemoteControlService.REMOCON_SESSION_START_CONTROL startControl, final RemoconModeResultListener resultListener) {
        CCError error = CCError.create(CCError.TYPE.CC_ERROR_OK);
        // The start control is kept for startRemoconCore after a reconnection, and for handleEvent
        // to see whether a forced recording start keeps the listener.
        mLastCpStart = startControl;
        mRemoconModeResultListener = resultListener;

        final EOSBLECamera bleCamera = getSelectedCamera();
        if(bleCamera == null){
            // A missing selected camera and a power switch that is off are both reported through
            // the return value, and the listener is dropped without being called.
            CCError error2 = CCError.create(CCError.TYPE.CC_ERROR_BLE_FAIL_REMOCON_START);
            mRemoconModeResultListener = null;
            return error2;
        }

        if(isBleCameraPowerSwOff(bleCamera)){
            CCError error2 = CCError.create(CCError.TYPE.CC_ERROR_BLE_CAMERA_SW_OFF);
            mRemoconModeResultListener = null;
            return error2;
        }

        // BLE接続状態が2以外の場合はスタンバイからの再接続を試みる
        if(bleCamera.getBleConnectState() != 2){

            if(bleCamera.getIsStandby()){

                // When the connect state is not 2, only standby cameras are handled: unpaired ones
                // fail with CONNECT_ENCRYPT through the listener, and paired ones reconnect under
                // the one-minute timer and then start the session. The method returns OK either
                // way.
                CCError error2 = CCError.create(CCError.TYPE.CC_ERROR_BLE_FAIL_CONNECT_ENCRYPT);

                if(!bleCamera.getIsBlePairing()){
                    if(mRemoconModeResultListener != null){
                        mRemoconModeResultListener.onResult(error2);
                        mRemoconModeResultListener = null;
                    }
                }else{

                    startBleReconnectionTimer();
                    mCCBleManager.connectBleCamera(bleCamera, new CCBleManager.BleConnectionResultListener() {
                        @Override
                        public void connectionResult(EOSError error) {

                            stopBleReconnectionTimer();

                            if(error.getErrorID() == 0){

                                if(mRemoconModeResultListener != null){
                                    mRemoconModeResultListener.onBleConnectionUpdate(BLE_RECONNECTION_STATUS.RECONNECTION_COMPLETED);
                                }
                                // Remocon直行
                                startRemoconCore();
                                return;
                            }

                            if(mRemoconModeResultListener != null){
                                mRemoconModeResultListener.onBleConnectionUpdate(BLE_RECONNECTION_STATUS.RECONNECTION_FAILED);
                            }

                            CCError error3;
                            // The same error id as in startBleHandover maps to FAIL_CONNECT_RETRY,
                            // and any other failure here becomes FAIL_REMOCON_START.
                            if(error.getErrorID() == 268436485){
                                error3 = CCError.create(CCError.TYPE.CC_ERROR_BLE_FAIL_CONNECT_RETRY);
                            }else{
                                error3 = CCError.create(CCError.TYPE.CC_ERROR_BLE_FAIL_REMOCON_START);
                            }

                            if(mRemoconModeResultListener != null){
                                mRemoconModeResultListener.onResult(error3);
                                mRemoconModeResultListener = null;
                            }

                        }
                    });
                    if(mRemoconModeResultListener != null){
                        mRemoconModeResultListener.onBleConnectionUpdate(BLE_RECONNECTION_STATUS.RECONNECTION_START);
                    }
                }
            }

            return error;
        }
        //セッション直行
        startRemoconCore();

        return error;
    }

    public void startRemoconCore(){

        // Starts the session with the stored start control. A false result sends session OFF to
        // the listener and releases it. A true result leaves the outcome to the session-status and
        // error events in handleEvent.
        boolean _ret = mCCBleManager.startRemocon(mLastCpStart);

        if(!_ret) {
            if(mRemoconModeResultListener !=null) {
                mRemoconModeResultListener.onNotifySession(EOSBLERemoteControlService.REMOCON_SESSION_STATE.OFF);
                mRemoconModeResultListener = null;
                mIsErrorBleRemoconLensCaution = false;
            }
        }
    }

    public void startRemocon(EOSBLERemoteControlService.REMOCON_SESSION_START_CONTROL startControl){

        // Starts a session without changing the listener or the stored start control, so session
        // events keep going to whichever listener is already held.
        mCCBleManager.startRemocon(startControl);
    }
    public void stopRemoconMode(EOSBLERemoteControlService.REMOCON_SESSION_END_CONTROL endControl, RemoconModeResultListener resultListener){

        CCError error = CCError.create(CCError.TYPE.CC_ERROR_OK);

        // The new listener replaces any current one, so the session-status events that follow the
        // stop request go to this caller.
        mRemoconModeResultListener = resultListener;

        mCCBleManager.stopRemocon(endControl);
    }

    public void stopRemocon(EOSBLERemoteControlService.REMOCON_SESSION_END_CONTROL endControl){

        // Listener　なしの場合
        mCCBleManager.stopRemocon(endControl);
    }

    public void requestRemoconPlayBtn(EOSBLERemoteControlService.REMOCON_BTN_CONTROL control, EOSBLERemoteControlService.REMOCON_BTN_PRESS_TYPE type){
        mCCBleManager.requestRemoconPlayBtn(control,type);
    }

    public void requestRemoconShootBtn(EOSBLERemoteControlService.REMOCON_SHOOT_CONTROL shootContorl){
        mCCBleManager.requestRemoconShootBtn(shootContorl);
    }

    /**
     * Written only by startRemoconMode and read by startRemoconCore and the REC_FORCE_START check
     * in handleEvent.
     */
    private EOSBLERemoteControlService.REMOCON_SESSION_START_CONTROL mLastCpStart;

    /**
     * 位置情報を要求しているBLEカメラに位置情報を送信する
     */
    public boolean sendCurrentLocation(Location currentLocation){

            boolean _ret = false;

            // Sends the location to every non-null camera in the GPS-wanted list and returns true
            // once at least one send was issued. A null location or an empty list gives false. The
            // 50 ms sleep after each send blocks the calling thread: three cameras take about 150
            // ms. Interrupts are swallowed and the loop goes on.
            if(currentLocation != null) {
                ArrayList<EOSBLECamera> _bleCameras = new ArrayList<>();

                ArrayList<EOSBLECamera> bleCameras = getBleCameraList(CCBleManager.BleCameraListType.GPS_WANTED_CAMERA_LIST);

                for (EOSBLECamera camera : bleCameras) {

                    if (camera != null) {

                        CCLog.out(CCLog.TAG.COMM, "Send Location to BLECamera:" + camera.getBleDeviceName() + " sendLocation = " + currentLocation.toString());
                        camera.sendGpsLocation(currentLocation, new EOSBLECamera.EOSBLEGpsCpComplete() {
                            @Override
                            public int completeGpsCpCommand(EOSError eosError, Object o) {
                                return 0;
                            }
                        });

                        _ret = true;

                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        return _ret;
    }
    public boolean sendGpsStopCommand(){

        boolean _ret = false;

        // The stop command goes only to cameras whose GPS state is still WANTED. Any non-null
        // camera in the list sets the result to true, even if no command was sent to it. Sends are
        // spaced 50 ms apart, as in sendCurrentLocation.
        ArrayList<EOSBLECamera> bleCameras = getBleCameraList(CCBleManager.BleCameraListType.GPS_WANTED_CAMERA_LIST);

        for(EOSBLECamera camera : bleCameras){

            if(camera != null) {
                CCLog.out(CCLog.TAG.COMM, "Send Location to BLECamera:" + camera.getBleDeviceName()  + " sendGpsStopCommand");

                if (camera != null && camera.getGpsStatus() == EOSBLECamera.BLEGpsState.BLE_GPS_STATE_WANTED) {

                    camera.setGpsCommand(EOSBLECamera.BLEGpsCommand.BLE_COMMAND_STOP, null);
                }
                _ret = true;

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
        }

        return _ret;
    }

    public interface BleCameraSelectResult {
        void onSelected(EOSBLECamera bleCamera);
    }

    public interface BleSearchResultListener {

        /**
         * errType carries the string resource id that getErrorStringId resolves for error.
         * startSearchBleCamera always passes false for isHideRelease.
         */
        void onResult(CCError error, int errType, boolean isHideRelease);
    }

    // 結果通知:NFC/BLE HO
    public interface HandOverResultListener {

        // 結果
        void onResult(CCError error);

        // 進捗
        void onUpdate(CCWifiHandOverData.HANDOVER_PROGRESS state);

        // BLE再接続状態
        void onBleConnectionUpdate(BLE_RECONNECTION_STATUS status);

        // Wi-Fi OFF
        void onWifiDisable();
    }

    /**
     * One listener is held at a time. It is released after onResult on failure paths, after
     * onNotifySession, and after onNotifyError unless the session was started with
     * REC_FORCE_START.
     */
    public interface RemoconModeResultListener {
        void onResult(CCError error);
        void onNotifySession(EOSBLERemoteControlService.REMOCON_SESSION_STATE status);
        void onNotifyError(EOSBLERemoteControlService.REMOCON_ERROR_DETAIL errorDetail);
        void onBleConnectionUpdate(BLE_RECONNECTION_STATUS status);
    }

    private RemoconModeResultListener mRemoconModeResultListener;

    /**
     * Recomputed on every camera-connected event from the connected camera's type, and false until
     * the first connection.
     */
    private boolean mIsImlCamera = false;

    public boolean isImlCamera() {
        return mIsImlCamera;
    }

    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object sender, EOSEvent event) {
        switch (event.getEventID()) {
            case EOS_EVENT_CAMERA_CONNECTED:
                // After an NFC handover, the IP address, SSID, model name and MAC address from the
                // handover data are added to EOSCore's camera list and copied onto the connected
                // camera.
                if (isSucceededNfcHandOver() && EOSCore.getInstance().getConnectedCamera() != null) {
                    // ハンドオーバー情報を接続カメラに反映
                    EOSCore.getInstance().addCameraList(null, mWifiHoData.getCip(), mWifiHoData.getSsid(), mWifiHoData.getModelName());
                    EOSCore.getInstance().getConnectedCamera().setCameraName(mWifiHoData.getModelName());
                    EOSCore.getInstance().getConnectedCamera().setMacAddress(mWifiHoData.getMac());
                }
                // Either handover path moves to COMPLETED, stops the handover timer and reports OK
                // and then CONNECTED. The listener stays set until finishHandOver runs after
                // disconnection.
                if (isSucceededNfcHandOver() || isSucceededBleHandOver()) {
                    changeHandoverStatus(HandoverStatus.COMPLETED);
                    stopHandoverTimer();
                    if (mHandOverResultListener != null) {
                        mHandOverResultListener.onResult(CCError.create(CCError.TYPE.CC_ERROR_OK));
                        mHandOverResultListener.onUpdate(CCWifiHandOverData.HANDOVER_PROGRESS.CONNECTED);
                    }
                }
                // History is saved on every connected event, not only after handovers. Searching
                // is then frozen for the whole connection.
                getInstance().saveConnectionHistory();
                // 接続中はカメラ検出しない
                forceStopSearchCamera();
                forceStopSearchBleCamera();
                mIsImlCamera = false;
                if (EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                    mIsImlCamera = true;
                }
                break;
            case EOS_EVENT_CAMERA_DISCONNECTED:
                {
                    // Only a COMPLETED handover is finished. finishHandOver is posted 300 ms later
                    // on a Handler bound to the current thread's looper, so this event must arrive
                    // on a looper thread.
                    if (mHandoverStatus.equals(HandoverStatus.COMPLETED)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishHandOver();
                            }
                        }, 300);
                    }
                    EOSCamera disconnectedCamera = (EOSCamera) event.getEventArg();
                    CCAnalyticsManager.getInstance().setEventDisconnectWifiCamera(disconnectedCamera);
                    // After the disconnect analytics event, both force-stops are released, and
                    // each search restarts only if its request flag is still set.
                    releaseForceStopSearchCamera();
                    releaseForceStopSearchBleCamera();
                    break;
                }
            case EOS_EVENT_BLE_DEVICE_SETTING_STATE:
                // A true argument means Bluetooth became usable, so BLE searching is retried
                // through all its gates.
                if ((Boolean) event.getEventArg()) {
                    startSearchBleCamera();
                }
                break;
            case EOS_EVENT_BLE_CAMERA_DETECTED:
                CCLog.addBleLogText("EOS_EVENT_BLE_CAMERA_DETECTED");
                // A detection falls through into the advertising-changed case, so newly detected
                // cameras get the same auto-connect handling.
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "BLE CameraDetected < " + ((EOSBLECamera) event.getEventArg()).getBleDeviceName() + " >");
                // NO BREAK
            case EOS_EVENT_BLE_CAMERA_ADV_CHANGED:
                {
                    CCLog.addBleLogText("EOS_EVENT_BLE_CAMERA_ADV_CHANGED");
                    CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "BLE CameraDetected < " + ((EOSBLECamera) event.getEventArg()).getBleDeviceName() + " >");
                    // Auto-connect happens outside the top and help scenes, and only for cameras
                    // that are paired, BLE-pairing and not in standby.
                    EOSBLECamera bleCamera = (EOSBLECamera) event.getEventArg();
                    // トップ画面・ヘルプ画面以外で、ペアリング済みのスタンバイでないカメラにBLE接続する
                    if (CCAppModeManager.getInstance().getAppScene() != CCAppModeManager.CCAppScene.SCENE_TOP
                            && CCAppModeManager.getInstance().getAppScene() != CCAppModeManager.CCAppScene.SCENE_HELP
                            && bleCamera.isCameraPaired() && bleCamera.getIsBlePairing() && !bleCamera.getIsStandby()) {
                        getInstance().connectBle(bleCamera, new CCBleManager.BleConnectionResultListener() {
                            @Override
                            public void connectionResult(EOSError eosError) {
                            }
                        });
                    }
                    break;
                }
            case EOS_EVENT_BLE_CAMERA_DISCONNECTED:
                // A BLE disconnect ends any remote-control session: the listener gets FAILED and
                // session OFF and is released. The handover listener is failed only while the
                // status is READY, which is the BLE reconnection stage before startBleHandoverCore
                // sets PREPARING. Once the Wi-Fi stage has begun, a BLE drop is ignored here.
                if (mRemoconModeResultListener != null) {
                    mRemoconModeResultListener.onBleConnectionUpdate(BLE_RECONNECTION_STATUS.RECONNECTION_FAILED);
                    mRemoconModeResultListener.onNotifySession(EOSBLERemoteControlService.REMOCON_SESSION_STATE.OFF);
                    mRemoconModeResultListener = null;
                    mIsErrorBleRemoconLensCaution = false;
                }
                if (mHandoverStatus == HandoverStatus.READY && mHandOverResultListener != null) {
                    mHandOverResultListener.onBleConnectionUpdate(BLE_RECONNECTION_STATUS.RECONNECTION_FAILED);
                    mHandOverResultListener.onResult(CCError.create(CCError.TYPE.CC_ERROR_BLE_HO_REJECT_GENERAL_ERROR));
                    mHandOverResultListener = null;
                }
                break;
            case EOS_EVENT_BLE_CAMERA_REMOCON_SESSION_STATUS_CHANGED:
                if (event.getEventArg() instanceof EOSBLERemoteControlService.REMOCON_SESSION_STATE) {
                    EOSBLERemoteControlService.REMOCON_SESSION_STATE sessionState = (EOSBLERemoteControlService.REMOCON_SESSION_STATE) event.getEventArg();
                    // After a lens-caution error, the first session-OFF event is swallowed and
                    // clears the flag while the listener stays held. Any other state is forwarded,
                    // and the listener is released.
                    if (mRemoconModeResultListener != null) {
                        // レンズ注意エラー後のセッションOFFは通知しない
                        if (mIsErrorBleRemoconLensCaution
                                && sessionState == EOSBLERemoteControlService.REMOCON_SESSION_STATE.OFF) {
                            mIsErrorBleRemoconLensCaution = false;
                            break;
                        }
                        mRemoconModeResultListener.onNotifySession(sessionState);
                        mRemoconModeResultListener = null;
                        mIsErrorBleRemoconLensCaution = false;
                    }
                }
                break;
            case EOS_EVENT_BLE_CAMERA_REMOCON_ERROR:
                if (event.getEventArg() instanceof EOSBLERemoteControlService.RemoconError) {
                    EOSBLERemoteControlService.RemoconError remoconError = (EOSBLERemoteControlService.RemoconError) event.getEventArg();
                    // Only session-mode errors are handled. With REC_FORCE_START, the listener and
                    // the lens-caution flag are kept, so the following session-OFF event is
                    // suppressed. Any other start control releases the listener and clears the
                    // flag at once.
                    if (mRemoconModeResultListener != null
                            && remoconError.getMode() == EOSBLERemoteControlService.REMOCON_ERROR_MODE.SESSION) {
                        if (remoconError.getDetail() == EOSBLERemoteControlService.REMOCON_ERROR_DETAIL.LENS_CAUTION
                                || remoconError.getDetail() == EOSBLERemoteControlService.REMOCON_ERROR_DETAIL.LENS_CAUTION_TO_REC_OR_PLAY_VAL) {
                            mIsErrorBleRemoconLensCaution = true;
                        }
                        mRemoconModeResultListener.onNotifyError(remoconError.getDetail());
                        // 強制撮影開始時はリスナを保持したまま
                        if (mLastCpStart == EOSBLERemoteControlService.REMOCON_SESSION_START_CONTROL.REC_FORCE_START) {
                            break;
                        }
                        mRemoconModeResultListener = null;
                        mIsErrorBleRemoconLensCaution = false;
                    }
                }
                break;
            default:
                break;
        }
    }

}
