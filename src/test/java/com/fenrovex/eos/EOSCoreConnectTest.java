package com.fenrovex.eos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The core started by the application finds the camera and connects to it the two ways the SDK
 * knows: over Wi-Fi (the UPnP search that the Wi-Fi state and the suspended core start, then
 * pairing by the MAC address the search reported) and over USB (an attached camera with the
 * vendor's still-image interface, connected by its product id once the phone may use it).
 */
@RunWith(RobolectricTestRunner.class)
public class EOSCoreConnectTest {
    private final EOSCore core = EOSCore.instance;
    private final List<CameraEventTask2> coreEvents = new ArrayList<>();
    private final CameraEventListener2 listener = (sender, event) -> coreEvents.add(event);

    @Before
    public void setUp() {
        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, listener);
    }

    @After
    public void tearDown() {
        EventBus.instance.removeListener(listener);
        if (core.camera != null) {
            core.camera.disconnect();
            core.camera = null;
        }
        core.suspendState.set(false);
        core.connectingState.set(false);
    }

    /** Runs the main looper (the core's event looper) until condition holds, at most ten seconds. */
    private static void runUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private List<?> detectedCameras() {
        for (CameraEventTask2 event : coreEvents) {
            if (event.value == 1 && event.target instanceof List && !((List<?>) event.target).isEmpty()) {
                return (List<?>) event.target;
            }
        }
        return null;
    }

    @Test
    public void theCameraFoundOverWifiIsPairedAndConnected() {
        assertTrue(core.started);
        Context context = RuntimeEnvironment.getApplication();
        // The camera's Wi-Fi is on (an earlier session's end took it off the network); the phone
        // joins a Wi-Fi network, and a screen lets the core search.
        SimulatedCamera.get().turnWifiOn();
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        shadowOf(Looper.getMainLooper()).idle();
        core.setSuspended(true);

        runUntil(() -> detectedCameras() != null);
        List<?> found = detectedCameras();
        assertNotNull(found);
        Map<?, ?> camera = (Map<?, ?>) found.get(0);
        assertEquals(SimulatedCamera.FRIENDLY_NAME, camera.get("EOS_DETECT_CAMERA_NAME"));
        String macAddress = (String) camera.get("EOS_DETECT_CAMERA_MAC_ADDRESS");
        assertEquals(SimulatedCamera.MAC_ADDRESS, macAddress);

        assertEquals(0, core.connect(macAddress, true, null).code);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(core.camera);
        assertTrue(core.camera.connected);
        assertEquals(SimulatedCamera.FRIENDLY_NAME, core.camera.cameraName);
        assertEquals(SimulatedCamera.DEVICE_TYPE, core.camera.modelId);
        assertEquals(SimulatedCamera.FIRMWARE_VERSION, core.camera.firmwareVersion);

        // Another address is not on this network.
        core.camera.disconnect();
        core.camera = null;
        assertFalse(core.connect("02:00:00:00:00:99", true, null).code == 0);
    }

    @Test
    public void aRestartedCoreHearsTheWifiStateOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // The application ends a started core before it starts it again.
        core.terminate();
        core.init(context);
        assertTrue(core.started);

        int registered = 0;
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION))) {
            if (receiver == core.wifiReceiver) {
                registered++;
            }
        }
        assertEquals(1, registered);
    }

    @Test
    public void anImageLinkCameraThatNoSearchFoundIsReportedAsNotFound() {
        assertTrue(core.started);
        // An "iml:" address names an ImageLink camera by the id the search reported.
        assertEquals(268435715, core.connect("iml:02:00:00:00:00:99", true, null).code);
        assertEquals(null, core.camera);
    }

    @Test
    public void theCameraOnUsbIsConnectedByItsProductId() {
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1193, SimulatedCamera.USB_PRODUCT_ID, 0, 0, 0,
                "Simulated", SimulatedCamera.FRIENDLY_NAME, "1.0", new UsbConfiguration[0], "", false, false, false,
                false, false).build(new IUsbSerialReader.Default());
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);

        core.requestUsbPermission(device);
        runUntil(() -> core.camera != null);
        assertNotNull(core.camera);
        assertTrue(core.camera.connected);
        assertEquals(Integer.toHexString(SimulatedCamera.USB_PRODUCT_ID), core.camera.usbId);
        assertEquals(SimulatedCamera.FRIENDLY_NAME, core.camera.cameraName);
        assertNotNull(EOSUSBAdapter.instance.getConnection());
    }
}
