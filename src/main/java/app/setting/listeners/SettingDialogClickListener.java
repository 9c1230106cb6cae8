package app.setting.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;

import app.callback.NfcWriteHandler;
import app.nordatra.FirmwareManager;
import jp.co.fenrovex.ic.cameraconnect.common.ListItem;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingView;

/**
 * OK of two developer dialogs of the settings screen. Kind 0 (NFC tag rewrite test): writes the
 * chosen scheme (first of the selected indices into the item array) to the camera's NFC tag. Kind
 * 1 (firmware server URL): uses the entered URL as the firmware server, then shows it in the row.
 */
public final class SettingDialogClickListener implements DialogInterface.OnClickListener {
    public final CCAppSettingView settingView;
    public final Object first;
    public final Object second;
    public final int kind;

    public SettingDialogClickListener(CCAppSettingView settingView, Object first, Object second, int kind) {
        this.settingView = settingView;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.kind == 0) {
            ArrayList selected = (ArrayList) this.first;
            String[] schemes = (String[]) this.second;
            int index = selected.isEmpty() ? 0 : (Integer) selected.get(0);
            if (index >= 0 && index < schemes.length) {
                NfcWriteHandler.writeNfcTag(settingView.getContext().getPackageName(), schemes[index]);
            }
            return;
        }
        String url = ((EditText) this.first).getText().toString().trim();
        if (!url.isEmpty()) {
            FirmwareManager.INSTANCE.baseUrl = url;
        }
        ListItem item = (ListItem) this.second;
        settingView.loadDetail(item);
        settingView.refresh();
    }
}
