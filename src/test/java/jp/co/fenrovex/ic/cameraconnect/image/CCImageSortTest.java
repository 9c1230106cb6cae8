package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.fenrovex.eos.DatabaseInfoType;
import com.fenrovex.eos.SortOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.image.GalleryManager;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

/**
 * Sorting: the sort button's dialog (from the message queue) stores the chosen sort and order, and
 * the browser lists the images again by them.
 */
@RunWith(RobolectricTestRunner.class)
public class CCImageSortTest extends ImageScreenCase {
    @Test
    public void sortsByFolderFromLowToHigh() {
        CCImageActivity activity = openImageScreen();

        activity.sortButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.image_sort_type_folder_radio).performClick());
        assertTrue(dialog.findViewById(R.id.image_sort_low_to_high).performClick());
        pressOk();

        AppPreferences preferences = AppPreferences.instance;
        assertEquals(DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY, preferences.getSortType());
        assertEquals(SortOrder.EOS_ORDER_LOW_TO_HIGH, preferences.getOrderType());
        waitFor(() -> GalleryManager.sInstance.getSectionCount() > 0);
    }
}
