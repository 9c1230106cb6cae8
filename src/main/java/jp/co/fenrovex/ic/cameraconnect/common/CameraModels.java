package jp.co.fenrovex.ic.cameraconnect.common;

import java.util.ArrayList;

import app.connect.CameraInfo;
import app.connect.ConnectHistory;

/**
 * Names of camera models for messages: taken from the registered cameras.
 */
public final class CameraModels {
    private CameraModels() {
    }

    /** The model name of a registered camera with this model id; null when none is registered. */
    public static String getModelName(int modelId) {
        ArrayList history = ConnectHistory.instance.getHistory();
        for (Object entry : history) {
            CameraInfo camera = (CameraInfo) entry;
            if (camera.modelId == modelId) {
                return camera.modelName;
            }
        }
        return null;
    }
}
