package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;
import java.util.List;

import jp.co.fenrovex.ic.camcomapp.cw.rc.aesdk_util.EOSPropUtil;
import jp.co.fenrovex.ic.eos.eosremote.ForDC_MyUtilLib;

public abstract class CaptureActivity extends Activity implements EOSEventListener, PictureViewSlideView.IPictureViewSlideView, CaptureReleaseButton.ICaptureReleaseButton
{

	/**
	 * Auto focus mode
	 */
	public enum AutoFocusMode {

		/**
		 * AF Mode : no setting
		 */
		AF_MODE_NONE,

		/**
		 * AF Mode : Focus
		 */
		AF_MODE_AUTO_FOCUS,
	}



	/*************************
	 *  LivePreviewSurface
	 */
	// LiveView surface with its touch input handling
	private class LivePreviewSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable {
		private RectF mrcCoordinate;
		private Bitmap mBitmap;
		private RectF mrcDrawImage;
		private int mnZoom;
		// Touch Begin
		private MyMathVector baseVector;
		private EventRrcord[] aEventRrcord;
		private volatile int mnMotionEventCount;
		private int mnMode;
		private int first;
		private int second;
		private float startX;
		private float startY;
		private float mDrawAngleAdd;
		// Touch End

		PictureViewSlideView.IPictureViewSlideView mListener;
		// zoom rect information
		private Rect mrcZoomRect;
		// clip rect information
		private Rect mrcClipRect;


		private class EventRrcord{
			float x;
			float y;
			long time;
			
			private EventRrcord(float ix , float iy , long iTime){
				set(ix , iy , iTime);
			}
			
			public void set(float ix , float iy , long iTime){
				x = ix;
				y = iy;
				time = iTime;
			}
			
			float getX(){ return x; }
			float getY(){ return y;}
			long getEventTime(){ return time; }
			
			boolean isNear(EventRrcord src , float dist , long nearTime){
				if(Math.abs(src.getX() - getX()) > dist) return false;
				if(Math.abs(src.getY() - getY()) > dist) return false;
				if(Math.abs(src.getEventTime() - getEventTime()) > nearTime) return false;
				return true;
			}
		}

		/**
		 * Maps a touch to live view coordinates. Returns (-1, -1) when the preview is hidden,
		 * there is no bitmap, or the touch falls outside the drawn image; the tap runnables check
		 * for -1 before notifying. The result is always clamped to [0, width-1] by [0, height-1]
		 * of the surface.
		 */
		PointF eventToImagePoint(MotionEvent event) {
			PointF retPoint = new PointF(-1, -1);
			
			if(CaptureActivity.this.mnDispLivePreview.intValue() == 1 && mBitmap != null){					
				float xx =(1.0f * (event.getX() - mrcDrawImage.left))/mrcDrawImage.width();
				float yy = (1.0f * (event.getY() - mrcDrawImage.top))/mrcDrawImage.height();
				
				// The range is half-open, so a touch exactly on the right or bottom edge of the
				// drawn image counts as outside.
				if(0<= xx && xx < 1 && 0 <= yy && yy < 1){
					
					// At 90 degrees the axes swap and y is flipped, so a normalized touch at (0.2,
					// 0.7) becomes (0.7, 0.8).
					if(CaptureActivity.this.mLivePreviewAngle == 90){
						float tt = xx;
						xx = yy;
						yy = tt;
						
						yy = 1.0f - yy;
						
					}else if(CaptureActivity.this.mLivePreviewAngle == 180){
						// At 180 degrees both axes flip, so (0.2, 0.7) becomes (0.8, 0.3).
						xx = 1.0f - xx;
						yy = 1.0f - yy;
					}else if(CaptureActivity.this.mLivePreviewAngle == 270){
						// At 270 degrees the axes swap and x is flipped, so (0.2, 0.7) becomes
						// (0.3, 0.2).
						float tt = xx;
						xx = yy;
						yy = tt;
						
						xx = 1.0f - xx;
					}
					
					
					
					if(mrcZoomRect != null && mrcClipRect != null){
						
						float clipWidth = mrcClipRect.width();
						float clipHeight = mrcClipRect.height();
						
						xx *= clipWidth;
						yy *= clipHeight;
						
						
					}else{ 
						xx *= mrcCoordinate.width();
						yy *= mrcCoordinate.height();
					}
					
					EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
					EOSProperty evfAfModeProperty = eosCam.getEvfAfMode();
					 
					int nEvfAfModeProperty;
					// get evfAFMode value
					if ( evfAfModeProperty == null) {
						nEvfAfModeProperty =  0;
					}
					else {
						nEvfAfModeProperty = EOSPropUtil.getData_asInt(evfAfModeProperty, 0);
					}
		

					EOSCamera.EOSCameraType typeOfCamera = EOSCore.getInstance().getConnectedCamera().getTypeOfCamera();
					
					// AF modes 2 and 3 and DC cameras take the point as is
					if( (nEvfAfModeProperty != 2) 
							&& (nEvfAfModeProperty != 3) 
							&& (typeOfCamera != EOSCamera.EOSCameraType.EOS_CAMERA_DC )
							&& (typeOfCamera != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML )
							){
						// Shifts the point back by half the zoom rect size, so the result refers
						// to the zoom rect's top-left corner rather than its centre.
						if(mrcZoomRect != null){
							xx -= mrcZoomRect.width()/2;
							yy -= mrcZoomRect.height()/2;
						}
						
					}
					
					if(mrcClipRect != null){
						xx += mrcClipRect.left;
						yy += mrcClipRect.top;
						
					}
					
					// Clamping runs after all offsets, so on a 640-wide surface any x past 639
					// becomes 639 and any negative x becomes 0.
					xx = Math.max(0, Math.min(mrcCoordinate.width() - 1, xx));
					
					yy = Math.max(0, Math.min(mrcCoordinate.height() - 1, yy));
					
					
					retPoint.set(xx  ,  yy );
				}
			}

			return retPoint;
		}
		
