/*
 * Singleton front end of a camera SDK. It starts and stops the native layer and builds camera
 * lists from network discovery, ImageLink and entries added by hand. Connect and disconnect
 * requests run through the shared TaskQueue. init sets the context, initiatorGuid, eventHandler
 * and the started flag, which connect, disconnectCamera, setSuspended and terminate check before
 * they act; terminate undoes that setup. Detection and disconnection results go out as
 * EOS_CORE_EVENT dispatches on EventBus. The initiator GUID and camera history are read from a
 * private SharedPreferences file, and the static options set by applySetting are copied into every
 * connect command. The later members keep an older API that wraps these calls in EOSError results
 * and hands Bluetooth work to EOSBLEAdapter.
 */
package com.fenrovex.eos;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import ble.CameraModelCodes;
import enums.EnumCodes;
import jp.co.fenrovex.android.imagelink.ImageLinkService;

public class EOSCore {
    public static final EOSCore instance = new EOSCore();
    /**
     * Alias of instance, so both names reach the same single object.
     */
    public static final EOSCore INSTANCE = instance;
    /**
     * Name of the private SharedPreferences file that holds the initiator GUID and the
     * cameraHistory1 to cameraHistory20 entries.
     */
    private static final String EOS_PREFERENCE_KEY = "AESDKSettings";
    private static final String EOS_INITIATOR_GUID_KEY = "initiatorGUID";
    /**
     * wirelessConnectMode, sdkOptionValue and pairingEnabled are set through applySetting and
     * copied into each ConnectCommand that connect builds, so a change affects only later
     * connects.
     */
    public static int wirelessConnectMode = 0;
    public static int sdkOptionValue = 0;
    public static boolean pairingEnabled = false;
    public static ImageLinkService.ConnDevInfo connDevInfo = null;
    public static boolean cameraDetectFlag = false;
    public static boolean suspendFlag = false;
    /**
     * isSubHandlerReady needs both this flag and a started thread; applySetting creates the thread
     * the first time the flag is turned on.
     */
    public static boolean subHandlerEnabled = false;
    public static HandlerThread subHandlerThread = null;
    /**
     * When true, terminate keeps the EOSCamera cache instead of clearing it.
     */
    public static boolean eventLogFlag = false;
    public static boolean liveViewFlag = false;
    public Context context;
    /**
     * Set only at the end of a successful init; connect, disconnectCamera, setSuspended and
     * terminate refuse to act while it is false.
     */
    public boolean started = false;
    /**
     * Sent to cameras in connect commands and to BLE init; setNickName replaces it.
     */
    public String nickName = Build.MODEL;
    /**
     * Filled by init from preferences and cleared by terminate; connect and buildCameraInfo use it
     * to identify this phone.
     */
    public String initiatorGuid = null;
    public EOSCamera camera;
    /**
     * HashMaps describing detected cameras, rebuilt on each getDetectedCameras call; it is null
     * after a failed rebuild or after terminate has cleared it.
     */
    public ArrayList cameraList;
    public CameraHandler eventHandler;
    public EventPollTask pollTask;
    /**
     * Written by setSuspended and read back by isSearchCamera.
     */
    public AtomicBoolean suspendState = new AtomicBoolean(false);
    public AtomicBoolean connectingState = new AtomicBoolean(false);
    public ArrayList cameraHistory = new ArrayList<>();
    public WifiStateReceiver wifiReceiver = new WifiStateReceiver();
    /**
     * Guarded by synchronized(this) in connect: it moves from 0 to 1 when a connect starts and
     * blocks a second one with ERROR_BUSY while it stays 1; init resets it to 0.
     */
    public int connectState = 0;
    /**
     * Mirrored into EOSUSBAdapter.listening by setUsbDetectEnabled.
     */
    public boolean usbDetectEnabled = false;

    /**
     * Returns the support code that EdsIsSupportCamera writes into the container, or -2 when the
     * SDK leaves the container empty.
     */
    public static int isCameraSupported(int cameraId) {
        SDK.ObjectContainer objectRef = new SDK.ObjectContainer();
        SDK.EdsIsSupportCamera(cameraId, objectRef);
        return (objectRef.getObject() == null ? -2 : objectRef
                .getInt());
    }

    public static EOSCore getInstance() {
        return instance;
    }

    /**
     * The camera connected through connect, or null.
     */
    public EOSCamera getConnectedCamera() {
        return camera;
    }

    /**
     * Whether callbacks are delivered on the main thread (when the sub handler runs).
     */
    public boolean isCallbackOnMainThread() {
        return isSubHandlerReady();
    }

    public Looper getLooper() {
        return getEventLooper();
    }

    /**
     * Callbacks run on the sub handler thread when applySetting has enabled it, otherwise on the
     * main looper. init reads this once when it creates eventHandler, so the setting must be
     * applied before init to take effect.
     */
    public static Looper getEventLooper() {
        Looper looper = null;

        if (isSubHandlerReady()) {
            looper = subHandlerThread.getLooper();
        } else {
            looper = Looper.getMainLooper();
        }

        return looper;
    }

    /**
     * Packs the UUID into 16 big-endian bytes (ByteBuffer's default order), high half first. For
     * example "12345678-9abc-def0-1234-56789abcdef0" starts 0x12 0x34 0x56 0x78. A malformed
     * string makes UUID.fromString throw IllegalArgumentException.
     */
    public static byte[] uuidToBytes(String uuidStr) {
        UUID uuid = UUID.fromString(uuidStr);
        ByteBuffer buf = ByteBuffer.wrap(new byte[16]);
        buf.putLong(uuid.getMostSignificantBits());
        buf.putLong(uuid.getLeastSignificantBits());
        byte[] result = buf.array();
        return result;
    }

