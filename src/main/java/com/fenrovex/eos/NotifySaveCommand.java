/*
 * Reports to the SDK that saving the image with imageId has finished, passing saveFlags along. The
 * SDK call does not take the camera reference. status is written only on failure.
 */
package com.fenrovex.eos;

public final class NotifySaveCommand extends BaseCameraCommand {

    public final long imageId;
    public final int saveFlags;

    public NotifySaveCommand(EOSCamera camera, long imageId, int conserve) {
        super(camera);
        this.imageId = imageId;
        this.saveFlags = conserve;
    }

    @Override
    public final void onExecute() {
        try {
            int err = SDK.EdsNotifySaveComplete(imageId, saveFlags);
            SdkException.throwIfError(err);
        } catch (SdkException e) {
            status = e.error;
        } catch (Exception e) {
            status = CameraErrorCode.INTERNAL_ERROR;
        }
    }
}
