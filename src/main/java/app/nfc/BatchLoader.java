package app.nfc;

/**
 * The records read from one NFC touch (ConnectionManager.cameraSession): the tag's URI record
 * (app.connect.DeviceProfile), the camera key (app.record.CameraKeyRecord), the service record
 * (app.connect.ServerInfo) and the push record (TagNetworkRecord). Also reads the
 * type-length-value fields that the service and push records are made of: one type byte, one
 * length byte, then the value.
 */
public final class BatchLoader {
    public Object tagInfo;
    public Object cameraKey;
    public Object serverInfo;
    public Object tagNetwork;

    /** The value of the field at offset, or null when the payload ends before it does. */
    public static byte[] readTlvValue(int offset, byte[] payload) {
        if (payload == null || offset < 0 || offset + 2 > payload.length) {
            return null;
        }
        int length = payload[offset + 1] & 0xff;
        int start = offset + 2;
        if (start + length > payload.length) {
            return null;
        }
        byte[] value = new byte[length];
        System.arraycopy(payload, start, value, 0, length);
        return value;
    }

    /** The offset of the field after the one at offset. */
    public static int nextTlvOffset(int offset, byte[] payload) {
        if (payload == null || offset < 0 || offset + 2 > payload.length) {
            return payload == null ? 0 : payload.length;
        }
        return offset + 2 + (payload[offset + 1] & 0xff);
    }
}
