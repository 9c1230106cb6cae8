/*
 * Gathers the shared constants for camera status handling. They cover the keys and values of the
 * info status table read by CameraInfo, run-state codes, custom mode names, and camera generation
 * and version thresholds. The private constructor blocks instances, and nfcSupportedProduct is the
 * only mutable member.
 */
package jp.co.fenrovex.ic.camcomapp.cw.camera;

/**
 * カメラステータス関連の定数
 *
 */
public class CameraStatusType
{

    public enum NfcSupportedProduct {
        DSLNR,
        DSC,
        UNKNOWN
    };
    /**
     * It is not initialised here, so it stays null until some caller assigns it.
     */
    public static NfcSupportedProduct nfcSupportedProduct;

    private CameraStatusType() {
    }

    public static final String URI_DATA_KEY = "URIData";
    public static final String AAR_DATA_KEY = "AARData";
    public static final String GPS_OPEN_KEY = "GPS_Operating";
    public static final String PULL_OPEN_KEY = "Pull_Operating";
    public static final String RMT_CPTR_KEY = "RemoteCapture_Operating";

    public static final String VALUE_NONE = "NONE";

    public static final String VALUE_TRUE = "TRUE";
    public static final String VALUE_FALSE = "FALSE";

    public static final String CONNECTION_MODE = "ConnectionMode";

    /**
     * Connection modes are kept as strings, so compare them with equals against these values.
     */
    public static final String VALUE_CONNECTIONMODE_CAMERAAP = "0";
    public static final String VALUE_CONNECTIONMODE_AP = "1";
    public static final String VALUE_CONNECTIONMODE_ADHOC = "2";

    /**
     * These are the values of CameraInfo's status. CameraInfo.init sets UNKNOWN, and setStatus
     * reacts only to RUN.
     */
    public static final int STOP = 0;
    public static final int RUN = 1;
    public static final int UNKNOWN = -1;

    // カメラ情報
    public static final String CUSTOM_MODE = "CustomMode";//"Basic,ModeA,ModeB,ModeC"
    public static final String VALUE_BASIC = "Basic";//ベーシック
    public static final String VALUE_MYSMAPHO = "ModeA";
    public static final String VALUE_DUKE = "ModeB";
    public static final String VALUE_13S2_DUKE = "ModeC";

    public static final String CARD_PROTECT = "CardProtect";
    /**
     * CameraInfo.getCameraStatus parses this entry as an integer, mapping 1 to SINGLE and 2 to
     * MULTI.
     */
    public static final String CAMERA_STATUS = "CameraStatus";//1:1撮, 2:複数撮

    public static final String UNIQUE_NAME_OF_SCHEMA = "canon-a01";

    public static final String GROUP_TYPE = "GroupType";

    /**
     * VERSION_1301 and the three SUPPORTED_* version constants that follow all hold 1301.
     */
    public static final int VERSION_1301 = 1301;

    // 画像転送にMP4が使用可能なカメラか否かのバージョン
    public static final int SUPPORTED_MP4_CAMERA_VERSION = 1301;

    // リサイズが使用可能なカメラか否かのバージョン
    // MP4と同一のため同じく
    public static final int SUPPORTED_RESIZE_CAMERA_VERSION = 1301;

    // 切断ハンドリングが使用可能なカメラか否かのバージョン
    // MP4と同一のため同じく
    public static final int SUPPORTED_DISCONNECT_CAMERA_VERSION = 1301;

    // NFC暗号情報の書き換えに対応しているカメラのバージョン
    public static final int SUPPORTED_NFC_CIPHER_REWRITE_VERSION = 1401;

    // Wi-Fi経由のNFC書き換えに対応しているカメラ世代の下限
    public static final int NFC_REWRITE_VIA_WIFI_SUPPORT_MIN_VER = 1402;

    // Wi-Fi経由のNFC書き換えに対応しているカメラ世代の上限
    public static final int NFC_REWRITE_VIA_WIFI_SUPPORT_MAX_VER = 1403;

    // 拡張子を認識して転送対象とするかしないか選択可能なカメラ世代
    public static final int SUPPORTED_TRANSFER_EXT_CAMERA_GENERATION = 1501;

    // 有効な最新のカメラ世代
    public static final int VALID_LATEST_CAMERA_GENERATION = 1502;

    /**
     * This has the same value as CameraInfo's MODEL_SHORT_NAME_GEN_MIN, the lower bound for short
     * model name expansion.
     */
    public static final int CAMERA_GEN_1403 = 1403;
}
