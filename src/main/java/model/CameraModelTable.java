package model;

import com.fenrovex.eos.IMLCamera;

/**
 * The model table of the ImageLink cameras (IMLCamera.IML_CameraModel); an entry counts from 1
 * in table order.
 */
public final class CameraModelTable {
    private CameraModelTable() {
    }

    private static IMLCamera.IML_CameraModel entry(int entry) {
        IMLCamera.IML_CameraModel[] models = IMLCamera.IML_CameraModel.values();
        return entry >= 1 && entry < models.length ? models[entry] : IMLCamera.IML_CameraModel.Unknown;
    }

    public static int getModelId(int entry) {
        return entry(entry).getModelID();
    }

    /** USB product id of the table entry. */
    public static int getProductId(int entry) {
        return entry(entry).getUsbID();
    }
}
