/*
 * Delivers results from background work to a screen it reaches only through a weak reference,
 * doing nothing once that screen is gone. Each method casts the same reference to its own type,
 * and onErrorMessage also picks the type from mode. The screen held must therefore match the
 * methods an instance will receive.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;
import android.view.ViewGroup;

import app.nordatra.NordatraActionRunnable;
import java.lang.ref.WeakReference;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import ui.ErrorMessageRunnable;

public final class ActivityCallback implements BooleanCallback {
    public final int mode;
    /**
     * Read once per call; a cleared reference makes the call do nothing.
     */
    public final WeakReference activityRef;

    public ActivityCallback(WeakReference activityRef, int mode) {
        this.mode = mode;
        this.activityRef = activityRef;
    }

    @Override
    public void onChanged(boolean skipRefresh) {
        FlashSettingView view = (FlashSettingView) this.activityRef.get();
        if (view != null) {
            view.indicatorView.setVisibility(View.GONE);
            // With skipRefresh true only the indicator is hidden; otherwise the content, which
            // must be a CaptureOperation, is refreshed as well.
            if (!skipRefresh) {
                ViewGroup content = view.content;
                if (content != null) {
                    ((CaptureOperation) content).refresh();
                }
            }
        }
    }

    public void onCameraEvent(AccountCheckResult result) {
        switch (result.code) {
            // Only code 1 does anything, and it posts its runnable through runOnUiThread.
            case 1:
                CCAppSettingActivity activity = (CCAppSettingActivity) this.activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(new NordatraActionRunnable(7, activity));
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void onErrorMessage(AccountCheckResult result, String message) {
        int flags;
        int mode = this.mode;
        WeakReference ref = this.activityRef;
        // Mode 1 expects a CCSyvaRaActivity and any other mode a CCAppSettingActivity; either way
        // the error is shown from a runnable run on that activity's UI thread.
        switch (mode) {
            case 1:
                flags = CCSyvaRaActivity.DEFAULT_INT;
                CCSyvaRaActivity act = (CCSyvaRaActivity) ref.get();
                if (act != null) {
                    act.runOnUiThread(new androidx.activity.o_2(act, result, message, 25));
                    return;
                }
                return;
            default:
                flags = CCAppSettingActivity.NO_FLAGS;
                CCAppSettingActivity activity = (CCAppSettingActivity) ref.get();
                if (activity != null) {
                    activity.runOnUiThread(new ErrorMessageRunnable(activity, result, message));
                    return;
                }
                return;
        }
    }
}
