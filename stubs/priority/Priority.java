// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package priority;

/** The priority of a logged event's upload. */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
