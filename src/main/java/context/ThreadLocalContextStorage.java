package context;

/** Keeps each thread's current trace context (none until one is attached). */
public final class ThreadLocalContextStorage {
    public static final ThreadLocal<TraceContext> LOCAL = new ThreadLocal<>();

    private ThreadLocalContextStorage() {
    }
}
