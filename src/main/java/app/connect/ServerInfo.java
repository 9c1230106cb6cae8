package app.connect;

/**
 * Holds the server fields that createConnectionInfo copies into a DevSrvInfo.
 */
public final class ServerInfo {
    public long createTime;
    public boolean available;
    public int state;
    public long updateTime;
    public long lastUpdateTime;
    public long expireTime;
    public String serialNumber;
}
