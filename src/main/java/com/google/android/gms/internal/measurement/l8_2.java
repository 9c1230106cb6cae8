package com.google.android.gms.internal.measurement;

/** A boolean setting of the measurement code. */
public final class l8_2 {
    public static final MeasurementFlag a = new MeasurementFlag("measurement.l8_2", Boolean.FALSE);
}
