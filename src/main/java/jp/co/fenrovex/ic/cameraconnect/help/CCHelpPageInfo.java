/*
 * Holds the content and navigation settings of one guide page: question text, up to five caution
 * lines and five button labels, image and movie resource ids, a progress stage, and the next page
 * for each button, for a swipe and for automatic advance. It is a plain mutable holder. The
 * constructor sets text fields to null, ids and counts to 0, flags to false, and the page name,
 * progress and swipe/auto targets to their Unknown values, and callers then fill it through
 * setters. Page_Unknown also means "no target": isSwipeTorigger reports true only when the swipe
 * target is something else. getPageName(String) turns a constant's name into a PageName, or null
 * when no constant has that name.
 */
package jp.co.fenrovex.ic.cameraconnect.help;

import java.util.ArrayList;

/**
 * No setter checks its argument; each stores the value as given, including null.
 */
public class CCHelpPageInfo {

    // プログレスバーの状態
    public static enum PageProgress {
        /**
         * Declaration order fixes the ordinals, from INTRO at 0 to UNKNOWN at 10, so any code that
         * uses ordinal() or compares ordinals depends on this order.
         */
        INTRO,                          // 導入画面
        BEGIN,                          // 初期画面
        SELECT_CAMERA_SERIES,           // カメラ世代選択
        OPERATE_CAMERA,                 // カメラ接続
        WAIT_FOR_BLE_CONNECTED,         // 接続待ち（Bluetooth）
        WAIT_FOR_WIFI_JOIN,             // 接続待ち（Wi-Fi）
        CONNECTED_CAM,                  // カメラ接続終了
        COMPLETED,                      // ペアリング結果表示
        INDICATOR,                      // ガイド画面インジケータ
        GONE,                           // 消える
        /**
         * This is the constructor default, so a page whose stage is never set reports UNKNOWN.
         */
        UNKNOWN,                        // 不明なステータス
    }

    // クエスチョンマーク
    private String strQuestion;

    // クエスチョンマークの下にある文章
    private String strQuestionSub;

    // 注意文の1行目
    private String strCaution01;

    // 注意文の2行目
    private String strCaution02;

    // 注意文の3行目
    private String strCaution03;

    // 注意文の4行目
    private String strCaution04;

    // 注意文の5行目
    private String strCaution05;

    // ボタンの名前
    private String strBtn01;

    // ボタンの名前
    private String strBtn02;

    // ボタンの名前
    private String strBtn03;

    // ボタンの名前
    private String strBtn04;

    // ボタンの名前
    private String strBtn05;

    // 画像
    private int iImgResId;

    // 動画
    private int iMovResId;

    // タイトルの進行状況
    private PageProgress mPageProgress;

    // 次の画面名   ボタン押下時の次画面（配列）
    private ArrayList<PageName> nextPageForBtnArray;

    // 次の画面名   スワイプ操作時の次画面
    private PageName nextPageForSwipe;

    // 次の画面名   自動遷移時の次画面
    private PageName nextPageForAuto;

    // カスタム画面の場合、true
    private boolean bCustomPage;

    // カメラの世代に合わせて異なるテキストを表示
    private boolean bUseCamString01;
    /**
     * This flag is set and read on its own, independent of bUseCamString01.
     */
    private boolean bUseCamString02;

    // CSVファイルの行数
    private int iCSVLineCount;

    // 画面の名前
    private PageName mPageName;

    // 画面設計のメモ
    private String strMemo;

    /**
     * The defaults give a page with no text, no media, no targets and an unknown name until
     * setters fill it in.
     */
    public CCHelpPageInfo(){
        strMemo = null;
        mPageName = PageName.Page_Unknown;
        mPageProgress = CCHelpPageInfo.PageProgress.UNKNOWN;
        strQuestion = null;
        strQuestionSub = null;
        strCaution01 = null;
        strBtn01 = null;
        // Android resource ids are non-zero, so 0 here and in iMovResId means no image or movie
        // has been set.
        iImgResId = 0;
        iMovResId = 0;

        bUseCamString02 = false;
        bUseCamString01 = false;

        strCaution02 = null;    // 注意文の2行目
        strBtn02 = null;

        strCaution03 = null;    // 注意文の3行目
        strBtn03 = null;
        strCaution04 = null;    // 注意文の4行目
        strBtn04 = null;

        strCaution05 = null;    // 注意文の5行目
        strBtn05 = null;

        // The button targets start as null, not as an empty list, so callers of
        // getNextPageArrayForBtn must handle null until the setter is called.
        nextPageForBtnArray = null;
        // With Page_Unknown as the swipe target, isSwipeTorigger returns false until a real target
        // is set.
        nextPageForSwipe = PageName.Page_Unknown;
        nextPageForAuto = PageName.Page_Unknown;
        bCustomPage = false;
        // The line count stays 0 until setCSVLineCount is called.
        iCSVLineCount = 0;

    } /* CCHelpPageInfo */

