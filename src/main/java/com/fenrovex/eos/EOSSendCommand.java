/*
 * Sends command 265 with commandParam to the camera through SDK.EdsSendCommand, and stores an SDK
 * error or ERROR_COMMON_5 in status.
 */
package com.fenrovex.eos;

/**
 * EOS send command into camera.
 */
public final class EOSSendCommand extends BaseCameraCommand {

    /**
     * Must be set before the command runs; it is passed to the SDK unchanged.
     */
    public int commandParam;

    @Override
    public final void onExecute() {
        try {
            SdkException.throwIfError(SDK.EdsSendCommand(this.camera.cameraRef, 265, this.commandParam));
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception e) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }

    public EOSSendCommand(EOSCamera camera) {
        super(camera);
    }
}
