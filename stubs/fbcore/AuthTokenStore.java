// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package fbcore;

/** The Facebook authentication (ID) token of the signed-in user; one store, Companion.getInstance(). */
public final class AuthTokenStore {
    public static final Companion Companion = new Companion();

    public String currentToken;

    public void setCurrentToken(String token, boolean saveToCache) {
        this.currentToken = token;
    }

    public static final class Companion {
        private final AuthTokenStore instance = new AuthTokenStore();

        public AuthTokenStore getInstance() {
            return instance;
        }
    }
}
