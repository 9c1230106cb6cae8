/*
 * Reads the camera's import list once a command has finished, turning each import item whose
 * reference and directory info can be read into a CameraItem. Items whose lookups fail are
 * skipped. The items go into camera.importSettings together with the resize and transcode
 * settings. If any were built, a camera event is sent to the target through EventBus.
 */
package com.fenrovex.eos;

import java.util.LinkedList;

public final class ImportListLoader implements ResponseCallback {
    public final Object target;

    public ImportListLoader(Object cueId) {
        this.target = cueId;
    }

    @Override
    public final void onResponse(AsyncCommand command) {
        // The cast means this callback only works for commands that are BaseCameraCommand
        // instances; any other command throws ClassCastException.
        EOSCamera camera = ((BaseCameraCommand) command).camera;

        // One container serves as the out-value for every SDK call below, so each value is read
        // right after the call that filled it, before the next call reuses the container.
        SDK.ObjectContainer container = new SDK.ObjectContainer();
        if (SDK.EdsGetImportInfo(camera.cameraRef, container) == 0) {
            SDK.ImportInfo importInfo = (SDK.ImportInfo) container.getObject();
            // requestCount takes the reported count, not the number built: if 5 are reported and 2
            // lookups fail, requestCount is 5 while the list holds 3.
            camera.requestCount = importInfo.mImportItemNum;
            LinkedList<CameraItem> items = new LinkedList<>();
            for (int i = 0; i < importInfo.mImportItemNum; ++i) {
                if (SDK.EdsGetImportItemRef(camera.cameraRef, i, container) == 0) {
                    long itemRef = container.getLong();
                    if (SDK.EdsGetDirectoryItemInfo(itemRef, container) == 0) {
                        SDK.DirectoryItemInfo info = (SDK.DirectoryItemInfo) container.getObject();
                        CameraItem item = new CameraItem(info);
                        item.setItemRef(itemRef);
                        SDK.EdsRelease(itemRef);
                        // The parent reference becomes the thumb reference; if that lookup fails,
                        // no thumb reference is set here.
                        if (SDK.EdsGetParent(itemRef, container) == 0) {
                            long parentRef = container.getLong();
                            item.setThumbRef(parentRef);
                            SDK.EdsRelease(parentRef);
                        }
                        if (SDK.EdsGetAttribute(itemRef, container) == 0) {
                            item.setProtected(container.getInt());
                        }
                        items.add(item);
                    }
                }
            }
            // With zero items, importSettings keeps its earlier value and no event is sent.
            if (items.size() > 0) {
                camera.importSettings = new ImageTarget(importInfo.mResizeSize,
                        importInfo.mTranscode, items);
                CameraEventTask2 event = new CameraEventTask2(45, 1, camera.importSettings);
                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, this.target, event);
            }
        }
    }
}
