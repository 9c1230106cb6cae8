/*
 * Lists the identifiers for the messages, dialogs, prompts and status displays that the message
 * layer handles, one constant per case. They are grouped by screen or feature: settings, BLE,
 * capture, download, GPS, help, image list, shared functions, the top screen, external apps and
 * the usage survey. CCMessageAgent keeps one of these as its key and puts it into the parameters
 * built in its dialog callbacks, so listeners can tell which message opened, produced a result or
 * closed.
 */
package jp.co.fenrovex.ic.cameraconnect.message;

/**
 * The constants carry no explicit values, so each is identified by its name and its declaration
 * position. MSG_ID_INVALID_VALUE is declared first and has ordinal 0. Inserting, removing or
 * reordering entries shifts ordinal() values and the order returned by values(), which affects any
 * code that stores or compares those. Renaming a constant changes the string that valueOf() and
 * name() use, so names have to be kept exactly as written, including unusual spellings.
 */
public enum CCMessageId {
    /** 異常値:MESSAGE ID */
    MSG_ID_INVALID_VALUE,

    /** 設定:カメラ名称設定メッセージ */
    MSG_ID_SETTING_DEVICE_NAME,
    /** 設定:メッセージ表示リセットメッセージ */
    MSG_ID_SETTING_MESSAGE_RESET,
    /** 設定:ログ出力メッセージ */
    MSG_ID_SETTING_LOG_OUTPUT,
    /** 設定:ログ出力（Dump）メッセージ */
    MSG_ID_SETTING_LOG_DUMP,

    /** BLEレンズ注意:レンズ制限注意メッセージ */
    MSG_ID_BLE_LENS_CAUTION,

    /** BLEダイアログ:メッセージダイアログ */
    MSG_ID_BLE_MESSAGE_DIALOG,
    /** BLEダイアログ:オート電源OFF */
    MSG_ID_BLE_POWER_OFF,
    /** BLEダイアログ:設定変更ダイアログ */
    MSG_ID_CAMSET_SETTING_DIALOG,
    /** BLEダイアログ:タグ書き込み成功 */
    MSG_ID_CAMSET_TAG_REWRITE_SUCCESS,
    /** BLEダイアログ:タグ書き込み失敗 */
    MSG_ID_CAMSET_TAG_REWRITE_FAIL,
    /** BLEダイアログ:タグ書き込み済み */
    MSG_ID_CAMSET_TAG_REWRITE_ALREADY,
    /** BLEダイアログ:タグ書き込み非対応 */
    MSG_ID_CAMSET_TAG_REWRITE_UNSUPPORTED,
    /** BLEダイアログ:タグ書き込み再タッチ要求 */
    MSG_ID_CAMSET_TAG_REWRITE_NEED_RETOUCH,
    /** BLEダイアログ:タグ書き込みリセットボタン */
    MSG_ID_CAMSET_TAG_REWRITE_RESET_BTN,
    /** BLEダイアログ:タグ書き込みボタン */
    MSG_ID_CAMSET_TAG_REWRITE_BTN,

    /** 撮影:共通メッセージ */
    MSG_ID_CAPTURE_COMMON,
    /** 撮影:ライブビュー設定メッセージ */
    MSG_ID_CAPTURE_LIVE_VIEW_SETTING,
    /** 撮影:デジタルズームメッセージ */
    MSG_ID_CAPTURE_DIGITAL_ZOOMING,
    /** 撮影:動画記録中追加メッセージ */
    MSG_ID_CAPTURE_MOV_RECORDING,
    /** 撮影:動画設定メッセージ */
    MSG_ID_CAPTURE_RECORD_QUALITY,
    /** 撮影:撮影画面削除メッセージ */
    MSG_ID_CAPTURE_REMOVE_CAPTURE_SCREEN,
    /** 撮影:画質設定パラメータ */
    MSG_ID_CAPTURE_PARAM_QUALITY,
    /** 撮影:サイレント設定パラメータ */
    MSG_ID_CAPTURE_PARAM_SOUND,
    /** 撮影:動画記録中追加済みのパラメータ */
    MSG_ID_CAPTURE_PARAM_MOV_RECORDING,
    /** 撮影:MY PZ メッセージダイアログ */
    MSG_ID_CAPTURE_PZA_MESSAGE_DIALOG,
    /** 撮影:記録カード容量不足メッセージ */
    MSG_ID_CAPTURE_RECORD_CARD_FULL,
    /** 撮影:AFフレーム表示設定メッセージ */
    MSG_ID_CAPTURE_AF_CUSTOMIZED,
    /** 撮影:端末撮影ダイアログ */
    MSG_ID_CAPTURE_LOCAL_DIALOG,

