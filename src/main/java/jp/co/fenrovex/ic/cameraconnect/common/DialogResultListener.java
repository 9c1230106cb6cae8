package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * Receives the result of a dialog: errorId 1 when it was accepted, and the button chosen.
 */
public interface DialogResultListener {
    void onDialogResult(CCError error, int which);
}
