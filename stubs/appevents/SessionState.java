// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package appevents;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/** The app-events session: whether the app was activated, and the executor of the daily task (under getLock()). */
public final class SessionState {
    private static final Object LOCK = new Object();

    public static boolean activated;
    public static ScheduledThreadPoolExecutor executor;

    private SessionState() {
    }

    public static Object getLock() {
        return LOCK;
    }

    public static ScheduledThreadPoolExecutor getExecutor() {
        return executor;
    }
}
