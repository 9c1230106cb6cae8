/*
 * Turns a subscription result into a topic-list file update. On success it builds an FcmTopicTask
 * for topic: action 0 here maps to task action 1 (remove), and any other action maps to task
 * action 0 (add). The task runs on a new thread when called on the main looper and inline
 * otherwise, so this class never does the file work on the main thread. A failure only reads the
 * AppLog instance and changes nothing.
 */
package app.fcm;

import android.os.Looper;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;

public final class ResultDispatcher {
    public final int action;
    public final InAppNoticeManager storage;
    public final String topic;

    public ResultDispatcher(InAppNoticeManager inAppNoticeManager, String topic, int action) {
        this.action = action;
        this.storage = inAppNoticeManager;
        this.topic = topic;
    }

    public final void handleResult(AccountCheckResult accountCheckResult) {
        String topic = this.topic;
        InAppNoticeManager inAppNoticeManager = this.storage;
        switch (this.action) {
            case 0:
                if (AccountCheckResult.isSuccess(accountCheckResult)) {
                    FcmTopicTask fcmTopicTask = new FcmTopicTask(inAppNoticeManager, topic, 1);
                    // Comparing loopers detects the main thread. On any other thread the task runs
                    // inline, so no extra thread is started.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        new Thread(fcmTopicTask).start();
                        break;
                    } else {
                        fcmTopicTask.run();
                        break;
                    }
                } else {
                    AppLog appLogger2 = AppLog.instance;
                }
                break;
            default:
                if (AccountCheckResult.isSuccess(accountCheckResult)) {
                    FcmTopicTask fcmTopicTask2 = new FcmTopicTask(inAppNoticeManager, topic, 0);
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        new Thread(fcmTopicTask2).start();
                        break;
                    } else {
                        fcmTopicTask2.run();
                        break;
                    }
                } else {
                    AppLog appLogger4 = AppLog.instance;
                }
                break;
        }
    }
}
