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
