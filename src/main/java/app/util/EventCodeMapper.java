package app.util;

/**
 * Helpers for the app's code values that stand for enum constants: a value counts from 1 in the
 * constants' declaration order and 0 means "no value". ordinal and its other names turn a value
 * into the constant's position (value - 1; 0 gives -1, which matches no case); matches and its
 * other names compare two values; values lists the values of an enum with the given number of
 * constants. concat and builderOf start a StringBuilder.
 */
public final class EventCodeMapper {
    private EventCodeMapper() {
    }

    public static int ordinal(int value) {
        return value - 1;
    }

    public static int ordinalOf(int value) {
        return ordinal(value);
    }

    public static int toOrdinal(int value) {
        return ordinal(value);
    }

    public static int toIndex(int value) {
        return ordinal(value);
    }

    public static int normalize(int value) {
        return ordinal(value);
    }

    public static int code(int value) {
        return ordinal(value);
    }

    public static int codeOf(int value) {
        return ordinal(value);
    }

    public static int toCode(int value) {
        return ordinal(value);
    }

    public static int mapCode(int value) {
        return ordinal(value);
    }

    public static int map(int value) {
        return ordinal(value);
    }

    public static int d(int value) {
        return ordinal(value);
    }

    public static int categoryOf(int value) {
        return ordinal(value);
    }

    public static int convertCodeToEvent(int value) {
        return ordinal(value);
    }

    public static int toErrorCode(int value) {
        return ordinal(value);
    }

    public static int toResultCode(int value) {
        return ordinal(value);
    }

    public static int toServiceType(int value) {
        return ordinal(value);
    }

    public static int mapServiceId(int value) {
        return ordinal(value);
    }

    public static int getFilterType(int value) {
        return ordinal(value);
    }

    public static int getLayoutType(int value) {
        return ordinal(value);
    }

    public static int getZoomSpeedIndex(int value) {
        return ordinal(value);
    }

    public static int toAppVersionInfoId(int value) {
        return ordinal(value);
    }

    public static boolean matches(int value, int other) {
        return value == other;
    }

    public static boolean isSame(int value, int other) {
        return value == other;
    }

    public static boolean isEqual(int value, int other) {
        return value == other;
    }

    public static boolean equal(int value, int other) {
        return value == other;
    }

    public static boolean areEqual(int value, int other) {
        return value == other;
    }

    /** The values 1 to count of an enum with count constants, in order. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int[] codes(int count) {
        return values(count);
    }

    public static int[] getAppVersionInfoCodes(int count) {
        return values(count);
    }

    public static StringBuilder concat(String first, String second) {
        return new StringBuilder(String.valueOf(first)).append(second);
    }

    public static StringBuilder append(String first, String second) {
        return concat(first, second);
    }

    public static StringBuilder newBuilder(String first, String second) {
        return concat(first, second);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(String.valueOf(text));
    }

    public static StringBuilder builderOf(String text) {
        return newBuilder(text);
    }
}
