/*
 * A TextView title that fits its text to its measured width on each layout. When the text
 * overflows, it first hides the parent's right-hand frame if any of that frame's four buttons is
 * not visible, then shrinks the text one pixel at a time down to 10 px. Widths are measured with a
 * copy of the view's own paint plus its compound paddings.
 */
package jp.co.fenrovex.ic.camcomapp.share.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.share.R;

public class TopBarTitleView extends TextView {

	// 最小サイズ
	private static final float MIN_SIZE = 10f;

	// テキスト描画用
	private Paint mPaint = new Paint();

	public TopBarTitleView(Context context) {
		super(context);
	}

	public TopBarTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopBarTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//メソッド：表示時処理.  TextViewのサイズを調整
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Before the first measure the width is 0, and any text would then shrink straight to the
		// 10 px minimum.
		if (getMeasuredWidth() > 0) {
			// 枠を消さないと拡大できない
			execExpansion();
			execCompression();
		}
	}

	/**
	 * テキストサイズ拡大
	 */
	private void execExpansion() {
		// テキストサイズを取得
		float textSize = getTextSize();

		// テキストの長さが背景より大きい場合処理を変更
		if (getMeasuredWidth() < getTextWidth(textSize)) {
			// The parent must be a View holding topbar_right_frame, and each of the four child ids
			// is dereferenced directly, so the frame must contain all of them. If all four are
			// visible the frame stays and only shrinking applies; GONE removes the frame from the
			// layout entirely.
			View item = (View) this.getParent();
			View frame = item.findViewById(R.id.topbar_right_frame);
			if (frame != null) {
				int disconnectVis = frame.findViewById(R.id.topbar_disconnect)
						.getVisibility();
				int menuVis = frame.findViewById(R.id.topbar_menu)
						.getVisibility();
				int logVis = frame.findViewById(R.id.topbar_info)
						.getVisibility();
				int backVis = frame.findViewById(R.id.topbar_pushmulti_back)
						.getVisibility();
				if (disconnectVis != View.VISIBLE
						|| menuVis != View.VISIBLE
						|| logVis != View.VISIBLE
						|| backVis != View.VISIBLE) {
					// 一旦どれか一つでも非表示になっていれば全て非表示にする
					frame.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * テキストサイズ縮小
	 */
	private void execCompression() {
		// テキストサイズを取得
		float textSize = getTextSize();
		// テキストの長さが背景より大きい間繰り返す
		while (getMeasuredWidth() < getTextWidth(textSize)) {
			// テキストサイズを小さくする
			textSize--;
			// テキストサイズが最小サイズより小さくなると最小値で処理を抜け出す
			if (textSize <= MIN_SIZE) {
				textSize = MIN_SIZE;
				break;
			}
		}

		//サイズを設定
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	/**
	 * サイズ設定されたテキストの幅を取得.
	 * 
	 * @param textSize
	 *            サイズ
	 * @return テキストの幅
	 */
	private float getTextWidth(float textSize) {
		// サイズを設定
		mPaint.set(getPaint());
		// Copying getPaint first keeps typeface and style in the measurement; adding the compound
		// paddings makes the sum comparable with the full measured width.
		mPaint.setTextSize(textSize);

		return mPaint.measureText(getText().toString())
				+ getCompoundPaddingLeft() + getCompoundPaddingRight();
	}
}
