package com.fenrovex.eos;

import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the camera behind the native library EDSDKCore, which can't be had here: the state
 * of one simulated camera that {@link ShadowSDK} answers the SDK's natives from. The camera can be
 * found over Wi-Fi (UPnP search and pairing, or a direct PTP/IP connection; once the phone ends
 * the Wi-Fi session, not until it is operated again) and over USB; it has
 * shooting settings, a clock, a battery and one card with JPEG images in folders that can be
 * listed, downloaded, rated and deleted; it sends live-view frames, focuses where the live view is
 * touched, adds an image at each shutter release (and, with auto transfer on, asks the application
 * to take it), and queues its events, its shutdown when the USB cable is pulled among them, until
 * the application fetches them for the camera (EdsGetPtpCameraEvent), as the camera asks it to.
 *
 * All objects are reached through handles, as in the library. Methods run under this object's
 * lock; the application's event handlers are called after the lock is released.
 */
public final class SimulatedCamera {
    static final int OK = EOSError.EOS_ERR_OK;
    static final int ERR_INTERNAL = EOSError.EOS_ERR_INTERBAL_ERROR;
    static final int ERR_NOT_SUPPORTED = EOSError.EOS_ERR_NOT_SUPPORTED;
    static final int ERR_FILE_IO = EOSError.EOS_ERR_FILE_IO_ERROR;
    static final int ERR_FILE_NOT_FOUND = EOSError.EOS_ERR_FILE_NOT_FOUND;
    static final int ERR_PERMISSION = EOSError.EOS_ERR_FILE_PERMISSION_ERROR;
    static final int ERR_DEVICE_NOT_FOUND = EOSError.EOS_ERR_DEVICE_NOT_FOUND;
    static final int ERR_PROPERTY_UNAVAILABLE = EOSError.EOS_ERR_PROPERTIES_UNAVAILABLE;
    static final int ERR_OBJECT_NOT_READY = EOSError.EOS_ERR_OBJECT_NOTREADY;
    static final int ERR_NO_CARD = EOSError.EOS_ERR_TAKE_PICTURE_NO_CARD_NG;
    static final int ERR_INVALID_PARAMETER = EOSError.EOS_ERR_INVALID_PARAMETER;
    static final int ERR_NOT_INITIALIZED = EOSError.EOS_ERR_NO_INITIALIZED_SDK;

    /**
     * The identity of the simulated camera: one model of the app's own tables, the model with
     * device type (model id) 0x80000543 and USB product id 13097, which the app lists for
     * registration over BLE and USB and gives auto transfer, error logs, look files, live
     * streaming and the BLE remote (common/CameraHelper, app/connect/CameraConnectManager). Its
     * name stays a neutral one: nothing in the app compares it with the model table.
     */
    public static final String FRIENDLY_NAME = "Simulated Camera";
    public static final String NICK_NAME = "SimCam";
    public static final String MAC_ADDRESS = "02:00:00:00:00:01";
    public static final String IP_ADDRESS = "127.0.0.1";
    public static final String FIRMWARE_VERSION = "1.0.0";
    public static final int DEVICE_TYPE = 0x80000543;
    public static final int USB_PRODUCT_ID = 13097;
    public static final long BLE_ADDRESS = 0x020000000001L;

    /** Event codes of the handlers that the application registers. */
    static final int PROPERTY_CHANGED = 257;
    static final int PROPERTY_DESC_CHANGED = 258;
    static final int OBJECT_ITEM_ADDED = 516;
    static final int OBJECT_ITEM_REMOVED = 517;
    static final int STATE_SHUTDOWN = 769;

    /** Property ids (EOSProperty names most of them). */
    static final int PROP_PRODUCT_NAME = 2;
    static final int PROP_FIRMWARE = EOSProperty.EOS_PropID_FirmwareVersion;
    static final int PROP_BATTERY = EOSProperty.EOS_PropID_BatteryLevel;
    static final int PROP_BODY_ID = EOSProperty.EOS_PropID_BodyIDEx;
    static final int PROP_MAC = 0x60;
    static final int PROP_DEVICE_TYPE = 0x01000001;
    static final int PROP_CONNECTION = 0x01000000;
    static final int PROP_UTC_TIME = EOSProperty.EOS_PropID_UTCTime;
    static final int PROP_TIME_ZONE = EOSProperty.EOS_PropID_TimeZone;
    static final int PROP_SUMMER_TIME = EOSProperty.EOS_PropID_SummerTimeSetting;
    static final int PROP_AVAILABLE_SHOTS = EOSProperty.EOS_PropID_AvailableShots;
    static final int PROP_EVF_OUTPUT = EOSProperty.EOS_PropID_Evf_OutputDevice;
    static final int PROP_RATING = 0x01000212;
    static final int PROP_EVF_ZOOM = 1287;
    static final int PROP_CURRENT_STORAGE = EOSProperty.EOS_PropID_CurrentStorage;
    /**
     * The link mode and its sub mode (two little-endian ints): 3 is the remote session, the mode
     * that a session opens in over USB and over Wi-Fi (the app never writes 3 from another mode,
     * yet its screens tell a camera in 3 which of them is open, with the sub mode); 1 auto
     * transfer on (the camera sends its new pictures; the app's auto transfer switch writes 1 on
     * and 0 off, and the camera's own setting connects in 1); the sub mode is the size it sends
     * them at (0 resized, 1 original). The app reads it, with the session's other properties,
     * after its connect (see cameraEvents), so at the connect it has read none yet (0).
     */
    static final int PROP_LINK_MODE = 16778322;
    /** Whether the camera sends its new pictures on its own: 2 yes, 0 and 1 no. */
    static final int PROP_PUSH_MODE = 16778311;
    static final int PROP_NFC = 0x01000E83;
    static final int OBJECT_IMPORT_REQUEST = 529;
    /** A card's category information (the ratings of its pictures) can be read. */
    static final int OBJECT_CATEGORY_INFO_READY = 526;
    static final int PROP_CAMERA_STATE = 16778380;
    static final int PROP_RECORDING_STATE = 16778381;
    /** Movies: the still/movie switch, the recording and its quality (full HD, MP4). */
    static final int PROP_FIXED_MOVIE = EOSProperty.EOS_PropID_FixedMovie;
    static final int PROP_RECORD = EOSProperty.EOS_PropID_Record;
    static final int PROP_MOVIE_QUALITY = EOSProperty.EOS_PropID_MovieParam;
    static final int MOVIE_FULL_HD_MP4 = 0x00021100;
    /** Commands: the live view AF (1 focuses, 0 lets go), and the switch to movies and back to stills. */
    static final int COMMAND_AF = 258;
    static final int COMMAND_MOVIE_MODE = 263;
    static final int COMMAND_STILL_MODE = 264;
    /**
     * How long the camera takes to restart its live view in the other mode after the still/movie
     * switch, counted from when the application has read the switch's new position.
     */
    static final long LIVE_VIEW_RESTART_MILLIS = 500;

    /**
     * The time zones that the camera offers, in the order of its area codes 1 to 35 (Chatham,
     * Wellington, Solomon, Sydney, Adelaide, Tokyo, Beijing, Bangkok, Yangon, Dacca, Kathmandu,
     * Delhi, Karachi, Kabul, Dubai, Tehran, Moscow, Cairo, Paris, London, Azores, Fernando de
     * Noronha, Sao Paulo, Newfoundland, Santiago, Caracas, New York, Chicago, Denver, Los Angeles,
     * Anchorage, Honolulu, Samoa, Riyadh, Manaus): each one's offset from UTC in minutes. A zone is
     * reported as its area code in the high 16 bits and its offset in the low 16.
     */
    private static final int[] ZONE_OFFSETS = {765, 720, 660, 600, 570, 540, 480, 420, 390, 360, 345, 330, 300, 270,
            240, 210, 180, 120, 60, 0, -60, -120, -180, -210, -240, -240, -300, -360, -420, -480, -540, -600, -660, 180, -240};

    /** Output devices of the live view (property 0x500) that send frames to the application. */
    static final int EVF_TO_APPLICATION = 2 | 4 | 8;

    /**
     * The camera of this process. It outlives the library: terminating the SDK ends the session and
     * drops the application's handlers, but the card, the settings and the pairing stay, as on a
     * real camera.
     */
    private static final SimulatedCamera INSTANCE = new SimulatedCamera();

    public static SimulatedCamera get() {
        return INSTANCE;
    }

