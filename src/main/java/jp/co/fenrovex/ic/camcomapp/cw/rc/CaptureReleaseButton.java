/*
 * A custom View that draws a camera release control from bitmap resources and turns touches into
 * button events sent to its Context, which must implement ICaptureReleaseButton or the casts
 * throw. setMode picks the images and button centres for a direction and a button mode, and onDraw
 * and the hit tests read them back. In double mode SW1 is pressed first and can be dragged toward
 * SW2: recalcSw1 moves its image along the drag, and check_sw1_in_sw2 decides when it counts as
 * inside SW2. A second finger can also press SW2 while SW1 is held. Single and bulb modes show
 * only SW2.
 */
package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import jp.co.fenrovex.ic.eos.eosremote.ForDC_MyUtilLib;

public class CaptureReleaseButton extends View {
	
	/**
	 * Only Direct_VertWide is tested anywhere below; any other direction value takes the vertical
	 * layout.
	 */
	public static final int Direct_Vert = 0;
	public static final int Direct_VertWide = 1;
	public static final int Direct_Horz = 2;
	
	/**
	 * Only Button_Double draws SW1 and enables dragging; the other modes hit-test the whole
	 * background as SW2.
	 */
	public static final int Button_Single = 0;		// 1SW
	public static final int Button_Double = 1;		// 2SW
	public static final int Button_Bulbing = 3;
	
	public static final int Recording_Disable = 0;
	
	/**
	 * Passed as nMode to notify_ReleaseButton together with switch id 1 or 2; MoveIn and MoveOut
	 * are sent only for SW1 in double mode, each on a change of nSw1Status.
	 */
	public static final int Action_Down		= 1000;
	public static final int Action_Up			= 1001;
	public static final int Action_MoveIn	= 1002;
	public static final int Action_MoveOut	= 1003;
	
	private Context mContext;

	/**
	 * Every setMode call resets these and chooses them again; single mode sets both SW1 ids to 0.
	 */
	private int nBackResId;				// base
	private int nSw1NormalResId;	// sw1_normal
	private int nSw1PushResId;		// sw1_pushed
	private int nSw2NormalResId;	// sw2_normal
	private int nSw2PushResId;		// sw2_pushed

	/**
	 * Button centres in view pixels; mCenterSw1 stays at (0,0) unless double mode is set.
	 */
	private Point mCenterSw1;
	private Point mCenterSw2;
	
	/**
	 * State 2 is entered only when a drag reaches SW2, and any non-zero state draws the pushed
	 * image.
	 */
	private int nSw1Status;	//	0-none,1-down,2-move
	private int nSw2Status;	//	0-none,1-down

	/**
	 * Start point of the SW1 touch and the drag offset from it; recalcSw1 clamps the offset while
	 * drawing.
	 */
	private float mfSx, mfSy;
	private float mfDx, mfDy;
	
	private int mnDirectMode = Direct_Vert;
	private int mnButtonMode = Button_Single;

	/**
	 * nSwID is 1 or 2 and nMode one of the Action_ constants.
	 */
	public static interface ICaptureReleaseButton {
		void notify_ReleaseButton(int nSwID, int nMode);
	}

