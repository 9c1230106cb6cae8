package jp.co.fenrovex.ic.cameraconnect.inAppNotice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.fcm.InAppNoticeManager;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

/**
 * In-app notices (job 23): the notice button of the home screen opens the list of the notices
 * kept on the phone; a tapped notice shows its text.
 */
@RunWith(RobolectricTestRunner.class)
public class CCInAppNoticeActivityTest {

    @After
    public void tearDown() {
        // The next test starts with no notices in hand.
        InAppNoticeManager.instance.notices = new ArrayList();
    }

    @Test
    public void theHomeScreensNoticeButtonListsTheNoticesAndOpensOne() throws Exception {
        // A notice as the notice server sent it, stored the way the app stores the server's answer.
        InAppNoticeManager manager = InAppNoticeManager.instance;
        InAppNoticeManager.mergeMessages(manager, new JSONObject("{\"messages\":[{\"id\":\"n1\",\"type\":\"support_firmware\","
                + "\"title\":\"New firmware\",\"message\":\"Version 1.1 is out.\",\"schedule\":\"2026-12-01T10:00:00.000Z\"}]}"));
        manager.notices = manager.loadNotices();
        AppPreferences preferences = AppPreferences.instance;
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(true);
        CCTopActivity top = Robolectric.buildActivity(CCTopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        top.noticeButton.performClick();
        Intent opened = shadowOf(top).getNextStartedActivity();
        assertEquals(CCInAppNoticeActivity.class.getName(), opened.getComponent().getClassName());
        CCInAppNoticeActivity activity = Robolectric.buildActivity(CCInAppNoticeActivity.class, opened).setup().get();

        assertEquals(1, activity.noticeAdapter.getCount());
        assertEquals(View.GONE, activity.noMessageText.getVisibility());
        activity.listView.listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("New firmware", activity.detailView.title.getText().toString());
        assertEquals("Version 1.1 is out.", activity.detailView.message.getText().toString());
    }
}
