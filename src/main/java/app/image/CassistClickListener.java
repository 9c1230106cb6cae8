/*
 * Routes clicks from a CAssistView to one of four actions, chosen by the integer fixed at
 * construction: close, request a save, request an info message, or the settings handler. The save
 * and message paths first fire any pending TimeoutTimer stored on the view and clear it. They
 * register a new TaskHolder entry and pass the message through ConnectivityCheck only when no
 * timer existed or fire returned false. The view's fields are read at click time, so the listener
 * acts on whatever camera, develop flag and timer the view holds then.
 */
package app.image;

import android.view.View;

import app.analytics.ConnectivityCheck;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;

public final class CassistClickListener implements View.OnClickListener {
    public final CAssistView cassistView;
    public final int actionKind;

    public CassistClickListener(CAssistView view, int actionKind) {
        this.actionKind = actionKind;
        this.cassistView = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Message2 saveMessage;
        boolean handled;
        // Kind 0 closes, 1 saves and 2 shows the message; any other value, such as 3, goes to the
        // view's settings handler.
        switch (this.actionKind) {
            case 0:
                this.cassistView.requestClose();
                break;
            case 1:
                CAssistView cAssistView = this.cassistView;
                // Saving needs a current camera and no develop in progress; otherwise the click
                // does nothing.
                if (cAssistView.currentCamera != null && !cAssistView.developing) {
                    TimeoutTimer timeoutTimer = cAssistView.delayedTask;
                    if (timeoutTimer != null) {
                        handled = timeoutTimer.fire();
                        // Cleared after firing, so the next click finds no timer and does not fire
                        // this one again.
                        cAssistView.delayedTask = null;
                    } else {
                        handled = false;
                    }
                    // The save message is built and checked only when addEntry returns true; it is
                    // registered against topController, while the message path below uses
                    // developHandler.
                    if (!handled && TaskHolder.getInstance().addEntry(MessageId.MSG_ID_IMAGE_CASSIST_SELECT_SAVE, CCMessagePriority.PRIORITY_MID, cAssistView.topController)) {
                        saveMessage = new Message2(MessageId.MSG_ID_IMAGE_CASSIST_SELECT_SAVE);
                        saveMessage.setView(cAssistView);
                        ConnectivityCheck.check(saveMessage, false, false, false);
                    }
                }
                break;
            case 2:
                CAssistView cAssistView2 = this.cassistView;
                // Unlike the save path, this one does not require a current camera.
                if (!cAssistView2.developing) {
                    TimeoutTimer timeoutTimer2 = cAssistView2.delayedTask;
                    if (timeoutTimer2 != null) {
                        boolean ticked = timeoutTimer2.fire();
                        cAssistView2.delayedTask = null;
                        handled = ticked;
                    } else {
                        handled = false;
                    }
                    if (!handled && TaskHolder.getInstance().addEntry(MessageId.MSG_ID_IMAGE_CASSIST_MESSAGE, CCMessagePriority.PRIORITY_MID, cAssistView2.developHandler)) {
                        Message2 infoMessage = new Message2(MessageId.MSG_ID_IMAGE_CASSIST_MESSAGE);
                        infoMessage.setView(cAssistView2);
                        ConnectivityCheck.check(infoMessage, false, false, false);
                    }
                }
                break;
            default:
                CAssistView.onSettingButtonClick(this.cassistView, view);
                break;
        }
    }
}
