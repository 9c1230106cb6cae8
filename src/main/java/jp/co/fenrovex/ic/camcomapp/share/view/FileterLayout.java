/*
 * A LinearLayout whose own touch handling can be switched off by a flag: while isTouchThrow is
 * set, onTouchEvent reports every event as unhandled so it goes back up to the parent, otherwise
 * normal LinearLayout handling applies. setTouchThrow stores the flag and sets a fully transparent
 * background in both of its branches.
 */
package jp.co.fenrovex.ic.camcomapp.share.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FileterLayout extends LinearLayout{

	private boolean isTouchThrow;
	/*
	 ***********************************************************************
	 * コンストラクタ
	 ***********************************************************************
	 */
	public FileterLayout(Context context) {
		super(context);
	}

	public FileterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The three-argument LinearLayout constructor exists only from API 11, and this annotation
	 * declares that to lint.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FileterLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/*
	 ***********************************************************************
	 * メソッド：上位イベント受付遮断
	 ***********************************************************************
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		// Only this view's own handling is skipped; children still get events through the normal
		// dispatch, since dispatchTouchEvent is not overridden.
		if(isTouchThrow) {
			ret =  false;
		} else {
			ret = super.onTouchEvent(event);
		}
		return ret;
	}
	/*
	 ***********************************************************************
	 * アクセサ：上位イベント受付遮断ステータス取得
	 ***********************************************************************
	 */
	public boolean isTouchThrow() {
		return isTouchThrow;
	}
	/*
	 ***********************************************************************
	 * アクセサ：上位イベント受付遮断ステータス設定
	 ***********************************************************************
	 */
	public void setTouchThrow(boolean isTouchThrow) {
		this.isTouchThrow = isTouchThrow;
		if(!this.isTouchThrow){
			//遮蔽OFF
			this.setBackgroundColor(0x00000000);
		} else {
			//遮蔽ON
			this.setBackgroundColor(0x00000000);
		}
	}
}
