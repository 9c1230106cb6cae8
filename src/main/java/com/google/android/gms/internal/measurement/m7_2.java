package com.google.android.gms.internal.measurement;

/** A flag set of the measurement settings; its flag is n7. */
public final class m7_2 {
}
