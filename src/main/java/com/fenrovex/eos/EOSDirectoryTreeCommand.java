/*
 * Builds a flat list of CameraItem entries from the camera's folder tree. onExecute chooses the
 * scope. With no folder and no item, it scans every top-level child of the camera. With a folder,
 * it scans that folder. With only an item, it walks up the item's parents to find the folder just
 * below the camera. collectChildren and collectItem call each other to recurse. collectItem
 * filters out some formats and extensions, then builds the item and reads its priority from the
 * camera's cached categorized-info object. folderMatched is set in onExecute and read by
 * collectItem, so collection must come after the hasCtgInfo check for the same folder.
 */
package com.fenrovex.eos;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import util.BleUtil;

class EOSDirectoryTreeCommand extends BaseCameraCommand {

    /**
     * Zero means no folder. A non-zero value is retained by the constructor and released in
     * finalize, and onExecute may fill it in by walking the item's parents.
     */
    public long folderRef;
    public long itemRef;
    /**
     * When false, the categorized-info object is neither created nor read, and matched items get
     * priority 1.
     */
    public boolean ctgEnabled = true;
    /**
     * Refreshed for each scanned group or resolved folder; collectItem only assigns priorities
     * while it is true.
     */
    public boolean folderMatched;
    /**
     * Null while onExecute runs. It is set to the collected list even after a failure, so it may
     * be partial.
     */
    public LinkedList directoryItems;

    public EOSDirectoryTreeCommand(EOSCamera camera) {
        super(camera);
    }

    /**
     * Non-zero refs are retained so they stay valid until finalize releases them.
     */
    public EOSDirectoryTreeCommand(EOSCamera camera, long dirRef, long itemRef) {
        this(camera);
        this.folderRef = dirRef;
        if(dirRef != 0)
            SDK.EdsRetain(dirRef);

        this.itemRef = itemRef;
        if(itemRef != 0)
            SDK.EdsRetain(itemRef);
    }

    public EOSDirectoryTreeCommand(EOSCamera camera, long dirRef, long itemRef, boolean ctgEnabled) {
        this(camera, dirRef, itemRef);
        this.ctgEnabled = ctgEnabled;
    }

