// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

/** Sets one user property on the measurement client when it runs. */
public final class u0_2 implements Runnable {
    public final g1_2 client;
    public final String origin;
    public final String name;
    public final Object value;
    public final boolean fromApp;

    public u0_2(g1_2 client, String origin, String name, Object value, boolean fromApp) {
        this.client = client;
        this.origin = origin;
        this.name = name;
        this.value = value;
        this.fromApp = fromApp;
    }

    @Override
    public void run() {
        client.setUserProperty(name, value);
    }
}
