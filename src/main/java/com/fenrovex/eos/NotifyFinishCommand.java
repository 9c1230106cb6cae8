package com.fenrovex.eos;

/**
 * Sends the SDK a finish notification carrying value for this camera. An SdkException becomes the
 * status, and any other exception sets ERROR_COMMON_5.
 */
public final class NotifyFinishCommand extends BaseCameraCommand {
    public final int value;

    public NotifyFinishCommand(EOSCamera camera, int value) {
        super(camera);
        this.value = value;
    }

    @Override
    public final void onExecute() {
        try {
            SdkException.throwIfError(SDK.EdsNotifyFinish(this.camera.cameraRef, this.value));
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception unused) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
