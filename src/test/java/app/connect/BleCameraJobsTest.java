package app.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.SimulatedBleCamera;
import com.fenrovex.eos.SimulatedCamera;
import com.fenrovex.eos.StartMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the app does with a paired camera over Bluetooth LE once its session is ready: the remote
 * (started in shooting mode, the release pressed and let go: the camera shoots, and the Wi-Fi
 * session open at the same time reports the new picture) and GPS (the phone's position sent to
 * the camera that asks for it).
 */
@RunWith(RobolectricTestRunner.class)
public class BleCameraJobsTest {
    private static final String BLE_CAMERA_ADDRESS = SimulatedBleCamera.ADDRESS;

    private final com.fenrovex.eos.BleCameraManager sdkBle = com.fenrovex.eos.BleCameraManager.instance;
    private final EOSCore core = EOSCore.instance;
    private SimulatedBleCamera camera;
    private BleConnection2 connection;
    private final List<CameraEventTask2> events = new ArrayList<>();
    private final CameraEventListener2 listener = (sender, event) -> events.add(event);

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        camera = SimulatedBleCamera.install(context);
        camera.unpair();
        sdkBle.init(context, "Phone");
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, listener);
        // Paired once, then found again as this app's camera and connected.
        connectToTheCamera();
        camera.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        sdkBle.scanForCameras(false);
        connectToTheCamera();
        assertTrue(connection.isPaired());
        CameraConnectManager.INSTANCE.setConnectingCamera(connection);
    }

    private void connectToTheCamera() {
        sdkBle.scanForCameras(true);
        runUntil(() -> com.fenrovex.eos.BleCameraManager.findDeviceByAddress(BLE_CAMERA_ADDRESS, sdkBle.detectedCameras) != null);
        connection = com.fenrovex.eos.BleCameraManager.findDeviceByAddress(BLE_CAMERA_ADDRESS, sdkBle.detectedCameras);
        assertNotNull(connection);
        sdkBle.connect(connection);
        runUntil(() -> connection.isReady());
        assertTrue(connection.isReady());
    }

    @After
    public void tearDown() {
        EventBus.instance.removeListener(listener);
        EOSCore.applySetting(268435461, false);
        if (core.camera != null) {
            core.camera.disconnect();
            core.camera = null;
        }
        // The camera goes out of reach, and the SDK's BLE manager (one for the process) forgets it.
        camera.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        sdkBle.connectingDevice = null;
        sdkBle.scanForCameras(false);
        sdkBle.detectedCameras.clear();
        sdkBle.connectedDevices.clear();
        CameraConnectManager.INSTANCE.bleController.connectingCamera = null;
    }

    private static void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private CameraItem addedItem() {
        for (CameraEventTask2 event : new ArrayList<>(events)) {
            if (event.value == 42) {
                return (CameraItem) event.target;
            }
        }
        return null;
    }

    @Test
    public void theRemoteReleaseShootsAPicture() {
        EOSCore.applySetting(268435461, true);
        assertEquals(0, core.connect(SimulatedCamera.IP_ADDRESS, true, null).code);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(BleCameraManager.getInstance().sendRemoteCommand(StartMode.REC_START));
        runUntil(() -> camera.getRemoteMode() == 4);
        assertEquals(4, camera.getRemoteMode());

        events.clear();
        CameraConnectManager.INSTANCE.sendBleRemoteShoot(3);
        shadowOf(Looper.getMainLooper()).idle();
        CameraConnectManager.INSTANCE.sendBleRemoteShoot(4);
        runUntil(() -> addedItem() != null);
        assertNotNull(addedItem());
        assertTrue(addedItem().fileName.startsWith("IMG_"));
    }

    @Test
    public void thePhonesPositionGoesToTheCameraThatAsksForIt() {
        Location location = new Location("gps");
        location.setLatitude(35.5);
        location.setLongitude(-139.25);
        location.setAltitude(12);
        location.setTime(1700000000000L);
        assertTrue(CameraConnectManager.INSTANCE.sendLocation(location));
        runUntil(() -> camera.getLastPosition() != null);
        double[] position = camera.getLastPosition();
        assertNotNull(position);
        assertEquals(35.5, position[0], 1e-4);
        assertEquals(-139.25, position[1], 1e-4);
        assertEquals(12, position[2], 1e-3);
    }
}
