/*
 * Pairs a name with the elapsed-realtime moment it was built; the provider's clock must be
 * non-null or construction throws.
 */
package app.analytics;

import android.os.SystemClock;

import java.util.Objects;

public final class TimestampedName {
    public final String name;
    public final long timestamp;

    public TimestampedName(ClockProvider provider, String name) {
        this.name = name;
        Objects.requireNonNull(provider.getClock());
        this.timestamp = SystemClock.elapsedRealtime();
    }
}
