// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package logrequest;

import java.util.List;

/** The log requests that one upload sends together. */
public final class BatchedLogRequest {
    public final List<LogRequest> logRequests;

    public BatchedLogRequest(List<LogRequest> logRequests) {
        this.logRequests = logRequests;
    }
}
