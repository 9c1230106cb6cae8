/*
 * Dialog button handler that, whatever button is pressed, has the setting view load the detail for
 * the stored list item and then refresh itself.
 */
package app.setting.listeners;

import android.content.DialogInterface;

import jp.co.fenrovex.ic.cameraconnect.common.ListItem;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingView;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final ListItem deviceInfo;

    public final CCAppSettingView settingView;

    public ConfirmClickListener(CCAppSettingView cCAppSettingView, ListItem listItem) {
        settingView = cCAppSettingView;
        deviceInfo = listItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is ignored, so every button takes this same path.
        settingView.loadDetail(deviceInfo);
        settingView.refresh();
    }
}
