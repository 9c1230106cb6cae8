// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

/** Holds the supplier of the b8_2 flag set of the measurement settings. */
public final class a8_2 {
    public static final a8_2 q = new a8_2();
    public final FlagSetSupplier p = new FlagSetSupplier(new b8_2());

    public Object get() {
        return p.p;
    }
}
