package app.batch;

import com.fenrovex.eos.CameraItem;

import java.util.ArrayList;

import app.image.GalleryManager;
import app.image.ImageLoadCallback;

/**
 * Loads the rest of a batch of camera items one after the other (an item with its RAW parent,
 * its companion and the parts of a split movie): each finished load starts the next item from the
 * end of the list. When the list is empty, or a load did not succeed, the caller's callback gets
 * that status for the original item and the gallery's batchLoader is cleared.
 */
public final class BatchLoader implements ImageLoadCallback {
    public final GalleryManager owner;
    public final ArrayList remaining;
    public final ImageLoadCallback callback;
    public final CameraItem originalItem;

    public BatchLoader(GalleryManager owner, ArrayList remaining, ImageLoadCallback callback, CameraItem originalItem) {
        this.owner = owner;
        this.remaining = remaining;
        this.callback = callback;
        this.originalItem = originalItem;
    }

    /** status 1 = loaded, 2 = skipped (protected item), 3 = failed. */
    @Override
    public void onImageLoaded(int status, CameraItem item) {
        if (status == 1 && this.owner.batchLoader == this) {
            CameraItem next = null;
            synchronized (this.remaining) {
                if (!this.remaining.isEmpty()) {
                    next = (CameraItem) this.remaining.remove(this.remaining.size() - 1);
                }
            }
            if (next != null) {
                if (this.owner.startLoad(next, this)) {
                    return;
                }
                status = 3;
            }
        }
        if (this.owner.batchLoader == this) {
            this.owner.batchLoader = null;
        }
        if (this.callback != null) {
            this.callback.onImageLoaded(status, this.originalItem);
        }
    }
}
