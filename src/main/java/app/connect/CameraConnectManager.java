/*
 * Coordinates how the app reaches a camera over USB, NFC, BLE and Wi-Fi, and handles the camera
 * events the SDK delivers to onCameraEvent. A single instance is built in the static block and
 * holds the shared state. This includes handoverState (1 to 5), the pause flags that gate SDK
 * detection (startEosCore) and BLE scanning (tryBleConnect), the pending listeners for BLE
 * results, Wi-Fi progress and shutter events, and the knownCameras list of detected cameras that
 * are absent from the connection history. Static helpers read the connected camera's extension
 * property to report or write its remote settings, and the BLE methods build byte payloads and
 * write them through the camera's GATT characteristics. A connection starts with
 * startWifiHandOver, startWifiConnect or connectCamera, is completed by the camera-open event, and
 * is undone by resetConnection or abortConnection, which return handoverState to 1 and resume
 * detection and scanning.
 */
package app.connect;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.os.PowerManager;

import app.analytics.CameraEventHandler;
import app.analytics.GraphClient;
import app.analytics2.CameraAnalytics;
import app.analytics.ConnectivityCheck;
import app.syvara.ConnectionType;
import app.errorlog.ErrorLogSaveCallback;
import app.util.EventCodeMapper;
import app.listeners.DetectedConnectCallback;
import app.nfc.BatchLoader;
import app.galvivik.ErrorLogManager;
import app.galvivik.PespReport;
import app.galvivik.ReportWriter;
import app.power.WakeLockManager;
import app.scene.SceneController;
import app.status.ConnectionStatusProvider;

import com.fenrovex.eos.AsyncCommand;
import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.BleCameraPowerState;
import com.fenrovex.eos.BleConnection;
import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.BleRemoteControlService;
import com.fenrovex.eos.BleGpsController;
import com.fenrovex.eos.BleGpsState;
import com.fenrovex.eos.CameraCallbackRouter;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.CommandCode;
import com.fenrovex.eos.ResponseHandler;
import com.fenrovex.eos.TaskQueue;
import com.fenrovex.eos.CommandType;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.ErrorLogCommand;
import com.fenrovex.eos.ErrorLogDownloadCommand;
import com.fenrovex.eos.EosLiveStreamTask;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.GattRequest;
import com.fenrovex.eos.DataCallbackForwarder;
import com.fenrovex.eos.HandOverCallback;
import com.fenrovex.eos.CameraMode;
import com.fenrovex.eos.RemoteKey;
import com.fenrovex.eos.SdkException;
import com.fenrovex.eos.ShootingModeCode;
import com.fenrovex.eos.StartMode;
import com.fenrovex.eos.UPnPDeviceUpdater;
import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.gms.internal.measurement.u0_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.capture.CaptureEventHandler;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;
import jp.co.fenrovex.ic.cameraconnect.connection.CCUsbConnectService;
import jp.co.fenrovex.ic.cameraconnect.connection.CCWifiHandOverService;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

import org.json.JSONObject;

/**
 * <p>カメラ接続の統括マネージャー。シングルトン。</p>
 *
 * <p>USB・NFC・BLE・Wi-Fi の各接続方式による接続処理と、SDK から通知されるカメライベントを扱う。</p>
 *
 * <ul>
 *   <li>NFC 接続: {@link #nfcState} で状態管理</li>
 *   <li>BLE 接続: {@link #bleController} による Wi-Fi ハンドオーバー</li>
 *   <li>Wi-Fi 接続: {@link #wifiController} による接続</li>
 * </ul>
 */
public final class CameraConnectManager implements CameraEventListener2 {

    // -----------------------------------------------------------------------
    // シングルトン
    // -----------------------------------------------------------------------

    public static final CameraConnectManager INSTANCE;
    /** The same object; callers use both names. */
    public static final CameraConnectManager instance;

    /** Wi-Fi ネットワーク要求済みか */
    public boolean wifiNetworkRequested;
    /** SDK の自動検出を一時停止しているか */
    public boolean wifiSearchSuspended;
    /** BLEスキャンが有効か */
    public boolean bleSearchEnabled;
    /** BLEスキャンを一時停止しているか */
    public boolean bleRetryPending;
    /** BLE接続結果を受け取るリスナー */
    public ErrorListener pendingResultListener;
    /** 接続試行対象のカメラのMACアドレス */
    public String pendingCameraAddress;
    /** 次の録画OFF通知を無視するか */
    public boolean ignoreNextRecordOff;
    /** 撮影の開始モード */
    public StartMode recordingMode;
    /** 撮影結果の通知先 */
    public EosEventListener shutterCallback;
    /** 接続モードが 3 で接続されたか */
    public boolean initialConnectDone;
    /** 接続直後のプロパティ取得待ちか */
    public boolean awaitingCameraSetup;
    /** ペアリング解除済みのカメラリスト */
    public ArrayList<WifiProfile> knownCameras;
    /** USB接続のカメラを閉じている最中か */
    public boolean usbDeviceBusy;
    /** ハンドオーバーの状態 */
    public int handoverState;
    /** 接続方式 */
    public int connectionType;
    /** NFC 接続の管理 */
    public ConnectionManager nfcState;
    /** Wi-Fi 接続の管理 */
    public WifiConnectionManager wifiController;
    /** BLE 接続の管理 */
    public BleCameraManager bleController;
    /** トップ画面のActivity */
    public CCTopActivity topActivity;
    /** Wi-Fi 接続情報 */
    public ConnectionInfo wifiConnectParams;
    /** Wi-Fi 接続のタイムアウトタイマー */
    public TimeoutTimer wifiConnectTimer;
    /** Wi-Fi ハンドオーバー開始のタイムアウトタイマー */
    public TimeoutTimer handOverTimer;
    /** SDK の初期化済フラグ */
    public boolean sdkInitialized;
    /** ネットワーク要求のコールバック */
    public WifiAvailableCallback networkCallback;
    /** イベントキュー */
    public GraphClient eventQueue;
    /** Wi-Fi 接続のコールバック */
    public WifiStatusListener connectCallback;

    static {
        // The manager is filled in completely and only then published through INSTANCE and
        // instance at the end of the block, so neither name ever refers to a half-built object.
        CameraConnectManager manager = new CameraConnectManager();
        // A new NFC manager is created only when none is shared yet. It starts with state 1, no
        // activity, no adapter, NFC flag off, and an empty BatchLoader as its session record. If
        // one already exists, it is reused as it is.
        if (ConnectionManager.instance == null) {
            ConnectionManager connectionManager = new ConnectionManager();
            connectionManager.state = 1;
            connectionManager.nfcEnabled = false;
            connectionManager.activity = null;
            connectionManager.nfcAdapter = null;
            BatchLoader record = new BatchLoader();
            record.tagInfo = null;
            record.cameraKey = null;
            record.serverInfo = null;
            record.tagNetwork = null;
            connectionManager.cameraSession = record;
            ConnectionManager.instance = connectionManager;
        }
        // The fields point at the shared NFC, Wi-Fi and BLE managers rather than private copies,
        // so state changes made through them are seen by every other user of those instances.
        manager.nfcState = ConnectionManager.instance;
        manager.wifiController = WifiConnectionManager.getInstance();
        // The Wi-Fi connection reports its events (Wi-Fi on, the camera's access point joined) here.
        manager.wifiController.stateListener = new WifiStateListener(manager);
        manager.bleController = BleCameraManager.getInstance();
        // 1 is the state that resetConnection and abortConnection always return to, and the one
        // setWifiHandOverFlag and the case-9 event branch test for.
        manager.handoverState = 1;
        manager.sdkInitialized = false;
        manager.networkCallback = null;
        manager.connectionType = 0;
        // tryBleConnect refuses to start a BLE scan while eventQueue is null, so it is created
        // here once for the life of the process.
        manager.eventQueue = new GraphClient(24);
        manager.wifiNetworkRequested = false;
        manager.wifiSearchSuspended = false;
        manager.bleSearchEnabled = false;
        manager.bleRetryPending = false;
        manager.pendingResultListener = null;
        manager.pendingCameraAddress = null;
        manager.ignoreNextRecordOff = false;
        manager.shutterCallback = null;
        manager.initialConnectDone = false;
        manager.awaitingCameraSetup = false;
        // knownCameras starts empty. Detection events add cameras that are missing from the
        // connection history, and remove them again once the camera is seen paired or connects
        // over BLE.
        manager.knownCameras = new ArrayList<>();
        manager.usbDeviceBusy = false;
        INSTANCE = manager;
        instance = manager;
    }

    // -----------------------------------------------------------------------
    // 静的メソッド
    // -----------------------------------------------------------------------

    /**
     * 自動転送の ON/OFF をカメラに書き込む
     *
     * @param isOn true:ON、false:OFF
     */
    public static void updateCameraOnStatus(boolean isOn) {
        // Returns quietly when no camera is open, when the camera is not connected, or when the
        // debug GUI menu preference is on. Every helper that reads the extension property starts
        // with these same three guards.
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected || AppPreferences.instance.isDebugGuiMenuEnabled()) {
            return;
        }

        // Only models whose id is in this list can get the auto-transfer write. Any other model
        // returns right after the switch without touching the camera.
        boolean isTargetModel = switch (camera.modelId) {
            case -2147482591,
                 -2147482588,
                 -2147482584,
                 -2147482573,
                 -2147482571,
                 -2147482570,
                 -2147482569,
                 -2147482544,
                 -2147482541,
                 -2147482524,
                 -2147482523,
                 -2147482520,
                 -2147482496,
                 -2147482495,
                 -2147482489,
                 -2147482475,
                 -2147482474,
                 -2147482473,
                 -2147482472,
                 -2147482346,
                 -2147482345,
                 -2147482344,
                 -2147482301,
                 1042,
                 2049,
                 2052,
                 2053,
                 2056,
                 2065,
                 2066,
                 1073742360,
                 1073742375 -> true;
            default -> false;
        };

        if (!isTargetModel) {
            return;
        }
        // A missing extension property or missing data means there is nothing to compare against,
        // so the method returns without a write.
        AsyncResult res = camera.extensionProperty;
        if (res == null || res.getData() == null) {
            return;
        }

