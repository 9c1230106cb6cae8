/*
 * Immutable holder that pairs a name with an enabled flag and a long timestamp.
 */
package app.analytics;

public final class NamedStamp {
    public final String name;
    public final boolean enabled;
    public final long timestamp;

    public NamedStamp(String name, boolean enabled, long timestamp) {
        this.name = name;
        this.enabled = enabled;
        this.timestamp = timestamp;
    }
}
