package app.listeners;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

/**
 * Completion of EOSCore.connectDetectedCamera (CameraConnectManager, kind 20). The outcome of that
 * connect reaches the app as camera events (opened camera / connect error), and the request's own
 * result is checked at the call, so there is nothing left to do here.
 */
public final class DetectedConnectCallback implements CameraState2 {
    public final int kind;

    public DetectedConnectCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete(CameraErrorCode error) {
    }
}
