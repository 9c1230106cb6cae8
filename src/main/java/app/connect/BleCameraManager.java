/*
 * Bridges the app to the camera SDK's Bluetooth LE layer as a lazily created singleton that also
 * receives SDK camera events. connect stores a callback per camera address, registers an ACL
 * connect/disconnect receiver once and hands the camera to the SDK manager. getCamerasByFilter
 * copies the SDK's detected and connected lists and narrows them by a filter code, with most
 * filters built on the registered connected list. onCameraEvent starts or stops the connect
 * service as cameras appear or go away, while setEnabled and startTimeout manage one shared reset
 * timer. The activity field must be set before the service, receiver or feature check can do
 * anything.
 */
package app.connect;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.BleGpsState;
import com.fenrovex.eos.BleRemoteControlService;
import com.fenrovex.eos.CameraCallbackRouter;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.SdkException;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.StartMode;
import com.google.android.gms.internal.measurement.ConnectCallback;

import java.util.ArrayList;
import java.util.HashMap;

import app.analytics2.CameraAnalytics;
import app.gpslog2.GpsLogManager;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;
import jp.co.fenrovex.ic.cameraconnect.capture.CaptureEventHandler;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;
import jp.co.fenrovex.ic.cameraconnect.connection.CCBleConnectService;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import app.libversion.MultiHelper;
import receiver.BluetoothReceiver;
import app.util.EventCodeMapper;

/**
 * Implements the SDK event listener so onCameraEvent receives camera events; finalize removes this
 * instance from EventBus.
 */
public final class BleCameraManager implements CameraEventListener2 {
    /**
     * Set on the first getInstance call and never cleared in this class.
     */
    public static BleCameraManager instance;

    /**
     * Context for services, receivers and strings; while null, startBleService and stopBleService
     * return early, isBleSupported returns false and connect skips registering the receiver.
     */
    public CCTopActivity activity;
    /**
     * Raw map from camera address to the callback passed to connect; setEnabled(false) treats a
     * non-empty map as cameras in use, and only the disconnect event in onCameraEvent clears it.
     */
    public HashMap cameraMap;
    /**
     * Registered once by connect on the application context and unregistered in finalize.
     */
    public BluetoothReceiver bluetoothReceiver;
    /**
     * Shared reset timer; null means none exists, so startTimeout creates one and setEnabled(true)
     * stops and drops it.
     */
    public TimeoutTimer timeout;
    /**
     * Camera that sendRemoteCommand drives and whose removal event triggers the GPS-unwanted
     * update; cleared on the disconnect event.
     */
    public BleConnection2 connectingCamera;
    public BleConnectListener listener;
    public boolean busy;
    public boolean pendingStop;
    public CaptureEventHandler captureListener;
    /**
     * True only after startService returned a component; blocks repeat starts and is cleared by
     * stopBleService even when stopping throws.
     */
    public boolean serviceRunning;
    /** A BLE scan was started and its timeout runs (CameraConnectManager.startBleScan/tryBleConnect). */
    public boolean scanStarted;
    /** The access point that the camera's Wi-Fi hand-over announced (CameraConnectManager.startWifiHandOver). */
    public ConnectionInfo connectionInfo;
    
    public BleCameraManager() {
        this.listener = null;
        this.busy = false;
        this.cameraMap = new HashMap<>();
        this.pendingStop = false;
        this.captureListener = null;
        this.serviceRunning = false;
    }
    
    public static BleCameraManager getInstance() {
        if (BleCameraManager.instance == null) {
            BleCameraManager.instance = new BleCameraManager();
        }
        return BleCameraManager.instance;
    }
    
    @Override
    public final void finalize() {
        // Runs first because stopBleService needs the activity, which is cleared a few lines
        // below.
        this.stopBleService();
        if (this.activity != null && this.bluetoothReceiver != null) {
            this.activity.getApplicationContext().unregisterReceiver(this.bluetoothReceiver);
            this.bluetoothReceiver = null;
        }
        this.activity = null;
        EventBus.instance.removeListener(this);
    }
    
    public final boolean isBleSupported() {
        return this.activity != null && this.activity.getPackageManager() != null && this.activity.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }
    
    /**
     * true cancels the reset timer and sets pendingStop; false restarts the timer only when
     * cameraMap holds no callbacks, otherwise it returns leaving pendingStop unchanged.
     */
    public final void setEnabled(final boolean activate) {
        if (activate) {
            this.pendingStop = true;
            if (this.timeout != null) {
                this.timeout.stop();
                this.timeout = null;
            }
        }
        else {
            if (!this.cameraMap.isEmpty()) {
                return;
            }
            this.pendingStop = false;
            this.startTimeout(false);
        }
    }
    
