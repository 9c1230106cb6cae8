/*
 * Holds one camera property as a mutable record: a fixed ID and data type, plus a current value,
 * access bits and a list of allowed values. It also collects the integer codes used for property
 * IDs, custom-function IDs and property values. Instances come from newInstanceProperty, which
 * builds the record and stores the first value. setData is public, while setIntData, setAvailList
 * and setPropAccess are package-private, so only com.fenrovex.eos code can change the other state;
 * every accessor of a mutable field is synchronized on the instance. EOSGetImageSize is the only
 * decoding logic, and everything after it is constant tables grouped by property.
 */
package com.fenrovex.eos;

import java.util.ArrayList;

/**
 * The property ID and data type are fixed at construction, while the value, access bits and
 * available list can be replaced at any time under the instance lock; the class also serves as the
 * namespace for the constant tables below.
 */
public class EOSProperty {

    /**
     * The tag chosen at construction; nothing in this class checks mData against it, so setData
     * accepts any object whatever the tag says.
     */
    private final EOSDataType mDataType;
    /**
     * Final, so getPropertyID reads it without taking the lock; compared against constants such as
     * EOS_PropID_Av below.
     */
    private final int mPropertyID;

    /**
     * Typed only as Object and null until a setter runs; after setIntData it holds a boxed
     * Integer. Read and written only inside synchronized methods, so a write on one thread is
     * visible to a later read on another.
     */
    private Object mData;

    /**
     * Property Access Permission.
     */
    private int mPropAccess = 0;

    /**
     * Value List of properties.
     */
    private ArrayList<Object> mAvailList;

    /** Custom function masks */
    public static final int MASK_EXPOSURE = 0x100;
    /**
     * The masks, starting with MASK_EXPOSURE above, are consecutive multiples of 0x100 that equal
     * the high byte of the custom-function IDs further down: SAFETY_SHIFT 0x0108 & 0xFF00 = 0x100
     * = MASK_EXPOSURE, and LONG_EXP_NOISE_REDUCTION 0x0201 & 0xFF00 = 0x200 = MASK_IMAGE.
     */
    public static final int MASK_IMAGE = 0x200;
    /**
     * These are not single bits: 0x300 = 0x100 | 0x200, so (id & MASK_FLASHEXP) != 0 also holds
     * for 0x01xx and 0x02xx IDs. Comparing (id & 0xFF00) == MASK_FLASHEXP is what separates the
     * flash group, e.g. ETTL_II_FLASH_METERING 0x0304 gives 0x300.
     */
    public static final int MASK_FLASHEXP = 0x300;
    public static final int MASK_DISP = 0x400;
    /**
     * Written with a leading zero but equal to 0x500, the high byte of the AF custom-function IDs
     * 0x0501 to 0x0517.
     */
    public static final int MASK_AF = 0x0500;
    public static final int MASK_DRIVE = 0x600;
    public static final int MASK_OPERATION = 0x700;
    /**
     * Highest group; Others IDs such as SHORTENED_RELEASE_TIME_LAG 0x080D give 0x800 here.
     */
    public static final int MASK_OTHERS = 0x800;

    /**
     * Package-private, so code outside com.fenrovex.eos creates properties through
     * newInstanceProperty.
     */
    EOSProperty(int propertyId, EOSDataType dataType) {
        // Sets only the two final fields, leaving mData null, mPropAccess 0 (EOS_PROP_ACCESS_NONE)
        // and mAvailList null until the setters run.
        mPropertyID = propertyId;
        mDataType = dataType;
    }

    /**
     * Builds a record and stores its first value, which may be null and is kept as given. The
     * access bits start at EOS_PROP_ACCESS_NONE and the available list at null, so
     * getAvailListCount returns 0 until package code calls setAvailList.
     */
    public static EOSProperty newInstanceProperty(int propertyId, EOSDataType dataType, Object data) {
        EOSProperty property = new EOSProperty(propertyId, dataType);
        // Goes through the synchronized setter rather than the field, so even the first value is
        // written under the instance lock like every later update.
        property.setData(data);
        return property;
    }

    public int getPropertyID() {
        return mPropertyID;
    }

    /**
     * Returns the construction-time tag, which is not derived from the stored value; since setData
     * takes any object, the runtime class of getData() is not guaranteed to match it.
     */
    public EOSDataType getDataType() {
        return mDataType;
    }

    /**
     * Replaces the value under the instance lock with any object, null included. The reference is
     * stored, not copied, so a mutable object passed here stays shared with the caller.
     */
    public synchronized void setData(Object object) {
        mData = object;
    }

    /**
     * The int is autoboxed, so getData afterwards returns an Integer. For example,
     * setIntData(EOS_AV_2_DOT_8) stores Integer 32 (0x20), which a reader casts and unboxes.
     */
    synchronized void setIntData(int data) {
        mData = data;
    }

    /**
     * Returns the stored reference itself, possibly null; the caller picks the cast from what was
     * stored, since nothing here enforces the data type.
     */
    public synchronized Object getData() {
        return mData;
    }

    /**
     * Returns the held list object, not a copy, and may return null. The lock covers only the read
     * of the field, so iterating or changing the list afterwards happens outside it.
     */
    public synchronized ArrayList<Object> getAvailList() {
        return mAvailList;
    }

    /**
     * Stores the caller's list reference as is; passing null makes getAvailListCount report 0
     * again.
     */
    synchronized void setAvailList(ArrayList<Object> availList) {
        mAvailList = availList;
    }

    /**
     * Returns the OR-combined EOS_PROP_ACCESS_ bits, 0 until setPropAccess runs. For example,
     * 0x0003 has both READ (0x1) and WRITE (0x2) set.
     */
    public synchronized int getPropAccess() {
        return mPropAccess;
    }

    /**
     * Overwrites all access bits at once, so adding one flag means passing the old bits OR the new
     * one, e.g. 0x0001 | 0x0004 = 0x0005.
     */
    synchronized void setPropAccess(int propAccess) {
        mPropAccess = propAccess;
    }

    /**
     * Returns 0 for both a null list and an empty one, so a count of 0 cannot tell "no list set"
     * from "empty list". The null check and size() run under one lock hold, so setAvailList cannot
     * swap the field between them.
     */
    public synchronized int getAvailListCount() {
        return mAvailList != null ? mAvailList.size() : 0;
    }

    /**
     * Static and lock-free; it reads no instance state. If the low 16 bits are not 0xFF0F, the
     * size comes from bits 8 to 15. Examples: EOS_ImageQuality_M1J 0x0510FF0F gives 0x05 =
     * EOS_ImageSize_Middle1 from the top byte; EOS_ImageQuality_CRM1J 0x00630510 gives 0x05 from
     * the second byte; EOS_ImageQuality_LJ 0x0010FF0F gives 0 = EOS_ImageSize_Large.
     */
    public static int EOSGetImageSize(int imageQuality) {
        int imageSize;

        // Values ending in 0xff0f keep the image size in the top byte
        if ((imageQuality & 0xffff) == 0xff0f) {
            // The mask keeps the sign bit and >> is an arithmetic shift, so a top byte of 0x80 or
            // more comes out negative (0x80 gives -128). Every top byte in the normal-photo table
            // stays below 0x80; EOS_ImageQuality_S3JF 0x1013FF0F gives 0x10 =
            // EOS_ImageSize_Small3.
            imageSize = (imageQuality & 0xff000000) >> 24;
        } else {
            // Always 0 to 255, since the mask leaves no sign bit. Movie values such as
            // EOS_ImageQuality_FULL_HD 0x8EFFFFFF, and EOS_ImageQuality_Unknown -1, end in 0xFFFF,
            // land here and yield 0xFF = 255, which matches no EOS_ImageSize constant.
            imageSize = (imageQuality & 0xff00) >> 8;
        }
        return imageSize;
    }

    /**
     * Tags the kind of value a property carries. values() and ordinal() follow declaration order
     * (EOS_DATA_TYPE_UINT32 has ordinal 2), so inserting a constant in the middle shifts the
     * ordinal of every constant after it.
     */
    public enum EOSDataType {
        EOS_DATA_TYPE_UNKNOWN,
        EOS_DATA_TYPE_ARRAY,
        EOS_DATA_TYPE_UINT32,
        EOS_DATA_TYPE_STRING,
        EOS_DATA_TYPE_LIVEVIEW_STATE,
        EOS_DATA_TYPE_FOCUS_INFO,
        EOS_DATA_TYPE_DATE,
        EOS_DATA_TYPE_POINT,
        EOS_DATA_TYPE_CUSTOM_FUNCTION,
        EOS_DATA_TYPE_NFC_APPLIINFO,
        EOS_DATA_TYPE_CHANGE_CMAMERA_MODE,
        EOS_DATA_TYPE_BULB_TIMER,
        EOS_DATA_TYPE_AUTO_TRANS_MOBILE
    }

    /** Access */
    public static final int EOS_PROP_ACCESS_NONE = 0x0000;
    /**
     * The access flags are single bits (0x1, 0x2, 0x4) combined with OR, and EOS_PROP_ACCESS_NONE
     * above is the all-clear value that mPropAccess starts at. Test one flag with (getPropAccess()
     * & EOS_PROP_ACCESS_WRITE) != 0; for example, 0x0005 has READ and NO_AVAIL_LIST but not WRITE.
     */
    public static final int EOS_PROP_ACCESS_READ = 0x0001;
    public static final int EOS_PROP_ACCESS_WRITE = 0x0002;
    /**
     * A bit apart from READ and WRITE, so it can be set together with either.
     */
    public static final int EOS_PROP_ACCESS_NO_AVAIL_LIST = 0x0004;

    /**
     * -------------------------------------------------------------------------
     * Camera Property IDs
     * -------------------------------------------------------------------------
     */ 
     public static final int EOS_PropID_Unknown = 0xffff;

     /**
      * Core property IDs fit in 16 bits and run no higher than 0x0605. The extended IDs further
      * down carry 0x01000000 instead, and EOS_PropID_Unknown 0xffff lies outside every ID listed
      * here.
      */
     public static final int EOS_PropID_AEMode = 0x0400;

