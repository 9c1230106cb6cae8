/*
 * Holds the device-name field and exposes its text. The accessors look the field up by id on each
 * call, so a view with setting_dev_name_edit must already be attached.
 */
package app.setting.listeners;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * デバイスレイアウト
 */
public final class DeviceNameLayout extends LinearLayout {
    /**
     * Read by ImeDoneListener in mode 1, which skips hiding the keyboard while this is null.
     */
    public InputMethodManager inputMethodManager;

    /**
     * デバイス名の取得
     */
    public final String getDeviceName() {
        return ((EditText) findViewById(R.id.setting_dev_name_edit)).getText().toString();
    }

    /**
     * デバイス名の設定
     */
    public final void setDeviceName(String name) {
        ((EditText) findViewById(R.id.setting_dev_name_edit)).setText(name);
    }

    public DeviceNameLayout(Context context) {
        super(context);
    }
}
