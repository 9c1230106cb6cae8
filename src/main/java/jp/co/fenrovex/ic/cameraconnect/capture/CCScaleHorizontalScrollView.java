/*
 * Horizontal ruler picker: a TickRulerView sits in a horizontal LinearLayout inside this
 * HorizontalScrollView, and its scroll offset maps through valueAt to a value index. While a
 * finger is down or a fling runs, moving onto a new index calls the listener's selectValue. The
 * value is committed with applyValue once touch ends with no fling, or once onCancel finds no
 * scroll for more than 250 ms during a fling. When idle, reset reads the camera's property value
 * and setScaleIndex scrolls the ruler to it.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import jp.co.fenrovex.ic.cameraconnect.common.TimeoutListener;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;

public class CCScaleHorizontalScrollView extends HorizontalScrollView
        implements TimeoutListener, ScaleScrollController {

    public final TickRulerView scaleView;
    public final LinearLayout contentLayout;
    public final float density;
    /**
     * Must be a ScaleSettingView, since every notification casts it to that class.
     */
    public ScaleScrollListener listener = null;

    public CaptureParam item;
    public boolean touching, flinging;
    public TimeoutTimer flingTimer = null;

    /**
     * -1 means no known index, so hide asks reset to fetch the camera's current value.
     */
    public int currentIndex = -1;
    public static final int defaultIndex = 0;

    /**
     * Refreshed by fling and by each scroll change during a fling; onCancel measures against it.
     */
    public long lastScrollTime = 0;

    public CCScaleHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        density = context.getResources().getDisplayMetrics().density;

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(contentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        scaleView = new TickRulerView(getContext(), attrs, true);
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
        // Skipped while a touch or fling is active, so a camera value never overrides a scroll in
        // progress.
        if (!isActive()) {
            EOSCamera cameraObj = EOSCore.instance.camera;
            if (cameraObj != null && cameraObj.connected) {
                if (item != null) {
                    AsyncResult asyncResult = cameraObj.getPropertyItem(item.getPropertyCode());
                    if (asyncResult != null && asyncResult.getResult() != null) {
                        // The property result is used directly as the index.
                        setScaleIndex((Integer) asyncResult.getResult());
                    }
                }
            }
        }
    }

    @Override
    public final boolean isActive() {
        return touching || flinging;
    }

    @Override
    public final void show() {
        if (scaleView.updateItems()) {
            relayoutContent();
        }
    }

    @Override
    public final void hide() {
        // Does not move the ruler while active, so the user's position wins.
        if (isActive()) return;

        if (currentIndex == -1) {
            reset();
            return;
        }

        // Scrolls at once, without animation, to the pixel offset of the index.
        int targetX = scaleView.positionOf(currentIndex);
        scrollTo(targetX, 0);
    }

    public final void relayoutContent() {
        float rulerWidth = scaleView.getDesiredLength();

        // An equal width only needs a redraw; otherwise the ruler is re-added at its new desired
        // width and a layout is requested.
        if (scaleView.getWidth() == rulerWidth) {
            scaleView.invalidate();
        } else {
            contentLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) rulerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.addView(scaleView, params);
            requestLayout();
        }

        // Posted so it runs after the layout requested above.
        post(new ScrollRunnable(this, 0));
    }

    @Override
    public final void onDetachedFromWindow() {
        // Dropping the timer here lets a later fling create a fresh one.
        if (flingTimer != null) {
            flingTimer.stop();
            flingTimer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onTimeout() {
        /* Do nothing. */
    }

    @Override
    public final void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

        int newValue = scaleView.valueAt(scrollX);
        // Only active gestures report changes; scrolls made by hide do not, because isActive is
        // false then.
        if (newValue != currentIndex && isActive()) {
            currentIndex = newValue;
            if (listener != null) ((ScaleSettingView) listener).selectValue(currentIndex);
        }

        // Each scroll during a fling moves lastScrollTime forward, which delays the commit in
        // onCancel.
        if (flinging) {
            lastScrollTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Gives the ruler side margins of half the visible width, e.g. 360 px for a 720 px wide
        // view, then posts a scroll task to run after this size change.
        scaleView.setSideMargin(w / 2.0f);
        post(new ScrollRunnable(this, 1));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean stopTouch = false;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // touching is cleared before super.onTouchEvent, which may start a fling on lift;
                // if it does, flinging keeps isActive true, and the commit waits for onCancel
                // instead of happening below.
                touching = false;
                stopTouch = true;
                break;

            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
        }

        boolean ret = super.onTouchEvent(ev);

        if (stopTouch) {
            int newValue = scaleView.valueAt(getScrollX());
            if (!isActive()) {
                currentIndex = newValue;
                if (listener != null) ((ScaleSettingView) listener).applyValue(currentIndex);
            }
        }

        return ret;
    }

    @Override
    public final void fling(int velocityX) {
        flinging = true;
        lastScrollTime = SystemClock.uptimeMillis();
        if (flingTimer == null) {
            // Only one timer exists at a time; a fling during a running fling reuses it.
            flingTimer = new TimeoutTimer(true, 200);
            flingTimer.start(this);
        }
        super.fling(velocityX);
    }

    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(
                deltaX, deltaY,
                scrollX, scrollY,
                scrollRangeX, scrollRangeY,
                (int)(density * 15.0f), maxOverScrollY,
                isTouchEvent
        );
    }

    @Override
    public final void onCancel() {
        // Commits only after more than 250 ms without a scroll: with lastScrollTime at 700 ms, a
        // call at 1000 ms commits and one at 900 ms waits.
        if (flinging && SystemClock.uptimeMillis() - lastScrollTime > 250) {
            flingTimer.stop();
            flingTimer = null;
            flinging = false;

            int newValue = scaleView.valueAt(getScrollX());
            // If a new touch has begun since, isActive still holds, and that touch's own lift
            // commits instead.
            if (!isActive()) {
                currentIndex = newValue;
                if (listener != null) ((ScaleSettingView) listener).applyValue(currentIndex);
            }
        }
    }

    @Override
    public void setScaleScrollViewListener(ScaleScrollListener listener) {
        this.listener = listener;
    }
}
