/*
 * Handles guide callbacks for a new connection. Choosing a type starts it with isReconnect false,
 * the main button finishes the activity, and the detail button opens the HTML guide. Only variants
 * other than 2 and 3 advance from the Wi-Fi camera step.
 */
package app.syvara;

import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

public final class SyvaRaNavigator implements SimpleGuideCallback, ConnectTypeCallback, CameraOperateCallback {
    public final int variant;
    public final CCSyvaRaActivity activity;

    public SyvaRaNavigator(CCSyvaRaActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    private final void onEnterStep() {
    }

    private final void onLeaveStep() {
    }

    @Override
    public void onNextClick() {
        // Variants 2 and 3 ignore Next; the others move only from GUIDE_WIFI_CAMERA to
        // GUIDE_WIFI_OS_SETTING and do nothing on other steps.
        switch (variant) {
            case 2:
            case 3:
                return;
            default:
                if (activity.currentStep == GuideStep.GUIDE_WIFI_CAMERA) {
                    activity.showStep(GuideStep.GUIDE_WIFI_OS_SETTING);
                    return;
                }
                return;
        }
    }

    @Override
    public void onMainClick() {
        activity.finishWithResult();
    }

    @Override
    public void onTypeSelected(ConnectionType type) {
        activity.isReconnect = false;
        activity.startConnectType(type, activity.cameraModelId, false);
    }

    @Override
    public void onDetailClick() {
        switch (variant) {
            case 2:
                CCSyvaRaActivity.showHtmlGuide(activity);
                return;
            case 3:
                CCSyvaRaActivity.showHtmlGuide(activity);
                return;
            default:
                CCSyvaRaActivity.showHtmlGuide(activity);
                return;
        }
    }

    @Override
    public void onSubClick() {
        return;
    }

    /**
     * Cancel does nothing here, unlike SyvaRaActionHandler, which returns to the connection-type
     * step.
     */
    @Override
    public void onCancel() {
        return;
    }
}
