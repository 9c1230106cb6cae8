/*
 * Builds a permission alert as a CommonDialog with settings and close buttons, and opens the
 * settings screen when the result is OK.
 */
package app.core.message;

import android.content.Context;

import app.libversion.MultiHelper;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;

public final class PermissionAlertHandler extends AbstractMessageHandler {
    public int permissionAlertId;

    @Override
    public final Object createDialog(Message2 msg) {
        CommonDialog dialog;
        int nullableId;
        Context context = msg.getContext();
        dialog = new CommonDialog(null);
        // The ID is read as an Integer and unboxed. An ID of 0, or no CCApp instance, gives null
        // message text, and the ID is also stored in permissionAlertId.
        nullableId = ((Integer) msg.get(CCMessageParameter.id.MESSAGE_PERMISSION_ALERT_ID)).intValue();
        permissionAlertId = nullableId;
        dialog.showViewDialog(context, null, null, nullableId != 0 && CCApp.getInstance() != null ?
                CCApp.getInstance().getString(nullableId) : null, R.string.str_common_setting, R.string.str_common_close, true, true);
        return dialog;
    }

    @Override
    public final boolean handle(Message2 msg) {
        if (msg.getResult() == DialogResult.OK) {
            // Any other result only lets the dialog close, and true is returned in every case.
            MultiHelper.getInstance().openSettings(CCApp.getInstance().getApplicationContext(), 1);
        }
        return true;
    }
}
