/*
 * Read and write contract for parsed image properties, built from getter and setter overloads that
 * share a name. ALIPLExifData implements it.
 */
package com.fenrovex.ALIPL;

import android.graphics.Rect;

import java.util.Date;

/**
 * Image properties (thumbnail and Exif information) extracted by the parser.
 */
public interface IALIPLExifData {
    /**
     * These are the values used by ModelType. An ALIPLExifData starts at 0 (MODELTYPE_UNKNOWN),
     * and ModelType(int) does not restrict values to this 0 to 5 range.
     */
    public static final int MODELTYPE_UNKNOWN = 0;
    public static final int MODELTYPE_CANON_DS = 1;
    public static final int MODELTYPE_CANON_DV = 2;
    public static final int MODELTYPE_CANON_DC = 3;
    public static final int MODELTYPE_CANON_DC_LEO = 4;
    public static final int MODELTYPE_UNKNOWN_CANON = 5;

    int ThmOffset();

    void ThmOffset(int val);

    int ThmSize();

    void ThmSize(int val);

    short ThmHeight();

    void ThmHeight(short val);

    short ThmWidth();

    void ThmWidth(short val);

    boolean IsRotationInfo();

    void IsRotationInfo(boolean val);

    int RotationAngle();

    void RotationAngle(int val);

    boolean IsCaptureDate();

    void IsCaptureDate(boolean val);

    Date CaptureDate();

    /**
     * This setter is spelled CaptureData, so it does not overload CaptureDate, and implementations
     * must provide both names.
     */
    void CaptureData(Date val);

    boolean IsValidData();

    void IsValidData(boolean val);

    boolean IsThmWide();

    void IsThmWide(boolean val);

    void ThmViewArea(Rect val);

    Rect ThmViewArea();

    double MovieTime();

    void MovieTime(double val);

    short ImgHeight();

    void ImgHeight(short val);

    short ImgWidth();

    void ImgWidth(short val);

    boolean IsGeoTag();

    void IsGeoTag(boolean val);

    boolean IsMovieDigest();

    void IsMovieDigest(boolean val);

    int ModelType();

    void ModelType(int val);
}
