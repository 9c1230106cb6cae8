package app.syvara;

import java.lang.ref.WeakReference;

import app.analytics.LogTask;
import app.renneria.RenneRiaManager;
import jp.co.fenrovex.ic.cameraconnect.capture.ActivityCallback;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

/**
 * The buttons of the guide's completion view while the connected camera can still be registered
 * to the user's account: the main button registers it (on a thread; the result comes back to the
 * guide through ActivityCallback mode 1), the sub button ("later") shows the plain completion.
 */
public final class ProductRegisterCallback implements SimpleGuideCallback {
    public final CCSyvaRaActivity activity;
    public final int modelId;
    public final String productName;
    public final String serialNumber;
    public final String macAddress;
    public final SimpleGuideView view;

    public ProductRegisterCallback(CCSyvaRaActivity activity, int modelId, String productName, String serialNumber,
                                   String macAddress, SimpleGuideView view) {
        this.activity = activity;
        this.modelId = modelId;
        this.productName = productName;
        this.serialNumber = serialNumber;
        this.macAddress = macAddress;
        this.view = view;
    }

    @Override
    public void onMainClick() {
        ActivityCallback callback = new ActivityCallback(new WeakReference<>(activity), 1);
        new Thread(new LogTask(RenneRiaManager.getInstance(), macAddress, productName, serialNumber, callback, modelId)).start();
        activity.configureCompleteView(view, activity.showCameraWifiSetting);
    }

    @Override
    public void onSubClick() {
        activity.configureCompleteView(view, activity.showCameraWifiSetting);
    }
}
