/*
 * Listener that chains camera tasks on TaskQueue. A directory listing leads to a thumbnail
 * download of its first item, and that download leads to a category info download for the same
 * item. type picks the step: 0 handles a finished thumbnail download, and any other value handles
 * a finished directory listing.
 */
package com.fenrovex.eos;

import java.util.LinkedList;

public final class ThumbnailDownloadListener implements ResponseCallback {
    public final int type;
    public final CameraEventHandler2 owner;

    public ThumbnailDownloadListener(CameraEventHandler2 task, int i) {
        type = i;
        owner = task;
    }

    @Override
    public final void onResponse(AsyncCommand task) {
        switch (type) {
            default:
                // Only a successful listing with a non-null first item queues the thumbnail
                // download. Its listener is built with type 0, so the next step runs when the
                // download finishes.
                if (task.status.code == 0) {
                    LinkedList list = ((EOSDirectoryTreeCommand) task).directoryItems;
                    if (list.size() != 0) {
                        CameraItem item = (CameraItem) list.get(0);
                        if (item != null) { /* check non null */
                            CameraEventHandler2 reader = owner;
                            AsyncCommand newTask = new EOSDownloadThumbCommand((EOSCamera) reader.target, item);
                            newTask.listener = new ThumbnailDownloadListener(reader, 0);
                            TaskQueue.instance.enqueue(newTask);
                        }
                    }
                }

                break;
            case 0:
                CameraItem fileItem = ((EOSDownloadThumbCommand) task).fileItem;
                fileItem.setPreviewState(1);
                // The item goes into a one-element list for CategoryInfoDownloadCommand, and the
                // CameraEventHandler2 built with 13 receives the result.
                LinkedList linkedList = new LinkedList();
                linkedList.add(fileItem);
                CategoryInfoDownloadCommand categoryInfoDownloadCommand = new CategoryInfoDownloadCommand((EOSCamera) this.owner.target, linkedList);
                categoryInfoDownloadCommand.listener = new CameraEventHandler2(this, 13, fileItem);
                TaskQueue.instance.enqueue(categoryInfoDownloadCommand);
                break;
        }
        return;
    }
}
