/*
 * Draws a camera release control made of a background image and one or two switch images, and
 * turns touches on it into press, release and drag events for the hosting Context. setMode picks
 * the images and switch centers for a layout and button kind, setRecording swaps the movie switch
 * images, and onDraw paints from that state plus the current drag offset. onTouchEvent hit-tests
 * through checkPosition, keeps each switch's pressed state in nSw1Status and nSw2Status, and
 * reports changes through notify_ReleaseButton on the Context. In double mode switch 1 can be
 * dragged onto switch 2; check_sw1_in_sw2 detects the crossing and recalcSw1 limits where it is
 * drawn.
 */
package jp.co.fenrovex.ic.eos.eosremote;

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

public class CaptureReleaseButton extends View {
	
    /**
     * Recording state; only Button_Movie mode reads it, to choose start or stop images for switch
     * 2.
     */
    public final static int Recording_Off		= 0;
    public final static int Recording_On		= 1;
	
	/**
	 * Button kinds; only Button_Double shows switch 1, every other kind draws switch 2 alone.
	 */
	public final static int Button_Single		= 0;
	public final static int Button_Double		= 1;
	public final static int Button_Movie		= 2;
	public final static int Button_Bulbing		= 3;
    
    /**
     * Layouts; only Direct_VertWide has its own images and geometry, while Direct_Vert and
     * Direct_Horz both take the non-wide branches.
     */
    public final static int Direct_Vert 	 = 0;
    public final static int Direct_VertWide = 1;
    public final static int Direct_Horz 	 = 2;
    
    /**
     * Event kinds passed as idKind; MoveIn and MoveOut are sent only for switch 1 in double mode.
     */
    public final static int Action_Down		= 1000;
    public final static int Action_Up			= 1001;
    public final static int Action_MoveIn		= 1002;
    public final static int Action_MoveOut		= 1003;

    Context mContext;
    int mnButtonMode;
	int mnDirectMode;
	int mnRecording;
    int nBackResId, nSw1NormalResId, nSw1PushResId, nSw2NormalResId, nSw2PushResId;
	/**
	 * Switch centers in scaled pixels; mCenterSw1 stays at 0,0 outside double mode because setMode
	 * creates fresh Points on each call.
	 */
	Point mCenterSw1, mCenterSw2;
    /**
     * 0 released, 1 pressed; nSw1Status becomes 2 while switch 1 is dragged onto switch 2.
     */
    int nSw1Status, nSw2Status;
    /**
     * sx and sy hold where switch 1 was pressed, and dx and dy hold the drag offset from there;
     * all four are zeroed on release.
     */
    float sx, sy, dx, dy;

	public interface CaptureReleaseButtonI {
		/**
		 * idButton is 1 or 2 for the switch, and idKind is one of the Action_ constants.
		 */
		void notify_ReleaseButton(int idButton, int idKind);
	}
	
    public CaptureReleaseButton(Context context) {
        super(context);
        mContext = context;
        
        // Starts in the double vertical layout; setRecording changes no images here because the
        // mode is not Button_Movie.
        setMode(Direct_Vert, Button_Double, Recording_Off);
        setRecording(Recording_Off);
        nSw1Status = 0;
        nSw2Status = 0;
    }