    /**
     * The memo is only stored and returned; nothing here reads it.
     */
    public String getStrMemo() { return strMemo; }
    public void setStrMemo(String strName) { strMemo = strName; }

    /**
     * Returns Page_Unknown until setPageName is called.
     */
    public PageName getPageName() {
        return mPageName;
    }
    /**
     * Accepts null, which getPageName then returns as is.
     */
    public void setPageName( PageName strName ) {
        mPageName = strName;
    }

    /**
     * Defaults to false from the constructor.
     */
    public boolean isCustomPage() { return bCustomPage; }
    public void setbCustomPage( boolean bCustom ) { bCustomPage = bCustom; }

    // ボタンとセットになる次の画面(配列)
    public ArrayList<PageName> getNextPageArrayForBtn() { return nextPageForBtnArray; }
    /**
     * The caller's list is stored by reference, so later changes the caller makes to it show
     * through the getter.
     */
    public void setNextPageArrayForBtn( ArrayList<PageName> strNextArray ) { nextPageForBtnArray = strNextArray; }

    // スワイプ操作を行った場合
    public PageName getNextPageForSwipe() { return nextPageForSwipe; }
    /**
     * Setting Page_Unknown here turns the swipe trigger off again.
     */
    public void setNextPageForSwipe( PageName strNext) { nextPageForSwipe = strNext; }

    // 自動的に次画面へ遷移
    public PageName getNextPageForAuto() { return nextPageForAuto; }
    /**
     * Page_Unknown, the default, is the value used when no automatic target has been set.
     */
    public void setNextPageForAuto( PageName strNext ) { nextPageForAuto = strNext; }


    /**
     * Returns PageProgress.UNKNOWN until a stage is set.
     */
    public PageProgress getPageProgress() { return mPageProgress; }
    public void setPageProgress( PageProgress progress ) { mPageProgress = progress; }

    /**
     * The text getters return null for any line or label that was never set, so callers must test
     * for null before showing one.
     */
    public String getStrQuestion() { return strQuestion; }
    public void setStrQuestion( String strName ) { strQuestion = strName; }

    public String getStrQuestionSub() { return strQuestionSub; }
    public void setStrQuestionSub( String strName ) { strQuestionSub = strName; }

    public String getStrCaution01() { return strCaution01; }
    public void setStrCaution01( String strName ) { strCaution01 = strName; }

    public String getStrCaution02() { return strCaution02; }
    public void setStrCaution02( String strName ) { strCaution02 = strName; }

    public String getStrCaution03() { return strCaution03; }
    public void setStrCaution03( String strName ) { strCaution03 = strName; }

    public String getStrCaution04() { return strCaution04; }
    public void setStrCaution04( String strName ) { strCaution04 = strName; }

    public String getStrCaution05() { return strCaution05; }
    public void setStrCaution05( String strName ) { strCaution05 = strName; }

    public String getStrBtn01() { return strBtn01; }
    public void setStrBtn01( String strName ) { strBtn01 = strName; }

    public String getStrBtn02() { return strBtn02; }
    public void setStrBtn02(String strName) { strBtn02 = strName; }

    public String getStrBtn03() {return strBtn03;}
    public void setStrBtn03(String strName) {strBtn03 = strName;}

    public String getStrBtn04() { return strBtn04; }
    public void setStrBtn04(String strName) { strBtn04 = strName; }

    public String getStrBtn05() { return strBtn05; }
    public void setStrBtn05(String strName) { strBtn05 = strName; }

    /**
     * Returns 0 until setiMovResId is called.
     */
    public int getMovResId() {return iMovResId;}
    public void setiMovResId(int iResId) {iMovResId = iResId;}

