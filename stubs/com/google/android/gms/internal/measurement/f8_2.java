// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

/** Settings of the measurement code: two numbers and a text. */
public final class f8_2 {
    public static final MeasurementFlag d = new MeasurementFlag("measurement.f8.d", Long.valueOf(0L));
    public static final MeasurementFlag e = new MeasurementFlag("measurement.f8.e", Long.valueOf(0L));
    public static final MeasurementFlag f = new MeasurementFlag("measurement.f8.f", "");
}
