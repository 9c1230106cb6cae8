package com.fenrovex.eos;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's list of Bluetooth LE links, as far as the simulated camera
 * ({@link SimulatedBleCamera}) is concerned, which can't be had here: Robolectric's manager shadow,
 * where the simulated camera counts as connected over GATT while its link is up.
 */
@Implements(BluetoothManager.class)
public class ShadowSimulatedBluetoothManager extends ShadowBluetoothManager {
    @Implementation
    @Override
    protected List<BluetoothDevice> getDevicesMatchingConnectionStates(int profile, int[] states) {
        List<BluetoothDevice> devices = new ArrayList<>(super.getDevicesMatchingConnectionStates(profile, states));
        SimulatedBleCamera camera = SimulatedBleCamera.get();
        if (camera == null || (profile != BluetoothProfile.GATT && profile != BluetoothProfile.GATT_SERVER)) {
            return devices;
        }
        int state = camera.isConnected() ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        for (int wanted : states) {
            if (wanted == state) {
                BluetoothDevice device = camera.device();
                if (device != null && !devices.contains(device)) {
                    devices.add(device);
                }
                break;
            }
        }
        return devices;
    }
}
