package jp.co.fenrovex.ic.cameraconnect.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.SimulatedCamera;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

/**
 * Remote shooting, opened from the home screen's camera tab once a camera is connected: the
 * camera goes to remote mode and sends its live view to the phone, and the release button takes
 * a picture that the screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class CCCaptureActivityTest {
    private EOSCamera camera;

    @Before
    public void connectCamera() {
        // The phone is on the camera's network and joins it directly (PTP/IP).
        EOSCore.applySetting(268435461, true);
        assertEquals(0, EOSCore.instance.connect(SimulatedCamera.IP_ADDRESS, true, null).code);
        camera = EOSCore.instance.camera;
        waitFor(() -> camera.findCurrentVolume() != null && camera.getCameraMode() != 0);
    }

    @After
    public void disconnectCamera() {
        EOSCore.instance.disconnectCamera(camera);
        EOSCore.applySetting(268435461, false);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the capture screen from the home screen's capture function, up to its live view. */
    private ActivityController<CCCaptureActivity> openCaptureScreen() {
        AppPreferences preferences = AppPreferences.instance;
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(true);
        CCTopActivity top = Robolectric.buildActivity(CCTopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        top.onTabItemSelected(AppScreen.CAPTURE, true);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(top).getNextStartedActivity()) != null);
        assertEquals(CCCaptureActivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<CCCaptureActivity> controller = Robolectric.buildActivity(CCCaptureActivity.class, started[0]).setup();

        // The screen asks the camera for its live view; the camera then sends it to the phone.
        waitFor(() -> camera.getLiveViewStatus() != null && camera.getLiveViewStatus().outputDevice != 0);
        return controller;
    }

    @Test
    public void shootsFromTheLiveView() {
        ActivityController<CCCaptureActivity> controller = openCaptureScreen();

        // A tap on the release button: the camera takes a picture, and the new image joins the
        // screen's list of shots.
        CCCaptureActivity activity = controller.get();
        CCReleaseView releaseView = activity.findViewById(R.id.capture_release_view);
        releaseView.releaseButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        releaseView.releaseButton.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> activity.previewController.items.size() == 1);
        controller.pause().stop().destroy();
    }

    @Test
    public void aTapOnTheLiveViewFocusesThere() {
        ActivityController<CCCaptureActivity> controller = openCaptureScreen();
        // The live view joins the screen once the camera reports that it sends it.
        waitFor(() -> controller.get().liveView != null);
        View liveView = controller.get().liveView;
        float x = liveView.getWidth() / 2f;
        float y = liveView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        liveView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        liveView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A single tap is told from a double one once the double-tap time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        waitFor(() -> SimulatedCamera.get().focusPoint() != null);
        controller.pause().stop().destroy();
    }
}
