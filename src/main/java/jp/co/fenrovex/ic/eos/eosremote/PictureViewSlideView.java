/*
 * Shows a paged picture viewer on a SurfaceView: three slots hold the previous, current and next
 * pictures, and the current one can be dragged, flung, pinch-zoomed or double-tap-zoomed while its
 * neighbours slide in beside it. Touch handling in onTouchEvent and checkClickEvent edits the
 * current slot's matrix or starts Accell animations. A thread started in surfaceCreated loops over
 * run, advancing those animations, calling doDraw and, when a slide animation ends, rotating the
 * slots through execSlideView2. Bitmaps come from the listener: request_AllViewsImage asks for
 * them, and set_Image takes them back and finds the slot by picture index. Slot matrices, flags
 * and animators are shared by the UI and drawing threads and are mostly changed inside blocks
 * synchronized on the view.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PictureViewSlideView  extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	static final String TAG = "PictureViewSlideView";
	
	// definition of parameters
	final int MAX_VIEW = 3;
	/**
	 * Slot positions in mImageFL. Sliding swaps the slot objects rather than these numbers, so
	 * position 1 always holds whatever picture is currently selected.
	 */
	final private static int mPrevIndex = 0;
	final private static int mCurrentIndex = 1;
	final private static int mNextIndex = 2;
	/**
	 * Values for mnMode and mnResizeMode. run only applies animations while mnMode is MODE_NONE,
	 * which means no finger is down.
	 */
	final int MODE_NONE     = 0;
	final int MODE_SINGLE   = 1;
	final int MODE_DOUBLE   = 2;
	/**
	 * The pinch and correctMatrix limit is ten times the fitted default scale; a double tap zooms
	 * to twice the default scale, centred on the tap point.
	 */
	final float SCALE_MAX_RESIZE = 10;
	final float SCALE_DOUBLE_TUP = 2;
	
	/**
	 * Read during field initialisation, which runs after the SurfaceView super constructor, so
	 * getResources is already usable here.
	 */
	final int BACKGROUND_COLOR = getResources().getColor(R.color.CommonBackground);
	
	// variables
	int mnMode = MODE_NONE;
	/**
	 * Set to MODE_SINGLE on every ACTION_DOWN and to MODE_DOUBLE when a pinch starts with resizing
	 * enabled. It stays MODE_DOUBLE until the next down, and while it does, doDraw skips the edge
	 * pull-back and the neighbour pictures.
	 */
	int mnResizeMode = 0;
	/**
	 * Per-frame gaps filled by doDraw from getPictureSpace. The boxed Integer values unbox into
	 * float arithmetic when the neighbours are positioned.
	 */
	Integer mnSpaceL;
	Integer mnSpaceR;
	/**
	 * Gates pinch scaling. It is turned on at each ACTION_DOWN unless the current item is drawn as
	 * a creative-shot fan, and doDraw turns it off whenever a neighbour bitmap is on screen.
	 */
	Boolean mfEnableResize = false;
	
	/**
	 * Copy of the current slot's matrix from the last frame drawn. doDraw redraws only when the
	 * live matrix differs from it, and resetDrawCache nudges it so that the next comparison fails.
	 */
	Matrix mLastMatrix = new Matrix();
	
	/**
	 * Interface Listener of PictureViewSlideView
	**/
	public interface PictureViewSlideViewI
	{
		// touch event
		public static final int TOUCH_EV_SINGLETAP = 1;
		/**
		 * Event codes passed as the first argument of notify_TouchEvent. The PointF argument is
		 * null for every call made in this view.
		 */
		public static final int TOUCH_EV_DOUBLETAP = 2;
		public static final int TOUCH_EV_FLICK   = 3;
		public static final int TOUCH_EV_DOWN    = 4;
		public static final int TOUCH_EV_UP      = 5;

		/**
		 * request_AllViewsImage asks for IMAGE_TYPE_BIG for the current slot and IMAGE_TYPE_SMALL
		 * for the two neighbours.
		 */
		public static final int IMAGE_TYPE_SMALL = 0;
		public static final int IMAGE_TYPE_BIG   = 1;
		
		// offset used to map negative image indexes to creative shot children
		public static final int INDEX_OFFSET_FOR_CHILDREN = 2;
		
		/**
		 * Request an image of the given type
		**/
		void request(int nImageIndex, int nImageType);
		
		/**
		 * Get Creative Shot Child Bitmap.
		**/
		Bitmap getCreativeShotChildBmp(int nImageIndex,int nSeq);
		
		/**
		 * Check Creative Shot Index
		**/
		boolean isCreativeShotItem(int nImageIndex);
		
		/**
		 * Get number of Child
		**/
		int getCreativeShotChildnum(int nImageIndex);
		
		/**
		 * Called after each slide
		**/
		void notify_SlideView();
		
		/**
		 * TouchEvent Listener 
		 */
		void notify_TouchEvent(int nEvent, PointF ptTap);
	};
	
	/**
	 * Receives image requests and gesture notifications. The constructor falls back to casting the
	 * Context when no listener is passed, so that context must then implement the interface.
	 */
	PictureViewSlideViewI mListener = null;
	
	/**
	 * Position and timestamp of one touch, kept to tell a tap, a double tap, a fling and a drag
	 * apart.
	 */
	private class EventRrcord
	{
		long time;
		float x, y;
		private  EventRrcord(float ix, float iy, long iTime)
		{
			set(ix, iy, iTime);
		}
		public void set(float ix, float iy, long iTime)
		{
			 x = ix;
			 y = iy;
			 time = iTime;
		}
		float getX()	{ return x; }
		float getY()	{ return y; }
		long getEventTime()	{ return time; }
		/**
		 * Bounds are inclusive on every axis. For example, with dist 12 and nearTime 200, points
		 * 10 px apart and 150 ms apart are near, while points 13 px apart are not.
		 */
		boolean isNear(EventRrcord src, float dist, long nearTime)
		{
			if (Math.abs(src.getX() - getX()) > dist)		return false;
			if (Math.abs(src.getY() - getY()) > dist)		return false;
			if (Math.abs(src.getEventTime() - getEventTime()) > nearTime)		return false;
			return true;
		}
	};
	final int SWIPE_ANM_DURATION = 1000;
	final int FLICK_ANM_DURATION = 500;
	/**
	 * Slot 0 holds the first down, slot 1 the first up and slot 2 the second down of a possible
	 * double tap.
	 */
	private EventRrcord[] aEventRrcord = new EventRrcord[3];
	/**
	 * Gesture state: 0 idle, 1 after a first down, 2 after a tap-sized up, 3 after a double tap, 4
	 * for slide back and 5 for slide next. States 3 to 5 are acted on and reset at the end of
	 * checkClickEvent.
	 */
	private volatile int mnMotionEventCount = 0;
	/**
	 * Whether a slide toward the previous or the next picture is allowed. These flags also tell
	 * doDraw which horizontal edges may overshoot without being pulled back.
	 */
	Boolean mfEnableSlideBack = false;
	Boolean mfEnableSlideNext = false;
	
	/**
	 * ImageFrame Layout
	 */
	private class MyImageFrameLayout
	{
		/**
		 * Index of the image held by this layout
		 */
		private int mImageIndex = 0;
		/**
		 * A null bitmap means the slot is still loading. When misSupportedItem is false, a
		 * question-mark icon is drawn instead of the picture.
		 */
		Bitmap mBitmap;
		Boolean misSupportedItem = true;
		//constructor function
		public MyImageFrameLayout(Context context)
		{		
			// matrix is the live transform that gestures edit, defMatrix is the fit-to-border
			// placement, and mDrawMatrix is the current matrix after doDraw's edge pull-back.
			matrix = new Matrix();
			defMatrix = new Matrix();
			mDrawMatrix = new Matrix();
		}
		
		/**
		 * Get/Set ImageFrameLayout index of mine
		 */
		public int get_ImageIndex()
		{
			return mImageIndex;
		}
		public void set_ImageIndex(int i_nImageIndex)
		{
			mImageIndex = i_nImageIndex;
		}
		
		/**
		 * Show Progress bar
		 */
		public void show_Progress(boolean i_fShow)
		{
		}
		
		
		/**
		 * Get current display image region
		 */
		public void get_CurrentImgRect(RectF o_CurrentRect)
		{
			get_CurrentImgRect(matrix, o_CurrentRect);
		}
		public void get_DefaultImgRect(RectF o_CurrentRect)
		{
			get_CurrentImgRect(defMatrix, o_CurrentRect);
		}
		public void get_startTouchImgRect(RectF o_startRect)
		{
			get_CurrentImgRect(mStartMatrix, o_startRect);
		}
		/**
		 * Maps the bitmap bounds through the given matrix. With no bitmap, the border size is used
		 * instead, so an empty slot still has a rectangle for neighbour spacing and for placing
		 * the question icon.
		 */
		private void get_CurrentImgRect(Matrix in_Mx, RectF o_CurrentRect)
		{
			RectF rcSrc = new RectF();
			if (mBitmap != null)
			{
				rcSrc.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			}
			else
			{
				rcSrc.set(0, 0, mBorderRect.width(), mBorderRect.height());
			}
			/** 
			 * original source matrix rect,change dst rect  
			 */
			in_Mx.mapRect(o_CurrentRect, rcSrc);
		}		
		/** 
		 * Check in the case of Bitmap,set True.
		 */
		public boolean is_setBitmap()
		{
			boolean fRet = false;
			if (mBitmap != null)
			{
				fRet = true;
			}
			return fRet;
		}
		void setImageBitmap(Bitmap bmp)
		{
			mBitmap = bmp;
		}
		
		/**
		 * Get Default Matrix information about Bitmap Image
		 */
		public void  getDefaultMatrix(Matrix retMatrix)
		{
			// Fits the bitmap, or the border size when there is none, centred inside mBorderRect.
			// For example, a 4000x3000 bitmap in a 1080x1600 border at the origin gets scale
			// min(0.27, 0.533) = 0.27, so it becomes 1080x810 with its top at 395.
			RectF src = new RectF(0, 0, mBorderRect.width(), mBorderRect.height());
			if (mBitmap != null)
			{
				src.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			}
			retMatrix.setRectToRect(src, mBorderRect, Matrix.ScaleToFit.CENTER);
		}
		public void initDefaultMatrix()
		{
			Matrix tmpMatrix = new Matrix();
			getDefaultMatrix(tmpMatrix);
			defMatrix.set(tmpMatrix);
		}
		
		/**
		 * Initial Display Position
		 */
		public void  init_Matrix()
		{
			// The default must be rebuilt before it is copied, so that a new bitmap or border size
			// is used.
			initDefaultMatrix();
			matrix.set(defMatrix);
		}
		/**
		 * Image Position Matrix Holder
		 */
		private Matrix matrix = null;
		private Matrix defMatrix = null;
		private Matrix mDrawMatrix = null;
		
		
		/**
		 * Set  extraction image region
		 */
		public void replace_Matrix(RectF i_destRC, RectF i_startTouchRC)
		{
			// Both target rectangles are squared first, so the new bitmap fits centred in a square
			// whose side is the longer side of the old on-screen rectangle. correctMatrix then
			// clamps the result. This needs mBitmap to be set already, as set_Image does before
			// calling it.
			RectF srcRC = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			RectF tmpRect = new RectF(i_destRC);
			squareRect(tmpRect);
			matrix.setRectToRect(srcRC, tmpRect, Matrix.ScaleToFit.CENTER);
			correctMatrix(matrix);
			tmpRect.set(i_startTouchRC);
			squareRect(tmpRect);
			mStartMatrix.setRectToRect(srcRC, tmpRect, Matrix.ScaleToFit.CENTER);
			correctMatrix(mStartMatrix);
		}
		
		/**
		 * Clear the image and reset the matrix
		 */
		public void init_View()
		{
			setImageBitmap(null);
			matrix.reset();
		}
		/**
		 * Puts the slot back at its fitted default placement, whatever the direction value.
		 */
		public void reset_HorizonPosition(int i_nDirection)
		{
			matrix.set(defMatrix);
		}
		/**
		 * Leaves a matrix alone when it is below the default scale, so that shrunk images can
		 * animate back. Otherwise it caps the scale at SCALE_MAX_RESIZE times the default, then
		 * centres any axis smaller than the border and, on a larger axis, pulls a gap-leaving edge
		 * flush with the border. Width uses <= and height uses <, so an exactly border-high image
		 * takes the edge-clamp branch.
		 */
		void correctMatrix(Matrix matrix)
		{
		/**
		 * Lower limit magnification factor
		 */
		float def = get(defMatrix, Matrix.MSCALE_X);
		float now = get(matrix, Matrix.MSCALE_X);
		if (now < def)	return;
			
		/**
		 * Upper limit magnification factor check
		*/
		if (now > SCALE_MAX_RESIZE*def)
			{
				// postScale about the origin also scales the translation; the explicit set calls
				// that follow pin both scale entries to exactly the cap.
				float scale = SCALE_MAX_RESIZE*def / now;
				matrix.postScale(scale, scale);
				set(matrix, Matrix.MSCALE_X, SCALE_MAX_RESIZE*def);
				set(matrix, Matrix.MSCALE_Y, SCALE_MAX_RESIZE*def);
			}
			RectF tmpRect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			
			/**
			 * Gets the current position correspond to the original image.
			*/
			matrix.mapRect(tmpRect);
			float now_x = tmpRect.left;
			float now_y = tmpRect.top;
			float eop_x = tmpRect.left;
			float eop_y = tmpRect.top;
			// Example: a rectangle 800 wide in a border from 0 to 1000 gets the target left (1000
			// - 800) / 2 = 100.
			if (tmpRect.width() <= mBorderRect.width())
			{
				if (tmpRect.left != mBorderRect.left + (mBorderRect.width() - tmpRect.width()) / 2)
				{
					eop_x = mBorderRect.left + (mBorderRect.width() - tmpRect.width()) / 2;
				}
			}
			else
			{
				// Example: with a 1000-wide border and a 1500-wide image whose left is at 50, the
				// left is snapped to 0. If instead its right ends at 900, the left moves by 100 so
				// the right edge meets 1000.
				if (tmpRect.left > mBorderRect.left)
				{
					eop_x = mBorderRect.left;
				}
				if (tmpRect.right < mBorderRect.right)
				{
					eop_x = tmpRect.left + (mBorderRect.right - tmpRect.right);
				}
			}
			if (tmpRect.height() < mBorderRect.height())
			{
				if (tmpRect.top != mBorderRect.top + (mBorderRect.height() - tmpRect.height()) / 2)
				{
					eop_y = mBorderRect.top + (mBorderRect.height() - tmpRect.height()) / 2;
				}
			}
			else
			{
				if (tmpRect.top > mBorderRect.top)
				{
					eop_y = mBorderRect.top;
				}
				if (tmpRect.bottom < mBorderRect.bottom)
				{
					eop_y = tmpRect.top + (mBorderRect.bottom - tmpRect.bottom);
				}
			}
			// Turns the wanted rectangle left and top into matrix translation values: target minus
			// current rectangle position, plus the current translation.
			eop_x = eop_x - now_x + get(matrix, Matrix.MTRANS_X);
			now_x = get(matrix, Matrix.MTRANS_X);
			eop_y = eop_y - now_y + get(matrix, Matrix.MTRANS_Y);
			now_y = get(matrix, Matrix.MTRANS_Y);
			float[] af = new float[9];
			matrix.getValues(af);
			// Only changed translation entries are written back; scale and skew stay as they were.
			if (eop_x - now_x != 0)
			{
				af[Matrix.MTRANS_X] = eop_x;
			}
			if (eop_y - now_y != 0)
			{
				af[Matrix.MTRANS_Y] = eop_y;
			}
			matrix.setValues(af);
		}
	}
	
	
	/**
	 * ImageFrame Layout
	 */
	MyImageFrameLayout[] mImageFL;
	
	
	/**
	 * CreativeShot ImageFrame Layout
	 */
	MyImageFrameLayout[] mChildFL;//Child[x]
	
	
	/**
	 * Base image region to be displayed
	 */
	RectF mBorderRect = new RectF();
	/**
	 * Insets subtracted from the view bounds by updateBorderRect to make mBorderRect.
	 */
	RectF mMarginRect = new RectF(0, 0, 0, 0);
	
	
	
	/**
	 * Image matrix at touch start
	 */
	private Matrix mStartMatrix = new Matrix();
	
	/**
	 * Start Touch Position Coordinates
	 */
	private float startX;
	/**
	 * startX, startY and startTime are replaced on every single-finger move, so each move is
	 * applied as an increment from the previous event.
	 */
	private float startY;
	
	/**
	 * Touch reference time and speed
	 */
	long startTime;
	/**
	 * Last drag speed in pixels per millisecond. checkClickEvent uses it to detect a fling, and
	 * ACTION_UP uses it to project where the image should glide to.
	 */
	float speedX = 0;
	float speedY = 0;
	/**
	 * Pivot for double-tap zoom: the down point, or the latest pinch midpoint.
	 */
	private PointF mResizeCenter = new PointF();
	/**
	 * Finger spacing when the pinch began. Pinch scale is the current spacing divided by this
	 * value.
	 */
	private float startDistance;
	/**
	 * Draw Process Container
	 */
	Handler mHandler;
	/**
	 * Draw Thread Process
	 */
	private Thread mMainThread;
	private SurfaceHolder mSurfaceHolder;
	private ProgressBar mProgress;
	Bitmap mbmpQuestion;
	Bitmap mbmpCreativeChild;
	/**
	 * Volatile so that the drawing thread sees surfaceDestroyed clearing it and leaves its loop.
	 */
	private volatile Boolean mfThreadLoop;
	Context mMyContext;
	/**
	 * No of Image
	 */
	int mMaxPage;
	
	
	
	
	/**
	 * Animation utility function
	 */
	Accell mAccellX = new Accell();
	/**
	 * Position animators that run consumes: X and Y drive the current slot's translation and Scale
	 * drives its scale entries.
	 */
	Accell mAccellY = new Accell();
	Accell mAccellScale = new Accell();
	
	/**
	 *  A flag that indicates whether the Creativeshot.
	 */
	private boolean isCreativeShotInternalSingle = false;
	
	/**
	 * Child slots for creative-shot thumbnails. The angle and offset tables are indexed by child
	 * position minus one, because the drawing loops stop before position 0.
	 */
	private final int MAX_CHILDREN = 6;
	/**
	 * Per-position rotation in degrees. Child counts are capped to this array's length before
	 * drawing.
	 */
	private final int[] mCreativeShotSingleAngle;
	private float[][] mCreativeShotSingleOffset;
	
	/**
	 * Pixel sizes from getDimension, already converted for the screen density.
	 */
	private final float CREATIVE_SHOT_IMAGE_SIZE;
	private final float CREATIVE_SHOT_MAIN_SCALE;
	private final float CREATIVE_SHOT_1_X_OFFSET;
	private final float CREATIVE_SHOT_1_Y_OFFSET;
	private final float CREATIVE_SHOT_2_X_OFFSET;
	private final float CREATIVE_SHOT_2_Y_OFFSET;
	private final float CREATIVE_SHOT_3_X_OFFSET;
	private final float CREATIVE_SHOT_3_Y_OFFSET;
	private final float CREATIVE_SHOT_4_X_OFFSET;
	private final float CREATIVE_SHOT_4_Y_OFFSET;
	private final float CREATIVE_SHOT_5_X_OFFSET;
	private final float CREATIVE_SHOT_5_Y_OFFSET;
	
	
	/**
	 * Check: use Touchmotion 
	 */
	private boolean mIsTouchMotion = false;
	/**
	 * Whether a slide animation is running
	 */
	boolean mfDuringAnimation = false;
	/**
	 * Direction of the slide in progress. run passes it to execSlideView2 once the X animation
	 * stops.
	 */
	int mnDirection = 0;
	final int SLIDE_BACK = 0;
	final int SLIDE_NEXT = 1;
	
	
	
	//constructor function
	public PictureViewSlideView(Context context, PictureViewSlideViewI listener, AttributeSet attrs, int defStyle)
	{
		// The style passed to the super constructor is always 0. A non-zero defStyle only switches
		// on isCreativeShotInternalSingle, which draws creative-shot items as plain pictures and
		// allows zoom on them.
		super(context, attrs, 0);

		if (defStyle != 0){
			isCreativeShotInternalSingle = true;
		}
		
		mCreativeShotSingleAngle = getResources().getIntArray(R.array.creative_single_angle);
		
		// Row 0 holds x offsets and row 1 holds y offsets, for child positions 1 to 5.
		mCreativeShotSingleOffset = new float[2][MAX_CHILDREN-1];
		
		CREATIVE_SHOT_IMAGE_SIZE = getResources().getDimension(R.dimen.ptpCreativeShotImageSize);
		CREATIVE_SHOT_1_X_OFFSET = getResources().getDimension(R.dimen.ptpCreativeShot_1_xoffset);
		CREATIVE_SHOT_1_Y_OFFSET = getResources().getDimension(R.dimen.ptpCreativeShot_1_yoffset);
		CREATIVE_SHOT_2_X_OFFSET = getResources().getDimension(R.dimen.ptpCreativeShot_2_xoffset);
		CREATIVE_SHOT_2_Y_OFFSET = getResources().getDimension(R.dimen.ptpCreativeShot_2_yoffset);
		CREATIVE_SHOT_3_X_OFFSET = getResources().getDimension(R.dimen.ptpCreativeShot_3_xoffset);
		CREATIVE_SHOT_3_Y_OFFSET = getResources().getDimension(R.dimen.ptpCreativeShot_3_yoffset);
		CREATIVE_SHOT_4_X_OFFSET = getResources().getDimension(R.dimen.ptpCreativeShot_4_xoffset);
		CREATIVE_SHOT_4_Y_OFFSET = getResources().getDimension(R.dimen.ptpCreativeShot_4_yoffset);
		CREATIVE_SHOT_5_X_OFFSET = getResources().getDimension(R.dimen.ptpCreativeShot_5_xoffset);
		CREATIVE_SHOT_5_Y_OFFSET = getResources().getDimension(R.dimen.ptpCreativeShot_5_yoffset);

		
		mCreativeShotSingleOffset[0][0] = CREATIVE_SHOT_1_X_OFFSET;
		mCreativeShotSingleOffset[1][0] = CREATIVE_SHOT_1_Y_OFFSET;
		mCreativeShotSingleOffset[0][1] = CREATIVE_SHOT_2_X_OFFSET;
		mCreativeShotSingleOffset[1][1] = CREATIVE_SHOT_2_Y_OFFSET;
		mCreativeShotSingleOffset[0][2] = CREATIVE_SHOT_3_X_OFFSET;
		mCreativeShotSingleOffset[1][2] = CREATIVE_SHOT_3_Y_OFFSET;
		mCreativeShotSingleOffset[0][3] = CREATIVE_SHOT_4_X_OFFSET;
		mCreativeShotSingleOffset[1][3] = CREATIVE_SHOT_4_Y_OFFSET;
		mCreativeShotSingleOffset[0][4] = CREATIVE_SHOT_5_X_OFFSET;
		mCreativeShotSingleOffset[1][4] = CREATIVE_SHOT_5_Y_OFFSET;
		
		// Read through TypedValue.getFloat, so the resource must hold a raw float value.
		TypedValue tepeVal = new TypedValue();
		getResources().getValue(R.dimen.mainScale, tepeVal, true);
		CREATIVE_SHOT_MAIN_SCALE = tepeVal.getFloat();
		
		
		mMyContext = context;
		/**
		 * Initialize Listener
		 */
		mListener = (listener != null) ? listener : (PictureViewSlideViewI)context;
		// Created on the constructing thread. The drawing thread posts progress-bar visibility
		// changes and notify_SlideView through it, so that they run on that thread instead.
		mHandler = new Handler();
		
		/**
		 * Initialize Surface Holder
		 */
		mSurfaceHolder = this.getHolder();
		// Registering the callback makes the drawing thread's lifetime follow the surface: it
		// starts in surfaceCreated and stops in surfaceDestroyed.
		this.getHolder().addCallback(this);
		mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
		
		/**
		 * Initialize Image Frame Layout
		 */
		mImageFL = new MyImageFrameLayout[MAX_VIEW];
		for (int i=0; i<MAX_VIEW; i++)
		{
			mImageFL[i] = new MyImageFrameLayout(context);
		}
		
		/**
		 * Initialize Child Image Frame Layout
		 */
		mChildFL = new MyImageFrameLayout[MAX_CHILDREN];
		for (int i=0; i<MAX_CHILDREN; i++)
		{
			mChildFL[i] = new MyImageFrameLayout(context);
		}

		/**
		 * Initialize Contents
		 */
		Resources r = getResources();
		mbmpQuestion = BitmapFactory.decodeResource(r, R.drawable.item_question );
		mbmpCreativeChild = BitmapFactory.decodeResource(r, R.drawable.acwcm_18b);
		mProgress = new ProgressBar(context);
		// The context is cast to Activity so the spinner can be laid over the content view,
		// centred. A non-Activity context fails this cast.
		Activity activity = (Activity)context;
		
		if (activity != null){
			FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			fp.gravity = Gravity.CENTER;
			activity.addContentView(mProgress, fp);
		}
		
		mProgress.setVisibility(INVISIBLE);
	}
	
	/**
	 * Check: Return whether use Touch Motion
	 */
	public boolean isTouchMotion(){
		return mIsTouchMotion;
	}
	
	/**
	 * Check: Call Thread's Process, Animation Process of PictureView Slideview
	 */
	public void run()
	{
		// Each pass applies any running animation to the current slot (only while no finger is
		// down), draws if the matrix changed, finishes a completed slide, then sleeps for 1 ms.
		while (mfThreadLoop)
		{
			if (mnMode == MODE_NONE &&
					(mAccellX.isEnabled() || mAccellY.isEnabled() || mAccellScale.isEnabled()))
			{
				synchronized(this)
				{
					float px = get(mImageFL[mCurrentIndex].matrix, Matrix.MTRANS_X);
					float py = get(mImageFL[mCurrentIndex].matrix, Matrix.MTRANS_Y);
					if (mAccellX.isEnabled())		px = mAccellX.get_position();
					if (mAccellY.isEnabled())		py = mAccellY.get_position();
					// Translating by the difference sets an absolute translation while keeping the
					// current scale.
					mImageFL[mCurrentIndex].matrix.postTranslate(px - get(mImageFL[mCurrentIndex].matrix, Matrix.MTRANS_X)
															   , py - get(mImageFL[mCurrentIndex].matrix, Matrix.MTRANS_Y));
					if (mAccellScale.isEnabled())
					{
						float[] af = new float[9];
						mImageFL[mCurrentIndex].matrix.getValues(af);
						// Scale is written straight into the matrix values, not applied around a
						// pivot, so the translation entries stay as they were.
						af[Matrix.MSCALE_X] = mAccellScale.get_position();
						af[Matrix.MSCALE_Y] = mAccellScale.get_position();
						mImageFL[mCurrentIndex].matrix.setValues(af);
					}
				}
			}
		
			doDraw();
			
			// A slide has ended once mAccellX stops. The click records are wiped, the other
			// animators stopped, the slots rotated and the slide flags recomputed, all under the
			// same lock that touch handling uses.
			if (mfDuringAnimation && !mAccellX.isEnabled())
			{
				synchronized(this)
				{
					aEventRrcord[0] = new EventRrcord(0, 0, 0);
					aEventRrcord[1] = new EventRrcord(0, 0, 0);
					aEventRrcord[2] = new EventRrcord(0, 0, 0);
            
					mAccellY.forceFinished();
					mAccellScale.forceFinished();
	            
					execSlideView2(mnDirection, 0);
	            
					mfDuringAnimation = false;
	            
					// Example: with 5 pages and index 3 now selected, back is allowed (3 > 0) and
					// next is allowed (3 < 4).
					mfEnableSlideBack = get_SelectImageIndex() > 0;
					mfEnableSlideNext = get_SelectImageIndex() < mMaxPage-1;
				}
			}
			
			/**
			 * Redraw Waiting Processes
			 */
			try
			{
				// The 1 ms sleep keeps the loop from spinning without pause; an interrupt is
				// ignored, and the loop still ends only through mfThreadLoop.
				Thread.sleep(1);
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Get the space between the current picture and its neighbour (0: left, otherwise right)
	 */
	int getPictureSpace(int lr)
	{
		// Gap between two adjacent pictures: a fixed amount from scrDPI(64), plus the empty border
		// space to the right of the left picture and to the left of the right picture. For lr 0
		// the pair is previous and current; otherwise it is current and next.
		int space = MyUtilLib.scrDPI(64);
		RectF tmpRectL = new RectF();
		RectF tmpRectR = new RectF();
		if (lr == 0)
		{
			mImageFL[mPrevIndex].get_DefaultImgRect(tmpRectL);
			mImageFL[mCurrentIndex].get_DefaultImgRect(tmpRectR);
		}
		else
		{
			mImageFL[mCurrentIndex].get_DefaultImgRect(tmpRectL);
			mImageFL[mNextIndex].get_DefaultImgRect(tmpRectR);
		}
		// The float margins are added with +=, so each one is truncated to int. Example: if
		// scrDPI(64) gave 100, a left picture ending 40 short of the border and a right one
		// starting 60 inside it give 200.
		space += mBorderRect.right - tmpRectL.right;
		space += tmpRectR.left - mBorderRect.left;
		return space;
	}
	
	
	/**
	 * Check: Get Border Space
	 */
	int getBorderSpace(int lr)
	{
		// The fixed gap plus the current picture's empty margin on one side (0 for left, otherwise
		// right). execSlideView uses it to move the picture fully out of view.
		int space = MyUtilLib.scrDPI(64);
		RectF tmpRect = new RectF();
		mImageFL[mCurrentIndex].get_DefaultImgRect(tmpRect);
		if (lr == 0)
		{
			space += tmpRect.left - mBorderRect.left;
		}
		else
		{
			space += mBorderRect.right - tmpRect.right;
		}
		return space;
	}
	
	
	/**
	 * Check: get EdgeSpace
	 * @param lr
	 * @return
	 */
	int getEdgeSpace(int lr)
	{
		// Like getBorderSpace but without the fixed gap: only the current picture's fitted margin
		// on the chosen side.
		int space = 0;
		RectF tmpRect = new RectF();
		mImageFL[mCurrentIndex].get_DefaultImgRect(tmpRect);
		if (lr == 0)
		{
			space += tmpRect.left - mBorderRect.left;
		}
		else
		{
			space += mBorderRect.right - tmpRect.right;
		}
		return space;
	}

	
	/**
	 * Check : initiate Start thread
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// A new thread is started for each surface creation. surfaceDestroyed joins it before the
		// next one can start.
		mfThreadLoop = true;
		mMainThread = new Thread(this);
		mMainThread.start();
	}

	/**
	 * change Surface
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int weight, int height)
	{
		// Uses getWidth and getHeight through updateBorderRect rather than the size arguments,
		// refits all three slots to the new border, and forces a redraw.
		updateBorderRect();
		mImageFL[mPrevIndex].init_Matrix();
		mImageFL[mCurrentIndex].init_Matrix();
		mImageFL[mNextIndex].init_Matrix();
		resetDrawCache();
	}
	
	/**
	 * close End the thread
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Clearing the flag and then joining ensures no doDraw runs after the surface is gone.
		mfThreadLoop = false;
		try
		{
			mMainThread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		mMainThread = null;
	}

	private void resetDrawCache()
	{	
		// Rotating the cached matrix by one degree makes it unequal to any matrix the slots hold,
		// so the next doDraw pass repaints.
		mLastMatrix.postRotate(1.0f);
	}
	
	/**
	 * Draw a bitmap transformed by the matrix
	 */
	void drawBitampWithMatrix(Canvas canvas, Bitmap bitmap, Matrix matrix)
	{
		// Missing or recycled bitmaps are skipped, so empty slots can be passed in directly.
		if (bitmap == null)	return;
		if (bitmap.isRecycled())	return;
		// restoreToCount undoes the concat, so later draws on the same canvas are not transformed.
		int count = canvas.getSaveCount();
		canvas.save();
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setAntiAlias(true);
		// Bounds equal to the bitmap's pixel size let the matrix map bitmap pixels straight to the
		// screen.
		drawable.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
		canvas.concat(matrix);
		drawable.draw(canvas);
		canvas.restoreToCount(count);
	}

	private Matrix getCreativeShotMatrix(RectF rectImage, Bitmap bmp, float xOffset){
		// Fan size is the base dimension times the main scale, cut to 40% on non-tablets and to a
		// further 80% in landscape. Example: base 500 with scale 1 on a phone in landscape gives
		// 500 × 0.4 × 0.8 = 160.
		float targetSize = CREATIVE_SHOT_IMAGE_SIZE * CREATIVE_SHOT_MAIN_SCALE;
		if(!MyUtilLib.isTabletDevice()){
			targetSize = targetSize * 0.4f;
		}
		
		
		WindowManager wm = (WindowManager)(mMyContext.getSystemService(Context.WINDOW_SERVICE));
		Display display = wm.getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		boolean isLandscape = false;
		if(displayWidth>displayHeight){
			isLandscape = true;
		}
		
		if(isLandscape){
			targetSize = targetSize * 0.8f;
		}
				
		Matrix matrix = null;
		
		if (bmp != null)
		{	
			float tmpBmpWidth = bmp.getWidth();
			float tmpBmpHeight = bmp.getHeight();
			float imgScale = 1;
			
			// The longer side is fitted to targetSize; a square bitmap gets 85% of it. Example:
			// 400x300 with target 160 gives scale 0.4, so it is drawn at 160x120.
			if(tmpBmpWidth > tmpBmpHeight){
				imgScale = targetSize/tmpBmpWidth;
			}else if(tmpBmpWidth<tmpBmpHeight){
				imgScale = targetSize/tmpBmpHeight;
			}else{
				imgScale = targetSize/tmpBmpHeight * 0.85f;
			}
			matrix = new Matrix();
			matrix.postScale(imgScale, imgScale);
			
			// Centres the scaled bitmap on the rectangle's centre, then shifts it by xOffset so it
			// follows a neighbour that is sliding in.
			matrix.postTranslate(rectImage.centerX() - imgScale*tmpBmpWidth/2 + xOffset, rectImage.centerY() - imgScale*tmpBmpHeight/2);
		}
		
		// Null only when bmp is null, and drawBitampWithMatrix returns before using the matrix in
		// that case.
		return matrix;
	}
	
	/**
	 * Draws one fanned child thumbnail for a neighbour picture. It uses the listener's child
	 * bitmap, or the placeholder when none is returned, and the same sizing as the main image
	 * except that a square child gets 75%.
	 */
	private void drawNeighborCreativeShotChildren(Canvas canvas, int inedx, int pos, RectF rectImage, float xOffset){
		float targetSize = CREATIVE_SHOT_IMAGE_SIZE * CREATIVE_SHOT_MAIN_SCALE;
		if(!MyUtilLib.isTabletDevice()){
			targetSize = targetSize * 0.4f;
		}
		WindowManager wm = (WindowManager)(mMyContext.getSystemService(Context.WINDOW_SERVICE));
		Display display = wm.getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		boolean isLandscape = false;
		if(displayWidth>displayHeight){
			isLandscape = true;
		}
		if(isLandscape){
			targetSize = targetSize * 0.8f;
		}

		Bitmap bmp = mListener.getCreativeShotChildBmp(inedx, pos);
		if(bmp == null){
			bmp = mbmpCreativeChild;
		}
		
		if (bmp != null)
		{	
			float tmpBmpWidth = bmp.getWidth();
			float tmpBmpHeight = bmp.getHeight();
			float tmbScale = 1;
			
			if(tmpBmpWidth > tmpBmpHeight){
				tmbScale = targetSize/tmpBmpWidth;
			}else if(tmpBmpWidth<tmpBmpHeight){
				tmbScale = targetSize/tmpBmpHeight;
			}else{
				tmbScale = targetSize/tmpBmpHeight * 0.75f;
			}
			
			// pos counts from 1, so child position 1 uses entry 0 of the angle and offset tables.
			float degrees = mCreativeShotSingleAngle[pos -1];
			float offsetX = mCreativeShotSingleOffset[0][pos -1];
			float offsetY = mCreativeShotSingleOffset[1][pos -1];
			Matrix matrix = new Matrix();
			matrix.postScale(tmbScale, tmbScale);
			// The rotation is applied about the origin after scaling, so it turns the thumbnail
			// about its top-left corner before the translate puts it in place.
			matrix.postRotate(degrees);
			
			matrix.postTranslate(rectImage.centerX() - tmbScale*tmpBmpWidth/2 + offsetX + xOffset, rectImage.centerY() - tmbScale*tmpBmpHeight/2 + offsetY);
			drawBitampWithMatrix(canvas, bmp, matrix);
		}


	}
	
	/**
	 * Redraw Draw the  notification will be called 
	 */
	private void doDraw()
	{
		// Matrix correction 
		regularMatrix(mImageFL[1].matrix, mImageFL[1].defMatrix);
		
		// Copies are taken so that the edge pull-back below changes only what is drawn, never the
		// live matrix that gestures edit.
		Matrix curDrawMatrix = new Matrix(mImageFL[mCurrentIndex].matrix);
		Matrix defDrawMatrix = new Matrix(mImageFL[mCurrentIndex].defMatrix);
		
		// run calls doDraw on every pass; an unchanged matrix skips locking and drawing
		// altogether.
		if (!mLastMatrix.equals(curDrawMatrix))
		{
			mLastMatrix.set(curDrawMatrix);
			synchronized(this)
			{				
				float dAlphaLeft = 0;
				float dAlphaRight = 0;
				float dAlphaTop = 0;
				float dAlphaBottom = 0;
				RectF tmpRect = new RectF();
				mImageFL[mCurrentIndex].get_CurrentImgRect(curDrawMatrix, tmpRect);

				// Check if left and right are too far apart within the boundaries
				if (mnResizeMode != MODE_DOUBLE && get(curDrawMatrix, Matrix.MSCALE_X) >= get(defDrawMatrix, Matrix.MSCALE_X))
				{
					// Rubber-band limit for a picture at or above its default scale. dSpace is the
					// centring space on an axis where the picture is smaller than the border.
					// Example: border height 1600 and picture height 810 give dSpace 395; a top at
					// 500 overshoots by 105, so the drawn copy moves up 105 and a top glow is
					// shown.
					float dSpace = Math.max(0 ,mBorderRect.height() - tmpRect.height()) / 2;
					
					if (tmpRect.top - dSpace > mBorderRect.top + 1.0)
					{
						dAlphaTop = (tmpRect.top - dSpace) - mBorderRect.top;
						curDrawMatrix.postTranslate(0, -dAlphaTop);
					}
					if (tmpRect.bottom + dSpace < mBorderRect.bottom - 1.0)
					{
						dAlphaBottom = mBorderRect.bottom - (tmpRect.bottom + dSpace);
						curDrawMatrix.postTranslate(0, dAlphaBottom);
					}
					dSpace = Math.max(0 ,mBorderRect.width() - tmpRect.width()) / 2;
					// Horizontal overshoot is pulled back only toward a side with no picture to
					// slide to; otherwise the drag is left free so a neighbour can be revealed.
					if (mfEnableSlideBack == false && tmpRect.left - dSpace > mBorderRect.left + 1.0)
					{
						dAlphaLeft = (tmpRect.left - dSpace) - mBorderRect.left;
						curDrawMatrix.postTranslate(-dAlphaLeft, 0);
					}
					if (mfEnableSlideNext == false && tmpRect.right + dSpace < mBorderRect.right - 1.0)
					{
						dAlphaRight = mBorderRect.right - (tmpRect.right + dSpace);
						curDrawMatrix.postTranslate(dAlphaRight, 0);
					}
				}
				
				// draw
				Canvas canvas = null;
				try
				{
					// lockCanvas can return null, for example when the surface is not ready, so
					// drawing is guarded and unlockCanvasAndPost runs in finally only when a
					// canvas was obtained.
					canvas = mSurfaceHolder.lockCanvas();
					if (canvas != null)
					{
						canvas.drawColor(BACKGROUND_COLOR);
						int nQuestionWi = mbmpQuestion.getWidth();
						int nQuestionHi = mbmpQuestion.getHeight();
						// mnSpaceR gets the gap on the previous side and mnSpaceL the gap on the
						// next side. The previous picture is placed mnSpaceR left of the current
						// one, and the next picture mnSpaceL to its right.
						mnSpaceR = getPictureSpace(0);
						mnSpaceL = getPictureSpace(1);
						RectF rectCenterImage = new RectF();
						// Saving the adjusted matrix lets ACTION_POINTER_DOWN start a pinch from
						// what is on screen, not from the overshooting live matrix.
						mImageFL[mCurrentIndex].mDrawMatrix.set(curDrawMatrix);
						mImageFL[mCurrentIndex].get_CurrentImgRect(curDrawMatrix,rectCenterImage);
						if (mMaxPage > 0)
						{
							if (mImageFL[mCurrentIndex].is_setBitmap())
							{
								try {
									// The progress bar is a normal View, so its visibility is
									// changed through mHandler rather than from the drawing
									// thread.
									mHandler.post(new Runnable() {
										public void run() {
											mProgress.setVisibility(INVISIBLE);
										}
									});
								}catch(Exception e){
									e.printStackTrace();
								}
								
								// The fan layout is used only when hosted by a
								// PictureViewActivity, when the listener reports a creative-shot
								// item, and when the single-item mode is off; both neighbour
								// blocks repeat this test.
								if(mMyContext instanceof PictureViewActivity 
										&& mListener.isCreativeShotItem(mImageFL[mCurrentIndex].get_ImageIndex())
										&& isCreativeShotInternalSingle == false){
									
									
									// CreativeShot
									float targetSize = CREATIVE_SHOT_IMAGE_SIZE * CREATIVE_SHOT_MAIN_SCALE;
									if(!MyUtilLib.isTabletDevice()){
										targetSize = targetSize * 0.4f;
									}
									
									float tmpImgWidth = rectCenterImage.width();
									float tmpImgHeight = rectCenterImage.height();
									
									
									// baseX and baseY are the centre of the drawn picture
									// rectangle, so the fan follows drags and slides.
									float centerX = tmpImgWidth/2;
									float centerY = tmpImgHeight/2;
									
									float baseX = rectCenterImage.left + centerX;
									float baseY = rectCenterImage.top + centerY;
									
									WindowManager wm = (WindowManager)(mMyContext.getSystemService(Context.WINDOW_SERVICE));
									Display display = wm.getDefaultDisplay();
									int displayWidth = display.getWidth();
									int displayHeight = display.getHeight();
									boolean isLandscape = false;
									if(displayWidth>displayHeight){
										isLandscape = true;
									}
									if(isLandscape){
										targetSize = targetSize * 0.8f;
									}
								
									// Children are drawn from the highest position down to 1, so
									// lower positions land on top. Position 0 is not drawn as a
									// child; the main image is painted last, over all of them.
									int childNum =  mListener.getCreativeShotChildnum(mImageFL[mCurrentIndex].get_ImageIndex());
									if(childNum > mCreativeShotSingleAngle.length){
										childNum = mCreativeShotSingleAngle.length;
									}
									for(int pos = (childNum -1) ; pos > 0 ; pos--){
										// A bitmap cached in mChildFL through set_Image comes
										// first; otherwise the listener is asked for the child
										// each frame.
										Bitmap bmp = mChildFL[pos].mBitmap;
										if(bmp == null){
											bmp = mListener.getCreativeShotChildBmp(mImageFL[mCurrentIndex].get_ImageIndex(),pos);	
										}
										
										if (bmp != null)
										{	
											float tmpBmpWidth = bmp.getWidth();
											float tmpBmpHeight = bmp.getHeight();
											float tmbScale = 1;
											
											if(tmpBmpWidth > tmpBmpHeight){
												tmbScale = targetSize/tmpBmpWidth;
											}else if(tmpBmpWidth<tmpBmpHeight){
												tmbScale = targetSize/tmpBmpHeight;
											}else{
												tmbScale = targetSize/tmpBmpHeight * 0.75f;
											}
											
											float degrees = mCreativeShotSingleAngle[pos -1];
											float offsetX = mCreativeShotSingleOffset[0][pos -1];
											float offsetY = mCreativeShotSingleOffset[1][pos -1];
											Matrix matrix = new Matrix();
											matrix.postScale(tmbScale, tmbScale);
											matrix.postRotate(degrees);
											
											matrix.postTranslate(baseX - tmbScale*tmpBmpWidth/2 + offsetX, baseY - tmbScale*tmpBmpHeight/2 + offsetY);
											drawBitampWithMatrix(canvas, bmp, matrix);
										}
									}
									//center image
									Bitmap bmp = mImageFL[mCurrentIndex].mBitmap;
									// Main fan image: longer side fitted to targetSize, 85% for a
									// square bitmap, centred on the picture centre with no offset
									// or rotation.
									if (bmp != null)
									{	
										float tmpBmpWidth = bmp.getWidth();
										float tmpBmpHeight = bmp.getHeight();
										float imgScale = 1;
										
										if(tmpBmpWidth > tmpBmpHeight){
											imgScale = targetSize/tmpBmpWidth;
										}else if(tmpBmpWidth<tmpBmpHeight){
											imgScale = targetSize/tmpBmpHeight;
										}else{
											imgScale = targetSize/tmpBmpHeight * 0.85f;
										}
										
										Matrix matrix = new Matrix();
										matrix.postScale(imgScale, imgScale);
										
										matrix.postTranslate(baseX - imgScale*tmpBmpWidth/2, baseY - imgScale*tmpBmpHeight/2);
										drawBitampWithMatrix(canvas, bmp, matrix);
									}
								}else{
									// Ordinary pictures are drawn with the pulled-back matrix, so
									// the overshoot limit is visible.
									drawBitampWithMatrix(canvas, mImageFL[mCurrentIndex].mBitmap, curDrawMatrix);
								}
								
							}
							else if (!mImageFL[mCurrentIndex].misSupportedItem)
							{
								// Integer halves of the icon size centre the question-mark icon on
								// the picture rectangle.
								float px = rectCenterImage.centerX() - (nQuestionWi / 2);
								float py = rectCenterImage.centerY() - (nQuestionHi / 2);
								canvas.drawBitmap(mbmpQuestion, px, py, null);
							}
							else
							{
								// A supported item with no bitmap yet shows the spinner until a
								// later frame finds the bitmap set.
								try {
									mHandler.post(new Runnable() {
										public void run() {
											mProgress.setVisibility(VISIBLE);
										}
									});
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
		
						// Neighbours are not drawn once a pinch has happened in the current
						// gesture.
						if (mnResizeMode != MODE_DOUBLE)
						{
							// The next picture is drawn only once its left edge would be inside
							// the border. Example: current right 900 plus gap 150 gives 1050,
							// which is under a border right of 1080, so it appears with its left
							// at 1050.
							if (rectCenterImage.right + mnSpaceL < mBorderRect.right)
							{
								Matrix drawMatrix;
								RectF rectNxt = new RectF();						
								mImageFL[mNextIndex].get_CurrentImgRect(rectNxt);
								drawMatrix = new Matrix(mImageFL[mNextIndex].matrix);
								// Horizontal shift that places the next picture's default
								// rectangle with its left at the current right plus the gap; the
								// fan drawing reuses it as xOffset.
								float xOffsetNxt = rectCenterImage.right + mnSpaceL - rectNxt.left; 
								drawMatrix.postTranslate((rectCenterImage.right + mnSpaceL) - rectNxt.left, 0);
								
							 	if (mImageFL[mNextIndex].is_setBitmap())
								{
							 		if(mMyContext instanceof PictureViewActivity 
							 				&& mListener.isCreativeShotItem(mImageFL[mNextIndex].get_ImageIndex())
											&& isCreativeShotInternalSingle == false){
										
										
										int childNum =  mListener.getCreativeShotChildnum(mImageFL[mNextIndex].get_ImageIndex());
										if(childNum > mCreativeShotSingleAngle.length){
											childNum = mCreativeShotSingleAngle.length;
										}

										for(int pos = (childNum -1) ; pos > 0 ; pos--){
											drawNeighborCreativeShotChildren(canvas, mImageFL[mNextIndex].get_ImageIndex(), pos, rectNxt, xOffsetNxt);
										}
										
										Bitmap bmp = mImageFL[mNextIndex].mBitmap;
										drawBitampWithMatrix(canvas, bmp, getCreativeShotMatrix(rectNxt, bmp, xOffsetNxt));
									}else{
										drawBitampWithMatrix(canvas, mImageFL[mNextIndex].mBitmap, drawMatrix);
									}
							 		
									// With a neighbour on screen, pinching is disabled until the
									// next ACTION_DOWN sets the flag again.
									mfEnableResize = false;
								}
								else if (!mImageFL[mNextIndex].misSupportedItem)
								{
									RectF rcd = new RectF(mBorderRect);
									// For an unsupported neighbour, a border-sized box is shifted
									// to sit 64 scaled units past the current picture, and the
									// icon is centred in it.
									rcd.offset(rectCenterImage.right + MyUtilLib.scrDPI(64), 0);
									float px = rcd.centerX() - (nQuestionWi / 2);
									float py = rcd.centerY() - (nQuestionHi / 2);
									canvas.drawBitmap(mbmpQuestion, px, py, null);
								}
							}
							
							if (rectCenterImage.left - mnSpaceR > mBorderRect.left)
							{
								Matrix drawMatrix;
								RectF rectPre = new RectF();
								mImageFL[mPrevIndex].get_CurrentImgRect(rectPre);
								drawMatrix = new Matrix(mImageFL[mPrevIndex].matrix);
								// Places the previous picture so its right edge sits mnSpaceR to
								// the left of the current picture's left edge.
								float xOffsetPre = rectCenterImage.left - mnSpaceR - rectPre.width() - rectPre.left;
								drawMatrix.postTranslate((rectCenterImage.left - mnSpaceR - rectPre.width()) - rectPre.left, 0);

								if (mImageFL[mPrevIndex].is_setBitmap())
								{
									if(mMyContext instanceof PictureViewActivity 
											&& mListener.isCreativeShotItem(mImageFL[mPrevIndex].get_ImageIndex())
											&& isCreativeShotInternalSingle == false){
										
										
										int childNum =  mListener.getCreativeShotChildnum(mImageFL[mPrevIndex].get_ImageIndex());
										if(childNum > mCreativeShotSingleAngle.length){
											childNum = mCreativeShotSingleAngle.length;
										}

										for(int pos = (childNum -1) ; pos > 0 ; pos--){
											drawNeighborCreativeShotChildren(canvas, mImageFL[mPrevIndex].get_ImageIndex(), pos, rectPre, xOffsetPre);
										}
										
										Bitmap bmp = mImageFL[mPrevIndex].mBitmap;
										drawBitampWithMatrix(canvas, bmp, getCreativeShotMatrix(rectPre, bmp, xOffsetPre));
									}else{
										drawBitampWithMatrix(canvas, mImageFL[mPrevIndex].mBitmap, drawMatrix);
									}
									mfEnableResize = false;
								}
								else if (!mImageFL[mPrevIndex].misSupportedItem)
								{
									RectF rcd = new RectF(mBorderRect);
									rcd.offset(rectCenterImage.left - MyUtilLib.scrDPI(64) - mBorderRect.width(), 0);
									float px = rcd.centerX() - (nQuestionWi / 2);
									float py = rcd.centerY() - (nQuestionHi / 2);
									canvas.drawBitmap(mbmpQuestion, px, py, null);
								}
							}
						}

						// Each overshooting edge gets a faint band (8 + overshoot) / 4 pixels
						// wide, plus a 4-pixel strip whose colour is the same with a stronger
						// alpha.
						if (dAlphaLeft > 1)
						{
							GradientDrawable gradient = new GradientDrawable(
					                GradientDrawable.Orientation.LEFT_RIGHT,
					                new int[] {0x4000a0ff, 0x0000a0ff});
							gradient.setBounds(new Rect(0, 0, (int)(8 + dAlphaLeft) / 4, getHeight()));
							gradient.draw(canvas);
						
							// Alpha rises from 0x20 toward 0xff as the overshoot approaches the
							// border width, then is shifted into the top byte. Example: width 1000
							// and overshoot 250 give 0x20 + 55 = 87.
							int dAlpha = 0x20 + (int)(0xdf * Math.min(mBorderRect.width(), dAlphaLeft) / mBorderRect.width());
							gradient = new GradientDrawable(
				                GradientDrawable.Orientation.LEFT_RIGHT,
				                new int[] {0x0000a0ff + (dAlpha << 24), 0x0000a0ff});
							gradient.setBounds(new Rect(0, 0, 4, getHeight()));
							gradient.draw(canvas);
						}
						if (dAlphaRight > 1)
						{
							GradientDrawable gradient = new GradientDrawable(
					                GradientDrawable.Orientation.RIGHT_LEFT,
					                new int[] {0x4000a0ff, 0x0000a0ff});
							gradient.setBounds(new Rect(getWidth() - (int)(8 + dAlphaRight) / 4, 0, getWidth(), getHeight()));
							gradient.draw(canvas);
						
							int dAlpha = 0x20 + (int)(0xdf * Math.min(mBorderRect.width(), dAlphaRight) / mBorderRect.width());
							gradient = new GradientDrawable(
				                GradientDrawable.Orientation.RIGHT_LEFT,
				                new int[] {0x0000a0ff + (dAlpha << 24), 0x0000a0ff});
							gradient.setBounds(new Rect(getWidth() - 4, 0, getWidth(), getHeight()));
							gradient.draw(canvas);
						}
						if (dAlphaTop > 1)
						{
							GradientDrawable gradient = new GradientDrawable(
					                GradientDrawable.Orientation.TOP_BOTTOM,
					                new int[] {0x4000a0ff, 0x0000a0ff});
							gradient.setBounds(new Rect(0, 0, getWidth(), (int)(8 + dAlphaTop) / 4));
							gradient.draw(canvas);
						
							int dAlpha = 0x20 + (int)(0xdf * Math.min(mBorderRect.width(), dAlphaTop) / mBorderRect.width());
							gradient = new GradientDrawable(
				                GradientDrawable.Orientation.TOP_BOTTOM,
				                new int[] {0x0000a0ff + (dAlpha << 24), 0x0000a0ff});
							gradient.setBounds(new Rect(0, 0, getWidth(), 4));
							gradient.draw(canvas);
						}
						if (dAlphaBottom > 1)
						{
							GradientDrawable gradient = new GradientDrawable(
					                GradientDrawable.Orientation.BOTTOM_TOP,
					                new int[] {0x4000a0ff, 0x0000a0ff});
							gradient.setBounds(new Rect(0, getHeight() - (int)((8 + dAlphaBottom) / 4), getWidth(), getHeight()));
							gradient.draw(canvas);
						
							int dAlpha = 0x20 + (int)(0xdf * Math.min(mBorderRect.width(), dAlphaBottom) / mBorderRect.width());
							gradient = new GradientDrawable(
				                GradientDrawable.Orientation.BOTTOM_TOP,
				                new int[] {0x0000a0ff + (dAlpha << 24), 0x0000a0ff});
							gradient.setBounds(new Rect(0, getHeight() - 4, getWidth(), getHeight()));
							gradient.draw(canvas);
						}
					}
				}
				finally
				{
					// The canvas is posted only if lockCanvas returned one, even when drawing
					// threw.
					if (canvas != null && mSurfaceHolder != null)
					{	
						mSurfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}

	/**
	 * Index 2 of the value array is the x translation.
	 */
	float getX(Matrix m)
	{
		float[] fm = new float[9];
		m.getValues(fm);
		return fm[2];
	}

	float get(Matrix m, int i)
	{
		float[] fm = new float[9];
		m.getValues(fm);
		return fm[i];
	}

	/**
	 * Reads all nine values, changes one, and writes them all back, so the other entries are kept.
	 */
	void set(Matrix m, int i, float value)
	{
		float[] fm = new float[9];
		m.getValues(fm);
		fm[i] = value;
		m.setValues(fm);
	}

	/**
	 * Allows multiple magnification image of double-clicking.
	 */
	private void doubleTapResize(float px, float py)
	{
		// Toggles zoom. A picture above its default scale returns to the default; otherwise it
		// doubles about the tap point. Slot 1 is the current slot. Example: default scale 0.27
		// becomes 0.54, with the tap point staying fixed.
		if (mImageFL[mCurrentIndex].is_setBitmap())
		{
			Matrix curDrawMatrix = new Matrix(mImageFL[mCurrentIndex].matrix);
			Matrix defDrawMatrix = new Matrix(mImageFL[mCurrentIndex].defMatrix);
			if (get(curDrawMatrix, Matrix.MSCALE_X) > get(defDrawMatrix, Matrix.MSCALE_X))
			{
				mImageFL[1].matrix.set(mImageFL[1].defMatrix);
			}
			else
			{
				Matrix tmpMatrix = new Matrix(mImageFL[1].defMatrix);
				tmpMatrix.postScale(SCALE_DOUBLE_TUP, SCALE_DOUBLE_TUP, px, py);		
				mImageFL[1].matrix.set(tmpMatrix);
			}
			resetDrawCache();
		}
	}
	
	/**
	 * Checking the events by tapping screen
	 */
	void checkClickEvent(MotionEvent event)
	{
		// A tap is an up within MARGIN pixels and 200 ms of its down. A double tap needs the
		// second down within scrDPI(28) and 300 ms of the first up.
		final int MARGIN = MyUtilLib.scrDPI(6);
		final long INTERVAL = 200;
		final int nAction = event.getAction() & MotionEvent.ACTION_MASK;

		if (nAction == MotionEvent.ACTION_DOWN)
		{
			mIsTouchMotion = true;
			mListener.notify_TouchEvent(PictureViewSlideViewI.TOUCH_EV_DOWN, null);
			// The first down records the start and decides which slides are allowed: there must be
			// a picture on that side, and the picture must be unzoomed or have its edge already
			// inside the view, compared against 0 and getWidth() + 1 rather than the border.
			if (mnMotionEventCount == 0)
			{
				aEventRrcord[0] = new EventRrcord(event.getX(), event.getY(), event.getEventTime());   
				mnMotionEventCount = 1;
				RectF rc = new RectF();
				mImageFL[1].get_CurrentImgRect(rc);
				Boolean fNotZoomed = get(mImageFL[1].matrix, Matrix.MSCALE_X) <= get(mImageFL[1].defMatrix, Matrix.MSCALE_X);
				mfEnableSlideBack = get_SelectImageIndex() > 0 && (fNotZoomed || rc.left >= 0);
				mfEnableSlideNext = get_SelectImageIndex() < mMaxPage - 1 && (fNotZoomed || rc.right <= getWidth() + 1);
			}
			else if (mnMotionEventCount == 2)
			{
				// A second down near the first up makes a double tap (state 3); otherwise the
				// sequence restarts at 0.
				aEventRrcord[2] = new EventRrcord(event.getX(), event.getY(), event.getEventTime());
				if (aEventRrcord[2].isNear(aEventRrcord[1], MyUtilLib.scrDPI(28), 300))
				{
					mnMotionEventCount = 3;
				}
				else
				{
					mnMotionEventCount = 0;
				}
			}
			else
			{
				mnMotionEventCount = 0;
			}
		}
		else if (nAction == MotionEvent.ACTION_UP)
		{
			mListener.notify_TouchEvent(PictureViewSlideViewI.TOUCH_EV_UP, null);
			mIsTouchMotion = false;
			if (mnMotionEventCount == 1)
			{
				aEventRrcord[1] = new EventRrcord(event.getX(), event.getY(), event.getEventTime());

				// A short, still touch becomes state 2, a pending single tap.
				if (aEventRrcord[1].isNear(aEventRrcord[0], MARGIN, INTERVAL))
				{
					// tap
					mnMotionEventCount = 2;
				}
				else if (Math.abs(speedX) > 0.2 && Math.abs(speedX) > Math.abs(speedY))
				{
					EventRrcord now = aEventRrcord[1];
					mnMotionEventCount = now.getX() > aEventRrcord[0].getX() && mfEnableSlideBack ? 4
									: now.getX() < aEventRrcord[0].getX() && mfEnableSlideNext ? 5
									: 0;
					
					// A fling needs horizontal speed above 0.2 px/ms that is larger than the
					// vertical speed. A positive speed (finger moving right) slides back, a
					// negative one slides next, each only when allowed.
					mnMotionEventCount = speedX > 0 && mfEnableSlideBack ? 4 :
						speedX < 0 && mfEnableSlideNext ? 5 : 0;
					// A picture shrunk below its default size never slides, whether flung or
					// dragged.
					if (get(mImageFL[1].matrix, Matrix.MSCALE_X) < get(mImageFL[mCurrentIndex].defMatrix, Matrix.MSCALE_X))
					{
						// No slide while the image is shrunk below its default size
						mnMotionEventCount = 0;
					}
				}
				else
				{
					//check if Picture Slide is effective.
					RectF rcCur = new RectF();
					// Drag-past test: the current rectangle is re-centred on the default centre to
					// find the narrower of the default and current spans, clipped to the border.
					// Then a slide is chosen if the real left moved more than scrDPI(60) right of
					// that, or the real right moved that far left.
					RectF rcOrg = new RectF();
					mImageFL[mCurrentIndex].get_CurrentImgRect(rcCur);
					mImageFL[mCurrentIndex].get_DefaultImgRect(rcOrg);
					rcCur.offset(rcOrg.centerX() - rcCur.centerX(), 0);
					float nPicLeft = Math.max(mBorderRect.left, Math.min(rcOrg.left, rcCur.left));
					float nPicRight = Math.min(mBorderRect.right, Math.max(rcOrg.right, rcCur.right));
					mImageFL[mCurrentIndex].get_CurrentImgRect(rcCur);
					mnMotionEventCount =
							  rcCur.left > nPicLeft + MyUtilLib.scrDPI(60) && mfEnableSlideBack ? 4
							: rcCur.right < nPicRight - MyUtilLib.scrDPI(60) && mfEnableSlideNext ? 5
							: 0;
					if (get(mImageFL[1].matrix, Matrix.MSCALE_X) < get(mImageFL[mCurrentIndex].defMatrix, Matrix.MSCALE_X))
					{
						// No slide while the image is shrunk below its default size
						mnMotionEventCount = 0;
					}
				}
			}
			else
			{
				mnMotionEventCount = 0;
			}
		}
		else if (nAction == MotionEvent.ACTION_POINTER_DOWN)
		{
			// A second finger cancels any tap or slide and forbids sliding for the rest of the
			// gesture.
			mnMotionEventCount = 0;
			mfEnableSlideBack = false;
			mfEnableSlideNext = false;
		}

		if (mnMotionEventCount == 2)
		{
			// A single tap is reported only if nothing changed the state within 300 ms; a second
			// down in that time turns it into a double tap instead.
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
                    if (mnMotionEventCount == 2)
                    {
                        mListener.notify_TouchEvent(PictureViewSlideViewI.TOUCH_EV_SINGLETAP, null);
                        mnMotionEventCount = 0;
                    }
                    else
                    {
                        mnMotionEventCount = 0;
                    }
				}
			}, 300);
		}
		else if (mnMotionEventCount == 3)
		{
			// The double-tap zoom runs 10 ms later on the handler and is skipped for fanned
			// creative-shot items, which cannot be zoomed.
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					boolean isCreativeShot = ((mMyContext instanceof PictureViewActivity)
							&& mListener.isCreativeShotItem(mImageFL[mCurrentIndex].get_ImageIndex())
							&& isCreativeShotInternalSingle == false);
					
					if (!isCreativeShot)
					{	
						doubleTapResize(mResizeCenter.x, mResizeCenter.y);
					}
				}
			}, 10);
			mnMotionEventCount = 0;
		}
		else if (mnMotionEventCount == 4)
		{
			// slide to left
			execSlideView(SLIDE_BACK, FLICK_ANM_DURATION);
			resetDrawCache();
			mnMotionEventCount = 0;
		}
		else if (mnMotionEventCount == 5)
		{
			// slide to right
			execSlideView(SLIDE_NEXT, FLICK_ANM_DURATION);
			resetDrawCache();
			mnMotionEventCount = 0;
		}
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final float FLICK_TERM = 160;
		// The whole touch handler holds the view's lock, so the drawing thread never sees a
		// half-updated matrix or state.
		synchronized (this)
		{
			// Dispatch touch events
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				checkClickEvent(event);
				// checkClickEvent runs before the reset below, so it sees the previous gesture's
				// speed. Any running animation is stopped so the finger takes over.
				mnMode = MODE_SINGLE;
				mnResizeMode = MODE_SINGLE;
				startX = event.getX();
				startY = event.getY();
				startTime = event.getEventTime();
				speedX = 0;
				speedY = 0;
				mAccellX.forceFinished();
				mAccellY.forceFinished();
				mAccellScale.forceFinished();
				boolean isCreativeShot = ((mMyContext instanceof PictureViewActivity)
						&& mListener.isCreativeShotItem(mImageFL[mCurrentIndex].get_ImageIndex())
						&& isCreativeShotInternalSingle == false);
				mfEnableResize = isCreativeShot ? false : true;
				mResizeCenter.set(new PointF(startX, startY));
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Pinch zoom only starts when the current slot has a bitmap.
				if (mImageFL[mCurrentIndex].is_setBitmap())
				{
					checkClickEvent(event);
					mnMode = MODE_DOUBLE;
					if (mfEnableResize)	mnResizeMode = MODE_DOUBLE;
					//Spacing x, y
					startDistance = getDistance(event);
					// Keep the current image scale
					mImageFL[mCurrentIndex].matrix.set(mImageFL[mCurrentIndex].mDrawMatrix);
					
					// Pinch scaling is always applied to this snapshot, never added up across move
					// events.
					mStartMatrix = new Matrix(mImageFL[mCurrentIndex].mDrawMatrix);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mnMode = MODE_SINGLE;
	             //Confirm Pointer		
	             int nIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT; 
	             // When one of two fingers lifts, dragging continues from the remaining pointer so
	             // the picture does not jump. Only pointer indexes 0 and 1 are considered.
	             startX = event.getX(nIndex == 1 ? 0 : 1);
				 startY = event.getY(nIndex == 1 ? 0 : 1);
				break;
			case MotionEvent.ACTION_UP:
				checkClickEvent(event);
				mnMode = MODE_NONE;
				// Align position if magnification ratio is less than the initial image size 
				if (get(mImageFL[mCurrentIndex].matrix, Matrix.MSCALE_X) < get(mImageFL[mCurrentIndex].defMatrix, Matrix.MSCALE_X))
				{
					// A shrunk picture animates its translation and scale back to the default over
					// 150 ms. Slot 1 is the current slot, so the initial speed term is 0, and
					// Accell then uses acceleration 2 × distance / 150².
					mAccellX.start(get(mImageFL[1].matrix, Matrix.MTRANS_X), get(mImageFL[mCurrentIndex].defMatrix, Matrix.MTRANS_X), 2 * (get(mImageFL[1].defMatrix, Matrix.MTRANS_X) - get(mImageFL[mCurrentIndex].defMatrix, Matrix.MTRANS_X)) / 150.0f, 150);
					mAccellY.start(get(mImageFL[1].matrix, Matrix.MTRANS_Y), get(mImageFL[mCurrentIndex].defMatrix, Matrix.MTRANS_Y), 2 * (get(mImageFL[1].defMatrix, Matrix.MTRANS_Y) - get(mImageFL[mCurrentIndex].defMatrix, Matrix.MTRANS_Y)) / 150.0f, 150);
					mAccellScale.start(get(mImageFL[1].matrix, Matrix.MSCALE_X), get(mImageFL[mCurrentIndex].defMatrix, Matrix.MSCALE_X), 2 * (get(mImageFL[1].defMatrix, Matrix.MSCALE_X) - get(mImageFL[mCurrentIndex].defMatrix, Matrix.MSCALE_X)) / 150.0f, 150);
				}
				else
				{
					// When no slide is running, the fling is projected FLICK_TERM milliseconds
					// ahead and clamped to the border like correctMatrix. Each axis whose target
					// differs is animated there over 300 ms.
					if (!mfDuringAnimation)
					{
						RectF tmpRect = new RectF();
						mImageFL[mCurrentIndex].get_CurrentImgRect(tmpRect);
						float now_x = tmpRect.left;
						float now_y = tmpRect.top;
						// Example: speedX 0.5 px/ms projects the picture 0.5 × 160 = 80 px
						// further.
						tmpRect.offset(speedX * FLICK_TERM, speedY * FLICK_TERM);
						float eop_ax = tmpRect.left;
						float eop_ay = tmpRect.top;
						float eop_x = tmpRect.left;
						float eop_y = tmpRect.top;
	
						if (tmpRect.width() <= mBorderRect.width())
						{
							if (tmpRect.left != (mBorderRect.left + (mBorderRect.width() - tmpRect.width()) / 2))
							{
								eop_x = mBorderRect.left + (mBorderRect.width() - tmpRect.width()) / 2;
							}
						}
						else
						{
							if (tmpRect.left > mBorderRect.left)
							{
								eop_x = mBorderRect.left;
							}
							if (tmpRect.right < mBorderRect.right)
							{
								eop_x = tmpRect.left + (mBorderRect.right - tmpRect.right);
							}
						}
						if (tmpRect.height() < mBorderRect.height())
						{
							if (tmpRect.top != (mBorderRect.top + (mBorderRect.height() - tmpRect.height()) / 2))
							{
								eop_y = mBorderRect.top + (mBorderRect.height() - tmpRect.height()) / 2;
							}
						}
						else
						{
							if (tmpRect.top > mBorderRect.top)
							{
								eop_y = mBorderRect.top;
							}
							if (tmpRect.bottom < mBorderRect.bottom)
							{
								eop_y = tmpRect.top + (mBorderRect.bottom - tmpRect.bottom);
							}
						}
						eop_x = eop_x - now_x + get(mImageFL[mCurrentIndex].matrix, Matrix.MTRANS_X);
						now_x = get(mImageFL[mCurrentIndex].matrix, Matrix.MTRANS_X);
						eop_y = eop_y - now_y + get(mImageFL[mCurrentIndex].matrix, Matrix.MTRANS_Y);
						now_y = get(mImageFL[mCurrentIndex].matrix, Matrix.MTRANS_Y);
						// The initial speed aims at the unclamped projection, while the
						// acceleration Accell derives lands the motion exactly on the clamped
						// target after 300 ms.
						if (eop_x - now_x != 0)	mAccellX.start(now_x, eop_x, 2 * (eop_ax - now_x) / 300.0f, 300);
						if (eop_y - now_y != 0)	mAccellY.start(now_y, eop_y, 2 * (eop_ay - now_y) / 300.0f, 300);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mnMode == MODE_SINGLE)
				{
					// Movement since the last event
					float moveX = event.getX() - startX;
					float moveY = event.getY() - startY;
					long moveTime = event.getEventTime();
					// If the height of the rectangular than the image control region, should not move to vertical
					RectF rcTmp = new RectF();
					mImageFL[mCurrentIndex].get_CurrentImgRect(rcTmp);
					// A picture that fits vertically only moves sideways.
					if (rcTmp.height() <= mBorderRect.height())
					{
						moveY = 0;
					}
					// Translate a move
					mImageFL[mCurrentIndex].matrix.postTranslate(moveX, moveY);
					// Update speed and reference point
					speedX = moveX /(moveTime - startTime);
					// Speed is the distance divided by the milliseconds since the previous event.
					// Both events sharing a timestamp makes this a float division by zero, giving
					// infinity or NaN.
					speedY = moveY /(moveTime - startTime);
					startX = event.getX();
					startY = event.getY();
					startTime = moveTime;
				}
				else if (mnMode == MODE_DOUBLE)
				{
					// pinch resize only when enabled
					if (mfEnableResize)
					{
						// Calculate the Movement distance
						float currentDistance = getDistance(event);
						// Scale relative to the distance at pinch start
						float scale = currentDistance / startDistance;

						// Scale is the spacing ratio about the finger midpoint. Example: fingers
						// 200 px apart at the start and 300 px now give 1.5 times the start
						// matrix.
						Matrix tmpMatrix = new Matrix(mStartMatrix);
						PointF pointMiddle = new PointF();
						getMiddlePoint(event, pointMiddle);	
						tmpMatrix.postScale(scale, scale, pointMiddle.x, pointMiddle.y);
						mResizeCenter.set(pointMiddle);
						// limit to the maximum magnification
						float def = get(mImageFL[mCurrentIndex].defMatrix, Matrix.MSCALE_X);
						float now = get(tmpMatrix, Matrix.MSCALE_X);
						// The result is capped at SCALE_MAX_RESIZE times the default, like
						// correctMatrix, rescaling about the same midpoint.
						if (now > SCALE_MAX_RESIZE*def)
						{
							scale = SCALE_MAX_RESIZE*def / now;
							tmpMatrix.postScale(scale, scale, pointMiddle.x, pointMiddle.y);
							set(tmpMatrix, Matrix.MSCALE_X, SCALE_MAX_RESIZE*def);
							set(tmpMatrix, Matrix.MSCALE_Y, SCALE_MAX_RESIZE*def);
						}
						mImageFL[mCurrentIndex].matrix.set(tmpMatrix);
					}
				}
				break;
			}
			return true;
		}
	}

	/**
	 * Distance between 2 points touching Presets
	 */
	private float getDistance(MotionEvent event){
		// Uses pointer indexes 0 and 1 only, so with three or more fingers the extra ones are
		// ignored.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}
	 
	/**
	 * Gets the midpoint of the 2 points touching Presets
	 */
	private PointF getMiddlePoint(MotionEvent event, PointF point) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
		return point;
	}
		
	void endOfAccell(Accell obj)
	{
	}
	/**
	 * Constant-acceleration tween: position = start + v0·t + a·t²/2, with t in milliseconds since
	 * start. Polling get_position advances it and ends it after move_time; translation animators
	 * also end once within 0.5 of the end.
	 */
	class Accell
	{
		int move_time;
		long start_time;
		//Start position
		float start_position;
		//End position
		float end_position;
		float accell;
		boolean fMoving;
		float limit_min;
		float limit_max;
		float start_speed;
		Boolean isEnabled()
		{
			return fMoving;
		}
		float get_position()
		{
			// A finished animator reports its end position, so a last read after stopping lands
			// exactly on target.
			float return_position = end_position;

			if (fMoving == true)
			{
				long current_time = System.currentTimeMillis();
				if(current_time >= start_time + move_time)
				{
					fMoving = false;
					endOfAccell(this);
				}
				else
				{
					long time = (current_time - start_time);
					return_position = start_position + start_speed * time + accell * time * time / 2.0f;
					
					// Scale values are small numbers, so the 0.5 snap would end a scale animation
					// almost at once; it is applied only to translations.
					if(this != mAccellScale)
					{
						if (Math.abs(end_position - return_position) < 0.5)
						{
							fMoving = false;
							return_position = end_position;
							endOfAccell(this);
						}
					}
				}
			}

			return return_position;
		}
		//Start with zero initial speed
		void start(float sp, float end, int time)
		{
			fMoving = true;
			start_position = sp;
			end_position = end;
			move_time = time;
			start_time = System.currentTimeMillis();
			start_speed = 0;
			// Zero initial speed: a = 2(end - start) / T². Example: 0 to 100 over 200 ms gives a =
			// 0.005, so at 100 ms the position is 25.
			accell = (float)(((double)end - sp) * 2 / ((double)time * time));
		}
		//Start with the given initial speed
		void start(float start_pos, float end_pos, float i_start_speed, int time)
		{
			fMoving = true;
			start_position = start_pos;
			end_position = end_pos;
			move_time = time;
			start_speed = i_start_speed;
			// Acceleration is chosen so the motion ends at end_pos after time ms. Example: 0 to
			// 100 over 200 ms with v0 = 1 gives a = 2(100 - 200) / 40000 = -0.005, slowing to a
			// stop at 100.
			accell = (float)(((double)end_position - start_position - start_speed * time) * 2 / ((double)time * time));
			start_time = System.currentTimeMillis();

			if(this != mAccellScale)
			{
				// A translation move of 3 or less gets move_time 0, so the first get_position
				// finishes at once on the end value.
				if (Math.abs(end_pos - start_pos) <= 3)
				{
					move_time = 0;
				}
			}
		}
		
		void start(float start_pos, float end_pos, float i_start_speed, int time, float lim_min, float lim_max)
		{
			start(start_pos, end_pos, i_start_speed, time);
		}
		void forceFinished()
		{
			fMoving = false;
		}
	}
	
	
	/**
	 * Request images of all views
	 */
	public void notifyDataSetChanged()
	{
		// Asks for every slot's bitmap again and forces a repaint.
		request_AllViewsImage();
		resetDrawCache();
	}
	
	
	/**
	 * Set number of Image
	 */
	public void set_MaxPage(int i_nMaxPage)
	{
		mMaxPage = i_nMaxPage;
	}
	
	
	/**
	 * Set index of Select Image
	 */
	public void set_SelectImageIndex(int i_nImageIndex)
	{
		/**
		 * ImageFrameLayout init.
		 */
		try{
			// Renumbers the three slots around the new index, clears all child thumbnails, and
			// empties the three slots so they show loading until set_Image supplies bitmaps.
			// Exceptions are only logged.
			update_AllViewsImageIndex(i_nImageIndex);
			for (int pos = 0; pos <mChildFL.length; pos++){
				mChildFL[pos].init_View();
			}
			set_Image(mImageFL[mPrevIndex].get_ImageIndex(), null);
			set_Image(mImageFL[mCurrentIndex].get_ImageIndex(), null);
			set_Image(mImageFL[mNextIndex].get_ImageIndex(), null);
		}catch(Exception e){
			Log.d("ERROR - 1" , e.getMessage());
		}
	}
	/**
	 * Slot 1 is always the current slot, so its index is the selected picture.
	 */
	public int get_SelectImageIndex()
	{
		return mImageFL[1].get_ImageIndex();
	}

	
	/**
	 * Set bitmap information for image
	 */
	
	public void set_Image(int i_nImageIndex, Bitmap bm)
	{
		set_Image(i_nImageIndex, bm, true);
	}
	/**
	 * Finds the slot showing i_nImageIndex. When no slot matches, the loop ends with i equal to
	 * MAX_VIEW and the index is treated as a creative-shot child.
	 */
	public void set_Image(int i_nImageIndex, Bitmap bm, boolean isSupportedItem)
	{try{
		synchronized (this)
		{
			// Find the view that holds the image index
			int i = 0, viewIndex = 0;
			for (i = 0; i < mImageFL.length; i++)
			{
				if (mImageFL[i].get_ImageIndex() == i_nImageIndex)
				{
					viewIndex = i;
					break;
				}
			}
					
			// A matching slot keeps its supported flag and gets the bitmap, or is emptied when bm
			// is null.
			if(i != MAX_VIEW){
				mImageFL[viewIndex].misSupportedItem = isSupportedItem;
				
				// Image supplied
				if (bm != null)
				{
					mImageFL[viewIndex].show_Progress(false);
				
					// Capture current state of the matrix in order to carry 
					// over the position after redress
					RectF currentRC = new RectF();
					RectF startRC = new RectF();
					// The on-screen placement is carried over only when a bitmap was already shown
					// and the user had moved or zoomed it away from the default.
					boolean fNeedReplace = mImageFL[viewIndex].is_setBitmap() && !mImageFL[viewIndex].matrix.equals(mImageFL[viewIndex].defMatrix);
					if (fNeedReplace)
					{
						// Gets the current position before the change in display of images
						if (mAccellScale.isEnabled())
						{
							// A running scale animation is frozen at its present value first, so
							// the measured rectangle is what is on screen.
							mAccellScale.forceFinished();
							float[] af = new float[9];
							mImageFL[viewIndex].matrix.getValues(af);
							af[Matrix.MSCALE_X] = mAccellScale.get_position();
							af[Matrix.MSCALE_Y] = mAccellScale.get_position();
							mImageFL[viewIndex].matrix.setValues(af);
						}
						mImageFL[viewIndex].get_CurrentImgRect(currentRC);
						mImageFL[viewIndex].get_startTouchImgRect(startRC);
					}

					// Replace the image
					mImageFL[viewIndex].setImageBitmap(bm);
					// The new bitmap is refitted first, then replace_Matrix moves it into the old
					// footprint, clamped by correctMatrix.
					mImageFL[viewIndex].init_Matrix();
						
					// Carry the previous position over to the new image
					if (fNeedReplace)
					{	
						mImageFL[viewIndex].replace_Matrix(currentRC, startRC);
					}
				}
				else
				{
					mImageFL[viewIndex].show_Progress(true);
					// Initializes the matrix cleared image
					mImageFL[viewIndex].init_View();
					mImageFL[viewIndex].init_Matrix();
				}

			// Only a new bitmap in the current slot forces a repaint, because only that slot's
			// matrix is compared in doDraw.
			if (viewIndex == 1 && bm != null)
			{
				resetDrawCache();
			}
		}else{
			// Negative indexes map to child slots as -index - 2 + 1. Example: index -3 gives child
			// slot 2.
			int nChildPos = (i_nImageIndex* -1 - PictureViewSlideViewI.INDEX_OFFSET_FOR_CHILDREN)+1;
			mChildFL[nChildPos].misSupportedItem = isSupportedItem;
			
			// Image supplied
			if (bm != null)
			{
				mChildFL[nChildPos].show_Progress(false);
			
				// Capture current state of the matrix in order to carry 
				// over the position after redress
				RectF currentRC = new RectF();
				RectF startRC = new RectF();
				boolean fNeedReplace = mChildFL[nChildPos].is_setBitmap() && !mChildFL[nChildPos].matrix.equals(mChildFL[nChildPos].defMatrix);
				if (fNeedReplace)
				{
					// Gets the current position before the change in display of images
					if (mAccellScale.isEnabled())
					{
						mAccellScale.forceFinished();
						float[] af = new float[9];
						mChildFL[nChildPos].matrix.getValues(af);
						af[Matrix.MSCALE_X] = mAccellScale.get_position();
						af[Matrix.MSCALE_Y] = mAccellScale.get_position();
						mChildFL[nChildPos].matrix.setValues(af);
					}
					mChildFL[nChildPos].get_CurrentImgRect(currentRC);
					mChildFL[nChildPos].get_startTouchImgRect(startRC);
				}

				// Replace the image
				mChildFL[nChildPos].setImageBitmap(bm);
				mChildFL[nChildPos].init_Matrix();
					
				// Carry the previous position over to the new image
				if (fNeedReplace)
				{	
				 mChildFL[nChildPos].replace_Matrix(currentRC, startRC);
				}
			}
		}		
	}
	}
	catch(Exception e){
		Log.d("ERROR - 2" , e.getMessage());
	}
	}

	/**
	 * Delete Slide Image
	 */
	public int delete_ImageIndex(int i_nDeletelndex)
	{
		
		if (mMaxPage > 0)
		{
			// Steps the selection back when an item before it, or the selected last item, is removed.
			// Example: 5 pages, current 4, delete 4 gives current 3.
			if (i_nDeletelndex < get_SelectImageIndex() || (i_nDeletelndex == get_SelectImageIndex() && i_nDeletelndex == mMaxPage - 1))
			{
				update_AllViewsImageIndex(Math.max(0, get_SelectImageIndex() - 1));
			}
			// The count always drops by one when pages exist; the return value is always 0, and no
			// bitmaps are requested here.
			set_MaxPage(mMaxPage - 1);
		}
		return 0;
	}
	
	
	/**
	 * Slide to the right (left)
	 */
	public int execSlideView(int i_nDirection, int i_nDuration)
	{
		// Starts the slide animation only when a picture exists on that side: previous index not
		// negative, or next index below mMaxPage. run finishes the slide when the animation stops.
		boolean fSlide = false;
		switch (i_nDirection)
		{
		case SLIDE_BACK:		// Rollback
			if (mImageFL[0].get_ImageIndex() < 0)
			{
				break;
			}
			fSlide = true;
			break;
		case SLIDE_NEXT:		// Go
			if (mImageFL[2].get_ImageIndex() < mMaxPage)
			{
				fSlide = true;
			}
		}
		if (fSlide)
		{
			RectF rcCur = new RectF();
			mImageFL[mCurrentIndex].get_CurrentImgRect(rcCur);
			float dMove = 0;
			if (i_nDirection == SLIDE_BACK)
			{
				float dSpace = getBorderSpace(0);
				// Moves the current picture far enough that its edge plus the border space passes
				// the opposite border edge, so it leaves the screen completely.
				dMove = mBorderRect.right - (rcCur.left - dSpace);
			}
			else if (i_nDirection == SLIDE_NEXT)
			{
				float dSpace = getBorderSpace(1);
				dMove = mBorderRect.left - (rcCur.right + dSpace);
			}
			float now_x = get(mImageFL[1].matrix, Matrix.MTRANS_X);
			float eop_x = now_x + dMove;
			// A start speed of 2d / T gives acceleration -2d / T², so the picture starts fast and
			// decelerates to rest at the target after 200 ms.
			mAccellX.start(now_x, eop_x, 2 * (eop_x - now_x) / 200.0f, 200);
			
			speedX = 0;
			// run watches this flag together with mAccellX to know when to call execSlideView2.
			mfDuringAnimation = true;
			mnDirection = i_nDirection;
		}
		return 0;
	}
	
	/**
	 * Finishes a slide by rotating the slot objects, so already loaded bitmaps move with them. It
	 * renumbers indexes, clears children and the recycled slot, requests all images, resets
	 * placements and notifies the listener on the handler.
	 */
	public int execSlideView2(int i_nDirection, int i_nDuration)
	{
		boolean fSlide = false;
		switch (i_nDirection)
		{
		case SLIDE_BACK:		// Rollback
			if (mImageFL[0].get_ImageIndex() < 0)
			{
				break;
			}
			fSlide = true;
			break;
		case SLIDE_NEXT:		// Go
			if (mImageFL[2].get_ImageIndex() < mMaxPage)
			{
				fSlide = true;
			}
		}
		
		if (fSlide)
		{		
			MyImageFrameLayout temp = new MyImageFrameLayout(mMyContext);
			int nNewlyRequestViewIndex;
			if (i_nDirection == SLIDE_BACK)
			{
				// Back: the old next slot is recycled as the new previous slot. Next: the old
				// previous slot becomes the new next one. The middle picture then sits in slot 1.
				temp = mImageFL[2];
				mImageFL[2] = mImageFL[1];
				mImageFL[1] = mImageFL[0];
				mImageFL[0] = temp;
				nNewlyRequestViewIndex = 0;
			}
			else
			{
				temp = mImageFL[0];
				mImageFL[0] = mImageFL[1];
				mImageFL[1] = mImageFL[2];
				mImageFL[2] = temp;
				nNewlyRequestViewIndex = 2;
			}
			update_AllViewsImageIndex(mImageFL[1].get_ImageIndex());
			
			for (int pos= 0 ; pos <mChildFL.length ; pos++ ){
				mChildFL[pos].init_View();
			}

			// The recycled slot still holds its old bitmap, so it is emptied before the new
			// neighbour's image is requested.
			set_Image(mImageFL[nNewlyRequestViewIndex].get_ImageIndex(), null);
			request_AllViewsImage();
			
			mImageFL[mPrevIndex].reset_HorizonPosition(i_nDirection);
			mImageFL[mCurrentIndex].reset_HorizonPosition(i_nDirection);
			mImageFL[mNextIndex].reset_HorizonPosition(i_nDirection);
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					mListener.notify_SlideView();
				}
			});
		}
		return 0;
	}
	
	
	/**
	 * Request images of all views from the listener
	 */
	private void request_AllViewsImage()
	{
		// Neighbours are requested small and only when their index is in range. The current
		// picture is always requested big, after them.
		try{
			/**
			 * If you load an image 
			 */
			if (-1 < mImageFL[mPrevIndex].get_ImageIndex())
			  {
			    mListener.request(mImageFL[mPrevIndex].get_ImageIndex(), PictureViewSlideViewI.IMAGE_TYPE_SMALL);
			  }

			if (mImageFL[2].get_ImageIndex() < mMaxPage)
			  {
			    mListener.request(mImageFL[mNextIndex].get_ImageIndex(), PictureViewSlideViewI.IMAGE_TYPE_SMALL);
			  }
			mListener.request(mImageFL[mCurrentIndex].get_ImageIndex(), PictureViewSlideViewI.IMAGE_TYPE_BIG);
		}catch(Exception e){
			Log.d("ERROR - 3" , e.getMessage());
		}
	}
	
	
	/**
	 * Update all image index values of the View
	 */
	private void update_AllViewsImageIndex(int i_nCurrentImageIndex)
	{
		// At the ends the neighbour indexes become -1 or mMaxPage. Slide checks and image requests
		// treat those slots as absent.
		mImageFL[mPrevIndex].set_ImageIndex(i_nCurrentImageIndex -1);
		mImageFL[mCurrentIndex].set_ImageIndex(i_nCurrentImageIndex);
		mImageFL[mNextIndex].set_ImageIndex(i_nCurrentImageIndex +1);
	}
	
	
	/**
	 * Set the margin
	 */
	public void setMargin(RectF ircMargin)
	{
		// Recomputes the border, then refits each slot. Empty slots are refitted; loaded ones not
		// zoomed beyond their old or new default stop all animations and are refitted. Zoomed ones
		// keep their live matrix and only update the default used by the limits.
		mMarginRect.set(ircMargin);
		updateBorderRect();
		
		// Regenerate the matrices for the new border
		for (int i = -1; i <= 1; i++)
		{
			if (!mImageFL[i + 1].is_setBitmap())
			{
				mImageFL[i + 1].init_Matrix();
			}
			else
			{
				Matrix curDrawMatrix = new Matrix(mImageFL[i + 1].matrix);
				Matrix defDrawMatrix = new Matrix(mImageFL[i + 1].defMatrix);
				Matrix newCenterMatrix = new Matrix(defDrawMatrix);
				mImageFL[i + 1].getDefaultMatrix(newCenterMatrix);
				
				// Either comparison being true resets the slot, so a picture is kept zoomed only
				// when it is above both its old and its new fitted scale.
				if (get(curDrawMatrix, Matrix.MSCALE_X) <= get(defDrawMatrix, Matrix.MSCALE_X) ||
					get(curDrawMatrix, Matrix.MSCALE_X) <= get(newCenterMatrix, Matrix.MSCALE_X))
				{
					// Stop running animations and reset the matrix
					mAccellX.forceFinished();
					mAccellY.forceFinished();
					mAccellScale.forceFinished();
					mfDuringAnimation = false;
					mImageFL[i + 1].init_Matrix();
					resetDrawCache();
				}
				else
				{
					mImageFL[i + 1].initDefaultMatrix();
				}
			}
		}
	}

	//Margin resetting time. Update boundary information
	public void updateBorderRect()
	{
		// View bounds inset by the margins. Before layout getWidth and getHeight are 0, so this is
		// repeated in surfaceChanged.
		mBorderRect.set(0, 0, getWidth(), getHeight());
		mBorderRect.left += mMarginRect.left;
		mBorderRect.top += mMarginRect.top;
		mBorderRect.right -= mMarginRect.right;
		mBorderRect.bottom -= mMarginRect.bottom;
	}
	
	/**
	 * Remove the image
	 */
	public void clear()
	{
		// Empties all three slots and sets the page count to 0, so doDraw draws only the
		// background.
		for (int i = 0; i < mImageFL.length; i++)
		{
			mImageFL[i].setImageBitmap(null);
			mImageFL[i].init_Matrix();
		}
		set_MaxPage(0);
	}
	
	void regularMatrix(Matrix checkMatrix, Matrix defaultMatrix)
	{
		float[] fm = new float[9];
		checkMatrix.getValues(fm);
		// Entries 0 and 4 are the x and y scales, and entries 2 and 5 the translations. A zero
		// scale or NaN translation resets the matrix to the default before drawing.
		if (fm[0] == 0 || fm[4] == 0 || Float.isNaN(fm[2]) || Float.isNaN(fm[5]))
		{
			checkMatrix.set(defaultMatrix);
		}
	}
	
	/**
	 * Grows the shorter side equally in both directions until the rectangle is square. Example:
	 * 200x100 with top 0 becomes top -50 and bottom 150.
	 */
	void squareRect(RectF rc)
	{
		float w = rc.width();
		float h = rc.height();
		if (w > h)
		{
			rc.top -= (w - h) / 2;
			rc.bottom = rc.top + w;
		}
		else if (h > w)
		{
			rc.left -= (h - w) / 2;
			rc.right = rc.left + h;
		}
	}

	/**
	 * 画像表示済み判定
	 */
	public boolean is_setBitmap(int i_nImageIndex)
	{
		// Returns false when the index is not held by any of the three slots, and otherwise
		// reports whether that slot has a bitmap.
		int viewIndex = -1;
		for (int i = 0; i < MAX_VIEW; i++)
		{
			if (mImageFL[i].get_ImageIndex() == i_nImageIndex)
			{
				viewIndex = i;
				break;
			}
		}
		if (viewIndex == -1)	return false;
		
		boolean fReturn = false;
		fReturn = mImageFL[viewIndex].is_setBitmap();
		return fReturn;
	}
}
