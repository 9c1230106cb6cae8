/*
 * Picks the hint text shown above a camera list from the state of its adapter. If at least one row
 * is enabled, the hint asks the user to select a camera. If the list is empty or every row is
 * disabled, it shows a message that the function is unavailable for the connected camera.
 */
package app.nordatra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import app.callbacks.CameraListAdapter;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

public final class CameraSelectLayout extends ConstraintLayout {
    public TextView hintView;
    public LayoutInflater inflater;
    public CameraCaptureController owner;
    public ArrayList items;
    public CameraListAdapter adapter;

    public CameraSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing until both hintView and adapter have been assigned, so callers must set them
     * before a call can change the text.
     */
    public final void updateHint() {
        TextView textView = this.hintView;
        if (textView == null) {
            return;
        }
        CameraListAdapter cameraListAdapter = this.adapter;
        if (cameraListAdapter == null) {
            return;
        }
        int count = cameraListAdapter.getCount();
        // Starts as true, so an empty list (count 0) shows the unavailable message. With three
        // rows where only row 1 is enabled, the loop stops at row 1 and the select prompt is
        // shown.
        boolean noneEnabled = true;

        if (count > 0) {
            boolean enabled = false;
            for (int position = 0; position < count; position++) {
                if (cameraListAdapter.isEnabled(position)) {
                    enabled = true;
                    break;
                }
            }
            noneEnabled = !enabled;
        }

        if (noneEnabled) {
            textView.setText(R.string.str_common_disable_func_connected_camera);
        } else {
            textView.setText(R.string.str_nordatra_select_camera);
        }
    }
}
