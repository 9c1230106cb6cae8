package com.fenrovex.eos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The BLE camera: cameras found by the scan (advertisement parsing and which ones are listed) and
 * the GATT request queue that every BLE job (hand-over, remote control, GPS, live stream) goes
 * through.
 */
@RunWith(RobolectricTestRunner.class)
public class BleConnection2Test {
    private static final UUID SESSION_CP = UUID.fromString("0001000a-0000-1000-0000-d8492fffa821");

    private final List<CameraEventTask2> coreEvents = new ArrayList<>();
    private final CameraEventListener2 listener = (sender, event) -> coreEvents.add(event);

    @Before
    public void setUp() {
        BleCameraManager manager = BleCameraManager.instance;
        manager.context = RuntimeEnvironment.getApplication();
        manager.uiHandler = new CameraHandler(Looper.getMainLooper());
        manager.detectedCameras.clear();
        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, listener);
    }

    @After
    public void tearDown() {
        EventBus.instance.removeListener(listener);
        BleCameraManager.instance.detectedCameras.clear();
    }

    /** Manufacturer data 425: organization 1, USB product id (little endian), app UUID (reversed). */
    private static ScanResult advertisement(String address, int productId, UUID appUuid) {
        byte[] data = new byte[19];
        data[0] = 1;
        data[1] = (byte) productId;
        data[2] = (byte) (productId >> 8);
        java.nio.ByteBuffer uuid = java.nio.ByteBuffer.allocate(16);
        uuid.putLong(appUuid.getMostSignificantBits()).putLong(appUuid.getLeastSignificantBits());
        byte[] uuidBytes = uuid.array();
        for (int i = 0; i < 16; i++) {
            data[3 + i] = uuidBytes[15 - i];
        }
        byte[] record = new byte[data.length + 4];
        record[0] = (byte) (data.length + 3);
        record[1] = (byte) 0xFF;
        record[2] = (byte) 0xA9;
        record[3] = 0x01;
        System.arraycopy(data, 0, record, 4, data.length);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0L);
    }

    @Test
    public void aCameraAskingForPairingIsListedAndAnnounced() {
        BleScanCallback scan = new BleScanCallback(BleCameraManager.instance);
        scan.onScanResult(1, advertisement("00:11:22:33:44:55", 0x32a1, new UUID(0L, 0L)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, BleCameraManager.instance.detectedCameras.size());
        BleConnection2 camera = (BleConnection2) BleCameraManager.instance.detectedCameras.get(0);
        assertEquals("00:11:22:33:44:55", camera.address);
        assertEquals("32a1", camera.getProductIdHex());
        assertTrue(camera.isPairable());
        assertFalse(camera.isPaired());
        // core event 7: a BLE camera was detected (what the connection screens wait for)
        assertEquals(1, coreEvents.size());
        assertEquals(7, coreEvents.get(0).value);
        assertEquals(camera, coreEvents.get(0).target);

        // the same camera seen again only has its status refreshed
        scan.onScanResult(1, advertisement("00:11:22:33:44:55", 0x32a1, new UUID(0L, 0L)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BleCameraManager.instance.detectedCameras.size());
    }

    @Test
    public void aCameraPairedWithAnotherAppIsNotListed() {
        EOSCore.instance.initiatorGuid = "12345678-1234-1234-1234-1234567890ab";
        try {
            BleScanCallback scan = new BleScanCallback(BleCameraManager.instance);
            scan.onScanResult(1, advertisement("00:11:22:33:44:66", 0x32a1,
                    UUID.fromString("87654321-4321-4321-4321-ba0987654321")));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(BleCameraManager.instance.detectedCameras.isEmpty());

            // the camera paired with this app (same last four digits of the GUID) is listed
            scan.onScanResult(1, advertisement("00:11:22:33:44:77", 0x32a1,
                    UUID.fromString("00000000-0000-0000-0000-0000000090ab")));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, BleCameraManager.instance.detectedCameras.size());
            assertTrue(((BleConnection2) BleCameraManager.instance.detectedCameras.get(0)).isPaired());
        } finally {
            EOSCore.instance.initiatorGuid = null;
        }
    }

    /** A GATT link whose writes reach the camera but whose answers come only when the test says so. */
    private static BleConnection2 linkedCamera(List<byte[]> written) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:88");
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(device);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(c.getValue().clone());
            }
        });
        BleConnection2 camera = new BleConnection2();
        camera.device = device;
        camera.gatt = gatt;
        return camera;
    }

    private static BluetoothGattCharacteristic writableCharacteristic() {
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("00010000-0000-1000-0000-d8492fffa821"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(SESSION_CP,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    @Test
    public void requestsGoToTheCameraOneAtATimeInOrder() {
        List<byte[]> written = new ArrayList<>();
        List<Integer> answered = new ArrayList<>();
        BleConnection2 camera = linkedCamera(written);
        BluetoothGattCharacteristic cp = writableCharacteristic();

        assertTrue(camera.write(new GattRequest(cp, (status, data) -> answered.add(1)), new byte[]{1}));
        assertTrue(camera.write(new GattRequest(cp, (status, data) -> answered.add(2)), new byte[]{2}));
        // the second request waits until the camera answered the first
        assertEquals(1, written.size());
        assertArrayEquals(new byte[]{1}, written.get(0));

        camera.completeOperation(cp, BluetoothGatt.GATT_SUCCESS);
        assertEquals(List.of(1), answered);
        assertEquals(2, written.size());
        assertArrayEquals(new byte[]{2}, written.get(1));

        camera.completeOperation(cp, BluetoothGatt.GATT_SUCCESS);
        assertEquals(List.of(1, 2), answered);
        assertTrue(camera.pendingOps.isEmpty());
        assertFalse(camera.busy);
    }

    @Test
    public void status137SendsTheSameRequestAgain() {
        List<byte[]> written = new ArrayList<>();
        List<Integer> statuses = new ArrayList<>();
        BleConnection2 camera = linkedCamera(written);
        BluetoothGattCharacteristic cp = writableCharacteristic();

        camera.write(new GattRequest(cp, (status, data) -> statuses.add(status)), new byte[]{7});
        camera.completeOperation(cp, 137);
        // not answered yet: written a second time
        assertTrue(statuses.isEmpty());
        assertEquals(2, written.size());
        assertArrayEquals(new byte[]{7}, written.get(1));

        camera.completeOperation(cp, BluetoothGatt.GATT_FAILURE);
        assertEquals(List.of(BluetoothGatt.GATT_FAILURE), statuses);
    }

    @Test
    public void aRequestThatCannotStartIsAnsweredAsFailed() {
        List<Integer> statuses = new ArrayList<>();
        BleConnection2 camera = new BleConnection2();
        BluetoothGattCharacteristic cp = writableCharacteristic();

        // no GATT link: nothing can be written, the request is answered at once
        camera.write(new GattRequest(cp, (status, data) -> statuses.add(status)), new byte[]{1});
        assertEquals(List.of(BluetoothGatt.GATT_FAILURE), statuses);
        assertTrue(camera.pendingOps.isEmpty());
        assertNull(camera.timeoutTask);
    }
}
