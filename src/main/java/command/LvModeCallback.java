package command;

import android.os.Handler;
import android.os.Looper;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.DeferredAction;

/**
 * Completion of a live view mode request sent by the capture screen. A camera that answers busy
 * gets the same request again 500 ms later through DeferredAction.
 */
public final class LvModeCallback implements CameraState2 {
    public final CCCaptureActivity activity;
    public final boolean mode;

    public LvModeCallback(CCCaptureActivity activity, boolean mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onComplete(CameraErrorCode error) {
        if (error != null && error.code == CameraErrorCode.BUSY.code) {
            new Handler(Looper.getMainLooper()).postDelayed(new DeferredAction(0, this.mode, this.activity), 500L);
        }
    }
}
