/*
 * Reacts to top-screen events in one of several roles chosen by mode, and each role uses only some
 * of the callbacks. refresh hides the download state view and starts an ActionRunnable built with
 * 9 and this listener on a new thread. onCaptureResult in mode 0 opens CCImageActivity after a
 * successful result once camera images can be loaded. In other modes it queues the tag rewrite
 * message unless the code is 23. deliver in mode 3 refreshes the camera pages, page indicator and
 * tabs on location tracking changes, and in other modes queues the deleted-camera dialog for a
 * reconnect error; both branches act only while SceneController's sceneId is 2.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.io.Serializable;

import app.connect.CameraConnectManager;
import app.connect.WifiCredentials;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.gpslog2.TrackingState;
import app.image.GalleryManager;
import app.image.TaskHolder;
import app.scene.CommandCallback;
import app.scene.SceneController;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.MessageReceiver;
import jp.co.fenrovex.ic.cameraconnect.common.RefreshListener;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

public final class TopCameraListener implements CommandCallback, RefreshListener, MessageReceiver {
    /**
     * Set once in the constructor and used to pick the branch in onCaptureResult and deliver.
     */
    public final int mode;
    public final CCTopActivity activity;

    public TopCameraListener(CCTopActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.common.RefreshListener
    public void refresh() {
        this.activity.hideDownloadStateView();
        // The work runs on a fresh thread, so refresh returns right after hiding the view.
        new Thread(new ActionRunnable(9, this)).start();
    }

    @Override // app.scene.CommandCallback
    public void onCaptureResult(AccountCheckResult result, int i) {
        switch (this.mode) {
            case 0:
                // Any other code, or no connected camera, only releases the activity's operation
                // lock.
                if (result.code == 1 && CCTopActivity.isCameraConnected()) {
                    EOSCore eosCore = EOSCore.instance;
                    boolean canLoad = true;
                    // Loading is checked only when the camera mode is 3; in any other mode canLoad
                    // stays true.
                    if (eosCore.camera.getCameraMode() == 3) {
                        GalleryManager galleryManager = GalleryManager.sInstance;
                        EOSCamera camera = eosCore.camera;
                        if (camera != null && camera.connected) {
                            int cameraMode = camera.getCameraMode();
                            // requestAllLoads decides canLoad only while the camera is connected
                            // in mode 4, 3 or 6; otherwise the default true is kept.
                            if (cameraMode == 4 || cameraMode == 3 || cameraMode == 6) {
                                canLoad = galleryManager.requestAllLoads();
                            }
                        }
                        // When nothing can be loaded, a capture session is started with 4, a
                        // no-image error is shown, the lock is released, and the image screen
                        // stays closed.
                        if (!canLoad) {
                            SceneController.instance.startCaptureSession(4, null);
                            this.activity.showErrorMessage(0, R.string.str_common_no_image_camera, false);
                            this.activity.unlockOperation();
                            return;
                        }
                    }
                    // Only i == 0 starts CCImageActivity, with request code 104 so the activity
                    // can match the result.
                    if (i == 0) {
                        this.activity.startActivityForResult(new Intent(this.activity, CCImageActivity.class), 104);
                    }
                } else {
                    this.activity.unlockOperation();
                }
                return;
            default:
                // Code 23 is dropped; every other result code queues the tag rewrite message.
                if (result.code == 23) {
                    return;
                }
                TaskHolder taskHolderInstance = TaskHolder.getInstance();
                MessageId messageId = MessageId.MSG_ID_TOP_TAG_REWRITE;
                // The message is enqueued only when addEntry accepts the tag rewrite handler for
                // this id at middle priority.
                if (taskHolderInstance.addEntry(messageId, CCMessagePriority.PRIORITY_MID, this.activity.tagRewriteHandler)) {
                    Message2 message2 = new Message2(messageId);
                    TaskHolder.getInstance().enqueueMessage(message2, false, false, false);
                }
                return;
        }
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.common.MessageReceiver
    public void deliver(Context context, String action, Serializable serializable) {
        switch (this.mode) {
            case 3:
                // Acts only while sceneId is 2. The low-battery location error needs at
                // least one camera from find(10). Pages, indicator and tab state refresh on every
                // status change.
                if ("CC_NOTIFY_GPS_TRACK_STATUS_CHANGED".equals(action) && SceneController.instance.sceneId == 2) {
                    TrackingState trackingState = (TrackingState) serializable;
                    if (trackingState == TrackingState.CANNOT_TRACKING_LOW_BATTERY && !CameraConnectManager.INSTANCE.bleController.getCamerasByFilter(10).isEmpty()) {
                        this.activity.showLocationError();
                    }
                    this.activity.cameraPagingView.onAdapterDataChanged();
                    this.activity.updateCameraPageIndicator();
                    ViewGroup viewGroup = this.activity.tabView;
                    // tabView may be null; when it is set, it is treated as a HomeTabsView.
                    if (viewGroup != null) {
                        ((HomeTabsView) viewGroup).refreshEnabledState();
                    }
                }
                return;
            default:
                // Every mode other than 3 takes this branch and handles only the deleted-camera
                // reconnect error.
                if ("CC_NOTIFY_RECONNECT_ERROR_DELETED_CAMERA".equals(action) && SceneController.instance.sceneId == 2) {
                    WifiCredentials wifiCredentials = (WifiCredentials) serializable;
                    // A missing payload produces no dialog, because DeletedCameraHandler reads the
                    // camera from the message.
                    if (wifiCredentials == null) {
                        return;
                    }
                    TaskHolder taskHolderInstance = TaskHolder.getInstance();
                    DeletedCameraHandler deletedCameraHandler = this.activity.deletedCameraHandler;
                    MessageId messageId = MessageId.MSG_ID_TOP_RECONNECT_JUDGEMENT;
                    if (taskHolderInstance.addEntry(messageId, CCMessagePriority.PRIORITY_MID, deletedCameraHandler)) {
                        Message2 message2 = new Message2(messageId);
                        message2.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT, wifiCredentials);
                        // The credentials travel in MESSAGE_ANY_OBJECT, where
                        // DeletedCameraHandler.createDialog picks them up; here the last enqueue
                        // flag is true, unlike for the tag rewrite message.
                        TaskHolder.getInstance().enqueueMessage(message2, false, false, true);
                    }
                }
                return;
        }
    }
}
