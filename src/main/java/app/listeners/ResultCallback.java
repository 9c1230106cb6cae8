/*
 * Single-method callback that hands a boolean result back to whoever registered it.
 */
package app.listeners;

public interface ResultCallback {
    void onResult(boolean value);
}
