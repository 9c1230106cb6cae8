/*
 * Joins two strings; Java concatenation writes a null argument as null.
 */
package app.text;

/** Text joining. */
public final class AudioLevelMapper {
    private AudioLevelMapper() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
