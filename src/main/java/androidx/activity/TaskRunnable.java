package androidx.activity;

import app.connect.CameraConnectManager;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsBleActivity;

/**
 * Kind 28, posted by the GPS-over-BLE screen's connect callback once the wait message is closed:
 * a connect error that has a message text is shown on that screen.
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object result;

    public TaskRunnable(Object target, int kind, Object result) {
        this.target = target;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void run() {
        switch (kind) {
            case 28: {
                CCGpsBleActivity activity = (CCGpsBleActivity) target;
                AccountCheckResult error = (AccountCheckResult) result;
                int messageResId = CameraConnectManager.INSTANCE.getErrorMessageResId(error);
                if (messageResId != 0) {
                    activity.showMessage(0, messageResId);
                }
                return;
            }
            default:
                return;
        }
    }
}
