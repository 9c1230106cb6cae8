/*
 * Sends camera SDK command 4 with value as its parameter. value must be set before execution,
 * because onExecute reads it and it starts at 0. status is written only on failure.
 */
package com.fenrovex.eos;

public final class SendCommand extends BaseCameraCommand
{

    public int value;

    public SendCommand(EOSCamera camera)
    {
        super(camera);
    }

    @Override
    public final void onExecute()
    {
        try {
            int err = SDK.EdsSendCommand(this.camera.cameraRef, 4, this.value);
            SdkException.throwIfError(err);
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception e) {
            this.status = CameraErrorCode.INTERNAL_ERROR;
        }
    }
}
