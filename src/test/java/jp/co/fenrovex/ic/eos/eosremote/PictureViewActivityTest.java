package jp.co.fenrovex.ic.eos.eosremote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The picture viewer looks up its place again when the group screen returns. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TheApp.class)
public class PictureViewActivityTest {

    @Test
    public void returnFromGroupScreenAfterTheLastPicturesWereDeleted() {
        PictureViewActivity activity = Robolectric.buildActivity(PictureViewActivity.class).get();
        TheApp app = (TheApp) activity.getApplication();
        app.mnPictureTag = 7;
        // The second of two pictures was in view; the group screen deleted both.
        activity.mnPictureIndex = 1;

        activity.onActivityResult(0, Activity.RESULT_CANCELED, null);

        assertEquals(7, app.mnPictureTag.intValue());
    }
}
