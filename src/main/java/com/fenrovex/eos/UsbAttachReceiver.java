package com.fenrovex.eos;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

import java.util.ArrayList;

/**
 * One broadcast receiver class that serves three owners, selected by kind. With 0 it handles USB
 * permission, attach and detach for an EOSUSBAdapter, with 1 it handles Bluetooth adapter on/off
 * for a BleCameraManager, and with any other value it handles bond-state changes for a
 * BleConnection2. owner is cast according to kind, so the two must match.
 */
public final class UsbAttachReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public UsbAttachReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Broadcasts with other actions fall through with no effect.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Still 1 when the attach event is built; only the bond-state branch overwrites it.
        int bondState = 1;
        Object owner = this.owner;
        switch (this.kind) {
            case 0:
                EOSUSBAdapter eOSUSBAdapter = (EOSUSBAdapter) owner;
                String action = intent.getAction();
                UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra("device");
                // Intents without a device extra are ignored.
                if (usbDevice != null) {
                    if ("com.android.example.USB_PERMISSION".equals(action)) {
                        // Only a granted permission goes on to EOSCore; a denial is dropped
                        // without notice.
                        if (intent.getBooleanExtra("permission", false)) {
                            EOSCore.instance.requestUsbPermission(usbDevice);
                            return;
                        }
                        return;
                    } else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                        // bondState is still 1 here. It is only overwritten with the bond state in the
                        // default branch.
                        EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, null, new CameraEventTask2(5, bondState, usbDevice));
                        eOSUSBAdapter.notifyDeviceChange(usbDevice);
                        return;
                    } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                        // Listeners hear about the detach before the matching connection is
                        // released.
                        EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, null, new CameraEventTask2(6, 1, usbDevice));
                        UsbCameraConnection usbCameraConnection = eOSUSBAdapter.getConnection();
                        // Only the connection bound to the detached device is released
                        if (usbCameraConnection != null && usbCameraConnection.deviceId == usbDevice.getDeviceId()) {
                            // The SDK is told about the detach before the connection is released,
                            // and the adapter field is then cleared so the released connection is
                            // not used again.
                            SDK.EdsDetachedCameraUSB();
                            usbCameraConnection.release();
                            eOSUSBAdapter.connection = null;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                BleCameraManager bleCameraManager = (BleCameraManager) owner;
                // The connected-device list is taken before the state is read, and a null list is
                // skipped.
                ArrayList list = bleCameraManager.connectedDevices;
                String action2 = intent.getAction();
                if (action2.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                    // Android adapter states: 10 off, 11 turning on, 12 on, 13 turning off. A
                    // missing extra yields Integer.MIN_VALUE and lands in default, which does
                    // nothing.
                    switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE)) {
                        case 10:
                            BleCameraManager.log("DeviceState: Bluetooth off [Clear DetectList]");
                            bleCameraManager.clearDetectedCameras();
                            if (list != null) {
                                BleCameraManager.log(" - reset ConnectBleCamera List -");
                                list.clear();
                            }
                            // Both the off and on states clear detection and the connected list;
                            // they differ only in the task posted to the UI thread, kind 1 here
                            // and kind 2 for on.
                            bleCameraManager.uiHandler.post(new EventDispatchTask(1));
                            return;
                        case 11:
                            BleCameraManager.log("DeviceState: Turning Bluetooth on...");
                            return;
                        case 12:
                            BleCameraManager.log("DeviceState: Bluetooth on [Clear DetectList]");
                            bleCameraManager.clearDetectedCameras();
                            if (list != null) {
                                BleCameraManager.log(" - reset ConnectBleCamera List -");
                                list.clear();
                            }
                            bleCameraManager.uiHandler.post(new EventDispatchTask(2));
                            return;
                        case 13:
                            BleCameraManager.log("DeviceState: Turning Bluetooth off...");
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            default:
                BleConnection2 bleConnection2 = (BleConnection2) owner;
                String action3 = intent.getAction();
                if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action3)) {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    BluetoothDevice bluetoothDevice2 = bleConnection2.device;
                    // Bond changes for any other device, or when no device is held, are ignored.
                    if (bluetoothDevice2 == null || !bluetoothDevice2.getAddress().equals(bluetoothDevice.getAddress())) {
                        return;
                    }
                    // Android bond states: 10 none, 11 bonding, 12 bonded.
                    bondState = bluetoothDevice.getBondState();
                    // The pending flag is cleared before handleBonded runs, so a repeated bonded
                    // broadcast cannot trigger it twice; the receiver is also unregistered first.
                    if (bondState == 12 && bleConnection2.bondPending) {
                        bleConnection2.bondPending = false;
                        bleConnection2.context.unregisterReceiver(bleConnection2.bondReceiver);
                        bleConnection2.handleBonded();
                    }
                    StringBuilder sb = new StringBuilder();
                    // The log label is chosen from bond state 10, 11, 12 or any other value, and
                    // is followed by the device name and address.
                    sb.append(bondState == 10 ? "ペアリング無し" : bondState == 11 ? "ペアリング最中" : bondState == 12 ? "ペアリング済み" : "ペアリング状態不明");
                    sb.append("：");
                    sb.append(bluetoothDevice.getName());
                    sb.append("(");
                    sb.append(bluetoothDevice.getAddress());
                    sb.append(")");
                    BleCameraManager.log(sb.toString());
                    return;
                }
                return;
        }
    }
}
