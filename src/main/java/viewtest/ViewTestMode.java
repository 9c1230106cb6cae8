package viewtest;

/**
 * The view the test screen shows: none yet, or the live streaming view.
 */
public enum ViewTestMode {
    NONE,
    LIVE_STREAMING
}
