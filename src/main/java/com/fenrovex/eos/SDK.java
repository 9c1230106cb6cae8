/*
 * Declares the Java side of the native EDSDKCore library: static native methods, plus plain holder
 * classes whose fields native code fills in or reads. The library is loaded during class
 * initialization, so it is in place before any native method here can run. All but two natives
 * return an int result code and hand values back through ObjectContainer arguments. The nested
 * classes carry results with several fields, such as directory item, volume, device and thumbnail
 * details.
 */
package com.fenrovex.eos;

import android.graphics.Rect;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract and with no declared constructor, so it cannot be created with new; callers use every
 * member statically.
 */
abstract class SDK {
    /**
     * The result every native call returns on success.
     */
    public static final int EDS_ERR_OK = 0;

    static {
        // Runs once, at class initialization. If System.loadLibrary cannot find EDSDKCore it
        // throws UnsatisfiedLinkError, initialization fails, and later uses of the class get
        // NoClassDefFoundError.
        System.loadLibrary("EDSDKCore");
    }

    /**
     * Natives that return int give a result code that callers compare with EDS_ERR_OK; outputs
     * come back through ObjectContainer arguments rather than through the return value.
     */
    public static native int DeleteGpsInfo(String str);

    public static native int DeleteLogFile(String str);

    public static native int DownloadCAssistPresetThumb(long j, int i, ObjectContainer objectContainer);

    public static native int DownloadErrorLog(long j, String str);

    /**
     * ErrorLogCommand calls this with the camera's cameraRef, 1 and logFilePath, and turns only
     * the results 128 and 41223 into an error status.
     */
    public static native int DownloadErrorLogEx(long j, int i, String str);

    public static native int DownloadImage(long j, long j2, String str, boolean z, ObjectContainer objectContainer, ObjectContainer objectContainer2, Object obj);

    /**
     * Sixteen separate containers, one per output; arguments bind by position, so the order here
     * must match what the native side writes into each slot.
     */
    public static native int DownloadLiveViewData(long j, ObjectContainer objectContainer, ObjectContainer objectContainer2, ObjectContainer objectContainer3, ObjectContainer objectContainer4, ObjectContainer objectContainer5, ObjectContainer objectContainer6, ObjectContainer objectContainer7, ObjectContainer objectContainer8, ObjectContainer objectContainer9, ObjectContainer objectContainer10, ObjectContainer objectContainer11, ObjectContainer objectContainer12, ObjectContainer objectContainer13, ObjectContainer objectContainer14, ObjectContainer objectContainer15, ObjectContainer objectContainer16);

    public static native int DownloadMpfImage(long j, String str, Object obj);

    /**
     * The JPEG embedded in an MPF/RAW item, the large or the small one; used by the old-API sub
     * image download.
     */
    public static native int DownloadMpfJpegImage(long j, long j2, boolean z, String str, ObjectContainer objectContainer, ObjectContainer objectContainer2);

    /**
     * The first int bytes of a movie item; progress goes to the Object's progressHandler(int).
     */
    public static native int DownloadPartialMovie(long j, String str, int i, Object obj);

    public static native int DownloadPreview(long j, long j2, String str, ObjectContainer objectContainer, ObjectContainer objectContainer2);

    public static native int DownloadRawDispImage(long j, long j2, String str, ObjectContainer objectContainer, ObjectContainer objectContainer2);

    public static native int DownloadResizeImage(long j, long j2, String str, ObjectContainer objectContainer, int i);

    public static native int DownloadSubImage(long j, long j2, boolean z, boolean z2, String str, boolean z3, ObjectContainer objectContainer, ObjectContainer objectContainer2, ObjectContainer objectContainer3);

    public static native int DownloadThumbnailEx(long j, long j2, boolean z, int[] iArr, ObjectContainer objectContainer, ObjectContainer objectContainer2, ObjectContainer objectContainer3, ObjectContainer objectContainer4, ObjectContainer objectContainer5, ObjectContainer objectContainer6);

    public static native int DownloadTranscodedBlock(long j, long j2, String str, ObjectContainer objectContainer);

    public static native int EdsAttachGpsTagInfo(long j, int i, String str);

