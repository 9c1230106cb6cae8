// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;

import fbcore.SdkConfig;

/** Keeps the Facebook access token (token and user id) in the app's preferences across restarts. */
public final class TokenCache {
    private final SharedPreferences preferences;

    public TokenCache() {
        this.preferences = SdkConfig.getContext().getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE);
    }

    public AccessToken load() {
        String token = preferences.getString("token", null);
        return token == null ? null : new AccessToken(token, preferences.getString("user_id", null));
    }

    public void save(AccessToken token) {
        preferences.edit().putString("token", token.getToken()).putString("user_id", token.getUserId()).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
