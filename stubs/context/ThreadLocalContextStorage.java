// Stand-in for the trace-context library (OpenTelemetry/Cloud Trace context) that the app's trace-header copy calls: a thread has no trace until one is attached.
package context;

/** Keeps each thread's current trace context (none until one is attached). */
public final class ThreadLocalContextStorage {
    public static final ThreadLocal<TraceContext> LOCAL = new ThreadLocal<>();

    private ThreadLocalContextStorage() {
    }
}
