/*
 * Routes taps on a GuideMessageLayout to its SyvaRaActionHandler host: kind 0 opens the HTML guide
 * for the host's activity, and any other kind moves the activity to the SELECT_CONNECT_TYPE step.
 * Taps are ignored while host is null, and host is read at tap time.
 */
package app.syvara;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

public final class GuideClickListener implements View.OnClickListener {

    public final GuideMessageLayout layout;
    public final int kind;

    public GuideClickListener(GuideMessageLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SyvaRaActionHandler actionHandler = this.layout.host;
                if (actionHandler != null) {
                    CCSyvaRaActivity.showHtmlGuide(actionHandler.activity);
                }
                return;
            default:
                SyvaRaActionHandler actionHandler2 = this.layout.host;
                if (actionHandler2 != null) {
                    CCSyvaRaActivity activity = actionHandler2.activity;
                    activity.showStep(GuideStep.SELECT_CONNECT_TYPE);
                    return;
                }
                return;
        }
    }
}
