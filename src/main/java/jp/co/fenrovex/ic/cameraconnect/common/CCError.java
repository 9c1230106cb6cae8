/*
 * Unchecked throwable that carries a TYPE classifying outcomes across NFC, BLE, Wi-Fi, download,
 * capture and external-launch handling, including some that are not failures. Instances come from
 * the constructor directly or from create, which first logs the type name and caller information
 * through CCLog. ERROR_OK is a shared instance for success, and isErrorOK tests a result by
 * comparing its type with CC_ERROR_OK. Because it extends Error, it can be thrown without being
 * declared, and catch blocks for Exception do not catch it.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

/**
 * アプリ共通エラークラス
 *
 */
public class CCError extends Error {

    //----------------------------------------------------------------------------------------------
    // 型定義
    //----------------------------------------------------------------------------------------------
    /**
     * エラー種別
     */
    public enum TYPE {
        /**
         * The constants have no explicit codes and are compared as enum values, so their order
         * matters only for ordinal() and values().
         */
        CC_ERROR_OK,                        /**< OK */
        CC_ERROR_PARAMETER,                 /**< パラメータエラー */
        CC_ERROR_COMM_DISCONNECT,           /**< 通信未接続 */
        CC_ERROR_COMM_FUNC_UNSUPPORT,       /**< 未サポート通信機能 */
        CC_ERROR_PUBLIC_SETTING,            /**< 公開中のメッセージ表示 */
        CC_ERROR_CARD_PROTECT,              /**< カード保護（ライトプロテクト）中のメッセージ */
        CC_ERROR_UNSUPPORTED_IMAGE,         /**< サポート外の画像のメッセージ */
        CC_ERROR_UNSUPPORTED_MOVIE,         /**< サポート外の動画のメッセージ */
        CC_ERROR_REQUESTING_CHANGE,         /**< 操作不可メッセージ */

        /**
         * Like CC_ERROR_CAMERA_CONNECTED and CC_ERROR_DL_PART_FAILED, this marks success, yet
         * isErrorOK is true only for CC_ERROR_OK, so it counts as NG there.
         */
        CC_ERROR_OK_NFC_RW_SUCCEEDED,       /**< OK：NFC読み取り書き込み成功 */

