package jp.co.fenrovex.ic.cameraconnect.nordatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.nio.charset.StandardCharsets;
import java.util.Date;

import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.core.message.MessageId;
import app.image.TaskHolder;
import app.nordatra.FirmwareManager;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import localserver.LocalServer;

/**
 * Firmware update (job 18): opened for a registered camera from the app settings' camera list, the
 * screen asks the firmware server for the table of cameras, then for the details of this camera's
 * firmware, and shows the camera's version, the version on offer and its size.
 */
@RunWith(RobolectricTestRunner.class)
public class CCNordatraActivityTest {
    private static final String TABLE = "firmware-release.example/rmds/ic/firmware/camera_urltable.xml";

    private LocalServer server;
    private CameraInfo camera;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // The history is read again from this test's (empty) settings.
        ConnectHistory.instance.historyList = null;
        camera = ConnectHistory.create("EOS R9", "mine", "00:11:22:33:44:55", "123456",
                false, true, false, false, new Date(), 1, -2147482591, 0x32a1, "EOS-R9", "1.0.0",
                null, null, null, null, false, false);
        ConnectHistory.instance.addOrUpdate(camera);
    }

    @After
    public void tearDown() {
        server.stop();
        FirmwareManager.INSTANCE.reset();
        TaskHolder.getInstance().cancelAll();
        ConnectHistory.instance.historyList = null;
    }

    private void answerXml(String path, String xml) {
        server.answer("GET", path, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** Home screen, settings' registered cameras, this camera's firmware update button. */
    private CCNordatraActivity openForCamera() throws InterruptedException {
        AppPreferences preferences = AppPreferences.instance;
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(true);
        CCTopActivity top = Robolectric.buildActivity(CCTopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        top.onTabItemSelected(AppScreen.SETTING_CAMERA_LIST, true);
        CCAppSettingActivity settings = Robolectric.buildActivity(CCAppSettingActivity.class,
                shadowOf(top).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView cameras = settings.findViewById(R.id.setting_registered_camera_list_view);
        View row = cameras.getAdapter().getView(0, null, cameras);
        row.findViewById(R.id.setting_registered_camera_firmware_update_btn).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(CCNordatraActivity.class.getName(), intent.getComponent().getClassName());
        CCNordatraActivity activity = Robolectric.buildActivity(CCNordatraActivity.class, intent).setup().get();
        // The requests run on workers whose steps begin and end on the main thread.
        for (int i = 0; i < 200 && activity.releasedFirmInfo == null && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String text(CCNordatraActivity activity, int id) {
        return ((TextView) activity.firmInfoView.findViewById(id)).getText().toString();
    }

    @Test
    public void newerFirmwareIsFoundAndOffered() throws Exception {
        answerXml(TABLE, "<firmwarelist><item id=\"32a1\" version=\"1.1.0\">"
                + "<url>https://firmware-release.example/rmds/ic/firmware/32a1.xml</url></item></firmwarelist>");
        answerXml("firmware-release.example/rmds/ic/firmware/32a1.xml", "<firm><filesize>52428800</filesize>"
                + "<firmware>FW110.FIR</firmware><eula>https://firmware-release.example/eula.html</eula>"
                + "<changes>https://firmware-release.example/changes.html</changes></firm>");

        CCNordatraActivity activity = openForCamera();

        assertNotNull(activity.releasedFirmInfo);
        assertEquals("1.1.0", activity.releasedFirmInfo.version);
        assertEquals(52428800, activity.releasedFirmInfo.fileSize);
        assertEquals(3, activity.step);
        assertEquals("Ver. 1.0.0", text(activity, R.id.nordatra_firm_info_current_ver_value));
        assertEquals("Ver. 1.1.0", text(activity, R.id.nordatra_firm_info_latest_ver_value));
        assertEquals("50.0 MB", text(activity, R.id.nordatra_firm_info_file_size_value));

        // The cautions before the update are a page of the app's own.
        activity.firmInfoView.findViewById(R.id.nordatra_notes_button).performClick();
        String page = shadowOf((WebView) activity.findViewById(R.id.nordatra_web_view)).getLastLoadedUrl();
        assertEquals("file:///android_res/raw/nordatra_caution.html", page);
        activity.getResources().openRawResource(R.raw.nordatra_caution).close();
    }

    @Test
    public void aServerThatRefusesTheTableEndsWithAMessageThatClosesTheScreen() throws Exception {
        CCNordatraActivity activity = openForCamera();
        for (int i = 0; i < 40 && TaskHolder.currentMessageId() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(activity.releasedFirmInfo);
        assertEquals(MessageId.MSG_ID_NORDATRA_MESSAGE_CLOSE_SCREEN, TaskHolder.currentMessageId());
        assertEquals(1, server.requests().size());
    }
}
