/*
 * Handles dialog messages for the camera Wi-Fi setting activity, and type picks one of two
 * behaviours. Type 0 builds a yes/no dialog that asks whether to leave an unfinished Wi-Fi setup,
 * and finishes the activity on OK. Any other type builds a dialog from the message's own title,
 * text, button ids and cancel flags, and finishes the activity when the message id is the close
 * message. handle returns true in both cases.
 */
package app.callbacks;

import android.content.Context;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.core.message.MessageId;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;

public final class WifiSettingMessageHandler extends AbstractMessageHandler {
    public final CCCameraWifiSettingActivity activity;
    /**
     * A value of 0 selects the leave-setup confirmation; every other value selects the generic
     * message dialog.
     */
    public final int type;

    public WifiSettingMessageHandler(CCCameraWifiSettingActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final boolean handle(Message2 message) {
        switch (type) {
            case 0:
                // Only an OK result closes the activity; any other result leaves the setup open.
                if (message.getResult().equals(DialogResult.OK)) {
                    CCCameraWifiSettingActivity cCCameraWifiSettingActivity = this.activity;
                    cCCameraWifiSettingActivity.finish();
                }
                return true;
            default:
                // The activity closes whenever this message id arrives, whatever the dialog
                // result.
                if (message.getMessageId() == MessageId.MSG_ID_CAMWIFI_CLOSE_MESSAGE) {
                    this.activity.finish();
                }
                return true;

        }
    }

    @Override
    public final Object createDialog(Message2 message) {
        switch (type) {
            case 0:
                Context context = this.activity;
                String string = context.getString(R.string.str_camwifi_confirm_uncomplete_set_wifi_message);
                CommonDialog commonDialog = new CommonDialog(null);
                // The dialog can be cancelled with back but not by touching outside it, and it has
                // no title.
                commonDialog.showViewDialog(context, null, null, string, R.string.str_common_yes, R.string.str_common_no, true, false);
                return commonDialog;
            default:
                CommonDialog messageDialog = new CommonDialog(null);
                String title = message.getTitle();
                String text = message.getMessage();
                int positiveTextId = message.getPositiveTextId();
                int negativeTextId = message.getNegativeTextId();
                boolean cancelable = message.isCancelable();
                boolean outsideTouchCancelable = message.isOutsideTouchCancelable();
                // Every dialog setting is taken from the message, so the sender controls both
                // buttons and both cancel behaviours.
                messageDialog.showViewDialog(this.activity, null, title, text, positiveTextId, negativeTextId, cancelable, outsideTouchCancelable);
                return messageDialog;

        }
    }
}
