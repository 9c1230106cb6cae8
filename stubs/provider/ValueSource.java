// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package provider;

/** Gives a configured value. */
public interface ValueSource {
    Object getValue();
}
