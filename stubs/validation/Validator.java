// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package validation;

/** Checks on app-event names. */
public final class Validator {
    private Validator() {
    }

    public static boolean equalsName(String name, String expected) {
        return name == null ? expected == null : name.equals(expected);
    }
}
