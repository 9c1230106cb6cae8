/*
 * Stores a switch's checked state under the CHECK_SENDING_GPS preference and commits it at once;
 * if AppPreferences has no editor, the change is dropped.
 */
package app.gpslog2;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

public final class CheckSendingGpsListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences instance = AppPreferences.instance;
        SharedPreferences.Editor editor = instance.editor;

        if (editor != null) {
            editor.putBoolean("CHECK_SENDING_GPS", isChecked);
            instance.editor.commit();
        }
    }
}
