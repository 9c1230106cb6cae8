// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package sdkinternal;

import android.util.Log;

import sdk.LogLevel;

/** The SDK's log: one line per call, tagged with the SDK area. */
public final class Logger {
    public static final Logger instance = new Logger();

    private Logger() {
    }

    public void log(LogLevel level, String tag, String message) {
        Log.i(tag, level.name() + ": " + message);
    }
}
