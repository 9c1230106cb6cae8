package receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.connect.BleCameraManager;

/**
 * Follows the Bluetooth links of the phone for the BLE camera manager (BleCameraManager.connect
 * registers it for ACL_CONNECTED and ACL_DISCONNECTED, kind 6): each change of a link is written to
 * the BLE log with the device's address.
 */
public final class BluetoothReceiver extends BroadcastReceiver {
    public final int kind;
    public final BleCameraManager manager;

    public BluetoothReceiver(int kind, BleCameraManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String address = device != null ? device.getAddress() : null;
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            com.fenrovex.eos.BleCameraManager.log("ACL connected: " + address);
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            com.fenrovex.eos.BleCameraManager.log("ACL disconnected: " + address);
        }
    }
}
