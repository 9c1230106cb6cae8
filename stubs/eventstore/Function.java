// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package eventstore;

/** Work on the event database (or on one of its cursors) that gives a result. */
public interface Function {
    Object apply(Object input);
}
