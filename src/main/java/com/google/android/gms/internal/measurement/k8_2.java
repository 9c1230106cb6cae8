package com.google.android.gms.internal.measurement;

/** A flag set of the measurement settings; its flag is l8_2. */
public final class k8_2 {
}