    private final Map<Long, Node> nodes = new HashMap<>();
    private long nextHandle = 1;
    private final Device camera;
    private final Map<Integer, Object> properties = new HashMap<>();
    private final Map<Integer, List<Integer>> choices = new HashMap<>();
    /** The library's own events (the search's finds), which its poll (EdsGetEvent) hands out. */
    private final List<Runnable> pendingEvents = new ArrayList<>();
    /**
     * The camera's events, which the application fetches for the camera (EdsGetPtpCameraEvent) when
     * the camera asks it to (request 49409); it does that only for the camera it holds, which it
     * takes when its connect has completed, so the reports of a session's start reach it after it
     * has handled the connect, whenever the library's poll comes.
     */
    private final List<Runnable> cameraEvents = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final Map<Long, Map<Integer, Callback>> callbacks = new HashMap<>();
    private Callback detectCallback;
    private Handler requestHandler;
    private boolean initialized;
    /** The phone's position received over Bluetooth (NMEA RMC), written into new pictures. */
    private String position;
    private boolean detecting;
    private boolean detectAnnounced;
    private byte[] pairedInitiator;
    private boolean reachableOverWifi;
    /**
     * The phone ended the camera's Wi-Fi session: the camera has left the network (no search finds
     * it, its address answers no connection) until it is operated again (turnWifiOn, its NFC tag,
     * the Bluetooth LE hand-over).
     */
    private boolean offNetwork;
    private boolean usbAttached;
    private boolean sessionOpen;
    private int shutterState;
    private int liveViewFrame;
    private long clockOffsetMillis;
    private int nextObjectId = 1;
    private int nextFileNumber = 1;
    private File workDir;
    private String lastFirmwarePath;
    private String lastLookFilePath;
    private final Map<String, String> wifiSetting = new HashMap<>();
    private final Map<Integer, Integer> options = new HashMap<>();
    private String connectedDevice;
    /** The camera's own menu setting "send to smartphone": on, it connects in link mode 1. */
    private boolean autoTransferSetting;
    /** The pictures that wait for the application to take them, oldest first. */
    private final List<Item> importRequest = new ArrayList<>();
    /** The pictures that the application took with its last read of the import request. */
    private List<Item> importTaken = new ArrayList<>();
    private int[] focusPoint;
    /** The model that the camera presents: DEVICE_TYPE and USB_PRODUCT_ID unless useModel chose another. */
    private int deviceType = DEVICE_TYPE;
    private int usbProductId = USB_PRODUCT_ID;
    /** The access point that a touch of the camera's NFC tag starts; it goes off with the session. */
    private boolean accessPointOn;
    private boolean focused;
    /** The still/movie switch moved; its live view restarts once the application has read it. */
    private boolean liveViewRestarting;
    /** When (uptime) the restarted live view is ready and the camera reports its output; 0: none pending. */
    private long liveViewReadyAt;

    private SimulatedCamera() {
        camera = new Device();
        add(camera, null);
        Volume card = new Volume("SD1", 0x00020001, 32L * 1024 * 1024 * 1024);
        add(card, camera);
        Folder dcim = new Folder("DCIM");
        add(dcim, card);
        Folder folder = new Folder("100SIMUL");
        add(folder, dcim);
        Calendar shotAt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        shotAt.clear();
        shotAt.set(2024, Calendar.MAY, 1, 9, 0, 0);
        for (int i = 0; i < 4; i++) {
            Item item = new Item(String.format("IMG_%04d.JPG", nextFileNumber++), shotAt.getTime(), i * 90f);
            // Its user gave the second picture four stars.
            item.rating = i == 1 ? 4 : 0;
            add(item, folder);
            shotAt.add(Calendar.HOUR_OF_DAY, 1);
        }
        setUpProperties();
    }

    private void setUpProperties() {
        properties.put(PROP_PRODUCT_NAME, FRIENDLY_NAME);
        properties.put(PROP_CURRENT_STORAGE, camera.children.get(0).name);
        properties.put(PROP_LINK_MODE, littleEndianInts(Arrays.asList(3, 0)));
        properties.put(PROP_CAMERA_STATE, 0);
        properties.put(PROP_RECORDING_STATE, 0);
        properties.put(PROP_FIRMWARE, FIRMWARE_VERSION);
        properties.put(PROP_BODY_ID, "000000000001");
        properties.put(PROP_DEVICE_TYPE, DEVICE_TYPE);
        properties.put(PROP_MAC, macBytes());
        properties.put(PROP_BATTERY, 80);
        properties.put(EOSProperty.EOS_PropID_CameraNickName, NICK_NAME);
        int[] zones = new int[ZONE_OFFSETS.length];
        for (int i = 0; i < zones.length; i++) {
            zones[i] = (i + 1) << 16 | ZONE_OFFSETS[i] & 0xffff;
        }
        choice(PROP_TIME_ZONE, zones[19], zones);
        choice(PROP_SUMMER_TIME, 0, 0, 1);
        choice(PROP_PUSH_MODE, 0, 0, 1, 2);
        properties.put(PROP_NFC, new EOSData.EOSNfcData(1, "", ""));
        choice(EOSProperty.EOS_PropID_Evf_AFMode, EOSProperty.EOS_Evf_AFMode_Live, EOSProperty.EOS_Evf_AFMode_Live,
                EOSProperty.EOS_Evf_AFMode_LiveFace, EOSProperty.EOS_Evf_AFMode_LiveMulti);
        properties.put(PROP_EVF_OUTPUT, 1);
        properties.put(EOSProperty.EOS_PropID_Evf_Mode, 1);
        properties.put(PROP_FIXED_MOVIE, EOSProperty.EOS_FIXED_MOVIE_SW_STATUS_OFF);
        choice(PROP_RECORD, EOSProperty.EOS_RECORD_TYPE_OFF, EOSProperty.EOS_RECORD_TYPE_OFF, EOSProperty.EOS_RECORD_TYPE_RECORDING);
        choice(PROP_MOVIE_QUALITY, MOVIE_FULL_HD_MP4, MOVIE_FULL_HD_MP4);
        properties.put(EOSProperty.EOS_PropID_LensStatus, 1);
        properties.put(EOSProperty.EOS_PropID_LensName, "SIM 24-70mm");
        properties.put(EOSProperty.EOS_PropID_UrlSupportFormat, new int[] {14337});
        choice(EOSProperty.EOS_PropID_AEMode, EOSProperty.EOS_AEMode_Program, EOSProperty.EOS_AEMode_Program,
                EOSProperty.EOS_AEMode_Tv, EOSProperty.EOS_AEMode_Av, EOSProperty.EOS_AEMode_Manual);
        choice(EOSProperty.EOS_PropID_Av, EOSProperty.EOS_AV_5_DOT_6, EOSProperty.EOS_AV_2_DOT_8, EOSProperty.EOS_AV_4,
                EOSProperty.EOS_AV_5_DOT_6, EOSProperty.EOS_AV_8, EOSProperty.EOS_AV_11, EOSProperty.EOS_AV_16);
        choice(EOSProperty.EOS_PropID_Tv, 0x70, 0x58, 0x60, 0x68, 0x70, 0x78, 0x80, 0x88);
        choice(EOSProperty.EOS_PropID_ISOSpeed, EOSProperty.EOS_ISO_AUTO, EOSProperty.EOS_ISO_AUTO, EOSProperty.EOS_ISO_100,
                EOSProperty.EOS_ISO_200, EOSProperty.EOS_ISO_400, EOSProperty.EOS_ISO_800, EOSProperty.EOS_ISO_1600,
                EOSProperty.EOS_ISO_3200, EOSProperty.EOS_ISO_6400);
        choice(EOSProperty.EOS_PropID_ExposureCompensation, EOSProperty.EOS_EXP_COMP_P000,
                EOSProperty.EOS_EXP_COMP_N200, EOSProperty.EOS_EXP_COMP_N123, EOSProperty.EOS_EXP_COMP_N113,
                EOSProperty.EOS_EXP_COMP_N100, EOSProperty.EOS_EXP_COMP_N023, EOSProperty.EOS_EXP_COMP_N013,
                EOSProperty.EOS_EXP_COMP_P000, EOSProperty.EOS_EXP_COMP_P013, EOSProperty.EOS_EXP_COMP_P023,
                EOSProperty.EOS_EXP_COMP_P100, EOSProperty.EOS_EXP_COMP_P113, EOSProperty.EOS_EXP_COMP_P123,
                EOSProperty.EOS_EXP_COMP_P200);
        choice(EOSProperty.EOS_PropID_WhiteBalance, EOSProperty.EOS_WhiteBalance_Auto, EOSProperty.EOS_WhiteBalance_Auto,
                EOSProperty.EOS_WhiteBalance_Daylight, EOSProperty.EOS_WhiteBalance_Shade, EOSProperty.EOS_WhiteBalance_Cloudy,
                EOSProperty.EOS_WhiteBalance_Tungsten, EOSProperty.EOS_WhiteBalance_Fluorescent,
                EOSProperty.EOS_WhiteBalance_Strobe);
        choice(EOSProperty.EOS_PropID_MeteringMode, EOSProperty.EOS_MeteringMode_EVALUATIVE,
                EOSProperty.EOS_MeteringMode_EVALUATIVE, EOSProperty.EOS_MeteringMode_PARTIAL,
                EOSProperty.EOS_MeteringMode_SPOT, EOSProperty.EOS_MeteringMode_CENTER_AVERAGE);
        choice(EOSProperty.EOS_PropID_AFMode, EOSProperty.EOS_AFMode_ONE_SHOT, EOSProperty.EOS_AFMode_ONE_SHOT,
                EOSProperty.EOS_AFMode_AI_SERVO, EOSProperty.EOS_AFMode_MANUAL);
        choice(EOSProperty.EOS_PropID_DriveMode, EOSProperty.EOS_DriveMode_SINGLE, EOSProperty.EOS_DriveMode_SINGLE,
                EOSProperty.EOS_DriveMode_CONTINU, EOSProperty.DC_DriveMode_SELF_10SEC);
        // The live-view zoom: 1 the whole picture, 5 and 10 times magnified.
        choice(PROP_EVF_ZOOM, 1, 1, 5, 10);
        choice(EOSProperty.EOS_PropID_ImageQuality, EOSProperty.EOS_ImageQuality_LJF, EOSProperty.EOS_ImageQuality_LJ,
                EOSProperty.EOS_ImageQuality_LJF, EOSProperty.EOS_ImageQuality_MJF, EOSProperty.EOS_ImageQuality_S1JF);
    }

