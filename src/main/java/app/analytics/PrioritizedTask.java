/*
 * A FutureTask that can be ordered, so that a priority queue runs urgent tasks before non-urgent
 * ones and, within the same urgency, lower indices first. Each instance takes its index from the
 * shared TaskExecutor.indexCounter when it is built, so the order follows creation order across
 * all tasks. A failure passed to setException is logged with the task's description before it is
 * stored. Every diagnostic goes through the owner's host logger.
 */
package app.analytics;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class PrioritizedTask extends FutureTask implements Comparable {
    public final String description;
    public final long index;
    public final TaskExecutor owner;
    public final boolean urgent;

    public PrioritizedTask(TaskExecutor taskExecutor, Callable callable, boolean urgent) {
        super(callable);
        this.owner = taskExecutor;
        // getAndIncrement hands out the value before the increment. Reaching Long.MAX_VALUE is
        // logged because the next increment wraps the counter to Long.MIN_VALUE.
        this.index = TaskExecutor.indexCounter.getAndIncrement();
        this.description = "Task exception on worker thread";
        this.urgent = urgent;
        if (this.index == Long.MAX_VALUE) {
            TaskDiagnostics logger = taskExecutor.host.logger;
            ExecutorHost.ensureInitialized(logger);
            logger.errorLog.log("Tasks index overflow");
        }
    }

    // Urgent tasks come first, then tasks in submission order.
    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        PrioritizedTask prioritizedTask = (PrioritizedTask) obj;
        if (prioritizedTask.urgent != this.urgent) {
            // Urgency decides the order before the index does: an urgent task compared with a
            // non-urgent one returns -1 whatever their indices.
            return this.urgent ? -1 : 1;
        }
        long otherIndex = prioritizedTask.index;
        long ownIndex = this.index;
        if (ownIndex >= otherIndex) {
            if (ownIndex > otherIndex) {
                return 1;
            }
            TaskDiagnostics logger = this.owner.host.logger;
            ExecutorHost.ensureInitialized(logger);
            // Equal indices are reported as a tie (0) and logged as a warning.
            logger.warnLog.logWithObject(ownIndex, "Two tasks share the same index. index");
            return 0;
        }
        return -1;
    }

    @Override // java.util.concurrent.FutureTask
    public final void setException(Throwable throwable) {
        TaskDiagnostics logger = this.owner.host.logger;
        ExecutorHost.ensureInitialized(logger);
        // The failure is logged before it is stored. For Callable-built tasks the description is
        // the fixed message set in the constructor.
        logger.errorLog.logWithObject(throwable, this.description);
        super.setException(throwable);
    }

    public PrioritizedTask(TaskExecutor taskExecutor, Runnable runnable, boolean urgent, String description) {
        // The Runnable form completes with a null result.
        super(runnable, null);
        this.owner = taskExecutor;
        this.description = description;
        this.index = TaskExecutor.indexCounter.getAndIncrement();
        this.urgent = urgent;
        if (this.index == Long.MAX_VALUE) {
            TaskDiagnostics logger = taskExecutor.host.logger;
            ExecutorHost.ensureInitialized(logger);
            logger.errorLog.log("Tasks index overflow");
        }
    }
}
