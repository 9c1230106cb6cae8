package com.fenrovex.eos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Pairing over Bluetooth LE: the scan finds a camera that waits to be paired, the app connects to
 * it, and once the session is complete the camera keeps the app's id and nickname and from then
 * on advertises that it is paired with this app.
 */
@RunWith(RobolectricTestRunner.class)
public class BleCameraPairingTest {
    private final BleCameraManager manager = BleCameraManager.instance;
    private SimulatedBleCamera camera;
    private BleConnection2 connection;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        camera = SimulatedBleCamera.install(context);
        camera.unpair();
        manager.init(context, "Phone");
    }

    @After
    public void tearDown() {
        // The camera goes out of reach, and the SDK's BLE manager (one for the process) forgets it.
        camera.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        manager.connectingDevice = null;
        manager.scanForCameras(false);
        manager.detectedCameras.clear();
        manager.connectedDevices.clear();
    }

    private static void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // the camera answers on its radio thread
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private BleConnection2 found() {
        return BleCameraManager.findDeviceByAddress(SimulatedBleCamera.ADDRESS, manager.detectedCameras);
    }

    @Test
    public void theCameraFoundByTheScanIsPairedWithTheApp() {
        manager.scanForCameras(true);
        runUntil(() -> found() != null);
        connection = found();
        assertNotNull(connection);
        assertTrue(connection.isPairable());
        assertFalse(connection.isPaired());

        // The app connects while its scan runs; the connection leaves the list of found cameras.
        manager.connect(connection);
        runUntil(() -> connection.isReady());
        assertTrue(connection.isReady());
        assertTrue(camera.isPaired());
        assertEquals("Phone", camera.getNickname());

        // Out of reach and back: the camera's advertisement now names this app.
        camera.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        manager.scanForCameras(false);
        manager.scanForCameras(true);
        runUntil(() -> found() != null);
        assertNotNull(found());
        assertTrue(found().isPaired());
        assertFalse(found().isPairable());
    }
}
