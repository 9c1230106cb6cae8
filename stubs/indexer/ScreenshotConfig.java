// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package indexer;

import java.util.concurrent.atomic.AtomicBoolean;

/** Whether the view-tree indexer captures screens; off until the app's settings turn it on. */
public final class ScreenshotConfig {
    public static final ScreenshotConfig INSTANCE = new ScreenshotConfig();
    public static final AtomicBoolean enabled = new AtomicBoolean(false);

    private ScreenshotConfig() {
    }
}
