// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package metrics;

/** The uploader's own health figures, sent as one more event of a batch. */
public final class ClientMetrics {
}
