// Stand-in for Google's HTTP and API clients (google-http-client, google-api-client), whose internals the app's copies call under invented names.
package transport;

import app.http.intercept.ServerErrorHandler;

/** One HTTP request: the transport it goes through and the handlers of its failures. */
public final class Request {
    public final Transport transport;
    public ServerErrorHandler ioExceptionHandler;
    public ResponseHandler unsuccessfulResponseHandler;

    public Request(Transport transport) {
        this.transport = transport;
    }
}
