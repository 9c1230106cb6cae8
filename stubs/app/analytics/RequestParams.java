// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.analytics;

/** What a measurement request is about: the app id and the consent settings it was made with. */
public final class RequestParams {
    public final String id;
    public final String consentSettings;

    public RequestParams(String id, String consentSettings) {
        this.id = id;
        this.consentSettings = consentSettings;
    }
}
