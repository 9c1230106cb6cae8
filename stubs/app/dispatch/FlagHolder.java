// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package app.dispatch;

import java.util.concurrent.Executor;

/** The executor that components are given: it runs their tasks on the registered executor. */
public final class FlagHolder implements Executor {
    private final Executor delegate;

    public FlagHolder(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        delegate.execute(task);
    }
}
