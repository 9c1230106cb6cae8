// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package time;

/** A clock: now() in milliseconds. */
public interface TimeSource {
    long now();
}
