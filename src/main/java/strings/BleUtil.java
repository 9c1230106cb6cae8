package strings;

public final class BleUtil {
    private BleUtil() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
