package transport;

/** The HTTP transport that requests are sent through. */
public abstract class Transport {
}