    public final void startBleService() {
        if (this.activity == null) {
            return;
        }
        final String title = this.activity.getString(R.string.str_connect_bluetooth_connect);
        final String message = this.activity.getString(R.string.str_connect_connected_camera_available);
        // Checking serviceRunning keeps a started service from being started twice; each string is
        // added as an extra only when non-null.
        if (this.activity != null && !this.serviceRunning) {
            final Intent intent = new Intent(this.activity, CCBleConnectService.class);
            if (title != null) {
                intent.putExtra("KEY_TITLE_STR", title);
            }
            if (message != null) {
                intent.putExtra("KEY_MESSAGE_STR", message);
            }
            try {
                // startService returns null when the service can't be found, so serviceRunning
                // stays false and a later call tries again; a thrown exception is ignored with the
                // same result.
                if (this.activity.startService(intent) != null) {
                    this.serviceRunning = true;
                }
            }
            catch (Exception ex) {}
        }
    }
    
    public final void stopBleService() {
        if (this.activity == null) {
            return;
        }
        final Intent intent = new Intent(this.activity, CCBleConnectService.class);
        try {
            this.activity.stopService(intent);
        }
        catch (Exception ex) {}
        // Cleared even if stopService threw, so the next startBleService attempts a fresh start.
        this.serviceRunning = false;
    }
    
    /**
     * Creates the timer with a BluetoothResetListener only when none exists, so repeated calls
     * share one timer; extend also calls tick on it, whether it is new or existing.
     */
    public final void startTimeout(final boolean extend) {
        if (this.timeout == null) {
            (this.timeout = new TimeoutTimer(true, 60000L)).start(new BluetoothResetListener(this));
        }
        if (extend) {
            this.timeout.tick();
        }
    }
    