    /** DL:キャンセルダイアログ（保存） */
    MSG_ID_DOWNLOAD_CANCEL_SAVING,
    /** DL:キャンセルダイアログ（共有） */
    MSG_ID_DOWNLOAD_CANCEL_SHARE,
    /** DL:メッセージダイアログ */
    MSG_ID_DOWNLOAD_MESSAGE_DIALOG,
    /** DL:切断確認ダイアログ */
    MSG_ID_DOWNLOAD_DISCONNECT_JUDGEMENT,
    /** GPS 記録開始状態 */
    MSG_ID_GPS_STARING_RECORD,
    /** GPS 記録停止状態 */
    MSG_ID_GPS_STOPPING_RECORD,
    /** GPS 起動状態 */
    MSG_ID_GPS_SERVICE_ENABLE,
    /** GPS 送信状態 */
    MSG_ID_GPS_SEND_PROGRESS,
    /** GPS 測位状態 */
    MSG_ID_GPS_SEARCHING_INDICATOR,
    /** GPS メッセージダイアログ */
    MSG_ID_GPS_MESSAGE_DIALOG,
    /** GPS 外部アプリ連携エラー */
    MSG_ID_GPS_EXTERNAL_APP_ERR_IF_NEED,
    /* GPS 送信結果 */
    MSG_ID_GPS_SENT_RESULT,

    /** ヘルプ:BLEカメラ選択メッセージリング */
    MSG_ID_HELP_BLE_CAMERA_SELECT,
    /** ヘルプ:ペアリングメッセージリング */
    MSG_ID_HELP_BLE_PAIRING,
    /** ヘルプ:終了確認 */
    MSG_ID_HELP_CLOSING_JUDGEMENT,
    /** ヘルプ:接続履歴削除メッセージダイアログ */
    MSG_ID_HELP_DELETE_HISTORY,
    /** ヘルプ共通:メッセージダイアログ */
    MSG_ID_HELP_MESSAGE_DIALOG,
    /** ヘルプ:WiFi接続設定消去エラー */
    MSG_ID_HELP_WIFI_CONFIG_REMOVE_ERROR,
    /** ヘルプ:WiFiサービス無効メッセージ */
    MSG_ID_HELP_WIFI_SERVICE_ENABLE,
    /** ヘルプ:WiFiハンドオーバ停止メッセージダイアログ */
    MSG_ID_HELP_WIFI_HANDOVER,
    /** ヘルプ:カメラ操作案内メッセージダイアログ */
    MSG_ID_HELP_CUSTOM_MESSAGE_DIALOG,

    /** 画像一覧:削除エラーメッセージ */
    MSG_ID_IMAGE_DELETE_ERROR,
    /** 画像一覧:動画記録中追加メッセージ */
    MSG_ID_IMAGE_MOV_RECORDING,
    /** 画像一覧:削除確認メッセージ */
    MSG_ID_IMAGE_DELETE_CERTIFICATION,
    /** 画像一覧:カード選択メッセージ */
    MSG_ID_IMAGE_CARD_SELECT,
    /** 画像一覧:GPS情報削除確認メッセージ */
    MSG_ID_IMAGE_DELETE_GPS_INFO,
    /** 画像一覧:フィルタ選択メッセージ */
    MSG_ID_IMAGE_FILTER_SELECT,
    /** 画像一覧:ジャンプ選択メッセージ */
    MSG_ID_IMAGE_JUMP_SELECT,
    /** 画像一覧:リサイズ選択メッセージ */
    MSG_ID_IMAGE_RESIZE_SELECT,
    /** 画像一覧:自動変換設定確認メッセージ */
    MSG_ID_IMAGE_SETTING_TRANSCODE,
    /** 画像一覧:ソート選択メッセージ */
    MSG_ID_IMAGE_SORT_SELECT,
    /** 画像一覧:リサイズ選択メッセージ(ファイル保存用) */
    MSG_ID_IMAGE_RESIZE_SELECT_AT_SAVING,
    /** 画像一覧:チェックボックスチェックメッセージ */
    MSG_ID_IMAGE_CHECKBOX_ITEM,
    /** 画像一覧:メッセージダイアログ */
    MSG_ID_IMAGE_MESSAGE_DIALOG,
    /** 画像一覧:外部連携メッセージ */
    MSG_ID_IMAGE_EXTERNAL_LINK_START,
    /** 画像一覧:ダウンロード状態表示 */
    MSG_ID_IMAGE_DOWNLOAD_STATE,

