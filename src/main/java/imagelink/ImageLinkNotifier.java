package imagelink;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;

/**
 * Tells the user how handing the downloaded images to the partner image app went
 * (ExternalAppLinkManager.sendImageList): the images are on their way, or the link is turned off
 * in the partner app.
 */
public final class ImageLinkNotifier {
    public static final ImageLinkNotifier instance = new ImageLinkNotifier();

    /** Shows the result on the main thread; modelName is the camera the images come from. */
    public void showResult(String modelName, boolean success) {
        AppLog.log("image link " + (success ? "started" : "disabled") + (modelName != null ? ": " + modelName : ""));
        new Handler(Looper.getMainLooper()).post(() -> {
            CCApp app = CCApp.getInstance();
            if (app == null) {
                return;
            }
            int text = success ? R.string.str_external_open_link_app : R.string.str_external_imagecanon_link_permission_disable;
            Toast.makeText(app.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        });
    }
}
