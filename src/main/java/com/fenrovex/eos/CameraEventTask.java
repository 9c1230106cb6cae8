package com.fenrovex.eos;

import android.bluetooth.BluetoothGatt;

/**
 * Turns one BLE camera notification into a CameraEventTask2. The kind selects the event id, and every
 * event is built with 1 as its second argument.
 */
public final class CameraEventTask implements Runnable {
    public final int kind;
    public final BleConnection2 camera;

    public CameraEventTask(final int kind, final BleConnection2 camera) {
        this.kind = kind;
        this.camera = camera;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CameraEventTask2 event = new CameraEventTask2(7, 1, this.camera);
                // Kinds 0 and 1 dispatch with EOSCore.instance as the sender. Kinds 3 to 5 use the
                // connection itself as the sender.
                EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, EOSCore.instance, event);
                return;
            }
            case 1: {
                CameraEventTask2 event = new CameraEventTask2(16, 1, this.camera);
                EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, EOSCore.instance, event);
                return;
            }
            case 2: {
                BleConnection2 connection = this.camera;
                // The callback task is only queued here, so it runs later on the handler's thread,
                // after disconnect() and after the timeout task is cleared below.
                connection.handler.post(new TimeoutOrPushRunnable(connection, 2, connection));
                BluetoothGatt gatt = connection.gatt;
                if (gatt != null) {
                    gatt.disconnect();
                }
                // The timeout task is cleared even when gatt is null, so it is dropped whether or
                // not a link existed.
                connection.timeoutTask = null;
                return;
            }
            case 3: {
                BleConnection2 connection = this.camera;
                CameraEventTask2 event = new CameraEventTask2(9, 1, connection);
                EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, connection, event);
                return;
            }
            case 4: {
                BleConnection2 connection = this.camera;
                CameraEventTask2 event = new CameraEventTask2(12, 1, connection);
                EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, connection, event);
                return;
            }
            case 5: {
                BleConnection2 connection = this.camera;
                CameraEventTask2 event = new CameraEventTask2(11, 1, connection);
                EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, connection, event);
                return;
            }
            case 6: {
                BleConnection2 connection = this.camera;
                CameraEventTask2 event = new CameraEventTask2(23, 1, connection);
                // Kinds 6, 7 and the default go out as EOS_CAMERA_EVENT rather than
                // EOS_CORE_EVENT.
                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, connection, event);
                return;
            }
            case 7: {
                BleConnection2 connection = this.camera;
                CameraEventTask2 event = new CameraEventTask2(21, 1, connection);
                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, connection, event);
                return;
            }
            // Any kind outside 0 to 7 lands here and sends event 18.
            default: {
                BleConnection2 connection = this.camera;
                CameraEventTask2 event = new CameraEventTask2(18, 1, connection);
                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, connection, event);
                return;
            }
        }
    }
}
