/*
 * Reacts to a dialog dismissal or an account-check error for one screen type by calling back into
 * CCTopActivity.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import app.connect.ErrorListener;
import app.gpslog.DispatchRunnable;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;

public final class AppDismissHandler implements TopDismissListener, ErrorListener {
    public final int mode;
    public final CCTopActivity activity;
    public final AppScreen appType;

    @Override
    public void onDismiss() {
        // Mode 0 starts a camera connection for appType; any other mode runs the camera tab
        // action, both with false, true.
        switch (mode) {
            case 0: {
                activity.connectCameraOfType(appType, false, true);
                return;
            }
            default: {
                activity.onTabActionCamera(appType, false, true);
                return;
            }
        }
    }

    public AppDismissHandler(CCTopActivity owner, AppScreen card, int mode) {
        this.mode = mode;
        this.activity = owner;
        this.appType = card;
    }

    @Override
    public void onError(AccountCheckResult errorResult) {
        // The error goes to the UI thread in a DispatchRunnable tagged 6, which carries the result
        // and the screen type.
        activity.runOnUiThread(new DispatchRunnable(activity, errorResult, appType, 6));
    }
}
