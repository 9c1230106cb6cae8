package app.connect;

/**
 * Wi-Fi アクセスポイントプロファイル
 */
public final class WifiProfile {
    // SSID
    public final String ssid;
    // 隠しSSID
    public final boolean hidden;
    // 有効フラグ
    public boolean active;

    /**
     * コンストラクタ
     * @param ssid SSID
     * @param hidden true:隠しSSID
     */
    public WifiProfile(String ssid, boolean hidden) {
        this.ssid = ssid;
        this.hidden = hidden;
        // A new profile always starts inactive. active is the only mutable field.
        this.active = false;
    }
}
