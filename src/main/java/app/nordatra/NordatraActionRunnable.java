/*
 * Wraps one of several small UI actions in a Runnable, chosen by actionId. Each branch casts the
 * untyped target to the object that action needs and then acts on it: showing a step, opening a
 * dialog, refreshing views, reporting a stream error, raising the soft keyboard or redrawing a
 * list. The caller must pair each id with a target of the matching type.
 */
package app.nordatra;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import app.core.message.MessageId;
import app.livestream.listener.ActivityBinding;
import app.setting.listeners.RegisteredCameraAdapter;





import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsBleActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;






public final class NordatraActionRunnable implements Runnable {
    /**
     * Selects the branch in run. A target of the wrong type for that branch makes its cast throw
     * ClassCastException.
     */
    public final int actionId;
    public final Object target;

    public NordatraActionRunnable(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void run() {
        // Any actionId other than 0, 1, 2, 4 and 5 falls through to default, which expects a
        // CCAppSettingActivity target.
        switch (actionId) {
            case 0:
                // Step 8 is the same step the click listener shows when a camera is already
                // connected.
                CCNordatraActivity nordatraActivity = (CCNordatraActivity) target;
                nordatraActivity.showStep(8);
                return;

            case 1:
                CCGpsBleActivity gpsBleActivity = (CCGpsBleActivity) target;
                gpsBleActivity.showCameraSettingDialog();
                return;

            case 2:
                CCImageActivity imageActivity = (CCImageActivity) target;
                imageActivity.refreshViews();
                return;

            case 4:
                // Here the target is a binding holder. The activity is read from its field, while
                // the wait progress is hidden through a static call on the activity class.
                CCLiveStreamActivity liveStreamActivity = ((ActivityBinding) target).activity;
                CCLiveStreamActivity.hideWaitProgress();
                liveStreamActivity.showMessageResource(R.string.str_livestream_error_camera_other_message, MessageId.MSG_ID_LIVESTREAM_MESSAGE);
                return;

            case 5:
                View view = (View) target;
                // The input method manager is looked up from the view's own context. The flag 1 is
                // InputMethodManager.SHOW_IMPLICIT.
                ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, 1);
                return;

            default:
                CCAppSettingActivity settingActivity = (CCAppSettingActivity) target;
                // Each lookup below can yield null: no layout yet, no list view in it, or no
                // adapter on the list. Any null ends the action silently. Otherwise the
                // registered-camera list is redrawn from its current data.
                View cameraLayout = settingActivity.registeredCameraLayout;
                if (cameraLayout == null) {
                    return;
                }
                ListView listView = (ListView) cameraLayout.findViewById(R.id.setting_registered_camera_list_view);
                if (listView != null) {
                    RegisteredCameraAdapter registeredCameraAdapter = (RegisteredCameraAdapter) listView.getAdapter();
                    if (registeredCameraAdapter != null) {
                        registeredCameraAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
