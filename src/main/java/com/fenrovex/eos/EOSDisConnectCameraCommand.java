/*
 * Camera command that asks the camera to disconnect. It stores an SDK failure's error in status,
 * and ERROR_COMMON_5 for any other exception.
 */
package com.fenrovex.eos;

class EOSDisConnectCameraCommand extends BaseCameraCommand{

    public final Integer cameraHandle;

    public EOSDisConnectCameraCommand(EOSCamera camera, Integer cameraHandle) {
        super(camera);
        this.cameraHandle = cameraHandle;
    }

    @Override
    public void onExecute() {
        try {
            camera.disconnect();
        }
        catch(SdkException ex) {
            status = ex.error;
        }
        catch (Exception ex) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
