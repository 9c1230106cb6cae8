package app.livestream.listener;

/** What a live-stream panel reports its buttons to (ActivityReference: the live-stream screen). */
public interface ActivityHolder {
}
