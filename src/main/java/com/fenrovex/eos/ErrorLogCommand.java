/*
 * Downloads the camera's error log to logFilePath through the native SDK and records failures in
 * status instead of throwing them.
 */
package com.fenrovex.eos;

public final class ErrorLogCommand extends BaseCameraCommand {
    public String logFilePath;

    public ErrorLogCommand(EOSCamera camera) {
        super(camera);
    }

    @Override
    public final void onExecute() {
        try {
            long cameraRef = camera.cameraRef;
            // A zero reference returns at once and leaves status unchanged.
            if (cameraRef == 0) {
                return;
            }
            // Only the results 128 and 41223 become an error status; any other nonzero result
            // passes without one.
            int result = SDK.DownloadErrorLogEx(cameraRef, 1, logFilePath);
            SdkException.throwIfConditionMet(result == 128, new CameraErrorCode(128));
            SdkException.throwIfConditionMet(result == 41223, new CameraErrorCode(41223));
        } catch (SdkException exception) {
            this.status = exception.error;
        } catch (Exception unused) {
            // Any other exception is recorded as ERROR_COMMON_5.
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
