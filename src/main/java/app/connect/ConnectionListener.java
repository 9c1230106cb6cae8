package app.connect;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * ネットワーク接続リスナ
 */
public interface ConnectionListener {
    /**
     * ネットワーク状態通知
     *
     * @param state 通知状態
     */
    void onStateChanged(ConnectionPhase state);

    /**
     * エラー通知
     *
     * @param error エラー内容
     */
    void onError(AccountCheckResult error);
}
