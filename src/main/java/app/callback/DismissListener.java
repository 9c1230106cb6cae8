/*
 * When a setting dialog is dismissed, tells TaskHolder to process the next entry queued under
 * MSG_ID_CAMSET_SETTING_DIALOG.
 */
package app.callback;

import android.content.DialogInterface;

import app.core.message.MessageId;
import app.image.TaskHolder;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;

    public DismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Both kinds do the same thing; here kind 0 is attached to the date picker and kind 1 to
        // the time picker.
        switch (this.kind) {
            case 0:
                TaskHolder.getInstance().processNext(MessageId.MSG_ID_CAMSET_SETTING_DIALOG);
                return;
            default:
                TaskHolder.getInstance().processNext(MessageId.MSG_ID_CAMSET_SETTING_DIALOG);
                return;
        }
    }
}
