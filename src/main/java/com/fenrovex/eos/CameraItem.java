/*
 * Models one entry of a camera's directory listing. It is built from an SDK.DirectoryItemInfo and
 * later filled in by applyThumbnailInfo. The constructor sorts the entry into a media type, a type
 * code, a storage type and an EosFormat, and parses a folder or file number from the name.
 * applyThumbnailInfo then turns raw exposure, movie, codec and GPS values into display strings and
 * small codes. Most fields are written under the object's monitor and read through synchronized
 * getters, while selected and fileSize use atomics. itemRef and thumbRef are retained by their
 * setters and released on replacement, and all three native handles are released in finalize.
 */
package com.fenrovex.eos;

import android.net.Uri;

import app.util.EventCodeMapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class CameraItem {
    public boolean isTrimming;
    public boolean isCutMovie;
    public boolean isRawBurst;
    public int rawBurstFrameCount;
    public int movieMode;
    public int aeMode;
    public int videoCodecType;
    public int audioChannels;
    public int chromaSampling;
    /**
     * The movie compression code (1 to 5) from the thumbnail info, 0 when unknown.
     */
    public int movieCompression;
    /**
     * Native handles, where 0 means none is held. Replace itemRef and thumbRef through setItemRef
     * and setThumbRef, which pair each retain with a release; writing the field directly never
     * releases the old handle.
     */
    public long itemRef;
    public long thumbRef;
    public long streamRef;
    public String displayName;
    public String description;
    public String label;
    public String aperture;
    public String shutterSpeed;
    public String iso;
    public String exposureComp;
    public Date createdDate;
    public Date shootingTime;
    /**
     * HH:MM:SS text derived from movieDurationMs by applyThumbnailInfo; null until a nonzero
     * duration arrives.
     */
    public String movieDuration;
    /**
     * Raw duration in milliseconds, written together with movieDuration and left unchanged when
     * the thumbnail info reports 0.
     */
    public int movieDurationMs;
    public boolean isHdr;
    /**
     * Set to true only when the log gamma value is neither 0 nor Integer.MAX_VALUE, and never set
     * back to false by the code shown.
     */
    public boolean isCanonLog;
    public int videoBitRate;
    public int bitDepth;
    public String fileName;
    public int objectId;
    public int itemId;
    public int groupId;
    public int pendingState;
    public CameraItem parent;
    public CameraItem companion;
    public int refCount;
    /**
     * thumbState, previewState and fullState all start at 1 and change only through their
     * synchronized setters in this class.
     */
    public int thumbState;
    public int previewState;
    public int fullState;
    public int priority;
    public int orientation;
    public boolean isOtherCamera;
    /**
     * Raw quality code from the thumbnail info; for media type 3 the low 24 bits are forced on
     * before it is stored.
     */
    public int imageQuality;
    public boolean isProtected;
    /**
     * Atomic so setSelected can flip it without taking the item's lock.
     */
    public final AtomicBoolean selected;
    /**
     * 0 for folders, 2 for files whose SDK format is 0, 1 for every other file; setFileType can
     * overwrite it later.
     */
    public int typeCode;
    /**
     * Keyed by EOS_ITEM_GPS_* strings and null rather than empty when no GPS value was present.
     */
    public HashMap gpsInfo;
    public final AtomicLong fileSize;
    /**
     * Value chosen in the constructor from the low four bits of groupId, or 7 when no value
     * matches.
     */
    public int storageType;
    public Uri uri;
    /**
     * Stays -1 until thumbnail info supplies a model id.
     */
    public int exifModelId;
    public int imageWidth;
    public int imageHeight;
    public boolean initialized;
    /**
     * 0 folder, 1 file with SDK format 0, 2 other files, 3 mov/avi/mp4/crm, 4 wav or format 12296,
     * 5 xml.
     */
    public int mediaType;
    public EosFormat format;
    /**
     * Number taken from the name: the first three characters for folders, characters 4 to 7 for
     * files; 0 when the name starts with Unknown or does not parse.
     */
    public int index;

    public CameraItem(SDK.DirectoryItemInfo info) {
        this.fileName = info.mFileName;
        // itemId and objectId start out equal; equals and hashCode use objectId.
        this.itemId = this.objectId = info.mObjectID;
        this.groupId = info.mGroupID;
        int index = 0;
        this.pendingState = 0;
        this.parent = null;
        this.companion = null;
        this.refCount = 0;
        this.thumbState = 1;
        this.previewState = 1;
        this.fullState = 1;
        // Kept as the storage type when no value's code equals the group bits. Only bits 0 to 5
        // can match the codes below, so groupId 0x2A (bits 10) ends with 7.
        int type = 7;
        this.priority = 7;
        this.orientation = 0;
        this.isOtherCamera = false;
        this.imageQuality = 0;
        this.isProtected = false;
        this.selected = new AtomicBoolean(false);
        this.typeCode = 0;
        this.gpsInfo = null;
        this.fileSize = new AtomicLong(0);
        // Pick the value whose code matches the low four bits of the group id
        int groupBits = this.groupId & 0xf;
        // Values 1 to 6 pair with codes 0 to 5, so groupId 0x13 (bits 3) selects value 4, if
        // values(7) yields it. The code -1 can never equal four masked bits.
        for (int value : EventCodeMapper.values(7)) {
            int code;
            switch (value) {
                case 1:
                    code = 0;
                    break;
                case 2:
                    code = 1;
                    break;
                case 3:
                    code = 2;
                    break;
                case 4:
                    code = 3;
                    break;
                case 5:
                    code = 4;
                    break;
                case 6:
                    code = 5;
                    break;
                case 7:
                    code = -1;
                    break;
                default:
                    throw null;
            }
            if (code == groupBits) {
                type = value;
                break;
            }
        }
        this.storageType = type;
        this.uri = null;
        this.exifModelId = -1;
        this.imageWidth = 0;
        this.imageHeight = 0;
        this.initialized = false;
        boolean isFolder;
        try {
            // If reading the folder flag throws, the constructor returns with mediaType, format
            // and index still at their defaults.
            isFolder = info.mIsFolder;
        } catch (Exception ex) {
            return;
        }
        EosFormat temp_format = EosFormat.EOS_FORMAT_UNKNOWN;
        try {
            if (isFolder) {
                this.mediaType = 0;
                this.format = temp_format;
                // A folder named 101ABCDE gets 101. A non-numeric prefix throws
                // NumberFormatException into the outer catch, which skips the index assignment.
                if (!this.fileName.startsWith("Unknown")) {
                    index = Integer.parseInt(this.fileName.substring(0, 3));
                }
            } else {
                String ext = getExtension(this.fileName);
                // The checks run in order: SDK format 0 wins over any extension, and wav or format
                // 12296 is tested before xml, so each file gets one media type from the first test
                // it passes.
                if (info.mFormat == 0) {
                    this.mediaType = 1;
                    this.typeCode = 2;
                } else if (ext.equalsIgnoreCase("mov") || ext.equalsIgnoreCase("avi") || ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("crm")) {
                    this.mediaType = 3;
                    this.typeCode = 1;
                } else if (ext.equalsIgnoreCase("wav") || info.mFormat == 12296) {
                    this.mediaType = 4;
                    this.typeCode = 1;
                } else if (ext.equalsIgnoreCase("xml")) {
                    this.mediaType = 5;
                    this.typeCode = 1;
                } else {
                    this.mediaType = 2;
                    this.typeCode = 1;
                }
                this.fileSize.set(info.mSize);
                // IMG_0123.JPG yields 123 from characters 4 to 7, while wav files and names
                // starting with Unknown keep 0. A non-numeric slice is ignored here. A name
                // shorter than eight characters throws from substring into the outer catch before
                // format is assigned.
                if (!this.fileName.startsWith("Unknown") && !ext.equalsIgnoreCase("wav")) {
                    try {
                        index = Integer.parseInt(this.fileName.substring(4, 8));
                    } catch (NumberFormatException e) {
                    }
                }
                // Maps the SDK format code to an EosFormat regardless of the extension tested
                // above; unlisted codes give EOS_FORMAT_UNKNOWN.
                switch (info.mFormat) {
                    case 12298:
                    case 12299:
                        temp_format = EosFormat.EOS_FORMAT_AVI;
                        break;
                    case 14337:
                        temp_format = EosFormat.EOS_FORMAT_JPEG;
                        break;
                    case 45313:
                        temp_format = EosFormat.EOS_FORMAT_CRW;
                        break;
                    case 45315:
                        temp_format = EosFormat.EOS_FORMAT_CR2;
                        break;
                    case 45316:
                    case 45317:
                        temp_format = EosFormat.EOS_FORMAT_MOV;
                        break;
                    case 45320:
                        temp_format = EosFormat.EOS_FORMAT_CR3;
                        break;
                    case 45321:
                        temp_format = EosFormat.EOS_FORMAT_CRM;
                        break;
                    case 45322:
                        temp_format = EosFormat.EOS_FORMAT_HDR_CR3;
                        break;
                    case 45323:
                        temp_format = EosFormat.EOS_FORMAT_HEIF;
                        break;
                    case 47490:
                        temp_format = EosFormat.EOS_FORMAT_MP4;
                        break;
                    case 47746:
                        temp_format = EosFormat.EOS_FORMAT_XML;
                        break;
                    case 12296:
                        temp_format = EosFormat.EOS_FORMAT_WAV;
                        break;
                    default:
                        temp_format = EosFormat.EOS_FORMAT_UNKNOWN;
                        break;
                }
                this.format = temp_format;
            }
            // Reached only when nothing above threw; otherwise the field keeps 0.
            this.index = index;
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the text after the last dot, so clip.2.MOV gives MOV and a name ending in a dot
     * gives an empty string. A name with no dot comes back whole, and null returns null.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return null;
        }
        int lastIndexOf = name.lastIndexOf(".");
        if (lastIndexOf != -1) {
            name = name.substring(lastIndexOf + 1);
        }
        return name;
    }

    /**
     * Retains the new handle before releasing the old one, so passing the handle already stored
     * never releases it in between. Passing 0 releases the old handle and leaves the field at 0.
     */
    public final void setItemRef(long ref) {
        if (ref != 0) {
            SDK.EdsRetain(ref);
        }
        long oldRef = this.itemRef;
        if (oldRef != 0) {
            SDK.EdsRelease(oldRef);
        }
        this.itemRef = ref;
    }

    public final void setSelected(boolean flag) {
        this.selected.set(flag);
    }

    public final synchronized void setThumbState(int state) {
        this.thumbState = state;
    }

    public final synchronized void setPreviewState(int state) {
        this.previewState = state;
    }

    public final synchronized void setFullState(int state) {
        this.fullState = state;
    }

    public final synchronized void setExposureComp(String value) {
        this.exposureComp = value;
    }

    public final synchronized void setParent(CameraItem cameraItem) {
        this.parent = cameraItem;
    }

    /**
     * Copies one SDK.ThumbnailImagePropertyEx into this item. A null argument does nothing, and
     * any other type throws ClassCastException at the cast. Each field is written in its own
     * synchronized block, so a reader using the getters can see some fields updated and others not
     * yet updated.
     */
    public final void applyThumbnailInfo(Object thumbnailInfo) {
        SDK.ThumbnailImagePropertyEx thumbnailImagePropertyEx = (SDK.ThumbnailImagePropertyEx) thumbnailInfo;
        if (thumbnailImagePropertyEx != null) {
            // A zero denominator gives empty text. Otherwise 56/10 gives 5.6 and 110/10 gives 11.
            // String.format without a Locale uses the default locale, so the separator may be a
            // comma.
            if (thumbnailImagePropertyEx.mAvDenominator == 0) {
                synchronized (this) {
                    this.aperture = "";
                }
            } else {
                float fNumber = ((float) thumbnailImagePropertyEx.mAvNumerator) / ((float) thumbnailImagePropertyEx.mAvDenominator);
                if (fNumber >= 10.0f) {
                    String text = String.format("%.0f", Float.valueOf(fNumber));
                    synchronized (this) {
                        this.aperture = text;
                    }
                } else {
                    String text = String.format("%.1f", Float.valueOf(fNumber));
                    synchronized (this) {
                        this.aperture = text;
                    }
                }
            }
            // An ISO of 0 is shown as empty text rather than 0.
            if (thumbnailImagePropertyEx.mISO == 0) {
                synchronized (this) {
                    this.iso = "";
                }
            } else {
                String text = String.format("%d", Integer.valueOf(thumbnailImagePropertyEx.mISO));
                synchronized (this) {
                    this.iso = text;
                }
            }
            if (thumbnailImagePropertyEx.mTvDenominator == 0) {
                setShutterSpeed("");
            } else if (((float) thumbnailImagePropertyEx.mTvNumerator) / ((float) thumbnailImagePropertyEx.mTvDenominator) <= 0.25f) {
                if (thumbnailImagePropertyEx.mTvNumerator == 10) {
                    setShutterSpeed(String.format(Locale.ENGLISH, "1/%.1f", Float.valueOf(((float) thumbnailImagePropertyEx.mTvDenominator) / 10.0f)));
                } else {
                    setShutterSpeed(String.format("%d/%d", Integer.valueOf(thumbnailImagePropertyEx.mTvNumerator), Integer.valueOf(thumbnailImagePropertyEx.mTvDenominator)));
                }
            } else if ((thumbnailImagePropertyEx.mTvNumerator % thumbnailImagePropertyEx.mTvDenominator) == 0) {
                setShutterSpeed(String.format("%d\"", Integer.valueOf(thumbnailImagePropertyEx.mTvNumerator / thumbnailImagePropertyEx.mTvDenominator)));
            } else {
                setShutterSpeed(String.format("%d\"%d", Integer.valueOf(thumbnailImagePropertyEx.mTvNumerator / thumbnailImagePropertyEx.mTvDenominator), Integer.valueOf(thumbnailImagePropertyEx.mTvNumerator % thumbnailImagePropertyEx.mTvDenominator)));
            }
            if (thumbnailImagePropertyEx.mExpCompDenominator == 0) {
                setExposureComp("");
            } else if (thumbnailImagePropertyEx.mExpCompNumerator == 0) {
                setExposureComp(String.format("%d", Integer.valueOf(thumbnailImagePropertyEx.mExpCompNumerator)));
            } else {
                String sign = thumbnailImagePropertyEx.mExpCompNumerator < 0 ? "-" : "+";
                int abs = Math.abs(thumbnailImagePropertyEx.mExpCompNumerator);
                int remainder = abs % thumbnailImagePropertyEx.mExpCompDenominator;
                if (remainder == 0) {
                    setExposureComp(String.format(sign + "%d", Integer.valueOf(abs / thumbnailImagePropertyEx.mExpCompDenominator)));
                } else if (abs <= thumbnailImagePropertyEx.mExpCompDenominator) {
                    setExposureComp(String.format(sign + "%d/%d", Integer.valueOf(abs), Integer.valueOf(thumbnailImagePropertyEx.mExpCompDenominator)));
                } else {
                    setExposureComp(String.format(sign + "%d %d/%d", Integer.valueOf(abs / thumbnailImagePropertyEx.mExpCompDenominator), Integer.valueOf(remainder), Integer.valueOf(thumbnailImagePropertyEx.mExpCompDenominator)));
                }
            }
            // 3725000 ms gives 62 minutes and 5 seconds, which is 1 hour, so the text is 01:02:05.
            // Hours are not capped at two digits.
            if (thumbnailImagePropertyEx.mMovieDuration != 0) {
                synchronized (this) {
                    this.movieDurationMs = thumbnailImagePropertyEx.mMovieDuration;
                }
                int duration = thumbnailImagePropertyEx.mMovieDuration;
                int minutes = duration / 60000;
                int seconds = duration % 60000 / 1000;
                int hours = minutes / 60;
                String text = String.format(Locale.ENGLISH, "%02d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes - hours * 60), Integer.valueOf(seconds));
                synchronized (this) {
                    this.movieDuration = text;
                }
            }
            synchronized (this) {
                this.videoBitRate = thumbnailImagePropertyEx.mVideoBitRate;
            }
            int compressionCode = thumbnailImagePropertyEx.mMovieCompression;
            synchronized (this) {
                int[] compressions = EventCodeMapper.values(5);
                int length = compressions.length;
                int position;
                // The search stops at the first value whose codeOf equals the raw code, so
                // position reaches length only when nothing matched.
                for (position = 0; position < length && EventCodeMapper.codeOf(compressions[position]) != compressionCode; position++) {
                }
                // Codes 1 to 5 are kept; an unknown code stores 0.
                this.movieCompression = position < length ? compressions[position] : 0;
            }
            // Chroma sampling, bit depth and audio channels are read only when the model id
            // differs from -2147482473; otherwise they keep their earlier values.
            if (thumbnailImagePropertyEx.mExifModelID != -2147482473) {
                int chromaCode = thumbnailImagePropertyEx.mChromaSampling;
                synchronized (this) {
                    int found = 0;
                    // Values 1 to 3 pair with the same codes; an unmatched code stores 0.
                    for (int value : EventCodeMapper.values(3)) {
                        int code;
                        switch (value) {
                            case 1:
                                code = 1;
                                break;
                            case 2:
                                code = 2;
                                break;
                            case 3:
                                code = 3;
                                break;
                            default:
                                throw null;
                        }
                        if (code == chromaCode) {
                            found = value;
                            break;
                        }
                    }
                    this.chromaSampling = found;
                }
                synchronized (this) {
                    this.bitDepth = thumbnailImagePropertyEx.mBitDepth;
                }
                String firmware = thumbnailImagePropertyEx.mFirmwareVersion;
                if (firmware != null) {
                    String version = firmware.replace("Firmware Version ", "");
                    if ((thumbnailImagePropertyEx.mExifModelID != 1073742356 || EOSCore.isVersionAtLeast(version, "1.0.4.1")) && (thumbnailImagePropertyEx.mExifModelID != 1073742360 || EOSCore.isVersionAtLeast(version, "1.0.7.1"))) {
                        int audioCode = thumbnailImagePropertyEx.mAudioChannels;
                        synchronized (this) {
                            int found = 0;
                            // Values 1 to 5 pair with codes 0, 1, 2, 4 and 65535, so a raw code of
                            // 2 stores 3 and an unmatched code such as 3 stores 0.
                            for (int value : EventCodeMapper.values(5)) {
                                int code;
                                switch (value) {
                                    case 1:
                                        code = 0;
                                        break;
                                    case 2:
                                        code = 1;
                                        break;
                                    case 3:
                                        code = 2;
                                        break;
                                    case 4:
                                        code = 4;
                                        break;
                                    case 5:
                                        code = 65535;
                                        break;
                                    default:
                                        throw null;
                                }
                                if (code == audioCode) {
                                    found = value;
                                    break;
                                }
                            }
                            this.audioChannels = found;
                        }
                    }
                }
            }
            synchronized (this) {
                this.orientation = thumbnailImagePropertyEx.mOrientation;
            }
            synchronized (this) {
                this.isOtherCamera = thumbnailImagePropertyEx.mIsOtherCamera;
            }
            synchronized (this) {
                this.exifModelId = thumbnailImagePropertyEx.mExifModelID;
            }
            synchronized (this) {
                this.movieMode = thumbnailImagePropertyEx.mMovieMode;
            }
            synchronized (this) {
                this.aeMode = thumbnailImagePropertyEx.mAEMode;
            }
            synchronized (this) {
                this.imageWidth = thumbnailImagePropertyEx.mImageWidth;
            }
            synchronized (this) {
                this.imageHeight = thumbnailImagePropertyEx.mImageHeight;
            }
            // For media type 3, OR with 16777215 sets the low 24 bits, so the stored value always
            // ends in 0xFFFFFF. Other media keep the raw code.
            int quality = thumbnailImagePropertyEx.mImageQuality;
            if (this.mediaType == 3) {
                quality |= 16777215;
            }
            synchronized (this) {
                this.imageQuality = quality;
            }
            // Both dates take the same Date instance, and a null shooting time leaves both
            // unchanged.
            Date date = thumbnailImagePropertyEx.mShootingTime;
            if (date != null) {
                synchronized (this) {
                    this.shootingTime = date;
                    this.createdDate = date;
                }
            }
            int hdrGamma = thumbnailImagePropertyEx.mHdrGammaSetting;
            // This branches on the enum position, so reordering EosFormat constants changes
            // which formats these cases hit. Position 5 falls back to EOS_FORMAT_CR3 unless the
            // gamma setting is 1. isHdr is only ever set to true here, never cleared.
            switch (this.format.ordinal()) {
                case 5:
                    if (hdrGamma == 1) {
                        this.isHdr = true;
                    } else {
                        this.format = EosFormat.EOS_FORMAT_CR3;
                    }
                    break;
                case 6:
                    this.isHdr = true;
                    break;
                case 9:
                case 10:
                    if (hdrGamma == 1) {
                        this.isHdr = true;
                    }
                    break;
            }
            int clipFileType = thumbnailImagePropertyEx.mClipMetadataFileType;
            if (clipFileType == 2) {
                CameraItem cameraItem = this.companion;
                if (cameraItem != null) {
                    synchronized (cameraItem) {
                    }
                }
            } else if (clipFileType == 1 || clipFileType == 0 || clipFileType == 65535) {
                CameraItem cameraItem = this.companion;
                if (cameraItem != null) {
                    synchronized (cameraItem) {
                    }
                }
            }
            synchronized (this) {
            }
            synchronized (this) {
                // An unrecognised codec value resets videoCodecType to 0 rather than keeping an
                // earlier type.
                switch (thumbnailImagePropertyEx.mVideoCodec) {
                    case 1635148593:
                        this.videoCodecType = 2;
                        break;
                    case 1668446240:
                        this.videoCodecType = 5;
                        break;
                    case 1752589105:
                        this.videoCodecType = 3;
                        break;
                    case 1785750887:
                        this.videoCodecType = 4;
                        break;
                    case 1836069938:
                        this.videoCodecType = 1;
                        break;
                    default:
                        this.videoCodecType = 0;
                        break;
                }
            }
            int logGamma = thumbnailImagePropertyEx.mCanonLogGamma;
            synchronized (this) {
                if (logGamma != 0 && logGamma != Integer.MAX_VALUE) {
                    this.isCanonLog = true;
                }
            }
            synchronized (this) {
                this.isTrimming = thumbnailImagePropertyEx.mIsTrimming;
            }
            synchronized (this) {
                this.isCutMovie = thumbnailImagePropertyEx.mIsCutMovie;
            }
            synchronized (this) {
                this.isRawBurst = thumbnailImagePropertyEx.mIsRawBurst;
            }
            synchronized (this) {
                this.rawBurstFrameCount = thumbnailImagePropertyEx.mRawBurstFrameCount;
            }
            // A new map is built on each call and holds only entries not at their absent markers:
            // altitude -1.0, altitude ref -1, latitude or longitude exactly 0.0, or null strings.
            // A real coordinate of exactly 0.0 is therefore dropped.
            HashMap hashMap = new HashMap();
            SDK.GpsInfo gps = (SDK.GpsInfo) thumbnailImagePropertyEx.mGps;
            if (gps != null) {
                if (gps.mGPSStatus != null) {
                    hashMap.put("EOS_ITEM_GPS_STATUS", gps.mGPSStatus);
                }
                if (gps.mGPSAltitude != -1.0) {
                    hashMap.put("EOS_ITEM_GPS_ALTITUDE", Double.valueOf(gps.mGPSAltitude));
                }
                if (gps.mGPSAltitudeRef != -1) {
                    hashMap.put("EOS_ITEM_GPS_ALTITUDE_REF", Integer.valueOf(gps.mGPSAltitudeRef));
                }
                if (gps.mGPSLatitude != 0.0) {
                    hashMap.put("EOS_ITEM_GPS_LATITUDE", Double.valueOf(gps.mGPSLatitude));
                }
                if (gps.mGPSLatitudeRef != null) {
                    hashMap.put("EOS_ITEM_GPS_LATITUDE_REF", gps.mGPSLatitudeRef);
                }
                if (gps.mGPSLongitude != 0.0) {
                    hashMap.put("EOS_ITEM_GPS_LONGITUDE", Double.valueOf(gps.mGPSLongitude));
                }
                if (gps.mGPSLongitudeRef != null) {
                    hashMap.put("EOS_ITEM_GPS_LONGITUDE_REF", gps.mGPSLongitudeRef);
                }
                if (gps.mGPSDateStamp != null) {
                    hashMap.put("EOS_ITEM_GPS_DATESTAMP", gps.mGPSDateStamp);
                }
                if (gps.mGPSTimeStamp != null) {
                    hashMap.put("EOS_ITEM_GPS_TIMESTAMP", gps.mGPSTimeStamp);
                }
            }
            // An empty map becomes null and still replaces gpsInfo, so info without GPS clears any
            // earlier value.
            if (hashMap.isEmpty()) {
                hashMap = null;
            }
            synchronized (this) {
                this.gpsInfo = hashMap;
            }
            synchronized (this) {
            }
        }
    }

    /**
     * kind 1 sets the display name returned by getName; any other kind, including 0, sets the
     * description.
     */
    public final synchronized void setName(String name, int kind) {
        if (kind == 1) {
            this.displayName = name;
        } else {
            this.description = name;
        }
    }

    public final synchronized void setFileSize(long size) {
        this.fileSize.set(size);
    }

    public final synchronized void setFileType(int type) {
        this.typeCode = type;
    }

    /**
     * Uses the same retain-before-release order as setItemRef, applied to thumbRef.
     */
    public final void setThumbRef(long ref) {
        if (ref != 0) {
            SDK.EdsRetain(ref);
        }
        long oldRef = this.thumbRef;
        if (oldRef != 0) {
            SDK.EdsRelease(oldRef);
        }
        this.thumbRef = ref;
    }

    public final synchronized void setShutterSpeed(String value) {
        this.shutterSpeed = value;
    }

    public final synchronized int getAudioChannels() {
        return this.audioChannels;
    }

    public final synchronized String getAperture() {
        return this.aperture;
    }

    public final synchronized int getMovieCompression() {
        return this.movieCompression;
    }

    public final synchronized int getChromaSampling() {
        return this.chromaSampling;
    }

    public final synchronized int getThumbState() {
        return this.thumbState;
    }

    public final synchronized String getExposureComp() {
        return this.exposureComp;
    }

    /**
     * Items are equal when objectId and fileName both match. hashCode uses the same two fields, so
     * equal items hash alike.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CameraItem) || this.objectId != ((CameraItem) obj).objectId || !this.fileName.equals(((CameraItem) obj).fileName)) {
            return false;
        }
        return true;
    }

    public final synchronized CameraItem getParent() {
        return this.parent;
    }

    /**
     * When the item is collected, releases each of the three handles that is still nonzero and
     * zeroes it. The superclass finalize runs through finally even if a release throws.
     */
    @Override
    public final void finalize() throws Throwable {
        try {
            long itemHandle = this.itemRef;
            if (itemHandle != 0) {
                SDK.EdsRelease(itemHandle);
                this.itemRef = 0;
            }
            long thumbHandle = this.thumbRef;
            if (thumbHandle != 0) {
                SDK.EdsRelease(thumbHandle);
                this.thumbRef = 0;
            }
            long streamHandle = this.streamRef;
            if (streamHandle != 0) {
                SDK.EdsRelease(streamHandle);
                this.streamRef = 0;
            }
        } finally {
            super.finalize();
        }
    }

    public final synchronized String getIso() {
        return this.iso;
    }

    public final synchronized String getName() {
        return this.displayName;
    }

    @Override
    public final int hashCode() {
        // The sum wraps on overflow. Items equal under equals share objectId and fileName, so they
        // produce the same value.
        return this.fileName.hashCode() + this.objectId;
    }

    public final synchronized int getImageQuality() {
        return this.imageQuality;
    }

    /**
     * Unsynchronized wrapper; the lock is taken inside isOtherCamera.
     */
    public boolean isOtherCameraItem() {
        return isOtherCamera();
    }

    public final synchronized boolean isOtherCamera() {
        return this.isOtherCamera;
    }

    public final synchronized boolean isProtected() {
        return this.isProtected;
    }

    public final synchronized int getFileType() {
        return this.typeCode;
    }

    public final synchronized String getMovieDuration() {
        return this.movieDuration;
    }

    public final synchronized int getOrientation() {
        return this.orientation;
    }

    public long getThumbRef() {
        return this.thumbRef;
    }

    public final synchronized int getPriority() {
        return this.priority;
    }

    public final synchronized String getDescription() {
        return this.description;
    }

    public final synchronized Date getCreatedDate() {
        return this.createdDate;
    }

    public final synchronized Date getShootingTime() {
        return this.shootingTime;
    }

    public final synchronized String getLabel() {
        return this.label;
    }

    public final synchronized String getShutterSpeedValue() {
        return this.shutterSpeed;
    }

    public final synchronized int getVideoCodecType() {
        return this.videoCodecType;
    }

    public long getStreamRef() {
        return this.streamRef;
    }

    /**
     * Only bit 0 of flags counts: 1 or 3 mark the item protected, and 0 or 2 do not.
     */
    public final synchronized void setProtected(int flags) {
        this.isProtected = (flags & 1) == 1;
    }

    /**
     * Only still images (media type 2) can be selected for a camera-side operation.
     */
    public final synchronized boolean isNotTransferable() {
        // True for folders, format-0 entries, movies, wav and xml; false only for media type 2.
        return this.mediaType != 2;
    }

    /**
     * The camera resizes only its own images (code 268435976 refuses the others).
     */
    public final boolean isResizeUnsupported() {
        return isOtherCamera();
    }
}
