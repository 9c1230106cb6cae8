package cc.app.core.base.lib.help;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionHistory;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpPageInfo;

/**
 * State of the connection guide shared by its screen, pages and adapter: the mode, the page list,
 * the route table per camera and what the user chose.
 */
public class HelpSession {

    private static final HelpSession instance = new HelpSession();

    public enum HelpMode {
        UNKNOWN,
        WALK_THROUGH,
        TUTORIAL,
        TUTORIAL_ON_THE_WAY
    }

    public enum HelpSelection {
        SELECT_BLE,
        SELECT_WIFI,
        SELECT_NFC,
        SELECT_HISTORY_BLE,
        SELECT_HISTORY_WIFI,
        SELECT_HISTORY_NFC,
        SELECT_NONE
    }

    /** Why a camera from the BLE connection history could not be reached. */
    public enum HistoryReason {
        UNKNOWN,
        BLE_HIST_PHONE_BLE_OFF,
        BLE_HIST_CAMERA_POWER_OFF,
        BLE_HIST_CAMERA_BLE_OFF,
        BLE_HIST_CAMERA_UNPAIRED_OR_OTHER_PHONE,
        BLE_HIST_PHONE_ERROR_ENCRYPT
    }

    /** The page button that was pressed; the ordinal is the index into a page's button links. */
    public enum ButtonChoice {
        BUTTON_01,
        BUTTON_02,
        BUTTON_03,
        BUTTON_04,
        BUTTON_05,
        NFC_CANCEL_BUTTON,
        SELECT_HISTORY_BUTTON,
        SELECT_HISTORY_BUTTON_LONG_TAP,
        WIFI_HANDOVER_BUTTON,
        CONDUCT_GUIDE_BUTTON,
        UNKNOWN
    }

    /** The guide pages of one camera model: BLE, Wi-Fi, NFC, history BLE, history Wi-Fi, history NFC. */
    public class RouteEntry {
        public final CCHelpPageInfo.PageName[] pageNames;

        public RouteEntry(CCHelpPageInfo.PageName[] pageNames) {
            this.pageNames = pageNames;
        }
    }

    public HelpMode helpMode = HelpMode.UNKNOWN;
    public HelpPage currentPage = null;
    public int currentIndex = 0;
    public String selectedKey = null;
    public String pendingName = null;
    public String pendingKey = null;
    public String errorName = null;
    public HashMap<String, RouteEntry> routeMap = null;
    public ArrayList<HelpPage> savedPages = null;
    public HelpSelection selection = HelpSelection.SELECT_NONE;
    public CCConnectionHistory.HistoryInfo historyEntry = null;
    public HistoryReason historyReason = HistoryReason.UNKNOWN;
    public ArrayList<String> csvHeaders = null;

    private HelpSession() {
    }

    public static HelpSession getInstance() {
        return instance;
    }

    public void setSelection(HelpSelection selection) {
        this.selection = selection;
    }

    public CCHelpPageInfo.PageName getBlePage(String key) {
        return getRoutePage(key, 0);
    }

    public CCHelpPageInfo.PageName getWifiPage(String key) {
        return getRoutePage(key, 1);
    }

    public CCHelpPageInfo.PageName getNfcPage(String key) {
        return getRoutePage(key, 2);
    }

    public CCHelpPageInfo.PageName getHistoryBlePage(String key) {
        return getRoutePage(key, 3);
    }

    private CCHelpPageInfo.PageName getRoutePage(String key, int slot) {
        RouteEntry route = routeMap != null ? routeMap.get(key) : null;
        return route != null && route.pageNames != null ? route.pageNames[slot] : null;
    }

    /** Position of a column of the page table by its header, -1 when there is none. */
    public int columnIndex(String header) {
        return csvHeaders != null ? csvHeaders.indexOf(header) : -1;
    }

    /** The string resource named by a table cell; a cell that names none is shown as written. */
    public String getText(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : name;
    }
}