    private void choice(int propertyId, int current, int... values) {
        properties.put(propertyId, current);
        List<Integer> list = new ArrayList<>();
        for (int value : values) {
            list.add(value);
        }
        choices.put(propertyId, list);
    }

    /** Values written as a list of ints (pairs, triplets) are kept, and read back, as little-endian ints. */
    private static byte[] littleEndianInts(List<?> values) {
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(values.size() * 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (Object value : values) {
            buffer.putInt(((Number) value).intValue());
        }
        return buffer.array();
    }

    private static byte[] macBytes() {
        String[] parts = MAC_ADDRESS.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    private long add(Node node, Node parent) {
        node.handle = nextHandle++;
        node.objectId = nextObjectId++;
        node.parent = parent;
        if (parent != null) {
            parent.children.add(node);
        }
        nodes.put(node.handle, node);
        return node.handle;
    }

    private long addList(List<Node> members) {
        NodeList list = new NodeList();
        list.children.addAll(members);
        list.handle = nextHandle++;
        nodes.put(list.handle, list);
        return list.handle;
    }

    private Node node(long handle) {
        return nodes.get(handle);
    }

    private Item item(long handle) {
        Node node = nodes.get(handle);
        return node instanceof Item ? (Item) node : null;
    }

    /** The folder where new images go: the last folder of the card. */
    private Folder currentFolder() {
        Folder folder = null;
        for (Node node : nodes.values()) {
            if (node instanceof Folder && node.children.stream().noneMatch(child -> child instanceof Folder)) {
                if (folder == null || node.objectId > folder.objectId) {
                    folder = (Folder) node;
                }
            }
        }
        return folder;
    }

    // ---- handles ----

    /** Lists and category infos live while they are retained; the camera's own objects always. */
    synchronized int retain(long handle) {
        Node node = node(handle);
        if (node == null) {
            return ERR_INVALID_PARAMETER;
        }
        node.references++;
        return OK;
    }

    synchronized int release(long handle) {
        Node node = node(handle);
        if (node == null) {
            return ERR_INVALID_PARAMETER;
        }
        node.references--;
        if (node.references <= 0 && (node instanceof NodeList || node instanceof CategoryInfo)) {
            nodes.remove(handle);
        }
        return OK;
    }

    // ---- the library and the search for cameras ----

    synchronized int initialize() {
        initialized = true;
        log("initialize");
        return OK;
    }

    synchronized int terminate() {
        initialized = false;
        detecting = false;
        detectAnnounced = false;
        closeSession();
        callbacks.clear();
        pendingEvents.clear();
        cameraEvents.clear();
        detectCallback = null;
        requestHandler = null;
        return OK;
    }

    synchronized int setRequestHandler(Object handler) {
        requestHandler = handler instanceof Handler ? (Handler) handler : null;
        return OK;
    }

    synchronized int setDetectHandler(String className, String methodName, Object context) {
        detectCallback = methodName == null ? null : new Callback(className, methodName, context);
        return OK;
    }

    /** Starts the UPnP search; the camera on this machine answers it on the next poll. */
    synchronized int startDetector(String initiatorGuid) {
        if (!initialized) {
            return ERR_NOT_INITIALIZED;
        }
        detecting = true;
        if (!detectAnnounced && detectCallback != null) {
            detectAnnounced = true;
            final Callback callback = detectCallback;
            final long list = addList(visibleCameras());
            pendingEvents.add(() -> callback.invoke((int) list, true, callback.context));
        }
        return OK;
    }

    synchronized int stopDetector() {
        detecting = false;
        detectAnnounced = false;
        return OK;
    }

    private List<Node> visibleCameras() {
        List<Node> list = new ArrayList<>();
        if (detecting && !offNetwork) {
            list.add(camera);
        }
        return list;
    }

    synchronized int getUPnPCameraList(SDK.ObjectContainer out) {
        if (!initialized) {
            return ERR_NOT_INITIALIZED;
        }
        out.setObject(addList(visibleCameras()));
        return OK;
    }

    /** The cameras that a session can be opened with: paired over Wi-Fi or attached over USB. */
    synchronized int getCameraList(SDK.ObjectContainer out) {
        if (!initialized) {
            return ERR_NOT_INITIALIZED;
        }
        List<Node> list = new ArrayList<>();
        if (reachableOverWifi || usbAttached) {
            list.add(camera);
        }
        out.setObject(addList(list));
        return OK;
    }

    synchronized int getUPnPDeviceInfo(long handle, SDK.ObjectContainer out) {
        if (node(handle) != camera || !(detecting || reachableOverWifi)) {
            return ERR_DEVICE_NOT_FOUND;
        }
        SDK.UPnPDeviceInfo info = new SDK.UPnPDeviceInfo();
        info.mFriendlyName = FRIENDLY_NAME;
        info.mNickName = NICK_NAME;
        info.mMacAddress = MAC_ADDRESS;
        info.mIPAddress = IP_ADDRESS;
        info.mUsbId = (short) usbProductId;
        info.mInitiatorUUID = pairedInitiator != null ? pairedInitiator.clone() : new byte[16];
        out.setObject(info);
        return OK;
    }

    synchronized int getUSBDeviceInfo(long handle, SDK.ObjectContainer out) {
        if (node(handle) != camera || !usbAttached) {
            return ERR_DEVICE_NOT_FOUND;
        }
        SDK.USBDeviceInfo info = new SDK.USBDeviceInfo();
        info.mDeviceName = FRIENDLY_NAME;
        info.mProductId = usbProductId;
        info.mSerialNumber = (String) properties.get(PROP_BODY_ID);
        out.setObject(info);
        return OK;
    }

    /** The library's table of models, as far as this camera goes: its USB product id to its model id. */
    synchronized int getDeviceModelId(int usbId, SDK.ObjectContainer out) {
        if (usbId == usbProductId) {
            out.setObject(deviceType);
        }
        return OK;
    }

    /** The same table read the other way: the model id to its USB product id. */
    synchronized int getUsbProductId(int modelId, SDK.ObjectContainer out) {
        if (modelId == deviceType) {
            out.setObject(usbProductId);
        }
        return OK;
    }

    synchronized int isSupportCamera(int modelId, SDK.ObjectContainer out) {
        out.setObject(modelId == usbProductId ? 1 : 0);
        return OK;
    }

    /** Pairing after the search: the camera remembers the phone's initiator id. */
    synchronized int pair(long handle, String userName, byte[] initiator) {
        if (node(handle) != camera || !detecting) {
            return ERR_DEVICE_NOT_FOUND;
        }
        pairedInitiator = initiator;
        reachableOverWifi = true;
        log("paired with " + userName);
        return OK;
    }

    /** A direct PTP/IP connection to the camera's address, without the search. */
    synchronized int directConnect(String address, String userName, byte[] initiator) {
        if (offNetwork || !IP_ADDRESS.equals(address) && !MAC_ADDRESS.equalsIgnoreCase(address)) {
            return ERR_DEVICE_NOT_FOUND;
        }
        pairedInitiator = initiator;
        reachableOverWifi = true;
        log("direct connection from " + userName);
        return OK;
    }

    synchronized int attachUsb(SDK.USBDeviceInfo info) {
        if (info == null || info.mProductId != usbProductId) {
            return ERR_DEVICE_NOT_FOUND;
        }
        usbAttached = true;
        return OK;
    }

    /**
     * The cable is pulled: without a Wi-Fi link the session ends, and the camera tells the
     * application so with its shutdown state event (768/769), which disconnects the camera.
     */
    synchronized int detachUsb() {
        usbAttached = false;
        if (!reachableOverWifi) {
            if (sessionOpen) {
                queueEvent(768, STATE_SHUTDOWN, 0);
            }
            closeSession();
        }
        return OK;
    }

    /** Library options (option -1: the wireless connection mode); kept for the camera's log. */
    synchronized int setOption(int option, int value) {
        options.put(option, value);
        log("option " + option + " = " + value);
        return OK;
    }

    /** The phone's own device info, which the camera shows as the connected device. */
    synchronized int setUPnPDeviceInfo(long handle, SDK.UPnPDeviceInfo info) {
        if (node(handle) != camera || info == null) {
            return ERR_INVALID_PARAMETER;
        }
        connectedDevice = info.mNickName != null ? info.mNickName : info.mFriendlyName;
        return OK;
    }

    // ---- the session ----

    synchronized int openSession(long handle) {
        if (node(handle) != camera || !(reachableOverWifi || usbAttached)) {
            return ERR_DEVICE_NOT_FOUND;
        }
        sessionOpen = true;
        properties.put(PROP_LINK_MODE, littleEndianInts(Arrays.asList(autoTransferSetting ? 1 : 3, 0)));
        if (deviceType != DEVICE_TYPE) {
            // The older NFC models have no link mode (auto transfer to a phone): the app sees mode 0.
            properties.remove(PROP_LINK_MODE);
        }
        log("session opened");
        announceProperties();
        queueEvent(512, OBJECT_CATEGORY_INFO_READY, camera.children.get(0).handle);
        return OK;
    }

    /**
     * At the start of a session the camera reports each of its properties as changed (257), and
     * the value list of each one that has choices (258), so that the application reads them.
     */
    private void announceProperties() {
        List<Integer> ids = new ArrayList<>(properties.keySet());
        ids.remove(Integer.valueOf(PROP_CONNECTION));
        ids.add(PROP_UTC_TIME);
        ids.add(PROP_AVAILABLE_SHOTS);
        java.util.Collections.sort(ids);
        for (int id : ids) {
            queueEvent(256, PROPERTY_CHANGED, id, 0);
        }
        List<Integer> described = new ArrayList<>(choices.keySet());
        java.util.Collections.sort(described);
        for (int id : described) {
            queueEvent(256, PROPERTY_DESC_CHANGED, id, 0);
        }
    }

    synchronized int closeSession(long handle) {
        if (node(handle) != camera) {
            return ERR_INVALID_PARAMETER;
        }
        closeSession();
        return OK;
    }

    private void closeSession() {
        if (sessionOpen) {
            log("session closed");
        }
        if (sessionOpen && reachableOverWifi && !usbAttached) {
            // The Wi-Fi session ended: the camera leaves the network, and the phone reports that it left it.
            reachableOverWifi = false;
            offNetwork = true;
            NetworkInfo left = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
            SimulatedBleCamera.postMain(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, left)));
        }
        sessionOpen = false;
        accessPointOn = false;
        shutterState = 0;
        focused = false;
        liveViewRestarting = false;
        liveViewReadyAt = 0;
        properties.put(PROP_EVF_ZOOM, 1);
        properties.put(PROP_EVF_OUTPUT, (Integer) properties.get(PROP_EVF_OUTPUT) & ~EVF_TO_APPLICATION);
    }

