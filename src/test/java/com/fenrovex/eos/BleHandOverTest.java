package com.fenrovex.eos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Wi-Fi hand-over over BLE: the camera announces its access point on the hand-over control point;
 * the app reads SSID, password and security types and is then ready to join the camera's Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class BleHandOverTest {
    private final List<CameraEventTask2> cameraEvents = new ArrayList<>();
    private final CameraEventListener2 listener = (sender, event) -> cameraEvents.add(event);
    private BleConnection2 camera;

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        c.setValue(value);
        service.addCharacteristic(c);
        return c;
    }

    @After
    public void tearDown() {
        EventBus.instance.removeListener(listener);
        BleCameraManager.instance.connectedDevices.remove(camera);
    }

    @Test
    public void theAccessPointDataIsCollectedAndTheHandOverGetsReady() {
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, listener);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:99");
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(device);
        shadowOf(gatt).setGattCallback(BleCameraManager.instance.gattCallback);

        camera = new BleConnection2();
        camera.device = device;
        camera.gatt = gatt;
        camera.handler = new CameraHandler(Looper.getMainLooper());
        BleConnection handOver = new BleConnection();
        handOver.connection = camera;
        handOver.mainHandler = camera.handler;
        camera.bleConnection = handOver;
        BleCameraManager.instance.connectedDevices.add(camera);

        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("00020000-0000-1000-0000-d8492fffa821"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        handOver.firstDataChar = characteristic(service, "00020004-0000-1000-0000-d8492fffa821", read,
                "CAM_AP\u0000\u0000".getBytes(StandardCharsets.US_ASCII));
        handOver.secondDataChar = characteristic(service, "00020006-0000-1000-0000-d8492fffa821", read,
                "secret12".getBytes(StandardCharsets.US_ASCII));
        // security types 1 and 22, little-endian ints
        handOver.thirdDataChar = characteristic(service, "00020005-0000-1000-0000-d8492fffa821", read,
                new byte[]{1, 0, 0, 0, 22, 0, 0, 0});
        // control-point answer: op code, result, then TLVs IP address (0x10), BSSID (0x02), wait time (0x30),
        // the first two with their bytes in reverse order
        handOver.requestChar = characteristic(service, "00020002-0000-1000-0000-d8492fffa821",
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[]{
                        0x10, 0x01,
                        0x10, 4, 2, 1, (byte) 168, (byte) 192,
                        0x02, 6, 0x5F, 0x4E, 0x3D, 0x2C, 0x1B, 0x0A,
                        0x30, 1, 5});

        BleCameraManager.instance.gattCallback.onCharacteristicChanged(gatt, handOver.requestChar);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("192.168.1.2", handOver.cameraIpAddress);
        assertEquals("0A1B2C3D4E5F", handOver.cameraBssid);
        assertEquals("500", handOver.cameraWaitTime);
        assertEquals("CAM_AP", handOver.ssid);
        assertEquals("secret12", handOver.password);
        assertArrayEquals(new Integer[]{1, 22}, handOver.supportedOps);
        // 2: ready to start the hand-over, announced as event 18
        assertEquals(2, handOver.state);
        assertTrue(camera.pendingOps.isEmpty());
        assertEquals(1, cameraEvents.size());
        assertEquals(18, cameraEvents.get(0).value);
    }
}
