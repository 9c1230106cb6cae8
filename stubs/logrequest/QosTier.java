// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package logrequest;

/** How urgently a log request is to be sent; the uploader always asks for the default. */
public enum QosTier {
    DEFAULT
}
