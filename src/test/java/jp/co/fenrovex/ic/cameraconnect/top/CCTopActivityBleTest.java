package jp.co.fenrovex.ic.cameraconnect.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrovex.eos.BleCameraManager;
import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraState;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.NetworkAuthMode;
import com.fenrovex.eos.RemoteKey;
import com.fenrovex.eos.SimulatedBleCamera;
import com.fenrovex.eos.SimulatedCamera;
import com.fenrovex.eos.WifiScanResult;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.callbacks.WifiSetupStep;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.libversion.MultiHelper;
import app.syvara.GuideStep;
import app.syvara.SelectCameraView;
import app.gpslog2.GpsLogManager;
import location.LocationClient;
import app.core.message.MessageId;
import app.image.TaskHolder;
import app.livestream.listener.StreamState;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.ble.CCBleRemoconActivity;
import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.connection.CCWifiHandOverService;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsBleActivity;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivityTest;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

/**
 * Registering a camera over Bluetooth LE through the guide, and the jobs of that camera from the
 * home screen's tabs, right after it (the remote: releases, a movie, playback keys, the link that
 * the camera drops) or once the home screen of the next app start has linked it: the camera's Wi-Fi setting,
 * live streaming, and the phone's position sent to that camera, from the GPS over BLE screen or,
 * when the camera asks for it, without a tap until the camera's GPS is turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class CCTopActivityBleTest {

    public static void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void touch(View view, int action) {
        touch(view, action, 1);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @After
    public void tearDown() {
        forgetTheCamera();
    }

    /** After a test that linked the simulated BLE camera (also the live-stream tests'). */
    public static void forgetTheCamera() {
        // The camera goes out of reach, and the SDK's BLE manager and the GPS log (one each for the
        // process) forget it and this test's phone.
        SimulatedBleCamera.get().dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        BleCameraManager sdkBle = BleCameraManager.instance;
        sdkBle.connectingDevice = null;
        sdkBle.scanForCameras(false);
        sdkBle.detectedCameras.clear();
        sdkBle.connectedDevices.clear();
        app.connect.BleCameraManager appBle = CameraConnectManager.INSTANCE.bleController;
        appBle.connectingCamera = null;
        // Its scan timer and its link receiver belong to this test's app.
        if (appBle.timeout != null) {
            appBle.timeout.cancel();
            appBle.timeout = null;
        }
        appBle.bluetoothReceiver = null;
        TaskHolder.getInstance().cancelAll();
        GpsLogManager.instance = null;
        GpsLogManager.appContext = null;
        // The location client is made once for the process, on this test's phone.
        LocationClient.instance = null;
    }

    /**
     * The app started on a phone with Bluetooth LE and the camera switched on: add camera, the
     * camera's model, its Bluetooth guide; the camera, paired with another phone's app, is offered
     * once the user puts it in pairing, the user taps it and finishes the guide. Returns the home screen.
     */
    public static ActivityController<CCTopActivity> registerThroughTheGuide(SimulatedBleCamera camera) {
        Context context = RuntimeEnvironment.getApplication();
        camera.pairWithAnotherApp();
        // The phone's battery state, which the system always holds (the GPS log reads it).
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf((Application) context).grantPermissions(MultiHelper.permissionsOf(1));
        AppPreferences.instance.setEulaAgreed(true);
        AppPreferences.instance.setAgreementShown(true);
        AppPreferences.instance.setWalkThroughDone(true);
        // The app starts on the phone, whose Bluetooth is on.
        RuntimeEnvironment.getApplication().onCreate();
        ActivityController<CCTopActivity> home = Robolectric.buildActivity(CCTopActivity.class).setup();
        CCTopActivity top = home.get();
        shadowOf(Looper.getMainLooper()).idle();
        top.findViewById(R.id.top_add_camera_button).performClick();
        Intent started = shadowOf(top).getNextStartedActivity();
        CCSyvaRaActivity guide = Robolectric.buildActivity(CCSyvaRaActivity.class, started).setup().get();
        SelectCameraView models = (SelectCameraView) guide.viewStack.peek();
        int position = models.cameraIdsCopy.indexOf(SimulatedCamera.USB_PRODUCT_ID);
        models.cameraGrid.performItemClick(models.adapter.getView(position, null, models.cameraGrid), position, position);
        assertEquals(GuideStep.GUIDE_BLE_DETAIL, guide.currentStep);

        // Not offered until the user puts the camera in pairing from its menu while the guide waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(MessageId.MSG_ID_CONNECTION_BLE_PAIRING_LIST, TaskHolder.currentMessageId());
        camera.unpair();
        runUntil(() -> TaskHolder.currentMessageId() == MessageId.MSG_ID_CONNECTION_BLE_PAIRING_LIST);
        assertEquals(MessageId.MSG_ID_CONNECTION_BLE_PAIRING_LIST, TaskHolder.currentMessageId());
        ListView cameras = ShadowDialog.getLatestDialog().findViewById(R.id.camera_list_view);
        assertEquals(1, cameras.getAdapter().getCount());
        shadowOf(cameras).performItemClick(0);
        runUntil(() -> TaskHolder.currentMessageId() == MessageId.MSG_ID_CONNECTION_BLE_CONNECTED);
        ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
        runUntil(() -> guide.currentStep == GuideStep.COMPLETED);
        assertEquals(GuideStep.COMPLETED, guide.currentStep);
        guide.findViewById(R.id.syvara_connect_complete_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());
        shadowOf(top).receiveResult(started, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The camera turns the app's first write away once (status 137): the app sends it again. */
    @Test
    public void bleCameraPutInPairingWhileTheGuideWaitsIsRegistered() {
        SimulatedBleCamera camera = SimulatedBleCamera.install(RuntimeEnvironment.getApplication());
        camera.refuseNextWriteOnce();
        CCTopActivity top = registerThroughTheGuide(camera).get();

        assertTrue(camera.isPaired());
        assertEquals(AppPreferences.instance.getSmartDeviceName(), camera.getNickname());
        CameraInfo registered = (CameraInfo) ConnectHistory.instance.getHistory().get(0);
        assertTrue(registered.useBle);
        assertEquals(registered, top.currentCamera);
        // With no new start the home screen uses the link: the camera's BLE tiles are enabled.
        assertNotNull(CameraConnectManager.INSTANCE.bleController.connectingCamera);
        top.findViewById(R.id.top_tab_camera_button).performClick();
        CameraFunctionTabView functions = (CameraFunctionTabView) top.tabView;
        for (AppScreen tab : new AppScreen[] {AppScreen.IMAGE, AppScreen.BLE_REMOCON, AppScreen.GPS_BLE,
                AppScreen.LIVE_STREAM, AppScreen.CAMERA_WIFI_SETTING}) {
            int tile = functions.visibleFunctions.indexOf(tab);
            assertTrue(tab.name(), functions.getAdapter().getView(tile, null, functions).isEnabled());
        }
    }

    /**
     * The home screen of a new start of the app, after the camera was registered through the
     * guide: the camera switched on again is linked by the home screen and is its BLE camera.
     */
    private static CCTopActivity homeWithLinkedCamera(SimulatedBleCamera camera) {
        Context context = RuntimeEnvironment.getApplication();
        registerThroughTheGuide(camera).pause().stop().destroy();
        // The app is closed and the camera switched off; the app starts again, then the camera is
        // switched on.
        camera.dropLink();
        RuntimeEnvironment.getApplication().onCreate();
        CCTopActivity top = Robolectric.buildActivity(CCTopActivity.class).setup().get();
        SimulatedBleCamera.install(context);
        CameraConnectManager manager = CameraConnectManager.INSTANCE;
        runUntil(() -> manager.bleController.connectingCamera != null && manager.bleController.connectingCamera.isReady());
        assertNotNull(manager.bleController.connectingCamera);
        assertTrue(manager.bleController.connectingCamera.isReady());
        return top;
    }

    /**
     * Bluetooth switched off while the app scans: the app stops its scan and may ask for one again
     * before Bluetooth is back on; once it is, the scan the app asks for starts.
     */
    @Test
    public void theScanStartsAgainOnceBluetoothIsBackOn() {
        Context context = RuntimeEnvironment.getApplication();
        SimulatedBleCamera.install(context);
        // The app starts on the phone, whose Bluetooth is on.
        RuntimeEnvironment.getApplication().onCreate();
        BleCameraManager ble = BleCameraManager.instance;
        ShadowBluetoothAdapter adapter = shadowOf(ble.bluetoothAdapter);
        EOSCore core = EOSCore.instance;
        // What the core reports of its scan (event 15): true once one starts.
        List<Object> scanStates = new ArrayList<>();
        CameraEventListener2 listener = (sender, event) -> {
            if (event.value == 15) {
                scanStates.add(event.target);
            }
        };
        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, listener);
        try {
            core.setBleEnabled(true);
            shadowOf(Looper.getMainLooper()).idle();

            // Bluetooth is switched off (with no background scanning either).
            adapter.setBleScanAlwaysAvailable(false);
            adapter.setEnabled(false);
            core.setBleEnabled(false);
            core.setBleEnabled(true);
            shadowOf(Looper.getMainLooper()).idle();

            adapter.setEnabled(true);
            scanStates.clear();
            core.setBleEnabled(true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.singletonList(Boolean.TRUE), scanStates);
        } finally {
            EventBus.instance.removeListener(listener);
        }
    }

    /** Opens the screen that the home screen started for a tab. */
    public static <T extends android.app.Activity> T open(CCTopActivity top, AppScreen tab, Class<T> screen) {
        top.onTabItemSelected(tab, true);
        runUntil(() -> shadowOf(top).peekNextStartedActivity() != null);
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        touch(view, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remoteFromHomeShootsRecordsPlaysBackAndALostLinkIsLetGo() {
        SimulatedBleCamera camera = SimulatedBleCamera.install(RuntimeEnvironment.getApplication());
        // The camera just registered, with no new start; its card shows the link.
        CCTopActivity top = registerThroughTheGuide(camera).get();
        View link = top.findViewById(R.id.top_camera_ble_image);
        assertTrue(link.isSelected());
        CCBleRemoconActivity remote = open(top, AppScreen.BLE_REMOCON, CCBleRemoconActivity.class);
        assertEquals(4, camera.getRemoteMode());

        // Two releases: the camera's shooting state frees the button for the second.
        View release = remote.findViewById(R.id.ble_rc_release_button_base_mask);
        tap(release);
        runUntil(() -> camera.getReleaseCount() == 1);
        runUntil(() -> !remote.findViewById(R.id.ble_rc_release_button_imageview).isPressed());
        tap(release);
        runUntil(() -> camera.getReleaseCount() == 2);
        assertEquals(2, camera.getReleaseCount());

        // The mode switch to movie: the release button starts a movie, then stops it.
        SeekBar modeSwitch = remote.findViewById(R.id.ble_rc_mode_sw_seekbar);
        touch(modeSwitch, MotionEvent.ACTION_DOWN, modeSwitch.getWidth());
        touch(modeSwitch, MotionEvent.ACTION_UP, modeSwitch.getWidth());
        tap(release);
        runUntil(camera::isRecording);
        assertTrue(camera.isRecording());
        runUntil(() -> !remote.findViewById(R.id.ble_rc_release_button_imageview).isPressed());
        tap(release);
        runUntil(() -> !camera.isRecording());
        assertFalse(camera.isRecording());

        // Playback: the camera's keys come up and reach it.
        remote.findViewById(R.id.remocon_play_btn).performClick();
        View up = remote.findViewById(R.id.ble_rc_up_btn);
        runUntil(up::isEnabled);
        assertEquals(View.VISIBLE, remote.findViewById(R.id.cc_ble_remocon_play_view).getVisibility());
        tap(up);
        runUntil(() -> !camera.getKeyPresses().isEmpty());
        assertEquals(Collections.singletonList(1 << RemoteKey.UP.ordinal()), camera.getKeyPresses());
        // the key let go: the camera holds none
        runUntil(() -> camera.getHeldKeys() == 0);
        assertEquals(0, camera.getHeldKeys());

        // The camera goes out of reach: the app lets the camera go and keeps running.
        CameraConnectManager manager = CameraConnectManager.INSTANCE;
        camera.dropLink();
        runUntil(() -> manager.bleController.connectingCamera == null);
        assertNull(manager.bleController.connectingCamera);
        assertFalse(top.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(link.isSelected());
    }

    /**
     * Chooses the camera's GPS source in the GPS over BLE screen's camera setting, the item at the
     * given row (the camera offers none, then the smartphone), and waits until the camera took it.
     */
    private static void chooseCameraGpsSource(CCGpsBleActivity gps, int row, int source) {
        BleConnection2 connection = CameraConnectManager.INSTANCE.bleController.connectingCamera;
        gps.findViewById(R.id.gps_ble_location_camera_setting_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView sources = dialog.findViewById(R.id.image_action_list);
        sources.performItemClick(sources.getAdapter().getView(row, null, sources), row, row);
        assertTrue(dialog.findViewById(R.id.message_positive_btn).performClick());
        runUntil(() -> connection.gpsController.gpsSelectValue == source);
        // the camera's answers, also to a source that it had already
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(source, connection.gpsController.gpsSelectValue);
    }

    @Test
    public void imagesOverTheBleLinkHandTheCameraOverToWifiWhileItsServiceRuns() {
        // Frames come as the clock goes on: the hand-over dialog's dots blink until it closes.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Application context = RuntimeEnvironment.getApplication();
        SimulatedBleCamera camera = SimulatedBleCamera.install(context);
        CCTopActivity top = homeWithLinkedCamera(camera);
        top.findViewById(R.id.top_tab_camera_button).performClick();
        CameraFunctionTabView functions = (CameraFunctionTabView) top.tabView;
        int tile = functions.visibleFunctions.indexOf(AppScreen.IMAGE);
        functions.performItemClick(functions.getAdapter().getView(tile, null, functions), tile, tile);
        // The hand-over runs on the camera's radio and the SDK's threads, in their own time.
        for (int i = 0; i < 5 && shadowOf(top).peekNextStartedActivity() == null; i++) {
            runUntil(() -> shadowOf(top).peekNextStartedActivity() != null);
        }

        assertTrue(camera.isWifiOn());
        assertTrue(CCTopActivity.isCameraConnected());
        assertEquals(CCImageActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        // the camera joined over Wi-Fi is the one registered over Bluetooth LE
        assertEquals(1, ConnectHistory.instance.getHistory().size());
        Intent started = handOverService(shadowOf(context)::getNextStartedService);
        assertNotNull(started);
        CCWifiHandOverService service = Robolectric.buildService(CCWifiHandOverService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // The camera is let go from its card: the service stops with it.
        top.unlockOperation();
        top.findViewById(R.id.top_camera_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
        runUntil(() -> !CCTopActivity.isCameraConnected());
        assertNotNull(handOverService(shadowOf(context)::getNextStoppedService));
    }

    /** The next intent of the hand-over service among the app's service intents (the BLE link has its own). */
    private static Intent handOverService(java.util.function.Supplier<Intent> next) {
        Intent intent;
        do {
            intent = next.get();
        } while (intent != null && !CCWifiHandOverService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void cameraWifiListsTheNetworksAroundAndSetsTheChosenOne() {
        Context context = RuntimeEnvironment.getApplication();
        SimulatedBleCamera camera = SimulatedBleCamera.install(context);
        // The networks in reach, which the camera finds as the phone does.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:66", "[ESS]", -70, 5180)));
        CCTopActivity top = homeWithLinkedCamera(camera);
        CCCameraWifiSettingActivity screen = open(top, AppScreen.CAMERA_WIFI_SETTING, CCCameraWifiSettingActivity.class);

        screen.findViewById(R.id.camera_wifi_setting_start_next_button).performClick();
        ListView networks = screen.findViewById(R.id.camera_wifi_select_wifi_list_view);
        runUntil(() -> networks.getAdapter().getCount() == 2);
        assertEquals(2, networks.getAdapter().getCount());
        WifiScanResult cafe = (WifiScanResult) networks.getAdapter().getItem(1);
        assertEquals("Cafe", cafe.ssid);
        assertEquals(NetworkAuthMode.NETWORK_AUTHENTICATION_OPEN, cafe.authType);

        // The open network needs no password: it is confirmed and set on the camera.
        View cafeRow = networks.getChildAt(1);
        assertNotNull(cafeRow);
        networks.performItemClick(cafeRow, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.camera_wifi_setting_wifi_set_camera_button).performClick();
        // over the camera's Wi-Fi, which the phone joins through the Bluetooth LE hand-over
        runUntil(() -> screen.currentStep == WifiSetupStep.COMPLETED);
        assertEquals(WifiSetupStep.COMPLETED, screen.currentStep);
        assertEquals("Cafe", camera.getNetwork());

        // A second network in the same visit: the screen again, the secured network with its password.
        screen.findViewById(R.id.camera_wifi_setting_complete_button).performClick();
        // back at the home screen, which comes to the front again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(top);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(top);
        CCCameraWifiSettingActivity again = open(top, AppScreen.CAMERA_WIFI_SETTING, CCCameraWifiSettingActivity.class);
        again.findViewById(R.id.camera_wifi_setting_start_next_button).performClick();
        ListView around = again.findViewById(R.id.camera_wifi_select_wifi_list_view);
        runUntil(() -> around.getAdapter().getCount() == 2);
        assertEquals(2, around.getAdapter().getCount());
        around.performItemClick(around.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.camera_wifi_password_text_input)).setText("home-pass");
        password.findViewById(R.id.message_positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.camera_wifi_setting_wifi_set_camera_button).performClick();
        runUntil(() -> again.currentStep == WifiSetupStep.COMPLETED);
        assertEquals(WifiSetupStep.COMPLETED, again.currentStep);
        assertEquals("HomeNet", camera.getNetwork());

        // Back at the home screen with the link up: the camera's tiles stay enabled and Images opens over the hand-over.
        again.findViewById(R.id.camera_wifi_setting_complete_button).performClick();
        runUntil(() -> !camera.isWifiOn());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(top);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(top);
        assertNotNull(CameraConnectManager.INSTANCE.bleController.connectingCamera);
        assertTrue(CCTopActivityTest.tapCameraTile(top, AppScreen.IMAGE));
        for (int i = 0; i < 5 && shadowOf(top).peekNextStartedActivity() == null; i++) {
            runUntil(() -> shadowOf(top).peekNextStartedActivity() != null);
        }
        assertEquals(CCImageActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        // The camera is let go from its card.
        top.unlockOperation();
        top.findViewById(R.id.top_camera_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
        runUntil(() -> !CCTopActivity.isCameraConnected());
    }

    /** The camera goes out of reach while its networks are listed: searching again keeps the screen running. */
    @Test
    public void cameraWifiSearchAgainAfterTheCameraLeftKeepsTheScreen() {
        SimulatedBleCamera camera = SimulatedBleCamera.install(RuntimeEnvironment.getApplication());
        CCTopActivity top = homeWithLinkedCamera(camera);
        CCCameraWifiSettingActivity screen = open(top, AppScreen.CAMERA_WIFI_SETTING, CCCameraWifiSettingActivity.class);
        screen.findViewById(R.id.camera_wifi_setting_start_next_button).performClick();
        runUntil(() -> !screen.scanInProgress);
        camera.dropLink();
        runUntil(() -> screen.bleCamera == null);
        screen.findViewById(R.id.camera_wifi_select_wifi_research_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.scanInProgress);
    }

    /** The camera out of reach: its dimmed Wi-Fi tile tells that no camera is linked and opens no screen. */
    @Test
    public void dimmedCameraWifiTileWithTheCameraOutOfReachOpensNoScreen() {
        SimulatedBleCamera camera = SimulatedBleCamera.install(RuntimeEnvironment.getApplication());
        CCTopActivity top = registerThroughTheGuide(camera).get();
        camera.dropLink();
        runUntil(() -> CameraConnectManager.INSTANCE.bleController.connectingCamera == null);
        assertFalse(CCTopActivityTest.tapCameraTile(top, AppScreen.CAMERA_WIFI_SETTING));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(top).getNextStartedActivity());
        assertFalse(top.isFinishing());
        assertEquals(top.getString(R.string.str_connect_state_no_connected_camera),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString());
    }

    @Test
    public void liveStreamStartsAndStopsOverBle() {
        SimulatedBleCamera camera = SimulatedBleCamera.install(RuntimeEnvironment.getApplication());
        // The camera streams over the network set on it.
        camera.setNetwork("HomeNet");
        AppPreferences.instance.preferences.edit().putBoolean("DISP_LIVESTREAM_QUALITY_CAUTION", false).commit();
        CCTopActivity top = homeWithLinkedCamera(camera);
        CCLiveStreamActivity screen = open(top, AppScreen.LIVE_STREAM, CCLiveStreamActivity.class);
        runUntil(() -> screen.screenState == StreamState.SELECT);
        assertEquals(StreamState.SELECT, screen.screenState);

        screen.findViewById(R.id.livestream_select_manual_input_button).performClick();
        screen.settingsView.urlInput.setText("rtmp://live.example/app");
        screen.settingsView.keyInput.setText("key");
        screen.settingsView.submitButton.performClick();
        runUntil(() -> screen.screenState == StreamState.READY);
        assertEquals("rtmp://live.example/app/key", camera.getStreamUrl());
        assertEquals(StreamState.READY, screen.screenState);
        // the heat caution that comes with the ready screen
        ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();

        screen.findViewById(R.id.livestream_ready_start_button).performClick();
        runUntil(() -> screen.screenState == StreamState.STREAMING);
        assertEquals(CameraState.STREAMING.code, camera.getStreamState());
        screen.findViewById(R.id.livestream_streaming_stop_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
        runUntil(() -> screen.screenState == StreamState.FINISH);
        assertEquals(CameraState.NONE.code, camera.getStreamState());
    }

    @Test
    public void gpsOverBleSendsEachFixAndTakesTheCameraSetting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SimulatedBleCamera camera = SimulatedBleCamera.install(context);
        CCTopActivity top = homeWithLinkedCamera(camera);
        CCGpsBleActivity gps = (CCGpsBleActivity) CCGpsLogActivityTest.openFromCameraTab(top, AppScreen.GPS_BLE);

        // The camera's GPS source: the smartphone.
        chooseCameraGpsSource(gps, 1, 4);

        // The location permission, asked by the screen's setting button and granted by the user.
        gps.settingButton.performClick();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        gps.onRequestPermissionsResult(1002, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertEquals(MessageId.MSG_ID_GPS_BLE_LOCATION_SEARCHING_PROGRESS, TaskHolder.currentMessageId());
        // The "getting current location" indicator closes by itself after the first fix, and the
        // screen goes on sending each fix to the camera.
        for (int second = 1; second <= 3; second++) {
            double latitude = CCGpsLogActivityTest.fix(locations, second).getLatitude();
            runUntil(() -> camera.getLastPosition() != null && Math.abs(camera.getLastPosition()[0] - latitude) < 1e-4);
            assertEquals(latitude, camera.getLastPosition()[0], 1e-4);
            assertEquals(gps.getString(R.string.str_gps_ble_location_status_item_value_sending), gps.locationStatusValue.getText().toString());
        }
        assertEquals(MessageId.MSG_ID_INVALID_VALUE, TaskHolder.currentMessageId());
    }

    /**
     * A linked camera that asks for the phone's position gets each fix without a tap, the phone
     * having let the app use its location before; "Camera disable" in the GPS over BLE screen
     * stops the sending.
     */
    @Test
    public void cameraAskingForGpsGetsEachFixUntilTurnedOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SimulatedBleCamera camera = SimulatedBleCamera.install(context);
        CCTopActivity top = homeWithLinkedCamera(camera);

        double latitude = 0;
        for (int second = 1; second <= 2; second++) {
            double sent = latitude = CCGpsLogActivityTest.fix(locations, second).getLatitude();
            runUntil(() -> camera.getLastPosition() != null && Math.abs(camera.getLastPosition()[0] - sent) < 1e-4);
            assertEquals(sent, camera.getLastPosition()[0], 1e-4);
        }

        CCGpsBleActivity gps = (CCGpsBleActivity) CCGpsLogActivityTest.openFromCameraTab(top, AppScreen.GPS_BLE);
        chooseCameraGpsSource(gps, 0, 0);
        // The next fix stays on the phone.
        CCGpsLogActivityTest.fix(locations, 3);
        double kept = latitude;
        runUntil(() -> Math.abs(camera.getLastPosition()[0] - kept) > 1e-4);
        assertEquals(latitude, camera.getLastPosition()[0], 1e-4);
    }

    /**
     * A camera that asked for the phone's position while the phone's location was off gets each
     * fix once the user turns location on, with no tap in the app.
     */
    @Test
    public void cameraThatAskedWhileLocationWasOffGetsFixesOnceItIsOn() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(false);
        SimulatedBleCamera camera = SimulatedBleCamera.install(context);
        homeWithLinkedCamera(camera);

        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        double latitude = CCGpsLogActivityTest.fix(locations, 1).getLatitude();
        runUntil(() -> camera.getLastPosition() != null && Math.abs(camera.getLastPosition()[0] - latitude) < 1e-4);
        assertNotNull(camera.getLastPosition());
        assertEquals(latitude, camera.getLastPosition()[0], 1e-4);
    }
}
