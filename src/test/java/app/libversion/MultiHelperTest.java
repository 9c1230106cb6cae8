package app.libversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Version comparison (what's-new pages and firmware offers), permission states, and the system
 * settings screens that the dialogs open.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiHelperTest {

    @Test
    public void versionsCompareNumberByNumber() {
        assertTrue(MultiHelper.isVersionNewer("1.10.0", "1.9.2"));
        assertFalse(MultiHelper.isVersionNewer("1.9.2", "1.10.0"));
        assertFalse(MultiHelper.isVersionNewer("2.1.20", "2.1.20"));
        assertTrue(MultiHelper.isVersionNewer("3.0.0", "2.9"));
        assertFalse(MultiHelper.isVersionNewer("1.1", "1.1.0"));
        assertTrue(MultiHelper.isVersionNewer("1.0.1b", "1.0.0"));
        // Anything is newer than an unknown version (e.g. the first start); nothing unknown is newer.
        assertTrue(MultiHelper.isVersionNewer("3.4.0", null));
        assertFalse(MultiHelper.isVersionNewer(null, "1.0"));
    }

    @Test
    public void permissionStateGoesFromAskToGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application application = RuntimeEnvironment.getApplication();

        assertEquals(MultiHelper.PERMISSION_NOT_GRANTED, MultiHelper.getPermissionState(3, activity));
        assertFalse(MultiHelper.hasPermissions(3));

        // Location counts as granted with coarse location alone; precise location still misses.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(MultiHelper.hasPermissions(3));
        assertFalse(MultiHelper.hasPermissions(2));
        assertEquals(MultiHelper.PERMISSION_GRANTED, MultiHelper.getPermissionState(3, activity));
    }

    @Test
    public void settingsScreensByNumber() {
        Application application = RuntimeEnvironment.getApplication();

        assertTrue(MultiHelper.openSettings(application, 2));
        Intent wifi = shadowOf(application).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());

        // A number outside the list opens the app's own settings.
        assertTrue(MultiHelper.openSettings(application, 9));
        Intent details = shadowOf(application).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(application.getPackageName(), details.getData().getSchemeSpecificPart());
    }
}
