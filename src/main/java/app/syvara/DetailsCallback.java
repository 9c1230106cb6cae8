/*
 * Builds and answers several dialogs for CCSyvaRaActivity, chosen by kind. Kind 0 wraps the
 * activity's requestHandler view with a cancel button, and kind 1 shows a titled message with OK.
 * Kind 2 shows a progress view with the message text, and kind 3 shows a message with positive and
 * negative labels taken from the message. Any other kind shows an alert for the camera named by
 * the credential SSID. handle reacts to the answers for kinds 0, 1 and 3 and passes other kinds to
 * the base handler.
 */
package app.syvara;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.connect.CameraConnectManager;
import app.connect.WifiCredentials;
import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import app.libversion.MultiHelper;
import app.setting.listeners.DeleteCameraAlertView;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

public final class DetailsCallback extends AbstractMessageHandler {

    public final CCSyvaRaActivity activity;
    public final int kind;

    public DetailsCallback(CCSyvaRaActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean handle(Message2 message2) {
        switch (this.kind) {
            case 0:
                // Any answer other than OK disconnects every camera, drops the request view and
                // calls showStopCameraWifiDialog.
                if (message2.getResult() != DialogResult.OK) {
                    CameraConnectManager.INSTANCE.disconnectAll();
                    // Cleared so that createDialog for kind 0 returns null until a new request
                    // view is set.
                    activity.requestHandler = null;
                    activity.showStopCameraWifiDialog();
                }
                return true;
            case 1:
                if (message2.getResult() == DialogResult.OK) {
                    // After OK, the activity either configures the complete view or finishes,
                    // depending on showCameraWifiSetting.
                    if (activity.showCameraWifiSetting) {
                        activity.configureCompleteView(null, true);
                    } else {
                        activity.finish();
                    }
                }
                return true;
            case 3:
                if (message2.getResult().equals(DialogResult.OK)) {
                    // イベント種別に応じた設定画面を開く
                    int gotoSetting;
                    // Maps the event type's ordinal to a settings code for MultiHelper; e.g.
                    // ordinal 150 gives 2, 152 or 153 give 5, and any other ordinal gives 0, which
                    // opens nothing.
                    switch (message2.getEventType().ordinal()) {
                        case 149:
                            gotoSetting = 3;
                            break;
                        case 150:
                            gotoSetting = 2;
                            break;
                        case 151:
                            gotoSetting = 4;
                            break;
                        case 152:
                        case 153:
                            gotoSetting = 5;
                            break;
                        default:
                            gotoSetting = 0;
                            break;
                    }
                    if (gotoSetting != 0) {
                        MultiHelper.getInstance().openSettings(activity.getApplicationContext(), gotoSetting);
                    }
                }
                // Returns false, unlike kinds 0 and 1, which return true.
                return false;
            default:
                return super.handle(message2);
        }
    }

    @Override
    public final Object createDialog(Message2 message2) {
        CommonDialog dialog;
        switch (this.kind) {
            case 0:
                // Without a pending request view, no dialog is shown and null is returned.
                if (activity.requestHandler != null) {
                    dialog = new CommonDialog(null);
                    dialog.secondaryButtonNoFrame = true;
                    // The request view supplies its own context and content; only a cancel label
                    // is given.
                    dialog.showViewDialog(activity.requestHandler.getContext(), activity.requestHandler, null, null, 0, R.string.str_common_cancel, true, true);
                    return dialog;
                }
                return null;
            case 1:
                dialog = new CommonDialog(null);
                String title = message2.getTitle();
                String text = message2.getMessage();
                dialog.showViewDialog(activity, null, title, text, R.string.str_common_ok, 0, true, true);
                return dialog;
            case 2:
                // Inflated with no parent, then handed to the dialog as its content.
                View view = LayoutInflater.from(activity).inflate(R.layout.top_dialog_ble_wait_progress, null);
                TextView msgText = view.findViewById(R.id.top_dialog_ble_wait_progress_text);
                msgText.setText(message2.getMessage());
                dialog = new CommonDialog(null);
                dialog.showViewDialog(activity, view, null, null, 0, 0, true, true);
                return dialog;
            case 3:
                dialog = new CommonDialog(null);
                String title3 = message2.getTitle();
                String text3 = message2.getMessage();
                // Both button labels come from the message, so the caller decides which buttons
                // appear.
                dialog.showViewDialog(activity, null, title3, text3, message2.getPositiveResId(), message2.getNegativeResId(), true, false);
                return dialog;
            default:
                dialog = null;
                WifiCredentials credentials;
                if (message2.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT) != null) {
                    credentials = (WifiCredentials) message2.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT);
                    } else {
                        credentials = null;
                        }
                    // Missing credentials, or a missing SSID or passphrase, give null and no
                    // dialog.
                    if (credentials != null && credentials.ssid != null && credentials.passphrase != null) {
                        dialog = new CommonDialog(null);

                        DeleteCameraAlertView alertView = new DeleteCameraAlertView(activity);
                        alertView.setTitle(activity.getResources().getString(R.string.str_connect_fail_connect_bluetooth));
                        alertView.setNickname(credentials.ssid);
                        alertView.setCameraSettingMessage(activity.getResources().getString(R.string.str_connect_delete_ble_setting_from_camera));
                        dialog.showViewDialog(activity, alertView, null, null, R.string.str_common_ok, 0, true, false);
                    }
                    return dialog;
        }
    }
}