	/**
	 * Resets every image id to the double vertical set first and then overwrites per mode, so ids
	 * from an earlier mode never carry over. inRecording is read only in Button_Movie mode; the
	 * other modes leave mnRecording unchanged.
	 */
	void setMode(int inDirectMode, int inButtonMode, int inRecording) {
		nBackResId		= R.drawable.sw_base;
		nSw1NormalResId = R.drawable.sw1_normal;
		nSw1PushResId	= R.drawable.sw1_on;
		nSw2NormalResId	= R.drawable.sw2_normal;
		nSw2PushResId	= R.drawable.sw2_on;
		mCenterSw1 = new Point();
		mCenterSw2 = new Point();
		
		mnDirectMode = inDirectMode;
		mnButtonMode = inButtonMode;
		
		if( mnButtonMode == Button_Single ) {
			if( mnDirectMode == Direct_VertWide ) {
				nBackResId		= R.drawable.sw_single_base_wide;
				nSw2NormalResId	= R.drawable.sw2_normal_wide;
				nSw2PushResId	= R.drawable.sw2_on_wide;
				mCenterSw2.set((int)MyUtilLib.scrDPI(42.666668f), (int)MyUtilLib.scrDPI(79f/2) );
			}
			else {
				nBackResId		= R.drawable.sw_single_base;
				nSw2NormalResId	= R.drawable.sw2_normal;
				nSw2PushResId	= R.drawable.sw2_on;
				mCenterSw2.set((int)MyUtilLib.scrDPI(43.666668f), (int)MyUtilLib.scrDPI(89f/2) );
			}
			// A zero id marks switch 1 as absent; the touch and draw code use switch 1 ids only in
			// double mode.
			nSw1NormalResId = 0;
			nSw1PushResId	= 0;
		}
		else if( mnButtonMode == Button_Movie ) {
			if( mnDirectMode == Direct_VertWide ) {
				nBackResId	= R.drawable.sw_single_base_wide;
				mCenterSw2.set((int)MyUtilLib.scrDPI(42.666668f), (int)MyUtilLib.scrDPI(79f/2) );
			}
			else {
				nBackResId	= R.drawable.sw_single_base;
				mCenterSw2.set((int)MyUtilLib.scrDPI(43.666668f), (int)MyUtilLib.scrDPI(89f/2) );
			}
			nSw1NormalResId = 0;
			nSw1PushResId	= 0;
			// Switch 2 images come from setRecording here, so they follow inRecording rather than
			// the defaults set above.
			setRecording( inRecording );
		}
		else if( mnButtonMode == Button_Double ) {
			if( mnDirectMode == Direct_VertWide ) {
				nBackResId		= R.drawable.sw_base_wide;
				nSw2NormalResId = R.drawable.sw2_normal_wide;
				nSw2PushResId	= R.drawable.sw2_on_wide;
				nSw1NormalResId = R.drawable.sw1_normal_wide;
				nSw1PushResId	= R.drawable.sw1_on_wide;
				mCenterSw2.set(MyUtilLib.scrDPI(86), (int)MyUtilLib.scrDPI(79f/2) );
				mCenterSw1.set(MyUtilLib.scrDPI(50/2), (int)MyUtilLib.scrDPI(111f/2) );
			}
			else {
				nBackResId		= R.drawable.sw_base;
				nSw2NormalResId = R.drawable.sw2_normal;
				nSw2PushResId	= R.drawable.sw2_on;
				nSw1NormalResId = R.drawable.sw1_normal;
				nSw1PushResId	= R.drawable.sw1_on;
				mCenterSw2.set((int)MyUtilLib.scrDPI(43.666668f), MyUtilLib.scrDPI(45) );
				mCenterSw1.set((int)MyUtilLib.scrDPI(43.666668f), (int)MyUtilLib.scrDPI(223f/2) );
			}
		}
		else if( mnButtonMode == Button_Bulbing ) {
			if( mnDirectMode == Direct_VertWide ) {
				nBackResId	= R.drawable.sw_single_base_wide;
				mCenterSw2.set((int)MyUtilLib.scrDPI(42.666668f), (int)MyUtilLib.scrDPI(79f/2) );
			}
			else {
				nBackResId	= R.drawable.sw_single_base;
				mCenterSw2.set((int)MyUtilLib.scrDPI(43.666668f), (int)MyUtilLib.scrDPI(89f/2) );
			}
			nSw2NormalResId	= R.drawable.rec_stop_normal;
			nSw2PushResId	= R.drawable.rec_stop_on;
		}
		invalidate();
	}
	
