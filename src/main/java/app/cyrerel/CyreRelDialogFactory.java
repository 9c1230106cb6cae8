/*
 * Builds and answers the dialogs for queued messages, with the behaviour chosen by the kind number
 * given at construction. createDialog returns a new CommonDialog for kinds 0 to 3. handle opens
 * the app settings when a kind 0 dialog ends with OK, and it treats kind 4 as handled. isEnabled
 * reports true for kind 4. Every other case falls through to the AbstractMessageHandler behaviour.
 */
package app.cyrerel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.libversion.MultiHelper;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;

public final class CyreRelDialogFactory extends AbstractMessageHandler {
    /**
     * Fixed once in the constructor, and every override switches on it, so one instance always
     * takes the same branch.
     */
    public final int kind;

    public CyreRelDialogFactory(int k) {
        kind = k;
    }

    @Override
    public final Object createDialog(Message2 message) {
        // A kind outside 0 to 3 gets no dialog, and the method returns null.
        switch (kind) {
            case 0: {
                Context context = message.getContext();
                CommonDialog dialog = new CommonDialog(null);
                // The text comes from a string resource, not from the message, and the dialog
                // offers a settings button and a close button.
                dialog.showTextDialog(context, context.getString(R.string.str_common_permission_storage_android), false, R.string.str_common_setting, R.string.str_common_close, true, false);
                return dialog;
            }
            case 1: {
                CommonDialog dialog = new CommonDialog(null);
                // Shows the message's own text with a single OK button and no custom view.
                dialog.showViewDialog(message.getContext(), null, null, message.getMessage(), R.string.str_common_ok, 0, true, true);
                return dialog;
            }
            case 2: {
                // Inflated with no parent. The message text goes into the layout's
                // top_message_text view instead of the dialog's message slot, and kinds 2 and 3
                // build the same dialog.
                View view = LayoutInflater.from(message.getContext()).inflate(R.layout.common_camera_cancel_view, null);
                TextView textView = view.findViewById(R.id.top_message_text);
                textView.setText(message.getMessage());
                CommonDialog dialog = new CommonDialog(null);
                dialog.showViewDialog(message.getContext(), view, null, null, R.string.str_common_ok, 0, true, false);
                return dialog;
            }
            case 3: {
                View view = LayoutInflater.from(message.getContext()).inflate(R.layout.common_camera_cancel_view, null);
                TextView textView = view.findViewById(R.id.top_message_text);
                textView.setText(message.getMessage());
                CommonDialog dialog = new CommonDialog(null);
                dialog.showViewDialog(message.getContext(), view, null, null, R.string.str_common_ok, 0, true, false);
                return dialog;
            }
        }
        return null;
    }

    @Override
    public boolean handle(Message2 message) {
        switch (kind) {
            case 0: {
                // Only an OK result opens the settings, but kind 0 returns true whatever the
                // result, so it never reaches the superclass.
                if (message.getResult().equals(DialogResult.OK)) {
                    MultiHelper.getInstance().openSettings(CCApp.getInstance().getApplicationContext(), 1);
                }
                return true;
            }
            case 4: {
                return true;
            }
        }
        // Kinds 1 to 3, and any other kind, use the superclass handling.
        return super.handle(message);
    }

    @Override
    public boolean isEnabled(Message2 message) {
        switch (kind) {
            // Kind 4 is enabled whatever the message holds; other kinds ask the superclass.
            case 4: {
                return true;
            }
        }
        return super.isEnabled(message);
    }
}
