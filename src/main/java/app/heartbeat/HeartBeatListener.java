package app.heartbeat;

/** Told each time the app is used, so a heart beat for today is recorded. */
public interface HeartBeatListener {
    void recordHeartBeat();
}
