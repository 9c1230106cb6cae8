package handler;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/** Takes the result of a request. */
public interface ResultHandler {
    void handleResult(AccountCheckResult result);
}
