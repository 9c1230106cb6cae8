package com.fenrovex.eos;

/**
 * The DataType Class manages constants.
 **/
class IMLDataType {
	/**
	 * -1 stands for no object, so valid ids are not negative.
	 */
	public static final int IMAGE_OBJECT_NULL_ID = -1;			//!< NULL value of object id
	/**
	 * Image list positions start at 1, not 0.
	 */
	public static final int GET_IMAGE_START_INDEX = 1;			//!< start index when getting image list

	public static final int GET_IMAGE_FILTER_NONE = 0;			//!< no filtered at getting image list
	public static final int GET_IMAGE_FILTER_GROUPED_OBJ_ID = 1;//!< filtered at getting image list
	public static final int GET_IMAGE_MAX_COUNT = 99;			//!< maximum value of image count at getting image list

	public static final int GET_IMAGE_GROUP_NONE = 0;			//!< grouping is not done at getting image list
	public static final int GET_IMAGE_GROUP_BASIC = 1;			//!< grouping is done at getting image list

	public static final int GET_NO_GROUPED_OBJ_ID = 0;			//!< grouped objid
	/**
	 * Bit flags for data kinds, meant to be combined with OR and tested with AND.
	 */
	public static final int UNKNOWN_DATA = 0x8000;
	public static final int MOVTHM_DATA = 0x0040;
	public static final int AVI_DATA = 0x0010;
	public static final int WAV_DATA = 0x0020;
	public static final int MP4_DATA = 0x0080;
	public static final int CRW_DATA = 0x0008;
	public static final int CR2_DATA = 0x0004;
	/**
	 * Same as JPEG_DATA | CR2_DATA (0x0001 | 0x0004).
	 */
	public static final int JPEG_CR2_DATA = 0x0005;
	public static final int MOVIE_DATA = 0x0002;
	public static final int  JPEG_DATA = 0x0001;
	/**
	 * Covers the low eight bits, so every kind above except UNKNOWN_DATA (0x8000).
	 */
	public static final int ALL_DATA = 0x00FF;

	public static final String THUM_SIZE = "ParsingExifHeaderDataSizeList";       //!< thumbnail size
	public static final String THUM_DATA = "ParsingExifHeaderDataList";         //!< thumbnail data

	/**
	 * GET_IMAGE codes (0 to 2) and data codes (1 to 4) are separate sets whose values overlap, so
	 * a value is meaningful only with its set.
	 */
	public static final int GET_IMAGE = 0;                           //!< code for thumbnail list
	public static final int GET_ALL_IMAGE = 1;                          //!< code for thumbnail list of ALL data
	public static final int GET_GROUPED_IMAGE = 2;                          //!< code for thumbnail list of Group data
	public static final int THUMBNAIL = 1;                           //!< code for thumbnail data
	public static final int PREVIEW = 2;                           //!< code for preview data
	public static final int ORIGINAL = 3;                           //!< code for original data
	public static final int MOVIE = 4;                           //!< code for movie data

	// ID list
	public static final String ID_LIST = "ObjIDList";         //!< result ojbid list
	// Count of list
	public static final String LIST_COUNT = "ListCount";       //!< result list count
	// Capability
	public static final String CAPABILITY_PUSH = "CapabilityPush";       //!< camera capability about push
	// Push start
	public static final String PUSH_START = "ObjectPush"; 			//!< notify tablet stage change for push

	// Pull cancel
	public static final String PULL_CANCEL = "PullCancel"; 			//!<result data after cancel pulling
	// reuslt data after convert
	public static final String CONVERT_DATA = "ConvertFail";      //!< result data after convert
	
	// result about NO DIR
	public static final String NODIR_DATA = "NoDir";      	//!< result about NO DIR
	
	// result about OVERTIME
	public static final String OVERTIME_DATA = "OverTime";      	//!< result about OVERTIME
	
	// result about NO MEMORY
	public static final String NOMEMORY_DATA = "NoMemory";      	//!< result about NO MEMORY
	
	// result about NO SAVE
	public static final String NOSAVE_DATA = "NoSave";      	//!< result about NO SAVE
	
	// result about NOT_ENOUGH_CAMERA_STORAGE_ERR
	public static final String NOT_ENOUGH_CAMERA_STORAGE_ERR = "NotEnoughCameraStorageError";      	//!< result about NOT_ENOUGH_CAMERA_STORAGE_ERR
	
	// result about NOT_SUPPORTED_ERROR
	public static final String NOT_SUPPORTED_ERROR = "NotSupportedError";      	//!< result about NOT_SUPPORTED_ERROR
	
	// result about CARD_LOCK_ERR
	public static final String CARD_LOCK_ERR = "CardLockError";      	//!< result about CARD_LOCK_ERR
	
	// IMAGELINK W resize size
	public static final int ILW_RESIZE_SIZE_ORIGINAL		= 0;
	/**
	 * Resize codes run from 0 (original size) to 3.
	 */
	public static final int ILW_RESIZE_SIZE_M2 			= 1;
	public static final int ILW_RESIZE_SIZE_S 			= 2;
	public static final int ILW_RESIZE_SIZE_MPF 			= 3;
	
	/**
	 * Private constructor.(static class)
	 */
	private IMLDataType() {
	}
}
