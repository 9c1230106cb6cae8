/*
 * show builds each view in a new activity, records each answer as "agreed closed" in answers, and
 * idles for one frame so the view is laid out. The tests then scroll, tick or click and check the
 * buttons' state and the recorded answers in order.
 */
package app.core.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * The agreement view that the walk-through's message handlers show (licence, analytics,
 * information): its answer buttons unlock once the text has been read to its end, a shown check
 * box must be ticked to agree, and the information page only closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementViewTest {
    /**
     * Shared by every view that a test shows, so the order of entries is the order of the answers.
     */
    private final ArrayList<String> answers = new ArrayList<>();

    private AgreementView show(String body, boolean withCheckBox, boolean information) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AgreementView view = new AgreementView(activity, R.string.str_eula_title, body, withCheckBox, information);
        // Agreed true and closed false are recorded as "true false".
        view.setAgreementResultCallback((agreed, closed) -> answers.add(agreed + " " + closed));
        activity.setContentView(view);
        // One frame: the view is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return view;
    }

    @Test
    public void aLongTextUnlocksOnceReadToItsEndAndStaysSo() {
        StringBuilder body = new StringBuilder();
        // 200 lines make the text taller than the scroll view, so both buttons start locked.
        for (int line = 0; line < 200; line++) {
            body.append("Term ").append(line).append('\n');
        }
        AgreementView view = show(body.toString(), false, false);
        assertFalse(view.agreeButton.isEnabled());
        assertFalse(view.noAgreeButton.isEnabled());

        view.scrollView.scrollTo(0, view.contentView.getBottom());
        // Scrolling back to the top shows that the unlock stays.
        view.scrollView.scrollTo(0, 0);
        assertTrue(view.agreeButton.isEnabled());
        assertTrue(view.noAgreeButton.isEnabled());

        // No-agree is clicked first, so "false false" comes before "true false".
        view.noAgreeButton.performClick();
        view.agreeButton.performClick();
        assertEquals(Arrays.asList("false false", "true false"), answers);
    }

    @Test
    public void aShownCheckBoxGatesAgreeAndInformationOnlyCloses() {
        // A short text needs no scrolling.
        AgreementView consent = show("Short terms.", true, false);
        // The short text needs no scrolling, so no-agree is enabled at once while agree waits for
        // the check box.
        assertTrue(consent.noAgreeButton.isEnabled());
        assertFalse(consent.agreeButton.isEnabled());
        consent.agreeCheckBox.setChecked(true);
        assertTrue(consent.agreeButton.isEnabled());

        AgreementView information = show("Short notice.", false, true);
        assertEquals(View.GONE, information.agreeButton.getVisibility());
        information.okButton.performClick();
        // A single entry: the consent view got no clicks, and OK on the information page reports
        // closed, not agreed.
        assertEquals(Arrays.asList("false true"), answers);
    }
}
