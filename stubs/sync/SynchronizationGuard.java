// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package sync;

/** What the uploader's event work runs under: the event store, which runs it in a transaction. */
public interface SynchronizationGuard {
}
