package com.google.android.gms.internal.measurement;

/** A flag set of the measurement settings; its flag is j9_2. */
public final class i9_2 {
}
