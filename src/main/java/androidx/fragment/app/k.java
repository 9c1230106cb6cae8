package androidx.fragment.app;

import android.content.DialogInterface;

import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;

/**
 * Kind 1: the dismiss listener a CommonDialog gets when it is built (show(target) replaces it
 * with the message-queue one). The dialog's owner, when it has one, is told the outcome: errorId 1
 * with the positive button when the dialog was accepted, otherwise errorId 0 with the negative
 * button.
 */
public final class k implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public k(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 1: {
                CommonDialog dialog = (CommonDialog) target;
                MultiCallback owner = dialog.owner;
                if (owner != null) {
                    boolean accepted = dialog.result == DialogResult.OK;
                    owner.onDialogResult(accepted ? AccountCheckResult.OK : AccountCheckResult.of(0),
                            accepted ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
                }
                return;
            }
            default:
                return;
        }
    }
}
