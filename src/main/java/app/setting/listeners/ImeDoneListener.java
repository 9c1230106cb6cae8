/*
 * Editor action handler shared by two layouts. Mode 0 expects a ConnectSettingLayout and any other
 * mode a DeviceNameLayout; the layout must match the mode or the cast fails.
 */
package app.setting.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 「IME_ACTION_DONE」のリスナー
 */
public final class ImeDoneListener implements TextView.OnEditorActionListener {

    public final int mode;

    public final LinearLayout layout;

    public ImeDoneListener(LinearLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (mode) {
            case 0:
                // Action 6 is IME_ACTION_DONE. Other actions return false so the editor handles
                // them as usual, while Done hides the keyboard and returns true to consume the
                // event.
                if (actionId != 6) {
                    return false;
                }
                InputMethodManager inputMethodManager = ((ConnectSettingLayout) layout).inputMethodManager;
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 2);
                }
                return true;
            default:
                if (actionId != 6) {
                    return false;
                }
                InputMethodManager inputMethodManager1 = ((DeviceNameLayout) layout).inputMethodManager;
                if (inputMethodManager1 != null) {
                    inputMethodManager1.hideSoftInputFromWindow(textView.getWindowToken(), 2);
                }
                return true;
        }
    }
}
