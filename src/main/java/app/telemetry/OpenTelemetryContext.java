/*
 * Chooses a context manager once, at class load: it prefers the shim class found by name and falls
 * back to a local OpenTelemetryContextManager when that class is absent. currentContext returns
 * the calling thread's trace context, or ROOT when the thread has none, wrapped in a PushPayload.
 */
package app.telemetry;

import context.ThreadLocalContextStorage;
import context.TraceContext;

import helpers.ContextManagerLoader;

import payload.PushPayload;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class OpenTelemetryContext {

    public static final Logger logger = Logger.getLogger(OpenTelemetryContext.class.getName());

    public static final OpenTelemetryContextManager contextManager;

    static {
        ClassLoader classLoader = OpenTelemetryContextManager.class.getClassLoader();
        OpenTelemetryContextManager manager;
        try {
            // Class.forName with initialize set to true runs the shim's static initialisation
            // before the instance is created.
            manager = (OpenTelemetryContextManager) ContextManagerLoader.newInstance(Class.forName(
                            "io.opentelemetry.opencensusshim.OpenTelemetryContextManager", true, classLoader), OpenTelemetryContextManager.class);
        } catch (ClassNotFoundException e) {
            // A missing shim is logged only at FINE level.
            logger.log(
                    Level.FINE,
                    "Couldn't load"
                            + " full implementation for OpenTelemetry context manager, now loading original"
                            + " implementation.",
                    e);
            manager = new OpenTelemetryContextManager();
        }
        contextManager = manager;
    }

    public static PushPayload currentContext() {
        // The context comes from thread-local storage, so each thread sees its own value.
        TraceContext current = ThreadLocalContextStorage.LOCAL.get();
        if (current == null) {
            current = TraceContext.ROOT;
        }
        TraceContext resolved = current == null ? TraceContext.ROOT : current;
        return new PushPayload(2, resolved);
    }
}
