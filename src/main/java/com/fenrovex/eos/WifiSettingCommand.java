/*
 * Sends a Wi-Fi setting to the camera through the SDK, made of the SSID, password, auth type,
 * cipher type and band, and records any failure in status instead of throwing.
 */
package com.fenrovex.eos;

import app.util.EventCodeMapper;

public final class WifiSettingCommand extends BaseCameraCommand {
    public final int bandType;
    public final int authType;
    public final String ssid;
    public final String password;
    public final int cipherType;

    @Override
    public final void onExecute() {
        try {
            // The SDK takes the values in the order ssid, password, authType, cipherType,
            // bandType, which differs from the constructor's argument order. An SDK error becomes
            // the exception's error code, and any other exception becomes ERROR_COMMON_5.
            SdkException.throwIfError(SDK.SendWifiSetting(
                    this.camera.cameraRef,
                    this.ssid,
                    this.password,
                    this.authType,
                    this.cipherType,
                    this.bandType));
        } catch (SdkException exception) {
            this.status = exception.error;
        } catch (Exception exception) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }

    /**
     * authMode and cipherType must not be null, because their value fields are read directly.
     */
    public WifiSettingCommand(EOSCamera camera, String ssid, String password, NetworkAuthMode authMode, NetworkEncryptionMode cipherType, int band) {
        super(camera);
        this.ssid = ssid;
        this.password = password;
        // Auth and cipher modes are stored as their raw values, while the band is first converted
        // through EventCodeMapper.ordinal.
        this.authType = authMode.value;
        this.cipherType = cipherType.value;
        this.bandType = EventCodeMapper.ordinal(band);
    }
}
