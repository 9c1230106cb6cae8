// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

/** A boolean setting of the measurement code. */
public final class u8_2 {
    public static final MeasurementFlag a = new MeasurementFlag("measurement.u8_2", Boolean.FALSE);
}
