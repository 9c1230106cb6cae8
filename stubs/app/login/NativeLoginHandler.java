// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package app.login;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import fbcore.AccessTokenStore;
import fblogin.LoginRequest;

/**
 * The login through the installed Facebook app: processResponse checks its answer, onSuccess and
 * onError take the outcome. result holds the last outcome (the token, or the error text).
 */
public class NativeLoginHandler {
    public Object result;

    /** Throws when the answer carries no token. */
    public void processResponse(LoginRequest request, Bundle values) {
        if (values == null || values.getString("access_token") == null) {
            throw new FacebookException("no access token");
        }
    }

    public void onSuccess(LoginRequest request, Bundle values) {
        AccessToken token = new AccessToken(values.getString("access_token"), values.getString("user_id"));
        AccessTokenStore.Companion.getInstance().setCurrentToken(token, true);
        result = token;
    }

    public void onError(LoginRequest request, String errorType, String message, String errorCode) {
        result = errorType == null ? message : errorType + ": " + message + " (" + errorCode + ")";
    }
}
