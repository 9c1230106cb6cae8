/*
 * Runnable that carries one of several UI or camera actions, chosen by kind, out when it is run.
 * The constructors store an object to act on, a second object and an int code. run() casts these
 * to the types its kind expects, so callers must pass matching types or run() throws
 * ClassCastException. Kinds 0 to 4 each have their own case.
 */
package com.fenrovex.eos;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;

import app.analytics.ConnectivityCheck;
import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageRatingView;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.touch.RatingTouchListener;
import app.scene.CommandCallback;
import app.scene.SceneController;

public final class DeferredUiAction implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int code;

    /**
     * The two four-argument constructors take the same values in different parameter orders and
     * store them as given, so a call must follow the order of the constructor it uses.
     */
    public DeferredUiAction(Object payload, int code, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.code = code;
        this.target = target;
    }

    public DeferredUiAction(Object payload, Object target, int code, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        this.code = code;
    }

    /**
     * Always sets kind to 2 whatever is passed; its int argument becomes code, the style that
     * run() gives to setTypeface.
     */
    public DeferredUiAction(TextView view, Typeface typeface, int kind) {
        this.kind = 2;
        this.target = view;
        this.payload = typeface;
        this.code = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // A GATT disconnect with status 133 (code) is reported as a failed connection of
                // the BLE camera in payload. Every other code takes the camera from target instead
                // and posts event 10 (disconnected).
                BleConnection2.reportDisconnect((BleConnection2) this.payload, (BleConnection2) this.target, this.code);
                return;
            case 1:
                ((SceneController) this.payload).startCaptureSession(this.code, (CommandCallback) this.target);
                return;
            case 2:
                ((TextView) this.target).setTypeface((Typeface) this.payload, this.code);
                return;
            case 3:
                ((BottomSheetBehavior) this.payload).setState(this.code);
                return;
            case 4:
                CCImageActivity activity = (CCImageActivity) this.payload;
                // target holds the Context weakly. If that Context has been collected, or
                // TaskHolder refuses the entry for this message id, the method returns without
                // showing anything.
                Context context = (Context) ((WeakReference) this.target).get();
                if (context != null && TaskHolder.getInstance().addEntry(MessageId.MSG_ID_IMAGE_MOV_RECORDING, CCMessagePriority.PRIORITY_HIGH, activity.messageDialogHandler)) {
                    Message2 message2 = new Message2(MessageId.MSG_ID_IMAGE_MOV_RECORDING);
                    message2.attachContext(context);
                    // code is a string resource id resolved against the activity and shown as the
                    // message text, with a single OK button.
                    message2.configure((String) null, activity.getString(this.code), R.string.str_common_ok, 0, true, false);
                    TaskHolder.getInstance();
                    if (!ConnectivityCheck.sendMessage(message2, false, TaskHolder.hasQueuedMessages(), false)) {
                        AppLog appLogger = AppLog.instance;
                        return;
                    }
                    return;
                }
                return;
            // Reached for kind 5 and any other value outside 0 to 4: the rating in code is
            // dispatched to the rating view of the listener in payload, for the item held in
            // target.
            default:
                CCImageRatingView ratingView = (CCImageRatingView) ((RatingTouchListener) this.payload).ratingView;
                ratingView.dispatchRating(this.code, (CameraItem) this.target);
                return;
        }
    }
}
