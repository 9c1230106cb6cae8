package jp.co.fenrovex.ic.cameraconnect.gps;

import android.location.Location;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.common.CCLog;

/**
 * This class stores the GeoTag information which is used to assign GeoTag to camera images.
 *
 */

public class CCGpsLogData {

    /* Keys for key-value storage. */
    public static String keyNmea =          "nmea";
    public static String keyLatitude =      "latitude";
    public static String keyLongitude =     "longitude";
    public static String keyAltitude =      "altitude";
    public static String keyTime =          "time";
    public static String keyAccuracy =      "accuracy";
    public static String keySpeed =         "speed";
    public static String keyBearing =       "bearing";

    private Location mLocation;
    private String mNmea = "";
    private double mLatitude;
    private double mLongitude;
    private double mAltitude;
    private long mTime;
    private float mAccuracy;
    private float mSpeed;
    private float mBearing;
    private long mCameraDiffTime;
    private boolean mDiffTimeStatus = false;
    private int mGpsTargetCount;

    private static volatile CCGpsLogData mInstance = null;

    /**
     * Save the NMEA string of GPS Data.
     * @param nmea NMEA format string.
     */
    public void setNmea(String nmea) {
        // The setters change only their own field; mLocation stays as set by the last init call,
        // and the other setters leave mNmea untouched.
        mNmea = nmea;
    }

    /**
     * Save the latitude of GPS Data.
     * @param latitude Latitude as degrees.
     */
    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    /**
     * Save the longitude of GPS Data.
     * @param longitude Longitude in degrees.
     */
    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /**
     * Save the altitude of GPS Data.
     * @param altitude Altitude in meters.
     */
    public void setAltitude(double altitude) {
        mAltitude = altitude;
    }

    /**
     * Save the time of GPS Data.
     *
     * Time of location fix, in milliseconds since January 1, 1970 (UTC)
     *
     * @param time milliseconds since January 1, 1970 (UTC)
     */
    public void setTime(long time) {
        mTime = time;
    }

    /**
     * Save the accuracy of GPS Data.
     * @param accuracy Accuracy in meters.
     */
    public void setAccuracy(float accuracy) {
        mAccuracy = accuracy;
    }

    /**
     * Save the speed of GPS Data.
     * @param speed Speed in meters/second.
     */
    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    /**
     * Save the bearing of GPS Data.
     * @param bearing Bearing in degrees.
     */
    public void setBearing(float bearing) {
        mBearing = bearing;
    }

    /**
     * Get value of the NMEA.
     * @return NMEA format string.
     */
    public String getNmea() {
        return mNmea;
    }
    /**
     * Get value of the latitude of GPS Data.
     * @return Latitude as degrees.
     */
    public double getLatitude() {
        return mLatitude;
    }
    /**
     * Get value of the longitude of GPS Data.
     * @return Longitude in degrees.
     */
    public double getLongitude() {
        return mLongitude;
    }
    /**
     * Get value of the altitude of GPS Data.
     * @return Altitude in meters.
     */
    public double getAltitude() {
        return mAltitude;
    }
    /**
     * Get value of the time of GPS Data.
     *
     * @return milliseconds since January 1, 1970 (UTC)
     */
    public long getTime() {
        return mTime;
    }
    /**
     * Get value of the accuracy of GPS Data.
     * @return Accuracy in meters.
     */
    public float getAccuracy() {
        return mAccuracy;
    }
    /**
     * Get value of the speed of GPS Data.
     * @return Speed in meters/second.
     */
    public float getSpeed() {
        return mSpeed;
    }
    /**
     * Get value of the bearing of GPS Data.
     * @return Bearing in degrees.
     */
    public float getBearing() {
        return mBearing;
    }
    /**
     * Get location data.
     * @return GPS data included in the android location data type.
     */
    public Location getLocation() {
        return mLocation;
    }
    /**
     * Set whether the time difference between camera time and phone time is one day or more.
     *
     * @param status
     *      true : The difference is one day or more.
     *      false : The difference is less than one day.
     */
    private void setDiffTimeStatus(boolean status) {
        mDiffTimeStatus = status;
    }

    /**
     * Initiate GPS Data.
     * @param location Location data from Android location interface,
     *        include latitude, longitude, altitude, time, accuracy,
     *        speed and bearing.
     */
    private void initLocationData(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mAltitude = location.getAltitude();
        mTime = location.getTime();
        mAccuracy = location.getAccuracy();
        mSpeed = location.getSpeed();
        mBearing = location.getBearing();
    }

    /**
     * Initiate GPS data form location data.
     * @param location Location data from Android location interface.
     */
    public void initFromLocation(Location location) {
        // mNmea and mLocation are both taken from the same fix, so they describe the same position
        // and time.
        initLocationData(location);
        mNmea = createStringForNMEAFormat(location);
        mLocation = location;
    }

