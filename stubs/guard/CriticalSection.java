// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package guard;

/** Work that runs while the event store is held, in one database transaction. */
public interface CriticalSection {
    Object execute();
}
