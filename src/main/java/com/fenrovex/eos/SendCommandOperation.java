/*
 * Camera command that sends SDK command 0x00000103 with the current parameter; an SDK error
 * becomes status, and any other exception becomes ERROR_COMMON_5.
 */
package com.fenrovex.eos;

public final class SendCommandOperation extends BaseCameraCommand {
    public int parameter;

    public SendCommandOperation(EOSCamera camera) {
        super(camera);
    }

    @Override
    public final void onExecute() {
        try {
            SdkException.throwIfError(SDK.EdsSendCommand(camera.cameraRef, 0x00000103, parameter));
        } catch (SdkException e) {
            status = e.error;
        } catch (Exception e2) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
