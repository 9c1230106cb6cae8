/*
 * Singleton that finds cameras over Bluetooth LE and opens GATT connections to them. init must run
 * first: it sets the context, adapter, main-looper uiHandler and leScanCallback that connect and
 * scanForCameras rely on. connect records the device in connectingDevice before calling
 * connectGatt, and while that field is non-null both connect and scanForCameras refuse and only
 * log. Switching the scan on or off clears detectedCameras. Static helpers find devices in the
 * lists by gatt reference or address, apply advertisement flags to a device and format log lines.
 */
package com.fenrovex.eos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import java.util.ArrayList;

import enums.EnumCodes;

public final class BleCameraManager {

    public static boolean debugLogEnabled; /* ble debug log */
    /**
     * Handler() with no argument binds to the looper of the thread that first loads this class;
     * log posts debug lines here.
     */
    public static final Handler handler = new Handler();
    public static final BleCameraManager instance = new BleCameraManager();

    public BluetoothAdapter bluetoothAdapter;
    public boolean scanning;
    public CameraHandler uiHandler;
    public Context context;
    public BleConnection2 connectingDevice = null;
    public boolean connected = false;
    public String statusText = "";
    /**
     * Receiver registered in init for BluetoothAdapter.ACTION_STATE_CHANGED broadcasts.
     */
    public final UsbAttachReceiver scanCallback = new UsbAttachReceiver(1, this);
    public final EosGattCallback gattCallback = new EosGattCallback(this);
    /**
     * Emptied by clearDetectedCameras each time scanning is switched on or off.
     */
    public final ArrayList detectedCameras = new ArrayList<>();
    /**
     * Searched by findDeviceByGatt to map a BluetoothGatt back to the device that holds it.
     */
    public final ArrayList connectedDevices = new ArrayList<>();
    /**
     * Stays null until init; scanForCameras passes this same object to startScan and stopScan, so
     * the stop call matches the scan that was started.
     */
    public BleScanCallback leScanCallback = null;

