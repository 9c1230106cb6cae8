/*
 * Handles the two buttons of a PermissionCheckView: kind 0 continues the connection flow for the
 * activity's chosen connection type, and any other kind calls MultiHelper.openSettings with code
 * 1. Both do nothing while the owner's worker is null.
 */
package app.syvara;

import android.view.View;

import app.libversion.MultiHelper;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

public final class ConnectNextClickListener implements View.OnClickListener {

    public final int kind;
    public final PermissionCheckView owner;

    public ConnectNextClickListener(PermissionCheckView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                if (this.owner.worker != null) {
                    // Both worker.target and worker.holder are cast to CCSyvaRaActivity.
                    // target requests permissions, while holder supplies the connection state.
                    CCSyvaRaActivity thisActivity = (CCSyvaRaActivity) this.owner.worker.target;
                    CCSyvaRaActivity parent = (CCSyvaRaActivity) this.owner.worker.holder;

                    ConnectionType connectionType = parent.connectType;
                    // With no connection type chosen yet, the tap does nothing.
                    if (connectionType != null) {
                        if (connectionType == ConnectionType.BLE) {
                            MultiHelper.getInstance().requestPermissions(thisActivity, 1, 1004);
                        } else if (connectionType == ConnectionType.WIFI) {
                            MultiHelper.getInstance().requestPermissions(thisActivity, 3, 1002);
                        } else {
                            // For USB and NFC no permission is requested; the guide view is popped
                            // and the activity moves to the step that getGuideStep picks from the
                            // connection type, the camera model and the reconnect flag.
                            parent.popGuideView();
                            parent.showStep(CCSyvaRaActivity.getGuideStep(parent.connectType, parent.cameraModelId, parent.isReconnect));
                        }
                    }
                }
                return;
            default:
                if (this.owner.worker != null) {
                    CCSyvaRaActivity thisActivity = (CCSyvaRaActivity) this.owner.worker.holder;
                    MultiHelper.getInstance().openSettings(thisActivity.getApplicationContext(), 1);
                }
                return;
        }
    }
}
