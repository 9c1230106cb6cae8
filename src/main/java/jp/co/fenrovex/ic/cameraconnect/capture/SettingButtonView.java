/*
 * Inflates the button's layout into itself, then fills it from the connected camera's property for
 * the param: updateValue chooses the icon or the text, and updateEnabled sets whether it can be
 * tapped. Both read the property again through getProperty on each call, so they must run again
 * whenever the camera's value or its offered values change. The constructor runs each once.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;

/**
 * A button of the capture setting bars showing one setting's current camera value: its icon
 * when the value has one, else its text. It is enabled while the camera offers more than one
 * value for the setting.
 */
public final class SettingButtonView extends FrameLayout {
    public final CaptureParam param;
    public final boolean horizontal;
    public final ImageView imageView;
    public final TextView textView;

    public SettingButtonView(Context context, CaptureParam param, boolean horizontal) {
        super(context);
        this.param = param;
        this.horizontal = horizontal;
        LayoutInflater.from(context).inflate(R.layout.capture_property_img_setting_btn, this, true);
        this.imageView = findViewById(R.id.capture_property_setting_btn_img);
        this.textView = findViewById(R.id.capture_property_setting_btn_text);
        updateValue();
        updateEnabled();
    }

    /**
     * Null without a connected camera, which leaves the param's own icon with no text, and a
     * disabled button.
     */
    private AsyncResult getProperty() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return null;
        }
        return camera.getPropertyItem(param.getPropertyCode());
    }

    public final void updateValue() {
        AsyncResult property = getProperty();
        int code = param.getPropertyCode();
        int iconId = param.getIconResId();
        String text = null;
        // Only an Integer result is mapped; any other result, or none, keeps the param's icon and
        // a null text.
        if (property != null && property.getResult() instanceof Integer) {
            int value = (Integer) property.getResult();
            int valueIcon = CaptureDisplayMapper.INSTANCE.getIconResId(code, value);
            // An icon id of 0 means the value has no icon, so its display text is used, shown
            // beside the param's icon when that one is non-zero.
            if (valueIcon != 0) {
                iconId = valueIcon;
            } else {
                text = CaptureDisplayMapper.INSTANCE.getDisplayText(code, value);
            }
        }
        if (iconId != 0) {
            imageView.setImageResource(iconId);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        textView.setText(text);
        textView.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    public final void updateEnabled() {
        AsyncResult property = getProperty();
        // With one offered value or none there is nothing to choose; two or more values enable it.
        setEnabled(property != null && property.getItemCount() > 1);
    }

    public final void setImageTintList(ColorStateList tint) {
        imageView.setImageTintList(tint);
    }
}
