/*
 * Builds NMEA text from an Android Location. buildSentences first copies the raw values into the
 * fields through readLocation. It then formats a GPGGA and a GPRMC sentence with UTC time,
 * hemisphere letters and degree-minute coordinates from formatCoordinate. It appends each
 * sentence's XOR checksum and stores both lines in nmeaText along with the location. toString
 * prints the copied fields with a GMT timestamp.
 */
package app.gpslog2;

import android.location.Location;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import util.AudioLevelMapper;

public final class GpsSentence {
    public float accuracy;
    public float bearing;
    public double altitude;
    public Location location;
    public double latitude;
    public double longitude;
    /**
     * Empty until buildSentences runs; afterwards it holds both sentences, each ending in CRLF.
     */
    public String nmeaText = "";
    public float speed;
    public long time;

    // Converts decimal degrees to the NMEA degrees-and-minutes form: ddmm.mmmmm for a latitude
    // (degreeDigits 2), dddmm.mmmmm for a longitude (3).
    public static String formatCoordinate(Double d, int degreeDigits) {
        Object[] objArr = new Object[ 1];
        // intValue truncates toward zero, so callers pass the absolute value; the remaining
        // fraction times 60 gives the minutes.
        double intValue = (double) d.intValue();
        objArr[0] = Double.valueOf((d - intValue) * 60.0d);
        String format = String.format(Locale.US, "%7.5f", objArr);
        // Minutes below 10 have one digit before the dot and get a leading zero: 35.1 gives
        // 6.00000, padded to 06.00000, for 3506.00000, while 35.5 gives 3530.00000.
        if (format.indexOf(".") < 2) {
            format = "0".concat(format);
        }
        // The degrees are zero-padded to their digits, so a longitude of 2.0 gives "002".
        return String.format(Locale.US, "%0" + degreeDigits + ".0f", intValue) + format;
    }

    // Builds the GPGGA and GPRMC sentences with their checksums.
    public final void buildSentences(Location location) {
        readLocation(location);
        Time time = new Time("UTC");
        time.set(location.getTime());
        // Time of day as hhmmss.000; the date below is ddmmyy, with month + 1 because Time counts
        // months from 0, and year % 100 keeping two digits.
        String format = String.format(Locale.US, "%02d%02d%02d.000", new Object[]{Integer.valueOf(time.hour), Integer.valueOf(time.minute), Integer.valueOf(time.second)});
        String format2 = String.format(Locale.US, "%02d%02d%02d", new Object[]{Integer.valueOf(time.monthDay), Integer.valueOf(time.month + 1), Integer.valueOf(time.year % 100)});
        double latitude = location.getLatitude();
        String latitudeRef = "N";
        // A negative value is made positive and sets S or W, because formatCoordinate expects a
        // non-negative value.
        if (latitude < 0.0d) {
            latitudeRef = "S";
            latitude *= -1.0d;
        }
        String formatCoordinate = formatCoordinate(Double.valueOf(latitude), 2);
        double longitude = location.getLongitude();
        String longitudeRef = "E";
        if (longitude < 0.0d) {
            longitudeRef = "W";
            longitude *= -1.0d;
        }
        String formatCoordinate2 = formatCoordinate(Double.valueOf(longitude), 3);
        String format3;
        if (location.hasAltitude()) {
            format3 = String.format(Locale.US, "%3.1f", new Object[]{Double.valueOf(location.getAltitude())});
        } else {
            // Without an altitude the GGA field holds 0, and a missing speed or bearing leaves its
            // RMC field empty.
            format3 = "0";
        }
        String speed = "";
        String bearing = "";

        if (location.hasSpeed()) {
            // Converts m/s to knots: 10 m/s × 3600 / 1852 ≈ 19.4.
            speed = String.format(Locale.US, "%3.1f", Float.valueOf(location.getSpeed() * 3600.0f / 1852.0f));
        }
        if (location.hasBearing()) {
            bearing = String.format(Locale.US, "%3.1f", Float.valueOf(location.getBearing()));
        }
        // GGA carries fix quality 1, six satellites and dilution 0 as fixed values; its time is
        // filled in by the outer format call.
        String format4 = String.format(AudioLevelMapper.appendToString(new StringBuilder("GPGGA,%s,").append(formatCoordinate) .append(",").append(latitudeRef).append(",").append(formatCoordinate2).append(",").append(longitudeRef).append(",1,6,0,"), format3, ",M,0,M,,"), new Object[]{format});
        String format5 = String.format("GPRMC,%s,A," + formatCoordinate + "," + latitudeRef + "," + formatCoordinate2 + "," + longitudeRef + "," + speed + "," + bearing + ",%s,0,A", format, format2);

        // The checksum is the XOR of every byte of the sentence body; the $ and * are added
        // afterwards, so they stay out of it.
        byte[] bytes = format4.getBytes();
        byte b = bytes[0];
        for (int i = 1; i < bytes.length; i++) {
            b ^= bytes[i];
        }

        byte[] bytes2 = format5.getBytes();
        byte b2 = bytes2[0];
        for (int i2 = 1; i2 < bytes2.length; i2++) {
            b2 ^= bytes2[i2];
        }
        this.nmeaText = String.format("$" + format4 + "*%02X\r\n$" + format5 + "*%02X\r\n", new Object[]{Byte.valueOf(b), Byte.valueOf(b2)});
        this.location = location;
    }

    public final void readLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.altitude = location.getAltitude();
        this.time = location.getTime();
        this.accuracy = location.getAccuracy();
        this.speed = location.getSpeed();
        this.bearing = location.getBearing();
    }

    @Override
    public final String toString() {
        Object[] objArr = new Object[8];
        Date date = new Date(this.time);
        // toString prints the time in GMT with a numeric zone, next to the raw millisecond value.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String format = simpleDateFormat.format(date);
        objArr[0] = Double.valueOf(this.latitude);
        objArr[1] = Double.valueOf(this.longitude);
        objArr[2] = Double.valueOf(this.altitude);
        objArr[3] = format;
        objArr[4] = Long.valueOf(this.time);
        objArr[5] = Float.valueOf(this.accuracy);
        objArr[6] = Float.valueOf(this.speed);
        objArr[7] = Float.valueOf(this.bearing);
        return String.format("lat:%f, lon:%f, alti:%f, time:%s(%d), acc:%f, speed:%f, bear:%f", objArr);
    }
}
