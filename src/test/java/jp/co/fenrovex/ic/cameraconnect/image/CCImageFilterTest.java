package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.image.FilterFileType;
import app.image.FilterMode;
import app.image.GalleryManager;
import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * Filtering: the filter button's dialog (from the message queue) narrows the list to one file
 * type, and the filter bar's cancel button lists every image again.
 */
@RunWith(RobolectricTestRunner.class)
public class CCImageFilterTest extends ImageScreenCase {
    @Test
    public void filtersByFileTypeUntilCancelled() {
        CCImageActivity activity = openImageScreen();
        GalleryManager gallery = GalleryManager.sInstance;

        activity.filterButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.image_filter_file_type_btn).performClick());
        assertTrue(dialog.findViewById(R.id.file_type_movie_filter_radio).performClick());
        pressOk();

        assertEquals(FilterMode.FILTER_MODE_FILE_TYPE, gallery.filterMode);
        assertEquals(FilterFileType.FILTER_FILE_TYPE_MOVIE, gallery.fileTypeFilter);
        // The simulated camera holds still images only, so the movie filter leaves none.
        waitFor(() -> gallery.getSectionCount() == 0);

        activity.findViewById(R.id.image_filter_cancel_btn).performClick();
        assertEquals(FilterMode.FILTER_MODE_NONE, gallery.filterMode);
        waitFor(() -> gallery.getSectionCount() > 0);
    }
}