     public static final int EOS_PropID_BatteryLevel = 0x0008;

     public static final int EOS_PropID_ImageQuality = 0x0100;

     public static final int EOS_PropID_Av = 0x0405;

     public static final int EOS_PropID_Tv = 0x0406;

     public static final int EOS_PropID_ISOSpeed = 0x0402;

     public static final int EOS_PropID_MeteringMode = 0x0403;

     public static final int EOS_PropID_AFMode = 0x0404;

     public static final int EOS_PropID_ExposureCompensation = 0x0407;

     public static final int EOS_PropID_DriveMode = 0x0401;

     public static final int EOS_PropID_WhiteBalance = 0x0106;

     public static final int EOS_PropID_LensName = 0x040D;

     public static final int EOS_PropID_FocusInfo = 0x0104;

     public static final int EOS_PropID_Record = 0x0510;

     public static final int EOS_PropID_LensStatus = 0x0416;

     public static final int EOS_PropID_LensBarrelStatus = 0x0605;

     public static final int EOS_PropID_CurrentStorage = 0x000C;

     public static final int EOS_PropID_SaveTo = 0x000B;

     public static final int EOS_PropID_CFn = 0x0009;

     public static final int EOS_PropID_FirmwareVersion = 0x0007;

     public static final int EOS_PropID_BatteryQuality = 0x0010;

     public static final int EOS_PropID_AvailableShots = 0x040A;

     public static final int EOS_PropID_BodyIDEx = 0x0015;

     /**
      * The live-view (Evf) IDs sit at 0x0500 to 0x050E, and EOS_PropID_Record 0x0510 lies just
      * above them.
      */
     public static final int EOS_PropID_Evf_OutputDevice = 0x0500;

     public static final int EOS_PropID_Evf_Mode = 0x0501;

     public static final int EOS_PropID_Evf_DepthOfFieldPreview = 0x0504;

     public static final int EOS_PropID_Evf_Zoom = 0x0507;

     public static final int EOS_PropID_Evf_ZoomPosition = 0x0508;

     public static final int EOS_PropID_Evf_AFMode = 0x050E;

    /**
     * -------------------------------------------------------------------------
     * Base of the private property IDs
     * -------------------------------------------------------------------------
     */
    private static final int EOS_PropID_PrivateKey = 0x01000000;

    /** Custom Function groups */
    public static final int GROUP_EXPOSURE = 0x0001;
    /**
     * The group numbers run 1 to 4 (GROUP_EXPOSURE above is 1) and share no scale with the MASK_
     * values, so a group number cannot be masked against a custom-function ID.
     */
    public static final int GROUP_IMAGE_FLASH_DISP = 0x0002;
    public static final int GROUP_AF_DRIVE = 0x0003;
    public static final int GROUP_OPERATION_OTHERS = 0x0004;
    /** Custom Functions  Group : Exposure */
    public static final int EXPOSURE_LEVEL_INCREMENTS = 0x0101;   //Exposure level increments
    /**
     * Each custom-function ID carries its group in the high byte (0x01 here, matching
     * MASK_EXPOSURE) and a position in the low byte.
     */
    public static final int ISOSPEED_SETTING_INCREMENTS = 0x0102;
    public static final int SET_ISO_SPEED_RANGE = 0x0103;
    /**
     * The numbering skips from 0x0103 to 0x0106 here because 0x0104 and 0x0105 are declared under
     * the next heading; both blocks share the 0x01xx range.
     */
    public static final int NUMBER_OF_BRACKETED_SHOTS = 0x0106;
    /** Exposure Custom Functions */
    public static final int BRACKETING_AUTO_CANCEL = 0x0104;
    public static final int BRACKETING_SEQUENCE = 0x0105;
    public static final int SPOT_METER_LINK_TO_AF_POINT = 0x0107;
    public static final int SAFETY_SHIFT = 0x0108;
    public static final int SELECT_USABLE_SHOOTING_MODES = 0x0109;
    public static final int SELECT_USABLE_METERING_MODES = 0x010A;
    public static final int EXPOSURE_MODE_IN_MANUAL_EXPO = 0x010B;
    public static final int SET_SHUTTER_SPEED_RANGE = 0x010C;
    public static final int SET_APERTURE_VALUE_RANGE = 0x010D;
    public static final int APPLY_SHOOTING_METERING_MODE = 0x010E;
    public static final int FLASH_SYNC_SPEED_IN_AV_MODE = 0x010F;
    public static final int EXPOSURE_STANDARD_ADJUSTMENT = 0x0110;
    /**
     * Across the two exposure headings, the IDs cover 0x0101 to 0x0111 with no gaps.
     */
    public static final int FLASH_EXPO_STANDARD_ADJUST = 0x0111;
    /** Flash Custom Functions */
    public static final int ETTL_II_FLASH_METERING = 0x0304;
    /**
     * Flash IDs use the 0x03 high byte (MASK_FLASHEXP) and cover only 0x0304 to 0x0306, declared
     * out of numeric order.
     */
    public static final int FLASH_FIRING = 0x0306;
    public static final int SHUTTER_CURTAIN_SYNC = 0x0305;

    /** Image Custom Functions */
    public static final int LONG_EXP_NOISE_REDUCTION = 0x0201;
    /**
     * Image IDs use the 0x02 high byte and run 0x0201 to 0x0204 without gaps.
     */
    public static final int HIGH_ISO_SPEED_NOISE_REDUCTION = 0x0202;
    public static final int HIGHLIGHT_TONE_PRIORITY = 0x0203;
    public static final int IMAGE_BRIGHTNESS_AUTO_CORR = 0x0204;

    /** Display Custom Functions */
    public static final int LCD_PANEL_ILLUMI_DURING_BULB = 0x0408;
    /**
     * 0x407 is the same number as 0x0407. Custom-function IDs reuse values from the property-ID
     * table: this one equals EOS_PropID_ExposureCompensation, and 0x040A equals
     * EOS_PropID_AvailableShots, so a bare int does not show which table it came from.
     */
    public static final int VIEWFINDER_INFO_DURING_EXP = 0x407;
    public static final int INFO_BUTTON_WHEN_SHOOTING = 0x0409;
    public static final int NEW5 = 0x040A;
    public static final int NEW6 = 0x040B;

    /** AF Custom functions */
    public static final int USM_LENS_ELECTRONIC_MF = 0x0501;
    /**
     * AF IDs use the 0x05 high byte and fill 0x0501 to 0x0517. They are declared out of order,
     * with 0x0506 before 0x0505 and 0x0517 before 0x0516.
     */
    public static final int AI_SERVO_TRACKING_SENSITIVITY = 0x0502;
    public static final int AI_SERVO_1ST_2ND_IMG_PRIORITY = 0x0503;
    public static final int AI_SERVO_AF_TRACKING_METHOD = 0x0504;
    public static final int LENS_AF_STOP_BUTTON_FUNCTION = 0x0506;
    public static final int LENS_DRIVE_WHEN_AF_IMPOSSIBLE = 0x0505;
    public static final int AF_MICROADJUSTMENT = 0x0507;
    public static final int AF_EXPANSION_WSELECTED_PT = 0x0508;
    public static final int SELECTABLE_AF_POINT = 0x0509;
    public static final int AF_POINT_AUTO_SELECTION = 0x050A;
    public static final int SWITCH_TO_REGISTERED_AF_POINT = 0x050B;
    public static final int AF_POINT_DISPLAY_DURING_FOCUS = 0x050C;
    public static final int AF_POINT_BRIGHTNESS = 0x050D;
    public static final int AF_ASSIST_BEAM_FIRING = 0x050E;
    public static final int AF_FLAME_SELECT_METHOD = 0x050F;
    public static final int DISPLAY_SUPERIMPOSE = 0x0510;
    public static final int AF_DURING_LIVE_VIEW_SHOOTING = 0x0511;
    public static final int FOCUS_CONFIRMATION_IN_MF = 0x0515;
    public static final int MULTI_CONTROLLER_WHILE_METER = 0x0517;
    public static final int ORIENTATION_LINKED_AF_POINT = 0x0516;
    public static final int SELECT_AF_AREA_SELEC_MODE = 0x0512;
    public static final int DISPLAY_AF_POINTS_POSITION = 0x0514;

    /**
     * Supplies 0x0513, the one AF value not declared in the block above, completing the 0x0501 to
     * 0x0517 run.
     */
    public static final int MANUAL_AF_PT_SELECT_PATTERN = 0x0513;

    /** Operation Custom functions */
    public static final int AF_ON_AE_LOCK_BUTTON_SWITCH = 0x0702;
    /**
     * Operation IDs use the 0x07 high byte and cover 0x0701 to 0x070F without gaps, in scattered
     * declaration order.
     */
    public static final int SHUTTER_BUTTON_AF_ON_BUTTON = 0x0701;
    public static final int QUICK_CONTROL_DIAL_IN_METER = 0x0703;
    public static final int SET_BUTTON_WHEN_SHOOTING = 0x0704;
    public static final int TV_AV_SETTING_FOR_MANUAL_EXP = 0x0705;
    public static final int DIAL_DIRECTION_DURING_TV_AV = 0x0706;
    public static final int AV_SETTING_WITHOUT_LENS = 0x0707;
    public static final int WB_MEDIA_IMAGE_SIZE_SETTING = 0x0708;
    public static final int PROTECT_MIC_BUTTON_FUNCTION = 0x0709;
    public static final int FUNCTION_BUTTON_SETTING = 0x070B;
    public static final int POPUP_BUTTON_SETTING = 0x070E;
    public static final int START_MOVIE_SHOOTING = 0x070D;
    public static final int MULTI_FUNCTION_LOCK = 0x070F;
    public static final int BUTTON_FUNCTION_WHEN_SUB_OFF = 0x070A;
    public static final int CUSTOM_CONTROLS = 0x070C;

    /** Custom functions for Drive/Others */

