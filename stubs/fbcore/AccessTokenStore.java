// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package fbcore;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;

import cache.TokenCache;

/**
 * The Facebook access token of the signed-in user (null while signed out), kept in the token cache
 * and announced in the app ("com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED") when it
 * changes. One store: instance, made by Companion.getInstance().
 */
public final class AccessTokenStore {
    public static final Companion Companion = new Companion();
    public static AccessTokenStore instance;

    private final LocalBroadcastManager broadcastManager;
    private final TokenCache cache;
    public AccessToken currentToken;

    public AccessTokenStore(LocalBroadcastManager broadcastManager, TokenCache cache) {
        this.broadcastManager = broadcastManager;
        this.cache = cache;
        this.currentToken = cache.load();
    }

    public void setCurrentToken(AccessToken token, boolean saveToCache) {
        AccessToken old = this.currentToken;
        this.currentToken = token;
        if (saveToCache) {
            if (token == null) {
                cache.clear();
            } else {
                cache.save(token);
            }
        }
        if (old != token) {
            broadcastManager.sendBroadcast(new Intent("com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED"));
        }
    }

    public static final class Companion {
        public synchronized AccessTokenStore getInstance() {
            if (instance == null) {
                instance = new AccessTokenStore(LocalBroadcastManager.getInstance(SdkConfig.getContext()), new TokenCache());
            }
            return instance;
        }
    }
}
