package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.SimulatedCamera;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.image.GalleryManager;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

/**
 * What the image browser's tests share: the simulated camera joined over Wi-Fi, and the browser
 * opened from the home screen's camera tab with the camera's images listed.
 */
public abstract class ImageScreenCase {
    protected EOSCamera camera;
    protected ActivityController<CCImageActivity> controller;

    @Before
    public void connectCamera() {
        // The camera is joined over Wi-Fi as the app joins it when the phone is on the camera's
        // network (a direct PTP/IP connection); the application has started the SDK.
        EOSCore.applySetting(268435461, true);
        assertEquals(0, EOSCore.instance.connect(SimulatedCamera.IP_ADDRESS, true, null).code);
        camera = EOSCore.instance.camera;
        assertTrue(camera != null && camera.connected);
        // The camera then reports its settings, the current card among them.
        waitFor(() -> camera.findCurrentVolume() != null);
    }

    @After
    public void disconnectCamera() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EOSCore.instance.disconnectCamera(camera);
        EOSCore.applySetting(268435461, false);
    }

    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the browser as the camera tab's images function does, and waits for the listing. */
    protected CCImageActivity openImageScreen() {
        AppPreferences preferences = AppPreferences.instance;
        preferences.setEulaAgreed(true);
        preferences.setAgreementShown(true);
        preferences.setWalkThroughDone(true);
        CCTopActivity top = Robolectric.buildActivity(CCTopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The images function of the camera tab switches the camera to image mode, then opens the browser.
        top.onTabItemSelected(AppScreen.IMAGE, true);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(top).getNextStartedActivity()) != null);
        assertEquals(CCImageActivity.class.getName(), started[0].getComponent().getClassName());
        controller = Robolectric.buildActivity(CCImageActivity.class, started[0]).setup();

        // The camera's folders and images arrive from the SDK's worker thread.
        waitFor(() -> GalleryManager.sInstance.getSectionCount() > 0);
        return controller.get();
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
