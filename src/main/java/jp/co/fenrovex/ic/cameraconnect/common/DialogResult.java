package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * ダイアログ結果を表現する列挙型。
 *
 * <p>
 * {@link CommonDialog#result} が保持する値。
 * ダイアログでの選択操作の結果を <code>OK</code> / <code>CANCEL</code> で表す。
 * 選択前の場合は <code>UNKNOWN</code>。
 * {@link CommonDialog#showDialog} の呼び出しによって <code>UNKNOWN</code> に初期化される。
 * </p>
 */
public enum DialogResult {
    /**
     * Declaration order fixes each ordinal: CANCEL 0, OK 1, UNKNOWN 2.
     */
    CANCEL,
    OK,
    UNKNOWN,
}
