/*
 * Vertical scroll container for setting items: addItem and clear manage the children of a
 * ScrollSizeWatcherLayout, and every scroll or size change recomputes whether more content lies
 * above or below. The ScrollViewListener hears of the result only when it differs from the last
 * state. getIsOperating reports whether any item is pressed.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class CCVerticalScrollView extends ScrollView implements SettingScrollView {

    public final ScrollSizeWatcherLayout contentLayout;

    /**
     * Starts at 5, a value notifyScrollState never produces, so the first computation always
     * reaches the listener.
     */
    public int scrollState = 5;
    public ScrollViewListener listener;

    public static final int defaultGravity = 0;

    public CCVerticalScrollView(Context context, AttributeSet attr) {
        super(context, attr, 0);

        contentLayout = new ScrollSizeWatcherLayout(this, context, 1);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        addView(contentLayout);
    }

    @Override
    public final void addItem(View view) {
        contentLayout.addView(view);
    }

    @Override
    public final void clear() {
        contentLayout.removeAllViews();
    }

    public final void notifyScrollState() {
        /*
         * Scroll state
         * 1 - Cannot scroll up or down
         * 2 - Can scroll up only (BOTTOM)
         * 3 - Can scroll down only (TOP)
         * 4 - Can scroll up and down
         */
        int newState;
        boolean canScrollUp = (getScrollY() > 0);
        // Example: 1200 px of content in an 800 px view gives state 3 at scrollY 0 and state 2 at
        // scrollY 400, since 400 < 400 is false; 600 px of content gives state 1.
        boolean canScrollDown = (getScrollY() < contentLayout.getHeight() - getHeight());
        if (canScrollUp) {
            if (canScrollDown) {
                newState = 4;
            } else {
                newState = 2;
            }
        } else if (canScrollDown) {
            newState = 3;
        } else {
            newState = 1;
        }

        if (scrollState != newState) {
            scrollState = newState;
            if (listener != null) listener.onScrollStateChanged(newState);
        }
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        notifyScrollState();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A resize can change the scroll range without any scroll, so the state is recomputed here
        // as well.
        notifyScrollState();
    }

    @Override
    public boolean getIsOperating() {
        if (contentLayout != null) {
            ViewGroup contentsLayout = (ViewGroup) contentLayout;
            if (contentsLayout.getChildCount() > 0) {
                // Checks direct children only; a pressed view nested deeper is not seen.
                for (int i = 0; i < contentsLayout.getChildCount(); i++) {
                    View view = contentsLayout.getChildAt(i);
                    if (view.isPressed()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public ViewGroup getLayout() {
        return contentLayout;
    }

    @Override
    public void setScrollViewListener(ScrollViewListener listener) {
        this.listener = listener;
    }
}
