package com.google.android.gms.internal.measurement;

/** A flag set of the measurement settings; its flag is u8_2. */
public final class t8_2 {
}
