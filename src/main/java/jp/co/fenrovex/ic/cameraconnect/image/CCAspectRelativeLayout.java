/*
 * Measures a RelativeLayout whose width follows its height at a fixed ratio read from layout
 * attributes. The constructors read the two ratio terms once, and onMeasure replaces the width
 * spec when the height is exact; otherwise the view measures like a plain RelativeLayout.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * アスペクト固定コンテナ(使用非推奨)
 */
@Deprecated
public class CCAspectRelativeLayout extends RelativeLayout {

    //アスペクト比
    private int mAspectX = 0;
    private int mAspectY = 0;

    public CCAspectRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attribute indexes 0 and 1 give the ratio's width and height terms. A missing attribute
        // reads 0, which turns the ratio off.
        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CCAspectRelativeLayout);
        final int aspectX = arr.getInteger(0, 0);
        final int aspectY = arr.getInteger(1, 0);
        mAspectX = aspectX;
        mAspectY = aspectY;
        arr.recycle();
    }

    public CCAspectRelativeLayout(Context context) {
        this(context, null);
    }

    public CCAspectRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        final boolean isVaildAspect = mAspectX > 0 && mAspectY > 0;
        if (isVaildAspect && heightMode == View.MeasureSpec.EXACTLY && heightSize > 0) {
            // Example: a ratio of 4:3 and an exact height of 300 give a width of 300*4/3 = 400.
            // Integer division truncates, so a height of 100 gives 133.
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize * mAspectX / mAspectY, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
