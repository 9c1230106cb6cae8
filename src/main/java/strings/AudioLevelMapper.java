package strings;

/** Text joining for log lines. */
public final class AudioLevelMapper {
    private AudioLevelMapper() {
    }

    public static String prefix(String prefix, String text) {
        return prefix + text;
    }
}
