package com.fenrovex.eos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.UUID;

/**
 * One Bluetooth LE camera found by the scan: its advertisement, the GATT link with its request
 * queue, and the camera's services (device information, session, Wi-Fi hand-over, remote control,
 * GPS and live streaming). Built by BleScanCallback and driven by EosGattCallback.
 */
public final class BleConnection2 {
    /** The app UUID that a camera advertises while it asks to be paired. */
    private static final String UNPAIR_APP_UUID = "00000000-0000-0000-0000-000000000000";
    private static final String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    public Context context;
    public BluetoothManager bluetoothManager;
    public BluetoothAdapter adapter;
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    public CameraHandler handler;
    /** Bluetooth address and advertised name of the camera. */
    public String address;
    public String name;
    /** USB product id and app UUID from the advertisement. */
    public short productId;
    public UUID uuid;
    /** The camera advertises that it connects only when needed (standby). */
    public boolean standby;
    /** Power state from the advertisement, used while not connected. */
    public BleCameraPowerState cameraPowerState = BleCameraPowerState.BLE_CAMERA_UNKNOWN;
    /** The app name that the session sends to the camera as its nickname. */
    public String statusText;
    /** Model name, serial number and firmware version read from the camera. */
    public String deviceName;
    public String serialNumber;
    public String firmwareVersion;

    public BleCharacteristicSet settings;
    public BleCommandBuilder commandBuilder;
    public BleConnection bleConnection;
    public BleRemoteControlService connectionManager;
    public BleGpsController gpsController;
    public BleOperationState operationState;
    /** Services found on the link: 1 session, 2 hand-over, 4 remote control, 8 GPS, 16 live stream. */
    public int discoveredMask;

    /** Queued GATT operations; the head is the one in flight while busy. */
    public final ArrayList<GattRequest> pendingOps = new ArrayList<>();
    public boolean busy;
    /** Read timeout armed by the running read (CameraEventTask kind 2). */
    public Runnable timeoutTask;

    /** Ask Android for a bond before the session starts. */
    public boolean requiresBond = true;
    /** A bond was requested and bondReceiver waits for it. */
    public boolean bondPending;
    public final UsbAttachReceiver bondReceiver = new UsbAttachReceiver(2, this);
    /** The session finished (INITIALIZED was sent) on the current link. */
    public boolean sessionComplete;
    /**
     * The camera is registered with this app: a session completed with it, so its pairing with
     * this app completed on this link or an earlier one.
     */
    public boolean registered;

    /** Result of the connection set up by BleCameraManager.connect. */
    public ResultListener pendingRequest;
    /** The app's callbacks of the running requests. */
    public ResultListener resetListener;
    public ResultListener remoteKeyCallback;
    public ResultListener shootCallback;
    public ResultListener handOverCallback;
    public ResultListener gpsCallback;
    public ResultListener completionCallback;
    public ResultListener wifiCallback;

    /**
     * Logs the sequence a request belongs to: the values are those of the old SequenceState plus
     * one (1 init, 2 ready, 3 connecting, 4 hand-over, 5 remote control, 6 GPS).
     */
    public static void setRequestType(int sequence) {
        String[] names = {"BLE_SEQUENCE_INIT", "BLE_SEQUENCE_READY", "BLE_SEQUENCE_CONNECTING",
                "BLE_SEQUENCE_HANDOVER", "BLE_SEQUENCE_REMOCON", "BLE_SEQUENCE_GPS"};
        String text = sequence >= 1 && sequence <= names.length ? names[sequence - 1] : String.valueOf(sequence);
        BleCameraManager.log("Update Camera SequenceState:" + text);
    }