    /**
     * Returns true whenever connectingCamera is set, even when it isn't ready or has no
     * remote-control service and so nothing is sent; false only when connectingCamera is null.
     */
    public final boolean sendRemoteCommand(final StartMode mode) {
        if (this.connectingCamera != null) {
            final BluetoothResetListener resetListener = new BluetoothResetListener(this);
            com.fenrovex.eos.BleCameraManager.log("APP->SDK： BLE リモコン開始 ( " + mode.toString() + " )");
            if (this.connectingCamera.isReady()) {
                this.connectingCamera.resetListener = resetListener;
                if (this.connectingCamera.connectionManager != null) {
                    BleConnection2.setRequestType(5);
                    final BleRemoteControlService controller = this.connectingCamera.connectionManager;
                    // Start the remote controller before sending the command
                    if (!controller.initialized) {
                        controller.start();
                    }
                    // Replies for this command are routed through a CameraCallbackRouter bound to
                    // the same camera.
                    this.connectingCamera.connectionManager.sendCommand(mode, new CameraCallbackRouter(2, this.connectingCamera));
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Both SDK lists are copied into new lists, so filtering never alters the SDK's own lists;
     * each copy stays null when BLE is unavailable or the SDK list is null. Codes are first mapped
     * through EventCodeMapper; an unmatched result gives null, the first two cases may also return
     * null, and the rest return a possibly empty list.
     */
    public final ArrayList<BleConnection2> getCamerasByFilter(final int filter) {
        final EOSCore eosCore = EOSCore.instance;
        ArrayList<BleConnection2> detected = null;
        final ArrayList detectedCameras = eosCore.hasBluetoothLe() ? com.fenrovex.eos.BleCameraManager.instance.detectedCameras : null;
        if (detectedCameras != null) {
            detected = new ArrayList<BleConnection2>();
            // The same condition is checked again, so the copy comes from the list just tested as
            // non-null.
            detected.addAll(eosCore.hasBluetoothLe() ? com.fenrovex.eos.BleCameraManager.instance.detectedCameras : null);
        }
        ArrayList<BleConnection2> connected = null;
        final ArrayList connectedDevices = eosCore.hasBluetoothLe() ? com.fenrovex.eos.BleCameraManager.instance.connectedDevices : null;
        if (connectedDevices != null) {
            connected = new ArrayList<BleConnection2>();
            connected.addAll(eosCore.hasBluetoothLe() ? com.fenrovex.eos.BleCameraManager.instance.connectedDevices : null);
        }
        switch (EventCodeMapper.getFilterType(filter)) {
            case 0: {
                return detected;
            }
            case 1: {
                return connected;
            }
            // Registered cameras from the connected list plus detected cameras that are both
            // connected and paired; nothing removes duplicates, so a camera meeting both tests is
            // added twice.
            case 2: {
                final ArrayList<BleConnection2> cameras = new ArrayList<BleConnection2>();
                if (connected != null) {
                    for (final BleConnection2 camera : connected) {
                        if (camera.registered) {
                            cameras.add(camera);
                        }
                    }
                }
                if (detected != null) {
                    for (final BleConnection2 camera2 : detected) {
                        if (!camera2.isConnected() || !camera2.isPaired()) {
                            continue;
                        }
                        cameras.add(camera2);
                    }
                }
                return cameras;
            }
            // Registered cameras from the connected list only; the remaining filters start from
            // this list.
            case 3: {
                final ArrayList<BleConnection2> cameras2 = new ArrayList<BleConnection2>();
                if (connected != null) {
                    for (final BleConnection2 camera3 : connected) {
                        if (camera3.registered) {
                            cameras2.add(camera3);
                        }
                    }
                }
                return cameras2;
            }
            // Detected cameras for which isWaiting holds.
            case 4: {
                final ArrayList<BleConnection2> cameras3 = new ArrayList<BleConnection2>();
                if (detected != null) {
                    for (final BleConnection2 camera4 : detected) {
                        if (camera4.isWaiting()) {
                            cameras3.add(camera4);
                        }
                    }
                }
                return cameras3;
            }
            // Detected cameras that are paired, whether connected or not.
            case 5: {
                final ArrayList<BleConnection2> cameras4 = new ArrayList<BleConnection2>();
                if (detected != null) {
                    for (final BleConnection2 camera5 : detected) {
                        if (camera5.isPaired()) {
                            cameras4.add(camera5);
                        }
                    }
                }
                return cameras4;
            }
            case 6: {
                // Connected registered cameras are always included. Disconnected ones are included
                // only when bit 0x2 (hand-over service) of discoveredMask is set.
                final ArrayList<BleConnection2> cameras5 = new ArrayList<BleConnection2>();
                // Reuses the list built for filter code 3; a null result leaves the output empty.
                final ArrayList<BleConnection2> registered = this.getCamerasByFilter(3);
                if (registered != null) {
                    for (final BleConnection2 camera6 : registered) {
                        if (!camera6.isConnected()) {
                            // Example: mask 0x6 gives 0x6 & 0x2 = 0x2, so the camera is kept; mask
                            // 0x4 gives 0 and it is skipped.
                            if ((camera6.discoveredMask & 0x2) == 0x0) {
                                continue;
                            }
                            cameras5.add(camera6);
                        }
                        else {
                            cameras5.add(camera6);
                        }
                    }
                }
                return cameras5;
            }
            case 7: {
                // A connected camera must also be ready. A disconnected one needs bit 0x4 (remote service) of discoveredMask.
                final ArrayList<BleConnection2> cameras6 = new ArrayList<BleConnection2>();
                final ArrayList<BleConnection2> registered2 = this.getCamerasByFilter(3);
                if (registered2 != null) {
                    for (final BleConnection2 camera7 : registered2) {
                        if (!camera7.isConnected()) {
                            // Example: mask 0xC gives 0xC & 0x4 = 0x4, kept; mask 0xA gives 0,
                            // skipped. A connected camera that isn't ready is dropped whatever its
                            // mask holds.
                            if ((camera7.discoveredMask & 0x4) == 0x0) {
                                continue;
                            }
                            cameras6.add(camera7);
                        }
                        else {
                            if (!camera7.isReady()) {
                                continue;
                            }
                            cameras6.add(camera7);
                        }
                    }
                }
                return cameras6;
            }
            case 8: {
                // Only bit 0x8 (GPS service) of discoveredMask counts here, whether or not the camera is connected.
                final ArrayList<BleConnection2> cameras7 = new ArrayList<BleConnection2>();
                final ArrayList<BleConnection2> registered3 = this.getCamerasByFilter(3);
                if (registered3 != null) {
                    for (final BleConnection2 camera8 : registered3) {
                        if ((camera8.discoveredMask & 0x8) == 0x0) {
                            continue;
                        }
                        cameras7.add(camera8);
                    }
                }
                return cameras7;
            }
            // Registered cameras whose GPS state is exactly WANTED.
            case 9: {
                final ArrayList<BleConnection2> cameras8 = new ArrayList<BleConnection2>();
                final ArrayList<BleConnection2> registered4 = this.getCamerasByFilter(3);
                if (registered4 != null) {
                    for (final BleConnection2 camera9 : registered4) {
                        if (camera9.getGpsState() != BleGpsState.BLE_GPS_STATE_WANTED) {
                            continue;
                        }
                        cameras8.add(camera9);
                    }
                }
                return cameras8;
            }
            // Registered cameras for which isOsEncryptionOk holds.
            case 10: {
                final ArrayList<BleConnection2> cameras9 = new ArrayList<BleConnection2>();
                final ArrayList<BleConnection2> registered5 = this.getCamerasByFilter(3);
                if (registered5 != null) {
                    for (final BleConnection2 camera10 : registered5) {
                        if (!camera10.isOsEncryptionOk()) {
                            continue;
                        }
                        cameras9.add(camera10);
                    }
                }
                return cameras9;
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * The callback is stored before any check, so the entry remains in cameraMap even when the
     * connection fails, which keeps setEnabled(false) from restarting the timer.
     */
    public final CameraErrorCode connect(final BleConnection2 bleCamera, final EventCallback callback) {
        this.cameraMap.put(bleCamera.address, callback);
        // Watch ACL connection changes once a receiver is allowed
        if (this.activity != null && this.bluetoothReceiver == null && MultiHelper.getInstance().hasPermissions(1)) {
            // Created at most once; later calls skip this block while bluetoothReceiver is
            // non-null.
            this.bluetoothReceiver = new BluetoothReceiver(6, this);
            final IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            this.activity.getApplicationContext().registerReceiver(this.bluetoothReceiver, intentFilter);
        }
        // Paired state is read before the attempt and passed both to the pending callback and to
        // the error log.
        final boolean forced = bleCamera.isPaired();
        CameraErrorCode code;
        // A missing BLE layer gives ERROR_CODE_7, an SdkException keeps its own error, and any
        // other exception becomes ERROR_COMMON_5.
        if (!EOSCore.instance.hasBluetoothLe()) {
            code = CameraErrorCode.ERROR_CODE_7;
        }
        else {
            try {
                // Attached before calling the SDK so the camera already carries the callback when
                // connect runs.
                bleCamera.pendingRequest = new ConnectCallback(this, bleCamera, forced, 5);
                com.fenrovex.eos.BleCameraManager.instance.connect(bleCamera);
                code = CameraErrorCode.NO_ERROR;
            }
            catch (SdkException ex) {
                code = ex.error;
            }
            catch (Exception ex2) {
                code = CameraErrorCode.ERROR_COMMON_5;
            }
        }
        // Every failure path above is logged to analytics whenever the resulting code's numeric
        // value is non-zero.
        if (code.code != 0) {
            CameraAnalytics.INSTANCE.logBleConnectError(bleCamera, code, forced);
        }
        return code;
    }
    
    @Override
    public final void onCameraEvent(final Object object, final CameraEventTask2 cameraEventTask) {
        final int value = cameraEventTask.value;
        final Object target = cameraEventTask.target;
        final int filterType = EventCodeMapper.getFilterType(value);
        if (filterType != 32) {
            switch (filterType) {
                case 8: {
                    break;
                }
                case 9: {
                    final BleConnection2 bleConnection2 = (BleConnection2)target;
                    // Only the camera currently being connected triggers the posted ActionRunnable
                    // and the GPS-unwanted update; new Handler() binds to the calling thread's
                    // Looper, so this needs a thread that has one.
                    if (bleConnection2 == this.connectingCamera) {
                        new Handler().post(new ActionRunnable(12, this));
                        GpsLogManager.getInstance().onBleGpsState(this.connectingCamera, BleGpsState.BLE_GPS_STATE_UNWANTED);
                    }
                    // Checked for any removed camera: the service stops once the list for filter
                    // code 4 is empty.
                    if (this.getCamerasByFilter(4).isEmpty()) {
                        this.stopBleService();
                        break;
                    }
                    break;
                }
                case 10: {
                    break;
                }
                case 11: {
                    // Repeats are harmless because startBleService does nothing while
                    // serviceRunning is true.
                    this.startBleService();
                    break;
                }
                case 24:
                case 25:
                case 26:
                case 27: {
                    break;
                }
                case 28: {
                    final BleGpsState gpsState = (BleGpsState)target;
                    final BleConnection2 camera = (BleConnection2)object;
                    // States other than SETUP and WANTED are passed on at once; those two reach
                    // GpsLogManager only when checkLocationStatus returns 1, otherwise they are
                    // dropped.
                    if (gpsState != BleGpsState.BLE_GPS_STATE_SETUP && gpsState != BleGpsState.BLE_GPS_STATE_WANTED) {
                        GpsLogManager.getInstance().onBleGpsState(camera, gpsState);
                        break;
                    }
                    if (GpsLogManager.getInstance().checkLocationStatus() == 1) {
                        GpsLogManager.getInstance().onBleGpsState(camera, gpsState);
                        break;
                    }
                    break;
                }
            }
        }
        else {
            // A false value drops the current camera and all callbacks and stops the service; true
            // changes nothing.
            final Boolean b = (Boolean)target;
            if (!b) {
                this.connectingCamera = null;
                this.cameraMap.clear();
                this.stopBleService();
            }
        }
    }
}