    public static final int MIRROR_LOCKUP = 0x060F;
    /**
     * Two groups share this heading. MIRROR_LOCKUP above and these next three run 0x060F to 0x0612
     * with high byte 0x06 (MASK_DRIVE); the rest run 0x080B to 0x0813 with high byte 0x08
     * (MASK_OTHERS).
     */
    public static final int CONTINUOUS_SHOOTING_SPEED = 0x0610;
    public static final int LIMIT_CONTINUOUS_COUNT = 0x0611;
    public static final int RESTRICT_DRIVE_MODES = 0x0612;
    public static final int SHORTENED_RELEASE_TIME_LAG = 0x080D;
    public static final int FOCUSING_SCREEN = 0x080B;
    public static final int TIMER_LENGTH_FOR_TIMER = 0x080C;
    public static final int LIVE_VIEW_EXPOSURE_SIMULATION = 0x0810;
    public static final int LCD_DISPLAY_WHEN_POWER_ON = 0x0811;
    public static final int ADD_ASPECT_RATIO_INFORMATION = 0x080E;
    public static final int ADD_ORIGINAL_DECISION_DATA = 0x080F;

    public static final int MEMO_AUDIO_QUALITY = 0x0812;
    public static final int DEFAULT_ERASE_OPTION = 0x0813;

    /** None CFn Data */
    public static final int NONE_CFN_DATA = -1;
    /**
     * -------------------------------------------------------------------------
     * DC property IDs and values
     * -------------------------------------------------------------------------
     */

    public static final int EOS_PropID_PowerZoom_Speed      = 0x0444;

    /**
     * DC_PropID_Zoom and DC_PropID_Strobe are plain 16-bit IDs, while the next two carry the
     * 0x01000000 base used by the extended IDs. NONE_CFN_DATA above is -1, below every ID and
     * custom-function number in this class, so it cannot collide with one.
     */
    public static final int DC_PropID_Zoom          = 0x00000600;
    public static final int DC_PropID_Strobe        = 0x00000601;
    /**
     * 0x01000603 is EOS_PropID_PrivateKey 0x01000000 plus 0x0603.
     */
    public static final int DC_PropID_ConnectTrigger    = 0x01000603;
    public static final int DC_PropID_ChangeCameraMode  = 0x01000604;

    /**
     * The strobe codes are consecutive, 0 to 3.
     */
    public static final int DC_Strobe_AUTO          = 0;
    public static final int DC_Strobe_ON            = 1;
    public static final int DC_Strobe_SLOW_SYNCHRO  = 2;
    public static final int DC_Strobe_OFF           = 3;

    /**
     * The DC self-timer codes 0x10 and 0x11 equal EOS_DriveMode_SELF_10 and EOS_DriveMode_SELF_2
     * further down.
     */
    public static final int DC_DriveMode_OFF        = 0;
    public static final int DC_DriveMode_SELF_10SEC = 0x10;
    public static final int DC_DriveMode_SELF_2SEC  = 0x11;

    /**
     * This and DC_CHANGE_MODE_TERM_REMOTE_CAPTURE below both equal 1, so the value alone does not
     * say which constant was meant.
     */
    public static final int DC_CHANGE_MODE_REASON_USB_CHARGE                    = 1;

    public static final int DC_CHANGE_MODE_TERM_REMOTE_CAPTURE                  = 1;

    /**
     * -------------------------------------------------------------------------
     * Extended property IDs
     * -------------------------------------------------------------------------
     */
    public static final int EOS_PropID_CameraNickName                           = 0x0100044F;
    /**
     * Every extended ID in this block except EOS_PropID_DeviceUUID 0x00000065 is
     * EOS_PropID_PrivateKey 0x01000000 plus a 16-bit part; for example, 0x0100044F = 0x01000000 +
     * 0x044F.
     */
    public static final int EOS_PropID_FixedMovie                               = 0x01000422;
    public static final int EOS_PropID_AEModeMovie                              = 0x01000425;
    public static final int EOS_PropID_MovieParam                               = 0x01000423;
    public static final int EOS_PropID_MovieSoundRecord                         = 0x01000427;
    public static final int EOS_PropID_MovieRecVolume                           = 0x01000428;
    public static final int EOS_PropID_WindCut                                  = 0x01000429;
    public static final int EOS_PropID_Aspect                                   = 0x01000431;
    public static final int EOS_PropID_Attenuator                               = 0x0100043F;
    public static final int EOS_PropID_UTCTime                                  = 0x01000016;
    public static final int EOS_PropID_TimeZone                                 = 0x01000017;
    public static final int EOS_PropID_SummerTimeSetting                        = 0x01000018;
    public static final int EOS_PropID_BatteryName                              = 0x01000013;
    public static final int EOS_PropID_DeviceUUID                               = 0x00000065;
    public static final int EOS_PropID_ConnectStatus                            = 0x01000451;
    public static final int EOS_PropID_CyreRelMobile                          = 0x01000452;
    public static final int EOS_PropID_AvailableImageSize                       = 0x0100044D;
    public static final int EOS_PropID_MovieServoAf                             = 0x0100043E;
    public static final int EOS_PropID_BulbTimer                                = 0x01000441;
    public static final int EOS_PropID_MirrorUpSetting                          = 0x01000438;
    public static final int EOS_PropID_MovieRecVolumeLine                       = 0x01000440;
    public static final int EOS_PropID_TempStatus                               = 0x01000415;
    public static final int EOS_PropID_PushMode                                 = 0x01000447;
    public static final int EOS_PropID_ErrorHistory                             = 0x01000449;
    public static final int EOS_PropID_LensExchangeHistory                      = 0x0100044A;
    public static final int EOS_PropID_StroboExchangeHistory                    = 0x0100044B;
    public static final int EOS_PropID_ShutterReleaseCounter                    = 0x01000450;
    public static final int EOS_PropID_NetworkCommunicationMode                 = 0x01000023;
    public static final int EOS_PropID_CotinuousAfMode                          = 0x01000433;
    public static final int EOS_PropID_NfcAppliInfo                             = 0x01000E83;
    public static final int EOS_PropID_MovieAvModeFine                          = 0x01000454;
    public static final int EOS_PropID_Evf_CFilterKind                          = 0x0100050F;

    public static final int EOS_PropID_ShowImageConfig                          = 0x01000042;

    public static final int EOS_PropID_UrlSupportFormat                         = 0x01000228;

    /** Values of EOS_PropID_WhiteBalance */
    public static final int EOS_WhiteBalance_Auto = 0x0000;
    /**
     * White-balance codes are small integers from 0x00 to 0x17 with gaps at 0x07 and 0x0D, so a
     * code at either gap has no name here.
     */
    public static final int EOS_WhiteBalance_Daylight = 0x0001;
    public static final int EOS_WhiteBalance_Cloudy = 0x0002;
    public static final int EOS_WhiteBalance_Tungsten = 0x0003;
    public static final int EOS_WhiteBalance_Fluorescent = 0x0004;
    public static final int EOS_WhiteBalance_Strobe = 0x0005;
    public static final int EOS_WhiteBalance_Manual1 = 0x0006;
    public static final int EOS_WhiteBalance_Shade = 0x0008;
    public static final int EOS_WhiteBalance_ColorTemp = 0x0009;
    public static final int EOS_WhiteBalance_PCSet1 = 0x000A;
    public static final int EOS_WhiteBalance_PCSet2 = 0x000B;
    public static final int EOS_WhiteBalance_PCSet3 = 0x000C;
    public static final int EOS_WhiteBalance_Fluorescent_H = 0x000E;
    public static final int EOS_WhiteBalance_Manual2 = 0x000F;
    public static final int EOS_WhiteBalance_Manual3 = 0x0010;
    public static final int EOS_WhiteBalance_UnderWater = 0x0011;
    public static final int EOS_WhiteBalance_Manual4 = 0x0012;
    public static final int EOS_WhiteBalance_Manual5 = 0x0013;
    public static final int EOS_WhiteBalance_PCSet4 = 0x0014;
    public static final int EOS_WhiteBalance_PCSet5 = 0x0015;
    public static final int EOS_WhiteBalance_StarSky = 0x0016;
    public static final int EOS_WhiteBalance_AwbWhite = 0x0017;

    /** Values of EOS_PropID_Av */
    public static final int EOS_AV_NO_LENS = 0x00;
    /**
     * Av codes advance by 8 per full step: EOS_AV_1 0x08, EOS_AV_1_DOT_4 0x10, EOS_AV_2 0x18,
     * EOS_AV_2_DOT_8 0x20. Intermediate codes add 3 and 5 (EOS_AV_1_DOT_1 0x0B, EOS_AV_1_DOT_2
     * 0x0D), and names ending _1_2 add 4 (EOS_AV_1_DOT_2_1_2 0x0C).
     */
    public static final int EOS_AV_1 = 0x08;
    public static final int EOS_AV_1_DOT_1 = 0x0B;
    public static final int EOS_AV_1_DOT_2_1_2 = 0x0C;
    public static final int EOS_AV_1_DOT_2 = 0x0D;
    public static final int EOS_AV_1_DOT_4 = 0x10;
    public static final int EOS_AV_1_DOT_6 = 0x13;
    public static final int EOS_AV_1_DOT_8_1_2 = 0x14;
    public static final int EOS_AV_1_DOT_8 = 0x15;
    public static final int EOS_AV_2 = 0x18;
    public static final int EOS_AV_2_DOT_2 = 0x1B;
    public static final int EOS_AV_2_DOT_5_1_2 = 0x1C;
    public static final int EOS_AV_2_DOT_5 = 0x1D;
    public static final int EOS_AV_2_DOT_8 = 0x20;
    public static final int EOS_AV_3_DOT_2 = 0x23;
    public static final int EOS_AV_3_DOT_5_1_2 = 0x24;
    public static final int EOS_AV_3_DOT_5 = 0x25;
    public static final int EOS_AV_4 = 0x28;
    public static final int EOS_AV_4_DOT_5 = 0x2B;
    public static final int EOS_AV_4_DOT_5_1_2 = 0x2C;
    public static final int EOS_AV_5 = 0x2D;
    public static final int EOS_AV_5_DOT_6 = 0x30;
    public static final int EOS_AV_6_DOT_3 = 0x33;
    public static final int EOS_AV_6_DOT_7 = 0x34;
    public static final int EOS_AV_7_DOT_1 = 0x35;
    public static final int EOS_AV_8 = 0x38;
    public static final int EOS_AV_9 = 0x3B;
    public static final int EOS_AV_9_DOT_5 = 0x3C;
    public static final int EOS_AV_10 = 0x3D;
    public static final int EOS_AV_11 = 0x40;
    public static final int EOS_AV_13 = 0x43;
    public static final int EOS_AV_13_1_2 = 0x44;
    public static final int EOS_AV_14 = 0x45;
    public static final int EOS_AV_16 = 0x48;
    public static final int EOS_AV_18 = 0x4B;
    public static final int EOS_AV_19 = 0x4C;
    public static final int EOS_AV_20 = 0x4D;
    public static final int EOS_AV_22 = 0x50;
    public static final int EOS_AV_25 = 0x53;
    public static final int EOS_AV_27 = 0x54;
    public static final int EOS_AV_29 = 0x55;
    public static final int EOS_AV_32 = 0x58;
    public static final int EOS_AV_36 = 0x5B;
    public static final int EOS_AV_38 = 0x5C;
    public static final int EOS_AV_40 = 0x5D;
    public static final int EOS_AV_45 = 0x60;
    public static final int EOS_AV_51 = 0x63;
    public static final int EOS_AV_54 = 0x64;
    public static final int EOS_AV_57 = 0x65;
    public static final int EOS_AV_64 = 0x68;
    public static final int EOS_AV_72 = 0x6B;
    public static final int EOS_AV_76 = 0x6C;
    public static final int EOS_AV_81 = 0x6D;
    /**
     * 0x70 is the highest code in this table; the 1/8-step table below stops at 0x6F.
     */
    public static final int EOS_AV_91 = 0x70;
    
