/*
 * Handles a ready item by ending the whole controller run, and a completed camera operation by
 * starting the next item of the controller's active work queue.
 */
package app.transfer;

import transfer.DownloadController;

import android.os.Handler;
import android.os.Looper;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;

public final class StateHandler implements CameraState2, ItemReadyListener {
    public final DownloadController controller;

    public StateHandler(DownloadController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemReady(ImageItem item) {
        // Phase 7 cancels instead of completing; any other phase completes all items.
        if (controller.phase != 7) {
            controller.completeAll();
        } else {
            controller.cancel();
        }

        if (controller.pendingResult != null) {
            // The follow-up runs on the main looper, and only when a pending result exists.
            Handler mainQueue = new Handler(Looper.getMainLooper());
            mainQueue.post(new ActionRunnable(14, this));
        }
    }

    @Override
    public void onComplete(CameraErrorCode result) {
        controller.activeWork.startNext();
    }
}
