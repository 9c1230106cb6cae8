/*
 * Custom view that draws only a rectangular outline inside its own bounds, with stroke width and
 * colour set through setOutline; every constructor calls init, so the Paint exists before
 * setOutline or onDraw runs.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class OutlineView extends View {	
	Paint mOutlinePaint = null;
	int mLineThicknessPx = 0;

	public OutlineView(Context context) {
		super(context);
		init();
	}
	public OutlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public OutlineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 外枠線のスタイルを設定する。
	 * @param thicknessPx 線の太さ(px)
	 * @param xRGB 線の色
	 */
	public void setOutline(int thicknessPx, int xRGB){
		mLineThicknessPx = thicknessPx;
		mOutlinePaint.setStrokeWidth(thicknessPx);
		mOutlinePaint.setColor(xRGB);
	}
	
	// 初期化
	private void init() {
		mOutlinePaint = new Paint();
		mOutlinePaint.setAntiAlias(true);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int visibility = this.getVisibility();
		if(visibility == View.VISIBLE){
			super.onDraw(canvas);

			// 外周枠の描画
			int right  = this.getWidth();
			int bottom = this.getHeight();
			// The stroke is centred on the rectangle edge, so the rectangle is inset by half the
			// thickness to keep the stroke inside the view. Example: 4 px in a 100×50 view gives
			// Rect(2,2,98,48). A thickness of 0 or 1 still insets by 1.
			int delta = (mLineThicknessPx / 2);
			if(delta == 0){ delta = 1; }
			Rect lineRect = new Rect(delta, delta, right-delta, bottom-delta);
			canvas.drawRect(lineRect, mOutlinePaint);
		}
	}
}
