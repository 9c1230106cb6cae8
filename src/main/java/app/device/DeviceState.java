package app.device;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

public final class DeviceState {
    private DeviceState() {
    }

    /**
     * True when the user's storage can be read: always before Android 7, afterwards once the user
     * has unlocked the device after boot.
     */
    public static boolean isReady(Context context) {
        if (Build.VERSION.SDK_INT < 24) {
            return true;
        }
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager == null || userManager.isUserUnlocked();
    }
}
