/*
 * Home-tab tile that inflates its own layout into itself and exposes setters for an app's icon,
 * name, info text, PC mark and appeal badge. The constructor must inflate before the findViewById
 * calls, because the children only exist once top_home_tab_app_btn is inflated into this view.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCTopHomeTabAppBtn extends ConstraintLayout {
    public final ImageView appImage;
    public final TextView appInfo;
    public final TextView appName;
    public final ImageView markPcImage;
    public final ImageView appealImage;

    public CCTopHomeTabAppBtn(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);

        // Inflating with this as root attaches the layout's views directly under this
        // ConstraintLayout, which is why the lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.top_home_tab_app_btn, this);

        // The whole tile handles clicks and focus, and the selector background follows its pressed
        // or focused state.
        setClickable(true);
        setFocusable(true);
        setBackgroundResource(R.drawable.selector_top_app_btn);

        this.appImage = findViewById(R.id.top_home_app_image);
        this.appInfo = findViewById(R.id.top_home_app_info);
        this.appName = findViewById(R.id.top_home_app_name);
        this.markPcImage = findViewById(R.id.top_home_app_image_mark_pc);
        this.appealImage = findViewById(R.id.top_home_app_appeal_image);
    }

    /**
     * GONE, not INVISIBLE, so a hidden badge takes up no layout space.
     */
    public void setAppealImageVisible(boolean visible) {
        this.appealImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageViewResource(int resourceId) {
        this.appImage.setImageResource(resourceId);
    }

    /**
     * The int overload takes a string resource id, and the String overload sets literal text;
     * setNameText follows the same pattern.
     */
    public void setInfoText(int resourceId) {
        this.appInfo.setText(resourceId);
    }
    public void setInfoText(String text) {
        this.appInfo.setText(text);
    }

    public void setNameText(int resourceId) {
        this.appName.setText(resourceId);
    }
    public void setNameText(String text) {
        this.appName.setText(text);
    }

    /**
     * Like the appeal badge, a hidden PC mark is GONE and frees its space.
     */
    public void setPcMarkVisible(boolean visible) {
        this.markPcImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
