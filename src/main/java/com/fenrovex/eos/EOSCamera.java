/*
 * Represents one camera reached through the native SDK and turns the app's requests into queued
 * commands. connect picks the camera from the SDK's list, registers the static
 * handlePropertyEvent, handleObjectEvent and handleCameraStateEvent callbacks with this object as
 * their context, opens the session and reads volumes and model data; disconnect undoes each step.
 * Property values live in AsyncResult fields that getPropertyItem maps by id and setPropertyValue
 * and setPropertyDescription fill. Most operations check connected, build an AsyncCommand whose
 * listener updates state, posts numbered camera events and reports through notifyCompletion, then
 * run it with executeAndWait or queue it on TaskQueue.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import common.UcModeCodes;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class EOSCamera {
    /**
     * Static switch shared by all cameras. getPropertyItem maps most property ids only while it is
     * set, connect opens the flash setting object only with it, and the reply to camera state
     * event 795 posts event 68 only with it.
     */
    public static boolean debugMode;
    /**
     * Folder names under the app's files directory. connect creates each one when missing and
     * clearCache deletes each one; imageDir and secondImageDir point into the second and third,
     * and downloadAssistImage writes into the fourth by its literal name.
     */
    public static final String[] cacheDirNames = {"EOSThumbImage", "EOSImage", "EOSImageSecond", "EOSCAssistImage"};
    /**
     * GetDirectoryItemInfoCommands queued by object event 531 whose reply has not been handled
     * yet. It is static, so it holds the commands of every camera; camera state event 804 clears
     * it, and a reply whose command is no longer listed posts nothing. Every access synchronizes
     * on the list itself.
     */
    public static ArrayList<AsyncCommand> pendingCommands = new ArrayList<>();
    /**
     * Native handle of the opened camera. connect sets it once a camera matched, and every SDK
     * call of this class goes through it; disconnect releases it and sets it back to 0, and a
     * failed connect sets 0 as well.
     */
    public long cameraRef;
    /**
     * Native reference that disconnect releases and sets to 0 when it is not 0.
     */
    public long ctgInfoRef;
    /**
     * Set to true by camera state event 798 just before event 69 is posted; nothing in this class
     * sets it back.
     */
    public boolean noticeReceived;
    /**
     * Native flash setting object, opened by connect only in debugMode for the device types
     * isLockError accepts, and 0 otherwise. isFlashSupported tests it, and disconnect detaches its
     * property handler and releases it.
     */
    public long flashSettingRef;
    /**
     * The item the camera is transcoding. startTranscode sets it on success; cancelTranscode on
     * success and camera state event 805 with parameter 0 clear it. When it is set, disconnect
     * over USB cancels the transcode before closing the session.
     */
    public CameraItem transcodeItem;
    /**
     * The item list of one volume. loadDirectoryTree builds it, object events 514 to 518 update
     * it, changeWorkingVolume, resetCameraItemDatabase and disconnect drop it. getDatabase returns
     * it as it is, while getActiveDatabase returns it only when it is a childrenOnly database.
     */
    public EOSItemDatabase itemDatabase;
    /**
     * Created by getPropertyItem on the first request for EOS_PropID_CyreRelMobile (data type 13)
     * or 16778363 (data type 14). Both ids then return this one item, whose kind and type are
     * those of the id asked for first; getLinkModeValue and setRemoteMode read its value as a pair
     * or a triplet.
     */
    public AsyncResult extensionProperty;
    /**
     * Progress listener handed to startTranscode. Camera state event 803 passes each progress
     * report to it and sets it back to null once the report's width is 100. Written and read under
     * the camera's lock (startTranscode, getTranscodeCallback).
     */
    public com.fenrovex.eos.ResultCallback transcodeCallback;
    /**
     * Taken from the detection map, and replaced by connect with property 2 when that read
     * succeeds.
     */
    public String cameraName = null;
    /**
     * Taken from the detection map. connect keeps a UPnP camera only when its MAC address equals
     * this value, and afterwards, outside limitedMode and for most device types, rewrites it from
     * property 96.
     */
    public String macAddress = null;
    /**
     * Taken from the detection map; setPropertyValue overwrites it when the camera reports its
     * nickname, and getPropertyItem builds a fresh item from it for that id.
     */
    public String nickName = null;
    /**
     * USB product id from detection, as hexadecimal text. A non-empty value (hasUsbId) makes
     * connect open the USB adapter and compare product ids, and makes disconnect leave develop
     * mode, cancel a transcode and release the USB session.
     */
    public String usbId = null;
    /**
     * Set by setCameraInfo key 16; Integer.MAX_VALUE until the camera has reported it.
     */
    public int batteryQuality = Integer.MAX_VALUE;
    /**
     * True while the directory reload of object event 515 runs; that reload's callback and
     * disconnect set it back to false.
     */
    public boolean updatingDirectory = false;
    /**
     * buildLensOutline(false) fills the lens outline pair and buildLensOutline(true) the fisheye
     * pair, with each axis scaled to 0..1.
     */
    public float[] lensOutlineX = null;
    public float[] lensOutlineY = null;
    public float[] fisheyeOutlineX = null;
    public float[] fisheyeOutlineY = null;
    /**
     * Set by connect to the EOSImage folder under the app's files directory; downloads with second
     * false save here when no explicit path is given.
     */
    public String imageDir = null;
    /**
     * Set by connect to the EOSImageSecond folder; downloads called with second true save here and
     * record the path in name slot 2.
     */
    public String secondImageDir = null;
    /**
     * Read by connect from property 7. isFeatureSupported compares it part by part with 1.1.0 for
     * one device type.
     */
    public String firmwareVersion;
    /**
     * serialNumber, uuid, lensName and batteryName are filled by setCameraInfo keys 21, 101, 1037
     * and 16777235; getPropertyItem also serves serialNumber as the BodyIDEx item in debugMode.
     */
    public String serialNumber;
    public String uuid;
    public String lensName;
    public String batteryName;
    /**
     * Volatile because command threads and native callbacks read it. connect sets it only after
     * the session is open and volumes are read, and disconnect clears it in a finally block. Most
     * operations refuse with NOT_CONNECTED while it is false.
     */
    public volatile boolean connected;
    /**
     * StorageVolumes built by updateVolumes and matched with later events by native handle; null
     * before connect and after disconnect. hasSelectedVolume, isWriteProtected and object event
     * 514 read it without their own null check, so they expect a connected camera.
     */
    public List<StorageVolume> volumes;
    /**
     * The volume findCurrentVolume matched last against the current storage label; when no label
     * matches, the earlier match stays.
     */
    public StorageVolume currentVolume;
    /**
     * Custom functions by function code, filled by setPropertyValue each time the CFn property is
     * reported.
     */
    public SparseArray<EOSData.EOSCustomFunction> customFunctions;
    /**
     * Nesting count of session locks. lockSession sends the lock only when it is 0 and otherwise
     * counts up; unlockSession sends the unlock only when it is 1, or when ALL_CLEAR is asked with
     * a count above 0, and otherwise counts down.
     */
    public int lockCount;
    /**
     * Temperature status of the last event 795 reply, stored only in debugMode; -1 until then, so
     * the first real status always differs and is posted.
     */
    public int tempStatus;
    /**
     * Device type read by connect from property 16777217; -1 until then, which matches none of the
     * per-model switches below, so they give their default answer.
     */
    public int modelId;
    /**
     * 0 or 1, set only when setTranscodeMode succeeds; while it is 1 setTranscodeMode accepts
     * nothing but 0.
     */
    public int transcodeMode;
    /**
     * Value of the last camera state event 785, read by getPowerZoomInfo and getPowerZoomStatus;
     * setPropertyValue sets it back to 0 when the lens status becomes 0.
     */
    public int stateEventValue;
    /**
     * Each AsyncResult below caches one camera property: its id (kind), its data type code (flags)
     * and, once reported, its value and option list. The constructor creates them; getPropertyItem
     * decides which ids reach each one and in which mode.
     */
    public AsyncResult shootingModeProperty;
    public AsyncResult dialModeProperty;
    public AsyncResult driveModeProperty;
    public AsyncResult meteringModeProperty;
    public AsyncResult afModeProperty;
    public AsyncResult avProperty;
    public AsyncResult tvProperty;
    public AsyncResult isoSpeedProperty;
    public AsyncResult imageQualityProperty;
    public AsyncResult whiteBalanceProperty;
    public AsyncResult exposureCompProperty;
    public AsyncResult availableShots;
    public AsyncResult batteryLevel;
    public AsyncResult evfOutputDeviceProperty;
    public AsyncResult utcTimeProperty;
    public AsyncResult summerTimeSettingProperty;
    public AsyncResult timeZoneProperty;
    public AsyncResult aspectProperty;
    public AsyncResult recordProperty;
    public AsyncResult liveViewModeProperty;
    public AsyncResult evfAfModeProperty;
    public AsyncResult showImageConfigProperty;
    public AsyncResult cFnProperty;
    public AsyncResult tempAlarmLevel;
    public AsyncResult evfCFilterKindProperty;
    public AsyncResult lensStatusProperty;
    public AsyncResult movieQualityProperty;
    public AsyncResult continuousAfModeProperty;
    public AsyncResult movieServoAfProperty;
    public AsyncResult nfcData;
    public AsyncResult mirrorUpSettingProperty;
    public AsyncResult stillMovieModeProperty;
    public AsyncResult pushModeProperty;
    public AsyncResult currentStorageProperty;
    public AsyncResult powerZoomProperty;
    public AsyncResult availableImageData;
    public AsyncResult movieSoundProperty;
    public AsyncResult movieRecVolumeProperty;
    public AsyncResult windCutProperty;
    public AsyncResult attenuatorProperty;
    public AsyncResult movieRecVolumeLineProperty;
    public AsyncResult supportedFormats;
    public AsyncResult bulbTimerProperty;
    public AsyncResult connectStatusProperty;
    public AsyncResult movieQualityOptionProperty;
    public AsyncResult cAssistColorMatrix;
    public AsyncResult assistBrightness;
    public AsyncResult assistContrast;
    public AsyncResult assistSaturation;
    public AsyncResult assistColorBlueAmber;
    public AsyncResult assistColorMagentaGreen;
    public AsyncResult cAssistMonoColor;
    public AsyncResult property16778328;
    public AsyncResult hdrPqProp;
    public AsyncResult vAssistSetting;
    public AsyncResult canonLogProp;
    public AsyncResult photoModeProperty;
    public AsyncResult afTrackingProperty;
    public AsyncResult movieModeProperty;
    public AsyncResult slowFastInfo;
    public AsyncResult movieSettingProp;
    public AsyncResult property16778347;
    public AsyncResult audioChannelModeProperty;
    public AsyncResult property16778357;
    public AsyncResult powerSupplyProperty;
    public AsyncResult pendingProperty;
    public AsyncResult preRecProperty;
    public AsyncResult preRecMode;
    public AsyncResult preRecStatus;
    public AsyncResult property16778366;
    public AsyncResult operationStatus;
    public AsyncResult flashProp;
    public AsyncResult property8197;
    public AsyncResult property8198;
    public AsyncResult flashCompProperty;
    public AsyncResult property8200;
    public AsyncResult property8202;
    public AsyncResult property8203;
    public AsyncResult flashFiringProperty;
    public AsyncResult property8206;
    public AsyncResult remoteChannelTypeProperty;
    public AsyncResult flSenderFiringValue;
    public AsyncResult property8210;
    public AsyncResult flRadioChannelValue;
    public AsyncResult property8212;
    public AsyncResult property8217;
    public AsyncResult remoteGroupProperty;
    public AsyncResult remoteOptionProperty;
    public AsyncResult property8221;
    public AsyncResult property8222;
    public AsyncResult property8226;
    public AsyncResult property8227;
    public AsyncResult flRadioIdValue;
    public AsyncResult property8230;
    public AsyncResult flGroupACompValue;
    public AsyncResult flGroupAOutputValue;
    public AsyncResult property8232;
    public AsyncResult flGroupBCompValue;
    public AsyncResult flGroupBOutputValue;
    public AsyncResult property8234;
    public AsyncResult flGroupCCompValue;
    public AsyncResult flGroupCOutputValue;
    public AsyncResult property8235;
    public AsyncResult flGroupDCompValue;
    public AsyncResult flGroupDOutputValue;
    public AsyncResult property8238;
    public AsyncResult flGroupECompValue;
    public AsyncResult flGroupEOutputValue;
    public AsyncResult property8241;
    public AsyncResult property8242;
    public AsyncResult property8243;
    public AsyncResult flashChargeState;
    /**
     * Size reports of camera state event 795, one field per size type 1, 2, 3, 5, 7 and 8. Each is
     * created on the first report of its type and then updated in place, so an object handed out
     * earlier shows later sizes.
     */
    public SizeInfo sizeInfoType2;
    public SizeInfo sizeInfoType1;
    public SizeInfo sizeInfoType3;
    public SizeInfo sizeInfoType5;
    public SizeInfo sizeInfoType7;
    public SizeInfo sizeInfoType8;
    /**
     * Running batch counts raised by startCommandBatch. While imageDownloadCount is above 0 the
     * single image downloads refuse with 268435975, and thumbDownloadCount does the same for
     * downloadThumbCommand; isProcessing reads both.
     */
    public AtomicInteger imageDownloadCount;
    public AtomicInteger thumbDownloadCount;
    /**
     * The camera's last import request, replaced by object event 529 only when at least one of its
     * items could be read; getResizeOption and getImportData read it.
     */
    public ImageTarget importSettings;
    /**
     * The four records below are set by setCameraInfo keys 16778313, 16778314, 16778315 and
     * 16778320, and stay null until the camera info is read.
     */
    public EOSData.EOSErrorHistory errorHistory;
    public EOSData.EOSLensExchangeHistory lensExchangeHistory;
    public EOSData.EOSStroboExchangeHistory stroboExchangeHistory;
    public EOSData.EOSShutterReleaseCounter shutterReleaseCounter;
    /**
     * Bitmaps by thumbnail index from requestThumbnail, cleared when setDevelopMode succeeds with
     * mode 0. Access is synchronized on the array itself.
     */
    public final SparseArray<Bitmap> presetImages;
    /**
     * Item chosen when setDevelopMode with mode 1 succeeds, cleared when mode 0 succeeds. Object
     * event 532 names and indexes its JPEG after it, and disconnect over USB leaves develop mode
     * while it is set.
     */
    public CameraItem selectedItem;
    /**
     * Filter ids for downloads. downloadImage and downloadDisplayImage pass them only with
     * useOptions; downloadThumbCommand always passes them as clipRect.
     */
    public int[] downloadOptions;
    public AsyncResult property1541;
    /**
     * Changes many model answers at once: getProductType gives 3, getProductSubType 2,
     * getDateTimeSupport 3, isFullFeatureModel false, connect skips the MAC read, setOutputDevice
     * retries twice, and isSupportedModel and isDisplayModeSupported use their special lists.
     */
    public boolean limitedMode;
    /**
     * Property 1536 and the three holders after it sit in the first switch of getPropertyItem, so
     * they are served in every mode.
     */
    public AsyncResult dcZoomProperty;
    public AsyncResult property1537;
    public AsyncResult property16778755;
    public AsyncResult changeCameraModeProperty;

    /**
     * Builds an unconnected camera from a detection map; with a null map every detected field
     * stays null and pairingRequired stays false. Each property holder gets its id and data type
     * code here, and all values stay null until the camera reports them.
     */
    public EOSCamera(Map<String, Object> map) {
        if (map != null) {
            cameraName = (String) map.get("EOS_DETECT_CAMERA_NAME");
        }
        if (map != null) {
            macAddress = (String) map.get("EOS_DETECT_CAMERA_MAC_ADDRESS");
        }
        if (map != null) {
            nickName = (String) map.get("EOS_DETECT_CAMERA_NICK_NAME");
        }
        if (map != null) {
            // usbId stays null when the key is missing, which hasUsbId treats as no USB
            // connection.
            usbId = map.containsKey("EOS_DETECT_CAMERA_USB_ID") ? (String) map.get("EOS_DETECT_CAMERA_USB_ID") : null;
        }
        // Only Boolean.TRUE counts; a missing key, a string or any other value leaves
        // pairingRequired false.
        pairingRequired = map != null && Boolean.TRUE.equals(map.get("EOS_DETECT_CAMERA_PAREING"));
        firmwareVersion = null;
        serialNumber = null;
        uuid = null;
        lensName = null;
        batteryName = null;
        connected = false;
        volumes = null;
        currentVolume = null;
        customFunctions = new SparseArray<>();
        lockCount = 0;
        // -1 marks that no status was seen yet; the 795 reply compares against it before posting
        // event 68.
        tempStatus = -1;
        modelId = -1;
        transcodeMode = 0;
        stateEventValue = 0;
        // The second argument is the data type code that getProperty and the event posts pass on.
        // Most items use 3; the string items built in getPropertyItem use 4, the output device
        // flags 5 and the UTC time, which getCameraDateTime reads as a Date, 7.
        shootingModeProperty = new AsyncResult(EOSProperty.EOS_PropID_AEMode, 3);
        dialModeProperty = new AsyncResult(EOSProperty.EOS_PropID_AEModeMovie, 3);
        driveModeProperty = new AsyncResult(EOSProperty.EOS_PropID_DriveMode, 3);
        meteringModeProperty = new AsyncResult(EOSProperty.EOS_PropID_MeteringMode, 3);
        afModeProperty = new AsyncResult(EOSProperty.EOS_PropID_AFMode, 3);
        avProperty = new AsyncResult(EOSProperty.EOS_PropID_Av, 3);
        tvProperty = new AsyncResult(EOSProperty.EOS_PropID_Tv, 3);
        isoSpeedProperty = new AsyncResult(EOSProperty.EOS_PropID_ISOSpeed, 3);
        imageQualityProperty = new AsyncResult(EOSProperty.EOS_PropID_ImageQuality, 3);
        whiteBalanceProperty = new AsyncResult(EOSProperty.EOS_PropID_WhiteBalance, 3);
        exposureCompProperty = new AsyncResult(EOSProperty.EOS_PropID_ExposureCompensation, 3);
        availableShots = new AsyncResult(EOSProperty.EOS_PropID_AvailableShots, 3);
        batteryLevel = new AsyncResult(EOSProperty.EOS_PropID_BatteryLevel, 3);
        evfOutputDeviceProperty = new AsyncResult(EOSProperty.EOS_PropID_Evf_OutputDevice, 5);
        utcTimeProperty = new AsyncResult(EOSProperty.EOS_PropID_UTCTime, 7);
        summerTimeSettingProperty = new AsyncResult(EOSProperty.EOS_PropID_SummerTimeSetting, 3);
        timeZoneProperty = new AsyncResult(EOSProperty.EOS_PropID_TimeZone, 3);
        aspectProperty = new AsyncResult(EOSProperty.EOS_PropID_Aspect, 3);
        recordProperty = new AsyncResult(EOSProperty.EOS_PropID_Record, 3);
        liveViewModeProperty = new AsyncResult(EOSProperty.EOS_PropID_Evf_Mode, 3);
        evfAfModeProperty = new AsyncResult(EOSProperty.EOS_PropID_Evf_AFMode, 3);
        showImageConfigProperty = new AsyncResult(EOSProperty.EOS_PropID_ShowImageConfig, 2);
        cFnProperty = new AsyncResult(EOSProperty.EOS_PropID_CFn, 2);
        tempAlarmLevel = new AsyncResult(EOSProperty.EOS_PropID_TempStatus, 3);
        evfCFilterKindProperty = new AsyncResult(EOSProperty.EOS_PropID_Evf_CFilterKind, 3);
        lensStatusProperty = new AsyncResult(EOSProperty.EOS_PropID_LensStatus, 3);
        movieQualityProperty = new AsyncResult(EOSProperty.EOS_PropID_MovieParam, 1);
        continuousAfModeProperty = new AsyncResult(EOSProperty.EOS_PropID_CotinuousAfMode, 3);
        movieServoAfProperty = new AsyncResult(EOSProperty.EOS_PropID_MovieServoAf, 3);
        nfcData = new AsyncResult(EOSProperty.EOS_PropID_NfcAppliInfo, 10);
        mirrorUpSettingProperty = new AsyncResult(EOSProperty.EOS_PropID_MirrorUpSetting, 3);
        stillMovieModeProperty = new AsyncResult(EOSProperty.EOS_PropID_FixedMovie, 3);
        pushModeProperty = new AsyncResult(EOSProperty.EOS_PropID_PushMode, 3);
        currentStorageProperty = new AsyncResult(EOSProperty.EOS_PropID_CurrentStorage, 4);
        powerZoomProperty = new AsyncResult(EOSProperty.EOS_PropID_PowerZoom_Speed, 3);
        availableImageData = new AsyncResult(EOSProperty.EOS_PropID_AvailableImageSize, 2);
        movieSoundProperty = new AsyncResult(EOSProperty.EOS_PropID_MovieSoundRecord, 3);
        movieRecVolumeProperty = new AsyncResult(EOSProperty.EOS_PropID_MovieRecVolume, 3);
        windCutProperty = new AsyncResult(EOSProperty.EOS_PropID_WindCut, 3);
        attenuatorProperty = new AsyncResult(EOSProperty.EOS_PropID_Attenuator, 3);
        movieRecVolumeLineProperty = new AsyncResult(EOSProperty.EOS_PropID_MovieRecVolumeLine, 3);
        supportedFormats = new AsyncResult(EOSProperty.EOS_PropID_UrlSupportFormat, 2);
        bulbTimerProperty = new AsyncResult(EOSProperty.EOS_PropID_BulbTimer, 12);
        connectStatusProperty = new AsyncResult(EOSProperty.EOS_PropID_ConnectStatus, 3);
        movieQualityOptionProperty = new AsyncResult(EOSProperty.EOS_PropID_MovieAvModeFine, 3);
        cAssistColorMatrix = new AsyncResult(16778128, 3);
        assistBrightness = new AsyncResult(16778129, 3);
        assistContrast = new AsyncResult(16778130, 3);
        assistSaturation = new AsyncResult(16778131, 3);
        assistColorBlueAmber = new AsyncResult(16778132, 3);
        assistColorMagentaGreen = new AsyncResult(16778133, 3);
        cAssistMonoColor = new AsyncResult(16778134, 3);
        property16778328 = new AsyncResult(16778328, 3);
        hdrPqProp = new AsyncResult(16778329, 3);
        vAssistSetting = new AsyncResult(16778331, 3);
        canonLogProp = new AsyncResult(16777241, 3);
        photoModeProperty = new AsyncResult(16778339, 3);
        afTrackingProperty = new AsyncResult(16778341, 3);
        movieModeProperty = new AsyncResult(16778342, 3);
        slowFastInfo = new AsyncResult(16778343, 3);
        movieSettingProp = new AsyncResult(16778346, 3);
        property16778347 = new AsyncResult(16778347, 3);
        audioChannelModeProperty = new AsyncResult(16778351, 3);
        property16778357 = new AsyncResult(16778357, 3);
        powerSupplyProperty = new AsyncResult(16777254, 3);
        pendingProperty = new AsyncResult(16778359, 3);
        preRecProperty = new AsyncResult(16778360, 3);
        preRecMode = new AsyncResult(16778361, 3);
        preRecStatus = new AsyncResult(16778362, 3);
        property16778366 = new AsyncResult(16778366, 3);
        operationStatus = new AsyncResult(8193, 3);
        flashProp = new AsyncResult(8195, 3);
        property8197 = new AsyncResult(8197, 3);
        property8198 = new AsyncResult(8198, 3);
        flashCompProperty = new AsyncResult(8199, 3);
        property8200 = new AsyncResult(8200, 3);
        property8202 = new AsyncResult(8202, 3);
        property8203 = new AsyncResult(8203, 3);
        flashFiringProperty = new AsyncResult(8205, 3);
        property8206 = new AsyncResult(8206, 3);
        remoteChannelTypeProperty = new AsyncResult(8208, 3);
        flSenderFiringValue = new AsyncResult(8209, 3);
        property8210 = new AsyncResult(8210, 3);
        flRadioChannelValue = new AsyncResult(8211, 3);
        property8212 = new AsyncResult(8212, 3);
        property8217 = new AsyncResult(8217, 3);
        remoteGroupProperty = new AsyncResult(8218, 3);
        remoteOptionProperty = new AsyncResult(8219, 3);
        property8221 = new AsyncResult(8221, 3);
        property8222 = new AsyncResult(8222, 3);
        property8226 = new AsyncResult(8226, 3);
        property8227 = new AsyncResult(8227, 3);
        flRadioIdValue = new AsyncResult(8228, 3);
        property8230 = new AsyncResult(8230, 3);
        flGroupACompValue = new AsyncResult(8231, 3);
        flGroupAOutputValue = new AsyncResult(8214, 3);
        property8232 = new AsyncResult(8232, 3);
        flGroupBCompValue = new AsyncResult(8233, 3);
        flGroupBOutputValue = new AsyncResult(8215, 3);
        property8234 = new AsyncResult(8234, 3);
        flGroupCCompValue = new AsyncResult(8213, 3);
        flGroupCOutputValue = new AsyncResult(8216, 3);
        property8235 = new AsyncResult(8235, 3);
        flGroupDCompValue = new AsyncResult(8236, 3);
        flGroupDOutputValue = new AsyncResult(8237, 3);
        property8238 = new AsyncResult(8238, 3);
        flGroupECompValue = new AsyncResult(8239, 3);
        flGroupEOutputValue = new AsyncResult(8240, 3);
        property8241 = new AsyncResult(8241, 3);
        property8242 = new AsyncResult(8242, 3);
        property8243 = new AsyncResult(8243, 3);
        // Flash charge state sits in the debugMode switch only, like most flash items above it.
        flashChargeState = new AsyncResult(16778272, 3);
        sizeInfoType2 = null;
        sizeInfoType1 = null;
        sizeInfoType3 = null;
        sizeInfoType5 = null;
        sizeInfoType7 = null;
        sizeInfoType8 = null;
        // Both counters start at 0, so single downloads are allowed until a batch starts.
        imageDownloadCount = new AtomicInteger(0);
        thumbDownloadCount = new AtomicInteger(0);
        importSettings = null;
        errorHistory = null;
        lensExchangeHistory = null;
        stroboExchangeHistory = null;
        shutterReleaseCounter = null;
        // Created once; the field is final, so setDevelopMode and requestThumbnail lock the same
        // object for the camera's whole life.
        presetImages = new SparseArray<>();
        selectedItem = null;
        downloadOptions = null;
        // Created with EOS_PropID_LensBarrelStatus, which getPropertyItem maps to this field only
        // in debugMode, so getLensBarrelStatus returns null otherwise.
        property1541 = new AsyncResult(EOSProperty.EOS_PropID_LensBarrelStatus, 3);
        limitedMode = false;
        dcZoomProperty = new AsyncResult(1536, 3);
        property1537 = new AsyncResult(1537, 3);
        property16778755 = new AsyncResult(16778755, 3);
        // Data type 11 for the camera mode change holder that getDCChangeCameraMode reads.
        changeCameraModeProperty = new AsyncResult(16778756, 11);
    }

    /**
     * Marks the volume whose native handle is ref as ready and, when the item database belongs to
     * that volume, queues a CategoryInfoDownloadCommand that refreshes all its items; then
     * releases one reference to ref. loadDirectoryTree retains the handle before calling, and
     * object event 526 calls it through its 10 ms delay. When volumes is still null nothing is
     * marked here: a ReleaseRunnable is posted 10 ms later on the calling thread's looper instead.
     */
    public static void releaseAfterDownload(EOSCamera camera, long ref) {
        List<StorageVolume> list = camera.volumes;
        if (list != null) {
            for (StorageVolume volume : list) {
                // Volumes are matched by native handle, not by storage id.
                if (volume.handle != ref) {
                    continue;
                }
                // ready is written under the volume's own lock.
                synchronized (volume) {
                    volume.ready = true;
                }
                EOSItemDatabase database = camera.itemDatabase;
                // The refresh is only for a database whose volume carries this same handle.
                if (database != null && database.volume.handle == ref) {
                    // The command targets EOSCore.instance.camera; a missing or disconnected core
                    // camera throws here and the refresh is skipped silently.
                    EOSCamera current = EOSCore.instance.camera;
                    try {
                        CameraErrorCode notConnected = CameraErrorCode.NOT_CONNECTED;
                        SdkException.throwIfNull(current, notConnected);
                        SdkException.throwIf(!current.connected, notConnected);
                        CategoryInfoDownloadCommand syncCommand = new CategoryInfoDownloadCommand(current, database.allItems);
                        // forceDownload makes the command read all items again.
                        syncCommand.forceDownload = true;
                        syncCommand.listener = new GenericResponseHandler(9, database);
                        TaskQueue.instance.enqueue(syncCommand);
                    } catch (Exception e) {
                    }
                }
                // The loop ends at the first volume with this handle.
                break;
            }
            // Released once whether a volume matched or not.
            SDK.EdsRelease(ref);
            return;
        }
        new Handler().postDelayed(new ReleaseRunnable(camera, ref), 10L);
    }

    /**
     * The old-style view of a cached property: an EOSProperty holding the item's value, data type
     * (AsyncResult keeps the EOSDataType ordinal plus one) and value list. Null when the id is
     * not one this camera keeps.
     */
    public EOSProperty getProperty(int propertyId) {
        AsyncResult item = getPropertyItem(propertyId);
        if (item == null) {
            return null;
        }
        EOSProperty.EOSDataType[] types = EOSProperty.EOSDataType.values();
        // For example flags 3 selects values()[2]; flags 0 gives index -1, and that or any code
        // past the end falls back to EOS_DATA_TYPE_UNKNOWN.
        int type = item.flags - 1;
        EOSProperty property = EOSProperty.newInstanceProperty(propertyId,
                type >= 0 && type < types.length ? types[type] : EOSProperty.EOSDataType.EOS_DATA_TYPE_UNKNOWN, item.getResult());
        property.setAvailList(item.getItems());
        // Access is set to read and write for every property built here.
        property.setPropAccess(EOSProperty.EOS_PROP_ACCESS_READ | EOSProperty.EOS_PROP_ACCESS_WRITE);
        return property;
    }
    /**
     * Each getter below wraps getProperty, so it returns null for ids getPropertyItem does not map
     * in the current mode; outside debugMode that covers, among others, the aspect, movie, sound,
     * time zone and bulb timer ids.
     */
    public EOSProperty getAEMode() {
        return getProperty(EOSProperty.EOS_PropID_AEMode);
    }
    public EOSProperty getDriveMode() {
        return getProperty(EOSProperty.EOS_PropID_DriveMode);
    }
    public EOSProperty getISO() {
        return getProperty(EOSProperty.EOS_PropID_ISOSpeed);
    }
    public EOSProperty getMeteringMode() {
        return getProperty(EOSProperty.EOS_PropID_MeteringMode);
    }
    public EOSProperty getAFMode() {
        return getProperty(EOSProperty.EOS_PropID_AFMode);
    }
    public EOSProperty getAv() {
        return getProperty(EOSProperty.EOS_PropID_Av);
    }
    public EOSProperty getTv() {
        return getProperty(EOSProperty.EOS_PropID_Tv);
    }
    public EOSProperty getExpComp() {
        return getProperty(EOSProperty.EOS_PropID_ExposureCompensation);
    }
    /**
     * Plain Integer values through intValue; 0 before the camera reported them or when another
     * type is stored.
     */
    public int getAvailableShots() {
        return intValue(availableShots);
    }
    public int getBatteryLevel() {
        return intValue(batteryLevel);
    }
    public EOSProperty getImageQuality() {
        return getProperty(EOSProperty.EOS_PropID_ImageQuality);
    }
    public EOSProperty getWB() {
        return getProperty(EOSProperty.EOS_PropID_WhiteBalance);
    }
    public EOSProperty getEvfMode() {
        return getProperty(EOSProperty.EOS_PropID_Evf_Mode);
    }
    public EOSProperty getEvfAfMode() {
        return getProperty(EOSProperty.EOS_PropID_Evf_AFMode);
    }
    /**
     * Same as getRecordStatus: 0 until property 1296 is reported.
     */
    public int getRecord() {
        return getRecordStatus();
    }
    /**
     * Same as getLensAttachState.
     */
    public int getLensStatus() {
        return getLensAttachState();
    }
    public EOSProperty getLensBarrelStatus() {
        return getProperty(EOSProperty.EOS_PropID_LensBarrelStatus);
    }
    public EOSProperty getPowerZoomSpeed() {
        return getProperty(EOSProperty.EOS_PropID_PowerZoom_Speed);
    }
    /**
     * 1536, 1537, 16778755 and 16778756 are in the first switch of getPropertyItem, so these four
     * answer in every mode.
     */
    public EOSProperty getDCZoom() {
        return getProperty(1536);
    }
    public EOSProperty getDCStrobe() {
        return getProperty(1537);
    }
    public EOSProperty getDCConnectTrigger() {
        return getProperty(16778755);
    }
    public EOSProperty getDCChangeCameraMode() {
        return getProperty(16778756);
    }
    public EOSProperty getFixedMovie() {
        return getProperty(EOSProperty.EOS_PropID_FixedMovie);
    }
    public EOSProperty getMovieSetting() {
        return getProperty(EOSProperty.EOS_PropID_MovieParam);
    }
    public EOSProperty getAEModeMovie() {
        return getProperty(EOSProperty.EOS_PropID_AEModeMovie);
    }
    public EOSProperty getMovieSoundRecord() {
        return getProperty(EOSProperty.EOS_PropID_MovieSoundRecord);
    }
    public EOSProperty getMovieRecVolume() {
        return getProperty(EOSProperty.EOS_PropID_MovieRecVolume);
    }
    public EOSProperty getWindCut() {
        return getProperty(EOSProperty.EOS_PropID_WindCut);
    }
    public EOSProperty getAspect() {
        return getProperty(EOSProperty.EOS_PropID_Aspect);
    }
    public EOSProperty getContinuousAf() {
        return getProperty(EOSProperty.EOS_PropID_CotinuousAfMode);
    }
    public EOSProperty getMirrorUp() {
        return getProperty(EOSProperty.EOS_PropID_MirrorUpSetting);
    }
    public EOSProperty getMmovieServoAf() {
        return getProperty(EOSProperty.EOS_PropID_MovieServoAf);
    }
    public EOSProperty getAttenuator() {
        return getProperty(EOSProperty.EOS_PropID_Attenuator);
    }
    public EOSProperty getMovieRecVolumeLine() {
        return getProperty(EOSProperty.EOS_PropID_MovieRecVolumeLine);
    }
    public EOSProperty getBulbTimer() {
        return getProperty(EOSProperty.EOS_PropID_BulbTimer);
    }
    public EOSProperty getPushMode() {
        return getProperty(EOSProperty.EOS_PropID_PushMode);
    }
    public EOSProperty getAvailableImageSize() {
        return getProperty(EOSProperty.EOS_PropID_AvailableImageSize);
    }
    public EOSProperty getConnectStatus() {
        return getProperty(EOSProperty.EOS_PropID_ConnectStatus);
    }
    public EOSProperty getCyreRelMobileSetting() {
        return getProperty(EOSProperty.EOS_PropID_CyreRelMobile);
    }
    public EOSProperty getMovieAvModeFine() {
        return getProperty(EOSProperty.EOS_PropID_MovieAvModeFine);
    }
    public EOSProperty getCreativeFilter() {
        return getProperty(EOSProperty.EOS_PropID_Evf_CFilterKind);
    }
    /**
     * Returns the cached temperature alarm level through getExposureCount, not the tempStatus
     * field that event 795 fills.
     */
    public int getTempStatus() {
        return getExposureCount();
    }
    public EOSProperty getTimeZone() {
        return getProperty(EOSProperty.EOS_PropID_TimeZone);
    }
    /**
     * Same as getSummerTimeSetting: 0 before property reported.
     */
    public int getSummerTime() {
        return getSummerTimeSetting();
    }
    public EOSProperty getUrlSupportFromat() {
        return getProperty(EOSProperty.EOS_PropID_UrlSupportFormat);
    }
    public EOSProperty getNfc() {
        return getProperty(EOSProperty.EOS_PropID_NfcAppliInfo);
    }
    public long getCameraRef() {
        return cameraRef;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The kind of camera as an enum; getConnectionType gives the same as its ordinal plus one.
     */
    public EOSCameraType getTypeOfCamera() {
        // getConnectionType gives 1 here, which picks EOS_CAMERA_DSLR; a value n picks values()[n
        // - 1], so anything outside 1 to 6 throws ArrayIndexOutOfBoundsException.
        return EOSCameraType.values()[getConnectionType() - 1];
    }

    public int getModelId() {
        return modelId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String name) {
        cameraName = name;
    }

    public String getCameraNickName() {
        return nickName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String address) {
        macAddress = address;
    }

    public int getLockCount() {
        return lockCount;
    }

    /**
     * Both USB checks mean only that usbId is non-empty.
     */
    public boolean isUsbConnected() {
        return hasUsbId();
    }

    public boolean isUsbConnection() {
        return hasUsbId();
    }

    /**
     * Sends a picture style (look) file to the camera; the result goes to callback.
     */
    public CameraErrorCode sendLookFile(String path, CameraState2 callback) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            // A null path is refused with INVALID_PARAMETER before anything is queued; the
            // command's status reaches callback through CommandResultForwarder.
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            SdkException.throwIfNull(path, CameraErrorCode.INVALID_PARAMETER);
            SendLookCommand command = new SendLookCommand(this, path);
            command.listener = new CommandResultForwarder(this, callback, 0);
            TaskQueue.instance.enqueue(command);
        } catch (SdkException e) {
            result = e.error;
        }
        return result;
    }

    /**
     * Both names mean that the mapped item already holds a value, as hasProperty reports.
     */
    public boolean getIsPropertiesAvailable(int propertyId) {
        return hasProperty(propertyId);
    }

    public boolean isPropertyAvailable(int propertyId) {
        return hasProperty(propertyId);
    }

    /**
     * getCameraItemDatabase returns itemDatabase of any kind; getItemDatabase returns it only when
     * it is a childrenOnly database.
     */
    public EOSItemDatabase getCameraItemDatabase() {
        return getDatabase();
    }

    public EOSItemDatabase getItemDatabase() {
        return getActiveDatabase();
    }

    /**
     * Deletes each cache folder under the app's files directory by running rm -R and waiting for
     * it to end. A missing folder is skipped, and any failure is ignored folder by folder, so the
     * rest are still tried. disconnect calls it unless EOSCore.eventLogFlag is set.
     */
    public static void clearCache() {
        Runtime runtime = Runtime.getRuntime();
        for (int i = 0; i < cacheDirNames.length; i++) {
            try {
                File dir = new File(EOSCore.instance.context.getFilesDir(), cacheDirNames[i]);
                if (dir.exists()) {
                    Process process = runtime.exec("rm -R " + dir.getPath());
                    try {
                        process.waitFor();
                    } finally {
                        // destroy runs in finally, so the process is freed even when waitFor is
                        // interrupted.
                        process.destroy();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a new list on each call, so a caller may change its copy freely.
     */
    public static List<Integer> getIgnoredErrorCodes() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(-2147482584);
        list.add(-2147482591);
        list.add(-2147482541);
        list.add(-2147482521);
        list.add(-2147482544);
        list.add(-2147482524);
        list.add(-2147482523);
        list.add(-2147482495);
        list.add(-2147482489);
        list.add(-2147482496);
        return list;
    }

    /**
     * Native callback for camera state events, registered by connect with base 768; context is the
     * EOSCamera given at registration. Most events are posted again on EventBus under their own
     * camera event number with param as the value; some also store state or start a command, and
     * unknown events are ignored.
     */
    public static void handleCameraStateEvent(int event, int param, Object context) {
        EventType type = EventType.EOS_CAMERA_EVENT;
        switch (event) {
            case 769:
                ((EOSCamera) context).disconnect();
                break;
            case 770: {
                // Event 770 becomes camera event 35 with param.
                CameraEventTask2 cameraEvent = new CameraEventTask2(35, 1, param);
                EventBus.instance.dispatch(type, (EOSCamera) context, cameraEvent);
                break;
            }
            case 771: {
                // Event 771 queues command kind 9 with parameter 1 and two retries; nothing is
                // posted for it here.
                AsyncCommand command = new CommandTask((EOSCamera) context, 9, 1);
                command.retryCount = 2;
                TaskQueue.instance.enqueue(command);
                break;
            }
            case 773: {
                CameraEventTask2 cameraEvent = new CameraEventTask2(37, 1, param);
                EventBus.instance.dispatch(type, (EOSCamera) context, cameraEvent);
                break;
            }
            case 777: {
                ((EOSCamera) context).afStatus = param;
                CameraEventTask2 cameraEvent = new CameraEventTask2(36, 1, param);
                EventBus.instance.dispatch(type, (EOSCamera) context, cameraEvent);
                break;
            }
            case 785: {
                EOSCamera camera = (EOSCamera) context;
                // Stored for getPowerZoomInfo and getPowerZoomStatus before event 72 is posted.
                camera.stateEventValue = param;
                CameraEventTask2 cameraEvent = new CameraEventTask2(72, 1, param);
                EventBus.instance.dispatch(type, camera, cameraEvent);
                break;
            }
            case 795: {
                // Event 795 runs its command at once rather than through the queue. The callback
                // turns the reply into events 68 and 67.
                StateEventCommand stateCommand = new StateEventCommand((EOSCamera) context, param);
                stateCommand.retryCount = 2;
                stateCommand.listener = new ResponseCallback() {
                    @Override
                    public void onResponse(AsyncCommand finished) {
                        EventType eventType = EventType.EOS_CAMERA_EVENT;
                        // Event 68 is posted only in debugMode, and only when the status changes.
                        // A status of -1 means the reply carried none.
                        if (EOSCamera.debugMode) {
                            int newTempStatus = ((StateEventCommand) finished).tempStatus;
                            if (newTempStatus != -1) {
                                BaseCameraCommand cameraCommand = (BaseCameraCommand) finished;
                                EOSCamera camera = cameraCommand.camera;
                                if (camera.tempStatus != newTempStatus) {
                                    camera.tempStatus = newTempStatus;
                                    CameraEventTask2 cameraEvent = new CameraEventTask2(68, 1, newTempStatus);
                                    EventBus.instance.dispatch(eventType, cameraCommand.camera, cameraEvent);
                                }
                            }
                        }
                        StateEventCommand result = (StateEventCommand) finished;
                        // A size is stored only when both width and height came back; -1 in either
                        // leaves every size field as it was and posts no event 67.
                        if (result.width != -1 && result.height != -1) {
                            BaseCameraCommand cameraCommand = (BaseCameraCommand) finished;
                            EOSCamera camera = cameraCommand.camera;
                            int sizeType = result.sizeType;
                            int width = result.width;
                            int height = result.height;
                            SizeInfo sizeInfo;
                            if (sizeType == 1) {
                                SizeInfo current = camera.sizeInfoType1;
                                if (current == null) {
                                    camera.sizeInfoType1 = new SizeInfo(1, width, height);
                                } else {
                                    // An existing SizeInfo is updated in place rather than
                                    // replaced, so an object handed out with an earlier event 67
                                    // shows the new size.
                                    synchronized (current) {
                                        current.width = width;
                                    }
                                    SizeInfo latest = camera.sizeInfoType1;
                                    synchronized (latest) {
                                        latest.height = height;
                                    }
                                }
                                sizeInfo = camera.sizeInfoType1;
                            } else if (sizeType == 2) {
                                SizeInfo current = camera.sizeInfoType2;
                                if (current == null) {
                                    camera.sizeInfoType2 = new SizeInfo(2, width, height);
                                } else {
                                    synchronized (current) {
                                        current.width = width;
                                    }
                                    SizeInfo latest = camera.sizeInfoType2;
                                    synchronized (latest) {
                                        latest.height = height;
                                    }
                                }
                                sizeInfo = camera.sizeInfoType2;
                            } else if (sizeType == 3) {
                                SizeInfo current = camera.sizeInfoType3;
                                if (current == null) {
                                    camera.sizeInfoType3 = new SizeInfo(3, width, height);
                                } else {
                                    // Types 3, 5, 7 and 8 update through the SizeInfo setters
                                    // instead of writing the fields under a lock.
                                    current.setWidth(width);
                                    camera.sizeInfoType3.setHeight(height);
                                }
                                sizeInfo = camera.sizeInfoType3;
                            } else if (sizeType == 5) {
                                SizeInfo current = camera.sizeInfoType5;
                                if (current == null) {
                                    camera.sizeInfoType5 = new SizeInfo(5, width, height);
                                } else {
                                    current.setWidth(width);
                                    camera.sizeInfoType5.setHeight(height);
                                }
                                sizeInfo = camera.sizeInfoType5;
                            } else if (sizeType == 7) {
                                SizeInfo current = camera.sizeInfoType7;
                                if (current == null) {
                                    camera.sizeInfoType7 = new SizeInfo(7, width, height);
                                } else {
                                    current.setWidth(width);
                                    camera.sizeInfoType7.setHeight(height);
                                }
                                sizeInfo = camera.sizeInfoType7;
                            } else if (sizeType == 8) {
                                SizeInfo current = camera.sizeInfoType8;
                                if (current == null) {
                                    camera.sizeInfoType8 = new SizeInfo(8, width, height);
                                } else {
                                    current.setWidth(width);
                                    camera.sizeInfoType8.setHeight(height);
                                }
                                sizeInfo = camera.sizeInfoType8;
                            } else {
                                sizeInfo = null;
                            }
                            if (sizeInfo != null) {
                                // captureState keeps the type of the last stored size; event 67
                                // then carries that SizeInfo.
                                camera.captureState = sizeType;
                                CameraEventTask2 cameraEvent = new CameraEventTask2(67, 1, sizeInfo);
                                EventBus.instance.dispatch(eventType, cameraCommand.camera, cameraEvent);
                            }
                        }
                    }
                };
                stateCommand.running.set(true);
                stateCommand.execute();
                break;
            }
            case 798: {
                CameraEventTask2 cameraEvent = new CameraEventTask2(69, 1, param);
                EOSCamera camera = (EOSCamera) context;
                // noticeReceived is set before event 69 goes out, so listeners can already read
                // it.
                camera.noticeReceived = true;
                EventBus.instance.dispatch(type, camera, cameraEvent);
                break;
            }
            case 799: {
                CameraEventTask2 cameraEvent = new CameraEventTask2(70, 1, param);
                // Event 799 becomes camera event 70.
                EventBus.instance.dispatch(type, (EOSCamera) context, cameraEvent);
                break;
            }
            case 801: {
                EOSCamera camera = (EOSCamera) context;
                SDK.ObjectContainer container = new SDK.ObjectContainer();
                // The BLE address is read fresh for each 801 event and sent with the event's
                // parameter as event 73.
                SDK.EdsGetBleAddress(camera.cameraRef, container);
                long bleAddress = (Long) container.getObject();
                EOSData.EOSEventData eventData = new EOSData.EOSEventData(param, bleAddress);
                CameraEventTask2 cameraEvent = new CameraEventTask2(73, 1, eventData);
                EventBus.instance.dispatch(type, camera, cameraEvent);
                break;
            }
            case 802: {
                CameraEventTask2 cameraEvent = new CameraEventTask2(71, 1, param);
                // Event 802 becomes camera event 71.
                EventBus.instance.dispatch(type, (EOSCamera) context, cameraEvent);
                break;
            }
            case 803: {
                final EOSCamera camera = (EOSCamera) context;
                // Event 803 reads the transcode progress and posts it as event 74 before handing
                // it to the listener that startTranscode stored.
                TranscodeProgressCommand slotCommand = new TranscodeProgressCommand(camera);
                slotCommand.listener = new ResponseCallback() {
                    @Override
                    public void onResponse(AsyncCommand finished) {
                        TranscodeProgressCommand infoCommand = (TranscodeProgressCommand) finished;
                        CameraEventTask2 cameraEvent = new CameraEventTask2(74, 1, infoCommand.progressInfo);
                        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, (EOSCamera) context, cameraEvent);
                        if (camera.getTranscodeCallback() != null) {
                            com.fenrovex.eos.ResultCallback listener = camera.getTranscodeCallback();
                            ByteMatrixHolder slotInfo = infoCommand.progressInfo;
                            if (listener != null) {
                                // With the sub handler ready the listener runs on the main thread:
                                // directly when already there, else posted with
                                // TimeoutOrPushRunnable; without it the listener runs on this
                                // thread.
                                if (EOSCore.isSubHandlerReady()) {
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        listener.onResult(slotInfo);
                                    } else {
                                        new Handler(Looper.getMainLooper()).post(new TimeoutOrPushRunnable(listener, 3, slotInfo));
                                    }
                                } else {
                                    listener.onResult(slotInfo);
                                }
                            }
                            // The listener is dropped once the slot report is complete
                            if (infoCommand.progressInfo.width == 100) {
                                // Cleared under the camera's lock, which getTranscodeCallback and
                                // startTranscode also take.
                                synchronized (camera) {
                                    camera.transcodeCallback = null;
                                }
                            }
                        }
                    }
                };
                slotCommand.execute();
                break;
            }
            case 804: {
                // Clears the pending 531 lookups of every camera, so replies still on their way
                // post no event 46; then event 47 goes out with no value.
                synchronized (pendingCommands) {
                    pendingCommands.clear();
                }
                CameraEventTask2 cameraEvent = new CameraEventTask2(47, 1, null);
                EventBus.instance.dispatch(type, (EOSCamera) context, cameraEvent);
                break;
            }
            case 805: {
                EOSCamera camera = (EOSCamera) context;
                // Only parameter 0 ends the transcode; other values leave transcodeItem as it is.
                if (param == 0) {
                    camera.transcodeItem = null;
                }
                break;
            }
            case 806: {
                CameraEventTask2 cameraEvent = new CameraEventTask2(75, 1, param);
                // Event 806 becomes camera event 75.
                EventBus.instance.dispatch(type, (EOSCamera) context, cameraEvent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Native callback for object events, registered by connect with base 512; ref is the native
     * reference the event refers to and context the EOSCamera. Most cases release ref before
     * returning, retaining it first when a command or callback keeps using it. The cases keep the
     * item database in step with the camera and post events 41 to 46, 48, 50 and 56.
     */
    public static void handleObjectEvent(int event, final long ref, final Object context) {
        EventType type = EventType.EOS_CAMERA_EVENT;
        switch (event) {
            // Event 514, a volume changed: volumes whose index equals the storage id once bit 0 of
            // both is cleared take this handle and the new info. For example index 0x10001 and
            // storage id 0x10000 match, since both become 0x10000.
            case 514: {
                EOSCamera camera = (EOSCamera) context;
                int storageId = 0;
                // Iterates volumes directly, so it needs the list that connect filled.
                for (StorageVolume volume : camera.volumes) {
                    SDK.ObjectContainer container = new SDK.ObjectContainer();
                    // The volume info is read again for each listed volume; storageId ends as the
                    // id of the last successful read, which the check after the loop uses.
                    if (SDK.EdsGetVolumeInfo(ref, container) == 0) {
                        storageId = ((SDK.VolumeInfo) container.getObject()).mStorageID;
                        if ((volume.index & ~1) == (storageId & ~1)) {
                            volume.handle = ref;
                            volume.updateFromVolumeInfo((SDK.VolumeInfo) container.getObject());
                            // A database on this volume, or on volume index 0, is cleared with
                            // replaceItems(null) and reloaded from this handle's tree; the
                            // reloaded items replace the list only when the read succeeded and
                            // found any.
                            if (camera.getDatabase() != null && (camera.getDatabase().volume.index == 0
                                    || camera.getDatabase().volume.index == storageId)) {
                                camera.getDatabase().replaceItems(null);
                                AsyncCommand treeCommand = new EOSDirectoryTreeCommand(camera, ref, 0L);
                                treeCommand.listener = new ResponseCallback() {
                                    @Override
                                    public void onResponse(AsyncCommand finished) {
                                        if (finished.status.code == 0) {
                                            EOSCamera owner = ((BaseCameraCommand) finished).camera;
                                            List<CameraItem> items = ((EOSDirectoryTreeCommand) finished).directoryItems;
                                            if (items.size() != 0) {
                                                owner.getDatabase().replaceItems(items);
                                            }
                                        }
                                    }
                                };
                                TaskQueue.instance.enqueue(treeCommand);
                            }
                            // Event 50 carries each volume that matched.
                            CameraEventTask2 cameraEvent = new CameraEventTask2(50, 1, volume);
                            EventBus.instance.dispatch(type, context, cameraEvent);
                        }
                    }
                }
                // Event 56 with change info 1 needs a childrenOnly database on storageId whose
                // sortIndex has bit 0 set.
                if (camera.getActiveDatabase() != null && camera.getActiveDatabase().volume.index == storageId
                        && (camera.getActiveDatabase().sortIndex & 1) != 0) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("EOS_ITEM_DATABASE", camera.getActiveDatabase());
                    map.put("EOS_CHANGE_INFO", 1);
                    CameraEventTask2 cameraEvent = new CameraEventTask2(56, 1, map);
                    EventBus.instance.dispatch(type, context, cameraEvent);
                }
                SDK.EdsRelease(ref);
                break;
            }
            case 515: {
                EOSCamera camera = (EOSCamera) context;
                // Set before the reload and cleared in its callback; event 56 with change info 512
                // marks the start and 768 the end.
                camera.updatingDirectory = true;
                if (camera.getActiveDatabase() != null) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("EOS_ITEM_DATABASE", camera.getActiveDatabase());
                    map.put("EOS_CHANGE_INFO", 512);
                    CameraEventTask2 cameraEvent = new CameraEventTask2(56, 1, map);
                    EventBus.instance.dispatch(type, context, cameraEvent);
                }
                // Reads the directory items for folder ref; the folder reference itself is
                // released right after queueing.
                AsyncCommand treeCommand = new EOSDirectoryTreeCommand(camera, 0L, ref);
                treeCommand.listener = new ResponseCallback() {
                    @Override
                    public void onResponse(AsyncCommand finished) {
                        EventType eventType = EventType.EOS_CAMERA_EVENT;
                        EOSCamera owner = ((EOSDirectoryTreeCommand) finished).camera;
                        if (finished.status.code == 0 && owner.getDatabase() != null) {
                            owner.getDatabase().cachedGrouping = null;
                            List<CameraItem> updatedItems = ((EOSDirectoryTreeCommand) finished).directoryItems;
                            EOSItemDatabase database = owner.getDatabase();
                            // Merge: the database's items (all of them, or with childrenOnly only
                            // the children of ref) are matched with the reloaded items by itemId.
                            // A match takes the new item, thumb and stream refs; old items left
                            // unmatched are removed, and with childrenOnly unmatched new ones are
                            // added.
                            long folderRef = ref;
                            LinkedList<CameraItem> currentItems = new LinkedList<>();
                            LinkedList<CameraItem> matchedItems = new LinkedList<>();
                            LinkedList<CameraItem> newItems = new LinkedList<>();
                            if (!database.childrenOnly) {
                                currentItems.addAll(database.allItems);
                            } else {
                                database.collectChildren(currentItems, folderRef);
                            }
                            for (CameraItem updated : updatedItems) {
                                boolean found = false;
                                Iterator<CameraItem> iterator = currentItems.iterator();
                                while (iterator.hasNext()) {
                                    CameraItem current = iterator.next();
                                    if (updated.itemId != current.itemId) {
                                        continue;
                                    }
                                    current.setItemRef(updated.itemRef);
                                    current.setThumbRef(updated.getThumbRef());
                                    long newRef = updated.getStreamRef();
                                    // The new stream ref is retained before the old one is
                                    // released, so a ref that stays the same never drops to zero
                                    // in between.
                                    if (newRef != 0L) {
                                        SDK.EdsRetain(newRef);
                                    }
                                    long oldRef = current.streamRef;
                                    if (oldRef != 0L) {
                                        SDK.EdsRelease(oldRef);
                                    }
                                    current.streamRef = newRef;
                                    matchedItems.add(current);
                                    found = true;
                                    // break stops at the first current item with this itemId, so
                                    // each reloaded item matches at most one.
                                    break;
                                }
                                if (database.childrenOnly && !found) {
                                    newItems.add(updated);
                                }
                            }
                            // After the matches are taken out, currentItems holds only the items
                            // the camera no longer lists.
                            currentItems.removeAll(matchedItems);
                            Iterator<CameraItem> removedIterator = currentItems.iterator();
                            while (removedIterator.hasNext()) {
                                database.removeItem(removedIterator.next());
                            }
                            Iterator<CameraItem> addedIterator = newItems.iterator();
                            while (addedIterator.hasNext()) {
                                database.addItem(addedIterator.next());
                            }
                            // Event 43 is posted only for removed items that are visible.
                            for (CameraItem item : currentItems) {
                                if (item.mediaType != 0) {
                                    CameraEventTask2 cameraEvent = new CameraEventTask2(43, 1, item);
                                    EventBus.instance.dispatch(eventType, context, cameraEvent);
                                }
                            }
                            // Event 56 with change info 8 goes out only when something was removed
                            // and the active database's sortIndex has bit 3 set.
                            if (currentItems.size() != 0 && owner.getActiveDatabase() != null
                                    && (owner.getActiveDatabase().sortIndex & 8) != 0) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("EOS_ITEM_DATABASE", owner.getActiveDatabase());
                                map.put("EOS_CHANGE_INFO", 8);
                                CameraEventTask2 cameraEvent = new CameraEventTask2(56, 1, map);
                                EventBus.instance.dispatch(eventType, context, cameraEvent);
                            }
                        }
                        // Runs whether the reload worked or not, so updatingDirectory never stays
                        // true after a finished reload.
                        if (owner != null) {
                            owner.updatingDirectory = false;
                            if (owner.getActiveDatabase() != null) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("EOS_ITEM_DATABASE", owner.getActiveDatabase());
                                map.put("EOS_CHANGE_INFO", 768);
                                CameraEventTask2 cameraEvent = new CameraEventTask2(56, 1, map);
                                EventBus.instance.dispatch(eventType, context, cameraEvent);
                            }
                        }
                    }
                };
                TaskQueue.instance.enqueue(treeCommand);
                SDK.EdsRelease(ref);
                break;
            }
            case 516: {
                // Event 516, an item was added: its info is read with the extra false argument,
                // and the first returned item is added to the database.
                AsyncCommand treeCommand = new EOSDirectoryTreeCommand((EOSCamera) context, 0L, ref, false);
                treeCommand.listener = new ResponseCallback() {
                    @Override
                    public void onResponse(AsyncCommand finished) {
                        EventType eventType = EventType.EOS_CAMERA_EVENT;
                        EOSDirectoryTreeCommand command = (EOSDirectoryTreeCommand) finished;
                        List<CameraItem> items = command.directoryItems;
                        if (items.size() != 0) {
                            EOSCamera owner = command.camera;
                            CameraItem item = items.get(0);
                            // Without a database, a bare one on volume index 0 is created so the
                            // item has somewhere to go.
                            if (owner.getDatabase() == null) {
                                EOSItemDatabase database = new EOSItemDatabase(new StorageVolume(0, 0L), null, false);
                                synchronized (owner) {
                                    owner.itemDatabase = database;
                                }
                            }
                            if (owner.getDatabase() != null) {
                                owner.getDatabase().addItem(item);
                            }
                            // Event 42 only for items whose media type is not 0.
                            if (item.mediaType != 0) {
                                CameraEventTask2 cameraEvent = new CameraEventTask2(42, 1, item);
                                EventBus.instance.dispatch(eventType, ((BaseCameraCommand) finished).camera, cameraEvent);
                            }
                            if (owner.getActiveDatabase() != null) {
                                // Change info 4 for media items and 256 for others, posted only
                                // when the active database's sortIndex is not 0.
                                int changeInfo = item.mediaType != 0 ? 4 : 256;
                                if (owner.getActiveDatabase().sortIndex != 0) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("EOS_ITEM_DATABASE", owner.getActiveDatabase());
                                    map.put("EOS_CHANGE_INFO", changeInfo);
                                    CameraEventTask2 cameraEvent = new CameraEventTask2(56, 1, map);
                                    EventBus.instance.dispatch(eventType, owner, cameraEvent);
                                }
                            }
                        }
                    }
                };
                TaskQueue.instance.enqueue(treeCommand);
                SDK.EdsRelease(ref);
                break;
            }
            case 517: {
                // Event 517, an item was deleted: the work runs in the callback of an empty
                // BaseCameraCommand, so it happens from the command queue.
                AsyncCommand command = new BaseCameraCommand((EOSCamera) context);
                command.listener = new ResponseCallback() {
                    @Override
                    public void onResponse(AsyncCommand finished) {
                        final EOSCamera owner = ((BaseCameraCommand) finished).camera;
                        CameraItem removedItem;
                        if (owner.getDatabase() != null) {
                            // findItem looks the deleted item up by its ref before it is removed.
                            removedItem = owner.getDatabase().findItem(ref);
                            owner.getDatabase().removeItem(removedItem);
                        } else {
                            removedItem = null;
                        }
                        final ItemCallback itemCallback = new ItemCallback() {
                            @Override
                            public void onItem(CameraItem item) {
                                EventType eventType = EventType.EOS_CAMERA_EVENT;
                                if (item.mediaType != 0) {
                                    CameraEventTask2 cameraEvent = new CameraEventTask2(43, 1, item);
                                    EventBus.instance.dispatch(eventType, context, cameraEvent);
                                }
                                // Same sortIndex bit 3 rule as the reload: change info 8 only when
                                // the active database asks for removals.
                                if (owner.getActiveDatabase() != null && (owner.getActiveDatabase().sortIndex & 8) != 0) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("EOS_ITEM_DATABASE", owner.getActiveDatabase());
                                    map.put("EOS_CHANGE_INFO", 8);
                                    CameraEventTask2 cameraEvent = new CameraEventTask2(56, 1, map);
                                    EventBus.instance.dispatch(eventType, context, cameraEvent);
                                }
                            }
                        };
                        // When the database did not know the item, it is read from the camera
                        // instead so event 43 can still carry it.
                        if (removedItem == null) {
                            AsyncCommand treeCommand = new EOSDirectoryTreeCommand(owner, 0L, ref, false);
                            treeCommand.listener = new ResponseCallback() {
                                @Override
                                public void onResponse(AsyncCommand treeFinished) {
                                    if (treeFinished.status.code == 0) {
                                        List<CameraItem> items = ((EOSDirectoryTreeCommand) treeFinished).directoryItems;
                                        if (items.size() != 0) {
                                            CameraItem item = items.get(0);
                                            if (item != null) {
                                                itemCallback.onItem(item);
                                            }
                                        }
                                    }
                                }
                            };
                            TaskQueue.instance.enqueue(treeCommand);
                        } else {
                            itemCallback.onItem(removedItem);
                        }
                    }
                };
                TaskQueue.instance.enqueue(command);
                SDK.EdsRelease(ref);
                break;
            }
            case 518: {
                // Event 518, an item's attributes changed: the item is looked up by ref and its
                // protection refreshed from the camera.
                AsyncCommand command = new BaseCameraCommand((EOSCamera) context);
                command.listener = new ResponseCallback() {
                    @Override
                    public void onResponse(AsyncCommand finished) {
                        EOSCamera owner = ((BaseCameraCommand) finished).camera;
                        CameraItem item;
                        if (owner.getDatabase() != null) {
                            item = owner.getDatabase().findItem(ref);
                        } else {
                            item = null;
                        }
                        if (item != null) {
                            SDK.ObjectContainer container = new SDK.ObjectContainer();
                            // The attribute is refreshed only when the read succeeds; event 41 is
                            // posted either way.
                            if (SDK.EdsGetAttribute(ref, container) == 0) {
                                item.setProtected(container.getInt());
                            }
                            CameraEventTask2 cameraEvent = new CameraEventTask2(41, 1, item);
                            EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, context, cameraEvent);
                        }
                        SDK.EdsRelease(ref);
                    }
                };
                // The retain keeps ref alive for the callback, which releases it when done; the
                // release that follows gives back the event's own reference.
                SDK.EdsRetain(ref);
                TaskQueue.instance.enqueue(command);
                SDK.EdsRelease(ref);
                break;
            }
            case 519: {
                AsyncCommand command = new BaseCameraCommand((EOSCamera) context);
                // Event 519: ThumbnailLoader handles the reply for ref.
                command.listener = new ThumbnailLoader(ref, context);
                TaskQueue.instance.enqueue(command);
                SDK.EdsRelease(ref);
                break;
            }
            case 520: {
                DirectoryItemInfoTask command = new DirectoryItemInfoTask((EOSCamera) context);
                // Retained for DirectoryItemInfoTask, which keeps it as itemHandle; the item is
                // posted as event 44 after up to three tries.
                SDK.EdsRetain(ref);
                command.itemHandle = ref;
                command.retryCount = 3;
                command.listener = new ResponseCallback() {
                    @Override
                    public void onResponse(AsyncCommand finished) {
                        CameraEventTask2 cameraEvent = new CameraEventTask2(44, 1, ((DirectoryItemInfoTask) finished).item);
                        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) finished).camera, cameraEvent);
                    }
                };
                TaskQueue.instance.enqueue(command);
                SDK.EdsRelease(ref);
                break;
            }
            case 526: {
                final EOSCamera camera = (EOSCamera) context;
                Handler handler = new Handler(EOSCore.getEventLooper());
                // Retain and release leave the count unchanged; releaseAfterDownload runs 10 ms
                // later on the event looper and releases the reference.
                SDK.EdsRetain(ref);
                SDK.EdsRelease(ref);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EOSCamera.releaseAfterDownload(camera, ref);
                    }
                }, 10L);
                break;
            }
            case 529: {
                AsyncCommand command = new BaseCameraCommand((EOSCamera) context);
                command.listener = new ResponseCallback() {
                    @Override
                    public void onResponse(AsyncCommand finished) {
                        EOSCamera owner = ((BaseCameraCommand) finished).camera;
                        SDK.ObjectContainer container = new SDK.ObjectContainer();
                        if (SDK.EdsGetImportInfo(owner.cameraRef, container) == 0) {
                            SDK.ImportInfo info = (SDK.ImportInfo) container.getObject();
                            // requestCount takes the number the camera asked for before the items
                            // are read, so it counts unreadable items too.
                            owner.requestCount = info.mImportItemNum;
                            LinkedList<CameraItem> list = new LinkedList<>();
                            // Items whose ref, info or parent read fails are skipped. Event 45 and
                            // the stored importSettings need at least one item.
                            for (int i = 0; i < info.mImportItemNum; i++) {
                                if (SDK.EdsGetImportItemRef(owner.cameraRef, i, container) == 0) {
                                    long itemRef = container.getLong();
                                    if (SDK.EdsGetDirectoryItemInfo(itemRef, container) == 0) {
                                        SDK.DirectoryItemInfo itemInfo = (SDK.DirectoryItemInfo) container.getObject();
                                        CameraItem item = new CameraItem(itemInfo);
                                        item.setItemRef(itemRef);
                                        SDK.EdsRelease(itemRef);
                                        if (SDK.EdsGetParent(itemRef, container) == 0) {
                                            long parentRef = container.getLong();
                                            item.setThumbRef(parentRef);
                                            SDK.EdsRelease(parentRef);
                                        }
                                        if (SDK.EdsGetAttribute(itemRef, container) == 0) {
                                            item.setProtected(container.getInt());
                                        }
                                        list.add(item);
                                    }
                                }
                            }
                            if (list.size() > 0) {
                                // mResizeSize and mTranscode become the ImageTarget's first two
                                // values; getResizeOption and getImportData read the first.
                                ImageTarget settings = owner.importSettings = new ImageTarget(
                                        info.mResizeSize, info.mTranscode, list);
                                CameraEventTask2 cameraEvent = new CameraEventTask2(45, 1, settings);
                                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, context, cameraEvent);
                            }
                        }
                    }
                };
                TaskQueue.instance.enqueue(command);
                SDK.EdsRelease(ref);
                break;
            }
            case 531: {
                GetDirectoryItemInfoCommand command = new GetDirectoryItemInfoCommand((EOSCamera) context, EnumSet.of(CommandType.CameraCommand));
                // Retained for the command's itemRef and for the callback, which releases it at
                // the end.
                SDK.EdsRetain(ref);
                command.itemRef = ref;
                synchronized (EOSCamera.pendingCommands) {
                    // Listed so that camera state event 804 can cancel the report before the reply
                    // arrives.
                    EOSCamera.pendingCommands.add(command);
                }
                command.listener = new ResponseCallback() {
                    @Override
                    public void onResponse(AsyncCommand finished) {
                        SDK.ObjectContainer container = new SDK.ObjectContainer();
                        if (SDK.EdsGetDirectoryItemInfo(ref, container) == 0) {
                            SDK.DirectoryItemInfo info = (SDK.DirectoryItemInfo) container.getObject();
                            CameraItem item = new CameraItem(info);
                            item.setItemRef(ref);
                            if (SDK.EdsGetParent(ref, container) == 0) {
                                long parentRef = container.getLong();
                                item.setThumbRef(parentRef);
                                SDK.EdsRelease(parentRef);
                            }
                            if (SDK.EdsGetAttribute(ref, container) == 0) {
                                item.setProtected(container.getInt());
                            }
                            // Only a command that is still pending posts event 46, and it is then
                            // removed from the list. A command whose entry was cleared by camera
                            // event 804 posts nothing.
                            boolean pending;
                            synchronized (EOSCamera.pendingCommands) {
                                pending = EOSCamera.pendingCommands.remove(finished);
                            }
                            if (pending) {
                                CameraEventTask2 cameraEvent = new CameraEventTask2(46, 1, item);
                                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, context, cameraEvent);
                            }
                        }
                        SDK.EdsRelease(ref);
                    }
                };
                TaskQueue.instance.enqueue(command);
                SDK.EdsRelease(ref);
                break;
            }
            case 532: {
                SDK.ObjectContainer container = new SDK.ObjectContainer();
                if (SDK.EdsGetDirectoryItemInfo(ref, container) == 0) {
                    SDK.DirectoryItemInfo info = (SDK.DirectoryItemInfo) container.getObject();
                    EOSCamera camera = (EOSCamera) context;
                    CameraItem selected = camera.selectedItem;
                    // Needs a selected item with a file name; otherwise nothing is posted and only
                    // ref is released.
                    if (selected != null) {
                        String fileName = selected.fileName;
                        if (fileName != null) {
                            // The JPEG that belongs to the selected RAW item
                            info.mFileName = fileName.replace("CR3", "JPG");
                            CameraItem item = new CameraItem(info);
                            item.setItemRef(ref);
                            // The posted item takes the selected item's index, written under the
                            // new item's lock.
                            int linkedIndex = camera.selectedItem.index;
                            synchronized (item) {
                                item.index = linkedIndex;
                            }
                            CameraEventTask2 cameraEvent = new CameraEventTask2(48, 1, item);
                            EventBus.instance.dispatch(type, context, cameraEvent);
                        }
                    }
                }
                SDK.EdsRelease(ref);
                break;
            }
            default:
                // Events without a case still give their reference back when there is one.
                if (ref != 0L) {
                    SDK.EdsRelease(ref);
                }
                break;
        }
    }

    /**
     * Native callback for property events. Event 257 refetches the property that changed. Event
     * 258 queues a PropertyGetCommand and posts the cached item as event 39. Other events are
     * ignored. A command for a disconnected camera is cancelled and finished at once instead of
     * being queued.
     */
    public static void handlePropertyEvent(int event, int propertyId, int param, Object context) {
        BaseCameraCommand command;
        if (event == 257) {
            // Event 257, a property value changed: the value is fetched again, twice retried, and
            // the listener posts it.
            GetPropertyCommand propertyCommand = new GetPropertyCommand((EOSCamera) context, propertyId, param);
            command = propertyCommand;
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    GetPropertyCommand changed = (GetPropertyCommand) finished;
                    int currentPropertyId = changed.propertyId;
                    Object value;
                    // With fetchValue, the fetched value is posted in a new AsyncResult of the
                    // cached item's data type. Otherwise the cached item itself is posted, which
                    // needs getPropertyItem to know the id.
                    if (changed.keepResult && (value = changed.value) != null) {
                        EOSCamera camera = ((BaseCameraCommand) finished).camera;
                        AsyncResult item = camera.getPropertyItem(currentPropertyId);
                        if (item != null) {
                            AsyncResult updated = AsyncResult.create(currentPropertyId, item.flags, value);
                            CameraEventTask2 cameraEvent = new CameraEventTask2(38, 1, updated);
                            EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, camera, cameraEvent);
                        }
                    } else {
                        ((BaseCameraCommand) finished).camera.notifyPropertyUpdate(currentPropertyId);
                    }
                    // Property 1280 drives the shutter controller. A non-zero level sets state 1
                    // and wakes the controller, level 0 stops it, and update runs in both cases.
                    // The cast relies on setPropertyValue having stored BitFlagsDecoder for 1280.
                    if (currentPropertyId == EOSProperty.EOS_PropID_Evf_OutputDevice && finished.status.code == 0) {
                        AsyncResult item = ((BaseCameraCommand) finished).camera.getPropertyItem(currentPropertyId);
                        if (item != null) {
                            if (((BitFlagsDecoder) item.getResult()).outputDevice != 0) {
                                EvfFrameThread controller = EvfFrameThread.INSTANCE;
                                synchronized (controller) {
                                    controller.state = 1;
                                    controller.notify();
                                }
                            } else {
                                EvfFrameThread.INSTANCE.resetState();
                            }
                            EvfFrameThread.INSTANCE.refreshState();
                        }
                    }
                }
            };
            // Property 8193 is fetched at once on the callback thread with keepResult, so its new
            // value is posted with the reply; this path returns before the connected check below.
            if (propertyId == 8193) {
                command.running.set(true);
                propertyCommand.keepResult = true;
                command.execute();
                return;
            }
        } else if (event == 258) {
            // The camera's list of values for the property changed: its description is read.
            PropertyDescTask descTask = new PropertyDescTask((EOSCamera) context);
            // The description task reads the option list of propertyCode, and its listener posts
            // the cached item as event 39.
            descTask.propertyCode = propertyId;
            command = descTask;
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    BaseCameraCommand cameraCommand = (BaseCameraCommand) finished;
                    AsyncResult item = cameraCommand.camera.getPropertyItem(((PropertyDescTask) finished).propertyCode);
                    CameraEventTask2 cameraEvent = new CameraEventTask2(39, 1, item);
                    EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, cameraCommand.camera, cameraEvent);
                }
            };
        } else {
            command = null;
        }
        // Only events 257 and 258 get this far with a command.
        if (command != null) {
            if (!((EOSCamera) context).connected) {
                command.status = CameraErrorCode.NOT_CONNECTED;
                command.finish(true);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        }
    }

    /**
     * Finds the volume whose label equals the cached current storage value and keeps it in
     * currentVolume. With no match the earlier match is returned, and null when there never was
     * one or volumes is null.
     */
    public StorageVolume findCurrentVolume() {
        List<StorageVolume> list = volumes;
        if (list == null) {
            return null;
        }
        for (StorageVolume volume : list) {
            if (volume.label.equals(currentStorageProperty.getResult())) {
                currentVolume = volume;
                break;
            }
        }
        return currentVolume;
    }

    /**
     * Posts error event 34 for every result except code 41222 from a command whose class name is
     * exactly EOSDownloadThumbCommand.
     */
    public static void notifyErrorIfNeeded(CameraErrorCode cameraResult, BaseCameraCommand cameraCommand) {
        // getSimpleName matches only that exact class name, so a subclass under another name still
        // posts event 34 for code 41222.
        if (!(cameraResult.code == 41222 && cameraCommand.getClass().getSimpleName().equals("EOSDownloadThumbCommand"))) {
            CameraEventTask2 cameraEvent = new CameraEventTask2(34, 1, cameraResult);
            EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, cameraCommand.camera, cameraEvent);
        }
    }

    /**
     * Resolves a class by its full name through findClass; a name that does not load gives null,
     * which makes the callers' reflective construction throw and end as UNEXPECTED_ERROR.
     */
    public Class<?> loadClassFor(String className, CameraItem file) {
        return findClass(className);
    }

    /**
     * Sends command kind 5 with value, twice retried. The pattern of this and most operations
     * below: refuse with NOT_CONNECTED, build the command, attach a listener that passes its
     * status to completion, then run it with executeAndWait (sync, result is the command's code)
     * or queue it (result SUCCESS means only queued). An SdkException gives its code, any other
     * exception UNEXPECTED_ERROR.
     */
    public CameraErrorCode setRemoteSetting(int value, boolean sync, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            AsyncCommand command = new CommandTask(this, 5, value);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * True for AE mode value 4, or AE mode 3 with the cached Tv value 12; getIsBulbMode returns
     * this. Each unreported value counts as -1 and matches nothing.
     */
    public boolean isBusy() {
        int fallback;
        int mode;
        synchronized (shootingModeProperty) {
            Object value = shootingModeProperty.getResult();
            fallback = -1;
            if (value != null) {
                mode = (Integer) shootingModeProperty.getResult();
            } else {
                mode = -1;
            }
        }
        int drive;
        synchronized (tvProperty) {
            drive = tvProperty.getResult() != null ? ((Integer) tvProperty.getResult()).intValue() : fallback;
        }
        // && binds tighter than ||, so this reads mode == 4 || (mode == 3 && drive == 12), and
        // drive holds the Tv value.
        return mode == 4 || mode == 3 && drive == 12;
    }

    /**
     * Sends setting kind 6 with the EOSNotifyFinishType code.
     */
    public CameraErrorCode notifyFinish(EOSNotifyFinishType notify, boolean sync, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            // notify.value is the raw code of the finish type, for example 268435457 for
            // EOS_NOTIFY_FINISH_OK.
            AsyncCommand command = new NotifyFinishCommand(this, notify.value);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * True when connected and at least one volume is accessible; the loop stops at the first
     * accessible one.
     */
    public boolean hasSelectedVolume() {
        boolean output = false;
        if (connected) {
            for (int i = 0; i < volumes.size() && !output; ++i) {
                output = volumes.get(i).accessible;
            }
        }
        return output;
    }

    /**
     * Sends command kind 7 with value, twice retried.
     */
    public CameraErrorCode setFocusSetting(int value, boolean sync, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            AsyncCommand command = new CommandTask(this, 7, value);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * True when the cached AE mode is one of the listed values; getIsImageAEMode returns this. An
     * unreported mode becomes -1 and gives false.
     */
    public boolean isRecoverableState() {
        int mode;
        synchronized (shootingModeProperty) {
            if (shootingModeProperty.getResult() != null) {
                mode = (Integer) shootingModeProperty.getResult();
            } else {
                mode = -1;
            }
        }
        switch (mode) {
            // The negative cases are 0x80000001 to 0x8000000C, the values with only the top bit
            // and 1 to 12 set.
            case -2147483647: case -2147483646: case -2147483645: case -2147483644:
            case -2147483643: case -2147483642: case -2147483641: case -2147483640:
            case -2147483639: case -2147483638: case -2147483637: case -2147483636:
            case 9: case 10: case 11: case 12: case 13: case 14: case 15:
            case 19:
            case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29:
            case 30: case 31: case 32: case 33: case 34: case 35: case 36: case 37:
            case 38: case 39: case 40: case 41: case 42: case 43: case 44: case 45:
            case 46: case 47: case 48: case 49: case 50: case 51: case 52: case 53:
            case 54:
            case 56: case 57: case 58: case 59: case 60: case 61: case 62: case 63:
            case 64: case 65: case 66:
                return true;
            default:
                return false;
        }
    }

    /**
     * Posts event 38 with the cached item. Ids that getPropertyItem does not map, which outside
     * debugMode is most of them, post nothing.
     */
    public void notifyPropertyUpdate(int propertyId) {
        AsyncResult item = getPropertyItem(propertyId);
        if (item != null) {
            CameraEventTask2 cameraEvent = new CameraEventTask2(38, 1, item);
            EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, this, cameraEvent);
        }
    }

    /**
     * True once the mapped item holds a value; false for ids getPropertyItem does not map in this
     * mode and for items the camera has not filled. The value is checked under the item's lock.
     */
    public boolean hasProperty(int propertyId) {
        AsyncResult item = getPropertyItem(propertyId);
        boolean result = false;
        if (item != null) {
            synchronized (item) {
                if (item.getResult() != null) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Tells the camera the size of a partial transfer with PartialTransferNotifier. The command is
     * executed directly instead of queued, with running set to !sync first; result stays SUCCESS
     * unless a check throws, and the command's status reaches only completion.
     */
    public CameraErrorCode startFileTransfer(long ref, long size, boolean sync, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            PartialTransferNotifier command = new PartialTransferNotifier(this, size);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            command.running.set(!sync);
            command.execute();
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * Whether the target storage is write-protected: access state 1 is a read-only card. A camera
     * that is not connected counts as protected. ALL needs every available volume to be in access
     * state 1. CURRENT and TARGET fail only when their volume is available and not in state 1, so
     * a missing volume counts as protected.
     */
    public boolean isWriteProtected(StorageTarget target) {
        boolean ready = true;
        if (connected) {
            switch (target) {
                // For example, one accessible volume in mode 1 and one that is not accessible give
                // true; an accessible volume in any other mode gives false and ends the loop.
                case EOS_STORAGE_ALL:
                    ready = true;
                    for (int i = 0; i < volumes.size() && ready; i++) {
                        StorageVolume volume = volumes.get(i);
                        if (volume.accessible) {
                            ready = volume.accessMode == 1;
                        }
                    }
                    break;
                case EOS_STORAGE_CURRENT: {
                    StorageVolume volume = findCurrentVolume();
                    if (volume != null && volume.accessible && volume.accessMode != 1) {
                        ready = false;
                    }
                    break;
                }
                case EOS_STORAGE_TARGET: {
                    EOSItemDatabase database = itemDatabase;
                    if (database != null) {
                        StorageVolume volume = database.volume;
                        if (volume != null && volume.accessible && volume.accessMode != 1) {
                            ready = false;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return ready;
    }

    /**
     * Whether the model rotates its live view on request (command 265 with the live view mode).
     * This and the other device-type checks below test modelId, which connect reads from the
     * camera. Before that it is -1 and matches no listed value.
     */
    public boolean supportsLvRotate() {
        switch (modelId) {
            case -2147482591:
            case -2147482584:
            case -2147482544:
            case -2147482541:
            case -2147482524:
            case -2147482523:
            case -2147482496:
            case -2147482495:
            case -2147482489:
            case 1073742360:
                return true;
            default:
                return false;
        }
    }

    /**
     * Asks the camera for the size the transcode of file would have. A null file fails with
     * 268435971; the command class is loaded by name, and its size goes to resultCallback through
     * notifyResult.
     */
    public CameraErrorCode requestEstimateTranscodeSize(CameraItem file, boolean sync, final CompletionListener resultCallback) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            SdkException.throwIfNull(file, new CameraErrorCode(1, 268435971));
            SdkException.throwIfNull(file.itemRef, new CameraErrorCode(1, 268435971));
            AsyncCommand command = (EOSRequestEstimateTranscodeSizeCommand) loadClassFor(
                    "com.fenrovex.eos.EOSRequestEstimateTranscodeSizeCommand", file)
                    .getConstructor(EOSCamera.class, CameraItem.class).newInstance(this, file);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    CompletionListener callback = resultCallback;
                    if (callback != null) {
                        EOSCamera.this.notifyResult(callback, finished.status,
                                ((EOSRequestEstimateTranscodeSizeCommand) finished).size);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * Answers from modelId alone: true for the listed device types, false otherwise, including -1
     * before connect.
     */
    public boolean isRetryableError() {
        switch (modelId) {
            case -2147482807:
            case -2147482619:
            case -2147482618:
            case -2147482616:
            case -2147482601:
            case -2147482591:
            case -2147482588:
            case -2147482584:
            case -2147482573:
            case -2147482571:
            case -2147482570:
            case -2147482569:
            case -2147482544:
            case -2147482541:
            case -2147482524:
            case -2147482523:
            case -2147482520:
            case -2147482496:
            case -2147482495:
            case -2147482489:
            case 1042:
            case 2053:
            case 2056:
            case 2065:
            case 2066:
                return true;
            default:
                return false;
        }
    }

    /**
     * Lists the GPS tag objects between from and to. The command's locations go to callback with
     * its status, on the main thread when the sub handler is ready: directly when already there,
     * otherwise posted with GpsResultRunnable.
     */
    public CameraErrorCode requestGpsTagObjectList(Date from, Date to, boolean sync, final GpsTagCallback<VersionedStamp> callback) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            AsyncCommand command = (EOSRequestGpsTagObjectListCommand) findCommandClass("com.fenrovex.eos.EOSRequestGpsTagObjectListCommand")
                    .getConstructor(EOSCamera.class, Date.class, Date.class).newInstance(this, from, to);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    GpsTagCallback gpsCallback = callback;
                    if (gpsCallback != null) {
                        EOSCamera camera = EOSCamera.this;
                        CameraErrorCode finishedResult = finished.status;
                        List<VersionedStamp> objects = ((EOSRequestGpsTagObjectListCommand) finished).locations;
                        if (gpsCallback != null) {
                            if (EOSCore.isSubHandlerReady()) {
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    gpsCallback.onResult(finishedResult, objects);
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new GpsResultRunnable(camera, gpsCallback, finishedResult, objects));
                                }
                            } else {
                                gpsCallback.onResult(finishedResult, objects);
                            }
                        }
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * False for the six listed device types, true for all others, including -1 before connect.
     */
    public boolean isTransferPossible() {
        int model = modelId;
        return model != 60358656 && model != 67239936 && model != 67305472 && model != 67502080 && model != 68419584
                && model != 68550656;
    }

    /**
     * Enters (mode 1) or leaves (mode 0) the develop mode with CAssistModeCommand. Any non-zero
     * mode needs a file that is not refused by isNotTransferable, else 268435971. On success mode
     * 1 stores file as selectedItem, and mode 0 drops the cached preset thumbnails and
     * selectedItem; other modes change neither.
     */
    public CameraErrorCode setDevelopMode(final int mode, final CameraItem file, boolean sync, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            if (mode != 0) {
                SdkException.throwIfNull(file, new CameraErrorCode(1, 268435971));
                SdkException.throwIf(file.isNotTransferable(), new CameraErrorCode(1, 268435971));
            }
            AsyncCommand command = new CAssistModeCommand(mode, this, file);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    if (finished.status.code == 0) {
                        if (mode == 1) {
                            EOSCamera.this.selectedItem = file;
                        } else if (mode == 0) {
                            EOSCamera camera = EOSCamera.this;
                            // presetImages is cleared under its own lock, the same one
                            // requestThumbnail fills it under.
                            synchronized (camera.presetImages) {
                                camera.presetImages.clear();
                            }
                            EOSCamera.this.selectedItem = null;
                        }
                    }
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * Answers from modelId alone: true for the listed device types.
     */
    public boolean isWarningError() {
        switch (modelId) {
            case -2147482591:
            case -2147482588:
            case -2147482584:
            case -2147482573:
            case -2147482571:
            case -2147482570:
            case -2147482569:
            case -2147482544:
            case -2147482541:
            case -2147482524:
            case -2147482523:
            case -2147482520:
            case -2147482496:
            case -2147482495:
            case -2147482489:
            case 1042:
            case 2049:
            case 2052:
            case 2053:
            case 2056:
            case 2065:
            case 2066:
            case 1073742360:
                return true;
            default:
                return false;
        }
    }

    /**
     * Stores a camera info value by key into its field: 16 battery quality, 21 serial, 101 uuid,
     * 1037 lens name, 16777235 battery name, and the history and counter records. value must have
     * the type its key expects, or the cast throws ClassCastException. Key 1104 is only cast and
     * other keys are ignored.
     */
    public void setCameraInfo(int key, Object value) {
        switch (key) {
            case 16:
                batteryQuality = (Integer) value;
                break;
            case 21:
                serialNumber = (String) value;
                break;
            case 101:
                uuid = (String) value;
                break;
            case 1037:
                lensName = (String) value;
                break;
            case 1104: {
                String ignored = (String) value;
                break;
            }
            case 16777235:
                batteryName = (String) value;
                break;
            case 16778320:
                shutterReleaseCounter = (EOSData.EOSShutterReleaseCounter) value;
                break;
            case 16778313:
                errorHistory = (EOSData.EOSErrorHistory) value;
                break;
            case 16778314:
                lensExchangeHistory = (EOSData.EOSLensExchangeHistory) value;
                break;
            case 16778315:
                stroboExchangeHistory = (EOSData.EOSStroboExchangeHistory) value;
                break;
            case 16778401:
                lensPzaExchangeHistory = (EOSData.EOSLensPzaExchangeHistory) value;
                break;
            default:
                break;
        }
    }

    /**
     * The compact models whose firmware version the app does not show.
     */
    public boolean isFirmwareVersionHidden() {
        int model = modelId;
        return model == 60358656 || model == 67174400 || model == 67436544 || model == 67502080 || model == 68616192;
    }

    /**
     * Turns the left/right swap of VR lens live view images on or off (the first translate flag
     * the live view thread passes to SDK.GetVRTranslateImageByte); nothing is sent to the camera.
     */
    public CameraErrorCode setLvTransLr(boolean enabled) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            EvfFrameThread.INSTANCE.liveViewActive = enabled;
        } catch (SdkException e) {
            result = e.error;
        }
        return result;
    }

    /**
     * True for six device types; connect opens the flash setting object only for these and only in
     * debugMode.
     */
    public boolean isLockError() {
        switch (modelId) {
            case -2147482544:
            case -2147482524:
            case -2147482523:
            case -2147482496:
            case -2147482495:
            case -2147482489:
                return true;
            default:
                return false;
        }
    }

    /**
     * Turns the equirectangular translation of VR lens live view images on or off (the second
     * translate flag); nothing is sent to the camera.
     */
    public CameraErrorCode setLvTransEq(boolean enabled) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            EvfFrameThread.INSTANCE.liveViewReady = enabled;
        } catch (SdkException e) {
            result = e.error;
        }
        return result;
    }

    /**
     * Whether this model adds positions that the phone sends to its images, which the GPS log's
     * screen (AppScreen.GPS_LINK) is for: every model but device type 54788096, the one that the
     * ImageLink cameras' own table leaves out (IMLCamera.getIsSupportGpsMobileLink). It reads the
     * model alone, so it also answers for the model table's camera (CameraHelper.camera).
     */
    public boolean isGpsSupported() {
        return modelId != 54788096;
    }

    /**
     * Whether the connected camera adds the GPS log's positions to its images: its model does, and
     * it reports its clock (property 16777238), by which its shots are matched with the log.
     */
    public boolean isGpsAttachSupported() {
        return isGpsSupported() && hasProperty(EOSProperty.EOS_PropID_UTCTime);
    }

    /**
     * Whether the app updates this model's firmware: the models of the app's supported list.
     */
    public boolean isNordatraSupported() {
        return jp.co.fenrovex.ic.cameraconnect.common.CameraHelper.isSupportedCamera(modelId);
    }

    /**
     * True for the twelve listed device types; any other type passes only in limitedMode and only
     * when it is not 54788096.
     */
    public boolean isSupportedModel() {
        switch (modelId) {
            case 60030976:
            case 60227584:
            case 60358656:
            case 67174400:
            case 67239936:
            case 67305472:
            case 67436544:
            case 67502080:
            case 67567616:
            case 68157440:
            case 68419584:
            case 68550656:
                return true;
            default:
                if (limitedMode) {
                    return modelId != 54788096;
                }
                return false;
        }
    }

    /**
     * Sets the live view request state (getLiveViewStatus().requestState). Creates empty status
     * flags when the camera has not reported property 1280 yet, so the state can be set first.
     * The shutter controller is updated afterwards.
     */
    public CameraErrorCode setLiveViewState(int counter) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            // The status object is created first when missing, so requestState can be set before
            // the camera has reported property 1280.
            SdkException.throwIfNull(evfOutputDeviceProperty, CameraErrorCode.PROPERTY_UNAVAILABLE);
            if (evfOutputDeviceProperty.getResult() == null) {
                AsyncResult item = evfOutputDeviceProperty;
                BitFlagsDecoder flags = new BitFlagsDecoder(0);
                synchronized (item) {
                    item.result = flags;
                }
            }
            ((BitFlagsDecoder) evfOutputDeviceProperty.getResult()).requestState.set(counter);
            EvfFrameThread.INSTANCE.refreshState();
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * Answers from modelId alone: true for eight device types.
     */
    public boolean isNoCardError() {
        switch (modelId) {
            case -2147482800:
            case -2147482619:
            case -2147482616:
            case -2147482601:
            case -2147482591:
            case -2147482571:
            case -2147482570:
            case -2147482569:
                return true;
            default:
                return false;
        }
    }

    /**
     * Stores a value the camera reported in the property's cached item, converting the structured
     * ones: 1280 to BitFlagsDecoder, MovieParam to FirmwareVersion, 17827014 to PackedFieldsLong,
     * BulbTimer to EOSHeaderInfo, the URL formats to an EOSFormatList's formats, 16778390 to
     * ImageHeader, CyreRelMobile to EOSPair and 16778363 to EOSTriplet. Ids getPropertyItem does
     * not map in this mode are dropped.
     */
    public void setPropertyValue(int id, Object value) {
        AsyncResult item = getPropertyItem(id);
        if (item != null) {
            if (id == EOSProperty.EOS_PropID_Evf_OutputDevice) {
                BitFlagsDecoder flags = new BitFlagsDecoder(value);
                synchronized (item) {
                    item.result = flags;
                }
            } else if (id == EOSProperty.EOS_PropID_MovieParam) {
                int intValue = (Integer) value;
                FirmwareVersion movieParam = new FirmwareVersion(intValue);
                synchronized (item) {
                    item.result = movieParam;
                }
            } else if (id == 17827014) {
                PackedFieldsLong movieParamEx = new PackedFieldsLong(((Number) value).longValue());
                synchronized (item) {
                    item.result = movieParamEx;
                }
            } else if (id == EOSProperty.EOS_PropID_CameraNickName) {
                // The nickname goes into the field; the item getPropertyItem made for it is a
                // fresh one and is not kept.
                nickName = value.toString();
            } else if (id == EOSProperty.EOS_PropID_BulbTimer) {
                EOSData.EOSHeaderInfo headerInfo = new EOSData.EOSHeaderInfo((byte[]) value);
                synchronized (item) {
                    item.result = headerInfo;
                }
            } else if (id == EOSProperty.EOS_PropID_UrlSupportFormat) {
                item.setResult(new EOSData.EOSFormatList((int[]) value).formats);
            } else if (id == 16778390) {
                item.setResult(new ImageHeader((byte[]) value));
            } else if (id == EOSProperty.EOS_PropID_CyreRelMobile) {
                EOSData.EOSPair pair = new EOSData.EOSPair((byte[]) value);
                synchronized (item) {
                    item.result = pair;
                }
            } else if (id == 16778363) {
                EOSData.EOSTriplet triplet = new EOSData.EOSTriplet((byte[]) value);
                synchronized (item) {
                    item.result = triplet;
                }
            } else if (id == 16778519) {
                // Stores 1 when bit 0 of the value is clear and 0 when it is set or the value is
                // null: 6 gives 1, 7 gives 0. This id shares the flash firing item of 8205.
                item.setResult(value != null && (((Integer) value).intValue() & 1) == 0 ? 1 : 0);
            } else {
                synchronized (item) {
                    item.result = value;
                }
                // Each custom function is also filed by its code; the exposure level increments
                // function with settings copies its first setting to exposureStepProperty.
                if (id == EOSProperty.EOS_PropID_CFn) {
                    EOSData.EOSCustomFunction customFunction = (EOSData.EOSCustomFunction) value;
                    customFunctions.put(customFunction.functionCode, customFunction);
                    if (customFunction.functionCode == EOSProperty.EXPOSURE_LEVEL_INCREMENTS && !customFunction.settings.isEmpty()) {
                        exposureStepProperty.setResult(customFunction.settings.get(0));
                    }
                } else if (id == EOSProperty.EOS_PropID_LensStatus && ((Integer) value).intValue() == 0) {
                    stateEventValue = 0;
                }
            }
        }
    }

    /**
     * Answers from modelId alone: true for every listed device type.
     */
    public boolean isAnyKnownError() {
        switch (modelId) {
            case -2147482807:
            case -2147482800:
            case -2147482619:
            case -2147482618:
            case -2147482616:
            case -2147482601:
            case -2147482591:
            case -2147482588:
            case -2147482584:
            case -2147482573:
            case -2147482571:
            case -2147482570:
            case -2147482569:
            case -2147482544:
            case -2147482541:
            case -2147482524:
            case -2147482523:
            case -2147482520:
            case -2147482496:
            case -2147482495:
            case -2147482489:
            case 1042:
            case 2049:
            case 2052:
            case 2053:
            case 2056:
            case 2065:
            case 2066:
            case 60030976:
            case 60227584:
            case 60293120:
            case 60358656:
            case 67174400:
            case 67239936:
            case 67305472:
            case 67436544:
            case 67502080:
            case 67567616:
            case 68157440:
            case 68419584:
            case 68550656:
            case 68616192:
            case 68681728:
            case 1073742360:
                return true;
            default:
                return false;
        }
    }

    /**
     * An item without a value is rejected. Item 1296 is queued at priority 1 and all others at 2.
     * When the camera refuses, the cached item is posted again as event 38.
     */
    public CameraErrorCode setProperty(AsyncResult item, boolean sync, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            CameraErrorCode invalid = CameraErrorCode.INVALID_PARAMETER;
            // A null item throws NullPointerException here, which ends as UNEXPECTED_ERROR.
            SdkException.throwIfNull(item.getResult(), invalid);
            AsyncCommand command = new SetPropertyTask(this, item.kind, item.flags, item.getResult());
            // Property 1296 is tried once; every other property gets two retries.
            command.retryCount = item.kind != 1296 ? 2 : 1;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    SetPropertyTask setCommand = (SetPropertyTask) finished;
                    // The status of every answered write is kept for getPropertyResult, success or
                    // not.
                    EOSCamera.this.lastPropertyResult = setCommand.status;
                    if (setCommand.status.code != 0) {
                        EOSCamera.this.notifyPropertyUpdate(setCommand.propertyId);
                    }
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, setCommand.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
                // Only queued writes are counted; commitPropertyChanges moves them to the front
                // and sets the count back to 0.
                synchronized (this) {
                    changedPropertyCount++;
                }
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * Whether the live view gets the aspect ratio bars; the compact models listed do not.
     */
    public boolean showsAspectMarker() {
        int model = modelId;
        return model != 60358656 && model != 67174400 && model != 67239936 && model != 67305472 && model != 67436544
                && model != 67502080 && model != 68419584 && model != 68550656 && model != 68616192;
    }

    /**
     * Stores the option list and current raw value for an item. 16778275 wraps each option in
     * FirmwareVersion, and 17827014 each option in PackedFieldsLong. 8205 replaces the options and
     * keeps the current value. 16778519 with one
     * option or none sets the current value to 1 and keeps the options; with more, it leaves the
     * options and takes rawObject. rawObject must be an Integer on every path that reaches the
     * end.
     */
    public void setPropertyDescription(int propertyId, Object descriptionObject, Object rawObject) {
        AsyncResult item = getPropertyItem(propertyId);
        if (item != null) {
            if (descriptionObject != null && propertyId == EOSProperty.EOS_PropID_MovieParam) {
                ArrayList<Object> descriptionList = new ArrayList<>();
                // descriptionObject must be an ArrayList of Integer here.
                for (Integer integer : (ArrayList<Integer>) descriptionObject) {
                    int intValue = integer;
                    descriptionList.add(new FirmwareVersion(intValue));
                }
                synchronized (item) {
                    item.items = descriptionList;
                }
            } else if (descriptionObject != null && propertyId == 17827014) {
                ArrayList<Object> descriptionList = new ArrayList<>();
                for (Object raw : (ArrayList) descriptionObject) {
                    descriptionList.add(new PackedFieldsLong(((Number) raw).longValue()));
                }
                synchronized (item) {
                    item.items = descriptionList;
                }
            } else {
                if (descriptionObject != null && propertyId == 8205) {
                    ArrayList list = (ArrayList) descriptionObject;
                    synchronized (item) {
                        item.items = list;
                    }
                    return;
                }
                if (descriptionObject != null && propertyId == 16778519) {
                    if (((ArrayList) descriptionObject).size() <= 1) {
                        synchronized (item) {
                            item.state = 1;
                        }
                        return;
                    }
                } else {
                    // For other ids the list replaces the options as it is, null included, and the
                    // raw value is then stored as state.
                    synchronized (item) { item.items = (ArrayList) descriptionObject; }
                }
            }
            int intValue = (Integer) rawObject;
            synchronized (item) {
                item.state = intValue;
            }
        }
    }

    /**
     * False when getProductType is 5. In limitedMode, only the listed device types pass.
     */
    public boolean isDisplayModeSupported() {
        if (getProductType() != 5) {
            if (limitedMode) {
                switch (modelId) {
                    case 56688640:
                    case 56885248:
                    case 57016320:
                    case 57081856:
                    case 57671680:
                    case 57999360:
                    case 58195968:
                    case 58261504:
                    case 58720256:
                    case 58851328:
                    case 58916864:
                    case 59047936:
                    case 59244544:
                    case 59965440:
                    case 60096512:
                        break;
                    default:
                        return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sends command kind 10 with strobe, twice retried.
     */
    @Deprecated
    public CameraErrorCode setStrobeSetting(int strobe, boolean sync, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            AsyncCommand command = new CommandTask(this, 10, strobe);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * False in limitedMode and for the nine listed device types; true for every other type,
     * including -1 before connect.
     */
    public boolean isFullFeatureModel() {
        if (limitedMode) {
            return false;
        }
        switch (modelId) {
            case -2147483287:
            case -2147483248:
            case -2147483112:
            case -2147483056:
            case -2147483039:
            case -2147483031:
            case -2147483007:
            case -2147483003:
            case -2147482844:
                return false;
            default:
                return true;
        }
    }

    /**
     * False for the listed device types and true for all others.
     */
    public boolean isStandardFeatureSupported() {
        switch (modelId) {
            case -2147483287:
            case -2147483248:
            case -2147483112:
            case -2147483056:
            case -2147483039:
            case -2147483031:
            case -2147483007:
            case -2147483003:
            case -2147482844:
            case -2147482521:
            case 60227584:
            case 60358656:
            case 67174400:
            case 67239936:
            case 67305472:
            case 67436544:
            case 67502080:
            case 68157440:
            case 68419584:
            case 68550656:
            case 68616192:
            case 68681728:
            case 1074258372:
                return false;
            default:
                return true;
        }
    }

    /**
     * Queues a plain BaseCameraCommand, twice retried, whose status reaches completion;
     * setUsecaseStatus goes through here.
     */
    public CameraErrorCode changeUcMode(EOSUsecaseMode mode, int objectId, boolean sync, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            AsyncCommand command = new BaseCameraCommand(this);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    BaseCameraCommand finishedCommand = (BaseCameraCommand) finished;
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * downloadDisplayImage refuses with 268435975 for every device type not listed here.
     */
    public boolean isRawDisplaySupported() {
        switch (modelId) {
            case -2147482591:
            case -2147482588:
            case -2147482584:
            case -2147482573:
            case -2147482571:
            case -2147482570:
            case -2147482569:
            case -2147482544:
            case -2147482541:
            case -2147482524:
            case -2147482523:
            case -2147482521:
            case -2147482520:
            case -2147482496:
            case -2147482495:
            case -2147482489:
            case 1042:
            case 2049:
            case 2052:
            case 2053:
            case 2056:
            case 2065:
            case 2066:
            case 1073742360:
                return true;
            default:
                return false;
        }
    }

    /**
     * Switches live view output with command kind 8. Device 2 sends 1 on and 65537 off, device 3
     * sends 3 on and 65539 off, so off is the on value plus 0x10000; any other device sends 0. Two
     * retries only in limitedMode.
     */
    public CameraErrorCode setOutputDevice(int outputDevice, boolean enable, boolean sync, CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            int value = 0;
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            if (outputDevice == 2) {
                value = enable ? 1 : 65537;
            } else if (outputDevice == 3) {
                value = enable ? 3 : 65539;
            }
            AsyncCommand command = new CommandTask(this, 8, value);
            command.retryCount = limitedMode ? 2 : 1;
            command.listener = new CommandResultForwarder(this, completion, 0);
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * getIsSupportAutoFocus returns this; true for six device types.
     */
    public boolean isSpecialModel() {
        int model = modelId;
        return model == 60227584 || model == 67174400 || model == 67436544 || model == 68157440 || model == 68616192
                || model == 68681728;
    }

    /**
     * Starts transcoding file on the camera. listener is stored as transcodeCallback before the
     * command runs, so camera state event 803 can pass it progress; on success file becomes
     * transcodeItem, and resultCallback gets the command's transcoded value with the status.
     */
    public CameraErrorCode startTranscode(final CameraItem file, boolean sync, final CompletionListener resultCallback, com.fenrovex.eos.ResultCallback listener) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            SdkException.throwIfNull(file, new CameraErrorCode(1, 268435971));
            SdkException.throwIfNull(file.itemRef, new CameraErrorCode(1, 268435971));
            AsyncCommand command = (EOSStartTranscodeCommand) loadClassFor("com.fenrovex.eos.EOSStartTranscodeCommand", file)
                    .getConstructor(EOSCamera.class, CameraItem.class).newInstance(this, file);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    if (((EOSStartTranscodeCommand) finished).status.code == 0) {
                        EOSCamera.this.transcodeItem = file;
                    }
                    CompletionListener callback = resultCallback;
                    if (callback != null) {
                        EOSCamera.this.notifyResult(callback, finished.status, ((EOSStartTranscodeCommand) finished).transcoded);
                    }
                }
            };
            synchronized (this) {
                transcodeCallback = listener;
            }
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * Answers from modelId alone: true for the listed device types.
     */
    public boolean isAdvancedModel() {
        switch (modelId) {
            case -2147482591:
            case -2147482573:
            case -2147482571:
            case -2147482570:
            case -2147482569:
            case -2147482544:
            case -2147482541:
            case -2147482524:
            case -2147482523:
            case -2147482520:
            case -2147482496:
            case -2147482495:
            case -2147482489:
            case 2052:
            case 2053:
            case 2056:
            case 2065:
            case 2066:
                return true;
            default:
                return false;
        }
    }

    /**
     * Stops the transcode of file with StopTranscodeCommand; success clears transcodeItem.
     */
    public CameraErrorCode cancelTranscode(CameraItem file, boolean sync, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            SdkException.throwIfNull(file, new CameraErrorCode(1, 268435971));
            SdkException.throwIfNull(file.itemRef, new CameraErrorCode(1, 268435971));
            AsyncCommand command = new StopTranscodeCommand(this, file);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    if (finished.status.code == 0) {
                        EOSCamera.this.transcodeItem = null;
                    }
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * True for the listed device types; one more type passes only with firmware 1.1.0 or later,
     * and every other type gives false.
     */
    public boolean isFeatureSupported() {
        switch (modelId) {
            case -2147482840:
            case -2147482807:
            case -2147482800:
            case -2147482619:
            case -2147482618:
            case -2147482616:
            case -2147482601:
            case -2147482591:
            case -2147482588:
            case -2147482584:
            case -2147482573:
            case -2147482571:
            case -2147482570:
            case -2147482569:
            case -2147482544:
            case -2147482541:
            case -2147482524:
            case -2147482523:
            case -2147482520:
            case -2147482496:
            case -2147482495:
            case -2147482489:
            case 1042:
            case 2049:
            case 2052:
            case 2053:
            case 2056:
            case 2065:
            case 2066:
            case 68681728:
                return true;
            case -2147482521: {
                // Needs firmware 1.1.0 or later
                String version = firmwareVersion;
                boolean isNewer;
                if (version != null && !version.isEmpty()) {
                    // Compared part by part as numbers: 1.0.9 fails at the second part, 1.1.0 and
                    // 1.1.2 pass at the third, 2.0.0 passes at the first. A part that is not a
                    // number, or a missing part that gets reached, throws.
                    String[] parts = version.split("\\.", 0);
                    String[] required = "1.1.0".split("\\.", 0);
                    if (!parts[0].equals(required[0])) {
                        isNewer = Integer.parseInt(parts[0]) > Integer.parseInt(required[0]);
                    } else if (!parts[1].equals(required[1])) {
                        isNewer = Integer.parseInt(parts[1]) > Integer.parseInt(required[1]);
                    } else {
                        isNewer = Integer.parseInt(parts[2]) >= Integer.parseInt(required[2]);
                    }
                } else {
                    isNewer = false;
                }
                if (isNewer) {
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * Releases one session lock, or all of them with ALL_CLEAR.
     */
    public CameraErrorCode unlockSession(final EOSLockType lockType) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            AsyncCommand command = new CommandTask(this, 1, 1);
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    if (finished.status.code == 0) {
                        if (lockType == EOSLockType.EOS_LOCK_TYPE_ALL_CLEAR) {
                            EOSCamera.this.lockCount = 0;
                        } else {
                            EOSCamera.this.lockCount--;
                        }
                    }
                }
            };
            // Under the camera's lock: the unlock (command kind 1) is sent and waited for only
            // when the count is 1, or with ALL_CLEAR when it is above 0; otherwise a positive
            // count drops by one and 0 stays 0. For example count 3 with NOMAL gives 2 and sends
            // nothing, while ALL_CLEAR sends and the callback sets 0.
            synchronized (this) {
                int count = lockCount;
                if (count != 1 && (count <= 0 || lockType != EOSLockType.EOS_LOCK_TYPE_ALL_CLEAR)) {
                    if (count > 0) {
                        lockCount = count - 1;
                    }
                } else {
                    result = TaskQueue.instance.executeAndWait(command);
                }
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * The lens status, property 1046: 0 while no lens is attached, 0 before the camera reported it.
     */
    public int getLensAttachState() {
        synchronized (lensStatusProperty) {
            if (lensStatusProperty.getResult() != null) {
                return (Integer) lensStatusProperty.getResult();
            }
            return 0;
        }
    }

    /**
     * Rebuilds the volume list from the camera's children: a known native handle gets fresh info,
     * an unknown one becomes a new StorageVolume. Entries whose handle is no longer listed stay in
     * the list, and a failed SDK read skips that child. The result is SUCCESS in every case.
     */
    public CameraErrorCode updateVolumes() {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        SDK.ObjectContainer container = new SDK.ObjectContainer();
        List<StorageVolume> list = volumes;
        if (list == null) {
            list = new LinkedList<>();
        }
        if (SDK.EdsGetChildCount(cameraRef, container) == 0) {
            int childCount = container.getInt();
            for (int i = 0; i < childCount; i++) {
                if (SDK.EdsGetChildAtIndex(cameraRef, i, container) == 0) {
                    long volumeRef = container.getLong();
                    if (SDK.EdsGetVolumeInfo(volumeRef, container) == 0) {
                        Iterator<StorageVolume> iterator = list.iterator();
                        boolean found = false;
                        while (iterator.hasNext()) {
                            StorageVolume volume = iterator.next();
                            if (volume.handle == volumeRef) {
                                volume.updateFromVolumeInfo((SDK.VolumeInfo) container.getObject());
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            StorageVolume volume = new StorageVolume(((SDK.VolumeInfo) container.getObject()).mStorageID, volumeRef);
                            volume.updateFromVolumeInfo((SDK.VolumeInfo) container.getObject());
                            list.add(volume);
                        }
                        // The child ref is released once its info is copied; the stored handle
                        // value stays for matching later events.
                        SDK.EdsRelease(volumeRef);
                    }
                }
            }
        }
        // Assigned after the loop, so a new list becomes visible only once it is filled.
        volumes = list;
        return result;
    }

    /**
     * The output device item's value cast to BitFlagsDecoder; null before property 1280 was
     * reported, unless setLiveViewState created empty flags.
     */
    public BitFlagsDecoder getLiveViewStatus() {
        return (BitFlagsDecoder) evfOutputDeviceProperty.getResult();
    }

    /**
     * Maps a property id to its cached item. The first switch holds ids served in every mode; the
     * second only in debugMode, so outside it their events, writes and descriptions are dropped.
     * Nickname and serial give a new item built from their field on each call, and unknown ids
     * give null.
     */
    public AsyncResult getPropertyItem(int propertyId) {
        switch (propertyId) {
            case EOSProperty.EOS_PropID_BatteryLevel:
                return batteryLevel;
            case EOSProperty.EOS_PropID_CFn:
                return cFnProperty;
            case EOSProperty.EOS_PropID_Evf_OutputDevice:
                return evfOutputDeviceProperty;
            case EOSProperty.EOS_PropID_Evf_Mode:
                return liveViewModeProperty;
            case 1536:
                return dcZoomProperty;
            case 1537:
                return property1537;
            case EOSProperty.EOS_PropID_CurrentStorage:
                return currentStorageProperty;
            case EOSProperty.EOS_PropID_ImageQuality:
                return imageQualityProperty;
            case EOSProperty.EOS_PropID_WhiteBalance:
                return whiteBalanceProperty;
            case EOSProperty.EOS_PropID_AvailableShots:
                return availableShots;
            case EOSProperty.EOS_PropID_LensStatus:
                return lensStatusProperty;
            case EOSProperty.EOS_PropID_PowerZoom_Speed:
                return powerZoomProperty;
            case EOSProperty.EOS_PropID_Evf_AFMode:
                return evfAfModeProperty;
            case EOSProperty.EOS_PropID_Record:
                return recordProperty;
            case EOSProperty.EOS_PropID_ShowImageConfig:
                return showImageConfigProperty;
            case EOSProperty.EOS_PropID_TempStatus:
                return tempAlarmLevel;
            case EOSProperty.EOS_PropID_FixedMovie:
                return stillMovieModeProperty;
            case EOSProperty.EOS_PropID_CameraNickName:
                return AsyncResult.create(EOSProperty.EOS_PropID_CameraNickName, 4, nickName);
            case EOSProperty.EOS_PropID_AEMode:
                return shootingModeProperty;
            case EOSProperty.EOS_PropID_DriveMode:
                return driveModeProperty;
            case EOSProperty.EOS_PropID_ISOSpeed:
                return isoSpeedProperty;
            case EOSProperty.EOS_PropID_MeteringMode:
                return meteringModeProperty;
            case EOSProperty.EOS_PropID_AFMode:
                return afModeProperty;
            case EOSProperty.EOS_PropID_Av:
                return avProperty;
            case EOSProperty.EOS_PropID_Tv:
                return tvProperty;
            case EOSProperty.EOS_PropID_ExposureCompensation:
                return exposureCompProperty;
            case 16778755:
                return property16778755;
            case 16778756:
                return changeCameraModeProperty;
            default:
                break;
        }
        if (!debugMode) {
            return null;
        }
        switch (propertyId) {
            case 8202:
                return property8202;
            case 8203:
                return property8203;
            case 8205:
                return flashFiringProperty;
            case 8206:
                return property8206;
            case 8221:
                return property8221;
            case 8222:
                return property8222;
            case EOSProperty.EOS_PropID_BodyIDEx:
                return AsyncResult.create(EOSProperty.EOS_PropID_BodyIDEx, 4, serialNumber);
            case EOSProperty.EOS_PropID_LensBarrelStatus:
                return property1541;
            case 8193:
                return operationStatus;
            case 8195:
                return flashProp;
            case 16777254:
                return powerSupplyProperty;
            case EOSProperty.EOS_PropID_UrlSupportFormat:
                return supportedFormats;
            case 16778272:
                return flashChargeState;
            case EOSProperty.EOS_PropID_MovieParam:
                return movieQualityProperty;
            case EOSProperty.EOS_PropID_AEModeMovie:
                return dialModeProperty;
            case EOSProperty.EOS_PropID_Aspect:
                return aspectProperty;
            case EOSProperty.EOS_PropID_CotinuousAfMode:
                return continuousAfModeProperty;
            case EOSProperty.EOS_PropID_MirrorUpSetting:
                return mirrorUpSettingProperty;
            case EOSProperty.EOS_PropID_PushMode:
                return pushModeProperty;
            case EOSProperty.EOS_PropID_AvailableImageSize:
                return availableImageData;
            case EOSProperty.EOS_PropID_MovieAvModeFine:
                return movieQualityOptionProperty;
            case 16778331:
                return vAssistSetting;
            case 16778339:
                return photoModeProperty;
            case 16778351:
                return audioChannelModeProperty;
            case 16778357:
                return property16778357;
            case 16778366:
                return property16778366;
            case EOSProperty.EOS_PropID_Evf_CFilterKind:
                return evfCFilterKindProperty;
            // 16778519 returns the flash firing item of 8205, so both ids read and write one
            // holder.
            case 16778519:
                return flashFiringProperty;
            case EOSProperty.EOS_PropID_NfcAppliInfo:
                return nfcData;
            case 8230:
                return property8230;
            case 8231:
                return flGroupACompValue;
            case 8232:
                return property8232;
            case 8233:
                return flGroupBCompValue;
            case 8234:
                return property8234;
            case 8235:
                return property8235;
            case 8236:
                return flGroupDCompValue;
            case 8237:
                return flGroupDOutputValue;
            case 8238:
                return property8238;
            case 8239:
                return flGroupECompValue;
            case 8240:
                return flGroupEOutputValue;
            case 8241:
                return property8241;
            case 8242:
                return property8242;
            case 8243:
                return property8243;
            case EOSProperty.EOS_PropID_MovieServoAf:
                return movieServoAfProperty;
            case EOSProperty.EOS_PropID_Attenuator:
                return attenuatorProperty;
            case EOSProperty.EOS_PropID_MovieRecVolumeLine:
                return movieRecVolumeLineProperty;
            case EOSProperty.EOS_PropID_BulbTimer:
                return bulbTimerProperty;
            case EOSProperty.EOS_PropID_ConnectStatus:
                return connectStatusProperty;
            case EOSProperty.EOS_PropID_CyreRelMobile:
                if (extensionProperty == null) {
                    extensionProperty = new AsyncResult(EOSProperty.EOS_PropID_CyreRelMobile, 13);
                }
                return extensionProperty;
            case 16778328:
                return property16778328;
            case 16778329:
                return hdrPqProp;
            case 16778341:
                return afTrackingProperty;
            case 16778342:
                return movieModeProperty;
            case 16778343:
                return slowFastInfo;
            case 16778346:
                return movieSettingProp;
            case 16778347:
                return property16778347;
            case 16778359:
                return pendingProperty;
            case 16778360:
                return preRecProperty;
            case 16778361:
                return preRecMode;
            case 16778362:
                return preRecStatus;
            case 16778363:
                if (extensionProperty == null) {
                    extensionProperty = new AsyncResult(16778363, 14);
                }
                return extensionProperty;
            case 8197:
                return property8197;
            case 8198:
                return property8198;
            case 8199:
                return flashCompProperty;
            case 8200:
                return property8200;
            case 8208:
                return remoteChannelTypeProperty;
            case 8209:
                return flSenderFiringValue;
            case 8210:
                return property8210;
            case 8211:
                return flRadioChannelValue;
            case 8212:
                return property8212;
            case 8213:
                return flGroupCCompValue;
            case 8214:
                return flGroupAOutputValue;
            case 8215:
                return flGroupBOutputValue;
            case 8216:
                return flGroupCOutputValue;
            case 8217:
                return property8217;
            case 8218:
                return remoteGroupProperty;
            case 8219:
                return remoteOptionProperty;
            case 8226:
                return property8226;
            case 8227:
                return property8227;
            case 8228:
                return flRadioIdValue;
            case EOSProperty.EOS_PropID_UTCTime:
                return utcTimeProperty;
            case EOSProperty.EOS_PropID_TimeZone:
                return timeZoneProperty;
            case EOSProperty.EOS_PropID_SummerTimeSetting:
                return summerTimeSettingProperty;
            case 16777241:
                return canonLogProp;
            case 16778128:
                return cAssistColorMatrix;
            case 16778129:
                return assistBrightness;
            case 16778130:
                return assistContrast;
            case 16778131:
                return assistSaturation;
            case 16778132:
                return assistColorBlueAmber;
            case 16778133:
                return assistColorMagentaGreen;
            case 16778134:
                return cAssistMonoColor;
            case EOSProperty.EOS_PropID_MovieSoundRecord:
                return movieSoundProperty;
            case EOSProperty.EOS_PropID_MovieRecVolume:
                return movieRecVolumeProperty;
            case EOSProperty.EOS_PropID_WindCut:
                return windCutProperty;
            case 1151:
                return colorFilterProperty;
            case 1152:
                return afLockProperty;
            case 1155:
                return brightnessLevelProperty;
            case 16778402:
                return imagingProperty;
            case 16778437:
                return cinemaViewProperty;
            case 16778439:
                return shootingModeLockProperty;
            case 16778445:
                return vrClearModeProperty;
            case 17827014:
                return movieQualityExProperty;
            case 16778392:
                return audioChannelPairProperty;
            case 16778393:
                return recordFormatInfo;
            case 16777736:
                return colorBlueAmber;
            case EOSProperty.EOS_PropID_Evf_Zoom:
                return imageZoomProperty;
            case 16778422:
                return showExtraInfoProperty;
            case 16778375:
                return internalAudioInputProperty;
            case 16778376:
                return externalAudioInputProperty;
            case 16778415:
                return vAssistLevel;
            case 16778417:
                return focusMode;
            case 1792:
                return touchShutterProperty;
            case 1793:
                return quickProp;
            case 1794:
                return zoomMode;
            case 1183:
                return zoomTypeProperty;
            case 16778394:
                return movieCompressionProperty;
            case 16778436:
                return lensTypeProperty;
            case 16778443:
                return lvErrorProperty;
            case 16780932:
                return ccApiUsageCount;
            case 16778380:
                return cameraState;
            case 16778381:
                return recordingState;
            case 16778385:
                return recordingSubState;
            case 16778386:
                return shootingSubState;
            case 16778390:
                return imageHeaderResult;
            case 16777737:
                return colorMagentaGreen;
            default:
                // 16778473 to 16778488 are the sixteen colour filter rates, in order.
                if (propertyId >= 16778473 && propertyId <= 16778488) {
                    AsyncResult[] rates = {colorFilterRate1, colorFilterRate2, colorFilterRate3, colorFilterRate4,
                            colorFilterRate5, colorFilterRate6, colorFilterRate7, colorFilterRate8, colorFilterRate9,
                            colorFilterRate10, colorFilterRate11, colorFilterRate12, colorFilterRate13, colorFilterRate14,
                            colorFilterRate15, colorFilterRate16};
                    // For example 16778475 gives index 2, which is colorFilterRate3.
                    return rates[propertyId - 16778473];
                }
                // binarySearch needs OTHER_PROPERTY_IDS kept in ascending order.
                if (java.util.Arrays.binarySearch(OTHER_PROPERTY_IDS, propertyId) >= 0) {
                    // Created once per id under otherProperties' lock, so callers on different
                    // threads get the same item.
                    synchronized (otherProperties) {
                        AsyncResult item = otherProperties.get(propertyId);
                        if (item == null) {
                            item = new AsyncResult(propertyId, 3);
                            otherProperties.put(propertyId, item);
                        }
                        return item;
                    }
                }
                return null;
        }
    }

    public CameraErrorCode attachGpsTag(VersionedStamp timestamp, boolean sync, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            // Cloned, so changes the caller makes to its timestamp afterwards do not reach the
            // queued command.
            VersionedStamp copy = timestamp.clone();
            AsyncCommand command = (EOSAattachGpsTagInfoCommand) findCommandClass("com.fenrovex.eos.EOSAattachGpsTagInfoCommand")
                    .getConstructor(EOSCamera.class, VersionedStamp.class).newInstance(this, copy);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * Posts event 38 for the id whatever the result, then calls completion.
     */
    public CameraErrorCode requestProperty(int propertyId, boolean sync, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            AsyncCommand command = new GetPropertyCommand(this, propertyId);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    GetPropertyCommand propertyCommand = (GetPropertyCommand) finished;
                    EOSCamera.this.notifyPropertyUpdate(propertyCommand.propertyId);
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * Switches the camera's transcode mode with command kind 2. While transcodeMode is 1 only mode
     * 0 is accepted; another non-zero mode fails with 268435970 before anything is sent. Success
     * records 0 for mode 0 and 1 for any other mode.
     */
    public CameraErrorCode setTranscodeMode(final int mode, boolean sync, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            SdkException.throwIf(transcodeMode == 1 && mode != 0, new CameraErrorCode(1, 268435970));
            AsyncCommand command = new CommandTask(this, 2, mode);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    CameraErrorCode finishedResult = finished.status;
                    if (finishedResult.code == 0) {
                        if (mode == 0) {
                            EOSCamera.this.transcodeMode = 0;
                        } else {
                            EOSCamera.this.transcodeMode = 1;
                        }
                    }
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finishedResult);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * Returns 0 for any file; the camera's estimate comes through requestEstimateTranscodeSize.
     */
    public Long getEstimatedTranscodeSize(CameraItem file) {
        return 0L;
    }

    /**
     * Asks the camera whether the volume holds objects; the command's exists value goes to
     * resultCallback. A null volume gives INVALID_PARAMETER.
     */
    public CameraErrorCode checkObjectExists(StorageVolume volume, boolean sync, final CompletionListener resultCallback) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            SdkException.throwIfNull(volume, CameraErrorCode.INVALID_PARAMETER);
            AsyncCommand command = (EOSGetCameraObjectExistCommand) loadClassFor("com.fenrovex.eos.EOSGetCameraObjectExistCommand", null)
                    .getConstructor(EOSCamera.class, StorageVolume.class).newInstance(this, volume);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    CompletionListener callback = resultCallback;
                    if (callback != null) {
                        EOSCamera.this.notifyResult(callback, finished.status, ((EOSGetCameraObjectExistCommand) finished).exists);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * The movie recording state, property 1296; 0 before the camera reported it.
     */
    public int getRecordStatus() {
        synchronized (recordProperty) {
            if (recordProperty.getResult() != null) {
                return (Integer) recordProperty.getResult();
            }
            return 0;
        }
    }

    /**
     * Opens a session with the detected camera: USB adapter first for USB cameras, pick the
     * camera, register the three handlers, open the session, read volumes and set connected, then
     * read model, firmware, MAC and name. A failure calls disconnect, which returns at once while
     * connected is still false, so the block after the try zeroes the refs and frees a USB
     * session.
     */
    public CameraErrorCode connect() {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        boolean usbAttached = false;
        try {
            // A camera that is already connected is refused with INVALID_STATE.
            SdkException.throwIf(connected, CameraErrorCode.INVALID_STATE);
            connected = false;
            String id = usbId;
            if (id != null && !id.isEmpty()) {
                usbAttached = true;
                SdkException.throwIfError(EOSUSBAdapter.instance.openCamera());
            }
            SDK.ObjectContainer container = new SDK.ObjectContainer();
            SdkException.throwIfError(SDK.EdsGetCameraList(container));
            long cameraList = container.getLong();
            long cameraObject = 0L;
            try {
                SdkException.throwIfError(SDK.EdsGetChildCount(cameraList, container));
                int cameraCount = container.getInt();
                for (int index = 0; index < cameraCount; index++) {
                    SdkException.throwIfError(SDK.EdsGetChildAtIndex(cameraList, index, container));
                    cameraObject = container.getLong();
                    // A direct connection (pairingEnabled) builds the camera without a device map, so
                    // no camera is filtered or released and the loop ends holding the last listed one.
                    if (EOSCore.pairingEnabled) {
                        continue;
                    }
                    // A camera is kept when its UPnP MAC equals macAddress or its USB product id
                    // equals usbId read as hex (for example 1A2B becomes 0x1A2B); any other one is
                    // released and the search goes on.
                    if ((SDK.EdsGetUPnPDeviceInfo(cameraObject, container) != 0
                            || !((SDK.UPnPDeviceInfo) container.getObject()).mMacAddress.equals(macAddress))
                            && (SDK.EdsGetUSBDeviceInfo(cameraObject, container) != 0
                            || ((SDK.USBDeviceInfo) container.getObject()).mProductId != Integer.parseInt(usbId, 16))) {
                        SDK.EdsRelease(cameraObject);
                        cameraObject = 0L;
                        continue;
                    }
                    break;
                }
            } finally {
                SDK.EdsRelease(cameraList);
            }
            // No matching camera gives error 268435711.
            if (cameraObject == 0L) {
                SdkException.throwIfConditionMet(true, new CameraErrorCode(1, 268435711));
            }
            cameraRef = cameraObject;
            SdkException.throwIfError(SDK.EdsSetPropertyData(cameraObject, 16777216, 8929, 9, 3155));
            // Handlers are registered by class path and static method name, with this camera as
            // the context each callback receives.
            SdkException.throwIfError(SDK.EdsSetPropertyEventHandler(cameraObject, 256, "com/fenrovex/eos/EOSCamera",
                    "handlePropertyEvent", this));
            SdkException.throwIfError(SDK.EdsSetObjectEventHandler(cameraObject, 512, "com/fenrovex/eos/EOSCamera",
                    "handleObjectEvent", this));
            SdkException.throwIfError(SDK.EdsSetCameraStateEventHandler(cameraObject, 768, "com/fenrovex/eos/EOSCamera",
                    "handleCameraStateEvent", this));
            SdkException.throwIfError(SDK.EdsOpenSession(cameraObject));
            updateVolumes();
            // Set once the session is open and volumes are read; the reads after this are optional
            // and keep their defaults when they fail.
            connected = true;
            SDK.EdsGetBleAddress(cameraObject, container);
            ((Long) container.getObject()).longValue();
            if (SDK.EdsGetPropertyData(cameraObject, 16777217, 0, container) == 0) {
                modelId = (Integer) container.getObject();
            }
            if (SDK.EdsGetPropertyData(cameraObject, 7, 0, container) == 0) {
                firmwareVersion = (String) container.getObject();
            }
            int model = modelId;
            // The MAC is read from property 96 only outside limitedMode and for types not listed.
            // Each byte is masked with 0xff, so byte -1 prints as FF and the result looks like
            // 0A:1B:2C:3D:4E:FF.
            boolean readMacAddress = !limitedMode && model != 57933824 && model != 58982400 && model != 60227584
                    && model != 60358656 && model != 67174400 && model != 67239936 && model != 67305472
                    && model != 67436544 && model != 67502080;
            if (readMacAddress && SDK.EdsGetPropertyData(cameraObject, 96, 0, container) == 0) {
                byte[] bytes = (byte[]) container.getObject();
                macAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                        bytes[0] & 0xff, bytes[1] & 0xff, bytes[2] & 0xff,
                        bytes[3] & 0xff, bytes[4] & 0xff, bytes[5] & 0xff);
            }
            if (SDK.EdsGetPropertyData(cameraObject, 2, 0, container) == 0) {
                cameraName = (String) container.getObject();
            }
            // Creates the cache folders for this session; any failure is ignored folder by folder.
            for (int i = 0; i < cacheDirNames.length; i++) {
                try {
                    File dir = new File(EOSCore.instance.context.getFilesDir(), cacheDirNames[i]);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                } catch (Exception e) {
                }
            }
            EOSCore core = EOSCore.instance;
            imageDir = core.context.getFilesDir().getPath() + "/EOSImage";
            secondImageDir = core.context.getFilesDir().getPath() + "/EOSImageSecond";
            // In debugMode, types accepted by isLockError also get the flash setting object with
            // its own property handler, and operationStatus is preset to 4. A failure here
            // disconnects the camera that is already connected.
            if (debugMode && isLockError()) {
                SdkException.throwIfError(SDK.EdsCreateFlashSettingRef(cameraObject, container));
                long flashRef = container.getLong();
                // The retain and release pair leaves the reference from EdsCreateFlashSettingRef
                // as the one flashSettingRef holds.
                SDK.EdsRetain(flashRef);
                flashSettingRef = flashRef;
                SDK.EdsRelease(flashRef);
                operationStatus.setResult(4);
                SdkException.throwIfError(SDK.EdsSetPropertyEventHandler(flashRef, 256,
                        "com/fenrovex/eos/EOSCamera", "handlePropertyEvent", this));
            }
        } catch (SdkException e) {
            result = e.error;
            disconnect();
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
            disconnect();
        }
        // Cleanup for every failed connect: both refs become 0, and a USB session that was opened
        // is detached and released.
        if (!connected) {
            cameraRef = 0L;
            flashSettingRef = 0L;
            if (usbAttached) {
                EOSUSBAdapter adapter = EOSUSBAdapter.instance;
                UsbCameraConnection session = adapter.getConnection();
                if (session != null) {
                    SDK.EdsDetachedCameraUSB();
                    session.release();
                    adapter.connection = null;
                }
            }
        }
        return result;
    }

    /**
     * First value of the show image config array; 0 before reported. loadDirectoryTree refuses a
     * volume that is not ready while this is not 0.
     */
    public int getAttributeFlag() {
        synchronized (showImageConfigProperty) {
            if (showImageConfigProperty.getResult() != null) {
                return ((int[]) showImageConfigProperty.getResult())[0];
            }
            return 0;
        }
    }

    /**
     * Reads up to 160 outline points for lens type 1 (false) or 2 (true) and scales each axis to
     * 0..1 with (v - min) / (max - min). For example xs 10, 30 and 20 give 0, 1 and 0.5. An SDK
     * error leaves the arrays as they were.
     */
    public final void buildLensOutline(boolean secondary) {
        int type = secondary ? 2 : 1;
        double[] xs = new double[160];
        double[] ys = new double[160];
        SDK.ObjectContainer container = new SDK.ObjectContainer();
        if (SDK.EdsGetMagicWindowPoints(type, 1280, xs, ys, container) != 0) {
            return;
        }
        // The count must be between 1 and 160 for the reads below to stay inside the arrays.
        int count = container.getInt();
        double minimumX = xs[0];
        double maximumX = xs[0];
        double minimumY = ys[0];
        double maximumY = ys[0];
        for (int i = 1; i < count; i++) {
            double currentX = xs[i];
            double currentY = ys[i];
            // else-if is enough: a value above the running maximum cannot also be below the
            // running minimum.
            if (currentX > maximumX) {
                maximumX = currentX;
            } else if (currentX < minimumX) {
                minimumX = currentX;
            }
            if (currentY > maximumY) {
                maximumY = currentY;
            } else if (currentY < minimumY) {
                minimumY = currentY;
            }
        }
        // When all points share one x or one y, that delta is 0 and the scaled values become NaN.
        double deltaX = maximumX - minimumX;
        double deltaY = maximumY - minimumY;
        float[] arrX = new float[count];
        float[] arrY = new float[count];
        for (int i = 0; i < count; i++) {
            arrX[i] = (float) ((xs[i] - minimumX) / deltaX);
            arrY[i] = (float) ((ys[i] - minimumY) / deltaY);
        }
        if (secondary) {
            fisheyeOutlineX = arrX;
            fisheyeOutlineY = arrY;
        } else {
            lensOutlineX = arrX;
            lensOutlineY = arrY;
        }
    }

    /**
     * Cached summer time setting; 0 before reported.
     */
    public int getSummerTimeSetting() {
        synchronized (summerTimeSettingProperty) {
            if (summerTimeSettingProperty.getResult() != null) {
                return (Integer) summerTimeSettingProperty.getResult();
            }
            return 0;
        }
    }

    /**
     * Tears down the connection under the camera's lock; does nothing when not connected. Over USB
     * it first leaves develop mode and cancels a transcode; then live view stops, queued commands
     * are cancelled, volumes cleared, handlers detached with null method names, session closed,
     * native refs and USB session released, caches cleared. Exceptions are swallowed, and
     * connected ends false in any case.
     */
    public synchronized void disconnect() {
        if (!connected) {
            return;
        }
        // ready is cleared first, so the core no longer treats the camera as announced.
        ready = false;
        try {
            if (hasUsbId()) {
                if (selectedItem != null) {
                    // connected is still true here, so these synchronous calls pass their checks
                    // while the session is open.
                    setDevelopMode(0, null, true, null);
                }
                if (transcodeItem != null) {
                    // startCommand mode 1 covers every download kind; once it completes,
                    // cancelTranscode runs for the item.
                    startCommand(1, true, new CameraState2() {
                        @Override
                        public void onComplete(CameraErrorCode result) {
                            EOSCamera camera = EOSCamera.this;
                            camera.cancelTranscode(camera.transcodeItem, true, null);
                        }
                    });
                }
            }
            EvfFrameThread.INSTANCE.resetState();
            // Cancels every queued command of every type before the session closes.
            TaskQueue.instance.cancelCommands(EnumSet.of(CommandType.CommandALL));
            List<StorageVolume> list = volumes;
            if (list != null) {
                list.clear();
                volumes = null;
            }
            long ref = cameraRef;
            if (ref != 0L) {
                // Handlers are detached before the session closes and the camera is released.
                SDK.EdsSetPropertyEventHandler(ref, 256, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsSetObjectEventHandler(cameraRef, 512, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsSetCameraStateEventHandler(cameraRef, 768, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsCloseSession(cameraRef);
                SDK.EdsRelease(cameraRef);
                cameraRef = 0L;
            }
            long flashRef = flashSettingRef;
            if (flashRef != 0L) {
                SDK.EdsSetPropertyEventHandler(flashRef, 256, "com/fenrovex/eos/EOSCamera", null, this);
                SDK.EdsRelease(flashSettingRef);
                flashSettingRef = 0L;
            }
            // connected is false before the USB session is released and the caches are cleared.
            connected = false;
            long otherRef = ctgInfoRef;
            if (otherRef != 0L) {
                SDK.EdsRelease(otherRef);
                ctgInfoRef = 0L;
            }
            String id = usbId;
            if (id != null && !id.isEmpty()) {
                EOSUSBAdapter adapter = EOSUSBAdapter.instance;
                UsbCameraConnection session = adapter.getConnection();
                if (session != null) {
                    SDK.EdsDetachedCameraUSB();
                    session.release();
                    adapter.connection = null;
                }
            }
            // Downloaded files are deleted unless the files are kept (eventLogFlag), as terminate does.
            if (!EOSCore.eventLogFlag) {
                clearCache();
            }
            itemDatabase = null;
            updatingDirectory = false;
        } catch (Exception e) {
        } finally {
            connected = false;
        }
    }

    /**
     * Cached temperature alarm level; 0 before reported. getTempStatus returns this.
     */
    public int getExposureCount() {
        synchronized (tempAlarmLevel) {
            if (tempAlarmLevel.getResult() != null) {
                return (Integer) tempAlarmLevel.getResult();
            }
            return 0;
        }
    }

    /**
     * Downloads the develop-mode assist picture of file into EOSCAssistImage, named after the
     * file. Only eight device types may; others, and any running image batch, fail with 268435975.
     * The file must be in thumb state 1 or 4, else 268435972 and its state is left alone.
     */
    public CameraErrorCode downloadAssistImage(CameraItem file, final boolean useAssistCommand, boolean sync, final CameraState2 completion, DownloadCallback progress) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        int failState = 1;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            SdkException.throwIfNull(file, new CameraErrorCode(1, 268435971));
            boolean supported;
            switch (modelId) {
                case -2147482571:
                case -2147482524:
                case -2147482523:
                case -2147482520:
                case -2147482496:
                case -2147482495:
                case -2147482489:
                case 2066:
                    supported = true;
                    break;
                default:
                    supported = false;
                    break;
            }
            if (!supported) {
                SdkException.throwIfError(268435975);
            }
            int state = file.getThumbState();
            SdkException.throwIf(state != 1 && state != 4, new CameraErrorCode(1, 268435972));
            if (imageDownloadCount.get() > 0) {
                SdkException.throwIfError(268435975);
            }
            File dir = new File(EOSCore.instance.context.getFilesDir(), "EOSCAssistImage");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String path = new File(dir, file.fileName).getPath();
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    EOSDownloadImageCommand downloadCommand = (EOSDownloadImageCommand) finished;
                    CameraItem item = downloadCommand.imageItem;
                    int code = downloadCommand.status.code;
                    int itemState = 4;
                    // Success stores the path in name slot 1, thumb state 4, and full state 10 for
                    // the assist command or 9 for the JPEG one, then posts event 65. 268435974
                    // resets the state to 1 and clears the name; other errors leave 4 when a name
                    // exists and 1 otherwise.
                    if (code == 0) {
                        item.setName(downloadCommand.outputPath, 1);
                        synchronized (item) {
                            item.thumbState = 4;
                        }
                        int kind = useAssistCommand ? 10 : 9;
                        synchronized (item) {
                            item.fullState = kind;
                        }
                        CameraEventTask2 cameraEvent = new CameraEventTask2(65, 1, item);
                        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) finished).camera, cameraEvent);
                    } else if (code == 268435974) {
                        synchronized (item) {
                            item.thumbState = 1;
                        }
                        item.setName(null, 1);
                    } else {
                        if (item.getName() == null) {
                            itemState = 1;
                        }
                        synchronized (item) {
                            item.thumbState = itemState;
                        }
                    }
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, downloadCommand.status);
                    }
                }
            };
            EOSDownloadImageCommand command;
            if (useAssistCommand) {
                command = new EOSDownloadImageCommand(this, file, progress);
            } else {
                command = new EOSDownloadJpegCommand(this, file, progress);
            }
            command.retryCount = 3;
            command.fileName = path;
            command.listener = callback;
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        // Failures before queueing reset the state the same way, except 268435972, which leaves
        // the state of the download already running.
        int code = result.code;
        if (code != 0 && code != 268435972 && file != null) {
            if (file.getName() != null) {
                failState = 4;
            }
            synchronized (file) {
                file.thumbState = failState;
            }
        }
        return result;
    }

    /**
     * Read under the camera's lock, the same one startTranscode and event 803 write it under.
     */
    public synchronized com.fenrovex.eos.ResultCallback getTranscodeCallback() {
        return transcodeCallback;
    }

    /**
     * A successful thumbnail is cached in presetImages and posted as event 64. Code 41222
     * suppresses the completion.
     */
    public CameraErrorCode requestThumbnail(int index, boolean sync, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            PresetThumbCommand command = new PresetThumbCommand(this);
            // index selects the preset thumbnail; success caches the bitmap under this index.
            command.index = index;
            command.retryCount = 3;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    PresetThumbCommand thumbCommand = (PresetThumbCommand) finished;
                    CameraErrorCode finishedResult = thumbCommand.status;
                    if (finishedResult.code == 0) {
                        int thumbIndex = thumbCommand.index;
                        Bitmap bitmap = thumbCommand.thumbnail;
                        synchronized (EOSCamera.this.presetImages) {
                            EOSCamera.this.presetImages.put(thumbIndex, bitmap);
                        }
                        CameraEventTask2 cameraEvent = new CameraEventTask2(64, 1, new EOSData.EOSImageIndex(thumbIndex, bitmap));
                        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, thumbCommand.camera, cameraEvent);
                    }
                    if (completion != null && finishedResult.code != 41222) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * Product type of the model: 3 in limitedMode; 2, 4, 5 or 6 for the listed types; 1 for all
     * others. Type 1073742360 answers 5 while the cached live view mode is 2 and 2 otherwise.
     * isDisplayModeSupported refuses type 5 and getFunctionFlags carries the value.
     */
    public int getProductType() {
        if (limitedMode) {
            return 3;
        }
        switch (modelId) {
            case -2147482591:
            case -2147482588:
            case -2147482573:
            case -2147482544:
            case -2147482541:
            case -2147482524:
            case -2147482523:
            case -2147482520:
            case -2147482496:
            case -2147482495:
            case -2147482489:
            case 1042:
            case 2065:
            case 2066:
            case 57933824:
            case 58982400:
            case 60030976:
            case 60293120:
            case 67567616:
                return 2;
            case -2147482521:
                return 6;
            case 2049:
            case 2052:
            case 2053:
            case 2056:
            case 60227584:
            case 60358656:
            case 67174400:
            case 67239936:
            case 67305472:
            case 67436544:
            case 67502080:
            case 68157440:
            case 68419584:
            case 68550656:
            case 68616192:
            case 68681728:
                return 4;
            case 1073742356:
            case 1074258372:
                return 5;
            case 1073742360: {
                AsyncResult item = liveViewModeProperty;
                if (item != null && item.getResult() != null && ((Integer) liveViewModeProperty.getResult()).intValue() == 2) {
                    return 5;
                }
                return 2;
            }
            default:
                return 1;
        }
    }

    /**
     * Connected check, then startCommandBatch with no item.
     */
    public CameraErrorCode startCommand(int operationMode, boolean sync, CameraState2 completion) {
        CameraErrorCode result;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            result = startCommandBatch(null, operationMode, sync, completion);
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * 2 in limitedMode and for the listed device types, 1 for all others.
     */
    public int getProductSubType() {
        if (limitedMode) {
            return 2;
        }
        switch (modelId) {
            case -2147482999:
            case -2147482809:
            case -2147482795:
            case -2147482750:
            case -2147482733:
            case -2147482623:
            case -2147482620:
            case -2147482590:
            case -2147482574:
            case 57933824:
            case 58982400:
            case 60030976:
            case 60227584:
            case 60293120:
            case 60358656:
            case 67174400:
            case 67239936:
            case 67305472:
            case 67436544:
            case 67502080:
            case 67567616:
            case 68157440:
            case 68419584:
            case 68550656:
            case 68616192:
            case 68681728:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Mode 1 covers every download type and counts as both image and thumbnail work. Mode 3 covers
     * everything but thumbnails, and mode 2 only thumbnails. Other modes build an empty batch and
     * count nothing. The counters go up before queueing, so single downloads are refused from that
     * moment. A SdkException puts them back.
     */
    public final CameraErrorCode startCommandBatch(CameraItem file, int operationMode, boolean synchronous, CameraState2 completion) {
        CommandType downloadSubImageCmd = CommandType.DownloadSubImageCommand;
        CommandType downloadRawDispCmd = CommandType.DownloadRawDispImageCommand;
        CommandType transcodedBlockCmd = CommandType.DownloadTranscodedBlock;
        CommandType downloadMpfCmd = CommandType.DownloadMpfImageCommand;
        CommandType transcodeStartCmd = CommandType.StartTranscodeCommand;
        CommandType downloadPreviewCmd = CommandType.DownloadPreviewCommand;
        CommandType downloadResizeCmd = CommandType.DownloadResizeImageCommand;
        CommandType downloadThumbCmd = CommandType.DownloadThumbCommand;
        CommandType downloadImageCmd = CommandType.DownloadImageCommand;
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        ArrayList<CommandType> commandList = new ArrayList<>();
        try {
            if (operationMode == 1) {
                commandList.add(downloadImageCmd);
                commandList.add(downloadThumbCmd);
                commandList.add(downloadResizeCmd);
                commandList.add(downloadPreviewCmd);
                commandList.add(downloadMpfCmd);
                commandList.add(transcodeStartCmd);
                commandList.add(transcodedBlockCmd);
                commandList.add(downloadRawDispCmd);
                commandList.add(downloadSubImageCmd);
                // For mode 1 both counters go up together under the camera's lock.
                synchronized (this) {
                    imageDownloadCount.getAndIncrement();
                    thumbDownloadCount.getAndIncrement();
                }
            } else if (operationMode == 3) {
                commandList.add(downloadImageCmd);
                commandList.add(downloadResizeCmd);
                commandList.add(downloadPreviewCmd);
                commandList.add(transcodeStartCmd);
                commandList.add(transcodedBlockCmd);
                commandList.add(downloadMpfCmd);
                commandList.add(downloadRawDispCmd);
                commandList.add(downloadSubImageCmd);
                imageDownloadCount.getAndIncrement();
            } else if (operationMode == 2) {
                commandList.add(downloadThumbCmd);
                thumbDownloadCount.getAndIncrement();
            }
            // The batch carries the command types to act on, the item (null from startCommand) and
            // synchronous as its background flag; it is put at the front of the queue, ahead of
            // the downloads already queued.
            BaseCameraCommand.Arg builder = new BaseCameraCommand.Arg(this, new Handler(EOSCore.getEventLooper()));
            builder.observer = commandList;
            builder.item = file;
            builder.background = synchronous;
            AsyncCommand commandBatch = new CameraCommandTask(builder);
            commandBatch.listener = new CameraResponseCallback(this, operationMode, completion, 1);
            TaskQueue.instance.enqueueFront(commandBatch);
        } catch (SdkException e) {
            result = e.error;
            if (operationMode == 1) {
                synchronized (this) {
                    imageDownloadCount.getAndDecrement();
                    thumbDownloadCount.getAndDecrement();
                }
            } else if (operationMode == 3) {
                imageDownloadCount.getAndDecrement();
            } else if (operationMode == 2) {
                thumbDownloadCount.getAndDecrement();
            }
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * 2 for one device type, 1 for every other.
     */
    public int getLockType() {
        return modelId != 68681728 ? 1 : 2;
    }

    /**
     * Downloads the full image of file, to imagePath when given, otherwise into imageDir or
     * secondImageDir. The file must be idle (thumb state 1 or 4) and have a thumb ref. The state
     * becomes 2 before the batch check, so a refusal there resets it through the failure handling
     * at the end.
     */
    public CameraErrorCode downloadImage(CameraItem file, boolean sync, final String imagePath, final boolean second, boolean useOptions, final CameraState2 completion, DownloadCallback progress) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        int failState = 1;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            SdkException.throwIfNull(file, new CameraErrorCode(1, 268435971));
            int state = file.getThumbState();
            SdkException.throwIf(state != 1 && state != 4, new CameraErrorCode(1, 268435972));
            SdkException.throwIfNull(file.getThumbRef(), new CameraErrorCode(1, 268435971));
            synchronized (file) {
                file.thumbState = 2;
            }
            if (imageDownloadCount.get() > 0) {
                SdkException.throwIfError(268435975);
            }
            final EOSDownloadImageCommand command = (EOSDownloadImageCommand) loadClassFor("com.fenrovex.eos.EOSDownloadImageCommand", file)
                    .getConstructor(EOSCamera.class, CameraItem.class).newInstance(this, file);
            command.setCallback(progress);
            command.retryCount = 3;
            if (imagePath != null) {
                command.fileName = imagePath;
            } else {
                command.saveDir = second ? secondImageDir : imageDir;
            }
            // Filter ids apply only when the loaded class is exactly EOSDownloadImageCommand.
            if (useOptions && command.getClass() == EOSDownloadImageCommand.class) {
                int[] options = downloadOptions;
                command.requireFilter = true;
                command.filterIds = options;
            }
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    int code = command.status.code;
                    int itemState = 1;
                    // Success records the path in name slot 1 or 2 unless imagePath was given,
                    // thumb state 4 and full state 6, and posts event 59. 268435974 resets to 1
                    // and clears the slot name; other errors keep 4 when a name or description
                    // exists.
                    if (code == 0) {
                        if (imagePath == null) {
                            int slot = second ? 2 : 1;
                            command.imageItem.setName(command.outputPath, slot);
                        }
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = 4;
                        }
                        synchronized (item) {
                            item.fullState = 6;
                        }
                        CameraEventTask2 cameraEvent = new CameraEventTask2(59, 1, command.imageItem);
                        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) finished).camera, cameraEvent);
                    } else if (code == 268435974) {
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = 1;
                        }
                        if (imagePath == null) {
                            int slot = second ? 2 : 1;
                            command.imageItem.setName(null, slot);
                        }
                    } else {
                        if (command.imageItem.getName() != null || command.imageItem.getDescription() != null) {
                            itemState = 4;
                        }
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = itemState;
                        }
                    }
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        // 268435972 is thrown when the file's state was not 1 or 4, so the state of that other
        // download is left as it is.
        int code = result.code;
        if (code != 0 && code != 268435972 && file != null) {
            if (file.getName() != null || file.getDescription() != null) {
                failState = 4;
            }
            synchronized (file) {
                file.thumbState = failState;
            }
        }
        return result;
    }

    /**
     * The optional function of the model: 6 for the compact models that zoom through property
     * 1536 (the screens then show the DC zoom text), 2 for one model and 15 for the others.
     */
    public int getOptionalFunction() {
        int model = modelId;
        if (model == -2147482840) {
            return 2;
        }
        return model != 60358656 && model != 67174400 && model != 67239936 && model != 67305472 && model != 67436544
                && model != 67502080 && model != 68419584 && model != 68550656 && model != 68616192 ? 15 : 6;
    }

    /**
     * The state rules are the same as in downloadImage. Success records image kind 5 and posts
     * event 61.
     */
    public CameraErrorCode downloadFull(CameraItem file, boolean sync, final boolean second, final CameraState2 completion, DownloadCallback progress) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        int failState = 1;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            SdkException.throwIfNull(file, new CameraErrorCode(1, 268435971));
            int state = file.getThumbState();
            SdkException.throwIf(state != 1 && state != 4, new CameraErrorCode(1, 268435972));
            synchronized (file) {
                file.thumbState = 2;
            }
            if (imageDownloadCount.get() > 0) {
                SdkException.throwIfError(268435975);
            }
            // FullDownloadCommand is built with a null third argument and saves into imageDir or
            // secondImageDir.
            final FullDownloadCommand command = new FullDownloadCommand(this, file, null);
            command.saveDir = second ? secondImageDir : imageDir;
            command.retryCount = 3;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    int code = command.status.code;
                    int itemState = 1;
                    if (code == 0) {
                        int slot = second ? 2 : 1;
                        command.imageItem.setName(command.outputPath, slot);
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = 4;
                        }
                        synchronized (item) {
                            item.fullState = 5;
                        }
                        CameraEventTask2 cameraEvent = new CameraEventTask2(61, 1, command.imageItem);
                        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) finished).camera, cameraEvent);
                    } else if (code == 268435974) {
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = 1;
                        }
                        int slot = second ? 2 : 1;
                        command.imageItem.setName(null, slot);
                    } else {
                        if (command.imageItem.getName() != null || command.imageItem.getDescription() != null) {
                            itemState = 4;
                        }
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = itemState;
                        }
                    }
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        int code = result.code;
        if (code != 0 && code != 268435972 && file != null) {
            if (file.getName() != null || file.getDescription() != null) {
                failState = 4;
            }
            synchronized (file) {
                file.thumbState = failState;
            }
        }
        return result;
    }

    /**
     * How a tap on the live view sets the AF point: 1 not at all, 2 through property 1288, 3 (most
     * models) with SetFramePointCommand, 4 through property 1288 until the camera is ready.
     */
    public int getTouchAfMode() {
        switch (modelId) {
            case -2147482999:
            case -2147482843:
            case -2147482840:
            case -2147482809:
            case -2147482807:
            case -2147482800:
            case -2147482795:
            case -2147482750:
            case -2147482733:
            case -2147482623:
            case -2147482619:
            case -2147482618:
            case -2147482616:
            case -2147482601:
            case 57933824:
            case 58982400:
            case 60030976:
            case 60293120:
            case 67567616:
                return 4;
            case -2147482878:
            case -2147482620:
            case -2147482590:
            case -2147482574:
                return 2;
            case -2147482521:
            case 2049:
            case 2053:
            case 60358656:
            case 67174400:
            case 67239936:
            case 67305472:
            case 67436544:
            case 67502080:
            case 68419584:
            case 68550656:
            case 68616192:
                return 1;
            default:
                return 3;
        }
    }

    /**
     * Only CR2 and CR3 files are accepted. The listed device types use the MPF command and others
     * the plain one. Success records kind 3 and posts event 59.
     */
    public CameraErrorCode downloadImageFile(CameraItem file, boolean sync, final boolean second, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        int failState = 1;
        try {
            boolean useMpf = false;
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            SdkException.throwIfNull(file, new CameraErrorCode(1, 268435971));
            String extension = CameraItem.getExtension(file.fileName);
            SdkException.throwIf(!extension.equalsIgnoreCase("CR2") && !extension.equalsIgnoreCase("CR3"), new CameraErrorCode(1, 268435979));
            int state = file.getThumbState();
            SdkException.throwIf(state != 1 && state != 4, new CameraErrorCode(1, 268435972));
            synchronized (file) {
                file.thumbState = 2;
            }
            if (imageDownloadCount.get() > 0) {
                SdkException.throwIfError(268435975);
            }
            switch (modelId) {
                case -2147482840:
                case -2147482807:
                case -2147482800:
                case -2147482619:
                case -2147482618:
                case -2147482616:
                case -2147482601:
                case -2147482591:
                case -2147482588:
                case -2147482584:
                case -2147482573:
                case -2147482571:
                case -2147482570:
                case -2147482569:
                case -2147482544:
                case -2147482541:
                case -2147482524:
                case -2147482523:
                case -2147482521:
                case -2147482520:
                case -2147482496:
                case -2147482495:
                case -2147482489:
                case 1042:
                case 2049:
                case 2052:
                case 2053:
                case 2056:
                case 2065:
                case 2066:
                case 1073742360:
                    useMpf = true;
                    break;
                default:
                    break;
            }
            // The MPF command is built for the listed types, the plain image command for the rest;
            // both save into the chosen folder.
            final EOSDownloadImageCommand command;
            if (useMpf) {
                command = new MpfDownloadCommand(this, file);
            } else {
                command = new EOSDownloadImageCommand(this, file);
            }
            command.saveDir = second ? secondImageDir : imageDir;
            command.retryCount = 3;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    int code = command.status.code;
                    int itemState = 1;
                    if (code == 0) {
                        int slot = second ? 2 : 1;
                        command.imageItem.setName(command.outputPath, slot);
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = 4;
                        }
                        synchronized (item) {
                            item.fullState = 3;
                        }
                        CameraEventTask2 cameraEvent = new CameraEventTask2(59, 1, command.imageItem);
                        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) finished).camera, cameraEvent);
                    } else if (code == 268435974) {
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = 1;
                        }
                        int slot = second ? 2 : 1;
                        command.imageItem.setName(null, slot);
                    } else {
                        if (command.imageItem.getName() != null || command.imageItem.getDescription() != null) {
                            itemState = 4;
                        }
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = itemState;
                        }
                    }
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        int code = result.code;
        if (code != 0 && code != 268435972 && file != null) {
            if (file.getName() != null || file.getDescription() != null) {
                failState = 4;
            }
            synchronized (file) {
                file.thumbState = failState;
            }
        }
        return result;
    }

    /**
     * 3 in limitedMode and for two device types, 2 for the listed ones, 1 for all others.
     */
    public int getDateTimeSupport() {
        if (limitedMode) {
            return 3;
        }
        switch (modelId) {
            case 57933824:
            case 58982400:
            case 60030976:
            case 60227584:
            case 60293120:
            case 60358656:
            case 67174400:
            case 67239936:
            case 67305472:
            case 67436544:
            case 67502080:
            case 67567616:
            case 68157440:
            case 68419584:
            case 68550656:
            case 68616192:
            case 68681728:
                return 2;
            case 1073742360:
            case 1074258372:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Downloads the resized image of file. A file refused by isResizeUnsupported fails with
     * 268435976. The command is always queued, there is no synchronous form; success records full
     * state 4 and posts event 59.
     */
    public CameraErrorCode resizeDownload(CameraItem file, final boolean second, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        int failState = 1;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            SdkException.throwIfNull(file, new CameraErrorCode(1, 268435971));
            SdkException.throwIf(file.isResizeUnsupported(), new CameraErrorCode(1, 268435976));
            int state = file.getThumbState();
            SdkException.throwIf(state != 1 && state != 4, new CameraErrorCode(1, 268435972));
            synchronized (file) {
                file.thumbState = 2;
            }
            if (imageDownloadCount.get() > 0) {
                SdkException.throwIfError(268435975);
            }
            final EOSDownloadResizeImageCommand command = (EOSDownloadResizeImageCommand) findCommandClass("com.fenrovex.eos.EOSDownloadResizeImageCommand")
                    .getConstructor(EOSCamera.class, CameraItem.class).newInstance(this, file);
            command.saveDir = second ? secondImageDir : imageDir;
            command.retryCount = 3;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    int code = command.status.code;
                    int itemState = 1;
                    if (code == 0) {
                        int slot = second ? 2 : 1;
                        command.imageItem.setName(command.outputPath, slot);
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = 4;
                        }
                        synchronized (item) {
                            item.fullState = 4;
                        }
                        CameraEventTask2 cameraEvent = new CameraEventTask2(59, 1, command.imageItem);
                        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) finished).camera, cameraEvent);
                    } else if (code == 268435974) {
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = 1;
                        }
                        int slot = second ? 2 : 1;
                        command.imageItem.setName(null, slot);
                    } else {
                        if (command.imageItem.getName() != null || command.imageItem.getDescription() != null) {
                            itemState = 4;
                        }
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = itemState;
                        }
                    }
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            TaskQueue.instance.enqueue(command);
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        int code = result.code;
        if (code != 0 && code != 268435972 && file != null) {
            if (file.getName() != null || file.getDescription() != null) {
                failState = 4;
            }
            synchronized (file) {
                file.thumbState = failState;
            }
        }
        return result;
    }

    /**
     * 1 for the models whose remote live view the app starts and stops itself (the remote live view
     * and auto start options), 0 for the models listed.
     */
    public int getLiveViewSupportType() {
        switch (modelId) {
            case -2147482795:
            case -2147482591:
            case -2147482588:
            case -2147482573:
            case -2147482544:
            case -2147482541:
            case -2147482524:
            case -2147482523:
            case -2147482521:
            case -2147482520:
            case -2147482496:
            case -2147482495:
            case -2147482489:
            case 1042:
            case 2049:
            case 2052:
            case 2053:
            case 2056:
            case 2065:
            case 2066:
            case 57933824:
            case 58982400:
            case 60030976:
            case 60227584:
            case 60293120:
            case 60358656:
            case 67174400:
            case 67239936:
            case 67305472:
            case 67436544:
            case 67502080:
            case 67567616:
            case 68157440:
            case 68419584:
            case 68550656:
            case 68616192:
            case 68681728:
            case 1073742360:
                return 0;
            default:
                return 1;
        }
    }

    /**
     * Downloads the display JPEG of file with EOSDownloadJpegCommand. Needs isRawDisplaySupported;
     * with rawOnly only CR3 and HIF files pass. useOptions decides whether the filter ids go
     * along. Success records full state 3 and posts event 59.
     */
    public CameraErrorCode downloadDisplayImage(CameraItem file, boolean rawOnly, boolean sync, final boolean second, boolean useOptions, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        int failState = 1;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            SdkException.throwIfNull(file, new CameraErrorCode(1, 268435971));
            if (!isRawDisplaySupported()) {
                SdkException.throwIfError(268435975);
            }
            if (rawOnly) {
                String extension = CameraItem.getExtension(file.fileName);
                SdkException.throwIf(!extension.equalsIgnoreCase("CR3") && !extension.equalsIgnoreCase("HIF"),
                        new CameraErrorCode(1, 268435971));
            }
            int state = file.getThumbState();
            SdkException.throwIf(state != 1 && state != 4, new CameraErrorCode(1, 268435972));
            synchronized (file) {
                file.thumbState = 2;
            }
            if (imageDownloadCount.get() > 0) {
                SdkException.throwIfError(268435975);
            }
            final EOSDownloadImageCommand command = new EOSDownloadJpegCommand(this, file, null);
            command.saveDir = second ? secondImageDir : imageDir;
            int[] options = downloadOptions;
            command.requireFilter = useOptions;
            if (useOptions) {
                command.filterIds = options;
            }
            command.retryCount = 3;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    int code = command.status.code;
                    int itemState = 1;
                    if (code == 0) {
                        int slot = second ? 2 : 1;
                        command.imageItem.setName(command.outputPath, slot);
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = 4;
                        }
                        synchronized (item) {
                            item.fullState = 3;
                        }
                        CameraEventTask2 cameraEvent = new CameraEventTask2(59, 1, command.imageItem);
                        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) finished).camera, cameraEvent);
                    } else if (code == 268435974) {
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = 1;
                        }
                        int slot = second ? 2 : 1;
                        command.imageItem.setName(null, slot);
                    } else {
                        if (command.imageItem.getName() != null || command.imageItem.getDescription() != null) {
                            itemState = 4;
                        }
                        CameraItem item = command.imageItem;
                        synchronized (item) {
                            item.thumbState = itemState;
                        }
                    }
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        int code = result.code;
        if (code != 0 && code != 268435972 && file != null) {
            if (file.getName() != null || file.getDescription() != null) {
                failState = 4;
            }
            synchronized (file) {
                file.thumbState = failState;
            }
        }
        return result;
    }

    /**
     * The USB product id of the model with device type modelId. Gives 0 when the SDK returns no
     * product id.
     */
    public int getProductId(int modelId) {
        SDK.ObjectContainer container = new SDK.ObjectContainer();
        SDK.EdsGetDeviceUsbProductID(modelId, container);
        return container.getObject() != null ? container.getInt() : 0;
    }

    /**
     * Goes through downloadThumbCommand with normal priority and not cancelled.
     */
    public CameraErrorCode downloadRaw(CameraItem file, boolean sync, CameraState2 completion) {
        return downloadThumbCommand(file, sync, false, false, completion);
    }

    /**
     * getSessionState turns this into 8, the ordinal 7 plus one.
     */
    public EOSUsecaseMode getUcMode() {
        return EOSUsecaseMode.EOS_UC_MODE_NONE;
    }

    /**
     * Downloads the thumbnail of file. canceled refuses with 268435974 before anything starts, and
     * highPriority gives one retry instead of two. Refused while a thumbnail batch runs; the
     * filter ids always go along as clipRect.
     */
    public CameraErrorCode downloadThumbCommand(CameraItem file, final boolean sync, boolean highPriority, boolean canceled, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        int failState = 1;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            SdkException.throwIfNull(file, new CameraErrorCode(1, 268435971));
            boolean busy;
            synchronized (file) {
                // The state is read under the item's lock, where the other downloads use
                // getThumbState.
                int state = file.thumbState;
                busy = state != 1 && state != 4;
            }
            SdkException.throwIf(busy, new CameraErrorCode(1, 268435972));
            SdkException.throwIf(canceled, new CameraErrorCode(1, 268435974));
            synchronized (file) {
                file.thumbState = 2;
            }
            if (thumbDownloadCount.get() > 0) {
                SdkException.throwIfError(268435975);
            }
            EOSDownloadThumbCommand command = (EOSDownloadThumbCommand) loadClassFor("com.fenrovex.eos.EOSDownloadThumbCommand", file)
                    .getConstructor(EOSCamera.class, CameraItem.class).newInstance(this, file);
            command.retryCount = highPriority ? 1 : 2;
            int[] options = downloadOptions;
            command.preferRaw = true;
            command.clipRect = options;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    EOSDownloadThumbCommand thumbCommand = (EOSDownloadThumbCommand) finished;
                    CameraErrorCode finishedResult = thumbCommand.status;
                    int code = finishedResult.code;
                    int itemState = 1;
                    if (code == 0) {
                        // Success: the path becomes the item's label, thumb state 4, full state 2
                        // and file type 1; event 60 carries the item with its bitmap.
                        thumbCommand.fileItem.label = thumbCommand.thumbPath;
                        CameraItem item = thumbCommand.fileItem;
                        synchronized (item) {
                            item.thumbState = 4;
                        }
                        synchronized (item) {
                            item.fullState = 2;
                        }
                        thumbCommand.fileItem.setFileType(1);
                        CameraEventTask2 cameraEvent = new CameraEventTask2(60, 1, new ThumbnailEntry(thumbCommand.fileItem, thumbCommand.thumbnail));
                        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, thumbCommand.camera, cameraEvent);
                    } else if (code == 41222) {
                        CameraItem item = thumbCommand.fileItem;
                        synchronized (item) {
                            item.thumbState = 1;
                        }
                        int retryCode = EOSCamera.this.downloadThumbCommand(thumbCommand.fileItem, sync, true, thumbCommand.needsMainThread(), completion).code;
                        if (retryCode != 0) {
                            EOSCamera.this.notifyCompletion(completion, finishedResult);
                        } else if (retryCode == 0) {
                            return;
                        }
                    } else {
                        CameraItem item = thumbCommand.fileItem;
                        if (item.getLabel() != null) {
                            itemState = 4;
                        }
                        synchronized (item) {
                            item.thumbState = itemState;
                        }
                    }
                    if (completion != null && finishedResult.code != 41222) {
                        EOSCamera.this.notifyCompletion(completion, finishedResult);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        // The label, not the name, decides whether a failure leaves 4 or 1.
        int code = result.code;
        if (code != 0 && code != 268435972 && file != null) {
            if (file.getLabel() != null) {
                failState = 4;
            }
            synchronized (file) {
                file.thumbState = failState;
            }
        }
        return result;
    }

    /**
     * Cached UTC time as a Date; null before reported.
     */
    public Date getCameraDateTime() {
        return (Date) utcTimeProperty.getResult();
    }

    /**
     * Same checks and state handling as downloadImage, but always queued, saving to imagePath or
     * imageDir; DownloadCompletionHandler handles the reply.
     */
    public CameraErrorCode downloadToFile(CameraItem file, boolean sync, String imagePath, CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        int failState = 1;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            SdkException.throwIfNull(file, new CameraErrorCode(1, 268435971));
            int state = file.getThumbState();
            SdkException.throwIf(state != 1 && state != 4, new CameraErrorCode(1, 268435972));
            synchronized (file) {
                file.thumbState = 2;
            }
            if (imageDownloadCount.get() > 0) {
                SdkException.throwIfError(268435975);
            }
            EOSDownloadImageCommand downloadFileCommand = new EOSDownloadImageCommand(this, file, null);
            downloadFileCommand.retryCount = 3;
            if (imagePath != null) {
                downloadFileCommand.fileName = imagePath;
            } else {
                downloadFileCommand.saveDir = imageDir;
            }
            downloadFileCommand.listener = new DownloadCompletionHandler(this, downloadFileCommand, imagePath, false, completion);
            TaskQueue.instance.enqueue(downloadFileCommand);
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        int code = result.code;
        if (code != 0 && code != 268435972 && file != null) {
            if (file.getName() != null || file.getDescription() != null) {
                failState = 4;
            }
            synchronized (file) {
                file.thumbState = failState;
            }
        }
        return result;
    }

    /**
     * Builds a new item database for volume from its directory tree. Refused while a childrenOnly
     * database exists, for a null volume (268435970), and while the show image config is set and
     * the volume is not ready. On success it keeps old items, adds tree items not already present
     * and posts event 53.
     */
    public CameraErrorCode loadDirectoryTree(final StorageVolume volume) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            EOSItemDatabase database = itemDatabase;
            SdkException.throwIf(database != null && database.childrenOnly, CameraErrorCode.INVALID_STATE);
            SdkException.throwIfNull(volume, new CameraErrorCode(1, 268435970));
            // When the volume became ready only during the load, releaseAfterDownload runs at the
            // end to refresh the new database.
            final boolean hadRef = volume.isReady();
            SdkException.throwIf(getAttributeFlag() != 0 && !hadRef, new CameraErrorCode(1, 268435970));
            Class<?> cls = findCommandClass("com.fenrovex.eos.EOSDirectoryTreeCommand");
            Class[] types = new Class[3];
            types[0] = EOSCamera.class;
            types[2] = types[1] = long.class;
            AsyncCommand command = (EOSDirectoryTreeCommand) cls.getConstructor(types).newInstance(this, volume.handle, 0);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    EOSDirectoryTreeCommand treeCommand = (EOSDirectoryTreeCommand) finished;
                    if (treeCommand.camera.connected && treeCommand.status.code == 0) {
                        DateFilter shootingTime = null;
                        if (EOSCamera.this.showImageConfigProperty.getResult() != null && EOSCamera.this.getCameraDateTime() != null) {
                            // The low 16 bits of property 16777239 are read as a signed count of
                            // minutes. 540 gives 32400 s, and 0xFFC4 gives -60 minutes, which is
                            // -3600 s. When getSummerTimeSetting is 1, another 3600 s is added. The
                            // total is then added to the shutter date in milliseconds.
                            long offset = (short) ((EOSCamera.this.timeZoneProperty.getResult() != null
                                    ? ((Integer) EOSCamera.this.timeZoneProperty.getResult()).intValue() : 0) & 0xffff) * 60;
                            long adjusted = EOSCamera.this.getSummerTimeSetting() == 1 ? offset + 3600L : offset;
                            Date date = new Date(adjusted * 1000L + EOSCamera.this.getCameraDateTime().getTime());
                            shootingTime = new DateFilter((int[]) EOSCamera.this.showImageConfigProperty.getResult(), date);
                        }
                        // Under the camera's lock, so readers of itemDatabase see either the old
                        // database or the merged new one.
                        synchronized (EOSCamera.this) {
                            EOSCamera camera = EOSCamera.this;
                            EOSItemDatabase oldDatabase = camera.itemDatabase;
                            try {
                                Class<?> databaseClass = camera.findClass("com.fenrovex.eos.EOSItemDatabase");
                                // When the class or constructor fails, itemDatabase keeps the old
                                // database and the merge below goes into it.
                                EOSCamera.this.itemDatabase = (EOSItemDatabase) databaseClass.getConstructor(StorageVolume.class,
                                        DateFilter.class).newInstance(volume, shootingTime);
                            } catch (Exception e) {
                            }
                            if (oldDatabase != null) {
                                SparseArray<CameraItem> itemsByHash = new SparseArray<>();
                                ArrayList<CameraItem> mergedItems = new ArrayList<>();
                                LinkedList<CameraItem> oldItems = new LinkedList<>();
                                synchronized (oldDatabase.allItems) {
                                    oldItems.addAll(oldDatabase.allItems);
                                }
                                mergedItems.addAll(oldItems);
                                // Items are keyed by hashCode, so a tree item whose hash equals an
                                // old item's is taken as already present.
                                for (CameraItem item : mergedItems) {
                                    itemsByHash.put(item.hashCode(), item);
                                }
                                for (CameraItem item : (List<CameraItem>) treeCommand.directoryItems) {
                                    if (itemsByHash.get(item.hashCode()) == null) {
                                        mergedItems.add(item);
                                    }
                                }
                                EOSCamera.this.itemDatabase.replaceItems(mergedItems);
                            } else {
                                EOSCamera.this.itemDatabase.replaceItems(treeCommand.directoryItems);
                            }
                        }
                        CameraEventTask2 cameraEvent = new CameraEventTask2(53, 1, EOSCamera.this.itemDatabase);
                        EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) finished).camera, cameraEvent);
                        // Retained first because releaseAfterDownload releases the handle once.
                        if (!hadRef && volume.isReady()) {
                            SDK.EdsRetain(volume.handle);
                            EOSCamera.releaseAfterDownload(EOSCamera.this, volume.handle);
                        }
                    }
                }
            };
            TaskQueue.instance.enqueue(command);
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * Delivers callback on the main thread when EOSCore's sub handler is ready: at once when
     * already on the main looper, else posted to it. Without the sub handler it runs on the
     * calling thread; a null callback is ignored.
     */
    public static void notifyCompletion(final CameraState2 callback, final CameraErrorCode result) {
        if (callback != null) {
            if (EOSCore.isSubHandlerReady()) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onComplete(result);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(result);
                        }
                    });
                }
            } else {
                callback.onComplete(result);
            }
        }
    }

    /**
     * False for unknown, CRM, MOV, CRW and AVI formats; true for every other format.
     */
    public boolean isImageFormat(CameraItem file) {
        EosFormat format = file.format;
        return format != EosFormat.EOS_FORMAT_UNKNOWN && format != EosFormat.EOS_FORMAT_CRM
                && format != EosFormat.EOS_FORMAT_MOV && format != EosFormat.EOS_FORMAT_CRW
                && format != EosFormat.EOS_FORMAT_AVI;
    }

    /**
     * Same delivery rules as notifyCompletion, with a value passed along.
     */
    public static void notifyResult(final CompletionListener callback, final CameraErrorCode result, final Object value) {
        if (callback != null) {
            if (EOSCore.isSubHandlerReady()) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onCompleted(result, value);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(result, value);
                        }
                    });
                }
            } else {
                callback.onCompleted(result, value);
            }
        }
    }

    /**
     * True only for a non-null, non-empty usbId.
     */
    public boolean hasUsbId() {
        String id = usbId;
        if (id != null) {
            return !id.equals("");
        }
        return false;
    }

    /**
     * Returns itemDatabase only when it is a childrenOnly database; null otherwise, read under the
     * camera's lock.
     */
    public EOSItemDatabase getActiveDatabase() {
        synchronized (this) {
            EOSItemDatabase database = itemDatabase;
            if (database != null && !database.childrenOnly) {
                database = null;
            }
            return database;
        }
    }

    /**
     * Starts (movie true) or ends live view output to the devices in modeValue, the property
     * 1280 bits (for example 2 or 8). setBit sets bit 0 of modeValue, otherwise bit 0 is cleared,
     * so 6 becomes 7 or stays 6. On success, movie true moves the shutter controller to state 1
     * and wakes it, and movie false stops it.
     */
    public CameraErrorCode setLiveView(final boolean movie, int modeValue, boolean setBit, boolean sync, final CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            int value = setBit ? modeValue | 1 : modeValue & ~1;
            AsyncCommand command = new EvfCommand(this, movie, value);
            command.retryCount = 2;
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    if (finished.status.code == 0) {
                        if (movie) {
                            EvfFrameThread controller = EvfFrameThread.INSTANCE;
                            synchronized (controller) {
                                controller.state = 1;
                                controller.notify();
                            }
                        } else {
                            EvfFrameThread.INSTANCE.resetState();
                        }
                        EvfFrameThread.INSTANCE.refreshState();
                    }
                    if (completion != null) {
                        EOSCamera.this.notifyCompletion(completion, finished.status);
                    }
                }
            };
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * itemDatabase of any kind, read under the camera's lock.
     */
    public EOSItemDatabase getDatabase() {
        synchronized (this) {
            return itemDatabase;
        }
    }

    /**
     * Same as lockSession(false).
     */
    public CameraErrorCode lockUi() {
        return lockSession(false);
    }

    /**
     * Class.forName by full name; any failure gives null.
     */
    public Class<?> findClass(String className) {
        Class<?> cls = null;
        try {
            cls = Class.forName(className);
        } catch (Exception e) {
        }
        return cls;
    }

    /**
     * Takes a session lock. The lock (command kind 0, parameter 1 with flag) is sent and waited
     * for only when nothing is locked, and its callback raises lockCount when the camera accepts;
     * nested calls just count up. For example two locks give 1 then 2, and two NOMAL unlocks give
     * 1, then send the unlock.
     */
    public CameraErrorCode lockSession(boolean flag) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            AsyncCommand command = new CommandTask(this, 0, flag ? 1 : 0);
            command.listener = new ResponseCallback() {
                @Override
                public void onResponse(AsyncCommand finished) {
                    if (finished.status.code == 0) {
                        EOSCamera.this.lockCount++;
                    }
                }
            };
            synchronized (this) {
                int count = lockCount;
                if (count == 0) {
                    result = TaskQueue.instance.executeAndWait(command);
                } else {
                    lockCount = count + 1;
                }
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    public Class<?> findCommandClass(String className) {
        return findClass(className);
    }

    /**
     * Sends command kind 4 with the code UcModeCodes.toCode gives for ucMode; ResponseHandler
     * reports to completion.
     */
    public CameraErrorCode changeMode(int ucMode, boolean sync, CameraState2 completion) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            AsyncCommand command = new CommandTask(this, 4, UcModeCodes.toCode(ucMode));
            command.retryCount = 2;
            command.listener = new ResponseHandler(this, completion, 4);
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    public void setOption(Boolean value) {
    }

    public void setUcMode(EOSUsecaseMode mode) {
    }

    /**
     * Completion of an old-style operation: the result as an EOSError.
     */
    public interface EOSCompleteOperation {
        void handleComplete(EOSError error);
    }

    /**
     * Completion of an old-style operation that also hands back one value.
     */
    public interface EOSCompleteOperationObject<T> {
        void handleComplete(EOSError error, T object);
    }

    /**
     * Completion of an old-style operation that hands back a list.
     */
    public interface EOSCompleteOperationArray<T> {
        void handleComplete(EOSError error, List<T> objects);
    }

    /**
     * Progress of a download, in percent.
     */
    public interface EOSProgressOperation {
        void handleProgress(int progress);
    }

    /**
     * Progress of a transcode on the camera.
     */
    public interface EOSTranscodeOperation {
        void handleProgress(EOSData.DCTrascodeProgress progress);
    }

    /**
     * Kind of camera, as getTypeOfCamera reports it.
     */
    public enum EOSCameraType {
        EOS_CAMERA_DSLR,
        EOS_CAMERA_DC,
        EOS_CAMERA_DC_IML,
        EOS_CAMERA_NEW_LEO,
        EOS_CAMERA_DV,
        EOS_CAMERA_LENS_Q
    }

    /**
     * Chooses whether downloadCancelAll also cancels thumbnail downloads (ALL).
     */
    public enum EOSCancelTarget {
        EOS_CANCEL_TARGET_IMAGE,
        EOS_CANCEL_TARGET_ALL
    }

    /**
     * Target for deleteCacheItem, which has this one value.
     */
    public enum EOSDeleteTarget {
        EOS_DELETE_TARGET_IMAGE
    }

    /**
     * Whether the camera can be used by this app alone or together with another one.
     */
    public enum EOSCameraAppSyncUseType {
        EOS_CAMERA_APP_EXCLUSIVE_USE,
        EOS_CAMERA_APP_CONCURRENT_USE
    }

    /**
     * How far the shutter button is pressed.
     */
    public enum EOSShootType {
        EOS_SHOOT_TYPE_OFF,
        EOS_SHOOT_TYPE_HALFWAY,
        EOS_SHOOT_TYPE_COMPLETELY
    }

    /**
     * notifyAutoTransferStatus sends ordinal plus one: PERMIT 1, PROHIBIT 2, CANCEL 3.
     */
    public enum EOSNotifyAutoTransferStatus {
        EOS_NOTIFY_AUTO_TRANSFER_STATUS_PERMIT,
        EOS_NOTIFY_AUTO_TRANSFER_STATUS_PROHIBIT,
        EOS_NOTIFY_AUTO_TRANSFER_STATUS_CANCEL
    }

    /**
     * notifySaveComplete sends ordinal plus one: SUCCEED 1, FAILED 2.
     */
    public enum EOSNotifySaveCompleteType {
        EOS_NOTIFY_SAVE_COMPLETE_SUCCEED,
        EOS_NOTIFY_SAVE_COMPLETE_FAILED
    }

    public interface MarkerCallback {
    }

    /**
     * Receives the item reported for object event 517.
     */
    public interface ItemCallback {
        void onItem(CameraItem file);
    }

    public interface EventListener {
        void onSlotInfo(ByteMatrixHolder slotInfo);
    }

    public interface ProgressCallback {
        void onProgress(int progress);
    }

    public interface GpsTagCallback<T> {
        void onResult(CameraErrorCode result, List<T> list);
    }

    public interface ResultCallback<T> {
        void onResult(CameraErrorCode result, T value);
    }

    public interface CompletionCallback {
        void onComplete(CameraErrorCode result);
    }

    /**
     * Selects which volumes isWriteProtected checks: all of them, the current one, or the item
     * database's.
     */
    public enum EOSTargetStorage {
        EOS_STORAGE_ALL,
        EOS_STORAGE_CURRENT,
        EOS_STORAGE_TARGET
    }

    /**
     * getSessionState reports the ordinal plus one, so NEUTRAL is 1 and NONE 8.
     */
    public enum EOSUsecaseMode {
        EOS_UC_MODE_NEUTRAL,
        EOS_UC_MODE_OBJECTPUSH,
        EOS_UC_MODE_OBJECTPULL,
        EOS_UC_MODE_CAPABILITYPUSH,
        EOS_UC_MODE_DISSCONNECT,
        EOS_UC_MODE_REMOTECAPTURE,
        EOS_UC_MODE_CONNECTIONCHECK,
        EOS_UC_MODE_NONE
    }

    /**
     * Each type carries the raw code notifyFinish sends; notifyTransferResult picks them by
     * position 1 to 5.
     */
    public enum EOSNotifyFinishType {
        EOS_NOTIFY_FINISH_OK(268435457),
        EOS_NOTIFY_FINISH_STRAGE_EMPTY(268435458),
        EOS_NOTIFY_FINISH_CANCEL(268435459),
        EOS_NOTIFY_FINISH_CANCEL_CAMERA(536870914),
        EOS_NOTIFY_FINISH_OTHER(-2147483647);

        public int value;

        EOSNotifyFinishType(int value) {
            this.value = value;
        }
    }

    /**
     * For unlockSession, ALL_CLEAR drops every nested lock at once.
     */
    public enum EOSLockType {
        EOS_LOCK_TYPE_NOMAL,
        EOS_LOCK_TYPE_ALL_CLEAR
    }

    // members the screens call

    /*
     * Property items the screens read under these names. getPropertyItem maps their ids, so the
     * property events and the get-property commands fill them like the items above.
     */
    public final AsyncResult colorFilterProperty = new AsyncResult(1151, 3);
    public final AsyncResult afLockProperty = new AsyncResult(1152, 3);
    public final AsyncResult brightnessLevelProperty = new AsyncResult(1155, 3);
    public final AsyncResult imagingProperty = new AsyncResult(16778402, 3);
    public final AsyncResult cinemaViewProperty = new AsyncResult(16778437, 3);
    public final AsyncResult shootingModeLockProperty = new AsyncResult(16778439, 3);
    public final AsyncResult vrClearModeProperty = new AsyncResult(16778445, 3);
    /**
     * Data type 15; setPropertyValue and setPropertyDescription wrap its values in
     * PackedFieldsLong.
     */
    public final AsyncResult movieQualityExProperty = new AsyncResult(17827014, 15);
    public final AsyncResult audioChannelPairProperty = new AsyncResult(16778392, 3);
    public final AsyncResult recordFormatInfo = new AsyncResult(16778393, 3);
    public final AsyncResult colorBlueAmber = new AsyncResult(16777736, 3);
    public final AsyncResult colorMagentaGreen = new AsyncResult(16777737, 3);
    public final AsyncResult colorFilterRate1 = new AsyncResult(16778473, 3);
    public final AsyncResult colorFilterRate2 = new AsyncResult(16778474, 3);
    public final AsyncResult colorFilterRate3 = new AsyncResult(16778475, 3);
    public final AsyncResult colorFilterRate4 = new AsyncResult(16778476, 3);
    public final AsyncResult colorFilterRate5 = new AsyncResult(16778477, 3);
    public final AsyncResult colorFilterRate6 = new AsyncResult(16778478, 3);
    public final AsyncResult colorFilterRate7 = new AsyncResult(16778479, 3);
    public final AsyncResult colorFilterRate8 = new AsyncResult(16778480, 3);
    public final AsyncResult colorFilterRate9 = new AsyncResult(16778481, 3);
    public final AsyncResult colorFilterRate10 = new AsyncResult(16778482, 3);
    public final AsyncResult colorFilterRate11 = new AsyncResult(16778483, 3);
    public final AsyncResult colorFilterRate12 = new AsyncResult(16778484, 3);
    public final AsyncResult colorFilterRate13 = new AsyncResult(16778485, 3);
    public final AsyncResult colorFilterRate14 = new AsyncResult(16778486, 3);
    public final AsyncResult colorFilterRate15 = new AsyncResult(16778487, 3);
    public final AsyncResult colorFilterRate16 = new AsyncResult(16778488, 3);
    /**
     * The live view zoom (property 1287: 1 whole picture, 5 or 10 magnified); the screens double-tap
     * through its option list.
     */
    public final AsyncResult imageZoomProperty = new AsyncResult(EOSProperty.EOS_PropID_Evf_Zoom, 3);
    /**
     * Whether the live view shows the extra AF frame information (0 hides it).
     */
    public final AsyncResult showExtraInfoProperty = new AsyncResult(16778422, 3);
    /**
     * The input type (1 to 4) of the camera's built-in and of its external audio input; the two
     * unnamed ids of the movie sound table that follow its per-source sound items.
     */
    public final AsyncResult internalAudioInputProperty = new AsyncResult(16778375, 3);
    public final AsyncResult externalAudioInputProperty = new AsyncResult(16778376, 3);
    /**
     * The exposure level increments of the flash bracketing (0 one third, 1 one half of a stop):
     * custom function 0x101 of property 9, copied here when the camera reports it.
     */
    public final AsyncResult exposureStepProperty = new AsyncResult(EOSProperty.EXPOSURE_LEVEL_INCREMENTS, 3);
    /*
     * Holders whose ids the screens do not name. Each is bound to one of the ids the get-property
     * commands read that no other name holds, picked by the settings it sits among: the view
     * assist ids the capture info view refreshes its V-assist icon on, the 0x700 range after the
     * compact-camera zoom and strobe (0x600), 1183 next to the digital zoom rate 1143, 16778394
     * after the movie record format 16778393, and the camera information range (16780932).
     */
    public final AsyncResult vAssistLevel = new AsyncResult(16778415, 3);
    public final AsyncResult focusMode = new AsyncResult(16778417, 3);
    public final AsyncResult touchShutterProperty = new AsyncResult(1792, 3);
    public final AsyncResult quickProp = new AsyncResult(1793, 3);
    public final AsyncResult zoomMode = new AsyncResult(1794, 3);
    public final AsyncResult zoomTypeProperty = new AsyncResult(1183, 3);
    public final AsyncResult movieCompressionProperty = new AsyncResult(16778394, 3);
    public final AsyncResult lensTypeProperty = new AsyncResult(16778436, 3);
    public final AsyncResult lvErrorProperty = new AsyncResult(16778443, 3);
    public final AsyncResult ccApiUsageCount = new AsyncResult(16780932, 3);
    public final AsyncResult cameraState = new AsyncResult(16778380, 3);
    public final AsyncResult recordingState = new AsyncResult(16778381, 3);
    public final AsyncResult recordingSubState = new AsyncResult(16778385, 3);
    public final AsyncResult shootingSubState = new AsyncResult(16778386, 3);
    /**
     * A 16-byte header whose first value (ImageHeader.type) is 1 while the AF button can be used.
     */
    public final AsyncResult imageHeaderResult = new AsyncResult(16778390, 12);
    /**
     * The other properties the get-property commands read (GetPropertyCommand, PropertyDescTask),
     * in ascending order; getPropertyItem keeps one item for each in otherProperties, made on
     * first use with the UINT32 type.
     */
    private static final int[] OTHER_PROPERTY_IDS = {
            1143, 16778372, 16778373, 16778374, 16778377, 16778378, 16778379, 16778382, 16778383,
            16778384, 16778387, 16778388, 16778389, 16778391, 16778419
    };
    /**
     * Filled by getPropertyItem on first use of each listed id, guarded by synchronizing on the
     * array itself.
     */
    private final SparseArray<AsyncResult> otherProperties = new SparseArray<>();
    /**
     * Whether the app's model table knows this device type; CameraHelper sets it when the camera
     * is connected.
     */
    public boolean isMappedModel;
    /**
     * The power zoom adapters attached to the camera so far (camera info 16778401), null until it
     * is requested.
     */
    public EOSData.EOSLensPzaExchangeHistory lensPzaExchangeHistory;

    /**
     * The camera's smartphone link mode: the first value of property 16778322 (two values) or
     * 16778363 (three values), whichever the camera reports. 0 until it has reported one.
     */
    public int getCameraMode() {
        return getLinkModeValue(0);
    }

    /**
     * The sub mode that goes with getCameraMode: the second value of the same property.
     */
    public int getCameraSubMode() {
        return getLinkModeValue(1);
    }

    /**
     * index 0 gives the first value, any other the second; 0 when neither a pair nor a triplet is
     * stored.
     */
    private int getLinkModeValue(int index) {
        AsyncResult item = extensionProperty;
        Object value = item != null ? item.getResult() : null;
        if (value instanceof EOSData.EOSPair) {
            EOSData.EOSPair pair = (EOSData.EOSPair) value;
            return index == 0 ? pair.first : pair.second;
        }
        if (value instanceof EOSData.EOSTriplet) {
            EOSData.EOSTriplet triplet = (EOSData.EOSTriplet) value;
            return index == 0 ? triplet.first : triplet.second;
        }
        return 0;
    }

    /**
     * Writes a new link mode and sub mode to the camera through the same property it reported
     * them in; a three-value property keeps its third value. Refused with PROPERTY_UNAVAILABLE
     * until the camera has reported the property.
     */
    public CameraErrorCode setRemoteMode(int mode, int subMode, boolean sync, CameraState2 completion) {
        AsyncResult item = extensionProperty;
        Object current = item != null ? item.getResult() : null;
        Object value;
        if (current instanceof EOSData.EOSTriplet) {
            EOSData.EOSTriplet triplet = new EOSData.EOSTriplet();
            triplet.first = mode;
            triplet.second = subMode;
            triplet.third = ((EOSData.EOSTriplet) current).third;
            value = triplet;
        } else if (current instanceof EOSData.EOSPair) {
            EOSData.EOSPair pair = new EOSData.EOSPair();
            pair.first = mode;
            pair.second = subMode;
            value = pair;
        } else {
            return connected ? CameraErrorCode.PROPERTY_UNAVAILABLE : CameraErrorCode.NOT_CONNECTED;
        }
        // Written with the held item's id and type, so the value goes back through the property it
        // came from.
        return setProperty(AsyncResult.create(item.kind, item.flags, value), sync, completion);
    }

    /**
     * Pull transfer: tells the camera how many images the app is about to import.
     */
    public CameraErrorCode startTransferSession(int total, boolean sync, CameraState2 completion) {
        return queueCommand(new EstimateImportCommand(this, total), sync, completion);
    }

    /**
     * Pull transfer: tells the camera how many images have been imported so far.
     */
    public CameraErrorCode notifyTransferCount(int imported, boolean sync) {
        return queueCommand(new NotifyImportedCommand(this, imported), sync, null);
    }

    /**
     * Pull transfer: ends the import with a result in EOSNotifyFinishType order, starting at 1
     * (1 OK, 2 storage empty, 3 cancelled, 4 cancelled on the camera); any other value is sent as
     * EOS_NOTIFY_FINISH_OTHER.
     */
    public CameraErrorCode notifyTransferResult(int result, boolean sync) {
        EOSNotifyFinishType[] types = EOSNotifyFinishType.values();
        EOSNotifyFinishType type = result >= 1 && result <= types.length ? types[result - 1] : EOSNotifyFinishType.EOS_NOTIFY_FINISH_OTHER;
        return notifyFinish(type, sync, null);
    }

    /**
     * Sends an auto transfer status to the camera, in EOSNotifyAutoTransferStatus order starting at
     * 1: 1 permit, 2 prohibit, 3 cancel.
     */
    public CameraErrorCode requestTransferState(int status, boolean sync, CameraState2 completion) {
        return queueCommand(new AutoTransferStatusCommand(this, status), sync, completion);
    }

    /**
     * Queues command, or runs it and waits with sync, and reports its status to completion.
     */
    private CameraErrorCode queueCommand(AsyncCommand command, boolean sync, CameraState2 completion) {
        return queueCommand(command, sync, completion, new CommandResultForwarder(this, completion, 0));
    }

    /**
     * Shared tail of the newer operations: connected check, two retries, the listener, then run
     * and wait or queue.
     */
    private CameraErrorCode queueCommand(AsyncCommand command, boolean sync, CameraState2 completion, ResponseCallback listener) {
        CameraErrorCode result = CameraErrorCode.SUCCESS;
        try {
            SdkException.throwIf(!connected, CameraErrorCode.NOT_CONNECTED);
            command.retryCount = 2;
            command.listener = listener;
            if (sync) {
                result = TaskQueue.instance.executeAndWait(command);
            } else {
                TaskQueue.instance.enqueue(command);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.UNEXPECTED_ERROR;
        }
        return result;
    }

    /**
     * The directory load queued or running for this camera, or null when there is none.
     */
    public AsyncCommand getRunningRequest() {
        TaskQueue queue = TaskQueue.instance;
        // Searched under the queue's lock so current and pending cannot change meanwhile; the
        // running command is checked first.
        queue.lock.lock();
        try {
            AsyncCommand current = queue.current;
            if (current instanceof EOSDirectoryTreeCommand && ((BaseCameraCommand) current).camera == this) {
                return current;
            }
            for (Object pending : queue.pending) {
                if (pending instanceof EOSDirectoryTreeCommand && ((BaseCameraCommand) pending).camera == this) {
                    return (AsyncCommand) pending;
                }
            }
        } finally {
            queue.lock.unlock();
        }
        return null;
    }

    /**
     * Whether a session lock (lockUi or lockSession) is held.
     */
    public boolean isLocked() {
        return lockCount > 0;
    }

    /**
     * The volume the image list works on: the item database's, or the current one before a
     * database exists.
     */
    public StorageVolume getWorkingVolume() {
        EOSItemDatabase database = itemDatabase;
        return database != null ? database.volume : findCurrentVolume();
    }

    /**
     * Makes volume the one the image list works on: the item database is dropped and rebuilt from
     * volume's directory tree (event 53 when it is ready).
     */
    public CameraErrorCode changeWorkingVolume(StorageVolume volume) {
        if (!connected) {
            return CameraErrorCode.NOT_CONNECTED;
        }
        synchronized (this) {
            // Dropped first, so loadDirectoryTree's childrenOnly check does not refuse and its
            // merge starts from no old items.
            itemDatabase = null;
        }
        return loadDirectoryTree(volume);
    }

    /**
     * Whether detection found that the camera does not know this phone yet (the detected
     * EOS_DETECT_CAMERA_PAREING flag).
     */
    public boolean pairingRequired;

    /**
     * Whether the phone is already paired with the camera, so that it can come back to it after
     * leaving the camera's access point.
     */
    public boolean canPairing() {
        return !pairingRequired;
    }

    /**
     * 1 when the camera reports its time zone (property 16777239), 2 when it does not.
     */
    public int getTimeZoneSupport() {
        return hasProperty(EOSProperty.EOS_PropID_TimeZone) ? 1 : 2;
    }

    /**
     * The storage type of the current volume, 0 without one.
     */
    public int getStorageType() {
        StorageVolume volume = findCurrentVolume();
        return volume != null ? volume.storageType : 0;
    }

    /*
     * Members the SDK's own classes use.
     */
    /**
     * When set, losing this camera's link suspends the core (EOSCore, EventPollTask).
     */
    public boolean autoSuspend;
    /**
     * When set, the download commands report SDK code 97 as 268436226.
     */
    public boolean mapUnsupportedFileError;

    /**
     * The resize size the camera asked for with its last import request (importSettings), passed
     * to the resize download; 0 without one.
     */
    public int getResizeOption() {
        ImageTarget settings = importSettings;
        return settings != null ? settings.first : 0;
    }

    /**
     * Polls this camera's pending events, as the core does for the current camera (message 49409
     * from the SDK).
     */
    public void handleCameraEvent() {
        EOSCore.checkCameraEvent(EOSCore.instance, cameraRef);
    }

    /**
     * The camera's live view (EVF) mode, property 1281; 0 until it has reported one.
     */
    public int getLiveViewMode() {
        Object value = liveViewModeProperty.getResult();
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * How a movie recorded at slowFastFrameRate and played at frameRate (codes of the extended
     * movie parameter) plays back; null when the SDK has no answer.
     */
    public static EOSData.EOSMovieSpeedInfo getMovieSpeedInfo(int slowFastFrameRate, int frameRate) {
        SDK.ObjectContainer container = new SDK.ObjectContainer();
        if (SDK.EdsGetMovieSpeedInfo(slowFastFrameRate, frameRate, container) != SDK.EDS_ERR_OK) {
            return null;
        }
        Object info = container.getObject();
        // An object of another type gives null as well.
        return info instanceof EOSData.EOSMovieSpeedInfo ? (EOSData.EOSMovieSpeedInfo) info : null;
    }

    /**
     * Whether the camera records movies: it reports a movie recording parameter (property
     * 16778275 or 17827014).
     */
    public boolean supportsMovie() {
        return hasProperty(EOSProperty.EOS_PropID_MovieParam) || hasProperty(17827014);
    }

    /**
     * The still/movie switch of the camera, property 16778274; 0 before the camera reported it.
     */
    public int getStillMovieMode() {
        Object value = stillMovieModeProperty.getResult();
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * Whether flash settings can be made: connect opened the camera's flash setting object
     * (flashSettingRef), which holds the 0x2000 properties.
     */
    public boolean isFlashSupported() {
        return flashSettingRef != 0L;
    }

    /**
     * Whether live view output is running, as the camera reported it with property 1280.
     */
    public boolean isLiveViewRunning() {
        BitFlagsDecoder status = getLiveViewStatus();
        return status != null && status.running;
    }

    /**
     * Whether a movie is being recorded: property 1296 (getRecordStatus) reads 4, with or without
     * its top bit.
     */
    public boolean isMovieRecording() {
        return (getRecordStatus() & 0x7fffffff) == 4;
    }

    /**
     * Sets the rating (0 unrated, 1..5) of item on the camera. On success the item's priority
     * follows (rating plus one) and the item is posted again as event 44, as a directory item
     * change is.
     */
    public CameraErrorCode setRating(final int rating, final CameraItem item) {
        if (item == null) {
            return CameraErrorCode.INVALID_PARAMETER;
        }
        BaseCameraCommand command = new BaseCameraCommand(this) {
            @Override
            public void onExecute() {
                try {
                    SdkException.throwIfError(SDK.EdsSetRating(item.itemRef, rating));
                    synchronized (item) {
                        item.priority = util.BleUtil.toPriority(rating);
                    }
                    CameraEventTask2 cameraEvent = new CameraEventTask2(44, 1, item);
                    EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, camera, cameraEvent);
                } catch (SdkException e) {
                    status = e.error;
                } catch (Exception e) {
                    status = CameraErrorCode.INTERNAL_ERROR;
                }
            }
        };
        return queueCommand(command, false, null);
    }

    /**
     * Whether a download batch (startCommandBatch) is still running on this camera.
     */
    public boolean isProcessing() {
        return imageDownloadCount.get() > 0 || thumbDownloadCount.get() > 0;
    }

    /**
     * Presses the shutter button to state (0 released, 1 and 2 half way, 3 fully). Without af the
     * press carries the 0x10000 flag, so the camera does not focus first.
     */
    public CameraErrorCode pressShutterButton(int state, boolean af, CameraState2 completion) {
        SendCommand command = new SendCommand(this);
        // For example state 3 without af sends 0x10003, and with af sends 3.
        command.value = af ? state : state | 0x10000;
        return queueCommand(command, false, completion);
    }

    /**
     * Starts (1) or stops (0) autofocus during live view.
     */
    public CameraErrorCode setAutoFocus(int on, CameraState2 completion) {
        SendCommandTask command = new SendCommandTask(this);
        command.parameter = on;
        return queueCommand(command, false, completion);
    }

    /**
     * The display text of an extended shutter speed value (property 16778347), as the SDK formats
     * it.
     */
    public static String getValueText(int value) {
        return SDK.EdsTvExToString(value);
    }

    /*
     * State and checks of the capture and transfer screens.
     */
    /**
     * Set once the core has announced this camera as connected (core event 2), cleared by
     * disconnect.
     */
    public volatile boolean ready;
    /**
     * The state type the camera reported last with camera state event 795 (the types of the
     * sizeInfo fields: 7 the self-timer and bulb count, 8 the shooting queue); 0 before any.
     */
    public int captureState;
    /**
     * The AF state the camera reported last with camera state event 777; 0 (idle) before any.
     */
    public int afStatus;
    /**
     * The focus information of the last live view frame, null before one arrived.
     */
    public EOSData.EOSFocusInfoData focusInfo;
    /**
     * The lens function flags of the last live view frame (the Integer after its lens distance
     * data), valid while a lens is attached: bit 0 live view AF, bits 3 and 4 the feature level,
     * 0x40 and 0x80 the power zoom.
     */
    public int capabilityFlags;
    /**
     * The number of images the camera asked the app to import with its last import request
     * (EdsGetImportInfo); 0 before any.
     */
    public int requestCount;
    /**
     * Property writes queued since the last commitPropertyChanges.
     */
    public int changedPropertyCount;
    private CameraErrorCode lastPropertyResult = CameraErrorCode.SUCCESS;

    /**
     * The AF state of the live view: the AF execute mode of the last frame's focus information
     * (0 when no AF runs) and the last AF state event.
     */
    public static final class AfInfo {
        public final int mode;
        public final int status;

        AfInfo(int mode, int status) {
            this.mode = mode;
            this.status = status;
        }
    }

    /**
     * The power zoom: its type (getPowerZoomSupportValue) and the power zoom adapter state that
     * camera state event 785 reported last (stateEventValue).
     */
    public static final class PowerZoomInfo {
        public final int type;
        public final AtomicInteger state;

        PowerZoomInfo(int type, int state) {
            this.type = type;
            this.state = new AtomicInteger(state);
        }
    }

    /**
     * Whether the camera's servo AF for movies (property 16778302) is on.
     */
    public static final class ServoAfInfo {
        public final boolean enabled;

        ServoAfInfo(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Null until a live view frame brought focus information.
     */
    public AfInfo getAfInfo() {
        EOSData.EOSFocusInfoData info = focusInfo;
        return info != null ? new AfInfo(info.getExecuteMode(), afStatus) : null;
    }

    /**
     * A snapshot: the support value at call time and the current stateEventValue.
     */
    public PowerZoomInfo getPowerZoomInfo() {
        return new PowerZoomInfo(getPowerZoomSupportValue(), stateEventValue);
    }

    /**
     * 1 when the camera reports the power zoom speed (property 1092), which a power zoom lens or
     * adapter brings; 0 otherwise.
     */
    public int getPowerZoomSupportValue() {
        return hasProperty(EOSProperty.EOS_PropID_PowerZoom_Speed) ? 1 : 0;
    }

    /**
     * Null until the camera reported property 16778302.
     */
    public ServoAfInfo getServoAfInfo() {
        Object value = movieServoAfProperty.getResult();
        return value instanceof Integer ? new ServoAfInfo((Integer) value != 0) : null;
    }

    /**
     * Whether the camera shoots bulb from the app: it reports the bulb timer (property 16778305).
     */
    public boolean supportsBulbShooting() {
        return hasProperty(EOSProperty.EOS_PropID_BulbTimer);
    }

    /**
     * The product type (getProductType, 3 in limited mode) in the low 16 bits, with 0x20000 set
     * when the camera reports a power zoom (getPowerZoomSupportValue).
     */
    public int getFunctionFlags() {
        // For example type 4 with a power zoom gives 0x20004.
        int flags = getProductType() & 0xffff;
        if (getPowerZoomSupportValue() != 0) {
            flags |= 0x20000;
        }
        return flags;
    }

    /**
     * 4 when the camera offers more than one live view zoom (property 1287), 3 when it offers a
     * digital zoom rate (property 1143), 0 otherwise.
     */
    public int getZoomSupportType() {
        if (imageZoomProperty.getItemCount() > 1) {
            return 4;
        }
        return hasProperty(1143) ? 3 : 0;
    }

    /**
     * The usecase mode as a number (EOSUsecaseMode ordinal plus one, 2 = object push).
     */
    public int getSessionState() {
        return getUcMode().ordinal() + 1;
    }

    /**
     * Reads the camera's import request again and announces it as event 45, as object event 529
     * does; requestCount follows the new request.
     */
    public CameraErrorCode processRequests() {
        return queueCommand(new BaseCameraCommand(this), false, null, new ImportListLoader(this));
    }

    /**
     * Moves this camera's queued property writes ahead of the other queued commands, so they reach
     * the camera first, and starts a new count.
     */
    public void commitPropertyChanges() {
        TaskQueue queue = TaskQueue.instance;
        queue.lock.lock();
        try {
            LinkedList<AsyncCommand> writes = new LinkedList<>();
            for (Iterator<?> it = queue.pending.iterator(); it.hasNext(); ) {
                Object pending = it.next();
                if (pending instanceof SetPropertyTask && ((SetPropertyTask) pending).camera == this) {
                    writes.add((AsyncCommand) pending);
                    it.remove();
                }
            }
            // addAll at index 0 keeps the writes in their queued order, ahead of everything else.
            queue.pending.addAll(0, writes);
        } finally {
            queue.lock.unlock();
        }
        synchronized (this) {
            changedPropertyCount = 0;
        }
    }

    /**
     * The result of the last property write the camera answered; SUCCESS before any.
     */
    public CameraErrorCode getPropertyResult() {
        return lastPropertyResult;
    }

    /**
     * Sends camera command commandId (parameter 0) and reports its result to completion.
     */
    public CameraErrorCode sendCommand(int commandId, CameraState2 completion) {
        return queueCommand(new SendCommandCommand(this, commandId), false, completion);
    }

    /**
     * Converts a point for a VR (dual fisheye) lens: type 1 from the shown live view picture to the
     * camera's sensor coordinates, type 2 the other way. sensorRect is the picture's area on the
     * sensor. Null when the SDK cannot convert the point.
     */
    public static int[] convertVrLensPoint(int type, int x, int y, Rect sensorRect, EOSData.EOSVRLensData lens) {
        int[] xs = {x};
        int[] ys = {y};
        int result = SDK.GetVRTranslatedPoint(type, lens.lensId, lens.lensType, sensorRect.left, sensorRect.top,
                sensorRect.width(), sensorRect.height(), xs, ys);
        return result == SDK.EDS_ERR_OK ? new int[] {xs[0], ys[0]} : null;
    }

    /**
     * Writes the camera's push (auto transfer) mode, property 16778311: 0 prohibit, 1 permit, 2
     * push transfer mode.
     */
    public CameraErrorCode setAutoTransfer(int pushMode) {
        return setProperty(AsyncResult.create(EOSProperty.EOS_PropID_PushMode, 3, pushMode), false, null);
    }

    // ---- old API (EOSItem/EOSProperty/EOSError callers) ----
    // The older screens and the ImageLink camera call these names. They run the old commands on
    // the EOSCommandProcessor, or hand an EOSItem's directory item to the newer operation of the
    // same kind, and report EOSErrors to EOSCompleteOperations.

    /**
     * Set by the app while an NFC touch transfer is under way.
     */
    public boolean touchTranceState = false;

    /**
     * The same result as an EOSError; CameraErrorCode keeps the EOSError type ordinal.
     */
    static EOSError toEOSError(CameraErrorCode result) {
        if (result == null || result.code == 0) {
            return EOSError.NOERR;
        }
        return new EOSError(EOSError.ErrorType.values()[result.type], result.code);
    }

    /**
     * Error id 0 gives NO_ERROR whatever its type; otherwise the type ordinal and id carry over,
     * the reverse of toEOSError.
     */
    static CameraErrorCode toCameraErrorCode(EOSError error) {
        if (error.getErrorID() == 0) {
            return CameraErrorCode.NO_ERROR;
        }
        return new CameraErrorCode(error.getErrorType().ordinal(), error.getErrorID());
    }

    /**
     * An old-style completion seen as the newer one; null stays null.
     */
    static CameraState2 toCompletion(final EOSCompleteOperation operation) {
        if (operation == null) {
            return null;
        }
        return new CameraState2() {
            @Override
            public void onComplete(CameraErrorCode error) {
                operation.handleComplete(toEOSError(error));
            }
        };
    }

    /**
     * Runs an old command at once when synchronous, else queues it on the EOSCommandProcessor;
     * its error reaches operation when it completes. Not connected gives NOTCONNECTEDERROR.
     */
    EOSError runCommand(EOSCameraCommand command, boolean synchronous, final EOSCompleteOperation operation) {
        EOSError err = EOSError.NOERR;
        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);
            command.setLevel(2);
            completeWith(command, operation);
            EOSCommandProcessor processor = EOSCommandProcessor.getInstance();
            // The processor is started before the command is sent or posted.
            processor.execute();
            if (synchronous) {
                err = processor.sendCommand(command);
            } else {
                processor.postCommand(command);
            }
        } catch (EOSException ex) {
            err = ex.getError();
        } catch (Exception ex) {
            err = EOSError.UNKNOWNERROR;
        }
        return err;
    }

    /**
     * Passes the completed command's error to operation; with no operation no completion is set on
     * the command.
     */
    static void completeWith(EOSCommand command, final EOSCompleteOperation operation) {
        if (operation != null) {
            command.setCompletion(new EOSCommandCompletion() {
                @Override
                public void commandCompletion(EOSCommand completedCommand) {
                    operation.handleComplete(completedCommand.getError());
                }
            });
        }
    }

    /**
     * The old commands' error report: error event on the EOSEventBroadcaster, except a cancelled
     * thumbnail download (41222), which the thumbnail code retries itself.
     */
    void notifyCommandError(EOSError error, EOSCameraCommand command) {
        if (error.getErrorID() == 41222 && command.mCommandID.contains(EOSCommand.EOS_CommandID.DownloadThumbCommand)) {
            return;
        }
        EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CAMERA_EVENT, this,
                new EOSEvent(EOSEvent.EventID.EOS_EVENT_CAMERA_ERROR, error));
    }

    /**
     * The CameraItem of the same directory item as an old-API EOSItem, for the operations that only
     * the newer commands carry out.
     */
    CameraItem toCameraItem(EOSItem item) {
        SDK.ObjectContainer container = new SDK.ObjectContainer();
        // A failed info read throws EOSException, which the calling operations turn into their
        // error.
        EOSException.throwIfSDKError_(SDK.EdsGetDirectoryItemInfo(item.getDirectoryItemRef(), container));
        CameraItem file = new CameraItem((SDK.DirectoryItemInfo) container.getObject());
        file.setItemRef(item.getDirectoryItemRef());
        if (item.getParentDirectoryItemRef() != 0) {
            file.setThumbRef(item.getParentDirectoryItemRef());
        }
        return file;
    }

    /**
     * The old view of a volume; the storage id ties it to its StorageVolume.
     */
    static EOSStorageInfo toStorageInfo(StorageVolume volume) {
        // The native handle is cut to int for the old id; mAccess is accessMode minus one, so mode
        // 1 becomes 0, and a null label becomes empty.
        EOSStorageInfo info = new EOSStorageInfo((int) volume.handle, volume.index);
        SDK.VolumeInfo volumeInfo = new SDK.VolumeInfo();
        volumeInfo.mVolumeLabel = volume.label != null ? volume.label : "";
        volumeInfo.mAccess = volume.accessMode - 1;
        info.setVolumeInfo(volumeInfo);
        return info;
    }

    /**
     * Matches the old storage id against each volume's index; null when the list, info or match is
     * missing.
     */
    StorageVolume findVolume(EOSStorageInfo info) {
        List<StorageVolume> list = volumes;
        if (list != null && info != null) {
            for (StorageVolume volume : list) {
                if (volume.index == info.getStorageId()) {
                    return volume;
                }
            }
        }
        return null;
    }

    /**
     * Integer value of an item, read under its lock; 0 when unset or of another type.
     */
    static int intValue(AsyncResult item) {
        synchronized (item) {
            return item.getResult() instanceof Integer ? (Integer) item.getResult() : 0;
        }
    }

    public EOSError lock() {
        return toEOSError(lockUi());
    }

    public EOSError unlock(EOSLockType type) {
        return toEOSError(unlockSession(type));
    }

    /**
     * Sends the old property's id, type and data through EOSSetPropertyCommand; a null property
     * gives PARAMERROR.
     */
    public EOSError setPropertyData(EOSProperty property, boolean synchronous, EOSCompleteOperation operation) {
        if (property == null) {
            return EOSError.PARAMERROR;
        }
        return runCommand(new EOSSetPropertyCommand(this, property.getPropertyID(), property.getDataType(), property.getData()),
                synchronous, operation);
    }

    public EOSError getPropertyData(int propertyId, boolean synchronous, EOSCompleteOperation operation) {
        return runCommand(new EOSGetPropertyCommand(this, propertyId), synchronous, operation);
    }

    /**
     * Starts (recordType 4) or stops (0) movie recording through the Record property.
     */
    public EOSError record(int recordType, boolean synchronous, EOSCompleteOperation operation) {
        return runCommand(new EOSSetPropertyCommand(this, EOSProperty.EOS_PropID_Record, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, recordType),
                synchronous, operation);
    }

    public EOSError setRemoteShootingMode(int mode, boolean synchronous, EOSCompleteOperation operation) {
        return runCommand(new EOSSetRemoteShootingModeCommand(this, mode), synchronous, operation);
    }

    /**
     * Presses the shutter button as far as type says; without af the press skips autofocus.
     */
    public EOSError shooting(EOSShootType type, boolean af, boolean synchronous, EOSCompleteOperation operation) {
        // HALFWAY sends 1, COMPLETELY 3 and OFF 0; without af a non-zero press gets 0x10000, so a
        // full press becomes 0x10003 while OFF stays 0.
        int parameter = type == EOSShootType.EOS_SHOOT_TYPE_HALFWAY ? 1 : type == EOSShootType.EOS_SHOOT_TYPE_COMPLETELY ? 3 : 0;
        if (!af && parameter != 0) {
            parameter |= 0x10000;
        }
        return runCommand(new EOSPressingShutterButtonCommand(this, parameter), synchronous, operation);
    }

    /**
     * Live view autofocus on (1) or off (0).
     */
    public EOSError autofocus(int parameter, boolean synchronous, EOSCompleteOperation operation) {
        return runCommand(new EOSEvfAFCommand(this, parameter), synchronous, operation);
    }

    /**
     * Moves the focus towards near (direction 0) or far (any other) by step 1 to 3.
     */
    public EOSError driveLens(int direction, int step, boolean synchronous, EOSCompleteOperation operation) {
        // Far sets bit 15: far by 2 sends 0x8002, near by 3 sends 3.
        return runCommand(new EOSDriveLensCommand(this, (direction != 0 ? 0x8000 : 0) | step), synchronous, operation);
    }

    public EOSError drivePowerZoom(int parameter, boolean synchronous, EOSCompleteOperation operation) {
        return runCommand(new EOSDrivePowerZoomCommand(this, parameter), synchronous, operation);
    }

    public EOSError movieSw(boolean on, boolean synchronous, EOSCompleteOperation operation) {
        // on sends 1, off 0.
        return runCommand(new EOSMovieSelectSwCommand(this, on ? 1 : 0), synchronous, operation);
    }

    public EOSError setTouchAFPosition(int x, int y, boolean synchronous, EOSCompleteOperation operation) {
        // The short form leaves the AF frame unlocked.
        return setTouchAFPosition(x, y, false, synchronous, operation);
    }

    public EOSError setTouchAFPosition(int x, int y, boolean lockAfFrame, boolean synchronous, EOSCompleteOperation operation) {
        return runCommand(new EOSTouchAFPositionCommand(this, x, y, lockAfFrame), synchronous, operation);
    }

    public EOSError setRating(final EOSItem item, final int rating, boolean synchronous, EOSCompleteOperation operation) {
        // A null item gives PARAMERROR before anything runs; deleteItem does the same.
        if (item == null) {
            return EOSError.PARAMERROR;
        }
        return runCommand(new EOSSetRatingCommand(this, item, rating), synchronous, operation);
    }

    public EOSError deleteItem(EOSItem item, boolean synchronous, EOSCompleteOperation operation) {
        if (item == null) {
            return EOSError.PARAMERROR;
        }
        return runCommand(new EOSDeleteItemCommand(this, item), synchronous, operation);
    }

    /**
     * Removes what was downloaded for the item (image, MPF and temporary files) and marks the
     * image as not downloaded again.
     */
    public void deleteCacheItem(EOSItem item, EOSDeleteTarget target) {
        if (item == null) {
            return;
        }
        String[] paths = {item.getImagePath(), item.getMpfPath(), item.getTempPath()};
        for (String path : paths) {
            if (path != null) {
                new File(path).delete();
            }
        }
        item.setImagePath(null);
        item.setMpfPath(null);
        item.setTempPath(null);
        item.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE);
        item.setDownloadStateMpf(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE);
        // The item still counts as having its thumbnail when a thumbnail path remains.
        item.setDownloadedType(item.getThumbnailPath() != null
                ? EOSItem.DownloadedType.EOS_DOWNLOADED_TYPE_THUMBNAIL : EOSItem.DownloadedType.EOS_DOWNLOADED_TYPE_NONE);
    }

    public EOSError stopTranscode(EOSItem item, boolean synchronous, EOSCompleteOperation operation) {
        return runCommand(new EOSStopTranscodeCommand(this, item), synchronous, operation);
    }

    public EOSError notifyAutoTransferStatus(EOSNotifyAutoTransferStatus status, boolean synchronous, EOSCompleteOperation operation) {
        // Sent as ordinal plus one: PERMIT 1, PROHIBIT 2, CANCEL 3.
        return runCommand(new EOSNotifyAutoTransferStatusCommand(this, status.ordinal() + 1), synchronous, operation);
    }

    public EOSError notifyEstimateNumberOfImport(int number, boolean synchronous, EOSCompleteOperation operation) {
        return runCommand(new EOSNotifyEstimateNumberOfImportCommand(this, number), synchronous, operation);
    }

    public EOSError notifyNumberOfImported(int number, boolean synchronous, EOSCompleteOperation operation) {
        return runCommand(new EOSNotifyNumberOfImportedCommand(this, number), synchronous, operation);
    }

    public EOSError notifySaveComplete(EOSItem item, EOSNotifySaveCompleteType type, boolean synchronous, EOSCompleteOperation operation) {
        if (item == null) {
            return EOSError.PARAMERROR;
        }
        // The item's directory ref goes with ordinal plus one: SUCCEED 1, FAILED 2.
        return runCommand(new EOSNotifySaveCompleteCommand(this, item.getDirectoryItemRef(), type.ordinal() + 1), synchronous, operation);
    }

    public EOSError notifySizeOfPartialDataTransfer(long importSize, long downloadedSize, boolean synchronous, EOSCompleteOperation operation) {
        return runCommand(new EOSNotifySizeOfPartialDataTransferCommand(this, importSize, downloadedSize), synchronous, operation);
    }

    public EOSError setUsecaseStatus(EOSUsecaseMode mode, int status, boolean synchronous, EOSCompleteOperation operation) {
        return toEOSError(changeUcMode(mode, status, synchronous, toCompletion(operation)));
    }

    /**
     * Cancels the downloads: images only, or thumbnails too. The old item downloads queued on the
     * EOSCommandProcessor are cancelled at once; the newer ones go through startCommand, the
     * newer form of this call (mode 3 images, 1 everything).
     */
    public EOSError downloadCancelAll(EOSCancelTarget target, boolean synchronous, EOSCompleteOperation operation) {
        List<EOSCommand.EOS_CommandID> commands = new ArrayList<>();
        commands.add(EOSCommand.EOS_CommandID.DownloadImageCommand);
        commands.add(EOSCommand.EOS_CommandID.DownloadPreviewCommand);
        commands.add(EOSCommand.EOS_CommandID.DownloadMpfImageCommand);
        commands.add(EOSCommand.EOS_CommandID.DownloadPartialMovieCommand);
        commands.add(EOSCommand.EOS_CommandID.DownloadTranscodedBlock);
        boolean all = target == EOSCancelTarget.EOS_CANCEL_TARGET_ALL;
        if (all) {
            commands.add(EOSCommand.EOS_CommandID.DownloadThumbCommand);
        }
        if (connected) {
            EOSTryCancelCommand command = new EOSTryCancelCommand.Builder(this, new Handler(Looper.getMainLooper()))
                    .setCommandList(commands).setExecSync(true).build();
            // Runs at once even while a download is running, which it is meant to stop.
            EOSCommandProcessor.getInstance().sendCancelCommand(command);
        }
        // The newer cancel runs even when not connected; startCommand then answers NOT_CONNECTED.
        return toEOSError(startCommand(all ? 1 : 3, synchronous, toCompletion(operation)));
    }

    /**
     * Downloads the item's preview; the path is kept as the item's image once it is there.
     */
    public EOSError downloadPreview(final EOSItem item, boolean synchronous, final EOSCompleteOperation operation) {
        if (item == null) {
            return EOSError.PARAMERROR;
        }
        final EOSDownloadPreviewCommand command = new EOSDownloadPreviewCommand(this, item, null);
        return runDownload(command, EOSItem.DownloadedType.EOS_DOWNLOADED_TYPE_PREVIEW, synchronous, operation);
    }

    public EOSError downloadSubImage(EOSItem item, boolean large, boolean synchronous, EOSCompleteOperation operation) {
        if (item == null) {
            return EOSError.PARAMERROR;
        }
        return runDownload(new EOSDownloadSubImageCommand(this, item, large, null),
                EOSItem.DownloadedType.EOS_DOWNLOADED_TYPE_PREVIEW, synchronous, operation);
    }

    /**
     * On success the MPF path and state are stored and the downloaded type becomes MPF; on failure
     * the MPF state goes back to none. Unlike runDownload it leaves the image state alone.
     */
    public EOSError downloadMPF(final EOSItem item, boolean synchronous, final EOSCompleteOperation operation, EOSProgressOperation progress) {
        if (item == null) {
            return EOSError.PARAMERROR;
        }
        final EOSDownloadMpfImageCommand command = new EOSDownloadMpfImageCommand(this, item, progress);
        EOSError err = runCommand(command, synchronous, new EOSCompleteOperation() {
            @Override
            public void handleComplete(EOSError error) {
                if (error.getErrorID() == 0) {
                    item.setMpfPath(command.getImagePath());
                    item.setDownloadStateMpf(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE);
                    item.setDownloadedType(EOSItem.DownloadedType.EOS_DOWNLOADED_TYPE_MPF);
                } else {
                    item.setDownloadStateMpf(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE);
                }
                if (operation != null) {
                    operation.handleComplete(error);
                }
            }
        });
        return err;
    }

    public EOSError downloadTranscodedBlockMovie(EOSItem item, boolean synchronous, String downloadPath, EOSCompleteOperation operation) {
        if (item == null) {
            return EOSError.PARAMERROR;
        }
        EOSDownloadTranscodedBlockCommand command = new EOSDownloadTranscodedBlockCommand(this, item, null);
        // The download path is set on the command before it runs.
        command.setDownloadPath(downloadPath);
        return runDownload(command, EOSItem.DownloadedType.EOS_DOWNLOADED_TYPE_TRANSCODEDBLOCK_MOVIE, synchronous, operation);
    }

    /**
     * Runs one of the old item downloads and records the result on the item: the image path and
     * kind on success, the state back to none on failure.
     */
    EOSError runDownload(final EOSDownloadItemCommand command, final EOSItem.DownloadedType kind, boolean synchronous,
                         final EOSCompleteOperation operation) {
        final EOSItem item = command.getItem();
        // The item waits before the command runs, and goes back to none when the command cannot
        // even start.
        item.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_WAIT);
        EOSError err = runCommand(command, synchronous, new EOSCompleteOperation() {
            @Override
            public void handleComplete(EOSError error) {
                if (error.getErrorID() == 0) {
                    item.setImagePath(command.getImagePath());
                    item.setDownloadedType(kind);
                    item.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE);
                } else {
                    // A failed download keeps DONE when an earlier image path is still there.
                    item.setDownloadStateImage(item.getImagePath() != null
                            ? EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE : EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE);
                }
                if (operation != null) {
                    operation.handleComplete(error);
                }
            }
        });
        if (err.getErrorID() != 0) {
            item.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE);
        }
        return err;
    }

    /**
     * The item's thumbnail through the newer thumbnail download; the path becomes the item's
     * thumbnail path.
     */
    public EOSError downloadThumbnail(final EOSItem item, boolean synchronous, final EOSCompleteOperation operation) {
        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);
            EOSException.throwIfNull_(item, EOSError.PARAMERROR);
            final CameraItem file = toCameraItem(item);
            item.setDownloadStateThumbnail(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_WAIT);
            return toEOSError(downloadThumbCommand(file, synchronous, false, false, new CameraState2() {
                @Override
                public void onComplete(CameraErrorCode error) {
                    if (error.code == 0) {
                        item.setThumbnailPath(file.getLabel());
                        item.setDownloadStateThumbnail(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE);
                        // The downloaded type becomes THUMBNAIL only when nothing else was
                        // downloaded before.
                        if (item.getDownloadedType() == EOSItem.DownloadedType.EOS_DOWNLOADED_TYPE_NONE) {
                            item.setDownloadedType(EOSItem.DownloadedType.EOS_DOWNLOADED_TYPE_THUMBNAIL);
                        }
                    } else {
                        item.setDownloadStateThumbnail(item.getThumbnailPath() != null
                                ? EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE : EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE);
                    }
                    if (operation != null) {
                        operation.handleComplete(toEOSError(error));
                    }
                }
            }));
        } catch (EOSException ex) {
            return ex.getError();
        } catch (Exception ex) {
            return EOSError.UNKNOWNERROR;
        }
    }

    /**
     * The whole image, to imagePath when given, else to the camera's image folder.
     */
    public EOSError downloadImage(final EOSItem item, boolean synchronous, String imagePath, final EOSCompleteOperation operation,
                                  final EOSProgressOperation progress) {
        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);
            EOSException.throwIfNull_(item, EOSError.PARAMERROR);
            final CameraItem file = toCameraItem(item);
            item.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_WAIT);
            final String path = imagePath;
            return toEOSError(downloadImage(file, synchronous, imagePath, false, false, new CameraState2() {
                @Override
                public void onComplete(CameraErrorCode error) {
                    if (error.code == 0) {
                        // Without imagePath, the file's name slot 1 holds the path downloadImage
                        // stored.
                        item.setImagePath(path != null ? path : file.getName());
                        item.setDownloadedType(EOSItem.DownloadedType.EOS_DOWNLOADED_TYPE_ORIGINAL);
                        item.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE);
                    } else {
                        item.setDownloadStateImage(item.getImagePath() != null
                                ? EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE : EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE);
                    }
                    if (operation != null) {
                        operation.handleComplete(toEOSError(error));
                    }
                }
            }, progress == null ? null : new DownloadCallback() {
                @Override
                public void onProgress(int percent) {
                    progress.handleProgress(percent);
                }
            }));
        } catch (EOSException ex) {
            return ex.getError();
        } catch (Exception ex) {
            return EOSError.UNKNOWNERROR;
        }
    }

    /**
     * Resized download of the item; after success the path comes from the file's name.
     */
    public EOSError downloadResizeImage(final EOSItem item, final EOSCompleteOperation operation) {
        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);
            EOSException.throwIfNull_(item, EOSError.PARAMERROR);
            final CameraItem file = toCameraItem(item);
            item.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_WAIT);
            return toEOSError(resizeDownload(file, false, new CameraState2() {
                @Override
                public void onComplete(CameraErrorCode error) {
                    if (error.code == 0) {
                        item.setImagePath(file.getName());
                        item.setDownloadedType(EOSItem.DownloadedType.EOS_DOWNLOADED_TYPE_RESIZE);
                        item.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE);
                    } else {
                        item.setDownloadStateImage(item.getImagePath() != null
                                ? EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE : EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE);
                    }
                    if (operation != null) {
                        operation.handleComplete(toEOSError(error));
                    }
                }
            }));
        } catch (EOSException ex) {
            return ex.getError();
        } catch (Exception ex) {
            return EOSError.UNKNOWNERROR;
        }
    }

    public EOSError requestEstimateTranscodeSize(EOSItem item, boolean synchronous, final EOSCompleteOperationObject<Long> operation) {
        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);
            EOSException.throwIfNull_(item, EOSError.PARAMERROR);
            return toEOSError(requestEstimateTranscodeSize(toCameraItem(item), synchronous, operation == null ? null : new CompletionListener() {
                @Override
                public void onCompleted(CameraErrorCode error, Object result) {
                    // The size arrives as a Long.
                    operation.handleComplete(toEOSError(error), (Long) result);
                }
            }));
        } catch (EOSException ex) {
            return ex.getError();
        } catch (Exception ex) {
            return EOSError.UNKNOWNERROR;
        }
    }

    /**
     * Transcodes a movie on the camera; the transcoded item comes back as an EOSItem, progress as
     * DCTrascodeProgress.
     */
    public EOSError startTranscode(EOSItem item, boolean synchronous, final EOSCompleteOperationObject<EOSItem> operation,
                                   final EOSTranscodeOperation progress) {
        try {
            EOSException.throwIf_(!connected, EOSError.NOTCONNECTEDERROR);
            EOSException.throwIfNull_(item, EOSError.PARAMERROR);
            return toEOSError(startTranscode(toCameraItem(item), synchronous, operation == null ? null : new CompletionListener() {
                @Override
                public void onCompleted(CameraErrorCode error, Object result) {
                    operation.handleComplete(toEOSError(error), result instanceof CameraItem ? toEOSItem((CameraItem) result) : null);
                }
            }, progress == null ? null : new com.fenrovex.eos.ResultCallback() {
                @Override
                public void onResult(ByteMatrixHolder data) {
                    // The report's data becomes an EOSItem when it is a CameraItem; width and
                    // height pass on as they are.
                    progress.handleProgress(new EOSData.DCTrascodeProgress(
                            data.data instanceof CameraItem ? toEOSItem((CameraItem) data.data) : null, data.width, data.height));
                }
            }));
        } catch (EOSException ex) {
            return ex.getError();
        } catch (Exception ex) {
            return EOSError.UNKNOWNERROR;
        }
    }

    /**
     * The EOSItem of the same directory item as a CameraItem.
     */
    static EOSItem toEOSItem(CameraItem file) {
        SDK.ObjectContainer container = new SDK.ObjectContainer();
        if (SDK.EdsGetDirectoryItemInfo(file.itemRef, container) != 0 || container.getObject() == null) {
            return null;
        }
        EOSItem item = new EOSItem((SDK.DirectoryItemInfo) container.getObject());
        // Refs are cut to int for the old item.
        item.setDirectoryItemRef((int) file.itemRef);
        if (file.getThumbRef() != 0) {
            item.setParentDirectoryItemRef((int) file.getThumbRef());
        }
        return item;
    }

    public EOSError cameraObjectExistInStorage(EOSStorageInfo storage, boolean synchronous, final EOSCompleteOperationObject<Boolean> operation) {
        // An EOSStorageInfo that matches no known volume gives PARAMERROR.
        StorageVolume volume = findVolume(storage);
        if (volume == null) {
            return EOSError.PARAMERROR;
        }
        return toEOSError(checkObjectExists(volume, synchronous, operation == null ? null : new CompletionListener() {
            @Override
            public void onCompleted(CameraErrorCode error, Object result) {
                operation.handleComplete(toEOSError(error), (Boolean) result);
            }
        }));
    }

    public List<EOSStorageInfo> getStorageInfoList() {
        // Empty list when there are no volumes.
        List<EOSStorageInfo> list = new ArrayList<>();
        List<StorageVolume> current = volumes;
        if (current != null) {
            for (StorageVolume volume : current) {
                list.add(toStorageInfo(volume));
            }
        }
        return list;
    }

    public EOSStorageInfo getCurrentStorageInfo() {
        StorageVolume volume = findCurrentVolume();
        return volume != null ? toStorageInfo(volume) : null;
    }

    public boolean getIsStorageWriteProtect(EOSTargetStorage target) {
        // The two enums are matched by position: ALL, CURRENT, TARGET.
        return isWriteProtected(StorageTarget.values()[target.ordinal()]);
    }

    public boolean getIsExistStorage() {
        return hasSelectedVolume();
    }

    public boolean isDownloadableItem(EOSItem item) {
        EOSItem.EOSFormatCode format = item.getFormatCode();
        // CRM counts as downloadable here, while isImageFormat refuses it.
        return format != EOSItem.EOSFormatCode.EOS_FORMAT_UNKNOWN && format != EOSItem.EOSFormatCode.EOS_FORMAT_MOV
                && format != EOSItem.EOSFormatCode.EOS_FORMAT_CRW && format != EOSItem.EOSFormatCode.EOS_FORMAT_AVI;
    }

    public int getUsbProductId(int modelId) {
        return getProductId(modelId);
    }

    public EOSUsecaseMode getUsecaseMode() {
        return getUcMode();
    }

    public Date getUtcDate() {
        return getCameraDateTime();
    }

    public boolean getIsDCCamera() {
        // getConnectionType 1 gives DSLR, so this is false unless a subclass answers another type.
        return getTypeOfCamera() != EOSCameraType.EOS_CAMERA_DSLR;
    }

    public boolean getTouchTranceState() {
        return touchTranceState;
    }

    public void setTouchTranceState(boolean state) {
        touchTranceState = state;
    }

    /**
     * AE mode Bulb, or Manual with the Tv set to Bulb.
     */
    public boolean getIsBulbMode() {
        return isBusy();
    }

    /**
     * Whether the AE mode is one of the scene (image zone) modes.
     */
    public boolean getIsImageAEMode() {
        return isRecoverableState();
    }

    public boolean getIsSupportRemoteCapture() {
        return isDisplayModeSupported();
    }

    public boolean getIsSupportGpsMobileLink() {
        return isGpsAttachSupported();
    }

    /**
     * The power zoom state the camera reported last (camera state event 0x311).
     */
    public int getPowerZoomStatus() {
        return stateEventValue;
    }

    /**
     * The remote live view state kept with the live view output property.
     */
    public void setLiveViewMode(int mode) {
        setLiveViewState(mode);
    }

    /**
     * State (id 0), Tv (1), Av (2) or ISO (3) of the camera's display, read at once.
     */
    EOSGetDispInfoCommand readDispInfo(int id) {
        EOSGetDispInfoCommand command = new EOSGetDispInfoCommand(this, id);
        runCommand(command, true, null);
        return command;
    }

    public int getDispInfoState() {
        return readDispInfo(EOSDispInfo.EOS_DispInfoId_State).getState();
    }

    public EOSDispInfo getTvDisp() {
        EOSGetDispInfoCommand command = readDispInfo(EOSDispInfo.EOS_DispInfoId_Tv);
        return EOSDispInfo.createIntData(EOSDispInfo.EOS_DispInfoId_Tv, command.getKind(), command.getValue());
    }

    public EOSDispInfo getAvDisp() {
        EOSGetDispInfoCommand command = readDispInfo(EOSDispInfo.EOS_DispInfoId_Av);
        return EOSDispInfo.createIntData(EOSDispInfo.EOS_DispInfoId_Av, command.getKind(), command.getValue());
    }

    public EOSDispInfo getISODisp() {
        EOSGetDispInfoCommand command = readDispInfo(EOSDispInfo.EOS_DispInfoId_Iso);
        return EOSDispInfo.createIntData(EOSDispInfo.EOS_DispInfoId_Iso, command.getKind(), command.getValue());
    }
    /**
     * 1 for a camera reached through the SDK (EOS_CAMERA_DSLR); the ImageLink camera gives 3.
     */
    public int getConnectionType() {
        return 1;
    }

    /**
     * The live view state the camera reported with property 1280, null before it did.
     */
    public BitFlagsDecoder getLiveViewState() {
        return getLiveViewStatus();
    }

    /**
     * Starts or stops live view output lvType. cameraSync is the app's concurrent use of the
     * camera; the command leaves the camera's own output bits as they are either way.
     */
    public EOSError liveView(boolean on, int lvType, boolean cameraSync, boolean synchronous, EOSCompleteOperation operation) {
        return runCommand(new EOSEvfCommand(this, on, lvType), synchronous, operation);
    }

    public boolean getIsSupportWifiMovie() {
        return hasProperty(EOSProperty.EOS_PropID_MovieParam);
    }

    public boolean getIsSupportAudio() {
        return hasProperty(EOSProperty.EOS_PropID_MovieSoundRecord);
    }

    public boolean getIsSupportMovieServo() {
        return hasProperty(EOSProperty.EOS_PropID_MovieServoAf);
    }

    public boolean getIsSupportCyreRelMobile() {
        // getProperty returns null outside debugMode for this id, so the answer there is false.
        return getCyreRelMobileSetting() != null && getCyreRelMobileSetting().getData() != null;
    }

    public boolean getIsSupportAutoFocus() {
        return isSpecialModel();
    }

    /**
     * -1 while the camera runs in limited mode (images not shown, functions restricted by its
     * public setting), 0 otherwise; the ImageLink camera answers the same way.
     */
    public int getShowLimitedMode() {
        return limitedMode ? -1 : 0;
    }

    /**
     * The per-model answers below are not known for cameras reached through the SDK. These are the
     * answers that keep the feature off; the ImageLink camera overrides the ones it knows.
     */
    public boolean getIsSupportTranscodeTransfer() {
        return false;
    }

    public boolean getIsSupportTranscodedBlockTransfer() {
        return false;
    }

    public boolean getIsSupportCreativeShot() {
        return false;
    }

    public boolean getIsSupportTouchAFPosition() {
        return false;
    }

    public boolean getIsSupportPushTransfer() {
        return false;
    }

    public boolean getIsSupportResizeDownload() {
        return false;
    }

    public boolean getIsSupportSetRating() {
        return false;
    }

    public boolean getIsSupportMPF() {
        return false;
    }

    public boolean getIsSupportRawSave() {
        return false;
    }

    public boolean getIsSupportSubImageDownload() {
        return false;
    }

    public boolean getIsSupportBLE() {
        return false;
    }

    public boolean getIsSupportMovieSwOnOff() {
        return false;
    }

    public boolean getIsNeedLvMask() {
        return false;
    }

    public boolean IsSupportNotifySaveComplete() {
        return false;
    }

    public EOSCameraAppSyncUseType getTypeOfCameraAppSyncUse() {
        return EOSCameraAppSyncUseType.EOS_CAMERA_APP_EXCLUSIVE_USE;
    }

    /**
     * Width of a resized image (1920 x 1280).
     */
    public int getTypeOfResizeSize() {
        return 1920;
    }

    public int getTypeOfResizeType() {
        return 1;
    }

    public int getTypeOfUserHadlingLvOnOff() {
        return 0;
    }

    public int getTypeOfButterySegment() {
        return 4;
    }

    public int getTypeOfTimesetting() {
        return 0;
    }

    public int getCtgFileState() {
        return 0;
    }

    /**
     * The earliest year the camera's clock can be set to.
     */
    public int getInitializeYear() {
        return 2000;
    }

    /**
     * A camera-specific name for an extended ISO value; null keeps the app's own text.
     */
    public String getISOExtentionStr(int value) {
        return null;
    }
    /**
     * The import the camera asked for last, as set by setImportData (ImageLink push) or built from
     * importSettings.
     */
    public EOSData.EOSImportData importData;

    public synchronized void setImportData(EOSData.EOSImportData data) {
        importData = data;
    }

    /**
     * Built once from importSettings when no import data was set: each CameraItem becomes an
     * EOSItem, and items whose info cannot be read are left out. Later changes to importSettings
     * do not rebuild it, since importData is then no longer null.
     */
    public synchronized EOSData.EOSImportData getImportData() {
        ImageTarget settings = importSettings;
        if (importData == null && settings != null) {
            List<EOSItem> items = new ArrayList<>();
            if (settings.items != null) {
                for (Object file : settings.items) {
                    EOSItem item = toEOSItem((CameraItem) file);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
            importData = new EOSData.EOSImportData(settings.first, settings.second, 0, items);
        }
        return importData;
    }

    public EOSError requestGpsTagObjectList(Date from, Date to, boolean synchronous,
                                            final EOSCompleteOperationArray<VersionedStamp> operation) {
        // A null operation passes no callback, so the result is only returned.
        return toEOSError(requestGpsTagObjectList(from, to, synchronous, operation == null ? null : new GpsTagCallback<VersionedStamp>() {
            @Override
            public void onResult(CameraErrorCode result, List<VersionedStamp> list) {
                operation.handleComplete(toEOSError(result), list);
            }
        }));
    }

    public EOSError attachGpsTagInfo(VersionedStamp object, boolean synchronous, EOSCompleteOperation operation) {
        return toEOSError(attachGpsTag(object, synchronous, toCompletion(operation)));
    }

    /**
     * Builds the item database of a volume.
     */
    public EOSError initCameraItemDatabase(EOSStorageInfo storage) {
        StorageVolume volume = findVolume(storage);
        if (volume == null) {
            return EOSError.PARAMERROR;
        }
        return toEOSError(loadDirectoryTree(volume));
    }

    /**
     * Drops the item database; initCameraItemDatabase builds a new one.
     */
    public EOSError resetCameraItemDatabase() {
        if (!connected) {
            return EOSError.NOTCONNECTEDERROR;
        }
        itemDatabase = null;
        return EOSError.NOERR;
    }

    public EOSError startTranscode(EOSItem item, boolean synchronous, EOSCompleteOperationObject<EOSItem> operation) {
        // The three-argument form passes no progress listener.
        return startTranscode(item, synchronous, operation, null);
    }
    // ---- end of old API ----
}
