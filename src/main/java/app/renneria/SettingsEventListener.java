package app.renneria;

/**
 * A screen that shows the account state and is refreshed once the account's user information has
 * been fetched (ActionRunnable kind 11).
 */
public interface SettingsEventListener {
}
