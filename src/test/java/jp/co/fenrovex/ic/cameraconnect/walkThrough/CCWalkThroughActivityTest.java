/*
 * Robolectric tests of the first-run walk-through, driven through the shared
 * AppPreferences.instance, which each test sets before starting the activity because the activity
 * reads those flags to pick its step. The public static helpers (start, tap, agreeToUsageData,
 * walkThrough) let other tests reach a given point. walkThrough follows the whole path: the home
 * screen launches, the intent it starts is used to build the walk-through, the licence, usage
 * data, pages and start button are tapped, and the walk-through's result is handed back to the
 * home screen. After each action the main looper is idled so that work posted to it has run before
 * anything is asserted.
 */
package jp.co.fenrovex.ic.cameraconnect.walkThrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import app.gpslog.LaunchMode;
import app.gpslog.TaskDispatcher;
import app.renneria.RenneRiaManager;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.renneRia.CCRenneRiaAuthenticateActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.HomeTabsLayout;

/**
 * The first-run walk-through: the licence comes first and cannot be skipped; declining it
 * closes the app, agreeing leads to the analytics agreement and the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class CCWalkThroughActivityTest {

    /**
     * setup() takes the activity through create, start and resume, and the idle then runs whatever
     * those steps posted.
     */
    private static CCWalkThroughActivity start() {
        CCWalkThroughActivity activity = Robolectric.buildActivity(CCWalkThroughActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Checking that the button is shown and enabled first makes the test fail on a hidden or
     * disabled button, since performClick alone would fire anyway.
     */
    public static void tap(View button) {
        assertTrue(button.isShown());
        assertTrue(button.isEnabled());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void agreeToUsageData(CCWalkThroughActivity activity) {
        // Defaults to agreeing to the news as well.
        agreeToUsageData(activity, true);
    }

    /**
     * On the walk-through's usage-data agreement the user agrees, then agrees to the news from the
     * maker or not, then grants the notification permission that the system asks for.
     */
    public static void agreeToUsageData(CCWalkThroughActivity activity, boolean news) {
        // Idles first so that anything posted by the previous step has run before the agreement
        // buttons are read.
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.agreementView.agreeButton);    // analytics
        // The same agreement view answers the second question, so its agree or decline button now
        // picks the news choice.
        tap(news ? activity.agreementView.agreeButton : activity.agreementView.noAgreeButton);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CCWalkThroughActivity.REQUEST_NOTIFICATION_PERMISSION, request.requestCode);
        // Under Robolectric a permission request shows up as a started activity with this action,
        // and getNextStartedActivity removes it from the queue, so later reads see only the
        // intents that come after it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The permission is granted on the shadow application first, and then the result is
        // delivered by hand; a new int array is all zeros, which equals
        // PackageManager.PERMISSION_GRANTED for each permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ActivityController<CCTopActivity> walkThrough(boolean usageData) {
        // Defaults to agreeing to the news when usage data is agreed.
        return walkThrough(usageData, true);
    }

    /**
     * From the launcher on a first run: the licence agreed, usage data agreed (as above, with the
     * news or not) or declined, the pages gone through; returns the home screen that the
     * walk-through came back to.
     */
    public static ActivityController<CCTopActivity> walkThrough(boolean usageData, boolean news) {
        ActivityController<CCTopActivity> controller = Robolectric.buildActivity(CCTopActivity.class).setup();
        CCTopActivity top = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The walk-through is built from the exact intent the home screen started, so it gets the
        // same extras and the result can be matched to that request.
        Intent intent = shadowOf(top).getNextStartedActivity();
        CCWalkThroughActivity activity = Robolectric.buildActivity(CCWalkThroughActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        tap(activity.eulaView.agreeButton);
        if (usageData) {
            agreeToUsageData(activity, news);
        } else {
            tap(activity.agreementView.noAgreeButton);
        }
        // Pages are tapped through until the next button is hidden, so the page count is not fixed
        // here.
        while (activity.nextButton.getVisibility() == View.VISIBLE) {
            tap(activity.nextButton);
        }
        tap(activity.startButton);

        assertTrue(activity.isFinishing());
        // The walk-through's own result code and intent are delivered to the home screen against
        // the original intent, as the system would on return.
        shadowOf(top).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return controller;
    }

    @Test
    public void agreeingAndGoingThroughThePagesLeadsHome() {
        // true means usage data is agreed; the one-argument overload also agrees to the news.
        CCTopActivity top = walkThrough(true).get();
        assertFalse(top.isFinishing());
        assertTrue(top.tabView instanceof HomeTabsLayout);

        // The next start of the app goes straight home and keeps the account logged into.
        AppPreferences.instance.editor.putString("RENNERIA_UUID", "account-1").commit();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("account-1", AppPreferences.instance.getUuid());
        CCTopActivity second = Robolectric.buildActivity(CCTopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // null means the second launch started no activity, so the walk-through is not shown
        // again.
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(second.tabView instanceof HomeTabsLayout);
    }

    @Test
    public void loginButtonOpensTheAccountPage() {
        AppPreferences preferences = AppPreferences.instance;
        // With both agreements set and the pages not done, the walk-through starts at the pages,
        // where the login button is.
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(false);
        // The phone has a browser.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        packageManager.addIntentFilterForActivity(browser, filter);
        CCWalkThroughActivity activity = start();

        tap(activity.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.walkthrough_login_button));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(CCRenneRiaAuthenticateActivity.class.getName(), login.getComponent().getClassName());
        CCRenneRiaAuthenticateActivity auth = Robolectric.buildActivity(CCRenneRiaAuthenticateActivity.class, login).setup().get();

        // The service's authorization page opens in the browser and is to come back to the app.
        Intent page = shadowOf(auth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page must lie under the service's authorize path and carry REDIRECT_URI as its
        // redirect_uri parameter.
        assertTrue(page.getDataString().startsWith(RenneRiaManager.SERVICE_URL + "/oauth2/authorize"));
        assertEquals(RenneRiaManager.REDIRECT_URI, page.getData().getQueryParameter("redirect_uri"));
        // The authentication screen stays open after handing the page to the browser.
        assertFalse(auth.isFinishing());
    }

    @Test
    public void licenceComesFirst() {
        AppPreferences.instance.setEulaAgreed(false);
        CCWalkThroughActivity activity = start();

        assertNotNull(activity.eulaView);
        // nextStep is static and works from the launch mode and the activity, reading the
        // preferences each time it is called.
        assertEquals(CCWalkThroughActivity.STEP_EULA, CCWalkThroughActivity.nextStep(LaunchMode.NORMAL, activity));
    }

    @Test
    public void agreeingTheLicenceShowsTheAnalyticsAgreement() {
        AppPreferences.instance.setEulaAgreed(false);
        AppPreferences.instance.setAgreementShown(false);
        CCWalkThroughActivity activity = start();

        // Drives the licence handler the way the licence view's result would; this test passes
        // true first and the decline test passes false, which picks agreeing or declining.
        new TaskDispatcher(activity.eulaHandler, 1, new WeakReference<>(activity)).onResult(true, false);
        // The switch from the licence view to the agreement view is posted, so the looper is idled
        // before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppPreferences.instance.isEulaAgreed());
        assertNull(activity.eulaView);
        assertNotNull(activity.agreementView);
    }

    @Test
    public void decliningTheLicenceFinishesWithResult100() {
        AppPreferences.instance.setEulaAgreed(false);
        CCWalkThroughActivity activity = start();

        // No idle follows, so the decline finishes the activity and sets its result within
        // onResult itself.
        new TaskDispatcher(activity.eulaHandler, 1, new WeakReference<>(activity)).onResult(false, false);

        assertTrue(activity.isFinishing());
        assertEquals(CCWalkThroughActivity.RESULT_EULA_DECLINED, shadowOf(activity).getResultCode());
        assertTrue(!AppPreferences.instance.isEulaAgreed());
    }

    @Test
    public void stepsFollowWhatIsStillToBeDone() {
        AppPreferences preferences = AppPreferences.instance;
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(false);
        CCWalkThroughActivity activity = start();

        // After the agreements the introduction pages are shown.
        assertEquals(CCWalkThroughActivity.DEFAULT_PAGE, activity.currentPage);
        // Once the pages are done there is nothing left in the normal mode.
        preferences.setWalkThroughDone(true);
        assertEquals(CCWalkThroughActivity.STEP_FINISH, CCWalkThroughActivity.nextStep(LaunchMode.NORMAL, activity));
        // A licence of a newer version must be agreed again.
        preferences.editor.putInt("APP_EULA_SHOWN_VER", 7).commit();
        assertEquals(CCWalkThroughActivity.STEP_EULA, CCWalkThroughActivity.nextStep(LaunchMode.NORMAL, activity));
    }

    @Test
    public void skipOrBackMarksTheWalkThroughDone() {
        AppPreferences preferences = AppPreferences.instance;
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(false);
        CCWalkThroughActivity activity = start();

        // performClick is called directly, without tap's visibility checks.
        activity.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.walkthrough_skip_button).performClick();

        assertTrue(preferences.isWalkThroughDone());
        assertTrue(activity.isFinishing());

        // The flag is reset so that the second start opens the pages again and the back key is
        // checked on its own.
        preferences.setWalkThroughDone(false);
        activity = start();
        activity.onBackPressed();

        assertTrue(preferences.isWalkThroughDone());
        assertTrue(activity.isFinishing());
    }
}
