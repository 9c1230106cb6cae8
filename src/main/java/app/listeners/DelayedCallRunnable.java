package app.listeners;

import app.gpslog.WalkThroughStepHandler;

import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.MovieQualitySettingView;
import jp.co.fenrovex.ic.cameraconnect.capture.MovieQualityView;
import jp.co.fenrovex.ic.cameraconnect.common.CCViewPagerIndicator;

/**
 * A call posted to run later on the main thread; kind selects the type of target and the call.
 */
public final class DelayedCallRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedCallRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 2:
                // The registration retry runs the walkthrough's startup steps again.
                ((WalkThroughStepHandler) this.target).activity.advanceStartup();
                return;
            case 18:
                // The Wi-Fi list view is in place: ask the camera for the networks it sees.
                ((CCCameraWifiSettingActivity) this.target).startWifiScan();
                return;
            case 19:
                ((CCCaptureActivity) this.target).checkDigitalZoom(false);
                return;
            case 20:
                ((MovieQualityView) this.target).adapter.notifyDataSetChanged();
                return;
            case 21: {
                MovieQualitySettingView view = (MovieQualitySettingView) this.target;
                view.updatePlayRateText();
                view.rebuildOptionGrid();
                return;
            }
            default: {
                CCViewPagerIndicator indicator = (CCViewPagerIndicator) this.target;
                indicator.smoothScrollToPosition(indicator.currentPosition);
                return;
            }
        }
    }
}
