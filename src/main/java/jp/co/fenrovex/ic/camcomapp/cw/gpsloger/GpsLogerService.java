/*
 * Records device location fixes as pairs of NMEA GGA and RMC sentences appended to numbered .LOG
 * files, inside a bound and started Android service. onStartCommand reads the distance and GPS
 * extras into the inner GpsLocationManager and calls start(), which registers a battery receiver,
 * writes a cached last-known fix, and registers one-shot and continuous listeners per provider.
 * Every fix goes through updateLocation, which picks or rolls the file, and then writeNmeaFormat,
 * which appends the sentences; the first successful write promotes the service to the foreground.
 * Any message sent to the Messenger closes the current file, records the newest file number, and
 * reseeds from the cached fix. Static flags hold start, notification, battery and provider state
 * across the service and its listeners.
 */
package jp.co.fenrovex.ic.camcomapp.cw.gpsloger;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import androidx.core.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsInfoSendFunction;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.share.util.DestinationFlag;

/**
 * Static fields are shared by every instance and by the listener and receiver callbacks; start()
 * resets most of them, so state from an earlier run never carries into a new one.
 */
public class GpsLogerService extends Service {

    /** ログタグ */
    private final static String TAG = "GpsLogerService";

    /** デバッグログ出力フラグ */
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    /**
     * Extra key read from the ACTION_BATTERY_CHANGED intent; a missing extra reads as 0, which
     * counts as low battery.
     */
    private static final String BATTERY_LEVEL = "level";
    /**
     * A level at or below this value is treated as too low for logging.
     */
    private static final int BATTERY_10 = 10;
    /**
     * Two separate notification ids keep nm.cancel(ENDLOG_BATTERY_ID) in start() from removing the
     * foreground notification, and keep stopForeground(true) from removing the battery
     * notification.
     */
    private static final int FORGROUND_ID = 1;
    private static final int ENDLOG_BATTERY_ID = 2;

    /**
     * Set true once updateLocation has chosen a new file name and false when closeLogFile
     * finishes, so it is true only while a log file is in use.
     */
    private static boolean isStarted = false;
    public static final String PUTEXTRA_DISTANCE = "DISTANCE";
    public static final String PUTEXTRA_GPS = "GPS";
    /**
     * Limits setStartForeground and flashedLogingFile to the first successful write after each
     * start().
     */
    private static boolean isNotification = false;
    private static GpsEventNotifier gpsEvent = GpsEventNotifier.getInstance();

    /**
     * バッテリー残量レシーバー登録フラグ
     */
    private static boolean isBattery = false;
    /**
     * Raised when the battery first falls to the threshold during logging; onDestroy reads it to
     * post the end-of-log notification, then clears it.
     */
    private static boolean isShowBatteryNotify = false;
    /**
     * Last level seen above the threshold; 0 means no such reading since start(), so a low first
     * reading only marks the battery status and does not stop the service. Example: 50 is seen,
     * then 10 arrives, and the stop path runs.
     */
    private static int mBatteryLevel = 0;

    /**
     * GPSが切替える場合のフラグ（onProviderDisabled監視用）
     */
    private static boolean changeGpsLocation = false;

    /**
     * Networkが切替える場合のフラグ（onProviderDisabled監視用）
     */
    private static boolean changeNetworkLocation = false;

    /** LOGファイルの最大数 */
    public static int GPS_LOGFILE_MAXCOUNT = 300;

    /**
     * Kept so the foreground notification object stays referenced after startForeground.
     */
    private Notification mNotification;

    /**
     * サーバ側Messenger
     */
    Messenger mGpsLogerServiceMessenger = new Messenger(new LogHandler());

    /**
     * Joined directly with the file name in updateLocation, with no separator added, so it needs a
     * trailing separator for files to land inside the directory.
     */
    private String gpsLogFileDir;
    private GpsLocationManager gpsLocationManager;

    /**
     * Lets other classes check whether a log file is currently open for writing.
     */
    public static boolean isStarted() {
        return isStarted;
    }

    public static void setStarted(boolean started) {
        isStarted = started;
    }

    /**
     * Owns the listener registrations, the open writer and the counters that decide when a new log
     * file begins; everything runs through the service's callbacks.
     */
    private class GpsLocationManager {
        /**
         * Nine-digit zero-padded number plus the extension, so file number 42 becomes
         * "000000042.LOG".
         */
        private static final String LOGFILE_FMT = "%09d.LOG";
        private LocationManager locationManager;
        /**
         * Each provider has a continuous listener and a one-shot "Start" listener; the one-shot
         * listener gets the first fix quickly and is removed after it fires.
         */
        private LocationListener gpsLocationListener = null;
        private LocationListener gpsLocationListenerStart = null;
        private LocationListener networkLocationListener = null;
        private LocationListener networkLocationListenerStart = null;

