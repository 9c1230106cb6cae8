/*
 * Asks the SDK to write the camera's error log to logPath, and turns the two checked error codes
 * into status values.
 */
package com.fenrovex.eos;

public final class ErrorLogDownloadCommand extends BaseCameraCommand {
    public String logPath;

    @Override
    public final void onExecute() {
        try {
            long ref = this.camera.cameraRef;
            // With no camera reference nothing is downloaded and status stays as it was. Error
            // codes other than 128 and 41223 are not recorded either.
            if (ref != 0) {
                int error = SDK.DownloadErrorLog(ref, this.logPath);
                SdkException.throwIfConditionMet(error == 128, new CameraErrorCode(128));
                SdkException.throwIfConditionMet(error == 41223, new CameraErrorCode(41223));
                return;
            }
        } catch (SdkException exception) {
            this.status = exception.error;
        } catch (Exception exception) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }

    public ErrorLogDownloadCommand(EOSCamera camera) {
        super(camera);
    }

}
