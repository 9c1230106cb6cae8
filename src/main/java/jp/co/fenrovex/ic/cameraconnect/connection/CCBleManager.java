package jp.co.fenrovex.ic.cameraconnect.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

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

import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCTimer;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

/**
 * The Ble Manager.
 *
 */
public class CCBleManager implements EOSEventListener {

    ////////////////////////////////////////////////////////////////////////////
    // Definition
    ////////////////////////////////////////////////////////////////////////////

    /**
     * interface of the request complete is notified.
     */
    public interface BleCompleteListener {
        /**
         * request complete.
         */
        void completeRequest();
    }

    /**
     * Called at most once per connectBleCamera() request, through the map of pending requests.
     */
    public interface BleConnectionResultListener {
        /**
         * Ble connection result.
         *
         * @param result BLE Communication Results
         */
        void connectionResult(EOSError result);
    }

    /**
     * The HANDOVER, REMOCON, GPS, GPS_WANTED and AUTO_TRANS lists are all filtered from
     * CONNECTED_CAMERA_LIST.
     */
    public enum BleCameraListType {
        /**
         * List of cameras that can be detected
         */
        DETECT_CAMERA_LIST,

        /**
         * List of cameras connecting
         */
        CONNECTING_CAMERA_LIST,

        /**
         * List of cameras connected
         */
        CONNECTED_CAMERA_LIST,

        /**
         * List of cameras in pairing
         */
        PAIRING_CAMERA_LIST,

        /**
         * List of cameras paired
         */
        PAIRED_CAMERA_LIST,

        /**
         * List of cameras Supporting HandOver
         */
        HANDOVER_CAMERA_LIST,

        /**
         * List of cameras Supporting Remote Control
         */
        REMOCON_CAMERA_LIST,

        /**
         * List of cameras Supporting register GPS to Camera
         */
        GPS_CAMERA_LIST,

        /**
         * List of cameras Wanted GPS (Ble_GPS_STATE_WANTED)
         */
        GPS_WANTED_CAMERA_LIST,

        /**
         * List of cameras Supporting Auto Transfer Image of resized for Mobile
         */
        AUTO_TRANS_CAMERA_LIST
    }

    ////////////////////////////////////////////////////////////////////////////
    // Variables
    ////////////////////////////////////////////////////////////////////////////

    /** Self (Singleton) */
    private static CCBleManager instance = null;

    /** Current context */
    private Context mContext = null;

    String mPairedBleAddress = "";

    /** Selected camera */
    private EOSBLECamera mSelectedBleCamera = null;

    /** Wi-Fi HandOver Data */
    private CCWifiHandOverData mCCWifiHandOverData = null;

    /**
     * Holds the requested mode from startRemocon() until its completion arrives, whatever the
     * result.
     */
    private EOSBLERemoteControlService.REMOCON_SESSION_START_CONTROL mRemoteSessionCpStart = null;

    private EOSBLERemoteControlService.RemoconPlayBtnList mRemoconPlayBtnList;
    private EOSBLERemoteControlService.RemoconShootStateList mRemoconShootStateList;

    /** Listener */
    private BleConnectionResultListener mBleConnectionListener;

    /**
     * Pending connection requests by BLE address. An entry exists from connectBleCamera() until
     * its completion, or until Bluetooth is turned off.
     */
    private HashMap<String, BleConnectionResultListener> mRequestConnectBleCameraList = new HashMap<>();

    /** Listener */
    private BleCompleteListener mBleRequestListener;

    /**
     * Null whenever no periodic refresh is running. stopRefreshTimer() discards it, so the next
     * start creates a new one.
     */
    private CCTimer mRefreshSearchTimer;
    /**
     * Set by suspendRefreshSearchBleCamera(). While true, startSearchBleCamera() does not start
     * the periodic timer.
     */
    private boolean isSuspendRefreshSearch = false;

    // 60s
    private static long SEARCH_BLE_CAMERA_CYCLE_TIME = 60000;

    ////////////////////////////////////////////////////////////////////////////
    // Interface
    ////////////////////////////////////////////////////////////////////////////

