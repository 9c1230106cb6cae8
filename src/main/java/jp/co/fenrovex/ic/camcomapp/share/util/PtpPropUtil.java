/*
 * Holds one process-wide select mode, PUSH_MODE or NFC_MODE, defaulting to NFC_MODE; every caller
 * shares it, and it lives only in this static field.
 */
package jp.co.fenrovex.ic.camcomapp.share.util;

/**
 * PTPプロパティ操作共有クラス
 */
public class PtpPropUtil {

    // 選択モード
    private static SelectMode selectMode = SelectMode.NFC_MODE;

    /**
     * 選択モードを取得する
     * @return 選択モード
     */
    public static SelectMode getSelectMode() {
        return selectMode;
    }

    /**
     * 選択モードを保存する
     * @param mode 選択モード
     */
    public static void setSelectMode(SelectMode mode) {
        selectMode = mode;
    }

    /**
     * 選択モード列挙型
     */
    public enum SelectMode {
        PUSH_MODE,
        NFC_MODE,
    }
}