    /**
     * Returns 0 until setiImgResId is called.
     */
    public int getImgResId() {return iImgResId;}
    public void setiImgResId(int iResId) {iImgResId = iResId;}

    /**
     * Both camera-text flags default to false.
     */
    public boolean isUseCamString01() { return bUseCamString01; }
    public void setbUseCamString01(boolean bFlag) { bUseCamString01 = bFlag; }

    public boolean isUseCamString02() { return bUseCamString02; }
    public void setbUseCamString02(boolean bFlag) { bUseCamString02 = bFlag; }

    /**
     * Defaults to 0 and changes only through the setter.
     */
    public int getCSVLineCount() { return iCSVLineCount; }
    public void setCSVLineCount(int ilineCount) { iCSVLineCount = ilineCount; }

    // 画面名文字列からPageNameを取得（該当なしの場合はnull）
    public PageName getPageName( String strPageName ) {
        // valueOf needs the exact, case-sensitive constant name: "Page_Start" gives Page_Start,
        // but "page_start" throws. The exception is caught below, and the method then returns
        // null. A null argument also throws and likewise gives null.
        PageName strReturn = null;
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null; both are caught by the empty handler.
        try {
            strReturn = PageName.valueOf( strPageName );
        }
        catch( Exception e ) {
        }
        // The result ignores the page's own stored name; this method only converts a string.
        return strReturn;
    }

    /**
     * Only Page_Unknown is compared, so a null swipe target also counts as assigned and returns
     * true.
     */
    public boolean isSwipeTorigger() {
        // デフォルトでは　Page_Unknownにする
        if ( nextPageForSwipe != PageName.Page_Unknown) {
            // スワイプ操作が割り振られていた場合
            return true;
        } else {
            // False means the swipe target is still Page_Unknown, the constructor default.
            return false;
        }
    } /* isSwipeTorigger */


    // 各ページ名
    public static enum PageName {

        // 共通
        Page_Start,
        /**
         * Each constant's name is the exact string getPageName(String) accepts, so renaming a
         * constant makes that string resolve to null.
         */
        Page_Excuse_Old_Users,
        Page_Input_Model_Name,
        Page_Error_Input_Name,
        Page_Select_Connect_Type,

        /**
         * Blank lines between constants only group them visually; the enum has no fields or
         * methods, so each constant is just a name and an ordinal.
         */
        Page_DS_Refer_Manual,
        Page_DS_BLE_Cam_Select_Menu_r1,
        Page_DS_BLE_Cam_Select_Wireless_Set_r1,
        Page_DS_BLE_Cam_Select_WiFi_Set_r1,
        Page_DS_BLE_Cam_Return_Menu_r1,
        Page_DS_BLE_Cam_Select_SD_r1,
        Page_DS_BLE_Cam_Do_Pairing_r1,
        Page_DS_BLE_Cam_Select_Menu_r12,
        Page_DS_BLE_Cam_Select_Wireless_Set_r12,
        Page_DS_WiFi_A_Func_WiFi_r12,
        Page_DS_WiFi_A_Select_Comm_SD_r12,
        Page_DS_WiFi_A_Select_Comm_SD_Ext_r12,
        Page_DS_WiFi_A_Select_RegConnectDevice_r12,
        Page_DS_BLE_Cam_Do_Pairing_r12,

        Page_DS_WiFi_Cam_Select_Menu_r3,
        Page_DS_WiFi_Cam_Select_Menu_r4,
        Page_DS_WiFi_Cam_Select_Menu_r5,
        Page_DS_WiFi_Cam_Select_Menu_r6,

        Page_DS_WiFi_Cam_Select_Menu_r3n,
        Page_DS_WiFi_Cam_Select_Menu_r4n,
        Page_DS_WiFi_Cam_Select_Menu_r5n,

        Page_DS_WiFi_Cam_Select_Menu_r13,


        Page_DS_WiFi_Select_Wireless_Menu_r3,
        Page_DS_WiFi_A_Select_WiFi_Set_r3,
        Page_DS_WiFi_Select_Wireless_Menu_r3n,
        Page_DS_WiFi_A_Select_WiFi_Set_r3n,

