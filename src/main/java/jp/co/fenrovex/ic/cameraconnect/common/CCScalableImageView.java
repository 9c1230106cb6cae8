/*
 * Image view that fits a picture inside its bounds and lets the user pan it, pinch-zoom it between
 * 1x and 3x through ScaleListener, and toggle a 2x zoom by double tap. State is baseScale (the fit
 * scale), zoomFactor and a pan offset from the centred position; updateMatrix turns these into the
 * image matrix and clamps the offset so a larger image's edges never move inside the view. It also
 * lets the parent take a sideways drag once the image is against that edge.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

public class CCScalableImageView extends AppCompatImageView
    implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    public final Matrix imageMatrix;
    /**
     * Scale that fits the whole image in the view, the smaller of the width and height ratios;
     * recomputed by fitToView.
     */
    public float baseScale;
    /**
     * Multiplier on baseScale: 1 is fit, ScaleListener keeps pinch results within 1 to 3, and
     * double tap sets 2.
     */
    public float zoomFactor;
    public int imageWidth;
    public int imageHeight;
    /**
     * Pan offset in view pixels from the centred position; updateMatrix clamps it.
     */
    public float translateX;
    public float translateY;

    /**
     * Last pointer position, so each move becomes a delta.
     */
    public float touchX;
    public float touchY;
    public int activePointerId;

    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    /**
     * Set by updateMatrix: canScrollLeft is true when the image's left edge is pinned at the
     * view's left or the image fits the width, so a rightward drag goes to the parent;
     * canScrollRight mirrors this.
     */
    public boolean canScrollLeft;
    public boolean canScrollRight;
    /**
     * A move must exceed this in x to count as a sideways drag.
     */
    public final int touchSlop;

    /**
     * setResourceImage sets THUMBNAIL; applyBitmap only changes it, to NONE, on a null bitmap.
     */
    public DisplayImageType displayImageType = DisplayImageType.NONE;
    /**
     * Kept here and fired on a confirmed single tap, since onTouch consumes every event itself.
     */
    public View.OnClickListener clickListener = null;

    public CCScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        translateX = 0.0f;
        translateY = 0.0f;
        zoomFactor = 1;
        canScrollLeft = true;
        canScrollRight = true;
        activePointerId = MotionEvent.INVALID_POINTER_ID;

        ScaleListener scaleListener = new ScaleListener(this);

        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(this);

        imageMatrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector(context, this);

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledPagingTouchSlop();

        return;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Keeps the current zoom and pan when a new bitmap arrives.
        applyBitmap(bitmap, true);
        return;
    }

    public final void setResourceImage(final int imageResId) {
        Drawable drawable = null;
        try {
            final Resources resources = getResources();
            drawable = ResourcesCompat.getDrawable(resources, imageResId, null);
        } catch (Resources.NotFoundException e) {
            // 画像が見つからない場合は画像なしとして扱う
        }

        if (drawable == null) {
            imageWidth = 0;
            imageHeight = 0;
            displayImageType = DisplayImageType.NONE;
        }
        else {
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
            // Before the first layout the size is 0, and fitting is left to onSizeChanged.
            if ((getHeight() != 0) && (getWidth() != 0)) {
                fitToView(false);
            }
            displayImageType = DisplayImageType.THUMBNAIL;
        }
        setImageDrawable(drawable);
    }

    public final void applyBitmap(final Bitmap bitmap, final boolean useOldScale) {
        if (bitmap == null) {
            imageWidth = 0;
            imageHeight = 0;
            displayImageType = DisplayImageType.NONE;
        }
        else {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            if ((getHeight() != 0) && (getWidth() != 0)) {
                fitToView(useOldScale);
            }
        }
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    public final void fitToView(final boolean isOldScale) {
        // Without an image size the matrix is left as it is.
        if ((imageWidth == 0) || (imageHeight == 0)) {
            return;
        }
        float scaleX = (float)(getWidth()) / (float)( imageWidth);
        float scaleY = (float)(getHeight()) / (float)( imageHeight);
        // Smaller ratio wins so the whole image fits; a 1000x500 view and a 2000x2000 image give
        // 0.5 and 0.25, so baseScale is 0.25.
        if (scaleX < scaleY) {
            baseScale = scaleX;
        }
        else {
            baseScale = scaleY;
        }
        // Re-applies the old zoom and pan at the new size; updateMatrix then rebuilds and clamps
        // them.
        if (isOldScale) {
            final float scale = baseScale * zoomFactor;
            imageMatrix.reset();
            imageMatrix.postScale(scale, scale);
            float centerX = (float)( getWidth()) - ( imageWidth * scale);
            centerX /= 2;
            centerX += translateX;
            float centerY = (float)( getHeight()) - ( imageHeight * scale);
            centerY /= 2;
            centerY += translateY;
            imageMatrix.postTranslate(centerX, centerY);
            super.setImageMatrix(imageMatrix);
            updateMatrix();
        } else {
            zoomFactor = 1;
            translateX = 0;
            translateY = 0;
            updateMatrix();
        }

    }

    public final void updateMatrix() {
        imageMatrix.reset();
        final float scale = baseScale * zoomFactor;
        imageMatrix.postScale(scale, scale);

        // The limit is half the overhang. With baseScale 0.25 and a 2000-pixel-wide image in a
        // 1000-pixel view, zoom 2 gives no overhang, so translateX becomes 0; zoom 3 gives 1500
        // and keeps translateX within plus or minus 250.
        if ((imageWidth * scale) - getWidth() > 0) {
            if (translateX > 0 && translateX >= ((imageWidth * scale) - getWidth()) / 2) {
                canScrollRight = false;
                canScrollLeft = true;
                translateX = ((imageWidth * scale) - getWidth()) / 2;
            }
            else if (translateX < 0 && -translateX >= ((imageWidth * scale) - getWidth()) / 2) {
                canScrollRight = true;
                canScrollLeft = false;
                translateX = -((imageWidth * scale) - getWidth()) / 2;
            }
            else {
                // Inside the limit neither flag hands drags to the parent.
                canScrollRight = false;
                canScrollLeft = false;
            }
        } else {
            canScrollRight = true;
            canScrollLeft = true;
            translateX = 0;
        }

        // Same half-overhang limit vertically, with no hand-off flags.
        if ((imageHeight * scale) - getHeight() > 0) {
            if (translateY > 0 && translateY > ((imageHeight * scale) - getHeight()) / 2) {
                translateY = ((imageHeight * scale) - getHeight()) / 2;
            }
            else if (translateY < 0 && -translateY > ((imageHeight * scale) - getHeight()) / 2) {
                translateY = -((imageHeight * scale) - getHeight()) / 2;
            }
        } else {
            translateY = 0;
        }

        // Centre the scaled image, then shift by the pan; view 1000, scaled width 1500 and
        // translateX 250 put the left edge at 0.
        float centerX = (float)( getWidth()) - ( imageWidth * scale);
        centerX /= 2;
        centerX += translateX;
        float centerY = (float)( getHeight()) - ( imageHeight * scale);
        centerY /= 2;
        centerY += translateY;
        imageMatrix.postTranslate(centerX, centerY);
        super.setImageMatrix(imageMatrix);
    }

    public DisplayImageType getDispImageType() {
        return displayImageType;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // Any zoom other than exactly 1 returns to fit; otherwise zoom to 2x around the tap.
        if (zoomFactor != 1) {
            fitToView(false);
        }
        else {
            zoomFactor = 2;
            // Moves the tapped point to the centre at double scale: a tap 100 px left of centre
            // gives translateX 200, which updateMatrix then clamps.
            translateX = 2 * ((float)(getWidth() / 2) - e.getX());
            translateY = 2 * ((float)(getHeight() / 2) - e.getY());

            updateMatrix();
        }
        return true;
    }
    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        if(clickListener != null) {
            clickListener.onClick(this);
        }
        return false;
    }
    @Override
    public final boolean onDown(MotionEvent e) {
        return false;
    }
    @Override
    public final void onShowPress(MotionEvent e) {}
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
    @Override
    public final void onLongPress(MotionEvent e) {}
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final void onSizeChanged(final int nowWidth, final int nowHeight, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(nowWidth, nowHeight, oldWidth, oldHeight);
        // Keeps zoom and pan while refitting to the new size.
        fitToView(true);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // When the gesture detector consumes the event, as onDoubleTap does, the scale detector
        // and panning are skipped for it.
        if (gestureDetector.onTouchEvent(e)) {
            return true;
        }
        scaleDetector.onTouchEvent(e);

        final int actionMasked = e.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                // Claim the touch stream first; a later move may release it to the parent.
                getParent().requestDisallowInterceptTouchEvent(true);
                final int pointerIndex = e.getActionIndex();
                touchX = e.getX(pointerIndex);
                touchY = e.getY(pointerIndex);
                activePointerId = e.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = e.findPointerIndex(activePointerId);
                // The tracked pointer is gone from this event, so tracking stops until the next
                // down.
                if (pointerIndex == -1) {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                }

                final float x = e.getX(pointerIndex);
                final float y = e.getY(pointerIndex);
                boolean isMoveLeft = false;
                boolean isMoveRight = false;

                // Only one-finger moves pan; during a pinch the offset is left unchanged.
                if (e.getPointerCount() == 1) {
                    final float dx = x - touchX;
                    final float dy = y - touchY;
                    translateX += dx;
                    translateY += dy;
                    if (dx > touchSlop) {
                        isMoveRight = true;
                    } else if (dx < -touchSlop) {
                        isMoveLeft = true;
                    }
                }

                // The image is already against the edge in the drag's direction, so the parent may
                // take the gesture.
                if ((canScrollRight && isMoveLeft) || (canScrollLeft && isMoveRight)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                touchX = x;
                touchY = y;
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = e.getPointerId(e.getActionIndex());
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = e.getActionIndex();
                final int pointerId = e.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // The other pointer becomes active and its position the new base, so the pan
                    // does not jump.
                    final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                    touchX = e.getX(newPointerIndex);
                    touchY = e.getY(newPointerIndex);
                    activePointerId = e.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        // Every event, including pinch changes made by ScaleListener, ends by rebuilding and
        // clamping the matrix.
        updateMatrix();
        return true;
    }
}
