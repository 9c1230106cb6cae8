package app.record;

/** The second record of a camera's NFC tag: the camera's key text. */
public final class CameraKeyRecord {
    public String key;
    public boolean valid;
}
