package app.telemetry;

/** The context manager of the trace library: the plain one, unless a fuller one is on the class path. */
public class OpenTelemetryContextManager {
}
