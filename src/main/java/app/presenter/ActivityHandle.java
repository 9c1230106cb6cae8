package app.presenter;

/**
 * The screen that a Facebook page-list request reports to (the live-stream screen).
 */
public interface ActivityHandle {
}
