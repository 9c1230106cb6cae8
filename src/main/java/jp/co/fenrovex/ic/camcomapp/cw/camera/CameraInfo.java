/*
 * Holds the state of the connected camera in a lazily created singleton: name, versions, run
 * status, a key/value table of info status entries, resize values, vendor extension version, IP
 * address, model name and a disconnect-completion flag. Model names are normalised on the way in.
 * setModel keeps the text after a slash and resolves an unknown-model placeholder from the product
 * code in the vendor extension version, while setModelFromNdefData expands short names taken from
 * an NFC record. Mode checks and the shot-count status are read from info status entries keyed by
 * CameraStatusType constants. The static lastStatus lives apart from the instance, and init does
 * not touch it.
 */
package jp.co.fenrovex.ic.camcomapp.cw.camera;

import android.util.Log;

import java.util.Hashtable;

import jp.co.fenrovex.ic.camcomapp.cw.nfc.NDEFData;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

 /**
 * カメラ情報クラス
 */
public class CameraInfo {

    /**
     * カメラの状態
     */
    private static CameraStatus lastStatus = CameraStatus.NONE;

    /**
     * カメラの状態を取得
     *
     * @return カメラの状態
     */
    public static CameraStatus getLastStatus() {
        return lastStatus;
    }

    /**
     * カメラの状態を設定
     *
     * @param lastStatus カメラの状態
     */
    public static void setLastStatus(CameraStatus lastStatus) {
        CameraInfo.lastStatus = lastStatus;
    }

    private String name;
    private int mejorVersion;
    private int minorVersion;
    private int status;
    private Hashtable<String, String> infoStatus;
    private int resize;
    private int resizeRange;
    private String venderExtentionVersion;
    private String m_strIPAddr;
    /**
     * Null after init until setModel or setModelFromNdefData runs.
     */
    private String model = null;
    /**
     * True after init. setStatus(RUN) clears it unless CmnUtil.isEOS() reports true.
     */
    private boolean m_bDisconnectCmplFlg;    // 切断完了フラグ

    private static String UNKNOWN_MODEL = "Canon unknown model";
    private static String MODEL_CODE_FOR_320 = "3240";
    private static String MODEL_CODE_FOR_530 = "3246";
    private static String ELPH_320_HS = "Canon PowerShot ELPH 320 HS";
    private static String ELPH_530_HS = "Canon PowerShot ELPH 530 HS";

    /**
     * This is the inclusive generation range in which setModelFromNdefData expands short model
     * names.
     */
    private static int MODEL_SHORT_NAME_GEN_MIN = 1403;
    private static int MODEL_SHORT_NAME_GEN_MAX = 1501;

    /**
     * excehangeModelName searches this table in order, and the first entry containing the short
     * name wins.
     */
    private static String[] MODEL_LONG_NAME_TABLE = {
        "Canon PowerShot G3 X",
        "Canon PowerShot SX710 HS",
        "Canon PowerShot SX610 HS",
        "Canon IXY 640",
        "Canon PowerShot ELPH 350 HS",
        "Canon IXUS 275 HS",
        "Canon PowerShot SX530 HS"
    };

    private static String TAG = "CameraInfo";
    private static CameraInfo instance;
    private static boolean DEBUG = false;

    /**
     * インスタンスを取得
     *
     * @return インスタンス
     */
    public static CameraInfo getInstance() {
        // The instance is created on the first call, and that call also resets DEBUG to false, so
        // Logcat tracing stays off.
        if(instance == null) {
            // Logcatへ出力フラグ
            DEBUG = false;

            instance = new CameraInfo();
        }

        return instance;
    }

    private CameraInfo() {
        init();
    }

