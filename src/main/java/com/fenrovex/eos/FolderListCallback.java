/*
 * Appends one page of grouped object IDs from an ImageLinkService response to the command's
 * subDirectories. It also records the total count and advances pageOffset, so the next request can
 * continue from there. The result code is returned unchanged, and a non-zero result leaves the
 * command untouched.
 */
package com.fenrovex.eos;

import java.util.LinkedList;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class FolderListCallback implements ImageLinkService.ResponseListener {
    public final IMLDirectoryTreeCommand command;

    public FolderListCallback(IMLDirectoryTreeCommand command) {
        this.command = command;
    }

    @Override
    public final int onResponse(int result, Object data) {
        IMLDirectoryTreeCommand treeCommand = this.command;
        LinkedList linkedList = treeCommand.subDirectories;
        if (result == 0) {
            ImageLinkService.RetGroupedObjIDList retGroupedObjIDList = (ImageLinkService.RetGroupedObjIDList) data;
            long totalNumber = retGroupedObjIDList.getTotalNumber();
            long listNumber = retGroupedObjIDList.getListNumber();
            for (int index = 0; ((long) index) < listNumber; index++) {
                ImageLinkService.GroupObjectIDType groupObjectIDType = retGroupedObjIDList.getGrpObjectIDTypeList().get(index);
                int objectType = (int) groupObjectIDType.getObjectType();
                int objectId = (int) groupObjectIDType.getObjectID();
                int groupedNum = (int) groupObjectIDType.getGrouped_Num();
                linkedList.add(CameraFolderItem.createUnknown(objectId, objectType, groupedNum));
                // An object of type 5 adds a second entry with type 1 and the same id and group
                // count, so one response entry can produce two list items.
                if (objectType == 5) {
                    linkedList.add(CameraFolderItem.createUnknown(objectId, 1, groupedNum));
                }
            }
            treeCommand.totalCount = totalNumber;
            // The offset advances by the number of response entries, not by the number of items
            // added above.
            treeCommand.pageOffset += listNumber;
        }
        return result;
    }
}
