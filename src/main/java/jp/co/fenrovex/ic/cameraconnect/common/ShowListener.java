/*
 * Resets a CommonDialog each time it is shown: dismissed becomes false and result returns to
 * UNKNOWN, so a reshown dialog never reports the previous answer.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.DialogInterface;

public final class ShowListener implements DialogInterface.OnShowListener {
    public final CommonDialog holder;

    public ShowListener(CommonDialog commonDialog) {
        this.holder = commonDialog;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        CommonDialog commonDialog = this.holder;
        commonDialog.dismissed = false;
        commonDialog.result = DialogResult.UNKNOWN;
    }
}
