package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * タイムアウト/キャンセルコールバック。
 */
public interface TimeoutListener {

    /**
     * タイムアウト。
     */
    void onTimeout();

    /**
     * キャンセル。
     */
    void onCancel();
}
