package jp.co.fenrovex.ic.cameraconnect.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import app.callbacks.WifiSetupStep;
import app.connect.ConnectHistory;
import app.core.message.MessageId;
import app.fcm.InAppNoticeManager;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import app.livestream.listener.StreamState;
import app.syvara.GuideStep;
import app.syvara.SelectCameraView;
import com.fenrovex.eos.CameraState;
import com.fenrovex.eos.SimulatedBleCamera;
import com.fenrovex.eos.SimulatedCamera;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CCSelectSettingView;
import jp.co.fenrovex.ic.cameraconnect.capture.CaptureParam;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.helpGuide.CCHelpHtmlGuideActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageLabelButton;
import jp.co.fenrovex.ic.cameraconnect.inAppNotice.CCInAppNoticeActivity;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;
import localserver.LocalServer;

/**
 * The screens that the launcher opens, looked at as a user would at a small and a large phone's size:
 * each is rendered (a picture of it under target/screens/) and the controls that its job needs are
 * shown, above 0 px and inside the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCTopActivityScreensTest {

    /** Robolectric's default screen (320x470) and a large phone's. */
    public static final String[] SIZES = {"w320dp-h470dp", "w411dp-h891dp"};

    /** Sets the screen's size for the screens opened after this. */
    public static void useSize(String size) {
        RuntimeEnvironment.setQualifiers(size);
    }

    /**
     * The home screen (its camera card, tab content and three tab buttons) and its message with no
     * camera; with the USB camera, the home's camera tab (its first column inside the window), the
     * camera's date/time setting and the app settings; with the BLE camera linked through the guide,
     * the first page of the camera's Wi-Fi setting and the password dialog of a secured network, whose
     * OK sets the network on the camera.
     */
    @Test
    public void homeMessageSettingsCameraTabDateTimeAndCameraWifiShowTheirControls() throws Exception {
        for (String size : SIZES) {
            useSize(size);
            CCTopActivityTest.passWalkThrough();
            CCTopActivity home = CCTopActivityTest.startTop();
            assertShown("home", home, R.id.top_camera_paging_view, R.id.top_tab_container,
                    R.id.top_tab_home_button, R.id.top_tab_camera_button, R.id.top_tab_app_button);
            home.onTabItemSelected(AppScreen.IMAGE, true);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog message = ShadowDialog.getLatestDialog();
            assertShown("message", message.getWindow().getDecorView(), R.id.message_text, R.id.message_positive_btn);
            message.findViewById(R.id.message_positive_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String size : SIZES) {
            useSize(size);
            CCTopActivity home = CCTopActivityTest.startTopWithCamera();
            try {
                home.findViewById(R.id.top_tab_camera_button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertShown("home-camera-tab", home, R.id.top_tab_container, R.id.top_button_text);
                // The camera's functions stand in four columns from the first layout on.
                assertEquals(4, ((CameraFunctionTabView) home.tabView).getNumColumns());

                home.onTabItemSelected(AppScreen.DATETIME_SETTING, true);
                assertShown("camera-date-time", CCTopActivityTest.openStarted(home), R.id.camset_date_setting_date_view,
                        R.id.camset_date_setting_time_view, R.id.camset_date_setting_area_view, R.id.summer_time_switch,
                        R.id.send_date_time_to_camera_button, R.id.camset_back_btn);
                home.unlockOperation();
                home.findViewById(R.id.top_setting_button).performClick();
                assertShown("app-settings", CCTopActivityTest.openStarted(home), R.id.setting_view, R.id.setting_list_item_text);
            } finally {
                new CCTopActivityTest().unplugCamera();
            }
        }
        // The USB camera's cable is pulled, or the app would join it again as it starts.
        CCTopActivityTest.pullCable();
        try {
            Context context = RuntimeEnvironment.getApplication();
            SimulatedBleCamera camera = SimulatedBleCamera.install(context);
            shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                    ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
            CCTopActivity home = CCTopActivityBleTest.registerThroughTheGuide(camera).get();
            for (String size : SIZES) {
                useSize(size);
                // The camera is on no network, so only OK can set HomeNet on it.
                camera.setNetwork(null);
                CCCameraWifiSettingActivity wifi = CCTopActivityBleTest.open(home, AppScreen.CAMERA_WIFI_SETTING,
                        CCCameraWifiSettingActivity.class);
                assertShown("camera-wifi", wifi, R.id.camera_wifi_setting_start_next_button);
                wifi.findViewById(R.id.camera_wifi_setting_start_next_button).performClick();
                ListView networks = wifi.findViewById(R.id.camera_wifi_select_wifi_list_view);
                CCTopActivityBleTest.runUntil(() -> networks.getAdapter().getCount() == 1);
                networks.performItemClick(networks.getChildAt(0), 0, 0);
                shadowOf(Looper.getMainLooper()).idle();
                Dialog password = ShadowDialog.getLatestDialog();
                assertShown("camera-wifi-password", password.getWindow().getDecorView(),
                        R.id.camera_wifi_password_text_input, R.id.message_positive_btn, R.id.message_negative_btn);
                ((EditText) password.findViewById(R.id.camera_wifi_password_text_input)).setText("home-pass");
                password.findViewById(R.id.message_positive_btn).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                wifi.findViewById(R.id.camera_wifi_setting_wifi_set_camera_button).performClick();
                CCTopActivityBleTest.runUntil(() -> wifi.currentStep == WifiSetupStep.COMPLETED);
                assertEquals("HomeNet", camera.getNetwork());
                wifi.findViewById(R.id.camera_wifi_setting_complete_button).performClick();
                CCTopActivityBleTest.runUntil(() -> !camera.isWifiOn());
                backHome(home, wifi);
                home.unlockOperation();
            }
        } finally {
            CCTopActivityBleTest.forgetTheCamera();
        }
    }

    /**
     * Notices (their list, a notice's detail), the help guide and the registration guide (models,
     * the BLE step, its completion page), opened from the home screen with the simulated BLE camera.
     */
    @Test
    @Config(shadows = FramedWebView.class)
    public void noticesHelpAndRegistrationGuideShowTheirControls() throws Exception {
        LocalServer server = LocalServer.start();
        try {
            server.answerJson("GET", "messages.example/v1/api/messages/topic/latest-datetime",
                    "{\"latestMessagesTime\":\"2026-12-01T10:00:00.000Z\"}");
            server.answerJson("GET", "notice-api.example/v1/api/messages/topic/" + InAppNoticeManager.languageTag(),
                    "{\"messages\":[{\"id\":\"n1\",\"type\":\"support_firmware\",\"title\":\"New firmware\","
                    + "\"message\":\"Version 1.1 is out.\",\"schedule\":\"2026-12-01T10:00:00.000Z\"}]}");
            for (String size : SIZES) {
                useSize(size);
                Context context = RuntimeEnvironment.getApplication();
                SimulatedBleCamera camera = SimulatedBleCamera.install(context);
                camera.pairWithAnotherApp();
                context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
                shadowOf((Application) context).grantPermissions(MultiHelper.permissionsOf(1));
                CCTopActivityTest.passWalkThrough();
                // The app starts on the phone, whose Bluetooth is on.
                RuntimeEnvironment.getApplication().onCreate();
                ActivityController<CCTopActivity> home = Robolectric.buildActivity(CCTopActivity.class).setup();
                CCTopActivity top = home.get();
                CCTopActivityBleTest.runUntil(() -> InAppNoticeManager.instance.notices.size() == 1);

                top.noticeButton.performClick();
                ActivityController<CCInAppNoticeActivity> noticeScreen =
                        Robolectric.buildActivity(CCInAppNoticeActivity.class, shadowOf(top).getNextStartedActivity()).setup();
                CCInAppNoticeActivity notices = noticeScreen.get();
                assertShown("notices", notices, R.id.in_app_notice_list_view, R.id.in_app_notice_close_btn,
                        R.id.in_app_notice_all_read_btn);
                ListView list = notices.listView.listView;
                list.performItemClick(list.getChildAt(0), 0, 0);
                shadowOf(Looper.getMainLooper()).idle();
                assertShown("notice-detail", notices, R.id.in_app_notice_detail_type_text, R.id.in_app_notice_detail_title,
                        R.id.in_app_notice_detail_message, R.id.in_app_notice_detail_date_text, R.id.in_app_notice_back_btn);
                notices.backButton.performClick();
                notices.closeButton.performClick();
                noticeScreen.pause().stop().destroy();
                home.pause().resume();

                top.onTabItemSelected(AppScreen.HELP, true);
                ActivityController<CCHelpHtmlGuideActivity> help =
                        Robolectric.buildActivity(CCHelpHtmlGuideActivity.class, shadowOf(top).getNextStartedActivity()).setup();
                assertShown("help-guide", help.get(), R.id.help_guide_webview, R.id.help_guide_html_close_button);
                help.get().findViewById(R.id.help_guide_html_close_button).performClick();
                assertTrue(help.get().isFinishing());
                help.pause().stop().destroy();
                home.pause().resume();

                top.findViewById(R.id.top_add_camera_button).performClick();
                ActivityController<CCSyvaRaActivity> guideScreen =
                        Robolectric.buildActivity(CCSyvaRaActivity.class, shadowOf(top).getNextStartedActivity()).setup();
                CCSyvaRaActivity guide = guideScreen.get();
                assertShown("guide-models", guide, R.id.conncetguide_select_camera_list, R.id.syvara_close_button);
                SelectCameraView models = (SelectCameraView) guide.viewStack.peek();
                int position = models.cameraIdsCopy.indexOf(SimulatedCamera.USB_PRODUCT_ID);
                models.cameraGrid.performItemClick(models.adapter.getView(position, null, models.cameraGrid), position, position);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(GuideStep.GUIDE_BLE_DETAIL, guide.currentStep);
                assertShown("guide-ble", guide, R.id.syvara_camera_operate_detail_view_detail_button,
                        R.id.syvara_camera_operate_detail_other_connection_button);
                // The user puts the camera in pairing, taps it in the list and confirms the link.
                camera.unpair();
                CCTopActivityBleTest.runUntil(() -> TaskHolder.currentMessageId() == MessageId.MSG_ID_CONNECTION_BLE_PAIRING_LIST);
                shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.camera_list_view)).performItemClick(0);
                CCTopActivityBleTest.runUntil(() -> TaskHolder.currentMessageId() == MessageId.MSG_ID_CONNECTION_BLE_CONNECTED);
                ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
                CCTopActivityBleTest.runUntil(() -> guide.currentStep == GuideStep.COMPLETED);
                assertShown("guide-completed", guide, R.id.syvara_connect_complete_ok_button);
                guide.findViewById(R.id.syvara_connect_complete_ok_button).performClick();
                assertTrue(guide.isFinishing());
                guideScreen.pause().stop().destroy();
                home.pause().stop().destroy();
                CCTopActivityBleTest.forgetTheCamera();
            }
        } finally {
            server.stop();
            // The next test reads the registered cameras again from its own settings.
            ConnectHistory.instance.historyList = null;
        }
    }

    /**
     * Stands for the phone's web view engine, which Robolectric's WebView lacks, in the one thing a
     * layout needs of it: it takes the frame that its parent gives it (a WebView hands its frame to
     * the engine, which Robolectric leaves out, so a web view stays 0x0 at 0,0).
     */
    @Implements(WebView.class)
    public static class FramedWebView extends ShadowWebView {
        @RealObject
        private WebView webView;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(ViewFrame.class, webView).setFrame(left, top, right, bottom);
        }
    }

    /** View's own setFrame, which the web view engine calls for a web view. */
    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    /**
     * With the simulated BLE camera registered through the guide, the home screen's camera tab opens the
     * GPS log (logging, send, back), GPS over BLE (the GPS-source row and the setting button, the guide's
     * frame not over them), live streaming's manual-input page (URL and key) and the BLE remote.
     */
    @Test
    public void gpsLiveStreamAndRemoteShowTheirControls() throws Exception {
        for (String size : SIZES) {
            useSize(size);
            SimulatedBleCamera camera = SimulatedBleCamera.install(RuntimeEnvironment.getApplication());
            camera.setNetwork("HomeNet");
            AppPreferences.instance.preferences.edit().putBoolean("DISP_LIVESTREAM_QUALITY_CAUTION", false).commit();
            CCTopActivity home = CCTopActivityBleTest.registerThroughTheGuide(camera).get();

            Activity gpsLog = openTile(home, AppScreen.GPS_LINK);
            assertShown("gps-log", gpsLog, R.id.gpslog_gps_logging_btn, R.id.gpslog_send_btn, R.id.gps_toolbar_home_back);
            backHome(home, gpsLog);

            Activity gpsBle = openTile(home, AppScreen.GPS_BLE);
            assertShown("gps-ble", gpsBle, R.id.gps_ble_location_camera_setting_item, R.id.gps_ble_setting_btn);
            assertFalse(gpsBle.findViewById(R.id.gps_ble_html_frame_view).isShown());
            backHome(home, gpsBle);

            Activity remote = openTile(home, AppScreen.BLE_REMOCON);
            assertShown("ble-remote", remote, R.id.cc_ble_remocon_activity_home_btn, R.id.cc_ble_remocon_rec_view,
                    R.id.remocon_play_btn, R.id.remocon_rec_btn);
            backHome(home, remote);

            CCLiveStreamActivity stream = (CCLiveStreamActivity) openTile(home, AppScreen.LIVE_STREAM);
            CCTopActivityBleTest.runUntil(() -> stream.screenState == StreamState.SELECT);
            stream.findViewById(R.id.livestream_select_manual_input_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertShown("live-stream-manual", stream, R.id.livestream_config_stream_url_input,
                    R.id.livestream_config_stream_key_input);
            backHome(home, stream);
            CCTopActivityBleTest.runUntil(() -> camera.getStreamState() == CameraState.NONE.code || !camera.isConnected());
            CCTopActivityBleTest.forgetTheCamera();
            new CCTopActivityTest().unplugCamera();
        }
    }

    /**
     * With the simulated camera plugged in over USB, Images (its grid, toolbar buttons, the jump, sort
     * and filter buttons, and the words of all its label buttons) and remote capture (live view,
     * release, still/movie, the setting row, AF tracking, preview, the live-view settings and back; in
     * movie mode also the record button, with the live view back; then with a setting's ruler open from
     * the row).
     */
    @Test
    public void imagesAndCaptureShowTheirControls() throws Exception {
        for (String size : SIZES) {
            useSize(size);
            CCTopActivity.instances.clear();
            CCTopActivity home = CCTopActivityTest.startTopWithCamera();
            CCTopActivityTest.tapCameraTile(home, AppScreen.IMAGE);
            ActivityController<CCImageActivity> images = Robolectric.buildActivity(CCImageActivity.class, started(home)).setup();
            // The camera's images arrive from the SDK's worker thread.
            CCTopActivityBleTest.runUntil(() -> images.get().showingView.multiView != null
                    && images.get().showingView.multiView.recyclerView.getChildCount() > 0);
            assertShown("images", images.get(), R.id.cc_image_showing_view, R.id.image_toolbar_return_btn,
                    R.id.image_toolbar_select_btn, R.id.image_toolbar_setting_btn, R.id.image_jump_btn,
                    R.id.image_sort_btn, R.id.image_filter_btn);
            // The jump, sort, filter, rating, save, delete and share buttons carry their words.
            for (int id : new int[]{R.id.image_jump_btn, R.id.image_sort_btn, R.id.image_filter_btn,
                    R.id.image_rating_btn, R.id.image_save_btn, R.id.image_delete_btn, R.id.image_share_btn}) {
                assertTrue(((CCImageLabelButton) images.get().findViewById(id)).labelText.getText().length() > 0);
            }
            images.pause().stop().destroy();
            new CCTopActivityTest().unplugCamera();

            CCTopActivity.instances.clear();
            home = CCTopActivityTest.startTopWithCamera();
            CCTopActivityTest.tapCameraTile(home, AppScreen.CAPTURE);
            ActivityController<CCCaptureActivity> capture = Robolectric.buildActivity(CCCaptureActivity.class, started(home)).setup();
            // The live view joins the screen, sized to the camera's frames, once the camera sends them.
            View liveViewFrame = capture.get().findViewById(R.id.cc_capture_live_view_frame);
            CCTopActivityBleTest.runUntil(() -> capture.get().liveView != null && liveViewFrame.getHeight() > 0);
            assertShown("capture", capture.get(), R.id.cc_capture_live_view_frame, R.id.capture_release_view,
                    R.id.capture_still_movie_btn, R.id.cc_main_select_setting_view, R.id.capture_af_tracking_view,
                    R.id.capture_preview_img_btn, R.id.capture_lv_setting_btn, R.id.capture_back_btn);
            // In movie mode the record button shows beside the still/movie button, and the live view
            // comes back once the camera has restarted it.
            capture.get().stillMovieButton.performClick();
            View record = capture.get().findViewById(R.id.capture_record_button);
            CCTopActivityBleTest.runUntil(() -> record.getVisibility() == View.VISIBLE && capture.get().liveView != null
                    && liveViewFrame.getHeight() > 0);
            assertShown("capture-movie", capture.get(), R.id.cc_capture_live_view_frame, R.id.capture_release_view,
                    R.id.capture_record_button, R.id.capture_still_movie_btn, R.id.cc_main_select_setting_view,
                    R.id.capture_af_tracking_view, R.id.capture_preview_img_btn);
            // With a ruler open (Av, then ISO from the same row) the row, the live-view settings and back
            // stay in the window; a tap on the open setting closes its panel.
            CCSelectSettingView row = capture.get().findViewById(R.id.cc_main_select_setting_view);
            row.findViewWithTag(CaptureParam.AV).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertShown("capture-av", capture.get(), R.id.scale_scroll_view, R.id.cc_main_select_setting_view,
                    R.id.capture_lv_setting_btn, R.id.capture_back_btn);
            row.findViewWithTag(CaptureParam.ISO).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(CaptureParam.ISO, capture.get().settingController.currentSetting);
            assertShown("capture-iso", capture.get(), R.id.scale_scroll_view, R.id.cc_main_select_setting_view,
                    R.id.capture_lv_setting_btn, R.id.capture_back_btn);
            row.findViewWithTag(CaptureParam.ISO).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(CaptureParam.NONE, capture.get().settingController.currentSetting);
            assertNull(capture.get().findViewById(R.id.scale_scroll_view));
            capture.pause().stop().destroy();
            TaskHolder.getInstance().cancelAll();
            new CCTopActivityTest().unplugCamera();
        }
    }

    /** Taps the camera tab's tile of the screen and opens the screen that the home screen starts. */
    private static Activity openTile(CCTopActivity home, AppScreen screen) throws Exception {
        CCTopActivityTest.tapCameraTile(home, screen);
        CCTopActivityBleTest.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return CCTopActivityTest.openStarted(home);
    }

    /** The screen closes and the home screen comes to the front again. */
    private static void backHome(CCTopActivity home, Activity screen) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        screen.finish();
        system.callActivityOnPause(screen);
        system.callActivityOnStop(screen);
        system.callActivityOnDestroy(screen);
        system.callActivityOnPause(home);
        system.callActivityOnResume(home);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that the home screen started, once the camera has switched to its mode. */
    private static Intent started(CCTopActivity home) {
        Intent[] started = new Intent[1];
        CCTopActivityBleTest.runUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        return started[0];
    }

    static void assertShown(String name, Activity activity, int... ids) throws Exception {
        assertShown(name, activity.getWindow().getDecorView(), ids);
    }

    /**
     * Renders the window under root and fails unless each view of ids is shown, above 0 px and inside
     * the window; a list, grid, scroll or web view larger than the window shows the part that fits.
     */
    public static void assertShown(String name, View root, int... ids) throws Exception {
        render(name, root);
        for (int id : ids) {
            View view = root.findViewById(id);
            String label = name + ": " + root.getResources().getResourceEntryName(id);
            assertTrue(label + " is not in the screen", view != null);
            assertTrue(label + " is not shown", view.isShown());
            assertTrue(label + " is " + view.getWidth() + "x" + view.getHeight() + " px",
                    view.getWidth() > 0 && view.getHeight() > 0);
            Rect visible = new Rect();
            assertTrue(label + " lies outside the window", view.getGlobalVisibleRect(visible));
            boolean scrolls = view instanceof AbsListView || view instanceof RecyclerView || view instanceof ScrollView
                    || view instanceof WebView;
            assertTrue(label + " shows " + visible.width() + "x" + visible.height() + " of " + view.getWidth() + "x"
                    + view.getHeight() + " px", scrolls
                    || (visible.width() == view.getWidth() && visible.height() == view.getHeight()));
        }
    }

    private static void render(String name, View root) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + "-" + root.getWidth() + "x" + root.getHeight() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
