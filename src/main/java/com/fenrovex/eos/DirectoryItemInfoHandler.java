/*
 * Handles the response to a directory item command by building a CameraItem from the SDK item
 * info, its parent reference and its protect attribute. It then posts a camera event carrying the
 * item to the stored object, but only while the finished task is still listed in
 * EOSCamera.pendingCommands.
 */
package com.fenrovex.eos;

public final class DirectoryItemInfoHandler implements ResponseCallback
{
    public final long handle;
    public final Object object;
    
    public DirectoryItemInfoHandler(final long handle, final Object o) {
        super();
        this.handle = handle;
        this.object = o;
    }
    
    @Override
    public final void onResponse(final AsyncCommand task) {
        final SDK.ObjectContainer objectContainer = new SDK.ObjectContainer();
        // If the item info cannot be read, the method returns without building an item or posting
        // an event, and the task stays in pendingCommands.
        if (0 != SDK.EdsGetDirectoryItemInfo(this.handle, objectContainer)) {
            return;
        }
        final SDK.DirectoryItemInfo directoryItemInfo = (SDK.DirectoryItemInfo)objectContainer.getObject();
        final CameraItem fileItem = new CameraItem(directoryItemInfo);
        fileItem.setItemRef(this.handle);
        // The parent reference is stored as the thumb ref and then passed to EdsRelease; failures
        // here and in the attribute read leave those fields unset without aborting.
        if (0 == SDK.EdsGetParent(this.handle, objectContainer)) {
            final long parentRef = objectContainer.getLong();
            fileItem.setThumbRef(parentRef);
            SDK.EdsRelease(parentRef);
        }
        if (0 == SDK.EdsGetAttribute(this.handle, objectContainer)) {
            fileItem.setProtected(objectContainer.getInt());
        }
        // The event is dispatched first and the task removed afterwards, so a task already gone
        // from the list yields no event.
        if (EOSCamera.pendingCommands.contains(task)) {
            EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, this.object, new CameraEventTask2(46, 1, fileItem));
            EOSCamera.pendingCommands.remove(task);
        }
    }
}
