/*
 * Implements SimpleCallback by asking the owner DownloadStateView to show its recording-cancel
 * dialog. The string resource is picked by messageId, which is fixed when the action is
 * constructed.
 */
package app.transfer;

import jp.co.fenrovex.ic.cameraconnect.R;

public final class StatusMessageAction implements SimpleCallback {
    // mode 0 shows str_image_back_top_recording, others show str_image_back_top_pre_rec
    public final int messageId;
    public final DownloadStateView owner;

    public StatusMessageAction(DownloadStateView owner, int messageId) {
        this.messageId = messageId;
        this.owner = owner;
    }

    @Override
    public final void onAction() {
        switch (messageId) {
            case 0: {
                owner.showRecordingCancelDialog(R.string.str_image_back_top_recording);
                return;
            }
            case 1:
            default: {
                owner.showRecordingCancelDialog(R.string.str_image_back_top_pre_rec);
                return;
            }
        }
    }
}
