package com.fenrovex.eos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A live-view frame reaches the screens as event 57, carrying the picture and where it stands
 * under the names the screens read (zoomRect the magnified area, imageRect the picture's place on
 * the sensor, imageSize, zoomLevel): the core's frame thread fetches frames while the camera sends
 * live view to the application, and stops when it no longer does.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewFrameTest {
    private static final int TO_APPLICATION = 2;

    private final EOSCore core = EOSCore.instance;
    private EOSCamera camera;
    private final List<LiveViewFrame> frames = Collections.synchronizedList(new ArrayList<>());
    private final CameraEventListener2 listener = (sender, event) -> {
        if (event.value == 57) {
            frames.add((LiveViewFrame) event.target);
        }
    };

    @Before
    public void setUp() {
        // The direct PTP/IP connection, as the app makes it to a camera it knows the address of.
        // The camera's Wi-Fi is on: an earlier session's end took it off the network.
        SimulatedCamera.get().turnWifiOn();
        EOSCore.applySetting(268435461, true);
        assertEquals(0, core.connect(SimulatedCamera.IP_ADDRESS, true, null).code);
        shadowOf(Looper.getMainLooper()).idle();
        camera = core.camera;
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, listener);
    }

    @After
    public void tearDown() {
        EventBus.instance.removeListener(listener);
        EOSCore.applySetting(268435461, false);
        camera.disconnect();
        core.camera = null;
    }

    /** Runs the main looper while the command queue and the frame thread work, for at most timeMs. */
    private void runFor(long timeMs, BooleanSupplier until) {
        long end = System.currentTimeMillis() + timeMs;
        while (System.currentTimeMillis() < end && !until.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void framesCarryThePictureAndWhereItStandsWhileLiveViewIsOn() {
        // The live-view output devices (property 1280) are read as the camera's property event
        // has them read.
        assertEquals(0, camera.requestProperty(1280, true, null).code);

        assertEquals(0, camera.setLiveView(true, TO_APPLICATION, false, true, null).code);
        runFor(10000, () -> !frames.isEmpty());
        assertFalse(frames.isEmpty());
        LiveViewFrame frame = frames.get(0);
        assertNotNull(frame.jpegData);
        assertTrue(frame.jpegData.length > 0);
        assertEquals(new Rect(0, 0, 320, 240), frame.zoomRect);
        assertEquals(new Rect(0, 0, SimulatedCamera.Item.WIDTH, SimulatedCamera.Item.HEIGHT), frame.imageRect);
        assertEquals(320, frame.imageSize.width);
        assertEquals(240, frame.imageSize.height);
        assertEquals(1, frame.zoomLevel);

        assertEquals(0, camera.setLiveView(false, TO_APPLICATION, false, true, null).code);
        runFor(300, () -> false);
        frames.clear();
        runFor(600, () -> false);
        assertTrue(frames.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFrameDecodesItsOwnPictureAfterTheNextFrameHasArrived() {
        assertEquals(0, camera.requestProperty(1280, true, null).code);
        assertEquals(0, camera.setLiveView(true, TO_APPLICATION, false, true, null).code);
        runFor(10000, () -> frames.size() >= 2);
        assertEquals(0, camera.setLiveView(false, TO_APPLICATION, false, true, null).code);
        runFor(300, () -> false);
        assertTrue(frames.size() >= 2);

        // The camera's scene moves from one frame to the next. The decoders draw into one shared
        // bitmap, so the first picture is copied before the second decode.
        Bitmap first = frames.get(0).decodeImage();
        assertNotNull(first);
        first = first.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap second = frames.get(1).decodeImage();
        assertNotNull(second);
        assertFalse(first.sameAs(second));
    }

    @Test
    public void aLiveViewHeldByTheScreenSendsNoFramesAndStillLetsTheCoreStop() throws InterruptedException {
        assertEquals(0, camera.requestProperty(1280, true, null).code);
        assertEquals(0, camera.setLiveView(true, TO_APPLICATION, false, true, null).code);
        runFor(10000, () -> !frames.isEmpty());
        assertFalse(frames.isEmpty());

        // The capture screen holds the live view (request state 2) while it shows a setting.
        assertEquals(0, camera.setLiveViewState(2).code);
        runFor(300, () -> false);
        frames.clear();
        runFor(600, () -> false);
        assertTrue(frames.isEmpty());

        // Ending the core stops the frame thread even while the live view is held.
        Thread terminate = new Thread(core::terminate);
        terminate.start();
        terminate.join(5000);
        assertFalse(terminate.isAlive());
        assertFalse(core.started);
    }
}
