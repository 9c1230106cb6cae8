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
