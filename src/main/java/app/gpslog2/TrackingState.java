/*
 * Enumerates five tracking states, from UNKNOWN to CANNOT_TRACKING_LOW_BATTERY, with no fields.
 */
package app.gpslog2;

public enum TrackingState {
    UNKNOWN,
    NOT_TRACKING,
    SEARCHING_CURRENT_LOCATION,
    TRACKING,
    CANNOT_TRACKING_LOW_BATTERY;
}
