/*
 * Runs off the UI thread. It sets the download controller's transfer state, cancels pending image
 * requests through CCImageActivity, and, if the activity still exists, clears its resizing flag
 * and posts an ImageViewTask to the UI thread with the cancel result.
 */
package app.image;

import java.lang.ref.WeakReference;

import jp.co.fenrovex.ic.cameraconnect.common.ImageResizeType;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

import transfer.DownloadController;

public final class ImageLoadThread extends Thread {

    public final CCImageActivity activity;
    public final WeakReference activityRef;
    public final ImageResizeType callback;

    public ImageLoadThread(CCImageActivity activity, WeakReference activityRef, ImageResizeType callback) {
        this.activity = activity;
        this.activityRef = activityRef;
        this.callback = callback;
    }

    @Override
    public final void run() {
        DownloadController.getInstance().setTransferState(true, true, null);
        boolean cancelled = CCImageActivity.cancelImageRequests(true);
        // The activity is looked up only after the cancel, so an activity collected meanwhile gets
        // no UI task.
        CCImageActivity currentActivity = (CCImageActivity) this.activityRef.get();
        if (currentActivity != null) {
            currentActivity.resizing = false;
            currentActivity.runOnUiThread(new ImageViewTask(this, currentActivity, cancelled));
        }
    }
}
