/*
 * Single-method callback with no arguments; StatusMessageAction implements it.
 */
package app.transfer;

public interface SimpleCallback {
    void onAction();
}
