package context;

/** The trace context a thread works in; ROOT is the one without a trace. */
public final class TraceContext {
    public static final TraceContext ROOT = new TraceContext();
}
