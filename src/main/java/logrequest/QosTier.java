package logrequest;

/** How urgently a log request is to be sent; the uploader always asks for the default. */
public enum QosTier {
    DEFAULT
}
