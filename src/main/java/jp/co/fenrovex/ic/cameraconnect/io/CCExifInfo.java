/*
 * Reads the Exif APP1 segment of a JPEG file into an in-memory set of IFDs and tags, lets callers
 * query, add, change and delete tags, and writes a new file with a rebuilt APP1. loadExifInfo
 * scans the file's markers and hands the stream to APP1.load, which walks the 0th, Exif,
 * Interoperability, GPS and 1st IFDs and the thumbnail in that order. It also records
 * mInputStreamCuttingPosition, the file position where the original data should resume. Edits go
 * through setExifInfo, deleteTag and clearTag, which use tagSpecDictionary to choose a new tag's
 * type, count and target IFD. writeExifInfo needs a prior loadExifInfo; it writes SOI plus the
 * serialized APP1, then copies the original file from the cutting position onward.
 */
package jp.co.fenrovex.ic.cameraconnect.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds at most one parsed APP1 together with the source path and cutting position; loadExifInfo
 * and clearInfo reset all three before a new file is read.
 */
public class CCExifInfo {

  //length of a JPEG marker
  private final int MarkerLength = 2;
  /**
   * Marker values are compared with 16-bit words read big-endian in loadExifInfo; both sides are
   * shorts, so 0xffd8 matches even though it is negative as a short.
   */
  private final short SOI_Marker = (short) 0xffd8;
  private final short APP0_Marker = (short) 0xffe0;
  private final short APP1_Marker = (short) 0xffe1;
  private final short APP2_Marker = (short) 0xffe2;
  private final short APP3_Marker = (short) 0xffe3;
  private final short APP4_Marker = (short) 0xffe4;
  private final short APP5_Marker = (short) 0xffe5;
  private final short APP6_Marker = (short) 0xffe6;
  private final short APP7_Marker = (short) 0xffe7;
  private final short APP8_Marker = (short) 0xffe8;
  private final short APP9_Marker = (short) 0xffe9;
  private final short APP10_Marker = (short) 0xffea;
  private final short APP11_Marker = (short) 0xffeb;
  private final short APP12_Marker = (short) 0xffec;
  private final short APP13_Marker = (short) 0xffed;
  private final short APP14_Marker = (short) 0xffee;
  private final short APP15_Marker = (short) 0xffef;
  private final short DQT_Marker = (short) 0xffdb;
  private final short DHT_Marker = (short) 0xffc4;
  private final short DRI_Marker = (short) 0xffdd;
  private final short SOF_Marker = (short) 0xffc0;
  private final short SOS_Marker = (short) 0xffda;
  private final short EOI_Marker = (short) 0xffd9;

  /**
   * Null until loadExifInfo parses an Exif APP1 or createApp1 builds an empty one; the public
   * methods test it or create it before use.
   */
  private APP1 mApp1;

  /**
   * Absolute file position from which writeExifInfo copies the original file; -1 after clearInfo.
   * Example: an APP1 marker at 2 with length field 0x1000 gives 4 + 0x1000 = 4100, the first byte
   * after that segment.
   */
  private int mInputStreamCuttingPosition;
  /**
   * Set by loadExifInfo; writeExifInfo returns false while it is null because it re-reads this
   * file to copy the image data.
   */
  private String mInputFilePath = null;


  /**
   * A segment length field is big-endian and counts its own two bytes, so the bytes left to skip
   * after reading it are the length minus 2.
   */
  private final int APP_FIELD_LENGTH = 2;
  //an APP segment length field is 2 bytes, so no segment data exceeds this size
  private final int APP_SEGMENT_MAX_LENGTH = 0xffff;

  private final int APP0_VERSION_LENGTH = 2;
  private final int APP0_UNIT_LENGTH = 1;
  private final int APP0_DENSITY_LENGTH = 2;
  private final int APP0_THUMB_XY_LENGTH = 1;
  /**
   * "Exif" plus its terminating zero; with the pad byte, six bytes follow the APP1 length field
   * before the TIFF header starts.
   */
  private final int APP1_EXIF_CODE_LENGTH = 5;
  private final int APP1_PAD_LENGTH = 1;

  /**
   * These are the two identical header bytes read as one big-endian short, so they can be compared
   * directly with getOrderInt16(BYTE_ORDER_BIG_ENDIAN, ...).
   */
  public static final short BYTE_ORDER_LITTLE_ENDIAN = 0x4949;
  public static final short BYTE_ORDER_BIG_ENDIAN = 0x4d4d;

  /**
   * Count sentinel in tagSpec: setTagValue derives the real count from the value length, and
   * setMandatoryTag uses 1.
   */
  public static final short COUNT_ANY = -1;

  /**
   * The TIFF header is 2 + 2 + 4 = 8 bytes, which is why setWriteData stores 8 as the 0th IFD
   * offset.
   */
  public static final int TIFF_HEADER_BYTE_ORDER_LENGTH = 2;
  public static final int TIFF_HEADER_42_LENGTH = 2;
  public static final int TIFF_HEADER_OFFSET_IFD_LENGTH = 4;

  /**
   * An IFD is a 2-byte entry count, 12-byte entries (2 + 2 + 4 + 4), then a 4-byte next-IFD
   * offset.
   */
  public static final int IFD_ENTRY_NUMBER_LENGTH = 2;
  public static final int IFD_TAG_ID_LENGTH = 2;
  public static final int IFD_TYPE_LENGTH = 2;
  public static final int IFD_COUNT_LENGTH = 4;
  public static final int IFD_VALUE_OFFSET_LENGTH = 4;
  public static final int IFD_NEXT_IFD_OFFSET_LENGTH = 4;

  public static final int TAG_ImageWidth = 0x0100;
  public static final int TAG_ImageLength = 0x0101;
  public static final int TAG_BitsPerSample = 0x0102;

  public static final int TAG_JPEGInterchangeFormat = 0x0201;
  public static final int TAG_JPEGInterchangeFormatLength = 0x0202;

  public static final int TAG_ImageDescription = 0x010e;
  public static final int TAG_Make = 0x010f;
  public static final int TAG_Model = 0x0110;
  public static final int TAG_Orientation = 0x0112;
  public static final int TAG_Compression = 0x0103;
  public static final int  TAG_PhotometricInterpretation = 0x0106;
  public static final int  TAG_StripOffsets = 0x0111;
  public static final int  TAG_SamplesPerPixel = 0x0115;
  public static final int  TAG_RowsPerStrip = 0x0116;
  public static final int  TAG_StripByteCounts = 0x0117;
  public static final int  TAG_PlanarConfiguration = 0x011c;
  public static final int  TAG_XResolution = 0x011a;
  public static final int  TAG_YResolution = 0x011b;
  public static final int  TAG_ResolutionUnit = 0x0128;
  public static final int  TAG_TransferFunction = 0x012d;
  public static final int  TAG_Software = 0x0131;
  public static final int  TAG_DateTime = 0x0132;
  public static final int  TAG_Artist = 0x013b;
  public static final int  TAG_WhitePoint = 0x013e;
  public static final int  TAG_PrimaryChromaticities = 0x013f;
  public static final int  TAG_YCbCrCoefficients = 0x0211;
  public static final int  TAG_YCbCrSubSampling = 0x0212;
  public static final int  TAG_YCbCrPositioning = 0x0213;
  public static final int  TAG_ReferenceBlackWhite = 0x0214;
  public static final int  TAG_Copyright = 0x8298;
  public static final int  TAG_ExifIFDPointer = 0x8769;
  public static final int  TAG_GPSInfoIFDPointer = 0x8825;
  public static final int  TAG_ExifVersion = 0x9000;
  public static final int  TAG_FlashpixVersion = 0xa000;
  public static final int  TAG_ColorSpace = 0xa001;
  public static final int  TAG_ComponentsConfiguration = 0x9101;
  public static final int  TAG_CompressedBitsPerPixel = 0x9102;
  public static final int  TAG_PixelXDimension = 0xa002;
  public static final int  TAG_PixelYDimension = 0xa003;
  public static final int  TAG_MakerNote = 0x927c;
  public static final int  TAG_UserComment = 0x9286;
  public static final int  TAG_RelatedSoundFile = 0xa004;
  public static final int  TAG_DateTimeOriginal = 0x9003;
  public static final int  TAG_DateTimeDigitized = 0x9004;
  public static final int  TAG_SubSecTime = 0x9290;
  public static final int  TAG_SubSecTimeOriginal = 0x9291;
  public static final int  TAG_SubSecTimeDigitized = 0x9292;
  public static final int  TAG_ImageUniqueID = 0xa420;
  public static final int  TAG_ExposureTime = 0x829a;
  public static final int  TAG_FNumber = 0x829d;
  public static final int  TAG_ExposureProgram = 0x8822;
  public static final int  TAG_SpectralSensitivity = 0x8824;
  public static final int  TAG_PhotographicSensitivity = 0x8827;
  public static final int  TAG_OECF = 0x8828;
  public static final int  TAG_SensitivityType = 0x8830;
  public static final int  TAG_StandardOutputSensitivity = 0x8831;
  public static final int  TAG_RecommendedExposureIndex = 0x8832;
  public static final int  TAG_ISOSpeed = 0x8833;
  public static final int  TAG_ISOSpeedLatitudeyyy = 0x8834;
  public static final int  TAG_ISOSpeedLatitudezzz = 0x8835;
  public static final int  TAG_ShutterSpeedValue = 0x9201;
  public static final int  TAG_ApertureValue = 0x9202;
  public static final int  TAG_BrightnessValue = 0x9203;
  public static final int  TAG_ExposureBiasValue = 0x9204;
  public static final int  TAG_MaxApertureValue = 0x9205;
  public static final int  TAG_SubjectDistance = 0x9206;
  public static final int  TAG_MeteringMode = 0x9207;
  public static final int  TAG_LightSource = 0x9208;
  public static final int  TAG_Flash = 0x9209;
  public static final int  TAG_FocalLength = 0x920a;
  public static final int  TAG_SubjectArea = 0x9214;
  public static final int  TAG_FlashEnergy = 0xa20b;
  public static final int  TAG_SpatialFrequencyResponse = 0xa20c;
  public static final int  TAG_FocalPlaneXResolution = 0xa20e;
  public static final int  TAG_FocalPlaneYResolution = 0xa20f;
  public static final int  TAG_FocalPlaneResolutionUnit = 0xa210;
  public static final int  TAG_SubjectLocation = 0xa214;
  public static final int  TAG_ExposureIndex = 0xa215;
  public static final int  TAG_SensingMethod = 0xa217;
  public static final int  TAG_FileSource = 0xa300;
  public static final int  TAG_SceneType = 0xa301;
  public static final int  TAG_CFAPattern = 0xa302;
  public static final int  TAG_CustomRendered = 0xa401;
  public static final int  TAG_ExposureMode = 0xa402;
  public static final int  TAG_WhiteBalance = 0xa403;
  public static final int  TAG_DigitalZoomRatio = 0xa404;
  public static final int  TAG_FocalLengthIn35mmFilm = 0xa405;
  public static final int  TAG_SceneCaptureType = 0xa406;
  public static final int  TAG_GainControl = 0xa407;
  public static final int  TAG_Contrast = 0xa408;
  public static final int  TAG_Saturation = 0xa409;
  public static final int  TAG_Sharpness = 0xa40a;
  public static final int  TAG_DeviceSettingDescription = 0xa40b;
  public static final int  TAG_SubjectDistanceRange = 0xa40c;
  public static final int  TAG_CameraOwnerName = 0xa430;
  public static final int  TAG_BodySerialNumber = 0xa431;
  public static final int  TAG_LensSpecification = 0xa432;
  public static final int  TAG_LensMake = 0xa433;
  public static final int  TAG_LensModel = 0xa434;
  public static final int  TAG_LensSerialNumber = 0xa435;
  public static final int  TAG_Gamma = 0xa500;
  /**
   * GPS tag IDs are small numbers that can only be told apart within the GPS IFD; APP1.getTag
   * searches the 0th, Exif and 1st IFDs before the GPS IFD, and returns the first match.
   */
  public static final int  TAG_GPSVersionID = 0x0000;
  public static final int  TAG_GPSLatitudeRef = 0x0001;
  public static final int  TAG_GPSLatitude = 0x0002;
  public static final int  TAG_GPSLongitudeRef = 0x0003;
  public static final int  TAG_GPSLongitude = 0x0004;
  public static final int  TAG_GPSAltitudeRef = 0x0005;
  public static final int  TAG_GPSAltitude = 0x0006;
  public static final int  TAG_GPSTimeStamp = 0x0007;
  public static final int  TAG_GPSSatellites = 0x0008;
  public static final int  TAG_GPSStatus = 0x0009;
  public static final int  TAG_GPSMeasureMode = 0x000a;
  public static final int  TAG_GPSDOP = 0x000b;
  public static final int  TAG_GPSSpeedRef = 0x000c;
  public static final int  TAG_GPSSpeed = 0x000d;
  public static final int  TAG_GPSTrackRef = 0x000e;
  public static final int  TAG_GPSTrack = 0x000f;
  public static final int  TAG_GPSImgDirectionRef = 0x0010;
  public static final int  TAG_GPSImgDirection = 0x0011;
  public static final int  TAG_GPSMapDatum = 0x0012;
  public static final int  TAG_GPSDestLatitudeRef = 0x0013;
  public static final int  TAG_GPSDestLatitude = 0x0014;
  public static final int  TAG_GPSDestLongitudeRef = 0x0015;
  public static final int  TAG_GPSDestLongitude = 0x0016;
  public static final int  TAG_GPSDestBearingRef = 0x0017;
  public static final int  TAG_GPSDestBearing = 0x0018;
  public static final int  TAG_GPSDestDistanceRef = 0x0019;
  public static final int  TAG_GPSDestDistance = 0x001a;
  public static final int  TAG_GPSProcessingMethod = 0x001b;
  public static final int  TAG_GPSAreaInformation = 0x001c;
  public static final int  TAG_GPSDateStamp = 0x001d;
  public static final int  TAG_GPSDifferential = 0x001e;
  public static final int  TAG_GPSHPositioningError = 0x001f;
  public static final int  TAG_Interoperability = 0xa005;

