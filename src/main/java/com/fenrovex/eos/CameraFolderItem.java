/*
 * A camera item that carries transfer state: a byte progress counter, a buffer size and a session
 * ID, with synchronized accessors for progress and buffer size. createUnknown builds a placeholder
 * for an object known only by its ID and type, named "Unknown." plus the extension for that type.
 */
package com.fenrovex.eos;

import java.util.concurrent.atomic.AtomicLong;

public final class CameraFolderItem extends CameraItem {
    /**
     * The counter is atomic, yet getProgress and setProgress also take the item's monitor.
     */
    public final AtomicLong progressBytes;
    public int bufferSize;
    public String label2;
    public Boolean cancelled;
    public int blockSize;
    public int sessionId;

    public CameraFolderItem(SDK.DirectoryItemInfo directoryItemInfo) {
        super(directoryItemInfo);
        this.blockSize = 8;
        // Stays 32768 until setBufferSize is called.
        this.bufferSize = 32768;
        this.progressBytes = new AtomicLong(0L);
        this.sessionId = 0;
        this.label2 = null;
        this.cancelled = Boolean.FALSE;
    }

    /**
     * objectId serves as both object and group ID. objectType drives the extension and format and
     * also becomes the buffer size. sessionId is the session. The storage (refCount) is fixed at
     * 65537.
     */
    public static CameraFolderItem createUnknown(int objectId, int objectType, int sessionId) {
        SDK.DirectoryItemInfo directoryItemInfo = new SDK.DirectoryItemInfo();
        directoryItemInfo.mFileName = "Unknown." + ImageLinkHelper.getFileExtension(objectType);
        directoryItemInfo.mFormat = ImageLinkHelper.getObjectFormat(objectType);
        directoryItemInfo.mObjectID = objectId;
        directoryItemInfo.mGroupID = objectId;
        directoryItemInfo.mIsFolder = false;
        CameraFolderItem cameraFolderItem = new CameraFolderItem(directoryItemInfo);
        cameraFolderItem.refCount = 65537;
        cameraFolderItem.setBufferSize(objectType);
        cameraFolderItem.setThumbRef(-1879048192L);
        cameraFolderItem.setItemRef(-1L);
        cameraFolderItem.setProtected(0);
        // Assigned under the item's monitor, the same lock the synchronized accessors take.
        synchronized (cameraFolderItem) {
            cameraFolderItem.sessionId = sessionId;
        }
        return cameraFolderItem;
    }

    public final synchronized long getProgress() {
        return this.progressBytes.longValue();
    }

    public final synchronized int getBufferSize() {
        return this.bufferSize;
    }

    /**
     * Always false for this item type.
     */
    @Override
    public final boolean isOtherCameraItem() {
        return false;
    }

    public final synchronized void setProgress(long bytes) {
        this.progressBytes.set(bytes);
    }

    /**
     * Returns a fixed reference, the same value createUnknown passes to setThumbRef, whatever
     * setThumbRef stored.
     */
    @Override
    public final long getThumbRef() {
        return -1879048192L;
    }

    /**
     * No stream reference: always 0.
     */
    @Override
    public final long getStreamRef() {
        return 0L;
    }

    public final synchronized void setBufferSize(int i) {
        this.bufferSize = i;
    }
}
