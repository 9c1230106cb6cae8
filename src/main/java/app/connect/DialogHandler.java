/*
 * Builds and handles the dialogs of the Wi-Fi connection flow for a WifiConnectController, with
 * kind choosing the dialog. Kind 0 is the list of detected paired cameras, 1 the connecting view
 * with camera and phone names, 2 the connected view, and any other kind a plain message dialog
 * built from the message's own title, text and buttons. createDialog reads the activity, inflater
 * and camera list shared on the controller and returns a CommonDialog, or null when it cannot show
 * one. handle and cleanup end the flow by calling the controller's reset, which clears that shared
 * state. The controller holds one handler for each of kinds 0 to 3.
 */
package app.connect;

import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

public final class DialogHandler extends AbstractMessageHandler {
    /**
     * Picks the dialog in createDialog and the behavior of handle and cleanup;
     * WifiConnectController uses 0 to 3, and 3 (its error message) falls to the default branches.
     */
    public final int kind;
    public final WifiConnectController owner;

    public DialogHandler(WifiConnectController wifiConnectController, int kind) {
        this.kind = kind;
        this.owner = wifiConnectController;
    }

    @Override // app.core.message.AbstractMessageHandler
    public final Object createDialog(Message2 message) {
        switch (this.kind) {
            case 0: {
                WifiConnectController controller = this.owner;
                // Without an activity no dialog can be shown, so the flow is reset and null is
                // returned.
                if (controller.activity == null) {
                    controller.reset();
                } else {
                    ArrayList detectedPairedCameras = CameraConnectManager.getDetectedPairedCameras();
                    // Stored on the controller, where onCameraEvent later replaces it when the
                    // detected cameras change.
                    controller.cameras = detectedPairedCameras;
                    // With no paired camera detected there is nothing to choose, so the flow ends
                    // with no dialog.
                    if (detectedPairedCameras.isEmpty()) {
                        controller.reset();
                    } else {
                        controller.listDialog = new CameraListView(controller.activity, R.string.str_connect_camera_detected, R.string.str_connect_select_camera_connect, R.drawable.syvara_mark_wifi);
                        controller.listDialog.setAdapter(controller.cameraAdapter);
                        controller.listDialog.setSelectListener(new CameraCaptureController(8, this));
                        CommonDialog commonDialog = new CommonDialog(null);
                        commonDialog.secondaryButtonNoFrame = true;
                        // Shown with no title or message text and only a Cancel button, drawn
                        // without a frame.
                        commonDialog.showViewDialog(controller.activity, controller.listDialog, null, null, 0, R.string.str_common_cancel, true, true);
                        return commonDialog;
                    }
                }
                return null;
            }
            case 1: {
                WifiConnectController controller = this.owner;
                AppCompatActivity activity = controller.activity;
                // Kind 1 also needs the inflater that start stores; both are null before start and
                // after reset.
                if (activity == null || controller.inflater == null) {
                    return null;
                }
                CommonDialog commonDialog = new CommonDialog(null);
                View view = controller.inflater.inflate(R.layout.connection_camera_operate_view, null);
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.str_connect_connecting);
                ((TextView) view.findViewById(R.id.camera_name_text)).setText(message.getMessage());
                ((TextView) view.findViewById(R.id.message_text)).setVisibility(8);
                ((TextView) view.findViewById(R.id.phone_name_value_text)).setText(AppPreferences.INSTANCE.getSmartDeviceName());
                commonDialog.showViewDialog(controller.activity, view, null, null, 0, 0, true, true);
                return commonDialog;
            }
            case 2: {
                WifiConnectController controller = this.owner;
                AppCompatActivity activity = controller.activity;
                if (activity == null) {
                    return null;
                }
                CommonDialog commonDialog = new CommonDialog(null);
                // Inflates through the activity instead of the stored inflater, so only the
                // activity has to be set.
                View view = LayoutInflater.from(activity).inflate(R.layout.connection_camera_connected_view, null);
                ((TextView) view.findViewById(R.id.title_text)).setText(R.string.str_connect_complete_connection);
                ((TextView) view.findViewById(R.id.camera_info_text)).setText(message.getMessage());
                // Only an OK button is given.
                commonDialog.showViewDialog(controller.activity, view, null, null, R.string.str_common_ok, 0, true, false);
                return commonDialog;
            }
            default: {
                AppCompatActivity activity = this.owner.activity;
                if (activity == null) {
                    return null;
                }
                CommonDialog commonDialog = new CommonDialog(null);
                // Title, text and both button resources come from the message, as set by calls
                // such as showConnectError.
                commonDialog.showViewDialog(activity, null, message.getTitle(), message.getMessage(), message.getPositiveResId(), message.getNegativeResId(), true, false);
                return commonDialog;
            }
        }
    }

    @Override // app.core.message.AbstractMessageHandler
    public boolean handle(Message2 message) {
        switch (this.kind) {
            case 0:
                // The list dialog has closed, so its reference is dropped; the flow ends here
                // unless params has been set.
                this.owner.listDialog = null;
                if (this.owner.params == null) {
                    this.owner.reset();
                }
                return true;
            case 1:
            default:
                // Kind 1 and any unknown kind keep the base handling.
                return super.handle(message);
            case 2:
                // The connected dialog (kind 2) and the error dialog (kind 3) both end the flow.
                this.owner.reset();
                return true;
            case 3:
                this.owner.reset();
                return true;
        }
    }

    @Override // app.core.message.AbstractMessageHandler
    public void cleanup() {
        switch (this.kind) {
            case 0:
                // Only the list dialog resets the controller on cleanup; the other kinds leave its
                // state as it is.
                this.owner.reset();
                return;
            default:
                return;
        }
    }
}
