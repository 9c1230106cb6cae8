package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * 設定画面の項目クラス
 *
 */
public class CCSettingItem {

    /**
     * 項目の種類
     */
    public enum TYPE {
        /**
         * SECTION rows use the section layout and show only the setting text. ITEM rows also get
         * detail text and a switch.
         */
        SECTION, ITEM
    }

    /**
     * 項目の識別子
     */
    public enum ID {
        /* アプリ設定 */
        /** デバイス名 */
        APP_SETTING_DEVICE_NAME,
        /** アドバンスモード */
        APP_SETTING_ADVANCE_MODE,
        /** 簡易説明メッセージ */
        APP_SETTING_MESSAGE_RESET,
        /** バックグラウンドの動作 */
        APP_SETTING_BACKGROUND,
        /** ウォークスルー */
        APP_SETTING_WALK_THROUGH, 
        /** アプリバージョン */
        APP_SETTING_APP_VERSION,
        /** 著作権表記 */
        APP_SETTING_COPYRIGHT,
        /** サードパーティ製ソフトウェア使用許諾 */
        APP_SETTING_THIRD_PARTY_SOFT_INFO,
        /** プライバシーポリシー */
        APP_SETTING_PRIVACY_POLICY,
        /** 利用状況調査 */
        APP_SETTING_USAGE_SURVEY,

        /** SDKログ出力 */
        APP_SETTING_DEBUG_APP_SDK_LOG_OUTPUT,
        /** デバッグログ出力 */
        APP_SETTING_DEBUG_LOG_OUTPUT,
        /** デバッグログDUMP */
        APP_SETTING_DEBUG_LOG_DUMP,
        /** テスト用NFCタグ */
        APP_SETTING_DEBUG_NFC_TAG,
        /** BLE-GPS同期設定 */
        APP_SETTING_DEBUG_BLE_GPS,
        /** 匿名統計情報 */
        APP_SETTING_DEBUG_ANALYTICS_TEST_LOG,

        /* 画像設定 */
       /** リサイズ */
        IMAGE_SETTING_RESIZE,
        /** 自動画像変換 */
        IMAGE_SETTING_TRANSCODE,
        /** 画像のGPS情報削除 */
        IMAGE_SETTING_DELETE_GPS_INFO,
        /** 表示カード */
        IMAGE_SETTING_CARD_SELECT,

        /* カメラ設定 */
        /** AFボタン表示 */
        CAPTURE_SETTING_DISP_AF_BTN,
        /** ライブビュー自動起動 */
        CAPTURE_SETTING_LV_AUTO_START,
        /** ズーム初期表示 */
        CAPTURE_SETTING_ZOOM_DEFAULT_DISP,
        /** ロングタップ長秒シャッター */
        CAPTURE_SETTING_LONG_TAP_BULB_SHOOT
    }

    /**
     * 項目の状態　
     */
    public enum STATE {
        NORMAL, SELECT, DISABLE
    }

    /**
     * The no-argument constructor leaves type and id null. CCSettingView treats any type other
     * than SECTION as an ITEM row.
     */
    private TYPE mType = null;
    private ID mId = null;
    /**
     * Detail text stays empty unless a constructor or setSettingDetailText sets it.
     */
    private String mSettingText = "";
    private String mSettingDetailText = "";
    /**
     * In CCSettingView only DISABLE changes a row, turning off both the row and its switch. NORMAL
     * and SELECT are drawn the same there.
     */
    private STATE mState = STATE.NORMAL;

    /** コンストラクタ */
    public CCSettingItem() {
    }

    /**
     * コンストラクタ
     *
     * @param type 項目種類
     * @param id 項目識別子
     * @param settingText 項目表示文字列
     */
    public CCSettingItem(TYPE type, ID id, String settingText) {
        // Type, id and state have no setters, so they are fixed once constructed. Only the two
        // texts can change later.
        mType = type;
        mId = id;
        mSettingText = settingText;
    }

    /**
     * コンストラクタ
     *
     * @param type 項目種類
     * @param id 項目識別子
     * @param settingText 項目表示文字列
     * @param settingDetailText 項目詳細文字列
     */
    public CCSettingItem(TYPE type, ID id, String settingText, String settingDetailText) {
        // Constructors chain through the three-argument one, so state stays NORMAL unless it is
        // passed.
        this(type, id, settingText);
        mSettingDetailText = settingDetailText;
    }

    /**
     * コンストラクタ
     *
     * @param type 項目種類
     * @param id 項目識別子
     * @param settingText 項目表示文字列
     * @param state 項目状態
     */
    public CCSettingItem(TYPE type, ID id, String settingText, STATE state) {
        this(type, id, settingText);
        mState = state;
    }

    /**
     * コンストラクタ
     *
     * @param type 項目種類
     * @param id 項目識別子
     * @param settingText 項目表示文字列
     * @param settingDetailText 項目詳細文字列
     * @param state 項目状態
     */
    public CCSettingItem(TYPE type, ID id, String settingText, String settingDetailText, STATE state) {
        this(type, id, settingText, settingDetailText);
        mState = state;
    }

    /**
     * 項目表示文字列の設定
     *
     * @param settingText 項目表示文字列
     */
    public void setSettingText(String settingText) {
        mSettingText = settingText;
    }

    /**
     * 項目表示文字列の取得
     *
     * @retval 項目表示文字列
     */
    public String getSettingText() {
        return mSettingText;
    }

    /**
     * 項目詳細文字列の設定
     *
     * @param settingDetailText 項目詳細文字列
     */
    public void setSettingDetailText(String settingDetailText) {
        // CCSettingView calls the handler's onUpdateDetailText before drawing each row, so the
        // handler can refresh the text here just before it is shown.
        mSettingDetailText = settingDetailText;
    }

    /**
     * 項目詳細文字列の取得
     *
     * @retval 項目詳細文字列
     */
    public String getSettingDetailText() {
        return mSettingDetailText;
    }

    /**
     * 項目種類の取得
     *
     * @retval 項目種類
     */
    public TYPE getType() {
        return mType;
    }

    /**
     * 項目識別子の取得
     *
     * @retval 項目識別子
     */
    public ID getId() {
        return mId;
    }

    /**
     * 項目状態の取得
     *
     * @retval 項目状態
     */
    public STATE getState() {
        return mState;
    }
}