    public static native int EdsAttachedCameraUSB(int i, USBDeviceInfo uSBDeviceInfo);

    public static native int EdsCloseSession(long j);

    public static native int EdsCreateCtgInfoRef(ObjectContainer objectContainer);

    public static native int EdsCreateFlashSettingRef(long j, ObjectContainer objectContainer);

    public static native int EdsDeleteDirectoryItem(long j);

    public static native int EdsDetachedCameraUSB();

    public static native int EdsDirectConnectPtpipCamera(String str, String str2, byte[] bArr);

    public static native int EdsDownloadCtgInfo(long j, int i, long j2);

    public static native int EdsGetAttribute(long j, ObjectContainer objectContainer);

    public static native int EdsGetBleAddress(long j, ObjectContainer objectContainer);

    public static native int EdsGetCameraList(ObjectContainer objectContainer);

    public static native int EdsGetCameraObjectExist(long j, long j2, ObjectContainer objectContainer);

    public static native int EdsGetCameraSupport(long j, int i, int i2, int i3, ObjectContainer objectContainer, ObjectContainer objectContainer2);

    public static native int EdsGetChildAtIndex(long j, int i, ObjectContainer objectContainer);

    public static native int EdsGetChildCount(long j, ObjectContainer objectContainer);

    public static native int EdsGetCtgPropertyData(long j, long j2, int i, ObjectContainer objectContainer);

    public static native int EdsGetDeviceModelID(int i, ObjectContainer objectContainer);

    public static native int EdsGetDeviceUsbProductID(int i, ObjectContainer objectContainer);

    public static native int EdsGetDirectoryItemInfo(long j, ObjectContainer objectContainer);

    public static native int EdsGetDispInfoData(long j, int i, ObjectContainer objectContainer);

    public static native int EdsGetEstimateTranscodeSize(long j, long j2, ObjectContainer objectContainer);

    public static native int EdsGetEvent();

    public static native int EdsGetGpsTagObjectList(long j, Object obj, Object obj2, Object obj3);

    public static native int EdsGetImportInfo(long j, ObjectContainer objectContainer);

    public static native int EdsGetImportItemRef(long j, int i, ObjectContainer objectContainer);

    public static native int EdsGetMagicWindowPoints(int i, int i2, double[] dArr, double[] dArr2, ObjectContainer objectContainer);

    public static native int EdsGetMovieSpeedInfo(int i, int i2, ObjectContainer objectContainer);

    public static native int EdsGetObjectID(long j, ObjectContainer objectContainer);

    public static native int EdsGetObjectUrl(long j, ObjectContainer objectContainer);

    public static native int EdsGetParent(long j, ObjectContainer objectContainer);

    public static native int EdsGetPropertyData(long j, int i, int i2, ObjectContainer objectContainer);

    public static native int EdsGetPropertyDesc(long j, int i, ObjectContainer objectContainer, ObjectContainer objectContainer2);

    public static native int EdsGetPropertyDescEx(long j, int i, ObjectContainer objectContainer, ObjectContainer objectContainer2);

    public static native int EdsGetPtpCameraEvent(long j, int i);

    public static native int EdsGetTranscodeProgress(long j, ObjectContainer objectContainer);

    public static native int EdsGetUPnPCameraList(ObjectContainer objectContainer);

    public static native int EdsGetUPnPDeviceInfo(long j, ObjectContainer objectContainer);

    public static native int EdsGetUSBDeviceInfo(long j, ObjectContainer objectContainer);

    public static native int EdsGetVolumeInfo(long j, ObjectContainer objectContainer);

    public static native int EdsInitializeSDK();

    public static native int EdsInterruptPairingCamera();

    public static native int EdsIsSupportCamera(int i, ObjectContainer objectContainer);

    public static native int EdsNotifyAutoTransferStatus(long j, int i);

    public static native int EdsNotifyEstimateNumberOfImport(long j, int i);

    public static native int EdsNotifyFinish(long j, int i);

    public static native int EdsNotifyNumberOfImported(long j, int i);

    public static native int EdsNotifySaveComplete(long j, int i);

