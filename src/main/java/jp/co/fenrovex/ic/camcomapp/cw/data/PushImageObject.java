/*
 * Holds what is known of one item the camera pushed: an id, a data type, a geotag flag, its
 * original width and height, its capture time and the URI it was registered under. Each field
 * starts at Java's default (0, false, 0.0 or null) until its setter runs, and the setters store
 * values as given, with no range or null checks.
 */
package jp.co.fenrovex.ic.camcomapp.cw.data;

import android.net.Uri;

/**
 * One image or movie that the camera pushed to the phone, in the order received.
 */
public class PushImageObject {

    private int mId;
    private int mDataType;
    private boolean mGeotag;
    private int mOriginalWidth;
    private int mOriginalHeight;
    private double mCaptureTime;
    private Uri mRegisteredUri;

    public void setId(int id) {
        mId = id;
    }

    public int getDataType() {
        return mDataType;
    }

    public void setDataType(int dataType) {
        mDataType = dataType;
    }

    public boolean isGeotag() {
        return mGeotag;
    }

    public void setGeotag(boolean geotag) {
        mGeotag = geotag;
    }

    public int getOriginalWidth() {
        return mOriginalWidth;
    }

    public void setOriginalWidth(int originalWidth) {
        mOriginalWidth = originalWidth;
    }

    public int getOriginalHeight() {
        return mOriginalHeight;
    }

    public void setOriginalHeight(int originalHeight) {
        mOriginalHeight = originalHeight;
    }

    public double getCaptureTime() {
        return mCaptureTime;
    }

    public void setCaptureTime(double captureTime) {
        mCaptureTime = captureTime;
    }

    public void setRegisteredUri(Uri uri) {
        mRegisteredUri = uri;
    }
}
