package app.coroutines;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/** Starts work on a dispatcher: newScope names where, startAsync runs the work there and gives its future result. */
public final class ScopeFactory {
    private ScopeFactory() {
    }

    public static Executor newScope(Executor dispatcher) {
        return dispatcher;
    }

    public static FutureTask startAsync(Executor scope, Callable work) {
        FutureTask task = new FutureTask(work);
        scope.execute(task);
        return task;
    }
}
