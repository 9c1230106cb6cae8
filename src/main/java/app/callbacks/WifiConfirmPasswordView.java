/*
 * Confirmation screen that shows a title, a message, an SSID and a password, and can show or hide
 * the password group. Its text views are public fields that the constructor does not assign, so
 * they must be set before any setter runs.
 */
package app.callbacks;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.fenrovex.ic.cameraconnect.R;

public final class WifiConfirmPasswordView extends ConstraintLayout {
    public ConfirmCallback callback;
    public TextView titleView;
    public TextView messageView;
    public TextView ssidView;
    public TextView passwordView;

    public void setMessage(int messageId) {
        // A zero id clears the message; any other value is used as a string resource id.
        if (messageId == 0) {
            this.messageView.setText((CharSequence) null);
        } else {
            this.messageView.setText(messageId);
        }
    }

    public void setPassword(String password) {
        this.passwordView.setText(password);
    }

    public void setPasswordViewVisible(boolean visible) {
        // 0 is View.VISIBLE and 8 is View.GONE, so hiding the group also removes its space from
        // the layout.
        int i = 0;
        if (!visible) {
            i = 8;
        }
        findViewById(R.id.camera_wifi_setting_group_confirm_password).setVisibility(i);
    }

    public void setSelectCallback(ConfirmCallback callback2) {
        this.callback = callback2;
    }

    public void setSsidName(String ssid) {
        this.ssidView.setText(ssid);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public WifiConfirmPasswordView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }
}
