/*
 * Reports a connection attempt's outcome as an AccountCheckResult through onResult.
 */
package app.connect;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

// 結果を通知するコールバック
public interface ConnectStateCallback {
    void onResult(AccountCheckResult result);
}
