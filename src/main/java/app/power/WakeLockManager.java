package app.power;

import android.os.PowerManager;

/**
 * Keeps the wake lock that CameraConnectManager.startWifiHandOver takes, so that the phone stays
 * awake while a Bluetooth-to-Wi-Fi hand-over runs.
 */
public final class WakeLockManager {
    private static final WakeLockManager instance = new WakeLockManager();

    /** The hand-over's wake lock; null before the first hand-over. */
    public PowerManager.WakeLock wakeLock;

    public static WakeLockManager getInstance() {
        return instance;
    }
}
