package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Switch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.message.MessageId;
import app.image.GalleryManager;
import app.image.ImageCellView;
import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityTest;
import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * Saving: two images selected in the list are saved once each into the phone's pictures, at full
 * size or, with resize on in the save options, smaller.
 */
@RunWith(RobolectricTestRunner.class)
public class CCImageSaveTest extends ImageScreenCase {
    @Test
    public void twoSelectedImagesAreSavedOnceEachAtFullSize() {
        CCImageActivity activity = openImageScreen();
        Map<String, Long> cameraSizes = selectTwo(activity);
        assertTrue(activity.saveButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageId.MSG_ID_IMAGE_CUSTOM_DIALOG, TaskHolder.currentMessageId());
        setResize(false);
        pressOk();

        assertEquals(cameraSizes, saved(activity, cameraSizes.keySet()));
    }

    @Test
    public void aResizeChosenAtEachSaveSavesTheImagesOnceEach() {
        CCImageActivity activity = openImageScreen();
        Map<String, Long> cameraSizes = selectTwo(activity);
        assertTrue(activity.saveButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Without the box that keeps the options, the next save asks for the resize.
        CheckBox keep = ShadowDialog.getLatestDialog().findViewById(R.id.option_item_resize_checkbox);
        if (keep.isChecked()) {
            keep.performClick();
        }
        setResize(true);
        pressOk();
        Map<String, Long> savedSizes = saved(activity, cameraSizes.keySet());
        assertEquals(cameraSizes.keySet(), savedSizes.keySet());
        for (String image : savedSizes.keySet()) {
            assertTrue(image, savedSizes.get(image) < cameraSizes.get(image));
        }

        cameraSizes = selectTwo(activity);
        assertTrue(activity.saveButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageId.MSG_ID_IMAGE_RESIZE_SELECT_AT_SAVING, TaskHolder.currentMessageId());
        pressOk();
        assertEquals(cameraSizes.keySet(), saved(activity, cameraSizes.keySet()).keySet());
    }

    /** Turns the save options' resize switch to the given state by tapping it. */
    private static void setResize(boolean on) {
        Switch resize = ShadowDialog.getLatestDialog().findViewById(R.id.option_item_resize_switch);
        if (resize.isChecked() != on) {
            resize.performClick();
        }
        assertEquals(on, resize.isChecked());
    }

    /** Selects the first two images that are not saved yet, by name with their size on the camera. */
    private Map<String, Long> selectTwo(CCImageActivity activity) {
        if (GalleryManager.sInstance.imageMode == 1) {
            assertTrue(activity.selectButton.performClick());
        }
        waitFor(() -> cells(activity).size() > 3);
        Map<String, Long> selected = new TreeMap<>();
        for (ImageCellView cell : cells(activity)) {
            if (selected.size() < 2 && !savedImages.contains(cell.item.fileName)) {
                selected.put(cell.item.fileName, cell.item.fileSize.get());
                assertTrue(cell.performClick());
            }
        }
        savedImages.addAll(selected.keySet());
        return selected;
    }

    private final List<String> savedImages = new ArrayList<>();

    /**
     * Waits for the pictures of the given images to reach the phone's pictures, and gives the size
     * of each by the image it came from; an image saved twice or under another name fails.
     */
    private static Map<String, Long> saved(CCImageActivity activity, java.util.Set<String> images) {
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        Map<String, Long> saved = new TreeMap<>();
        waitFor(() -> {
            saved.clear();
            for (File file : listed(pictures)) {
                // A picture keeps its own name, resized or not: the camera's IMG_0003.JPG is saved as IMG_0003….
                assertTrue(file.getName(), file.getName().startsWith("IMG_"));
                String image = file.getName().substring(0, 8) + ".JPG";
                if (images.contains(image)) {
                    assertEquals(file.getName(), null, saved.put(image, file.length()));
                }
            }
            return saved.size() == images.size() && !activity.touchBlocked;
        });
        // Its list: the batch's header, then a row for each image with its name.
        List<String> rows = CCTopActivityTest.downloadRows(activity.downloadView.listView);
        assertEquals("header", rows.get(0));
        assertEquals(images, new TreeSet<>(rows.subList(1, rows.size()).stream().map(row -> row.split(" ")[0]).toList()));
        // The user closes the download state that the save showed.
        assertTrue(activity.downloadView.findViewById(R.id.cc_download_state_view_close_image_btn).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return saved;
    }

    private static List<File> listed(File directory) {
        File[] files = directory.listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(List.of(files));
    }
}
