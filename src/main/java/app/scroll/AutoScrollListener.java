/*
 * Turns a touch near the top or bottom edge of a view into automatic ListView scrolling. onTouch
 * converts each down or move position into per-axis velocities through computeScrollDelta and
 * computeEdgeFactor, and stores them in the shared ScrollAnimation. When the list can move
 * further, it starts a type-0 DispatchRunnable that scrolls once per animation frame and reads the
 * same flags and scroller fields. Up and cancel call updateScroller, which begins a ramp-down
 * instead of stopping at once. Only velocityY drives scrolling; velocityX is computed and stored
 * but not used here.
 */
package app.scroll;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;


import android.widget.ListView;


public final class AutoScrollListener implements View.OnTouchListener {

    /**
     * Delay before the first frame of a new start, read once per process from the system tap
     * timeout.
     */
    public static final int tapTimeout;

    /**
     * targetView and listView are both set to the constructor's ListView; targetView supplies
     * sizes and frame posting, while listView is inspected and scrolled.
     */
    public final ListView targetView;
    public final ListView listView;

    /**
     * onTouch ignores every event while this is false; nothing in this class sets it.
     */
    public boolean enabled;
    /**
     * scrolling stays true from a start until the frame runnable stops, or until a release arrives
     * before the first frame; startPending marks a start whose kickoff frame has not run yet.
     */
    public boolean scrolling;
    public boolean startPending;
    public boolean delayPosted;
    /**
     * Set on each down so that the first scrolling frame of a gesture sends one cancel event to
     * the list.
     */
    public boolean sendCancelEvent;

    /**
     * Per-axis settings, with index 0 for x and index 1 for y.
     */
    public final float[] edgeFraction;
    public final float[] edgeMax;
    public final float[] accelerationRates;
    public final float[] minVelocities;
    public final float[] maxVelocities;
    public final AccelerateInterpolator interpolator;
    public final ScrollAnimation scroller;
    public final int edgeType;
    public final int delayMillis;
    public DispatchRunnable scrollRunnable;

    static {
        tapTimeout = ViewConfiguration.getTapTimeout();
    }

    public AutoScrollListener(ListView view) {
        ScrollAnimation anim = new ScrollAnimation();
        // A start time far in the past and stopTime -1 keep the animation in its ramp-up branch;
        // lastUpdateTime 0 marks it as never started, which the frame runnable rejects.
        anim.startTime = Long.MIN_VALUE;
        anim.stopTime = -1L;
        anim.lastUpdateTime = 0L;
        this.scroller = anim;

        this.interpolator = new AccelerateInterpolator();

        this.edgeFraction = new float[]{0.0f, 0.0f};
        this.edgeMax = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.accelerationRates = new float[]{0.0f, 0.0f};
        this.minVelocities = new float[]{0.0f, 0.0f};
        this.maxVelocities = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};

        this.targetView = view;

        // dip unit -> px conversion (float, truncated to int)
        float density = Resources.getSystem().getDisplayMetrics().density;

        // maxVelocity = (int)(1575.0f * density + 0.5f)
        // then stored as maxVelocity / 1000.0f
        int maxVel = (int)(1575.0f * density + 0.5f);
        // Example: density 2.0 gives (int)3150.5 = 3150, so 3.15 px per millisecond; the minimum
        // below becomes 630, so 0.63 px/ms.
        float maxVelF = maxVel / 1000.0f;
        this.maxVelocities[0] = maxVelF;
        this.maxVelocities[1] = maxVelF;

        // minVelocity = (int)(315.0f * density + 0.5f)
        int minVel = (int)(315.0f * density + 0.5f);
        float minVelF = minVel / 1000.0f;
        this.minVelocities[0] = minVelF;
        this.minVelocities[1] = minVelF;

        this.edgeType = 1;

        this.edgeMax[0] = Float.MAX_VALUE;
        this.edgeMax[1] = Float.MAX_VALUE;

        // Each edge zone is 20% of the view size; with edgeMax unbounded, a 1000 px tall view gets
        // 200 px zones.
        this.edgeFraction[0] = 0.2f;
        this.edgeFraction[1] = 0.2f;

