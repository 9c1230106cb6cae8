/*
 * Runs one step of the look-file send flow on whichever thread it is posted to, with the step
 * chosen by the code given at construction. Most codes show one status or error message on the
 * activity. Code 3 queues a retry or cancel prompt, and code 5 starts a background thread with
 * activity.pendingFile.
 */
package app.callback;

import androidx.activity.o_2;

import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camset.CCLookFileSettingActivity;

public final class LookFileTask implements Runnable {

    /**
     * Codes 0 to 8 each map to one step in run; any other value shows the no-card message.
     */
    public final int code;
    public final CCLookFileSettingActivity activity;

    public LookFileTask(CCLookFileSettingActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void run() {
        CCLookFileSettingActivity activity = this.activity;
        switch (this.code) {
            case 0:
                activity.showErrorMessage(R.string.str_nordatra_camera_card_protected);
                return;
            case 1:
                activity.showErrorMessage(R.string.str_nordatra_camera_card_error);
                return;
            case 2:
                activity.showErrorMessage(R.string.str_nordatra_camera_card_full);
                return;
            case 3:
                // The retry prompt is queued only if TaskHolder accepts the entry with
                // retryHandler; otherwise nothing is shown.
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAMSET_MESSAGE, CCMessagePriority.PRIORITY_MID, activity.retryHandler)) {
                    Message2 message = new Message2(MessageId.MSG_ID_CAMSET_MESSAGE);
                    message.setButtons(R.string.str_common_retry, R.string.str_common_cancel, null, activity.getString(R.string.str_camset_fail_camera_state_set_custom_picture));
                    TaskHolder.getInstance().enqueueMessage(message, false, false, false);
                    return;
                }
                return;
            case 4:
                activity.showErrorMessage(R.string.str_camset_fail_send_lookfile);
                return;
            case 5:
                // Reads pendingFile when the task runs, not when it was posted; onResult posts
                // this code only when pendingFile was non-null.
                new Thread(new o_2(activity, 11, activity.pendingFile)).start();
                return;
            case 6:
                activity.showErrorMessage(R.string.str_camset_success_send_lookfile);
                return;
            case 7:
                activity.showErrorMessage(R.string.str_nordatra_camera_low_battery);
                return;
            case 8:
                // Shows the same failed-send message as code 4.
                activity.showErrorMessage(R.string.str_camset_fail_send_lookfile);
                return;
            default:
                activity.showErrorMessage(R.string.str_common_no_card);
                return;
        }
    }
}
