/*
 * Home-tab function tile that inflates top_home_tab_function_btn into itself, acts as one
 * clickable, focusable button with a selector background, and exposes setters for its image, name
 * and info text. It follows the same pattern as the app tile, without the extra mark and badge.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCTopHomeTabFunctionBtn extends ConstraintLayout {
    public final ImageView functionImage;
    public final TextView functionInfo;
    public final TextView functionName;

    public CCTopHomeTabFunctionBtn(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);

        // Must run before the findViewById calls, which only find children of the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.top_home_tab_function_btn, this);

        setClickable(true);
        setFocusable(true);
        setBackgroundResource(R.drawable.selector_top_home_function_btn);

        this.functionImage = findViewById(R.id.top_home_function_image);
        this.functionInfo = findViewById(R.id.top_home_function_info);
        this.functionName = findViewById(R.id.top_home_function_name);
    }

    /**
     * Takes a drawable resource id; the setText overloads take a string resource id or literal
     * text.
     */
    public void setImageViewResource(int resourceId) {
        this.functionImage.setImageResource(resourceId);
    }

    public void setInfoText(int resourceId) {
        this.functionInfo.setText(resourceId);
    }
    public void setInfoText(String text) {
        this.functionInfo.setText(text);
    }

    public void setNameText(int resourceId) {
        this.functionName.setText(resourceId);
    }
    public void setNameText(String text) {
        this.functionName.setText(text);
    }

}
