package attach;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import app.gpslog2.GpsAttachView;
import app.gpslog2.GpsLogManager;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

/**
 * End of writing one GPS position into one camera image (GpsLogManager.attachCameraGpsTagObject):
 * counts it as attached or failed, shows the progress and goes on with the next image of the
 * term, the next term, or the end of the run.
 */
public final class AttachCompletionListener implements CameraState2 {
    /** The number of images in the current term. */
    public final int size;
    public final GpsLogManager manager;

    public AttachCompletionListener(int size, GpsLogManager manager) {
        this.size = size;
        this.manager = manager;
    }

    @Override
    public void onComplete(CameraErrorCode error) {
        GpsLogManager manager = this.manager;
        if (error != null && error.code == 0) {
            manager.attachedCount++;
        } else {
            manager.failedCount++;
        }
        manager.objectIndex++;
        CameraCaptureController view = manager.view;
        if (view != null && view.target instanceof CCGpsLogActivity) {
            GpsAttachView progressView = ((CCGpsLogActivity) view.target).pendingTask;
            if (progressView != null) {
                progressView.setProgress(GpsLogManager.getAttachProgress(manager));
            }
        }
        if (manager.objectIndex < this.size && manager.attachState != 3) {
            manager.attachCameraGpsTagObject();
        } else if (manager.termIndex < manager.logTermList.size() && manager.attachState != 3) {
            manager.startAttachNextLogData();
        } else {
            manager.endAttachGpsLog();
        }
    }
}
