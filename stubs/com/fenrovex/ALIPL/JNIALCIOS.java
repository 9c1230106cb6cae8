package com.fenrovex.ALIPL;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the JNI binding of the native image-property library ALCIOS, which can't be had
 * here: it reads what the library reads (EXIF thumbnail, rotation, capture date, size, GPS and the
 * exposure settings as display text) with android.media.ExifInterface, and removes the GPS tags
 * of a file. Results are ALCIOSError codes.
 */
class JNIALCIOS {
    private boolean started;

    int StarJNIALCIOS() {
        started = true;
        return ALCIOSError.OK;
    }

    int EndJNIALCIOS() {
        if (!started) {
            return ALCIOSError.PROCEDURE_WRONG;
        }
        started = false;
        return ALCIOSError.OK;
    }

    /** Reads the image at path, or the bytes of src when path is null, into exifData. */
    int GetImagePropertiesForALIPL(String path, byte[] src, long fileSize, ALIPLExifData exifData) {
        if (!started) {
            return ALCIOSError.PROCEDURE_WRONG;
        }
        ExifInterface exif = open(path, src);
        if (exif == null) {
            return ALCIOSError.FILE_UNKNOWN;
        }
        long[] thumbRange = exif.getThumbnailRange();
        if (thumbRange != null) {
            exifData.ThmOffset((int) thumbRange[0]);
            exifData.ThmSize((int) thumbRange[1]);
            byte[] thumbnail = exif.getThumbnail();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, bounds);
            exifData.ThmWidth((short) bounds.outWidth);
            exifData.ThmHeight((short) bounds.outHeight);
            exifData.IsThmWide(bounds.outWidth * 3 > bounds.outHeight * 4);
            exifData.ThmViewArea(new Rect(0, 0, bounds.outWidth, bounds.outHeight));
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        exifData.IsRotationInfo(orientation != ExifInterface.ORIENTATION_UNDEFINED);
        exifData.RotationAngle(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
        Date captured = parseDate(exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
        if (captured == null) {
            captured = parseDate(exif.getAttribute(ExifInterface.TAG_DATETIME));
        }
        exifData.IsCaptureDate(captured != null);
        if (captured != null) {
            exifData.CaptureData(captured);
        }
        exifData.ImgWidth((short) exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
        exifData.ImgHeight((short) exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
        exifData.IsGeoTag(exif.getLatLong(new float[2]));
        exifData.IsValidData(true);
        return ALCIOSError.OK;
    }

    /** The exposure settings of the image in src as the text that the camera shows. */
    int GetPropertyStringsForALIPL(byte[] src, ALIPLPropStData propStData) {
        if (!started) {
            return ALCIOSError.PROCEDURE_WRONG;
        }
        ExifInterface exif = open(null, src);
        if (exif == null) {
            return ALCIOSError.FILE_UNKNOWN;
        }
        double fNumber = exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, 0);
        propStData.AvApertureValue(fNumber > 0 ? String.format(Locale.US, fNumber >= 10 ? "F%.0f" : "F%.1f", fNumber) : "");
        double exposure = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0);
        String tv = "";
        if (exposure >= 1) {
            tv = Math.round(exposure) + "\"";
        } else if (exposure > 0) {
            tv = "1/" + Math.round(1 / exposure);
        }
        propStData.TvShutterSpeed(tv);
        String iso = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
        propStData.ISOSpeed(iso == null ? "" : iso);
        double bias = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_BIAS_VALUE, 0);
        propStData.ExposureCompensation(bias == 0 ? "0" : String.format(Locale.US, "%+.1f", bias));
        return ALCIOSError.OK;
    }

    int DeleteGPSInfoForALIPL(String path) {
        if (!started) {
            return ALCIOSError.PROCEDURE_WRONG;
        }
        if (path == null || !new File(path).isFile()) {
            return ALCIOSError.INVALID_PARAMETER;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            for (String tag : new String[] {ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
                    ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
                    ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
                    ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP}) {
                exif.setAttribute(tag, null);
            }
            exif.saveAttributes();
            return ALCIOSError.OK;
        } catch (IOException e) {
            return ALCIOSError.FILE_UNKNOWN;
        }
    }

    private static ExifInterface open(String path, byte[] src) {
        try {
            if (path != null) {
                return new ExifInterface(path);
            }
            if (src == null || src.length == 0) {
                return null;
            }
            try (InputStream in = new ByteArrayInputStream(src)) {
                return new ExifInterface(in);
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
