/*
 * Handles a click according to mode: 0 and 1 send that number as the tracking setting, 2 does
 * nothing, and any other mode queues a display-info command to the connected camera.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;

import com.fenrovex.eos.AsyncCommand;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.TaskQueue;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.SdkException;
import com.fenrovex.eos.DispInfoCommand;

public final class AfTrackingClickListener implements View.OnClickListener {
    public final int mode;

    public AfTrackingClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        EOSCamera camera;
        switch (this.mode) {
            case 0:
                CCCaptureAfTrackingView.sendTrackingSetting(0);
                return;
            case 1:
                CCCaptureAfTrackingView.sendTrackingSetting(1);
                return;
            case 2:
                return;
            default:
                camera = EOSCore.instance.camera;
                // The command is queued only for a connected camera, with a retry count of 2; any
                // exception from the check or the queue is caught and dropped, so the click
                // handler never throws.
                if (camera != null && camera.connected) {
                    try {
                        SdkException.throwIfConditionMet(!camera.connected,
                                CameraErrorCode.ERROR_COMMON_4);
                        AsyncCommand command = new DispInfoCommand(camera);
                        command.retryCount = 2;
                        TaskQueue.instance.enqueue(command);
                    } catch (Exception e) {
                    }
                }
                return;
        }
    }

    /**
     * The view argument is not stored; this behaves like the one-argument constructor.
     */
    public AfTrackingClickListener(CCCaptureAfTrackingView view, int mode) {
        this.mode = mode;
    }
}