    /**
     * Initiate GPS data from NMEA format string.
     *
     * @param nmeaData NMEA format string.
     */
    public void initFromNmeaData(String nmeaData) {
        // nmeaData must hold a GGA line followed by an RMC line, separated by newlines, as built
        // by createStringForNMEAFormat.
        mNmea = nmeaData;
        mLocation = this.createLocationFromNmeaData(nmeaData);
        initLocationData(mLocation);
    }

    /**
     * get date string.
     * @param time time in milliseconds since January 1, 1970 (UTC).
     * @return date String, for example: "2017-06-30 15:59:10 +0000"
     */
    public static String getDateString(long time) {
        Date date = new Date(time);
        // A new formatter on each call, since SimpleDateFormat instances are not thread-safe; the
        // GMT zone makes the output independent of the device zone, so it ends in +0000.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat.format(date);
    }
    /**
     * @return String description of current GPS data.
     */
    @Override
    public String toString() {
        String tmpTime = getDateString(mTime);

        String info = String.format("lat:%f, lon:%f, alti:%f, time:%s(%d), acc:%f, speed:%f, bear:%f",
                mLatitude, mLongitude, mAltitude, tmpTime, mTime, mAccuracy, mSpeed, mBearing);
        return info;
    }

    /**
     * Save the difference time between camera time and phone time.
     *
     * @param cameraTime Camera time information.
     * @return true if update successful.
     */
    public boolean saveCameraDiffTime(String cameraTime) {
        CCLog.out(CCLog.TAG.GPS, "saveCameraDiffTime");

        boolean rtnSaveCameraDiffTime = false;

        // Clear the time difference status.
        setDiffTimeStatus(false);

        // Any short or non-numeric input ends here with false; the status stays cleared and
        // mCameraDiffTime keeps its previous value.
        try {
            // Fixed offsets expect a layout like yyyy?MM?dd?HH?mm?ss; the separator characters are
            // not checked.
            String myYear = cameraTime.substring(0, 4);
            String myMonth = cameraTime.substring(5, 7);
            String myDay = cameraTime.substring(8, 10);
            String myHour = cameraTime.substring(11, 13);
            String myMin = cameraTime.substring(14, 16);
            String mySec = cameraTime.substring(17, 19);

            // The camera clock is read as UTC.
            Time myCameraTime = makeUtcTime(
                    Integer.parseInt(myYear),
                    Integer.parseInt(myMonth),
                    Integer.parseInt(myDay),
                    Integer.parseInt(myHour),
                    Integer.parseInt(myMin),
                    Integer.parseInt(mySec)
            );

            long mCurrentTime = System.currentTimeMillis();
            long myPhoneTime = myCameraTime.toMillis(false);
            // Positive when the camera clock is ahead of the phone, in milliseconds; a camera 10 s
            // ahead gives 10000.
            mCameraDiffTime = myPhoneTime - mCurrentTime;

            CCLog.out(CCLog.TAG.GPS, "saveCameraDiffTime myCameraTime = " + myPhoneTime);
            CCLog.out(CCLog.TAG.GPS, "saveCameraDiffTime myPhoneTime = " + mCurrentTime);
            CCLog.out(CCLog.TAG.GPS, "saveCameraDiffTime mCameraDiffTime = " + mCameraDiffTime);

            long diffTime = mCameraDiffTime;
            if (diffTime < 0) {
                diffTime = diffTime * -1;
            }
            int operator = -1;
            // The -1 factor makes diffTimeSecond zero or negative, so a gap of a day or more
            // appears as diffTimeDay <= -1. E.g. 90000000 ms -> -90000 s -> -1 day; 80000000 ms ->
            // -80000 s -> 0, under a day.
            long diffTimeSecond = diffTime / 1000 * operator;
            long diffTimeDay = diffTimeSecond / (24 * 3600);
            if (diffTimeDay <= operator || diffTimeDay >= 1) {
                // Difference of 1 day or more.
                setDiffTimeStatus(true);
            }
            rtnSaveCameraDiffTime = true;
        } catch (Exception e) {
            e.printStackTrace();
            CCLog.out(CCLog.TAG.GPS, "saveCameraDiffTime " + e.getMessage());
        }
        return rtnSaveCameraDiffTime;
    }

    /**
     *  Create date (coordinated universal time)
     *
     * @param year year
     * @param month month
     * @param day day
     * @param hour hour
     * @param minute minute
     * @param second second
     * @return coordinated universal time
     */
    private Time makeUtcTime(final int year, final int month,
                             final int day, final int hour, final int minute, final int second) {
        CCLog.out(CCLog.TAG.GPS, "makeUtcTime");

        Time time = new Time("UTC");
        // android.text.format.Time counts months from 0, so the 1-based calendar month is shifted
        // down.
        time.set(second, minute, hour, day, month - 1, year);

        return time;
    }

