package app.gpslog;

import android.database.sqlite.SQLiteDatabase;

import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;

import app.gpslog2.GpsLogDatabase;

/**
 * Task that either completes the walk-through or deletes the stored GPS log
 * data and terms, using the <code>ApplicationContext</code> for the database.
 *
 */
public final class GpsLogClearTask implements Runnable {

    /**
     * Owning activity.
     */
    public final CCWalkThroughActivity activity;

    /**
     * Task ID.
     */
    public final int kind;

    /**
     * Constructor.
     *
     * @param activity  owning activity
     * @param kind  Task ID
     */
    public GpsLogClearTask(CCWalkThroughActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Kind 0 only completes the walk-through; every other kind clears both GPS log tables.
        switch (kind) {
            case 0:
                activity.completeWalkThrough();
                break;
            default:
                // Each table gets its own handle, closed in finally, so a failed delete on the
                // first table still lets the second be cleared.
                SQLiteDatabase db = GpsLogDatabase.getInstance(activity.getApplicationContext()).getReadableDatabase();
                try {
                    // A null where clause deletes every row in the table.
                    db.delete("CCGpsLogData", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }
                // A new handle is taken because the previous one was closed above.
                SQLiteDatabase db1 =
                        GpsLogDatabase
                                .getInstance(activity.getApplicationContext())
                                .getReadableDatabase();
                try {
                    db1.delete("CCGpsLogTerm", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db1.close();
                }
                break;
        }
    }
}
