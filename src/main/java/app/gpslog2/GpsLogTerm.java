package app.gpslog2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One GPS logging period, a row of the CCGpsLogTerm table (start and end time in milliseconds;
 * end 0 while the period is still open).
 */
public final class GpsLogTerm {
    public long startTime;
    public long endTime;

    /** The time as the GPS log's own log lines show it. */
    public static String getDateString(long time) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }
}
