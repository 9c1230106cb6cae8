/*
 * Tab bar button that inflates top_tab_select_btn into itself and sets its icon and label from
 * resource ids.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCTopTabSelectBtn extends FrameLayout {

    public final ImageView image;
    public final TextView text;

    public CCTopTabSelectBtn(Context context,
                             AttributeSet attrs) {

        super(context, attrs, 0);

        LayoutInflater.from(context).inflate(R.layout.top_tab_select_btn, this);

        // These lookups return null when the inflated layout lacks the id, and the setters below
        // check for that.
        image = findViewById(R.id.top_tab_bar_select_btn_image);
        text = findViewById(R.id.top_tab_bar_select_btn_text);

    }

    public void setImage(int imageResId) {

        // With a missing image view, the call does nothing instead of throwing.
        if (image != null) {
            image.setImageResource(imageResId);
        }

    }

    public void setText(int textResId) {

        if (text != null) {
            text.setText(textResId);
        }

    }

}
