package ui;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

/**
 * Shows, on the main thread, the message that a failed background account request returned to
 * the app setting screen. A successful result shows nothing.
 */
public final class ErrorMessageRunnable implements Runnable {
    public final CCAppSettingActivity activity;
    public final AccountCheckResult result;
    public final String message;

    public ErrorMessageRunnable(CCAppSettingActivity activity, AccountCheckResult result, String message) {
        this.activity = activity;
        this.result = result;
        this.message = message;
    }

    @Override
    public void run() {
        if (!AccountCheckResult.isSuccess(this.result)) {
            this.activity.showMessageDialog(this.message);
        }
    }
}
