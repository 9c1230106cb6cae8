package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.image.GalleryManager;
import app.image.ImageCellView;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityTest;

/**
 * What the image browser's tests share: the home screen started with the simulated camera plugged
 * in over USB, and the browser opened from the home screen's camera tab with the camera's images
 * listed.
 */
public abstract class ImageScreenCase {
    private final CCTopActivityTest home = new CCTopActivityTest();
    protected EOSCamera camera;
    protected CCTopActivity top;
    protected ActivityController<CCImageActivity> controller;
    /** The intent with which the home screen started the browser. */
    private Intent started;

    @Before
    public void plugInCamera() throws Exception {
        home.clearStartedScreens();
        // The phone's own storage, where saved pictures go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        top = CCTopActivityTest.startTopWithCamera();
        camera = EOSCore.instance.camera;
    }

    @After
    public void unplugCamera() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        home.unplugCamera();
    }

    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Opens the browser as the camera tab's images function does, and waits for the listing: the
     * wait dialog showed while it loaded, and no dialog is left over the list.
     */
    protected CCImageActivity openImageScreen() {
        int shownBefore = ShadowDialog.getShownDialogs().size();
        // The images function of the camera tab switches the camera to image mode, then opens the browser.
        top.onTabItemSelected(AppScreen.IMAGE, true);
        waitFor(() -> (started = shadowOf(top).getNextStartedActivity()) != null);
        assertEquals(CCImageActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(CCImageActivity.class, started).setup();

        // The camera's folders and images arrive from the SDK's worker thread.
        waitFor(() -> GalleryManager.sInstance.getSectionCount() > 0 && !cells(controller.get()).isEmpty());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertTrue("no wait shown", dialogs.subList(shownBefore, dialogs.size()).stream()
                .anyMatch(d -> d.findViewById(R.id.progressBar) != null));
        assertTrue("a dialog is left over the list", dialogs.stream().noneMatch(Dialog::isShowing));
        return controller.get();
    }

    /** The browser's return button: it closes, and the home screen gets its result as from the system. */
    protected void goBackHome() {
        assertTrue(controller.get().findViewById(R.id.image_toolbar_return_btn).performClick());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        controller = null;
        shadowOf(top).receiveResult(started, Activity.RESULT_CANCELED, null);
    }

    /** The image cells that the list shows, in their order on the screen. */
    protected static List<ImageCellView> cells(CCImageActivity activity) {
        List<ImageCellView> cells = new ArrayList<>();
        if (activity.showingView.multiView != null) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < activity.showingView.multiView.recyclerView.getChildCount(); i++) {
                View child = activity.showingView.multiView.recyclerView.getChildAt(i);
                if (child instanceof ImageCellView) {
                    cells.add((ImageCellView) child);
                }
            }
        }
        return cells;
    }

    /** Presses the OK button of the dialog that the message queue shows last; the dialog closes. */
    protected static void pressOk() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.message_positive_btn).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
