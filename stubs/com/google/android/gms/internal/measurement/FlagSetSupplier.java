// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

/** Supplies one flag set of the measurement settings ({@code p}). */
public final class FlagSetSupplier {
    public final Object p;

    public FlagSetSupplier(Object flagSet) {
        this.p = flagSet;
    }
}
