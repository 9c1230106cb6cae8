/*
 * Draws a two-position slide switch from a knob bitmap and two track bitmaps, and changes its
 * state on a tap or a horizontal drag. onTouchEvent follows each gesture through m_action and the
 * drag distance move_rating, and onDraw reads those same fields to place the knob and cross-fade
 * the two tracks. When a gesture ends with the state changed, it calls the listener given to
 * setOnClickListener; setSwitch changes the state without calling it.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * 独自のスライドスイッチを生成。
 * スライド動作またはタップでスイッチを切り替え。
 */
public class AppMainPreferenceSlideSwitch extends View {
	Bitmap bmpSw = null;
	Bitmap bmpOff = null;
	Bitmap bmpOn = null;
	Bitmap bmpSwDisable = null;
	Bitmap bmpOffDisable = null;
	Bitmap bmpOnDisable = null;
	
	/**
	 * Gesture states kept in m_action: ACTION_TOUCH after a press, and ACTION_MOVE once the press
	 * has become a drag.
	 */
	final int ACTION_NONE	= 0;
	final int ACTION_TOUCH	= 1;
	final int ACTION_MOVE	= 2;

	static final int POS_SWITCH_LEFT = 0;
	static final int POS_SWITCH_RIGHT = 1;

	int m_action = ACTION_NONE;
	float m_start_px = -1;
	float m_start_py = -1;
	/**
	 * Signed horizontal drag distance in pixels, kept at 0 unless the finger moves toward the
	 * opposite side; onDraw adds it to the knob position.
	 */
	float move_rating = 0;

	Context mContext;
	int mnSwitchStatus;	//  0=左側=未チェックOFF  1=右側=チェックON
	View.OnClickListener monClickListener;
	private boolean isEnable;
	/**
	 * The bitmaps actually drawn; setEnabled points them at either the normal set or the disabled
	 * set.
	 */
	private Bitmap switchBmp;
	private Bitmap backOnBmp;
	private Bitmap backOffBmp;
	
	public AppMainPreferenceSlideSwitch(Context context) {
		super(context);

		mContext = context;
		mnSwitchStatus = POS_SWITCH_LEFT;
		monClickListener = null;
		isEnable = true;
		
		Resources res = getContext().getResources();
	    bmpSw = BitmapFactory.decodeResource(res, R.drawable.setup_slide_btn);
	    bmpOff = BitmapFactory.decodeResource(res, R.drawable.setup_slide_base);
	    bmpOn = BitmapFactory.decodeResource(res, R.drawable.setup_slide_base_on);
	    bmpSwDisable = BitmapFactory.decodeResource(res, R.drawable.setup_slide_btn);
	    bmpOffDisable = BitmapFactory.decodeResource(res, R.drawable.setup_slide_base);
	    bmpOnDisable = BitmapFactory.decodeResource(res, R.drawable.setup_slide_base_on);

	    switchBmp = bmpSw;
	    backOnBmp = bmpOn;
	    backOffBmp = bmpOff;
	}
	@Override
	public void setEnabled(boolean enabled) {
		// The enabled state lives in isEnable, which both isEnabled and onTouchEvent read.
		isEnable = enabled;
		if(isEnable){
			switchBmp = bmpSw;
			backOnBmp = bmpOn;
			backOffBmp = bmpOff;
		}else{
			switchBmp = bmpSwDisable;
			backOnBmp = bmpOnDisable;
			backOffBmp = bmpOffDisable;
		}
		invalidate();
	}
	
	@Override
	public boolean isEnabled() {
		return isEnable;
	}
	//  フリック処理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isEnable){
			float   px;
			float   py;
			int     nOldSwitchStatus ;
		
			px = event.getX() ;
			py = event.getY() ;
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				m_action = ACTION_TOUCH;
				m_start_px = px;
				m_start_py = py;
				move_rating = 0;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				nOldSwitchStatus = mnSwitchStatus ;
		      	// A tap toggles only on ACTION_UP, so a cancelled touch changes nothing. A drag
		      	// commits only past a third of the width, computed with integer division: at width
		      	// 90 the limit is 30, so a 31 px drag switches and a 30 px drag snaps back.
		      	if( m_action == ACTION_TOUCH && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP ){
		    	  //  フリックせずに現在と反対位置にチェックを切り変え
		    	  mnSwitchStatus = (( mnSwitchStatus == POS_SWITCH_LEFT )?POS_SWITCH_RIGHT:POS_SWITCH_LEFT) ;
		      	} else if( m_action == ACTION_MOVE ){
		    	  // ユーザー位置の尺度で動いていたら指定以上の位置まで移動させる。
		    	  // 動かし始めが左なら右に移動(位置の尺度がプラス)させる。
		    	  // 動かし始めが右なら左に移動(位置の尺度がマイナス)させる。
		    	  // 指定以下の位置の場合は、元の位置に戻す。
		    	  if( Math.abs(move_rating) > ((getWidth() / 3)  ))
		    	  {
		    		  // 位置の尺度がプラスの場合は、ONに。マイナスの場合は、OFFにする。
		    		  mnSwitchStatus = ( move_rating > 0 ) ? POS_SWITCH_RIGHT:POS_SWITCH_LEFT ;
		    	  }

		      	}
		      
