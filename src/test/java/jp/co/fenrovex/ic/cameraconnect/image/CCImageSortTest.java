package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.fenrovex.eos.DatabaseInfoType;
import com.fenrovex.eos.SortOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.image.ImageCellView;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

/**
 * Sorting: the sort button's dialog (from the message queue) stores the chosen sort and order, and
 * the browser lists the images again by them.
 */
@RunWith(RobolectricTestRunner.class)
public class CCImageSortTest extends ImageScreenCase {
    @Test
    public void eachSortAndOrderReordersTheList() {
        CCImageActivity activity = openImageScreen();
        // The first open lists by the saved sort and order: by date, newest first.
        assertEquals(DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY, AppPreferences.instance.getSortType());
        assertEquals(SortOrder.EOS_ORDER_HIGH_TO_LOW, AppPreferences.instance.getOrderType());
        // The thumbnails arrive from the camera and go into their own cells.
        waitFor(() -> cells(activity).stream().allMatch(cell -> cell.thumbnail.getDrawable() != null));
        List<String> firstOpen = shownNames(activity);

        sort(activity, R.id.image_sort_type_date_radio, R.id.image_sort_low_to_high);
        assertEquals(DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY, AppPreferences.instance.getSortType());
        assertEquals(SortOrder.EOS_ORDER_LOW_TO_HIGH, AppPreferences.instance.getOrderType());
        List<String> oldestFirst = shownNames(activity);
        assertTrue(oldestFirst.size() > 1);

        sort(activity, R.id.image_sort_type_date_radio, R.id.image_sort_high_to_low);
        List<String> newestFirst = shownNames(activity);
        assertEquals(newestFirst, firstOpen);
        Collections.reverse(newestFirst);
        assertEquals(oldestFirst, newestFirst);

        // The camera numbers its images in the order it took them.
        sort(activity, R.id.image_sort_type_folder_radio, R.id.image_sort_low_to_high);
        assertEquals(DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY, AppPreferences.instance.getSortType());
        assertEquals(oldestFirst, shownNames(activity));

        // The ratings that the camera holds: its one rated picture comes first.
        sort(activity, R.id.image_sort_type_rating_radio, R.id.image_sort_high_to_low);
        assertEquals(DatabaseInfoType.EOS_DATABASE_INFO_RATING, AppPreferences.instance.getSortType());
        assertEquals("IMG_0002.JPG", shownNames(activity).get(0));
    }

    private static void sort(CCImageActivity activity, int type, int order) {
        activity.sortButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(type).performClick());
        assertTrue(dialog.findViewById(order).performClick());
        pressOk();
    }

    /** The names of the images in the cells that the list shows, top to bottom. */
    private static List<String> shownNames(CCImageActivity activity) {
        waitFor(() -> !cells(activity).isEmpty());
        List<String> names = new ArrayList<>();
        for (ImageCellView cell : cells(activity)) {
            names.add(cell.item.fileName);
        }
        return names;
    }
}
