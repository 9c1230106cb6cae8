package util;

import com.fenrovex.eos.IMLCamera;

/**
 * Helpers of the GPS sentences and the ImageLink connection: finishing a built string, and
 * telling whether a USB product id (from the camera's vendor extension version) is a known
 * ImageLink camera.
 */
public final class AudioLevelMapper {
    private AudioLevelMapper() {
    }

    public static String appendToString(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** Model id of the ImageLink camera with this USB product id, or 0 for an unknown one. */
    public static int checkVendorVersion(int usbProductId) {
        IMLCamera.IML_CameraModel model = IMLCamera.IML_CameraModel.valueOf(usbProductId);
        return model != null ? model.getModelID() : 0;
    }
}
