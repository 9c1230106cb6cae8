/*
 * Sends commandId to the camera through the SDK with a parameter of 0. An SDK error code is stored
 * in status, and any other exception becomes ERROR_COMMON_5.
 */
package com.fenrovex.eos;

public final class SendCommandCommand extends BaseCameraCommand {
    public final int commandId;

    public SendCommandCommand(EOSCamera camera, int commandId) {
        super(camera);
        this.commandId = commandId;
    }

    @Override
    public final void onExecute() {
        try {
            int command = this.commandId;
            // cameraRef is read at execution time, so the camera's handle as it stands then is
            // used.
            int error = SDK.EdsSendCommand(this.camera.cameraRef, command, 0);
            SdkException.throwIfError(error);
        } catch (SdkException ex) {
            this.status = ex.error;
        } catch (Exception ex) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
