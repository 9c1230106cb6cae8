package transport;

/** Where a batch of events goes: the backend by name, with the backend's extras (its address and key). */
public final class TransportContext {
    public final String backendName;
    public final byte[] extras;

    public TransportContext(String backendName, byte[] extras) {
        this.backendName = backendName;
        this.extras = extras;
    }
}
