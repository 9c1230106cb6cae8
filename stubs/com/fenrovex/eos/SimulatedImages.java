package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Part of the stand-in for the camera behind the native library EDSDKCore: draws the pictures of
 * the simulated camera (its stored images, their thumbnails and the live-view frames) with
 * android.graphics and writes them as JPEG, with the EXIF data that the camera records.
 */
final class SimulatedImages {
    static final int THUMB_WIDTH = 160;
    static final int THUMB_HEIGHT = 120;

    private SimulatedImages() {
    }

    /** One scene: a background in the given hue with a disc whose place follows the frame number. */
    static Bitmap drawScene(int width, int height, float hue, int frame) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.HSVToColor(new float[] {hue % 360f, 0.45f, 0.85f}));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.HSVToColor(new float[] {(hue + 180f) % 360f, 0.8f, 0.6f}));
        float radius = Math.min(width, height) / 5f;
        float x = radius + (frame * 8) % Math.max(1, (int) (width - 2 * radius));
        canvas.drawCircle(x, height / 2f, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, height - height / 10f, width, height, paint);
        return bitmap;
    }

    static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /** The thumbnail of a stored image: its JPEG scaled down to the thumbnail size. */
    static byte[] thumbnailOf(byte[] jpeg) {
        Bitmap full = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Bitmap thumb = Bitmap.createScaledBitmap(full, THUMB_WIDTH, THUMB_HEIGHT, true);
        return toJpeg(thumb, 85);
    }

    /** Scales a JPEG so that its long side is at most longSide; a smaller image keeps its size. */
    static byte[] resize(byte[] jpeg, int longSide) {
        Bitmap full = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int width = full.getWidth();
        int height = full.getHeight();
        int longest = Math.max(width, height);
        if (longest <= longSide) {
            return jpeg;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(full, width * longSide / longest, height * longSide / longest, true);
        return toJpeg(scaled, 90);
    }

    /**
     * A stored image: the scene as JPEG with the EXIF tags that the camera writes when it shoots
     * (model, time, size and the exposure settings in force).
     */
    static byte[] shootJpeg(File workDir, int width, int height, float hue, String model, Date shotAt,
                            double fNumber, double exposureSeconds, int iso) throws IOException {
        File file = File.createTempFile("shot", ".jpg", workDir);
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(toJpeg(drawScene(width, height, hue, 0), 90));
            }
            ExifInterface exif = new ExifInterface(file.getPath());
            SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            exif.setAttribute(ExifInterface.TAG_MAKE, "Simulated");
            exif.setAttribute(ExifInterface.TAG_MODEL, model);
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, format.format(shotAt));
            exif.setAttribute(ExifInterface.TAG_DATETIME, format.format(shotAt));
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            exif.setAttribute(ExifInterface.TAG_F_NUMBER, String.valueOf(fNumber));
            exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, String.valueOf(exposureSeconds));
            exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, String.valueOf(iso));
            exif.saveAttributes();
            return readFile(file);
        } finally {
            file.delete();
        }
    }

    /** Writes the GPS position of an NMEA RMC sentence into the image's EXIF; other input leaves it. */
    static byte[] withGps(File workDir, byte[] jpeg, String nmea) throws IOException {
        double[] position = parseRmc(nmea);
        if (position == null) {
            return jpeg;
        }
        File file = File.createTempFile("gps", ".jpg", workDir);
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
            }
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, rational(position[0]));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, position[0] < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, rational(position[1]));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, position[1] < 0 ? "W" : "E");
            exif.saveAttributes();
            return readFile(file);
        } finally {
            file.delete();
        }
    }

    /** Latitude and longitude of a $xxRMC sentence, or null when it holds no valid fix. */
    static double[] parseRmc(String nmea) {
        if (nmea == null) {
            return null;
        }
        for (String sentence : nmea.split("[\\r\\n]+")) {
            String[] fields = sentence.split(",");
            if (fields.length < 7 || !fields[0].endsWith("RMC") || !"A".equals(fields[2])) {
                continue;
            }
            try {
                double latitude = degrees(fields[3], 2) * ("S".equals(fields[4]) ? -1 : 1);
                double longitude = degrees(fields[5], 3) * ("W".equals(fields[6]) ? -1 : 1);
                return new double[] {latitude, longitude};
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Degrees as the EXIF rationals degrees, minutes and seconds, e.g. 35/1,30/1,0/1000. */
    private static String rational(double value) {
        double abs = Math.abs(value);
        int degrees = (int) abs;
        int minutes = (int) ((abs - degrees) * 60);
        long seconds = Math.round(((abs - degrees) * 60 - minutes) * 60 * 1000);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }

    private static double degrees(String value, int degreeDigits) {
        return Integer.parseInt(value.substring(0, degreeDigits)) + Double.parseDouble(value.substring(degreeDigits)) / 60.0;
    }

    /** Removes the GPS tags from a JPEG file in place. */
    static void removeGps(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        for (String tag : new String[] {ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
                ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
                ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP}) {
            exif.setAttribute(tag, null);
        }
        exif.saveAttributes();
    }

    static byte[] readFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        return data;
    }
}
