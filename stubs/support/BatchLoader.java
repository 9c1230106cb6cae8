// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package support;

/**
 * Values gathered under one lock or transaction: for the client metrics, primary the time window,
 * secondary the per-source drop counts, extra the storage figures and label the app namespace;
 * for scheduling, primary the event store and secondary the scheduler.
 */
public final class BatchLoader {
    public Object primary;
    public Object secondary;
    public Object extra;
    public String label;
}
