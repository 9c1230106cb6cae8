/*
 * Handles queued dialog messages for the look-file screen, with the behaviour chosen by the code
 * given at construction. For code 1, handle passes the dialog result to the activity's connect
 * handler. For code 2, it shows a wait dialog that can't be cancelled and posts further work after
 * 200 ms. createDialog builds the same CommonDialog for every code, from the message's title, text
 * and button ids.
 */
package app.callback;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.o_2;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camset.CCLookFileSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;

public final class LookFileMessageHandler extends AbstractMessageHandler {

    /**
     * Picks the branch in handle (1 or 2, else the base class) and in createDialog.
     */
    public final int code;
    public final CCLookFileSettingActivity activity;

    public LookFileMessageHandler(CCLookFileSettingActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public boolean handle(Message2 message) {
        // Cases 1 and 2 return true even when no dialog result is present, so the message is never
        // passed on to the base handler.
        switch (code) {
            case 1:
                DialogResult dialogResult = message.getDialogResult();
                if (dialogResult != null) {
                    CCLookFileSettingActivity.onConnectResult(this.activity, dialogResult);
                }
                return true;
            case 2:
                DialogResult dialogResult2 = message.getDialogResult();
                if (dialogResult2 == null) {
                    return true;
                }
                CCLookFileSettingActivity activity = this.activity;
                // The wait dialog is created only once; if activity.dialog is already set, that
                // instance is left as is and no second one is shown.
                if (activity.dialog == null) {
                    activity.dialog = new Dialog(activity, R.style.CCStyleNoTitleNoBackDialogStyle);
                    activity.dialog.setContentView(R.layout.image_wait_view);
                    activity.dialog.setCancelable(false);
                    activity.dialog.show();
                }
                // Runs after 200 ms on the main looper, giving the wait dialog time to appear
                // before the posted work starts.
                new Handler(Looper.getMainLooper()).postDelayed(new o_2(this, 12, dialogResult2), 200L);
                return true;
            default:
                // Any code other than 1 or 2 uses the base class's handling.
                return super.handle(message);
        }
    }

    @Override
    public final Object createDialog(Message2 message) {
        switch (code) {
            case 0:
                CommonDialog commonDialog = new CommonDialog(null);
                String title = message.getTitle();
                String message2 = message.getMessage();
                int positiveResId = message.getPositiveResId();
                int secondaryResId = message.getSecondaryResId();
                commonDialog.showViewDialog(this.activity, null, title, message2, positiveResId, secondaryResId, true, false);
                return commonDialog;
            case 1:
                CommonDialog commonDialog2 = new CommonDialog(null);
                String title2 = message.getTitle();
                String message3 = message.getMessage();
                int positiveResId2 = message.getPositiveResId();
                int secondaryResId2 = message.getSecondaryResId();
                commonDialog2.showViewDialog(this.activity, null, title2, message3, positiveResId2, secondaryResId2, true, false);
                return commonDialog2;
            default:
                CommonDialog commonDialog3 = new CommonDialog(null);
                String title3 = message.getTitle();
                String message4 = message.getMessage();
                int positiveResId3 = message.getPositiveResId();
                int secondaryResId3 = message.getSecondaryResId();
                commonDialog3.showViewDialog(this.activity, null, title3, message4, positiveResId3, secondaryResId3, true, false);
                return commonDialog3;
        }
    }
}
