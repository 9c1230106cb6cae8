package com.google.android.gms.internal.measurement;

/** A flag set of the measurement settings; its flag is e7_2. */
public final class d7_2 {
}
