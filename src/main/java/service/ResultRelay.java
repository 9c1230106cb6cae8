package service;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * Receives the result of an operation that reports through a MultiCallback of kind 11.
 */
public interface ResultRelay {
    void onResult(AccountCheckResult error);
}
