package app.livestream.listener;

/** What the live-stream confirmation panel reports its choice to (LiveStreamCallback). */
public interface LiveStreamEventListener {
}
