/*
 * A singleton that holds the shared state of the walk-through and tutorial screens and loads their
 * page definitions from Shift_JIS CSV assets. initilaizeHelpManager turns an intent action string
 * into a PageLayout. getAllPageInfoArray reads the CSV for a layout, finds columns by name from
 * its header row, and builds one CCHelpPageInfo per later row, resolving text cells to string
 * resources. initializeRouteMap loads the route table once, keyed by product ID, so the
 * get…PageName lookups can return the first page for BLE, Wi-Fi, NFC and history connections. The
 * remaining members are getters and setters that let screens share the chosen model, product ID,
 * pager list, position and history entry.
 */
package jp.co.fenrovex.ic.cameraconnect.help;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionHistory;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpPageInfo.PageName;

public class CCHelpManager {

    // NFC接続時ユーザー操作選択肢
    public static final String INTENT_ACTION_WIFI_SETTING       = "INTENT_ACTION_WIFI_SETTING";     // Wi-Fi設定へ
    public static final String INTENT_ACTION_BLUETOOTH_SETTING  = "INTENT_ACTION_BLUETOOTH_SETTING";// Bluetooth設定へ
    public static final String INTENT_ACTION_NFC_SETTING        = "INTENT_ACTION_NFC_SETTING";      // NFC接続再案内
    public static final String INTENT_ACTION_WALK_THROUGH       = "INTENT_ACTION_WALK_THROUGH";     // Walk Throughガイド
    public static final String INTENT_ACTION_TUTORIAL           = "INTENT_ACTION_TUTORIAL";         // チュートリアル(off the way)
    public static final String INTENT_ACTION_TUTORIAL_ON_THE_WAY = "INTENT_ACTION_TUTORIAL_ON_THE_WAY";  // チュートリアル(on the way)

    /**
     * Starts as UNKNOWN and changes only through setPageLayout or initilaizeHelpManager.
     */
    private PageLayout mPageLayout;         // Page Style
    /**
     * Null until initializeRouteMap runs, so the get…PageName lookups need that call first. Keys
     * are PID cells; values hold five page names.
     */
    private HashMap<String, CCRouteInfo> mRouteMap;
    /**
     * initializeRouteMap replaces this with an empty CCHelpPageInfo.
     */
    private CCHelpPageInfo mPageInfo;

    private String mInputModelName;
    private String mInputPid;

    private String mErrorInputModelName;

    private String mModelName;
    private String mPid;

    /**
     * "@" splits a cell into several next-page names, or into a format resource and its argument
     * resources. "&" splits a cell into lines that are joined with "\n".
     */
    public static final String CSV_SPLIT_LITERAL = "@";
    public static final String CSV_SPLIT_LITERAL_NEW_LINE = "&";

    private static volatile CCHelpManager mInstance = null;

    // CSV
    private ArrayList<String> mCSVColumnNameArray;
    private ArrayList<CCHelpPageInfo> mAdapterPageInfoArray;
    private int mAdapterCurrentPositon;


    private CCConnectionHistory.HistoryInfo mSelectedHistoryInfo;

    private CCHelpManager() {
        mPageLayout = PageLayout.UNKNOWN;;
        mRouteMap = null;
        mPageInfo = null;


        mInputModelName = null;
        mInputPid = null;

        mErrorInputModelName = null;

        mModelName = null;
        mPid = null;

        mCSVColumnNameArray = null;
        mAdapterPageInfoArray = null;
        mAdapterCurrentPositon = 0;

        mSelectedHistoryInfo = null;
    }

    public static CCHelpManager getInstance() {
        if (mInstance == null) {
            mInstance = new CCHelpManager();
        }
        return mInstance;
    }

    public PageLayout getPageLayout() {
        return mPageLayout;
    }

    public void setPageLayout(PageLayout pageLayout) {
        mPageLayout = pageLayout;
    }

    /**
     * Only the three listed actions change the layout. Any other value, null included, leaves the
     * current layout as it is, since equals is called on the constant.
     */
    public void initilaizeHelpManager(String intentAction) {
        if (INTENT_ACTION_WALK_THROUGH.equals(intentAction)) {
            setPageLayout(PageLayout.WALK_THROUGH);
        }
        if (INTENT_ACTION_TUTORIAL.equals(intentAction)) {
            setPageLayout(PageLayout.TUTORIAL);
        }
        if (INTENT_ACTION_TUTORIAL_ON_THE_WAY.equals(intentAction)) {
            setPageLayout(PageLayout.TUTORIAL_ON_THE_WAY);
        }
    }

