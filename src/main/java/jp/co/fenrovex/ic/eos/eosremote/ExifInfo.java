/*
 * Reads a JPEG file's leading marker segments, parses its Exif APP1 segment into in-memory IFD and
 * tag objects, lets callers add, change, delete or clear tags, and writes a new file made of the
 * input's first two bytes, a rebuilt APP1 segment, and the rest of the input copied from a
 * recorded cut position. loadExifInfo fills mApp1 and records mInputFilePath and
 * mInputStreamCuttingPosition, and writeExifInfo reads all three, so a load must come before a
 * write. Tag edits go through APP1, which routes each tag to one of its IFDs using
 * tagSpecDictionary for type, count and group. On writing, APP1 lays out each IFD in turn, then
 * patches the pointer fields once every IFD position is known.
 */
package jp.co.fenrovex.ic.eos.eosremote;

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
 * One instance holds at most one loaded file; loadExifInfo calls clearInfo first, so the object
 * can be reused for another file.
 */
public class ExifInfo {
	/**
	 * One row of tagSpecDictionary: tag ID, TIFF field type code, expected value count (COUNT_ANY
	 * for a variable count), the IFD group that holds the tag, and its requirement level.
	 */
	private static class tagSpec {
		int		mTagId;
		int		mType;
		int		mCount;
		int		mGroupIFD;
		/**
		 * Has no getter; setMandatoryTag and both clearTag overloads read it directly and compare
		 * it only with REQUIRE_MANDATORY.
		 */
		int		mReqJpeg;
	
	    int getTagID() {return mTagId;}
	    int getType() {return mType;}
	    int getCount() {return mCount;}
	    int getGroupIFD() {return mGroupIFD;}
	
	    /**
	     * The count parameter is an int, so passing COUNT_ANY stores -1, because (short) 0xFFFF
	     * sign-extends.
	     */
	    tagSpec(int tag, int type, int count, int group, int req) {
			this.mTagId = tag;
			this.mType = type;
			this.mCount = count;
			this.mGroupIFD = group;
			this.mReqJpeg = req;
		}
	};


	
	// JPEG markers (read big endian)
	final private int MarkerLength = 2;
	/**
	 * Markers are compared with the signed short returned by getOrderInt16, so each constant is
	 * cast to short; for example 0xFFD8 becomes -40, and the switch in loadExifInfo matches on
	 * these negative values.
	 */
	final private short SOI_Marker = (short) 0xFFD8;
	final private short APP0_Marker = (short) 0xFFE0;
	final private short APP1_Marker = (short) 0xFFE1;
	final private short APP2_Marker = (short) 0xFFE2;
	final private short APP3_Marker = (short) 0xFFE3;
	final private short APP4_Marker = (short) 0xFFE4;
	final private short APP5_Marker = (short) 0xFFE5;
	final private short APP6_Marker = (short) 0xFFE6;
	final private short APP7_Marker = (short) 0xFFE7;
	final private short APP8_Marker = (short) 0xFFE8;
	final private short APP9_Marker = (short) 0xFFE9;
	final private short APP10_Marker = (short) 0xFFEA;
	final private short APP11_Marker = (short) 0xFFEB;
	final private short APP12_Marker = (short) 0xFFEC;
	final private short APP13_Marker = (short) 0xFFED;
	final private short APP14_Marker = (short) 0xFFEE;
	final private short APP15_Marker = (short) 0xFFEF;

	/**
	 * Reaching any of the markers that the load switch lists with these stops the metadata scan;
	 * the marker's own position becomes the cut point, so the output copies the marker and
	 * everything after it unchanged.
	 */
	final private short DQT_Marker = (short) 0xFFDB;
	final private short DHT_Marker = (short) 0xFFC4;
	final private short DRI_Marker = (short) 0xFFDD;
	final private short SOF_Marker = (short) 0xFFC0;
	final private short SOS_Marker = (short) 0xFFDA;
	final private short EOI_Marker = (short) 0xFFD9;
	
	/**
	 * Set by loadExifInfo; writeExifInfo reopens this file to copy the image data, and returns
	 * false without writing while it is null.
	 */
	private String mInputFilePath = null;
	/**
	 * Absolute byte offset in the input where copying resumes after the rebuilt APP1, so input
	 * bytes before it (other than the first two) are not carried over. It is -1 after clearInfo
	 * and 0 before the first load.
	 */
	private int mInputStreamCuttingPosition;
	
	/**
	 * Marks a variable-length entry in tagSpecDictionary. It is stored as -1, and comparisons such
	 * as count == COUNT_ANY work because both sides widen to the int -1.
	 */
	public final static short COUNT_ANY = (short) 0xFFFF;
	/**
	 * These are the TIFF header's two byte-order bytes read big endian. The Utility readers and
	 * writers treat any value other than BYTE_ORDER_LITTLE_ENDIAN as big endian.
	 */
	public final static short BYTE_ORDER_BIG_ENDIAN = (short) 0x4D4D;
	public final static short BYTE_ORDER_LITTLE_ENDIAN = (short) 0x4949;
	
	/**
	 * Size of a JPEG segment length field. The length counts these two bytes but not the marker,
	 * which is why skipping a segment subtracts this value from the length.
	 */
	final private int APP_FIELD_LENGTH = 2;
	final private int APP0_VERSION_LENGTH = 2;
	final private int APP0_UNIT_LENGTH = 1;
	final private int APP0_DENSITY_LENGTH = 2;
	final private int APP0_THUMB_XY_LENGTH = 1;
	
	
	/**
	 * Null until loadExifInfo parses an Exif APP1 or a setter or setMandatoryTag creates one; most
	 * public methods check it before delegating.
	 */
	private APP1 mApp1;
	
	/**
	 * Five code bytes plus one pad byte are read together after the APP1 length, but only the
	 * first APP1.CODE_EXIF.length() of them are compared.
	 */
	final private int APP1_EXIF_CODE_LENGTH = 5;
	final private int APP1_PAD_LENGTH = 1;
	/**
	 * Byte widths of the TIFF header and IFD entry fields; one IFD entry is 2 + 2 + 4 + 4 = 12
	 * bytes.
	 */
	public final static int TIFF_HEADER_42_LENGTH = 2;
	public final static int TIFF_HEADER_BYTE_ORDER_LENGTH = 2;
	public final static int TIFF_HEADER_OFFSET_IFD_LENGTH = 4;
	public final static int IFD_ENTRY_NUMBER_LENGTH = 2;
	public final static int IFD_TAG_ID_LENGTH = 2;
	public final static int IFD_TYPE_LENGTH = 2;
	public final static int IFD_COUNT_LENGTH = 4;
	/**
	 * A value of at most this many bytes is stored inline in the entry; a longer value is stored
	 * elsewhere and this field holds its offset from the TIFF header. Tag also keeps at least this
	 * many value bytes.
	 */
	public final static int IFD_VALUE_OFFSET_LENGTH = 4;
	public final static int IFD_NEXT_IFD_OFFSET_LENGTH = 4;
	
	/**
	 * TIFF field type codes; Utility.getByteCount turns a type and count into a byte size.
	 */
	public final static int IFD_TYPE_BYTE = 1;
	public final static int IFD_TYPE_ASCII = 2;
	public final static int IFD_TYPE_SHORT = 3;
	public final static int IFD_TYPE_LONG = 4;
	public final static int IFD_TYPE_RATIONAL = 5;
	public final static int IFD_TYPE_UNDEFINED = 7;
	public final static int IFD_TYPE_SLONG = 9;
	public final static int IFD_TYPE_SRATIONAL = 10;
	
	// Group
	public final static int GROUP_0th_IFD = 0;
	/**
	 * APP1.addTag uses the group to pick which IFD receives a newly created tag; GROUP_1st_IFD has
	 * no entries in the dictionary.
	 */
	public final static int GROUP_EXIF_IFD = 1;
	public final static int GROUP_GPS_IFD = 2;
	public final static int GROUP_1st_IFD = 3;
	
	// Require
	public final static int REQUIRE_MANDATORY = 0;
	/**
	 * Only REQUIRE_MANDATORY is ever tested; the other levels are carried in the dictionary for
	 * reference.
	 */
	public final static int REQUIRE_RECOMMENDED = 1;
	public final static int REQUIRE_OPTIONAL = 2;
	public final static int REQUIRE_NOT_RECORDED = 3;
	
