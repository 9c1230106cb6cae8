/*
 * Single no-argument callback that implementers run through onDismiss.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

public interface TopDismissListener {
    void onDismiss();
}
