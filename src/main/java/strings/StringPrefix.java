package strings;

/** Text joining for log lines. */
public final class StringPrefix {
    private StringPrefix() {
    }

    public static String prefix(String prefix, String text) {
        return prefix + text;
    }
}
