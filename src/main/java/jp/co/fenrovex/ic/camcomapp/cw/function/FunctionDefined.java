/*
 * Message codes placed in Message.what; GpsFunctionResultReceiver maps each broadcast status to
 * one of them for the handler to act on.
 */
package jp.co.fenrovex.ic.camcomapp.cw.function;

public class FunctionDefined {

    public static final int DIALOG_SHOW = 1001;
    public static final int DIALOG_CLOSE = 1002;
    public static final int DIALOG_PROGRESS = 1003;
    public static final int DIALOG_COMPLETE = 1004;
    public static final int DIALOG_CANCEL = 1005;
    public static final int DIALOG_CARDLOCK = 1006;
    public static final int IMAGE_COUNT = 1007;
}
