// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package clock;

/** A source of time in milliseconds: the wall clock or the uptime clock of the event uploader. */
public interface Clock {
    long getTime();
}