  /**
   * getByteCount turns these codes into element sizes: 1 byte for BYTE, ASCII and UNDEFINED, 2 for
   * SHORT, 4 for LONG and SLONG, and 8 for the rational types.
   */
  public static final int IFD_TYPE_BYTE = 1;
  public static final int  IFD_TYPE_ASCII = 2;
  public static final int IFD_TYPE_SHORT = 3;
  public static final int IFD_TYPE_LONG = 4;
  public static final int IFD_TYPE_RATIONAL = 5;
  public static final int IFD_TYPE_UNDEFINED = 7;
  public static final int IFD_TYPE_SLONG = 9;
  public static final int IFD_TYPE_SRATIONAL = 10;

  /**
   * Stored in tagSpec.mReqJpeg; only REQUIRE_MANDATORY is consulted, by setMandatoryTag and by
   * both clearTag methods.
   */
  public static final int REQUIRE_MANDATORY = 0;
  public static final int REQUIRE_RECOMMENDED = 1;
  public static final int REQUIRE_OPTIONAL = 2;
  public static final int REQUIRE_NOT_RECORDED = 3;

  /**
   * Selects the IFD that APP1.addTag puts a new tag into; the Interoperability IFD has no group,
   * so no new tags can be routed to it.
   */
  public static final int GROUP_0th_IFD = 0;
  public static final int GROUP_EXIF_IFD = 1;
  public static final int GROUP_GPS_IFD = 2;
  public static final int GROUP_1st_IFD = 3;

  /**
   * mCurrentAddress is an absolute position in the file being read or in the output buffer being
   * written, while IFD offsets stored in the data are relative to mStartOffset, the first byte of
   * the TIFF header.
   */
  private class APP1 {
    public static final String CODE_EXIF = "Exif";//5byte
    IFD_0th mIfd0th;
    IFD_Exif mIfdExif;
    IFD mIfdInteroperability;
    IFD_1st mIfd1st;
    IFD_GPS mIfdGps;

    private short mByteOrder = BYTE_ORDER_BIG_ENDIAN;

    /**
     * Absolute position of the IFD currently being loaded, that is, the stored relative offset
     * plus mStartOffset.
     */
    private int mOffsetIfdAddress = 0;
    private int mCurrentAddress = 0;

    private int mStartOffset = 0;

    final int BUFFER_SIZE = 1024;
    byte[] buffer = new byte[BUFFER_SIZE];

    /**
     * Thumbnail bytes read from after the 1st IFD; setWriteData re-emits them only while mIfd1st
     * exists.
     */
    byte[] mThumbnailData;
    int mThumbnailLength;

    public void setCurrentAddress(int currentAddress) {
      this.mCurrentAddress = currentAddress;
    }

    public int getCurrentAddress() {
      return(mCurrentAddress);
    }

    /**
     * The caller must set mCurrentAddress to the absolute position of the TIFF header and leave
     * the stream positioned there. The skip loops only move forward, so the IFDs are read
     * correctly when they appear in the file in the order they are read here.
     */
    public void load(InputStream input) throws IOException {
      mStartOffset = mCurrentAddress;

      //2byte 4d4d:MM 4949:II ( Exif byte order: MM)
      input.read(buffer, 0, MarkerLength);
      // Read big-endian so that "II" gives 0x4949 and "MM" gives 0x4d4d, whatever the file's byte
      // order.
      mByteOrder = Utility.getOrderInt16(BYTE_ORDER_BIG_ENDIAN, buffer);

    //2byte 002a(fixed)
      input.read(buffer, 0, MarkerLength);

    //4byte :offset of the 0th IFD
      input.read(buffer, 0, IFD_NEXT_IFD_OFFSET_LENGTH);
      // Example: with the header at file position 12 and a stored offset of 8, the 0th IFD is at
      // 20. The 0th IFD is read from the stream's current position with no skip.
      mOffsetIfdAddress = Utility.getOrderInt32(mByteOrder, buffer) + mStartOffset;

      mIfd0th = new IFD_0th();
      mIfd0th.setByteOrder(mByteOrder);
      mIfd0th.setOffsetAddress(mStartOffset, mOffsetIfdAddress);
      mIfd0th.load(input);

      int offsetExifInfo = mIfd0th.getExifInfoIfdPointer();
      // IFD.load advances its offset address past the entry table and next-IFD field only;
      // out-of-line values are read and then returned from, so this is where the stream now
      // stands.
      mCurrentAddress = mIfd0th.getOffsetAddress();

      // skip forward to the target address
      int skipLength = mStartOffset + offsetExifInfo - mCurrentAddress;
      // InputStream.skip may skip fewer bytes than asked, so the loop repeats until the whole
      // distance is consumed.
      while(skipLength > 0) {
        long skip = skipLength;
        skipLength -= input.skip(skip);
      }

      mOffsetIfdAddress = offsetExifInfo + mStartOffset;
      mIfdExif = new IFD_Exif();
      mIfdExif.setByteOrder(mByteOrder);
      mIfdExif.setOffsetAddress(mStartOffset, mOffsetIfdAddress);
      mIfdExif.load(input);
      mCurrentAddress = mIfdExif.getOffsetAddress();

      // The Interoperability IFD is read only when the Exif IFD carried a non-zero
      // Interoperability pointer.
      if(mIfdExif.isInteropeabilityIfd()) {
        int offsetInteroperability = mIfdExif.getInteroperabilityIfdPointer();
      // skip forward to the target address
        skipLength = mStartOffset + offsetInteroperability - mCurrentAddress;
        while(skipLength > 0) {
          long skip = skipLength;
          skipLength -= input.skip(skip);
        }
        mOffsetIfdAddress = offsetInteroperability + mStartOffset;
        mIfdInteroperability = new IFD();
        mIfdInteroperability.setByteOrder(mByteOrder);
        mIfdInteroperability.setOffsetAddress(mStartOffset, mOffsetIfdAddress);
        mIfdInteroperability.load(input);
        mCurrentAddress = mIfdInteroperability.getOffsetAddress();
      }

      // The GPS pointer comes from the 0th IFD; the offsetInteroperability variable name is reused
      // here for it.
      if(mIfd0th.isGpsIfd()) {
        int offsetInteroperability = mIfd0th.getGpsInfoIfdPointer();
      // skip forward to the target address
        skipLength = mStartOffset + offsetInteroperability - mCurrentAddress;
        while(skipLength > 0) {
          long skip = skipLength;
          skipLength -= input.skip(skip);
        }
        mOffsetIfdAddress = offsetInteroperability + mStartOffset;
        mIfdGps = new IFD_GPS();
        mIfdGps.setByteOrder(mByteOrder);
        mIfdGps.setOffsetAddress(mStartOffset, mOffsetIfdAddress);
        mIfdGps.load(input);
        mCurrentAddress = mIfdGps.getOffsetAddress();
      }

      // A next-IFD offset of zero means there is no 1st IFD, and so no thumbnail is read.
      int offsetIfd1st = mIfd0th.getNextIfdOffset();
      if(offsetIfd1st != 0) {
       // skip forward to the target address
        skipLength = mStartOffset + offsetIfd1st - mCurrentAddress;
        while(skipLength > 0) {
          long skip = skipLength;
          skipLength -= input.skip(skip);
        }
        mOffsetIfdAddress = offsetIfd1st + mStartOffset;
        mIfd1st = new IFD_1st();
        mIfd1st.setByteOrder(mByteOrder);
        mIfd1st.setOffsetAddress(mStartOffset, mOffsetIfdAddress);
        mIfd1st.load(input);
        mCurrentAddress = mIfd1st.getOffsetAddress();

        // The thumbnail offset is relative to the TIFF header, like the IFD offsets.
        int offsetThumbnailData = mIfd1st.getJPEGInterchangeFormat();
        mThumbnailLength = mIfd1st.getJPEGInterchangeFormatLength();

      // skip forward to the target address
        skipLength = mStartOffset + offsetThumbnailData - mCurrentAddress;
        while(skipLength > 0) {
          long skip = skipLength;
          skipLength -= input.skip(skip);
        }
        mCurrentAddress = offsetThumbnailData + mStartOffset;

        // A zero or negative length leaves mThumbnailData null. A length above 0xffff cannot fit
        // inside one APP1 segment and is rejected before the array is allocated.
        if(mThumbnailLength > 0) {
          if(mThumbnailLength > APP_SEGMENT_MAX_LENGTH) {
            throw new IOException("invalid thumbnail length: " + mThumbnailLength);
          }
          mThumbnailData = new byte[mThumbnailLength];
          input.read(mThumbnailData, 0, mThumbnailLength);
          mCurrentAddress += mThumbnailLength;
        }
      }
    }

