package transfer;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import app.transfer.ActionCallback2;

/**
 * The camera's reply to a transfer-mode request of DownloadController.setTransferState: kind 1
 * (leaving the pending transfer) clears the pending queue, which runs the callback; kind 0 runs the
 * callback. The reply is handled the same whatever its result, as the immediate requests are.
 */
public final class TransferModeCallback implements CameraState2 {
    public final DownloadController controller;
    public final ActionCallback2 callback;
    public final int kind;

    public TransferModeCallback(DownloadController controller, ActionCallback2 callback, int kind) {
        this.controller = controller;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onComplete(CameraErrorCode error) {
        if (kind == 1) {
            controller.clearQueue(callback);
        } else if (callback != null) {
            callback.execute();
        }
    }
}
