package logrequest;

import java.util.List;

/** The log requests that one upload sends together. */
public final class BatchedLogRequest {
    public final List<LogRequest> logRequests;

    public BatchedLogRequest(List<LogRequest> logRequests) {
        this.logRequests = logRequests;
    }
}
