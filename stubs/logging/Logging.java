// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package logging;

import android.util.Log;

/** Log lines of the event uploader, tagged "TRuntime." plus the component. */
public final class Logging {
    private Logging() {
    }

    public static void debug(String tag, String format, Object argument) {
        String fullTag = "TRuntime." + tag;
        if (Log.isLoggable(fullTag, Log.DEBUG)) {
            Log.d(fullTag, String.format(format, argument));
        }
    }

    public static void error(String tag) {
        Log.e("TRuntime." + tag, "Couldn't send the events");
    }
}
