// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

/** A boolean setting of the measurement code. */
public final class j9_2 {
    public static final MeasurementFlag a = new MeasurementFlag("measurement.j9_2", Boolean.FALSE);
}
