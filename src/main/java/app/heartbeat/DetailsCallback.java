package app.heartbeat;

import tasks.Task;

/** Reads out the recorded heart beats as one encoded string (the task's result). */
public interface DetailsCallback {
    Task getEncodedHeartBeats();
}