	// Tag IDs
	public final static int TAG_ApertureValue = 37378;
	/**
	 * Tag IDs pass through the API as int but are stored and compared as short, so IDs above 32767
	 * become negative; for example TAG_ExifIFDPointer 34665 is stored as -30871. Lists of Short
	 * passed to clearTag must use the same cast values.
	 */
	public final static int TAG_Artist = 315;
	public final static int TAG_BitsPerSample = 258;
	public final static int TAG_BodySerialNumber = 42033;
	public final static int TAG_BrightnessValue = 37379;
	public final static int TAG_CFAPattern = 41730;
	public final static int TAG_CameraOwnerName = 42032;
	public final static int TAG_ColorSpace = 40961;
	public final static int TAG_ComponentsConfiguration = 37121;
	public final static int TAG_CompressedBitsPerPixel = 37122;
	public final static int TAG_Compression = 259;
	public final static int TAG_Contrast = 41992;
	public final static int TAG_Copyright = 33432;
	public final static int TAG_CustomRendered = 41985;
	public final static int TAG_DateTime = 306;
	public final static int TAG_DateTimeDigitized = 36868;
	public final static int TAG_DateTimeOriginal = 36867;
	public final static int TAG_DeviceSettingDescription = 41995;
	public final static int TAG_DigitalZoomRatio = 41988;
	public final static int TAG_ExifIFDPointer = 34665;
	public final static int TAG_ExifVersion = 36864;
	public final static int TAG_ExposureBiasValue = 37380;
	public final static int TAG_ExposureIndex = 41493;
	public final static int TAG_ExposureMode = 41986;
	public final static int TAG_ExposureProgram = 34850;
	public final static int TAG_ExposureTime = 33434;
	public final static int TAG_FNumber = 33437;
	public final static int TAG_FileSource = 41728;
	public final static int TAG_Flash = 37385;
	public final static int TAG_FlashEnergy = 41483;
	public final static int TAG_FlashpixVersion = 40960;
	public final static int TAG_FocalLength = 37386;
	public final static int TAG_FocalLengthIn35mmFilm = 41989;
	public final static int TAG_FocalPlaneResolutionUnit = 41488;
	public final static int TAG_FocalPlaneXResolution = 41486;
	public final static int TAG_FocalPlaneYResolution = 41487;
	public final static int TAG_GPSAltitude = 6;
	public final static int TAG_GPSAltitudeRef = 5;
	public final static int TAG_GPSAreaInformation = 28;
	public final static int TAG_GPSDOP = 11;
	public final static int TAG_GPSDateStamp = 29;
	public final static int TAG_GPSDestBearing = 24;
	public final static int TAG_GPSDestBearingRef = 23;
	public final static int TAG_GPSDestDistance = 26;
	public final static int TAG_GPSDestDistanceRef = 25;
	public final static int TAG_GPSDestLatitude = 20;
	public final static int TAG_GPSDestLatitudeRef = 19;
	public final static int TAG_GPSDestLongitude = 22;
	public final static int TAG_GPSDestLongitudeRef = 21;
	public final static int TAG_GPSDifferential = 30;
	public final static int TAG_GPSHPositioningError = 31;
	public final static int TAG_GPSImgDirection = 17;
	public final static int TAG_GPSImgDirectionRef = 16;
	public final static int TAG_GPSInfoIFDPointer = 34853;
	public final static int TAG_GPSLatitude = 2;
	public final static int TAG_GPSLatitudeRef = 1;
	public final static int TAG_GPSLongitude = 4;
	public final static int TAG_GPSLongitudeRef = 3;
	public final static int TAG_GPSMapDatum = 18;
	public final static int TAG_GPSMeasureMode = 10;
	public final static int TAG_GPSProcessingMethod = 27;
	public final static int TAG_GPSSatellites = 8;
	public final static int TAG_GPSSpeed = 13;
	public final static int TAG_GPSSpeedRef = 12;
	public final static int TAG_GPSStatus = 9;
	public final static int TAG_GPSTimeStamp = 7;
	public final static int TAG_GPSTrack = 15;
	public final static int TAG_GPSTrackRef = 14;
	public final static int TAG_GPSVersionID = 0;
	public final static int TAG_GainControl = 41991;
	public final static int TAG_Gamma = 42240;
	public final static int TAG_ISOSpeed = 34867;
	public final static int TAG_ISOSpeedLatitudeyyy = 34868;
	public final static int TAG_ISOSpeedLatitudezzz = 34869;
	public final static int TAG_ImageDescription = 270;
	public final static int TAG_ImageLength = 257;
	public final static int TAG_ImageUniqueID = 42016;
	public final static int TAG_ImageWidth = 256;
	public final static int TAG_Interoperability = 40965;
	public final static int TAG_JPEGInterchangeFormat = 513;
	public final static int TAG_JPEGInterchangeFormatLength = 514;
	public final static int TAG_LensMake = 42035;
	public final static int TAG_LensModel = 42036;
	public final static int TAG_LensSerialNumber = 42037;
	public final static int TAG_LensSpecification = 42034;
	public final static int TAG_LightSource = 37384;
	public final static int TAG_Make = 271;
	public final static int TAG_MakerNote = 37500;
	public final static int TAG_MaxApertureValue = 37381;
	public final static int TAG_MeteringMode = 37383;
	public final static int TAG_Model = 272;
	public final static int TAG_OECF = 34856;
	public final static int TAG_Orientation = 274;
	public final static int TAG_PhotographicSensitivity = 34855;
	public final static int TAG_PhotometricInterpretation = 262;
	public final static int TAG_PixelXDimension = 40962;
	public final static int TAG_PixelYDimension = 40963;
	public final static int TAG_PlanarConfiguration = 284;
	public final static int TAG_PrimaryChromaticities = 319;
	public final static int TAG_RecommendedExposureIndex = 34866;
	public final static int TAG_ReferenceBlackWhite = 532;
	public final static int TAG_RelatedSoundFile = 40964;
	public final static int TAG_ResolutionUnit = 296;
	public final static int TAG_RowsPerStrip = 278;
	public final static int TAG_SamplesPerPixel = 277;
	public final static int TAG_Saturation = 41993;
	public final static int TAG_SceneCaptureType = 41990;
	public final static int TAG_SceneType = 41729;
	public final static int TAG_SensingMethod = 41495;
	public final static int TAG_SensitivityType = 34864;
	public final static int TAG_Sharpness = 41994;
	public final static int TAG_ShutterSpeedValue = 37377;
	public final static int TAG_Software = 305;
	public final static int TAG_SpatialFrequencyResponse = 41484;
	public final static int TAG_SpectralSensitivity = 34852;
	public final static int TAG_StandardOutputSensitivity = 34865;
	public final static int TAG_StripByteCounts = 279;
	public final static int TAG_StripOffsets = 273;
	public final static int TAG_SubSecTime = 37520;
	public final static int TAG_SubSecTimeDigitized = 37522;
	public final static int TAG_SubSecTimeOriginal = 37521;
	public final static int TAG_SubjectArea = 37396;
	public final static int TAG_SubjectDistance = 37382;
	public final static int TAG_SubjectDistanceRange = 41996;
	public final static int TAG_SubjectLocation = 41492;
	public final static int TAG_TransferFunction = 301;
	public final static int TAG_UserComment = 37510;
	public final static int TAG_WhiteBalance = 41987;
	public final static int TAG_WhitePoint = 318;
	public final static int TAG_XResolution = 282;
	public final static int TAG_YCbCrCoefficients = 529;
	public final static int TAG_YCbCrPositioning = 531;
	public final static int TAG_YCbCrSubSampling = 530;
	public final static int TAG_YResolution = 283;
	
	/**
	 * Lookup table for setTagValue, getTagSpec, setMandatoryTag and clearTag. A tag can be created
	 * through setExifInfo only if its ID is listed here; tags loaded from a file can be changed
	 * even when unlisted. Lookups scan linearly and take the first match.
	 */
	public static tagSpec tagSpecDictionary[] = {
		// Group 0th IFD
		new tagSpec(TAG_ImageDescription, IFD_TYPE_ASCII, COUNT_ANY, GROUP_0th_IFD, REQUIRE_RECOMMENDED),
		new tagSpec(TAG_Make, IFD_TYPE_ASCII, COUNT_ANY, GROUP_0th_IFD, REQUIRE_RECOMMENDED),
		new tagSpec(TAG_Model, IFD_TYPE_ASCII, COUNT_ANY, GROUP_0th_IFD, REQUIRE_RECOMMENDED),
		new tagSpec(TAG_Orientation, IFD_TYPE_SHORT, 1, GROUP_0th_IFD, REQUIRE_RECOMMENDED),
		new tagSpec(TAG_XResolution, IFD_TYPE_RATIONAL, 1, GROUP_0th_IFD, REQUIRE_MANDATORY),
		new tagSpec(TAG_YResolution, IFD_TYPE_RATIONAL, 1, GROUP_0th_IFD, REQUIRE_MANDATORY),
		new tagSpec(TAG_ResolutionUnit, IFD_TYPE_SHORT, 1, GROUP_0th_IFD, REQUIRE_MANDATORY),
		new tagSpec(TAG_DateTime, IFD_TYPE_ASCII, 20, GROUP_0th_IFD, REQUIRE_RECOMMENDED),
		new tagSpec(TAG_YCbCrPositioning, IFD_TYPE_SHORT, 1, GROUP_0th_IFD, REQUIRE_MANDATORY),
		new tagSpec(TAG_ExifIFDPointer, IFD_TYPE_LONG, 1, GROUP_0th_IFD, REQUIRE_MANDATORY),
		new tagSpec(TAG_GPSInfoIFDPointer, IFD_TYPE_LONG, 1, GROUP_0th_IFD, REQUIRE_OPTIONAL),

		// Group Exif IFD
		new tagSpec(TAG_ExifVersion, IFD_TYPE_UNDEFINED, 4, GROUP_EXIF_IFD, REQUIRE_MANDATORY),
		new tagSpec(TAG_FlashpixVersion, IFD_TYPE_UNDEFINED, 4, GROUP_EXIF_IFD, REQUIRE_MANDATORY),
		new tagSpec(TAG_ColorSpace, IFD_TYPE_SHORT, 1, GROUP_EXIF_IFD, REQUIRE_MANDATORY),
		new tagSpec(TAG_ComponentsConfiguration, IFD_TYPE_UNDEFINED, 4, GROUP_EXIF_IFD, REQUIRE_MANDATORY),
		new tagSpec(TAG_PixelXDimension, IFD_TYPE_LONG, 1, GROUP_EXIF_IFD, REQUIRE_MANDATORY),
		new tagSpec(TAG_PixelYDimension, IFD_TYPE_LONG, 1, GROUP_EXIF_IFD, REQUIRE_MANDATORY),
		new tagSpec(TAG_DateTimeOriginal, IFD_TYPE_ASCII, 20, GROUP_EXIF_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_Interoperability, IFD_TYPE_LONG, 1, GROUP_EXIF_IFD, REQUIRE_OPTIONAL),
		
		// Group GPS Info IFD
		new tagSpec(TAG_GPSVersionID, IFD_TYPE_BYTE, 4, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSLatitudeRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSLatitude, IFD_TYPE_RATIONAL, 3, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSLongitudeRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSLongitude, IFD_TYPE_RATIONAL, 3, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSAltitudeRef, IFD_TYPE_BYTE, 1, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSAltitude, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSTimeStamp, IFD_TYPE_RATIONAL, 3, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSSatellites, IFD_TYPE_ASCII, COUNT_ANY, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSStatus, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSMeasureMode, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSDOP, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSSpeedRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSSpeed, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSTrackRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSTrack, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSImgDirectionRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSImgDirection, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSMapDatum, IFD_TYPE_ASCII, COUNT_ANY, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSDestLatitudeRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSDestLatitude, IFD_TYPE_RATIONAL, 3, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSDestLongitudeRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSDestLongitude, IFD_TYPE_RATIONAL, 3, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSDestBearingRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSDestBearing, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSDestDistanceRef, IFD_TYPE_ASCII, 2, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSDestDistance, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSProcessingMethod, IFD_TYPE_UNDEFINED, COUNT_ANY, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSAreaInformation, IFD_TYPE_UNDEFINED, COUNT_ANY, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSDateStamp, IFD_TYPE_ASCII, 11, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSDifferential, IFD_TYPE_SHORT, 1, GROUP_GPS_IFD, REQUIRE_OPTIONAL),
		new tagSpec(TAG_GPSHPositioningError, IFD_TYPE_RATIONAL, 1, GROUP_GPS_IFD, REQUIRE_OPTIONAL)
		
	};
	
	/**
	 * mApp1 starts null and mInputStreamCuttingPosition stays 0 until clearInfo or a load sets it.
	 */
	public ExifInfo() {
		mInputFilePath = null;
	}
	
	
	/**
	 * Drops every parsed tag and the input path, so a following writeExifInfo returns false until
	 * another load.
	 */
	public void clearInfo() {
		mApp1 = null;
		mInputStreamCuttingPosition = -1;
		mInputFilePath =null;
	}
	
	/**
	 * Scans markers two bytes at a time: APPn segments other than APP1 are skipped by their
	 * length, an APP1 whose code is "Exif" is parsed only when bAllTagFlag is true, and DQT, DHT,
	 * DRI, SOF or SOS ends the scan. Returns true only when an Exif APP1 was parsed into mApp1.
	 * With bAllTagFlag false the Exif segment is skipped like any other, and the method returns
	 * false.
	 */
	public boolean loadExifInfo(String inputFilePath, boolean bAllTagFlag) throws IOException {
		boolean bExifFlag = false;
		// APP1.load and IFD.load use mark and reset, which BufferedInputStream supports and a bare
		// FileInputStream does not.
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(inputFilePath),65536);
		
		clearInfo();
		
