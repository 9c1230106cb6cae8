// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.analytics;

/** Applies the user's consent to the measurement code: the state in force and when it was last updated. */
public final class Pipeline {
    public ConsentState consent;
    public long consentUpdatedAt;

    public void applyConsent(ConsentState state) {
        this.consent = state;
    }

    public void updateConsent(ConsentState state, long delayMillis, boolean force) {
        if (force || this.consent != state) {
            this.consent = state;
        }
        this.consentUpdatedAt = System.currentTimeMillis() + delayMillis;
    }
}
