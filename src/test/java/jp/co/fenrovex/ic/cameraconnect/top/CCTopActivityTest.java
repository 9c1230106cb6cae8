package jp.co.fenrovex.ic.cameraconnect.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.setting.listeners.SettingScreen;
import app.syvara.GuideStep;
import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsBleActivity;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivity;
import jp.co.fenrovex.ic.cameraconnect.helpGuide.CCHelpHtmlGuideActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;

/**
 * The launcher: the home screen with the cameras' pager, the walk-through on first run, and the
 * screens that the tabs open.
 */
@RunWith(RobolectricTestRunner.class)
public class CCTopActivityTest {

    private static void passWalkThrough() {
        AppPreferences preferences = AppPreferences.instance;
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(true);
    }

    private static CCTopActivity startTop() {
        ActivityController<CCTopActivity> controller = Robolectric.buildActivity(CCTopActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the screen that the top screen started, as the system would, and runs it to resumed. */
    private static Activity openStarted(CCTopActivity top) throws Exception {
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull(started);
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        return screen;
    }

    @Before
    public void clearStartedScreens() {
        CCTopActivity.instances.clear();
    }

    @Test
    public void homeScreenShowsCamerasPager() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        assertEquals(View.VISIBLE, activity.cameraPagingView.getVisibility());
        // With no registered camera, the pager shows the one card that invites to register.
        assertEquals(1, activity.cameraPagingView.getAdapter().getItemCount());
        assertNotNull(activity.tabView);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstRunGoesToWalkThrough() {
        AppPreferences.instance.setWalkThroughDone(false);
        CCTopActivity activity = startTop();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CCWalkThroughActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void declinedLicenceClosesTheApp() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        new TopActivityCallback(activity, 0).onActivityResult(new androidx.activity.result.ActivityResult(100, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingTabOpensSettings() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        activity.onTabItemSelected(AppScreen.SETTING, true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CCAppSettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SettingScreen.NORMAL, started.getSerializableExtra("SETTING_ACTIVITY_LAUNCH_MODE"));
        Activity settings = Robolectric.buildActivity(CCAppSettingActivity.class, started).setup().get();
        assertFalse(settings.isFinishing());
    }

    @Test
    public void registerButtonOpensCameraRegistration() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        activity.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.top_add_camera_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CCSyvaRaActivity.class.getName(), started.getComponent().getClassName());
        // A new camera: no launch mode, no camera; the guide begins with the choice of the model.
        assertFalse(started.hasExtra("SYVARA_LAUNCH_MODE"));
        CCSyvaRaActivity guide = Robolectric.buildActivity(CCSyvaRaActivity.class, started).setup().get();
        assertEquals(GuideStep.SELECT_MODEL, guide.currentStep);
    }

    @Test
    public void gpsLinkOpensTheGpsLog() throws Exception {
        passWalkThrough();
        // The phone's battery state, which the system always holds (GpsLogManager reads it).
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        CCTopActivity activity = startTop();

        activity.onTabItemSelected(AppScreen.GPS_LINK, true);
        assertTrue(openStarted(activity) instanceof CCGpsLogActivity);
    }

    @Test
    public void gpsBleOpensTheLocationSender() throws Exception {
        passWalkThrough();
        CCTopActivity activity = startTop();

        activity.onTabItemSelected(AppScreen.GPS_BLE, true);
        assertTrue(openStarted(activity) instanceof CCGpsBleActivity);
    }

    @Test
    public void cameraWifiSettingOpens() throws Exception {
        passWalkThrough();
        CCTopActivity activity = startTop();

        activity.onTabItemSelected(AppScreen.CAMERA_WIFI_SETTING, true);
        assertTrue(openStarted(activity) instanceof CCCameraWifiSettingActivity);
    }

    @Test
    public void helpOpensGuide() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        activity.onTabItemSelected(AppScreen.HELP, true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CCHelpHtmlGuideActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void operationLockLetsOneScreenOpenAtATime() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        activity.onTabItemSelected(AppScreen.SETTING, true);
        activity.onTabItemSelected(AppScreen.CONNECT_NEW_CAMERA, true);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Back on the home screen the lock is free again.
        activity.unlockOperation();
        activity.onTabItemSelected(AppScreen.CONNECT_NEW_CAMERA, true);
        assertEquals(CCSyvaRaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraFunctionWithoutCameraStartsNoScreen() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        activity.onTabItemSelected(AppScreen.IMAGE, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.operationLocked);
    }

    @Test
    public void tabBarSwitchesTabViews() {
        passWalkThrough();
        CCTopActivity activity = startTop();

        activity.tabSelectView.selectTab(CCTopActivity.TAB_CAMERA);
        assertTrue(activity.tabView instanceof CameraFunctionTabView);
        activity.tabSelectView.selectTab(CCTopActivity.TAB_APP);
        assertTrue(activity.tabView instanceof TopAppGridView);
        activity.tabSelectView.selectTab(CCTopActivity.TAB_HOME);
        assertTrue(activity.tabView instanceof HomeTabsLayout);
        assertEquals(CCTopActivity.TAB_HOME, AppPreferences.instance.preferences.getInt("TOP_TAB_TYPE", 0));
    }
}
