/*
 * Command that reports to the SDK how many images are expected to be imported for this camera. An
 * SDK error code thrown as SdkException becomes the command status, and any other exception sets
 * ERROR_COMMON_5.
 */
package com.fenrovex.eos;

public final class EstimateImportCommand extends BaseCameraCommand {
    public final int count;

    public EstimateImportCommand(EOSCamera camera, int count) {
        super(camera);
        this.count = count;
    }

    @Override
    public final void onExecute() {
        try {
            SdkException.throwIfError(SDK.EdsNotifyEstimateNumberOfImport(this.camera.cameraRef, this.count));
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception unused) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