    /**
     * Av values in 1/8 steps
     */
    public static final int EOS_AV_1_AND_0_PER_8 = 0x08;
    /**
     * Each full step spans 8 consecutive codes, so code = 8 × step index + eighths; 0x2B = 43 = 5
     * × 8 + 3 is 3/8 above EOS_AV_4_AND_0_PER_8 0x28. Many codes duplicate the table above
     * (EOS_AV_1_AND_0_PER_8 and EOS_AV_1 are both 0x08), and Java rejects duplicate case labels,
     * so both cannot be used in one switch.
     */
    public static final int EOS_AV_1_AND_1_PER_8 = 0x09;
    public static final int EOS_AV_1_AND_2_PER_8 = 0x0A;
    public static final int EOS_AV_1_AND_3_PER_8 = 0x0B;
    public static final int EOS_AV_1_AND_4_PER_8 = 0x0C;
    public static final int EOS_AV_1_AND_5_PER_8 = 0x0D;
    public static final int EOS_AV_1_AND_6_PER_8 = 0x0E;
    public static final int EOS_AV_1_AND_7_PER_8 = 0x0F;
    public static final int EOS_AV_1_DOT_4_AND_0_PER_8 = 0x10;
    public static final int EOS_AV_1_DOT_4_AND_1_PER_8 = 0x11;
    public static final int EOS_AV_1_DOT_4_AND_2_PER_8 = 0x12;
    public static final int EOS_AV_1_DOT_4_AND_3_PER_8 = 0x13;
    public static final int EOS_AV_1_DOT_4_AND_4_PER_8 = 0x14;
    public static final int EOS_AV_1_DOT_4_AND_5_PER_8 = 0x15;
    public static final int EOS_AV_1_DOT_4_AND_6_PER_8 = 0x16;
    public static final int EOS_AV_1_DOT_4_AND_7_PER_8 = 0x17;
    public static final int EOS_AV_2_AND_0_PER_8 = 0x18;
    public static final int EOS_AV_2_AND_1_PER_8 = 0x19;
    public static final int EOS_AV_2_AND_2_PER_8 = 0x1a;
    public static final int EOS_AV_2_AND_3_PER_8 = 0x1b;
    public static final int EOS_AV_2_AND_4_PER_8 = 0x1c;
    public static final int EOS_AV_2_AND_5_PER_8 = 0x1d;
    public static final int EOS_AV_2_AND_6_PER_8 = 0x1e;
    public static final int EOS_AV_2_AND_7_PER_8 = 0x1f;
    public static final int EOS_AV_2_DOT_8_AND_0_PER_8 = 0x20;
    public static final int EOS_AV_2_DOT_8_AND_1_PER_8 = 0x21;
    public static final int EOS_AV_2_DOT_8_AND_2_PER_8 = 0x22;
    public static final int EOS_AV_2_DOT_8_AND_3_PER_8 = 0x23;
    public static final int EOS_AV_2_DOT_8_AND_4_PER_8 = 0x24;
    public static final int EOS_AV_2_DOT_8_AND_5_PER_8 = 0x25;
    public static final int EOS_AV_2_DOT_8_AND_6_PER_8 = 0x26;
    public static final int EOS_AV_2_DOT_8_AND_7_PER_8 = 0x27;
    public static final int EOS_AV_4_AND_0_PER_8 = 0x28;
    public static final int EOS_AV_4_AND_1_PER_8 = 0x29;
    public static final int EOS_AV_4_AND_2_PER_8 = 0x2a;
    public static final int EOS_AV_4_AND_3_PER_8 = 0x2b;
    public static final int EOS_AV_4_AND_4_PER_8 = 0x2c;
    public static final int EOS_AV_4_AND_5_PER_8 = 0x2d;
    public static final int EOS_AV_4_AND_6_PER_8 = 0x2e;
    public static final int EOS_AV_4_AND_7_PER_8 = 0x2f;
    public static final int EOS_AV_5_DOT_6_AND_0_PER_8 = 0x30;
    public static final int EOS_AV_5_DOT_6_AND_1_PER_8 = 0x31;
    public static final int EOS_AV_5_DOT_6_AND_2_PER_8 = 0x32;
    public static final int EOS_AV_5_DOT_6_AND_3_PER_8 = 0x33;
    public static final int EOS_AV_5_DOT_6_AND_4_PER_8 = 0x34;
    public static final int EOS_AV_5_DOT_6_AND_5_PER_8 = 0x35;
    public static final int EOS_AV_5_DOT_6_AND_6_PER_8 = 0x36;
    public static final int EOS_AV_5_DOT_6_AND_7_PER_8 = 0x37;
    public static final int EOS_AV_8_AND_0_PER_8 = 0x38;
    public static final int EOS_AV_8_AND_1_PER_8 = 0x39;
    public static final int EOS_AV_8_AND_2_PER_8 = 0x3a;
    public static final int EOS_AV_8_AND_3_PER_8 = 0x3b;
    public static final int EOS_AV_8_AND_4_PER_8 = 0x3c;
    public static final int EOS_AV_8_AND_5_PER_8 = 0x3d;
    public static final int EOS_AV_8_AND_6_PER_8 = 0x3e;
    public static final int EOS_AV_8_AND_7_PER_8 = 0x3f;
    public static final int EOS_AV_11_AND_0_PER_8 = 0x40;
    public static final int EOS_AV_11_AND_1_PER_8 = 0x41;
    public static final int EOS_AV_11_AND_2_PER_8 = 0x42;
    public static final int EOS_AV_11_AND_3_PER_8 = 0x43;
    public static final int EOS_AV_11_AND_4_PER_8 = 0x44;
    public static final int EOS_AV_11_AND_5_PER_8 = 0x45;
    public static final int EOS_AV_11_AND_6_PER_8 = 0x46;
    public static final int EOS_AV_11_AND_7_PER_8 = 0x47;
    public static final int EOS_AV_16_AND_0_PER_8 = 0x48;
    public static final int EOS_AV_16_AND_1_PER_8 = 0x49;
    public static final int EOS_AV_16_AND_2_PER_8 = 0x4a;
    public static final int EOS_AV_16_AND_3_PER_8 = 0x4b;
    public static final int EOS_AV_16_AND_4_PER_8 = 0x4c;
    public static final int EOS_AV_16_AND_5_PER_8 = 0x4d;
    public static final int EOS_AV_16_AND_6_PER_8 = 0x4e;
    public static final int EOS_AV_16_AND_7_PER_8 = 0x4f;
    public static final int EOS_AV_22_AND_0_PER_8 = 0x50;
    public static final int EOS_AV_22_AND_1_PER_8 = 0x51;
    public static final int EOS_AV_22_AND_2_PER_8 = 0x52;
    public static final int EOS_AV_22_AND_3_PER_8 = 0x53;
    public static final int EOS_AV_22_AND_4_PER_8 = 0x54;
    public static final int EOS_AV_22_AND_5_PER_8 = 0x55;
    public static final int EOS_AV_22_AND_6_PER_8 = 0x56;
    public static final int EOS_AV_22_AND_7_PER_8 = 0x57;
    public static final int EOS_AV_32_AND_0_PER_8 = 0x58;
    public static final int EOS_AV_32_AND_1_PER_8 = 0x59;
    public static final int EOS_AV_32_AND_2_PER_8 = 0x5a;
    public static final int EOS_AV_32_AND_3_PER_8 = 0x5b;
    public static final int EOS_AV_32_AND_4_PER_8 = 0x5c;
    public static final int EOS_AV_32_AND_5_PER_8 = 0x5d;
    public static final int EOS_AV_32_AND_6_PER_8 = 0x5e;
    public static final int EOS_AV_32_AND_7_PER_8 = 0x5f;
    public static final int EOS_AV_45_AND_0_PER_8 = 0x60;
    public static final int EOS_AV_45_AND_1_PER_8 = 0x61;
    public static final int EOS_AV_45_AND_2_PER_8 = 0x62;
    public static final int EOS_AV_45_AND_3_PER_8 = 0x63;
    public static final int EOS_AV_45_AND_4_PER_8 = 0x64;
    public static final int EOS_AV_45_AND_5_PER_8 = 0x65;
    public static final int EOS_AV_45_AND_6_PER_8 = 0x66;
    public static final int EOS_AV_45_AND_7_PER_8 = 0x67;
    public static final int EOS_AV_64_AND_0_PER_8 = 0x68;
    public static final int EOS_AV_64_AND_1_PER_8 = 0x69;
    public static final int EOS_AV_64_AND_2_PER_8 = 0x6a;
    public static final int EOS_AV_64_AND_3_PER_8 = 0x6b;
    public static final int EOS_AV_64_AND_4_PER_8 = 0x6c;
    public static final int EOS_AV_64_AND_5_PER_8 = 0x6d;
    public static final int EOS_AV_64_AND_6_PER_8 = 0x6e;
    /**
     * The 1/8-step table covers 0x08 to 0x6F: 104 codes, 13 steps of 8 each.
     */
    public static final int EOS_AV_64_AND_7_PER_8 = 0x6f;

    
    /**
     * These four codes lie above the 0x08 to 0x70 range of the tables above, and their order does
     * not follow their names: EOS_AV_6_DOT_9 is 0x83, below EOS_AV_3_DOT_4 0x85.
     */
    public static final int EOS_AV_3_DOT_3 = 0x80;
    public static final int EOS_AV_3_DOT_4 = 0x85;
    public static final int EOS_AV_6_DOT_5 = 0x88;
    public static final int EOS_AV_6_DOT_9 = 0x83;
    

