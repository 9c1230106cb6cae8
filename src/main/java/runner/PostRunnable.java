package runner;

import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CapturePreviewController;

/**
 * A call posted to run after the current layout pass. Kind 29 refreshes the capture screen's
 * preview button from the newest item of the preview controller once the screen is rebuilt.
 */
public final class PostRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final boolean flag;

    public PostRunnable(int kind, Object first, Object second, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (this.kind) {
            default: {
                CapturePreviewController controller = (CapturePreviewController) this.first;
                // The controller may have been handed to a newer screen in the meantime.
                if (controller.captureActivity == (CCCaptureActivity) this.second) {
                    controller.updateCurrentItem();
                }
                return;
            }
        }
    }
}