        // Before clamping, velocity is factor × 0.001 × view size, e.g. 1.0 px/ms at full factor
        // on a 1000 px view.
        this.accelerationRates[0] = 0.001f;
        this.accelerationRates[1] = 0.001f;

        this.delayMillis = tapTimeout;

        // ramp-up duration in millis
        this.scroller.rampDuration = 500;
        // cap on the ramp-down duration in millis
        this.scroller.maxDuration = 500;

        this.listView = view;
    }

    // ======== Static helpers ========

    public static float clamp(float value, float lo, float hi) {
        float result = value;
        if (result > hi) {
            result = hi;
        } else if (result < lo) {
            result = lo;
        }
        return result;
    }

    // ======== Core scroll computation ========

    public float computeScrollDelta(int axis, float pos, float size, float viewSize) {
        // Compute edge margin
        float margin = clamp(edgeFraction[axis] * size, 0.0f, edgeMax[axis]);

        // Edge factors for leading and trailing edges
        float trailFactor = computeEdgeFactor(pos, margin);
        // trailFactor measures closeness to the start edge (pos near 0) and leadFactor closeness
        // to the far edge, so combined is negative near the start and positive near the end,
        // scrolling up or down respectively.
        float leadFactor = computeEdgeFactor(size - pos, margin);
        float combined = leadFactor - trailFactor;

        // Apply interpolator to determine scroll direction
        float scrollFactor;
        // Example: size 1000, pos 50, margin 200 gives trail = 1 - 50/200 = 0.75, lead = 0 and
        // combined = -0.75; the default AccelerateInterpolator squares this to 0.5625, so
        // scrollFactor = -0.5625.
        if (combined < 0.0f) {
            scrollFactor = interpolator.getInterpolation(-combined);
            scrollFactor = clamp(-scrollFactor, -1.0f, 1.0f);
        } else if (combined > 0.0f) {
            scrollFactor = interpolator.getInterpolation(combined);
            scrollFactor = clamp(scrollFactor, -1.0f, 1.0f);
        } else {
            scrollFactor = 0.0f;
        }

        // If no scroll needed, return 0
        if (scrollFactor == 0.0f) {
            return 0.0f;
        }

        // Compute velocity
        float acc = accelerationRates[axis];
        float minV = minVelocities[axis];
        float maxV = maxVelocities[axis];

        // Velocity = clamp(scrollFactor * acceleration, minV, maxV)
        // acceleration = viewSize * acceleration fraction
        float accelBase = acc * viewSize;

        float result;
        // The magnitude is clamped to [minV, maxV] and then the sign is restored. Continuing the
        // example with viewSize 1000 and density 2, 0.5625 × 1.0 is raised to the 0.63 minimum,
        // giving -0.63 px/ms, so any nonzero factor moves at least minV.
        if (scrollFactor > 0.0f) {
            result = clamp(scrollFactor * accelBase, minV, maxV);
        } else {
            result = -clamp(-scrollFactor * accelBase, minV, maxV);
        }
        return result;
    }

    public float computeEdgeFactor(float distFromEnd, float margin) {
        // A zero margin, from a zero size or a zero fraction, disables the edge.
        if (margin == 0.0f) {
            return 0.0f;
        }

        switch (edgeType) {
            case 0:
            case 1:
                // Inside the margin the factor falls linearly from 1 at the edge to 0 at the inner
                // border. A position past the edge (negative distance) counts as 1 only for type 1
                // while already scrolling, so dragging outside keeps a running scroll at full
                // speed but does not start one.
                if (distFromEnd < margin) {
                    if (distFromEnd >= 0.0f) {
                        return 1.0f - (distFromEnd / margin);
                    }
                    if (scrolling && edgeType == 1) {
                        return 1.0f;
                    }
                }
                return 0.0f;

            case 2:
                // Type 2 reacts only beyond the edge and grows by 1 per margin of overshoot
                // without limit; edgeType is always 1 here.
                if (distFromEnd < 0.0f) {
                    return distFromEnd / -margin;
                }
                return 0.0f;

            default:
                return 0.0f;
        }
    }

    // ======== Scroller state management ========

    public void updateScroller() {
        // A release before the first frame just cancels the start: the pending runnable sees
        // scrolling false and exits without scrolling.
        if (startPending) {
            scrolling = false;
            return;
        }

        long now = AnimationUtils.currentAnimationTimeMillis();

        // Update scroller's elapsedTime
        int elapsed = (int)(now - scroller.startTime);
        // The ramp-down lasts as long as the scroll has run, capped at maxDuration (500 ms).
        if (elapsed > scroller.maxDuration) {
            elapsed = scroller.maxDuration;
        } else if (elapsed < 0) {
            elapsed = 0;
        }
        scroller.elapsedTime = elapsed;

        // Compute interpolated factor at current time
        float factor = scroller.interpolateAt(now);
        scroller.blendFactor = factor;
        scroller.stopTime = now;
    }

    public boolean canScrollFurther() {
        ScrollAnimation sc = scroller;
        // The direction is the sign of velocityY; for velocityY 0 the division yields NaN, which
        // the int cast turns into 0, so nothing scrolls.
        int dirY = (int)(sc.velocityY / Math.abs(sc.velocityY));
        Math.abs(sc.velocityX);

        if (dirY == 0) {
            return false;
        }

        ListView target = listView;
        int totalCount = target.getCount();
        if (totalCount == 0) {
            return false;
        }

        int childCount = target.getChildCount();
        int firstVisible = target.getFirstVisiblePosition();

        // Scrolling down is possible while items remain past the visible ones or the last child's
        // bottom lies below the list's height; scrolling up is possible while the first item is
        // off screen or the first child starts above the top.
        if (dirY > 0) {
            // Scrolling down
            if (firstVisible + childCount < totalCount) {
                return true;
            }
            int lastChildBottom = target.getChildAt(childCount - 1).getBottom();
            int viewHeight = target.getHeight();
            return lastChildBottom > viewHeight;
        }

        if (dirY < 0) {
            // Scrolling up
            if (firstVisible > 0) {
                return true;
            }
            int firstChildTop = target.getChildAt(0).getTop();
            return firstChildTop < 0;
        }

        return false;
    }

    // ======== Touch handling ========

    @Override
    public boolean onTouch(View downView, MotionEvent event) {
        if (!enabled) {
            return false;
        }

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture re-arms the one-time cancel event and the first-start delay.
                sendCancelEvent = true;
                startPending = false;
                delayPosted = false;
                break;

            // Release and cancel begin the ramp-down (or cancel a pending start) and skip the
            // velocity update.
            case MotionEvent.ACTION_UP:
                updateScroller();
                return false;

            case MotionEvent.ACTION_CANCEL:
                updateScroller();
                return false;

            case MotionEvent.ACTION_MOVE:
                break;

            default:
                return false;
        }

        // Compute scroll velocities for X and Y axes
        float pos0 = event.getX();
        float width0 = downView.getWidth();
        float lvWidth = targetView.getWidth();
        float velX = computeScrollDelta(0, pos0, width0, lvWidth);

        float pos1 = event.getY();
        float width1 = downView.getHeight();
        float lvHeight = targetView.getHeight();
        float velY = computeScrollDelta(1, pos1, width1, lvHeight);

        ScrollAnimation sc = scroller;
        sc.velocityX = velX;
        sc.velocityY = velY;

        // A scroll starts only when idle and when the list can move in the direction of velocityY;
        // while scrolling, moves only update the velocities that the running frames read.
        if (!scrolling && canScrollFurther()) {
            if (scrollRunnable == null) {
                scrollRunnable = new DispatchRunnable(0, this);
            }
            scrolling = true;
            startPending = true;

            // delayPosted is set on the first start and cleared on each down event, so later starts
            // within the same gesture run the first frame immediately.
            if (!delayPosted && delayMillis > 0) {
                ListView tv = targetView;
                DispatchRunnable r = scrollRunnable;
                long delay = delayMillis;
                tv.postOnAnimationDelayed(r, delay);
            } else {
                scrollRunnable.run();
            }
            delayPosted = true;
        }

        // Always returns false, so the touched view still receives every event.
        return false;
    }

}
