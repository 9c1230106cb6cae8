package validation;

/** Checks on app-event names. */
public final class Validator {
    private Validator() {
    }

    public static boolean equalsName(String name, String expected) {
        return name == null ? expected == null : name.equals(expected);
    }
}
