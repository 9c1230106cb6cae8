package loader;

import com.fenrovex.eos.CameraItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.transfer.ActionCallback2;
import app.transfer.ResultListener;
import jp.co.fenrovex.ic.cameraconnect.capture.CapturePreviewController;
import transfer.DownloadController;

/**
 * Loads the movie of the capture preview once the running transfer has stopped: the items are
 * queued on the download controller (mode 5, as the image viewer's loads), and the item shown in
 * the preview is shown again when it has arrived. The controller is held weakly.
 */
public final class BatchLoader implements ActionCallback2, ResultListener {
    public final WeakReference controllerRef;
    public final CameraItem item;
    public final ArrayList items;

    public BatchLoader(CapturePreviewController controller, WeakReference controllerRef, CameraItem item, ArrayList items) {
        this.controllerRef = controllerRef;
        this.item = item;
        this.items = items;
    }

    @Override
    public void execute() {
        DownloadController.getInstance().enqueue(items, 5, this);
    }

    @Override
    public void onResult(jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult result, CameraItem loaded) {
        CapturePreviewController controller = (CapturePreviewController) controllerRef.get();
        if (controller != null && result.code == 1 && loaded == controller.currentItem) {
            controller.loadPreviewImage(loaded, false);
        }
    }
}