    /**
     *  Create a string in NMEA format
     *
     *  NMEA format:
     *      <type>,<info1>,<info2>,<info3>,<info4>...*<checksum>
     *
     * @param location current gps data from the Android location interface.
     * @return NMEA sentence in String format.
     */
    private String createStringForNMEAFormat(Location location) {
        final String noSpeedData = "";
        final String noBearingData = "";

        // The sentences carry UTC time and date, independent of the device time zone.
        Time time = new Time(Time.TIMEZONE_UTC);
        time.set(location.getTime());

        String timeStr = String.format(Locale.US, "%02d%02d%02d.000", time.hour, time.minute, time.second);
        // ddmmyy: Time months are 0-based, and year % 100 keeps two digits.
        String dateStr = String.format(Locale.US, "%02d%02d%02d", time.monthDay, (time.month + 1), (time.year % 100));

        String latStr, latNS, lonStr, lonEW;
        Double lat = location.getLatitude();
        Double lon = location.getLongitude();

        // NMEA carries unsigned coordinates; the sign moves into the N/S and E/W fields.
        if (lat < 0) {
            lat *= -1.0;
            latNS = "S";
        } else {
            latNS = "N";
        }

        // Latitude degrees take two digits.
        latStr = (lat < 10 ? "0" : "") + getStringForNMEAformat(lat);

        if (lon < 0) {
            lon *= -1.0;
            lonEW = "W";
        } else {
            lonEW = "E";
        }

        // Longitude degrees take three digits.
        lonStr = (lon < 10 ? "00" : lon < 100 ? "0" : "") + getStringForNMEAformat(lon);

        // Without altitude the GGA field is 0; missing speed or bearing leaves the RMC field
        // empty.
        String altitudeStr = "0";
        String speed = noSpeedData;
        String bearing = noBearingData;

        if (location.hasAltitude()) {
            // Locale.US keeps '.' as the decimal separator; a ',' from another locale would split
            // the field.
            altitudeStr = String.format(Locale.US, "%3.1f", location.getAltitude());
        }

        if (location.hasSpeed()) {
            speed = String.format(Locale.US, "%3.1f", location.getSpeed() * 3600f / 1852f);
        }

        if (location.hasBearing()) {
            bearing = String.format(Locale.US, "%3.1f", location.getBearing());
        }

        // GGA: time, latitude, N/S, longitude, E/W, fix quality, satellites,
        //      dilution, altitude, M, geoid separation, M, (empty), (empty)

        String gga0 = "GPGGA";
        String gga1 = timeStr;
        String gga2 = latStr + ",";
        String gga3 = latNS + ",";
        String gga4 = lonStr + ",";
        String gga5 = lonEW + ",";
        // Fix quality 1, 6 satellites, dilution 0 and geoid separation 0 are fixed values, not
        // taken from the location.
        String gga6 = "1" + ",";
        String gga7 = "6" + ",";
        String gga8 = "0" + ",";
        String gga9 = altitudeStr + ",";
        String gga10 = "M" + ",";
        String gga11 = "0" + ",";
        String gga12 = "M" + ",";
        String gga13 = "" + ",";
        String gga14 = "";

        String nmeaGga = String.format(gga0 + "," + gga1 + "," + gga2
                + gga3 + gga4 + gga5 + gga6 + gga7 + gga8 + gga9 + gga10 + gga11
                + gga12 + gga13 + gga14);

        // RMC: time, status (A = active), latitude, N/S, longitude, E/W,
        //      speed, bearing, date, "0", "A"
        // *hh = checksum

        String rmc0 = "GPRMC";
        String rmc1 = timeStr;
        String rmc2 = "A" + ",";
        String rmc3 = latStr + ",";
        String rmc4 = latNS + ",";
        String rmc5 = lonStr + ",";
        String rmc6 = lonEW + ",";
        String rmc7 = speed + ",";
        String rmc8 = bearing + ",";
        String rmc9 = dateStr + ",";
        String rmc10 = "0" + ",";
        String rmc11 = "A";
        String nmeaRmc = String.format(rmc0 + "," + rmc1 + "," + rmc2
                + rmc3 + rmc4 + rmc5 + rmc6 + rmc7 + rmc8 + rmc9 + rmc10 + rmc11);

        // The checksum is the XOR of every byte of the sentence body; '$' and '*' are added only
        // in the return, so they stay out of it.
        byte[] gga_c = nmeaGga.getBytes();
        byte checksum_byte = gga_c[0];
        for (int i = 1; i < gga_c.length; i++) {
            checksum_byte ^= gga_c[i];
        }

        byte[] rmc_c = nmeaRmc.getBytes();
        byte ckKbyte = rmc_c[0];
        for (int i = 1; i < rmc_c.length; i++) {
            ckKbyte ^= rmc_c[i];
        }

        // Output is the GGA line then the RMC line, each ending in CRLF;
        // createLocationFromNmeaData relies on this order.
        return String.format("$" + nmeaGga + "*%02X\r\n$" + nmeaRmc + "*%02X\r\n",
                checksum_byte, ckKbyte);
    }

