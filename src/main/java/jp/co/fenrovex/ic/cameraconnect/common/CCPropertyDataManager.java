/*
 * Builds fixed lookup tables once per process that turn raw camera property values into display
 * strings and drawable resource ids. The private constructor fills four SparseArray dictionaries,
 * and no public method writes to them afterwards. getValueString and getShortValueString return
 * text. getInfoImgId, getImageQualityImgId and getMovieQualityImgId return icons, and
 * isRJQualityShooing tests the current still quality. High-bit masks OR'd onto a property id give
 * extra tables their own keys in the same dictionary. Battery icons alone read live state, asking
 * the connected camera through EOSCore which threshold set applies; misses yield null for strings
 * and arrays and 0 for drawable ids.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.FirmwareVersion;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * Instances come only from getInstance, since the constructor is private, and every table is
 * complete by the time that instance is published.
 */
public class CCPropertyDataManager {

    /**
     * Marks a property id as asking for the abbreviated string table, so 0x30000000 | 0x406 gives
     * the key 0x30000406. It contains both the AV_FINE_MASK and DC_SELF_TIMER_MASK bits, so a
     * short key never equals the AV_FINE_MASK key for the same property: 0x30000405 versus
     * 0x20000405.
     */
    private static final int SHORT_STR_MASK = 0x30000000;
    /**
     * Public so callers can build the key of the alternate 0x405 string table:
     * getValueString(AV_FINE_MASK | 0x405, v) reads tveValues instead of avValues. Only the 0x405
     * combination is registered, so any other property carrying this bit gives null.
     */
    public static final int AV_FINE_MASK = 0x20000000;
    /**
     * OR'd onto a value rather than a property id. Inside the 0x401 image table,
     * DC_SELF_TIMER_MASK | 0x10 is its own key, so getInfoImgId(0x401, DC_SELF_TIMER_MASK | 0x10)
     * picks a different icon than getInfoImgId(0x401, 0x10).
     */
    public static final int DC_SELF_TIMER_MASK = 0x10000000;

    /**
     * Internal battery codes that getBatteryImgId computes from the raw level and then looks up in
     * the 0x08 image table. They are never compared with raw camera values, so their numbers only
     * need to be distinct from each other.
     */
    private static final int BATTERY_4SEG_0 = 1;
    private static final int BATTERY_4SEG_1 = 2;
    private static final int BATTERY_4SEG_2 = 3;
    private static final int BATTERY_4SEG_3 = 4;
    private static final int BATTERY_4SEG_4 = 5;
    private static final int BATTERY_3SEG_1 = 6;
    private static final int BATTERY_3SEG_2 = 7;
    private static final int BATTERY_3SEG_3 = 8;
    /**
     * Chosen only for cameras outside the two DC types whose segment style is not 1, at a level of
     * 80 or more; it maps to the full three-segment drawable.
     */
    private static final int BATTERY_3SEG_3_LONG = 9;
    /**
     * Chosen for the sentinel value -1 on every camera type.
     */
    private static final int BATTERY_AC = 10;

    /**
     * Created eagerly during class initialization, which the JVM runs once under a lock, so
     * concurrent first calls to getInstance all see the same fully built instance.
     */
    private static CCPropertyDataManager ourInstance = new CCPropertyDataManager();

    /**
     * Property id, possibly combined with SHORT_STR_MASK or AV_FINE_MASK, to a table from value to
     * display string. The inner type is raw, so getValueString has to cast each hit to String.
     */
    private SparseArray<SparseArray> mPropValueArray;
    /**
     * Property id to a table from value to drawable id. The 0x08 entry is keyed by the BATTERY_*
     * codes rather than by raw values, which is why getInfoImgId routes that id through
     * getBatteryImgId.
     */
    private SparseArray<SparseIntArray> mPropImageArray;
    /**
     * Keyed by MOIVE_QUALITY_TYPE ordinal; each inner table maps one field of a FirmwareVersion to
     * a drawable id.
     */
    private SparseArray<SparseIntArray> mMovieQualityArray;
    /**
     * Whole still quality value to a three-element array of drawable ids: type at index 0, quality
     * at index 1, size at index 2, with 0 meaning no icon for that slot.
     */
    private SparseArray<Integer[]> mImageQualityArray;

    /**
     * Never returns null, because the field is assigned by its static initializer before any call
     * can run.
     */
    public static CCPropertyDataManager getInstance() {
        return ourInstance;
    }

    /**
     * The string and image dictionaries do not depend on each other, so their order here does not
     * matter, but each initializer must allocate its SparseArray fields before its fill methods
     * put into them.
     */
    private CCPropertyDataManager() {
        initializeStrDictionary();
        initializeImgDictionary();
    }

    /**
     * Declaration order sets the ordinals used as table keys; reordering the constants is harmless
     * because both registration and lookup call ordinal() at runtime.
     */
    public enum MOIVE_QUALITY_TYPE {
        MOVIE_FORMAT,
        MOVIE_STRUCTURE,
        MOVIE_SIZE,
        MOVIE_FRAMERATE,
    }

