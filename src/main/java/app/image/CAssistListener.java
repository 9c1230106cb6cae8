package app.image;

/**
 * 拡張アシスト画面リスナー
 */
public interface CAssistListener {

    /**
     * 値変更通知
     */
    void onValueChanged(int property, int index);

    /**
     * 透過状態変更通知
     */
    void onTransparentChanged(boolean flag);
}
