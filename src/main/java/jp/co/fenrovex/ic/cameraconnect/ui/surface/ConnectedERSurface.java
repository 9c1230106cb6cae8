/*
 * Drives the top menu shown inside SplashActivity while a camera is connected through ER4CC and
 * EOSCore, and routes the user or the camera to the next screen. onAttach resets shared app flags
 * and per-connection data, and onResume then picks one path: back to the search splash when the
 * camera is gone, into DownloadViewActivity when a push download is running, cancelled or
 * finished, or the normal menu with listeners registered and optional BLE, GPS and NFC follow-ups.
 * onClickView checks card, lock, recording and mode state before opening pull, remote capture,
 * settings, location or disconnect flows. handleEvent reacts to disconnects, push requests and
 * property changes. mProcessingFlag is the one menu lock shared by clicks, dialogs, delayed
 * runnables and transitions.
 */
package jp.co.fenrovex.ic.cameraconnect.ui.surface;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.EOSStorageInfo;

import java.util.ArrayList;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsInfoSendFunction;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PtpEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PtpEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.rc.PropertyTable;
import jp.co.fenrovex.ic.camcomapp.cw.rc.RC4CW;
import jp.co.fenrovex.ic.camcomapp.cw.rc.aesdk_util.EOSPropUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;
import jp.co.fenrovex.ic.camcomapp.cw.util.WifiConnectionManager;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.camcomapp.share.util.DestinationFlag;
import jp.co.fenrovex.ic.camcomapp.share.util.PtpPropUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.SupportUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;
import jp.co.fenrovex.ic.cameraconnect.LocationActivity;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.SplashActivity;
import jp.co.fenrovex.ic.cameraconnect.blepairing.BleCameraInfo;
import jp.co.fenrovex.ic.cameraconnect.camlist.CameraListManager;
import jp.co.fenrovex.ic.cameraconnect.camlist.ICameraItem;
import jp.co.fenrovex.ic.cameraconnect.event.CameraEventListener;
import jp.co.fenrovex.ic.cameraconnect.mode.CameraConnectModeStatus;
import jp.co.fenrovex.ic.eos.eosremote.DataManager;
import jp.co.fenrovex.ic.eos.eosremote.DownloadResizeInfo;
import jp.co.fenrovex.ic.eos.eosremote.DownloadViewActivity;
import jp.co.fenrovex.ic.eos.eosremote.DownloadWorker;
import jp.co.fenrovex.ic.eos.eosremote.ER4CC;
import jp.co.fenrovex.ic.eos.eosremote.TheApp;

