package audio;

import com.fenrovex.eos.IMLCamera;

/**
 * Helpers of the setting and capture screens: the model table of the ImageLink cameras
 * (IMLCamera.IML_CameraModel; an entry counts from 1 in table order) and text joining.
 */
public final class AudioLevelMapper {
    private AudioLevelMapper() {
    }

    private static IMLCamera.IML_CameraModel entry(int entry) {
        IMLCamera.IML_CameraModel[] models = IMLCamera.IML_CameraModel.values();
        return entry >= 1 && entry < models.length ? models[entry] : IMLCamera.IML_CameraModel.Unknown;
    }

    /** Model id of the table entry. */
    public static int getEventCode(int entry) {
        return entry(entry).getModelID();
    }

    /** USB product id of the table entry. */
    public static int getLevel(int entry) {
        return entry(entry).getUsbID();
    }

    /** Position of a channel mode value, which counts from 1 (0: none, gives -1). */
    public static int mapChannelMode(int channelMode) {
        return channelMode - 1;
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
