/*
 * Alert content for deleting a registered camera: a title plus three optional sections, which are
 * the nickname, a camera-pairing message and a phone Bluetooth message. The constructor hides all
 * three sections. Each setter shows its section with the given text, or hides it again when passed
 * null, so callers only set what should appear.
 */
package app.setting.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * カメラ削除アラートレイアウト
 */
public final class DeleteCameraAlertView extends RelativeLayout {
    public DeleteCameraAlertView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(
                R.layout.setting_registered_camera_delete_alert_view, this);

        View viewFindViewById1 = (TextView) findViewById(R.id.registered_camera_delete_nickname);
        View viewFindViewById2 = (LinearLayout) findViewById(R.id.registered_camera_delete_camera_pairing);
        View viewFindViewById3 = (LinearLayout) findViewById(R.id.registered_camera_delete_os_bluetooth);
        // 8 is View.GONE, so the hidden sections take no space until a setter reveals them.
        viewFindViewById1.setVisibility(8);
        viewFindViewById2.setVisibility(8);
        viewFindViewById3.setVisibility(8);
    }

    /**
     * Bluetooth設定メッセージの設定
     */
    public final void setBluetoothSettingMessage(String message) {
        View viewFindViewById = (LinearLayout) findViewById(R.id.registered_camera_delete_os_bluetooth);
        TextView textViewFindViewById = findViewById(R.id.registered_camera_delete_os_bluetooth_message);
        // Visibility is switched on the surrounding container, not on the message text, so the
        // whole section appears or disappears together; 0 is View.VISIBLE.
        if (message != null) {
            viewFindViewById.setVisibility(0);
            textViewFindViewById.setText(message);
        } else {
            viewFindViewById.setVisibility(8);
        }
    }

    /**
     * カメラ設定メッセージの設定
     */
    public final void setCameraSettingMessage(String message) {
        View viewFindViewById = (LinearLayout) findViewById(R.id.registered_camera_delete_camera_pairing);
        TextView textViewFindViewById = findViewById(R.id.registered_camera_delete_camera_pairing_message);
        // Same pattern as the Bluetooth message, applied to the camera-pairing section.
        if (message != null) {
            viewFindViewById.setVisibility(0);
            textViewFindViewById.setText(message);
        } else {
            viewFindViewById.setVisibility(8);
        }
    }

    /**
     * ニックネームの設定
     */
    public final void setNickname(String nickname) {
        TextView textViewFindViewById = findViewById(R.id.registered_camera_delete_nickname);
        if (nickname != null) {
            textViewFindViewById.setVisibility(0);
            textViewFindViewById.setText(nickname);
        } else {
            textViewFindViewById.setVisibility(8);
        }
    }

    /**
     * タイトルの設定
     */
    public final void setTitle(String title) {
        // Unlike the other setters, the title has no null branch and its visibility is never
        // changed here.
        TextView textViewFindViewById = findViewById(R.id.registered_camera_delete_alert_message);
        textViewFindViewById.setText(title);
    }
}
