/*
 * Stores GPS fixes and logging terms in a SQLite database, and imports NMEA log files into it.
 * importLogFiles reads each file under the app's files directory in "/.geolog/", turns each $GPGGA
 * line followed by a $GPRMC line into a fix, records one term (start, end) per file, then passes
 * each fix to saveLocation. saveLocation keys fixes by time: a stored fix is replaced only when
 * the new one's accuracy value is not larger. closeTerm rewrites the end of the latest term to the
 * current time. Every method opens the writable database and closes it again before returning.
 */
package app.gpslog2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import app.analytics.SortComparator;
import app.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

public final class GpsLogDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "CCGpsLogDatabase.db";
    private static final String DB_TABLE_LOCATIONS = "CCGpsLogData";
    private static final String DB_TABLE_TERMS = "CCGpsLogTerm";

    /**
     * Shared helper created lazily by getInstance; it stays null until the first call.
     */
    public static GpsLogDatabase instance;

    /**
     * Keys must match the CCGpsLogData column names created in onCreate, because saveLocation
     * passes this map straight to insert or replace.
     */
    public static ContentValues toValues(GpsSentence log) {
        ContentValues values = new ContentValues();
        values.put("time", log.time);
        values.put("latitude", log.latitude);
        values.put("longitude", log.longitude);
        values.put("altitude", log.altitude);
        values.put("accuracy", log.accuracy);
        values.put("bearing", log.bearing);
        values.put("speed", log.speed);
        values.put("nmea", log.nmeaText);
        return values;
    }

    /**
     * Reads by column position, so the cursor must return the table's own order (time, latitude,
     * longitude, altitude, accuracy, speed, bearing, nmea), as a query with null columns does. A
     * read failure is printed and the partly filled sentence is still returned.
     */
    public static GpsSentence fromCursor(Cursor cursor) {
        GpsSentence lg = new GpsSentence();
        try {
            lg.time = cursor.getLong(0);
            lg.latitude = cursor.getDouble(1);
            lg.longitude = cursor.getDouble(2);
            lg.altitude = cursor.getDouble(3);
            lg.accuracy = cursor.getFloat(4);
            lg.speed = cursor.getFloat(5);
            lg.bearing = cursor.getFloat(6);
            lg.nmeaText = cursor.getString(7);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return lg;
    }

    /**
     * Column 0 is start and column 1 is end; if either read fails, the remaining field keeps its
     * preset 0.
     */
    public static GpsLogTerm termFromCursor(Cursor cursor) {
        GpsLogTerm term = new GpsLogTerm();
        term.startTime = 0;
        term.endTime = 0;
        try {
            term.startTime = cursor.getLong(0);
            term.endTime = cursor.getLong(1);
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
        }
        return term;
    }

    /**
     * Synchronized so concurrent first calls cannot build two helpers; the context is used only on
     * the first call, and the schema version is 1.
     */
    public synchronized static GpsLogDatabase getInstance(Context context) {
        if(instance == null) {
            instance = new GpsLogDatabase(context, DB_NAME, null, 1);
        }
        return instance;
    }

    public GpsLogDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // time is the primary key, so at most one fix exists per time value; saveLocation's lookup
        // and replace depend on this.
        String sql = "create table CCGpsLogData (time integer primary key," +
                "latitude real not null,longitude real not null,altitude real not null," +
                "accuracy real not null,speed real not null,bearing real not null,nmea text not null)";
        database.execSQL(sql);
        // start is the primary key, so closeTerm's replace overwrites the row with the same start
        // instead of adding a new term.
        sql = "create table CCGpsLogTerm (start integer primary key,end integer)";
        database.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public void importLogFiles() throws IOException {
        List<File> logFiles = new ArrayList<File>();
        String logPath = CCApp.getInstance().getApplicationContext().getFilesDir()
                .getAbsolutePath() + "/.geolog/";
        File logRoot = new File(logPath);
        if(logRoot.exists() && logRoot.isDirectory()) {
            // Files are kept only if LogFileFilter accepts them, and are then sorted with
            // SortComparator(4) before import.
            File[] files = logRoot.listFiles(new LogFileFilter());
            for(int i = 0; i < files.length; i++) {
                logFiles.add(files[i]);
            }
            Collections.sort(logFiles, new SortComparator(4));
        }
        if(logFiles.size() > 0) {

            for(File logFile : logFiles) {
                // Each file gets its own reader, closed in the finally below; an IOException from
                // readLine leaves the method and skips the remaining files.
                FileReader logFileReader = new FileReader(logFile);
                BufferedReader in = new BufferedReader(logFileReader);
                String line = "";
                List<GpsSentence> sentences = new ArrayList<GpsSentence>();
                try {
                while(true) {
                    line = in.readLine();
                    if(line == null) {
                        break;
                    }
                    GpsSentence sentence = null;
                    // A fix is taken only from a $GPGGA line followed by $GPRMC; a later $GPGGA
                    // replaces an earlier one. If the next line is anything else, that line is
                    // consumed and both lines are dropped.
                    if(line.startsWith("$GPGGA")) {
                        // Consecutive $GPGGA lines collapse into the last one, so the fix uses the
                        // GGA line directly before the RMC line.
                        String line2 = in.readLine();
                        while(line2 != null && line2.startsWith("$GPGGA")) {
                            line = line2;
                            line2 = in.readLine();
                        }
                        // End of file right after a $GPGGA line ends reading; fixes already
                        // gathered from this file are still stored.
                        if(line2 == null) {
                            in.close();
                            break;
                        }
                        if(line2.startsWith("$GPRMC")) {
                            try {
                            // Both lines are joined with a newline and split again, so lines[0] is
                            // the GGA line and lines[1] is the RMC line.
                            String nmea = StringUtil.concat(line, "\n", line2);
                            sentence = new GpsSentence();
                            sentence.nmeaText = nmea;
                            String[] lines = nmea.split("\n");
                            String line3 = lines[0];
                            String[] elements = lines[1].split(",");
                            // RMC field 9 is ddmmyy and becomes "20yy-mm-dd"; field 1 is hhmmss,
                            // and any fraction after the sixth character is dropped.
                            String sdate = elements[9];
                            String dateStr = "20" + sdate.substring(4, 6) + "-" +
                                    sdate.substring(2, 4) + "-" + sdate.substring(0, 2);
                            sdate = elements[1];
                            String timeStr = sdate.substring(0, 2) + ":" + sdate.substring(2, 4) +
                                    ":" + sdate.substring(4, 6);
                            String dateTimeStr = dateStr + " " + timeStr;
                            SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Parsing in GMT makes the fix time independent of the device's time
                            // zone.
                            gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                            Date date = null;
                            Location location = null;
                            try {
                                date = gmtFormat.parse(dateTimeStr);
                                double lat = 0, lon = 0;
                                String sy = elements[3];
                                String sx = elements[5];
                                // Latitude is ddmm.mmmm and longitude dddmm.mmmm, e.g. "4807.038"
                                // gives 48 + 7.038/60 = 48.1173 and "01131.000" gives 11 + 31/60 =
                                // 11.5167. If either field is empty, both stay 0.
                                if(sy.length() > 0 && sx.length() > 0) {
                                    lat = Integer.parseInt(sy.substring(0, 2)) +
                                            Double.parseDouble(sy.substring(2)) / 60.0;
                                    // Hemisphere letters S and W make the value negative.
                                    if(elements[4].equals("S")) {
                                        lat *= -1.0;
                                    }
                                    lon = Integer.parseInt(sx.substring(0, 3)) +
                                            Double.parseDouble(sx.substring(3)) / 60.0;
                                    if(elements[6].equals("W")) {
                                        lon *= -1.0;
                                    }
                                }
                                if(!elements[8].equals("")) {
                                    // the speed field is only validated, its value is not used
                                    Double.parseDouble(elements[8]);
                                }
                                double alti = -1;
                                String[] ggaValues = line3.split(",");
                                // GGA field 9 is altitude. A non-numeric value throws
                                // NumberFormatException, which the outer handler catches, and
                                // this fix is dropped.
                                alti = Double.parseDouble(ggaValues[9]);
                                location = new Location("");
                                location.setAltitude(alti);
                                location.setLongitude(lon);
                                location.setLatitude(lat);
                                location.setTime(date.getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            sentence.location = location;
                            sentence.readLocation(location);
                            sentences.add(sentence);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                } finally {
                    in.close();
                }

                if(sentences.size() > 0) {
                    // The term spans the time of the first parsed sentence to five units past the
                    // last one, in file order.
                    long firstTime = sentences.get(0).time;
                    long lastTime = sentences.get(sentences.size() - 1).time + 5;
                    SQLiteDatabase db = getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("start", firstTime);
                    values.put("end", lastTime);
                    try {
                        // SQLiteDatabase.insert reports a constraint failure by returning -1
                        // rather than throwing, so a term with an existing start leaves the stored
                        // term unchanged.
                        db.insert(DB_TABLE_TERMS, null, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        db.close();
                    }

                    GpsLogTerm.getDateString(firstTime);
                    GpsLogTerm.getDateString(lastTime);

                    // Fixes are saved only after the term row is written, each through its own
                    // open and close of the database.
                    for(GpsSentence ls : sentences) {
                        saveLocation(ls.location);
                    }
                }
            }
        }
    }

    /**
     * Both GpsSentence objects are built from the same location; log2 supplies the time used for
     * the lookup, and log supplies the values written.
     */
    public void saveLocation(Location location) {
        GpsSentence log = new GpsSentence();
        log.buildSentences(location);
        location = log.location;
        SQLiteDatabase db = getWritableDatabase();
        // Starts as insert; becomes replace when a stored fix has an accuracy value greater than
        // or equal to the new one, and skip otherwise. E.g. stored 10, new 5 gives replace; stored
        // 5, new 10 gives skip; equal values give replace.
        int result = 1;		// 1: insert, 2: skip, 3: update
        GpsSentence log2 = new GpsSentence();
        log2.buildSentences(location);
        log2.toString();
        ContentValues values = toValues(log2);
        GpsSentence oldLog = null;
        try {
            // The selection string is built from the numeric time, so it matches the primary-key
            // row directly.
            Cursor cursor = db.query(DB_TABLE_LOCATIONS, null, "time = " + String.valueOf(log2.time), null, null, null, null);
            // The cursor must be moved to the first row before fromCursor reads from it.
            cursor.moveToFirst();
            if(cursor.getCount() == 1) {
                oldLog = fromCursor(cursor);
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            // Any query failure leaves oldLog null, so the fix then takes the insert path.
            db.close();
        }
        if(oldLog != null) {
            if(oldLog.accuracy >= log.accuracy) {
                result = 3;
            }
            else {
                result = 2;
            }
        }
        if(result != 2) {
            "saveLocation:".concat(log.toString());
            db = getWritableDatabase();
            values = toValues(log);
            try {
                if(result == 1) {
                    db.insert(DB_TABLE_LOCATIONS, null, values);
                }
                else if(result == 3) {
                    // With time as the primary key, replace removes the stored row for that time
                    // and writes the new values.
                    db.replace(DB_TABLE_LOCATIONS, null, values);
                }
            }catch(Exception e) {
                e.printStackTrace();
            }finally{
                db.close();
            }
        }
    }

    /**
     * Only the term with the greatest start is changed; its end becomes the current wall-clock
     * time in milliseconds. With no terms, nothing is written and lastTime stays 0.
     */
    public void closeTerm() {
        SQLiteDatabase db = getWritableDatabase();
        int count = 0;
        long lastTime = 0;
        try {
            Cursor cursor = db.query(DB_TABLE_TERMS, null, null, null, null, null, "start DESC", String.valueOf(1));
            cursor.moveToFirst();
            count = cursor.getCount();
            if(count > 0) {
                GpsLogTerm term = termFromCursor(cursor);
                ContentValues values = new ContentValues();
                Date date = new Date();
                lastTime = date.getTime();
                values.put("start", term.startTime);
                values.put("end", lastTime);
                try {
                    // Writing the same start with a new end replaces that term's row, because
                    // start is the primary key.
                    db.replace(DB_TABLE_TERMS, null, values);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }finally{
            db.close();
        }

        GpsLogTerm.getDateString(lastTime);
    }
}
