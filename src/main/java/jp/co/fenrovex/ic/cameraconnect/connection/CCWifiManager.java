/*
 * Connects the phone to a camera's Wi-Fi access point from handover data and tracks that link.
 * initialize registers a broadcast receiver for Wi-Fi actions. connectWifi runs an AsyncTask that
 * adds a WPA-PSK configuration, disables the other saved networks, optionally waits, then enables
 * the camera network. On each broadcast the receiver recomputes IP and tethering flags and moves
 * the private WIFI_STATE to CONNECTED once the joined SSID matches the handover data. finishWifi
 * undoes the setup, with steps chosen by API level. initialize must run first, because the
 * WifiManager, context and state listener it stores are used by nearly every other method.
 */
package jp.co.fenrovex.ic.cameraconnect.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;

public class CCWifiManager {
    /**
     * These action strings are both the IntentFilter entries and the case labels in onReceive, so
     * they must stay compile-time constant strings for that switch to compile.
     */
    public static final String CC_NOTIFY_TYPE_NETWORK_STATE_CHANGED = WifiManager.NETWORK_STATE_CHANGED_ACTION;
    public static final String CC_NOTIFY_TYPE_SCAN_RESULTS_AVAILABLE = WifiManager.SCAN_RESULTS_AVAILABLE_ACTION;
    public static final String CC_NOTIFY_TYPE_WIFI_STATE_CHANGED = WifiManager.WIFI_STATE_CHANGED_ACTION;
    public static final String CC_NOTIFY_TYPE_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED"; // WifiManager.WIFI_AP_STATE_CHANGED_ACTION is hide api.

    /**
     * Events delivered to WifiStateChangeListener. getWifiChangeEventString has messages only for
     * WIFI_JOINED and WIFI_CHANGING_TO_CAMERA_AP and returns null for the rest.
     */
    public enum WiFi_CHANGE_EVT {
        WIFI_ON,                    /** Wifi recovered to ON */
        WIFI_CHANGED_STATUS,		/** Wifi informaion is changed */
        WIFI_JOINED,                /** Joined the other wifi */
        WIFI_CHANGING_TO_CAMERA_AP, /** Changed to camera ap */
        WIFI_CAMERA_AP_JOINED	    /** Joined the other camera ap */
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CCWifiManager instance;

    private BroadcastReceiver mReceiver;
    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * Configuration that setWifiConfig added for the camera network. finishWifi disables and
     * re-enables it by id, and removeNetwork deletes it and clears this field.
     */
    private WifiConfiguration mWifiConfiguration;
    private WifiConnectionListener mWifiConnectionListener;
    private WifiStateChangeListener mWifiStateChangeListener;

    /**
     * Created lazily by connectWifi and set to null by finishWifi. An AsyncTask can execute only
     * once, so finishWifi must run between two connectWifi calls so that a fresh task is built.
     */
    private AsyncWifiConnectionTask mWifiConnectionTask;
    /**
     * Kept so that the receiver's SSID comparison and doDirectConnectCamera can read it.
     * finishWifi clears it at its very end.
     */
    private CCWifiHandOverData mWifiHoData;
    private WIFI_STATE mWifiState = WIFI_STATE.DISCONNECTED;
    /**
     * Both flags are fixed at construction and pick the path taken. API 21 and 22 (Lollipop but
     * not M) toggle Wi-Fi off and on. M and later disable, reassociate and re-enable the network
     * instead.
     */
    private boolean mIsSupportLollipop = (android.os.Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) ? true : false;
    private boolean mIsSupportMashmarrow = (android.os.Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) ? true : false;
    /**
     * Cached results of the last isWifiStatusChanged call. The next call compares against them to
     * detect transitions.
     */
    private boolean mIsIpAddrAssigned = false;
    private boolean mIsValidWifiTethering = false;
    /**
     * Held in a field so that the retry inside the callback can pass the same callback to
     * connectCamera again.
     */
    EOSCamera.EOSCompleteOperation eosCompOperation = null;
    /**
     * Set when a direct connect starts and cleared only by the completion callback. It blocks a
     * second attempt until then.
     */
    private boolean mIsProcessingDirectConnect = false;
    /**
     * Set by setWifiConfig when an existing same-SSID configuration cannot be removed.
     * setWifiInfo2Device turns the flag into an error and resets it. The network id stays set so
     * that getRemoveErrSsid can still report which SSID failed.
     */
    private boolean mIsFailRemovingWifiConfig = false;
    private int mRemoveErrWifiConfNwId = -1;

