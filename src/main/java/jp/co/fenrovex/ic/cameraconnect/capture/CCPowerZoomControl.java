/*
 * Draws two wedge-shaped sliders with icons, one on each side, and turns touches on them into zoom
 * mode and speed index commands for a callback. onSizeChanged splits the width into the two touch
 * rectangles. onTouchEvent passes positions to updateZoomAt, which picks the mode and the speed
 * (via speedIndexAt) and forwards any change. Releasing the slider, or leaving an active side,
 * goes through resetZoomState, which stops the zoom and clears the stored touch. Whether each side
 * is enabled is recomputed from camera settings at construction, on camera events from the
 * EventBus and on release. The view registers with the bus in its constructor and unregisters on
 * detach.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;

import jp.co.fenrovex.ic.cameraconnect.R;
import app.util.EventCodeMapper;

/**
 * Split slider. wideRect (left half) sets zoomMode 2, teleRect (right half) sets 3, and 1 is idle.
 * Mode and speed index are forwarded to the callback's setZoomMode (an older PZControlCallback panel gets
 * onChanged/onFinished instead).
 */
public class CCPowerZoomControl extends View implements CameraEventListener2 {
    public static final int ACTIVE_FILL_COLOR = Color.rgb(255, 153, 87);
    public static final int POINTER_FILL_COLOR = Color.rgb(255, 120, 0);
    public static final int ACTIVE_STROKE_COLOR = Color.rgb(209, 120, 71);
    public static final int DEFAULT_FILL_COLOR = Color.rgb(60, 60, 60);
    public static final int DEFAULT_STROKE_COLOR = Color.rgb(110, 110, 110);
    public static final int DISABLED_FILL_COLOR = Color.rgb(46, 46, 46);
    public static final int DISABLED_STROKE_COLOR = Color.rgb(46, 46, 46);

    public CaptureMarker callback;
    /**
     * Speed bands per side; while it is 0, every touch gives speed index 0.
     */
    public int availSpeedCount = 0;
    /**
     * The last speed index computed by updateZoomAt; it is compared against the next one to
     * suppress repeated commands.
     */
    public int currentSpeedIndex = 0;
    /**
     * Distance in pixels from the horizontal midpoint to the inner edge of each rectangle, so the
     * two sides are 2 * centerGap apart.
     */
    public final int centerGap;
    public final int edgeMargin;
    public final int edgePadding;
    public final Paint paint;
    public final Path pointerPath;
    public final Path sliderPath;
    public boolean teleEnabled = true;
    /**
     * The last x passed to updateZoomAt; drawSlider uses it to place the pointer inside the active
     * wedge.
     */
    public int touchX = 0;
    /**
     * These points are scratch storage that drawSlider rewrites on every call. The pointer code
     * reads the wedge corners set earlier in the same call.
     */
    public final PointF innerBottomPoint;
    public final PointF innerMidPoint;
    public final PointF indicatorTopPoint;
    public final PointF indicatorBottomPoint;
    public final PointF outerBottomPoint;
    public final Rect teleRect;
    public final PointF topPoint;
    public final Rect wideRect;
    public boolean wideEnabled = true;
    /**
     * Read once in the constructor; drawSliderIcon rotates each icon by its negative so that the
     * icons cancel this view rotation.
     */
    public float rotation = 0.0f;
    public final int strokeWidth;
    /**
     * Set by onTouchEvent from what updateZoomAt returns, and read by the draw methods to colour
     * the active side.
     */
    public int zoomMode = 1;

    /** Power zoom drive codes sent to the camera: 0 stop, 1 wide, 2 tele. */
    public enum ZOOM_DIRECTION {
        NONE(0),
        WIDE(1),
        TELE(2);

        public final int value;

        ZOOM_DIRECTION(int value) {
            this.value = value;
        }
    }

