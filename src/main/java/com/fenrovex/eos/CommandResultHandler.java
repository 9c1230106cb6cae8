/*
 * Routes one finished command's result according to kind. Kind 0 handles an image download by
 * updating the item's name and its thumbnail and full states, and announces the item on success.
 * Every other kind resumes the EVF frame thread on success. Both paths report the status to the
 * completion callback, though the download path does so only when a callback is set.
 */
package com.fenrovex.eos;

public final class CommandResultHandler implements ResponseCallback {
    public final boolean isCompact;
    public final CameraState2 callback;
    public final int kind;

    @Override // com.fenrovex.eos.ResponseCallback
    public final void onResponse(AsyncCommand result) {
        switch (this.kind) {
            default:
                // On success, compact mode sets the EVF thread's state to 1 and wakes it while
                // holding its monitor, and the other mode resets the state instead; refreshState
                // runs in both cases.
                if (result.status.code == 0) {
                    if (this.isCompact) {
                        EvfFrameThread evfThread = EvfFrameThread.INSTANCE;
                        synchronized (evfThread) {
                            evfThread.state = 1;
                            evfThread.notify();
                        }
                    } else {
                        EvfFrameThread.INSTANCE.resetState();
                    }
                    EvfFrameThread.INSTANCE.refreshState();
                }
                // The callback is notified on success and on failure alike.
                EOSCamera.notifyCompletion(this.callback, result.status);
                return;
            // Kind 0 needs the result to be an EOSDownloadImageCommand.
            case 0:
                CameraItem cameraObject = ((EOSDownloadImageCommand) result).imageItem;
                // On success the output path becomes the display name, set under the item's lock.
                // The thumb state becomes 4, the full state becomes 10 in compact mode and 9
                // otherwise, and event 65 goes out for the command's camera.
                if (result.status.code == 0) {
                    String outName = ((EOSDownloadImageCommand) result).outputPath;
                    synchronized (cameraObject) {
                        cameraObject.displayName = outName;
                    }
                    cameraObject.setThumbState(4);
                    cameraObject.setFullState(this.isCompact ? 10 : 9);
                    CameraEventTask2 cameraEventTask = new CameraEventTask2(65, 1, cameraObject);
                    EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) result).camera, cameraEventTask);
                } else if (result.status.code == 268435974) {
                    cameraObject.setThumbState(1);
                    synchronized (cameraObject) {
                        cameraObject.displayName = null;
                    }
                } else {
                    cameraObject.setThumbState(cameraObject.getName() != null ? 4 : 1);
                }
                if (this.callback != null) {
                    EOSCamera.notifyCompletion(this.callback, result.status);
                    return;
                }
                return;
        }
    }

    /**
     * The camera argument is not stored.
     */
    public CommandResultHandler(EOSCamera eOSCamera, boolean isCompact, CameraState2 callback, int kind) {
        this.kind = kind;
        this.isCompact = isCompact;
        this.callback = callback;
    }
}