    public short getByteOrder(){
      return(mByteOrder);
    }

    /**
     * Returns the first tag with this ID, searching 0th, Exif, 1st, GPS and Interoperability in
     * that order; IDs are cast to short to match IDs stored from the file, so 0x8769 compares as a
     * negative short on both sides.
     */
    public Tag getTag(int tagId) {
      Tag retTag = null;

      if(mIfd0th != null) {
        retTag = mIfd0th.getTag((short)tagId);
      }
      if(mIfdExif != null && retTag == null) {
        retTag = mIfdExif.getTag((short)tagId);
      }
      if(mIfd1st != null && retTag == null) {
        retTag = mIfd1st.getTag((short)tagId);
      }
      if(mIfdGps != null && retTag == null) {
        retTag = mIfdGps.getTag((short)tagId);
      }
      if(mIfdInteroperability != null && retTag == null) {
        retTag = mIfdInteroperability.getTag((short)tagId);
      }

      return(retTag);
    }

    /**
     * Creates the target IFD on first use. A new Exif or GPS IFD also gets its pointer tag in the
     * 0th IFD with a zero placeholder, which setWriteData overwrites with the real offset.
     */
    private boolean addTag(int ifd_group, Tag tag) {
      boolean ret = false;

      switch(ifd_group) {
        case GROUP_0th_IFD:
          if(mIfd0th == null){
            mIfd0th = new IFD_0th();
            mIfd0th.setByteOrder(mByteOrder);
          }
          ret = mIfd0th.addTag(tag);
          break;

        case GROUP_EXIF_IFD:
          if(mIfdExif == null){
            mIfdExif = new IFD_Exif();
            mIfdExif.setByteOrder(mByteOrder);
            // The pointer tag is not found, so setTagValue looks up its spec (group 0th) and
            // re-enters addTag for the 0th IFD.
            setTagValue(TAG_ExifIFDPointer, new byte[IFD_VALUE_OFFSET_LENGTH]);
          }
          ret = mIfdExif.addTag(tag);
          break;

        case GROUP_GPS_IFD:
          if (mIfdGps == null) {
            mIfdGps = new IFD_GPS();
            mIfdGps.setByteOrder(mByteOrder);
            // Adds a zero-valued GPSInfoIFDPointer to the 0th IFD; a LONG with count 1 is 4 bytes,
            // and the 4-byte minimum keeps setValue from copying past the array.
            for(tagSpec spec : tagSpecDictionary) {
              if(spec.mTagId == TAG_GPSInfoIFDPointer) {
                Tag newTag = new Tag();
                int count = spec.mCount;
                int type = spec.mType;
                int size = Utility.getByteCount((short)type, count);
                if(size < 4) {
                  size = 4;
                }
                byte[] data = new byte[size];
                newTag.setValue((short)spec.mTagId, (short)type, count, mByteOrder, data);
                mIfd0th.addTag(newTag);
              }
            }
            // GPSVersionID is then set through the enclosing object's mApp1; its four bytes are
            // written in reverse order when the byte order is little-endian.
            byte[] data = new byte[4];
            if(mByteOrder == BYTE_ORDER_BIG_ENDIAN) {
              data[0] = 2;
              data[1] = 3;
              data[2] = 0;
              data[3] = 0;
            }
            else {
              data[0] = 0;
              data[1] = 0;
              data[2] = 3;
              data[3] = 2;
            }
            mApp1.setTagValue(TAG_GPSVersionID, data);
          }
          ret = mIfdGps.addTag(tag);
          break;

        case GROUP_1st_IFD:
          if(mIfd1st == null){
            mIfd1st = new IFD_1st();
            mIfd1st.setByteOrder(mByteOrder);
          }
          ret = mIfd1st.addTag(tag);
          break;
        default:
      }

      return(ret);
    }

    /**
     * An existing tag keeps its type and count, and changeValue rejects a value shorter than that.
     * A new tag needs a dictionary entry, otherwise the method returns false.
     */
    public boolean setTagValue(int tagId, byte[] value){
      Tag tag = getTag(tagId);
      if(tag != null) {
        return(tag.changeValue(value));
      }
      else {
        for(tagSpec spec : tagSpecDictionary) {
          if(spec.getTagID() == tagId) {
            Tag newTag = new Tag();
            int type = spec.getType();
            int count = spec.getCount();
            // Every COUNT_ANY entry in the dictionary is ASCII or UNDEFINED, so for them the
            // default branch applies and the count equals value.length; for example, "abc" plus
            // its terminator gives count 4.
            if(count == COUNT_ANY) {
              switch(type) {
                case IFD_TYPE_SHORT:
                  count = value.length / 2;
                  break;
                case IFD_TYPE_LONG:
                  count = value.length / 4;
                  break;
                case IFD_TYPE_RATIONAL:
                  count = value.length / 8;
                  break;
                case IFD_TYPE_SLONG:
                  count = value.length / 8;
                  break;
                case IFD_TYPE_SRATIONAL:
                  count = value.length / 16;
                  break;
                default:
                  count = value.length;
              }
            }

            newTag.setValue((short)tagId, (short)type, count, mByteOrder, value);
            return(addTag(spec.getGroupIFD(), newTag));
          }
        }
        return(false);
      }
    }

    /**
     * Searches 0th, Exif, 1st, then GPS, stopping at the first successful delete. When the Exif or
     * GPS IFD ends up empty, it drops the cached pointer and the IFD, then recursively deletes the
     * matching pointer tag from the 0th IFD.
     */
    private boolean deleteTag(short id) {
      boolean ret = false;
      if(mIfd0th != null) {
        ret = mIfd0th.deleteTag(id);
      }
      if(mIfdExif != null && ret == false) {
        ret = mIfdExif.deleteTag(id);
        if(mIfdExif.getTagSize() == 0) {
          mIfd0th.clearExifInfoTag();
          mIfdExif = null;
          deleteTag((short)TAG_ExifIFDPointer);
        }
      }
      if(mIfd1st != null && ret == false) {
        ret = mIfd1st.deleteTag(id);
      }
      if(mIfdGps != null && ret == false) {
        ret = mIfdGps.deleteTag(id);
        if(mIfdGps.getTagSize() == 0) {
          mIfd0th.clearGpsInfoTag();
          mIfdGps = null;
          deleteTag((short)TAG_GPSInfoIFDPointer);
        }
      }
      return(ret);
    }

    /**
     * Removes every tag not in the exclusion list. The Interoperability IFD is emptied completely,
     * the 1st IFD is always dropped (so no thumbnail is written afterwards), and empty GPS and
     * Exif IFDs are dropped as well.
     */
    private void clearAllTag(List<Short> exclusionTagList) {
      if(mIfd0th != null) {
        mIfd0th.clearAllTag(exclusionTagList);
      }
      if(mIfdInteroperability != null) {
        mIfdInteroperability.clearAllTag(null);
        if(mIfdInteroperability.getTagSize() == 0) {
          deleteTag((short)TAG_Interoperability);
          mIfdInteroperability = null;
        }
      }
      if(mIfd1st != null) {
        mIfd1st = null;
      }
      if(mIfdGps != null) {
        mIfdGps.clearAllTag(exclusionTagList);
        // With a single GPS tag left, GPSVersionID is deleted. If that was the survivor,
        // deleteTag's own empty check already nulls mIfdGps and removes its pointer, which is why
        // the next condition tests mIfdGps again.
        if(mIfdGps.getTagSize() == 1) {
          deleteTag((short)TAG_GPSVersionID);
        }
        if(mIfdGps != null && mIfdGps.getTagSize() == 0 && mIfd0th != null) {
          mIfd0th.clearGpsInfoTag();
          mIfdGps = null;
          deleteTag((short)TAG_GPSInfoIFDPointer);
        }
      }
      if(mIfdExif != null) {
        mIfdExif.clearAllTag(exclusionTagList);
       if(mIfdExif.getTagSize() == 0 && mIfd0th != null) {
         mIfd0th.clearExifInfoTag();
         mIfdExif = null;
       }
      }
    }

