package ble;

import com.fenrovex.eos.IMLCamera;

/**
 * Model codes of the cameras that connect over the ImageLink service. A code is the position of
 * the model in IMLCamera.IML_CameraModel (0 = unknown); the vendor extension of a camera carries
 * the model's USB id.
 */
public final class CameraModelCodes {
    private CameraModelCodes() {
    }

    /**
     * The model code known over BLE for an SDK device; the SDK knows none, so 0.
     */
    public static int getModelCode(int deviceRef) {
        return 0;
    }

    public static int codeForVendorId(int usbId) {
        IMLCamera.IML_CameraModel model = IMLCamera.IML_CameraModel.valueOf(usbId);
        return model != null ? model.ordinal() : 0;
    }

    public static int modelIdForCode(int code) {
        IMLCamera.IML_CameraModel[] models = IMLCamera.IML_CameraModel.values();
        return code > 0 && code < models.length ? models[code].getModelID() : 0;
    }

    public static int toModelId(int code) {
        return modelIdForCode(code);
    }

    /**
     * The USB id the model reports, which the ImageLink capability lookup keys on.
     */
    public static int capabilityForCode(int code) {
        IMLCamera.IML_CameraModel[] models = IMLCamera.IML_CameraModel.values();
        return code > 0 && code < models.length ? models[code].getUsbID() : 0;
    }
}
