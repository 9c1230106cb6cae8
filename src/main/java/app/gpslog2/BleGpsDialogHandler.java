/*
 * Builds and answers the dialogs of the BLE GPS screen. The mode fixed at construction chooses
 * both the dialog createDialog shows and how handle treats its result: 0 asks for background
 * location, 1 shows the message's own texts, 2 waits for the current location with a cancel
 * button, and any other mode shows a BLE wait progress.
 */
package app.gpslog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsBleActivity;

public final class BleGpsDialogHandler extends AbstractMessageHandler {

    public final int mode;
    public final CCGpsBleActivity activity;

    public BleGpsDialogHandler(final CCGpsBleActivity ccGpsBleActivity, final int mode) {
        this.activity = ccGpsBleActivity;
        this.mode = mode;
    }

    @Override
    public final Object createDialog(final Message2 message) {
        return switch (this.mode) {
            case 0 -> {
                CommonDialog dialog = new CommonDialog(null);
                dialog.showResDialog(this.activity, 0, R.string.str_top_permit_background_location_access, R.string.str_common_next, 0, true);
                yield dialog;
            }
            case 1 -> {
                CommonDialog dialog = new CommonDialog(null);
                // Title, text and button ids all come from the message.
                dialog.showViewDialog(this.activity, null, message.getTitle(), message.getMessage(), message.getPositiveId(), message.getNegativeId(), true, false);
                yield dialog;
            }
            case 2 -> {
                // ビューの作成
                Context context = this.activity;
                View child = LayoutInflater.from(context).inflate(R.layout.gpslog_dialog_wait_progress_child, null);
                CommonDialog dialog = new CommonDialog(null);
                dialog.showViewDialog(context, child, null, context.getString(R.string.str_gps_getting_current_location), 0, R.string.str_common_cancel, true, false);
                yield dialog;
            }
            default -> {
                CCGpsBleActivity activity = this.activity;
                View child = LayoutInflater.from(activity).inflate(R.layout.top_dialog_ble_wait_progress, null);
                CommonDialog dialog = new CommonDialog(null);
                // No title, text or buttons: only the inflated progress view.
                dialog.showViewDialog(activity, child, null, null, 0,0, true, true);
                yield dialog;
            }
        };
    }

    @Override
    public boolean handle(final Message2 message) {
        CCGpsBleActivity activity = this.activity;
        final DialogResult dialogResult = DialogResult.OK;
        final DialogResult result;
        switch (this.mode) {
            case 0: { // バックグラウンドの位置情報のアクセスを許可しダイアログ閉じるタップ
                // Only OK requests the permission; this mode returns true, unlike the other mode
                // handled here.
                if (message.getResult().equals(dialogResult)) {
                    activity.requestBackgroundLocationPermission();
                }
                return true;
            }
            case 2: // 取得中ダイアログ終了
                result = message.getResult();

                // A null result leaves logging running; any non-OK result stops it and refreshes
                // the status.
                if (result != null && result != dialogResult) {
                    // キャンセルボタンタップ
                    GpsLogManager.getInstance().stopLogging();
                    activity.refreshStatusViews();
                }
                return false;
            default:
                // Modes 1 and 3 and up fall back to the base handler.
                return super.handle(message);
        }
    }
}
