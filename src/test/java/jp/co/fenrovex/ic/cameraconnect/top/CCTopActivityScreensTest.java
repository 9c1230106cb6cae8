package jp.co.fenrovex.ic.cameraconnect.top;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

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

    @Test
    public void imagesAndCaptureShowTheirControls() throws Exception {
        for (String size : SIZES) {
            useSize(size);
            CCTopActivity.instances.clear();
            CCTopActivity home = CCTopActivityTest.startTopWithCamera();
            CCTopActivityTest.tapCameraTile(home, AppScreen.IMAGE);
            ActivityController<CCImageActivity> images = Robolectric.buildActivity(CCImageActivity.class, started(home)).setup();
            // The camera's images arrive from the SDK's worker thread.
            waitFor(() -> images.get().showingView.multiView != null
                    && images.get().showingView.multiView.recyclerView.getChildCount() > 0);
            assertShown("images", images.get(), R.id.cc_image_showing_view, R.id.image_toolbar_return_btn,
                    R.id.image_toolbar_select_btn, R.id.image_toolbar_setting_btn, R.id.image_jump_btn,
                    R.id.image_sort_btn, R.id.image_filter_btn);
            images.pause().stop().destroy();
            new CCTopActivityTest().unplugCamera();

            CCTopActivity.instances.clear();
            home = CCTopActivityTest.startTopWithCamera();
            CCTopActivityTest.tapCameraTile(home, AppScreen.CAPTURE);
            ActivityController<CCCaptureActivity> capture = Robolectric.buildActivity(CCCaptureActivity.class, started(home)).setup();
            // The live view joins the screen, sized to the camera's frames, once the camera sends them.
            View liveViewFrame = capture.get().findViewById(R.id.cc_capture_live_view_frame);
            waitFor(() -> capture.get().liveView != null && liveViewFrame.getHeight() > 0);
            assertShown("capture", capture.get(), R.id.cc_capture_live_view_frame, R.id.capture_release_view,
                    R.id.capture_still_movie_btn, R.id.cc_main_select_setting_view, R.id.capture_af_tracking_view,
                    R.id.capture_preview_img_btn);
            // In movie mode the record button shows beside the still/movie button.
            capture.get().stillMovieButton.performClick();
            View record = capture.get().findViewById(R.id.capture_record_button);
            waitFor(() -> record.getVisibility() == View.VISIBLE);
            assertShown("capture-movie", capture.get(), R.id.capture_release_view,
                    R.id.capture_record_button, R.id.capture_still_movie_btn, R.id.cc_main_select_setting_view,
                    R.id.capture_af_tracking_view, R.id.capture_preview_img_btn);
            capture.pause().stop().destroy();
            TaskHolder.getInstance().cancelAll();
            new CCTopActivityTest().unplugCamera();
        }
    }

    /** The screen that the home screen started, once the camera has switched to its mode. */
    private static Intent started(CCTopActivity home) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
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
