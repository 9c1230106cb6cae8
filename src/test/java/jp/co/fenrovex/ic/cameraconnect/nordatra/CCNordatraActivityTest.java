package jp.co.fenrovex.ic.cameraconnect.nordatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.core.message.MessageId;
import app.image.TaskHolder;
import app.nordatra.CameraEventHandler;
import app.nordatra.FirmwareManager;
import app.scene.SceneController;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.SimulatedCamera;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityTest;
import localserver.LocalServer;

/**
 * Firmware update (job 18): opened for a registered camera from the app settings' camera list, the
 * screen asks the firmware server for the table of cameras, then for the details of this camera's
 * firmware; after the licence it downloads the firmware file and sends it to the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CCNordatraActivityTest {
    private static final String FOLDER = "firmware-release.example/rmds/ic/firmware/";
    /** A version newer than the simulated camera's own. */
    private static final String NEWER = "9.0.0";

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // The history is read again from this test's (empty) settings.
        ConnectHistory.instance.historyList = null;
    }

    @After
    public void tearDown() {
        server.stop();
        FirmwareManager.INSTANCE.reset();
        // The app's end (onTerminate, after each test) empties the event bus, while the send's
        // static handler keeps its mark of being registered: the next send registers it again.
        CameraEventHandler.INSTANCE.updateFlag = Boolean.FALSE;
        TaskHolder.getInstance().cancelAll();
        if (EOSCore.instance.camera != null) {
            EOSCore.instance.camera.disconnect();
            EOSCore.instance.camera = null;
        }
        // Unheard by the app, this disconnect leaves its USB detection off until a new scene.
        SceneController.instance.sceneId = 1;
        for (CCTopActivity top : CCTopActivity.instances) {
            EventBus.instance.removeListener(top);
        }
        CCTopActivity.instances.clear();
        ConnectHistory.instance.historyList = null;
    }

    /** A camera registered before, with firmware 1.0.0, that is not connected now. */
    private static CameraInfo registerCamera() {
        CameraInfo camera = ConnectHistory.create("EOS R9", "mine", "00:11:22:33:44:55", "123456",
                false, true, false, false, new Date(), 1, -2147482591, 0x32a1, "EOS-R9", "1.0.0",
                null, null, null, null, false, false);
        ConnectHistory.instance.addOrUpdate(camera);
        return camera;
    }

    /** The firmware server's table and details for the camera: version, file name and size. */
    private void offerFirmware(int productId, String version, String fileName, int size) {
        String id = String.format("%04x", productId);
        answerXml(FOLDER + "camera_urltable.xml", "<firmwarelist><item id=\"" + id + "\" version=\"" + version + "\">"
                + "<url>https://" + FOLDER + id + ".xml</url></item></firmwarelist>");
        answerXml(FOLDER + id + ".xml", "<firm><filesize>" + size + "</filesize><firmware>" + fileName + "</firmware>"
                + "<eula>https://firmware-release.example/eula.html</eula>"
                + "<changes>https://firmware-release.example/changes.html</changes></firm>");
    }

    private void answerXml(String path, String xml) {
        server.answer("GET", path, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** A firmware file: the model id, then the version at offset 16, as its header holds them. */
    private static byte[] firmwareFile(int modelId, String version) {
        ByteBuffer file = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        file.putInt(0, modelId);
        file.position(16);
        file.put(String.format("%-12s", version).getBytes(StandardCharsets.US_ASCII));
        return file.array();
    }

    private static ActivityController<CCTopActivity> startTop() {
        AppPreferences preferences = AppPreferences.instance;
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(true);
        ActivityController<CCTopActivity> top = Robolectric.buildActivity(CCTopActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    /** Settings' registered cameras, this camera's firmware update button. */
    private static ActivityController<CCNordatraActivity> openForCamera(CCTopActivity top) throws InterruptedException {
        top.unlockOperation();
        top.onTabItemSelected(AppScreen.SETTING_CAMERA_LIST, true);
        CCAppSettingActivity settings = Robolectric.buildActivity(CCAppSettingActivity.class,
                shadowOf(top).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView cameras = settings.findViewById(R.id.setting_registered_camera_list_view);
        View row = cameras.getAdapter().getView(0, null, cameras);
        View update = row.findViewById(R.id.setting_registered_camera_firmware_update_btn);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(CCNordatraActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CCNordatraActivity> screen = Robolectric.buildActivity(CCNordatraActivity.class, intent).setup();
        // The requests run on workers whose steps begin and end on the main thread.
        waitFor(() -> screen.get().releasedFirmInfo != null || TaskHolder.currentMessageId() != MessageId.MSG_ID_INVALID_VALUE);
        return screen;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void newerFirmwareIsDownloadedAndSentToTheCameraWhichThenRunsIt() throws Exception {
        ActivityController<CCTopActivity> top = startTop();
        CCTopActivityTest.plugInCamera();
        CameraInfo camera = (CameraInfo) ConnectHistory.instance.getHistory().get(0);
        byte[] firmware = firmwareFile(camera.modelId, NEWER);
        offerFirmware(camera.productId, NEWER, "FW900000.FIR", firmware.length);
        server.answer("GET", FOLDER + "FW900000.FIR", 200, "application/octet-stream", firmware);

        ActivityController<CCNordatraActivity> screen = openForCamera(top.get());
        CCNordatraActivity activity = screen.get();
        assertEquals(3, activity.step);
        assertEquals("Ver. " + SimulatedCamera.FIRMWARE_VERSION, text(activity.firmInfoView, R.id.nordatra_firm_info_current_ver_value));
        assertEquals("Ver. " + NEWER, text(activity.firmInfoView, R.id.nordatra_firm_info_latest_ver_value));

        // The cautions before the update are a page of the app's own.
        activity.firmInfoView.findViewById(R.id.nordatra_notes_button).performClick();
        String caution = shadowOf((WebView) activity.findViewById(R.id.nordatra_web_view)).getLastLoadedUrl();
        assertEquals("file:///android_res/raw/nordatra_caution.html", caution);
        activity.getResources().openRawResource(R.raw.nordatra_caution).close();

        // The download button shows the licence, whose agree button waits for the page.
        activity.firmInfoView.findViewById(R.id.nordatra_download_button).performClick();
        WebView page = (WebView) activity.descriptionView.view;
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        activity.descriptionView.button.performClick();
        waitFor(() -> activity.downloadComplete);
        assertEquals(NEWER, activity.firmFileInfo.name);

        // The camera is connected: its button sends the file, and the camera restarts with it.
        activity.progressView.cancelButton.performClick();
        waitFor(() -> activity.pendingRequest != null);
        assertEquals(activity.getString(R.string.str_nordatra_wait_camera_reboot), activity.progressView.countText.getText().toString());
        waitFor(() -> activity.step == 9);

        // Restarted, the camera comes back on the USB port. Closed, the update screen gives the
        // home screen back, which joins the camera again: it reports the new version.
        Context context = RuntimeEnvironment.getApplication();
        UsbDevice device = ((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList().values().iterator().next();
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        activity.progressView.nextButton.performClick();
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        top.pause().resume();
        CCTopActivityTest.plugInCamera();
        assertEquals(NEWER, EOSCore.instance.camera.firmwareVersion);
    }

    @Test
    public void aDownloadedFirmwareIsOfferedByTheHomeScreenWhichSendsItToTheCamera() throws Exception {
        // A firmware downloaded before, newer than the one that the other test may have installed;
        // the app's start reads its folder.
        String later = "9.1.0";
        FirmwareManager manager = FirmwareManager.INSTANCE;
        Files.write(new File(manager.firmwareDir, "FW910000.FIR").toPath(), firmwareFile(SimulatedCamera.DEVICE_TYPE, later));
        manager.firmwareEntries = manager.scanFirmwareFiles();
        CCTopActivity top = startTop().get();

        // Once the camera is connected, the home screen offers to send it; OK opens the sending.
        CCTopActivityTest.plugInCamera();
        waitFor(() -> TaskHolder.currentMessageId() == MessageId.MSG_ID_TOP_FIRM_UPDATE_READY);
        while (shadowOf(top).getNextStartedActivity() != null) {
            // the registration guide that the new camera opened
        }
        top.unlockOperation();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(CCNordatraActivity.class.getName(), intent.getComponent().getClassName());
        CCNordatraActivity activity = Robolectric.buildActivity(CCNordatraActivity.class, intent).setup().get();

        // The screen sends the file at once; the camera installs it and restarts, which ends the session.
        assertEquals(8, activity.step);
        waitFor(() -> activity.step == 9);
        assertNull(EOSCore.instance.camera);
    }

    @Test
    public void theVersionThatTheCameraRunsIsTheLatest() throws Exception {
        CameraInfo camera = registerCamera();
        offerFirmware(camera.productId, camera.firmwareVersion, "FW100000.FIR", 4096);

        CCNordatraActivity activity = openForCamera(startTop().get()).get();

        assertNull(activity.releasedFirmInfo);
        assertEquals(activity.getString(R.string.str_nordatra_using_latest_version), shownMessage());
        // Only the table was asked for, not the firmware's details.
        assertEquals(1, server.requests().stream().filter(request -> request.path.startsWith("/" + FOLDER)).count());
    }

    @Test
    public void aServerThatRefusesTheTableEndsWithAMessageThatClosesTheScreen() throws Exception {
        registerCamera();
        CCNordatraActivity activity = openForCamera(startTop().get()).get();

        assertNull(activity.releasedFirmInfo);
        assertEquals(MessageId.MSG_ID_NORDATRA_MESSAGE_CLOSE_SCREEN, TaskHolder.currentMessageId());
        assertEquals(activity.getString(R.string.str_nordatra_fail_access_server), shownMessage());
    }

    private static String shownMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString();
    }
}
