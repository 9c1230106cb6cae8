// Stand-in for the attribution measurement API (privacy sandbox) and the coroutine/future glue of the app's copy of its client, which this Android host lacks: the types and calls only, nothing in the app creates the client.
package app.coroutines;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Where background work runs: BACKGROUND is a shared pool of worker threads. */
public final class DispatcherProvider {
    public static final Executor BACKGROUND = Executors.newCachedThreadPool();

    private DispatcherProvider() {
    }
}
