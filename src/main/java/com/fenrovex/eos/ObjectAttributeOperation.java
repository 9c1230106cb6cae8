/*
 * Callback that, once a camera command has finished, refreshes the protection flag of one item
 * from the SDK and announces the item with event 41 on the camera event channel.
 */
package com.fenrovex.eos;

public final class ObjectAttributeOperation implements ResponseCallback {
    public final long objectId;
    public final Object source;

    public ObjectAttributeOperation(long objectId, Object source) {
        this.objectId = objectId;
        this.source = source;
    }

    @Override
    public final void onResponse(AsyncCommand task) {
        // task must be an BaseCameraCommand. Nothing is dispatched when the item database is missing or
        // has no item with objectId.
        EOSCamera camera = ((BaseCameraCommand) task).camera;
        CameraItem item = null;
        EOSItemDatabase itemDb = camera.getDatabase();
        long ojectId = this.objectId;
        if (itemDb != null) {
            item = camera.getDatabase().findItem(ojectId);
        }
        if (item != null) {
            int errorFromAe;
            SDK.ObjectContainer container = new SDK.ObjectContainer();
            // objectId serves both to find the item and as the SDK reference for the attribute
            // read.
            errorFromAe = SDK.EdsGetAttribute(ojectId, container);
            // A failed attribute read keeps the item's previous protection state, but event 41 is
            // still dispatched.
            if (errorFromAe == 0) {
                item.setProtected(container.getInt());
            }
            CameraEventTask2 event = new CameraEventTask2(41, 1, item);
            EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, this.source, event);
        }
    }
}
