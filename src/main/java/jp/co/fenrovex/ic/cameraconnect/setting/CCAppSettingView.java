/*
 * Builds and drives the rows of the application settings list. getSettingItems assembles ListItem
 * rows from the account login state, saved preferences, the camera connection history and the
 * phone's WPA3 support, and the list base class then calls back into this view, registered through
 * setCallback, for subtitles, switch states, arrow and icon images, switch changes and taps. Many
 * taps register a handler with TaskHolder and enqueue a Message2 for it; others reach the hosting
 * screen by casting listener to CCAppSettingActivity or open a dialog directly. Preference values
 * live in the AppPreferences singleton, so a switch written by setItemChecked is what
 * getSwitchState later reads back. Activity-bound actions only run between
 * setAppSettingViewListener and detachment, which clears listener.
 */
package jp.co.fenrovex.ic.cameraconnect.setting;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.gms.internal.measurement.u0_2;

import app.analytics.ConnectivityCheck;

import h9.CCMessageDialogHandler;

import app.callbacks.ActionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.ListItem;
import jp.co.fenrovex.ic.cameraconnect.common.SettingListCallback;
import jp.co.fenrovex.ic.cameraconnect.common.SettingListView;
import jp.co.fenrovex.ic.cameraconnect.common.ThemeType;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import jp.co.fenrovex.ic.cameraconnect.top.DialogHandler;

import app.callback.ChoiceListener;

import status.ConnectionStatusProvider;

import app.renneria.RenneRiaManager;

import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.connect.WifiConnectionManager;

import androidx.core.graphics.Insets;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics2.CameraAnalytics;
import app.analytics2.SceneEventTask;

import app.nordatra.FirmwareManager;

import app.gpslog2.SharedMessageHandler;

import app.image.TaskHolder;

import audio.AudioLevelMapper;

import app.fcm.InAppNoticeManager;

import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

import app.setting.listeners.AppSettingViewListener;
import app.setting.listeners.CameraListRefresher;
import app.setting.listeners.CameraSettingDialogHandler;
import app.setting.listeners.ConfirmClickListener;
import app.setting.listeners.SettingCloseClickListener;
import app.setting.listeners.SettingDialogClickListener;
import app.setting.listeners.SettingActionHandler;
import app.setting.listeners.SettingMenuClickListener;

import app.util.EventCodeMapper;

import app.libversion.MultiHelper;

/******************************************************************************/
/**
 * アプリ設定画面のリスト表示を行うクラス
 *
 * Setting list display class
 *
 */
public class CCAppSettingView extends SettingListView implements SettingListCallback, ViewInsetsListener {
    /******************************************************************************/
    /**
     * リスナー
     *
     * Listener
     */
    public AppSettingViewListener listener = null;
    /** ログファイル名
     *
     * Log file name
     */
    public String dumpDebugLogfileName = "";
    /**
     * Japanese text meaning roughly "NFC data has not been written yet (valid while a camera is
     * connected)"; loadDetail shows it as the subtitle of mapped item 41.
     */
    public String nfcNotWrittenMessage = "まだ、NFCデータを書き込んでいません。（カメラ接続時有効）";
    /**
     * Last dummy position built by tap code 43. It is reset to null when sending fails, and
     * loadDetail mapped case 42 prints it only while it is non-null.
     */
    public Location dummyLocation = null;
    /**
     * Set to true when tap code 13 opens the account page with a success result, and back to false
     * when the check or the page opening fails.
     */
    public boolean myPageOpened = false;

    /**
     * コンストラクタ
     *
     * Constructor
     */
    public CCAppSettingView(Context context, AttributeSet attributeSet) {
        // Standard two-argument View constructor used when the view is inflated from a layout; it
        // only forwards to SettingListView, so listener stays null until setAppSettingViewListener
        // is called.
        super(context, attributeSet);
    }

    /**
     * リスナーセット
     *
     * Set listener
     */
    public void setAppSettingViewListener(AppSettingViewListener appSettingViewListener) {
        // The listener must be a CCAppSettingActivity, because onItemSelected casts it to that
        // class on every tap while it is non-null; any other implementation throws
        // ClassCastException on the first tap.
        listener = appSettingViewListener;
    }

    /**
     * ログファイル名を設定
     *
     * Set log file name
     */
    public void setDumpDebugLogfileName(String filename) {
        // The stored name is shown by loadDetail mapped case 36; the initial empty string makes
        // that row show the not-yet-dumped text instead of a path.
        dumpDebugLogfileName = filename;
    }

    /**
     * ログファイル名を取得
     *
     * Get log file name
     */
    public String getDumpDebugLogfileName() {
        return dumpDebugLogfileName;
    }

