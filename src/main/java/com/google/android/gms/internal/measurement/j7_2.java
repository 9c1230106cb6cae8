package com.google.android.gms.internal.measurement;

/** A flag set of the measurement settings; its flag is k7_2. */
public final class j7_2 {
}
