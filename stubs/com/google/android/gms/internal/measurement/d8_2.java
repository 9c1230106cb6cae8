// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

/** Holds the supplier of the f8_2 flag set of the measurement settings. */
public final class d8_2 {
    public static final d8_2 q = new d8_2();
    public final FlagSetSupplier p = new FlagSetSupplier(new f8_2());

    public Object get() {
        return p.p;
    }
}
