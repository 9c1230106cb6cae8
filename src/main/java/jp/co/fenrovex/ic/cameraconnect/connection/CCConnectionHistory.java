/*
 * Keeps a list of past camera connections, stored as one JSON string through CCUserSetting. The
 * stored root object holds a single array under CONNECT_HISTORY, and each element is one entry
 * whose values are all kept as strings. saveConnectionHistory and deleteConnectionHistory each
 * read the whole stored text, change the array and write the whole text back. Two entries count as
 * the same camera when both the MAC address and the NFC flag strings match. Saving a camera that
 * is already listed adds its old count to the new one and moves it to the newest end.
 * loadConnectionHistory turns the array back into HistoryInfo objects, newest first.
 */
package jp.co.fenrovex.ic.cameraconnect.connection;

import android.text.format.DateFormat;

import com.fenrovex.eos.EOSCamera;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * カメラの接続履歴を
 * 管理します。
 */
public class CCConnectionHistory {
    /**
     * Both sides use this one pattern: saving formats with Android DateFormat.format and loading
     * parses with SimpleDateFormat, so a stored date reads back only if both keep the same
     * pattern.
     */
    public static final String CONNECT_HIST_DATE_FORMAT = "yyyyMMddkkmmss";

    /**
     * Created eagerly. The constructor is private, so getInstance is the only way to reach it, and
     * the instance holds only key names because all data lives in CCUserSetting.
     */
    private static CCConnectionHistory ourInstance = new CCConnectionHistory();

    /**
     * Cap on stored entries. Once the array holds 20, adding a 21st makes addHistory drop index 0,
     * the oldest entry.
     */
    private int MAX_HISTORY_COUNT = 20;
    /**
     * The root key for the entry array. The keys below name the fields inside each entry, so
     * renaming any of them leaves entries that are already stored unreadable under the new name.
     */
    private String CONNECT_HISTORY = "CONNECT_HISTORY";
    private String CONNECT_HIST_CAMERA_MODEL_NAME = "CONNECT_HIST_CAMERA_MODEL_NAME";
    private String CONNECT_HIST_CAMERA_NICK_NAME = "CONNECT_HIST_CAMERA_NICK_NAME";
    private String CONNECT_HIST_CAMERA_WIFI_MACADDRESS = "CONNECT_HIST_CAMERA_WIFI_MACADDRESS";
    private String CONNECT_HIST_CAMERA_TYPE = "CONNECT_HIST_CAMERA_TYPE";
    private String CONNECT_HIST_USE_NFC_CONNECTION = "CONNECT_HIST_USE_NFC_CONNECTION";
    private String CONNECT_HIST_DATE = "CONNECT_HIST_DATE";
    private String CONNECT_HIST_CONNECTION_COUNT = "CONNECT_HIST_CONNECTION_COUNT";
    private String CONNECT_HIST_CAMERA_MODEL_ID = "CONNECT_HIST_CAMERA_MODEL_ID";
    private String CONNECT_HIST_WIFI_SSID = "CONNECT_HIST_WIFI_SSID";
    private String CONNECT_HIST_USE_BLE_CONNECTION = "CONNECT_HIST_USE_BLE_CONNECTION";

    private CCConnectionHistory() {
    }

    public static CCConnectionHistory getInstance() {
        return ourInstance;
    }


    /**
     * Needed because HistoryInfo is an inner (non-static) class and needs an outer instance. Its
     * constructor clones saveDate, so saveDate must not be null.
     */
    public HistoryInfo createHistoryInfo(String cameraModelName, String cameraNickName, String cameraWiFiMacAddress,
                                               EOSCamera.EOSCameraType type, boolean didNFCConnectFlag,
                                               Date saveDate, int connectionCount, int cameraModelID, String WiFiSSID) {
        return new HistoryInfo(cameraModelName, cameraNickName, cameraWiFiMacAddress, type, didNFCConnectFlag, saveDate, connectionCount, cameraModelID, WiFiSSID);
    }

