/*
 * Serves as an activity's back-press callback, where the kind set at construction routes each back
 * press to one screen's handler. That handler is a static handleBack, an instance method, or a
 * click listener built on the spot. Kinds with no case finish the target if it is an activity and
 * otherwise do nothing.
 */
package app.gpslog;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;


import java.util.concurrent.CopyOnWriteArrayList;

import app.callbacks.WifiSettingClickListener;
import app.fcm.NoticeButtonListener;
import app.gpslog2.GpsBleClickListener;
import app.syvara.SyvaRaClickListener;

import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsBleActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.inAppNotice.CCInAppNoticeActivity;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

import listeners.ListenerTarget;

/**
 * Pairs a target with its listener list. An activity target is exclusive with a caller-chosen
 * kind. A FragmentManager target is non-exclusive with kind 1.
 * As the activity's back callback, the kind picks the screen whose back handling runs: the same
 * as the screen's own back button.
 */
public final class CallbackHolder extends OnBackPressedCallback {
    /**
     * Copy-on-write, so a loop over the list never sees a change made while it runs; nothing in
     * this class reads it.
     */
    public final CopyOnWriteArrayList listeners;
    public boolean exclusive;
    public int kind;
    public Object target;
    public ListenerTarget listener;

    /**
     * The flag both enables the callback through the superclass and is recorded as exclusive.
     */
    public CallbackHolder(boolean flag) {
        super(flag);
        exclusive = flag;
        listeners = new CopyOnWriteArrayList<>();
    }
    public CallbackHolder(AppCompatActivity activity, int kind) {
        this(true);
        this.kind = kind;
        this.target = activity;
    }
    /**
     * Kind 1 has no case in handleOnBackPressed and a FragmentManager is not an activity, so a
     * back press on this holder does nothing.
     */
    public CallbackHolder(FragmentManager what) {
        this(false);
        this.kind = 1;
        this.target = what;
    }

    @Override
    public void handleOnBackPressed() {
        // Each case casts target to its own screen type, so a kind paired with another target type
        // throws ClassCastException; for example kind 5 needs a CCCaptureActivity.
        switch (this.kind) {
            case 3:
                // The listener's click is called with a null view, so its path for this code must
                // not use the view.
                new WifiSettingClickListener((CCCameraWifiSettingActivity) this.target, 0).onClick(null);
                return;
            case 4:
                CCCameraSettingActivity.handleBack((CCCameraSettingActivity) this.target);
                return;
            case 5:
                ((CCCaptureActivity) this.target).handleBack();
                return;
            case 7:
                new SyvaRaClickListener((CCSyvaRaActivity) this.target, 1).onClick(null);
                return;
            case 8:
                ((CCNordatraActivity) this.target).handleBack();
                return;
            case 9:
                new GpsBleClickListener((CCGpsBleActivity) this.target, 2).onClick(null);
                return;
            case 10:
                CCImageActivity.handleBack((CCImageActivity) this.target);
                return;
            case 11:
                new NoticeButtonListener((CCInAppNoticeActivity) this.target, 0).onClick(null);
                return;
            case 13:
                ((CCAppSettingActivity) this.target).hideSettingViews();
                return;
            default:
                // Screens with no back handling of their own just close.
                if (this.target instanceof AppCompatActivity) {
                    ((AppCompatActivity) this.target).finish();
                }
        }
    }
}
