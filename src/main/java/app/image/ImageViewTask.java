/*
 * Does one of two UI jobs on the image screen, chosen by the constructor that built it. Kind 0
 * shows a non-cancelable wait dialog, and the activity's progressDialog field keeps it from being
 * created twice. Kind 1 closes that dialog. When the flag is set and storage permission is
 * granted, it opens the download-state screen if needed, expands the selected items with their
 * related items and starts the transfer. Otherwise it ends the operation.
 */
package app.image;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import app.analytics.ConnectivityCheck;
import app.analytics2.CameraAnalytics;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.transfer.DownloadStateView;
import transfer.DownloadController;

import com.fenrovex.eos.CameraItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ImageResizeType;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class ImageViewTask implements Runnable {
    /**
     * Kind 0 is the wait dialog and kind 1 is the download start; each constructor fixes it.
     */
    public final int kind;
    /**
     * Holds a WeakReference to a context for kind 0, and an ImageLoadThread for kind 1.
     */
    public final Object argument;
    public final CCImageActivity activity;
    /**
     * For kind 0, true hides the spinner. For kind 1, it must be true for the transfer to start.
     */
    public final boolean showProgress;

    public ImageViewTask(CCImageActivity activity, WeakReference weakRef, boolean showProgress) {
        this.kind = 0;
        this.activity = activity;
        this.argument = weakRef;
        this.showProgress = showProgress;
    }

    public ImageViewTask(ImageLoadThread loader, CCImageActivity activity, boolean showProgress) {
        this.kind = 1;
        this.argument = loader;
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    public final void run() {
        boolean showProgress = this.showProgress;
        CCImageActivity activity = this.activity;
        Object argument = this.argument;
        switch (this.kind) {
            case 0:
                WeakReference weakRef = (WeakReference) argument;
                // If the referenced context is already gone, the dialog step does nothing.
                Context context = (Context) weakRef.get();
                // An existing dialog is left alone, so repeated runs never stack dialogs.
                if (activity.progressDialog == null && context != null) {
                    Dialog dialog = new Dialog(context, R.style.CCStyleNoTitleNoBackDialogStyle);
                    activity.progressDialog = dialog;
                    dialog.setContentView(R.layout.image_wait_view);
                    activity.progressDialog.setCancelable(false);
                    if (showProgress) {
                        // 4 is View.INVISIBLE, so the bar keeps its space but is not drawn.
                        activity.progressDialog.findViewById(R.id.progressBar).setVisibility(4);
                    }
                    activity.progressDialog.show();
                    return;
                }
                return;

            default:
                ImageLoadThread loadThread = (ImageLoadThread) argument;
                CCImageActivity connectedActivity = loadThread.activity;
                // The wait dialog closes on every kind-1 run, whether or not a transfer starts.
                activity.closeWaitDialog(true);

                if (showProgress && connectedActivity.checkStoragePermission()) {
                    GalleryManager galleryManager = GalleryManager.sInstance;
                    ViewMode viewMode = galleryManager.viewMode;
                    ViewMode viewModeSingle = ViewMode.VIEW_MODE_SINGLE;
                    // Single and single-in-group view give viewFlag 2 and every other view mode
                    // gives 1. No resize gives resizeFlag 1 and any resize type gives 2.
                    int viewFlag = (viewMode == viewModeSingle || viewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) ? 2 : 1;
                    int resizeFlag = loadThread.callback == ImageResizeType.IMAGE_RESIZE_TYPE_NONE ? 1 : 2;

                    // The download screen, its close callback and its queued message are set up
                    // only once. Later runs reuse the existing view.
                    if (connectedActivity.downloadView == null) {
                        DownloadStateView view = new DownloadStateView(connectedActivity);
                        connectedActivity.downloadView = view;
                        view.setActivity(connectedActivity);
                        // -1 as an ARGB int is opaque white.
                        connectedActivity.downloadView.setBackgroundColor(-1);
                        connectedActivity.addFullScreenView(connectedActivity.downloadView);

                        CCImageActivity.applyInsets(connectedActivity.downloadView, connectedActivity.viewInsets);
                        connectedActivity.downloadView.setDownloadStateViewCloseCallback(new ActivityEventHandler(connectedActivity));

                        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_IMAGE_DOWNLOAD_STATE, CCMessagePriority.PRIORITY_VIEW, connectedActivity.messageDialogHandler)) {
                            Message2 msg = new Message2(MessageId.MSG_ID_IMAGE_DOWNLOAD_STATE);
                            TaskHolder.getInstance().enqueueMessage(msg, false, false, false);
                        }
                    }

                    LinkedList selectedItems = galleryManager.selectedItems;
                    ArrayList<CameraItem> transferQueue = new ArrayList<>(selectedItems.size());

                    // Each selected item is followed by its related items, so two selected items
                    // with one related item each queue four entries in that order.
                    for (Object item : selectedItems) {
                        transferQueue.add((CameraItem) item);
                        ArrayList<CameraItem> related = GalleryManager.sInstance.findRelatedItems((CameraItem) item, true);
                        if (related != null) {
                            transferQueue.addAll(related);
                            related.clear();
                        }
                    }
                    DownloadController.getInstance().startTransfer(transferQueue, viewFlag, resizeFlag, null);

                    int orientation = connectedActivity.getResources().getConfiguration().orientation;
                    CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                    if (analytics.loggingEnabled) {
                        // Orientation 2 is landscape and logs 1. Portrait and any other value log
                        // 0.
                        Bundle bundle = ConnectivityCheck.createLongBundle("orientation", orientation != 1 && orientation == 2 ? 1L : 0L);
                        analytics.firebaseAnalytics.sendEvent(bundle, "cc_image_save_operation");
                    }
                } else {
                    // Reached when the flag is false or storage permission is refused.
                    activity.finishOperation();
                }
        }
    }
}
