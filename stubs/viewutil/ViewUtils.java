// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package viewutil;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/** View look-ups on an activity. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** The root of the activity's window, or null without an activity or window. */
    public static View getRootView(Activity activity) {
        if (activity == null) {
            return null;
        }
        Window window = activity.getWindow();
        return window == null ? null : window.getDecorView().getRootView();
    }
}
