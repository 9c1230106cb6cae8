package app.setting.listeners;

import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

/**
 * Kind 0 takes the window insets of the settings screen; kinds 1 and 2 take the results of the
 * screens it starts (the firmware update, the account pages) and redraw the settings.
 */
public final class SettingInsetsListener implements OnApplyWindowInsetsListener, ActivityResultCallback<ActivityResult> {
    public final CCAppSettingActivity activity;
    public final int kind;

    public SettingInsetsListener(CCAppSettingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // type mask 7: status bars, navigation bars and caption bar
        Insets bars = insets.getInsets(7);
        this.activity.windowInsets = bars;
        if (this.activity.appSettingView != null) {
            this.activity.appSettingView.setViewInsets(bars);
        }
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        this.activity.runOnUiThread(new CameraListRefresher(this.activity, 1));
    }
}
