package payload;

/** A handle on a value; kind 2: a trace context. */
public final class PushPayload {
    public final int kind;
    public final Object value;

    public PushPayload(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }
}
