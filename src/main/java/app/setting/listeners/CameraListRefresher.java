package app.setting.listeners;

import app.renneria.RenneRiaManager;

import jp.co.fenrovex.ic.cameraconnect.common.DispatchRunnable;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

/**
 * Kind 0, on a worker thread: fetches the cameras registered to the account, then has the list
 * redrawn; kind 1, on the UI thread: redraws the settings and the registered cameras.
 */
public final class CameraListRefresher implements Runnable {
    public final CCAppSettingActivity activity;
    public final int kind;

    public CameraListRefresher(CCAppSettingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        CCAppSettingActivity activity = this.activity;
        if (this.kind == 0) {
            new DispatchRunnable(RenneRiaManager.getInstance(), 3, null).run();
            activity.runOnUiThread(new CameraListRefresher(activity, 1));
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (activity.appSettingView != null) {
            activity.appSettingView.refresh();
        }
        android.widget.ListView listView = (android.widget.ListView) activity.findViewById(jp.co.fenrovex.ic.cameraconnect.R.id.setting_registered_camera_list_view);
        if (listView != null && listView.getAdapter() instanceof RegisteredCameraAdapter) {
            ((RegisteredCameraAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }
}