		      	// The gesture is cleared before invalidate, so onDraw draws the knob at its
		      	// resting side with no drag offset.
		      	m_action = ACTION_NONE;
		      	invalidate();

		      	//  値が切り変わったか？
		      	if( nOldSwitchStatus != mnSwitchStatus ){
		    	  //  聞き耳立てている人がいればイベントを飛ばす
		    	  if( monClickListener != null ){
		    		  // Runs only when the state really changed, so a drag that snaps back reports
		    		  // nothing.
		    		  monClickListener.onClick(this);
		    	  }
		      	}
		      	break;
			case MotionEvent.ACTION_MOVE:
				if(m_action != ACTION_NONE){
					if(m_action == ACTION_TOUCH){
						// A touch becomes a drag once x has moved at least 2 px.
						if( Math.abs(px - m_start_px) >= 2 ){
							//  一定値以上移動したらフリック扱いにする。
							m_action = ACTION_MOVE ; //  フリック認定
						}
					}
					if(m_action == ACTION_MOVE){
						//  スイッチの横方向の移動量を取得。
						//  現在のスイッチ位置が左側なら、右側にしか動かせない。
						//  現在のスイッチ位置が右側なら、左側にしか動かせない。
						if(mnSwitchStatus == POS_SWITCH_LEFT && px > m_start_px)
							move_rating = px - m_start_px;
						else if(mnSwitchStatus == POS_SWITCH_RIGHT && px < m_start_px)
							move_rating = px - m_start_px;
						else
							move_rating = 0;
						invalidate();
					}
				}
				break;
			default:
				break;
			}
		}
		// Returning true for every event, even while disabled, keeps this view receiving the rest
		// of the gesture.
		return true ;
	}
    @Override
    public void onDraw(Canvas canvas) {
        //  描画系
    	//  初期位置
        int wi = this.getWidth() ;
        int hi = this.getHeight() ;

        int alphaLeft = 0;
	    int alphaRight = 0;
	    float sw_px = 0;
	  	//  標準
      	if( mnSwitchStatus == POS_SWITCH_LEFT){
      		alphaLeft = 0;
      		alphaRight = 255;
      	}else if( mnSwitchStatus == POS_SWITCH_RIGHT){
      		// The right resting spot is the view width minus the knob width, so the knob's right
      		// edge meets the view's right edge.
      		sw_px = wi - switchBmp.getWidth() ;
      		alphaLeft = 255;
      		alphaRight = 0;
      	}
      
	    //  ON or OFF領域サイズのアルファ値割出(スイッチの位置のみ移動)
	    if( m_action == ACTION_MOVE && move_rating != 0){
	    	sw_px += move_rating ;
	    	// The fade amount is the drag distance measured against the knob's travel: at width
	    	// 100 with a 40 px knob, a 30 px drag gives 255*30/60 = 127, so the track fading in
	    	// gets 127 and the other gets 128.
	    	int rate = (int)Math.max(0,Math.min(255,(255.0f*Math.abs(move_rating)/(wi - switchBmp.getWidth()))));
	    	if( mnSwitchStatus == POS_SWITCH_LEFT ){
	    		alphaLeft = rate;
	    		alphaRight = 255 - rate;
	    	}else{
	    		alphaLeft = 255 - rate;
	    		alphaRight = rate;
	    	}
	    }

	    // ON領域用
	    Paint paint = new Paint();
	    // The subtraction and the division are done in int before the float cast, so an odd
	    // leftover loses its half pixel.
	    float px = (float)((wi - backOnBmp.getWidth()) / 2);
	    float py = (float)((hi - backOnBmp.getHeight()) / 2);
	    paint.setAlpha(alphaLeft);
	    canvas.drawBitmap(backOnBmp, px ,py , paint);	    	
	
	    // OFF領域用
	    px = (float)((wi - backOffBmp.getWidth()) / 2);
	    py = (float)((hi - backOffBmp.getHeight()) / 2);
	    paint.setAlpha(alphaRight);
	    canvas.drawBitmap(backOffBmp, px ,py , paint);	    	
	    
	    // スライドスイッチ用
	    sw_px = Math.max(0,Math.min(wi - switchBmp.getWidth(), sw_px));	// はみ出す可能性あるからクリップ。
	    float sw_py = (float)((hi - switchBmp.getHeight()) / 2);
	    canvas.drawBitmap(switchBmp, sw_px, sw_py, null);
    }
	float scrDPI(float val){
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics dm = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(dm);
	    return dm.scaledDensity * val ;
	}
	@Override
	public void setOnClickListener(View.OnClickListener ionClickListener) {
		monClickListener = ionClickListener;
	}
	/**
	 * Sets the state with no range check and no listener call; any value other than the two
	 * constants leaves both tracks transparent and the knob at the left.
	 */
	public void setSwitch(int inSwitchStatus) {
	    mnSwitchStatus = inSwitchStatus ;
	    invalidate();
	}
	public int getSwitch() {
	    return mnSwitchStatus;
	}
}
