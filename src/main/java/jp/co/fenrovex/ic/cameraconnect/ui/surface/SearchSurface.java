/*
 * Runs the app's camera-search screen, the state shown while it waits for a camera to connect. On
 * resume it picks a watching mode and starts the matching searches: the image-link service, the
 * PTP search through ER4CC, and BLE pairing. It also registers one receiver for Wi-Fi and
 * Bluetooth broadcasts, which onPause unregisters. For NFC-touch and BLE-handover connections it
 * joins the camera's access point and drives a three-step progress dialog. It guards that dialog
 * with three-minute alarms and opens the PTP session once the access point has an address. The
 * state it shares with other code is static: CmnInfo.TouchConnectionStatus (nfcStatus, wifiStatus,
 * errorcode), CameraConnectModeStatus, and CmnUtil flags such as the block-camera flag and the
 * dialog registered for this surface.
 */
package jp.co.fenrovex.ic.cameraconnect.ui.surface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovex.eos.EOSBLERemoteControlService;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEvent.EventID;
import com.fenrovex.eos.EOSEvent.EventType;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NDEFData;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil.ConnectingThrewStatus;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo.TouchConnectionStatus.ErrorCode;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo.TouchConnectionStatus.Status;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;
import jp.co.fenrovex.ic.camcomapp.cw.util.SavedObjectIdManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.WifiConnectionManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager.DialogListener;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager.DialogResult;
import jp.co.fenrovex.ic.camcomapp.share.permission.UserPermission;
import jp.co.fenrovex.ic.camcomapp.share.util.SupportUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.cameraconnect.ForLauncher_TheApp;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.SplashActivity;
import jp.co.fenrovex.ic.cameraconnect.SplashActivity.SplashNextRunStatus;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BleCameraInfo;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BleErrorChecker;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BlePairingDialog;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BlePairingManager;
import jp.co.fenrovex.ic.cameraconnect.camlist.CameraListManager;
import jp.co.fenrovex.ic.cameraconnect.camlist.ICameraItem;
import jp.co.fenrovex.ic.cameraconnect.event.CameraEventListener;
import jp.co.fenrovex.ic.cameraconnect.mode.CameraConnectModeStatus;
import jp.co.fenrovex.ic.cameraconnect.mode.CameraConnectModeStatus.ConnectMode;
import jp.co.fenrovex.ic.cameraconnect.mode.UnpairListDialog;
import jp.co.fenrovex.ic.eos.eosremote.DownloadWorker;
import jp.co.fenrovex.ic.eos.eosremote.ER4CC;
import jp.co.fenrovex.ic.eos.eosremote.TheApp;

/**
 * Implements six callback interfaces. onResume registers the instance with the image-link and GPS
 * notifiers, the camera list manager and the BLE pairing manager. It also passes itself to
 * WifiConnectionManager.startWifiConnection and to each UnpairListDialog it creates.
 */
