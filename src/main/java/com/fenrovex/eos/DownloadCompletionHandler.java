/*
 * Updates a camera item after a full-size or resized image download ends, then reports the outcome
 * to a completion target. The constructor's mode decides how the untyped fields are read.
 * onResponse casts them back, reads the command's status code, sets the item's name and thumbnail
 * and full states, and posts event 59 on success. It then hands task.status to
 * EOSCamera.notifyCompletion. Mode 2 has no branch in onResponse.
 */
package com.fenrovex.eos;

import android.os.Handler;


/**
 * Field roles depend on the constructor. In mode 0: first is the path, second the download
 * command, callback the state. In mode 1: first is the transfer callback, callback the camera.
 * In mode 2: first is the camera, second the handler; its response changes nothing.
 */
public final class DownloadCompletionHandler implements ResponseCallback {
    /**
     * True when the output file already existed; it becomes the name conflict argument, 2 when
     * true and 1 when false.
     */
    public boolean flag;
    public Object callback;
    public final Object first;
    public final Object second;
    public final int mode; // 0=download image, 1=download resize

    public DownloadCompletionHandler(EOSCamera camera, EOSDownloadImageCommand handler, String path, boolean fileExists, CameraState2 state) {
        mode = 0;
        this.second = handler;
        this.first = path;
        this.flag = fileExists;
        this.callback = state;
    }

    public DownloadCompletionHandler(EOSCamera camera, EOSDownloadResizeImageCommand handler, boolean fileExists, CameraState2 callback) {
        mode = 1;
        this.callback = camera;
        this.second = handler;
        this.flag = fileExists;
        this.first = callback;
    }

    public DownloadCompletionHandler(EOSCamera camera, Handler handler) {
        mode = 2;
        this.first = camera;
        this.second = handler;
    }

    @Override
    public void onResponse(AsyncCommand task) {
        switch (mode) {
            case 0: {
                boolean fileExists = flag;
                String outputPath = (String) first;
                EOSDownloadImageCommand download = (EOSDownloadImageCommand) second;

                CameraItem imageItem = download.imageItem;
                // The code comes from the download command, while the final notification passes
                // task.status.
                int error = download.status.code;

                if (error == 0) {
                    // A non-null path in mode 0 means the item keeps its name; only a null path
                    // takes the command's outputPath.
                    if (outputPath == null) {
                        int conflict = fileExists ? 2 : 1;
                        imageItem.setName(download.outputPath, conflict);
                    }
                    imageItem.setThumbState(4);
                    imageItem.setFullState(6);
                    CameraEventTask2 event = new CameraEventTask2(59, 1, imageItem);
                    EventBus eb = EventBus.instance;
                    // task must be a BaseCameraCommand; its camera, not a constructor argument, is
                    // the event source.
                    EOSCamera eosCamera = ((BaseCameraCommand) task).camera;
                    eb.dispatch(EventType.EOS_CAMERA_EVENT, eosCamera, event);
                } else if (error == 0x10000206) {
                    // This code drops the thumbnail to state 1 and, when no path was given, resets
                    // the name to null.
                    imageItem.setThumbState(1);
                    if (outputPath == null) {
                        int conflict = fileExists ? 2 : 1;
                        imageItem.setName(null, conflict);
                    }
                } else {
                    // Example: an item with neither name nor description ends in thumbnail state
                    // 1; one with either set ends in state 4.
                    int thumbState = (imageItem.getName() == null && imageItem.getDescription() == null) ? 1 : 4;
                    imageItem.setThumbState(thumbState);
                }

                EOSCamera.notifyCompletion((CameraState2) callback, task.status);
                break;
            }

            case 1: {
                boolean fileExists = flag;
                EOSDownloadResizeImageCommand download = (EOSDownloadResizeImageCommand) second;

                CameraItem imageItem = download.imageItem;
                int error = download.status.code;

                if (error == 0) {
                    int conflict = fileExists ? 2 : 1;
                    // Unlike mode 0, which sets full state 6, a resized download always renames
                    // the item and sets full state 4.
                    imageItem.setName(download.outputPath, conflict);
                    imageItem.setThumbState(4);
                    imageItem.setFullState(4);
                    CameraEventTask2 event = new CameraEventTask2(59, 1, imageItem);
                    EventBus eb = EventBus.instance;
                    EOSCamera eosCamera = ((BaseCameraCommand) task).camera;
                    eb.dispatch(EventType.EOS_CAMERA_EVENT, eosCamera, event);
                } else if (error == 0x10000206) {
                    imageItem.setThumbState(1);
                    int conflict = fileExists ? 2 : 1;
                    imageItem.setName(null, conflict);
                } else {
                    int thumbState = (imageItem.getName() == null && imageItem.getDescription() == null) ? 1 : 4;
                    imageItem.setThumbState(thumbState);
                }

                CameraState2 outputCallback = (CameraState2) first;
                CameraErrorCode status = task.status;
                EOSCamera.notifyCompletion(outputCallback, status);
                break;
            }
        }
    }
}
