/*
 * Shows a title-and-message dialog about stopping the camera's Wi-Fi. When it closes, the shared
 * HandoverController is reset unless an error message is shown instead. createDialog must run
 * before handle, because it sets the checkFlag that handle reads.
 */
package app.connect;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;

// カメラのWi-Fi停止に関するダイアログのハンドラ
public final class WifiStopDialogHandler extends AbstractMessageHandler {
    public final HandoverController controller;
    /**
     * True only when the last createDialog message carried Boolean true. It keeps its value until
     * the next call, and createDialog leaves it unchanged when there is no context.
     */
    public boolean checkFlag;

    public WifiStopDialogHandler(HandoverController controller) {
        this.controller = controller;
        checkFlag = false;
    }
    @Override
    public final boolean handle(Message2 message2) {
        boolean reset = true;
        // The error message is tried only on OK with the flag set; if showErrorMessage returns
        // false, or on any other result, the flow resets.
        if (checkFlag && message2.getResult() == DialogResult.OK) {
            if (controller.showErrorMessage(R.string.str_connect_stop_camera_wifi)) {
                // メッセージを表示した場合はリセットしない
                reset = false;
            }
        }
        if (reset) {
            HandoverController.reset(controller);
        }
        return true;
    }

    @Override
    public final Object createDialog(Message2 message2) {
        Object dialog = null;
        if (controller.context != null) {
            Object value = message2.getValue(CCMessageParameter.id.MESSAGE_ANY_OBJECT);
            if (value instanceof Boolean) {
                checkFlag = (Boolean)value;
            } else {
                checkFlag = false;
            }
            CommonDialog cd = new CommonDialog(null);
            cd.showViewDialog(controller.context, null,
                    message2.getTitle(), message2.getMessage(),
                    message2.getPositiveTextId(), message2.getNegativeTextId(),
                    true, checkFlag);
            dialog = cd;
        }
        return dialog;
    }
}
