/*
 * Shows the Bluetooth GPS status screen for the camera being connected, with rows for location
 * sending, the camera's GPS setting and the phone's location settings. onCreate binds the views,
 * takes connectingCamera from CameraConnectManager and subscribes to core and camera events.
 * Camera events, onResume and permission results all lead into refreshStatusViews, which rebuilds
 * every row from the connection's GPS state, GpsLogManager.checkLocationStatus and permission
 * checks. Each dialog goes through TaskHolder: addEntry registers a handler for a message id, and
 * the message is enqueued only when that call returns true. The camera field is shared state that
 * events may replace and that finish clears.
 */
package jp.co.fenrovex.ic.cameraconnect.gps;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.emoji2.text.s_2;

import app.callbacks.ActionHandler;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.BleGpsController;
import com.fenrovex.eos.BleGpsState;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.GpsSource;

import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;

import app.image.TaskHolder;

import app.util.EventCodeMapper;

import app.externallink.ExternalAppLinkManager;

import app.gpslog2.AppCallbackHub;
import app.gpslog2.BleGpsDialogHandler;
import app.gpslog2.GpsBleCallbacks;
import app.gpslog2.GpsBleClickListener;
import app.gpslog2.GpsLogManager;
import app.gpslog2.TrackingState;


import java.util.ArrayList;
import java.util.WeakHashMap;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.ItemState;

import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

import androidx.core.graphics.Insets;

import app.gpslog.CallbackHolder;

import app.analytics.ConnectivityCheck;

import app.libversion.MultiHelper;




public class CCGpsBleActivity extends AppCompatActivity implements CameraEventListener2 {
    public static final int INITIAL_STATE = 0;
    public View cameraOperateText;
    public View cameraOperateGuideButton;
    public TextView cameraSettingTitle;
    public TextView cameraSettingValue;
    public View cameraSettingNextImage;
    public TextView locationStatusValue;
    public View locationStatusAlertImage;
    public TextView phoneSettingValue;
    public View phoneSettingAlertImage;
    public TextView alertTextView;
    public View settingButton;
    public View htmlFrameView;
    public WebView webView;
    public View naviBarLayout;
    public ScrollView scrollView;
    /**
     * Taken from the manager in onCreate and may be null there; onCameraEvent swaps it for the
     * event's source when the addresses match, and finish sets it back to null.
     */
    public BleConnection2 camera = null;
    /**
     * Set only when the camera supports GPS select, by looking up connect history with the
     * camera's BSSID; otherwise it stays null.
     */
    public CameraInfo cameraImage = null;
    public final s_2 eventBus;
    public Insets gpsState;
    /**
     * Each handler is built with this activity and a distinct index. The same instance is passed
     * to TaskHolder.addEntry as the callback for its message id: camera setting here, then
     * background location, plain message and searching progress.
     */
    public final ActionHandler cameraSettingCallback;
    public final BleGpsDialogHandler backgroundLocationCallback;
    public final BleGpsDialogHandler messageCallback;
    public final BleGpsDialogHandler searchingCallback;
    public final BleGpsDialogHandler resultCallback;
    /**
     * Registered with the back-pressed dispatcher in onCreate. notifyHtmlFrameVisibility turns it
     * on or off to match whether the HTML frame shows.
     */
    public final CallbackHolder htmlFrameController;

