package app.connect;

/**
 * Keeps a fixed reference to one BleCameraManager.
 */
public final class ManagerHolder {
    public final BleCameraManager owner;

    public ManagerHolder(BleCameraManager bleCameraManager) {
        this.owner = bleCameraManager;
    }
}