        Page_DS_WiFi_A_Select_WiFi_Use_r3n,
        Page_DS_WiFi_A_Select_WiFi_Use_r3,
        Page_DS_WiFi_A_Use_NFC_r3n,
        Page_DS_A_NFC_Touch_r3n,
        Page_DS_WiFi_A_Return_Wireless_Menu_r3,
        Page_DS_WiFi_A_Func_WiFi_r3,
        Page_DS_WiFi_A_Select_Comm_SD_r3,
        Page_DS_WiFi_A_Select_Comm_SD_Ext_r3,
        Page_DS_WiFi_A_Select_RegConnectDevice_r3,


        Page_DS_WiFi_B_Select_WiFi_Set_r4,
        Page_DS_WiFi_B_Select_WiFi_Set_r4n,
        Page_DS_WiFi_B_Select_WiFi_Use_r4n,
        Page_DS_WiFi_B_Select_WiFi_Use_r4,
        Page_DS_WiFi_B_Use_NFC_r4n,
        Page_DS_B_NFC_Touch_r4n,
        Page_DS_WiFi_B_Select_WiFi_Func_r4,
        Page_DS_WiFi_B_Select_SD_Comm_r4,


        Page_DS_WiFi_C_Select_WiFi_Use_r5n,
        Page_DS_WiFi_C_Select_WiFi_Use_r5,
        Page_DS_WiFi_C_Use_NFC_r5n,
        Page_DS_C_NFC_Touch_r5n,

        Page_DS_WiFi_D_Select_WiFi_Use_r6,
        Page_DS_Normal_Cam_Func_WiFi_r5,
        Page_DS_Normal_Cam_Select_Comm_SD_r5,
        Page_DS_Normal_Cam_Select_AP_r5,
        Page_DS_Normal_SD_Select_WiFi,
        Page_DS_Normal_Cam_Select_SD,
        Page_DS_Normal_Cam_Select_SD_6D,
        Page_DS_Normal_Cam_Save_Setting,


        Page_DS_BLE_Cam_Select_Wireless_Set_r13,
        Page_DS_WiFi_A_Func_WiFi_r13,
        Page_DS_WiFi_B_Select_SD_Comm_r13,
        Page_DS_WiFi_A_Select_Comm_SD_Ext_r13,
        Page_DS_WiFi_A_Select_RegConnectDevice_r13,

        Page_DS_WiFi_Connect_WiFi_r13,


        /**
         * Moving or inserting a constant here shifts the ordinal of every constant after it.
         */
        Page_History_DS_NFC_Touch,
        Page_History_DS_Normal_Cam_Power_ON_r3,
        Page_History_DS_Normal_Cam_Select_Histories_r3,
        Page_History_DS_Normal_Cam_Func_WiFi_r3,
        Page_History_DS_Normal_Cam_Select_Top3Choice_r3,
        Page_History_DS_Normal_SD_Select_WiFi_r3,
        Page_History_DS_Normal_Cam_Power_ON_r4,
        Page_History_DS_Normal_Cam_Func_WiFi_r4,
        Page_History_DS_Normal_Cam_Select_Comm_SD_r4,
        Page_History_DS_Normal_Cam_Select_Paring_r4,
        Page_History_DS_Normal_Cam_Confirm_Paring_r4,
        Page_History_DS_Normal_Cam_Change_Paring_r4,
        Page_History_DS_Normal_Cam_Power_ON_r13,
        Page_History_DS_BLE_Cam_Select_Wireless_Set_r13,
        Page_History_DS_WiFi_A_Func_WiFi_r13,
        Page_History_DS_Normal_Cam_Select_Top3Choice_r13,
        Page_History_DS_Normal_Cam_Select_Histories_r13,
        Page_History_DS_Normal_SD_Select_WiFi_r13,


        /**
         * These constants are found by name through getPageName(String) like all others, so their
         * spelling must match any name string passed in.
         */
        Page_DC_Refer_Manual,
        Page_DC_BLE_Cam_Select_Menu_r7,
        Page_DC_BLE_Cam_Select_Wireless_Set_r7,
        Page_DC_BLE_Cam_Reg_Nick_Name,
        Page_DC_BLE_Cam_Do_Pairing_r7,

