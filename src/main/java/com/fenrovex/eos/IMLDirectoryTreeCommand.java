/*
 * Builds the camera's folder listing by paging object-id lists through ImageLinkManager into
 * directoryItems2, which becomes directoryItems at the end even after an error. Cameras that
 * support creative shot use request 37, first for the top level and then once for each
 * sub-directory whose sessionId is above 0. Other cameras use a single paged request 19. Each
 * paged loop depends on totalCount and pageOffset, which the listener built with this command can
 * reach. Both paths start the list with the same fixed folder item.
 */
package com.fenrovex.eos;

import java.util.Iterator;
import java.util.LinkedList;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLDirectoryTreeCommand extends EOSDirectoryTreeCommand {
    /**
     * Becomes directoryItems; it starts with the fixed folder entry.
     */
    public final LinkedList directoryItems2;
    /**
     * Walked after the top-level pass: entries with sessionId 0 or below are copied to
     * directoryItems2 as they are, and the others get their own listing.
     */
    public final LinkedList subDirectories;

    /**
     * Paging state shared with the listeners. pageOffset is reset to 0 before each sub-folder
     * listing, but totalCount is not.
     */
    public long pageOffset = 0;
    public long totalCount = 0;

    public IMLDirectoryTreeCommand(EOSCamera eosCamera) {
        super(eosCamera);
        this.directoryItems2 = new LinkedList();
        this.subDirectories = new LinkedList();
    }

    public IMLDirectoryTreeCommand(EOSCamera eosCamera, long offset, long count) {
        super(eosCamera, offset, count);
        this.directoryItems2 = new LinkedList();
        this.subDirectories = new LinkedList();
    }

    @Override
    public final void onExecute() {
        if (this.camera.getIsSupportCreativeShot()) {
            try {
                int objHandle;
                ImageLinkService.RequestGroupedObjIDList rgoidl;
                ImageLinkManager imlManager = ImageLinkManager.instance;
                rgoidl = new ImageLinkService.RequestGroupedObjIDList(
                        1, Integer.MAX_VALUE, 255, 1, 0, 0);
                SDK.DirectoryItemInfo directoryItemInfo =
                        new SDK.DirectoryItemInfo();
                directoryItemInfo.mFileName = "100CANON";
                directoryItemInfo.mIsFolder = true;
                CameraItem ci = new CameraItem(directoryItemInfo);
                ci.setItemRef(-1879048192L);
                this.directoryItems2.add(ci);

                // Each pass sends one request, and the loop ends once totalCount is no greater
                // than pageOffset. For example, totalCount 25000 and pageOffset 3000 move
                // pageOffset to 15000, so the next request starts at index 15001 and asks for
                // 10000 objects.
                while (true) {
                    int result = imlManager.sendCommand(37, rgoidl, new FolderListCallback(this), null);
                    SdkException.throwIfConditionMet(result != 0, new CameraErrorCode(result));
                    // only the last 10000 objects are requested
                    if (this.totalCount > 10000 && this.pageOffset < this.totalCount - 10000) {
                        this.pageOffset = this.totalCount - 10000;
                    }
                    if (this.totalCount <= this.pageOffset) {
                        break;
                    }
                    // The next index is one past pageOffset, and the count asks for everything
                    // still left.
                    long offset2 = this.pageOffset + 1;
                    rgoidl.setIndex(offset2);
                    rgoidl.setMaxNumber(this.totalCount - this.pageOffset);
                }
                Iterator it = this.subDirectories.iterator();
                while (it.hasNext()) {
                    CameraFolderItem uf = (CameraFolderItem) it.next();
                    synchronized (uf) {
                        objHandle = uf.sessionId;
                    }
                    if (objHandle <= 0) {
                        this.directoryItems2.add(uf);
                    } else {
                        this.pageOffset = 0;
                        int subObjId = uf.objectId;
                        // Same paging as the top level, scoped to this folder's objectId; the
                        // callback also gets that id.
                        rgoidl = new ImageLinkService.RequestGroupedObjIDList(1, Integer.MAX_VALUE, 255, 0, 1, subObjId);
                        while (true) {
                            int resCountSubFolder = imlManager.sendCommand(37, rgoidl, new SubFolderListCallback(this, subObjId), null);
                            SdkException.throwIfConditionMet(resCountSubFolder != 0, new CameraErrorCode(resCountSubFolder));
                            if (this.totalCount > 10000 && this.pageOffset < this.totalCount - 10000) {
                                this.pageOffset = this.totalCount - 10000;
                            }
                            if (this.totalCount <= this.pageOffset) {
                                break;
                            }
                            long offset3 = this.pageOffset + 1;
                            rgoidl.setIndex(offset3);
                            rgoidl.setMaxNumber(this.totalCount - this.pageOffset);
                        }
                    }
                }
            } catch (SdkException e) {
                this.status = e.error;
            } catch (Exception e2) {
                this.status = CameraErrorCode.ERROR_COMMON_5;
            }
            // Runs whether or not an error occurred, so a failed listing still returns the items
            // gathered before the failure.
            this.directoryItems = this.directoryItems2;
        } else {
            // Same paging as above, but with request 19 and one RequestObjectID, and no
            // sub-directory pass.
            LinkedList items = this.directoryItems2;
            try {
                ImageLinkManager imlManager = ImageLinkManager.instance;
                ImageLinkService.RequestObjectID requestId = new ImageLinkService.RequestObjectID(1L, 1L, 255L);
                SDK.DirectoryItemInfo directoryItemInfo =
                        new SDK.DirectoryItemInfo();
                directoryItemInfo.mFileName = "100CANON";
                directoryItemInfo.mIsFolder = true;
                CameraItem ci = new CameraItem(directoryItemInfo);
                ci.setItemRef(-1879048192L);
                items.add(ci);

                while (true) {
                    int result = imlManager.sendCommand(19, requestId, new DirectoryTreeListener(this), null);
                    SdkException.throwIfConditionMet(result != 0, new CameraErrorCode(result));
                    if (this.totalCount > 10000 && this.pageOffset < this.totalCount - 10000) {
                        this.pageOffset = this.totalCount - 10000;
                    }
                    if (this.totalCount <= this.pageOffset) {
                        break;
                    }
                    long offset2 = this.pageOffset + 1;
                    requestId.setIndex(offset2);
                    requestId.setMaxNumber(this.totalCount - this.pageOffset);
                }
            } catch (SdkException e) {
                this.status = e.error;
            } catch (Exception e2) {
                this.status = CameraErrorCode.ERROR_COMMON_5;
            }
            this.directoryItems = items;
        }
    }
}
