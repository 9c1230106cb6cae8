/*
 * Carries a camera-library error as a category plus a numeric code, and defines the codes callers
 * compare against. Instances are immutable, so shared ones such as NOERR and UNKNOWNERROR can be
 * handed out by many commands. EOSException.throwIfSDKError_ turns any nonzero native return value
 * into an SDK-typed instance holding that exact code. Success is judged by the code alone: an id
 * of EOS_ERR_OK means no error, whatever the category.
 */
package com.fenrovex.eos;

public class EOSError {

    /**
     * Category stored beside the code; EOSException.throwIfEOSError_ ignores it and checks only
     * the id.
     */
    public enum ErrorType {
        EOS_ERR_TYPE_SDK,
        EOS_ERR_TYPE_CAMERA,
        EOS_ERR_TYPE_INTERNAL,
    }

    /**
     * These shared instances use code constants declared further down. That is legal because those
     * constants are compile-time constants and are inlined, so declaration order never leaves them
     * zero.
     */
    static final EOSError NOERR = new EOSError();
    static final EOSError PARAMERROR = new EOSError(ErrorType.EOS_ERR_TYPE_SDK, EOSError.EOS_ERR_INVALID_PARAMETER);
    static final EOSError MEMORYERROR = new EOSError(ErrorType.EOS_ERR_TYPE_SDK, EOSError.EOS_ERR_MEM_ALLOC_FAILED);
    static final EOSError SEQUENCEERROR = new EOSError(ErrorType.EOS_ERR_TYPE_SDK, EOSError.EOS_ERR_BADSEQUENCE);
    static final EOSError NOTCONNECTEDERROR = new EOSError(ErrorType.EOS_ERR_TYPE_SDK, EOSError.EOS_ERR_OPERATED_DISCONNECT_CAMERA);
    static final EOSError UNKNOWNERROR = new EOSError(ErrorType.EOS_ERR_TYPE_SDK, EOSError.EOS_ERR_UNKNOWN);
    static final EOSError NOTSUPPORTED = new EOSError(ErrorType.EOS_ERR_TYPE_SDK, EOSError.EOS_ERR_NOT_SUPPORTED);

    /**
     * Builds the success value, SDK category with code EOS_ERR_OK (0), as used for NOERR.
     */
    EOSError() {
        mErrorType = ErrorType.EOS_ERR_TYPE_SDK;
        mErrorID = EOS_ERR_OK;
    }

    /**
     * Keeps the code as given without checking it against the constants below, so a native code
     * with no named constant still comes back unchanged from getErrorID.
     */
    EOSError(ErrorType errType, int errID) {
        mErrorType = errType;
        mErrorID = errID;
    }

    public ErrorType getErrorType() { return mErrorType; }
    public int       getErrorID()   { return mErrorID;   }

    /**
     * Both fields are final and set once in a constructor, which is what allows the static
     * instances to be shared.
     */
    private final ErrorType mErrorType;
    private final int       mErrorID;

	/**
	 * Most codes in this block are below 0x100. EOS_ERR_CAMERA_CONNECTION is declared here but
	 * numerically belongs with the 0x100001xx codes such as EOS_ERR_NO_INITIALIZED_SDK.
	 */
	public final static int EOS_ERR_OK							= 0;
	public final static int EOS_ERR_INTERBAL_ERROR				= 0x02;
	public final static int EOS_ERR_NOT_SUPPORTED				= 0x07;
	public final static int EOS_ERR_OPERATION_CANCELLED			= 0x05;
	public final static int EOS_ERR_CAMERA_CONNECTION			= 0x10000102;

	public final static int EOS_ERR_FILE_IO_ERROR				= 0x20;
	public final static int EOS_ERR_FILE_NOT_FOUND				= 0x22;
	public final static int EOS_ERR_FILE_PERMISSION_ERROR		= 0x29;
	public final static int EOS_ERR_FILE_DISK_FULL_ERROR		= 0x2A;
	public final static int EOS_ERR_FILE_FORMAT_UNRECOGNIZED	= 0x2c;

	public final static int EOS_ERR_DEVICE_NOT_FOUND			= 0x80;
	public final static int EOS_ERR_DEVICE_BUSY					= 0x81;
	public final static int EOS_ERR_DEVICE_EMERGENCY			= 0x83;
	public final static int EOS_ERR_DEVICE_DISK_ERROR			= 0x88;
	public final static int EOS_ERR_DEVICE_NOT_RELEASED			= 0x8D;
    
