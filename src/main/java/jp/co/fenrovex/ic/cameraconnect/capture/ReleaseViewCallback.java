/*
 * Handles completion of a camera request for CCReleaseView, with mode choosing what follows. A
 * non-zero error code posts an ActionRunnable, given this callback, on the release view after 200
 * ms, with action 2 for mode 0 and 3 otherwise. Success clears isRecordingPaused for mode 0, or
 * isMenuLocked and isAfLocked for any other mode, on the shared CameraSettings instance.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

public final class ReleaseViewCallback implements CameraState2 {

    public final CCReleaseView releaseView;
    public final int mode;
    public ReleaseViewCallback(CCReleaseView releaseView, int mode) {
        this.mode = mode;
        this.releaseView = releaseView;
    }

    @Override
    public final void onComplete(CameraErrorCode errCode) {
        switch (this.mode) {
            case 0:
                // Only code 0 counts as success; any other value takes the delayed path.
                if (errCode.code != 0) {
                    final long DELAY_MS = 200;
                    // Retry after a short delay on failure
                    ActionRunnable action = new ActionRunnable(2, this);
                    this.releaseView.postDelayed(action, DELAY_MS);
                } else {
                    CameraSettings.getInstance().isRecordingPaused = false;
                }
                break;
            default:
                if (errCode.code != 0) {
                    final long DELAY_MS = 200; // 200ms
                    // Retry after a short delay on failure
                    ActionRunnable action = new ActionRunnable(3, this);
                    this.releaseView.postDelayed(action, DELAY_MS);
                } else {
                    CameraSettings status = CameraSettings.getInstance();
                    status.isMenuLocked = false;
                    status.isAfLocked = false;
                }
                break;
        }
    }
}
