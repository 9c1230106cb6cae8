package com.fenrovex.eos;

import java.util.LinkedList;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Appends one page of the objects inside a grouped object (a sub-folder) to the directory
 * command's items, each carrying the group's object id as its group id, and advances the paging
 * offset.
 */
public final class SubFolderListCallback implements ImageLinkService.ResponseListener {
    public final IMLDirectoryTreeCommand command;
    public final int groupId;

    public SubFolderListCallback(IMLDirectoryTreeCommand command, int groupId) {
        this.command = command;
        this.groupId = groupId;
    }

    @Override
    public final int onResponse(int result, Object data) {
        IMLDirectoryTreeCommand treeCommand = this.command;
        LinkedList items = treeCommand.directoryItems2;
        if (result == 0) {
            ImageLinkService.RetGroupedObjIDList list = (ImageLinkService.RetGroupedObjIDList) data;
            long listNumber = list.getListNumber();
            for (int index = 0; index < listNumber; index++) {
                ImageLinkService.GroupObjectIDType entry = list.getGrpObjectIDTypeList().get(index);
                int objectType = (int) entry.getObjectType();
                CameraFolderItem item = CameraFolderItem.createUnknown((int) entry.getObjectID(), objectType, 0);
                item.groupId = groupId;
                items.add(item);
                // As in the folder listing, a type 5 entry also stands as a type 1 item.
                if (objectType == 5) {
                    CameraFolderItem second = CameraFolderItem.createUnknown((int) entry.getObjectID(), 1, 0);
                    second.groupId = groupId;
                    items.add(second);
                }
            }
            treeCommand.totalCount = list.getTotalNumber();
            treeCommand.pageOffset += listNumber;
        }
        return result;
    }
}
