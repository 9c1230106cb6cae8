/*
 * Camera command that asks the SDK to stop transcoding the given item; an SDK error is kept in
 * status, and any other exception gives ERROR_COMMON_5.
 */
package com.fenrovex.eos;

public final class StopTranscodeCommand extends BaseCameraCommand {
    public final CameraItem item;

    public StopTranscodeCommand(EOSCamera camera, CameraItem item) {
        super(camera);
        this.item = item;
    }

    @Override
    public final void onExecute() {
        try {
            SdkException.throwIfError(SDK.EdsStopTranscode(camera.cameraRef, item.itemRef));
        } catch (SdkException e) {
            status = e.error;
        } catch (Exception e2) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
