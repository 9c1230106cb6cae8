// Stand-in for the trace-context library (OpenTelemetry/Cloud Trace context) that the app's trace-header copy calls: a thread has no trace until one is attached.
package helpers;

/** Makes an instance of a class found at run time, as the given type. */
public final class ContextManagerLoader {
    private ContextManagerLoader() {
    }

    public static Object newInstance(Class implementation, Class type) {
        try {
            return implementation.asSubclass(type).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't make " + implementation.getName(), e);
        }
    }
}