    @Override
    public void onExecute() {
        long ctgInfoRef = 0;
        LinkedList items = new LinkedList();
        SDK.ObjectContainer out = new SDK.ObjectContainer();
        directoryItems = null;

        try {
            int err = SDK.EDS_ERR_OK;
            // The categorized-info object is created once per camera and cached in
            // camera.ctgInfoRef, so later commands reuse it.
            if(ctgEnabled) {
                // create reference to the object for categorized images information
                if(camera.ctgInfoRef == 0) {
                    err = SDK.EdsCreateCtgInfoRef(out);
                    if(err == SDK.EDS_ERR_OK) {
                        ctgInfoRef = out.getLong();
                        // The retain and release cancel out, so the cache holds the one reference
                        // from creation.
                        SDK.EdsRetain(ctgInfoRef);
                        camera.ctgInfoRef = ctgInfoRef;
                        SDK.EdsRelease(ctgInfoRef);
                    }
                }
                else
                    ctgInfoRef = camera.ctgInfoRef;
            }

            // With no folder and no item, every top-level child of the camera is scanned; a failed
            // child count leaves groupCount at 0 and nothing is collected.
            if(folderRef == 0 && itemRef == 0) {
                int groupCount = 0;
                err = SDK.EdsGetChildCount(camera.cameraRef, out);
                if(err == SDK.EDS_ERR_OK)
                    groupCount = out.getInt();

                for(int index = 0; index < groupCount; index++) {
                    err = SDK.EdsGetChildAtIndex(camera.cameraRef, index, out);
                    if(err != SDK.EDS_ERR_OK)
                        continue;
                    long groupFolder = out.getLong();
                    // Each group is matched on its own, so priorities apply only to groups whose
                    // handle matches a ready storage volume.
                    folderMatched = hasCtgInfo(groupFolder);
                    if(ctgInfoRef != 0 && folderMatched) {
                        // Get the latest information of the categorized images
                        SDK.EdsDownloadCtgInfo(groupFolder, 3, ctgInfoRef);
                    }
                    // A failed ID lookup leaves folderId at 0, and the items are still collected.
                    SDK.ObjectContainer idOut = new SDK.ObjectContainer();
                    int folderId = 0;
                    if(SDK.EdsGetObjectID(groupFolder, idOut) == SDK.EDS_ERR_OK)
                        folderId = idOut.getInt();
                    // The group folder is passed as both the folder to scan and the top-level
                    // folder that its nested items record.
                    err = collectChildren(groupFolder, groupFolder, folderId, items);
                    // Releases the child ref obtained from EdsGetChildAtIndex once its contents
                    // have been collected.
                    SDK.EdsRelease(groupFolder);
                }
                // The early return skips the folder and item path below.
                directoryItems = items;
                return;
            }

            // If folder reference is not specified, retrieve folder reference on parent
            // of the item reference
            if(folderRef == 0) {
                long parentFolder = 0;
                long curItem = itemRef;

                // Walks up until the parent is the camera itself. For example, item → 100 → DCIM →
                // camera gives curItem = DCIM: folder 100 is released on the way, and the camera
                // ref is released at the break. A failed parent lookup ends the loop.
                while(err == SDK.EDS_ERR_OK) {
                    err = SDK.EdsGetParent(curItem, out);
                    if(err == SDK.EDS_ERR_OK)
                        parentFolder = out.getLong();

                    // if parent is root camera item, break loop
                    if(parentFolder == camera.cameraRef) {
                        SDK.EdsRelease(parentFolder);
                        break;
                    }
                    // if curItem is not item specified first time, release it
                    if(curItem != 0 && curItem != itemRef)
                        SDK.EdsRelease(curItem);
                    curItem = parentFolder;
                }
                // folderRef stays 0 when any parent lookup fails. It is released in finalize like
                // a constructor-supplied ref.
                if(err == SDK.EDS_ERR_OK)
                    folderRef = curItem;
            }

            // Uses the resolved folder, so a single item gets a priority only when its top folder
            // is a ready volume.
            folderMatched = hasCtgInfo(folderRef);
            if(ctgInfoRef != 0 && folderMatched) {
                // Get the latest information of the categorized images
                if(folderRef != 0) {
                    // With an item, only that item's categorized info is refreshed, not the whole
                    // folder's.
                    if(itemRef == 0)
                        SDK.EdsDownloadCtgInfo(folderRef, 3, ctgInfoRef);
                    else
                        SDK.EdsDownloadCtgInfo(itemRef, 3, ctgInfoRef);
                }
            }

            // folderId tags every collected item with the top folder's object ID. It is 0 when
            // there is no folder or the lookup fails.
            int folderId = 0;
            if(folderRef != 0) {
                out = new SDK.ObjectContainer();
                err = SDK.EdsGetObjectID(folderRef, out);
                if(err == SDK.EDS_ERR_OK)
                    folderId = out.getInt();
            }
            // In folder scope, collectChildren's error becomes status through throwIfError. In
            // item scope, collectItem's result is not turned into status, and collectItem looks up
            // the item's parent itself because it receives 0 as streamRef.
            if(itemRef == 0) {
                SdkException.throwIfError(collectChildren(folderRef, folderRef, folderId, items));
            }
            else
                collectItem(itemRef, 0, folderRef, folderId, items);
        }
        catch(SdkException ex) {
            status = ex.error;
        }
        catch (Exception ex) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }

