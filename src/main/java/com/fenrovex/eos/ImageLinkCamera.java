/*
 * Connects to a camera over the image-link service and exposes it through the EOSCamera interface,
 * with an optional native SDK session opened by openSession. connect and connectWithDevInfo
 * install the event listener and send a connect command through ImageLinkManager. They then poll
 * the usecase status until it reads 1 and build a single storage volume from the capabilities
 * table. After that they derive modelId from vendExtVer, reset the cache directories and start
 * EOSManager. Most operations build a command object and either wait on TaskQueue for its result
 * or enqueue it and return NO_ERROR at once. Three lock, condition and busy-flag triples hand
 * control between threads, and each flag starts true, so the first wait blocks until the matching
 * release or setOption runs.
 */
package com.fenrovex.eos;

import android.os.Handler;

import ble.CameraModelCodes;
import enums.EnumCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class ImageLinkCamera extends EOSCamera {

    /**
     * connect and connectWithDevInfo pass each name here to rm -R under the files directory, then
     * create each one under the cache directory.
     */
    public static final String[] CACHE_DIR_NAMES = {"EOSThumbImage", "EOSImage", "IMLPushImage", "IMLPushThumbImage"};
    /**
     * Starts true, so the first acquireCommandLock blocks until setOption clears it. Each acquire
     * sets it back to true, so every setOption call lets at most one waiter through.
     */
    public boolean commandBusy = true;
    public final ReentrantLock commandLock = new ReentrantLock();
    public final Condition commandCondition = commandLock.newCondition();
    public ImageLinkService.ConnDevInfo connDevInfo = null;
    public final EventListener2 eventListener = new EventListener2(this);
    /**
     * Starts true. getEstimatedTranscodeSize waits on it unless skipFirstLock is set, and
     * releaseFirstLock clears it.
     */
    public boolean firstLockBusy = true;
    public final ReentrantLock firstLock = new ReentrantLock();
    public final Condition firstLockCondition = this.firstLock.newCondition();
    public FileOutputStream fileOutput = null;
    public boolean isNativeSdk = false;
    /**
     * The usecase mode as EOSUsecaseMode ordinal plus one (getUcMode/setUcMode). Starts at 8
     * (none), and disconnect() puts it back to 8. connect() waits for 1 (neutral), and
     * loadClassFor() treats 2 (object push) as the push case. getStatus and setStatus take this
     * object's monitor.
     */
    public int status = 8;
    /**
     * Keys are strings such as IML_CAPABILITYPUSH_CARDPROTECT. Every reader casts the value to
     * Integer, so a value of another type throws ClassCastException at the read.
     */
    public final Hashtable capabilities = new Hashtable();
    public final LinkedList cameraList = new LinkedList();
    public final CommandHandler taskPool = new CommandHandler(3);
    /**
     * Starts true, so the first acquireTransferLock blocks until releaseTransferLock runs.
     */
    public boolean transferBusy = true;
    public final ReentrantLock transferLock = new ReentrantLock();
    public final Condition transferCondition = this.transferLock.newCondition();
    /**
     * When true, getEstimatedTranscodeSize reads the size without waiting on firstLock.
     */
    public boolean skipFirstLock = false;
    public String ipAddress = null;
    public String uuid = null;
    public String vendExtVer = null;
    /**
     * Keys have the form "Key_ImageSize_<objectId>" and values are Long. getEstimatedTranscodeSize
     * returns 0 for a missing key.
     */
    public final ConcurrentHashMap imageSizes = new ConcurrentHashMap();
    /**
     * getCameraDateTime returns whatever this holds after its task finishes, which is null if
     * nothing has set it.
     */
    public Date captureDate = null;
    /**
     * setOption moves this to 2 when busy is false, and from then on ignores further calls.
     * getEstimatedTranscodeSize returns null while it is 2. A busy call changes 1 to 0.
     */
    public Integer connState = Integer.valueOf(0);

    public boolean supportsTethering() {
        return false;
    }

    /**
     * Reads three string entries from the detection map. A missing key leaves the field null, and
     * a value that is not a String throws ClassCastException.
     */
    public ImageLinkCamera(HashMap map) {
        super(map);
        this.uuid = (String) map.get("EOS_DETECT_CAMERA_UUID");
        this.vendExtVer = (String) map.get("EOS_DETECT_CAMERA_VENDEXTVER");
        this.ipAddress = (String) map.get("EOS_DETECT_CAMERA_IP_ADDRESS");
    }

    /**
     * Copies each ConnDevInfo value only when it is non-null, so a null value keeps the field's
     * default. vendExtVer is guarded only on getDevSrvInfo and can still be set to null. With a
     * null connDevInfo every field keeps its default, and connectWithDevInfo then fails with
     * ERROR_COMMON_1.
     */
    public ImageLinkCamera(ImageLinkService.ConnDevInfo connDevInfo) {
        super(null);
        this.connDevInfo = connDevInfo;
        if (this.connDevInfo != null) {
            if (this.connDevInfo.getModelName() != null) {
                this.cameraName = this.connDevInfo.getModelName();
            }
            if (this.connDevInfo.getHostName() != null) {
                this.nickName = this.connDevInfo.getHostName();
            }
            if (this.connDevInfo.getTargetId() != null) {
                this.uuid = this.connDevInfo.getTargetId();
            }
            if (this.connDevInfo.getDevSrvInfo() != null) {
                this.vendExtVer = this.connDevInfo.getDevSrvInfo().getVendExtVer();
            }
            if (this.connDevInfo.getIpAddr() != null) {
                this.ipAddress = this.connDevInfo.getIpAddr();
            }
        }
    }

    @Override
    public CameraErrorCode updateVolumes() {
        // This does nothing while volumes is non-null. disconnect() nulls it, so the next connect
        // rebuilds it from the capabilities held at that time.
        if (this.volumes == null) {
            SDK.VolumeInfo volumeInfo = new SDK.VolumeInfo();
            volumeInfo.mVolumeLabel = "SD";
            // Access starts at 2 and becomes 0 only when CARDPROTECT is exactly 1. A missing key
            // or any other value keeps 2.
            volumeInfo.mAccess = 2;
            Integer num = (Integer) this.capabilities.get("IML_CAPABILITYPUSH_CARDPROTECT");
            if (num != null && num.intValue() == 1) {
                volumeInfo.mAccess = 0;
            }
            StorageVolume storageVolume = new StorageVolume(65537, 0L);
            storageVolume.updateFromVolumeInfo(volumeInfo);
            LinkedList linkedList = new LinkedList();
            this.volumes = linkedList;
            linkedList.add(storageVolume);
        }
        return CameraErrorCode.NO_ERROR;
    }

    public boolean openSession() {
        CameraErrorCode cameraErrorCode;
        long listRef = 0L;
        long cameraHandle = 0L;
        try {
            SDK.ObjectContainer objectContainer = new SDK.ObjectContainer();
            SdkException.throwIfError(SDK.EdsGetCameraList(objectContainer));
            listRef = objectContainer.getLong();
            SdkException.throwIfError(SDK.EdsGetChildCount(listRef, objectContainer));
            int count = objectContainer.getInt();
            // Each pass overwrites cameraHandle, so after the loop it holds the handle at the last
            // index. With zero children it stays 0 and the not-found error below is thrown.
            for (int index = 0; index < count; index++) {
                SdkException.throwIfError(SDK.EdsGetChildAtIndex(listRef, index, objectContainer));
                cameraHandle = objectContainer.getLong();
            }
            if (cameraHandle == 0L) {
                CameraErrorCode notFound = new CameraErrorCode(268435711);
                SdkException exception = new SdkException(notFound.toString());
                exception.error = notFound;
                throw exception;
            }
            // Once the handle is stored here, the finally block no longer releases it, even if a
            // later step throws.
            this.cameraRef = cameraHandle;
            SdkException.throwIfError(SDK.EdsSetPropertyData(cameraHandle, 16777216, 8929, 9, 3155));
            // Handlers are registered before the session opens. closeSession() and disconnect() remove
            // them by passing a null method name.
            SdkException.throwIfError(SDK.EdsSetPropertyEventHandler(cameraHandle, 256, "com/fenrovex/eos/EOSCamera", "handlePropertyEvent", this));
            SdkException.throwIfError(SDK.EdsSetObjectEventHandler(cameraHandle, 512, "com/fenrovex/eos/EOSCamera", "handleObjectEvent", this));
            SdkException.throwIfError(SDK.EdsSetCameraStateEventHandler(cameraHandle, 768, "com/fenrovex/eos/EOSCamera", "handleCameraStateEvent", this));
            SdkException.throwIfError(SDK.EdsOpenSession(cameraHandle));
            // modelId is replaced only when the read returns 0. Otherwise it keeps its earlier
            // value.
            if (SDK.EdsGetPropertyData(cameraHandle, 16777217, 0, objectContainer) == 0) {
                this.modelId = (Integer) objectContainer.getObject();
            }
            // Setting this makes findCommandClass and loadClassFor use class names unchanged, and
            // makes setProperty use SetPropertyTask.
            this.isNativeSdk = true;
            cameraErrorCode = CameraErrorCode.NO_ERROR;
        } catch (SdkException e) {
            cameraErrorCode = e.error;
        } catch (Exception e) {
            cameraErrorCode = CameraErrorCode.ERROR_COMMON_5;
        } finally {
            // The handle is released only while cameraRef is still 0, that is, when the method
            // failed before storing it. The list is always released once obtained.
            if (this.cameraRef == 0L && cameraHandle != 0L) {
                SDK.EdsRelease(cameraHandle);
            }
            if (listRef != 0L) {
                SDK.EdsRelease(listRef);
            }
        }
        return cameraErrorCode == CameraErrorCode.NO_ERROR;
    }

    public boolean closeSession() {
        CameraErrorCode cameraErrorCode = CameraErrorCode.NO_ERROR;
        try {
            // Live view frames and every queued command are stopped before the handlers are
            // removed and the session closed.
            EvfFrameThread.INSTANCE.resetState();
            TaskQueue.instance.cancelCommands(EnumSet.of(CommandType.CommandALL));
            if (this.cameraRef != 0) {
                SDK.EdsSetPropertyEventHandler(this.cameraRef, 256, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsSetObjectEventHandler(this.cameraRef, 512, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsSetCameraStateEventHandler(this.cameraRef, 768, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsCloseSession(this.cameraRef);
                SDK.EdsRelease(this.cameraRef);
                // This path marks the closed state with -1, while disconnect() uses 0.
                this.cameraRef = -1;
            }
            this.isNativeSdk = false;
            EOSCore.applySetting(268435461, false);
            // These are the same four ids as isSpecialModel. For them the setting 268435462 is
            // left unchanged.
            boolean specialModel = this.modelId == 58851328 || this.modelId == 59047936 || this.modelId == 59965440 || this.modelId == 60096512;
            if (!specialModel) {
                EOSCore.applySetting(268435462, 0);
            }
            // Only this last call's result decides the return value. The earlier applySetting
            // results are not checked.
            cameraErrorCode = EOSCore.applySetting(268435463, 0);
        } catch (SdkException e) {
            cameraErrorCode = e.error;
        } catch (Exception e) {
            cameraErrorCode = CameraErrorCode.ERROR_COMMON_5;
        }
        boolean result = true;
        if (cameraErrorCode != CameraErrorCode.NO_ERROR) {
            result = false;
        }
        return result;
    }

    public CameraErrorCode connectWithDevInfo() {
        CameraErrorCode cameraErrorCode;
        ImageLinkManager imageLinkManager = ImageLinkManager.instance;
        // The listener is installed before the command is sent, so events that arrive during the
        // connect reach it. disconnect() clears it again.
        imageLinkManager.eventListener = this.eventListener;
        try {
            // A second call while connected throws ERROR_COMMON_3. The catch below then runs
            // disconnect(), which ends the existing connection.
            SdkException.throwIfConditionMet(this.connected, CameraErrorCode.ERROR_COMMON_3);
            SdkException.throwIfNullWithError(CameraErrorCode.ERROR_COMMON_1, this.connDevInfo);
            this.connected = false;
            // Command 6 carries connDevInfo, while connect() sends command 4 with the uuid. A
            // nonzero return value becomes the error code.
            int sendCommand = imageLinkManager.sendCommand(6, this.connDevInfo, new PassThroughResponseListener(), null);
            SdkException.throwIfConditionMet(sendCommand != 0, new CameraErrorCode(sendCommand));
            // The loop ends only after another thread calls setStatus(1), and it has no timeout.
            // An interrupt during sleep reaches the generic catch, which returns ERROR_COMMON_5
            // and runs disconnect().
            while (getStatus() != 1) {
                Thread.sleep(10);
            }
            updateVolumes();
            cameraErrorCode = CameraErrorCode.NO_ERROR;
            // The connect trigger (property 16778755) is 1 when bit 0 of CUSTOMMODE is set, else 0.
            setPropertyValue(16778755, 0);
            Integer num = (Integer) this.capabilities.get("IML_CAPABILITYPUSH_CUSTOMMODE");
            if (num != null && (num.intValue() & 1) != 0) {
                setPropertyValue(16778755, 1);
            }
            // Marks the link as open without a native handle. openSession later replaces this with
            // a real handle.
            this.cameraRef = -1L;
            this.connected = true;
            if (this.vendExtVer != null) {
                // At least four '-'-separated parts are needed, and part 2 is read as hex. For
                // example, "a-b-1F-c" gives 31, and "FFFFFFFF" gives -1 after the int cast. A
                // non-hex part throws into the generic catch, so the result is ERROR_COMMON_5 and
                // disconnect() runs with connected already true.
                String[] split = this.vendExtVer.split("-", 0);
                if (3 < split.length) {
                    int strtoul = (int) Long.parseLong(split[2], 16);
                    int code = CameraModelCodes.codeForVendorId(strtoul);
                    if (code != 0) {
                        this.modelId = CameraModelCodes.modelIdForCode(code);
                    }
                }
            }
            Runtime runtime = Runtime.getRuntime();
            // Runtime.exec starts the rm process and does not wait for it to finish. Each
            // directory has its own catch, so one failure does not skip the remaining names.
            for (String dirName : CACHE_DIR_NAMES) {
                try {
                    File file = new File(EOSCore.instance.context.getFilesDir(), dirName);
                    if (file.exists()) {
                        runtime.exec("rm -R " + file.getPath());
                    }
                } catch (Exception e) {
                }
            }
            // Creation happens in the cache directory, not the files directory cleaned above.
            // mkdir creates only the last path level.
            for (String dirName : CACHE_DIR_NAMES) {
                try {
                    File cacheDir = new File(EOSCore.instance.context.getCacheDir(), dirName);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdir();
                    }
                } catch (Exception e) {
                }
            }
            EOSCore eosCore = EOSCore.instance;
            this.imageDir = eosCore.context.getFilesDir().getPath() + "/EOSImage";
            this.secondImageDir = eosCore.context.getFilesDir().getPath() + "/EOSImageSecond";
            // This runs last, so EOSManager starts only after every earlier step has succeeded.
            // disconnect() calls EOSManager.shutdown.
            EOSManager.initialize(this);
        } catch (SdkException e) {
            cameraErrorCode = e.error;
            // disconnect() tears down only when connected is true. If the failure came earlier, the
            // check below zeroes cameraRef instead.
            disconnect();
        } catch (Exception e) {
            cameraErrorCode = CameraErrorCode.ERROR_COMMON_5;
            disconnect();
        }
        if (!this.connected) {
            this.cameraRef = 0;
        }
        return cameraErrorCode;
    }

    /**
     * Follows the same steps as connectWithDevInfo, but identifies the camera by uuid with command
     * 4 and installs DefaultResponseListener2. It does not check connDevInfo, so a null uuid is
     * sent as it is.
     */
    @Override
    public CameraErrorCode connect() {
        CameraErrorCode cameraErrorCode;
        ImageLinkManager imageLinkManager = ImageLinkManager.instance;
        imageLinkManager.eventListener = this.eventListener;
        try {
            // As in connectWithDevInfo, a call while already connected fails here and the catch
            // then runs disconnect().
            SdkException.throwIfConditionMet(this.connected, CameraErrorCode.ERROR_COMMON_3);
            this.connected = false;
            // The camera is identified by uuid. disconnect() nulls it, so it must be set again before
            // reconnecting.
            int sendCommand = imageLinkManager.sendCommand(4, this.uuid, new DefaultResponseListener2(), null);
            SdkException.throwIfConditionMet(sendCommand != 0, new CameraErrorCode(sendCommand));
            // This wait also has no timeout and ends only when the status becomes 1.
            while (getStatus() != 1) {
                Thread.sleep(10);
            }
            updateVolumes();
            cameraErrorCode = CameraErrorCode.NO_ERROR;
            setPropertyValue(16778755, 0);
            Integer num = (Integer) this.capabilities.get("IML_CAPABILITYPUSH_CUSTOMMODE");
            if (num != null && (num.intValue() & 1) != 0) {
                setPropertyValue(16778755, 1);
            }
            this.cameraRef = -1L;
            this.connected = true;
            if (this.vendExtVer != null) {
                String[] split = this.vendExtVer.split("-", 0);
                if (3 < split.length) {
                    int strtoul = (int) Long.parseLong(split[2], 16);
                    int code = CameraModelCodes.codeForVendorId(strtoul);
                    if (code != 0) {
                        this.modelId = CameraModelCodes.modelIdForCode(code);
                    }
                }
            }
            Runtime runtime = Runtime.getRuntime();
            for (String dirName : CACHE_DIR_NAMES) {
                try {
                    File file = new File(EOSCore.instance.context.getFilesDir(), dirName);
                    if (file.exists()) {
                        runtime.exec("rm -R " + file.getPath());
                    }
                } catch (Exception e) {
                }
            }
            for (String dirName : CACHE_DIR_NAMES) {
                try {
                    File cacheDir = new File(EOSCore.instance.context.getCacheDir(), dirName);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdir();
                    }
                } catch (Exception e) {
                }
            }
            EOSCore eosCore = EOSCore.instance;
            this.imageDir = eosCore.context.getFilesDir().getPath() + "/EOSImage";
            this.secondImageDir = eosCore.context.getFilesDir().getPath() + "/EOSImageSecond";
            EOSManager.initialize(this);
        } catch (SdkException e) {
            cameraErrorCode = e.error;
            disconnect();
        } catch (Exception e) {
            cameraErrorCode = CameraErrorCode.ERROR_COMMON_5;
            disconnect();
        }
        if (!this.connected) {
            this.cameraRef = 0;
        }
        return cameraErrorCode;
    }

    /**
     * Holds this object's monitor, the same one getStatus and setStatus use, so the status reset
     * and teardown do not interleave with status reads. The identity fields, status, settings and
     * EOSManager are reset even when not connected.
     */
    @Override
    public void disconnect() {
        synchronized (this) {
            ImageLinkManager imageLinkManager = ImageLinkManager.instance;
            imageLinkManager.eventListener = null;
            this.uuid = null;
            this.vendExtVer = null;
            setStatus(8);
            EOSCore.applySetting(268435461, false);
            EOSCore.applySetting(268435462, 0);
            EOSCore.applySetting(268435463, 0);
            EOSManager.shutdown();
            // Native handlers, the session and ctgInfoRef are released only when a connection was
            // made.
            if (this.connected) {
                try {
                    EvfFrameThread.INSTANCE.resetState();
                    TaskQueue.instance.cancelCommands(EnumSet.of(CommandType.CommandALL));
                    if (this.volumes != null) {
                        this.volumes.clear();
                        this.volumes = null;
                    }
                    if (this.cameraRef != 0) {
                        SDK.EdsSetPropertyEventHandler(this.cameraRef, 256, "com/fenrovex/eos/EOSCamera", null, this);
                        SDK.EdsSetObjectEventHandler(this.cameraRef, 512, "com/fenrovex/eos/EOSCamera", null, this);
                        SDK.EdsSetCameraStateEventHandler(this.cameraRef, 768, "com/fenrovex/eos/EOSCamera", null, this);
                        SDK.EdsCloseSession(this.cameraRef);
                        SDK.EdsRelease(this.cameraRef);
                        this.cameraRef = 0;
                    }
                    this.connected = false;
                    if (this.ctgInfoRef != 0) {
                        SDK.EdsRelease(this.ctgInfoRef);
                        this.ctgInfoRef = 0;
                    }
                    // The finally below clears connected even when a release call throws. The
                    // exception itself is swallowed.
                    this.itemDatabase = null;
                } catch (Exception e) {
                } finally {
                    this.connected = false;
                }
            }
        }
    }

    @Override
    public int getConnectionType() {
        return 3;
    }

    @Override
    public int getTypeOfResizeType() {
        return 1;
    }

    /**
     * Returns 3 only for three of the four special-model ids, 58851328 being the exception, and 1
     * for every other model.
     */
    public int getDefaultMode() {
        return (this.modelId == 59047936 || this.modelId == 59965440 || this.modelId == 60096512) ? 3 : 1;
    }

    @Override
    public int getTypeOfUserHadlingLvOnOff() {
        return 0;
    }

    /**
     * Reading under the monitor lets the polling loops in connect see writes made by other
     * threads.
     */
    public int getStatus() {
        int currentStatus;
        synchronized (this) {
            currentStatus = this.status;
        }
        return currentStatus;
    }

    public void setStatus(int status) {
        synchronized (this) {
            this.status = status;
        }
    }

    /**
     * Status 1 maps to values()[0]. Any status below 1, or larger than the number of constants,
     * throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public EOSUsecaseMode getUcMode() {
        return EOSUsecaseMode.values()[getStatus() - 1];
    }

    @Override
    public void setUcMode(EOSUsecaseMode mode) {
        setStatus(mode.ordinal() + 1);
    }

    @Override
    public boolean isSupportedModel() {
        // Every modelId except this one counts as supported, including an unset default.
        return this.modelId != 54788096;
    }

    @Override
    public boolean isSpecialModel() {
        return this.modelId == 58851328 || this.modelId == 59047936 || this.modelId == 59965440 || this.modelId == 60096512;
    }

    @Override
    public boolean getIsSupportResizeDownload() {
        return true;
    }

    /**
     * Fourteen ids are listed, and they match the models that isImageFormat gives the movie-mode
     * exemption or the 5-hour limit.
     */
    @Override
    public boolean getIsSupportTranscodeTransfer() {
        return this.modelId == 54525952 || this.modelId == 54788096 || this.modelId == 55836672 || this.modelId == 55902208 || this.modelId == 56688640 || this.modelId == 56885248 || this.modelId == 57016320 || this.modelId == 57999360 || this.modelId == 58195968 || this.modelId == 58261504 || this.modelId == 58851328 || this.modelId == 59047936 || this.modelId == 59965440 || this.modelId == 60096512;
    }

    @Override
    public boolean getIsSupportSetRating() {
        return false;
    }

    @Override
    public boolean isDisplayModeSupported() {
        return this.modelId == 56688640 || this.modelId == 56885248 || this.modelId == 57016320 || this.modelId == 57081856 || this.modelId == 57671680 || this.modelId == 57999360 || this.modelId == 58195968 || this.modelId == 58261504 || this.modelId == 58720256 || this.modelId == 58851328 || this.modelId == 58916864 || this.modelId == 59047936 || this.modelId == 59244544 || this.modelId == 59965440 || this.modelId == 60096512;
    }

    @Override
    public boolean getIsSupportPushTransfer() {
        return true;
    }

    /**
     * Returns true only when GROUPTYPE is exactly 1. A missing key gives false.
     */
    @Override
    public boolean getIsSupportCreativeShot() {
        Integer num = (Integer) this.capabilities.get("IML_CAPABILITYPUSH_GROUPTYPE");
        return num != null && num.intValue() == 1;
    }

    @Override
    public boolean isImageFormat(CameraItem cameraItem) {
        EosFormat mp4Format = EosFormat.EOS_FORMAT_MP4;
        EosFormat movFormat = EosFormat.EOS_FORMAT_MOV;
        EosFormat format = cameraItem.format;
        // These formats are rejected for every model before the model switch is checked.
        if (format == EosFormat.EOS_FORMAT_UNKNOWN || format == EosFormat.EOS_FORMAT_CR2 || format == EosFormat.EOS_FORMAT_CRW || format == EosFormat.EOS_FORMAT_AVI) {
            return false;
        }
        int objectKind;
        switch (this.modelId) {
            case 53870592:
            case 54067200:
                // For these two models only MOV movies are checked against a 2-hour limit, and MP4
                // always passes.
                return format != movFormat || isWithinHours(cameraItem.getMovieDuration(), 2);
            case 54001664:
            case 54042624:
            case 54657024:
            case 54919168:
            case 54984704:
            case 55115776:
            case 56098816:
            case 56164352:
            case 56623104:
            case 57081856:
            case 57671680:
            case 58720256:
                // Here both MP4 and MOV movies must be at most 2 hours long.
                return (format != mp4Format && format != movFormat) || isWithinHours(cameraItem.getMovieDuration(), 2);
            case 54525952:
            case 54788096:
                if (format != mp4Format && format != movFormat) {
                    return true;
                }
                // movieMode is read under the item's monitor. A movie whose mode equals 16777227
                // passes without any duration check.
                synchronized (cameraItem) {
                    objectKind = cameraItem.movieMode;
                }
                if (objectKind == 16777227) {
                    return true;
                }
                return isWithinHours(cameraItem.getMovieDuration(), 2);
            case 55836672:
            case 55902208:
            case 56688640:
            case 56885248:
            case 57016320:
            case 57999360:
            case 58195968:
            case 58261504:
                if (format != mp4Format && format != movFormat) {
                    return true;
                }
                synchronized (cameraItem) {
                    objectKind = cameraItem.movieMode;
                }
                if (objectKind == 16777227) {
                    return true;
                }
                // The limit is 5 hours. For example, an MP4 of "03:00:00" gives 10800 <= 18000 and
                // passes here, while the 2-hour groups reject it.
                return isWithinHours(cameraItem.getMovieDuration(), 5);
            default:
                // Unlisted models accept every format not rejected above, including movies of any
                // length.
                return true;
        }
    }

    /**
     * Stopping a transcode cancels the image downloads.
     */
    @Override
    public CameraErrorCode cancelTranscode(CameraItem cameraItem, boolean synchronous, CameraState2 cameraState2) {
        // The item and the synchronous flag are ignored, and the call always goes to startCommand
        // with 3 and true.
        return startCommand(3, true, cameraState2);
    }

    @Override
    public CameraErrorCode setProperty(AsyncResult asyncResult, boolean synchronous, CameraState2 cameraState2) {
        CameraErrorCode cameraErrorCode;
        CameraErrorCode noError = CameraErrorCode.NO_ERROR;
        try {
            // Not connected gives ERROR_COMMON_4, and a null result value gives ERROR_COMMON_1,
            // before any task is built.
            SdkException.throwIfConditionMet(!this.connected, CameraErrorCode.ERROR_COMMON_4);
            SdkException.throwIfNullWithError(CameraErrorCode.ERROR_COMMON_1, asyncResult.getResult());
            // A native session uses SetPropertyTask, and otherwise UpdateNfcDataTask carries the
            // same kind, flags and value.
            AsyncCommand setPropertyTask = this.isNativeSdk ? new SetPropertyTask(this, asyncResult.kind, asyncResult.flags, asyncResult.getResult()) : new UpdateNfcDataTask(this, asyncResult.kind, asyncResult.flags, asyncResult.getResult());
            // Kind 1296 gets one retry and every other kind gets two.
            setPropertyTask.retryCount = asyncResult.kind != 1296 ? 2 : 1;
            setPropertyTask.listener = new CameraEventHandler2(this, 20, cameraState2);
            // A synchronous call returns the task's own result. Otherwise NO_ERROR is returned at
            // once and the outcome reaches cameraState2 through the listener.
            if (synchronous) {
                return TaskQueue.instance.executeAndWait(setPropertyTask);
            }
            TaskQueue.instance.enqueue(setPropertyTask);
            return noError;
        } catch (SdkException e) {
            cameraErrorCode = e.error;
            return cameraErrorCode;
        } catch (Exception e) {
            cameraErrorCode = CameraErrorCode.ERROR_COMMON_5;
            return cameraErrorCode;
        }
    }

    @Override
    public CameraErrorCode requestProperty(int value, boolean synchronous, CameraState2 callbackAdapter) {
        try {
            // A call while disconnected queues nothing and returns ERROR_COMMON_4; changeUcMode and
            // notifyTransferResult behave the same way.
            SdkException.throwIfConditionMet(!this.connected, CameraErrorCode.ERROR_COMMON_4);
            BaseCameraCommand cameraCommand = new BaseCameraCommand(this);
            cameraCommand.retryCount = 2;
            // The result reaches callbackAdapter through CommandResultForwarder. A synchronous
            // call returns the command's code, and otherwise NO_ERROR is returned at once.
            cameraCommand.listener = new CommandResultForwarder(this, callbackAdapter, 5);
            if (synchronous) {
                return TaskQueue.instance.executeAndWait(cameraCommand);
            } else {
                TaskQueue.instance.enqueue(cameraCommand);
            }
        } catch (Exception e) {
            return e instanceof SdkException ? ((SdkException) e).error : CameraErrorCode.ERROR_COMMON_5;
        }
        return CameraErrorCode.NO_ERROR;
    }

    @Override
    public CameraErrorCode changeUcMode(EOSUsecaseMode mode, int connectionMode, boolean synchronous, CameraState2 cameraState2) {
        try {
            SdkException.throwIfConditionMet(!this.connected, CameraErrorCode.ERROR_COMMON_4);
            ImageLinkUsecaseCommand imageLinkUsecaseCommand = new ImageLinkUsecaseCommand(this);
            imageLinkUsecaseCommand.errorCode = 0;
            // The usecase command takes the mode as its ordinal plus one.
            int operationType = mode.ordinal() + 1;
            imageLinkUsecaseCommand.operationType = operationType;
            imageLinkUsecaseCommand.connectionMode = connectionMode;
            imageLinkUsecaseCommand.retryCount = 2;
            imageLinkUsecaseCommand.listener = new ModuleMatrixWriter(this, connectionMode, operationType, cameraState2);
            if (synchronous) {
                return TaskQueue.instance.executeAndWait(imageLinkUsecaseCommand);
            } else {
                TaskQueue.instance.enqueue(imageLinkUsecaseCommand);
            }
        } catch (Exception e) {
            return e instanceof SdkException ? ((SdkException) e).error : CameraErrorCode.ERROR_COMMON_5;
        }
        return CameraErrorCode.NO_ERROR;
    }

    @Override
    public Long getEstimatedTranscodeSize(CameraItem cameraItem) {
        // Returns null without waiting while connState is 2.
        if (this.connState.equals(Integer.valueOf(2))) {
            return null;
        }
        try {
            if (!this.skipFirstLock) {
                this.firstLock.lock();
                try {
                    // Each call consumes one releaseFirstLock, because the flag is set back to
                    // true after the wait.
                    while (this.firstLockBusy) {
                        this.firstLockCondition.await();
                    }
                    this.firstLockBusy = true;
                } finally {
                    this.firstLock.unlock();
                }
            }
        } catch (InterruptedException e) {
            // After an interrupt the method still goes on to read the size. The finally block has
            // already released the lock.
            e.printStackTrace();
        }
        // For objectId 42 the key is "Key_ImageSize_42". A missing entry gives 0, not null.
        String format = String.format("Key_ImageSize_%d", new Object[]{Integer.valueOf(cameraItem.objectId)});
        return Long.valueOf(this.imageSizes.get(format) != null ? ((Long) this.imageSizes.get(format)).longValue() : 0L);
    }

    @Override
    public StorageVolume findCurrentVolume() {
        if (this.volumes == null) {
            return null;
        }
        Iterator iterator = this.volumes.iterator();
        // Only the first volume is taken. With an empty list, the previous currentVolume is
        // returned unchanged.
        if (iterator.hasNext()) {
            this.currentVolume = (StorageVolume) iterator.next();
        }
        return this.currentVolume;
    }

    @Override
    public Date getCameraDateTime() {
        try {
            SdkException.throwIfConditionMet(!this.connected, CameraErrorCode.ERROR_COMMON_4);
            TimestampTask timestampTask = new TimestampTask(this);
            timestampTask.timestamp = null;
            timestampTask.retryCount = 2;
            timestampTask.listener = new GenericResponseHandler(10, this);
            // Every exception, including the not-connected check, is swallowed, so a failure
            // returns whatever captureDate already held.
            TaskQueue.instance.executeAndWait(timestampTask);
        } catch (Exception e) {
        }
        return this.captureDate;
    }

    @Override
    public CameraErrorCode notifyTransferResult(int value, boolean synchronous) {
        try {
            SdkException.throwIfConditionMet(!this.connected, CameraErrorCode.ERROR_COMMON_4);
            BaseCameraCommand cameraCommand = new BaseCameraCommand(this);
            cameraCommand.retryCount = 2;
            // The value travels to the camera through the CameraEventTask2 listener. The
            // synchronous and error handling match requestProperty.
            cameraCommand.listener = new CameraEventTask2(this, value);
            if (synchronous) {
                return TaskQueue.instance.executeAndWait(cameraCommand);
            } else {
                TaskQueue.instance.enqueue(cameraCommand);
            }
        } catch (Exception e) {
            return e instanceof SdkException ? ((SdkException) e).error : CameraErrorCode.ERROR_COMMON_5;
        }
        return CameraErrorCode.NO_ERROR;
    }

    @Override
    public void setOption(Boolean busy) {
        // A null busy throws NullPointerException when it is unboxed.
        if (!this.connState.equals(Integer.valueOf(2))) {
            if (!busy.booleanValue()) {
                // busy false moves to state 2 and posts EventRunnable(10, this) on the event
                // looper after 200 ms.
                this.connState = Integer.valueOf(2);
                new Handler(EOSCore.getEventLooper()).postDelayed(new EventRunnable(10, this), 200);
            } else if (this.connState.equals(Integer.valueOf(1))) {
                this.connState = Integer.valueOf(0);
            }
            this.commandLock.lock();
            try {
                // Both branches clear commandBusy and signal one waiter, so one acquireCommandLock
                // caller proceeds.
                this.commandBusy = false;
                this.commandCondition.signal();
            } finally {
                this.commandLock.unlock();
            }
        }
    }

    @Override
    public CameraErrorCode notifyTransferCount(int value, boolean synchronous) {
        try {
            // Only the connection is checked, and no command is sent.
            SdkException.throwIfConditionMet(!this.connected, CameraErrorCode.ERROR_COMMON_4);
        } catch (SdkException e) {
            return e.error;
        }
        return CameraErrorCode.NO_ERROR;
    }

    @Override
    public CameraErrorCode startTransferSession(int value, boolean synchronous, CameraState2 cameraState2) {
        try {
            SdkException.throwIfConditionMet(!this.connected, CameraErrorCode.ERROR_COMMON_4);
            // The callback is notified with NO_ERROR on the caller's thread before the method
            // returns, without any command being sent.
            EOSCamera.notifyCompletion(cameraState2, CameraErrorCode.NO_ERROR);
        } catch (SdkException e) {
            return e.error;
        }
        return CameraErrorCode.NO_ERROR;
    }

    @Override
    public CameraErrorCode startFileTransfer(long ref, long value, boolean synchronous, CameraState2 resultCallback) {
        CameraErrorCode noError = CameraErrorCode.NO_ERROR;
        try {
            SdkException.throwIfConditionMet(!this.connected, CameraErrorCode.ERROR_COMMON_4);
            // Unlike startTransferSession, a null callback is skipped here.
            if (resultCallback != null) {
                EOSCamera.notifyCompletion(resultCallback, noError);
            }
        } catch (SdkException e) {
            return e.error;
        }
        return noError;
    }

    // The duration is "HH:MM:SS"; its total in seconds is compared against the limit in hours.
    public static boolean isWithinHours(String duration, int limit) {
        Boolean valueOf = Boolean.valueOf(false);
        // A null value or a length other than 8 counts as within the limit, while a parse failure
        // leaves the result false. The separator characters are not checked, so "01x02y03" parses
        // like "01:02:03".
        if (duration == null || duration.length() != 8) {
            valueOf = Boolean.valueOf(true);
        } else {
            try {
                // For "01:02:00" with limit 2: 3600+120+0 = 3720 <= 7200, so true.
                if ((Integer.parseInt(duration.substring(0, 2)) * 3600) + (Integer.parseInt(duration.substring(3, 5)) * 60) + Integer.parseInt(duration.substring(6, 8)) <= limit * 3600) {
                    valueOf = Boolean.valueOf(true);
                }
            } catch (Exception e) {
            }
        }
        return valueOf.booleanValue();
    }

    @Override
    public CameraErrorCode lockUi() {
        return CameraErrorCode.NO_ERROR;
    }

    @Override
    public CameraErrorCode unlockSession(EOSLockType lockType) {
        return CameraErrorCode.NO_ERROR;
    }

    @Override
    public int getProductId(int modelId) {
        // Returns the capability for the first code whose model id matches, and 0 when none does.
        for (int code : EnumCodes.allCodes(31)) {
            if (CameraModelCodes.modelIdForCode(code) == modelId) {
                return CameraModelCodes.capabilityForCode(code);
            }
        }
        return 0;
    }

    @Override
    public Class findCommandClass(String className) {
        try {
            // The match is case-sensitive, so only uppercase EOS is replaced:
            // "com.fenrovex.eos.EOSFoo" becomes "com.fenrovex.eos.IMLFoo". A class that cannot be found
            // gives null.
            return this.isNativeSdk ? Class.forName(className) : Class.forName(Pattern.compile("EOS").matcher(className).replaceAll("IML"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Class loadClassFor(String className, CameraItem cameraItem) {
        Class cls = null;
        try {
            // The push name is built even on the native path. For example, "a.EOSLoad" becomes
            // "a.IMLObjectPushLoad".
            String pushClassName = Pattern.compile("EOS").matcher(className).replaceAll("IMLObjectPush");
            if (this.isNativeSdk) {
                cls = Class.forName(className);
            } else {
                int blockSize = 0;
                if (cameraItem != null) {
                    // A non-null item must be an CameraFolderItem. Any other type throws, the
                    // exception is swallowed, and null is returned.
                    CameraFolderItem fileItem = (CameraFolderItem) cameraItem;
                    synchronized (fileItem) {
                        blockSize = fileItem.blockSize;
                    }
                }
                // The item's blockSize of 2 is checked first, then a status of 2, and only
                // otherwise is the plain IML name used.
                if (blockSize == 2) {
                    cls = Class.forName(pushClassName);
                } else if (getStatus() == 2) {
                    cls = Class.forName(pushClassName);
                } else {
                    cls = Class.forName(Pattern.compile("EOS").matcher(className).replaceAll("IML"));
                }
            }
        } catch (Exception e) {
        }
        return cls;
    }

    @Override
    public Class findClass(String className) {
        Class cls = null;
        try {
            // Unlike findCommandClass, the IML name is used even while a native session is open.
            cls = Class.forName(Pattern.compile("EOS").matcher(className).replaceAll("IML"));
        } catch (Exception e) {
        }
        return cls;
    }

    @Override
    public boolean isWriteProtected(StorageTarget capability) {
        // Writable only when connected, the target's ordinal is 0 to 2, and CARDPROTECT is exactly
        // 0. Unlike updateVolumes, which treats only 1 as protected, a missing key counts as
        // protected here.
        if (this.connected) {
            switch (capability.ordinal()) {
                case 0:
                case 1:
                case 2:
                    Integer num = (Integer) this.capabilities.get("IML_CAPABILITYPUSH_CARDPROTECT");
                    if (num != null && num.intValue() == 0) {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public int getShowLimitedMode() {
        Integer num = (Integer) this.capabilities.get("IML_CAPABILITYPUSH_PULL_OPERATING");
        // Returns 0 only when PULL_OPERATING is exactly 1, and -1 otherwise.
        return (num == null || num.intValue() != 1) ? -1 : 0;
    }

    @Override
    public CameraErrorCode downloadRaw(CameraItem cameraItem, boolean synchronous, CameraState2 transferStepCallback) {
        try {
            // The checks run in order, so a disconnected camera gives ERROR_COMMON_4 even for a
            // null item. Every input that passes all three checks still ends with error 268435473,
            // so NO_ERROR is never returned.
            SdkException.throwIfConditionMet(!this.connected, CameraErrorCode.ERROR_COMMON_4);
            SdkException.throwIfNullWithError(new CameraErrorCode(268435971), cameraItem);
            SdkException.throwIfConditionMet(!CameraItem.getExtension(cameraItem.fileName).equalsIgnoreCase("CR2"), new CameraErrorCode(268435979));
            CameraErrorCode unsupported = new CameraErrorCode(268435473);
            SdkException exception = new SdkException(unsupported.toString());
            exception.error = unsupported;
            throw exception;
        } catch (SdkException e) {
            return e.error;
        } catch (Exception e) {
            return CameraErrorCode.ERROR_COMMON_5;
        }
    }

    /**
     * Clears the flag and wakes one waiter in getEstimatedTranscodeSize, which sets the flag back
     * to true.
     */
    public void releaseFirstLock() {
        this.firstLock.lock();
        try {
            this.firstLockBusy = false;
            this.firstLockCondition.signal();
        } finally {
            this.firstLock.unlock();
        }
    }

    /**
     * An interrupt during the wait propagates and leaves the flag unchanged. After a normal return
     * the flag stays true until setOption clears it.
     */
    public void acquireCommandLock() throws InterruptedException {
        this.commandLock.lock();
        try {
            while (this.commandBusy) {
                this.commandCondition.await();
            }
            this.commandBusy = true;
        } finally {
            this.commandLock.unlock();
        }
    }

    /**
     * This pairs with releaseTransferLock, and each acquire holds the gate until the next release.
     */
    public void acquireTransferLock() throws InterruptedException {
        this.transferLock.lock();
        try {
            while (this.transferBusy) {
                this.transferCondition.await();
            }
            this.transferBusy = true;
        } finally {
            this.transferLock.unlock();
        }
    }

    /**
     * Wakes one waiter in acquireTransferLock. If no thread is waiting, the next acquire passes at
     * once.
     */
    public void releaseTransferLock() {
        this.transferLock.lock();
        try {
            this.transferBusy = false;
            this.transferCondition.signal();
        } finally {
            this.transferLock.unlock();
        }
    }

    public CameraFolderItem getCameraAt(int index) {
        // An index at or past the size gives null. A negative index passes this check and throws
        // IndexOutOfBoundsException from get.
        if (this.cameraList.size() > index) {
            return (CameraFolderItem) this.cameraList.get(index);
        }
        return null;
    }

    public String getIpAddress() {
        // Returns null when no address has been set by a constructor.
        if (this.ipAddress != null) {
            synchronized (this.ipAddress) {
                return this.ipAddress;
            }
        }
        return null;
    }
}
