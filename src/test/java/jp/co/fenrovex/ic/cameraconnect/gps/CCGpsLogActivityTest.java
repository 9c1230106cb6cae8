package jp.co.fenrovex.ic.cameraconnect.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.gpslog2.GpsLogDatabase;
import app.gpslog2.GpsLogManager;
import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityTest;
import location.BatchLoader;

/**
 * The GPS log (job: GPS): started from the home screen, it logs each fix until the user stops it;
 * the "getting current location" indicator closes by itself after the first fix.
 */
@RunWith(RobolectricTestRunner.class)
public class CCGpsLogActivityTest {

    @After
    public void tearDown() {
        TaskHolder.getInstance().cancelAll();
        // The GPS log and its location client are made once for the process, on this test's phone.
        GpsLogManager.instance = null;
        GpsLogManager.appContext = null;
        BatchLoader.instance = null;
    }

    /** The phone's position at the given second; the main looper then runs 10 s on. */
    public static Location fix(LocationManager locations, int second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.6 + second / 1000.0);
        location.setLongitude(139.7);
        location.setAccuracy(5f);
        location.setTime(1700000000000L + second * 1000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        // The fix is taken 100 ms later, the indicator closes 1.5 s after the first, and the
        // app asks for a fix each 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return location;
    }

    private static long loggedFixes(Context context) {
        return DatabaseUtils.queryNumEntries(GpsLogDatabase.getInstance(context).getReadableDatabase(), "CCGpsLogData");
    }

    @Test
    public void loggingGoesOnUntilStopped() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CCTopActivityTest.passWalkThrough();
        CCTopActivity top = CCTopActivityTest.startTop();
        top.onTabItemSelected(AppScreen.GPS_LINK, true);
        CCGpsLogActivity activity = (CCGpsLogActivity) CCTopActivityTest.openStarted(top);

        activity.mGpsLogBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int second = 1; second <= 3; second++) {
            fix(locations, second);
            assertTrue(activity.mIsGpsRec);
            assertEquals(second, loggedFixes(application));
        }

        activity.mGpsLogBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.mIsGpsRec);
        fix(locations, 4);
        assertEquals(3, loggedFixes(application));
    }
}
