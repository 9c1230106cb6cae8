/*
 * Guides the user through sending Wi‑Fi network settings to a camera linked over BLE, one screen
 * per setup step. setStep builds the view for a step, stacks it on top of the content frame and
 * records it in viewStack, then updates the toolbar buttons and the back callback. onResume asks
 * the camera for its security types, and startWifiScan asks for scan results. Both requests use
 * the camera's wifiCallback field as a single pending-request slot that is freed again when a
 * request fails. Camera events from EventBus clear bleCamera and queue a closing dialog when the
 * camera in use goes away, and all dialogs are queued through TaskHolder.
 */
package jp.co.fenrovex.ic.cameraconnect.camWifi;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.analytics2.CameraAnalytics;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.gpslog.CallbackHolder;

import app.analytics.ConnectivityCheck;

import com.fenrovex.eos.BleCameraManager;
import com.fenrovex.eos.BleCommandBuilder;
import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.CameraCallbackRouter;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EosLiveStreamTask;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.GattRequest;
import com.fenrovex.eos.NetworkAuthMode;
import com.fenrovex.eos.NetworkEncryptionMode;

import app.connect.CameraConnectManager;
import app.connect.HandoverController;


import app.libversion.MultiHelper;

import app.util.EventCodeMapper;

import app.externallink.ExternalAppLinkManager;


import androidx.core.graphics.Insets;
import androidx.constraintlayout.widget.ConstraintSet;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.WeakHashMap;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;


import app.listeners.ClickHandler;
import app.listeners.DelayedCallRunnable;

import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

import app.image.TaskHolder;


import app.callbacks.ActionHandler;
import app.callbacks.AdapterItemClickListener;
import app.callbacks.ButtonClickListener;
import app.callbacks.CameraListAdapter;
import app.callbacks.LaunchMode;
import app.callbacks.MessageLayout;
import app.callbacks.MessageListLayout;
import app.callbacks.RoundedOutlineProvider;
import app.callbacks.SelectClickListener;
import app.callbacks.WifiConfirmPasswordView;
import app.callbacks.WifiListCallbacks;
import app.callbacks.WifiSettingCallbacks;
import app.callbacks.WifiSettingClickListener;
import app.callbacks.WifiSettingMessageHandler;
import app.callbacks.WifiSettingStartView;
import app.callbacks.WifiSettingStepCallbacks;
import app.callbacks.WifiSetupStep;

/**
 * Registers itself with EventBus for core and camera events in onCreate, and unregisters in
 * onDestroy, so onCameraEvent only runs while the activity exists.
 */
public class CCCameraWifiSettingActivity extends AppCompatActivity implements CameraEventListener2 {
    public static final int DEFAULT_INDEX = 0;

    public LayoutInflater layoutInflater;
    public View backButton;
    public View closeButton;
    public ConstraintLayout baseView;
    /**
     * Holds each step view pushed by setStep, newest first, so peek returns the view on screen;
     * updateIndicator relies on this to find the network list.
     */
    public final ArrayDeque viewStack = new ArrayDeque<>();
    /**
     * Replaced in onCreate by the launch-mode intent extra when one is present. In NORMAL mode the
     * start step shows the back button and hides the no-setting button.
     */
    public LaunchMode launchMode = LaunchMode.NORMAL;
    public int stepIndex = 1;
    /**
     * Starts at NONE so the first setStep(START) in onCreate is not skipped by the same-step
     * check.
     */
    public WifiSetupStep currentStep = WifiSetupStep.NONE;
    /**
     * Stops overlapping scan requests. startWifiScan sets it and clears it only when the request
     * cannot be sent, so after a sent request it stays true within this class.
     */
    public boolean scanInProgress = false;

    /**
     * Taken from the connect manager in onCreate and set to null when a disconnect event arrives,
     * after which onResume, onPause and startWifiScan leave the camera alone.
     */
    public BleConnection2 bleCamera = null;
    /**
     * Shown on the confirm step together with password; a null or empty password hides the
     * password row there.
     */
    public String ssid = null;
    public String password = null;
    /**
     * Auth and encryption start at their INVALID constants.
     */
    public NetworkAuthMode authMode = NetworkAuthMode.NETWORK_AUTHENTICATION_INVALID;
    public NetworkEncryptionMode encryptionMode = NetworkEncryptionMode.NETWORK_ENCRYPTION_INVALID;
    public int securityType = 1;

