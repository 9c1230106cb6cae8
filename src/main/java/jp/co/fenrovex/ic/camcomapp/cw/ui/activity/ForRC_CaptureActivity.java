/*
 * Capture screen built on CaptureActivity that also listens for image-link connection events. Each
 * lifecycle step is passed to the matching ...Main method. On resume, with the camera running, it
 * sets the app status, clears homeFlg and registers itself with ImageLinkConnectionNotifier;
 * otherwise it opens the splash screen with 3 and finishes. onPause clears the app status after a
 * saved state and reports a stopped camera as disappeared. Of the connection callbacks, only
 * disconnect acts: it moves RC4CW to its camera-shutdown state.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectListenerBase;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.rc.CaptureActivity;
import jp.co.fenrovex.ic.camcomapp.cw.rc.RC4CW;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class ForRC_CaptureActivity extends CaptureActivity implements ImageLinkConnectListenerBase{
    private static final String TAG = "ForRC_CaptureActivity";
    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    /**
     * Static and shared across instances. onSaveInstanceState sets it when not moving to the
     * setting screen, and a resume with a running camera clears it.
     */
    private static boolean homeFlg = false;
    /**
     * Both fields are set on each resume and read in onPause, which assumes onResume ran first.
     */
    private ImageLinkConnectionNotifier m_ilcNotifier;
    private CameraInfo m_camInfo;

    protected BroadcastReceiver mUserPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                ImageLinkUtil.onActivate();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreateMain(savedInstanceState);

    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        if (DEBUG) {
            Log.v(TAG, "onSaveInstanceState");
        }

        // Saving state on the way to the setting screen does not set the home flag.
        if (!super.isTransision2SettingActivity()) {
            homeFlg = true;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        CmnUtil.setContext(this);
        CmnUtil.setSettingStatus(false);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mUserPresentReceiver, intentFilter);
        m_camInfo = CameraInfo.getInstance();
        m_ilcNotifier = ImageLinkConnectionNotifier.getInstance();

        if(m_camInfo.getStatus() == CameraStatusType.RUN) {
            CmnUtil.setAppStatus(true);
            // Registering only on a running camera means connection events reach this screen only
            // after such a resume.
            m_ilcNotifier.setListener(this);
            
            homeFlg = false;
            
            super.onResumeMain();
        }else {
            if (DEBUG) {
                Log.v(TAG, "onResume() not run camera status");
            }
            SplashBaseActivity.showSplashBaseActivity(this, 3);
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        
        super.onPauseMain();
        unregisterReceiver(mUserPresentReceiver);

        // The app status is cleared before the check below, so after the home flag was set no
        // disappearance is reported.
        if (homeFlg) {
            CmnUtil.setAppStatus(false);
        }
        
        // The camera left RUN while the app still counted as active, so its name is reported to
        // ImageLinkUtil as disappeared.
        if((m_camInfo.getStatus() != CameraStatusType.RUN) && (CmnUtil.getAppStatus())) {
            if (DEBUG) {
                Log.i(TAG, "onPause() dis connect");
            }
            ImageLinkUtil.setDeviceDisappeared(m_camInfo.getName());
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        super.onConfigurationChangedMain(newConfig);
    }

    /**
     * Only disconnect does anything; the other connection callbacks are empty here.
     */
    @Override
    public void noticeConnectTo() {

    }

    @Override
    public void connect() {

    }

    /**
     * A lost link moves the shared RC4CW instance into its camera-shutdown state.
     */
    @Override
    public void disconnect() {
        RC4CW rc4cw = RC4CW.getInstance();
        rc4cw.shiftStateCameraShutdown();
    }

    @Override
    public void versionStatus() {

    }

    @Override
    public void capabilityInfo() {

    }

    @Override
    public void noticeDisconnect() {
      
    }
    
    @Override
    public void updateCameraName() {
        
    }
}