    /**
     * The value array must be large enough for the whole segment, and mIfd0th must exist. Sub-IFD
     * pointers are patched at the end because the positions of their value fields are known only
     * after the 0th and Exif IFDs have been written.
     */
    public boolean setWriteData(byte[] value) throws IOException {
      int sizeAddress;
      int offsetIfdExif = 0;
      int offsetGps = 0;
      int offsetInteroperability = 0;

    //FFE1
      Utility.setOrderInt16(BYTE_ORDER_BIG_ENDIAN, buffer, APP1_Marker);
      System.arraycopy(buffer, 0, value, mCurrentAddress, MarkerLength);
      mCurrentAddress += MarkerLength;
      // Remembers where the length field goes; it is filled in once the segment's end is known.
      sizeAddress = mCurrentAddress;
      mCurrentAddress += APP_FIELD_LENGTH;
      value[mCurrentAddress++] = 'E';
      value[mCurrentAddress++] = 'x';
      value[mCurrentAddress++] = 'i';
      value[mCurrentAddress++] = 'f';
      value[mCurrentAddress++] = 0;
      value[mCurrentAddress++] = 0;

      // From here on, mStartOffset is the TIFF header position, so every offset written below is
      // measured from it.
      mStartOffset = mCurrentAddress;

    //4d4d:MM
    //4949:II
      Utility.setOrderInt16(BYTE_ORDER_BIG_ENDIAN, buffer, mByteOrder);
      // Written big-endian so that "II" or "MM" appears as its two ASCII bytes in the output.
      System.arraycopy(buffer, 0, value, mCurrentAddress, MarkerLength);
      mCurrentAddress += MarkerLength;

    //0x002a MarkeLength(0x2)
      Utility.setOrderInt16(mByteOrder, buffer, (short)0x002a);
      System.arraycopy(buffer, 0, value, mCurrentAddress,  MarkerLength);
      mCurrentAddress += MarkerLength;

    //4byte :offset of the 0th IFD
      Utility.setOrderInt32(mByteOrder, buffer, 8); //only when write data.
      System.arraycopy(buffer, 0, value, mCurrentAddress, 4);
      mCurrentAddress += 4;

      mIfd0th.setOffsetAddress(mStartOffset, mCurrentAddress);
      mIfd0th.setWriteData(value);
      mCurrentAddress = mIfd0th.getOffsetAddress();

      if(mIfdExif != null) {
        // Each IFD starts where the previous one's out-of-line values ended; its relative offset
        // is kept for patching the pointer tag later.
        offsetIfdExif = mCurrentAddress - mStartOffset;
        mIfdExif.setOffsetAddress(mStartOffset, mCurrentAddress);
        mIfdExif.setWriteData(value);
        mCurrentAddress = mIfdExif.getOffsetAddress();
      }

      if(mIfdInteroperability != null) {
        offsetInteroperability = mCurrentAddress - mStartOffset;
        mIfdInteroperability.setOffsetAddress(mStartOffset, mCurrentAddress);
        mIfdInteroperability.setWriteData(value);
        mCurrentAddress = mIfdInteroperability.getOffsetAddress();
      }

      if(mIfdGps != null) {
        offsetGps = mCurrentAddress - mStartOffset;
        mIfdGps.setOffsetAddress(mStartOffset, mCurrentAddress);
        mIfdGps.setWriteData(value);
        mCurrentAddress = mIfdGps.getOffsetAddress();
      }

      int startThumbnailOffset = 0;
      if(mIfd1st != null) {
        mIfd1st.setOffsetAddress(mStartOffset, mCurrentAddress);
        mIfd1st.setWriteData(value);
        mCurrentAddress = mIfd1st.getOffsetAddress();

        // The thumbnail is placed right after the 1st IFD, and the value fields of the
        // JPEGInterchangeFormat and JPEGInterchangeFormatLength tags are overwritten with its new
        // offset and length. Both tags must exist in the 1st IFD.
        if(mThumbnailData != null) {
          startThumbnailOffset = mCurrentAddress - mStartOffset;
          System.arraycopy(mThumbnailData, 0, value, mCurrentAddress, mThumbnailLength);
          Utility.setOrderInt32(mByteOrder, buffer, startThumbnailOffset);
          System.arraycopy(buffer, 0, value, mIfd1st.getJPEGInterchangeFormatPosition(), 4);

          Utility.setOrderInt32(mByteOrder, buffer, mThumbnailLength);
          System.arraycopy(buffer, 0, value, mIfd1st.getJPEGInterchangeFormatLengthPosition(), 4);

          mCurrentAddress += mThumbnailLength;
        }

        // Links the 0th IFD's next-IFD field to the 1st IFD's position relative to the header.
        Utility.setOrderInt32(mByteOrder, buffer, mIfd1st.getIfdPosition());
        System.arraycopy(buffer, 0, value, mIfd0th.getNextIfdOffsetPosition(), 4);
      }

      // The segment starts at 2, after SOI, so its length, counted from the length field at 4, is
      // mCurrentAddress - 4; for example, an end at 1000 gives 996. The short cast keeps only 16
      // bits.
      Utility.setOrderInt16(BYTE_ORDER_BIG_ENDIAN, buffer, (short)(mCurrentAddress-4));
      System.arraycopy(buffer, 0, value, sizeAddress, APP_FIELD_LENGTH);

      //overwrite IFD address
      if(mIfdExif != null) {
        Utility.setOrderInt32(mByteOrder, buffer, offsetIfdExif);
        System.arraycopy(buffer, 0, value, mIfd0th.getExifInfoIfdTagOffsetPosition(), 4);
      }
      if(mIfdInteroperability != null) {
        Utility.setOrderInt32(mByteOrder, buffer, offsetInteroperability);
        System.arraycopy(buffer, 0, value, mIfdExif.getInteroperabilityTagPosition(), 4);
      }
      if(mIfdGps != null) {
        Utility.setOrderInt32(mByteOrder, buffer, offsetGps);
        System.arraycopy(buffer, 0, value, mIfd0th.getGpsInfoIfdTagOffsetPosition(), 4);
      }

      return(true);
    }
  }

  /**
   * Per-tag metadata used to create tags: the expected type, count (or COUNT_ANY), the IFD group,
   * and the requirement level.
   */
  private static class tagSpec {
    int mTagId;
    int mType;
    int mCount;//'-1' means that 'count' is 'ANY'
    int mGroupIFD;
    int mReqJpeg;

    int getTagID() {
      return(mTagId);
    }
    int getType() {
      return(mType);
    }
    int getCount() {
      return(mCount);
    }
    int getGroupIFD() {
      return(mGroupIFD);
    }
    tagSpec(int tagId, int type, int count, int group, int reqJpeg) {
      mTagId = tagId;
      mType = type;
      mCount = count;
      mGroupIFD = group;
      mReqJpeg = reqJpeg;
    }
  }

  /**
   * Only tags listed here can be created by setTagValue or setMandatoryTag; lookups scan it
   * linearly and return the first matching ID.
   */
  public static tagSpec tagSpecDictionary[] = {
    new tagSpec(TAG_ImageDescription, IFD_TYPE_ASCII, COUNT_ANY, GROUP_0th_IFD,REQUIRE_RECOMMENDED ),
    new tagSpec(TAG_Make, IFD_TYPE_ASCII, COUNT_ANY, GROUP_0th_IFD,REQUIRE_RECOMMENDED ),
    new tagSpec(TAG_Model, IFD_TYPE_ASCII, COUNT_ANY, GROUP_0th_IFD,REQUIRE_RECOMMENDED ),
    new tagSpec(TAG_Orientation, IFD_TYPE_SHORT, 1, GROUP_0th_IFD,REQUIRE_RECOMMENDED ),
    new tagSpec(TAG_XResolution, IFD_TYPE_RATIONAL, 1, GROUP_0th_IFD,REQUIRE_MANDATORY ),
    new tagSpec(TAG_YResolution, IFD_TYPE_RATIONAL, 1, GROUP_0th_IFD,REQUIRE_MANDATORY ),
    new tagSpec(TAG_ResolutionUnit, IFD_TYPE_SHORT, 1, GROUP_0th_IFD,REQUIRE_MANDATORY ),
    new tagSpec(TAG_DateTime, IFD_TYPE_ASCII, 20, GROUP_0th_IFD,REQUIRE_RECOMMENDED ),
    new tagSpec(TAG_YCbCrPositioning, IFD_TYPE_SHORT, 1, GROUP_0th_IFD,REQUIRE_MANDATORY ),
    new tagSpec(TAG_ExifIFDPointer, IFD_TYPE_LONG, 1, GROUP_0th_IFD,REQUIRE_MANDATORY ),
    new tagSpec(TAG_GPSInfoIFDPointer, IFD_TYPE_LONG, 1, GROUP_0th_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_ExifVersion, IFD_TYPE_UNDEFINED, 4, GROUP_EXIF_IFD,REQUIRE_MANDATORY ),
    new tagSpec(TAG_FlashpixVersion, IFD_TYPE_UNDEFINED, 4, GROUP_EXIF_IFD,REQUIRE_MANDATORY ),
    new tagSpec(TAG_ColorSpace, IFD_TYPE_SHORT, 1, GROUP_EXIF_IFD,REQUIRE_MANDATORY ),
    new tagSpec(TAG_ComponentsConfiguration, IFD_TYPE_UNDEFINED, 4, GROUP_EXIF_IFD,REQUIRE_MANDATORY ),
    new tagSpec(TAG_PixelXDimension, IFD_TYPE_LONG, 1, GROUP_EXIF_IFD,REQUIRE_MANDATORY ),
    new tagSpec(TAG_PixelYDimension, IFD_TYPE_LONG, 1, GROUP_EXIF_IFD,REQUIRE_MANDATORY ),
    new tagSpec(TAG_DateTimeOriginal, IFD_TYPE_ASCII, 20, GROUP_EXIF_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_Interoperability, IFD_TYPE_LONG, 1, GROUP_EXIF_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSVersionID, IFD_TYPE_BYTE, 4, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSLatitudeRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSLatitude, IFD_TYPE_RATIONAL, 3, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSLongitudeRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSLongitude, IFD_TYPE_RATIONAL, 3, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSAltitudeRef, IFD_TYPE_BYTE, 1, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSAltitude, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSTimeStamp, IFD_TYPE_RATIONAL, 3, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSSatellites, IFD_TYPE_ASCII, COUNT_ANY, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSStatus, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSMeasureMode, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSDOP, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSSpeedRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSSpeed, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSTrackRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSTrack, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSImgDirectionRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSImgDirection, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSMapDatum, IFD_TYPE_ASCII, COUNT_ANY, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSDestLatitudeRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSDestLatitude, IFD_TYPE_RATIONAL, 3, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSDestLongitudeRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSDestLongitude, IFD_TYPE_RATIONAL, 3, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSDestBearingRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSDestBearing, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSDestDistanceRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSDestDistance, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSProcessingMethod, IFD_TYPE_UNDEFINED, COUNT_ANY, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSAreaInformation, IFD_TYPE_UNDEFINED, COUNT_ANY, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSDateStamp, IFD_TYPE_ASCII, 11, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSDifferential, IFD_TYPE_SHORT, 1, GROUP_GPS_IFD,REQUIRE_OPTIONAL ),
    new tagSpec(TAG_GPSHPositioningError, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD,REQUIRE_OPTIONAL )
  };

