/*
 * Checks that push messages become notifications only while the user has agreed to the maker's
 * news. The consent is set in the walk-through or in the settings. deliver starts
 * CCFirebaseMessagingService with the message intent, waits for its worker, then runs the main
 * looper. tapNotification follows the notification's pending intent. CCFirebaseMessagingActivity
 * relaunches itself in its own task, and that second instance opens CCInAppNoticeActivity in push
 * mode. The notice screen then shows the message title and body.
 */
package jp.co.fenrovex.ic.cameraconnect.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.fcm.NoticeMode;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.inAppNotice.CCInAppNoticeActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingDialogTest;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityTest;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivityTest;

/**
 * Push messages (job 23): with the news from the maker agreed, a message that arrives while the app
 * runs is shown as a notification; tapping it opens the notice screen with the message.
 */
@RunWith(RobolectricTestRunner.class)
public class CCFirebaseMessagingServiceTest {

    /**
     * The title and body go under the "gcm.n." notification keys that the messaging library reads.
     * Every push shares one body and one type; only the title differs between tests.
     */
    private static Intent push(String title) {
        Intent intent = new Intent();
        intent.putExtra("gcm.n.title", title);
        intent.putExtra("gcm.n.body", "Version 1.1 is out.");
        intent.putExtra("type", "support_firmware");
        return intent;
    }

    /**
     * Its Robolectric shadow lists the notifications that have been posted.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The message goes to the service as the messaging library starts it; its work runs on a worker. */
    private static void deliver(Intent message) throws InterruptedException {
        // create then startCommand with flags 0 and start id 1 mirrors the system starting the
        // service with this intent.
        ServiceController<CCFirebaseMessagingService> service =
                Robolectric.buildService(CCFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // The test polls until u is no longer above zero, at most 200 × 25 ms = 5 s, then goes on
        // either way.
        for (int i = 0; i < 200 && service.get().u > 0; i++) {
            Thread.sleep(25);
        }
        // Idling the main looper runs any work the service posted there, so the notification is
        // posted before the test checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Titles come back in the order getAllNotifications gives them, so the list assertions compare
     * order as well as content.
     */
    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification shown : shadowOf(notifications()).getAllNotifications()) {
            titles.add(shown.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    /** Taps the one notification shown and returns the notice screen that it opens. */
    private static CCInAppNoticeActivity tapNotification() {
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        // getSavedIntent returns the intent wrapped in the PendingIntent, which is what a tap
        // would send.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("jp.co.fenrovex.ic.cameraconnect.action.LAUNCH_FROM_NOTIFICATION", tap.getAction());
        // The package manager resolves the intent by the manifest's filter for the action; the
        // component is then set explicitly so buildActivity can start it.
        Intent resolved = new Intent(tap).setComponent(
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0).getComponentInfo().getComponentName());
        assertEquals(CCFirebaseMessagingActivity.class.getName(), resolved.getComponent().getClassName());

        // Opened from the notification it starts itself again in a task of its own, then opens the notice.
        CCFirebaseMessagingActivity first = Robolectric.buildActivity(CCFirebaseMessagingActivity.class, resolved).create().get();
        // The first instance must start another activity and finish; the test builds that started
        // intent as the second instance.
        Intent again = shadowOf(first).getNextStartedActivity();
        assertTrue(first.isFinishing());
        CCFirebaseMessagingActivity second = Robolectric.buildActivity(CCFirebaseMessagingActivity.class, again).create().get();
        Intent notice = shadowOf(second).getNextStartedActivity();
        assertEquals(CCInAppNoticeActivity.class.getName(), notice.getComponent().getClassName());
        // The launch mode travels as a Serializable extra and must equal NoticeMode.PUSH.
        assertEquals(NoticeMode.PUSH, notice.getSerializableExtra("IN_APP_NOTICE_LAUNCH_MODE"));
        // setup runs the full lifecycle, so detailView is filled in before the caller reads it.
        return Robolectric.buildActivity(CCInAppNoticeActivity.class, notice).setup().get();
    }

    @Test
    public void withTheNewsAgreedEachPushIsNotifiedAndItsTapOpensTheNotice() throws Exception {
        // The second argument agrees to the news, so the pushes are shown.
        CCWalkThroughActivityTest.walkThrough(true, true);

        // Two pushes in a row check that each one, not just the first, reaches the notice screen.
        for (String title : new String[]{"New firmware", "New lens"}) {
            deliver(push(title));

            CCInAppNoticeActivity screen = tapNotification();
            assertEquals(title, screen.detailView.title.getText().toString());
            assertEquals("Version 1.1 is out.", screen.detailView.message.getText().toString());
        }
    }

    @Test
    public void pushesFollowTheNewsAnswerOfTheWalkThroughAndTheSettings() throws Exception {
        // Here the news is declined in the walk-through, so the first push must post nothing.
        CCTopActivity top = CCWalkThroughActivityTest.walkThrough(true, false).get();
        deliver(push("Declined in the walk-through"));
        assertEquals(Arrays.asList(), titles());

        top.onTabItemSelected(AppScreen.SETTING, true);
        CCAppSettingActivity settings = (CCAppSettingActivity) CCTopActivityTest.openStarted(top);
        // Tapping this row opens the dialog whose agree or decline button is pressed on the next
        // line.
        CCAppSettingDialogTest.tapRow(settings.appSettingView, 27);
        CCAppSettingDialogTest.press(settings.marketingCallback.view.agreeButton);
        deliver(push("Agreed in the settings"));
        assertEquals(Arrays.asList("Agreed in the settings"), titles());

        CCAppSettingDialogTest.tapRow(settings.appSettingView, 27);
        CCAppSettingDialogTest.press(settings.marketingCallback.view.noAgreeButton);
        deliver(push("Declined in the settings"));
        // After the news is declined again, the new push adds nothing; only the notification from
        // while it was agreed remains.
        assertEquals(Arrays.asList("Agreed in the settings"), titles());
    }
}
