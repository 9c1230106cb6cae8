/*
 * Handles a long press on a section header. In GalleryManager image mode 1 it marks the activity
 * as running a task, refreshes the views, starts a DeleteImagesTask for the header's section
 * number, and consumes the press. The activity is reached through the header's weakly held host,
 * cast to MultiImageView, and that host's actionCallback, a CCImageShowingView.
 */
package app.image;

import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageShowingView;

public final class ImageLongClickListener implements View.OnLongClickListener {
    public final ImageSectionHeaderView owner;

    public ImageLongClickListener(ImageSectionHeaderView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        ImageSectionHeaderView infoview = this.owner;
        Reference callbackRef = infoview.headerActionCallbackRef;
        // Any missing link in that chain, or an image mode other than 1, returns false, so the
        // press is not consumed.
        if (callbackRef != null) {
            SectionHeaderHost callback = (SectionHeaderHost) callbackRef.get();
            if (callback != null) {
                int sectionIndex = infoview.sectionNo;
                MultiImageView parent = (MultiImageView) callback;
                ImageActionCallback action = parent.actionCallback;
                if (action != null) {
                    CCImageActivity activity = (CCImageActivity) ((CCImageShowingView) action).activityRef.get();
                    if (activity != null && GalleryManager.sInstance.imageMode == 1) {
                        activity.taskRunning = true;
                        activity.refreshViews();
                        // The task gets its own weak reference to the activity, built fresh for
                        // each press.
                        WeakReference act = new WeakReference<>(activity);
                        DeleteImagesTask task = new DeleteImagesTask();
                        task.changed = false;
                        task.sectionIndex = sectionIndex;
                        task.activityRef = act;
                        task.execute(null);
                        activity.refreshViews();
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
