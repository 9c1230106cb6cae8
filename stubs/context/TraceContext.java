// Stand-in for the trace-context library (OpenTelemetry/Cloud Trace context) that the app's trace-header copy calls: a thread has no trace until one is attached.
package context;

/** The trace context a thread works in; ROOT is the one without a trace. */
public final class TraceContext {
    public static final TraceContext ROOT = new TraceContext();
}
