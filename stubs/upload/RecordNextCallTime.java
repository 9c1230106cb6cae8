// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package upload;

import account.IdAuthenticator;
import clock.Clock;
import eventstore.EventStore;
import guard.CriticalSection;
import transport.TransportContext;

/** Keeps when the next upload for the context may start: now plus the wait the server asked for. */
public final class RecordNextCallTime implements CriticalSection {
    public final long waitMillis;
    public final IdAuthenticator uploader;
    public final TransportContext context;

    public RecordNextCallTime(long waitMillis, IdAuthenticator uploader, TransportContext context) {
        this.waitMillis = waitMillis;
        this.uploader = uploader;
        this.context = context;
    }

    @Override
    public Object execute() {
        long now = ((Clock) uploader.signatureAlgorithm).getTime();
        ((EventStore) uploader.signature).recordNextCallTime(context, now + waitMillis);
        return null;
    }
}
