package jp.co.fenrovex.ic.cameraconnect.gps;

/**
 * One GPS logging period: start and end time in milliseconds, stored as a row of the
 * CCGpsLogTerm table.
 */
public class CCGpsLogTerm {

    /** Column names of the CCGpsLogTerm table. */
    public static final String keyStart = "start";
    public static final String keyEnd = "end";

    private long mStart = 0;
    private long mEnd = 0;

    public long getStart() {
        return mStart;
    }

    public void setStart(long start) {
        mStart = start;
    }

    public long getEnd() {
        return mEnd;
    }

    public void setEnd(long end) {
        mEnd = end;
    }

    /** The time in the form the GPS log records use in their log text. */
    public static String getDateString(long time) {
        return CCGpsLogData.getDateString(time);
    }
}