    /** Av values for DC cameras */
    public static final int EOS_AV_DC_3_DOT_3 = 0xA2;
    /**
     * The DC Av codes occupy 0xA2 to 0xBF and differ from same-named codes above; for example,
     * EOS_AV_DC_3_DOT_3 is 0xA2 while EOS_AV_3_DOT_3 is 0x80.
     */
    public static final int EOS_AV_DC_3_DOT_4 = 0xA3;
    public static final int EOS_AV_DC_4_DOT_9 = 0xAF;
    public static final int EOS_AV_DC_6_DOT_5 = 0xBC;
    public static final int EOS_AV_DC_6_DOT_9 = 0xBF;
    

    /**
     * 0xFF lies above every other Av code, including the DC codes that end at 0xBF.
     */
    public static final int EOS_AV_AUTO = 0xFF;
    /** Values of EOS_PropID_Tv */
    public static final int EOS_TV_AUTO = 0x04;
    /**
     * Tv codes also step by 8, with shorter times getting larger codes: 30S 0x10, 15S 0x18, 8S
     * 0x20, 1S 0x38, 1_8000S 0xA0. Intermediate codes add 3 or 5 and names ending _1_2 add 4 (25S
     * 0x13, 20S 0x15, 20S_1_2 0x14). AUTO 0x04 and BULB 0x0C lie below 30S.
     */
    public static final int EOS_TV_BULB = 0x0C;
    public static final int EOS_TV_30S = 0x10;
    public static final int EOS_TV_25S = 0x13;
    public static final int EOS_TV_20S_1_2 = 0x14;
    public static final int EOS_TV_20S = 0x15;
    public static final int EOS_TV_15S = 0x18;
    public static final int EOS_TV_13S = 0x1B;
    public static final int EOS_TV_10S_1_2 = 0x1C;
    public static final int EOS_TV_10S = 0x1D;
    public static final int EOS_TV_8S = 0x20;
    public static final int EOS_TV_6S = 0x23;
    public static final int EOS_TV_6S_1_2 = 0x24;
    public static final int EOS_TV_5S = 0x25;
    public static final int EOS_TV_4S = 0x28;
    public static final int EOS_TV_3_DOT_2S = 0x2B;
    public static final int EOS_TV_3S_1_2 = 0x2C;
    public static final int EOS_TV_2_DOT_5S = 0x2D;
    public static final int EOS_TV_2S = 0x30;
    public static final int EOS_TV_1_DOT_6S = 0x33;
    public static final int EOS_TV_1_DOT_5S_1_2 = 0x34;
    public static final int EOS_TV_1_DOT_3S = 0x35;
    public static final int EOS_TV_1S = 0x38;
    public static final int EOS_TV_0_DOT_8S = 0x3B;
    public static final int EOS_TV_0_DOT_7S_1_2 = 0x3C;
    public static final int EOS_TV_0_DOT_6S = 0x3D;
    public static final int EOS_TV_0_DOT_5S = 0x40;
    public static final int EOS_TV_0_DOT_4S = 0x43;
    public static final int EOS_TV_0_DOT_3S_1_2 = 0x44;
    public static final int EOS_TV_0_DOT_3S = 0x45;
    public static final int EOS_TV_1_4S = 0x48;
    public static final int EOS_TV_1_5S = 0x4B;
    public static final int EOS_TV_1_6S_1_2 = 0x4C;
    public static final int EOS_TV_1_6S = 0x4D;
    public static final int EOS_TV_1_8S = 0x50;
    public static final int EOS_TV_1_10S = 0x53;
    public static final int EOS_TV_1_10S_1_2 = 0x54;
    public static final int EOS_TV_1_13S = 0x55;
    public static final int EOS_TV_1_15S = 0x58;
    public static final int EOS_TV_1_20S = 0x5B;
    public static final int EOS_TV_1_20S_1_2 = 0x5C;
    public static final int EOS_TV_1_25S = 0x5D;
    public static final int EOS_TV_1_30S = 0x60;
    public static final int EOS_TV_1_40S = 0x63;
    public static final int EOS_TV_1_45S = 0x64;
    public static final int EOS_TV_1_50S = 0x65;
    public static final int EOS_TV_1_60S = 0x68;
    public static final int EOS_TV_1_80S = 0x6B;
    public static final int EOS_TV_1_90S = 0x6C;
    public static final int EOS_TV_1_100S = 0x6D;
    public static final int EOS_TV_1_125S = 0x70;
    public static final int EOS_TV_1_160S = 0x73;
    public static final int EOS_TV_1_180S = 0x74;
    public static final int EOS_TV_1_200S = 0x75;
    public static final int EOS_TV_1_250S = 0x78;
    public static final int EOS_TV_1_300S = 0x79;
    public static final int EOS_TV_1_320S = 0x7B;
    public static final int EOS_TV_1_350S = 0x7C;
    public static final int EOS_TV_1_400S = 0x7D;
    public static final int EOS_TV_1_500S = 0x80;
    public static final int EOS_TV_1_640S = 0x83;
    public static final int EOS_TV_1_750S = 0x84;
    public static final int EOS_TV_1_800S = 0x85;
    public static final int EOS_TV_1_1000S = 0x88;
    public static final int EOS_TV_1_1250S = 0x8B;
    public static final int EOS_TV_1_1500S = 0x8C;
    public static final int EOS_TV_1_1600S = 0x8D;
    public static final int EOS_TV_1_2000S = 0x90;
    public static final int EOS_TV_1_2500S = 0x93;
    public static final int EOS_TV_1_3000S = 0x94;
    public static final int EOS_TV_1_3200S = 0x95;
    public static final int EOS_TV_1_4000S = 0x98;
    public static final int EOS_TV_1_5000S = 0x9B;
    public static final int EOS_TV_1_6000S = 0x9C;
    public static final int EOS_TV_1_6400S = 0x9D;
    public static final int EOS_TV_1_8000S = 0xA0;
    public static final int EOS_TV_1_10000S = 0xA3;
    public static final int EOS_TV_1_12000S = 0xA4;
    public static final int EOS_TV_1_12800S = 0xA5;
    /**
     * 0xA8 is the largest Tv code and also the value of EOS_ISO_409600; the Tv and ISO tables
     * share one code space, so a bare code does not identify its table.
     */
    public static final int EOS_TV_1_16000S = 0xA8;
    
    /** Values of EOS_PropID_ISOSpeed */
    public static final int EOS_ISO_AUTO = 0x0000;
    /**
     * ISO codes step by 8 per doubling (100 0x48, 200 0x50, 400 0x58, 3200 0x70), with
     * intermediate values at +3 and +5 (125 0x4B, 160 0x4D). EOS_ISO_AUTO 0 lies below all of
     * them.
     */
    public static final int EOS_ISO_6 = 0x28;
    public static final int EOS_ISO_8 = 0x2B;
    public static final int EOS_ISO_10 = 0x2D;
    public static final int EOS_ISO_12 = 0x30;
    public static final int EOS_ISO_16 = 0x33;
    public static final int EOS_ISO_20 = 0x35;
    public static final int EOS_ISO_25 = 0x38;
    public static final int EOS_ISO_32 = 0x3B;
    public static final int EOS_ISO_40 = 0x3D;
    public static final int EOS_ISO_50 = 0x40;
    public static final int EOS_ISO_64 = 0x43;
    public static final int EOS_ISO_80 = 0x45;
    public static final int EOS_ISO_100 = 0x48;
    public static final int EOS_ISO_125 = 0x4B;
    public static final int EOS_ISO_160 = 0x4D;
    public static final int EOS_ISO_200 = 0x50;
    public static final int EOS_ISO_250 = 0x53;
    public static final int EOS_ISO_320 = 0x55;
    public static final int EOS_ISO_400 = 0x58;
    public static final int EOS_ISO_500 = 0x5B;
    public static final int EOS_ISO_640 = 0x5D;
    public static final int EOS_ISO_800 = 0x60;
    public static final int EOS_ISO_1000 = 0x63;
    public static final int EOS_ISO_1250 = 0x65;
    public static final int EOS_ISO_1600 = 0x68;
    public static final int EOS_ISO_2000 = 0x6B;
    public static final int EOS_ISO_2500 = 0x6D;
    public static final int EOS_ISO_3200 = 0x70;
    public static final int EOS_ISO_4000 = 0x73;
    public static final int EOS_ISO_5000 = 0x75;
    public static final int EOS_ISO_6400 = 0x78;
    public static final int EOS_ISO_8000 = 0x7B;
    public static final int EOS_ISO_10000 = 0x7D;
    public static final int EOS_ISO_12800 = 0x80;
    public static final int EOS_ISO_16000 = 0x83;
    public static final int EOS_ISO_20000 = 0x85;
    public static final int EOS_ISO_25600 = 0x88;
    public static final int EOS_ISO_32000 = 0x8B;
    public static final int EOS_ISO_40000 = 0x8D;
    public static final int EOS_ISO_51200 = 0x90;
    public static final int EOS_ISO_64000 = 0x93;
    public static final int EOS_ISO_80000 = 0x95;
    public static final int EOS_ISO_102400 = 0x98;
    public static final int EOS_ISO_128000 = 0x9B;
    public static final int EOS_ISO_160000 = 0x9D;
    public static final int EOS_ISO_204800 = 0xA0;
    public static final int EOS_ISO_256000 = 0xA3;
    public static final int EOS_ISO_409600 = 0xA8;

