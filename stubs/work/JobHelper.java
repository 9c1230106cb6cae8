// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package work;

import java.io.IOException;
import java.io.OutputStream;

import transport.TransportContext;

/**
 * The two services the event uploader takes from this type: writing a value in the upload's wire
 * format, and scheduling the next upload attempt for a context.
 */
public interface JobHelper {
    void encode(Object value, OutputStream out) throws IOException;

    void schedule(TransportContext context, int attemptNumber, boolean force);
}
