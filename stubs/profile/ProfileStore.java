// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package profile;

/** The Facebook profile of the signed-in user (null while signed out). */
public final class ProfileStore {
    public static Object current;

    private ProfileStore() {
    }

    public static void setCurrent(Object profile) {
        current = profile;
    }
}
