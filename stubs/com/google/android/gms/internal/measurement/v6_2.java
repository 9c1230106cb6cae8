// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

/** Settings of the measurement code (numbers, texts and a switch). */
public final class v6_2 {
    public static final MeasurementFlag m = new MeasurementFlag("measurement.v6.m", Long.valueOf(0L));
    public static final MeasurementFlag H = new MeasurementFlag("measurement.v6.H", Long.valueOf(0L));
    public static final MeasurementFlag s0 = new MeasurementFlag("measurement.v6.s0", Long.valueOf(0L));
    public static final MeasurementFlag t = new MeasurementFlag("measurement.v6.t", Long.valueOf(0L));
    public static final MeasurementFlag s = new MeasurementFlag("measurement.v6.s", Long.valueOf(0L));
    public static final MeasurementFlag q = new MeasurementFlag("measurement.v6.q", Long.valueOf(0L));
    public static final MeasurementFlag d0 = new MeasurementFlag("measurement.v6.d0", Long.valueOf(0L));
    public static final MeasurementFlag j0 = new MeasurementFlag("measurement.v6.j0", Long.valueOf(0L));
    public static final MeasurementFlag p = new MeasurementFlag("measurement.v6.p", Long.valueOf(0L));
    public static final MeasurementFlag j = new MeasurementFlag("measurement.v6.j", Long.valueOf(0L));
    public static final MeasurementFlag Z = new MeasurementFlag("measurement.v6.Z", Long.valueOf(0L));
    public static final MeasurementFlag X = new MeasurementFlag("measurement.v6.X", Long.valueOf(0L));
    public static final MeasurementFlag v = new MeasurementFlag("measurement.v6.v", Long.valueOf(0L));
    public static final MeasurementFlag i0 = new MeasurementFlag("measurement.v6.i0", Long.valueOf(0L));
    public static final MeasurementFlag n0 = new MeasurementFlag("measurement.v6.n0", Long.valueOf(0L));
    public static final MeasurementFlag h = new MeasurementFlag("measurement.v6.h", "");
    public static final MeasurementFlag Y = new MeasurementFlag("measurement.v6.Y", "");
    public static final MeasurementFlag w0 = new MeasurementFlag("measurement.v6.w0", "");
    public static final MeasurementFlag b0 = new MeasurementFlag("measurement.v6.b0", "");
    public static final MeasurementFlag C = new MeasurementFlag("measurement.v6.C", Boolean.FALSE);
}
