/*
 * A view that paints one rectangle in the shadow colour, with a blurred shadow of the same colour,
 * inset by the shadow radius on the sides the Mode selects. Nothing is drawn until setShadow sets
 * a radius above zero, and nothing is drawn while the view is not VISIBLE.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DropShadowView extends View {
    Paint mShadowPaint = null;
    int mShadowRadiusPx = 0;

    public enum Mode {
        ALL, HORIZONTAL, VERTICAL
    }

    private Mode mShadowMode = Mode.ALL;

    public DropShadowView(Context context) {
        super(context);
        init();
    }

    public DropShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DropShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sets both the fill colour and an unshifted shadow of the same colour; the radius also sets
     * the inset used by onDraw.
     */
    public void setShadow(int radiusPx, int color) {
        mShadowPaint.setColor(color);
        mShadowRadiusPx = radiusPx;
        mShadowPaint.setShadowLayer(mShadowRadiusPx, 0.0f, 0.0f, color);
    }

    public void setMode(Mode mode) {
        mShadowMode = mode;
    }

    /**
     * Example with a 200x100 view and radius 10: HORIZONTAL fills (10,0)-(190,100), VERTICAL fills
     * (0,10)-(200,90), and ALL fills (10,10)-(190,90).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = null;
        int visibility = getVisibility();

        if (visibility == View.VISIBLE) {
            if (mShadowRadiusPx > 0) {
                super.onDraw(canvas);
            }else {
                return;
            }
        }else {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        if (mShadowMode == Mode.HORIZONTAL) {
            rect = new Rect(mShadowRadiusPx, 0, width - mShadowRadiusPx, height);
        }
        else if (mShadowMode == Mode.VERTICAL) {
            rect = new Rect(0, mShadowRadiusPx, width, height - mShadowRadiusPx);
        }
        else {
            rect = new Rect(mShadowRadiusPx, mShadowRadiusPx, width - mShadowRadiusPx, height
                    - mShadowRadiusPx);
        }

        canvas.drawRect(rect, mShadowPaint);

    }

    /**
     * Every constructor creates the Paint here, so setShadow can be called right after
     * construction.
     */
    private void init() {

        mShadowPaint = new Paint();
        mShadowPaint.setAntiAlias(true);

    }

}
