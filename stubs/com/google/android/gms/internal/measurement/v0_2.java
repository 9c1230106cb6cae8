// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package com.google.android.gms.internal.measurement;

/** Switches analytics collection of the measurement client on or off when it runs. */
public final class v0_2 implements Runnable {
    public final g1_2 client;
    public final Boolean enabled;

    public v0_2(g1_2 client, Boolean enabled) {
        this.client = client;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        client.setCollectionEnabled(Boolean.TRUE.equals(enabled));
    }
}
