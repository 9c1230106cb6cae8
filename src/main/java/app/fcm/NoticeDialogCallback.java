/*
 * Builds and handles the dialogs for in-app notice messages, with behavior chosen by type. For
 * type 0, the mark-all-read confirmation, the last two dialog flags are fixed to true and false.
 * Other types pass the message's own cancelable and cancel-on-outside-touch flags instead. An OK
 * result on type 0 starts a background task that updates the stored notices, and other types take
 * no action on the result.
 */
package app.fcm;

import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.inAppNotice.CCInAppNoticeActivity;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;

public final class NoticeDialogCallback extends AbstractMessageHandler {
    public final CCInAppNoticeActivity activity;
    public final int type;

    public NoticeDialogCallback(CCInAppNoticeActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // AbstractMessageHandler
    public final Object createDialog(Message2 message2) {
        switch (this.type) {
            case 0:
                CCInAppNoticeActivity activity = this.activity;
                CommonDialog commonDialog = new CommonDialog(null);
                String title = message2.getTitle();
                String text = message2.getMessage();
                int positiveId = message2.getPositiveButtonId();
                int negativeId = message2.getNegativeButtonId();
                commonDialog.showViewDialog(activity, null, title, text, positiveId, negativeId, true, false);
                return commonDialog;
            default:
                CCInAppNoticeActivity activity2 = this.activity;
                CommonDialog commonDialog2 = new CommonDialog(null);
                String title2 = message2.getTitle();
                String text2 = message2.getMessage();
                int positiveId2 = message2.getPositiveButtonId();
                int negativeId2 = message2.getNegativeButtonId();
                commonDialog2.showViewDialog(activity2, null, title2, text2, positiveId2, negativeId2, message2.isCancelable(), message2.isCanceledOnTouchOutside());
                return commonDialog2;
        }
    }

    @Override // AbstractMessageHandler
    public final boolean handle(Message2 message2) {
        switch (this.type) {
            case 0:
                // Any result other than OK leaves the stored notices unchanged.
                if (message2.getResult().equals(DialogResult.OK)) {
                    // Marks every stored notice as opened on a worker thread
                    InAppNoticeManager inAppNoticeManager = InAppNoticeManager.sInstance;
                    new Thread(new UserDataTask(inAppNoticeManager, 3)).start();
                    break;
                }
                break;
        }
        // The return value is true for every type and result, including the results the switch
        // ignores.
        return true;
    }
}
