package androidx.emoji2.text;

import app.core.message.Message2;
import app.core.message.MessageId;
import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;

/**
 * Kind 2, posted by the GPS log screen 1.5 s after tracking started or stopped for low battery:
 * closes the "getting current location" indicator with OK, which its handler (GpsLogDialogHandler
 * mode 1) takes as no action; logging goes on until the user stops it.
 */
public final class n_2 implements Runnable {
    public final int kind;

    public n_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                Message2 message = new Message2(MessageId.MSG_ID_GPS_SEARCHING_INDICATOR);
                message.setResult(DialogResult.OK);
                TaskHolder.getInstance().onMessageResult(message);
                return;
            default:
                return;
        }
    }
}
