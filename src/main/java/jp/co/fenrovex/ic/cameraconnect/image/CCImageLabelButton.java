/*
 * A clickable, focusable button built from an inflated image and text, filled from XML attributes
 * when given and changeable later through two setters.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.AttributeIds;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCImageLabelButton extends ConstraintLayout {
    public final ImageView labelImage;
    public final TextView labelText;

    public CCImageLabelButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.image_label_button, this);

        labelImage = (ImageView) findViewById(R.id.label_button_image);
        labelText = (TextView) findViewById(R.id.label_button_text);

        if (attributeSet != null) {
            // Index 0 of the attribute array is read as the image resource and index 1 as the
            // text, so the array's order must match; absent attributes give 0 and null.
            TypedArray a = context.obtainStyledAttributes(attributeSet, AttributeIds.pairAttrIds);
            int resId = a.getResourceId(0, 0);
            String text = a.getString(1);

            labelImage.setImageResource(resId);
            labelText.setText(text);
            // The TypedArray is recycled only after both values are read, because it must not be
            // used afterwards.
            a.recycle();
        }
        this.setClickable(true);
        this.setFocusable(true);
    }

    public void setImageResource(int resId) {
        labelImage.setImageResource(resId);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setText(int textId) {
        labelText.setText(textId);
    }
}
