/*
 * Runs one DownloadController callback for an item, chosen by kind. DownloadQueue posts kind 1 to
 * the controller's handler, so onStart reaches the observer through that handler.
 */
package app.transfer;

import transfer.DownloadController;

public final class CallbackRunnable implements Runnable {
    // kind selects the callback.
    // 0 -> finishRequest, 1 -> onStart, otherwise onComplete
    public final int kind;
    public final DownloadController controller;
    public final ImageItem item;

    public CallbackRunnable(DownloadController controller, ImageItem item, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                controller.finishRequest(item);
                return;
            }
            case 1: {
                // The observer is read when run executes, not when the runnable is built, so a
                // listener cleared in between is skipped rather than called.
                TransferListener listener = controller.observer;
                if (listener != null) {
                    listener.onStart(item);
                }
                return;
            }
            default: {
                TransferListener listener = controller.observer;
                if (listener != null) {
                    listener.onComplete(item);
                }
                return;
            }
        }
    }
}
