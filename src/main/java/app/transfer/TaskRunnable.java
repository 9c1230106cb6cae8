/*
 * Wraps one action on a DownloadController as a Runnable. The step chosen at construction decides
 * which action run performs.
 */
package app.transfer;

import transfer.DownloadController;

public final class TaskRunnable implements Runnable {
    public final int step;
    public final DownloadController owner;

    public TaskRunnable(DownloadController owner, int step) {
        this.step = step;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Step 0 clears autoSaveEnabled. Step 1 advances the active queue. Any other step sends onCancel
        // to the observer, if one is set.
        switch (this.step) {
            case 0: {
                DownloadController owner = this.owner;
                owner.autoSaveEnabled = false;
                return;
            }
            case 1: {
                DownloadController owner = this.owner;
                DownloadQueue queueObj = owner.activeWork;
                if (queueObj != null) {
                    // Only the removal of the head item happens under the queue's lock. The size
                    // is read before taking it.
                    int size = queueObj.items.size();
                    if (size > 0) {
                        synchronized (queueObj) {
                            queueObj.items.remove(0);
                        }
                    }

                    // paused is cleared even when nothing was removed. startNext runs only if
                    // items remain: with 2 items one is removed and the next starts, while with 1
                    // item the queue empties and nothing starts.
                    queueObj.paused = false;
                    size = queueObj.items.size();
                    if (size > 0) {
                        queueObj.startNext();
                    }
                }

                return;
            }
            default: {
                DownloadController owner = this.owner;
                TransferListener activeCallback = owner.observer;
                if (activeCallback != null) {
                    activeCallback.onCancel();
                }

                return;
            }
        }
    }
}
