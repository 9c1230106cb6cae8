// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package transport;

import java.util.Map;

/**
 * One logged event: its transport name, payload, times, optional code and the metadata that the
 * backend added (device and network fields, read back by name).
 */
public final class TransportEvent {
    public final String transportName;
    public final EncodedPayload payload;
    public final long eventMillis;
    public final long uptimeMillis;
    public final Map<String, String> metadata;
    public final Integer code;

    public TransportEvent(String transportName, EncodedPayload payload, long eventMillis, long uptimeMillis,
                          Map<String, String> metadata, Integer code) {
        this.transportName = transportName;
        this.payload = payload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.metadata = metadata;
        this.code = code;
    }

    /** A builder holding this event's values, to make a changed copy. */
    public topics.TopicInfoCallback toBuilder() {
        topics.TopicInfoCallback builder = new topics.TopicInfoCallback();
        builder.transportName = transportName;
        builder.payload = payload;
        builder.eventMillis = eventMillis;
        builder.uptimeMillis = uptimeMillis;
        builder.metadata = new java.util.HashMap<>(metadata);
        builder.code = code;
        return builder;
    }

    public String getString(String key) {
        String value = metadata.get(key);
        return value == null ? "" : value;
    }

    /** The metadata value as a number, 0 when it is missing. */
    public Integer getInteger(String key) {
        String value = metadata.get(key);
        return value == null ? 0 : Integer.valueOf(value);
    }
}
