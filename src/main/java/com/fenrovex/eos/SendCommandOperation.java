package com.fenrovex.eos;

public final class SendCommandOperation extends AppContext {
    public int parameter;

    public SendCommandOperation(EOSCamera camera) {
        super(camera);
    }

    /**
     * Sends command 0x00000103 with the current parameter. Failures go to result instead of
     * propagating.
     */
    @Override
    public final void onExecute() {
        try {
            CameraException.throwIfError(SDK.EdsSendCommand(camera.cameraRef, 0x00000103, parameter));
        } catch (CameraException e) {
            result = e.error;
        } catch (Exception e2) {
            result = CameraResult.ERROR_COMMON_5;
        }
    }
}
