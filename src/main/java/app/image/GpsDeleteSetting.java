/*
 * Setting that chooses whether GPS information is deleted or kept.
 */
package app.image;

public enum GpsDeleteSetting {
    DELETE_GPS_INFO_ON,
    DELETE_GPS_INFO_OFF;

    GpsDeleteSetting() {
    }
}
