/*
 * Sends SDK command 269 with the value field to the camera, storing any SDK or other error in
 * status instead of throwing.
 */
package com.fenrovex.eos;

public final class SendCameraCommand extends BaseCameraCommand {

    /**
     * This must be set before execution; its default is 0.
     */
    public int value;

    public SendCameraCommand(EOSCamera camera) {
        super(camera);
    }

    @Override
    public final void onExecute() {
        try {
            SdkException.throwIfError(SDK.EdsSendCommand(camera.cameraRef, 269, value));
        }
        catch (SdkException e) { status = e.error; }
        catch (Exception e) { status = CameraErrorCode.ERROR_COMMON_5; }
    }
}