    /**
     * Converts positive decimal degrees to degrees followed by minutes, e.g. 35.125 ->
     * "3507.50000". Callers pass the absolute value.
     */
    private String getStringForNMEAformat(Double d) {
        double degree = d.intValue();
        double minute = (d - degree) * 60;
        String minuteString = String.format(Locale.US, "%7.5f", minute);
        String addZero = "";

        // A dot at index 1 means single-digit minutes; the zero gives minutes two integer digits,
        // e.g. "7.50000" -> "07.50000".
        if (minuteString.indexOf(".") < 2) {
            addZero = "0";
        }

        minuteString = addZero + minuteString;

        String outString = String.format(Locale.US, "%1.0f", degree) + minuteString;
        return outString;
    }

    /**
     *  Convert decimal degree to NMEA format
     *
     * @param d The degree in decimal format for conversion
     * @return The degree in NMEA format
     */
    private double convertLocationDegreesToNmea(final double d) {
        double s = 1.0;

        if (d > 0) {
            s = 1.0;
        } else if (d < 0) {
            s = -1.0;
        } else {
            s = 0;
        }

        final double abs = Math.abs(d);
        final double min = Math.floor(abs);
        final double sec = abs - min;

        return s * ((min * 100.0) + (sec * 60));
    }

    /**
     *  Create location information from NMEA format string.
     *
     * @param nmeaData NMEA format string.
     * @return location information, or null if the date cannot be parsed.
     */
    private Location createLocationFromNmeaData(String nmeaData) {
        // Row 1 is the GGA sentence and row 2 the RMC sentence; each row keeps its trailing '\r',
        // which falls after the fields read here.
        String[] nmeaRows = nmeaData.split("\n");
        String row1 = nmeaRows[0];
        String row2 = nmeaRows[1];

        String[] cols = row2.split(",");
        // RMC field 9 is the date as ddmmyy; the two-digit year is read as 20yy.
        String year = "20" + cols[9].substring(4, 6);
        String month = cols[9].substring(2, 4);
        String day = cols[9].substring(0, 2);

        // RMC field 1 is hhmmss; the fractional seconds are dropped.
        String hour = cols[1].substring(0, 2);
        String min = cols[1].substring(2, 4);
        String sec = cols[1].substring(4, 6);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        String dateStr = year + "-" + month + "-" + day + " " + hour + ":" + min + ":" + sec;
        Date date = null;
        Double latitude = 0.0;
        Double longitudee = 0.0;

        // An unparseable date returns null before any location is built.
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        String sLatitude = cols[3];
        String sLongitude = cols[5];

        // Empty coordinate fields leave latitude and longitude at 0.0.
        if ((sLatitude.length() > 0) && (sLongitude.length() > 0)) {
            int tempLatitude = 0;
            double tempLatitudeFraction = 0.0;

            // Latitude is ddmm.mmmm: two degree digits then minutes, so "3507.50000" gives 35 +
            // 7.5 / 60 = 35.125.
            tempLatitude = Integer.parseInt(sLatitude.substring(0, 2));
            tempLatitudeFraction = Double.parseDouble(sLatitude.substring(2));
            latitude = tempLatitude + (tempLatitudeFraction / 60);

            if (cols[4].equals("S")) {
                latitude *= -1;
            }

            // Longitude uses three degree digits, dddmm.mmmm.
            tempLatitude = Integer.parseInt(sLongitude.substring(0, 3));
            tempLatitudeFraction = Double.parseDouble(sLongitude.substring(3));
            longitudee = tempLatitude + (tempLatitudeFraction / 60);

            if (cols[6].equals("W")) {
                longitudee *= -1;
            }
        }

        double altitude = 0.0;

        if (!cols[8].equals("")) {
            altitude = Double.parseDouble(cols[8]);
        }

        // The altitude is taken from the GGA row.
        cols = row1.split(",");
        altitude = Double.parseDouble(cols[9]);

        if (nmeaData == null) {
            return null;
        }

        Location location = new Location("");

        location.setAltitude(altitude);
        location.setLongitude(longitudee);
        location.setLatitude(latitude);
        location.setTime(date.getTime());

        return location;
    }

}