    private CCWifiManager() {
    }

    public static CCWifiManager getInstance() {
        if (instance == null) {
            instance = new CCWifiManager();
        }
        return instance;
    }

    /**
     * Registers the receiver and resets the state to DISCONNECTED. The context and listener kept
     * here are used by the receiver and the task until finalize.
     */
    public void initialize(Context context, WifiStateChangeListener listener) {
        mContext = context;
        mReceiver = getWifiReceiver();

        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mWifiStateChangeListener = listener;

        //Receiver regist.
        context.registerReceiver(mReceiver, getIntentFilter());

        changeWifiState(WIFI_STATE.DISCONNECTED);
    }

    /**
     * Unregisters the receiver only while a context is held, so a second call skips unregistering.
     * The WifiManager and the state listener are kept.
     */
    public void finalize() {
        mWifiConnectionListener = null;
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
        }
        mReceiver = null;
        changeWifiState(WIFI_STATE.DISCONNECTED);
    }

    public boolean isWifiEnabled() {
        return mWifiManager != null ? mWifiManager.isWifiEnabled() : false;
    }

    /**
     * Builds a label such as "header (ssid label) :  CamAP" from the current connection. When the
     * BSSID is null or the zero placeholder, it shows the disconnected string instead of an SSID.
     */
    public String getDeviceSsid(Context context) {
        String ssidName = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String bssid = wifiManager.getConnectionInfo().getBSSID();
        if (bssid == null || "00:00:00:00:00:00".equals(bssid)) {
            ssidName = context.getString(R.string.str_connect_state_wifi_disconnected);
        } else {
            String ssid = wifiManager.getConnectionInfo().getSSID();
            if (ssid != null) {
                ssidName = removeBothEndsDoubleQuotation(ssid);
            }
        }
        String header = context.getString(R.string.str_help_tutorial_wifi) + " ("
                + context.getString(R.string.str_connect_wifi_ssid) + ") :  ";
        return header + ssidName;
    }

    /**
     * Strips one pair of surrounding quotes only when both ends are quotes. For example,
     * "\"CamAP\"" gives CamAP, while CamAP and "\"CamAP" come back unchanged. Strings shorter than
     * two characters return an empty string.
     */
    private String removeBothEndsDoubleQuotation(String str) {
        if (str.length() < 2) {
            return "";
        }
        String head = str.substring(0, 1);
        String last = str.substring(str.length() - 1, str.length());
        if (head.equals("\"") && last.equals("\"")) {
            return str.substring(1, str.length() - 1);
        }
        return str;
    }

    /**
     * Returns connected state flag.
     *
     * @return TRUE if connected state
     */
    public boolean isConnectedStatus() {
        if (mWifiState.equals(WIFI_STATE.CONNECTED)) {
            return true;
        }
        return false;
    }

    /**
     * Returns connecting state flag.
     *
     * @return TRUE if connecting state
     */
    public boolean isConnectingStatus() {
        if (mWifiState.equals(WIFI_STATE.CONNECTING)) {
            return true;
        }
        return false;
    }

    /**
     * Returns disconnect state flag.
     *
     * @return TRUE if disconnect state
     */
    public boolean isDisconnectStatus() {
        // Counts DISCONNECTING as disconnected. That makes finishWifi return early while an
        // earlier disconnect is still waiting for a broadcast to complete it.
        if (mWifiState.equals(WIFI_STATE.DISCONNECTING) || mWifiState.equals(WIFI_STATE.DISCONNECTED)) {
            return true;
        }
        return false;
    }

    /**
     * Returns disconnecting state flag.
     *
     * @return TRUE if disconnecting state
     */
    public boolean isDisconnectingStatus() {
        if (mWifiState.equals(WIFI_STATE.DISCONNECTING)) {
            return true;
        }
        return false;
    }

    /**
     * Returns cancel state flag.
     *
     * @return TRUE if cancel state
     */
    public boolean isCancelStatus() {
        if (mWifiState.equals(WIFI_STATE.CANCEL)) {
            return true;
        }
        return false;
    }

