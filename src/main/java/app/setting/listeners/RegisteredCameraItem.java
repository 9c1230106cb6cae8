/*
 * Wraps one registered camera's info as a row item for the settings list.
 */
package app.setting.listeners;

import app.connect.CameraInfo;

public final class RegisteredCameraItem {
    public final CameraInfo camera;

    public RegisteredCameraItem(CameraInfo cameraInfo) {
        this.camera = cameraInfo;
    }
}
