// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.analytics;

/** The measurement code's worker-thread guard: reset() clears what was recorded on the current pass. */
public final class ImageShowingOwner {
    public long passes;

    public void reset() {
        passes++;
    }
}
