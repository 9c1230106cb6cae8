// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package app.heartbeat;

import tasks.Task;

/** Reads out the recorded heart beats as one encoded string (the task's result). */
public interface DetailsCallback {
    Task getEncodedHeartBeats();
}