        // NFC(Near Field Communication)側にて。
        CC_ERROR_NFC_OS_UNSUPPORT,          /**< NFCをサポートしていないOSバージョン */
        /**
         * The NFC values up to CC_ERROR_NFC_ALREADY_STARTED_HANDOVER describe intents or tasks
         * that were skipped, as opposed to the read and write results that follow.
         */
        CC_ERROR_NFC_IGNORE,                /**< 無視して可 */
        CC_ERROR_NFC_TECH_DISCOVERED,       /**< ACTION_TECH_DISCOVEREDをIgnore */
        CC_ERROR_NFC_TAG_DISCOVERED,        /**< ACTION_TAG_DISCOVEREDをIgnore */
        CC_ERROR_NFC_UNKNOWN_INTENT_ACTION, /**< 未知のintentアクションをIgnore */
        CC_ERROR_NFC_PAUSING_TASK,          /**< 進行中のNFCタスク処理をIgnore、かつNFCを一時停止中 */
        CC_ERROR_NFC_ALREADY_CONNECTED,     /**< 接続済みをIgnore */
        CC_ERROR_NFC_ALREADY_STARTED_HANDOVER, /**< Handover実行中タスクをIgnore */
        CC_ERROR_NFC_READ_OTHER,            /**< NFC読み取り：その他 */
        CC_ERROR_NFC_READ_NDEF_SCHEME,      /**< NFC読み取り：NDEF 非対応のバージョン */
        CC_ERROR_NFC_READ_NDEF_VSN,         /**< NFC読み取り：NDEF 非対応のNDEF メッセージ */
        CC_ERROR_NFC_READ_NDEF_PDT,         /**< NFC読み取り：NDEF 非対応のProduct Code */
        CC_ERROR_NFC_READ_PASSIVE_CAMERA,   /**< NFC読み取り：Cameraは電池挿入後の読み取り可 */
        CC_ERROR_NFC_READ_FUTURE_CAMERA,    /**< NFC読み取り：読み取り準備中だが非対応 */
        CC_ERROR_NFC_READ_NG_OTHERS,        /**< NFC読み取り：読み取り不可として防御(永続) */
        CC_ERROR_NFC_READ_NG_NO_CARD,       /**< NFC読み取り：カードなしにより読み取り不可 */
        CC_ERROR_NFC_READ_NG_NO_BATTERY,    /**< NFC読み取り：電池なしにより読み取り不可 */
        CC_ERROR_NFC_READ_NG_DISABLE,       /**< NFC読み取り：読み取り不可状態設定(一定時間) */
        CC_ERROR_NFC_THIS_CAMERA_ALREADY_CONNECTED_BY_BLE, /**< 同じUUIDのカメラはBLE接続済み */
        CC_ERROR_NFC_NOT_DYNAMIC_TAG_CAMERA,     /**< 動的タグ非対応 */
        CC_ERROR_NFC_GET_SERV_INFO,         /**< サービス情報の取得に失敗 */
        CC_ERROR_NFC_INCORRECT_HO_DATA,     /**< システム領域のDynamicハンドオーバーからNDEF欠如取得 */
        CC_ERROR_NFC_BROKEN_NFC_DATA,       /**< 不正なNFCデータ */
        CC_ERROR_NFC_BROKEN_NFC_SYSTEM_AREA,/**< 不正なNFCシステム領域データ */
        CC_ERROR_NFC_WRITE_OTHER,           /**< NFC書き込み：その他 */
        CC_ERROR_NFC_WRITE_NDEF_DATA,       /**< NFC書き込み：NDEFデータ生成失敗 */
        CC_ERROR_NFC_REWRITE_NOT_SUPPORT,   /**< 下位互換の付加装置非対応 */
        CC_ERROR_NFC_REWRITE_INTERNAL,      /**< 付加装置の自身の内部処理異常 */
        CC_ERROR_NFC_REWRITE_IDENTICAL,     /**< カードが付加装置が非対応の機器に変わった */

        // BLE(Bluetooth Low Energy)側にて。
        CC_ERROR_BLE_CAMERA_SW_OFF,         /**< カメラ側：電源OFF */
        CC_ERROR_BLE_LE_UNSUPPORT,          /**< BLE 未サポート */
        CC_ERROR_BLE_OS_UNSUPPORT,          /**< Bluetooth 未サポートのアンドロイドOS */
        CC_ERROR_BLE_DISABLED,              /**< BLE 無効になっている */
        CC_ERROR_BLE_HO_REJECT,             /**< 拒否：ハンドオーバーにより切断 */
        CC_ERROR_BLE_HO_REJECT_CARD_NONE,   /**< 拒否：ハンドオーバーにより切断：カードなし */
        CC_ERROR_BLE_HO_REJECT_WIFI_OFF,    /**< 拒否：ハンドオーバーにより切断：Wi-Fi OFF */
        CC_ERROR_BLE_HO_REJECT_WIFI_RUNNING,/**< 拒否：ハンドオーバーにより切断：Wi-Fi中 */
        CC_ERROR_BLE_HO_REJECT_GENERAL_ERROR, /**< 拒否：ハンドオーバーにより切断：general error */
        CC_ERROR_BLE_HO_REJECT_WIFI_NOT_AVAILABLE, /**< 拒否：ハンドオーバーにより切断：Wi-Fi非対応 */
        CC_ERROR_BLE_FAIL_REMOCON_START,    /**< リモコン起動失敗 */
        CC_ERROR_BLE_FAIL_CONNECT_ENCRYPT,  /**< ペアリング失敗 */
        CC_ERROR_BLE_FAIL_CONNECT_RETRY,    /**< BLE接続失敗：再度接続を問い合わせする */

