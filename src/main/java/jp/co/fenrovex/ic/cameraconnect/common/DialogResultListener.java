package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * Receives the result of a dialog: code 1 when it was accepted, and the button chosen.
 */
public interface DialogResultListener {
    void onDialogResult(AccountCheckResult error, int which);
}
