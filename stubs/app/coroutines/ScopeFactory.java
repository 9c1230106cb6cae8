// Stand-in for the attribution measurement API (privacy sandbox) and the coroutine/future glue of the app's copy of its client, which this Android host lacks: the types and calls only, nothing in the app creates the client.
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
