package com.fenrovex.eos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the camera reports besides its settings: a command that fails reaches the screens as the
 * camera's error event (34), with the error and the camera that ran the command (a thumbnail
 * download that was cancelled, 41222, is none); a camera that shuts down is dropped by the core's
 * event poll, which announces it as core event 3.
 */
@RunWith(RobolectricTestRunner.class)
public class EOSCameraEventsTest {
    private final List<CameraEventTask2> events = new ArrayList<>();
    private final List<Object> senders = new ArrayList<>();
    private final CameraEventListener2 listener = (sender, event) -> {
        senders.add(sender);
        events.add(event);
    };

    @Before
    public void setUp() {
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, listener);
        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, listener);
    }

    @After
    public void tearDown() {
        EventBus.instance.removeListener(listener);
    }

    @Test
    public void aFailedCommandIsTheCameraErrorEvent34() {
        EOSCamera camera = new EOSCamera(null);
        BaseCameraCommand command = new BaseCameraCommand(camera);
        CameraErrorCode error = new CameraErrorCode(268435473);
        EOSCamera.notifyErrorIfNeeded(error, command);

        assertEquals(1, events.size());
        assertEquals(34, events.get(0).value);
        assertSame(error, events.get(0).target);
        assertSame(camera, senders.get(0));
    }

    @Test
    public void aCancelledThumbnailDownloadIsNoErrorEvent() {
        EOSCamera camera = new EOSCamera(null);
        BaseCameraCommand command = new EOSDownloadThumbCommand(camera, null);
        EOSCamera.notifyErrorIfNeeded(new CameraErrorCode(41222), command);

        assertTrue(events.isEmpty());
    }

    @Test
    public void aCameraThatShutsDownIsDroppedByTheEventPollAndAnnounced() {
        EOSCore core = EOSCore.instance;
        // The camera's Wi-Fi is on: an earlier session's end took it off the network.
        SimulatedCamera.get().turnWifiOn();
        EOSCore.applySetting(268435461, true);
        try {
            assertEquals(0, core.connect(SimulatedCamera.IP_ADDRESS, true, null).code);
            shadowOf(Looper.getMainLooper()).idle();
            EOSCamera camera = core.camera;
            assertNotNull(camera);
            events.clear();
            senders.clear();

            // The library reports the camera's shutdown (state event 769) to the handler that
            // connect registered.
            EOSCamera.handleCameraStateEvent(769, 0, camera);
            // The core polls every 500 ms on its event looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

            assertNull(core.camera);
            assertFalse(camera.connected);
            int lost = -1;
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).value == 3 && senders.get(i) == core) {
                    lost = i;
                }
            }
            assertTrue(lost >= 0);
            assertSame(camera, events.get(lost).target);
        } finally {
            EOSCore.applySetting(268435461, false);
            core.camera = null;
        }
    }
}
