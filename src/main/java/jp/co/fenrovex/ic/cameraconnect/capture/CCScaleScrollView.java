/*
 * Vertical ruler picker: a TickRulerView sits in a vertical LinearLayout inside a ScrollView, and
 * scrollY maps through valueAt to a value index. There is no fling timer; onScrollChanged detects
 * settling instead, and either reaching within 5 px of an end or a step of at most 1 dp while
 * scrolling stops the scroll and commits the index through notifyIndexChanged, which calls the
 * listener's applyValue. Live changes during a gesture go to selectValue, and reset loads the
 * camera's property value when idle.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

public class CCScaleScrollView extends ScrollView implements ScaleScrollController {

    public final TickRulerView scaleView;
    public final LinearLayout contentLayout;
    public final float density;

    public CaptureParam item;
    /**
     * scrolling is set in onScrollChanged once a touch moves more than 1 dp in one step, and
     * cleared when the scroll settles or reaches an end.
     */
    public boolean touching, scrolling;

    public int currentIndex = -1;
    public static final int defaultIndex = 0;

    /**
     * Must be a ScaleSettingView, because notifications cast it to that class.
     */
    public ScaleScrollListener listener = null;

    /**
     * A scroller owned by this view, apart from ScrollView's internal one; onScrollChanged aborts
     * it when scrolling settles.
     */
    public final OverScroller scroller = new OverScroller(getContext());

    public CCScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        density = context.getResources().getDisplayMetrics().density;

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        scaleView = new TickRulerView(getContext(), attrs, false);
        post(new ScaleScrollTask(this, 0));
    }

    @Override
    public void setItem(CaptureParam item) {
        this.item = item;
        scaleView.setItem(item);
        show();
    }

    @Override
    public final void setScaleIndex(int index) {
        currentIndex = index;
        hide();
    }

    @Override
    public final void reset() {
        // Skipped during a touch or scroll, so the camera value does not pull the ruler away from
        // the user.
        if (!isActive()) {
            EOSCamera cameraObj = EOSCore.instance.camera;
            if (cameraObj != null && cameraObj.connected) {
                if (item != null) {
                    AsyncResult asyncResult = cameraObj.getPropertyItem(item.getPropertyCode());
                    if (asyncResult != null && asyncResult.getResult() != null) {
                        setScaleIndex((Integer) asyncResult.getResult());
                    }
                }
            }
        }
    }

    @Override
    public final boolean isActive() {
        return touching || scrolling;
    }

    @Override
    public final void show() {
        if (scaleView.updateItems()) {
            relayoutContent();
        }
    }

    @Override
    public final void hide() {
        if (isActive()) return;

        // -1 means no known index, so the camera is queried instead.
        if (currentIndex == -1) {
            reset();
            return;
        }

        int targetY = scaleView.positionOf(currentIndex);

        scroller.isFinished();

        scrollTo(0, targetY);
        smoothScrollTo(0, targetY);

        invalidate();
    }

    /**
     * The single commit point: it drops the index while a touch or scroll is active, so a value is
     * reported only once the gesture has fully ended.
     */
    public final void notifyIndexChanged(int newIndex) {
        if (!isActive()) {
            currentIndex = newIndex;
            if (listener != null) ((ScaleSettingView) listener).applyValue(currentIndex);
        }
    }

    public final void relayoutContent() {
        float rulerHeight = scaleView.getDesiredLength();

        // An equal height only needs a redraw; otherwise the ruler is re-added at its new desired
        // height.
        if (scaleView.getHeight() == rulerHeight) {
            scaleView.invalidate();
        } else {
            contentLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) rulerHeight);
            contentLayout.addView(scaleView, params);
            requestLayout();
        }

        // Posted so it runs after the layout requested above.
        post(new ScaleScrollTask(this, 1));
    }

    @Override
    public final void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

        // Live selection changes are reported only during a gesture.
        int newValue = scaleView.valueAt(scrollY);
        if (newValue != currentIndex && isActive()) {
            currentIndex = newValue;
            if (listener != null) ((ScaleSettingView) listener).selectValue(currentIndex);
        }

        long currentTime = System.currentTimeMillis();
        /* At either end, stop scrolling and apply the value there. */
        float contentHeight = scaleView.getDesiredLength();
        float distY = scrollY - oldScrollY;
        float edgeThresholdPx = 5.0f;

        // Example: with contentHeight 2000 and an 800 px view the last offset is 1200, so a
        // downward move to 1196 exceeds 1195 and commits; an upward move to below 5 px commits
        // too.
        if (
                (distY > 0 && scrollY > (contentHeight - this.getHeight()) - edgeThresholdPx)
                        || (distY < 0 && scrollY < edgeThresholdPx)
        ) {
            scrolling = false;
            notifyIndexChanged(scaleView.valueAt(scrollY));
        } else if (Math.abs(oldScrollY - scrollY) > (density * 1.0f)) {
            if (!scrolling && touching) {
                scrolling = true;
            }
        } else if (scrolling) {
            scrolling = false;
            scroller.abortAnimation();
            notifyIndexChanged(scaleView.valueAt(scrollY));
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Side margins of half the visible height, e.g. 400 px for an 800 px tall view.
        scaleView.setSideMargin(h / 2.0f);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With touching cleared, the commit here goes through only if no scroll was
                // detected; otherwise onScrollChanged commits when the scroll settles.
                touching = false;
                notifyIndexChanged(scaleView.valueAt(getScrollY()));
                break;
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(
                0, deltaY,
                0, scrollY,
                scrollRangeX, scrollRangeY,
                0, (int)(density * 15.0f),
                isTouchEvent
        );
    }

    @Override
    public void setScaleScrollViewListener(ScaleScrollListener listener) {
        this.listener = listener;
    }
}
