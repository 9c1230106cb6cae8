/*
 * Tracks a single message dialog: the object shown, the handler to notify and the result chosen.
 * finish dismisses the dialog. If a request is busy, finish then merges the saved parameters and
 * the result into a new Message2 and hands it to the handler once.
 */
package app.core.message;

import android.app.Dialog;
import android.view.View;

import app.gpslog2.AppCallbackHub;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import owner.MessageOwner;

public final class MessageController {
    public Object dialog;
    public MessageHandler callback;
    public DialogResult resultType;
    public Message2 showRequest;
    public Message2 hideRequest;
    public Message2 lastRequest;
    public Message2 currentMessage;
    public AppCallbackHub handler;
    public MessageId messageId;
    public boolean busy;
    public CCMessagePriority messageDialog;
    public MessageOwner owner;

    /**
     * dialog may be a CommonDialog, a Dialog, a View or another object; a View counts as showing
     * only when VISIBLE (0), and any other non-null object always counts as showing.
     */
    public final boolean isShowing() {
        Object dialogCopy = dialog;
        if (dialogCopy == null) {
            return false;
        } else if (dialogCopy instanceof CommonDialog) {
            Dialog viewDialogCopy = ((CommonDialog) dialogCopy).dialog;
            boolean isShowing = false;
            if (viewDialogCopy != null) {
                isShowing = viewDialogCopy.isShowing();
            }
            return isShowing;
        } else if (dialogCopy instanceof Dialog) {
            return ((Dialog) dialogCopy).isShowing();
        } else {
            if (!(dialogCopy instanceof View) || ((View) dialogCopy).getVisibility() == 0) {
                return true;
            }
            return false;
        }
    }

    public final void finish(Message2 request) {
        Message2 updatedRequest;

        if (dialog != null) {
            if (dialog instanceof CommonDialog) {
                ((CommonDialog) dialog).dismiss();
            } else if (dialog instanceof Dialog) {
                ((Dialog) dialog).dismiss();
            }
            dialog = null;
        }
        // busy limits delivery to once per request: a second finish call only dismisses, because
        // busy and callback have already been cleared.
        if (busy) {
            busy = false;

            if (!(lastRequest == null || lastRequest.isEmpty())) {
                request.putAll(lastRequest);
            }

            // An UNKNOWN result leaves in place whatever result the request already carried.
            if (resultType != DialogResult.UNKNOWN) {
                request.setResult(resultType);
            }

            updatedRequest = new Message2();
            updatedRequest.putAll(request);

            if (callback != null) {
                callback.handle(updatedRequest);
                callback = null;
            }
            lastRequest = null;
        }
    }
}