    /** Values of EOS_PropID_MeteringMode */
    public static final int EOS_MeteringMode_SPOT = 1;
    /**
     * The metering codes run 1 to 5; 0 has no constant here.
     */
    public static final int EOS_MeteringMode_AVERAGE = 2;
    public static final int EOS_MeteringMode_EVALUATIVE = 3;
    public static final int EOS_MeteringMode_PARTIAL = 4;
    public static final int EOS_MeteringMode_CENTER_AVERAGE = 5;

    /** Values of EOS_PropID_AFMode */
    public static final int EOS_AFMode_ONE_SHOT = 0;
    /**
     * The named modes run 0 to 3, and EOS_AFMode_Unknown -1 lies outside that range.
     */
    public static final int EOS_AFMode_AI_SERVO = 1;
    public static final int EOS_AFMode_AI_FOCUS = 2;
    public static final int EOS_AFMode_MANUAL = 3;
    public static final int EOS_AFMode_Unknown = -1;

    /** Values of EOS_PropID_ExposureCompensation */
    public static final int EOS_EXP_COMP_P000 = 0;
    /**
     * Positive compensation counts 8 per step, from P100 8 and P200 16 up to P600 48, with
     * intermediate codes at +3, +4 and +5 (P013 3, P012 4, P023 5). Each negative code is 256
     * minus its positive twin, the one-byte two's complement: N600 = 256 - 48 = 208 and N013 = 256
     * - 3 = 253, and (byte) 208 reads back as -48.
     */
    public static final int EOS_EXP_COMP_P013 = 3;
    public static final int EOS_EXP_COMP_P012 = 4;
    public static final int EOS_EXP_COMP_P023 = 5;
    public static final int EOS_EXP_COMP_P100 = 8;
    public static final int EOS_EXP_COMP_P113 = 11;
    public static final int EOS_EXP_COMP_P112 = 12;
    public static final int EOS_EXP_COMP_P123 = 13;
    public static final int EOS_EXP_COMP_P200 = 16;
    public static final int EOS_EXP_COMP_P213 = 19;
    public static final int EOS_EXP_COMP_P212 = 20;
    public static final int EOS_EXP_COMP_P223 = 21;
    public static final int EOS_EXP_COMP_P300 = 24;
    public static final int EOS_EXP_COMP_P313 = 27;
    public static final int EOS_EXP_COMP_P312 = 28;
    public static final int EOS_EXP_COMP_P323 = 29;
    public static final int EOS_EXP_COMP_P400 = 32;
    public static final int EOS_EXP_COMP_P413 = 35;
    public static final int EOS_EXP_COMP_P412 = 36;
    public static final int EOS_EXP_COMP_P423 = 37;
    public static final int EOS_EXP_COMP_P500 = 40;
    public static final int EOS_EXP_COMP_P513 = 43;
    public static final int EOS_EXP_COMP_P512 = 44;
    public static final int EOS_EXP_COMP_P523 = 45;
    public static final int EOS_EXP_COMP_P600 = 48;
    /**
     * Negative codes start at 208 (0xD0), so the whole table fits in one unsigned byte, 0 to 253,
     * and 49 to 207 are unused.
     */
    public static final int EOS_EXP_COMP_N600 = 208;
    public static final int EOS_EXP_COMP_N523 = 211;
    public static final int EOS_EXP_COMP_N512 = 212;
    public static final int EOS_EXP_COMP_N513 = 213;
    public static final int EOS_EXP_COMP_N500 = 216;
    public static final int EOS_EXP_COMP_N423 = 219;
    public static final int EOS_EXP_COMP_N412 = 220;
    public static final int EOS_EXP_COMP_N413 = 221;
    public static final int EOS_EXP_COMP_N400 = 224;
    public static final int EOS_EXP_COMP_N323 = 227;
    public static final int EOS_EXP_COMP_N312 = 228;
    public static final int EOS_EXP_COMP_N313 = 229;
    public static final int EOS_EXP_COMP_N300 = 232;
    public static final int EOS_EXP_COMP_N223 = 235;
    public static final int EOS_EXP_COMP_N212 = 236;
    public static final int EOS_EXP_COMP_N213 = 237;
    public static final int EOS_EXP_COMP_N200 = 240;
    public static final int EOS_EXP_COMP_N123 = 243;
    public static final int EOS_EXP_COMP_N112 = 244;
    public static final int EOS_EXP_COMP_N113 = 245;
    public static final int EOS_EXP_COMP_N100 = 248;
    public static final int EOS_EXP_COMP_N023 = 251;
    public static final int EOS_EXP_COMP_N012 = 252;
    public static final int EOS_EXP_COMP_N013 = 253;

    /** Values of EOS_PropID_DriveMode */
    public static final int EOS_DriveMode_SINGLE = 0;
    /**
     * Drive codes are sparse: 3 and 8 to 15 have no constant, and the self-timer codes sit at 0x10
     * and 0x11. Decimal and hex are mixed, with 18 = 0x12 and 19 = 0x13 continuing up to 0x17.
     */
    public static final int EOS_DriveMode_CONTINU = 1;
    public static final int EOS_DriveMode_VIDEO = 2;
    public static final int EOS_DriveMode_CONTI_HIGH = 4;
    public static final int EOS_DriveMode_CONTI_LOW = 5;
    public static final int EOS_DriveMode_SILENT = 6;
    public static final int EOS_DriveMode_SELF_CUSTOM = 7;
    public static final int EOS_DriveMode_SELF_10 = 0x0010;
    public static final int EOS_DriveMode_SELF_2 = 0x0011;
    public static final int EOS_DriveMode_CONTI_SUPER_HIGH = 18;
    public static final int EOS_DriveMode_SILENT_SINGLE = 19;
    public static final int EOS_DriveMode_SILENT_CONTI = 0x0014;
    public static final int EOS_DriveMode_SILENT_CONTI_HIGH = 0x0015;
    public static final int EOS_DriveMode_SILENT_CONTI_LOW = 0x0016;
    public static final int EOS_DriveMode_SELF_DOG = 0x0017;

