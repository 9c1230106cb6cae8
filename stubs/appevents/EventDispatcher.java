// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package appevents;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import state.StateHolder;

/**
 * The queue of app events waiting to be sent, worked on one thread (singleThreadExecutor).
 * Facebook's event servers can't be reached here, so the events stay in pending.
 */
public final class EventDispatcher {
    public static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public static StateHolder collection;
    public static final ArrayList<AppEventRecord> pending = new ArrayList<>();

    private EventDispatcher() {
    }

    /** Queues the event; runs on singleThreadExecutor. */
    public static void add(AppEventParams params, AppEventRecord record) {
        synchronized (pending) {
            pending.add(record);
        }
    }
}
