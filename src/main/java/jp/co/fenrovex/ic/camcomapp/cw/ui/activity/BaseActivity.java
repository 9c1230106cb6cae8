/*
 * Abstract base for screens that stay up only while a camera link is live. onStart and onResume
 * check the shared ImageLinkConnectionNotifier and CameraInfo state, together with the subclass's
 * isPushKeepActivity answer. When that check fails, they open SplashBaseActivity and finish this
 * activity. While resumed, the activity is registered with the connection and GPS notifier
 * singletons and holds a screen-unlock receiver, so the callback methods below run for it. The
 * lifecycle methods keep currentOrientation and isForeground in step, and subclasses also get
 * drawing helpers and a receive-phase tracker.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogerService;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectListenerBase;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;

public abstract class BaseActivity extends Activity
        implements ImageLinkConnectListenerBase, GpsEventListener ,ImageActivityInterface{
    /**
     * Read once, when the class loads; every Log call in this class is guarded by it, so changing
     * the log status later has no effect here.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "BaseActivity";

    /**
     * Holds a Configuration.orientation value, refreshed in onCreate, onResume and
     * onConfigurationChanged.
     */
    protected int currentOrientation = 0;
    /**
     * Set to true only at the end of onResume, and only when that method did not redirect to the
     * splash screen; onPause, onStop and onDestroy set it back to false.
     */
    protected boolean isForeground = false;
    /**
     * When onResume finds no running camera and this flag is set, it clears the flag and calls
     * dissmissDialogForLocation before finishing.
     */
    protected boolean isShowDialogForLocation = false;

    /**
     * Singleton taken when the activity is constructed; onStart asks it whether a connection
     * exists.
     */
    private ImageLinkConnectionNotifier ilcNotifier = ImageLinkConnectionNotifier.getInstance();

    // Phase of receiving the current image
    protected GettingPhase gettingPhase = GettingPhase.NEUTRAL;
    /**
     * updateGettingPhase is the only code shown that changes the phase. NEUTRAL moves to
     * TRANSCORDING or RECEIVING_WITHOUT_TRANSCORDING, and TRANSCORDING can move on to
     * RECEIVING_AFTER_TRANSCORDING. Nothing here resets the phase to NEUTRAL.
     */
    protected enum GettingPhase {
        NEUTRAL,
        TRANSCORDING,
        RECEIVING_WITHOUT_TRANSCORDING,
        RECEIVING_AFTER_TRANSCORDING,
    };
    /**
     * Registered in onResume and unregistered in onPause. Each time the user unlocks the device
     * while this screen is resumed, it calls ImageLinkUtil.onActivate.
     */
    protected BroadcastReceiver mUserPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                ImageLinkUtil.onActivate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.v(TAG, "onCreate(savedInstanceState:" + savedInstanceState + ")");
        }

        // Both utilities are given the application context, not this activity, so the objects they
        // hold are not tied to this screen's lifetime.
        CmnUtil.setApplicationContext(getApplicationContext());
        ImageLinkUtil.setApplicationContext(getApplicationContext());

        // The camera-status block is cleared on create, and onDestroy clears it again.
        CmnUtil.setBlockCameraStatus(false);

        Configuration config = getResources().getConfiguration();
        currentOrientation = config.orientation;
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG) {
            Log.v(TAG, "onDestroy");
        }
        isForeground = false;
        CmnUtil.setBlockCameraStatus(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (DEBUG) {
            Log.v(TAG, "onStart");
        }
        // isKeep is true only when the subclass keeps push reception and a last camera status
        // other than NONE is remembered. With no connection and no keep, all push and pull
        // listeners are dropped and the splash screen opens with 2 if the app status is set, or 1
        // otherwise.
        try {
            // Activities that keep push reception stay while a camera status is known
            boolean isKeep = ((isPushKeepActivity()) && (CameraInfo.getLastStatus() != CameraInfo.CameraStatus.NONE)) ? true : false;
            if (!ilcNotifier.isConnect() && !isKeep) {
                PushEventNotifier.getInstance().removePushStartEndListener();
                PushEventNotifier.getInstance().removePushReceptionListener();
                PullEventNotifier.getInstance().removePullEventListener();
                if (CmnUtil.getAppStatus()) {
                    SplashBaseActivity.showSplashBaseActivity(this, 2);
                }else {
                    SplashBaseActivity.showSplashBaseActivity(this, 1);
                }
                // Finishing after starting the splash removes this screen from the back stack.
                finish();
            }
        }catch(Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "onStart exception message=" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (DEBUG) {
            Log.v(TAG, "onStop");
        }
        isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DEBUG) {
            Log.v(TAG, "onResume");
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            // Registered on every resume, matching the unregisterReceiver call in onPause.
            registerReceiver(mUserPresentReceiver, intentFilter);

            boolean isKeep = ((isPushKeepActivity()) && (CameraInfo.getLastStatus() != CameraInfo.CameraStatus.NONE)) ? true : false;
            // The screen stays when the camera status is RUN or isKeep holds. In that case it
            // registers itself with both notifier singletons, which routes connection and GPS
            // events to the callbacks in this class.
            if ((CameraInfo.getInstance().getStatus() == CameraStatusType.RUN) || isKeep) {
                ImageLinkConnectionNotifier.getInstance().setListener(this);
                GpsEventNotifier.getInstance().setGpsEventListener(this);
            }else {
                if (DEBUG) {
                    Log.v(TAG, "onResume() not run camera status");
                }
                // An open location dialog is closed and its flag cleared before the activity
                // finishes.
                if (isShowDialogForLocation) {
                    isShowDialogForLocation = false;
                    dissmissDialogForLocation();
                }
                SplashBaseActivity.showSplashBaseActivity(this, 1);
                finish();
                // Returning here skips the orientation refresh and leaves isForeground false for a
                // screen that is leaving.
                return;
            }
        }catch(Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "onResume exception message=" + e.getLocalizedMessage());
            }
        }
        // Also reached after an exception in the block above.
        Configuration config = getResources().getConfiguration();
        currentOrientation = config.orientation;
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DEBUG) {
            Log.v(TAG, "onPause");
        }
        isForeground = false;
        unregisterReceiver(mUserPresentReceiver);
    }

    /**
     * These overloads call Activity's own lifecycle method directly, skipping this class's
     * overrides and their status checks and receiver handling. They do so only for a non-null
     * argument; with null, only isForeground changes, in the methods that set it.
     */
    protected void onCreate(Bundle savedInstanceState, BaseActivity activity) {
        if (activity != null) {
            super.onCreate(savedInstanceState);
        }
        isForeground = false;
    }

    protected void onDestroy(BaseActivity activity) {
        if (activity != null) {
            super.onDestroy();
        }
    }

    protected void onStart(BaseActivity activity) {
        if (activity != null) {
            super.onStart();
        }
    }

    protected void onStop(BaseActivity activity) {
        if (activity != null) {
            super.onStop();
        }
    }

    /**
     * Marks the screen as foreground without the camera-status check or receiver registration that
     * onResume performs.
     */
    protected void onResume(BaseActivity activity) {
        if (activity != null) {
            super.onResume();
        }
        isForeground = true;
    }

    protected void onPause(BaseActivity activity) {
        if (activity != null) {
            super.onPause();
        }
        isForeground = false;
    }

    // Called when the location dialog has to be closed before leaving the screen
    protected void dissmissDialogForLocation() {

    }

    /**
     * Keeps currentOrientation current when a rotation is handled without recreating the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        currentOrientation = newConfig.orientation;
    }

    /**
     * Empty or log-only defaults for the connection callbacks; subclasses override the ones they
     * need.
     */
    @Override
    public void noticeConnectTo() {
    }

    @Override
    public void connect() {
        if (DEBUG) {
            Log.v(TAG, "connect");
        }
    }

    @Override
    public void versionStatus() {
        if (DEBUG) {
            Log.v(TAG, "versionStatus");
        }
    }

    @Override
    public void capabilityInfo() {
        if (DEBUG) {
            Log.v(TAG, "capabilityInfo");
        }
    }

    /**
     * Drops the push and pull listeners and shows the disconnect toast. Afterwards the save count
     * is reset and the splash screen is opened with 2, even if the toast or the listener removal
     * threw. This method itself does not finish the activity.
     */
    @Override
    public void disconnect() {
        if (DEBUG) {
            Log.v(TAG, "disconnect");
        }

        try {
            PushEventNotifier.getInstance().removePushStartEndListener();
            PushEventNotifier.getInstance().removePushReceptionListener();
            PullEventNotifier.getInstance().removePullEventListener();
            String strDisConnect = getString(R.string.Message_UIAlert_Disconnect);
            ToastUtil.showToast(this, strDisConnect, Toast.LENGTH_SHORT, true);
        }catch(Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "disconnect exception message=" + e.getLocalizedMessage());
            }
        }

        CmnUtil.resetSaveCount();
        SplashBaseActivity.showSplashBaseActivity(this, 2);
    }

    @Override
    public void updateCameraName() {
        if (DEBUG) {
            Log.v(TAG, "updateCameraName");
        }
    }

    @Override
    public void resultStatusNotify(boolean result) {

    }

    @Override
    public void batteryStatusNotify() {
        if (DEBUG) {
            Log.v(TAG, "batteryStatusNotify");
        }

        // Acts only when both the battery flag and the GPS-service flag are set. new Handler()
        // binds to the calling thread's Looper, so stopping GpsLogerService and showing the
        // end-of-location-log message runs later on that thread.
        if (CmnUtil.getBatteryStatus() && CmnUtil.getGpsServiceStatus()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        Log.i(TAG, "stopService - GpsLogerService");
                    }

                    Intent intentStop = new Intent(BaseActivity.this, GpsLogerService.class);
                    stopService(intentStop);

                    CmnUtil.showMessage(BaseActivity.this, R.string.Message_UILabel_Alert_EndLocationLog, true, false);
                }
            });
        }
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

    @Override
    public void flashedLogingFileNotify() {

    }

    // Resizes the last compound drawable of the button and keeps it at its position
    protected void resizeActionButtonImage(Button button, int resizeWidth, int resizeHeight) {
        // getCompoundDrawables returns the drawables in left, top, right, bottom order. The loop
        // keeps the last non-null one and its index, and clears the callback of each non-null one
        // it meets. For example, [null, icon, null, null] gives index 1, so the icon is set back
        // as the top drawable. If several are set, only the last one remains on the button.
        if (button != null) {
            Drawable drawables[] = button.getCompoundDrawables();
            Drawable drawable = null;
            int index = 0;
            int i = 0;
            for (Drawable itemDrw : drawables) {
                if (itemDrw != null) {
                    drawable = itemDrw;
                    itemDrw.setCallback(null);
                    index = i;
                }
                ++i;
            }
            // setCompoundDrawables uses each drawable's current bounds, so the new size has to be
            // applied first.
            drawable.setBounds(0, 0, resizeWidth, resizeHeight);

            Drawable left = (0 == index) ? drawable : null;
            Drawable top = (1 == index) ? drawable : null;
            Drawable right = (2 == index) ? drawable : null;
            Drawable bottom = (3 == index) ? drawable : null;
            button.setCompoundDrawables(left, top, right, bottom);
        }
    }

    /**
     * Example: from NEUTRAL, true gives TRANSCORDING, a later false gives
     * RECEIVING_AFTER_TRANSCORDING, and further calls change nothing. From NEUTRAL, false gives
     * RECEIVING_WITHOUT_TRANSCORDING, which then stays.
     */
    protected void updateGettingPhase(boolean isTrCording) {
        if (gettingPhase == GettingPhase.NEUTRAL) {
            if (isTrCording) {
                gettingPhase = GettingPhase.TRANSCORDING;
            }else {
                gettingPhase = GettingPhase.RECEIVING_WITHOUT_TRANSCORDING;
            }
        } else {
            if ((gettingPhase == GettingPhase.TRANSCORDING) && !isTrCording) {
                gettingPhase = GettingPhase.RECEIVING_AFTER_TRANSCORDING;
            }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap holding a rectangle inset by shadowRadius on every side,
     * filled with shadowColor. A blurred, unshifted shadow of the same colour spreads into the
     * margin. Example: 100x60 with radius 8 fills (8,8)-(92,52).
     */
    protected Bitmap createDropShadowBitmap(int width, int height, int shadowRadius,
            int shadowColor) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(shadowColor);
        paint.setShadowLayer(shadowRadius, 0.0f, 0.0f, shadowColor);

        Bitmap dropShadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dropShadowBitmap);

        Rect rect = new Rect(shadowRadius, shadowRadius, width - shadowRadius, height
                - shadowRadius);

        canvas.drawRect(rect, paint);

        return dropShadowBitmap;
    }

    /**
     * Default click handlers: onSaveClicked only logs, and the other two do nothing. Subclasses
     * override them.
     */
    public void onSaveClicked(View view) {
        if (DEBUG) {
            Log.i(TAG, "onSaveClicked - super method called");
        }
    }

    public void onSaveModeClicked(View view) {
    }

    public void onCancelSaveClicked(View view) {
    }

    /**
     * Consulted by onStart and onResume; returning true lets the screen stay while a last camera
     * status is remembered, even without a connection or a running camera.
     */
    protected abstract boolean isPushKeepActivity();

}