		// Absolute offset in the file, counted by hand because the stream does not report its
		// position; APP1 and the IFDs continue this same count.
		int currentPos = 0;
		int skiplen;
		short shortBuf;
		long skipActually;
		byte buffer[] = new byte[8 * 1024];
		boolean bEndMetaData = false;
		mInputFilePath = inputFilePath;
		// The read runs before the flag test, so after the scan ends two more bytes are consumed;
		// they are discarded because the stream is closed right after the loop.
		while (bis.read(buffer, 0, MarkerLength) > 0 && bEndMetaData == false) {
			currentPos += MarkerLength;
			// Reads the two bytes as a big-endian signed short, matching the cast marker
			// constants.
			shortBuf = Utility.getOrderInt16(ExifInfo.BYTE_ORDER_BIG_ENDIAN, buffer);	// MSBFirst
			switch (shortBuf) {
			case APP0_Marker:	// APP0
			case APP2_Marker:	// APP2
			case APP3_Marker:	// APP3
			case APP4_Marker:	// APP4
			case APP5_Marker:	// APP5
			case APP6_Marker:	// APP6
			case APP7_Marker:	// APP7
			case APP8_Marker:	// APP8		
			case APP9_Marker:	// APP9		
			case APP10_Marker:	// APP10		
			case APP11_Marker:	// APP11		
			case APP12_Marker:	// APP12		
			case APP13_Marker:	// APP13		
			case APP14_Marker:	// APP14		
			case APP15_Marker:  // APP15		
				int fieldLength;
				
				bis.read(buffer, 0, APP_FIELD_LENGTH);
				// The mask makes the length unsigned, so bytes FF FE give 65534 rather than -2.
				fieldLength = Utility.getOrderInt16(ExifInfo.BYTE_ORDER_BIG_ENDIAN, buffer) & 0xFFFF;
				// Offset just past the segment: with the marker at 2, currentPos is 4 here and a
				// length of 16 gives 20, and the segment spans bytes 2 to 19.
				mInputStreamCuttingPosition = currentPos + fieldLength;

				// skip may move fewer bytes than asked, so the loop repeats until the whole
				// remainder is passed.
				for (skiplen = fieldLength - APP_FIELD_LENGTH; skiplen > 0; skiplen -= skipActually) {
					skipActually = bis.skip (skiplen);
				}
				currentPos = mInputStreamCuttingPosition;
				break;
			case APP1_Marker:	// APP1
				String app1ExifHead;
				
				bis.read(buffer, 0, APP_FIELD_LENGTH);
				fieldLength = Utility.getOrderInt16(ExifInfo.BYTE_ORDER_BIG_ENDIAN, buffer) & 0xFFFF;
				bis.read(buffer, 0, APP1_EXIF_CODE_LENGTH + APP1_PAD_LENGTH);
				// Only the code characters are compared; the remaining bytes of the six read are
				// padding.
				app1ExifHead = new String(buffer, 0 , APP1.CODE_EXIF.length());
				// currentPos now points at the TIFF header, the base of every offset stored inside
				// the IFDs.
				currentPos += APP_FIELD_LENGTH + APP1_EXIF_CODE_LENGTH + APP1_PAD_LENGTH;
				
				// Same end-of-segment offset as for other APPn: with the marker at 2, currentPos
				// is 4 + 8 = 12 here, and a length of 1000 gives 12 + 1000 - 8 = 1004.
				mInputStreamCuttingPosition = currentPos + fieldLength - APP_FIELD_LENGTH - APP1_EXIF_CODE_LENGTH - APP1_PAD_LENGTH;
				// A non-Exif APP1, or any APP1 when bAllTagFlag is false, takes the skip branch
				// and leaves mApp1 null.
				if (app1ExifHead.equals(APP1.CODE_EXIF) && bAllTagFlag == true) {
					mApp1 = new APP1();
					// APP1.load takes this as the absolute position of the TIFF header.
					mApp1.setCurrentAddress(currentPos);
					mApp1.load(bis);
					
					// Scanning stops after a parsed Exif segment because load leaves the stream
					// somewhere inside the segment, not at the next marker.
					bEndMetaData = true;
					bExifFlag = true;
				} else {
					for (skiplen = mInputStreamCuttingPosition - currentPos; skiplen > 0; skiplen -= skipActually) {
						skipActually = bis.skip (skiplen);
					}
					currentPos = mInputStreamCuttingPosition;
				}
				break;
			case DQT_Marker:	// DQT
			case DHT_Marker:	// DHT
			case DRI_Marker:	// DRI
			case SOF_Marker:	// SOF
			case SOS_Marker:	// SOS
				// The cut is placed before the two marker bytes just read, so the copy in
				// writeExifInfo starts with this marker.
				mInputStreamCuttingPosition = currentPos - MarkerLength;
				bEndMetaData = true;
				break;
			// Unlisted values, including the first two bytes the scan reads, get no length
			// handling, so the scan simply moves on by two bytes.
			default:
				break;
			}
		}
		bis.close();
		return bExifFlag;
	}
	

	/**
	 * Creates an APP1 with an empty 0th IFD when none exists. The bytes must already be in the
	 * APP1's byte order; getByteOrder and the setOrder helpers below produce them. Returns false
	 * for an absent tag whose ID is not in tagSpecDictionary.
	 */
	public boolean setExifInfo(int tagId, byte tagValue[]) {
		if (mApp1 == null) {
			createApp1();
		}
		return mApp1.setTagValue(tagId, tagValue);
	}
	
	/**
	 * Converts text only for ASCII and UNDEFINED tags; other types, and IDs missing from the
	 * dictionary, return false. The array length comes from the character count: "abc" becomes the
	 * 4 bytes 'a','b','c',0 for ASCII and the 3 bytes 'a','b','c' for UNDEFINED.
	 */
	public boolean setExifInfo(int tagId, String tagValue) {
		boolean set_ret = false;
		
		tagSpec spec = Utility.getTagSpec(tagId);
		if (spec == null) {
			return set_ret;
		}
				
		if (spec.mType == IFD_TYPE_ASCII) {
			byte[] value;
			value = new byte[tagValue.length()+1];
			System.arraycopy(tagValue.getBytes(), 0, value, 0, tagValue.length());
			value[tagValue.length()] = 0;
			set_ret = setExifInfo(tagId, value);
		} else if (spec.mType == IFD_TYPE_UNDEFINED) {
			byte[] value;
			value = new byte[tagValue.length()];
			System.arraycopy(tagValue.getBytes(), 0, value, 0, tagValue.length());
			set_ret = setExifInfo(tagId, value);
		}
		
		return set_ret;
	}
	
	/**
	 * Returns the live Tag object held by the IFD, or null when nothing is loaded or no IFD has
	 * the tag.
	 */
	public Tag getExifInfo(int tagId) {
		return mApp1 != null ? mApp1.getTag(tagId) : null;
	}
	
	/**
	 * A new APP1 and a new IFD_0th both default to big-endian order, so they agree without a
	 * setByteOrder call.
	 */
	private void createApp1() {
		mApp1 = new APP1();
		mApp1.mIfd0th = new IFD_0th();
	}
	
	/**
	 * Writes the input's first two bytes, then the rebuilt APP1 if one exists, then the input from
	 * the cut position to the end. Returns the result of APP1.setWriteData, so it writes the file
	 * but returns false when there is no APP1, and returns false without writing when nothing was
	 * loaded. wrBuffer must hold those two bytes plus the whole APP1, which the 16-bit APP1 length
	 * keeps under 64 KiB.
	 */
	public boolean writeExifInfo(String outputFilePath) throws IOException {
		boolean res = false;
		if (mInputFilePath != null) {
			File outputFile = new File(outputFilePath);
			int size;
			byte buffer[] = new byte[1024];
			byte wrBuffer[] = new byte[64 * 1024];
			int nextMarkerPosition = 0;
			
			// createNewFile returns false for an existing file; the FileOutputStream below
			// truncates it either way.
			outputFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(outputFile);
			FileInputStream fis = new FileInputStream(mInputFilePath);
	
			// Start of Image
			int currentPos = 0;
			// The first two input bytes are copied as they are, without checking that they form
			// SOI.
			fis.read(buffer, 0, MarkerLength);
			System.arraycopy(buffer, 0, wrBuffer, 0, MarkerLength);
			currentPos += MarkerLength;
			if (mApp1 != null) {
				// APP1 is built from offset 2 of wrBuffer; afterwards getCurrentAddress is the end
				// of the written data, which is the number of bytes to write.
				mApp1.setCurrentAddress(currentPos);
				res = mApp1.setWriteData(wrBuffer);
				currentPos = mApp1.getCurrentAddress();
				// A cut of -1 (no segment seen during load) leaves nextMarkerPosition 0, so the
				// whole input after its first two bytes is copied.
				if (mInputStreamCuttingPosition != -1) {
					nextMarkerPosition = mInputStreamCuttingPosition;
				}
			}
			fos.write(wrBuffer, 0, currentPos);
			
			long skipActually;
			// Two bytes were already read, so the skip is the cut minus 2: a cut of 1004 skips
			// 1002 bytes and the next read starts at byte 1004.
			for (int skiplen = nextMarkerPosition - MarkerLength; skiplen > 0; skiplen -= skipActually) {
				skipActually = fis.skip (skiplen);
			}
			
			// Copies the remainder in 1 KiB chunks until end of file.
			while ((size = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, size);
			}
			
			
			fis.close();
			fos.close();
		} else {
			res = false;
		}
		
		return res;
	}
	
	/**
	 * Makes sure the 0th and Exif IFDs exist, adds a zero-filled tag for each REQUIRE_MANDATORY
	 * dictionary entry missing from its group, then fills in default values. Tags that already
	 * exist keep their type and count but receive the defaults below.
	 */
	public void setMandatoryTag() {
		if (mApp1 == null) {
			createApp1();
		}

		if (mApp1.mIfd0th == null) {
			mApp1.mIfd0th = new IFD_0th();
			mApp1.mIfd0th.setByteOrder(mApp1.mByteOrder);
		}
		if (mApp1.mIfdExif == null) {
			mApp1.mIfdExif = new IFD_Exif();
			mApp1.mIfdExif.setByteOrder(mApp1.mByteOrder);
		}
		// 2 + 2 + 4 = 8, the size of a TIFF header.
		mApp1.mStartOffset = TIFF_HEADER_BYTE_ORDER_LENGTH + TIFF_HEADER_42_LENGTH + TIFF_HEADER_OFFSET_IFD_LENGTH;
		
		for (tagSpec checkTag : tagSpecDictionary) {
			if (checkTag.mReqJpeg == REQUIRE_MANDATORY) {
				int count;
				
				// No current mandatory entry uses COUNT_ANY, so this fallback matters only if the
				// table changes.
				count = checkTag.mCount == COUNT_ANY ? 1 : checkTag.mCount;
				// The payload is the value's byte size raised to at least the 4-byte field:
				// RATIONAL with count 1 gives 8 bytes, SHORT with count 1 gives 2, raised to 4.
				int byteSize = Utility.getByteCount((short)checkTag.mType, count);
				if (byteSize < IFD_VALUE_OFFSET_LENGTH) {
					byteSize = IFD_VALUE_OFFSET_LENGTH;
				}

				byte[] mandatoryPayload = new byte[byteSize];
				
				Tag mandatoryTag = new Tag();
				mandatoryTag.setValue((short)checkTag.mTagId, (short)checkTag.mType, count, mApp1.getByteOrder(), mandatoryPayload);
				
				// Every mandatory dictionary entry is in the 0th or Exif group, so the default
				// branch adds nothing.
				switch (checkTag.mGroupIFD) {
				case GROUP_0th_IFD:
					if (!mApp1.mIfd0th.isContentTag((short)checkTag.mTagId)) {
						mApp1.mIfd0th.addTag(mandatoryTag);
					}
					break;
				case GROUP_EXIF_IFD:
					if (!mApp1.mIfdExif.isContentTag((short)checkTag.mTagId)) {
						mApp1.mIfdExif.addTag(mandatoryTag);
					}
					break;
				default:
					break;
				}
				
				
			}
		}
		
		// Mandatory Tag Data
		Tag tag;
		// getTag finds each tag because the loop above guarantees it. The 16-byte buffer holds
		// 72/1 in the first 8 bytes, which is all a RATIONAL with count 1 takes. Tag.setValue
		// copies, so the same array can serve Y as well. PixelXDimension and PixelYDimension keep
		// their zero payload.
		tag = this.mApp1.getTag(TAG_XResolution);
		byte resolution_value[] = new byte[8+8];
		Utility.setOrderRational(this.mApp1.mByteOrder, resolution_value, 72, 1);
		tag.changeValue(resolution_value);
		tag = this.mApp1.getTag(TAG_YResolution);
		tag.changeValue(resolution_value);
		
		// A SHORT with count 1 needs 2 bytes; the value 2 goes into the first two bytes in the
		// APP1's order.
		tag = this.mApp1.getTag(TAG_ResolutionUnit);
		byte unit_value[] = new byte[2+2];
		Utility.setOrderInt16(this.mApp1.mByteOrder, unit_value, (short)2);
		tag.changeValue(unit_value);

		// Sets YCbCrPositioning to 1 in the APP1's byte order.
		tag = this.mApp1.getTag(TAG_YCbCrPositioning);
		byte potition_value[] = new byte[2+2];
		Utility.setOrderInt16(this.mApp1.mByteOrder, potition_value, (short)1);
		tag.changeValue(potition_value);
		
		// Four ASCII characters "0230" fill the UNDEFINED count of 4 exactly.
		tag = this.mApp1.getTag(TAG_ExifVersion);
		byte exif_ver[] = new byte[4];
		exif_ver[0]='0'; exif_ver[1]='2'; exif_ver[2]='3'; exif_ver[3]='0';
		tag.changeValue(exif_ver);

		tag = this.mApp1.getTag(TAG_FlashpixVersion);
		byte flash_ver[] = new byte[]{};
		tag.changeValue(flash_ver);

		// Sets ColorSpace to 1 in the APP1's byte order.
		tag = this.mApp1.getTag(TAG_ColorSpace);
		byte colorSpace_value[] = new byte[2+2];
		Utility.setOrderInt16(this.mApp1.mByteOrder, colorSpace_value, (short)1);
		tag.changeValue(colorSpace_value);

		tag = this.mApp1.getTag(TAG_ComponentsConfiguration);
		byte componentsConfiguration_value[] = new byte[]{};
		tag.changeValue(componentsConfiguration_value);

	}
	
	/**
	 * Big endian is reported when nothing is loaded, matching the default of a newly created APP1.
	 */
	public short getByteOrder() {
		return mApp1 != null ? mApp1.getByteOrder() : ExifInfo.BYTE_ORDER_BIG_ENDIAN;
	}
	
	/**
	 * Removes the first match searching the 0th, Exif, 1st and GPS IFDs in that order; the
	 * Interoperability IFD is not searched.
	 */
	public void deleteTag(int tagId) {
		if (mApp1 != null) {
			mApp1.deleteTag((short)tagId);
		}
	}
	
	/**
	 * With bExceptMandatoryTag false, the first pass keeps only the caller's IDs, removing
	 * mandatory tags too. The second pass keeps mandatory plus caller IDs and so removes nothing
	 * further. With true, only the second pass runs and mandatory tags survive. Either way the 1st
	 * IFD and the Interoperability IFD are dropped.
	 */
	public void clearTag(boolean bExceptMandatoryTag, List<Short> exceptionTagIdList) {
		List<Short> exceptionTagList = new ArrayList<Short>();
		
		if (bExceptMandatoryTag == false) {
			clearAllTag(exceptionTagIdList);
		}
		for (tagSpec tagSp : tagSpecDictionary) {
			if (tagSp.mReqJpeg == REQUIRE_MANDATORY) {
				exceptionTagList.add((short)tagSp.mTagId);
			}
		}
		// Caller IDs already in the mandatory list are not added twice; contains compares the
		// boxed Short values.
		for (short tagId : exceptionTagIdList) {
			if (exceptionTagList.contains(tagId) == false) {
				exceptionTagList.add(tagId);
			}
		}
		clearAllTag(exceptionTagList);
	}
	
	/**
	 * IDs in the list must be cast to short the same way Tag stores them, or an ID above 32767
	 * will not match.
	 */
	public void clearAllTag(List<Short> exceptionTagList) {
		if (mApp1 != null) {
			mApp1.clearAllTag(exceptionTagList);
		}
	}
	
	/**
	 * Builds the keep-list from the four flags and clears everything else. The date-time flag also
	 * keeps ExifIFDPointer, so the 0th IFD still points at the Exif IFD that holds
	 * DateTimeOriginal. The GPS flag keeps position, time and date tags plus the GPS pointer, but
	 * not GPSVersionID.
	 */
	public void clearTag(boolean bExceptMandatoryTag, boolean bExceptOrientationTag, boolean bExceptDateTimeTag, boolean bExceptGPSTag) {
		List<Short> exceptionTagList = new ArrayList<Short>();
		if (bExceptMandatoryTag) {
			for (tagSpec tagSp : tagSpecDictionary) {
				if (tagSp.mReqJpeg == REQUIRE_MANDATORY) {
					exceptionTagList.add((short)tagSp.mTagId);
				}
			}
		}
		if (bExceptOrientationTag) {
			exceptionTagList.add((short)TAG_Orientation);
		}
		if (bExceptDateTimeTag) {
			exceptionTagList.add((short)TAG_DateTimeOriginal);
			exceptionTagList.add((short)TAG_ExifIFDPointer);
		}
		if (bExceptGPSTag) {
			exceptionTagList.add((short)TAG_GPSLatitudeRef);
			exceptionTagList.add((short)TAG_GPSLatitude);
			exceptionTagList.add((short)TAG_GPSLongitudeRef);
			exceptionTagList.add((short)TAG_GPSLongitude);
			exceptionTagList.add((short)TAG_GPSAltitudeRef);
			exceptionTagList.add((short)TAG_GPSAltitude);
			exceptionTagList.add((short)TAG_GPSTimeStamp);
			exceptionTagList.add((short)TAG_GPSDateStamp);
			exceptionTagList.add((short)TAG_GPSInfoIFDPointer);
		}
		
		if (mApp1 != null) {
			mApp1.clearAllTag(exceptionTagList);
		}
	}
	
	/**
	 * These helpers encode in the current APP1 byte order, so the resulting arrays can be passed
	 * straight to setExifInfo(int, byte[]).
	 */
	public void setOrderRational(byte[] data, int value, int value_divide) {
		Utility.setOrderRational(this.getByteOrder(), data, value, value_divide);
	}
	
	public boolean setOrderInt16(byte[] data, short value) {
		return Utility.setOrderInt16(getByteOrder(), data, value);
	}
	
	public boolean setOrderInt32(byte[] data, int value) {
		return Utility.setOrderInt32(getByteOrder(), data, value);
	}
	
	/**
	 * Holds the TIFF byte order, the five IFDs and the thumbnail bytes. mCurrentAddress is an
	 * absolute position cursor used by both load and setWriteData, and mStartOffset is the
	 * absolute offset of the TIFF header, which every stored IFD offset is relative to.
	 */
	private class APP1 {
		public static final String CODE_EXIF = "Exif";
		/**
		 * Used when the APP1 is created rather than loaded; load replaces it with the file's
		 * order.
		 */
		private short mByteOrder = BYTE_ORDER_BIG_ENDIAN;
		
		/**
		 * Absolute position of the IFD about to be read, handed to each IFD through
		 * setOffsetAddress.
		 */
		private int mOffsetIfdAddress = 0;
		
		private int mCurrentAddress = 0;
		private int mStartOffset = 0;
		
		IFD_0th mIfd0th;
		IFD_GPS mIfdGps;
		IFD_Exif mIfdExif;
		IFD mIfdInteroperability;
		IFD_1st mIfd1st;
		
		/**
		 * Filled only by load; setWriteData writes it only while mIfd1st exists, and clearAllTag
		 * drops mIfd1st.
		 */
		byte mThumbnailData[];
		int mThumbnailLength;

		final private int BUFFER_SIZE = 1024;
		
		/**
		 * Scratch space for header fields and for integers encoded before they are copied into the
		 * output.
		 */
		byte rdBuffer[] = new byte[BUFFER_SIZE];

		public void setCurrentAddress(int value) {
			mCurrentAddress = value;
		}
		
		public int getCurrentAddress () {
			return mCurrentAddress;
		}
		
		/**
		 * Requires the stream to sit at the TIFF header and mCurrentAddress to be its absolute
		 * offset. Reads the header and the 0th IFD, then the Exif, Interoperability, GPS and 1st
		 * IFDs and the thumbnail in that order. Each one is reached by skipping forward from the
		 * cursor, and a skip happens only when the target lies ahead of it (skiplen > 0).
		 */
		public void load(InputStream is) throws IOException {
			// TIFF Header
			int skiplen;
			long skipActually;

			mStartOffset = mCurrentAddress;

			// The byte-order bytes are read big endian so they compare directly with the two order
			// constants.
			is.read(rdBuffer, 0, 2);
			mByteOrder = Utility.getOrderInt16(BYTE_ORDER_BIG_ENDIAN, rdBuffer);
			
			// The two-byte magic field is read and not checked.
			is.read(rdBuffer, 0, 2);
			
			is.read(rdBuffer, 0, 4);
			// The stored offset is relative to the TIFF header: header at 12 and offset 8 give 20.
			// The 0th IFD is then read with no skip, so this expects it to follow the 8-byte
			// header directly.
			mOffsetIfdAddress = Utility.getOrderInt32(mByteOrder, rdBuffer) + mStartOffset;

			// IFD0
			mIfd0th = new IFD_0th();
			mIfd0th.setByteOrder(mByteOrder);
			mIfd0th.setOffsetAddress(mStartOffset, mOffsetIfdAddress);
			mIfd0th.load(is);
			
			// IFD Exif
			int ExifIfdPos = mIfd0th.getExifInfoIfdPointer();
			
			// IFD.load advances its offset address exactly as far as it read, so this keeps
			// mCurrentAddress equal to the stream position.
			mCurrentAddress = mIfd0th.getOffsetAddress();
			// Skip distance from the cursor to the Exif IFD: header at 12, pointer 200 and cursor
			// 140 skip 72 bytes to 212.
			for (skiplen = mStartOffset + ExifIfdPos - mCurrentAddress; skiplen > 0; skiplen -= skipActually) {
				skipActually = is.skip (skiplen);
			}
			mOffsetIfdAddress = mStartOffset + ExifIfdPos;
			mIfdExif = new IFD_Exif();
			mIfdExif.setByteOrder(mByteOrder);
			mIfdExif.setOffsetAddress(mStartOffset, mOffsetIfdAddress);
			mIfdExif.load(is);
			
			mCurrentAddress = mIfdExif.getOffsetAddress();
	
			// IFD Interoperability
			if (mIfdExif.isInteropeabilityIfd()) {
				int IntaropeabilityPos = mIfdExif.getInteroperabilityIfdPointer();
				for (skiplen = mStartOffset + IntaropeabilityPos - mCurrentAddress; skiplen > 0; skiplen -= skipActually) {
					skipActually = is.skip (skiplen);
				}
				mOffsetIfdAddress = mStartOffset + IntaropeabilityPos;
				mIfdInteroperability = new IFD();
				mIfdInteroperability.setByteOrder(mByteOrder);
				mIfdInteroperability.setOffsetAddress(mStartOffset, mOffsetIfdAddress);
				mIfdInteroperability.load(is);

				mCurrentAddress = mIfdInteroperability.getOffsetAddress();
			}
			
			// IFD GPS
			if (mIfd0th.isGpsIfd()) {
				int GpsIfdPos = mIfd0th.getGpsInfoIfdPointer();
				for (skiplen = mStartOffset + GpsIfdPos - mCurrentAddress; skiplen > 0; skiplen -= skipActually) {
					skipActually = is.skip (skiplen);
				}
				mOffsetIfdAddress = mStartOffset + GpsIfdPos;
				mIfdGps = new IFD_GPS();
				mIfdGps.setByteOrder(mByteOrder);
				mIfdGps.setOffsetAddress(mStartOffset, mOffsetIfdAddress);
				mIfdGps.load(is);

				mCurrentAddress = mIfdGps.getOffsetAddress();
			}
			
			// IFD 1st
			int ifd1stPos = mIfd0th.getNextIfdOffset();		
			if (ifd1stPos != 0) {
				for (skiplen = mStartOffset + ifd1stPos - mCurrentAddress; skiplen > 0; skiplen -= skipActually) {
					skipActually = is.skip (skiplen);
				}
				mOffsetIfdAddress = mStartOffset + ifd1stPos;
				mIfd1st = new IFD_1st();
				mIfd1st.setByteOrder(mByteOrder);
				mIfd1st.setOffsetAddress(mStartOffset, mOffsetIfdAddress);
				mIfd1st.load(is);
				
				mCurrentAddress = mIfd1st.getOffsetAddress();
				
				// Thumbnail data
				int thumbPos = mIfd1st.getJPEGInterchangeFormat();
				mThumbnailLength = mIfd1st.getJPEGInterchangeFormatLength();
				
				for (skiplen = mStartOffset + thumbPos - mCurrentAddress; skiplen > 0; skiplen -= skipActually) {
					skipActually = is.skip (skiplen);
				}
				mCurrentAddress = mStartOffset + thumbPos;
				// The thumbnail lies inside the APP1 segment, whose length field is 16 bits
				if (mThumbnailLength > 0 && mThumbnailLength <= 0xFFFF) {
					mThumbnailData = new byte[mThumbnailLength];
					is.read(mThumbnailData, 0, mThumbnailLength);
					mCurrentAddress += mThumbnailLength;
				}
					
			}
		}
		
		public short getByteOrder() {
			return mByteOrder;
		}
		
		/**
		 * The first IFD holding the ID wins, searched in the order 0th, Exif, 1st, GPS,
		 * Interoperability.
		 */
		public Tag getTag(int tagId) {
			Tag tag = null;
			if (mIfd0th != null && tag == null) {
				tag = mIfd0th.getTag((short)tagId);
			}
			if (mIfdExif != null && tag == null) {
				tag = mIfdExif.getTag((short)tagId);
			}
			if (mIfd1st != null && tag == null) {
				tag = mIfd1st.getTag((short)tagId);
			}
			if (mIfdGps != null && tag == null) {
				tag = mIfdGps.getTag((short)tagId);
			}
			if (mIfdInteroperability != null && tag == null) {
				tag = mIfdInteroperability.getTag((short)tagId);
			}

			return tag;
		}
		
		/**
		 * Creates the target IFD on first use, in the APP1's byte order. Creating the Exif or GPS
		 * IFD also adds its pointer tag to the 0th IFD, with a zero value that setWriteData later
		 * overwrites with the real offset. An unknown group returns false.
		 */
		private boolean addTag(int group, Tag tag) {
			boolean res = false;
			
			switch (group) {
			case GROUP_0th_IFD:	
				if (mIfd0th == null) {
					mIfd0th = new IFD_0th();
					mIfd0th.setByteOrder(mByteOrder);
				}
				res = mIfd0th.addTag(tag);
				break;
				
			case GROUP_EXIF_IFD:
				if (mIfdExif == null) {
					mIfdExif = new IFD_Exif();
					mIfdExif.setByteOrder(mByteOrder);
					// mIfdExif is assigned first, and ExifIFDPointer belongs to the 0th group, so
					// this nested setTagValue cannot re-enter this branch; it adds the pointer, or
					// zeroes an existing one.
					setTagValue(TAG_ExifIFDPointer, new byte[IFD_VALUE_OFFSET_LENGTH]);
				}
				res = mIfdExif.addTag(tag);
				break;
			
			case GROUP_GPS_IFD:
				if (mIfdGps == null)
				{
					mIfdGps = new IFD_GPS();
					mIfdGps.setByteOrder(mByteOrder);
						// Add GPS Info Tag to IFD 0th
					for (tagSpec t : tagSpecDictionary)
					{
						if (t.mTagId == TAG_GPSInfoIFDPointer)
						{
							Tag gpsPt = new Tag();
							// The pointer is LONG with count 1, so the payload is 4 bytes.
							int byteCount = Utility.getByteCount((short)t.mType, t.mCount);
							if (byteCount < IFD_VALUE_OFFSET_LENGTH) {
								byteCount = IFD_VALUE_OFFSET_LENGTH;
							}
							byte[] valueOffset = new byte[byteCount];
							gpsPt.setValue((short)t.mTagId, (short)t.mType, t.mCount, mByteOrder, valueOffset);
							mIfd0th.addTag(gpsPt);
						}
					}
	
					// Add GPS Version Tag and value to IFD GPS
					byte[] GPSver = new byte[4];
					if ( mByteOrder == BYTE_ORDER_BIG_ENDIAN ) {
						GPSver[0] = 2; GPSver[1] = 3; GPSver[2] = 0; GPSver[3] = 0; 
					} else {
						GPSver[0] = 0; GPSver[1] = 0; GPSver[2] = 3; GPSver[3] = 2; 
					}
					// mIfdGps is already assigned, so the nested setTagValue through the outer
					// mApp1 field adds the version tag to the GPS IFD without re-entering this
					// block.
					mApp1.setTagValue(ExifInfo.TAG_GPSVersionID, GPSver );
				}
				res = mIfdGps.addTag(tag);
				break;
			
			case GROUP_1st_IFD:
				if (mIfd1st == null) {
					mIfd1st = new IFD_1st();
					mIfd1st.setByteOrder(mByteOrder);
				}
				res = mIfd1st.addTag(tag);
				break;
			}
			return res;
		}
		
		/**
		 * Changes an existing tag in place, returning false when the new value is shorter than the
		 * tag's byte size. Otherwise it creates the tag from its dictionary entry and adds it to
		 * the entry's group. An ID that is absent and not in the dictionary returns false. For a
		 * fixed-count entry, the value must hold at least the type's byte size, which setValue
		 * copies.
		 */
		public boolean setTagValue(int tagId, byte[] value) {
			boolean res = false;
			Tag existingTag = getTag(tagId);
			if (existingTag == null) {
				// Tag not present yet
				for (tagSpec spec : tagSpecDictionary) {
					if (spec.getTagID() == tagId) {
						// Tag is defined in the spec dictionary
						Tag newTag = new Tag();
						int type = spec.getType();
						int count = spec.getCount();
						// The dictionary's COUNT_ANY entries are all ASCII or UNDEFINED, so they
						// take the default branch and the count equals the byte length; "abc" plus
						// its terminator gives a count of 4.
						if (count == COUNT_ANY) {
							switch (type) {
							case IFD_TYPE_SHORT:
								count = value.length / 2;
								break;
							case IFD_TYPE_LONG:
								count = value.length / 4;
								break;
							case IFD_TYPE_RATIONAL:
							case IFD_TYPE_SLONG:
								count = value.length / 8;
								break;
							case IFD_TYPE_SRATIONAL:
								count = value.length / 16;
								break;
							default:
								count = value.length;
								break;
							}
						}
						newTag.setValue((short)tagId, (short)type, count, mByteOrder, value);
						int group = spec.getGroupIFD();
						return addTag(group, newTag);
					}
				}
			} else {
				// The existing tag keeps its ID, type and count; only the bytes change.
				res = existingTag.changeValue(value);
			}

			return res;
		}
		
		/**
		 * Stops at the first IFD that removed the tag. Emptying the Exif or GPS IFD drops that
		 * IFD, clears the 0th IFD's cached pointer and deletes the pointer tag; that recursive
		 * call cannot recurse again because the IFD field is already null.
		 */
		private boolean deleteTag(short tagId) {
			boolean deleteTagCompleted = false;
			if (mIfd0th != null && deleteTagCompleted == false) {
				deleteTagCompleted = mIfd0th.deleteTag(tagId);
			}
			if (mIfdExif != null && deleteTagCompleted == false) {
				deleteTagCompleted = mIfdExif.deleteTag(tagId);
				if (mIfdExif.getTagSize() == 0) {
					mIfd0th.clearExifInfoTag();
					mIfdExif = null;
					deleteTag((short)TAG_ExifIFDPointer);
				}
			}
			if (mIfd1st != null && deleteTagCompleted == false) {
				deleteTagCompleted = mIfd1st.deleteTag(tagId);
			}
			if (mIfdGps != null && deleteTagCompleted == false) {
				deleteTagCompleted = mIfdGps.deleteTag(tagId);
				if (mIfdGps.getTagSize() == 0) {
					mIfd0th.clearGpsInfoTag();
					mIfdGps = null;
					deleteTag((short)TAG_GPSInfoIFDPointer);
				}
			}
			return deleteTagCompleted;
		}
		
		/**
		 * The 0th, Exif and GPS IFDs keep only the listed tags. The Interoperability IFD is always
		 * emptied, and the 1st IFD is dropped whole, so the thumbnail is no longer written.
		 */
		private void clearAllTag(List<Short> exceptionTagList) {
			if (mIfd0th != null) {
				mIfd0th.clearAllTag(exceptionTagList);
			}
			if (mIfdInteroperability != null) {
				// A null list keeps nothing, so the size check that follows always passes and the
				// Interoperability IFD and its pointer tag are removed.
				mIfdInteroperability.clearAllTag(null);
				if (mIfdInteroperability.getTagSize() == 0) {
					deleteTag((short)TAG_Interoperability);
					mIfdInteroperability = null;
				}
			}
			if (mIfd1st != null) {
				mIfd1st = null;
			}
			if (mIfdGps != null) {
				mIfdGps.clearAllTag(exceptionTagList);
				// If the single remaining tag is GPSVersionID, deleting it empties the IFD, and
				// the next check removes the IFD together with its pointer.
				if (mIfdGps.getTagSize() == 1) {// only the version tag remains
					deleteTag((short)TAG_GPSVersionID);
				}
				if (mIfdGps != null && mIfdGps.getTagSize() == 0 && mIfd0th != null) { 
					mIfd0th.clearGpsInfoTag();
					mIfdGps = null;
					deleteTag((short)TAG_GPSInfoIFDPointer);
				}
			}
			if (mIfdExif != null) {
				mIfdExif.clearAllTag(exceptionTagList);
				if (mIfdExif.getTagSize() == 0 && mIfd0th != null) {
					mIfd0th.clearExifInfoTag();
					mIfdExif = null;
				}
			}
		}
		
		/**
		 * Lays out the APP1 marker, a length placeholder, the Exif code, the TIFF header, then the
		 * 0th, Exif, Interoperability, GPS and 1st IFDs with the thumbnail, starting at
		 * mCurrentAddress in wrData. It then patches the 1st IFD link, the APP1 length and the
		 * sub-IFD pointers. Requires mIfd0th to exist; returns true unless an exception is thrown.
		 */
		public boolean setWriteData(byte[] wrData) throws IOException {
			int ExifIfdPosition = 0;
			int InteroperabilityIfdPosition = 0;
			int GpsIfdPosition = 0;
			
			Utility.setOrderInt16(BYTE_ORDER_BIG_ENDIAN, rdBuffer, APP1_Marker);
			System.arraycopy(rdBuffer, 0 , wrData, mCurrentAddress, APP_FIELD_LENGTH);
			mCurrentAddress += APP_FIELD_LENGTH;
			
			// The length is unknown until everything is laid out, so only its position is kept
			// here and it is filled in near the end.
			int FieldLengthPosition = mCurrentAddress;
			mCurrentAddress += APP_FIELD_LENGTH;

			// "Exif"00
			wrData[mCurrentAddress++] = 0x45;
			wrData[mCurrentAddress++] = 0x78;
			wrData[mCurrentAddress++] = 0x69;
			wrData[mCurrentAddress++] = 0x66;
			wrData[mCurrentAddress++] = 0x00;
			wrData[mCurrentAddress++] = 0x00;
			// With APP1 starting at 2 this is 12: marker to 4, length field to 6, six code bytes
			// to 12.
			mStartOffset = mCurrentAddress;

			// TIFF HEADER
			Utility.setOrderInt16(BYTE_ORDER_BIG_ENDIAN, rdBuffer, mByteOrder);
			System.arraycopy(rdBuffer, 0 , wrData, mCurrentAddress, TIFF_HEADER_BYTE_ORDER_LENGTH);
			mCurrentAddress += TIFF_HEADER_BYTE_ORDER_LENGTH;
			
			Utility.setOrderInt16(mByteOrder, rdBuffer, (short)0x2A);	// TIFF magic number 42
			System.arraycopy(rdBuffer, 0 , wrData, mCurrentAddress, TIFF_HEADER_42_LENGTH);
			mCurrentAddress += TIFF_HEADER_42_LENGTH;
			
			// The 0th IFD is placed right after the 8-byte header, matching this offset.
			Utility.setOrderInt32(mByteOrder, rdBuffer, 8);	// offset 0th IFD
			System.arraycopy(rdBuffer, 0 , wrData, mCurrentAddress, TIFF_HEADER_OFFSET_IFD_LENGTH);
			mCurrentAddress += TIFF_HEADER_OFFSET_IFD_LENGTH;
			
			// IFD	Mandatory
			mIfd0th.setOffsetAddress(mStartOffset, mCurrentAddress);
			mIfd0th.setWriteData(wrData);
			mCurrentAddress = mIfd0th.getOffsetAddress();
			
			if (mIfdExif != null) {
				// Kept relative to the TIFF header for the pointer patch below: with the header at
				// 12 and the 0th IFD ending at 150 this is 138.
				ExifIfdPosition = mCurrentAddress - mStartOffset;
				mIfdExif.setOffsetAddress(mStartOffset, mCurrentAddress);
				mIfdExif.setWriteData(wrData);
				mCurrentAddress = mIfdExif.getOffsetAddress();
			}
			if (mIfdInteroperability != null) {
				InteroperabilityIfdPosition = mCurrentAddress - mStartOffset;
				mIfdInteroperability.setOffsetAddress(mStartOffset, mCurrentAddress);
				mIfdInteroperability.setWriteData(wrData);
				mCurrentAddress = mIfdInteroperability.getOffsetAddress();
			}
			
			if (mIfdGps != null) {
				GpsIfdPosition = mCurrentAddress - mStartOffset;
				mIfdGps.setOffsetAddress(mStartOffset, mCurrentAddress);
				mIfdGps.setWriteData(wrData);
				mCurrentAddress = mIfdGps.getOffsetAddress();
			}
			
			// setThumbTag ran only in load, but the cached thumbnail tags are the same objects as
			// in the tag list, so their offsets are current after this setWriteData.
			if (mIfd1st != null) {
				mIfd1st.setOffsetAddress(mStartOffset, mCurrentAddress);
				mIfd1st.setWriteData(wrData);
				mCurrentAddress = mIfd1st.getOffsetAddress();

				// Thumbnail Data
				if (mThumbnailData != null) {
					// The thumbnail is placed right after the 1st IFD, and its new relative offset
					// and length are written into the value fields of the two thumbnail tags.
					System.arraycopy(mThumbnailData, 0 , wrData, mCurrentAddress, mThumbnailLength);
					Utility.setOrderInt32(mByteOrder, rdBuffer, mCurrentAddress - mStartOffset);
					System.arraycopy(rdBuffer, 0, wrData, mIfd1st.getJPEGInterchangeFormatPosition(), IFD_VALUE_OFFSET_LENGTH);
					Utility.setOrderInt32(mByteOrder, rdBuffer, mThumbnailLength);
					System.arraycopy(rdBuffer, 0, wrData, mIfd1st.getJPEGInterchangeFormatLengthPosition(), IFD_VALUE_OFFSET_LENGTH);
					mCurrentAddress += mThumbnailLength;
				}
				
				// Links the 0th IFD to the 1st. Without a 1st IFD the field is left as written,
				// and in a freshly allocated buffer that is 0, meaning no next IFD.
				Utility.setOrderInt32(mByteOrder, rdBuffer, mIfd1st.getIfdPosition());
				System.arraycopy(rdBuffer, 0, wrData, mIfd0th.getNextIfdOffsetPosition(), IFD_VALUE_OFFSET_LENGTH);
			}

			// Set Information in APP1
			Utility.setOrderInt16(BYTE_ORDER_BIG_ENDIAN, rdBuffer, (short)(mCurrentAddress - TIFF_HEADER_OFFSET_IFD_LENGTH));
			System.arraycopy(rdBuffer, 0, wrData, FieldLengthPosition, APP_FIELD_LENGTH);
					
			// Uses the offset of the ExifIFDPointer tag recorded while the 0th IFD was written, so
			// an Exif IFD requires that pointer tag in the 0th IFD.
			if (mIfdExif != null) {
				Utility.setOrderInt32(mByteOrder, rdBuffer, ExifIfdPosition);
				System.arraycopy(rdBuffer, 0, wrData, mIfd0th.getExifInfoIfdTagOffsetPosition(), IFD_VALUE_OFFSET_LENGTH);
			}
			if (mIfdInteroperability != null) {
				Utility.setOrderInt32(mByteOrder, rdBuffer, InteroperabilityIfdPosition);
				// The Interoperability pointer lives in the Exif IFD, so this needs mIfdExif and
				// the tag cached by IFD_Exif.load.
				System.arraycopy(rdBuffer, 0, wrData, mIfdExif.getInteroperabilityTagPosition(), IFD_VALUE_OFFSET_LENGTH);
			}
		
			if (mIfdGps != null) {
				Utility.setOrderInt32(mByteOrder, rdBuffer, GpsIfdPosition);
				System.arraycopy(rdBuffer, 0, wrData, mIfd0th.getGpsInfoIfdTagOffsetPosition(), IFD_VALUE_OFFSET_LENGTH);
			}
		
			return true;
		}
	}
	
	/**
	 * Keeps its tags sorted by unsigned ID. load parses the entries and their values from a
	 * stream; setWriteData writes the entry table and the out-of-line values into a byte array.
	 * Both move the same absolute cursor, mOffsetAddress, so setOffsetAddress must be called
	 * before either one.
	 */
	private class IFD {
		private short mByteOrder = BYTE_ORDER_BIG_ENDIAN;
		/**
		 * Created by the first addTag; getTag also accepts it still being null.
		 */
		private List<Tag> mTagList;
		private int mEntryNumber = 0;
		
		/**
		 * Scratch space for field reads and writes; its length also caps the size of a value that
		 * load will keep.
		 */
		byte buffer[];
		final int BUFFER_SIZE = 1024; 
		
		private int mStartOffset = 0;
		private int mOffsetAddress = 0;
		private int mNextIfdOffset = 0;
		/**
		 * Position relative to the TIFF header; APP1 writes the 1st IFD's value into the 0th IFD's
		 * next-IFD field.
		 */
		private int mIfdPosition = 0;
		/**
		 * Absolute position in the output of the next-IFD field, recorded by setWriteData.
		 */
		private int mNextIfdOffsetPositon = 0;
		
		private IFD() {
			buffer = new byte[BUFFER_SIZE];
		}

		public void setOffsetAddress(int start, int address) {
			mStartOffset = start;
			mOffsetAddress = address;
			// With start 12 and address 20 the relative position is 8.
			mIfdPosition = address - start;
		}
		public int getOffsetAddress() {
			return mOffsetAddress;
		}

		void setByteOrder(short value) {
			mByteOrder = value;
		}
				
		public int getNextIfdOffset() {
			return this.mNextIfdOffset;
		}
		
		public int getNextIfdOffsetPosition() {
			return this.mNextIfdOffsetPositon;
		}
		
		public int getIfdPosition() {
			return this.mIfdPosition;
		}
	
		/**
		 * Inserts before the first tag with a larger unsigned ID, so equal IDs land after existing
		 * ones and duplicates are kept. Always returns true.
		 */
		public boolean addTag(Tag tag) {
			// Tag ID order
			boolean res = false;
			if (mTagList == null) {
				mTagList = new ArrayList<Tag>();
			}
			int i = 0;
			for (; i < mTagList.size(); i++) {
				// The mask orders IDs as unsigned: 34665, stored as -30871, sorts after 272.
				if ((tag.getId() & 0xFFFF) < (mTagList.get(i).getId() & 0xFFFF) ) {
					break;
				}
			}
			
			if (i < mTagList.size()) {
				mTagList.add(i, tag);
				res = true;
			} else {
				res = mTagList.add(tag);	
			}
			
			return res;
		}
		
		/**
		 * Removes the first tag whose stored short ID matches and returns true.
		 */
		public boolean deleteTag(short tagId) {
			boolean res = false;
			for (Tag tag : mTagList) {
				if (tag.mId == tagId) {
					// Breaking right after remove keeps the for-each from touching its iterator
					// again, which would throw ConcurrentModificationException.
					mTagList.remove(tag);
					res = true;
					break;
				}
			}
			
			return res;
		}
		
		public boolean clearAllTag(List<Short> exceptionTagList) {
			boolean res = true; 
			Iterator<Tag> i = mTagList.iterator();
			// Iterator.remove allows removal while iterating; a null list removes every tag. The
			// method always returns true.
			while (i.hasNext()) {
				Tag tag = i.next();
				// Keep tags listed as exceptions
				if (exceptionTagList != null && exceptionTagList.contains(tag.mId)) {
					continue;
				} else {
					i.remove();
				}
			}
			
			return res;
		}
		
		public int getTagSize() {
			return mTagList.size();
		}
	
		/**
		 * Reads the entry count, then each 12-byte entry. A value longer than 4 bytes is fetched
		 * from its offset and the stream returns to the entry list. Finally it reads the next-IFD
		 * offset. mOffsetAddress ends just after the IFD table, where the stream is.
		 */
		public void load(InputStream is) throws IOException {
			// Entry number
			is.read(buffer, 0, IFD_ENTRY_NUMBER_LENGTH);
			mEntryNumber = Utility.getOrderInt16(mByteOrder, buffer);
			mOffsetAddress += IFD_ENTRY_NUMBER_LENGTH;

			for (int tagNum = 0; tagNum < mEntryNumber; tagNum++) {
				// Tag
				Tag tag = new Tag();
				is.read(buffer, 0, IFD_TAG_ID_LENGTH);
				short id = Utility.getOrderInt16(mByteOrder, buffer);
				
				// Type
				is.read(buffer, 0, IFD_TYPE_LENGTH);
				short type = Utility.getOrderInt16(mByteOrder, buffer);
				
				// Count
				is.read(buffer, 0, IFD_COUNT_LENGTH);
				int count = Utility.getOrderInt32(mByteOrder, buffer);
				
				is.read(buffer, 0, IFD_VALUE_OFFSET_LENGTH);
				
				mOffsetAddress += IFD_TAG_ID_LENGTH + IFD_TYPE_LENGTH + IFD_COUNT_LENGTH + IFD_VALUE_OFFSET_LENGTH;
				
				// Tags skipped here, and those rejected by size below, are never added, so a
				// rewritten file no longer contains them.
				if (
						  id != (short)TAG_MakerNote	// MakerNote is skipped
						) {
					
					// RATIONAL with count 3 is 24 bytes and is kept; UNDEFINED with count 2000
					// exceeds the 1024-byte buffer and the tag is dropped.
					int byteSize = Utility.getByteCount(type, count);
					if (byteSize < 0 || byteSize > buffer.length) {
						// Value does not fit the read buffer, tag is skipped
						continue;
					}
					if (byteSize > IFD_VALUE_OFFSET_LENGTH) {
						// The value field holds an offset relative to the TIFF header when the
						// value does not fit inline.
						int value_offset = Utility.getOrderInt32(mByteOrder, buffer);
						
						int skiplen;
						long skipActually;
						
						// Read the value at its offset, then return to the entry list
						is.mark(0);
						// The distance runs from the end of the current entry to the value: base
						// 12, offset 300 and cursor 110 skip 202 bytes. mOffsetAddress does not
						// change, because reset returns the stream to the mark.
						for (skiplen = mStartOffset + value_offset - mOffsetAddress, byteSize = Utility.getByteCount(type, count); skiplen > 0; skiplen -= skipActually) {
							skipActually = is.skip (skiplen);
						}
						// Overwrites the offset in buffer with the value bytes, so setValue below
						// receives the value itself.
						is.read(buffer, 0, byteSize);
						is.reset();
					}
					// setValue copies the bytes, so the buffer can be reused for the next entry.
					tag.setValue(id, type, count, mByteOrder, buffer);
					
					addTag(tag);
				}
			}
	
			// Read in this IFD's byte order; APP1 uses it to find the 1st IFD.
			is.read(buffer, 0, IFD_NEXT_IFD_OFFSET_LENGTH);
			mNextIfdOffset = Utility.getOrderInt32(mByteOrder, buffer);
			mOffsetAddress += IFD_NEXT_IFD_OFFSET_LENGTH;
		}
		
		/**
		 * Linear scan comparing stored short IDs; returns null when the list is missing or has no
		 * match.
		 */
		public Tag getTag(short tagId) {
			if (mTagList != null) {
				for (Tag tag : mTagList) {
					if (tag.getId() == tagId) {
						return tag;
					}
				}
			}
			
			return null;
		}
		
		public boolean isContentTag(short tagId) {
			Tag tag = getTag(tagId);
			return tag != null ? true : false;
		}
		
		/**
		 * Example with base 12, the IFD at 20 and 3 tags: the count goes to 20, entries to 22..57,
		 * the next-IFD field to 58, and out-of-line values from 62, whose relative offset 50 is
		 * written back into the first such entry.
		 */
		public boolean setWriteData(byte[] wrData) throws IOException {
			List<Tag> offsetValueTagList = new ArrayList<Tag>();
			// The count is taken from the live list, so tags added or deleted since load are
			// counted.
			Utility.setOrderInt16(mByteOrder, buffer, (short)mTagList.size());
			System.arraycopy(buffer, 0, wrData, mOffsetAddress, IFD_ENTRY_NUMBER_LENGTH);
			mOffsetAddress += IFD_ENTRY_NUMBER_LENGTH;

			for (Tag tag :  mTagList) {
				short tagId = tag.getId();
				short type = tag.getType();
				int count = tag.getCount();
				Utility.setOrderInt16(mByteOrder, buffer, tagId);
				System.arraycopy(buffer, 0, wrData, mOffsetAddress, IFD_TAG_ID_LENGTH);
				mOffsetAddress += IFD_TAG_ID_LENGTH;
				
				Utility.setOrderInt16(mByteOrder, buffer, type);
				System.arraycopy(buffer, 0, wrData, mOffsetAddress, IFD_TYPE_LENGTH);
				mOffsetAddress += IFD_TYPE_LENGTH;
				
				Utility.setOrderInt32(mByteOrder, buffer, count);
				System.arraycopy(buffer, 0, wrData, mOffsetAddress, IFD_COUNT_LENGTH);
				mOffsetAddress += IFD_COUNT_LENGTH;
				
				// Records the absolute position of this entry's value field; out-of-line offsets
				// here, and pointer patches in APP1.setWriteData, are written to it later.
				tag.setOffset(mOffsetAddress);
				
				int byteCount = Utility.getByteCount(type, count);
				// Values over 4 bytes are deferred until after the next-IFD field; an inline value
				// fills the whole field because Tag keeps at least 4 bytes.
				if (byteCount > IFD_VALUE_OFFSET_LENGTH) {
					offsetValueTagList.add(tag);
				} else {
					byte bytes[] = tag.getValue();
					System.arraycopy(bytes, 0, wrData, mOffsetAddress, bytes.length);
				}
				
				mOffsetAddress += IFD_VALUE_OFFSET_LENGTH;
			}
			
			// The next-IFD field is only reserved here; APP1 writes it when there is a 1st IFD.
			mNextIfdOffsetPositon = mOffsetAddress;
			mOffsetAddress += IFD_NEXT_IFD_OFFSET_LENGTH;
			for (Tag offsetTag :  offsetValueTagList) {
				byte bytes[] = offsetTag.getValue();
				System.arraycopy(bytes, 0, wrData, mOffsetAddress, bytes.length);
				
				// Replaces the placeholder in the entry with the value's offset relative to the
				// TIFF header.
				Utility.setOrderInt32(mByteOrder, buffer, mOffsetAddress - mStartOffset);
				System.arraycopy(buffer, 0, wrData, offsetTag.getOffset(), IFD_VALUE_OFFSET_LENGTH);
				mOffsetAddress += bytes.length;
			}
			
			return true;
		}
	}
	
	/**
	 * Caches the ExifIFDPointer and GPSInfoIFDPointer tags and their 32-bit values. The values
	 * steer the skips in APP1.load; the tags' offsets tell APP1.setWriteData where to patch the
	 * real sub-IFD positions.
	 */
	private class IFD_0th extends IFD {
		Tag mGpsInfoTag;
		Tag mExifInfoTag;
		
		int mGpsInfoTagVal;
		int mExifInfoTagVal;

		private IFD_0th() {
			super();
		}
		
		/**
		 * A zero pointer value means there is no GPS IFD to load.
		 */
		public boolean isGpsIfd() {
			return mGpsInfoTagVal != 0 ? true : false;
		}
		
		public int getGpsInfoIfdPointer() {
			return mGpsInfoTagVal;
		}

		public int getExifInfoIfdPointer() {
			return mExifInfoTagVal;
		}

		/**
		 * Requires the GPS pointer tag to have been cached by setInfoTag.
		 */
		public int getGpsInfoIfdTagOffsetPosition() {
			return mGpsInfoTag.getOffset();
		}

		public int getExifInfoIfdTagOffsetPosition() {
			return mExifInfoTag.getOffset();
		}

		/**
		 * A tag that is absent leaves the previously cached tag value unchanged; only the Tag
		 * reference becomes null.
		 */
		private void setInfoTag() {
			mGpsInfoTag = super.getTag((short)TAG_GPSInfoIFDPointer);
			if (mGpsInfoTag != null) {
				mGpsInfoTagVal = mGpsInfoTag.getValueInt32();
			}
			mExifInfoTag = super.getTag((short)TAG_ExifIFDPointer);
			if (mExifInfoTag != null) {
				mExifInfoTagVal = mExifInfoTag.getValueInt32();
			}
		}

		/**
		 * Drops only the cached tag and value; the pointer tag itself is removed from the list by
		 * a separate deleteTag.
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
		public void load(InputStream is) throws IOException {
			super.load(is);
			this.setInfoTag();
		}
		
		/**
		 * Refreshing after the write picks up pointer tags added since load, such as those added
		 * by APP1.addTag, so their offsets are available for patching.
		 */
		@Override
		public boolean setWriteData(byte[] wrData) throws IOException  {
			boolean res = super.setWriteData(wrData);
			
			this.setInfoTag();	// Setting IFD pointer
			
			return res;
		}

	}

	/**
	 * Caches the Interoperability pointer tag during load only; tags added later are not cached.
	 */
	private class IFD_Exif extends IFD {
		Tag mInteroperabilityTag;
		int mInteroperabilityTagVal;

		private IFD_Exif() {
			super();
		}
		
		/**
		 * A zero value means no Interoperability IFD is loaded.
		 */
		public boolean isInteropeabilityIfd() {
			return mInteroperabilityTagVal != 0 ? true : false;
		}
		
		public int getInteroperabilityIfdPointer() {
			return mInteroperabilityTagVal;
		}

		public int getInteroperabilityTagPosition() {
			return mInteroperabilityTag.getOffset();
		}

		private void setInfoTag() {
			mInteroperabilityTag = super.getTag((short)TAG_Interoperability);
			if (mInteroperabilityTag != null) {
				mInteroperabilityTagVal = mInteroperabilityTag.getValueInt32();
			}
		}
		

		@Override
		public void load(InputStream is) throws IOException {
			super.load(is);
			this.setInfoTag();
		}

	}

	/**
	 * Uses the plain IFD behaviour; the separate type only gives APP1 a distinct field type for
	 * the GPS IFD.
	 */
	private class IFD_GPS extends IFD {
		
		private IFD_GPS() {
			super();
		}
	}
	
	/**
	 * Caches the two thumbnail tags during load: the thumbnail's offset relative to the TIFF
	 * header and its length in bytes.
	 */
	private class IFD_1st extends IFD {
		Tag mJPEGInterchangeFormatTag;
		Tag mJPEGInterchangeFormatLengthTag;
		int mJPEGInterchangeFormat = 0;
		int mJPEGInterchangeFormatLength = 0;
		
		private IFD_1st() {
			super();
		}
		
		public int getJPEGInterchangeFormat() {
			return mJPEGInterchangeFormat;
		}
		
		public int getJPEGInterchangeFormatLength() {
			return mJPEGInterchangeFormatLength;
		}
		
		public int getJPEGInterchangeFormatPosition() {
			return mJPEGInterchangeFormatTag.getOffset();
		}
		
		public int getJPEGInterchangeFormatLengthPosition() {
			return mJPEGInterchangeFormatLengthTag.getOffset();
		}
		
		/**
		 * Values read here drive the thumbnail skip and read in APP1.load.
		 */
		private void setThumbTag() {
			mJPEGInterchangeFormatTag = super.getTag((short)TAG_JPEGInterchangeFormat);
			if (mJPEGInterchangeFormatTag != null) {
				mJPEGInterchangeFormat = mJPEGInterchangeFormatTag.getValueInt32();
			}
			mJPEGInterchangeFormatLengthTag = super.getTag((short)TAG_JPEGInterchangeFormatLength);
			if (mJPEGInterchangeFormatLengthTag != null) {
				mJPEGInterchangeFormatLength = mJPEGInterchangeFormatLengthTag.getValueInt32();
			}
		}

		@Override
		public void load(InputStream is) throws IOException {
			super.load(is);
			this.setThumbTag();
		}
	}
	
	
	/**
	 * One IFD entry. mValue always holds at least 4 bytes, so an inline value fills the whole
	 * value field. mOffset is the absolute position of the value field in the last buffer written.
	 */
	private class Tag {
		short mId = 0;
		short mType = 0;
		int mCount = 0;
		short mByteOrder = 0;
		byte mValue[];
		/**
		 * Set only during IFD.setWriteData; 0 for a tag that has not been written.
		 */
		int mOffset = 0;
		
		public void setId(short value) {
			mId = value;
		}
		
		public short getId() {
			return mId;
		}
		
		public void setType(short value) {
			mType = value;
		}
		
		public short getType() {
			return mType;
		}
		
		public void setCount(int value) {
			mCount = value;
		}
		
		public int getCount() {
			return mCount;
		}
		
		public void setOffset(int value) {
			mOffset = value;
		}
		
		public int getOffset() {
			return mOffset;
		}

		/**
		 * Copies the input into a new array of max(byte size, 4) bytes: a SHORT with count 1 keeps
		 * up to 4 input bytes, and a RATIONAL with count 1 keeps exactly 8. For sizes over 4 the
		 * input must have at least that many bytes.
		 */
		public void setValue(short id, short type, int count, short byteOrder, byte[] value) {
			this.mId = id;
			this.mType = type;
			this.mCount = count;
			this.mByteOrder = byteOrder;

			int byteNum = Utility.getByteCount(type, count);
			
			// Sizes over 4 copy exactly the byte size, so a longer input is truncated.
			if (byteNum > IFD_VALUE_OFFSET_LENGTH) {
				mValue = new byte[byteNum];
				System.arraycopy(value, 0, mValue, 0, byteNum);
			} else {
				mValue = new byte[IFD_VALUE_OFFSET_LENGTH];
				System.arraycopy(value, 0, mValue, 0, Math.min(value.length, IFD_VALUE_OFFSET_LENGTH));
			}
		}
		
		public byte[] getValue() {
			return mValue;
		}

		/**
		 * Keeps ID, type and count, and returns false when the input is shorter than the byte
		 * size: the 16-byte resolution buffer passes for a RATIONAL with count 1 and its first 8
		 * bytes are kept.
		 */
		public boolean changeValue(byte[] changeValue) {
			boolean res = false;
			
			int byteNum = Utility.getByteCount(mType, mCount);
			if (changeValue.length >= byteNum) {
				setValue(mId, mType, mCount, mByteOrder, changeValue);
				res = true;
			}
			return res;
		}
		
		String getValueString() {
			String value = null;
			
			switch (mType) {
			case IFD_TYPE_ASCII:
				break;
			case IFD_TYPE_BYTE:
				break;
			case IFD_TYPE_LONG:
				break;
			case IFD_TYPE_RATIONAL:
				break;
			case IFD_TYPE_SHORT:
				break;
			case IFD_TYPE_SLONG:
				break;
			case IFD_TYPE_SRATIONAL:
				break;
			case IFD_TYPE_UNDEFINED:
				break;
			default:
				break;
			}
			
			
			
			return value;
		}
		
		/**
		 * Interprets the first 4 value bytes in the tag's own byte order; used for pointer and
		 * thumbnail tags.
		 */
		int getValueInt32() {
			return Utility.getOrderInt32(mByteOrder, mValue);
		}
	}
	
	/**
	 * Byte-order helpers shared by every class here; any order other than BYTE_ORDER_LITTLE_ENDIAN
	 * is treated as big endian.
	 */
	static class Utility {
		/**
		 * Masking removes the sign extension of each byte: bytes 08 00 00 00 give 8 little endian
		 * and 0x08000000 big endian.
		 */
		static int getOrderInt32(short byteOrder, byte[] value) {
			return byteOrder == ExifInfo.BYTE_ORDER_LITTLE_ENDIAN ?
					  ((value[3] << 24) & 0xFF000000)
					| ((value[2] << 16) & 0x00FF0000)
					| ((value[1] <<  8) & 0x0000FF00)
					| ((value[0] <<  0) & 0x000000FF)
					:
					  ((value[0] << 24) & 0xFF000000)
					| ((value[1] << 16) & 0x00FF0000)
					| ((value[2] <<  8) & 0x0000FF00)
					| ((value[3] <<  0) & 0x000000FF)
					;
		}
		
		/**
		 * Bytes FF D8 read big endian give the short 0xFFD8, that is -40.
		 */
		static short getOrderInt16(short byteOrder, byte[] value) {
			return byteOrder == ExifInfo.BYTE_ORDER_LITTLE_ENDIAN ?
					(short) (((value[1] <<  8) & 0xFF00)	| ((value[0] <<  0) & 0x00FF))
					:
					(short) (((value[0] <<  8) & 0xFF00)	| ((value[1] <<  0) & 0x00FF));
		}
		
		/**
		 * Returns false without writing when the array has fewer than 4 bytes; only the first 4
		 * bytes are written.
		 */
		static boolean setOrderInt32(short byteOrder, byte[] value, int source) {
			boolean res = false;
			
			if (value.length >= 4) {
				if (byteOrder == ExifInfo.BYTE_ORDER_LITTLE_ENDIAN) {
					value[3] = (byte)((source & 0xFF000000) >> 24);
					value[2] = (byte)((source & 0x00FF0000) >> 16);
					value[1] = (byte)((source & 0x0000FF00) >>  8);
					value[0] = (byte)((source & 0x000000FF) >>  0);
				} else {
					value[0] = (byte)((source & 0xFF000000) >> 24);
					value[1] = (byte)((source & 0x00FF0000) >> 16);
					value[2] = (byte)((source & 0x0000FF00) >>  8);
					value[3] = (byte)((source & 0x000000FF) >>  0);
				}
				
				res = true;
			}
			
			return res;
		}
		
		/**
		 * Returns false without writing when the array has fewer than 2 bytes; only the first 2
		 * bytes are written.
		 */
		public static boolean setOrderInt16(short byteOrder, byte[] value, short source) {
			boolean res = false;
			
			if (value.length >= 2) {
				if (byteOrder == ExifInfo.BYTE_ORDER_LITTLE_ENDIAN) {
					value[1] = (byte)((source & 0xFF00) >> 8);
					value[0] = (byte)((source & 0x00FF) >> 0);
				} else {
					value[0] = (byte)((source & 0xFF00) >> 8);
					value[1] = (byte)((source & 0x00FF) >> 0);
				}
				
				res = true;
			}
			
			return res;
		}
		

		/**
		 * Numerator in bytes 0 to 3 and denominator in bytes 4 to 7, each in the given order: 72/1
		 * big endian is 00 00 00 48 00 00 00 01.
		 */
		public static boolean setOrderRational(short byteOrder, byte[] value, int source, int source_divide) {
			boolean res = false;
			
			if (value.length >= 8) {
				if (byteOrder == ExifInfo.BYTE_ORDER_LITTLE_ENDIAN) {
					value[3] = (byte)((source & 0xFF000000) >> 24);
					value[2] = (byte)((source & 0x00FF0000) >> 16);
					value[1] = (byte)((source & 0x0000FF00) >>  8);
					value[0] = (byte)((source & 0x000000FF) >>  0);
					
					value[7] = (byte)((source_divide & 0xFF000000) >> 24);
					value[6] = (byte)((source_divide & 0x00FF0000) >> 16);
					value[5] = (byte)((source_divide & 0x0000FF00) >>  8);
					value[4] = (byte)((source_divide & 0x000000FF) >>  0);
				} else {
					value[0] = (byte)((source & 0xFF000000) >> 24);
					value[1] = (byte)((source & 0x00FF0000) >> 16);
					value[2] = (byte)((source & 0x0000FF00) >>  8);
					value[3] = (byte)((source & 0x000000FF) >>  0);

					value[4] = (byte)((source_divide & 0xFF000000) >> 24);
					value[5] = (byte)((source_divide & 0x00FF0000) >> 16);
					value[6] = (byte)((source_divide & 0x0000FF00) >>  8);
					value[7] = (byte)((source_divide & 0x000000FF) >>  0);
				}
				
				res = true;
			}
			
			return res;
		}
		
		/**
		 * Element size times count: RATIONAL with count 3 is 24 bytes. Unknown type codes count
		 * one byte each, and a negative count gives a negative size, which IFD.load rejects.
		 */
		static public int getByteCount(short type, int count) {
			int byteNum;
			switch (type) {
			case IFD_TYPE_SHORT:
				byteNum = 2 * count;
				break;
			case IFD_TYPE_LONG :
				byteNum = 4 * count;
				break;
			case IFD_TYPE_RATIONAL :
				byteNum = 8 * count;
				break;
			case IFD_TYPE_SLONG:
				byteNum = 4 * count;
				break;
			case IFD_TYPE_SRATIONAL :
				byteNum = 8 * count;
				break;
			case IFD_TYPE_BYTE:
			case IFD_TYPE_ASCII:
			case IFD_TYPE_UNDEFINED:
			default:
				byteNum = 1 * count;
				break;
			}		
			return byteNum;
		}
		
		/**
		 * Linear scan of tagSpecDictionary; returns null for an ID that is not listed.
		 */
		static public tagSpec getTagSpec(int tagId) {

			tagSpec ret = null;
			
			for (tagSpec spec : tagSpecDictionary) {
				if (spec.getTagID() == tagId) {
					ret = spec;
					break;
				}
			}
			
			return ret;
		}
		
	}
}
