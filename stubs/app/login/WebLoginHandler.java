// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package app.login;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import fbcore.AccessTokenStore;
import fblogin.LoginRequest;

/**
 * The browser login: processResponse checks the values the login page returned, onComplete takes
 * the outcome (the signed-in token, or the error). result holds the last outcome.
 */
public class WebLoginHandler {
    public Object result;

    /** Throws when the login page answered with an error or without a token. */
    public void processResponse(LoginRequest request, Bundle values) {
        String error = values == null ? "missing values" : values.getString("error_message", values.getString("error"));
        if (error != null) {
            throw new FacebookException(error);
        }
        if (values.getString("access_token") == null) {
            throw new FacebookException("no access token");
        }
    }

    public void onComplete(LoginRequest request, Bundle values, FacebookException error) {
        if (error != null || values == null) {
            result = error;
            return;
        }
        AccessToken token = new AccessToken(values.getString("access_token"), values.getString("user_id"));
        AccessTokenStore.Companion.getInstance().setCurrentToken(token, true);
        result = token;
    }
}
