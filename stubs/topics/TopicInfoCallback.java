// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package topics;

import java.util.HashMap;

import transport.EncodedPayload;
import transport.TransportEvent;

/** Builder of one TransportEvent; build() requires the transport name, payload and both times. */
public final class TopicInfoCallback {
    public HashMap<String, String> metadata;
    public Long eventMillis;
    public Long uptimeMillis;
    public String transportName;
    public EncodedPayload payload;
    public Integer code;

    public TopicInfoCallback addMetadata(String name, String value) {
        metadata.put(name, value);
        return this;
    }

    public TransportEvent build() {
        if (transportName == null || payload == null || eventMillis == null || uptimeMillis == null || metadata == null) {
            throw new IllegalStateException("Missing required properties of the event");
        }
        return new TransportEvent(transportName, payload, eventMillis, uptimeMillis, metadata, code);
    }
}
