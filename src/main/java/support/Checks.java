package support;

/** Argument checks of the analytics code. */
public final class Checks {
    private Checks() {
    }

    /** value itself; a null value throws NullPointerException. */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
