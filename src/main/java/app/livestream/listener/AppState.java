package app.livestream.listener;

/**
 * What a live stream view is bound to (e.g. ActivityBinding, holding the live stream screen);
 * the view only keeps it.
 */
public interface AppState {
}
