/*
 * Receives the Android GATT callbacks for the camera links of a BleCameraManager, finds the
 * BleConnection2 that owns each BluetoothGatt, and routes every event to that connection's
 * per-service helpers. Service discovery binds characteristic handles into those helpers and
 * records the services found in discoveredMask, then either finishes the connect or starts
 * pairing. Read, write and descriptor-write results are decoded where needed and then handed to
 * completeOperation. Notifications are decoded in place into fields of the command, handover,
 * remote control, GPS and live stream helpers, whose stored callbacks are then called and, for
 * one-shot requests, cleared. Connection state changes move connections between the manager's
 * detected and connected lists and close the GATT on disconnect.
 */
package com.fenrovex.eos;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.IntentFilter;
import android.os.Handler;

import enums.EnumCodes;
import format.StatusFormat;
import util.BleUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Holds no per-device state of its own: all mutable state lives on the BleConnection2 objects that
 * the manager looks up for each callback, so one instance can serve several GATT connections.
 * Results meant for the app are sent out through Handler.post rather than being run on the
 * callback thread.
 */
public final class EosGattCallback extends BluetoothGattCallback {
    /**
     * Owner of the connected and detected lists; each callback resolves its connection through it,
     * and a callback whose gatt matches no connection is dropped without effect.
     */
    public final BleCameraManager manager;

    public EosGattCallback(BleCameraManager manager2) {
        this.manager = manager2;
    }

    /**
     * Copies src[from, to) into buffer, clipped so it reads neither past the end of src nor past
     * the buffer's remaining space; a negative from or an empty range copies nothing. Because
     * count is at most remaining and from + count is at most src.length, the put never overflows
     * and never indexes out of range. Example: src of 19 bytes, from 3, to 40, buffer with 10
     * bytes left: end = 19, count = min(16, 10) = 10, so src[3..12] is written.
     */
    private static void putRange(ByteBuffer buffer, byte[] src, int from, int to) {
        int end = Math.min(to, src.length);
        int count = Math.min(end - from, buffer.remaining());
        if (from >= 0 && count > 0) {
            buffer.put(src, from, count);
        }
    }