        /**
         * Count of sentence pairs written to the current file; 0 means the next fix opens a new
         * file.
         */
        private int updateCount;
        /**
         * Fix time of the last written record; a fix older than this closes the file and starts a
         * new one.
         */
        private long lastUpdateTime;
        /**
         * Zero asks the provider for updates as often as it can deliver them.
         */
        private int minTime = 0;
        private float minDistance = 0;
        /**
         * Distance for the one-shot listeners stays 0 so the first fix arrives whatever the
         * movement; the continuous listeners use minDistance.
         */
        private float stDistance = 0;
        private boolean hasGpsRequest = false;
        private File mLogFile;
        private Location currentLocation;
        /**
         * True when a cached last-known fix is about to be written; the next writeNmeaFormat
         * stamps it with the current time instead of the fix time and clears the flag.
         */
        private boolean mCacheFlag;

        public GpsLocationManager(LocationManager locationManager) {
            this.locationManager = locationManager;
        }

        public Location getCurrentLocation() {
            return currentLocation;
        }

        /**
         * Only applied by the requestLocationUpdates calls in start() and onProviderEnabled, so it
         * needs to be set before start().
         */
        public void setDistance(float intervalDistance) {
            this.minDistance = intervalDistance;
        }

        /**
         * Without a GPS request, start() registers network listeners only, and only if that
         * provider is enabled.
         */
        public void setHasGpsRequest(boolean hasGPS) {
            this.hasGpsRequest = hasGPS;
        }

        /**
         * Calling stop() first keeps a repeated onStartCommand from leaving listeners or the
         * battery receiver registered twice, and closes any file still open.
         */
        public void start() {
            stop();

            if (DEBUG) Log.v(TAG, TAG + " - start");

            // GPSサービス通信状態設定
            CmnUtil.setGpsServiceStatus(true);
            //バッテリー状態設定
            CmnUtil.setBatteryStatus(false);
            // キャッシュフラグのリセット
            mCacheFlag = false;
            // ノーティフィケーション表示設定
            isNotification = false;

            // Clearing these makes the first fix of this run begin a new log file.
            currentLocation = null;
            lastUpdateTime = 0;
            updateCount = 0;
            mBatteryLevel = 0;
            isShowBatteryNotify = false;
            //バッテリー残量警告表示削除
            hideEndLogBatteryNotify();

            if (locationManager != null) {

                // The change flags decide whether a provider being disabled stops the service; GPS
                // counts only when it was requested and enabled.
                if (hasGpsRequest) {
                    changeGpsLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } else {
                    changeGpsLocation = false;
                }
                // Network listeners are registered only if this provider is enabled at start.
                changeNetworkLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                try {
                    // Set before registering so stop() always tries to unregister; if registration
                    // throws, the later unregister throws as well and is caught there.
                    isBattery = true;
                    // バッテリー残量状態取得用レシーバーの登録
                    IntentFilter batIif = new IntentFilter();
                    batIif.addAction(Intent.ACTION_BATTERY_CHANGED);
                    // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the
                    // current level right after it is registered.
                    registerReceiver(mBroadcastReceiver, batIif);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DEBUG) {
                        Log.e(TAG, TAG + " - start registerReceiver.err : " + e.getMessage());
                    }
                }

                // Writes a cached fix before any live listener is registered, so a log file can
                // begin without waiting for a new fix.
                getCacheLocation();

                if (hasGpsRequest) {
                    // One-shot GPS listener: it writes the first GPS fix and then removes itself.
                    gpsLocationListenerStart = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (DEBUG) Log.v(TAG, TAG + " - start gpsLocationListenerSt: GPS");
                            // A GPS fix makes GPS the only source: both network listeners are
                            // removed, and clearing the flag keeps a later network-disabled event
                            // from stopping the service.
                            if (changeNetworkLocation) {
                                changeNetworkLocation = false;
                                networkLocationListenerStart = stopLocationListener(networkLocationListenerStart);
                                networkLocationListener = stopLocationListener(networkLocationListener);
                                if (DEBUG) {
                                    Log.v(TAG, TAG + " - GPSST stop networkLocationListener: NETWORK");
                                }
                            }

                            // The null check drops a fix delivered after this listener was already
                            // removed by the continuous listener.
                            if (gpsLocationListenerStart != null) {
                                updateLocation(location);
                                // stopLocationListener always returns null, so this clears the
                                // field too.
                                gpsLocationListenerStart = stopLocationListener(gpsLocationListenerStart);
                            }
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            if (DEBUG) Log.v(TAG, TAG + " - onProviderDisabled gpsLocationListenerStart: GPS");
                            // Stops the service only while GPS is still the provider in use.
                            if (changeGpsLocation) {
                                stopSelf();
                            }
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                            if (DEBUG) Log.v(TAG, TAG + " - onProviderEnabled gpsLocationListener: GPS");
                            // Re-registers after the provider comes back and re-reads the enabled
                            // state that gates stopSelf.
                            locationManager.removeUpdates(gpsLocationListenerStart);
                            changeGpsLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, stDistance, gpsLocationListenerStart);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                    };
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, stDistance, gpsLocationListenerStart);

