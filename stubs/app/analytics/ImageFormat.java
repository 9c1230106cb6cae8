// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.analytics;

/** The session tracker of a measurement service part: when the current session started (ms, 0 for none). */
public final class ImageFormat {
    public final Object owner;
    public long sessionStart;

    public ImageFormat(Object owner) {
        this.owner = owner;
    }
}
