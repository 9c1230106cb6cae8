/*
 * Completes a camera command according to kind. Kind 0 records the transcode mode after a
 * successful request. Any other kind decrements the camera's image and/or thumbnail download
 * counters according to target. Each path then passes the command's status to callback.
 */
package com.fenrovex.eos;

public final class CameraResponseCallback implements ResponseCallback {
    public final int kind;
    public final EOSCamera camera;
    public final int target;
    public final CameraState2 callback;

    public CameraResponseCallback(EOSCamera eOSCamera, int target, CameraState2 cameraState2, int kind) {
        this.kind = kind;
        this.camera = eOSCamera;
        this.target = target;
        this.callback = cameraState2;
    }

    @Override
    public final void onResponse(AsyncCommand task) {
        switch (this.kind) {
            case 0:
                EOSCamera eOSCamera = this.camera;
                CameraErrorCode cameraResult = task.status;
                // Only a zero result code changes transcodeMode; target 0 gives 0, and any other
                // target gives 1.
                if (cameraResult.code == 0) {
                    if (this.target == 0) {
                        eOSCamera.transcodeMode = 0;
                    } else {
                        eOSCamera.transcodeMode = 1;
                    }
                }
                EOSCamera.notifyCompletion(this.callback, cameraResult);
                return;
            default:
                int target = this.target;
                // Target 1 decrements both counters, 3 only images and 2 only thumbnails; other
                // targets leave them unchanged. The decrement happens whatever the status.
                if (target == 1) {
                    synchronized (this) {
                        this.camera.imageDownloadCount.getAndDecrement();
                        this.camera.thumbDownloadCount.getAndDecrement();
                    }
                } else if (target == 3) {
                    this.camera.imageDownloadCount.getAndDecrement();
                } else if (target == 2) {
                    this.camera.thumbDownloadCount.getAndDecrement();
                }
                // Unlike kind 0, this path skips notification when callback is null.
                CameraState2 cameraState2 = this.callback;
                if (cameraState2 != null) {
                    EOSCamera.notifyCompletion(cameraState2, task.status);
                    return;
                }
                return;
        }
    }
}
