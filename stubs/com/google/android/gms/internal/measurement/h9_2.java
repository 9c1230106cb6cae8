// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

/** Holds the supplier of the i9_2 flag set of the measurement settings. */
public final class h9_2 {
    public static final h9_2 q = new h9_2();
    public final FlagSetSupplier p = new FlagSetSupplier(new i9_2());

    public Object get() {
        return p.p;
    }
}
