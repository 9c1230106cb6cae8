/*
 * Single-method callback that delivers an AccountCheckResult with an integer option.
 */
package app.scene;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * 결과 콜백
 */
public interface CommandCallback {
    void onCaptureResult(AccountCheckResult result, int option);
}
