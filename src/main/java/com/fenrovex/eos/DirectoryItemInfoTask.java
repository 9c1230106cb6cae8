/*
 * Reads directory-item information for itemHandle through the SDK and wraps it in a CameraItem,
 * recording the item's parent reference as its thumbnail reference. SDK failures become status,
 * and finalize releases the handle.
 */
package com.fenrovex.eos;

public final class DirectoryItemInfoTask extends BaseCameraCommand {
    /**
     * Must be set before execution; finalize releases it once and then zeroes it.
     */
    public long itemHandle;
    public CameraItem item;

    public DirectoryItemInfoTask(EOSCamera camera) {
        super(camera);
    }

    @Override
    public final void onExecute() {
        try {
            SDK.ObjectContainer objectContainer = new SDK.ObjectContainer();
            SdkException.throwIfError(SDK.EdsGetDirectoryItemInfo(this.itemHandle, objectContainer));
            CameraItem cameraItem = new CameraItem((SDK.DirectoryItemInfo) objectContainer.getObject());
            this.item = cameraItem;
            cameraItem.setItemRef(this.itemHandle);
            // A failing parent lookup is ignored and leaves status unchanged.
            if (SDK.EdsGetParent(this.itemHandle, objectContainer) == 0) {
                long parentRef = objectContainer.getLong();
                this.item.setThumbRef(parentRef);
                SDK.EdsRelease(parentRef);
            }
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception unused) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            long handle = this.itemHandle;
            if (handle != 0) {
                SDK.EdsRelease(handle);
                this.itemHandle = 0L;
            }
        } finally {
            super.finalize();
        }
    }
}
