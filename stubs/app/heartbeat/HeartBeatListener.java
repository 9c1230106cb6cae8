// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package app.heartbeat;

/** Told each time the app is used, so a heart beat for today is recorded. */
public interface HeartBeatListener {
    void recordHeartBeat();
}
