package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.SimulatedCamera;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.core.message.MessageId;
import app.image.GalleryManager;
import app.image.ImageCellView;
import app.image.TaskHolder;
import app.image.ViewMode;
import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * The image browser, opened from the home screen's camera tab with the camera plugged in (twice): it
 * lists the camera's images, with the shots taken before it first opened, with no dialog left over
 * them, a tapped one opens on its own, its stars rate it on the camera, and a two selected images
 * are deleted from the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CCImageActivityTest extends ImageScreenCase {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsTheCamerasImagesAndATappedOneOpens() {
        // Two shots taken on the camera body before Images first opens, which the app hears of
        // before it has read the card, are listed with the card's other pictures on each open.
        SimulatedCamera.get().pressShutterButton();
        SimulatedCamera.get().pressShutterButton();
        waitFor(() -> camera.getDatabase() != null && camera.getDatabase().allItems.size() == 2);
        List<String> shots = camera.getDatabase().allItems.stream().map(item -> item.fileName).collect(Collectors.toList());
        assertListed(openImageScreen(), shots);
        // Opened a second time from the home screen, it lists the images again as the first time: each
        // cell draws its thumbnail (now read from the file that the first open kept), and no rating
        // panel lies over the list.
        goBackHome();
        CCImageActivity activity = openImageScreen();
        assertListed(activity, shots);
        waitFor(() -> cells(activity).stream().allMatch(cell -> cell.thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cell.thumbnail.getDrawable()).getBitmap() != null));
        assertFalse(activity.ratingView.isShown());
        ImageCellView cell = cells(activity).get(0);
        CameraItem item = cell.item;
        assertTrue(cell.getHeight() > 0);

        assertTrue(cell.performClick());
        assertEquals(ViewMode.VIEW_MODE_SINGLE, GalleryManager.sInstance.viewMode);
        waitFor(() -> GalleryManager.sInstance.anchorItem != null);
        assertSame(item, GalleryManager.sInstance.anchorItem);
        // The opened image offers its rating, as on the first open.
        assertEquals(View.VISIBLE, activity.ratingButton.getVisibility());
    }

    /** The list shows the given shots and more pictures besides. */
    private static void assertListed(CCImageActivity activity, List<String> shots) {
        waitFor(() -> cells(activity).stream().map(cell -> cell.item.fileName).collect(Collectors.toList()).containsAll(shots));
        assertTrue(cells(activity).size() > shots.size());
    }

    @Test
    public void starsTouchedOnAnImageReachTheCameraAsItsRating() {
        CCImageActivity activity = openImageScreen();
        CameraItem item = cells(activity).get(0).item;
        cells(activity).get(0).performClick();
        waitFor(() -> GalleryManager.sInstance.anchorItem != null);
        assertEquals(View.VISIBLE, activity.ratingButton.getVisibility());
        assertTrue(activity.ratingButton.performClick());
        waitFor(() -> activity.ratingView.star5.getRight() > 0);

        touchStar(activity, activity.ratingView.star3);
        waitFor(() -> SimulatedCamera.get().ratingOf(item.itemRef) == 3);
        touchStar(activity, activity.ratingView.star5);
        waitFor(() -> SimulatedCamera.get().ratingOf(item.itemRef) == 5);
    }

    /** A finger put down on the star and lifted; the rating goes out half a second later. */
    private static void touchStar(CCImageActivity activity, View star) {
        View area = activity.ratingView.findViewById(R.id.rating_select_area);
        float x = star.getLeft() + star.getWidth() / 2f;
        float y = star.getTop() + star.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            area.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void twoSelectedImagesAreDeletedFromTheCameraAfterYes() {
        CCImageActivity activity = openImageScreen();
        assertTrue(activity.selectButton.performClick());
        waitFor(() -> cells(activity).size() == 4);
        List<CameraItem> items = cells(activity).stream().map(cell -> cell.item).collect(Collectors.toList());
        assertTrue(cells(activity).get(0).performClick());
        assertTrue(cells(activity).get(1).performClick());
        assertTrue(activity.deleteButton.performClick());
        assertEquals(MessageId.MSG_ID_IMAGE_DELETE, TaskHolder.currentMessageId());
        pressOk();

        waitFor(() -> SimulatedCamera.get().ratingOf(items.get(1).itemRef) == -1 && !activity.touchBlocked);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(MessageId.MSG_ID_IMAGE_MESSAGE_DIALOG, TaskHolder.currentMessageId());
        assertEquals(-1, SimulatedCamera.get().ratingOf(items.get(0).itemRef));
        // The camera reports the removals; the list drops both images and keeps the others.
        waitFor(() -> cells(activity).size() == 2);
        assertEquals(items.subList(2, 4), cells(activity).stream().map(cell -> cell.item).collect(Collectors.toList()));
        assertTrue(SimulatedCamera.get().ratingOf(items.get(2).itemRef) >= 0);
        assertTrue(SimulatedCamera.get().ratingOf(items.get(3).itemRef) >= 0);
    }
}
