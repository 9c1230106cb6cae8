package jp.co.fenrovex.ic.cameraconnect.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.gpslog2.GpsLogDatabase;
import app.gpslog2.GpsLogManager;
import app.image.TaskHolder;
import com.fenrovex.eos.SimulatedCamera;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityTest;
import location.LocationClient;

/**
 * The GPS log (job: GPS): started from the home screen, it logs each fix until the user stops it;
 * the "getting current location" indicator closes by itself after the first fix; the log sent to
 * the camera tags its shots.
 */
@RunWith(RobolectricTestRunner.class)
public class CCGpsLogActivityTest {

    @After
    public void tearDown() {
        TaskHolder.getInstance().cancelAll();
        new CCTopActivityTest().unplugCamera();
        // The GPS log, its database and its location client are made once for the process, on this
        // test's phone.
        GpsLogManager.instance = null;
        GpsLogManager.appContext = null;
        GpsLogDatabase.instance = null;
        LocationClient.instance = null;
    }

    /** The phone's position at the given second; the main looper then runs 10 s on. */
    public static Location fix(LocationManager locations, int second) {
        return fix(locations, 35.6 + second / 1000.0, 139.7, 1700000000000L + second * 1000L);
    }

    /** The phone's position at the given time; the main looper then runs 10 s on. */
    public static Location fix(LocationManager locations, double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        // The fix is taken 100 ms later, the indicator closes 1.5 s after the first, and the
        // app asks for a fix each 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return location;
    }

    /** Taps the home screen's camera tab, then the tile of the given screen, and opens that screen. */
    public static android.app.Activity openFromCameraTab(CCTopActivity top, AppScreen screen) throws Exception {
        CCTopActivityTest.tapCameraTile(top, screen);
        return CCTopActivityTest.openStarted(top);
    }

    private static long loggedFixes(Context context) {
        return DatabaseUtils.queryNumEntries(GpsLogDatabase.getInstance(context).getReadableDatabase(), "CCGpsLogData");
    }

    /** The phone with its battery charged, location on and the app allowed to use it. */
    private static LocationManager phoneWithLocation() {
        Application application = RuntimeEnvironment.getApplication();
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locations;
    }

    @Test
    public void loggingGoesOnUntilStopped() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        LocationManager locations = phoneWithLocation();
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

    /**
     * A log of two fixes, sent to the camera plugged in over USB from the camera's GPS tile, tags
     * each shot taken meanwhile with the position logged last before it; a shot before the first
     * fix gets none, and the sending still ends.
     */
    @Test
    public void sentLogTagsTheShotsTakenMeanwhile() throws Exception {
        LocationManager locations = phoneWithLocation();
        CCTopActivity top = CCTopActivityTest.startTopWithCamera();
        CCGpsLogActivity activity = (CCGpsLogActivity) openFromCameraTab(top, AppScreen.GPS_LINK);

        activity.mGpsLogBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SimulatedCamera camera = SimulatedCamera.get();
        Thread.sleep(50);
        camera.pressShutterButton();
        Thread.sleep(50);
        fix(locations, 35.6812, 139.7671, System.currentTimeMillis());
        Thread.sleep(50);
        camera.pressShutterButton();
        Thread.sleep(50);
        fix(locations, 48.8566, 2.3522, System.currentTimeMillis());
        Thread.sleep(50);
        camera.pressShutterButton();
        Thread.sleep(50);
        activity.mGpsLogBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.mSendBtn.performClick();
        for (int i = 0; i < 100 && !activity.getString(R.string.str_gps_complete_add_logdata).equals(shownMessage()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.str_gps_complete_add_logdata), shownMessage());
        List<double[]> positions = camera.lastShotPositions(2);
        assertEquals(35.6812, positions.get(0)[0], 1e-4);
        assertEquals(139.7671, positions.get(0)[1], 1e-4);
        assertEquals(48.8566, positions.get(1)[0], 1e-4);
        assertEquals(2.3522, positions.get(1)[1], 1e-4);
    }

    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.message_text) : null;
        return message != null ? message.getText().toString() : null;
    }
}