  static class Utility {
  //byteOrder:defined Exif TIFF byteOrder
    static int getOrderInt32(short byteOrder, byte[] bytes) {
      if(byteOrder == BYTE_ORDER_LITTLE_ENDIAN) {
        return(((bytes[3] << 24) & 0xff000000)
          | ((bytes[2] << 16) & 0x00ff0000)
          | ((bytes[1] << 8 ) & 0x0000ff00)
          | ((bytes[0] << 0 ) & 0x000000ff));
      }
      else {
        return(((bytes[0] << 24) & 0xff000000)
          | ((bytes[1] << 16) & 0x00ff0000)
          | ((bytes[2] << 8) & 0x0000ff00)
          | ((bytes[3] << 0) & 0x000000ff));
      }
    }

    /**
     * Example: FF D8 read big-endian gives (short)0xffd8, which is -40.
     */
    static short getOrderInt16(short byteOrder, byte[] bytes) {
      if(byteOrder == BYTE_ORDER_LITTLE_ENDIAN) {
        return((short)(((bytes[1] << 8) & 0xff00)
          | (bytes[0] & 0x00ff)));
      }
      else {
        return((short)(((bytes[0] << 8) & 0xff00)
          | (bytes[1] & 0x00ff)));
      }
    }

    /**
     * Writes into bytes[0..3] and returns false without writing if the array is shorter than 4.
     * Example: 8 big-endian becomes 00 00 00 08.
     */
    static boolean setOrderInt32(short byteOrder, byte[] bytes, int param) {
      if (bytes.length < 4) {
        return(false);
      }

      if(byteOrder == BYTE_ORDER_LITTLE_ENDIAN) {
        bytes[3] = (byte)((param & 0xff000000) >> 24);
        bytes[2] = (byte)((param & 0x00ff0000) >> 16);
        bytes[1] = (byte)((param & 0x0000ff00) >> 8);
        bytes[0] = (byte)((param & 0x000000ff) >> 0);
      }
      else {
        bytes[0] = (byte)((param & 0xff000000) >> 24);
        bytes[1] = (byte)((param & 0x00ff0000) >> 16);
        bytes[2] = (byte)((param & 0x0000ff00) >> 8);
        bytes[3] = (byte)((param & 0x000000ff) >> 0);
      }

      return(true);
    }

    public static boolean setOrderInt16(short byteOrder, byte[] bytes, short param) {
      if (bytes.length < 2) {
        return(false);
      }

      if(byteOrder == BYTE_ORDER_LITTLE_ENDIAN) {
        bytes[1] = (byte)((param & 0xff00) >> 8);
        bytes[0] = (byte)((param & 0x00ff) >> 0);
      }
      else {
        bytes[0] = (byte)((param & 0xff00) >> 8);
        bytes[1] = (byte)((param & 0x00ff) >> 0);
      }
      return(true);
    }

    /**
     * Numerator in bytes 0..3 and denominator in 4..7, each in the given order. Example: 72/1
     * big-endian is 00 00 00 48 00 00 00 01.
     */
    public static boolean setOrderRational(short byteOrder, byte[] bytes, int paramNumerator, int paramDenominator) {
      if (bytes.length < 8) {
        return(false);
      }

      int offset = 0;
      if(byteOrder == BYTE_ORDER_LITTLE_ENDIAN) {
        bytes[offset + 3] = (byte)((paramNumerator & 0xff000000) >> 24);
        bytes[offset + 2] = (byte)((paramNumerator & 0x00ff0000) >> 16);
        bytes[offset + 1] = (byte)((paramNumerator & 0x0000ff00) >> 8);
        bytes[offset + 0] = (byte)((paramNumerator & 0x000000ff) >> 0);
        offset = 4;
        bytes[offset + 3] = (byte)((paramDenominator & 0xff000000) >> 24);
        bytes[offset + 2] = (byte)((paramDenominator & 0x00ff0000) >> 16);
        bytes[offset + 1] = (byte)((paramDenominator & 0x0000ff00) >> 8);
        bytes[offset + 0] = (byte)((paramDenominator & 0x000000ff) >> 0);
      }
      else {
        bytes[offset + 0] = (byte)((paramNumerator & 0xff000000) >> 24);
        bytes[offset + 1] = (byte)((paramNumerator & 0x00ff0000) >> 16);
        bytes[offset + 2] = (byte)((paramNumerator & 0x0000ff00) >> 8);
        bytes[offset + 3] = (byte)((paramNumerator & 0x000000ff) >> 0);
        offset = 4;
        bytes[offset + 0] = (byte)((paramDenominator & 0xff000000) >> 24);
        bytes[offset + 1] = (byte)((paramDenominator & 0x00ff0000) >> 16);
        bytes[offset + 2] = (byte)((paramDenominator & 0x0000ff00) >> 8);
        bytes[offset + 3] = (byte)((paramDenominator & 0x000000ff) >> 0);
      }

      return(true);
    }

    public static tagSpec getTagSpec(int tagID) {
      for(tagSpec spec : tagSpecDictionary) {
        if(spec.getTagID() == tagID) {
          return(spec);
        }
      }
      return(null);
    }

    /**
     * Example: RATIONAL with count 3 gives 24 bytes, more than the 4-byte value field, so the
     * value is stored out of line. Unknown types count 1 byte per element.
     */
    public static int getByteCount(short type, int count) {
      int size = 0;
      switch(type) {
        case IFD_TYPE_SHORT:
          size = (2 * count);
          break;
        case IFD_TYPE_LONG:
          size = (4 * count);
          break;
        case IFD_TYPE_RATIONAL:
          size = (8 * count);
          break;
        case IFD_TYPE_BYTE:
          size = (1 * count);
          break;
        case IFD_TYPE_ASCII:
          size = (1 * count);
          break;
        case IFD_TYPE_UNDEFINED:
          size = (1 * count);
          break;
        case IFD_TYPE_SLONG:
          size = (4 * count);
          break;
        case IFD_TYPE_SRATIONAL:
          size = (8 * count);
          break;
        default:
          size = (1 * count);
          break;
      }
      return(size);
    }

  }

  /**
   * One IFD entry. mOffset is the absolute position of its 4-byte value/offset field in the output
   * buffer, recorded during IFD.setWriteData.
   */
  private class Tag {
    short mId = 0;
    short mType = 0;
    int mCount = 0;
    byte[] mValue;
    short mByteOrder = 0;
    int mOffset = 0;

    public void setId(short id) {
      mId = id;
    }
    public short getId() {
      return(mId);
    }
    public void setType(short type) {
      mType = type;
    }
    public short getType() {
      return(mType);
    }
    public void setCount(int count) {
      mCount = count;
    }
    public int getCount() {
      return(mCount);
    }
    public void setOffset(int offset) {
      mOffset = offset;
    }
    public int getOffset() {
      return(mOffset);
    }
    /**
     * Values of up to 4 bytes are kept in a 4-byte array, zero-padded and copied from at most 4
     * source bytes. Larger values get an array of exactly the byte size, and the source must hold
     * that many bytes.
     */
    public void setValue(short id, short type, int count, short byteOrder, byte[] value) {
      mId = id;
      mType = type;
      mCount = count;
      mByteOrder = byteOrder;
      int size = Utility.getByteCount(type, count);
      if(size > 4) {
        mValue = new byte[size];
        System.arraycopy(value, 0, mValue, 0, size);
      }
      else {
        mValue = new byte[IFD_VALUE_OFFSET_LENGTH];
        System.arraycopy(value, 0, mValue, 0, Math.min(value.length, IFD_VALUE_OFFSET_LENGTH));
      }
    }
    public byte[] getValue() {
      return(mValue);
    }
    /**
     * The id, type and count stay as they are. Example: a RATIONAL with count 1 needs 8 bytes, so
     * a 16-byte buffer is accepted and a 4-byte one returns false.
     */
    public boolean changeValue(byte[] value) {
      boolean ret = false;
      int size = Utility.getByteCount(mType, mCount);
      if(value.length >= size) {
        setValue(mId, mType, mCount, mByteOrder, value);
        ret = true;
      }
      return(ret);
    }

