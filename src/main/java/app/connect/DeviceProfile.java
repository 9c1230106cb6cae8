package app.connect;

import android.net.Uri;

/**
 * The first record of a camera's NFC tag: a URI whose query carries the tag version (vsn), the
 * device revision (_rev), product type (pdt), generation (gen), model id (mid), model name (mn),
 * the camera's MAC address (_id), its state (_st) and error factor (_ng), the access point
 * (_ssid, _nkey), its IP address (_cip) and the access point's wait time (_wtime).
 * NfcTagWriteCommand fills it, ConnectionManager turns it into a ConnectionInfo.
 */
public final class DeviceProfile {
    public Uri uri;
    public String version;
    public String revision;
    public String productType;
    public String generation;
    public String modelId;
    public String modelName;
    public String deviceId;
    public String tagState;
    public String ngCode;
    public String ssid;
    public String networkKey;
    public String cameraIp;
    public String waitTime;
    public boolean valid;

    /**
     * The camera's state from _st: 1 not ready (error, see getStatus), 2 ready, 3 waiting for the
     * Wi-Fi connection, 4 needs a restart. A missing or unknown value counts as ready.
     */
    public int getCategory() {
        switch (parse(this.tagState)) {
            case 0:
                return 1;
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return 2;
        }
    }

    /**
     * The error factor from _ng: 1 none, 2 other, 3 no memory card, 4 no battery, 5 NFC disabled.
     * A missing or unknown value counts as none.
     */
    public int getStatus() {
        int factor = parse(this.ngCode);
        return factor >= 0 && factor <= 4 ? factor + 1 : 1;
    }

    private static int parse(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
