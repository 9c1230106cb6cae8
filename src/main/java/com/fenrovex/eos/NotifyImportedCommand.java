/*
 * Tells the camera through the SDK how many images were imported, numImported, in one call. status
 * is written only on failure, with the SDK error or INTERNAL_ERROR.
 */
package com.fenrovex.eos;

public final class NotifyImportedCommand extends BaseCameraCommand {

    public final int numImported;

    public NotifyImportedCommand(EOSCamera camera, int count) {
        super(camera);
        this.numImported = count;
    }

    @Override
    public final void onExecute() {
        try {
            int err = SDK.EdsNotifyNumberOfImported(
                    camera.cameraRef,
                    numImported
            );
            SdkException.throwIfError(err);
        } catch (SdkException e) {
            status = e.error;
        } catch (Exception e) {
            status = CameraErrorCode.INTERNAL_ERROR;
        }
    }
}
