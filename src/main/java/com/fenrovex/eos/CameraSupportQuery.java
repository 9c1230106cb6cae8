/*
 * Asks the camera SDK whether support kind 3 is available and stores the answer in supported.
 * supported becomes true only when the SDK returns 1. It stays false for any other value, for an
 * empty result and for an error, whose code goes to status.
 */
package com.fenrovex.eos;

public final class CameraSupportQuery extends BaseCameraCommand {

    public final int supportKind;
    public volatile boolean supported;

    public CameraSupportQuery(
            EOSCamera camera)
    {
        super(camera);
        this.supported = false;
        this.supportKind = 3;
    }

    @Override
    public final void onExecute() {
        CameraErrorCode result = CameraErrorCode.NO_ERROR;
        try {
            SDK.ObjectContainer pError = new SDK.ObjectContainer();
            SDK.ObjectContainer id1 = new SDK.ObjectContainer();

            int ret = SDK.EdsGetCameraSupport(
                    this.camera.cameraRef,
                    this.supportKind,
                    0,
                    0,
                    pError,
                    id1
            );
            SdkException.throwIfError(ret);

            if (!id1.isNull())
                supported = id1.getInt() == 1;
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.INTERNAL_ERROR;
        }
        this.status = result;
    }
}
