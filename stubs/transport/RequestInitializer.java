// Stand-in for Google's HTTP and API clients (google-http-client, google-api-client), whose internals the app's copies call under invented names.
package transport;

/** Sets up each request before it is sent. */
public interface RequestInitializer {
    void initialize(Request request);
}
