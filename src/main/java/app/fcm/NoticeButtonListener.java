/*
 * Handles the buttons of the in-app notice screen, with buttonType choosing the action. Type 0
 * goes back from a detail view to the list, type 1 closes the screen, and any other type asks for
 * confirmation before all notices are marked read.
 */
package app.fcm;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.inAppNotice.CCInAppNoticeActivity;

import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;

public final class NoticeButtonListener implements View.OnClickListener {
    public final CCInAppNoticeActivity activity;
    public final int buttonType;

    public NoticeButtonListener(CCInAppNoticeActivity activity, int buttonType) {
        this.buttonType = buttonType;
        this.activity = activity;
    }

    @Override // View.OnClickListener
    public final void onClick(View view) {
        CCInAppNoticeActivity activity = this.activity;
        switch (this.buttonType) {
            case 0:
                // The detail view is removed only when one is present, so pressing back while the
                // list is showing just shows the list again.
                if (activity.detailView != null) {
                    activity.contentFrame.removeView(activity.detailView);
                    activity.detailView = null;
                }
                activity.showList();
                return;
            case 1:
                // Clearing the view references before finish() means later inset callbacks find a
                // null list view and skip it.
                activity.listView = null;
                activity.detailView = null;
                activity.finish();
                return;
            default:
                TaskHolder taskHolder = TaskHolder.getInstance();
                // When addEntry returns false the click does nothing; the confirmation is built
                // and queued only after the entry with closeListener is registered.
                if (taskHolder.addEntry(MessageId.MSG_ID_IN_APP_NOTICE_MESSAGE, CCMessagePriority.PRIORITY_MID, activity.closeListener)) {
                    Message2 message2 = new Message2(MessageId.MSG_ID_IN_APP_NOTICE_MESSAGE);
                    message2.setContent(R.string.str_common_yes, R.string.str_common_no, null, activity.getString(R.string.str_notification_set_all_read_confirm));
                    TaskHolder.getInstance().enqueueMessage(message2, false, false, false);
                    return;
                }
                return;
        }
    }
}
