/*
 * An image button that sends record action codes to the connected camera by writing property 1296,
 * and mirrors the recording state in its selected state. A click chooses the action from
 * ConnectivityCheck.isRecording and a feature-level check, which shows a dialog instead of
 * recording. setRecord guards nonzero actions, pauses clicks after sending one, writes the
 * property and logs analytics for two of the codes. The button listens on the EventBus only while
 * visible, and refreshes its selected state when a change to property 1296 arrives.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import app.analytics.ConnectivityCheck;
import app.analytics.GraphClient;
import app.analytics2.CameraAnalytics;
import app.callback.DialogFactory;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

public class CCRecordButton extends AppCompatImageButton implements View.OnClickListener, CameraEventListener2 {
    /**
     * Only onClick checks this flag. setRecord clears it for every nonzero action and posts the
     * runnable one second later.
     */
    public boolean recordEnabled = true;
    /**
     * Registered with TaskHolder when the high-temperature message is queued.
     */
    public final DialogFactory recordCallback = new DialogFactory(this, 2);

    public CCRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setBackgroundResource(R.drawable.selector_capture_record_btn);
        setOnClickListener(this);
        // Does nothing until a connected camera exists.
        updateSelectedState();
    }

    private void setRecord(int action) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            // Only nonzero actions are guarded; action 0 skips this check and the focus-mode check
            // below.
            if (action != 0 && (CameraSettings.getInstance().isRequestedStop || !CameraSettings.getInstance().isRemoteModeActive())) {
                return;
            }
            int i;
            if (action != 0 && ((i = CameraSettings.getInstance().focusMode) == 2 || i == 4)) {
                return;
            }

            if (action != 0) {
                recordEnabled = false;
                // The runnable is posted only for nonzero actions, 1000 ms after the send.
                postDelayed(new ActionRunnable(1, this), 1000L);
            }

            AsyncResult asyncResult = AsyncResult.create(1296, 3, action);
            GraphClient apiCallback = new GraphClient(17);
            camera.setProperty(asyncResult, false, apiCallback);

            // Only these two codes set isRequestedStop, and while it stays true, later nonzero
            // actions are blocked by the guard above. They also log the orientation (1 for
            // landscape, 0 otherwise), the view mode and, on cameras with live-view rotation, the
            // auto-rotate setting; each event is logged only while logging is enabled.
            if (action == 4 || action == -2147483644) {
                CameraSettings.getInstance().isRequestedStop = true;
                int orientation = getResources().getConfiguration().orientation;
                boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                if (analytics.loggingEnabled) {
                    Bundle bundle = ConnectivityCheck.createLongBundle("orientation", isLandscape ? 1L : 0L);
                    analytics.firebaseAnalytics.logEvent(bundle, "cc_capt_movie_shooting");
                }
                AppPreferences prefs = AppPreferences.instance;
                boolean isFullView = prefs.isFullViewMode();
                if (analytics.loggingEnabled) {
                    long val = isFullView ? 1L : 0L;
                    Bundle bundle = ConnectivityCheck.createLongBundle("type", val);
                    bundle.putLong("type_num", val);
                    analytics.firebaseAnalytics.logEvent(bundle, "cc_capt_lv_view_mode_movie");
                }
                if (camera.supportsLvRotate()) {
                    boolean isAutoRotate = prefs.isLvAutoRotate();
                    if (analytics.loggingEnabled) {
                        long val = isAutoRotate ? 1L : 0L;
                        Bundle bundle = ConnectivityCheck.createLongBundle("type", val);
                        bundle.putLong("type_num", val);
                        analytics.firebaseAnalytics.logEvent(bundle, "cc_capt_auto_rotate_movie");
                    }
                }
            }
        }
    }

    /**
     * Sends action 0 only when the record status equals one of the two listed values. Because the
     * action is 0, the guards in setRecord do not apply.
     */
    public final void startRecordIfReady() {
        boolean startRecord = false;
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            if (camera.getRecordStatus() == Integer.MIN_VALUE || camera.getRecordStatus() == -2147483632) {
                startRecord = true;
            }
            if (startRecord) {
                setRecord(0);
            }
        }
    }

    /**
     * The code is nonzero, so it passes through setRecord's guards and, when it is sent, sets
     * isRequestedStop.
     */
    public final void stopRecord() {
        setRecord(-2147483644);
    }

    /**
     * The selected state mirrors ConnectivityCheck.isRecording(). It stays as it is while no ready
     * camera exists.
     */
    public final void updateSelectedState() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return;
        }
        if (ConnectivityCheck.isRecording()) {
            setSelected(true);
        } else {
            setSelected(false);
        }
    }

    @Override // com.fenrovex.eos.CameraEventListener2
    public final void onCameraEvent(Object sender, CameraEventTask2 event) {
        if (event.value == 38) {
            AsyncResult asyncResult = (AsyncResult) event.target;
            // Reacts only to changes of the same property that setRecord writes.
            if (asyncResult.kind == 1296) {
                updateSelectedState();
            }
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        if (recordEnabled) {
            int action = 0;
            // While recording, the click sends action 0 (stop). Otherwise it sends action 4
            // (start), except when the temperature status is 2.
            if (!ConnectivityCheck.isRecording()) {
                CameraSettings.getInstance();
                int temperatureStatus = CameraSettings.getFeatureLevel();
                // At feature level 2 nothing is sent. A message is queued only when TaskHolder
                // accepts the entry, and the click ends either way.
                if (temperatureStatus == 2) {
                    TaskHolder taskHolder = TaskHolder.getInstance();
                    CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
                    DialogFactory recordListener = this.recordCallback;
                    if (taskHolder.addEntry(MessageId.MSG_ID_CAPTURE_COMMON, priority, recordListener)) {
                        Message2 message = new Message2(MessageId.MSG_ID_CAPTURE_COMMON);
                        message.setDialogInfo(null, getResources().getString(R.string.str_capture_fail_record_movie_high_temp), R.string.str_common_ok, 0, true, false);
                        TaskHolder.getInstance().enqueueMessage(message, false, false, false);
                        return;
                    }
                    return;
                }
                action = 4;
            }
            setRecord(action);
        }
    }

    @Override // androidx.appcompat.widget.AppCompatImageButton, android.widget.ImageButton, android.widget.ImageView, android.view.View
    public final void onDetachedFromWindow() {
        // Unregisters on detach even when visibility changes never did so.
        EventBus.instance.removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this) {
            // Visibility 0 is View.VISIBLE; the button registers on becoming visible and
            // unregisters on any other visibility.
            if (visibility == 0) {
                EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
            } else {
                EventBus.instance.removeListener(this);
            }
        }
    }
}