        // Runs after the catch blocks too, so items gathered before a failure are still published.
        directoryItems = items;
    }

    /**
     * Releases the folder and item refs and zeroes them, so a repeated call releases nothing.
     */
    @Override
    public final void finalize() throws Throwable {
        try {
            if(folderRef != 0) {
                SDK.EdsRelease(folderRef);
                folderRef = 0;
            }
            if(itemRef != 0) {
                SDK.EdsRelease(itemRef);
                itemRef = 0;
            }
        } finally {
            super.finalize();
        }
    }

    /**
    * Collect the given item, recursing into it when it is a folder
    */
    public final int collectItem(long itemRef, long streamRef, long parentFolder, int folderId, LinkedList items) {
        // Returns the SDK error from the last step it ran. An item that is filtered out returns OK
        // and adds nothing. Any exception is swallowed and err keeps its last value.
        int err = SDK.EDS_ERR_OK;
        long containerRef = 0;
        // Reads the cached categorized-info ref from the camera, so with ctgEnabled onExecute must
        // have created it first.
        long ctgInfoRef = camera.ctgInfoRef;
        SDK.ObjectContainer out = new SDK.ObjectContainer();

        try {
            err = SDK.EdsGetDirectoryItemInfo(itemRef, out);
            if(err == SDK.EDS_ERR_OK) {
                SDK.DirectoryItemInfo dirInfo = (SDK.DirectoryItemInfo)out.getObject();

                // skip these object formats
                if(dirInfo.mFormat == 12294 ||
                   dirInfo.mFormat == 48897 ){
                    return err;
                } else if (dirInfo.mIsFolder == false){
                    String extension = com.fenrovex.eos.CameraItem.getExtension(dirInfo.mFileName);
                    // ignore DAT,DMV file
                    if(extension.equalsIgnoreCase("dat") ||
                       extension.equalsIgnoreCase("dmv")){
                        return err;
                    // ignore MP4 file when filesize is 0
                    } else if(extension.equalsIgnoreCase("mp4") && (dirInfo.mSize == 0)){
                        return err;
                    }
                }

                // When no stream ref is passed, as on the single-item path, the item's own parent
                // is used and is released in finally through containerRef.
                if (streamRef == 0){
                    if(SDK.EdsGetParent(itemRef, out) == SDK.EDS_ERR_OK) {
                        streamRef = containerRef = out.getLong();
                    }
                }

                CameraItem image = new CameraItem(dirInfo);
                image.setItemRef(itemRef);
                // The streamRef parameter is the folder that directly contains the item
                // (collectChildren passes its folderRef here), while parentFolder is the top
                // folder passed down unchanged.
                image.setThumbRef(streamRef);
                // The item keeps its own retained reference to the top folder in image.streamRef.
                if (parentFolder != 0){
                    SDK.EdsRetain(parentFolder);
                }
                // release the reference held before replacing it
                long previousRef = image.streamRef;
                if (previousRef != 0){
                    SDK.EdsRelease(previousRef);
                }
                image.streamRef = parentFolder;
                image.groupId = folderId;
                // refCount is given the storage id from storageIdOf, which is 0 when no volume is
                // found up the parent chain.
                image.refCount = storageIdOf(itemRef);

                // When the attribute read fails, protection is left unset and err stays non-OK.
                // For a file that error is returned; for a folder the recursion below overwrites
                // it.
                err = SDK.EdsGetAttribute(itemRef, out);
                if(err == SDK.EDS_ERR_OK) {
                    image.setProtected(out.getInt());
                }

                // Each item is added before any recursion, so a folder comes before its contents
                // in the list.
                items.add(image);

                // The recursion keeps parentFolder and folderId, so every nested item shares the
                // top folder's group data.
                if(dirInfo.mIsFolder) {
                    // if the item is folder, recurse collect children
                    err = collectChildren(itemRef, parentFolder, folderId, items);
                }
                else {
                    // The long literal makes the seconds-to-milliseconds product a long before it
                    // reaches Date's millisecond constructor.
                    Date createdDate = new Date(dirInfo.mDateTime * 1000L);
                    synchronized(image) {
                        image.createdDate = createdDate;
                    }
                    // if the group is matched, then get prority
                    if(folderMatched) {
                        // Priority 1 is used when ctgEnabled is off or the property read fails.
                        // With ctgEnabled on but no ctgInfoRef, priority is not touched.
                        int priority = 1;
                        if(!ctgEnabled) {
                            synchronized(image) {
                                image.priority = priority;
                            }
                        }
                        else if(ctgInfoRef != 0) {
                            if(SDK.EdsGetCtgPropertyData(ctgInfoRef, itemRef, 16777746, out) == SDK.EDS_ERR_OK) {
                                // The raw property value is mapped to a priority through
                                // BleUtil.toPriority.
                                priority = BleUtil.toPriority(((Integer) out.getObject()).intValue());
                            }
                            synchronized(image) {
                                image.priority = priority;
                            }
                        }
                    }
                    // flag items whose stream folder name starts with REEL
                    if (streamRef != 0){
                        SDK.ObjectContainer streamInfoOut = new SDK.ObjectContainer();
                        if (SDK.EdsGetDirectoryItemInfo(streamRef, streamInfoOut) == SDK.EDS_ERR_OK){
                            SDK.DirectoryItemInfo streamInfo = (SDK.DirectoryItemInfo)streamInfoOut.getObject();
                            String streamItemName = streamInfo.mFileName;
                            // The check is a case-insensitive prefix match done with toUpperCase;
                            // a null name leaves the flag unset.
                            if(streamItemName != null && streamItemName.toUpperCase().startsWith("REEL")){
                                image.initialized = true;
                            }

                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // ignore
        }
        finally {
            // Releases only the parent ref fetched in this call, never a streamRef supplied by the
            // caller.
            if(containerRef != 0) {
                SDK.EdsRelease(containerRef);
            }
        }

        return err;
    }

    /**
    *Collect all children (images) from given folder <var>folderRef</var>
    */
    public final int collectChildren(long folderRef, long streamRef, int folderId, LinkedList items) {
        // Returns the error of the last child fetch or collect. A failure on one child does not
        // stop the loop, but a later result overwrites it. An empty folder returns the result of
        // the child count.
        int err;
        SDK.ObjectContainer out = new SDK.ObjectContainer();

        err = SDK.EdsGetChildCount(folderRef, out);
        if(err == SDK.EDS_ERR_OK) {
            int count = out.getInt();
            for(int i = 0; i < count; ++i) {
                // get each item in the folder
                err = SDK.EdsGetChildAtIndex(folderRef, i, out);
                if(err == SDK.EDS_ERR_OK) {
                    long itemRef = out.getLong();

                    // This folder goes in as the child's stream ref, and the caller's streamRef
                    // goes in as its top folder.
                    err = collectItem(itemRef, folderRef, streamRef, folderId, items);
                    // Releases the child ref from EdsGetChildAtIndex after collection; the
                    // CameraItem was given the same raw value through setItemRef.
                    SDK.EdsRelease(itemRef);
                }
            }
        }

        return err;
    }

    /**
    * Whether the storage volume with the given reference supports categorized image information
    */
    public final boolean hasCtgInfo(long objectRef) {
        // Searches the volumes one by one for a matching handle. A matching volume reports its
        // isReady state, and no match gives false.
        for (StorageVolume volume : camera.volumes) {
            if (volume.handle == objectRef) {
                return volume.isReady();
            }
        }
        return false;
    }

    /**
     * The storage id of the volume that the object's parents lead to (what the screens compare
     * with StorageVolume.index); 0 when no volume is found.
     */
    static int storageIdOf(long objectRef) {
        // Walks up the parents until one of them yields volume info. For example, item → folder →
        // volume: the folder has no volume info and is released on the next step, and the volume
        // supplies the id and is released after the loop.
        SDK.ObjectContainer out = new SDK.ObjectContainer();
        long ref = objectRef;
        int storageId = 0;
        while (storageId == 0 && SDK.EdsGetParent(ref, out) == SDK.EDS_ERR_OK) {
            long parent = out.getLong();
            // The starting object belongs to the caller, so only refs obtained here are released.
            if (ref != objectRef) {
                SDK.EdsRelease(ref);
            }
            ref = parent;
            if (SDK.EdsGetVolumeInfo(ref, out) == SDK.EDS_ERR_OK) {
                storageId = ((SDK.VolumeInfo) out.getObject()).mStorageID;
            }
        }
        if (ref != objectRef) {
            SDK.EdsRelease(ref);
        }
        return storageId;
    }
}
