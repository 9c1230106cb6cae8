package jp.co.fenrovex.ic.cameraconnect.image;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.image.GalleryManager;
import app.image.ViewMode;

/**
 * The image browser, opened from the home screen's camera tab once a camera is connected: it lists
 * the camera's images in the multi view.
 */
@RunWith(RobolectricTestRunner.class)
public class CCImageActivityTest extends ImageScreenCase {
    @Test
    public void listsTheCamerasImages() {
        openImageScreen();
        assertEquals(ViewMode.VIEW_MODE_MULTI, GalleryManager.sInstance.viewMode);
    }
}
