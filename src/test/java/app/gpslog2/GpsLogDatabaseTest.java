package app.gpslog2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The GPS log's table keeps a fix's speed before its bearing; a fix is read back as it was logged.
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
    }
}
