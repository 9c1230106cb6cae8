package com.fenrovex.eos;

/**
 * Pairs a thumbnail loader with the camera its download runs against, and receives the end of
 * that thumbnail download: a downloaded thumbnail is stored on the item and announced as event 52
 * (item and bitmap); a failed one leaves the item without a thumbnail.
 */
public class ThumbnailListenerImpl implements ResponseCallback {
    public final ThumbnailLoader loader;
    public final EOSCamera camera;

    public ThumbnailListenerImpl(ThumbnailLoader loader, EOSCamera camera) {
        this.loader = loader;
        this.camera = camera;
    }

    @Override
    public void onResponse(AsyncCommand command) {
        EOSDownloadThumbCommand thumbCommand = (EOSDownloadThumbCommand) command;
        CameraItem item = thumbCommand.fileItem;
        if (thumbCommand.status.code == 0) {
            item.label = thumbCommand.thumbPath;
            synchronized (item) {
                item.thumbState = 4;
            }
            CameraEventTask2 event = new CameraEventTask2(52, 1, new EOSData.EOSImageEntry(item, thumbCommand.thumbnail));
            EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, camera, event);
        } else {
            synchronized (item) {
                item.thumbState = item.getLabel() != null ? 4 : 1;
            }
        }
    }
}
