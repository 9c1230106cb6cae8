package com.google.android.gms.internal.measurement;

/** A flag set of the measurement settings; its flag is c8_2. */
public final class b8_2 {
}