    /** Values of EOS_PropID_ImageQuality ( Normal Photo ) */
    public static final int EOS_ImageQuality_CR = 0x63FF0F;
    /**
     * Values come in two layouts, told apart by the low 16 bits. Those ending in 0xFF0F hold the
     * size in the top byte: EOS_ImageQuality_SJ 0x0210FF0F gives 0x02 = EOS_ImageSize_Small, and
     * EOS_ImageQuality_CR 0x0063FF0F gives 0x00. All others hold it in bits 8 to 15, so
     * EOS_ImageQuality_CRSJ 0x00630210 also gives 0x02.
     */
    public static final int EOS_ImageQuality_CRLJ = 0x630010;
    public static final int EOS_ImageQuality_CRLJF = 0x630013;
    public static final int EOS_ImageQuality_CRLJN = 0x630012;
    public static final int EOS_ImageQuality_CRM1J = 0x630510;
    public static final int EOS_ImageQuality_CRM1JF = 0x630513;
    public static final int EOS_ImageQuality_CRM1JN = 0x630512;
    public static final int EOS_ImageQuality_CRM2J = 0x630610;
    public static final int EOS_ImageQuality_CRM2JF = 0x630613;
    public static final int EOS_ImageQuality_CRM2JN = 0x630612;
    public static final int EOS_ImageQuality_CRMJF = 0x630113;
    public static final int EOS_ImageQuality_CRMJN = 0x630112;
    public static final int EOS_ImageQuality_CRS1JF = 0x630E13;
    public static final int EOS_ImageQuality_CRS1JN = 0x630E12;
    public static final int EOS_ImageQuality_CRS2JF = 0x630F13;
    public static final int EOS_ImageQuality_CRS3JF = 0x631013;
    public static final int EOS_ImageQuality_CRSJ = 0x630210;
    public static final int EOS_ImageQuality_CRSJF = 0x630213;
    public static final int EOS_ImageQuality_CRSJN = 0x630212;
    public static final int EOS_ImageQuality_LJ = 0x10FF0F;
    public static final int EOS_ImageQuality_LJF = 0x13FF0F;
    public static final int EOS_ImageQuality_LJN = 0x12FF0F;
    public static final int EOS_ImageQuality_LJSF = 0x15FF0F;
    public static final int EOS_ImageQuality_LR = 0x64FF0F;
    public static final int EOS_ImageQuality_LRLJ = 0x640010;
    public static final int EOS_ImageQuality_LRLJF = 0x640013;
    public static final int EOS_ImageQuality_LRLJN = 0x640012;
    public static final int EOS_ImageQuality_LRLJSF = 0x640015;
    public static final int EOS_ImageQuality_LRM1J = 0x640510;
    public static final int EOS_ImageQuality_LRM1JF = 0x640513;
    public static final int EOS_ImageQuality_LRM1JN = 0x640512;
    public static final int EOS_ImageQuality_LRM1JSF = 0x640515;
    public static final int EOS_ImageQuality_LRM2J = 0x640610;
    public static final int EOS_ImageQuality_LRM2JF = 0x640613;
    public static final int EOS_ImageQuality_LRM2JN = 0x640612;
    public static final int EOS_ImageQuality_LRM2JSF = 0x640615;
    public static final int EOS_ImageQuality_LRMJF = 0x640113;
    public static final int EOS_ImageQuality_LRMJN = 0x640112;
    public static final int EOS_ImageQuality_LRMJSF = 0x640115;
    public static final int EOS_ImageQuality_LRS1JF = 0x640E13;
    public static final int EOS_ImageQuality_LRS1JN = 0x640E12;
    public static final int EOS_ImageQuality_LRS2JF = 0x640F13;
    public static final int EOS_ImageQuality_LRS3JF = 0x641013;
    public static final int EOS_ImageQuality_LRSJ = 0x640210;
    public static final int EOS_ImageQuality_LRSJF = 0x640213;
    public static final int EOS_ImageQuality_LRSJN = 0x640212;
    public static final int EOS_ImageQuality_LRSJSF = 0x640215;
    public static final int EOS_ImageQuality_M1J = 0x510FF0F;
    public static final int EOS_ImageQuality_M1JF = 0x513FF0F;
    public static final int EOS_ImageQuality_M1JN = 0x512FF0F;
    public static final int EOS_ImageQuality_M1JSF = 0x515FF0F;
    public static final int EOS_ImageQuality_M2J = 0x610FF0F;
    public static final int EOS_ImageQuality_M2JF = 0x613FF0F;
    public static final int EOS_ImageQuality_M2JN = 0x612FF0F;
    public static final int EOS_ImageQuality_M2JSF = 0x615FF0F;
    public static final int EOS_ImageQuality_MJF = 0x113FF0F;
    public static final int EOS_ImageQuality_MJN = 0x112FF0F;
    public static final int EOS_ImageQuality_MJSF = 0x115FF0F;
    /**
     * In the MR and SR families the top byte is 0x01 or 0x02, even in values that do not end in
     * 0xFF0F. EOSGetImageSize reads only bits 8 to 15 there, so EOS_ImageQuality_MRLJ 0x01640010
     * gives 0x00, not 0x01.
     */
    public static final int EOS_ImageQuality_MR = 0x164FF0F;
    public static final int EOS_ImageQuality_MRLJ = 0x1640010;
    public static final int EOS_ImageQuality_MRLJF = 0x1640013;
    public static final int EOS_ImageQuality_MRLJN = 0x1640012;
    public static final int EOS_ImageQuality_MRM1J = 0x1640510;
    public static final int EOS_ImageQuality_MRM1JF = 0x1640513;
    public static final int EOS_ImageQuality_MRM1JN = 0x1640512;
    public static final int EOS_ImageQuality_MRM2J = 0x1640610;
    public static final int EOS_ImageQuality_MRM2JF = 0x1640613;
    public static final int EOS_ImageQuality_MRM2JN = 0x1640612;
    public static final int EOS_ImageQuality_MRMJF = 0x1640113;
    public static final int EOS_ImageQuality_MRMJN = 0x1640112;
    public static final int EOS_ImageQuality_MRS1JF = 0x1640E13;
    public static final int EOS_ImageQuality_MRS1JN = 0x1640E12;
    public static final int EOS_ImageQuality_MRS2JF = 0x1640F13;
    public static final int EOS_ImageQuality_MRS3JF = 0x1641013;
    public static final int EOS_ImageQuality_MRSJ = 0x1640210;
    public static final int EOS_ImageQuality_MRSJF = 0x1640213;
    public static final int EOS_ImageQuality_MRSJN = 0x1640212;
    public static final int EOS_ImageQuality_S1JF = 0xE13FF0F;
    public static final int EOS_ImageQuality_S1JN = 0xE12FF0F;
    public static final int EOS_ImageQuality_S2JF = 0xF13FF0F;
    public static final int EOS_ImageQuality_S3JF = 0x1013FF0F;
    public static final int EOS_ImageQuality_SJ = 0x210FF0F;
    public static final int EOS_ImageQuality_SJF = 0x213FF0F;
    public static final int EOS_ImageQuality_SJN = 0x212FF0F;
    public static final int EOS_ImageQuality_SJSF = 0x215FF0F;
    public static final int EOS_ImageQuality_SR = 0x264FF0F;
    public static final int EOS_ImageQuality_SRLJ = 0x2640010;
    public static final int EOS_ImageQuality_SRLJF = 0x2640013;
    public static final int EOS_ImageQuality_SRLJN = 0x2640012;
    public static final int EOS_ImageQuality_SRM1J = 0x2640510;
    public static final int EOS_ImageQuality_SRM1JF = 0x2640513;
    public static final int EOS_ImageQuality_SRM1JN = 0x2640512;
    public static final int EOS_ImageQuality_SRM2J = 0x2640610;
    public static final int EOS_ImageQuality_SRM2JF = 0x2640613;
    public static final int EOS_ImageQuality_SRM2JN = 0x2640612;
    public static final int EOS_ImageQuality_SRMJF = 0x2640113;
    public static final int EOS_ImageQuality_SRMJN = 0x2640112;
    public static final int EOS_ImageQuality_SRS1JF = 0x2640E13;
    public static final int EOS_ImageQuality_SRS1JN = 0x2640E12;
    public static final int EOS_ImageQuality_SRS2JF = 0x2640F13;
    public static final int EOS_ImageQuality_SRS3JF = 0x2641013;
    public static final int EOS_ImageQuality_SRSJ = 0x2640210;
    public static final int EOS_ImageQuality_SRSJF = 0x2640213;
    public static final int EOS_ImageQuality_SRSJN = 0x2640212;

    /** Values of EOS_PropID_ImageQuality ( Movie ) */
    public static final int EOS_ImageQuality_4K_UHD = 0x88FFFFFF;
    /**
     * Movie values, starting with EOS_ImageQuality_4K_UHD above, have 0x80 or more in the top
     * byte, so as Java ints they are negative (0x88FFFFFF is -1996488705). Their low 16 bits are
     * 0xFFFF, so EOSGetImageSize returns 255 for every one of them.
     */
    public static final int EOS_ImageQuality_4K2K = 0x8FFFFFFF;
    public static final int EOS_ImageQuality_FULL_HD = 0x8EFFFFFF;
    public static final int EOS_ImageQuality_HD = 0x89FFFFFF;
    public static final int EOS_ImageQuality_XGA = 0x8CFFFFFF;
    public static final int EOS_ImageQuality_VGA = 0x80FFFFFF;
    public static final int EOS_ImageQuality_QVGA = 0x81FFFFFF;
    public static final int EOS_ImageQuality_QQVGA = 0x82FFFFFF;
    public static final int EOS_ImageQuality_HVGAW = 0x8AFFFFFF;
    public static final int EOS_ImageQuality_QVGA_G1 = 0x83FFFFFF;

    /**
     * -1 is 0xFFFFFFFF, so EOSGetImageSize takes the second-byte branch and returns 255, not
     * EOS_ImageSize_Unknown -1.
     */
    public static final int EOS_ImageQuality_Unknown = -1;

    /** JPEG Compress */
    public static final int EOS_CompressQuality_Normal = 0x02;
    /**
     * The compression codes run 2 to 5, with -1 as the unknown value; 0 and 1 have no constant.
     */
    public static final int EOS_CompressQuality_Fine = 0x03;
    public static final int EOS_CompressQuality_Lossless = 0x04;
    public static final int EOS_CompressQuality_SuperFine = 0x05;
    public static final int EOS_CompressQuality_Unknown = -1;

    /** Image size values */
    public static final int EOS_ImageSize_Large = 0x00;
    /**
     * These cover every size code EOSGetImageSize yields for the photo quality tables above: 0x00,
     * 0x01, 0x02, 0x05, 0x06, 0x0E, 0x0F and 0x10. Codes 0x03, 0x04 and 0x07 to 0x0D have no name.
     */
    public static final int EOS_ImageSize_Middle = 0x01;
    public static final int EOS_ImageSize_Small = 0x02;
    public static final int EOS_ImageSize_Middle1 = 0x05;
    public static final int EOS_ImageSize_Middle2 = 0x06;
    public static final int EOS_ImageSize_Small1 = 0x0e;
    public static final int EOS_ImageSize_Small2 = 0x0f;
    public static final int EOS_ImageSize_Small3 = 0x10;
    public static final int EOS_ImageSize_Unknown = -1;

    /** Image types */
    public static final int EOS_ImageType_Unknown = 0;
    /**
     * EOS_ImageType_CR2 6 has both the 2 and the 4 bit, so a bit test against EOS_ImageType_RAW
     * also matches it; use equality to tell them apart.
     */
    public static final int EOS_ImageType_Jpeg = 1;
    public static final int EOS_ImageType_CRW = 2;
    public static final int EOS_ImageType_RAW = 4;
    public static final int EOS_ImageType_CR2 = 6;

