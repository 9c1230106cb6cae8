package app.connect;

import com.fenrovex.eos.BleCamera;

/**
 * Callback carrying an event id together with the BleCamera it concerns.
 */
public interface CameraEventListener {
    void onCameraEvent(int eventId, BleCamera camera);
}
