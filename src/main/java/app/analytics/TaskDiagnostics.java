package app.analytics;

import android.util.Log;

/**
 * The analytics code's own log: one LogSite per level, each writing to the Android log under
 * "CC_ANALYTICS" with up to three values after the message.
 */
public final class TaskDiagnostics {
    public final LogSite errorLog = new LogSite(this, Log.ERROR, true, false);
    public final LogSite warnLog = new LogSite(this, Log.WARN, true, false);
    public final LogSite infoLog = new LogSite(this, Log.INFO, false, false);
    public final LogSite detailLog = new LogSite(this, Log.DEBUG, false, false);
    public final LogSite verboseLog = new LogSite(this, Log.VERBOSE, false, false);

    public void log(int level, boolean remote, boolean persist, String message, Object first, Object second, Object third) {
        Log.println(level, "CC_ANALYTICS", formatMessage(false, message, first, second, third));
    }

    /** "message: first, second, third" with the null values left out. */
    public static String formatMessage(boolean quoted, String message, Object first, Object second, Object third) {
        StringBuilder text = new StringBuilder(message != null ? message : "");
        String separator = ": ";
        for (Object value : new Object[]{first, second, third}) {
            if (value != null) {
                text.append(separator);
                text.append(quoted && value instanceof String ? "'" + value + "'" : String.valueOf(value));
                separator = ", ";
            }
        }
        return text.toString();
    }
}
