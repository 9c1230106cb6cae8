/*
 * Prefs edit that writes the fixed timestamp given at construction under TIMESTAMP_KEY and returns
 * null.
 */
package app.heartbeat;

import app.function.UnaryAction;
import app.prefs.MutablePrefs;

public final class TimestampUpdate implements UnaryAction {
    public final long timestamp;

    public TimestampUpdate(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final Object apply(Object obj) {
        ((MutablePrefs) obj).put(HeartBeatStore.TIMESTAMP_KEY, this.timestamp);
        return null;
    }
}