        Page_DC_Use_NFC,
        Page_DC_NFC_Touch,
        Page_DC_Normal_Cam_Power_ON,
        Page_DC_Normal_Cam_Use_WiFi_r9,
        Page_DC_Normal_Cam_Select_Comm_SD_r9,
        Page_DC_Normal_Cam_Select_Comm_SD_Ext_r9,
        Page_DC_Normal_Cam_Select_RegConnectDevice_r9,
        Page_DC_Normal_Cam_Select_AP,
        Page_DC_Normal_SD_Select_WiFi,
        Page_DC_Normal_Cam_Select_SD,
        Page_DC_Normal_Cam_Select_ImgFilter,

        Page_DC_Normal_Cam_Use_WiFi_r10,
        Page_DC_Normal_Cam_Select_Comm_SD_r10,
        Page_DC_Normal_Cam_Select_Comm_SD_Ext_r10,
        Page_DC_Normal_Cam_Select_RegConnectDevice_r10,

        Page_History_DC_NFC_Touch,
        Page_History_DC_Normal_Cam_Power_ON_r9,
        Page_History_DC_Normal_Cam_Use_WiFi_r9,
        Page_History_DC_Normal_Cam_Select_Top3Choice_r9,
        Page_History_DC_Normal_Cam_Select_Histories_r9,
        Page_History_DC_Normal_SD_Select_WiFi_r9,
        Page_History_DC_Normal_Cam_Use_WiFi_r10,
        Page_History_DC_Normal_Cam_Select_Top3Choice_r10,
        Page_History_DC_Normal_Cam_Select_Histories_r10,


        /**
         * Constants are distinct values; two pages with the same PageName cannot be told apart by
         * name.
         */
        Page_DV_WiFi_Cam_Push_Play,
        Page_DV_WiFi_Cam_Push_Home,
        Page_DV_WiFi_Cam_Select_WiFi_r11,
        Page_DV_WiFi_Cam_Select_CC_r11,
        Page_DV_SD_Select_WiFi,

        Page_DV_WiFi_Cam_Push_Play_r11n,
        Page_DV_WiFi_Cam_Push_Home_r11n,
        Page_DV_WiFi_Cam_Select_WiFi_r11n,
        Page_DV_WiFi_Cam_Select_CC_r11n,
        Page_DV_WiFi_Use_NFC,
        Page_DV_NFC_Touch,

        Page_History_DV_WiFi_Cam_Push_Play,
        Page_History_DV_WiFi_Cam_Push_Home,
        Page_History_DV_WiFi_Cam_Select_WiFi,
        Page_History_DV_WiFi_Cam_Select_CC,
        Page_History_DV_SD_Select_WiFi,

        Page_History_DV_WiFi_Cam_Push_Play_NFC,
        Page_History_DV_WiFi_Cam_Push_Home_NFC,
        Page_History_DV_WiFi_Cam_Select_WiFi_NFC,
        Page_History_DV_WiFi_Cam_Select_CC_NFC,

        Page_History_DV_NFC_Touch,
        Page_DV_End,

        // end
        Page_BLE_Pairing_Complete,
        /**
         * Page_End is an ordinary constant; nothing in this class treats it as a final page.
         */
        Page_End,

        /**
         * These constants are reached by name like any other; the enum itself sets no order of
         * pages.
         */
        Page_WalkThrough_01,
        Page_WalkThrough_02,
        Page_WalkThrough_03,
        Page_WalkThrough_04,
        Page_WalkThrough_Finish,//ガイドの終わり

        /**
         * The constructor uses this as the default for the page name and for the swipe and auto
         * targets, and isSwipeTorigger treats it as "no swipe target".
         */
        Page_Unknown,

        // BLE pairing pages of the later guide and of BLE connection history
        Page_DS_BLE_Cam_Do_Pairing_r14,
        Page_DS_Normal_Cam_Select_SD_r17,
        Page_History_DS_BLE_Cam_Do_Pairing_r1,
        Page_History_DS_BLE_Cam_Do_Pairing_r12,
        Page_History_DS_BLE_SD_Remove_Ble_Setting_r1,
        Page_History_DS_BLE_SD_Remove_Ble_Setting_r7,
        Page_History_DS_BLE_SD_Remove_Ble_Setting_r12,
        Page_History_DS_BLE_SD_Remove_Ble_Setting_r14,
        Page_History_DS_BLE_SD_Remove_Ble_Setting_r16,
        /**
         * A trailing comma before the closing brace is legal Java and adds no constant.
         */
        Page_History_BLE_Pairing_Complete,

    }
}
