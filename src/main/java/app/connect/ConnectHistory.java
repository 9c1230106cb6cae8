/*
 * Keeps the connected-camera history as a JSON array under CONNECT_HISTORY inside one preferences
 * string, mirrored by an in-memory CameraInfo list that is loaded lazily on first use. fromJson
 * and toJson convert single entries, storing most values as text, and create normalises each entry
 * read back. Writers change an entry in the list and then rewrite the same index of freshly loaded
 * stored JSON, so the list and the array must keep one order. addOrUpdate merges a reconnection
 * into an existing entry or appends a new one, prunes the unregistered-camera list for new ones,
 * saves, and announces the change.
 */
package app.connect;

import android.content.SharedPreferences;
import android.text.format.DateFormat;

import app.libversion.MultiHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectHistory {
    public static final ConnectHistory instance = new ConnectHistory();
    /** The same object; callers use both names. */
    public static final ConnectHistory INSTANCE = instance;
    /**
     * Null until first loaded. Afterwards getHistory returns this live list without copying, so
     * changes made through it alter the cache, though not the stored JSON.
     */
    public ArrayList<CameraInfo> historyList;
    public ConnectHistory() {
        historyList = null;
    }
    /**
     * Normalises one entry. Every occurrence of a fixed prefix text is removed from the model
     * name, the nickname is dropped for the one model id 0x4007E1C4, the MAC address is masked,
     * and the date is cloned so the entry shares no mutable Date with the caller.
     */
    public static CameraInfo create(
            String modelName, String nickName, String macAddress, String serialNumber,
            boolean useNfc, boolean useBle, boolean useUsb, boolean useManualWifi,
            Date date,
            int connectionCount, int modelId, int productId, String ssid, String firmwareVersion,
            String notifiedReleasedVersion, String notifiedDownloadedVersion,
            String latestReleasedFirmVersion, String sentFirmVersion, boolean dateTimeAutoSync, boolean wifi5GhzSelectable) {
        CameraInfo info = new CameraInfo();
        info.modelName = (modelName != null) ? modelName.replace("Canon ", "") : null;
        info.nickName = (modelId == 0x4007E1C4) ? null : nickName;
        // Because every entry read from preferences passes through here, stored addresses are in
        // masked form; findByMacAddress and setDownloadedVersion mask their argument too before
        // comparing.
        info.macAddress = CameraConnectManager.maskMacAddress(macAddress);
        info.serialNumber = serialNumber;
        info.useNfc = useNfc;
        info.useBle = useBle;
        info.useUsb = useUsb;
        info.useManualWifi = useManualWifi;
        // A date that could not be read stays null.
        info.date = date != null ? (Date) date.clone() : null;
        info.connectionCount = connectionCount;
        info.modelId = modelId;
        info.productId = productId;
        info.ssid = ssid;
        info.firmwareVersion = firmwareVersion;
        info.notifiedReleasedVersion = notifiedReleasedVersion;
        info.notifiedDownloadedVersion = notifiedDownloadedVersion;
        info.latestReleasedFirmVersion = latestReleasedFirmVersion;
        info.sentFirmVersion = sentFirmVersion;
        info.dateTimeAutoSync = dateTimeAutoSync;
        info.wifi5GhzSelectable = wifi5GhzSelectable;

        return info;
    }
    /**
     * Each key is read in its own try, so a missing key only logs and keeps its default: null
     * texts, false flags, 1 for the connection count and -1 for both ids. For example, an entry
     * lacking CONNECT_HIST_CAMERA_PRODUCT_ID yields productId -1 while the other fields still
     * load.
     */
    public static CameraInfo fromJson(JSONObject json) {
        SimpleDateFormat sdf;
        Date date = null;
        String modelName = null;
        String nickName = null;
        String serialNumber = null;
        String macAddress = null;
        boolean useNfc = false;
        boolean useBle = false;
        boolean useUsb = false;
        boolean useManualWifi = false;
        int connectionCount = 1;
        int modelId = -1;
        int productId = -1;
        String ssid = null;
        String firmwareVersion = null;
        String notifiedReleasedVersion = null;
        String notifiedDownloadedVersion = null;
        String latestReleasedFirmVersion = null;
        String sentFirmVersion = null;
        boolean dateTimeAutoSync = false;
        boolean wifi5GhzSelectable = false;
        try {
            modelName = json.getString("CONNECT_HIST_CAMERA_MODEL_NAME");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            nickName = json.getString("CONNECT_HIST_CAMERA_NICK_NAME");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            serialNumber = json.getString("CONNECT_HIST_CAMERA_SERIAL_NUMBER");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            macAddress = json.getString("CONNECT_HIST_CAMERA_WIFI_MACADDRESS");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Boolean.valueOf gives true only for the text true in any case; any other text reads
            // as false.
            useNfc = Boolean.valueOf(json.getString("CONNECT_HIST_USE_NFC_CONNECTION"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            useBle = Boolean.valueOf(json.getString("CONNECT_HIST_USE_BLE_CONNECTION"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            useUsb = Boolean.valueOf(json.getString("CONNECT_HIST_USE_USB_CONNECTION"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            useManualWifi = Boolean.valueOf(json.getString("CONNECT_HIST_USE_MANUAL_WIFI_CONNECTION"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Uses the same pattern text that toJson writes with. The catch is broad, so an
            // unparsable date, not only a missing key, leaves date null.
            sdf = new SimpleDateFormat("yyyyMMddkkmmss");
            date = sdf.parse(json.getString("CONNECT_HIST_DATE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            connectionCount = Integer.valueOf(json.getString("CONNECT_HIST_CONNECTION_COUNT"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            modelId = Integer.valueOf(json.getString("CONNECT_HIST_CAMERA_MODEL_ID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            productId = Integer.valueOf(json.getString("CONNECT_HIST_CAMERA_PRODUCT_ID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            ssid = json.getString("CONNECT_HIST_WIFI_SSID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            firmwareVersion = json.getString("CONNECT_HIST_CAMERA_FIRMWARE_VERSION");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            notifiedReleasedVersion = json.getString("CONNECT_HIST_NOTIFIED_RELEASED_VERSION");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            notifiedDownloadedVersion = json.getString("CONNECT_HIST_NOTIFIED_DOWNLOADED_VERSION");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            latestReleasedFirmVersion = json.getString("CONNECT_HIST_LATEST_RELEASED_FIRM_VERSION");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            sentFirmVersion = json.getString("CONNECT_HIST_SENT_FIRM_VERSION");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            dateTimeAutoSync = Boolean.parseBoolean(json.getString("CONNECT_HIST_DATE_TIME_AUTO_SYNC_SETTING"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // toJson writes this key as a JSON boolean rather than text; when the key is absent
            // the exception is swallowed without logging and the flag stays false.
            wifi5GhzSelectable = Boolean.parseBoolean(json.getString("CONNECT_HIST_WIFI_AP_5GHZ_SELECTABLE"));
        } catch (JSONException e) {
        }
        return create(modelName, nickName, macAddress, serialNumber,
                useNfc, useBle, useUsb, useManualWifi,
                date, connectionCount, modelId, productId, ssid, firmwareVersion,
                notifiedReleasedVersion, notifiedDownloadedVersion,
                latestReleasedFirmVersion, sentFirmVersion, dateTimeAutoSync, wifi5GhzSelectable);
    }
    /**
     * Writes one entry under the keys fromJson reads. A null field, including a null date, is put
     * with a null value, which org.json treats as removing the key, so the field is absent and
     * reads back as its default. Most values are stored as text, but the last two flags are JSON
     * booleans.
     */
    public static JSONObject toJson(CameraInfo info) {
        JSONObject json = new JSONObject();

        try {
            json.put("CONNECT_HIST_CAMERA_MODEL_NAME", info.modelName);
            json.put("CONNECT_HIST_CAMERA_NICK_NAME", info.nickName);
            json.put("CONNECT_HIST_CAMERA_WIFI_MACADDRESS", info.macAddress);
            json.put("CONNECT_HIST_CAMERA_SERIAL_NUMBER", info.serialNumber);
            json.put("CONNECT_HIST_USE_NFC_CONNECTION", String.valueOf(info.useNfc));
            json.put("CONNECT_HIST_USE_BLE_CONNECTION", String.valueOf(info.useBle));
            json.put("CONNECT_HIST_USE_USB_CONNECTION", String.valueOf(info.useUsb));
            json.put("CONNECT_HIST_USE_MANUAL_WIFI_CONNECTION", String.valueOf(info.useManualWifi));
            json.put("CONNECT_HIST_DATE", info.date != null ? (String) DateFormat.format("yyyyMMddkkmmss", (Date) info.date.clone()) : null);
            json.put("CONNECT_HIST_CONNECTION_COUNT", String.valueOf(info.connectionCount));
            json.put("CONNECT_HIST_CAMERA_MODEL_ID", String.valueOf(info.modelId));
            json.put("CONNECT_HIST_CAMERA_PRODUCT_ID", String.valueOf(info.productId));
            json.put("CONNECT_HIST_WIFI_SSID", info.ssid);
            json.put("CONNECT_HIST_CAMERA_FIRMWARE_VERSION", info.firmwareVersion);
            json.put("CONNECT_HIST_NOTIFIED_RELEASED_VERSION", info.notifiedReleasedVersion);
            json.put("CONNECT_HIST_NOTIFIED_DOWNLOADED_VERSION", info.notifiedDownloadedVersion);
            json.put("CONNECT_HIST_LATEST_RELEASED_FIRM_VERSION", info.latestReleasedFirmVersion);
            json.put("CONNECT_HIST_SENT_FIRM_VERSION", info.sentFirmVersion);
            json.put("CONNECT_HIST_DATE_TIME_AUTO_SYNC_SETTING", info.dateTimeAutoSync);
            json.put("CONNECT_HIST_WIFI_AP_5GHZ_SELECTABLE", info.wifi5GhzSelectable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Returns null when there are no SharedPreferences, no stored history, or text that is not a
     * JSON object; every caller has to handle null.
     */
    public static JSONObject loadPrefsJson() {
        String historyJson = "";
        AppPreferences prefs = AppPreferences.instance;
        SharedPreferences pref = prefs.preferences;
        if (pref != null) {
            historyJson = pref.getString("CAMERA_CONNECTION_HISTORY", "");
        }
        JSONObject data = null;
        if (!historyJson.equals("")) {
            try {
                data = new JSONObject(historyJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
    /**
     * Never returns null: with no stored data or no CONNECT_HISTORY array the list is empty.
     * fromJson always returns an entry, so the null check drops only elements that getJSONObject
     * cannot read. A dropped element makes later list indices smaller than their positions in the
     * stored array.
     */
    public static ArrayList loadHistory() {
        CameraInfo info;
        JSONArray array = null;
        JSONObject data;
        ArrayList list = new ArrayList();
        data = loadPrefsJson();
        if (data != null) {
            try {
                array = data.getJSONArray("CONNECT_HISTORY");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if ( array != null ) {
                for (int i = 0; i < array.length(); i++) {
                    info = null;
                    try {
                        data = array.getJSONObject(i);
                        info = fromJson(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (info != null) {
                        list.add(info);
                    }
                }
            }
        }
        return list;
    }
    /**
     * Overwrites position index of the array in place, so src changes too, and wraps the array in
     * a new object holding only that key; other keys of src are not carried over. A null src or a
     * missing array gives null, which callers take as nothing to save. An index past the end pads
     * the array with nulls.
     */
    public static JSONObject replaceHistoryEntry(JSONObject src, JSONObject opt, int index) {
        if (src != null) {
            try {
                JSONArray array = src.getJSONArray("CONNECT_HISTORY");
                array.put(index, opt);
                JSONObject result = new JSONObject();
                result.put("CONNECT_HISTORY", array);
                return result;
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }
    public final CameraInfo findByMacAddress(String macAddress) {
        if (historyList == null) {
            historyList = loadHistory();
        }
        CameraInfo result = null;
        // Compares the masked argument ignoring case. The loop has no break, so with duplicates
        // the last matching entry wins; with no match the result is null.
        String mac = CameraConnectManager.maskMacAddress(macAddress);
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).macAddress.equalsIgnoreCase(mac)) {
                result = historyList.get(i);
            }
        }
        return result;
    }
    public final ArrayList getHistory() {
        if (historyList == null) {
            historyList = loadHistory();
        }
        return historyList;
    }
    /**
     * Compares the argument as given, without masking and case-sensitively, and returns the first
     * match or -1. Calling getHistory here also triggers the lazy load.
     */
    public final int indexOfMacAddress(String macAddress) {
        ArrayList hist = getHistory();
        int index = -1;
        for (int i = 0; i < hist.size(); i++) {
            if (((CameraInfo) hist.get(i)).macAddress.equals(macAddress)) {
                index = i;
                break;
            }
        }
        return index;
    }
    public final void addOrUpdate(CameraInfo camera) {
        CameraInfo found;
        String value;
        JSONObject opt;
        // Loaded before the list changes; this stored copy is what the entry is written into
        // afterwards.
        JSONObject data = loadPrefsJson();
        // Must come before historyList is used below: the getHistory call inside it performs the
        // lazy load, so historyList is non-null from here on.
        int index = indexOfMacAddress(camera.macAddress);
        int event;
        if (index != -1) {
            found = historyList.get(index);
            // Merge rules: the date is always taken from the new connection and the count rises by
            // one; the NFC, BLE and manual Wi-Fi flags only ever turn on; useUsb, modelId,
            // latestReleasedFirmVersion and dateTimeAutoSync keep their stored values. Text fields
            // are replaced only by non-null values (the nickname also non-empty), and productId
            // only by a non-zero one.
            found.date = camera.date;
            found.connectionCount++;
            found.useNfc = (found.useNfc || camera.useNfc);
            found.useBle = (found.useBle || camera.useBle);
            found.useManualWifi = (found.useManualWifi || camera.useManualWifi);
            value = camera.nickName;
            if (value != null && !value.isEmpty()) {
                found.nickName = camera.nickName;
            }
            value = camera.modelName;
            if (value != null) {
                found.modelName = value;
            }
            value = camera.serialNumber;
            if (value != null) {
                found.serialNumber = value;
            }
            int id = camera.productId;
            if (id != 0) {
                found.productId = id;
            }
            // The SSID is replaced only on a manual Wi-Fi connection, and then even with a null
            // value.
            if (camera.useManualWifi) {
                found.ssid = camera.ssid;
            }
            value = camera.firmwareVersion;
            if (value != null) {
                found.firmwareVersion = value;
                value = found.sentFirmVersion;
                // When isVersionNewer(stored sent version, reported firmware) holds,
                // sentFirmVersion becomes the reported firmware; a null sent version is left
                // alone.
                if (value != null && MultiHelper.isVersionNewer(value, camera.firmwareVersion)) {
                    found.sentFirmVersion = camera.firmwareVersion;
                }
            }
            value = camera.notifiedReleasedVersion;
            if (value != null) {
                found.notifiedReleasedVersion = value;
            }
            value = camera.notifiedDownloadedVersion;
            if (value != null) {
                found.notifiedDownloadedVersion = value;
            }
            // Once true the 5 GHz flag stays true, and a new false never clears it.
            if (!found.wifi5GhzSelectable) {
                found.wifi5GhzSelectable = camera.wifi5GhzSelectable;
            }
            historyList.set(index, found);
            event = 3;
            // From here camera is the merged entry, so it is what gets serialised and announced.
            camera = found;
        } else {
            historyList.add(camera);
            // Event codes: 1 for a new entry, 3 for an update; they travel in the ConnectionEvent
            // below.
            event = 1;
        }
        // 新規に追加したカメラは未登録リストから削除
        if (event == 1) {
            AppPreferences prefs = AppPreferences.instance;
            String regMac = camera.macAddress;
            ArrayList list = prefs.getUnregisteredCameras();
            if (!list.isEmpty()) {
                int cnt = list.size()-1;
                // Walks backwards so that removing an element does not shift the ones still to
                // check; every exact copy of the address is removed.
                for(int i=cnt; i>=0; i--){
                    if(((String)list.get(i)).equals(regMac)){
                        list.remove(i);
                    }
                }
                // The pruned list is written back as comma-joined text and committed
                // synchronously, only when an editor exists.
                if(prefs.editor != null) {
                    String unregisterList = String.join(",", list);
                    prefs.editor.putString("CAMERA_UNREGISTER_LIST", unregisterList);
                    prefs.editor.commit();
                }
            }
        }
        opt = toJson(camera);
        if (index != -1) {
            // Writes the merged entry at its position in historyList, which relies on the stored
            // array and the list sharing one order.
            data = replaceHistoryEntry(data, opt,index);
        } else {
            JSONObject root = data;
            data = null;
            try {
                JSONArray array;
                // With no stored history a fresh array is started. A root without the array throws
                // and leaves data null, so nothing is saved, yet the list change and the event
                // below still happen.
                if (root != null) {
                    array = root.getJSONArray("CONNECT_HISTORY");
                } else {
                    array = new JSONArray();
                }
                array.put(opt);
                JSONObject newRoot = new JSONObject();
                newRoot.put("CONNECT_HISTORY", array);
                data = newRoot;
            } catch (JSONException e) {
            }
            // The new entry was appended, so its index is the last list position, e.g. 2 when the
            // list now holds three cameras.
            index = historyList.size()-1;
        }
        if (data != null) {
            AppPreferences.instance.setCameraConnectionHistory(data.toString());
        }
        // Sent even when saving was skipped; it carries the entry, its index and the event code
        // under the history-changed key.
        ConnectionEvent event2 = new ConnectionEvent(camera, index, event);
        androidx.emoji2.text.s_2.B(CCApp.getInstance().getApplicationContext(), event2, "CC_NOTIFY_CONNECT_HISTORY_CHANGED");
    }
    /**
     * Updates only notifiedDownloadedVersion of the first entry whose address matches the masked
     * argument ignoring case, both in the list and at the same index of the stored JSON. With no
     * match, the loaded JSON is saved back unchanged. With no stored JSON, or an array that cannot
     * be replaced, json is null and only the in-memory change remains.
     */
    public final void setDownloadedVersion(String macAddress, String version) {
        int i;
        CameraInfo info2;
        if (historyList == null) {
            historyList = loadHistory();
        }
        JSONObject json = loadPrefsJson();
        String mask = CameraConnectManager.maskMacAddress(macAddress);
        for ( i = 0; i < historyList.size(); i++) {
            info2 = historyList.get(i);
            if (info2.macAddress.equalsIgnoreCase(mask)) {
                info2.notifiedDownloadedVersion = version;
                historyList.set(i, info2);
                JSONObject opt = toJson(info2);
                json = replaceHistoryEntry(json, opt, i);
                break;
            }
        }
        if (json != null) {
            AppPreferences prefs = AppPreferences.instance;
            String historyJson = json.toString();
            prefs.setCameraConnectionHistory(historyJson);
        }
    }
}
