/*
 * Builds and answers four kinds of dialog for a CAssistView, chosen by dialogKind: a save-progress
 * view, a plain OK message, a reset confirmation and a finish confirmation. createDialog stores
 * the view carried by the message in boundView, and handle and onStart act only on that stored
 * view, so createDialog must run first for them to do anything. Kind 0 also hands the dialog's
 * ProgressBar to the view and starts the save in onStart. Kinds 2 and 3 act only when the result
 * is OK.
 */
package app.image;

import android.view.View;
import android.widget.ProgressBar;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import com.fenrovex.eos.CameraItem;
import com.google.android.gms.internal.measurement.x4_2;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.common.DispatchRunnable;

public final class CassistDialogHandler extends AbstractMessageHandler {
    /**
     * Set by createDialog from the message's view; null until then, and cleared again when a kind
     * 0 dialog is handled.
     */
    public CAssistView boundView;
    public final int dialogKind;
    /**
     * The view given at construction; it supplies string resources, and in onStart its camera is
     * the one whose state is read, which need not be boundView's.
     */
    public final CAssistView cassistViewContext;

    public CassistDialogHandler(CAssistView view, int dialogKind) {
        this.dialogKind = dialogKind;
        this.cassistViewContext = view;
        this.boundView = null;
    }

    @Override // app.core.message.AbstractMessageHandler
    public final boolean handle(Message2 message) {
        switch (this.dialogKind) {
            // Closing the save dialog detaches its ProgressBar, so later progress callbacks that
            // check loadingBar skip it.
            case 0:
                CAssistView cAssistView = this.boundView;
                if (cAssistView != null) {
                    cAssistView.loadingBar = null;
                    this.boundView = null;
                }
                return true;
            // Kind 1 resets the camera mode whatever the dialog result.
            case 1:
                CAssistView cAssistView2 = this.boundView;
                if (cAssistView2 != null) {
                    cAssistView2.resetCameraMode();
                }
                return true;
            case 2:
                // Reset confirmation: only OK starts the delay timer; any other result leaves the
                // view as it is.
                if (message.getResult().equals(DialogResult.OK)) {
                    CAssistView cAssistView3 = this.boundView;
                    if (cAssistView3 != null) {
                        CAssistView.startDelayTimer(cAssistView3);
                    }
                }
                return true;
            default:
                // Finish confirmation, and any kind above 2: only OK resets the camera mode.
                if (message.getResult().equals(DialogResult.OK)) {
                    CAssistView cAssistView4 = this.boundView;
                    if (cAssistView4 != null) {
                        cAssistView4.resetCameraMode();
                    }
                }
                return true;
        }
    }

    @Override // app.core.message.AbstractMessageHandler
    public final Object createDialog(Message2 message) {
        switch (this.dialogKind) {
            case 0:
                // Every case returns its dialog even when the message has no view; then nothing is
                // shown and boundView keeps its old value.
                CommonDialog commonDialog = new CommonDialog(null);
                View view = message.getView();
                if (view != null) {
                    CAssistView cAssistView = (CAssistView) view;
                    this.boundView = cAssistView;
                    View saveView = View.inflate(cAssistView.getContext(), R.layout.image_cassist_save_view, null);
                    commonDialog.showViewDialog(this.boundView.getContext(), saveView, null, null, 0, 0, true, true);
                    // The bar is looked up in the inflated layout and stored on the view, where
                    // progress callbacks update it.
                    this.boundView.loadingBar = (ProgressBar) saveView.findViewById(R.id.image_cassist_save_progress);
                }
                return commonDialog;
            case 1:
                CommonDialog commonDialog2 = new CommonDialog(null);
                View view2 = message.getView();
                if (view2 != null) {
                    CAssistView cAssistView2 = (CAssistView) view2;
                    this.boundView = cAssistView2;
                    // The text comes from the message itself, with an OK button and no second
                    // button.
                    commonDialog2.showViewDialog(cAssistView2.getContext(), null, null, message.getMessage(), R.string.str_common_ok, 0, true, false);
                }
                return commonDialog2;
            case 2:
                CommonDialog commonDialog3 = new CommonDialog(null);
                View view3 = message.getView();
                if (view3 != null) {
                    CAssistView cAssistView3 = (CAssistView) view3;
                    this.boundView = cAssistView3;
                    // Yes and No buttons under the reset prompt taken from resources.
                    commonDialog3.showViewDialog(cAssistView3.getContext(), null, null, cassistViewContext.getResources().getString(R.string.str_image_cassist_do_reset), R.string.str_common_yes, R.string.str_common_no, true, false);
                }
                return commonDialog3;
            default:
                CommonDialog commonDialog4 = new CommonDialog(null);
                View view4 = message.getView();
                if (view4 != null) {
                    CAssistView cAssistView4 = (CAssistView) view4;
                    this.boundView = cAssistView4;
                    commonDialog4.showViewDialog(cAssistView4.getContext(), null, null, cassistViewContext.getResources().getString(R.string.str_image_cassist_finish), R.string.str_common_yes, R.string.str_common_no, true, false);
                }
                return commonDialog4;
        }
    }

    @Override // app.core.message.AbstractMessageHandler
    public final void onStart(Message2 message) {
        // Only kind 0 has work to do on start; every other kind returns without action.
        switch (this.dialogKind) {
            case 0:
                CAssistView cAssistView = this.boundView;
                if (cAssistView != null && cAssistView.currentCamera != null) {
                    // The check on lastActionTime comes first; a failed result is posted to the
                    // view as a DispatchRunnable with code 12, and the save does not begin.
                    AccountCheckResult checkResult = x4_2.b(cAssistView.lastActionTime);
                    if (!AccountCheckResult.isSuccess(checkResult)) {
                        cAssistView.post(new DispatchRunnable(this, 12, checkResult));
                        return;
                    }
                    int mode = cAssistView.mode;
                    CameraItem camera = this.cassistViewContext.currentCamera;
                    int cameraState;
                    // fullState is read while holding the camera's monitor.
                    synchronized (camera) {
                        cameraState = camera.fullState;
                    }
                    // Apply the setting unless the camera is already in the state expected for the mode
                    if ((mode == 2 && cameraState != 10) || (mode == 1 && cameraState != 9)) {
                        CAssistView.startCurrentDevelop(cAssistView);
                        break;
                    } else {
                        // For example, mode 2 with state 10 or mode 1 with state 9 skips the
                        // develop and requests the current item; mode 0 always lands here.
                        CAssistView.requestCurrentItem(cAssistView);
                        break;
                    }
                }
                break;
        }
    }
}
