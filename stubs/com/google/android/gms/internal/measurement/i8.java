// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

/** Boolean settings of the measurement code. */
public final class i8 {
    public static final MeasurementFlag a = new MeasurementFlag("measurement.i8.a", Boolean.FALSE);
    public static final MeasurementFlag d = new MeasurementFlag("measurement.i8.d", Boolean.FALSE);
    public static final MeasurementFlag e = new MeasurementFlag("measurement.i8.e", Boolean.FALSE);
    public static final MeasurementFlag f = new MeasurementFlag("measurement.i8.f", Boolean.FALSE);
    public static final MeasurementFlag g = new MeasurementFlag("measurement.i8.g", Boolean.FALSE);
}
