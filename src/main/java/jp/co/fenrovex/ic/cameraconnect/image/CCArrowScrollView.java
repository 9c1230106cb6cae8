/*
 * Hosts a horizontal scroll view inflated from a layout, along with left and right marks and
 * separators, and shows or hides all four by the scroll state the scroll view reports. The frame
 * registers itself as the scroll view's listener in the constructor and again on every attach, and
 * clears that registration on detach. A touch listener built with 5 is set on the frame itself,
 * not on the scroll view.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.touch.ArrowTouchListener;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.CCHorizontalScrollView;
import jp.co.fenrovex.ic.cameraconnect.capture.ScrollViewListener;

public class CCArrowScrollView extends FrameLayout implements ScrollViewListener {
    public final CCHorizontalScrollView scrollView;
    public final View leftMark;
    public final View rightMark;
    public final View leftSeparator;
    public final View rightSeparator;

    public CCArrowScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);

        LayoutInflater.from(context).inflate(R.layout.image_arrow_scroll_view, this);

        // The layout must provide a CCHorizontalScrollView under this id, or the cast throws.
        scrollView = (CCHorizontalScrollView) findViewById(R.id.setting_scroll_view);
        scrollView.setScrollViewListener(this);
        // Top gravity keeps the scrolled children aligned to the top edge of the inner
        // LinearLayout.
        LinearLayout linearLayout = (LinearLayout) scrollView.getLayout();
        linearLayout.setGravity(Gravity.TOP);

        leftMark = findViewById(R.id.slider_left_mark);
        rightMark = findViewById(R.id.slider_right_mark);
        leftSeparator = findViewById(R.id.slider_left_separator);
        rightSeparator = findViewById(R.id.slider_right_separator);

        ArrowTouchListener touchListener = new ArrowTouchListener(5);
        this.setOnTouchListener(touchListener);
    }

    // The arrows and separators are hidden while the state is 1.
    @Override
    public final void onScrollStateChanged(int state) {
        // Any state other than 1, including 0, makes all four views visible again.
        if (state == 1) {
            leftMark.setVisibility(View.INVISIBLE);
            rightMark.setVisibility(View.INVISIBLE);
            leftSeparator.setVisibility(View.INVISIBLE);
            rightSeparator.setVisibility(View.INVISIBLE);
        } else {
            leftMark.setVisibility(View.VISIBLE);
            rightMark.setVisibility(View.VISIBLE);
            leftSeparator.setVisibility(View.VISIBLE);
            rightSeparator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again because onDetachedFromWindow clears the listener; without this a
        // reattached frame would stop getting scroll state changes and its marks would stay as
        // they were.
        scrollView.setScrollViewListener(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the listener so the scroll view keeps no reference to this detached frame. After
        // this, the marks are not updated by scroll events until the frame is attached again.
        scrollView.setScrollViewListener(null);
    }
}
