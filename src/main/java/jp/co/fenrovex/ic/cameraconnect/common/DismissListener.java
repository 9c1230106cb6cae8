/*
 * Handles a dialog's dismissal in one of two ways, chosen by kind. For kind 0, arg1 is a
 * CommonDialog whose listener targets a MessageController. The dismissal builds a Message2 for the
 * controller's message id, carrying the dialog result, the pending flag and the last request's
 * parameters. It then advances the TaskHolder queue, hands the message to the controller's
 * callback and clears the state of both the controller and the dialog. Any other kind treats arg1
 * as a FilterClickListener and drops its filter view's date picker reference.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.DialogInterface;

import app.gpslog2.AppCallbackHub;

import app.image.FilterClickListener;
import app.image.TaskHolder;

import java.util.HashMap;

import app.core.message.MessageController;
import app.core.message.MessageHandler;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import app.core.message.Message2;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object arg1;

    public DismissListener(int kind, Object arg1) {
        this.kind = kind;
        this.arg1 = arg1;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                CommonDialog commonDialog = (CommonDialog) this.arg1;
                AppCallbackHub listener = commonDialog.listener;
                // The listener is cleared at the end of this branch, so dismissing the same dialog
                // again does nothing.
                if (listener != null) {
                    DialogResult result = commonDialog.result;
                    boolean pending = commonDialog.pending;
                    MessageController controller = (MessageController) listener.target;
                    controller.busy = false;
                    MessageId messageId = controller.messageId;
                    Message2 messageParam = new Message2(messageId);
                    messageParam.setResult(result);
                    HashMap params = messageParam.params;
                    if (params != null) {
                        // The pending flag is recorded as the checked state only when the message
                        // has a parameter map.
                        params.put(CCMessageParameter.id.MESSAGE_RESULT_CHECKED, pending);
                    }
                    Message2 current = controller.lastRequest;
                    if (current != null && !current.isEmpty()) {
                        // The last request's parameters are merged in after the result and checked
                        // flag are set.
                        messageParam.putAll(controller.lastRequest);
                    }
                    // The queue advances for this message id even when no callback is registered.
                    TaskHolder.getInstance().processNext(messageId);
                    MessageHandler handler = controller.callback;
                    if (handler != null) {
                        handler.handle(messageParam);
                        // The callback is one-shot: it is cleared once it has received the result.
                        controller.callback = null;
                    }
                    controller.resultType = DialogResult.UNKNOWN;
                    controller.lastRequest = null;
                    controller.dialog = null;
                    commonDialog.listener = null;
                }
                return;
            // For this kind, arg1 is a FilterClickListener.
            default:
                ((FilterClickListener) this.arg1).filterView.datePickerDialog = null;
                return;
        }
    }
}
