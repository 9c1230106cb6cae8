/*
 * Turns an action-menu position into work for a CCImageActivity. Positions 1 to 4 first register
 * an entry in TaskHolder at PRIORITY_MID, each paired with a different listener field of the
 * activity. A Message2 with the same id is sent on only when addEntry returns true. Position 0
 * touches no task state.
 */
package app.image;

import app.analytics.ConnectivityCheck;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.core.message.Message2;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

/**
 * Maps action menu positions: 0 closes the setting view, 1 resize, 2 transcode, 3 GPS info
 * removal, 4 card select. Any other position does nothing.
 */
public final class CCImageActivityActions implements ImageActionListener {

    public final CCImageActivity activity;

    public CCImageActivityActions(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActionSelected(int position) {
        if (position == 0) {
            this.activity.toggleSettingView();
            return;
        }
        CCMessagePriority messagePriority = CCMessagePriority.PRIORITY_MID;
        // The && short-circuits, so presentMessage runs only after a successful addEntry; both
        // outcomes then return, so its result never changes what happens next.
        if (position == 1) {
            if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_IMAGE_RESIZE_SELECT, messagePriority, this.activity.secondImageListener)
                    && !ConnectivityCheck.presentMessage(new Message2(MessageId.MSG_ID_IMAGE_RESIZE_SELECT), false, false, false)) {
                return;
            }
            return;
        }
        if (position == 2) {
            if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_IMAGE_SETTING_TRANSCODE, messagePriority, this.activity.thirdImageListener)
                    && !ConnectivityCheck.presentMessage(new Message2(MessageId.MSG_ID_IMAGE_SETTING_TRANSCODE), false, false, false)) {
                return;
            }
            return;
        }
        if (position == 3) {
            if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_IMAGE_DELETE_GPS_INFO, messagePriority, this.activity.fourthImageListener)
                    && !ConnectivityCheck.presentMessage(new Message2(MessageId.MSG_ID_IMAGE_DELETE_GPS_INFO), false, false, false)) {
                return;
            }
            return;
        }
        // Card select differs from 1 to 3: its message goes through TaskHolder.enqueueMessage
        // rather than ConnectivityCheck.presentMessage.
        if (position == 4 && TaskHolder.getInstance().addEntry(MessageId.MSG_ID_IMAGE_CARD_SELECT, messagePriority, this.activity.fifthImageListener)) {
            Message2 request = new Message2(MessageId.MSG_ID_IMAGE_CARD_SELECT);
            TaskHolder.getInstance().enqueueMessage(request, false, false, false);
        }
    }
}