	/**
	 * Codes in the 0x0000Axxx range; EOS_ERR_CANNOT_MAKE_OBJECT (0x0000A104) is in this range
	 * although it is declared further down.
	 */
	public final static int EOS_ERR_LOW_BATTERY					= 0x0000A101;
	
	public final static int EOS_ERR_OBJECT_NOTREADY				= 0x0000A102;

	public static final int EOS_ERR_MEMORYSTATUS_NOTREADY		= 0x0000A106;
	/**
	 * Fifteen consecutive codes, 0x8D01 through 0x8D0F. Lower-case hex digits equal their
	 * upper-case form, so 0x8D0a is 36106.
	 */
	public final static int EOS_ERR_TAKE_PICTURE_AF_NG				  = 0x00008D01;
    public final static int EOS_ERR_TAKE_PICTURE_RESERVED			  = 0x00008D02;
    public final static int EOS_ERR_TAKE_PICTURE_MIRROR_UP_NG		  = 0x00008D03;
    public final static int EOS_ERR_TAKE_PICTURE_SENSOR_CLEANING_NG	  = 0x00008D04;
    public final static int EOS_ERR_TAKE_PICTURE_SILENCE_NG			  = 0x00008D05;
    public final static int EOS_ERR_TAKE_PICTURE_NO_CARD_NG			  = 0x00008D06;
    public final static int EOS_ERR_TAKE_PICTURE_CARD_NG			  = 0x00008D07;
    public final static int EOS_ERR_TAKE_PICTURE_CARD_PROTECT_NG	  = 0x00008D08;
    public final static int EOS_ERR_TAKE_PICTURE_MOVIE_CROP_NG		  = 0x00008D09;
    public final static int EOS_ERR_TAKE_PICTURE_STOROBO_CHARGE_NG	  = 0x00008D0a;
    public final static int EOS_ERR_TAKE_PICTURE_NO_LENS_NG			  = 0x00008D0b;
    public final static int EOS_ERR_TAKE_PICTURE_SPECIAL_MOVIE_NG	  = 0x00008D0c;
    public final static int EOS_ERR_TAKE_PICTURE_LV_REL_PROHIBIT_NG	  = 0x00008D0d;
    public final static int EOS_ERR_TAKE_PICTURE_MOVIE_MODE_NG		  = 0x00008D0e;
    public final static int EOS_ERR_TAKE_PICTURE_RETRUCTED_LENS_NG 	  = 0x00008D0f;
	
	/**
	 * This group jumps from 0x10000809 to 0x10000810, a step of 7 rather than 1, because the
	 * values are hexadecimal.
	 */
	public final static int EOS_ERR_WRITE_FILE_ERR				= 0x10000801;
	public final static int EOS_ERR_NO_STORAGE					= 0x10000802;
	public final static int EOS_ERR_NOT_ENOUGH_STORAGE			= 0x10000803;
	public final static int EOS_ERR_WRITE_PROTECT				= 0x10000804;
	public final static int EOS_ERR_FILE_CREATE_ERR				= 0x10000805;
	public final static int EOS_ERR_NOT_SUPP_UC					= 0x10000806;
    public final static int EOS_ERR_NOT_SUPP_OBJFMT				= 0x10000807;
	public final static int EOS_ERR_INVALID_OBJID				= 0x10000808;
    public final static int EOS_ERR_RESIZE_FAIL					= 0x10000809;
	public final static int EOS_ERR_TEMP_UNABLE					= 0x10000810;
	public final static int EOS_ERR_BATT_LOW					= 0x10000811;
    public final static int EOS_ERR_USB_BATT_CHARGING			= 0x10000812;

	/**
	 * PARAMERROR, MEMORYERROR, SEQUENCEERROR and UNKNOWNERROR take their ids from this block.
	 * EOSException.throwIfNull_ without an error argument reports EOS_ERR_MEM_ALLOC_FAILED, and
	 * throwIf_ reports EOS_ERR_UNKNOWN.
	 */
	public final static int EOS_ERR_MEM_ALLOC_FAILED			= 0x10000010;
	public final static int EOS_ERR_BADSEQUENCE					= 0x10000011;
	public final static int EOS_ERR_INVALID_PARAMETER          	= 0x10000001;
	public final static int EOS_ERR_NO_INITIALIZED_SDK	 		= 0x10000101;
	public final static int EOS_ERR_CANNOT_MAKE_OBJECT			= 0x0000A104;
	public final static int EOS_ERR_UNKNOWN						= 0x100000ff;
	public final static int EOS_ERR_NOTSUPPORT_CAMERA_CONNECTION = 0x10000104;
	public final static int EOS_ERR_INVALID_CAMERA_PARAMETER      = 0x10000103;

