// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package sdk;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The shared thread pool for disk and network work. */
public final class Pools {
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    private Pools() {
    }

    public static Executor io() {
        return IO;
    }
}