    String getValueString() {
      switch(mType) {
        case IFD_TYPE_SHORT:
          break;
        case IFD_TYPE_LONG:
          break;
        case IFD_TYPE_RATIONAL:
          break;
        case IFD_TYPE_BYTE:
          break;
        default:
      }
      return(null);
    }

    /**
     * Decodes the first four bytes in the tag's byte order; used to read the pointer and thumbnail
     * offset and length tags.
     */
    int getValueInt32() {
      return(Utility.getOrderInt32(mByteOrder, mValue));
    }
  }

  /**
   * mOffsetAddress is the running absolute position during load or write, and mIfdPosition is the
   * IFD start relative to the TIFF header. addTag keeps mTagList sorted by unsigned tag ID.
   */
  private class IFD {
    private short mByteOrder = BYTE_ORDER_BIG_ENDIAN;
    private int mEntryNumber = 0;
    private int mStartOffset = 0;
    private int mOffsetAddress = 0;
    private int mNextIfdOffset = 0;

    private int mIfdPosition = 0;
    private int mNextIfdOffsetPositon = 0;

    final int BUFFER_SIZE = 1024;
    byte[] buffer = new byte[BUFFER_SIZE];

    private List<Tag> mTagList;

    /**
     * Must be called before load or setWriteData. Example: base 12 and offset 20 give an IFD
     * position of 8.
     */
    public void setOffsetAddress(int base, int offset) {
      mStartOffset = base;
      mOffsetAddress = offset;
      mIfdPosition = offset - base;
    }

    public int getOffsetAddress() {
      return(mOffsetAddress);
    }

    void setByteOrder(short byteOrder){
      mByteOrder = byteOrder;
    }


    public int getNextIfdOffset() {
      return(mNextIfdOffset);
    }

    public int getNextIfdOffsetPosition() {
      return(mNextIfdOffsetPositon);
    }

    public int getIfdPosition() {
      return(mIfdPosition);
    }

    /**
     * Masking with 0xffff sorts IDs as unsigned, because 0x8769 is negative as a short. Example:
     * adding 0x0112 to [0x010f, 0x8769] inserts it at index 1. A duplicate ID goes after existing
     * entries with that ID.
     */
    public boolean addTag(Tag tag) {
      if(mTagList == null) {
        mTagList = new ArrayList<Tag>();
      }
      for(int i = 0; i < mTagList.size(); i++){
        if((tag.getId() & 0xffff ) < (mTagList.get(i).getId() & 0xffff)){
          mTagList.add(i, tag);
          return(true);
        }
      }
      return(mTagList.add(tag));
    }

    /**
     * Removes only the first tag with this ID; returns false when none matches.
     */
    public boolean deleteTag(short tagId) {
      boolean ret = false;

      for(Tag tag : mTagList) {
        if(tag.mId == tagId) {
          ret = mTagList.remove(tag);
          break;
        }
      }
      return(ret);
    }

    /**
     * A null list removes every tag; otherwise tags whose IDs are in the list survive. The result
     * is always true.
     */
    public boolean clearAllTag(List<Short> exclusionTagId) {
      boolean ret = true;

      for(Iterator<Tag> i = mTagList.iterator(); i.hasNext(); ) {
        Tag tag = i.next();
        if(exclusionTagId != null) {
          if(!exclusionTagId.contains(tag.mId)){
            i.remove();
          }
        }
        else {
          i.remove();
        }
      }
      return(ret);
    }

    public int getTagSize() {
      return (mTagList.size());
    }

    /**
     * Expects the stream at the IFD's first byte. Entries are read in sequence, and values larger
     * than 4 bytes are fetched from their offset and the stream is then returned to the entry
     * list.
     */
    public void load(InputStream input) throws IOException {
    //2byte:entry number
      input.read(buffer, 0, IFD_ENTRY_NUMBER_LENGTH);
      mEntryNumber = Utility.getOrderInt16(mByteOrder, buffer);
      mOffsetAddress += IFD_ENTRY_NUMBER_LENGTH;

      for(int i = 0; i < mEntryNumber; i++) {
        Tag tag = new Tag();
        short type = 0;
        int count = 0;
        short id = 0;

      //12byte *mEntryNumber
      //2byte:tag ID
        input.read(buffer, 0, IFD_TAG_ID_LENGTH);
        id = Utility.getOrderInt16(mByteOrder, buffer);

      //2byte:data type
        input.read(buffer, 0, IFD_TYPE_LENGTH);
        type = Utility.getOrderInt16(mByteOrder, buffer);

      //4byte:count
        input.read(buffer, 0, IFD_COUNT_LENGTH);
        count = Utility.getOrderInt32(mByteOrder, buffer);

      //4byte:pointer or value
        input.read(buffer, 0, IFD_VALUE_OFFSET_LENGTH);

        mOffsetAddress += 12; //one entry

        //MakerNote is not kept
        if(id == (short)TAG_MakerNote) {
          continue;
        }

        int size = Utility.getByteCount(type, count);
        // Values of up to 4 bytes are taken from the 4 bytes just read into buffer. Larger values
        // up to 1024 bytes reuse buffer too, which is safe because setValue copies the bytes
        // immediately.
        byte[] valueData = buffer;
        if(size > 4) {
          if(size > APP_SEGMENT_MAX_LENGTH) {
            throw new IOException("invalid tag value size: " + size);
          }
          if(size > buffer.length) {
            valueData = new byte[size];
          }
        // read the value at its offset, then return to the entry list
          int skipLength = mStartOffset + Utility.getOrderInt32(mByteOrder, buffer) - mOffsetAddress;
          // The mark and reset bring the stream back to the next entry, so the entries stay in
          // sequence wherever their values lie.
          input.mark(0);
          while(skipLength > 0) {
            long skip = skipLength;
            skipLength -= input.skip(skip);
          }
          input.read(valueData, 0, size);
          input.reset();
        }
        tag.setValue(id, type, count, mByteOrder, valueData);
        addTag(tag);
      }

    //4Byte:next ifd offset address
      input.read(buffer, 0, 4);
      // Relative to the TIFF header; zero means no further IFD.
      mNextIfdOffset = Utility.getOrderInt32(mByteOrder, buffer);
      mOffsetAddress += 4; //increment forth field.
    }

    public Tag getTag(short id) {
      if(mTagList != null) {
        for(Tag tag : mTagList) {
          if(tag.getId() == id) {
            return(tag);
          }
        }
      }
      return(null);
    }

    public boolean isContentTag(short tagId) {
      return(getTag(tagId) != null);
    }

    /**
     * Writes the entry count, then the entries in list order with inline values. Larger values are
     * written after the next-IFD field, and each entry is patched with its value's relative
     * offset. Example: an IFD at 20 with 3 entries has its next field at 58 and its first
     * out-of-line value at 62.
     */
    public boolean setWriteData(byte[] value) throws IOException {
      List<Tag> offsetTag = new ArrayList<Tag>();

      // mTagList must be non-null here; the count is cast to a 2-byte short.
      Utility.setOrderInt16(mByteOrder, buffer, (short)mTagList.size());
      System.arraycopy(buffer, 0, value, mOffsetAddress, IFD_ENTRY_NUMBER_LENGTH);
      mOffsetAddress += IFD_ENTRY_NUMBER_LENGTH;

      for(Tag tag : mTagList) {
        short id,type;
        int count;

      //12byte *mEntryNumber
      //2byte:tag ID
        id = tag.getId();
        Utility.setOrderInt16(mByteOrder, buffer, id);
        System.arraycopy(buffer, 0, value, mOffsetAddress, IFD_TAG_ID_LENGTH);
        mOffsetAddress += IFD_TAG_ID_LENGTH;

      //2byte:data type
        type = tag.getType();
        Utility.setOrderInt16(mByteOrder, buffer, type);
        System.arraycopy(buffer, 0, value, mOffsetAddress, IFD_TYPE_LENGTH);
        mOffsetAddress += IFD_TYPE_LENGTH;

      //4byte:count
        count = tag.getCount();
        Utility.setOrderInt32(mByteOrder, buffer, count);
        System.arraycopy(buffer, 0, value, mOffsetAddress, IFD_COUNT_LENGTH);
        mOffsetAddress += IFD_COUNT_LENGTH;

      //4byte:pointer or value
        tag.setOffset(mOffsetAddress);

        int size = Utility.getByteCount(type, count);

        if(size > 4) {
          offsetTag.add(tag);
        }
        else {
          byte[] param = tag.getValue();
          System.arraycopy(param, 0, value, mOffsetAddress, param.length);
        }
        mOffsetAddress += 4; //increment forth field.
      }

    //4Byte:next ifd offset address
      mNextIfdOffsetPositon = mOffsetAddress;
      mOffsetAddress += IFD_NEXT_IFD_OFFSET_LENGTH;

      for(Tag tag : offsetTag) {
        byte[] param = tag.getValue();
        System.arraycopy(param, 0, value, mOffsetAddress, param.length);
        int offsetValue = mOffsetAddress - mStartOffset;
        Utility.setOrderInt32(mByteOrder, buffer, offsetValue);
        System.arraycopy(buffer, 0, value, tag.getOffset(), 4);

        mOffsetAddress += param.length;
      }

      return(true);
    }
  }

  /**
   * Caches the ExifIFDPointer and GPSInfoIFDPointer tags and their decoded values, refreshed after
   * load and after write; after a write, the cached tags give the output positions that APP1
   * patches.
   */
  private class IFD_0th extends IFD {
    Tag mGpsInfoTag;
    int mGpsInfoTagVal;
    Tag mExifInfoTag;
    int mExifInfoTagVal;

    /**
     * A decoded pointer value of zero, including after clearGpsInfoTag, counts as no GPS IFD.
     */
    public boolean isGpsIfd() {
      boolean ret = false;
      if(mGpsInfoTagVal != 0) {
        ret = true;
      }
      return(ret);
    }

    public int getGpsInfoIfdPointer() {
      return(mGpsInfoTagVal);
    }

    public int getExifInfoIfdPointer() {
      return(mExifInfoTagVal);
    }

    public int getGpsInfoIfdTagOffsetPosition() {
      return(mGpsInfoTag.getOffset());
    }