    public CCPowerZoomControl(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        float density = getContext().getResources().getDisplayMetrics().density;
        this.wideRect = new Rect();
        this.teleRect = new Rect();
        this.paint = new Paint();
        this.sliderPath = new Path();
        this.pointerPath = new Path();
        this.innerBottomPoint = new PointF();
        this.innerMidPoint = new PointF();
        this.outerBottomPoint = new PointF();
        this.topPoint = new PointF();
        this.indicatorBottomPoint = new PointF();
        this.indicatorTopPoint = new PointF();
        // Pixel sizes from dp; for example, density 2.0 gives a 32 px margin, an 8 px gap and a 4
        // px stroke.
        this.edgeMargin = (int) (16.0f * density);
        this.edgePadding = (int) (0.0f * density);
        this.centerGap = (int) (4.0f * density);
        this.strokeWidth = (int) (2.0f * density);

        this.paint.setAntiAlias(true);
        this.paint.setColor(DEFAULT_FILL_COLOR);
        this.paint.setStrokeWidth((float) this.strokeWidth);

        this.rotation = getRotation();

        // Without a connected camera this returns at once, so both sides keep their default
        // enabled state.
        updateEnabledState();
        // Paired with removeListener in onDetachedFromWindow.
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    /**
     * Builds a four-point wedge: the full height at the outer edge, sloping down to 60% of the
     * height at the inner edge near the centre. It then fills the wedge by state, adds a pointer
     * on the active side and draws the outline last.
     */
    public final void drawSlider(Canvas canvas, boolean isWide)
    {
        // Insets every corner by half the stroke so the outline stays inside the rectangle; a 4 px
        // stroke gives a 2 px inset.
        float offset = strokeWidth / 2.0f;

        PointF tri1 = innerBottomPoint;
        PointF tri2 = outerBottomPoint;

        Rect targetRect = isWide ? wideRect : teleRect;

        PointF triBottomInner = tri1;
        PointF triBottomOuter = tri2;

        PointF topAnchor = topPoint;
        PointF innerEnd = innerMidPoint;

        if (isWide) {
            topAnchor.set(targetRect.left + offset, targetRect.top + offset);
            triBottomOuter.set(targetRect.left + offset, targetRect.bottom - offset);
            triBottomInner.set(targetRect.right - offset, targetRect.bottom - offset);
            innerEnd.set(targetRect.right - offset, (targetRect.height() * 0.6f) - offset);
        } else {
            topAnchor.set(targetRect.right - offset, targetRect.top + offset);
            triBottomOuter.set(targetRect.right - offset, targetRect.bottom - offset);
            triBottomInner.set(targetRect.left + offset, targetRect.bottom - offset);
            innerEnd.set(targetRect.left + offset, (targetRect.height() * 0.6f) - offset);
        }

        Path trianglePath = sliderPath;
        trianglePath.reset();
        trianglePath.moveTo(topAnchor.x, topAnchor.y);
        trianglePath.lineTo(triBottomOuter.x, triBottomOuter.y);
        trianglePath.lineTo(triBottomInner.x, triBottomInner.y);
        trianglePath.lineTo(innerEnd.x, innerEnd.y);
        trianglePath.close();

        // Disabled takes priority over active, and a side counts as active only when zoomMode
        // matches it (2 for wide, 3 for tele).
        boolean isEnabled = isWide ? wideEnabled : teleEnabled;
        boolean isActive = isWide ? (zoomMode == 2) : (zoomMode == 3);

        Paint inkBrush = paint;
        if (!isEnabled) {
            inkBrush.setStyle(Paint.Style.FILL);
            inkBrush.setColor(DISABLED_FILL_COLOR);
            canvas.drawPath(trianglePath, inkBrush);
        } else if (isActive) {
            inkBrush.setStyle(Paint.Style.FILL);
            inkBrush.setColor(ACTIVE_FILL_COLOR);
            canvas.drawPath(trianglePath, inkBrush);

            // The pointer fills the part of the wedge between the touch x and the inner edge, so
            // it grows as the finger moves outward.
            float markerX = touchX;
            PointF markerTop = indicatorTopPoint;
            PointF markerBottom = indicatorBottomPoint;

            if (isWide) {
                // Clamps a touch past the outer edge to two insets inside it; for example, with
                // left 32 and offset 2, a touch at 30 puts the marker at 36.
                if (markerX - offset < outerBottomPoint.x) {
                    markerX = topPoint.x + offset;
                }
                markerBottom.set(markerX, targetRect.bottom);
                float bottomY = innerMidPoint.y;
                float distance = Math.abs(markerX - innerMidPoint.x);
                // Interpolates the top edge from innerMidPoint toward topPoint by distance /
                // width. For example, with height 100, width 160, topPoint.y 2 and innerMidPoint.y
                // 58, a distance of 80 gives (2-58)*80/160+58 = 30.
                markerTop.set(markerX, (topPoint.y - innerMidPoint.y) * distance / targetRect.width() + bottomY);
            } else {
                // The mirror clamp for the tele side, which keeps the marker two insets inside the
                // right edge.
                if (markerX + offset > topPoint.x) {
                    markerX = topPoint.x - offset;
                }
                markerBottom.set(markerX, targetRect.bottom);
                float bottomY = innerMidPoint.y;
                float distance = Math.abs(markerX - innerMidPoint.x);
                markerTop.set(markerX, (topPoint.y - innerMidPoint.y) * distance / targetRect.width() + bottomY);
            }

            Path markerPathObj = pointerPath;
            markerPathObj.reset();
            markerPathObj.moveTo(markerTop.x, markerTop.y);
            markerPathObj.lineTo(markerBottom.x, markerBottom.y);
            markerPathObj.lineTo(triBottomInner.x, triBottomInner.y);
            markerPathObj.lineTo(innerEnd.x, innerEnd.y);
            markerPathObj.close();

            // Fill plus stroke lets the pointer cover the full outline width as well.
            inkBrush.setStyle(Paint.Style.FILL_AND_STROKE);
            inkBrush.setColor(POINTER_FILL_COLOR);
            canvas.drawPath(markerPathObj, inkBrush);
        } else {
            inkBrush.setStyle(Paint.Style.FILL);
            inkBrush.setColor(DEFAULT_FILL_COLOR);
            canvas.drawPath(trianglePath, inkBrush);
        }

        // The outline colour follows the same priority: disabled, then active, then default.
        if (!isEnabled) {
            inkBrush.setColor(DISABLED_STROKE_COLOR);
        } else if (isActive) {
            inkBrush.setColor(ACTIVE_STROKE_COLOR);
        } else {
            inkBrush.setColor(DEFAULT_STROKE_COLOR);
        }

        inkBrush.setStyle(Paint.Style.STROKE);
        canvas.drawPath(trianglePath, inkBrush);
    }

    /**
     * Picks a disabled, active or normal drawable for one side. It pins the wide icon to the left
     * edge of the canvas and the tele icon to the right edge, and centres both vertically. For
     * example, a height of 100 with a 40 px icon gives bounds from 30 to 70.
     */
    public final void drawSliderIcon(Canvas canvas, boolean isWide)
    {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        Drawable icon;

        if (isWide) {
            if (!wideEnabled) {
                icon = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.capture_pza_slider_wide_disable);
            } else if (zoomMode == 2) {
                icon = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.capture_pza_slider_wide_on);
            } else {
                icon = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.capture_pza_slider_wide);
            }
            int iconWidth = icon.getIntrinsicWidth();
            int iconHeight = icon.getIntrinsicHeight();
            float centerY = height / 2.0f;
            icon.setBounds(0, (int) (centerY - (iconHeight / 2.0f)), iconWidth,
                    (int) (centerY + (iconHeight / 2.0f)));
        } else {
            if (!teleEnabled) {
                icon = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.capture_pza_slider_tele_disable);
            } else if (zoomMode == 3) {
                icon = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.capture_pza_slider_tele_on);
            } else {
                icon = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.capture_pza_slider_tele);
            }
            int iconWidth = icon.getIntrinsicWidth();
            int iconHeight = icon.getIntrinsicHeight();
            float centerY = height / 2.0f;
            icon.setBounds(width - iconWidth, (int) (centerY - (iconHeight / 2.0f)), width,
                    (int) (centerY + (iconHeight / 2.0f)));
        }

        // Saves and restores the canvas only when a rotation exists, so the counter-rotation
        // affects only this icon.
        if (rotation != 0.0f) {
            canvas.save();
            canvas.rotate(-rotation, icon.getBounds().centerX(), icon.getBounds().centerY());
        }

        icon.draw(canvas);

        if (rotation != 0.0f) {
            canvas.restore();
        }
    }

    /**
     * Measures from the inner edge, so the index grows toward the outer end. For example, with 5
     * bands and a wide rectangle from 32 to 192, a touch at 100 gives 5*92/160 in int arithmetic,
     * which is 2. It gives 0 at the inner edge and availSpeedCount at the outer edge.
     */
    public final int speedIndexAt(int touchX, boolean isWide)
    {
        double ratio;
        if (isWide) {
            int slotCount = availSpeedCount;
            Rect wideRect = this.wideRect;
            ratio = Math.ceil((slotCount * (wideRect.right - touchX)) / wideRect.width());
        } else {
            int slotCount = availSpeedCount;
            Rect teleRect = this.teleRect;
            ratio = Math.ceil((slotCount * (touchX - teleRect.left)) / teleRect.width());
        }
        return (int) ratio;
    }

    /**
     * Stops the zoom through the callback and clears the stored touch and speed; zoomMode itself
     * is left for the caller to set.
     */
    public final void resetZoomState()
    {
        CaptureMarker captureMarker = this.callback;
        if (captureMarker instanceof PZControlCallback) {
            ((PZControlCallback) captureMarker).onFinished();
        } else if (captureMarker != null) {
            // Any non-null callback that is not a PZControlCallback is used as a GroupedItems; it
            // receives a stop only if it is not idle already.
            GroupedItems groupedItems = (GroupedItems) captureMarker;
            if (groupedItems.currentMode != 1) {
                groupedItems.setZoomMode(1, 0);
            }
        }
        this.touchX = 0;
        this.currentSpeedIndex = 0;
    }

    /**
     * Returns 1 when the point is in neither rectangle, for example in the centre gap, and then
     * sends a stop if the view was active. A point on a disabled side also returns 1, but right
     * away, without a stop and without updating touchX or currentSpeedIndex; onTouchEvent then
     * calls resetZoomState if a mode was active.
     */
    public final int updateZoomAt(int x, int y)
    {
        int targetZoom = 1;
        int targetIndex = 0;

        if (this.wideRect.contains(x, y)) {
            if (!this.wideEnabled) {
                return 1;
            }
            targetIndex = speedIndexAt(x, true);
            targetZoom = 2;
        } else if (this.teleRect.contains(x, y)) {
            if (!this.teleEnabled) {
                return 1;
            }
            targetIndex = speedIndexAt(x, false);
            targetZoom = 3;
        }

        // setZoomMode is sent only when mode or index differs from both this view's last values and
        // the callback's. Moving within one speed band sends nothing.
        if (this.currentSpeedIndex != targetIndex || this.zoomMode != targetZoom) {
            CaptureMarker captureMarker = this.callback;
            if (captureMarker instanceof PZControlCallback) {
                // The older panel takes a drive direction (mode 2 wide, 3 tele) and a stop.
                if (targetZoom == 1) {
                    ((PZControlCallback) captureMarker).onFinished();
                } else {
                    ((PZControlCallback) captureMarker).onChanged(targetZoom == 2
                            ? ZOOM_DIRECTION.WIDE : ZOOM_DIRECTION.TELE, targetIndex);
                }
            } else if (captureMarker != null) {
                GroupedItems groupedItems = (GroupedItems) captureMarker;
                if (groupedItems.currentMode != targetZoom || groupedItems.currentSpeed != targetIndex) {
                    ((GroupedItems) captureMarker).setZoomMode(targetZoom, targetIndex);
                }
            }
        }

        // Stored after notifying, so the next move compares against the values just sent.
        this.currentSpeedIndex = targetIndex;
        this.touchX = x;
        return targetZoom;
    }

    @Override // com.fenrovex.eos.CameraEventListener2
    public final void onCameraEvent(Object sender, CameraEventTask2 event)
    {
        // Only event value 72, and property event 38 with one of the two listed kinds, make the
        // view recompute its enabled sides; all other events are ignored.
        int value = event.value;
        if (value == 72) {
            updateEnabledState();
        } else if (value == 38) {
            AsyncResult asyncResult = (AsyncResult) event.target;
            if (asyncResult != null) {
                int kind = asyncResult.kind;
                if (kind == 1280 || kind == 16778275) {
                    updateEnabledState();
                }
            }
        }
    }

    /**
     * Without a connected camera, it changes nothing and does not redraw.
     */
    public final void updateEnabledState()
    {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return;
        }

        // When live view is unavailable, both sides are disabled and any running zoom is stopped.
        if (!CameraSettings.getInstance().canUseLiveView()) {
            this.wideEnabled = false;
            this.teleEnabled = false;
            if (this.zoomMode != 1) {
                resetZoomState();
            }
            this.zoomMode = 1;
        } else if (this.wideEnabled || this.teleEnabled || !isPressed()) {
            // Index 1 enables wide only, 2 enables both sides and 3 enables tele only; any other
            // value disables both.
            int index = EventCodeMapper.getZoomSpeedIndex(CameraSettings.getFeatureLevel());
            if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        this.wideEnabled = false;
                        this.teleEnabled = false;
                    } else {
                        this.teleEnabled = true;
                        this.wideEnabled = false;
                    }
                } else {
                    this.wideEnabled = true;
                    this.teleEnabled = true;
                }
            } else {
                this.wideEnabled = true;
                this.teleEnabled = false;
            }
        } else {
            return;
        }

        invalidate();
    }

    @Override // android.view.View
    public final void onDetachedFromWindow()
    {
        // Stops any running zoom while the callback is still set, because the callback is cleared
        // two lines below.
        if (zoomMode != 1) {
            resetZoomState();
        }
        EventBus.instance.removeListener(this);
        this.callback = null;
        super.onDetachedFromWindow();
    }


    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Each wedge is drawn after its icon, so the wedge covers any part where they overlap.
        drawSliderIcon(canvas, true);
        drawSlider(canvas, true);
        drawSliderIcon(canvas, false);
        drawSlider(canvas, false);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // For example, width 400 at density 2 gives a wide rectangle from 32 to 192 and a tele
        // rectangle from 208 to 368, both at full height.
        int leftStart = this.edgeMargin + this.edgePadding;
        int rightEnd = (width / 2) - this.centerGap;
        this.wideRect.set(leftStart, 0, rightEnd, height);
        int leftStart2 = (width / 2) + this.centerGap;
        int rightEnd2 = (width - this.edgeMargin) - this.edgePadding;
        this.teleRect.set(leftStart2, 0, rightEnd2, height);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        // getAction() keeps the pointer-index bits for multi-touch actions, so those values match
        // none of the cases below and are consumed without any change.
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    int newZoomMode = updateZoomAt((int) event.getX(), (int) event.getY());
                    // Moving from an active side into the gap or onto a disabled side stops the
                    // zoom.
                    if (zoomMode != 1 && newZoomMode == 1) {
                        resetZoomState();
                    }
                    zoomMode = newZoomMode;
                    invalidate();
                    return true;
                } else if (action != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                setPressed(false);
                if (zoomMode != 1) {
                    resetZoomState();
                }
                zoomMode = 1;
                invalidate();
                return true;
            }
            // Release handling: unlike cancel, release also recomputes the enabled sides, and that
            // recompute redraws the view unless it returns early.
            setPressed(false);
            if (zoomMode != 1) {
                resetZoomState();
            }
            zoomMode = 1;
            updateEnabledState();
            return true;
        }

        // The pressed state is what updateEnabledState checks when both sides are disabled.
        setPressed(true);
        int newZoom = 1;

        // With both sides disabled, a press asks the callback for a manual power-zoom state check
        // (it tells why zoom is off) instead of zooming.
        if (teleEnabled || wideEnabled) {
            newZoom = updateZoomAt((int) event.getX(), (int) event.getY());
        } else {
            CaptureMarker captureMarker = this.callback;
            if (captureMarker instanceof PZControlCallback) {
                ((PZControlCallback) captureMarker).onDisableTapped();
            } else if (captureMarker != null) {
                ((GroupedItems) captureMarker).checkPowerZoomState(true);
            }
        }

        zoomMode = newZoom;
        invalidate();
        return true;
    }

    /**
     * Sets the band count that speedIndexAt uses; a count of zero or less gives indices of 0 or
     * less.
     */
    public void setAvailSpeedCount(int count) {
        this.availSpeedCount = count;
    }

    /**
     * The callback is expected to be a PZControlCallback or a GroupedItems, because the other
     * methods cast it to one of these.
     */
    public void setCallback(CaptureMarker captureMarker) {
        this.callback = captureMarker;
    }
}