    /** 機能共通:GPS情報送信確認メッセージ */
    MSG_ID_MESSAGE_GPS_CERTIFICATION,
    /** 機能共通:ストレージ容量確認メッセージ */
    MSG_ID_MESSAGE_STORAGE_CERTIFICATION,

    /** TOP:ストレージエラーメッセージ */
    MSG_ID_TOP_STORAGE_ERROR,
    /** TOP:BLEカメラ選択メッセージ */
    MSG_ID_TOP_BLE_CAMERA_SELECT,
    /** TOP:BLEサービス無効メッセージ */
    MSG_ID_TOP_BLE_SERVICE_ENABLE,
    /** TOP:ペアリングメッセージ */
    MSG_ID_TOP_BLE_PAIRING,
    /** TOP:BLEレンズ制限注意メッセージ */
    MSG_ID_TOP_BLE_LENS_CAUTION,
    /** TOP:再生モード遷移メッセージ */
    MSG_ID_TOP_BLE_PLAYBACK_START,
    /** TOP:BLE接続待機メッセージ */
    MSG_ID_TOP_BLE_STATE,
    /** TOP:常時起動待機メッセージ */
    MSG_ID_TOP_BLE_WAIT_PROGRESS,
    /** TOP:GPS転送判定メッセージ */
    MSG_ID_TOP_GPS_SEND_JUDGEMENT,
    /** TOP:接続案内メッセージ */
    MSG_ID_TOP_GUIDE_CONNECTION,
    /** TOP:ライブ連携レンズ注意メッセージ */
    MSG_ID_TOP_LIVE_LENS_CAUTION,
    /** TOP:切断確認メッセージ */
    MSG_ID_TOP_DISCONNECT_JUDGEMENT,
    /** TOP:外部アプリ連携起動メッセージ */
    MSG_ID_TOP_EXTERNAL_LINK_START,
    /** TOP:外部アプリから戻ったメッセージ*/
    MSG_ID_TOP_EXTERNAL_LINK_FINISH,
    /** TOP:地図アプリから戻ったメッセージ*/
    MSG_ID_TOP_EXTERNAL_LINK_REPLACE,
    /** TOP:メッセージダイアログ */
    MSG_ID_TOP_MESSAGE_DIALOG,
    /** TOP:BLEタグ書き込みメッセージ */
    MSG_ID_TOP_TAG_REWRITE,
    /** TOP:WiFiペアリングメッセージ */
    MSG_ID_TOP_WIFI_PAIRING,
    /** TOP:WiFi接続設定消去エラー */
    MSG_ID_TOP_WIFI_CONFIG_REMOVE_ERROR,
    /** TOP:WiFiサービス無効メッセージ */
    MSG_ID_TOP_WIFI_SERVICE_ENABLE,
    /** TOP:ダウンロード（WiFi）状態表示メッセージ */
    MSG_ID_TOP_DOWNLOAD_STATE,
    /** TOP:自動変換設定メッセージ */
    MSG_ID_TOP_AUTO_TRANS_SETTING,
    /** TOP:メッセージ一覧表示メッセージ*/
    MSG_ID_TOP_MESSAGE_VIEW,
    /** TOP:定型再生メッセージ*/
    MSG_ID_TOP_MOVIE_PLAYER,
    /** TOP:利用許諾内容(EULA)メッセージ */
    MSG_ID_TOP_EULA_VIEW,
    /** TOP:Wifi HandOverメッセージ */
    MSG_ID_TOP_WIFI_HANDOVER,
    /** TOP:AutoTransがONの時再接続メッセージ */
    MSG_ID_TOP_CYREREL_IS_ON,

    /** 外部アプリエラーメッセージ */
    MSG_ID_COMMON_EXTERNAL_ERR,

    /** アプリ共通:外部アプリ選択メッセージ */
    MSG_ID_COMMON_EXTERNAL_APP_SELECT,
    /** アプリ共通:外部アプリインストールメッセージ */
    MSG_ID_COMMON_EXTERNAL_APP_INSTALL,

    /** 同意取得(アンケート回答) */
    MSG_ID_USAGESURVEY_VIEW,
}
