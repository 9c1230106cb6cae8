package enums;

/**
 * Helpers for enum values that the SDK code carries as plain ints. Such a value is the enum's
 * ordinal plus one (0 stands for "none"), and a switch over it uses that value as its case.
 */
public final class EnumCodes {
    private EnumCodes() {
    }

    /**
     * The switch case of a value: the value itself.
     */
    public static int toIndex(int code) {
        return code;
    }

    /**
     * The switch case of a value that counts from one (the BLE remote's press types 1, 2, 3): its
     * ordinal, the value minus one.
     */
    public static int toCode(int index) {
        return index - 1;
    }

    public static int codeOf(int value) {
        return value;
    }

    /**
     * The SDK data type index of a property type value: the value minus one, so that the item
     * types line up with SetPropertyTask's cases (3 UINT32 -> 2, 4 STRING -> 3, 9 custom function
     * -> 8, 13 EOSPair -> 12, 14 EOSTriplet -> 13, 15 PackedFieldsLong -> 14).
     */
    public static int typeIndex(int propertyType) {
        return propertyType - 1;
    }

    /**
     * The SDK log level of a log level value.
     */
    public static int toLogLevel(int logLevel) {
        return logLevel;
    }

    /**
     * All values of an enum of n constants: 1..n.
     */
    public static int[] values(int n) {
        int[] codes = new int[n];
        for (int i = 0; i < n; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }

    public static int[] allCodes(int n) {
        return values(n);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
