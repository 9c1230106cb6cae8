/*
 * Collects usage analytics for a camera-connection app and sends them to Firebase Analytics
 * through one eagerly created singleton. initialize decides whether collection runs, using a
 * country setting and the user's survey consent. Until it sets mInitialize, each logging method
 * returns at once. Each event method turns app objects (cameras, error results, download
 * histories, scenes, views, GPS states) into short numeric codes or strings, packs them into a
 * Bundle under the PARAM_ keys and logs one EVENT_ name. Some state carries over between calls:
 * mProductId holds the last computed product ID, the tutorial fields track the current page and
 * the chosen connection method, and mCurrentSummerTime is a baseline for detecting changes.
 * setEventTestLog sends a fixed batch of sample events on a timed schedule.
 */
package jp.co.fenrovex.ic.cameraconnect.analytics;

import app.scene.AppVisibility;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.view.View;

import com.fenrovex.eos.DatabaseInfoType;
import com.fenrovex.eos.EOSBLECamera;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSItemDatabase;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.app.CCAppModeManager;
import jp.co.fenrovex.ic.cameraconnect.app.CCAppUtil;
import jp.co.fenrovex.ic.cameraconnect.capture.CaptureParam;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadHistory;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadItem;
import jp.co.fenrovex.ic.cameraconnect.external.CCExternalAppManager;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogManager;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpManager;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpPageInfo;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageManager;

/**
 * Firebase Analyticsのインターフェース
 */
public class CCAnalyticsManager {

    // イベント
    public static final String EVENT_CNCT_CONNECT_WIFI_CAMERA = "cc_cnct_connect_wifi_camera";    // カメラ接続
    /**
     * Each value here is the event name passed to logEvent. Changing a string changes the name the
     * event is recorded under, while renaming the Java constant only affects code that refers to
     * it.
     */
    public static final String EVENT_CNCT_DISCONNECT_WIFI_CAMERA = "cc_cnct_disconnect_wifi_camera";    // 接続解除
    public static final String EVENT_CNCT_WIFI_PAIRING = "cc_cnct_wifi_pairing";    // Wi-Fi認証ペアリング
    public static final String EVENT_CNCT_WIFI_RECONNECT = "cc_cnct_wifi_reconnect";    // Wi-Fiメニュー接続
    public static final String EVENT_CNCT_NFC_HAND_OVER = "cc_cnct_nfc_hand_over";    // NFCハンドオーバー
    /**
     * setEventBlePairing logs this name with a result code and the product ID built from the
     * camera's advertised USB id.
     */
    public static final String EVENT_CNCT_BLE_PAIRING = "cc_cnct_ble_pairing";    // Bluetooth認証ペアリング

    /**
     * setEventConnectBleCamera logs this name instead of EVENT_CNCT_CONNECT_BLE_CAMERA when it is
     * called with isReconnect true.
     */
    public static final String EVENT_CNCT_BLE_RECONNECT = "cc_cnct_ble_reconnect";    // Bluetooth再接続

    /**
     * Both BLE connection events carry the same two parameters, result and product_id, so
     * downstream reports can compare first connections with reconnections.
     */
    public static final String EVENT_CNCT_CONNECT_BLE_CAMERA = "cc_cnct_connect_ble_camera";// Bluetooth接続
    public static final String EVENT_CNCT_BLE_HAND_OVER = "cc_cnct_ble_hand_over";    // Bluetoothハンドオーバー

    /**
     * These top-screen names have no dedicated method in this class. The generic setEvent
     * overloads can log them by name, and setEventTestLog sends them in its second batch.
     */
    public static final String EVENT_TOP_BLE_CONFIRM = "cc_top_ble_confirm";    // 初回BT接続確認
    public static final String EVENT_TOP_BLE_SCAN = "cc_top_ble_scan";    // Bluetooth接続画面
    public static final String EVENT_TOP_NFC_REWRITE = "cc_top_nfc_rewrite";    // シェアモード接続メニュー
    public static final String EVENT_TOP_WIFI_DISCONNECT = "cc_top_wifi_disconnect";    // シェアモード解除メニュー

    /**
     * setTutorialConnectType logs this name with a connect_type string of "BLE", "Wi-Fi" or "NFC"
     * for the three first-time methods. The two history variants do not log it.
     */
    public static final String EVENT_GUIDE_SELECT_CONNECT_TYPE = "cc_guide_select_connect_type";    // チュートリアルモード選択
    public static final String EVENT_GUIDE_CLOSE = "cc_guide_close";  // チュートリアル途中終了
    public static final String EVENT_GUIDE_INPUT_NAME = "cc_guide_input_name";  // チュートリアル端末名前入力画面
    public static final String EVENT_WALK_THROUGH_SKIP = "cc_walk_through_skip";  // ウォークスルー中断ボタン押下
    public static final String EVENT_WALK_THROUGH_TO_GUIDE = "cc_walk_through_to_guide";  // ウォークスルー機能説明画面

    /**
     * The three SELECT_ screen events are logged by setTutorialConnectType the moment a method is
     * chosen. The PAIRING, CONNECT, TOUCH and COMP events further down come from
     * setEventTutorialPageChange as pages are shown.
     */
    public static final String EVENT_GUIDE_SELECT_BLE = "cc_guide_select_ble"; // カメラモードチュートリアルBLE条件確認画面
    public static final String EVENT_GUIDE_SELECT_WIFI = "cc_guide_select_wifi"; // カメラモードチュートリアルWiFi条件確認画面
    public static final String EVENT_GUIDE_SELECT_NFC = "cc_guide_select_nfc"; // カメラモードチュートリアルNFC条件確認画面
    public static final String EVENT_GUIDE_SELECT_BLE_PAIRING = "cc_guide_select_ble_pairing"; // カメラモードチュートリアルBLEペアリング画面
    public static final String EVENT_GUIDE_SELECT_WIFI_CONNECT = "cc_guide_select_wifi_connect"; // カメラモードチュートリアルSDカード挿入確認・スイッチON確認画面
    public static final String EVENT_GUIDE_SELECT_NFC_TOUCH = "cc_guide_select_nfc_touch"; // カメラモードチュートリアルNFCタッチ画面
    public static final String EVENT_GUIDE_SELECT_BLE_COMP = "cc_guide_select_ble_comp"; // カメラモードチュートリアルBLE完了画面
    public static final String EVENT_GUIDE_SELECT_WIFI_COMP = "cc_guide_select_wifi_comp"; // カメラモードチュートリアルWiFi完了画面
    public static final String EVENT_GUIDE_SELECT_NFC_COMP = "cc_guide_select_nfc_comp"; // カメラモードチュートリアルNFC完了画面
    /**
     * The history variants are for the retry tutorials reached from a popup. Their completion
     * events are logged only when the tutorial reaches an end page while mTutorialConnectType
     * still holds the matching history value.
     */
    public static final String EVENT_GUIDE_HISTORY_WIFI = "cc_guide_history_wifi"; // WiFiリトライチュートリアル
    public static final String EVENT_GUIDE_HISTORY_NFC = "cc_guide_history_nfc"; // NFCリトライチュートリアル
    public static final String EVENT_GUIDE_HISTORY_WIFI_COMP = "cc_guide_history_wifi_comp"; // WiFiリトライチュートリアル完了画面
    public static final String EVENT_GUIDE_HISTORY_NFC_COMP = "cc_guide_history_nfc_comp"; // NFCリトライチュートリアル完了画面
    /**
     * Logged by setEventTutorialPageChange when the page number drops by exactly one. The
     * page_name parameter holds the page being left, not the page arrived at.
     */
    public static final String EVENT_GUIDE_PAGE_BACK = "cc_guide_page_back"; // チュートリアル操作説明画面戻る
    public static final String EVENT_GUIDE_HO_START_PAGE = "cc_guide_ho_start_page";  // ONTHEWAY NFCチュートリアル開始ボタン押下
    public static final String EVENT_GUIDE_HO_COMP_PAGE = "cc_guide_ho_comp_page";  // ONTHEWAY NFCチュートリアル完了画面

    /**
     * Image-screen events. Only the view-mode, multi-view, save-operation, sort and filter events
     * have dedicated methods below; the others have to be logged through setEvent.
     */
    public static final String EVENT_IMAGE_MOVIE_PREVIEW = "cc_image_movie_preview"; // 単画像表示動画プレビューボタン押下
    public static final String EVENT_IMAGE_NUMBER_CAMERA = "cc_image_number_camera"; // 総画像表示複数選択
    public static final String EVENT_IMAGE_SAVE_OPERATION = "cc_image_save_operation"; // 画像ビュー保存操作方法設定
    public static final String EVENT_IMAGE_DELETE = "cc_image_delete"; // 画像削除ボタン押下
    public static final String EVENT_IMAGE_JUMP = "cc_image_jump"; // 画像へジャンプ
    public static final String EVENT_IMAGE_EDIT_RATING = "cc_image_edit_rating"; // 評価/選択の編集
    public static final String EVENT_IMAGE_SINGLE_INFO = "cc_image_single_info"; // 画像ビュー撮影情報設定

    /**
     * setEventImageSortSetting maps three database info types onto these three sort events. Any
     * other type logs nothing.
     */
    public static final String EVENT_IMAGE_SORT_DATE = "cc_image_sort_date"; // 画像ソート日付表示設定
    public static final String EVENT_IMAGE_SORT_FOLDER = "cc_image_sort_folder"; // 画像ソートフォルダ表示設定
    public static final String EVENT_IMAGE_SORT_RATING = "cc_image_sort_rating"; // 画像ソート評価表示設定
    /**
     * setEventImageFilterFiletype logs the still and movie filter events. The date filter and the
     * three change_*_setting events have no dedicated method here.
     */
    public static final String EVENT_IMAGE_FILTER_STILL = "cc_image_filter_still"; // フィルタ静止画表示設定
    public static final String EVENT_IMAGE_FILTER_MOVIE = "cc_image_filter_movie"; // フィルタ動画表示設定
    public static final String EVENT_IMAGE_FILTER_DATE = "cc_image_filter_date"; // 日付フィルタ設定
    public static final String EVENT_IMAGE_CHANGE_RESIZE_SETTING = "cc_image_change_resize_setting"; // 画像リサイズ保存設定
    public static final String EVENT_IMAGE_CHANGE_GPS_SETTING = "cc_image_change_gps_setting"; // GPS情報削除保存設定
    public static final String EVENT_IMAGE_CHANGE_MEDIA_SETTING = "cc_image_change_media_setting"; // メディア保存設定
    public static final String EVENT_IMAGE_CHANGE_MULTI_VIEW = "cc_image_change_multi_view"; // マルチビュー設定
    /**
     * setEventImageViewMode sends both single-image modes, plain and inside a group, to
     * EVENT_IMAGE_SINGLE_VIEW, and the group mode to EVENT_IMAGE_GROUP_VIEW.
     */
    public static final String EVENT_IMAGE_GROUP_VIEW = "cc_image_group_view"; // 画像グループ表示画面に遷移
    public static final String EVENT_IMAGE_SINGLE_VIEW = "cc_image_single_view"; // 画像単画像表示画面に遷移

