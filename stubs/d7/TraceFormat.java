// Stand-in for the trace-context library (OpenTelemetry/Cloud Trace context) that the app's trace-header copy calls: a thread has no trace until one is attached.
package d7;

/** A way of carrying a trace's context in request headers; subclasses name the header. */
public abstract class TraceFormat {
}
