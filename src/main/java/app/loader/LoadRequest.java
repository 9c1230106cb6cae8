package app.loader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.image.CallbackRelay;
import app.transfer.ActionCallback2;
import transfer.DownloadController;

/**
 * Loads the images of the viewer once the running transfer has stopped: items are queued on the
 * download controller in the given transfer mode, and the result goes through a CallbackRelay
 * back to the adapter (target) and the image view (viewRef).
 */
public final class LoadRequest implements ActionCallback2 {
    public final ArrayList items;
    public final WeakReference target;
    public final WeakReference viewRef;
    public final int mode;

    public LoadRequest(ArrayList items, WeakReference target, WeakReference viewRef, int mode) {
        this.items = items;
        this.target = target;
        this.viewRef = viewRef;
        this.mode = mode;
    }

    @Override
    public void execute() {
        DownloadController.getInstance().enqueue(items, mode, new CallbackRelay(this));
    }
}