    synchronized int setHandler(long handle, int eventMask, String className, String methodName, Object context) {
        if (node(handle) == null) {
            return ERR_INVALID_PARAMETER;
        }
        Map<Integer, Callback> map = callbacks.computeIfAbsent(handle, key -> new HashMap<>());
        if (methodName == null) {
            map.remove(eventMask);
        } else {
            map.put(eventMask, new Callback(className, methodName, context));
        }
        return OK;
    }

    private void queueEvent(int eventMask, final Object... arguments) {
        Map<Integer, Callback> map = callbacks.get(camera.handle);
        final Callback callback = map == null ? null : map.get(eventMask);
        if (callback == null) {
            return;
        }
        cameraEvents.add(() -> {
            Object[] all = Arrays.copyOf(arguments, arguments.length + 1);
            all[arguments.length] = callback.context;
            callback.invoke(all);
        });
        Handler handler = requestHandler;
        if (handler != null && sessionOpen) {
            // Asks the application to fetch the camera's events on its own thread.
            Message message = handler.obtainMessage(49409, 0, 0, camera.handle);
            handler.sendMessage(message);
        }
    }

    /**
     * The library's poll: delivers its own events to the application's handlers, outside the lock;
     * while the camera's events wait, the camera asks again for them to be fetched.
     */
    int deliverEvents() {
        return deliverEvents(false);
    }

    private int deliverEvents(boolean cameraEventsToo) {
        List<Runnable> events;
        synchronized (this) {
            if (!initialized) {
                return ERR_NOT_INITIALIZED;
            }
            if (liveViewReadyAt != 0 && SystemClock.uptimeMillis() >= liveViewReadyAt) {
                // The live view has restarted in the switch's mode: the camera reports its output again.
                liveViewReadyAt = 0;
                queueEvent(256, PROPERTY_CHANGED, PROP_EVF_OUTPUT, 0);
            }
            events = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
            if (cameraEventsToo) {
                events.addAll(cameraEvents);
                cameraEvents.clear();
            } else if (!cameraEvents.isEmpty() && requestHandler != null) {
                requestHandler.sendMessage(requestHandler.obtainMessage(49409, 0, 0, camera.handle));
            }
        }
        for (Runnable event : events) {
            event.run();
        }
        return OK;
    }

    /** The application fetches the camera's events (and the library's). */
    int deliverEvents(long handle) {
        synchronized (this) {
            if (node(handle) != camera) {
                return ERR_INVALID_PARAMETER;
            }
        }
        return deliverEvents(true);
    }

    // ---- properties ----

    synchronized int getProperty(long handle, int propertyId, int param, SDK.ObjectContainer out) {
        Node node = node(handle);
        if (node instanceof CategoryInfo) {
            return getCategoryProperty((CategoryInfo) node, param, propertyId, out);
        }
        if (node != camera || !sessionOpen) {
            return node == null ? ERR_INVALID_PARAMETER : ERR_DEVICE_NOT_FOUND;
        }
        Object value;
        if (propertyId == PROP_UTC_TIME) {
            value = clock();
        } else if (propertyId == PROP_AVAILABLE_SHOTS) {
            value = availableShots();
        } else {
            value = properties.get(propertyId);
        }
        if (value == null) {
            return ERR_PROPERTY_UNAVAILABLE;
        }
        if (propertyId == PROP_FIXED_MOVIE && liveViewRestarting) {
            // The application has taken the switch; a moment later the live view is ready, and the
            // camera asks the application to fetch its events then.
            liveViewRestarting = false;
            liveViewReadyAt = SystemClock.uptimeMillis() + LIVE_VIEW_RESTART_MILLIS;
            Handler handler = requestHandler;
            if (handler != null) {
                handler.sendMessageAtTime(handler.obtainMessage(49409, 0, 0, camera.handle), liveViewReadyAt);
            }
        }
        if (value instanceof int[]) {
            value = ((int[]) value).clone();
        } else if (value instanceof byte[]) {
            value = ((byte[]) value).clone();
        } else if (value instanceof EOSData.EOSNfcData) {
            value = copy((EOSData.EOSNfcData) value);
        }
        out.setObject(value);
        return OK;
    }

    synchronized int getPropertyDesc(long handle, int propertyId, SDK.ObjectContainer values, SDK.ObjectContainer count) {
        if (node(handle) != camera || !sessionOpen) {
            return ERR_DEVICE_NOT_FOUND;
        }
        List<Integer> list = choices.get(propertyId);
        ArrayList<Integer> copy = list == null ? new ArrayList<>() : new ArrayList<>(list);
        values.setObject(copy);
        count.setObject(copy.size());
        return OK;
    }