    public static native int EdsNotifySizeOfPartialDataTransfer(long j, long j2, long j3);

    public static native int EdsOpenSession(long j);

    public static native int EdsPairingUPnPCamera(long j, String str, byte[] bArr);

    public static native int EdsRelease(long j);

    public static native int EdsRetain(long j);

    public static native int EdsRequestBLE(long j, int i, int i2, byte[] bArr);

    public static native int EdsSendCommand(long j, int i, int i2);

    /**
     * A pass-through PTP operation; the Object is the EOSData.EOSPassThrough to send.
     */
    public static native int EdsSendCommandEx(long j, int i, Object obj);

    public static native int EdsSendFiemware(long j, String str);

    public static native int EdsSendLookFile(long j, String str);

    public static native int EdsSendStatusCommand(long j, int i, int i2);

    public static native int EdsSetCAssistMode(long j, int i, long j2);

    public static native int EdsSetCameraStateEventHandler(long j, int i, String str, String str2, Object obj);

    public static native int EdsSetFramePoint(long j, int i, int i2, boolean z);

    public static native int EdsSetObjectEventHandler(long j, int i, String str, String str2, Object obj);

    public static native int EdsSetOption(int i, int i2, Object obj);

    public static native int EdsSetPropertyData(long j, int i, int i2, int i3, Object obj);

    public static native int EdsSetPropertyEventHandler(long j, int i, String str, String str2, Object obj);

    public static native int EdsSetPtpCameraRequestEventHandler(Object obj);

    public static native int EdsSetRating(long j, int i);

    public static native int EdsSetReadDataUSB(int i, int i2, byte[] bArr);

    public static native int EdsSetReadDataUSBHandler(String str, String str2, Object obj);

    public static native int EdsSetUPnPCameraDetectHandler(String str, String str2, Object obj);

    public static native int EdsSetUPnPDeviceInfo(long j, UPnPDeviceInfo uPnPDeviceInfo);

    public static native int EdsSetWriteDataUSBHandler(String str, String str2, Object obj);

    public static native int EdsStartTranscode(long j, long j2, ObjectContainer objectContainer);

    public static native int EdsStartUPnPCameraDetector(String str);

    public static native int EdsStopTranscode(long j, long j2);

    /**
     * EventRunnable kind 0 calls this before deciding whether to reset the image-link connection,
     * and ignores the returned code.
     */
    public static native int EdsStopUPnPCameraDetector();

    public static native int EdsTerminateSDK();

    /**
     * Returns a String directly rather than a result code, so unlike the int natives there is no
     * status to compare with EDS_ERR_OK; GetDirectoryItemName works the same way.
     */
    public static native String EdsTvExToString(int i);

    public static native int EdsWirelessConnectMode(int i);

    public static native int EndEvf(long j, int i);

    public static native String GetDirectoryItemName(long j);

    public static native int GetFocusInfo(long j, ObjectContainer objectContainer);

    public static native int GetVRTranslateImageByte(long j, byte[] bArr, int i, int i2, boolean z, boolean z2, boolean z3, int[] iArr, byte[] bArr2, ObjectContainer objectContainer);

    public static native int GetVRTranslatedPoint(int i, int i2, int i3, int i4, int i5, int i6, int i7, int[] iArr, int[] iArr2);

    public static native int GetViewAssistByte(long j, byte[] bArr, int i, int i2, int i3, ObjectContainer objectContainer);

    public static native int IMLGetThumbnail(byte[] bArr, int i, int i2, ObjectContainer objectContainer, ObjectContainer objectContainer2, ObjectContainer objectContainer3, ObjectContainer objectContainer4);

    public static native int OutputUserLog(String str);

    public static native int OutputUserLogEx(int i, String str, String str2);

    public static native int SendWifiSetting(long j, String str, String str2, int i, int i2, int i3);

    public static native int SetIsTranscodedBlockCanceled(boolean z);

    public static native int SetLogDestination(Object obj);

    public static native int StartEvf(long j, int i);

    /**
     * Fields have no initializers, so they read 0, false or null until something assigns them; the
     * constructor does nothing else.
     */
    public static class DirectoryItemInfo {
        public long mDateTime;
        public String mFileName;
        public int mFormat;
        public int mGroupID;
        public boolean mIsFolder;
        public int mObjectID;
        public long mSize;

