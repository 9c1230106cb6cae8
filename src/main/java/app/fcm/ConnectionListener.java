/*
 * Timeout listener tied to an InAppNoticeManager and a StringCallback. A timeout only reads the
 * AppLog instance. A cancel looks up result code 138, keeps nothing from that lookup, and then
 * reports null to the callback.
 */
package app.fcm;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutListener;

public final class ConnectionListener implements TimeoutListener {
    public final InAppNoticeManager storage;
    public final StringCallback listener;

    public ConnectionListener(InAppNoticeManager inAppNoticeManager, StringCallback stringCallback) {
        this.storage = inAppNoticeManager;
        this.listener = stringCallback;
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.common.TimeoutListener
    public final void onTimeout() {
        AppLog appLogger = AppLog.instance;
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.common.TimeoutListener
    public final void onCancel() {
        AccountCheckResult.fromCode(138);
        this.listener.onValue(null);
    }
}
