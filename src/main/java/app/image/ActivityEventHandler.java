/*
 * Receives app messages and refresh calls for a CCImageActivity. deliver reacts only to the
 * app-life notification and closes a movie preview. refresh re-allows gallery loading, then takes
 * one of two paths. If a connected camera exists and no download view is finishing by record, it
 * tidies the activity for the current view mode. Otherwise it finishes the activity. Every refresh
 * path ends by calling TaskHolder's dismissBelowPriority, then processNext with the image
 * download-state id.
 */
package app.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.core.message.MessageId;
import app.scene.AppVisibility;
import app.transfer.DownloadStateView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.io.Serializable;

import jp.co.fenrovex.ic.cameraconnect.common.MessageReceiver;
import jp.co.fenrovex.ic.cameraconnect.common.RefreshListener;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class ActivityEventHandler implements MessageReceiver, RefreshListener {
    public final CCImageActivity activity;

    public ActivityEventHandler(CCImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void deliver(Context context, String action, Serializable value) {
        // Only the app-life notification whose visibility ordinal is 0 (background) is handled: a
        // movie preview is closed. All other deliveries are ignored.
        if (action == "CC_NOTIFY_APP_LIFE_STATE" && ((AppVisibility) value).ordinal() == 0) {
            CCImageActivity.closeMoviePreview(this.activity);
        }
    }

    @Override
    public void refresh() {
        CCImageActivity activity = this.activity;
        GalleryManager model = GalleryManager.sInstance;
        // Set before the camera check, so loading is re-allowed even on the paths that finish the
        // activity.
        model.allowLoad = true;
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            DownloadStateView downloadStateView = activity.downloadView;
            // A download view whose getIsFinishingByRecord is true sends control to finish()
            // instead of rebuilding views.
            if (downloadStateView == null || !downloadStateView.getIsFinishingByRecord()) {
                View view = activity.downloadView;
                if (view != null) {
                    ViewGroup viewGroup = (ViewGroup) view.getParent();
                    // Detaching from the parent, dropping the close callback and nulling the field
                    // means a later refresh finds no view to remove.
                    if (viewGroup != null) {
                        viewGroup.removeView(activity.downloadView);
                    }
                    activity.downloadView.setDownloadStateViewCloseCallback(null);
                    activity.downloadView = null;
                }
                ViewMode viewMode = model.viewMode;
                if (viewMode == ViewMode.VIEW_MODE_MULTI) {
                    // Saving ends select mode, and the grid is rebuilt from the camera's list.
                    model.imageMode = 1;
                    model.clearSelection();
                    activity.refreshShowingView();
                } else if (viewMode == ViewMode.VIEW_MODE_SINGLE || viewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
                    model.clearSelection();
                    activity.runOnUiThread(new ImageViewUpdater(activity, 4));
                }
                activity.refreshViews();
            } else {
                activity.finish();
            }
        } else {
            activity.finish();
        }
        // These two calls run on every path, including both finish() branches.
        TaskHolder.getInstance().dismissBelowPriority();
        TaskHolder.getInstance().processNext(MessageId.MSG_ID_IMAGE_DOWNLOAD_STATE);
    }
}