	/**
	 * These codes are written in decimal: EOS_ERR_PROPERTIES_UNAVAILABLE is 80, not
	 * EOS_ERR_DEVICE_NOT_FOUND's 0x80 (128), so the two never match.
	 */
	public final static int EOS_ERR_INVALID_LENGTH = 100;
	public final static int EOS_ERR_INVALID_POINTER	= 98;
	public final static int EOS_ERR_INVALID_FN_POINTER = 101;
	public final static int EOS_ERR_PROPERTIES_UNAVAILABLE = 80;
	public final static int EOS_ERR_PROPERTIES_MISMATCH		= 81;

	/**
	 * EOS_ERR_OPERATED_DISCONNECT_CAMERA backs NOTCONNECTEDERROR.
	 * EOS_ERR_OPERATED_NOT_EXIST_TARGET, at 0x10000301, sits outside this 0x10000201 to 0x1000020F
	 * run.
	 */
	public final static int EOS_ERR_INIT_DATABASE_NOT_EXSIST_TARGET  = 0x10000202;
	public final static int EOS_ERR_OPERATED_DISCONNECT_CAMERA       = 0x10000201;
	public final static int EOS_ERR_OPERATED_NOT_EXIST_TARGET        = 0x10000301;
	public final static int EOS_ERR_INVALID_ITEM_PARAMETER           = 0x10000203;
	public final static int EOS_ERR_DOWNLOADING_SAME_ITEM            = 0x10000204;
	public final static int EOS_ERR_DOWNLOAD_FAILED_AT_MOBILE_STRAGE_FULL     = 0x10000205;
	public final static int EOS_ERR_DOWNLOAD_USER_CANCELED                    = 0x10000206;
	public final static int EOS_ERR_COMMAND_CANCELED                          = 0x10000207;
	public final static int EOS_ERR_RESIZE_OTHER_CAMERA_ITEM                  = 0x10000208;
	public final static int EOS_ERR_RESIZE_TO_SMALL_ITEM                      = 0x10000209;
	public final static int EOS_ERR_RATING_OTHER_CAMERA_ITEM                  = 0x1000020A;
	public final static int EOS_ERR_REQEST_DOWNLOAD_NOT_CR2_ITEM              = 0x1000020B;
	public final static int EOS_ERR_DELETE_REQEST_DELETED_ITEM                = 0x1000020C;
	public final static int EOS_ERR_DOWNLOAD_REQEST_NOTSUPPORT_ITEM           = 0x1000020D;
	public final static int EOS_ERR_REQEST_ALREADY_AF_ON                      = 0x1000020E;
	public final static int EOS_ERR_RESIZE_REQUEST_SUSPENDED                  = 0x1000020F;

	/**
	 * Declared out of numeric order; 0x10000410 follows 0x10000409, a gap of 7.
	 */
	public final static int EOS_ERR_BLE_HANDOVER_CANCEL_WIFI_OFF = 0x10000407;
	public final static int EOS_ERR_BLE_HANDOVER_CANCEL_WIFI_RUNNING = 0x10000408;
	public final static int EOS_ERR_BLE_HANDOVER_CANCEL_CARD_NONE = 0x10000406;
	public final static int EOS_ERR_BLE_HANDOVER_CANCEL_GENERAL_ERROR = 0x10000409;
	public final static int EOS_ERR_BLE_HANDOVER_CANCEL_WIFI_NOT_AVAILABLE = 0x10000410;
	public final static int EOS_ERR_BLE_HANDOVER_CANCEL = 0x10000401;
	public final static int EOS_ERR_BLE_START_CONNECTION = 0x10000402;
	public final static int EOS_ERR_BLE_PAIRED_USER_CANCEL = 0x10000403;
	public final static int EOS_ERR_BLE_COMMAND_TIMEOUT = 0x10000404;
	public final static int EOS_ERR_BLE_CONNECT_FAILED = 0x10000405;

}; /* EOSError */