    /**
     * Download events. setEventDownloadCancel, setEventDownloadSkip, setEventDownloadSaveEach and
     * setEventDownloadSaveImage each build their own parameter set. The open-photo event has no
     * method of its own.
     */
    public static final String EVENT_DOWNLOAD_CANCEL = "cc_download_cancel"; // ダウンロードキャンセル
    public static final String EVENT_DOWNLOAD_SKIP = "cc_download_skip"; // ダウンロードスキップ
    public static final String EVENT_DOWNLOAD_SAVE_EACH = "cc_download_save_each"; // 画像1枚毎保存完了
    public static final String EVENT_DOWNLOAD_SAVE_IMAGE = "cc_download_save_image"; // 保存可能画像のダウンロード完了
    public static final String EVENT_DOWNLOAD_OPEN_PHOTO = "cc_download_open_photo"; // ダウンロード画面からフォトアプリで画像を開く

    /**
     * setEventSceneOpen logs the scene-open events from an app scene value. The auto-transfer tab
     * event declared below is not one of its cases.
     */
    public static final String EVENT_SCENE_OPEN_GPS = "cc_scene_open_gps"; // GPSロガー画面表示
    public static final String EVENT_SCENE_OPEN_BLE_RC = "cc_scene_open_ble_rc"; // Bluetoothリモート画面表示

    /**
     * The guide event is logged only when the help scene opens with a tutorial page layout.
     * Opening help in any other layout logs nothing.
     */
    public static final String EVENT_SCENE_OPEN_TOP = "cc_scene_open_top"; // トップ画面表示
    public static final String EVENT_SCENE_OPEN_GUIDE = "cc_scene_open_guide"; // チュートリアルモード画面表示
    public static final String EVENT_SCENE_OPEN_IMAGE = "cc_scene_open_image"; // 画像画面表示
    public static final String EVENT_SCENE_OPEN_CAPTURE = "cc_scene_open_capture"; // 撮影画面表示
    public static final String EVENT_SCENE_OPEN_CAMSET = "cc_scene_open_camset"; // カメラ設定画面表示
    public static final String EVENT_SCENE_OPEN_SETTING = "cc_scene_open_setting"; // 設定画面表示

    // 自動転送・GPS関連
    public static final String EVENT_SCENE_OPEN_CYREREL = "cc_scene_open_cyrerel"; // 自動転送タブ表示
    /**
     * setEventGpsBleSend logs the Bluetooth GPS send with a result code, and setEventGpsLogger
     * logs the logger setting. EVENT_GPS_SEND_CAMERA has no dedicated method.
     */
    public static final String EVENT_GPS_SEND_CAMERA = "cc_gps_send_camera"; // GPS情報送信
    public static final String EVENT_GPS_BLE_SEND = "cc_gps_ble_send"; // GPS情報送信（Bluetooth経由）
    public static final String EVENT_GPS_LOGGER = "cc_gps_logger"; // GPSロガー設定

    // Bluetoothリモート機能関連
    public static final String EVENT_BLE_RC_PLAY = "cc_ble_rc_play"; // Bluetoothリモート画面再生ボタン押下
    /**
     * Bluetooth remote events have no dedicated methods in this class. They are logged by name
     * through setEvent or in the test schedule.
     */
    public static final String EVENT_BLE_RC_SHOOT = "cc_ble_rc_shoot"; // Bluetoothリモート画面撮影ボタン押下
    public static final String EVENT_BLE_RC_POWER_OFF = "cc_ble_rc_power_off"; // Bluetoothリモート画面パワーオフ押下
    public static final String EVENT_BLE_RC_MOVIE_SHOOTING = "cc_ble_rc_movie_shooting"; // Bluetoothリモート動画撮影
    public static final String EVENT_BLE_RC_STILL_SHOOTING = "cc_ble_rc_still_shooting"; // Bluetoothリモート静止画撮影
    public static final String EVENT_BLE_RC_STILL_BULB_SHOOTING = "cc_ble_rc_still_bulb_shooting"; // Bluetoothリモートバルブ撮影
    public static final String EVENT_BLE_RC_TIMER_SHOOTING = "cc_ble_rc_timer_shooting"; // Bluetoothリモートタイマー撮影
    public static final String EVENT_BLE_RC_ZOOM = "cc_ble_rc_zoom"; // Bluetoothリモートズーム
    public static final String EVENT_BLE_RC_PLAY_OPERATION = "cc_ble_rc_play_operation"; // Bluetoothリモート再生操作

    /**
     * Settings-screen events, logged without parameters.
     */
    public static final String EVENT_SETTING_DEVICE_NAME = "cc_setting_device_name"; // 端末名変更
    public static final String EVENT_SETTING_MESSAGE_RESET = "cc_setting_message_reset"; // メッセージ情報リセット
    public static final String EVENT_SETTING_WALK_THROUGH = "cc_setting_walk_through"; // ウォークスルー表示

    /**
     * setEventAppTransition picks between these two. It treats a BACKGROUND visibility as back and
     * any other visibility as fore, and attaches the current scene name in both cases.
     */
    public static final String EVENT_APP_BACK = "cc_app_back"; // バックグラウンド移行時
    public static final String EVENT_APP_FORE = "cc_app_fore"; // フォアグラウンド移行時
    public static final String EVENT_EXTERNAL_APP_LAUNCH = "cc_external_app_launch"; // 外部アプリ起動

    /**
     * Only the summer-time event has change detection, in setEventCamsetSummerTime. The other
     * date-time settings events are plain names for setEvent.
     */
    public static final String EVENT_CAMSET_DATETIME_SUMMER_TIME = "cc_camset_datetime_summer_time"; // 日時設定サマータイム
    public static final String EVENT_CAMSET_NFC_REWRITE = "cc_camset_nfc_rewrite"; // シェアモード更新
    public static final String EVENT_CAMSET_DATETIME_SYNC_ON = "cc_camset_datetime_sync_on"; // 日時同期設定
    public static final String EVENT_CAMSET_DATETIME_DATE = "cc_camset_datetime_date"; // 日付設定
    public static final String EVENT_CAMSET_DATETIME_TIME = "cc_camset_datetime_time"; // 時間設定
    public static final String EVENT_CAMSET_DATETIME_AREA = "cc_camset_datetime_area"; // エリア設定
    public static final String EVENT_CAMSET_DATETIME_SET_CAMERA = "cc_camset_datetime_set_camera"; // カメラへの日時設定
    public static final String EVENT_CAMSET_DATETIME_SYNC_CAMERA = "cc_camset_datetime_sync_camera"; // カメラとの日時同期

    /**
     * setEventCaptureParamSetting maps CaptureParam values onto these capture-setting events one
     * to one. The naming is not always parallel: MOVIE_QUALITY maps to the movie format event and
     * MOVIE_SERVO to the servo AF event.
     */
    public static final String EVENT_CAPT_SETTING_TV = "cc_capt_setting_tv"; // Tv設定
    public static final String EVENT_CAPT_SETTING_AV = "cc_capt_setting_av"; // Av設定
    public static final String EVENT_CAPT_SETTING_COMP = "cc_capt_setting_comp"; // 補正設定
    public static final String EVENT_CAPT_SETTING_ISO = "cc_capt_setting_iso"; // ISO設定
    public static final String EVENT_CAPT_SETTING_DC_ZOOM = "cc_capt_setting_dc_zoom"; // DCズーム設定
    public static final String EVENT_CAPT_SETTING_PZA = "cc_capt_setting_pza"; // パワーズーム設定
    public static final String EVENT_CAPT_SETTING_DC_STROBE = "cc_capt_setting_dc_strobe"; // ストロボ設定
    public static final String EVENT_CAPT_SETTING_EVF_AFMODE = "cc_capt_setting_evf_afmode"; // EVF AF設定
    public static final String EVENT_CAPT_SETTING_DRIVEMODE = "cc_capt_setting_drivemode"; // ドライブ設定
    public static final String EVENT_CAPT_SETTING_WB = "cc_capt_setting_wb"; // WB
    public static final String EVENT_CAPT_SETTING_MF = "cc_capt_setting_mf"; // フォーカス設定
    public static final String EVENT_CAPT_SETTING_SERVO_AF = "cc_capt_setting_servo_af"; // サーボAF
    public static final String EVENT_CAPT_SETTING_MOVIE_FORMAT = "cc_capt_setting_movie_format"; // 動画フォーマット設定
    public static final String EVENT_CAPT_SETTING_MOVIE_MIC = "cc_capt_setting_movie_mic"; // 動画マイク設定

    /**
     * The AF-ON event carries PARAM_OPERATION set to BUTTON_AF or TOUCH_AF, which are public so
     * callers can supply them.
     */
    public static final String EVENT_CAPT_AF_ON = "cc_capt_af_on"; // AF-ON
    public static final String EVENT_CAPT_MOVIE_SHOOTING = "cc_capt_movie_shooting"; // 動画撮影
    public static final String EVENT_CAPT_STILL_SHOOTING = "cc_capt_still_shooting"; // 静止画撮影

    /**
     * Live view settings and the post-shot preview have no dedicated methods. Callers log them by
     * name.
     */
    public static final String EVENT_CAPT_LV_SETTING_DISP_LV = "cc_capt_lv_setting_disp_lv"; // ライブビュー撮影情報表示
    public static final String EVENT_CAPT_LV_SETTING_FIX_ROTATION = "cc_capt_lv_setting_fix_rotation"; // ライブビュー回転方向固定
    public static final String EVENT_CAPT_LV_SETTING_ROTATION = "cc_capt_lv_setting_rotation"; // ライブビュー画面回転
    public static final String EVENT_CAPT_LV_SETTING_MIRROR = "cc_capt_lv_setting_mirror"; // ライブビューミラー表示
    public static final String EVENT_CAPT_LV_SETTING_ENLARGE = "cc_capt_lv_setting_enlarge"; // ライブビューピント拡大
    public static final String EVENT_CAPT_LV_SETTING_TOUCH_AF = "cc_capt_lv_setting_touch_af"; // ライブビューレリーズ/AF
    public static final String EVENT_CAPT_PREVIEW = "cc_capt_preview"; // 撮影終了後のプレビュー表示

