/*
 * Turns raw camera property codes into display text, drawable resource ids and ordered lists of
 * selectable values. The static initializer fills lookup tables keyed first by property id and
 * then by value code. It then calls initIconMaps for the icon and movie tables, and only after
 * that publishes the single shared instance. Static helpers format values that follow a numeric
 * rule or need app strings; they read strings through CCApp's context and return null when it has
 * none. getDisplayText and getIconResId first handle values that depend on the connected EOSCore
 * camera or on other property results, then fall back to the shared tables.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.FirmwareVersion;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;
import app.util.EventCodeMapper;
import strings.StringConcat;

/**
 * All tables sit in public fields of the one instance the static initializer builds. The static
 * helpers need no instance, while getIconResId, getDisplayText and the movie methods read these
 * fields. An object made with the implicit constructor has null tables until initIconMaps runs and
 * textMaps is set, so those methods belong on INSTANCE.
 */
public final class CaptureDisplayMapper {

    /**
     * Assigned once, as the last step of the static initializer, after every table and
     * initIconMaps are complete. Java class initialization makes those writes visible to any
     * thread that reads the field after the class is initialized.
     */
    public static final CaptureDisplayMapper INSTANCE;

    /**
     * The outer key is a property id, the inner key a raw value code, and the entry the label.
     * getDisplayText falls back to this when no special case applies. Nine tables are registered:
     * five detailed ones and four coarser ones.
     */
    public SparseArray<SparseArray<String>> textMaps;
    /**
     * The outer key is a property id, the inner key a value code, and the entry a drawable id.
     * Built by initIconMaps and read by getIconResId, both inside its battery, AE mode and tele
     * converter cases and in its generic fallback.
     */
    public SparseArray<SparseIntArray> iconMaps;

    /**
     * Keyed by a quality code that getMovieQualityResId may first OR with 0x100 or 0x80, or
     * replace with 16777216. Because it is kept outside iconMaps, the generic fallback in
     * getIconResId never reaches it.
     */
    public SparseCountArray movieQualityMap;
    /**
     * Holds both plain structure codes and the derived keys that getMovieStructureResId and
     * getStructureResIdFromSetting compute, such as 768, 256 | area << 4, 19 and 23.
     */
    public SparseCountArray movieStructureMap;
    /**
     * Maps file-type code 0 or 1 to a drawable. It is filled by initIconMaps and replaced whenever
     * that method runs again.
     */
    public SparseCountArray movieFiletypeMap;
    /**
     * Maps a frame-rate code to a drawable. It is rebuilt together with the other movie tables
     * each time initIconMaps runs.
     */
    public SparseCountArray movieFrameMap;
    /**
     * Its keys mirror the frame counts in the drawable names, from 1 up to 180, with gaps where no
     * icon exists.
     */
    public SparseCountArray slowFastFrameMap;
    /**
     * Unlike the other SparseCountArray fields, this one is set in the static initializer and not
     * in initIconMaps, so calling initIconMaps again leaves it untouched. Its values are string
     * resource ids, not drawables.
     */
    public SparseCountArray playRateMap;

