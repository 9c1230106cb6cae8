package app.connect;

/**
 * What the Wi-Fi connect needs to join a camera's access point: from an NFC touch
 * (ConnectionManager.createConnectionInfo, mode 1) or from a Bluetooth hand-over
 * (CameraConnectManager, mode 2), read by WifiConnectTask and CameraConnectManager.
 */
public final class ConnectionInfo {
    /** 1: NFC touch (the tag's short key is repeated to the passphrase), 2: Bluetooth hand-over. */
    public int mode = 1;
    /** The camera's access point. */
    public String ssid;
    public String passphrase;
    /** The camera's MAC address, bare hex pairs ("001122AABBCC"); the access point's BSSID. */
    public String address;
    /** The camera's IP address ("iml:" + address for a camera that the push service knows). */
    public String hostAddress;
    /** The camera's model name. */
    public String name;
    /** The camera's nickname. */
    public String friendlyName;
    /** 1 for an NFC touch; 5 keeps the passphrase as given. */
    public int connectionType;
    /** How long to wait before joining (the tag's or the hand-over's wait time). */
    public int delayMillis;
    /** Wait for the network callback before joining. */
    public boolean waitForNetwork;
    /** Use the passphrase as given, without repeating it. */
    public boolean exactPassphrase;
    /** The camera can choose the Wi-Fi security type (hand-over capability bit 0x20). */
    public boolean securityCapable;
    /** 1 DSLR, 2 mirrorless, 4 compact, 5 camcorder, 0 unknown. */
    public int deviceKind;
    /** The touched tag was written by the app itself. */
    public boolean nfcEnabled;
}
