// Stand-in for Google's HTTP and API clients (google-http-client, google-api-client), whose internals the app's copies call under invented names.
package transport;

import java.io.IOException;

/** Handles an unsuccessful answer; true when the request is to be sent again. */
public interface ResponseHandler {
    boolean handleResponse(Request request, Response response, boolean supportsRetry) throws IOException;
}