    static {
        // The tables are assembled on a local instance and stored into INSTANCE only at the end,
        // so the field never refers to a partly filled mapper.
        CaptureDisplayMapper mapper = new CaptureDisplayMapper();
        mapper.textMaps = new SparseArray<>();

        // Keys advance by 8 per full stop. Within each stop, +3 and +5 are the third steps and +4
        // is the half step: 0x60 → 1/30, 0x63 → 1/40, 0x64 → 1/45, 0x65 → 1/50, 0x68 → 1/60.
        // Neighbouring keys may share a label; 0x14 and 0x15 both read 20''.
        SparseArray<String> textShutterSpeed = new SparseViewArray();

        // Shutter Speed
        textShutterSpeed.put(0x04, "Auto");
        // Bulb sits at 0x0C, below the timed values, which start at 0x10 with 30''.
        textShutterSpeed.put(0x0C, "Bulb");
        textShutterSpeed.put(0x10, "30''");
        textShutterSpeed.put(0x13, "25''");
        textShutterSpeed.put(0x14, "20''");
        textShutterSpeed.put(0x15, "20''");
        textShutterSpeed.put(0x18, "15''");
        textShutterSpeed.put(0x1B, "13''");
        textShutterSpeed.put(0x1C, "10''");
        textShutterSpeed.put(0x1D, "10''");
        textShutterSpeed.put(0x20, "8''");
        textShutterSpeed.put(0x23, "6''");
        textShutterSpeed.put(0x24, "6''");
        textShutterSpeed.put(0x25, "5''");
        textShutterSpeed.put(0x28, "4''");
        textShutterSpeed.put(0x2B, "3''2");
        textShutterSpeed.put(0x2C, "3''");
        textShutterSpeed.put(0x2D, "2''5");
        textShutterSpeed.put(0x30, "2''");
        textShutterSpeed.put(0x33, "1''6");
        textShutterSpeed.put(0x34, "1''5");
        textShutterSpeed.put(0x35, "1''3");
        textShutterSpeed.put(0x38, "1''");
        textShutterSpeed.put(0x3B, "0''8");
        textShutterSpeed.put(0x3C, "0''7");
        textShutterSpeed.put(0x3D, "0''6");
        textShutterSpeed.put(0x40, "0''5");
        textShutterSpeed.put(0x43, "0''4");
        textShutterSpeed.put(0x44, "0''3");
        textShutterSpeed.put(0x45, "0''3");
        // From 0x48 on, the labels are written as reciprocal fractions. 0x40 (0''5) is the last
        // entry written in seconds.
        textShutterSpeed.put(0x48, "1/4");
        textShutterSpeed.put(0x4B, "1/5");
        textShutterSpeed.put(0x4C, "1/6");
        textShutterSpeed.put(0x4D, "1/6");
        textShutterSpeed.put(0x50, "1/8");
        textShutterSpeed.put(0x53, "1/10");
        textShutterSpeed.put(0x54, "1/10");
        textShutterSpeed.put(0x55, "1/13");
        textShutterSpeed.put(0x58, "1/15");
        textShutterSpeed.put(0x5B, "1/20");
        textShutterSpeed.put(0x5C, "1/20");
        textShutterSpeed.put(0x5D, "1/25");
        textShutterSpeed.put(0x60, "1/30");
        textShutterSpeed.put(0x63, "1/40");
        textShutterSpeed.put(0x64, "1/45");
        textShutterSpeed.put(0x65, "1/50");
        textShutterSpeed.put(0x68, "1/60");
        textShutterSpeed.put(0x6B, "1/80");
        textShutterSpeed.put(0x6C, "1/90");
        textShutterSpeed.put(0x6D, "1/100");
        textShutterSpeed.put(0x70, "1/125");
        textShutterSpeed.put(0x73, "1/160");
        textShutterSpeed.put(0x74, "1/180");
        textShutterSpeed.put(0x75, "1/200");
        textShutterSpeed.put(0x78, "1/250");
        textShutterSpeed.put(0x7B, "1/320");
        textShutterSpeed.put(0x7C, "1/350");
        textShutterSpeed.put(0x7D, "1/400");
        textShutterSpeed.put(0x80, "1/500");
        textShutterSpeed.put(0x83, "1/640");
        textShutterSpeed.put(0x84, "1/750");
        textShutterSpeed.put(0x85, "1/800");
        textShutterSpeed.put(0x88, "1/1000");
        textShutterSpeed.put(0x8B, "1/1250");
        textShutterSpeed.put(0x8C, "1/1500");
        textShutterSpeed.put(0x8D, "1/1600");
        textShutterSpeed.put(0x90, "1/2000");
        textShutterSpeed.put(0x93, "1/2500");
        textShutterSpeed.put(0x94, "1/3000");
        textShutterSpeed.put(0x95, "1/3200");
        textShutterSpeed.put(0x98, "1/4000");
        textShutterSpeed.put(0x9B, "1/5000");
        textShutterSpeed.put(0x9C, "1/6000");
        textShutterSpeed.put(0x9D, "1/6400");
        textShutterSpeed.put(0xA0, "1/8000");
        textShutterSpeed.put(0xA3, "1/10000");
        textShutterSpeed.put(0xA4, "1/12000");
        textShutterSpeed.put(0xA5, "1/12800");
        textShutterSpeed.put(0xA8, "1/16000");
        textShutterSpeed.put(0xAB, "1/20000");
        textShutterSpeed.put(0xAC, "1/24000");
        textShutterSpeed.put(0xAD, "1/25600");
        textShutterSpeed.put(0xB0, "1/32000");
        textShutterSpeed.put(0xB3, "1/40000");
        textShutterSpeed.put(0xB4, "1/48000");
        textShutterSpeed.put(0xB5, "1/51200");
        textShutterSpeed.put(0xB8, "1/64000");
        // Key -1 holds the label for an unknown value. Every table built here carries the same
        // entry except textApertureStep3.
        textShutterSpeed.put(-1, "Unknown");

        // Aperture
        SparseArray<String> textAperture = new SparseViewArray();
        // Code 0 maps to an empty label instead of being absent, so a lookup of 0 yields "".
        textAperture.put(0x00, "");
        textAperture.put(0x08, "1.0");
        textAperture.put(0x0B, "1.1");
        textAperture.put(0x0C, "1.2");
        textAperture.put(0x0D, "1.2");
        textAperture.put(0x10, "1.4");
        textAperture.put(0x13, "1.6");
        textAperture.put(0x14, "1.8");
        textAperture.put(0x15, "1.8");
        textAperture.put(0x18, "2.0");
        textAperture.put(0x1B, "2.2");
        textAperture.put(0x1C, "2.5");
        textAperture.put(0x1D, "2.5");
        textAperture.put(0x20, "2.8");
        textAperture.put(0x23, "3.2");
        textAperture.put(0x24, "3.5");
        textAperture.put(0x25, "3.5");
        textAperture.put(0x28, "4.0");
        textAperture.put(0x2B, "4.5");
        textAperture.put(0x2C, "4.5");
        textAperture.put(0x2D, "5.0");
        textAperture.put(0x30, "5.6");
        textAperture.put(0x33, "6.3");
        textAperture.put(0x34, "6.7");
        textAperture.put(0x35, "7.1");
        textAperture.put(0x38, "8.0");
        textAperture.put(0x3B, "9.0");
        textAperture.put(0x3C, "9.5");
        textAperture.put(0x3D, "10");
        textAperture.put(0x40, "11");
        textAperture.put(0x43, "13");
        textAperture.put(0x44, "13");
        textAperture.put(0x45, "14");
        textAperture.put(0x48, "16");
        textAperture.put(0x4B, "18");
        textAperture.put(0x4C, "19");
        textAperture.put(0x4D, "20");
        textAperture.put(0x50, "22");
        textAperture.put(0x53, "25");
        textAperture.put(0x54, "27");
        textAperture.put(0x55, "29");
        textAperture.put(0x58, "32");
        textAperture.put(0x5B, "36");
        textAperture.put(0x5C, "38");
        textAperture.put(0x5D, "40");
        textAperture.put(0x60, "45");
        textAperture.put(0x63, "51");
        textAperture.put(0x64, "54");
        textAperture.put(0x65, "57");
        textAperture.put(0x68, "64");
        textAperture.put(0x6B, "72");
        textAperture.put(0x6C, "76");
        textAperture.put(0x6D, "80");
        textAperture.put(0x70, "91");
        // Keys from 0x80 upward break the 8-per-stop pattern. They are sparse and not in value
        // order: 0x80 → 3.3, 0x83 → 6.9, 0x85 → 3.4.
        textAperture.put(0x80, "3.3");
        textAperture.put(0x83, "6.9");
        textAperture.put(0x85, "3.4");
        textAperture.put(0x88, "6.5");
        textAperture.put(0xA2, "3.3");
        textAperture.put(0xA3, "3.4");
        textAperture.put(0xAF, "4.9");
        textAperture.put(0xBC, "6.5");
        textAperture.put(0xBF, "6.9");
        // 0xFF is the automatic aperture code. The coarser aperture table uses the same key for
        // "A".
        textAperture.put(0xFF, "Auto");
        textAperture.put(-1, "Unknown");

        // Aperture step 1/8
        SparseArray<String> textApertureStep8 = new SparseViewArray();
        // Each full-stop key k, a multiple of 8 from 0x08 to 0x68, is followed by k+1 to k+7. Each
        // of those is labelled with the full stop, a line break, and n/8. For example, 0x2B = 0x28
        // + 3 gives 4.0 over 3/8. 0x70 (91) has no eighth steps after it.
        textApertureStep8.put(0x00, "");
        textApertureStep8.put(0x08, "1.0");
        textApertureStep8.put(0x09, "1.0\n1/8");
        textApertureStep8.put(0x0A, "1.0\n2/8");
        textApertureStep8.put(0x0B, "1.0\n3/8");
        textApertureStep8.put(0x0C, "1.0\n4/8");
        textApertureStep8.put(0x0D, "1.0\n5/8");
        textApertureStep8.put(0x0E, "1.0\n6/8");
        textApertureStep8.put(0x0F, "1.0\n7/8");
        textApertureStep8.put(0x10, "1.4");
        textApertureStep8.put(0x11, "1.4\n1/8");
        textApertureStep8.put(0x12, "1.4\n2/8");
        textApertureStep8.put(0x13, "1.4\n3/8");
        textApertureStep8.put(0x14, "1.4\n4/8");
        textApertureStep8.put(0x15, "1.4\n5/8");
        textApertureStep8.put(0x16, "1.4\n6/8");
        textApertureStep8.put(0x17, "1.4\n7/8");
        textApertureStep8.put(0x18, "2.0");
        textApertureStep8.put(0x19, "2.0\n1/8");
        textApertureStep8.put(0x1A, "2.0\n2/8");
        textApertureStep8.put(0x1B, "2.0\n3/8");
        textApertureStep8.put(0x1C, "2.0\n4/8");
        textApertureStep8.put(0x1D, "2.0\n5/8");
        textApertureStep8.put(0x1E, "2.0\n6/8");
        textApertureStep8.put(0x1F, "2.0\n7/8");
        textApertureStep8.put(0x20, "2.8");
        textApertureStep8.put(0x21, "2.8\n1/8");
        textApertureStep8.put(0x22, "2.8\n2/8");
        textApertureStep8.put(0x23, "2.8\n3/8");
        textApertureStep8.put(0x24, "2.8\n4/8");
        textApertureStep8.put(0x25, "2.8\n5/8");
        textApertureStep8.put(0x26, "2.8\n6/8");
        textApertureStep8.put(0x27, "2.8\n7/8");
        textApertureStep8.put(0x28, "4.0");
        textApertureStep8.put(0x29, "4.0\n1/8");
        textApertureStep8.put(0x2A, "4.0\n2/8");
        textApertureStep8.put(0x2B, "4.0\n3/8");
        textApertureStep8.put(0x2C, "4.0\n4/8");
        textApertureStep8.put(0x2D, "4.0\n5/8");
        textApertureStep8.put(0x2E, "4.0\n6/8");
        textApertureStep8.put(0x2F, "4.0\n7/8");
        textApertureStep8.put(0x30, "5.6");
        textApertureStep8.put(0x31, "5.6\n1/8");
        textApertureStep8.put(0x32, "5.6\n2/8");
        textApertureStep8.put(0x33, "5.6\n3/8");
        textApertureStep8.put(0x34, "5.6\n4/8");
        textApertureStep8.put(0x35, "5.6\n5/8");
        textApertureStep8.put(0x36, "5.6\n6/8");
        textApertureStep8.put(0x37, "5.6\n7/8");
        textApertureStep8.put(0x38, "8.0");
        textApertureStep8.put(0x39, "8.0\n1/8");
        textApertureStep8.put(0x3A, "8.0\n2/8");
        textApertureStep8.put(0x3B, "8.0\n3/8");
        textApertureStep8.put(0x3C, "8.0\n4/8");
        textApertureStep8.put(0x3D, "8.0\n5/8");
        textApertureStep8.put(0x3E, "8.0\n6/8");
        textApertureStep8.put(0x3F, "8.0\n7/8");
        textApertureStep8.put(0x40, "11");
        textApertureStep8.put(0x41, "11\n1/8");
        textApertureStep8.put(0x42, "11\n2/8");
        textApertureStep8.put(0x43, "11\n3/8");
        textApertureStep8.put(0x44, "11\n4/8");
        textApertureStep8.put(0x45, "11\n5/8");
        textApertureStep8.put(0x46, "11\n6/8");
        textApertureStep8.put(0x47, "11\n7/8");
        textApertureStep8.put(0x48, "16");
        textApertureStep8.put(0x49, "16\n1/8");
        textApertureStep8.put(0x4A, "16\n2/8");
        textApertureStep8.put(0x4B, "16\n3/8");
        textApertureStep8.put(0x4C, "16\n4/8");
        textApertureStep8.put(0x4D, "16\n5/8");
        textApertureStep8.put(0x4E, "16\n6/8");
        textApertureStep8.put(0x4F, "16\n7/8");
        textApertureStep8.put(0x50, "22");
        textApertureStep8.put(0x51, "22\n1/8");
        textApertureStep8.put(0x52, "22\n2/8");
        textApertureStep8.put(0x53, "22\n3/8");
        textApertureStep8.put(0x54, "22\n4/8");
        textApertureStep8.put(0x55, "22\n5/8");
        textApertureStep8.put(0x56, "22\n6/8");
        textApertureStep8.put(0x57, "22\n7/8");
        textApertureStep8.put(0x58, "32");
        textApertureStep8.put(0x59, "32\n1/8");
        textApertureStep8.put(0x5A, "32\n2/8");
        textApertureStep8.put(0x5B, "32\n3/8");
        textApertureStep8.put(0x5C, "32\n4/8");
        textApertureStep8.put(0x5D, "32\n5/8");
        textApertureStep8.put(0x5E, "32\n6/8");
        textApertureStep8.put(0x5F, "32\n7/8");
        textApertureStep8.put(0x60, "45");
        textApertureStep8.put(0x61, "45\n1/8");
        textApertureStep8.put(0x62, "45\n2/8");
        textApertureStep8.put(0x63, "45\n3/8");
        textApertureStep8.put(0x64, "45\n4/8");
        textApertureStep8.put(0x65, "45\n5/8");
        textApertureStep8.put(0x66, "45\n6/8");
        textApertureStep8.put(0x67, "45\n7/8");
        textApertureStep8.put(0x68, "64");
        textApertureStep8.put(0x69, "64\n1/8");
        textApertureStep8.put(0x6A, "64\n2/8");
        textApertureStep8.put(0x6B, "64\n3/8");
        textApertureStep8.put(0x6C, "64\n4/8");
        textApertureStep8.put(0x6D, "64\n5/8");
        textApertureStep8.put(0x6E, "64\n6/8");
        textApertureStep8.put(0x6F, "64\n7/8");
        textApertureStep8.put(0x70, "91");
        textApertureStep8.put(-1, "Unknown");

        // ISO Speed
        SparseArray<String> textISOSpeed = new SparseViewArray();
        // The 8-per-stop spacing continues, with only the +3 and +5 third steps and no +4 half
        // steps: 0x48 → 100, 0x4B → 125, 0x4D → 160, 0x50 → 200. Above 0xA3, only whole stops
        // remain (0xA8, 0xB0). 0x00 is Auto.
        textISOSpeed.put(0x00, "Auto");
        textISOSpeed.put(0x28, "6");
        textISOSpeed.put(0x2B, "8");
        textISOSpeed.put(0x2D, "10");
        textISOSpeed.put(0x30, "12");
        textISOSpeed.put(0x33, "16");
        textISOSpeed.put(0x35, "20");
        textISOSpeed.put(0x38, "25");
        textISOSpeed.put(0x3B, "32");
        textISOSpeed.put(0x3D, "40");
        textISOSpeed.put(0x40, "50");
        textISOSpeed.put(0x43, "64");
        textISOSpeed.put(0x45, "80");
        textISOSpeed.put(0x48, "100");
        textISOSpeed.put(0x4B, "125");
        textISOSpeed.put(0x4D, "160");
        textISOSpeed.put(0x50, "200");
        textISOSpeed.put(0x53, "250");
        textISOSpeed.put(0x55, "320");
        textISOSpeed.put(0x58, "400");
        textISOSpeed.put(0x5B, "500");
        textISOSpeed.put(0x5D, "640");
        textISOSpeed.put(0x60, "800");
        textISOSpeed.put(0x63, "1000");
        textISOSpeed.put(0x65, "1250");
        textISOSpeed.put(0x68, "1600");
        textISOSpeed.put(0x6B, "2000");
        textISOSpeed.put(0x6D, "2500");
        textISOSpeed.put(0x70, "3200");
        textISOSpeed.put(0x73, "4000");
        textISOSpeed.put(0x75, "5000");
        textISOSpeed.put(0x78, "6400");
        textISOSpeed.put(0x7B, "8000");
        textISOSpeed.put(0x7D, "10000");
        textISOSpeed.put(0x80, "12800");
        textISOSpeed.put(0x83, "16000");
        textISOSpeed.put(0x85, "20000");
        textISOSpeed.put(0x88, "25600");
        textISOSpeed.put(0x8B, "32000");
        textISOSpeed.put(0x8D, "40000");
        textISOSpeed.put(0x90, "51200");
        textISOSpeed.put(0x93, "64000");
        textISOSpeed.put(0x95, "80000");
        textISOSpeed.put(0x98, "102400");
        textISOSpeed.put(0x9B, "128000");
        textISOSpeed.put(0x9D, "160000");
        textISOSpeed.put(0xA0, "204800");
        textISOSpeed.put(0xA3, "256000");
        textISOSpeed.put(0xA8, "409600");
        textISOSpeed.put(0xB0, "819200");
        textISOSpeed.put(-1, "Unknown");

        // Exposure Compensation
        SparseArray<String> textExposureComp = new SparseViewArray();
        // Keys are one byte. 0x00 is zero, and positive values count 8 per unit (0x08 = +1, 0x10 =
        // +2). Inside a unit, +3, +4 and +5 add 1/3, 1/2 and 2/3, so 0x0B reads +1 1/3.
        textExposureComp.put(0x30, "+6");
        textExposureComp.put(0x2D, "+5 2/3");
        textExposureComp.put(0x2C, "+5 1/2");
        textExposureComp.put(0x2B, "+5 1/3");
        textExposureComp.put(0x28, "+5");
        textExposureComp.put(0x25, "+4 2/3");
        textExposureComp.put(0x24, "+4 1/2");
        textExposureComp.put(0x23, "+4 1/3");
        textExposureComp.put(0x20, "+4");
        textExposureComp.put(0x1D, "+3 2/3");
        textExposureComp.put(0x1C, "+3 1/2");
        textExposureComp.put(0x1B, "+3 1/3");
        textExposureComp.put(0x18, "+3");
        textExposureComp.put(0x15, "+2 2/3");
        textExposureComp.put(0x14, "+2 1/2");
        textExposureComp.put(0x13, "+2 1/3");
        textExposureComp.put(0x10, "+2");
        textExposureComp.put(0x0D, "+1 2/3");
        textExposureComp.put(0x0C, "+1 1/2");
        textExposureComp.put(0x0B, "+1 1/3");
        textExposureComp.put(0x08, "+1");
        textExposureComp.put(0x05, "+2/3");
        textExposureComp.put(0x04, "+1/2");
        textExposureComp.put(0x03, "+1/3");
        textExposureComp.put(0x00, "0");
        // Negative values are 256 minus the positive code. 0xFD = 256 − 3 mirrors 0x03 (+1/3) as
        // −1/3, and 0xF8 = 256 − 8 mirrors +1 as −1. Lookups therefore need the code as an
        // unsigned byte in 0–255, not as a negative int.
        textExposureComp.put(0xFD, "-1/3");
        textExposureComp.put(0xFC, "-1/2");
        textExposureComp.put(0xFB, "-2/3");
        textExposureComp.put(0xF8, "-1");
        textExposureComp.put(0xF5, "-1 1/3");
        textExposureComp.put(0xF4, "-1 1/2");
        textExposureComp.put(0xF3, "-1 2/3");
        textExposureComp.put(0xF0, "-2");
        textExposureComp.put(0xED, "-2 1/3");
        textExposureComp.put(0xEC, "-2 1/2");
        textExposureComp.put(0xEB, "-2 2/3");
        textExposureComp.put(0xE8, "-3");
        textExposureComp.put(0xE5, "-3 1/3");
        textExposureComp.put(0xE4, "-3 1/2");
        textExposureComp.put(0xE3, "-3 2/3");
        textExposureComp.put(0xE0, "-4");
        textExposureComp.put(0xDD, "-4 1/3");
        textExposureComp.put(0xDC, "-4 1/2");
        textExposureComp.put(0xDB, "-4 2/3");
        textExposureComp.put(0xD8, "-5");
        textExposureComp.put(0xD5, "-5 1/3");
        textExposureComp.put(0xD4, "-5 1/2");
        textExposureComp.put(0xD3, "-5 2/3");
        textExposureComp.put(0xD0, "-6");
        textExposureComp.put(-1, "Unknown");

        // Play-rate labels keyed by a whole number. Positive keys pair with the fast strings and
        // negative keys with the slow strings; for example, 1666 pairs with fast_16_66 and −250
        // with slow_2_5.
        SparseCountArray playRateMap = new SparseCountArray();
        playRateMap.put(6000, R.string.str_capture_slowfast_play_rate_fast_60);
        playRateMap.put(5000, R.string.str_capture_slowfast_play_rate_fast_50);
        playRateMap.put(3000, R.string.str_capture_slowfast_play_rate_fast_30);
        playRateMap.put(2500, R.string.str_capture_slowfast_play_rate_fast_25);
        playRateMap.put(2400, R.string.str_capture_slowfast_play_rate_fast_24);
        playRateMap.put(2000, R.string.str_capture_slowfast_play_rate_fast_20);
        playRateMap.put(1666, R.string.str_capture_slowfast_play_rate_fast_16_66);
        playRateMap.put(1500, R.string.str_capture_slowfast_play_rate_fast_15);
        playRateMap.put(1250, R.string.str_capture_slowfast_play_rate_fast_12_5);
        playRateMap.put(1200, R.string.str_capture_slowfast_play_rate_fast_12);
        playRateMap.put(1000, R.string.str_capture_slowfast_play_rate_fast_10);
        playRateMap.put(833, R.string.str_capture_slowfast_play_rate_fast_8_33);
        playRateMap.put(800, R.string.str_capture_slowfast_play_rate_fast_8);
        playRateMap.put(500, R.string.str_capture_slowfast_play_rate_fast_5);
        playRateMap.put(416, R.string.str_capture_slowfast_play_rate_fast_4_16);
        playRateMap.put(400, R.string.str_capture_slowfast_play_rate_fast_4);
        playRateMap.put(250, R.string.str_capture_slowfast_play_rate_fast_2_5);
        playRateMap.put(208, R.string.str_capture_slowfast_play_rate_fast_2_08);
        playRateMap.put(200, R.string.str_capture_slowfast_play_rate_fast_2);
        // Both 100 and −100 map to the actual-speed string, so either sign of the unit rate shows
        // the same label.
        playRateMap.put(100, R.string.str_capture_slowfast_play_rate_actual);
        playRateMap.put(-100, R.string.str_capture_slowfast_play_rate_actual);
        playRateMap.put(-125, R.string.str_capture_slowfast_play_rate_slow_1_25);
        playRateMap.put(-200, R.string.str_capture_slowfast_play_rate_slow_2);
        playRateMap.put(-250, R.string.str_capture_slowfast_play_rate_slow_2_5);
        playRateMap.put(-400, R.string.str_capture_slowfast_play_rate_slow_4);
        playRateMap.put(-500, R.string.str_capture_slowfast_play_rate_slow_5);
        mapper.playRateMap = playRateMap;

        // getDisplayText reaches these tables through its textMaps fallback. The 1031 table is
        // also used indirectly by the flash compensation and bracketing ids, which call
        // getDisplayText(1031, val).
        mapper.textMaps.put(1030, textShutterSpeed);
        mapper.textMaps.put(1029, textAperture);
        mapper.textMaps.put(1026, textISOSpeed);
        mapper.textMaps.put(1031, textExposureComp);
        // No case in getDisplayText names 805307397, so the eighth-step labels are reached only
        // through the generic table lookup.
        mapper.textMaps.put(805307397, textApertureStep8);

        // Shutter Speed (whole stops)
        textShutterSpeed = new SparseViewArray();
        textShutterSpeed.put(0x04, "A");
        textShutterSpeed.put(0x0C, "B");
        textShutterSpeed.put(0x10, "30''");
        textShutterSpeed.put(0x18, "15''");
        textShutterSpeed.put(0x20, "8''");
        textShutterSpeed.put(0x28, "4''");
        textShutterSpeed.put(0x30, "2''");
        textShutterSpeed.put(0x38, "1''");
        textShutterSpeed.put(0x40, "0''5");
        textShutterSpeed.put(0x48, "4");
        textShutterSpeed.put(0x50, "8");
        textShutterSpeed.put(0x58, "15");
        textShutterSpeed.put(0x60, "30");
        textShutterSpeed.put(0x68, "60");
        textShutterSpeed.put(0x70, "125");
        textShutterSpeed.put(0x78, "250");
        textShutterSpeed.put(0x80, "500");
        textShutterSpeed.put(0x88, "1000");
        textShutterSpeed.put(0x90, "2000");
        textShutterSpeed.put(0x98, "4000");
        textShutterSpeed.put(0xA0, "8000");
        textShutterSpeed.put(0xA8, "16000");
        textShutterSpeed.put(0xB0, "32000");
        textShutterSpeed.put(0xB8, "64000");
        textShutterSpeed.put(-1, "Unknown");

        // Aperture (whole stops)
        SparseArray<String> textApertureStep3 = new SparseViewArray();
        // Labels here carry an F prefix. This is the one table with no −1 Unknown entry and no
        // empty label for 0x00; code 0xFF gives "A".
        textApertureStep3.put(0xFF, "A");
        textApertureStep3.put(0x08, "F1.0");
        textApertureStep3.put(0x10, "F1.4");
        textApertureStep3.put(0x18, "F2.0");
        textApertureStep3.put(0x20, "F2.8");
        textApertureStep3.put(0x28, "F4.0");
        textApertureStep3.put(0x30, "F5.6");
        textApertureStep3.put(0x38, "F8.0");
        textApertureStep3.put(0x40, "F11");
        textApertureStep3.put(0x48, "F16");
        textApertureStep3.put(0x50, "F22");
        textApertureStep3.put(0x58, "F32");
        textApertureStep3.put(0x60, "F45");
        textApertureStep3.put(0x68, "F64");
        textApertureStep3.put(0x70, "F91");

        // ISO Speed (whole stops)
        SparseArray<String> textISOSpeed2 = new SparseViewArray();
        // Only multiples of 8 from 0x48 (100) upward, with the value doubling at each step, plus
        // 0x00 for A.
        textISOSpeed2.put(0x00, "A");
        textISOSpeed2.put(0x48, "100");
        textISOSpeed2.put(0x50, "200");
        textISOSpeed2.put(0x58, "400");
        textISOSpeed2.put(0x60, "800");
        textISOSpeed2.put(0x68, "1600");
        textISOSpeed2.put(0x70, "3200");
        textISOSpeed2.put(0x78, "6400");
        textISOSpeed2.put(0x80, "12800");
        textISOSpeed2.put(0x88, "25600");
        textISOSpeed2.put(0x90, "51200");
        textISOSpeed2.put(0x98, "102400");
        textISOSpeed2.put(0xA0, "204800");
        textISOSpeed2.put(0xA8, "409600");
        textISOSpeed2.put(0xB0, "819200");
        textISOSpeed2.put(-1, "Unknown");

        // Exposure Compensation (whole stops)
        SparseArray<String> textExposureComp2 = new SparseViewArray();
        // Uses the same one-byte encoding as the detailed compensation table: steps of 0x08, and
        // negatives as 256 minus the code, so 0xF8 → −1.
        textExposureComp2.put(0x30, "+6");
        textExposureComp2.put(0x28, "+5");
        textExposureComp2.put(0x20, "+4");
        textExposureComp2.put(0x18, "+3");
        textExposureComp2.put(0x10, "+2");
        textExposureComp2.put(0x08, "+1");
        textExposureComp2.put(0x00, "0");
        textExposureComp2.put(0xF8, "-1");
        textExposureComp2.put(0xF0, "-2");
        textExposureComp2.put(0xE8, "-3");
        textExposureComp2.put(0xE0, "-4");
        textExposureComp2.put(0xD8, "-5");
        textExposureComp2.put(0xD0, "-6");
        textExposureComp2.put(-1, "Unknown");

        // These tables get their own property ids. getDisplayText also routes six ids in the
        // 268443xxx range to the 268436487 table.
        mapper.textMaps.put(268436486, textShutterSpeed);
        mapper.textMaps.put(268436485, textApertureStep3);
        mapper.textMaps.put(268436482, textISOSpeed2);
        mapper.textMaps.put(268436487, textExposureComp2);

        // initIconMaps fills iconMaps and the movie tables on the local instance before it is
        // published, so INSTANCE is complete once class initialization ends.
        mapper.initIconMaps();
        INSTANCE = mapper;
    }

