package com.fenrovex.eos;

/**
 * Sends SDK command 258 for this camera with parameter as its argument, and maps errors to status
 * the same way as the other commands.
 */
public final class SendCommandTask extends BaseCameraCommand {
    /**
     * Must be set before execution; it stays 0 if left unset.
     */
    public int parameter;

    public SendCommandTask(EOSCamera camera) {
        super(camera);
    }

    @Override
    public final void onExecute() {
        try {
            SdkException.throwIfError(SDK.EdsSendCommand(this.camera.cameraRef, 258, this.parameter));
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception unused) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
