package app.support;

/** Told whether a logged event was taken for upload (null) or why not. */
public interface ScheduleCallback {
    void onSchedule(Exception error);
}
