package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.SimulatedCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.image.GalleryManager;
import app.image.ViewMode;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

/**
 * The image browser, opened from the home screen's camera tab once a camera is connected: it lists
 * the camera's images in the multi view.
 */
@RunWith(RobolectricTestRunner.class)
public class CCImageActivityTest {
    private EOSCamera camera;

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
        EOSCore.instance.disconnectCamera(camera);
        EOSCore.applySetting(268435461, false);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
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

    @Test
    public void listsTheCamerasImages() {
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
        ActivityController<CCImageActivity> controller = Robolectric.buildActivity(CCImageActivity.class, started[0]).setup();

        // The camera's folders and images arrive from the SDK's worker thread.
        GalleryManager gallery = GalleryManager.sInstance;
        waitFor(() -> gallery.getSectionCount() > 0);
        assertEquals(ViewMode.VIEW_MODE_MULTI, gallery.viewMode);
        controller.pause().stop().destroy();
    }
}
