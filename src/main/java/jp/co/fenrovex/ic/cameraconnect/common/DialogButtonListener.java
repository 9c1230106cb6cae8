/*
 * Handles a dialog button click by recording a result on the owning CommonDialog and closing it if
 * allowed. Mode 0 records OK and any other mode records CANCEL, together with the checkbox state.
 * The owner's listener, if set, decides whether the dialog closes or the click is rolled back.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.view.View;
import android.widget.CheckBox;

/**
 * class
 * ダイアログボタンリスナー
 */
public final class DialogButtonListener implements View.OnClickListener {
   public final int state;
   public final CheckBox checkBox;
   public final CommonDialog owner;

   public DialogButtonListener(CommonDialog owner, CheckBox checkBox, int mode) {
      this.state = mode;
      this.owner = owner;
      this.checkBox = checkBox;
   }

   @Override
   public final void onClick(View v) {
      CommonDialog owner;
      switch (this.state) {
         default:
            owner = this.owner;
            // The dismissed flag blocks a second click while the first is being handled, so only
            // one result is recorded per attempt.
            if (owner.dismissed) {
                    return;
                }

            owner.dismissed = true;
            owner.result = DialogResult.CANCEL;
            owner.pending = this.checkBox.isChecked();
            // リスナー未設定、またはリスナーが許可した場合は閉じる
            boolean isDismiss = owner.listener == null || owner.listener.onValidationResult(owner.result);

            // On rejection only dismissed is reset, so a later click can retry. The result and
            // pending values stay as written.
            if (!isDismiss) {
               owner.dismissed = false;
            } else {
               owner.dismiss();
            }
            break;
         // Mode 0 follows the same steps as the default branch but records OK instead of CANCEL.
         case 0:
            owner = this.owner;
            if (owner.dismissed) {
                return;
            }

            owner.dismissed = true;
            owner.result = DialogResult.OK;
            owner.pending = this.checkBox.isChecked();
            boolean isDismissOk = owner.listener == null || owner.listener.onValidationResult(owner.result);
            if (!isDismissOk) {
               owner.dismissed = false;
            } else {
               owner.dismiss();
            }
         break;
      }

   }
}