        public DirectoryItemInfo() {
        }
    }

    public static class DispInfo {
        public int mKind;
        public int mState;
        public int mType;
        public int mValue;

        public DispInfo() {
        }
    }

    /**
     * Unlike most holders here, the altitude fields start at -1.0 and -1 rather than 0, while
     * latitude and longitude start at 0.0 and the strings at null, so an unfilled instance reports
     * altitude -1.0.
     */
    public static class GpsInfo {
        public String mGPSStatus = null;
        public double mGPSAltitude = -1.0d;
        public int mGPSAltitudeRef = -1;
        public double mGPSLatitude = 0.0d;
        public String mGPSLatitudeRef = null;
        public double mGPSLongitude = 0.0d;
        public String mGPSLongitudeRef = null;
        public String mGPSDateStamp = null;
        public String mGPSTimeStamp = null;

        public GpsInfo() {
        }
    }

    /**
     * mUTCTime is a Date reference and stays null until assigned.
     */
    public static class GpsTagObject {
        public int mObjectHandle;
        public Date mUTCTime;

        public GpsTagObject() {
        }
    }

    /**
     * Every field is set explicitly to 0 or null, the values Java would give anyway, so a fresh
     * instance reads as 0 by 0 with no effective rectangle.
     */
    public static class ImageInfo {
        public int mWidth = 0;
        public int mHeight = 0;
        public int mNumOfComponents = 0;
        public int mComponentDepth = 0;
        /**
         * Package-private, unlike the public fields around it, so code outside com.fenrovex.eos
         * cannot read it.
         */
        Rect mEffectiveRect = null;
        public int mReserved1 = 0;
        public int mReserved2 = 0;

        public ImageInfo() {
        }
    }

    public static class ImportInfo {
        public int mImportItemNum;
        public int mResizeQuality;
        public int mResizeSize;
        public int mTranscode;

        public ImportInfo() {
        }
    }

    public static class LogOutput {
        public int mDirection;
        public int mFormat;
        public int mInit;
        public int mLiveView;
        public String mLogFilePath;

        public LogOutput() {
        }
    }

    /**
     * A single mutable slot holding any Object; the getters interpret it as an Integer or a Long
     * only when read, so the reader must know which type was stored.
     */
    public static class ObjectContainer {
        /**
         * Starts null, so isNull is true for a container made with the no-argument constructor
         * until setObject is called.
         */
        private Object mObject = null;

        public ObjectContainer() {
        }

        /**
         * Construction accepts only a Serializable, while setObject takes any Object, so the slot
         * can later hold a non-serializable value.
         */
        public ObjectContainer(Serializable rawObject) {
            this.mObject = rawObject;
        }

        /**
         * Unboxes through a cast: an empty slot throws NullPointerException, and a non-Integer
         * value such as a Long throws ClassCastException.
         */
        public final int getInt() {
            return ((Integer) this.mObject).intValue();
        }

        public final Object getObject() {
            return this.mObject;
        }

        /**
         * Identical to getInt and throws the same exceptions.
         */
        public final int getInteger() {
            return getInt();
        }

        /**
         * A native reference is handed back as a Long, so this is getLong.
         */
        public final long getObjectRef() {
            // So an empty or non-Long slot yields reference 0 rather than an exception.
            return getLong();
        }

        /**
         * Never throws: returns 0 when the slot is empty or holds anything but a Long. For
         * example, Integer 5 gives 0 here while getInt gives 5; Long 5 gives 5 here but makes
         * getInt throw.
         */
        public final long getLong() {
            return this.mObject instanceof Long ? ((Long) this.mObject).longValue() : 0L;
        }

        /**
         * Tests only for null; a slot holding Integer 0 or Long 0 is not null here.
         */
        public final boolean isNull() {
            return this.mObject == null;
        }

        public final void setObject(Object rawObject) {
            this.mObject = rawObject;
        }
    }

