/*
 * Fills and maintains the live view settings rows, one per LiveViewOption. bindItem locates the
 * row, sets its title and optional subtitle, and gives it either a switch loaded from saved
 * preferences or, for REMOTE_LV, an image button. It then hides the row when isAvailable says the
 * camera lacks the feature and calls updateItemEnabled. The switch or button is tagged with its
 * option, which is how updateItemEnabled finds it later and how the shared listeners know what
 * changed. Camera events re-run updateItemEnabled for the options they affect, and on detach the
 * view leaves the EventBus.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;

import app.callback.CaptureSettingCheckListener;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CCTintImageView;

public final class LvSettingView extends RelativeLayout implements CameraEventListener2 {
    /**
     * When true, the auto-rotate control is disabled; it is set through setIsLvRotateProhibit.
     */
    public boolean isLvRotateProhibit;
    /**
     * Attached in bindItem to the image button, which only REMOTE_LV gets; checkedChangeListener
     * goes on every switch.
     */
    public app.image.ScreenClickListener buttonClickListener;
    public CaptureSettingCheckListener checkedChangeListener;
    public CaptureHook updateCallback = null;

    @Override
    public final void onDetachedFromWindow() {
        // Unregistering stops camera events from reaching a view that is no longer attached.
        EventBus.instance.removeListener(this);
        updateCallback = null;
        super.onDetachedFromWindow();
    }

    /**
     * Decides whether a row is shown at all. Without a usable camera every option is hidden, and
     * options with no case also return false. Cases that break fall through to true, so REMOTE_LV
     * and LV_AUTO_START need only live view support type 1, and ZOOM_LV needs only product type 1
     * or 2.
     */
    public static boolean isAvailable(LiveViewOption option) {
        EOSCamera camera = EOSCore.instance.camera;
        if ((camera == null) || (!camera.isDisplayModeSupported())) {
            return false;
        }

        boolean isLegacy = CameraSettings.getInstance().isLegacyFocusSupported;
        switch (option) {
            case REMOTE_LV:
            case LV_AUTO_START:
                if (camera.getLiveViewSupportType() != 1) {
                    return false;
                }
                break;

            case TOUCH_AF:
                // Touch AF needs a non-legacy special model and a touch AF mode other than 1.
                if (isLegacy || !camera.isSpecialModel()) {
                    return false;
                }
                return camera.getTouchAfMode() != 1;

            case DISP_AF_BTN:
                return !isLegacy && camera.isSpecialModel();

            case ZOOM_LV:
                if ((camera.getProductType() != 1) && (camera.getProductType() != 2)) {
                    return false;
                }
                break;

            case LONG_TAP_BULB_SHOOT:
                return !isLegacy && camera.getProductType() != 7;

            case LV_AUTO_ROTATE:
                return !isLegacy && camera.supportsLvRotate();

            default:
                return false;
        }

        return true;
    }

    public final View findItemView(LiveViewOption option) {
        switch (option) {
            case REMOTE_LV:
                return findViewById(R.id.lv_setting_remote_lv_on_off);

            case LV_AUTO_START:
                return findViewById(R.id.lv_setting_lv_auto_start);

            case TOUCH_AF:
                return findViewById(R.id.lv_setting_disp_touch_af);

            case DISP_AF_BTN:
                return findViewById(R.id.lv_setting_disp_af_btn);

            case ZOOM_LV:
                return findViewById(R.id.lv_setting_zoom_lv);

            case LV_AUTO_ROTATE:
                return findViewById(R.id.lv_setting_lv_auto_rotate);

            case LONG_TAP_BULB_SHOOT:
                return findViewById(R.id.lv_setting_long_tap_bulb);

            default:
                return null;
        }
    }

    public final void bindItem(LiveViewOption option) {
        View itemView = findItemView(option);
        if (itemView == null) {
            return;
        }

        int res = 0;
        int text = 0;
        int subText = 0;
        // checkState stays 0 only for REMOTE_LV, which therefore gets an image button; every other
        // option, including ones with no case, gets a switch.
        int checkState = 0;
        boolean isDefault = false;
        AppPreferences preferences = AppPreferences.instance;
        switch (option) {
            case REMOTE_LV:
                res = R.drawable.capture_lv_display_btn;
                text = R.string.str_capture_set_lv_on_off;
                break;

            case LV_AUTO_START:
                text = R.string.str_capture_setting_lv_auto_start;
                SharedPreferences sharedPreferences = preferences.preferences;
                // Each switch starts from its saved value, with its own default when the key is
                // absent: true here and for touch AF, false for the other keys. With no
                // preferences object the switch starts off.
                isDefault = sharedPreferences != null ? sharedPreferences.getBoolean("CAPTURE_SET_LV_AUTO_START", true) : false;
                checkState = 1;
                break;

            case TOUCH_AF:
                text = R.string.str_capture_setting_touch_af;
                SharedPreferences sharedPreferences2 = preferences.preferences;
                isDefault = sharedPreferences2 != null ? sharedPreferences2.getBoolean("CAPTURE_SET_TOUCH_AF", true) : false;
                checkState = 1;
                break;

            case DISP_AF_BTN:
                text = R.string.str_capture_setting_disp_af_btn;
                SharedPreferences sharedPreferences3 = preferences.preferences;
                isDefault = sharedPreferences3 != null ? sharedPreferences3.getBoolean("CAPTURE_SET_DISP_AF_BTN", false) : false;
                checkState = 1;
                break;

            case ZOOM_LV:
                text = R.string.str_capture_zoom_lv;
                subText = R.string.str_capture_zoom_lv_w_tap;
                SharedPreferences sharedPreferences4 = preferences.preferences;
                isDefault = sharedPreferences4 != null ? sharedPreferences4.getBoolean("CAPTURE_SET_ZOOM_LV_ENABLE", false) : false;
                checkState = 1;
                break;

            case LONG_TAP_BULB_SHOOT:
                text = R.string.str_capture_shoot_long_tap;
                SharedPreferences sharedPreferences5 = preferences.preferences;
                isDefault = sharedPreferences5 != null ? sharedPreferences5.getBoolean("CAPTURE_SET_LONG_TAP_BULB_SHOOT", false) : false;
                checkState = 1;
                break;

            case LV_AUTO_ROTATE:
                text = R.string.str_capture_lv_auto_rotate;
                subText = R.string.str_capture_lv_auto_rotate_description;
                isDefault = AppPreferences.instance.isLvAutoRotate();
                checkState = 1;
                break;

            default:
                checkState = 1;
                break;
        }

        TextView titleView = itemView.findViewById(R.id.lv_setting_list_text);
        titleView.setText(text);
        // The subtitle keeps its layout state unless the option has one.
        if (subText != 0) {
            TextView subTextView = itemView.findViewById(R.id.lv_setting_list_sub_text);
            subTextView.setText(subText);
            subTextView.setVisibility(View.VISIBLE);
        }

        if (checkState != 0) {
            Switch actionSwitch = itemView.findViewById(R.id.lv_setting_list_ctrl_switch);
            actionSwitch.setTag(option);
            actionSwitch.setChecked(isDefault);
            actionSwitch.setOnCheckedChangeListener(checkedChangeListener);
            actionSwitch.setVisibility(View.VISIBLE);
        } else {
            CCTintImageView actionButton = itemView.findViewById(R.id.lv_setting_list_ctrl_button);
            actionButton.setTag(option);
            actionButton.setImageResource(res);
            actionButton.setOnClickListener(buttonClickListener);
            actionButton.setVisibility(View.VISIBLE);
        }

        View entryView = findItemView(option);
        if (entryView != null) {
            // Visibility is applied after binding, so a hidden row still has its controls set up.
            entryView.setVisibility(isAvailable(option) ? View.VISIBLE : View.GONE);
        }

        updateItemEnabled(option);
    }

    public final void updateItemEnabled(LiveViewOption option) {
        // Enabled defaults to false, so without a usable camera, or for an option with no case,
        // the control is disabled.
        boolean isEnabled = false;
        EOSCamera camera = EOSCore.instance.camera;
        if ((camera != null) && (camera.isDisplayModeSupported())) {
            switch (option) {
                case REMOTE_LV:
                    // Remote live view also needs remote mode off, property 1024 present and a
                    // shooting mode value other than 50; the same code 1024 triggers a recheck in
                    // onCameraEvent.
                    if (camera.getLiveViewSupportType() == 1 && !CameraSettings.getInstance().isRemoteModeActive() && camera.hasProperty(1024) && ((Integer) camera.shootingModeProperty.getResult()).intValue() != 50) {
                        isEnabled = true;
                    }
                    break;

                case LV_AUTO_START:
                case TOUCH_AF:
                    isEnabled = !CameraSettings.getInstance().isRemoteModeActive();
                    break;

                case DISP_AF_BTN:
                    isEnabled = true;
                    break;

                case ZOOM_LV:
                    isEnabled = (camera.getProductType() == 1) || (camera.getProductType() == 2);
                    break;

                case LV_AUTO_ROTATE:
                    isEnabled = !isLvRotateProhibit;
                    break;

                case LONG_TAP_BULB_SHOOT:
                    // Long-tap bulb needs bulb support and a mode that is not a movie mode.
                    if (camera.supportsBulbShooting()) {
                        if (!CameraSettings.isMovieModeType()) {
                            isEnabled = true;
                        }
                    }
                    break;
            }
        }

        // Finds the switch or button tagged in bindItem; before the option is bound no view
        // carries the tag, so nothing changes.
        View itemView = findViewWithTag(option);
        if (itemView != null) {
            itemView.setEnabled(isEnabled);
        }
    }

    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 event) {
        // Only two event types are handled. Type 68 with one of the listed parameter values
        // rechecks long-tap bulb. Type 38 carries an AsyncResult whose kind selects the options to
        // recheck. Any other type or kind is ignored.
        int type = event.value;
        Object param = event.target;
        LiveViewOption longTapBulb = LiveViewOption.LONG_TAP_BULB_SHOOT;
        if (type != 38) {
            if (type == 68) {
                if (((Integer) param) == 1 || ((Integer) param) == 2 || ((Integer) param) == 3 || ((Integer) param) == 5 || ((Integer) param) == 6) {
                    updateItemEnabled(longTapBulb);
                }
            }
        } else if (1281 == ((AsyncResult) param).kind) {
            updateItemEnabled(LiveViewOption.REMOTE_LV);
            updateItemEnabled(LiveViewOption.LV_AUTO_START);
            updateItemEnabled(LiveViewOption.TOUCH_AF);
            updateItemEnabled(longTapBulb);
        } else if (1024 == ((AsyncResult) param).kind) {
            // 1024 is the same property code REMOTE_LV checks with hasProperty, so that option and
            // bulb are rechecked.
            updateItemEnabled(LiveViewOption.REMOTE_LV);
            updateItemEnabled(longTapBulb);
        } else if (1030 == ((AsyncResult) param).kind) {
            updateItemEnabled(longTapBulb);
        }
    }

    public void setUpdateLvSettingCallback(CaptureHook hook) {
        updateCallback = hook;
    }

    public void setIsLvRotateProhibit(boolean prohibit) {
        // Rechecked right away, so the auto-rotate control reflects the new flag without waiting
        // for a rebind.
        isLvRotateProhibit = prohibit;
        updateItemEnabled(LiveViewOption.LV_AUTO_ROTATE);
    }

    /**
     * No layout is inflated and no rows are bound here; bindItem has to be called for each option.
     */
    public LvSettingView(Context context) {
        super(context);
    }
}