    /**
     * Returns the drawable id for a property value, or 0 when the property has no image table or
     * the value has no entry, since SparseIntArray.get defaults to 0. For example
     * getInfoImgId(0x601, 0x03) yields capture_strobe_off.
     */
    public int getInfoImgId(int propertyId, int data) {
        int imageId = 0;
        // 0x08: battery level
        if(propertyId == 0x08) {
            // The battery table is keyed by segment codes, not by the raw level, so the raw value
            // must be translated first; a direct lookup with a level such as 55 would miss and
            // give 0.
            imageId = getBatteryImgId(data);
        } else {
            // Every other id takes this generic path, including those with high bits set such as
            // 0x01000425.
            SparseIntArray sparseIntArray = mPropImageArray.get(propertyId);
            if(sparseIntArray != null) {
                imageId = sparseIntArray.get(data);
            }
        }

        return imageId;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller writing into it changes what every
     * later call sees. Gives null when the quality value is not registered.
     */
    public Integer[] getImageQualityImgId(int key) {
        return mImageQualityArray.get(key);
    }

    /**
     * Picks one FirmwareVersion field according to type and looks it up in that type's table. Both
     * param and type must be non-null, and an unregistered field value gives 0.
     */
    public int getMovieQualityImgId(MOIVE_QUALITY_TYPE type, FirmwareVersion param) {
        int key = 0;
        switch(type) {
            case MOVIE_FORMAT:
                key = param.getContainer();
                break;
            case MOVIE_STRUCTURE:
                key = param.getStructure();
                // Structure 3 has two icons: when getQuality() is 1 the key becomes 0x13 and the
                // ipblight drawable is used; otherwise key 3 gives the plain ipb drawable.
                if(key == 3 && param.getQuality() == 1) {
                    key = 0x13;
                }
                break;
            case MOVIE_SIZE:
                key = param.getSize();
                break;
            case MOVIE_FRAMERATE:
                key = param.getFramerate();
                break;
        }
        // The outer get relies on all four ordinals being registered; the inner SparseIntArray.get
        // returns 0 for an unmapped key, such as framerate 0x0A.
        return mMovieQualityArray.get(type.ordinal()).get(key);
    }

    /**
     * Returns the display string for a value of a property, or null when either the property or
     * the value is absent from mPropValueArray. A caller may pass a masked id directly, which is
     * how the AV_FINE_MASK table is reached.
     */
    public String getValueString(int propertyId, int data) {
        String result = null;
        SparseArray sparseArray= mPropValueArray.get(propertyId);
        if(sparseArray != null) {
            // The cast holds because each inner table registered in this class stores only String
            // values; a missing value comes back as null, which casts without error.
            result = (String)sparseArray.get(data);
        }
        return result;
    }

    /**
     * Reads the abbreviated table by ORing SHORT_STR_MASK onto the id: getShortValueString(0x406,
     * 0x48) looks up key 0x30000406 and returns "4", where getValueString(0x406, 0x48) returns
     * "1/4". Properties with no short table, such as 0x50E, give null.
     */
    public String getShortValueString(int propertyId, int data) {
        String result = null;
        result = getValueString((SHORT_STR_MASK | propertyId), data);
        return result;
    }

    /**
     * True only when a camera is connected and its current image quality maps to an array whose
     * type slot and size slot are both nonzero; the quality slot at index 1 is not consulted.
     */
    public boolean isRJQualityShooing() {
        boolean result = false;
        // Reads the connected camera on each call, so the result follows the camera's current
        // setting rather than anything cached in this class.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if(camera != null) {
            // getData() is cast to Integer and unboxed into the int key, so the image quality
            // property must hold a non-null Integer here.
            Integer [] quality = getImageQualityImgId((Integer)camera.getImageQuality().getData());
            // For example, 6553621 maps to {raw, superfine, large} and returns true; 6618895 maps
            // to {raw, 0, 0} and 1310479 to {0, fine, large}, both false. An unregistered value
            // yields null and false.
            if((quality != null) && (quality[0] != 0) && (quality[2] != 0)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Turns a raw battery value into a segment code and then a drawable id. Returns 0 when no
     * camera is connected, the camera reports not connected, property 0x08 is unavailable, the
     * value is -3, -4 or -5, or a DC-type camera reports a level below 19.
     */
    private int getBatteryImgId(int data) {
        int imageId = 0;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if(camera != null) {
            if(camera.isConnected()) {
                boolean available = camera.getIsPropertiesAvailable(0x08);
                // Without this check a camera that does not offer property 0x08 would still get an
                // icon from whatever value was passed in.
                if(available == false) {
                    return imageId;
                }

                int batteryLevel = 0;
                // Negative sentinels are handled before any threshold. Values below -5 are not
                // listed and fall to default, where cameras outside the two DC types get
                // BATTERY_4SEG_0 and DC types return 0.
                switch(data) {
                    case -5:
                    case -4:
                    case -3:
                        // no battery icon for these states
                        return imageId;

                    // -2 maps to the empty four-segment icon whatever the camera type or segment
                    // style, because it is matched before the type checks run.
                    case -2:
                        batteryLevel = BATTERY_4SEG_0;
                        break;

                    default:
                        // Cameras whose type is neither EOS_CAMERA_DC_IML nor EOS_CAMERA_DC choose
                        // between two threshold sets with getTypeOfButterySegment; those two types
                        // use the three-segment thresholds further down.
                        if(camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML &&
                            camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC) {
                            // Segment style 1 uses four segments: 70 and above is full, 50 to 69
                            // three, 20 to 49 two, 10 to 19 one, below 10 empty. For example 55
                            // gives BATTERY_4SEG_3.
                            if(camera.getTypeOfButterySegment() == 1) {
                                // -1 is tested first because it would otherwise fall past every
                                // threshold to the empty icon; here it selects the AC icon.
                                if(data == -1) {
                                    batteryLevel = BATTERY_AC;
                                } else if(data >= 70) {
                                    batteryLevel = BATTERY_4SEG_4;
                                } else if (data >= 50) {
                                    batteryLevel = BATTERY_4SEG_3;
                                } else if (data >= 20) {
                                    batteryLevel = BATTERY_4SEG_2;
                                } else if (data >= 10) {
                                    batteryLevel = BATTERY_4SEG_1;
                                } else {
                                    batteryLevel = BATTERY_4SEG_0;
                                }
                            } else {
                                // Any other segment style uses 80 for the full icon, then 50 and
                                // 30 as boundaries onto the four-segment drawables. So 65 gives
                                // BATTERY_4SEG_2 here, while under style 1 it would give
                                // BATTERY_4SEG_3.
                                if(data == -1) {
                                    batteryLevel = BATTERY_AC;
                                } else if(data >= 80) {
                                    batteryLevel = BATTERY_3SEG_3_LONG;
                                } else if (data >= 50) {
                                    batteryLevel = BATTERY_4SEG_2;
                                } else if (data >= 30) {
                                    batteryLevel = BATTERY_4SEG_1;
                                } else {
                                    batteryLevel = BATTERY_4SEG_0;
                                }
                            }
                        } else {
                            // DC-type cameras: 80 and up gives three segments, 49 to 79 two, 19 to
                            // 48 one. Eighteen or lower returns 0 at once, skipping the table
                            // lookup, so no battery icon is drawn at all.
                            if(data == -1) {
                                batteryLevel = BATTERY_AC;
                            } else if(data >= 80) {
                                batteryLevel = BATTERY_3SEG_3;
                            } else if(data >= 49) {
                                batteryLevel = BATTERY_3SEG_2;
                            } else if(data >= 19) {
                                batteryLevel = BATTERY_3SEG_1;
                            } else {
                                return imageId;
                            }
                        }
                        break;
                }
                // batteryLevel always holds one of the BATTERY_* codes at this point, and each of
                // them has an entry in the 0x08 table.
                SparseIntArray sparseIntArray = mPropImageArray.get(0x08);
                if(sparseIntArray != null) {
                    imageId = sparseIntArray.get(batteryLevel);
                }
            }
        }
        return imageId;
    }

    /**
     * Allocates the string dictionary before either fill method runs, since both put into it. The
     * normal and short tables use disjoint keys, so calling them in the other order would give the
     * same result.
     */
    private void initializeStrDictionary() {
        mPropValueArray = new SparseArray<SparseArray>();
        initializeNormalStrData();
        initializeShortStrData();
    }

    /**
     * All three image dictionaries must exist before initializeInfoImgData runs, because its last
     * two calls fill the still and movie quality dictionaries.
     */
    private void initializeImgDictionary() {
        mPropImageArray = new SparseArray<SparseIntArray>();
        mImageQualityArray = new SparseArray<Integer[]>();
        mMovieQualityArray = new SparseArray<SparseIntArray>();
        initializeInfoImgData();
    }

    /**
     * Builds one value-to-string table per property, keyed by the raw property value, and
     * registers each table under its property id at the end.
     */
    private void initializeNormalStrData() {
        // Each table is an anonymous SparseArray subclass filled in its instance initializer. Puts
        // may appear in any order because SparseArray keeps its keys sorted, and a repeated key
        // would silently replace the earlier string.
        SparseArray<String> tvValues = new SparseArray<String>() {
            {
                put(0x04, "Auto");
                put(0x0C, "Bulb");
                put(0x10, "30''");
                put(0x13, "25''");
                put(0x14, "20''");
                // Neighbouring codes can share a label; 0x14 and 0x15 both give "20''", so mapping
                // a label back to a code is not one-to-one.
                put(0x15, "20''");
                put(0x18, "15''");
                put(0x1B, "13''");
                put(0x1C, "10''");
                put(0x1D, "10''");
                put(0x20, "8''");
                put(0x23, "6''");
                put(0x24, "6''");
                put(0x25, "5''");
                put(0x28, "4''");
                put(0x2B, "3''2");
                put(0x2C, "3''");
                put(0x2D, "2''5");
                put(0x30, "2''");
                put(0x33, "1''6");
                put(0x34, "1''5");
                put(0x35, "1''3");
                put(0x38, "1''");
                put(0x3B, "0''8");
                put(0x3C, "0''7");
                put(0x3D, "0''6");
                put(0x40, "0''5");
                put(0x43, "0''4");
                put(0x44, "0''3");
                put(0x45, "0''3");
                put(0x48, "1/4");
                put(0x4B, "1/5");
                put(0x4C, "1/6");
                put(0x4D, "1/6");
                put(0x50, "1/8");
                put(0x53, "1/10");
                put(0x54, "1/10");
                put(0x55, "1/13");
                put(0x58, "1/15");
                put(0x5B, "1/20");
                put(0x5C, "1/20");
                put(0x5D, "1/25");
                put(0x60, "1/30");
                put(0x63, "1/40");
                put(0x64, "1/45");
                put(0x65, "1/50");
                put(0x68, "1/60");
                put(0x6B, "1/80");
                put(0x6C, "1/90");
                put(0x6D, "1/100");
                put(0x70, "1/125");
                put(0x73, "1/160");
                put(0x74, "1/180");
                put(0x75, "1/200");
                put(0x78, "1/250");
                put(0x7B, "1/320");
                put(0x7C, "1/350");
                put(0x7D, "1/400");
                put(0x80, "1/500");
                put(0x83, "1/640");
                put(0x84, "1/750");
                put(0x85, "1/800");
                put(0x88, "1/1000");
                put(0x8B, "1/1250");
                put(0x8C, "1/1500");
                put(0x8D, "1/1600");
                put(0x90, "1/2000");
                put(0x93, "1/2500");
                put(0x94, "1/3000");
                put(0x95, "1/3200");
                put(0x98, "1/4000");
                put(0x9B, "1/5000");
                put(0x9C, "1/6000");
                put(0x9D, "1/6400");
                put(0xA0, "1/8000");
                put(0xA3, "1/10000");
                put(0xA4, "1/12000");
                put(0xA5, "1/12800");
                put(0xA8, "1/16000");
                // 0xFFFFFFFF is the int -1, so a value of -1 shows "Unknown"; most tables below
                // repeat this convention.
                put(0xFFFFFFFF, "Unknown");
            }
        };

        // Up to 0x70 the labels rise with the code. Beyond it they do not: 0x80 gives "3.3", 0x83
        // "6.9" and 0xA2 "3.3" again. 0xFF gives "Auto".
        SparseArray<String> avValues = new SparseArray<String>() {
            {
                put(0x00, "");
                put(0x08, "1.0");
                put(0x0B, "1.1");
                put(0x0C, "1.2");
                put(0x0D, "1.2");
                put(0x10, "1.4");
                put(0x13, "1.6");
                put(0x14, "1.8");
                put(0x15, "1.8");
                put(0x18, "2.0");
                put(0x1B, "2.2");
                put(0x1C, "2.5");
                put(0x1D, "2.5");
                put(0x20, "2.8");
                put(0x23, "3.2");
                put(0x24, "3.5");
                put(0x25, "3.5");
                put(0x28, "4.0");
                put(0x2B, "4.5");
                put(0x2C, "4.5");
                put(0x2D, "5.0");
                put(0x30, "5.6");
                put(0x33, "6.3");
                put(0x34, "6.7");
                put(0x35, "7.1");
                put(0x38, "8.0");
                put(0x3B, "9.0");
                put(0x3C, "9.5");
                put(0x3D, "10");
                put(0x40, "11");
                put(0x43, "13");
                put(0x44, "13");
                put(0x45, "14");
                put(0x48, "16");
                put(0x4B, "18");
                put(0x4C, "19");
                put(0x4D, "20");
                put(0x50, "22");
                put(0x53, "25");
                put(0x54, "27");
                put(0x55, "29");
                put(0x58, "32");
                put(0x5B, "36");
                put(0x5C, "38");
                put(0x5D, "40");
                put(0x60, "45");
                put(0x63, "51");
                put(0x64, "54");
                put(0x65, "57");
                put(0x68, "64");
                put(0x6B, "72");
                put(0x6C, "76");
                put(0x6D, "80");
                put(0x70, "91");
                put(0x80, "3.3");
                put(0x83, "6.9");
                put(0x85, "3.4");
                put(0x88, "6.5");
                put(0xA2, "3.3");
                put(0xA3, "3.4");
                put(0xAF, "4.9");
                put(0xBC, "6.5");
                put(0xBF, "6.9");
                put(0xFF, "Auto");
                put(0xFFFFFFFF, "Unknown");
            }
        };

        // Registered under AV_FINE_MASK | 0x405. Keys run in blocks of eight: the multiple of 8
        // carries the main label and the remainder adds a second line of n/8, so 0x2B = 0x28 + 3
        // gives "4.0\n3/8".
        SparseArray<String> tveValues = new SparseArray<String>() {
            {
                put(0x00, "");
                put(0x08, "1.0");
                put(0x09, "1.0\n1/8");
                put(0x0A, "1.0\n2/8");
                put(0x0B, "1.0\n3/8");
                put(0x0C, "1.0\n4/8");
                put(0x0D, "1.0\n5/8");
                put(0x0E, "1.0\n6/8");
                put(0x0F, "1.0\n7/8");
                put(0x10, "1.4");
                put(0x11, "1.4\n1/8");
                put(0x12, "1.4\n2/8");
                put(0x13, "1.4\n3/8");
                put(0x14, "1.4\n4/8");
                put(0x15, "1.4\n5/8");
                put(0x16, "1.4\n6/8");
                put(0x17, "1.4\n7/8");
                put(0x18, "2.0");
                put(0x19, "2.0\n1/8");
                put(0x1A, "2.0\n2/8");
                put(0x1B, "2.0\n3/8");
                put(0x1C, "2.0\n4/8");
                put(0x1D, "2.0\n5/8");
                put(0x1E, "2.0\n6/8");
                put(0x1F, "2.0\n7/8");
                put(0x20, "2.8");
                put(0x21, "2.8\n1/8");
                put(0x22, "2.8\n2/8");
                put(0x23, "2.8\n3/8");
                put(0x24, "2.8\n4/8");
                put(0x25, "2.8\n5/8");
                put(0x26, "2.8\n6/8");
                put(0x27, "2.8\n7/8");
                put(0x28, "4.0");
                put(0x29, "4.0\n1/8");
                put(0x2A, "4.0\n2/8");
                put(0x2B, "4.0\n3/8");
                put(0x2C, "4.0\n4/8");
                put(0x2D, "4.0\n5/8");
                put(0x2E, "4.0\n6/8");
                put(0x2F, "4.0\n7/8");
                put(0x30, "5.6");
                put(0x31, "5.6\n1/8");
                put(0x32, "5.6\n2/8");
                put(0x33, "5.6\n3/8");
                put(0x34, "5.6\n4/8");
                put(0x35, "5.6\n5/8");
                put(0x36, "5.6\n6/8");
                put(0x37, "5.6\n7/8");
                put(0x38, "8.0");
                put(0x39, "8.0\n1/8");
                put(0x3A, "8.0\n2/8");
                put(0x3B, "8.0\n3/8");
                put(0x3C, "8.0\n4/8");
                put(0x3D, "8.0\n5/8");
                put(0x3E, "8.0\n6/8");
                put(0x3F, "8.0\n7/8");
                put(0x40, "11");
                put(0x41, "11\n1/8");
                put(0x42, "11\n2/8");
                put(0x43, "11\n3/8");
                put(0x44, "11\n4/8");
                put(0x45, "11\n5/8");
                put(0x46, "11\n6/8");
                put(0x47, "11\n7/8");
                put(0x48, "16");
                put(0x49, "16\n1/8");
                put(0x4A, "16\n2/8");
                put(0x4B, "16\n3/8");
                put(0x4C, "16\n4/8");
                put(0x4D, "16\n5/8");
                put(0x4E, "16\n6/8");
                put(0x4F, "16\n7/8");
                put(0x50, "22");
                put(0x51, "22\n1/8");
                put(0x52, "22\n2/8");
                put(0x53, "22\n3/8");
                put(0x54, "22\n4/8");
                put(0x55, "22\n5/8");
                put(0x56, "22\n6/8");
                put(0x57, "22\n7/8");
                put(0x58, "32");
                put(0x59, "32\n1/8");
                put(0x5A, "32\n2/8");
                put(0x5B, "32\n3/8");
                put(0x5C, "32\n4/8");
                put(0x5D, "32\n5/8");
                put(0x5E, "32\n6/8");
                put(0x5F, "32\n7/8");
                put(0x60, "45");
                put(0x61, "45\n1/8");
                put(0x62, "45\n2/8");
                put(0x63, "45\n3/8");
                put(0x64, "45\n4/8");
                put(0x65, "45\n5/8");
                put(0x66, "45\n6/8");
                put(0x67, "45\n7/8");
                put(0x68, "64");
                put(0x69, "64\n1/8");
                put(0x6A, "64\n2/8");
                put(0x6B, "64\n3/8");
                put(0x6C, "64\n4/8");
                put(0x6D, "64\n5/8");
                put(0x6E, "64\n6/8");
                put(0x6F, "64\n7/8");
                put(0xFFFFFFFF, "Unknown");
            }
        };

        // Value 0x00 shows "Auto". Between 0xA3 and 0xA8 there is no entry, so a value such as
        // 0xA5 returns null.
        SparseArray<String> isoValues = new SparseArray<String>() {
            {
                put(0x00, "Auto");
                put(0x28, "6");
                put(0x2B, "8");
                put(0x2D, "10");
                put(0x30, "12");
                put(0x33, "16");
                put(0x35, "20");
                put(0x38, "25");
                put(0x3B, "32");
                put(0x3D, "40");
                put(0x40, "50");
                put(0x43, "64");
                put(0x45, "80");
                put(0x48, "100");
                put(0x4B, "125");
                put(0x4D, "160");
                put(0x50, "200");
                put(0x53, "250");
                put(0x55, "320");
                put(0x58, "400");
                put(0x5B, "500");
                put(0x5D, "640");
                put(0x60, "800");
                put(0x63, "1000");
                put(0x65, "1250");
                put(0x68, "1600");
                put(0x6B, "2000");
                put(0x6D, "2500");
                put(0x70, "3200");
                put(0x73, "4000");
                put(0x75, "5000");
                put(0x78, "6400");
                put(0x7B, "8000");
                put(0x7D, "10000");
                put(0x80, "12800");
                put(0x83, "16000");
                put(0x85, "20000");
                put(0x88, "25600");
                put(0x8B, "32000");
                put(0x8D, "40000");
                put(0x90, "51200");
                put(0x93, "64000");
                put(0x95, "80000");
                put(0x98, "102400");
                put(0x9B, "128000");
                put(0x9D, "160000");
                put(0xA0, "204800");
                put(0xA3, "256000");
                put(0xA8, "409600");
                put(0xFFFFFFFF, "Unknown");
            }
        };

        // Negative settings are stored under their unsigned byte codes 0xD0 to 0xFD, which as int
        // keys are 208 to 253. A caller holding the signed byte -3 must pass 253 (0xFD) to get
        // "-1/3".
        SparseArray<String> evfValues = new SparseArray<String>() {
            {
                put(0x30, "+6");
                put(0x2D, "+5 2/3");
                put(0x2C, "+5 1/2");
                put(0x2B, "+5 1/3");
                put(0x28, "+5");
                put(0x25, "+4 2/3");
                put(0x24, "+4 1/2");
                put(0x23, "+4 1/3");
                put(0x20, "+4");
                put(0x1D, "+3 2/3");
                put(0x1C, "+3 1/2");
                put(0x1B, "+3 1/3");
                put(0x18, "+3");
                put(0x15, "+2 2/3");
                put(0x14, "+2 1/2");
                put(0x13, "+2 1/3");
                put(0x10, "+2");
                put(0x0D, "+1 2/3");
                put(0x0C, "+1 1/2");
                put(0x0B, "+1 1/3");
                put(0x08, "+1");
                put(0x05, "+2/3");
                put(0x04, "+1/2");
                put(0x03, "+1/3");
                put(0x00, "0");
                put(0xFD, "-1/3");
                put(0xFC, "-1/2");
                put(0xFB, "-2/3");
                put(0xF8, "-1");
                put(0xF5, "-1 1/3");
                put(0xF4, "-1 1/2");
                put(0xF3, "-1 2/3");
                put(0xF0, "-2");
                put(0xED, "-2 1/3");
                put(0xEC, "-2 1/2");
                put(0xEB, "-2 2/3");
                put(0xE8, "-3");
                put(0xE5, "-3 1/3");
                put(0xE4, "-3 1/2");
                put(0xE3, "-3 2/3");
                put(0xE0, "-4");
                put(0xDD, "-4 1/3");
                put(0xDC, "-4 1/2");
                put(0xDB, "-4 2/3");
                put(0xD8, "-5");
                put(0xD5, "-5 1/3");
                put(0xD4, "-5 1/2");
                put(0xD3, "-5 2/3");
                put(0xD0, "-6");
                put(0xFFFFFFFF, "Unknown");
            }
        };


        // Codes 0x00 to 0x03 and -1 are the only keys; any other value returns null.
        SparseArray<String> afmodeValues = new SparseArray<String>() {
            {
                put(0x01, "Live");
                put(0x03, "LiveMulti");
                put(0x02, "LiveFace");
                put(0x00, "Quick");
                put(0xFFFFFFFF, "Unknown");
            }
        };


        // 0x03 shows "Unknown" just like -1. Codes 0x08 to 0x0F, 0x15 and 0x16 have no string,
        // although driveImg gives icons for 0x15 and 0x16.
        SparseArray<String> driveModeValues = new SparseArray<String>() {
            {
                put(0x00, "Single");
                put(0x01, "Continuous");
                put(0x02, "Movie");
                put(0x03, "Unknown");
                put(0x04, "Continuous High");
                put(0x05, "Continuous Low");
                put(0x06, "Silent");
                put(0x07, "Self Time Custom");
                put(0x10, "Self Time 10sec");
                put(0x11, "Self Time 2sec");
                put(0x12, "Continuous Super High");
                put(0x13, "Silent Single");
                put(0x14, "Silent Continuous");
                put(0x17, "Self Dog");
                put(0xFFFFFFFF, "Unknown");
            }
        };

        // Here -1 (0xFFFFFFFF) shows "Click" and -2 (0xFFFFFFFE) shows "Pasted" rather than
        // "Unknown". 0x07, 0x0D and codes from 0x16 up have no string.
        SparseArray<String> whitebalanceValues = new SparseArray<String>() {
            {
                put(0x00, "Auto");
                put(0x01, "Daylight");
                put(0x02, "Cloudy");
                put(0x03, "Tungsten");
                put(0x04, "Fluorescent");
                put(0x05, "Strobe");
                put(0x06, "White Paper");
                put(0x08, "Shade");
                put(0x09, "Color Temp");
                put(0x0A, "PCSet1");
                put(0x0B, "PCSet2");
                put(0x0C, "PCSet3");
                put(0x0E, "Fluorescent H");
                put(0x0F, "White Paper2");
                put(0x10, "White Paper3");
                put(0x11, "Under Water");
                put(0x12, "White Paper4");
                put(0x13, "White Paper5");
                put(0x14, "PCSet4");
                put(0x15, "PCSet5");
                put(0xFFFFFFFF, "Click");
                put(0xFFFFFFFE, "Pasted");
            }
        };

        // Uses the same codes 0x00 to 0x03 as the strobeImg table, so the text and the icon for a
        // 0x601 value describe the same setting.
        SparseArray<String> strobeValues = new SparseArray<String>() {
            {
                put(0x00, "Auto");
                put(0x01, "On");
                put(0x02, "SlowSync");
                put(0x03, "Off");
                put(0xFFFFFFFF, "Unknown");
            }
        };

        // The same plain ids are also keys in mPropImageArray, a separate dictionary, so a
        // property can have both a string and an icon.
        mPropValueArray.put(0x406, tvValues);
        mPropValueArray.put(0x405, avValues);
        mPropValueArray.put(0x402, isoValues);
        mPropValueArray.put(0x407, evfValues);
        mPropValueArray.put(0x50E, afmodeValues);
        mPropValueArray.put(0x401, driveModeValues);
        mPropValueArray.put(0x601, strobeValues);

        mPropValueArray.put(0x106, whitebalanceValues);
        // The finer table shares property 0x405 and is told apart from avValues only by the
        // AV_FINE_MASK bit in its key, 0x20000405.
        mPropValueArray.put((AV_FINE_MASK | 0x405), tveValues);
    }

    /**
     * Abbreviated strings for four properties, reached through getShortValueString, which adds
     * SHORT_STR_MASK to the id. Each table holds a subset of the full table's codes, mostly the
     * multiples of 8, so a code found only in the full table, such as 0x4B under 0x406, gives null
     * here.
     */
    private void initializeShortStrData() {
        SparseArray<String> shortTvValues = new SparseArray<String>() {
            {
                // 0x04 and 0x0C use single letters where the full table says "Auto" and "Bulb";
                // from 0x48 on the leading "1/" is dropped, so 0x70 gives "125".
                put(0x04, "A");
                put(0x0C, "B");
                put(0x10, "30''");
                put(0x18, "15''");
                put(0x20, "8''");
                put(0x28, "4''");
                put(0x30, "2''");
                put(0x38, "1''");
                put(0x40, "0''5");
                put(0x48, "4");
                put(0x50, "8");
                put(0x58, "15");
                put(0x60, "30");
                put(0x68, "60");
                put(0x70, "125");
                put(0x78, "250");
                put(0x80, "500");
                put(0x88, "1000");
                put(0x90, "2000");
                put(0x98, "4000");
                put(0xA0, "8000");
                put(0xA8, "16000");
                put(0xFFFFFFFF, "Unknown");
            }
        };

        // Adds an "F" prefix to each number and has no -1 entry, so getShortValueString(0x405, -1)
        // returns null where getValueString(0x405, -1) returns "Unknown".
        SparseArray<String> shortAvValues = new SparseArray<String>() {
            {
                put(0xFF, "A");
                put(0x08, "F1.0");
                put(0x10, "F1.4");
                put(0x18, "F2.0");
                put(0x20, "F2.8");
                put(0x28, "F4.0");
                put(0x30, "F5.6");
                put(0x38, "F8.0");
                put(0x40, "F11");
                put(0x48, "F16");
                put(0x50, "F22");
                put(0x58, "F32");
                put(0x60, "F45");
                put(0x68, "F64");
                put(0x70, "F91");
            }
        };

        SparseArray<String> shortIsoValues = new SparseArray<String>() {
            {
                put(0x00, "A");
                put(0x48, "100");
                put(0x50, "200");
                put(0x58, "400");
                put(0x60, "800");
                put(0x68, "1600");
                put(0x70, "3200");
                put(0x78, "6400");
                put(0x80, "12800");
                put(0x88, "25600");
                put(0x90, "51200");
                put(0x98, "102400");
                put(0xA0, "204800");
                put(0xFFFFFFFF, "Unknown");
            }
        };

        // Multiples of 8 only: 0xF8 (248) gives "-1", while a third step such as 0xFD has no short
        // form and returns null.
        SparseArray<String> shortEvfValues = new SparseArray<String>() {
            {
                put(0x30, "+6");
                put(0x28, "+5");
                put(0x20, "+4");
                put(0x18, "+3");
                put(0x10, "+2");
                put(0x08, "+1");
                put(0x00, "0");
                put(0xF8, "-1");
                put(0xF0, "-2");
                put(0xE8, "-3");
                put(0xE0, "-4");
                put(0xD8, "-5");
                put(0xD0, "-6");
                put(0xFFFFFFFF, "Unknown");
            }
        };

        // These give keys 0x30000406, 0x30000405, 0x30000402 and 0x30000407; none equals an
        // unmasked id or the AV_FINE_MASK key.
        mPropValueArray.put((SHORT_STR_MASK | 0x406), shortTvValues);
        mPropValueArray.put((SHORT_STR_MASK | 0x405), shortAvValues);
        mPropValueArray.put((SHORT_STR_MASK | 0x402), shortIsoValues);
        mPropValueArray.put((SHORT_STR_MASK | 0x407), shortEvfValues);
    }

    /**
     * Fills mPropImageArray with one value-to-drawable table per property, then builds the still
     * and movie quality tables. A value missing from a table reads back as 0, which callers
     * receive as no icon.
     */
    private void initializeInfoImgData() {
        // Several codes reuse one drawable; 0x09 and 0x16 both give the sceneintelligentauto icon.
        SparseIntArray expMode2Img = new SparseIntArray() {
            {
                put(0x00, R.drawable.capture_aemode_program);
                put(0x01, R.drawable.capture_aemode_tv);
                put(0x02, R.drawable.capture_aemode_av);
                put(0x03, R.drawable.capture_aemode_manual);
                put(0x04, R.drawable.capture_aemode_bulb);
                put(0x07, R.drawable.capture_aemode_custom1);
                put(0x09, R.drawable.capture_aemode_sceneintelligentauto);
                put(0x0A, R.drawable.capture_aemode_nightportrait);
                put(0x0B, R.drawable.capture_aemode_sports);
                put(0x0C, R.drawable.capture_aemode_portrait);
                put(0x0D, R.drawable.capture_aemode_landscape);
                put(0x0E, R.drawable.capture_aemode_closeup);
                put(0x0F, R.drawable.capture_aemode_flashoff);
                put(0x10, R.drawable.capture_aemode_custom2);
                put(0x11, R.drawable.capture_aemode_custom3);
                put(0x13, R.drawable.capture_aemode_creativeauto);
                put(0x14, R.drawable.capture_aemode_movie);
                put(0x16, R.drawable.capture_aemode_sceneintelligentauto);
                put(0x17, R.drawable.capture_aemode_holdingnightview);
                put(0x18, R.drawable.capture_aemode_autohdr);
                put(0x1A, R.drawable.capture_aemode_child);
                put(0x1B, R.drawable.capture_aemode_cooking);
                put(0x1C, R.drawable.capture_aemode_candlelight);
                put(0x1E, R.drawable.capture_aemode_graincybw);
                put(0x1F, R.drawable.capture_aemode_softfocus);
                put(0x20, R.drawable.capture_aemode_toycamera);
                put(0x21, R.drawable.capture_aemode_fisheye);
                put(0x22, R.drawable.capture_aemode_waterpaint);
                put(0x23, R.drawable.capture_aemode_diorama);
                put(0x24, R.drawable.capture_aemode_hdr_standard);
                put(0x25, R.drawable.capture_aemode_hdr_vivid);
                put(0x26, R.drawable.capture_aemode_hdr_bold);
                put(0x27, R.drawable.capture_aemode_hdr_embossed);
                put(0x2D, R.drawable.capture_aemode_panning_assist);
                put(0x2E, R.drawable.capture_aemode_group_photo);
                put(0x32, R.drawable.capture_aemode_selfportrait);
                put(0x33, R.drawable.capture_aemode_plusmovieauto);
                put(0x34, R.drawable.capture_aemode_smooth_skin);
                put(0x36, R.drawable.capture_aemode_silent_shutter);
                put(0x38, R.drawable.capture_aemode_artbold);
                put(0x39, R.drawable.capture_aemode_fireworks);
                put(0x37, R.drawable.capture_aemode_fv);
                put(0x35, R.drawable.capture_aemode_panorama);

                // These keys have the top bit set and so are negative ints. SparseIntArray accepts
                // them, and a caller must pass the same 32-bit pattern to hit them.
                put(0x80000001, R.drawable.capture_aemode_creativeassist);
                put(0x80000002, R.drawable.capture_aemode_plusmovieauto);
                put(0x80000003, R.drawable.capture_aemode_fisheye);
                put(0x80000004, R.drawable.capture_aemode_diorama);
                put(0x80000005, R.drawable.capture_aemode_toycamera);
                put(0x80000006, R.drawable.capture_aemode_softfocus);
                put(0x80000007, R.drawable.capture_aemode_handhdr);
                put(0x80000008, R.drawable.capture_aemode_waterpaint);
                put(0x80000009, R.drawable.capture_aemode_artbold);
                put(0x8000000A, R.drawable.capture_aemode_graincybw);
                put(0x8000000B, R.drawable.capture_aemode_selfportrait);
                put(0x8000000C, R.drawable.capture_aemode_auto);
            }
        };

        // Registered under 0x01000425, apart from the 0x400 table, so one value can give different
        // icons: 0x01 gives capture_aemode_tv under 0x400 but capture_aemode_movie_tv here.
        SparseIntArray movieExpMode2Img = new SparseIntArray() {
            {
                put(0x00, R.drawable.capture_aemode_movie);
                put(0x01, R.drawable.capture_aemode_movie_tv);
                put(0x02, R.drawable.capture_aemode_movie_av);
                put(0x03, R.drawable.capture_aemode_movie_m);
                put(0x04, R.drawable.capture_aemode_movie);
                put(0x07, R.drawable.capture_aemode_movie_c1);
                put(0x10, R.drawable.capture_aemode_movie_c2);
                put(0x11, R.drawable.capture_aemode_movie_c3);
                put(0x16, R.drawable.capture_aemode_movie_a_plus);
                put(0x14, R.drawable.capture_aemode_movie);

                put(0x28, R.drawable.capture_aemode_movie_fantasy);
                put(0x29, R.drawable.capture_aemode_movie_old);
                put(0x2A, R.drawable.capture_aemode_movie_memory);
                put(0x2B, R.drawable.capture_aemode_movie_directmono);
                put(0x2C, R.drawable.capture_aemode_movie_mini);

                //HDR
                put(0x2F, R.drawable.capture_aemode_movie_hdr);
                // 0x2F, 0x30 and 0x31 all resolve to the same drawable.
                put(0x31, R.drawable.capture_aemode_movie_hdr);
                put(0x30, R.drawable.capture_aemode_movie_hdr);

                put(0x8000000C, R.drawable.capture_aemode_auto);
            }
        };

        // -1 is mapped explicitly to 0, the same result SparseIntArray.get gives for any value not
        // listed.
        SparseIntArray afFocusModeImg = new SparseIntArray() {
            {
                put(0x00, R.drawable.capture_afmode_oneshot);
                put(0x01, R.drawable.capture_afmode_aiservo);
                put(0x02, R.drawable.capture_afmode_aifocus);
                put(0x03, R.drawable.capture_afmode_manual);
                put(0xFFFFFFFF, 0);
            }
        };

        // Codes 0x00 and 0x02 have no entry, so they give 0 and no icon.
        SparseIntArray meteringImg = new SparseIntArray() {
            {
                put(0x01, R.drawable.capture_mesmode_spot);
                put(0x03, R.drawable.capture_mesmode_evaluative);
                put(0x04, R.drawable.capture_mesmode_partial);
                put(0x05, R.drawable.capture_mesmode_center_average);
            }
        };

        // 0x03 and 0x04 share the multi icon, and 0x09 has no entry.
        SparseIntArray afAreaImg = new SparseIntArray() {
            {
                put(0x01, R.drawable.capture_afmode_live);
                put(0x03, R.drawable.capture_afmode_multi);
                put(0x02, R.drawable.capture_afmode_face);
                put(0x00, R.drawable.capture_afmode_quick);
                put(0x04, R.drawable.capture_afmode_multi);
                put(0x05, R.drawable.capture_afmode_expand_cross);
                put(0x06, R.drawable.capture_afmode_expand_around);
                put(0x07, R.drawable.capture_afmode_zone_horizontal);
                put(0x08, R.drawable.capture_afmode_zone_vertical);
                put(0x0A, R.drawable.capture_afmode_spot);
            }
        };

        // 0x01 and 0x05 share one icon, as do 0x04 and 0x12, and 0x06 and 0x13; 0x02 and 0x03 have
        // no entry.
        SparseIntArray driveImg = new SparseIntArray() {
            {
                put(0x00, R.drawable.capture_drive_single);
                put(0x01, R.drawable.capture_drive_continu);
                put(0x04, R.drawable.capture_drive_conti_high);
                put(0x05, R.drawable.capture_drive_continu);
                put(0x06, R.drawable.capture_drive_silent_single);
                put(0x07, R.drawable.capture_drive_self_custom);
                put(0x10, R.drawable.capture_drive_self_10);
                put(0x11, R.drawable.capture_drive_self_2);
                put(0x12, R.drawable.capture_drive_conti_high);
                put(0x13, R.drawable.capture_drive_silent_single);
                put(0x14, R.drawable.capture_drive_silent_conti);
                put(0x15, R.drawable.capture_drive_silent_high_speed_continuous);
                put(0x16, R.drawable.capture_drive_silent_low_speed_continuous);
                put(0x17, R.drawable.capture_drive_self_dog);

                // DC_SELF_TIMER_MASK alone and with 0x10 become keys 0x10000000 and 0x10000010, so
                // they never collide with the unmasked 0x10 entry above.
                put(DC_SELF_TIMER_MASK, R.drawable.capture_self_timer_off);
                put((DC_SELF_TIMER_MASK | 0x10), R.drawable.capture_self_timer_10);
            }
        };

        // 0x17 has an icon here although whitebalanceValues has no string for it; 0x06, 0x0F,
        // 0x10, 0x12 and 0x13 map to the manual drawables 1 to 5 in that order.
        SparseIntArray whiteblanceImg = new SparseIntArray() {
            {
                put(0x00, R.drawable.capture_wbmode_auto);
                put(0x17, R.drawable.capture_wbmode_awbwhite);
                put(0x01, R.drawable.capture_wbmode_daylight);
                put(0x02, R.drawable.capture_wbmode_cloudy);
                put(0x03, R.drawable.capture_wbmode_tungsten);
                put(0x04, R.drawable.capture_wbmode_fluorescent);
                put(0x05, R.drawable.capture_wbmode_storbe);
                put(0x08, R.drawable.capture_wbmode_shade);
                put(0x09, R.drawable.capture_wbmode_color_temp);
                put(0x0E, R.drawable.capture_wbmode_fluorescent_h);
                put(0x11, R.drawable.capture_wbmode_underwater);

                put(0x06, R.drawable.capture_wbmode_manual1);
                put(0x0F, R.drawable.capture_wbmode_manual2);
                put(0x10, R.drawable.capture_wbmode_manual3);
                put(0x12, R.drawable.capture_wbmode_manual4);
                put(0x13, R.drawable.capture_wbmode_manual5);

                put(0x0A, R.drawable.capture_wbmode_pcset1);
                put(0x0B, R.drawable.capture_wbmode_pcset2);
                put(0x0C, R.drawable.capture_wbmode_pcset3);
                put(0x14, R.drawable.capture_wbmode_pcset4);
                put(0x15, R.drawable.capture_wbmode_pcset5);
            }
        };

        // 0x00 has no entry here, so it returns 0.
        SparseIntArray soundImg = new SparseIntArray() {
            {
                put(0x01, R.drawable.capture_movie_soundrecord_off);
                put(0x02, R.drawable.capture_movie_soundrecord_auto);
                put(0x03, R.drawable.capture_movie_soundrecord_manual);
                put(0x04, R.drawable.capture_movie_soundrecord_linein);
            }
        };

        // Maps 0x00 and 0x01 to the off and on drawables; any other value returns 0.
        SparseIntArray windCutImg = new SparseIntArray() {
            {
                put(0x00, R.drawable.capture_movie_sound_windcut_off);
                put(0x01, R.drawable.capture_movie_sound_windcut);
            }
        };

        // Three states, where 0x02 selects the auto drawable.
        SparseIntArray AttenuatorImg = new SparseIntArray() {
            {
                put(0x00, R.drawable.capture_movie_sound_attenuator_off);
                put(0x01, R.drawable.capture_movie_sound_attenuator_on);
                put(0x02, R.drawable.capture_movie_sound_attenuator_auto);
            }
        };

        SparseIntArray servoAFImg = new SparseIntArray() {
            {
                put(0x00, R.drawable.capture_movie_servoaf_off);
                put(0x01, R.drawable.capture_movie_servoaf_on);
            }
        };

        // Keys match strobeValues so the icon and the string for a 0x601 value describe the same
        // code.
        SparseIntArray strobeImg = new SparseIntArray() {
            {
                put(0x00, R.drawable.capture_strobe_auto);
                put(0x01, R.drawable.capture_strobe_on);
                put(0x02, R.drawable.capture_strobe_slow_synchro);
                put(0x03, R.drawable.capture_strobe_off);
            }
        };

        // Keyed by the BATTERY_* codes, not by raw levels; getBatteryImgId can produce each of
        // these ten codes.
        SparseIntArray batteryImg = new SparseIntArray() {
            {
                put(BATTERY_4SEG_0, R.drawable.capture_battery_4seg_0);
                put(BATTERY_4SEG_1, R.drawable.capture_battery_4seg_1);
                put(BATTERY_4SEG_2, R.drawable.capture_battery_4seg_2);
                put(BATTERY_4SEG_3, R.drawable.capture_battery_4seg_3);
                put(BATTERY_4SEG_4, R.drawable.capture_battery_4seg_4);
                put(BATTERY_3SEG_1, R.drawable.capture_battery_3seg_1);
                put(BATTERY_3SEG_2, R.drawable.capture_battery_3seg_2);
                put(BATTERY_3SEG_3, R.drawable.capture_battery_3seg_3);
                put(BATTERY_3SEG_3_LONG, R.drawable.capture_battery_3seg_full);
                put(BATTERY_AC, R.drawable.capture_battery_ac);
            }
        };

        // 0x00 maps explicitly to 0, meaning no icon. 0x01 and 0x03 share one drawable, 0x05 uses
        // another, and other values such as 0x02 return 0.
        SparseIntArray overheatImg = new SparseIntArray() {
            {
                put(0x00, 0);
                put(0x01, R.drawable.capture_overheat);
                put(0x03, R.drawable.capture_overheat);
                put(0x05, R.drawable.capture_overcool);
            }
        };


        // Ids with 0x01000000 set sit beside the plain ones in the same dictionary; 0x50E, 0x401,
        // 0x106 and 0x601 also have string tables in mPropValueArray.
        mPropImageArray.put(0x400, expMode2Img);
        mPropImageArray.put(0x01000425, movieExpMode2Img);
        mPropImageArray.put(0x403, meteringImg);
        mPropImageArray.put(0x404, afFocusModeImg);
        mPropImageArray.put(0x50E, afAreaImg);
        mPropImageArray.put(0x401, driveImg);
        mPropImageArray.put(0x106, whiteblanceImg);
        mPropImageArray.put(0x01000427, soundImg);
        mPropImageArray.put(0x01000429, windCutImg);
        mPropImageArray.put(0x0100043F, AttenuatorImg);
        mPropImageArray.put(0x0100043E, servoAFImg);
        mPropImageArray.put(0x601, strobeImg);
        // Registered like the others but read only through getBatteryImgId, because getInfoImgId
        // diverts id 0x08 before its generic lookup.
        mPropImageArray.put(0x08, batteryImg);
        mPropImageArray.put(0x01000415, overheatImg);

        // These fill mImageQualityArray and mMovieQualityArray, which initializeImgDictionary
        // allocates before calling here.
        initializeStillQualityData();
        initializeMovieQualityImgData();
    }

    /**
     * Maps whole still quality values, as returned by the camera's image quality property, to
     * {type, quality, size} drawable arrays. Keys are matched exactly with no masking, so a value
     * must be listed verbatim to get icons; a 0 slot shows nothing.
     */
    private void initializeStillQualityData() {
        //RAW only
        mImageQualityArray.put(6618895, new Integer[] {
                R.drawable.capture_still_type_raw, 0, 0
        });

        // Like the other type-only entries in this group, the quality and size slots are 0, so
        // isRJQualityShooing returns false for it.
        mImageQualityArray.put(23396111, new Integer[] {
                R.drawable.capture_still_type_mraw, 0, 0
        });

        mImageQualityArray.put(40173327, new Integer[] {
                R.drawable.capture_still_type_sraw, 0, 0
        });

        mImageQualityArray.put(6553359, new Integer[] {
                R.drawable.capture_still_type_craw, 0, 0
        });

        //RAW
        mImageQualityArray.put(6553621, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_superfine, R.drawable.capture_still_size_large
        });
        mImageQualityArray.put(6553619, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_large
        });
        mImageQualityArray.put(6553618, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_large
        });
        // 0 in the middle slot shows type and size icons without a quality icon;
        // isRJQualityShooing still returns true because it ignores index 1.
        mImageQualityArray.put(6553616, new Integer[] {
                R.drawable.capture_still_type_raw, 0, R.drawable.capture_still_size_large
        });

        mImageQualityArray.put(6553877, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_superfine, R.drawable.capture_still_size_middle
        });
        mImageQualityArray.put(6553875, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_middle
        });
        mImageQualityArray.put(6553874, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_middle
        });

        mImageQualityArray.put(6554901, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_superfine, R.drawable.capture_still_size_middle1
        });
        mImageQualityArray.put(6554899, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_middle1
        });
        mImageQualityArray.put(6554898, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_middle1
        });
        mImageQualityArray.put(6554896, new Integer[] {
                R.drawable.capture_still_type_raw, 0, R.drawable.capture_still_size_middle1
        });

        mImageQualityArray.put(6555157, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_superfine, R.drawable.capture_still_size_middle2
        });
        mImageQualityArray.put(6555155, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_middle2
        });
        mImageQualityArray.put(6555154, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_middle2
        });
        mImageQualityArray.put(6555152, new Integer[] {
                R.drawable.capture_still_type_raw, 0, R.drawable.capture_still_size_middle2
        });

        mImageQualityArray.put(6554133, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_superfine, R.drawable.capture_still_size_small
        });
        mImageQualityArray.put(6554131, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_small
        });
        mImageQualityArray.put(6554130, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_small
        });
        mImageQualityArray.put(6554128, new Integer[] {
                R.drawable.capture_still_type_raw, 0, R.drawable.capture_still_size_small
        });

        // In every group of this table the small1 size appears only with fine and normal quality,
        // while small2 and small3 appear only without a quality icon.
        mImageQualityArray.put(6557203, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_small1
        });
        mImageQualityArray.put(6557202, new Integer[] {
                R.drawable.capture_still_type_raw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_small1
        });

        mImageQualityArray.put(6557459, new Integer[] {
                R.drawable.capture_still_type_raw, 0, R.drawable.capture_still_size_small2
        });

        mImageQualityArray.put(6557715, new Integer[] {
                R.drawable.capture_still_type_raw, 0, R.drawable.capture_still_size_small3
        });

        //mRAW
        mImageQualityArray.put(23330835,  new Integer[] {
                R.drawable.capture_still_type_mraw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_large
        });

        mImageQualityArray.put(23330834,  new Integer[] {
                R.drawable.capture_still_type_mraw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_large
        });

        mImageQualityArray.put(23330832,  new Integer[] {
                R.drawable.capture_still_type_mraw, 0, R.drawable.capture_still_size_large
        });

        mImageQualityArray.put(23331091,  new Integer[] {
                R.drawable.capture_still_type_mraw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_middle
        });

        mImageQualityArray.put(23331090,  new Integer[] {
                R.drawable.capture_still_type_mraw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_middle
        });

        mImageQualityArray.put(23332115,  new Integer[] {
                R.drawable.capture_still_type_mraw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_middle1
        });

        mImageQualityArray.put(23332114,  new Integer[] {
                R.drawable.capture_still_type_mraw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_middle1
        });

        mImageQualityArray.put(23332112,  new Integer[] {
                R.drawable.capture_still_type_mraw, 0, R.drawable.capture_still_size_middle1
        });

        mImageQualityArray.put(23332371,  new Integer[] {
                R.drawable.capture_still_type_mraw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_middle2
        });

        mImageQualityArray.put(23332370,  new Integer[] {
                R.drawable.capture_still_type_mraw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_middle2
        });

        mImageQualityArray.put(23332368,  new Integer[] {
                R.drawable.capture_still_type_mraw, 0, R.drawable.capture_still_size_middle2
        });

        mImageQualityArray.put(23331347,  new Integer[] {
                R.drawable.capture_still_type_mraw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_small
        });

        mImageQualityArray.put(23331346,  new Integer[] {
                R.drawable.capture_still_type_mraw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_small
        });

        mImageQualityArray.put(23331344,  new Integer[] {
                R.drawable.capture_still_type_mraw, 0, R.drawable.capture_still_size_small
        });

        mImageQualityArray.put(23334419,  new Integer[] {
                R.drawable.capture_still_type_mraw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_small1
        });

        mImageQualityArray.put(23334418,  new Integer[] {
                R.drawable.capture_still_type_mraw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_small1
        });

        mImageQualityArray.put(23334675,  new Integer[] {
                R.drawable.capture_still_type_mraw, 0, R.drawable.capture_still_size_small2
        });

        mImageQualityArray.put(23334931,  new Integer[] {
                R.drawable.capture_still_type_mraw, 0, R.drawable.capture_still_size_small3
        });

        //sRaw
        mImageQualityArray.put(40108051,  new Integer[] {
                R.drawable.capture_still_type_sraw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_large
        });

        mImageQualityArray.put(40108050,  new Integer[] {
                R.drawable.capture_still_type_sraw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_large
        });

        mImageQualityArray.put(40108048,  new Integer[] {
                R.drawable.capture_still_type_sraw, 0, R.drawable.capture_still_size_large
        });

        mImageQualityArray.put(40108307,  new Integer[] {
                R.drawable.capture_still_type_sraw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_middle
        });

        mImageQualityArray.put(40108306,  new Integer[] {
                R.drawable.capture_still_type_sraw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_middle
        });

        // For the sRAW type, middle1 and middle2 are listed only with 0 in the quality slot.
        mImageQualityArray.put(40109328,  new Integer[] {
                R.drawable.capture_still_type_sraw, 0, R.drawable.capture_still_size_middle1
        });

        mImageQualityArray.put(40109584,  new Integer[] {
                R.drawable.capture_still_type_sraw, 0, R.drawable.capture_still_size_middle2
        });

        mImageQualityArray.put(40108563,  new Integer[] {
                R.drawable.capture_still_type_sraw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_small
        });

        mImageQualityArray.put(40108562,  new Integer[] {
                R.drawable.capture_still_type_sraw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_small
        });

        mImageQualityArray.put(40108560,  new Integer[] {
                R.drawable.capture_still_type_sraw, 0, R.drawable.capture_still_size_small
        });

        mImageQualityArray.put(40111635,  new Integer[] {
                R.drawable.capture_still_type_sraw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_small1
        });

        mImageQualityArray.put(40111634,  new Integer[] {
                R.drawable.capture_still_type_sraw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_small1
        });

        mImageQualityArray.put(40111891,  new Integer[] {
                R.drawable.capture_still_type_sraw, 0, R.drawable.capture_still_size_small2
        });

        mImageQualityArray.put(40112147,  new Integer[] {
                R.drawable.capture_still_type_sraw, 0, R.drawable.capture_still_size_small3
        });

        //cRAW
        mImageQualityArray.put(6488083,  new Integer[] {
                R.drawable.capture_still_type_craw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_large
        });

        mImageQualityArray.put(6488082,  new Integer[] {
                R.drawable.capture_still_type_craw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_large
        });

        mImageQualityArray.put(6488080,  new Integer[] {
                R.drawable.capture_still_type_craw, 0, R.drawable.capture_still_size_large
        });

        mImageQualityArray.put(6488339,  new Integer[] {
                R.drawable.capture_still_type_craw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_middle
        });

        mImageQualityArray.put(6488338,  new Integer[] {
                R.drawable.capture_still_type_craw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_middle
        });

        mImageQualityArray.put(6489363,  new Integer[] {
                R.drawable.capture_still_type_craw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_middle1
        });

        mImageQualityArray.put(6489362,  new Integer[] {
                R.drawable.capture_still_type_craw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_middle1
        });

        mImageQualityArray.put(6489360,  new Integer[] {
                R.drawable.capture_still_type_craw, 0, R.drawable.capture_still_size_middle1
        });

        mImageQualityArray.put(6489619,  new Integer[] {
                R.drawable.capture_still_type_craw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_middle2
        });

        mImageQualityArray.put(6489618,  new Integer[] {
                R.drawable.capture_still_type_craw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_middle2
        });

        mImageQualityArray.put(6489616,  new Integer[] {
                R.drawable.capture_still_type_craw, 0, R.drawable.capture_still_size_middle2
        });

        mImageQualityArray.put(6488595,  new Integer[] {
                R.drawable.capture_still_type_craw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_small
        });

        mImageQualityArray.put(6488594,  new Integer[] {
                R.drawable.capture_still_type_craw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_small
        });

        mImageQualityArray.put(6488592,  new Integer[] {
                R.drawable.capture_still_type_craw, 0, R.drawable.capture_still_size_small
        });

        mImageQualityArray.put(6491667,  new Integer[] {
                R.drawable.capture_still_type_craw, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_small1
        });

        mImageQualityArray.put(6491666,  new Integer[] {
                R.drawable.capture_still_type_craw, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_small1
        });

        mImageQualityArray.put(6491923,  new Integer[] {
                R.drawable.capture_still_type_craw, 0, R.drawable.capture_still_size_small2
        });

        mImageQualityArray.put(6492179,  new Integer[] {
                R.drawable.capture_still_type_craw, 0, R.drawable.capture_still_size_small3
        });

        //no RAW
        mImageQualityArray.put(1441551,  new Integer[] {
                0, R.drawable.capture_still_quality_superfine, R.drawable.capture_still_size_large
        });

        // Entries in this last group have 0 at index 0, so isRJQualityShooing returns false for
        // each of them.
        mImageQualityArray.put(1310479,  new Integer[] {
                0, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_large
        });

        mImageQualityArray.put(1244943,  new Integer[] {
                0, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_large
        });

        mImageQualityArray.put(1113871,  new Integer[] {
                0, 0, R.drawable.capture_still_size_large
        });

        mImageQualityArray.put(18218767,  new Integer[] {
                0, R.drawable.capture_still_quality_superfine, R.drawable.capture_still_size_middle
        });

        mImageQualityArray.put(18087695,  new Integer[] {
                0, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_middle
        });

        mImageQualityArray.put(18022159,  new Integer[] {
                0, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_middle
        });

        mImageQualityArray.put(85327631,  new Integer[] {
                0, R.drawable.capture_still_quality_superfine, R.drawable.capture_still_size_middle1
        });

        mImageQualityArray.put(85196559,  new Integer[] {
                0, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_middle1
        });

        mImageQualityArray.put(85131023,  new Integer[] {
                0, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_middle1
        });

        mImageQualityArray.put(84999951,  new Integer[] {
                0, 0, R.drawable.capture_still_size_middle1
        });

        mImageQualityArray.put(102104847,  new Integer[] {
                0, R.drawable.capture_still_quality_superfine, R.drawable.capture_still_size_middle2
        });

        mImageQualityArray.put(101973775,  new Integer[] {
                0, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_middle2
        });

        mImageQualityArray.put(101908239,  new Integer[] {
                0, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_middle2
        });

        mImageQualityArray.put(101777167,  new Integer[] {
                0, 0, R.drawable.capture_still_size_middle2
        });

        mImageQualityArray.put(34995983,  new Integer[] {
                0, R.drawable.capture_still_quality_superfine, R.drawable.capture_still_size_small
        });

        mImageQualityArray.put(34864911,  new Integer[] {
                0, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_small
        });

        mImageQualityArray.put(34799375,  new Integer[] {
                0, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_small
        });

        mImageQualityArray.put(34668303,  new Integer[] {
                0, 0, R.drawable.capture_still_size_small
        });

        mImageQualityArray.put(236191503,  new Integer[] {
                0, R.drawable.capture_still_quality_fine, R.drawable.capture_still_size_small1
        });

        mImageQualityArray.put(236125967,  new Integer[] {
                0, R.drawable.capture_still_quality_normal, R.drawable.capture_still_size_small1
        });

        mImageQualityArray.put(252968719,  new Integer[] {
                0, 0, R.drawable.capture_still_size_small2
        });

        mImageQualityArray.put(269745935,  new Integer[] {
                0, 0, R.drawable.capture_still_size_small3
        });

        // -1 maps to an array of three zeros rather than to null, so getImageQualityImgId(-1)
        // returns an array callers can index without a null check, and every slot shows no icon.
        mImageQualityArray.put(0xffffffff,  new Integer[] {
                0, 0, 0
        });
    }

    /**
     * Builds one table per MOIVE_QUALITY_TYPE and registers each under its ordinal, which is how
     * getMovieQualityImgId finds it.
     */
    private void initializeMovieQualityImgData() {
        // Codes 0x03 and 0x05 share the 4k drawable; 0x04 has no entry and returns 0.
        SparseIntArray movieSizePath = new SparseIntArray() {
            {
                put(0x00, R.drawable.capture_movie_quality_fhd);
                put(0x01, R.drawable.capture_movie_quality_hd);
                put(0x02, R.drawable.capture_movie_quality_vga);
                put(0x03, R.drawable.capture_movie_quality_4k);
                put(0x05, R.drawable.capture_movie_quality_4k);
            }
        };

        // 0x13 is the substitute key getMovieQualityImgId uses for structure 3 when the quality
        // field is 1. 0x02 maps explicitly to 0, so it shows no icon.
        SparseIntArray movieStructurePath = new SparseIntArray() {
            {
                put(0x01, R.drawable.capture_movie_structure_alli);
                put(0x02, 0);
                put(0x03, R.drawable.capture_movie_structure_ipb);
                put(0x13, R.drawable.capture_movie_structure_ipblight);
                put(0x04, R.drawable.capture_movie_structure_mjpeg);
            }
        };



        // Only container values 0x00 and 0x01 are mapped; any other returns 0.
        SparseIntArray movieFormatPath = new SparseIntArray() {
            {
                put(0x00, R.drawable.capture_movie_filetype_mov);
                put(0x01, R.drawable.capture_movie_filetype_mp4);
            }
        };



        // 0x00 and 0x01 map explicitly to 0, so those values show no icon, and values above 0x09
        // are 0 by default.
        SparseIntArray movieFramerate = new SparseIntArray() {
            {
                put(0x00, 0);
                put(0x01, 0);
                put(0x02, R.drawable.capture_movie_frame_23_98p);
                put(0x03, R.drawable.capture_movie_frame_24_00p);
                put(0x04, R.drawable.capture_movie_frame_25_00p);
                put(0x05, R.drawable.capture_movie_frame_29_97p);
                put(0x06, R.drawable.capture_movie_frame_50_00p);
                put(0x07, R.drawable.capture_movie_frame_59_94p);
                put(0x08, R.drawable.capture_movie_frame_100_0p);
                put(0x09, R.drawable.capture_movie_frame_119_9p);
            }
        };
        // The order of these puts does not matter, but every ordinal must be present, because
        // getMovieQualityImgId calls get on the inner table without a null check.
        mMovieQualityArray.put(MOIVE_QUALITY_TYPE.MOVIE_FORMAT.ordinal(), movieFormatPath);
        mMovieQualityArray.put(MOIVE_QUALITY_TYPE.MOVIE_STRUCTURE.ordinal(), movieStructurePath);
        mMovieQualityArray.put(MOIVE_QUALITY_TYPE.MOVIE_SIZE.ordinal(), movieSizePath);
        mMovieQualityArray.put(MOIVE_QUALITY_TYPE.MOVIE_FRAMERATE.ordinal(), movieFramerate);
    }
}
