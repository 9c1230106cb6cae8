/*
 * Holds the value types that carry camera data between the SDK layer and the app: sizes, points,
 * histories, counters, live-view frames and lens data, many with final fields set once in the
 * constructor. EOSHeaderInfo, EOSPair and EOSTriplet read fixed-size little-endian integer records
 * straight from byte arrays, and EOSFormatList and EOSStatusWord turn raw codes into enum values
 * or bit fields. EOSImageDecoder is the class with shared state: a static 2,097,152-byte buffer, a
 * cached Bitmap, two size holders and a failure flag that all its instances use, so its JPEG
 * decodes are serialized on that buffer. EOSLiveViewData is filled through its Builder and decodes
 * its JPEG bytes lazily.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EOSData
{

    /**
     * Pairs an image quality code with its pixel size; the EOSSize is built once in the
     * constructor, and every getImageSize call returns that same object.
     */
    public static class EOSAbailableImageData {

        public EOSAbailableImageData(int imageQuality, int size_width, int size_height) {
            this.size = new EOSSize(size_width, size_height);
            this.imageQuality = imageQuality;
        }
        public final int imageQuality;
        public final EOSSize size;

        public int getImageQuality() {
            return imageQuality;
        }

        public EOSSize getImageSize() {
            return size;
        }
    }

    public static class EOSFormatList {

        /**
         * Translates each code in formatTypes into the EosFormat at the same index, so formats
         * keeps the input's length and order. For example {0xB103, 0xB105, 0x1234} gives {CR2,
         * MOV, UNKNOWN}. A null array throws NullPointerException at formatTypes.length, and an
         * empty array gives an empty result.
         */
        public EOSFormatList(int[] formatTypes) {
            formats = new EosFormat[formatTypes.length];
            for (int i = 0; i < formatTypes.length; i++) {
                switch (formatTypes[i]) {
                    case 0xB101:
                        formats[i] = EosFormat.EOS_FORMAT_CRW;
                        break;
                    // 0xB104 and 0xB105 fall through to the same result; 0x300A and 0x300B do the
                    // same below.
                    case 0xB104:
                    case 0xB105:
                        formats[i] = EosFormat.EOS_FORMAT_MOV;
                        break;
                    case 0xB103:
                        formats[i] = EosFormat.EOS_FORMAT_CR2;
                        break;
                    case 0xB982:
                        formats[i] = EosFormat.EOS_FORMAT_MP4;
                        break;
                    case 0x300A:
                    case 0x300B:
                        formats[i] = EosFormat.EOS_FORMAT_AVI;
                        break;
                    // Without this default, an unlisted code would leave a null slot in formats.
                    default:
                        formats[i] = EosFormat.EOS_FORMAT_UNKNOWN;
                }
            }
        }

        public final EosFormat[] formats;
    }

    /**
     * One entry of the camera's error history: the error code with its parameter, both kept as
     * given.
     */
    public static class EOSCameraErrorHistory {

        public EOSCameraErrorHistory(int errorCode, int errorParam) {
            this.errorCode = errorCode;
            this.errorParam = errorParam;
        }
        public final int errorCode;
        public final int errorParam;
    }

    public static class EOSCustomFunction {

        /**
         * Private, so instances are made only by code inside EOSData. The settings list is stored
         * as passed, not copied, and getValue returns that same list.
         */
        private EOSCustomFunction(int number, List<Integer> settings) {
            this.functionCode = number;
            this.settings = settings;
        }
        public final int functionCode;
        public final List<Integer> settings;

        public int getId() {
            return functionCode;
        }

        public List<Integer> getValue() {
            return settings;
        }
    }

    public static class EOSErrorHistory {

        /**
         * errorCount is taken from the caller rather than from arrayList.size(), so the two can
         * differ. The list is the caller's own object, so later changes to it show through errors.
         */
        public EOSErrorHistory(int errorHistoryNum, ArrayList<EOSCameraErrorHistory> arrayList) {
            this.errorCount = errorHistoryNum;
            this.errors = arrayList;
        }
        public final int errorCount;
        public final ArrayList<EOSCameraErrorHistory> errors;
    }

    public static class EOSEventData {

        public EOSEventData(int event, long operatedItem) {
        }
    }

    public static class EOSFocusInfoData {

        /**
         * Starts with no image rect, no focus points and execute mode 0, so getFocusPoint returns
         * null on a fresh instance and callers must check for it.
         */
        public EOSFocusInfoData() {
            this.mImageRect = null;
            this.mFocusPoint = null;
            this.mExecuteMode = 0;
        }

        public ArrayList<EOSFocusPointData> getFocusPoint() {
            return this.mFocusPoint;
        }

        /**
         * The AF method running on the frame, 0 when none.
         */
        public int getExecuteMode() {
            return this.mExecuteMode;
        }
        private Rect mImageRect;
        private ArrayList<EOSFocusPointData> mFocusPoint;
        private int mExecuteMode;

        /**
         * One AF point: mValid, mSelected and mJustFocus are int flags that start at 0, and mRect
         * stays null until a caller sets it.
         */
        public static class EOSFocusPointData {

            public EOSFocusPointData() {
                mValid = 0;
                mSelected = 0;
                mJustFocus = 0;
            }
            public int mValid;
            public int mSelected;
            public int mJustFocus;
            public Rect mRect;
        }
    }

    public static class EOSHeaderInfo {

        /**
         * Reads four 32-bit little-endian ints from the start of data and keeps only the first as
         * status. data must hold at least 16 bytes, or getInt throws BufferUnderflowException.
         */
        public EOSHeaderInfo(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            // ByteBuffer defaults to big-endian, so without this the bytes 01 00 00 00 would read
            // as 16777216 instead of 1.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.status = buffer.getInt();
            // the remaining three header values are read and skipped
            buffer.getInt();
            buffer.getInt();
            buffer.getInt();
        }
        public final int status;

        /**
         * The bulb timer setting (property 16778305): 1 when the timer is on.
         */
        public int getSetting() {
            return status;
        }
    }

    /**
     * Holds one frame's inputs (JPEG bytes or raw pixels, plus the rects, modes, sensor and lens
     * data that came with them) and turns them into a Bitmap. decodeBuffer, cachedBitmap,
     * widthHolder, heightHolder and decodeFailed are static and shared by every instance, so the
     * JPEG paths lock decodeBuffer for the whole copy-and-decode.
     */
    public static class EOSImageDecoder {

        /**
         * Private, so instances come only from code inside EOSData. Every field is copied out of
         * params, so reassigning a params field later does not reach this decoder, though the
         * arrays and Rects themselves are shared objects.
         */
        private EOSImageDecoder(Params params) {
            this.jpegData = params.jpegData;
            this.rawData = params.rawData;
            this.imageRect = params.imageRect;
            this.validRect = params.validRect;
            this.size = params.size;
            this.orientation = params.sampleSize;
            this.focusInfo = params.focusInfo;
            this.exposureMode = params.exposureMode;
            this.meteringMode = params.meteringMode;
            this.driveMode = params.driveMode;
            this.sensorInfo = params.sensorInfo;
            this.focusRect = params.focusRect;
            this.clipRect = params.clipRect;
            this.popeyeLens = params.popeyeLens;
            this.rawWidth = params.rawWidth;
            this.rawHeight = params.rawHeight;
            if (this.jpegData != null) {
                // Frames longer than decodeBuffer are dropped by nulling jpegData. A
                // 3,000,000-byte frame therefore makes decodeJpeg return null and the
                // BitmapFactory path skip it; only rawData can still give an image.
                if (this.jpegData.length > decodeBuffer.length) {
                    this.jpegData = null;
                } else {
                    // The copy goes into one static buffer shared by every decoder. The decode
                    // methods copy jpegData into it again before reading, so each decodes its
                    // own frame.
                    synchronized (decodeBuffer) {
                        System.arraycopy(this.jpegData, 0, decodeBuffer, 0,
                                this.jpegData.length);
                    }
                }
            }
        }
        /**
         * Not final because the constructor nulls it for oversized frames.
         */
        public byte[] jpegData;
        public final byte[] rawData;
        public final Rect imageRect;
        public final Rect validRect;
        public final EOSSize size;
        public final int orientation;
        public final EOSData.EOSFocusInfoData focusInfo;
        public final int exposureMode;
        public final int meteringMode;
        public final int driveMode;
        public final EOSData.EOSSensorInfo sensorInfo;
        public final Rect focusRect;
        public final Rect clipRect;

        /**
         * Returns null when jpegData is null, when tjDecompressHeaderJNI returns nonzero, or when
         * tjDecompressJNI returns nonzero. Otherwise the width and height are read from
         * widthHolder and heightHolder after the header call and the frame is decompressed into a
         * Bitmap of that size. The returned Bitmap is the shared cachedBitmap, so a caller that
         * keeps it sees its pixels replaced by the next same-sized decode from any instance.
         */
        public final Bitmap decodeJpeg() {
            Bitmap bitmap = null;
            if (jpegData != null) {
                // Holding the lock across the copy, the header read and the decompress keeps
                // another thread from replacing the buffer contents or the holder values between
                // these steps.
                synchronized (decodeBuffer) {
                    System.arraycopy(jpegData, 0, decodeBuffer, 0, jpegData.length);
                    if (MyUtilLibSDK.tjDecompressHeaderJNI(decodeBuffer,
                            decodeBuffer.length, widthHolder,
                            heightHolder) == 0) {
                        // A new ARGB_8888 bitmap is made only when there is none, when it was
                        // recycled, or when its size differs. For example, a 640x480 cache is
                        // reused for the next 640x480 frame but replaced for a 1024x768 one.
                        if (cachedBitmap == null
                                || cachedBitmap.isRecycled()
                                || cachedBitmap.getWidth() != widthHolder.getValue()
                                || cachedBitmap.getHeight() != heightHolder.getValue()) {
                            cachedBitmap = Bitmap.createBitmap(widthHolder.getValue(),
                                    heightHolder.getValue(), Bitmap.Config.ARGB_8888);
                        }
                        bitmap = cachedBitmap;
                        if (bitmap != null) {
                            // The bitmap's own monitor is held while its pixels are written, so
                            // any code that synchronizes on the same Bitmap waits for the write to
                            // finish.
                            synchronized (bitmap) {
                                if (MyUtilLibSDK.tjDecompressJNI(decodeBuffer,
                                        decodeBuffer.length, bitmap) != 0) {
                                    // On failure the result is null, but cachedBitmap keeps
                                    // whatever pixels were already written into it.
                                    bitmap = null;
                                }
                            }
                        }
                    }
                }
            }
            return bitmap;
        }
        /**
         * Holds 2,097,152 bytes (2 MiB) and is allocated once, when the class loads; every access
         * inside this class synchronizes on this array.
         */
        public static byte[] decodeBuffer = new byte[2097152];
        /**
         * Reused across decodes while the size matches and it is not recycled; see decodeJpeg.
         */
        public static Bitmap cachedBitmap;
        /**
         * Output slots read after the header call; because they are static, they are read only
         * while decodeBuffer is locked.
         */
        public static MyUtilLibSDK.ObjectContainer widthHolder = new MyUtilLibSDK.ObjectContainer();
        public static MyUtilLibSDK.ObjectContainer heightHolder = new MyUtilLibSDK.ObjectContainer();
        /**
         * Set when a LinkageError, such as UnsatisfiedLinkError, escapes a decode. While it is
         * true, decodeBitmap skips decodeJpeg and uses BitmapFactory instead.
         */
        public static boolean decodeFailed;
        public final EOSData.EOSVRLensData popeyeLens;

        /**
         * Chooses one of three paths: raw pixels when rawData is set, BitmapFactory when
         * decodeFailed is true, and otherwise decodeJpeg. Only LinkageError is caught; the call
         * that hits it returns null, and the static flag reroutes later calls from every instance.
         */
        public Bitmap decodeBitmap() {
            Bitmap bitmap = null;
            try {
                // A non-null rawData always takes this path, even when rawWidth or rawHeight is 0.
                // In that case the result is null and the JPEG is not tried.
                if (this.rawData != null) {
                    if (this.rawData != null
                            && this.rawWidth > 0 && this.rawHeight > 0) {
                        // ARGB_8888 uses 4 bytes per pixel, so rawData must hold at least
                        // rawWidth*rawHeight*4 bytes; a 640x480 frame needs 1,228,800. A shorter
                        // array makes copyPixelsFromBuffer throw a RuntimeException, which is not
                        // caught here.
                        bitmap = Bitmap.createBitmap(this.rawWidth,
                                this.rawHeight, Bitmap.Config.ARGB_8888);
                        ByteBuffer buffer = ByteBuffer.wrap(this.rawData);
                        bitmap.copyPixelsFromBuffer(buffer);
                    }
                } else if (decodeFailed) {
                    // Fallback after a LinkageError: decodes the copied frame from the shared
                    // buffer under its lock and returns a fresh Bitmap, or null if the bytes do
                    // not decode.
                    if (jpegData != null) {
                        synchronized (decodeBuffer) {
                            System.arraycopy(jpegData, 0, decodeBuffer, 0, jpegData.length);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            options.inPreferQualityOverSpeed = false;
                            // ARGB_8888 matches the config of cachedBitmap, so both JPEG paths
                            // give the same pixel format.
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            bitmap = BitmapFactory.decodeByteArray(decodeBuffer, 0,
                                            decodeBuffer.length, options);

                        }
                    }
                } else {
                    // Normal path; a LinkageError thrown from its tjDecompress calls lands in the
                    // catch below.
                    bitmap = decodeJpeg();
                }
            } catch (LinkageError ex) {
                decodeFailed = true;
            }
            return bitmap;
        }
        public final int rawWidth;
        public final int rawHeight;

        /**
         * Mutable argument bundle for the decoder constructor. The defaults are null data, empty
         * Rects and sampleSize 1, so a caller sets only what it has.
         */
        public static class Params {

            public Params() {
                this.jpegData = null;
                this.rawData = null;
                // Empty Rects rather than null, so a decoder holds a null imageRect, validRect,
                // focusRect or clipRect only if the caller sets one to null.
                this.imageRect = new Rect(0, 0, 0, 0);
                this.validRect = new Rect(0, 0, 0, 0);
                this.size = null;
                this.sampleSize = 1;
                this.focusInfo = null;
                this.exposureMode = 0;
                this.meteringMode = 0;
                this.driveMode = 0;
                this.sensorInfo = null;
                this.focusRect = new Rect(0, 0, 0, 0);
                this.clipRect = new Rect(0, 0, 0, 0);
                this.lensStaticData = null;
                this.lensDynamicData = null;
                this.lensFlags = 0;
                this.popeyeLens = null;
                this.rawWidth = 0;
                this.rawHeight = 0;
            }
            public byte[] jpegData;
            public byte[] rawData;
            public Rect imageRect;
            public Rect validRect;
            public EOSSize size;
            public int sampleSize;
            public EOSFocusInfoData focusInfo;
            public int exposureMode;
            public int meteringMode;
            public int driveMode;
            public EOSSensorInfo sensorInfo;
            public Rect focusRect;
            public Rect clipRect;
            public EOSLensDistanceStaticData lensStaticData;
            public EOSLensDistanceDynamicData lensDynamicData;
            public int lensFlags;
            public EOSVRLensData popeyeLens;
            public int rawWidth;
            public int rawHeight;
        }
    }

    /**
     * Pairs a camera item with its image; both are stored as passed.
     */
    public static class EOSImageEntry {

        public EOSImageEntry(CameraItem format, Bitmap image) {
            this.format = format;
            this.image = image;
        }
        public final CameraItem format;
        public final Bitmap image;
    }

    public static class EOSImageIndex {

        public EOSImageIndex(int index, Bitmap image) {
            this.index = index;
        }
        public final int index;
    }

    public static class EOSLensDistanceDynamicData {

        public EOSLensDistanceDynamicData(byte minValue1, byte maxValue1, byte minFPValue1, byte maxFPValue1, byte minValue2, byte maxValue2, byte minFPValue2, byte maxFPValue2, byte pointType1) {
        }
    }

    public static class EOSLensDistanceStaticData {

        public EOSLensDistanceStaticData(byte header1, byte header2, byte header3, byte header4, short[] distanceTable1, byte[] positionTable1, short[] distanceTable2, byte[] positionTable2, short[] distanceTable3, byte[] positionTable3, byte trailer) {
        }
    }

    /**
     * exchangeCount comes from the caller, not from the list size, and the list is kept as the
     * caller's own object.
     */
    public static class EOSLensExchangeHistory {

        public EOSLensExchangeHistory(int lensExchageCount, ArrayList<EOSLensHistory> arrayList) {
            this.exchangeCount = lensExchageCount;
            this.lensHistories = arrayList;
        }
        public final int exchangeCount;
        public final ArrayList<EOSLensHistory> lensHistories;
    }

    /**
     * The power-zoom adapters that were attached to the camera (the SDK's camera-info data):
     * format version and the adapter names in order.
     */
    public static class EOSLensPzaExchangeHistory {

        public EOSLensPzaExchangeHistory(int version, ArrayList<String> names) {
            this.version = version;
            this.names = names;
        }
        public final int version;
        public final ArrayList<String> names;
    }

    public static class EOSLensHistory {

        public EOSLensHistory(long date, String lensName) {
            this.timestamp = date;
            this.lensName = lensName;
        }
        public final long timestamp;
        public final String lensName;
    }

    /**
     * How a slow or fast motion movie plays back (SDK.EdsGetMovieSpeedInfo): speedType 0 is real
     * time, otherwise the rate as integer and fraction digits.
     */
    public static class EOSMovieSpeedInfo {

        public EOSMovieSpeedInfo(int speedType, String integerPart, String fractionPart) {
            this.speedType = speedType;
            this.integerPart = integerPart;
            this.fractionPart = fractionPart;
        }
        public final int speedType;
        public final String integerPart;
        public final String fractionPart;
    }

    /**
     * NFC record payload made of a version and two strings. aar and uri can be replaced after
     * construction through the setters.
     */
    public static class EOSNfcData {

        public EOSNfcData(int version, String aar, String uri) {
            this.version = version;
            this.aar = aar;
            this.uri = uri;
        }
        public int version;
        public String aar;
        public String uri;
        
        public int getVersion() { 
           return this.version; 
        }

        public String getAAR() {
           return this.aar;
        }
        
        public String getURI() {
           return this.uri;
        }

        public void setAAR(String aar) {
            this.aar = aar;
        }

        public void setURI(String uri) {
            this.uri = uri;
        }
    }

    public static class EOSPair {

        /**
         * Reads two little-endian 32-bit ints from the start of data and needs at least 8 bytes,
         * or getInt throws BufferUnderflowException. The bytes 02 00 00 00 01 00 00 00 give first
         * 2 and second 1.
         */
        public EOSPair(byte[] data) {
            this.first = 0;
            this.second = 0;

            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.first = buffer.getInt();
            this.second = buffer.getInt();
        }

        /**
         * Builds a new list on each call, so callers may change it without touching first and
         * second; the bytes above give [2, 1].
         */
        public List<Integer> toList() {
            List<Integer> list = new ArrayList<>();
            list.add(this.first);
            list.add(this.second);
            return list;
        }

        /**
         * Deprecated empty form; first and second stay at 0.
         */
        @Deprecated
        public EOSPair() {
        }
        // EOSPairの要素
        public int first;
        public int second;

        // As the auto transfer setting (property 16778322): mode, then image size (0 resized, 1
        // original); getValue is the list written back to the camera.
        public int getMode() {
            return first;
        }

        public void setMode(int mode) {
            first = mode;
        }

        public int getImageSize() {
            return second;
        }

        public void setImageSize(int imageSize) {
            second = imageSize;
        }

        public List<Integer> getValue() {
            return toList();
        }
    }

    /**
     * Carries four in and four out parameters in arrays of length 4; accessor number N maps to
     * index N-1. The arrays are public and not final, so replacing one with a shorter array makes
     * the higher accessors throw ArrayIndexOutOfBoundsException.
     */
    public static class EOSPassThrough {
        public int getInParameter1() {
            return this.inParams[0];
        }
        public int getInParameter2() {
            return this.inParams[1];
        }
        public int getInParameter3() {
            return this.inParams[2];
        }
        public int getInParameter4() {
            return this.inParams[3];
        }
        public int getInNumParams() {
            return 0;
        }
        public int getInOperationCode() {
            return 0;
        }
        public int getInPtpNextPhase() {
            return 0;
        }
        public void setOutParameter1(int parameter) {
            this.outParams[0] = parameter;
        }
        public void setOutParameter2(int parameter) {
            this.outParams[1] = parameter;
        }
        public void setOutParameter3(int parameter) {
            this.outParams[2] = parameter;
        }
        public void setOutParameter4(int parameter) {
            this.outParams[3] = parameter;
        }
        public void setOutResponseCode(int code) {
        }
        private byte[] mInOutReadData = null;
        private byte[] mInWriteData = null;

        public EOSPassThrough() {
            this.inParams = new int[4];
            this.outParams = new int[4];
        }

        public int[] inParams;
        public int[] outParams;

    }

    public static class EOSPoint {

        /**
         * Private, so points are made through newInstancePoint; x and y cannot change afterwards.
         */
        private EOSPoint(int x, int y) {
            this.mX = x;
            this.mY = y;
        }

        public static EOSPoint newInstancePoint(int x, int y) {
            return new EOSPoint(x, y);
        }

        public int getX() {
            return mX;
        }

        public int getY() {
            return mY;
        }

        private final int mX;
        private final int mY;

    }

    /**
     * The dual-lens (VR) data of a live-view frame: lens id and type, the left and right image
     * rects and centers, focus mode and drive mode, the status bits (bit 0 lens detected, bit 1
     * VR display, bit 2 rotation allowed), and whether the last frame was translated while active
     * (valid) and ready (revised). The SDK sets lensFormat, the radii, lensState and displayRect
     * after construction.
     */
    public static class EOSVRLensData {

        public EOSVRLensData(int lensId, int lensType, int ax, int ay, int aw, int ah,
                int bx, int by, int bw, int bh, int adx, int ady, int bdx, int bdy, int fm, int dm, int status) {
            // valid and revised start false. lensFormat, the radii and lensState stay 0, and
            // displayRect stays empty, until they are assigned.
            this.valid = false;
            this.revised = false;

            this.lensId = lensId;
            this.lensType = lensType;
            // Rect's four-int constructor takes left, top, right and bottom, so aw and ah become
            // the right and bottom edges, and primaryRect.width() is aw - ax. The same holds for
            // secondaryRect with bx, by, bw and bh.
            this.primaryRect = new Rect(ax, ay, aw, ah);
            this.secondaryRect = new Rect(bx, by, bw, bh);
            this.primaryPoint = EOSPoint.newInstancePoint(adx, ady);
            this.secondaryPoint = EOSPoint.newInstancePoint(bdx, bdy);
            this.focusMode = fm;
            this.driveMode = dm;
            this.statusCode = status;
        }
        public boolean valid;
        public boolean revised;
         public final int lensId;
         public final int lensType;
         public final Rect primaryRect;
         public final Rect secondaryRect;
         public final EOSPoint primaryPoint;
         public final EOSPoint secondaryPoint;
         public final int focusMode;
         public final int driveMode;
         public final int statusCode;
         public int lensFormat;
         public int primaryRadius;
         public int secondaryRadius;
         public int lensState;
         public Rect displayRect = new Rect();
    }

    public static class EOSPropertyGroup {

        /**
         * groupId is stored as code, and values is the caller's own list. code, flags and values
         * can all be reassigned later.
         */
        public EOSPropertyGroup(int groupId, int base, int flags, List<CameraItem> value) {
            this.code = groupId;
            this.flags = flags;
            this.values = value;
        }
        public int code;
        public int flags;
        public List<CameraItem> values;
    }

    public static class EOSSensorInfo {

        /**
         * Stores x, y, bitPerPixel and pitch as width, height, bitDepth and stride, with rotation
         * unchanged; no value is checked.
         */
        public EOSSensorInfo(int x, int y, int bitPerPixel, int pitch, int rotation) {
            this.width = x;
            this.height = y;
            this.bitDepth = bitPerPixel;
            this.stride = pitch;
            this.rotation = rotation;
        }
        public final int width;
        public final int height;
        public final int bitDepth;
        public final int stride;
        public final int rotation;
    }

    public static class EOSShutterReleaseCounter {

        /**
         * The arguments are renamed on storage: shutterCnt becomes releaseCount, continuousCnt
         * becomes sessionCount, and shutterCntBackup becomes totalCount.
         */
        public EOSShutterReleaseCounter(int shutterCnt, int continuousCnt, int shutterCntBackup) {
            this.releaseCount = shutterCnt;
            this.sessionCount = continuousCnt;
            this.totalCount = shutterCntBackup;
        }
        public final int releaseCount;
        public final int sessionCount;
        public final int totalCount;
    }

    public static class EOSSize {

        /**
         * No checks, so zero or negative sizes pass through as given.
         */
        public EOSSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
        public final int width;
        public final int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class EOSSlotInfo {

        /**
         * imageNum is stored as index and slotNum as count; only format can be replaced later.
         */
        public EOSSlotInfo(CameraItem slotType, int imageNum, int slotNum) {
            this.format = slotType;
            this.index = imageNum;
            this.count = slotNum;
        }
        public CameraItem format;
        public final int index;
        public final int count;
    }

    public static class EOSStatusFlags {

        /**
         * objValue must be an Integer: another type throws ClassCastException, and null throws
         * NullPointerException on unboxing. level is the first of bits 2, 4 and 8 found, in that
         * order, so 14 gives 2 and 12 gives 4. 9 gives level 8 with enabledFlag 1, and 1 gives
         * level 0 with enabledFlag 1.
         */
        public EOSStatusFlags(Object objValue) {
            this.rawValue = (Integer) objValue;
            if (hasFlag(this.rawValue, 2)) {
                this.level = 2;
            } else if (hasFlag(this.rawValue, 4)) {
                this.level = 4;
            } else if (hasFlag(this.rawValue, 8)) {
                this.level = 8;
            } else {
                this.level = 0;
            }
            this.enabledFlag = (hasFlag(this.rawValue, 1) ? 1 : 0);
            // True for any nonzero rawValue, including bits outside 1, 2, 4 and 8, so 16 gives
            // hasValue true with level 0.
            this.hasValue = (this.rawValue != 0);
            // Starts at 0; the AtomicInteger lets threads change it without a lock, though the
            // field itself can be replaced.
            this.counter = new AtomicInteger(0);
        }

        public int getCounter() {
            return this.counter.get();
        }
        public final int rawValue;
        public final int level;
        public final int enabledFlag;
        public final boolean hasValue;
        public AtomicInteger counter;
    }

    public static class EOSStatusWord {

        /**
         * Splits a 32-bit word into its top byte and six 4-bit fields, each masked and then
         * shifted down. 0x01234567 gives typeByte 1 and nibbles 2, 3, 4, 5, 6 and 7 from
         * highNibble to sequenceNibble. The shift is signed, so a top byte of 0x80 or more makes
         * typeByte negative: 0x81000000 gives -127.
         */
        public EOSStatusWord(int n) {
            this.typeByte = (0xFF000000 & n) >> 24;
            this.highNibble = (0xF00000 & n) >> 20;
            this.midHighNibble = (0xF0000 & n) >> 16;
            this.midLowNibble = (0xF000 & n) >> 12;
            this.lowHighNibble = (0xF00 & n) >> 8;
            this.lowNibble = (0xF0 & n) >> 4;
            this.sequenceNibble = (0xF & n) >> 0;
        }
        public final int typeByte;
        public final int highNibble;
        public final int midHighNibble;
        public final int midLowNibble;
        public final int lowHighNibble;
        public final int lowNibble;
        public final int sequenceNibble;
    }

    public static class EOSStroboExchangeHistory {

        /**
         * exchangeCount is passed in, not derived from strobeIds.size(), and the list is the
         * caller's own object.
         */
        public EOSStroboExchangeHistory(int strobeExchageCnt, ArrayList<Integer> arrayList) {
            this.exchangeCount = strobeExchageCnt;
            this.strobeIds = arrayList;
        }
        public final int exchangeCount;
        public final ArrayList<Integer> strobeIds;
    }

    public static class EOSTimestamp implements Cloneable {

        public EOSTimestamp(int sequence, Date date) {
            this.text = null;
            this.sequence = sequence;
            this.time = date;
        }
        public String text;
        public final int sequence;
        public final Date time;

        @Override
        public EOSTimestamp clone() throws CloneNotSupportedException {
            EOSTimestamp timestamp = (EOSTimestamp) super.clone();
            String text = new String(getText());
            // Writing under the clone's lock pairs with the synchronized getText.
            synchronized (timestamp) {
                timestamp.text = text;
            }
            return timestamp;
        }

        /**
         * Locks to pair with the write in clone; text is also a public field, so direct reads and
         * writes bypass this lock.
         */
        public synchronized String getText() {
            return this.text;
        }
    }

    public static class EOSTriplet {

        /**
         * Reads three little-endian 32-bit ints and needs at least 12 bytes, or getInt throws
         * BufferUnderflowException. The bytes 01 00 00 00 02 00 00 00 03 00 00 00 give 1, 2 and 3.
         */
        public EOSTriplet(byte[] data) {
            this.first = 0;
            this.second = 0;
            this.third = 0;

            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.first = buffer.getInt();
            this.second = buffer.getInt();
            this.third = buffer.getInt();
        }
        // EOSTripletの要素
        public int first;
        public int second;
        public int third;

        /**
         * Returns a new list [first, second, third] on each call.
         */
        public List<Integer> toList() {
            List<Integer> list = new ArrayList<>();
            list.add(this.first);
            list.add(this.second);
            list.add(this.third);
            return list;
        }

        /**
         * Deprecated empty form; all three values stay at 0.
         */
        @Deprecated
        public EOSTriplet() {
        }
    }


        public static class DCChangeCameraModeData {

            public int mode;
            public int value;

            /**
             * Plain mode and value pair; both fields are public and can be reassigned.
             */
            public DCChangeCameraModeData(int mode, int value) {
                this.mode = mode;
                this.value = value;
            }

            public int getMode() {
                return mode;
            }

            /**
             * Why the camera changed mode: the value that came with it.
             */
            public int getReason() {
                return value;
            }
        }



            /**
             * True only when every bit of n2 is also set in n. So hasFlag(6, 2) is true,
             * hasFlag(4, 6) is false, and hasFlag(n, 0) is true for any n.
             */
            public static boolean hasFlag(int n, int n2) {
                return (n & n2) == n2;
            }

    /**
     * One transcode progress report: the item being made (once the camera names it), the percent
     * done and the camera's status (0 while running normally).
     */
    public static class DCTrascodeProgress {
        public DCTrascodeProgress(EOSItem transcodeItem, int percent, int status) {
            this.transcodeItem = transcodeItem;
            this.percent = percent;
            this.status = status;
        }
        private EOSItem transcodeItem;
        private final int percent;
        private final int status;

        /**
         * The item is the only field that changes, so only its getter and setter lock the
         * instance; percent and status are final and are read without a lock.
         */
        public synchronized EOSItem getTranscodeItem() {
            return transcodeItem;
        }

        public synchronized void setTranscodeItem(EOSItem item) {
            transcodeItem = item;
        }

        public int getPercent() {
            return percent;
        }

        public int getStatus() {
            return status;
        }
    }

    // ---- old API (EOSItem/EOSProperty callers) ----
    /**
     * Argument of EOS_EVENT_DOWNLOAD_THUMBNAIL: the item and its thumbnail.
     */
    public static class EOSDownloadThumbnail {
        public EOSDownloadThumbnail(EOSItem item, Bitmap image) {
            this.item = item;
            this.image = image;
        }
        private final EOSItem item;
        private final Bitmap image;

        public EOSItem getItem() {
            return item;
        }

        public Bitmap getImage() {
            return image;
        }
    }

    /**
     * What the camera asks to have imported: the resize size, whether movies are transcoded, and
     * the items.
     */
    public static class EOSImportData {
        /**
         * The third value is not kept; nothing reads it.
         */
        public EOSImportData(int resizeSize, int transcode, int unused, List<EOSItem> itemList) {
            this.resizeSize = resizeSize;
            this.transcode = transcode;
            this.itemList = itemList;
        }
        private final int resizeSize;
        private final int transcode;
        private final List<EOSItem> itemList;

        public int getResizeSize() {
            return resizeSize;
        }

        public int getTranscode() {
            return transcode;
        }

        public List<EOSItem> getItemList() {
            return itemList;
        }
    }

    /**
     * Audio levels and peaks of the two channels that come with a live view frame.
     */
    public static class EOSAudio {
        /**
         * Stores the four values as given, with no range checks.
         */
        public EOSAudio(int levelL, int levelR, int peakL, int peakR) {
            this.levelL = levelL;
            this.levelR = levelR;
            this.peakL = peakL;
            this.peakR = peakR;
        }
        private final int levelL;
        private final int levelR;
        private final int peakL;
        private final int peakR;

        public int getLevelL() {
            return levelL;
        }

        public int getLevelR() {
            return levelR;
        }

        public int getPeakL() {
            return peakL;
        }

        public int getPeakR() {
            return peakR;
        }
    }

    /**
     * One live view frame of EOSLiveViewManager with what came with it. The image is decoded from
     * the JPEG bytes when first asked for.
     */
    public static class EOSLiveViewData {
        private byte[] byteBitmap;
        private Bitmap liveViewImage;
        private Rect zoomRect;
        private Rect clipRect;
        private int zoom;
        private int pzMaxPos;
        private int pzMinPos;
        private int pzCurPos;
        private EOSSize coordinateSystem;
        private EOSFocusInfoData focusInfo;
        private EOSAudio audio;
        private Rect dioramaArea;
        private Rect visibleRect;

        /**
         * Decodes byteBitmap on the first call and caches the Bitmap. If the bytes do not decode,
         * BitmapFactory returns null, nothing is cached, and the next call tries again. The lock
         * stops two threads from decoding the same frame at once.
         */
        public synchronized Bitmap getLiveViewImage() {
            if (liveViewImage == null && byteBitmap != null) {
                liveViewImage = BitmapFactory.decodeByteArray(byteBitmap, 0, byteBitmap.length);
            }
            return liveViewImage;
        }

        public Rect getZoomRect() {
            return zoomRect;
        }

        public Rect getClipRect() {
            return clipRect;
        }

        public int getZoom() {
            return zoom;
        }

        public int getPzMaxPos() {
            return pzMaxPos;
        }

        public int getPzMinPos() {
            return pzMinPos;
        }

        public int getPzCurPos() {
            return pzCurPos;
        }

        public EOSSize getCoordinateSystem() {
            return coordinateSystem;
        }

        public EOSFocusInfoData getFocusInfo() {
            return focusInfo;
        }

        public EOSAudio getAudio() {
            return audio;
        }

        public Rect getDioramaArea() {
            return dioramaArea;
        }

        public Rect getVisibleRect() {
            return visibleRect;
        }

        /**
         * Fills one EOSLiveViewData in place, and build returns that same object. Setters called
         * after build therefore change the built frame, and every build from one Builder returns
         * the same instance.
         */
        public static class Builder {
            private final EOSLiveViewData data = new EOSLiveViewData();

            public Builder setByteBitmap(byte[] image) {
                // The JPEG array is cloned, so the caller may reuse its buffer for the next frame;
                // the other setters store their Rects and objects by reference.
                data.byteBitmap = image != null ? image.clone() : null;
                return this;
            }

            public Builder setZoomRect(Rect rect) {
                data.zoomRect = rect;
                return this;
            }

            public Builder setClipRect(Rect rect) {
                data.clipRect = rect;
                return this;
            }

            public Builder setZoom(int zoom) {
                data.zoom = zoom;
                return this;
            }

            public Builder setPzMaxPos(int position) {
                data.pzMaxPos = position;
                return this;
            }

            public Builder setPzMinPos(int position) {
                data.pzMinPos = position;
                return this;
            }

            public Builder setPzCurPos(int position) {
                data.pzCurPos = position;
                return this;
            }

            public Builder setCoordinateSystem(EOSSize size) {
                data.coordinateSystem = size;
                return this;
            }

            public Builder setFocusInfoData(EOSFocusInfoData info) {
                data.focusInfo = info;
                return this;
            }

            public Builder setAudio(EOSAudio audio) {
                data.audio = audio;
                return this;
            }

            public Builder setDioramaArea(Rect rect) {
                data.dioramaArea = rect;
                return this;
            }

            public Builder setVisibleRect(Rect rect) {
                data.visibleRect = rect;
                return this;
            }

            public EOSLiveViewData build() {
                return data;
            }
        }
    }
    // ---- end of old API ----
}
