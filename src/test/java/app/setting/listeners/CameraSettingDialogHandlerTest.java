package app.setting.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connect.CameraInfo;
import app.connect.ConnectHistory;

/**
 * Deleting a registered camera removes it from the history in memory and from the stored one.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingDialogHandlerTest {

    private static CameraInfo camera(String mac) {
        return ConnectHistory.create("model", "nick", mac, "serial", false, true, false, false, new Date(), 1,
                1, 2, "ssid", "1.0.0", null, null, null, null, false, false);
    }

    @Test
    public void deleteRemovesTheCameraOnly() {
        ConnectHistory history = ConnectHistory.instance;
        history.getHistory().clear();
        CameraInfo first = camera("AA:AA");
        CameraInfo second = camera("BB:BB");
        history.addOrUpdate(first);
        history.addOrUpdate(second);

        CameraSettingDialogHandler.deleteCamera(first);

        assertEquals(1, history.getHistory().size());
        assertEquals(second.macAddress, ((CameraInfo) history.getHistory().get(0)).macAddress);
        String stored = ConnectHistory.loadPrefsJson().toString();
        // The history keeps the MAC addresses masked, as ConnectHistory.create stores them.
        assertTrue(stored.contains(second.macAddress));
        assertFalse(stored.contains(first.macAddress));
    }
}
