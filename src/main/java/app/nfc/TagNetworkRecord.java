package app.nfc;

/**
 * The fourth record of a camera's NFC tag, present when the camera is known to the push service:
 * its IP address, UUID and friendly name.
 */
public final class TagNetworkRecord {
    public String ip;
    public String uuid;
    public String info;
    public boolean valid;
}