    synchronized int setProperty(long handle, int propertyId, int param, int dataType, Object value) {
        // Property 0x01000000 is a setting of the library's camera object, not of the camera: all
        // three connect paths of the SDK (EOSCamera, IMLCamera, ImageLinkCamera) write it before
        // EdsOpenSession, and the library keeps it for the session. So it is taken without one.
        if (node(handle) != camera || (!sessionOpen && propertyId != PROP_CONNECTION)) {
            return ERR_DEVICE_NOT_FOUND;
        }
        if (value == null) {
            return ERR_INVALID_PARAMETER;
        }
        if (value instanceof List) {
            value = littleEndianInts((List<?>) value);
        } else if (value instanceof EOSData.EOSNfcData) {
            value = copy((EOSData.EOSNfcData) value);
        }
        if (propertyId == PROP_PRODUCT_NAME || propertyId == PROP_FIRMWARE || propertyId == PROP_MAC
                || propertyId == PROP_DEVICE_TYPE || propertyId == PROP_BATTERY || propertyId == PROP_AVAILABLE_SHOTS
                || propertyId == PROP_BODY_ID) {
            return ERR_NOT_SUPPORTED;
        }
        List<Integer> allowed = choices.get(propertyId);
        if (allowed != null && !(value instanceof Integer && allowed.contains(value))) {
            return ERR_INVALID_PARAMETER;
        }
        // A movie is recorded in movie mode (live view mode 2) only.
        if (propertyId == PROP_RECORD && !value.equals(EOSProperty.EOS_RECORD_TYPE_OFF)
                && !Integer.valueOf(2).equals(properties.get(EOSProperty.EOS_PropID_Evf_Mode))) {
            return ERR_NOT_SUPPORTED;
        }
        if (propertyId == PROP_UTC_TIME) {
            if (!(value instanceof Date)) {
                return ERR_INVALID_PARAMETER;
            }
            clockOffsetMillis = ((Date) value).getTime() - Instant.now().toEpochMilli();
        } else {
            properties.put(propertyId, value);
        }
        log("property " + Integer.toHexString(propertyId) + " set");
        if (propertyId != PROP_CONNECTION) {
            queueEvent(256, PROPERTY_CHANGED, propertyId, param);
        }
        return OK;
    }

    /** What the camera's NFC tag holds; the application gets and gives copies. */
    private static EOSData.EOSNfcData copy(EOSData.EOSNfcData data) {
        return new EOSData.EOSNfcData(data.version, data.aar, data.uri);
    }

    /**
     * The camera's own clock: the time of day (Instant.now, which Robolectric leaves alone, unlike
     * System.currentTimeMillis in the instrumented SDK package) moved by the last setting.
     */
    private Date clock() {
        return new Date(Instant.now().toEpochMilli() + clockOffsetMillis);
    }

    private int availableShots() {
        Volume card = (Volume) camera.children.get(0);
        return (int) Math.min(Integer.MAX_VALUE, card.freeSpace() / Item.AVERAGE_SIZE);
    }

    int getBleAddress(long handle, SDK.ObjectContainer out) {
        synchronized (this) {
            if (node(handle) != camera) {
                return ERR_INVALID_PARAMETER;
            }
        }
        out.setObject(BLE_ADDRESS);
        return OK;
    }

    // ---- storage ----

    synchronized int getChildCount(long handle, SDK.ObjectContainer out) {
        Node node = node(handle);
        if (node == null) {
            return ERR_INVALID_PARAMETER;
        }
        if (node == camera && !sessionOpen) {
            return ERR_DEVICE_NOT_FOUND;
        }
        out.setObject(node.children.size());
        return OK;
    }

    synchronized int getChildAtIndex(long handle, int index, SDK.ObjectContainer out) {
        Node node = node(handle);
        if (node == null || index < 0 || index >= node.children.size()) {
            return ERR_INVALID_PARAMETER;
        }
        out.setObject(node.children.get(index).handle);
        return OK;
    }

    synchronized int getParent(long handle, SDK.ObjectContainer out) {
        Node node = node(handle);
        if (node == null || node.parent == null) {
            return ERR_INVALID_PARAMETER;
        }
        out.setObject(node.parent.handle);
        return OK;
    }

    synchronized int getObjectId(long handle, SDK.ObjectContainer out) {
        Node node = node(handle);
        if (node == null) {
            return ERR_INVALID_PARAMETER;
        }
        out.setObject(node.objectId);
        return OK;
    }

    synchronized int getVolumeInfo(long handle, SDK.ObjectContainer out) {
        Node node = node(handle);
        if (!(node instanceof Volume)) {
            return ERR_INVALID_PARAMETER;
        }
        Volume volume = (Volume) node;
        SDK.VolumeInfo info = new SDK.VolumeInfo();
        info.mStorageID = volume.storageId;
        info.mStorageType = 2;
        info.mAccess = 2; // read-write
        info.mMaxCapacity = volume.capacity;
        info.mFreeSpaceInBytes = volume.freeSpace();
        info.mVolumeLabel = volume.name;
        out.setObject(info);
        return OK;
    }

    synchronized int getDirectoryItemInfo(long handle, SDK.ObjectContainer out) {
        Node node = node(handle);
        if (!(node instanceof Folder) && !(node instanceof Item)) {
            return ERR_INVALID_PARAMETER;
        }
        SDK.DirectoryItemInfo info = new SDK.DirectoryItemInfo();
        info.mFileName = node.name;
        info.mObjectID = node.objectId;
        info.mGroupID = node.parent.objectId;
        if (node instanceof Item) {
            Item item = (Item) node;
            info.mIsFolder = false;
            info.mFormat = Item.FORMAT_JPEG;
            info.mSize = item.jpeg(this).length;
            info.mDateTime = item.shotAt.getTime() / 1000L;
        } else {
            info.mIsFolder = true;
            info.mFormat = Folder.FORMAT_FOLDER;
        }
        out.setObject(info);
        return OK;
    }

    String directoryItemName(long handle) {
        synchronized (this) {
            Node node = node(handle);
            return node == null ? null : node.name;
        }
    }

    /** Whether a card (or folder) holds any image: Boolean true or false. */
    synchronized int objectExists(long handle, long objectHandle, SDK.ObjectContainer out) {
        Node node = node(objectHandle);
        if (node(handle) != camera || !sessionOpen) {
            return ERR_DEVICE_NOT_FOUND;
        }
        if (node == null) {
            return ERR_INVALID_PARAMETER;
        }
        out.setObject(holdsItem(node));
        return OK;
    }

    private static boolean holdsItem(Node node) {
        if (node instanceof Item) {
            return true;
        }
        for (Node child : node.children) {
            if (holdsItem(child)) {
                return true;
            }
        }
        return false;
    }

    synchronized int getAttribute(long handle, SDK.ObjectContainer out) {
        Node node = node(handle);
        if (node == null) {
            return ERR_INVALID_PARAMETER;
        }
        out.setObject(node instanceof Item && ((Item) node).protectedItem ? 1 : 0);
        return OK;
    }

    synchronized int deleteItem(long handle) {
        Item item = item(handle);
        if (item == null || !sessionOpen) {
            return ERR_INVALID_PARAMETER;
        }
        if (item.protectedItem) {
            return ERR_PERMISSION;
        }
        item.parent.children.remove(item);
        nodes.remove(handle);
        log("deleted " + item.name);
        queueEvent(512, OBJECT_ITEM_REMOVED, handle);
        return OK;
    }

    synchronized int setRating(long handle, int rating) {
        Item item = item(handle);
        if (item == null || !sessionOpen) {
            return ERR_INVALID_PARAMETER;
        }
        if (rating < 0 || rating > 5) {
            return ERR_INVALID_PARAMETER;
        }
        item.rating = rating;
        return OK;
    }

    /** The rating that the camera holds for the image with this handle, -1 for no image. */
    public synchronized int ratingOf(long handle) {
        Item item = item(handle);
        return item != null ? item.rating : -1;
    }

    synchronized int createCategoryInfo(SDK.ObjectContainer out) {
        CategoryInfo info = new CategoryInfo();
        info.handle = nextHandle++;
        nodes.put(info.handle, info);
        out.setObject(info.handle);
        return OK;
    }

    /** Copies the ratings of a card, a folder or one image into the category info. */
    synchronized int downloadCategoryInfo(long handle, int kind, long infoHandle) {
        Node node = node(handle);
        Node info = node(infoHandle);
        if (node == null || !(info instanceof CategoryInfo)) {
            return ERR_INVALID_PARAMETER;
        }
        collectRatings(node, ((CategoryInfo) info).ratings);
        return OK;
    }

    private static void collectRatings(Node node, Map<Long, Integer> ratings) {
        if (node instanceof Item) {
            ratings.put(node.handle, ((Item) node).rating);
        }
        for (Node child : node.children) {
            collectRatings(child, ratings);
        }
    }

    synchronized int getCategoryProperty(long infoHandle, long itemHandle, int propertyId, SDK.ObjectContainer out) {
        Node info = node(infoHandle);
        if (!(info instanceof CategoryInfo)) {
            return ERR_INVALID_PARAMETER;
        }
        return getCategoryProperty((CategoryInfo) info, itemHandle, propertyId, out);
    }

    private int getCategoryProperty(CategoryInfo info, long itemHandle, int propertyId, SDK.ObjectContainer out) {
        Integer rating = info.ratings.get(itemHandle);
        if (propertyId != PROP_RATING || rating == null) {
            return ERR_PROPERTY_UNAVAILABLE;
        }
        out.setObject(rating);
        return OK;
    }

    // ---- images ----

