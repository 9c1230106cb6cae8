/*
 * Turns a camera completion callback into one of two actions picked by step: step 0 runs the
 * wrapped ActionCallback2 if one is set, and any other step asks the owning DownloadController to
 * clear its queue for that callback.
 */
package app.transfer;

import transfer.DownloadController;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

public final class ActionCallback implements CameraState2 {
    public final int step;
    public final DownloadController owner;
    public final ActionCallback2 callback;

    public ActionCallback(DownloadController owner, ActionCallback2 callback, int step) {
        this.step = step;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onComplete(CameraErrorCode result) {
        // The result code is never read; only the step decides what runs.
        switch (this.step) {
            case 0: {
                ActionCallback2 callback = this.callback;
                if (callback != null) {
                    callback.execute();
                }
                return;
            }
            default:
                this.owner.clearQueue(this.callback);
                return;
        }
    }
}