		/**
		 * Tracks taps with mnMotionEventCount: 0 is idle, 1 is pressed, 2 is one click released, 3
		 * is a second press near that click. A release counts as a click only at zoom 1, within
		 * scrDPI(8) and 300 ms of the press.
		 */
		void checkClickEvent(MotionEvent event){

			if(CaptureActivity.this.mnDispLivePreview.intValue() == 0 || mBitmap == null){
				return;
			}
			
			
			final PointF f_ImagePoint = eventToImagePoint(event);
			
			int nAction = (event.getAction() & MotionEvent.ACTION_MASK);
			switch(nAction){
			case MotionEvent.ACTION_DOWN:
				if(mnMotionEventCount == 0){
					aEventRrcord[0] = new EventRrcord(event.getX() , event.getY() , event.getEventTime());
					
					mnMotionEventCount = 1;
				}else if(mnMotionEventCount == 2){
					aEventRrcord[2] = new EventRrcord(event.getX() , event.getY() , event.getEventTime());
					// second press close to the first click: double click
					if(aEventRrcord[2].isNear(aEventRrcord[1] , ForDC_MyUtilLib.scrDPI(36) ,  300L)){
						mnMotionEventCount = 3;
					}else{
						mnMotionEventCount = 0;
					}
				}else{
					mnMotionEventCount = 0;
				}
				break;
			// A second finger cancels any click in progress.
			case MotionEvent.ACTION_POINTER_DOWN:
				mnMotionEventCount = 0;
				break;
			case MotionEvent.ACTION_UP:
				if(getZoom() == 1 && mnMotionEventCount == 1){
					aEventRrcord[1] = new EventRrcord(event.getX() , event.getY() , event.getEventTime());
					// release close to the press: click
					if(aEventRrcord[1].isNear(aEventRrcord[0] , ForDC_MyUtilLib.scrDPI(8) ,  300L)){
						mnMotionEventCount = 2;
					}else{
						mnMotionEventCount = 0;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_MOVE:
				break;
			}
			switch(mnMotionEventCount){
			case 2: // single touch
				// The single tap is held for 300 ms so that a second press can turn it into a
				// double tap. It is reported only if the state is still 2 when the runnable runs.
				// The point is the one taken from the release event.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mnMotionEventCount == 2){
							if(f_ImagePoint.x != -1 && f_ImagePoint.y != -1){
								mListener.notify_TouchEvent(1, f_ImagePoint);
							}
							mnMotionEventCount = 0;
						}else{
							mnMotionEventCount = 0;
						}
					}
				}, 300L );
				break;
			case 3: // double touch
				// The state resets right away, so the pending single tap runnable sees a value
				// other than 2 and drops its tap.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(f_ImagePoint.x != -1 && f_ImagePoint.y != -1){
							mListener.notify_TouchEvent(2, f_ImagePoint);
						}
					}
				}, 10);
				mnMotionEventCount = 0;
				break;
			}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				checkClickEvent(event);
				mnMode = 1;
				startX = event.getX();
				startY = event.getY();
				mDrawAngleAdd = 0;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				checkClickEvent(event);
				mnMode = 2;
				second = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				baseVector.set(startX, startY, event.getX(second), event.getY(second));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				checkClickEvent(event);
				mnMode = 0;
				if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP){
					int nIndex =  (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					if(nIndex == first){
						first = second;
						second = -1;
					}
					
					// After one of two pointers lifts, the rotation origin moves to the other one:
					// pointer 0 if index 1 lifted, otherwise pointer 1.
					startX = event.getX( (nIndex == 1 ) ? 0:1 );
					startY = event.getY( (nIndex == 1 ) ? 0:1 );
					
				}
				// a two finger rotation snaps the preview by 90 degrees
				if(mnDispLivePreview.intValue() == 1 && mBitmap != null){
					mLivePreviewAngle += (mDrawAngleAdd <-3)?-90:(mDrawAngleAdd > 3)?90:0;
					// Wraps the angle into 0 to 270, so 270 + 90 gives 0 and 0 - 90 gives 270.
					mLivePreviewAngle = (360 + mLivePreviewAngle)%360;
				}
				mDrawAngleAdd = 0;
				updateLivePreview();
				break;
			case MotionEvent.ACTION_MOVE:
				checkClickEvent(event);
				if (mnMode == 1) {
					startX = event.getX();
					startY = event.getY();
				} else if (mnMode == 2) {
					MyMathVector nowVector = new MyMathVector(startX, startY, event.getX(second), event.getY(second));
					mDrawAngleAdd = nowVector.getAngle(baseVector);
					updateLivePreview();
				}
				break;
			}
			return true;
		}

		int getZoom(){
			return mnZoom;
		}

		// SurfaceHolder.Callback
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// mrcCoordinate is only set here, so eventToImagePoint needs surfaceChanged to have
			// run first.
			mrcCoordinate = new RectF(0,0,width,height);
		}
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		// Runnable
		@Override
		public void run() {
		}

		// Constructor
		private LivePreviewSurface(Context context) {
			super(context);
			baseVector 		= new MyMathVector(0 , 0 , 0 , 0);
			// There are three slots: the first press, its release, and the second press. The -1
			// values are placeholders until a touch fills them.
			aEventRrcord	= new EventRrcord[]{
								new EventRrcord(-1 , -1 , -1),
								new EventRrcord(-1 , -1 , -1),
								new EventRrcord(-1 , -1 , -1),		
			};
			first = -1;
			second = -1;
		}
	}

	/**
	 * SetEvent wakes at most one thread that is already waiting. It records no flag, so a call
	 * made before WaitEvent does not release it. An interrupt ends the wait early.
	 */
	private class MyEvent{
		Object mLock;
		
		MyEvent(){
			mLock = new Object();
		}
		void WaitEvent(){
			synchronized(mLock){
				try {
					mLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		void SetEvent(){
			synchronized(mLock){
				mLock.notify();
			}
		}
	}
	
	int mLivePreviewAngle;
	Integer mnDispLivePreview;
	Integer mnDispThumbnaile;
	List<EOSItem> mEOSItemList;
	int mnSelectItemIndex;
	private Handler mHandler;
	private class ThumbnailGalleryAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mEOSItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mEOSItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call draws a fresh 48 dp bitmap, even when convertView is reused.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int nWidth = ForDC_MyUtilLib.scrDPI(48);
			int nHeight = nWidth;
			
			if(convertView == null){
				ImageView imageView = new ImageView(CaptureActivity.this);
				imageView.setLayoutParams(new Gallery.LayoutParams(nWidth, nHeight));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setBackgroundColor(Color.argb(208, 0, 0, 0));
				convertView = imageView;
			}
			
			// For a position outside the list, the view is returned without a new image.
			if(0 <= position && mEOSItemList.size() > position){
				
				EOSItem eosItem = mEOSItemList.get(position);
				Bitmap bmpThumb = eosItem2ThumbBitmap(eosItem);
				
				Bitmap bmpBack = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
				if(bmpBack != null){
					Canvas canvas = new Canvas(bmpBack);
					canvas.drawColor(Color.argb(0, 0, 0, 0));
					// The orange outline is drawn only when mnDispThumbnaile is 2 and this item is
					// the selected one.
					if(mnDispThumbnaile.intValue() == 2 && position == mnSelectItemIndex){
						
						// draw selected item surround.
						canvas.drawColor(Color.argb(0, 0, 0, 0));
						Paint paint = new Paint();
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(4);
						paint.setColor(Color.rgb(255,150,0));
						
						Rect rcBack = new Rect(0,0, nWidth, nHeight) ;
						canvas.drawRect(rcBack, paint);
					}
					if(bmpThumb != null){
					
						Matrix matrix = new Matrix();
						RectF rcBack = new RectF(0,0, nWidth, nHeight) ;
						// The 4 px stroke straddles the bitmap edge, leaving 2 px inside. The 2 px
						// inset keeps the thumbnail from covering that outline.
						rcBack.inset(2, 2);
						RectF rcBitmap = new RectF(0,0, bmpThumb.getWidth(), bmpThumb.getHeight());
						matrix.setRectToRect(rcBitmap, rcBack, Matrix.ScaleToFit.CENTER);
						canvas.drawBitmap(bmpThumb, matrix, null);
					}
					

					((ImageView)convertView).setImageBitmap(bmpBack);
				}
			}
			
			return convertView;
		}
		
	}
	
	private static class DATA4PropCtrl {
		public PropertyTable.e_UILayoutType m_sence;
		public int m_nPropID = 0;
		public int m_nAvailListType = 0;

		public int m_nViewType = 0;
		public int m_nResID4ViewCtrl = 0;
		public int m_nResID4ViewIcon = 0;

		/**
		 * Integer.MIN_VALUE marks that no selector page is set. setView and setBase always pass it
		 * together with zero selector resource IDs.
		 */
		public int m_nSelectorPage = Integer.MIN_VALUE;
		public int m_nResID4SelectorViewGroup = 0;
		public int m_nResID4SelectorTextBtnView = 0;
		public int m_nResID4SelectorImageBtnView = 0;

		public static DATA4PropCtrl setAll(
				PropertyTable.e_UILayoutType in_sence,
				int in_nPropID,
				int in_nAvailListType,

				int in_nViewType,
				int in_nResID4ViewCtrl,
				int in_nResID4ViewIcon,

				int in_nSelectorPage,
				int in_nResID4SelectorViewGroup,
				int in_nResID4SelectorTextBtnView,
				int in_nResID4SelectorImageBtnView) {

			DATA4PropCtrl propCtrl = new DATA4PropCtrl();
			propCtrl.m_sence = in_sence;
			propCtrl.m_nPropID = in_nPropID;
			propCtrl.m_nAvailListType = in_nAvailListType;

			propCtrl.m_nViewType = in_nViewType;
			propCtrl.m_nResID4ViewCtrl = in_nResID4ViewCtrl;
			propCtrl.m_nResID4ViewIcon = in_nResID4ViewIcon;

			propCtrl.m_nSelectorPage = in_nSelectorPage;
			propCtrl.m_nResID4SelectorViewGroup = in_nResID4SelectorViewGroup;
			propCtrl.m_nResID4SelectorTextBtnView = in_nResID4SelectorTextBtnView;
			propCtrl.m_nResID4SelectorImageBtnView = in_nResID4SelectorImageBtnView;

			return propCtrl;
		}

		public static DATA4PropCtrl setView(
				PropertyTable.e_UILayoutType in_sence,
				int in_nPropID,
				int in_nAvailListType,

				int in_nViewType,
				int in_nResID4ViewCtrl,
				int in_nResID4ViewIcon) {
			return setAll(in_sence, in_nPropID, in_nAvailListType,
					in_nViewType, in_nResID4ViewCtrl, in_nResID4ViewIcon,
					Integer.MIN_VALUE, 0, 0, 0);
		}

		public static DATA4PropCtrl setBase(
				PropertyTable.e_UILayoutType in_sence,
				int in_nPropID,
				int in_nAvailListType) {
			return setAll(in_sence, in_nPropID, in_nAvailListType,
					0, 0, 0,
					Integer.MIN_VALUE, 0, 0, 0);
		}

		public PropertyControl createPropertyControl() {

			PropertyControl propCtrl = new PropertyControl(this);

			return propCtrl;
		}
	}
}
