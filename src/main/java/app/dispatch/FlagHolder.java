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