    /**
     * 表示アイテムの作成
     *
     * Create display items
     */
    private List<ListItem> getSettingItems() {
        // Rows are appended in display order, each section as a header row followed by its
        // entries. The second constructor argument lines up with the codes handled in
        // onItemSelected, for example 5 for camera registration and 17 for the walkthrough.
        List<ListItem> items = new ArrayList<>();
        ListItem item;
        // Login flags, the stored email and both consent flags are all read from this one
        // singleton each time the list is rebuilt.
        AppPreferences appPreferences = AppPreferences.INSTANCE;

        // Application name
        item = new ListItem(10, 1, getResources().getString(R.string.str_common_app_name), 3);
        items.add(item);

        // Account ID state
        if (appPreferences.isLoggedIn()) {
            // The account section appears only when logged in; its header has no title text and
            // instead stores the account icon drawable id in badgeCount.
            item = new ListItem(1, 0, null);
            item.badgeCount = R.drawable.top_menu_icon_renneria;
            items.add(item);
            RenneRiaManager accountIdManager = RenneRiaManager.getInstance();
            int loginState = accountIdManager.getLoginStatus();
            // Email
            String email = "";
            // The email is filled only when the login status equals 2 and preferences exist; any
            // other status, or a missing preferences object, leaves the row text empty.
            if (loginState == 2) {
                SharedPreferences preferences = appPreferences.preferences;
                if (preferences != null) {
                    email = preferences.getString("RENNERIA_EMAIL", "");
                }
            }
            // The email, My Page and state rows follow the header in that order; code 13 on the My
            // Page row is what opens the account page in onItemSelected.
            item = new ListItem(2, 9, email);
            items.add(item);
            // My Page
            item = new ListItem(2, 13, getResources().getString(R.string.str_renneria_mypage_title));
            items.add(item);
            // State
            item = new ListItem(2, 10, getResources().getString(R.string.str_renneria_state_login));
            items.add(item);
        }

        // Phone information section: the name row's subtitle comes from loadDetail, which reads
        // the saved device name.
        item = new ListItem(1, 0, getResources().getString(R.string.str_appset_smartphone_info));   // Information of this Smartphone
        items.add(item);
        item = new ListItem(9, 3, getResources().getString(R.string.str_appset_name));   // Smartphone name
        items.add(item);
        // Light/Dark mode setting item
        item = new ListItem(3, 4, getResources().getString(R.string.str_appset_item_light_dark_mode));
        items.add(item);

        // Camera management
        item = new ListItem(1, 0, getResources().getString(R.string.str_appset_camera_management));
        items.add(item);
        // Camera registration
        item = new ListItem(2, 5, getResources().getString(R.string.str_appset_item_regist_camera));
        items.add(item);

        // Connected camera information
        ConnectHistory camList = ConnectHistory.INSTANCE;
        // The registered-camera-info row appears only when the history list is non-null and
        // non-empty, so a fresh install without cameras never shows it.
        ArrayList<CameraInfo> history = camList.getHistory();
        if (history != null && !history.isEmpty()) {
            item = new ListItem(2, 6, getResources().getString(R.string.str_appset_item_regist_camera_info));
            items.add(item);
        }

        // Detect if WPA3-SAE is supported.
        boolean wpa3Supported = false;
        // The Wi-Fi manager may be null; then wpa3Supported stays false and the whole BLE security
        // section is skipped.
        WifiConnectionManager wifiConnectionManager = WifiConnectionManager.getInstance();
        WifiManager wifiManager = wifiConnectionManager.wifiManager;
        if (wifiManager != null) {
            wpa3Supported = wifiManager.isWpa3SaeSupported();
        }
        if (wpa3Supported) {
            // Scan Wi-Fi information of registered cameras
            ArrayList<CameraInfo> cameraList = camList.getHistory();
            if (!cameraList.isEmpty()) {
                // Only cameras with useBle set are checked. The first whose modelId is one of the
                // six listed values adds the header and security rows; the inner break leaves the
                // switch and the outer break leaves the loop, while default's continue moves on.
                // Example: history [BLE camera with an unlisted id, BLE camera with a listed id,
                // another listed one] yields exactly one pair of rows, added for the second
                // camera.
                for (CameraInfo cameraInfo : cameraList) {
                    if (cameraInfo.useBle) {
                        int nModelID = cameraInfo.modelId;
                        switch (nModelID) {
                            case -2147482524:
                            case -2147482523:
                            case -2147482496:
                            case -2147482489:
                            case -2147482479:
                            case -2147482473:
                                // BLE wireless communication environment
                                item = new ListItem(1, 0, getResources().getString(R.string.str_setting_ble_wifi_connection));
                                items.add(item);
                                // Security (WPA3 Connection)
                                item = new ListItem(3, 7, getResources().getString(R.string.str_common_security));
                                items.add(item);
                                break;
                            default:
                                continue;
                        }
                        break;
                    }
                }
            }
        }

        // Operation mode for video shooting cameras only
        ConnectHistory camList2 = ConnectHistory.INSTANCE;
        // The USB section is added once, for the first registered camera that
        // CameraHelper.isVideoCapable accepts; the break stops the scan so later matching cameras
        // cannot add the rows a second time.
        ArrayList<CameraInfo> history2 = camList2.getHistory();
        if (!history2.isEmpty()) {
            for (CameraInfo cameraInfo : history2) {
                if (CameraHelper.isVideoCapable(cameraInfo.modelId)) {
                    // USB item (This item will be displayed only when a supported model is registered)
                    item = new ListItem(1, 0, getResources().getString(R.string.str_common_usb));
                    items.add(item);

                    // USB compatibility
                    item = new ListItem(3, 8, getResources().getString(R.string.str_setting_connection_mode));
                    items.add(item);

                    break;
                }
            }
        }

        item = new ListItem(1, 0, getResources().getString(R.string.str_appset_reset));    // Reset
        items.add(item);

        // Message reset
        item = new ListItem(2, 15, getResources().getString(R.string.str_appset_message_reset));
        items.add(item);

        item = new ListItem(1, 0, getResources().getString(R.string.str_appset_application_info));    // Application Information
        items.add(item);

        // Walkthrough After Camera Registration
        item = new ListItem(2, 17, getResources().getString(R.string.str_help_walk_welcome_cc));
        items.add(item);

        // Third-party software information
        item = new ListItem(4, 22, getResources().getString(R.string.str_appset_third_party_soft_info));
        items.add(item);
        // Intellectual Property Rights
        item = new ListItem(4, 23, getResources().getString(R.string.str_common_intellectual_property_rights));
        items.add(item);
        // Privacy Policy
        item = new ListItem(4, 24, getResources().getString(R.string.str_appset_privacy_policy));
        items.add(item);

        // YouTube user privacy policy
        SharedPreferences sharedPreferences = appPreferences.preferences;
        // The YouTube policy row needs both the stored agreement flag and
        // ConnectivityCheck.isChinaRegion returning false; a null preferences object hides it.
        if (sharedPreferences != null && sharedPreferences.getBoolean("LIVESTREAM_YOUTUBE_PP_AGREE", false)) {
            if (!ConnectivityCheck.isChinaRegion()) {
                item = new ListItem(4, 25, getResources().getString(R.string.str_youtube_pp_title));
                items.add(item);
            }
        }

        // Both consent rows are hidden whenever RenneRiaManager reports registration as blocked.
        if (!RenneRiaManager.getInstance().isRegistBlocked()) {
            // Usage Information Transmission (Analysis Consent Cancellation)
            item = new ListItem(3, 26, getResources().getString(R.string.str_appset_analytics));
            items.add(item);

            // Reception of marketing messages
            int nState = 3;
            if (appPreferences.isFirebaseAnalyticsAgreed()) {
                nState = 1;
            }
            item = new ListItem(3, 27, getResources().getString(R.string.str_setting_marketing_message), nState);
            items.add(item);
        }

        item = new ListItem(11, 21, "© Example Corp. 2015-2026", 3);

        items.add(item);

        return items;
    }

