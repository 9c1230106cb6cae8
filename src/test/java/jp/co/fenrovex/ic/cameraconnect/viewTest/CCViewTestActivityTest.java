package jp.co.fenrovex.ic.cameraconnect.viewTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.livestream.listener.StreamingView;
import viewtest.ViewTestMode;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityScreensTest;

/**
 * The view test screen (job 26, a debug screen that nothing in the app opens): it shows the live
 * streaming panel on its own, with its buttons in the window at a small and a large phone's size, and
 * its close button ends it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCViewTestActivityTest {

    @Test
    public void showsTheStreamingPanelAndCloses() throws Exception {
        for (String size : CCTopActivityScreensTest.SIZES) {
            CCTopActivityScreensTest.useSize(size);
            CCViewTestActivity activity = Robolectric.buildActivity(CCViewTestActivity.class).setup().get();

            assertEquals(ViewTestMode.LIVE_STREAMING, activity.currentMode);
            assertTrue(activity.viewStack.peek() instanceof StreamingView);
            assertEquals(View.GONE, activity.backButton.getVisibility());
            CCTopActivityScreensTest.assertShown("view-test", activity.getWindow().getDecorView(),
                    R.id.viewtest_close_button, R.id.livestream_streaming_stop_button,
                    R.id.livestream_streming_open_other_app_button);

            activity.closeButton.performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
