// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package eventstore;

/** Limits of the event store: how many events one upload batch loads, and how old an event may get (ms). */
public final class EventStoreConfig {
    public static final EventStoreConfig DEFAULT = new EventStoreConfig(200, 604800000L);

    public final int loadBatchSize;
    public final long eventCleanUpAge;

    public EventStoreConfig(int loadBatchSize, long eventCleanUpAge) {
        this.loadBatchSize = loadBatchSize;
        this.eventCleanUpAge = eventCleanUpAge;
    }
}