    /** Values of EOS_PropID_AEMode for DC cameras */
    public static final int EOS_AEMode_DC_CreativeAssist = 0x80000001;
    /**
     * DC AE codes set the top bit, so as Java ints they are negative (0x80000001 is -2147483647).
     * They compare equal only to themselves, but range or ordering checks place them below
     * EOS_AEMode_Unknown -1 and every code in the next table.
     */
    public static final int EOS_AEMode_DC_DigestAuto = 0x80000002;
    public static final int EOS_AEMode_DC_Fisheye = 0x80000003;
    public static final int EOS_AEMode_DC_Miniature = 0x80000004;
    public static final int EOS_AEMode_DC_ToyCamera = 0x80000005;
    public static final int EOS_AEMode_DC_SoftFocus = 0x80000006;
    public static final int EOS_AEMode_DC_HandHdr = 0x80000007;
    public static final int EOS_AEMode_DC_WaterColor = 0x80000008;
    public static final int EOS_AEMode_DC_OilPainting = 0x80000009;
    public static final int EOS_AEMode_DC_RoughMonochrome = 0x8000000A;
    public static final int EOS_AEMode_DC_Myself = 0x8000000B;
    public static final int EOS_AEMode_DC_Auto = 0x8000000C;
    /** Values of EOS_PropID_AEMode */
    public static final int EOS_AEMode_Unknown = -1;
    /**
     * The codes cover 0x00 to 0x39 with a single gap at 0x12, declared partly out of order (0x0d
     * before 0x0c).
     */
    public static final int EOS_AEMode_Program = 0x00;
    public static final int EOS_AEMode_Tv = 0x01;
    public static final int EOS_AEMode_Av = 0x02;
    public static final int EOS_AEMode_Manual = 0x03;
    public static final int EOS_AEMode_Bulb = 0x04;
    public static final int EOS_AEMode_A_DEP = 0x05;
    public static final int EOS_AEMode_DEP = 0x06;
    public static final int EOS_AEMode_Custom = 0x07;
    public static final int EOS_AEMode_Lock = 0x08;
    public static final int EOS_AEMode_Landscape = 0x0d;
    public static final int EOS_AEMode_Portrait = 0x0c;
    public static final int EOS_AEMode_Sports = 0x0b;
    public static final int EOS_AEMode_NightPortrait = 0x0a;
    public static final int EOS_AEMode_Green = 0x09;
    public static final int EOS_AEMode_Closeup = 0x0e;
    public static final int EOS_AEMode_FlashOff = 0x0f;
    public static final int EOS_AEMode_Custom2 = 0x10;
    public static final int EOS_AEMode_Custom3 = 0x11;
    public static final int EOS_AEMode_CreativeAuto = 0x13;
    public static final int EOS_AEMode_Movie = 0x14;
    public static final int EOS_AEMode_CreativeMovie = 0x15;
    public static final int EOS_AEMode_SceneIntelligentAuto = 0x16;
    public static final int EOS_AEMode_HoldingsNightView = 0x17;
    public static final int EOS_AEMode_AutoHdr = 0x18;
    public static final int EOS_AEMode_SCN = 0x19;
    public static final int EOS_AEMode_Child = 0x1a;
    public static final int EOS_AEMode_Cooking = 0x1b;
    public static final int EOS_AEMode_CandleLight = 0x1c;
    public static final int EOS_AEMode_CreativeFilter = 0x1d;
    public static final int EOS_AEMode_RoughMonoChrome = 0x1e;
    public static final int EOS_AEMode_SoftFocus = 0x1f;
    public static final int EOS_AEMode_ToyCamera = 0x20;
    public static final int EOS_AEMode_Fisheye = 0x21;
    public static final int EOS_AEMode_WaterColor = 0x22;
    public static final int EOS_AEMode_Miniature = 0x23;
    public static final int EOS_AEMode_Hdr_Standard = 0x24;
    public static final int EOS_AEMode_Hdr_Vivid = 0x25;
    public static final int EOS_AEMode_Hdr_Bold = 0x26;
    public static final int EOS_AEMode_Hdr_Embossed = 0x27;
    public static final int EOS_AEMode_Movie_Fantasy = 0x28;
    public static final int EOS_AEMode_Movie_Old = 0x29;
    public static final int EOS_AEMode_Movie_Memory = 0x2a;
    public static final int EOS_AEMode_Movie_DirectMono = 0x2b;
    public static final int EOS_AEMode_Movie_Mini = 0x2c;
    public static final int EOS_AEMode_PanningAssist = 0x2d;
    public static final int EOS_AEMode_GroupPhoto = 0x2e;
    public static final int EOS_AEMode_Movie_Hdr_Standard = 0x2f;
    public static final int EOS_AEMode_Movie_Hdr_Vivid = 0x30;
    public static final int EOS_AEMode_Movie_Hdr_Natural = 0x31;
    public static final int EOS_AEMode_Myself = 0x32;
    public static final int EOS_AEMode_PlusMovieAuto = 0x33;
    public static final int EOS_AEMode_SmoothSkin = 0x34;
    public static final int EOS_AEMode_Panorama = 0x35;
    public static final int EOS_AEMode_SilentShutter = 0x36;
    public static final int EOS_AEMode_Fv = 0x37;
    public static final int EOS_AEMode_OilPainting = 0x38;
    public static final int EOS_AEMode_Fireworks = 0x39;

    /** Creative Filter */
    public static final int EOS_CreativeFilter_None = 0x0;
    /**
     * Photo filters use 0x0 to 0x7 and movie filters 0x1000 to 0x1005, so for these values (code &
     * 0x1000) != 0 marks the movie group.
     */
    public static final int EOS_CreativeFilter_Monochrome = 0x1;
    public static final int EOS_CreativeFilter_Soft = 0x2;
    public static final int EOS_CreativeFilter_Toy = 0x3;
    public static final int EOS_CreativeFilter_Mini = 0x4;
    public static final int EOS_CreativeFilter_Fisheye = 0x5;
    public static final int EOS_CreativeFilter_OilPainting = 0x6;
    public static final int EOS_CreativeFilter_WaterColorPainting = 0x7;
    public static final int EOS_CreativeFilter_Movie_None = 0x1000;
    public static final int EOS_CreativeFilter_Movie_Fantasy = 0x1001;
    public static final int EOS_CreativeFilter_Movie_Old = 0x1002;
    public static final int EOS_CreativeFilter_Movie_Memory = 0x1003;
    public static final int EOS_CreativeFilter_Movie_Monochrome = 0x1004;
    public static final int EOS_CreativeFilter_Movie_Mini = 0x1005;

    /**
     * Values of EOS_PropID_Aspect
     */
    public static final int EOS_ASPECT_RATIO_EX_3x2 = 0x00;
    /**
     * The aspect codes are sparse (0, 1, 2, 7, 0x0C, 0x0D); any other code has no name here.
     */
    public static final int EOS_ASPECT_RATIO_EX_1x1 = 0x01;
    public static final int EOS_ASPECT_RATIO_EX_4x3 = 0x02;
    public static final int EOS_ASPECT_RATIO_EX_16x9 = 0x07;
    public static final int EOS_ASPECT_RATIO_EX_CROP_1_3 = 0x0C;
    public static final int EOS_ASPECT_RATIO_EX_CROP_1_6 = 0x0D;

    /**
     * Values of EOS_PropID_FixedMovie
     */
    public static final int EOS_FIXED_MOVIE_SW_STATUS_OFF = 0x0;
    public static final int EOS_FIXED_MOVIE_SW_STATUS_ON = 0x1;

    /**
     * Values of EOS_PropID_ConnectStatus
     */
    public static final int EOS_CONNECT_STATUS_NORMAL = 0x00;
    public static final int EOS_CONNECT_STATUS_POWER_SW_OFF = 0x01;

    /** Values of EOS_PropID_Record */
    public static final int EOS_RECORD_TYPE_OFF = 0x00;
    /**
     * Only 0x00 and 0x04 are named, so a code of 1 to 3 matches neither constant.
     */
    public static final int EOS_RECORD_TYPE_RECORDING = 0x04;

    /**
     * Levels 5 to 1 are non-negative and descending (70, 50, 20, 10, 0), while AC power, unknown
     * and the charge states use -1 to -5. Among these constants, a value below zero names a state
     * rather than a level.
     */
    public static final int EOS_BatteryLevel_5 = 70;
    public static final int EOS_BatteryLevel_4 = 50;
    public static final int EOS_BatteryLevel_3 = 20;
    public static final int EOS_BatteryLevel_2 = 10;
    public static final int EOS_BatteryLevel_1 = 0;
    public static final int EOS_BatteryLevel_AC = -1;
    public static final int EOS_BatteryLevel_Unknown = -2;
    public static final int EOS_BatteryLevel_Charge = -3;
    public static final int EOS_BatteryLevel_ChargeFull = -4;
    public static final int EOS_BatteryLevel_ChargeStop = -5;

    /** PushMode */
    public static final int EOS_PUSH_TRANSFER_PROHIBIT = 0x00;
    /**
     * Transfer permission uses 0 to 2. The request constants below reuse 0 and 1 for a separate
     * setting, so the value alone does not show which table applies.
     */
    public static final int EOS_PUSH_TRANSFER_PERMIT = 0x01;
    public static final int EOS_PUSH_TRANSFER_MODE = 0x02;

    public static final int EOS_REQUEST_PUSH_MODE_NONE = 0x00;
    public static final int EOS_REQUEST_PUSH_MODE_REQUEST = 0x01;
    
    /* LiveView zoom */
    public static final int EOS_LIVEVIEW_ZOOM_X1 = 0x01;
    /**
     * Each zoom code equals its factor: 0x01, 0x05 and 0x0A = 10.
     */
    public static final int EOS_LIVEVIEW_ZOOM_X5 = 0x05;
    public static final int EOS_LIVEVIEW_ZOOM_X10 = 0x0A;
    
    /** EOS EVf Mode */
    public static final int EOS_EVFMODE_LIVEVIEW_DISABLE = 0x00;
    /**
     * 0 disables live view, while 1 and 2 are separate enabled states, so a plain non-zero test
     * matches both.
     */
    public static final int EOS_EVFMODE_LIVEVIEW_ENABLE = 0x01;
    public static final int EOS_EVFMODE_MOVIE_ENABLE = 0x02;
    
    /** EOS AF Mode */
    public static final int EOS_Evf_AFMode_Quick = 0x00;
    /**
     * The Evf AF codes cover 0x00 to 0x0A with no gaps.
     */
    public static final int EOS_Evf_AFMode_Live = 0x01;
    public static final int EOS_Evf_AFMode_LiveFace = 0x02;
    public static final int EOS_Evf_AFMode_LiveMulti = 0x03;
    public static final int EOS_Evf_AFMode_SmoothZoneAF = 0x04;
    public static final int EOS_Evf_AFMode_ExpandCross = 0x05;
    public static final int EOS_Evf_AFMode_ExpandSurround = 0x06;
    public static final int EOS_Evf_AFMode_ZoneLargeH =0x07;
    public static final int EOS_Evf_AFMode_ZoneLargeV = 0x08;
    public static final int EOS_Evf_AFMode_Catch = 0x09;
    public static final int EOS_Evf_AFMode_Spot = 0x0a;

    /** Communication mode */
    public static final int EOS_COMMUNICATION_MODE_OFF = 0x00;
    
    /** Auto transfer notification settings */
    public static final int EOS_NOTIFY_AUTO_TRANSFER_SETTING_MODE_OFF = 0x00;
    /**
     * MODE_OFF and IMAGE_RESIZE share 0, and MODE_ON and IMAGE_ORIGINAL share 1, so a value alone
     * does not say which setting it belongs to.
     */
    public static final int EOS_NOTIFY_AUTO_TRANSFER_SETTING_MODE_ON = 0x01;
    public static final int EOS_NOTIFY_AUTO_TRANSFER_SETTING_IMAGE_RESIZE = 0x00;
    public static final int EOS_NOTIFY_AUTO_TRANSFER_SETTING_IMAGE_ORIGINAL = 0x01;
}
