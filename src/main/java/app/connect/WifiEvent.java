package app.connect;

/**
 * Wi-Fi状態イベント
 */
public enum WifiEvent {
    /**
     * Wi-Fiオン
     */
    WIFI_ON,
    /**
     * Wi-Fi状態変化
     */
    WIFI_CHANGED_STATUS,
    /**
     * Wi-Fi接続完了
     */
    WIFI_JOINED,
    /**
     * Wi-Fi状態：カメラアクセスポイント接続中
     */
    WIFI_CHANGING_TO_CAMERA_AP,
    /**
     * Wi-Fi状態：カメラアクセスポイント接続完了
     */
    WIFI_CAMERA_AP_JOINED,
}
