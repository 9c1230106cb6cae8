/*
 * Resumes a pending notice-message fetch once an access-token lookup finishes. The relay's target
 * supplies the client, the date and the request type.
 */
package app.fcm;

import app.analytics.TaskRunnable;
import app.renneria.SettingsListener;
import app.image.CallbackRelay;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

public final class MessageFetchCallback implements SettingsListener {
    public final CallbackRelay owner;
    public final String token;
    public final AccountCheckResult result;

    public MessageFetchCallback(CallbackRelay callbackRelay, String token, AccountCheckResult accountCheckResult) {
        this.owner = callbackRelay;
        this.token = token;
        this.result = accountCheckResult;
    }

    @Override // SettingsListener
    public final void onResponse(AccountCheckResult accountCheckResult, String accessToken) {
        TaskRunnable taskRunnable = (TaskRunnable) this.owner.target;
        if (AccountCheckResult.isSuccess(accountCheckResult)) {
            // Sends the request as type 2, with the new access token as the authorization and
            // this.token forwarded.
            TmsClient.requestMessages((TmsClient) taskRunnable.payload, (String) taskRunnable.extra, 2, accessToken, this.token);
        } else {
            // Reports the result captured at construction, not the one just received, with no body
            // or token.
            TmsClient.notifyCallback((TmsClient) taskRunnable.payload, taskRunnable.code, this.result, null, null);
        }
    }

    @Override // SettingsListener
    public final void onStateChanged(boolean connected) {
    }
}
