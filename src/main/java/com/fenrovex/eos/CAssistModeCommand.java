/*
 * Passes assistMode and an optional item reference to SDK.EdsSetCAssistMode for this camera, and
 * records any failure in status instead of letting it escape.
 */
package com.fenrovex.eos;

public final class CAssistModeCommand extends BaseCameraCommand {
    public final CameraItem item;
    public final int assistMode;

    @Override
    public final void onExecute() {
        try {
            // With no item, 0 is passed as the item reference.
            long itemRef = 0;
            CameraItem currentItem = this.item;
            if (currentItem != null) {
                itemRef = currentItem.itemRef;
            }
            SdkException.throwIfError(SDK.EdsSetCAssistMode(
                    this.camera.cameraRef,
                    this.assistMode,
                    itemRef));
        } catch (SdkException exception) {
            this.status = exception.error;
        } catch (Exception exception) {
            // Any exception other than SdkException is reported as ERROR_COMMON_5.
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }

    public CAssistModeCommand(int assistMode, EOSCamera camera, CameraItem cameraItem) {
        super(camera);
        this.assistMode = assistMode;
        this.item = cameraItem;
    }
}
