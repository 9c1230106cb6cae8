// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package backend;

/** A backend that the uploader can send events to (the CCT backend is the one the app has). */
public interface TransportBackend {
}
