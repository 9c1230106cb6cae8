package app.session;

/** A running session with a cancel button. */
public interface SessionHandler {
    void onCancelClick();
}
