/*
 * Moves the phone onto a camera's Wi-Fi access point, using credentials from the NFC record or
 * from values passed in for a BLE connection. One shared instance holds the WifiManager and
 * context. startWifiConnection starts a background task that asks the UI, through
 * i_wifiConnectionCallback, to prompt for Wi-Fi; the task then waits for the radio, writes a
 * network configuration through setWifiConfig, waits, and forces association if the device is
 * still on another SSID. Progress, errors and cancellation all go through the static
 * CmnInfo.TouchConnectionStatus fields, which every step reads and writes. finishWiFiAction stops
 * the task and restores the saved networks, and startWifiConnection must run first because several
 * methods read mContext without a null check.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import jp.co.fenrovex.ic.camcomapp.cw.nfc.NDEFData;

public class WifiConnectionManager {
   /*--------------------------------------------------------------------------*\
    |*																			*|
    |*							Constant Declaration	　						*|
    |*																			*|
    \*--------------------------------------------------------------------------*/
	public static final int READY = -1; // Wi-Fi接続処理準備
	/**
	 * The values 0 and 1 double as step numbers: doInBackground publishes 0 and 1 directly, and
	 * because no named case in onProgressUpdate matches them they go to updateNwProgressDialog.
	 */
	public static final int SEARCH4NETWORK = 0; // ﾈｯﾄﾜｰｸｻｰﾁ中
	public static final int CONNECTING2NEWTWORK = 1; // ネットワーク接続中
	public static final int CONNECTING2CAMERA = 2; // Wi-Fi接続中
	public static final int CONNECTED2CAMERA = 3; // Wi-Fi接続完了
	public static final int WIFI_ON = 4; // Wi-Fi On依頼

	/**
	 * The values 5 to 8 are handled by named cases in onProgressUpdate, so they must stay distinct
	 * from any step number meant for updateNwProgressDialog.
	 */
	public static final int TIMER_START = 5; // タイマー開始
	public static final int WIFI_CHANGE = 6; // Wi-Fi変更通知
	public static final int SHOW_ERR_DIALOG = 7; // Connection Wi-Fi Err Dialog表示
	public static final int SHOW_NW_DIALOG = 8; // NetWork Dialog表示

	private static final String TAG="WifiConnectionManager";

	// Wait time for BLE to Wi-Fi handover
	public static final int BLE_WIFI_HANDOVER_WAIT_TIME = 8000;

	// BLE比較
	private static Boolean isBleConnection = false;
	/**
	 * These static values replace the NFC record wherever isBleConnection is true; the
	 * six-argument getInstance sets them and finishWiFiAction clears them.
	 */
	private static String  bleSsid = null;
	private static String  blePass = null;
	private static String  bleMac = null;
	private static String  bleCip = null;
	/**
	 * Wait used after writing the configuration in the BLE path; finishWiFiAction resets it to 0,
	 * so each BLE start has to pass it again.
	 */
	private static int     bleWait = BLE_WIFI_HANDOVER_WAIT_TIME;

	public static Boolean isBleConnection(){
		return isBleConnection;
	};
	public static String getBleSsid(){
		return bleSsid;
	}
	public static String getBleCip(){
		return bleCip;
	}

   /*--------------------------------------------------------------------------*\
    |*																			*|
    |*							Interface Declaration	　						*|
    |*																			*|
    \*--------------------------------------------------------------------------*/
	public interface i_wifiConnectionCallback{
		/**
		 * Show Dialog while Wi-Fi is being enabled
		 */
		public void showWifiOnDialog();

		/**
		 * startTimer Show Dialog
		 */
		public void startTimer();

		/**
		 * Show Toast while Wi-Fi is being changed
		 */
		public void showWifiChangeToast();

		/**
		 * Show Dialog while connecting for Wi-FI AP
		 *
		 */
		public void showNwProgressDialog();

		/**
		 * Updata Progress Status for Wi-Fi Connect
		 * @param step
		 */
		public void updateNwProgressDialog(int step);

		/**
		 * Show Err
		 * @param errCode
		 */
		public void showConnectionErrDialog(CmnInfo.TouchConnectionStatus.ErrorCode errCode);
	}

	/**
	 * Network Priority callback
	 *
	 */
	public interface WifiPriorityRequestCallback{
		/**
		 * The callback when the Network Priority-processing is completed.
		 *
		 */
		public void onResult(); // ネットワーク優先リクエスト実行
	}

   /*--------------------------------------------------------------------------*\
    |*																			*|
    |*							Variable Declaration	　						*|
    |*																			*|
    \*--------------------------------------------------------------------------*/
	private static WifiConnectionManager instance = null;


	private static final Boolean DEBUG = CmnUtil.getLogStatus();

	/** Wi-Fi Manager */
	private WifiManager mWifiManager = null;
	/** Wi-Fi configuration */
	private WifiConfiguration mNfcWificonf = null;
	/** Wi-Fi connection task */
	private AsycWifiConnectionTask mWifiConnectionTask = null;
	/** Wi-Fi OnOff Flag */
	private boolean isDoingWifiOffOn = false;
	/** Remove Error Wificonf Nw ID*/
	private int mRemoveErrWifiConfNwId = -1;

	/**
	 * Set only in startWifiConnection; most methods that use it dereference it directly, and only
	 * isCameraApConnected checks it for null.
	 */
	Context mContext = null;

	/** KITKATライク 対応専用 */
	private boolean isNoPass = false;
	/** Network RequestCallback */
	ConnectivityManager.NetworkCallback mNwCallback = null;

	/**--------------------------------------------------------------------------*\
	 * Private Constructor Declaration                                         *
	 \*--------------------------------------------------------------------------*/
	private WifiConnectionManager() {
	}

	/**
	 * Get Instance
	 *
	 * @return WifiConnectionManager instance
	 */
	public static WifiConnectionManager getInstance() {
		// Created on first use; every later call returns the same object, so the fields carry over
		// between connection attempts.
		if (instance == null) {
			instance = new WifiConnectionManager();
		}

		return instance;
	}

	/**
	 * All six BLE fields are overwritten on every call, even when Isble is false, so a call with
	 * nulls also clears values left from an earlier BLE attempt.
	 */
	public static WifiConnectionManager getInstance(Boolean Isble,String ssid,String pass,String mac, String cip,int wait){
		if (instance == null) {
			instance = new WifiConnectionManager();
		}
		isBleConnection = Isble;
		bleSsid = ssid;
		blePass = pass;
		bleMac = mac;
		bleCip = cip;
		bleWait = wait;

		return instance;
	}

	/**
	 * Start Wi-Fi Connection Task
	 *
	 * @param context
	 *            Context
	 * @return result
	 */
	public boolean startWifiConnection(Context context, i_wifiConnectionCallback wifiProgressCallback ) {
		boolean result = true;

		// PROCESSING is set first so isCancel reads false for the new task even if a previous run
		// ended in CANCEL or FINISHING.
		CmnInfo.TouchConnectionStatus.wifiStatus = CmnInfo.TouchConnectionStatus.Status.PROCESSING;

		isNoPass = CmnUtil.getWifNoPassToolSetting(context); // KITKATライク 対応専用

		mContext = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (mWifiManager == null) {
			result = false;
			CmnInfo.TouchConnectionStatus.wifiStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
			CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.WIFI_FAILED_GET_WIFI_MANAGER;
		} else {
			// stopTask sets the old task's two wait events so its waits end early; the old task
			// also quits after the Wi-Fi prompt once it is no longer the current
			// mWifiConnectionTask.
			if (mWifiConnectionTask != null) {
				mWifiConnectionTask.stopTask();
				mWifiConnectionTask = null;
			}

			if (mWifiConnectionTask == null) {
				mWifiConnectionTask = new AsycWifiConnectionTask(mWifiManager,wifiProgressCallback);
			}

			// The thread pool executor is used so the long waits in doInBackground don't queue
			// behind other AsyncTasks on the default serial executor.
			mWifiConnectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
		}

		return result;
	}

	public void enableAllConfigureNetworks() {

		WifiManager _wm = (WifiManager) mContext.getSystemService(mContext.WIFI_SERVICE);

		if(_wm != null) {
			List<WifiConfiguration> wiconArray = _wm.getConfiguredNetworks();
			if(wiconArray != null){
				for(int i = 0; i < wiconArray.size(); i++){
					// Passing false for disableOthers enables each saved network without turning
					// the rest off, which undoes disableAllConfigureNetworks; a null list does
					// nothing.
					_wm.enableNetwork(wiconArray.get(i).networkId, false);
				}
			}
		}
	}

	public void disableAllConfigureNetworks() {

		WifiManager _wm = (WifiManager) mContext.getSystemService(mContext.WIFI_SERVICE);

		if(_wm != null) {
			List<WifiConfiguration> wiconArray = _wm.getConfiguredNetworks();
			if(wiconArray != null){
				for(int i = 0; i < wiconArray.size(); i++){
					// This also disables the configuration just added; validateWifiInfoFromNfc
					// enables it again later with disableOthers true.
					_wm.disableNetwork(wiconArray.get(i).networkId);
				}
			}
		}
	}

	public boolean isValidCamSsid() {

		WifiManager _wm = (WifiManager) mContext.getSystemService(mContext.WIFI_SERVICE);
		if(_wm == null) {
			return false;
		}

		boolean isCamSsid = false;
		if(_wm.isWifiEnabled() && NDEFData.getInstance() != null) {
			// WifiInfo reports a text SSID in double quotes, so the camera SSID is wrapped before
			// comparing; e.g. CAM01 matches the reported "\"CAM01\"". With Wi-Fi off, or no
			// NDEFData, the result is false.
			isCamSsid = _wm.getConnectionInfo().getSSID().equals("\"" + NDEFData.getInstance().getRecord1st().getCameraSSID() + "\"");
		}

		return isCamSsid;
	}

	/**
	 * Set Wi-Fi configuration
	 *
	 * @param ssid
	 *            SSID
	 * @param networkkey
	 *            NetworkKey
	 * @param bssid
	 *            BSSID
	 * @return WifiConfiguration
	 */
	public WifiConfiguration setWifiConfig(String ssid, String networkkey,
			String bssid) {
		// Returns the added configuration, or null after recording an error through setError.
		WifiConfiguration wifiConf = null;

		WifiManager _wm = (WifiManager) mContext
				.getSystemService(mContext.WIFI_SERVICE);

		if (_wm == null) {
			setError(CmnInfo.TouchConnectionStatus.ErrorCode.WIFI_FAILED_SET_CONGFIG);
		} else {
			// check same SSID in WifiConfiguration
			WifiConfiguration sameConf = isExistSameSSIDInConfigureNetworks(_wm, ssid);
			if (sameConf != null) {
				boolean isSentRemove;
				// An existing entry with the same SSID is removed so addNetwork doesn't collide
				// with it. If removal fails, its id is kept for getRemoveErrWifiConfNwId, and
				// CmnUtil.isNeedAlertRemoveWifiConf picks which error code is stored.
				isSentRemove = _wm.removeNetwork(sameConf.networkId); // true if successful
				if(!isSentRemove) {	// KitKatライク 対応専用
					mRemoveErrWifiConfNwId = sameConf.networkId;

					if(CmnUtil.isNeedAlertRemoveWifiConf()) {
						setError(CmnInfo.TouchConnectionStatus.ErrorCode.WIFI_FAILED_REMOVE_CONFIG);
					} else {
						setError(CmnInfo.TouchConnectionStatus.ErrorCode.WIFI_FAILED_SET_CONGFIG);
					}

					return null;
				}
			}

			// Cancel is checked both before and after the optional Wi-Fi off/on, because
			// doWifiOffOn can block for a long time and its second loop ends when the status
			// changes to cancel or finishing.
			if (isCancel()) {
				setError(CmnInfo.TouchConnectionStatus.ErrorCode.WIFI_FAILED_SET_CONGFIG);
			} else {
				if (CmnUtil.isNeedWifiOffOn()) {
					doWifiOffOn(false);
				}

				if (isCancel()) {
					setError(CmnInfo.TouchConnectionStatus.ErrorCode.WIFI_FAILED_SET_CONGFIG);
				} else {
					mNfcWificonf = makeWifiConfig(ssid, networkkey, bssid);
					// addNetwork returns a negative id on failure; the id is tested only after
					// saveConfiguration, and mNfcWificonf keeps the failed configuration either
					// way.
					mNfcWificonf.networkId = _wm.addNetwork(mNfcWificonf);
					_wm.saveConfiguration();

					if (mNfcWificonf.networkId < 0) {
						setError(CmnInfo.TouchConnectionStatus.ErrorCode.WIFI_FAILED_SET_CONGFIG);
					} else {
						wifiConf = mNfcWificonf;
					}
				}
			}
		}

		return wifiConf;
	}

	/**
	 * Stop Wi-Fi Connection Task
	 */
	public void stopWifiConnectionTask() {
		if (mWifiConnectionTask != null) {
			mWifiConnectionTask.stopTask();

			mWifiConnectionTask = null;
		}
	}

	/**
	 * Finish Wi-Fi
	 *
	 *
	 */
	public void finishWiFiAction(boolean isRemoveWifiConf) {
		// If the status is already WAITING the restore block is skipped and only the BLE values
		// are cleared. If a Wi-Fi off/on is running, only its flag is reset.
		CmnUtil.isNfcFinished = true;

		stopWifiConnectionTask();
		if(CmnInfo.TouchConnectionStatus.wifiStatus != CmnInfo.TouchConnectionStatus.Status.WAITING) {
			// FINISHING makes isCancel true, so the background task stops at its next check.
			CmnInfo.TouchConnectionStatus.wifiStatus = CmnInfo.TouchConnectionStatus.Status.FINISHING;
			if (!isDoingWifiOffOn) {
				if (!mWifiManager.isWifiEnabled()) {
					CmnInfo.TouchConnectionStatus.wifiStatus = CmnInfo.TouchConnectionStatus.Status.WAITING;
					// The early return skips the trailing BLE reset, so the reset is repeated
					// here, together with clearing isNeedRemoveWifiConfig.
					if(isBleConnection){
						CmnInfo.TouchConnectionStatus.isNeedRemoveWifiConfig=false;
						isBleConnection = false;
						bleSsid = null;
						blePass = null;
						bleMac = null;
						bleCip = null;
						bleWait = 0;
					}
					return;
				}

				// Steps run in order: saved networks are re-enabled and optionally re-saved, the
				// added one is optionally removed, and then the radio is cycled so the device
				// picks a network from the restored list.
				enableAllConfigureNetworks();
				if (CmnUtil.isNeedWifiOffOn()) {
					updateNetwork();
				}
				if(isRemoveWifiConf){
					removeNetwork();
				}

				if (CmnUtil.isNeedWifiOffOn()) {
					doWifiOffOn(true);
				}

				if (CmnUtil.isNeedSetWifiPrioritySetting()) { // KITKAT ライク対応
					cancelProcessDefaultNetwork();
				}// KITKATライク 対応 ここまで

				if(CmnUtil.isNeedReassociateWifi()) { // WifiOffOn未実行デバイスに対するreassociate実行
					// Both enable and disable are skipped when mNfcWificonf is null, which is
					// always the case after removeNetwork has run above. Otherwise the added
					// network is disabled around reassociate and then enabled again without
					// disabling the others.
					if (mNfcWificonf != null) { // nullcheckを行う
						mWifiManager.disableNetwork(mNfcWificonf.networkId);
					}
					mWifiManager.reassociate();
					if (mNfcWificonf != null) { // nullcheckを行う
						mWifiManager.enableNetwork(mNfcWificonf.networkId, false);
					}
				}
			} else {
				isDoingWifiOffOn = false;
			}
		}

		if(isBleConnection){
			isBleConnection = false;
			bleSsid = null;
			blePass = null;
			bleMac = null;
			bleCip = null;
			bleWait = 0;
		}
	}

	/**
	 * Set error code for Wi-Fi Connection
	 *
	 * @param errorCode
	 *            ErrorCode
	 */
	private void setError(CmnInfo.TouchConnectionStatus.ErrorCode errorCode) {
		// For a non-BLE run, every error overwrites the status with ERROR. In BLE mode an error is
		// ignored once the status is FINISHING or WAITING; e.g. with BLE and FINISHING the outer
		// condition is false and nothing changes.
		if ((CmnInfo.TouchConnectionStatus.wifiStatus !=
				CmnInfo.TouchConnectionStatus.Status.FINISHING)
				|| !isBleConnection){
			if ((CmnInfo.TouchConnectionStatus.wifiStatus !=
					CmnInfo.TouchConnectionStatus.Status.WAITING)
					|| !isBleConnection){
				CmnInfo.TouchConnectionStatus.wifiStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
				CmnInfo.TouchConnectionStatus.errorcode = errorCode;
			}
		}
	}

	/**
	 * Update configured networks
	 */
	private void updateNetwork() {
		List<WifiConfiguration> wifiConfList = mWifiManager
				.getConfiguredNetworks();

		if (wifiConfList != null) {
			for (WifiConfiguration conf : wifiConfList) {
				try {
					// Enterprise entries (EAP or 802.1X) are only logged; every other entry is
					// passed back through updateNetwork. Each entry has its own try, so one
					// failure doesn't stop the loop.
					if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
						|| conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
						if (DEBUG) {
							Log.i(TAG, "SECURITY_EAP conf info : " + "SSID( " + conf.SSID + " )");
						}
					} else {
						mWifiManager.updateNetwork(conf);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Remove NFC Wi-Fi configuration
	 */
	private void removeNetwork() {
		if (mNfcWificonf != null) {
			// Removes the entry and persists the change, then clears the field so later steps
			// don't reuse the old network id.
			mWifiManager.removeNetwork(mNfcWificonf.networkId);
			mWifiManager.saveConfiguration();

			mNfcWificonf = null;
		}
	}

	/**
	 * Get Network Priority Request callback
	 *
	 * @return NwCallback
	 */
	public ConnectivityManager.NetworkCallback getNwCallback(){
		return mNwCallback;
	}

	/** KITKATライク 対応用メソッド  ここから */
	@TargetApi(21)
	private void cancelProcessDefaultNetwork() {
		// Undoes the process binding made in executeProcessDefaultNetwork and records the priority
		// setting as UNREQUEST.
		ConnectivityManager.setProcessDefaultNetwork(null);
		CmnUtil.setWifiPrioritySettingStatus(CmnUtil.WifiPrioritySettingStatus.UNREQUEST);
	}

	@TargetApi(21)
	public void executeProcessDefaultNetwork(final WifiPriorityRequestCallback callback) {

		// Requests any unrestricted Wi-Fi network. In onAvailable the whole process is bound to
		// that network before the caller's callback runs. The callback is kept in mNwCallback for
		// getNwCallback; the other overrides only call super.
		ConnectivityManager connectivityManager =
				(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkRequest.Builder builder = new NetworkRequest.Builder();

		builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
		builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

		mNwCallback = new ConnectivityManager.NetworkCallback(){
			@Override
			public void onAvailable(Network network) {
				super.onAvailable(network);
				// Setting Network from ConnectivityManager
				ConnectivityManager.setProcessDefaultNetwork(network);
				callback.onResult();
			}

			@Override
			public void onCapabilitiesChanged(Network arg0,
					NetworkCapabilities arg1) {
				super.onCapabilitiesChanged(arg0, arg1);
			}

			@Override
			public void onLinkPropertiesChanged(Network arg0,
					LinkProperties arg1) {
				super.onLinkPropertiesChanged(arg0, arg1);
			}

			@Override
			public void onLosing(Network arg0, int arg1) {
				super.onLosing(arg0, arg1);
			}

			@Override
			public void onLost(Network network) {
				super.onLost(network);
			}
		};
		connectivityManager.requestNetwork(builder.build(), mNwCallback);
	}
	/** KITKATライク 対応用メソッド  ここまで */

	/**
	 * do Wi-Fi off->on
	 */
	public synchronized void doWifiOffOn(boolean isFinish) {
		// The flag stays true for the whole cycle, so finishWiFiAction skips its restore while
		// this runs. The method spins until Wi-Fi reports disabled and then turns it on; when
		// isFinish is false it also spins until Wi-Fi is enabled or the status is cancel or
		// finishing. Being synchronized, calls on the shared instance run one at a time.
		isDoingWifiOffOn = true;
		mWifiManager.setWifiEnabled(false);
		// Busy-wait until Wi-Fi is disabled
		for (; mWifiManager.isWifiEnabled();) {
		}
		mWifiManager.setWifiEnabled(true);

		if (!isFinish) {
			for (; !isCancel() && !mWifiManager.isWifiEnabled();) {
			}
		}
		isDoingWifiOffOn = false;
	}

	/**
	 * returning if doing Wi-Fi off->on.
	 *
	 * @return isDoingWifiOffOn
	 */
	public boolean isDoingWifiOffOn() {
		return isDoingWifiOffOn;
	}

	/**
	 * Get Remove Error Wificonf NwId
	 *
	 * @return String ssid
	 */
	public String getRemoveErrWifiConfNwId() {
		// Returns the SSID, in its stored quoted form, of the entry whose removal failed. It
		// returns null when no failure was recorded or no saved entry still has that id.
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if(mRemoveErrWifiConfNwId < 0) {
			return null;
		} else {
			List<WifiConfiguration> wiconArray = wm.getConfiguredNetworks();
			if(wiconArray != null){
				for(int i = 0; i < wiconArray.size(); i++){
					WifiConfiguration config = wiconArray.get(i);
					if(config.networkId == mRemoveErrWifiConfNwId) {
						return config.SSID;
					}
				}
			}
		}
		return null;
	}

	/**
	 * returning if camera AP is connected.
	 *
	 * @return true if connected to the camera AP
	 */
	public boolean isCameraApConnected() {
		boolean bRet = false;
		if(mContext == null) {
			return bRet;
		}
		WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);

		// Get presently connecting SSID
		String nowSsid = wifiManager.getConnectionInfo().getSSID();
		// The connected SSID comes back quoted, so the quotes are stripped before comparing it
		// with the unquoted camera SSID. In BLE mode, bleSsid replaces the NFC value when it is
		// set.
		nowSsid = removeQuotationsFromSsid(nowSsid);
		// Get Camera SSID
		String cameraSsid = NDEFData.getInstance().getCameraSsid();

		if(isBleConnection){
			if(bleSsid != null){
				cameraSsid = bleSsid;
			}
		}

		if(nowSsid.equals(cameraSsid)) {
			bRet = true;
		}

		return bRet;
	}

	public String removeQuotationsFromSsid(String ssid) {
		// Quotes are stripped only when both ends have one; e.g. "\"CAM01\"" becomes CAM01, while
		// CAM01 or "\"CAM01" come back unchanged.
		String retSsid = ssid;
		// Check if quotations are contained in head/tail.
		if(retSsid.startsWith("\"") && retSsid.endsWith("\"")) {
			// Remove quotations and assign it.
			retSsid = retSsid.substring(1, retSsid.length()-1);
		}
		return retSsid;
	}

	/**
	 * Make Wi-Fi configuration
	 *
	 * @param ssid
	 *            SSID
	 * @param networkkey
	 *            Network Key
	 * @param bssid
	 *            BSSID
	 * @return WifiConfiguration
	 */
	private WifiConfiguration makeWifiConfig(String ssid, String networkkey,
			String bssid) {
		WifiConfiguration retConf = new WifiConfiguration();

		// NetworkKey
		if(isBleConnection) {
			retConf.preSharedKey = "\"" + networkkey + "\"";
			retConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else if (!isNoPass) {
			int _times = 8;
			String networkKey_x64 = "";
			for (int i = 0; i < _times; i++) {
				// An 8-character key becomes 64 characters; an unquoted 64-character preSharedKey
				// is read by WifiConfiguration as a hex key rather than as a passphrase.
				networkKey_x64 = networkKey_x64 + networkkey;
			}
			if (DEBUG) Log.w(TAG, "networkKey_x64 length: " + networkKey_x64.length());
			retConf.preSharedKey = networkKey_x64;
			retConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			retConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		// SSID
		retConf.SSID = "\"" + ssid + "\"";
		// BSSID
		retConf.BSSID = bssid;
		// allowedGroupCiphers
		retConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		// All of these ciphers and both WPA and RSN are allowed, so the configuration does not
		// restrict which of them the access point uses.
		retConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		retConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		retConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

		// allowedPairwiseCiphers
		retConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		retConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

		// allowedProtocols
		retConf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		retConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);


		return retConf;
	}

	/**
	 * Check same SSID configured networks
	 *
	 * @param wm
	 *            Wi-Fi Manager
	 * @param ssid
	 *            SSID
	 * @return WifiConfiguration
	 */
	private WifiConfiguration isExistSameSSIDInConfigureNetworks(
			WifiManager wm, String ssid) {
		// Returns the first saved entry whose SSID equals the quoted ssid, or null; entries with a
		// null SSID are skipped.
		WifiConfiguration retConf = null;

		List<WifiConfiguration> wiconArray = wm.getConfiguredNetworks();
		if(wiconArray != null){
			for(int i = 0; i < wiconArray.size(); i++){
				if(wiconArray.get(i).SSID != null){
					if (wiconArray.get(i).SSID.equals(( "\"" + ssid + "\"" ))) {
						retConf = wiconArray.get(i);
						break;
					}
				}
			}
		}

		return retConf;
	}

	private String getBSSIDString(String cameraID_MACADDR){

		StringBuffer _bssidBuf = new StringBuffer();
		// Splits the string into two-character pairs and then removes the final colon; e.g.
		// A1B2C3D4E5F6 becomes A1:B2:C3:D4:E5:F6, and an odd trailing character is dropped.
		for (int i = 0; i < (cameraID_MACADDR.length() / 2); i++) {
			_bssidBuf.append(cameraID_MACADDR.substring((i*2), (i*2+2)) + ":");
		}
		_bssidBuf.deleteCharAt(_bssidBuf.length() - 1);

		return _bssidBuf.toString();
	}

	/**
	 * Set Wi-Fi configuration
	 *
	 * @param wifiConf
	 *            WifiConfiguration
	 */
	private void setWifiInfo2Device(WifiConfiguration wifiConf) {

		String ssid = null;
		String key = null;
		String mac = null;

		if(!isBleConnection){
			ssid = NDEFData.getInstance().getRecord1st().getCameraSSID();
			key = NDEFData.getInstance().getRecord1st().getCameraWiFiNKEY();
			mac = getBSSIDString(NDEFData.getInstance().getRecord1st().getCameraID_MAC());
		}else{
			// In BLE mode, if any of the three values is null, ssid, key and mac stay null and are
			// passed on as they are.
			if(bleSsid != null && blePass != null && bleMac != null){
				ssid = bleSsid;
				key = blePass;
				mac = getBSSIDString(bleMac);
			}
		}

		setWifiConfig(ssid, key, mac);

		// Every saved network is enabled and then disabled, so the camera entry ends up disabled
		// too; validateWifiInfoFromNfc enables it later if the device hasn't joined on its own.
		if (!isCancel()) {
			enableAllConfigureNetworks();
			disableAllConfigureNetworks();
		}
	}

	/**
	 * Confirm Wi-FI Info from NFC
	 *
	 * @param wm
	 *            Wi-Fi Manager
	 */
	private void validateWifiInfoFromNfc(WifiManager wm) {
		// disableOthers true leaves only the camera entry enabled, and on success reassociate
		// forces a reconnect. On failure no error is written over a user cancel, so a cancel isn't
		// shown as a connection error.
		if (!wm.enableNetwork(mNfcWificonf.networkId, true)) {
			if (!(CmnInfo.TouchConnectionStatus.wifiStatus == CmnInfo.TouchConnectionStatus.Status.CANCEL)) {
				CmnInfo.TouchConnectionStatus.wifiStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
				CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.WIFI_FAILED_SET_CONGFIG;
			}
		} else {
			wm.reassociate();
		}
	}

	/**
	 * Check if cancelled for Wi-Fi Connection
	 *
	 * @return isCancel
	 */
	private boolean isCancel() {
		// FINISHING counts as cancel, so finishWiFiAction also stops the task's steps and loops.
		return CmnInfo.TouchConnectionStatus.wifiStatus == CmnInfo.TouchConnectionStatus.Status.CANCEL
				|| CmnInfo.TouchConnectionStatus.wifiStatus == CmnInfo.TouchConnectionStatus.Status.FINISHING;
	}

	/**
	 * Check if error occured for Wi-Fi Connection
	 *
	 * @return isWifiError
	 */
	private boolean isWifiError() {
		return CmnInfo.TouchConnectionStatus.wifiStatus == CmnInfo.TouchConnectionStatus.Status.ERROR;
	}

	/**
	 * Wi-Fi Connection Task
	 */
	private class AsycWifiConnectionTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Named events come from a shared singleton. onPreExecute resets three of them and
		 * stopTask sets two; WaitForWifiOn is never set in this class.
		 */
		private MyManualResetEventWithName m_mreName = MyManualResetEventWithName.getInstance();
		private WifiManager m_wm = null;
		private NDEFData ndefData4CW = NDEFData.getInstance();

		private int ENABLE_WIFI_INTERVAL = 500;

		private i_wifiConnectionCallback m_wifiConnectionTaskCallback =null;

		public AsycWifiConnectionTask(WifiManager wm,i_wifiConnectionCallback wifiConnectionTaskCallback) {
			m_wm = wm;
			m_wifiConnectionTaskCallback = wifiConnectionTaskCallback;
		}

		@Override
		public void onPreExecute() {
			// Initialize MyManualResetEventWithName
			m_mreName.reset("WaitForWiFiEnablingEvent");
			m_mreName.reset("WaitForWiFiEnableNetworkEvent");
			m_mreName.reset("WaitForWifiOn");
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Without an NFC record, and outside BLE mode, there is nothing to connect to. Every
			// path returns null, and the outcome is left in the status fields.
			if (ndefData4CW.getRecord1st() == null && !isBleConnection) { // BLEの場合もある
				return null;
			}

			// Check the Wi-Fi has been enabled
			if (!m_wm.isWifiEnabled()) {
				// Dialog
				publishProgress(WIFI_ON);
				m_mreName.waitOne("WaitForWifiOn");

				// After the Wi-Fi prompt, the task quits if the NFC status has gone back to
				// WAITING (non-BLE only) or if a newer task has replaced this one.
				if (CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.WAITING && !isBleConnection) {
					return null;
				} else if (mWifiConnectionTask != this) {
					return null;
				}
			}

			publishProgress(TIMER_START);

			// Show NW Dialog
			publishProgress(SHOW_NW_DIALOG);

			// Check if Wi-FI has been enabled
			if (!m_wm.isWifiEnabled()) {
				// Waits in 500-slice steps: a false return with the state ENABLED ends the loop,
				// and so does a true return, for example after stopTask sets the event.
				for (;;) {
					if (!m_mreName.waitOne("WaitForWiFiEnablingEvent", ENABLE_WIFI_INTERVAL)) {
						if (m_wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
							break;
						}
					} else {
						break;
					}
				}
			}

			if (isCancel()) {
				return null;
			}

			// Step 0 (SEARCH4NETWORK) goes to updateNwProgressDialog.
			publishProgress(0);

			String _nowSsid = CmnUtil.getSsid();
			String _nfcSsid = "";

			if(!isBleConnection){
				NDEFData.cRecord1st _record1st = ndefData4CW.getRecord1st();
				if (_record1st == null) {
					return null;
				}
				_nfcSsid = _record1st.getCameraSSID();
			}else{
				if(bleSsid != null){
					_nfcSsid = bleSsid;
				}
			}

			// The change toast is shown only when a current SSID is reported and it differs from
			// the camera's.
			if (_nowSsid != "" && !_nowSsid.equals(_nfcSsid)) {
				publishProgress(WIFI_CHANGE);
			}

			if (isCancel()) {
				return null;
			}

			// setWifiConfiguration
			setWifiInfo2Device(mNfcWificonf);

			if (isCancel()) {
				return null;
			}
			
			if (isWifiError()) {
				publishProgress(SHOW_ERR_DIALOG);
				return null;
			}

			if(!isBleConnection){
				NDEFData.cRecord1st _record1st = ndefData4CW.getRecord1st();
				if (_record1st == null) {
					return null;
				}
				int _cameraApWaitTime = _record1st.getCameraApWaitTime();

				if (DEBUG) Log.w(TAG, "_cameraApWaitTime: " + _cameraApWaitTime);
				// Gives the device the record's wait time to join the camera on its own; stopTask
				// sets this event to end the wait early.
				m_mreName.waitOne("WaitForWiFiEnableNetworkEvent", _cameraApWaitTime);
			}else{
				m_mreName.waitOne("WaitForWiFiEnableNetworkEvent", bleWait);
			}

			if (isCancel()) {
				return null;
			}

			// Explicit re-association
			String nowSsid = CmnUtil.getSsid();

			// Only when the device still isn't on the camera SSID is step 1 shown and the network
			// forced by validateWifiInfoFromNfc.
			if (!nowSsid.equals(_nfcSsid)) {
				publishProgress(1);
				validateWifiInfoFromNfc(m_wm);

				if (isCancel()) {
					return null;
				}

				if (isWifiError()) {
					publishProgress(SHOW_ERR_DIALOG);
					return null;
				}
			}

			m_wm.startScan();

			// SUCCESS is set once the configuration and any forced association have finished
			// without an error status.
			CmnInfo.TouchConnectionStatus.wifiStatus = CmnInfo.TouchConnectionStatus.Status.SUCCESS;

			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (DEBUG) Log.v(TAG,"onProgressUpdate:" + (Integer) values[0]);
			// This runs on the UI thread, so every callback method is called there. Any value
			// without a named case, such as 0 or 1, is passed on as a step.
			int intVal = (Integer)values[0];
			switch (intVal) {
				case WIFI_ON:
					m_wifiConnectionTaskCallback.showWifiOnDialog();
					break;
				case TIMER_START:
					m_wifiConnectionTaskCallback.startTimer();
					break;
				case WIFI_CHANGE:
					m_wifiConnectionTaskCallback.showWifiChangeToast();
					break;
				case SHOW_ERR_DIALOG:
					m_wifiConnectionTaskCallback.showConnectionErrDialog(CmnInfo.TouchConnectionStatus.errorcode);
					break;
				case SHOW_NW_DIALOG:
					m_wifiConnectionTaskCallback.showNwProgressDialog();
					break;
				default :
					m_wifiConnectionTaskCallback.updateNwProgressDialog((Integer) values[0]);
					break;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (DEBUG) Log.v(TAG, "----- Task finished -----");
		}

		/**
		 * Stop Wi-Fi Task
		 */
		public void stopTask() {

			if (DEBUG) Log.e(TAG, "AsycWifiConnectionTask -　Stop");

			if (DEBUG) Log.v(TAG, "Wifi Task --- stopTask");
			// The AsyncTask is not cancelled here; setting the events only ends the two timed
			// waits, and doInBackground continues until its next cancel, error or owner check.
			m_mreName.set("WaitForWiFiEnablingEvent");
			m_mreName.set("WaitForWiFiEnableNetworkEvent");
		}
	}
}
