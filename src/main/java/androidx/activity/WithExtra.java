package androidx.activity;

import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectionEvent;

import jp.co.fenrovex.ic.cameraconnect.top.AppDismissHandler;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

/**
 * A step of the top screen, chosen by kind: 14 (posted after a camera was added) scrolls the
 * camera list to that camera; 15 (run on its own thread) connects to the camera, reporting to
 * the top screen.
 */
public final class WithExtra implements Runnable {
    public final CCTopActivity activity;
    public final int kind;
    public final Object extra;

    public WithExtra(CCTopActivity activity, int kind, Object extra) {
        this.activity = activity;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public void run() {
        switch (kind) {
            case 14:
                activity.scrollToCamera(((ConnectionEvent) extra).type.macAddress);
                return;
            case 15:
                CameraConnectManager.INSTANCE.connectCamera((CameraInfo) extra, new AppDismissHandler(activity, null, 0));
                return;
            default:
                return;
        }
    }
}
