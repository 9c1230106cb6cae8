package app.syvara;

/**
 * Guide steps in flow order, with NONE at ordinal 0. Reordering changes ordinal() values.
 */
public enum GuideStep {
    NONE,
    SELECT_MODEL, 				// 接続カメラ選択
    SELECT_CONNECT_TYPE, 		// 接続方法選択
    SELECT_RECONNECT_TYPE,
    PERMISSION_CHECK,
    GUIDE_BLE,					// BLE接続ガイド
    GUIDE_BLE_DETAIL,			// BLE 接続確認用の詳細確認画面
    GUIDE_USB,					// USB接続ガイド
    GUIDE_NFC,					// NFC接続ガイド
    GUIDE_WIFI_CAMERA, 			// Wi-Fi接続ガイド （カメラ側の設定）
    GUIDE_WIFI_OS_SETTING, 		// Wi-Fi接続ガイド （OS側の設定）
    PRE_COMPLETED, // 接続後事前処理
    COMPLETED       			// 接続完了
}