    /**
     * Starts wifi connection procedure.
     *
     * @param wifiData               WiFi setting information
     * @param wifiConnectionListener coonect listener.
     */
    public void connectWifi(CCWifiHandOverData wifiData, WifiConnectionListener wifiConnectionListener) {
        // A null listener makes the call a silent no-op. Null data reports the failure
        // synchronously, before any task starts.
        if (wifiConnectionListener == null) {
            return;
        }
        mWifiConnectionListener = wifiConnectionListener;
        if (wifiData == null) {
            wifiConnectionListener.onResult(CCError.create(CCError.TYPE.CC_ERROR_WIFI_FAILED_CONNECTION));
            return;
        }
        mWifiHoData = wifiData;
        if (mWifiConnectionTask == null) {
            mWifiConnectionTask = new AsyncWifiConnectionTask();
        }
        // Runs on the thread pool, so doInBackground's blocking wait does not stall other
        // AsyncTasks on the default serial executor.
        mWifiConnectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
    }

    /**
     * Wi-Fi connection cancel.
     */
    public void cancelConnectWifi() {
        // CANCEL is not a disconnect status, so the finishWifi call below still runs its teardown.
        // unwaitForAp wakes a pending wait and cancel(true) interrupts the background work.
        changeWifiState(WIFI_STATE.CANCEL);
        if (mWifiConnectionTask != null) {
            mWifiConnectionTask.unwaitForAp();
            mWifiConnectionTask.cancel(true);
        }
        finishWifi(true);
    }

    /**
     * Wifi disconnection .
     * @param isDeleteHistory remove Wifi Configuration History
     */
    public void finishWifi(boolean isDeleteHistory) {
        // Returns early when already disconnecting or disconnected. A repeat call, or a call
        // before any connect, therefore neither restores nor removes networks.
        if (isDisconnectStatus()) {
            return;
        }
        changeWifiState(WIFI_STATE.DISCONNECTING);

        if (mWifiConnectionTask != null) {
            mWifiConnectionTask.cancel(true);
            mWifiConnectionTask = null;
        }

        // Re-enables the saved networks that setWifiInfo2Device disabled, so the phone can rejoin
        // its usual networks.
        enableAllConfigureNetworks();

        if (mIsSupportLollipop) {
            updateNetwork();
        }
        if (isDeleteHistory) {
            // removeNetwork nulls mWifiConfiguration. With isDeleteHistory true on M and later,
            // the disable/enable block below then skips the camera network and only reassociates.
            removeNetwork();
        }

        // On API 21 and 22 the state stays DISCONNECTING here. The receiver's
        // changeWifiStateToDisconnected later sets DISCONNECTED once a broadcast arrives with
        // Wi-Fi enabled.
        if (mIsSupportLollipop && !mIsSupportMashmarrow) {
            if (mWifiManager.isWifiEnabled()) {
                doWifiOffOn();
            }
        }

        if (mIsSupportMashmarrow) {
            if (mWifiConfiguration != null) {
               mWifiManager.disableNetwork(mWifiConfiguration.networkId);
            }
            mWifiManager.reassociate();
            // The network disabled above is re-enabled here for any valid id, including 0.
            if (mWifiConfiguration != null && mWifiConfiguration.networkId >= 0) {
                mWifiManager.enableNetwork(mWifiConfiguration.networkId, false);
            }
        }

        // Below Lollipop, and on M and later, the state becomes DISCONNECTED at once without
        // waiting for a broadcast.
        if (!mIsSupportLollipop || mIsSupportMashmarrow) {
            changeWifiState(WIFI_STATE.DISCONNECTED);
        }

        mWifiHoData = null;
    }

