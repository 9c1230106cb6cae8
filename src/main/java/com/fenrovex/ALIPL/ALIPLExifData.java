/*
 * Holds the image properties that ALIPLParse allocates, passes to the native
 * GetImagePropertiesForALIPL call, and returns through an IALIPLExifData array. Each value is one
 * field with a getter and setter overload of the same name. Boolean flags such as IsRotationInfo
 * and IsCaptureDate sit beside the values they qualify. MovieTime is the only setter that changes
 * its input: it rounds to two decimals.
 */
package com.fenrovex.ALIPL;

import android.graphics.Rect;

import java.math.BigDecimal;
import java.util.Date;

class ALIPLExifData implements IALIPLExifData {
    // Exif Data(Thumbnail)
    private int m_thmOffset;
    /**
     * Thumbnail offset and size are stored as plain ints. Nothing here checks them against the
     * source length.
     */
    private int m_thmSize;
    private short m_thmHeight;
    private short m_thmWidth;
    /**
     * RotationAngle and the capture date each have a flag. A value stays at its constructor
     * default (0 or null) unless a setter runs, so read the flag before trusting the value.
     */
    private boolean m_bRotationInfo;
    private int m_rotationAngle;
    private boolean m_bCaptureDate;
    private Date m_Capture;
    private boolean m_bValidData;
    private boolean m_bThmWide;
    // for ALIPL add
    private Rect m_ThumbViewArea;
    private double m_movieTime;
    private short m_imgHeight;
    private short m_imgWidth;
    private boolean m_bGeoTag;
    private boolean m_bMovieDigest;
    /**
     * The constructor does not set this field, so it starts at Java's default 0, which matches
     * MODELTYPE_UNKNOWN.
     */
    private int m_modelType;

    public ALIPLExifData() {
        // Exif Data(Thumbnail)
        m_thmOffset = 0;
        m_thmSize = 0;
        m_thmHeight = 0;
        m_thmWidth = 0;
        m_bRotationInfo = false;
        m_rotationAngle = 0;
        m_bCaptureDate = false;
        m_Capture = null;
        m_bValidData = false;
        m_bThmWide = false;
        // for ALIPL add
        m_ThumbViewArea = null;
        m_movieTime = 0.0;
        m_imgHeight = 0;
        m_imgWidth = 0;
        m_bGeoTag = false;
        m_bMovieDigest = false;
    }

    @Override
    public int ThmOffset() {
        return m_thmOffset;
    }

    @Override
    public void ThmOffset(int val) {
        this.m_thmOffset = val;
    }

    @Override
    public int ThmSize() {
        return m_thmSize;
    }

    @Override
    public void ThmSize(int val) {
        this.m_thmSize = val;
    }

    @Override
    public short ThmHeight() {
        return m_thmHeight;
    }

    @Override
    public void ThmHeight(short val) {
        this.m_thmHeight = val;
    }

    @Override
    public short ThmWidth() {
        return m_thmWidth;
    }

    @Override
    public void ThmWidth(short val) {
        this.m_thmWidth = val;
    }

    @Override
    public boolean IsRotationInfo() {
        return m_bRotationInfo;
    }

    @Override
    public void IsRotationInfo(boolean val) {
        this.m_bRotationInfo = val;
    }

    @Override
    public int RotationAngle() {
        return m_rotationAngle;
    }

    @Override
    public void RotationAngle(int val) {
        this.m_rotationAngle = val;
    }

    @Override
    public boolean IsCaptureDate() {
        return m_bCaptureDate;
    }

    @Override
    public void IsCaptureDate(boolean val) {
        this.m_bCaptureDate = val;
    }

    @SuppressWarnings("Deprecation")
    @Override
    public Date CaptureDate() {
        return m_Capture;
    }

    /**
     * The interface names this setter CaptureData, while the getter is CaptureDate. Both read and
     * write m_Capture.
     */
    @Override
    public void CaptureData(Date val) {
        this.m_Capture = val;
    }

    /**
     * Extra overload that is not part of the interface. It takes milliseconds since the epoch, as
     * java.util.Date(long) does, and always allocates a new Date.
     */
    public void CaptureDate(long val) {
        this.m_Capture = new Date(val);
    }

    @Override
    public boolean IsValidData() {
        return m_bValidData;
    }

    @Override
    public void IsValidData(boolean val) {
        this.m_bValidData = val;
    }

    @Override
    public boolean IsThmWide() {
        return m_bThmWide;
    }

    @Override
    public void IsThmWide(boolean val) {
        this.m_bThmWide = val;
    }

    @Override
    public void ThmViewArea(Rect val) {
        this.m_ThumbViewArea = val;
    }

    /**
     * Rect stores the edges as given. For example, (0, 10, 160, 100) describes a 160 by 90 area.
     */
    public void ThmViewArea(int left, int top, int right, int bottom) {
        this.m_ThumbViewArea = new Rect(left, top, right, bottom);
    }

    @Override
    public Rect ThmViewArea() {
        return m_ThumbViewArea;
    }

    @Override
    public double MovieTime() {
        return m_movieTime;
    }

    @Override
    public void MovieTime(double val) {
        // Going through String.valueOf uses the shortest decimal form of the double. So 1.005
        // rounds to 1.01 here, where new BigDecimal(1.005) would give 1.00. NaN or infinite input
        // makes this constructor throw NumberFormatException.
        BigDecimal bg = new BigDecimal(String.valueOf(val));
        // Rounds half-up to two places, with ties moving away from zero. For example, 12.345
        // becomes 12.35 and -12.345 becomes -12.35.
        m_movieTime = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public short ImgHeight() {
        return m_imgHeight;
    }

    @Override
    public void ImgHeight(short val) {
        this.m_imgHeight = val;
    }

    @Override
    public short ImgWidth() {
        return m_imgWidth;
    }

    @Override
    public void ImgWidth(short val) {
        this.m_imgWidth = val;
    }

    @Override
    public boolean IsGeoTag() {
        return m_bGeoTag;
    }

    @Override
    public void IsGeoTag(boolean val) {
        this.m_bGeoTag = val;
    }

    @Override
    public boolean IsMovieDigest() {
        return m_bMovieDigest;
    }

    @Override
    public void IsMovieDigest(boolean val) {
        this.m_bMovieDigest = val;
    }

    @Override
    public int ModelType() {
        return m_modelType;
    }

    @Override
    public void ModelType(int val) {
        this.m_modelType = val;
    }

}
