package app.gpslog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The GPS log's table keeps a fix's speed before its bearing; a fix is read back as it was logged,
 * and its sentence for the camera gives the speed in knots. A log file's unreadable fix is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsLogDatabaseTest {

    @After
    public void tearDown() {
        GpsLogDatabase.instance = null;
        GpsLogManager.appContext = null;
    }

    @Test
    public void aLoggedFixIsReadBackWithItsSpeedAndBearing() {
        Context context = RuntimeEnvironment.getApplication();
        GpsLogManager.appContext = context;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.8566);
        location.setLongitude(2.3522);
        location.setTime(1700000000000L);
        location.setSpeed(1.5f);
        location.setBearing(90f);
        GpsLogDatabase.getInstance(context).saveLocation(location);

        GpsSentence logged = GpsLogManager.findLogAt(0);
        assertEquals(1.5f, logged.speed, 0f);
        assertEquals(90f, logged.bearing, 0f);
        // Its RMC sentence for the camera gives the speed in knots (1.5 m/s is 2.9 knots), its
        // eighth field.
        String rmc = logged.nmeaText.substring(logged.nmeaText.indexOf("$GPRMC"));
        assertEquals("2.9", rmc.split(",")[7]);
    }

    @Test
    public void aLogFileImportSkipsAFixWithoutAltitudeAndKeepsTheNext() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        GpsLogManager.appContext = context;
        File logDirectory = new File(context.getFilesDir(), ".geolog");
        logDirectory.mkdirs();
        try (FileWriter writer = new FileWriter(new File(logDirectory, "000000001.LOG"))) {
            writer.write("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,,M,46.9,M,,*47\n"
                    + "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230424,003.1,W*6A\n"
                    + "$GPGGA,123520,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\n"
                    + "$GPRMC,123520,A,4807.038,N,01131.000,E,022.4,084.4,230424,003.1,W*6A\n");
        }

        GpsLogDatabase.getInstance(context).importLogFiles();

        // 2024-04-23 12:35:20 GMT
        GpsSentence imported = GpsLogManager.findLogAt(0);
        assertNotNull(imported);
        assertEquals(1713875720000L, imported.time);
        assertEquals(545.4, imported.altitude, 0.0);
    }
}
