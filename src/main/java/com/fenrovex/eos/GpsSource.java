/*
 * Lists where GPS data comes from, each constant carrying a fixed integer value from 0 to 4 that
 * matches its ordinal.
 */
package com.fenrovex.eos;

public enum GpsSource {
    DISABLE(0),
    GPS_RECEIVER(1),
    BUILTIN_GPS(2),
    BUILTIN_GPS_POWER_SW_OFF(3),
    SMARTPHONE(4);

    public final int value;

    private GpsSource(int value) {
        this.value = value;
    }
}
