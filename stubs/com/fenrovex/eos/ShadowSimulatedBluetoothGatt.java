/*
 * Differs from Robolectric's GATT shadow only on links to the simulated camera: discovery, reads,
 * writes and disconnects are posted to the camera's radio thread, where the callback runs and the
 * camera acts, and the camera calls back to bring the link up, drop it or deliver a changed value.
 */
package com.fenrovex.eos;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/**
 * Stand-in for the phone's GATT client towards the simulated Bluetooth LE camera
 * ({@link SimulatedBleCamera}), which can't be had here: Robolectric's GATT shadow, whose reads,
 * writes and subscriptions on a link to the simulated camera reach the camera and are answered
 * on the camera's radio thread, as the Bluetooth stack answers on its own thread. Links to
 * any other device behave as Robolectric's shadow.
 */
@Implements(BluetoothGatt.class)
public class ShadowSimulatedBluetoothGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;

    private boolean simulated() {
        return SimulatedBleCamera.isCamera(gatt.getDevice());
    }

    private static SimulatedBleCamera camera() {
        return SimulatedBleCamera.get();
    }

    /** The camera accepted the connection. */
    void simulateConnected() {
        connect();
    }

    /** The camera ended the link with the given status. */
    void remoteDisconnected(int status) {
        BluetoothGattCallback callback = getGattCallback();
        if (callback != null && isConnected()) {
            close();
            callback.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** A notification or indication of the camera: the characteristic takes the value and the app is told. */
    void deliverChanged(UUID uuid, byte[] value) {
        BluetoothGattCallback callback = getGattCallback();
        if (callback == null || !isConnected()) {
            return;
        }
        for (BluetoothGattService service : getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                characteristic.setValue(value);
                callback.onCharacteristicChanged(gatt, characteristic, value);
                return;
            }
        }
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (!simulated()) {
            return super.discoverServices();
        }
        camera().post(() -> super.discoverServices());
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!simulated()) {
            return super.readCharacteristic(characteristic);
        }
        if (characteristic == null || characteristic.getService() == null
                || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            return false;
        }
        SimulatedBleCamera camera = camera();
        camera.post(() -> {
            characteristic.setValue(camera.read(characteristic.getUuid()));
            super.readCharacteristic(characteristic);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!simulated()) {
            return super.writeCharacteristic(characteristic);
        }
        if (characteristic == null || characteristic.getService() == null
                || (characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            return false;
        }
        byte[] value = characteristic.getValue() != null ? characteristic.getValue().clone() : new byte[0];
        // A write without response gets no onCharacteristicWrite here, unlike Android, which also
        // reports such writes once they are sent.
        boolean answered = characteristic.getWriteType() != BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        SimulatedBleCamera camera = camera();
        camera.post(() -> {
            // A write without response gets no answer from the camera; one turned away is not acted on.
            boolean refused = answered && camera.refusesWrite();
            if (answered) {
                BluetoothGattCallback callback = getGattCallback();
                if (callback != null) {
                    callback.onCharacteristicWrite(gatt, characteristic, refused ? 137 : BluetoothGatt.GATT_SUCCESS);
                }
            }
            if (!refused) {
                camera.onWrite(characteristic.getUuid(), value);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        if (!simulated()) {
            return super.writeCharacteristic(characteristic, value, writeType);
        }
        // Unlike Android's three-argument write, which leaves the characteristic's stored value
        // alone, this stub copies the value and write type into the characteristic.
        characteristic.setValue(value);
        characteristic.setWriteType(writeType);
        return writeCharacteristic(characteristic) ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (!simulated()) {
            return super.writeDescriptor(descriptor);
        }
        if (descriptor == null || descriptor.getCharacteristic() == null) {
            return false;
        }
        byte[] value = descriptor.getValue() != null ? descriptor.getValue().clone() : new byte[0];
        SimulatedBleCamera camera = camera();
        camera.post(() -> {
            BluetoothGattCallback callback = getGattCallback();
            if (callback != null) {
                callback.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
            }
            camera.onDescriptorWrite(descriptor, value);
        });
        return true;
    }

    @Implementation
    @Override
    protected int writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
        if (!simulated()) {
            return super.writeDescriptor(descriptor, value);
        }
        descriptor.setValue(value);
        return writeDescriptor(descriptor) ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE;
    }

    @Implementation
    @Override
    protected void disconnect() {
        if (!simulated()) {
            super.disconnect();
            return;
        }
        SimulatedBleCamera camera = camera();
        camera.linkDown(this);
        camera.post(() -> {
            super.disconnect();
            camera.advertise();
        });
    }

    @Implementation
    @Override
    protected void close() {
        if (simulated()) {
            camera().linkDown(this);
        }
        super.close();
    }
}
