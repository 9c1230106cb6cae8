/*
 * Handles two callbacks for the GPS BLE activity: the outcome of a camera connection attempt and
 * window-inset changes. onError acts only while the GPS BLE wait-progress message is the top
 * message, retiring it in TaskHolder before any UI step is posted. onApplyWindowInsets stores the
 * insets on the activity as gpsState, which GpsBleClickListener reads later to pad the guide
 * frame, and pads the navigation bar and scroll view from them.
 */
package app.gpslog2;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.activity.TaskRunnable;

import app.connect.ErrorListener;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import app.nordatra.NordatraActionRunnable;
import app.image.TaskHolder;

import androidx.core.graphics.Insets;

import java.util.HashMap;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsBleActivity;

import h2.MessageQueue;

import support.ConnectionStatusProvider;


public final class GpsBleCallbacks implements OnApplyWindowInsetsListener, ErrorListener {

    public final CCGpsBleActivity activity;

    public GpsBleCallbacks(CCGpsBleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(AccountCheckResult result) {
        MessageId messageId = ConnectionStatusProvider.topMessageId();
        MessageId finishMessageId = MessageId.MSG_ID_GPS_BLE_WAIT_PROGRESS;
        // With any other message on top, the result is dropped here without posting a UI step.
        if (messageId != finishMessageId) {
            return;
        }
        // Close the wait-progress message if it is the one currently shown.
        HashMap map = new HashMap();
        CCMessageParameter.id key = CCMessageParameter.id.MESSAGE_ID;
        map.put(key, finishMessageId);
        TaskHolder taskHolder = TaskHolder.getInstance();
        taskHolder.getClass();
        MessageId waitId = (MessageId) map.get(key);

        // waitId is the wait-progress id read back from the map, so TaskHolder is advanced past
        // that message only when it is the current one.
        if (waitId != null && waitId == TaskHolder.currentMessageId()) {
            DialogResult dialogResult = (DialogResult) map.get(CCMessageParameter.id.MESSAGE_RESULT);
            if (dialogResult != null) {
                MessageQueue.getInstance().current().resultType = dialogResult;
            }
            taskHolder.processNext(waitId);
        }
        // Follow-up UI work is posted to the main thread. A connected camera goes on to its GPS
        // setting dialog; every other result goes to the error text.
        Handler handler = new Handler(Looper.getMainLooper());
        boolean connected = AccountCheckResult.isSuccess(result);
        CCGpsBleActivity activity = this.activity;
        if (connected) {
            handler.post(new NordatraActionRunnable(1, activity));
            return;
        }
        handler.post(new TaskRunnable(activity, 28, result));
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets viewInsets = insets.getInsets(7);
        CCGpsBleActivity activity = this.activity;
        activity.gpsState = viewInsets;
        // The top inset pads the navigation bar and the bottom inset pads the scroll view; with
        // clip-to-padding off, content can scroll through the bottom padding instead of stopping
        // short of it.
        activity.naviBarLayout.setPadding(0, viewInsets.top, 0, 0);
        activity.scrollView.setPadding(0, 0, 0, activity.gpsState.bottom);
        activity.scrollView.setClipToPadding(false);
        // Returning CONSUMED keeps the insets from being passed on to the activity's child views.
        return WindowInsetsCompat.CONSUMED;
    }
}