    /**
     * Runs once the remote service table is known; the status is only logged and discovery is
     * processed whatever it is. Each vendor service found ORs one bit into discoveredMask: 1, 2,
     * 4, 8 and 16 for the command, handover, remote control, GPS and live stream services. The
     * Device Information service sets no bit. A characteristic absent on the camera comes back
     * null from getCharacteristic, so any handle stored here may be null afterwards.
     */
    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BleCameraManager.log(StatusFormat.formatStatus("onServicesDiscovered status: ", status));
        BleCameraManager manager = this.manager;
        // Callbacks for a gatt that no known connection owns are ignored entirely.
        BleConnection2 bleConnection = BleCameraManager.findDeviceByGatt(manager, gatt);
        if (bleConnection != null) {
            List<BluetoothGattService> list = gatt.getServices();
            // Reset before the scan so a repeated discovery on the same connection cannot keep
            // bits for services that are now gone. Example: a camera exposing only the command and
            // GPS services ends with mask 1 | 8 = 9.
            bleConnection.discoveredMask = 0;
            for (BluetoothGattService service : list) {
                if (service != null) {
                    // Standard Bluetooth Device Information service; its string characteristics
                    // are read later and decoded in onCharacteristicRead. UUID.compareTo returning
                    // 0 means equal, so each test here is an exact match.
                    if (service.getUuid().compareTo(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")) == 0) {
                        BleCharacteristicSet connectionStatus = bleConnection.settings;
                        connectionStatus.manufacturerNameChar = service.getCharacteristic(UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb"));
                        connectionStatus.modelNumberChar = service.getCharacteristic(UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb"));
                        connectionStatus.firmwareRevisionChar = service.getCharacteristic(UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb"));
                        connectionStatus.softwareRevisionChar = service.getCharacteristic(UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb"));
                        connectionStatus.serialNumberChar = service.getCharacteristic(UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb"));
                    }
                    // The service tests are separate ifs rather than an else chain, but a service
                    // has one UUID, so at most one branch runs for each service.
                    if (service.getUuid().compareTo(UUID.fromString("00010000-0000-1000-0000-d8492fffa821")) == 0) {
                        BleCommandBuilder commandBuilder = bleConnection.commandBuilder;
                        commandBuilder.statusChar = service.getCharacteristic(UUID.fromString("00010005-0000-1000-0000-d8492fffa821"));
                        commandBuilder.writeChar = service.getCharacteristic(UUID.fromString("0001000a-0000-1000-0000-d8492fffa821"));
                        commandBuilder.featureChar = service.getCharacteristic(UUID.fromString("0001000b-0000-1000-0000-d8492fffa821"));
                        commandBuilder.initStatusChar = service.getCharacteristic(UUID.fromString("00010006-0000-1000-0000-d8492fffa821"));
                        commandBuilder.notifyChar = service.getCharacteristic(UUID.fromString("0001000c-0000-1000-0000-d8492fffa821"));
                        bleConnection.discoveredMask |= 1;
                    }
                    if (service.getUuid().compareTo(UUID.fromString("00020000-0000-1000-0000-d8492fffa821")) == 0) {
                        BleConnection handOver = bleConnection.bleConnection;
                        handOver.infoChar = service.getCharacteristic(UUID.fromString("00020001-0000-1000-0000-d8492fffa821"));
                        handOver.requestChar = service.getCharacteristic(UUID.fromString("00020002-0000-1000-0000-d8492fffa821"));
                        handOver.statusChar = service.getCharacteristic(UUID.fromString("00020003-0000-1000-0000-d8492fffa821"));
                        // Handles are bound by UUID, not in numeric order: 00020005 is stored as
                        // thirdDataChar and 00020006 as secondDataChar, and the reads queued after
                        // a handover info notification follow the field names.
                        handOver.firstDataChar = service.getCharacteristic(UUID.fromString("00020004-0000-1000-0000-d8492fffa821"));
                        handOver.thirdDataChar = service.getCharacteristic(UUID.fromString("00020005-0000-1000-0000-d8492fffa821"));
                        handOver.secondDataChar = service.getCharacteristic(UUID.fromString("00020006-0000-1000-0000-d8492fffa821"));
                        bleConnection.discoveredMask |= 2;
                    }
                    if (service.getUuid().compareTo(UUID.fromString("00030000-0000-1000-0000-d8492fffa821")) == 0) {
                        BleRemoteControlService remoteControl = bleConnection.connectionManager;
                        remoteControl.featureChar = service.getCharacteristic(UUID.fromString("00030001-0000-1000-0000-d8492fffa821"));
                        remoteControl.errorChar = service.getCharacteristic(UUID.fromString("00030002-0000-1000-0000-d8492fffa821"));
                        remoteControl.commandSetChar = service.getCharacteristic(UUID.fromString("00030010-0000-1000-0000-d8492fffa821"));
                        remoteControl.commandStateChar = service.getCharacteristic(UUID.fromString("00030011-0000-1000-0000-d8492fffa821"));
                        remoteControl.buttonConfigChar = service.getCharacteristic(UUID.fromString("00030020-0000-1000-0000-d8492fffa821"));
                        remoteControl.buttonStateChar = service.getCharacteristic(UUID.fromString("00030021-0000-1000-0000-d8492fffa821"));
                        remoteControl.shootConfigChar = service.getCharacteristic(UUID.fromString("00030030-0000-1000-0000-d8492fffa821"));
                        remoteControl.shootStateChar = service.getCharacteristic(UUID.fromString("00030031-0000-1000-0000-d8492fffa821"));
                        bleConnection.discoveredMask |= 4;
                    }
                    if (service.getUuid().compareTo(UUID.fromString("00040000-0000-1000-0000-d8492fffa821")) == 0) {
                        BleGpsController gps = bleConnection.gpsController;
                        gps.statusCharacteristic = service.getCharacteristic(UUID.fromString("00040001-0000-1000-0000-d8492fffa821"));
                        // The state characteristic is 00040003 and the control one 00040002; only
                        // the state handle is compared against notifications below.
                        gps.gpsStateCharacteristic = service.getCharacteristic(UUID.fromString("00040003-0000-1000-0000-d8492fffa821"));
                        gps.gpsControlCharacteristic = service.getCharacteristic(UUID.fromString("00040002-0000-1000-0000-d8492fffa821"));
                        bleConnection.discoveredMask |= 8;
                    }
                    if (service.getUuid().compareTo(UUID.fromString("00080000-0000-1000-0000-d8492fffa821")) == 0) {
                        BleOperationState liveStream = bleConnection.operationState;
                        liveStream.controlChar = service.getCharacteristic(UUID.fromString("00080001-0000-1000-0000-d8492fffa821"));
                        liveStream.requestChar = service.getCharacteristic(UUID.fromString("00080002-0000-1000-0000-d8492fffa821"));
                        liveStream.statusChar = service.getCharacteristic(UUID.fromString("00080003-0000-1000-0000-d8492fffa821"));
                        bleConnection.discoveredMask |= 16;
                    }
                }
            }
            // Done under the connection's monitor so the clear and the flag change are seen
            // together by any code synchronizing on the same object; anything queued before
            // discovery is dropped and the next request can start at once.
            synchronized (bleConnection) {
                bleConnection.pendingOps.clear();
                bleConnection.busy = false;
            }
            // Bond state 10 is BluetoothDevice.BOND_NONE. The connect finishes right away when the
            // device is already bonded or bonding, or when this connection does not demand a bond;
            // only an unbonded device that needs one goes on to pairing.
            if (bleConnection.device.getBondState() != 10 || !bleConnection.requiresBond) {
                bleConnection.finishConnect();
                return;
            }
            if (bleConnection.device.getBondState() == 10) {
                // Waits half a second on the callback thread before pairing; an interrupt cuts the
                // wait short, is swallowed, and pairing starts anyway.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException unused) {
                }
                // The receiver is registered before createBond so the BOND_STATE_CHANGED broadcast
                // caused by that call is delivered to it; bondPending records that a pairing was
                // started from here.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
                bleConnection.context.registerReceiver(bleConnection.bondReceiver, intentFilter);
                bleConnection.device.createBond();
                bleConnection.bondPending = true;
                BleCameraManager.log("<<<<<  CreateBond Start Paring:" + bleConnection.device.getName() + " >>>>>");
            } else if (bleConnection.device.getBondState() != 11) {
                bleConnection.device.getBondState();
            }
        }
    }

    /**
     * Only a success status (0, BluetoothGatt.GATT_SUCCESS) is decoded; any other status is logged
     * by name. Either way the pending timeout is cancelled and completeOperation receives the
     * characteristic and status, so a failed read still finishes its queued request. Decoding is
     * keyed by characteristic UUID and writes into the matching helper on the connection.
     */
    @Override
    public final void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
        BleCameraManager manager = this.manager;
        BleConnection2 bleConnection = BleCameraManager.findDeviceByGatt(manager, bluetoothGatt);
        if (bleConnection != null) {
            if (status == 0) {
                String hexVal = BleCameraManager.toHex(characteristic.getValue());
                BleCameraManager.log(BleUtil.appendToString(new StringBuilder("> Res Read:").append(bleConnection.characteristicName(characteristic.getUuid().toString())).append(" Status:").append(status), " Val:", hexVal));
                String uuid = characteristic.getUuid().toString();
                // The first test compares the raw UUID string, the rest use BleUtil.hasUuid;
                // together they select the five Device Information strings. Manufacturer name,
                // model number and software revision are decoded but not stored; firmware revision
                // and serial number are kept on the settings set.
                if ("00002a29-0000-1000-8000-00805f9b34fb".equals(uuid) || BleUtil.hasUuid(characteristic, "00002a24-0000-1000-8000-00805f9b34fb") || BleUtil.hasUuid(characteristic, "00002a26-0000-1000-8000-00805f9b34fb") || BleUtil.hasUuid(characteristic, "00002a28-0000-1000-8000-00805f9b34fb") || BleUtil.hasUuid(characteristic, "00002a25-0000-1000-8000-00805f9b34fb")) {
                    BleCharacteristicSet connectionStatus = bleConnection.settings;
                    BleConnection2 bleConnection2 = connectionStatus.connection;
                    if (BleUtil.hasUuid(characteristic, "00002a29-0000-1000-8000-00805f9b34fb")) {
                        try {
                            new String(characteristic.getValue(), "US-ASCII");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (BleUtil.hasUuid(characteristic, "00002a24-0000-1000-8000-00805f9b34fb")) {
                        try {
                            new String(characteristic.getValue(), "US-ASCII");
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                    } else if (BleUtil.hasUuid(characteristic, "00002a26-0000-1000-8000-00805f9b34fb")) {
                        try {
                            // US-ASCII is a charset every Java platform must support, so the catch
                            // is not expected to run; trim drops padding and any trailing
                            // characters at or below space, NUL bytes included.
                            connectionStatus.firmwareRevision = new String(characteristic.getValue(), "US-ASCII").trim();
                        } catch (UnsupportedEncodingException e3) {
                            e3.printStackTrace();
                        }
                        String firmwareRevision = connectionStatus.firmwareRevision;
                        BleCommandBuilder commandBuilder = bleConnection2.commandBuilder;
                        // Firmware revision is copied to the connection only when feature bit 128
                        // was already seen in a feature read; if the feature characteristic has
                        // not been read yet, the value stays only on the settings set.
                        if (commandBuilder != null && commandBuilder.featureBit7) {
                            bleConnection2.firmwareVersion = firmwareRevision;
                        }
                    } else if (BleUtil.hasUuid(characteristic, "00002a28-0000-1000-8000-00805f9b34fb")) {
                        try {
                            new String(characteristic.getValue(), "US-ASCII");
                        } catch (UnsupportedEncodingException e4) {
                            e4.printStackTrace();
                        }
                    } else if (BleUtil.hasUuid(characteristic, "00002a25-0000-1000-8000-00805f9b34fb")) {
                        try {
                            connectionStatus.serialNumber = new String(characteristic.getValue(), "US-ASCII").trim();
                        } catch (UnsupportedEncodingException e5) {
                            e5.printStackTrace();
                        }
                        // Unlike firmware revision, the serial number is copied to the connection
                        // unconditionally.
                        bleConnection2.serialNumber = connectionStatus.serialNumber;
                    }
                } else if (BleUtil.hasUuid(characteristic, "0001000b-0000-1000-0000-d8492fffa821") || BleUtil.hasUuid(characteristic, "00010005-0000-1000-0000-d8492fffa821")) {
                    BleCommandBuilder commandBuilder = bleConnection.commandBuilder;
                    if ("0001000b-0000-1000-0000-d8492fffa821".equals(characteristic.getUuid().toString())) {
                        // Feature word: the value goes through reverseBytes in place and is then
                        // read with ByteBuffer's default big-endian getInt, each flag testing one
                        // bit of that int. Example: bytes that read as 0x000000A8 make
                        // hasNameParts (8), requiresPin (32) and featureBit7 (128) true and the
                        // other four false. getInt needs at least four bytes, otherwise it throws
                        // BufferUnderflowException.
                        byte[] value = characteristic.getValue();
                        BleCameraManager.reverseBytes(value);
                        commandBuilder.features = value;
                        commandBuilder.hasNameParts = (ByteBuffer.wrap(value).getInt() & 8) == 8;
                        commandBuilder.hasDuration = (ByteBuffer.wrap(commandBuilder.features).getInt() & 16) == 16;
                        commandBuilder.requiresPin = (ByteBuffer.wrap(commandBuilder.features).getInt() & 32) == 32;
                        commandBuilder.scanResultSupported = (ByteBuffer.wrap(commandBuilder.features).getInt() & 64) == 64;
                        commandBuilder.featureBit7 = (ByteBuffer.wrap(commandBuilder.features).getInt() & 128) == 128;
                        commandBuilder.featureBit8 = (ByteBuffer.wrap(commandBuilder.features).getInt() & 256) == 256;
                        commandBuilder.securityTypeListSupported = (ByteBuffer.wrap(commandBuilder.features).getInt() & 512) == 512;
                    } else if (BleUtil.hasUuid(characteristic, "00010005-0000-1000-0000-d8492fffa821")) {
                        // The status read shares parsePowerState with the status notification
                        // handled in onCharacteristicChanged.
                        commandBuilder.parsePowerState(characteristic);
                    }
                } else if (BleUtil.hasUuid(characteristic, "00020001-0000-1000-0000-d8492fffa821")) {
                    BleConnection handOver = bleConnection.bleConnection;
                    if ("00020001-0000-1000-0000-d8492fffa821".equals(characteristic.getUuid().toString())) {
                        // Handover capabilities are stored after reverseBytes, the same treatment
                        // the feature word gets.
                        byte[] capabilities = characteristic.getValue();
                        BleCameraManager.reverseBytes(capabilities);
                        handOver.capabilities = capabilities;
                    }
                } else if (BleUtil.hasUuid(characteristic, "00030001-0000-1000-0000-d8492fffa821")) {
                    BleRemoteControlService remoteControl = bleConnection.connectionManager;
                    if ("00030001-0000-1000-0000-d8492fffa821".equals(characteristic.getUuid().toString())) {
                        // features is created on first use with value 0. Only a 3-byte value is
                        // accepted, and only its last byte is kept: for bytes 1, 0, 7 the stored
                        // value is 7; any other length leaves the earlier value.
                        if (remoteControl.features == null) {
                            ByteValueHolder byteValueHolder = new ByteValueHolder();
                            byteValueHolder.value = 0;
                            remoteControl.features = byteValueHolder;
                        }
                        ByteValueHolder features = remoteControl.features;
                        byte[] featureValue = remoteControl.featureChar.getValue();
                        if (featureValue != null && featureValue.length == 3) {
                            features.value = featureValue[2];
                        }
                    }
                } else if (BleUtil.hasUuid(characteristic, "00040001-0000-1000-0000-d8492fffa821")) {
                    // Both GPS reads share onNotify, and both live stream reads below share
                    // handleRead.
                    bleConnection.gpsController.onNotify(characteristic);
                } else if (BleUtil.hasUuid(characteristic, "00040003-0000-1000-0000-d8492fffa821")) {
                    bleConnection.gpsController.onNotify(characteristic);
                } else if (BleUtil.hasUuid(characteristic, "00080001-0000-1000-0000-d8492fffa821")) {
                    bleConnection.operationState.handleRead(characteristic);
                } else if (BleUtil.hasUuid(characteristic, "00080003-0000-1000-0000-d8492fffa821")) {
                    bleConnection.operationState.handleRead(characteristic);
                }
            } else {
                BleCameraManager.log(String.format("> Res Read:%s Status(%d:%s)", bleConnection.characteristicName(characteristic.getUuid().toString()), Integer.valueOf(status), BleConnection2.statusName(status)));
            }
            // Event 14 is posted to EOSCore through the connection's Handler only on success; it
            // runs on that Handler's thread, so its order relative to completeOperation is not
            // fixed here.
            if (status == 0) {
                bleConnection.handler.post(new EventPostRunnable(bluetoothGatt, 14, EOSCore.instance, 0));
            }
            Handler handler2 = bleConnection.handler;
            // The timeout guarding the pending request is removed before completion so it cannot
            // fire for a request that has already answered; when either the Handler or the task is
            // null nothing is removed.
            if (!(handler2 == null || bleConnection.timeoutTask == null)) {
                handler2.removeCallbacks(bleConnection.timeoutTask);
            }
            bleConnection.completeOperation(characteristic, status);
        }
    }

    /**
     * Unlike reads, writes post event 13 for every status, failures included, and do no decoding;
     * the log carries the status name, and completeOperation receives the same characteristic and
     * status.
     */
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        EOSCore eOSCore;
        BleCameraManager manager = this.manager;
        BleConnection2 bleConnection = BleCameraManager.findDeviceByGatt(manager, gatt);
        if (bleConnection != null) {
            eOSCore = EOSCore.instance;
            bleConnection.handler.post(new EventPostRunnable(characteristic, 13, eOSCore, 0));
            BleCameraManager.log(String.format("> Res Write:%s Status(%d:%s)", bleConnection.characteristicName(characteristic.getUuid().toString()), Integer.valueOf(status), BleConnection2.statusName(status)));
            bleConnection.completeOperation(characteristic, status);
        }
    }

    /**
     * Decodes notifications and indications, which carry no status and complete no queued request.
     * Dispatch is by the UUID of the owning service and then by characteristic; the service checks
     * are separate ifs, but a characteristic belongs to one service so at most one block runs.
     * getService is dereferenced for each check, so the characteristic must come with its service
     * set.
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BleCameraManager manager = this.manager;
        BleConnection2 bleConnection = BleCameraManager.findDeviceByGatt(manager, gatt);
        if (bleConnection != null) {
            String hexVal = BleCameraManager.toHex(characteristic.getValue());
            BleCameraManager.log("onNoify: " + bleConnection.characteristicName(characteristic.getUuid().toString()) + " Val:" + hexVal);
            if ("00010000-0000-1000-0000-d8492fffa821".equals(characteristic.getService().getUuid().toString())) {
                BleCommandBuilder commandBuilder = bleConnection.commandBuilder;
                // nameParts is taken before branching because notify kinds 1 and 2 write into this
                // array in place.
                String[] strArr = commandBuilder.nameParts;
                // Init status answer, acted on only while an init request is pending. A first byte
                // of 2 (read unsigned via & 255) means success and triggers a read of the feature
                // characteristic with router code 1; any other value reports a fixed error code
                // through completeWithError. The pending request is cleared either way, so later
                // init notifications are ignored.
                if (BleUtil.hasUuid(characteristic, "00010006-0000-1000-0000-d8492fffa821")) {
                    if (commandBuilder.initRequest != null) {
                        short s = (short) (characteristic.getValue()[0] & 255);
                        boolean isSuccess = s == 2;
                        // The connection to continue is taken from the pending request's callback,
                        // which must be a CameraCallbackRouter or the cast throws
                        // ClassCastException.
                        BleConnection2 bleConnection2 = ((CameraCallbackRouter) commandBuilder.initRequest.callback).owner;
                        if (isSuccess) {
                            BleCameraManager.log("startInitializeSequence:Camera ----------------- >> ");
                            BluetoothGattCharacteristic btuserInfoChar = bleConnection2.commandBuilder.featureChar;
                            if (btuserInfoChar != null) {
                                bleConnection2.requestRead(new GattRequest(btuserInfoChar, new CameraCallbackRouter(1, bleConnection2)));
                            }
                        } else {
                            BleConnection2.completeWithError(bleConnection2, new CameraErrorCode(268436483), 0);
                        }
                        commandBuilder.initRequest = null;
                    }
                } else if (BleUtil.hasUuid(characteristic, "00010005-0000-1000-0000-d8492fffa821")) {
                    // Handled only when it is the very characteristic object bound at discovery;
                    // the parsed power state is then announced with event 4 on the command
                    // builder's Handler.
                    if (commandBuilder.statusChar.equals(characteristic)) {
                        commandBuilder.parsePowerState(characteristic);
                        commandBuilder.handler.post(new EventRunnable(4, commandBuilder));
                    }
                } else if (BleUtil.hasUuid(characteristic, "0001000c-0000-1000-0000-d8492fffa821")) {
                    // Command notification: byte 0 selects the message kind, 1 to 7, and the rest
                    // is its payload. The value must hold at least one byte, and kinds 3, 4, 6 and
                    // 7 also read byte 1, so they need two.
                    byte[] value = characteristic.getValue();
                    byte b = value[0];
                    if (b == 1 || b == 2) {
                        // Kinds 1 and 2 carry the first and second name parts as ASCII after the
                        // kind byte; each arrival replaces its slot, and applyDeviceName is called
                        // after each one whether or not the other part has arrived.
                        byte[] namePart = Arrays.copyOfRange(value, 1, value.length);
                        try {
                            if (b == 1) {
                                strArr[0] = new String(namePart, "US-ASCII").trim();
                            } else {
                                strArr[1] = new String(namePart, "US-ASCII").trim();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        commandBuilder.applyDeviceName();
                    } else if (b == 3) {
                        // Kind 3 stores byte 1 as the command code and, like kinds 1, 2 and 7,
                        // calls applyDeviceName afterwards.
                        commandBuilder.commandCode = ByteBuffer.wrap(value, 1, 1).get();
                        commandBuilder.applyDeviceName();
                    } else if (b == 4) {
                        // Kind 4 is a scan status byte: 1 leaves the pending scan callback in
                        // place, 2 and 3 fail it with two distinct error codes, and any other
                        // value drops the callback without calling it.
                        byte b2 = ByteBuffer.wrap(value, 1, 1).get();
                        if (b2 != 1) {
                            CameraCallbackRouter callback = commandBuilder.scanResultCallback;
                            if (callback != null) {
                                if (b2 == 2) {
                                    callback.onResult(new CameraErrorCode(268436498), null);
                                } else if (b2 == 3) {
                                    callback.onResult(new CameraErrorCode(268436499), null);
                                }
                                commandBuilder.scanResultCallback = null;
                            }
                        }
                    } else if (b == 5 && value.length >= 4) {
                        // Scan results arrive in 16-byte chunks: total size, chunk index, then data.
                        byte[] payload = Arrays.copyOfRange(value, 1, value.length);
                        // Size field: payload bytes 0 and 1 after reverseBytes, read as a
                        // big-endian short, so it can come out negative; byte 2 is the chunk
                        // index, and chunk data starts at payload byte 3. The length check above
                        // guarantees these three bytes exist.
                        byte[] sizeBytes = Arrays.copyOfRange(payload, 0, 2);
                        BleCameraManager.reverseBytes(sizeBytes);
                        short wifiDataSize = ByteBuffer.wrap(sizeBytes).getShort();
                        byte index = ByteBuffer.wrap(payload, 2, 1).get();
                        // Chunk 0 starts a new buffer sized from the announced total, clamped to 0
                        // when negative, discarding any earlier partial result. A later chunk with
                        // no buffer yet, or an index above 127 that reads as a negative byte, is
                        // only logged.
                        if (index == 0) {
                            commandBuilder.scanBuffer = ByteBuffer.allocate(Math.max(wifiDataSize, 0));
                        }
                        if (commandBuilder.scanBuffer == null || index < 0) {
                            BleCameraManager.log("ERROR Wifi scan data: unexpected chunk");
                        } else if (wifiDataSize > (index + 1) * 16) {
                            putRange(commandBuilder.scanBuffer, payload, 3, payload.length);
                        } else {
                            putRange(commandBuilder.scanBuffer, payload, 3, wifiDataSize - (index * 16) + 3);
                            byte[] scanData = commandBuilder.scanBuffer.array();
                            ArrayList<WifiScanResult> scanResults = new ArrayList<>();
                            // Parsed buffer: a 4-byte entry count (reverseBytes, then big-endian)
                            // followed by fixed-size entries. The loop stops at the count or when
                            // the next entry would pass the buffer's end, whichever comes first,
                            // so a count larger than the data yields only the complete entries.
                            byte[] bytes = Arrays.copyOfRange(scanData, 0, 4);
                            BleCameraManager.reverseBytes(bytes);
                            int entryCount = ByteBuffer.wrap(bytes).getInt();
                            int offset = 4;
                            // Each scan entry is 56 bytes long.
                            for (int entryIndex = 0; entryIndex < entryCount && offset + 56 <= scanData.length; entryIndex++) {
                                int entryEnd = offset + 56;
                                byte[] entry = Arrays.copyOfRange(scanData, offset, entryEnd);
                                WifiScanResult wifiScanResult = new WifiScanResult();
                                // Defaults are set first, yet every field is overwritten below; an
                                // unmatched code ends up as the INVALID constant or key char type
                                // 1 through the searches.
                                wifiScanResult.validSaveRom = false;
                                wifiScanResult.ssid = null;
                                wifiScanResult.channel = 0;
                                wifiScanResult.authType = NetworkAuthMode.NETWORK_AUTHENTICATION_INVALID;
                                wifiScanResult.encryptionType = NetworkEncryptionMode.NETWORK_ENCRYPTION_INVALID;
                                wifiScanResult.keyCharType = 1;
                                // Entry layout by offset: 0-3 save flag (1 means true), 4-39 SSID,
                                // 40-43 channel, 44-47 authentication, 48-51 encryption, 52-55 key
                                // char type; each int field gets reverseBytes and then a
                                // big-endian read.
                                byte[] valid = Arrays.copyOfRange(entry, 0, 4);
                                BleCameraManager.reverseBytes(valid);
                                wifiScanResult.validSaveRom = ByteBuffer.wrap(valid).getInt() == 1;
                                // SSID bytes are decoded with the platform default charset, and
                                // trim strips the NUL padding of a shorter name along with spaces.
                                wifiScanResult.ssid = new String(Arrays.copyOfRange(entry, 4, 40));
                                wifiScanResult.ssid = wifiScanResult.ssid.trim();
                                byte[] channel = Arrays.copyOfRange(entry, 40, 44);
                                BleCameraManager.reverseBytes(channel);
                                wifiScanResult.channel = ByteBuffer.wrap(channel).getInt();
                                byte[] authType = Arrays.copyOfRange(entry, 44, 48);
                                BleCameraManager.reverseBytes(authType);
                                int typeCode = ByteBuffer.wrap(authType).getInt();
                                // Linear search of NetworkAuthMode by its value field; the first
                                // constant whose value equals the wire code wins, and no match
                                // yields NETWORK_AUTHENTICATION_INVALID.
                                NetworkAuthMode[] values = NetworkAuthMode.values();
                                int length = values.length;
                                int authIndex = 0;
                                NetworkAuthMode networkAuthMode;
                                while (true) {
                                    if (authIndex >= length) {
                                        networkAuthMode = NetworkAuthMode.NETWORK_AUTHENTICATION_INVALID;
                                        break;
                                    }
                                    networkAuthMode = values[authIndex];
                                    if (networkAuthMode.value == typeCode) {
                                        break;
                                    }
                                    authIndex++;
                                }
                                wifiScanResult.authType = networkAuthMode;
                                byte[] encType = Arrays.copyOfRange(entry, 48, 52);
                                BleCameraManager.reverseBytes(encType);
                                int typeCode2 = ByteBuffer.wrap(encType).getInt();
                                // Same search over NetworkEncryptionMode, falling back to
                                // NETWORK_ENCRYPTION_INVALID.
                                NetworkEncryptionMode[] values2 = NetworkEncryptionMode.values();
                                int length2 = values2.length;
                                int encIndex = 0;
                                NetworkEncryptionMode networkEncryptionMode;
                                while (true) {
                                    if (encIndex >= length2) {
                                        networkEncryptionMode = NetworkEncryptionMode.NETWORK_ENCRYPTION_INVALID;
                                        break;
                                    }
                                    networkEncryptionMode = values2[encIndex];
                                    if (networkEncryptionMode.value == typeCode2) {
                                        break;
                                    }
                                    encIndex++;
                                }
                                wifiScanResult.encryptionType = networkEncryptionMode;
                                byte[] byteCharType = Arrays.copyOfRange(entry, 52, 56);
                                BleCameraManager.reverseBytes(byteCharType);
                                int encryptionKeyCharType = ByteBuffer.wrap(byteCharType).getInt();
                                // Key char type search over EnumCodes.values(8), matching each
                                // candidate through codeOf; when none matches the result is 1, the
                                // same as the default set above.
                                int[] keyCharTypes = EnumCodes.values(8);
                                int length3 = keyCharTypes.length;
                                int charTypeIndex = 0;
                                int keyCharType;
                                while (true) {
                                    if (charTypeIndex >= length3) {
                                        keyCharType = 1;
                                        break;
                                    }
                                    keyCharType = keyCharTypes[charTypeIndex];
                                    if (EnumCodes.codeOf(keyCharType) == encryptionKeyCharType) {
                                        break;
                                    }
                                    charTypeIndex++;
                                }
                                wifiScanResult.keyCharType = keyCharType;
                                scanResults.add(wifiScanResult);
                                String charTypeName;
                                // The name is used only in the log line below; codes 1 to 8 map to
                                // their constant names and anything else prints as the text null.
                                switch (keyCharType) {
                                    case 1:
                                        charTypeName = "NETWORK_KEY_CHAR_TYPE_INVALID";
                                        break;
                                    case 2:
                                        charTypeName = "NETWORK_KEY_CHAR_TYPE_HEX_10";
                                        break;
                                    case 3:
                                        charTypeName = "NETWORK_KEY_CHAR_TYPE_HEX_26";
                                        break;
                                    case 4:
                                        charTypeName = "NETWORK_KEY_CHAR_TYPE_ASCII_5";
                                        break;
                                    case 5:
                                        charTypeName = "NETWORK_KEY_CHAR_TYPE_ASCII_13";
                                        break;
                                    case 6:
                                        charTypeName = "NETWORK_KEY_CHAR_TYPE_HEX_64";
                                        break;
                                    case 7:
                                        charTypeName = "NETWORK_KEY_CHAR_TYPE_ASCII_8_TO_63";
                                        break;
                                    case 8:
                                        charTypeName = "NETWORK_KEY_CHAR_TYPE_ASCII_1_TO_255";
                                        break;
                                    default:
                                        charTypeName = "null";
                                        break;
                                }
                                BleCameraManager.log(new StringBuilder("EOSWifiScanResultData(): [").append(entryIndex).append("] ")
                                        .append("isValidSaveRom=").append(wifiScanResult.validSaveRom)
                                        .append(", SSID=").append(wifiScanResult.ssid)
                                        .append(", channel=").append(wifiScanResult.channel)
                                        .append(", authenticationType=").append(wifiScanResult.authType)
                                        .append(", encryptionType=").append(wifiScanResult.encryptionType)
                                        .append(", encryptionKeyCharType=").append(charTypeName).toString());
                                offset = entryEnd;
                            }
                            // The result list, possibly empty, is delivered once with NO_ERROR and
                            // the callback is cleared, so a later completed transfer without a new
                            // request is parsed and logged but reported to no one.
                            CameraCallbackRouter callback = commandBuilder.scanResultCallback;
                            if (callback != null) {
                                callback.onResult(CameraErrorCode.NO_ERROR, scanResults);
                                commandBuilder.scanResultCallback = null;
                            }
                        }
                    } else if (b == 6) {
                        // Kind 6: byte 1 is a continuation flag, and from byte 2 come up to nine
                        // 2-byte pairs of authentication code then encryption code.
                        byte b3 = ByteBuffer.wrap(value, 1, 1).get();
                        for (int pairIndex = 0; pairIndex < 9; pairIndex++) {
                            // Pair n starts at offset 2n + 2, and the loop leaves once that start
                            // lies past the end of the value, or at the first pair whose two codes
                            // both fall back to INVALID.
                            if ((pairIndex * 2) + 2 > value.length) {
                                break;
                            }
                            byte[] byteSecurity = Arrays.copyOfRange(value, (pairIndex * 2) + 2, ((pairIndex + 1) * 2) + 2);
                            byte typeCode3 = ByteBuffer.wrap(byteSecurity, 0, 1).get();
                            NetworkAuthMode[] values3 = NetworkAuthMode.values();
                            int length4 = values3.length;
                            int authIndex = 0;
                            NetworkAuthMode networkAuthMode2;
                            while (true) {
                                if (authIndex >= length4) {
                                    networkAuthMode2 = NetworkAuthMode.NETWORK_AUTHENTICATION_INVALID;
                                    break;
                                }
                                networkAuthMode2 = values3[authIndex];
                                if (networkAuthMode2.value == typeCode3) {
                                    break;
                                }
                                authIndex++;
                            }
                            byte typeCode4 = ByteBuffer.wrap(byteSecurity, 1, 1).get();
                            NetworkEncryptionMode[] values4 = NetworkEncryptionMode.values();
                            int length5 = values4.length;
                            int encIndex = 0;
                            NetworkEncryptionMode networkEncryptionMode2;
                            while (true) {
                                if (encIndex >= length5) {
                                    networkEncryptionMode2 = NetworkEncryptionMode.NETWORK_ENCRYPTION_INVALID;
                                    break;
                                }
                                networkEncryptionMode2 = values4[encIndex];
                                if (networkEncryptionMode2.value == typeCode4) {
                                    break;
                                }
                                encIndex++;
                            }
                            // A pair is kept when either code is recognized; only when both are
                            // INVALID does the list end.
                            if (networkAuthMode2 == NetworkAuthMode.NETWORK_AUTHENTICATION_INVALID && networkEncryptionMode2 == NetworkEncryptionMode.NETWORK_ENCRYPTION_INVALID) {
                                break;
                            }
                            WifiSecurityPair wifiSecurityPair = new WifiSecurityPair();
                            wifiSecurityPair.authType = networkAuthMode2;
                            wifiSecurityPair.encryptionType = networkEncryptionMode2;
                            // Nothing in this handler clears securityTypes, so pairs from several
                            // notifications build up in the same list.
                            commandBuilder.securityTypes.add(wifiSecurityPair);
                            BleCameraManager.log("EOSBLESessionService | EOSWifiSecurityType(" + networkAuthMode2 + ", " + networkEncryptionMode2 + ")");
                        }
                        // A continuation flag of 0 delivers the whole list with NO_ERROR and drops
                        // the callback; any other flag leaves the callback for a later
                        // notification.
                        if (b3 == 0) {
                            CameraCallbackRouter callback = commandBuilder.securityTypeCallback;
                            if (callback != null) {
                                callback.onResult(CameraErrorCode.NO_ERROR, commandBuilder.securityTypes);
                                commandBuilder.securityTypeCallback = null;
                            }
                        }
                    } else if (b == 7) {
                        // Kind 7 maps byte 1 to the pin code: 1, 2 and 4 are stored as they are
                        // and every other value becomes 0.
                        byte b4 = ByteBuffer.wrap(value, 1, 1).get();
                        if (b4 == 1) {
                            commandBuilder.pinCode = 1;
                        } else if (b4 != 2) {
                            commandBuilder.pinCode = b4 != 4 ? (byte) 0 : (byte) 4;
                        } else {
                            commandBuilder.pinCode = 2;
                        }
                        commandBuilder.applyDeviceName();
                    }
                }
            }
            // Handover service: UI-side work is posted on the helper's mainHandler, and follow-up
            // reads go through the connection that owns the helper.
            if ("00020000-0000-1000-0000-d8492fffa821".equals(characteristic.getService().getUuid().toString())) {
                BleConnection handOver = bleConnection.bleConnection;
                Handler handler = handOver.mainHandler;
                BleConnection2 bleConnection3 = handOver.connection;
                if (BleUtil.hasUuid(characteristic, "00020002-0000-1000-0000-d8492fffa821")) {
                    // A first byte of 16 only adds a log line; bytes 0 and 1 are skipped either
                    // way and the rest is parsed as blocks.
                    byte[] value2 = characteristic.getValue();
                    if (value2.length > 0 && value2[0] == 16) {
                        BleCameraManager.log("Receive WAP CP Response");
                    }
                    // Payload is a sequence of type/length/value blocks.
                    byte[] dataRes = value2.length > 2 ? Arrays.copyOfRange(value2, 2, value2.length) : new byte[0];
                    ArrayList<DataBlock> blocks = new ArrayList<>();
                    int iPos = 0;
                    // Each block is a type byte, an unsigned length byte, then that many data
                    // bytes. Example: 16, 4, a, b, c, d, 48, 1, 5 parses as type 16 with four
                    // bytes, then type 48 with the single byte 5. The loop needs two bytes for a
                    // header, so a lone trailing byte is skipped.
                    while (iPos + 1 < dataRes.length) {
                        byte firstCode = dataRes[iPos];
                        int iLen = dataRes[iPos + 1] & 255;
                        int nextPos = iPos + 2 + iLen;
                        if (dataRes.length < nextPos) {
                            BleCameraManager.log("ERROR Tlv Data: Invalid base data length");
                        }
                        byte[] tlvData = Arrays.copyOfRange(dataRes, iPos, nextPos);
                        DataBlock newBlock = new DataBlock();
                        newBlock.payload = new byte[]{0};
                        newBlock.type = firstCode;
                        newBlock.payload = Arrays.copyOfRange(tlvData, 2, iLen + 2);
                        blocks.add(newBlock);
                        iPos = nextPos;
                    }
                    byte[] ipAddressBytes = null;
                    byte[] bssid = null;
                    byte[] waitTimeBytes = null;
                    // Only types 16, 2 and 48 are used; the IP and BSSID blocks go through
                    // reverseBytes in place, the wait time does not. If a type repeats, the last
                    // block wins.
                    for (DataBlock d : blocks) {
                        byte blockType = d.type;
                        byte[] blockData = d.payload;
                        if (blockType == 16) {
                            BleCameraManager.reverseBytes(blockData);
                            ipAddressBytes = blockData;
                        } else if (blockType == 2) {
                            BleCameraManager.reverseBytes(blockData);
                            bssid = blockData;
                        } else if (blockType == 48) {
                            waitTimeBytes = blockData;
                        }
                    }
                    // stateFlags is rebuilt on each notification: 256 for an IP block of at least
                    // 4 bytes, 4096 for a BSSID of at least 6, 65536 for a wait time of at least
                    // 1; longer blocks use only their leading bytes.
                    handOver.stateFlags = 0;
                    if (ipAddressBytes != null && ipAddressBytes.length >= 4) {
                        // The IP is printed as dotted decimal of bytes 0 to 3 after the swap, each
                        // masked with 255 so bytes above 127 print unsigned.
                        String strIp = String.format("%d.%d.%d.%d", Integer.valueOf(ipAddressBytes[0] & 255), Integer.valueOf(ipAddressBytes[1] & 255), Integer.valueOf(ipAddressBytes[2] & 255), Integer.valueOf(ipAddressBytes[3] & 255));
                        handOver.cameraIpAddress = strIp;
                        handOver.stateFlags |= 256;
                        BleCameraManager.log("handOverCamIpAddress:".concat(strIp));
                    }
                    if (bssid != null && bssid.length >= 6) {
                        // The BSSID is six uppercase hex pairs with no separators; bytes 0, 17,
                        // 34, 51, 68, 85 give 001122334455.
                        String strBSSID = String.format("%02X%02X%02X%02X%02X%02X", Integer.valueOf(bssid[0] & 255), Integer.valueOf(bssid[1] & 255), Integer.valueOf(bssid[2] & 255), Integer.valueOf(bssid[3] & 255), Integer.valueOf(bssid[4] & 255), Integer.valueOf(bssid[5] & 255));
                        handOver.cameraBssid = strBSSID;
                        handOver.stateFlags |= 4096;
                        BleCameraManager.log("handOverCamBSSID:".concat(strBSSID));
                    }
                    if (waitTimeBytes != null && waitTimeBytes.length >= 1) {
                        // The wait time is the byte followed by two literal zeros, so 5 gives the
                        // string 500; no arithmetic is done.
                        String strSSIDWaitTime = String.format("%d00", Integer.valueOf(waitTimeBytes[0] & 255));
                        handOver.cameraWaitTime = strSSIDWaitTime;
                        handOver.stateFlags |= 65536;
                        BleCameraManager.log("handOverCamWTIME:".concat(strSSIDWaitTime));
                    }
                    // Three reads are queued on the owning connection after every info
                    // notification, whether or not any block was found; each result goes to a
                    // HandOverCallback tagged 3, 4 or 5 for the first, second and third data
                    // characteristics.
                    bleConnection3.requestRead(new GattRequest(handOver.firstDataChar, new HandOverCallback(handOver, 3)));
                    bleConnection3.requestRead(new GattRequest(handOver.secondDataChar, new HandOverCallback(handOver, 4)));
                    bleConnection3.requestRead(new GattRequest(handOver.thirdDataChar, new HandOverCallback(handOver, 5)));
                } else if (BleUtil.hasUuid(characteristic, "00020003-0000-1000-0000-d8492fffa821")) {
                    // Status notification: byte 0 is the code and byte 1 the sub-code, so at least
                    // two bytes are required.
                    byte[] value3 = characteristic.getValue();
                    byte statusCode = value3[0];
                    byte subCode = value3[1];
                    BleCameraManager.log(String.format("(C->M) Nofity WAP STATUS: Code=%d SubCode=%d", new Object[]{Byte.valueOf(statusCode), Byte.valueOf(subCode)}));
                    // Code 1 with sub-code 3 sets state 3 and posts CompletionNotifier with 0;
                    // code 1 with sub-codes 4 to 9 sets state 2 and posts CameraEventNotifier with
                    // the sub-code; code 1 with 2 or 10 posts CameraEventTask 6 or 7 without
                    // touching state; code 2 with sub-code 3 sets state 3 and posts
                    // CompletionNotifier with 1. Every other pair, code 1 with sub-code 1
                    // included, is ignored.
                    if (statusCode == 1) {
                        if (subCode != 1) {
                            if (subCode == 3) {
                                BleCameraManager.log(String.format("(C->M) ハンドオーバー開始:OK（WAP_SUB_CODE_START_ACCEPTED SubCode=%d", Byte.valueOf(subCode)));
                                handOver.state = 3;
                                handler.post(new CompletionNotifier(handOver, bleConnection3, 0));
                            } else if (!(subCode == 4 || subCode == 5 || subCode == 6 || subCode == 7 || subCode == 8 || subCode == 9)) {
                                if (subCode == 2) {
                                    handler.post(new CameraEventTask(6, bleConnection3));
                                } else if (subCode == 10) {
                                    handler.post(new CameraEventTask(7, bleConnection3));
                                }
                            } else {
                                BleCameraManager.log(String.format("(C->M) ハンドオーバー開始:NG（WAP_SUB_CODE_START_REJECTED SubCode=%d", Byte.valueOf(subCode)));
                                handOver.state = 2;
                                handler.post(new CameraEventNotifier(handOver, bleConnection3, subCode));
                            }
                        }
                    } else if (statusCode == 2 && subCode == 3) {
                        BleCameraManager.log(String.format("(C->M) ハンドオーバー開始:OK（WAP_SUB_CODE_START_ACCEPTED SubCode=%d", Byte.valueOf(subCode)));
                        handOver.state = 3;
                        handler.post(new CompletionNotifier(handOver, bleConnection3, 1));
                    }
                }
            }
            // Remote control service: each branch updates the helper's decoded object and posts it
            // to EOSCore with its own event id (25 error, 26 command state, 27 buttons, 28 shoot
            // state, 24 feature); where a callback is registered it is called too and left in
            // place.
            if ("00030000-0000-1000-0000-d8492fffa821".equals(characteristic.getService().getUuid().toString())) {
                BleRemoteControlService remoteControl = bleConnection.connectionManager;
                if (BleUtil.hasUuid(characteristic, "00030002-0000-1000-0000-d8492fffa821")) {
                    BleCameraManager.log("---------------EOSBLERemoteControlService # handleNotification -BLE_UUID_IC_RC_ERR");
                    // Error info is created lazily and filled only from a 2-byte value, category
                    // then sub-category; other lengths post the previous contents unchanged.
                    if (remoteControl.errorInfo == null) {
                        remoteControl.errorInfo = new ShootingModeCode();
                    }
                    ShootingModeCode errorInfo = remoteControl.errorInfo;
                    byte[] errValue = characteristic.getValue();
                    if (errValue != null && errValue.length == 2) {
                        errorInfo.category = errValue[0];
                        errorInfo.subCategory = errValue[1];
                    }
                    remoteControl.postEvent(remoteControl.errorInfo, 25, EOSCore.instance);
                } else if (BleUtil.hasUuid(characteristic, "00030011-0000-1000-0000-d8492fffa821")) {
                    byte[] b2 = characteristic.getValue();
                    // The value is compared with the four known byte patterns: OFF only logs,
                    // PLAY, REC and REC_MOV set state 2, 3 and 4, and an unmatched value leaves
                    // state as it was. The event and callback are sent in every case with
                    // toCameraMode's reading of the raw value.
                    if (Arrays.equals(b2, BleRemoteControlService.VALUE_OFF)) {
                        BleCameraManager.log("---------------EOSBLERemoteControlService # handleNotification -RC_COMMAND_SS_ST_OFF_CHANGED");
                    } else if (Arrays.equals(b2, BleRemoteControlService.VALUE_PLAY)) {
                        BleCameraManager.log("---------------EOSBLERemoteControlService # handleNotification -RC_COMMAND_SS_ST_PLAY_CHANGED");
                        remoteControl.state = 2;
                    } else if (Arrays.equals(b2, BleRemoteControlService.VALUE_REC)) {
                        BleCameraManager.log("---------------EOSBLERemoteControlService # handleNotification - RC_COMMAND_SS_ST_REC_CHANGED");
                        remoteControl.state = 3;
                    } else if (Arrays.equals(b2, BleRemoteControlService.VALUE_REC_MOV)) {
                        BleCameraManager.log("---------------EOSBLERemoteControlService # handleNotification - RC_COMMAND_SS_ST_REC_MOV_CHANGED");
                        remoteControl.state = 4;
                    }
                    remoteControl.postEvent(BleRemoteControlService.toCameraMode(characteristic), 26, EOSCore.instance);
                    CameraCallbackRouter callback = remoteControl.commandCallback;
                    if (callback != null) {
                        callback.onResult(CameraErrorCode.NO_ERROR, BleRemoteControlService.toCameraMode(characteristic));
                    }
                } else if (BleUtil.hasUuid(characteristic, "00030021-0000-1000-0000-d8492fffa821")) {
                    BleCameraManager.log("---------------EOSBLERemoteControlService # handleNotification -BLE_UUID_IC_RC_BTN_EVT_STATE");
                    // The notified characteristic replaces the handle stored at discovery.
                    remoteControl.buttonStateChar = characteristic;
                    byte[] btnValue = characteristic.getValue();
                    // Button bits: after reverseBytes, bit k of the last byte is button k, bit k
                    // of the byte before it is button 8 + k, and so on, in RemoteKey declaration
                    // order; bits past the last RemoteKey are ignored. Example with two bytes: bit
                    // 3 of byte 1 gives index 3 with mask 8, bit 0 of byte 0 gives index 8.
                    BleCameraManager.reverseBytes(btnValue);
                    if (remoteControl.buttonState == null) {
                        remoteControl.buttonState = new FlagRegistry();
                    }
                    FlagRegistry buttonState = remoteControl.buttonState;
                    RemoteKey[] buttons = RemoteKey.values();
                    // One bit per button, starting from the last byte.
                    for (int i = btnValue.length - 1; i >= 0; i--) {
                        for (int bit = 0; bit < 8; bit++) {
                            int buttonIndex = (btnValue.length - 1 - i) * 8 + bit;
                            // The break leaves only the inner loop; every earlier byte maps to
                            // still higher indexes and breaks at once.
                            if (buttonIndex > buttons.length - 1) {
                                break;
                            }
                            int mask = (int) Math.pow(2.0, bit);
                            int masked = btnValue[i] & mask;
                            // Each known button gets an entry set to true when its bit is 1 and
                            // false when 0, overwriting the value from the previous notification.
                            buttonState.flags.put(buttons[buttonIndex], mask == masked);
                        }
                    }
                    remoteControl.postEvent(remoteControl.buttonState, 27, EOSCore.instance);
                    CameraCallbackRouter callback = remoteControl.buttonCallback;
                    if (callback != null) {
                        callback.onResult(CameraErrorCode.NO_ERROR, buttonState);
                    }
                } else if (BleUtil.hasUuid(characteristic, "00030031-0000-1000-0000-d8492fffa821")) {
                    BleCameraManager.log("---------------EOSBLERemoteControlService # handleNotification -BLE_UUID_IC_RC_SHOOT_STATE");
                    remoteControl.shootStateChar = characteristic;
                    byte[] shootingValue = characteristic.getValue();
                    if (remoteControl.shootState == null) {
                        remoteControl.shootState = new ImageQualityCodec();
                    }
                    ImageQualityCodec shootState = remoteControl.shootState;
                    // Only a 3-byte value updates the shoot state; byte 0 goes to tertiary and
                    // byte 2 to primary.
                    if (shootingValue != null && shootingValue.length == 3) {
                        shootState.tertiary = shootingValue[0];
                        shootState.secondary = shootingValue[1];
                        shootState.primary = shootingValue[2];
                    }
                    remoteControl.postEvent(remoteControl.shootState, 28, EOSCore.instance);
                    CameraCallbackRouter callback = remoteControl.shootCallback;
                    if (callback != null) {
                        callback.onResult(CameraErrorCode.NO_ERROR, shootState);
                    }
                } else if (BleUtil.hasUuid(characteristic, "00030001-0000-1000-0000-d8492fffa821")) {
                    // Same 3-byte rule as the feature read, keeping byte 2; features is not
                    // created here, so an earlier feature read must have created it.
                    BleCameraManager.log("---------------EOSBLERemoteControlService # handleNotification -BLE_UUID_IC_RC_FEATURE");
                    remoteControl.featureChar = characteristic;
                    ByteValueHolder features = remoteControl.features;
                    byte[] featureValue = characteristic.getValue();
                    if (featureValue != null && featureValue.length == 3) {
                        features.value = featureValue[2];
                    }
                    remoteControl.postEvent(remoteControl.features, 24, EOSCore.instance);
                }
            }
            // GPS: only the state characteristic bound at discovery is handled; after
            // onGpsStateChanged, a PostEventTask is posted unless the first value byte is 4 or 5.
            if ("00040000-0000-1000-0000-d8492fffa821".equals(characteristic.getService().getUuid().toString())) {
                BleGpsController gps = bleConnection.gpsController;
                if (gps.gpsStateCharacteristic.equals(characteristic)) {
                    gps.onGpsStateChanged(characteristic);
                    byte b5 = characteristic.getValue()[0];
                    if (!(b5 == 4 || b5 == 5)) {
                        gps.mainHandler.post(new PostEventTask(gps, 0));
                    }
                }
            }
            // Live stream status indication: byte 0 selects the message type, 1 to 7, and each
            // type reads fixed positions after it.
            if ("00080000-0000-1000-0000-d8492fffa821".equals(characteristic.getService().getUuid().toString())) {
                BleOperationState liveStream = bleConnection.operationState;
                BleConnection2 bleConnection5 = liveStream.connection;
                if (liveStream.statusChar.equals(characteristic)) {
                    BleCameraManager.log("handleIndication(): BLE_UUID_LIVESTREAM_STATUS");
                    byte[] statusBytes = characteristic.getValue();
                    // Type 1: byte 1 is looked up in CameraState by code, first match wins.
                    byte byteType = ByteBuffer.wrap(statusBytes, 0, 1).get();
                    if (byteType == 1) {
                        byte swCode = ByteBuffer.wrap(statusBytes, 1, 1).get();
                        CameraState[] values5 = CameraState.values();
                        int length7 = values5.length;
                        int stateIndex = 0;
                        CameraState cameraState;
                        while (true) {
                            if (stateIndex >= length7) {
                                cameraState = null;
                                break;
                            }
                            cameraState = values5[stateIndex];
                            if (cameraState.code == swCode) {
                                break;
                            }
                            stateIndex++;
                        }
                        if (cameraState == null) {
                            // An unknown code keeps the last state and is not reported, as a
                            // read of the status ignores it.
                            return;
                        }
                        liveStream.state = cameraState;
                        // The connected-Wi-Fi request goes out only while both SSID and IP are
                        // still null; once a type 6 transfer has begun connectedSsid is at least
                        // an empty string, and once type 7 arrives the IP is set, and either one
                        // stops further requests.
                        if (cameraState == CameraState.READY && liveStream.connectedSsid == null && liveStream.cameraIpAddress == null && liveStream.requestChar != null) {
                            ByteBuffer buffer = ByteBuffer.allocate(1);
                            buffer.put((byte) 6);
                            bleConnection5.write(new GattRequest(liveStream.requestChar, new EosLiveStreamTask(8)), buffer.array());
                            BleCameraManager.log("requestGetCameraConnectedWifiInfo()");
                        }
                        // A 3-byte status carries a Wi-Fi code in byte 2; codes 60 to 69 refine
                        // ERROR into ERROR_CONNECT_WIFI and TRANSITION into RETRY_CONNECT_WIFI and
                        // leave other states alone. Event 3 is posted after any known state,
                        // refined or not.
                        if (statusBytes.length == 3) {
                            byte wifiCode = ByteBuffer.wrap(statusBytes, 2, 1).get();
                            if (wifiCode >= 60 && wifiCode < 70) {
                                if (liveStream.state == CameraState.ERROR) {
                                    liveStream.state = CameraState.ERROR_CONNECT_WIFI;
                                } else if (liveStream.state == CameraState.TRANSITION) {
                                    liveStream.state = CameraState.RETRY_CONNECT_WIFI;
                                }
                            }
                        }
                        BleCameraManager.log("statusChanged: ".concat(liveStream.state.label));
                        liveStream.handler.post(new EventRunnable(3, liveStream));
                    } else if (byteType == 6 && statusBytes.length >= 4) {
                        // SSID arrives in 16-byte chunks.
                        short l = ByteBuffer.wrap(statusBytes, 1, 2).getShort();
                        byte[] BigEndianBytes = ByteBuffer.allocate(2).putShort(l).array();
                        BleCameraManager.reverseBytes(BigEndianBytes);
                        short wifiDataSize2 = ByteBuffer.wrap(BigEndianBytes).getShort();
                        // A counter of 0 starts a new transfer, emptying connectedSsid and sizing
                        // the buffer from the total, clamped to 0 when negative.
                        if (liveStream.ssidChunkIndex == 0) {
                            liveStream.connectedSsid = "";
                            liveStream.ssidBuffer = ByteBuffer.allocate(Math.max(wifiDataSize2, 0));
                        }
                        byte indexReceived = ByteBuffer.wrap(statusBytes, 3, 1).get();
                        // Data is copied only when the received index matches the expected one,
                        // yet the counter advances for every chunk. Example with a total of 20:
                        // chunk 0 copies 16 bytes from offset 4, chunk 1 copies 20 - 16 = 4, the
                        // counter reaches 2, 2 × 16 = 32 ≥ 20, and the SSID is built.
                        if (liveStream.ssidChunkIndex == indexReceived) {
                            int dataLength = (indexReceived + 1) * 16 > wifiDataSize2 ? wifiDataSize2 - (indexReceived * 16) : 16;
                            putRange(liveStream.ssidBuffer, statusBytes, 4, dataLength + 4);
                        }
                        liveStream.ssidChunkIndex++;
                        if (liveStream.ssidChunkIndex * 16 >= wifiDataSize2) {
                            // Completion decodes the whole backing array with the default charset,
                            // trims padding and resets the counter so the next type 6 message
                            // starts over; clear only resets position and limit, and the buffer is
                            // replaced at the next chunk 0.
                            liveStream.connectedSsid = new String(liveStream.ssidBuffer.array());
                            liveStream.connectedSsid = liveStream.connectedSsid.trim();
                            liveStream.ssidChunkIndex = 0;
                            liveStream.ssidBuffer.clear();
                            BleCameraManager.log("LIVESTREAM_CAMERA_CONNECTED_WIFI: SSID = " + liveStream.connectedSsid);
                        }
                    } else if (byteType == 7) {
                        // Type 7: byte 1 equal to 2 sets isIpv6; bytes 2 to 7 are taken in both
                        // cases, six printed as dotted decimal with the flag set and four
                        // otherwise. copyOfRange pads with zeros when fewer than eight bytes
                        // arrive.
                        liveStream.isIpv6 = ByteBuffer.wrap(statusBytes, 1, 1).get() == 2;
                        byte[] addr = Arrays.copyOfRange(statusBytes, 2, 8);
                        if (liveStream.isIpv6) {
                            liveStream.cameraIpAddress = String.format("%d.%d.%d.%d.%d.%d", Integer.valueOf(addr[0] & 255), Integer.valueOf(addr[1] & 255), Integer.valueOf(addr[2] & 255), Integer.valueOf(addr[3] & 255), Integer.valueOf(addr[4] & 255), Integer.valueOf(addr[5] & 255));
                        } else {
                            liveStream.cameraIpAddress = String.format("%d.%d.%d.%d", Integer.valueOf(addr[0] & 255), Integer.valueOf(addr[1] & 255), Integer.valueOf(addr[2] & 255), Integer.valueOf(addr[3] & 255));
                        }
                        StringBuilder sb = new StringBuilder("LIVESTREAM_CAMERA_CONNECTED_WIFI: IP Address = ");
                        sb.append(liveStream.cameraIpAddress);
                        sb.append(", ");
                        sb.append(liveStream.isIpv6 ? "IPv6" : "IPv4");
                        BleCameraManager.log(sb.toString());
                    } else if (byteType == 3) {
                        byte supportedCount;
                        int offset;
                        // Type 3: a 20-byte message has a count byte at 1 and triples from offset
                        // 2, exactly six of them; any other length has no count, taken as 0, and
                        // triples from offset 1.
                        if (statusBytes.length != 20) {
                            supportedCount = 0;
                            offset = 1;
                        } else {
                            supportedCount = ByteBuffer.wrap(statusBytes, 1, 1).get();
                            offset = 2;
                        }
                        // Each triple is size byte (top bit HDR, low 7 bits size code), frame
                        // rate, bit rate. Example: 130, 60, 120 gives HDR true, size 2 (FHD), 60
                        // fps, logged as 12Mbps from 120 / 10. An all-zero triple ends the list.
                        for (int qualityIndex = 0; qualityIndex < 6; qualityIndex++) {
                            if ((qualityIndex * 3) + offset > statusBytes.length) {
                                break;
                            }
                            byte[] qualityByte = Arrays.copyOfRange(statusBytes, (qualityIndex * 3) + offset, ((qualityIndex + 1) * 3) + offset);
                            int sizeCode = ByteBuffer.wrap(qualityByte, 0, 1).get();
                            byte frameRate = ByteBuffer.wrap(qualityByte, 1, 1).get();
                            byte bitRate = ByteBuffer.wrap(qualityByte, 2, 1).get();
                            boolean HDR = (ByteBuffer.wrap(qualityByte, 0, 1).get() & 128) == 128;
                            int sizeCode2 = sizeCode & 127;
                            if (sizeCode2 == 0 && frameRate == 0 && bitRate == 0) {
                                break;
                            }
                            // Nothing in this handler clears supportedQualities, so qualities from
                            // several messages build up in it.
                            liveStream.supportedQualities.add(new LiveStreamQuality(sizeCode2, frameRate, bitRate, HDR));
                            String sizeName;
                            StringBuilder sb2 = new StringBuilder("LIVESTREAM_SUPPORTED_QUALITY: size = ");
                            if (sizeCode2 == 1) {
                                sizeName = "LIVESTREAM_QUALITY_HD";
                            } else if (sizeCode2 == 2) {
                                sizeName = "LIVESTREAM_QUALITY_FHD";
                            } else if (sizeCode2 == 3) {
                                sizeName = "LIVESTREAM_QUALITY_4K";
                            } else if (sizeCode2 != 4) {
                                sizeName = null;
                            } else {
                                sizeName = "LIVESTREAM_QUALITY_8K";
                            }
                            sb2.append(sizeName);
                            sb2.append(", frameRate=");
                            sb2.append((int) frameRate);
                            sb2.append(", bitRate=");
                            sb2.append(bitRate / 10);
                            sb2.append("Mbps");
                            BleCameraManager.log(sb2.toString());
                        }
                        // The callback fires and is cleared for every message whose count is not
                        // 1, every non-20-byte message included, so a count of 1 holds delivery
                        // for a later message.
                        if (supportedCount != 1) {
                            CameraCallbackRouter callback = liveStream.qualityCallback;
                            if (callback != null) {
                                callback.onResult(CameraErrorCode.NO_ERROR, liveStream.supportedQualities);
                                liveStream.qualityCallback = null;
                            }
                        }
                    } else if (byteType == 2) {
                        // Types 2, 4 and 5 are one-shot answers: a status byte 1 equal to 1 gives
                        // NO_ERROR, any other value ERROR_COMMON_3, and the matching callback is
                        // cleared after the call.
                        byte onChangeWifiExecStatus = ByteBuffer.wrap(statusBytes, 1, 1).get();
                        CameraCallbackRouter callback = liveStream.wifiCallback;
                        if (callback != null) {
                            if (onChangeWifiExecStatus == 1) {
                                callback.onResult(CameraErrorCode.NO_ERROR, null);
                            } else {
                                callback.onResult(CameraErrorCode.ERROR_COMMON_3, null);
                            }
                            liveStream.wifiCallback = null;
                        }
                    } else if (byteType == 4) {
                        byte onChangeQualityStatus = ByteBuffer.wrap(statusBytes, 1, 1).get();
                        CameraCallbackRouter callback = liveStream.routerCallback;
                        if (callback != null) {
                            if (onChangeQualityStatus == 1) {
                                callback.onResult(CameraErrorCode.NO_ERROR, null);
                            } else {
                                callback.onResult(CameraErrorCode.ERROR_COMMON_3, null);
                            }
                            liveStream.routerCallback = null;
                        }
                    } else if (byteType == 5) {
                        byte onChangeUrlStatus = ByteBuffer.wrap(statusBytes, 1, 1).get();
                        CameraCallbackRouter callback = liveStream.urlCallback;
                        if (callback != null) {
                            if (onChangeUrlStatus == 1) {
                                callback.onResult(CameraErrorCode.NO_ERROR, null);
                            } else {
                                callback.onResult(CameraErrorCode.ERROR_COMMON_3, null);
                            }
                            liveStream.urlCallback = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Descriptor writes complete the pending request with a null characteristic. Status 5 is
     * BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION and bond state 10 is BOND_NONE; that status
     * on a bonded or bonding device only adds a log line, and the status is passed on unchanged.
     */
    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BleCameraManager.log("onDescriptorWrite status:" + status + " descriptor:" + descriptor.getUuid().toString());
        BleCameraManager manager = this.manager;
        BleConnection2 bleConnection = BleCameraManager.findDeviceByGatt(manager, gatt);
        if (bleConnection != null) {
            if (status != 0 && status == 5 && gatt.getDevice().getBondState() != 10) {
                BleCameraManager.log("The phone is trying to read from paired device without encryption. Android Bug?");
            }
            bleConnection.completeOperation(null, status);
        }
    }

    /**
     * Reliable write completion is ignored.
     */
    @Override
    public final void onReliableWriteCompleted(BluetoothGatt bluetoothGatt, int i) {
    }

    /**
     * newState 2 and 0 are BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED; other states
     * are only logged. connectingDevice is cleared on every state change.
     */
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BleConnection2 target = null;
        BleCameraManager.log("onConnectionStateChange Status:" + status + ", newState:" + String.valueOf(newState));
        BleCameraManager manager = this.manager;
        // The list called connectingDevices here is the manager's detectedCameras.
        ArrayList<BleConnection2> connectedDevices = manager.connectedDevices;
        ArrayList<BleConnection2> connectingDevices = manager.detectedCameras;
        manager.connectingDevice = null;
        // On connect the connection is looked up by address in detectedCameras and then in
        // connectedDevices and removed from each list that has it; if both have one, the
        // connectedDevices entry wins. It is then appended to connectedDevices and only after that
        // told of the new state, so it ends in connectedDevices and not in detectedCameras.
        if (newState == 2) {
            if (BleCameraManager.containsDevice(gatt.getDevice().getAddress(), connectingDevices)) {
                target = BleCameraManager.findDeviceByAddress(gatt.getDevice().getAddress(), connectingDevices);
                BleConnection2 device = BleCameraManager.findDeviceByAddress(gatt.getDevice().getAddress(), connectingDevices);
                if (device != null) {
                    connectingDevices.remove(device);
                }
            }
            if (BleCameraManager.containsDevice(gatt.getDevice().getAddress(), connectedDevices)) {
                target = BleCameraManager.findDeviceByAddress(gatt.getDevice().getAddress(), connectedDevices);
                BleConnection2 connection = BleCameraManager.findDeviceByAddress(gatt.getDevice().getAddress(), connectedDevices);
                if (connection != null) {
                    connectedDevices.remove(connection);
                }
            }
            if (target != null) {
                connectedDevices.add(target);
                target.onConnectionStateChanged(gatt, status, newState);
            }
        } else if (newState == 0) {
            manager.connectingDevice = null;
            // For status 0 or 133 every detected connection using this same gatt is notified, then
            // scanning is stopped and restarted. The size is taken before the loop, so the list
            // must not shrink during these notifications.
            if (status == 133 || status == 0) {
                int size = connectingDevices.size();
                int index = 0;
                while (index < size) {
                    BleConnection2 ble = connectingDevices.get(index);
                    index++;
                    if (ble.gatt == gatt) {
                        ble.onConnectionStateChanged(gatt, status, newState);
                    }
                }
                BleCameraManager.log("onConnectionStateChange - rescan!!!");
                manager.scanForCameras(false);
                manager.scanForCameras(true);
            }
            if (gatt != null) {
                // Whatever the status, the owning connection is notified, removed from both lists,
                // and its device and gatt references dropped; close releases the GATT client, so
                // the connection needs a new gatt to talk to the camera again.
                BleConnection2 ble2 = BleCameraManager.findDeviceByGatt(manager, gatt);
                if (ble2 != null) {
                    ble2.onConnectionStateChanged(gatt, status, newState);
                    if (BleCameraManager.containsDevice(ble2.address, connectedDevices)) {
                        connectedDevices.remove(ble2);
                    }
                    if (BleCameraManager.containsDevice(ble2.address, connectingDevices)) {
                        connectingDevices.remove(ble2);
                    }
                    if (ble2.device != null) {
                        ble2.device = null;
                    }
                    if (ble2.gatt != null) {
                        ble2.gatt.close();
                        ble2.gatt = null;
                    }
                }
            }
        }
    }
}
