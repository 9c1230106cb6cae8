package jp.co.fenrovex.ic.cameraconnect.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import androidx.appcompat.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.IntentFilter;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Parcelable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.connect.CameraInfo;
import app.externallink.ExternalAppInfo;
import app.externallink.ExternalAppLinkManager;
import app.externallink.ExternalAppSelectView;
import app.fcm.NoticeMode;
import app.galvivik.ErrorLogManager;
import app.galvivik.PespReport;
import jp.co.fenrovex.ic.cameraconnect.inAppNotice.CCInAppNoticeActivity;
import app.connect.ConnectHistory;
import app.image.TaskHolder;
import app.scene.SceneController;
import app.nordatra.FirmwareManager;
import app.core.message.MessageId;
import app.setting.listeners.SettingScreen;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.SimulatedBleCamera;
import com.fenrovex.eos.SimulatedCamera;
import com.fenrovex.eos.TaskQueue;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.camset.CCLookFileSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.connection.CCUsbConnectService;
import jp.co.fenrovex.ic.cameraconnect.external.CCExternalActivityTest;
import app.syvara.GuideStep;
import app.syvara.ConnectTypeView;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.helpGuide.CCHelpHtmlGuideActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingDialogTest;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivityTest;
import localserver.LocalServer;

/**
 * The launcher: the home screen with the cameras' pager, the walk-through on first run, and the
 * screens that the tabs open.
 */
@RunWith(RobolectricTestRunner.class)
public class CCTopActivityTest {

    public static void passWalkThrough() {
        AppPreferences preferences = AppPreferences.instance;
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(true);
    }

