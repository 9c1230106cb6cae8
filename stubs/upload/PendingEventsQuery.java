// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package upload;

import account.IdAuthenticator;
import app.gpslog.TaskDispatcher;
import eventstore.EventStore;
import guard.CriticalSection;
import transport.TransportContext;

/**
 * Reads the event store for one context of the uploader (its store is the uploader's guard):
 * kind 0 whether events wait (Boolean), kind 1 the next batch of them with their metadata.
 */
public final class PendingEventsQuery implements CriticalSection {
    public final IdAuthenticator uploader;
    public final TransportContext context;
    public final int kind;

    public PendingEventsQuery(IdAuthenticator uploader, TransportContext context, int kind) {
        this.uploader = uploader;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object execute() {
        EventStore store = (EventStore) uploader.signature;
        if (kind == 0) {
            return store.hasPendingEventsFor(context);
        }
        return store.inTransaction(new TaskDispatcher(store, kind, context));
    }
}
