/*
 * Holds shared integer and string codes: data-type bit values, image size levels, request modes,
 * and the keys and status strings passed between components.
 */
package jp.co.fenrovex.ic.camcomapp.cw.data;

public class DataType {
    public static final int JPEG_DATA = 1;
    public static final int MOVIE_DATA = 2;
    public static final int CR2_DATA = 4;
    /**
     * The single-type codes are distinct bits, so 5 is JPEG_DATA (1) combined bitwise with
     * CR2_DATA (4).
     */
    public static final int JPEG_CR2_DATA = 5;
    public static final int CRW_DATA = 8;
    public static final int AVI_DATA = 16;
    public static final int WAV_DATA = 32;
    public static final int MOVTHM_DATA = 64;
    public static final int MP4_DATA = 128;
    /**
     * 0x8000 lies above every other type bit, so it never collides with them;
     * ImageObject.setDataType makes objects of this type unselectable.
     */
    public static final int UNKNOWN_DATA = 0x8000;

    public static final int IMAGE_OBJECT_NULL_ID = -1;

    public static final int THUMBNAIL = 1;
    public static final int PREVIEW = 2;
    public static final int ORIGINAL = 3;

    public static final String CONVERT_DATA = "ConvertFail";
    public static final String NOSAVE_DATA = "NoSave";
    public static final String NOMEMORY_DATA = "NoMemory";
    public static final String NODIR_DATA = "NoDir";
    public static final String OVERTIME_DATA = "OverTime";

    public static final String THUM_DATA = "ParsingExifHeaderDataList";    // get Thumnail data
    public static final String THUM_SIZE = "ParsingExifHeaderDataSizeList";// get Thumnail data size

    public static final String ID_LIST = "ObjIDList";

    public static final int GET_IMAGE = 0;
    public static final int GET_IMAGE_MAX_COUNT = 99;
    public static final int GET_IMAGE_START_INDEX = 1;
    public static final int GET_ALL_IMAGE = 1;
    public static final int GET_GROUPED_IMAGE = 2;

    public static final String CARD_LOCK_ERR = "CardLockError";
    public static final String NOT_ENOUGH_CAMERA_STORAGE_ERR = "NotEnoughCameraStorageError";

    public static final String PUSH_START = "ObjectPush";
    public static final String CAPABILITY_PUSH = "CapabilityPush";
    public static final String PULL_CANCEL = "PullCancel";

    public static final String NOT_SUPPORTED_ERROR = "NotSupportedError";

    /**
     * Shares the value 4 with CR2_DATA, so a bare 4 cannot tell which of the two sets it came
     * from.
     */
    public static final int MOVIE = 4;

    /**
     * Default groupedNum given to every new ImageObject.
     */
    public static final int GET_NO_GROUPED_OBJ_ID = 0;

    private DataType() {
    }
}