    // 接続履歴をロードする
    public ArrayList<HistoryInfo> loadConnectionHistory() {
        // Never returns null. The list is empty when nothing is stored, when the stored text does
        // not parse, or when the root has no array.
        ArrayList<HistoryInfo> history = new ArrayList<HistoryInfo>();

        JSONObject root = getJsonObjectFromPreference();
        if (root == null) {
            return history;
        }

        JSONArray array = null;
        try {
            array = root.getJSONArray(CONNECT_HISTORY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (array == null) {
            return history;
        }

        // addHistory appends the newest entry at the end, so walking from the last index gives the
        // most recent first. For example, a stored [A, B, C] loads as [C, B, A].
        for (int i = array.length() - 1; i >= 0; i--) {
            HistoryInfo historyInfo = null;
            try {
                historyInfo = createHistoryInfo(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An element that cannot be read as a JSON object is skipped, and the rest of the list
            // still loads.
            if (historyInfo != null) {
                history.add(historyInfo);
            }
        }

        return history;
    }

    /**
     * Each field is read in its own try, so a missing key only falls back to that field's default.
     * The defaults are empty strings, DSLR type, NFC false, a null date, count 1, model ID -1 and
     * an empty SSID.
     */
    public HistoryInfo createHistoryInfo(JSONObject jsonObject) {
        String modelName = "";
        String nickName = "";
        String wiFiMacAddress = "";
        EOSCamera.EOSCameraType cameraType = EOSCamera.EOSCameraType.EOS_CAMERA_DSLR;
        boolean nfcFlag = false;
        Date saveDate = null;
        int connectionCount = 1;
        int cameraModelID;
        String wiFiSSID;

        try {
            modelName = jsonObject.getString(CONNECT_HIST_CAMERA_MODEL_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            nickName = jsonObject.getString(CONNECT_HIST_CAMERA_NICK_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            wiFiMacAddress = jsonObject.getString(CONNECT_HIST_CAMERA_WIFI_MACADDRESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // createJsonData stores the enum's toString name, and valueOf maps that name back.
            // Only JSONException is caught here.
            cameraType = EOSCamera.EOSCameraType.valueOf(jsonObject.getString(CONNECT_HIST_CAMERA_TYPE));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Booleans are stored as the text "true" or "false". Boolean.valueOf gives true only
            // for "true", ignoring case.
            nfcFlag = Boolean.valueOf(jsonObject.getString(CONNECT_HIST_USE_NFC_CONNECTION));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The catch takes any Exception, which covers both a missing key and text that does
            // not fit the pattern. In either case saveDate stays null.
            SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat(CONNECT_HIST_DATE_FORMAT);
            saveDate = simpleDateFormat.parse(jsonObject.getString(CONNECT_HIST_DATE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Counts and model IDs are written with String.valueOf, so they are read with
            // getString and then converted with Integer.valueOf.
            connectionCount = Integer.valueOf(jsonObject.getString(CONNECT_HIST_CONNECTION_COUNT));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            cameraModelID = Integer.valueOf(jsonObject.getString(CONNECT_HIST_CAMERA_MODEL_ID));
        } catch (JSONException e) {
            e.printStackTrace();
            cameraModelID = -1;
        }

        try {
            wiFiSSID = jsonObject.getString(CONNECT_HIST_WIFI_SSID);
        } catch (JSONException e) {
            e.printStackTrace();
            wiFiSSID = "";
        }

        // The constructor has no BLE parameter, so the flag is set afterwards. The outer class can
        // write the private field directly because HistoryInfo is its inner class.
        HistoryInfo historyInfo = createHistoryInfo(modelName, nickName, wiFiMacAddress, cameraType, nfcFlag, saveDate, connectionCount, cameraModelID, wiFiSSID);
        // Entries written before the BLE flag existed read as not BLE.
        historyInfo.mDidBleConnectFlag = Boolean.valueOf(jsonObject.optString(CONNECT_HIST_USE_BLE_CONNECTION));
        return historyInfo;
    }

    /**
     * One stored entry in the JSON form of the history, including the BLE flag.
     */
    public JSONObject createEntry(String cameraModelName, String cameraNickName, String cameraWiFiMacAddress,
                                  EOSCamera.EOSCameraType type, boolean didNFCConnectFlag, boolean didBleConnectFlag,
                                  String saveData, int connectionCount, int cameraModelID, String WiFiSSID) {
        JSONObject jsonObject = createJsonData(cameraModelName, cameraNickName, cameraWiFiMacAddress, type,
                didNFCConnectFlag, saveData, connectionCount, cameraModelID, WiFiSSID);
        try {
            // The BLE flag is stored as "true"/"false" text, the same form as the NFC flag.
            // Entries written by saveConnectionHistory never get this key.
            jsonObject.put(CONNECT_HIST_USE_BLE_CONNECTION, String.valueOf(didBleConnectFlag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /** The stored history, or null when there is none. */
    public JSONObject load() {
        return getJsonObjectFromPreference();
    }

    /** True when history holds an entry with the MAC address and NFC flag of entry. */
    public boolean shouldMerge(JSONObject history, JSONObject entry) {
        // Only the MAC address and NFC flag are compared. Name, date, count and BLE flag play no
        // part.
        return isDuplicateCameraHistory(history, entry);
    }

    /** The history without the entries that match entry on MAC address and NFC flag. */
    public JSONObject merge(JSONObject history, JSONObject entry) {
        // deleteHistory returns null when history is null or has no array. Otherwise it returns a
        // new root that holds only the filtered array.
        return deleteHistory(history, entry);
    }

    public void deleteConnectionHistory(HistoryInfo historyInfo) {
        // The entry is rebuilt only to get its MAC and NFC values in stored string form. Removal
        // matches on those two alone, so the stored entry's count and date need not match.
        JSONObject saveData = createJsonData(historyInfo.getCameraModelName(), historyInfo.getCameraNickName(), historyInfo.getCameraWiFiMacAddress(),
                historyInfo.getCameraType(), historyInfo.isDidNFCConnectFlag(), (String) DateFormat.format(CONNECT_HIST_DATE_FORMAT, historyInfo.getSaveDate()), historyInfo.getConnectionCount(), historyInfo.getCameraModelID(), historyInfo.getWiFiSSID());
        JSONObject jsonObject = getJsonObjectFromPreference();
        if (isDuplicateCameraHistory(jsonObject, saveData)) {
            jsonObject = deleteHistory(jsonObject, saveData);
        }
        // The result is written back even when nothing matched, which just re-serialises the
        // loaded history.
        CCUserSetting.getInstance().setConnectionHistory(jsonObject.toString());
    }

    public void saveConnectionHistory(String cameraModelName, String cameraNickName, String cameraWiFiMacAddress,
                                      EOSCamera.EOSCameraType type, boolean didNFCConnectFlag,
                                      Date saveDate, int connectionCount, int cameraModelID, String WiFiSSID) {
        saveConnectionHistory(createHistoryInfo(cameraModelName, cameraNickName, cameraWiFiMacAddress, type, didNFCConnectFlag, saveDate, connectionCount, cameraModelID, WiFiSSID));
    }

    // 接続履歴を保存する
    public void saveConnectionHistory(HistoryInfo historyInfo) {
        // The entry is serialised first so it can be compared with stored entries in the same
        // string form.
        JSONObject saveData = createJsonData(historyInfo.getCameraModelName(), historyInfo.getCameraNickName(), historyInfo.getCameraWiFiMacAddress(),
                historyInfo.getCameraType(), historyInfo.isDidNFCConnectFlag(), (String) DateFormat.format(CONNECT_HIST_DATE_FORMAT, historyInfo.getSaveDate()), historyInfo.getConnectionCount(), historyInfo.getCameraModelID(), historyInfo.getWiFiSSID());
        int cameraConnectionCount = historyInfo.getConnectionCount();

        JSONObject history = getJsonObjectFromPreference();
        // For example, if the caller passes count 1 and the stored matching entry has "3", the old
        // entry is removed and a new one with count 4 is appended. The camera then appears once,
        // at the newest end.
        if(isDuplicateCameraHistory(history, saveData)) {
            // カメラの接続回数を履歴から取得して加算し,
            // 古い履歴を置き換える
            cameraConnectionCount += getConnectionCountInCameraHistory(history, saveData);
            history = deleteHistory(history, saveData);
            // The entry must be rebuilt because the count is part of its JSON. The other fields
            // come from historyInfo, so the new name, SSID and date replace the stored ones.
            saveData = createJsonData(historyInfo.getCameraModelName(), historyInfo.getCameraNickName(), historyInfo.getCameraWiFiMacAddress(),
                    historyInfo.getCameraType(), historyInfo.isDidNFCConnectFlag(), (String) DateFormat.format(CONNECT_HIST_DATE_FORMAT, historyInfo.getSaveDate()), cameraConnectionCount, historyInfo.getCameraModelID(), historyInfo.getWiFiSSID());
        }

        // Appending after the delete puts this camera last, which makes it first in
        // loadConnectionHistory. addHistory also trims the array to MAX_HISTORY_COUNT.
        history = addHistory(history, saveData);

        // createJsonData writes no BLE key, so entries saved here load with the BLE flag false.
        CCUserSetting.getInstance().setConnectionHistory(history.toString());
    }

    /**
     * Returns the stored count of the first entry with the same MAC address and NFC flag. Returns 0 when
     * nothing is stored, there is no array, or nothing matches.
     */
    private int getConnectionCountInCameraHistory(JSONObject history, JSONObject saveData) {
        if (history == null) {
            return 0;
        }

        JSONArray array = null;
        try {
            array = history.getJSONArray(CONNECT_HISTORY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (array == null) {
            return 0;
        }

        // Scans from oldest to newest and returns at the first match. An entry with a missing key
        // or a count that is not a number is skipped by the catch.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonHistory = array.getJSONObject(i);
                if (jsonHistory == null) {
                    return 0;
                }

                // Both values are compared as strings, so the NFC flag must be the same
                // "true"/"false" text for a match.
                if (jsonHistory.getString(CONNECT_HIST_CAMERA_WIFI_MACADDRESS).equals(
                        saveData.getString(CONNECT_HIST_CAMERA_WIFI_MACADDRESS)) &&
                        jsonHistory.getString(CONNECT_HIST_USE_NFC_CONNECTION).equals(
                                saveData.getString(CONNECT_HIST_USE_NFC_CONNECTION))) {
                    return Integer.valueOf(jsonHistory.getString(CONNECT_HIST_CONNECTION_COUNT));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * When there is no history, a new array is started. The returned root is a new object holding
     * only the array, so no other keys from the old root carry over.
     */
    private JSONObject addHistory(JSONObject history, JSONObject saveData) {
        JSONArray array = null;
        if (history != null) {
            try {
                array = history.getJSONArray(CONNECT_HISTORY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            array = new JSONArray();
        }

        array.put(saveData);

        // Only one element is removed per call. That keeps the array at the cap, because each call
        // adds exactly one.
        if (array.length() > MAX_HISTORY_COUNT) {
            array.remove(0);
        }

        JSONObject saveHistory = new JSONObject();
        try {
            saveHistory.put(CONNECT_HISTORY, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return saveHistory;
    }

    /**
     * Removes the entries that match saveData on MAC address and NFC flag, using the same
     * comparison as isDuplicateCameraHistory.
     */
    private JSONObject deleteHistory(JSONObject history, JSONObject saveData) {
        if (history == null) {
            return null;
        }

        JSONArray array = null;
        try {
            array = history.getJSONArray(CONNECT_HISTORY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (array == null) {
            return null;
        }

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonHistory = array.getJSONObject(i);
                if (jsonHistory == null) {
                    return null;
                }

                if (jsonHistory.getString(CONNECT_HIST_CAMERA_WIFI_MACADDRESS).equals(
                        saveData.getString(CONNECT_HIST_CAMERA_WIFI_MACADDRESS)) &&
                        jsonHistory.getString(CONNECT_HIST_USE_NFC_CONNECTION).equals(
                                saveData.getString(CONNECT_HIST_USE_NFC_CONNECTION))) {
                    // The array is replaced by a copy without position i.
                    array = removeHistory(array, i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The root is rebuilt around the new array, just as in addHistory.
        JSONObject saveHistory = new JSONObject();
        try {
            saveHistory.put(CONNECT_HISTORY, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return saveHistory;
    }

    /**
     * Copies every element except removePosition into a new array, in order. For example, [A, B,
     * C] with position 1 gives [A, C]. A position outside the range gives a full copy.
     */
    private JSONArray removeHistory(JSONArray history, int removePosition) {
        JSONArray newArray = new JSONArray();
        int size = history.length();
        for (int i = 0; i < size; i++) {
            if (i != removePosition) {
                try {
                    newArray.put(history.get(i));
                } catch (JSONException e) {
                    // The JSONException is rethrown unchecked, and the catch (Exception) in
                    // deleteHistory catches it.
                    throw new RuntimeException(e);
                }
            }
        }
        return newArray;
    }

    /**
     * Runs the same scan as getConnectionCountInCameraHistory but only reports whether a match
     * exists. It returns false for a null history or a missing array.
     */
    private boolean isDuplicateCameraHistory(JSONObject history, JSONObject saveData) {
        if (history == null) {
            return false;
        }

        JSONArray array = null;
        try {
            array = history.getJSONArray(CONNECT_HISTORY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (array == null) {
            return false;
        }

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonHistory = array.getJSONObject(i);
                if (jsonHistory == null) {
                    return false;
                }

                if (jsonHistory.getString(CONNECT_HIST_CAMERA_WIFI_MACADDRESS).equals(
                        saveData.getString(CONNECT_HIST_CAMERA_WIFI_MACADDRESS))&&
                        jsonHistory.getString(CONNECT_HIST_USE_NFC_CONNECTION).equals(
                                saveData.getString(CONNECT_HIST_USE_NFC_CONNECTION))) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private JSONObject getJsonObjectFromPreference() {
        JSONObject jsonObject = null;
        // The equals call below dereferences json, so CCUserSetting must return a non-null string.
        // An empty string means nothing is stored.
        String json = CCUserSetting.getInstance().getConnectionHistory();
        if (json.equals("")) {
            return null;
        }

        try {
            // On malformed text the exception leaves jsonObject null, so callers treat corrupt
            // data the same as no data.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds one stored entry. Booleans and ints go through String.valueOf and the type through
     * its enum name. The saveData parameter is the date, already formatted with
     * CONNECT_HIST_DATE_FORMAT. A failing put ends the block and leaves a partial object.
     */
    private JSONObject createJsonData(String cameraModelName, String cameraNickName, String cameraWiFiMacAddress,
                                      EOSCamera.EOSCameraType type, boolean didNFCConnectFlag, String saveData,
                                      int connectionCount, int cameraModelID, String WiFiSSID) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(CONNECT_HIST_CAMERA_MODEL_NAME, cameraModelName);
            jsonObject.put(CONNECT_HIST_CAMERA_NICK_NAME, cameraNickName);
            jsonObject.put(CONNECT_HIST_CAMERA_WIFI_MACADDRESS, cameraWiFiMacAddress);
            jsonObject.put(CONNECT_HIST_CAMERA_TYPE, type.toString());
            jsonObject.put(CONNECT_HIST_USE_NFC_CONNECTION, String.valueOf(didNFCConnectFlag));
            jsonObject.put(CONNECT_HIST_DATE, saveData);
            jsonObject.put(CONNECT_HIST_CONNECTION_COUNT, String.valueOf(connectionCount));
            jsonObject.put(CONNECT_HIST_CAMERA_MODEL_ID, String.valueOf(cameraModelID));
            jsonObject.put(CONNECT_HIST_WIFI_SSID, WiFiSSID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Instances are made through createHistoryInfo because this is an inner class. The date is
     * cloned in the constructor and in getSaveDate, so callers cannot change the stored date.
     */
    public class HistoryInfo {
        private String mCameraModelName;
        private String mCameraNickName;
        private String mCameraWiFiMacAddress;
        private EOSCamera.EOSCameraType mCameraType;
        private boolean mDidNFCConnectFlag;
        private Date mSaveDate;
        private int mConnectionCount;
        private int mCameraModelID;
        private String mWiFiSSID;
        /**
         * Only the JSON loading path sets this field. The constructor leaves it false.
         */
        private boolean mDidBleConnectFlag = false;


        public HistoryInfo(String cameraModelName, String cameraNickName, String cameraWifiMacAddress, EOSCamera.EOSCameraType cameraType, boolean didNFCConnectFlag, Date saveDate, int connectionCount, int cameraModelID, String wiFiSSID) {
            mCameraModelName = cameraModelName;
            mCameraNickName = cameraNickName;
            mCameraWiFiMacAddress = cameraWifiMacAddress;
            mCameraType = cameraType;
            mDidNFCConnectFlag = didNFCConnectFlag;
            mSaveDate = (Date) saveDate.clone();
            mConnectionCount = connectionCount;
            mCameraModelID = cameraModelID;
            mWiFiSSID = wiFiSSID;
        }

        public String getCameraModelName() {
            return mCameraModelName;
        }

        public String getCameraNickName() {
            return mCameraNickName;
        }

        public String getCameraWiFiMacAddress() {
            return mCameraWiFiMacAddress;
        }

        public EOSCamera.EOSCameraType getCameraType() {
            return mCameraType;
        }

        public boolean isDidNFCConnectFlag() {
            return mDidNFCConnectFlag;
        }

        public boolean isDidBleConnectFlag() {
            return mDidBleConnectFlag;
        }

        public Date getSaveDate() {
            return (Date) mSaveDate.clone();
        }

        public int getConnectionCount() {
            return mConnectionCount;
        }

        public int getCameraModelID() {
            return mCameraModelID;
        }

        public String getWiFiSSID(){
            return mWiFiSSID;
        }
    }
}
