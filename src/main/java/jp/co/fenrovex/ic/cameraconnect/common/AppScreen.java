package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * アプリ画面定義の列挙
 */
public enum AppScreen {
    // アプリ メイン画面
    IMAGE,
    /**
     * Ordinals follow declaration order, so inserting an entry shifts every later ordinal.
     */
    CAPTURE,
    AUTO_TRANSFER,
    BLE_REMOCON,
    GPS_LINK,
    GPS_BLE,

    // アプリ 基本操作
    DATETIME_SETTING,
    INSTRUCTION_MANUAL,
    LIVE_STREAM,
    CAMERA_WIFI_SETTING,
    NORDATRA,

    // アプリ 設定
    SETTING,
    SETTING_CAMERA_LIST,
    CUSTOM_PICTURE,

    // アプリ ご利用案内
    HELP,
    APP_CTP,
    APP_IMAGE_CANON,
    APP_SPL,
    APP_NNUT,
    APP_WEBCAM,
    APP_CANON_CLUB,

    // - カメラ新規登録
    CONNECT_NEW_CAMERA,
    // - 再接続
    RECONNECT_CAMERA,
}
