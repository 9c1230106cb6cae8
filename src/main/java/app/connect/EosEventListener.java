package app.connect;

import com.fenrovex.eos.CameraMode;

/**
 * カメライベントリスナ
 */
public interface EosEventListener {
    /**
     * ステータス変更
     *
     * @param state 状態コード
     */
    void onStatus(int state);
    /**
     * カメラ通知
     *
     * @param event イベント変化
     */
    void onCameraEvent(CameraMode event);
}
