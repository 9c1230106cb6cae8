package app.renneria;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * Receives the result of an account request run by RenneRiaManager.runAsync: the check result
 * with the access token, and changes of the network state meanwhile.
 */
public interface SettingsListener {
    void onResponse(AccountCheckResult result, String accessToken);

    void onStateChanged(boolean connected);
}
