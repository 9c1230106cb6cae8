/*
 * Routes clicks on the download state view's buttons to one of three behaviours, fixed at
 * construction by action. Action 0 launches the linked app. Action 1 queues an external-app
 * selection message through TaskHolder, or shows a no-link message. Any other value ends the
 * transfer. It picks one of these steps from the view's phase, the camera controller's queue state
 * and the external link mode: disconnect the camera, stop and reset the view, show a share-cancel
 * dialog, or queue a cancel-saving message.
 */
package app.transfer;

import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.connect.CameraConnectManager;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.externallink.ExternalAppLinkManager;
import app.image.TaskHolder;
import app.util.EventCodeMapper;

/**
 * Click listener for the download state view's buttons.
 */
public final class ClickActionListener implements View.OnClickListener {
    // 0 = finish action, 1 = external app selection, otherwise close handling
    public final int action;
    public final DownloadStateView owner;

    public ClickActionListener(DownloadStateView owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                DownloadStateView.launchLinkedApp(owner);
                return;
            case 1: {
                // Opens the external app selection when a linked app is installed.

                DownloadStateView owner = this.owner;
                ExternalAppLinkManager linkMgr = ExternalAppLinkManager.getInstance();
                // Without an available linked app nothing is queued, and the user only sees the
                // no-link message.
                boolean hasApp = linkMgr.hasAvailableApp();
                if (hasApp) {
                    TaskHolder queue = TaskHolder.getInstance();
                    MessageId mid = MessageId.MSG_ID_COMMON_EXTERNAL_APP_SELECT;
                    CCMessagePriority midPri = CCMessagePriority.PRIORITY_MID;
                    // The callback is registered first, and the message is enqueued only when
                    // addEntry accepts the entry, so a refused entry sends nothing.
                    boolean enqueued = queue.addEntry(mid, midPri, owner.externalAppCallback);
                    if (enqueued) {
                        Message2 msg = new Message2(mid);
                        TaskHolder.getInstance().enqueueMessage(msg, false, true, false);
                    }
                } else {
                    owner.showNoLinkAppMessage();
                }
                return;
            }
            default: {
                DownloadStateView owner = this.owner;
                // isInitialized guards the close path. It is set before any work and cleared on
                // every return path below, so a click that arrives while it is set returns at
                // once.
                boolean isInit = owner.isInitialized;
                if (isInit) {
                    return;
                }
                owner.isInitialized = true;

                // In the operation-wait phase no transfer is cancelled. The camera is disconnected
                // only if it is connected, its mode is not 3 and CameraConnectManager reports it
                // ready; the view is then stopped and reset.
                if (owner.viewMode == DownloadPhase.OPERATION_WAIT) {
                    EOSCore coreInst = EOSCore.instance;
                    EOSCamera camera = coreInst.camera;
                    if (camera != null) {
                        boolean availCheck = camera.connected;
                        if (availCheck) {
                            int initStatus = camera.getCameraMode();
                            if (initStatus != 3) {
                                boolean ready = CameraConnectManager.isCameraReady();
                                if (ready) {
                                    coreInst.disconnectCamera(camera);
                                }
                            }
                        }
                    }
                    owner.isInitialized = false;
                    owner.stopDownloadAndReset();
                    return;
                }

                // The ordinal of the controller's queue state picks the branch: 0 and 1 have their
                // own handling, and every other value shares the default.
                int cbMode = EventCodeMapper.ordinal(owner.cameraController.queueState);
                switch (cbMode) {
                    case 0: {
                        int linkMode = ExternalAppLinkManager.getInstance().linkMode;
                        // Link mode 4 skips any question and resets at once. Otherwise a camera
                        // marked available gets the share-cancel dialog, and an unavailable one is
                        // reset directly, with the link selection cleared first when the mode is
                        // 2.
                        if (linkMode != 4) {
                            boolean isAvail = owner.isCameraAvailable;
                            if (isAvail) {
                                DownloadStateView.showShareCancelDialog(owner);
                            } else {
                                ExternalAppLinkManager mgr = ExternalAppLinkManager.getInstance();
                                int mode = mgr.linkMode;
                                if (mode == 2) {
                                    ExternalAppLinkManager.getInstance().resetSelection();
                                }
                                owner.stopDownloadAndReset();
                            }
                        } else {
                            owner.stopDownloadAndReset();
                        }
                        owner.isInitialized = false;
                        return;
                    }
                    case 1: {
                        int linkMode = ExternalAppLinkManager.getInstance().linkMode;
                        if (linkMode != 4) {
                            DownloadStateView.showShareCancelDialog(owner);
                        } else {
                            // In link mode 4 the cancel-saving question is queued instead of the
                            // share dialog, and onCameraStateCallback is registered for its
                            // result.
                            TaskHolder queue2 = TaskHolder.getInstance();
                            MessageId mid = MessageId.MSG_ID_DOWNLOAD_CANCEL_SAVING;
                            CCMessagePriority midPri = CCMessagePriority.PRIORITY_MID;
                            boolean enqueued = queue2.addEntry(mid, midPri, owner.onCameraStateCallback);
                            if (enqueued) {
                                Message2 msg = new Message2(mid);
                                TaskHolder.getInstance().enqueueMessage(msg, false, true, false);
                            }
                        }
                        owner.isInitialized = false;
                        return;
                    }
                    default: {
                        if (ExternalAppLinkManager.getInstance().linkMode != 4) {
                            DownloadStateView.showShareCancelDialog(owner);
                        }
                        // The controller is cancelled on this path even right after the
                        // share-cancel dialog is shown, because cancel follows the dialog call
                        // unconditionally.
                        owner.cameraController.cancel();
                        owner.isInitialized = false;
                        return;
                    }
                }
            }
        }
    }
}
