/*
 * Parses BLE scan results whose manufacturer-specific data is filed under id 425 and keeps the
 * owner's detectedCameras list in step with them. A payload that matches one of two layouts
 * becomes a valid BleAdvertisementData; anything else is dropped. For an address not yet in the
 * list, a BleConnection2 is built and wired to fresh helper objects that share the owner's context
 * and uiHandler. It is stored and announced with a kind 0 CameraEventTask only if it reports
 * itself pairable or connectable. For a known address the status is reapplied, and a kind 1 task
 * is posted only when its power data changed.
 */
package com.fenrovex.eos;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

public final class BleScanCallback extends ScanCallback {
	public final BleCameraManager owner;

	public BleScanCallback(final BleCameraManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onScanResult(final int n, final ScanResult scanResult) {
		super.onScanResult(n, scanResult);
		BleCameraManager.log("-- BLE Device(onScanResult[OS.6.x ->]):Name = " + scanResult.getDevice().getName());
		final BluetoothDevice device = scanResult.getDevice();
		// A result with no data under this id, or with an empty array, is ignored.
		final byte[] manufacturerSpecificData = scanResult.getScanRecord().getManufacturerSpecificData(425);
		if (manufacturerSpecificData != null && manufacturerSpecificData.length > 0) {
			final BleCameraManager owner = this.owner;
			final ArrayList detectedCameras = owner.detectedCameras;
			// These defaults mean that a payload matching no layout below keeps valid false and is
			// never processed further.
			final BleAdvertisementData bleAdvertisementData = new BleAdvertisementData();
			bleAdvertisementData.organization = 0;
			bleAdvertisementData.productId = 0;
			bleAdvertisementData.uuid = null;
			bleAdvertisementData.flagA = 0;
			bleAdvertisementData.flagB = 0;
			bleAdvertisementData.valid = false;
			// Layout: organization byte, product id, then a full or short UUID
			final byte[] organizationBytes = new byte[1];
			System.arraycopy(manufacturerSpecificData, 0, organizationBytes, 0, 1);
			// The organization byte must be 1, and there must be at least 3 bytes so the two
			// product id bytes exist; otherwise the advertisement stays invalid.
			if ((bleAdvertisementData.organization = organizationBytes[0]) == 1 && manufacturerSpecificData.length >= 3) {
				final byte[] productIdBytes = new byte[2];
				System.arraycopy(manufacturerSpecificData, 1, productIdBytes, 0, 2);
				// The payload stores the id low byte first, and ByteBuffer reads big-endian, so
				// the bytes are reversed first: payload 0x34 0x12 becomes 0x12 0x34, giving
				// productId 0x1234.
				BleCameraManager.reverseBytes(productIdBytes);
				bleAdvertisementData.productId = ByteBuffer.wrap(productIdBytes).getShort();
				// 19 bytes is 1 organization byte, 2 product id bytes and a full 16-byte UUID.
				if (manufacturerSpecificData.length == 19) {
					bleAdvertisementData.valid = true;
					final byte[] uuidBytes = new byte[16];
					System.arraycopy(manufacturerSpecificData, 3, uuidBytes, 0, 16);
					// All 16 bytes are reversed, so the last payload byte becomes the most
					// significant byte of the UUID.
					BleCameraManager.reverseBytes(uuidBytes);
					final ByteBuffer wrap = ByteBuffer.wrap(uuidBytes);
					final long mostSigBits = wrap.getLong(0);
					final long leastSigBits = wrap.getLong(8);
					bleAdvertisementData.uuid = new UUID(mostSigBits, leastSigBits);
					bleAdvertisementData.flagA = 0;
					bleAdvertisementData.flagB = 1;
				}
				else if (manufacturerSpecificData.length == 6) {
					// 6 bytes is 1 organization byte, 2 product id bytes, a 2-byte short UUID and
					// 1 flag byte.
					bleAdvertisementData.valid = true;
					final byte[] uuidBytes = new byte[16];
					final byte[] shortUuidBytes = new byte[2];
					System.arraycopy(manufacturerSpecificData, 3, shortUuidBytes, 0, 2);
					BleCameraManager.reverseBytes(shortUuidBytes);
					for (int i = 0; i < 16; ++i) {
						uuidBytes[i] = 0;
					}
					// After the reversal the two payload bytes land at the end in their original
					// order, so payload bytes 0x12 0x34 give the UUID
					// 00000000-0000-0000-0000-000000001234.
					uuidBytes[15] = shortUuidBytes[0];
					uuidBytes[14] = shortUuidBytes[1];
					final ByteBuffer wrap = ByteBuffer.wrap(uuidBytes);
					final long mostSigBits = wrap.getLong(0);
					final long leastSigBits = wrap.getLong(8);
					bleAdvertisementData.uuid = new UUID(mostSigBits, leastSigBits);
					final byte[] flagBytes = new byte[1];
					System.arraycopy(manufacturerSpecificData, 5, flagBytes, 0, 1);
					final byte b = flagBytes[0];
					// Bit 0 of the flag byte goes to flagA and bits 1 and 2 go to flagB; for
					// example 0x05 gives flagA 1 and flagB 2.
					bleAdvertisementData.flagA = (b & 0x1);
					bleAdvertisementData.flagB = (b >> 1 & 0x3);
				}
			}
			if (bleAdvertisementData.valid) {
				BleCameraManager.log("<< ================ Canon BLE Camera: DeviceName = " + device.getName());
				BleCameraManager.log("Discoverd Canon Camera valid:" + bleAdvertisementData.valid + ", organize: "
						+ String.format("0x%02x ", bleAdvertisementData.organization) + ", usbId: " + String.format("0x%04x ", bleAdvertisementData.productId) + ", uuid: "
						+ bleAdvertisementData.uuid.toString() + "]");
				// Whether the camera is new or known is decided by its address alone.
				if (!BleCameraManager.containsDevice(device.getAddress(), detectedCameras)) {
					final BleConnection2 connection = new BleConnection2();
					final Context context = owner.context;
					final CameraHandler handler = owner.uiHandler;
					connection.context = context;
					// If the manager or the adapter cannot be obtained, none of the helper objects
					// below are created. The connection still receives the status text, product
					// id, UUID and status further down.
					if (connection.bluetoothManager == null && (connection.bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth")) == null) {
						BleCameraManager.log("Unable to initialize BluetoothManager.");
					}
					else if ((connection.adapter = connection.bluetoothManager.getAdapter()) == null) {
						BleCameraManager.log("Unable to obtain a BluetoothAdapter.");
					}
					else {
						connection.device = device;
						connection.address = device.getAddress();
						connection.name = connection.device.getName();
						connection.handler = handler;
						BleCameraManager.log("Create EOSBLECamera Name:" + connection.name + " Address:" + connection.address);
						// Every helper receives the same uiHandler and a back-reference to this
						// connection.
						final BleCharacteristicSet settings = new BleCharacteristicSet();
						settings.connection = connection;
						connection.settings = settings;
						final BleCommandBuilder commandBuilder = new BleCommandBuilder();
						commandBuilder.cameraPowerState = BleCameraPowerState.BLE_CAMERA_UNKNOWN;
						commandBuilder.pinCode = null;
						commandBuilder.nameParts = new String[] {
								null,
								null };
						commandBuilder.scanBuffer = null;
						commandBuilder.securityTypes = null;
						commandBuilder.features = null;
						commandBuilder.hasNameParts = false;
						commandBuilder.hasDuration = false;
						commandBuilder.commandCode = 0;
						commandBuilder.requiresPin = false;
						commandBuilder.scanResultSupported = false;
						commandBuilder.featureBit7 = false;
						commandBuilder.featureBit8 = false;
						commandBuilder.securityTypeListSupported = false;
						commandBuilder.handler = handler;
						commandBuilder.connection = connection;
						connection.commandBuilder = commandBuilder;
						final BleConnection bluetoothConnection = new BleConnection();
						bluetoothConnection.cameraBssid = "";
						bluetoothConnection.cameraWaitTime = "";
						bluetoothConnection.cameraIpAddress = "";
						bluetoothConnection.ssid = "";
						bluetoothConnection.password = "";
						bluetoothConnection.state = 0;
						bluetoothConnection.stateFlags = 0;
						bluetoothConnection.capabilities = null;
						bluetoothConnection.supportedOps = null;
						bluetoothConnection.mainHandler = handler;
						bluetoothConnection.connection = connection;
						connection.bleConnection = bluetoothConnection;
						final BleRemoteControlService connectionManager = new BleRemoteControlService();
						connectionManager.initialized = false;
						connectionManager.mainHandler = handler;
						connectionManager.connection = connection;
						// Of the helpers, only this service has start() called on it here.
						connectionManager.start();
						connection.connectionManager = connectionManager;
						final BleGpsController gpsController = new BleGpsController();
						gpsController.gpsStateCharacteristic = null;
						gpsController.statusCharacteristic = null;
						gpsController.gpsControlCharacteristic = null;
						gpsController.gpsState = BleGpsState.BLE_GPS_STATE_UNKNOWN;
						gpsController.gpsAvailable = false;
						gpsController.statusValue = 0;
						gpsController.gpsSelectValue = 0;
						gpsController.mainHandler = handler;
						gpsController.gattClient = connection;
						connection.gpsController = gpsController;
						final BleOperationState operationState = new BleOperationState();
						operationState.controlChar = null;
						operationState.requestChar = null;
						operationState.statusChar = null;
						operationState.connectedSsid = null;
						operationState.cameraIpAddress = null;
						operationState.ssidChunkIndex = 0;
						operationState.isIpv6 = false;
						operationState.ssidBuffer = null;
						operationState.state = CameraState.NONE;
						operationState.qualityCallback = null;
						operationState.handler = handler;
						operationState.connection = connection;
						connection.operationState = operationState;
					}
					// Runs whether or not the Bluetooth setup above succeeded.
					connection.statusText = owner.statusText;
					final short productId = bleAdvertisementData.productId;
					final UUID uuid = bleAdvertisementData.uuid;
					connection.productId = productId;
					connection.uuid = uuid;
					// The status is applied before isPairable and isConnectable are read, so both
					// see this advertisement's flags.
					BleCameraManager.applyCameraStatus(connection, bleAdvertisementData);
					final boolean pairable = connection.isPairable();
					final boolean connectable = connection.isConnectable();
					// A camera that is neither pairable nor connectable is not stored, so its next
					// advertisement goes through the new-camera path again.
					if (pairable || connectable) {
						detectedCameras.add(connection);
						owner.uiHandler.post(new CameraEventTask(0, connection));
					}
				}
				else {
					final BleConnection2 deviceByAddress = BleCameraManager.findDeviceByAddress(device.getAddress(), detectedCameras);
					// The power values are read before the status is reapplied, so the comparison
					// below can detect a change.
					final boolean cameraOn = deviceByAddress.isCameraOn();
					final BleCameraPowerState powerState = deviceByAddress.getPowerState();
					BleCameraManager.applyCameraStatus(deviceByAddress, bleAdvertisementData);
					if (cameraOn != deviceByAddress.isCameraOn() || powerState != deviceByAddress.getPowerState()) {
						owner.uiHandler.post(new CameraEventTask(1, deviceByAddress));
					}
				}
			}
		}
	}
}
