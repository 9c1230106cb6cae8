package h9;

import android.content.SharedPreferences;

import com.fenrovex.eos.StartMode;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.ble.CCBleRemoconActivity;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;

/**
 * The dialogs of the Bluetooth remote screen. Kind 0: the error of an external app link (the
 * message's own text, OK). Kind 1: the lens caution before movie recording on a compact camera,
 * with "don't show again"; OK stores the box and starts recording anyway. Kind 2: the camera was
 * switched off; closing it leaves the screen.
 */
public final class CCBleRemoconDialogHandler extends AbstractMessageHandler {
    public final CCBleRemoconActivity activity;
    public final int kind;

    public CCBleRemoconDialogHandler(CCBleRemoconActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object createDialog(Message2 message) {
        CommonDialog dialog = new CommonDialog(null);
        switch (this.kind) {
            case 1:
                dialog.showTextDialog(this.activity, this.activity.getString(R.string.str_ble_rc_start_lens_barrel), true,
                        R.string.str_common_ok, R.string.str_common_cancel, true, false);
                return dialog;
            case 2:
                dialog.showViewDialog(this.activity, null, null,
                        this.activity.getString(R.string.str_common_error_camera_disconnected_message),
                        R.string.str_common_ok, 0, true, false);
                return dialog;
            default:
                dialog.showViewDialog(this.activity, null, message.getTitle(), message.getMessage(),
                        message.getPositiveResId(), message.getNegativeResId(), true, true);
                return dialog;
        }
    }

    @Override
    public boolean handle(Message2 message) {
        switch (this.kind) {
            case 1:
                if (DialogResult.OK.equals(message.getResult())) {
                    AppPreferences preferences = AppPreferences.instance;
                    SharedPreferences.Editor editor = preferences.editor;
                    if (editor != null) {
                        editor.putBoolean("DISP_BLE_REMOCON_DC_LENS_ZOOM_MESSAGE", !message.isChecked());
                        editor.commit();
                    }
                    this.activity.remoconController.bleController.sendRemoteCommand(StartMode.REC_FORCE_START);
                }
                return true;
            case 2:
                this.activity.finish();
                return true;
            default:
                return true;
        }
    }
}
