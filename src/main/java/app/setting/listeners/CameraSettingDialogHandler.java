/*
 * Builds the settings screen's dialogs by kind in createDialog, and acts on the answer in handle.
 * The wait dialog is kept in activity.dialog: createDialog makes it or reuses it, and handle
 * dismisses and clears it. The delete question reads activity.selectedSettingItem, which must be
 * set before the dialog appears, and clears it on any answer. deleteCamera removes the camera from
 * the history list and drops the stored JSON entry at the same index, so both must keep the same
 * order.
 */
package app.setting.listeners;

import android.app.Dialog;
import android.content.Intent;

import java.util.ArrayList;

import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.connect.ConnectionEvent;
import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.renneria.AuthAction;

import androidx.emoji2.text.s_2;

import org.json.JSONArray;
import org.json.JSONObject;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.renneRia.CCRenneRiaAuthenticateActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

/**
 * The dialogs of the settings screen. Kind 0 tells that the account page cannot open (no
 * browser); 1, 3 and 4 show the message's text; 2 asks to delete the selected registered camera;
 * 5 is the wait dialog; 6 asks to log out of the account.
 */
public final class CameraSettingDialogHandler extends AbstractMessageHandler {
    public final CCAppSettingActivity activity;
    public final int kind;

    public CameraSettingDialogHandler(CCAppSettingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object createDialog(Message2 message) {
        CCAppSettingActivity activity = this.activity;
        // Every kind except 5 returns this CommonDialog; kind 5 returns a plain Dialog instead.
        CommonDialog dialog = new CommonDialog(null);
        switch (this.kind) {
            case 0:
                dialog.showTextDialog(activity, activity.getString(R.string.str_common_browser_setting_error), false,
                        R.string.str_common_ok, 0, true, false);
                return dialog;
            case 2:
                dialog.showTextDialog(activity, message.getMessage(), false, R.string.str_common_ok, R.string.str_common_cancel, true, false);
                return dialog;
            case 5: {
                Dialog wait = activity.dialog;
                // Reusing the cached dialog keeps repeated kind-5 messages from stacking several
                // wait dialogs. Because it is not cancelable, only handle for kind 5 closes it.
                if (wait == null) {
                    wait = new Dialog(activity, R.style.CCStyleNoTitleNoBackDialogStyle);
                    wait.setContentView(R.layout.image_wait_view);
                    wait.setCancelable(false);
                    activity.dialog = wait;
                }
                wait.show();
                return wait;
            }
            case 6:
                dialog.showTextDialog(activity, activity.getString(R.string.str_renneria_logout_confirm), false,
                        R.string.str_common_yes, R.string.str_common_no, true, false);
                return dialog;
            default: {
                // A positive text id of 0 means none was set, so the button falls back to OK. The
                // negative id is passed on as given.
                int positive = message.getPositiveTextId();
                dialog.showViewDialog(activity, null, message.getTitle(), message.getMessage(),
                        positive != 0 ? positive : R.string.str_common_ok, message.getNegativeTextId(), true, false);
                return dialog;
            }
        }
    }

    @Override
    public boolean handle(Message2 message) {
        CCAppSettingActivity activity = this.activity;
        DialogResult result = message.getResult();
        switch (this.kind) {
            case 2:
                // A cancel, or a selection that was already cleared, leaves the list unchanged.
                if (DialogResult.OK.equals(result) && activity.selectedSettingItem != null) {
                    deleteCamera(activity.selectedSettingItem.camera);
                    activity.showRegisteredCameraList();
                }
                // Clearing the selection on every answer keeps a later delete dialog from acting
                // on an earlier camera.
                activity.selectedSettingItem = null;
                return true;
            case 5:
                // The null check lets handle run even when the wait dialog was never shown or was
                // already closed.
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                    activity.dialog = null;
                }
                return true;
            case 6:
                // The sign-in screen signs out and finishes with 200; its result redraws the settings.
                if (DialogResult.OK.equals(result)) {
                    Intent intent = new Intent(activity, CCRenneRiaAuthenticateActivity.class);
                    intent.putExtra("RENNERIA_AUTH_ACTION", AuthAction.LOGOUT);
                    activity.activityLauncher.launch(intent);
                }
                return true;
            // Kinds 0, 1, 3 and 4 only display text, so answering them needs no further action.
            default:
                return true;
        }
    }

    /**
     * Removes the camera from the connection history, in memory and in the stored JSON, and
     * tells the screens (connection event 2: a camera was removed).
     */
    public static void deleteCamera(CameraInfo camera) {
        ConnectHistory history = ConnectHistory.instance;
        ArrayList list = history.getHistory();
        // indexOf matches by equals. A camera not in the history returns here, leaving the store
        // untouched and sending no event.
        int index = list.indexOf(camera);
        if (index < 0) {
            return;
        }
        list.remove(index);
        JSONObject stored = ConnectHistory.loadPrefsJson();
        try {
            // With no stored JSON the kept array ends up empty, and an empty history is written.
            JSONArray entries = stored != null ? stored.getJSONArray("CONNECT_HISTORY") : new JSONArray();
            JSONArray kept = new JSONArray();
            for (int i = 0; i < entries.length(); i++) {
                // Example: with three entries and the camera at index 1, entries 0 and 2 are
                // written back.
                if (i != index) {
                    kept.put(entries.get(i));
                }
            }
            // The new root holds only CONNECT_HISTORY, so no other key of the loaded object is
            // written back.
            JSONObject root = new JSONObject();
            root.put("CONNECT_HISTORY", kept);
            AppPreferences.instance.setCameraConnectionHistory(root.toString());
        } catch (Exception e) {
            // An unreadable store is left as it is; the list in memory no longer has the camera.
        }
        // The event carries the removed camera, its former index and kind 2. It is sent even when
        // rewriting the store failed.
        s_2.B(CCApp.getInstance().getApplicationContext(), new ConnectionEvent(camera, index, 2), "CC_NOTIFY_CONNECT_HISTORY_CHANGED");
    }
}
