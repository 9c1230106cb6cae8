/*
 * Handles a finished command, choosing the work by kind: 0 for a thumbnail download, 1 for a
 * property set, 2 for a property get, 3 for a preset thumbnail, 4 for completion only, and any
 * other value for stopping a transcode. Each case casts task to its command type, so kind must
 * match the command that was run. Most cases end by passing the status to the callback through
 * EOSCamera.notifyCompletion.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;

public final class ResponseHandler implements ResponseCallback {
    public final int kind;
    public final EOSCamera camera;
    public final CameraState2 callback;

    public ResponseHandler(EOSCamera camera, CameraState2 callback, int kind) {
        this.kind = kind;
        this.camera = camera;
        this.callback = callback;
    }

    @Override
    public final void onResponse(AsyncCommand task) {

        switch (kind) {
            case 0: {
                final CameraState2 state = callback;
                EOSDownloadThumbCommand cmd = (EOSDownloadThumbCommand) task;
                CameraErrorCode status = cmd.status;

                final CameraItem file = cmd.fileItem;

                switch (status.code) {
                    case 0: {
                        // The label is written under the file's own monitor.
                        synchronized (file) {
                            file.label = cmd.thumbPath;
                        }

                        file.setPreviewState(4);
                        file.setFullState(2);
                        file.setFileType(1);

                        CameraEventTask2 event = new CameraEventTask2(60, 1, new ThumbnailEntry(file, cmd.thumbnail));
                        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, cmd.camera, event);
                    }
                    break;

                    // Status 41222 retries: preview state goes back to 1 and the download is
                    // issued again with the same callback. A retry result of 0 returns at once. A
                    // result of 129 reports the original 41222 status. Any other result reports
                    // nothing, since the completion below skips 41222.
                    case 41222: {
                        file.setPreviewState(1);

                        CameraErrorCode downloadStatus = camera.downloadThumbCommand(cmd.fileItem, false, true, cmd.needsMainThread(), callback);
                        switch (downloadStatus.code) {
                            case 129:
                                EOSCamera.notifyCompletion(state, status);
                                break;
                            case 0:
                                return;
                        }
                    }
                    break;

                    default:
                        // Preview state becomes 4 if the file already has a label, otherwise 1.
                        file.setPreviewState((null != file.getLabel())? 4: 1);
                }

                if (state != null) {
                    if (status.code != 41222) {
                        EOSCamera.notifyCompletion(state, status);
                    }
                }
            }
            break;

            case 1: {

                EOSCamera camera = this.camera;
                SetPropertyTask setData = (SetPropertyTask) task;

                // Only a failed set calls notifyPropertyUpdate, but the callback is told in both
                // cases.
                if (setData.status.code != 0) {
                    camera.notifyPropertyUpdate(setData.propertyId);
                }

                if (callback != null) {
                    EOSCamera.notifyCompletion(callback, setData.status);
                }

            }
            break;

            case 2: {
                GetPropertyCommand cmd = (GetPropertyCommand) task;
                camera.notifyPropertyUpdate(cmd.propertyId);

                if (callback != null) {
                    EOSCamera.notifyCompletion(callback, task.status);
                }
            }
            break;

            case 3: {
                PresetThumbCommand cmd = (PresetThumbCommand) task;
                CameraErrorCode status = cmd.status;

                if (status.code == 0) {
                    int i = cmd.index;
                    Bitmap thumb = cmd.thumbnail;

                    // presetImages is guarded by its own monitor. Event kind 64 carries only the
                    // index.
                    synchronized (camera.presetImages) {
                        camera.presetImages.put(i, thumb);
                    }

                    CameraEventTask2 event = new CameraEventTask2(64, 1, new IntValueHolder(i));
                    EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, cmd.camera, event);
                }

                // Status 41222 suppresses the completion call here.
                if ((callback != null) && (status.code != 41222)) {
                    EOSCamera.notifyCompletion(callback, task.status);
                }
            }
            break;

            case 4: {
                if (callback != null) {
                    EOSCamera.notifyCompletion(callback, task.status);
                }
            }
            break;

            default: {
                StopTranscodeCommand cmd = (StopTranscodeCommand) task;
                // transcodeItem is cleared only when the stop succeeded.
                if (cmd.status.code == 0) {
                    camera.transcodeItem = null;
                }

                if (callback != null) {
                    EOSCamera.notifyCompletion(callback, task.status);
                }
            }
        }
    }
}
