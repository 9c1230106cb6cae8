package service;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * Receives a text value, or null with an error, when an asynchronous task completes.
 */
public interface StringResultCallback {
    void onResult(AccountCheckResult error, String value);
}
