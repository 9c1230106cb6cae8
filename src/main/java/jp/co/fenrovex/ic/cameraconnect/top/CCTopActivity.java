package jp.co.fenrovex.ic.cameraconnect.top;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.emoji2.text.s_2;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.StartMode;

import java.util.ArrayList;

import app.callbacks.ActionHandler;
import app.connect.CameraConnectController;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.connect.ConnectionHandoverView;
import app.connect.HandoverController;
import app.connect.WifiConnectController;
import app.core.message.Message2;
import app.cyrerel.CyreRelDialogFactory;
import app.cyrerel.CyreRelView;
import app.core.message.MessageId;
import app.externallink.ExternalAppLinkManager;
import app.fcm.InAppNotice;
import app.fcm.InAppNoticeManager;
import app.fcm.NoticeMode;
import app.fcm.UserDataTask;
import app.galvivik.ErrorLogManager;
import app.galvivik.PespReport;
import app.gpslog.LaunchMode;
import app.gpslog2.GpsLogManager;
import app.gpslog.MultiPageAdapter;
import app.image.TaskHolder;
import app.nordatra.FileEntry;
import app.nordatra.FirmInfo;
import app.nordatra.FirmwareManager;
import app.nordatra.NordatraStep;
import app.scene.SceneController;
import app.setting.listeners.SettingScreen;
import app.syvara.ReconnectMode;
import app.transfer.DownloadPhase;
import app.transfer.DownloadStateView;
import transfer.DownloadController;


import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.camset.CCLookFileSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;
import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.common.CCPagingRecyclerView;
import jp.co.fenrovex.ic.cameraconnect.common.CCViewPagerIndicator;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsBleActivity;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivity;
import jp.co.fenrovex.ic.cameraconnect.helpGuide.CCHelpHtmlGuideActivity;
import jp.co.fenrovex.ic.cameraconnect.inAppNotice.CCInAppNoticeActivity;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;

/**
 * The launcher: the registered cameras' pager, the Home/Camera/App tabs below it and the bar that
 * switches them. Every other screen of the app is opened from here, one at a time: an operation
 * takes the lock with tryLockOperation and the screen or dialog it opens gives it back with
 * unlockOperation. On first run, and when the walk-through has to be shown again, the
 * walk-through is started before anything else.
 */
public class CCTopActivity extends AppCompatActivity implements CameraEventListener2 {
    /** Request codes of the screens whose result comes back here. */
    public static final int REQUEST_SYVARA = 101;
    public static final int REQUEST_BLE_REMOCON = 102;
    public static final int REQUEST_SETTING = 103;
    public static final int REQUEST_IMAGE = 104;
    public static final int REQUEST_NORDATRA = 105;

    /** Tab numbers of CCTopTabSelectView. */
    public static final int TAB_HOME = 2;
    public static final int TAB_CAMERA = 3;
    public static final int TAB_APP = 4;

    /** The top screens that are alive, oldest first. */
    public static final ArrayList<CCTopActivity> instances = new ArrayList<>();

    /** UI lock level that the top screen holds on the connected camera. */
    public static int cameraUiMode = 0;

    // Views
    public CCPagingRecyclerView cameraPagingView = null;
    public CCViewPagerIndicator pageIndicator = null;
    public CCTopTabSelectView tabSelectView = null;
    public ViewGroup tabView = null;
    public FrameLayout tabContainer = null;
    public DownloadStateView downloadStateView = null;
    public CyreRelView autoTransferView = null;
    public FrameLayout downloadStateContainer = null;
    public View settingButton = null;
    public ImageView settingBadge = null;
    public View noticeButton = null;
    public ImageView noticeBadge = null;
    public TextView externalLinkBar = null;
    public Insets viewInsets = Insets.NONE;

    // State of the screen
    public CameraInfo currentCamera = null;
    public CameraInfo lastCameraInfo = null;
    public boolean nicknameChangeNeeded = false;
    public boolean operationInProgress = false;
    public boolean operationLocked = false;
    public boolean touchBlocked = false;
    public boolean usbAlertEnabled = true;
    public boolean walkThroughForceReset = false;
    public boolean imageCanonIntroPending = false;
    public boolean resumed = false;
    public int lastStatus = 0;
    public int bleStartRequest = 0;
    public long notifiedNordaTraTime = 0L;

    // Firmware update state shared with FirmUpdateHandler
    public NordatraStep pendingNordatraMode = null;
    public CameraInfo pendingNordatraCamera = null;
    public FirmInfo pendingReleasedFirm = null;
    public FileEntry pendingFirmFile = null;

    // Connection state
    public CameraConnectManager cameraManager = CameraConnectManager.INSTANCE;
    public WifiConnectController cameraDetector = null;
    public CameraConnectController bleCameraDetector = null;
    public HandoverController connectSession = null;
    public TimeoutTimer timeoutTimer = null;
    public ConnectionHandoverView nfcTagHandler = null;
    public TopDismissListener dismissCallback = null;
    public CommonDialog waitDialog = null;
    public CommonDialog progressDialog = null;

    // Dialogs of the screen
    public final TopDialogHandler messageHandler = new TopDialogHandler(this, 19);
    public final TopDialogHandler settingsHandler = new TopDialogHandler(this, 1);
    public final TopDialogHandler autoTransferHandler = new TopDialogHandler(this, 2);
    public final TopDialogHandler inheritHistoryHandler = new TopDialogHandler(this, 3);
    public final TopDialogHandler usbAlertHandler = new TopDialogHandler(this, 4);
    public final TopDialogHandler registerProductHandler = new TopDialogHandler(this, 5);
    public final TopDialogHandler wifiHandoverHandler = new TopDialogHandler(this, 6);
    public final TopDialogHandler bleWaitHandler = new TopDialogHandler(this, 7);
    public final TopDialogHandler gpsSaveHandler = new TopDialogHandler(this, 9);
    public final TopDialogHandler storagePermissionHandler = new TopDialogHandler(this, 11);
    public final TopDialogHandler lensCautionHandler = new TopDialogHandler(this, 12);
    public final TopDialogHandler playbackStartHandler = new TopDialogHandler(this, 13);
    public final TopDialogHandler tagRewriteHandler = new TopDialogHandler(this, 14);
    public final TopDialogHandler bleReconnectJudgementHandler = new TopDialogHandler(this, 15);
    public final TopDialogHandler movieLensCautionHandler = new TopDialogHandler(this, 16);
    public final TopDialogHandler externalStartHandler = new TopDialogHandler(this, 0);
    public final TopDialogHandler externalFinishHandler = new TopDialogHandler(this, 17);
    public final TopDialogHandler externalErrorHandler = new TopDialogHandler(this, 18);
    public final TopDialogHandler downloadStateHandler = new TopDialogHandler(this, 20);
    public final DeletedCameraHandler deletedCameraHandler = new DeletedCameraHandler(this, 1);
    public final FirmUpdateHandler firmReleasedHandler = new FirmUpdateHandler(this, 0);
    public final FirmUpdateHandler firmUpdateHandler = new FirmUpdateHandler(this, 1);
    public final DialogHandler tipsGuidanceHandler = new DialogHandler(0, this);
    public final ActionHandler imageIntroHandler = new ActionHandler(this, 4);
    public final ActionHandler linkConfirmHandler = new ActionHandler(this, 5);
    public final ActionHandler confirmHandler = new ActionHandler(this, 6);

