package fcm;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/** Told the result of updating the notice topics the app is subscribed to. */
public interface TopicCallback {
    void onResult(AccountCheckResult result);
}
