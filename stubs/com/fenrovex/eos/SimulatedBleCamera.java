package com.fenrovex.eos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE side of a camera, which can't be had here: the GATT server of the
 * {@link SimulatedCamera} as the app reaches it through Android's Bluetooth classes, which
 * Robolectric shadows. {@link ShadowSimulatedBluetoothLeScanner} hands its advertisement to the
 * app's scans, {@link ShadowSimulatedBluetoothDevice} connects and bonds to it and
 * {@link ShadowSimulatedBluetoothGatt} passes the app's reads and writes to it and its
 * notifications back; {@link ShadowSimulatedBluetoothManager} reports the link.
 *
 * What the camera does: it advertises (manufacturer data: product id, the last two bytes of the
 * paired app's id, power on; it may be paired with another phone's app), lets a new app pair
 * (pairing request answered as accepted; a write may be turned away once with status 137), keeps
 * the app id and nickname it is given, tells its model name and firmware, hands over its Wi-Fi
 * access point (the simulated camera at 127.0.0.1) and turns it on and off (off also once the phone
 * ends its Wi-Fi session, as after a Wi-Fi setting), scans for Wi-Fi networks
 * (those that the phone's Wi-Fi finds) and keeps the one set on it, takes remote-control session,
 * key and shutter commands (a release shoots a picture on the simulated camera's card, a movie starts
 * and stops; it notifies its shooting state and the keys that work in playback), takes the phone's
 * position for the pictures it shoots, and goes through the states of a live stream over its network
 * (quality and stream URL set by the app; no video is sent). GATT answers go out on the radio's own
 * thread, as Android's Bluetooth stack delivers them; scan results on the main looper.
 *
 * The start and tests call {@link #install(Context)}; until then the shadows behave as
 * Robolectric's own.
 */
public final class SimulatedBleCamera {
    /** The camera's Bluetooth address (the Wi-Fi camera's BLE address). */
    public static final String ADDRESS = formatAddress(SimulatedCamera.BLE_ADDRESS);
    public static final String NAME = SimulatedCamera.FRIENDLY_NAME;
    /** The name it advertises: its nickname, the one it gives over Wi-Fi and USB. */
    public static final String NICKNAME = SimulatedCamera.NICK_NAME;
    public static final String SERIAL_NUMBER = "000000000001";
    /** The access point that the camera opens for the hand-over: the simulated camera's. */
    public static final String WIFI_SSID = "SIMCAM-0001";
    public static final String WIFI_PASSWORD = "simulated";
    public static final int COMPANY_ID = 425;

    static final String BASE = "-0000-1000-0000-d8492fffa821";
    static final UUID SESSION_SERVICE = UUID.fromString("00010000" + BASE);
    static final UUID SESSION_POWER = UUID.fromString("00010005" + BASE);
    static final UUID SESSION_PAIRING = UUID.fromString("00010006" + BASE);
    static final UUID SESSION_CONTROL = UUID.fromString("0001000a" + BASE);
    static final UUID SESSION_FEATURES = UUID.fromString("0001000b" + BASE);
    static final UUID SESSION_NOTIFY = UUID.fromString("0001000c" + BASE);
    static final UUID HANDOVER_SERVICE = UUID.fromString("00020000" + BASE);
    static final UUID HANDOVER_FEATURES = UUID.fromString("00020001" + BASE);
    static final UUID HANDOVER_REQUEST = UUID.fromString("00020002" + BASE);
    static final UUID HANDOVER_STATUS = UUID.fromString("00020003" + BASE);
    static final UUID HANDOVER_SSID = UUID.fromString("00020004" + BASE);
    static final UUID HANDOVER_SECURITY = UUID.fromString("00020005" + BASE);
    static final UUID HANDOVER_PASSWORD = UUID.fromString("00020006" + BASE);
    static final UUID REMOTE_SERVICE = UUID.fromString("00030000" + BASE);
    static final UUID REMOTE_FEATURES = UUID.fromString("00030001" + BASE);
    static final UUID REMOTE_ERROR = UUID.fromString("00030002" + BASE);
    static final UUID REMOTE_MODE_SET = UUID.fromString("00030010" + BASE);
    static final UUID REMOTE_MODE = UUID.fromString("00030011" + BASE);
    static final UUID REMOTE_BUTTON_SET = UUID.fromString("00030020" + BASE);
    static final UUID REMOTE_BUTTONS = UUID.fromString("00030021" + BASE);
    static final UUID REMOTE_SHOOT_SET = UUID.fromString("00030030" + BASE);
    static final UUID REMOTE_SHOOT = UUID.fromString("00030031" + BASE);
    static final UUID GPS_SERVICE = UUID.fromString("00040000" + BASE);
    static final UUID GPS_STATUS = UUID.fromString("00040001" + BASE);
    static final UUID GPS_CONTROL = UUID.fromString("00040002" + BASE);
    static final UUID GPS_STATE = UUID.fromString("00040003" + BASE);
    static final UUID LIVE_SERVICE = UUID.fromString("00080000" + BASE);
    static final UUID LIVE_CONTROL = UUID.fromString("00080001" + BASE);
    static final UUID LIVE_REQUEST = UUID.fromString("00080002" + BASE);
    static final UUID LIVE_STATUS = UUID.fromString("00080003" + BASE);
    static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID MANUFACTURER = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    static final UUID MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    static final UUID SERIAL = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    static final UUID FIRMWARE = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    static final UUID SOFTWARE = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Session features: the model name comes in two halves (bit 3), Wi-Fi scan results (bit 6), the
     * firmware version from the device information (bit 7), the Wi-Fi security types (bit 9).
     */
    static final int SESSION_FEATURE_BITS = 8 | 64 | 128 | 512;
    /** Power states of the power characteristic and the advertisement. */
    static final int POWER_ON = 1;
    /** Remote-control modes, as the mode characteristic notifies them. */
    static final byte MODE_OFF = 1;
    static final byte MODE_PLAY = 3;
    static final byte MODE_REC = 4;
    /** GPS sources the camera offers (bit n: source value n): none and the smartphone. */
    static final int GPS_SOURCES = (1 << 0) | (1 << 4);
    static final int GPS_SOURCE_SMARTPHONE = 4;
    /** GPS states: the camera wants the phone's position, or no longer does. */
    static final byte GPS_WANTED = 2;
    static final byte GPS_UNWANTED = 1;
    static final byte GPS_SELECT = 5;
    /** Shooting state (mode, drive, movie): drive single; movie not recording or recording. */
    static final byte DRIVE_SINGLE = 1;
    static final byte MOVIE_IDLE = 1;
    static final byte MOVIE_RECORDING = 2;
    /** The remote's keys that work in playback (bit n: key n, up to slideshow). */
    static final int PLAYBACK_KEYS = 0x1ff;
    /** The camera's Wi-Fi security types (authentication, encryption), as the app numbers them. */
    static final byte[] SECURITY_TYPES = {1, 1, 6, 4, 7, 5, 11, 4};
    /** Live-stream states, as the app numbers them (CameraState). */
    static final byte STREAM_NONE = 1;
    static final byte STREAM_TRANSITION = 2;
    static final byte STREAM_CONFIGURATION = 3;
    static final byte STREAM_READY = 4;
    static final byte STREAM_STARTING = 5;
    static final byte STREAM_STREAMING = 6;
    static final byte STREAM_STOPPING = 7;
    static final byte STREAM_ERROR = -1;
    /** Live-stream qualities the camera offers: size (1 HD, 2 full HD), frame rate, bit rate in 100 kbit/s. */
    static final byte[][] STREAM_QUALITIES = {{2, 30, 60}, {1, 30, 30}};

    private static SimulatedBleCamera instance;

    private Context context;
    private Handler radio;
    private HandlerThread radioThread;

    // ---- the camera's state ----
    /** The id of the app the camera is paired with (16 bytes), null while it waits to be paired. */
    private byte[] pairedApp;
    /** The id that the app sent in the current session; it counts once the session succeeds. */
    private byte[] offeredApp;
    private String nickname;
    private boolean pairingRequested;
    private boolean wifiOn;
    private byte remoteMode = MODE_OFF;
    private int buttons;
    private int shutterCommand;
    private int gpsSelect = GPS_SOURCE_SMARTPHONE;
    private boolean gpsAccepted;
    private double[] lastPosition;
    private int releases;
    private boolean autoPowerOffProhibited;
    private boolean advertising = true;
    /** The app's next write is turned away once (see {@link #refuseNextWriteOnce()}). */
    private boolean refuseNextWrite;
    private boolean recording;
    /** The remote keys pressed in playback, in order (bit n: key n). */
    private final List<Integer> keyPresses = new ArrayList<>();
    /** The network the camera joins for its own connections (live streaming), null before one is set. */
    private String network;
    private byte streamState = STREAM_NONE;
    private byte[] streamQuality;
    private ByteArrayOutputStream streamUrlChunks;
    private String streamUrl;

    // ---- the link ----
    private ShadowSimulatedBluetoothGatt link;
    private boolean linkUp;
    private final Set<UUID> subscribed = new HashSet<>();

    private SimulatedBleCamera() {
    }

    /** The camera of this process, or null before {@link #install(Context)}. */
    public static synchronized SimulatedBleCamera get() {
        return instance;
    }

    /**
     * Gives the phone Bluetooth LE, turns it on and puts the camera in reach: it advertises to the
     * app's scans from now on. Calling it again keeps the camera and its pairing.
     */
    public static synchronized SimulatedBleCamera install(Context context) {
        if (instance == null) {
            instance = new SimulatedBleCamera();
        }
        instance.context = context.getApplicationContext();
        // The phone has Bluetooth LE.
        org.robolectric.Shadows.shadowOf(context.getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
            shadowAdapter.setEnabled(true);
            BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
            ShadowSimulatedBluetoothDevice shadowDevice = Shadow.extract(device);
            shadowDevice.setName(NICKNAME);
        }
        // The phone's running scans hear it from now on.
        instance.advertise();
        return instance;
    }

    /** Takes the camera out of reach and forgets it (its pairing too); its radio stops. */
    static synchronized void remove() {
        if (instance != null && instance.radioThread != null) {
            instance.radioThread.quit();
        }
        instance = null;
    }

    /** The phone's device object of the camera. */
    synchronized BluetoothDevice device() {
        if (context == null) {
            return null;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null && manager.getAdapter() != null ? manager.getAdapter().getRemoteDevice(ADDRESS) : null;
    }

    static boolean isCamera(BluetoothDevice device) {
        return get() != null && device != null && ADDRESS.equals(device.getAddress());
    }

    static String formatAddress(long address) {
        StringBuilder text = new StringBuilder();
        for (int shift = 40; shift >= 0; shift -= 8) {
            if (text.length() > 0) {
                text.append(':');
            }
            text.append(String.format(Locale.ROOT, "%02X", (address >> shift) & 0xff));
        }
        return text.toString();
    }

    /**
     * Runs an answer of the camera on the radio's own thread, where Android's Bluetooth stack
     * delivers GATT callbacks (not the main thread, which the app may hold while it waits for one).
     */
    void post(Runnable answer) {
        Handler handler;
        synchronized (this) {
            if (radio == null) {
                radioThread = new HandlerThread("simulated-ble-radio");
                radioThread.start();
                radio = new Handler(radioThread.getLooper());
            }
            handler = radio;
        }
        handler.post(answer);
    }

    /** Runs on the main looper, where Android delivers scan results. */
    static void postMain(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private void log(String line) {
        SimulatedCamera.get().log("BLE: " + line);
    }

    // ---- what tests and the start can look at ----

    public synchronized boolean isPaired() {
        return pairedApp != null;
    }

    public synchronized String getNickname() {
        return nickname;
    }

    public synchronized boolean isConnected() {
        return linkUp;
    }

    public synchronized boolean isWifiOn() {
        return wifiOn;
    }

    /** 1 off, 3 playback, 4 shooting, as the camera notifies its remote-control mode. */
    public synchronized int getRemoteMode() {
        return remoteMode;
    }

    /** The pictures that remote releases have shot. */
    public synchronized int getReleaseCount() {
        return releases;
    }

    /** The last position the phone sent: latitude, longitude, altitude; null before any. */
    public synchronized double[] getLastPosition() {
        return lastPosition == null ? null : lastPosition.clone();
    }

    /** Whether a movie is being recorded. */
    public synchronized boolean isRecording() {
        return recording;
    }

    /** The remote keys pressed in playback, in order (bit n: key n). */
    public synchronized List<Integer> getKeyPresses() {
        return new ArrayList<>(keyPresses);
    }

    /** The remote keys held down in playback (bit n: key n). */
    public synchronized int getHeldKeys() {
        return buttons;
    }

    /** The network set on the camera (its SSID), null before one is. */
    public synchronized String getNetwork() {
        return network;
    }

    /**
     * Sets the network the camera joins, as the Wi-Fi setting that the app sends does, or the
     * camera's own menu.
     */
    public synchronized void setNetwork(String ssid) {
        network = ssid;
        log("network " + ssid);
    }

    /** The live-stream state (CameraState's code). */
    public synchronized int getStreamState() {
        return streamState;
    }

    /** The URL that the camera streams to, once the app has set it. */
    public synchronized String getStreamUrl() {
        return streamUrl;
    }

    /** The quality that the camera streams at (size, frame rate, bit rate), once the app has set it. */
    public synchronized byte[] getStreamQuality() {
        return streamQuality == null ? null : streamQuality.clone();
    }

    /** Pairs the camera with another phone's app (an id ending in ff ff), as that phone's pairing does. */
    public void pairWithAnotherApp() {
        synchronized (this) {
            pairedApp = new byte[16];
            pairedApp[14] = pairedApp[15] = (byte) 0xff;
        }
        advertise();
    }

    /** Turns the app's next write away once with GATT status 137, unread, as a camera not ready to take it does. */
    public synchronized void refuseNextWriteOnce() {
        refuseNextWrite = true;
    }

    /** Whether the write now coming is the one turned away. */
    synchronized boolean refusesWrite() {
        boolean refused = refuseNextWrite;
        refuseNextWrite = false;
        return refused;
    }

    /** Forgets the pairing, as the camera's menu does: it waits to be paired again. */
    public void unpair() {
        synchronized (this) {
            pairedApp = null;
        }
        advertise();
    }

    /**
     * Ends the link from the camera's side (the camera is switched off or out of reach); returns
     * once the phone's Bluetooth stack has told the app.
     */
    public void dropLink() {
        ShadowSimulatedBluetoothGatt gatt;
        synchronized (this) {
            gatt = link;
            advertising = true;
        }
        if (gatt != null) {
            linkDown(gatt);
            java.util.concurrent.CountDownLatch told = new java.util.concurrent.CountDownLatch(1);
            post(() -> {
                gatt.remoteDisconnected(19);
                told.countDown();
            });
            try {
                told.await(5, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ---- advertisement ----

    /** The advertisement as a scan finds it, or null while the camera does not advertise. */
    synchronized ScanResult advertisement() {
        if (!advertising || linkUp || context == null) {
            return null;
        }
        BluetoothDevice device = device();
        if (device == null) {
            return null;
        }
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        // flags: LE general discoverable, no BR/EDR
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        // the session service, 128-bit, least significant byte first
        byte[] service = uuidBytes(SESSION_SERVICE);
        reverse(service);
        record.write(1 + service.length);
        record.write(0x07);
        record.write(service, 0, service.length);
        // manufacturer data: version 1, product id, the paired app's last two id bytes, status
        byte[] paired = pairedApp != null ? pairedApp : new byte[16];
        byte[] data = {
                (byte) (COMPANY_ID & 0xff), (byte) (COMPANY_ID >> 8),
                1,
                (byte) (SimulatedCamera.USB_PRODUCT_ID & 0xff), (byte) (SimulatedCamera.USB_PRODUCT_ID >> 8),
                paired[14], paired[15],
                (byte) (POWER_ON << 1)};
        record.write(1 + data.length);
        record.write(0xff);
        record.write(data, 0, data.length);
        byte[] name = NICKNAME.getBytes(StandardCharsets.US_ASCII);
        record.write(1 + name.length);
        record.write(0x09);
        record.write(name, 0, name.length);
        ScanRecord scanRecord = ScanRecord.parseFromBytes(record.toByteArray());
        return new ScanResult(device, scanRecord, -50, SystemClock.elapsedRealtimeNanos());
    }

    /** Sends the current advertisement to every running scan. */
    void advertise() {
        List<ShadowSimulatedBluetoothLeScanner> copy;
        synchronized (ShadowSimulatedBluetoothLeScanner.SCANNERS) {
            copy = new ArrayList<>(ShadowSimulatedBluetoothLeScanner.SCANNERS);
        }
        for (ShadowSimulatedBluetoothLeScanner scanner : copy) {
            scanner.deliverAdvertisement();
        }
    }

    // ---- bonding and the link ----

    /** The phone asks to bond: the camera accepts, and Android tells the app with a broadcast. */
    boolean bond(ShadowSimulatedBluetoothDevice shadowDevice, BluetoothDevice device) {
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDING);
        post(() -> {
            shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
            log("bonded");
            Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
            intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING);
            Context target;
            synchronized (this) {
                target = context;
            }
            if (target != null) {
                target.sendBroadcast(intent);
            }
        });
        return true;
    }

    /** A GATT client was opened to the camera: it gets the camera's services and connects. */
    void attach(ShadowSimulatedBluetoothGatt gatt) {
        synchronized (this) {
            link = gatt;
            subscribed.clear();
            pairingRequested = false;
        }
        for (BluetoothGattService service : buildServices()) {
            gatt.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                    gatt.allowCharacteristicNotification(characteristic);
                }
            }
        }
        // The link comes up once the phone's connect call has returned (on the main looper's
        // next turn), as a real link takes its time.
        postMain(() -> post(() -> {
            synchronized (this) {
                if (link != gatt) {
                    return;
                }
                linkUp = true;
            }
            log("connected");
            gatt.simulateConnected();
        }));
    }

    /** The app ended the link. */
    void linkDown(ShadowSimulatedBluetoothGatt gatt) {
        synchronized (this) {
            if (link != gatt) {
                return;
            }
            link = null;
            linkUp = false;
            subscribed.clear();
            offeredApp = null;
            pairingRequested = false;
        }
        log("disconnected");
    }

    private static BluetoothGattService buildService(UUID uuid, Object... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < characteristics.length; i += 2) {
            int properties = (Integer) characteristics[i + 1];
            int permissions = 0;
            if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                permissions |= BluetoothGattCharacteristic.PERMISSION_READ;
            }
            if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                permissions |= BluetoothGattCharacteristic.PERMISSION_WRITE;
            }
            BluetoothGattCharacteristic characteristic =
                    new BluetoothGattCharacteristic((UUID) characteristics[i], properties, permissions);
            if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    /** The camera's services, new objects for each link as a real discovery gives. */
    static List<BluetoothGattService> buildServices() {
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int writeNoResponse = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int indicate = BluetoothGattCharacteristic.PROPERTY_INDICATE;
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(buildService(DEVICE_INFO_SERVICE,
                MANUFACTURER, read, MODEL_NUMBER, read, FIRMWARE, read, SOFTWARE, read, SERIAL, read));
        services.add(buildService(SESSION_SERVICE,
                SESSION_POWER, read | notify,
                SESSION_PAIRING, write | indicate,
                SESSION_CONTROL, write,
                SESSION_FEATURES, read,
                SESSION_NOTIFY, notify));
        services.add(buildService(HANDOVER_SERVICE,
                HANDOVER_FEATURES, read,
                HANDOVER_REQUEST, write | notify,
                HANDOVER_STATUS, indicate,
                HANDOVER_SSID, read,
                HANDOVER_SECURITY, read,
                HANDOVER_PASSWORD, read));
        services.add(buildService(REMOTE_SERVICE,
                REMOTE_FEATURES, read | notify,
                REMOTE_ERROR, notify,
                REMOTE_MODE_SET, write,
                REMOTE_MODE, notify,
                REMOTE_BUTTON_SET, write,
                REMOTE_BUTTONS, notify,
                REMOTE_SHOOT_SET, write,
                REMOTE_SHOOT, notify));
        services.add(buildService(GPS_SERVICE,
                GPS_STATUS, read | notify,
                GPS_CONTROL, write | writeNoResponse,
                GPS_STATE, read | indicate));
        services.add(buildService(LIVE_SERVICE,
                LIVE_CONTROL, read,
                LIVE_REQUEST, write,
                LIVE_STATUS, read | indicate));
        return services;
    }

    // ---- reads ----

    /** The value of a characteristic as the camera reads it out now. */
    synchronized byte[] read(UUID uuid) {
        if (MANUFACTURER.equals(uuid)) {
            return ascii("Simulator");
        } else if (MODEL_NUMBER.equals(uuid)) {
            return ascii(NAME);
        } else if (FIRMWARE.equals(uuid) || SOFTWARE.equals(uuid)) {
            return ascii(SimulatedCamera.FIRMWARE_VERSION);
        } else if (SERIAL.equals(uuid)) {
            return ascii(SERIAL_NUMBER);
        } else if (SESSION_POWER.equals(uuid)) {
            return new byte[] {POWER_ON};
        } else if (SESSION_FEATURES.equals(uuid)) {
            return littleEndian(SESSION_FEATURE_BITS);
        } else if (HANDOVER_FEATURES.equals(uuid)) {
            return littleEndian(0);
        } else if (HANDOVER_SSID.equals(uuid)) {
            return ascii(WIFI_SSID);
        } else if (HANDOVER_PASSWORD.equals(uuid)) {
            return ascii(WIFI_PASSWORD);
        } else if (HANDOVER_SECURITY.equals(uuid)) {
            // WPA2-PSK
            return littleEndian(6);
        } else if (REMOTE_FEATURES.equals(uuid)) {
            return new byte[] {0, 0, 1};
        } else if (GPS_STATUS.equals(uuid)) {
            // byte 0 bit 1: the app may choose the GPS source; byte 1: the sources offered
            return new byte[] {2, (byte) GPS_SOURCES};
        } else if (GPS_STATE.equals(uuid)) {
            return new byte[] {gpsWanted()};
        } else if (LIVE_CONTROL.equals(uuid) || LIVE_STATUS.equals(uuid)) {
            return new byte[] {1, streamState};
        }
        return new byte[0];
    }

    // ---- subscriptions ----

    /** The app wrote a characteristic's client configuration: 1 notify, 2 indicate, 0 off. */
    void onDescriptorWrite(BluetoothGattDescriptor descriptor, byte[] value) {
        if (!CLIENT_CONFIG.equals(descriptor.getUuid()) || descriptor.getCharacteristic() == null) {
            return;
        }
        UUID uuid = descriptor.getCharacteristic().getUuid();
        boolean on = value != null && value.length > 0 && value[0] != 0;
        boolean answerPairing;
        synchronized (this) {
            if (on) {
                subscribed.add(uuid);
            } else {
                subscribed.remove(uuid);
            }
            answerPairing = on && SESSION_PAIRING.equals(uuid) && pairingRequested;
        }
        if (answerPairing) {
            answerPairing();
        }
        if (on && GPS_STATE.equals(uuid)) {
            // The camera tells at once whether it wants the phone's position.
            send(GPS_STATE, new byte[] {gpsWanted()});
        }
    }

    /** The camera's user confirms the pairing on the camera: the app's request is accepted. */
    private void answerPairing() {
        synchronized (this) {
            pairingRequested = false;
        }
        log("pairing accepted");
        send(SESSION_PAIRING, new byte[] {2});
    }

    /** Sends a notification or indication, if the app subscribed to it. */
    private void send(UUID uuid, byte[] value) {
        ShadowSimulatedBluetoothGatt gatt;
        synchronized (this) {
            gatt = link;
            if (gatt == null || !linkUp || !subscribed.contains(uuid)) {
                return;
            }
        }
        post(() -> gatt.deliverChanged(uuid, value));
    }

    // ---- writes ----

    /** The app wrote a characteristic. */
    void onWrite(UUID uuid, byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        if (SESSION_PAIRING.equals(uuid)) {
            onPairingWrite(value);
        } else if (SESSION_CONTROL.equals(uuid)) {
            onSessionControl(value);
        } else if (HANDOVER_REQUEST.equals(uuid)) {
            onHandOver(value);
        } else if (REMOTE_MODE_SET.equals(uuid)) {
            onRemoteMode(value[0]);
        } else if (REMOTE_BUTTON_SET.equals(uuid)) {
            onButtons(value);
        } else if (REMOTE_SHOOT_SET.equals(uuid)) {
            onShoot(value);
        } else if (GPS_CONTROL.equals(uuid)) {
            onGps(value);
        } else if (LIVE_REQUEST.equals(uuid)) {
            onLiveStream(value);
        }
    }

    private void onPairingWrite(byte[] value) {
        if (value[0] != 1) {
            return;
        }
        boolean answer;
        synchronized (this) {
            pairingRequested = true;
            answer = subscribed.contains(SESSION_PAIRING);
        }
        log("pairing requested");
        if (answer) {
            answerPairing();
        }
    }

    private void onSessionControl(byte[] value) {
        switch (value[0]) {
            case 1: {
                // the session succeeded: an app id offered in it becomes the paired app
                boolean paired;
                synchronized (this) {
                    paired = offeredApp != null;
                    if (paired) {
                        pairedApp = offeredApp;
                        offeredApp = null;
                    }
                }
                log(paired ? "paired" : "session ready");
                break;
            }
            case 2:
                synchronized (this) {
                    offeredApp = null;
                }
                log("session failed");
                break;
            case 3:
                if (value.length >= 17) {
                    byte[] id = Arrays.copyOfRange(value, 1, 17);
                    reverse(id);
                    synchronized (this) {
                        offeredApp = id;
                    }
                }
                break;
            case 4:
                synchronized (this) {
                    nickname = new String(value, 1, value.length - 1, StandardCharsets.US_ASCII);
                }
                log("nickname " + nickname);
                break;
            case 6:
                send(SESSION_NOTIFY, concat(new byte[] {1}, ascii(nameHalf(true))));
                break;
            case 7:
                send(SESSION_NOTIFY, concat(new byte[] {2}, ascii(nameHalf(false))));
                break;
            case 8:
                // Wi-Fi band: 2.4 GHz
                send(SESSION_NOTIFY, new byte[] {3, 1});
                break;
            case 10:
                synchronized (this) {
                    autoPowerOffProhibited = value.length > 1 && value[1] != 0;
                }
                break;
            case 9:
                scanWifi();
                break;
            case 11: {
                // the security types, all in one notification (byte 1: 0, none follow)
                byte[] answer = Arrays.copyOf(new byte[] {6, 0}, 2 + SECURITY_TYPES.length);
                System.arraycopy(SECURITY_TYPES, 0, answer, 2, SECURITY_TYPES.length);
                send(SESSION_NOTIFY, answer);
                break;
            }
            case 12:
                send(SESSION_NOTIFY, new byte[] {7, 1});
                break;
            default:
                // 5 (phone type) is kept by nothing here
                break;
        }
    }

    /** The model name cut in two halves, at a place where neither half gets a space at its end. */
    static String nameHalf(boolean first) {
        int cut = NAME.length() / 2;
        while (cut < NAME.length() - 1 && (NAME.charAt(cut) == ' ' || NAME.charAt(cut - 1) == ' ')) {
            cut++;
        }
        return first ? NAME.substring(0, cut) : NAME.substring(cut);
    }

    private void onHandOver(byte[] value) {
        switch (value[0]) {
            case 10: {
                // the access point's data: IP address (type 16), BSSID (type 2), wait time in 100 ms (type 48)
                byte[] ip = {127, 0, 0, 1};
                reverse(ip);
                byte[] bssid = macBytes(SimulatedCamera.MAC_ADDRESS);
                reverse(bssid);
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                answer.write(16);
                answer.write(1);
                answer.write(16);
                answer.write(ip.length);
                answer.write(ip, 0, ip.length);
                answer.write(2);
                answer.write(bssid.length);
                answer.write(bssid, 0, bssid.length);
                answer.write(48);
                answer.write(1);
                answer.write(30);
                send(HANDOVER_REQUEST, answer.toByteArray());
                break;
            }
            case 1:
            case 4:
                synchronized (this) {
                    wifiOn = true;
                }
                SimulatedCamera.get().turnWifiOn();
                log("Wi-Fi access point on");
                send(HANDOVER_STATUS, new byte[] {1, 3});
                break;
            case 2:
                accessPointOff();
                break;
            default:
                log("hand-over request " + value[0]);
                break;
        }
    }

    /** The access point goes off, asked by the app or once the phone ended its Wi-Fi session: status 2, 3. */
    void accessPointOff() {
        synchronized (this) {
            wifiOn = false;
        }
        log("Wi-Fi access point off");
        send(HANDOVER_STATUS, new byte[] {2, 3});
    }

    private void onRemoteMode(byte code) {
        byte mode;
        switch (code) {
            case 1:
                mode = MODE_PLAY;
                break;
            case 2:
            case 3:
            case 6:
                mode = MODE_REC;
                break;
            case 4:
            case 5:
                mode = MODE_OFF;
                break;
            default:
                return;
        }
        synchronized (this) {
            remoteMode = mode;
        }
        log("remote mode " + mode);
        send(REMOTE_MODE, new byte[] {mode});
        // the keys that work now: the playback keys in playback, none otherwise
        send(REMOTE_BUTTONS, littleEndian(mode == MODE_PLAY ? PLAYBACK_KEYS : 0));
        if (mode == MODE_REC) {
            send(REMOTE_SHOOT, shootingState());
        }
    }

    /** The shooting state as the camera notifies it: shooting mode 1, the drive mode, the movie state. */
    private synchronized byte[] shootingState() {
        return new byte[] {1, DRIVE_SINGLE, recording ? MOVIE_RECORDING : MOVIE_IDLE};
    }

    /**
     * A key write: four bytes, least significant first; the top two bits give press (2), release
     * (1) or both (3). The keys work in playback only.
     */
    private void onButtons(byte[] value) {
        if (value.length < 4) {
            return;
        }
        int word = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
        int press = (word >>> 30) & 3;
        int mask = word & PLAYBACK_KEYS;
        synchronized (this) {
            if (remoteMode != MODE_PLAY || mask == 0) {
                return;
            }
            if ((press & 2) != 0) {
                buttons |= mask;
                keyPresses.add(mask);
            }
            if ((press & 1) != 0) {
                buttons &= ~mask;
            }
        }
        log("key " + Integer.toHexString(mask) + ((press & 2) != 0 ? " pressed" : "") + ((press & 1) != 0 ? " released" : ""));
    }

    /**
     * A shooting command: 0 and the command (3/4 focus, 5/6 release, 1/2 focus and release, 16/17
     * movie start/stop, 32-35 zoom). After a shot or a movie start or stop the camera notifies its
     * shooting state.
     */
    private void onShoot(byte[] value) {
        int command = value[value.length - 1] & 0xff;
        boolean shoot;
        boolean movie;
        synchronized (this) {
            shoot = remoteMode == MODE_REC && (command == 5 || command == 1) && shutterCommand != command;
            shutterCommand = command;
            movie = remoteMode == MODE_REC && (command == 16 && !recording || command == 17 && recording);
            if (movie) {
                recording = command == 16;
            }
        }
        if (movie) {
            log(command == 16 ? "movie started" : "movie stopped");
            send(REMOTE_SHOOT, shootingState());
        }
        if (shoot) {
            int result = SimulatedCamera.get().remoteRelease();
            log("remote release: " + result);
            synchronized (this) {
                if (result == SimulatedCamera.OK) {
                    releases++;
                }
            }
            if (result != SimulatedCamera.OK) {
                // category 1 (shooting), the camera's error
                send(REMOTE_ERROR, new byte[] {1, 1});
            }
            send(REMOTE_SHOOT, shootingState());
        }
    }

    // ---- Wi-Fi scan ----

    /**
     * Scans for networks and notifies them in 16-byte pieces (code 5): their count, then for each
     * whether it is the network set on the camera, its SSID (36 bytes), channel, authentication,
     * encryption and key type, four bytes each, least significant first. The camera has no radio of
     * its own here: it finds the networks that the phone's Wi-Fi finds. While its access point is on
     * it can't scan (code 4, 2).
     */
    private void scanWifi() {
        boolean busy;
        String saved;
        synchronized (this) {
            busy = wifiOn;
            saved = network;
        }
        if (busy) {
            send(SESSION_NOTIFY, new byte[] {4, 2});
            return;
        }
        List<android.net.wifi.ScanResult> found =
                ((android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getScanResults();
        if (found == null) {
            // no network around: the host's Wi-Fi gives null where a phone gives an empty list
            found = new ArrayList<>();
        }
        ByteBuffer list = ByteBuffer.allocate(4 + 56 * found.size()).order(ByteOrder.LITTLE_ENDIAN);
        list.putInt(found.size());
        for (android.net.wifi.ScanResult result : found) {
            int[] security = security(result.capabilities);
            list.putInt(result.SSID.equals(saved) ? 1 : 0);
            list.put(Arrays.copyOf(result.SSID.getBytes(StandardCharsets.UTF_8), 36));
            list.putInt(result.frequency >= 5000 ? (result.frequency - 5000) / 5 : (result.frequency - 2407) / 5);
            list.putInt(security[0]);
            list.putInt(security[1]);
            // key characters: none for an open network, 8 to 63 otherwise
            list.putInt(security[0] == 1 ? 1 : 7);
        }
        byte[] data = list.array();
        log("Wi-Fi scan: " + found.size() + " networks");
        sendPieces(SESSION_NOTIFY, 5, data);
    }

    /** Sends data in 16-byte pieces, each led by the code, the total size (least significant byte first) and its index. */
    private void sendPieces(UUID uuid, int code, byte[] data) {
        for (int piece = 0; piece * 16 < data.length; piece++) {
            byte[] header = {(byte) code, (byte) data.length, (byte) (data.length >> 8), (byte) piece};
            send(uuid, concat(header, Arrays.copyOfRange(data, piece * 16, Math.min(data.length, piece * 16 + 16))));
        }
    }

    /** Authentication and encryption of a network (as the app numbers them), from Android's capabilities of it. */
    static int[] security(String capabilities) {
        String c = capabilities == null ? "" : capabilities;
        boolean wpa = c.contains("[WPA-");
        boolean wpa2 = c.contains("WPA2") || c.contains("RSN-PSK");
        boolean sae = c.contains("SAE");
        int authentication = sae ? (wpa2 ? 13 : 11) : wpa && wpa2 ? 7 : wpa2 ? 6 : wpa ? 3 : c.contains("WEP") ? 2 : 1;
        int encryption = c.contains("CCMP") && c.contains("TKIP") ? 5 : c.contains("TKIP") ? 3
                : c.contains("WEP") ? 2 : authentication == 1 ? 1 : 4;
        return new int[] {authentication, encryption};
    }

    // ---- live streaming ----

    /**
     * A live-stream request: 1 and the state to go to, 3 the qualities, 4 a quality (size, frame
     * rate, bit rate), 5 a piece of the stream URL (total length, piece index, 16 bytes), 6 the
     * network the camera streams over. Answers and state changes come as status indications.
     */
    private void onLiveStream(byte[] value) {
        switch (value[0]) {
            case 1:
                if (value.length > 1) {
                    changeStream(value[1]);
                }
                break;
            case 3: {
                // byte 1: 0, no more follow; three bytes a quality
                byte[] answer = new byte[20];
                answer[0] = 3;
                for (int i = 0; i < STREAM_QUALITIES.length; i++) {
                    System.arraycopy(STREAM_QUALITIES[i], 0, answer, 2 + 3 * i, 3);
                }
                send(LIVE_STATUS, answer);
                break;
            }
            case 4: {
                boolean offered = false;
                for (byte[] quality : STREAM_QUALITIES) {
                    offered |= value.length >= 4 && Arrays.equals(quality, Arrays.copyOfRange(value, 1, 4));
                }
                synchronized (this) {
                    if (offered) {
                        streamQuality = Arrays.copyOfRange(value, 1, 4);
                    }
                }
                send(LIVE_STATUS, new byte[] {4, (byte) (offered ? 1 : 2)});
                break;
            }
            case 5:
                receiveUrlPiece(value);
                break;
            case 6:
                sendStreamNetwork();
                break;
            default:
                break;
        }
    }

    /**
     * The app asks for a stream state: the camera gets ready for streaming (TRANSITION, then
     * CONFIGURATION), starts its stream (STARTING, then STREAMING), stops it (STOPPING, then NONE)
     * or leaves live streaming (NONE) at any time. It notifies each state it goes through; a
     * change it can't make gets its current state.
     */
    private void changeStream(byte target) {
        byte[] steps;
        synchronized (this) {
            if (target == STREAM_NONE) {
                steps = new byte[] {STREAM_NONE};
            } else if (target == STREAM_TRANSITION && streamState == STREAM_NONE) {
                steps = new byte[] {STREAM_TRANSITION, STREAM_CONFIGURATION};
            } else if (target == STREAM_STARTING && streamState == STREAM_READY) {
                steps = new byte[] {STREAM_STARTING, STREAM_STREAMING};
            } else if (target == STREAM_STOPPING && streamState == STREAM_STREAMING) {
                steps = new byte[] {STREAM_STOPPING, STREAM_NONE};
            } else {
                steps = new byte[] {streamState};
            }
            streamState = steps[steps.length - 1];
            if (streamState == STREAM_NONE) {
                streamQuality = null;
                streamUrl = null;
            }
        }
        log("live stream " + streamState);
        for (byte step : steps) {
            send(LIVE_STATUS, new byte[] {1, step});
        }
    }

    /**
     * A piece of the stream URL. Once all have come (the length counts a closing zero) and the
     * quality is set, the camera joins its network and is ready to stream; without a network it
     * reports an error (Wi-Fi code 60).
     */
    private void receiveUrlPiece(byte[] value) {
        if (value.length < 4) {
            return;
        }
        int length = (value[1] & 0xff) | (value[2] & 0xff) << 8;
        boolean ready;
        boolean joined;
        synchronized (this) {
            if (value[3] == 0) {
                streamUrlChunks = new ByteArrayOutputStream();
            }
            if (streamUrlChunks == null) {
                return;
            }
            streamUrlChunks.write(value, 4, value.length - 4);
            if (streamUrlChunks.size() < length) {
                return;
            }
            streamUrl = new String(streamUrlChunks.toByteArray(), 0, length - 1, StandardCharsets.UTF_8);
            streamUrlChunks = null;
            ready = streamState == STREAM_CONFIGURATION && streamQuality != null;
            joined = network != null;
            if (ready) {
                streamState = joined ? STREAM_READY : STREAM_ERROR;
            }
        }
        log("stream URL " + streamUrl);
        send(LIVE_STATUS, new byte[] {5, 1});
        if (ready) {
            send(LIVE_STATUS, joined ? new byte[] {1, STREAM_READY} : new byte[] {1, STREAM_ERROR, 60});
        }
    }

    /** The network the camera streams over: its SSID in 16-byte pieces (code 6), then its address (code 7, IPv4). */
    private void sendStreamNetwork() {
        byte[] ssid;
        synchronized (this) {
            if (network == null) {
                return;
            }
            ssid = network.getBytes(StandardCharsets.UTF_8);
        }
        sendPieces(LIVE_STATUS, 6, ssid);
        byte[] address = new byte[8];
        address[0] = 7;
        address[1] = 1;
        String[] parts = SimulatedCamera.IP_ADDRESS.split("\\.");
        for (int i = 0; i < 4; i++) {
            address[2 + i] = (byte) Integer.parseInt(parts[i]);
        }
        send(LIVE_STATUS, address);
    }

    private void onGps(byte[] value) {
        switch (value[0]) {
            case 1:
            case 2:
            case 3:
                synchronized (this) {
                    gpsAccepted = value[0] == 1;
                }
                log("GPS " + (value[0] == 1 ? "accepted" : value[0] == 2 ? "refused" : "stopped"));
                break;
            case 4:
                if (value.length >= 20) {
                    receivePosition(Arrays.copyOfRange(value, 1, 20));
                }
                break;
            case 5:
                send(GPS_STATE, new byte[] {GPS_SELECT, (byte) gpsSelect()});
                break;
            case 6:
                if (value.length > 1) {
                    synchronized (this) {
                        gpsSelect = value[1];
                    }
                    send(GPS_STATE, new byte[] {GPS_SELECT, value[1]});
                    send(GPS_STATE, new byte[] {gpsWanted()});
                }
                break;
            default:
                break;
        }
    }

    private synchronized int gpsSelect() {
        return gpsSelect;
    }

    /** The camera wants the phone's position while the phone is its GPS source. */
    private synchronized byte gpsWanted() {
        return gpsSelect == GPS_SOURCE_SMARTPHONE ? GPS_WANTED : GPS_UNWANTED;
    }

    /**
     * A position: latitude reference and value, longitude reference and value, altitude reference
     * and value (floats) and the time in seconds, each least significant byte first.
     */
    private void receivePosition(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        char latitudeRef = (char) in.get();
        float latitude = in.getFloat();
        char longitudeRef = (char) in.get();
        float longitude = in.getFloat();
        char altitudeRef = (char) in.get();
        float altitude = in.getFloat();
        long seconds = in.getInt() & 0xffffffffL;
        double lat = latitudeRef == 'S' ? -latitude : latitude;
        double lon = longitudeRef == 'W' ? -longitude : longitude;
        double alt = altitudeRef == '-' ? -altitude : altitude;
        synchronized (this) {
            lastPosition = new double[] {lat, lon, alt};
        }
        SimulatedCamera.get().setPosition(rmc(lat, lon, seconds));
        log(String.format(Locale.ROOT, "position %.5f %.5f", lat, lon));
    }

    /** An NMEA RMC sentence of a position, as the camera keeps it for its pictures. */
    static String rmc(double latitude, double longitude, long seconds) {
        java.util.Calendar time = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        time.setTimeInMillis(seconds * 1000);
        double lat = Math.abs(latitude);
        double lon = Math.abs(longitude);
        int latDegrees = (int) lat;
        int lonDegrees = (int) lon;
        return String.format(Locale.ROOT, "$GPRMC,%02d%02d%02d,A,%02d%07.4f,%s,%03d%07.4f,%s,0.0,0.0,%02d%02d%02d,,",
                time.get(java.util.Calendar.HOUR_OF_DAY), time.get(java.util.Calendar.MINUTE), time.get(java.util.Calendar.SECOND),
                latDegrees, (lat - latDegrees) * 60, latitude < 0 ? "S" : "N",
                lonDegrees, (lon - lonDegrees) * 60, longitude < 0 ? "W" : "E",
                time.get(java.util.Calendar.DAY_OF_MONTH), time.get(java.util.Calendar.MONTH) + 1, time.get(java.util.Calendar.YEAR) % 100);
    }

    // ---- bytes ----

    static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] littleEndian(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    static void reverse(byte[] bytes) {
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    static byte[] uuidBytes(UUID uuid) {
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }

    static byte[] macBytes(String mac) {
        String[] parts = mac.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
