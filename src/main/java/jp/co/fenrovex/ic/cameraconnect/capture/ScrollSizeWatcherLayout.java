/*
 * Forwards each size change of this LinearLayout to the frame layout it was built with. scrollType
 * 0 calls updateScrollState on it as a CCHorizontalScrollView; any other value calls
 * notifyScrollState on it as a CCVerticalScrollView, so the passed layout must be of the matching
 * class.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class ScrollSizeWatcherLayout extends LinearLayout {
    public final FrameLayout scrollView;
    public final int scrollType;

    public ScrollSizeWatcherLayout(FrameLayout frameLayout, Context context, int scrollType) {
        super(context);
        this.scrollType = scrollType;
        this.scrollView = frameLayout;
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        switch (this.scrollType) {
            case 0:
                ((CCHorizontalScrollView) this.scrollView).updateScrollState();
                return;
            default:
                ((CCVerticalScrollView) this.scrollView).notifyScrollState();
                return;
        }
    }
}