        // Wi-Fi(Wireless Fidelity)側にて。
        CC_ERROR_WIFI_FAILED_CONNECTION,    /**< Wi-Fi 接続失敗 */
        CC_ERROR_WIFI_FAILED_REMOVE_CONFIG, /**< 登録済みのWi-Fi設定削除失敗 */
        CC_ERROR_WIFI_CHANGE,               /**< Wi-Fi切替による切断 */
        CC_ERROR_WIFI_SET_CONFIG,           /**< Wi-Fi設定失敗 */
        CC_ERROR_WIFI_VALIDATE_WIFIINFO,    /**< 有効なWifi情報でない */

        // その他
        CC_ERROR_TIME_OUT,                  /**< タイムアウト */
        CC_ERROR_CAMERA_CONNECTED,          /**< カメラ接続が完了した ＊エラーではない */
        CC_ERROR_INIT_ITEM_DATABASE,        /**< 選択項目（スマホ）初期化失敗 */

        // ダウンロード
        CC_ERROR_DL_STORAGE_NOT_EXIST,      /**< 保存先が存在しない */
        CC_ERROR_DL_STORAGE_LOW,            /**< アンドロイド端末に空きが足りない */
        CC_ERROR_DL_FILE_WRITE,             /**< ファイル書込みエラー */
        CC_ERROR_DL_RESIZE_DL,              /**< 縮小画像ダウンロードエラー */
        CC_ERROR_DL_MPF_DL,                 /**< MPFダウンロードエラー */
        CC_ERROR_DL_ORIGINAL_DL,            /**< オリジナル画像ダウンロードエラー */
        CC_ERROR_DL_PREVIEW_DL,             /**< プレビュー画像ダウンロードエラー */
        CC_ERROR_DL_ALL_CANCELLED,          /**< ユーザーがダウンロードをキャンセルした */
        CC_ERROR_DL_CANCEL_CAMERA,          /**< カメラよりダウンロードがキャンセルされた */
        CC_ERROR_DL_PART_FAILED,            /**< ダウンロード一部失敗 ＊エラーではない */
        CC_ERROR_DL_TRANSCODE_DOWNLOAD,     /**< 動画データ(トランスコード)のダウンロード失敗 */
        CC_ERROR_DL_TRANSCODE_CARD_LOCK,    /**< 動画データ(トランスコード)のダウンロード失敗カードキー有効 */
        CC_ERROR_DL_TRANSCODE_CARD_FULL,    /**< 動画データ(トランスコード)のダウンロード失敗カードFULL */
        CC_ERROR_DL_TRANSCODEDBLOCK_DOWNLOAD, /**< 動画データ(トランスコードブロック方式)のダウンロード失敗 */
        CC_ERROR_DL_NOT_DELETED_GPS,        /**< 画像のGPS情報削除失敗 */
        CC_ERROR_DL_NOT_ALLOWED_PHOTO_PERMISSION,    /**< フォト権限が付与されていない */

        // 撮影
        CC_ERROR_CAPT_NO_MEMORY_CARD,       /**< カードが挿入されてない */
        CC_ERROR_CAPT_CLEANING_SENSOR,      /**< センサークリーニング実行中 */
        CC_ERROR_CAPT_RECORDING_MOVIE,      /**< 動画記録中 */
        CC_ERROR_CAPT_CAMERA_CHARGING,      /**< カメラ充電中 */
        CC_ERROR_CAPT_SET_SHOOTING_MODE,    /**< 撮影モード設定エラー */
        CC_ERROR_CAPT_DC_LENS_ALERT,        /**< 簡易電源アダプタ装着によりレンズがついてない交換ダイアログ表示 */
        CC_ERROR_CAPT_DISABLE_AE_MODE,      /**< 非サポートの露出撮影モード(バルブ・マニュアル・その他) */

