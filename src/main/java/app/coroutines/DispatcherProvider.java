package app.coroutines;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Where background work runs: BACKGROUND is a shared pool of worker threads. */
public final class DispatcherProvider {
    public static final Executor BACKGROUND = Executors.newCachedThreadPool();

    private DispatcherProvider() {
    }
}
