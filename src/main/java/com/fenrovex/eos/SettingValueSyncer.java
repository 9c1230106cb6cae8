/*
 * A TimeoutListener whose onCancel writes a saved property value to the connected camera, using
 * left as the property code and top as the value. Kind 1 writes only when the camera's current
 * value differs; any other kind writes whenever a current value exists and logs an analytics
 * event. onTimeout does nothing, and nothing is sent without a connected camera.
 */
package com.fenrovex.eos;

import android.view.View;

import app.analytics2.CameraAnalytics;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutListener;

public final class SettingValueSyncer implements TimeoutListener {
    /**
     * Read by onCancel as the property code; captureBounds stores a view's left coordinate here.
     */
    public int left;
    public final int kind;
    public int top;

    public SettingValueSyncer(int i) {
        this.kind = i;
    }

    private void prepare() {
    }

    private void finish() {
    }

    @Override
    public final void onCancel() {
        switch (this.kind) {
            case 1:
                EOSCamera eOSCamera = EOSCore.instance.camera;
                if (eOSCamera != null && eOSCamera.connected) {
                    AsyncResult property = eOSCamera.getPropertyItem(this.left);
                    if (property != null && property.getResult() != null) {
                        int intValue = (Integer) property.getResult();
                        int i = this.top;
                        // With a current value of 4, top 4 sends nothing and top 5 sends 5.
                        if (i != intValue) {
                            eOSCamera.setProperty(AsyncResult.create(this.left, 3, i), false, null);
                        }
                    }
                }
                return;
            default:
                EOSCamera eOSCamera2 = EOSCore.instance.camera;
                if (eOSCamera2 != null && eOSCamera2.connected) {
                    AsyncResult property2 = eOSCamera2.getPropertyItem(this.left);
                    if (property2 != null && property2.getResult() != null) {
                        eOSCamera2.setProperty(AsyncResult.create(this.left, 3, this.top), false, null);
                        CameraAnalytics.INSTANCE.logEvent("cc_capt_setting_color_filter_raito");
                    }
                }
                return;
        }
    }

    @Override
    public final void onTimeout() {
    }

    public void captureBounds(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder) {
        View view = viewHolder.itemView;
        this.left = view.getLeft();
        this.top = view.getTop();
        // The right and bottom reads change no state.
        view.getRight();
        view.getBottom();
    }

    public SettingValueSyncer(int left, int top, int kind) {
        this.kind = kind;
        this.left = left;
        this.top = top;
    }
}