    /**
     * The handlers are created here, before onCreate, because onCreate registers
     * htmlFrameController with the dispatcher as its first step.
     */
    public CCGpsBleActivity() {
        s_2 bus = new s_2(19);
        this.eventBus = bus;
        this.gpsState = Insets.NONE;
        this.naviBarLayout = null;
        this.scrollView = null;
        this.cameraSettingCallback = new ActionHandler(8, this);
        this.backgroundLocationCallback = new BleGpsDialogHandler(this, 0);
        this.messageCallback = new BleGpsDialogHandler(this, 1);
        this.searchingCallback = new BleGpsDialogHandler(this, 2);
        this.resultCallback = new BleGpsDialogHandler(this, 3);
        this.htmlFrameController = new CallbackHolder(this, 9);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set. The callback's enabled state is fixed only later,
        // by notifyHtmlFrameVisibility.
        getOnBackPressedDispatcher().addCallback(this, this.htmlFrameController);
        setContentView(R.layout.gpsble_activity);
        this.naviBarLayout = findViewById(R.id.gps_ble_navi_bar_layout);
        this.scrollView = (ScrollView) findViewById(R.id.gps_ble_scroll_view);
        TextView locationStatusTitle = (TextView) findViewById(R.id.gps_ble_location_status_item_title);
        this.locationStatusValue = (TextView) findViewById(R.id.gps_ble_location_status_item_value);
        this.locationStatusAlertImage = findViewById(R.id.gps_ble_location_status_item_alert_image);
        this.cameraSettingTitle = (TextView) findViewById(R.id.gps_ble_camera_setting_item_title);
        this.cameraSettingValue = (TextView) findViewById(R.id.gps_ble_camera_setting_item_value);
        this.cameraSettingNextImage = findViewById(R.id.gps_ble_camera_setting_next_image);
        TextView phoneSettingTitle = (TextView) findViewById(R.id.gps_ble_phone_setting_item_title);
        this.phoneSettingValue = (TextView) findViewById(R.id.gps_ble_phone_setting_item_value);
        this.phoneSettingAlertImage = findViewById(R.id.gps_ble_phone_setting_item_alert_image);
        this.cameraOperateText = findViewById(R.id.gps_ble_camera_operate_text);
        this.cameraOperateGuideButton = findViewById(R.id.gps_ble_camera_operate_guide_btn);
        this.alertTextView = (TextView) findViewById(R.id.gps_ble_alert_text_view);
        this.settingButton = findViewById(R.id.gps_ble_setting_btn);
        this.htmlFrameView = findViewById(R.id.gps_ble_html_frame_view);
        this.htmlFrameView.setClickable(true);
        this.webView = (WebView) findViewById(R.id.gps_ble_webview);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        // Each click listener gets this activity and an index from 0 to 4. Index 4 is attached
        // below only when GPS select is supported.
        findViewById(R.id.gps_ble_navi_bar_back_btn).setOnClickListener(new GpsBleClickListener(this, 0));
        findViewById(R.id.gps_ble_camera_operate_guide_btn).setOnClickListener(new GpsBleClickListener(this, 1));
        findViewById(R.id.gps_ble_html_close_btn).setOnClickListener(new GpsBleClickListener(this, 2));
        findViewById(R.id.gps_ble_setting_btn).setOnClickListener(new GpsBleClickListener(this, 3));
        CameraConnectManager mgr = CameraConnectManager.INSTANCE;
        // Can be null if no camera is connecting. In that case the row stays inert and
        // refreshStatusViews returns without touching any view.
        BleConnection2 connection = mgr.bleController.connectingCamera;
        this.camera = connection;
        // The camera-setting row is clickable only when the camera supports GPS select; otherwise
        // its next arrow is hidden.
        if (connection != null && connection.isGpsSelectSupported()) {
            findViewById(R.id.gps_ble_location_camera_setting_item).setOnClickListener(new GpsBleClickListener(this, 4));
            this.cameraImage = ConnectHistory.instance.findByMacAddress(this.camera.bleConnection.cameraBssid);
        } else {
            this.cameraSettingNextImage.setVisibility(View.GONE);
        }
        // Runs after every view field is bound, because both calls write to or read those views.
        refreshStatusViews();
        notifyHtmlFrameVisibility();
        // The insets listener is installed only on API 35 (Android 15) and later, where apps
        // targeting it are drawn edge to edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View main = findViewById(R.id.gps_ble_layout);
            GpsBleCallbacks insetsListener = new GpsBleCallbacks(this);
            ViewCompat.setOnApplyWindowInsetsListener(main, insetsListener);
        }
        MultiHelper.setStatusBarLight(this, false);
        MultiHelper.setSystemBarsStyle(this, false, true);
        // Listeners are added last so no event reaches onCameraEvent before the views and the
        // camera field are ready. onDestroy removes them.
        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, this);
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
        AppCallbackHub callbackHub = new AppCallbackHub(0, this);
        eventBus.z("CC_NOTIFY_GPS_TRACK_STATUS_CHANGED", this, callbackHub);
    }

    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 task) {
        int eventCode = task.value;
        Object prm = task.target;
        switch (EventCodeMapper.toIndex(eventCode)) {
            case 11:
            case 28:
            case 29:
                break;
            case 32:
                if (!((Boolean) prm).booleanValue()) {
                    finish();
                    return;
                }
                refreshStatusViews();
                return;
            default:
                return;
        }
        BleConnection2 target = (BleConnection2) source;
        BleConnection2 current = this.camera;
        // Only an event from the same device address, compared as strings, refreshes the rows and
        // replaces both the manager's connecting camera and this.camera with the event's object.
        if (current != null && target != null && current.address.equals(target.address)) {
            refreshStatusViews();
            CameraConnectManager.INSTANCE.setConnectingCamera(target);
            this.camera = target;
        }
        // Here the raw event code is tested, not the mapped index, and its parameter is read as a
        // BleGpsState.
        if (eventCode == 29) {
            BleGpsState state = (BleGpsState) prm;
            int result = GpsLogManager.getInstance().checkLocationStatus();
            // For a state other than SETUP or WANTED, only UNWANTED acts. It posts a runnable
            // holding a searching-progress message 500 ms later on a Handler bound to the calling
            // thread's looper.
            if (state != BleGpsState.BLE_GPS_STATE_SETUP && state != BleGpsState.BLE_GPS_STATE_WANTED) {
                if (state == BleGpsState.BLE_GPS_STATE_UNWANTED) {
                    Message2 message = new Message2(MessageId.MSG_ID_GPS_BLE_LOCATION_SEARCHING_PROGRESS);
                    new Handler().postDelayed(new ActionRunnable(19, message), 500L);
                }
            } else if (result == 4) {
                int permission = MultiHelper.getInstance().getPermissionState(3, this);
                if (permission == MultiHelper.PERMISSION_NOT_GRANTED) {
                    MultiHelper.getInstance().requestPermissions(this, 3, 1002);
                    CameraConnectManager.INSTANCE.setConnectingCamera(target);
                    return;
                } else {
                    GpsLogManager.getInstance().onBleGpsState(target, state);
                    return;
                }
            } else if (result != 1) {
                GpsLogManager.getInstance().onBleGpsState(target, state);
            } else {
                searchingProgress();
            }
        }
    }

    @Override
    public final void finish() {
        // Queued and pending TaskHolder entries are cancelled before the activity goes, so none of
        // its dialogs outlive it.
        TaskHolder.getInstance().cancelAll();
        this.camera = null;
        super.finish();
    }

    @Override
    public final void onDestroy() {
        // Removes this activity as a listener for the event types it added in onCreate.
        EventBus.instance.removeListener(this);
        this.eventBus.F();
        super.onDestroy();
    }

    // 1002: location permission request, 1003: background location permission request
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, returns before any
        // refresh.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length < 1) {
            return;
        }
        boolean checkRetry = false;
        // For code 1003 a refresh is followed by the retry check. Any code other than 1002 or 1003
        // does nothing.
        if (requestCode != 1002) {
            if (requestCode == 1003) {
                refreshStatusViews();
                checkRetry = true;
            }
        } else {
            refreshStatusViews();
            // When permission kind 4 is still missing after a grant, the background-location
            // explanation is queued, and checkRetry takes the result of enqueueMessage.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                int permission = MultiHelper.getInstance().getPermissionState(4, this);
                if (permission != MultiHelper.PERMISSION_GRANTED) {
                    boolean pendingEntry = TaskHolder.getInstance().addEntry(MessageId.MSG_ID_GPS_BLE_BACKGROUND_LOCATION_EXPLANATION, CCMessagePriority.PRIORITY_MID, this.backgroundLocationCallback);
                    if (pendingEntry) {
                        checkRetry = ConnectivityCheck.enqueueMessage(new Message2(MessageId.MSG_ID_GPS_BLE_BACKGROUND_LOCATION_EXPLANATION), false, false, false);
                    }
                }
            }
            // Inverts the flag, so with code 1002 the retry runs unless the explanation message
            // was enqueued. For example, a denied grant leaves checkRetry false here, and it
            // becomes true.
            checkRetry = !checkRetry;
        }
        if (checkRetry) {
            BleConnection2 connection = CameraConnectManager.INSTANCE.bleController.connectingCamera;
            if (connection != null) {
                BleGpsState state = connection.getGpsState();
                int result = GpsLogManager.getInstance().checkLocationStatus();
                // The retry needs the connection's state to be SETUP or WANTED and the status to
                // be 1. It then both shows the searching dialog and forwards the state.
                if ((state == BleGpsState.BLE_GPS_STATE_SETUP || state == BleGpsState.BLE_GPS_STATE_WANTED) && result == 1) {
                    searchingProgress();
                    GpsLogManager.getInstance().onBleGpsState(connection, state);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshing on each resume picks up location or permission changes made in the system
        // settings that requestBackgroundLocationPermission can open.
        refreshStatusViews();
        if (!ExternalAppLinkManager.getInstance().connecting) {
            return;
        }
        {
            AccountCheckResult lastResult = ExternalAppLinkManager.getInstance().lastResult;
            // Result code 111 shows a message with no title. The link state is reset whenever the
            // connecting flag was set, whatever the result.
            if (lastResult != null && lastResult.resultCode == 111) {
                showMessage(0, R.string.str_external_disable_link_mode_back_top);
            }
            ExternalAppLinkManager.getInstance().resetLinkState();
        }
    }

    public final void hideHtmlFrame() {
        // Visibility is set to GONE before notifyHtmlFrameVisibility, so the back callback reads
        // the new state and is disabled.
        this.htmlFrameView.setVisibility(View.GONE);
        notifyHtmlFrameVisibility();
        // The frame slides from its place down by its own full height over 500 ms.
        Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        this.htmlFrameView.startAnimation(anim);
    }

    /**
     * Maps a GPS select value to a label; isTypeOn is true when the camera offers exactly two
     * sources. Example: value 4 with two sources gives the common enable string, and with three it
     * gives the smartphone string. Value 1 gives one label in both cases, and any other value,
     * including the default 255, gives null.
     */
    public final String getSettingLabel(int selectValue, boolean isTypeOn) {
        int resId = 0;
        switch (selectValue) {
            case 0:
                resId = isTypeOn ? R.string.str_camera_common_disable : R.string.str_gps_ble_camera_gps_select_disable;
                break;
            case 1:
                resId = R.string.str_gps_ble_camera_gps_select_gpsreciever;
                break;
            case 4:
                resId = isTypeOn ? R.string.str_camera_common_enable : R.string.str_gps_ble_camera_gps_select_smartphone;
                break;
        }
        if (resId != 0) {
            return getString(resId);
        }
        return null;
    }

    /**
     * The first call requests permission kind 4 with code 1003 and stores false under the
     * preference key. Later calls open the app settings instead. When preferences is null the flag
     * reads as true, and when editor is null the flag is not written, so the next call requests
     * again.
     */
    public final void requestBackgroundLocationPermission() {
        int permission = MultiHelper.getInstance().getPermissionState(4, this);
        if (permission != MultiHelper.PERMISSION_GRANTED) {
            AppPreferences prefs = AppPreferences.instance;
            SharedPreferences preferences = prefs.preferences;
            if (preferences != null ? preferences.getBoolean("DISP_BACKGROUND_LOCATION_MESSAGE", true) : true) {
                MultiHelper.getInstance().requestPermissions(this, 4, 1003);
                SharedPreferences.Editor editor = prefs.editor;
                if (editor != null) {
                    editor.putBoolean("DISP_BACKGROUND_LOCATION_MESSAGE", false);
                    prefs.editor.commit();
                    return;
                }
            } else {
                MultiHelper helper = MultiHelper.getInstance();
                Context applicationContext = getApplicationContext();
                helper.getClass();
                MultiHelper.openSettings(applicationContext, 1);
            }
        }
    }

    /**
     * Builds one ItemState for each GPS source, holding its label, whether it matches the camera's
     * current select value, and the source itself. Example: sources valued 0 and 4 with a select
     * value of 4 give two items, with the second checked, under the camera-setting title.
     */
    public final void showCameraSettingDialog() {
        CameraConnectManager mgr = CameraConnectManager.INSTANCE;
        BleConnection2 connection = mgr.bleController.connectingCamera;
        if (connection == null || !connection.isGpsSelectSupported()) {
            return;
        }
        ArrayList<GpsSource> settings = connection.getGpsSources();
        if (settings == null) {
            return;
        }
        ArrayList items = new ArrayList();
        // 255 is the default when no controller is present, and no label case matches it. No item
        // is checked unless a source's value is also 255.
        int complete = 255;
        if (connection.isGpsSelectSupported()) {
            BleGpsController gpsController = connection.gpsController;
            if (gpsController != null) {
                complete = gpsController.gpsSelectValue;
            }
        }
        boolean isTypeOn = settings.size() == 2;
        for (GpsSource src : settings) {
            items.add(new ItemState(getSettingLabel(src.value, isTypeOn), complete == src.value, src));
        }
        // The list is empty only when the camera reports no sources; then no dialog is queued.
        if (!items.isEmpty()) {
            boolean pendingEntry = TaskHolder.getInstance().addEntry(MessageId.MSG_ID_GPS_BLE_CAMERA_SETTING, CCMessagePriority.PRIORITY_MID, this.cameraSettingCallback);
            if (pendingEntry) {
                Message2 message = new Message2(MessageId.MSG_ID_GPS_BLE_CAMERA_SETTING);
                message.putObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT, items);
                message.setDialogContent(R.string.str_common_ok, R.string.str_common_cancel, getString(isTypeOn ? R.string.str_gps_ble_camera_setting_item_title : R.string.str_gps_ble_camera_gps_select_title), null);
                TaskHolder.getInstance().enqueueMessage(message, false, false, false);
            }
        }
    }

    /**
     * Like the other dialogs, it is queued only if addEntry accepts the searching callback. Here
     * the last enqueueMessage argument is true, while the other calls pass false.
     */
    public final void searchingProgress() {
        boolean pendingEntry = TaskHolder.getInstance().addEntry(MessageId.MSG_ID_GPS_BLE_LOCATION_SEARCHING_PROGRESS, CCMessagePriority.PRIORITY_MID, this.searchingCallback);
        if (pendingEntry) {
            Message2 message = new Message2(MessageId.MSG_ID_GPS_BLE_LOCATION_SEARCHING_PROGRESS);
            TaskHolder.getInstance().enqueueMessage(message, false, false, true);
        }
    }

    /**
     * A resource id of 0 leaves that string null. onResume uses this to show a message with no
     * title.
     */
    public final void showMessage(int title, int msg) {
        String titleStr = null;
        if (title != 0) {
            titleStr = getResources().getString(title);
        }
        String msgStr = null;
        if (msg != 0) {
            msgStr = getResources().getString(msg);
        }
        boolean pendingEntry = TaskHolder.getInstance().addEntry(MessageId.MSG_ID_GPS_BLE_MESSAGE, CCMessagePriority.PRIORITY_MID, this.messageCallback);
        if (pendingEntry) {
            Message2 message = new Message2(MessageId.MSG_ID_GPS_BLE_MESSAGE);
            message.setMessageContent(titleStr, msgStr, R.string.str_common_ok, 0, true, false);
            TaskHolder.getInstance().enqueueMessage(message, false, false, false);
        }
    }

    /**
     * Called once in onCreate and again after the frame is hidden, so the back callback follows
     * the frame's current visibility.
     */
    public final void notifyHtmlFrameVisibility() {
        // The back callback is enabled while the frame shows.
        boolean visible = this.htmlFrameView.getVisibility() == View.VISIBLE;
        this.htmlFrameController.setEnabled(visible);
    }

    /**
     * Recomputes the three rows. The location row uses the GPS state and the status result, the
     * camera row uses GPS select support, and the phone row uses the location service and three
     * permission kinds.
     */
    public final void refreshStatusViews() {
        int resId;
        boolean stateNG;
        CameraConnectManager mgr = CameraConnectManager.INSTANCE;
        BleConnection2 connection = mgr.bleController.connectingCamera;
        if (connection == null) {
            return;
        }
        int result = GpsLogManager.getInstance().checkLocationStatus();
        BleGpsState state = connection.getGpsState();
        // Any state other than SETUP or WANTED shows stop in the normal color. Otherwise, a status
        // other than 1 is an error, and a status of 1 shows sending only while GpsLogManager is
        // tracking.
        if (state != BleGpsState.BLE_GPS_STATE_SETUP && state != BleGpsState.BLE_GPS_STATE_WANTED) {
            this.locationStatusValue.setText(R.string.str_gps_location_status_item_value_stop);
            resId = R.color.gps_state_value_color_normal;
            stateNG = false;
        } else if (result != 1) {
            // Example: state WANTED with a status of 6 shows the low-battery string in the error
            // color, with the location alert image visible.
            if (result == 6) {
                this.locationStatusValue.setText(R.string.str_ble_rc_battery_low);
            } else {
                this.locationStatusValue.setText(R.string.str_gps_ble_location_status_item_value_ng);
            }
            resId = R.color.gps_state_value_color_ng;
            stateNG = true;
        } else {
            if (GpsLogManager.getInstance().trackingStatus == TrackingState.TRACKING) {
                this.locationStatusValue.setText(R.string.str_gps_ble_location_status_item_value_sending);
                resId = R.color.gps_state_value_color_active;
            } else {
                this.locationStatusValue.setText(R.string.str_gps_location_status_item_value_stop);
                resId = R.color.gps_state_value_color_normal;
            }
            stateNG = false;
        }
        int visibility = stateNG ? View.VISIBLE : View.GONE;
        this.locationStatusAlertImage.setVisibility(visibility);
        this.locationStatusValue.setTextColor(getColor(resId));
        boolean typeOn = false;
        if (connection.isGpsSelectSupported()) {
            ArrayList<GpsSource> settings = connection.getGpsSources();
            // Exactly two sources switch both the title and the labels to the on/off wording,
            // matching the dialog in showCameraSettingDialog.
            if (settings.size() == 2) {
                typeOn = true;
            }
            this.cameraSettingTitle.setText(typeOn ? R.string.str_gps_ble_camera_setting_item_title : R.string.str_gps_ble_camera_gps_select_title);
            int complete = 255;
            if (connection.isGpsSelectSupported()) {
                BleGpsController gpsController = connection.gpsController;
                if (gpsController != null) {
                    complete = gpsController.gpsSelectValue;
                }
            }
            this.cameraSettingValue.setText(getSettingLabel(complete, typeOn));
        } else if (connection.getGpsState() != BleGpsState.BLE_GPS_STATE_WANTED) {
            this.cameraSettingValue.setText(getResources().getString(R.string.str_gps_ble_camera_setting_item_value_off));
        } else {
            this.cameraSettingValue.setText(getResources().getString(R.string.str_gps_ble_camera_setting_item_value_on));
        }
        // The operate text and guide button show only when the camera lacks GPS select and the
        // state is not WANTED; otherwise they are hidden. This reads this.camera, not the
        // local connection.
        int operateVisibility = ((this.camera.isGpsSelectSupported() || state == BleGpsState.BLE_GPS_STATE_WANTED) ? false : true) ? View.VISIBLE : View.GONE;
        this.cameraOperateText.setVisibility(operateVisibility);
        this.cameraOperateGuideButton.setVisibility(operateVisibility);
        MultiHelper.getInstance().getClass();
        boolean hasLocation = MultiHelper.hasPermissions(3);
        MultiHelper.getInstance().getClass();
        boolean hasBgLocation = MultiHelper.hasPermissions(4);
        MultiHelper.getInstance().getClass();
        boolean hasCameraGpsInfo = MultiHelper.hasPermissions(2);
        GpsLogManager.getInstance().getClass();
        // stateNG is overwritten in every branch below, so the phone row does not depend on the
        // location row. Example: location service on, kind 3 granted and kind 4 missing shows
        // check and the background-access alert.
        if (GpsLogManager.isLocationEnabled()) {
            if (hasLocation) {
                if (hasBgLocation) {
                    this.phoneSettingValue.setText(R.string.str_gps_ble_phone_setting_item_value_ok);
                    stateNG = false;
                } else {
                    this.phoneSettingValue.setText(R.string.str_gps_ble_phone_setting_item_value_check);
                    this.alertTextView.setText(R.string.str_top_permit_background_location_access);
                    stateNG = true;
                }
            } else {
                this.phoneSettingValue.setText(R.string.str_gps_ble_phone_setting_item_value_ng);
                // When kind 3 is missing, the alert wording depends on whether kind 2 is granted:
                // the accuracy text if it is, the general permission text if not.
                if (hasCameraGpsInfo) {
                    this.alertTextView.setText(R.string.str_common_permission_location_accuracy_android);
                } else {
                    this.alertTextView.setText(R.string.str_common_permission_location_permission);
                }
                stateNG = true;
            }
        } else {
            this.phoneSettingValue.setText(R.string.str_gps_ble_phone_setting_item_value_ng);
            this.alertTextView.setText(R.string.str_common_permission_location_service);
            stateNG = true;
        }
        // The alert text and the settings button show only in the error case. When the row is fine
        // they are hidden, although the alert text keeps whatever it last held.
        int phoneVisibility = stateNG ? View.VISIBLE : View.GONE;
        if (stateNG) {
            resId = R.color.gps_state_value_color_ng;
        } else {
            resId = R.color.gps_state_value_color_normal;
        }
        this.phoneSettingValue.setTextColor(getColor(resId));
        this.phoneSettingAlertImage.setVisibility(phoneVisibility);
        this.alertTextView.setVisibility(phoneVisibility);
        this.settingButton.setVisibility(phoneVisibility);
    }
}
