package androidx.emoji2.text;

import app.core.message.MessageId;
import app.image.TaskHolder;

/**
 * Kind 2, posted by the GPS log screen 1.5 s after tracking started or stopped for low battery:
 * closes the "getting current location" indicator.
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
                TaskHolder.getInstance().processNext(MessageId.MSG_ID_GPS_SEARCHING_INDICATOR);
                return;
            default:
                return;
        }
    }
}
