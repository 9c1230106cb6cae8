package com.google.android.gms.internal.measurement;

/** Supplies one flag set of the measurement settings ({@code p}). */
public final class FlagSetSupplier {
    public final Object p;

    public FlagSetSupplier(Object flagSet) {
        this.p = flagSet;
    }
}
