/*
 * Holds a millisecond timeout that is fixed at construction, next to a public executor field that
 * callers assign.
 */
package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class TimeoutExecutor {
    public final int timeoutMs;
    public ExecutorService executor;

    static {
        TimeUnit unit = TimeUnit.MILLISECONDS;
    }

    public TimeoutExecutor(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
}
