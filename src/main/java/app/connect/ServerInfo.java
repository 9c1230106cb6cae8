package app.connect;

/**
 * The third record of a camera's NFC tag (the camera's image-link service): port (state), service
 * type and version, extension version (major.minor) and vendor extension label. paired is set once
 * the record was read. createConnectionInfo copies it into a DevSrvInfo.
 */
public final class ServerInfo {
    public long type;
    public long subType;
    public int state;
    public long majorVersion;
    public long minorVersion;
    public String label;
    public boolean paired;
}
