/*
 * Scroll view whose scroll range includes its padding when clipToPadding is off, so content can be
 * scrolled fully through the padded area.
 */
package jp.co.fenrovex.ic.cameraconnect.syvaRa;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

class CCPaddingBarScrollView extends ScrollView {
    public CCPaddingBarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
    }

    @Override
    public int computeVerticalScrollRange() {
        if (getClipToPadding()) {
            return super.computeVerticalScrollRange();
        }
        // For example, a range of 1000 with top padding 20 and bottom padding 30 becomes 1050.
        return super.computeVerticalScrollRange() + getPaddingTop() + getPaddingBottom();
    }

    @Override
    public int computeHorizontalScrollRange() {
        if (getClipToPadding()) {
            return super.computeHorizontalScrollRange();
        }
        return super.computeHorizontalScrollRange() + getPaddingStart() + getPaddingEnd();
    }
}