    public static CCTopActivity startTop() {
        ActivityController<CCTopActivity> controller = Robolectric.buildActivity(CCTopActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the screen that the top screen started, as the system would, and runs it to resumed. */
    public static Activity openStarted(CCTopActivity top) throws Exception {
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull(started);
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        return screen;
    }

    /**
     * Plugs the simulated camera into the phone's USB port (its still-image interface, as the
     * camera reports it) and runs the main looper until the app has connected to it.
     */
    public static void plugInCamera() throws Exception {
        plugInCamera(false);
    }

    /**
     * As plugInCamera; with pollWhileConnecting, the app's event poll (every 500 ms) comes after the
     * camera's session has opened on the SDK's worker and before the app has handled the connect.
     */
    private static void plugInCamera(boolean pollWhileConnecting) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsbDevice device = usbCamera();
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        if (pollWhileConnecting) {
            // The main looper runs up to the task that queues the connect, and no further.
            for (int i = 0; i < 100 && EOSCore.instance.connectState != 1; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals(1, EOSCore.instance.connectState);
            waitForTheSdkWorker();
            EOSCore.instance.pollTask.run();
            waitForTheSdkWorker();
        }
        // The session opens on the SDK's threads; the app then reads the camera and registers it.
        for (int i = 0; i < 200 && (!CCTopActivity.isCameraConnected() || ConnectHistory.instance.getHistory().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Waits, without running the main looper, until the SDK's worker has run what was queued. */
    private static void waitForTheSdkWorker() throws InterruptedException {
        TaskQueue queue = TaskQueue.instance;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 500 && (queue.current != null || !queue.pending.isEmpty()); j++) {
                Thread.sleep(10);
            }
            Thread.sleep(50);
        }
    }

    /** The simulated camera as the phone's USB port sees it: its still-image interface. */
    private static UsbDevice usbCamera() {
        UsbInterface still = new UsbInterface(0, 0, "PTP", 6, 1, 1);
        still.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, 2, 512, 0), new UsbEndpoint(0x82, 2, 512, 0), new UsbEndpoint(0x83, 3, 8, 8)});
        UsbConfiguration configuration = new UsbConfiguration(1, "PTP", 0, 0);
        configuration.setInterfaces(new Parcelable[]{still});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 1193, SimulatedCamera.USB_PRODUCT_ID, 0, 0, 0,
                "Simulated", SimulatedCamera.FRIENDLY_NAME, "1.0", new UsbConfiguration[]{configuration}, "", false, false,
                false, false, false).build(new IUsbSerialReader.Default());
    }

    /** Runs the main looper for count times 50 ms, while the SDK's threads work. */
    private static void idle(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static CCTopActivity startTopWithCamera() throws Exception {
        passWalkThrough();
        CCTopActivity activity = startTop();
        plugInCamera();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the registration guide that a new camera opens
        }
        activity.unlockOperation();
        return activity;
    }

    /**
     * The statics outlive a test (the tests of this class share one process): the camera that a
     * test plugged in is unplugged again, its top screens stop following the bus, the
     * registered cameras are read again from the fresh preferences of the next test, and a
     * firmware request that is still under way is dropped. The app never hears of this
     * disconnect, so the scene starts anew as in a new process: the next home screen is a scene
     * change again, which turns the USB detection back on that the connection had turned off, and
     * puts the scene controller back on the bus, which the application's end cleared.
     */
    @After
    public void unplugCamera() {
        EOSCore core = EOSCore.instance;
        if (core.camera != null) {
            core.camera.disconnect();
            core.camera = null;
        }
        SceneController.instance.sceneId = 1;
        SceneController.instance.listening = false;
        for (CCTopActivity top : CCTopActivity.instances) {
            EventBus.instance.removeListener(top);
        }
        ConnectHistory.instance.historyList = null;
        FirmwareManager.INSTANCE.reset();
        TaskHolder.getInstance().cancelAll();
        // The next start knows no picture that this one saved.
        transfer.DownloadController.getInstance().requestsById.clear();
    }

    @Before
    public void clearStartedScreens() {
        CCTopActivity.instances.clear();
    }

    @Test
    public void homeScreenShowsCamerasPager() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        assertEquals(View.VISIBLE, activity.cameraPagingView.getVisibility());
        // With no registered camera, the pager shows the one card that invites to register.
        assertEquals(1, activity.cameraPagingView.getAdapter().getItemCount());
        assertNotNull(activity.tabView);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstRunGoesToWalkThrough() {
        AppPreferences.instance.setWalkThroughDone(false);
        CCTopActivity activity = startTop();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CCWalkThroughActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pushOpenedOnAColdStartShowsItsNotice() {
        passWalkThrough();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CCTopActivity.class)
                .putExtra("message_id", "m1").putExtra("TOP_LAUNCH_MODE", TopLaunchMode.LAUNCH_PUSH);
        CCTopActivity activity = Robolectric.buildActivity(CCTopActivity.class, intent).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CCInAppNoticeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NoticeMode.PUSH, started.getSerializableExtra("IN_APP_NOTICE_LAUNCH_MODE"));
        assertEquals("m1", started.getStringExtra("message_id"));
    }

    @Test
    public void declinedLicenceClosesTheApp() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        new TopActivityCallback(activity, 0).onActivityResult(new androidx.activity.result.ActivityResult(100, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingTabOpensSettings() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        activity.onTabItemSelected(AppScreen.SETTING, true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CCAppSettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SettingScreen.NORMAL, started.getSerializableExtra("SETTING_ACTIVITY_LAUNCH_MODE"));
        Activity settings = Robolectric.buildActivity(CCAppSettingActivity.class, started).setup().get();
        assertFalse(settings.isFinishing());
    }

    @Test
    public void registerButtonOpensCameraRegistration() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        activity.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.top_add_camera_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CCSyvaRaActivity.class.getName(), started.getComponent().getClassName());
        // A new camera: no launch mode, no camera; the guide begins with the choice of the model.
        assertFalse(started.hasExtra("SYVARA_LAUNCH_MODE"));
        CCSyvaRaActivity guide = Robolectric.buildActivity(CCSyvaRaActivity.class, started).setup().get();
        assertEquals(GuideStep.SELECT_MODEL, guide.currentStep);
    }

    /**
     * From the launcher: the walk-through with usage data agreed or declined, which the settings
     * row tells; then a USB camera session, in which the camera's error history and error log are
     * fetched and a report is written only with consent, its unplug, and the home screen shown
     * again. The app's event poll comes while the session opens: the camera (in link mode 3, in
     * which the app fetches nothing at the connect) reports its mode after the connect all the
     * same. Returns the uploads that reached the local server.
     */
    private static List<LocalServer.Request> usbSessionAfterTheWalkThrough(boolean usageData, int rowText) throws Exception {
        File[] dirs = {ErrorLogManager.instance.errorLogDir, ErrorLogManager.instance.ciaoDir, PespReport.INSTANCE.mTmpDir};
        for (File dir : dirs) {
            dir.mkdirs();
            for (File file : dir.listFiles()) {
                file.delete();
            }
        }
        LocalServer server = LocalServer.start();
        try {
            for (String log : new String[] {"clr", "ciao"}) {
                server.answerJson("GET", "logs.service.example/" + log + ".presigned.url", "{\"url\":\"https://upload.example/" + log + "\"}");
                server.answer("PUT", "upload.example/" + log, 200, "text/plain", new byte[0]);
            }
            ActivityController<CCTopActivity> home = CCWalkThroughActivityTest.walkThrough(usageData);
            home.get().onTabItemSelected(AppScreen.SETTING, true);
            home.pause();
            CCAppSettingActivity settings = (CCAppSettingActivity) openStarted(home.get());
            assertEquals(settings.getString(rowText), CCAppSettingDialogTest.shown(settings.appSettingView, 26));
            settings.finish();
            home.resume();

            plugInCamera(true);
            int files = usageData ? 1 : 0;
            runUntil(() -> EOSCore.instance.camera.getCameraMode() == 3 && dirs[0].listFiles().length == files
                    && dirs[1].listFiles().length == files && dirs[2].listFiles().length == files);
            pullCable();
            // The user leaves the app and comes back to the home screen.
            home.pause().resume();
            idle(40);
            List<LocalServer.Request> sent = new ArrayList<>();
            for (LocalServer.Request request : server.requests()) {
                if (request.method.equals("PUT")) {
                    sent.add(request);
                }
            }
            return sent;
        } finally {
            server.stop();
        }
    }

    @Test
    public void withConsentTheCamerasErrorLogsAreFetchedAndSent() throws Exception {
        List<LocalServer.Request> sent = usbSessionAfterTheWalkThrough(true, R.string.str_eula_agree);

        assertEquals(2, sent.size());
        assertTrue(sent.stream().anyMatch(log -> log.bodyText().contains("session opened")));
    }

    @Test
    public void withoutConsentNothingOfTheCameraIsFetchedOrSent() throws Exception {
        assertTrue(usbSessionAfterTheWalkThrough(false, R.string.str_eula_not_agree).isEmpty());
    }

    /** The app started again (in the phone's region of now); returns the walk-through that the launcher opened. */
    private static CCWalkThroughActivity startAgain(CCTopActivity[] top) throws Exception {
        RuntimeEnvironment.getApplication().onCreate();
        top[0] = startTop();
        return (CCWalkThroughActivity) openStarted(top[0]);
    }

    /** The walk-through has ended without its pages; the launcher gets its result. */
    private static void backTo(CCTopActivity top, CCWalkThroughActivity walkThrough) {
        assertTrue(walkThrough.isFinishing());
        assertEquals(View.GONE, walkThrough.introductionView.getVisibility());
        shadowOf(top).receiveResult(walkThrough.getIntent(), shadowOf(walkThrough).getResultCode(), shadowOf(walkThrough).getResultIntent());
    }

    @Test
    public void aChangeOfRegionAsksAgainWhatItReset() throws Exception {
        CCWalkThroughActivityTest.walkThrough(false);
        CCTopActivity[] top = new CCTopActivity[1];

        // Korea: the usage-data agreement alone is asked again (with its point to tick), and its
        // answer is what the settings row reads.
        RuntimeEnvironment.setQualifiers("+ko-rKR");
        CCWalkThroughActivity walkThrough = startAgain(top);
        assertNull(walkThrough.eulaView);
        CCWalkThroughActivityTest.tap(walkThrough.agreementView.agreeCheckBox);
        CCWalkThroughActivityTest.agreeToUsageData(walkThrough);
        backTo(top[0], walkThrough);
        top[0].onTabItemSelected(AppScreen.SETTING, true);
        CCAppSettingActivity settings = (CCAppSettingActivity) openStarted(top[0]);
        assertEquals(settings.getString(R.string.str_eula_agree), CCAppSettingDialogTest.shown(settings.appSettingView, 26));

        // China: the licence comes first; declining it ends the app and the next start asks it
        // again; agreeing leads to the usage-data agreement, then home without the pages.
        RuntimeEnvironment.setQualifiers("+zh-rCN");
        walkThrough = startAgain(top);
        assertNull(walkThrough.agreementView);
        CCWalkThroughActivityTest.tap(walkThrough.eulaView.noAgreeButton);
        backTo(top[0], walkThrough);
        assertTrue(top[0].isFinishing());
        walkThrough = startAgain(top);
        CCWalkThroughActivityTest.tap(walkThrough.eulaView.agreeButton);
        CCWalkThroughActivityTest.tap(walkThrough.agreementView.noAgreeButton);
        backTo(top[0], walkThrough);
        assertFalse(top[0].isFinishing());
        assertTrue(top[0].tabView instanceof HomeTabsLayout);
    }

    @Test
    public void usbCameraIsConnectedAndRegistered() throws Exception {
        passWalkThrough();
        CCTopActivity activity = startTop();

        plugInCamera();

        assertTrue(CCTopActivity.isCameraConnected());
        CameraInfo camera = (CameraInfo) ConnectHistory.instance.getHistory().get(0);
        assertEquals(SimulatedCamera.FRIENDLY_NAME, EOSCore.instance.camera.cameraName);
        assertEquals(SimulatedCamera.FRIENDLY_NAME, camera.modelName);
        assertEquals(EOSCore.instance.camera.modelId, camera.modelId);
        assertEquals(SimulatedCamera.USB_PRODUCT_ID, camera.productId);
        assertTrue(camera.useUsb);
        // The connection is kept alive by its service.
        assertEquals(CCUsbConnectService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void unpluggedCameraIsDisconnectedAndItsServiceStops() throws Exception {
        CCTopActivity activity = startTopWithCamera();
        assertEquals(View.VISIBLE, activity.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.top_camera_usb_image).getVisibility());

        pullCable();

        assertFalse(CCTopActivity.isCameraConnected());
        assertEquals(CCUsbConnectService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.top_camera_usb_image).getVisibility());
    }

    /** Pulls the camera's USB cable and runs the main looper until the app has let the camera go. */
    public static void pullCable() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        UsbDevice device = usbCamera();
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        runUntil(() -> EOSCore.instance.camera == null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCardsReconnectConnectsItsRegisteredCameraAgain() throws Exception {
        CCTopActivity top = startTopWithCamera();
        pullCable();

        top.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.top_camera_button).performClick();
        CCSyvaRaActivity guide = (CCSyvaRaActivity) openStarted(top);
        assertEquals(GuideStep.SELECT_RECONNECT_TYPE, guide.currentStep);
        ((ConnectTypeView) guide.viewStack.peek()).usbButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        plugInCamera();

        assertEquals(GuideStep.COMPLETED, guide.currentStep);
        assertTrue(CCTopActivity.isCameraConnected());
        assertEquals(1, ConnectHistory.instance.getHistory().size());
    }

    @Test
    public void guideOffersTheCamerasBleAndUsbConnections() {
        // A phone with Bluetooth LE (and its battery state, which the GPS part reads), the
        // simulated camera in its reach.
        Context context = RuntimeEnvironment.getApplication();
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        SimulatedBleCamera.install(context);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT);
        passWalkThrough();
        CCTopActivity activity = startTop();
        activity.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.top_add_camera_button).performClick();
        CCSyvaRaActivity guide = Robolectric.buildActivity(CCSyvaRaActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();

        // The newest model leads the list: the simulated camera's.
        GridView models = guide.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.conncetguide_select_camera_list);
        assertEquals(SimulatedCamera.USB_PRODUCT_ID, models.getAdapter().getItemId(0));
        models.performItemClick(models.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A BLE model: its own BLE guide first, the other ways on request.
        assertEquals(GuideStep.GUIDE_BLE_DETAIL, guide.currentStep);
        guide.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.syvara_camera_operate_detail_other_connection_button).performClick();
        assertEquals(GuideStep.SELECT_CONNECT_TYPE, guide.currentStep);
        assertEquals(View.VISIBLE, guide.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.syvara_connect_type_usb_button).getVisibility());
    }

    @Test
    public void twoDatesWithTheirZoneAndSummerTimeReachTheCamera() throws Exception {
        CCTopActivity activity = startTopWithCamera();
        activity.onTabItemSelected(AppScreen.DATETIME_SETTING, true);
        CCCameraSettingActivity settings = (CCCameraSettingActivity) openStarted(activity);

        // The area list holds the camera's time zones; Tokyo (area 6, +9 h) is chosen.
        settings.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.camset_date_setting_area_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView areas = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(35, areas.getCount());
        int tokyo = 5;
        assertTrue(((String) areas.getItemAtPosition(tokyo)).endsWith("+09:00"));
        areas.performItemClick(areas.getChildAt(tokyo), tokyo, tokyo);
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.summer_time_switch).performClick();
        EOSCamera camera = EOSCore.instance.camera;
        for (int year : new int[] {2030, 2031}) {
            settings.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.camset_date_setting_date_view).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(year, Calendar.JUNE, 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            settings.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.send_date_time_to_camera_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The camera keeps UTC; its local time is 10 h ahead (Tokyo and summer time).
            camera.requestProperty(0x01000016, true, null);
            Calendar local = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            local.setTimeInMillis(camera.getCameraDateTime().getTime() + 10 * 3600_000L);
            assertEquals(year, local.get(Calendar.YEAR));
            assertEquals(Calendar.JUNE, local.get(Calendar.MONTH));
            assertEquals(15, local.get(Calendar.DATE));
        }
        camera.requestProperty(0x01000017, true, null);
        assertEquals(6 << 16 | 540, camera.timeZoneProperty.getResult());
        assertEquals(1, camera.getSummerTimeSetting());
    }

    /** Picks a file of that name in the look file screen, as the system's file picker hands it back. */
    private static void pickLookFile(CCLookFileSettingActivity screen, String name) throws Exception {
        File file = new File(screen.getCacheDir(), name);
        Files.write(file.toPath(), "LUT_3D_SIZE 2\n".getBytes(StandardCharsets.US_ASCII));
        screen.findViewById(R.id.camset_look_file_select_button).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customPictureSendsALookFileToTheCamera() throws Exception {
        CCTopActivity activity = startTopWithCamera();

        activity.onTabItemSelected(AppScreen.CUSTOM_PICTURE, true);
        CCLookFileSettingActivity screen = (CCLookFileSettingActivity) openStarted(activity);
        // A file of another format is refused; the next pick goes on.
        pickLookFile(screen, "Film.txt");
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.str_camset_not_support_file_format),
                ((TextView) refused.findViewById(R.id.message_text)).getText().toString());
        refused.findViewById(R.id.message_positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : new String[] {"Film.cube", "Night.cube"}) {
            // The file is picked, its sending confirmed, and the camera's answer told.
            pickLookFile(screen, name);
            ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
            Dialog told = null;
            for (int i = 0; i < 100 && told == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
                Dialog latest = ShadowDialog.getLatestDialog();
                TextView text = latest.findViewById(R.id.message_text);
                if (latest.isShowing() && text != null && text.getText().toString().equals(screen.getString(R.string.str_camset_success_send_lookfile))) {
                    told = latest;
                }
            }
            assertNotNull(told);
            assertEquals(name, new File(SimulatedCamera.get().lastLookFile()).getName());
            told.findViewById(R.id.message_positive_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(told.isShowing());
        }
    }

    @Test
    public void autoTransferSavesTheNewShotsWhileItIsOn() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        CCTopActivity activity = startTopWithCamera();
        EOSCamera camera = EOSCore.instance.camera;
        File pictures = new File(android.os.Environment.getExternalStorageDirectory(), android.os.Environment.DIRECTORY_DCIM);
        int saved = count(pictures);
        // Turning it on asks nothing: the switch of its screen writes it to the camera.
        tapCameraTile(activity, AppScreen.AUTO_TRANSFER);
        assertEquals(MessageId.MSG_ID_INVALID_VALUE, TaskHolder.currentMessageId());
        idle(40);
        activity.autoTransferView.findViewById(R.id.cyrerel_camset_cyrerel_status_switch).performClick();
        runUntil(() -> camera.getCameraMode() == 1);
        activity.autoTransferView.findViewById(R.id.cyrerel_toolbar_home_back).performClick();
        assertNull(activity.autoTransferView);

        // While it is on, another function of the camera asks first whether to stop it (before the
        // shots, whose download state then covers the home).
        tapCameraTile(activity, AppScreen.IMAGE);
        assertEquals(MessageId.MSG_ID_TOP_CYREREL_IS_ON, TaskHolder.currentMessageId());
        ShadowDialog.getLatestDialog().findViewById(R.id.message_negative_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        tapCameraTile(activity, AppScreen.AUTO_TRANSFER);
        idle(40);
        SimulatedCamera.get().pressShutterButton();
        SimulatedCamera.get().pressShutterButton();
        runUntil(() -> count(pictures) == saved + 2);
        activity.autoTransferView.findViewById(R.id.cyrerel_camset_cyrerel_status_switch).performClick();
        runUntil(() -> camera.getCameraMode() == 0);
        SimulatedCamera.get().pressShutterButton();
        idle(40);
        assertEquals(saved + 2, count(pictures));
    }

    @Test
    public void anAutoTransferShowsItsDownloadStateOnTheHomeUntilItsClose() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        SimulatedCamera.get().setAutoTransferSetting(true);
        try {
            CCTopActivity activity = startTopWithCamera();
            ExternalAppInfo app = ExternalAppLinkManager.EXTERNAL_APPS[1];
            ComponentName partner = CCExternalActivityTest.install(app);
            File pictures = new File(android.os.Environment.getExternalStorageDirectory(), android.os.Environment.DIRECTORY_DCIM);
            int saved = count(pictures);
            // Two shots, one right after the other, with the home in front: the download state
            // comes, then its finish view.
            SimulatedCamera.get().pressShutterButton();
            SimulatedCamera.get().pressShutterButton();
            runUntil(() -> activity.downloadStateView != null && activity.downloadStateView.currentView.isShown());
            runUntil(() -> count(pictures) == saved + 2 && activity.downloadStateView.finishView.isShown());
            // Its list keeps the shots' batches: a header with its date, then each picture's row
            // with its name and the saved mark, each picture once.
            List<String> rows = downloadRows(activity.downloadStateView.listView);
            assertEquals(rows.toString(), "header", rows.get(0));
            assertEquals(rows.toString(), List.of("IMG_0005.JPG download_image_downloaded", "IMG_0006.JPG download_image_downloaded"),
                    rows.stream().filter(row -> !row.equals("header")).sorted().toList());
            for (int close = 0; close < 5; close++) {
                // Its close, or the share to a partner app (chosen in the share's dialog, whose
                // Cancel keeps the finish view), which gets the pictures of the transfer, or, with
                // the app installed below its minimum version, Yes on its install guidance, which
                // opens the app's install page, ends the camera's session; once the camera has
                // connected again (its cable pulled and plugged in) none comes back, also at the
                // home's next return, until the next transfer.
                if (close < 3) {
                    activity.downloadStateView.shareButton.performClick();
                    ShadowDialog.getLatestDialog().findViewById(R.id.message_negative_btn).performClick();
                    idle(1);
                    assertTrue(!ShadowDialog.getLatestDialog().isShowing() && activity.downloadStateView.finishView.isShown());
                    if (close == 2) {
                        PackageInfo old = new PackageInfo();
                        old.packageName = app.packageName;
                        old.setLongVersionCode(app.minVersionCode - 1);
                        shadowOf(activity.getPackageManager()).installPackage(old);
                    }
                    activity.downloadStateView.shareButton.performClick();
                    ExternalAppSelectView apps = (ExternalAppSelectView) activity.downloadStateView.externalAppCallback.payload;
                    apps.appList.performItemClick(null, apps.apps.indexOf(app), 0);
                    ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
                    idle(1);
                    if (close == 2) {
                        ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
                        idle(1);
                        Intent store = shadowOf(activity).getNextStartedActivity();
                        assertEquals(Intent.ACTION_VIEW, store.getAction());
                        assertEquals(app.installUrl, store.getDataString());
                    } else {
                        Intent handed = shadowOf(activity).getNextStartedActivity();
                        assertEquals(partner, activity.getPackageManager().resolveActivity(handed, 0).activityInfo.getComponentName());
                        assertEquals(2 - close, new JSONObject(handed.getStringExtra(Intent.EXTRA_TEXT)).getJSONArray("ImageList").length());
                    }
                } else {
                    activity.downloadStateView.closeButton.performClick();
                }
                idle(20);
                pullCable();
                plugInCamera();
                activity.handleResume();
                assertNull(activity.downloadStateView);
                assertEquals(View.GONE, activity.downloadStateContainer.getVisibility());
                if (close == 4) {
                    org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
                }
                SimulatedCamera.get().pressShutterButton();
                runUntil(() -> activity.downloadStateView != null && activity.downloadStateView.finishView.isShown());
            }
            // The last shot, with the phone's storage gone, failed: its row shows the failure mark,
            // and a tap on it tells why.
            ListView list = activity.downloadStateView.listView;
            assertEquals(List.of("header", "IMG_0011.JPG download_image_fail"), downloadRows(list));
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            assertEquals(View.VISIBLE, activity.downloadStateView.toastView.getVisibility());
            assertEquals(activity.getString(R.string.str_download_fail_save_low_storage_smartphone),
                    activity.downloadStateView.toastView.getText().toString());
        } finally {
            SimulatedCamera.get().setAutoTransferSetting(false);
        }
    }

    @Test
    public void aHomeThatGoesWithItsDownloadStateUpLeavesItsMessagesToTheNextHome() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        SimulatedCamera.get().setAutoTransferSetting(true);
        try {
            passWalkThrough();
            ActivityController<CCTopActivity> home = Robolectric.buildActivity(CCTopActivity.class).setup();
            plugInCamera();
            // A shot with the home in front brings its download state; with its finish view up, the
            // phone turns to dark mode and the home is made again, with none (the batch has ended).
            // With the cable pulled, its Images tile tells that no camera is connected.
            SimulatedCamera.get().pressShutterButton();
            runUntil(() -> home.get().downloadStateView != null && home.get().downloadStateView.finishView.isShown());
            RuntimeEnvironment.setQualifiers("+night");
            CCTopActivity again = home.recreate().get();
            assertNull(again.downloadStateView);
            pullCable();
            tapCameraTile(again, AppScreen.IMAGE);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(again.getString(R.string.str_connect_state_no_connected_camera),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString());
        } finally {
            SimulatedCamera.get().setAutoTransferSetting(false);
        }
    }

    /**
     * The download state's rows as drawn: "header" for a header with today's date and a time, or a
     * picture's name with its state mark (the mark's drawable, or "..." while its progress shows).
     */
    public static List<String> downloadRows(ListView list) {
        String today = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new java.util.Date());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView date = row.findViewById(R.id.download_header_date_text);
            android.widget.ImageView mark = row.findViewById(R.id.download_state_img_view);
            rows.add(date == null ? ((TextView) row.findViewById(R.id.download_cel_img_name_text)).getText() + " " + (mark.getVisibility() == View.VISIBLE
                    ? list.getResources().getResourceEntryName(shadowOf(mark.getDrawable()).getCreatedFromResId()) : "...")
                    : date.getText().toString().matches(java.util.regex.Pattern.quote(today) + " \\d\\d:\\d\\d:\\d\\d") ? "header" : date.getText().toString());
        }
        return rows;
    }

    /** Taps the home screen's camera tab, then the tile of the given screen. */
    public static boolean tapCameraTile(CCTopActivity top, AppScreen screen) {
        top.findViewById(R.id.top_tab_camera_button).performClick();
        CameraFunctionTabView functions = (CameraFunctionTabView) top.tabView;
        int tile = functions.visibleFunctions.indexOf(screen);
        assertTrue(tile >= 0);
        View cell = functions.getAdapter().getView(tile, null, functions);
        functions.performItemClick(cell, tile, tile);
        return cell.isEnabled();
    }

    private static int count(File directory) {
        String[] files = directory.list();
        return files == null ? 0 : files.length;
    }

    @Test
    public void helpOpensGuide() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        activity.onTabItemSelected(AppScreen.HELP, true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CCHelpHtmlGuideActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void operationLockLetsOneScreenOpenAtATime() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        activity.onTabItemSelected(AppScreen.SETTING, true);
        activity.onTabItemSelected(AppScreen.CONNECT_NEW_CAMERA, true);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Back on the home screen the lock is free again.
        activity.unlockOperation();
        activity.onTabItemSelected(AppScreen.CONNECT_NEW_CAMERA, true);
        assertEquals(CCSyvaRaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraFunctionWithoutCameraStartsNoScreen() throws Exception {
        passWalkThrough();
        CCTopActivity activity = startTop();

        activity.onTabItemSelected(AppScreen.IMAGE, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.operationLocked);
        // The home screen tells that no camera is connected.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_connect_state_no_connected_camera),
                ((TextView) dialog.findViewById(R.id.message_text)).getText().toString());
        dialog.findViewById(R.id.message_positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // The camera plugged in over USB with no BLE link: its Wi-Fi setting, made over that link, tells the same.
        plugInCamera();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the registration guide that a new camera opens
        }
        activity.unlockOperation();
        tapCameraTile(activity, AppScreen.CAMERA_WIFI_SETTING);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.str_connect_state_no_connected_camera),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString());
    }

    @Test
    public void aLinkOpensItsPageOnceAfterOk() {
        passWalkThrough();
        CCTopActivity activity = startTop();
        // The phone has a browser.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
        pages.addCategory(Intent.CATEGORY_DEFAULT);
        pages.addDataScheme("https");
        // and an app store, for a partner's app
        pages.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, pages);

        for (AppScreen link : new AppScreen[]{AppScreen.INSTRUCTION_MANUAL, AppScreen.APP_CTP, AppScreen.APP_WEBCAM, AppScreen.APP_IMAGE_CANON}) {
            activity.onTabItemSelected(link, true);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.message_positive_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(dialog.isShowing());
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void tabBarSwitchesTabViews() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        activity.tabSelectView.selectTab(CCTopActivity.TAB_CAMERA);
        assertTrue(activity.tabView instanceof CameraFunctionTabView);
        activity.tabSelectView.selectTab(CCTopActivity.TAB_APP);
        assertTrue(activity.tabView instanceof TopAppGridView);
        activity.tabSelectView.selectTab(CCTopActivity.TAB_HOME);
        assertTrue(activity.tabView instanceof HomeTabsLayout);
        assertEquals(CCTopActivity.TAB_HOME, AppPreferences.instance.preferences.getInt("TOP_TAB_TYPE", 0));
    }

    @Test
    public void newerFirmwareOnTheServerIsToldOfOnTheCameraCard() throws Exception {
        LocalServer server = LocalServer.start();
        try {
            // The firmware server offers a version newer than the camera's for its product.
            int productId = new EOSCamera(null).getProductId(SimulatedCamera.DEVICE_TYPE);
            String details = "firmware-release.example/rmds/ic/firmware/sim.xml";
            server.answer("GET", "firmware-release.example/rmds/ic/firmware/camera_urltable.xml", 200, "text/xml",
                    ("<firmwarelist><item id=\"" + Integer.toHexString(productId) + "\" version=\"99.0.0\"><url>https://"
                            + details + "</url></item></firmwarelist>").getBytes(StandardCharsets.UTF_8));
            server.answer("GET", details, 200, "text/xml",
                    "<firm><filesize>1024</filesize><firmware>SIM99.FIR</firmware></firm>".getBytes(StandardCharsets.UTF_8));
            passWalkThrough();
            CCTopActivity activity = startTop();

            // Once connected, the home screen asks the server about the camera.
            plugInCamera();
            CameraInfo camera = (CameraInfo) ConnectHistory.instance.getHistory().get(0);
            // It offers the download, which the user leaves for later.
            runUntil(() -> TaskHolder.currentMessageId() == MessageId.MSG_ID_TOP_FIRM_RELEASED);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.message_negative_btn).performClick();
            for (int i = 0; i < 100 && activity.settingBadge.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }

            assertEquals("99.0.0", camera.latestReleasedFirmVersion);
            assertEquals(View.VISIBLE, activity.settingBadge.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.top_camera_firm_up_notify_button).getVisibility());
        } finally {
            server.stop();
        }
    }
}