    /**
     * new Handler() binds to the caller's Looper, so this method must be called on a thread that
     * has one. The extra thread only posts; the polling loop runs on the caller's Looper thread
     * and sends WIFI_ON once Wi-Fi reports enabled.
     */
    public void enableWifi() {
        mWifiManager.setWifiEnabled(true);
        Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        while (!mWifiManager.isWifiEnabled()) {
                        }
                        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "Wifi Enabled");
                        mWifiStateChangeListener.onChanged(WiFi_CHANGE_EVT.WIFI_ON);
                    }
                });
            }
        }).start();
    }

    /**
     * Looks up the network whose removal failed and returns its SSID as the platform stores it,
     * which is quoted. It returns null when no failure was recorded or the id is no longer
     * configured. It uses mContext, so it needs initialize to have run and finalize not to have
     * run.
     */
    public String getRemoveErrSsid() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if(mRemoveErrWifiConfNwId < 0){
            return null;
        }
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            return null;
        }
        for (int i = 0; i < configuredNetworks.size(); i++) {
            WifiConfiguration wifi = configuredNetworks.get(i);
            if(wifi.networkId == mRemoveErrWifiConfNwId) {
                return wifi.SSID;
            }
        }
        return null;
    }

    public String getWifiChangeEventString(WiFi_CHANGE_EVT changeEvent) {
        String message = null;
        switch (changeEvent) {
            case WIFI_JOINED: {
                message = mContext.getResources().getString(R.string.str_connect_wifi_changed);
                break;
            }
            case WIFI_CHANGING_TO_CAMERA_AP: {
                message = mContext.getResources().getString(R.string.str_connect_change_camera_ap);
                break;
            }
            default:
                break;
        }
        return message;
    }

    /**
     * Uses the IP flag cached by the last isWifiStatusChanged call, so the answer reflects the
     * most recent broadcast rather than a fresh query.
     */
    public boolean isCameraApConnected() {
        return (mIsIpAddrAssigned && isCameraAp());
    }

    private void changeWifiState(WIFI_STATE state) {
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "changeWifiState : " + state);
        mWifiState = state;
    }

    /**
     * disableOthers is false, so each saved network becomes eligible again without forcing a
     * switch.
     */
    private void enableAllConfigureNetworks() {
        if (mWifiManager == null) {
            return;
        }
        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            return;
        }
        for (int i = 0; i < configuredNetworks.size(); i++) {
            mWifiManager.enableNetwork(configuredNetworks.get(i).networkId, false);
        }
    }

    /**
     * Blocks the calling thread until Wi-Fi has gone off and then come back on.
     */
    private synchronized void doWifiOffOn() {
        mWifiManager.setWifiEnabled(false);
        while(mWifiManager.isWifiEnabled()) {}
        mWifiManager.setWifiEnabled(true);
        while(!mWifiManager.isWifiEnabled()) {}

        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.COMM, "doWifiOffOn - wifi enabled.");
    }

    /**
     * saveConfiguration persists the removal. Clearing the field stops a later finishWifi from
     * removing or re-enabling the same id again.
     */
    private void removeNetwork() {
        if (mWifiConfiguration != null) {
            mWifiManager.removeNetwork(mWifiConfiguration.networkId);
            mWifiManager.saveConfiguration();
            mWifiConfiguration = null;
        }
    }

    /**
     * Writes back each saved configuration except those using WPA_EAP or IEEE8021X key management.
     * An exception on one configuration is printed and the loop moves on to the next.
     */
    private void updateNetwork() {
        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration wifiConfig : configuredNetworks) {
                try {
                    if (!wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) &&
                            !wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                        mWifiManager.updateNetwork(wifiConfig);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares the unquoted current SSID with the handover SSID. It returns false when there is no
     * handover data or no connection info.
     */
    private boolean isCameraAp() {
        if (mWifiManager == null) {
            return false;
        }

        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null) {
            return false;
        }

        String ssid = info.getSSID();
        if (ssid == null) {
            return false;
        }

        String targetSsid = removeBothEndsDoubleQuotation(ssid);
        if (mWifiHoData == null){
            return false;
        }

        boolean isCameraFound;
        isCameraFound = (targetSsid.equals(mWifiHoData.getSsid()));

        return isCameraFound;
    }

    /**
     * Both cached flags are updated before the comparison, so isCameraApConnected sees the new IP
     * flag right after this call. For example, an old IP flag of false and a new one of true
     * return true even if tethering is unchanged.
     */
    private boolean isWifiStatusChanged() {
        boolean oldIpFlg = mIsIpAddrAssigned;
        boolean oldTeheringFlg = mIsValidWifiTethering;
        boolean newIpFlg = false;
        boolean newTetheringFlg = false;

        mIsIpAddrAssigned = false;

        // Get new Wi-Fi status
        mIsIpAddrAssigned = isIpAddrAssigned();
        newIpFlg = mIsIpAddrAssigned;

        mIsValidWifiTethering = isValidWifiTethering();
        newTetheringFlg = mIsValidWifiTethering;

        // Check changing tethering status
        if (oldTeheringFlg != newTetheringFlg) {
            return true;
        }

        // Check changing IP Address assigned status
        if (oldIpFlg != newIpFlg) {
            return true;
        }

        return false;
    }

    private boolean isIpAddrAssigned() {
        boolean isInetAddressAssigned = false;
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (info != null) {
                int ipAddr = info.getIpAddress();
                if (ipAddr != 0) {
                    isInetAddressAssigned = true;
                }
            }
        }
        return isInetAddressAssigned;
    }

    /**
     * Calls isWifiApEnabled by reflection, matching the method by name. A reflective call that
     * throws is printed and leaves the result false.
     */
    private boolean isValidWifiTethering() {
        String isWifiApEnabled = "isWifiApEnabled";
        boolean isTethering = false;
        Method[] meths = mWifiManager.getClass().getMethods();
        for (Method meth : meths) {
            if (meth.getName().equals(isWifiApEnabled)) {
                try {
                    isTethering = (boolean) meth.invoke(mWifiManager);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return isTethering;
    }

    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CC_NOTIFY_TYPE_NETWORK_STATE_CHANGED);
        intentFilter.addAction(CC_NOTIFY_TYPE_SCAN_RESULTS_AVAILABLE);
        intentFilter.addAction(CC_NOTIFY_TYPE_WIFI_STATE_CHANGED);
        intentFilter.addAction(CC_NOTIFY_TYPE_WIFI_AP_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Builds a new receiver only when none is held; otherwise it returns the existing one.
     */
    private BroadcastReceiver getWifiReceiver() {
        if (mReceiver == null) {
            return new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        case CC_NOTIFY_TYPE_NETWORK_STATE_CHANGED:
                        case CC_NOTIFY_TYPE_SCAN_RESULTS_AVAILABLE:
                        case CC_NOTIFY_TYPE_WIFI_AP_STATE_CHANGED:
                        case CC_NOTIFY_TYPE_WIFI_STATE_CHANGED: {
                            // WIFI_JOINED is sent on any change of the IP or tethering flag,
                            // including when an IP address is lost.
                            if (isNeedWifiChangeNotify()) {
                                mWifiStateChangeListener.onChanged(WiFi_CHANGE_EVT.WIFI_JOINED);
                            }
                            // The !isConnectedStatus check limits the move to CONNECTED to the
                            // first matching broadcast after each connect.
                            if (isCameraApConnected() && !isConnectedStatus()) {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.COMM,"WifiManager # PtpCameraApConnected");
                                changeWifiState(WIFI_STATE.CONNECTED);
                                if (mWifiHoData != null) {
                                    mWifiConnectionListener.onUpdateHandOverDialog(CCWifiHandOverData.HANDOVER_PROGRESS.CONNECTING2CAMERA);
                                    mWifiStateChangeListener.onChanged(WiFi_CHANGE_EVT.WIFI_CAMERA_AP_JOINED);
                                }
                            }
                            // Runs on every handled broadcast and completes a pending disconnect
                            // or cancel on Lollipop and later.
                            changeWifiStateToDisconnected();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            };
        }
        return mReceiver;
    }

    private boolean isNeedWifiChangeNotify() {
        return (isWifiStatusChanged());
    }

    /**
     * On Lollipop and later, moves DISCONNECTING or CANCEL to DISCONNECTED, but only once Wi-Fi
     * reports enabled again after the off/on toggle.
     */
    private void changeWifiStateToDisconnected() {
        if(mIsSupportLollipop) {
            if ((isDisconnectingStatus() || isCancelStatus()) && mWifiManager.isWifiEnabled()) {
                changeWifiState(WIFI_STATE.DISCONNECTED);
            }
        }
    }

    private boolean isShouldRetryDirectConnection() {
        return (mIsSupportLollipop);
    }

    /**
     * Starts a camera connection only when EOSCore reports no connected camera and handover data
     * is present. The EOSCore option is turned on for the attempt and turned off again only on
     * success.
     */
    public void doDirectConnectCamera() {
        if (mIsProcessingDirectConnect) {
            // already doing direct connection.
            return;
        }
        if (EOSCore.getInstance().getConnectedCamera() == null && mWifiHoData != null) {
            mIsProcessingDirectConnect = true;
            EOSCore.setOption(268435461, true);
            final String identifier = mWifiHoData.getCip();
            eosCompOperation = new EOSCamera.EOSCompleteOperation() {
                @Override
                public void handleComplete(EOSError error) {
                    // While the Wi-Fi state is CONNECTED, error id 0 ends the attempt. The two
                    // listed error ids retry with the same identifier if no camera is connected
                    // yet. Any other result, or any other Wi-Fi state, just clears the in-progress
                    // flag.
                    if (mWifiState == WIFI_STATE.CONNECTED) {
                        int errorID = error.getErrorID();
                        if (errorID == 0) {
                            mIsProcessingDirectConnect = false;
                            EOSCore.setOption(268435461, false);
                        } else if (errorID == 128 || errorID == 268435714) {
                            if (EOSCore.getInstance().getConnectedCamera() == null) {
                                // retry connect.
                                EOSCore.setOption(268435461, true);
                                EOSCore.getInstance().connectCamera(identifier, false, eosCompOperation);
                            }
                        } else {
                            mIsProcessingDirectConnect = false;
                        }
                    } else {
                        mIsProcessingDirectConnect = false;
                    }
                }
            };
            // For identifiers with the "iml:" prefix, a camera search is started before
            // connecting.
            if (identifier.startsWith("iml:")){
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, ">>> EOSCore.getInstance().searchCamera(true)");
                EOSCore.getInstance().searchCamera(true);
            }
            EOSCore.getInstance().connectCamera(identifier, false, eosCompOperation);
        }
    }

    /**
     * onPreExecute sets CONNECTING on the UI thread. doInBackground configures and joins the
     * camera network, checking for cancellation between the blocking steps. Values passed to
     * publishProgress are dispatched by type in onProgressUpdate on the UI thread.
     */
    private class AsyncWifiConnectionTask extends AsyncTask<Object, Object, Object> {
        @Override
        public void onPreExecute() {
            changeWifiState(WIFI_STATE.CONNECTING);
        }

        @Override
        protected Object doInBackground(Object... params) {
            mWifiManager.getWifiState();
            publishProgress(CCWifiHandOverData.HANDOVER_PROGRESS.SEARCH4NETWORK);
            // Announces the switch to the camera AP only when the phone is not already on the
            // handover SSID.
            if(!checkSsid()) {
                publishProgress(WiFi_CHANGE_EVT.WIFI_CHANGING_TO_CAMERA_AP);
            }

            if (isCancelled()) {
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "Wifi Task Cancelled");
                return null;
            }

            //Set Wifi info to device.
            CCError error = setWifiInfo2Device(mWifiHoData);
            // A null result happens only when the task was cancelled inside setWifiInfo2Device. A
            // non-null failure is reported through onResult.
            if (error == null) {
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "Wifi Task Cancelled");
                return null;
            } else if (!CCError.isErrorOK(error)) {
                publishProgress(error);
                return null;
            }
            // Called directly from the background thread rather than through publishProgress, so
            // this listener call runs off the UI thread.
            mWifiStateChangeListener.onChanged(WiFi_CHANGE_EVT.WIFI_CHANGED_STATUS);

            if (isCancelled()) {
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "Wifi Task Cancelled");
                return null;
            }

            // waitForAp is skipped for a zero wait time, because wait(0) would block until
            // notified. unwaitForAp can end the wait early.
            if (mWifiHoData.getWaitTime() > 0) {
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, String.format("wait %d ms start", mWifiHoData.getWaitTime()));
                waitForAp(mWifiHoData);
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, String.format("wait %d ms end", mWifiHoData.getWaitTime()));
            }

            // If wifi is canceled, return.
            if (isCancelled()) {
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "Wifi Task Cancelled");
                return null;
            }

            // When already on the camera SSID, the enable step is skipped and the OK error from
            // setWifiInfo2Device is what gets reported.
            if(!checkSsid()) {
                //Connect to wifi.
                publishProgress(CCWifiHandOverData.HANDOVER_PROGRESS.CONNECTING2NETWORK);
                // mWifiConfiguration is non-null here, because setWifiInfo2Device returns OK only
                // after a configuration was added.
                error = validateHandoverInfo(mWifiManager, mWifiConfiguration);
                if (!CCError.isErrorOK(error)) {
                    publishProgress(error);
                    return null;
                }
            }
            // The scan produces broadcasts that the receiver uses to detect the join. onResult is
            // then called from the background thread.
            mWifiManager.startScan();
            mWifiConnectionListener.onResult(error);
            return null;
        }

        @Override
        protected void onCancelled() {
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.COMM, "WifiAsyncTask - onCancelled");
        }

        /**
         * Returns false when either SSID is null.
         */
        private boolean checkSsid() {
            String strConfigSsid = mWifiManager.getConnectionInfo().getSSID();
            String strGivenSsid = mWifiHoData.getSsid();
            if (strConfigSsid == null || strGivenSsid == null) {
                return false;
            }
            // The platform reports the SSID in quotes.
            return removeBothEndsDoubleQuotation(strConfigSsid).equals(strGivenSsid);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Each publishProgress call passes one value, and its type selects the listener that
            // receives it.
            if (values[0] instanceof CCError) {
                CCError error = (CCError) values[0];
                mWifiConnectionListener.onResult(error);
            }
            if (values[0] instanceof WiFi_CHANGE_EVT) {
                WiFi_CHANGE_EVT changeEvent = (WiFi_CHANGE_EVT)values[0];
                if(changeEvent != null) {
                    mWifiStateChangeListener.onChanged(changeEvent);
                }
            }
            if (values[0] instanceof CCWifiHandOverData.HANDOVER_PROGRESS) {
                CCWifiHandOverData.HANDOVER_PROGRESS newProgress = (CCWifiHandOverData.HANDOVER_PROGRESS)values[0];
                if(newProgress != null) {
                    mWifiConnectionListener.onUpdateHandOverDialog(
                            newProgress);
                }
            }
        }

        /**
         * Enabling and then disabling every saved network leaves all of them disabled, including
         * the new camera network. validateHandoverInfo later enables the camera network alone.
         */
        private CCError setWifiInfo2Device(CCWifiHandOverData data) {
            CCError error = CCError.ERROR_OK;
            String ssId = data.getSsid();
            String key = data.getNetKey();
            String macAddress = getBSSIDString(data.getMac());

            //Set Wifi config to device.
            mWifiConfiguration = setWifiConfig(ssId, key, macAddress);

            // setWifiConfig also returns null when cancelled, so cancellation is checked before
            // the null configuration is treated as an error.
            if (isCancelled()) {
                return null;
            }

            // M and later report a failed removal of the old configuration; older levels report a
            // general set-config error. The flag is reset so the next attempt starts clean.
            if (mIsFailRemovingWifiConfig){
                CCError e;
                if(mIsSupportMashmarrow){
                    e = CCError.create(CCError.TYPE.CC_ERROR_WIFI_FAILED_REMOVE_CONFIG);
                } else {
                    e = CCError.create(CCError.TYPE.CC_ERROR_WIFI_SET_CONFIG);
                }
                mIsFailRemovingWifiConfig = false;
                return e;
            }

            if (mWifiConfiguration == null) {
                return CCError.create(CCError.TYPE.CC_ERROR_WIFI_SET_CONFIG);
            }
            enableAllConfigureNetworks();
            disableAllConfigureNetworks();
            return error;
        }

        /**
         * A saved configuration with the same SSID is removed first. If that fails, the id is
         * recorded and null is returned. addNetwork returns -1 on failure, which also gives null.
         * saveConfiguration runs in either case.
         */
        private WifiConfiguration setWifiConfig(String ssId, String key, String macAddress) {
            if (mWifiManager == null || mContext == null) {
                return null;
            }
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            //Check existing same ssid's setting
            WifiConfiguration existingConfig = isExistSameSSIDInConfigureNetworks(wifiManager, ssId);
            if (existingConfig != null) {
                // Delete existing connect history.WifiConfiguration
                if (!wifiManager.removeNetwork(existingConfig.networkId)){
                    mRemoveErrWifiConfNwId = existingConfig.networkId;
                    mIsFailRemovingWifiConfig = true;
                    return null;
                }
            }

            if (isCancelled()) {
                return null;
            }
            if (mIsSupportLollipop && !mIsSupportMashmarrow) {
                doWifiOffOn();
            }
            if (isCancelled()) {
                return null;
            }

            WifiConfiguration wifiConfiguration = makeWifiConfig(ssId, key, macAddress);
            wifiConfiguration.networkId = mWifiManager.addNetwork(wifiConfiguration);
            mWifiManager.saveConfiguration();

            if (wifiConfiguration.networkId < 0) {
                return null;
            }

            return wifiConfiguration;
        }

        /**
         * Saved SSIDs are stored quoted, so the match uses the quoted form. The first matching
         * configuration is returned.
         */
        private WifiConfiguration isExistSameSSIDInConfigureNetworks(WifiManager wifiManager, String ssId) {
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks == null) {
                return null;
            }
            for (int i = 0; i < configuredNetworks.size(); i++) {
                if ((configuredNetworks.get(i).SSID != null) &&
                        (configuredNetworks.get(i).SSID.equals("\"" + ssId + "\""))) {
                    return configuredNetworks.get(i);
                }
            }
            return null;
        }

        /**
         * For NFC handover, unless the camera type is EOS_CAMERA_DV, the key is repeated eight
         * times, so an 8-character key becomes 64 characters. Keys under 64 characters are quoted
         * as passphrases; a 64-character key is stored unquoted as a raw key.
         */
        private WifiConfiguration makeWifiConfig(String ssId, String key, String macAddress) {

            WifiConfiguration wifiConfig = new WifiConfiguration();

            switch (mWifiHoData.getHoWay()) {
                case NFC:
                    if (mWifiHoData.getCameraPdt() != EOSCamera.EOSCameraType.EOS_CAMERA_DV) {
                        StringBuilder preKeyNfcBuilder = new StringBuilder();
                        for (int i = 0; i < 8; i++) {
                            preKeyNfcBuilder.append(key);
                        }
                        key = preKeyNfcBuilder.toString();
                    }
                    break;
                default:
                    break;
            }

            if (key.length() < 64) {
                wifiConfig.preSharedKey = "\"" + key + "\"";
            } else {
                wifiConfig.preSharedKey = key;
            }
            //1: KeyMgmt.WPA_PSK
            wifiConfig.allowedKeyManagement.set(1);
            wifiConfig.SSID = "\"" + ssId + "\"";
            //0: GroupCipher.WEP40
            //1: GroupCipher.WEP104
            //2: GroupCipher.TKIP
            //3: GroupCipher.CCMP
            wifiConfig.allowedGroupCiphers.set(0);
            wifiConfig.allowedGroupCiphers.set(1);
            wifiConfig.allowedGroupCiphers.set(2);
            wifiConfig.allowedGroupCiphers.set(3);
            //1: PairwiseCipher.TKIP
            //2: PairwiseCipher.CCMP
            wifiConfig.allowedPairwiseCiphers.set(1);
            wifiConfig.allowedPairwiseCiphers.set(2);
            //0: Protocol.WPA
            //1: Protocol.RSN
            wifiConfig.allowedProtocols.set(0);
            wifiConfig.allowedProtocols.set(1);
            return wifiConfig;
        }

        /**
         * Disables every saved network, including the one just added for the camera.
         */
        private void disableAllConfigureNetworks() {
            if (mWifiManager == null) {
                return;
            }
            List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
            if (configuredNetworks == null) {
                return;
            }
            for (int i = 0; i < configuredNetworks.size(); i++) {
                mWifiManager.disableNetwork(configuredNetworks.get(i).networkId);
            }
        }

        /**
         * enableNetwork with disableOthers true makes the camera network the only one enabled. A
         * false return becomes a validation error; otherwise reassociate starts the join.
         */
        private CCError validateHandoverInfo(WifiManager wifiManager, WifiConfiguration wifiConfiguration) {
            CCError error = CCError.ERROR_OK;

            if (!wifiManager.enableNetwork(wifiConfiguration.networkId, true)) {
                return CCError.create(CCError.TYPE.CC_ERROR_WIFI_VALIDATE_WIFIINFO);
            }
            wifiManager.reassociate();
            return error;
        }

        /**
         * Inserts a colon after every two characters and drops the trailing one, so "A1B2C3D4E5F6"
         * becomes "A1:B2:C3:D4:E5:F6". An odd final character is dropped. The input needs at least
         * two characters, or there is no trailing colon to delete and deleteCharAt(-1) throws.
         */
        private String getBSSIDString(String macAddress) {

            StringBuffer bssid = new StringBuffer();

            for (int index = 0; index < macAddress.length() / 2; index++) {
                bssid.append(macAddress.substring(index * 2, index * 2 + 2) + ":");
            }

            bssid.deleteCharAt(bssid.length() - 1);

            return bssid.toString();
        }

        /**
         * Waits on the task object's monitor for up to the wait time in milliseconds. unwaitForAp
         * notifies the same monitor, and the interrupt from cancel(true) ends the wait through the
         * catch.
         */
        private void waitForAp(CCWifiHandOverData data) {
            int sleepTime = data.getWaitTime();

            try {
                synchronized (this) {
                    wait(sleepTime);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Wakes waitForAp early by notifying the same task monitor.
         */
        public void unwaitForAp() {
            synchronized (this) {
                notifyAll();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
        }
    }

    /**
     * Receives the events in WiFi_CHANGE_EVT. Some calls arrive on the UI thread and others on the
     * background task thread.
     */
    public interface WifiStateChangeListener {
        public void onChanged(WiFi_CHANGE_EVT event);
    }

    /**
     * Wifi Connection listener.
     */
    public interface WifiConnectionListener {
        /**
         * invoked wifi result.
         *
         * @param error connection error
         */
        public void onResult(CCError error);

        /**
         * invoked wifi handover dialog update.
         *
         * @param dialogUpdate progress phase
         */
        public void onUpdateHandOverDialog(CCWifiHandOverData.HANDOVER_PROGRESS dialogUpdate);
    }

    /**
     * CONNECTING is set by the task, CONNECTED by the receiver, DISCONNECTING and DISCONNECTED by
     * finishWifi and the receiver, and CANCEL by cancelConnectWifi.
     */
    private enum WIFI_STATE {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        CANCEL,
    }
}
