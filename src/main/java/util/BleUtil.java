package util;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Rating and characteristic helpers of the SDK. An item priority is a rating value plus one:
 * 1 unrated, 2..6 ratings 1..5, 7 not known yet.
 */
public final class BleUtil {
    private BleUtil() {
    }

    /**
     * The rating bucket (0..5) of a priority.
     */
    public static int toIndex(int priority) {
        return priority - 1;
    }

    /**
     * The priority of a rating bucket (0..5).
     */
    public static int fromIndex(int index) {
        return index + 1;
    }

    /**
     * The priority of a rating read from the camera's category info (0 unrated, 1..5); any other
     * value means the rating is not known.
     */
    public static int toPriority(int rating) {
        return rating >= 0 && rating <= 5 ? rating + 1 : 7;
    }

    public static boolean hasUuid(BluetoothGattCharacteristic characteristic, String uuid) {
        return characteristic.getUuid().toString().equalsIgnoreCase(uuid);
    }

    public static String appendToString(StringBuilder builder, String label, String value) {
        return builder.append(label).append(value).toString();
    }
}
