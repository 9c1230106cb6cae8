/*
 * Handles a tap in a single-choice list dialog. For kind 0 it applies the tapped area to the
 * date-setting view owned by an AreaPickerTask; otherwise it records the tapped position in a
 * caller-supplied list.
 */
package app.callback;

import android.content.DialogInterface;
import android.widget.TextView;

import app.analytics2.CameraAnalytics;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraDateSettingView;

public final class ChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * An AreaPickerTask for kind 0 and an ArrayList otherwise; onClick casts it accordingly.
     */
    public final Object target;

    public ChoiceListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                ArrayList arrayList = new ArrayList();
                CCCameraDateSettingView cCCameraDateSettingView = (CCCameraDateSettingView) ((AreaPickerTask) this.target).view;

                // Rebuilds the labels in the same order AreaPickerTask used, so that which points
                // to the label the user saw.
                for (Map.Entry entry : (Set<Map.Entry>) cCCameraDateSettingView.areaLabelToCode.entrySet()) {
                    arrayList.add((String) entry.getKey());
                }

                cCCameraDateSettingView.areaName = (String)  arrayList.get(which);
                ((TextView) cCCameraDateSettingView.findViewById(R.id.camset_date_setting_area_text)).setText(cCCameraDateSettingView.areaName);

                // log analytics event
                CameraAnalytics.INSTANCE.logEvent("cc_camset_datetime_area");

                // Only a choice that differs from the position pre-checked when the dialog opened
                // marks the view as changed.
                if (which != ((AreaPickerTask) this.target).selectedIndex) {
                    CCCameraDateSettingView.setValidityFor(cCCameraDateSettingView, true);
                }
                // Closes the list right after one tap, since the picker has no OK button.
                dialogInterface.cancel();
                return;
            }
            default: {
                // Keeps only the latest tap: afterwards the list holds exactly one Integer.
                ArrayList selection = (ArrayList) this.target;
                selection.clear();
                selection.add(Integer.valueOf(which));
                return;
            }
        }
    }
}
