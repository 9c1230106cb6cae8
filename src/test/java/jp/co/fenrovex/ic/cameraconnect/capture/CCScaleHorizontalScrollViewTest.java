package jp.co.fenrovex.ic.cameraconnect.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.SimulatedCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * The capture screen's scale picker (shutter speed, aperture, ISO): the screen shows the older
 * ruler views from its layouts (CCScaleHorizontalScrollView in portrait, CCScaleScrollView in
 * landscape), and the value under the ruler when the finger lifts is set on the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CCScaleHorizontalScrollViewTest {
    private static final int PROP_TV = 1030;

    private EOSCamera camera;

    @Before
    public void connectCamera() {
        // A direct Wi-Fi (PTP/IP) connection, as the app makes on the camera's network.
        // The camera's Wi-Fi is on: an earlier session's end took it off the network.
        SimulatedCamera.get().turnWifiOn();
        EOSCore.applySetting(268435461, true);
        assertEquals(0, EOSCore.instance.connect(SimulatedCamera.IP_ADDRESS, true, null).code);
        camera = EOSCore.instance.camera;
        assertTrue(camera != null && camera.connected);
        // The camera reports the speeds it offers, as at the start of a session (the simulated
        // camera doesn't yet: requests/sdk.md). It keeps its settings between tests, so each test
        // starts it at 1/60.
        EOSCamera.handlePropertyEvent(258, PROP_TV, 0, camera);
        waitFor(() -> camera.getPropertyItem(PROP_TV).getItemCount() > 1);
        cameraDialTurnedTo(0x70);
    }

    @After
    public void disconnectCamera() {
        // The screen is left open: pausing it stops live view (state 2), and the SDK's frame
        // thread then does not end when the application terminates (requests/sdk.md).
        EOSCore.instance.disconnectCamera(camera);
        EOSCore.applySetting(268435461, false);
    }

    private Object shutterSpeed() {
        return camera.getPropertyItem(PROP_TV) == null ? null : camera.getPropertyItem(PROP_TV).getResult();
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

    private static View openShutterSpeedScale() {
        CCCaptureActivity activity = Robolectric.buildActivity(CCCaptureActivity.class).setup().get();
        activity.settingController.showSetting(CaptureParam.TV);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.scale_scroll_view);
    }

    private static void touch(View ruler, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10f, 10f, 0);
        ruler.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void valueUnderTheRulerIsSetOnTheCameraWhenTheFingerLifts() {
        CCScaleHorizontalScrollView ruler = (CCScaleHorizontalScrollView) openShutterSpeedScale();
        assertEquals(0x70, shutterSpeed());

        touch(ruler, MotionEvent.ACTION_DOWN);
        ruler.scrollTo(ruler.scaleView.positionOf(0x80), 0);
        touch(ruler, MotionEvent.ACTION_UP);

        waitFor(() -> Integer.valueOf(0x80).equals(shutterSpeed()));
        assertEquals(0x80, ruler.currentIndex);
    }

    @Test
    public void aFlingSetsTheValueWhereTheRulerComesToRest() {
        CCScaleHorizontalScrollView ruler = (CCScaleHorizontalScrollView) openShutterSpeedScale();
        int start = ruler.getScrollX();

        // A quick swipe to the left: the ruler goes on moving after the finger lifts.
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 4; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + step * 10, action, 300f - step * 60, 10f, 0);
            ruler.dispatchTouchEvent(event);
            event.recycle();
        }
        assertTrue(ruler.flinging);

        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return !ruler.flinging;
        });
        assertTrue(ruler.getScrollX() > start);
        assertTrue(ruler.currentIndex != 0x70);
        waitFor(() -> Integer.valueOf(ruler.currentIndex).equals(shutterSpeed()));
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheVerticalRulerSetsTheValueOnceTheDragSettles() {
        CCScaleScrollView ruler = (CCScaleScrollView) openShutterSpeedScale();
        int target = ruler.scaleView.positionOf(0x80);

        // The drag is still moving when the finger lifts; its last small step applies the value.
        touch(ruler, MotionEvent.ACTION_DOWN);
        ruler.scrollTo(0, target);
        touch(ruler, MotionEvent.ACTION_UP);
        ruler.scrollTo(0, target + 1);

        waitFor(() -> Integer.valueOf(0x80).equals(shutterSpeed()));
    }

    @Test
    public void offScaleValuesMapToTheNearestTick() {
        TickRulerView scale = ((CCScaleHorizontalScrollView) openShutterSpeedScale()).scaleView;

        // A value between two ticks shows at the nearer one, the lower one on a tie.
        assertEquals(scale.positionOf(0x70), scale.positionOf(0x74));
        assertEquals(scale.positionOf(0x88), scale.positionOf(0x90));
        // A scroll before the first or past the last tick picks the end value.
        assertEquals(0x58, scale.valueAt(-100));
        assertEquals(0x88, scale.valueAt(100000));
    }

    private void cameraDialTurnedTo(int value) {
        camera.setProperty(AsyncResult.create(PROP_TV, 3, value), false, null);
        waitFor(() -> Integer.valueOf(value).equals(shutterSpeed()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraChangesMoveTheRulerOnlyWhileNoFingerIsOnIt() {
        CCScaleHorizontalScrollView ruler = (CCScaleHorizontalScrollView) openShutterSpeedScale();

        cameraDialTurnedTo(0x60);
        assertEquals(ruler.scaleView.positionOf(0x60), ruler.getScrollX());

        // During a touch the camera's new value does not move the ruler, and on lifting the
        // value under the finger is set on the camera.
        touch(ruler, MotionEvent.ACTION_DOWN);
        cameraDialTurnedTo(0x78);
        assertEquals(ruler.scaleView.positionOf(0x60), ruler.getScrollX());
        touch(ruler, MotionEvent.ACTION_UP);
        waitFor(() -> Integer.valueOf(0x60).equals(shutterSpeed()));
    }
}
