/*
 * Preview callback for CAssistView. onResult shows each resized bitmap and, when its aspect ratio
 * type differs from the last one seen, may post an aspect notice. onCancel switches the connected
 * camera into develop mode, or starts the view's delay timer if developing is already set.
 * onTimeout does nothing.
 */
package app.image;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import app.analytics.ConnectivityCheck;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.gpslog2.AppCallbackHub;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.PreviewCallback;
import jp.co.fenrovex.ic.cameraconnect.common.ResizeResult;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutListener;

public final class LiveViewListener implements PreviewCallback, TimeoutListener {
    public final CAssistView view;

    public LiveViewListener(CAssistView view) {
        this.view = view;
    }

    @Override
    public void onResult(ResizeResult resizeResult) {
        Bitmap bitmap = resizeResult.bitmap;
        CAssistView cAssistView = this.view;
        // A null bitmap is still passed to setImageBitmap, and the aspect check is then skipped.
        cAssistView.previewImage.setImageBitmap(bitmap);
        if (bitmap != null) {
            int aspectType = CAssistView.aspectRatioType(bitmap.getWidth(), bitmap.getHeight());
            if (cAssistView.currentIndex != aspectType) {
                // The aspect message is shown unless the user turned it off.
                SharedPreferences preferences = AppPreferences.instance.preferences;
                // With no preferences loaded, or no stored value, the message is on by default. It
                // is built and shown only when TaskHolder accepts a MSG_ID_IMAGE_CASSIST_MESSAGE
                // entry at mid priority.
                if ((preferences != null ? preferences.getBoolean("DISP_IMAGE_CASSIST_ASPECT_MESSAGE", true) : true) && TaskHolder.getInstance().addEntry(MessageId.MSG_ID_IMAGE_CASSIST_MESSAGE, CCMessagePriority.PRIORITY_MID, cAssistView.outputListener)) {
                    Message2 MCNotifyCallback = new Message2(MessageId.MSG_ID_IMAGE_CASSIST_MESSAGE);
                    MCNotifyCallback.attach(cAssistView);
                    if (!ConnectivityCheck.show(MCNotifyCallback, false, false, false)) {
                        AppLog logger = AppLog.instance;
                    }
                }
                // currentIndex is updated whether or not the message was shown, so the check fires
                // once per change of aspect type rather than once per frame.
                cAssistView.currentIndex = aspectType;
            }
        }
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onCancel() {
        EOSCamera eOSCamera = EOSCore.instance.camera;
        // Nothing happens unless a camera exists, is connected and the view has a current camera.
        if (eOSCamera != null && eOSCamera.connected && this.view.currentCamera != null) {
            if (this.view.developing) {
                CAssistView.startDelayTimer(this.view);
                return;
            }
            // The view's develop state is changed to true before the camera request is sent, and
            // the callback wraps this listener.
            CAssistView.changeDevelopState(this.view, true);
            eOSCamera.setDevelopMode(2, this.view.currentCamera, false, new AppCallbackHub(7, this));
        }
    }
}
