package jp.co.fenrovex.ic.cameraconnect.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Switch;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.SimulatedCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import app.core.message.MessageId;
import app.image.TaskHolder;
import app.scene.SceneController;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityTest;

/**
 * Remote shooting, opened from the home screen's camera tab with the camera plugged in over USB:
 * the camera goes to remote mode and sends its live view to the phone; the screen takes pictures
 * and shows them in its preview, focuses and zooms where the live view is tapped, and records
 * movies.
 */
@RunWith(RobolectricTestRunner.class)
public class CCCaptureActivityTest {
    private CCTopActivity top;
    private EOSCamera camera;

    @Before
    public void plugInCamera() throws Exception {
        CCTopActivity.instances.clear();
        top = CCTopActivityTest.startTopWithCamera();
        camera = EOSCore.instance.camera;
        waitFor(() -> camera.findCurrentVolume() != null && camera.getCameraMode() != 0);
    }

    @After
    public void unplugCamera() {
        TaskHolder.getInstance().cancelAll();
        new CCTopActivityTest().unplugCamera();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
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

    /** Opens the capture screen from the home screen's capture function, up to its live view. */
    private ActivityController<CCCaptureActivity> openCaptureScreen() {
        top.onTabItemSelected(AppScreen.CAPTURE, true);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(top).getNextStartedActivity()) != null);
        assertEquals(CCCaptureActivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<CCCaptureActivity> controller = Robolectric.buildActivity(CCCaptureActivity.class, started[0]).setup();

        // The screen asks the camera for its live view; the camera then sends it to the phone.
        waitFor(() -> camera.getLiveViewStatus() != null && camera.getLiveViewStatus().outputDevice != 0);
        return controller;
    }

