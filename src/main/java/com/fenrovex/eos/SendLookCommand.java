/*
 * Sends the look file at lookFilePath to the camera through the SDK. An SDK error becomes status
 * via SdkException, and any other exception gives ERROR_COMMON_5.
 */
package com.fenrovex.eos;

public final class SendLookCommand extends BaseCameraCommand {
    public final String lookFilePath;

    public SendLookCommand(EOSCamera camera, String lookFilePath) {
        super(camera);
        this.lookFilePath = lookFilePath;
    }

    @Override
    public final void onExecute() {
        try {
            SdkException.throwIfError(SDK.EdsSendLookFile(camera.cameraRef, lookFilePath));
        } catch (SdkException e) {
            status = e.error;
        } catch (Exception e) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
