/*
 * Drives the message test screen with Robolectric clicks and reads which message TaskHolder
 * reports as current. After each click the main looper is idled, so work the click queued runs
 * before the checks. tearDown cancels everything in the shared TaskHolder instance, so no message
 * carries over into the next test.
 */
package jp.co.fenrovex.ic.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.message.MessageId;
import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * The message test screen (job 26, a debug screen that nothing in the app opens): each button
 * puts a test message through the app's message queue at its priority.
 */
@RunWith(RobolectricTestRunner.class)
public class CCTestActivityTest {

    @After
    public void tearDown() {
        // TaskHolder is reached through getInstance, so a message left open here would change what
        // currentMessageId returns in the next test.
        TaskHolder.getInstance().cancelAll();
    }

    @Test
    public void aButtonShowsItsTestMessage() {
        CCTestActivity activity = Robolectric.buildActivity(CCTestActivity.class).setup().get();

        activity.findViewById(R.id.ui_test_case_01_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MessageId.MSG_ID_GPS_MESSAGE_DIALOG, TaskHolder.currentMessageId());
        // The message must come up as a dialog, not as a toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theJudgementDialogClosesOnEitherButton() {
        CCTestActivity activity = Robolectric.buildActivity(CCTestActivity.class).setup().get();

        // The dialog is reopened on each pass, so closing it with the positive button must leave
        // the screen able to show it again for the negative one.
        for (int button : new int[]{R.id.message_positive_btn, R.id.message_negative_btn}) {
            activity.findViewById(R.id.ui_test_case_05_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MessageId.MSG_ID_TOP_DISCONNECT_JUDGEMENT, TaskHolder.currentMessageId());
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            // INVALID_VALUE means no message is current once the dialog has closed.
            assertEquals(MessageId.MSG_ID_INVALID_VALUE, TaskHolder.currentMessageId());
        }
    }
}