//
//ConnectedERSurface=ER専用ConnectSurface
//ER連動機能以外の操作の実装は別の場所で実装する
//このクラスではER連動機能の操作と状態遷移のみを実装
//
public class ConnectedERSurface extends BaseSurface implements
CameraEventListener ,GpsEventListener,PtpEventListener
{
	// 状態遷移管理ステータス
	public enum ERSurfaceStatus {
        /**
         * NEUTRAL is restored on every attach and resume; the other values record which screen the
         * surface last handed off to, with TRANSITIONING_SEARCH set whenever the camera is found
         * missing or disconnects.
         */
        NEUTRAL,
        TRANSITIONING_SPLASH,
        TRANSITIONING_SEARCH,
        TRANSITIONING_SETTING,
        TRANSITIONING_PUSH,
        TRANSITIONING_PULL,
        REMOTECAPTURE,
        TRANSITIONING_CAMERA_SETTINGS
    };
    
    // 遷移ステータス変更用ステータス
	private ERSurfaceStatus currentERSurfaceStatus;

	// コンテキスト
	private SplashActivity m_activity;

	// カメラリストマネージャ
	private CameraListManager m_camListMngr;

	// カメラアイテム
	private ICameraItem m_itfCamItem;

	// リモートキャプチャーイベント受信用ハンドラ
	private Handler rcEventHandler;

	/**
	 * Set before pull and remote-capture handling and before the automatic location send;
	 * sendAutoSendLocation does nothing while it is false, and onAttach resets it for each
	 * connection.
	 */
	private boolean mPullOpen = false;

	// 電源をOFF状態にするか
	private boolean mPowerOff = false;

	//外部公開用メソッド
	public Activity getParentActivity(){
		return m_activity;
	}
	
	/**
	 * Read once when the class loads; every Log call in this class is gated on it.
	 */
	private static boolean DEBUG = CmnUtil.getLogStatus();

	private static String TAG = "ConnectedERSurface";

	/**
	 * Shared singleton; in this class status 1 means connected, which onAttach sets when ER4CC
	 * reports a connected camera and otherwise replaces with 0.
	 */
	private static CameraInfo cameraInfo = CameraInfo.getInstance();

	/**
	 * Every delayed step in this class runs through this handler: the touch-and-go poll,
	 * disconnect retries and the delayed push-mode changes.
	 */
	private final Handler mHandlerUI = new Handler();

	/**
	 * Menu lock: onClickView ignores clicks while it is true. A branch that starts a transition
	 * leaves it set; failures, onDialogClose, onDetach and a resume after a transition clear it.
	 */
	protected boolean mProcessingFlag = false;

	/**
	 * Milliseconds to wait before calling executeDisconnectEOSCamera again after the camera
	 * answers busy.
	 */
	public static final int DISCONNECT_INTERVAL_TIME = 2000;

	/**
	 * Milliseconds between checks in touchAndGoNextActivity while it waits for the push-mode
	 * property event.
	 */
	public static final int TOUCH_AND_GO__INTERVAL_TIME = 100;
	
	/**
	 * Bit mask persisted through CmnUtil; onAttach ORs in 1 and onResume ORs in 2 for a camera
	 * with GPS mobile link, so other bits already stored are kept.
	 */
	private int saveCameraFlag;
	
	/**
	 * Copied from the camera's touch-transfer state on resume; when true, onPause going home
	 * leaves direct event receive in DownloadWorker switched on.
	 */
	private boolean mIsTouchTrans = false;
	
	/**
	 * Static, but replaced with a new instance on each onAttach, so it always belongs to the
	 * latest activity passed in.
	 */
	private static GpsInfoSendFunction gpsInfoSend;

	/**
	 * pullStartERNotify compares this with the location button ID to decide whether to open
	 * LocationActivity first, and resets it to 0 afterwards.
	 */
	private int mPullRequestButtonID;
	
	//NFCタグのデータ書き換え関係
	private boolean mIsErrorNfcRewrite = false;
	/**
	 * Compared with the camera model ID written as lowercase hex; NFC data is checked for a
	 * mismatch only when the two strings are equal.
	 */
	private String EOS_REWRITE_MID = "3740000";
	/**
	 * Set in onResume from the method of the same name, read by shouldShowNfcRewriteDialog, and
	 * cleared once the rewrite dialog has been created so it is offered once.
	 */
	private boolean isMismatchNfcData;
	
	/**
	 * True once DownloadViewActivity has been started from this surface; onPause then skips both
	 * the push-mode reset and the event-receive change.
	 */
	boolean isPushTransferStarted = false;
	
	/**
	 * Keeps the GPS flag setup and automatic location send to one run per surface instance; a
	 * touch transfer or BLE handover also sets it so the step is skipped.
	 */
	private boolean isAlreadyshownConfirmGpsInfoSend = false;
	
	/**
	 * Snapshot of gpsInfoSend's pending-result flag taken in onResume; when true, the GPS result
	 * alert takes priority over the save-result messages.
	 */
	private boolean showResultGpsInfoSend = false;
	
	/**
	 * Last result of the asynchronous storage query that isExistInStorage starts for DC cameras;
	 * it is updated only when that query reports error ID 0.
	 */
	private boolean mIsExistInStorage = false;
	
	/**
	 * touchAndGoNextActivity keeps polling until this is true; it becomes true on a push-mode
	 * property change to 1 or in onPause.
	 */
	private boolean isReceivedPropertyChanged = false;
	
	@Override
	public int getSurfaceType(){
		// Type number that identifies this surface; other surfaces receive such a number as
		// oldSurfaceType in onAttach.
		return 4;
	}

	// ステータス取得
	public ERSurfaceStatus getCurrentSurfaceStatus(){
		return currentERSurfaceStatus;
	}

	// ステータス変更
	public void setCurrentSurfaceStatus(ERSurfaceStatus currentSurfaceStatus){
		this.currentERSurfaceStatus = currentSurfaceStatus;
	}

	/**
	 * @return rcEventHandler
	 */
	public Handler getRcEventHandler()
	{
		return rcEventHandler;
	}
	/**
	 * @param rcEventHandler セットする rcEventHandler
	 */
	public void setRcEventHandler(Handler rcEventHandler)
	{
		this.rcEventHandler = rcEventHandler;
	}

	@Override
	public void onAttach(SplashActivity activity, int oldSurfaceType, Bundle savedInstanceState){
		
		// Must run first: the base class stores the activity that getActivity returns at the next
		// steps.
		super.onAttach(activity, oldSurfaceType, savedInstanceState);

		if(DEBUG) Log.v(TAG,
				"NewApp::ConnectedERSurface#onAttach(oldSurfaceType:" + oldSurfaceType + ", savedInstanceState:" + savedInstanceState + ")");

		// Aligns the shared CameraInfo status with ER4CC, and marks the connect mode as PTP only
		// when a camera is connected.
		if(ER4CC.getInstance().isConnectedCamera()==true)
		{
			if(cameraInfo.getStatus()!=1)
			{
				cameraInfo.setStatus(1);
			}
			
			CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.CONNECTED_PTP);
			
		}
		else
		{
			cameraInfo.setStatus(0);
		}

		// Cached as SplashActivity so the show...in_ER transition methods can be called on it
		// directly.
		m_activity = super.getActivity();
		
		// カメラリストマネージャを取得
		m_camListMngr = CameraListManager.getInstance();
		// カメラアイテムを取得
		m_itfCamItem = m_camListMngr.connectionState2ICameraItem(true);
		
		/* モバイルリンク */
		gpsInfoSend = new GpsInfoSendFunction(activity);
		
		//対応カメラ更新
		saveCameraFlag = CmnUtil.getSaveCameraFlag(activity);
		// ORs in bit value 1 and stores the mask again; for example a stored 2 becomes 3 and a
		// stored 1 stays 1.
		saveCameraFlag |= 1;
		CmnUtil.setSaveCameraFlag(activity, saveCameraFlag);
		// The parsed version is compared with 1301; for example 1301 or 1400 records that a
		// 1301-or-later model has been connected, while 1300 records nothing.
		int version = CmnUtil.parseCameraVersion(cameraInfo);
		if (1301 <= version) {
			CmnUtil.setHasConnectedTo1301LaterModel(activity, true);
		}
		
		// DC用の転送フラグを初期化
		CmnUtil.setDuringPush(false);

		// GPS情報送信中フラグを初期化
		CmnUtil.setGpsListSendStatus(false);

		// Per-connection reset so nothing left over from an earlier connection locks the menu or
		// opens the pull path.
		mPullOpen = false;
		mProcessingFlag = false;
		currentERSurfaceStatus = ERSurfaceStatus.NEUTRAL;
		
		TextView userMessage = (TextView)activity.findViewById(R.id.topmain_message_Text);
		userMessage.setText(getActivity().getString(R.string.cc_top_nemu_select_announce));
		
		updateTopMenu();
		
		//カメラ名称
		if( "".equals(CmnUtil.getCameraName())){
			// Only runs when no camera name is stored; it takes the connected item's nickname, or
			// stores an empty string when there is no connected item.
			ICameraItem camera = m_camListMngr.connectionState2ICameraItem(true);
			if(camera!=null){
				CmnUtil.setCameraName(camera.getNickName());
			}else{
				CmnUtil.setCameraName("");
			}
		}
		
		// Runs after the name is set so the bottom bar shows the camera name.
		updateBottomBar();

		// ダウンロード済み＆ダウンロードリスト初期化
		DataManager.getInstance().clear();
		// Clears both downloaded items and pending push item IDs so the download screens start
		// empty for this connection.
		DataManager.getInstance().clearPushItemIdList();
		
		// 送信予定のリサイズサイズインデックスを取得して保存する
		EOSProperty availableImageSize = EOSCore.getInstance()
        		.getConnectedCamera().getAvailableImageSize();
		// getConnectedCamera is dereferenced without a null check in this step; when the camera
		// reports no available image sizes, resize info is initialized with null.
		if (availableImageSize != null) {
			DownloadResizeInfo.getInstance().initialize(
					(ArrayList)(availableImageSize.getData()));
		} else {
			DownloadResizeInfo.getInstance().initialize(null);
		}
		
        
        // A BLE function set before this connection marks the session as a BLE handover; onResume
        // and the disconnect event then close Wi-Fi with true, and onDetach clears the flag.
        if(SupportUtil.isSupportBleRemote(getActivity())){
        	if(BleCameraInfo.getInstance().getFunction() != BleCameraInfo.Function.NONE){
        		BleCameraInfo.isBleHandover = true;
        	}
        }
	
	}
	
	@Override
	public void onDetach() {

		// After detaching, the lock is cleared so a later attach starts unlocked.
		super.onDetach();

        if(DEBUG) Log.v(TAG, "NewApp::ConnectedERSurface#onDetach");

        // プロセッシングフラグをクリア
        mProcessingFlag = false;
        // Handover flag lasts only while this surface is attached.
        BleCameraInfo.isBleHandover = false;
	}

    @Override
    public void onResume()
    {
		// Path is chosen in order: lost camera returns to search, a running or cancelled download
		// opens DownloadViewActivity, otherwise the menu is prepared. A touch transfer opens the
		// download screen early regardless of that order.
		super.onResume();
		
        if (DEBUG)
            Log.v(TAG, "NewApp::ConnectedERSurface#onResume");
        
        EOSCamera connectedCamera = EOSCore.getInstance().getConnectedCamera();
        if (connectedCamera != null && connectedCamera.isConnected() == true) {
        	// タッチアンドトークの場合は『Downloaders一覧画面』へ遷移
        	mIsTouchTrans = connectedCamera.getTouchTranceState();
        	// For a touch transfer, marks GPS confirmation as done and Wi-Fi config for removal
        	// before opening the download list.
        	if (mIsTouchTrans == true) {
        		isAlreadyshownConfirmGpsInfoSend = true;
        		CmnInfo.TouchConnectionStatus.isNeedRemoveWifiConfig = true;
        		m_activity.showDownloadActivty();
        	}
        }
        
        /* モバイルリンク */
    	showResultGpsInfoSend = gpsInfoSend.getNeedMessage();
    	// Clears the pending flag after reading it so the GPS result alert appears at most once.
    	gpsInfoSend.setNeedMessage(false);
        
		// DCカメラの場合はモデルIDを設定する
        EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
        if (eosCam != null)
        {
	        // DC and DC_IML cameras register their model ID in PropertyTable; other camera types
	        // leave it unchanged.
	        EOSCamera.EOSCameraType type = eosCam.getTypeOfCamera();
	        if (type== EOSCamera.EOSCameraType.EOS_CAMERA_DC ||
	        		type   == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
	    		int nModelId = eosCam.getModelId();
	        	PropertyTable.setModelID(nModelId);
	        }
        }

        // カメラリストマネージャにListener登録
		m_camListMngr.addEventListener(this);

		// Hidden by default; only the normal menu branch shows it again, and only for model
		// version 1301 or later.
		View disconnectButton = getActivity().findViewById(
				R.id.topbar_disconnect);

		disconnectButton.setVisibility(View.INVISIBLE);

		// Coming back from any transition unlocks the menu, then the status returns to NEUTRAL.
		if (currentERSurfaceStatus != ERSurfaceStatus.NEUTRAL) {
			mProcessingFlag = false;
		}
		currentERSurfaceStatus = ERSurfaceStatus.NEUTRAL;

		EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();

		// No live camera: ends a successful NFC-touch connection (removing Wi-Fi config only if
		// flagged) or a BLE handover (always removing), returns to the search splash and stops
		// camera list events.
		if (eosCamera == null || !eosCamera.isConnected()) {
			if(CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS){
				WifiConnectionManager.getInstance().finishWiFiAction(CmnInfo.TouchConnectionStatus.isNeedRemoveWifiConfig );
				NfcConnectionManager.getInstance().finishNFCAction();
			}else if(BleCameraInfo.isBleHandover){	
				WifiConnectionManager.getInstance().finishWiFiAction(true );
			}
			SplashActivity.showSplashBaseActivity(getActivity(), 2);
			currentERSurfaceStatus = ERSurfaceStatus.TRANSITIONING_SEARCH;
			m_camListMngr.removeEventListener(this);

		} else if (DownloadWorker.getInstance()
				.getWorkingStatus() == 1) {
			// ダウンロード実行中
			
			Intent intent = new Intent(getActivity(), DownloadViewActivity.class);
			// Set before starting the activity so the onPause that follows skips the push-mode
			// reset.
			isPushTransferStarted = true;
			
			if (DEBUG)
	            Log.e(TAG,
				"--------- [ EXECUTING_DOWNLOAD ] DownloadViewActivity --------");

			// Download screen reads this extra to open in push mode; every path in this class that
			// opens it sets the extra.
			intent.putExtra("PushModeSelected", true);
			getActivity().startActivity(intent);

		} else {
			// Status -2 means cancelled; it reopens the download screen unless the camera is DC
			// and push mode is selected, in which case the normal menu branch runs and clears -2.
			EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
			// ダウンロードがキャンセルされた状態
			if (camera != null && (camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC
					|| PtpPropUtil.getSelectMode() != PtpPropUtil.SelectMode.PUSH_MODE)
					&& DownloadWorker.getInstance()
					.getWorkingStatus() == -2) {
	
				Intent intent = new Intent(getActivity(), DownloadViewActivity.class);
				isPushTransferStarted = true;
				
				if (DEBUG)
		            Log.e(TAG,
					"--------- [ DS -- CANCELED_DOWNLOAD ] DownloadViewActivity --------");

				intent.putExtra("PushModeSelected", true);
				getActivity().startActivity(intent);
				
			} else {

				// Same 1301 threshold as onAttach; for example version 1300 keeps the disconnect
				// button hidden.
				int modelVersion = parseCameraVersion(cameraInfo);

	            if(modelVersion >= 1301)
				{
					disconnectButton.setVisibility(View.VISIBLE);
				}
	            
				// Leaving settings and allowing single pull again for this menu visit.
				CmnUtil.setSettingStatus(false);
				CmnUtil.setPullSingleFlag(true);
	
				// Marks the app as active and the mode as PTP only when onAttach recorded a
				// connected camera.
				if (cameraInfo.getStatus() == 1) {
					CmnUtil.setAppStatus(true);
					CameraConnectModeStatus.setStatus(CameraConnectModeStatus.ConnectMode.CONNECTED_PTP);
				}

				// Clears the flag so a camera access-point disconnect is not reported again.
				if (CmnUtil.isDisconnectedCameraAP() == true) {
					CmnUtil.setDisconnectedCameraAP(false);
				}
		
				// カメラブロック中でない場合
				if (CmnUtil.getBlockCameraStatus() == false) {
					// Download処理の結果メッセージを出力
					if (showResultGpsInfoSend == true) {
						// Only one result message is shown per resume, in order: GPS send result,
						// no storage, failed to save all images, otherwise the save-end summary.
						// No storage and no save also reset the save count.
						gpsInfoSend.showAlertResult();
					} else if (CmnUtil.getNoStorage() == true) {
						CmnUtil.setNoStorage(false);
						// ストレージ無しなのでリサイズ終了回数を初期化
						CmnUtil.resetSaveCount();
						CmnUtil.showMessage(getActivity(), R.string.Message_UIAlert_NoStorage, true, false);
					} else if (CmnUtil.getNoSave() == true) {
						CmnUtil.resetSaveCount();
						CmnUtil.showMessage(getActivity(), R.string.Message_UIAlert_SaveImageFailedAll, true, true);
					} else {
						CmnUtil.showSaveEnd(getActivity(), false, false, false, CmnUtil.SaveResultStatus.SUCCESS);
					}
				}

				// 接続画面の待ちイベントをセット
				MyManualResetEventWithName eve = MyManualResetEventWithName
						.getInstance();
				// Signals any waiter on this name that the connected surface is alive; onPause
				// resets it.
				eve.set("WaitForConnectSurfaceAlive");
				CameraInfo.CameraStatus status = cameraInfo.getCameraStatus();
				// Multiple-camera status switches to the NFC touch-connected surface.
				if (status == CameraInfo.CameraStatus.MULTI) {
					getActivity().changeNfcTouchConnectedSurface(true);				
				}
				/* モバイルリンク */
				GpsEventNotifier.getInstance().setGpsEventListener(this);
				// Registers this surface for GPS and PTP notifications; a registration made by
				// another surface is replaced here.
				PtpEventNotifier.getInstance().setPtpEventListener(this);
				
				// Re-enables push transfer for the menu, and clears the started flag so a later
				// onPause disables it again.
				setPushTransferMode(1);
				isPushTransferStarted = false;
				// From here the download worker receives EOS events directly.
				DownloadWorker.getInstance().setDirectEosEventReceive(true);
				
				// ダウンロード終了済み
				if (DownloadWorker.getInstance()
						.getWorkingStatus() == 0) {
					// Status 0 means the download finished; the download screen is opened to show
					// the result.
					Intent intent = new Intent(getActivity(), DownloadViewActivity.class);
					isPushTransferStarted = true;
					if (DEBUG)
			            Log.e(TAG,
						"--------- [ FINISHED_DOWNLOAD ] DownloadViewActivity --------");
					intent.putExtra("PushModeSelected", true);
					getActivity().startActivity(intent);
					
					DownloadWorker.getInstance().setDirectEosEventReceive(true);
					
				} else if (DownloadWorker.getInstance()
						.getWorkingStatus() == -2) {
					// 内部ステータスをクリアする
					DownloadWorker.getInstance().clearWorkingStatus();
				}

				// A connected camera is still required; without it the surface goes back to
				// search, as in the first branch.
				if (EOSCore.getInstance().getConnectedCamera() != null) {
					// BLE path: shows the BLE name, locks the menu and polls
					// touchAndGoNextActivity so the requested function opens once the camera
					// permits push.
					if (SupportUtil.isSupportBleRemote(getActivity()) && 
							BleCameraInfo.getInstance().getFunction()!= BleCameraInfo.Function.NONE) {
						if(BleCameraInfo.getInstance().getName() != null){
							CmnUtil.setCameraName(BleCameraInfo.getInstance().getName());
							updateBottomBar();
						}
						// Lock is kept until touchAndGoNextActivity clears it just before it
						// simulates the button click.
						mProcessingFlag = true;
						mHandlerUI.postDelayed(new Runnable()
				        {
				            public void run()
				            {
				            	touchAndGoNextActivity();
				            }
				        }, ConnectedERSurface.TOUCH_AND_GO__INTERVAL_TIME);
					
						// Highlights the remote menu item while the BLE function is pending.
						getActivity().findViewById(R.id.topmenu_remote).setSelected(true);
					
						// In the BLE path, GPS support only records bit 2 and the operating flag;
						// the auto send is not started here.
						if (EOSCore.getInstance().getConnectedCamera().getIsSupportGpsMobileLink()) {
							if(!isAlreadyshownConfirmGpsInfoSend){
								saveCameraFlag = CmnUtil.getSaveCameraFlag(m_activity);
								saveCameraFlag |= 2;
								CmnUtil.setSaveCameraFlag(m_activity, saveCameraFlag);
								CmnUtil.setGpsOperatingStatus(true);
							}
						}
					
						isAlreadyshownConfirmGpsInfoSend = true;
						
					}else{
						
						/* モバイルリンク */
						if (EOSCore.getInstance().getConnectedCamera().getIsSupportGpsMobileLink()) {
							// First visit with GPS mobile link: records bit 2, marks GPS active,
							// refreshes the menu and, outside the China destination and when
							// limited mode is not -1, opens pull and starts the automatic send.
							if(!isAlreadyshownConfirmGpsInfoSend){
								saveCameraFlag = CmnUtil.getSaveCameraFlag(m_activity);
								saveCameraFlag |= 2;
								CmnUtil.setSaveCameraFlag(m_activity, saveCameraFlag);
								
								// GPS関連動作中フラグを設定(初期状態)
							    CmnUtil.setGpsOperatingStatus(true);
							    updateTopMenu();
							    
							    if(!DestinationFlag.isForChina(getActivity().getApplicationContext())){
							    	if(EOSCore.getInstance().getConnectedCamera().getShowLimitedMode() != -1)
							    	{
										// sendAutoSendLocation does nothing unless mPullOpen is
										// true, so it is set first.
										mPullOpen = true;
										/* 自動送信機能 */
										sendAutoSendLocation();
										isAlreadyshownConfirmGpsInfoSend = true;
							    	}
								}
							}
						}		
					}	
					
					// Computed once per resume; shouldShowNfcRewriteDialog reads the field rather
					// than calling the method again.
					isMismatchNfcData = isMismatchNfcData();

				    // Dialog ID 7 marks the rewrite confirmation; the rewrite flags are reset so
				    // handleEvent reports success when the NFC property later changes.
				    if (shouldShowNfcRewriteDialog()){
						View dlgView = null;
					    int positiveButtonId = R.string.Common_AnyCtrl_OK;
						int negativeButtonId = R.string.Common_AnyCtrl_Cancel;
			            String message = getActivity().getString(R.string.Message_UIAlert_RewriteNfcTagDataViaWifi);
				    	mClickedMessageDlg.create(getActivity(), dlgView, null, message, positiveButtonId, negativeButtonId, true);
				    	mClickedMessageDlg.setId(7);
				    	mIsRewritingNfcDataViaWifi = true;
				    	mIsErrorNfcRewrite = false;
				    	isMismatchNfcData = false;
				    } 
				    
				} else {
					SplashActivity.showSplashBaseActivity(getActivity(), 2);
					currentERSurfaceStatus = ERSurfaceStatus.TRANSITIONING_SEARCH;
					m_camListMngr.removeEventListener(this);
				}
			}
		}
    }

    /**
     * Runs every TOUCH_AND_GO__INTERVAL_TIME ms until isReceivedPropertyChanged is true, then
     * unlocks the menu and replays the click for the BLE function. NONE or any other function
     * clicks nothing, but the BLE info is still cleared. onClickView itself returns early unless
     * the activity is in the foreground and no other run is pending.
     */
    private void touchAndGoNextActivity(){

    	if(isReceivedPropertyChanged){
    		mProcessingFlag = false;
    		if(BleCameraInfo.getInstance().getFunction() == BleCameraInfo.Function.THUMBNAIL_VIEW){
				View view = getActivity().findViewById(R.id.topmenu_pull);
				onClickView(view);
			}else if(BleCameraInfo.getInstance().getFunction() == BleCameraInfo.Function.REMOTE_CAPTURE){
				View view = getActivity().findViewById(R.id.topmenu_rc);
				onClickView(view);
			}else if(BleCameraInfo.getInstance().getFunction() == BleCameraInfo.Function.CAMERA_SETTING){
				View view = getActivity().findViewById(R.id.topmenu_camera_settings);
				onClickView(view);
			}else if(BleCameraInfo.getInstance().getFunction() == BleCameraInfo.Function.LOCATION_ADD){
				View view = getActivity().findViewById(R.id.topmenu_send);
				onClickView(view);
			}
			BleCameraInfo.clearInstance();
    	}else{
    		mHandlerUI.postDelayed(new Runnable()
			{
				public void run()
				{
					touchAndGoNextActivity();
				}
			}, ConnectedERSurface.TOUCH_AND_GO__INTERVAL_TIME);
    	}		
    }

    @Override
    public void onPause(SplashActivity.SplashNextRunStatus isNextRun,boolean isHome)
    {
    	// Base pause runs first, then the surface releases its hold on the camera.
    	super.onPause(isNextRun,isHome);

        if(DEBUG) Log.v(TAG, "NewApp::ConnectedERSurface#onPause(isNextRun:" + isNextRun + ", isHome:" + isHome + ")");

    	// App is marked inactive only when the user is going to the home screen.
    	if(isHome){
    		// アプリがアクティブではない設定を通知
    		CmnUtil.setAppStatus(false);
	}
			
    	// 接続画面の待ちイベントをリセット
    	MyManualResetEventWithName eve = MyManualResetEventWithName.getInstance();
    	// Waiters on this name block again until the next onResume sets it.
    	eve.reset("WaitForConnectSurfaceAlive");
		
    	// Without a started push transfer: moving to another screen disables push mode after 20
    	// ms; staying home stops direct event receive unless this is a touch transfer.
    	if ( !isPushTransferStarted ) {
    		if(isNextRun != SplashActivity.SplashNextRunStatus.GO_HOME) {
				mHandlerUI.postDelayed(new Runnable() {
					public void run() {
						setPushTransferMode(0);
					}
				}, 20);
			}
			else
			{
				if(!mIsTouchTrans)
				{
		        	DownloadWorker.getInstance().setDirectEosEventReceive(false);
				}
			}
		}
    	// Stops camera list events while paused; handleEvent also uses this registration to decide
    	// whether to ignore events.
    	m_camListMngr.removeEventListener(this);
    	
    	// Forces any pending touch-and-go poll to finish on its next tick.
    	isReceivedPropertyChanged = true;
    }

    @Override
    public void onClickView(View view) {
    	// Base handling runs before the lock checks below.
    	super.onClickView(view);

		if(DEBUG) Log.v(TAG, "NewApp::ConnectedERSurface#onClickView mProcessingFlag=" + mProcessingFlag);
		// Clicks count only when no other transition is pending (next run is GO_HOME) and the
		// activity is in the foreground.
		if(getActivity().isNextRun() != SplashActivity.SplashNextRunStatus.GO_HOME){
			return;
		}
		//ForegroundかBackgroundか
		if(!isForeground){
			if(DEBUG) Log.v(TAG, "onClickView() is background.");
			return;
		}

        // ブロック中か確認
        if (mProcessingFlag == false && mClickedMessageDlg.isShowing() == false
        		&& !CmnUtil.getBlockCameraStatus()) {

            // Lock is taken before the button is identified; each branch either keeps it while a
            // transition starts or clears it, and a shown dialog keeps it until onDialogClose.
            boolean dlg = false;
            String message = null;
            View dlgView = null;
            int positiveButtonId = R.string.Common_AnyCtrl_OK;
            int negativeButtonId = 0;

            mProcessingFlag = true;

            boolean isProtected = false;
            boolean isCardExists = false;

            // A card counts as present only if the current storage is in the camera; read-only
            // access marks it protected.
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            if(camera != null){
	        		EOSStorageInfo storageInfo = camera.getCurrentStorageInfo();
	        	if(storageInfo != null && storageInfo.isStorageInCamera()){
	        		// Card有り
	                isCardExists = true;
	        		//Card Lockされてないか？
		            if(storageInfo.getAccess() == EOSStorageInfo.EOSAccessType.EOS_ACCESS_READ){
		                isProtected = true;
		            } 
	            }
            }

            int resId = view.getId();

            // Settings dismisses any open message dialog first, then leaves the lock set during
            // the transition.
            if (resId == R.id.topbar_button) {
    			// なんらかのダイアログが出力されている場合、消す
    			if(mClickedMessageDlg.isShowing()){
    				mClickedMessageDlg.dismiss();
    			}
                CmnUtil.setSettingStatus(true);
            	getActivity().showSettingActivity();
                currentERSurfaceStatus = ERSurfaceStatus.TRANSITIONING_SETTING;
            }

            /** 画像を取り込む：pullボタン */
            else if (resId == R.id.topmenu_pull) {

            	// Pull checks run in order: no card, limited mode -1, movie recording (toast and
            	// unlock), no images, then startPull. The final branch shows the
            	// setting-not-supported message.
            	if(!mPullOpen){
            		mPullOpen = true;
            	}

            	//Card無い
                if(!isCardExists){
                    message = getActivity().getString(R.string.Message_UIAlert_VacantMemoryCard);
                    dlg = true;
                }else if(EOSCore.getInstance().getConnectedCamera().getShowLimitedMode() == -1){
                	//セキュリティ画面へ出現している場合
                    message = getActivity().getString(R.string.msg_stat_security);
                    dlg = true;
                }
                //録画中？
                else if(EOSCore.getInstance().getConnectedCamera() != null
                		&& EOSCore.getInstance().getConnectedCamera().getIsSupportWifiMovie()
                		&& EOSCore.getInstance().getConnectedCamera().getRecord() == 4){
                	message = getActivity().getString(R.string.Message_UIAlert_MovieRecordingNoExecute);

					ToastUtil.showToast(getActivity(), message, Toast.LENGTH_SHORT, true);
                	message = null;
                	dlg = false;

                    mProcessingFlag = false;
                }else if(!isExistInStorage()){
                	message = getActivity().getString(R.string.Message_UIAlert_NoImage);
                	dlg = true;
                }else if(mPullOpen){
                	// startPull returns false when it cannot start, which unlocks the menu.
                	mProcessingFlag = startPull();
                }else{
                    message = getActivity().getString(R.string.Message_UILabel_Alert_NotSupportFuncByCamSetting);
                    dlg = true;
                }
            }

            /** 画像を取り込む：リモートキャプチャーボタン */
            else if (resId == R.id.topmenu_rc) {
            	boolean models = true;

            	if(!mPullOpen){
            		mPullOpen = true;
            	}

            	// Remote capture needs an unprotected card; checks run in order: nonzero limited
            	// mode (DC camera gets the setting message, others the security message), candle
            	// light mode, no card, recording, then click4LiveView.
            	if(mPullOpen && !isProtected){
            		//リモートキャプチャーをサポートしていない場合
	            	if(!models){
	                    message = getActivity().getString(R.string.Message_UILabel_Alert_NotSupportFuncByCamera);
	                    dlg = true;
	            	}else if(EOSCore.getInstance().getConnectedCamera().getShowLimitedMode() != 0){
	            		//カメラ設定あり
	            		if(EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC){
		                    message = getActivity().getString(R.string.Message_UILabel_Alert_NotSupportFuncByCamSetting);
		                    dlg = true;
	            		}else{
	            			message = getActivity().getString(R.string.msg_stat_security);
	            			dlg = true;
	            		}
	            	}else if(isCandleLightMode()){
	            		message = getActivity().getString(R.string.Message_UILabel_Alert_NotSupportFuncByCamSetting);
	            		dlg = true;
	            	}else if(!isCardExists){
	                    message = getActivity().getString(R.string.Message_UIAlert_VacantMemoryCard);
	                    dlg = true;
	                }
	            	//録画中？
	                else if(EOSCore.getInstance().getConnectedCamera() != null
	                		&& EOSCore.getInstance().getConnectedCamera().getIsSupportWifiMovie()
	                		&& EOSCore.getInstance().getConnectedCamera().getRecord() == 4){
	                	message = getActivity().getString(R.string.Message_UIAlert_MovieRecordingNoExecute);
	    				ToastUtil.showToast(getActivity(), message, Toast.LENGTH_SHORT, true);
	                	message = null;
	                	dlg = false;

	                    mProcessingFlag = false;
	                }
	            	else
	            	{
	            		click4LiveView();
                        // Lock stays set even when click4LiveView shows a dialog instead of
                        // starting capture; the dialog close paths clear it.
                        mProcessingFlag = true;
	            	}
            	}else{
            		if(mPullOpen == false){
            			message = getActivity().getString(R.string.Message_UILabel_Alert_NotSupportFuncByCamSetting);
                        dlg = true;
            		}else if(isProtected){
                		message = getActivity().getString(R.string.Message_UIAlert_LockedCard);
                        dlg = true;
                	}
            	}
            }

            /** 画像を取り込む：場所を追加ボタン */
            //Localeが中国版以外
            else if (resId == R.id.topmenu_send
            		&& !DestinationFlag.isForChina(getActivity().getApplicationContext())) {
				// Location screen is opened directly and the lock released at once; on the China
				// destination this button falls through to the final else.
				Intent intent = new Intent(getActivity(), LocationActivity.class);
				getActivity().startActivity(intent);
				getActivity().setNextRunFlag(SplashActivity.SplashNextRunStatus.GO_LOCATION);
                mProcessingFlag = false;
            }else if (resId == R.id.topbar_disconnect) {
            	if (DEBUG) Log.v(TAG, "onClickView() disconnect clicked mProcessingFlag:" + mProcessingFlag);

            	String title;
            	// Mode A or a positive DC connect trigger turns the prompt into power off and
            	// passes true to requestDisconnect for non-EOS cameras.
            	if(cameraInfo.hasModeA() || isOneTouchConnectMode()){
            		title = getActivity().getString(R.string.Message_UILabel_Alert_PowerOffCamera);
            		mPowerOff = true;
            	}else{
	                title = getActivity().getString(R.string.Message_UILabel_Alert_DisconnectCamera);
	                mPowerOff = false;
            	}
	            DialogManager disconnectDlg = new DialogManager(
	            		new DialogManager.DialogListener() {
			        		public void onOpenDialog() {
			        			// While the disconnect prompt is open, push transfer is disabled
			        			// and the camera is blocked, which also makes onClickView ignore
			        			// clicks.
			        			setPushTransferMode(0);
			        			CmnUtil.setBlockCameraStatus(true);
			        		}
			        		public boolean onCloseDialog(DialogManager.DialogResult result) {
			        			// OK disconnects (EOS cameras through executeDisconnectEOSCamera
			        			// on the UI handler); cancel unlocks and re-enables push. Either
			        			// way the block is lifted.
			        			if(result == DialogManager.DialogResult.OK){
			        				if(CmnUtil.isEOS()){
			        					// カメラ切断処理
										mHandlerUI.post(new Runnable() {
											public void run() {
												executeDisconnectEOSCamera();
											}
										});
			        				}else{
			        					CmnUtil.requestDisconnect(mPowerOff, getActivity(),
			        							RequestCommand.RequestSrcType.PUSHWAIT);
			        				}
			        			}else{
			        				mProcessingFlag = false;
			        				setPushTransferMode(1);
			        			}
		        				CmnUtil.setBlockCameraStatus(false);
			        			return true;
			        		}
	        			});
	                AlertDialog dialog1 =
	                disconnectDlg.create(getActivity(), null, null, title,
		            	R.string.Common_AnyCtrl_Yes, R.string.Common_AnyCtrl_No, true);
	            // A null dialog means none was shown, so the lock is released.
	            if(dialog1==null) {
                    mProcessingFlag = false;
                }
            }
            //カメラ設定
            else if(resId == R.id.topmenu_camera_settings){
            	// 動画撮影中判定
            	if(EOSCore.getInstance().getConnectedCamera() != null
                		&& EOSCore.getInstance().getConnectedCamera().getIsSupportWifiMovie()
                		&& EOSCore.getInstance().getConnectedCamera().getRecord() == 4){
            		
                	message = getActivity().getString(R.string.Message_UIAlert_MovieRecordingNoExecute);
    				ToastUtil.showToast(getActivity(), message, Toast.LENGTH_SHORT, true);
                	message = null;
                	dlg = false;	
                    mProcessingFlag = false;
                }else{
                	click4CameraSettings();
                }
            }else if(resId == R.id.topmenu_remote){
            	// Remote button only explains: BLE-capable cameras get the Bluetooth message,
            	// others the not-supported message; without a camera the lock is released.
            	if(EOSCore.getInstance().getConnectedCamera() != null){
            		if(EOSCore.getInstance().getConnectedCamera().getIsSupportBLE()){
            			message = getActivity().getString(R.string.Message_UIAlert_SupportedByViaBluetooth);
            			dlg = true;
            		}else{
            			message = getActivity().getString(R.string.Message_UILabel_Alert_NotSupportFuncByCamera);
            			dlg = true;
            		}
            	}else{
            		mProcessingFlag = false;
            	}
            }else {
                // Any other view releases the lock.
                mProcessingFlag = false;
            }

            // Shared message dialog; the lock is released when it cannot be created, otherwise
            // when onDialogClose runs.
            if (dlg == true || message != null) {
                if (negativeButtonId == R.string.Common_AnyCtrl_No) {
                    positiveButtonId = R.string.Common_AnyCtrl_Yes;
                }

                if(mClickedMessageDlg.create(getActivity(), dlgView, null, message, positiveButtonId, negativeButtonId, true)==null) {
                    mProcessingFlag = false;
                }
            }
        } else {
            if(DEBUG) Log.i(TAG, "onClickView() already clicked");
        }
    }

    // カメラの切断処理
    private void executeDisconnectEOSCamera() {
		// カメラ切断処理
		ER4CC.DisconnectReplyState eState = ER4CC.getInstance()
				.disconnectCamera();
		// Busy answers retry every DISCONNECT_INTERVAL_TIME ms with no limit, keeping the menu
		// locked; success or failure unlocks, and failure shows an error toast.
		if (eState == ER4CC.DisconnectReplyState.SUCCESS_DISCONNECT) {
			// 成功
			mProcessingFlag = false;
		} else if (eState == ER4CC.DisconnectReplyState.BUSY_DISCONNECT) {
			// 一定時間待ってリトライ
			mHandlerUI.postDelayed(new Runnable() {
				public void run() {
					executeDisconnectEOSCamera();
				}
			}, DISCONNECT_INTERVAL_TIME);

		} else {
			// 失敗
			mProcessingFlag = false;
			if (DEBUG)
				Log.e(TAG,
						"[FAILED]NewApp::CameraConnect#disconnectCameraProc_subDS  切断処理失敗");
			// 失敗メッセージの表示
			String message = getActivity().getString(R.string.Message_UIAlert_Error);
			ToastUtil.showToast(getActivity(), message, Toast.LENGTH_SHORT,
					true);
		}
	}

    @Override
    public void onDialogClose()
    {
    	if(DEBUG) Log.v(TAG, "onDialogClose");
        // Every dialog closed through the base class unlocks the menu.
        mProcessingFlag = false;
    }

    @Override
    public void updateNfcData4ER() {
    	// Writes the package name as AAR and a fixed URI into the camera NFC data as property
    	// 16780931. Error ID 128 sets mIsErrorNfcRewrite, which stops handleEvent from showing the
    	// success dialog.
    	if(Check_CameraSettingsEnable())
    	{
    		EOSData.EOSNfcData nfcData = (EOSData.EOSNfcData)EOSCore.getInstance().getConnectedCamera().getNfc().getData();
    		String strApp = getActivity().getPackageName();
    		nfcData.setAAR(strApp);
    		String strUri = "canon-a01";
    		nfcData.setURI(strUri);
            EOSProperty property = EOSProperty.newInstanceProperty(16780931, EOSProperty.EOSDataType.EOS_DATA_TYPE_NFC_APPLIINFO, nfcData);
            EOSError eosError =  EOSCore.getInstance().getConnectedCamera().setPropertyData(property, true, null);
    		if(128 == eosError.getErrorID())
    		{
    			mIsErrorNfcRewrite = true;
    		}
    	}
    }

    /**
     * Returns true when the thumbnail transition was started, so callers that assign the result to
     * mProcessingFlag keep the menu locked during the transition.
     */
    private boolean startPull() {
    	// Refuses when storage is not in the camera or manual cleaning is running; otherwise stops
    	// camera search, disables push and opens the thumbnail view.
    	boolean success = false;
    	if( isStorageInCamera() &&
				  !((TheApp)m_activity.getApplication()).isCameraInManualCleaning() ){
	    	ER4CC.getInstance().searchCamera(false); // カメラにSearch停止依頼
	    	setPushTransferMode(0);
	    	
	    	//thumbnailview
	    	m_activity.showThumbViewActivity_in_ER();
	    	setCurrentSurfaceStatus(ERSurfaceStatus.TRANSITIONING_PULL);
	    	success = true;
    	}
    	return success;
    }

    boolean isStorageInCamera() {
		// Storage check used by startPull, answered by ER4CC rather than the connected EOSCamera.
		return ER4CC.getInstance().isStorageInCamera();
    }

    // キャンドルライトモードか判定
    boolean isCandleLightMode() {
    	// カメラ情報が取れない場合はfalse
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
    	// True only for a connected non-DC camera in exclusive app-sync use whose AE mode property
    	// is 28; a null property gives false.
    	if ( camera != null && camera.isConnected() == true){
    		EOSCamera.EOSCameraType cameraType = camera.getTypeOfCamera();
    		
    		// DCカメラの場合はfalse
    		if(cameraType != EOSCamera.EOSCameraType.EOS_CAMERA_DC)
    		{
				if(camera.getTypeOfCameraAppSyncUse() ==
						EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_EXCLUSIVE_USE){
					EOSProperty eosProperty =
							EOSCore.getInstance().getConnectedCamera().getAEMode();
					if(DEBUG && eosProperty != null) Log.i("AEMode", String.format("AEMode = %d", (Integer)eosProperty.getData()));
					if ( eosProperty != null ) {
						if((Integer)eosProperty.getData() == 28) {
							return true;
						}
					}
				}
	    	}
    	}
        
        return false;
    }

	// OneTouchConnect接続可能モードか判定
	boolean isOneTouchConnectMode() {
		// True when the connected camera reports a DC connect trigger greater than 0; a missing
		// property or data gives false.
		boolean ret = false;
		// カメラ情報が取れない場合はfalse
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
    	if ( camera != null && camera.isConnected() == true){
			EOSProperty eosProperty =
					EOSCore.getInstance().getConnectedCamera().getDCConnectTrigger();
			if(DEBUG && eosProperty != null) Log.i("ConnectTrigger", String.format("ConnectTrigger = %d", (Integer)eosProperty.getData()));
    		if ( eosProperty != null && (eosProperty.getData() != null)) {
                if((Integer)eosProperty.getData() > 0) {
					ret = true;
                }
			}
		}

		return ret;
    }
	
	/**
	 * Only the model matching EOS_REWRITE_MID is checked; a URI or AAR that is read but differs
	 * from the expected value counts as a mismatch, while a null value does not.
	 */
	private boolean isMismatchNfcData(){		
		
		boolean isUpdate = false; 
		if(Check_CameraSettingsEnable()){
			EOSCamera camInfo = EOSCore.getInstance().getConnectedCamera();
			if (camInfo==null) return isUpdate;
			
    		EOSData.EOSNfcData nfcData = (EOSData.EOSNfcData) camInfo.getNfc().getData();
    		
    		int idModel = camInfo.getModelId();
    		String value = Integer.toHexString(idModel);
    		
    		if(value.equals(EOS_REWRITE_MID)){
    			
    			String strURI = nfcData.getURI();
    			String strAAR = nfcData.getAAR();
    			
    			boolean isMismatchURI = false;
    			boolean isMismatchAAR = false;	
    			
    			// URIデータ取得異常はflagを立てない	    			
    			if(strURI != null && !strURI.equals("canon-a01")){
    				isMismatchURI = true;
    			}
    			
    			// AARデータ取得異常はflagを立てない
    			if(strAAR != null && !strAAR.equals(getActivity().getPackageName())){
    				isMismatchAAR = true;
    			}
    			
    			if(isMismatchURI || isMismatchAAR){
	    			isUpdate = true;
	    		}
    		}
            
    		return isUpdate;
		}else{
			return isUpdate;
		}
	}
	
    /**
     * Requires API level 14 or higher and an NFC adapter; offers the rewrite only when the
     * connection was not made by NFC touch, the data mismatched and no message dialog is already
     * showing.
     */
    private boolean shouldShowNfcRewriteDialog(){
    	
    	boolean isUpdate = false;
    	
    	// OSが4.0以上であるか
		boolean isUpOS = (Build.VERSION.SDK_INT >= 14);
		// NFCに対応しているか
		boolean supportNFC = isUpOS && (NfcAdapter.getDefaultAdapter(getActivity()) != null);
		
		if(isUpOS && supportNFC){
			
			// NFCタッチしてConnected状態か
			boolean isAlreadyNfcTouch = (CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS);
		
			if(!isAlreadyNfcTouch && isMismatchNfcData){				
				// 既に表示済みの場合は飛ばす
		    	if( !mClickedMessageDlg.isShowing() ){
		    		isUpdate = true;
		    	}		
			}
		}	
		
		return isUpdate;
    }
	
    /**
     * While the GPS service is sending, it first sends the service a message with default fields,
     * then lets gpsInfoSend decide on the automatic send. Any exception is logged and gives false.
     */
    private boolean sendAutoSendLocation() {
		boolean ret = false;

        try
        {
	    	
            if(mPullOpen)
            {
	        	/* サービスに場所情報送信中の状態確認 */
	    		if(CmnUtil.getGpsServiceStatus())
	    		{
	        		Messenger serviceMessenger = CmnUtil.getServiceMessenger();
	            	Message msg = Message.obtain();
	    			try
	    			{
	    				serviceMessenger.send(msg);
	    			}
	    			catch (RemoteException e)
	    			{
	    				e.printStackTrace();
	    			}
	    		}
                ret =
                gpsInfoSend.checkAutoSendGpsInfo(getActivity(), RequestCommand.RequestSrcType.PUSHWAIT);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            if(DEBUG)
            {
                Log.e(TAG, "sendAutoSendLocation exception message=" + e.getLocalizedMessage() );
            }
        }

		return ret;
	}

    //クリックアクションに対する各メソッド定義部

    private void click4LiveView(){

    	if (DEBUG)
        	Log.v(TAG, "NewApp::ConnectedERSurface#click4LiveView");
    	// 必ず作られる
    	rcEventHandler = new Handler();

		// The handler field is replaced on every call. DC cameras need the lens-barrel notice
		// accepted and must not be USB charging; other types go straight to remote capture.
		EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();

		if (eosCam != null && eosCam.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC) {

	    	if(CmnUtil.getLensExtendsNodisplay(getActivity()) == true){
				if (EOSPropUtil.isStat4USBCharging(eosCam.getDCChangeCameraMode())) {
					// USB充電中はリモート撮影を開始できない旨を表示する
	            	View dlgView = null;
	            	String message =
				        		getActivity().getString(R.string.Message_UIAlert_CannotStartRemoteShootingByCharging);
	            	mClickedMessageDlg.create(getActivity(), dlgView, null, message, R.string.Common_AnyCtrl_OK, 0, true);

				} else {
					setPushTransferMode(0);
					
					m_activity.showRemoteCaptureActivity_in_ER();
		        	setCurrentSurfaceStatus(ERSurfaceStatus.REMOTECAPTURE);
		        }
	    	}else{
	    		// The confirmation dialog decides whether capture starts, so the lock set by the
	    		// caller is held until it closes.
	    		dispMsgBox_RemoteCaptureConfirmation();
	    	}

		} else {
			setPushTransferMode(0);
			
			m_activity.showRemoteCaptureActivity_in_ER();
        	setCurrentSurfaceStatus(ERSurfaceStatus.REMOTECAPTURE);
        }

    }

    /**
     * Disables push transfer before opening camera settings, as every transition here does.
     */
    private void click4CameraSettings(){
    	if(DEBUG) Log.v(TAG, "NewApp::ConnectedERSurface#click4CameraSettings");

    	setPushTransferMode(0);
    	
    	m_activity.showAppMainPreferenceActivity_in_ER();
    	setCurrentSurfaceStatus(ERSurfaceStatus.TRANSITIONING_CAMERA_SETTINGS);	
    }  
    
    /**
     * Only logs the camera IP and RC4CW's last error ID; no connection is made in this method.
     */
    public void connectRemoteCamera() {
	    if(DEBUG) Log.v(TAG, "connectRemoteCamera");

		// カメラのIPアドレスを取得
		String strIPAddr = cameraInfo.getIPAddr();
		if(DEBUG) {
			String strLog = String.format("CamIP ---> \"%s\"\n", strIPAddr);
			Log.v(TAG, strLog);
		}

		RC4CW rc4cw = RC4CW.getInstance();

		if(DEBUG) {
	    	String strLog =
	    		String.format("■EDSDK■connectCamera(IP指定)  errID=0x%04x\n",
	    						   rc4cw.getLastErrorID());
			Log.v(TAG, strLog);
		}
    }
	 
    // 撮影画面終了処理
    public boolean exitRemoteCaptureMode() {
    	// The send result becomes both click flags, so a sent stop request leaves the menu locked.
    	mClickedFlg = stopRemoteCaptureUseCase();
        mProcessingFlag = mClickedFlg;
  		
    	return mClickedFlg;
    }
    
    /**
     * Asks the image link service to mark the remote-capture use case as started.
     */
    public boolean startRemoteCaptureUseCase() {
		if(DEBUG)Log.v(TAG, "startRemoteCaptureUseCase");
        return remoteCaptureUseCase_sub(true);
    }

    /**
     * Message what 100 with arg1 1 for start and 0 for stop, sent through RequestManager as a
     * PUSHWAIT request; the result is whatever RequestManager returns.
     */
    private boolean remoteCaptureUseCase_sub(boolean in_bStart) {
		Messenger serviceMessenger = ImageLinkUtil.getServiceMessenger();

		Message msg = Message.obtain();
		msg.what = 100;

		if(in_bStart){
            msg.arg1 = 1;
        }else{
            msg.arg1 = 0;
		}

		if(DEBUG){
			Log.v(TAG, "remoteCaptureUseCase_sub" +
				" : ImageLink SetUsecaseStatus(RemoteCapture:%s)" +
				" 処理実行 : " + (in_bStart ? "Start" : "Stop"));
		}

		return RequestManager.sendRequestForImageLink(
				serviceMessenger, getActivity(), RequestCommand.RequestSrcType.PUSHWAIT, msg);
	}

    /**
     * Same request as startRemoteCaptureUseCase but with arg1 0.
     */
    public boolean stopRemoteCaptureUseCase() {
		if(DEBUG)Log.v(TAG, "stopRemoteCaptureUseCase");
        return remoteCaptureUseCase_sub(false);
	}
	
    /**
     * Lens-extends notice with a do-not-show checkbox; opening it disables push and blocks the
     * camera, and closing always lifts the block.
     */
    public void dispMsgBox_RemoteCaptureConfirmation() {

    	if (DEBUG)
    		Log.v(TAG, "NewApp::ConnectedERSurface#dispMsgBox_RemoteCaptureConfirmation");
    	
		Activity activity = getActivity();
    	
    	String strMsg = activity.getString(R.string.Message_UIAlert_LensBarrelExtends);

    	// Viewの生成
		final View dlgView =
    					LayoutInflater.from(getActivity()).
    								   inflate(R.layout.nodisplay_dialog, null);
		// Final so the listener can read the checkbox when the dialog closes.
		final CheckBox check = (CheckBox)dlgView.findViewById(R.id.check);

    	// Listenerの生成
		DialogManager.DialogListener dlgListener =
				new DialogManager.DialogListener() {
	
			public void onOpenDialog() {
	        	// プッシュ転送MODEをProhibitに設定
	        	setPushTransferMode(0);
	        	
	    		// カメラのブロック開始
	    		CmnUtil.setBlockCameraStatus(true);
			}
	
			public boolean onCloseDialog(DialogManager.DialogResult result) {
				if (result == DialogManager.DialogResult.OK) {
					// On OK with a connected camera the notice is recorded as shown and the
					// checkbox saved; USB charging still refuses capture and unlocks, otherwise
					// remote capture opens.
					if(cameraInfo.getStatus() == 1) {
						CmnInfo.setHasShownLensExtendsMessage(true);
						if(check.isChecked() == true){
							CmnUtil.setLensExtendsNodisplay(getActivity(), true);
						}
						
						if (EOSPropUtil.isStat4USBCharging(EOSCore.getInstance().getConnectedCamera().getDCChangeCameraMode())) {
							// USB充電中はリモート撮影を開始できない旨を表示する
			            	View dlgView = null;
			            	String message =
						        		getActivity().
						            		getString(R.string.Message_UIAlert_CannotStartRemoteShootingByCharging);
			            	mClickedMessageDlg.create(getActivity(), dlgView, null, message,
			            			                  R.string.Common_AnyCtrl_OK, 0, true);
			            	mClickedFlg = false;
			            	mProcessingFlag = false;
						} else {
					    	setPushTransferMode(0);
					    	
							m_activity.showRemoteCaptureActivity_in_ER();
				        	setCurrentSurfaceStatus(ERSurfaceStatus.REMOTECAPTURE);
	    				}
	    			} else {
						// OK without a connected camera is treated like cancel: unlock and
						// re-enable push.
						mClickedFlg = false; mProcessingFlag = false;
						// プッシュモード有効化
						setPushTransferMode(1);
					}
				}  else {
                	mClickedFlg = false; mProcessingFlag = false;
        			// プッシュモード有効化
                	setPushTransferMode(1);

	    		}
            	// カメラのブロックを解除する
                CmnUtil.setBlockCameraStatus(false);
	
            	return true;
			}
        };
        
        DialogManager lensExtendsMessage = new DialogManager(dlgListener);

        //メッセージテキストをViewに追加
		TextView text = (TextView)dlgView.findViewById(R.id.text);
		text.setText(strMsg);

		// Message text sits in the custom view, so no message string is passed to create.
		lensExtendsMessage.create(activity, dlgView, null, null,
            				 R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel, true);
    }

    /**
     * Generic remote-capture failure dialog; the caller's listener handles open and close, and a
     * null return means nothing was shown.
     */
    protected AlertDialog displayRemoteCaptureTransitionErrorMessage(
    			 final DialogManager.DialogListener dialogListener) {
		// 汎用エラーメッセージダイアログの呼び出し

		DialogManager messageDlg = new DialogManager(dialogListener);

		String dispMessage = getActivity().
				     		 getString(R.string.Message_UIAlert_FailedToShowRemoteCapture);

		AlertDialog shownDlg = messageDlg.create
							   (getActivity(), null, null, dispMessage,
							   R.string.Common_AnyCtrl_OK, 0, true);

		return shownDlg;

    }
    
    /**
     * True only for a connected camera that has an NFC property; both NFC helpers return early
     * without it.
     */
    Boolean Check_CameraSettingsEnable(){
    	Boolean fReturn = false;
    	if( EOSCore.getInstance().getConnectedCamera() != null &&
    		EOSCore.getInstance().getConnectedCamera().isConnected() == true &&
    		EOSCore.getInstance().getConnectedCamera().getNfc() != null){
    		
    		fReturn = true;
    	}
    	return fReturn;
    }
    

    @Override
    public void showConnectionErrDialog(CmnInfo.TouchConnectionStatus.ErrorCode errorCode){
    	// Every error code gets the same long toast about the NFC-touch-connected camera.
    	String text = getActivity().getString(R.string.Message_UIAlert_CameraConectedNfcTouch);
    	ToastUtil.showToast(getActivity(), text, Toast.LENGTH_LONG, true);
    }

	@Override
	public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent)
	{
		if (DEBUG) Log.v(TAG, "NewApp::ConnectedERSurface#handleEvent");

		// アプリがアクティブではない場合
		if(!isForeground && !m_camListMngr.containsEventListener(this)){
			return;
		}

		switch(inEvent.getEventID()){
		case  EOS_EVENT_CAMERA_DISCONNECTED:
			// Disconnect ends NFC or BLE Wi-Fi handling as onResume does, clears the remaining
			// resize count and returns to the search splash.
			if(CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS){
				WifiConnectionManager.getInstance().finishWiFiAction(CmnInfo.TouchConnectionStatus.isNeedRemoveWifiConfig );
		        NfcConnectionManager.getInstance().finishNFCAction();	
			}else if(BleCameraInfo.isBleHandover){	
				WifiConnectionManager.getInstance().finishWiFiAction(true);
			}
			// 残りリサイズ回数をクリアする
			CmnUtil.resetSaveCount();		
			SplashActivity.showSplashBaseActivity(getActivity(), 2);
			currentERSurfaceStatus = ERSurfaceStatus.TRANSITIONING_SEARCH;
			break;
		case EOS_EVENT_REQUEST_PUSH_MODE:
			{
				// A push request argument of 1 opens the download screen, but only when no other
				// transition is pending. Any other value, or a non-Integer argument caught below,
				// re-enables push after 20 ms.
				Boolean isRequestPushTransfer = false;
				try {
					int nPushModeRequest = ((Integer) inEvent.getEventArg()).intValue();
					if (nPushModeRequest == 1) {
						isRequestPushTransfer = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (isRequestPushTransfer == false) {
					mHandlerUI.postDelayed(new Runnable() {
						public void run() {
							setPushTransferMode(1);
						}
					}, 20);
				} else {

					if (getActivity().isNextRun() == SplashActivity.SplashNextRunStatus.GO_HOME) {

						Intent intent = new Intent(getActivity(), DownloadViewActivity.class);
						isPushTransferStarted = true;
						intent.putExtra("PushModeSelected", true);
						getActivity().startActivity(intent);
						// Setting NEXT_RUN makes later clicks and push events in this surface
						// return early until another screen resets it.
						getActivity().setNextRunFlag(SplashActivity.SplashNextRunStatus.NEXT_RUN);
						DownloadWorker.getInstance().setDirectEosEventReceive(true);
					}
				}
			}
			break;
		case EOS_EVENT_ITEM_REQUEST_IMPORT:
			// ファイル追加通知を受け取った場合
			if (getActivity().isNextRun() == SplashActivity.SplashNextRunStatus.GO_HOME) {

				// Import requests open the download screen only while push mode reads 1 or 2 and
				// no other transition is pending.
				EOSProperty property = EOSCore.getInstance().getConnectedCamera().getPushMode();

				if (((Integer) property.getData()).intValue() == 1
						|| ((Integer) property.getData()).intValue() == 2) {
					
					Intent intent = new Intent(getActivity(), DownloadViewActivity.class);
					isPushTransferStarted = true;
					intent.putExtra("PushModeSelected", true);
					getActivity().startActivity(intent);
					getActivity().setNextRunFlag(SplashActivity.SplashNextRunStatus.NEXT_RUN);
					DownloadWorker.getInstance().setDirectEosEventReceive(true);
				}
			}
			break;
		case  EOS_EVENT_PROPERTY_CHANGED:
			EOSProperty eosProperty = (EOSProperty)inEvent.getEventArg();
			if(DEBUG && eosProperty != null)Log.v(TAG, "EOS_EVENT_PROPERTY_CHANGED - PROPERTY CODE : " + eosProperty.getPropertyID());
			// プロパティID確認(プッシュモード)
			if (eosProperty != null && eosProperty.getPropertyID() == 16778311 && eosProperty.getData() != null) {
				// プッシュ転送可否状態を取得
				Integer nPushModeState = (Integer)eosProperty.getData();
				if(nPushModeState == 0) {
					if(DEBUG)Log.v(TAG, "EOS_EVENT_PROPERTY_CHANGED - EOS_PUSH_TRANSFER_PROHIBIT");
				} else if(nPushModeState == 1) {	
					if(DEBUG)Log.v(TAG, "EOS_EVENT_PROPERTY_CHANGED - EOS_PUSH_TRANSFER_PERMIT");
					isReceivedPropertyChanged = true;
				} else if(nPushModeState == 2) {	
					if(DEBUG)Log.v(TAG, "EOS_EVENT_PROPERTY_CHANGED - EOS_PUSH_TRANSFER_MODE");
				}
			}

			// During an NFC rewrite without a write error, a change of property 16780931 shows the
			// success dialog with ID 8.
			if(mIsRewritingNfcDataViaWifi && !mIsErrorNfcRewrite)
			{
				if (eosProperty != null && eosProperty.getPropertyID() == 16780931) 
				{
					View dlgView = null;
			        int positiveButtonId = R.string.Common_AnyCtrl_OK;
	            	String message = getActivity().getString(R.string.Message_UIAlert_NfcRewriteSucceeded);
				    mClickedMessageDlg.create(getActivity(), dlgView, null, message, positiveButtonId, 0, true);
					mClickedMessageDlg.setId(8);
				}
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void resultStatusNotify(boolean result) {
		// Result notification is only logged here.
		if (DEBUG)
			Log.v(TAG, "resultStatusNotify");
	}

	@Override
	public void batteryStatusNotify() {
		if (DEBUG)
			Log.v(TAG, "batteryStatusNotify");
		// Battery notification stops the logging service through the activity.
		getActivity().stopLoggingService();
	}

	@Override
	public void cancelSendGpsNotify() {
		if (DEBUG)
			Log.v(TAG, "cancelSendGpsNotify");
	}

	@Override
	public void needsStartPullNotify() {
		if (DEBUG)
			Log.v(TAG, "needsStartPullNotify");
	}

	@Override
	public void flashedLogingFileNotify() {
		if (DEBUG)
			Log.v(TAG, "flashedLogingFileNotify");
	}

	/**
	 * Only requests from PUSHWAIT or OTHERS, or a null request, are processed; any other source
	 * returns at once.
	 */
	@Override
	public void pullStartERNotify(RequestCommand request) {
		if (DEBUG)
			Log.v(TAG, "pullStartERNotify");

		if(request != null) {
			RequestCommand.RequestSrcType src = request.getRequestSrc();
			if (src == RequestCommand.RequestSrcType.PUSHWAIT ||
					src == RequestCommand.RequestSrcType.OTHERS ){

			} else {
				if (DEBUG)
					Log.e(TAG, "pullStartERNotify request src is invalid. : " + src);
				return;
			}
		}
		else {
			if(DEBUG) Log.v(TAG, "pullStartNotify : request is null.");
		}

		try
		{

			// Skipped while a DC push is running. A pull started from the location button opens
			// LocationActivity first, then, if images exist, startPull sets the lock.
			if (!CmnUtil.getDuringPush()) {
				if (DEBUG)
					Log.i(TAG, "duringPush=false");

				/* 場所を追加ボタンからのPULLの場合 */
				if(mPullRequestButtonID == R.id.topmenu_send)
				{
					Intent intent = new Intent(getActivity(), LocationActivity.class);
					getActivity().startActivity(intent);
					getActivity().setNextRunFlag(SplashActivity.SplashNextRunStatus.GO_LOCATION);
					mPullRequestButtonID = 0;
                    mProcessingFlag = false;
				}

				if(isExistInStorage())
				{

					mProcessingFlag = startPull();

				}

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(DEBUG) Log.e(TAG, "pullStartNotify exception message=" + e.getLocalizedMessage() );
		}
	}
	
	// EOS-DC対応
	private boolean isExistInStorage() {
		// Non-DC cameras always count as having images when connected. DC cameras with a card
		// start an asynchronous existence query and return mIsExistInStorage as it stands when
		// this line runs.
		boolean isExistInStorage = false;
		
		EOSCamera connectedCamera = EOSCore.getInstance().getConnectedCamera();
		
		// 接続カメラがあるか
		if (connectedCamera != null && EOSCore.getInstance().getConnectedCamera().isConnected()) {
			
			// 接続カメラがEOS-DCの場合は個別に判断
			if (connectedCamera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC) {
				
				// カード挿入状態確認
				EOSStorageInfo storageInfo = connectedCamera.getCurrentStorageInfo();
		    	if (storageInfo != null && storageInfo.isStorageInCamera()) {

    					connectedCamera.cameraObjectExistInStorage(storageInfo, true, new EOSCamera.EOSCompleteOperationObject<Boolean>() {
							@Override
							public void handleComplete(EOSError error, Boolean result) {
								// Only a successful query (error ID 0) updates the cached flag;
								// errors keep the previous value.
								if (error.getErrorID() == 0) {
									mIsExistInStorage = result;
								}
							}
						});
		    	}
		    	isExistInStorage = mIsExistInStorage;
				
			} else {
				isExistInStorage = true;
			}
		}
		
		return isExistInStorage;
	}
}
