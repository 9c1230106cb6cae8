package metrics;

/** The uploader's own health figures, sent as one more event of a batch. */
public final class ClientMetrics {
}
