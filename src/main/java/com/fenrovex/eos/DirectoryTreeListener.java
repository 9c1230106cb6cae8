/*
 * Turns one page of an ImageLink object-ID list into unknown CameraFolderItem entries, appends
 * them to the command's directoryItems2, and updates its totalCount and pageOffset. A non-zero
 * result leaves the command untouched, and the result is returned as it came.
 */
package com.fenrovex.eos;

import java.util.LinkedList;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class DirectoryTreeListener implements ImageLinkService.ResponseListener {
    public final IMLDirectoryTreeCommand command;

    @Override // jp.co.fenrovex.android.imagelink.ImageLinkService.ResponseListener
    public final int onResponse(int result, Object data) {
        IMLDirectoryTreeCommand imlDirectoryTreeCommand = this.command;
        LinkedList directoryItems2 = imlDirectoryTreeCommand.directoryItems2;
        if (result == 0) {
            // The cast assumes that every zero result carries a RetObjectIDList.
            ImageLinkService.RetObjectIDList objectIDList = (ImageLinkService.RetObjectIDList) data;
            long totalNumber = objectIDList.getTotalNumber();
            long listNumber = objectIDList.getListNumber();
            for (int i = 0; i < listNumber; i++) {
                ImageLinkService.ObjectIDType objectIDType = objectIDList.getObjectIDTypeList().get(i);
                int objectType = (int) objectIDType.getObjectType();
                int objectId = (int) objectIDType.getObjectID();
                directoryItems2.add(CameraFolderItem.createUnknown(objectId, objectType, 0));
                // An object of type 5 gets a second entry with the same id and type 1, so a page
                // of n entries can add more than n items.
                if (objectType == 5) {
                    directoryItems2.add(CameraFolderItem.createUnknown(objectId, 1, 0));
                }
            }
            imlDirectoryTreeCommand.totalCount = totalNumber;
            // pageOffset moves on by the size of the page, for example from 100 to 150 after 50
            // entries.
            imlDirectoryTreeCommand.pageOffset += listNumber;
        }
        return result;
    }

    public DirectoryTreeListener(IMLDirectoryTreeCommand imlDirectoryTreeCommand) {
        this.command = imlDirectoryTreeCommand;
    }
}