    /** Text of a GATT status for the log; unlisted statuses give "". */
    public static String statusName(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "GATT_SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return "GATT_READ_NOT_PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "GATT_WRITE_NOT_PERMITTED";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return "GATT_INSUFFICIENT_AUTHENTICATION";
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                return "GATT_REQUEST_NOT_SUPPORTED";
            case BluetoothGatt.GATT_INVALID_OFFSET:
                return "GATT_INVALID_OFFSET";
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                return "GATT_INSUFFICIENT_ENCRYPTION";
            case BluetoothGatt.GATT_FAILURE:
                return "GATT_FAILURE";
            default:
                return "";
        }
    }

    /**
     * The name of the UUID constant of EOSBLECamera that holds uuid, with its first 8 digits, or
     * uuid itself when none does.
     */
    public String characteristicName(String uuid) {
        for (Field field : EOSBLECamera.class.getDeclaredFields()) {
            if ((field.getModifiers() & Modifier.STATIC) != 0 && field.getType() == String.class) {
                try {
                    field.setAccessible(true);
                    if (uuid.equals(field.get(null))) {
                        return field.getName() + "(" + uuid.substring(0, 8) + ")";
                    }
                } catch (IllegalAccessException | RuntimeException e) {
                    // an unreadable constant never matches
                }
            }
        }
        return uuid;
    }

    /** The GATT link to the camera is up. */
    public boolean isConnected() {
        return gatt != null && device != null && bluetoothManager != null
                && bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    /** Connected and the session is initialized, so the services can be used. */
    public boolean isReady() {
        return isConnected() && sessionComplete;
    }

    /** The camera advertises the UUID of this app, so it is paired with it. */
    public boolean isPaired() {
        String initiator = EOSCore.instance.initiatorGuid;
        if (initiator == null || uuid == null) {
            return false;
        }
        return initiator.substring(32, 36).equals(uuid.toString().substring(32, 36));
    }

    /** The camera is known to this app: it advertised the app's UUID, so it is paired with it. */
    public boolean isCameraKnown() {
        return isPaired();
    }

    /** The camera advertises that this app can link to it (the app's UUID). */
    public boolean isConnectable() {
        return isPaired();
    }

    /** The pairing is done on the current link: connected and its session complete. */
    public boolean isBlePaired() {
        return isReady();
    }

    /** The camera asks to be paired, until a session has completed on the current link. */
    public boolean isPairable() {
        boolean request = uuid != null && UNPAIR_APP_UUID.equals(uuid.toString());
        return request && !(isConnected() && sessionComplete);
    }

    /** Android holds a bond (an encrypted link) with the camera. */
    public boolean isOsEncryptionOk() {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /** The camera is awake: linked, or advertising that it is not in standby. */
    public boolean isCameraOn() {
        return isConnected() || !standby;
    }

    /** The camera waits to be paired (the pairing list offers the detected cameras that do). */
    public boolean isWaiting() {
        return isPairable();
    }

    /** While connected the session's power state counts, otherwise the advertised one. */
    public BleCameraPowerState getPowerState() {
        if (isConnected()) {
            return commandBuilder != null ? commandBuilder.cameraPowerState : BleCameraPowerState.BLE_CAMERA_UNKNOWN;
        }
        return cameraPowerState;
    }

    public BleGpsState getGpsState() {
        return gpsController != null && gpsController.gpsState != null ? gpsController.gpsState : BleGpsState.BLE_GPS_STATE_UNKNOWN;
    }

    /** The camera lets the app choose its GPS source. */
    public boolean isGpsSelectSupported() {
        return isConnected() && gpsController != null && gpsController.gpsAvailable;
    }

    /** The sources the camera offers: bit n of its GPS status byte stands for the source of value n. */
    public ArrayList<GpsSource> getGpsSources() {
        ArrayList<GpsSource> sources = new ArrayList<>();
        if (gpsController == null) {
            return sources;
        }
        for (GpsSource source : GpsSource.values()) {
            if ((gpsController.statusValue & (1 << source.value)) != 0) {
                sources.add(source);
            }
        }
        return sources;
    }

    /** The USB product id as four lowercase hex digits, e.g. "32a1". */
    public String getProductIdHex() {
        return String.format("%04x", productId);
    }

    /** The model id that the SDK gives for the product id, 0 when it knows none. */
    public int getModelId() {
        SDK.ObjectContainer container = new SDK.ObjectContainer();
        SDK.EdsGetDeviceModelID(Integer.parseInt(getProductIdHex(), 16), container);
        return container.getObject() != null ? container.getInteger() : 0;
    }

    /** The Wi-Fi band that the camera reported in its session (0 when unknown). */
    public int getWifiBand() {
        return commandBuilder != null ? commandBuilder.commandCode : 0;
    }

    /** The SSID and IP address of the network the camera streams over (live streaming). */
    public String getSsid() {
        return operationState != null ? operationState.connectedSsid : null;
    }

    public String getAddress() {
        return operationState != null ? operationState.cameraIpAddress : null;
    }

    public void disconnect() {
        if (adapter == null || gatt == null) {
            BleCameraManager.log("BluetoothAdapter not initialized");
            return;
        }
        gatt.disconnect();
    }

    /** Queues a read of the request's characteristic; needs the read property. */
    public boolean requestRead(GattRequest request) {
        if (request.characteristic == null
                || (request.characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            return false;
        }
        request.writeType = EOSBLECommandCharParam.REQUEST_TYPE_READ;
        return post(request);
    }

    /** Queues a write of value to the request's characteristic. */
    public boolean write(GattRequest request, byte[] value) {
        request.payload = value;
        if (request.writeType != EOSBLECommandCharParam.REQUEST_TYPE_WRITE_NO_RESPONSE) {
            request.writeType = EOSBLECommandCharParam.REQUEST_TYPE_WRITE;
        }
        return write(request);
    }

    /** Queues the request as it is set up (writeType and payload); writes need a write property. */
    public boolean write(GattRequest request) {
        if (request.characteristic == null) {
            return false;
        }
        if (request.writeType == EOSBLECommandCharParam.REQUEST_TYPE_WRITE
                || request.writeType == EOSBLECommandCharParam.REQUEST_TYPE_WRITE_NO_RESPONSE) {
            if ((request.characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
                return false;
            }
        }
        return post(request);
    }

    /** Subscribes to notifications (or indications) of a characteristic. */
    private void subscribe(BluetoothGattCharacteristic characteristic, boolean indicate) {
        if (characteristic != null) {
            GattRequest request = new GattRequest(characteristic);
            request.writeType = indicate ? EOSBLECommandCharParam.REQUEST_TYPE_INDICATION : EOSBLECommandCharParam.REQUEST_TYPE_NOTIFY;
            post(request);
        }
    }

    private boolean post(GattRequest request) {
        boolean first;
        synchronized (this) {
            pendingOps.add(request);
            first = pendingOps.size() == 1;
        }
        // Only the request that makes the queue non-empty starts here; the others start when the
        // one before them completes.
        if (first) {
            executeNext();
        }
        return true;
    }

    /** Starts the head of the queue unless one is running. */
    private void executeNext() {
        GattRequest request;
        synchronized (this) {
            if (pendingOps.isEmpty() || busy) {
                return;
            }
            request = pendingOps.get(0);
            busy = true;
        }
        boolean started = false;
        BluetoothGattCharacteristic characteristic = request.characteristic;
        if (gatt != null) {
            switch (request.writeType) {
                case EOSBLECommandCharParam.REQUEST_TYPE_READ:
                    // A read that gets no answer in 5 s reports a timeout and drops the link. The
                    // timer runs before the read starts, so an answer can always cancel it.
                    Runnable timeout = null;
                    if (handler != null) {
                        timeout = timeoutTask = new CameraEventTask(2, this);
                        handler.postDelayed(timeout, 5000);
                    }
                    started = gatt.readCharacteristic(characteristic);
                    BleCameraManager.log("< Read Char:" + characteristicName(characteristic.getUuid().toString()) + " Result:" + started);
                    if (!started && timeout != null) {
                        handler.removeCallbacks(timeout);
                    }
                    break;
                case EOSBLECommandCharParam.REQUEST_TYPE_WRITE:
                case EOSBLECommandCharParam.REQUEST_TYPE_WRITE_NO_RESPONSE:
                    if (request.payload != null) {
                        characteristic.setValue(request.payload);
                    }
                    boolean noResponse = request.writeType == EOSBLECommandCharParam.REQUEST_TYPE_WRITE_NO_RESPONSE;
                    characteristic.setWriteType(noResponse ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                            : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    started = gatt.writeCharacteristic(characteristic);
                    BleCameraManager.log("< Write Char:" + characteristicName(characteristic.getUuid().toString()) + " Result:" + started
                            + " Val:" + BleCameraManager.toHex(characteristic.getValue() != null ? characteristic.getValue() : new byte[0]));
                    if (noResponse) {
                        // no answer comes for this write, so it completes at once
                        completeOperation(characteristic, started ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE);
                        return;
                    }
                    break;
                default:
                    boolean indicate = request.writeType == EOSBLECommandCharParam.REQUEST_TYPE_INDICATION;
                    started = gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CONFIG_UUID));
                    if (descriptor != null) {
                        descriptor.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        started &= gatt.writeDescriptor(descriptor);
                    } else {
                        started = false;
                    }
                    BleCameraManager.log("< Set " + (indicate ? "Indication:" : "Notify:") + characteristicName(characteristic.getUuid().toString()) + " Result:" + started);
                    break;
            }
        }
        if (!started) {
            // nothing will answer a request that did not start: complete it as failed
            completeOperation(characteristic, BluetoothGatt.GATT_FAILURE);
        }
    }

    /**
     * Completes the head of the queue with the GATT status and starts the next request. Status
     * 137 sends the same request again after 500 ms.
     */
    public void completeOperation(BluetoothGattCharacteristic characteristic, int status) {
        GattRequest request = null;
        synchronized (this) {
            if (!pendingOps.isEmpty()) {
                request = pendingOps.get(0);
            }
        }
        if (request != null) {
            if (status == 137) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            } else {
                synchronized (this) {
                    pendingOps.remove(request);
                }
                if (request.callback != null) {
                    byte[] value = characteristic != null ? characteristic.getValue() : null;
                    request.callback.onDataReceived(status, value);
                }
            }
        }
        synchronized (this) {
            busy = false;
        }
        executeNext();
    }

    /** The GATT link changed state (EosGattCallback.onConnectionStateChange). */
    public void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            BleCameraManager.log("Connected to GATT server. = " + gatt.getDevice().getName());
            boolean discovering = gatt.discoverServices();
            BleCameraManager.log("Attempting to start service discovery:" + discovering);
            handler.post(new CameraEventTask(3, this));
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            BleCameraManager.log("Disconnected from GATT server. = " + gatt.getDevice().getName());
            discoveredMask = 0;
            sessionComplete = false;
            synchronized (this) {
                pendingOps.clear();
                busy = false;
            }
            handler.post(() -> reportDisconnect(this, this, status));
        }
    }

    /**
     * The services are discovered (and the link bonded when needed): starts pairing when the
     * camera asks for it, else the session.
     */
    public void finishConnect() {
        BluetoothGattCharacteristic pairingChar = commandBuilder != null ? commandBuilder.initStatusChar : null;
        if (pairingChar != null && isPairable()) {
            BleCameraManager.log("startPairingSequence:Camera ----------------- >> ");
            handler.post(new CameraEventTask(5, this));
            write(new GattRequest(pairingChar, new CameraCallbackRouter(3, this)), new byte[]{1});
        } else {
            startInitializeSequence();
        }
    }

    /** The bond that the connection asked for exists now (UsbAttachReceiver kind 2). */
    public void handleBonded() {
        bondPending = false;
        finishConnect();
    }

    /** The pairing request was written: wait for the camera's answer on its indication. */
    void onPairingRequested(CameraCallbackRouter router, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            completeWithError(this, new CameraErrorCode(268436482), status);
            return;
        }
        commandBuilder.initRequest = new GattRequest(commandBuilder.initStatusChar, router);
        subscribe(commandBuilder.initStatusChar, true);
    }

    /** Reads the session features; CameraCallbackRouter kind 1 continues with startSession. */
    void startInitializeSequence() {
        BleCameraManager.log("startInitializeSequence:Camera ----------------- >> ");
        BluetoothGattCharacteristic feature = commandBuilder != null ? commandBuilder.featureChar : null;
        if (feature != null) {
            requestRead(new GattRequest(feature, new CameraCallbackRouter(1, this)));
        }
    }

    /**
     * The session features are read: subscribes to the camera's notifications, introduces the app
     * when pairing, and asks for the Wi-Fi hand-over data. The session completes once these and
     * the camera information have arrived (notifyReady).
     */
    void startSession() {
        subscribe(commandBuilder.statusChar, false);
        requestReadIfPresent(commandBuilder.statusChar);
        subscribe(commandBuilder.notifyChar, false);
        if (bleConnection != null) {
            subscribe(bleConnection.statusChar, true);
            subscribe(bleConnection.requestChar, false);
            requestReadIfPresent(bleConnection.infoChar);
        }
        if (connectionManager != null) {
            requestReadIfPresent(connectionManager.featureChar);
            subscribe(connectionManager.featureChar, false);
            subscribe(connectionManager.errorChar, false);
            subscribe(connectionManager.commandStateChar, false);
            subscribe(connectionManager.buttonStateChar, false);
            subscribe(connectionManager.shootStateChar, false);
        }
        if (gpsController != null) {
            requestReadIfPresent(gpsController.statusCharacteristic);
            requestReadIfPresent(gpsController.gpsStateCharacteristic);
            subscribe(gpsController.statusCharacteristic, false);
            subscribe(gpsController.gpsStateCharacteristic, true);
        }
        if (operationState != null) {
            requestReadIfPresent(operationState.controlChar);
            subscribe(operationState.statusChar, true);
        }
        if (settings != null) {
            requestReadIfPresent(settings.firmwareRevisionChar);
            requestReadIfPresent(settings.serialNumberChar);
        }
        if (isPairable()) {
            commandBuilder.sendCommand(BleParameterType.UUID, null);
            commandBuilder.sendCommand(BleParameterType.NICK_NAME, null);
            commandBuilder.sendCommand(BleParameterType.TYPE, null);
        }
        CameraCallbackRouter step = new CameraCallbackRouter(7, this);
        if (bleConnection != null && bleConnection.requestChar != null) {
            bleConnection.connectStep = step;
            bleConnection.sendStep(CommandCode.REQUEST_AP_CONFIG, new HandOverCallback(bleConnection, 0));
        } else {
            // no hand-over service: the session ends with the camera information alone
            commandBuilder.sendCommand(BleParameterType.SUCCESS, new GenericResponseHandler(7, step));
        }
    }

    private void requestReadIfPresent(BluetoothGattCharacteristic characteristic) {
        if (characteristic != null) {
            requestRead(new GattRequest(characteristic));
        }
    }

    /** The session is complete: reports INITIALIZED and the connection result. */
    public static void notifyReady(BleConnection2 connection) {
        if (connection.sessionComplete) {
            return;
        }
        connection.sessionComplete = true;
        connection.registered = true;
        setRequestType(2);
        connection.handler.post(new CameraEventTask(4, connection));
        ResultListener listener = connection.pendingRequest;
        if (listener != null) {
            listener.onResult(CameraErrorCode.NO_ERROR, connection);
        }
    }

    /** Reports a failed connection as a camera error event and to the connection's result. */
    /**
     * Run on the main thread after the GATT link went down (DeferredUiAction kind 0 runs the same):
     * status 133 is a failed connection of the camera in payload (error 0x10000405); any other
     * status posts event 10 (disconnected) for the camera in target.
     */
    public static void reportDisconnect(BleConnection2 payload, BleConnection2 target, int status) {
        if (status == 133) {
            completeWithError(payload, new CameraErrorCode(268436485), status);
            return;
        }
        CameraEventTask2 event = new CameraEventTask2(10, 1, target);
        EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, target, event);
    }

    public static void completeWithError(BleConnection2 connection, CameraErrorCode error, int status) {
        BleCameraManager.log("connection error " + error.code + " status " + status);
        connection.handler.post(new TimeoutOrPushRunnable(error, connection));
        ResultListener listener = connection.pendingRequest;
        if (listener != null) {
            listener.onResult(error, connection);
        }
    }

    /**
     * Answers the camera's GPS request on its control point: 1 OK (the app sends locations), 2 NG,
     * 3 STOP. callback gets the result of the write.
     */
    public boolean sendGpsState(int command, ResultListener callback) {
        BleGpsController gps = gpsController;
        if (!isConnected() || gps == null || gps.gpsControlCharacteristic == null) {
            return false;
        }
        setRequestType(6);
        gpsCallback = callback;
        gps.pendingRequest = new CameraCallbackRouter(10, this);
        return write(new GattRequest(gps.gpsControlCharacteristic, new DataCallbackForwarder(gps, 0)), new byte[]{(byte) command});
    }

    /**
     * While active the camera is asked not to power itself off (session operation
     * PROHIBIT_AUTO_POWER_OFF with 1 on, 0 off).
     */
    public boolean setActive(boolean active) {
        BleCommandBuilder session = commandBuilder;
        if (!isConnected() || session == null || session.writeChar == null) {
            return false;
        }
        byte[] command = {BleParameterType.PROHIBIT_AUTO_POWER_OFF.code, (byte) (active ? 1 : 0)};
        return write(new GattRequest(session.writeChar, new EosLiveStreamTask(12)), command);
    }

    /**
     * Asks the camera to change the live-stream state (operation code 1 with the state's code).
     * The answer comes as a status indication; callback, when given, gets the result of the write.
     */
    public boolean changeState(CameraState state, ResultListener callback) {
        BleOperationState live = operationState;
        if (!isReady() || live == null || live.requestChar == null) {
            return false;
        }
        if (callback != null) {
            if (completionCallback != null) {
                return false;
            }
            completionCallback = callback;
        }
        BleCameraManager.log("requestChangeLiveStreamState(): " + state.label);
        return write(new GattRequest(live.requestChar, new CameraCallbackRouter(12, this)), new byte[]{1, state.code});
    }
}
