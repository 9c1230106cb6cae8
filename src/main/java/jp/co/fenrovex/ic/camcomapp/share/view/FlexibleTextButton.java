/*
 * A Button that, after each layout pass, shrinks its text size one pixel at a time until the text
 * fits the measured width less a padding on each side, stopping at 10 px. The padding comes from
 * the first attribute of the flexibletextbutton styleable and stays 0 when the button is built
 * with only a Context.
 */
package jp.co.fenrovex.ic.camcomapp.share.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import jp.co.fenrovex.ic.camcomapp.share.R;

//	テキストサイズ自動縮小機能付きボタン
public class FlexibleTextButton extends Button {

	// 最小サイズ
	private static final float MIN_SIZE = 10f;

	// テキスト描画用
	private Paint mPaint = new Paint();
	// 背景パディング
	private int mPadding;

	public FlexibleTextButton(Context context) {
		super(context);
	}

	public FlexibleTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray style = context.obtainStyledAttributes(attrs,
				R.styleable.flexibletextbutton);
		// A missing attribute yields 0, so the full measured width is used.
		mPadding = style.getDimensionPixelSize(0, 0);
		style.recycle();
	}

	public FlexibleTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray style = context.obtainStyledAttributes(attrs,
				R.styleable.flexibletextbutton);
		mPadding = style.getDimensionPixelSize(0, 0);
		style.recycle();
	}

	//メソッド：表示時処理.  TextViewのサイズを調整
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		execCompression();
	}

	/**
	 * テキストサイズ縮小
	 */
	private void execCompression() {
		// テキストサイズを取得
		float textSize = getTextSize();
		// 背景長さ
		float viewWidht = getMeasuredWidth() - mPadding * 2;

		// テキストの長さが背景より大きい間繰り返す
		while (viewWidht < getTextWidth(textSize)) {
			// Example: width 200 and padding 10 give 180; a size of 24 measuring 210 drops to 23,
			// 22 and so on until the width is at most 180 or the size hits 10. Because getTextSize
			// returns the already shrunk size, the text never grows back.
			viewWidht = getMeasuredWidth() - mPadding * 2;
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
		mPaint.setTextSize(textSize);

		// The width comes from mPaint, which carries only the size set here, not the button's own
		// typeface or style.
		return mPaint.measureText(getText().toString());
	}
}
