/*
 * Joins two strings end to end; a null operand becomes the text "null".
 */
package strings;

public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
