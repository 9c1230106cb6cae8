/*
 * Background task that flips the selection state of one gallery section in the shared gallery
 * manager, then lets the image activity redraw. doInBackground reads the section's items under the
 * sections lock, walks them against the selected-items set and marks the task changed.
 * onPostExecute clears the activity's running and touch-blocked flags and refreshes it if
 * something changed. sectionIndex and activityRef must be set before the task runs.
 */
package app.image;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

import jp.co.fenrovex.ic.cameraconnect.common.BackgroundTask;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class DeleteImagesTask extends BackgroundTask {
    /**
     * Held weakly so a pending task does not keep a closed activity alive. onPostExecute does
     * nothing once the activity is collected.
     */
    public WeakReference activityRef;
    public boolean changed;
    public int sectionIndex;

    // Toggles the selection of every item in the section: deselects all of them,
    // and if some were not selected, selects all of them instead.
    @Override // jp.co.fenrovex.ic.cameraconnect.common.BackgroundTask
    public final Object doInBackground(Object arg) {
        ArrayList target;
        GalleryManager galleryManager = GalleryManager.sInstance;
        int sectionIndex = this.sectionIndex;
        synchronized (galleryManager.sections) {
            // Only the list reference is taken under the lock. An index past the end yields null,
            // and the task then changes nothing.
            target = galleryManager.sections.size() > sectionIndex ? ((SectionInfo) galleryManager.sections.get(sectionIndex)).items : null;
        }
        EOSCamera eOSCamera = EOSCore.instance.camera;
        if (target != null && eOSCamera != null && eOSCamera.connected) {
            int itemCount = target.size();
            // This stays true only if every remove succeeded, meaning all items and burst frames
            // were already selected. Example: A is selected and B is not, so A is removed, B's
            // remove fails, and the second pass selects both.
            boolean isAllRemoved = true;
            int i = 0;
            int index = 0;
            while (index < itemCount) {
                CameraItem cameraItem = (CameraItem) target.get(index);
                index++;
                GalleryManager galleryManager2 = GalleryManager.sInstance;
                if (GalleryManager.isGroupedBurst(cameraItem)) {
                    // A grouped burst stands for all of its frames
                    for (CameraItem burstItem : (LinkedList<CameraItem>) eOSCamera.getItemDatabase().itemsOfType(cameraItem.groupId)) {
                        boolean remove = GalleryManager.sInstance.selectedItems.remove(burstItem);
                        if (isAllRemoved && !remove) {
                            isAllRemoved = false;
                        }
                    }
                    continue;
                }
                boolean remove2 = galleryManager2.selectedItems.remove(cameraItem);
                if (isAllRemoved && !remove2) {
                    isAllRemoved = false;
                }
            }
            // The first pass has already cleared the whole section, so re-adding here leaves
            // exactly the section's items and frames selected.
            if (!isAllRemoved) {
                int itemCount2 = target.size();
                while (i < itemCount2) {
                    CameraItem cameraItem2 = (CameraItem) target.get(i);
                    i++;
                    GalleryManager galleryManager3 = GalleryManager.sInstance;
                    if (GalleryManager.isGroupedBurst(cameraItem2)) {
                        for (CameraItem burstItem : (LinkedList<CameraItem>) eOSCamera.getItemDatabase().itemsOfType(cameraItem2.groupId)) {
                            GalleryManager.sInstance.selectedItems.add(burstItem);
                        }
                        continue;
                    }
                    galleryManager3.selectedItems.add(cameraItem2);
                }
            }
            this.changed = true;
        }
        return null;
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.common.BackgroundTask
    public final void onPostExecute(Object result) {
        CCImageActivity activity = (CCImageActivity) this.activityRef.get();
        if (activity != null) {
            // These flags are cleared even when nothing changed, which unblocks the activity for
            // new input.
            activity.taskRunning = false;
            if (this.changed) {
                activity.refreshViews();
                activity.refreshShowingView();
            }
            activity.touchBlocked = false;
        }
    }
}
