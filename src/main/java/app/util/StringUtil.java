package app.util;

/**
 * Joins texts into one string; a null part is written as "null", as string concatenation does.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static String concat(Object first, Object second) {
        return String.valueOf(first) + second;
    }

    public static String concat(Object first, Object second, Object third) {
        return String.valueOf(first) + second + third;
    }

    public static String join(Object first, Object second) {
        return concat(first, second);
    }

    public static String join(Object first, Object second, Object third) {
        return concat(first, second, third);
    }

    public static String append(Object first, Object second) {
        return concat(first, second);
    }
}
