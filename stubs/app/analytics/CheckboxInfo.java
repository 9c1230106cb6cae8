// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.analytics;

/** The data fetched for one app id. */
public final class CheckboxInfo {
    public final Object data;

    public CheckboxInfo(Object data) {
        this.data = data;
    }
}