    synchronized int downloadThumbnail(long itemHandle, SDK.ObjectContainer buffer, SDK.ObjectContainer imageInfo,
                                       SDK.ObjectContainer property, SDK.ObjectContainer rawFlag) {
        Item item = item(itemHandle);
        if (item == null || !sessionOpen) {
            return ERR_INVALID_PARAMETER;
        }
        if (buffer != null) {
            buffer.setObject(item.thumbnail(this));
        }
        if (imageInfo != null) {
            SDK.ImageInfo info = new SDK.ImageInfo();
            info.mWidth = SimulatedImages.THUMB_WIDTH;
            info.mHeight = SimulatedImages.THUMB_HEIGHT;
            info.mNumOfComponents = 3;
            info.mComponentDepth = 8;
            info.mEffectiveRect = new Rect(0, 0, SimulatedImages.THUMB_WIDTH, SimulatedImages.THUMB_HEIGHT);
            imageInfo.setObject(info);
        }
        if (property != null) {
            property.setObject(item.shootingInfo());
        }
        if (rawFlag != null) {
            rawFlag.setObject(Boolean.FALSE);
        }
        return OK;
    }

    /** Writes an image to the path in blocks and reports the progress to the downloading object. */
    int downloadImage(long itemHandle, String path, Object progressTarget) {
        byte[] data;
        synchronized (this) {
            Item item = item(itemHandle);
            if (item == null || !sessionOpen) {
                return ERR_INVALID_PARAMETER;
            }
            data = item.jpeg(this);
        }
        return writeFile(path, data, progressTarget);
    }

    /**
     * Writes an image scaled to the camera's resize size (long side {@link Item#RESIZE_LONG_SIDE}):
     * a resized image, and the display image that the camera makes of a stored one.
     */
    int downloadResizedImage(long itemHandle, String path) {
        byte[] data;
        synchronized (this) {
            Item item = item(itemHandle);
            if (item == null || !sessionOpen) {
                return ERR_INVALID_PARAMETER;
            }
            data = SimulatedImages.resize(item.jpeg(this), Item.RESIZE_LONG_SIDE);
        }
        return writeFile(path, data, null);
    }