    // シーン/カテゴリ
    public static final String PARAM_SCENE_NAME = "scene_name"; // シーン名

    // 接続種類
    public static final String PROP_PRODUCT_ID = "cc_product_id";
    /**
     * Parameter keys in the Bundle sent with an event. A key's value type depends on the method
     * that sets it. For example, PARAM_SCENE_NAME holds a long scene code in
     * setEventConnectWifiCamera but the scene's enum name as a String in setEventAppTransition.
     */
    public static final String PARAM_AP = "ap"; // AP
    public static final String PARAM_TYPE = "type"; // 接続種類
    public static final String PARAM_VIEWABLE_SETTING = "viewable_setting"; // 閲覧制限設定

    // ボタン
    public static final String PARAM_AF_BUTTON = "af_button"; // AFボタン

    public static final String PARAM_OPERATION = "operation"; // AF実行種類
    public static final String PARAM_ORIENTATION = "orientation"; // 向き
    public static final String PARAM_TIME = "time"; // 時間
    public static final String PARAM_NUMBER = "number"; // 数
    // 保存方法
    public static final String PARAM_MODE = "mode"; // 保存方法
    public static final String PARAM_SIZE = "size"; // ファイルサイズ
    public static final String PARAM_CONNECT_TYPE = "connect_type"; // 接続種類
    // 転送枚数等
    public static final String PARAM_JPEG = "jpeg"; // JPEG転送枚数
    public static final String PARAM_RAW = "raw"; // RAW転送枚数
    public static final String PARAM_MOVIE = "movie"; // 動画転送枚数
    /**
     * Holds RESULT_OK or RESULT_ERROR as a long in every connection, pairing, handover and GPS
     * event that reports an outcome.
     */
    public static final String PARAM_RESULT = "result"; // 成功・失敗
    public static final String PARAM_NUM_REQUEST = "num_request";    // 転送要求枚数
    public static final String PARAM_NUM_SAVE = "num_save";// 転送完了枚数
    /**
     * User property name set alongside EVENT_GUIDE_INPUT_NAME. A user property stays attached to
     * later events, unlike a per-event parameter.
     */
    public static final String PROP_INPUT_PRODUCT_ID = "cc_input_product_id";
    public static final String PARAM_FILE = "file";
    public static final String PARAM_INPUT_PRODUCT_ID = "input_product_id";
    /**
     * Holds mProductId, the "0x"-prefixed hexadecimal string, in the connection and pairing
     * events.
     */
    public static final String PARAM_PRODUCT_ID = "product_id";

    public static final String PARAM_APP_NAME = "app_name";
    public static final String PARAM_APP_LINK_MODE = "app_link_mode";
    public static final String PARAM_SCENE_TYPE = "scene_type";
    public static final String PARAM_PAGE_NAME = "page_name";

    /**
     * Numeric codes sent as long parameter values. Downstream analysis only sees the numbers, so
     * changing a value changes what existing reports mean.
     */
    private static final long RESULT_OK = 0L; // 成功
    private static final long RESULT_ERROR = 1L; // 失敗

    /**
     * The only public codes, because callers pass them as PARAM_OPERATION for the AF-ON event.
     */
    public static final long BUTTON_AF = 0L;// AFボタン
    public static final long TOUCH_AF = 1L; // タッチAF

    /**
     * Codes for PARAM_AF_BUTTON in setEventCaptureStillShooting, chosen from the AF button view's
     * visibility.
     */
    private static final long AF_BTN_DISP = 0L; // AFボタン 表示されている
    private static final long AF_BTN_NO_DISP = 1L; // AFボタン 表示されていない

    /**
     * Orientation codes. Any orientation other than landscape, including undefined, is reported as
     * PORTRAIT.
     */
    private static final long PORTRAIT = 0L; // ポートレート
    private static final long LANDSCAPE = 1L; // ランドスケープ

    /**
     * Codes for PARAM_VIEWABLE_SETTING, chosen from the camera's limited-view mode in
     * setEventConnectWifiCamera.
     */
    private static final long VIEWABLE_ALL = 0L; // 表示設定すべて
    private static final long VIEWABLE_LIMITED = 1L; // 表示設定　許可/不許可

    /**
     * Codes for PARAM_TYPE in the BLE handover event. Only the from-camera scene yields
     * FROM_CAMERA; every other scene yields FROM_DEVICE.
     */
    private static final long FROM_DEVICE = 0L; // ハンドオーバー：端末から
    private static final long FROM_CAMERA = 1L; // ハンドオーバー：カメラから

    /**
     * Launch-mode codes for PARAM_APP_LINK_MODE: CASE_B when the external app was already
     * launched, otherwise CASE_A.
     */
    private static final long CASE_A = 0l; // ケースA
    private static final long CASE_B = 1l; // ケースB

    /**
     * AP codes returned by setApType from the connection type string.
     */
    private static final long CAMERA_AP = 0L; // カメラAP
    private static final long INFRA_AP = 1L; // インフラ

    // 接続時シーン
    private static final long SCENE_TOP = 0L; // 通常モード
    /**
     * Scene codes for PARAM_SCENE_NAME in the Wi-Fi connect event. The help scene becomes
     * SCENE_GUIDE; every other scene stays SCENE_TOP.
     */
    private static final long SCENE_GUIDE = 1L; // チュートリアルモード

    /**
     * Last AP code computed by setApType. The connect event uses the returned value rather than
     * reading this field.
     */
    private long mApType;

    /**
     * Stays null unless initialize reached a branch that obtained the instance. mInitialize is
     * true only in the consent branch, so the event methods never reach a null reference through
     * their guard.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created when the class loads, so getInstance never returns null. The Firebase instance is
     * obtained later, in initialize.
     */
    private static CCAnalyticsManager ourInstance = new CCAnalyticsManager();

    public boolean isZoomBtnFirstTouch = true;
    public boolean isPlayBtnFirstTouch = true;

    // イベント、ユーザ プロパティ 設定可能フラグ
    private boolean mInitialize = false;

    /**
     * Shared across events: the Wi-Fi and BLE methods each overwrite it, and the pairing result
     * reports whatever value it holds at that moment. Starts as an empty string.
     */
    private String mProductId = "";

    /**
     * Set by setEventWifiPairingStart only when a non-zero USB id was found, and cleared after one
     * result is logged. A result with no prior start is dropped.
     */
    boolean isWifiPairingStart = false;

    // チュートリアルモード
    // アプリ側選択項目
    private int mCurrentPosition = 0;// 操作説明番号
    /**
     * Title of the last tutorial page. It serves both the repeat check and the page_name of a
     * page-back event.
     */
    private CCHelpPageInfo.PageName mCurrentPageName = CCHelpPageInfo.PageName.Page_Start;// 操作説明タイトル
    /**
     * Method chosen in the tutorial. It decides which completion event an end page logs, and
     * whether the BLE completion page logs at all.
     */
    private TutorialConnectType mTutorialConnectType = TutorialConnectType.SELECT_NONE;// 接続方法選択

    /**
     * Baseline for setEventCamsetSummerTime. setCamsetSummerTime sets it without logging; the
     * event method logs only when a new value differs from it.
     */
    private boolean mCurrentSummerTime = false;// サマータイム状態

    /**
     * 接続種類定義
     */
    public enum ConnectWifiType {
        /**
         * Its toString name is sent as the PARAM_TYPE string in the Wi-Fi connect event, so
         * renaming a constant changes the reported value.
         */
        NORMAL,
        NFC_HANDOVER,
        BLE_HANDOVER,
    }

    /**
     * チュートリアルモード定義
     */
    public enum TutorialConnectType {
        /**
         * The three first-time methods log a screen event and a connect-type event when chosen.
         * The two history methods log only their own screen event.
         */
        SELECT_BLE,// BLE
        SELECT_WIFI,// WiFi
        SELECT_NFC,// NFC
        SELECT_HISTORY_WIFI,// WiFi(popup)
        SELECT_HISTORY_NFC,// NFC(popup)
        /**
         * Initial value and neutral choice. When selected it logs nothing, and an end page logs no
         * completion for it.
         */
        SELECT_NONE, // 選択項目なし
    }

    /**
     * Private so that the eager ourInstance is the only instance, and the state fields are shared
     * by every caller.
     */
    private CCAnalyticsManager() {
    }

    /**
     * インスタンス取得
     * @return インスタンス
     */
    public static CCAnalyticsManager getInstance() {
        // Returns the eagerly created instance. Callers must still call initialize before any
        // event is logged.
        return ourInstance;
    }

    /**
     * 初期化済みかどうか
     */
    public boolean isInitialized() {
        // True only after initialize ran in a supported country while the application object
        // existed. It stays false in the forced-stop branch.
        return mInitialize;
    }

    /**
     * 初期化
     */
    public void initialize() {
        // Collection can only be switched on in supported countries. The user's consent, applied
        // through setLogOutput, then decides whether data is actually collected.
        if(CCAppUtil.getInstance().isUsageSurveySupportCountry()){// 設定ファイルでの指定チェック
            // 利用状況アンケートの同意状態を確認
            if(CCApp.getInstance() != null){
                // Uses the application context rather than an activity context, so the analytics
                // instance is not tied to one screen.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(CCApp.getInstance().getApplicationContext());
                // Set before setLogOutput because that method does nothing while mInitialize is
                // false.
                mInitialize = true;
                // Applies the stored consent right away. Later consent changes should go through
                // setLogOutput directly.
                setLogOutput(CCUserSetting.getInstance().isUsageSurveyAgree());// 送信判定
            }
        } else {
            // 強制停止指定時は収集を無効化
            if(CCAppUtil.getInstance().isForceStopUsageSurvey && CCApp.getInstance() != null){
                // In unsupported countries with the forced-stop flag, the instance is obtained
                // only to turn collection off. mInitialize stays false, so every event method
                // keeps returning early.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(CCApp.getInstance().getApplicationContext());
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }
        }
    }

    /**
     * 収集有効設定
     * @param isOutPrintLog  true：送信する/ false：送信しない
     */
    public void setLogOutput(boolean isOutPrintLog) {
        // Does nothing before initialization, so consent stored by the caller is applied only by
        // the setLogOutput call inside initialize.
        if(mInitialize){
            if(isOutPrintLog) {
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            } else {
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }
        }
    }

    /**
     * イベント設定(パラメーター無し)
     * @param eventName イベント名
     */
    public void setEvent(String eventName) {
        if(mInitialize){
            // A null Bundle logs the event with no custom parameters. Nothing is sent while
            // uninitialized.
            mFirebaseAnalytics.logEvent(eventName, null);
        }
    }

