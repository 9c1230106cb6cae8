/*
 * Runs a settings screen with three switches that track the connected camera and the app
 * preferences. Attaching the view registers it for core and camera events, binds the switches,
 * fills them from the camera, builds the caution text and disables ExternalAppLinkManager.
 * Detaching removes the listener and enables the manager again. Camera events either close the
 * screen through the callback or refresh the switches after one of the two properties this view
 * writes. Toggling a switch stores a preference or sends a new extension property to the camera,
 * and switching the status on can also request a permission or queue a message for messageHandler.
 */
package app.cyrerel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import app.analytics2.CameraAnalytics;
import app.connect.CameraConnectManager;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.externallink.ExternalAppLinkManager;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.google.android.material.datepicker.k;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.TopEventListener;

import androidx.core.graphics.Insets;

import app.util.EventCodeMapper;

public final class CyreRelView extends FrameLayout implements CameraEventListener2, CompoundButton.OnCheckedChangeListener, ViewInsetsListener {
    /**
     * Set through setAutoTransferSettingViewCallback. returnToTop casts it to TopEventListener, so
     * it must be that type whenever it is non-null.
     */
    public TransferResultListener callback;
    public Switch cyreRelStatusSwitch;
    /**
     * Passed to TaskHolder.addEntry for the permission message. It is read in this class but never
     * assigned here.
     */
    public CyreRelDialogFactory messageHandler;
    /**
     * contentView and scrollView are padded in setViewInsets, so both must be non-null before
     * insets arrive.
     */
    public View contentView;
    public ScrollView scrollView;

