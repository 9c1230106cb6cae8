package app.connect;

import com.fenrovex.eos.BleConnection2;

/**
 * Callback carrying an event id together with the BleConnection2 it concerns.
 */
public interface CameraEventListener {
    void onCameraEvent(int eventId, BleConnection2 camera);
}
