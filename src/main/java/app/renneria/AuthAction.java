package app.renneria;

/**
 * What CCRenneRiaAuthenticateActivity is started for.
 */
public enum AuthAction {
    LOGIN,
    LOGOUT
}
