/*
 * Single-method callback that WifiConfirmPasswordView stores through its setSelectCallback setter.
 */
package app.callbacks;

public interface ConfirmCallback {
    void onConfirm();
}
