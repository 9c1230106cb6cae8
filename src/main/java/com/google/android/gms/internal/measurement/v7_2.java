package com.google.android.gms.internal.measurement;

/** A flag set of the measurement settings; its flag is w7_2. */
public final class v7_2 {
}
