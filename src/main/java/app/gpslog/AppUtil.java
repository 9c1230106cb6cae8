package app.gpslog;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Shows or hides the status bar and the navigation bar of a screen (the capture screen's full
 * screen preview and landscape layout, CallbackAdapter kind 13).
 */
public final class AppUtil {
    private AppUtil() {
    }

    public static void setSystemBarsVisible(Activity activity, boolean statusBars, boolean navigationBars) {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        if (statusBars) {
            controller.show(WindowInsetsCompat.Type.statusBars());
        } else {
            controller.hide(WindowInsetsCompat.Type.statusBars());
        }
        if (navigationBars) {
            controller.show(WindowInsetsCompat.Type.navigationBars());
        } else {
            controller.hide(WindowInsetsCompat.Type.navigationBars());
        }
    }
}