    /**
     * Takes the Bluetooth adapter of the device and starts watching the adapter's state. The
     * name sent to cameras as the app's nickname starts as nickName.
     */
    public final void init(Context appContext, String nickName) {
        // The application context is kept because the singleton outlives any Activity that calls
        // init.
        this.context = appContext.getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing BluetoothManager leaves the adapter null, which makes connect and
        // scanForCameras log an error and do nothing else.
        this.bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        this.uiHandler = new CameraHandler(Looper.getMainLooper());
        this.leScanCallback = new BleScanCallback(this);
        this.context.registerReceiver(this.scanCallback, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        this.statusText = nickName;
        this.connected = true;
    }

    /**
     * Writes each byte with %02x followed by a space, so negative bytes show as their unsigned
     * value: {0x0A, -1} gives the pieces "0a " and "ff ". An empty array returns "" unchanged.
     */
    public static String toHex(byte[] bytes) {
        int length = bytes.length;
        String hex = "";
        for (int i = 0; i < length; i++) {
            Object[] args = new Object[1];
            byte value = bytes[i];
            StringBuilder builder = EnumCodes.newBuilder(hex);
            args[0] = value;
            hex = builder.append(String.format("%02x ", args)).toString();
        }
        return hex;
    }

    /**
     * Formats msg only when args are given, so a lone message containing % is passed through as it
     * is. Every line gets the (-BLE-) prefix and a newline before it goes to
     * EOSCore.outputUserLog.
     */
    public static void log(String msg, Object... args) {
        /* formatter */
        String line = "(-BLE-) " + (args.length != 0 ? String.format(msg, args) : msg) + "\n"; /* append log prefix and return code. */
        EOSCore.outputUserLog(line); /* output user log */

        // Only when debugLogEnabled is set is the line also posted to the static handler as an
        // EventRunnable.
        if (debugLogEnabled) {
            EventRunnable task = new EventRunnable(1, line);
            handler.post(task);
        }
    }

    /* returns the last connected device that owns the given gatt */
    public static BleConnection2 findDeviceByGatt(BleCameraManager manager, BluetoothGatt gatt) {
        ArrayList devices = manager.connectedDevices;
        int size = devices.size();
        BleConnection2 found = null;
        int i = 0;
        while (i < size) {
            Object item = devices.get(i);
            i++;
            BleConnection2 device = (BleConnection2) item;
            // Compared by reference, so only the BluetoothGatt object that connect stored on that
            // device matches. The loop keeps going after a hit, so a later match overwrites an
            // earlier one.
            if (device.gatt == gatt) {
                found = device;
            }
        }
        return found;
    }

    /**
     * Reverses in place by swapping from both ends toward the middle: {1,2,3} becomes {3,2,1} with
     * the middle byte kept, and an empty or one-byte array is left as it is.
     */
    public static void reverseBytes(byte[] bytes) {
        int end = bytes.length - 1;
        for (int start = 0; start < end; start++, end--) {
            byte temp = bytes[start];
            bytes[start] = bytes[end];
            bytes[end] = temp;
        }
    }

    /**
     * Returns the first device whose address equals the given one, or null when none does;
     * containsDevice is just this result tested against null.
     */
    public static BleConnection2 findDeviceByAddress(String address, ArrayList devices) {
        int size = devices.size();
        int i = 0;
        while (i < size) {
            Object item = devices.get(i);
            i++;
            BleConnection2 device = (BleConnection2) item;
            if (device.address.equals(address)) {
                return device;
            }
        }
        return null;
    }

    public static boolean containsDevice(String address, ArrayList devices) {
        return findDeviceByAddress(address, devices) != null;
    }

    public static void applyCameraStatus(BleConnection2 device, BleAdvertisementData data) {
        // flagA 0 clears standby and 1 sets it; any other value leaves standby as it was.
        switch(data.flagA) {
            case 0:
                device.standby = false;
                break;
            case 1:
                device.standby = true;
                break;
        }

        // The power state comes from the advertisement only while the device is not connected;
        // while connected the session reports it.
        switch(data.flagB) {
            case 0:
                if(device.isConnected()) { /* not change state. */
                }
                else {
                    device.cameraPowerState = BleCameraPowerState.BLE_CAMERA_AUTO_POWER_OFF;
                }
                break;
            case 1:
                if(device.isConnected()) {
                }
                else {
                    device.cameraPowerState = BleCameraPowerState.BLE_CAMERA_POWER_ON;
                }
                break;
            case 2:
                if(device.isConnected()) {
                }
                else {
                    device.cameraPowerState = BleCameraPowerState.BLE_CAMERA_POWER_SW_OFF;
                }
                break;
            // Any other flagB value leaves the power state unchanged.
            default:
                break;
        }
    }

    public final void connect(BleConnection2 device) {
        BluetoothAdapter adapter = this.bluetoothAdapter;
        // Both the adapter and the address must be present; if either is missing, control falls
        // through to the error log at the end.
        if (adapter != null) {
            String address = device.address;
            if (address != null) {
                // Only one connection attempt may be pending at a time.
                if (this.connectingDevice != null) {
                    log("Error: Now Ble Device Connecting.");
                    return;
                }
                BluetoothDevice bleDevice = adapter.getRemoteDevice(address);
                if (bleDevice == null) {
                    log("Error: Device not found.  Unable to connect.");
                    return;
                }
                StringBuilder builder = new StringBuilder("Connect BLE Device BoundState: ");
                String bondText;
                // The cases 10, 11 and 12 are BluetoothDevice.BOND_NONE, BOND_BONDING and
                // BOND_BONDED; both the label and the raw number are logged.
                switch (bleDevice.getBondState()) {
                    case 10:
                        bondText = "\u30da\u30a2\u30ea\u30f3\u30b0\u7121\u3057";
                        break;
                    case 11:
                        bondText = "\u30da\u30a2\u30ea\u30f3\u30b0\u6700\u4e2d";
                        break;
                    case 12:
                        bondText = "\u30da\u30a2\u30ea\u30f3\u30b0\u6e08\u307f";
                        break;
                    default:
                        bondText = "\u30da\u30a2\u30ea\u30f3\u30b0\u72b6\u614b\u4e0d\u660e";
                        break;
                }
                log(builder.append(bondText).append("=").append(String.valueOf(bleDevice.getBondState())).toString());
                // The device is marked as connecting before connectGatt, so from this point any
                // later connect or scanForCameras call is refused.
                this.connectingDevice = device;
                log("BLE Device Connection Start:" + bleDevice.getName());
                // autoConnect false makes a direct connection attempt, and transport 2 is
                // BluetoothDevice.TRANSPORT_LE. The returned BluetoothGatt is stored on the device
                // so that findDeviceByGatt can match it.
                device.gatt = bleDevice.connectGatt(this.context, false, this.gattCallback, 2);
                return;
            }
        }

        log("Error: BluetoothAdapter not initialized or unspecified address.");
    }

    /**
     * Logs a reset line and empties detectedCameras; connectedDevices is not touched.
     */
    public final void clearDetectedCameras() {
        ArrayList cameras = this.detectedCameras;
        if (cameras != null) {
            log(" - reset DetectBleCamera List -");
            cameras.clear();
        }
    }

    /**
     * The guards run in this order: a pending connection cancels the request, a request for the
     * state already in effect is rejected, and a missing scanner aborts. Only after these does the
     * method update scanning, clear the camera list, start or stop the scan and post an
     * EventRunnable built with 2 and this manager to uiHandler.
     */
    public final void scanForCameras(boolean scan) {
        if (this.connectingDevice != null) {
            StringBuilder logMsg = new StringBuilder("Error:  Now Ble Device Connecting..., Scan ");
            logMsg.append(scan ? "ON" : "OFF");
            logMsg.append(" canceled.");
            log(logMsg.toString());
            return;
        }
        // Example: with scanning already true, scanForCameras(true) only logs "Already Scan :ON"
        // and returns.
        if (this.scanning == scan) {
            StringBuilder logMsg = new StringBuilder("Error: Already Scan :");
            logMsg.append(scan ? "ON" : "OFF");
            log(logMsg.toString());
            return;
        }
        BluetoothLeScanner scanner = this.bluetoothAdapter != null ? this.bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            log("Error: BluetoothLeScanner not available.");
            // Without a scanner no scan runs, so a later request can start one again.
            this.scanning = false;
            return;
        }
        this.scanning = scan;
        StringBuilder logMsg = new StringBuilder("StartBleCamera Scan:");
        logMsg.append(scan ? "ON" : "OFF");
        log(logMsg.toString());
        clearDetectedCameras();
        log("scan using BluetoothLeScanner. (API Level 21 later)");
        if (scan) {
            ArrayList<ScanFilter> scanFilters = new ArrayList<>();
            ScanFilter.Builder builder = new ScanFilter.Builder();
            byte[] serviceUuidBytes = BleCommandBuilder.serviceUuidBytes;
            // Only advertisements that carry this one service UUID reach leScanCallback.
            ScanFilter filter = builder.setServiceUuid(ParcelUuid.fromString("00010000-0000-1000-0000-d8492fffa821"))
                    .build();
            scanFilters.add(filter);

            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(2) /* SCAN_MODE_LOW_LATENCY : performs BLE scans at the highest duty cycle when the app is in the foreground */
                    .build();
            scanner.startScan(scanFilters, settings, leScanCallback);
        } else {
            scanner.stopScan(leScanCallback);
        }
        // Posted after both a start and a stop, once the camera list has been cleared.
        this.uiHandler.post(new EventRunnable(2, this));
    }
}
