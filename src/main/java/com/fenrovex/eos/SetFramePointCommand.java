/*
 * Sends a frame point at the x and y coordinates given at construction, with an enable flag, to
 * the camera. An SDK error is stored in status, and any other exception becomes ERROR_COMMON_5.
 */
package com.fenrovex.eos;

public final class SetFramePointCommand extends BaseCameraCommand {

    public final int pointX, pointY;
    public final boolean enabled;

    public SetFramePointCommand(EOSCamera camera, int x, int y, boolean enabled) {
        super(camera);
        pointX = x;
        pointY = y;
        this.enabled = enabled;
    }

    @Override
    public final void onExecute() {
        try {
            SdkException.throwIfError(SDK.EdsSetFramePoint(camera.cameraRef, pointX, pointY, enabled));
        }
        catch (SdkException e) { status = e.error; }
        catch (Exception e) { status = CameraErrorCode.ERROR_COMMON_5; }
    }
}
