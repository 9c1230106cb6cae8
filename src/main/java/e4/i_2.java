package e4;

import android.os.Bundle;

/**
 * The notification parameters of a push message ("gcm.n.*" extras). Also carries, as {@code q},
 * the object a sign-in result is reported to (CaptureEventHandler).
 */
public final class i_2 {
    public final Bundle bundle;
    public Object q;

    public i_2(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    /** True when the extras describe a notification ("gcm.n.e" is "1" or a notification key is set). */
    public static boolean v(Bundle bundle) {
        if ("1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString("gcm.notification.e"))) {
            return true;
        }
        return bundle.getString("gcm.n.title") != null || bundle.getString("gcm.n.body") != null;
    }

    /** The string value of a notification key, or null. */
    public String t(String key) {
        Object value = bundle.get(key);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public String toString() {
        return "NotificationParams" + bundle;
    }
}