        // The flags value selects the data layout: 13 holds a pair and 14 holds a triple. Any
        // other value leaves the mode at 0, which is not 1, so nothing is written.
        int remoteTransferMode = 0;
        if (res.flags == 13) {
            remoteTransferMode = ((EOSData.EOSPair) res.getData()).first;
        } else if (res.flags == 14) {
            remoteTransferMode = ((EOSData.EOSTriplet) res.getData()).first;
        }
        // The write happens only when the first field is 1 and the phone is not on the camera's
        // Wi-Fi. isOn true writes 2 and false writes 1. For example, first field 1, no Wi-Fi link
        // and isOn false gives setAutoTransfer(1).
        boolean isAutomatic = remoteTransferMode == 1;
        boolean isWifiConnected = CameraHelper.isConnectedToCamera();
        if (isAutomatic && !isWifiConnected) {
            camera.setAutoTransfer(isOn ? 2 : 1);
        }
    }

    /**
     * リモート設定のオプション値が異なる場合にカメラへ書き込む
     *
     * @param isAfterReactivate true の場合オプション値を 0、false の場合 1 にする
     * @param isInitialCheck    書き込み要求に渡すフラグ
     */
    public static void setCameraOption(boolean isAfterReactivate, boolean isInitialCheck) {
        // Uses the same connected-camera and debug-menu guards as the other property helpers.
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected || AppPreferences.instance.isDebugGuiMenuEnabled()) {
            return;
        }

        AsyncResult res = camera.extensionProperty;
        // Only the triple layout (flags 14) carries the third field compared below. A pair layout
        // or missing data leaves the camera untouched.
        if (res == null || res.getData() == null || res.flags != 14) {
            return;
        }

        // The wanted value is the inverse of the flag: isAfterReactivate true gives 0, and false
        // gives 1.
        int afterReactive = ((!isAfterReactivate) ? 1 : 0);
        int cameraOption = ((EOSData.EOSTriplet) res.getData()).first;
        int index = ((EOSData.EOSTriplet) res.getData()).second;
        int value = ((EOSData.EOSTriplet) res.getData()).third;

        // A write is sent only when the camera's third field differs from the wanted value, so
        // repeating a call with the same flag sends at most one request. Example: the camera holds
        // (a, b, 1) and the call passes true; the wanted value 0 differs from 1, so (a, b, 0) is
        // written. The first two fields are copied unchanged.
        if (value != afterReactive) {
            EOSData.EOSTriplet data = new EOSData.EOSTriplet();
            data.first = cameraOption;
            data.second = index;
            data.third = afterReactive;

            // The new triple goes back under property code 16778363 with layout 14, the layout it
            // was read in. isInitialCheck is handed to setProperty unchanged.
            AsyncResult command =
                    AsyncResult.create(16778363, 14, data);
            camera.setProperty(command, isInitialCheck, null);
        }
    }

    /**
     * True while a connection is being set up: the phone joins a camera's access point (Wi-Fi
     * state 3) or a connection started by an NFC touch runs (NFC state 4).
     */
    public static boolean isBusy() {
        CameraConnectManager manager = INSTANCE;
        // A missing NFC manager counts as state 0. Because of the short-circuit, state 0 is never
        // passed to matches and so never counts as busy.
        int nfc = manager.nfcState != null ? manager.nfcState.state : 0;
        return (manager.wifiController != null && EventCodeMapper.matches(manager.wifiController.state, 3))
                || (nfc != 0 && EventCodeMapper.matches(nfc, 4));
    }

    /**
     * How the connected camera shows its link with the phone: only as a short notice while the
     * home screen is shown (true), fully on the other screens (false). It is the option value of
     * the remote setting (setCameraOption).
     */
    public void hideOnlyToast(boolean onlyToast) {
        // onlyToast is passed as isAfterReactivate, so true asks for option value 0 and false for
        // 1, with isInitialCheck false. The camera is written only when its current value differs.
        setCameraOption(onlyToast, false);
    }

    /**
     * SDK の自動検出を停止する
     */
    public static void stopEosCore() {
        EOSCore eosCore = EOSCore.instance;
        // setSuspended(false) is called only while suspendState reads true, so repeated calls do
        // not repeat the SDK call. startEosCore uses the same check with the opposite values.
        if (eosCore.suspendState.get()) {
            eosCore.setSuspended(false);
        }
    }

    /**
     * MAC アドレスをマスクする（コロンを除き、2文字目を * にして小文字化）
     *
     * @param macAddress MAC アドレス
     *
     * @return マスクされたMAC アドレス
     */
    public static String maskMacAddress(String macAddress) {
        // null and empty input are returned as given, without masking.
        String result = macAddress;
        if (macAddress != null && !macAddress.isEmpty()) {
            // Example: "AA:BB:CC:DD:EE:FF" loses its colons to become "AABBCCDDEEFF", the second
            // character becomes "*" giving "A*BBCCDDEEFF", and lowercasing gives "a*bbccddeeff".
            // Input of two characters or fewer after removing colons is only lowercased.
            String noColons = macAddress.replaceAll(":", "");
            if (noColons.length() > 2) {
                StringBuilder sb = new StringBuilder();
                sb.append(noColons);
                sb.replace(1, 2, "*");
                noColons = sb.toString();
            }

            // Locale.ROOT makes the lowercasing independent of the device language, so two masks
            // of the same address always compare equal.
            result = noColons.toLowerCase(Locale.ROOT);
        }

        return result;
    }

    /**
     * リモートスイッチの現在の状態を取得する
     *
     * @return 1 または 2（設定値が 1 の場合）
     */
    public static int getCameraRecordMode() {
        // 1 is the result for no camera, the debug menu, missing data, or an unknown layout.
        int result = 1;
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected || AppPreferences.instance.isDebugGuiMenuEnabled()) {
            return result;
        }

        AsyncResult asyncResult = camera.extensionProperty;
        if (asyncResult != null && asyncResult.getData() != null) {
            int flag = 0;
            // The second field is read from either layout, and only the value 1 gives 2. Example:
            // a triple (x, 1, y) returns 2, while (x, 0, y) returns 1.
            if (asyncResult.flags == 13) {
                flag = ((EOSData.EOSPair) asyncResult.getData()).second;
            } else if (asyncResult.flags == 14) {
                flag = ((EOSData.EOSTriplet) asyncResult.getData()).second;
            }

            if (flag != 0 && flag == 1) {
                result = 2;
            }
        }

        return result;
    }

    /**
     * リモートスイッチの待ち受け状態を取得する
     *
     * @return 1:それ以外、2:待ち受け、かつ、カメラと未接続
     */
    public static int getCameraStandbyMode() {
        // Same guards and default as getCameraRecordMode, but this method reads the first field,
        // the same field updateCameraOnStatus checks.
        int result = 1;
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected || AppPreferences.instance.isDebugGuiMenuEnabled()) {
            return result;
        }

        AsyncResult res = camera.extensionProperty;
        if (res != null && res.getData() != null) {
            int flag = 0;
            if (res.flags == 13) {
                flag = ((EOSData.EOSPair) res.getData()).first;
            } else if (res.flags == 14) {
                flag = ((EOSData.EOSTriplet) res.getData()).first;
            }

            // Returns 2 only when the first field is 1 and the phone is not on the camera's Wi-Fi.
            // When the phone is on that Wi-Fi, a field value of 1 still returns 1.
            if (flag != 0 && flag == 1) {
                if (!CameraHelper.isConnectedToCamera()) {
                    result = 2;
                }
            }

        }
        return result;
    }

    /**
     * MAC アドレスが一致する接続中のカメラを返す。
     *
     * @param nfcReadMacAddress MAC アドレス
     *
     * @return EOSCamera
     */
    public static EOSCamera findConnectedCamera(String nfcReadMacAddress) {
        EOSCamera result = null;
        // A null address gives null without looking at the SDK.
        if (nfcReadMacAddress != null) {
            EOSCamera camera = EOSCore.instance.camera;
            if (camera != null && camera.connected) {
                // The address may be given raw or already masked. Either form matches the open
                // camera, and only the camera currently held by the SDK is ever checked.
                if (nfcReadMacAddress.equals(camera.macAddress) ||
                        nfcReadMacAddress.equals(
                                CameraConnectManager.maskMacAddress(camera.macAddress))) {
                    result = camera;
                }
            }
        }

        return result;
    }

    /**
     * Bluetoothエラーから文字列リソースIDを返す
     *
     * @param result エラー
     *
     * @return リソースID
     */
    public static int getBluetoothErrorResId(AccountCheckResult result) {
        int errId;
        // Only code 65 has a message here. Every other code returns 0.
        if (result.code == 65) {
            errId = R.string.str_connect_fail_connect_bluetooth;
        } else {
            errId = 0;
        }

        return errId;
    }

    /**
     * 検出カメラのうちペアリング済みのものを返す
     *
     * @return ペアリング済みリスト
     */
    public static ArrayList getDetectedPairedCameras() {
        ArrayList<Map> result = new ArrayList<>();
        EOSCore eosCore = EOSCore.instance;
        // The list is built only while no camera is open. Once one is open, the result is always
        // empty.
        if (eosCore.camera == null) {
            ArrayList detectedCameras = eosCore.getDetectedCameras();
            int size = detectedCameras.size();
            for (int i = 0; i < size; i++) {
                Map entry = (Map) detectedCameras.get(i);
                // Entries without the pairing key are skipped before the value is unboxed. Only
                // entries whose value is true are added, in detection order.
                if (entry.containsKey("EOS_DETECT_CAMERA_PAREING")
                        && (Boolean) entry.get("EOS_DETECT_CAMERA_PAREING")) {
                    result.add(entry);
                }
            }
        }

        return result;
    }

    /**
     * パワースイッチOFF状態か調べる
     *
     * @param bleConnection BLEカメラ
     *
     * @return trueの場合、パワースイッチOFF状態
     */
    public static boolean isPowerOffState(BleConnection2 bleConnection) {
        // connectCamera uses this to choose between result 54 (power switch off) and 67 for a
        // camera found by its Wi-Fi address.
        return (bleConnection.getPowerState() ==
                BleCameraPowerState.BLE_CAMERA_POWER_SW_OFF);
    }

    /**
     * 未登録カメラリスト上に対象カメラが存在するかを調べる
     *
     * @param ssid MAC アドレス
     *
     * @return true=存在する
     */
    public static boolean isSavedCamera(String ssid) {
        // The argument is masked before each comparison, so only stored entries in masked form can
        // match.
        ArrayList unregisteredCameras =
                AppPreferences.instance.getUnregisteredCameras();
        if (unregisteredCameras.isEmpty()) {
            return false;
        } else {
            boolean result = false;
            // The scan runs from the end to the start without stopping early. The result is true
            // if any entry matches, and an empty list returns false right away.
            for (int i = unregisteredCameras.size() - 1; i >= 0; i--) {
                if (((String) unregisteredCameras.get(i)).equals(CameraConnectManager.maskMacAddress(ssid))) {
                    result = true;
                }
            }

            return result;
        }
    }

    /**
     * 接続中のカメラの準備完了フラグを返す
     *
     * @return 準備完了フラグ
     */
    public static boolean isCameraReady() {
        // An absent camera counts as not ready. onCameraEvent uses this to decide whether to write
        // the connection-history record.
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.ready;
    }

    /**
     * 対象カメラがパワーオフ時に転送するか否かを調べる
     *
     * @param camera カメラ情報
     *
     * @return true=パワーオフ時に転送する
     */
    public static boolean hasPowerSaveFlag(EOSCamera camera) {
        // The property is checked for availability before it is read, so getPropertyItem is called
        // only for a supported property. Value 1 gives true and any other value gives false.
        boolean valid =
                camera.isPropertyAvailable(16778321);
        if (valid) {
            int value = ((Integer) camera.getPropertyItem(16778321).getData()).intValue();
            return value == 1;
        } else {
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------------------
    //  BLE
    // ---------------------------------------------------------------------------------------------------

    /**
     * BLEスキャンを開始する
     *
     * @param afterRetry スキャン開始時に渡すフラグ
     */
    public void startBleScan(boolean afterRetry) {
        // Nothing happens while BLE scanning is paused or while the BLE manager already holds
        // cameras in cameraMap. Otherwise scanStarted is cleared, the same flag tryBleConnect
        // checks, and startTimeout receives afterRetry unchanged.
        if (!bleRetryPending) {
            BleCameraManager ble = BleCameraManager.getInstance();
            if (ble.cameraMap.isEmpty()) {
                ble.scanStarted = false;
                ble.startTimeout(afterRetry);
            }
        }
    }

    /**
     * BLEスキャンの一時停止を解除する
     */
    public void resumeBleConnect() {
        // The pause flag has to be cleared first, because tryBleConnect refuses to scan while
        // bleRetryPending is true.
        bleRetryPending = false;
        tryBleConnect();
    }

    /**
     * SDK の自動検出の一時停止を解除する
     */
    public void resumeWifiConnect() {
        // The pause flag has to be cleared first, because startEosCore does nothing while
        // wifiSearchSuspended is true.
        wifiSearchSuspended = false;
        startEosCore();
    }

    /**
     * BLEのリモートボタン操作をカメラに送る
     *
     * @param remoteKey ボタン
     * @param type      送信値
     */
    public void sendBleButtonCommand(RemoteKey remoteKey, int type) {
        // Without a target camera (set by setConnectingCamera) the request is dropped without
        // logging or a callback.
        BleCameraManager ble = bleController;
        BleConnection2 camera = ble.connectingCamera;
        if (camera == null) {
            return;
        }
        // The key listener and the button router are attached to the camera before the write is
        // issued. A camera that is not connected gets neither the listeners nor the write.
        BluetoothResetListener remoteKeyListener = new BluetoothResetListener(ble);
        com.fenrovex.eos.BleCameraManager.log("APP->SDK： BLE ボタンリクエスト");
        if (camera.isConnected()) {
            camera.remoteKeyCallback = remoteKeyListener;
            BleRemoteControlService connectionManager = camera.connectionManager;
            if (connectionManager != null) {
                connectionManager.buttonCallback =
                        new CameraCallbackRouter(4, camera);
                byte[] bArr;
                // Each RemoteKey ordinal from 0 to 8 picks one flag array. Arrays.copyOf gives a
                // fresh 4-byte array, so setCommandButtonPressType changes that copy and not the
                // shared constant. Any other ordinal sends CODE_NONE as it is.
                switch (remoteKey.ordinal()) {
                    case 0:
                        bArr = Arrays.copyOf(BleRemoteControlService.FLAG_1, 4);
                        BleRemoteControlService.setCommandButtonPressType(type, bArr);
                        break;
                    case 1:
                        bArr = Arrays.copyOf(BleRemoteControlService.FLAG_2, 4);
                        BleRemoteControlService.setCommandButtonPressType(type, bArr);
                        break;
                    case 2:
                        bArr = Arrays.copyOf(BleRemoteControlService.FLAG_4, 4);
                        BleRemoteControlService.setCommandButtonPressType(type, bArr);
                        break;
                    case 3:
                        bArr = Arrays.copyOf(BleRemoteControlService.FLAG_8, 4);
                        BleRemoteControlService.setCommandButtonPressType(type, bArr);
                        break;
                    case 4:
                        bArr = Arrays.copyOf(BleRemoteControlService.FLAG_16, 4);
                        BleRemoteControlService.setCommandButtonPressType(type, bArr);
                        break;
                    case 5:
                        bArr = Arrays.copyOf(BleRemoteControlService.FLAG_32, 4);
                        BleRemoteControlService.setCommandButtonPressType(type, bArr);
                        break;
                    case 6:
                        bArr = Arrays.copyOf(BleRemoteControlService.FLAG_64, 4);
                        BleRemoteControlService.setCommandButtonPressType(type, bArr);
                        break;
                    case 7:
                        bArr = Arrays.copyOf(BleRemoteControlService.FLAG_128, 4);
                        BleRemoteControlService.setCommandButtonPressType(type, bArr);
                        break;
                    case 8:
                        bArr = Arrays.copyOf(BleRemoteControlService.FLAG_256, 4);
                        BleRemoteControlService.setCommandButtonPressType(type, bArr);
                        break;
                    default:
                        bArr = BleRemoteControlService.CODE_NONE;
                        break;
                }
                // The write is skipped when the button characteristic is unknown. The bytes are
                // reversed in place before the write, as the GPS fields are.
                if (bArr != null &&
                        connectionManager.buttonConfigChar != null) {
                    com.fenrovex.eos.BleCameraManager.reverseBytes(bArr);
                    connectionManager.connection
                            .write(new GattRequest(
                                            connectionManager.buttonConfigChar,
                                            new EosLiveStreamTask(9)),
                                    bArr);
                }
            }
        }
    }

    /**
     * BLEのリモート撮影操作をカメラに送る
     *
     * @param key 操作種別（1～12）
     */
    public void sendBleRemoteShoot(int key) {
        BleCameraManager controller = bleController;
        BleConnection2 targetCamera = controller.connectingCamera;
        if (targetCamera == null) {
            return;
        }
        ManagerHolder callback = new ManagerHolder(controller);
        com.fenrovex.eos.BleCameraManager.log("APP->SDK： BLE 撮影リクエスト");

        if (targetCamera.isConnected()) {
            targetCamera.shootCallback = callback;
            BleRemoteControlService connectionManager = targetCamera.connectionManager;
            if (connectionManager != null) {
                connectionManager.shootCallback =
                        new CameraCallbackRouter(5, targetCamera);

                // commandName is used only in the log line. Keys 1 to 12 have names, and any other
                // key logs "null" but still goes on to the write.
                String commandName = "null";
                if (key == 1) {
                    commandName = "AF_ON";
                } else if (key == 2) {
                    commandName = "AF_OFF";
                } else if (key == 3) {
                    commandName = "REL_ON";
                } else if (key == 4) {
                    commandName = "REL_OFF";
                } else if (key == 5) {
                    commandName = "AF_REL_ON";
                } else if (key == 6) {
                    commandName = "AF_REL_OFF";
                } else if (key == 7) {
                    commandName = "MOVIE_START";
                } else if (key == 8) {
                    commandName = "MOVIE_STOP";
                } else if (key == 9) {
                    commandName = "ZOOM_START_TELE";
                } else if (key == 10) {
                    commandName = "ZOOM_STOP_TELE";
                } else if (key == 11) {
                    commandName = "ZOOM_START_WIDE";
                } else if (key == 12) {
                    commandName = "ZOOM_STOP_WIDE";
                }

                com.fenrovex.eos.BleCameraManager.log(
                        "---------------EOSBLERemoteControlService # transRemoteShootCpToCommand : type - " +
                                commandName);

                byte[] bArr;
                // EventCodeMapper.toIndex turns the key into a table index. Indexes 0 to 11 each
                // choose one PARAM array, and any other index sends CODE_NONE.
                switch (EventCodeMapper.toIndex(key)) {
                    case 0:
                        bArr = BleRemoteControlService.PARAM_3;
                        break;
                    case 1:
                        bArr = BleRemoteControlService.PARAM_4;
                        break;
                    case 2:
                        bArr = BleRemoteControlService.PARAM_5;
                        break;
                    case 3:
                        bArr = BleRemoteControlService.PARAM_6;
                        break;
                    case 4:
                        bArr = BleRemoteControlService.PARAM_1;
                        break;
                    case 5:
                        bArr = BleRemoteControlService.PARAM_2;
                        break;
                    case 6:
                        bArr = BleRemoteControlService.PARAM_16;
                        break;
                    case 7:
                        bArr = BleRemoteControlService.PARAM_17;
                        break;
                    case 8:
                        bArr = BleRemoteControlService.PARAM_32;
                        break;
                    case 9:
                        bArr = BleRemoteControlService.PARAM_33;
                        break;
                    case 10:
                        bArr = BleRemoteControlService.PARAM_34;
                        break;
                    case 11:
                        bArr = BleRemoteControlService.PARAM_35;
                        break;
                    default:
                        bArr = BleRemoteControlService.CODE_NONE;
                        break;
                }

                // Unlike the button command, these bytes are written without reversing. The write
                // is skipped when the shoot characteristic is unknown.
                BluetoothGattCharacteristic remoteCharacteristic = connectionManager.shootConfigChar;
                if (remoteCharacteristic != null) {
                    connectionManager.connection
                            .write(
                                    new GattRequest(
                                            remoteCharacteristic,
                                            new EosLiveStreamTask(10)),
                                    bArr);
                }
            }
        }
    }

    /**
     * 接続対象のBLEカメラを登録する
     *
     * @param connection BLEカメラ
     */
    public void setConnectingCamera(BleConnection2 connection) {
        // null is ignored, so this method can replace the target camera but never clear it.
        if (connection != null) {
            bleController.connectingCamera = connection;
        }
    }

    /**
     * 位置情報を接続中のBLEカメラへ送る
     *
     * @param location 位置情報
     *
     * @return 送信対象のカメラがあった場合 true
     */
    public boolean sendLocation(Location location) {
        // A null location returns false without touching any camera.
        if (location != null) {
            // Cameras are chosen by filter 10. The result is true once any non-null camera has
            // been visited, even if its GPS service was not ready and nothing was written to it.
            ArrayList cameras = bleController.getCamerasByFilter(10);
            int size = cameras.size();
            boolean sent = false;
            for (int index = 0; index < size; index++) {
                BleConnection2 camera = (BleConnection2) cameras.get(index);
                if (camera != null) {
                    CameraEventHandler gpsCallback = new CameraEventHandler(23);
                    com.fenrovex.eos.BleCameraManager.log("APP->SDK： GPSサービスへの要求開始(Set GPS Infromation)");
                    // A write needs a connected camera, a GPS controller, a known GPS control
                    // characteristic, and gpsState BLE_GPS_STATE_WANTED. Any missing condition
                    // skips the write for that camera only.
                    if (camera.isConnected() && camera.gpsController != null) {
                        BleConnection2.setRequestType(6);
                        camera.gpsCallback = gpsCallback;
                        BleGpsController gps = camera.gpsController;
                        CameraCallbackRouter router = new CameraCallbackRouter(10, camera);
                        if (gps.gpsControlCharacteristic != null && gps.gpsState == BleGpsState.BLE_GPS_STATE_WANTED) {
                            // The hemisphere is sent as a separate reference byte and the
                            // coordinate as its absolute value. Example: latitude -33.9 is sent as
                            // 'S' followed by 33.9.
                            float latitude = (float) location.getLatitude();
                            // 'S' / 'N'
                            int latitudeRef = latitude < 0.0F ? 83 : 78;
                            float absLatitude = Math.abs(latitude);
                            float longitude = (float) location.getLongitude();
                            // 'W' / 'E'
                            int longitudeRef = longitude < 0.0F ? 87 : 69;
                            float absLongitude = Math.abs(longitude);
                            float altitude = (float) location.getAltitude();
                            int altitudeRef;
                            float absAltitude;
                            // A NaN altitude is sent as 0 with a reference byte of 0 instead of
                            // '+' or '-'.
                            if (!Float.isNaN(altitude)) {
                                // '-' / '+'
                                altitudeRef = altitude < 0.0F ? 45 : 43;
                                absAltitude = Math.abs(altitude);
                            } else {
                                absAltitude = 0.0F;
                                altitudeRef = 0;
                            }
                            // The location time in milliseconds becomes whole seconds. setScale(0,
                            // 4) uses rounding mode 4 (half up), so 12345678 ms becomes 12345.678
                            // s and then 12346, and 12345499 ms becomes 12345. intValue keeps only
                            // the low 32 bits.
                            double seconds = location.getTime() / 1000.0;
                            int time = new BigDecimal(seconds).setScale(0, 4).intValue();
                            // The 19 bytes are: reference 1 + latitude 4 + reference 1 + longitude
                            // 4 + reference 1 + altitude 4 + time 4.
                            ByteBuffer payload = ByteBuffer.allocate(19);
                            ByteBuffer latRefBuffer = ByteBuffer.allocate(1);
                            latRefBuffer.put((byte) latitudeRef);
                            byte[] latRefBytes = latRefBuffer.array();
                            // ByteBuffer writes big-endian. Every field, even the one-byte refs,
                            // goes through BleCameraManager.reverseBytes before it is appended, so all
                            // fields share one byte order.
                            com.fenrovex.eos.BleCameraManager.reverseBytes(latRefBytes);
                            payload.put(latRefBytes);
                            ByteBuffer latBuffer = ByteBuffer.allocate(4);
                            latBuffer.putFloat(absLatitude);
                            byte[] latBytes = latBuffer.array();
                            com.fenrovex.eos.BleCameraManager.reverseBytes(latBytes);
                            payload.put(latBytes);
                            ByteBuffer lonRefBuffer = ByteBuffer.allocate(1);
                            lonRefBuffer.put((byte) longitudeRef);
                            byte[] lonRefBytes = lonRefBuffer.array();
                            com.fenrovex.eos.BleCameraManager.reverseBytes(lonRefBytes);
                            payload.put(lonRefBytes);
                            ByteBuffer lonBuffer = ByteBuffer.allocate(4);
                            lonBuffer.putFloat(absLongitude);
                            byte[] lonBytes = lonBuffer.array();
                            com.fenrovex.eos.BleCameraManager.reverseBytes(lonBytes);
                            payload.put(lonBytes);
                            ByteBuffer altRefBuffer = ByteBuffer.allocate(1);
                            altRefBuffer.put((byte) altitudeRef);
                            byte[] altRefBytes = altRefBuffer.array();
                            com.fenrovex.eos.BleCameraManager.reverseBytes(altRefBytes);
                            payload.put(altRefBytes);
                            ByteBuffer altBuffer = ByteBuffer.allocate(4);
                            altBuffer.putFloat(absAltitude);
                            byte[] altBytes = altBuffer.array();
                            com.fenrovex.eos.BleCameraManager.reverseBytes(altBytes);
                            payload.put(altBytes);
                            ByteBuffer timeBuffer = ByteBuffer.allocate(4);
                            timeBuffer.putInt(time);
                            byte[] timeBytes = timeBuffer.array();
                            com.fenrovex.eos.BleCameraManager.reverseBytes(timeBytes);
                            payload.put(timeBytes);
                            byte[] payloadBytes = payload.array();
                            ByteBuffer packet = ByteBuffer.allocate(20);
                            // array() returns the whole 19-byte backing array. The packet
                            // therefore becomes a leading byte 4 followed by those 19 bytes,
                            // filling all 20.
                            if (payloadBytes.length == 19) {
                                packet.put(new byte[]{4});
                                packet.put(payloadBytes);
                                // The router is stored as the GPS controller's pending request
                                // before the write is queued, so it is in place when the write
                                // completes.
                                gps.pendingRequest = router;
                                BleConnection2 gpsCamera = gps.gattClient;
                                BluetoothGattCharacteristic characteristic = gps.gpsControlCharacteristic;
                                GattRequest request = new GattRequest(characteristic, new DataCallbackForwarder(gps, 1));
                                byte[] packetBytes = packet.array();
                                // The write is sent only if the characteristic allows writing: bit
                                // 0x4 is write-without-response and 0x8 is write in
                                // BluetoothGattCharacteristic properties.
                                if (characteristic != null && (characteristic.getProperties() & 0xc) != 0) {
                                    request.writeType = 3;
                                    request.payload = packetBytes;
                                    gpsCamera.write(request);
                                }
                            }
                        }
                    }
                    // The calling thread sleeps 50 ms after each camera, so writes to successive
                    // cameras are at least that far apart. An interruption is swallowed and the
                    // loop continues.
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                    }
                    sent = true;
                }
            }
            return sent;
        }
        return false;
    }

    /**
     * 接続方式を設定する
     *
     * @param type 接続方式
     */
    public void setConnectionType(int type) {
        // connectionType is later read when the Wi-Fi connect analytics event is logged, where
        // type 3 skips the unregistered-camera reconnect log. abortConnection sets it back to 1.
        ConnectionStatusProvider.getLabel(type);
        connectionType = type;
    }

    /**
     * ペアリング解除済みリスト上のカメラを有効にする
     *
     * @param address アドレス
     */
    public void markKnownCameraActive(String address) {
        // Unknown addresses are ignored. An active entry no longer triggers the deleted-camera
        // notice when the same camera is detected over BLE.
        int index = indexOfKnownCamera(address);
        if (index >= 0) {
            knownCameras.get(index).active = true;
        }
    }

    /**
     * BLE接続中のカメラで Wi-Fi ハンドオーバーを開始する
     */
    public void startWifiHandOver() {
        // Before any camera exchange, SDK detection and BLE scanning are paused and USB detection
        // is turned off. The wake lock is then taken and handoverState set to 2, and these steps
        // happen even if no camera is chosen.
        BleCameraManager ble = this.bleController;
        stopSdkAutoConnect();
        stopBleScan();
        clearWifiFlag();
        WakeLockManager wakeLockManager = WakeLockManager.getInstance();
        // The lock is kept in WakeLockManager.wakeLock and acquired without a timeout.
        PowerManager.WakeLock lock = ((PowerManager) CCApp.getInstance().getApplicationContext().getSystemService("power"))
                .newWakeLock(805306394, "camera_connect:CCBleHandOverWakeLock");
        wakeLockManager.wakeLock = lock;
        if (lock != null) {
            lock.acquire();
        }
        // State 2 marks a hand-over under way. resetConnection sends a cancel to the camera only
        // in states 2 and 3.
        setState(2);
        BleConnection2 camera = ble.connectingCamera;
        if (camera != null) {
            boolean useWpa3;
            boolean withSecurityType;
            if (camera.isConnected()) {
                BleConnection connection = camera.bleConnection;
                if (connection != null) {
                    Integer[] params = connection.supportedOps;
                    // The security choice is evaluated only when the first supported-ops entry is
                    // 22. In every other case both flags stay false and a plain START is sent.
                    if (params != null && params[0].intValue() == 22) {
                        WifiManager wifiManager = wifiController.wifiManager;
                        // WPA3 is used when the phone supports SAE, unless the WPA2-only
                        // preference is on and the camera's model is one of those listed. Example:
                        // SAE supported, preference on and a listed model gives useWpa3 false.
                        if (wifiManager != null ? wifiManager.isWpa3SaeSupported() : false) {
                            SharedPreferences prefs = AppPreferences.instance.preferences;
                            if (prefs != null ? prefs.getBoolean("CONNECT_HANDOVER_WPA2_ONLY", false) : false) {
                                switch (camera.getModelId()) {
                                    case -2147482524:
                                    case -2147482523:
                                    case -2147482496:
                                    case -2147482489:
                                    case -2147482479:
                                    case -2147482473:
                                        useWpa3 = false;
                                        break;
                                    default:
                                        useWpa3 = true;
                                        break;
                                }
                            } else {
                                useWpa3 = true;
                            }
                        } else {
                            useWpa3 = false;
                        }
                        // Without WPA3 the camera must be able to select a security type. If it
                        // cannot, error 70 goes to connectCallback, which is cleared so it fires
                        // only once, and nothing is sent to the camera.
                        if (!useWpa3) {
                            BleConnection current;
                            boolean selectable;
                            if (camera.isConnected() && (current = camera.bleConnection) != null) {
                                selectable = current.canSelectSecurityType();
                            } else {
                                selectable = false;
                            }
                            if (!selectable) {
                                WifiStatusListener callback = this.connectCallback;
                                if (callback != null) {
                                    callback.onError(AccountCheckResult.of(70));
                                    this.connectCallback = null;
                                }
                                return;
                            }
                            withSecurityType = true;
                        } else {
                            withSecurityType = false;
                        }
                    } else {
                        withSecurityType = false;
                        useWpa3 = false;
                    }
                } else {
                    withSecurityType = false;
                    useWpa3 = false;
                }
            } else {
                withSecurityType = false;
                useWpa3 = false;
            }
            // useWpa3 is handed to the capture listener, which receives the hand-over outcome
            // through the BLE manager.
            CaptureEventHandler handOverListener = new CaptureEventHandler(3, useWpa3, this);
            BleConnection2 target = ble.connectingCamera;
            if (target != null) {
                ble.captureListener = handOverListener;
                // A fresh ConnectionInfo replaces any earlier one and is filled from what the
                // camera reported over BLE. Mode 2 is the value resetConnection tests before it
                // sends a cancel.
                ConnectionInfo info = new ConnectionInfo();
                ble.connectionInfo = info;
                BleConnection connection = target.bleConnection;
                info.hostAddress = connection.cameraIpAddress;
                info.address = connection.cameraBssid;
                info.passphrase = connection.password;
                info.ssid = connection.ssid;
                info.mode = 2;
                // Integer.parseInt throws NumberFormatException when the wait time string is null
                // or not a decimal number.
                info.delayMillis = Integer.parseInt(connection.cameraWaitTime);
                ConnectionInfo handOverInfo = ble.connectionInfo;
                BleConnection capabilityConnection;
                boolean securityCapable;
                // securityCapable is true when bit 0x20 is set in the first four capability bytes,
                // read as a big-endian int by ByteBuffer.wrap. Example: capabilities starting 00
                // 00 00 21 give 0x21 & 0x20 = 0x20, so true. Fewer than four bytes makes getInt
                // throw BufferUnderflowException.
                if (target.isConnected() && (capabilityConnection = target.bleConnection) != null
                        && (ByteBuffer.wrap(capabilityConnection.capabilities).getInt() & 0x20) == 32) {
                    securityCapable = true;
                } else {
                    securityCapable = false;
                }
                handOverInfo.securityCapable = securityCapable;
                BleConnection2 handOverCamera = ble.connectingCamera;
                ManagerHolder handOverCallback = new ManagerHolder(ble);
                com.fenrovex.eos.BleCameraManager.log("APP->SDK： Wifiハンドオーバー開始（CameraAp Start）");
                // Without a GATT handle and an adapter, only a log line is written and nothing is
                // sent. A camera that is not connected gets nothing either.
                if (handOverCamera.gatt != null && handOverCamera.adapter != null) {
                    if (handOverCamera.isConnected()) {
                        BleConnection2.setRequestType(4);
                        handOverCamera.handOverCallback = handOverCallback;
                        BleConnection handOverConnection = handOverCamera.bleConnection;
                        CameraCallbackRouter router = new CameraCallbackRouter(6, handOverCamera);
                        com.fenrovex.eos.BleCameraManager.log("APP->SDK： Wifiハンドオーバー開始（CameraAp Start）");
                        handOverConnection.startCallback = router;
                        // A BLE hand-over state other than 2 is only logged; the start step is
                        // still sent.
                        int state = handOverConnection.state;
                        if (state != 2) {
                            com.fenrovex.eos.BleCameraManager.log(String.format("ERROR!! startWifiHandOver: NOT:WIFI_HANDOVER_STATE_READY: state:%d",
                                    Integer.valueOf(state)));
                        }
                        // The WPA3 path and the no-choice path send START with task 1. The
                        // security-type path sends START_WITH_SECURITY_TYPE with task 2.
                        if (!withSecurityType) {
                            handOverConnection.sendStep(CommandCode.START, new EosLiveStreamTask(1));
                            return;
                        }
                        handOverConnection.sendStep(CommandCode.START_WITH_SECURITY_TYPE, new EosLiveStreamTask(2));
                        return;
                    }
                } else {
                    com.fenrovex.eos.BleCameraManager.log("BluetoothAdapter not initialized");
                }
            }
        }
    }

    /**
     * Wifiハンドオーバー開始のタイムアウトを開始する
     */
    public void startHandOverTimeout() {
        // Any earlier timer is stopped first, so at most one 60-second hand-over timer runs. When
        // it expires, ConnectCallbacks is notified.
        cancelHandOverTimeout();

        handOverTimer = new TimeoutTimer(false, 60000L);
        handOverTimer.start(new ConnectCallbacks(this));
    }

    /**
     * 条件がそろっていればBLEスキャンを開始する
     */
    public void tryBleConnect() {
        GraphClient queue = eventQueue;
        int state = nfcState.state;
        // All five conditions must hold: a non-zero NFC state that matches 1, an event queue, no
        // BLE pause, and BLE search enabled. If any is missing, the method returns without a
        // message.
        if (state != 0 && EventCodeMapper.matches(state, 1) && queue != null && !bleRetryPending && bleSearchEnabled) {
            // A device without BLE support ends the attempt with code 55 looked up, and a disabled
            // adapter does the same with 57.
            if (!bleController.isBleSupported()) {
                getErrorMessageResId(AccountCheckResult.of(55));
                return;
            }
            BluetoothAdapter adapter = com.fenrovex.eos.BleCameraManager.instance.bluetoothAdapter;
            if (adapter != null && adapter.isEnabled()) {
                BleCameraManager ble = BleCameraManager.getInstance();
                EOSCore.instance.setBleEnabled(true);
                // setBleEnabled(true) has already run when scanStarted is true. In that case no
                // new timeout is started.
                if (!ble.scanStarted) {
                    ble.startTimeout(false);
                    return;
                }
            } else {
                getErrorMessageResId(AccountCheckResult.of(57));
            }
        }
    }

    /**
     * 条件がそろっていればSDK の自動検出を開始する
     */
    public void startEosCore() {
        int state = nfcState.state;
        // This needs an NFC state matching 1, Wi-Fi search not paused, and a Wi-Fi network
        // requested. requestWifiNetwork sets the last condition and resumeWifiConnect clears the
        // pause, so either call can be the one that starts detection.
        if (state != 0 && EventCodeMapper.matches(state, 1) && !wifiSearchSuspended && wifiNetworkRequested) {
            EOSCore eosCore = EOSCore.instance;
            if (!eosCore.suspendState.get()) {
                eosCore.setSuspended(true);
            }
        }
    }

    /**
     * Wi-Fi ネットワークを要求する
     */
    public void requestWifiNetwork() {
        // Without topActivity no network request is made, but the requested flag is still set and
        // startEosCore still runs.
        Context context = topActivity;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // The request asks for an unrestricted Wi-Fi network, and WifiAvailableCallback
                // keeps the ConnectivityManager to use when that network arrives.
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                networkCallback = new WifiAvailableCallback(this, manager);
                // Any exception from requestNetwork is printed and ignored. The requested flag is
                // still set afterwards.
                try {
                    manager.requestNetwork(builder.build(), networkCallback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        wifiNetworkRequested = true;
        startEosCore();
    }

    /**
     * USB 検出を有効化する
     */
    public void setWifiHandOverFlag() {
        // USB detection is turned on only after SDK initialisation and only in hand-over states 1
        // or 4. States 2, 3 and 5 leave it unchanged.
        if (sdkInitialized) {
            if (handoverState == 1 || handoverState == 4) {
                EOSCore.instance.setUsbDetectEnabled(Boolean.TRUE);
                return;
            }
        }
    }

    /**
     * Wi-Fi ハンドオーバーの通知サービスを開始する
     *
     * @param title   タイトル
     * @param message メッセージ
     */
    public void startHandOverService(String title, String message) {
        // A null title or message is left out of the intent. A failing startService, such as one
        // refused for a background app, is swallowed.
        if (topActivity != null) {
            Intent intent =
                    new Intent(topActivity, CCWifiHandOverService.class);
            if (title != null) {
                intent.putExtra("KEY_TITLE_STR", title);
            }
            if (message != null) {
                intent.putExtra("KEY_MESSAGE_STR", message);
            }
            try {
                topActivity.startService(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Wifiハンドオーバー開始のタイムアウトを停止する
     */
    public void cancelHandOverTimeout() {
        // The timer is stopped and cleared, so later calls do nothing and startHandOverTimeout can
        // install a new one.
        TimeoutTimer timer = handOverTimer;
        if (timer != null) {
            timer.stop();
            handOverTimer = null;
        }
    }

    /**
     * Wifi接続のタイムアウトを停止する
     */
    public void cancelWifiTimer() {
        TimeoutTimer timeoutTimer = this.wifiConnectTimer;
        if (timeoutTimer != null) {
            timeoutTimer.stop();
            this.wifiConnectTimer = null;
        }
    }

    /**
     * BLEスキャンのタイムアウトを止め、BLE検出を無効にする
     */
    public void stopBleHandOver() {
        // The BLE scan timeout is stopped and cleared. When a timer existed, setBleEnabled(false)
        // runs while holding that timer's monitor; otherwise it runs without a lock. Either way
        // BLE detection ends up disabled.
        BleCameraManager bleCameraManager = BleCameraManager.getInstance();
        TimeoutTimer timeoutTimer = bleCameraManager.timeout;
        if (timeoutTimer != null) {
            timeoutTimer.stop();
            bleCameraManager.timeout = null;
        }
        if (timeoutTimer != null) {
            synchronized (timeoutTimer) {
                EOSCore.instance.setBleEnabled(false);
                return;
            }
        }
        EOSCore.instance.setBleEnabled(false);
    }

    /**
     * 未接続ならプロセスのネットワークバインドを解除し、SDK の自動検出を停止する
     */
    public void releaseNetworkBinding() {
        // The process's network binding is cleared only when no camera is connected, so a live
        // camera link stays bound. The requested flag and SDK detection are dropped in every case.
        EOSCamera cam = EOSCore.instance.camera;
        if (cam == null || !cam.connected) {
            Context context = topActivity;
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    cm.bindProcessToNetwork(null);
                }
            }
        }
        wifiNetworkRequested = false;
        stopEosCore();
    }

    /**
     * USB 検出を無効化する
     */
    public void clearWifiFlag() {
        // Before SDK initialisation nothing is done. startWifiHandOver and the detection event
        // branch call this before a connect.
        if (!sdkInitialized) {
            return;
        }
        EOSCore.instance.setUsbDetectEnabled(Boolean.FALSE);
    }

    // ---------------------------------------------------------------------------------------------------
    //  NFC 接続
    // ---------------------------------------------------------------------------------------------------

    /**
     * NFC のフォアグラウンドディスパッチを設定する
     *
     * @param activity                 アクティビティ
     * @param enableForegroundDispatch 有効化フラグ
     */
    public void enableNfcForeground(Activity activity,
                                    boolean enableForegroundDispatch) {
        // Enabling stores the activity even without an NFC adapter, but dispatch is registered
        // only when an adapter exists.
        ConnectionManager manager = nfcState;
        if (enableForegroundDispatch) {
            manager.activity = activity;
            if (manager.nfcAdapter != null) {
                Intent intent = new Intent(manager.activity,
                        manager.activity.getClass());
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The PendingIntent reopens the same activity with SINGLE_TOP, so tag intents
                // reach the running instance through onNewIntent. FLAG_MUTABLE lets the system add
                // the tag extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        manager.activity, 0, intent,
                        PendingIntent.FLAG_MUTABLE);
                // There are four filters: NDEF with any MIME type, NDEF with the listed URI
                // schemes, TECH_DISCOVERED, and TAG_DISCOVERED as a catch-all.
                IntentFilter[] intentFilters = new IntentFilter[4];
                intentFilters[0] = IntentFilter.create(
                        NfcAdapter.ACTION_NDEF_DISCOVERED, "*/*");
                IntentFilter ndefh = new IntentFilter(
                        NfcAdapter.ACTION_NDEF_DISCOVERED);
                intentFilters[1] = ndefh;
                ndefh.addDataScheme("canon-a01-cw");
                ndefh.addDataScheme("canon-a01-er");
                ndefh.addDataScheme("canon-a01");
                ndefh.addDataScheme("http");
                intentFilters[2] = new IntentFilter(
                        NfcAdapter.ACTION_TECH_DISCOVERED);
                // Each inner array is one alternative, so a tag offering IsoDep or NfcF matches
                // the TECH filter.
                String[][] techListsArray =
                        new String[][]{new String[]{IsoDep.class.getName()},
                                new String[]{
                                        NfcF.class.getName()}};
                intentFilters[3] = new IntentFilter(
                        NfcAdapter.ACTION_TAG_DISCOVERED);
                manager.nfcAdapter.enableForegroundDispatch(manager.activity, pendingIntent,
                        intentFilters, techListsArray);
                return;
            }
        } else {
            // Disabling needs both the adapter and a stored activity. The activity is not cleared
            // here, so it stays stored after dispatch is disabled.
            NfcAdapter adapter2 = manager.nfcAdapter;
            if (adapter2 != null) {
                Activity contextActivity2 = manager.activity;
                if (contextActivity2 != null) {
                    adapter2.disableForegroundDispatch(contextActivity2);
                    return;
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------
    //  カメラ
    // ---------------------------------------------------------------------------------------------------

    /**
     * 接続履歴のカメラへBLEで接続する
     *
     * @param cameraInfo   接続履歴
     * @param eventHandler 接続結果の通知先
     *
     * @return 接続結果
     */
    public AccountCheckResult connectCamera(CameraInfo cameraInfo,
                                            ErrorListener eventHandler) {
        // First, the BLE cameras under filter 3 are searched for one whose Wi-Fi BSSID matches the
        // history address. If one is found, no connection is started: the result is 54 when its
        // power switch is off, otherwise 67.
        BleConnection2 wifiCamera = findWifiCamera(cameraInfo.macAddress);
        if (wifiCamera != null) {
            return isPowerOffState(wifiCamera) ?
                    AccountCheckResult.of(54) :
                    AccountCheckResult.of(67);
        }
        // Next comes a BLE camera of type 3 with the same model id and nickname. Only a paired one
        // is connected directly; otherwise the code falls through to scanning.
        BleConnection2 bleCamera =
                findBleCamera(3, cameraInfo.modelId, cameraInfo.nickName);
        if (bleCamera != null && bleCamera.isBlePaired()) {
            // When OS encryption fails, a notice is posted and a reconnect failure is logged, and
            // 65 is returned without storing the listener or starting a timer.
            if (!bleCamera.isOsEncryptionOk()) {
                androidx.emoji2.text.s_2.B(CCApp.getInstance().getApplicationContext(), bleCamera.name,
                        "CC_NOTIFY_BLE_RECONNECT_ERROR_OS_ENCRYPTION");
                CameraAnalytics.INSTANCE.logBleReconnectFailure(bleCamera);
                return AccountCheckResult.of(65);
            }
            // The listener is stored and the 60-second timeout started before connect is called,
            // so the timeout also covers the connect. Result 1 is returned at once, and later
            // results reach the listener through notifyPendingResult.
            pendingResultListener = eventHandler;
            startHandOverTimeout();
            BleCameraManager.getInstance().connect(bleCamera, new ConnectEventListener(this));
            return AccountCheckResult.of(1);
        }
        // With no paired camera at hand, the address is remembered. A BLE camera-connected event
        // whose masked BSSID equals it cancels the timeout and reports result 1. The scan is
        // started with afterRetry true.
        pendingCameraAddress = cameraInfo.macAddress;
        pendingResultListener = eventHandler;
        startHandOverTimeout();
        INSTANCE.startBleScan(true);
        return AccountCheckResult.of(1);
    }

    /**
     * Wi-Fi 接続処理を中断し、状態を初期化する
     */
    public void resetConnection() {
        // A cancel is sent to the camera only for a BLE hand-over (mode 2) in state 2 or 3 whose
        // BLE connection state is 3. Every other case goes straight to local cleanup.
        ConnectionInfo wifiConnection = wifiConnectParams;
        if (wifiConnection != null && wifiConnection.mode == 2) {
            int state = handoverState;
            if (state == 2 || state == 3) {
                BleConnection2 camera = bleController.connectingCamera;
                if (camera != null && camera.bleConnection != null && camera.bleConnection.state == 3) {
                    if (camera.gatt != null && camera.adapter != null) {
                        if (camera.isConnected()) {
                            BleConnection bleConnection = camera.bleConnection;
                            if (bleConnection != null) {
                                CameraCallbackRouter commandRouter =
                                        new CameraCallbackRouter(8, camera);
                                com.fenrovex.eos.BleCameraManager.log(
                                        "APP->SDK： Wifiハンドオーバーキャンセル");
                                bleConnection.finishStep = commandRouter;
                                bleConnection.sendStep(CommandCode.REQUEST_CANCEL,
                                        new HandOverCallback(bleConnection, 2));
                            }
                        }
                    } else {
                        com.fenrovex.eos.BleCameraManager.log(
                                "BluetoothAdapter not initialized");
                    }
                }
            }
        }
        // State 1 and the cleared callback, parameters and timer mean no later timer tick or event
        // reports into the abandoned attempt.
        setState(1);
        connectCallback = null;
        wifiConnectParams = null;
        cancelWifiTimer();
        WifiConnectionManager wifiController = this.wifiController;
        // The Wi-Fi manager is put into state 5. Any thread waiting on the connect task's monitor
        // or on waitSemaphore is woken, and the task is marked stopped.
        wifiController.state = 5;
        WifiConnectTask connectTask = wifiController.connectTask;
        if (connectTask != null) {
            synchronized (connectTask) {
                connectTask.notifyAll();
            }
            Semaphore semaphore = wifiController.waitSemaphore;
            if (semaphore != null) {
                semaphore.release();
            }
            wifiController.connectTask.stopped = true;
        }
        wifiController.disconnect();
        nfcState.reset();
        BleCameraManager bleController = this.bleController;
        bleController.connectionInfo = null;
        bleController.busy = false;
        // Resuming SDK detection and BLE scanning depends on the pause flags being cleared by
        // these calls. setWifiHandOverFlag then turns USB detection back on, because the state is
        // now 1.
        resumeWifiConnect();
        resumeBleConnect();
        setWifiHandOverFlag();

        // The hand-over notification service is stopped last. A failure to stop it is ignored.
        if (topActivity != null) {
            Intent intent =
                    new Intent(topActivity, CCWifiHandOverService.class);
            try {
                topActivity.stopService(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * ハンドオーバーの状態を設定する
     *
     * @param state 状態（1～5）
     */
    public void setState(int state) {
        // Only values 1 to 5 are accepted. Any other value reaches throw null, which raises a
        // NullPointerException and leaves handoverState unchanged.
        if (state != 1 && state != 2 && state != 3 && state != 4 && state != 5) {
            throw null;
        }
        handoverState = state;
    }

    /**
     * Wi-Fi 接続を開始する
     *
     * @param connectionInfo 接続情報
     * @param isUsbHandover  接続時に渡すフラグ
     */
    public void startWifiConnect(ConnectionInfo connectionInfo,
                                 Boolean isUsbHandover) {
        // The parameters are stored before the null check, so a null argument also clears
        // wifiConnectParams. It then reports error 70, and handleConnectError resets the
        // connection unless 70 maps to one of its exempt indexes.
        wifiConnectParams = connectionInfo;
        if (connectionInfo == null) {
            notifyConnectError(AccountCheckResult.of(70));
            return;
        }
        // State 3 is the value resetConnection and the camera-open event look for while joining
        // the camera's network.
        setState(3);
        Context context = topActivity;
        if (context != null) {
            startHandOverService(
                    context.getString(R.string.str_connect_wifi_connection),
                    topActivity.getString(R.string.str_connect_connecting));
        }
        // isUsbHandover is passed through, and ConnectCallbacks receives the Wi-Fi manager's
        // progress.
        wifiController.connect(wifiConnectParams, isUsbHandover,
                new ConnectCallbacks(this), false);
        // The 180-second timer is replaced only after connect has been called, so there is never
        // more than one. Its expiry goes to a WifiStateListener.
        cancelWifiTimer();
        wifiConnectTimer = new TimeoutTimer(false, 180000L);
        wifiConnectTimer.start(new WifiStateListener(this));
    }

    /**
     * リソースを解放する
     */
    public void release() {
        // This listener is removed from EventBus before teardown, and abortConnection then resets
        // the hand-over state, callbacks and detection flags.
        EventBus.instance.removeListener(this);
        abortConnection();
        if (topActivity != null) {
            Intent intent = new Intent(topActivity, CCUsbConnectService.class);
            try {
                topActivity.stopService(intent);
            } catch (Exception e) {
            }
        }
        // The context is captured before topActivity is cleared, so ConnectivityManager can still
        // be reached to unbind the process network.
        Context context = topActivity;
        topActivity = null;
        nfcState.finalize();
        wifiController.finalize();
        bleController.finalize();
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.bindProcessToNetwork(null);
            }
        }
        // With sdkInitialized false, setWifiHandOverFlag and clearWifiFlag do nothing until the
        // SDK is set up again.
        sdkInitialized = false;
    }

    /**
     * SDK から通知されるカメライベントを処理する
     *
     * @param refObject 通知元
     * @param event     イベント
     */
    @Override
    public void onCameraEvent(Object refObject, CameraEventTask2 event) {
        CameraMode recordOff = CameraMode.OFF;
        CameraErrorCode internalError = CameraErrorCode.INTERNAL_ERROR;
        CameraErrorCode invalidParameter = CameraErrorCode.INVALID_PARAMETER;
        CameraErrorCode notConnected = CameraErrorCode.NOT_CONNECTED;
        CameraErrorCode success = CameraErrorCode.SUCCESS;
        // The event value becomes a branch index through EventCodeMapper.toIndex. Index 0 is
        // detection, 1 camera open, 2 close, 3 USB attach, 5 the end of a USB disconnect, 6 and 15
        // BLE detection, 9, 11 BLE connect, 19, 24 shooting result, 25 record state, and 37
        // property completion. Other indexes are ignored.
        int type = EventCodeMapper.toIndex(event.value);
        switch (type) {
            case 0: {
                // カメラ検出
                if (EOSCore.instance.camera != null) {
                    return;
                }
                ArrayList detectedCameras = (ArrayList) event.target;
                if (detectedCameras == null || detectedCameras.isEmpty()) {
                    return;
                }
                int size = detectedCameras.size();
                for (int i = 0; i < size; i++) {
                    Map map = (Map) detectedCameras.get(i);
                    // Entries missing any of the four keys are skipped. The first entry that has
                    // all four decides the outcome, because every later path returns.
                    Boolean paired = (Boolean) map.get("EOS_DETECT_CAMERA_PAREING");
                    if (paired == null) {
                        continue;
                    }
                    Integer modelId = (Integer) map.get("EOS_DETECT_CAMERA_MODEL_ID");
                    if (modelId == null) {
                        continue;
                    }
                    String macAddress = (String) map.get("EOS_DETECT_CAMERA_MAC_ADDRESS");
                    if (macAddress == null) {
                        continue;
                    }
                    String nickname = (String) map.get("EOS_DETECT_CAMERA_NICK_NAME");
                    if (nickname == null) {
                        continue;
                    }
                    // A paired entry removes the camera from knownCameras. An unpaired camera
                    // missing from the history is added once, with its saved flag taken from the
                    // unregistered list, and a deleted-camera notice is posted without connecting.
                    if (paired) {
                        int index = indexOfKnownCamera(macAddress);
                        if (index >= 0) {
                            knownCameras.remove(index);
                        }
                    } else if (ConnectHistory.instance.findByMacAddress(macAddress) == null) {
                        boolean saved = isSavedCamera(macAddress);
                        if (indexOfKnownCamera(macAddress) < 0) {
                            knownCameras.add(new WifiProfile(macAddress, saved));
                        }
                        WifiCredentials credentials = new WifiCredentials(nickname, macAddress, saved);
                        androidx.emoji2.text.s_2.B(CCApp.getInstance().getApplicationContext(), credentials,
                                "CC_NOTIFY_RECONNECT_ERROR_DELETED_CAMERA");
                        return;
                    }
                    // A paired camera is connected only if its model id is 1074258372, and any
                    // other paired model ends the event. An unpaired camera already in the history
                    // also goes on to connect.
                    if (paired && modelId.intValue() != 1074258372) {
                        return;
                    }
                    CameraConnectManager manager = INSTANCE;
                    // USB detection is turned off before the Wi-Fi connect so the two do not
                    // overlap. On failure it is turned back on.
                    manager.clearWifiFlag();
                    CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                    int productId = 0;
                    // The analytics product id comes from the first entry of a fresh
                    // getDetectedCameras call. wifiPairing is set only when that id is not 0.
                    if (analytics.loggingEnabled) {
                        Iterator iterator = EOSCore.instance.getDetectedCameras().iterator();
                        if (iterator.hasNext()) {
                            Map detected = (Map) iterator.next();
                            productId = new EOSCamera(detected).getProductId(modelId.intValue());
                        }
                        if (productId != 0) {
                            analytics.toProductId(productId);
                            analytics.wifiPairing = true;
                        }
                    }
                    // The connect uses the entry's MAC address. A null error counts as success,
                    // while a non-zero code re-enables USB detection (in state 1 or 4) and logs
                    // the failed pairing.
                    CameraErrorCode error = EOSCore.instance.connect(
                            (String) map.get("EOS_DETECT_CAMERA_MAC_ADDRESS"), true,
                            new DetectedConnectCallback(20));
                    if (error != null && error.code != 0) {
                        manager.setWifiHandOverFlag();
                        analytics.logWifiPairing(error, (String) map.get("EOS_DETECT_CAMERA_MAC_ADDRESS"));
                    }
                    return;
                }
                return;
            }
            case 1: {
                // カメラ接続
                int nfcStateValue = nfcState.state;
                // While an NFC-started connection (NFC state 4) is joining Wi-Fi (Wi-Fi state 3),
                // a queued command updates the camera's device data with the SSID, name and
                // friendly name from wifiConnectParams.
                if (nfcStateValue != 0 && EventCodeMapper.matches(nfcStateValue, 4)
                        && EventCodeMapper.matches(this.wifiController.state, 3)) {
                    EOSCore core = EOSCore.instance;
                    if (core.camera != null) {
                        ConnectionInfo info = this.wifiConnectParams;
                        String ssid = info.ssid;
                        String name = info.name;
                        String friendlyName = info.friendlyName;
                        try {
                            // A stopped SDK or a missing value throws from these checks. The catch
                            // drops the exception, so only the queued update is skipped.
                            SdkException.throwIf(!EOSCore.instance.started, new CameraErrorCode(7));
                            SdkException.throwIf(ssid == null, new CameraErrorCode(268435457));
                            SdkException.throwIf(name == null, new CameraErrorCode(268435457));
                            SdkException.throwIf(friendlyName == null, new CameraErrorCode(268435457));
                            AsyncCommand command = new AsyncCommand(EnumSet.of(CommandType.Command));
                            command.listener = new UPnPDeviceUpdater(core, ssid, name, friendlyName);
                            TaskQueue.instance.enqueue(command);
                        } catch (Exception e) {
                        }
                        // The camera's nickname and MAC address are overwritten with the friendly
                        // name and address from the connection info, whether or not the update was
                        // queued.
                        EOSCamera connected = EOSCore.instance.camera;
                        ConnectionInfo current = this.wifiConnectParams;
                        connected.nickName = current.friendlyName;
                        connected.macAddress = current.address;
                    }
                }
                EOSCamera openedCamera = (EOSCamera) event.target;
                // A special-state model in camera mode 5 is disconnected at once, and
                // usbDeviceBusy is set. USB-attach events are ignored until index 5 clears the
                // flag.
                if (openedCamera != null && CameraHelper.isSpecialState(openedCamera.modelId)
                        && openedCamera.getCameraMode() == 5) {
                    usbDeviceBusy = true;
                    openedCamera.disconnect();
                    return;
                }
                int nfcStateNow = nfcState.state;
                // A hand-over finishes here when NFC state 4, or any hand-over state other than 1,
                // meets Wi-Fi state 3. The state becomes 4, the notification shows the camera
                // name, and the Wi-Fi timer stops.
                if ((nfcStateNow != 0 && EventCodeMapper.matches(nfcStateNow, 4)
                        && EventCodeMapper.matches(this.wifiController.state, 3))
                        || (handoverState != 1 && EventCodeMapper.matches(this.wifiController.state, 3))) {
                    setState(4);
                    if (openedCamera != null) {
                        Context context = topActivity;
                        if (context != null) {
                            startHandOverService(context.getString(R.string.str_connect_connected_camera),
                                    openedCamera.cameraName);
                        }
                    }
                    cancelWifiTimer();
                    // The callback first gets result 1 and then CONNECTED, and is cleared so it
                    // reports only once.
                    WifiStatusListener callback = this.connectCallback;
                    if (callback != null) {
                        callback.onError(AccountCheckResult.of(1));
                        this.connectCallback.onStateChanged(ConnectionPhase.CONNECTED);
                        this.connectCallback = null;
                    }
                }
                if (openedCamera != null) {
                    CameraConnectManager manager = INSTANCE;
                    // The history record is written only while the camera is not yet ready, so
                    // later opens of an already-ready camera skip it.
                    if (!isCameraReady()) {
                        String nickname = openedCamera.nickName;
                        String productName = openedCamera.cameraName;
                        String macAddress = openedCamera.macAddress;
                        String serialNumber = openedCamera.serialNumber;
                        int managerNfcState = manager.nfcState.state;
                        boolean nfcConnected = managerNfcState != 0 && EventCodeMapper.matches(managerNfcState, 4);
                        boolean bleBusy = manager.bleController.busy;
                        boolean usbConnected = openedCamera.isUsbConnection();
                        int modelId = openedCamera.modelId;
                        int productId = openedCamera.getProductId(modelId);
                        String currentSsid = WifiConnectionManager.getCurrentSsid(manager.topActivity);
                        String firmwareVersion = openedCamera.firmwareVersion;
                        boolean blocked = CameraEventHandler.isBlockedEvent(openedCamera.macAddress);
                        boolean recorded;
                        // A record needs a connected camera, a nickname and a non-empty MAC
                        // address. Without them the event ends here: no property requests, no USB
                        // service and no setup wait.
                        if (openedCamera.connected && nickname != null && macAddress != null && !macAddress.isEmpty()) {
                            if (usbConnected) {
                                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                                // For USB cameras the product id label is sent both as an event
                                // parameter and as the cc_product_id user property.
                                if (analytics.loggingEnabled && openedCamera.connected) {
                                    String productIdLabel = analytics.toProductId(
                                            openedCamera.getProductId(openedCamera.modelId));
                                    Bundle bundle = ConnectivityCheck.stringBundle("product_id", productIdLabel);
                                    analytics.firebaseAnalytics.a(bundle, "cc_cnct_connect_usb_camera");
                                    g1_2 measurement = analytics.firebaseAnalytics.a;
                                    measurement.a(new u0_2(measurement, null, "cc_product_id",
                                            productIdLabel, false));
                                }
                            } else {
                                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                                int type2 = manager.connectionType;
                                if (analytics.loggingEnabled) {
                                    int analyticsProductId;
                                    long viewable;
                                    if (openedCamera.connected) {
                                        // viewable_setting is 1 for setting -1, 1, 2 or 3, and 0
                                        // for setting 0 or any other value. Example: setting 2
                                        // gives 1 and setting 5 gives 0.
                                        int setting = openedCamera.getShowLimitedMode();
                                        viewable = setting != -1 && (setting == 0 || setting != 1 && setting != 2 && setting != 3)
                                                ? 0L : 1L;
                                        analyticsProductId = openedCamera.getProductId(openedCamera.modelId);
                                    } else {
                                        analyticsProductId = 0;
                                        viewable = 0L;
                                    }
                                    analytics.toProductId(analyticsProductId);
                                    String typeLabel = ConnectionStatusProvider.getLabel(type2);
                                    String sceneName = ConnectivityCheck.sceneName(SceneController.instance.sceneId);
                                    // ap is 0 when the current SSID contains the fixed marker
                                    // string and 1 otherwise.
                                    long apType = currentSsid.contains("_Canon0") ? 0L : 1L;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("product_id", analytics.productId);
                                    bundle.putLong("ap", apType);
                                    bundle.putString("scene_name_text", sceneName);
                                    bundle.putString("type", typeLabel);
                                    bundle.putLong("viewable_setting", viewable);
                                    analytics.firebaseAnalytics.a(bundle, "cc_cnct_connect_wifi_camera");
                                    FirebaseAnalytics firebase = analytics.firebaseAnalytics;
                                    String productIdLabel = analytics.productId;
                                    g1_2 measurement = firebase.a;
                                    measurement.a(new u0_2(measurement, null, "cc_product_id",
                                            productIdLabel, false));
                                    // For connection types other than 3, reconnecting a camera
                                    // that is on the unregistered list is logged as a Wi-Fi
                                    // reconnect.
                                    if (type2 != 3) {
                                        String cameraMac = openedCamera.macAddress;
                                        if (cameraMac != null && isSavedCamera(cameraMac)) {
                                            analytics.logUnregisterCameraReconnect(true, true, ConnectionType.WIFI);
                                        }
                                    }
                                }
                            }
                            ConnectHistory history = ConnectHistory.instance;
                            // otherConnection is true only when none of the NFC, BLE-busy or USB
                            // flags is set. The history entry is stamped with the current time.
                            boolean otherConnection = !nfcConnected && !bleBusy && !usbConnected;
                            history.addOrUpdate(ConnectHistory.create(productName, nickname, macAddress, serialNumber,
                                    nfcConnected, bleBusy, usbConnected, otherConnection, new Date(), 1, modelId,
                                    productId, currentSsid, firmwareVersion, null, null, null, null, blocked, false));
                            // For this one model, the firmware version is also stored as the
                            // downloaded version under the camera's MAC address.
                            if (modelId == -2147482479 && firmwareVersion != null) {
                                history.setDownloadedVersion(macAddress, firmwareVersion);
                            }
                            recorded = true;
                        } else {
                            recorded = false;
                        }
                        if (!recorded) {
                            return;
                        }
                    }
                }
                // After a usable open, SDK detection and BLE scanning are paused.
                // initialConnectDone is recomputed on every open and is true only for camera mode
                // 3.
                stopSdkAutoConnect();
                stopBleScan();
                initialConnectDone = false;
                if (EOSCore.instance.camera.getCameraMode() == 3) {
                    initialConnectDone = true;
                }
                // A USB camera starts the USB notification service with the connected title and
                // the product name. A null title or name is left out.
                if (openedCamera != null && openedCamera.isUsbConnection()) {
                    String string = topActivity.getString(R.string.str_connect_connected_camera);
                    String productName = openedCamera.cameraName;
                    if (topActivity != null) {
                        Intent intent = new Intent(topActivity, CCUsbConnectService.class);
                        if (string != null) {
                            intent.putExtra("KEY_TITLE_STR", string);
                        }
                        if (productName != null) {
                            intent.putExtra("KEY_MESSAGE_STR", productName);
                        }
                        try {
                            topActivity.startService(intent);
                        } catch (Exception e) {
                        }
                    }
                }
                // setCameraOption(true, false) asks for option value 0 and writes it only if the
                // camera holds something else.
                setCameraOption(true, false);
                // For cameras that isBlockedEvent flags, the camera's date and time are
                // synchronised.
                if (openedCamera != null && CameraEventHandler.isBlockedEvent(openedCamera.macAddress)) {
                    new CameraEventHandler(16).syncCameraDateTime();
                }
                EOSCamera connectedCamera = EOSCore.instance.camera;
                if (connectedCamera != null && connectedCamera.connected) {
                    int mode = connectedCamera.getCameraMode();
                    // In camera modes other than 3 and 5, the listed properties are requested.
                    // Some models, and model 1073742375 only in mode 2, also request 16778401.
                    if (mode != 3 && mode != 5) {
                        connectedCamera.requestProperty(101, false, null);
                        connectedCamera.requestProperty(16777235, false, null);
                        connectedCamera.requestProperty(16, false, null);
                        connectedCamera.requestProperty(16778313, false, null);
                        connectedCamera.requestProperty(16778314, false, null);
                        connectedCamera.requestProperty(16778315, false, null);
                        switch (connectedCamera.modelId) {
                            case -2147482475:
                            case -2147482474:
                            case -2147482346:
                            case -2147482345:
                            case -2147482344:
                            case -2147482301:
                                connectedCamera.requestProperty(16778401, false, null);
                                break;
                            case 1073742375:
                                if (connectedCamera.getCameraMode() == 2) {
                                    connectedCamera.requestProperty(16778401, false, null);
                                }
                                break;
                            default:
                                break;
                        }
                        // Property 21 is requested last, and awaitingCameraSetup tells the
                        // index-37 branch to run its setup when a result of kind 21 arrives.
                        connectedCamera.requestProperty(21, false, null);
                        awaitingCameraSetup = true;
                    }
                }
                break;
            }
            case 2: {
                // カメラ切断
                if (EventCodeMapper.matches(handoverState, 4)) {
                    abortConnection();
                }
                EOSCamera closedCamera = (EOSCamera) event.target;
                if (closedCamera != null && closedCamera.isUsbConnection() && topActivity != null) {
                    Intent stopIntent = new Intent(topActivity, CCUsbConnectService.class);
                    try {
                        topActivity.stopService(stopIntent);
                    } catch (Exception ignored) {
                    }
                }
                // A Wi-Fi camera closing stamps the Wi-Fi manager's startTime and logs the
                // disconnect. USB closes stop the USB service instead.
                if (closedCamera != null && !closedCamera.isUsbConnection()) {
                    WifiConnectionManager wifi = this.wifiController;
                    if (wifi != null) {
                        wifi.startTime = System.currentTimeMillis();
                    }
                    CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                    if (analytics.loggingEnabled) {
                        analytics.toProductId(closedCamera.getProductId(closedCamera.modelId));
                        Bundle bundle = new Bundle();
                        bundle.putString("product_id", analytics.productId);
                        analytics.firebaseAnalytics.a(bundle, "cc_cnct_disconnect_wifi_camera");
                    }
                }
                // Detection and scanning resume after every close. Clearing awaitingCameraSetup
                // makes a late property-21 result do nothing.
                resumeWifiConnect();
                resumeBleConnect();
                awaitingCameraSetup = false;
                return;
            }
            case 3: {
                // USB デバイス接続
                UsbDevice device = (UsbDevice) event.target;
                // USB devices are ignored while usbDeviceBusy is set. Only video-capable model ids
                // get the compatible-mode setting from the preference applied before permission is
                // requested.
                if (!usbDeviceBusy) {
                    int productId = device.getProductId();
                    if (CameraHelper.isVideoCapable(EOSCore.getDeviceModelId(productId))) {
                        SharedPreferences prefs = AppPreferences.instance.preferences;
                        EOSCore.applySetting(268435466, prefs != null ? prefs.getBoolean("USB_COMPATIBLE_MODE", false) : false);
                        EOSCore.instance.requestUsbPermission(device);
                        return;
                    }
                }
                return;
            }
            case 5:
                // This clears the flag set when a mode-5 camera was disconnected, so USB attach
                // events are handled again.
                usbDeviceBusy = false;
                return;
            case 6:
                // Index 6 logs its own tag and then shares the BLE detection handling with 15.
                AppLog.log("EOS_EVENT_BLE_CAMERA_DETECTED");
                // fall through
            case 15: {
                AppLog.log("EOS_EVENT_BLE_CAMERA_ADV_CHANGED");
                BleConnection2 camera = (BleConnection2) event.target;
                String address = camera.address;
                // For a known camera listed in knownCameras and not active, the deleted-camera
                // notice is posted with the stored hidden flag. Unlisted cameras get the
                // encryption check, and unpaired ones are connected with a callback that ignores
                // the result.
                if (camera.isCameraKnown()) {
                    WifiProfile profile = getKnownCamera(address);
                    if (profile != null) {
                        int index = indexOfKnownCamera(address);
                        if (index >= 0 ? !knownCameras.get(index).active : true) {
                            WifiCredentials credentials =
                                    new WifiCredentials(camera.name, address, profile.hidden);
                            androidx.emoji2.text.s_2.B(CCApp.getInstance().getApplicationContext(), credentials,
                                    "CC_NOTIFY_BLE_RECONNECT_ERROR_DELETED_CAMERA");
                            return;
                        }
                    } else {
                        if (!camera.isOsEncryptionOk()) {
                            WifiCredentials credentials =
                                    new WifiCredentials(camera.name, address, false);
                            androidx.emoji2.text.s_2.B(CCApp.getInstance().getApplicationContext(), credentials,
                                    "CC_NOTIFY_BLE_RECONNECT_ERROR_OS_ENCRYPTION");
                            return;
                        }
                        if (!camera.isBlePaired()) {
                            INSTANCE.bleController.connect(camera, new IgnoringCallback());
                            return;
                        }
                    }
                }
                return;
            }
            case 9: {
                // Record-off goes to any pending shutter listener, which is then cleared together
                // with the ignore flag.
                EosEventListener listener = shutterCallback;
                if (listener != null) {
                    listener.onCameraEvent(recordOff);
                    shutterCallback = null;
                    ignoreNextRecordOff = false;
                }
                // In state 1 a waiting Wi-Fi callback gets progress 3 and then error 62, and is
                // cleared so it reports once.
                if (handoverState == 1) {
                    WifiStatusListener callback = this.connectCallback;
                    if (callback != null) {
                        callback.onProgress(3);
                        this.connectCallback.onError(AccountCheckResult.of(62));
                        this.connectCallback = null;
                        return;
                    }
                }
                return;
            }
            case 11: {
                BleConnection2 camera = (BleConnection2) event.target;
                if (camera != null) {
                    String address = camera.address;
                    // A known camera whose BSSID is not in the history is added to knownCameras by
                    // BLE address and disconnected, and nothing is recorded.
                    if (camera.isCameraKnown()) {
                        String macAddress = camera.bleConnection.cameraBssid;
                        if (ConnectHistory.instance.findByMacAddress(macAddress) == null) {
                            if (indexOfKnownCamera(address) < 0) {
                                boolean saved = isSavedCamera(macAddress);
                                if (indexOfKnownCamera(address) < 0) {
                                    knownCameras.add(new WifiProfile(address, saved));
                                }
                            }
                            camera.disconnect();
                            return;
                        }
                        // A pending address from connectCamera that equals the masked BSSID
                        // cancels the hand-over timeout and reports result 1 once.
                        String pendingAddress = pendingCameraAddress;
                        if (pendingAddress != null && pendingAddress.equals(maskMacAddress(macAddress))) {
                            cancelHandOverTimeout();
                            notifyPendingResult(AccountCheckResult.of(1));
                        }
                    }
                    CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                    boolean known = camera.isCameraKnown();
                    if (analytics.loggingEnabled) {
                        analytics.logBleConnect(camera, 0L, 0L, "unknown", known);
                    }
                    // The camera is removed from knownCameras, then recorded in the history with
                    // the BLE flag set. The product id hex string is parsed base 16, so "1A" gives
                    // 26.
                    int index = indexOfKnownCamera(address);
                    if (index >= 0) {
                        knownCameras.remove(index);
                    }
                    String macAddress = camera.bleConnection.cameraBssid;
                    ConnectHistory.instance.addOrUpdate(ConnectHistory.create(camera.deviceName, camera.name, macAddress,
                            camera.serialNumber, false, true, false, false, new Date(), 1, camera.getModelId(),
                            Integer.parseInt(camera.getProductIdHex(), 16), null, camera.firmwareVersion, null, null,
                            null, null, false, camera.getWifiBand() != 1));
                    return;
                }
                return;
            }
            case 19: {
                // Releasing waitSemaphore lets a thread blocked on it in the Wi-Fi manager
                // continue. resetConnection releases the same semaphore when a connect is
                // abandoned.
                Semaphore semaphore = this.wifiController.waitSemaphore;
                if (semaphore != null) {
                    semaphore.release();
                    return;
                }
                return;
            }
            case 24: {
                Object target = event.target;
                if (target instanceof ShootingModeCode) {
                    ShootingModeCode result = (ShootingModeCode) target;
                    // Only category index 1 with a pending shutter listener is handled. Combined
                    // index 10 or 12 sets ignoreNextRecordOff, so the next record-off in index 25
                    // is swallowed once.
                    if (shutterCallback != null && result.getCategoryIndex() == 1) {
                        if (result.getCombinedIndex() == 10 || result.getCombinedIndex() == 12) {
                            ignoreNextRecordOff = true;
                        }
                        shutterCallback.onStatus(result.getCombinedIndex());
                        // In REC_FORCE_START mode the listener is kept for later status and record
                        // events. In any other mode it is cleared after this one result.
                        if (recordingMode == StartMode.REC_FORCE_START) {
                            return;
                        }
                        shutterCallback = null;
                        ignoreNextRecordOff = false;
                        return;
                    }
                }
                return;
            }
            case 25: {
                Object target = event.target;
                if (target instanceof CameraMode) {
                    CameraMode recordState = (CameraMode) target;
                    EosEventListener listener = shutterCallback;
                    if (listener != null) {
                        // One record-off is skipped when flagged, and the listener stays for the
                        // next event. Any other state is delivered and ends the wait.
                        if (ignoreNextRecordOff && recordState == recordOff) {
                            ignoreNextRecordOff = false;
                            return;
                        }
                        listener.onCameraEvent(recordState);
                        shutterCallback = null;
                        ignoreNextRecordOff = false;
                        return;
                    }
                }
                return;
            }
            case 37: {
                // 接続直後に要求したプロパティの取得完了
                if (awaitingCameraSetup && ((AsyncResult) event.target).kind == 21) {
                    EOSCore core = EOSCore.instance;
                    EOSCamera camera = core.camera;
                    cameraSetup:
                    {
                        // No camera, or a null or empty serial number, skips the whole setup,
                        // including reports and log downloads. The flag is still cleared
                        // afterwards.
                        if (camera != null) {
                            String serialNumber = camera.serialNumber;
                            if (serialNumber != null && !serialNumber.isEmpty()) {
                                ConnectHistory history = ConnectHistory.instance;
                                String macAddress = camera.macAddress;
                                String currentSerial = camera.serialNumber;
                                if (macAddress != null && !macAddress.isEmpty() && currentSerial != null
                                        && !currentSerial.isEmpty()) {
                                    JSONObject historyJson = ConnectHistory.loadPrefsJson();
                                    // The history is searched by masked MAC address. A match gets
                                    // the serial number both in memory and in the stored JSON, and
                                    // index -1 skips the update.
                                    int index = history.indexOfMacAddress(maskMacAddress(macAddress));
                                    if (index != -1) {
                                        CameraInfo entry = history.historyList.get(index);
                                        entry.serialNumber = currentSerial;
                                        history.historyList.set(index, entry);
                                        JSONObject updated = ConnectHistory.replaceHistoryEntry(historyJson,
                                                ConnectHistory.toJson(entry), index);
                                        if (updated != null) {
                                            AppPreferences.instance.setCameraConnectionHistory(updated.toString());
                                        }
                                    }
                                }
                                PespReport pespReport = PespReport.INSTANCE;
                                AppPreferences preferences = AppPreferences.instance;
                                SharedPreferences pespPrefs = preferences.preferences;
                                // The report thread starts only with the PESP consent preference
                                // on.
                                if (pespPrefs != null ? pespPrefs.getBoolean("ANALYTICS_SET_AGREE_PESP", false)
                                        : false) {
                                    new Thread(new ReportWriter(pespReport, 1)).start();
                                }
                                ErrorLogManager historyManager = ErrorLogManager.instance;
                                SharedPreferences historyPrefs = preferences.preferences;
                                if (historyPrefs != null ? historyPrefs.getBoolean("ANALYTICS_SET_AGREE_ERROR_LOG", false)
                                        : false) {
                                    EOSCamera target = core.camera;
                                    if (target != null) {
                                        errorHistory:
                                        {
                                            if (target.connected) {
                                                // The error-history download runs only for the
                                                // listed models, and for model 1073742375 only in
                                                // mode 2. break errorHistory skips just this
                                                // download and goes on to the second block.
                                                switch (target.modelId) {
                                                    case -2147482544:
                                                    case -2147482524:
                                                    case -2147482523:
                                                    case -2147482496:
                                                    case -2147482495:
                                                    case -2147482489:
                                                    case -2147482479:
                                                    case -2147482475:
                                                    case -2147482474:
                                                    case -2147482473:
                                                    case -2147482472:
                                                    case -2147482346:
                                                    case -2147482345:
                                                    case -2147482344:
                                                    case -2147482301:
                                                        break;
                                                    case 1073742375:
                                                        if (target.getCameraMode() == 2) {
                                                            break;
                                                        }
                                                        break errorHistory;
                                                    default:
                                                        break errorHistory;
                                                }
                                                EOSCamera logCamera = core.camera;
                                                if (logCamera != null && logCamera.connected) {
                                                    String modelHex = String.format("%08X",
                                                            Integer.valueOf(logCamera.modelId));
                                                    String serial = logCamera.serialNumber;
                                                    String serialPart = serial == null ? "" : serial;
                                                    String firmware = logCamera.firmwareVersion;
                                                    String firmwarePart = firmware == null ? "" : firmware;
                                                    EOSData.EOSErrorHistory errorHistoryData = logCamera.errorHistory;
                                                    // "000" is used when the history has no errors.
                                                    // Otherwise it is the first error's code in decimal.
                                                    String errorCode = errorHistoryData != null && errorHistoryData.errorCount > 0
                                                            && errorHistoryData.errors.size() > 0
                                                            ? Integer.toString(errorHistoryData.errors.get(0).errorCode)
                                                            : "000";
                                                    Date time = Calendar.getInstance().getTime();
                                                    DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",
                                                            Locale.ENGLISH);
                                                    String fileName = new StringBuilder()
                                                            .append(format.format(time)).append("_")
                                                            .append(modelHex).append("_").append(serialPart)
                                                            .append("_").append(firmwarePart).append("_").append(errorCode).append(".bin").toString();
                                                    File file = new File(historyManager.errorLogDir, fileName);
                                                    // An existing file of the same name is deleted
                                                    // before the new download.
                                                    if (file.exists()) {
                                                        file.delete();
                                                    }
                                                    String path = file.getPath();
                                                    ErrorLogSaveCallback saveCallback =
                                                            new ErrorLogSaveCallback(historyManager, file, fileName, false);
                                                    CameraErrorCode result;
                                                    // The command is queued with two retries, and its
                                                    // response goes to ErrorLogSaveCallback with false.
                                                    // Failures raised before queueing turn into an error
                                                    // code that is not acted on.
                                                    try {
                                                        SdkException.throwIf(!logCamera.connected, notConnected);
                                                        SdkException.throwIfNull(invalidParameter, path);
                                                        ErrorLogCommand command = new ErrorLogCommand(logCamera);
                                                        command.retryCount = 2;
                                                        command.logFilePath = path;
                                                        command.listener = new ResponseHandler(logCamera, saveCallback, 4);
                                                        TaskQueue.instance.enqueue(command);
                                                        result = success;
                                                    } catch (SdkException ex) {
                                                        result = ex.error;
                                                    } catch (Exception ex) {
                                                        result = internalError;
                                                    }
                                                    if (result.code != 0) {
                                                        // 要求に失敗しても処理は続ける
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                ErrorLogManager logManager = ErrorLogManager.instance;
                                SharedPreferences logPrefs = AppPreferences.instance.preferences;
                                if (logPrefs != null ? logPrefs.getBoolean("ANALYTICS_SET_AGREE_ERROR_LOG", false)
                                        : false) {
                                    EOSCore logCore = EOSCore.instance;
                                    EOSCamera target = logCore.camera;
                                    if (target != null && target.connected) {
                                        // This second download covers a shorter model list. For
                                        // unlisted models, break cameraSetup leaves the whole
                                        // labelled block, but awaitingCameraSetup is still cleared
                                        // because that assignment sits outside it.
                                        switch (target.modelId) {
                                            case -2147482475:
                                            case -2147482474:
                                            case -2147482473:
                                            case -2147482346:
                                            case -2147482345:
                                            case -2147482344:
                                            case -2147482301:
                                                break;
                                            case 1073742375:
                                                if (target.getCameraMode() == 2) {
                                                    break;
                                                }
                                                break cameraSetup;
                                            default:
                                                break cameraSetup;
                                        }
                                        EOSCamera logCamera = logCore.camera;
                                        if (logCamera != null && logCamera.connected) {
                                            String modelHex = String.format("%08X", Integer.valueOf(logCamera.modelId));
                                            String serial = logCamera.serialNumber;
                                            String serialPart = serial == null ? "" : serial;
                                            String firmware = logCamera.firmwareVersion;
                                            String firmwarePart = firmware == null ? "" : firmware;
                                            // The name has the same form as the error-history file
                                            // but without the error code. The file goes into
                                            // ciaoDir, and the save callback gets true.
                                            Date time = Calendar.getInstance().getTime();
                                            String fileName = new SimpleDateFormat("yyyyMMddHHmmss",
                                                    Locale.ENGLISH).format(time) + "_" + modelHex + "_" + serialPart
                                                    + "_" + firmwarePart + ".bin";
                                            File file = new File(logManager.ciaoDir, fileName);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            String path = file.getPath();
                                            ErrorLogSaveCallback saveCallback = new ErrorLogSaveCallback(logManager, file, fileName, true);
                                            CameraErrorCode result = success;
                                            try {
                                                SdkException.throwIf(!logCamera.connected, notConnected);
                                                SdkException.throwIfNull(invalidParameter, path);
                                                ErrorLogDownloadCommand command = new ErrorLogDownloadCommand(logCamera);
                                                command.retryCount = 2;
                                                command.logPath = path;
                                                command.listener = new ResponseHandler(logCamera, saveCallback, 4);
                                                TaskQueue.instance.enqueue(command);
                                            } catch (SdkException ex) {
                                                result = ex.error;
                                            } catch (Exception ex) {
                                                result = internalError;
                                            }
                                            if (result != null && result.code != 0) {
                                                // 要求に失敗しても処理は続ける
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Clearing the flag here makes the setup run at most once per camera open.
                    awaitingCameraSetup = false;
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Wi-Fi 接続処理を打ち切り、状態を初期化する
     */
    public void abortConnection() {
        // Unlike resetConnection, this sends no cancel to the camera, leaves the connect task
        // alone, and does not re-enable USB detection. It passes through state 5 to state 1 and
        // resets the connection type to 1.
        setState(5);
        connectCallback = null;
        wifiConnectParams = null;
        setConnectionType(1);
        cancelWifiTimer();
        wifiController.disconnect();
        nfcState.reset();
        BleCameraManager bleController = this.bleController;
        bleController.connectionInfo = null;
        bleController.busy = false;
        // State 1 is set before resuming, so the resume calls and any later events see the idle
        // state.
        setState(1);
        resumeWifiConnect();
        resumeBleConnect();
        if (topActivity != null) {
            Intent intent = new Intent(topActivity, CCWifiHandOverService.class);
            try {
                topActivity.stopService(intent);
            } catch (Exception e) {
            }
        }
    }

    /** Stops watching for USB cameras. */
    public void stopUsbConnect() {
        // Unlike clearWifiFlag, this does not check sdkInitialized.
        EOSCore.instance.setUsbDetectEnabled(false);
    }

    /** Watches for USB cameras again; one already attached is reported at once. */
    public void resumeUsbConnect() {
        EOSCore.instance.setUsbDetectEnabled(true);
    }

    /** Drops every camera link: the Wi-Fi or USB camera, and any hand-over under way. */
    public void disconnectAll() {
        // The open camera is disconnected only if it is connected. abortConnection runs in every
        // case.
        EOSCore core = EOSCore.instance;
        EOSCamera camera = core.camera;
        if (camera != null && camera.connected) {
            core.disconnectCamera(camera);
        }
        abortConnection();
    }

    /** True once a camera has been connected by the manager itself (connection mode 3). */
    public static boolean isConnectionHandled() {
        // The flag is recomputed on each camera-open event, so it reflects the most recent
        // connection.
        return INSTANCE.initialConnectDone;
    }

    /**
     * BLEスキャンを一時停止する
     */
    public void stopBleScan() {
        // The pause flag is set before the timeout is stopped, so startBleScan and tryBleConnect
        // stay idle until resumeBleConnect clears it.
        bleRetryPending = true;
        stopBleHandOver();
    }

    /**
     * SDK の自動検出を一時停止する
     */
    public void stopSdkAutoConnect() {
        // The pause flag keeps startEosCore from restarting detection until resumeWifiConnect
        // clears it.
        wifiSearchSuspended = true;
        stopEosCore();
    }

    /**
     * 指定種別のBLEカメラのうち、機種と名前が一致するものを見つける
     *
     * @param cameraType        カメラ種別
     * @param deviceCode        機種コード
     * @param nfcReadMacAddress 名前
     *
     * @return BLEカメラ
     */
    public BleConnection2 findBleCamera(int cameraType, int deviceCode,
                                        String nfcReadMacAddress) {
        // A null name gives null. The list is scanned from the end, so when several cameras match,
        // the one latest in the list is returned; both model id and name must match.
        if (nfcReadMacAddress == null) {
            return null;
        }
        ArrayList camerasByFilter = bleController.getCamerasByFilter(cameraType);
        if (camerasByFilter != null && !camerasByFilter.isEmpty()) {
            for (int length = camerasByFilter.size() - 1; length >= 0;
                 length--) {
                BleConnection2 candidate =
                        (BleConnection2) camerasByFilter.get(length);
                if (deviceCode == candidate.getModelId() &&
                        nfcReadMacAddress.equals(candidate.name)) {
                    return candidate;
                }
            }
        }

        return null;
    }

    /**
     * BLEカメラのうち、Wi-Fi の MAC アドレスが一致するものを見つける
     *
     * @param nfcReadMacAddress MAC アドレス
     *
     * @return BLEカメラ
     */
    public BleConnection2 findWifiCamera(String nfcReadMacAddress) {
        // Both sides are masked before comparing, so raw "AA:BB:..." and masked "a*bb..." forms of
        // the same address match. Filter 3 is the same filter connectCamera uses for its Wi-Fi
        // match.
        if (nfcReadMacAddress == null) {
            return null;
        }
        ArrayList camerasByFilter = bleController.getCamerasByFilter(3);
        if (camerasByFilter != null && !camerasByFilter.isEmpty()) {
            for (int length = camerasByFilter.size() - 1; length >= 0;
                 length--) {
                String address = maskMacAddress(((BleConnection2)
                        camerasByFilter.get(length))
                        .bleConnection.cameraBssid);
                if (maskMacAddress(nfcReadMacAddress).equals(address)) {
                    return (BleConnection2) camerasByFilter.get(length);
                }
            }
        }

        return null;
    }

    /**
     * エラーから表示する文字列リソースIDを返す
     *
     * @param result エラー
     *
     * @return リソースID（該当なしは 0）
     */
    public int getErrorMessageResId(AccountCheckResult result) {
        // The code is mapped to an index by toIndex. Indexes not listed give 0, while 61, and 73
        // without tethering, fall through to the general Wi-Fi camera-state message.
        switch (EventCodeMapper.toIndex(result.code)) {
            case 25:
            case 26:
            case 30:
            case 42:
            case 43:
            case 48:
            case 49:
                return R.string.str_connect_fail_nfc_read_retouch;
            case 28:
                return R.string.str_connect_already_connected_camera;
            case 31:
            case 32:
                return R.string.str_connect_not_support_nfc_device;
            case 33:
            case 35:
                return R.string.str_common_not_support_camera;
            case 36:
                return R.string.str_connect_fail_connect_camera_state;
            case 37:
                return R.string.str_common_no_card;
            case 39:
                return R.string.str_connect_disable_nfc_setting_camera;
            case 40:
                return R.string.str_connect_not_func_nfc_connected_ble;
            case 44:
                return R.string.str_connect_fail_nfc_read_reboot;
            case 45:
                return R.string.str_connect_fail_nfc_read_reboot_retouch;
            case 46:
                return R.string.str_connect_fail_nfc_not_available_model;
            case 47:
                return R.string.str_connect_fail_nfc_required_firm_up_model;
            case 53:
                return R.string.str_top_disable_func_camera_switch_off;
            case 54:
                return R.string.str_connect_not_support_ble_smartphone;
            case 57:
                return R.string.str_connect_fail_wifi_connect_camera_state;
            case 58:
                return R.string.str_connect_fail_wifi_connect_camera_no_card;
            case 59:
                return R.string.str_connect_fail_wifi_connect_camera_wifi_setting;
            case 60:
                return R.string.str_connect_fail_wifi_connect_camera_wifi_use;
            case 61:
                break;
            case 62:
                return R.string.str_connect_fail_wifi_connect_camera_setting;
            case 63:
                return R.string.str_ble_rc_fail_start;
            case 64:
                return R.string.str_connect_delete_ble_setting_from_camera;
            case 65:
                return R.string.str_connect_disable_func_try_again;
            case 67:
            case 68:
                return R.string.str_connect_fail_connect_ble_camera_state;
            case 69:
            case 70:
            case 71:
            case 72:
            case 74:
                return R.string.str_connect_fail_connect_camera;
            case 73:
                // Index 73 gets the tethering message only when the phone's access point is on.
                if (wifiController != null && wifiController.isApEnabled()) {
                    return R.string.str_connect_fail_wifi_connect_tethering;
                }
                break;
            case 75:
                return R.string.str_connect_wifi_smartphone_setting_off;
            default:
                return 0;
        }
        return R.string.str_connect_fail_connect_wifi_camera_state;
    }

    /**
     * リストから対象データのインデックスを取得する
     *
     * @param ssid アドレス
     *
     * @return インデックス（見つからない場合 -1）
     */
    public int indexOfKnownCamera(String ssid) {
        // The first entry whose ssid equals the argument wins. A null argument throws
        // NullPointerException from equals.
        ArrayList<WifiProfile> list = knownCameras;
        for (int i = 0; i < list.size(); i++) {
            if (ssid.equals(list.get(i).ssid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * リストからアドレスが一致するデータを取得する
     *
     * @param ssid アドレス
     *
     * @return 一致するデータ
     */
    public WifiProfile getKnownCamera(String ssid) {
        // Same lookup as indexOfKnownCamera, returning the entry itself or null.
        int i = indexOfKnownCamera(ssid);
        if (i >= 0) {
            return knownCameras.get(i);
        }
        return null;
    }

    /**
     * 接続エラーを処理する
     *
     * @param result result
     */
    public void handleConnectError(AccountCheckResult result) {
        // Index 44 and indexes 24 to 29 change nothing. Index 75 aborts and then resets, and every
        // other index resets. Example: an index of 30 runs resetConnection.
        int index = EventCodeMapper.toIndex(result.code);
        if (index != 44) {
            if (index == 75) {
                abortConnection();
                resetConnection();
                return;
            }
            switch (index) {
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                    break;
                default:
                    resetConnection();
                    return;
            }
        }
    }

    /**
     * 接続エラーを通知し、処理する
     *
     * @param resultCode 接続結果
     */
    public void notifyConnectError(AccountCheckResult resultCode) {
        // The callback hears the result before any reset. resetConnection, which clears the
        // callback, runs afterwards for most codes.
        WifiStatusListener callback = this.connectCallback;
        if (callback != null) {
            callback.onError(resultCode);
        }
        handleConnectError(resultCode);
    }

    /**
     * BLE接続結果を通知する
     *
     * @param resultCode 接続結果
     */
    public void notifyPendingResult(AccountCheckResult resultCode) {
        // The listener is told only once and then cleared. The pending address is cleared even
        // when no listener was set.
        ErrorListener listener = pendingResultListener;
        if (listener != null) {
            listener.onError(resultCode);
            pendingResultListener = null;
        }
        pendingCameraAddress = null;
    }

}
