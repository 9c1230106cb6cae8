package com.fenrovex.eos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import util.BleUtil;

/**
 * A session with the camera through the core the application started: its settings are read and
 * written, and the change that the camera then reports comes back as an event; the pictures on
 * its card are listed, downloaded, rated and deleted; a shutter release shoots a picture, which
 * the camera reports and the SDK adds to the listing. The camera's events reach the SDK the way
 * the library asks for them, through the core's event handler.
 */
@RunWith(RobolectricTestRunner.class)
public class EOSCameraSessionTest {
    private static final int AV = EOSProperty.EOS_PropID_Av;

    private final EOSCore core = EOSCore.instance;
    private EOSCamera camera;
    private final List<CameraEventTask2> events = new ArrayList<>();
    private final CameraEventListener2 listener = (sender, event) -> events.add(event);

    @Before
    public void setUp() {
        // The direct PTP/IP connection, as the app makes it to a camera it knows the address of.
        // The camera's Wi-Fi is on: an earlier session's end took it off the network.
        SimulatedCamera.get().turnWifiOn();
        EOSCore.applySetting(268435461, true);
        assertEquals(0, core.connect(SimulatedCamera.IP_ADDRESS, true, null).code);
        shadowOf(Looper.getMainLooper()).idle();
        camera = core.camera;
        assertNotNull(camera);
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, listener);
    }

    @After
    public void tearDown() {
        EventBus.instance.removeListener(listener);
        EOSCore.applySetting(268435461, false);
        if (camera != null) {
            camera.disconnect();
        }
        core.camera = null;
    }

    /** Runs the main looper and lets the command queue work until condition holds, at most ten seconds. */
    private static void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private CameraEventTask2 event(int value) {
        for (CameraEventTask2 event : new ArrayList<>(events)) {
            if (event.value == value) {
                return event;
            }
        }
        return null;
    }

    private static List<CameraItem> pictures(List<CameraItem> items) {
        List<CameraItem> pictures = new ArrayList<>();
        for (CameraItem item : items) {
            if (item.mediaType != 0) {
                pictures.add(item);
            }
        }
        return pictures;
    }

    @Test
    public void aSettingIsReadAndWrittenAndTheCameraReportsTheChange() {
        assertEquals(0, camera.requestProperty(AV, true, null).code);
        AsyncResult aperture = camera.getPropertyItem(AV);
        int wanted = EOSProperty.EOS_AV_8 == (Integer) aperture.getResult() ? EOSProperty.EOS_AV_4 : EOSProperty.EOS_AV_8;
        assertEquals(0, camera.setProperty(AsyncResult.create(AV, aperture.flags, wanted), true, null).code);
        assertEquals(0, camera.requestProperty(AV, true, null).code);
        assertEquals(wanted, camera.getPropertyItem(AV).getResult());

        // The setting changes on the camera itself (as its dial does): the camera reports it, the
        // SDK fetches the new value and tells the screens (event 38).
        events.clear();
        assertEquals(0, SDK.EdsSetPropertyData(camera.cameraRef, AV, 0, 9, EOSProperty.EOS_AV_11));
        runUntil(() -> event(38) != null && camera.getPropertyItem(AV).getResult().equals(EOSProperty.EOS_AV_11));
        assertNotNull(event(38));
        assertEquals(EOSProperty.EOS_AV_11, camera.getPropertyItem(AV).getResult());

        // A value that the camera doesn't offer is refused, and the setting stays.
        assertNotEquals(0, camera.setProperty(AsyncResult.create(AV, aperture.flags, 0x99), true, null).code);
        assertEquals(0, camera.requestProperty(AV, true, null).code);
        assertEquals(EOSProperty.EOS_AV_11, camera.getPropertyItem(AV).getResult());
    }

    @Test
    public void thePicturesOnTheCardAreListedDownloadedRatedAndDeleted() throws Exception {
        StorageVolume card = camera.volumes.get(0);
        assertEquals(0, camera.loadDirectoryTree(card).code);
        runUntil(() -> event(53) != null);
        List<CameraItem> pictures = pictures(((EOSItemDatabase) event(53).target).allItems);
        assertFalse(pictures.isEmpty());
        CameraItem picture = pictures.get(0);
        assertTrue(picture.fileName.endsWith(".JPG"));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        AtomicReference<CameraErrorCode> downloaded = new AtomicReference<>();
        assertEquals(0, camera.downloadToFile(picture, false, file.getPath(), downloaded::set).code);
        runUntil(() -> downloaded.get() != null);
        assertEquals(0, downloaded.get().code);
        byte[] jpeg = Files.readAllBytes(file.toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        events.clear();
        assertEquals(0, camera.setRating(3, picture).code);
        runUntil(() -> event(44) != null);
        assertEquals(picture, event(44).target);
        assertEquals(BleUtil.toPriority(3), picture.priority);

        DeleteDirectoryCommand delete = new DeleteDirectoryCommand(camera);
        delete.item = picture;
        assertEquals(0, TaskQueue.instance.executeAndWait(delete).code);
        EOSDirectoryTreeCommand listing = new EOSDirectoryTreeCommand(camera, card.handle, 0);
        assertEquals(0, TaskQueue.instance.executeAndWait(listing).code);
        for (Object left : listing.directoryItems) {
            assertNotEquals(picture.fileName, ((CameraItem) left).fileName);
        }
        assertEquals(pictures.size() - 1, pictures(new ArrayList<CameraItem>(listing.directoryItems)).size());
    }

    /** A completion handler made with the camera and a handler takes its command's response. */
    @Test
    public void aCompletionHandlerWithTheCameraAndAHandlerTakesTheResponse() {
        EOSDirectoryTreeCommand command = new EOSDirectoryTreeCommand(camera);
        command.listener = new DownloadCompletionHandler(camera, new Handler(Looper.getMainLooper()));
        assertEquals(0, TaskQueue.instance.executeAndWait(command).code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aShutterReleaseShootsAPictureThatTheCameraReports() {
        events.clear();
        assertEquals(0, camera.pressShutterButton(3, false, null).code);
        assertEquals(0, camera.pressShutterButton(0, false, null).code);
        runUntil(() -> event(42) != null);
        assertNotNull(event(42));
        CameraItem shot = (CameraItem) event(42).target;
        assertTrue(shot.fileName.startsWith("IMG_"));
        assertTrue(camera.getDatabase().allItems.contains(shot));
    }
}
