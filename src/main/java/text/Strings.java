package text;

/** String helpers of the event uploader. */
public final class Strings {
    private Strings() {
    }

    public static String concat(String first, String second) {
        return first.concat(second);
    }
}
