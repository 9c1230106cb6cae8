/*
 * Differs from Robolectric's device shadow only for the simulated camera's address: each GATT
 * client opened to it is handed to the camera, which brings the link up later, and a bond request
 * goes to the camera, which accepts it; other devices keep Robolectric's behaviour.
 */
package com.fenrovex.eos;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the phone's view of the simulated Bluetooth LE camera ({@link SimulatedBleCamera}),
 * which can't be had here: Robolectric's device shadow, where a GATT connection to the simulated
 * camera is attached to the camera and a bond request is accepted by it. Other devices behave as
 * Robolectric's shadow.
 */
@Implements(BluetoothDevice.class)
public class ShadowSimulatedBluetoothDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    private BluetoothGatt attach(BluetoothGatt gatt) {
        if (gatt != null && SimulatedBleCamera.isCamera(device)) {
            SimulatedBleCamera.get().attach((ShadowSimulatedBluetoothGatt) Shadow.extract(gatt));
        }
        return gatt;
    }

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        return attach(super.connectGatt(context, autoConnect, callback));
    }

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport) {
        return attach(super.connectGatt(context, autoConnect, callback, transport));
    }

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport,
                                        int phy) {
        return attach(super.connectGatt(context, autoConnect, callback, transport, phy));
    }

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport,
                                        int phy, Handler handler) {
        return attach(super.connectGatt(context, autoConnect, callback, transport, phy, handler));
    }

    @Implementation
    @Override
    protected boolean createBond() {
        if (!SimulatedBleCamera.isCamera(device)) {
            return super.createBond();
        }
        return SimulatedBleCamera.get().bond(this, device);
    }

    @Implementation
    @Override
    protected boolean createBond(int transport) {
        if (!SimulatedBleCamera.isCamera(device)) {
            return super.createBond(transport);
        }
        return SimulatedBleCamera.get().bond(this, device);
    }
}
