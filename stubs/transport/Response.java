// Stand-in for Google's HTTP and API clients (google-http-client, google-api-client), whose internals the app's copies call under invented names.
package transport;

/** The answer to a request: its HTTP status code. */
public final class Response {
    public final int statusCode;

    public Response(int statusCode) {
        this.statusCode = statusCode;
    }
}
