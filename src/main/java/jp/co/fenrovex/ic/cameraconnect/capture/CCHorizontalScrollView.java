/*
 * A horizontal scroll container that holds its items in a single internal row and reports which
 * directions can still scroll. Scroll and size changes call updateScrollState, which turns the
 * scroll position into a state code and notifies the listener only when the code changes.
 * getIsOperating reports whether any item is currently pressed.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class CCHorizontalScrollView extends HorizontalScrollView implements SettingScrollView {
    public static final int DEFAULT_VALUE = 0;
    /**
     * The only direct child of this view; addItem and clear act on its children.
     */
    public final ScrollSizeWatcherLayout layout;
    public ScrollViewListener scrollViewListener;
    /**
     * Starts at 5, a value that updateScrollState never produces, so the first computation always
     * counts as a change and notifies any listener.
     */
    public int scrollState = 5;

    public CCHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        ScrollSizeWatcherLayout scrollSizeWatcherLayout = new ScrollSizeWatcherLayout(this, context, DEFAULT_VALUE);
        this.layout = scrollSizeWatcherLayout;
        scrollSizeWatcherLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollSizeWatcherLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Wrap-content width lets the row grow wider than the viewport, which is what makes
        // horizontal scrolling possible.
        scrollSizeWatcherLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollSizeWatcherLayout);
    }

    @Override
    public final void addItem(View view) {
        this.layout.addView(view);
    }

    @Override
    public final void clear() {
        this.layout.removeAllViews();
    }

    public final void updateScrollState() {
        boolean canScrollLeft = false;
        boolean canScrollRight = false;

        if (getScrollX() > 0) {
            canScrollLeft = true;
        }
        // The largest scroll offset is the row width minus the view width; for example, a 1000 px
        // row in a 400 px view can still scroll right while scrollX < 600.
        if (getScrollX() < this.layout.getWidth() - getWidth()) {
            canScrollRight = true;
        }

        // 1 means neither direction, 2 only left, 3 only right and 4 both; for example, scrollX 0
        // with a wider row gives 3.
        int newState = canScrollLeft ? (canScrollRight ? 4 : 2) : (canScrollRight ? 3 : 1);

        if (this.scrollState != newState) {
            this.scrollState = newState;
            ScrollViewListener scrollViewListener = this.scrollViewListener;
            if (scrollViewListener != null) {
                scrollViewListener.onScrollStateChanged(newState);
            }
        }
    }

    @Override
    public boolean getIsOperating() {
        ViewGroup viewGroup = this.layout;
        if (viewGroup == null || viewGroup.getChildCount() <= 0) {
            return false;
        }
        // Returns at the first pressed child it finds.
        for (int i = DEFAULT_VALUE; i < this.layout.getChildCount(); i++) {
            if (this.layout.getChildAt(i).isPressed()) {
                return true;
            }
        }
        return false;
    }

    public ViewGroup getLayout() {
        return this.layout;
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateScrollState();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScrollState();
    }

    @Override
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        // The listener is not called right away; it gets its first state on the next scroll or
        // size change.
        this.scrollViewListener = scrollViewListener;
    }
}
