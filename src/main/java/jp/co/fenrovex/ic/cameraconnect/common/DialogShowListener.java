/*
 * Runs when the dialog appears, in two steps. First it resizes the title and message text to the
 * large and medium dimension resources. Then, if the owner has a listener, it marks the listener's
 * MessageController busy and writes the controller's message id into the params of either the
 * pending hide request or a new Message2. Finally it clears the controller's hide request.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.HashMap;

import app.gpslog2.AppCallbackHub;
import jp.co.fenrovex.ic.cameraconnect.R;
import app.core.message.Message2;
import app.core.message.MessageController;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import androidx.appcompat.app.AlertDialog;

/**
 * class
 * ダイアログ表示リスナー
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final CommonDialog owner;

    public DialogShowListener(CommonDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The cast requires an AlertDialog; showing any other Dialog type with this listener
        // throws ClassCastException.
        Dialog actionDialog = (AlertDialog) dialogInterface;
        CommonDialog owner = this.owner;

        // ダイアログフォント、サイズ設定
        if (actionDialog != null) {
            if (actionDialog.getContext() != null) {
                // ダイアログサイズ取得
                float font_size_large = (float) actionDialog.getContext().getResources().getDimensionPixelSize(R.dimen.text_large);
                float font_size_medium = (float) actionDialog.getContext().getResources().getDimensionPixelSize(R.dimen.text_medium);

                // ダイアログのタイトルのサイズ設定
                TextView dialogTitle = (TextView) owner.dialog.findViewById(R.id.alertTitle);
                if (dialogTitle != null) {
                    dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size_large);
                }

                // ダイアログメッセージ設定
                TextView dialogMsg = (TextView) owner.dialog.findViewById(android.R.id.message);
                if (dialogMsg != null) {
                    dialogMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size_medium);
                }
            }
        }

        // コールバック設定
        AppCallbackHub callbackTarget = owner.listener;
        if (callbackTarget != null) {
            // The listener's target must be a MessageController, or this cast throws.
            MessageController controller = (MessageController) callbackTarget.target;
            controller.busy = true;
            Message2 cancelMessage;
            // The pending hide request is reused only when it is non-null and non-empty; otherwise
            // a fresh Message2 receives the id.
            if ((controller.hideRequest == null) || (controller.hideRequest.isEmpty())) {
                cancelMessage = new Message2();
            } else {
                cancelMessage = controller.hideRequest;
            }
            MessageId messageId = controller.messageId;
            HashMap<CCMessageParameter.id, Object> map = cancelMessage.params;
            // A message without a params map gets no id written.
            if (map != null) {
                map.put(CCMessageParameter.id.MESSAGE_ID, messageId);
            }
            // Clearing the hide request here means a later show starts without it.
            controller.hideRequest = null;
        }
        return;

    }
}