                    // Continuous GPS listener, filtered by the configured minDistance.
                    gpsLocationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            //gpsLocationListenerSt解除
                            gpsLocationListenerStart = stopLocationListener(gpsLocationListenerStart);

                            if (DEBUG) Log.v(TAG, TAG + " - start gpsLocationListener: GPS");

                            if (changeNetworkLocation) {
                                changeNetworkLocation = false;
                                networkLocationListenerStart = stopLocationListener(networkLocationListenerStart);
                                networkLocationListener = stopLocationListener(networkLocationListener);
                                if (DEBUG) {
                                    Log.v(TAG, TAG + " - stop networkLocationListener: NETWORK");
                                }
                            }
                            updateLocation(location);
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            if (DEBUG) Log.v(TAG, TAG + " - onProviderDisabled gpsLocationListener: GPS");
                            if (changeGpsLocation) {
                                stopSelf();
                            }
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                            if (DEBUG) Log.v(TAG, TAG + " - onProviderEnabled gpsLocationListener: GPS");
                            locationManager.removeUpdates(gpsLocationListener);
                            changeGpsLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, gpsLocationListener);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }
                    };
                    // Both GPS listeners are now registered at the same time; each removes or
                    // checks the other's state when it fires.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, gpsLocationListener);
                }

                if (changeNetworkLocation) {
                    // One-shot network listener, mirroring the GPS one without stopping any other
                    // listener.
                    networkLocationListenerStart = new LocationListener() {

                        @Override
                        public void onLocationChanged(Location location) {
                            if (DEBUG) Log.v(TAG, TAG + " - start networkLocationListenerST: NETWORK");

                            // Ignores fixes that arrive after the listener has been removed.
                            if (networkLocationListenerStart != null) {
                                updateLocation(location);

                                networkLocationListenerStart = stopLocationListener(networkLocationListenerStart);

                                if (DEBUG) {
                                    Log.v(TAG, TAG + " - stop networkLocationListenerST: NETWORK");
                                }
                            }
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            if (DEBUG) Log.v(TAG, TAG + " - onProviderDisabled networkLocationListenerST: NETWORK");
                            // changeNetworkLocation is false once a GPS fix has arrived, so a
                            // network outage then no longer stops the service.
                            if (changeNetworkLocation) {
                                stopSelf();
                            }
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                            if (DEBUG) Log.v(TAG, TAG + " - onProviderEnabled networkLocationListenerST: NETWORK");
                            locationManager.removeUpdates(networkLocationListenerStart);
                            changeNetworkLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, stDistance, networkLocationListenerStart);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }
                    };
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, stDistance, networkLocationListenerStart);

                    networkLocationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // As on the GPS side, the first continuous fix removes the one-shot
                            // listener.
                            networkLocationListenerStart = stopLocationListener(networkLocationListenerStart);
                            if (DEBUG) Log.v(TAG, TAG + " - start networkLocationListener: NETWORK");
                            // The field is null once a GPS fix has removed this listener, so late
                            // network fixes are dropped.
                            if (networkLocationListener != null) {
                                updateLocation(location);
                            }
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            if (DEBUG) Log.v(TAG, TAG + " - onProviderDisabled networkLocationListener: NETWORK");
                            if (changeNetworkLocation) {
                                stopSelf();
                            }
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                            if (DEBUG) Log.v(TAG, TAG + " - onProviderEnabled networkLocationListener: NETWORK");
                            locationManager.removeUpdates(networkLocationListener);
                            changeNetworkLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, networkLocationListener);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }
                    };

                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, networkLocationListener);
                }
            }
        }

        /**
         * キャッシュ時刻チェック
         *
         * @param gpsLocation
         * @param networkLocation
         */
        private void checkCacheTime(Location gpsLocation, Location networkLocation) {
            // Writes whichever cached fix is newer by getTime; on equal times GPS wins. Example:
            // GPS at 1000 ms and network at 2000 ms means the network fix is written. Any
            // exception clears mCacheFlag so the next write uses the fix's own time.
            try {
                // キャッシュ時刻の比較
                if (DEBUG) {
                    Log.v(TAG, "checkCacheTime");
                }

                long gpsTime, networkTime;
                gpsTime = gpsLocation.getTime();
                if (DEBUG) {
                    Log.v(TAG, "checkCacheTime gpsTime : " + gpsTime);
                }
                networkTime = networkLocation.getTime();
                if (DEBUG) {
                    Log.v(TAG, "checkCacheTime networkTime : " + networkTime);
                }
                if (gpsTime < networkTime) {
                    updateLocation(networkLocation);
                } else {
                    updateLocation(gpsLocation);
                }
            } catch (Exception e) {
                String error = e.getMessage();
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, "checkCacheTime : " + error);
                }
                mCacheFlag = false;
            }
        }

        /**
         * Removes updates only for a non-null listener and always returns null, so callers assign
         * the result back to clear their field.
         */
        public LocationListener stopLocationListener(LocationListener locationListener) {
            if (DEBUG) Log.v(TAG, "stopLocationListener");
            LocationListener listener = null;
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            return listener;
        }

        /**
         * Undoes start(): closes the log, unregisters the battery receiver, removes all four
         * listeners and marks the GPS service status false.
         */
        public void stop() {
            if (DEBUG) Log.v(TAG, TAG + " - stop");
            // Runs first, while currentLocation is still set, so closeLogFile can append its
            // closing record.
            closeLogFile();
            try {
                if (isBattery) {
                    // バッテリー残量レシーバーの登録解除
                    unregisterReceiver(mBroadcastReceiver);
                    isBattery = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, TAG + " - stop unregisterReceiver.err : " + e.getMessage());
                }
            }

            // Listener fields can already be null, which stopLocationListener skips.
            if (locationManager != null) {
                networkLocationListener = stopLocationListener(networkLocationListener);
                networkLocationListenerStart = stopLocationListener(networkLocationListenerStart);
                gpsLocationListener = stopLocationListener(gpsLocationListener);
                gpsLocationListenerStart = stopLocationListener(gpsLocationListenerStart);
            }
            // GPSサービス通信状態設定
            CmnUtil.setGpsServiceStatus(false);
        }

        /**
         * Decides which file a fix goes to, then writes it. Exceptions here, including a file name
         * that does not parse as a number, are caught and reset updateCount so the next fix tries
         * a new file again.
         */
        private void updateLocation(Location location) {
            if (DEBUG) Log.v(TAG, TAG + " - updateLocation");
            try {
                // A fix older than the last one written closes the file and starts a fresh one.
                // Example: last 5000 ms, new 4000 ms, so a new file begins.
                if (lastUpdateTime > location.getTime()) {
                    closeLogFile();
                    updateCount = 0;
                }
                lastUpdateTime = location.getTime();
                // The new number is the first listed file's number plus one; an empty list gives
                // 1. Example: "000000041.LOG" parses to 41, so "000000042.LOG" is created.
                if (updateCount == 0) {
                    mLogFile = null;

                    String saveDirectory = gpsLogFileDir;
                    File dirFile = new File(saveDirectory);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    int intNum = 0;
                    ArrayList<File> logs = GpsLogFileAnalizer.getLogFilePathList();
                    if (logs.size() > 0) {
                        intNum = Integer.parseInt(logs.get(0).getName().replace(".LOG", ""));
                    }

                    String newFileName = String.format(LOGFILE_FMT, ++intNum);
                    mLogFile = new File(saveDirectory + newFileName);
                    // Marked started as soon as a file name is chosen, before the first write
                    // succeeds.
                    GpsLogerService.setStarted(true);
                }

                // Kept so closeLogFile can re-stamp and append it as the file's last record.
                currentLocation = location;
                boolean result = writeNmeaFormat(location, mLogFile);
                // Foreground promotion happens only after data is actually on disk, and only once
                // per start().
                if (result && !isNotification) {
                    isNotification = true;
                    // ログファイル作成通知
                    setStartForeground();
                    gpsEvent.flashedLogingFile();
                }

            } catch (Exception e) {
                String error = e.getMessage();
                e.printStackTrace();
                updateCount = 0;
                if (DEBUG) {
                    Log.e(TAG, "updateLocation new FileWriter: " + error);
                }
            }

        }

        /**
         * Builds one GGA and one RMC sentence for the fix, adds the checksums, and appends both
         * lines to the file through the shared writer. Returns true only after the write and flush
         * succeed; on any failure the writer is released and the file deleted.
         */
        private boolean writeNmeaFormat(Location location, File logFile) {
            boolean result = false;
            Time locationTime;
            int hours, minutes, seconds, year, month, day;
            String latiDirStr, latiValStr, longiDirStr, longiValStr, timeStr, dateStr;
            String altiValStr, altiUnitStr, spdValStr, bearValStr;

            try {
                // NMEA times are UTC, so the fix time is converted in that zone.
                locationTime = new Time("UTC");
                // A cached fix is stamped with the current time, and the flag is consumed so later
                // live fixes keep their own times.
                if (mCacheFlag) {
                    mCacheFlag = false;
                    locationTime.setToNow();
                } else {
                    locationTime.set(location.getTime());
                }
                hours = locationTime.hour;
                minutes = locationTime.minute;
                seconds = locationTime.second;

                if (DEBUG) Log.v(TAG, TAG + " - writeNmeaFormat hours : " + hours);
                if (DEBUG) Log.v(TAG, TAG + " - writeNmeaFormat minutes : " + minutes);
                if (DEBUG) Log.v(TAG, TAG + " - writeNmeaFormat seconds : " + seconds);

                // Two-digit year; Time.month is zero-based, so one is added and January becomes
                // 01.
                year = locationTime.year % 100;
                month = locationTime.month + 1;
                day = locationTime.monthDay;
                // hhmmss with a zero millisecond part, for example 9:05:07 becomes "090507.000";
                // the date below is ddmmyy.
                timeStr = String.format(Locale.US, "%02d%02d%02d.000", hours, minutes, seconds);
                dateStr = String.format(Locale.US, "%02d%02d%02d", day, month, year);
                if (DEBUG) Log.v(TAG, TAG + " - writeNmeaFormat dateStr : " + dateStr);
                if (DEBUG) Log.v(TAG, TAG + " - writeNmeaFormat timeStr : " + timeStr);

                // NMEA uses an unsigned value plus a hemisphere letter, so negative latitude
                // becomes "S" with its absolute value; longitude below uses "W" the same way.
                Double latiDouble = new Double(location.getLatitude());
                latiDirStr = "N";
                if (latiDouble < 0) {
                    latiDirStr = "S";
                    latiDouble = latiDouble * (-1);
                }
                latiValStr = setNMEAformat(latiDouble);
                if (DEBUG) Log.v(TAG, TAG + " - writeNmeaFormat latiValStr : " + latiValStr);

                Double longDouble = new Double(location.getLongitude());
                longiDirStr = "E";
                if (longDouble < 0) {
                    longiDirStr = "W";
                    longDouble = longDouble * (-1);
                }
                longiValStr = setNMEAformat(longDouble);
                if (DEBUG) Log.v(TAG, TAG + " - writeNmeaFormat longiValStr : " + longiValStr);

                // Without altitude the field is "0"; otherwise it has one decimal, such as 35.0.
                altiValStr = "0";
                altiUnitStr = "M";
                if (location.hasAltitude()) {
                    double altitude = location.getAltitude();
                    altiValStr = String.format(Locale.US, "%3.1f", altitude);
                }

                spdValStr = "";
                if (location.hasSpeed()) {
                    // Converts m/s to knots (3600 s per hour, 1852 m per nautical mile). Example:
                    // 10 m/s gives 19.4.
                    float speed = location.getSpeed() * 3600f / 1852f;
                    spdValStr = String.format(Locale.US, "%3.1f", speed);
                }
                // Missing speed or bearing leaves an empty field, which keeps the comma positions
                // fixed.
                bearValStr = "";
                if (location.hasBearing()) {
                    float bearing = location.getBearing();
                    bearValStr = String.format(Locale.US, "%3.1f", bearing);
                }

                // After the position come constant fix-quality, satellite-count and dilution
                // values, then altitude in metres, a zero geoid separation and empty trailing
                // fields.
                String ggaFormat = "GPGGA,%s,"
                        + latiValStr + ","
                        + latiDirStr + ","
                        + longiValStr + ","
                        + longiDirStr + ","
                        + "1,6,0,"
                        + altiValStr + ","
                        + altiUnitStr + ",0,M,,";

                // The coordinate strings are joined into the template itself, so only the %s
                // placeholder is filled here.
                ggaFormat = String.format(ggaFormat, timeStr);

                // RMC carries status A, speed, course, the ddmmyy date, a zero variation and mode
                // A.
                String rmcFormat = "GPRMC,%s,A,"
                        + latiValStr + ","
                        + latiDirStr + ","
                        + longiValStr + ","
                        + longiDirStr + ","
                        + spdValStr + ","
                        + bearValStr + ","
                        + "%s,0,A";

                rmcFormat = String.format(rmcFormat, timeStr, dateStr);

                // The NMEA checksum is the XOR of every character between "$" and "*"; "$" is
                // added only afterwards, so it is left out of the sum.
                byte[] ggaBytes = ggaFormat.getBytes();
                byte ggaSum = ggaBytes[0];
                for (int i = 1; i < ggaBytes.length; i++) {
                    ggaSum ^= ggaBytes[i];
                }

                byte[] rmcBytes = rmcFormat.getBytes();
                byte rmcSum = rmcBytes[0];
                for (int i = 1; i < rmcBytes.length; i++) {
                    rmcSum ^= rmcBytes[i];
                }

                // Each checksum is written as two uppercase hex digits after "*", and each
                // sentence ends with CRLF.
                String logString =
                        "$" + ggaFormat + "*" + "%02X\r\n"
                                + "$" + rmcFormat + "*" + "%02X\r\n";

                logString = String.format(logString, ggaSum, rmcSum);

                // Opened lazily in append mode and kept open across fixes until closeLogFile or
                // releaseFileWriter nulls it.
                if (fileWriter == null) {
                    fileWriter = new BufferedWriter(new FileWriter(logFile, true));
                }

                fileWriter.write(logString);
                // Flushing every pair keeps the file current on disk between fixes.
                fileWriter.flush();
                updateCount++;
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                String error = e.getMessage();
                updateCount = 0;
                if (DEBUG) {
                    Log.e(TAG, "writeNmeaFormat write: " + error);
                }
                releaseFileWriter();
                CmnUtil.deleteFile(logFile);
                if (DEBUG) {
                    Log.e(TAG, "writeNmeaFormat file delete!!");
                }
            } catch (Exception e) {
                String error = e.getMessage();
                e.printStackTrace();
                updateCount = 0;
                if (DEBUG) {
                    Log.e(TAG, "writeNmeaFormat new FileWriter: " + error);
                }

                releaseFileWriter();
                CmnUtil.deleteFile(logFile);
                if (DEBUG) {
                    Log.e(TAG, "writeNmeaFormat file delete!!");
                }
            }

            return result;
        }

        /**
         * Turns decimal degrees into NMEA degrees plus minutes. Example: 35.6812 gives 35 and
         * 40.872 minutes, so "3540.87200"; 139.0501 gives minutes "3.00600", padded to "03.00600",
         * so "13903.00600".
         */
        public String setNMEAformat(Double locationDouble) {
            //度の取得
            double nmeaInt = locationDouble.intValue();
            //分へ変換
            double nmeafrac = (locationDouble - nmeaInt) * 60;
            //分の表示形式変更
            String fracStr = String.format(Locale.US, "%7.5f", nmeafrac);
            //分の表示桁数変更(小数点より前2桁になるように0で埋める)
            if (fracStr.indexOf(".") < 2) {
                fracStr = "0" + fracStr;
            }
            String result = String.format(Locale.US, "%1.0f", nmeaInt) + fracStr;
            return result;
        }

        /**
         * Shared by writeNmeaFormat, releaseFileWriter and closeLogFile; null means no file is
         * open.
         */
        private BufferedWriter fileWriter;

        /**
         * Closes without flushing and always clears the field, so the next write reopens the
         * writer.
         */
        private void releaseFileWriter() {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fileWriter = null;
            }
        }

        /**
         * Acts only while a writer is open. If records were written, the current location is
         * re-stamped with the wall-clock time and written once more, so the file ends at close
         * time. Example: last fix at T and close at T+30 s adds a pair dated T+30 s. The writer is
         * then closed, the counters reset, and old files pruned.
         */
        public void closeLogFile() {
            if (DEBUG) Log.v(TAG, TAG + " - closeLogFile");
            if (fileWriter != null) {
                if (updateCount > 0) {
                    try {
                        Location location = getCurrentLocation();
                        long currentMills = System.currentTimeMillis();
                        long lastLocation = location.getTime();
                        // No closing record is added when the clock is not ahead of the fix time;
                        // setTime changes currentLocation itself.
                        if (currentMills > lastLocation) {
                            location.setTime(currentMills);
                            updateLocation(location);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        String error = e2.getMessage();
                        if (DEBUG) {
                            Log.e(TAG, "closeLogFile location error: " + error);
                        }
                    }
                }

                try {
                    // The nested write can fail and release the writer, so it is checked again.
                    if (fileWriter != null) {
                        fileWriter.flush();
                        fileWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    String error = e.getMessage();
                    if (DEBUG) {
                        Log.e(TAG, "closeLogFile flush or close: " + error);
                    }
                }

                GpsLogerService.setStarted(false);
                fileWriter = null;
                updateCount = 0;
                // Pruning runs after the file is closed, so the file just written is already in
                // the list.
                checkLogFile();
            }
        }

        /**
         * Deletes at most one file per call, the last entry in the list, once the count exceeds
         * GPS_LOGFILE_MAXCOUNT. Example: 301 files leaves 300.
         */
        private void checkLogFile() {
            try {
                if (DEBUG) Log.v(TAG, TAG + " checkLogFile");

                ArrayList<File> files = GpsLogFileAnalizer.getLogFilePathList();
                if (files == null || files.isEmpty()) {
                    return;
                }
                if (DEBUG) Log.v(TAG, TAG + " checkLogFile - files.size() : " + files.size());
                if (files.size() > GPS_LOGFILE_MAXCOUNT) {
                    // 最大保持数を超えた場合、保持数を超えた最終ファイルを削除
                    if (DEBUG) {
                        Log.v(TAG, TAG + " checkLogFile - deleteFile : " + files.get(files.size() - 1).getName());
                    }
                    files.get(files.size() - 1).delete();
                }
            } catch (Exception err) {
                err.printStackTrace();
                String error = err.getMessage();
                if (DEBUG) {
                    Log.e(TAG, "checkLogFile : " + error);
                }
            }
        }
    }

    /**
     * Binding clients receive the Messenger, and any message they send is handled by LogHandler.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (DEBUG) Log.v(TAG, TAG + " - onCreate");
        return mGpsLogerServiceMessenger.getBinder();
    }

    /**
     * Without a CmnUtil context the service stops at once and gpsLocationManager stays null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (CmnUtil.getContext() == null) {
            // コンテキスト未設定の場合は処理を行わずに停止
            stopSelf();
        } else {
            gpsLogFileDir = DataDefine.getPathLogFile();
            try {
                // A failure here leaves gpsLocationManager null; onStartCommand catches the
                // resulting exception and returns.
                gpsLocationManager = new GpsLocationManager((LocationManager) getSystemService(Context.LOCATION_SERVICE));
            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, "onCreate Exception = " + e);
                }
            }
        }
    }

    /**
     * バッテリー状態取得用レシーバー
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Handles battery level changes. The first crossing to the threshold after a level above
        // it marks the battery status, flags the end-of-log notification, and then either notifies
        // listeners through gpsEvent or stops the service. Later low readings do nothing while the
        // status stays set.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                if (DEBUG) Log.v(TAG, "CmnUtil.getAppStatus : " + CmnUtil.getAppStatus());

                int level = intent.getIntExtra(BATTERY_LEVEL, 0);
                if (DEBUG) Log.v(TAG, "バッテリー残量（％） : " + String.valueOf(level));
                // バッテリー残量が10%以下
                if (level <= BATTERY_10) {
                    // 初回取得時
                    if (mBatteryLevel == 0) {
                        // バッテリーフラグ設定（ログ取得不可）
                        CmnUtil.setBatteryStatus(true);
                    } else {
                        // Once the status is set, further low readings skip this block, so the
                        // notification flag and stop happen once.
                        if (!CmnUtil.getBatteryStatus()) {
                            // バッテリーフラグ設定（ログ取得不可）
                            CmnUtil.setBatteryStatus(true);

                            if (DEBUG) Log.v(TAG, "バッテリー残量（％）NG : " + String.valueOf(level));
                            // バッテリー残量が10%以下になったらログ取得不可メッセージ表示
                            isShowBatteryNotify = true;
                            // This branch only notifies through gpsEvent; otherwise the service
                            // stops itself and onDestroy shows the notification.
                            if (CmnUtil.getAppStatus()) {
                                if (DEBUG) Log.v(TAG, "GPSサービス停止イベント通知 : " + String.valueOf(level));
                                gpsEvent.setBatteryStatus();
                            } else {
                                if (DEBUG) Log.v(TAG, "GPSサービス停止 : " + String.valueOf(level));
                                stopSelf();
                            }

                        }
                    }
                } else {
                    // Only levels above the threshold are kept, which arms the stop path for a
                    // later drop.
                    mBatteryLevel = level;
                }
            }
        }
    };

    /**
     * Builds the logging notification and moves the service to the foreground under FORGROUND_ID.
     */
    public void setStartForeground() {
        if (DEBUG) Log.v(TAG, "setStartForeground");
        Intent intent = new Intent(this, GpsLogerService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        mNotification = builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.acwcm_29)
                .setTicker(this.getString(R.string.Message_UILabel_Alert_StartLogLocation))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(this.getString(R.string.Common_AnyCtrl_Application_Name))
                .setContentText(this.getString(R.string.Message_UILabel_Alert_StartLogLocation))
                .build();
        // Assigning the flags replaces those set by the builder, including auto-cancel, leaving
        // only the ongoing flag.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        startForeground(FORGROUND_ID, mNotification);
    }

    /**
     * GPSサービス停止通知
     */
    private void showEndLogBatteryNotify() {
        if (DEBUG) Log.v(TAG, "showEndLogBatteryNotify");
        // Posted under its own id so it stays after stopForeground(true); the next start() cancels
        // it.
        try {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, GpsLogerService.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            Notification notification = builder.setContentIntent(pendingIntent)
                    .setSmallIcon(android.R.drawable.stat_notify_error)
                    .setTicker(this.getString(R.string.Message_UILabel_Alert_EndLocationLog))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(this.getString(R.string.Common_AnyCtrl_Application_Name))
                    .setContentText(this.getString(R.string.Message_UILabel_Alert_EndLocationLog))
                    .build();
            nm.notify(ENDLOG_BATTERY_ID, notification);
        } catch (Exception e){
            e.printStackTrace();
            if (DEBUG) { Log.e(TAG, "showEndLogBatteryNotify - err : " + e.getLocalizedMessage()); }
        }
    }

    /**
     * GPSサービス停止通知の削除
     */
    private void hideEndLogBatteryNotify() {
        if (DEBUG) Log.v(TAG, "hideEndLogBatteryNotify");
        // Cancelling an id with nothing posted does nothing; exceptions are logged only.
        try {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(ENDLOG_BATTERY_ID);
        } catch (Exception e){
            e.printStackTrace();
            if (DEBUG) { Log.e(TAG, "hideEndLogBatteryNotify - err : " + e.getLocalizedMessage()); }
        }
    }

    /**
     * Reads the start parameters, publishes a new Messenger and starts logging. When
     * DestinationFlag.isForChina is true none of this runs and 0 is returned.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int response = 0;
        if (DEBUG) {
            Log.v(TAG, "onStartCommand Received start id " + startId + ": " + intent + "(FLAGS:" + flags + ")");
        }
        if (!DestinationFlag.isForChina(getApplicationContext())){
            if (CmnUtil.getContext() == null){
                // コンテキスト未設定の場合は処理を行わずに停止
                stopSelf();
                return START_NOT_STICKY;
            }
            // A missing distance extra makes Float.parseFloat(null) throw NullPointerException,
            // which leaves the distance at 0 and continues; any other parse failure returns
            // without starting.
            Float _distance = 0.0f;
            try {
                _distance = Float.parseFloat(intent.getStringExtra(PUTEXTRA_DISTANCE));
            } catch (NullPointerException ne) {
                ne.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, "onStartCommand NullPointerException = " + ne);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, "onStartCommand Exception = " + e);
                }
                return response;
            }
            if (DEBUG) {
                Log.v(TAG, "onStartCommand _distance : " + _distance);
            }

            try {
                // A null intent or a null gpsLocationManager throws here and returns without
                // starting.
                gpsLocationManager.setHasGpsRequest(intent.getBooleanExtra(PUTEXTRA_GPS, false));
            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, "onStartCommand() : Scheduling restart => reurn");
                }
                return response;
            }

            gpsLocationManager.setDistance(_distance);

            isShowBatteryNotify = false;
            // A new Messenger is created each start and handed to CmnUtil, so senders use the one
            // from the latest start.
            mGpsLogerServiceMessenger = new Messenger(new LogHandler());
            CmnUtil.setServiceMessenger(mGpsLogerServiceMessenger);
            // Runs last, after the GPS flag and distance are set, because start() registers the
            // listeners with them.
            gpsLocationManager.start();
        }
        return response;
    }

    /**
     * The order matters: stop() writes the closing record while listeners still exist,
     * stopForeground removes the logging notification, and only then is the battery notification
     * posted.
     */
    @Override
    public void onDestroy() {
        if (DEBUG) Log.v(TAG, TAG + " - onDestroy");
        if (gpsLocationManager != null) {
            gpsLocationManager.stop();
        }

        if (DEBUG) Log.v(TAG, TAG + " - stopForeground");

        stopForeground(true);

        // GPSサービス停止通知
        if (isShowBatteryNotify) {
            showEndLogBatteryNotify();
            isShowBatteryNotify = false;
        }

        super.onDestroy();
    }

    /**
     * Handles any message the same way: the current file is closed with its closing record, the
     * newest file number is stored in CmnUtil (0 when no files), and a cached fix begins the next
     * file. Listeners stay registered, so later fixes append to that new file.
     */
    private class LogHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (DEBUG) Log.v(TAG, "handleMessage()");
            gpsLocationManager.closeLogFile();
            // closeLogFile resets the count only while a writer is open; this also covers the case
            // where none was open.
            gpsLocationManager.updateCount = 0;

            // 最新ログファイル情報保持
            ArrayList<File> files = GpsLogFileAnalizer.getLogFilePathList();
            if (files.isEmpty()) {
                CmnUtil.setGpsLastFileName(0L);
            } else {
                // Takes the number from the first file the list returns.
                CmnUtil.setGpsLastFileName(GpsInfoSendFunction.getFileNo(files.get(0)));
            }

            if (DEBUG) { Log.v(TAG, "handleMessage() fileName = " + CmnUtil.getGpsLastFileName()); }

            // Runs after the number is stored, so the file it opens is not counted in it.
            getCacheLocation();

        }
    }

    /**
     * Writes the newest cached fix from the providers: the newer one when both exist, otherwise
     * the one present, and nothing when neither exists. Setting mCacheFlag makes that write use
     * the current time. Errors, including a null gpsLocationManager, are caught and logged.
     */
    public void getCacheLocation() {
        try {
            if (DEBUG) Log.v(TAG, "getCacheLocation()");

            String gpsProvider = LocationManager.GPS_PROVIDER;
            boolean gbsLocationFlg = false;
            Location lastGpsLocation = gpsLocationManager.locationManager.getLastKnownLocation(gpsProvider);
            if (lastGpsLocation != null) {
                if (DEBUG) Log.v(TAG, "getCacheLocation - lastGpsLocation");
                gpsLocationManager.mCacheFlag = true;
                gbsLocationFlg = true;
            }

            String networkProvider = LocationManager.NETWORK_PROVIDER;
            boolean networkLocationFlg = false;
            Location lastNetworkLocation = gpsLocationManager.locationManager.getLastKnownLocation(networkProvider);
            if (lastNetworkLocation != null) {
                if (DEBUG) Log.v(TAG, "getCacheLocation - lastNetworkLocation");
                gpsLocationManager.mCacheFlag = true;
                networkLocationFlg = true;
            }

            // mCacheFlag is true here only when at least one cached fix was found above.
            if (gpsLocationManager.mCacheFlag) {
                if (gbsLocationFlg) {
                    if (networkLocationFlg) {
                        // 各時刻を比較して、新しい方を転送
                        gpsLocationManager.checkCacheTime(lastGpsLocation, lastNetworkLocation);
                    } else {
                        // GPSだけ転送
                        gpsLocationManager.updateLocation(lastGpsLocation);
                    }
                } else {
                    // ネットワークだけ転送
                    gpsLocationManager.updateLocation(lastNetworkLocation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String error = e.getMessage();
            if (DEBUG) {
                Log.e(TAG, "getCacheLocation : " + error);
            }
        }
    }
}
