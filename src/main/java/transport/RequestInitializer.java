package transport;

/** Sets up each request before it is sent. */
public interface RequestInitializer {
    void initialize(Request request);
}
