// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package eventstore;

import transport.TransportContext;
import transport.TransportEvent;

/** An event as the store keeps it: its row id, the context it is sent for and the event. */
public final class PersistedEvent {
    public final long id;
    public final TransportContext context;
    public final TransportEvent event;

    public PersistedEvent(long id, TransportContext context, TransportEvent event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }
}