    /**
     * The interface to notify completion of HandOver processing
     */
    interface CCHandOverComplete {
        /**
         * Getting hand over complete results
         * @param camera connected camera
         * @param error  BLE Communication Results. null if the error is not recognized
         * @param data  reserved parameter.
         * @return result
         */
        int completeHoCommand(EOSBLECamera camera, CCError error, Object data);

    }
    ////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Create Singleton instance
     *
     * @return instance
     */
    public static CCBleManager getInstance() {
        if (instance == null) {
            instance = new CCBleManager();
        }
        return instance;
    }

    /**
     * Constructor
     */
    private CCBleManager() {
    }

    ////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Initialization processing
     *
     * @param context current context
     */
    public void initialize(Context context) {
        // Maintain context
        mContext = context;

        // Event listeners are registered only when both checks pass, so without BLE support this
        // manager receives no SDK events.
        if(CCConnectionManager.getInstance().isBleFunctionSupportOSVersion()
                && CCConnectionManager.getInstance().isBleSupported()) {
            // BLE initialization
            EOSCore.getInstance().initializeBle(CCUserSetting.getInstance().getSmartDeviceName());
            // Add Event Listener
            EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
            EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);

            EOSBLEAdapter.getInstance();
            EOSBLEAdapter.setNotifyDebugLog(true);
        }
    }

    /**
     * Bluetooth setting check
     *
     * @return result: enable(true), disable(false)
     */
    public boolean isEnabled() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If no Bluetooth hardware
        if(bluetoothAdapter == null) {
            return false;
        }

        return bluetoothAdapter.isEnabled();
    }


    /**
     * Cleanup processing
     */
    @Override
    public void finalize() {
        // Delete Listener
        mBleConnectionListener = null;
        mBleRequestListener = null;
        // Delete Context
        mContext = null;
        // Resets to the empty address along with the listeners and context. The selected camera is
        // not cleared here.
        mPairedBleAddress = "";
        // Delete Event Listener
        EOSEventBroadcaster.getInstance().removeEventListener(this);
    }

    /**
     * Check whether the OS supports BLE functions (Android 5.0 or later)
     *
     * @return Result of support
     */
    public boolean isBleFunctionSupportOSVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Support Android 5.0 or later
            return true;
        }
        // Do not support Android 4.x or less
        return false;
    }

    /**
     * Check support of BLE
     *
     * @return Result of support
     */
    public boolean isSupportBle() {
        boolean ret = false;
        // need context
        if (mContext != null) {
            // Get package
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager != null) {
                // Check Bluetooth LE feature
                ret = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            }
        }
        return ret;
    }

    /**
     * BLE camera connection
     *
     * @param bleCamera camera (BLE)
     * @param callback  Listener
     */
    public void connectBleCamera(
            final EOSBLECamera bleCamera,
            BleConnectionResultListener callback) {
        EOSError ret;
        // Set Callback
        mRequestConnectBleCameraList.put(bleCamera.getBleAddress(), callback);

        // Read before the connection starts, so both analytics calls report the paired state as it
        // was when the request was made.
        final boolean isPairedCamera = bleCamera.isCameraPaired();
        // BLE camera connection
        ret = EOSCore.getInstance().connectBleCamera(bleCamera, new EOSBLECamera.EOSBLECompleteOperation() {
            @Override
            public void handleComplete(EOSError error, EOSBLECamera eosbleCamera) {
                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "BLE 接続後 初期化完了------------------------");
                BleConnectionResultListener listener = null;
                if(eosbleCamera != null )
                {
                    // Get listener
                    listener = mRequestConnectBleCameraList.get(eosbleCamera.getBleAddress());
                }
                if(listener != null)
                {
                    // Call back connection result
                    listener.connectionResult(error);
                }
                if(eosbleCamera != null)
                {
                    // Delete entry of the list
                    mRequestConnectBleCameraList.remove(eosbleCamera.getBleAddress());
                }
                CCAnalyticsManager.getInstance().setEventConnectBleCamera(bleCamera, error, isPairedCamera);
            }
        });

        // If an error occurs in the request of connection
        if (ret.getErrorID() != 0) {
            // Remove the pending entry and report the failure to the requester
            BleConnectionResultListener listener = mRequestConnectBleCameraList.remove(bleCamera.getBleAddress());
            if (listener != null) {
                listener.connectionResult(ret);
            }
            // Records the failed request itself, with the same paired flag the completion handler
            // would use.
            CCAnalyticsManager.getInstance().setEventConnectBleCamera(bleCamera, ret, isPairedCamera);
        }
    }

    /**
     * Only the handover data is cleared. The selection and pending connections are kept.
     */
    public void finishBle() {
        // Delete hand over information
        setWifiHandOverData(null);
    }

    /**
     * BLE camera disconnection
     */
    public void disconnectBleCamera() {
        // If there is connected camera, disconnect
        if(mSelectedBleCamera != null) {
            CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "BLE 切断");
            // The selection stays set here and is cleared when the disconnected event for this
            // camera arrives.
            mSelectedBleCamera.disconnect();
        }
    }


    /**
     * select the camera (BLE)
     *
     * @param selectCamera selected camera
     */
    public void selectBleCamera(EOSBLECamera selectCamera) {
        if (selectCamera != null) {
            // A null argument is ignored, so the selection is cleared only by the disconnect and
            // Bluetooth-off events.
            mSelectedBleCamera = selectCamera;
            CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "Select BLE Camera:" + selectCamera.getBleDeviceName());
        }
    }

    /**
     * acquire the camera (BLE)
     *
     * @return selected Ble camera
     */
    public EOSBLECamera getSelectedBleCamera() {
        return mSelectedBleCamera;
    }

    /**
     * Acquire the list of BLE cameras of the given type.
     *
     * @param select type of the list
     * @return list of cameras
     */
    public ArrayList<EOSBLECamera> getBleCameraList(BleCameraListType select) {

        // DETECT_CAMERA_LIST and CONNECTING_CAMERA_LIST return null when the SDK list is null.
        // Every other type returns a list that may be empty but is never null.
        ArrayList<EOSBLECamera> targetList = null;
        ArrayList<EOSBLECamera> detectCameraList = null;
        ArrayList<EOSBLECamera> connectCameraList = null;

        // Get list of the camera searched
        if (EOSCore.getInstance().getDetectBleCameraList() != null) {
            // Copies the SDK list so the loops below iterate over a snapshot rather than the SDK's
            // own list.
            detectCameraList = new ArrayList<EOSBLECamera>();
            // add Ble Camera List
            detectCameraList.addAll(EOSCore.getInstance().getDetectBleCameraList());
        }

        // Get list of the camera connecting
        if(EOSCore.getInstance().getConnectBleCameraList() != null) {
            connectCameraList = new ArrayList<EOSBLECamera>();
            // add Ble Camera List
            connectCameraList.addAll(EOSCore.getInstance().getConnectBleCameraList());
        }

        switch(select) {
            // Detect camera
            case DETECT_CAMERA_LIST: {
                targetList = detectCameraList;
            } break;
            // Connecting camera
            case CONNECTING_CAMERA_LIST: {
                if(connectCameraList != null) {
                    targetList = connectCameraList;
                }
            } break;
            // Connected camera
            case CONNECTED_CAMERA_LIST: {
                targetList = new ArrayList<EOSBLECamera>();
                if(connectCameraList != null) {
                    for (EOSBLECamera camera : connectCameraList) {
                        if (camera.isCameraInitialized()) {
                            targetList.add(camera);
                        }
                    }
                }
                // A standby camera that is paired counts as connected even though it is only in
                // the detect list, not the connect list.
                if(detectCameraList != null) {
                    for (EOSBLECamera detectCamera : detectCameraList) {
                        if (detectCamera.getIsStandby() && detectCamera.isCameraPaired()) {
                            targetList.add(detectCamera);
                        }
                    }
                }
            } break;
            // camera in pairing
            case PAIRING_CAMERA_LIST: {
                targetList = new ArrayList<EOSBLECamera>();
                if(detectCameraList != null) {
                    for (EOSBLECamera camera : detectCameraList) {
                        if (camera.isCameraParingRequest()) { targetList.add(camera); }
                    }
                }
            } break;
            // Paired camera
            case PAIRED_CAMERA_LIST: {
                targetList = new ArrayList<EOSBLECamera>();
                if(detectCameraList != null) {
                    for (EOSBLECamera camera : detectCameraList) {
                        if (camera.isCameraPaired()) { targetList.add(camera); }
                    }
                }
            } break;
            // The camera corresponding to HandOver
            case HANDOVER_CAMERA_LIST: {
                targetList = new ArrayList<EOSBLECamera>();
                // Built from the connected list, which is never null here, so the null check
                // always passes.
                connectCameraList = getBleCameraList(BleCameraListType.CONNECTED_CAMERA_LIST);
                if(connectCameraList != null) {
                    for (EOSBLECamera camera : connectCameraList) {
                        // connected camera
                        if( !camera.getIsStandby()) {
                            // HandOver service
                            if( camera.isSupportBleService(2) ) {
                                targetList.add(camera);
                            }
                        } else {
                            // Standby cameras are included without checking the service, unlike
                            // the non-standby branch above.
                            targetList.add(camera);
                        }
                    }
                }
            } break;
            // The camera corresponding to Remote control
            case REMOCON_CAMERA_LIST: {
                targetList = new ArrayList<EOSBLECamera>();
                connectCameraList = getBleCameraList(BleCameraListType.CONNECTED_CAMERA_LIST);
                if(connectCameraList != null) {
                    for (EOSBLECamera camera : connectCameraList) {
                        // in he case of the connected camera
                        if( !camera.getIsStandby()) {
                            // Remote control service
                            if( camera.isSupportBleService(4) ) {
                                targetList.add(camera);
                            }
                        } else {
                            // Standby cameras are checked with getIsSupportBleRemocon() instead of
                            // the service query used for non-standby cameras.
                            if (camera.getIsSupportBleRemocon()) {
                                targetList.add(camera);
                            }
                        }
                    }
                }
            } break;
            // The camera corresponding to GPS registration
            case GPS_CAMERA_LIST: {
                targetList = new ArrayList<EOSBLECamera>();
                connectCameraList = getBleCameraList(BleCameraListType.CONNECTED_CAMERA_LIST);
                if(connectCameraList != null) {
                    for (EOSBLECamera camera : connectCameraList) {
                        // GPS service
                        if( camera.isSupportBleService(8) ) {
                            targetList.add(camera);
                        }
                    }
                }
            } break;
            // Camera Wanted GPS (Ble_GPS_STATE_WANTED)
            case GPS_WANTED_CAMERA_LIST: {
                targetList = new ArrayList<EOSBLECamera>();
                connectCameraList = getBleCameraList(BleCameraListType.CONNECTED_CAMERA_LIST);
                if(connectCameraList != null) {
                    for (EOSBLECamera camera : connectCameraList) {
                        if (camera.getGpsStatus() == EOSBLECamera.BLEGpsState.BLE_GPS_STATE_WANTED) {
                            targetList.add(camera);
                        }
                    }
                }
            } break;
            // The camera corresponding to Auto Transfer Image of resized for Mobile
            case AUTO_TRANS_CAMERA_LIST: {
                targetList = new ArrayList<EOSBLECamera>();
                connectCameraList = getBleCameraList(BleCameraListType.CONNECTED_CAMERA_LIST);
                if(connectCameraList != null) {
                    for (EOSBLECamera camera : connectCameraList) {
                        if (camera.getIsSupportCyreRelMobile()) {
                            targetList.add(camera);
                        }
                    }
                }
            } break;
        }

        return targetList;
    }

    /**
     * Start periodic searching BLE Camera
     */
    private void startRefreshTimer(boolean searchImmediately) {

        // Only one timer is ever created. Later calls while it exists only fire it early when
        // searchImmediately is true.
        if(mRefreshSearchTimer == null) {
            // Create timer object
            mRefreshSearchTimer = new CCTimer(SEARCH_BLE_CAMERA_CYCLE_TIME, true);
            // Start timer
            mRefreshSearchTimer.start(new CCTimer.CCTimerListener() {
                @Override
                public void onFire() {
                   update();
                }

                @Override
                public void onStop() {}
            });
        }

        // if searchImmediately, execute immediately
        if(searchImmediately == true) {
            // Runs a stop/start cycle now instead of waiting for the first period.
            mRefreshSearchTimer.fire();
        }
    }

    private void stopRefreshTimer()
    {
        if(mRefreshSearchTimer != null) {
            // Stop timer
            mRefreshSearchTimer.stop();
            // Destroy timer object
            mRefreshSearchTimer = null;
        }
    }

    public void suspendRefreshSearchBleCamera()
    {
        isSuspendRefreshSearch = true;

        stopRefreshTimer();
    }

    /**
     * Refreshes BLE Camera to detect.
     * @param searchImmediately if true execute searching process immediately.
     */
    public void refreshSearchBleCamera(boolean searchImmediately) {
        // A non-empty map means a connection request is still awaiting its result. Restarting the
        // search then is refused, and the suspended flag is left as it was.
        if(!mRequestConnectBleCameraList.isEmpty()) {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.BLE, "##### Error: Cannot run refreshSearchBleCamera(). Now BLE Camera connecting... ");
        }
        else {
            // The suspended flag is cleared only here, and only when no connection is pending.
            isSuspendRefreshSearch = false;
            startRefreshTimer(searchImmediately);
        }
    }

    public void update()
    {
        // Get timer object
        CCTimer refreshSearchTimerObj = mRefreshSearchTimer;

        if(refreshSearchTimerObj != null) {
            // Locks on the same timer object as stopSearchBleCamera(), so a stop cannot slip
            // between the stop and restart below.
            synchronized (refreshSearchTimerObj) {
                // The timer was stopped before this cycle took the lock
                if (mRefreshSearchTimer != refreshSearchTimerObj) {
                    return;
                }
                // Stop refresh search
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.BLE, "##### EOSCore.getInstance().searchBleCamera(false);");
                // Each cycle stops the scan and starts it again, so a long-running search is
                // restarted every SEARCH_BLE_CAMERA_CYCLE_TIME (60000 ms, one minute).
                EOSCore.getInstance().searchBleCamera(false);

                // Start refresh search BLE Camera
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.BLE, "@@@@@ EOSCore.getInstance().searchBleCamera(true);");
                EOSCore.getInstance().searchBleCamera(true);
            }
        }
    }

    public void startSearchBleCamera()
    {
        // Start refresh search BLE Camera
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.BLE, "@@@@@ EOSCore.getInstance().searchBleCamera(true);");
        EOSCore.getInstance().searchBleCamera(true);

        // While suspended, the search still starts but is not restarted periodically.
        if(isSuspendRefreshSearch == false) {
            // Passes false because the search was just started above, so an immediate restart
            // cycle is not needed.
            startRefreshTimer(false);
        }
    }

    public void stopSearchBleCamera()
    {
        // Get timer object
        CCTimer refreshSearchTimerObj = mRefreshSearchTimer;

        // Stop refresh search
        stopRefreshTimer();

        if(refreshSearchTimerObj != null) {
            // The timer was read into a local before stopRefreshTimer() nulled the field, so this
            // can still lock on it. It waits for an update() that is mid-cycle, so its restart
            // cannot land after this stop and the scan ends stopped.
            synchronized (refreshSearchTimerObj) {
                // Stop refresh search
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.BLE, "##### EOSCore.getInstance().searchBleCamera(false);");
                EOSCore.getInstance().searchBleCamera(false);
            }
        }
        else {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.BLE, "##### EOSCore.getInstance().searchBleCamera(false);");
            EOSCore.getInstance().searchBleCamera(false);
        }
    }

    public void setConstantSearchMode(boolean isConstantSearch)
    {
        // Set constant search mode
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.BLE, "##### EOSCore.getInstance().setConstantdSearchMode("+isConstantSearch+");");
        EOSCore.getInstance().setConstantSearchMode(isConstantSearch);

        if(isConstantSearch == true) {
            // Constant search mode replaces the periodic restart. Turning it off resumes the
            // restart unless a connection request is pending.
            suspendRefreshSearchBleCamera();
        }
        else {
            refreshSearchBleCamera(false);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // HandOver Operations
    ////////////////////////////////////////////////////////////////////////////
    CCHandOverComplete mCCHandOverComplete = null;

    /**
     * Set Hand Over data
     *
     * @param bleCamera camera
     */
    public void setWifiHandOverData(EOSBLECamera bleCamera) {
        // Parameter check
        if( bleCamera == null )
        {
            mCCWifiHandOverData = null;
            return;
        }

        // Create hand over data
        mCCWifiHandOverData = new CCWifiHandOverData();
        // SSID
        mCCWifiHandOverData.setSsid(bleCamera.getAutoConnectSsid());
        // BSSID
        mCCWifiHandOverData.setMac(bleCamera.getAutoConnectBssid());
        // NetKey
        mCCWifiHandOverData.setNetKey(bleCamera.getAutoConnectPass());
        // Cip
        mCCWifiHandOverData.setCip(bleCamera.getAutoConnectIpadd());
        // Connection method = HandOver(BLE)
        mCCWifiHandOverData.setHoWay(CCWifiHandOverData.HANDOVER_WAY.BLE);
        // Wait time
        mCCWifiHandOverData.setWaitTime(Integer.parseInt(bleCamera.getAutoConnectWtime()));
        // Use PTP
        mCCWifiHandOverData.setIsPtp(true);
    }

    /**
     * Get Hand Over data
     *
     * @return HandOverData
     */
    public CCWifiHandOverData getWifiHandOverData() {
        return mCCWifiHandOverData;
    }

    /**
     * Wi-Fi connects to Camera
     * @return true if the request was sent, false if no camera is selected
     */
    public boolean startWifiHandOver(CCHandOverComplete callback) {
        // If the camera is null, end the process
        if (mSelectedBleCamera == null) {
            // Nothing is stored and no handover data is built when no camera is selected.
            return false;
        }

        // Stored in a field, so a second handover started before the first completes replaces the
        // earlier callback.
        mCCHandOverComplete = callback;

        // Set HandOver data
        setWifiHandOverData(mSelectedBleCamera);

        // Camera connection
        mSelectedBleCamera.startWifiHandOver(new EOSBLECamera.EOSBLEHandOverComplete() {
            @Override
            public int completeHoCommand(EOSError error, Object object) {

                // Only the first completion is reported, because the callback is cleared after the
                // call. The disconnect handler checks the same field, so a handover is reported
                // either here or there, not both.
                if (mCCHandOverComplete != null) {

                    // Error check of returned value
                    CCError resultError = null;
                    // in the case of Success
                    if (error.getErrorID() == 0) {
                        resultError = CCError.create(CCError.TYPE.CC_ERROR_OK);
                    }
                    // in the case of reject from Camera
                    else if (error.getErrorID() == 268436481) {
                        resultError = CCError.create(CCError.TYPE.CC_ERROR_BLE_HO_REJECT);
                    }
                    // in the case of reject from Camera (card none)
                    else if (error.getErrorID() == 268436486) {
                        resultError = CCError.create(CCError.TYPE.CC_ERROR_BLE_HO_REJECT_CARD_NONE);
                    }
                    // in the case of reject from Camera (wifi off)
                    else if (error.getErrorID() == 268436487) {
                        resultError = CCError.create(CCError.TYPE.CC_ERROR_BLE_HO_REJECT_WIFI_OFF);
                    }
                    // in the case of reject from Camera (wifi running)
                    else if (error.getErrorID() == 268436488) {
                        resultError = CCError.create(CCError.TYPE.CC_ERROR_BLE_HO_REJECT_WIFI_RUNNING);
                    }
                    // in the case of reject from Camera (general error)
                    else if (error.getErrorID() == 268436489) {
                        resultError = CCError.create(CCError.TYPE.CC_ERROR_BLE_HO_REJECT_GENERAL_ERROR);
                    }
                    // in the case of reject from Camera (wifi not available)
                    else if (error.getErrorID() == 268436496) {
                        // Any other error ID leaves resultError null, which the CCHandOverComplete
                        // contract documents as an unrecognised error.
                        resultError = CCError.create(CCError.TYPE.CC_ERROR_BLE_HO_REJECT_WIFI_NOT_AVAILABLE);
                    }

                    // Notice to the request source
                    mCCHandOverComplete.completeHoCommand(mSelectedBleCamera, resultError, object);

                    mCCHandOverComplete = null;
                }

                // The return value is the same whether or not a callback was waiting.
                return 0;
            }
        });

        return true;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Remocon Operations
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Remocon Operation Request (start) to Camera
     *
     * @return true if the request was sent, false if no camera is selected
     */
    public boolean startRemocon(EOSBLERemoteControlService.REMOCON_SESSION_START_CONTROL mode) {
        boolean ret = false;
        // If the camera is null, end the process
        if (mSelectedBleCamera != null) {

            // Save mode
            mRemoteSessionCpStart = mode;

            // Remocon operation request (start) to camera
            mSelectedBleCamera.startRemoteSeeeion(mode,
                    new EOSBLECamera.EOSBLERemoteControlComplete() {
                        @Override
                        public int completeRemoconCommand(EOSError error, Object object) {

                            // Cleared on every completion, success or error.
                            mRemoteSessionCpStart = null;

                            return 0;
                        }
                    });

            // True means the request was handed to the camera object, not that the camera accepted
            // it. The completion result is ignored.
            ret = true;
        }
        return ret;
    }
    /**
     * Remocon Operation Request (end) to Camera
     *
     * @return true if the request was sent, false if no camera is selected
     */
    public boolean stopRemocon(EOSBLERemoteControlService.REMOCON_SESSION_END_CONTROL mode) {

        boolean ret = false;
        // If the camera is null, end the process
        if (mSelectedBleCamera != null) {

            // Remocon operation request (end) to camera
            mSelectedBleCamera.endRemoteSeeeion(mode,
                    new EOSBLECamera.EOSBLERemoteControlComplete() {
                        @Override
                        public int completeRemoconCommand(EOSError error, Object object) {
                            return 0;
                        }
                    });

            ret = true;
        }
        return ret;
    }

    /**
     * Remocon Opereation Request (playback) to Camera
     *
     * @return true if the request was sent, false if no camera is selected
     */
    public boolean requestRemoconPlayBtn(EOSBLERemoteControlService.REMOCON_BTN_CONTROL property, EOSBLERemoteControlService.REMOCON_BTN_PRESS_TYPE press) {

        boolean ret = false;
        // If the camera is null, end the process
        if (mSelectedBleCamera != null) {

            // Remocon operation request (playback) to camera
            mSelectedBleCamera.requestToButtonEventCp(property,
                    press,
                    new EOSBLECamera.EOSBLERemoteControlComplete() {
                        @Override
                        public int completeRemoconCommand(EOSError error, Object object) {
                            return 0;
                        }
                    });

            ret = true;
        }
        return ret;
    }

    /**
     * Remocon Opereation Request (shoot) to Camera
     *
     * @return true if the request was sent, false if no camera is selected
     */
    public boolean requestRemoconShootBtn(EOSBLERemoteControlService.REMOCON_SHOOT_CONTROL action) {

        boolean ret = false;
        // If the camera is null, end the process
        if (mSelectedBleCamera != null) {

            // Remocon operation request (shoot) to camera
            mSelectedBleCamera.requestToRemoteShootCp(action,
                    false,
                    new EOSBLECamera.EOSBLERemoteControlComplete() {
                        @Override
                        public int completeRemoconCommand(EOSError error, Object object) {
                            return 0;
                        }
                    });

            ret = true;
        }
        return ret;
    }


    ////////////////////////////////////////////////////////////////////////////
    // EventListener
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Handles an event from the BLE layer received by the SDK.
     *
     * @param eventType event category
     * @param o object
     * @param event event
     */
    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object o, EOSEvent event) {

        EOSEvent.EventID eventID = event.getEventID();

        switch (eventID) {
            case EOS_EVENT_BLE_CAMERA_DISCONNECTED: {
                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "CCBleManager # handleEvent - EOS_EVENT_BLE_CAMERA_DISCONNECTED");
                // Create reference of the camera disconnected
                EOSBLECamera disconnectedCamera = (EOSBLECamera)event.getEventArg();

                // Compared by reference, so only the exact selected camera object triggers the
                // cleanup.
                if(disconnectedCamera == mSelectedBleCamera) {

                    // The Handler binds to the Looper of the thread delivering the event, and the
                    // cleanup runs later on that thread.
                    Handler handler = new Handler();
                    // The object of a disconnected camera is the same as the HandOver object
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // When it gets the confirmation from HandOver object
                            if (mCCHandOverComplete != null) {

                                // Notice the disconnection of HandOver object
                                mCCHandOverComplete.completeHoCommand(mSelectedBleCamera, CCError.create(CCError.TYPE.CC_ERROR_BLE_HO_REJECT_GENERAL_ERROR), null);

                                // Reset HandOver object
                                mCCHandOverComplete = null;
                            }
                            // Clears whatever camera is selected when the runnable runs, which may
                            // differ from the one that disconnected.
                            if (mSelectedBleCamera != null) {
                                // Clear the selected camera
                                mSelectedBleCamera = null;
                            }
                        }
                    });
                }
                break;
            }
            case EOS_EVENT_BLE_CAMERA_CONNECTED: {
                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "CCBleManager # handleEvent - EOS_EVENT_BLE_CAMERA_CONNECTED");
                break;
            }

            case EOS_EVENT_BLE_CAMERA_PAIRING_START: {
                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "CCBleManager # handleEvent - EOS_EVENT_BLE_CAMERA_PAIRING_START");
                break;
            }

            case EOS_EVENT_BLE_CAMERA_REMOCON_SESSION_STATUS_CHANGED: {
                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "CCBleManager # handleEvent - EOS_EVENT_BLE_CAMERA_REMOCON_SESSION_STATUS_CHANGED");
                break;
            }
            case EOS_EVENT_BLE_CAMERA_REMOCON_ERROR: {
                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "CCBleManager # handleEvent - EOS_EVENT_BLE_CAMERA_REMOCON_ERROR");
                break;
            }

            case EOS_EVENT_BLE_CAMERA_REMOCON_PLAY_BUTTON_CHANGED: {
                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "CCBleManager # handleEvent - EOS_EVENT_BLE_CAMERA_REMOCON_PLAY_BUTTON_CHANGED");

                boolean isPlayBtnList = event.getEventArg() instanceof EOSBLERemoteControlService.RemoconPlayBtnList;
                break;
            }
            case EOS_EVENT_BLE_CAMERA_REMOCON_SHOOT_STATUS_CHANGED: {
                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "CCBleManager # handleEvent - EOS_EVENT_BLE_CAMERA_REMOCON_SHOOT_STATUS_CHANGED");

                boolean isShootStateList = event.getEventArg() instanceof EOSBLERemoteControlService.RemoconShootStateList;
                break;
            }
            case EOS_EVENT_BLE_DEVICE_SETTING_STATE: {

                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "CCBleManager # handleEvent - EOS_EVENT_BLE_DEVICE_SETTING_STATE");

                // The argument is unboxed, so this event must carry a non-null Boolean.
                boolean isEnabled = (Boolean)event.getEventArg();
                if(isEnabled == false) {

                    // Clear BLE information
                    mSelectedBleCamera = null;
                    // Delete list of the cameras connecting
                    mRequestConnectBleCameraList.clear();
                }
                break;
            }
        }
    }
}
