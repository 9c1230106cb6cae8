package jp.co.fenrovex.ic.cameraconnect.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.SimulatedCamera;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera's movie recording sizes decide whether the movie quality list offers the sound source
 * choice: not when the camera lists both size 3 and size 5, whichever of its two movie parameter
 * properties it reports them in; and whether the exposure is locked.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    private EOSCamera camera;

    @Before
    public void connectCamera() {
        // The camera's Wi-Fi is on: an earlier session's end took it off the network.
        SimulatedCamera.get().turnWifiOn();
        EOSCore.applySetting(268435461, true);
        assertEquals(0, EOSCore.instance.connect(SimulatedCamera.IP_ADDRESS, true, null).code);
        camera = EOSCore.instance.camera;
    }

    @After
    public void disconnectCamera() {
        EOSCore.instance.disconnectCamera(camera);
        EOSCore.applySetting(268435461, false);
    }

    @Test
    public void sourceChoiceFollowsTheListedMovieSizes() {
        CameraSettings settings = CameraSettings.getInstance();
        settings.sourceResult = true;
        settings.sourceChecked = false;

        // The extended movie parameter (17827014) lists sizes 3 and 5.
        camera.setPropertyValue(17827014, 0x300000L);
        camera.setPropertyDescription(17827014, new ArrayList<Object>(Arrays.asList(0x300000L, 0x500000L)), 0);
        assertFalse(settings.isSourceSupported());

        // A camera with the plain movie parameter (16778275) and sizes 3 and 4 only; the result
        // is read again after the camera reports a change, as the capture screen does.
        settings.sourceResult = true;
        settings.sourceChecked = false;
        camera.setPropertyValue(16778275, 0x30000);
        camera.setPropertyDescription(16778275, new ArrayList<Integer>(Arrays.asList(0x30000, 0x40000)), 0x30000);
        assertTrue(settings.isSourceSupported());
    }

    /** In movie mode, a movie size with a crop (its size sub-field 1) locks the exposure. */
    @Test
    public void aCroppedMovieSizeLocksTheExposure() {
        camera.setPropertyValue(1281, 2);
        camera.setPropertyValue(16778275, 0x100000);
        assertTrue(CameraSettings.getInstance().isExposureLockActive());
    }
}