    /**
     * Events for any camera ref other than the current camera's are ignored. When
     * EdsGetPtpCameraEvent returns -1, a DeferredEosTask retries 100 ms later. new Handler() binds
     * to the calling thread's Looper, so the caller must run on a looper thread.
     */
    public static void checkCameraEvent(EOSCore eosCore, long cameraRef) {
        if ((eosCore.camera == null) || (eosCore.camera.cameraRef != cameraRef)) {
            return;
        }
        if (SDK.EdsGetPtpCameraEvent(cameraRef, 0) == -1) {
            DeferredEosTask task = new DeferredEosTask(
                    2, cameraRef, eosCore);
            Handler handler = new Handler();
            handler.postDelayed(task, 100);
        }
    }

    /**
     * Compares dotted versions part by part: a differing major or minor part decides with a strict
     * greater-than, and only the third part accepts equality. For example "1.2.3" against "1.1.9"
     * gives true at the minor part, and "2.0.0" against "2.0.0" gives true. An empty required
     * version always passes and a null or empty current one fails. When the leading parts match,
     * both strings need a third numeric part, or the index or the parse throws.
     */
    public static boolean isVersionAtLeast(String currentVersion, String requiredVersion) {
        if (requiredVersion.isEmpty()) {
            return true;
        }
        if ((currentVersion == null) || (currentVersion.isEmpty())) {
            return false;
        }

        // Limit 0 drops trailing empty strings, so "1.2." splits into two parts, not three.
        String[] currentVersions = currentVersion.split("\\.", 0);
        String[] requiredVersions = requiredVersion.split("\\.", 0);

        // Parts with equal text are skipped without parsing; only differing parts go through
        // Integer.parseInt.
        if (!currentVersions[0].equals(requiredVersions[0])) {
            return Integer.parseInt(currentVersions[0]) > Integer.parseInt(requiredVersions[0]);
        } else if (!currentVersions[1].equals(requiredVersions[1])) {
            return Integer.parseInt(currentVersions[1]) > Integer.parseInt(requiredVersions[1]);
        }
        return Integer.parseInt(currentVersions[2]) >= Integer.parseInt(requiredVersions[2]);
    }

    public static boolean isSubHandlerReady() {
        return subHandlerEnabled && subHandlerThread != null;
    }

