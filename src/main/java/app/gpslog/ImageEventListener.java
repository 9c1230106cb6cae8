/*
 * Handles result codes sent back for an image activity's rating view. Code 7 closes rating edit
 * mode with a slide-out animation, code 8 finishes the current operation, and other codes that
 * come with an item become a rating operation for the camera. The activity is reached through a
 * weak reference, so nothing happens once it is gone.
 */
package app.gpslog;

import android.view.animation.AnimationUtils;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.StorageTarget;

import java.lang.ref.WeakReference;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

import app.image.CassistResultCallback;
import app.image.GalleryManager;
import app.image.ImageViewUpdater;
import app.util.EventCodeMapper;

public final class ImageEventListener implements CassistResultCallback {
    /**
     * Read again on each callback; once the referent is cleared, onResult returns without any
     * effect.
     */
    public final WeakReference activityRef;

    public ImageEventListener(WeakReference activityWeakReference) {
        this.activityRef = activityWeakReference;
    }

    @Override
    public void onResult(int code, CameraItem cameraItem) {
        int operation;
        CCImageActivity activity = (CCImageActivity) this.activityRef.get();
        if (activity != null) {
            if (code == 7) {
                activity.ratingEditMode = false;
                activity.ratingView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.cc_slide_out_bottom));
                // The view refresh goes through runOnUiThread, so it runs on the main thread even
                // if this callback does not.
                activity.runOnUiThread(new ImageViewUpdater(activity, 2));
            } else if (code == 8) {
                activity.finishOperation();
            } else if (cameraItem != null) {
                // Map the event type to the camera's operation code.
                if (code != 6) {
                    // Codes 2 to 6 map to operations 1 to 5, each one lower; for example code 3
                    // gives operation 2, and any other code gives 0.
                    if (code == 5) {
                        operation = 4;
                    } else if (code == 4) {
                        operation = 3;
                    } else if (code == 3) {
                        operation = 2;
                    } else if (code == 2) {
                        operation = 1;
                    } else {
                        operation = 0;
                    }
                } else {
                    operation = 5;
                }
                AccountCheckResult result = GalleryManager.buildOperationError(cameraItem, StorageTarget.EOS_STORAGE_TARGET);
                int errorStringId = GalleryManager.getErrorStringId(result);
                // A zero id means there is no message. The message is shown before the status
                // test, so it can appear on either path.
                if (errorStringId != 0) {
                    activity.showMessageRes(errorStringId);
                }
                // Status 1 sends the rating to a connected camera and returns without touching the
                // rating view, even when no camera is connected.
                if (EventCodeMapper.matches(result.status, 1)) {
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera != null && camera.connected) {
                        camera.setRating(operation, cameraItem);
                        return;
                    }
                    return;
                }
                activity.ratingView.setItem(cameraItem);
            }
        }
    }
}