public class SearchSurface extends BaseSurface
									implements ImageLinkConnectListener,
																				GpsEventListener,
																				WifiConnectionManager.i_wifiConnectionCallback,
																				CameraEventListener,
																				UnpairListDialog.ListDialogListener,
                                        BlePairingManager.BleWifiHandoverCallback
{
	/**
	 * Read once when the class loads. Every Log call below is wrapped in a check of this flag; the
	 * printStackTrace calls are not.
	 */
	private static boolean DEBUG = CmnUtil.getLogStatus();
	private static String TAG = "SearchSurface";

	private SplashActivity m_activity;
	private ForLauncher_TheApp m_theApp;
	private CameraListManager m_camListMngr;
	private ICameraItem m_itfCamItem;

    /**
     * Delay in milliseconds (1.5 s) for the app-private Wi-Fi broadcast that sendWifiBroadcast
     * schedules. Wi-Fi can be on with no IP address yet; the broadcast makes mReceiver run
     * checkWifiStatus again 1.5 s later.
     */
    private static final long SPAN_LOCAL_WIFI_STATE = 1500;
    DataManager dataManager = DataManager.getInstance();

	/**
	 * Shared singleton. In this class its integer status is set to 0 when cleared and to 1 by
	 * setConneectedEosCamera. onResume treats -1 as unknown and leaves at once.
	 */
	private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /**
     * Non-null only while the unpaired-camera list dialog exists. clearListDialog is the only
     * place that nulls it.
     */
    private UnpairListDialog mListDialog;

	@Override
	public int getSurfaceType() {
		return 2;
	}

	/**
	 * Runs each time the surface is attached. It resets per-attach flags and shows a one-time
	 * notice when the stored "register again" flag is not yet set. On devices that support BLE
	 * remote control, all four top-menu items start selected; updateEnableForTopMenu later clears
	 * them once a paired camera exists.
	 */
	@Override
	public void onAttach(SplashActivity activity, int oldSurfaceType, Bundle savedInstanceState) {
		super.onAttach(activity, oldSurfaceType, savedInstanceState);

		if (DEBUG) {
			Log.v(TAG, "onAttach(oldSurfaceType:"+oldSurfaceType+", savedInstanceState:"+savedInstanceState+")");
		}

		m_activity = super.getActivity();

		m_theApp = (ForLauncher_TheApp) m_activity.getApplication();

        // Cleared so that a lens or USB error request left from an earlier attach does not
        // suppress showBleRemoteControlStartNgDialog on this one.
        mIsBleErrorDialogRequest = false;

        m_camListMngr = CameraListManager.getInstance();
		CmnUtil.setHostData(activity);

		CmnUtil.setSettingStatus(false);
        CmnInfo.setHasShownLensExtendsMessage(false);

		updateTopMenu();
        updateBottomBar();


        TextView userMessage = (TextView)activity.findViewById(R.id.topmain_message_Text);

        String message = getActivity().getString(R.string.Message_UILabel_OnceConnectMesssage);
        userMessage.setText(message);

        // The notice stays until its close handler stores the completion flag, so it reappears on
        // every attach until the user dismisses it. While it is open, the block-camera flag is
        // set, and onClickView ignores taps.
        if(!CmnUtil.getAgainCameraRegisterCompleted(getActivity().getApplicationContext())){

            String alertMessage = getActivity().getString(R.string.Message_UIAlert_AnnounceOldAppUser);

            mAgainCameraRegisterDlg = new DialogManager(new DialogManager.DialogListener() {
                @Override
                public void onOpenDialog() {
                    if (DEBUG) {
                        Log.v(TAG, "DialogManager.onOpenDialog - FullChangeOverDlg");
                    }

                    CmnUtil.setBlockCameraStatus(true);
                }

                @Override
                public boolean onCloseDialog(DialogManager.DialogResult result) {
                    if (DEBUG) {
                        Log.v(TAG, "DialogManager.onCloseDialog(result:"+result+") - AlertAgainDlg");
                    }

                    // Closing stores completion and unregisters this dialog from CmnUtil. It then
                    // runs the no-network check, which declines to show while another dialog is
                    // up, so the two alerts come one after another.
                    CmnUtil.setAgainCameraRegisterCompleted(getActivity().getApplicationContext());
                    CmnUtil.setDialogOnSearchSurface(null);

                    checkNoNetworkDialog();

                    CmnUtil.setBlockCameraStatus(false);

                    return true;
                }
            });
            // Registered with CmnUtil before create, so that code elsewhere reading the
            // search-surface dialog sees it even while onOpenDialog runs.
            CmnUtil.setDialogOnSearchSurface(mAgainCameraRegisterDlg);

            mAgainCameraRegisterDlg.create(getActivity(), null, null, alertMessage, R.string.Common_AnyCtrl_OK, 0, true);
        }

        DownloadWorker.clearInstance();

        // Selected state is the starting appearance of the four remote-function items. onClickView
        // still routes their taps through BlePairingManager, which rejects them while no camera is
        // paired.
        if(SupportUtil.isSupportBleRemote(getActivity())){
            getActivity().findViewById(R.id.topmenu_pull).setSelected(true);
            getActivity().findViewById(R.id.topmenu_rc).setSelected(true);
            getActivity().findViewById(R.id.topmenu_camera_settings).setSelected(true);
            getActivity().findViewById(R.id.topmenu_remote).setSelected(true);
        }
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (DEBUG) {
			Log.v(TAG, "onDetach");
		}

        if (mClickedFlg) {
            mClickedFlg = false;
        }

        mIsBleErrorDialogRequest = false;
    }

	/**
	 * The early return for missing storage permission must come before anything is registered. The
	 * reason is that onPause undoes the registrations no matter which path onResume took.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (DEBUG) {
			Log.v(TAG, "onResume");
		}
        // Cleared on every resume so that a BLE handover flagged on an earlier visit does not
        // carry into this one.
        BleCameraInfo.isBleHandover = false;

        if(mListDialog != null){
            mListDialog.setButtonCenter();
        }

        // cancelNfcConnection sets this to true when it reloads the surface. It is reset here
        // because that reload has now reached onResume.
        isTranslatingSearchSurface = false;

        // The fade-in clears itself when it ends, so the container keeps no finished animation
        // attached.
        if(getActivity().isNeedAnimatoin()){
            Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.search_fade_in);
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    View animView = getActivity().findViewById(R.id.main_container);
                    animView.clearAnimation();
                }
            });

            View view = getActivity().findViewById(R.id.main_container);
            view.startAnimation(anim);
        }

        // Without storage write permission none of the searches, listeners or receivers start.
        // mPermissionDeniedDlg is null-checked so that one resume shows at most one dialog.
        // onPause dismisses and nulls it, so the next resume shows it again.
        if (!UserPermission.hasStorageWritePermission(getActivity())) {
            if(mPermissionDeniedDlg == null){

                String message = getActivity().getString(R.string.Message_UIAlert_PermissionDenied);
                mPermissionDeniedDlg = new DialogManager(new DialogManager.DialogListener() {
                    @Override
                    public void onOpenDialog() {
                        if (DEBUG) {
                            Log.v(TAG, "DialogManager.onOpenDialog - PermissionDeniedDlg");
                        }

                        CmnUtil.setBlockCameraStatus(true);
                    }

                    @Override
                    public boolean onCloseDialog(DialogManager.DialogResult result) {
                        if (DEBUG) {
                            Log.v(TAG, "DialogManager.onCloseDialog(result:"+result+") - PermissionDeniedDlg");
                        }

                        // Closing this dialog also marks the "register again" notice as completed,
                        // and then runs the deferred no-network check, the same way the notice's
                        // own handler does.
                        CmnUtil.setAgainCameraRegisterCompleted(getActivity().getApplicationContext());
                        CmnUtil.setDialogOnSearchSurface(null);

                        checkNoNetworkDialog();

                        CmnUtil.setBlockCameraStatus(false);

                        return true;
                    }
                });
                CmnUtil.setDialogOnSearchSurface(mPermissionDeniedDlg);

                mPermissionDeniedDlg.create(getActivity(), null, null, message, R.string.Common_AnyCtrl_OK, 0, true);
            }
            return;
        }

        // A camera that ER4CC already reports as connected switches the activity's surface and
        // applies the connected-camera state. onResume then keeps going with the rest of its
        // setup.
        if(ER4CC.getInstance().isConnectedCamera()){
            SplashActivity.showSplashBaseActivity(m_activity, 4);
            setConneectedEosCamera();
        }

        // CONNECTED_IML, CONNECTED_PTP and NO_WATCHING all collapse to ALL_WATCHING. For example,
        // resuming at CONNECTED_PTP after the camera has dropped starts watching both connection
        // kinds again.
        ConnectMode currentMode = CameraConnectModeStatus.getStatus();
        if(currentMode == CameraConnectModeStatus.ConnectMode.CONNECTED_IML
            || currentMode == CameraConnectModeStatus.ConnectMode.CONNECTED_PTP
            || currentMode == CameraConnectModeStatus.ConnectMode.NO_WATCHING){
            CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.ALL_WATCHING);
            currentMode = CameraConnectModeStatus.getStatus();
        }

        // Captured before the status is reset to NORMAL further down. While it was
        // CONNECTING_CATCH, both the service start and the request/device-info reset below are
        // skipped.
        ConnectingThrewStatus threwStatus = ImageLinkUtil.getThrewStatus();

        boolean isNfcSucceess;
        if(CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS){
            isNfcSucceess = true;
        } else {
            isNfcSucceess = false;
        }

        // After a successful NFC touch, the broad PTP search is paused and the mode narrows to
        // what the touched camera needs. For a PTP camera, the image-link service stops and the
        // mode becomes PTP_WATCHING. For any other camera, the mode becomes IML_WATCHING.
        if(isNfcSucceess){

            if(mNfcCon.isPtpCamera()){
                ImageLinkUtil.stopServiceContext();
                ER4CC.getInstance().searchCamera(false);
                CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.PTP_WATCHING);
            } else {

                ER4CC.getInstance().searchCamera(false);
                CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.IML_WATCHING);
            }
            currentMode = CameraConnectModeStatus.getStatus();
        }

        // The PTP search is restarted only when no NFC touch is under way and the mode includes
        // PTP watching. This means that after a touch, only the targeted connection proceeds.
        boolean isNotImlWatching = false;
        if( currentMode == CameraConnectModeStatus.ConnectMode.PTP_WATCHING
            || currentMode == CameraConnectModeStatus.ConnectMode.ALL_WATCHING){
            isNotImlWatching = true;
        }
        if(!isNfcSucceess && isNotImlWatching){
            ER4CC.getInstance().searchCamera(true);
        }

        {
            // Listener added on every resume; onPause removes it, so the two calls must stay
            // paired.
            m_camListMngr.addEventListener(this);

            // Skipped after an NFC success, so that listing other cameras does not disturb the
            // touch-driven connection.
            if(!isNfcSucceess){
                m_theApp.refreshCameraList(null, null);
            }

            if (!isNfcSucceess) {
                m_itfCamItem = m_theApp.checkCameraConnection();
                // A non-null item means a camera is already connecting. The click latch is set so
                // that onClickView ignores taps, and the mode moves to CONNECTING_PTP, which also
                // keeps clearListDialog from closing the list dialog.
                if(m_itfCamItem != null){
                    mClickedFlg = true;
                    CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.CONNECTING_PTP);
                }
            }

            // isNeedClear decides whether the camera status is reset to 0 and the image-link
            // service restarted. Both are kept when NFC and Wi-Fi have both succeeded and the
            // camera status is 1. If, in addition, the image-link notifier reports a connection
            // and the progress dialog exists, connect() finishes the handover, and onResume
            // returns before the receiver is registered.
            boolean isNeedClear = true;
            if(CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS
                && CmnInfo.TouchConnectionStatus.wifiStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS
                    && cameraInfo.getStatus() == 1) {
                if (ImageLinkConnectionNotifier.getInstance().isConnect() && mNwDialog != null) {
                    connect();

                    isNeedClear = false;
                    return;
                }
                isNeedClear = false;
            }

            this.getActivity().findViewById(R.id.topbar_disconnect).setVisibility(View.GONE);

            // The pending no-storage notice is consumed, and the save counter reset, before the
            // message is shown, so the message appears once.
            if (CmnUtil.getNoStorage()) {
                CmnUtil.setNoStorage(false);
                CmnUtil.resetSaveCount();
                CmnUtil.showMessage(getActivity(), R.string.Message_UIAlert_NoStorage, true, false);
            }

            // With an unknown status the activity is asked to switch surface, and nothing else is
            // registered on this pass.
            if(cameraInfo.getStatus() == -1) {
                if(DEBUG){
                    Log.i(TAG, "onResume() unknown camera status");
                }
                SplashActivity.showSplashBaseActivity(this.getActivity(), 1);
            } else {

                // The image-link listener is removed in onPause. The pull list and the per-camera
                // values below are cleared so that no data from the previous camera leaks into the
                // next session.
                ImageLinkConnectionNotifier.getInstance().setListener(this);
                GpsEventNotifier.getInstance().setGpsEventListener(this);
                dataManager.clearPullList();

                CmnUtil.initializeCacheFolder();

                CmnUtil.setCameraName("");
                CmnUtil.setThmFlag(false);
                CmnUtil.setNoSave(false);
                CmnUtil.setNoStorage(false);

                if(isNeedClear){
                    cameraInfo.setStatus(0);

                    if (DEBUG) {
                        Log.i(TAG, "onResume() - AppStatus = " + CmnUtil.getAppStatus());
                    }
                    // Starts the image-link service only in a mode that watches for image-link
                    // cameras. When threwStatus was CONNECTING_CATCH, only the status is reset to
                    // NORMAL and the service is not started again.
                    if(!CmnUtil.getSettingStatus()) {
                        if(DEBUG){
                            Log.i(TAG, "startService - ImageLinkThread");
                        }
                        if(currentMode == CameraConnectModeStatus.ConnectMode.IML_WATCHING
                            || currentMode == CameraConnectModeStatus.ConnectMode.ALL_WATCHING){
                            ImageLinkUtil.setThrewStatus(ConnectingThrewStatus.NORMAL);
                            if(threwStatus != ConnectingThrewStatus.CONNECTING_CATCH)
                                ImageLinkUtil.startServiceContext();
                        }
                    }
                }

                // SSID snapshot taken before setHostData refreshes the host data at the line
                // further down. The comparison after it can then detect a network change that
                // happened while the setting status was set.
                String nowSsid = CmnUtil.getSsid();
                if(DEBUG) {
                    Log.i(TAG, "update Wifi View");
                }

                // A change in Wi-Fi connectivity or tethering makes the stored image-link request
                // and device info invalid, so both are reset, unless a CONNECTING_CATCH was in
                // progress.
                boolean isWifiChanged = checkWifiStatus();
                if (isWifiChanged) {
                    if(threwStatus != ConnectingThrewStatus.CONNECTING_CATCH){
                        ImageLinkUtil.setInitRequestInfo();
                        ImageLinkUtil.setInitDeviceInfo();
                    }
                }

                boolean isNfcWaiting = false;
                if(CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.WAITING
                    || CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.WAITING){
                    isNfcWaiting = true;
                }

                // The no-network check runs here only while NFC is waiting and the alert has not
                // yet been shown. The later call at the end of onResume repeats it without the NFC
                // condition.
                if(!CmnUtil.isAlreadyNoNetworkAlert() && isNfcWaiting){
                    checkNoNetworkDialog();
                }

                CmnUtil.setHostData(getActivity());

                updateBottomBar();

                // A different SSID with the setting status set means the user changed networks
                // from the settings screen. The image-link service is then restarted under the
                // same mode and CONNECTING_CATCH rules as above.
                if(!nowSsid.equals(CmnUtil.getSsid()) && CmnUtil.getSettingStatus()) {
                    if(DEBUG){
                        Log.v(TAG, "REstartService - ImageLinkThread");
                    }
                    if(currentMode == CameraConnectModeStatus.ConnectMode.IML_WATCHING
                        || currentMode == CameraConnectModeStatus.ConnectMode.ALL_WATCHING){
                        ImageLinkUtil.setThrewStatus(ConnectingThrewStatus.NORMAL);
                        if(threwStatus != ConnectingThrewStatus.CONNECTING_CATCH)
                            ImageLinkUtil.startServiceContext();
                    }
                }
                // Cleared after both checks, so that the restart above fires at most once per
                // return from settings.
                CmnUtil.setSettingStatus(false);

                if(DEBUG) {
                    Log.i(TAG, "set Wifi receiver");
                }


                // Listens for the app-private action sent by sendWifiBroadcast, Wi-Fi radio,
                // hotspot and network state, scan results, and Bluetooth adapter state. The
                // Handler is created on this thread, so onReceive runs on the thread that called
                // onResume.
                IntentFilter filter = new IntentFilter();
                filter.addAction("jp.co.fenrovex.ic.camcomapp.cw.WIFI_STATE_CHANGED_ACTION");
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                getActivity().registerReceiver(mReceiver, filter, null, new Handler());

                if (DEBUG) {
                    Log.e(TAG, "TouchConnectionStatus.nfcStatus :" + CmnInfo.TouchConnectionStatus.nfcStatus);
                }
                if (DEBUG) {
                    Log.e(TAG, "TouchConnectionStatus.wifiStatus :" + CmnInfo.TouchConnectionStatus.wifiStatus);
                }

                // NFC finished but Wi-Fi still waiting means the camera's access point must be
                // joined now. If startWifiConnection returns false, the error dialog is built from
                // the shared errorcode.
                if (CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS
                    && CmnInfo.TouchConnectionStatus.wifiStatus == CmnInfo.TouchConnectionStatus.Status.WAITING) {
                    boolean isError = !mWifiCon.startWifiConnection(getActivity(), this);
                    if(isError) {
                        if (DEBUG) {
                            Log.e(TAG, "ERROR : " + CmnInfo.TouchConnectionStatus.errorcode);
                        }
                        showConnectionErrDialog(CmnInfo.TouchConnectionStatus.errorcode);
                    }
                }

                // The list refresh is skipped while any dialog is showing or while a BLE handover
                // is joining Wi-Fi. This keeps the unpaired-camera dialog from opening over them.
                boolean isBleHoConnecting = false;
                if( BlePairingManager.getInstance() != null &&
                   BlePairingManager.getInstance().getStatus() == BlePairingManager.status.WIFI_CONNECTING){
                    isBleHoConnecting = true;
                }

                if (!isDialogShowing() && !isBleHoConnecting) {
                    refreshCameraListAndTransition();
                }

                // A stored "don't show again" choice from the BLE alert's checkbox counts as
                // already alerted.
                boolean isChecked = CmnUtil.getBleNotSupportRegisterCompleted(getActivity().getApplicationContext());
                if(isChecked){
                    CmnUtil.setAlreadyBleSwAlert(true);
                }

                // The BLE check starts only when its alert has not been shown, and only when
                // onResume entered ALL_WATCHING and has not since moved to CONNECTING_PTP.
                // currentMode is the earlier snapshot, while getStatus reads the live value.
                // Otherwise isAlreadyCheckBle is set at once, so that checkNoNetworkDialog is not
                // held back.
                if( !CmnUtil.isAlreadyBleSwAlert()){
                    if( currentMode == CameraConnectModeStatus.ConnectMode.ALL_WATCHING
                            && CameraConnectModeStatus.getStatus() != CameraConnectModeStatus.ConnectMode.CONNECTING_PTP){
                        asyncCycledBleStartChecker();
                    }
                } else {
                    isAlreadyCheckBle = true;
                }

                // With Bluetooth on, the pairing manager starts now. With it off,
                // retryStartBleCheck polls every BLE_CHECK_INTERVAL_TIME (10 s) until the adapter
                // is enabled; onPause cancels the poll.
                if(SupportUtil.isSupportBleRemote(getActivity())){
                    if(BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        BlePairingManager.getInstance(getActivity()).setListener(this);
                        BlePairingManager.getInstance(getActivity()).start();
                    } else {
                        retryStartBleCheck();
                    }
                }

                // Final no-network check, after the BLE check may have set isAlreadyCheckBle. It
                // shows nothing while another search dialog is up.
                if (!CmnUtil.isAlreadyNoNetworkAlert()){
                    checkNoNetworkDialog();
                }
                updateEnableForTopMenu();

                if(DEBUG){
                    Log.v(TAG, "onResume() END");
                }
            }
        }
	}

	/**
	 * Removing any pending copy first keeps at most one retry queued, however often this is
	 * called.
	 */
	private void retryStartBleCheck() {
		mHandlerUI.removeCallbacks(mRetryStartBleTask);
		mHandlerUI.postDelayed(mRetryStartBleTask, BLE_CHECK_INTERVAL_TIME);
	}

	/**
	 * Reschedules itself every 10 s until Bluetooth is enabled, then hands over to startBle.
	 */
	private final Runnable mRetryStartBleTask = new Runnable() {
            @Override
            public void run() {
                if(BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    startBle();
                } else {
                    retryStartBleCheck();
                }
            }
        };

	/**
	 * The isForeground check stops a retry that fires after the screen has left the foreground
	 * from starting the pairing manager.
	 */
	private void startBle() {
        if(isForeground) {
	        BlePairingManager.getInstance(getActivity()).setListener(this);
	        BlePairingManager.getInstance(getActivity()).start();
		}
	}

	/**
	 * If a search dialog is showing, this reschedules itself every 10 s while the surface is in
	 * the foreground, and stops the pairing manager once it is not. Otherwise it picks one alert:
	 * no BLE hardware feature, API level below 21, or Bluetooth switched off. Each of the three
	 * sets the alert-shown flag so it appears once. When none applies, it starts the pairing
	 * manager instead.
	 */
	private void asyncCycledBleStartChecker() {

		if( !isShowDialogOnSearch()) {

			String alertMsg = null;

			if( !((Context)getActivity()).getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
				alertMsg = getActivity().getString(R.string.Message_UIAlert_BleCamera_NotSupported_Device);
				alertMsg += getActivity().getString(R.string.Message_UIAlert_BleCamera_NotSupported_Notice);
				CmnUtil.setAlreadyBleSwAlert(true);
			} else if(Build.VERSION.SDK_INT < 21) {
				alertMsg = getActivity().getString(R.string.Message_UIAlert_BleCamera_NotSupported_OS);
				alertMsg += getActivity().getString(R.string.Message_UIAlert_BleCamera_NotSupported_Notice);
				CmnUtil.setAlreadyBleSwAlert(true);
			} else if( !BluetoothAdapter.getDefaultAdapter().isEnabled()){
				alertMsg = getActivity().getString(R.string.Message_UIAlert_BleCamera_Disable_BluetoothSetting);
				CmnUtil.setAlreadyBleSwAlert(true);
			} else {
				// An exception from the pairing manager is printed and swallowed. The method then
				// still sets isAlreadyCheckBle and runs the no-network check.
				try {
					BlePairingManager bleManager = BlePairingManager.getInstance(getActivity());
					if(bleManager != null){
						bleManager.setListener(this);
						bleManager.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Set on every path that reaches here, alert or not. This lets checkNoNetworkDialog
			// proceed from now on.
			isAlreadyCheckBle = true;

			// Built only when there is something to say and no BLE alert dialog was created
			// earlier. The inflated layout supplies the "don't show again" checkbox; its text view
			// is hidden.
			if(alertMsg != null && mBleCameraAlarmDlg == null){
					View dlgView = LayoutInflater.from(getActivity()).inflate(R.layout.nodisplay_dialog, null);
					dlgView.findViewById(R.id.text).setVisibility(View.GONE);
					final CheckBox check = (CheckBox) dlgView.findViewById(R.id.check);

					mBleCameraAlarmDlg = new DialogManager(new DialogListener() {
						@Override
						public void onOpenDialog() {
							if (DEBUG) {
								Log.v(TAG, "DialogManager.onOpenDialog - BLE Connect AlertDialog");
							}
							CmnUtil.setBlockCameraStatus(true);
						}

						@Override
						public boolean onCloseDialog(DialogResult result) {
							if (DEBUG) {
								Log.v(TAG, "DialogManager.onCloseDialog(result:"+result+") - BLE Connect AlertDialog");
							}
							CmnUtil.setDialogOnSearchSurface(null);
							// A checked box is persisted. onResume then reads it and skips this
							// alert on later visits.
							if(check.isChecked()){
								CmnUtil.setBleNotSupportRegisterCompleted(getActivity(), true);
							}
							if (!CmnUtil.isAlreadyNoNetworkAlert()){
								SearchSurface.this.checkNoNetworkDialog();
							}
							CmnUtil.setBlockCameraStatus(false);
							return true;
						}
					});
					CmnUtil.setDialogOnSearchSurface(mBleCameraAlarmDlg);
					mBleCameraAlarmDlg.create(getActivity(), dlgView, null, alertMsg, R.string.Common_AnyCtrl_OK, 0, true);

			} else {
					if (!CmnUtil.isAlreadyNoNetworkAlert()){
						SearchSurface.this.checkNoNetworkDialog();
					}
			}
		} else if(isForeground){
			mHandlerUI.postDelayed(new Runnable() {
				@Override
				public void run() {
					asyncCycledBleStartChecker();
				}
			}, BLE_CHECK_INTERVAL_TIME);
		} else {
			BlePairingManager.getInstance(getActivity()).stop();
		}
	}

	/**
	 * Undoes onResume in this order: permission dialog, BLE retry, pairing manager, receiver,
	 * image-link listener, list dialog, camera list listener.
	 */
	@Override
	public void onPause(SplashNextRunStatus isNextRun, boolean isHome) {
		super.onPause(isNextRun, isHome);
		if (DEBUG) {
			Log.v(TAG, "onPause(isNextRun:"+isNextRun+", isHome:"+isHome+")");
		}

        if(mPermissionDeniedDlg != null){
            mPermissionDeniedDlg.dismiss();
            mPermissionDeniedDlg = null;
        }

        mHandlerUI.removeCallbacks(mRetryStartBleTask);

        if(SupportUtil.isSupportBleRemote(getActivity())){
            if( BlePairingManager.getInstance() !=  null){
                BlePairingManager.getInstance().stop();
            }
        }

        // Unregistering a receiver that is not registered throws IllegalArgumentException. This
        // happens when onResume returned early on the permission, status -1 or connect() paths, so
        // the exception is caught and only logged.
        try{
            if( mReceiver != null)
                getActivity().unregisterReceiver(mReceiver);
        }catch (Exception e) {
            if (DEBUG){
                e.printStackTrace();
            }
            if( DEBUG) { Log.e(TAG, "onPause exception message=" + e.getLocalizedMessage()); }
        }

		ImageLinkConnectionNotifier.getInstance().removeListener();
        // Leaving for the home screen clears the settings flag and resets the camera status to 0.
        // The next onResume then goes through the full clear-and-restart path.
        if (isHome) {
            CmnUtil.setSettingStatus(false);
            cameraInfo.setStatus(0);
        }

        // clearListDialog keeps the list dialog while the mode is CONNECTING_PTP.
        clearListDialog();

		m_camListMngr.removeEventListener(this);
	}

	/**
	 * mClickedFlg is a one-shot latch against repeated taps. Taps are ignored while it is set,
	 * while the shared message dialog is showing, or while another dialog has blocked the camera.
	 * For example, the location item leaves result false, so the latch is released at the end. The
	 * settings button sets result true and leaves it held. A remote item with a paired camera
	 * returns early with the latch held.
	 */
	@Override
	public void onClickView(View v) {
		super.onClickView(v);

        if (DEBUG) {
            Log.v(TAG, "onClickView mClickedFlg=" + mClickedFlg);
        }

        int dlgId = -1;
        String message = null;
        boolean result = false;
        View dlgView = null;
        int positiveButtonId = R.string.Common_AnyCtrl_OK;
        int negativeButtonId = 0;

        if (mClickedFlg || mClickedMessageDlg.isShowing() || CmnUtil.getBlockCameraStatus()) {
            if (DEBUG) {
                Log.i(TAG, "onClickView() already clicked");
            }
            return;
        }
        mClickedFlg = true;

        if (v.getId() == R.id.topbar_button) {
            getActivity().showSettingActivity();
            result = true;
        } else if (v.getId() == R.id.topmenu_send) {
        	getActivity().showLocationActivity();
       	} else if (v.getId() == R.id.topmenu_pull
            || v.getId() == R.id.topmenu_rc
            || v.getId() == R.id.topmenu_camera_settings
            || v.getId() == R.id.topmenu_remote){
                // On BLE-capable devices the four remote items need a paired camera. Without one,
                // a toast asks the user to wait for the camera and the latch is released. With
                // one, the tapped view id is passed to the pairing manager, which performs the
                // request.
                if(SupportUtil.isSupportBleRemote(getActivity())){
                    BlePairingManager bleManager = BlePairingManager.getInstance(getActivity());
                    if(BlePairingManager.getPairedCameraCount() <= 0 ||
                            bleManager == null){

                        String WaitCameraMessage = getActivity().getString(R.string.WaitCamera_UILabel_OnceConnectMesssage);
                        ToastUtil.showToast(getActivity(), WaitCameraMessage, 0, true);
                        mClickedFlg = false;
                        return;
                    } else {

                        bleManager.setRequestFunction(v.getId());
                        bleManager.requestFunction(null);
                        return;
                    }
                } else {
                    // Without BLE, any network path (Wi-Fi on, valid tethering, or an NFC Wi-Fi
                    // step still finishing) means the app is just waiting for a camera, so only a
                    // toast is shown. With none of them, the no-network message dialog is used.
                    boolean isWifiFinishing = false;
                    if(CmnInfo.TouchConnectionStatus.wifiStatus == CmnInfo.TouchConnectionStatus.Status.FINISHING){
                        isWifiFinishing = true;
                    }

                    WifiManager wifi = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
                    if (wifi.isWifiEnabled() || mIsValidWifiTethering || isWifiFinishing) {
                        String WaitCameraMessage = getActivity().getString(R.string.WaitCamera_UILabel_OnceConnectMesssage);
                        ToastUtil.showToast(getActivity(), WaitCameraMessage, 0, true);
                        mClickedFlg = false;
                        return;
                    } else {
                        message = getActivity().getString(R.string.Message_UIAlert_NoNetwork);
                    }
                }
		}

        // A dialog is created only when an id or message was chosen. If create returns null, the
        // latch is released so that later taps are not blocked.
        if((dlgId != -1) || (message != null)) {
            if (negativeButtonId == R.string.Common_AnyCtrl_No) {
                positiveButtonId = R.string.Common_AnyCtrl_Yes;
            }
            if (mClickedMessageDlg.create(getActivity(), dlgView, null, message, positiveButtonId, negativeButtonId, true) == null) {
                mClickedFlg = false;
            }
        } else {
            if(!result){
                mClickedFlg = result;
            }
        }
	}

    /**
     * Shows the three-step connection progress: step one's spinner is visible, and the other
     * spinners and all check marks are hidden. The dialog cannot be dismissed by touch or Back;
     * its only button calls cancelNfcConnection. The screen is kept on until closeNwProgressDialog
     * clears the flag. The degree resets to -1, so updateNwProgressDialog(0) is the first step it
     * accepts.
     */
    public void showNwProgressDialog()
    {

        Activity activity = getActivity();
        LayoutInflater factory = LayoutInflater.from(activity);
        final View dlgView = factory.inflate(R.layout.nw_progress_dialog, null);
        mProgress1 = (ProgressBar)dlgView.findViewById(R.id.progressBar01);
        mProgress2 = (ProgressBar)dlgView.findViewById(R.id.progressBar02);
        mProgress3 = (ProgressBar)dlgView.findViewById(R.id.progressBar03);
        mProgress1.setVisibility(ProgressBar.VISIBLE);
        mProgress2.setVisibility(ProgressBar.INVISIBLE);
        mProgress3.setVisibility(ProgressBar.INVISIBLE);
        mIv1 = (ImageView) dlgView.findViewById(R.id.img_check01);
        mIv2 = (ImageView) dlgView.findViewById(R.id.img_check02);
        mIv3 = (ImageView) dlgView.findViewById(R.id.img_check03);
        mIv1.setVisibility(View.INVISIBLE);
        mIv2.setVisibility(View.INVISIBLE);
        mIv3.setVisibility(View.INVISIBLE);

        mNwBuilder = new AlertDialog.Builder(activity);
        mNwBuilder.setView(dlgView);

        mNwBuilder.setNegativeButton(R.string.Common_AnyCtrl_Cancel, new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                cancelNfcConnection();
            }
        });

        mNwDialog = mNwBuilder.create();

        // Centred in OnShowListener because getButton returns null until the dialog has been
        // shown.
        mNwDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                setNwDialogButtonCenter();
            }

        });

        mNwDialog.show();
        isShowNwDialog = true;

        mCurrentHandoverProgressDegree = -1;

        mNwDialog.setCanceledOnTouchOutside(false);
        mNwDialog.setCancelable(false);

        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Widens the negative button's parent row to the full width of the dialog. The null checks let
     * it be called before the dialog is shown, or after it is closed, without effect.
     */
    public void setNwDialogButtonCenter() {
        if (mNwDialog != null) {
            Button btn1 = mNwDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btn1 != null) {
                View parentView = (View)btn1.getParent();
                if (parentView != null) {
                    LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams)parentView.getLayoutParams();
                    parentParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    parentView.setLayoutParams(parentParams);
                }
            }
        }
    }

    /**
     * Ignored while NFC is still waiting, unless the flow is a BLE handover, and ignored while
     * Wi-Fi is still waiting. Otherwise it stops the timeout alarm and clears the direct-connect
     * guard. It then closes the progress dialog, marks Wi-Fi as CANCEL, and releases anything
     * blocked on the named event. Finally it ends the touch flow and reloads the surface.
     */
    @SuppressLint("NewApi")
	private void cancelNfcConnection() {
        boolean isBleConnection = false;
		if(mWifiCon != null && mWifiCon.isBleConnection()){
			isBleConnection = true;
			mClickedFlg = false;
		}

        if(CmnInfo.TouchConnectionStatus.nfcStatus == Status.WAITING && !isBleConnection){
        	return;
		}

		if(CmnInfo.TouchConnectionStatus.wifiStatus == Status.WAITING){

			return;
		}

        // A non-null timeoutReceiver means startTimer or onShowBleDialog armed it. Cancelling with
        // false also unregisters that receiver.
        if (timeoutReceiver != null) {
            cancelAndExecuteAlarm(getActivity(), false);
        }

		isProcessingDirectConnect = false;
		closeNwProgressDialog();

        CmnInfo.TouchConnectionStatus.wifiStatus = Status.CANCEL;
        // Set after CANCEL is stored, so that whatever wakes on the event already sees the
        // cancelled status.
        MyManualResetEventWithName.getInstance().set("WaitForWiFiEnableNetworkEvent");

        finishNfcTouchConnection();
        SplashActivity.showSplashBaseActivity(getActivity(), 2);
        isTranslatingSearchSurface = true;
    }

    /**
     * Accepted transitions are -1→0, 0→1, 1→2, and 1 or 2→3. For example, 1→2 shows check marks
     * one and two and spinner three, and 2→3 shows all three checks with no spinner. Any other
     * pair changes no views but still records the new degree, so 0→3 leaves the step-one spinner
     * showing. It must follow showNwProgressDialog, which binds the views.
     */
    public void updateNwProgressDialog(int progressDegree) {
        if(DEBUG) { Log.e(TAG, "updateProgressDlg:" + progressDegree); }
        
        if(mCurrentHandoverProgressDegree == -1 && progressDegree == 0){
        	mProgress1.setVisibility(ProgressBar.VISIBLE);
            mProgress2.setVisibility(ProgressBar.INVISIBLE);
            mProgress3.setVisibility(ProgressBar.INVISIBLE);
            mIv1.setVisibility(View.INVISIBLE);
            mIv2.setVisibility(View.INVISIBLE);
            mIv3.setVisibility(View.INVISIBLE);
        } else if(mCurrentHandoverProgressDegree == 0 && progressDegree == 1){
        	mProgress1.setVisibility(ProgressBar.INVISIBLE);
            mProgress2.setVisibility(ProgressBar.VISIBLE);
            mProgress3.setVisibility(ProgressBar.INVISIBLE);
            mIv1.setVisibility(View.VISIBLE);
            mIv2.setVisibility(View.INVISIBLE);
            mIv3.setVisibility(View.INVISIBLE);
        } else if(mCurrentHandoverProgressDegree == 1 && progressDegree == 2){
        	mProgress1.setVisibility(ProgressBar.INVISIBLE);
            mProgress2.setVisibility(ProgressBar.INVISIBLE);
            mProgress3.setVisibility(ProgressBar.VISIBLE);
            mIv1.setVisibility(View.VISIBLE);
            mIv2.setVisibility(View.VISIBLE);
            mIv3.setVisibility(View.INVISIBLE);
        } else if((mCurrentHandoverProgressDegree == 1 || mCurrentHandoverProgressDegree == 2) && progressDegree == 3){
        	mProgress1.setVisibility(ProgressBar.INVISIBLE);
            mProgress2.setVisibility(ProgressBar.INVISIBLE);
            mProgress3.setVisibility(ProgressBar.INVISIBLE);
            mIv1.setVisibility(View.VISIBLE);
            mIv2.setVisibility(View.VISIBLE);
            mIv3.setVisibility(View.VISIBLE);
        }
        mCurrentHandoverProgressDegree = progressDegree;
        setNwDialogButtonCenter();
    }

    /**
     * Uses the shared message dialog with OK and Cancel, tagged with id 4. showConnectionErrDialog
     * tags the same dialog with id 3.
     */
    public void showWifiOnDialog() {
        View dlgView = null;
        int positiveButtonId = R.string.Common_AnyCtrl_OK;
        int negativeButtonId = R.string.Common_AnyCtrl_Cancel;
        String message = getActivity().getString(R.string.Message_UIAlert_ConfirmWifiOn);
        mClickedMessageDlg.create(getActivity(), dlgView, null, message, positiveButtonId, negativeButtonId, true);
        mClickedMessageDlg.setId(4);
    }

    /**
     * Acts only when a BLE dialog is tracked, the pairing manager is absent or not in ALERT state,
     * and the mode is ALL_WATCHING. A showing BlePairingDialog is closed through the manager; if
     * nothing is showing, the BLE camera info is cleared. The pairing alarm and its receiver are
     * then stopped, the PTP search is resumed and the camera is unblocked.
     */
    public void closeBLECameraListDialogForNfcTouch() {
        if( mBlePairingManagerDlg != null &&
                (BlePairingManager.getInstance() == null ||
                        BlePairingManager.getInstance().getStatus() != BlePairingManager.status.ALERT)) {

            if (CameraConnectModeStatus.getStatus() == ConnectMode.ALL_WATCHING) {

                if (mBlePairingManagerDlg.isShowing()) {
                    if (mBlePairingManagerDlg.getDialog() instanceof BlePairingDialog) {
                        if (BlePairingManager.getInstance() != null) {
                            BlePairingManager.getInstance().closeDialog();
                        }
                    }
                } else {
                    BleCameraInfo.clearInstance();
                }

                cancelAndExecuteAlarmForBlePairing(getActivity(), false);

                ER4CC.getInstance().searchCamera(true);

                CmnUtil.setBlockCameraStatus(false);
                CmnUtil.setDialogOnSearchSurface(null);
            }
        }
    }

    /**
     * Dismisses only while the dialog is showing, but always clears the keep-screen-on flag.
     * Calling it twice, as the delayed dismiss task and showConnectionErrDialog can, just clears
     * the flag again.
     */
    @SuppressLint("NewApi")
	public void closeNwProgressDialog() {
        if (mNwDialog != null && isShowNwDialog) {
            mNwDialog.dismiss();
            mNwBuilder = null;
            mNwDialog = null;
            isShowNwDialog = false;
        }

        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Maps each error code to a message string. NFC_PASSIVE_CAMERA is the only case that returns
     * without a dialog: it just ends the touch flow. After the switch, the three-minute alarm and
     * its receiver are stopped, the progress dialog closes, and the shared message dialog opens,
     * tagged with id 3.
     */
    public void showConnectionErrDialog(ErrorCode errcode) {
        String message = null;
        View dlgView = null;
        int positiveButtonId = R.string.Common_AnyCtrl_OK;
        int negativeButtonId = 0;

    	switch(errcode) {
    	case NFC_TECH_DISCOVERED :
        	message = getActivity().getString(R.string.Message_UIAlert_RetryNfcTouch);
	       	break;
    	case NFC_TAG_DISCOVERD :
            message = getActivity().getString(R.string.Message_UIAlert_RetryNfcTouch);
    		break;
        case NFC_REBOOT_CAMERA_NFCTOUCH:
            message = getActivity().getString(R.string.Message_UIAlert_RebootCameraNfcTouch);
            break;
        case NFC_REBOOT_CAMERA_NFCTOUCH_2:
            message = getActivity().getString(R.string.Message_UIAlert_RebootCameraNfcTouch2);
            break;
    	case NFC_NOT_SUPPORTED_CAMERA :
            message = getActivity().getString(R.string.Message_UIAlert_NotSuppertedBySoftware);
	       	break;
    	case NFC_UNKNOWN_DEVICE :
            message = getActivity().getString(R.string.Message_UIAlert_UnknownDevice);
    		break;
    	case NFC_INCORRECT_PRODUCT_TYPE :
            message = getActivity().getString(R.string.Message_UIAlert_NotSuppertedBySoftware);
            break;
    	case NFC_INCORRECT_NDEF_DATA_4_WIFI :
            message = getActivity().getString(R.string.Message_UIAlert_RetryNfcTouch);
    		break;
    	case NFC_FAILED_GET_NDEF_DATA :
            message = getActivity().getString(R.string.Message_UIAlert_RetryNfcTouch);
            break;
    	case NFC_FAILED_WRITE_NDEF_DATA :
            message = getActivity().getString(R.string.Message_UIAlert_RetryNfcTouch);
	       	break;
    	case NFC_FAILED_MAKE_NDEF_MSG :
            message = getActivity().getString(R.string.Message_UIAlert_RetryNfcTouch);
	       	break;
    	case NFC_FAILED_GET_SERV_INFO :
            message = getActivity().getString(R.string.Message_UIAlert_RetryNfcTouch);
            break;
        case NFC_CAMERA_STATE_NG :
            message = getActivity().getString(R.string.Message_UIAlert_CameraNotConnected);
            break;
		case NFC_CAMERA_NG_FACTOR_NO_MEDIA:
			message = getActivity().getString(R.string.Message_UIAlert_VacantMemoryCard);
			break;
		case NFC_CAMERA_NG_FACTOR_DISABLED_NFC:
			message = getActivity().getString(R.string.msg_nfc_check_camera_seting);
			break;
		case NFC_PASSIVE_CAMERA:
			if (DEBUG) {
				Log.e(TAG, " ----- LOWER_GENERATION ----- ");
			}
            finishNfcTouchConnection();
    		return;
        case NFC_NEXT_GEN_CAMERA:
            message = getActivity().getString(R.string.Message_UIAlert_NotSuppertedBySoftware);
            break;
        case WIFI_FAILED_CONNECTION :
        	message = getActivity().getString(R.string.Message_UIAlert_CameraConectedNfcTouch);
        	break;
        case WIFI_CHANGE :
        	message = getActivity().getString(R.string.Message_UIAlert_ReconnectingToCameraAP);
        	break;
        case WIFI_FAILED_GET_WIFI_MANAGER :
        	message = getActivity().getString(R.string.Message_UIAlert_ErrorNfcTouchConection);
        	break;
        case WIFI_FAILED_SET_CONGFIG :
        	message = getActivity().getString(R.string.Message_UIAlert_ErrorNfcTouchConection);
        	break;
        // This case shows a custom view instead of a message. It holds the SSID of the
        // configuration that could not be removed, with quotes stripped, as many trailing
        // characters removed as the suffix literal has (eight), and then re-quoted. For example, a
        // 14-character SSID keeps its first 6 characters.
        case WIFI_FAILED_REMOVE_CONFIG:
        	{
        		String ssid = mWifiCon.getRemoveErrWifiConfNwId().replaceAll("\"", "");
        		String mainMsg = getActivity().getString(R.string.Message_UIAlert_ErrRemoveNetworkInfo);
        		String subMsg = "\"" + ssid.substring(0, ssid.length() - "_Canon0x".length()) + "\"";

        		dlgView = LayoutInflater.from(getActivity()).inflate(R.layout.wifi_remove_error_dialog, null);
        		TextView mainTv = (TextView)dlgView.findViewById(R.id.wifi_remove_error_dialog_main_text);
        		TextView subTv = (TextView)dlgView.findViewById(R.id.wifi_remove_error_dialog_sub_text);
        		mainTv.setText(mainMsg);
        		subTv.setText(subMsg);

        		mainTv.setGravity(Gravity.LEFT);
        		subTv.setGravity(Gravity.CENTER);
        	}
        	break;
        case WIFI_FAILED_VALIDATE_WIFIINFO :
        	message = getActivity().getString(R.string.Message_UIAlert_ErrorNfcTouchConection);
        	break;
        case TIME_OUT :
        	message = getActivity().getString(R.string.Message_UIAlert_CameraNotConnected);
        	break;
        case BLE_CAMERA_CONNECTED :
        	message = getActivity().getString(R.string.Message_UIAlert_ErrNfcTouch_ConnectedBleCamera);
        	break;
        case BLE_PAIRING_TIME_OUT :
        	message = getActivity().getString(R.string.Message_UIAlert_BleCamera_PairingError);
        	break;
		case CAMERA_CONNECTED :
			break;
    	default :
    		if (DEBUG) {
    			Log.e(TAG, "OTHERS");
    		}
    		break;
    	}


    	cancelAndExecuteAlarm(getActivity(), false);
				
    	closeNwProgressDialog();

        mClickedMessageDlg.create(getActivity(), dlgView, null, message, positiveButtonId, negativeButtonId, true);
        mClickedMessageDlg.setId(3);
    }

    /**
     * The receiver must be registered before the alarm is set, or the broadcast three minutes
     * later has no listener. Each call cancels the previous alarm for the same action and
     * schedules a new one.
     */
    public void startTimer() {
    	setTimerReceiver(getActivity());
        cancelAndExecuteAlarm(getActivity(), true);
	}

	public void noticeConnectTo() {
	}

	/**
	 * Called when the image-link connection is made. It marks the no-network alert as done, sets
	 * CONNECTED_IML, and resets the camera list and saved object ids. If NFC and Wi-Fi have both
	 * succeeded, it disables Cancel, stops the alarm, jumps the progress to step 3 and dismisses
	 * after 500 ms. It does the same when Wi-Fi is still processing but the current SSID is
	 * already the camera's. It then shows the connect toast and switches surface.
	 */
	public void connect() {
        if (DEBUG) {
            Log.v(TAG, "connect");
        }
        CmnUtil.setAlreadyNoNetworkAlert(true);
        CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.CONNECTED_IML);

        CameraListManager.initialize(getActivity().getApplication());
        SavedObjectIdManager.getInstance().clear();
			
		CmnInfo.TouchConnectionStatus.Status nfcStatus = CmnInfo.TouchConnectionStatus.nfcStatus;
		CmnInfo.TouchConnectionStatus.Status wifiStatus = CmnInfo.TouchConnectionStatus.wifiStatus;
		
		if (nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS
                && wifiStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS) {

            Button btn = mNwDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            if(btn != null){
            	btn.setEnabled(false);
            }

            cancelAndExecuteAlarm(getActivity(), false);
            updateNwProgressDialog(3);
            dissmissNwProgressDialogHanlder.postDelayed(dismissNwProgressDialogTask, WAIT4DISMISS_PROGRESS);
        } else if (nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS
                && wifiStatus == CmnInfo.TouchConnectionStatus.Status.PROCESSING) {
        	      	
        	String nfcSsid = NDEFData.getInstance().getRecord1st().getCameraSSID();
            if (nfcSsid == null) {
            	return;
            }
            
	    	// getSsid returns the SSID wrapped in double quotes, so the NFC record's bare SSID is
	    	// quoted before comparing. For example, AB from the tag matches "AB".
	    	if (CmnUtil.getSsid().equals("\"" + nfcSsid + "\"")) {
                if (DEBUG) {
                    Log.w(TAG, "connect[wifiStatus:" + wifiStatus + "] -> CONNECTED2CAMERA");
                }

                Button btn = mNwDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                if(btn != null){
                	btn.setEnabled(false);
                }

                cancelAndExecuteAlarm(getActivity(), false);
                updateNwProgressDialog(3);
                dissmissNwProgressDialogHanlder.postDelayed(dismissNwProgressDialogTask, WAIT4DISMISS_PROGRESS);
            } else if (DEBUG) {
                Log.w(TAG, "connect[wifiStatus != PROCESSING]");
            }
        } else {
            if (DEBUG) {
                Log.w(TAG, "connect[" + CmnUtil.getSsid() + "]");
            }
        }


		// Any open message dialog is cancelled, and the latch is held, so that no tap starts
		// something else while the surface changes. Exceptions are logged and not rethrown.
		try {
		    if (mClickedMessageDlg.isShowing()) {
		        mClickedMessageDlg.cancel();
		    }
		    mClickedFlg = true;
		
		    String strConnect = getActivity().getString(R.string.Message_UIAlert_Connect);
            if (CameraInfo.CameraStatus.NONE == cameraInfo.getCameraStatus()) {
                ToastUtil.showToast(getActivity(), strConnect, 0, true);
            } else {
                ToastUtil.showToast(getActivity(), strConnect, 0, false);
            }

            SplashActivity.showSplashBaseActivity(getActivity(), 3);
		} catch(Exception e) {
			e.printStackTrace();
			if( DEBUG) { Log.e(TAG, "connect exception message=" + e.getLocalizedMessage()); }
		}
	}

	public void disconnect() {
        if (DEBUG) {
            Log.v(TAG, "disconnect");
        }
        SplashActivity.showSplashBaseActivity(getActivity(), 2);
    }

    public void noticeDisconnect() {
        if (DEBUG) {
            Log.v(TAG, "noticeDisconnect");
        }
    }

    public void updateCameraName() {
        if (DEBUG) {
            Log.v(TAG, "updateCameraName");
        }
    }

    /**
     * Called once the camera's version is known. The PTP search is paused and the mode moved to
     * CONNECTING_IML before the generation check, so no PTP connection starts meanwhile.
     */
    public void versionStatus() {
        if (DEBUG) {
            Log.v(TAG, "versionStatus");
        }

	    ER4CC.getInstance().searchCamera(false);
	    CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.CONNECTING_IML);
		try {
			CmnUtil.checkCameraGeneration(getActivity(), cameraInfo);	
		} catch(Exception e) {
			e.printStackTrace();
            if( DEBUG) { Log.e(TAG, "versionStatus exception message=" + e.getLocalizedMessage()); }
		}
    }

	@Override
	public void capabilityInfo() {
		if (DEBUG) {
			Log.v(TAG, "capabilityInfo");
		}

	}

	/**
	 * A camera appearing or disappearing both rerun the same refresh, which decides from the whole
	 * list whether the unpaired dialog should be shown or closed.
	 */
	public void appear() {
		if (DEBUG) {
			Log.v(TAG, "NewApp::SearchSurface#appear");
		}
		refreshCameraListAndTransition();
	}

	public void disappear() {
		if (DEBUG) {
			Log.v(TAG, "NewApp::SearchSurface#disappear");
		}
		refreshCameraListAndTransition();
	}

	@Override
	public void resultStatusNotify(boolean isNextRun) {
		if (DEBUG) {
			Log.v(TAG, "resultStatusNotify");
		}
	}

	public void batteryStatusNotify() {
		if (DEBUG) {
			Log.v(TAG, "batteryStatusNotify");
		}

		getActivity().stopLoggingService();
	}

	@Override
	public void needsStartPullNotify() {
		if (DEBUG) {
			Log.v(TAG, "needsStartPullNotify");
		}
	}

	@Override
	public void cancelSendGpsNotify() {
		if (DEBUG) {
			Log.v(TAG, "cancelSendGpsNotify");
		}
	}

	/**
	 * Dismisses the GPS wait dialog once the logging file has been flushed, if that dialog exists.
	 */
	@Override
	public void flashedLogingFileNotify() {
		if (mGpsWaitDialog != null) {
			mGpsWaitDialog.dismiss();
		}
	}

    @Override
	public void showWifiChangeToast() {
		String text = getActivity().getString(R.string.Message_UIAlert_ReconnectingToCameraAP);
		ToastUtil.showToast(getActivity(), text, Toast.LENGTH_LONG, false);
	}

    /**
     * Runs only from UNREQUEST and moves through REQUESTING to REQUESTED, so the default-network
     * request is made once per flow. When it completes, a PTP camera or a BLE handover that is
     * joining Wi-Fi is connected directly. The manager's network callback is then unregistered
     * from ConnectivityManager.
     */
    private void requestWifiPrioritySetting () {

        if(CmnUtil.getWifiPrioritySettingStatus().equals(CmnUtil.WifiPrioritySettingStatus.UNREQUEST)) {
            CmnUtil.setWifiPrioritySettingStatus(CmnUtil.WifiPrioritySettingStatus.REQUESTING);
            mWifiCon.executeProcessDefaultNetwork(new WifiConnectionManager.WifiPriorityRequestCallback() {

                @Override
                public void onResult() {

                    if(mNfcCon.isPtpCamera()){
                        directConnectCamera();
                    } else if(BlePairingManager.getInstance() != null &&
                            BlePairingManager.getInstance().getStatus() == BlePairingManager.status.WIFI_CONNECTING){
                        directConnectCamera();
                    }

                    CmnUtil.setWifiPrioritySettingStatus(CmnUtil.WifiPrioritySettingStatus.REQUESTED);

                    ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    cm.unregisterNetworkCallback(mWifiCon.getNwCallback());
                }
            });
        }
    }

    /**
     * Moves Wi-Fi from FINISHING back to WAITING once the radio is enabled again. This lets a new
     * touch start a fresh connection.
     */
    private void changeWifiStatusToWaiting() {
        if (CmnInfo.TouchConnectionStatus.wifiStatus == Status.FINISHING) {
            WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            if (wifi.isWifiEnabled()) {
                CmnInfo.TouchConnectionStatus.wifiStatus = Status.WAITING;
            }
        }
    }

    /**
     * Schedules the app-private Wi-Fi action 1.5 s from now. Cancelling the same PendingIntent
     * first means repeated calls leave only one pending broadcast. When it arrives, mReceiver runs
     * checkWifiStatus again, which repeats this until an IP address appears or Wi-Fi is turned
     * off.
     */
    private void sendWifiBroadcast() {
        Context appContext = getActivity().getApplicationContext();

        Intent notifyIntent = new Intent("jp.co.fenrovex.ic.camcomapp.cw.WIFI_STATE_CHANGED_ACTION");
        PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, notifyIntent, 0);

        AlarmManager am = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);

        long atTime = SystemClock.elapsedRealtime() + SPAN_LOCAL_WIFI_STATE;
        am.cancel(sender);
        am.set(AlarmManager.ELAPSED_REALTIME, atTime, sender);
    }

    /**
     * Returns true when the connectivity picture changed since the last call. It changes when
     * Wi-Fi gains or loses an IP address, or when valid tethering starts or stops. When the
     * priority setting is needed, a move onto the NFC camera's SSID also counts as a change and as
     * connected. For example, Wi-Fi on with IP 0 gives false and schedules sendWifiBroadcast; when
     * an IP address later arrives, the flag flips and the result is true.
     */
    private boolean checkWifiStatus() {
        boolean isChanged = false;

        boolean cachedIsWifiConnected = mIsWifiConnected;
        String cachedSSID = mCurrentSSID;
        mIsWifiConnected = false;

        WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

        if (wifi.isWifiEnabled()) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
                mIsWifiConnected = true;
            } else {
                sendWifiBroadcast();
            }
        }

        boolean cachedIsValidWifiTethering = mIsValidWifiTethering;
        mIsValidWifiTethering = CmnUtil.isValidWifiTethering(wifi);

        if (mIsWifiConnected != cachedIsWifiConnected) {
            isChanged = true;
        } else if (CmnUtil.isNeedSetWifiPrioritySetting()) {
            // mCurrentSSID is refreshed only on this branch. The SSID comparison therefore works
            // against the last value seen while the priority setting was needed.
            mCurrentSSID = mWifiCon.removeQuotationsFromSsid(wifi.getConnectionInfo().getSSID());

            String cameraSsid = NDEFData.getInstance().getCameraSsid();

            if(!mCurrentSSID.equals(cachedSSID)) {
                if(mCurrentSSID.equals(cameraSsid)) {
                    mIsWifiConnected = true;
                    isChanged = true;
                }
            }
        }

        if (mIsValidWifiTethering != cachedIsValidWifiTethering) {
            isChanged = true;
        }

        return isChanged;
    }

    /**
     * One receiver handles both the NFC timeout and the BLE-pairing timeout. Each call builds and
     * registers a new one and stores it in timeoutReceiver.
     */
    private void setTimerReceiver(Context context) {
        makeTimeOutBroadcastReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ALRM_TIMEOUT_ACTION);
        filter.addAction(ALRM_TIMEOUT_FOR_BLE_PAIRING);
        context.registerReceiver(timeoutReceiver, filter, null, new Handler());
    }

    /**
     * Unregisters and nulls the field, so later calls do nothing until a receiver is registered
     * again.
     */
    private void clearTimerReceiver(Context context){
        if(timeoutReceiver != null){
            context.unregisterReceiver(timeoutReceiver);
            timeoutReceiver = null;
        }
    }

	/**
	 * Intents with the same action match, so cancel removes any alarm set earlier by this method.
	 * With isExecute true, it fires after ALERM_TIME_VALUE (180000 ms) of elapsed time, which does
	 * not wake the device. With false, it also unregisters the shared receiver, which silences the
	 * BLE-pairing timeout too.
	 */
	public void cancelAndExecuteAlarm(Context context, boolean isExecute) {

		Intent notifyIntent = new Intent(ALRM_TIMEOUT_ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, notifyIntent, 0);

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		long atTime = SystemClock.elapsedRealtime() + ALERM_TIME_VALUE;
		am.cancel(sender);
		if(isExecute){
			am.set(AlarmManager.ELAPSED_REALTIME, atTime, sender);
		} else {
		    clearTimerReceiver(context);
        }
    }

	/**
	 * Hands this surface to the base class as the BLE handover callback.
	 */
	@Override
	protected BlePairingManager.BleWifiHandoverCallback getBleCallback(){
		if(DEBUG){
			Log.w(TAG, "getBleCallback [ " + this + " ]");
		}

		return this;
	}

	/**
	 * Same cancel-then-maybe-set pattern as cancelAndExecuteAlarm, for the BLE-pairing action.
	 * Passing false likewise unregisters the shared receiver and stops the NFC timeout too.
	 */
	public void cancelAndExecuteAlarmForBlePairing(Context context, boolean isExecute) {
		if(DEBUG){
			Log.w(TAG, "cancelAndExecuteAlarmForBlePairing (... , " + isExecute + " )");
		}

		Intent notifyIntent = new Intent(ALRM_TIMEOUT_FOR_BLE_PAIRING);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, notifyIntent, 0);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		long atTime = SystemClock.elapsedRealtime() + ALERM_TIME_VALUE;
		am.cancel(sender);
		if (isExecute) {
			am.set(AlarmManager.ELAPSED_REALTIME, atTime, sender);
		} else {
			clearTimerReceiver(context);
		}
	}

    /**
     * When the NFC timeout fires, it stores TIME_OUT, shows the error dialog and releases waiters
     * on the named event. When the BLE-pairing timeout fires, it counts as an error only if an
     * unpaired-dialog request is pending. Any pairing dialog is closed, the error dialog appears
     * only for a real error, and the waiters are released either way.
     */
    private void makeTimeOutBroadcastReceiver() {
        timeoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if(action.equals(ALRM_TIMEOUT_ACTION)){
                    CmnInfo.TouchConnectionStatus.errorcode = ErrorCode.TIME_OUT;
                    showConnectionErrDialog(CmnInfo.TouchConnectionStatus.errorcode);
                    MyManualResetEventWithName.getInstance().set("WaitForWiFiEnableNetworkEvent");
                } else if(action.equals(ALRM_TIMEOUT_FOR_BLE_PAIRING)){
                    if( BlePairingManager.isUnpairedDialogRequesting()){
                        CmnInfo.TouchConnectionStatus.errorcode = ErrorCode.BLE_PAIRING_TIME_OUT;
                    } else {
                        CmnInfo.TouchConnectionStatus.errorcode = ErrorCode.NO_ERROR;
                    }

                    if( BlePairingManager.isDialogShowing()){
                        BlePairingManager.closeDialog();
                    }

                    if(CmnInfo.TouchConnectionStatus.errorcode != ErrorCode.NO_ERROR){
                        showConnectionErrDialog(CmnInfo.TouchConnectionStatus.errorcode);
                    }
                    MyManualResetEventWithName.getInstance().set("WaitForWiFiEnableNetworkEvent");
                }
            }
        };
    }

	/**
	 * TIME_OUT is read before the NFC and Wi-Fi actions finish, and the mode returns to
	 * ALL_WATCHING. On BLE-capable devices, the image-link service and PTP search restart and the
	 * latch is released. If no pairing manager exists, the surface reloads and the method returns.
	 * Otherwise the manager is cleared and restarted. A timeout also clears the direct-connect
	 * guard and reloads the surface.
	 */
	@SuppressLint("NewApi")
	public void finishNfcTouchConnection() {
  	
        boolean isTimeOut = false;
        if(CmnInfo.TouchConnectionStatus.errorcode == ErrorCode.TIME_OUT){
            isTimeOut = true;
        }
		mNfcCon.finishNFCAction();
		mWifiCon.finishWiFiAction(true);
		
		CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.ALL_WATCHING);

        if(SupportUtil.isSupportBleRemote(getActivity())){

            ImageLinkUtil.startServiceContext();
            ER4CC.getInstance().searchCamera(true);
            mClickedFlg = false;

            if(BlePairingManager.getInstance() == null){
                if(isTimeOut){
                    isProcessingDirectConnect = false;
                }
                SplashActivity.showSplashBaseActivity(getActivity(), 2);
                return;
            }
            BlePairingManager.getInstance().clearInfo();
            BlePairingManager blePairingManager = BlePairingManager.getInstance(getActivity());
            if (blePairingManager != null) {
                BleCameraInfo.clearInstance();
                blePairingManager.setListener(this);
                blePairingManager.start();
            }
        }

        if(isTimeOut){
            isProcessingDirectConnect = false;
            SplashActivity.showSplashBaseActivity(getActivity(), 2);
        }
	}

	/**
	 * Needs no no-network dialog showing and no base dialog showing. It also needs the BLE check
	 * done and isNfcFinished false; if either fails, isNfcFinished is cleared, so one call after
	 * an NFC finish is skipped. The dialog appears only with Wi-Fi off and no valid tethering.
	 * With Wi-Fi on, the alert is just marked done. With tethering alone nothing is recorded, so a
	 * later call checks again.
	 */
	private void checkNoNetworkDialog() {

		if( (mNoNetworkDlg == null || !mNoNetworkDlg.isShowing()) &&
		    !super.isDialogShowing() ) {

			if(!CmnUtil.isNfcFinished && isAlreadyCheckBle) {

				WifiManager wifi = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);

				if (!wifi.isWifiEnabled() && !mIsValidWifiTethering) {

					mNoNetworkDlg = new DialogManager(new DialogListener() {
						@Override
						public void onOpenDialog() {
							if (DEBUG) {
								Log.v(TAG, "DialogManager.onOpenDialog");
							}
							CmnUtil.setBlockCameraStatus(true);
						}

						@Override
						public boolean onCloseDialog(DialogResult result) {
							if (DEBUG) {
								Log.v(TAG, "DialogManager.onCloseDialog(result:"+result+")");
							}
							CmnUtil.setBlockCameraStatus(false);
							return true ;
						}
					});

					String message = getActivity().getString(R.string.Message_UIAlert_NoNetwork);

					mNoNetworkDlg.create(getActivity(), null, null, message, R.string.Common_AnyCtrl_OK, 0, true);
					CmnUtil.setAlreadyNoNetworkAlert(true);

				} else if (wifi.isWifiEnabled()){
					CmnUtil.setAlreadyNoNetworkAlert(true);
				}
			} else {
				CmnUtil.isNfcFinished = false;
			}
		}
	}

	/**
	 * Camera events are handled only while the surface is in the foreground; in the background
	 * they are dropped.
	 */
	@Override
	public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent) {

        if (DEBUG) {
            Log.v(TAG, "NewApp::SearchSurface#handleEvent");
        }

		if(isForeground){
			EventID eventID = inEvent.getEventID();
			if (DEBUG) {
				Log.v(TAG, "handleEvent eventID[ " + eventID + " ]");
			}
			
			switch(eventID) {
			case EOS_EVENT_CAMERA_CONNECTED:
				handleEvent_CAMERA_CONNECTED(inEventType, inObject, inEvent);
				setConneectedEosCamera();
				break;
			case EOS_EVENT_CAMERA_DISCONNECTED:
				handleEvent_CAMERA_DISCONNECTED(inEventType, inObject, inEvent);
				break;
			case EOS_EVENT_CAMERA_DETECTED:
				handleEvent_CAMERA_DETECTED(inEventType, inObject, inEvent);
				break;
			case EOS_EVENT_BLE_CAMERA_REMOCON_SESSION_STATUS_CHANGED:
				handleEvent_BLE_CAMERA_REMOTE_SESSION_STATE(inEventType, inObject, inEvent);
				break;
			case EOS_EVENT_BLE_CAMERA_REMOCON_PLAY_BUTTON_CHANGED:
				handleEvent_BLE_CAMERA_REMOCON_PLAY_BUTTON_LIST(inEventType, inObject, inEvent);
				break;
			case EOS_EVENT_BLE_CAMERA_REMOCON_ERROR:
				handleEvent_BLE_CAMERA_REMOCON_ERROR(inEventType, inObject, inEvent);
				break;
			default:
				break;
			}
	    }
	}
	
	/**
	 * Applies the PTP-connected state: BLE info cleared, list dialog told, no-network alert marked
	 * done, mode CONNECTED_PTP and camera status 1. The EOS flag is set when the NFC product type
	 * is present and not "dsc", or otherwise when the connection came through BLE. When NFC and
	 * Wi-Fi, or BLE and Wi-Fi, have succeeded, it finishes the progress dialog and shows the
	 * connect toast, the same way connect() does. It then stops the image-link service.
	 */
	private void setConneectedEosCamera() {
		if(SupportUtil.isSupportBleRemote(getActivity())) {
		    BlePairingManager.getInstance(getActivity()).clearInfo();
        }

        if( mListDialog != null ) {
            mListDialog.connected();
        }
        CameraListManager.initialize(getActivity().getApplication());
        CmnUtil.setAlreadyNoNetworkAlert(true);

        CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.CONNECTED_PTP);

	      	String pdt = NDEFData.getInstance().getProductType();
	      	if(pdt != null && !pdt.equals("dsc")) {
	      	    CmnUtil.setEOSFlag(true);

	      	} else {
	      	    if(mWifiCon.isBleConnection()) {
	      	        CmnUtil.setEOSFlag(true);
                }
            }

		CmnInfo.TouchConnectionStatus.Status nfcStatus = CmnInfo.TouchConnectionStatus.nfcStatus;
		CmnInfo.TouchConnectionStatus.Status wifiStatus = CmnInfo.TouchConnectionStatus.wifiStatus;

        cameraInfo.setStatus(1);

        if (nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS
                && wifiStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS) {

            if (mNwDialog != null) {
                Button btn = mNwDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if(btn != null){
                    btn.setEnabled(false);
                }
            }

            cancelAndExecuteAlarm(getActivity(), false);
            updateNwProgressDialog(3);
            dissmissNwProgressDialogHanlder.postDelayed(dismissNwProgressDialogTask, WAIT4DISMISS_PROGRESS);

            if (mClickedMessageDlg.isShowing()) {
                mClickedMessageDlg.cancel();
            }

            String strConnect = getActivity().getString(R.string.Message_UIAlert_Connect);
            if (CameraInfo.CameraStatus.NONE == cameraInfo.getCameraStatus()) {
                ToastUtil.showToast(getActivity(), strConnect, 0, true);
            } else {
                ToastUtil.showToast(getActivity(), strConnect, 0, false);
            }

        } else if( mWifiCon.isBleConnection() &&
        		wifiStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS){


            if (mNwDialog != null) {
                Button btn = mNwDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if(btn != null){
                    btn.setEnabled(false);
                }
            }

            cancelAndExecuteAlarm(getActivity(), false);
            updateNwProgressDialog(3);
            dissmissNwProgressDialogHanlder.postDelayed(dismissNwProgressDialogTask, WAIT4DISMISS_PROGRESS);

            if (mClickedMessageDlg.isShowing()) {
                mClickedMessageDlg.cancel();
            }

            String strConnect = getActivity().getString(R.string.Message_UIAlert_Connect);
            if (CameraInfo.CameraStatus.NONE == cameraInfo.getCameraStatus()) {
                ToastUtil.showToast(getActivity(), strConnect, 0, true);
            } else {
                ToastUtil.showToast(getActivity(), strConnect, 0, false);
            }
        }

        ImageLinkUtil.stopServiceContext();

		CameraListManager.initialize(getActivity().getApplication());
	}

	private void handleEvent_CAMERA_CONNECTED( EventType inEventType, Object inObject, EOSEvent inEvent) {
	    SplashActivity.showSplashBaseActivity(m_activity, 4);
    }

    private void handleEvent_CAMERA_DISCONNECTED( EventType inEventType, Object inObject, EOSEvent inEvent) {
        SplashActivity.showSplashBaseActivity(m_activity, 2);
    }

    private void handleEvent_CAMERA_DETECTED( EventType inEventType, Object inObject, EOSEvent inEvent) {
        refreshCameraListAndTransition();
    }

	/**
	 * For any state other than null or OFF, the remote-control screen opens on the UI thread. For
	 * OFF or null, if a search dialog is showing or a pairing or lens dialog exists, only the
	 * latch is released. Otherwise the start-failed dialog is shown.
	 */
	private void handleEvent_BLE_CAMERA_REMOTE_SESSION_STATE(EventType inEventType, Object inObject, EOSEvent inEvent) {

		EOSBLERemoteControlService.REMOCON_SESSION_STATE state = (EOSBLERemoteControlService.REMOCON_SESSION_STATE)inEvent.getEventArg();
		if(DEBUG) {Log.i(TAG, "handleEvent_BLE_CAMERA_REMOTE_SESSION_STATE state[ " + state + " ]");}
		
		if(state != null && state != EOSBLERemoteControlService.REMOCON_SESSION_STATE.OFF){
			mHandlerUI.post(new Runnable() {
				@Override
				public void run() {
					getActivity().showBleRemoteActivity();
					if (DEBUG) {Log.i(TAG, "handleEvent_BLE_CAMERA_REMOTE_SESSION_STATE showBleRemoteActivity()");}
				}
			});
			
    		if(BlePairingManager.getBleCameraDebugToast(getActivity())) {
    			Toast.makeText(m_activity, "REMOCON_SESSION_STATE." + state, Toast.LENGTH_SHORT).show();
    		}
		} else {
			if(isShowDialogOnSearch()) {

                if (mClickedFlg) {
                    mClickedFlg = false;
                }
            } else if ( !BlePairingManager.isDialogShowing() && !BlePairingManager.isLensErrorDialogExisted()) {
				showBleRemoteControlStartNgDialog();
            } else {
                if (mClickedFlg) {
                    mClickedFlg = false;
                }
            }
		}
	}

	/**
	 * A null list is ignored, so the last list received stays in BleCameraInfo.
	 */
	private void handleEvent_BLE_CAMERA_REMOCON_PLAY_BUTTON_LIST(EventType inEventType, Object inObject, EOSEvent inEvent){
		EOSBLERemoteControlService.RemoconPlayBtnList playBtnList = (EOSBLERemoteControlService.RemoconPlayBtnList)inEvent.getEventArg();
		if( playBtnList != null){
			BleCameraInfo.getInstance().setPlayBtnList(playBtnList);
		}
	}

	/**
	 * Whether to toast and which text to use come from BleErrorChecker. Two SESSION errors each
	 * open their own dialog: LENS_CAUTION and USB_REC_MODE_NG. mIsBleErrorDialogRequest is set
	 * before either dialog opens and any start-failed dialog is dismissed. A start-failed dialog
	 * posted afterwards then sees the flag and skips itself.
	 */
	private void handleEvent_BLE_CAMERA_REMOCON_ERROR(EventType inEventType, Object inObject,EOSEvent inEvent){
		EOSBLERemoteControlService.RemoconError error = (EOSBLERemoteControlService.RemoconError)inEvent.getEventArg();
		if(error != null){

			EOSBLERemoteControlService.REMOCON_ERROR_MODE mode = error.getMode();
			EOSBLERemoteControlService.REMOCON_ERROR_DETAIL detail = error.getDetail();

			if( BleErrorChecker.isNeedToast(mode, detail)) {
				String message = BleErrorChecker.getErrorString(getActivity(), detail);
				ToastUtil.showToast(getActivity(), message, Toast.LENGTH_SHORT, true);
			} else if( BlePairingManager.getBleCameraDebugToast(getActivity())) {
				Toast.makeText(m_activity, "SearchSurface\r\nREMOCON_ERROR_MODE ( " + mode + " )\r\nREMOCON_ERROR_DETAIL ( " + detail + " )", Toast.LENGTH_SHORT).show();
			}
			if(DEBUG) {Log.i(TAG, "SearchSurface\tREMOCON_ERROR_MODE ( " + mode + " )\tREMOCON_ERROR_DETAIL ( " + detail + " )");}

			if( BlePairingManager.getInstance() != null &&
					mode == EOSBLERemoteControlService.REMOCON_ERROR_MODE.SESSION &&
					detail == EOSBLERemoteControlService.REMOCON_ERROR_DETAIL.LENS_CAUTION) {

				mIsBleErrorDialogRequest = true;
				escapeBleRemoteControlStartNgDialog();
				BlePairingManager.showRemoteControlLensAlertDialogForDC(getActivity(), null, null,
						new BlePairingManager.LensErrorDialogCloseCallback() {
							@Override
							public void onCloseLensErrorDialog() {
								mIsBleErrorDialogRequest = false;
							}
						});
			}

			if( BlePairingManager.getInstance() != null &&
					mode == EOSBLERemoteControlService.REMOCON_ERROR_MODE.SESSION &&
					detail == EOSBLERemoteControlService.REMOCON_ERROR_DETAIL.USB_REC_MODE_NG) {

				mIsBleErrorDialogRequest = true;
				escapeBleRemoteControlStartNgDialog();
				showRecNgForUsbDialog();
			}
		}
	}

	/**
	 * Dismisses the start-failed dialog, if one was created, so that a more specific error dialog
	 * replaces it.
	 */
	private void escapeBleRemoteControlStartNgDialog() {

		if (mBleRemoteControlStartNgDialog != null) {
			mBleRemoteControlStartNgDialog.dismiss();
		}
	}

	/**
	 * Skipped entirely after an NFC success. It refreshes the list, collecting newly appeared
	 * items. It stops if a camera is already connected. It also stops if a connection is pending
	 * outside CONNECTED_PTP, switching to CONNECTING_PTP and stopping the image-link service.
	 * Otherwise it cancels when nothing appeared and the DS list is empty, or when items appeared
	 * but none is in APPEAR_PAIRING_WAITING. For example, one new item waiting for pairing keeps
	 * the dialog path open.
	 */
	private void refreshCameraListAndTransition() {
		if (CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS) {
			return;
		}

		List<ICameraItem> lstAppear = new ArrayList<ICameraItem>( 10 );
		List<ICameraItem> lstDisappear = null;

		m_theApp.refreshCameraList(lstAppear, lstDisappear);

		ICameraItem itfCamItem = m_camListMngr.connectionState2ICameraItem(true);
		if(itfCamItem != null) {
			return;
		}


        if(m_theApp.checkCameraConnection() != null && CameraConnectModeStatus.getStatus() != CameraConnectModeStatus.ConnectMode.CONNECTED_PTP) {
			CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.CONNECTING_PTP);
			ImageLinkUtil.stopServiceContext();
            return;
        }

		boolean isCancel = false;
		int nCount = lstAppear.size();

		if( nCount <= 0 ) {
			if( m_camListMngr.getDSCameraList().size() <= 0 ) {
				isCancel = true;
			}
		} else {
			if(m_camListMngr.lifeCycleState2ICameraItem_inList(ICameraItem.e_LifeCycleState.APPEAR_PAIRING_WAITING, lstAppear) == null) {
				isCancel = true;
			}
		}


		// Cancelling returns to ALL_WATCHING and closes the list dialog. Otherwise every DS camera
		// that is not paired feeds the dialog: the first creates it, and later ones update it.
		// With two unpaired cameras, it is created once and updated once.
		if(isCancel){
			CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.ALL_WATCHING);
			clearListDialog();
		} else {

			CameraListManager listMgr = CameraListManager.getInstance();
			if(listMgr != null){
				List<ICameraItem> list = listMgr.getCameraList();
				if(list != null && list.size() > 0){
					for(ICameraItem itfCamItem1 : list){

						if(ICameraItem.e_CameraKind.DS == itfCamItem1.getCameraKind() && !itfCamItem1.isPairing()){
							if(mListDialog == null){
								// Any BLE pairing dialog is closed first so that the two do not
								// stack. Dismissing the list dialog clears it, and in ALL_WATCHING
								// it asks the pairing manager to show its deferred dialog again.
								if(SupportUtil.isSupportBleRemote(getActivity())){
									if(BlePairingManager.isDialogShowing()){
										BlePairingManager.closeDialog();
									}
								}

								mListDialog = new UnpairListDialog(getActivity(), this);
								mListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {

										clearListDialog();
										if (DEBUG) {
											Log.d(TAG, "UnpairListDialog -- OnDismissListener.onDismiss[ConnectMode: " + CameraConnectModeStatus.getStatus() + " ]");
										}

										if (SupportUtil.isSupportBleRemote(getActivity()) &&
												CameraConnectModeStatus.getStatus() == ConnectMode.ALL_WATCHING) {
											BlePairingManager.retryShowDialog();
										}
									}
								});
								mListDialog.show();
								listMgr.setShowDialog(true);
							} else {
								mListDialog.updateUnpaireDialog();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The dialog is kept while the mode is CONNECTING_PTP, so it stays up through a PTP connect.
	 * The list manager is told it is gone before the dismiss.
	 */
	private void clearListDialog() {
		if( mListDialog != null && CameraConnectModeStatus.getStatus() != CameraConnectModeStatus.ConnectMode.CONNECTING_PTP){
			CameraListManager.getInstance().setShowDialog(false);
			mListDialog.dismiss();
			mListDialog = null;
		}
	}

	@Override
	public void onDismissListDialog() {
		clearListDialog();
	}

	/**
	 * Uses the shared message dialog with OK only, so an unsupported-camera notice from the list
	 * dialog follows the same tap-blocking rules as other messages.
	 */
	@Override
	public void onAlertNotSupportDialog() {
        String message;
        View dlgView = null;
        int positiveButtonId = R.string.Common_AnyCtrl_OK;
        int negativeButtonId = 0;
        message = getActivity().getString(R.string.Message_UIAlert_NotSuppertedBySoftware);

        mClickedMessageDlg.create(getActivity(), dlgView, null, message, positiveButtonId, negativeButtonId, true);
	}

	/**
	 * True if the no-network dialog, the list dialog, any base-class dialog or the progress dialog
	 * is showing. BLE callbacks and retries use it to avoid stacking dialogs.
	 */
	private boolean isShowDialogOnSearch(){
		boolean isShowing = false;
		if( (mNoNetworkDlg != null && mNoNetworkDlg.isShowing()) ||
			 (mListDialog != null && mListDialog.isShowing())||
			 (isDialogShowing() ) ||
			 (isShowNwDialog)){
			isShowing = true;
		}
		return isShowing;
	}

	/**
	 * isProcessingDirectConnect lets only one connection attempt run at a time, and only when no
	 * camera is connected. The core option is set for the duration of the attempt and cleared when
	 * it completes. The identifier is the NFC record's CIP, replaced by the BLE CIP when one
	 * exists.
	 */
	private void directConnectCamera() {

        if (!isProcessingDirectConnect) {
            isProcessingDirectConnect = true;

            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            if (camera == null) {
                EOSCore.setOption(268435461, true);
                String Identifer = NDEFData.getInstance().getCIP();
                if (mWifiCon != null && mWifiCon.getBleCip() != null) {
                    Identifer = mWifiCon.getBleCip();
                }
                eosCompOperation = new EOSCamera.EOSCompleteOperation() {

                    @Override
                    public void handleComplete(EOSError err) {

                        // Error ID 128 on API 21 or later clears the option. If there is still no
                        // camera, it sets the option again and retries with this same completion
                        // object, keeping the guard set. Success clears the guard and sets
                        // CONNECTED_PTP. Any other error just clears the guard.
                        if (err.getErrorID() == 128 ) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                EOSCore.setOption(268435461, false);
                                EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                                if (camera == null) {
                                    EOSCore.setOption(268435461, true);

                                    String Identifer = NDEFData.getInstance().getCIP();
                                    if (mWifiCon != null && mWifiCon.getBleCip() != null) {
                                        Identifer = mWifiCon.getBleCip();
                                    }

                                    EOSCore.getInstance().connectCamera(Identifer, false, eosCompOperation);
                                }
                                return;
                            }
                        } else if (err.getErrorID() == 0 ) {

                            isProcessingDirectConnect = false;
                            CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.CONNECTED_PTP);

                            // For a BLE handover, the camera is added under a fixed model name.
                            // The stored name is then replaced with the one the connected camera
                            // reports, the BLE SSID is set as its MAC address, and the pending BLE
                            // function is requested. The NFC path instead copies name, SSID and
                            // CIP from the NFC record.
                            if (mWifiCon != null && mWifiCon.getBleSsid() != null && mWifiCon.getBleCip() != null) {

                                isProcessingDirectConnect = false;

                                String modelName = "tempBleCameraModelName";
                                EOSCore.getInstance().addCameraList(null, mWifiCon.getBleCip(), mWifiCon.getBleSsid(), modelName);

                                modelName = EOSCore.getInstance().getConnectedCamera().getCameraName();

                                ((TheApp)getActivity().getApplication()).setStrCameraName(modelName);
                                EOSCore.getInstance().getConnectedCamera().setMacAddress(mWifiCon.getBleSsid());

                                checkShowNextActivity();
                                EOSCore.setOption(268435461, false);
                                return;
                            } else if (EOSCore.getInstance().getConnectedCamera() != null) {
                                NDEFData ndef4cc = NDEFData.getInstance();
                                EOSCore.getInstance().addCameraList(null, ndef4cc.getCIP(), ndef4cc.getCameraSsid(), ndef4cc.getCameraMN());
                                EOSCore.getInstance().getConnectedCamera().setCameraName(ndef4cc.getCameraMN());
                                EOSCore.getInstance().getConnectedCamera().setMacAddress(ndef4cc.getCameraSsid());
                                ((TheApp)getActivity().getApplication()).setStrCameraName(ndef4cc.getCameraMN());
                            }
                        } else {
                            isProcessingDirectConnect = false;
                        }

                        EOSCore.setOption(268435461, false);
                    }
                };
                EOSCore.getInstance().connectCamera(Identifer, false, eosCompOperation);
            }
        }
	}
    /**
     * Kept in a field so that the retry inside handleComplete can pass the same completion object
     * again.
     */
    private EOSCamera.EOSCompleteOperation eosCompOperation = null;

	/**
	 * Only for a BLE handover, meaning BLE SSID and CIP are both known and the pairing manager
	 * exists, is the requested function fetched next.
	 */
	private void checkShowNextActivity() {
		if( mWifiCon != null && mWifiCon.getBleSsid() != null && mWifiCon.getBleCip() != null && BlePairingManager.getInstance() != null){

			BlePairingManager.getFunction();
		}
	}

	/**
	 * With at least one paired camera, the four remote items are unselected; with none, they are
	 * selected. For example, a paired count of 0 leaves all four selected.
	 */
	private void updateEnableForTopMenu() {

		updateBottomBar();

		if( BlePairingManager.getPairedCameraCount() > 0){
			getActivity().findViewById(R.id.topmenu_pull).setSelected(false);
			getActivity().findViewById(R.id.topmenu_rc).setSelected(false);
			getActivity().findViewById(R.id.topmenu_remote).setSelected(false);
			getActivity().findViewById(R.id.topmenu_camera_settings).setSelected(false);
			if(DEBUG){
				Log.w(TAG, "onBleConnected : setSelected(false) 有効");
			}
		} else {
			getActivity().findViewById(R.id.topmenu_pull).setSelected(true);
			getActivity().findViewById(R.id.topmenu_rc).setSelected(true);
			getActivity().findViewById(R.id.topmenu_remote).setSelected(true);
			getActivity().findViewById(R.id.topmenu_camera_settings).setSelected(true);
			if(DEBUG){
				Log.w(TAG, "onBleConnected : setSelected(true) 無効");
			}
		}
	}

	@Override
	public boolean isShowBleAnyDialog() {
		return isShowDialogOnSearch();
	}

	@Override
	public void onStartBlePairing() {
		cancelAndExecuteAlarmForBlePairing(getActivity(), false);
	}

	/**
	 * Posted 10 ms later on the UI handler. While the dialog is open, the PTP search is paused and
	 * the camera is blocked; closing restores both and releases the latch.
	 */
	@Override
	public void onCancelBlePairing(boolean isNeedDialog) {

		if(isNeedDialog) {

			class ShowDialogTask implements Runnable{
				@Override
				public void run() {

					mBlePairingCancelDlg = new DialogManager(new DialogListener() {
						@Override
						public void onOpenDialog() {
							ER4CC.getInstance().searchCamera(false);
							CmnUtil.setBlockCameraStatus(true);
							CmnUtil.setDialogOnSearchSurface(mBlePairingCancelDlg);
						}

						@Override
						public boolean onCloseDialog(DialogResult result) {
							ER4CC.getInstance().searchCamera(true);
							CmnUtil.setBlockCameraStatus(false);
							CmnUtil.setDialogOnSearchSurface(null);
							mBlePairingCancelDlg = null;

							if (mClickedFlg) {
								mClickedFlg = false;
							}
							return true;
						}
					});

					String message = getActivity().getString(R.string.Message_UIAlert_BleCamera_PairingCanceledByCamera);

					mBlePairingCancelDlg.create(getActivity(), null, null, message, R.string.Common_AnyCtrl_OK, 0, true);
				}
			}

			mHandlerUI.postDelayed(new ShowDialogTask(), 10);

		} else {
			if (mClickedFlg) {
				mClickedFlg = false;
			}
		}
	}

	/**
	 * Any state change stops the pairing timeout. The menu updates are posted because this
	 * callback may not run on the UI thread.
	 */
	@Override
	public void onBleConnectStateChanged(BlePairingManager.status aStatus) {
		cancelAndExecuteAlarmForBlePairing(getActivity(), false);

		if( aStatus == BlePairingManager.status.INITIALIZED ){
			CmnUtil.setSaveCameraFlag(getActivity(), 31);
		}

		mHandlerUI.post(new Runnable() {
			@Override
			public void run() {
				updateTopMenu();
				updateEnableForTopMenu();
			}
		});
	}

	@Override
    public boolean isActivityForeground(){
        return isForeground;
    }

	/**
	 * The pairing alarm is reset, and with isStartTimer it is re-armed for three minutes after
	 * registering the receiver. A bare AlertDialog is wrapped in a DialogManager. If a search
	 * dialog is already showing, the new one is dismissed; otherwise it is tracked and blocks the
	 * camera.
	 */
	public void onShowBleDialog(Object object,boolean isStartTimer){
		if (DEBUG) {Log.d(TAG, "onShowBleDialog");}
		cancelAndExecuteAlarmForBlePairing(getActivity(), false);

		if(isStartTimer){
			setTimerReceiver(getActivity());
			cancelAndExecuteAlarmForBlePairing(getActivity(), true);
		}

		ER4CC.getInstance().searchCamera(false);
		CmnUtil.setBlockCameraStatus(true);

		DialogManager dialog = null;
		if (object instanceof DialogManager) {
			dialog = (DialogManager) object;
		} else if (object instanceof AlertDialog) {
			dialog = new DialogManager(null);
			dialog.setDialog((AlertDialog) object);
		}

		if (isShowDialogOnSearch()) {
			dialog.dismiss();
		} else {
			CmnUtil.setDialogOnSearchSurface(dialog);
			mBlePairingManagerDlg = dialog;
		}
	}

	/**
	 * Undoes onShowBleDialog: stops the pairing alarm, resumes the PTP search, unblocks the camera
	 * and releases the latch.
	 */
	public void onCloseBleDialog() {
        if (DEBUG) {Log.d(TAG, "onCloseBleDialog");}
        cancelAndExecuteAlarmForBlePairing(getActivity(), false);
        ER4CC.getInstance().searchCamera(true);

        CmnUtil.setBlockCameraStatus(false);
        CmnUtil.setDialogOnSearchSurface(null);
        mBlePairingManagerDlg = null;
        if (mClickedFlg) {
            mClickedFlg = false;
        }
    }

    public void onClearReinitialized() {
        mClickedFlg = false;
    }

    /**
     * Replaces mWifiCon with a manager built from the handover's credentials after stopping the
     * other searches, then joins the camera's access point. If the join fails to start, the error
     * dialog opens.
     */
    @Override
    public void onResultForWifiHandoverReq(boolean isSuccess, String ssid, String pass, String mac, String cip, int waitTime) {
		ImageLinkUtil.stopServiceContext();
	    ER4CC.getInstance().searchCamera(false);

		mWifiCon = WifiConnectionManager.getInstance(isSuccess, ssid, pass, mac, cip, waitTime);

		final boolean isErr = !mWifiCon.startWifiConnection(getActivity(), this);
		if (isErr) {
			if (DEBUG) {
				Log.e(TAG, "ERROR : " + CmnInfo.TouchConnectionStatus.errorcode);
			}
			showConnectionErrDialog(CmnInfo.TouchConnectionStatus.errorcode);
		}
	}

	/**
	 * Posted to the UI thread and active only when a Wi-Fi manager exists. cancelNfcConnection may
	 * return early while NFC or Wi-Fi is still waiting, but the handover error dialog opens either
	 * way.
	 */
	@Override
	public void onCanceledWifiHandover() {
		mHandlerUI.post(new Runnable() {
			@Override
			public void run() {

				if(mWifiCon != null){

					cancelNfcConnection();

					mBleHandOverErrorDialog = new DialogManager(new DialogListener() {
						@Override
						public void onOpenDialog() {
							ER4CC.getInstance().searchCamera(false);

							CmnUtil.setBlockCameraStatus(true);
							CmnUtil.setDialogOnSearchSurface(mBleHandOverErrorDialog);
						}

						@Override
						public boolean onCloseDialog(DialogResult result) {
							ER4CC.getInstance().searchCamera(true);

							CmnUtil.setBlockCameraStatus(false);
							CmnUtil.setDialogOnSearchSurface(null);
							mBleHandOverErrorDialog = null;

							if (mClickedFlg) {
								mClickedFlg = false;
							}
							return true;
						}
					});

					String message = getActivity().getString(R.string.Message_UIAlert_BleCamera_HandoverError);

					mBleHandOverErrorDialog.create(getActivity(), null, null, message, R.string.Common_AnyCtrl_OK, 0, true);
				}
			}
		});
	}

	/**
	 * Posted to the UI thread. While it is open, the PTP search is paused; closing clears
	 * mIsBleErrorDialogRequest, so later session-off events can show the start-failed dialog.
	 */
	private void showRecNgForUsbDialog(){

		mHandlerUI.post(new Runnable() {
			@Override
			public void run() {
				mBleRecNgForUsbDialog = new DialogManager(new DialogListener() {
					@Override
					public void onOpenDialog() {
						ER4CC.getInstance().searchCamera(false);
						CmnUtil.setBlockCameraStatus(true);
						CmnUtil.setDialogOnSearchSurface(mBleRecNgForUsbDialog);
					}

					@Override
					public boolean onCloseDialog(DialogResult result) {
						ER4CC.getInstance().searchCamera(true);
						CmnUtil.setBlockCameraStatus(false);
						CmnUtil.setDialogOnSearchSurface(null);
						mBleRecNgForUsbDialog = null;
						mIsBleErrorDialogRequest = false;
						return true;
					}
				});

				String message = getActivity().getString(R.string.Message_UIAlert_BleCamera_HandoverError);

				mBleRecNgForUsbDialog.create(getActivity(), null, null, message, R.string.Common_AnyCtrl_OK, 0, true);
			}
		});
	}

	/**
	 * Decided on the UI thread when the post runs. It is skipped when a lens dialog exists or an
	 * error dialog request is pending, and in that case the request flag is consumed, so only one
	 * OFF event is suppressed.
	 */
	private void showBleRemoteControlStartNgDialog(){
		mHandlerUI.post(new Runnable() {
			@Override
			public void run() {

				if( !BlePairingManager.isLensErrorDialogExisted() && !mIsBleErrorDialogRequest) {
					mBleRemoteControlStartNgDialog = new DialogManager(new DialogListener() {
						@Override
						public void onOpenDialog() {
							ER4CC.getInstance().searchCamera(false);
							CmnUtil.setBlockCameraStatus(true);
							CmnUtil.setDialogOnSearchSurface(mBleRemoteControlStartNgDialog);
						}

						@Override
						public boolean onCloseDialog(DialogResult result) {
							ER4CC.getInstance().searchCamera(true);
							CmnUtil.setBlockCameraStatus(false);
							CmnUtil.setDialogOnSearchSurface(null);
							mBleRemoteControlStartNgDialog = null;

							if (mClickedFlg) {
								mClickedFlg = false;
							}
							return true;
						}
					});

					String message = getActivity().getString(R.string.Message_UIAlert_BleRemoteControl_StartError);

					mBleRemoteControlStartNgDialog.create(getActivity(), null, null, message, R.string.Common_AnyCtrl_OK, 0, true);

				} else {
					if (DEBUG) {Log.i(TAG, "showBleRemoteControlStartNgDialog Lens Dialog Requested [ LensError : " + BlePairingManager.isLensErrorDialogExisted() + " / DialogRequest : "+ mIsBleErrorDialogRequest  +" ]");}
					mIsBleErrorDialogRequest = false;
				}
			}
		});
	}

	/**
	 * Poll period of 10 s for the Bluetooth retry and the BLE checker. The 200 ms wait delays the
	 * reaction to Bluetooth adapter broadcasts.
	 */
	private final static long BLE_CHECK_INTERVAL_TIME = 10 * 1000;
	private static final long BLE_STATE_CHANGE_WAIT_TIME = 200;

	private ProgressBar mProgress1;
	private ProgressBar mProgress2;
	private ProgressBar mProgress3;

	/**
	 * Non-null from showNwProgressDialog until closeNwProgressDialog; isShowNwDialog follows the
	 * same span.
	 */
	private AlertDialog.Builder mNwBuilder = null;
	private AlertDialog mNwDialog = null;
	private boolean isShowNwDialog = false;

	ImageView mIv1 = null;
	ImageView mIv2 = null;
	ImageView mIv3 = null;

	/**
	 * Actions for the two alarms. ALERM_TIME_VALUE is 3 × 60 × 1000 = 180000 ms.
	 */
	private final String ALRM_TIMEOUT_FOR_BLE_PAIRING = "jp.co.fenrovex.ic.cameraconnect.ALRM_TIMEOUT_FOR_BLE_PAIRING";
	private final String ALRM_TIMEOUT_ACTION = "jp.co.fenrovex.ic.camcomapp.cw.ALRM_TIMEOUT_ACTION";
	private final int ALERM_TIME_VALUE = 3 * 60 * 1000;

	/**
	 * Connectivity state as of the last checkWifiStatus call, used as the cached side of its
	 * comparisons.
	 */
	private boolean mIsWifiConnected = false;
	private String mCurrentSSID = null;
	private boolean mIsValidWifiTethering = false;

	private DialogManager mNoNetworkDlg = null;

	/**
	 * Set while a direct PTP connection attempt is in flight. It is cleared on completion, on
	 * cancel and on timeout.
	 */
	private boolean isProcessingDirectConnect = false;

	/**
	 * Replaced by onResultForWifiHandoverReq with a manager for the handover's network.
	 */
	private WifiConnectionManager mWifiCon = WifiConnectionManager.getInstance();
	private NfcConnectionManager mNfcCon = NfcConnectionManager.getInstance();

	/**
	 * checkNoNetworkDialog waits for this flag, so the Bluetooth alert comes before the no-network
	 * alert.
	 */
	private boolean isAlreadyCheckBle = false;

	/**
	 * Delay of 500 ms so that the final all-checked progress state is visible before the dialog
	 * closes.
	 */
	private int WAIT4DISMISS_PROGRESS = 500;
	private final Handler dissmissNwProgressDialogHanlder = new Handler();
	private final Runnable dismissNwProgressDialogTask = new Runnable() {
		@Override
		public void run() {
			closeNwProgressDialog();
		}
	};

    /**
     * -1 means no step has been shown yet; updateNwProgressDialog accepts only 0 from this state.
     */
    private int mCurrentHandoverProgressDegree = -1;

	protected BroadcastReceiver timeoutReceiver = null;

    /**
     * Set while a lens or USB error dialog has been requested, so that
     * showBleRemoteControlStartNgDialog skips its own dialog.
     */
    private boolean mIsBleErrorDialogRequest = false;
    /**
     * Bluetooth broadcasts read the state now and act 200 ms later, unless a search dialog is
     * showing: ON reloads the surface, and OFF refreshes the menus. Wi-Fi broadcasts are ignored
     * while the manager is switching Wi-Fi off and on. When they change the connectivity picture,
     * a toast appears if there is an IP address and no progress dialog. Progress then moves to
     * step 2 and the camera is connected, and finally the image-link info resets and the surface
     * reloads. Every Wi-Fi broadcast that is not ignored ends with changeWifiStatusToWaiting.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
            if (DEBUG) {Log.v(TAG, "BroadcastReceiver.onReceive");}

            if (intent != null) {
            	String action = intent.getAction();
                if (action != null) {
                    if (DEBUG) {Log.i(TAG, "BroadcastReceiver.onReceive action="+action);}

                    boolean isWifiChanged = false;
                    boolean isCameraApConnected = false;

                    try{
						if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

							final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

							mHandlerUI.postDelayed(new Runnable() {
								public void run() {

									if (DEBUG) {Log.i(TAG, "BroadcastReceiver.onReceive Bluetooth state[ " + BluetoothAdapter.getDefaultAdapter().isEnabled() + " ]");}

									if(isShowDialogOnSearch()){
										return;
									}

									if (state == BluetoothAdapter.STATE_ON) {

										if (DEBUG) {Log.d(TAG, "BroadcastReceiver.onReceive --- showSplashBaseActivity(SEARCH_VIEW)");}
										SplashActivity.showSplashBaseActivity(getActivity(), 2);

									} else if (state == BluetoothAdapter.STATE_OFF) {

										if (DEBUG) {Log.d(TAG, "BroadcastReceiver.onReceive --- updateTopMenu() / updateBottomBar()");}
										updateTopMenu();
										updateBottomBar();
									}
								}
							}, BLE_STATE_CHANGE_WAIT_TIME);

						} else {
							if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
									|| action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")
									|| action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
									|| action.equals("jp.co.fenrovex.ic.camcomapp.cw.WIFI_STATE_CHANGED_ACTION")
									|| action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

								if (mWifiCon.isDoingWifiOffOn()) {
									return;
								}

								isWifiChanged = checkWifiStatus();
								isCameraApConnected = mWifiCon.isCameraApConnected();
							}

							if (isWifiChanged) {
								if (!CmnUtil.getIPAddress().equals("") && mNwDialog == null) {
									String message = getActivity().getString(R.string.cc_top_network_changed_status);
									ToastUtil.showToast(getActivity(), message, Toast.LENGTH_SHORT, true);
								}

								// Camera AP joined, NFC and Wi-Fi succeeded, and an IP address
								// held together mean the link is ready. The priority request runs
								// first when needed, and its callback connects. Otherwise only a
								// PTP camera is connected directly here.
								if (isCameraApConnected
										&& CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS
										&& CmnInfo.TouchConnectionStatus.wifiStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS
										&& mIsWifiConnected) {

									updateNwProgressDialog(2);

									if (CmnUtil.isNeedSetWifiPrioritySetting()) {
										requestWifiPrioritySetting();
									} else {
										if (mNfcCon.isPtpCamera()) {
											directConnectCamera();
										}
									}
								}

								ImageLinkUtil.setInitRequestInfo();
								ImageLinkUtil.setInitDeviceInfo();
								SplashActivity.showSplashBaseActivity(getActivity(), 2);

							} else if (isCameraApConnected
									&& CmnInfo.TouchConnectionStatus.wifiStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS
									&& !CmnUtil.getIPAddress().equals("") && mIsWifiConnected) {

								updateNwProgressDialog(2);

								if (CmnUtil.isNeedSetWifiPrioritySetting()) {
									requestWifiPrioritySetting();
								} else {
									directConnectCamera();
								}
							}
							changeWifiStatusToWaiting();
						}
                    } catch(Exception e) {
                        e.printStackTrace();
                        if( DEBUG) { Log.e(TAG, "BroadcastReceiver.onReceive exception message=" + e.getLocalizedMessage()); }
                    }
                }
            }
		}
	};

}