    private static int writeFile(String path, byte[] data, Object progressTarget) {
        if (path == null) {
            return ERR_INVALID_PARAMETER;
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().isDirectory()) {
            return ERR_FILE_NOT_FOUND;
        }
        Method progress = progressTarget == null ? null : findMethod(progressTarget.getClass(), "progressHandler", 1);
        try (FileOutputStream out = new FileOutputStream(file)) {
            int block = 64 * 1024;
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(data, offset, Math.min(block, data.length - offset));
                if (progress != null) {
                    progress.invoke(progressTarget, (int) ((Math.min(offset + block, data.length)) * 100L / data.length));
                }
            }
        } catch (IOException e) {
            return ERR_FILE_IO;
        } catch (ReflectiveOperationException e) {
            return ERR_INTERNAL;
        }
        return OK;
    }

    // ---- live view and shutter ----

    synchronized int startLiveView(long handle, int outputDevices) {
        if (node(handle) != camera || !sessionOpen) {
            return ERR_DEVICE_NOT_FOUND;
        }
        return setProperty(handle, PROP_EVF_OUTPUT, 0, 9, outputDevices);
    }

    synchronized int endLiveView(long handle, int outputDevices) {
        return startLiveView(handle, outputDevices);
    }

    /**
     * One live-view frame: the scene that the camera sees, as a JPEG, with the magnified area (the
     * middle of the picture, a fifth or a tenth of it at zoom 5 or 10) and the picture's place on
     * the sensor, its size and the zoom (property 1287; 1: not magnified). Without live view to the
     * application there is no frame.
     */
    synchronized int downloadLiveView(long handle, SDK.ObjectContainer image, SDK.ObjectContainer zoomRect,
                                      SDK.ObjectContainer sensorRect, SDK.ObjectContainer imageSize,
                                      SDK.ObjectContainer zoom) {
        if (node(handle) != camera || !sessionOpen) {
            return ERR_DEVICE_NOT_FOUND;
        }
        if (((Integer) properties.get(PROP_EVF_OUTPUT) & EVF_TO_APPLICATION) == 0) {
            return ERR_OBJECT_NOT_READY;
        }
        int width = 320;
        int height = 240;
        image.setObject(SimulatedImages.toJpeg(SimulatedImages.drawScene(width, height, sceneHue(), liveViewFrame++), 70));
        int magnification = (Integer) properties.get(PROP_EVF_ZOOM);
        int zoomWidth = width / magnification;
        int zoomHeight = height / magnification;
        zoomRect.setObject(new Rect((width - zoomWidth) / 2, (height - zoomHeight) / 2,
                (width + zoomWidth) / 2, (height + zoomHeight) / 2));
        sensorRect.setObject(new Rect(0, 0, Item.WIDTH, Item.HEIGHT));
        imageSize.setObject(new Rect(0, 0, width, height));
        zoom.setObject(magnification);
        return OK;
    }

    /** The hue of what the camera sees follows its white balance, so a new setting shows. */
    private float sceneHue() {
        return ((Integer) properties.get(EOSProperty.EOS_PropID_WhiteBalance)) * 40f;
    }

    /**
     * A camera command. Command 4 presses the shutter button: 0 lets it go, 1 and 2 press it
     * halfway (focus), 3 presses it completely, which takes a picture onto the card. The live view
     * AF focuses at the AF point while live view goes to the application, and once its focus has
     * ended tells its movie recording state again; the still/movie switch changes the live view
     * mode (1 stills, 2 movies) and tells it, then the switch itself, and restarts its live view in
     * that mode: once the application has read the switch, the camera reports its live-view output
     * (property 0x500) again a moment later (LIVE_VIEW_RESTART_MILLIS), when the live view is ready.
     */
    synchronized int sendCommand(long handle, int command, int parameter) {
        if (node(handle) != camera || !sessionOpen) {
            return ERR_DEVICE_NOT_FOUND;
        }
        if (command == COMMAND_AF) {
            focused = parameter != 0 && ((Integer) properties.get(PROP_EVF_OUTPUT) & EVF_TO_APPLICATION) != 0;
            if (parameter != 0) {
                queueEvent(256, PROPERTY_CHANGED, PROP_RECORD, 0);
            }
            return OK;
        }
        if (command == COMMAND_MOVIE_MODE || command == COMMAND_STILL_MODE) {
            boolean movie = command == COMMAND_MOVIE_MODE;
            properties.put(EOSProperty.EOS_PropID_Evf_Mode, movie ? 2 : 1);
            properties.put(PROP_FIXED_MOVIE, movie ? EOSProperty.EOS_FIXED_MOVIE_SW_STATUS_ON : EOSProperty.EOS_FIXED_MOVIE_SW_STATUS_OFF);
            queueEvent(256, PROPERTY_CHANGED, EOSProperty.EOS_PropID_Evf_Mode, 0);
            queueEvent(256, PROPERTY_CHANGED, PROP_FIXED_MOVIE, 0);
            liveViewRestarting = true;
            log(movie ? "movie mode" : "still mode");
            return OK;
        }
        if (command != 4) {
            log("command " + command + " " + parameter);
            return OK;
        }
        int state = parameter & 0xff;
        int previous = shutterState;
        shutterState = state;
        if (state == 3 && previous != 3) {
            return takePicture();
        }
        return OK;
    }

    private int takePicture() {
        Folder folder = currentFolder();
        if (folder == null) {
            return ERR_NO_CARD;
        }
        Item item = new Item(String.format("IMG_%04d.JPG", nextFileNumber++),
                clock(), sceneHue());
        item.av = (Integer) properties.get(EOSProperty.EOS_PropID_Av);
        item.tv = (Integer) properties.get(EOSProperty.EOS_PropID_Tv);
        item.iso = (Integer) properties.get(EOSProperty.EOS_PropID_ISOSpeed);
        item.gps = position;
        add(item, folder);
        log("shot " + item.name);
        queueEvent(512, OBJECT_ITEM_ADDED, item.handle);
        queueEvent(256, PROPERTY_CHANGED, PROP_AVAILABLE_SHOTS, 0);
        if (sessionOpen && (Integer.valueOf(2).equals(properties.get(PROP_PUSH_MODE)) || linkMode() == 1)) {
            // Auto transfer: the camera asks the application to take the new picture, and those
            // that still wait.
            importRequest.add(item);
            queueEvent(512, OBJECT_IMPORT_REQUEST, addList(new ArrayList<>(importRequest)));
        }
        return OK;
    }

    /** The first value of the link mode property: 1 while auto transfer is on. */
    private int linkMode() {
        return !properties.containsKey(PROP_LINK_MODE) ? 0 : java.nio.ByteBuffer.wrap((byte[]) properties.get(PROP_LINK_MODE)).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(0);
    }

    /** The camera's own shutter button, pressed by its user. */
    public synchronized int pressShutterButton() {
        return takePicture();
    }

    /**
     * The positions that the camera keeps with its last count pictures, oldest first: latitude and
     * longitude, null for a picture without one.
     */
    public synchronized List<double[]> lastShotPositions(int count) {
        List<Node> pictures = currentFolder().children;
        List<double[]> positions = new ArrayList<>();
        for (Node picture : pictures.subList(Math.max(0, pictures.size() - count), pictures.size())) {
            positions.add(SimulatedImages.parseRmc(((Item) picture).gps));
        }
        return positions;
    }

    /** The camera's menu setting "send to smartphone"; it takes effect at the next connection. */
    public synchronized void setAutoTransferSetting(boolean on) {
        autoTransferSetting = on;
    }

    /**
     * Presents another model of the app's tables (the NFC models go over Wi-Fi only): its device
     * type, which is its model id, and its USB product id, which its NFC tag names. The default
     * model comes back with DEVICE_TYPE and USB_PRODUCT_ID.
     */
    public synchronized void useModel(int deviceType, int usbProductId) {
        this.deviceType = deviceType;
        this.usbProductId = usbProductId;
        properties.put(PROP_DEVICE_TYPE, deviceType);
    }

    /** What the camera holds for its NFC tag (property 0x01000E83). */
    public synchronized EOSData.EOSNfcData nfcData() {
        return copy((EOSData.EOSNfcData) properties.get(PROP_NFC));
    }

    /**
     * The camera's NFC tag as a phone reads it: one URI record with the scheme that the app reads
     * (the given tag version, revision 01.03) and the camera's model (its USB product id in hex),
     * name, MAC address, state (ready), access point and address. The touch starts the camera's
     * access point. The phone's answer, written back to the tag, goes to the camera's log.
     */
    public synchronized Tag nfcTag(String version) {
        accessPointOn = true;
        offNetwork = false;
        String uri = app.callback.NfcWriteHandler.APP_TAG_URI + "://?vsn=" + version + "&_rev=01.03&pdt=dsc&gen=1403"
                + "&mid=" + Integer.toHexString(usbProductId).toUpperCase(Locale.ROOT) + "&mn=" + Uri.encode(FRIENDLY_NAME)
                + "&_id=" + MAC_ADDRESS.replace(":", "") + "&_st=1&_ssid=" + SimulatedBleCamera.WIFI_SSID
                + "&_nkey=" + SimulatedBleCamera.WIFI_PASSWORD + "&_cip=" + IP_ADDRESS + "&_wtime=0";
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(NdefRecord.createUri(uri)));
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 512);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        INfcTag chip = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "ndefWrite":
                            log("NFC tag written: " + ((NdefMessage) args[1]).getRecords()[0].toUri());
                            return 0;
                        case "isNdef":
                        case "isPresent":
                        case "isTagUpToDate":
                            return true;
                        default:
                            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                    }
                });
        Tag tag = new Tag(macBytes(), new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 1, 0, chip);
        // Robolectric's tag technologies connect without the chip; the tag is held to the phone.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    /** The user turns the camera's Wi-Fi on again: it is on the network, for the phone to join and the search to find. */
    public synchronized void turnWifiOn() {
        offNetwork = false;
    }

    public synchronized boolean isAccessPointOn() {
        return accessPointOn;
    }

    /** The number of pictures that wait in the camera's import request, and how they are to be sent. */
    synchronized int getImportInfo(long handle, SDK.ObjectContainer out) {
        if (node(handle) != camera || !sessionOpen) {
            return ERR_DEVICE_NOT_FOUND;
        }
        // The application takes the waiting pictures: it reads them by index next.
        importTaken = new ArrayList<>(importRequest);
        importRequest.clear();
        SDK.ImportInfo info = new SDK.ImportInfo();
        info.mImportItemNum = importTaken.size();
        out.setObject(info);
        return OK;
    }

    synchronized int getImportItemRef(long handle, int index, SDK.ObjectContainer out) {
        if (node(handle) != camera || index < 0 || index >= importTaken.size()) {
            return ERR_INVALID_PARAMETER;
        }
        out.setObject(importTaken.get(index).handle);
        return OK;
    }

    /**
     * Touch AF: the camera moves its AF point to the live-view point (x, y); the live view AF
     * command then focuses there.
     */
    synchronized int setFramePoint(long handle, int x, int y, boolean focus) {
        if (node(handle) != camera || !sessionOpen) {
            return ERR_DEVICE_NOT_FOUND;
        }
        if (x < 0 || y < 0) {
            return ERR_INVALID_PARAMETER;
        }
        focusPoint = new int[] {x, y};
        focused = false;
        log("AF point " + x + "," + y);
        return OK;
    }

    /** Where the camera's AF point is, or null before a touch moved it. */
    public synchronized int[] focusPoint() {
        return focusPoint == null ? null : focusPoint.clone();
    }

    /** Whether the live view AF has focused at the AF point. */
    public synchronized boolean focused() {
        return focused;
    }

    /**
     * The focus information of the live view, as the library fills it in (its fields are private):
     * live view AF runs (execute mode 1), and its one AF frame, a tenth of the picture around the
     * AF point (the middle before a touch moved it), tells whether the camera has focused there.
     */
    synchronized int getFocusInfo(long handle, SDK.ObjectContainer out) {
        if (node(handle) != camera || !sessionOpen) {
            return ERR_DEVICE_NOT_FOUND;
        }
        int[] at = focusPoint != null ? focusPoint : new int[] {Item.WIDTH / 2, Item.HEIGHT / 2};
        EOSData.EOSFocusInfoData.EOSFocusPointData frame = new EOSData.EOSFocusInfoData.EOSFocusPointData();
        frame.mValid = 1;
        frame.mSelected = 1;
        frame.mJustFocus = focused ? 1 : 0;
        frame.mRect = new Rect(at[0] - Item.WIDTH / 20, at[1] - Item.HEIGHT / 20, at[0] + Item.WIDTH / 20, at[1] + Item.HEIGHT / 20);
        EOSData.EOSFocusInfoData info = new EOSData.EOSFocusInfoData();
        try {
            setField(info, "mImageRect", new Rect(0, 0, Item.WIDTH, Item.HEIGHT));
            setField(info, "mFocusPoint", new ArrayList<>(Arrays.asList(frame)));
            setField(info, "mExecuteMode", 1);
        } catch (ReflectiveOperationException e) {
            return ERR_INTERNAL;
        }
        out.setObject(info);
        return OK;
    }

    private static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The shutter released by the Bluetooth remote: the camera shoots whether or not a session is open. */
    synchronized int remoteRelease() {
        return takePicture();
    }

    /**
     * The position that the phone sends over Bluetooth, as an NMEA RMC sentence; pictures taken from
     * now on carry it. Null stops tagging.
     */
    synchronized void setPosition(String nmea) {
        position = nmea;
    }

    /** A notice or status command that the camera takes while a session is open. */
    synchronized int acknowledge(long handle, String what) {
        if (node(handle) != camera || !sessionOpen) {
            return ERR_DEVICE_NOT_FOUND;
        }
        log(what);
        return OK;
    }

    /** A shutter speed code as the camera writes it: 1/125, 0"5, 2", BULB. */
    static String shutterSpeedText(int code) {
        if (code == 0x0C) {
            return "BULB";
        }
        if (code < 0x10) {
            return "";
        }
        double seconds = Math.pow(2, -(code - 0x38) / 8.0);
        if (seconds >= 1) {
            return Math.round(seconds) + "\"";
        }
        if (seconds >= 0.3) {
            return "0\"" + Math.round(seconds * 10);
        }
        long denominator = Math.round(1 / seconds);
        long[] nominal = {4, 8, 15, 30, 60, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
        for (long value : nominal) {
            if (Math.abs(value - denominator) <= value / 10) {
                denominator = value;
                break;
            }
        }
        return "1/" + denominator;
    }

    // ---- GPS, files sent to the camera, logs ----

    synchronized int getGpsTagObjectList(long handle, Object start, Object end, SDK.ObjectContainer out) {
        if (node(handle) != camera || !sessionOpen) {
            return ERR_DEVICE_NOT_FOUND;
        }
        ArrayList<SDK.GpsTagObject> list = new ArrayList<>();
        for (Node node : nodes.values()) {
            if (node instanceof Item && inRange(((Item) node).shotAt, start, end)) {
                SDK.GpsTagObject tag = new SDK.GpsTagObject();
                tag.mObjectHandle = (int) node.handle;
                tag.mUTCTime = ((Item) node).shotAt;
                list.add(tag);
            }
        }
        list.sort((a, b) -> a.mUTCTime.compareTo(b.mUTCTime));
        out.setObject(list);
        return OK;
    }

    private static boolean inRange(Date date, Object start, Object end) {
        return (!(start instanceof Date) || !date.before((Date) start)) && (!(end instanceof Date) || !date.after((Date) end));
    }

    synchronized int attachGps(long handle, int objectHandle, String nmea) {
        Item item = item(objectHandle);
        if (node(handle) != camera || item == null || nmea == null) {
            return ERR_INVALID_PARAMETER;
        }
        if (SimulatedImages.parseRmc(nmea) == null) {
            return ERR_INVALID_PARAMETER;
        }
        item.gps = nmea;
        item.jpeg = null;
        return OK;
    }

    synchronized int receiveFile(long handle, String path, boolean firmware) {
        if (node(handle) != camera || !sessionOpen) {
            return ERR_DEVICE_NOT_FOUND;
        }
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || file.length() == 0) {
            return ERR_FILE_NOT_FOUND;
        }
        if (firmware) {
            lastFirmwarePath = path;
        } else {
            lastLookFilePath = path;
        }
        log((firmware ? "firmware " : "look file ") + file.getName() + " received");
        return firmware ? updateFirmware(file) : OK;
    }

    /** The path of the last look file that the camera received, or null before one came. */
    public synchronized String lastLookFile() {
        return lastLookFilePath;
    }

    // ---- firmware update ----

    /** Camera state event with the progress of a firmware update, in percent. */
    static final int STATE_FIRMWARE_PROGRESS = 806;
    /** Marker at the start of a firmware file whose model id follows at offset 16. */
    static final int FIRMWARE_MARKER = 0x37582111;

    /**
     * Installs a firmware file. Its header names the model (a little-endian int at offset 0, or
     * at offset 16 after FIRMWARE_MARKER) and then the version (12 ASCII bytes). A file for
     * another model is refused. Otherwise the camera reports its progress up to 100 percent, takes
     * the new version and restarts, which ends the session; after the restart it reports the new
     * version.
     */
    private int updateFirmware(File file) {
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(32).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            in.getChannel().read(header);
        } catch (IOException e) {
            return ERR_FILE_IO;
        }
        int modelAt = header.getInt(0) == FIRMWARE_MARKER ? 16 : 0;
        int versionAt = modelAt == 0 ? 16 : 20;
        if (header.position() < versionAt + 12 || header.getInt(modelAt) != (Integer) properties.get(PROP_DEVICE_TYPE)) {
            return ERR_INVALID_PARAMETER;
        }
        String version = new String(header.array(), versionAt, 12, java.nio.charset.StandardCharsets.US_ASCII).trim();
        for (int percent = 20; percent <= 100; percent += 20) {
            queueEvent(768, STATE_FIRMWARE_PROGRESS, percent);
        }
        properties.put(PROP_FIRMWARE, version);
        log("firmware " + version + " installed, restarting");
        queueEvent(768, STATE_SHUTDOWN, 0);
        return OK;
    }

    synchronized int setWifi(long handle, String ssid, String password, int security, int encryption, int channel) {
        if (node(handle) != camera || !sessionOpen) {
            return ERR_DEVICE_NOT_FOUND;
        }
        if (ssid == null || ssid.isEmpty()) {
            return ERR_INVALID_PARAMETER;
        }
        wifiSetting.put("ssid", ssid);
        wifiSetting.put("password", password);
        log("wifi setting " + ssid + " " + security + "/" + encryption + "/" + channel);
        return OK;
    }

    /** The camera's log (what happened to it since start) written to a text file. */
    int downloadLog(long handle, String path) {
        String text;
        synchronized (this) {
            if (node(handle) != camera || !sessionOpen) {
                return ERR_DEVICE_NOT_FOUND;
            }
            text = String.join("\n", log) + "\n";
        }
        return writeFile(path, text.getBytes(), null);
    }

    synchronized void log(String line) {
        log.add(line);
    }

    void setWorkDir(File dir) {
        workDir = dir;
    }

    File workDir() {
        if (workDir == null) {
            workDir = new File(System.getProperty("java.io.tmpdir"));
        }
        return workDir;
    }

    static Method findMethod(Class<?> type, String name, int parameterCount) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        return null;
    }

    /** A handler that the application registers by class path and method name. */
    static final class Callback {
        final String className;
        final String methodName;
        final Object context;

        Callback(String className, String methodName, Object context) {
            this.className = className;
            this.methodName = methodName;
            this.context = context;
        }

        void invoke(Object... arguments) {
            try {
                ClassLoader loader = context != null ? context.getClass().getClassLoader() : SimulatedCamera.class.getClassLoader();
                Class<?> type = Class.forName(className.replace('/', '.'), true, loader);
                Method method = findMethod(type, methodName, arguments.length);
                if (method == null) {
                    return;
                }
                method.invoke(Modifier.isStatic(method.getModifiers()) ? null : context, arguments);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("event handler " + className + "." + methodName, e);
            }
        }
    }

    /** An object of the library: the camera, a card, a folder, an image or a list of them. */
    abstract static class Node {
        long handle;
        int references = 1;
        int objectId;
        String name;
        Node parent;
        final List<Node> children = new ArrayList<>();
    }

    static final class NodeList extends Node {
    }

    static final class CategoryInfo extends Node {
        final Map<Long, Integer> ratings = new HashMap<>();
    }

    static final class Device extends Node {
        Device() {
            name = FRIENDLY_NAME;
        }
    }

    static final class Volume extends Node {
        final int storageId;
        final long capacity;

        Volume(String label, int storageId, long capacity) {
            this.name = label;
            this.storageId = storageId;
            this.capacity = capacity;
        }

        long freeSpace() {
            return capacity - used(this);
        }

        private static long used(Node node) {
            long sum = node instanceof Item ? Item.AVERAGE_SIZE : 0;
            for (Node child : node.children) {
                sum += used(child);
            }
            return sum;
        }
    }

    static final class Folder extends Node {
        static final int FORMAT_FOLDER = 12289;

        Folder(String name) {
            this.name = name;
        }
    }

    static final class Item extends Node {
        static final int FORMAT_JPEG = 14337;
        static final int WIDTH = 640;
        static final int HEIGHT = 480;
        static final int RESIZE_LONG_SIDE = 320;
        /** The card space that one picture takes, as the camera counts its free space. */
        static final long AVERAGE_SIZE = 8L * 1024 * 1024;

        final Date shotAt;
        final float hue;
        int av = EOSProperty.EOS_AV_5_DOT_6;
        int tv = 0x70;
        int iso = EOSProperty.EOS_ISO_200;
        int rating;
        boolean protectedItem;
        String gps;
        byte[] jpeg;
        byte[] thumbnail;

        Item(String name, Date shotAt, float hue) {
            this.name = name;
            this.shotAt = shotAt;
            this.hue = hue;
        }

        double fNumber() {
            return Math.round(Math.pow(2, (av - 8) / 16.0) * 10) / 10.0;
        }

        double exposureSeconds() {
            return Math.pow(2, -(tv - 0x38) / 8.0);
        }

        int isoSpeed() {
            return iso == 0 ? 100 : (int) Math.round(100 * Math.pow(2, (iso - 0x48) / 8.0));
        }

        byte[] jpeg(SimulatedCamera owner) {
            if (jpeg == null) {
                try {
                    byte[] data = SimulatedImages.shootJpeg(owner.workDir(), WIDTH, HEIGHT, hue, FRIENDLY_NAME, shotAt,
                            fNumber(), exposureSeconds(), isoSpeed());
                    jpeg = gps != null ? SimulatedImages.withGps(owner.workDir(), data, gps) : data;
                } catch (IOException e) {
                    throw new IllegalStateException("simulated image " + name, e);
                }
            }
            return jpeg;
        }

        byte[] thumbnail(SimulatedCamera owner) {
            if (thumbnail == null) {
                thumbnail = SimulatedImages.thumbnailOf(jpeg(owner));
            }
            return thumbnail;
        }

        SDK.ThumbnailImagePropertyEx shootingInfo() {
            SDK.ThumbnailImagePropertyEx info = new SDK.ThumbnailImagePropertyEx();
            info.mImageWidth = WIDTH;
            info.mImageHeight = HEIGHT;
            info.mShootingTime = shotAt;
            info.mOrientation = 1;
            info.mAvNumerator = (int) Math.round(fNumber() * 10);
            info.mAvDenominator = 10;
            double seconds = exposureSeconds();
            if (seconds >= 1) {
                info.mTvNumerator = (int) Math.round(seconds);
                info.mTvDenominator = 1;
            } else {
                info.mTvNumerator = 1;
                info.mTvDenominator = (int) Math.round(1 / seconds);
            }
            info.mISO = isoSpeed();
            info.mExifModelID = INSTANCE.deviceType;
            info.mFirmwareVersion = FIRMWARE_VERSION;
            info.mGps = gps;
            return info;
        }
    }
}
