// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package app.support;

/** Told whether a logged event was taken for upload (null) or why not. */
public interface ScheduleCallback {
    void onSchedule(Exception error);
}
