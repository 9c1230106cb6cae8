package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 *
 * 非選択時のビュー.
 *
 */
public class DeselectView extends View{

	/** 線の太さ. */
	private static final int STROKE_WIDTH = 2;
	/** 透過矩形のペイント. */
	private Paint paintAspect = null;
	/** 斜線のペイント. */
	private Paint paintLine = null;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public DeselectView(Context context) {
		super(context);
		// エディットモードじゃない場合
		if (!isInEditMode()) {
			// Both paints are created once here and reconfigured on every draw. In edit mode this
			// is skipped, and the first draw creates them.
			initialize();
		}
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs 属性セット
	 */
	public DeselectView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// エディットモードじゃない場合
		if (!isInEditMode()) {
			initialize();
		}

	}

	/**
	 * viewの初期化
	 */
	public void initialize() {
		paintAspect = new Paint();
		paintLine = new Paint();
	}
	
	/**
	 * onDraw.描画処理
	 * @param canvas キャンバス
	 */
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    if (paintAspect == null || paintLine == null) {
	        initialize();
	    }
	    
	    // The size is read on every draw, so the overlay follows layout changes.
	    int width = getWidth();
	    int height = getHeight();
	    
	    // 透過矩形
	    paintAspect.setStyle(Paint.Style.FILL);
	    // Alpha 128 of 255 gives a white wash of about 50% over the whole view.
	    paintAspect.setARGB(128, 255, 255, 255);
	    canvas.drawRect(0, 0, width, height, paintAspect);
	
	    // 斜線
	    paintLine.setAntiAlias(true);
	    paintLine.setStyle(Paint.Style.STROKE);
	    paintLine.setStrokeWidth(STROKE_WIDTH);
	    paintLine.setColor(0xFF000000);
	    // A single diagonal from the top-left to the bottom-right corner. STROKE_WIDTH is in
	    // pixels, not dp.
	    canvas.drawLine(0, 0, width, height, paintLine);
	}
	
}