    /**
     * While this is null, each onResume asks the camera for its security type list again.
     */
    public ArrayList scanResults = null;
    /**
     * When non-null, startWifiScan sends the continue parameter instead of the first-request
     * parameter.
     */
    public ArrayList pendingResults = null;

    public HandoverController handoverController = null;

    /**
     * Passed to every new step view that implements ViewInsetsListener, only on API 35 and above.
     */
    public Insets viewInsets = Insets.NONE;
    /**
     * Copied from the toolbar guideline's guideBegin in onCreate.
     */
    public int guidelineTopOffset = 0;

    /**
     * One adapter instance, shared with every network-list view that setStep creates.
     */
    public final CameraListAdapter cameraListAdapter = new CameraListAdapter(0, this);

    public final ActionHandler actionHandler = new ActionHandler(this, 0);
    public final ActionHandler closeActionHandler = new ActionHandler(1, this);
    public final WifiSettingMessageHandler messageHandler = new WifiSettingMessageHandler(this, 0);
    public final WifiSettingMessageHandler dialogMessageHandler = new WifiSettingMessageHandler(this, 1);

    /**
     * Registered with the back-press dispatcher in onCreate; setStep enables or disables it after
     * every step change.
     */
    public final CallbackHolder backCallback = new CallbackHolder(this, 3);

