// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.analytics;

/** Gives the measurement code's core to the calls made on its behalf. */
public final class AnalyticsHost {
    public final AnalyticsCore core;

    public AnalyticsHost(AnalyticsCore core) {
        this.core = core;
    }
}