    public int getExifInfoIfdTagOffsetPosition() {
      return(mExifInfoTag.getOffset());
    }

    private void setInfoTag() {
      mGpsInfoTag = super.getTag((short)TAG_GPSInfoIFDPointer);
      if(mGpsInfoTag != null) {
        mGpsInfoTagVal = mGpsInfoTag.getValueInt32();
      }
      mExifInfoTag = super.getTag((short)TAG_ExifIFDPointer);
      if(mExifInfoTag != null) {
        mExifInfoTagVal = mExifInfoTag.getValueInt32();
      }
    }

    /**
     * These reset only the cache; the pointer tags themselves stay in the tag list until deleted.
     */
    private void clearGpsInfoTag() {
      mGpsInfoTag = null;
      mGpsInfoTagVal = 0;
    }

    private void clearExifInfoTag() {
      mExifInfoTag = null;
      mExifInfoTagVal = 0;
    }

    @Override
    public void load(InputStream input) throws IOException {
      super.load(input);
      setInfoTag();
    }

    @Override
    public boolean setWriteData(byte[] value) throws IOException {
      boolean ret = super.setWriteData(value);
      setInfoTag();
      return(ret);
    }
  }

  /**
   * Caches the Interoperability pointer tag, refreshed after load; APP1 uses its recorded offset
   * to patch the pointer when writing.
   */
  private class IFD_Exif extends IFD {
    Tag mInteroperabilityTag;//TAG_Interoperability
    int mInteroperabilityTagVal;//TAG_Interoperability

    public boolean isInteropeabilityIfd() {
      return(mInteroperabilityTagVal != 0);
    }

    public int getInteroperabilityIfdPointer() {
      return(mInteroperabilityTagVal);
    }

    public int getInteroperabilityTagPosition() {
      return(mInteroperabilityTag.getOffset());
    }

    private void setInfoTag() {
      mInteroperabilityTag = super.getTag((short)TAG_Interoperability);
      if(mInteroperabilityTag != null) {
        mInteroperabilityTagVal = mInteroperabilityTag.getValueInt32();
      }
    }

    @Override
    public void load(InputStream input) throws IOException {
      super.load(input);
      setInfoTag();
    }
  }

  /**
   * Adds no behaviour; it exists as a separate type for the GPS group.
   */
  private class IFD_GPS extends IFD {
  }

  /**
   * Caches the thumbnail offset and length tags after load, so APP1 can read the thumbnail and
   * later patch both fields.
   */
  private class IFD_1st extends IFD {
    Tag mJPEGInterchangeFormatTag;// 0x0201
    int mJPEGInterchangeFormat = 0;// 0x0201
    Tag mJPEGInterchangeFormatLengthTag;// 0x0202
    int mJPEGInterchangeFormatLength = 0; // 0x0202

    public int getJPEGInterchangeFormat() {
      return(mJPEGInterchangeFormat);
    }

    public int getJPEGInterchangeFormatLength() {
      return(mJPEGInterchangeFormatLength);
    }

    public int getJPEGInterchangeFormatPosition() {
      return(mJPEGInterchangeFormatTag.getOffset());
    }

    public int getJPEGInterchangeFormatLengthPosition() {
      return(mJPEGInterchangeFormatLengthTag.getOffset());
    }

    private void setThumbTag() {
      mJPEGInterchangeFormatTag = super.getTag((short)TAG_JPEGInterchangeFormat);
      if(mJPEGInterchangeFormatTag != null) {
        mJPEGInterchangeFormat = mJPEGInterchangeFormatTag.getValueInt32();
      }
      mJPEGInterchangeFormatLengthTag = super.getTag((short)TAG_JPEGInterchangeFormatLength);
      if(mJPEGInterchangeFormatLengthTag != null) {
        mJPEGInterchangeFormatLength = mJPEGInterchangeFormatLengthTag.getValueInt32();
      }
    }

    @Override
    public void load(InputStream input) throws IOException {
      super.load(input);
      setThumbTag();
    }
  }

  public void clearInfo() {
    mApp1 = null;
    mInputStreamCuttingPosition = -1;
    mInputFilePath = null;
  }

  /**
   * Returns true only when an Exif APP1 was parsed, which also requires readTag. Otherwise the
   * APP1 is skipped like the other APPn segments. pos tracks the absolute number of bytes
   * consumed.
   */
  public boolean loadExifInfo(String filePath, boolean readTag) throws IOException {
    BufferedInputStream input = new BufferedInputStream(new FileInputStream(filePath), 64 * 1024);
    boolean stopLoad = false;
    boolean retSetInfo = false;
    int size = 8 * 1024;
    byte[] buffer = new byte[size];

    clearInfo();
    int pos = 0;
    mInputFilePath = filePath;

    while(input.read(buffer, 0, MarkerLength) > 0 && !stopLoad) {
      pos += MarkerLength;
      short marker = Utility.getOrderInt16(BYTE_ORDER_BIG_ENDIAN, buffer);
      switch(marker) {

        case SOI_Marker:
          break;

        //stop when SOF0 found
        case SOF_Marker://FFC0
          stopLoad = true;
          // The cutting position is the marker's own start, so the writer copies the original from
          // this marker on. Example: SOF0 at 300 leaves pos at 302 and gives 300.
          mInputStreamCuttingPosition = pos - MarkerLength;
          break;

        case DHT_Marker://FFC4
          stopLoad = true;
          mInputStreamCuttingPosition = pos - MarkerLength;
          break;

        case APP0_Marker://FFE0
          input.read(buffer, 0, APP_FIELD_LENGTH);
          // Masked to read the length as unsigned. Example: APP0 at 2 with length 16 gives pos 4,
          // a cutting position of 20, and a skip of 14 bytes.
          int skipAppField = (Utility.getOrderInt16(BYTE_ORDER_BIG_ENDIAN, buffer) & 0xffff);
          mInputStreamCuttingPosition = pos + skipAppField;
          int skipLength = skipAppField - APP_FIELD_LENGTH;//-2:Length field
          while(skipLength > 0) {
            long skip = skipLength;
            skipLength -= input.skip(skip);
          }
          pos = mInputStreamCuttingPosition;
          break;

        case APP1_Marker://FFE1
          input.read(buffer, 0, APP_FIELD_LENGTH);
          int app1_field = (Utility.getOrderInt16(BYTE_ORDER_BIG_ENDIAN, buffer) & 0xffff);

          input.read(buffer, 0, APP1_EXIF_CODE_LENGTH + APP1_PAD_LENGTH);
          // Compares only the first four of the six bytes read, "Exif"; the two zero bytes are
          // consumed but not checked.
          String exifCode = new String(buffer, 0, APP1_EXIF_CODE_LENGTH - 1);
          pos += (APP_FIELD_LENGTH + APP1_EXIF_CODE_LENGTH + APP1_PAD_LENGTH);

          // This is the end of the APP1 segment: pos minus the 8 bytes already read plus the
          // length field value.
          mInputStreamCuttingPosition = pos + app1_field - APP_FIELD_LENGTH - APP1_EXIF_CODE_LENGTH - APP1_PAD_LENGTH;

          if(exifCode.equals(APP1.CODE_EXIF) && readTag) {
            stopLoad = true;
            retSetInfo = true;
            mApp1 = new APP1();
            // pos now points at the TIFF header, so every APP1 address is an absolute file
            // position.
            mApp1.setCurrentAddress(pos);
            mApp1.load(input);

          } else {
            skipLength = mInputStreamCuttingPosition - pos;
            while(skipLength > 0) {
              long skip = skipLength;
              skipLength -= input.skip(skip);
            }
            pos = mInputStreamCuttingPosition;
          }
          break;

        case EOI_Marker:
          break;

        case SOS_Marker:
          stopLoad = true;
          // APP_FIELD_LENGTH equals MarkerLength, so this is also the SOS marker's start.
          mInputStreamCuttingPosition = pos - APP_FIELD_LENGTH;
          break;

        case APP2_Marker:
        case APP3_Marker:
        case APP4_Marker:
        case APP5_Marker:
        case APP6_Marker:
        case APP7_Marker:
        case APP8_Marker:
        case APP9_Marker:
        case APP10_Marker:
        case APP11_Marker:
        case APP12_Marker:
        case APP13_Marker:
        case APP14_Marker:
        case APP15_Marker://FFEF
       //DATA field
          input.read(buffer, 0, APP_FIELD_LENGTH);
          int skipField = (Utility.getOrderInt16(BYTE_ORDER_BIG_ENDIAN, buffer) & 0xffff);
          mInputStreamCuttingPosition = pos + skipField;
          skipLength = skipField - APP_FIELD_LENGTH;//-2:Length field
          while(skipLength > 0) {
            long skip = skipLength;
            skipLength -= input.skip(skip);
          }
          pos = mInputStreamCuttingPosition;
          break;

        case DQT_Marker:
          stopLoad = true;
          mInputStreamCuttingPosition = pos - MarkerLength;
          break;

        case DRI_Marker:
          stopLoad = true;
          mInputStreamCuttingPosition = pos - MarkerLength;
          break;

        // Any other 2-byte word is ignored and the scan continues with the next two bytes, without
        // skipping a segment body.
        default:
          break;

      }
    }
    input.close();

    return(retSetInfo);
  }

  /**
   * Creates an empty big-endian APP1 when nothing was loaded, so a tag can be set without a prior
   * load.
   */
  public boolean setExifInfo(int tagId, byte[] value) {
    if(mApp1 == null) {
      createApp1();
    }
    return(mApp1.setTagValue(tagId, value));
  }

  /**
   * Only ASCII and UNDEFINED specs are handled; other types and unknown IDs return false. ASCII
   * values get a terminating zero, so "abc" becomes the 4 bytes a, b, c, 0.
   */
  public boolean setExifInfo(int tagId, String value) {
    boolean res = false;
    tagSpec spec = Utility.getTagSpec(tagId);
    if(spec == null) {
      return(res);
    }
    if(spec.mType == IFD_TYPE_ASCII) {
      byte[] buffer = new byte[value.length()+1];
      System.arraycopy(value.getBytes(), 0, buffer, 0, value.length());
      buffer[value.length()] = 0;
      res = setExifInfo(tagId, buffer);
    }
    else if(spec.mType == IFD_TYPE_UNDEFINED) {
      byte[] buffer = new byte[value.length()];
      System.arraycopy(value.getBytes(), 0, buffer, 0, value.length());
      res = setExifInfo(tagId, buffer);
    }

    return(res);
  }

