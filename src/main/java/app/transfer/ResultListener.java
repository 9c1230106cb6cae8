/*
 * Callback receiving an account check result and the camera item it concerns.
 */
package app.transfer;

import com.fenrovex.eos.CameraItem;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

public interface ResultListener {
    void onResult(AccountCheckResult result, CameraItem target);
}
