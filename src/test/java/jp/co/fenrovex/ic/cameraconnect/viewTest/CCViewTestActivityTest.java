package jp.co.fenrovex.ic.cameraconnect.viewTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.livestream.listener.StreamingView;
import viewtest.ViewTestMode;

/**
 * The view test screen (job 26, a debug screen that nothing in the app opens): it shows the live
 * streaming panel on its own, and its close button ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class CCViewTestActivityTest {

    @Test
    public void showsTheStreamingPanelAndCloses() {
        CCViewTestActivity activity = Robolectric.buildActivity(CCViewTestActivity.class).setup().get();

        assertEquals(ViewTestMode.LIVE_STREAMING, activity.currentMode);
        assertTrue(activity.viewStack.peek() instanceof StreamingView);
        assertEquals(View.GONE, activity.backButton.getVisibility());

        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
