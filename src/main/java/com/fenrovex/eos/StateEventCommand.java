package com.fenrovex.eos;

/**
 * Reads what camera state event 795 announces: the temperature status (property 16778261) and
 * the size of the size type given as the event's parameter, as an int pair {width, height}.
 * Values the camera does not give stay -1.
 */
public final class StateEventCommand extends BaseCameraCommand {
    public final int sizeType;
    public int tempStatus = -1;
    public int width = -1;
    public int height = -1;

    public StateEventCommand(EOSCamera camera, int sizeType) {
        super(camera);
        this.sizeType = sizeType;
    }

    @Override
    public void onExecute() {
        try {
            SDK.ObjectContainer container = new SDK.ObjectContainer();
            if (SDK.EdsGetPropertyData(camera.cameraRef, 16778261, 0, container) == 0 && container.getObject() != null) {
                tempStatus = container.getInt();
            }
            SDK.ObjectContainer size = new SDK.ObjectContainer();
            SdkException.throwIfError(SDK.EdsGetPropertyData(camera.cameraRef, sizeType, 0, size));
            if (size.getObject() instanceof int[] && ((int[]) size.getObject()).length >= 2) {
                width = ((int[]) size.getObject())[0];
                height = ((int[]) size.getObject())[1];
            }
        } catch (SdkException e) {
            status = e.error;
        } catch (Exception e) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
