// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package callbacks;

import account.IdAuthenticator;
import clock.Clock;
import eventstore.EventStore;
import guard.CriticalSection;
import transport.TransportContext;

/** After a failed upload: counts the attempt for each event of the batch and keeps the next call time. */
public final class RecordFailureTask implements CriticalSection {
    public final IdAuthenticator uploader;
    public final Iterable events;
    public final TransportContext context;
    public final long waitMillis;

    public RecordFailureTask(IdAuthenticator uploader, Iterable events, TransportContext context, long waitMillis) {
        this.uploader = uploader;
        this.events = events;
        this.context = context;
        this.waitMillis = waitMillis;
    }

    @Override
    public Object execute() {
        EventStore store = (EventStore) uploader.signature;
        store.recordFailure(events);
        store.recordNextCallTime(context, ((Clock) uploader.signatureAlgorithm).getTime() + waitMillis);
        return null;
    }
}
