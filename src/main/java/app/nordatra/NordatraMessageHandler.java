/*
 * Supplies both the dialog and the reply handling for messages on the activity's screen, selected
 * by actionType. Type 0 shows a fixed confirmation with OK and Cancel. On OK it disconnects any
 * connected camera and starts a new connection to the activity's camera; otherwise it finishes the
 * activity. Other types build their dialog from the message's own fields and finish the activity
 * only for the close-screen message id.
 */
package app.nordatra;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.core.message.MessageId;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;

public final class NordatraMessageHandler extends AbstractMessageHandler {
    /**
     * Fixed at construction. createDialog and handle switch on the same value, so a handler's
     * dialog and its reply handling always match.
     */
    public final int actionType;
    public final CCNordatraActivity activity;

    public NordatraMessageHandler(CCNordatraActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final boolean handle(Message2 message) {
        switch (this.actionType) {
            case 0:
                CCNordatraActivity nordatraActivity = this.activity;
                DialogResult selectedResult = message.getResult();
                DialogResult okResult = DialogResult.OK;
                boolean proceeded = false;
                // Cancel, any other result, or a null cameraInfo leave proceeded false, and the
                // activity is finished below.
                if (selectedResult == okResult && nordatraActivity.cameraInfo != null) {
                    EOSCore eosCore = EOSCore.instance;
                    EOSCamera eosCamera = eosCore.camera;
                    // Go on only when no camera is connected or it was disconnected without error
                    proceeded = eosCamera == null || !eosCamera.connected || eosCore.disconnectCamera(eosCamera).code == 0;
                    // The indicator is made unclickable before the connection starts. A disconnect
                    // returning a non-zero code finishes the activity instead.
                    if (proceeded) {
                        nordatraActivity.setIndicatorClickable(false);
                        nordatraActivity.startCameraConnection(nordatraActivity.cameraInfo, 0);
                    }
                }
                if (!proceeded) {
                    nordatraActivity.finish();
                }
                return true;
            default:
                // Every reply is reported as handled, but only this message id closes the screen.
                if (message.getMessageId() == MessageId.MSG_ID_NORDATRA_MESSAGE_CLOSE_SCREEN) {
                    this.activity.finish();
                }
                return true;
        }
    }

    @Override
    public final Object createDialog(Message2 message) {
        switch (this.actionType) {
            case 0:
                CommonDialog commonDialog = new CommonDialog(null);
                // Type 0 ignores the message's content and always shows the same text, with OK and
                // Cancel as the buttons.
                commonDialog.showViewDialog(this.activity, null, null, this.activity.getString(R.string.str_nordatra_disconnect_camera_for_web), R.string.str_common_ok, R.string.str_common_cancel, true, false);
                return commonDialog;
            default:
                CommonDialog messageDialog = new CommonDialog(null);
                String title = message.getTitle();
                String messageText = message.getMessage();
                int positiveTextId = message.getPositiveTextId();
                int negativeTextId = message.getNegativeTextId();
                boolean primaryFlag = message.getPrimaryFlag();
                boolean secondaryFlag = message.getSecondaryFlag();
                CCNordatraActivity nordatraActivity = this.activity;
                // Passes the message's title, text, button ids and both flags through unchanged,
                // along with this handler's activity.
                messageDialog.showViewDialog(nordatraActivity, null, title, messageText, positiveTextId, negativeTextId, primaryFlag, secondaryFlag);
                return messageDialog;
        }
    }
}
