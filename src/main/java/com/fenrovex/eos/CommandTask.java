/*
 * When run, sends a single status command, id with param, through the camera's SDK handle. An SDK
 * error code is stored in status, and any other exception is recorded as
 * CameraErrorCode.INTERNAL_ERROR.
 */
package com.fenrovex.eos;

public final class CommandTask extends BaseCameraCommand {
    public final int id;
    public final int param;

    public CommandTask(EOSCamera camera, int id, int param) {
        super(camera);
        this.id = id;
        this.param = param;
    }

    @Override
    public final void onExecute() {
        try {
            SdkException.throwIfError(SDK.EdsSendStatusCommand(this.camera.cameraRef, this.id, this.param));
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception e2) {
            this.status = CameraErrorCode.INTERNAL_ERROR;
        }
    }
}
