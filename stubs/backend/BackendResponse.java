// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package backend;

/**
 * The outcome of sending one batch: 1 ok, 2 transient error (retried), 3 fatal, 4 invalid payload;
 * with ok, how long the server asks the client to wait before the next request.
 */
public final class BackendResponse {
    public final int status;
    public final long nextRequestWaitMillis;

    public BackendResponse(int status, long nextRequestWaitMillis) {
        this.status = status;
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }
}