    /** A tap in the middle of the live view, at the time given. */
    private static void tap(View liveView, long at) {
        float x = liveView.getWidth() / 2f;
        float y = liveView.getHeight() / 2f;
        liveView.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        liveView.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A tap in the middle of the live view, where the camera then focuses; it returns once the
     * screen has the answer to its AF command (a later screen sends none while one is awaited) and
     * has let the AF go.
     */
    private static void focusByTouch(LiveView liveView) {
        Runnable hideSurface = showSurface(liveView);
        tap(liveView, SystemClock.uptimeMillis());
        // A single tap is told from a double one once the double-tap time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> SimulatedCamera.get().focusPoint() != null && SimulatedCamera.get().focused() && !CCReleaseView.afPending);
        // A second after the focus shows, the drawing lets the AF go and the screen's buttons work again.
        waitFor(() -> !SimulatedCamera.get().focused() && !CameraSettings.getInstance().isRecordingPaused);
        hideSurface.run();
    }

    /**
     * The window system gives the live view its surface, on which its own thread draws; the
     * runnable returned takes it away again.
     */
    private static Runnable showSurface(LiveView liveView) {
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(liveView).getFakeSurfaceHolder();
        List<SurfaceHolder.Callback> callbacks = new ArrayList<>(surface.getCallbacks());
        callbacks.forEach(callback -> callback.surfaceCreated(surface));
        surface.emitSurfaceChanged(surface.getRequestedFormat(), liveView.getWidth(), liveView.getHeight());
        return () -> callbacks.forEach(callback -> callback.surfaceDestroyed(surface));
    }

    /**
     * Each tap on the release button takes a picture, which joins the screen's list of shots; the
     * preview button then shows the newest shot and opens the preview: its picture, and both
     * shots in the strip.
     */
    private static CapturePreviewController twoShotsInThePreview(CCCaptureActivity activity) {
        CCReleaseView releaseView = activity.findViewById(R.id.capture_release_view);
        CapturePreviewController preview = activity.previewController;
        for (int shots = 1; shots <= 2; shots++) {
            releaseView.releaseButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            releaseView.releaseButton.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
            int taken = shots;
            waitFor(() -> preview.items.size() == taken && preview.previewItem == preview.items.get(0));
        }
        activity.previewImageButton.performClick();
        waitFor(() -> preview.currentBitmap != null);
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }

    @Test
    public void twoShotsFromTheLiveViewShowInItsPreview() {
        ActivityController<CCCaptureActivity> controller = openCaptureScreen();

        CapturePreviewController preview = twoShotsInThePreview(controller.get());
        assertEquals(View.VISIBLE, preview.imageView.getVisibility());
        assertEquals(preview.items.get(0), preview.currentItem);
        assertEquals(2, preview.thumbnailView.getChildCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void aTapOnTheLiveViewFocusesThere() {
        ActivityController<CCCaptureActivity> controller = openCaptureScreen();
        // The live view joins the screen once the camera reports that it sends it.
        waitFor(() -> controller.get().liveView != null);
        LiveView liveView = controller.get().liveView;
        // The live view is on show: its frames bring the camera's AF frame.
        waitFor(() -> camera.getAfInfo() != null);
        focusByTouch(liveView);
        controller.pause().stop().destroy();
    }

    @Test
    public void aDoubleTapZoomsTheLiveView() {
        ActivityController<CCCaptureActivity> controller = openCaptureScreen();
        CCCaptureActivity activity = controller.get();
        // The live view settings turn zoom by double tap on.
        activity.lvSettingButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Switch zoom = ShadowDialog.getLatestDialog().findViewById(R.id.lv_setting_zoom_lv).findViewById(R.id.lv_setting_list_ctrl_switch);
        zoom.performClick();
        ShadowDialog.getLatestDialog().cancel();

        long now = SystemClock.uptimeMillis();
        tap(activity.liveView, now);
        tap(activity.liveView, now + 100);
        waitFor(() -> Integer.valueOf(5).equals(camera.imageZoomProperty.getResult()));
        controller.pause().stop().destroy();
    }

    @Test
    public void afterATouchFocusTheRecordButtonStartsAMovieAndStopsIt() {
        ActivityController<CCCaptureActivity> controller = openCaptureScreen();
        CCCaptureActivity activity = controller.get();
        View recordButton = activity.findViewById(R.id.capture_record_button);
        assertEquals(View.GONE, recordButton.getVisibility());
        waitFor(() -> activity.liveView != null && camera.getAfInfo() != null);
        focusByTouch(activity.liveView);

        // The still/movie button puts the camera in movie mode, where the record button shows.
        activity.stillMovieButton.performClick();
        waitFor(() -> recordButton.getVisibility() == View.VISIBLE);
        assertTrue(activity.stillMovieButton.isSelected());
        // Once the camera has restarted its live view in movie mode, the live view is back in its
        // frame and no longer paused: on its surface it gets the camera's frames.
        waitFor(() -> activity.liveView != null && activity.liveView.getParent() == activity.findViewById(R.id.cc_capture_live_view_frame)
                && camera.getLiveViewStatus().requestState.get() != 2);
        Runnable hideSurface = showSurface(activity.liveView);
        waitFor(() -> activity.liveView.imageWidth > 0);
        hideSurface.run();

        for (int movie = 1; movie <= 2; movie++) {
            recordButton.performClick();
            waitFor(() -> camera.getRecordStatus() == 4 && recordButton.isSelected());
            // The button takes another tap once a second has passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            recordButton.performClick();
            waitFor(() -> camera.getRecordStatus() == 0 && !recordButton.isSelected());
        }

        // Back to stills, the record button goes.
        activity.stillMovieButton.performClick();
        waitFor(() -> recordButton.getVisibility() == View.GONE && !activity.stillMovieButton.isSelected());
        controller.pause().stop().destroy();
    }

    /**
     * From the running live view, the screen's back button closes remote capture and the home
     * shows; opened again, with the ISO ruler open, so does the phone's back key.
     */
    @Test
    public void backFromTheLiveViewShowsTheHome() {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        for (int time = 1; time <= 2; time++) {
            system.callActivityOnPause(top);
            ActivityController<CCCaptureActivity> controller = openCaptureScreen();
            CCCaptureActivity activity = controller.get();
            waitFor(() -> activity.liveView != null && camera.getLiveViewStatus().running);
            if (time == 1) {
                activity.findViewById(R.id.capture_back_btn).performClick();
            } else {
                CCSelectSettingView row = activity.findViewById(R.id.cc_main_select_setting_view);
                row.findViewWithTag(CaptureParam.ISO).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(CaptureParam.ISO, activity.settingController.currentSetting);
                activity.getOnBackPressedDispatcher().onBackPressed();
            }
            waitFor(activity::isFinishing);
            controller.pause().stop().destroy();
            system.callActivityOnResume(top);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, SceneController.instance.sceneId);
            assertFalse(top.isFinishing());
        }
    }

    /**
     * With the camera's own auto transfer on (its menu setting, read at the connection), the
     * camera tile's remote shooting asks first whether to stop it: No leaves the home free, Yes
     * opens the live view, and its back button returns to the home, free again; the second time,
     * two releases there show their pictures by name in the preview.
     */
    @Test
    public void withTheCamerasAutoTransferOnYesToItsStopOpensTheLiveView() throws Exception {
        SimulatedCamera.get().setAutoTransferSetting(true);
        try {
            CCTopActivityTest.pullCable();
            CCTopActivityTest.plugInCamera();
            camera = EOSCore.instance.camera;
            assertEquals(1, camera.getCameraMode());
            Instrumentation system = InstrumentationRegistry.getInstrumentation();
            for (int time = 1; time <= 2; time++) {
                system.callActivityOnPause(top);
                for (int answer : new int[]{R.id.message_negative_btn, R.id.message_positive_btn}) {
                    CCTopActivityTest.tapCameraTile(top, AppScreen.CAPTURE);
                    assertEquals(MessageId.MSG_ID_TOP_CYREREL_IS_ON, TaskHolder.currentMessageId());
                    ShadowDialog.getLatestDialog().findViewById(answer).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    assertEquals(answer == R.id.message_positive_btn, top.operationLocked);
                }
                Intent[] started = new Intent[1];
                waitFor(() -> (started[0] = shadowOf(top).getNextStartedActivity()) != null);
                ActivityController<CCCaptureActivity> controller = Robolectric.buildActivity(CCCaptureActivity.class, started[0]).setup();
                CCCaptureActivity activity = controller.get();
                waitFor(() -> activity.liveView != null && camera.getLiveViewStatus().running);
                if (time == 2) {
                    // The preview shows the newest shot by name, and both in its strip; its back
                    // button returns to the live view.
                    CapturePreviewController preview = twoShotsInThePreview(activity);
                    assertEquals("IMG_0006.JPG", preview.fileNameView.getText().toString());
                    assertEquals(List.of("IMG_0006.JPG", "IMG_0005.JPG"), List.of(preview.getFileName((CameraItem) preview.items.get(0)),
                            preview.getFileName((CameraItem) preview.items.get(1))));
                    activity.findViewById(R.id.capture_back_btn).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                }
                activity.findViewById(R.id.capture_back_btn).performClick();
                waitFor(activity::isFinishing);
                controller.pause().stop().destroy();
                system.callActivityOnResume(top);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(2, SceneController.instance.sceneId);
                assertFalse(top.operationLocked || top.operationInProgress);
            }
        } finally {
            SimulatedCamera.get().setAutoTransferSetting(false);
        }
    }
}
