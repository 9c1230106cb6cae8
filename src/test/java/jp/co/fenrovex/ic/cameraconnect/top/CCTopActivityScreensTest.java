package jp.co.fenrovex.ic.cameraconnect.top;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.livestream.listener.StreamState;
import com.fenrovex.eos.CameraState;
import com.fenrovex.eos.SimulatedBleCamera;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;

/**
 * The screens that the launcher opens, looked at as a user would at a small and a large phone's size:
 * each is rendered (a picture of it under target/screens/) and the controls that its job needs are
 * shown, above 0 px and inside the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCTopActivityScreensTest {

    /** Robolectric's default screen (320x470) and a large phone's. */
    static final String[] SIZES = {"w320dp-h470dp", "w411dp-h891dp"};

    /** Sets the screen's size for the screens opened after this. */
    static void useSize(String size) {
        RuntimeEnvironment.setQualifiers(size);
    }

    @Test
    public void homeShowsItsCameraCardTabsAndTabContent() throws Exception {
        for (String size : SIZES) {
            useSize(size);
            CCTopActivityTest.passWalkThrough();
            CCTopActivity home = CCTopActivityTest.startTop();
            assertShown("home", home, R.id.top_camera_paging_view, R.id.top_tab_container,
                    R.id.top_tab_home_button, R.id.top_tab_camera_button, R.id.top_tab_app_button);
        }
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

    static void assertShown(String name, Activity activity, int... ids) throws Exception {
        assertShown(name, activity.getWindow().getDecorView(), ids);
    }

    /**
     * Renders the window under root and fails unless each view of ids is shown, above 0 px and inside
     * the window; a list, grid, scroll or web view larger than the window shows the part that fits.
     */
    static void assertShown(String name, View root, int... ids) throws Exception {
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