    /**
     * Returns false before init and after terminate, because context is null then.
     */
    public final boolean hasBluetoothLe() {
        Context appContext = context;

        if (appContext == null) {
            return false;
        }
        PackageManager packageManager = appContext.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Reuses the stored GUID or creates a random one, and writes it back in both cases with a
     * synchronous commit. The result is never null, and the caller must have set context first.
     */
    public final String getOrCreateInitiatorGuid() {
        String guid = null;
        SharedPreferences pref = context.getSharedPreferences(EOS_PREFERENCE_KEY, Context.MODE_PRIVATE);
        guid = pref.getString(EOS_INITIATOR_GUID_KEY, null);
        if (guid == null) {
            UUID uuid = UUID.randomUUID();
            guid = uuid.toString();
        }
        pref = context.getSharedPreferences(EOS_PREFERENCE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(EOS_INITIATOR_GUID_KEY, guid);
        editor.commit();
        return guid;
    }

    /** The app's initiator GUID as a UUID (old API). */
    public final UUID getInitiatorGUID() {
        return UUID.fromString(initiatorGuid);
    }

    /** The 16 bytes of a UUID string (old API name of uuidToBytes). */
    public static byte[] getGUIDStringToByteArray(String uuidStr) {
        return uuidToBytes(uuidStr);
    }

    /**
     * Handles a camera that reports the initiator UUID as text: when the bytes decoded with the
     * default charset have their first hyphen at index 8, as the 36-character UUID text form does,
     * the first 16 bytes are compared with the first 16 bytes of initiatorGuid's text. Any other
     * layout returns false, and buildCameraInfo then tries the 16-byte binary form.
     */
    public static boolean matchesInitiatorUuid(String initiatorGuid, byte[] bytes) {
        if (new String(bytes).indexOf("-") == 8) {
            byte[] guidBytes = initiatorGuid.getBytes();
            boolean matches = true;
            for (int i = 0; matches && i < 16; ++i) {
                if (guidBytes[i] != bytes[i]) {
                    matches = false;
                }
            }
            return matches;
        }
        return false;
    }

    /**
     * Steps run in order and any failure is swallowed; started becomes true only when every step
     * succeeded. A failing step leaves the earlier registrations in place and started false, so a
     * later init can run again.
     */
    public final void init(Context app) {
        try {
            // A second init while started throws ERROR_BUSY, which the outer catch turns into a
            // silent no-op.
            SdkException.throwIfConditionMet(started, CameraErrorCode.ERROR_BUSY);
            // Keeps the application context, which lives as long as the process, rather than the
            // caller's context.
            context = app.getApplicationContext();
            cameraList = new ArrayList();
            try {
                EOSCamera.clearCache();
            } catch (Exception ignored) {
            }
            // The GUID must exist before any connect or buildCameraInfo call; a null value aborts
            // init with ERROR_INTERNAL.
            SdkException.throwIfNullWithError(CameraErrorCode.ERROR_INTERNAL,
                    this.initiatorGuid = getOrCreateInitiatorGuid());
            cameraHistory.clear();
            // The history is read only after context has been set, since loadCameraHistory opens
            // the preferences through it.
            cameraHistory.addAll(loadCameraHistory());
            Looper looper = getEventLooper();
            eventHandler = new CameraHandler(looper);
            // The handler holds the core only weakly.
            eventHandler.cameraRef = new WeakReference<>(this);
            SdkException.throwIfError(SDK.EdsInitializeSDK());
            SdkException.throwIfError(SDK.EdsSetPtpCameraRequestEventHandler(eventHandler));
            // The SDK calls back the static handleCameraDetect, named here by class path and
            // method name, and passes this core as its owner argument.
            SdkException.throwIfError(
                    SDK.EdsSetUPnPCameraDetectHandler("com/fenrovex/eos/EOSCore", "handleCameraDetect", this));
            pollTask = new EventPollTask(this, 0);
            TaskQueue.instance.start2();

            EvfFrameThread frameThread = EvfFrameThread.INSTANCE;
            // The frame thread is started only once and then survives init and terminate cycles
            // until stopThread clears it.
            if (frameThread.thread == null) {
                frameThread.thread = new Thread(frameThread);
                frameThread.thread.start();
            }

            wifiReceiver.core = this;
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // Unregistering first keeps a repeated init from registering the receiver twice; the
            // IllegalArgumentException thrown when it was not yet registered is ignored.
            try {
                context.unregisterReceiver(wifiReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            context.registerReceiver(wifiReceiver, filter);
            EOSUSBAdapter.instance.init(context);
            if (hasBluetoothLe()) {
                BleCameraManager.instance.init(context, nickName);
            }
            // A -3 result from the ImageLink connect is tolerated; any other non-zero code aborts
            // init.
            int result = ImageLinkManager.instance.connect(context);
            if (result != -3) {
                SdkException.throwIfError(result);
            }
            started = true;
            connectState = 0;
            // The first event poll runs 10 ms later on the event looper.
            eventHandler.postDelayed(pollTask, 10);
        } catch (Exception e) {
        }
    }

    /**
     * Reverses init. It does nothing when the core was never started, and started goes back to
     * false only if every step ran; an exception midway is swallowed and leaves started true.
     */
    public final void terminate() {
        try {
            SdkException.throwIfConditionMet(!started, new CameraErrorCode(268435713));
            // A still-connected camera is disconnected and announced as a core event before the
            // reference is dropped.
            if (camera != null) {
                if (camera.connected) {
                    camera.disconnect();
                    CameraEventTask2 event = new CameraEventTask2(3, 1, camera);
                    EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, instance, event);
                }
                camera = null;
            }
            try {
                context.unregisterReceiver(wifiReceiver);
            } catch (Exception ignored) {
            }
            context = null;
            // Listeners get the emptied list, with the same event kind handleCameraDetect sends,
            // only when there were detected cameras.
            if ((cameraList != null) && (cameraList.size() != 0)) {
                cameraList.clear();
                CameraEventTask2 event = new CameraEventTask2(1, 1,
                        cameraList);
                EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, instance, event);
                cameraList = null;
            }
            if (eventHandler != null) {
                // Pending messages with this code are removed before the handler reference is
                // dropped.
                eventHandler.removeMessages(49409);
            }
            initiatorGuid = null;
            pollTask = null;
            eventHandler = null;
            context = null;

            // The SDK's event handler is detached before the SDK itself is terminated.
            SdkException.throwIfError(SDK.EdsSetPtpCameraRequestEventHandler(null));
            SdkException.throwIfError(SDK.EdsTerminateSDK());
            try {
                if (!eventLogFlag) {
                    EOSCamera.clearCache();
                }
            } catch (Exception ignored) {
            }
            EvfFrameThread instance = EvfFrameThread.INSTANCE;
            instance.stopThread();
            TaskQueue.instance.stop();
            ImageLinkManager.instance.disconnect();
            started = false;
        } catch (Exception e) {
        }
    }

    /**
     * Queues an EventPollTask in mode 1 as a Command-type AsyncCommand, so it runs in order with
     * the other queued commands rather than on the handler.
     */
    public final void requestEventRegistration() {
        TaskQueue instance = TaskQueue.instance;
        Object mainHandler = AsyncCommand.mainHandler;
        EventPollTask task = new EventPollTask(this, 1);
        EnumSet set = EnumSet.of(CommandType.Command);
        AsyncCommand cmd = new AsyncCommand(set);
        cmd.task = task;
        instance.enqueue(cmd);
    }

    /**
     * Tries the CameraModelCodes table first and converts a hit to a model id; otherwise it asks
     * the SDK. The result is 0 when neither source knows the ref.
     */
    public static int getDeviceModelId(int deviceRef) {
        int modeId = CameraModelCodes.getModelCode(deviceRef);
        if (modeId != 0) {
            modeId = CameraModelCodes.toModelId(modeId);
        } else {
            SDK.ObjectContainer container = new SDK.ObjectContainer();
            SDK.EdsGetDeviceModelID(deviceRef, container);
            if (container.getObject() != null) {
                modeId = container.getInt();
            }
        }
        return modeId;
    }

    /**
     * Returns an empty map when EdsGetUPnPDeviceInfo fails; otherwise the name, MAC and IP
     * address, nickname, model id and pairing flag under EOS_DETECT_CAMERA_* keys.
     */
    public final HashMap buildCameraInfo(long cameraRef) {
        HashMap info = new HashMap();
        SDK.ObjectContainer objectRef = new SDK.ObjectContainer();

        int ret = SDK.EdsGetUPnPDeviceInfo(cameraRef, objectRef);
        if (ret == 0) {
            SDK.UPnPDeviceInfo deviceInfo = (SDK.UPnPDeviceInfo) objectRef.getObject();
            info.put("EOS_DETECT_CAMERA_NAME", deviceInfo.mFriendlyName);
            info.put("EOS_DETECT_CAMERA_MAC_ADDRESS", deviceInfo.mMacAddress);
            info.put("EOS_DETECT_CAMERA_IP_ADDRESS", deviceInfo.mIPAddress);
            String cameraNickName = deviceInfo.mNickName;
            // The nickname arrives with &amp;, &lt; and &gt; entity escapes, which are turned back
            // into characters here.
            cameraNickName = cameraNickName.replace("&amp;", "&");
            cameraNickName = cameraNickName.replace("&lt;", "<");
            cameraNickName = cameraNickName.replace("&gt;", ">");
            info.put("EOS_DETECT_CAMERA_NICK_NAME", cameraNickName);
            // The camera's stored initiator UUID is matched first as text, then as the 16 bytes
            // uuidToBytes produces. EOS_DETECT_CAMERA_PAREING is true only when neither form
            // matches this phone's GUID.
            boolean uuidMatched = matchesInitiatorUuid(initiatorGuid, deviceInfo.mInitiatorUUID);
            if (!uuidMatched) {
                uuidMatched = true;
                byte[] uuidBytes = uuidToBytes(initiatorGuid);
                for (int i = 0; uuidMatched && i < 16; ++i) {
                    if (uuidBytes[i] != deviceInfo.mInitiatorUUID[i]) {
                        uuidMatched = false;
                    }
                }
            }
            SDK.ObjectContainer cameraSupport = new SDK.ObjectContainer();
            // The model id is looked up from the camera's USB id, and -2 is stored when the SDK
            // gives nothing, the same sentinel isCameraSupported uses.
            SDK.EdsGetDeviceModelID(deviceInfo.mUsbId, cameraSupport);
            if (cameraSupport.getObject() != null) {
                info.put("EOS_DETECT_CAMERA_MODEL_ID", cameraSupport.getInt());
            } else {
                info.put("EOS_DETECT_CAMERA_MODEL_ID", -2);
            }
            info.put("EOS_DETECT_CAMERA_PAREING", !uuidMatched);
        }
        return info;
    }

    /**
     * Requires a started core, a non-null URI, no connected camera and no connect in progress;
     * each failed check returns its error code. Synchronous calls return the command's result, and
     * asynchronous ones return NO_ERROR once the command is queued, with the outcome delivered
     * through state.
     */
    public final CameraErrorCode connect(String deviceUri, boolean synchronous,
                                    CameraState2 state) {
        CameraErrorCode result = CameraErrorCode.NO_ERROR;
        try {
            SdkException.throwIfConditionMet(!started, new CameraErrorCode(268435713));
            SdkException.throwIfNullWithError(new CameraErrorCode(268435715), deviceUri);
            boolean connected = ((camera != null) && (camera.connected));
            SdkException.throwIfConditionMet(connected, CameraErrorCode.ERROR_BUSY);

            // The check and the set share one lock, so two callers cannot both pass while
            // connectState is 0.
            synchronized (this) {
                SdkException.throwIfConditionMet(
                        connectState == 1,
                        CameraErrorCode.ERROR_BUSY);
                connectState = 1;
            }
            ConnectCommand command = null;
            // "iml:" prefix selects an ImageLink device by serial number
            if (deviceUri.startsWith("iml:")) {
                // For "iml:ABC123", pos is 4 and the serial number becomes "ABC123".
                int pos = deviceUri.indexOf("iml:") + 4;
                String serialNo = deviceUri.substring(pos);
                command = new ImageLinkConnectCommand(serialNo, nickName, initiatorGuid);
            } else {
                command = new ConnectCommand(deviceUri, nickName, initiatorGuid);
            }
            // The static options are copied into the command here, so later applySetting calls do
            // not change a command already queued.
            command.mode = wirelessConnectMode;
            command.skipSupportCheck = sdkOptionValue;
            command.directConnect = pairingEnabled;
            command.retryCount = 2;
            // The listener carries state and receives the command's completion; the event code 18
            // is passed to it.
            command.listener = new CameraEventHandler2(this, 18, state);
            if (synchronous) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.ERROR_INTERNAL;
        }
        return result;
    }

    /**
     * Reads slots cameraHistory1 to cameraHistory20, skipping missing ones, so gaps are allowed.
     * Each entry is comma-separated tokens with NAME, MACADDRESS or NICKNAME prefixes, and unknown
     * tokens are ignored. For example "NAMEcam1,NICKNAMEdesk" gives a map with
     * EOS_CONNECTED_CAMERA_NAME "cam1" and EOS_CONNECTED_CAMERA_NICKNAME "desk". A comma inside a
     * value splits that value. context must be set.
     */
    public final ArrayList loadCameraHistory() {
        ArrayList objects = new ArrayList();
        SharedPreferences preferences = context.getSharedPreferences(EOS_PREFERENCE_KEY, Context.MODE_PRIVATE);
        for (int i = 1; i <= 20; ++i) {
            String entry = null;
            if (preferences.contains("cameraHistory" + i)) {
                entry = preferences.getString("cameraHistory" + i, null);
                String[] keyValues = entry.split(",");
                HashMap map = new HashMap();
                for (int j = 0; j < keyValues.length; ++j) {
                    String keyValue = keyValues[j];
                    if (keyValue.startsWith("NAME")) {
                        // startsWith guarantees the prefix sits at index 0, so indexOf plus its
                        // length is the start of the value.
                        map.put("EOS_CONNECTED_CAMERA_NAME",
                                keyValue.substring(keyValue.indexOf("NAME") + 4));
                    } else if (keyValue.startsWith("MACADDRESS")) {
                        map.put("EOS_CONNECTED_CAMERA_MAC_ADDRESS",
                                keyValue.substring(keyValue.indexOf("MACADDRESS") + "MACADDRESS".length()));
                    } else if (keyValue.startsWith("NICKNAME")) {
                        map.put("EOS_CONNECTED_CAMERA_NICKNAME",
                                keyValue.substring(keyValue.indexOf("NICKNAME") + "NICKNAME".length()));
                    }
                }
                objects.add(map);
            }
        }
        return objects;
    }

    /**
     * Runs under the same lock as connect's state check. It rebuilds cameraList from the UPnP list
     * and then appends ImageLink cameras. Callers get a new list of shallow map copies: editing a
     * returned map leaves cameraList alone, though the values are shared. Any exception clears
     * cameraList and yields an empty result.
     */
    public final ArrayList getDetectedCameras() {
        ArrayList cameras = new ArrayList();
        synchronized (this) {
            int result = 0;
            try {
                SDK.ObjectContainer objectRef = new SDK.ObjectContainer();
                if (cameraList == null) {
                    cameraList = new ArrayList();
                }
                // Clearing before the SDK query means a failed query leaves an empty list rather
                // than stale entries.
                cameraList.clear();
                result = SDK.EdsGetUPnPCameraList(objectRef);
                if (result == 0) {
                    long cameraListRef = objectRef.getLong();
                    int count = 0;
                    try {
                        // The same container is reused, first for the child count and then for
                        // each child ref.
                        result = SDK.EdsGetChildCount(cameraListRef, objectRef);
                        if (result == 0) {
                            count = objectRef.getInt();
                            for (int i = 0; i < count; ++i) {
                                result = SDK.EdsGetChildAtIndex(cameraListRef, i, objectRef);
                                if (result == 0) {
                                    long addr = objectRef.getLong();
                                    try {
                                        HashMap devInf = buildCameraInfo(addr);
                                        cameraList.add(devInf);
                                    } finally {
                                        // Each child is released after its info has been copied
                                        // into a map, or when building that info fails.
                                        result = SDK.EdsRelease(addr);
                                    }
                                }
                            }
                        }
                    } finally {
                        // The list handle is released even when reading a child threw.
                        result = SDK.EdsRelease(cameraListRef);
                    }
                }
                // ImageLink CameraList 합성
                cameraList.addAll(ImageLinkManager.instance.getDetectedCameras());

            } catch (Exception exception) {
                // The next call recreates the list because of the null check above.
                cameraList = null;
            }
            if (cameraList != null) {
                int count = cameraList.size();
                for (int i = 0; i < count; ++i) {
                    Map map = (Map) cameraList.get(i);
                    HashMap copy = new HashMap();
                    Set keys = map.keySet();
                    Iterator keyIterator = keys.iterator();
                    while (keyIterator.hasNext()) {
                        String key = String.valueOf(keyIterator.next());
                        copy.put(key, map.get(key));
                    }
                    cameras.add(copy);
                }
            }
        }
        return cameras;
    }

    /**
     * Before disconnecting, a connected camera has its EOS_PropID_NetworkCommunicationMode set to
     * 3. Only results 0 and 128 from that step let the disconnect go on; other codes are returned.
     * A camera that is not connected returns the current result without queueing anything.
     */
    public final CameraErrorCode disconnectCamera(EOSCamera camera) {
        CameraErrorCode result = CameraErrorCode.NO_ERROR;
        try {
            SdkException.throwIfConditionMet(!started, new CameraErrorCode(268435713));
            SdkException.throwIfNullWithError(CameraErrorCode.ERROR_INVALID_ARGUMENT, (camera));
            SdkException.throwIfConditionMet(false, CameraErrorCode.ERROR_INVALID_ARGUMENT);
            if (camera.connected) {
                result = camera.setProperty(AsyncResult.create(EOSProperty.EOS_PropID_NetworkCommunicationMode,
                        3, 0), true, null);
            }
            if (((result.code != 0) && (result.code != 128))
                    || (!camera.connected)) {
                return result;
            }
            // The disconnect command class is looked up by name through the camera and built by
            // reflection with (EOSCamera, Integer); a lookup or constructor failure ends in
            // ERROR_INTERNAL.
            EOSDisConnectCameraCommand task = (EOSDisConnectCameraCommand) camera
                    .findCommandClass("com.fenrovex.eos.EOSDisConnectCameraCommand")
                    .getConstructor(EOSCamera.class, Integer.class)
                    .newInstance(camera, 1);
            task.retryCount = 1;
            result = TaskQueue.instance.executeAndWait(task);
            // The core's own camera is announced and dropped only when the command succeeded and
            // that camera's ref has become 0. A camera with autoSuspend set first switches the
            // core to suspended through setSuspended(true).
            if ((result.code == 0) && (this.camera != null)
                    && (this.camera.cameraRef == 0)) {
                if (this.camera.autoSuspend) {
                    setSuspended(true);
                }
                CameraEventTask2 event = new CameraEventTask2(
                        3, 1, this.camera);
                EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, instance, event);
                this.camera = null;
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.ERROR_INTERNAL;
        }
        return result;
    }

    /**
     * With permission granted, a UsbCameraConnection is built only when the adapter has none, and
     * an async connect starts with the product id in hex, for example 255 giving "USBID:ff".
     * Without permission, the adapter's attachReceiver is registered for the permission broadcast
     * and the system is asked for permission.
     */
    public final void requestUsbPermission(UsbDevice device) {
        EOSUSBAdapter instance = EOSUSBAdapter.instance;
        if (instance.usbManager.hasPermission(device)) {
            UsbCameraConnection connection = null;
            if ((instance.usbManager != null) && (instance.connection == null)) {
                connection = new UsbCameraConnection();
                connection.device = device;
                connection.usbManager = instance.usbManager;
                connection.deviceConnection = null;
                connection.usbInterface = null;
                connection.endpoint = null;
                device.getProductId();
                int deviceId = ((UsbDevice) connection.device).getDeviceId();
                connection.deviceId = deviceId;

                synchronized (connection) {
                    instance.connection = connection;
                }
                // The outcome is reported by core event 2 (connected) and, on failure, by the
                // camera's own cleanup of the USB connection, so no completion is passed.
                connect(String.format("USBID:%x", device.getProductId()), false, null);
            }
        } else {
            int version = Build.VERSION.SDK_INT;
            // The PendingIntent flags differ for API level 34 and later.
            int flag = version >= 34 ? 0x3000000 : 0x2000000;
            Intent intent = new Intent("com.android.example.USB_PERMISSION");
            PendingIntent permissionIntent = PendingIntent.getBroadcast(
                    instance.context, 0, intent, flag);
            IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
            // API level 34 and later use the registerReceiver overload that takes a flags value.
            if (version >= 34) {
                instance.context.registerReceiver(instance.attachReceiver, filter,
                        2);
            } else {
                instance.context.registerReceiver(instance.attachReceiver, filter);
            }
            // Permission is checked again just before the request, so a device that gained it
            // meanwhile is not asked twice.
            if (!instance.usbManager.hasPermission(device)) {
                instance.usbManager.requestPermission(device, permissionIntent);
            }
        }
    }

    /**
     * Does nothing without the BLE feature, and scanning failures are swallowed.
     */
    public final void setBleEnabled(boolean enable) {
        if (!hasBluetoothLe()) {
            return;
        }
        try {
            BleCameraManager instance = BleCameraManager.instance;
            instance.scanForCameras(enable);
        } catch (Exception ignored) {
        }
    }

    /**
     * Silently ignored before init or without a GUID. Otherwise it stores the flag and queues an
     * EventPollTask through requestEventRegistration.
     */
    public final void setSuspended(boolean enable) {
        try {
            SdkException.throwIfConditionMet(!started, new CameraErrorCode(268435713));
            SdkException.throwIfConditionMet(initiatorGuid == null, new CameraErrorCode(268435713));
            suspendState.set(enable);
            requestEventRegistration();
        } catch (Exception ignored) {
        }
    }

    /**
     * The Boolean is unboxed for the comparison, so a null argument throws. Enabling reports only
     * the first camera device the adapter finds, and an unchanged value returns at once.
     */
    public final void setUsbDetectEnabled(Boolean val) {
        if (usbDetectEnabled == val) {
            return;
        }
        usbDetectEnabled = val;
        EOSUSBAdapter instance = EOSUSBAdapter.instance;
        instance.listening = usbDetectEnabled;
        if (instance.listening) {
            LinkedList devices = instance.findCameraDevices();
            if (!devices.isEmpty()) {
                instance.notifyDeviceChange((UsbDevice) devices.peek());
            }
        }
    }

    /**
     * The name is stored under "NickName" in the default SharedPreferences, not in the
     * AESDKSettings file, and context must be set. ImageLink is reconnected so it picks up the
     * name only when no camera is connected, and the BLE status text changes only while BLE is
     * connected.
     */
    public final void setNickName(String nickName) {
        this.nickName = nickName;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("NickName", nickName);
        editor.commit();
        if (camera == null || camera.connected == false) {
            ImageLinkManager instance = ImageLinkManager.instance;
            instance.disconnect();
            instance.connect(context);
        }
        BleCameraManager instance = BleCameraManager.instance;
        if (instance.connected) {
            instance.statusText = nickName;
        }
    }

    /**
     * Called from the SDK when the set of network cameras changes. owner is the core object that
     * init registered, and detectRef is released only after the list has been rebuilt and
     * dispatched.
     */
    public static void handleCameraDetect(int detectRef, boolean param2, Object owner) {
        // The list is rebuilt and dispatched before detectRef is released, so the SDK's handle
        // stays valid for the whole rebuild.
        EOSCore core = (EOSCore) owner;
        ArrayList brandArray = core.getDetectedCameras();
        CameraEventTask2 event = new CameraEventTask2(1, 1, brandArray);
        EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, owner, event);
        SDK.EdsRelease(detectRef);
    }

    /**
     * Dispatches on the setting id, and an unknown id gives ERROR_INVALID_ARGUMENT. Values are
     * cast to the type each id expects, so a wrong type ends in ERROR_INTERNAL. The log cases read
     * eosCore.context and need init first; the id 268470569 turns on EOSCamera.debugMode whatever
     * the value.
     */
    public static CameraErrorCode applySetting(int settingId, Object value) {
        CameraErrorCode result = CameraErrorCode.NO_ERROR;
        try {
            if (settingId == 268470569) {
                EOSCamera.debugMode = true;
            } else {
                EOSCore eosCore = EOSCore.instance;
                switch (settingId) {
                    case 268435456: {
                        SdkException.throwIfConditionMet(value == null, new CameraErrorCode(268435457));
                        // A missing LOG_OUTPUT_ON_OFF entry fails the unboxing and becomes
                        // ERROR_INTERNAL; any value other than 1 leaves the log destination
                        // unchanged.
                        int logOnOff = (int) ((HashMap) (value)).get("LOG_OUTPUT_ON_OFF");
                        if (1 == logOnOff) {
                            SDK.LogOutput logOutParam = new SDK.LogOutput();
                            // default
                            logOutParam.mFormat = 0;
                            // Each default below is replaced only when the map holds that key.
                            logOutParam.mDirection = 0;
                            logOutParam.mInit = 0;
                            logOutParam.mLiveView = 1;
                            logOutParam.mLogFilePath = null;

                            if (null != ((HashMap) (value)).get("LOG_OUTPUT_FORMAT")) {
                                logOutParam.mFormat = (int) ((HashMap) (value)).get("LOG_OUTPUT_FORMAT");
                            }

                            if (null != ((HashMap) (value)).get("LOG_OUTPUT_DIRECTION")) {
                                logOutParam.mDirection = (int) ((HashMap) (value)).get("LOG_OUTPUT_DIRECTION");
                            }

                            if (null != ((HashMap) (value)).get("LOG_OUTPUT_INIT")) {
                                logOutParam.mInit = (int) ((HashMap) (value)).get("LOG_OUTPUT_INIT");
                            }

                            if (null != ((HashMap) (value)).get("LOG_OUTPUT_LIVE_VIEW")) {
                                logOutParam.mLiveView = (int) ((HashMap) (value)).get("LOG_OUTPUT_LIVE_VIEW");
                            }

                            // direction 1 writes the log to a file in the cache directory
                            if (1 == logOutParam.mDirection) {
                                logOutParam.mLogFilePath = eosCore.context.getCacheDir().getPath() + "/aesdklog.txt";

                                File logFile = new File(logOutParam.mLogFilePath);
                                if (!logFile.exists()) {
                                    // Creates the cache directory if it is missing, so the SDK can
                                    // create the file there.
                                    logFile.getParentFile().mkdirs();
                                }
                            }
                            SdkException.throwIfError(SDK.SetLogDestination(logOutParam));
                        }
                    }
                    break;
                    case 268435457: {
                        // Deleting needs the log file to exist; otherwise the result is
                        // EOS_ERR_FILE_NOT_FOUND.
                        File file = new File(eosCore.context.getCacheDir().getPath() + "/aesdklog.txt");
                        SdkException.throwIfConditionMet(!file.exists(), new CameraErrorCode(EOSError.EOS_ERR_FILE_NOT_FOUND));
                        SdkException.throwIfError(SDK.DeleteLogFile(file.getPath()));
                    }
                    break;
                    case 268435458: {
                        SdkException.throwIfConditionMet(value == null, new CameraErrorCode(268435457));
                        File sourceFile = new File(eosCore.context.getCacheDir().getPath() + "/aesdklog.txt");
                        SdkException.throwIfConditionMet((!sourceFile.exists()), new CameraErrorCode(EOSError.EOS_ERR_FILE_NOT_FOUND));

                        // value is the destination path; its parent directories are created when
                        // the file does not exist yet.
                        File destinationFile = new File((String) value);
                        if (!destinationFile.exists()) {
                            destinationFile.getParentFile().mkdirs();
                        }

                        FileChannel sourceChannel = null;
                        FileChannel destChannel = null;
                        try {
                            sourceChannel = new FileInputStream(sourceFile).getChannel();
                            destChannel = new FileOutputStream(destinationFile).getChannel();
                            // A FileNotFoundException or IOException sets the matching error code,
                            // and both channels are closed in finally whatever happens.
                            sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
                        } catch (FileNotFoundException ex) {
                            result = new CameraErrorCode(EOSError.EOS_ERR_FILE_NOT_FOUND);
                        } catch (IOException ex) {
                            result = new CameraErrorCode(EOSError.EOS_ERR_FILE_IO_ERROR);
                        } finally {
                            if (sourceChannel != null) {
                                try {
                                    sourceChannel.close();
                                } catch (IOException ex) {
                                }
                            }

                            if (destChannel != null) {
                                try {
                                    destChannel.close();
                                } catch (IOException ex) {
                                }
                            }
                        }
                    }
                    break;
                    case 268435459: {
                        if (null != value) {
                            // The field is updated only after the SDK accepts the value, because
                            // throwIfError runs first; the same holds for wirelessConnectMode
                            // below.
                            SdkException.throwIfError(SDK.EdsSetOption(0, (int) value, null));
                            eosCore.sdkOptionValue = (int) value;
                        }
                    }
                    break;
                    case 268435460: {
                        if (null != value) {
                            SdkException.throwIfError(SDK.EdsWirelessConnectMode((int) value));
                            eosCore.wirelessConnectMode = (int) value;
                        }
                    }
                    break;
                    // pairingEnabled is only stored; it reaches the camera through the
                    // directConnect field of the next connect command.
                    case 268435461: {
                        if (null != value) {
                            eosCore.pairingEnabled = (boolean) value;
                        }
                    }
                    break;
                    case 268435462: {
                        if (null != value) {
                            // SDK options 1 and 2 are passed through without being kept on the
                            // core.
                            SdkException.throwIfError(SDK.EdsSetOption(1, (int) value, null));
                        }
                    }
                    break;
                    case 268435463: {
                        if (null != value) {
                            SdkException.throwIfError(SDK.EdsSetOption(2, (int) value, null));
                        }
                    }
                    break;
                    case 268435464:
                        if (null != value) {
                            eosCore.connDevInfo = (ImageLinkService.ConnDevInfo) value;
                        }
                        break;
                    case 268435465:
                        if (null != value) {
                            eosCore.cameraDetectFlag = (boolean) value;
                        }
                        break;
                    case 268435466:
                        if (null != value) {
                            eosCore.suspendFlag = (boolean) value;
                        }
                        break;
                    case 268435467:
                        if (null != value) {
                            eosCore.subHandlerEnabled = (boolean) value;
                            // The thread is created only once. Turning the flag off later leaves
                            // it running but makes isSubHandlerReady false, and either change
                            // takes effect at the next init.
                            if (eosCore.subHandlerEnabled && eosCore.subHandlerThread == null) {
                                eosCore.subHandlerThread = new HandlerThread("SubHandlerThread");
                                eosCore.subHandlerThread.start();
                            }
                        }
                        break;
                    case 268435468:
                        if (null != value) {
                            eosCore.liveViewFlag = (boolean) value;
                        }
                        break;
                    case 268435469:
                        // This case has no null check, so a null value fails the unboxing and
                        // returns ERROR_INTERNAL.
                        eosCore.eventLogFlag = (boolean) value;
                        break;
                    default:
                        result = CameraErrorCode.ERROR_INVALID_ARGUMENT;
                }
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.ERROR_INTERNAL;
        }

        return result;
    }

    /** Writes msg to the SDK's user log (old API name of outputUserLog). */
    public final void outputLog(String msg) {
        outputUserLog(msg);
    }

    /**
     * A null message or an SDK failure is dropped without a report.
     */
    public static void outputUserLog(String msg) {

        try {
            SdkException.throwIfConditionMet(msg == null, new CameraErrorCode(268435457));
            SDK.OutputUserLog(msg);

        } catch (Exception e) {
        }
    }

    public static void outputUserLogEx(String msg, int loglevel) {

        try {
            SdkException.throwIfConditionMet(false, new CameraErrorCode(268435457));
            SdkException.throwIfConditionMet(msg == null, new CameraErrorCode(268435457));

            // The integer level is mapped through EnumCodes.toLogLevel, and every message carries
            // the "CCV2<APP>" tag.
            SDK.OutputUserLogEx(EnumCodes.toLogLevel(loglevel), "CCV2<APP>", msg);

        } catch (Exception e) {
        }
    }

    /**
     * Asks camera whether it runs in limited (remote-restricted) mode, camera support kind 3; the
     * answer lands in camera.limitedMode. The result only says whether the query was queued.
     */
    public final CameraErrorCode checkRemoteMode(EOSCamera camera) {
        try {
            // A null or disconnected camera gives NOT_CONNECTED without queueing anything.
            SdkException.throwIfConditionMet(camera == null || !camera.connected, CameraErrorCode.NOT_CONNECTED);
            CameraSupportQuery query = new CameraSupportQuery(camera);
            query.retryCount = 2;
            query.listener = new CameraEventHandler2(camera, new CameraEventListener(camera, 0), query);
            TaskQueue.instance.enqueue(query);
            return CameraErrorCode.SUCCESS;
        } catch (SdkException e) {
            return e.error;
        }
    }

    // ---- old API (EOSError callers) ----
    // The older screens call these names; they hand on to the members above, to EOSBLEAdapter for
    // the Bluetooth cameras, and report EOSErrors.

    /**
     * Cameras made known by addCameraList (found over BLE or NFC), listed after the detected ones.
     */
    public final ArrayList<Map<String, Object>> addedCameras = new ArrayList<>();

    public boolean isInitialized() {
        return started;
    }

    /**
     * Applies the setting and converts the CameraErrorCode into an EOSError.
     */
    public static EOSError setOption(int option, Object value) {
        return EOSCamera.toEOSError(applySetting(option, value));
    }

    public static int getIsSupportCamera(int usbId) {
        return isCameraSupported(usbId);
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getDetectCameraList() {
        // The result is the fresh list of copies from getDetectedCameras, so adding to it does not
        // touch cameraList. The hand-added maps follow the detected ones and are shared, not
        // copied.
        List<Map<String, Object>> list = (List<Map<String, Object>>) getDetectedCameras();
        synchronized (addedCameras) {
            list.addAll(addedCameras);
        }
        return list;
    }

    /**
     * A camera known by its MAC address, IP address, access point and model name, added to the
     * detected list.
     */
    public void addCameraList(String macAddress, String ipAddress, String ssid, String modelName) {
        HashMap<String, Object> info = new HashMap<>();
        // The IP address also fills the MAC key when the MAC address is null. Duplicates are not
        // checked, so repeated calls add repeated entries.
        info.put("EOS_DETECT_CAMERA_MAC_ADDRESS", macAddress != null ? macAddress : ipAddress);
        info.put("EOS_DETECT_CAMERA_IP_ADDRESS", ipAddress);
        info.put("EOS_DETECT_CAMERA_SSID", ssid);
        info.put("EOS_DETECT_CAMERA_NAME", modelName);
        synchronized (addedCameras) {
            addedCameras.add(info);
        }
    }

    public EOSError connectCamera(String identifier, boolean synchronous, EOSCamera.EOSCompleteOperation operation) {
        // EOSCommandProcessor runs before the connect, and the old-style completion is converted
        // into the state that connect expects.
        EOSCommandProcessor.getInstance().execute();
        return EOSCamera.toEOSError(connect(identifier, synchronous, EOSCamera.toCompletion(operation)));
    }

    public EOSError disconnectCamera(EOSCamera camera, int mode) {
        // Converts the result of disconnectCamera(EOSCamera); mode is not passed on.
        return EOSCamera.toEOSError(disconnectCamera(camera));
    }

    /**
     * Whether the core looks for Wi-Fi cameras.
     */
    public boolean isSearchCamera() {
        return suspendState.get();
    }

    /**
     * Goes through setSuspended, so the call is ignored before init.
     */
    public void searchCamera(boolean search) {
        setSuspended(search);
    }

    /**
     * The USB product id of a model; ImageLink cameras take it from their model table.
     */
    public int getProductId(int modelId, EOSCamera.EOSCameraType type) {
        // ImageLink cameras take the id from their model table, and all others ask the SDK, which
        // gives 0 when it knows no id.
        if (type == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
            return IMLCamera.IML_CameraModel.valueUsbId(modelId);
        }
        SDK.ObjectContainer container = new SDK.ObjectContainer();
        SDK.EdsGetDeviceUsbProductID(modelId, container);
        return container.getObject() != null ? container.getInt() : 0;
    }

    /**
     * The GUID this phone gives ImageLink cameras.
     */
    public UUID getIMLInitiatorGUID() {
        // The host data is refreshed from context first, and index 1 holds the UUID string.
        // Without it the core's initiatorGuid is used, and UUID.fromString fails when that is
        // null.
        IMLUtil.setHostData(context);
        String uuid = IMLUtil.getHostData()[1];
        return uuid != null ? UUID.fromString(uuid) : getInitiatorGUID();
    }

    public boolean isSupportBleFunc() {
        return EOSBLEAdapter.getInstance().isSupportBleFunc(context);
    }

    public EOSError initializeBle(String applicationName) {
        EOSBLEAdapter adapter = EOSBLEAdapter.getInstance();
        // The adapter's handler runs on the same looper as the core's events. The application name
        // is set whatever the result, and a non-zero code becomes an SDK-type EOSError carrying
        // that code.
        int result = adapter.initialize(context, new Handler(getLooper()));
        adapter.setApplicationName(applicationName);
        return result == 0 ? EOSError.NOERR : new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, result);
    }

    public void searchBleCamera(boolean search) {
        // Starts or stops the BLE scan in EOSBLEAdapter.
        EOSBLEAdapter.getInstance().scan(search);
    }

    public void setConstantSearchMode(boolean constant) {
        EOSBLEAdapter.getInstance().setConstantSearchMode(constant);
    }

    public ArrayList<EOSBLECamera> getDetectBleCameraList() {
        return EOSBLEAdapter.getInstance().getDetectBleCameraList();
    }

    public ArrayList<EOSBLECamera> getConnectBleCameraList() {
        return EOSBLEAdapter.getInstance().getConnectBleCameraList();
    }

    public EOSBLECamera getConnectedBleCamera(String cameraId) {
        return EOSBLEAdapter.getInstance().getConnectedBleCamera(cameraId);
    }

    /**
     * Starts connecting; operation gets the outcome. A camera that cannot be connected now (not
     * initialized, no address, already connecting) gives SEQUENCEERROR.
     */
    public EOSError connectBleCamera(EOSBLECamera camera, EOSBLECamera.EOSBLECompleteOperation operation) {
        // A null camera gives PARAMERROR. Otherwise the completion is attached before the attempt,
        // so it is in place for any outcome the adapter reports.
        if (camera == null) {
            return EOSError.PARAMERROR;
        }
        camera.setConnectionComplete(operation);
        return EOSBLEAdapter.getInstance().connectBleCamera(camera) ? EOSError.NOERR : EOSError.SEQUENCEERROR;
    }
    // ---- end of old API ----
}
