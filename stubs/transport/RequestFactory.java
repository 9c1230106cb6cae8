// Stand-in for Google's HTTP and API clients (google-http-client, google-api-client), whose internals the app's copies call under invented names.
package transport;

/** Makes requests sent through a transport, each set up by the initializer (may be null). */
public final class RequestFactory {
    public final Transport transport;
    public final RequestInitializer initializer;

    public RequestFactory(Transport transport, RequestInitializer initializer) {
        this.transport = transport;
        this.initializer = initializer;
    }
}