	void setRecording(int inRecording) {
		mnRecording = inRecording;
		if(mnButtonMode == Button_Movie) {
			if( mnRecording == Recording_Off ) {
				nSw2NormalResId	= R.drawable.rec_start_normal;
				nSw2PushResId	= R.drawable.rec_start_on;
			}
			else if(mnRecording == Recording_On){
				nSw2NormalResId	= R.drawable.rec_stop_normal;
				nSw2PushResId	= R.drawable.rec_stop_on;
			}
		}
		invalidate();
	}
	
	/**
	 * Hit-tests a point in view coordinates against the background image, returning -1 outside it,
	 * 1 on switch 1 and 2 on switch 2. In double mode the background is split in half: the left
	 * half is switch 1 in the wide layout and the lower half in the others. For a 100-pixel-wide
	 * wide background, px 30 gives 1 and px 70 gives 2. Other modes have only switch 2, so any
	 * point inside returns 2.
	 */
	int checkPosition(float px, float py) {
		if( mnButtonMode == Button_Double ) {
			Resources res = getContext().getResources();
			Bitmap bmpBack = BitmapFactory.decodeResource(res, nBackResId);

			if( (px<0) || (px>(bmpBack.getWidth())) || (py<0) || (py>(bmpBack.getHeight())) )
				return -1;
			
			if( mnDirectMode == Direct_VertWide ) {
				if( px < (bmpBack.getWidth()/2) )
					return 1;
				return 2;
			}
			else {
				if( py > (bmpBack.getHeight()/2) ) 
					return 1;
				return 2;
			}
		}
		else {
			Resources res = getContext().getResources();
			Bitmap bmpBack = BitmapFactory.decodeResource(res, nBackResId);
			
			if( (px<0) || (px>(bmpBack.getWidth())) || (py<0) || (py>(bmpBack.getHeight())) )
				return -1;
			return 2;
		}
	}

