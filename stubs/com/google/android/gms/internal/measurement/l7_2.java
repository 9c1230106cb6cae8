// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

/** Holds the supplier of the m7_2 flag set of the measurement settings. */
public final class l7_2 {
    public static final l7_2 q = new l7_2();
    public final FlagSetSupplier p = new FlagSetSupplier(new m7_2());

    public Object get() {
        return p.p;
    }
}
