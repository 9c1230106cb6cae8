package jp.co.fenrovex.ic.cameraconnect.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import app.core.message.MessageId;
import app.externallink.ExternalAppInfo;
import app.externallink.ExternalAppLinkManager;
import app.image.GalleryManager;
import app.image.ImageCellView;
import app.scene.SceneController;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageSaveTest;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityBleTest;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityScreensTest;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityTest;
import transfer.DownloadController;

/**
 * Import from partner apps (job 24): a partner app's import request links the app, which the home
 * screen tells and names in its link bar; a second app's request asks whether it takes the link
 * over; the images that it imports from the camera come with the download state naming it in its
 * link bar; its finish view's launch button tells that the linked app is missing from the phone,
 * or hands it the saved images with the id of its request; a share to a chosen app after the link
 * hands that app no id; back home after the save, no download state lies over the home, the next
 * request is taken, and a tap on the bar asks whether the link ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CCExternalActivityTest {

    @After
    public void tearDown() {
        ExternalAppLinkManager.getInstance().resetSelection();
        new CCTopActivityTest().unplugCamera();
    }

    /** The partner app's request, as the system hands it to the screen that the manifest names. */
    private static void importFrom(ExternalAppInfo app, String executionId) {
        Intent request = new Intent("jp.co.fenrovex.ic.cameraconnect.action.IMPORT").setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "{\"FormatVersion\":1,\"FromAppName\":\"" + app.packageName
                        + "\",\"ExecutionID\":\"" + executionId + "\"}")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(CCExternalActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(request, 0).activityInfo.name);
        Robolectric.buildActivity(CCExternalActivity.class, request).create();
    }

    /** Installs the partner app in a version that takes the saved pictures. */
    public static ComponentName install(ExternalAppInfo app) {
        ComponentName partner = new ComponentName(app.packageName, app.packageName + ".Import");
        PackageInfo installed = new PackageInfo();
        installed.packageName = app.packageName;
        installed.setLongVersionCode(app.minVersionCode);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(partner);
        IntentFilter service = new IntentFilter(app.action);
        service.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(partner, service);
        return partner;
    }

    /** The phone's picture viewer, without which the finish view's launch button stays disabled. */
    public static void installViewer() throws Exception {
        ComponentName viewer = new ComponentName("test.viewer", "test.viewer.PictureViewer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pictures = new IntentFilter(Intent.ACTION_VIEW, "image/*");
        pictures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, pictures);
    }

    /** The text of the dialog that is up; its positive button is then pressed. */
    private static String answerYes() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.message_text)).getText().toString();
        dialog.findViewById(R.id.message_positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    /** Selects the first two images of the list that are not saved yet. */
    private static void selectTwo(CCImageActivity images) {
        if (GalleryManager.sInstance.imageMode == 1) {
            images.selectButton.performClick();
        }
        RecyclerView list = images.showingView.multiView.recyclerView;
        int selected = 0;
        for (int i = 0; i < list.getChildCount() && selected < 2; i++) {
            if (list.getChildAt(i) instanceof ImageCellView
                    && ((ImageCellView) list.getChildAt(i)).downloadImg.getVisibility() != View.VISIBLE) {
                list.getChildAt(i).performClick();
                selected++;
            }
        }
    }

    @Test
    public void twoImportRequestsShowTheirLinkMessagesAndTheBarNamesTheLinkedApp() throws Exception {
        AppPreferences preferences = AppPreferences.instance;
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(true);
        ActivityController<CCTopActivity> top = Robolectric.buildActivity(CCTopActivity.class).setup();
        TextView bar = top.get().externalLinkBar;
        ExternalAppInfo first = ExternalAppLinkManager.EXTERNAL_APPS[0];
        ExternalAppInfo second = ExternalAppLinkManager.EXTERNAL_APPS[1];

        // The request comes over the home screen, which is shown again once it is taken.
        importFrom(first, "e1");
        top.pause().resume();
        assertEquals(bar.getContext().getString(R.string.str_external_start_link_mode_unconnected), answerYes());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(bar.getContext().getString(first.nameResId), bar.getText().toString());

        importFrom(second, "e2");
        top.pause().resume();
        assertEquals(bar.getContext().getString(R.string.str_external_replace_link_app), answerYes());
        assertEquals(bar.getContext().getString(second.nameResId), bar.getText().toString());

        // The linked app's import: with the camera plugged in, an image chosen in the images screen
        // is saved, and the download state names the app in its link bar while it comes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        installViewer();
        CCTopActivityTest.plugInCamera();
        while (shadowOf(top.get()).getNextStartedActivity() != null) {
            // the registration guide that a new camera opens
        }
        top.get().unlockOperation();
        CCImageActivity images = CCTopActivityBleTest.open(top.get(), AppScreen.IMAGE, CCImageActivity.class);
        CCTopActivityBleTest.runUntil(() -> images.showingView.multiView != null
                && images.showingView.multiView.recyclerView.getChildCount() > 3);
        selectTwo(images);
        images.shareButton.performClick();
        // (the question whether to resize it)
        answerYes();
        CCTopActivityBleTest.runUntil(() -> images.downloadView != null);
        TextView name = images.downloadView.findViewById(R.id.download_external_bar).findViewById(R.id.external_app_name_title);
        // The download state lies over the Images screen, its bar inside the window.
        CCTopActivityScreensTest.assertShown("import-download", images.downloadView, R.id.external_app_name_title);
        assertEquals(bar.getContext().getString(second.nameResId), name.getText().toString());

        // Once the two pictures are saved, the download state shows its finish view, whose launch
        // button hands them to the linked app (installed in a version that takes them) with the id
        // of its request, and closes it; the user goes back home: none lies over the home, the link
        // has ended, and a partner app's next request is taken.
        View finished = images.downloadView.findViewById(R.id.download_finish_view);
        CCTopActivityBleTest.runUntil(() -> !images.touchBlocked && finished.isShown());
        CCTopActivityScreensTest.assertShown("import-finished", images.downloadView, R.id.download_finish_view, R.id.download_finish_launch_app_btn);
        assertEquals(2, DownloadController.getInstance().activeCounter.getDone());
        View launch = images.downloadView.findViewById(R.id.download_finish_launch_app_btn);
        assertTrue(launch.isEnabled());
        // (with the app not on the phone, the tap tells that it is missing; once installed, it opens it)
        launch.performClick();
        assertEquals(bar.getContext().getString(R.string.str_external_no_link_app), answerYes());
        ComponentName partner = install(second);
        launch.performClick();
        Intent handed = shadowOf(images).getNextStartedActivity();
        assertEquals(partner, RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(handed, 0).activityInfo.getComponentName());
        JSONObject reply = new JSONObject(handed.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("e2", reply.getString("ExecutionID"));
        JSONArray saved = reply.getJSONArray("ImageList");
        assertEquals(2, saved.length());
        assertNotEquals(saved.getJSONObject(0).getString("Path"), saved.getJSONObject(1).getString("Path"));
        assertNull(images.downloadView);
        // The link has ended: a share to an app chosen for it hands that app its pictures without
        // the request's id.
        ComponentName chosen = install(first);
        selectTwo(images);
        assertEquals(MessageId.MSG_ID_IMAGE_RESIZE_SELECT_AT_SAVING, CCImageSaveTest.share(images, first, R.id.message_positive_btn));
        answerYes();
        CCTopActivityBleTest.runUntil(() -> images.downloadView != null && !images.touchBlocked
                && images.downloadView.findViewById(R.id.download_finish_view).isShown());
        images.downloadView.findViewById(R.id.download_finish_launch_app_btn).performClick();
        handed = shadowOf(images).getNextStartedActivity();
        assertEquals(chosen, RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(handed, 0).activityInfo.getComponentName());
        assertFalse(new JSONObject(handed.getStringExtra(Intent.EXTRA_TEXT)).has("ExecutionID"));
        images.findViewById(R.id.image_toolbar_return_btn).performClick();
        shadowOf(top.get()).receiveResult(images.getIntent(), Activity.RESULT_CANCELED, null);
        top.pause().resume();
        assertEquals(View.GONE, top.get().downloadStateContainer.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        // (the camera's controls, which the home takes back, come a moment later)
        CCTopActivityBleTest.runUntil(() -> !SceneController.instance.connecting);
        importFrom(first, "e3");
        top.pause().resume();
        assertEquals(bar.getContext().getString(R.string.str_external_start_link_mode_connected), answerYes());
        assertEquals(bar.getContext().getString(first.nameResId), bar.getText().toString());
        bar.performClick();
        assertEquals(bar.getContext().getString(R.string.str_external_finish_link_mode_question), answerYes());
        assertEquals(View.GONE, bar.getVisibility());
    }
}