    /**
     * イベント設定(String パラメーター)
     * @param eventName イベント名
     * @param paramName パラメーター名
     * @param paramValue パラメーター
     */
    public void setEvent(String eventName, String paramName, String paramValue) {
        if(mInitialize){
            Bundle bundle = new Bundle();
            // Wraps one String parameter under the given key. Use the long overload when the value
            // should be stored as a number.
            bundle.putString(paramName, paramValue);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * イベント設定(long パラメーター)
     * @param eventName イベント名
     * @param paramName パラメーター名
     * @param paramValue パラメーター
     */
    public void setEvent(String eventName, String paramName, long paramValue) {
        if(mInitialize){
            // Wraps one long parameter. Passing a code such as RESULT_OK here gives the same shape
            // the dedicated methods produce.
            Bundle bundle = new Bundle();
            bundle.putLong(paramName, paramValue);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * カメラ接続時 イベント設定
     * @param camera    カメラオブジェクト
     * @param connectionType 接続種別
     * @param connectType   接続種類
     */
    public void setEventConnectWifiCamera(EOSCamera camera, String connectionType, ConnectWifiType connectType){
        if(!mInitialize){
            return;
        }
        // Both codes start at their defaults, so a missing camera reports unrestricted viewing
        // and, unless the scene is help, the top scene.
        long nLimitd = VIEWABLE_ALL;
        long msgScene = SCENE_TOP;
        // Stays 0 when the camera is null or disconnected, so editProductId then stores "0x0" and
        // the event reports that.
        int nusbid = 0;
        if(camera != null && camera.isConnected()){
            int nMode = camera.getShowLimitedMode();
            // Modes -1, 1, 2 and 3 mean a restriction is active; any other value counts as all
            // viewable. For example, mode 2 sends 1 (VIEWABLE_LIMITED) and mode 0 sends 0.
            switch (nMode){
                case -1:
                case 1:
                case 2:
                case 3:
                    nLimitd = VIEWABLE_LIMITED;
                    break;
                default:
                    nLimitd = VIEWABLE_ALL;
                    break;
            }
            // The camera turns its own model id into the USB product id that editProductId formats
            // as hexadecimal.
            nusbid = camera.getUsbProductId(camera.getModelId());
        }

        // product_idを取得
        editProductId(nusbid);
        // mProductId has just been rewritten from nusbid. The connect-type name is the enum
        // constant name, for example "NFC_HANDOVER".
        String connectTypeName = connectType.toString();
        CCAppModeManager.CCAppScene appScene = CCAppModeManager.getInstance().getAppScene();
        // Only the top and help scenes are mapped. Connections made from any other scene keep the
        // SCENE_TOP default.
        switch (appScene)
        {
            case SCENE_TOP:
                msgScene = SCENE_TOP;
                break;
            case SCENE_HELP:
                msgScene = SCENE_GUIDE;
                break;
        }
        // Also updates mApType. A connection type containing the camera-AP marker yields 0 and
        // anything else yields 1. The @NonNull parameter means a null connectionType is not
        // handled.
        long ap = setApType(connectionType);

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_PRODUCT_ID, mProductId);
        bundle.putLong(PARAM_AP, ap);
        // Stored as a long here, while setEventAppTransition stores a String under the same key.
        bundle.putLong(PARAM_SCENE_NAME, msgScene);
        bundle.putString(PARAM_TYPE, connectTypeName);
        bundle.putLong(PARAM_VIEWABLE_SETTING, nLimitd);
        mFirebaseAnalytics.logEvent(EVENT_CNCT_CONNECT_WIFI_CAMERA, bundle);
        // Set after the event so the user property carries the latest connected model into later
        // events and sessions.
        mFirebaseAnalytics.setUserProperty(PROP_PRODUCT_ID, mProductId);
    }


    /**
     * Bluetooth接続時 イベント設定
     * @param camera    カメラオブジェクト
     * @param isError  接続完了結果種別
     * @param isReconnect  接続完了イベント種
     */
    public void setEventConnectBleCamera(EOSBLECamera camera, EOSError isError, boolean isReconnect){
        if(!mInitialize){
            return;
        }

        // Only an error ID of 0 counts as success. Every other ID is logged as RESULT_ERROR.
        long nResult = RESULT_ERROR;
        if(isError.getErrorID() == 0){
            nResult = RESULT_OK;
        }

        if(camera != null){
            // Built by prefixing "0x" to the camera's advertised USB id string without
            // reformatting it. A null camera leaves the previous mProductId in place.
            mProductId = "0x" + camera.getAdDataUsbid();
        }

        String eventName;
        // The flag picks the event name only. Both events carry the same result and product_id
        // parameters.
        if(!isReconnect) {
            // Bluetooth接続
            eventName = EVENT_CNCT_CONNECT_BLE_CAMERA;
        } else{
            // Bluetooth再接続
            eventName = EVENT_CNCT_BLE_RECONNECT;
        }

        Bundle bundle = new Bundle();
        bundle.putLong(PARAM_RESULT, nResult);
        bundle.putString(PARAM_PRODUCT_ID, mProductId);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * カメラ切断時 イベント設定
     * @param camera 接続カメラ
     */
    public void setEventDisconnectWifiCamera(EOSCamera camera){
        if(!mInitialize){
            return;
        }

        // Without a camera nothing is logged and mProductId keeps its previous value.
        if(camera == null){
            return;
        }

        // Unlike the connect event, it does not check isConnected, because the id is read from a
        // camera object that may already be disconnecting.
        int nusbid = camera.getUsbProductId(camera.getModelId());

        // product_idを取得
        editProductId(nusbid);

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_PRODUCT_ID, mProductId);
        mFirebaseAnalytics.logEvent(EVENT_CNCT_DISCONNECT_WIFI_CAMERA, bundle);
    }

    /**
     * Wi-Fi認証ペアリング　設置・セットアップ開始時
     * @param nModelID モデルID
     */
    public void setEventWifiPairingStart(int nModelID){

        if(!mInitialize){
            return;
        }

        int nusbid = 0;
        // Only the first camera in the detected list is used, and only to reach getUsbProductId
        // for the given model id. An empty or null list leaves nusbid at 0.
        List<Map<String,Object>> list = EOSCore.getInstance().getDetectCameraList();
        if(list != null){
            Iterator<Map<String, Object>> ite = list.iterator();
            if(ite.hasNext()){
                EOSCamera camera = new EOSCamera(ite.next());
                nusbid = camera.getUsbProductId(nModelID);
            }
        }
        // A zero id leaves both mProductId and the start flag untouched, so a later
        // setEventWifiPairingResult logs nothing for this attempt.
        if(nusbid != 0) {
            // product_idを取得
            editProductId(nusbid);
            isWifiPairingStart = true;
        }
    }

    /**
     * Wi-Fi認証ペアリング
     * 解析サイドに渡す 成功、失敗の情報 が必要
     */
    public void setEventWifiPairingResult(EOSError isError){

        // Requires a preceding successful start. This pairs each result with the product ID
        // recorded at start, unless another event rewrites mProductId in between.
        if(!mInitialize
                || !isWifiPairingStart){
            return;
        }

        // Success is an error ID of exactly 0, the same rule as the BLE events.
        long nResult = RESULT_ERROR;
        if(isError.getErrorID() == 0){
            nResult = RESULT_OK;
        }

        Bundle bundle = new Bundle();
        bundle.putLong(PARAM_RESULT, nResult);
        bundle.putString(PARAM_PRODUCT_ID, mProductId);
        mFirebaseAnalytics.logEvent(EVENT_CNCT_WIFI_PAIRING, bundle);
        // Cleared after logging, so a second result without a new start is ignored.
        isWifiPairingStart = false;
    }

    /**
     * Wi-Fi接続
     * @param camera カメラ情報
     * @param isError true：成功 / false：失敗
     */
    public void setEventWifiReconnect(EOSCamera camera, boolean isError){

        if(!mInitialize){
            return;
        }

        // Despite its name, isError true is logged as RESULT_OK and false as RESULT_ERROR.
        long nResult = RESULT_ERROR;
        if(isError){ // 成功
            nResult = RESULT_OK;
        }

        // The product ID is taken only from a connected camera. Otherwise "0x0" is reported, even
        // for a successful result.
        int nusbid = 0;
        if(camera != null && camera.isConnected()) {
            nusbid = camera.getUsbProductId(camera.getModelId());
        }
        // product_idを取得
        editProductId(nusbid);

        Bundle bundle = new Bundle();
        bundle.putLong(PARAM_RESULT, nResult);
        bundle.putString(PARAM_PRODUCT_ID, mProductId);
        mFirebaseAnalytics.logEvent(EVENT_CNCT_WIFI_RECONNECT, bundle);
    }

    /**
     * NFCハンドオーバー
     * 解析サイドに渡す 成功、失敗の情報 が必要
     */
    public void setEventNfcHandover(CCError isError){

        if(!mInitialize){
            return;
        }

        // Success means the CCError type is CC_ERROR_OK. No product ID is attached to this event.
        long nResult = RESULT_ERROR;
        if(isError.getError() == CCError.TYPE.CC_ERROR_OK){ // 成功
            nResult = RESULT_OK;
        }

        Bundle bundle = new Bundle();
        bundle.putLong(PARAM_RESULT, nResult);
        mFirebaseAnalytics.logEvent(EVENT_CNCT_NFC_HAND_OVER, bundle);
    }


    /**
     * Bluetoothハンドオーバー
     * 解析サイドに渡す 成功、失敗の情報 が必要
     */
    public void setEventBleHandover(CCConnectionManager.CCHandOverScene nType, CCError isError){

        if(!mInitialize){
            return;
        }

        // Only the from-camera scene is told apart. Any other scene value is reported as
        // FROM_DEVICE (0).
        long nHandOverType = FROM_DEVICE;// 判定用
        if(nType == CCConnectionManager.CCHandOverScene.HAND_OVER_SCENE_FROM_CAMERA){
            nHandOverType = FROM_CAMERA;
        }
        // Starts as success and flips to error for any type other than CC_ERROR_OK. The outcome is
        // the same as in setEventNfcHandover, only written the other way round.
        long nResult = RESULT_OK;
        if(isError.getError() != CCError.TYPE.CC_ERROR_OK){ // 失敗
            nResult = RESULT_ERROR;
        }

        Bundle bundle = new Bundle();
        bundle.putLong(PARAM_TYPE, nHandOverType);
        bundle.putLong(PARAM_RESULT, nResult);
        mFirebaseAnalytics.logEvent(EVENT_CNCT_BLE_HAND_OVER, bundle);
    }

    /**
     * Bluetooth認証ペアリング
     * 解析サイドに渡す Bluetooth接続成功、失敗の情報 が必要
     */
    public void setEventBlePairing(EOSBLECamera camera, EOSError isError){

        if(!mInitialize){
            return;
        }

        long nResult = RESULT_ERROR;

        // A null error object counts as failure, so RESULT_ERROR is sent. Only a non-null error
        // with ID 0 is a success.
        if(isError != null){
            if(isError.getErrorID() == 0){
                nResult = RESULT_OK;
            }
        }

        // Same "0x" prefixing as setEventConnectBleCamera. A null camera reuses the last
        // mProductId.
        if(camera != null){
            mProductId = "0x" + camera.getAdDataUsbid();
        }

        Bundle bundle = new Bundle();
        bundle.putLong(PARAM_RESULT, nResult);
        bundle.putString(PARAM_PRODUCT_ID, mProductId);
        mFirebaseAnalytics.logEvent(EVENT_CNCT_BLE_PAIRING, bundle);
    }

    /**
     * フレンドリーネーム入力設定
     * @param sProductID Model id
     */
    public void setEventTutorialInputName(String sProductID){

        if(!mInitialize){
            return;
        }

        // Prefixes the given string as-is, so "1a2b" becomes "0x1a2b". The result is not stored in
        // mProductId.
        String proID = "0x" + sProductID;

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_INPUT_PRODUCT_ID, proID);
        mFirebaseAnalytics.logEvent(EVENT_GUIDE_INPUT_NAME, bundle);
        // Set as a user property too, so later events from this user carry the entered model.
        mFirebaseAnalytics.setUserProperty(PROP_INPUT_PRODUCT_ID, proID);
    }

    /**
     * 接続メソッド選択時設定
     * @param nMethod    選択要素番号
     */
    public void setTutorialConnectType(TutorialConnectType nMethod){

        if(!mInitialize){
            return;
        }

        // Stored before the switch so that setEventTutorialPageChange can later pick the matching
        // completion event. SELECT_NONE is stored as well and logs nothing.
        mTutorialConnectType = nMethod;
        Bundle bundle = new Bundle();
        // One Bundle is shared by the cases, but each call builds a fresh one, so values never
        // carry over between calls.
        switch (mTutorialConnectType) {
            case SELECT_BLE:
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_BLE, null);
                bundle.putString(PARAM_CONNECT_TYPE, "BLE");
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_CONNECT_TYPE, bundle);
                // The clear only empties the local Bundle after the event is logged. The Wi-Fi and
                // NFC cases leave theirs filled, with no difference in what is sent.
                bundle.clear();
                break;
            case SELECT_WIFI:
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_WIFI, null);
                bundle.putString(PARAM_CONNECT_TYPE, "Wi-Fi");
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_CONNECT_TYPE, bundle);
                break;
            case SELECT_NFC:
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_NFC, null);
                bundle.putString(PARAM_CONNECT_TYPE, "NFC");
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_CONNECT_TYPE, bundle);
                break;
            case SELECT_HISTORY_WIFI:
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_HISTORY_WIFI, null);
                break;
            case SELECT_HISTORY_NFC:
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_HISTORY_NFC, null);
                break;
        }
    }

    /**
     * チュートリアルモード 画面ステップ設定
     * @param nPage    ステップNo
     * @param title  操作説明タイトル
     */
    public void setEventTutorialPageChange(int nPage, CCHelpPageInfo.PageName title){

        if(!mInitialize){
            return;
        }

        // 同じページであった場合は以下の処理を行わない
        String currentTitle = mCurrentPageName.toString();
        // A repeat report of the same page number with the same title, for example a redraw, logs
        // nothing and leaves the stored page unchanged.
        if(mCurrentPosition == nPage &&
                currentTitle.equals(title.toString())) {
            return;
        }


        // Several page titles, one per camera family layout, share one screen event. A new
        // layout's pairing, Wi-Fi or NFC touch page has to be added here to be counted.
        switch (title) {
            case Page_DS_BLE_Cam_Do_Pairing_r1:
            case Page_DS_BLE_Cam_Do_Pairing_r12:
            case Page_DC_BLE_Cam_Do_Pairing_r7:
                // BLEペアリング実行前
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_BLE_PAIRING, null);
                break;
            case Page_DS_Normal_SD_Select_WiFi:
            case Page_DV_SD_Select_WiFi:
            case Page_DC_Normal_SD_Select_WiFi:
                // WiFi接続準備画面
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_WIFI_CONNECT, null);
                break;
            case Page_DS_A_NFC_Touch_r3n:
            case Page_DS_B_NFC_Touch_r4n:
            case Page_DS_C_NFC_Touch_r5n:
            case Page_DV_NFC_Touch:
            case Page_DC_NFC_Touch:
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_NFC_TOUCH, null);
                break;
            // The BLE completion is logged on the pairing-complete page, and only if BLE was the
            // chosen method. The end-page switch below therefore skips BLE so it is not counted
            // twice.
            case Page_BLE_Pairing_Complete:
                // BLE完了画面
                if (mTutorialConnectType == TutorialConnectType.SELECT_BLE) {
                    mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_BLE_COMP, null);
                }
                break;

            // End pages log the completion for the method stored by setTutorialConnectType. With
            // SELECT_NONE nothing is logged.
            case Page_End:
            case Page_DV_End:
                switch (mTutorialConnectType) {
                    case SELECT_BLE:
                        // BLE完了はPage_BLE_Pairing_Completeで処理済
                        break;
                    case SELECT_WIFI:
                        mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_WIFI_COMP, null);
                        break;
                    case SELECT_NFC:
                        mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_NFC_COMP, null);
                        break;
                    case SELECT_HISTORY_WIFI:
                        mFirebaseAnalytics.logEvent(EVENT_GUIDE_HISTORY_WIFI_COMP, null);
                        break;
                    case SELECT_HISTORY_NFC:
                        mFirebaseAnalytics.logEvent(EVENT_GUIDE_HISTORY_NFC_COMP, null);
                        break;
                    case SELECT_NONE:
                        break;
                }
                break;
        }

        // 前のページに戻った場合
        if (mCurrentPosition-nPage == 1) {
            Bundle bundle = new Bundle();
            currentTitle = mCurrentPageName.toString();
            bundle.putString(PARAM_PAGE_NAME, currentTitle);
            mFirebaseAnalytics.logEvent(EVENT_GUIDE_PAGE_BACK, bundle);
        }

        // Updated last, so the page-back check above still compares against the page being left.
        mCurrentPosition = nPage;
        mCurrentPageName = title;
    }

    /**
     * サマータイム状態設定
     */
    public void setCamsetSummerTime(boolean bTime){
        if(!mInitialize){
            return;
        }

        // Records the starting state without logging, so opening the screen does not look like a
        // user change. Ignored while uninitialized.
        mCurrentSummerTime = bTime;
    }

    /**
     * 日時設定 サマータイム設定のイベント設定。
     */
    public void setEventCamsetSummerTime(boolean bTime){

        if(!mInitialize){
            return;
        }

        // Logs only on a real change. Starting from false, a call with true logs and stores true,
        // and a second call with true logs nothing.
        if(mCurrentSummerTime != bTime){
            mFirebaseAnalytics.logEvent(EVENT_CAMSET_DATETIME_SUMMER_TIME, null);
            mCurrentSummerTime = bTime;// 状態を更新
        }
    }

    /**
     * 画面遷移時 設定
     * @param nScene    遷移先画面ID
     */
    public void setEventSceneOpen(CCAppModeManager.CCAppScene nScene){

        if(!mInitialize){
            return;
        }

        // Scenes not listed here are ignored and log nothing.
        switch (nScene){
            case SCENE_TOP: // TOP画面
                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_TOP, null);
                break;
            case SCENE_HELP: // ヘルプ画面
                // リセット
                mCurrentPosition = 0;
                // Entering help resets the tutorial tracking. The next page report is then
                // compared with page 0 and the start page, so a first report of exactly that pair
                // is skipped as a repeat.
                mCurrentPageName = CCHelpPageInfo.PageName.Page_Start;
                CCHelpManager.PageLayout nLayout = CCHelpManager.getInstance().getPageLayout();
                // Only the two tutorial layouts log the guide event. Other help layouts still
                // reset the tutorial tracking.
                switch (nLayout){
                    case TUTORIAL: // 通常時 チュートリアルモード
                    case TUTORIAL_ON_THE_WAY: // 接続情報伝送機能 チュートリアルモード
                        mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_GUIDE, null);
                        break;
                }
                break;
            case SCENE_IMAGE: // 画像画面
                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_IMAGE, null);
                break;
            case SCENE_GPS: // GPS画面
                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_GPS, null);
                break;
            case SCENE_CAPTURE: // 撮影画面
                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_CAPTURE, null);
                break;
            case SCENE_CAM_SET: // カメラ設定画面
                // Assumes a connected camera is present when the camera-settings scene opens,
                // because its type is read without a null check.
                EOSCamera conCamera = EOSCore.getInstance().getConnectedCamera();
                EOSCamera.EOSCameraType nCameraType = conCamera.getTypeOfCamera();
                long camTypeName = 0L;
                // The scene_type code is 1 for the two camera types grouped together here, 2 for
                // the third, and 0 for any other type.
                switch (nCameraType){
                    case EOS_CAMERA_NEW_LEO: // DS
                    case EOS_CAMERA_DC: // DC
                        camTypeName = 1L;
                        break;
                    case EOS_CAMERA_DC_IML:// DC_iML
                        camTypeName = 2L;
                        break;
                }
                Bundle bundle = new Bundle();
                bundle.putLong(PARAM_SCENE_TYPE, camTypeName);
                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_CAMSET, bundle);
                break;
            case SCENE_BLE_RC: // Bluetoothリモート
                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_BLE_RC, null);
                break;
            case SCENE_APP_SET: // アプリ設定
                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_SETTING, null);
                break;
        }
    }

    /**
     * アプリ フォアグランド・バックグランド 移行時設定
     * @param appStatus    現在のアプリステータス
     * @param currentScene アプリシーン名
     */

    public void setEventAppTransition(AppVisibility appStatus, CCAppModeManager.CCAppScene  currentScene){

        if(!mInitialize){
            return;
        }

        // The scene's enum name is sent as a String, for example "SCENE_IMAGE".
        String scene = currentScene.toString();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_SCENE_NAME, scene);
        // Only BACKGROUND is checked, so any other visibility value is logged as a move to the
        // foreground.
        if(appStatus == AppVisibility.BACKGROUND){
            mFirebaseAnalytics.logEvent(EVENT_APP_BACK, bundle);
        } else {
            mFirebaseAnalytics.logEvent(EVENT_APP_FORE, bundle);
        }
    }

    /**
     * 外部アプリ起動 設定
     * @param nId    アプリID
     * @param nRunType    起動モード
     */
    public void setEventExternalApp(CCExternalAppManager.APP_ID nId, CCExternalAppManager.APP_LINK_MODE nRunType){

        if(!mInitialize){
            return;
        }

        // String.valueOf gives the enum constant name, or the text "null" for a null id, so
        // appName itself is never null.
        String appName = String.valueOf(nId);
        // Only LAUNCHED maps to CASE_B (1). Every other link mode, including null, maps to CASE_A
        // (0).
        long launchMode = CASE_A;
        if(nRunType == CCExternalAppManager.APP_LINK_MODE.LAUNCHED){
            launchMode = CASE_B;
        }

        if(appName != null) {
            Bundle bundle = new Bundle();
            bundle.putLong(PARAM_APP_LINK_MODE, launchMode);
            bundle.putString(PARAM_APP_NAME, appName);
            mFirebaseAnalytics.logEvent(EVENT_EXTERNAL_APP_LAUNCH, bundle);
        }
    }

    /**
     * ダウンロード完了時設定
     * @param dlHistory    ダウンロード結果情報
     */
    public void setEventDownloadSaveImage(CCDownloadHistory dlHistory){
        if(!mInitialize){
            return;
        }

        // A missing history or counter logs nothing. The counter supplies the per-format totals
        // below.
        if(dlHistory == null
                || dlHistory.getHistCounter() == null){
            return;
        }

        Bundle bundle = new Bundle();
        // Totals merge formats. JPEG is one count, movies add MP4 and MOV, and RAW adds CR2 and
        // CR3. For example, 3 JPEG, 1 MP4, 1 MOV and 2 CR3 give movie 2, raw 2 and a saved total
        // of 7.
        long nJpegNum = dlHistory.getHistCounter().getJpgNum();// 転送完了枚数 JPEG
        long nMovieNum = dlHistory.getHistCounter().getMp4Num() + dlHistory.getHistCounter().getMovNum(); //転送完了枚数 動画
        long nRawNum = dlHistory.getHistCounter().getCr2Num() + dlHistory.getHistCounter().getCr3Num(); //転送完了枚数 Raw
        long nSize = nJpegNum + nMovieNum +nRawNum; // 総完了枚数
        // Mode and result come only from the first item of the first group, so a mixed-result
        // download is reported by that one item.
        CCDownloadItem dlItem = dlHistory.getDownloadGroupItem(0,0);
        String modeName = String.valueOf(dlItem.getDlMode());
        long nResult = RESULT_ERROR;
        if(dlItem.getDownloadDetailError() == CCError.ERROR_OK){
            nResult = RESULT_OK;
        }

        long nTime = 0l;
        long nReqNum = 0l;// 総取得枚数

        // 各、値を取得
        for(int n=0; n<dlHistory.countDownloadGroup(); n++){
            // Elapsed time and requested count are summed over all groups. Groups of 10 s with 4
            // images and 5 s with 3 images give time 15 and num_request 7.
            CCDownloadHistory.CCDownloadGroup group = dlHistory.getDownloadGroup(n);
            long nSec = group.getElapsedDownloadGroupTime(); // シングルグループ経過秒数
            long nCount = group.getCount(); // シングルグループ画像数
            nTime += nSec;
            nReqNum +=nCount;
        }

        // num_save is the sum of the three format totals, so comparing it with num_request shows
        // how many requested files were not saved.
        bundle.putLong(PARAM_JPEG, nJpegNum);
        bundle.putLong(PARAM_RAW, nRawNum);
        bundle.putLong(PARAM_MOVIE, nMovieNum);
        bundle.putString(PARAM_MODE, modeName);
        bundle.putLong(PARAM_RESULT, nResult);
        bundle.putLong(PARAM_TIME, nTime);
        bundle.putLong(PARAM_NUM_REQUEST, nReqNum);
        bundle.putLong(PARAM_NUM_SAVE, nSize);
        mFirebaseAnalytics.logEvent(EVENT_DOWNLOAD_SAVE_IMAGE, bundle);
    }

    /**
     * ダウンロード中画像保存完了時設定
     * @param dlItem    ダウンロードアイテム
     */
    public void setEventDownloadSaveEach(CCDownloadItem dlItem){

        if(!mInitialize){
            return;
        }

        // Nothing is logged unless a camera is connected right now, because the camera type
        // decides the mode filter below.
        EOSCamera conCamera = EOSCore.getInstance().getConnectedCamera();
        if (conCamera == null || !conCamera.isConnected()){
            return;
        }
        if (dlItem == null){
            return;
        }
        // Only items that reached the downloaded state are counted. Skipped or failed items are
        // handled elsewhere or not at all.
        if(dlItem.getDownloadItemState() != CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED){
            return;
        }
        boolean isDCCamera = conCamera.getIsDCCamera();
        CCDownloadItem.DL_MODE mode = dlItem.getDlMode();

        // For cameras that report as DC, push and NFC transfer downloads are left out, so this
        // event only covers the other modes with those cameras.
        if(isDCCamera &&
                (mode == CCDownloadItem.DL_MODE.PUSH ||
                        mode == CCDownloadItem.DL_MODE.NFC_TRANS)){
            return;
        }

        // The file type comes from the item's result type, while the skip event uses the item's
        // file type instead.
        String fileType = dlItem.getDLImgResultType();
        long nSize = dlItem.getDownloadedSize();
        long nTime = dlItem.getElapsedDLTime();

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_FILE, fileType);
        bundle.putLong(PARAM_SIZE, nSize);
        bundle.putLong(PARAM_TIME, nTime);
        mFirebaseAnalytics.logEvent(EVENT_DOWNLOAD_SAVE_EACH, bundle);
    }

    /**
     * ダウンロードスキップ時設定
     * @param dlItem    ダウンロードアイテム
     */
    public void setEventDownloadSkip(CCDownloadItem dlItem){

        if(!mInitialize){
            return;
        }

        // Reads the item's file type and elapsed time without a null check, so the caller must
        // pass a real item.
        String fileType = dlItem.getDLItemFileType();
        long nTime = dlItem.getElapsedDLTime();

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_FILE, fileType);
        bundle.putLong(PARAM_TIME, nTime);
        mFirebaseAnalytics.logEvent(EVENT_DOWNLOAD_SKIP, bundle);
    }

    /**
     * ダウンロード処理キャンセル時設定
     */
    public void setEventDownloadCancel(CCDownloadHistory dlHistory){

        if(!mInitialize){
            return;
        }

        // 秒数を取得
        long nReqTime = 0l;// 要求秒数
        // 各、値を取得
        for(int n=0; n<dlHistory.countDownloadGroup(); n++){
            // Sums the elapsed time of every group, the same way setEventDownloadSaveImage
            // computes its time value, but sends no counts.
            CCDownloadHistory.CCDownloadGroup group = dlHistory.getDownloadGroup(n);
            long nSec = group.getElapsedDownloadGroupTime(); // シングルグループ経過秒数
            nReqTime +=nSec;
        }


        Bundle bundle = new Bundle();
        bundle.putLong(PARAM_TIME, nReqTime);
        mFirebaseAnalytics.logEvent(EVENT_DOWNLOAD_CANCEL, bundle);
    }

    /**
     * 撮影画面 設定項目変更時設定
     * @param nSettingId  設定項目状態
     */
    public void setEventCaptureParamSetting(CaptureParam nSettingId){
        if(!mInitialize){
            return;
        }

        // A CaptureParam value not listed here logs nothing, so a new capture setting needs a case
        // and an event name.
        switch (nSettingId){
            case TV://Tv
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_TV, null);
                break;
            case AV://Av
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_AV, null);
                break;
            case COMP://補正
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_COMP, null);
                break;
            case ISO://ISO
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_ISO, null);
                break;
            case DC_ZOOM://デジタルズーム
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_DC_ZOOM, null);
                break;
            case POWER_ZOOM://パワーズーム
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_PZA, null);
                break;
            case DC_STROBE://内蔵ストロボ
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_DC_STROBE, null);
                break;
            case EVFAF://EVFAFモード
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_EVF_AFMODE, null);
                break;
            case DRIVE://ドライブモード
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_DRIVEMODE, null);
                break;
            case MOVIE_QUALITY://動画画質
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_MOVIE_FORMAT, null);
                break;
            case MOVIE_SOUND://動画音声
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_MOVIE_MIC, null);
                break;
            case MF://フォーカス
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_MF, null);
                break;
            case WB://ホワイトバランス
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_WB, null);
                break;
            case MOVIE_SERVO://サーボAF
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_SERVO_AF, null);
                break;
        }
    }

    /**
     * 静止画撮影時設定
     * @param nBtnView  AFボタン表示有無
     * @param nOrientation  向き
     */
    public void setEventCaptureStillShooting(View nBtnView, int nOrientation){
        if(!mInitialize){
            return;
        }

        // The default is displayed. It is overwritten for all three View visibility values, so
        // every call picks a definite code.
        long nBtnActiveFlag = AF_BTN_DISP;
        int nView = nBtnView.getVisibility();

        // VISIBLE sends 0 and INVISIBLE or GONE sends 1, so a button that takes no space counts
        // the same as a hidden one.
        if(nView == View.VISIBLE){// 表示されている
            nBtnActiveFlag = AF_BTN_DISP;
        } else if(nView == View.INVISIBLE
            || nView == View.GONE){// 表示されていない
            nBtnActiveFlag = AF_BTN_NO_DISP;
        }

        // The nOrientation value is compared with Configuration constants. Undefined or square
        // orientations keep PORTRAIT (0).
        long nOrientationType = PORTRAIT;// ポートレート
        switch (nOrientation){
            case Configuration.ORIENTATION_PORTRAIT:
                nOrientationType = PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                nOrientationType = LANDSCAPE;
                break;
        }

        Bundle bundle = new Bundle();// 初期化
        bundle.putLong(PARAM_AF_BUTTON, nBtnActiveFlag);
        bundle.putLong(PARAM_ORIENTATION, nOrientationType);
        mFirebaseAnalytics.logEvent(EVENT_CAPT_STILL_SHOOTING, bundle);

    }

    /**
     * 動画撮影時設定
     * @param nOrientation  向き
     */
    public void setEventCaptureMovieShooting(int nOrientation){
        if(!mInitialize){
            return;
        }

        // Same mapping as the still event: only ORIENTATION_LANDSCAPE gives 1, and everything else
        // stays 0.
        long nOrientationType = PORTRAIT;// 縦向き
        switch (nOrientation){
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                nOrientationType = LANDSCAPE;// 横向き
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putLong(PARAM_ORIENTATION, nOrientationType);
        mFirebaseAnalytics.logEvent(EVENT_CAPT_MOVIE_SHOOTING, bundle);
    }


    /**
     * GPS情報送信(Bluetooth)
     * GPSデータ送信（Bluetooth通信）時設定
     */
    public void setEventGpsBleSend(CCGpsLogManager.LocationTrackState nTrack){

        if(!mInitialize){
            return;
        }

        // エラーメッセージのケースのみエラー
        long nResult = RESULT_OK;
        // Only these four tracking states count as errors. Every other state, including ones added
        // to the enum later, is logged as RESULT_OK.
        switch (nTrack){
            case LOW_BATTERY: // 残量低下
            case NOT_PERMISSION: // ロケーション不許可状態
            case NO_GPS_FUNC: // ロケーションの取得準備ができていない状態
            case NOT_ENABLE: // GPSが取得できない状態
                nResult = RESULT_ERROR;
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putLong(PARAM_RESULT, nResult);
        mFirebaseAnalytics.logEvent(EVENT_GPS_BLE_SEND, bundle);
    }

    /**
     * GPSロガー設定イベント設定。
     */
    public void setEventGpsLogger(CCGpsLogManager.GpsRecStatus nStatus, Boolean isON, Boolean isLocation){

        if(!mInitialize){
            return;
        }

        // 記録中の場合は設定しない
        if(nStatus == CCGpsLogManager.GpsRecStatus.RECORDING){
            // While recording, nothing is logged, so only settings changes outside an active
            // recording are counted.
            return;
        }

        // Success needs location available, the logger switched on and a status other than
        // low-battery. Any one failing condition gives RESULT_ERROR.
        long nResult = RESULT_OK;

        // The two Boolean parameters are unboxed here, so callers must pass non-null values.
        if(!isLocation
                || !isON
                || nStatus == CCGpsLogManager.GpsRecStatus.CANNOT_RECORDING_LOW_BATTERY){
            nResult = RESULT_ERROR;
        }

        Bundle bundle = new Bundle();
        bundle.putLong(PARAM_RESULT, nResult);
        mFirebaseAnalytics.logEvent(EVENT_GPS_LOGGER, bundle);
    }

    /**
     * 画像ビュー 各表示設定時イベント設定
     */
    public void setEventImageViewMode(CCImageManager.ViewMode nMode){
        if(!mInitialize) {
            return;
        }

        // A null mode logs nothing. Modes other than the three listed are ignored too.
        if (nMode != null) {
            switch (nMode) {
                case VIEW_MODE_SINGLE:
                case VIEW_MODE_SINGLE_IN_GROUP:
                    mFirebaseAnalytics.logEvent(EVENT_IMAGE_SINGLE_VIEW, null);
                    break;
                case VIEW_MODE_GROUP:
                    mFirebaseAnalytics.logEvent(EVENT_IMAGE_GROUP_VIEW, null);
                    break;
            }
        }
    }

    /**
     * 画像ビュー マルチビュー設定
     * @param nKind 表示設定種類
     */
    public void setEventImageMultiViewType(CCUserSetting.MultiViewType nKind){
        if(!mInitialize){
            return;
        }

        // The enum name becomes the mode string. A null kind would become the text "null", so the
        // check below skips logging for it.
        String modeName = String.valueOf(nKind);
        if(nKind != null){
            Bundle bundle = new Bundle();
            bundle.putString(PARAM_MODE, modeName);
            mFirebaseAnalytics.logEvent(EVENT_IMAGE_CHANGE_MULTI_VIEW, bundle);
        }
    }

    /**
     * 画像ビュー 静止画操作設定変更に関するイベント
     * @param nOrientation  向き
     */
    public void setEventImageSaveOperation(int nOrientation){
        if(!mInitialize){
            return;
        }

        // Same orientation mapping as the capture events, sent under PARAM_ORIENTATION with the
        // save-operation event.
        long nOrientationType = PORTRAIT;// 縦向き
        switch (nOrientation){
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                nOrientationType = LANDSCAPE;// 横向き
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putLong(PARAM_ORIENTATION, nOrientationType);
        mFirebaseAnalytics.logEvent(EVENT_IMAGE_SAVE_OPERATION, bundle);
    }


    /**
     * 画像ソート項目設定 種別
     * @param nType ソートした種類
     */
    public void setEventImageSortSetting(DatabaseInfoType nType){
        if(!mInitialize){
            return;
        }
        // A null type or any info type other than directory, rating or year-month-day logs
        // nothing.
        if(nType != null){
            switch (nType){
                case EOS_DATABASE_INFO_DIRECTORY:
                    mFirebaseAnalytics.logEvent(EVENT_IMAGE_SORT_FOLDER, null);
                    break;
                case EOS_DATABASE_INFO_RATING:
                    mFirebaseAnalytics.logEvent(EVENT_IMAGE_SORT_RATING, null);
                    break;
                case EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY:
                    mFirebaseAnalytics.logEvent(EVENT_IMAGE_SORT_DATE, null);
                    break;
            }
        }
    }

    /**
     * 画像フィルター設定 種別
     * @param nFilter フィルター条件
     */
    public void setEventImageFilterFiletype(CCImageManager.FileTypeFilter nFilter){
        if(!mInitialize){
            return;
        }
        // Only the still and movie filters log. A null filter or any other filter value is
        // ignored.
        if(nFilter != null){
            switch (nFilter){
                case FILTER_FILE_TYPE_STILL: // 静止画
                    mFirebaseAnalytics.logEvent(EVENT_IMAGE_FILTER_STILL, null);
                    break;
                case FILTER_FILE_TYPE_MOVIE: // 動画
                    mFirebaseAnalytics.logEvent(EVENT_IMAGE_FILTER_MOVIE, null);
                    break;
            }
        }
    }

    /**
     * 接続AP種別 設定
     * @param nApType  接続種別
     */
    private long setApType(@NonNull String nApType){
        // A substring test: any connection type text containing the camera-AP marker counts as the
        // camera's own access point, and everything else as infrastructure.
        if (nApType.contains("_Canon0")){
            mApType = CAMERA_AP;
        } else {
            mApType = INFRA_AP;
        }
        return mApType;
    }


    /**
     * 機種固有情報設定
     * @param nUsbId  USBプロダクトID
     */
    private String editProductId(int nUsbId){
        // Formats the id as lowercase hexadecimal with a "0x" prefix and stores it as the shared
        // product ID. 13009 becomes "0x32d1" and 0 becomes "0x0", and a negative int prints its
        // 32-bit two's-complement form.
        mProductId = String.format("0x%x", nUsbId);
        return mProductId;
    }


    /**
     * イベント送信 全処理確認用
     */
     public void setEventTestLog(){
        // Needs the same initialized state as real events. After the check, the scheduled tasks
        // call mFirebaseAnalytics directly and do not check mInitialize again.
        if (!mInitialize){
            return;
        }
        // 操作に使う共通変数
        // ハンドラー
        final Handler handler = new Handler();

        // ユーザプロパティ設定
        String connect_id = "test";// 固有メッセージ
        // Overwrites both user properties with "test", so real values are replaced until the next
        // real connection or name entry.
        mFirebaseAnalytics.setUserProperty(PROP_PRODUCT_ID, connect_id); // 端末固有製品id
        mFirebaseAnalytics.setUserProperty(PROP_INPUT_PRODUCT_ID, connect_id);// チュートリアル フレンドリーネーム

        // アプリバック フォアグランドは最初に送信する
        Bundle bundle = new Bundle();
        // The two app transition events go out at once with a placeholder scene. The remaining
        // batches are posted on the Handler at absolute delays from 5 to 70 seconds, one every 5
        // seconds.
        bundle.putString(PARAM_SCENE_NAME, "test");// 画面ID
        mFirebaseAnalytics.logEvent(EVENT_APP_BACK, bundle);
        mFirebaseAnalytics.logEvent(EVENT_APP_FORE, bundle);

        // 5秒置き
        handler.postDelayed(new Runnable() {
            // The first batch, at 5 s, sends the connection events. It reuses one Bundle and
            // clears it between groups, so each event gets the parameter set its real method would
            // send.
            @Override
            public void run() {

                // The ap value uses CASE_A, which has the value 0, the same value as CAMERA_AP.
                Bundle tempBundle = new Bundle();
                tempBundle.putString(PARAM_PRODUCT_ID, "test");
                tempBundle.putLong(PARAM_AP, CASE_A);
                tempBundle.putLong(PARAM_SCENE_NAME, SCENE_TOP);
                tempBundle.putString(PARAM_TYPE, "test");
                tempBundle.putLong(PARAM_VIEWABLE_SETTING, VIEWABLE_ALL);
                // カメラ接続時 イベント設定
                mFirebaseAnalytics.logEvent(EVENT_CNCT_CONNECT_WIFI_CAMERA, tempBundle);

                // Clearing before each group keeps earlier keys from reaching events that do not
                // expect them. The pairing, reconnect and BLE events that follow all share result
                // and product_id.
                tempBundle.clear();
                tempBundle.putString(PARAM_PRODUCT_ID, "test");
                mFirebaseAnalytics.logEvent(EVENT_CNCT_DISCONNECT_WIFI_CAMERA, tempBundle);

                tempBundle.clear();
                tempBundle.putLong(PARAM_RESULT, RESULT_OK);
                tempBundle.putString(PARAM_PRODUCT_ID, "test");
                mFirebaseAnalytics.logEvent(EVENT_CNCT_WIFI_PAIRING, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CNCT_WIFI_RECONNECT, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CNCT_CONNECT_BLE_CAMERA, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CNCT_BLE_PAIRING, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CNCT_BLE_RECONNECT, tempBundle);

                tempBundle.clear();
                tempBundle.putLong(PARAM_RESULT, RESULT_OK);
                mFirebaseAnalytics.logEvent(EVENT_CNCT_NFC_HAND_OVER, tempBundle);

                // Added without clearing, so the BLE handover carries both result and type,
                // matching setEventBleHandover.
                tempBundle.putLong(PARAM_TYPE, FROM_DEVICE);
                mFirebaseAnalytics.logEvent(EVENT_CNCT_BLE_HAND_OVER, tempBundle);
            }
        }, 5000);

        // 5秒置き
        handler.postDelayed(new Runnable() {
            // The second batch, at 10 s, sends the top-screen events and one external-app launch.
            @Override
            public void run() {

                Bundle tempBundle = new Bundle();
                // Top画面
                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_TOP, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_TOP_BLE_CONFIRM, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_TOP_BLE_SCAN, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_TOP_NFC_REWRITE, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_TOP_WIFI_DISCONNECT, tempBundle);

                tempBundle.clear();
                // Sends SCENE_TOP, value 0, as the link mode, which equals CASE_A.
                tempBundle.putLong(PARAM_APP_LINK_MODE, SCENE_TOP);
                tempBundle.putString(PARAM_APP_NAME, "test");
                mFirebaseAnalytics.logEvent(EVENT_EXTERNAL_APP_LAUNCH, tempBundle);

            }
        }, 10000);


        // 5秒置き
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The third batch, at 15 s, sends the tutorial entry, naming, method choice, close
                // and walkthrough events.
                Bundle tempBundle = new Bundle();
                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_GUIDE, tempBundle);

                // Put into a Bundle that has just been logged empty with the guide-open event,
                // then cleared before the connect-type event.
                tempBundle.putString(PARAM_INPUT_PRODUCT_ID, "test");// チュートリアル フレンドリーネーム
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_INPUT_NAME, tempBundle);

                tempBundle.clear();
                tempBundle.putString(PARAM_CONNECT_TYPE, "test");
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_CONNECT_TYPE, tempBundle);

                tempBundle.clear();
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_CLOSE, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_HO_START_PAGE, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_HO_COMP_PAGE,tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_WALK_THROUGH_SKIP,tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_WALK_THROUGH_TO_GUIDE,tempBundle);

            }
        }, 15000);

        // 5秒置き
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The fourth batch, at 20 s, sends each tutorial screen and completion event with
                // an empty Bundle. The page-back event is not part of it.
                Bundle tempBundle = new Bundle();
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_BLE, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_WIFI, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_NFC, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_BLE_PAIRING,tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_WIFI_CONNECT,tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_NFC_TOUCH,tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_BLE_COMP,tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_WIFI_COMP,tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_SELECT_NFC_COMP,tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_HISTORY_WIFI,tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_HISTORY_NFC,tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_HISTORY_WIFI_COMP,tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_GUIDE_HISTORY_NFC_COMP,tempBundle);

            }
        }, 20000);


        // 5秒置き
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The fifth batch, at 25 s, sends the image-screen and view events, then the
                // events that take a number, mode or orientation.
                Bundle tempBundle = new Bundle();
                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_IMAGE, tempBundle);

                mFirebaseAnalytics.logEvent(EVENT_IMAGE_SINGLE_VIEW,tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_GROUP_VIEW,tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_MOVIE_PREVIEW,tempBundle);

                // Added after the three plain image events are logged, so only the number-camera
                // event carries number 0.
                tempBundle.putLong(PARAM_NUMBER, 0L);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_NUMBER_CAMERA, tempBundle);

                tempBundle.clear();
                tempBundle.putString(PARAM_MODE, "test");
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_CHANGE_MULTI_VIEW, tempBundle);

                tempBundle.clear();
                tempBundle.putLong(PARAM_ORIENTATION, PORTRAIT);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_SAVE_OPERATION, tempBundle);

                tempBundle.clear();
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_DELETE, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_JUMP, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_EDIT_RATING, tempBundle);


            }
        }, 25000);

        // 5秒置き
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The sixth batch, at 30 s, sends the image info, sort, filter and save-setting
                // events, all without parameters.
                Bundle tempBundle = new Bundle();

                mFirebaseAnalytics.logEvent(EVENT_IMAGE_SINGLE_INFO, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_SORT_DATE, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_SORT_FOLDER, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_SORT_RATING, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_FILTER_STILL, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_FILTER_MOVIE, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_FILTER_DATE, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_CHANGE_RESIZE_SETTING, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_CHANGE_GPS_SETTING, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_IMAGE_CHANGE_MEDIA_SETTING, tempBundle);

            }
        }, 30000);

        // 5秒置き
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The seventh batch, at 35 s, sends the download events with zero counts and times
                // and "test" strings, in the same shapes as the dedicated download methods.
                Bundle tempBundle = new Bundle();

                tempBundle.putString(PARAM_MODE, "test");
                tempBundle.putLong(PARAM_TIME, 0L);
                tempBundle.putLong(PARAM_NUM_REQUEST, 0L);
                tempBundle.putLong(PARAM_NUM_SAVE, 0L);
                tempBundle.putLong(PARAM_JPEG, 0L);
                tempBundle.putLong(PARAM_RAW, 0L);
                tempBundle.putLong(PARAM_MOVIE, 0L);
                tempBundle.putLong(PARAM_RESULT, RESULT_OK);

                mFirebaseAnalytics.logEvent(EVENT_DOWNLOAD_SAVE_IMAGE, tempBundle);

                tempBundle.clear();
                tempBundle.putString(PARAM_FILE, "test");
                tempBundle.putLong(PARAM_TIME, 0L);
                tempBundle.putLong(PARAM_SIZE, 0L);
                mFirebaseAnalytics.logEvent(EVENT_DOWNLOAD_SAVE_EACH, tempBundle);

                tempBundle.clear();
                tempBundle.putLong(PARAM_TIME, 0L);
                tempBundle.putString(PARAM_FILE, "test");
                mFirebaseAnalytics.logEvent(EVENT_DOWNLOAD_SKIP, tempBundle);

                tempBundle.clear();
                tempBundle.putLong(PARAM_TIME, 0L);
                mFirebaseAnalytics.logEvent(EVENT_DOWNLOAD_CANCEL, tempBundle);

                tempBundle.clear();
                mFirebaseAnalytics.logEvent(EVENT_DOWNLOAD_OPEN_PHOTO, tempBundle);
            }
        }, 35000);

        // 5秒置き
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The eighth batch, at 40 s, sends the capture events. It starts with the capture
                // scene event, sent without parameters.
                Bundle tempBundle = new Bundle();
                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_CAPTURE, tempBundle);
                tempBundle.putLong(PARAM_ORIENTATION, PORTRAIT);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_MOVIE_SHOOTING, tempBundle);
                // Added on top of orientation, so the still-shooting event carries both
                // parameters, as setEventCaptureStillShooting does.
                tempBundle.putLong(PARAM_AF_BUTTON, AF_BTN_DISP);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_STILL_SHOOTING, tempBundle);
                // Cleared so the AF-ON event carries only the operation code, and then cleared
                // again before the parameterless setting events.
                tempBundle.clear();
                tempBundle.putLong(PARAM_OPERATION, BUTTON_AF);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_AF_ON, tempBundle);
                tempBundle.clear();
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_TV, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_AV, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_COMP, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_ISO, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_DC_ZOOM, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_PZA, tempBundle);

            }
        }, 40000);

        // 5秒置き
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The ninth batch, at 45 s, sends the remaining capture-setting events and the
                // first two live view settings.
                Bundle tempBundle = new Bundle();

                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_DC_STROBE, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_WB, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_EVF_AFMODE, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_DRIVEMODE, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_MOVIE_FORMAT, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_MOVIE_MIC, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_SERVO_AF, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_SETTING_MF, tempBundle);

                mFirebaseAnalytics.logEvent(EVENT_CAPT_LV_SETTING_DISP_LV, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_LV_SETTING_FIX_ROTATION, tempBundle);

            }
        }, 45000);

        // 5秒置き
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The tenth batch, at 50 s, sends the remaining live view and preview events.
                Bundle tempBundle = new Bundle();

                mFirebaseAnalytics.logEvent(EVENT_CAPT_LV_SETTING_ROTATION, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_LV_SETTING_MIRROR, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_LV_SETTING_ENLARGE, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_LV_SETTING_TOUCH_AF, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAPT_PREVIEW, tempBundle);

            }
        }, 50000);

        // 5秒置き
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The eleventh batch, at 55 s, sends the auto-transfer tab and GPS events. That
                // tab event is logged only here in this class.
                Bundle tempBundle = new Bundle();

                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_CYREREL, tempBundle);

                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_GPS, tempBundle);

                // Result is added only for the logger event and cleared before the camera send. It
                // is then set again for the Bluetooth send.
                tempBundle.putLong(PARAM_RESULT, RESULT_OK);
                mFirebaseAnalytics.logEvent(EVENT_GPS_LOGGER, tempBundle);

                tempBundle.clear();
                mFirebaseAnalytics.logEvent(EVENT_GPS_SEND_CAMERA, tempBundle);

                tempBundle.clear();

                tempBundle.putLong(PARAM_RESULT, RESULT_OK);
                mFirebaseAnalytics.logEvent(EVENT_GPS_BLE_SEND, tempBundle);



            }
        }, 55000);


        // 5秒置き
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The twelfth batch, at 60 s, sends the camera-settings scene and every date-time
                // and share-mode settings event, including summer time.
                Bundle tempBundle = new Bundle();

                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_CAMSET, tempBundle);

                mFirebaseAnalytics.logEvent(EVENT_CAMSET_NFC_REWRITE, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAMSET_DATETIME_SYNC_ON, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAMSET_DATETIME_DATE, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAMSET_DATETIME_TIME, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAMSET_DATETIME_AREA, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAMSET_DATETIME_SUMMER_TIME, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAMSET_DATETIME_SET_CAMERA, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_CAMSET_DATETIME_SYNC_CAMERA, tempBundle);

            }
        }, 60000);

        // 5秒置き
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The thirteenth batch, at 65 s, sends the Bluetooth remote scene and each remote
                // button and shooting event.
                Bundle tempBundle = new Bundle();

                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_BLE_RC, tempBundle);

                mFirebaseAnalytics.logEvent(EVENT_BLE_RC_PLAY, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_BLE_RC_SHOOT, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_BLE_RC_POWER_OFF, tempBundle);

                mFirebaseAnalytics.logEvent(EVENT_BLE_RC_MOVIE_SHOOTING, tempBundle);

                mFirebaseAnalytics.logEvent(EVENT_BLE_RC_STILL_SHOOTING, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_BLE_RC_STILL_BULB_SHOOTING, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_BLE_RC_TIMER_SHOOTING, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_BLE_RC_ZOOM, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_BLE_RC_PLAY_OPERATION, tempBundle);

            }
        }, 65000);

        // 5秒置き
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The last batch, at 70 s, sends the app settings scene and its three settings
                // events.
                Bundle tempBundle = new Bundle();

                mFirebaseAnalytics.logEvent(EVENT_SCENE_OPEN_SETTING, tempBundle);

                mFirebaseAnalytics.logEvent(EVENT_SETTING_DEVICE_NAME, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_SETTING_MESSAGE_RESET, tempBundle);
                mFirebaseAnalytics.logEvent(EVENT_SETTING_WALK_THROUGH, tempBundle);

            }
        }, 70000);

    }
}
