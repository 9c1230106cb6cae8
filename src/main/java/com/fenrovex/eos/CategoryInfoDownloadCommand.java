/*
 * Sets the priority of each item with a non-zero media type from the camera's category info, using
 * the SDK. It first makes sure the camera holds a category-info reference and creates one if there
 * is none. It then walks the items under a lock, downloading category info and reading one
 * property for each item. In forceDownload mode the download happens once per ready storage
 * volume, tracked in a map keyed by volume handle; otherwise it happens once per item. Failures
 * are not written to status.
 */
package com.fenrovex.eos;

import com.fenrovex.eos.SDK.ObjectContainer;

import util.BleUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class CategoryInfoDownloadCommand extends BaseCameraCommand {
    public boolean forceDownload;
    public final List items;

    @Override
    public final void onExecute() {
        // A stored ctgInfoRef of 0 means no reference exists yet, which leads to one being created
        // below.
        long categoryInfoRef = this.camera.ctgInfoRef;
        ObjectContainer outCtgInfoRef = new ObjectContainer();
        android.util.LongSparseArray<Boolean> downloadedVolumes = new android.util.LongSparseArray<Boolean>();

        if (categoryInfoRef == 0 && SDK.EdsCreateCtgInfoRef(outCtgInfoRef) == 0) {
            categoryInfoRef = outCtgInfoRef.getLong();
            // The reference is retained and then released once, so its count ends where creation
            // left it, with the camera field now holding it.
            SDK.EdsRetain(categoryInfoRef);
            this.camera.ctgInfoRef = categoryInfoRef;
            SDK.EdsRelease(categoryInfoRef);
        }

        Iterator storageIt = this.camera.volumes.iterator();
        while (storageIt.hasNext()) {
            StorageVolume storage = (StorageVolume) storageIt.next();
            if (storage.isReady()) {
                // Each ready volume starts as not yet downloaded. Volumes that are not ready are
                // left out of the map, so items on them count as unknown.
                downloadedVolumes.put(storage.handle, false);
            }
        }

        if (categoryInfoRef != 0) {
            int error = 0;
            // The whole item list stays locked for the walk, and each item is locked only while
            // its priority is written.
            synchronized (this.items) {
                Iterator itemIt = this.items.iterator();
                while (true) {
                    if (!itemIt.hasNext()) {
                        break;
                    }
                    CameraItem item = (CameraItem) itemIt.next();
                    if (item.mediaType != 0) {
                        if (this.forceDownload) {
                            boolean contains;
                            // The item's stream reference is looked up as a volume handle.
                            // Category info for a volume is downloaded at most once, by the first
                            // item that reaches it, and a successful download marks the volume
                            // true.
                            if (downloadedVolumes.indexOfKey(item.getStreamRef()) >= 0) {
                                contains = downloadedVolumes.get(item.getStreamRef()).booleanValue();
                                if (!contains && 0 == SDK.EdsDownloadCtgInfo(item.getStreamRef(), 3, categoryInfoRef)) {
                                    downloadedVolumes.put(item.getStreamRef(), true);
                                    contains = true;
                                }
                            } else {
                                contains = false;
                            }

                            // An item on an unknown volume, or a failed volume download, ends the
                            // whole command, and every later item keeps its old priority.
                            if (!contains) {
                                return;
                            }

                            error = SDK.EdsGetCtgPropertyData(categoryInfoRef, item.itemRef, 16777746, outCtgInfoRef);
                            // Priority stays 1 when the property read fails. Otherwise
                            // BleUtil.toPriority converts the returned Integer.
                            int priority = 1;
                            if (error == 0) {
                                priority = BleUtil.toPriority((Integer) outCtgInfoRef.getObject());
                            }

                            synchronized (item) {
                                item.priority = priority;
                            }
                        } else {
                            error = SDK.EdsDownloadCtgInfo(item.itemRef, 3, categoryInfoRef);

                            // A failed download for one item ends the command, so the items after
                            // it keep their old priority.
                            if (error != 0) {
                                return;
                            }

                            error = SDK.EdsGetCtgPropertyData(categoryInfoRef, item.itemRef, 16777746, outCtgInfoRef);
                            int priority = 1;
                            if (error == 0) {
                                priority = BleUtil.toPriority((Integer) outCtgInfoRef.getObject());
                            }

                            synchronized (item) {
                                item.priority = priority;
                            }
                        }
                    }
                }
            }
        }
    }

    public CategoryInfoDownloadCommand(EOSCamera camera, LinkedList list) {
        super(camera);
        this.items = list;
        this.forceDownload = false;
    }

}