	public CaptureReleaseButton(Context context) {
		super(context);

		mContext = context;

		// A new view starts in vertical double mode.
		setMode(Direct_Vert, Button_Double);
		
		nSw1Status = 0;
		nSw2Status = 0;
	}

	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.argb(0,15,0,0));
		
		Rect rcSrc = new Rect();
		Rect rcDest = new Rect();
		
		Resources res = getContext().getResources();
		Bitmap bmp = null;
		
		// background
		Bitmap bmpReleaseBack = BitmapFactory.decodeResource(res, nBackResId);
		if (bmpReleaseBack != null)
		{
			// The background is drawn at its natural size from the view's top-left corner; nothing
			// is scaled.
			rcSrc.set(0, 0, bmpReleaseBack.getWidth(), bmpReleaseBack.getHeight());
			rcDest.set(0, 0, bmpReleaseBack.getWidth(), bmpReleaseBack.getHeight());
			canvas.drawBitmap(bmpReleaseBack, rcSrc, rcDest, null);
		}

		// SW1 is drawn before SW2, so SW2 lies on top where they overlap.
		if (mnButtonMode == Button_Double) {
			bmp = BitmapFactory.decodeResource(res, nSw1NormalResId);
			if (this.nSw1Status != 0)
				bmp = BitmapFactory.decodeResource(res, nSw1PushResId);

			// SW1Draw
			if (bmp != null)
			{
				rcSrc.set(0, 0, bmp.getWidth(), bmp.getHeight());
				rcDest.set(0, 0, bmp.getWidth(), bmp.getHeight());
				// Centres the bitmap on mCenterSw1, e.g. a 40×40 image at centre (44,112) gets its
				// top-left at (24,92), before recalcSw1 adds the drag offset.
				rcDest.offset(mCenterSw1.x - bmp.getWidth() / 2, mCenterSw1.y - bmp.getHeight() / 2);
				recalcSw1(rcDest);
				canvas.drawBitmap(bmp, rcSrc, rcDest, null);
			}
		}

		bmp = BitmapFactory.decodeResource(res, nSw2NormalResId);
		if (this.nSw2Status != 0)
			bmp = BitmapFactory.decodeResource(res, nSw2PushResId);

		// SW2Draw
		if (bmp != null)
		{
			rcSrc.set(0, 0, bmp.getWidth(), bmp.getHeight());
			rcDest.set(0, 0, bmp.getWidth(), bmp.getHeight());
			// SW2 never follows the drag; it is always centred on mCenterSw2.
			rcDest.offset(mCenterSw2.x - bmp.getWidth() / 2, mCenterSw2.y - bmp.getHeight() / 2);
			canvas.drawBitmap(bmp, rcSrc, rcDest, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float sx, sy;
		int nButton;
	
		sx = event.getX();
		sy = event.getY();
		
		// Tested at the first pointer's position; the second-pointer case below tests pointer
		// index 1 again.
		nButton = checkPosition(sx, sy);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {
			// -1 means outside the background; such touches are ignored and no redraw is
			// requested.
			if( nButton != -1 ){
				if( nButton == 2 ){
					this.nSw2Status = 1;
					((ICaptureReleaseButton)mContext).notify_ReleaseButton(2, Action_Down);
				}

				if( nButton == 1 ){
					// Recording the start point lets the move case measure the drag as an offset
					// from where SW1 was pressed.
					mfSx = sx;
					mfSy = sy;
					mfDx = 0;
					mfDy = 0;
					this.nSw1Status = 1;
					((ICaptureReleaseButton)mContext).notify_ReleaseButton(1, Action_Down);
				}

				invalidate();
			}
		}break;

		case MotionEvent.ACTION_UP:
		// This case shares the release handling with ACTION_UP: any held switch is released, SW2
		// reported before SW1.
		case 0x00000003:
		{
			if( nSw2Status != 0 ){
				nSw2Status = 0;
				invalidate();
				((ICaptureReleaseButton)mContext).notify_ReleaseButton(2, Action_Up);
			}
			
			if( nSw1Status != 0 ){
				nSw1Status = 0;
				mfSx = 0;
				mfSy = 0;
				mfDx = 0;
				mfDy = 0;
				invalidate();
				((ICaptureReleaseButton)mContext).notify_ReleaseButton(1, Action_Up);
			}
		}break;
	
		case MotionEvent.ACTION_MOVE: {
			if( this.nSw1Status != 0 ){
				// check_sw1_in_sw2 sees the unclamped offset, since recalcSw1 clamps it only
				// later, during onDraw.
				mfDx = sx - mfSx;
				mfDy = sy - mfSy;
				invalidate();
				
				if (mnButtonMode == Button_Double) {
					int nIn = check_sw1_in_sw2(mfDx, mfDy);
				
					// Status goes 1→2 on entering and 2→1 on leaving, so each crossing of the
					// boundary sends one event however many moves follow.
					if( nIn == 2 && nSw1Status == 1 ){
						nSw1Status = 2;
						((ICaptureReleaseButton)mContext).notify_ReleaseButton(1, Action_MoveIn);
					}

					if( nIn == 1 && nSw1Status == 2 ){
						nSw1Status = 1;
						((ICaptureReleaseButton)mContext).notify_ReleaseButton(1, Action_MoveOut);
					}
				}
			}
		}break;

		case 0x00000005:
		{
			// SW2 goes down only while SW1 is held and not yet dragged into SW2 (status 1).
			nButton = checkPosition(event.getX(1),event.getY(1));
			if (nButton != -1)
			{
				if (nButton == 2 && this.nSw1Status == 1){
					this.nSw2Status = 1;
					invalidate();
					((ICaptureReleaseButton)mContext).notify_ReleaseButton(2, Action_Down);
				}
			}
			
		}break;

		case 0x00000006:
		{
			if( nSw1Status != 0 ){
				// Takes bits 8 to 15 of the action; index 0 releases SW1 and any other index
				// releases SW2, and only while SW1 is held.
				int pointerIndex = (event.getAction() & 0x0000ff00) >> 8;
				
				if( pointerIndex == 0 ){
					if( nSw1Status != 0 ){
						nSw1Status = 0;
						mfSx = 0;
						mfSy = 0;
						mfDx = 0;
						mfDy = 0;
						invalidate();
						((ICaptureReleaseButton)mContext).notify_ReleaseButton(1, Action_Up);
					}
				}
				else {
					if( nSw2Status != 0 ){
						nSw2Status = 0;
						invalidate();
						((ICaptureReleaseButton)mContext).notify_ReleaseButton(2, Action_Up);
					}
				}
			}
		}break;

		}
		
		// Returning true for every action, including touches outside the buttons, keeps this view
		// receiving the rest of the gesture.
		return true;
	}

	public void setMode(int inDirectMode, int inButtonMode) {

		// Every id gets a default first, so each branch below overrides only what differs; Bulbing
		// keeps the default SW1 ids but never draws them.
		nBackResId = R.drawable.sw_base;
		nSw1NormalResId = R.drawable.sw1_normal;
		nSw1PushResId = R.drawable.sw1_on;
		nSw2NormalResId = R.drawable.sw2_normal;
		nSw2PushResId = R.drawable.sw2_on;

		mCenterSw1 = new Point();
		mCenterSw2 = new Point();

		mnDirectMode = inDirectMode;
		mnButtonMode = inButtonMode;

		if (mnButtonMode == Button_Single) {
			// 1SW
			if (mnDirectMode == Direct_VertWide) {
				nBackResId = R.drawable.sw_single_base_wide;
				nSw2NormalResId = R.drawable.sw2_normal_wide;
				nSw2PushResId = R.drawable.sw2_on_wide;
				// Centres pass through scrDPI and are cast to int, dropping any fraction.
				mCenterSw2.set((int)ForDC_MyUtilLib.scrDPI(42.6666666667f), (int)ForDC_MyUtilLib.scrDPI(39.5f));
			}
			else {
				nBackResId = R.drawable.sw_single_base;
				nSw2NormalResId = R.drawable.sw2_normal;
				nSw2PushResId = R.drawable.sw2_on;
				mCenterSw2.set((int)ForDC_MyUtilLib.scrDPI(43.6666666667f), (int)ForDC_MyUtilLib.scrDPI(44.5f));
			}
			nSw1NormalResId = 0;
			nSw1PushResId = 0;

		} else if (mnButtonMode == Button_Double) {
			// 2SW
			if (mnDirectMode == Direct_VertWide) {
				nBackResId = R.drawable.sw_base_wide;
				nSw2NormalResId = R.drawable.sw2_normal_wide;
				nSw2PushResId = R.drawable.sw2_on_wide;

				nSw1NormalResId = R.drawable.sw1_normal_wide;
				nSw1PushResId = R.drawable.sw1_on_wide;
				mCenterSw2.set(ForDC_MyUtilLib.scrDPI(86), (int)ForDC_MyUtilLib.scrDPI(39.5f));
				mCenterSw1.set(ForDC_MyUtilLib.scrDPI(25), (int)ForDC_MyUtilLib.scrDPI(55.5f));
			} else {
				nBackResId = R.drawable.sw_base;
				nSw2NormalResId = R.drawable.sw2_normal;
				nSw2PushResId = R.drawable.sw2_on;

				nSw1NormalResId = R.drawable.sw1_normal;
				nSw1PushResId = R.drawable.sw1_on;
				mCenterSw2.set((int)ForDC_MyUtilLib.scrDPI(43.6666666667f), ForDC_MyUtilLib.scrDPI(45));
				mCenterSw1.set((int)ForDC_MyUtilLib.scrDPI(43.6666666667f), (int)ForDC_MyUtilLib.scrDPI(111.5f));
			}
		} else if (mnButtonMode == Button_Bulbing) {
			if (mnDirectMode == Direct_VertWide) {
				nBackResId = R.drawable.sw_single_base_wide;
				mCenterSw2.set((int)ForDC_MyUtilLib.scrDPI(42.6666666667f), (int)ForDC_MyUtilLib.scrDPI(39.5f));
			}
			else {
				nBackResId = R.drawable.sw_single_base;
				mCenterSw2.set((int)ForDC_MyUtilLib.scrDPI(43.6666666667f), (int)ForDC_MyUtilLib.scrDPI(44.5f));
			}
			// Bulb mode uses the rec_stop images for SW2 in both directions.
			nSw2NormalResId = R.drawable.rec_stop_normal;
			nSw2PushResId = R.drawable.rec_stop_on;
		}

		// Redraws with the new images; checkPosition and recalcSw1 read the same fields on the
		// next touch.
		invalidate();
	}
	
	/**
	 * Decodes the current background only to measure it; returns 0 if decoding yields null.
	 */
	public int getBackWidth(){
		int nWidth = 0;
		
		Resources res = getContext().getResources();
		Bitmap bmpReleaseBack = BitmapFactory.decodeResource(res, nBackResId);
		if(bmpReleaseBack != null){
			nWidth = bmpReleaseBack.getWidth();
		}
		
		return nWidth;
	}
	
	public int getBackHeight(){
		int nHeight = 0;
		// Picks the id from the modes, not from nBackResId; outside Direct_VertWide this is always
		// sw_base, whatever the button mode.
		int nID = R.drawable.sw_base;

		if (mnDirectMode == Direct_VertWide) {
			if (mnButtonMode == Button_Single) {
				nID = R.drawable.sw_single_base_wide;
			} else if (mnButtonMode == Button_Bulbing) {
				nID = R.drawable.sw_single_base_wide;
			} else if (mnButtonMode == Button_Double) {
				nID = R.drawable.sw_base_wide;
			}
		}
		
		Resources res = getContext().getResources();
		Bitmap bmpReleaseBack = BitmapFactory.decodeResource(res, nID);
		if(bmpReleaseBack != null){
			nHeight = bmpReleaseBack.getHeight();
		}
		
		return nHeight;
	}


	private int checkPosition(float px, float py) {

		// Returns 1 for SW1, 2 for SW2 and -1 outside the background bitmap. In vertical double
		// mode the lower half is SW1, so on a 100×200 base (50,150) gives 1 and (50,80) gives 2.
		// In VertWide the left half is SW1. Other modes return 2 anywhere inside.
		int nButton = 2;

		if (mnButtonMode == Button_Double) {

			// BK
			Resources res = getContext().getResources();
			Bitmap bmpBack = BitmapFactory.decodeResource(res, nBackResId);

			if (px < 0 || px > bmpBack.getWidth() || py < 0 || py > bmpBack.getHeight()) {
				nButton = -1;
			} else {
				if (mnDirectMode == Direct_VertWide) {
					if (px < bmpBack.getWidth()/2) {
						nButton = 1;
					}
				} else {
					if (py > bmpBack.getHeight() / 2) {
						nButton = 1;
					}
				}
			}
		} else {

			// BK
			Resources res = getContext().getResources();
			Bitmap bmpBack = BitmapFactory.decodeResource(res, nBackResId);

			if (px < 0 || px > bmpBack.getWidth() || py < 0 || py > bmpBack.getHeight()) {
				nButton = -1;
			}
			else {
				if (py > bmpBack.getHeight()) {
					nButton = -1;
				}
			}
		}

		return nButton;
	}

	/**
	 * Returns 2 when a drag of (px,py) from the press point puts SW1 inside SW2, 1 when it does
	 * not, and 0 outside double mode. Vertically the limit is the centre gap plus half SW2's
	 * height minus half SW1's: centres 66 px apart with heights 60 and 40 give -66+30-20 = -56, so
	 * a dy of -60 is inside and -50 is not. VertWide applies the same rule on x.
	 */
	private int check_sw1_in_sw2(float px, float py) {

		int inSw2 = 0;

		if (mnButtonMode == Button_Double) {
			Resources res = getContext().getResources();
			Bitmap bmpReleaseSw1 = BitmapFactory.decodeResource(res, nSw1NormalResId);
			Bitmap bmpReleaseSw2 = BitmapFactory.decodeResource(res, nSw2NormalResId);

			if (mnDirectMode == Direct_VertWide) {
				if (px > (mCenterSw2.x - mCenterSw1.x) - bmpReleaseSw2.getWidth() / 2 + bmpReleaseSw1.getWidth() / 2) {
					inSw2 = 2;
				}
				else {
					inSw2 = 1;
				}
			} else {
				if (py < (mCenterSw2.y - mCenterSw1.y) + bmpReleaseSw2.getHeight() / 2 - bmpReleaseSw1.getHeight() / 2) {
					inSw2 = 2;
				}
				else {
					inSw2 = 1;
				}
			}
		}

		return inSw2;
	}

	/**
	 * Shifts SW1's draw rectangle by the drag and clamps mfDx or mfDy in place so it stops at
	 * SW2's centre. In VertWide only rightward drags move it, sliding along the line between the
	 * centres: with ax 60, ay -15 and a drag of 30 the offset is (30,-7). Vertically only upward
	 * drags while pressed move it, straight up.
	 */
	private void recalcSw1(Rect rc) {

		if (mnButtonMode == Button_Double) {
			int ax, ay;

			if (mnDirectMode == Direct_VertWide) {
				ax = mCenterSw2.x - mCenterSw1.x;
				ay = mCenterSw2.y - mCenterSw1.y;
				if (mfDx > 0) {
					if (mfDx > ax) {
						mfDx = ax;
					}

					rc.offset((int) (mfDx), (int) (mfDx * ay / ax));
				}
			} else {
				if (nSw1Status != 0 && mfDy < 0) {
					if (mfDy < mCenterSw2.y - mCenterSw1.y) {
						mfDy = mCenterSw2.y - mCenterSw1.y;
					}

					rc.offset(0, (int) (mfDy));
				}
			}
		}
	}

}
