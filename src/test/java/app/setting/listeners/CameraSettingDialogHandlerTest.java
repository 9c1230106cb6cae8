/*
 * Tests ConnectHistory through CameraSettingDialogHandler and RegisteredCameraAdapter, using
 * cameras built by camera() that differ only in MAC address. The delete test works on the
 * ConnectHistory singleton and checks both its in-memory list and the JSON that loadPrefsJson
 * reads back. The listing test stores a history entry without its date directly in AppPreferences
 * and drops the cached list so getHistory reads the stored one. It then inflates a row.
 */
package app.setting.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

/**
 * Deleting a registered camera removes it from the history in memory and from the stored one; the
 * registered cameras' list shows each stored camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingDialogHandlerTest {

    /**
     * Every field but the MAC is fixed; the date is the current time.
     */
    private static CameraInfo camera(String mac) {
        return ConnectHistory.create("model", "nick", mac, "serial", false, true, false, false, new Date(), 1,
                1, 2, "ssid", "1.0.0", null, null, null, null, false, false);
    }

    @Test
    public void deleteRemovesTheCameraOnly() {
        ConnectHistory history = ConnectHistory.instance;
        // Cleared so that only the two cameras added here are in the history.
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
        // The deleted camera's masked MAC is gone from the stored JSON as well.
        assertFalse(stored.contains(first.macAddress));
    }

    @Test
    public void aCameraStoredWithoutADateIsListedWithoutOne() throws Exception {
        JSONObject stored = ConnectHistory.toJson(camera("CC:CC"));
        stored.remove("CONNECT_HIST_DATE");
        AppPreferences.instance.setCameraConnectionHistory(
                new JSONObject().put("CONNECT_HISTORY", new JSONArray().put(stored)).toString());
        // Null makes getHistory build the list again, here from the stored JSON.
        ConnectHistory.instance.historyList = null;

        // The list's row, as the registered cameras' screen builds it.
        ArrayList items = new ArrayList();
        items.add(new RegisteredCameraItem((CameraInfo) ConnectHistory.instance.getHistory().get(0)));
        Context context = RuntimeEnvironment.getApplication();
        RegisteredCameraAdapter adapter = new RegisteredCameraAdapter(context, R.layout.setting_registered_camera_list_item, items);
        // Set directly besides the constructor arguments, so getView has its layout, list and
        // inflater.
        adapter.itemLayoutId = R.layout.setting_registered_camera_list_item;
        adapter.items = items;
        adapter.inflater = LayoutInflater.from(context);
        View row = adapter.getView(0, null, null);

        assertEquals("nick", ((TextView) row.findViewById(R.id.setting_registered_camera_nickname_text_view)).getText().toString());
        // The date line is only its title and the separator, since the entry carries no date.
        assertEquals(context.getString(R.string.str_registcamera_connect_date_title) + " : ",
                ((TextView) row.findViewById(R.id.setting_registered_camera_connect_date_text_view)).getText().toString());
    }
}
