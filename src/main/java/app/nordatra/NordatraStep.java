/*
 * Five named flow steps; the showStep calls in these files pass plain ints instead.
 */
package app.nordatra;

public enum NordatraStep {
    SELECT_CAMERA,
    CAMERA_LIST,
    FIRM_DOWNLOAD,
    BLE_HANDOVER,
    FIRM_SEND
}
