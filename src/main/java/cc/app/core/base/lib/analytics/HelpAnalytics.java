package cc.app.core.base.lib.analytics;

import com.fenrovex.eos.EOSBLECamera;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import cc.app.core.base.lib.help.HelpSession;
import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpPageInfo;

/**
 * Analytics of the connection guide: page steps, choices, and the BLE history events that are
 * sent with their outcome when the guide ends.
 */
public final class HelpAnalytics {

    public static final HelpAnalytics instance = new HelpAnalytics();

    /** Events recorded in this run, with whether they succeeded; sent when the guide ends. */
    public final HashMap<String, Boolean> reportEvents = new HashMap<>();
    public FirebaseAnalytics tracker = null;
    public boolean enabled = false;
    public int lastIndex = -1;
    public CCHelpPageInfo.PageName lastPage = CCHelpPageInfo.PageName.Page_Unknown;
    public boolean selectionLogged = false;

    private HelpAnalytics() {
        CCApp app = CCApp.getInstance();
        if (app != null) {
            tracker = FirebaseAnalytics.getInstance(app.getApplicationContext());
            enabled = true;
        }
    }

    public void onSelectCamera(String modelKey) {
        CCAnalyticsManager.getInstance().setEventTutorialInputName(modelKey);
    }

    /** A camera of the BLE history was found again before it connected. */
    public void trackDevice(EOSBLECamera camera) {
        reportEvents.put("cc_guide_history_ble_detect", Boolean.TRUE);
    }

    /** The history camera connected after the reason shown: that reason's event succeeded. */
    public void trackHistoryReason(HelpSession.HistoryReason reason) {
        String eventName = getReasonEventName(reason);
        if (eventName != null) {
            reportEvents.put(eventName, Boolean.TRUE);
        }
    }

    public String getReasonEventName(HelpSession.HistoryReason reason) {
        if (reason == null || reason == HelpSession.HistoryReason.UNKNOWN) {
            return null;
        }
        return "cc_guide_" + reason.name().toLowerCase();
    }
}