        // 外部機能
        CC_ERROR_EXT_FUNC_UNSUPPORT,        /**< 未知の外部機能 */
        CC_ERROR_EXT_PARSE_FAILED,          /**< linkデータを解析失敗 */
        CC_ERROR_EXT_ACTION_MISMATCH,       /**< アクションと引数の値がマッチしない */
        CC_ERROR_EXT_FORMAT_UNSUPPORTED,    /**< フォーマットタイプサポート外 */
        CC_ERROR_EXT_UNKNOWN_APP,           /**< 外部アプリではない */
        CC_ERROR_EXT_INSTALL_SUGESTION,     /**< 外部アプリのインストールサジェッション */
        CC_ERROR_EXT_UNSUPPORT_OS_VERSION,  /**< <uses-sdk>のバージョンが端末OSバージョンよりも新しい */
        CC_ERROR_EXT_PROHIBIT_STATE,        /**< 端末ロック・カメラネットワーク処理中動作禁止 */
        CC_ERROR_EXT_LAUNCHED_SAME_APP,     /**< 同じ起動処理済み */
        CC_ERROR_EXT_LAUNCHED_OTHER_APP,    /**< 違う起動処理済み */

        /**
         * Stands outside the area groups above, as does CC_ERROR_USER_CANCELLED below.
         */
        CC_ERROR_INVALID_USECASE,           /**< 有効でないユースケース */

        /**
         * User cancellation has its own value here, in addition to CC_ERROR_DL_ALL_CANCELLED for
         * downloads.
         */
        CC_ERROR_USER_CANCELLED,            /**< The user cancelled the operation */
    }

    //----------------------------------------------------------------------------------------------
    // 定数定義
    //----------------------------------------------------------------------------------------------
    /** エラーなし */
    public static final CCError ERROR_OK = new CCError(TYPE.CC_ERROR_OK);

    //----------------------------------------------------------------------------------------------
    // メンバ変数
    //----------------------------------------------------------------------------------------------
    /** エラー種別 */
    private TYPE mErrorType;

    //----------------------------------------------------------------------------------------------
    // コンストラクタ
    //----------------------------------------------------------------------------------------------

    /**
     * コンストラクタ
     * @param type    エラー種別
     */
    public CCError(TYPE type) {
        // No logging happens here, and no message reaches Error, so getMessage() is null; the
        // stack trace is still captured when the object is constructed, as for any Throwable.
        mErrorType = type;
    }

    /**
     * 指定エラーオブジェクトを生成する
     * @param type    エラー種別
     * @return      エラーオブジェクト
     */
    public static CCError create(TYPE type) {
        // エラー発生場所のログに出す
        final int NEST = 4;
        // The same depth value is passed for both arguments of CCLog.getCallFuncInfo, and the
        // returned text is appended to the log line.
        String callInfo = CCLog.getCallFuncInfo(NEST, NEST);
        // Example: create(TYPE.CC_ERROR_TIME_OUT) logs "create ERROR:<CC_ERROR_TIME_OUT> "
        // followed by the caller text. type.name() is called here, so create needs a non-null
        // type, whereas the constructor accepts null.
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.ERROR, String.format("create ERROR:<%s> %s", type.name(), callInfo));

        // エラーを生成する
        return new CCError(type);
    }

    /**
     * エラー取得
     * @return      エラー種類
     */
    public TYPE getError() {
        // Returns the type given at construction unchanged; it is null only if null was passed to
        // the constructor.
        return mErrorType;
    }

    /**
     * エラー有無判断
     * @return true:OK  false:NG
     */
    public static boolean isErrorOK(CCError error) {
        // The error and its type must be non-null, since both are dereferenced. Example:
        // create(TYPE.CC_ERROR_CAMERA_CONNECTED) gives false even though that value is marked as
        // not an error, while ERROR_OK gives true.
        return error.getError().equals(TYPE.CC_ERROR_OK);
    }
}
