package routing;

import java.util.HashMap;

import app.concurrent.InterruptibleTask;

/**
 * Runs the live-stream screens' network requests, each on its own background thread under a
 * name (e.g. "twitch_request_user_info"): a new request under a name that is still running marks
 * the older one interrupted, so only the newest one reports back.
 */
public final class EventRouter {
    private static final HashMap<String, Runnable> running = new HashMap<>();

    private EventRouter() {
    }

    public static void post(final String name, final Runnable task) {
        synchronized (running) {
            Runnable previous = running.put(name, task);
            if (previous instanceof InterruptibleTask) {
                ((InterruptibleTask) previous).interrupted = true;
            }
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (running) {
                        if (running.get(name) == task) {
                            running.remove(name);
                        }
                    }
                }
            }
        }, name);
        thread.start();
    }
}
