package app.analytics;

/** Gives the measurement code's core to the calls made on its behalf. */
public final class AnalyticsHost {
    public final AnalyticsCore core;

    public AnalyticsHost(AnalyticsCore core) {
        this.core = core;
    }
}