    public CyreRelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The scene-open event is logged only when a connected camera exists, tagged with the
        // product id derived from its model id.
        EOSCamera eosCamera = EOSCore.instance.camera;
        if ((eosCamera != null) && eosCamera.connected) {
            CameraAnalytics analytics = CameraAnalytics.INSTANCE;
            analytics.logEventString("cc_scene_open_cyrerel", "product_id", analytics.toProductId(eosCamera.modelId));
        }
        // Both registrations are undone by the single removeListener call in onDetachedFromWindow.
        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, this);
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
        // The switches are bound here, not in the constructor, so updateSwitches and
        // onCheckedChanged rely on this method having run.
        cyreRelStatusSwitch = findViewById(R.id.cyrerel_camset_cyrerel_status_switch);
        resizeSettingSwitch = findViewById(R.id.cyrerel_camset_resize_setting_switch);
        deleteLocationSwitch = findViewById(R.id.cyrerel_appset_delete_location_switch);
        // The listeners are set before updateSwitches runs, so any state change made there also
        // runs onCheckedChanged and can write back to the camera or the preferences.
        cyreRelStatusSwitch.setOnCheckedChangeListener(this);
        resizeSettingSwitch.setOnCheckedChangeListener(this);
        deleteLocationSwitch.setOnCheckedChangeListener(this);
        ImageButton imageButton = findViewById(R.id.cyrerel_toolbar_home_back);
        imageButton.setOnClickListener(new k(1, this));
        updateSwitches();
        // Models for which the 2G HDR exclusion note is shown
        boolean isShowFor2gHdrMode = false;
        // Reads the camera again instead of reusing the earlier reference.
        eosCamera = EOSCore.instance.camera;
        if ((eosCamera != null) && eosCamera.connected) {
            switch (eosCamera.modelId) {
                case -2147482591:
                case -2147482584:
                case -2147482544:
                case -2147482541:
                case -2147482524:
                case -2147482523:
                case -2147482496:
                case -2147482495:
                case -2147482489:
                case -2147482475:
                case -2147482474:
                case -2147482473:
                case -2147482346:
                case -2147482345:
                case -2147482344:
                case -2147482301:
                case 1073742360:
                case 1073742375:
                    isShowFor2gHdrMode = true;
                    break;
            }
        }
        TextView textView = findViewById(R.id.cyrerel_caution_textview);
        // Each note becomes a line starting with "* "; all but the last end in a newline. A model
        // outside the list gets four lines, and a listed one gets five, with the exclusion note
        // third.
        String text = String.format("* %s\n", getResources().getString(R.string.str_cyrerel_recieve_screen_description));
        text = String.format("%s* %s\n", text, getResources().getString(R.string.str_cyrerel_raw_save_description));
        if (isShowFor2gHdrMode) {
            text = String.format("%s* %s\n", text, getResources().getString(R.string.str_cyrerel_exclude_2g_hdr));
        }
        text = String.format("%s* %s\n", text, getResources().getString(R.string.str_cyrerel_file_format_description));
        text = String.format("%s* %s", text, getResources().getString(R.string.str_cyrerel_manually_description));
        textView.setText(text);
        // Stays off for as long as this view is attached; onDetachedFromWindow turns it back on.
        ExternalAppLinkManager.getInstance().enabled = false;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.instance.removeListener(this);
        ExternalAppLinkManager.getInstance().enabled = true;
    }

    @Override
    public void setViewInsets(Insets insets) {
        // The top inset pads the content, and the bottom inset pads the scroll view. With clipping
        // to padding turned off, the content can scroll into the bottom padding.
        contentView.setPadding(0, insets.top, 0, 0);
        scrollView.setPadding(0, 0, 0, insets.bottom);
        scrollView.setClipToPadding(false);
    }

    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 task) {
        // The event value is mapped to an ordinal. Ordinal 2 closes the screen, and ordinal 37
        // refreshes the switches only for the two property kinds that onCheckedChanged writes, so
        // a confirmed write refreshes the view.
        int result = EventCodeMapper.ordinalOf(task.value);
        switch (result) {
            case 2: {
                returnToTop();
                break;
            }
            case 37: {
                // The cast assumes that a task with ordinal 37 always carries an AsyncResult as
                // its target.
                AsyncResult ar = (AsyncResult) task.target;
                result = ar.kind;
                switch (result) {
                    case 16778322:
                    case 16778363:
                        updateSwitches();
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    public void setAutoTransferSettingViewCallback(TransferResultListener runnable) {
        callback = runnable;
    }

    public final void returnToTop() {
        // With no callback set, nothing happens and the view stays shown.
        if (callback != null) {
            TopEventListener listener = (TopEventListener)callback;
            CCTopActivity activity = listener.activity;
            // Dismisses the view first, then unlocks operation, then runs the activity's resume
            // handling.
            activity.dismissAutoTransferView();
            activity.unlockOperation();
            activity.handleResume();
        }
    }

    public final void updateSwitches() {
        // Holds only the GPS preference read below; the camera state never goes into it.
        boolean result = false;
        EOSCamera camera = EOSCore.instance.camera;
        if ((camera != null) && camera.connected) {
            // If no camera is connected, or its model is not listed, every switch keeps its
            // current state.
            switch (camera.modelId) {
                case -2147482591:
                case -2147482588:
                case -2147482584:
                case -2147482573:
                case -2147482571:
                case -2147482570:
                case -2147482569:
                case -2147482544:
                case -2147482541:
                case -2147482524:
                case -2147482523:
                case -2147482520:
                case -2147482496:
                case -2147482495:
                case -2147482489:
                case -2147482475:
                case -2147482474:
                case -2147482473:
                case -2147482472:
                case -2147482346:
                case -2147482345:
                case -2147482344:
                case -2147482301:
                case 1042:
                case 2049:
                case 2052:
                case 2053:
                case 2056:
                case 2065:
                case 2066:
                case 1073742360:
                case 1073742375:
                    CameraConnectManager cameraConnectManager = CameraConnectManager.INSTANCE;
                    // Standby ordinal 0 unchecks the status switch and disables the resize switch;
                    // ordinal 1 checks and enables them. Any other ordinal leaves both alone.
                    switch (EventCodeMapper.ordinalOf(cameraConnectManager.getCameraStandbyMode())){
                        case 0:
                            cyreRelStatusSwitch.setChecked(false);
                            resizeSettingSwitch.setEnabled(false);
                            break;
                        case 1:
                            cyreRelStatusSwitch.setChecked(true);
                            resizeSettingSwitch.setEnabled(true);
                            break;
                    }

                    // The mapping is the reverse of standby: record ordinal 0 checks the resize
                    // switch, and ordinal 1 unchecks it.
                    switch (EventCodeMapper.ordinalOf(cameraConnectManager.getCameraRecordMode())){
                        case 0:
                            resizeSettingSwitch.setChecked(true);
                            break;
                        case 1:
                            resizeSettingSwitch.setChecked(false);
                            break;
                    }

                    // This value comes from the app preferences, not from the camera.
                    AppPreferences appPreferences = AppPreferences.instance;
                    result = appPreferences.isDeleteGpsInfo();
                    deleteLocationSwitch.setChecked(result);
                    break;
            }
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean result) {
        // A one-element array holds the chosen mode. Its value is read again after the camera
        // write, because the local i is overwritten there.
        int[] mode = new int[1];
        int id = ((Switch)button).getId();
        // The location switch only updates the preference and never talks to the camera.
        if (id == R.id.cyrerel_appset_delete_location_switch) {
            AppPreferences appPreferences = AppPreferences.instance;
            appPreferences.setDeleteGpsInfo(result);
        } else if (id == R.id.cyrerel_camset_cyrerel_status_switch) {
            // Checked gives mode 2 and unchecked gives mode 1, which the index logic below turns
            // into 1 and 0.
            mode[0] = 1;
            if (result) {
                mode[0] = 2;
            }

            int i = mode[0];
            EOSCamera eosCamera = EOSCore.instance.camera;
            if ((eosCamera != null) && eosCamera.connected) {
                AppPreferences appPreferences = AppPreferences.instance;
                // The write is skipped when the debug GUI menu is on, or when the extension
                // property or its result is null. The permission step below still runs.
                if (!appPreferences.isDebugGuiMenuEnabled()) {
                    AsyncResult ar = eosCamera.extensionProperty;
                    if (ar != null) {
                        EOSData.EOSPair osource;
                        EOSData.EOSTriplet csource;
                        if (ar.getResult() != null) {
                            // Mode 2 turns the setting on (1), anything else turns it off (0)
                            int index = 0;
                            if (i != 1) {
                                if (i == 2) {
                                    index = 1;
                                }
                            }

                            // The flags pick the payload shape: 13 sends a pair and 14 sends a
                            // triplet, and any other value sends nothing. The status switch writes
                            // the first slot and keeps the current second. For example, checking
                            // it with the current pair (0, 1) sends (1, 1).
                            switch (ar.flags) {
                                case 13:
                                    i = ((EOSData.EOSPair)ar.getResult()).second;
                                    osource = new EOSData.EOSPair();
                                    osource.first = index;
                                    osource.second = i;
                                    ar = AsyncResult.create(16778322, 13, osource);
                                    eosCamera.setProperty(ar, false, null);
                                    break;
                                case 14:
                                    i = ((EOSData.EOSTriplet)ar.getResult()).second;
                                    csource = new EOSData.EOSTriplet();
                                    csource.first = index;
                                    csource.second = i;
                                    // The triplet's third slot is always written as 0.
                                    csource.third = 0;
                                    ar = AsyncResult.create(16778363, 14, csource);
                                    eosCamera.setProperty(ar, false, null);
                                    break;
                            }
                        }
                    }
                }
            }

            // Runs only when the status switch is turned on, whether or not the camera write
            // happened.
            if (mode[0] == 2) {
                MultiHelper multiHelper = MultiHelper.getInstance();
                // Permission group 5: ordinal 0 requests the permission, ordinal 2 does nothing,
                // and any other ordinal queues the permission message.
                int permission = EventCodeMapper.ordinalOf(multiHelper.getPermissionState(5, (Activity) getContext()));
                switch (permission) {
                    case 0:
                        multiHelper = MultiHelper.getInstance();
                        multiHelper.requestPermissions((Activity) getContext(), 5, 0);
                        break;
                    case 2:
                        break;
                    default:
                        TaskHolder taskHolder = TaskHolder.getInstance();
                        // The message is queued only if addEntry accepts messageHandler for this
                        // id at mid priority.
                        boolean handleCloseRequest = taskHolder.addEntry(MessageId.MSG_ID_CYREREL_PERMISSION_MESSAGE, CCMessagePriority.PRIORITY_MID, messageHandler);
                        if (handleCloseRequest) {
                            Message2 message = new Message2(MessageId.MSG_ID_CYREREL_PERMISSION_MESSAGE);
                            message.setContext(getContext());
                            TaskHolder.getInstance().enqueueMessage(message, false, true, false);
                        }
                        break;
                }
            }
        } else if (id == R.id.cyrerel_camset_resize_setting_switch) {
            // This mapping is the reverse of the status switch. Checked gives mode 1 and index 0;
            // unchecked gives mode 2 and index 1.
            mode[0] = 2;
            if (result) {
                mode[0] = 1;
            }

            int i = mode[0];
            EOSCamera eosCamera = EOSCore.instance.camera;
            if ((eosCamera != null) && eosCamera.connected) {
                AppPreferences appPreferences = AppPreferences.instance;
                if (!appPreferences.isDebugGuiMenuEnabled()) {
                    AsyncResult ar = eosCamera.extensionProperty;
                    if (ar != null) {
                        EOSData.EOSPair osource;
                        EOSData.EOSTriplet csource;
                        if (ar.getResult() != null) {
                            // Mode 2 turns the setting on (1), anything else turns it off (0)
                            int index = 0;
                            if (i != 1) {
                                if (i == 2) {
                                    index = 1;
                                }
                            }

                            switch (ar.flags) {
                                case 13:
                                    // Keeps the camera's current first slot and writes the second.
                                    // For example, unchecking with the current triplet (1, 0, x)
                                    // sends (1, 1, 0).
                                    i = ((EOSData.EOSPair)ar.getResult()).first;
                                    osource = new EOSData.EOSPair();
                                    osource.first = i;
                                    osource.second = index;
                                    ar = AsyncResult.create(16778322, 13, osource);
                                    eosCamera.setProperty(ar, false, null);
                                    break;
                                case 14:
                                    i = ((EOSData.EOSTriplet)ar.getResult()).first;
                                    csource = new EOSData.EOSTriplet();
                                    csource.first = i;
                                    csource.second = index;
                                    csource.third = 0;
                                    ar = AsyncResult.create(16778363, 14, csource);
                                    eosCamera.setProperty(ar, false, null);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Declared here but bound in onAttachedToWindow, like the other switches.
     */
    public Switch deleteLocationSwitch;

    public Switch resizeSettingSwitch;
}