  public Tag getExifInfo(int tagId) {
    if(mApp1 != null) {
      return(mApp1.getTag(tagId));
    }
    else {
      return(null);
    }
  }

  /**
   * The new APP1 and its 0th IFD both default to big-endian byte order.
   */
  private void createApp1() {
    mApp1 = new APP1();
    mApp1.mIfd0th = new IFD_0th();
  }

  /**
   * The header part, SOI plus the new APP1, is built in a 64 KiB array. Example: an original APP1
   * ending at 4100 and a new one ending at 900 gives a skip of 4098 bytes after SOI, then the rest
   * of the file is copied.
   */
  public boolean writeExifInfo(String filePath) throws IOException {
    if(mInputFilePath == null) {
      return(false);
    }
    File file = new File(filePath);
    file.createNewFile();
    FileOutputStream write = new FileOutputStream(file);

    FileInputStream readOrg = new FileInputStream(mInputFilePath);
    int size = 1024;
    byte[] buffer = new byte[size];
    byte[] data = new byte[64 * 1024];
    int len = 0;
    int startPos = 0;

    readOrg.read(buffer, 0, APP_FIELD_LENGTH);//read FFD8 SOI
    System.arraycopy(buffer, 0, data, 0, APP_FIELD_LENGTH);
    len += APP_FIELD_LENGTH;

    boolean retSetInfo = false;
    int readRemainSize = 0;
    if(mApp1 != null) {
      // Starting at 2 places the new APP1 right after SOI, which the length calculation in
      // APP1.setWriteData depends on.
      mApp1.setCurrentAddress(len);
      retSetInfo = mApp1.setWriteData(data);
      len = mApp1.getCurrentAddress();
      if(mInputStreamCuttingPosition != -1) {
        readRemainSize = mInputStreamCuttingPosition;
      }
    }

    write.write(data, startPos, len - startPos);

    // Without an APP1, readRemainSize is 0, nothing is skipped, and the whole original after SOI
    // is copied.
    int skipLength = readRemainSize - 2;//SOI already read
    while(skipLength > 0) {
      long skip = skipLength;
      skipLength -= readOrg.skip(skip);
    }

    int readSize = 0;
    while ((readSize =readOrg.read(buffer)) != -1) {
      write.write(buffer, 0, readSize);
    }

    readOrg.close();
    write.close();

    return(retSetInfo);
  }

  /**
   * Adds a zero-valued tag for each REQUIRE_MANDATORY spec missing from the 0th or Exif IFD, then
   * writes defaults: 72/1 for both resolutions, 2 for ResolutionUnit, and 1 for YCbCrPositioning
   * and ColorSpace.
   */
  public void setMandatoryTag() {
    if(mApp1 == null) {
      createApp1();
    }
    if(mApp1.mIfd0th == null) {
      mApp1.mIfd0th = new IFD_0th();
      mApp1.mIfd0th.setByteOrder(mApp1.getByteOrder());
    }
    if(mApp1.mIfdExif == null) {
      mApp1.mIfdExif = new IFD_Exif();
      mApp1.mIfdExif.setByteOrder(mApp1.getByteOrder());
    }

    mApp1.mStartOffset = 8 ;

    for(tagSpec spec : tagSpecDictionary) {
      if(spec.mReqJpeg == REQUIRE_MANDATORY) {
        Tag newTag = new Tag();
        int count = spec.mCount;
        int type = spec.mType;
        if(count == COUNT_ANY) {
          count = 1;
        }
        int size = Utility.getByteCount((short)type, count);
        if(size < 4) {
          size = 4;
        }
        byte[] data = new byte[size];

        // The ExifIFDPointer is added with a zero value; setWriteData overwrites it with the real
        // offset.
        newTag.setValue((short)spec.mTagId, (short)type, count, mApp1.getByteOrder(), data);
      switch(spec.mGroupIFD) {
        case GROUP_0th_IFD:
          if(!mApp1.mIfd0th.isContentTag((short)spec.mTagId)) {
            mApp1.mIfd0th.addTag(newTag);
          }
          break;
        case GROUP_EXIF_IFD:
          if(!mApp1.mIfdExif.isContentTag((short)spec.mTagId)) {
            mApp1.mIfdExif.addTag(newTag);
          }
          break;
        default:
      }
     }
    }
    Tag tag  = mApp1.getTag(TAG_XResolution);
    // The rational takes bytes 0..7 of this buffer, which meets changeValue's 8-byte minimum for
    // RATIONAL with count 1.
    int length = 16;
    byte[] buffer = new byte[length];
    Utility.setOrderRational(mApp1.getByteOrder(), buffer, 72, 1);
    tag.changeValue(buffer);
    tag  = mApp1.getTag(TAG_YResolution);
    tag.changeValue(buffer);
    tag = mApp1.getTag(TAG_ResolutionUnit);
    buffer = new byte[4];
    // The SHORT value sits in the first two bytes of a 4-byte buffer, which matches the inline
    // layout.
    Utility.setOrderInt16(mApp1.getByteOrder(), buffer, (short)0x0002);
    tag.changeValue(buffer);
    tag = mApp1.getTag(TAG_YCbCrPositioning);
    buffer = new byte[4];
    Utility.setOrderInt16(mApp1.getByteOrder(), buffer, (short)0x0001);
    tag.changeValue(buffer);
    // An empty array is shorter than the 4 bytes these UNDEFINED tags need, so changeValue returns
    // false and the zero value set above stays.
    tag = mApp1.getTag(TAG_ExifVersion);
    buffer = new byte[]{};
    tag.changeValue(buffer);
    tag = mApp1.getTag(TAG_FlashpixVersion);
    buffer = new byte[]{};
    tag.changeValue(buffer);
    tag = mApp1.getTag(TAG_ColorSpace);
    buffer = new byte[4];
    Utility.setOrderInt16(mApp1.getByteOrder(), buffer, (short)0x0001);
    tag.changeValue(buffer);
    tag = mApp1.getTag(TAG_ComponentsConfiguration);
    buffer = new byte[]{};
    tag.changeValue(buffer);
  }

  /**
   * Without an APP1, big-endian is reported, matching the default of a newly created APP1.
   */
  public short getByteOrder() {
    short ret = BYTE_ORDER_BIG_ENDIAN;

    if(mApp1 != null) {
      ret = mApp1.getByteOrder();
    }

    return(ret);
  }

  public void deleteTag(int tagId) {
    if(mApp1 != null) {
      mApp1.deleteTag((short)tagId);
    }
  }

  /**
   * tagList must be non-null. With withMandatory false, the first pass keeps only tagList and the
   * second cannot restore anything, so only tagList survives. With true, mandatory tags plus
   * tagList survive.
   */
  public void clearTag(boolean withMandatory, List<Short> tagList) {
    List<Short> mandatoryList = new ArrayList<Short>();

    if(!withMandatory) {
      clearAllTag(tagList);
    }

    for(tagSpec spec : tagSpecDictionary) {
      if(spec.mReqJpeg == REQUIRE_MANDATORY) {
        mandatoryList.add((short)spec.mTagId);
      }
    }
    for(Short tagId : tagList) {
      if(!mandatoryList.contains(tagId)) {
        mandatoryList.add(tagId);
      }
    }
    clearAllTag(mandatoryList);
  }

  public void clearAllTag(List<Short> exclusionTagId) {
    if(mApp1 != null) {
      mApp1.clearAllTag(exclusionTagId);
    }
  }

  public void clearTag(boolean withMandatory, boolean withOrientation,
                            boolean withDateTimeOriginal, boolean withGPS) {
    // The pointer tags are added alongside their sub-IFD tags so that kept Exif or GPS tags remain
    // reachable from the 0th IFD.
    List<Short> exclusionTagId = new ArrayList<Short>();

    if(withMandatory) {
      for(tagSpec spec : tagSpecDictionary) {
        if(spec.mReqJpeg == REQUIRE_MANDATORY) {
          exclusionTagId.add((short)spec.mTagId);
        }
      }
    }
    if(withOrientation) {
      exclusionTagId.add((short)TAG_Orientation);
    }

    if(withDateTimeOriginal) {
      exclusionTagId.add((short)TAG_DateTimeOriginal);
      exclusionTagId.add((short)TAG_ExifIFDPointer);
    }

    if(withGPS) {
      exclusionTagId.add((short)TAG_GPSLatitudeRef);
      exclusionTagId.add((short)TAG_GPSLatitude);
      exclusionTagId.add((short)TAG_GPSLongitudeRef);
      exclusionTagId.add((short)TAG_GPSLongitude);
      exclusionTagId.add((short)TAG_GPSAltitudeRef);
      exclusionTagId.add((short)TAG_GPSAltitude);
      exclusionTagId.add((short)TAG_GPSTimeStamp);
      exclusionTagId.add((short)TAG_GPSDateStamp);
      exclusionTagId.add((short)TAG_GPSInfoIFDPointer);
    }

    if(mApp1 != null) {
      mApp1.clearAllTag(exclusionTagId);
    }
  }

  /**
   * These helpers encode with the loaded APP1's byte order, or big-endian when none exists, so
   * callers can build values for setExifInfo.
   */
  public void setOrderRational(byte[] bytes, int paramNumerator, int paramDenominator) {
    short byteOrder = getByteOrder();
    Utility.setOrderRational(byteOrder, bytes, paramNumerator, paramDenominator);
  }

  public boolean setOrderInt16(byte[] bytes, short param) {
    short byteOrder = getByteOrder();
    return(Utility.setOrderInt16(byteOrder, bytes, param));
  }

  public boolean setOrderInt32(byte[] bytes, int param) {
    short byteOrder = getByteOrder();
    return(Utility.setOrderInt32(byteOrder, bytes, param));
  }

}
