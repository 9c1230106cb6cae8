// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package logrequest;

import android.util.SparseArray;

/** Network types by the values of android.net.ConnectivityManager's TYPE_ constants (NONE: -1). */
public enum NetworkType {
    MOBILE(0),
    WIFI(1),
    MOBILE_MMS(2),
    MOBILE_SUPL(3),
    MOBILE_DUN(4),
    MOBILE_HIPRI(5),
    WIMAX(6),
    BLUETOOTH(7),
    DUMMY(8),
    ETHERNET(9),
    MOBILE_FOTA(10),
    MOBILE_IMS(11),
    MOBILE_CBS(12),
    WIFI_P2P(13),
    MOBILE_IA(14),
    MOBILE_EMERGENCY(15),
    PROXY(16),
    VPN(17),
    NONE(-1);

    public static final SparseArray<NetworkType> VALUE_MAP = new SparseArray<>();

    static {
        for (NetworkType type : values()) {
            VALUE_MAP.put(type.value, type);
        }
    }

    public final int value;

    NetworkType(int value) {
        this.value = value;
    }
}