    /**
     * Registers the back callback, binds the toolbar buttons and takes the connecting camera. It
     * reads the launch mode before building the start step, because both the start view and the
     * nav buttons depend on it. It then logs the scene open and subscribes to camera events.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, this.backCallback);
        setContentView(R.layout.camera_wifi_setting_activity);
        this.layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        this.backButton = findViewById(R.id.camera_wifi_setting_back_btn);
        this.closeButton = findViewById(R.id.camera_wifi_setting_close_btn);
        this.baseView = (ConstraintLayout) findViewById(R.id.camera_wifi_setting_content_frame_view);
        this.backButton.setOnClickListener(new WifiSettingClickListener(this, 0));
        this.closeButton.setOnClickListener(new WifiSettingClickListener(this, 1));
        CameraConnectManager connectManager = CameraConnectManager.INSTANCE;
        this.bleCamera = connectManager.bleController.connectingCamera;
        // The insets listener is installed only on API 35 (VANILLA_ICE_CREAM) and newer; older
        // devices keep the layout as inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View baseLayout = findViewById(R.id.camera_wifi_base_view);
            WifiSettingCallbacks insetsCallbacks = new WifiSettingCallbacks(this);
            ViewCompat.setOnApplyWindowInsetsListener(baseLayout, insetsCallbacks);
        }
        MultiHelper.setStatusBarLight(this, true);
        MultiHelper.setSystemBarsStyle(this, true, true);
        this.guidelineTopOffset = ((ConstraintLayout.LayoutParams) ((Guideline) findViewById(R.id.camera_wifi_setting_toolbar_guideline_top)).getLayoutParams()).guideBegin;
        // With no extra in the intent the cast yields null and the default NORMAL mode is kept.
        LaunchMode launchMode = (LaunchMode) getIntent().getSerializableExtra("CAMERA_WIFI_LAUNCH_MODE");
        if (launchMode != null) {
            this.launchMode = launchMode;
        }
        // Must follow the launch-mode assignment: in NORMAL mode the start view hides its
        // no-setting button and updateNavButtons shows the back button.
        setStep(WifiSetupStep.START);
        BleConnection2 camera = connectManager.bleController.connectingCamera;
        CameraAnalytics cameraAnalytics = CameraAnalytics.INSTANCE;
        LaunchMode currentMode = this.launchMode;
        // Logs only when analytics logging is on and a camera is connecting. The product id gets a
        // "0x" prefix. Mode ordinal 0 logs SCENE_TOP, ordinal 1 logs SCENE_CONNECT_GUIDE, and
        // other modes log no scene name.
        if (cameraAnalytics.loggingEnabled && camera != null) {
            Bundle bundle = ConnectivityCheck.stringBundle("product_id", "0x".concat(camera.getProductIdHex()));
            int ordinal = currentMode.ordinal();
            if (ordinal == 0) {
                bundle.putString("scene_name_text", "SCENE_TOP");
            } else if (ordinal == 1) {
                bundle.putString("scene_name_text", "SCENE_CONNECT_GUIDE");
            }
            cameraAnalytics.firebaseAnalytics.a(bundle, "cc_scene_open_camwifi");
        }
        EventBus eventBus = EventBus.instance;
        // Both event types are delivered to onCameraEvent; the single removeListener call in
        // onDestroy drops both.
        eventBus.addListener(EventType.EOS_CORE_EVENT, this);
        eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    @Override
    public final void onDestroy() {
        EventBus.instance.removeListener(this);
        if (!isFinishing()) {
            TaskHolder.getInstance().cancelAll();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        BleConnection2 camera = this.bleCamera;
        if (camera != null) {
            camera.setActive(true);
            if (this.scanResults == null) {
                // Ask the camera for the Wi-Fi security types it supports
                BleConnection2 targetCamera = this.bleCamera;
                WifiSettingCallbacks callbacks = new WifiSettingCallbacks(this);
                // The request goes out only if the wifiCallback slot is free. Otherwise a request
                // is already pending and nothing is sent.
                if (targetCamera.wifiCallback == null) {
                    targetCamera.wifiCallback = callbacks;
                    boolean requested = false;
                    BleCameraManager.log("EOSBLECamera -> requestGetWifiSecurityTypeList()");
                    if (targetCamera.isConnected()) {
                        BleCommandBuilder commandBuilder = targetCamera.commandBuilder;
                        if (commandBuilder != null) {
                            CameraCallbackRouter cameraCallbackRouter = new CameraCallbackRouter(17, targetCamera);
                            // The command builder needs a write characteristic and support for the
                            // list, and its own securityTypeCallback slot must be empty. That slot
                            // is taken before the write and released if the write is not accepted.
                            if (commandBuilder.writeChar != null && commandBuilder.securityTypeListSupported && commandBuilder.securityTypeCallback == null) {
                                commandBuilder.securityTypeCallback = cameraCallbackRouter;
                                commandBuilder.securityTypes = new ArrayList<>();
                                // A two-byte buffer with only the first byte written, so the
                                // second byte stays zero.
                                ByteBuffer byteBuffer = ByteBuffer.allocate(2);
                                byteBuffer.put((byte) 11);
                                byte[] command = byteBuffer.array();
                                requested = commandBuilder.connection.write(new GattRequest(commandBuilder.writeChar, new EosLiveStreamTask(14)), command);
                                if (!requested) {
                                    commandBuilder.securityTypeCallback = null;
                                }
                                BleCameraManager.log("requestGetWifiSecurityTypeList(): SS_CP_OP_CODE.WIFI_SCAN_SECURITY_TYPE_LIST");
                            }
                        }
                    }
                    // Any failure on the path, such as a disconnected camera, a missing builder or
                    // a rejected write, frees the wifiCallback slot so a later attempt can try
                    // again.
                    if (!requested) {
                        targetCamera.wifiCallback = null;
                    }
                }
            }
        }
        // On return from an external app link attempt, result code 111 shows the back-to-top
        // message. The link state is reset whenever a link was in progress, whatever the result.
        if (ExternalAppLinkManager.getInstance().connecting) {
            AccountCheckResult accountCheckResult = ExternalAppLinkManager.getInstance().lastResult;
            if (accountCheckResult != null && accountCheckResult.code == 111) {
                showMessage(R.string.str_external_disable_link_mode_back_top);
            }
            ExternalAppLinkManager.getInstance().resetLinkState();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        BleConnection2 camera = this.bleCamera;
        if (camera != null) {
            camera.setActive(false);
        }
    }

    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 cameraEventTask2) {
        int eventType = cameraEventTask2.value;
        Object target = cameraEventTask2.target;
        int eventIndex = EventCodeMapper.ordinalOf(eventType);
        MessageId messageId = MessageId.MSG_ID_CAMWIFI_CLOSE_MESSAGE;
        if (eventIndex != 9) {
            if (eventIndex == 32) {
                if (((Boolean) target).booleanValue()) {
                    return;
                }
                this.bleCamera = null;
                showMessageDialog(R.string.str_common_error_camera_disconnected_message, messageId);
                return;
            }
            return;
        }
        if (this.bleCamera == ((BleConnection2) target)) {
            this.bleCamera = null;
            showMessageDialog(R.string.str_common_error_camera_disconnected_message, messageId);
        }
    }

    public final void setStep(WifiSetupStep wifiSetupStep) {
        // Repeating the current step returns early, so no duplicate view is stacked and the
        // buttons are not touched.
        if (this.currentStep == wifiSetupStep) {
            return;
        }
        this.currentStep = wifiSetupStep;
        int ordinal = wifiSetupStep.ordinal();
        // Steps without a view of their own still update the navigation buttons below
        addStepView:
        {
            ConstraintLayout constraintLayout;
            // Ordinal 1 builds the start view, 2 the network list, 3 the SSID/password confirm
            // view and 4 the completion view. Any other ordinal builds nothing but still updates
            // currentStep and the buttons.
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        // Each step view inflates its layout into itself and binds its child
                        // views. It then gets the activity background colour and is made
                        // clickable, so touches do not reach the views stacked below it.
                        WifiConfirmPasswordView wifiConfirmPasswordView = new WifiConfirmPasswordView(this, null, 0, 0);
                        wifiConfirmPasswordView.callback = null;
                        LayoutInflater.from(this).inflate(R.layout.camera_wifi_setting_wifi_view, wifiConfirmPasswordView);
                        wifiConfirmPasswordView.titleView = (TextView) wifiConfirmPasswordView.findViewById(R.id.camera_wifi_setting_wifi_title);
                        wifiConfirmPasswordView.messageView = (TextView) wifiConfirmPasswordView.findViewById(R.id.camera_wifi_setting_wifi_message);
                        wifiConfirmPasswordView.ssidView = (TextView) wifiConfirmPasswordView.findViewById(R.id.camera_wifi_setting_wifi_ssid_text);
                        wifiConfirmPasswordView.passwordView = (TextView) wifiConfirmPasswordView.findViewById(R.id.camera_wifi_setting_wifi_password_text);
                        wifiConfirmPasswordView.setBackgroundColor(wifiConfirmPasswordView.getResources().getColor(R.color.camwifi_background, getTheme()));
                        wifiConfirmPasswordView.setClickable(true);
                        wifiConfirmPasswordView.findViewById(R.id.camera_wifi_setting_wifi_set_camera_button).setOnClickListener(new ClickHandler(7, wifiConfirmPasswordView));
                        wifiConfirmPasswordView.setSsidName(this.ssid);
                        wifiConfirmPasswordView.setPassword(this.password);
                        String str = this.password;
                        // The password row is hidden when there is no password to show, for
                        // example an open network with a null password.
                        if (str == null || str.isEmpty()) {
                            wifiConfirmPasswordView.setPasswordViewVisible(false);
                        }
                        wifiConfirmPasswordView.setSelectCallback(new WifiSettingStepCallbacks(this));
                        constraintLayout = wifiConfirmPasswordView;
                    } else if (ordinal != 4) {
                        break addStepView;
                    } else {
                        MessageLayout messageLayout = new MessageLayout(this, null, 0, 0);
                        messageLayout.selectCallback = null;
                        LayoutInflater.from(this).inflate(R.layout.camera_wifi_setting_complete_view, messageLayout);
                        messageLayout.titleView = (TextView) messageLayout.findViewById(R.id.camera_wifi_setting_complete_title);
                        messageLayout.messageView = (TextView) messageLayout.findViewById(R.id.camera_wifi_setting_complete_message);
                        // Body text is the two completion strings joined by a blank line, e.g.
                        // "<complete>\n\n<description>".
                        messageLayout.messageView.setText(messageLayout.getResources().getString(R.string.str_camwifi_complete_setting) + "\n\n" + messageLayout.getResources().getString(R.string.str_camwifi_complete_setting_description));
                        messageLayout.contentView = messageLayout.findViewById(R.id.camera_wifi_setting_complete_view_bottom_button_area);
                        messageLayout.setBackgroundColor(messageLayout.getResources().getColor(R.color.camwifi_background, getTheme()));
                        messageLayout.setClickable(true);
                        messageLayout.findViewById(R.id.camera_wifi_setting_complete_button).setOnClickListener(new ClickHandler(6, messageLayout));
                        messageLayout.setSelectCallback(new WifiSettingCallbacks(this));
                        constraintLayout = messageLayout;
                    }
                } else {
                    MessageListLayout messageListLayout = new MessageListLayout(this, null, 0, 0);
                    messageListLayout.baseBottomMargin = 0;
                    messageListLayout.selectCallback = null;
                    LayoutInflater.from(this).inflate(R.layout.camera_wifi_select_view, messageListLayout);
                    messageListLayout.titleView = (TextView) messageListLayout.findViewById(R.id.camera_wifi_select_wifi_title);
                    messageListLayout.messageView = (TextView) messageListLayout.findViewById(R.id.camera_wifi_select_wifi_message);
                    messageListLayout.listView = (ListView) messageListLayout.findViewById(R.id.camera_wifi_select_wifi_list_view);
                    messageListLayout.progressBar = (ProgressBar) messageListLayout.findViewById(R.id.camera_wifi_select_list_indicator);
                    messageListLayout.progressLabel = (TextView) messageListLayout.findViewById(R.id.camera_wifi_select_list_search_text);
                    messageListLayout.secondaryButton = (Button) messageListLayout.findViewById(R.id.camera_wifi_select_wifi_research_button);
                    messageListLayout.bottomButton = (Button) messageListLayout.findViewById(R.id.camera_wifi_select_wifi_manual_input_button);
                    messageListLayout.setBackgroundColor(messageListLayout.getResources().getColor(R.color.camwifi_background, getTheme()));
                    messageListLayout.setClickable(true);
                    // The outline provider, together with clipToOutline, clips the list's contents
                    // to its outline.
                    messageListLayout.listView.setOutlineProvider(new RoundedOutlineProvider(0));
                    messageListLayout.listView.setClipToOutline(true);
                    messageListLayout.listView.setOnItemClickListener(new AdapterItemClickListener(messageListLayout, 0));
                    messageListLayout.secondaryButton.setOnClickListener(new ButtonClickListener(messageListLayout, 0));
                    messageListLayout.bottomButton.setOnClickListener(new ButtonClickListener(messageListLayout, 1));
                    // Records the manual-input button's bottom margin from its layout params,
                    // after the button has been bound.
                    messageListLayout.baseBottomMargin = ((ViewGroup.MarginLayoutParams) messageListLayout.bottomButton.getLayoutParams()).bottomMargin;
                    messageListLayout.setAdapter(this.cameraListAdapter);
                    messageListLayout.setSelectCallback(new WifiListCallbacks(this));
                    // The runnable is posted to the view's message queue, so it runs on the UI
                    // thread after this step change has finished.
                    messageListLayout.post(new DelayedCallRunnable(18, this));
                    constraintLayout = messageListLayout;
                }
            } else {
                WifiSettingStartView wifiSettingStartView = new WifiSettingStartView(this, null, 0, 0);
                wifiSettingStartView.viewInsets = Insets.NONE;
                wifiSettingStartView.selectCallback = null;
                LayoutInflater.from(this).inflate(R.layout.camera_wifi_setting_start_view, wifiSettingStartView);
                wifiSettingStartView.titleView = (TextView) wifiSettingStartView.findViewById(R.id.camera_wifi_setting_start_title);
                wifiSettingStartView.messageView = (TextView) wifiSettingStartView.findViewById(R.id.camera_wifi_setting_start_message);
                TextView subMessageView = (TextView) wifiSettingStartView.findViewById(R.id.camera_wifi_setting_start_sub_message);
                wifiSettingStartView.subtitleView = (TextView) wifiSettingStartView.findViewById(R.id.camera_wifi_setting_start_usable_wifi_item);
                wifiSettingStartView.bottomArea = wifiSettingStartView.findViewById(R.id.camera_wifi_setting_start_button_area);
                wifiSettingStartView.scrollView = (ScrollView) wifiSettingStartView.findViewById(R.id.camera_wifi_setting_start_scroll_view);
                wifiSettingStartView.setBackgroundColor(wifiSettingStartView.getResources().getColor(R.color.camwifi_background, getTheme()));
                wifiSettingStartView.setClickable(true);
                // Builds a two-line bullet list, e.g. "- <upload to cloud>\n- <live stream>".
                StringBuffer stringBuffer = new StringBuffer("- ");
                stringBuffer.append(wifiSettingStartView.getResources().getString(R.string.str_camwifi_setting_start_upload_cloud));
                stringBuffer.append("\n- ");
                stringBuffer.append(wifiSettingStartView.getResources().getString(R.string.str_top_livestream_func));
                wifiSettingStartView.subtitleView.setText(stringBuffer.toString());
                wifiSettingStartView.findViewById(R.id.camera_wifi_setting_start_next_button).setOnClickListener(new SelectClickListener(wifiSettingStartView, 0));
                wifiSettingStartView.findViewById(R.id.camera_wifi_setting_start_no_setting_button).setOnClickListener(new SelectClickListener(wifiSettingStartView, 1));
                // In NORMAL mode the no-setting button is hidden; the other modes keep it.
                if (this.launchMode == LaunchMode.NORMAL) {
                    wifiSettingStartView.setNoSettingButtonVisible(false);
                }
                wifiSettingStartView.setSelectCallback(new WifiSettingStepCallbacks(this));
                constraintLayout = wifiSettingStartView;
            }
            // The step is stored as the view's tag so the view can be matched back to its step.
            constraintLayout.setTag(wifiSetupStep);
            int id = constraintLayout.getId();
            // Constraints are keyed by view id, so a view with no id gets a generated one
            // before being constrained.
            if (id == View.NO_ID) {
                id = View.generateViewId();
                constraintLayout.setId(id);
            }
            // The view is added first, and the set is then cloned from the frame so the existing
            // children keep their constraints. MATCH_CONSTRAINT on both axes plus all four parent
            // edges makes the new view fill the frame over the earlier steps.
            this.baseView.addView(constraintLayout);
            ConstraintSet layoutConstraints = new ConstraintSet();
            layoutConstraints.clone(this.baseView);
            layoutConstraints.constrainWidth(id, ConstraintSet.MATCH_CONSTRAINT);
            layoutConstraints.constrainHeight(id, ConstraintSet.MATCH_CONSTRAINT);
            layoutConstraints.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            layoutConstraints.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            layoutConstraints.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            layoutConstraints.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            layoutConstraints.applyTo(this.baseView);
            Insets insets = this.viewInsets;
            // Insets reach only views that implement ViewInsetsListener, and only on API 35 and
            // above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && constraintLayout instanceof ViewInsetsListener) {
                ((ViewInsetsListener) constraintLayout).setViewInsets(insets);
            }
            // Pushed last, so peek returns this view, the one drawn on top.
            this.viewStack.push(constraintLayout);
        }
        // Runs for every step, including those that add no view, so the toolbar always matches
        // currentStep.
        updateNavButtons(wifiSetupStep);
        // The back callback stays enabled while the back button is visible and enabled. It
        // also stays enabled on the start step, where the button may be hidden but system back
        // is still intercepted.
        boolean backEnabled = (this.backButton.getVisibility() == View.VISIBLE && this.backButton.isEnabled()) || this.currentStep == WifiSetupStep.START;
        // Example: on COMPLETED both buttons are GONE and the step is not START, so the callback
        // is disabled and back presses go to the dispatcher's other handling.
        this.backCallback.setEnabled(backEnabled);
    }

    public final void updateNavButtons(WifiSetupStep wifiSetupStep) {
        // The completed step hides both buttons.
        if (wifiSetupStep == WifiSetupStep.COMPLETED) {
            this.backButton.setVisibility(View.GONE);
            this.closeButton.setVisibility(View.GONE);
        } else if (wifiSetupStep == WifiSetupStep.START) {
            int visibility = View.VISIBLE;
            if (this.launchMode != LaunchMode.NORMAL) {
                visibility = View.GONE;
            }
            this.backButton.setVisibility(visibility);
            this.closeButton.setVisibility(View.GONE);
        } else {
            this.backButton.setVisibility(View.VISIBLE);
            this.closeButton.setVisibility(View.VISIBLE);
        }
    }

    public final void startWifiScan() {
        // A second call while a scan is pending does nothing.
        if (this.scanInProgress) {
            return;
        }
        this.scanInProgress = true;
        BleConnection2 camera = this.bleCamera;
        // Example: with pendingResults null this is 0, so the parameter byte is 1 and the log says
        // PARAM_FIRST.
        int isContinue = this.pendingResults != null ? 1 : 0;
        WifiListCallbacks wifiListCallbacks = new WifiListCallbacks(this);
        boolean requested;
        // A missing camera or a taken wifiCallback slot counts as a failed request. The method
        // then falls through to clear scanInProgress and show the error message.
        if (camera == null || camera.wifiCallback != null) {
            requested = false;
        } else {
            camera.wifiCallback = wifiListCallbacks;
            BleCameraManager.log("EOSBLECamera -> requestGetWifiScanResultList()");
            requested = false;
            if (camera.isConnected()) {
                BleCommandBuilder bleCommandBuilder = camera.commandBuilder;
                if (bleCommandBuilder != null) {
                    CameraCallbackRouter cameraCallbackRouter = new CameraCallbackRouter(16, camera);
                    // Needs a write characteristic and scan-result support, and the
                    // scanResultCallback slot must be empty. The slot is taken before the write
                    // and released if the write is refused.
                    if (bleCommandBuilder.writeChar != null && bleCommandBuilder.scanResultSupported && bleCommandBuilder.scanResultCallback == null) {
                        bleCommandBuilder.scanResultCallback = cameraCallbackRouter;
                        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
                        byteBuffer.put((byte) 9);
                        // Parameter byte: 1 for the first request, 2 to continue
                        byteBuffer.put(isContinue != 0 ? (byte) 2 : (byte) 1);
                        requested = bleCommandBuilder.connection.write(new GattRequest(bleCommandBuilder.writeChar, new EosLiveStreamTask(13)), byteBuffer.array());
                        if (!requested) {
                            bleCommandBuilder.scanResultCallback = null;
                        }
                        BleCameraManager.log("requestGetWifiScanResultList(): SS_CP_OP_CODE.WIFI_SCAN_RESULT_LIST, param = " + ("REQ_WIFI_SCAN_RESULT_" + (isContinue == 0 ? "PARAM_FIRST" : "PARAM_CONTINUE")));
                    }
                }
            }
            // Frees the wifiCallback slot on any failure after it was taken, so the next scan can
            // claim it.
            if (!requested) {
                camera.wifiCallback = null;
            }
        }
        // Shows the progress indicator only when the request went out; on failure it is hidden
        // before the error message is queued.
        updateIndicator(requested);
        if (requested) {
            return;
        }
        this.scanInProgress = false;
        showMessage(R.string.str_livestream_error_service_other_message);
    }

    public final void updateIndicator(boolean visible) {
        // Acts only when the view on top of the stack is the network list; on any other step it
        // does nothing. The adapter is notified so the list redraws against the indicator state.
        MessageListLayout messageListLayout;
        View view = (View) this.viewStack.peek();
        if (view instanceof MessageListLayout) {
            messageListLayout = (MessageListLayout) view;
        } else {
            messageListLayout = null;
        }
        if (messageListLayout != null) {
            messageListLayout.setIndicatorVisible(visible);
            BaseAdapter baseAdapter = messageListLayout.adapter;
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    public static void sendNetworkInfo(CCCameraWifiSettingActivity activity, String ssid) {
        // Registers the input-network-info message at mid priority with the activity's action
        // handler. It enqueues the message carrying the SSID only when TaskHolder accepts that
        // registration.
        TaskHolder taskHolder = TaskHolder.getInstance();
        CCMessagePriority messagePriority = CCMessagePriority.PRIORITY_MID;
        ActionHandler actionHandler = activity.actionHandler;
        MessageId messageId = MessageId.MSG_ID_CAMWIFI_INPUT_NETWORK_INFO;
        if (taskHolder.addEntry(messageId, messagePriority, actionHandler)) {
            Message2 message = new Message2(messageId);
            message.putObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT, ssid);
            TaskHolder.getInstance().enqueueMessage(message, false, false, false);
        }
    }

    public final void showMessage(int messageRes) {
        // Shortcut that uses the ordinary camera Wi‑Fi message id, which gets mid priority.
        showMessageDialog(messageRes, MessageId.MSG_ID_CAMWIFI_MESSAGE);
    }

    public final void showMessageDialog(int messageRes, MessageId messageId) {
        // A resource id of 0 yields no text and nothing is queued. The close message gets high
        // priority and every other id gets mid. The dialog is enqueued only if TaskHolder accepts
        // the entry, and it has a single OK button.
        String messageText;
        if (messageRes != 0) {
            messageText = getString(messageRes);
        } else {
            messageText = null;
        }
        if (messageText != null) {
            CCMessagePriority messagePriority = messageId == MessageId.MSG_ID_CAMWIFI_CLOSE_MESSAGE ? CCMessagePriority.PRIORITY_HIGH : CCMessagePriority.PRIORITY_MID;
            if (TaskHolder.getInstance().addEntry(messageId, messagePriority, this.dialogMessageHandler)) {
                Message2 message = new Message2(messageId);
                message.setContent(null, messageText, R.string.str_common_ok, 0, true, false);
                TaskHolder.getInstance().enqueueMessage(message, false, false, false);
            }
        }
    }
}