    /**
     * 初期化
     */
    public void init() {
        if(DEBUG) {
            Log.v(TAG, "CameraInfo#init");
        }
        this.name = null;
        this.mejorVersion = 0;
        this.minorVersion = 0;
        this.status = CameraStatusType.UNKNOWN;
        // A new table replaces the old one, so every info status entry set before init is dropped.
        this.infoStatus = new Hashtable<String, String>();
        this.resize = 0;
        this.resizeRange = 0;
        this.venderExtentionVersion = "";
        this.m_strIPAddr = "0.0.0.0";
        this.model = null;
        // A freshly initialised instance counts as fully disconnected.
        setDisconnectCompletionFlag(true);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMejorVersion() {
        return mejorVersion;
    }

    public void setMejorVersion(int mejorVersion) {
        this.mejorVersion = mejorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        if(DEBUG) {
            Log.v(TAG, String.format(
                "CameraInfo#setStatus  stat=%d -> %d", this.status, status));
        }
        // The value is stored first, and only RUN has a side effect. STOP or UNKNOWN leave the
        // flag as it is, so the flag goes back to true only through init or
        // setDisconnectCompletionFlag.
        this.status = status;
        if(this.status == CameraStatusType.RUN) {
            // 接続中
            if (CmnUtil.isEOS() == false) {
                // EOS以外での処理
                setDisconnectCompletionFlag(false);
            }
        }
    }

    /**
     * 情報ステータス情報の数を取得します
     * @return 情報ステータス情報の数
     */
    public int getInfoStatusSize() {
        return infoStatus.size();
    }

    /**
     * 情報ステータス情報を取得します
     * @param key キー
     * @return 値
     */
    public String getInfoStatus(String key) {
        // An absent key returns null. Hashtable rejects null keys, so a null key throws
        // NullPointerException.
        return infoStatus.get(key);
    }


    /**
     * 情報ステータス情報を設定します。
     * @param key キー
     * @param value 値
     */
    public void setInfoStatus(String key, String value) {
        // An existing key is overwritten. Hashtable throws NullPointerException for a null key or
        // a null value.
        infoStatus.put(key, value);
    }

    public int getResize() {
        return resize;
    }

    public void setResize(int resize) {
        this.resize = resize;
    }

    public int getResizeRange() {
        return resizeRange;
    }

    public void setResizeRange(int resizeRange) {
        this.resizeRange = resizeRange;
    }

    public String getVenderExtentionVersion() {
        return venderExtentionVersion;
    }

    public void setVenderExtentionVersion(String venderExtentionVersion) {
        this.venderExtentionVersion = venderExtentionVersion;
    }
    public String getIPAddr() {
        return m_strIPAddr;
    }
    public void setIPAddr(String in_strIPAddr) {
        m_strIPAddr = in_strIPAddr;
    }

    /**
     * カメラのモデル名を取得する.
     * 取得した値の"/"以降の文字列を保持している.
     * "Canon unknown model"の場合は、product idから判断した値を応答する.
     */
    public String getModel() {
        return model;
    }

    /**
     * カメラのモデル名を設定する.
     * 取得した値の"/"以降の文字列を設定する.
     * "Canon unknown model"の場合は、product idから判断した値を設定する.
     *
     * @param model カメラが応答してきたモデル名.
     */
    public void setModel(String model) {
        final String separator = "/";
        // indexOf gives -1 when there is no slash, so substring(0) keeps the whole string. For
        // "A/B", pos is 1 and subName is "B". A null model throws NullPointerException here.
        int pos = model.indexOf(separator);
        String subName = model.substring(pos+1);

        if(!subName.equals(UNKNOWN_MODEL)) {
            this.model = subName;
        }else {
            // Only the text after "/" is passed here, so an unmatched product id keeps just that
            // text.
            this.model = getRealModel(subName);
        }
    }

    /**
     * カメラのモデル名をNDEFDataより設定します
     */
    public void setModelFromNdefData(NDEFData ndefData){
        String implModelName = ndefData.getCameraMN();
        // Expansion happens only when the connection is not a PTP camera and the generation lies
        // in 1403..1501 inclusive. For example, generation 1501 expands, while 1502 keeps the name
        // from the record unchanged.
        if (!NfcConnectionManager.getInstance().isPtpCamera() &&
            ndefData.getCameraGeneration() >= MODEL_SHORT_NAME_GEN_MIN &&
                ndefData.getCameraGeneration() <= MODEL_SHORT_NAME_GEN_MAX )
        {
            implModelName = excehangeModelName(ndefData.getCameraMN());
        }
        this.model = implModelName;
    }

    /**
     * product idをもとに、カメラがELPH320HS, ELPH530HSか判断し、それぞれフルネームを返す.
     *
     * @param model カメラから応答されたモデル名.
     * @return インスタンスに設定するためのモデル名.
     */
    private String getRealModel(String model) {
        String name = model;
        final String sprit = "-";
        // The product code is the third hyphen-separated part of the vendor extension version. For
        // "a-b-3240" it is "3240", which equals MODEL_CODE_FOR_320. Any other code keeps the name
        // passed in.
        String modelCode = this.venderExtentionVersion.split(sprit)[2];

        if(modelCode.equals(MODEL_CODE_FOR_320)) {
            name = ELPH_320_HS;
        } else if(modelCode.equals(MODEL_CODE_FOR_530)) {
            name = ELPH_530_HS;
        }

        return name;
    }

    public String getProductId() {
        final String sprit = "-";
        String[] list = this.venderExtentionVersion.split(sprit);
        String modelCode = "";
        // This checks that a third part exists and returns an empty string otherwise. For example,
        // "a-b" gives "" and "a-b-3246" gives "3246".
        if(list != null && list.length > 2) {
            modelCode = list[2];
        }

        return modelCode;
    }

    /**
     * 対象外カメラか判定する.
     *
     * @return 常にfalse.
     */
    public boolean isExceptCamera(String id) {
        // Ignores id and returns false for every camera.
        return false;
    }

    /**
     * 短縮されたモデル名を正式なモデル名に変換.
     * @param modelName NDEFから取得したモデル名
     * @return            一致する正式なモデル名（該当なしの場合は引数のまま）
     */
    private String excehangeModelName(String modelName) {
        String exchangedName = modelName;
        // The short name is matched as a substring of each long name, and the first hit in table
        // order is used. With no hit, the name comes back unchanged.
        for (String name : MODEL_LONG_NAME_TABLE) {
            if (name.contains(modelName)) {
                exchangedName = name;
                break;
            }
        }

        return exchangedName;
    }

    /**
     * Each mode check looks for its constant inside the CustomMode info entry, which holds a
     * comma-separated list such as "Basic,ModeA,ModeB".
     */
    public boolean hasModeA() {
        return isCustomModeMatch(CameraStatusType.VALUE_MYSMAPHO);
    }

    public boolean hasModeB() {
        return isCustomModeMatch(CameraStatusType.VALUE_DUKE);
    }

    public boolean hasModeC() {
        return isCustomModeMatch(CameraStatusType.VALUE_13S2_DUKE);
    }

    /**
    * カメラのステータス（1撮か、複数撮か）を取得
    * @return 撮影数ステータス
    */
    public CameraStatus getCameraStatus() {
        CameraStatus status = CameraStatus.NONE;
        String str = getInfoStatus(CameraStatusType.CAMERA_STATUS);
        if(str != null) {
            try {
                // Integer.valueOf throws NumberFormatException for non-numeric text, which is
                // caught and printed, leaving NONE. Numbers other than 1 and 2 also give NONE,
                // while "2", for example, gives MULTI.
                int value = Integer.valueOf(str);
                switch(value) {
                    case 1:
                        status = CameraStatus.SINGLE;
                        break;
                    case 2:
                        status = CameraStatus.MULTI;
                        break;
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    private boolean isCustomModeMatch(String modeStr) {
        String customMode = getInfoStatus(CameraStatusType.CUSTOM_MODE);
        boolean isMatch = false;
        if(customMode != null && !customMode.equals("")) {
            // This is a plain substring search, not a split on commas. For "Basic,ModeA" and
            // "ModeA", indexOf returns 6, so it matches. A missing or empty entry gives false.
            if(customMode.indexOf(modeStr) != -1) {
                isMatch = true;
            }
        }
        return isMatch;
    }

    // カメラの撮影数ステータス列挙（NONE：設定なし）
    public enum CameraStatus {
        NONE,
        SINGLE, // 1撮
        MULTI   // 複数撮
    }

    /**
     * 切断完了フラグ 取得
     * @return 切断完了フラグ
     */
    public boolean isDisconnectCompletion() {

        return m_bDisconnectCmplFlg;
    }
    /**
     * 切断完了フラグ 設定
     * @param in_bDisconnectCmplFlg 切断完了フラグ
     */
    public void setDisconnectCompletionFlag(boolean in_bDisconnectCmplFlg) {
        if(DEBUG) {
            Log.v(TAG, String.format(
                "CameraInfo#setDisconnectCompletionFlag  flg=%b -> %b",
                this.m_bDisconnectCmplFlg, in_bDisconnectCmplFlg));
        }
        m_bDisconnectCmplFlg = in_bDisconnectCmplFlg;
    }

}
