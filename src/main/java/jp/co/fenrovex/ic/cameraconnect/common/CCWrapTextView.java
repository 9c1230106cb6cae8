/*
 * Text view that shrinks to its widest wrapped line: for text of two or more lines, onMeasure
 * removes the empty width that wrapping leaves, and onDraw shifts centred text left by half that
 * gap while reporting a matching right compound padding.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CCWrapTextView extends AppCompatTextView {

    /**
     * Non-null only while onDraw draws shifted centred text; getCompoundPaddingRight then returns
     * it instead of the real padding.
     */
    public Integer rightPaddingOverride;

    public CCWrapTextView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        rightPaddingOverride = null;
    }

    public int getCompoundPaddingRight() {
        final Integer num = rightPaddingOverride;
        return (num != null) ? num : super.getCompoundPaddingRight();
    }

    public final void onDraw(final Canvas canvas) {
        final Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        if (layout.getLineCount() < 2) {
            super.onDraw(canvas);
            return;
        }
        final int width = layout.getWidth();
        float lineWidth = 0.0f;
        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (layout.getLineWidth(i) > lineWidth) {
                lineWidth = layout.getLineWidth(i);
            }
        }
        // Rounded up to whole pixels: line widths 180.2 and 150 give 181; with a layout width of
        // 200 the gap is 19.
        final int textWidth = (int) Math.ceil(lineWidth);
        if (width == textWidth) {
            super.onDraw(canvas);
            return;
        }
        if (layout.getAlignment() == Layout.Alignment.ALIGN_CENTER) {
            final int sign = -1;
            final int diff = width - textWidth;
            // For the gap of 19, integer division gives -9, so the text is drawn 9 px further
            // left.
            rightPaddingOverride = sign * diff / 2;
            canvas.save();
            canvas.translate((float) (sign * diff / 2), 0.0f);
            super.onDraw(canvas);
            // Cleared right after drawing so later calls see the real padding.
            rightPaddingOverride = null;
            canvas.restore();
            return;
        }
        super.onDraw(canvas);
    }

    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        if (layout.getLineCount() < 2) {
            return;
        }
        float lineWidth = 0.0f;
        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (layout.getLineWidth(i) > lineWidth) {
                lineWidth = layout.getLineWidth(i);
            }
        }
        final int textWidth = (int) Math.ceil(lineWidth);
        final int layoutWidth = layout.getWidth();
        // Narrows only the width: measured 220 with layout 200 and text 181 becomes 201.
        this.setMeasuredDimension(this.getMeasuredWidth() - (layoutWidth - textWidth), this.getMeasuredHeight());
    }
}
