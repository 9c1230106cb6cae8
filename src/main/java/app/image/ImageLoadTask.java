/*
 * Runs one of three jobs on a GalleryManager, picked by the mode given at construction. Mode 0
 * marks a refresh pending and calls refreshActivityState. Mode 1 drains loadQueue: it decodes each
 * CameraItem into a bitmap, caches it by item id and hands it to whichever view of previewActivity
 * matches the current view mode. Any other mode also marks a refresh pending, then refreshes the
 * image activity's views when flushPendingRefresh returns false.
 */
package app.image;

import android.graphics.Bitmap;
import android.view.View;

import com.fenrovex.eos.CameraItem;

import app.analytics.BitmapPostRunnable;

import jp.co.fenrovex.ic.cameraconnect.common.ImageProcessor;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageShowingView;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

public final class ImageLoadTask implements Runnable {

    public final int mode;
    public final GalleryManager model;

    public ImageLoadTask(GalleryManager galleryManager, int mode) {
        this.mode = mode;
        this.model = galleryManager;
    }

    @Override
    public final void run() {
        CameraItem cameraItem;
        switch (this.mode) {
            case 0: {
                GalleryManager galleryManager = this.model;
                // Both flags are set before refreshActivityState runs, so it sees a refresh pending
                // and no transition in progress.
                galleryManager.pendingRefresh = true;
                galleryManager.inTransition = false;
                GalleryManager.refreshActivityState(galleryManager);
                return;
            }
            case 1: {
                // Decode queued thumbnails until the queue is drained or loading stops
                boolean hasNext = true;
                // The first pass always runs, so an empty queue simply yields a null item before
                // the exit check.
                while (hasNext) {
                    // The lock covers only the removal, so decoding and view updates run without
                    // holding loadQueue; items leave in FIFO order from index 0.
                    synchronized (this.model.loadQueue) {
                        if (!this.model.loadQueue.isEmpty()) {
                            cameraItem = (CameraItem) this.model.loadQueue.remove(0);
                        } else {
                            cameraItem = null;
                        }
                    }
                    if (cameraItem != null) {
                        ImageProcessor.markInitialized();
                        Bitmap bitmap = ImageProcessor.decodeRotatedImage(cameraItem);
                        if (bitmap != null) {
                            CameraCaptureController cameraCaptureController = this.model.bitmapCache;
                            Integer itemId = cameraItem.itemId;
                            ((BitmapLruCache) cameraCaptureController.target).put(itemId, bitmap);
                            CCImageActivity activity = this.model.previewActivity;
                            if (activity != null) {
                                // pendingState is set to 1 only when a preview activity exists;
                                // with none, the bitmap is cached but no view is told.
                                cameraItem.pendingState = 1;
                                CCImageShowingView showingView = activity.showingView;
                                int ordinal = GalleryManager.sInstance.viewMode.ordinal();
                                // Grid modes refresh the cell, the other modes post the bitmap to the page view
                                if (ordinal == 0 || ordinal == 2) {
                                    MultiImageView multiImageView = showingView.multiView;
                                    if (multiImageView != null) {
                                        multiImageView.refreshItem(cameraItem);
                                    }
                                } else if (ordinal == 1 || ordinal == 4) {
                                    View singleView = showingView.singleView;
                                    if (singleView != null) {
                                        // View.post queues the BitmapPostRunnable on the view's UI
                                        // thread; ordinals other than 0, 1, 2 and 4 reach no view.
                                        singleView.post(new BitmapPostRunnable(singleView, cameraItem, bitmap, 11));
                                    }
                                }
                            }
                        }
                    }
                    GalleryManager manager = this.model;
                    // The loop stops as soon as loading is false, even with items left, or when
                    // the queue is found empty under its lock.
                    hasNext = manager.loading;
                    if (hasNext) {
                        synchronized (manager.loadQueue) {
                            if (this.model.loadQueue.isEmpty()) {
                                hasNext = false;
                            }
                        }
                    }
                }
                return;
            }
            default: {
                GalleryManager manager = this.model;
                manager.inTransition = false;
                manager.pendingRefresh = true;
                // Views are refreshed directly only when flushPendingRefresh reports false.
                if (!manager.flushPendingRefresh()) {
                    CCImageActivity activity = manager.imageActivity;
                    if (activity != null) {
                        activity.refreshViews();
                    }
                }
                return;
            }
        }
    }
}
