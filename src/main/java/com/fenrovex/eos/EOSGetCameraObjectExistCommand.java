/*
 * Camera command that asks the SDK whether a storage volume's handle still exists on the camera.
 * The answer goes in exists, which stays false until a query succeeds, and any failure goes in
 * status.
 */
package com.fenrovex.eos;

class EOSGetCameraObjectExistCommand extends BaseCameraCommand{

    public final StorageVolume cameraObject;

    public Boolean exists;

    public EOSGetCameraObjectExistCommand(EOSCamera camera, StorageVolume object) {
        super(camera);
        this.cameraObject = object;
        this.exists = false;
    }

    @Override
    public void onExecute() {
        SDK.ObjectContainer out = new SDK.ObjectContainer();
        try {
            SdkException.throwIfError(SDK.EdsGetCameraObjectExist(camera.cameraRef, cameraObject.handle, out));
            // The cast expects a Boolean from the SDK; any other type is caught by the generic
            // handler and becomes ERROR_COMMON_5.
            exists = (Boolean)out.getObject();
        }
        catch(SdkException ex) {
            status = ex.error;
        }
        catch (Exception ex) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
