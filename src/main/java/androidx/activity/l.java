package androidx.activity;

import app.connect.CameraInfo;
import app.nordatra.FirmwareManager;
import app.nordatra.NordatraCallbackAdapter;

import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;

/**
 * The next try of the firmware-update lookup after a communication error
 * (NordatraResultRunnable): asks again for the camera's update, counting the attempt.
 */
public final class l implements Runnable {
    public final int attempt;
    public final CCNordatraActivity activity;
    public final CameraInfo camera;

    public l(int attempt, CCNordatraActivity activity, CameraInfo camera) {
        this.attempt = attempt;
        this.activity = activity;
        this.camera = camera;
    }

    @Override
    public void run() {
        FirmwareManager.INSTANCE.requestUpdate(camera, new NordatraCallbackAdapter(attempt + 1, activity, camera));
    }
}