	/**
	 * Returns true for every event so the whole gesture keeps arriving here. Each notify casts
	 * mContext, so the Context must implement CaptureReleaseButtonI.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float px = event.getX();
		float py = event.getY();
		// pos comes from the first pointer; the secondary-pointer case hit-tests again with
		// pointer index 1.
		int pos = checkPosition(px, py);
		
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (pos==-1)
				break;

			if( pos==2 ) {
				nSw2Status = 1;
				((CaptureReleaseButtonI) mContext).notify_ReleaseButton(2, Action_Down);
			}
			// The stored press point is what later moves measure the drag of switch 1 from.
			if( pos==1 ) {
				sx = px;
				sy = py;
				dx = 0;
				dy = 0;
				nSw1Status = 1;
				((CaptureReleaseButtonI) mContext).notify_ReleaseButton(1, Action_Down);
			}
			invalidate();
			break;

		// Cancel is handled like lifting the finger, so a pressed switch still gets Action_Up.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if( nSw2Status != 0 ) {
				nSw2Status = 0;
				invalidate();
				((CaptureReleaseButtonI) mContext).notify_ReleaseButton(2, Action_Up);
			}
			if( nSw1Status != 0 ) {
				nSw1Status = 0;
				sx = 0;
				sy = 0;
				dx = 0;
				dy = 0;
				invalidate();
				((CaptureReleaseButtonI) mContext).notify_ReleaseButton(1, Action_Up);
			}
			break;

		// Only switch 1 reacts to moves, and dx and dy are remeasured from the press point on each
		// move.
		case MotionEvent.ACTION_MOVE:
			if( nSw1Status != 0 ) {
				dx = px - sx;
				dy = py - sy;
				invalidate();
				
				if( mnButtonMode == Button_Double ) {
					int check = check_sw1_in_sw2(dx, dy);
					// Checking the old status makes MoveIn and MoveOut fire once per crossing, not
					// on every move.
					if((check==2)&&(nSw1Status==1)) {
						nSw1Status = 2;
						((CaptureReleaseButtonI) mContext).notify_ReleaseButton(1, Action_MoveIn);
					}
					if( (check==1)&&(nSw1Status==2) ) {
						nSw1Status = 1;
						((CaptureReleaseButtonI) mContext).notify_ReleaseButton(1, Action_MoveOut);
					}
				}
			}
			break;
			
		// A second finger on switch 2 counts only while switch 1 is held and not yet dragged onto
		// it.
		case MotionEvent.ACTION_POINTER_DOWN:
			pos = checkPosition(event.getX(1), event.getY(1));
			if( pos==-1 ) break;
			
			if( pos==2 ) {
				if( nSw1Status == 1 ) {
					nSw2Status = 1;
					invalidate();
					((CaptureReleaseButtonI) mContext).notify_ReleaseButton(2, Action_Down);
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Does nothing unless switch 1 is down; pointer id 0 is taken as the switch 1 finger,
			// and any other id releases switch 2.
			if( nSw1Status != 0 ) {
				int id2 = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				if( id2 == 0 ) {
					if( nSw1Status != 0 ) {
						nSw1Status = 0;
						sx = 0;
						sy = 0;
						dx = 0;
						dy = 0;
						invalidate();
						((CaptureReleaseButtonI) mContext).notify_ReleaseButton(1, Action_Up);
					}
				}
				else {
					if( nSw2Status != 0 ) {
						nSw2Status = 0;
						invalidate();
						((CaptureReleaseButtonI) mContext).notify_ReleaseButton(2, Action_Up);
					}
				}
			}
			break;
		}
		return true;
	}

	// 2: sw1 dragged onto sw2, 1: sw1 outside sw2, 0: not in double-button mode
	int check_sw1_in_sw2(float fx, float fy) {
		// In the wide layout it returns 2 once switch 1's left edge passes switch 2's left edge.
		// In the other layouts it returns 2 once switch 1's bottom edge rises above switch 2's
		// bottom edge. Half sizes use integer division.
		if( mnButtonMode == Button_Double ) {
			Resources res = getContext().getResources();
			Bitmap bmpReleaseSw1 = BitmapFactory.decodeResource(res, nSw1NormalResId);
			Bitmap bmpReleaseSw2 = BitmapFactory.decodeResource(res, nSw2NormalResId);
			
			if( mnDirectMode == Direct_VertWide ) {
				if( fx > ( mCenterSw2.x-mCenterSw1.x-bmpReleaseSw2.getWidth()/2+bmpReleaseSw1.getWidth()/2 ) )
					return 2;
				return 1;
			}
			else {
				if( fy < ( mCenterSw2.y-mCenterSw1.y+bmpReleaseSw2.getHeight()/2-bmpReleaseSw1.getHeight()/2 ) )
					return 2;
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Shifts switch 1's drawing rectangle by the drag, in double mode only, and clamps the stored
	 * dx or dy so switch 1 never passes switch 2's center. In the wide layout it slides along the
	 * line between the centers: with ax 60 and ay -16, dx 30 moves it by 30 and -8.
	 */
	void recalcSw1(Rect rc) {
		if( mnButtonMode == Button_Double ) {
			if( mnDirectMode == Direct_VertWide ) {
				int ax = mCenterSw2.x - mCenterSw1.x;
				int ay = mCenterSw2.y - mCenterSw1.y;
				// Only rightward drags move it; a leftward drag leaves switch 1 in place.
				if( dx > 0 ) {
					if( dx > ax ) dx = ax;
					rc.offset( (int)dx, (int)(dx * ay/ax) );
				}
			}
			else {
				// Moves straight up, and only while pressed; negative dy is upward, limited to the
				// negative center distance.
				if( (nSw1Status!=0) && (dy<0) ) {
					if( dy < (mCenterSw2.y - mCenterSw1.y) ) dy = mCenterSw2.y - mCenterSw1.y;
					rc.offset(0, (int)dy );
				}
			}
		}
	}
	
