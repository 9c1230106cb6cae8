/*
 * Image view that reads src and a tint colour list from its layout attributes and applies the tint
 * in MULTIPLY mode to each image resource it is given, also when the tint list is set later.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCTintImageView extends AppCompatImageView {

    public static final PorterDuff.Mode tintMode;

    static {
        tintMode = PorterDuff.Mode.MULTIPLY;
    }

    public ColorStateList tintList;
    public CCTintImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        tintList = null;
        // Indices 0 and 1 below follow the order of this array.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                new int[] { android.R.attr.src, R.attr.tint });
        final int imageResId = styledAttributes.getResourceId(0, 0);
        tintList = styledAttributes.getColorStateList(1);
        styledAttributes.recycle();
        // Called after tintList is read so the initial image gets the tint.
        setImageResource(imageResId);
    }

    public void setImageResource(int resId) {
        // No tint or no resource: plain ImageView behaviour.
        if (tintList == null || resId == 0) {
            super.setImageResource(resId);
            return;
        }

        Drawable drawable = null;
        try {
            drawable = getResources().getDrawable(resId, getContext().getTheme());
        } catch (Resources.NotFoundException e) {
            // Do nothing
        }
        if (drawable == null) {
            super.setImageDrawable(null);
            return;
        }
        // mutate gives the drawable its own state, so the tint does not reach other users of the
        // same resource.
        DrawableCompat.setTintList(drawable.mutate(), tintList);
        DrawableCompat.setTintMode(drawable.mutate(), tintMode);
        super.setImageDrawable(drawable);
        return;
    }

    public void setImageTintList(ColorStateList colorStateList) {
        tintList = colorStateList;
        super.setImageTintList(colorStateList);
        // A null list clears the tint but leaves the mode as it was.
        if (colorStateList != null) {
            super.setImageTintMode(tintMode);
        }
    }
}