    /**
     * Returns the values to offer for a property, in display order, as a raw ArrayList of Integer.
     * With fewer than two items, or for an id not handled below, the object returned by
     * p.getItems() is passed back as is. Some ids get a fixed order filtered down to what the
     * camera offers. Others get the camera's list reversed, or sorted into descending order.
     */
    public static ArrayList getAvailableValues(AsyncResult p) {
        ArrayList valuesAR = p.getItems();
        int propId = p.kind;
        ArrayList<Integer> values = null;

        // A single choice or an empty list needs no reordering, so every special case applies only
        // with two or more items.
        if (p.getItemCount() >= 2) {
            switch (propId) {
                // This fixed order covers 1151, the ids getIconResId maps to color filter icons.
                // The loop below drops ids the camera does not offer and keeps the relative order
                // shown here.
                case 1151:
                    values = new ArrayList<>();
                    values.add(0);
                    values.add(15);
                    values.add(16);
                    values.add(6);
                    values.add(5);
                    values.add(4);
                    values.add(1);
                    values.add(2);
                    values.add(3);
                    values.add(14);
                    values.add(13);
                    values.add(12);
                    values.add(11);
                    values.add(10);
                    values.add(7);
                    values.add(8);
                    values.add(9);
                    break;
                // Ascending 0–7. getDisplayText labels 1 to 7 for this id as −3 through +3 and
                // gives null for 0.
                case 1155:
                    values = new ArrayList<>();
                    values.add(0);
                    values.add(1);
                    values.add(2);
                    values.add(3);
                    values.add(4);
                    values.add(5);
                    values.add(6);
                    values.add(7);
                    break;
                // The camera's list is returned without filtering. Only for the one model id
                // tested here is it copied and sorted into descending order, which leaves p's own
                // list unchanged.
                case 16778275: {
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera != null && camera.modelId == -2147482473) {
                        ArrayList desc = new ArrayList<>(valuesAR);
                        // reverseOrder uses natural ordering, so every item must be a non-null
                        // Integer; [24, 25, 30] becomes [30, 25, 24].
                        desc.sort(java.util.Collections.reverseOrder());
                        return desc;
                    }
                    return valuesAR;
                }
                // Fixed order 5, 1, 2, 4, 3, filtered by the loop below.
                case 16778393:
                    values = new ArrayList<>();
                    values.add(5);
                    values.add(1);
                    values.add(2);
                    values.add(4);
                    values.add(3);
                    break;
                case 16778473:
                case 16778474:
                case 16778475:
                case 16778476:
                case 16778477:
                case 16778478:
                case 16778479:
                case 16778480:
                case 16778481:
                case 16778482:
                case 16778483:
                case 16778484:
                case 16778485:
                case 16778486:
                case 16778487:
                // For these sixteen ids the camera's list is reversed, not sorted, so [0, 3, 10]
                // becomes [10, 3, 0]. getDisplayText labels the same ids from 0 → 100% down to 10
                // → 0%.
                case 16778488: {
                    int size = valuesAR.size();
                    ArrayList<Integer> desc = new ArrayList<Integer>(size);
                    for (int i = size - 1; i >= 0; --i) {
                        Integer val = (Integer) valuesAR.get(i);
                        // Calling getClass() on a null element throws NullPointerException, so a
                        // null entry is never copied into the reversed list.
                        val.getClass();
                        desc.add(val);
                    }
                    return desc;
                }
                default:
                    break;
            }

            // Only 1151, 1155 and 16778393 get here with a list. The other handled ids have
            // already returned, and unknown ids leave values null.
            if (values != null) {
                // Keep only the ordered entries that the camera offers
                for (int i = values.size() - 1; i >= 0; --i) {
                    // The walk runs from the end, so removing index i never shifts an entry still
                    // to be checked. A candidate stays when any camera item equals it.
                    int pos = values.get(i);
                    boolean exists = false;
                    for (Object obj : valuesAR) {
                        int v = (Integer) obj;
                        if (pos == v) {
                            exists = true;
                            break;
                        } else if (!exists
                                && propId == 1151
                                && pos == 0
                                && p.getItemCount() > 1
                                && (p.getState() & 2) != 0) {
                            // For 1151 with bit 0x2 of p.getState() set, candidate 0 is kept even
                            // if the camera list lacks it. The branch fires on the first item that
                            // differs from 0, and the outer gate guarantees there are items.
                            exists = true;
                        }
                    }
                    if (!exists) {
                        // values is an ArrayList<Integer> and i is an int, so this calls
                        // remove(int index), not remove(Object).
                        values.remove(i);
                    }
                }
                // The list may come back empty if the camera offered none of the fixed candidates.
                return values;
            }
        }
        return valuesAR;
    }

    /**
     * Zero shows as "--"; any other count as its decimal text. Full mode appends a space and the
     * unit string, but only when CCApp has a context with resources; otherwise the bare number is
     * returned even in full mode. For example, 12 gives "12" in compact mode.
     */
    public static String formatFlashCount(int value, boolean compact) {
        String text = value == 0 ? "--" : Integer.toString(value);
        if (!compact) {
            Context context = CCApp.getInstance();
            if (context != null && context.getResources() != null) {
                text = EventCodeMapper.concat(text, " ").append(context.getResources().getString(R.string.str_capture_flash_count_unit)).toString();
            }
        }
        return text;
    }

    /**
     * Codes advance by 8 per full step, and each full step halves the time: 0x00 → 1/1, 0x08 →
     * 1/2, and 0x68 = 13 × 8 → 1/8192 (2 to the 13th). Codes +2 and +5 within a step are third
     * steps with rounded denominators. Compact mode returns null for them, so only full steps
     * appear. Unlisted codes return null in both modes.
     */
    public static String formatShutterSpeed(int value, boolean compact) {
        switch (value) {
            case 0x00:
                return "1/1";
            case 0x02:
                return compact ? null : "1/1.3";
            case 0x05:
                return compact ? null : "1/1.6";
            case 0x08:
                return "1/2";
            case 0x0A:
                return compact ? null : "1/2.5";
            case 0x0D:
                return compact ? null : "1/3.2";
            case 0x10:
                return "1/4";
            case 0x12:
                return compact ? null : "1/5";
            case 0x15:
                return compact ? null : "1/6";
            case 0x18:
                return "1/8";
            case 0x1A:
                return compact ? null : "1/10";
            case 0x1D:
                return compact ? null : "1/13";
            case 0x20:
                return "1/16";
            case 0x22:
                return compact ? null : "1/20";
            case 0x25:
                return compact ? null : "1/25";
            case 0x28:
                return "1/32";
            case 0x2A:
                return compact ? null : "1/40";
            case 0x2D:
                return compact ? null : "1/50";
            case 0x30:
                return "1/64";
            case 0x32:
                return compact ? null : "1/80";
            case 0x35:
                return compact ? null : "1/100";
            case 0x38:
                return "1/128";
            case 0x3A:
                return compact ? null : "1/160";
            case 0x3D:
                return compact ? null : "1/200";
            case 0x40:
                return "1/256";
            case 0x42:
                return compact ? null : "1/320";
            case 0x45:
                return compact ? null : "1/400";
            case 0x48:
                return "1/512";
            case 0x4A:
                return compact ? null : "1/640";
            case 0x4D:
                return compact ? null : "1/800";
            case 0x50:
                return "1/1024";
            case 0x52:
                return compact ? null : "1/1250";
            case 0x55:
                return compact ? null : "1/1600";
            case 0x58:
                return "1/2048";
            case 0x5A:
                return compact ? null : "1/2500";
            case 0x5D:
                return compact ? null : "1/3200";
            case 0x60:
                return "1/4096";
            case 0x62:
                return compact ? null : "1/5000";
            case 0x65:
                return compact ? null : "1/6400";
            case 0x68:
                return "1/8192";
        }
        return null;
    }

    /**
     * Returns the caption for a flash property, or null. Each case either picks a string resource
     * or, in compact mode, sets a short letter and clears resId; the letter then wins. 8210 and
     * 8211 return null unless a connected camera exists. Unknown ids, and any resource lookup
     * without a CCApp context, also give null.
     */
    public static String getFlashLabel(int propId, boolean compact) {
        // This default caption is kept for 8195. It is also kept for 8230, 8232, 8234, 8235 and
        // 8238 outside compact mode, the same ids getIconResId groups under the flash mode icons.
        int resId = R.string.str_capture_flash_mode;
        String text = null;

        switch (propId) {
            case 8195:
                break;
            case 8197:
                resId = R.string.str_capture_flash_zoom;
                break;
            case 8198:
                resId = R.string.str_capture_flash_feb;
                break;
            case 8199:
                resId = R.string.str_capture_flash_comp;
                break;
            case 8200:
                resId = R.string.str_capture_flash_synchro;
                break;
            case 8202:
            case 8206:
                resId = R.string.str_capture_flash_output;
                break;
            case 8203:
                resId = R.string.str_capture_flash_count;
                break;
            case 8209:
                resId = R.string.str_capture_flash_sender_firing;
                break;
            case 8210: {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null && camera.connected) {
                    AsyncResult remoteOption = camera.remoteOptionProperty;
                    AsyncResult remoteChannelType = camera.remoteChannelTypeProperty;
                    // The caption is ratio control only when remote option reads 3 and channel
                    // type reads 0. Any missing property or other value gives the group caption.
                    // getDisplayText applies the same test to value 1 of 8210.
                    if (remoteOption != null
                            && remoteOption.getResult() != null
                            && (Integer) remoteOption.getResult() == 3
                            && remoteChannelType != null
                            && remoteChannelType.getResult() != null
                            && (Integer) remoteChannelType.getResult() == 0) {
                        resId = R.string.str_capture_flash_ratio_control;
                        break;
                    }
                    resId = R.string.str_capture_flash_group;
                } else {
                    return null;
                }
                break;
            }
            case 8211: {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null && camera.connected) {
                    AsyncResult remoteChannelType = camera.remoteChannelTypeProperty;
                    if (remoteChannelType != null
                            && remoteChannelType.getResult() != null
                            && (Integer) remoteChannelType.getResult() == 7) {
                        // Channel type 7 selects the optical caption. Any other value, or a null
                        // result, selects the radio caption.
                        resId = R.string.str_capture_flash_optical_channel;
                        break;
                    }
                    resId = R.string.str_capture_flash_radio_channel;
                } else {
                    return null;
                }
                break;
            }
            // Compact mode returns a fixed tag and sets resId to 0, so the resource lookup at the
            // end is skipped. The single-letter cases below follow the same pattern.
            case 8212:
                if (compact) {
                    text = "A:B";
                    resId = 0;
                } else {
                    resId = R.string.str_capture_flash_ratio_ab;
                }
                break;
            case 8213:
                if (compact) {
                    text = "C";
                    resId = 0;
                } else {
                    resId = R.string.str_capture_flash_comp;
                }
                break;
            case 8214:
                if (compact) {
                    text = "A";
                    resId = 0;
                } else {
                    resId = R.string.str_capture_flash_output;
                }
                break;
            case 8215:
                if (compact) {
                    text = "B";
                    resId = 0;
                } else {
                    resId = R.string.str_capture_flash_output;
                }
                break;
            case 8216:
                if (compact) {
                    text = "C";
                    resId = 0;
                } else {
                    resId = R.string.str_capture_flash_output;
                }
                break;
            case 8228:
                resId = R.string.str_capture_flash_radio_id;
                break;
            // For these ids only compact mode sets a letter. Full mode keeps the default flash
            // mode caption set at the top.
            case 8230:
                if (compact) {
                    text = "A";
                    resId = 0;
                }
                break;
            case 8231:
                if (compact) {
                    text = "A";
                    resId = 0;
                } else {
                    resId = R.string.str_capture_flash_comp;
                }
                break;
            case 8232:
                if (compact) {
                    text = "B";
                    resId = 0;
                }
                break;
            case 8233:
                if (compact) {
                    text = "B";
                    resId = 0;
                } else {
                    resId = R.string.str_capture_flash_comp;
                }
                break;
            case 8234:
                if (compact) {
                    text = "C";
                    resId = 0;
                }
                break;
            case 8235:
                if (compact) {
                    text = "D";
                    resId = 0;
                }
                break;
            case 8236:
                if (compact) {
                    text = "D";
                    resId = 0;
                } else {
                    resId = R.string.str_capture_flash_comp;
                }
                break;
            case 8237:
                if (compact) {
                    text = "D";
                    resId = 0;
                } else {
                    resId = R.string.str_capture_flash_output;
                }
                break;
            case 8238:
                if (compact) {
                    text = "E";
                    resId = 0;
                }
                break;
            case 8239:
                if (compact) {
                    text = "E";
                    resId = 0;
                } else {
                    resId = R.string.str_capture_flash_comp;
                }
                break;
            case 8240:
                if (compact) {
                    text = "E";
                    resId = 0;
                } else {
                    resId = R.string.str_capture_flash_output;
                }
                break;
            case 8241:
                resId = R.string.str_capture_flash_frequency;
                break;
            case 8242:
                resId = R.string.str_capture_flash_ratio_control;
                break;
            default:
                // An unmatched id clears the default, so the method returns null instead of the
                // flash mode caption.
                resId = 0;
                break;
        }

        // text is set only in compact branches, so a non-null text is returned without touching
        // resources.
        if (text == null && resId != 0) {
            Context context = CCApp.getInstance();
            if (context != null && context.getResources() != null) {
                return context.getResources().getString(resId);
            }
        }

        return text;
    }

    /**
     * Thirteen indices run from 8:1 through 1:1 (index 6) to 1:8. Even indices are whole steps
     * (8:1, 4:1, 2:1, 1:1 …), and compact mode returns null for the odd half steps. Out-of-range
     * indices give null.
     */
    public static String formatFlashRatio(int index, boolean compact) {
        switch (index) {
            case 0x00:
                return "8:1";
            case 0x01:
                return compact ? null : "5.6:1";
            case 0x02:
                return "4:1";
            case 0x03:
                return compact ? null : "2.8:1";
            case 0x04:
                return "2:1";
            case 0x05:
                return compact ? null : "1.4:1";
            case 0x06:
                return "1:1";
            case 0x07:
                return compact ? null : "1:1.4";
            case 0x08:
                return "1:2";
            case 0x09:
                return compact ? null : "1:2.8";
            case 0x0A:
                return "1:4";
            case 0x0B:
                return compact ? null : "1:5.6";
            case 0x0C:
                return "1:8";
        }
        return null;
    }

    /**
     * Index 0, 1 or 2 picks minimum, medium or maximum, in short or full wording. Any other index,
     * or no CCApp context, returns null.
     */
    public static String formatFlashOutputLevel(int index, boolean shortText) {
        int resId = 0;
        switch (index) {
            case 0x00:
                resId = shortText ? R.string.str_capture_flash_simple_output_minimum_short : R.string.str_capture_flash_simple_output_minimum;
                break;
            case 0x01:
                resId = shortText ? R.string.str_capture_flash_simple_output_medium_short : R.string.str_capture_flash_simple_output_medium;
                break;
            case 0x02:
                resId = shortText ? R.string.str_capture_flash_simple_output_maximum_short : R.string.str_capture_flash_simple_output_maximum;
                break;
        }
        if (resId != 0) {
            Context context = CCApp.getInstance();
            if (context != null && context.getResources() != null) {
                return context.getResources().getString(resId);
            }
        }
        return null;
    }

    /**
     * Compact mode drops the mm suffix. 0x00, 0x08 and 0x16 have the same label in both modes.
     * 0x15 and anything above 0x16 return null. Index order does not follow length: 0x09 (14mm)
     * comes after 0x07 (105mm).
     */
    public static String formatFocalLength(int index, boolean compact) {
        switch (index) {
            case 0x00:
                return "WP";
            case 0x01:
                return compact ? "24" : "24mm";
            case 0x02:
                return compact ? "28" : "28mm";
            case 0x03:
                return compact ? "35" : "35mm";
            case 0x04:
                return compact ? "50" : "50mm";
            case 0x05:
                return compact ? "70" : "70mm";
            case 0x06:
                return compact ? "80" : "80mm";
            case 0x07:
                return compact ? "105" : "105mm";
            case 0x08:
                return "AUTO";
            case 0x09:
                return compact ? "14" : "14mm";
            case 0x0A:
                return compact ? "15" : "15mm";
            case 0x0B:
                return compact ? "16" : "16mm";
            case 0x0C:
                return compact ? "17" : "17mm";
            case 0x0D:
                return compact ? "18" : "18mm";
            case 0x0E:
                return compact ? "20" : "20mm";
            case 0x0F:
                return compact ? "135" : "135mm";
            case 0x10:
                return compact ? "150" : "150mm";
            case 0x11:
                return compact ? "180" : "180mm";
            case 0x12:
                return compact ? "200" : "200mm";
            case 0x13:
                return compact ? "250" : "250mm";
            case 0x14:
                return compact ? "300" : "300mm";
            case 0x16:
                return "--";
        }
        return null;
    }

    /**
     * Splits an image-quality code into three drawable ids: [0] type, [1] quality and [2] size,
     * where 0 means no icon. −1 returns all zeros. For four high-half values the type icon is set
     * and the low half is decoded. Any other high half is decoded itself, with no type icon.
     */
    public static Integer[] getStillTypeIcons(int imageQuality) {
        // ids: type, quality, size
        Integer[] ids = new Integer[3];
        ids[0] = 0;
        ids[1] = 0;
        ids[2] = 0;
        if (imageQuality != -1) {
            // Two bits are normalised first. A set 0x00800000 is cleared and 0x00100000 set in its
            // place. Only when that bit is clear is 0x80 replaced by 0x10 in the low half.
            if ((0x00800000 & imageQuality) != 0) {
                imageQuality = imageQuality & ~0x00800000 | 0x00100000;
            } else if ((imageQuality & 0x00000080) != 0) {
                imageQuality = imageQuality & ~0x00000080 | 0x00000010;
            }

            int iq = 0;
            // Forcing the low half to 0xFF0F makes the switch depend on the high half alone. For
            // example, 0x00640013 gives key 0x0064FF0F, which is the raw case, with iq = 0x0013.
            switch ((imageQuality & 0xFFFF0000) | 0xFF0F) {
                case 0x0063FF0F:
                    ids[0] = R.drawable.capture_still_type_craw;
                    iq = imageQuality & 0x0000FFFF;
                    // A low half of 0xFF0F leaves nothing to decode. iq becomes 0 and the quality
                    // and size icons stay 0, so 0x0064FF0F yields just the raw type icon.
                    if (iq == 0xFF0F) {
                        iq = 0;
                    }
                    break;
                case 0x0064FF0F:
                    ids[0] = R.drawable.capture_still_type_raw;
                    iq = imageQuality & 0x0000FFFF;
                    if (iq == 0xFF0F) {
                        iq = 0;
                    }
                    break;
                case 0x0164FF0F:
                    ids[0] = R.drawable.capture_still_type_mraw;
                    iq = imageQuality & 0x0000FFFF;
                    if (iq == 0xFF0F) {
                        iq = 0;
                    }
                    break;
                case 0x0264FF0F:
                    ids[0] = R.drawable.capture_still_type_sraw;
                    iq = imageQuality & 0x0000FFFF;
                    if (iq == 0xFF0F) {
                        iq = 0;
                    }
                    break;
                default:
                    // The high half itself becomes the quality and size code: 0x0013FF0F gives iq
                    // 0x0013, and ids[0] stays 0.
                    iq = imageQuality >>> 16;
                    break;
            }

            // iq 0 leaves both icons at 0. Otherwise the low nibble picks quality (2, 3 or 5 have
            // icons) and bits 8–15 pick size. For example, iq 0x0013 gives nibble 3 → fine and
            // size byte 0 → large.
            if (iq != 0x00) {
                switch (iq & 0x000F) {
                    case 0x02:
                        ids[1] = R.drawable.capture_still_quality_normal;
                        break;
                    case 0x03:
                        ids[1] = R.drawable.capture_still_quality_fine;
                        break;
                    case 0x05:
                        ids[1] = R.drawable.capture_still_quality_superfine;
                        break;
                }

                // Size byte 0 means the large icon. Codes 1, 2, 5, 6 and 0x0E–0x10 have their own
                // icons; any other code leaves ids[2] at 0. For example, iq 0x0213 gives size 2 →
                // small.
                int size = (iq & 0xFF00) >>> 8;
                if (size != 0x00) {
                    switch (size) {
                        case 0x01:
                            ids[2] = R.drawable.capture_still_size_middle;
                            break;
                        case 0x02:
                            ids[2] = R.drawable.capture_still_size_small;
                            break;
                        case 0x05:
                            ids[2] = R.drawable.capture_still_size_middle1;
                            break;
                        case 0x06:
                            ids[2] = R.drawable.capture_still_size_middle2;
                            break;
                        case 0x0E:
                            ids[2] = R.drawable.capture_still_size_small1;
                            break;
                        case 0x0F:
                            ids[2] = R.drawable.capture_still_size_small2;
                            break;
                        case 0x10:
                            ids[2] = R.drawable.capture_still_size_small3;
                            break;
                    }
                } else {
                    ids[2] = R.drawable.capture_still_size_large;
                }
            }
        }
        return ids;
    }

    /**
     * Returns the string for a resource id, or null when CCApp has no context or resources.
     */
    public static String getStringById(int id) {
        Context context = CCApp.getInstance();
        if (context != null && context.getResources() != null) {
            return context.getResources().getString(id);
        }
        return null;
    }

    /**
     * Replaces the placeholder *.** or *,** with minimum, the matching separator and maximum. For
     * example, "F*.**" with "4" and "5" gives "F4.5". Returns null for a null or empty range, an
     * empty bound, or no placeholder. minimum and maximum must be non-null, since isEmpty is
     * called on them.
     */
    public static String formatRange(String minimum, String maximum, String range) {
        if (range == null || range.isEmpty() || minimum.isEmpty() || maximum.isEmpty()) {
            return null;
        }
        String replace;
        String separator;
        // "*.**" is checked first, so a range holding both forms is filled using the dot form.
        if (range.contains("*.**")) {
            replace = "*.**";
            separator = ".";
        } else if (range.contains("*,**")) {
            replace = "*,**";
            separator = ",";
        } else {
            return null;
        }
        // String.replace changes every occurrence, so "*.**-*.**" with 4 and 5 becomes "4.5-4.5".
        return range.replace(replace, minimum + separator + maximum);
    }

    /**
     * Replaces every * in pattern with value, so "*mm" and "50" give "50mm". Returns null for a
     * null or empty pattern, an empty value, or a pattern with no *. value must be non-null.
     */
    public static String fillWildcard(String value, String pattern) {
        if (pattern == null || pattern.isEmpty() || value.isEmpty()) {
            return null;
        }

        if (pattern.contains("*")) {
            return pattern.replace("*", value);
        }

        return null;
    }

    /**
     * Returns the drawable id for a property value, or 0 when there is none. Every case in the
     * switch returns its own result, using the camera, other property results or a rescaled value.
     * Any other id is looked up in its iconMaps table.
     */
    public final int getIconResId(int propId, int val) {
        int resId = 0;
        switch (propId) {
            case 8: {
                EOSCamera camera = EOSCore.instance.camera;
                // Battery icons need a connected camera that reports property 8, and −3 or −4 give
                // 0. −1 and −5 are looked up unchanged and never get the power-supply flag. −2
                // becomes level 1; other values are percentages rescaled below.
                if (camera != null && camera.connected && camera.hasProperty(8) && val != -3 && val != -4) {
                    if (val != -1 && val != -5) {
                        if (val == -2) {
                            val = 1;
                        } else {
                            // Listed models use the coarser battery level scale
                            boolean fineScale;
                            switch (camera.modelId) {
                                case -2147482809:
                                case -2147482795:
                                case -2147482733:
                                case -2147482620:
                                case -2147482619:
                                case -2147482616:
                                case -2147482601:
                                case -2147482590:
                                case -2147482574:
                                case -2147482573:
                                case -2147482571:
                                case -2147482570:
                                case -2147482523:
                                case -2147482521:
                                case -2147482520:
                                case -2147482496:
                                case -2147482489:
                                case -2147482479:
                                case -2147482475:
                                case -2147482474:
                                case -2147482473:
                                case -2147482472:
                                case -2147482346:
                                case -2147482301:
                                case 1042:
                                case 2049:
                                case 2052:
                                case 2053:
                                case 2056:
                                case 2065:
                                case 2066:
                                case 57933824:
                                case 58982400:
                                case 60030976:
                                case 60227584:
                                case 60293120:
                                case 60358656:
                                case 60358657:
                                case 67174400:
                                case 67239936:
                                case 67305472:
                                case 67436544:
                                case 67502080:
                                case 67567616:
                                case 68157440:
                                case 68419584:
                                case 68550656:
                                case 68616192:
                                case 68681728:
                                    fineScale = false;
                                    break;
                                default:
                                    fineScale = true;
                                    break;
                            }
                            int modelType = camera.getProductType();
                            // Listed models and product types 3, 4, 6 and 7 use the coarse scale.
                            // The fine scale maps ≥70 → 5, ≥50 → 4, ≥20 → 3, ≥9 → 2, else 1. The
                            // coarse scale maps ≥80 → 6, ≥49 → 3, ≥19 → 2, else 1, and never
                            // yields 4 or 5. So 60 gives 4 (4seg_3) on the fine scale but 3
                            // (4seg_2) on the coarse one.
                            if (fineScale && modelType != 4 && modelType != 3 && modelType != 6 && modelType != 7) {
                                if (val >= 70) {
                                    val = 5;
                                } else if (val >= 50) {
                                    val = 4;
                                } else if (val >= 20) {
                                    val = 3;
                                } else if (val >= 9) {
                                    val = 2;
                                } else {
                                    val = 1;
                                }
                            } else if (val >= 80) {
                                val = 6;
                            } else if (val >= 49) {
                                val = 3;
                            } else if (val >= 19) {
                                val = 2;
                            } else {
                                val = 1;
                            }

                            AsyncResult powerSupply = camera.powerSupplyProperty;
                            if (powerSupply != null && powerSupply.getResult() != null && (Integer) powerSupply.getResult() == 1) {
                                // A power-supply result of 1 ORs in 0x20000000 (536870912). Fine
                                // level 4 becomes 536870916, the 4seg_3 power-supply icon, and
                                // coarse level 6 becomes 536870918.
                                val |= 0x20000000;
                            }
                        }
                    }
                    // The rescaled level, or the untouched special code, is the key into the table
                    // stored under 8.
                    return iconMaps.get(8).get(val);
                }
                return 0;
            }
            case 1024:
            case 16778277: {
                // Movie mode tries the movie AE table first. Outside movie mode, code −2147483636
                // on product type 7 gets the still icon. If neither gives a non-zero id, the still
                // AE table is used, so −2147483636 on other product types gets that table's auto
                // icon.
                if (CameraSettings.isMovieModeType()) {
                    resId = iconMaps.get(16778277).get(val);
                } else if (val == -2147483636) {
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera != null && camera.getProductType() == 7) {
                        resId = R.drawable.capture_aemode_still;
                    }
                }
                if (resId == 0) {
                    return iconMaps.get(1024).get(val);
                }
                return resId;
            }
            case 1143: {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera == null) {
                    return 0;
                }
                // Product type 7 has its own digital zoom icons for 10, 15, 20 and 30, returns 0
                // for anything else, and never reads the table.
                if (camera.getProductType() == 7) {
                    switch (val) {
                        case 10:
                            return R.drawable.capture_digital_zoom_off;
                        case 15:
                            return R.drawable.capture_digital_zoom_1_5;
                        case 20:
                            return R.drawable.capture_digital_zoom_2_0;
                        case 30:
                            return R.drawable.capture_digital_zoom_3_0;
                        default:
                            return 0;
                    }
                }
                // 10 is looked up directly. Other values need a zoom type result, and zoom type 13
                // multiplies by 16: 20 → 320 and 40 → 640. Other zoom types use 20 and 40 as they
                // are. With no zoom type result the method returns 0.
                if (val == 10) {
                    return iconMaps.get(1143).get(val);
                }
                AsyncResult zoomType = camera.zoomTypeProperty;
                if (zoomType != null && zoomType.getResult() != null) {
                    int key = (Integer) zoomType.getResult() == 13 ? val * 16 : val;
                    return iconMaps.get(1143).get(key);
                }
                return 0;
            }
            // Seventeen fixed icons for ids 0–16, the same ids getAvailableValues orders for 1151.
            case 1151: {
                switch (val) {
                    case 0:
                        return R.drawable.capture_color_filter_off;
                    case 1:
                        return R.drawable.capture_color_filter_pale_teal_orange;
                    case 2:
                        return R.drawable.capture_color_filter_retro_green;
                    case 3:
                        return R.drawable.capture_color_filter_sepiatone;
                    case 4:
                        return R.drawable.capture_color_filter_story_blue;
                    case 5:
                        return R.drawable.capture_color_filter_story_magenta;
                    case 6:
                        return R.drawable.capture_color_filter_story_teal_orange;
                    case 7:
                        return R.drawable.capture_color_filter_clear_light_blue;
                    case 8:
                        return R.drawable.capture_color_filter_clear_purple;
                    case 9:
                        return R.drawable.capture_color_filter_clear_amber;
                    case 10:
                        return R.drawable.capture_color_filter_bright_white;
                    case 11:
                        return R.drawable.capture_color_filter_bright_amber;
                    case 12:
                        return R.drawable.capture_color_filter_tasty_cool;
                    case 13:
                        return R.drawable.capture_color_filter_tasty_warm;
                    case 14:
                        return R.drawable.capture_color_filter_accent_red;
                    case 15:
                        return R.drawable.capture_color_filter_nega_tone;
                    case 16:
                        return R.drawable.capture_color_filter_posi_tone;
                    default:
                        return 0;
                }
            }
            case 1152: {
                if (val == 0) {
                    return R.drawable.capture_focus_lock_off;
                } else if (val == 1) {
                    return R.drawable.capture_focus_lock_on;
                } else {
                    return 0;
                }
            }
            // These six ids share the flash mode icons. Code 7, and anything above 9, give 0.
            case 8195:
            case 8230:
            case 8232:
            case 8234:
            case 8235:
            case 8238: {
                switch (val) {
                    case 0:
                        resId = R.drawable.capture_flash_mode_ettl;
                        break;
                    case 1:
                        resId = R.drawable.capture_flash_mode_m;
                        break;
                    case 2:
                        resId = R.drawable.capture_flash_mode_multi;
                        break;
                    case 3:
                        resId = R.drawable.capture_flash_mode_ttl;
                        break;
                    case 4:
                        resId = R.drawable.capture_flash_mode_ext_a;
                        break;
                    case 5:
                        resId = R.drawable.capture_flash_mode_ext_m;
                        break;
                    case 6:
                        resId = R.drawable.capture_flash_mode_csp;
                        break;
                    case 8:
                        resId = R.drawable.capture_flash_mode_group;
                        break;
                    case 9:
                        resId = R.drawable.capture_flash_mode_off;
                        break;
                }
                return resId;
            }
            case 8200: {
                switch (val) {
                    case 0:
                        resId = R.drawable.capture_flash_synchro_first;
                        break;
                    case 1:
                        resId = R.drawable.capture_flash_synchro_second;
                        break;
                    case 2:
                        resId = R.drawable.capture_flash_synchro_hispeed;
                        break;
                }
                return resId;
            }
            // Any value other than 7 or 8 falls to the off icon, so this case never returns 0.
            case 8208: {
                switch (val) {
                    case 7:
                        resId = R.drawable.capture_flash_wireless_light;
                        break;
                    case 8:
                        resId = R.drawable.capture_flash_wireless_radio;
                        break;
                    default:
                        resId = R.drawable.capture_flash_wireless_off;
                        break;
                }
                return resId;
            }
            case 8209: {
                switch (val) {
                    case 0:
                        resId = R.drawable.capture_flash_sender_firing_off;
                        break;
                    case 1:
                        resId = R.drawable.capture_flash_sender_firing_on;
                        break;
                }
                return resId;
            }
            case 8210: {
                switch (val) {
                    case 0:
                        return R.drawable.capture_flash_group_all;
                    case 1:
                        return R.drawable.capture_flash_group_ab;
                    // Value 2 depends on two more results. Remote group 0 picks the AB:C icon and
                    // any other group picks ABC. Remote option 2 picks the wireless form of
                    // either. Without a connected camera or a group result, the method returns 0.
                    case 2: {
                        EOSCamera camera = EOSCore.instance.camera;
                        if (camera != null && camera.connected) {
                            AsyncResult remoteGroup = camera.remoteGroupProperty;
                            if (remoteGroup != null && remoteGroup.getResult() != null) {
                                if ((Integer) remoteGroup.getResult() == 0) {
                                    AsyncResult remoteOption = camera.remoteOptionProperty;
                                    if (remoteOption != null && remoteOption.getResult() != null && 2 == (Integer) remoteOption.getResult()) {
                                        return R.drawable.capture_flash_group_ab_c_wireless;
                                    }
                                    return R.drawable.capture_flash_group_ab_c;
                                }
                                AsyncResult remoteOption = camera.remoteOptionProperty;
                                if (remoteOption != null && remoteOption.getResult() != null && 2 == (Integer) remoteOption.getResult()) {
                                    return R.drawable.capture_flash_group_abc_wireless;
                                }
                                return R.drawable.capture_flash_group_abc;
                            }
                        }
                        return 0;
                    }
                    case 6:
                        return R.drawable.capture_flash_group_a;
                    case 7:
                        return R.drawable.capture_flash_group_b;
                    case 8:
                        return R.drawable.capture_flash_ratio_ctrl_off;
                    default:
                        return 0;
                }
            }
            case 8242: {
                switch (val) {
                    case 0:
                        return R.drawable.capture_flash_ratio_ctrl_off;
                    case 1:
                        return R.drawable.capture_flash_ratio_ctrl_on;
                }
                return resId;
            }
            // Nine icons come from two signs. val being 0, positive or negative picks the plain, A
            // or B form. The filter result being 0, positive or negative adds nothing, G or M. For
            // example, val 2 with a filter result of −1 gives color_tone_a_m.
            case 16777736: {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null && camera.connected) {
                    AsyncResult colorFilter = camera.colorFilterProperty;
                    if (colorFilter != null
                            && colorFilter.getResult() != null) {
                        int colorFilerVal = (Integer) colorFilter.getResult();
                        if (val == 0) {
                            if (colorFilerVal == 0) {
                                return R.drawable.capture_param_setting_color_tone;
                            } else if (colorFilerVal > 0) {
                                return R.drawable.capture_param_setting_color_tone_g;
                            } else {
                                return R.drawable.capture_param_setting_color_tone_m;
                            }
                        } else if (val > 0) {
                            if (colorFilerVal == 0) {
                                return R.drawable.capture_param_setting_color_tone_a;
                            } else if (colorFilerVal > 0) {
                                return R.drawable.capture_param_setting_color_tone_a_g;
                            } else {
                                return R.drawable.capture_param_setting_color_tone_a_m;
                            }
                        } else {
                            if (colorFilerVal == 0) {
                                return R.drawable.capture_param_setting_color_tone_b;
                            } else if (colorFilerVal > 0) {
                                return R.drawable.capture_param_setting_color_tone_b_g;
                            } else {
                                return R.drawable.capture_param_setting_color_tone_b_m;
                            }
                        }
                    }
                }
                return 0;
            }
            case 16778437: {
                switch (val) {
                    case 0:
                        return R.drawable.capture_cinema_view_off;
                    case 1:
                        return R.drawable.capture_cinema_view_on;
                }
                return resId;
            }
        }

        // SparseArray.get returns null for an id with no table, so unknown properties give 0 here.
        SparseIntArray icons = iconMaps.get(propId);
        if (icons == null) {
            return 0;
        }

        return icons.get(val);
    }

    /**
     * Adjusts the quality code before the movieQualityMap lookup: 0x100 picks the fine entries,
     * 0x80 the crop entries, and 16777216 replaces the code in UHS mode. Only 3 and 5, or 0 and 7
     * with structure 16, change. For example, 5 with structure 16 gives 261 (4k_u_fine). 5 with
     * structure 8 on an eligible model gives 133 (4k_u_crop).
     */
    public final int getMovieQualityResId(int movieQuality, int movieStructure, boolean isUHSHSMode, boolean isMovieFilter) {
        if (movieQuality == 5 || movieQuality == 3) {
            if (isUHSHSMode) {
                // The UHS flag replaces the code instead of adding to it. 3 and 5 therefore both
                // land on 16777216, or on 16777472 with 0x100, or on 16777344 with 0x80.
                movieQuality = 16777216;
            }
            if (movieStructure == 16) {
                movieQuality |= 0x100;
            } else if (isMovieFilter || movieStructure == 8) {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null && camera.connected) {
                    int model;
                    // Structure 8 sets the crop bit except on the three model ids listed. On those
                    // models, or for other structures, only the movie-filter path can apply. None
                    // of this runs without a connected camera.
                    if (movieStructure == 8
                            && (model = camera.modelId) != -2147482591
                            && model != -2147482544
                            && model != -2147482541) {
                        movieQuality |= 0x80;
                    } else if (isMovieFilter) {
                        AsyncResult qualityOption = camera.movieQualityOptionProperty;
                        // With the movie filter on, a quality option of 1 sets the same fine bit
                        // that structure 16 gives.
                        if (qualityOption != null && qualityOption.getResult() != null && (Integer) camera.movieQualityOptionProperty.getResult() == 1) {
                            movieQuality |= 0x100;
                        }
                    }
                }
            }
        } else if ((movieQuality == 7 || movieQuality == 0) && movieStructure == 16) {
            // Codes 0 and 7 have fine entries (256 and 263) but no crop or UHS entries, so only
            // structure 16 changes them.
            movieQuality |= 0x100;
        }
        return movieQualityMap.get(movieQuality);
    }

    /**
     * Turns a major structure code and an area into a movieStructureMap key. 3 → 768, 1 → an
     * area-dependent key, and 7 with area 1 → 23. Any other pair uses major as is, so 4 → 4 and 7
     * with area 0 → 7.
     */
    public final int getMovieStructureResId(int major, int area) {
        int key = major;
        // LGOP
        if (key == 3) {
            key = 768;
            // Intra frame
        } else if (key == 1) {
            // Shift binds tighter than |, so this is (area << 4) | 0x100. Area 0 gives 256, area 1
            // gives 272, and area 2 gives 32 | 256 = 288.
            key = area << 4 | 0x100;
            // RAW light
        } else if (key == 7 && area == 1) {
            key = 23;
        }

        return movieStructureMap.get(key);
    }

    /**
     * Major and area come from version.structure and version.structureVariant. Returns 0 without a camera;
     * otherwise version must not be null.
     */
    public final int getStructureResIdFromSetting(FirmwareVersion version) {
        // When the camera has a movie compression result, the pair goes through
        // getMovieStructureResId. Otherwise only two pairs are remapped and any other major is the
        // key. Major 3 therefore gives 768 with a compression result but plain 3 without one.
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null) {
            return 0;
        }

        int major = version.structure;
        int area = version.structureVariant;
        AsyncResult compression = camera.movieCompressionProperty;
        if (compression != null && compression.getResult() != null) {
            return getMovieStructureResId(major, area);
        }
        // Without a compression result, major 3 with area 1 maps to 19 instead of 768, and 7 with
        // area 1 maps to 23 as in the other path.
        if (major == 3 && area == 1) {
            major = 19;
        } else if (major == 7 && area == 1) {
            major = 23;
        }

        return movieStructureMap.get(major);
    }

    /**
     * Returns the label for a property value, or null. The switch handles rule-based formats,
     * camera-dependent labels, and ids that reuse another id's rules by calling this method again.
     * Everything else, including unflagged compensation values, goes to textMaps. A property with
     * no table returns null.
     */
    public final String getDisplayText(int propId, int val) {
        int textId = 0;
        switch (propId) {
            case 8202:
                return formatShutterSpeed(val, false);
            case 8203:
                return formatFlashCount(val, false);
            case 1031:
            case 268436487:
                // Values flagged with 0x40000000 use a separate step scale
                if ((val & 0x40000000) != 0) {
                    // XOR clears the flag bit and leaves a one-byte code: 0x40000003 → 3 → +1.
                    // Positive codes 3, 5, 8, 11, 13, 16, 19, 21, 24 give +1 to +9. Negatives are
                    // 256 minus those codes, so 253 → −1 and 232 = 256 − 24 → −9. Unlisted flagged
                    // codes return null and never reach textMaps.
                    switch (val ^ 0x40000000) {
                        case 0:
                            return "\u00b10";
                        case 3:
                            return "+1";
                        case 5:
                            return "+2";
                        case 8:
                            return "+3";
                        case 11:
                            return "+4";
                        case 13:
                            return "+5";
                        case 16:
                            return "+6";
                        case 19:
                            return "+7";
                        case 21:
                            return "+8";
                        case 24:
                            return "+9";
                        case 232:
                            return "-9";
                        case 235:
                            return "-8";
                        case 237:
                            return "-7";
                        case 240:
                            return "-6";
                        case 243:
                            return "-5";
                        case 245:
                            return "-4";
                        case 248:
                            return "-3";
                        case 251:
                            return "-2";
                        case 253:
                            return "-1";
                        default:
                            return null;
                    }
                }
                // Unflagged values break out to the textMaps lookup at the end. 1031 uses the
                // detailed table and 268436487 the coarser one.
                break;
            case 1155:
            case 268436611:
                // A seven-point scale centred on 4: 1 → −3, 4 → ±0, 7 → +3. Other values give
                // null.
                switch (val) {
                    case 1:
                        return "-3";
                    case 2:
                        return "-2";
                    case 3:
                        return "-1";
                    case 4:
                        return "\u00b10";
                    case 5:
                        return "+1";
                    case 6:
                        return "+2";
                    case 7:
                        return "+3";
                    default:
                        return null;
                }
            // Same six ids and value codes as the flash mode icons in getIconResId. 7, and codes
            // above 9, give null.
            case 8195:
            case 8230:
            case 8232:
            case 8234:
            case 8235:
            case 8238: {
                switch (val) {
                    case 0:
                        textId = R.string.str_capture_flash_mode_ettl2;
                        break;
                    case 1:
                        textId = R.string.str_capture_flash_mode_manual;
                        break;
                    case 2:
                        textId = R.string.str_capture_flash_mode_multi;
                        break;
                    case 3:
                        textId = R.string.str_capture_flash_mode_ttl;
                        break;
                    case 4:
                        textId = R.string.str_capture_flash_mode_ext_a;
                        break;
                    case 5:
                        textId = R.string.str_capture_flash_mode_ext_m;
                        break;
                    case 6:
                        textId = R.string.str_capture_flash_mode_csp;
                        break;
                    case 8:
                        textId = R.string.str_capture_flash_mode_group;
                        break;
                    case 9:
                        textId = R.string.str_capture_flash_mode_off;
                        break;
                }
                if (textId != 0) {
                    Context context = CCApp.getInstance();
                    if (context != null && context.getResources() != null) {
                        return context.getResources().getString(textId);
                    }
                }
                return null;
            }
            case 8206:
                return formatFlashOutputLevel(val, false);
            case 8228:
                return Integer.toString(val);
            case 16778347:
                if (EOSCore.instance.camera != null) {
                    // Delegates to EOSCamera.getValueText only while a camera object exists.
                    return EOSCamera.getValueText(val);
                }
                return null;
            case 268443653:
                return formatFocalLength(val, true);
            case 268443655:
            case 268443669:
            case 268443687:
            case 268443689:
            case 268443692:
            case 268443695:
                // These ids reuse the rules for 268436487, both the flagged scale and the coarser
                // table.
                return getDisplayText(268436487, val);
            case 268443662:
                return formatFlashOutputLevel(val, true);
            case 8210:
            case 268443666: {
                // Codes 3–5 and anything above 8 have no label here and return null. Every label
                // passes through the resource lookup below.
                switch (val) {
                    case 0:
                        textId = R.string.str_capture_flash_group_all;
                        break;
                    // Value 1 reads as ratio A:B when remote option is 3 and channel type is 0,
                    // the same test getFlashLabel uses for its caption. Otherwise it reads as the
                    // A/B group label.
                    case 1: {
                        EOSCamera camera = EOSCore.instance.camera;
                        if (camera == null || !camera.connected) {
                            return null;
                        }
                        AsyncResult remoteOption = camera.remoteOptionProperty;
                        AsyncResult remoteChannelType = camera.remoteChannelTypeProperty;
                        if (remoteOption != null
                                && remoteOption.getResult() != null
                                && (Integer) remoteOption.getResult() == 3
                                && remoteChannelType != null
                                && remoteChannelType.getResult() != null
                                && (Integer) remoteChannelType.getResult() == 0) {
                            textId = R.string.str_capture_flash_ratio_ab;
                        } else {
                            textId = R.string.str_capture_flash_group_ab;
                        }
                        break;
                    }
                    // Value 2 follows getIconResId: remote group 0 means AB:C, other groups ABC,
                    // and remote option 2 the wireless wording. A missing camera or group result
                    // gives null.
                    case 2: {
                        EOSCamera camera = EOSCore.instance.camera;
                        if (camera == null || !camera.connected) {
                            return null;
                        }
                        AsyncResult remoteGroup = camera.remoteGroupProperty;
                        if (remoteGroup == null || remoteGroup.getResult() == null) {
                            return null;
                        }
                        if ((Integer) remoteGroup.getResult() == 0) {
                            AsyncResult remoteOption = camera.remoteOptionProperty;
                            if (remoteOption != null && remoteOption.getResult() != null && 2 == (Integer) remoteOption.getResult()) {
                                textId = R.string.str_capture_flash_group_ab_c_wireless;
                            } else {
                                textId = R.string.str_capture_flash_group_ab_c;
                            }
                        } else {
                            AsyncResult remoteOption = camera.remoteOptionProperty;
                            if (remoteOption != null && remoteOption.getResult() != null && 2 == (Integer) remoteOption.getResult()) {
                                textId = R.string.str_capture_flash_group_abc_wireless;
                            } else {
                                textId = R.string.str_capture_flash_group_abc;
                            }
                        }
                        break;
                    }
                    case 6:
                        textId = R.string.str_capture_flash_group_only_a;
                        break;
                    case 7:
                        textId = R.string.str_capture_flash_group_only_b;
                        break;
                    case 8:
                        // Value 8 shows the common disabled text, the same string 8242 uses for 0.
                        textId = R.string.str_camera_common_disable_kiri;
                        break;
                }
                if (textId != 0) {
                    Context context = CCApp.getInstance();
                    if (context != null && context.getResources() != null) {
                        return context.getResources().getString(textId);
                    }
                }
                return null;
            }
            case 8197:
                return formatFocalLength(val, false);
            case 8198: {
                // Produces an unsigned amount with a ± prefix. The 1031 label "+1 1/3" for 0x0B
                // becomes "±1 1/3", and "0" for 0x00 becomes "±0". A null label is returned as
                // null.
                String text = getDisplayText(1031, val);
                if (text != null && text.length() > 0) {
                    if (text.startsWith("+") || text.startsWith("-")) {
                        text = text.substring(1);
                    }
                    text = StringConcat.concat("\u00b1", text);
                }
                return text;
            }
            case 8199:
            case 8213:
            case 8231:
            case 8233:
            case 8236:
            case 8239:
                // These flash compensation ids share the detailed 1031 labels, so 0xF8 → −1 and
                // 0x0B → +1 1/3.
                return getDisplayText(1031, val);
            case 8200: {
                switch (val) {
                    case 0:
                        textId = R.string.str_capture_flash_synchro_first;
                        break;
                    case 1:
                        textId = R.string.str_capture_flash_synchro_second;
                        break;
                    case 2:
                        textId = R.string.str_capture_flash_synchro_hispeed;
                        break;
                }
                if (textId != 0) {
                    Context context = CCApp.getInstance();
                    if (context != null && context.getResources() != null) {
                        return context.getResources().getString(textId);
                    }
                }
                return null;
            }
            case 8209: {
                switch (val) {
                    case 0:
                        textId = R.string.str_camera_common_disable;
                        break;
                    case 1:
                        textId = R.string.str_camera_common_enable;
                        break;
                }
                if (textId != 0) {
                    Context context = CCApp.getInstance();
                    if (context != null && context.getResources() != null) {
                        return context.getResources().getString(textId);
                    }
                }
                return null;
            }
            // 0 means automatic; any other value is shown as its number.
            case 8211:
                if (val == 0) {
                    return "AUTO";
                }
                return Integer.toString(val);
            case 8212:
                return formatFlashRatio(val, false);
            case 8214:
            case 8215:
            case 8216:
            case 8237:
            case 8240:
                // Flash output ids reuse the halving 1/n scale of formatShutterSpeed in full form,
                // so third steps also get labels.
                return formatShutterSpeed(val, false);
            case 8241: {
                String text = Integer.toString(val);
                Context context = CCApp.getInstance();
                // The frequency is the plain number, with a space and unit added only when a
                // context with resources exists.
                return (context == null || context.getResources() == null) ? text :
                        EventCodeMapper.concat(text, " ").append(context.getResources().getString(R.string.str_capture_flash_frequency_unit)).toString();
            }
            case 8242: {
                switch (val) {
                    case 0:
                        textId = R.string.str_camera_common_disable_kiri;
                        break;
                    case 1:
                        textId = R.string.str_camera_common_enable_iri;
                        break;
                }
                if (textId != 0) {
                    Context context = CCApp.getInstance();
                    if (context != null && context.getResources() != null) {
                        return context.getResources().getString(textId);
                    }
                }
                return null;
            }
            case 16778473:
            case 16778474:
            case 16778475:
            case 16778476:
            case 16778477:
            case 16778478:
            case 16778479:
            case 16778480:
            case 16778481:
            case 16778482:
            case 16778483:
            case 16778484:
            case 16778485:
            case 16778486:
            case 16778487:
            case 16778488:
                // Labels fall by 10% per step: 0 → 100%, 3 → 70%, 10 → 0%. Values outside 0–10
                // give null.
                switch (val) {
                    case 0:
                        return "100%";
                    case 1:
                        return "90%";
                    case 2:
                        return "80%";
                    case 3:
                        return "70%";
                    case 4:
                        return "60%";
                    case 5:
                        return "50%";
                    case 6:
                        return "40%";
                    case 7:
                        return "30%";
                    case 8:
                        return "20%";
                    case 9:
                        return "10%";
                    case 10:
                        return "0%";
                    default:
                        return null;
                }
            case 268443658:
            case 268443670:
            case 268443671:
            case 268443672:
            case 268443693:
            case 268443696:
                // These ids use the compact formatters, so the in-between shutter, ratio and count
                // steps come back shortened or as null.
                return formatShutterSpeed(val, true);
            case 268443659:
                return formatFlashCount(val, true);
            case 268443668:
                return formatFlashRatio(val, true);
            case 268443697:
                return Integer.toString(val);
        }

        // Generic fallback. Ids with no textMaps entry, such as 1151, return null.
        SparseArray<String> data = textMaps.get(propId);
        if (data != null) {
            return data.get(val);
        }
        return null;
    }

    /**
     * Builds the icon tables from scratch. A new iconMaps and new movie tables replace any earlier
     * ones, while textMaps and playRateMap are left alone. The static initializer calls it once
     * before INSTANCE is set.
     */
    public final void initIconMaps() {
        iconMaps = new SparseArray<>();

        // Small codes map directly to still AE icons. Some codes share an icon: 9 and 22 share
        // one, and 47, 48 and 49 share another.
        SparseIntArray aeMode = new SparseCountArray();
        aeMode.put(0, R.drawable.capture_aemode_program);
        aeMode.put(1, R.drawable.capture_aemode_tv);
        aeMode.put(2, R.drawable.capture_aemode_av);
        aeMode.put(3, R.drawable.capture_aemode_manual);
        aeMode.put(4, R.drawable.capture_aemode_bulb);
        aeMode.put(7, R.drawable.capture_aemode_custom1);
        aeMode.put(9, R.drawable.capture_aemode_sceneintelligentauto);
        aeMode.put(10, R.drawable.capture_aemode_nightportrait);
        aeMode.put(11, R.drawable.capture_aemode_sports);
        aeMode.put(12, R.drawable.capture_aemode_portrait);
        aeMode.put(13, R.drawable.capture_aemode_landscape);
        aeMode.put(14, R.drawable.capture_aemode_closeup);
        aeMode.put(15, R.drawable.capture_aemode_flashoff);
        aeMode.put(16, R.drawable.capture_aemode_custom2);
        aeMode.put(17, R.drawable.capture_aemode_custom3);
        aeMode.put(19, R.drawable.capture_aemode_creativeauto);
        aeMode.put(20, R.drawable.capture_aemode_movie);
        aeMode.put(22, R.drawable.capture_aemode_sceneintelligentauto);
        aeMode.put(23, R.drawable.capture_aemode_holdingnightview);
        aeMode.put(24, R.drawable.capture_aemode_autohdr);
        aeMode.put(26, R.drawable.capture_aemode_child);
        aeMode.put(27, R.drawable.capture_aemode_cooking);
        aeMode.put(28, R.drawable.capture_aemode_candlelight);
        aeMode.put(30, R.drawable.capture_aemode_graincybw);
        aeMode.put(31, R.drawable.capture_aemode_softfocus);
        aeMode.put(32, R.drawable.capture_aemode_toycamera);
        aeMode.put(33, R.drawable.capture_aemode_fisheye);
        aeMode.put(34, R.drawable.capture_aemode_waterpaint);
        aeMode.put(35, R.drawable.capture_aemode_diorama);
        aeMode.put(36, R.drawable.capture_aemode_hdr_standard);
        aeMode.put(37, R.drawable.capture_aemode_hdr_vivid);
        aeMode.put(38, R.drawable.capture_aemode_hdr_bold);
        aeMode.put(39, R.drawable.capture_aemode_hdr_embossed);
        aeMode.put(40, R.drawable.capture_aemode_movie_fantasy);
        aeMode.put(41, R.drawable.capture_aemode_movie_old);
        aeMode.put(42, R.drawable.capture_aemode_movie_memory);
        aeMode.put(43, R.drawable.capture_aemode_movie_directmono);
        aeMode.put(44, R.drawable.capture_aemode_movie_mini);
        aeMode.put(45, R.drawable.capture_aemode_panning_assist);
        aeMode.put(46, R.drawable.capture_aemode_group_photo);
        aeMode.put(47, R.drawable.capture_aemode_movie_hdr);
        aeMode.put(48, R.drawable.capture_aemode_movie_hdr);
        aeMode.put(49, R.drawable.capture_aemode_movie_hdr);
        aeMode.put(50, R.drawable.capture_aemode_selfportrait);
        aeMode.put(51, R.drawable.capture_aemode_plusmovieauto);
        aeMode.put(52, R.drawable.capture_aemode_smooth_skin);
        aeMode.put(54, R.drawable.capture_aemode_silent_shutter);
        aeMode.put(56, R.drawable.capture_aemode_artbold);
        aeMode.put(57, R.drawable.capture_aemode_fireworks);
        aeMode.put(55, R.drawable.capture_aemode_fv);
        aeMode.put(53, R.drawable.capture_aemode_panorama);
        aeMode.put(58, R.drawable.capture_aemode_star_portrait);
        aeMode.put(59, R.drawable.capture_aemode_star_nightscape);
        aeMode.put(60, R.drawable.capture_aemode_star_trails);
        aeMode.put(61, R.drawable.capture_aemode_star_timelapse);
        aeMode.put(62, R.drawable.capture_aemode_background_blur);
        aeMode.put(63, R.drawable.capture_aemode_video_blog);
        aeMode.put(65, R.drawable.capture_aemode_movie_is);
        aeMode.put(66, R.drawable.capture_aemode_movie_review);
        aeMode.put(67, R.drawable.capture_aemode_movie_smooth_skin);
        // Keys 536870912–536870915 are 0x20000000 plus 0 to 3. They pair with the slow/fast movie
        // icons.
        aeMode.put(536870912, R.drawable.capture_aemode_movie_slowfast);
        aeMode.put(536870913, R.drawable.capture_aemode_movie_slowfast_tv);
        aeMode.put(536870914, R.drawable.capture_aemode_movie_slowfast_av);
        aeMode.put(536870915, R.drawable.capture_aemode_movie_slowfast_m);
        // Keys −2147483647 to −2147483636 are 0x80000000 plus 1 to 12 as signed ints. The last one
        // is the code getIconResId replaces with the still icon on product type 7.
        aeMode.put(-2147483647, R.drawable.capture_aemode_creativeassist);
        aeMode.put(-2147483646, R.drawable.capture_aemode_plusmovieauto);
        aeMode.put(-2147483645, R.drawable.capture_aemode_fisheye);
        aeMode.put(-2147483644, R.drawable.capture_aemode_diorama);
        aeMode.put(-2147483643, R.drawable.capture_aemode_toycamera);
        aeMode.put(-2147483642, R.drawable.capture_aemode_softfocus);
        aeMode.put(-2147483641, R.drawable.capture_aemode_handhdr);
        aeMode.put(-2147483640, R.drawable.capture_aemode_waterpaint);
        aeMode.put(-2147483639, R.drawable.capture_aemode_artbold);
        aeMode.put(-2147483638, R.drawable.capture_aemode_graincybw);
        aeMode.put(-2147483637, R.drawable.capture_aemode_selfportrait);
        aeMode.put(-2147483636, R.drawable.capture_aemode_auto);

        // Only nine codes. getIconResId falls back to the still table above for any code missing
        // here.
        SparseIntArray movieAeMode = new SparseCountArray();
        movieAeMode.put(0, R.drawable.capture_aemode_movie);
        movieAeMode.put(1, R.drawable.capture_aemode_movie_tv);
        movieAeMode.put(2, R.drawable.capture_aemode_movie_av);
        movieAeMode.put(3, R.drawable.capture_aemode_movie_m);
        movieAeMode.put(4, R.drawable.capture_aemode_movie);
        movieAeMode.put(7, R.drawable.capture_aemode_movie_c1);
        movieAeMode.put(16, R.drawable.capture_aemode_movie_c2);
        movieAeMode.put(17, R.drawable.capture_aemode_movie_c3);
        movieAeMode.put(22, R.drawable.capture_aemode_movie_a_plus);

        SparseIntArray afMode = new SparseCountArray();
        afMode.put(0, R.drawable.capture_afmode_oneshot);
        afMode.put(1, R.drawable.capture_afmode_aiservo);
        afMode.put(2, R.drawable.capture_afmode_aifocus);
        afMode.put(3, R.drawable.capture_afmode_manual);
        // −1 is stored with 0, so it shows no icon.
        afMode.put(-1, 0);

        SparseIntArray meshMode = new SparseCountArray();
        meshMode.put(1, R.drawable.capture_mesmode_spot);
        meshMode.put(3, R.drawable.capture_mesmode_evaluative);
        meshMode.put(4, R.drawable.capture_mesmode_partial);
        meshMode.put(5, R.drawable.capture_mesmode_center_average);

        // AF area codes come in up to three forms: plain n, n | 0x40000000 for the set_ icons, and
        // n | 0x20000000 for the tracking icons. For example, 3 → multi, 1073741827 → set_multi,
        // 536870915 → multi_tracking. Codes 7 and 8 have no tracking form. For 15–18, the tracking
        // form reuses the no-tracking icon.
        SparseIntArray afAreaMode = new SparseCountArray();
        afAreaMode.put(1, R.drawable.capture_afmode_live);
        afAreaMode.put(1073741825, R.drawable.capture_set_afmode_live);
        afAreaMode.put(536870913, R.drawable.capture_afmode_live_tracking);
        afAreaMode.put(3, R.drawable.capture_afmode_multi);
        afAreaMode.put(1073741827, R.drawable.capture_set_afmode_multi);
        afAreaMode.put(536870915, R.drawable.capture_afmode_multi_tracking);
        afAreaMode.put(2, R.drawable.capture_afmode_face);
        afAreaMode.put(1073741826, R.drawable.capture_set_afmode_face);
        afAreaMode.put(0, R.drawable.capture_afmode_quick);
        afAreaMode.put(1073741824, R.drawable.capture_set_afmode_quick);
        afAreaMode.put(4, R.drawable.capture_afmode_multi);
        afAreaMode.put(1073741828, R.drawable.capture_set_afmode_multi);
        afAreaMode.put(536870916, R.drawable.capture_afmode_multi_tracking);
        afAreaMode.put(5, R.drawable.capture_afmode_expand_cross);
        afAreaMode.put(1073741829, R.drawable.capture_set_afmode_expand_cross);
        afAreaMode.put(536870917, R.drawable.capture_afmode_expand_cross_tracking);
        afAreaMode.put(6, R.drawable.capture_afmode_expand_around);
        afAreaMode.put(1073741830, R.drawable.capture_set_afmode_expand_around);
        afAreaMode.put(536870918, R.drawable.capture_afmode_expand_around_tracking);
        afAreaMode.put(7, R.drawable.capture_afmode_zone_horizontal);
        afAreaMode.put(1073741831, R.drawable.capture_set_afmode_zone_horizontal);
        afAreaMode.put(8, R.drawable.capture_afmode_zone_vertical);
        afAreaMode.put(1073741832, R.drawable.capture_set_afmode_zone_vertical);
        afAreaMode.put(10, R.drawable.capture_afmode_spot);
        afAreaMode.put(1073741834, R.drawable.capture_set_afmode_spot);
        afAreaMode.put(536870922, R.drawable.capture_afmode_spot_tracking);
        afAreaMode.put(11, R.drawable.capture_afmode_flexible_zone_1);
        afAreaMode.put(1073741835, R.drawable.capture_set_afmode_flexible_zone_1);
        afAreaMode.put(536870923, R.drawable.capture_afmode_flexible_zone_1_tracking);
        afAreaMode.put(12, R.drawable.capture_afmode_flexible_zone_2);
        afAreaMode.put(1073741836, R.drawable.capture_set_afmode_flexible_zone_2);
        afAreaMode.put(536870924, R.drawable.capture_afmode_flexible_zone_2_tracking);
        afAreaMode.put(13, R.drawable.capture_afmode_flexible_zone_3);
        afAreaMode.put(1073741837, R.drawable.capture_set_afmode_flexible_zone_3);
        afAreaMode.put(536870925, R.drawable.capture_afmode_flexible_zone_3_tracking);
        afAreaMode.put(14, R.drawable.capture_afmode_whole_area);
        afAreaMode.put(1073741838, R.drawable.capture_set_afmode_whole_area);
        afAreaMode.put(536870926, R.drawable.capture_afmode_whole_area_tracking);
        afAreaMode.put(15, R.drawable.capture_afmode_spot_no_tracking);
        afAreaMode.put(1073741839, R.drawable.capture_set_afmode_spot_no_tracking);
        afAreaMode.put(536870927, R.drawable.capture_afmode_spot_no_tracking);
        afAreaMode.put(16, R.drawable.capture_afmode_live_no_tracking);
        afAreaMode.put(1073741840, R.drawable.capture_set_afmode_live_no_tracking);
        afAreaMode.put(536870928, R.drawable.capture_afmode_live_no_tracking);
        afAreaMode.put(17, R.drawable.capture_afmode_expand_cross_no_tracking);
        afAreaMode.put(1073741841, R.drawable.capture_set_afmode_expand_cross_no_tracking);
        afAreaMode.put(536870929, R.drawable.capture_afmode_expand_cross_no_tracking);
        afAreaMode.put(18, R.drawable.capture_afmode_expand_around_no_tracking);
        afAreaMode.put(1073741842, R.drawable.capture_set_afmode_expand_around_no_tracking);
        afAreaMode.put(536870930, R.drawable.capture_afmode_expand_around_no_tracking);

        SparseIntArray driveMode = new SparseCountArray();
        driveMode.put(0, R.drawable.capture_drive_single);
        driveMode.put(1, R.drawable.capture_drive_continu);
        driveMode.put(4, R.drawable.capture_drive_conti_high);
        driveMode.put(5, R.drawable.capture_drive_continu);
        // Only drive code 5 has a 0x40000000 form, 1073741829, and it gets a different icon from
        // plain 5.
        driveMode.put(1073741829, R.drawable.capture_drive_conti_low);
        driveMode.put(6, R.drawable.capture_drive_silent_single);
        driveMode.put(7, R.drawable.capture_drive_self_custom);
        driveMode.put(16, R.drawable.capture_drive_self_10);
        driveMode.put(17, R.drawable.capture_drive_self_2);
        driveMode.put(18, R.drawable.capture_drive_conti_super_high_plus);
        driveMode.put(19, R.drawable.capture_drive_silent_single);
        driveMode.put(20, R.drawable.capture_drive_silent_conti);
        driveMode.put(21, R.drawable.capture_drive_silent_high_speed_continuous);
        driveMode.put(22, R.drawable.capture_drive_silent_low_speed_continuous);
        driveMode.put(23, R.drawable.capture_drive_self_dog);
        driveMode.put(24, R.drawable.capture_drive_conti_high_custom);
        // Key 0x20000000 in the drive table shows the self-timer-off icon.
        driveMode.put(536870912, R.drawable.capture_self_timer_off);

        SparseIntArray wbMode = new SparseCountArray();
        wbMode.put(0, R.drawable.capture_wbmode_auto);
        wbMode.put(23, R.drawable.capture_wbmode_awbwhite);
        wbMode.put(1, R.drawable.capture_wbmode_daylight);
        wbMode.put(2, R.drawable.capture_wbmode_cloudy);
        wbMode.put(3, R.drawable.capture_wbmode_tungsten);
        wbMode.put(4, R.drawable.capture_wbmode_fluorescent);
        wbMode.put(5, R.drawable.capture_wbmode_storbe);
        wbMode.put(8, R.drawable.capture_wbmode_shade);
        wbMode.put(9, R.drawable.capture_wbmode_color_temp);
        wbMode.put(14, R.drawable.capture_wbmode_fluorescent_h);
        wbMode.put(17, R.drawable.capture_wbmode_underwater);
        wbMode.put(6, R.drawable.capture_wbmode_manual1);
        wbMode.put(15, R.drawable.capture_wbmode_manual2);
        wbMode.put(16, R.drawable.capture_wbmode_manual3);
        wbMode.put(18, R.drawable.capture_wbmode_manual4);
        wbMode.put(19, R.drawable.capture_wbmode_manual5);
        wbMode.put(10, R.drawable.capture_wbmode_pcset1);
        wbMode.put(11, R.drawable.capture_wbmode_pcset2);
        wbMode.put(12, R.drawable.capture_wbmode_pcset3);
        wbMode.put(20, R.drawable.capture_wbmode_pcset4);
        wbMode.put(21, R.drawable.capture_wbmode_pcset5);
        wbMode.put(256, R.drawable.capture_wbmode_color_temp1);
        wbMode.put(24, R.drawable.capture_wbmode_color_temp2);
        wbMode.put(25, R.drawable.capture_wbmode_color_temp3);
        wbMode.put(26, R.drawable.capture_wbmode_color_temp4);

        SparseIntArray soundRecord = new SparseCountArray();
        soundRecord.put(1, R.drawable.capture_movie_soundrecord_off);
        soundRecord.put(2, R.drawable.capture_movie_soundrecord_auto);
        soundRecord.put(3, R.drawable.capture_movie_soundrecord_manual);
        soundRecord.put(4, R.drawable.capture_movie_soundrecord_linein);
        soundRecord.put(0, R.drawable.capture_movie_soundrecord_on);

        SparseIntArray windCut = new SparseCountArray();
        windCut.put(0, R.drawable.capture_movie_sound_windcut_off);
        windCut.put(1, R.drawable.capture_movie_sound_windcut);

        SparseIntArray attenuator = new SparseCountArray();
        attenuator.put(0, R.drawable.capture_movie_sound_attenuator_off);
        attenuator.put(1, R.drawable.capture_movie_sound_attenuator_on);
        attenuator.put(2, R.drawable.capture_movie_sound_attenuator_auto);

        SparseIntArray movieServoAF = new SparseCountArray();
        movieServoAF.put(0, R.drawable.capture_movie_servoaf_off);
        movieServoAF.put(1, R.drawable.capture_movie_servoaf_on);

        SparseIntArray strobe = new SparseCountArray();
        strobe.put(0, R.drawable.capture_strobe_auto);
        strobe.put(1, R.drawable.capture_strobe_on);
        strobe.put(2, R.drawable.capture_strobe_slow_synchro);
        strobe.put(3, R.drawable.capture_strobe_off);

        // Keys match the levels getIconResId computes: 1–5 on the fine scale, plus 6 on the coarse
        // one. 0x20000000 | level gives the power-supply forms. 536870913, level 1 on power
        // supply, reuses the plain empty icon. −1 and −5 are the codes passed through unchanged.
        SparseIntArray batteryLevel = new SparseCountArray();
        batteryLevel.put(1, R.drawable.capture_battery_4seg_0);
        batteryLevel.put(2, R.drawable.capture_battery_4seg_1);
        batteryLevel.put(3, R.drawable.capture_battery_4seg_2);
        batteryLevel.put(4, R.drawable.capture_battery_4seg_3);
        batteryLevel.put(5, R.drawable.capture_battery_4seg_4);
        batteryLevel.put(6, R.drawable.capture_battery_3seg_full);
        batteryLevel.put(536870913, R.drawable.capture_battery_4seg_0);
        batteryLevel.put(536870914, R.drawable.capture_battery_4seg_1_power_supply);
        batteryLevel.put(536870915, R.drawable.capture_battery_4seg_2_power_supply);
        batteryLevel.put(536870916, R.drawable.capture_battery_4seg_3_power_supply);
        batteryLevel.put(536870917, R.drawable.capture_battery_4seg_4_power_supply);
        batteryLevel.put(536870918, R.drawable.capture_battery_3seg_3_power_supply);
        batteryLevel.put(-1, R.drawable.capture_battery_ac);
        batteryLevel.put(-5, R.drawable.capture_battery_charge_stop);

        SparseIntArray temperatureStatus = new SparseCountArray();
        // Status 0 is stored as 0, so it shows nothing. Statuses 1 and 3 share the overheat icon.
        temperatureStatus.put(0, 0);
        temperatureStatus.put(1, R.drawable.capture_overheat);
        temperatureStatus.put(3, R.drawable.capture_overheat);
        temperatureStatus.put(5, R.drawable.capture_overcool);
        temperatureStatus.put(6, R.drawable.capture_temp_heat_yellow);

        SparseIntArray selfTimer = new SparseCountArray();
        selfTimer.put(0, R.drawable.capture_self_timer_off);
        selfTimer.put(2, R.drawable.capture_drive_self_2);
        selfTimer.put(10, R.drawable.capture_drive_self_10);

        SparseIntArray teleConverter = new SparseCountArray();
        // 10 is the key for the off icon. 20 and 40 are used as they are, while 320 and 640 are
        // reached when getIconResId multiplies 20 and 40 by 16 for zoom type 13.
        teleConverter.put(10, R.drawable.capture_digital_tele_con_off);
        teleConverter.put(20, R.drawable.capture_digital_tele_con_2_0);
        teleConverter.put(40, R.drawable.capture_digital_tele_con_4_0);
        teleConverter.put(320, R.drawable.capture_digital_tele_con_3_2);
        teleConverter.put(640, R.drawable.capture_digital_tele_con_6_4);

        SparseIntArray preRec = new SparseCountArray();
        preRec.put(0, R.drawable.capture_pre_rec_off);
        preRec.put(1, R.drawable.capture_pre_rec_on);

        SparseIntArray preRecInfo = new SparseCountArray();
        preRecInfo.put(3, R.drawable.capture_info_pre_rec_3);
        preRecInfo.put(5, R.drawable.capture_info_pre_rec_5);

        // getIconResId reads these tables directly for any id not in its switch. It also reads 8,
        // 1024, 16778277 and 1143 inside its special cases.
        iconMaps.put(1024, aeMode);
        iconMaps.put(16778277, movieAeMode);
        iconMaps.put(1027, meshMode);
        iconMaps.put(1028, afMode);
        iconMaps.put(1294, afAreaMode);
        iconMaps.put(1025, driveMode);
        iconMaps.put(262, wbMode);

        iconMaps.put(16778279, soundRecord);
        iconMaps.put(16778281, windCut);
        iconMaps.put(16778303, attenuator);
        iconMaps.put(16778302, movieServoAF);

        iconMaps.put(1537, strobe);

        iconMaps.put(8, batteryLevel);
        iconMaps.put(16778261, temperatureStatus);
        iconMaps.put(16778328, selfTimer);
        iconMaps.put(1143, teleConverter);
        iconMaps.put(16778360, preRec);
        iconMaps.put(16778361, preRecInfo);

        // Contains the base codes plus the forms getMovieQualityResId builds. 256, 259, 261 and
        // 263 are the 0x100 forms of 0, 3, 5 and 7, and 131 and 133 are the 0x80 forms of 3 and 5.
        // 16777216 is the UHS base, with 16777472 as its 0x100 form and 16777344 as its 0x80 form.
        SparseCountArray movieQuality = new SparseCountArray();
        movieQuality.put(0, R.drawable.capture_movie_quality_fhd);
        movieQuality.put(256, R.drawable.capture_movie_quality_fhd_fine);
        movieQuality.put(1, R.drawable.capture_movie_quality_hd);
        movieQuality.put(2, R.drawable.capture_movie_quality_vga);
        movieQuality.put(3, R.drawable.capture_movie_quality_4k_d);
        movieQuality.put(5, R.drawable.capture_movie_quality_4k_u);
        movieQuality.put(131, R.drawable.capture_movie_quality_4k_d_crop);
        movieQuality.put(133, R.drawable.capture_movie_quality_4k_u_crop);
        movieQuality.put(259, R.drawable.capture_movie_quality_4k_d_fine);
        movieQuality.put(261, R.drawable.capture_movie_quality_4k_u_fine);
        movieQuality.put(8, R.drawable.capture_movie_quality_8k_d);
        movieQuality.put(9, R.drawable.capture_movie_quality_8k_u);
        movieQuality.put(10, R.drawable.capture_movie_quality_raw);
        movieQuality.put(11, R.drawable.capture_movie_quality_sraw);
        movieQuality.put(13, R.drawable.capture_movie_quality_opengate_mp4);
        movieQuality.put(14, R.drawable.capture_movie_quality_opengate_raw);
        movieQuality.put(16777216, R.drawable.capture_movie_quality_4k);
        movieQuality.put(16777472, R.drawable.capture_movie_quality_4k_fine);
        movieQuality.put(16777344, R.drawable.capture_movie_quality_4k_crop);
        movieQuality.put(7, R.drawable.capture_movie_quality_2k_d);
        movieQuality.put(263, R.drawable.capture_movie_quality_2k_d_fine);
        movieQualityMap = movieQuality;

        // Holds plain codes together with the derived keys: 19 and 23 from the area-1 remaps, 768
        // for code 3, and 256, 272 and 288 for code 1 with area 0, 1 and 2.
        SparseCountArray movieStructure = new SparseCountArray();
        movieStructure.put(1, R.drawable.capture_movie_structure_alli);
        // Code 2 is stored with 0, so it shows no icon.
        movieStructure.put(2, 0);
        movieStructure.put(3, R.drawable.capture_movie_structure_ipb);
        movieStructure.put(19, R.drawable.capture_movie_structure_ipblight);
        movieStructure.put(4, R.drawable.capture_movie_structure_mjpeg);
        movieStructure.put(7, R.drawable.capture_movie_structure_raw);
        movieStructure.put(23, R.drawable.capture_movie_structure_raw_light);
        movieStructure.put(768, R.drawable.capture_movie_structure_lgop);
        movieStructure.put(256, R.drawable.capture_movie_structure_intra);
        movieStructure.put(272, R.drawable.capture_movie_structure_intra_light);
        movieStructure.put(288, R.drawable.capture_movie_structure_intra_high);
        movieStructureMap = movieStructure;

        SparseCountArray movieFileType = new SparseCountArray();
        movieFileType.put(0, R.drawable.capture_movie_filetype_mov);
        movieFileType.put(1, R.drawable.capture_movie_filetype_mp4);
        movieFiletypeMap = movieFileType;

        SparseCountArray movieFrame = new SparseCountArray();
        // Frame codes 0 and 1 are stored with 0, so they show no icon; codes 2 to 13 have icons.
        movieFrame.put(0, 0);
        movieFrame.put(1, 0);
        movieFrame.put(2, R.drawable.capture_movie_frame_23_98p);
        movieFrame.put(3, R.drawable.capture_movie_frame_24_00p);
        movieFrame.put(4, R.drawable.capture_movie_frame_25_00p);
        movieFrame.put(5, R.drawable.capture_movie_frame_29_97p);
        movieFrame.put(6, R.drawable.capture_movie_frame_50_00p);
        movieFrame.put(7, R.drawable.capture_movie_frame_59_94p);
        movieFrame.put(8, R.drawable.capture_movie_frame_100_0p);
        movieFrame.put(9, R.drawable.capture_movie_frame_119_9p);
        movieFrame.put(10, R.drawable.capture_movie_frame_150_0p);
        movieFrame.put(11, R.drawable.capture_movie_frame_179_8p);
        movieFrame.put(12, R.drawable.capture_movie_frame_200_0p);
        movieFrame.put(13, R.drawable.capture_movie_frame_239_8p);
        movieFrameMap = movieFrame;

        // Keys skip counts with no icon, such as 4, 7–11, 13, 14, 27 and 29. The steps widen above
        // 60: 72, 75, 90, 96 and so on up to 180.
        SparseCountArray slowFastFrame = new SparseCountArray();
        slowFastFrame.put(1, R.drawable.capture_movie_frame_slowfast_1p);
        slowFastFrame.put(2, R.drawable.capture_movie_frame_slowfast_2p);
        slowFastFrame.put(3, R.drawable.capture_movie_frame_slowfast_3p);
        slowFastFrame.put(5, R.drawable.capture_movie_frame_slowfast_5p);
        slowFastFrame.put(6, R.drawable.capture_movie_frame_slowfast_6p);
        slowFastFrame.put(12, R.drawable.capture_movie_frame_slowfast_12p);
        slowFastFrame.put(15, R.drawable.capture_movie_frame_slowfast_15p);
        slowFastFrame.put(16, R.drawable.capture_movie_frame_slowfast_16p);
        slowFastFrame.put(17, R.drawable.capture_movie_frame_slowfast_17p);
        slowFastFrame.put(18, R.drawable.capture_movie_frame_slowfast_18p);
        slowFastFrame.put(19, R.drawable.capture_movie_frame_slowfast_19p);
        slowFastFrame.put(20, R.drawable.capture_movie_frame_slowfast_20p);
        slowFastFrame.put(21, R.drawable.capture_movie_frame_slowfast_21p);
        slowFastFrame.put(22, R.drawable.capture_movie_frame_slowfast_22p);
        slowFastFrame.put(23, R.drawable.capture_movie_frame_slowfast_23p);
        slowFastFrame.put(24, R.drawable.capture_movie_frame_slowfast_24p);
        slowFastFrame.put(25, R.drawable.capture_movie_frame_slowfast_25p);
        slowFastFrame.put(26, R.drawable.capture_movie_frame_slowfast_26p);
        slowFastFrame.put(28, R.drawable.capture_movie_frame_slowfast_28p);
        slowFastFrame.put(30, R.drawable.capture_movie_frame_slowfast_30p);
        slowFastFrame.put(32, R.drawable.capture_movie_frame_slowfast_32p);
        slowFastFrame.put(34, R.drawable.capture_movie_frame_slowfast_34p);
        slowFastFrame.put(36, R.drawable.capture_movie_frame_slowfast_36p);
        slowFastFrame.put(38, R.drawable.capture_movie_frame_slowfast_38p);
        slowFastFrame.put(40, R.drawable.capture_movie_frame_slowfast_40p);
        slowFastFrame.put(42, R.drawable.capture_movie_frame_slowfast_42p);
        slowFastFrame.put(44, R.drawable.capture_movie_frame_slowfast_44p);
        slowFastFrame.put(46, R.drawable.capture_movie_frame_slowfast_46p);
        slowFastFrame.put(48, R.drawable.capture_movie_frame_slowfast_48p);
        slowFastFrame.put(50, R.drawable.capture_movie_frame_slowfast_50p);
        slowFastFrame.put(52, R.drawable.capture_movie_frame_slowfast_52p);
        slowFastFrame.put(54, R.drawable.capture_movie_frame_slowfast_54p);
        slowFastFrame.put(56, R.drawable.capture_movie_frame_slowfast_56p);
        slowFastFrame.put(58, R.drawable.capture_movie_frame_slowfast_58p);
        slowFastFrame.put(60, R.drawable.capture_movie_frame_slowfast_60p);
        slowFastFrame.put(72, R.drawable.capture_movie_frame_slowfast_72p);
        slowFastFrame.put(75, R.drawable.capture_movie_frame_slowfast_75p);
        slowFastFrame.put(90, R.drawable.capture_movie_frame_slowfast_90p);
        slowFastFrame.put(96, R.drawable.capture_movie_frame_slowfast_96p);
        slowFastFrame.put(100, R.drawable.capture_movie_frame_slowfast_100p);
        slowFastFrame.put(120, R.drawable.capture_movie_frame_slowfast_120p);
        slowFastFrame.put(125, R.drawable.capture_movie_frame_slowfast_125p);
        slowFastFrame.put(144, R.drawable.capture_movie_frame_slowfast_144p);
        slowFastFrame.put(150, R.drawable.capture_movie_frame_slowfast_150p);
        slowFastFrame.put(168, R.drawable.capture_movie_frame_slowfast_168p);
        slowFastFrame.put(175, R.drawable.capture_movie_frame_slowfast_175p);
        slowFastFrame.put(180, R.drawable.capture_movie_frame_slowfast_180p);
        slowFastFrameMap = slowFastFrame;
    }
}
