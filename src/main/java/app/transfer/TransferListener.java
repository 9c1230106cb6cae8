/*
 * Observer for transfers: per-item start and completion, progress percent, and cancel.
 */
package app.transfer;

public interface TransferListener {
    void onStart(ImageItem item);

    void onProgress(int percent);

    void onCancel();

    void onComplete(ImageItem item);
}
