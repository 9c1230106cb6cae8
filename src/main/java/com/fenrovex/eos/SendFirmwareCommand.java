/*
 * Sends the file at firmwarePath to the camera through the SDK. An SDK error becomes status via
 * SdkException, and any other exception gives ERROR_COMMON_5.
 */
package com.fenrovex.eos;

public final class SendFirmwareCommand extends BaseCameraCommand {
    public final String firmwarePath;

    public SendFirmwareCommand(EOSCamera cam, String path) {
        super(cam);
        this.firmwarePath = path;
    }

    @Override
    public final void onExecute() {
        try {
            SdkException.throwIfError(SDK.EdsSendFiemware(camera.cameraRef, firmwarePath));
        } catch (SdkException e) {
            status = e.error;
        } catch (Exception e) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
