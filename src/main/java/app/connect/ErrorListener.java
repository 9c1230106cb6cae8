package app.connect;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * Wi-Fi接続エラーリスナ
 *
 * エラーが発生したときに呼び出される
 */
public interface ErrorListener {
    /**
     * エラー通知
     *
     * @param error エラー内容
     */
    void onError(AccountCheckResult error);
}