    public String getInputModelName() {
        return mInputModelName;
    }

    public void setInputModelName(String modelName) {
        mInputModelName = modelName;
    }

    public String getInputPid() {
        return mInputPid;
    }

    public void setInputPid(String pid) {
        mInputPid = pid;
    }

    public String getErrorInputModelName() {
        return mErrorInputModelName;
    }

    public void setErrorInputModelName(String modelName) {
        mErrorInputModelName = modelName;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    public String getProductId() {
        return mPid;
    }

    public void setProductId(String pid) {
        mPid = pid;
    }

    public CCHelpPageInfo getPageInfo() {
        return mPageInfo;
    }

    public void setPageInfo(CCHelpPageInfo pageInfo) {
        mPageInfo = pageInfo;
    }

    /**
     * Returns null for a layout with no CSV, such as UNKNOWN. The header row must come first,
     * because it fills mCSVColumnNameArray, which every getCSVColumn lookup uses. On an
     * IOException, the pages parsed so far are returned.
     */
    public ArrayList<CCHelpPageInfo> getAllPageInfoArray(Context context, PageLayout pageLayout) {
        // The capacity is only a size hint, set to the number of PageName constants.
        ArrayList<CCHelpPageInfo> ccHelpPageInfoArray = new ArrayList<CCHelpPageInfo>(CCHelpPageInfo.PageName.values().length);

        Resources resources = context.getResources();
        AssetManager assetManager = resources.getAssets();
        BufferedReader bufReader = null;

        try {

            switch (pageLayout) {
            case WALK_THROUGH:
                bufReader = new BufferedReader(new InputStreamReader(assetManager.open("CCWalkThroughData.csv"), "SJIS"));
                break;
            case TUTORIAL:
            case TUTORIAL_ON_THE_WAY:
                bufReader = new BufferedReader(new InputStreamReader(assetManager.open("CCTutorialData.csv"), "SJIS"));
                break;
            // Returns before any reader is opened, so nothing needs closing.
            default:
                return null;
            }

            String line;
            int lineCount = 1;

            while ((line = bufReader.readLine()) != null) {
                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.HELP, line);
                // split()メソッド：文字列を指定文字で分割し配列を作成する
                String[] lineParts = line.split(",");

                // 一行目はCSVのカラムが記載されたラインなので特別処理
                if (lineCount == 1) {
                    setLineNameCSVColumn(lineParts);
                    lineCount++;
                    continue;
                }

                CCHelpPageInfo pageInfo = new CCHelpPageInfo();
                pageInfo.setStrMemo(generateString(context, lineParts[getCSVColumn("Memo")]));
                // Boolean.valueOf gives true only for "true", ignoring case; any other text gives
                // false.
                pageInfo.setbCustomPage(Boolean.valueOf(lineParts[getCSVColumn("Custom")]));
                // PageName.valueOf needs an exact constant name; otherwise it throws
                // IllegalArgumentException, which the IOException handler does not catch.
                pageInfo.setPageName(CCHelpPageInfo.PageName.valueOf(lineParts[getCSVColumn("pageName")]));
                // "nextPageForBtn"列に"@"が含まれたら複数の次ページ候補
                ArrayList<PageName> nextPageArrayForBtn = null;
                // An empty cell leaves the list null. A cell holding two names joined by "@" gives
                // a two-element list in the same order.
                if (!lineParts[getCSVColumn("nextPageForBtn")].equals("")) {
                    String[] nextPageNameParts = lineParts[getCSVColumn("nextPageForBtn")].split(CSV_SPLIT_LITERAL);
                    nextPageArrayForBtn = new ArrayList<CCHelpPageInfo.PageName>();
                    for (int i = 0; i < nextPageNameParts.length; i++) {
                        nextPageArrayForBtn.add(CCHelpPageInfo.PageName.valueOf(nextPageNameParts[i]));
                    }
                }
                pageInfo.setNextPageArrayForBtn(nextPageArrayForBtn);
                // An empty cell maps to Page_Unknown instead of calling valueOf.
                pageInfo.setNextPageForSwipe(!lineParts[getCSVColumn("nextPageForSwipe")].equals("") ?
                        CCHelpPageInfo.PageName.valueOf(lineParts[getCSVColumn("nextPageForSwipe")]) : CCHelpPageInfo.PageName.Page_Unknown);
                pageInfo.setNextPageForAuto(!lineParts[getCSVColumn("nextPageForSwipe")].equals("") ?
                        CCHelpPageInfo.PageName.valueOf(lineParts[getCSVColumn("nextPageForSwipe")]) : CCHelpPageInfo.PageName.Page_Unknown);
                pageInfo.setPageProgress(CCHelpPageInfo.PageProgress.valueOf(lineParts[getCSVColumn("pageProgress")]));
                pageInfo.setStrQuestion(generateString(context, lineParts[getCSVColumn("Question")]));
                pageInfo.setStrQuestionSub(generateString(context, lineParts[getCSVColumn("QuestionSub")]));
                pageInfo.setStrBtn01(generateString(context, lineParts[getCSVColumn("Btn01")]));
                pageInfo.setStrBtn02(generateString(context, lineParts[getCSVColumn("Btn02")]));
                pageInfo.setStrBtn03(generateString(context, lineParts[getCSVColumn("Btn03")]));
                pageInfo.setStrBtn04(generateString(context, lineParts[getCSVColumn("Btn04")]));
                pageInfo.setStrBtn05(generateString(context, lineParts[getCSVColumn("Btn05")]));
                pageInfo.setStrCaution01(generateString(context, lineParts[getCSVColumn("Caution01")]));
                pageInfo.setStrCaution02(generateString(context, lineParts[getCSVColumn("Caution02")]));
                pageInfo.setStrCaution03(generateString(context, lineParts[getCSVColumn("Caution03")]));
                pageInfo.setStrCaution04(generateString(context, lineParts[getCSVColumn("Caution04")]));
                pageInfo.setStrCaution05(generateString(context, lineParts[getCSVColumn("Caution05")]));
                pageInfo.setbUseCamString01(Boolean.valueOf(lineParts[getCSVColumn("UseCamera01")]));
                pageInfo.setbUseCamString02(Boolean.valueOf(lineParts[getCSVColumn("UseCamera02")]));
                // getIdentifier returns 0 when no drawable or raw resource has that name, so such
                // pages get id 0.
                pageInfo.setiImgResId(context.getResources().getIdentifier(lineParts[getCSVColumn("ImageViewId")], "drawable", context.getPackageName()));
                pageInfo.setiMovResId(context.getResources().getIdentifier(lineParts[getCSVColumn("MovieName")], "raw", context.getPackageName()));
                // Records the row's CSV line number, for example 2 for the first page row.
                pageInfo.setCSVLineCount(lineCount);

                ccHelpPageInfoArray.add(pageInfo);
                lineCount++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs after the loop ends or after an IOException is caught.
        if (bufReader != null) {
            try {
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ccHelpPageInfoArray;



    }

    // CSVの1セルにCSV_SPLIT_LITERAL_NEW_LINEが含まれていたら複数行に分解
    private String getStringFromCSVString(Context context, String csvString) {
        String resultStr = "";

        if (csvString.length() == 0) {
            return resultStr;
        }

        String packageName = context.getPackageName();
        String[] stringParts = csvString.split(CSV_SPLIT_LITERAL_NEW_LINE);
        for (int i = 0; i < stringParts.length; i++) {

            int resId = context.getResources().getIdentifier(stringParts[i], "string", packageName);
            if (resId != 0) {
                resultStr = resultStr + context.getResources().getString(resId);
            } else {
                resultStr = resultStr + stringParts[i];
            }

            if (i < stringParts.length - 1) {
                resultStr = resultStr + "\n";
            }
        }
        return resultStr;
    }

    // CSVの1セルにCSV_SPLIT_LITERALが含まれていたら、先頭の文字列を書式として残りの文字列を埋め込む
    private String generateString(Context context, String csvString) {

        if (csvString == "") {
            return csvString;
        }

        String[] stringParts = csvString.split(CSV_SPLIT_LITERAL);
        if (stringParts.length == 1) {
            return getStringFromCSVString(context, csvString);
        } else if (stringParts.length == 2) {
            return String.format(context.getResources().getString(context.getResources().getIdentifier(stringParts[0], "string", context.getPackageName())),
                    context.getResources().getString(context.getResources().getIdentifier(stringParts[1], "string", context.getPackageName())));
        } else if (stringParts.length == 3) {
            return String.format(context.getResources().getString(context.getResources().getIdentifier(stringParts[0], "string", context.getPackageName())),
                    context.getResources().getString(context.getResources().getIdentifier(stringParts[1], "string", context.getPackageName())),
                    context.getResources().getString(context.getResources().getIdentifier(stringParts[2], "string", context.getPackageName())));
        } else if (stringParts.length == 4) {
            return String.format(context.getResources().getString(context.getResources().getIdentifier(stringParts[0], "string", context.getPackageName())),
                    context.getResources().getString(context.getResources().getIdentifier(stringParts[1], "string", context.getPackageName())),
                    context.getResources().getString(context.getResources().getIdentifier(stringParts[2], "string", context.getPackageName())),
                    context.getResources().getString(context.getResources().getIdentifier(stringParts[3], "string", context.getPackageName())));
        }

        return "";
    }

    // CSVの一行目：カラム名
    private void setLineNameCSVColumn(String[] lineParts) {
        mCSVColumnNameArray = new ArrayList<String>();
        for (int i = 0; i < lineParts.length; i++) {
            mCSVColumnNameArray.add(lineParts[i]);
        }
    }

    // カラム名指定
    private int getCSVColumn(String columnName) {
        for (int i = 0; i < mCSVColumnNameArray.size(); i++) {
            if (columnName.equals(mCSVColumnNameArray.get(i))) {
                return i;
            }
        }
        return -1;
    }

    // 列記号(A, B, ...)から列番号を取得
    private int getCSVColumn(char position) {
        return position - 65; // A=0、B=1...
    }

    /**
     * Clearing the old list first also empties any reference handed out earlier by
     * getAdapterPageInfoArray. The new list copies the given elements, so later changes to the
     * caller's list do not reach it.
     */
    public void setAdapterPageInfoArray(ArrayList<CCHelpPageInfo> pageInfoArray) {
        if (mAdapterPageInfoArray != null) {
            mAdapterPageInfoArray.clear();
            mAdapterPageInfoArray = null;
        }
        mAdapterPageInfoArray = new ArrayList<>(pageInfoArray);
    }

    /**
     * Before any set, returns a fresh empty list that is not stored. After a set, returns the
     * stored list itself, so changes by the caller affect it.
     */
    public ArrayList<CCHelpPageInfo> getAdapterPageInfoArray() {
        if (mAdapterPageInfoArray == null) {
            return new ArrayList<>();
        }
        return mAdapterPageInfoArray;
    }

    public void setAdapterCurrentPosition(int currentPos) {
        mAdapterCurrentPositon = currentPos;
    }

    public int getAdapterCurrentPosition() {
        return mAdapterCurrentPositon;
    }

    public void setSelectedHistoryInfo(CCConnectionHistory.HistoryInfo historyInfo) {
        mSelectedHistoryInfo = historyInfo;
    }
    public CCConnectionHistory.HistoryInfo getSelectedHistoryInfo() {
        return mSelectedHistoryInfo;
    }

    /**
     * Index 0 is BLE, following the order initializeRouteMap uses: BLE, Wi-Fi, NFC, history Wi-Fi,
     * history NFC. An unknown pid gives null.
     */
    public CCHelpPageInfo.PageName getBlePageName(String pid) {
        CCRouteInfo routeInfo = mRouteMap.get(pid);
        return (routeInfo != null && routeInfo.getPageNames() != null) ? routeInfo.getPageNames()[0] : null;
    }

    /**
     * Index 1, the Wi-Fi column.
     */
    public CCHelpPageInfo.PageName getWifiPageName(String pid) {
        CCRouteInfo routeInfo = mRouteMap.get(pid);
        return (routeInfo != null && routeInfo.getPageNames() != null) ? routeInfo.getPageNames()[1] : null;
    }

    /**
     * Index 2, the NFC column.
     */
    public CCHelpPageInfo.PageName getNfcPageName(String pid) {
        CCRouteInfo routeInfo = mRouteMap.get(pid);
        return (routeInfo != null && routeInfo.getPageNames() != null) ? routeInfo.getPageNames()[2] : null;
    }

    /**
     * Index 3, the history Wi-Fi column.
     */
    public CCHelpPageInfo.PageName getWifiHistoryPageName(String pid) {
        CCRouteInfo routeInfo = mRouteMap.get(pid);
        return (routeInfo != null && routeInfo.getPageNames() != null) ? routeInfo.getPageNames()[3] : null;
    }

    /**
     * Index 4, the history NFC column.
     */
    public CCHelpPageInfo.PageName getNfcHistoryPageName(String pid) {
        CCRouteInfo routeInfo = mRouteMap.get(pid);
        return (routeInfo != null && routeInfo.getPageNames() != null) ? routeInfo.getPageNames()[4] : null;
    }

    /**
     * UNKNOWN makes getAllPageInfoArray return null.
     */
    public enum PageLayout {
        UNKNOWN,
        WALK_THROUGH,
        TUTORIAL,
        TUTORIAL_ON_THE_WAY
    }

    public enum ClickBtnType {
        BUTTON_01,
        BUTTON_02,
        BUTTON_03,
        BUTTON_04,
        BUTTON_05,
        NFC_CANCEL_BUTTON,
        SELECT_HISTORY_BUTTON,
        SELECT_HISTORY_BUTTON_LONG_TAP,
        CONDUCT_GUIDE_BUTTON,
        WIFI_HANDOVER_BUTTON,
        UNKNOWN
    }


    /**
     * Runs once: later calls return at once because mRouteMap is already set. The header row finds
     * each column by exact name, and every later row becomes a five-page route stored under its
     * PID cell.
     */
    public void initializeRouteMap(Context context){
        if(mRouteMap != null)
            return;
        mRouteMap = new HashMap<>();
        mPageInfo = new CCHelpPageInfo();

        Resources resources = context.getResources();
        AssetManager assetManager = resources.getAssets();
        BufferedReader bufReader = null;
        try {
            bufReader = new BufferedReader(new InputStreamReader(assetManager.open(FILE_NAME), "SJIS"));

            CCHelpPageInfo pageInfo = new CCHelpPageInfo();
            boolean isFirstLine = true;
            String line = null;
            // A column whose name is missing from the header stays at index 0 and reads the first
            // cell.
            int pidColumn = 0;
            int bleColumn = 0;
            int wifiColumn = 0;
            int nfcColumn = 0;
            int historyWifiColumn = 0;
            int historyNfcColumn = 0;

            while((line = bufReader.readLine()) != null){
                // The -1 limit keeps trailing empty cells, so a row as wide as the header keeps
                // every column index valid.
                String[] lineParts = line.split(",", -1);

                if(isFirstLine){
                    for(int i = 0; i < lineParts.length; i++){
                        if(lineParts[i].equals(COLUMN_PID)){
                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.HELP, Integer.toString(i));
                            pidColumn = i;
                        }
                        else if(lineParts[i].equals(COLUMN_BLE)){
                            bleColumn = i;
                        }
                        else if(lineParts[i].equals(COLUMN_WIFI)){
                            wifiColumn = i;
                        }
                        else if(lineParts[i].equals(COLUMN_NFC)){
                            nfcColumn = i;
                        }
                        else if(lineParts[i].equals(COLUMN_HISTORY_WIFI)){
                            historyWifiColumn = i;
                        }
                        else if(lineParts[i].equals(COLUMN_HISTORY_NFC)){
                            historyNfcColumn = i;
                        }
                    }
                    isFirstLine = false;
                    continue;
                }

                PageName[] pageNames = new PageName[]{
                        pageInfo.getPageName(lineParts[bleColumn]),
                        pageInfo.getPageName(lineParts[wifiColumn]),
                        pageInfo.getPageName(lineParts[nfcColumn]),
                        pageInfo.getPageName(lineParts[historyWifiColumn]),
                        pageInfo.getPageName(lineParts[historyNfcColumn])
                };
                CCRouteInfo routeInfo = new CCRouteInfo(pageNames);
                // A repeated PID replaces the route stored by the earlier row.
                mRouteMap.put(lineParts[pidColumn], routeInfo);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * True only for these five exact values; anything else gives false.
     */
    public boolean isDCGuideType(int guide){
        return (guide == 57933824 ||
                guide == 58982400 ||
                guide == 60030976 ||
                guide == 60293120 ||
                guide == 67567616);
    }

    /**
     * An inner class that holds a route's five page names in the fixed order used by the
     * get…PageName lookups.
     */
    class CCRouteInfo {
        private PageName[] mPageNames;

        CCRouteInfo(PageName[] pageNames){
            mPageNames = pageNames;
        }

        PageName[] getPageNames(){
            return mPageNames;
        }

    }

    // For CSV
    private static final String FILE_NAME = "routelist.csv";

    /**
     * These names must match header cells exactly, because the lookup uses case-sensitive equals.
     */
    private static final String COLUMN_PID = "PID";
    private static final String COLUMN_BLE = "BLE";
    private static final String COLUMN_WIFI = "Wi-Fi";
    private static final String COLUMN_NFC = "NFC";

    private static final String COLUMN_HISTORY_WIFI = "history_Wi-Fi";
    private static final String COLUMN_HISTORY_NFC = "history_NFC";
    

}