    /**
     * Paints back to front: the background at the origin, then switch 1 in double mode, then
     * switch 2. Each switch is drawn at natural size, centered on its point, using the pushed
     * image when its status is nonzero.
     */
    @Override
    public void onDraw(Canvas canvas) {
    	canvas.drawColor(Color.argb(0, 0xf, 0x0, 0x0));
        
    	Rect srcRect, dstRect;
    	srcRect = new Rect();
    	dstRect = new Rect();

    	Resources res = getContext().getResources();
    	Bitmap bmpReleaseBack = BitmapFactory.decodeResource(res, nBackResId);
    	if( bmpReleaseBack != null ) {
			srcRect.set(0, 0, bmpReleaseBack.getWidth(), bmpReleaseBack.getHeight());
			dstRect.set(0, 0, bmpReleaseBack.getWidth(), bmpReleaseBack.getHeight());
	    	canvas.drawBitmap(bmpReleaseBack, srcRect, dstRect, null);
    	}

    	if( mnButtonMode == Button_Double ) {
    		
    		Bitmap bmpReleaseSw1 = BitmapFactory.decodeResource(res, nSw1NormalResId);
    		if( nSw1Status != 0 ) bmpReleaseSw1 = BitmapFactory.decodeResource(res, nSw1PushResId);
    		
    		if( bmpReleaseSw1 != null ) {
    			srcRect.set(0, 0, bmpReleaseSw1.getWidth(), bmpReleaseSw1.getHeight());
    			dstRect.set(0, 0, bmpReleaseSw1.getWidth(), bmpReleaseSw1.getHeight());
    			dstRect.offset(mCenterSw1.x-bmpReleaseSw1.getWidth()/2, mCenterSw1.y-bmpReleaseSw1.getHeight()/2);
    			// Applies the drag after centering; this may also clamp dx or dy as a side effect.
    			recalcSw1(dstRect);
    	    	canvas.drawBitmap(bmpReleaseSw1, srcRect, dstRect, null);
    		}
    	}
    	
    	Bitmap bmpReleaseSw2 = BitmapFactory.decodeResource(res, nSw2NormalResId);
    	if( nSw2Status != 0 ) bmpReleaseSw2 = BitmapFactory.decodeResource(res, nSw2PushResId);
    	
    	if( bmpReleaseSw2 != null ) {
			srcRect.set(0, 0, bmpReleaseSw2.getWidth(), bmpReleaseSw2.getHeight());
			dstRect.set(0, 0, bmpReleaseSw2.getWidth(), bmpReleaseSw2.getHeight());
			dstRect.offset(mCenterSw2.x-bmpReleaseSw2.getWidth()/2, mCenterSw2.y-bmpReleaseSw2.getHeight()/2);
	    	canvas.drawBitmap(bmpReleaseSw2, srcRect, dstRect, null);
    	}
    }	
    
    /**
     * Returns the current background's width, or 0 if it cannot be decoded.
     */
    int getBackWidth() {
    	Resources res = getContext().getResources();
    	Bitmap bmpReleaseBack = BitmapFactory.decodeResource(res, nBackResId);
    	if( bmpReleaseBack == null ) return 0;
    	return bmpReleaseBack.getWidth();
    }
    
    /**
     * Unlike getBackWidth, picks the image from the modes: every non-wide layout measures sw_base,
     * and the wide layout measures the wide base for its button kind.
     */
    int getBackHeight() {
    	int nID = R.drawable.sw_base;
    	if( mnDirectMode == Direct_VertWide ) {
    		if( mnButtonMode == Button_Single )
    			nID = R.drawable.sw_single_base_wide;
    		else if( (mnButtonMode == Button_Movie) || (mnButtonMode == Button_Bulbing) )
    			nID = R.drawable.sw_single_base_wide;
    		else if( mnButtonMode == Button_Double )
    			nID = R.drawable.sw_base_wide;
    	}
    	
    	Resources res = getContext().getResources();
    	Bitmap bmpReleaseBack = BitmapFactory.decodeResource(res, nID);
    	if( bmpReleaseBack == null ) return 0;
    	
    	return bmpReleaseBack.getHeight();
    }
    
    int getButtonMode() {
    	return mnButtonMode;
    }
}