    /**
     * 選択時のイベントの実装
     * Implementation of event at selection
     *
     * @param item -  Selected item
     */
    @Override
    public void onItemSelected(ListItem item) {
        // While the license or patents overlay is visible the tap is dropped, so rows beneath an
        // open overlay do not react; with a null listener this check is skipped.
        if (listener != null) {
            if (((CCAppSettingActivity) listener).licenseView != null
                    && ((CCAppSettingActivity) listener).licenseView.getVisibility() == View.VISIBLE) {
                return;
            } else if (((CCAppSettingActivity) listener).patentsView != null
                    && ((CCAppSettingActivity) listener).patentsView.getVisibility() == View.VISIBLE) {
                return;
            }
        }

        // Dispatch uses the raw titleResId, whereas setItemChecked, getSwitchState, loadDetail,
        // loadNextImage and loadImage switch on EventCodeMapper.ordinal of it, so their case
        // labels are compared with the mapped value. Codes 2, 18, 19 and codes without a case do
        // nothing.
        switch (item.titleResId) {
            case 2:
                break;

            case 3: // Smartphone Name
                // Common pattern: addEntry registers deviceNameListener for the message id, and
                // only when it returns true is the message built, enqueued and the analytics event
                // logged, so a refused registration has no effect. The result message carries this
                // view, which is how the handler receives it.
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_SETTING_DEVICE_NAME, CCMessagePriority.PRIORITY_MID, deviceNameListener)) {
                    Message2 result_message = new Message2();
                    result_message.setView(this);
                    Message2 message = new Message2(MessageId.MSG_ID_SETTING_DEVICE_NAME);
                    message.setResult(result_message);
                    TaskHolder.getInstance().enqueueMessage(message, false, false, false);
                    CameraAnalytics.INSTANCE.logEvent("cc_setting_device_name");
                }
                break;
            case 4: // Light/Dark mode
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_SETTING_LIGHT_DARK, CCMessagePriority.PRIORITY_MID, lightDarkListener)) {
                    // Unlike the other queued actions, this one is posted through
                    // ConnectivityCheck.postMessage and has no result message attached.
                    Message2 lightDarkMessage = new Message2(MessageId.MSG_ID_SETTING_LIGHT_DARK);
                    ConnectivityCheck.postMessage(lightDarkMessage, false, false, false);
                }
                break;

            case 5: // Camera registration
                if (listener != null) {
                    CCAppSettingActivity cCAppSettingActivity = (CCAppSettingActivity) listener;
                    // The caller tells camera registration (1001) and the walkthrough (1000, code
                    // 17) apart by this result code, delivered when finish closes the settings
                    // screen.
                    cCAppSettingActivity.setResult(1001);
                    cCAppSettingActivity.finish();
                }
                break;
            case 6: // Registered camera information
                if (listener != null) {
                    ((CCAppSettingActivity) listener).showRegisteredCameraList();
                }
                break;
            case 7: // BLE wireless communication security
                // BLE security and USB mode (code 8) share topMenuListener and differ only in the
                // message id they enqueue.
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_SETTING_BLE_WIFI_HANDOVER_SECURITY, CCMessagePriority.PRIORITY_MID, topMenuListener)) {
                    Message2 securityMessage = new Message2(MessageId.MSG_ID_SETTING_BLE_WIFI_HANDOVER_SECURITY);
                    TaskHolder.getInstance().enqueueMessage(securityMessage, false, false, false);
                }
                break;
            case 8: // USB compatibility
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_SETTING_USB_COMPATIBLE, CCMessagePriority.PRIORITY_MID, topMenuListener)) {
                    Message2 usbMessage = new Message2(MessageId.MSG_ID_SETTING_USB_COMPATIBLE);
                    TaskHolder.getInstance().enqueueMessage(usbMessage, false, false, false);
                }
                break;
            case 15: // Message reset
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_SETTING_MESSAGE_RESET, CCMessagePriority.PRIORITY_MID, messageResetListener)) {
                    Message2 result_message = new Message2();
                    result_message.setView(this);
                    Message2 message = new Message2(MessageId.MSG_ID_SETTING_MESSAGE_RESET);
                    message.setResult(result_message);
                    TaskHolder.getInstance().enqueueMessage(message, false, false, false);
                    CameraAnalytics.INSTANCE.logEvent("cc_setting_message_reset");
                }
                break;
            case 17: // Walkthrough After Camera Registration
                if (listener != null) {
                    CCAppSettingActivity cCAppSettingActivity = (CCAppSettingActivity) listener;
                    cCAppSettingActivity.setResult(1000);
                    cCAppSettingActivity.finish();
                    CameraAnalytics.INSTANCE.logEvent("cc_setting_walk_through");
                }
                break;

            case 18:
                break;
            case 19:
                break;
            case 22: // Third-party software information
                if (listener != null) {
                    CCAppSettingActivity activity = (CCAppSettingActivity) listener;
                    View view = activity.licenseView;
                    if (view == null) {
                        // The first tap inflates the license layout into fullLayout and caches it
                        // in licenseView; later taps take the else branch, reuse that view by
                        // making it visible again and replay the slide-in animation.
                        LayoutInflater.from(activity).inflate(R.layout.setting_third_party_license, activity.fullLayout, true);
                        activity.licenseView = activity.findViewById(R.id.third_party_license_view);
                        activity.licenseView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.cc_menu_slide_in_right));
                        View topBar = activity.findViewById(R.id.license_top_bar);
                        ScrollView scrollView = (ScrollView) activity.findViewById(R.id.license_scroll_view);
                        TextView licenseText = (TextView) activity.licenseView.findViewById(R.id.license_text);
                        // The license text is read from a raw resource line by line, with each
                        // line re-terminated by a newline.
                        InputStream stream = activity.getResources().openRawResource(2131689472);
                        String text = "";
                        try {
                            StringBuilder textBuilder = new StringBuilder();
                            BufferedReader reader = null;
                            try {
                                reader = new BufferedReader(new InputStreamReader(stream));
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    textBuilder.append(line + "\n");
                                }
                                // text is assigned only after the whole stream is read, so an
                                // IOException midway leaves it empty and the overlay shows blank
                                // text; the reader is still closed in finally.
                                text = textBuilder.toString();
                            } finally {
                                if (reader != null) {
                                    reader.close();
                                }
                            }
                        } catch (IOException e) {
                        }
                        licenseText.setText(text);
                        activity.findViewById(R.id.license_back_btn).setOnClickListener(new SettingMenuClickListener(activity, 1));
                        // The top bar is padded by the top inset and the scroll view by the bottom
                        // inset so content stays clear of the system bars; setClipToPadding(false)
                        // lets scrolled text draw into that bottom padding.
                        topBar.setPadding(0, activity.windowInsets.top, 0, 0);
                        scrollView.setPadding(0, 0, 0, activity.windowInsets.bottom);
                        scrollView.setClipToPadding(false);
                    } else {
                        view.setVisibility(View.VISIBLE);
                        activity.licenseView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.cc_menu_slide_in_right));
                    }
                }
                break;
            case 23: // Intellectual property rights
                if (listener != null) {
                    CCAppSettingActivity activity = (CCAppSettingActivity) listener;
                    View view = activity.patentsView;
                    if (view == null) {
                        // Same caching scheme as the license overlay, but the back button uses
                        // SettingCloseClickListener and only the top bar is padded.
                        LayoutInflater.from(activity).inflate(R.layout.setting_patents, activity.fullLayout, true);
                        activity.patentsView = activity.findViewById(R.id.patents_view);
                        activity.patentsView.findViewById(R.id.patents_back_btn).setOnClickListener(new SettingCloseClickListener(activity, 0));
                        activity.patentsView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.cc_menu_slide_in_right));
                        activity.findViewById(R.id.patents_top_bar).setPadding(0, activity.windowInsets.top, 0, 0);
                    } else {
                        view.setVisibility(View.VISIBLE);
                        activity.patentsView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.cc_menu_slide_in_right));
                    }
                }
                break;
            case 24: // Privacy Policy
                Context context = this.getContext();
                if ((context != null)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String url;
                    // The policy page address is chosen by ConnectivityCheck.isChinaRegion.
                    if (ConnectivityCheck.isChinaRegion()) {
                        url = "https://www.privacy-cn.example/about/policy/index.html";
                    } else {
                        url = "https://account.example/id/#/policy";
                    }
                    intent.setData(Uri.parse(url));
                    // The browser starts only if some activity can resolve the intent;
                    // FLAG_ACTIVITY_NEW_TASK is set because the view's context need not be an
                    // Activity, and starting an activity from a non-Activity context requires it.
                    // Otherwise the browser error text is shown through showMessageDialog.
                    if (MultiHelper.canResolveIntent(intent)) {
                        // Call explicit intent and start the browser
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        String message = getResources().getString(R.string.str_common_browser_setting_error);
                        showMessageDialog(message);
                    }
                }
                break;
            case 26: // Send Usage Information (Analyze Consent Change)
                if (listener != null) {
                    CCAppSettingActivity cCAppSettingActivity2 = (CCAppSettingActivity) listener;
                    // Skipped when the agreement view is already the current message, so a second
                    // copy is not queued on repeated taps; it uses PRIORITY_VIEW and the
                    // activity's agreementCallback, with the activity as message context.
                    if ((ConnectionStatusProvider.getCurrentMessageId() != MessageId.MSG_ID_ANALYTICS_AGREEMENT_VIEW)) {
                        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_ANALYTICS_AGREEMENT_VIEW, CCMessagePriority.PRIORITY_VIEW, cCAppSettingActivity2.agreementCallback)) {
                            Message2 message2 = new Message2(MessageId.MSG_ID_ANALYTICS_AGREEMENT_VIEW);
                            message2.setContext(cCAppSettingActivity2);
                            TaskHolder.getInstance().enqueueMessage(message2, false, false, false);
                        }
                    }
                }
                break;
            case 27: // Receipt of marketing messages
                if (listener != null) {
                    CCAppSettingActivity cCAppSettingActivity3 = (CCAppSettingActivity) listener;
                    // Delegates entirely to the activity, which owns the marketing agreement
                    // screen.
                    cCAppSettingActivity3.showMarketingAgreement(true);

                }
                break;
            case 25: // YouTube user privacy policy
                if (listener != null) {
                    CCAppSettingActivity cCAppSettingActivity = (CCAppSettingActivity) listener;
                    // Show privacy policy
                    if ((ConnectionStatusProvider.getCurrentMessageId() != MessageId.MSG_ID_SETTING_YOUTUBE_PP_VIEW)) {
                        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_SETTING_YOUTUBE_PP_VIEW, CCMessagePriority.PRIORITY_VIEW, cCAppSettingActivity.cameraEventCallback)) {
                            Message2 message2 = new Message2(MessageId.MSG_ID_SETTING_YOUTUBE_PP_VIEW);
                            message2.setContext(cCAppSettingActivity);
                            TaskHolder.getInstance().enqueueMessage(message2, false, false, false);
                        }
                    }
                }
                break;
            case 32: // Streaming and setting screen display
                if (listener != null) {
                    CCAppSettingActivity cCAppSettingActivity = (CCAppSettingActivity) listener;
                    Intent intent = new Intent(cCAppSettingActivity, CCLiveStreamActivity.class);
                    // The extra tells the live-stream screen it was opened from settings with the
                    // streaming option flag set.
                    intent.putExtra("STREAMING_OPTION_FLAG", true);
                    cCAppSettingActivity.startActivity(intent);
                }
                break;
            case 10: // Login state
                if (listener != null) {
                    CCAppSettingActivity cCAppSettingActivity = (CCAppSettingActivity) listener;

                    // A logout confirmation is queued only when the login status differs from 1;
                    // status 1 makes the tap do nothing.
                    int loginState = RenneRiaManager.getInstance().getLoginStatus();
                    if (loginState != 1) {
                        CameraSettingDialogHandler cameraSettingDialogHandler = new CameraSettingDialogHandler(cCAppSettingActivity, 6);
                        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_SETTING_RENNERIA_LOGOUT_CONFIRMATION, CCMessagePriority.PRIORITY_MID, cameraSettingDialogHandler)) {
                            Message2 message = new Message2(MessageId.MSG_ID_SETTING_RENNERIA_LOGOUT_CONFIRMATION);
                            TaskHolder.getInstance().enqueueMessage(message, false, false, false);
                        }
                    }
                }
                break;
            case 11:
                if (listener != null) {
                    CCAppSettingActivity cCAppSettingActivity = (CCAppSettingActivity) listener;

                    // CameraListRefresher runs on a new thread, so the tap handler returns at once
                    // instead of waiting for it.
                    Thread thread = new Thread(new CameraListRefresher(cCAppSettingActivity, 0));
                    thread.start();
                }
                break;

            case 12:
                if (listener != null) {
                    CCAppSettingActivity cCAppSettingActivity = (CCAppSettingActivity) listener;
                    RenneRiaManager accountIdManager = RenneRiaManager.getInstance();
                    // ActionRunnable gets the account manager and the activity and also runs off
                    // the UI thread.
                    Thread thread = new Thread(new ActionRunnable(accountIdManager, cCAppSettingActivity));
                    thread.start();
                }
                break;
            case 14: // Copy UUID
                if (listener != null) {
                    final CCAppSettingActivity cCAppSettingActivity = (CCAppSettingActivity) listener;
                    RenneRiaManager accountIdManager = RenneRiaManager.getInstance();
                    AppPreferences appPreferences = AppPreferences.INSTANCE;
                    StringBuilder builder = new StringBuilder();
                    String email = "";

                    // The clipboard text is a quoted email, a comma, then the UUID, for example
                    // "\"E\",U" when the login status is 2 and preferences exist, and "\"\"," when
                    // logged out, since both parts are then empty.
                    builder.append("\"");
                    int loginState = accountIdManager.getLoginStatus();
                    SharedPreferences preferences;
                    if (loginState == 2 && (preferences = appPreferences.preferences) != null) {
                        email = preferences.getString("RENNERIA_EMAIL", "");
                    }

                    builder.append(email + "\",");
                    loginState = accountIdManager.getLoginStatus();
                    if (loginState == 2) {
                        email = appPreferences.getUuid();
                    } else {
                        email = "";
                    }

                    builder.append(email);
                    ClipboardManager clipboardManager = (ClipboardManager) cCAppSettingActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip label is empty; only the built text matters to whoever pastes it.
                    ClipData clipData = ClipData.newPlainText("", builder.toString());
                    clipboardManager.setPrimaryClip(clipData);

                    // Japanese text meaning "copied the UUID to the clipboard".
                    cCAppSettingActivity.showMessageDialog("UUID を clipboard にコピーしました");
                }
                break;
            case 13: // View My Page
                if (listener != null) {
                    CCAppSettingActivity cCAppSettingActivity = (CCAppSettingActivity) listener;
                    RenneRiaManager accountIdManager = RenneRiaManager.getInstance();
                    // The browser version is checked first; only an OK result goes on to open the
                    // account page at the fixed start address, and whichever result remains
                    // decides success or the error dialog.
                    AccountCheckResult checkResult = accountIdManager.checkChromeVersion();

                    if (checkResult == AccountCheckResult.OK) {
                        String startUrl = "https://account.example";
                        checkResult = accountIdManager.openLoginPage(cCAppSettingActivity, startUrl);
                    }

                    if (AccountCheckResult.isSuccess(checkResult)) {
                        myPageOpened = true;
                    } else {
                        // On failure the result is passed in params under MESSAGE_ERROR, and the
                        // message is enqueued with the last flag true, unlike the other requests
                        // in this method.
                        CameraSettingDialogHandler cameraSettingDialogHandler = new CameraSettingDialogHandler(cCAppSettingActivity, 0);
                        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_SETTING_RENNERIA_CHROME_ERROR_NOTIFY, CCMessagePriority.PRIORITY_MID, cameraSettingDialogHandler)) {
                            Message2 message = new Message2(MessageId.MSG_ID_SETTING_RENNERIA_CHROME_ERROR_NOTIFY);
                            HashMap params = message.params;
                            if (params != null) {
                                params.put(CCMessageParameter.id.MESSAGE_ERROR, checkResult);
                            }
                            TaskHolder.getInstance().enqueueMessage(message, false, false, true);
                        }
                        myPageOpened = false;
                    }
                }
                break;
            case 33: // Read TopicInfo.json
                // When readJson returns null no dialog appears. Otherwise toString(4)
                // pretty-prints with four-space indentation, and the preset Japanese text is shown
                // only if that call throws.
                JSONObject readJson = InAppNoticeManager.INSTANCE.readJson("TopicInfo.json");
                if (readJson != null) {
                    String dumpString = "ファイルがありません！";
                    try {
                        dumpString = readJson.toString(4);
                    } catch (JSONException e) {
                    }

                    showMessageDialog(dumpString);
                }
                break;
            case 34: // Read TmsConfig.json
                JSONObject tmsJson = InAppNoticeManager.INSTANCE.readJson("TmsConfig.json");
                if (tmsJson != null) {
                    // Japanese text saying the file is absent because the device has not been
                    // registered with TMS yet.
                    String tmsString = "まだ TMS へデバイス登録していないので、ファイルがありません！";
                    try {
                        tmsString = tmsJson.toString(4);
                    } catch (JSONException e) {
                    }

                    showMessageDialog(tmsString);
                }
                break;

            case 36: // Log output
                // Log output and log dump (code 37) follow the same register-then-enqueue pattern,
                // each with its own handler.
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_SETTING_LOG_OUTPUT, CCMessagePriority.PRIORITY_MID, logOutputListener)) {
                    Message2 result_message = new Message2();
                    result_message.setView(this);
                    Message2 send_message = new Message2(MessageId.MSG_ID_SETTING_LOG_OUTPUT);
                    send_message.setResult(result_message);
                    TaskHolder.getInstance().enqueueMessage(send_message, false, false, false);
                }
                break;
            case 37: // Log dump
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_SETTING_LOG_DUMP, CCMessagePriority.PRIORITY_MID, logDumpListener)) {
                    Message2 result_message = new Message2();
                    result_message.setView(this);
                    Message2 send_message = new Message2(MessageId.MSG_ID_SETTING_LOG_DUMP);
                    send_message.setResult(result_message);
                    TaskHolder.getInstance().enqueueMessage(send_message, false, false, false);
                }
                break;
            case 39: // Update URL setting
                Context context2 = getContext();
                if (context2 == null) {
                    break;
                }
                // The field is prefilled with the current base URL from FirmwareManager; OK passes
                // the field and item to SettingDialogClickListener mode 1, and the negative
                // button, labelled "reset" in Japanese, goes to ConfirmClickListener. The message
                // asks for the access URL.
                EditText input = new EditText(context2);
                FirmwareManager ota = FirmwareManager.INSTANCE;
                String baseUrl = ota.resolveBaseUrl();
                input.setText(baseUrl);
                AlertDialog.Builder builder = new AlertDialog.Builder(context2);
                builder.setTitle("");
                builder.setMessage("アクセス先 URL を入力してください。");
                builder.setView(input);
                builder.setPositiveButton("OK", new SettingDialogClickListener(this, input, item, 1));
                builder.setNegativeButton("リセット", new ConfirmClickListener(this, item));
                builder.show();
                break;
            case 42: // Test for updating NFC tags
                String[] items = {"canon-a01", "canon-a01-cw", "canon-a01-er"};
                // selectedItems starts as [0] to match the preselected first choice, and the same
                // list is handed to ChoiceListener and SettingDialogClickListener, so both
                // listeners work on one shared list.
                ArrayList<Integer> selectedItems = new ArrayList<>();
                selectedItems.add(0);
                Context context4 = getContext();
                AlertDialog.Builder builder4 = new AlertDialog.Builder(context4);
                builder4.setTitle("NFC タグの書き換え");
                builder4.setSingleChoiceItems(items, 0, new ChoiceListener(1, selectedItems));

                builder4.setPositiveButton("OK", new SettingDialogClickListener(this, selectedItems, items, 0));
                builder4.setNegativeButton("Cancel", null);
                builder4.show();
                break;
            case 43: // Send dummy GPS information (for testing)
                dummyLocation = new Location("");
                Random random = new Random();
                double seed = random.nextDouble();

                // Each nextInt is a separate call but the fraction seed is shared: longitude lies
                // in [-180, 0), latitude in [-90, 0), altitude in [-100, 4900). Example:
                // nextInt(180) = 100 with seed 0.25 gives longitude -79.75.
                double longitude = random.nextInt(180) - 180 + seed;
                double latitude = random.nextInt(90) - 90 + seed;
                double altitude = random.nextInt(5000) - 100 + seed;
                dummyLocation.setAltitude(altitude);
                dummyLocation.setLongitude(longitude);
                dummyLocation.setLatitude(latitude);
                dummyLocation.setTime(new Date().getTime());

                CameraConnectManager cameraConnectManager = CameraConnectManager.INSTANCE;
                // If sending fails, dummyLocation is cleared so loadDetail shows an empty
                // subtitle; refresh redraws the list either way so the new subtitle appears.
                boolean result = cameraConnectManager.sendLocation(dummyLocation);
                if (!result) {
                    dummyLocation = null;
                }
                refresh();
                break;

            case 44: // Analytics transmission test
                CameraAnalytics cameraAnalytics = CameraAnalytics.INSTANCE;
                // Runs only when analytics logging is enabled. Handler() binds to the calling
                // thread's Looper; 21 SceneEventTask posts follow at 5 s steps from 5 s to 110 s,
                // with no post at 20 s, in the code order 10, 13 to 20, 0 to 9, 11, 12.
                if (cameraAnalytics.loggingEnabled) {
                    Handler handler = new Handler();
                    g1_2 measurement = cameraAnalytics.firebaseAnalytics.a;
                    measurement.a(new u0_2(measurement, null, "cc_product_id", "test", false));
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 10), 5000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 13), 10000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 14), 15000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 15), 25000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 16), 30000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 17), 35000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 18), 40000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 19), 45000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 20), 50000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 0), 55000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 1), 60000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 2), 65000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 3), 70000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 4), 75000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 5), 80000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 6), 85000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 7), 90000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 8), 95000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 9), 100000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 11), 105000L);
                    handler.postDelayed(new SceneEventTask(cameraAnalytics, 12), 110000L);
                }
                break;

            case 47: // Into the camera's connection history
                // Connection history entry follows the register-then-enqueue pattern with
                // connectHistoryListener.
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_SETTING_CONNECT_HISTORY, CCMessagePriority.PRIORITY_MID, connectHistoryListener)) {
                    Message2 result_message = new Message2();
                    result_message.setView(this);
                    Message2 message3 = new Message2(MessageId.MSG_ID_SETTING_CONNECT_HISTORY);
                    message3.setResult(result_message);
                    TaskHolder.getInstance().enqueueMessage(message3, false, false, false);
                }
                break;
        }
    }

    /**
     * Handlers are created once per view and reused for every tap, so repeated taps register the
     * same instance with TaskHolder. The integer selects the action: ActionHandler 15, 16 and 17
     * serve device name, light/dark mode and connection history.
     */
    public final ActionHandler deviceNameListener = new ActionHandler(15, this);
    public final ActionHandler lightDarkListener = new ActionHandler(16, this);
    // Message reset
    public final SettingActionHandler messageResetListener = new SettingActionHandler(this, 0);
    public final SharedMessageHandler logOutputListener = new SharedMessageHandler(this, 2);
    public final SettingActionHandler logDumpListener = new SettingActionHandler(this, 1);
    public final DialogHandler topMenuListener = new DialogHandler(this);
    public final ActionHandler connectHistoryListener = new ActionHandler(17, this);
    /**
     * dialogFactoryListener is the handler showMessageDialog registers for its dialog message.
     */
    public final CCMessageDialogHandler dialogFactoryListener = new CCMessageDialogHandler(2);

    /**
     * 表示アイテムのリストを作成して返す
     *
     * Create and return a list of display items
     *
     * @return Display item list
     */
    @Override
    public List getItems() {
        // Builds a fresh list on every call, so preferences, login state and history are read at
        // call time rather than cached.
        return getSettingItems();
    }

    /**
     * スイッチ状態の設定
     *
     * Set switch state
     *
     * @param item               - 対象アイテム
     * @param switchChecked - Y:ON N:OFF
     */
    @Override
    public void setItemChecked(ListItem item, boolean switchChecked) {
        // Each known mapped code writes its boolean to one preference key and commits
        // synchronously, so getSwitchState reads the new value afterwards. If the editor is null
        // nothing is saved and the switch reads back its old state. Mapped code 15 is the
        // advanced-mode switch.
        switch (EventCodeMapper.ordinal(item.titleResId)) {
            case 34: // CCとEDSDKログ出力
                AppPreferences appPreferences2 = AppPreferences.INSTANCE;
                SharedPreferences.Editor editor2 = appPreferences2.editor;
                if (editor2 != null) {
                    editor2.putBoolean("DEBUG_LOG_OUTPUT", switchChecked);
                    appPreferences2.editor.commit();
                }
                break;
            case 37:
                AppPreferences appPreferences3 = AppPreferences.INSTANCE;
                SharedPreferences.Editor editor3 = appPreferences3.editor;
                if (editor3 != null) {
                    editor3.putBoolean("DEBUG_GUI_MENU_ENABLE_CHECK", switchChecked);
                    appPreferences3.editor.commit();
                }
                break;

            case 39:
                AppPreferences appPreferences4 = AppPreferences.INSTANCE;
                SharedPreferences.Editor editor4 = appPreferences4.editor;
                if (editor4 != null) {
                    editor4.putBoolean("DEBUG_HANDOVER_WPA2_ONLY", switchChecked);
                    appPreferences4.editor.commit();
                }
                break;

            case 40:
                AppPreferences appPreferences5 = AppPreferences.INSTANCE;
                SharedPreferences.Editor editor5 = appPreferences5.editor;
                if (editor5 != null) {
                    editor5.putBoolean("DEBUG_SAVE_2G_HDR", switchChecked);
                    appPreferences5.editor.commit();
                }
                break;

            case 44:
                AppPreferences appPreferences6 = AppPreferences.INSTANCE;
                SharedPreferences.Editor editor6 = appPreferences6.editor;
                if (editor6 != null) {
                    editor6.putBoolean("DEBUG_PESP_FILE_OUTPUT", switchChecked);
                    appPreferences6.editor.commit();
                }
                break;

            case 45:
                AppPreferences appPreferences7 = AppPreferences.INSTANCE;
                SharedPreferences.Editor editor7 = appPreferences7.editor;
                if (editor7 != null) {
                    editor7.putBoolean("DEBUG_CID_IGNORE_ERROR", switchChecked);
                    appPreferences7.editor.commit();
                }
                break;

            case 15: // Advanced mode
                AppPreferences appPreferences8 = AppPreferences.INSTANCE;
                SharedPreferences.Editor editor8 = appPreferences8.editor;
                if (editor8 != null) {
                    editor8.putBoolean("APP_SET_IS_ADVANCE_MODE", switchChecked);
                    appPreferences8.editor.commit();
                }
                break;
        }
    }

    /**
     * 次画面矢印画像の設定
     *
     * Set next screen arrow image
     *
     * @param item -  Target item
     */
    @Override
    public void loadNextImage(ListItem item) {
        // Mapped codes 1, 21, 22 and 24 get the next-screen arrow, 23 the external-link icon, and
        // every other row gets 0 in flags.
        int flags = 0;
        switch (EventCodeMapper.ordinal(item.titleResId)) {
            case 1:
            case 21:
            case 22:
            case 24:
                flags = R.drawable.top_menu_next;
                break;
            case 23:
                flags = R.drawable.top_menu_outer_link;
                break;
        }
        item.flags = flags;
    }

    /**
     * スイッチ状態の取得
     *
     * Get switch state
     *
     * @param item -  Target item
     */
    @Override
    public int getSwitchState(ListItem item) {
        // States: 1 for rows not handled here, 2 for off, 3 for on; a null preferences object
        // gives 2. Example: DEBUG_LOG_OUTPUT stored as true makes mapped row 34 return 3.
        int state = 1;
        AppPreferences preferences;
        SharedPreferences prefs;

        switch (EventCodeMapper.ordinal(item.titleResId)) {
            case 39: //  Allow WPA2 only
                preferences = AppPreferences.INSTANCE;
                prefs = preferences.preferences;
                state = 2;
                if (prefs != null) {
                    if (prefs.getBoolean("DEBUG_HANDOVER_WPA2_ONLY", false)) {
                        state = 3;
                    } else {
                        state = 2;
                    }
                }
                break;
            case 40: // SSID 2.4GHz + "_HDR"
                if (AppPreferences.INSTANCE.isDebugSave2gHdr()) {
                    state = 3;
                } else {
                    state = 2;
                }
                break;
            case 44: // PESP file output
                preferences = AppPreferences.INSTANCE;
                prefs = preferences.preferences;
                state = 2;
                if (prefs != null) {
                    if (prefs.getBoolean("DEBUG_PESP_FILE_OUTPUT", false)) {
                        state = 3;
                    } else {
                        state = 2;
                    }
                }
                break;
            case 45: // Ignore ID errors
                preferences = AppPreferences.INSTANCE;
                prefs = preferences.preferences;
                state = 2;
                if (prefs != null) {
                    if (prefs.getBoolean("DEBUG_CID_IGNORE_ERROR", false)) {
                        state = 3;
                    } else {
                        state = 2;
                    }
                }
                break;
            case 15: // Advanced Mode
                preferences = AppPreferences.INSTANCE;
                prefs = preferences.preferences;
                state = 2;
                if (prefs != null) {
                    if (prefs.getBoolean("APP_SET_IS_ADVANCE_MODE", false)) {
                        state = 3;
                    } else {
                        state = 2;
                    }
                }
                // Reading the advanced-mode or log-output switch also rebuilds the list through
                // updateItems, so the rows are refreshed each time either state is queried.
                updateItems(getSettingItems());
                break;

            case 34: // CCとEDSDKログ出力
                preferences = AppPreferences.INSTANCE;
                prefs = preferences.preferences;
                state = 2;
                if (prefs != null) {
                    if (prefs.getBoolean("DEBUG_LOG_OUTPUT", false)) {
                        state = 3;
                    } else {
                        state = 2;
                    }
                }
                updateItems(getSettingItems());
                break;

            case 37: // GUI menu enable check
                if (AppPreferences.INSTANCE.isDebugGuiMenuEnabled()) {
                    state = 3;
                } else {
                    state = 2;
                }
                break;
        }
        return state;
    }

    /**
     * 詳細表示(右寄せ)を設定
     *
     * Set Detail View(right align)
     *
     * @param item -  Target item
     */
    @Override
    public void loadDetail(ListItem item) {
        switch (EventCodeMapper.ordinal(item.titleResId)) {
            // The subtitle joins a fixed version string with the app's build number; it is left
            // unchanged when no CCApp instance exists.
            case 0: // Application Version
                if (CCApp.getInstance() != null) {
                    // Create an application version notation
                    item.subtitle = ConnectivityCheck.concat("Version 3.6.11.7 (build ", CCApp.getInstance().buildNumber, ")");
                }
                break;

            case 2: // smartphone name
                item.subtitle = AppPreferences.INSTANCE.getSmartDeviceName();
                break;

            case 1:
                // Fixed Japanese text meaning "2 items", not derived from the history.
                item.subtitle = "2 件";
                break;

            case 3: // Light/Dark mode setting details
                AppPreferences appPreferences = AppPreferences.INSTANCE;
                ThemeType themeType = appPreferences.getThemeType();
                String modeString = "";
                // A theme other than LIGHT or DARK leaves the subtitle empty.
                if (themeType == ThemeType.LIGHT) {
                    modeString = getResources().getString(R.string.str_appset_item_light_dark_mode_light);
                } else if (themeType == ThemeType.DARK) {
                    modeString = getResources().getString(R.string.str_appset_item_light_dark_mode_dark);
                }
                item.subtitle = modeString;
                break;

            case 13: // UUID
                AppPreferences appPreferences2 = AppPreferences.INSTANCE;
                // "Empty" is shown when the stored UUID is an empty string.
                String uuid = "Empty";
                if (!appPreferences2.getUuid().isEmpty()) {
                    uuid = appPreferences2.getUuid();
                }
                item.subtitle = uuid;
                break;

            case 35:
                AppLog appLogger = AppLog.instance;
                String logPrefix = appLogger.prefix;
                // A non-empty log prefix is shown after Japanese text meaning "logging in
                // progress" and an internal-storage path under CCV2; otherwise the text says
                // nothing has been written to a file yet.
                if (logPrefix != null && !logPrefix.isEmpty()) {
                    String prefix = "[ログ出力中] >> ";
                    String dispPath = "内部ストレージ：CCV2/" + logPrefix;
                    item.subtitle = AudioLevelMapper.concat(prefix, dispPath);
                } else {
                    item.subtitle = "まだログをファイルに出力していません。";
                }
                break;

            case 36:
                String logfilename = getDumpDebugLogfileName();
                // Compares against the empty initial value of dumpDebugLogfileName; the Japanese
                // texts mean "dumped the log file" and "not dumped yet".
                if (!"".equals(logfilename)) {
                    String prefix = "ログファイルをダンプしました。 >> ";
                    String dispPath = "内部ストレージ：CCV2/" + logfilename;
                    item.subtitle = AudioLevelMapper.concat(prefix, dispPath);
                } else {
                    item.subtitle = "まだログファイルをダンプしていません";
                }
                break;

            case 37:
                // Fixed Japanese description of the switch: disabling automatic and push transfer
                // after shooting.
                item.subtitle = "撮影自動転送と Push 転送の無効化 (CC: OFF, MFT: ON)]";
                break;

            case 38: // Update URL setting
                item.subtitle = FirmwareManager.INSTANCE.resolveBaseUrl();
                break;

            case 34: // CCとEDSDKログ出力
                item.subtitle = "CCとEDSDKのログを出力";
                break;

            case 25:    // Analyze Consent Change
                // The subtitle shows agreed only when ANALYTICS_SET_AGREE_PESP is true; a null
                // preferences object gives not-agreed.
                int nAgreeState = R.string.str_eula_not_agree;
                AppPreferences appPreferences3 = AppPreferences.INSTANCE;
                SharedPreferences preferences = appPreferences3.preferences;
                if (preferences != null) {
                    if (preferences.getBoolean("ANALYTICS_SET_AGREE_PESP", false)) {
                        nAgreeState = R.string.str_eula_agree;
                    }
                }
                item.subtitle = getResources().getString(nAgreeState);
                break;

            case 26:    // Receipt of marketing messages
                int nReceiveState = R.string.str_eula_not_agree;
                AppPreferences appPreferences4 = AppPreferences.INSTANCE;
                // The subtitle follows isMarketingAgreed, while the row state set in
                // getSettingItems and updateState follows isFirebaseAnalyticsAgreed.
                if (appPreferences4.isMarketingAgreed()) {
                    nReceiveState = R.string.str_eula_agree;
                }
                item.subtitle = getResources().getString(nReceiveState);
                break;

            case 41:
                item.subtitle = nfcNotWrittenMessage;
                break;

            case 42: // Send dummy GPS information (for testing)
                item.subtitle = "";
                if (dummyLocation != null) {
                    // %6f means minimum width 6 with six decimals, so a longitude of -79.75 prints
                    // as -79.750000; time is milliseconds since the epoch.
                    item.subtitle = String.format(
                            "BLE Send Dummy Location = longitude:%6f latitude:%6f altitude:%6f time:%d",
                            dummyLocation.getLongitude(),
                            dummyLocation.getLatitude(),
                            dummyLocation.getAltitude(),
                            dummyLocation.getTime()
                    );
                }
                break;

            case 44: // PESP file output
                // Fixed Japanese notes: enable storage write permission first, and turning this on
                // also changes the version value that is sent.
                item.subtitle = "・ストレージへの書き込みを許可した状態で使用してください。\n" +
                        "・設定をONにすると、送信されるバージョン値も変わります。";
                break;

            case 46: // Into the camera's connection history
                // Fixed Japanese text saying the item adds an arbitrary entry to the camera
                // connection history.
                item.subtitle = "カメラの接続履歴に、任意の履歴を追加します。";

                break;
        }
    }

    /**
     * 画像を表示する場合に指定
     *
     * Specified when displaying an image
     *
     * @param item -  Target item
     */
    @Override
    public void loadImage(ListItem item) {
        int id = 0;
        // Only mapped code 0 gets the app icon; every other row gets 0 in badgeCount.
        if (EventCodeMapper.ordinal(item.titleResId) == 0) {
            id = R.drawable.top_menu_app_icon;
        }
        item.badgeCount = id;
    }

    @Override
    public void updateState(ListItem item) {
        // Receipt of marketing messages
        if (item.titleResId == 27) {
            AppPreferences appPreferences = AppPreferences.INSTANCE;
            item.level = appPreferences.isFirebaseAnalyticsAgreed() ? 1 : 3;
        }
    }

    /**
     * メッセージダイアログ共通処理
     * Message Dialog Common Processing
     *
     * @param message display message
     */
    public void showMessageDialog(String message) {
        // The dialog is queued only when registration succeeds. Title is null, the OK label is the
        // common OK string, the context is this view's context, and the result message carries
        // this view back to dialogFactoryListener.
        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_SETTING_MESSAGE_DIALOG_FACTORY, CCMessagePriority.PRIORITY_MID, dialogFactoryListener)) {
            Message2 result_message = new Message2();
            result_message.setView(this);
            Message2 message2 = new Message2(MessageId.MSG_ID_SETTING_MESSAGE_DIALOG_FACTORY);
            message2.setContext(this.getContext());
            message2.setDialogParams(null, message, R.string.str_common_ok, 0, true, false);
            message2.setResult(result_message);
            TaskHolder.getInstance().enqueueMessage(message2, false, false, false);
        }
    }

    /**
     * onAttachedToWindowのオーバーライド
     *
     * Override onAttachedToWindow
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers this view as the list's callback on every attach, so the base class routes
        // item callbacks here.
        setCallback(this);
    }

    /**
     * onDetachedFromWindowのオーバーライド
     * 画面非表示時にリスナーを削除する
     *
     * Override onDetachedFromWindow
     * Delete listener when the view is detached
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing listener turns every listener-dependent tap into a no-op after detachment and
        // drops the activity reference; reattaching restores the callback but not listener, which
        // must be set again.
        listener = null;
    }

    /**
     * @param insets insets to be set
     */
    @Override
    public void setViewInsets(Insets insets) {
        // The insets values are not used; only clipping to padding is turned off so content can
        // draw into the padded area.
        setClipToPadding(false);
    }
}
