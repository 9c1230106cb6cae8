/*
 * Starts the home screen against a local server that answers two canned notice requests, then
 * opens the notice list and checks three things: the order and category labels of the notices, a
 * tapped notice's detail text, and that the home screen's badge is gone once every notice is
 * opened. The server starts before each test and stops after it. A polling helper pumps the main
 * looper while the fetched notices arrive.
 */
package jp.co.fenrovex.ic.cameraconnect.inAppNotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import app.fcm.InAppNotice;
import app.fcm.InAppNoticeManager;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import localserver.LocalServer;

/**
 * In-app notices (job 23): as the home screen starts, the app registers the phone's notice topics
 * and fetches the notice server's notices; the home screen's badge tells of unread ones, and its
 * notice button opens their list, where a tapped notice shows its text and is read.
 */
@RunWith(RobolectricTestRunner.class)
public class CCInAppNoticeActivityTest {
    /**
     * Created in startServer and stopped in stopServer, so each test gets its own server.
     */
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        server.answerJson("GET", "messages.example/v1/api/messages/topic/latest-datetime",
                "{\"latestMessagesTime\":\"2026-12-01T10:00:00.000Z\"}");
        // The path carries the manager's own language tag, so the request matches whatever tag the
        // app builds. n2 has the later schedule, which puts it in row 0 of the newest-first list.
        server.answerJson("GET", "notice-api.example/v1/api/messages/topic/" + InAppNoticeManager.languageTag(), "{\"messages\":["
                + "{\"id\":\"n1\",\"type\":\"support_firmware\",\"title\":\"New firmware\",\"message\":\"Version 1.1 is out.\","
                + "\"schedule\":\"2026-12-01T10:00:00.000Z\"},"
                + "{\"id\":\"n2\",\"type\":\"important_info\",\"title\":\"Service hours\",\"message\":\"Closed on Sunday.\","
                + "\"schedule\":\"2026-12-02T10:00:00.000Z\"}]}");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Tries up to 400 times, sleeping 25 ms and idling the main looper each time (about 10
     * seconds), then asserts once more so a condition that never holds fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * True only when every loaded notice has opened set; an empty list also gives true.
     */
    private static boolean allRead() {
        for (Object notice : InAppNoticeManager.instance.notices) {
            if (!((InAppNotice) notice).opened) {
                return false;
            }
        }
        return true;
    }

    /**
     * Binds a fresh row through getView with no recycled view, so the label comes from the
     * adapter's binding for that position alone.
     */
    private static String typeText(CCInAppNoticeActivity activity, int row) {
        View view = activity.noticeAdapter.getView(row, null, activity.listView.listView);
        return ((TextView) view.findViewById(R.id.in_app_notice_list_item_type_text)).getText().toString();
    }

    /**
     * Reads the solid colour of the label's background; the cast expects a GradientDrawable there.
     */
    private static int badgeColor(View row) {
        View badge = row.findViewById(R.id.in_app_notice_list_item_type_text);
        return ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void theServersNoticesAreListedWithTheirCategoriesAndReadingThemClearsTheBadge() throws Exception {
        AppPreferences preferences = AppPreferences.instance;
        // Three consent and walkthrough flags are set before the home screen is built.
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(true);
        ActivityController<CCTopActivity> top = Robolectric.buildActivity(CCTopActivity.class).setup();
        // Both served notices must be loaded before the badge is checked.
        waitFor(() -> InAppNoticeManager.instance.notices.size() == 2);
        assertEquals(View.VISIBLE, top.get().noticeBadge.getVisibility());

        top.get().noticeButton.performClick();
        Intent opened = shadowOf(top.get()).getNextStartedActivity();
        assertEquals(CCInAppNoticeActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric does not launch the recorded intent itself, so the notice screen is built
        // from it here.
        CCInAppNoticeActivity activity = Robolectric.buildActivity(CCInAppNoticeActivity.class, opened).setup().get();

        // Newest first, each with the label of its category.
        assertEquals(2, activity.noticeAdapter.getCount());
        assertEquals(activity.getString(R.string.str_notification_item_category_important), typeText(activity, 0));
        assertEquals(activity.getString(R.string.str_notification_item_category_support_info), typeText(activity, 1));
        // Both rows on screen at once, each badge in the colour of its own category.
        View newest = activity.noticeAdapter.getView(0, null, activity.listView.listView);
        View older = activity.noticeAdapter.getView(1, null, activity.listView.listView);
        assertEquals(ContextCompat.getColor(activity, R.color.in_app_notice_important_background), badgeColor(newest));
        assertEquals(ContextCompat.getColor(activity, R.color.in_app_notice_support_background), badgeColor(older));

        // Row 1 is the older notice, n1, so its title and message show in the detail view.
        activity.listView.listView.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New firmware", activity.detailView.title.getText().toString());
        assertEquals("Version 1.1 is out.", activity.detailView.message.getText().toString());
        activity.backButton.performClick();
        // Opening row 0 as well leaves both notices opened, which allRead then waits for.
        activity.listView.listView.performItemClick(null, 0, 0);
        waitFor(CCInAppNoticeActivityTest::allRead);
        activity.backButton.performClick();
        activity.closeButton.performClick();

        // The badge is checked again only after the home screen has been paused and resumed.
        top.pause().resume();
        assertEquals(View.GONE, top.get().noticeBadge.getVisibility());
    }
}
