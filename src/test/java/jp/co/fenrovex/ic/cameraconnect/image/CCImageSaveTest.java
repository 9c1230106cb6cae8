package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.message.MessageId;
import app.externallink.ExternalAppInfo;
import app.externallink.ExternalAppLinkManager;
import app.externallink.ExternalAppSelectView;
import app.image.GalleryManager;
import app.image.ImageCellView;
import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.external.CCExternalActivityTest;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityTest;
import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * Saving: two images selected in the list are saved once each into the phone's pictures, at full
 * size or, with resize on in the save options, smaller; shared to an app chosen for it, they are
 * saved and handed to the app, or, with the app missing, its install page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CCImageSaveTest extends ImageScreenCase {
    @Test
    public void twoSelectedImagesSharedToAChosenAppThenTwoSavedAreSavedOnceEach() throws Exception {
        CCImageActivity activity = openImageScreen();
        Map<String, Long> cameraSizes = selectTwo(activity);
        // The share asks for the app: its Cancel saves nothing and keeps the selection; the app
        // missing from the phone brings its install guidance.
        ExternalAppInfo app = ExternalAppLinkManager.EXTERNAL_APPS[1];
        assertEquals(MessageId.MSG_ID_COMMON_EXTERNAL_APP_INSTALL, share(activity, app, R.id.message_positive_btn));
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_external_install_app_question_not_disconnect),
                ((TextView) install.findViewById(R.id.message_text)).getText().toString());
        install.findViewById(R.id.message_negative_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageId.MSG_ID_INVALID_VALUE, share(activity, app, R.id.message_negative_btn));
        assertEquals(2, GalleryManager.sInstance.selectedItems.size());
        assertEquals(0, listed(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM)).size());
        // Its Yes opens the app's install page.
        assertEquals(MessageId.MSG_ID_COMMON_EXTERNAL_APP_INSTALL, share(activity, app, R.id.message_positive_btn));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.installUrl, store.getDataString());
        assertEquals(MessageId.MSG_ID_INVALID_VALUE, TaskHolder.currentMessageId());
        // Installed, the app chosen gets both pictures once saved, from the finish view's launch.
        ComponentName partner = CCExternalActivityTest.install(app);
        CCExternalActivityTest.installViewer();
        assertEquals(MessageId.MSG_ID_IMAGE_RESIZE_SELECT_AT_SAVING, share(activity, app, R.id.message_positive_btn));
        pressOk();
        assertEquals(cameraSizes.keySet(), saved(activity, cameraSizes.keySet(), R.id.download_finish_launch_app_btn).keySet());
        Intent handed = shadowOf(activity).getNextStartedActivity();
        assertEquals(partner, activity.getPackageManager().resolveActivity(handed, 0).activityInfo.getComponentName());
        assertEquals(2, new JSONObject(handed.getStringExtra(Intent.EXTRA_TEXT)).getJSONArray("ImageList").length());
        assertEquals(4, ExternalAppLinkManager.getInstance().linkMode);

        cameraSizes = selectTwo(activity);
        assertTrue(activity.saveButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageId.MSG_ID_IMAGE_CUSTOM_DIALOG, TaskHolder.currentMessageId());
        setResize(false);
        pressOk();

        assertEquals(cameraSizes, saved(activity, cameraSizes.keySet(), R.id.cc_download_state_view_close_image_btn));
    }

    /**
     * Taps the share, the given app's row in the dialog that asks for the app, and the given
     * button; gives the message that is up then.
     */
    public static MessageId share(CCImageActivity activity, ExternalAppInfo app, int button) {
        assertTrue(activity.shareButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        ExternalAppSelectView apps = (ExternalAppSelectView) activity.auxDialogHandler.content;
        apps.appList.performItemClick(null, apps.apps.indexOf(app), 0);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return TaskHolder.currentMessageId();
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
        Map<String, Long> savedSizes = saved(activity, cameraSizes.keySet(), R.id.cc_download_state_view_close_image_btn);
        assertEquals(cameraSizes.keySet(), savedSizes.keySet());
        for (String image : savedSizes.keySet()) {
            assertTrue(image, savedSizes.get(image) < cameraSizes.get(image));
        }

        cameraSizes = selectTwo(activity);
        assertTrue(activity.saveButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageId.MSG_ID_IMAGE_RESIZE_SELECT_AT_SAVING, TaskHolder.currentMessageId());
        pressOk();
        assertEquals(cameraSizes.keySet(), saved(activity, cameraSizes.keySet(), R.id.cc_download_state_view_close_image_btn).keySet());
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
     * of each by the image it came from; an image saved twice or under another name fails. The
     * given button of the download state is then tapped, and Images marks the saved images, and no
     * other, with its download badge.
     */
    private Map<String, Long> saved(CCImageActivity activity, java.util.Set<String> images, int button) {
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
        // Its list: the batch's header, then a row for each image with its name and the saved mark.
        List<String> rows = CCTopActivityTest.downloadRows(activity.downloadView.listView);
        assertEquals("header", rows.get(0));
        assertEquals(images.stream().map(image -> image + " download_image_downloaded").toList(),
                rows.subList(1, rows.size()).stream().sorted().toList());
        // The user closes the download state that the save showed, or taps its finish view's launch.
        View tapped = activity.downloadView.findViewById(button);
        waitFor(tapped::isShown);
        assertTrue(tapped.isEnabled() && tapped.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        for (ImageCellView cell : cells(activity)) {
            assertEquals(cell.item.fileName, savedImages.contains(cell.item.fileName), cell.downloadImg.getVisibility() == View.VISIBLE);
        }
        return saved;
    }

    private static List<File> listed(File directory) {
        File[] files = directory.listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(List.of(files));
    }
}
