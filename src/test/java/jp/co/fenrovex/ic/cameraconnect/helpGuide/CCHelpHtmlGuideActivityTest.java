/*
 * Checks which bundled HTML page CCHelpHtmlGuideActivity loads into its web view for the camera id
 * in its intent. start builds the activity with the id extra, or without it when given null. The
 * first test adds a connection-history entry, opens the home screen and selects the help tab. It
 * then builds the guide from the intent the home screen started and checks the page's asset path,
 * that the file exists and that the warning frame shows. Another id gets the pro page. Without an
 * id nothing loads, and the close button finishes the activity.
 */
package jp.co.fenrovex.ic.cameraconnect.helpGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import app.connect.ConnectHistory;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

/**
 * The help guide (job 21), opened from the home screen: with a camera id it loads the
 * connection guide page for that model from the app's assets; the pro models get their own page,
 * every other id the default one; without an id it loads nothing; the close button ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class CCHelpHtmlGuideActivityTest {

    private static CCHelpHtmlGuideActivity start(Integer cameraId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CCHelpHtmlGuideActivity.class);
        // For null the extra is left out entirely, which is the no-camera case; any int, even 0,
        // is put in.
        if (cameraId != null) {
            intent.putExtra("INTENT_KEY_HELP_GUIDE_CID", cameraId.intValue());
        }
        return Robolectric.buildActivity(CCHelpHtmlGuideActivity.class, intent).setup().get();
    }

    /**
     * The history singleton is a static that survives between tests in the process, so its list is
     * dropped here.
     */
    @After
    public void tearDown() {
        // The next test reads the history again from its own settings.
        ConnectHistory.instance.historyList = null;
    }

    @Test
    public void helpOnTheHomeScreenShowsTheGuideForTheCamera() throws Exception {
        // Clearing the list first means the entry is added to a list read fresh for this test.
        ConnectHistory.instance.historyList = null;
        // A history entry gives the home screen a camera whose guide the help tab opens; its
        // values are passed as they stand.
        ConnectHistory.instance.addOrUpdate(ConnectHistory.create("EOS R9", "mine", "00:11:22:33:44:55", "123456",
                false, true, false, false, new Date(), 1, -2147482591, 0x32a1, "EOS-R9", "1.0.0",
                null, null, null, null, false, false));
        // With these three preferences set, the home screen can be set up directly.
        AppPreferences preferences = AppPreferences.instance;
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(true);
        CCTopActivity top = Robolectric.buildActivity(CCTopActivity.class).setup().get();
        // Idling lets the home screen finish its posted start-up work before the tab is selected.
        shadowOf(Looper.getMainLooper()).idle();

        top.onTabItemSelected(AppScreen.HELP, true);
        // The help tab starts the guide, and the test builds it from that same intent, camera id
        // included.
        Intent opened = shadowOf(top).getNextStartedActivity();
        CCHelpHtmlGuideActivity activity = Robolectric.buildActivity(CCHelpHtmlGuideActivity.class, opened).setup().get();

        String url = shadowOf(activity.mHelpGuideWebView).getLastLoadedUrl();
        // The URL is the failure message, so a wrong page shows its path.
        assertTrue(url, url.startsWith("file:///android_asset/html/"));
        assertTrue(url, url.endsWith("/help_wifi_frequency_2025_24_50_operate_camera.html"));
        // The page is one of the app's own.
        activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
        // The warning frame is visible when a camera's guide is shown.
        assertEquals(View.VISIBLE, activity.mHelpGuideWarningFrameView.getVisibility());
    }

    @Test
    public void proGuideForTheProModels() throws Exception {
        // This id must select the pro page instead of the default one.
        CCHelpHtmlGuideActivity activity = start(-2147482544);
        String url = shadowOf(activity.mHelpGuideWebView).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/help_wifi_frequency_2026_pro_24_50_operate_camera.html"));
        activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    @Test
    public void noCameraLoadsNothingAndCloseFinishes() {
        CCHelpHtmlGuideActivity activity = start(null);
        // A null last URL means the web view was never asked to load anything.
        assertNull(shadowOf(activity.mHelpGuideWebView).getLastLoadedUrl());

        activity.findViewById(R.id.help_guide_html_close_button).performClick();
        // isFinishing confirms the close button calls finish on the activity.
        assertTrue(activity.isFinishing());
    }
}
