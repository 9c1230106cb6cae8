package h9;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;

/**
 * A plain message dialog of the Bluetooth remote screen (kind 0), the app settings (kind 2) and the
 * camera's NFC tag rewrite panel (kind 3):
 * the message's context, title, text and buttons; closing it does nothing more.
 */
public final class CCMessageDialogHandler extends AbstractMessageHandler {
    public final int kind;

    public CCMessageDialogHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createDialog(Message2 message) {
        if (message.getContext() == null) {
            return null;
        }
        CommonDialog dialog = new CommonDialog(null);
        dialog.showViewDialog(message.getContext(), null, message.getTitle(), message.getMessage(),
                message.getPositiveResId(), message.getNegativeResId(), true, true);
        return dialog;
    }

    @Override
    public boolean handle(Message2 message) {
        return true;
    }
}
