package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class CaptureActivity extends Activity implements
EOSEventListener,
PictureViewSlideView.PictureViewSlideViewI,
CaptureReleaseButton.CaptureReleaseButtonI,
PowerZoomSettingView.PowerZoomSettingListener
{

	/**
	 * Static, so one session counter is shared by every instance of this activity.
	 */
	private static AtomicInteger g_atomIntRCSessionID = new AtomicInteger();
	private Handler mHandler;
	AppMainPreferenceSlideSwitch mMovieModeSw;
	private boolean m_bMovieSw;
	Integer mnDispInformation;
	Integer mnDispLivePreview;
	Integer mnDispThumbnaile;
	Integer mnPreviewAreaSize;
	
	/**
	 * Passed to dispMessage to pick which restriction message is shown.
	 */
	public enum MessageType{
		DigitalZoom,	    /* not available during digital zoom */
		LiveView4Pza,	    /* Power Zoom Adjust cannot be performed while the live view is turned off. */
		Battery4Pza,	    /* Power Zoom Adjust cannot be performed.               */
		ZoomLock4Pza,	    /* Use the zoom lever to cancel Power Zoom Adjust.      */
		HighTemp4Pza,	    /* Power Zoom Adjust cannot be performed.               */
		MovRecording	    /* Power Zoom Adjust cannot be performed during movie recording. */
	};
	
	boolean mIsSupportedVersion4Pza;
	PowerZoomSettingView mPzView;

	private void dispPowerZoomSettingView() {
		if (!mIsSupportedVersion4Pza) {
			return;
		}
		// Built only once; repeated calls while it is shown do nothing. closePowerZoomSettingView
		// nulls the field, so the next call rebuilds it for the current orientation.
		if (mPzView == null) {
			mPzView = new PowerZoomSettingView(this);
			mPzView.setListener(this);
			// Consumes every touch so it never falls through to the views beneath the panel.
			mPzView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});			

			// Height depends on device type and orientation: portrait is 102 on both, landscape is
			// 72 on phones and 84 on tablets. Index 0 puts the panel first in the area.
			Configuration config = getResources().getConfiguration();
			if(!MyUtilLib.isTabletDevice()){
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					ViewGroup.LayoutParams layoutParams =
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							MyUtilLib.scrDPI(102));
					((LinearLayout)findViewById(R.id.capture_power_zoom_area)).addView(mPzView,0,layoutParams);
				} else {
					ViewGroup.LayoutParams layoutParams =
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							MyUtilLib.scrDPI(72));
					((LinearLayout)findViewById(R.id.capture_power_zoom_area)).addView(mPzView,0,layoutParams);
				}
			} else {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					ViewGroup.LayoutParams layoutParams =
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							MyUtilLib.scrDPI(102));
					((LinearLayout)findViewById(R.id.capture_power_zoom_area)).addView(mPzView,0,layoutParams);
				} else {
					ViewGroup.LayoutParams layoutParams =
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							MyUtilLib.scrDPI(84));
					((LinearLayout)findViewById(R.id.capture_power_zoom_area)).addView(mPzView,0,layoutParams);
				}
				
			}
			
			// Set only when the panel is first created, not on every call.
			mnPreviewAreaSize = 1;
			
			// Posted with zero delay so the visibility update runs as a later message on the
			// handler's queue, after the view has been added, not inline.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					updatePowerZoomSettingViewVisibility();
				}
			}, 0);
		}
	}

	private void closePowerZoomSettingView() {
		if (!mIsSupportedVersion4Pza) {
			return;
		}

		if (mPzView != null) {
			// Zoom is cancelled before the listener is cleared, and the listener is cleared before
			// removal, so no callback arrives for a detached panel.
			mPzView.cancelZoom();
			mPzView.setListener(null);
			((LinearLayout)findViewById(R.id.capture_power_zoom_area)).removeView(mPzView);
			mPzView = null;
		}
	}

	private boolean isDispPowerZoom(){
		if (!mIsSupportedVersion4Pza) {
			return false;
		}

		boolean bRet = false;

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if( camera != null ){
			int stat = camera.getPowerZoomStatus() ;
			bRet = PowerZoomSettingView.IsPzaFit(stat) ;
		}

		return bRet;
	}

	private boolean isEnablePowerZoom(){
		if (!mIsSupportedVersion4Pza) {
			return false;
		}

		boolean	bRet = false;
		
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if( camera != null ){
			// All must hold: remote live view on, live view mode not 2, not digital zoom in movie
			// mode, and AE mode not 28.
			if (camera.getLiveViewState().getRemoteState() != 0
					&& camera.getLiveViewState().getLiveViewMode() != 2
					&& (!isMovieMode() || !isDZoomMode())
					&& !isCandleLightMode()
			) {
				bRet = true;
			}
		}
		return bRet;
	}

	private boolean isCandleLightMode(){
		boolean	bRet = false;

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if( camera != null ){
			EOSProperty prop = camera.getAEMode();
			if( prop != null ){
				if( 28 == ((Integer)prop.getData()) ){
					bRet = true;
				}
			}
		}
		return bRet; 
	}
	/**
	 * AE mode values 0 to 4 count as creative zone; any other value, or no camera, is false.
	 */
	private boolean isCreativeZoneMode(){
		boolean	bRet = false;

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if( camera == null ) return bRet;

		EOSProperty prop = camera.getAEMode();
		if( prop == null ) return bRet;
		
		switch((Integer)prop.getData()){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:	bRet = true;	break;
		default:	break;
		}

		return bRet; 
	}

	private boolean isEnableZoom() {
		// Starts true and each check below can only clear it; with no camera the result is false.
		boolean bRet = true;
		
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null)	return false;

		// during movie recording
		if(isRecordingMovie())
		{
			bRet = false;
		}
		
		EOSProperty property = camera.getCreativeFilter();
		if ((property != null) && (property.getData() != null)) {
			int nCreativeFilterProperty = (Integer) property.getData();

			// Only creative filter values 0 and 4096 allow zoom; any other value disables it.
			if (nCreativeFilterProperty != 0
					&& nCreativeFilterProperty != 4096) {
				bRet = false;
			}
		}
		EOSProperty propertyTmp = camera.getEvfAfMode();
		camera.getAFMode();
		if ((propertyTmp != null) && (propertyTmp.getData() != null)) {
			int afMode = ((Integer) propertyTmp.getData()).intValue();
			if (afMode == 2) {
				bRet = false;
			}
		}
		return bRet;
	}

	private boolean isSupportMovieMode() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		if (!camera.getIsSupportWifiMovie()) return bRet;
		bRet = true;
		return bRet;
	}

	private boolean isSupportVirtualMovie() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		bRet = camera.getIsSupportMovieSwOnOff();
		return bRet;
	}

	private boolean isLiveViewStateOn() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		EOSData.EOSLiveViewState state = camera.getLiveViewState();
		if (state == null) return bRet;
		if (state.getRemoteState() == 0) return bRet;
		bRet = true;
		return bRet;
	}

	private boolean isMovieMode() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		bRet = camera.getIsSupportWifiMovie();
		if (!bRet) return bRet;
		EOSProperty prop = camera.getEvfMode();
		if (prop == null) return false;
		// EVF mode 2 is movie mode
		bRet = 2 == ((Integer)prop.getData()) ? true : false;
		return bRet;
	}

	private boolean isFixedMovieOn() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		bRet = camera.getIsSupportWifiMovie();
		if (!bRet) return bRet;
		EOSProperty prop = camera.getFixedMovie();	
		if (prop == null) return false;
		bRet = 0 == ((Integer)prop.getData()) ? true : false;
		return bRet;
	}

	private boolean isRecordingMovie() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		bRet = camera.getIsSupportWifiMovie();
		if (!bRet) return bRet;
		int retInt = camera.getRecord();
		bRet = 4 == retInt ? true : false;
		return bRet;
	}

	private boolean isDZoomMode() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		bRet = camera.getIsSupportWifiMovie();
		if (!bRet) return bRet;
		EOSProperty prop = camera.getMovieSetting();	
		if (prop == null) return false;
		// テレではない時はFALSE
		bRet =  ((EOSData.EOSMovieParam)prop.getData()).getZoom() == 0? false : true;
		// Digital zoom counts only while movie mode is on, so a nonzero zoom setting in photo mode
		// reads as false.
		bRet = bRet && isMovieMode();
		return bRet;
	}

	private boolean isMovRecording() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		bRet = camera.getIsSupportWifiMovie();
		if (!bRet) return bRet;
		EOSProperty prop = camera.getMovieSetting();
		if (prop == null) return false;
		// True when the movie container value is 0.
		bRet = 0 ==((EOSData.EOSMovieParam)prop.getData()).getContainer() ? true : false;
		return bRet;
	}

	private boolean isSelfTimerDriveMode() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		EOSProperty prop = camera.getDriveMode();	
		if (prop == null) return bRet;
		// Drive modes 7, 16 and 17 count as self-timer; every other value is false.
		switch( (Integer)prop.getData() ){
		case 7:
		case 16:
		case 17:
			bRet = true;
			break;
		default:
			bRet = false;
			break;
		}
		return bRet;
	}

	private boolean isMirrorUpShooting() {
		boolean bRet = false;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return bRet;
		EOSProperty prop = camera.getMirrorUp();	
		if (prop == null) return bRet;
		if(prop.getData() == null) return false;
		// Mirror up counts only when it is set and live view is not on.
		bRet = 0 ==((Integer) prop.getData()) ? false : true;
		if (bRet)
		{
			EOSData.EOSLiveViewState state = camera.getLiveViewState();
			if (state == null) return false;
			bRet = !state.getIsLiveView();
		}
		return bRet;
	}

	//-------------------------------------------------------------------------------------------
	// * 録画タイマー(Rec Timer)
	//-------------------------------------------------------------------------------------------
	Timer countTimer;
	long currentTime;
	private void startRecCount() {
		// Only one timer at a time; a second start while counting keeps the original start time.
		// stopRecCount nulls the field so the next start begins from zero.
		if(countTimer != null) return;
		currentTime = System.currentTimeMillis();
		// Daemon timer, so it never keeps the process alive. Its task runs off the main thread,
		// which is why all view work is posted to mHandler.
		countTimer = new Timer(true);
		countTimer.schedule(new TimerTask() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						// Re-checked on the main thread because stopRecCount may run after this
						// runnable was posted; a runnable still queued after cancel then hides the
						// indicator instead of showing a stale time.
						if (countTimer == null || !isRecordingMovie()) {
							findViewById(R.id.capture_property_movie_recording).setVisibility(View.INVISIBLE);
							((TextView)findViewById(R.id.capture_property_timer_text)).setText("");
						} else {
							// Whole seconds since startRecCount, shown as minutes:seconds; 125 s
							// gives "02:05". Minutes are not capped at 59, so 6000 s gives
							// "100:00".
							long count = (System.currentTimeMillis() - currentTime) / 1000;
							findViewById(R.id.capture_property_movie_recording).setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.capture_property_timer_text)).setText(
									String.format("%02d:%02d", count / 60, count % 60));
						}
					}
				});
			}
		}, 0, 200);
	}

	private void stopRecCount() {
		if(countTimer == null) return;
		currentTime = 0;
		countTimer.cancel();
		countTimer = null;
		findViewById(R.id.capture_property_movie_recording).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.capture_property_timer_text)).setText("");
	}
	
	private void switchRemoteLiveView(){
		int nRCSessionID = g_atomIntRCSessionID.get() ;
		// Sends 1 (on) when mnDispLivePreview is 0, else 0; the power zoom message is shown only
		// when turning the preview off while the panel is shown.
		boolean dispON = ( mnDispLivePreview == 0)?true:false ;
		if(ER4CC.isDEBUG())ER4CC.putLogCat(String.format(" CaptureActivity#switchRemoteLiveView()| switchLivePreview()要求  dispON=%d\n",dispON?1:0));
		if( !dispON && isDispPowerZoom() ) {	// パワーズームの機能制約
			dispMessage( CaptureActivity.MessageType.LiveView4Pza );
		}
		this.switchLivePreview(dispON?1:0,false,nRCSessionID);
	};
	
	//-------------------------------------------------------------------------------------------
	// switch servo af
	//-------------------------------------------------------------------------------------------
	private void switchServoAf() {
		if (!isSupportMovieMode()) return;
		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		if (camera == null) return;
		EOSProperty prop = camera.getMmovieServoAf();
		if (prop == null) return;
		Integer value = 0;
		// Toggles: 0 becomes 1, any nonzero value becomes 0.
		value = 0 == ((Integer)prop.getData()) ? 1 : 0; 	
		// The property id is written as an unsigned 32-bit value.
		EOSProperty setProp = EOSProperty.newInstanceProperty( 
				16778302, 
				EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, 
				value); 
		EOSCore.getInstance().getConnectedCamera().setPropertyData(setProp, false, null); 
	}

	private void updateServoAfButton() {

		// 門バリ表示制御
		if ( mnDispThumbnaile == 2 ) {
			((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setVisibility(View.INVISIBLE);
			return;
		}

		// Info表示中はButtonを消す
		if ( mnDispInformation == 0 ) {
			((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setVisibility(View.INVISIBLE);
			return;
		}

		EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		// With no camera, or no servo AF property below, the button keeps whatever visibility it
		// had.
		if (camera == null) return;

		// movie servo af
		if (!camera.getIsSupportWifiMovie()) {
			((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setVisibility(View.INVISIBLE);
			return;
		}

		// movie servo af
		EOSProperty prop = camera.getMmovieServoAf();
		if (prop == null) return;

		// movie mode
		boolean isMovie = isMovieMode();
		if (!isMovie) {
			((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setVisibility(View.INVISIBLE);
			return;
		}

		// af mode
		EOSProperty afModeProp = camera.getAFMode();
		int nAfModeProperty = 0;
		if ((afModeProp != null) && (afModeProp.getData() != null)) {
			nAfModeProperty = (Integer) afModeProp.getData();		
		}

		// レンズステータス無し
		if (camera.getLensStatus() == 0) {
			((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setVisibility(View.INVISIBLE);
		} 
		// manual focus
		else if (3 == nAfModeProperty)
		{
			((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setVisibility(View.INVISIBLE);
		}
		else {
		// Show servo af button
			if (camera.getRecord() != 4) {

				// on or off
				if (0 !=((Integer)prop.getData())) {
					((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setImageResource(R.drawable.movie_servoaf_on);
				} else {
					((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setImageResource(R.drawable.movie_servoaf_off);
				}

				// enable
				((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setEnabled(true);

			} else {
				// on or off
				if (0 !=((Integer)prop.getData())) {
					((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setImageResource(R.drawable.movie_servoaf_on_disable);
				} else {
					((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setImageResource(R.drawable.movie_servoaf_off_disable);
				}

				// disable
				((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setEnabled(false);
			}
			((ImageButton)findViewById(R.id.capture_movie_servo_af_button)).setVisibility(View.VISIBLE);
		}
	}

	//-------------------------------------------------------------------------------------------
	//  function for movie mode
	//-------------------------------------------------------------------------------------------
	private void updateLiveViewButton() {
		// GONE frees the button's layout space, unlike the INVISIBLE used for the other controls.
		if (!isSupportLiveViewSw()) {
			((ImageButton)findViewById(R.id.capture_livepreview_button)).setVisibility(View.GONE);
			return;
		} else {
			((ImageButton)findViewById(R.id.capture_livepreview_button)).setVisibility(View.VISIBLE);
		}

		// The live preview button stays visible but disabled in movie mode.
		if (isMovieMode()) {		// movie mode is on
			((ImageButton)findViewById(R.id.capture_livepreview_button)).setEnabled(false);
		} else {	// movie mode is off
			((ImageButton)findViewById(R.id.capture_livepreview_button)).setEnabled(true);
		}
	}

	private void updateMovieModeSwitch() {
		// support movie
		if (!isSupportMovieSw()) {
			((LinearLayout)findViewById(R.id.capture_moviemode_sw_layout)).setVisibility(View.INVISIBLE);
			return;
		} else {
			((LinearLayout)findViewById(R.id.capture_moviemode_sw_layout)).setVisibility(View.VISIBLE);
		}

		// judge conditions
		boolean isMovie = isMovieMode();
		boolean isEnable = false;
		// Entering movie mode needs a lens, temperature status not 3 and no release in progress;
		// leaving it follows the state the camera last reported in m_bMovieSw.
		if (!isMovie) {		// to movie mode
			EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
		    // Returns before the switch is updated, so it keeps its previous state.
		    if (camera == null) return;
		        // レンズステータス無し
		        if (camera.getLensStatus() != 0 &&
		        	// 高温状態
		        	camera.getTempStatus() != 3 &&
		        	// 機種・状況 縮小鏡筒・起動シーケンス中
		        	!isReleasing(camera.getDispInfoState())
					) {
					isEnable = true;
		        }
		} else {			// to photograph mode
			//配信された情報をもとに有効無効を設定する
			isEnable = m_bMovieSw;
		}

		// set
		if(isEnable == true)
		{
			mMovieModeSw.setEnabled(true);
			ImageView imgswitch = (ImageView)findViewById(R.id.v_imgMovieMode);
			imgswitch.setImageResource(R.drawable.switch_moviemode);
		}else{
			mMovieModeSw.setEnabled(false);
			ImageView imgswitch = (ImageView)findViewById(R.id.v_imgMovieMode);
			imgswitch.setImageResource(R.drawable.switch_moviemode_disable);
		}
		// The switch position always follows the current mode, even when the switch is disabled.
		mMovieModeSw.setSwitch(isMovie ? 1 : 0);
	}


	private void updateAudioInfoView() {

		// 門バリ表示制御
		if ( mnDispThumbnaile == 2 ) {
			((AudioInfoView)findViewById(R.id.capture_information_layout_audio)).setVisibility(View.INVISIBLE);
			return;
		}

		// Info表示中はButtonを消す
		if ( mnDispInformation == 0 ) {
			((AudioInfoView)findViewById(R.id.capture_information_layout_audio)).setVisibility(View.INVISIBLE);
			return;
		}

		// Dual and Digital Audio
		if (!isSupportAudioSetting()) {
			((AudioInfoView)findViewById(R.id.capture_information_layout_audio)).setVisibility(View.INVISIBLE);
		} else {
			if (isMovieMode()) {	// in MovieMode
				((AudioInfoView)findViewById(R.id.capture_information_layout_audio)).setVisibility(View.VISIBLE);
			}
			else {	// in Photograph Mode
				((AudioInfoView)findViewById(R.id.capture_information_layout_audio)).setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Refreshes every movie-related control from the current camera state in one pass.
	 */
	private void updateControl4MovieMode() {
		updateLiveViewButton();
		updateMovieModeSwitch();
		updateAudioInfoView();
		updateServoAfButton();
		updateMenu4CameraStatus();
	}
	
}
