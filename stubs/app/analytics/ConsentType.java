// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.analytics;

/** The kinds of storage a user can consent to, in the order of the consent settings string. */
public enum ConsentType {
    AD_STORAGE,
    ANALYTICS_STORAGE
}
