/*
 * Builds a list of capture toggles whose entries depend on what the connected camera supports, and
 * keeps it in step with shared preferences and camera events. getItems and every refresh rebuild
 * the list through getSettingItems, which asks getSettingItemState whether each entry is enabled.
 * getSwitchState reads each toggle's stored boolean, and setItemChecked writes it back. The view
 * serves as its own list callback and as a camera event listener, both wired in
 * onAttachedToWindow. The event subscription is dropped in onDetachedFromWindow, so camera-driven
 * refreshes only happen while the view is attached.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.ListItem;
import jp.co.fenrovex.ic.cameraconnect.common.SettingListCallback;
import jp.co.fenrovex.ic.cameraconnect.common.SettingListView;
import app.util.EventCodeMapper;

/**
 * Acts as the SettingListCallback for its own list, so the list framework calls back into the
 * overrides below for item state and toggling.
 */
public class CCCaptureSettingView extends SettingListView implements SettingListCallback,
        CameraEventListener2 {

    public CCCaptureSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The update, detail, image and selection callbacks do nothing in this view; only switch
     * state, item listing and checking are handled.
     */
    @Override
    public final void updateState(ListItem settingItem) {
    }

    @Override
    public final void loadDetail(ListItem settingItem) {
    }

    @Override
    public final void loadNextImage(ListItem settingItem) {

    }

    @Override
    public final void loadImage(ListItem settingItem) {

    }

    @Override
    public final void onItemSelected(ListItem settingItem) {

    }

    @Override
    public final int getSwitchState(ListItem settingItem) {
        // Returns 3 when the stored toggle is on and 2 otherwise, and a null preferences object
        // counts as off. EventCodeMapper.ordinal turns the title resource id into the case number,
        // and ids outside 27 to 30 keep the default 2 with no refresh.
        int id = EventCodeMapper.ordinal(settingItem.titleResId);
        int settingItemValue = 2; // default: selOff
        switch (id) {
            case 27:
                AppPreferences cameraPreferences = AppPreferences.instance;
                SharedPreferences sharedPreferences = cameraPreferences.preferences;
                if (sharedPreferences != null ? sharedPreferences.getBoolean("CAPTURE_SET_DISP_AF_BTN", false) : false) {
                    settingItemValue = 3;
                }
                // Each recognised item also rebuilds and pushes the whole list, so every switch
                // lookup for one of these items triggers a refresh.
                updateItems(getSettingItems());
                break;
            case 28:
                AppPreferences cameraPreferences2 = AppPreferences.instance;
                SharedPreferences sharedPreferences2 = cameraPreferences2.preferences;
                // Unlike the other keys, a missing auto-start entry reads as true, so the toggle
                // shows on until it is first written. Only a null preferences object forces it
                // off.
                if (sharedPreferences2 != null ? sharedPreferences2.getBoolean("CAPTURE_SET_LV_AUTO_START", true) : false) {
                    settingItemValue = 3;
                }
                updateItems(getSettingItems());
                break;
            case 29:
                AppPreferences cameraPreferences3 = AppPreferences.instance;
                SharedPreferences sharedPreferences3 = cameraPreferences3.preferences;
                if (sharedPreferences3 != null ? sharedPreferences3.getBoolean("CAPTURE_SET_ZOOM_DEFAULT_DISP", false) : false) {
                    settingItemValue = 3;
                }
                updateItems(getSettingItems());
                break;
            case 30:
                AppPreferences cameraPreferences4 = AppPreferences.instance;
                SharedPreferences sharedPreferences4 = cameraPreferences4.preferences;
                if (sharedPreferences4 != null ? sharedPreferences4.getBoolean("CAPTURE_SET_LONG_TAP_BULB_SHOOT", false) : false) {
                    settingItemValue = 3;
                }
                updateItems(getSettingItems());
                break;
        }
        return settingItemValue;
    }

    /**
     * Returns an empty list while no camera is connected. Otherwise entries are added in a fixed
     * order: id 28 only when isSpecialModel is true, 29 only when live view support type is 1, 30
     * when zoom support type is 3 or 4, and 31 always.
     */
    private List<ListItem> getSettingItems() {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        Resources resources = getResources();
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return items;
        }
        if (camera.isSpecialModel()) {
            int settingItemState = getSettingItemState(28);
            // The id 28 entry is built with type 3 and gets its state through level, with an empty
            // subtitle. The other entries use type 7 and pass their state through the constructor.
            ListItem settingItem = new ListItem(3, 28, resources.getString(R.string.str_capture_setting_disp_af_btn));
            settingItem.subtitle = "";
            settingItem.level = settingItemState;
            items.add(settingItem);
        }
        if (camera.getLiveViewSupportType() == 1) {
            items.add(new ListItem(7, 29, resources.getString(R.string.str_capture_setting_lv_auto_start), getSettingItemState(29)));
        }
        if (camera.getZoomSupportType() == 4 || camera.getZoomSupportType() == 3) {
            items.add(new ListItem(7, 30, resources.getString(R.string.str_capture_setting_zoom), getSettingItemState(30)));
        }
        items.add(new ListItem(7, 31, resources.getString(R.string.str_capture_shoot_long_tap), getSettingItemState(31)));
        return items;
    }

    @Override
    public final List getItems() {
        return getSettingItems();
    }

    @Override
    public final void setItemChecked(ListItem settingItem, boolean checked) {
        // Persists the toggle under the same preference key that getSwitchState reads for that
        // case, using a synchronous commit. Nothing is written when the editor is null.
        switch (EventCodeMapper.ordinal(settingItem.titleResId)) {
            case 27:
                AppPreferences cameraPreferences = AppPreferences.instance;
                SharedPreferences.Editor edit = cameraPreferences.editor;
                if (edit != null) {
                    edit.putBoolean("CAPTURE_SET_DISP_AF_BTN", checked);
                    cameraPreferences.editor.commit();
                    return;
                }
                return;
            case 28:
                AppPreferences cameraPreferences2 = AppPreferences.instance;
                SharedPreferences.Editor edit2 = cameraPreferences2.editor;
                if (edit2 != null) {
                    edit2.putBoolean("CAPTURE_SET_LV_AUTO_START", checked);
                    cameraPreferences2.editor.commit();
                    return;
                }
                return;
            case 29:
                AppPreferences cameraPreferences3 = AppPreferences.instance;
                SharedPreferences.Editor edit3 = cameraPreferences3.editor;
                if (edit3 != null) {
                    edit3.putBoolean("CAPTURE_SET_ZOOM_DEFAULT_DISP", checked);
                    cameraPreferences3.editor.commit();
                    return;
                }
                return;
            case 30:
                AppPreferences cameraPreferences4 = AppPreferences.instance;
                SharedPreferences.Editor edit4 = cameraPreferences4.editor;
                if (edit4 != null) {
                    edit4.putBoolean("CAPTURE_SET_LONG_TAP_BULB_SHOOT", checked);
                    cameraPreferences4.editor.commit();
                }
                // Only the case 30 toggle rebuilds the list afterwards, and it does so even when
                // the editor was null.
                updateItems(getSettingItems());
                return;
            default:
                return;
        }
    }

    /**
     * Returns 1 for enabled and 3 otherwise, including when no camera is connected. For example,
     * settingId 30 becomes case 29 and is always 1 when connected. settingId 29 becomes case 28
     * and is 1 only outside live view mode. settingId 31 becomes case 30 and needs bulb support
     * with no capture in progress.
     */
    public static int getSettingItemState(int settingId) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            int stateEnabled = 1;
            // setting ids are one-based
            switch (settingId - 1) {
                case 27:
                case 29:
                    return stateEnabled;
                case 28:
                    if (!CameraSettings.isLiveViewMode()) {
                        return stateEnabled;
                    }
                    break;
                case 30:
                    if (camera.supportsBulbShooting()) {
                        if (!CameraSettings.isCapturing()) {
                            return stateEnabled;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return 3;
    }

    @Override
    public final void onCameraEvent(Object event, CameraEventTask2 data) {
        // 68: display state changed (an Integer), 38: property changed (an AsyncResult)
        if (data.value == 68) {
            int displayState = ((Integer) data.target).intValue();
            // Only display states 1, 2, 3, 5 and 6 rebuild the list; any other value, such as 4,
            // is ignored.
            if (displayState == 1 || displayState == 2 || displayState == 3 || displayState == 5 || displayState == 6) {
                updateItems(getSettingItems());
            }
        } else if (data.value == 38) {
            // The cast assumes every event 38 carries an AsyncResult. Its kind decides whether the
            // change is one of the three property codes that rebuild the list.
            AsyncResult propertyEvent = (AsyncResult) data.target;
            int propertyCode = propertyEvent.kind;
            if (propertyCode == 1281 || propertyCode == 1024 || propertyCode == 1030) {
                updateItems(getSettingItems());
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing on attach rather than in the constructor limits event handling to the
        // attached lifetime, and onDetachedFromWindow undoes it.
        setCallback(this);
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes this listener so the event bus stops calling into a detached view and rebuilding
        // a list no longer shown.
        EventBus.instance.removeListener(this);
    }
}
