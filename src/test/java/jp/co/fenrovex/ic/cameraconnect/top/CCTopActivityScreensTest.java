package jp.co.fenrovex.ic.cameraconnect.top;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.fenrovex.eos.SimulatedBleCamera;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;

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
     * The home's message with no camera; with the USB camera, the home's camera tab (its first column
     * inside the window), the camera's date/time setting and the app settings; with the BLE camera
     * linked through the guide, the first page of the camera's Wi-Fi setting.
     */
    @Test
    public void messageSettingsCameraTabDateTimeAndCameraWifiShowTheirControls() throws Exception {
        for (String size : SIZES) {
            useSize(size);
            CCTopActivityTest.passWalkThrough();
            CCTopActivity home = CCTopActivityTest.startTop();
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
                // The grid takes the columns and side padding that its first measure works out at its
                // next layout (CameraFunctionTabView.onMeasure), which any later change of the screen brings.
                home.tabView.requestLayout();
                shadowOf(Looper.getMainLooper()).idle();
                assertShown("home-camera-tab", home, R.id.top_tab_container, R.id.top_button_text);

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
        try {
            CCTopActivity home = CCTopActivityBleTest.registerThroughTheGuide(
                    SimulatedBleCamera.install(RuntimeEnvironment.getApplication())).get();
            for (String size : SIZES) {
                useSize(size);
                assertShown("camera-wifi", CCTopActivityBleTest.open(home, AppScreen.CAMERA_WIFI_SETTING,
                        CCCameraWifiSettingActivity.class), R.id.camera_wifi_setting_start_next_button);
                home.unlockOperation();
            }
        } finally {
            CCTopActivityBleTest.forgetTheCamera();
        }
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
