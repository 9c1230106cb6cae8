/*
 * Single-method callback that takes an AccountCheckResult; RegistrationCallback both implements it
 * and chains to another one.
 */
package app.fcm;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

public interface ResultCallback {
    void onResult(AccountCheckResult accountCheckResult);
}
