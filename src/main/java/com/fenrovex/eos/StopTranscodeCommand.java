package com.fenrovex.eos;

public final class StopTranscodeCommand extends AppContext {
    public final CameraItem item;

    public StopTranscodeCommand(EOSCamera camera, CameraItem item) {
        super(camera);
        this.item = item;
    }

    /**
     * A failed stop is stored in result and never thrown. Any non-camera exception becomes
     * ERROR_COMMON_5.
     */
    @Override
    public final void onExecute() {
        try {
            CameraException.throwIfError(SDK.EdsStopTranscode(camera.cameraRef, item.itemRef));
        } catch (CameraException e) {
            result = e.error;
        } catch (Exception e2) {
            result = CameraResult.ERROR_COMMON_5;
        }
    }
}
