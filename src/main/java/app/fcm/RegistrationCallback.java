/*
 * ResultCallback with two modes. Mode 0 forwards results to next unchanged. In any other mode, a
 * successful result first checks TopicInfo.json against the current token, the language tag and a
 * 90-day age limit. If anything is stale or unreadable, it starts fetchTms with a TaskHolder
 * wrapping a CallbackRelay around this instance; otherwise it passes the result straight to next.
 * A failed result in that mode is dropped, and next is not called.
 */
package app.fcm;

import java.time.Duration;
import java.time.Instant;

import app.image.CallbackRelay;
import app.image.TaskHolder;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationCallback implements ResultCallback {
    public final int mode;
    public final ResultCallback next;
    public final InAppNoticeManager storage;

    public RegistrationCallback(InAppNoticeManager inAppNoticeManager, ResultCallback resultCallback, int mode) {
        this.mode = mode;
        this.storage = inAppNoticeManager;
        this.next = resultCallback;
    }

    @Override // app.fcm.ResultCallback
    public final void onResult(AccountCheckResult accountCheckResult) {
        ResultCallback resultCallback = this.next;
        switch (this.mode) {
            case 0:
                // next may be null, in which case the result is simply dropped.
                if (resultCallback != null) {
                    resultCallback.onResult(accountCheckResult);
                }
                break;
            default:
                if (AccountCheckResult.isSuccess(accountCheckResult)) {
                    CallbackRelay callbackRelay = new CallbackRelay(this);
                    InAppNoticeManager inAppNoticeManager = this.storage;
                    JSONObject topicInfo = inAppNoticeManager.readJson("TopicInfo.json");
                    String fcmToken = AppPreferences.instance.getFcmToken();
                    // Registration is assumed needed unless stored info shows otherwise. A missing
                    // file or missing key keeps needsRegistration true.
                    boolean needsRegistration = true;
                    if (topicInfo != null) {
                        try {
                            boolean tokenChanged = !topicInfo.getString("fcmTokenRegistered").equals(fcmToken);
                            boolean sameLanguage = topicInfo.getString("topicLangRegistered").equals(InAppNoticeManager.languageTag());
                            // The limit is inclusive. Example: registered at day 0 and checked at
                            // day 90 gives toDays() = 90, which counts as expired; day 89 does
                            // not.
                            boolean registrationExpired = Duration.between(Instant.parse(topicInfo.getString("fcmTokenRegisteredDate")), Instant.now()).toDays() >= 90;
                            if (!tokenChanged && !registrationExpired && sameLanguage) {
                                needsRegistration = false;
                            }
                        } catch (JSONException e) {
                            String message = e.getMessage();
                        }
                    }
                    if (needsRegistration) {
                        // next is not called here. The only reference to this callback goes with
                        // the fetch, through the CallbackRelay built above.
                        inAppNoticeManager.fetchTms(AppPreferences.instance.isTmsCollectingAgreed(), fcmToken, new TaskHolder(inAppNoticeManager, 3, callbackRelay));
                    }
                    if (!needsRegistration && resultCallback != null) {
                        resultCallback.onResult(accountCheckResult);
                    }
                }
                break;
        }
    }
}
