package app.cyrerel;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * Told the result once the camera's Wi-Fi link has been set up for a transfer.
 */
public interface TransferResultListener {
    void onCameraInfo(AccountCheckResult result);
}
