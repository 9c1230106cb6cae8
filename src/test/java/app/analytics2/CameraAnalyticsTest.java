/*
 * The walk-through is built with the EULA agreed and the agreement not yet shown, so it asks for
 * the analytics agreement. One event is logged before the two agreeing answers and one after. Only
 * the later event may show up in the recorded events.
 */
package app.analytics2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;

/**
 * Analytics: events are logged only once the user has agreed, and agreeing in the walk-through
 * turns logging on at once.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAnalyticsTest {

    /**
     * Runs both before and after, so queued messages of one test never reach another.
     */
    @Before
    @After
    public void emptyQueue() {
        TaskHolder.getInstance().cancelAll();
    }

    /**
     * Names of the events recorded from index start on; earlier events, from other tests too, stay
     * out.
     */
    private static List<String> loggedSince(int start) {
        List<Pair<String, Bundle>> events = CameraAnalytics.INSTANCE.firebaseAnalytics.a.events;
        ArrayList<String> names = new ArrayList<>();
        for (Pair<String, Bundle> event : events.subList(start, events.size())) {
            names.add(event.first);
        }
        return names;
    }

    @Test
    public void agreeingInTheWalkThroughTurnsEventLoggingOn() {
        AppPreferences.instance.setEulaAgreed(true);
        AppPreferences.instance.setAgreementShown(false);
        CCWalkThroughActivity activity = Robolectric.buildActivity(CCWalkThroughActivity.class).setup().get();
        // Runs the walk-through's posted work, so the agreement view is ready before the answers.
        shadowOf(Looper.getMainLooper()).idle();
        CameraAnalytics analytics = CameraAnalytics.INSTANCE;
        // Taken before the first event, so that event would show up if it were logged.
        int start = analytics.firebaseAnalytics.a.events.size();
        analytics.logEvent("cc_before_consent");

        // The analytics agreement, then the page about news from the app, each answered "agree".
        activity.agreementView.resultCallback.onResult(true, false);
        // Idling between the answers lets the second page come up before it is answered.
        shadowOf(Looper.getMainLooper()).idle();
        activity.agreementView.resultCallback.onResult(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        analytics.logEvent("cc_after_consent");

        assertEquals(Collections.singletonList("cc_after_consent"), loggedSince(start));
    }
}
