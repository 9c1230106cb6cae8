// Stand-in for the trace-context library (OpenTelemetry/Cloud Trace context) that the app's trace-header copy calls: a thread has no trace until one is attached.
package app.telemetry;

/** The context manager of the trace library: the plain one, unless a fuller one is on the class path. */
public class OpenTelemetryContextManager {
}
