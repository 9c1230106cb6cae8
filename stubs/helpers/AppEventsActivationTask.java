// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package helpers;

import android.util.Log;

/**
 * Logs the app-activation event for the Facebook app id in payload. Facebook's event servers can't
 * be reached here, so the event goes to the log.
 */
public final class AppEventsActivationTask implements Runnable {
    public final String payload;
    public final int kind;

    public AppEventsActivationTask(String payload, int kind) {
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        Log.i("AppEvents", "fb_mobile_activate_app for " + payload);
    }
}
