/*
 * Deletes the camera item that item refers to through the SDK and records any failure in status,
 * leaving status untouched on success.
 */
package com.fenrovex.eos;

public final class DeleteDirectoryCommand extends BaseCameraCommand {
    public CameraItem item;

    public DeleteDirectoryCommand(EOSCamera camera) {
        super(camera);
    }

    @Override
    public final void onExecute() {
        try {
            // item must be set before execution; a null item raises NullPointerException, which
            // becomes ERROR_COMMON_5 below.
            long itemRef = item.itemRef;
            int error = SDK.EdsDeleteDirectoryItem(itemRef);
            SdkException.throwIfError(error);
        } catch (SdkException ex) {
            this.status = ex.error;
        } catch (Exception ex) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