    /**
     * mSize is an int, so it can hold at most 2147483647, unlike the long sizes in
     * DirectoryItemInfo and VolumeInfo.
     */
    public static class ObjectUrl {
        public int mSize;
        public String mUrl;

        public ObjectUrl() {
        }
    }

    /**
     * mGps is typed as Object, so it holds whatever was assigned and must be cast by the reader;
     * mShootingTime and the version strings stay null until assigned.
     */
    public static class ThumbnailImagePropertyEx {
        public int mAEMode;
        public int mAudioChannels;
        public int mAvDenominator;
        public int mAvNumerator;
        public int mBitDepth;
        public int mCanonLogGamma;
        public int mChromaSampling;
        public int mClipMetadataFileType;
        public String mClipMetadataFileVersion;
        public int mExifModelID;
        public int mExpCompDenominator;
        public int mExpCompNumerator;
        public String mFirmwareVersion;
        public Object mGps;
        public int mHdrGammaSetting;
        public int mISO;
        public int mImageHeight;
        public int mImageQuality;
        public int mImageWidth;
        public boolean mIsCutMovie;
        public boolean mIsOtherCamera;
        public boolean mIsRawBurst;
        public boolean mIsTrimming;
        public boolean mIsXmpXml;
        public int mMaxDRL;
        public int mMovieCompression;
        public int mMovieDuration;
        public int mMovieMode;
        public int mOrientation;
        public int mRawBurstFrameCount;
        public Date mShootingTime;
        public int mTvDenominator;
        public int mTvNumerator;
        public int mVideoBitRate;
        public int mVideoCodec;

        public ThumbnailImagePropertyEx() {
        }
    }

    public static class TranscodedBlockInfo {
        public TranscodedBlockInfo(long addr, int filenameLength, int blockIndex, int lastBlock) {
        }

        public TranscodedBlockInfo() {
        }
    }

    /**
     * Immutable: all three fields are final and set once in a constructor.
     */
    public static class TranscodeProgress {
        public final int done;
        public final long elapsed;
        public final int total;

        /**
         * Callers pass elapsed first, with done third and total fourth.
         */
        public TranscodeProgress(long elapsed, int i, int done, int total) {
            this.elapsed = elapsed;
            this.done = done;
            this.total = total;
        }

        /**
         * Gives 0 elapsed, 0 done and 0 total.
         */
        public TranscodeProgress() {
            this.elapsed = 0L;
            this.done = 0;
            this.total = 0;
        }
    }

    /**
     * The type that EdsSetUPnPDeviceInfo takes. mInitiatorUUID is a raw byte array, and mUsbId is
     * a short, so any value above 32767 stored into it wraps to a negative number.
     */
    public static class UPnPDeviceInfo {
        public String mFriendlyName;
        public String mIPAddress;
        public byte[] mInitiatorUUID;
        public String mMacAddress;
        public String mNickName;
        public short mUsbId;

        public UPnPDeviceInfo() {
        }
    }

    /**
     * The type passed to EdsAttachedCameraUSB; its fields read 0 or null until assigned.
     */
    public static class USBDeviceInfo {
        public int mDeviceCode;
        public String mDeviceName;
        public int mProductId;
        public String mSerialNumber;

        public USBDeviceInfo() {
        }
    }

    /**
     * mFreeSpaceInBytes and mMaxCapacity are longs, so capacities beyond 2147483647 bytes, about 2
     * GiB, fit without overflow.
     */
    public static class VolumeInfo {
        public int mAccess;
        public long mFreeSpaceInBytes;
        public long mMaxCapacity;
        public int mStorageID;
        public int mStorageType;
        public String mVolumeLabel;

        public VolumeInfo() {
        }
    }

    /**
     * Unlike the other holders, its fields are package-private and it has no accessors, so code
     * outside com.fenrovex.eos cannot read them; JNI field access from native code ignores Java
     * access modifiers.
     */
    public static class WavInfo {
        int mBitsPerSample;
        int mChannels;
        int mDataSize;
        long mDateTime;
        int mDropFrame;
        int mDuration;
        String mFileName;
        int mFirstTimeCode;
        int mHeaderSize;
        int mSamplePerRec;

        public WavInfo() {
        }
    }
}
