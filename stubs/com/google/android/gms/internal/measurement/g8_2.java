// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

/** Holds the supplier of the i8 flag set of the measurement settings. */
public final class g8_2 {
    public static final g8_2 q = new g8_2();
    public final FlagSetSupplier p = new FlagSetSupplier(new i8());

    public Object get() {
        return p.p;
    }
}
