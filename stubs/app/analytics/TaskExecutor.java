// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.analytics;

import java.util.concurrent.atomic.AtomicLong;

/** Runs the measurement code's tasks on its worker; indexCounter numbers the tasks in the order they were made. */
public final class TaskExecutor {
    public static final AtomicLong indexCounter = new AtomicLong(Long.MIN_VALUE);

    public final ExecutorHost host;

    public TaskExecutor(ExecutorHost host) {
        this.host = host;
    }
}
