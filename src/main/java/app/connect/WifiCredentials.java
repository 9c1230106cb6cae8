package app.connect;

import java.io.Serializable;

/**
 * Wi-Fi アクセスポイントデータ
 */
public final class WifiCredentials implements Serializable {
    // SSID
    public final String ssid;
    // パスフレーズ
    public final String passphrase;
    // WPA3フラグ
    public final boolean wpa3;
    
    /**
     * コンストラクタ
     * @param ssid SSID
     * @param passphrase パスフレーズ
     * @param wpa3 WPA3フラグ
     */
    public WifiCredentials(String ssid, String passphrase, boolean wpa3) {
        // All fields are final and stored exactly as given, including null values.
        this.ssid = ssid;
        this.passphrase = passphrase;
        this.wpa3 = wpa3;
    }
}
