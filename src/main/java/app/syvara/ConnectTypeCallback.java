/*
 * Lets a listener receive the chosen connection type or a cancellation.
 */
package app.syvara;

public interface ConnectTypeCallback {
    void onTypeSelected(ConnectionType type);
    void onCancel();
}
