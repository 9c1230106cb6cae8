package fbcore;

import com.facebook.AccessToken;

/** The Facebook access token of the signed-in user (none while signed out); one store, Companion.getInstance(). */
public final class AccessTokenStore {
    public static final Companion Companion = new Companion();

    public AccessToken currentToken;

    public void setCurrentToken(AccessToken token, boolean saveToCache) {
        this.currentToken = token;
    }

    public static final class Companion {
        private final AccessTokenStore instance = new AccessTokenStore();

        public AccessTokenStore getInstance() {
            return instance;
        }
    }
}