    // Notifications of the app that the screen listens to while it is shown
    public final s_2 historyNotifier = new s_2(19);
    public final s_2 noticeNotifier = new s_2(19);
    public final s_2 bleDeletedCameraNotifier = new s_2(19);
    public final s_2 renneRiaNotifier = new s_2(19);
    public final s_2 gpsStateNotifier = new s_2(19);
    public final s_2 deletedCameraNotifier = new s_2(19);
    public final s_2 lifeStateNotifier = new s_2(19);
    public final s_2 encryptionErrorNotifier = new s_2(19);

    /** Starts the walk-through; its result comes back to TopActivityCallback.onEvent. */
    public final ActivityResultLauncher<Intent> walkThroughLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new TopActivityCallback(this, 0));

    /**
     * Hands the insets to a view that takes them; any other view, or none, is left alone.
     */
    public static void applyInsets(Object view, Insets insets) {
        if (view instanceof ViewInsetsListener) {
            ((ViewInsetsListener) view).setViewInsets(insets);
        }
    }

    /**
     * True while the core has a camera that is connected over Wi-Fi or USB.
     */
    public static boolean isCameraConnected() {
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.connected;
    }

    /**
     * Mode 0 gives the camera's UI back (all the locks when clear is set), mode 1 takes one lock
     * for the top screen, so that the camera's own controls stay still while the phone works.
     */
    public static void setCameraUiMode(int mode, boolean clear) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            cameraUiMode = 0;
            return;
        }
        if (mode == 0) {
            camera.unlockSession(clear ? EOSCamera.EOSLockType.EOS_LOCK_TYPE_ALL_CLEAR : EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
        } else {
            camera.lockSession(clear);
        }
        cameraUiMode = mode;
    }

    // ---------------------------------------------------------------------------------------
    // Life cycle
    // ---------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instances.add(this);
        setContentView(R.layout.top_activity);

        this.cameraPagingView = (CCPagingRecyclerView) findViewById(R.id.top_camera_paging_view);
        this.cameraPagingView.setAdapter(new MultiPageAdapter(this, 2));
        this.cameraPagingView.setPageChangedCallback(new TopActivityCallback(this, 2));
        this.pageIndicator = (CCViewPagerIndicator) findViewById(R.id.top_camera_page_indicator);
        this.tabContainer = (FrameLayout) findViewById(R.id.top_tab_container);
        this.downloadStateContainer = (FrameLayout) findViewById(R.id.top_download_state_container);
        this.tabSelectView = (CCTopTabSelectView) findViewById(R.id.top_tab_select_view);
        this.tabSelectView.tabCallback = new TopActivityCallback(this, 3);

        this.settingButton = findViewById(R.id.top_setting_button);
        this.settingButton.setOnClickListener(new CCTopClickListener(this, 1));
        this.settingBadge = (ImageView) findViewById(R.id.top_setting_badge);
        this.noticeButton = findViewById(R.id.top_notice_button);
        this.noticeButton.setOnClickListener(new CCTopClickListener(this, 2));
        this.noticeBadge = (ImageView) findViewById(R.id.top_notice_badge);
        findViewById(R.id.top_add_camera_button).setOnClickListener(new CCTopClickListener(this, 0));
        findViewById(R.id.top_coach_camera_swipe_close_button).setOnClickListener(new CCTopClickListener(this, 4));
        this.externalLinkBar = (TextView) findViewById(R.id.top_external_link_bar);
        // A tap on the link bar asks whether the link mode ends.
        this.externalLinkBar.setOnClickListener(view -> queueMessage(MessageId.MSG_ID_TOP_EXTERNAL_LINK_FINISH, this.externalFinishHandler, null));

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.top_root_layout), new TopActivityCallback(this, 5));

        // The connection managers start and stop their services through the top screen.
        CameraConnectManager manager = CameraConnectManager.INSTANCE;
        manager.topActivity = this;
        manager.bleController.activity = this;
        manager.wifiController.activity = this;
        manager.wifiController.wifiManager = (android.net.wifi.WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // The phone's NFC adapter (null without NFC) takes the tags while the app's screens show.
        manager.nfcState.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // From here the manager follows the core (detected cameras, USB attach, sessions): the
        // counterpart of CameraConnectManager.release(), which the top screen calls last.
        EventBus.instance.removeListener(manager);
        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, manager);
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, manager);
        manager.sdkInitialized = true;
        // The GPS log gets its context first: the BLE manager reports to it, and the guide asks
        // it whether location is on.
        if (GpsLogManager.appContext == null) {
            GpsLogManager.getInstance().init(getApplicationContext());
        }
        // On a phone with Bluetooth LE the BLE manager follows the core as well (its cameras'
        // links, remote and GPS states).
        if (manager.bleController.isBleSupported()) {
            EventBus.instance.removeListener(manager.bleController);
            EventBus.instance.addListener(EventType.EOS_CORE_EVENT, manager.bleController);
            // The cameras' GPS states come as camera events.
            EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, manager.bleController);
        }

        // The tab that was open last time comes back; the home tab otherwise.
        SharedPreferences preferences = AppPreferences.instance.preferences;
        int tab = preferences != null ? preferences.getInt("TOP_TAB_TYPE", TAB_HOME) : TAB_HOME;
        if (tab < TAB_HOME || tab > TAB_APP) {
            tab = TAB_HOME;
        }
        this.tabSelectView.selectTab(tab);

        refreshTopView();
        scrollToLastCamera();

        EventBus eventBus = EventBus.instance;
        eventBus.addListener(EventType.EOS_CORE_EVENT, this);
        eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);

        this.historyNotifier.z("CC_NOTIFY_CONNECT_HISTORY_CHANGED", this, new TopActivityCallback(this, 1));
        this.noticeNotifier.z("CC_NOTIFY_IN_APP_NOTICE_DATA", this, new TopActivityCallback(this, 13));
        this.bleDeletedCameraNotifier.z("CC_NOTIFY_BLE_RECONNECT_ERROR_DELETED_CAMERA", this, new TopActivityCallback(this, 15));
        this.renneRiaNotifier.z("CC_NOTIFY_RENNERIA_INVALID", this, new TopActivityCallback(this, 16));
        this.gpsStateNotifier.z("CC_NOTIFY_GPS_TRACK_STATUS_CHANGED", this, new TopCameraListener(this, 3));
        this.deletedCameraNotifier.z("CC_NOTIFY_RECONNECT_ERROR_DELETED_CAMERA", this, new TopCameraListener(this, 1));
        this.lifeStateNotifier.z("CC_NOTIFY_APP_LIFE_STATE", this, new TopEventListener(this, 4));
        this.encryptionErrorNotifier.z("CC_NOTIFY_BLE_RECONNECT_ERROR_OS_ENCRYPTION", this, new TopEventListener(this, 5));
        // The notices kept on the phone are loaded, the phone's notice topics registered and the
        // new notices fetched; the badge follows when they are in.
        new Thread(new UserDataTask(InAppNoticeManager.instance, 2)).start();

        // The agreement and the first-run pages come before the home screen.
        if (needsWalkThrough()) {
            startWalkThrough(LaunchMode.NORMAL);
        } else if (getIntent().getSerializableExtra("TOP_LAUNCH_MODE") == TopLaunchMode.LAUNCH_PUSH) {
            // Started from a push while the app was not running: its notice opens over the home
            // screen, as CCFirebaseMessagingActivity opens it while the app runs.
            Intent notice = new Intent(this, CCInAppNoticeActivity.class);
            notice.putExtras(getIntent());
            notice.putExtra("IN_APP_NOTICE_LAUNCH_MODE", NoticeMode.PUSH);
            startScreen(notice);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        handleResume();
    }

    @Override
    public void onPause() {
        this.resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        instances.remove(this);
        EventBus.instance.removeListener(this);
        this.historyNotifier.F();
        this.noticeNotifier.F();
        this.bleDeletedCameraNotifier.F();
        this.renneRiaNotifier.F();
        this.gpsStateNotifier.F();
        this.deletedCameraNotifier.F();
        this.lifeStateNotifier.F();
        this.encryptionErrorNotifier.F();
        // The download state's view-priority message goes with the home, as Images ends its own.
        dismissDownloadStateView();
        CameraConnectManager manager = CameraConnectManager.INSTANCE;
        if (manager.topActivity == this) {
            manager.release();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A tag that is held to the phone while the top screen is shown starts the NFC connection.
        if (intent != null && intent.getAction() != null && intent.getAction().startsWith("android.nfc.action.")) {
            handleNfcIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        unlockOperation();
        if (requestCode == REQUEST_IMAGE) {
            // Images gives the camera's controls back as it closes (its finishOperation): the home
            // screen holds them again, as it did when it opened Images.
            setCameraUiMode(1, false);
        }
        if (requestCode == REQUEST_SYVARA && data != null && data.getBooleanExtra("IS_CONNECTED_BLE_CAMERA", false)) {
            // A camera registered in the guide is shown at once.
            scrollToCamera(data.getStringExtra("CONNECTED_BLE_CAMERA_MAC_ADDRESS"));
        }
        refreshTopView();
    }

    @Override
    public void onCameraEvent(Object source, CameraEventTask2 event) {
        // Every connection change redraws the cards and the tabs on the UI thread.
        runOnUiThread(new CCTopStateTask(this, 9));
        // The firmware server is asked about a camera that has just been connected (value 2).
        if (event.value == 2 && event.target instanceof EOSCamera) {
            String macAddress = ((EOSCamera) event.target).macAddress;
            // Posted, so that the connection manager has registered the camera by then.
            new Handler(Looper.getMainLooper()).post(() -> requestFirmwareInfo(macAddress));
            // The home screen holds the camera's controls while it works with the camera.
            runOnUiThread(new CCTopStateTask(this, 8));
            // The download controller follows this camera's requests until it disconnects.
            EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, DownloadController.getInstance());
            EventBus.instance.addListener(EventType.EOS_CORE_EVENT, DownloadController.getInstance());
        }
        // The camera's import request (value 45) starts a transfer: the home shows its download state.
        if (event.value == 45) {
            runOnUiThread(new CCTopStateTask(this, 7));
        }
    }

    /**
     * Brings the screen up to date when it comes to the front: the walk-through when it has to be
     * shown again, else the cards, the tabs, the notices and the link bar.
     */
    public void handleResume() {
        if (this.walkThroughForceReset) {
            this.walkThroughForceReset = false;
            startWalkThrough(LaunchMode.FORCE_RESET);
            return;
        }
        if (needsWalkThrough()) {
            return;
        }
        unlockOperation();
        refreshTopView();
        updateNoticeButtons();
        updateExternalLinkBar();
        showExternalLinkResult();
        showTransferState();
        new CCTopStateTask(this, 9).run();
        // Back on the home screen, the camera logs and reports that wait are sent.
        ErrorLogManager.instance.startUpload();
        PespReport.INSTANCE.startUpload();
    }

    // ---------------------------------------------------------------------------------------
    // Walk-through
    // ---------------------------------------------------------------------------------------

    /**
     * True until the user has gone through the agreement and the first-run pages, and while the
     * licence or the usage-data agreement is to be answered (again, after a change of region).
     */
    public boolean needsWalkThrough() {
        AppPreferences preferences = AppPreferences.instance;
        return !preferences.isWalkThroughDone() || !preferences.isEulaAgreed() || !preferences.isAgreementShown();
    }

    public void startWalkThrough(LaunchMode mode) {
        Intent intent = new Intent(this, CCWalkThroughActivity.class);
        intent.putExtra("WALKTHROUGH_LAUNCH_MODE", mode);
        this.walkThroughLauncher.launch(intent);
        overridePendingTransition(0, 0);
    }

    // ---------------------------------------------------------------------------------------
    // Operation lock
    // ---------------------------------------------------------------------------------------

    /**
     * Takes the lock for one operation; false while another operation holds it.
     */
    public boolean tryLockOperation() {
        if (this.operationLocked) {
            return false;
        }
        this.operationLocked = true;
        this.operationInProgress = true;
        return true;
    }

    public void unlockOperation() {
        this.operationLocked = false;
        this.operationInProgress = false;
    }

    // ---------------------------------------------------------------------------------------
    // Cameras' pager and tabs
    // ---------------------------------------------------------------------------------------

    public void refreshTopView() {
        refreshCameraPaging();
        updateCameraPageIndicator();
        updateSettingButton();
        updateTopTabView();
        updateCameraStatus();
    }

    /** Redraws every card and takes the camera of the page that is shown. */
    public void refreshCameraPaging() {
        this.cameraPagingView.onAdapterDataChanged();
        ArrayList history = ConnectHistory.instance.getHistory();
        int page = this.cameraPagingView.getCurrentPage();
        if (page < 0) {
            page = 0;
        }
        CameraInfo camera = page < history.size() ? (CameraInfo) history.get(page) : null;
        setCurrentCamera(camera);
        setCoachVisibility(history.size() > 1 ? View.VISIBLE : View.GONE);
    }

    public void updateCameraPageIndicator() {
        int count = ConnectHistory.instance.getHistory().size();
        // The placeholder card of an empty history has no dot.
        this.pageIndicator.setCount(count > 1 ? count : 0);
        int page = this.cameraPagingView.getCurrentPage();
        this.pageIndicator.setCurrentPosition(Math.max(page, 0));
    }

    /** Redraws the card of the connected cameras, the tabs and the connection state. */
    public void updateCameraStatus() {
        if (this.cameraPagingView.getAdapter() != null) {
            this.cameraPagingView.getAdapter().notifyDataSetChanged();
        }
        if (this.tabView instanceof HomeTabsView) {
            ((HomeTabsView) this.tabView).refreshEnabledState();
        }
    }

    public void setCurrentCamera(CameraInfo camera) {
        this.currentCamera = camera;
        if (camera != null) {
            this.lastCameraInfo = camera;
            AppPreferences preferences = AppPreferences.instance;
            if (preferences.editor != null) {
                preferences.editor.putString("TOP_CAMERA_MAC_ADDRESS", camera.macAddress);
                preferences.editor.commit();
            }
            // The camera's Bluetooth LE link, once the home screen has it, is the one that the
            // BLE screens work with.
            CameraConnectManager.INSTANCE.setConnectingCamera(CameraConnectManager.INSTANCE.findBleCamera(3, camera.modelId, camera.nickName));
        }
        if (this.tabView instanceof HomeTabsView) {
            ((HomeTabsView) this.tabView).bindItem(camera);
        }
    }

    /**
     * The swipe hint is shown only while more than one camera is registered and the user has not
     * closed it.
     */
    public void setCoachVisibility(int visibility) {
        View coach = findViewById(R.id.top_group_coach_camera_swipe);
        if (coach == null) {
            return;
        }
        SharedPreferences preferences = AppPreferences.instance.preferences;
        boolean wanted = preferences != null && preferences.getBoolean("DISP_TOP_COACH_CAMERA_SWIPE", false);
        coach.setVisibility(visibility == View.VISIBLE && wanted ? View.VISIBLE : View.GONE);
    }

    public void scrollToLastCamera() {
        SharedPreferences preferences = AppPreferences.instance.preferences;
        scrollToCamera(preferences != null ? preferences.getString("TOP_CAMERA_MAC_ADDRESS", null) : null);
    }

    public void scrollToCamera(String macAddress) {
        int index = macAddress != null ? ConnectHistory.instance.indexOfMacAddress(macAddress) : -1;
        if (index < 0) {
            return;
        }
        this.cameraPagingView.scrollToPage(index);
        ArrayList history = ConnectHistory.instance.getHistory();
        setCurrentCamera((CameraInfo) history.get(index));
        updateCameraPageIndicator();
    }

    /**
     * Puts the view of the selected tab under the tab bar: the home tab, the camera's functions or
     * the partner apps.
     */
    public void updateTopTabView() {
        int tab = this.tabSelectView.selectedTab;
        int barHeight = getResources().getDimensionPixelSize(R.dimen.top_tab_bar_height);
        ViewGroup view;
        if (tab == TAB_CAMERA) {
            view = new CameraFunctionTabView(this, barHeight);
        } else if (tab == TAB_APP) {
            view = new TopAppGridView(this, barHeight);
        } else {
            view = createHomeTabsLayout(barHeight);
        }
        ((HomeTabsView) view).setSelectCallback(new TopActivityCallback(this, 3));
        ((HomeTabsView) view).bindItem(this.currentCamera);
        this.tabContainer.removeAllViews();
        this.tabContainer.addView(view, new FrameLayout.LayoutParams(-1, -1));
        this.tabView = view;
        applyInsets(view, this.viewInsets);
        AppPreferences preferences = AppPreferences.instance;
        if (preferences.editor != null) {
            preferences.editor.putInt("TOP_TAB_TYPE", tab);
            preferences.editor.commit();
        }
    }

    public HomeTabsLayout createHomeTabsLayout(int bottomInset) {
        HomeTabsLayout layout = new HomeTabsLayout(this, null, 0, 0);
        LayoutInflater.from(this).inflate(R.layout.top_home_tab_view, layout);
        layout.scrollView = layout.findViewById(R.id.top_home_scroll_view);
        layout.scrollContent = layout.findViewById(R.id.top_home_scroll_content);
        layout.bottomInset = bottomInset;
        layout.functionButtons = new CCTopHomeTabFunctionBtn[]{
                layout.findViewById(R.id.top_home_function_btn_1),
                layout.findViewById(R.id.top_home_function_btn_2),
                layout.findViewById(R.id.top_home_function_btn_3)};
        layout.buttonContainers = new androidx.constraintlayout.widget.ConstraintLayout[]{
                layout.findViewById(R.id.top_home_function_container_1),
                layout.findViewById(R.id.top_home_function_container_2),
                layout.findViewById(R.id.top_home_function_container_3)};
        layout.appButtons = new CCTopHomeTabAppBtn[]{
                layout.findViewById(R.id.top_home_app_btn_1),
                layout.findViewById(R.id.top_home_app_btn_2),
                layout.findViewById(R.id.top_home_app_btn_3),
                layout.findViewById(R.id.top_home_app_btn_4)};
        layout.emptyText = layout.findViewById(R.id.top_home_app_title_text);
        layout.emptyIcon = layout.findViewById(R.id.top_home_app_title_icon);
        layout.scrollContent.setPadding(0, 0, 0, bottomInset);
        return layout;
    }

    public void updateSettingButton() {
        // The badge tells of a camera that has new firmware or is waiting to be registered.
        boolean badge = false;
        ArrayList history = ConnectHistory.instance.getHistory();
        for (int i = 0; i < history.size(); i++) {
            if (FirmwareManager.INSTANCE.getFirmwareUrl((CameraInfo) history.get(i)) != null) {
                badge = true;
                break;
            }
        }
        if (this.settingBadge != null) {
            this.settingBadge.setVisibility(badge ? View.VISIBLE : View.GONE);
        }
    }

    public void updateNoticeButtons() {
        // The badge tells of notices that have not been read yet.
        boolean unread = false;
        ArrayList notices = InAppNoticeManager.instance.notices;
        for (int i = 0; notices != null && i < notices.size(); i++) {
            unread |= !((InAppNotice) notices.get(i)).opened;
        }
        if (this.noticeBadge != null) {
            this.noticeBadge.setVisibility(unread ? View.VISIBLE : View.GONE);
        }
    }

    public void updateExternalLinkBar() {
        ExternalAppLinkManager manager = ExternalAppLinkManager.getInstance();
        if (this.externalLinkBar == null) {
            return;
        }
        if (manager.selectedApp != null) {
            // The app that the link is for, by its name (the test app has none).
            int name = manager.selectedApp.nameResId;
            this.externalLinkBar.setText(name != 0 ? getString(name) : "Test App 1");
            this.externalLinkBar.setVisibility(View.VISIBLE);
        } else {
            this.externalLinkBar.setVisibility(View.GONE);
        }
    }

    /**
     * Tells once what a partner app's import request (CCExternalActivity) came to: the link mode
     * that started (unless the user asked not to be told again), the question whether the asking
     * app takes the link over, or why the request was refused.
     */
    public void showExternalLinkResult() {
        ExternalAppLinkManager manager = ExternalAppLinkManager.getInstance();
        if (!manager.connecting) {
            return;
        }
        AccountCheckResult result = manager.lastResult;
        String text = manager.getLinkMessage(result);
        manager.resetLinkState();
        if (text == null) {
            return;
        }
        SharedPreferences preferences = AppPreferences.instance.preferences;
        if (result.code == 113) {
            if (!queueMessage(MessageId.MSG_ID_TOP_EXTERNAL_LINK_REPLACE, this.externalErrorHandler, null)) {
                manager.clearPending();
            }
        } else if (result.code != 1) {
            showErrorDialog(null, text, true);
        } else if ((preferences == null || preferences.getBoolean("DISP_EXTERNAL_START_LINK_MODE", true))
                && TaskHolder.getInstance().addEntry(MessageId.MSG_ID_TOP_EXTERNAL_LINK_START, CCMessagePriority.PRIORITY_MID, this.externalStartHandler)) {
            Message2 message = new Message2(MessageId.MSG_ID_TOP_EXTERNAL_LINK_START);
            message.setMessage(text);
            TaskHolder.getInstance().enqueueMessage(message, false, false, false);
        }
    }

    public void onSelectCamera(boolean showGuide, boolean refresh) {
        if (refresh) {
            refreshTopView();
        }
        if (showGuide && this.currentCamera == null) {
            openSyvaRa(null, null);
        }
    }

    public boolean isCameraPendingConnection() {
        return CameraConnectManager.INSTANCE.handoverState != 1;
    }

    public void runCallback(TopActivityCallback callback) {
        // Once the connection that is under way is over, the callback picks up where it left.
        this.dismissCallback = callback;
    }

    // ---------------------------------------------------------------------------------------
    // Tabs
    // ---------------------------------------------------------------------------------------

    /**
     * A tap on a function, an app or a menu entry. Screens that need the camera go through
     * onTabActionCamera; the others open at once.
     */
    public void onTabItemSelected(AppScreen screen, boolean userAction) {
        if (screen == null || this.touchBlocked) {
            return;
        }
        switch (screen) {
            case SETTING:
                openAppSettings(SettingScreen.NORMAL);
                return;
            case SETTING_CAMERA_LIST:
                openAppSettings(SettingScreen.CAMERA_LIST);
                return;
            case CONNECT_NEW_CAMERA:
                openSyvaRa(null, null);
                return;
            case RECONNECT_CAMERA:
                openSyvaRa(ReconnectMode.RECONNECT, this.currentCamera);
                return;
            case NORDATRA:
                openNordatraScreen();
                return;
            case HELP:
                openHelpGuide();
                return;
            case INSTRUCTION_MANUAL:
            case APP_CTP:
            case APP_IMAGE_CANON:
            case APP_SPL:
            case APP_NNUT:
            case APP_WEBCAM:
            case APP_CANON_CLUB:
                confirmExternalLink(screen);
                return;
            default:
                onTabActionCamera(screen, userAction, false);
        }
    }

    /**
     * A function of the camera: with the camera connected the screen opens; with only its BLE link
     * up the Wi-Fi link is made first; with no link the user is told.
     */
    public void onTabActionCamera(AppScreen screen, boolean userAction, boolean skipGuide) {
        if (screen == null) {
            return;
        }
        // The camera's Wi-Fi setting is made over the BLE link (the screen's camera), so it needs one.
        if ((isCameraConnected() || !needsCameraConnection(screen)) && (screen != AppScreen.CAMERA_WIFI_SETTING || CameraConnectManager.INSTANCE.bleController.connectingCamera != null)) {
            if (!skipGuide && screen != AppScreen.AUTO_TRANSFER && needsCameraConnection(screen) && askToStopAutoTransfer(screen)) {
                return;
            }
            openScreen(screen, userAction, skipGuide);
            return;
        }
        CameraInfo camera = this.currentCamera;
        if (camera != null && CameraConnectManager.INSTANCE.findBleCamera(3, camera.modelId, camera.nickName) != null) {
            connectCameraOfType(screen, userAction, skipGuide);
            return;
        }
        showErrorMessage(0, R.string.str_connect_state_no_connected_camera, false);
    }

    public static boolean needsCameraConnection(AppScreen screen) {
        switch (screen) {
            case IMAGE:
            case CAPTURE:
            case AUTO_TRANSFER:
            case DATETIME_SETTING:
            case CUSTOM_PICTURE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Hands the BLE-connected camera over to Wi-Fi, then opens the screen (AppResultHandler).
     */
    public void connectCameraOfType(AppScreen screen, boolean userAction, boolean resetScene) {
        if (!tryLockOperation()) {
            return;
        }
        CameraInfo camera = this.currentCamera;
        if (camera == null) {
            unlockOperation();
            return;
        }
        AppResultHandler handler = new AppResultHandler(this, false, screen, resetScene);
        HandoverController controller = new HandoverController();
        this.connectSession = controller;
        BleConnection2 bleCamera = CameraConnectManager.INSTANCE.findBleCamera(3, camera.modelId, camera.nickName);
        if (bleCamera == null || !controller.start(this, bleCamera, false, false, handler)) {
            handler.onResult(AccountCheckResult.fromCode(3));
        }
    }

    public void showScreen(AppScreen screen, boolean userAction, boolean skipGuide) {
        unlockOperation();
        openScreen(screen, userAction, skipGuide);
    }

    public void openScreen(AppScreen screen, boolean userAction, boolean skipGuide) {
        switch (screen) {
            case IMAGE:
                openImageScreen();
                return;
            case CAPTURE:
                tryOpenCapture();
                return;
            case AUTO_TRANSFER:
                startAutoTransfer();
                return;
            case BLE_REMOCON:
                openBleRemocon();
                return;
            case GPS_LINK:
                openGpsLog(false);
                return;
            case GPS_BLE:
                startScreen(new Intent(this, CCGpsBleActivity.class));
                return;
            case DATETIME_SETTING:
                openCameraSettings();
                return;
            case CUSTOM_PICTURE:
                openLookFileSettings();
                return;
            case LIVE_STREAM:
                startScreen(new Intent(this, CCLiveStreamActivity.class));
                return;
            case CAMERA_WIFI_SETTING:
                startScreen(new Intent(this, CCCameraWifiSettingActivity.class));
                return;
            default:
                onTabItemSelected(screen, userAction);
        }
    }

    /** Starts a screen under the operation lock; a second tap while one opens does nothing. */
    public boolean startScreen(Intent intent) {
        if (!tryLockOperation()) {
            return false;
        }
        startActivity(intent);
        return true;
    }

    public boolean openImageScreen() {
        if (!tryLockOperation()) {
            return false;
        }
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.getCameraMode() == 3) {
            SceneController.instance.startRemoteSession(4, new TopCameraListener(this, 0));
        } else {
            SceneController.instance.connectCamera(new TopCameraListener(this, 0));
        }
        return true;
    }

    /**
     * The capture screen; a camera whose lens retracts in movie mode asks first.
     */
    public boolean tryOpenCapture() {
        SharedPreferences preferences = AppPreferences.instance.preferences;
        boolean ask = preferences == null || preferences.getBoolean("DISP_CAPTURE_DC_LENS_ZOOM_MESSAGE", true);
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null) {
            CameraHelper.setCurrentCamera(camera.modelId);
        }
        // Compact cameras retract the lens when movie recording starts from the phone.
        if (ask && camera != null && CameraHelper.camera.isMappedModel
                && CameraSettings.getInstance().isMovieModeAllowed) {
            return queueMessage(MessageId.MSG_ID_TOP_LIVE_LENS_CAUTION, this.movieLensCautionHandler, null);
        }
        return openCaptureScreen();
    }

    public boolean openCaptureScreen() {
        if (!isCameraConnected()) {
            return false;
        }
        this.operationLocked = true;
        this.operationInProgress = true;
        if (EOSCore.instance.camera.getCameraMode() == 3) {
            SceneController.instance.startCaptureSession(2, new TopEventListener(this, 0));
        } else {
            SceneController.instance.connectCamera(new TopEventListener(this, 0));
        }
        return true;
    }

    /**
     * While the camera sends its new shots (auto transfer on), another of its functions asks first
     * whether to stop that; its OK opens the function (AppDismissHandler).
     */
    public boolean askToStopAutoTransfer(AppScreen screen) {
        SharedPreferences preferences = AppPreferences.instance.preferences;
        if (CameraConnectManager.getCameraStandbyMode() != 2 || (preferences != null && !preferences.getBoolean("DISP_CYREREL_IS_ON_MESSAGE", true))) {
            return false;
        }
        this.dismissCallback = new AppDismissHandler(this, screen, 1);
        return queueMessage(MessageId.MSG_ID_TOP_CYREREL_IS_ON, this.autoTransferHandler, null);
    }

    /**
     * Auto transfer: its settings screen over the home screen, whose switches write the setting to
     * the camera; its back button returns (CyreRelView.returnToTop).
     */
    public boolean startAutoTransfer() {
        if (!isCameraConnected() || !tryLockOperation()) {
            return false;
        }
        CyreRelView view = new CyreRelView(this, null, 0);
        LayoutInflater.from(this).inflate(R.layout.autotransfer_setting_view, view);
        view.setAutoTransferSettingViewCallback(new TopEventListener(this, 0));
        view.messageHandler = new CyreRelDialogFactory(0);
        this.autoTransferView = view;
        ((ViewGroup) findViewById(R.id.top_root_layout)).addView(view, new FrameLayout.LayoutParams(-1, -1));
        return true;
    }

    public void dismissAutoTransferView() {
        if (this.autoTransferView != null) {
            ((ViewGroup) this.autoTransferView.getParent()).removeView(this.autoTransferView);
            this.autoTransferView = null;
        }
    }

    public boolean openCameraSettings() {
        if (!isCameraConnected()) {
            return false;
        }
        return startScreen(new Intent(this, CCCameraSettingActivity.class));
    }

    public boolean openLookFileSettings() {
        if (!isCameraConnected()) {
            return false;
        }
        return startScreen(new Intent(this, CCLookFileSettingActivity.class));
    }

    public void openGpsLog(boolean sendStart) {
        Intent intent = new Intent(this, CCGpsLogActivity.class);
        if (sendStart) {
            intent.putExtra("SEND_GPS_START", true);
        }
        // The home screen gives the camera's UI back: the log's send refuses a locked camera.
        setCameraUiMode(0, false);
        startScreen(intent);
    }

    public void openHelpGuide() {
        Intent intent = new Intent(this, CCHelpHtmlGuideActivity.class);
        CameraInfo camera = this.currentCamera != null ? this.currentCamera : this.lastCameraInfo;
        intent.putExtra("INTENT_KEY_HELP_GUIDE_CID", camera != null ? camera.modelId : 0);
        startScreen(intent);
    }

    public void openAppSettings(SettingScreen mode) {
        if (!tryLockOperation()) {
            return;
        }
        Intent intent = new Intent(this, CCAppSettingActivity.class);
        intent.putExtra("SETTING_ACTIVITY_LAUNCH_MODE", mode);
        startActivityForResult(intent, REQUEST_SETTING);
        overridePendingTransition(0, 0);
    }

    /**
     * The camera registration guide: a new camera (null mode), or reconnecting the given one.
     */
    public void openSyvaRa(ReconnectMode mode, CameraInfo camera) {
        if (!tryLockOperation()) {
            return;
        }
        // A reconnect is for the camera of the card that shows, which the card's button does not name.
        if (mode == ReconnectMode.RECONNECT && camera == null) {
            camera = this.currentCamera;
        }
        Intent intent = new Intent(this, CCSyvaRaActivity.class);
        if (mode != null) {
            intent.putExtra("SYVARA_LAUNCH_MODE", mode);
        }
        if (camera != null) {
            intent.putExtra("SYVARA_CAMERA_INFO", camera);
        }
        startActivityForResult(intent, REQUEST_SYVARA);
    }

    public void openNordatraScreen() {
        if (!tryLockOperation()) {
            return;
        }
        Intent intent = new Intent(this, CCNordatraActivity.class);
        if (this.pendingNordatraMode != null) {
            intent.putExtra("NORDATRA_LAUNCH_MODE", this.pendingNordatraMode);
            intent.putExtra("NORDATRA_CAMERA_INFO", this.pendingNordatraCamera);
            intent.putExtra("NORDATRA_RELEASED_FIRM_INFO", this.pendingReleasedFirm);
            intent.putExtra("NORDATRA_FIRM_FILE_INFO", this.pendingFirmFile);
        }
        this.pendingNordatraMode = null;
        startActivityForResult(intent, REQUEST_NORDATRA);
    }

    public void openBleRemocon() {
        if (!tryLockOperation()) {
            return;
        }
        startTransferAction(StartMode.REC_START);
    }

    /**
     * Starts the BLE remote of the connected camera in the given mode; the camera's answer comes
     * back to TopEventListener, which opens the remote screen.
     */
    public void startTransferAction(StartMode mode) {
        CameraConnectManager manager = CameraConnectManager.INSTANCE;
        manager.recordingMode = mode;
        manager.shutterCallback = new TopEventListener(this, 0);
        if (!manager.bleController.sendRemoteCommand(mode)) {
            manager.shutterCallback = null;
            showErrorMessage(0, R.string.str_ble_rc_fail_start, false);
            unlockOperation();
        }
    }

    public void confirmExternalLink(AppScreen screen) {
        Message2 message = new Message2(MessageId.MSG_ID_TOP_MOVE_OTHER_APP_PAGE);
        message.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT, screen);
        message.setMessage(getString(R.string.str_top_move_other_app_page));
        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_TOP_MOVE_OTHER_APP_PAGE, CCMessagePriority.PRIORITY_MID, this.linkConfirmHandler)) {
            TaskHolder.getInstance().enqueueMessage(message, false, false, false);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Firmware update ("Nordatra")
    // ---------------------------------------------------------------------------------------

    /**
     * A firmware dialog may be shown only on the top screen, with no other of the given messages
     * up, and with a mode to open the update screen in.
     */
    public boolean canShowNordatraDialog(NordatraStep mode, MessageId[] ids) {
        if (mode == null || SceneController.instance.sceneId != 2) {
            return false;
        }
        // A message counts as shown once its dialog is up: not the one whose dialog is being made.
        app.core.message.MessageController head = h2.MessageQueue.getInstance().current();
        MessageId shown = head != null && head.dialog != null ? head.messageId : null;
        for (MessageId id : ids) {
            if (id == shown) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells of firmware for the camera that can be downloaded; the callback runs when the dialog
     * is answered. False when no dialog is shown.
     */
    public boolean showNordatraAvailable(CameraInfo camera, NordatraStep mode, FirmInfo firm, Runnable okAction, CCTopStateTask callback) {
        if (firm == null || camera == null) {
            return false;
        }
        this.pendingNordatraMode = mode;
        this.pendingNordatraCamera = camera;
        this.pendingReleasedFirm = firm;
        Message2 message = new Message2(MessageId.MSG_ID_TOP_FIRM_RELEASED);
        message.setDialog(getString(R.string.str_nordatra_firmware_update), null, R.string.str_nordatra_agree_download, R.string.str_nordatra_later, true, true);
        message.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT, callback);
        message.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT_2, okAction != null ? okAction : new CCTopStateTask(this, 0));
        if (!TaskHolder.getInstance().addEntry(MessageId.MSG_ID_TOP_FIRM_RELEASED, CCMessagePriority.PRIORITY_MID, this.firmReleasedHandler)) {
            return false;
        }
        return TaskHolder.getInstance().enqueueMessage(message, false, false, false);
    }

    public boolean handleNordaTra(CameraInfo camera, NordatraStep mode, FirmInfo firm, Runnable okAction, CCTopStateTask callback) {
        return showNordatraAvailable(camera, mode, firm, okAction, callback);
    }

    /**
     * Asks the firmware server about newer firmware for a registered camera. The answer comes to
     * a ConnectCallback, which offers the firmware and then brings the home screen up to date;
     * the cards and the settings badge tell of it from then on.
     */
    public void requestFirmwareInfo(String macAddress) {
        CameraInfo camera = ConnectHistory.instance.findByMacAddress(macAddress);
        if (camera != null) {
            FirmwareManager.INSTANCE.requestUpdate(camera, new ConnectCallback(this, macAddress, camera, new CCTopStateTask(this, 2)));
        }
    }

    /**
     * Offers to send firmware that was downloaded for the camera. False when there is none or no
     * dialog is shown.
     */
    public boolean checkNordatraTransfer(boolean connected, String cameraId, boolean force, CCTopStateTask callback) {
        FileEntry file = FirmwareManager.INSTANCE.findFirmware(cameraId, connected);
        if (file == null) {
            return false;
        }
        CameraInfo camera = ConnectHistory.instance.findByMacAddress(cameraId);
        this.pendingNordatraMode = NordatraStep.FIRM_SEND;
        this.pendingNordatraCamera = camera;
        this.pendingFirmFile = file;
        Message2 message = new Message2(MessageId.MSG_ID_TOP_FIRM_UPDATE_READY);
        message.setDialog(getString(R.string.str_nordatra_complete_download_firm), file.name, R.string.str_nordatra_step_send_firm_to_camera, R.string.str_nordatra_later, true, true);
        message.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT, callback);
        message.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT_2, new CCTopStateTask(this, 6));
        if (!TaskHolder.getInstance().addEntry(MessageId.MSG_ID_TOP_FIRM_UPDATE_READY, CCMessagePriority.PRIORITY_MID, this.firmUpdateHandler)) {
            return false;
        }
        return TaskHolder.getInstance().enqueueMessage(message, force, false, false);
    }

    // ---------------------------------------------------------------------------------------
    // Connections
    // ---------------------------------------------------------------------------------------

    public void disconnectAll() {
        // The download state's close calls this on a thread of its own. The disconnect runs on the
        // main thread, as the other closes do, so that its event's listeners (which redraw the home
        // and connect the USB camera again) run there, after the camera was cleared.
        runOnUiThread(() -> {
            CameraConnectManager.INSTANCE.disconnectAll();
            refreshTopView();
        });
    }

    public void resumeCameraEvents() {
        EventBus eventBus = EventBus.instance;
        eventBus.removeListener(this);
        eventBus.addListener(EventType.EOS_CORE_EVENT, this);
        eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    public void handleNfcIntent(Intent intent) {
        if (!tryLockOperation()) {
            return;
        }
        queueMessage(MessageId.MSG_ID_TOP_WIFI_HANDOVER, this.wifiHandoverHandler, null);
        if (this.nfcTagHandler == null) {
            this.nfcTagHandler = new ConnectionHandoverView(getApplicationContext());
        }
        AccountCheckResult result = this.nfcTagHandler.startHandover(intent, new TopEventListener(this, 0));
        if (result.code != 1) {
            handleNfcResult(result);
        }
    }

    /** The NFC connection has failed: the hand-over dialog goes, the reason is shown and the lock given back. */
    public void handleNfcResult(AccountCheckResult result) {
        TaskHolder.getInstance().processNext(MessageId.MSG_ID_TOP_WIFI_HANDOVER);
        unlockOperation();
        showErrorMessage(0, CameraConnectManager.INSTANCE.getErrorMessageResId(result), false);
        refreshTopView();
    }

    /** Asks to rewrite the camera's NFC tag for this app. */
    public void rewriteTag() {
        queueMessage(MessageId.MSG_ID_TOP_TAG_REWRITE, this.tagRewriteHandler, null);
    }

    public void showDisconnectConfirm(Runnable okAction, Runnable cancelAction) {
        Message2 message = new Message2(MessageId.MSG_ID_TOP_DISCONNECT_JUDGEMENT);
        message.setMessage(getString(R.string.str_connect_disconnect_camera_question));
        message.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT, okAction != null ? okAction : new ActionRunnable(9, new TopCameraListener(this, 0)));
        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_TOP_DISCONNECT_JUDGEMENT, CCMessagePriority.PRIORITY_MID, this.confirmHandler)) {
            TaskHolder.getInstance().enqueueMessage(message, false, false, false);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Download state
    // ---------------------------------------------------------------------------------------

    public void showDownloadStateView(boolean animated) {
        if (this.downloadStateView == null) {
            this.downloadStateView = new DownloadStateView(this);
            this.downloadStateView.closeCallback = new TopCameraListener(this, 0);
            // (the activity, on which its dialogs open)
            this.downloadStateView.setActivity(this);
            this.downloadStateContainer.addView(this.downloadStateView, new FrameLayout.LayoutParams(-1, -1));
            applyInsets(this.downloadStateView, this.viewInsets);
            // Its view-priority message, as Images queues for its own: the dialogs that it opens
            // show over it.
            if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_TOP_DOWNLOAD_STATE, CCMessagePriority.PRIORITY_VIEW, this.downloadStateHandler)) {
                TaskHolder.getInstance().enqueueMessage(new Message2(MessageId.MSG_ID_TOP_DOWNLOAD_STATE), false, false, false);
            }
        }
        this.downloadStateContainer.setVisibility(View.VISIBLE);
        // DOWNLOADING, so that CCTopStateTask keeps and updates it while the transfer's phase lasts.
        this.downloadStateView.setViewMode(DownloadPhase.DOWNLOADING);
        this.downloadStateView.update();
    }

    /** The download state's close: the view goes, so that the transfer's phase keeps none. */
    public void hideDownloadStateView() {
        dismissDownloadStateView();
    }

    public void dismissDownloadStateView() {
        if (this.downloadStateView != null) {
            this.downloadStateContainer.removeView(this.downloadStateView);
            this.downloadStateView = null;
            TaskHolder.getInstance().dismissBelowPriority();
            TaskHolder.getInstance().processNext(MessageId.MSG_ID_TOP_DOWNLOAD_STATE);
        }
        this.downloadStateContainer.setVisibility(View.GONE);
    }

    /** Looks for images on the camera that are waiting to be saved. */
    public void startDownloadCheck(Object target, boolean force) {
        if (!isCameraConnected()) {
            return;
        }
        if (force) {
            showDownloadStateView(false);
        } else {
            showTransferState();
        }
    }

    /**
     * The home shows a download state while a batch of phase 3, 4 or 7 runs (queueState 2), as
     * CCTopStateTask's default case has it (a save from Images leaves phase 1); the phase stays
     * after the batch ends, so an ended one (queueState 1) brings none.
     */
    private void showTransferState() {
        DownloadController controller = DownloadController.getInstance();
        int phase = controller.phase;
        if (controller.queueState == 2 && (phase == 3 || phase == 4 || phase == 7)) {
            showDownloadStateView(false);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Messages and errors
    // ---------------------------------------------------------------------------------------

    /**
     * Queues a message with the given handler; false when a message of higher priority is up.
     */
    public boolean queueMessage(MessageId id, app.core.message.AbstractMessageHandler handler, Object payload) {
        if (!TaskHolder.getInstance().addEntry(id, CCMessagePriority.PRIORITY_MID, handler)) {
            return false;
        }
        Message2 message = new Message2(id);
        if (payload != null) {
            message.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT, payload);
        }
        return TaskHolder.getInstance().enqueueMessage(message, false, false, false);
    }

    /**
     * A message for the user, with the text of a string resource and an OK button; a cancelable
     * one also closes with the back key.
     */
    public void showErrorMessage(int titleResId, int messageResId, boolean cancelable) {
        showErrorDialog(titleResId != 0 ? getString(titleResId) : null, getString(messageResId), cancelable);
    }

    public void showErrorDialog(String title, String message, boolean cancelable) {
        Message2 msg = new Message2(MessageId.MSG_ID_TOP_MESSAGE_DIALOG);
        msg.setDialog(title, message, R.string.str_common_ok, 0, true, cancelable);
        msg.setContext(this);
        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_TOP_MESSAGE_DIALOG, CCMessagePriority.PRIORITY_MID, this.messageHandler)) {
            TaskHolder.getInstance().enqueueMessage(msg, false, false, false);
        }
    }

    public void showMessageText(String text) {
        showErrorDialog(null, text, false);
    }

    public void showLocationError() {
        showErrorMessage(0, R.string.str_gps_disable_func_battery_low, false);
    }
}
