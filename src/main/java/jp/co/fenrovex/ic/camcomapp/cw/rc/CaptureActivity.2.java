package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;

// Covers the activity's resume, pause and destroy flow, configuration handling,
// and the handling of release button and touch input.
public abstract class CaptureActivity extends Activity
	implements EOSEventListener, PictureViewSlideView.IPictureViewSlideView, CaptureReleaseButton.ICaptureReleaseButton
{
	//============================================================
	// RCセッションID（onResumeMain / onPauseMain ごとに更新）
	private static AtomicInteger				g_atomIntRCSessionID	= new AtomicInteger();


	boolean		m_bDbgLogStat;
	private int	m_nCount4onResume;
	

	private boolean 		m_bResumeMain;
	private boolean 		m_bConfigurationChangedMainNow;
	
	
	private ForDC_TheApp	m_app;
	private EOSCamera m_eosCam;
	private int m_nModelID;
	private PropertyTable.e_UILayoutType  m_layoutType;
	private boolean m_bSupported_TouchAF;
	private boolean	m_bSupported_SyncStartRecMode;

	
	private Thread 			mWaitLvOffThread;


	private boolean m_bTransision2SettingActivity;
	
	private AlertDialog m_alertDialog;

	int					mPreDistStatus;
	
	Integer 	mnPreviewAreaSize;
	Integer 	mnPreviewRotateAngle;
	Integer 	mnRoateLock;
	
	Integer		mnDispLivePreview;
	Integer		mnDispInformation;
	Integer		mnDispThumbnaile;
	Integer		mnDispProperty;
	Integer		mnDispSliderPropID;
	
	Integer		mnBulbMode;

	List<EOSItem> mEOSItemList;
	int mnSelectItemIndex;

	AsyncDownloadRequestTask	mAsyncDownloadRequestTask;
	AsyncReleaseTask			mAsyncReleaseTask;
	AsyncDecodeImageTask		mAsyncDecodeImageTask;

	LivePreviewSurface			mLivePreview;
	
	//============================================================
	// サムネイル画像描画領域
	PictureViewSlideView		mSlideView;
	
	
	protected void onResumeMain()
	{
		String strDbgHeader = "";
		// Set before the try block, so onPauseMain still tears down even when resume fails partway
		// through.
		m_bResumeMain = true;

		m_nCount4onResume += 1;
		// Incremented on every resume and pause, so each resume/pause pair gets its own ID; the
		// live-view calls below receive it.
		int nRCSessionID = g_atomIntRCSessionID.incrementAndGet();
		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加

			ToastUtil.showToast(this, String.format("RCSessionID = %d", nRCSessionID), 1, false);
			strDbgHeader = String.format("[RC画面]onResumeMain(RCSessionID=%d)", nRCSessionID);
			String strLog = RC4CW.getDbgStr_isCameraConnected();
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
			//============================================================
		}


		m_eosCam = EOSCore.getInstance().getConnectedCamera();
		if (m_eosCam == null)
		{
			m_nModelID = -1;
		}
		else
		{
			m_nModelID = m_eosCam.getModelId();
		}
		// The model ID must be set before the layout and capability queries that follow. It is -1
		// when no camera is connected.
		PropertyTable.setModelID(m_nModelID);
		m_layoutType = PropertyTable.getLayoutType();
		m_bSupported_TouchAF = PropertyTable.isSupportedCapability_TouchAF();
		m_bSupported_SyncStartRecMode = PropertyTable.isSupportedCapability_SyncStartRecMode();

	
		
		//============================================================
		try{
			//============================================================
			mnPreviewAreaSize	= 1;
			mnPreviewRotateAngle = 0;
			mnRoateLock = 0;
	
			mnDispLivePreview = 0;
			mnDispInformation = 1;
			mnDispThumbnaile  = 0;
	
			mnDispProperty = 0;
			mnDispSliderPropID = 0xffff;
	
			setStat4ReleaseMode(0);
			
			mnBulbMode = 0;


			// The getConnectedCamera() calls are evaluated only after isCameraConnected() returns
			// true. Any nonzero remote live-view state maps to 1.
			if (m_app.isCameraConnected() && EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC && m_app.isCameraConnected())
			{
				mnDispLivePreview = (EOSCore.getInstance().getConnectedCamera().getLiveViewState().getRemoteState() == 0) ? 0 : 1;
				if (mnDispLivePreview.intValue() == 1)
				{
				}
			}


			//============================================================
			// 変数初期化追加（onResume）

			boolean bTransision2SettingActivity = false;
			if (isTransision2SettingActivity())
			{
				bTransision2SettingActivity = true;
				// Consumed once. Clearing it means a later resume is not treated as a return from
				// the settings screen.
				m_bTransision2SettingActivity = false;
			}

			m_bDbgLogStat = false;


			createDownloadThumbnailThread();

			// mEOSItemList must be non-null here. Any exception ends the rest of resume in the
			// catch below.
			if (mEOSItemList.size() <= 0)
			{
				createThumbButtonImage(null);
			}


			SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			Boolean fPrefHalfRelease;
			fPrefHalfRelease = sPref.getBoolean(RemoteSettingActivity.PREFKEY_SW1, false);
			// Overrides the reset to 0 made above with the stored half-release setting.
			setStat4ReleaseMode(fPrefHalfRelease?1:0);

			Boolean fPrefBulbLongtap;
			fPrefBulbLongtap = sPref.getBoolean("keyRemoteBulbLongtap", false);
			setStat4BulbMode(fPrefBulbLongtap?1:0);
			
			mnPreviewAreaSize	= 1;
			
			// When the keys are absent, the defaults are information 1 and rotate lock 0.
			// onPauseMain writes both back.
			mnDispInformation = sPref.getInt("keyRemoteDispInformation", 1);	// [DISP] 1:default
			mnRoateLock = sPref.getInt("keyRemoteRoateLock", 0);
			
			m_bDbgLogStat = sPref.getBoolean("kasago_keyPutLog_enable", false);

			
			ForDC_AsyncUpdateOperation.init();

			//============================================================
			if (m_app.isCameraConnected() && !m_app.isCameraInManualCleaning()
					&& (!bTransision2SettingActivity || !m_app.isStat_usbCharging()))
			{
				// Reached only when connected, not in manual cleaning, and not both back from
				// settings and USB charging. Otherwise the activity requests finish.
				loadLayout();

				// Non-IML cameras on a later resume only return live view to normal mode. IML
				// cameras, and the first resume, restart live view from state 0.
				if (EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML && !is1stOnResume())
				{
					setLiveViewModeNormal();
				}
				else
				{
					// Live-view state registration is requested only for exclusive-use app sync
					// cameras.
					boolean use_eosLvStatRegisteration = (EOSCore.getInstance().getConnectedCamera().getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_EXCLUSIVE_USE);
					mnDispLivePreview = 0;	// LiveView通信状態リセット
					switchLivePreview(1, use_eosLvStatRegisteration, nRCSessionID);
				}

				mPreDistStatus = EOSCore.getInstance().getConnectedCamera().getDispInfoState();
				// Display-info states 4, 5 and 6 turn release blackout on. Every other state turns
				// it off.
				switch (mPreDistStatus)
				{
				case 4:
				case 5:
				case 6:
					setStat4ReleaseBlackout(true);
					break;

				default:
					setStat4ReleaseBlackout(false);
					break;
				}
					
				EOSProperty eosProperty;
				
				// Uses the camera captured at the start of this method, not a fresh lookup.
				eosProperty = m_eosCam.getDCChangeCameraMode();
				handleEvent__EVENT_PROPERTY_CHANGED_sub__ChangeCameraMode(eosProperty);
			}
			else
			{
				//============================================================
				if (RC4CW.isDEBUG())
				{
					boolean bConnected = m_app.isCameraConnected();
					String strBoolCleaning;
					if (bConnected)
					{
						strBoolCleaning = Boolean.toString(m_app.isCameraInManualCleaning());
					}
					else
					{
						strBoolCleaning = "(---)";
					}
					
					RC4CW.putLogCat(String.format("[requestFinish()要求]onResume()内  isCameraConnected=%b, isCameraInManualCleaning=%s \n", bConnected, strBoolCleaning));
					RC4CW.putLogCat(String.format("[requestFinish()要求]onResume()内  bTransitionFromSettingActivity=%b, isStat_usbCharging()=%b \n", bTransision2SettingActivity,m_app.isStat_usbCharging()));
				}
				//============================================================

				requestFinish();
			}

			
		}catch (Exception ex)
		{
			// Logs and stops. Fields set before the failure keep their values.
			RC4CW.putExceptionLogAndAssert(ex);
		}


		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加

			String strDbg = RC4CW.getDbgStr_isCameraConnected();
			String	strLog = String.format("end  %s",strDbg);
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
			//============================================================
		}
	}

	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加

			String strDbgHeader = "[RC画面]onPause()";
			String strLog       = RC4CW.getDbgStr_isCameraConnected();
			String	strDbg4Log  = String.format("%s  %s\n", strDbgHeader, strLog);
			
			RC4CW.putLogCat(strDbg4Log);
			//============================================================
		}
	}

	protected void onPauseMain()
	{
		String strDbgHeader = "";
		int nRCSessionID = g_atomIntRCSessionID.incrementAndGet();
		if (RC4CW.isDEBUG())
		{
			strDbgHeader = String.format("[RC画面]onPauseMain(RCSessionID=%d)", nRCSessionID);
			RC4CW.putLogCat(String.format("%s\n", strDbgHeader));
		}

		//************************************************************
		if (m_bResumeMain)
		{
			m_bResumeMain = false;

			try{
				// Workers are signalled to stop before the thumbnail thread is joined and the
				// update operation exits.
				if (mWaitLvOffThread != null)
				{
					mWaitLvOffThread.interrupt();
				}
				if (mAsyncReleaseTask != null)
				{
					mAsyncReleaseTask.buttonUp();
				}
				if (mAsyncDownloadRequestTask != null)
				{
					mAsyncDownloadRequestTask.mfLoop = false;
				}
				
				
				joinDownloadThumbnailThread();

				ForDC_AsyncUpdateOperation.exit();
				
				if (EOSCore.getInstance().getConnectedCamera() != null)
				{
					// IML cameras stop live view completely. Other types only suspend it, matching
					// the normal-mode return on the next resume.
					if (EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML)
					{
						// ライブビュー停止
						switchLivePreview(0, false, nRCSessionID);
						requestLvFinish(true, nRCSessionID);
					}
					else
					{
						// スレッド待機状態に移動
						setLiveViewModeSuspend();
					}
				}

				SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = sPref.edit();
				editor.putInt("keyRemoteDispInformation", mnDispInformation);
				editor.putInt("keyRemoteRoateLock", mnRoateLock);
				editor.putBoolean("kasago_keyPutLog_enable", m_bDbgLogStat);
				// sw1
				if (getLayoutType().asInt() >= PropertyTable.e_UILayoutType.G15S1_DUKE.asInt())
				{
					boolean bSw1Stat = (getStat4ReleaseMode() == 0)?false:true;
					editor.putBoolean(RemoteSettingActivity.PREFKEY_SW1, bSw1Stat);
				}
				boolean bBulbStat = (getStat4BulbMode() == 0)?false:true;
				editor.putBoolean(RemoteSettingActivity.PREFKEY_BULB, bBulbStat);
				// commit() writes synchronously, so the values are stored before the activity can
				// be destroyed.
				editor.commit();

				mSlideView.clear();	// release
			}
			catch (Exception ex)
			{
				RC4CW.putExceptionLogAndAssert(ex);
			}
		}
		//************************************************************
		
		
		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加
			//
			// 【デバッグ記録】終了情報

			String strLog = "end";
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
			//============================================================
		}
	}

		
	@Override
    protected void onDestroy() 
    {
        String strDbgHeader = "";
        // Reads the ID without incrementing it, so destroy reuses the ID of the last resume or
        // pause.
        int nRCSessionID = g_atomIntRCSessionID.get();
		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加

			strDbgHeader  = "[RC画面]onDestroy()";
			RC4CW.putLogCat(String.format("%s\n", strDbgHeader));
			//============================================================
		}
        // The dialog is dismissed before the window goes away, which avoids a leaked window.
        if (m_alertDialog != null) {
        	if(m_alertDialog.isShowing())
        	{
        		m_alertDialog.dismiss();
        	}
        	m_alertDialog = null;
        }
        
		// Only DC cameras are stopped here. DC_IML live view is already stopped in onPauseMain.
		if (m_app.isCameraConnected() && EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC)
		{
			// ライブビュー停止
			switchLivePreview(0, false, nRCSessionID);
			requestLvFinish(true, nRCSessionID);
		}
		
		/**EDSDK　終了処理**/
		m_app.ExitEDSDK(this, super.getApplicationContext(), this);

        // EDSDK is exited before the superclass destroy runs.
        super.onDestroy();

		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加
			//
			// 【デバッグ記録】終了情報

			String strLog       = null;
			strLog = "end";
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
			//============================================================
		}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加

			String strDbgHeader = "[RC画面]onConfigurationChanged()";
			String strLog = RC4CW.getDbgStr_isCameraConnected();
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
			//============================================================
		}
	}
	

	
	public void onConfigurationChangedMain(Configuration newConfig)
	{
		String strDbgHeader = "";
		// Stays true while the layout is reloaded. It is reset only at the very end.
		m_bConfigurationChangedMainNow = true;
		if (RC4CW.isDEBUG())
		{
			//============================================================
			// 【デバッグ記録】開始情報
			
			strDbgHeader = "[RC画面]onConfigurationChangedMain()";
			RC4CW.putLogCat(String.format("%s\n", strDbgHeader));
			//============================================================
		}
		
        // Other orientation values leave the layout and property panel untouched.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
        		newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
           	// Closes an open property panel and restores the same slider ID reset (0xffff, 65535)
           	// used on resume.
           	if (mnDispProperty.intValue() != 0)
        	{
    		    mnDispProperty = 0;
    		    mnDispSliderPropID = 0xffff;
            }
			if (RC4CW.isDEBUG())
			{
				//============================================================
				// デバッグ情報付加

				String strLog = "画面レイアウト更新";
				RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
				//============================================================
			}
         	loadLayout();
        }


		if (RC4CW.isDEBUG())
		{
			//============================================================
			// デバッグ情報付加
			//
			// 【デバッグ記録】終了情報
			
			String strLog       = "end";
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
			//============================================================
		}
		
		m_bConfigurationChangedMainNow = false;
 	}
	

	@Override
	public void notify_ReleaseButton(int nButton, int inAction)
	{
		// Button events are dropped while no camera is connected.
		if (m_app.isCameraConnected())
		{
			switch (nButton)
			{
			// SW1
			case 1:
				notify_ReleaseButton2_sw1(inAction);
				break;
				
			// SW2
			case 2:
				notify_ReleaseButton2_sw2(inAction);
				break;

			default:
				break;
			}
		}
	}

	private void notify_ReleaseButton2_sw1(int inAction)
	{
		switch (inAction)
		{
		// 1000 starts a release task only if none is active. 1001 ends it. 1002 and 1003 toggle
		// setMoveInSw1.
		case 1000:
			if (mAsyncReleaseTask == null)
			{
				mAsyncReleaseTask = new AsyncReleaseTask(1);
				if (mAsyncReleaseTask != null)
				{
					mAsyncReleaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[])null);
				}
			}
			break;

		case 1001:
			if (mAsyncReleaseTask != null)
			{
				mAsyncReleaseTask.buttonUp();
			}
			break;
			
		case 1002:
			if (mAsyncReleaseTask != null)
			{
				mAsyncReleaseTask.setMoveInSw1(true);
			}
			break;
		case 1003:
			if (mAsyncReleaseTask != null)
			{
				mAsyncReleaseTask.setMoveInSw1(false);
			}
			break;
		default:
			break;
		}
	}

	private void notify_ReleaseButton2_sw2(int inAction)
	{
		switch (inAction)
		{
		case 1000:
			if (mAsyncReleaseTask == null)
			{
				mAsyncReleaseTask = new AsyncReleaseTask(2);
				if (mAsyncReleaseTask != null)
				{
					mAsyncReleaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[])null);
				}
			}
			else
			{
				// SW2 pressed during an SW1 task sets sw2 on that task instead of starting a new
				// one. A second press on an SW2 task is ignored.
				if (mAsyncReleaseTask.mnReleaseSw == 1)
				{
					mAsyncReleaseTask.setReleaseSw2(true);
				}
			}
			break;

		case 1001:
			if (mAsyncReleaseTask != null)
			{
				// Releasing SW2 on an SW1 task clears only sw2. On an SW2 task it ends the
				// release.
				if (mAsyncReleaseTask.mnReleaseSw == 1)
				{
					mAsyncReleaseTask.setReleaseSw2(false);
				}
				else
				{
					mAsyncReleaseTask.buttonUp();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void notify_TouchEvent(int i_nEventMode, PointF iPoint)
	{
		// Touch AF capability is read on resume, so it reflects the model connected at that time.
		if (!m_bSupported_TouchAF)
		{
			// AF不可なのであれば何もせず戻る
			return;
		}

		switch (i_nEventMode)
		{
		case 1:
			notify_TouchEvent_singleTap(i_nEventMode, iPoint);
			break;
		case 2:
			notify_TouchEvent_doubleTap(i_nEventMode, iPoint);
			break;
		case 3:
			notify_TouchEvent_flick(i_nEventMode, iPoint);
			break;
		default:
			break;
		}
		
	}

	private void notify_TouchEvent_singleTap(int i_nEventMode, PointF iPoint)
	{
		// シングルタップされた場合には選択した位置にAFを行う。
		if ((mnDispLivePreview.intValue() == 1) && (iPoint != null))
		{
			if (mLivePreview.getZoom() != 1)
			{
				// ズームされている場合はAFを無効にしておく。
				return;
			}
			EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
			if (null != camera)
			{
				EOSProperty property = camera.getEvfAfMode();
				if (null != property)
				{
					// The property data must be a non-null Integer, or the unboxing throws.
					int  value = (Integer) property.getData();
					EOSCamera.EOSCameraType  type = camera.getTypeOfCamera();
					
					// EVF AFモードが 2, 3 以外かつ DC 系以外のカメラでは、1288 のプロパティでタッチ位置を渡す
					if ((value != 2) && (value != 3)
							&& (type != EOSCamera.EOSCameraType.EOS_CAMERA_DC)
							&& (type != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML))
					{
						// Coordinates are truncated toward zero, for example 12.9 becomes 12.
						int x = (int) iPoint.x;
						int y = (int) iPoint.y;
						EOSData.EOSPoint point = EOSData.EOSPoint.newInstancePoint(x, y);
						EOSProperty eosprop = EOSProperty.newInstanceProperty(1288, EOSProperty.EOSDataType.EOS_DATA_TYPE_POINT, point);
						boolean isBackground = false;
						camera.setPropertyData(eosprop, isBackground, null);
					}
					else
					{
						boolean isBackground = false;
						camera.setTouchAFPosition((int) iPoint.x, (int) iPoint.y, isBackground, null);
					}
				}
			}
		}
	}
	
	
	private void notify_TouchEvent_doubleTap(int i_nEventMode, PointF iPoint)
	{
	}

	private void notify_TouchEvent_flick(int i_nEventMode, PointF iPoint)
	{
	}

	@Override
	public void notify_SlideView()
	{
		return;
 	}

	@Override
	public void request(int i_nImageIndex, int i_nImageType)
	{
		// The item is taken from mnSelectItemIndex, while i_nImageIndex only selects the slide
		// slot. A negative or out-of-range selection does nothing.
		if (mnSelectItemIndex >= 0)
		{
			if (mEOSItemList.size() > mnSelectItemIndex)
			{
				EOSItem eosItem = mEOSItemList.get(mnSelectItemIndex);
				if (mSlideView.is_setBitmap(i_nImageIndex) == false)
				{
					Bitmap bmpThumb = eosItem2ThumbBitmap(eosItem);
					boolean	bFlipAtSet;
					// Images are flipped at set time unless the item support value is 2.
					if (eosItem.getItemSupport() != 2)
					{
						bFlipAtSet  = true;
					}
					else
					{
						bFlipAtSet  = false;
					}

					// The slot is cleared first, so it stays empty when no thumbnail can be made.
					mSlideView.set_Image(i_nImageIndex, null, bFlipAtSet);
					if (bmpThumb != null)
					{
						mSlideView.set_Image(i_nImageIndex, bmpThumb, bFlipAtSet);
					}
				}
				// Items without an MPF path are downloaded. Others are decoded directly. A running
				// task is reused through request_decode.
				if (eosItem.getMpfPath() == null)
				{
					if (mAsyncDownloadRequestTask == null)
					{
						mAsyncDownloadRequestTask = new AsyncDownloadRequestTask(eosItem);
						mAsyncDownloadRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
					}
					else
					{
						mAsyncDownloadRequestTask.request_decode(eosItem);
					}
				}
				else
				{
					if (mAsyncDecodeImageTask == null)
					{
						mAsyncDecodeImageTask = new AsyncDecodeImageTask(eosItem);
						mAsyncDecodeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
					}
					else
					{
						mAsyncDecodeImageTask.request_decode(eosItem);
					}
				}
			}
		}
	}
}
