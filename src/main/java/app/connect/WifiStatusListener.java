package app.connect;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * Wi-Fi接続状態リスナ
 */
public interface WifiStatusListener {
    /**
     * 処理状態の通知
     *
     * @param state 処理状態
     */
    void onStateChanged(ConnectionPhase state);
    /**
     * 処理状態の通知（進捗表示）
     *
     * @param state 処理状態
     */
    void onProgress(int state);
    /**
     * エラーの通知
     *
     * @param error エラーコード
     */
    void onError(AccountCheckResult error);
}
