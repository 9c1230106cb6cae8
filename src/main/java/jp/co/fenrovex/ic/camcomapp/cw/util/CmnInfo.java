/*
 * Keeps app-wide settings and connection state for the whole process. A lazily created singleton
 * holds the resize and geotag-deletion settings and the tablet flag. Static fields hold two
 * shown-once flags and, in TouchConnectionStatus, the current NFC and Wi-Fi status plus the last
 * error code. confirmTabletDeviceWithSplashActivity only reports the tablet check from a layout's
 * tag. A caller must pass that result to setIsTabletDevice, and views such as
 * ThumbnailDecorationView read the flag when they are built.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.util.Log;
import android.view.View;

public class CmnInfo
{
    /**
     * Read once when the class loads, so later changes to CmnUtil's log status do not reach this
     * class.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "CmnInfo";

    public static final int NICKNAME_MAX_LENGTH = 16;       // ニックネーム設定値の最大文字数

    /**
     * Compared exactly against the layout's tag string.
     */
    private static final String SMARTDEVICE_DIPLAYTYPE_TABLET = "tablet";

    private static boolean hasShownLensExtendsMessage = false;
    private static boolean isShownConnectedSurface = false;

    private static CmnInfo instance;

    /**
     * Both start at 0 and are stored as given, with no range check.
     */
    private int resizeSetInfo          = 0;
    private int deleteGeoTagSetInfo    = 0;
    /**
     * False until setIsTabletDevice is called, so anything that reads it earlier gets phone sizes.
     */
    private boolean isTabletDevice = false;

    private CmnInfo()
    {

    }

    public static CmnInfo getInstance()
    {
        // Created on the first call and returned on every later one.
        if( instance == null )
        {
            instance = new CmnInfo();
        }
        return instance;
    }

    public int getResizeSetInfo()
    {
        return resizeSetInfo;
    }

    public void setResizeSetInfo( int resizeInfo )
    {
        resizeSetInfo = resizeInfo;
    }

    public int getDeleteGeoTagSetInfo()
    {
        return deleteGeoTagSetInfo;
    }

    public void setDeleteGeoTagSetInfo( int deleteGeoTagSetInfo )
    {
        this.deleteGeoTagSetInfo = deleteGeoTagSetInfo;
    }

    public boolean isTabletDevice(){
        return isTabletDevice;
    }

    public void setIsTabletDevice(boolean isTabletDevice){
        this.isTabletDevice = isTabletDevice;
    }

    /**
     * These two flags are static, so they belong to the class rather than to the singleton
     * instance.
     */
    public static boolean isHasShownLensExtendsMessage() {
        return hasShownLensExtendsMessage;
    }

    public static void setHasShownLensExtendsMessage(boolean hasShownLensExtendsMessage) {
        CmnInfo.hasShownLensExtendsMessage = hasShownLensExtendsMessage;
    }

    public static boolean isShownConnectedSurface() {
        return isShownConnectedSurface;
    }

    public static void setShownConnectedSurface(boolean isShownConnectedSurface) {
        CmnInfo.isShownConnectedSurface = isShownConnectedSurface;
    }

    /**
     * スマートデバイスがタブレット端末をかどうかを判断する
     * @return true: タブレット端末の場合　false: スマートフォンの場合
     */
    public boolean confirmTabletDeviceWithSplashActivity(View layout){
        // The layout must carry a tag; a null tag makes toString throw NullPointerException.
        String layTagString = layout.getTag().toString();
        if ( DEBUG )Log.v( TAG , "confirmTabletDeviceWithSplashActivity : " + layTagString);
        // Calling equals on the constant makes the match case-sensitive: a tag of tablet gives
        // true, Tablet gives false.
        return SMARTDEVICE_DIPLAYTYPE_TABLET.equals(layTagString);
    }

    /**
     * 無線接続中の状態かどうかを判断する。<br/>
     * NFCとWIFIが待ち受け状態の場合は無線接続中ではないと判断する。<br/>
     *
     * @return true： 待ち受け状態<br/>false：待ち受け状態以外
     */
    public static boolean isWaitingWirelessConnectionStatus(){
        // True only if both are WAITING; NFC WAITING with Wi-Fi PROCESSING gives false.
        return (TouchConnectionStatus.nfcStatus == TouchConnectionStatus.Status.WAITING && TouchConnectionStatus.wifiStatus == TouchConnectionStatus.Status.WAITING);
    }

    /**
     * タッチ接続状態を管理するステータス
     *
     */
    public static class TouchConnectionStatus{

        /** ネットワーク状態を監視するステータス */
        public static Status nfcStatus = Status.WAITING;
        /**
         * Both start as WAITING, so isWaitingWirelessConnectionStatus returns true until something
         * changes them.
         */
        public static Status wifiStatus = Status.WAITING;

        /** エラーコードを保持するステータス */
        public static ErrorCode errorcode = ErrorCode.NO_ERROR;

        /** Wi-Fi接続設定情報を削除する場合<br/>
         *  true: 削除する<br/>
         *  false: 削除しない
         **/
        public static boolean isNeedRemoveWifiConfig = true;

        /**
         * errorcode starts at NO_ERROR.
         */
        public static enum ErrorCode{

            NFC_TECH_DISCOVERED ,

            NFC_TAG_DISCOVERD ,

            NFC_REBOOT_CAMERA_NFCTOUCH ,       // パッシブNFCカメラ、TouchAFはサポートしているがTouchConnまたはTouchAndBrにより接続された履歴が無い場合

            NFC_REBOOT_CAMERA_NFCTOUCH_2 ,   // パッシブNFCカメラ、TouchAF有効だが、接続権限がない（接続したことがないカメラ）場合

            NFC_NOT_SUPPORTED_CAMERA ,  // パッシブNFCカメラだが、TouchAFをサポートしていない場合

            NFC_UNKNOWN_DEVICE , // サポート外デバイスの場合

            NFC_INCORRECT_PRODUCT_TYPE,

            NFC_INCORRECT_NDEF_DATA_4_WIFI , // TouchAndBrにより接続された履歴があるが、カメラから取得したACTの型や値が意図したものと異なっていた場合

            NFC_FAILED_GET_NDEF_DATA , // NDEFデータの取得に失敗した場合

            NFC_FAILED_WRITE_NDEF_DATA ,

            NFC_FAILED_MAKE_NDEF_MSG ,

            NFC_FAILED_GET_SERV_INFO ,

            NFC_CAMERA_STATE_NG , // カメラの状態が接続OKの状態でなかった場合

            NFC_PASSIVE_CAMERA , // Passive NFCカメラに接続した場合

            NFC_NEXT_GEN_CAMERA , // Passive NFCの後継のカメラ。

            NFC_CAMERA_NG_FACTOR_NO_MEDIA ,

            NFC_CAMERA_NG_FACTOR_DISABLED_NFC ,

            WIFI_FAILED_CONNECTION ,

            WIFI_DISABLE ,

            WIFI_CHANGE ,

            WIFI_FAILED_GET_WIFI_MANAGER ,

            WIFI_FAILED_REMOVE_CONFIG ,

            WIFI_FAILED_SET_CONGFIG ,

            WIFI_FAILED_VALIDATE_WIFIINFO ,

            TIME_OUT ,

            CAMERA_CONNECTED, // この端末とは異なる端末のカメラ接続中

            BLE_CAMERA_CONNECTED,   // ペアリング試行下で他カメラが接続中

            BLE_PAIRING_TIME_OUT,   // ペアリング試行時間超過

            NO_ERROR

        }

        /**
         * Shared by nfcStatus and wifiStatus.
         */
        public static enum Status{

            WAITING ,           // 待ち受け状態

            PROCESSING ,    // 処理中

            SUCCESS ,           // 接続成功状態

            CANCEL ,            // 接続キャンセル状態

            FINISHING ,      // ネットワーク状況の監視が終わる状態

            ERROR               // エラー状態

        }

    }

}
