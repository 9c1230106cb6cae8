/*
 * Capture screen built on CaptureActivity, passing each lifecycle step to the matching ...Main
 * method. On resume it continues only while the camera status is RUN; otherwise it opens the
 * splash screen with 3 and finishes. The static homeFlg is set when state is saved without moving
 * to the setting screen, and the next onPause then clears the app status. onPause also reports the
 * camera as disappeared when it has stopped running while the app status is still set.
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
import jp.co.fenrovex.ic.camcomapp.cw.rc.CaptureActivity;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class ForPTP_CaptureActivity extends CaptureActivity{
    private static final String TAG = "ForPTP_CaptureActivity";
    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    /**
     * Static, so the flag is shared by all instances and outlives one activity.
     * onSaveInstanceState sets it, and a resume with a running camera clears it.
     */
    private static boolean homeFlg = false;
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

        // State saved while moving to the setting screen does not count as leaving the app.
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
        
        // Fetched on every resume; onPause reads it, so it relies on onResume having run first.
        m_camInfo = CameraInfo.getInstance();

        if(m_camInfo.getStatus() == CameraStatusType.RUN) {
            CmnUtil.setAppStatus(true);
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

        // Clearing the app status here, before the check below, means no disappearance is reported
        // after the home flag was set.
        if (homeFlg) {
            CmnUtil.setAppStatus(false);
        }
        // The camera stopped running while the app still counted as active, so the camera's name
        // is reported to ImageLinkUtil as disappeared.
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
}
