package app.connect;

import java.io.Serializable;
import java.util.Date;

/**
 * One registered camera of the connection history (ConnectHistory): what was learned about it
 * and how it was connected. ConnectHistory.create fills it and toJson/fromJson store it; the MAC
 * address is kept masked (CameraConnectManager.maskMacAddress). Screens pass it to each other in
 * intent extras.
 */
public class CameraInfo implements Serializable {
    public String modelName;
    /** The camera's own name, which is also its Bluetooth device name. */
    public String nickName;
    public String macAddress;
    public String serialNumber;
    public boolean useNfc;
    public boolean useBle;
    public boolean useUsb;
    public boolean useManualWifi;
    /** Time of the last connection. */
    public Date date;
    public int connectionCount;
    public int modelId;
    public int productId;
    public String ssid;
    public String firmwareVersion;
    /** Newest firmware version that the user was told is released. */
    public String notifiedReleasedVersion;
    /** Newest firmware version that the user was told is downloaded. */
    public String notifiedDownloadedVersion;
    public String latestReleasedFirmVersion;
    /** Firmware version last sent to the camera. */
    public String sentFirmVersion;
    public boolean dateTimeAutoSync;
    public boolean wifi5GhzSelectable;
}
