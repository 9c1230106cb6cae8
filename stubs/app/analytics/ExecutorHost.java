// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.analytics;

/** The measurement code's process-wide parts; logger is its log. */
public final class ExecutorHost {
    public final TaskDiagnostics logger = new TaskDiagnostics();

    /** Throws when a part is not set up yet. */
    public static void ensureInitialized(Object part) {
        if (part == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
