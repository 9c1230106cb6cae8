// Stand-in for Firebase's component registry internals (its executors), which the app's R8-merged classes reach under an invented name.
package app.analytics;

import java.util.concurrent.Executor;

/** An executor handed out by a component factory; kind tells which of the app's executors it is. */
public final class ExecutorHolder {
    public final int kind;
    public final Executor executor;

    public ExecutorHolder(int kind, Executor executor) {
        this.kind = kind;
        this.executor = executor;
    }
}
