package app.syvara;

/**
 * The callback that the Wi-Fi settings step of the connection guide hands to its SsidTitleView.
 * The view keeps no callback and calls nothing on it (the step moves on through the activity's
 * own buttons), so it declares no method.
 */
public interface SsidSelectCallback {
}
