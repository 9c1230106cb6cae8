/*
 * Shows a paged, zoomable image viewer on a SurfaceView. Three frame slots hold the previous,
 * current and next image, and a background render thread keeps animating and redrawing the current
 * slot while touch handlers on the UI thread edit its matrix. Touch gestures pan, pinch-zoom,
 * double-tap zoom or flick to slide. A slide animates the current image off screen, rotates the
 * three slots, renumbers them around the new current index and asks the listener for bitmaps
 * through request, which are expected back through set_Image. Touch handling, set_Image, doMove
 * and the drawing step all lock the view itself, and drawing is skipped while the current matrix
 * equals the last drawn one until resetDrawCache forces a frame.
 */
package jp.co.fenrovex.ic.camcomapp.cw.rc;

import static jp.co.fenrovex.ic.eos.eosremote.ForDC_MyUtilLib.scrDPI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface callbacks own the render thread's lifetime, and Runnable supplies that thread's
 * loop, which runs only between surfaceCreated and surfaceDestroyed.
 */
public class PictureViewSlideView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * Count of frame slots in mImageFL: index 0 holds the image before the current one, 1 the
	 * current one and 2 the one after, matching the DEF_IDX constants.
	 */
	final int MAX_VIEW = 3;

	/**
	 * Finger state kept in mnTouchMode: MODE_NONE lets doMove run animations, MODE_SINGLE pans and
	 * MODE_DOUBLE pinch-zooms.
	 */
	final int MODE_NONE = 0; 
	final int MODE_SINGLE = 1;
	final int MODE_DOUBLE = 2;

	/**
	 * States of the tap and flick recognizer held in mnMotionEventCount; checkClickEvent moves
	 * between them and checkClickEvent_TAP_FLICK acts on the result.
	 */
	final int TOUCH_STAT_NONE = 0;
	final int TOUCH_STAT_SINGLE_DOWN = 1;
	final int TOUCH_STAT_SINGLE_TAP = 2;
	final int TOUCH_STAT_DOUBLE_TAP = 3;
	final int TOUCH_STAT_FLICK_BACK = 4;
	final int TOUCH_STAT_FLICK_NEXT = 5;

	/**
	 * Upper zoom bound as a multiple of the default fit scale; with a fit scale of 0.2, a pinch
	 * stops at 2.0.
	 */
	final float SCALE_MAX_RESIZE = 10.0f;
	/**
	 * Factor that doubleTapResize applies to the default matrix.
	 */
	final float SCALE_DOUBLE_TUP = 2.0f;
	final int BACKGROUND_COLOR = getResources().getColor(R.color.CommonBackground);
	final int SWIPE_ANM_DURATION = 1000;
	final int FLICK_ANM_DURATION = 500;
	
	/**
	 * SLIDE_BACK moves the current image right to reveal the previous one, and SLIDE_NEXT moves it
	 * left to reveal the next one; getBorderSpace also takes these values.
	 */
	final int SLIDE_BACK = 0;
	final int SLIDE_NEXT = 1;

	/*
	 * 中間矩形のオブジェクト一覧
	 */
	private static final int DEF_IDX_Prev = 0;
	private static final int DEF_IDX_Act = 1;
	private static final int DEF_IDX_Next = 2;

	/*
	 * 画面構成要素
	 */
	MyImageFrameLayout[] mImageFL;				// ImageFrameLayout
	Bitmap mbmpProgress;						// 読込中ビットマップ
	Bitmap mbmpQuestion;						// 未対応表示用ビットマップ

	/*
	 * メンバ変数
	 */
	int mnTouchMode;							// MotionEventモード
	Context mMyContext;							// アクティビティコンテキスト
	IPictureViewSlideView mListener = null;		// 画像要求・イベント通知先
	/**
	 * Bound to the thread that builds the view; it carries notify_SlideView off the render thread
	 * and runs the delayed tap handling.
	 */
	Handler mHandler;

	/**
	 * Volatile so the render thread sees surfaceDestroyed clear it and leaves its loop.
	 */
	private volatile boolean mfThreadLoop;		// スレッドループ

	private Thread mMainThread;
	private SurfaceHolder mSurfaceHolder;

	/*
	 * コンストラクタ
	 */
	public PictureViewSlideView(Context context, IPictureViewSlideView listener,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mMyContext = context;
		// When no listener is given, the context itself must implement IPictureViewSlideView, or
		// the cast throws.
		mListener = (listener != null) ? listener : (IPictureViewSlideView) context;

		mHandler = new Handler();

		// SurfaceView生成
		mSurfaceHolder = getHolder();
		// Registering the callback is what ties the render thread's start and stop to the surface.
		getHolder().addCallback(this);
		mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);

		// ImageFrameLayout生成
		mImageFL = new MyImageFrameLayout[MAX_VIEW];
		// Frames start empty with image index 0; set_SelectImageIndex assigns the real indices.
		for(int i = 0; i<MAX_VIEW; i++){
			mImageFL[i] = new MyImageFrameLayout(context);
		}

		// 読込中あるいは未対応 ビットマップ設定
		mbmpProgress = BitmapFactory.decodeResource(getResources(),R.drawable.cwrc_ic_progress);
		mbmpQuestion = BitmapFactory.decodeResource(getResources(),R.drawable.cwrc_item_question);
	}

	// 画像要求・イベント通知用リスナー
	public interface IPictureViewSlideView {
		/**
		 * Kinds passed to request: SMALL is asked for the neighbour slots and BIG for the current
		 * slot.
		 */
		public final int IMAGE_TYPE_SMALL = 0;
		public final int IMAGE_TYPE_BIG = 1;

		/**
		 * Kinds for notify_TouchEvent; this class only sends TOUCH_EV_SINGLETAP, with a null
		 * point.
		 */
		public final int TOUCH_EV_SINGLETAP = 1;
		public final int TOUCH_EV_DOUBLETAP = 2;
		public final int TOUCH_EV_FLICK = 3;

		/**
		 * Asks for the bitmap of an image index; the answer is expected through set_Image with the
		 * same index, which drops it if no slot holds that index any more. It is called on the
		 * render thread after a slide and on the caller's thread from notifyDataSetChanged.
		 */
		public void request(int i_nImageIndex, int i_nRequestType);
		/**
		 * Posted through mHandler after a slide has rotated the slots; get_SelectImageIndex then
		 * returns the new current index.
		 */
		public void notify_SlideView();
		public void notify_TouchEvent(int i_nKind, PointF i_ptTouch);
	}

	/****
	 **** 各種イベントコントローラ
	 ****/

	/*
	 *  Interface - SurfaceViewコールバック
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// スレッド起動
		mfThreadLoop = true;
		// A fresh thread is made per surface, since surfaceDestroyed joins the previous one and
		// drops it.
		mMainThread = new Thread(this);
		mMainThread.start();
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	
		// The border rect and the default matrices depend on the surface size, so all three frames
		// are refitted and any pan or zoom is discarded.
		updateBorderRect();

		// マトリクスに基づきImageViewに位置設定
		mImageFL[DEF_IDX_Prev].init_Matrix();
		mImageFL[DEF_IDX_Act].init_Matrix();
		mImageFL[DEF_IDX_Next].init_Matrix();

		// Forces a redraw even if the current matrix comes out unchanged.
		resetDrawCache();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// スレッド終了
		mfThreadLoop = false;
		// Waits for run to finish its current pass, so no drawing touches the surface after this
		// callback returns.
		try {
			mMainThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mMainThread = null;
	}

	/*
	 * タッチイベントコントローラ
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Keeps doMove and the drawing step on the render thread out while the matrices and
		// gesture fields change.
		synchronized (this) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:		// 1点目タッチ
				_onTouchEvent_ACTION_DOWN(event);
				break;					
			case MotionEvent.ACTION_POINTER_DOWN:// n点目(n>=2)タッチ
				_onTouchEvent_ACTION_POINTER_DOWN(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:	// 最終点以外のタッチ終了
				_onTouchEvent_ACTION_POINTER_UP(event);
				break;
			case MotionEvent.ACTION_UP:			// 最終点タッチ終了
				_onTouchEvent_ACTION_UP(event);
				break;
			case MotionEvent.ACTION_MOVE:		// タッチムーブ
				_onTouchEvent_ACTION_MOVE(event);
				break;
			}
		}
		// Consumes every event so the later pointer and up events of the gesture keep arriving.
		return true;
	}
	/*
	 * ACTION_DOWN
	 */
	private void _onTouchEvent_ACTION_DOWN(MotionEvent event) {

		// The recognizer runs before the mode and start point are reset, and from a SINGLE_TAP
		// state it may post a double-tap resize.
		checkClickEvent(event);

		mnTouchMode = MODE_SINGLE;
		// A new gesture ends pinch drawing, so neighbours and the edge clamp in doDraw apply
		// again.
		m_bDrawResize = false;
		// タッチ点の保存
		startX = event.getX();
		startY = event.getY();
		// タッチ時間の保存
		startTime = event.getEventTime();

		// Speeds are reset so that a tap without movement gives no inertia on release.
		speedX = 0;
		speedY = 0;

		// パラメータ移動の停止
		mAccellX.forceFinished();
		mAccellY.forceFinished();
		mAccellScale.forceFinished();

		// Pinch is allowed again until doDraw draws a neighbour bitmap during this gesture.
		mfEnableResize = true;
		// The down point is kept as the pivot that doubleTapResize uses.
		mResizeCenter.set(new PointF(startX, startY));
	}
	/*
	 * ACTION_UP
	 */
	private void _onTouchEvent_ACTION_UP(MotionEvent event) {

		// The recognizer runs first, so a flick it detects starts execSlideView, which sets
		// mfDuringAnimation before the inertia branch below reads it.
		checkClickEvent(event);

		mnTouchMode = MODE_NONE;

		MyImageFrameLayout imgFL = mImageFL[DEF_IDX_Act];
		Matrix mat = imgFL.matrix;
		// When zoomed out below the fit scale, the image animates back to the default translation
		// and scale over 150 ms; the start speed expression works out to zero, so each motion
		// accelerates from rest.
		Matrix defMat = imgFL.defMatrix;

		// 縮小されている場合は初期位置・初期サイズへ戻す
		if(getMatrixValue_MSCALE_X(mat) < getMatrixValue_MSCALE_X(defMat)){
			// サイズ合わせ
			mAccellX.start(getMatrixValue_MTRANS_X(mat),
						   getMatrixValue_MTRANS_X(defMat),
				2 * (getMatrixValue_MTRANS_X(defMat)-getMatrixValue_MTRANS_X(defMat)) / 150.0f, 150);
			mAccellY.start(getMatrixValue_MTRANS_Y(mat),
						   getMatrixValue_MTRANS_Y(defMat),
				2 * (getMatrixValue_MTRANS_Y(defMat)-getMatrixValue_MTRANS_Y(defMat)) / 150.0f, 150);
			mAccellScale.start(getMatrixValue_MSCALE_X(mat),
							   getMatrixValue_MSCALE_X(defMat),
				2 * (getMatrixValue_MSCALE_X(defMat)-getMatrixValue_MSCALE_X(defMat)) / 150.0f, 150);
		}else{
			// Skipped while a slide runs, so the release does not compete with the slide's
			// mAccellX motion.
			if(!mfDuringAnimation){	// スライドバック実行中は速度分散を禁止

				//位置合わせ（手を離してから表示されるアニメーション）
				RectF tmpRect = new RectF();
				imgFL.get_CurrentImgRect(tmpRect);
				float now_x = tmpRect.left;
				float now_y = tmpRect.top;
				// Projects where the image would land after 160 ms at the release speed: at 0.5
				// px/ms that is 80 px. eop_ax and eop_ay keep this unclamped landing point for the
				// start speed.
				tmpRect.offset(speedX*160, speedY*160);			// 指の速度に応じた慣性移動量
				float eop_ax = tmpRect.left;
				float eop_ay = tmpRect.top;

				float eop_x = tmpRect.left;
				float eop_y = tmpRect.top;

				// If the image is narrower than the border, the target is horizontally centered;
				// if wider, any gap at either edge is closed so the image covers the border.
				if(tmpRect.width()<=mBorderRect.width()){
					float fWk = mBorderRect.left + (mBorderRect.width() - tmpRect.width())/2;
					if(tmpRect.left!=fWk){	// left-right center
						eop_x = fWk;
					}
				}else{
					if(tmpRect.left>mBorderRect.left){	// left
						eop_x = mBorderRect.left;
					}
					if(tmpRect.right<mBorderRect.right){
						eop_x = tmpRect.left + (mBorderRect.right - tmpRect.right);
					}
				}

				// The same rule applies vertically, except that an image exactly as tall as the
				// border takes the covering branch.
				if(tmpRect.height()<mBorderRect.height()){
					float fWk = mBorderRect.top + (mBorderRect.height() - tmpRect.height())/2;
					if(tmpRect.top!=fWk){			// up-down center
						eop_y = fWk;
					}
				}else{
					if(tmpRect.top>mBorderRect.top){	// top
						eop_y = mBorderRect.top;
					}
					if(tmpRect.bottom<mBorderRect.bottom){
						eop_y = tmpRect.top + (mBorderRect.bottom - tmpRect.bottom);
					}
				}

				// Turns the target rect edges into matrix translation values, because mAccellX and
				// mAccellY drive MTRANS_X and MTRANS_Y: the edge offset is added to the current
				// translation.
				eop_x = eop_x - now_x + getMatrixValue_MTRANS_X(mat);
				now_x = getMatrixValue_MTRANS_X(mat);
				eop_y = eop_y - now_y + getMatrixValue_MTRANS_Y(mat);
				now_y = getMatrixValue_MTRANS_Y(mat);

				// With a start speed of 2*(landing-now)/T, the speed is aimed at the unclamped
				// landing point while the end is the clamped target. Example: now 0, target and
				// landing 100, T 300 give v 0.667 px/ms and acceleration 2*(100-200)/90000 =
				// -0.00222, reaching 100 at 300 ms with zero speed.
				if(eop_x-now_x != 0){
					mAccellX.start(now_x, eop_x, 2 * (eop_ax-now_x) / 300.0f, 300);
				}
				if(eop_y-now_y != 0){
					mAccellY.start(now_y, eop_y, 2 * (eop_ay-now_y) / 300.0f, 300);
				}
			}
		}
	}
	/*
	 * ACTION_POINTER_DOWN
	 */
	private void _onTouchEvent_ACTION_POINTER_DOWN(MotionEvent event) {

		// A second finger starts a pinch; it is ignored until the current slot has a bitmap, so
		// placeholders cannot be zoomed.
		MyImageFrameLayout imgFL = mImageFL[DEF_IDX_Act]; 

		// 画像未設定時は無視
		if(!imgFL.is_setBitmap()){
			return;
		}

		// Cancels tap and flick recognition and disables both slides for the rest of this gesture.
		checkClickEvent(event);

		mnTouchMode = MODE_DOUBLE;
		// If a neighbour was already drawn during this gesture, the mode still becomes
		// MODE_DOUBLE, but MOVE then changes nothing until a new gesture starts.
		if(mfEnableResize){
			m_bDrawResize = true;
		}

		// マルチタッチの開始距離
		startDistance = getDistance(event);
		// マトリクスの保存
		imgFL.matrix.set(imgFL.mDrawMatrix);
		// The pinch starts from the matrix last drawn, including any edge clamp doDraw applied, so
		// the image does not jump; MOVE rescales a fresh copy of mStartMatrix each time instead of
		// compounding scales.
		mStartMatrix = new Matrix(imgFL.mDrawMatrix);
	}
	/*
	 * ACTION_POINTER_UP
	 */
	private void _onTouchEvent_ACTION_POINTER_UP(MotionEvent event) {
		// Panning resumes with the finger that stays.
		mnTouchMode = MODE_SINGLE;
		// 1本目以外の指を離した場合、残った指を起点とするようにする
		int nIndex = ((event.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>8);
		startX = event.getX(nIndex==1?0:1);
		startY = event.getY(nIndex==1?0:1);
	}
	/*
	 * ACTION_MOVE
	 */
	private void _onTouchEvent_ACTION_MOVE(MotionEvent event) {

		MyImageFrameLayout imgFL = mImageFL[DEF_IDX_Act];

		// Pans by the motion since the previous event, not since the down.
		if(mnTouchMode == MODE_SINGLE){					// 単一指による移動
			float moveX = event.getX() - startX;
			float moveY = event.getY() - startY;

			// 移動時間
			long moveTime = event.getEventTime();

			RectF rcTmp = new RectF();
			imgFL.get_CurrentImgRect(rcTmp);

			// An image no taller than the border moves only sideways.
			if(rcTmp.height()<=mBorderRect.height()){
				moveY = 0;
			}
			imgFL.matrix.postTranslate(moveX, moveY);

			// スピードを求める
			speedX = moveX/(moveTime - startTime);
			// Speed is in pixels per millisecond over the last event gap, for example 12 px in 16
			// ms gives 0.75; ACTION_UP reads it for inertia and the flick test.
			speedY = moveY/(moveTime - startTime);

			// タッチ点の保存
			startX = event.getX();
			startY = event.getY();

			// タッチ時間の保存
			startTime = moveTime;

		}else if(mnTouchMode == MODE_DOUBLE && mfEnableResize){		// 複数指による拡大縮小
			// 初期地点と現在地点の距離を算出
			float currentDistance = getDistance(event);

			// スケール値を引き伸ばし
			float scale = currentDistance / startDistance;

			// マトリクスのコピー
			Matrix tmpMatrix = new Matrix(mStartMatrix);

			// Zoom pivots on the midpoint of the two fingers, which also becomes the pivot for the
			// next double tap.
			PointF pointMiddle = new PointF();
			getMiddlePoint(event, pointMiddle);
			// コピーしたマトリクスを拡大
			tmpMatrix.postScale(scale,scale,pointMiddle.x, pointMiddle.y);
			mResizeCenter.set(pointMiddle);
			
			// Caps zoom at SCALE_MAX_RESIZE times the fit scale. With a fit of 0.5 and a computed
			// 6.0, a further 5/6 scale about the midpoint gives 5.0, and the scale entries are
			// then set to exactly 5.0.
			float def = getMatrixValue_MSCALE_X(imgFL.defMatrix);
			float now = getMatrixValue_MSCALE_X(tmpMatrix);
			if(now > def * SCALE_MAX_RESIZE){
				scale = (def * SCALE_MAX_RESIZE) / now;
				tmpMatrix.postScale(scale,scale,pointMiddle.x, pointMiddle.y);
				setMatrixValue(tmpMatrix, Matrix.MSCALE_X, def * SCALE_MAX_RESIZE);
				setMatrixValue(tmpMatrix, Matrix.MSCALE_Y, def * SCALE_MAX_RESIZE);
			}
			imgFL.matrix.set(tmpMatrix);
		}
	}

	/****
	 ****  Runnableインターフェース
	 *******/

	public void run() {

		// Render loop: advance animations, draw if the matrix changed, then finish a slide once
		// its horizontal motion has ended, with a 1 ms pause between passes.
		while(mfThreadLoop){

			// 中央表示ImageにAccellerateの精算を適用
			MyImageFrameLayout imgFL = mImageFL[DEF_IDX_Act];
			// Only the current slot is animated; the neighbours are positioned relative to it
			// while drawing.
			doMove(imgFL);

			doDraw(imgFL);

			// A slide ends when mAccellX stops, whether by reaching its target or through
			// forceFinished on a new touch.
			if(mfDuringAnimation){
				if(!mAccellX.isEnabled()){
					synchronized (this) {
						// The tap history is cleared so that taps from before the slide cannot be
						// matched against later ones.
						m_arrEventRecord[0] = new EventRecord(0, 0, 0);
						m_arrEventRecord[1] = new EventRecord(0, 0, 0);
						m_arrEventRecord[2] = new EventRecord(0, 0, 0);

						mAccellY.forceFinished();
						mAccellScale.forceFinished();

						// Rotates the slots and requests images while holding the view lock, so
						// the listener's request calls from completeSlideView run on this thread.
						completeSlideView(mnDirection, 0);
						mfDuringAnimation = false;

						// Slide permission is recomputed from the new current index; with mMaxPage
						// 5 and a new index of 4, only back is allowed.
						mfEnableSlideBack = (get_SelectImageIndex() > 0);
						mfEnableSlideNext = (get_SelectImageIndex() < mMaxPage-1);
					}
				}
			}

			// An interrupt is ignored and the loop keeps going while mfThreadLoop is true.
			try {
				Thread.sleep(1);
			} catch (Exception e) {}
		}
	}

	/****
	 ****  複数画像の読み書きプロパティ
	 ****/

	/*
	 * プロパティ設定
	 */
	/** 最大ページ数を設定します。   */
	int mMaxPage;
	/**
	 * These say whether a back or next slide may start. They are set on each fresh down, cleared
	 * by a second finger and recomputed after a slide, and doDraw reads them to choose edge
	 * clamping.
	 */
	boolean mfEnableSlideBack;
	boolean mfEnableSlideNext;
	/**
	 * The page count bounds sliding and neighbour requests: next needs an index below mMaxPage,
	 * and a count of 0 hides the center image.
	 */
	public void set_MaxPage(int i_nMaxPage) {
		mMaxPage = i_nMaxPage;
	}
	/** 画面上中央に配置する画像indexをセットします */
	public void set_SelectImageIndex(int i_nImageIndex) {
		// Renumbers the three slots around the index and turns each into a placeholder without a
		// bitmap; no images are requested here, so bitmaps arrive only through later set_Image
		// calls, such as answers to notifyDataSetChanged.
		try {
			//各ImageFrameLayoutに対してサムネイルインデックス値セット
			update_AllViewsImageIndex(i_nImageIndex);

			// 画像設定に関するサーフェイス要求
			set_Image(mImageFL[DEF_IDX_Prev].get_ImageIndex(), null);
			set_Image(mImageFL[DEF_IDX_Act].get_ImageIndex(), null);
			set_Image(mImageFL[DEF_IDX_Next].get_ImageIndex(), null);
		} catch (Exception e) {
			Log.d("ERROR", e.getMessage());
		}
	}


	/**
	 * Gaps between the current image and its neighbours, refreshed on every draw by
	 * getPictureSpace.
	 */
	int mnSpaceL;
	int mnSpaceR;

	/**  現在の indexを取得します */
	public int get_SelectImageIndex() {
		return mImageFL[DEF_IDX_Act].get_ImageIndex();
	}

	/**
	 * データ更新時に呼び出すように
	 */
	public void notifyDataSetChanged() {
		// Requests all three slots from the listener and forces a redraw.
		request_AllViewsImage();
		resetDrawCache();
	}
	public void set_Image(int i_nImageIndex, Bitmap bm){
		set_Image(i_nImageIndex, bm, true);
	}
	public void set_Image(int i_nImageIndex, Bitmap bm, boolean isSupportedItem){
		// The slot is found by image index, so a bitmap for an index that no slot holds any more,
		// for example after a slide, is dropped.
		try {
			synchronized (this) {
				// i_nImagIndex値からi_nViewIndex値を解決
				int i_nViewIndex = 0;
				int i;
				for(i=0; i<MAX_VIEW; i++){
					if(mImageFL[i].get_ImageIndex() == i_nImageIndex){
						i_nViewIndex = i;
						break;
					};
				}
				if(i == MAX_VIEW){
					return;
				}

				MyImageFrameLayout imgFL = mImageFL[i_nViewIndex];

				// 未対応かどうかを設定
				imgFL.misSupportedItem = isSupportedItem;

				// 引き渡された画像のIndexは、必ずしも現在表示しようとしている画像のIndexとは一致しない可能性がある
				// 次の条件に一致する場合のみ画像の設定を行う
				if(bm != null){
					imgFL.show_Progress(false);

					RectF currentRC = new RectF();
					RectF startRC = new RectF();
					// Replacing keeps the user's view: only when a bitmap already shows and the
					// matrix differs from default are the screen rect and the pinch-start rect
					// captured, so the new bitmap, possibly of another size, lands where the old
					// one was.
					boolean fNeedReplace = imgFL.is_setBitmap() && !imgFL.matrix.equals(imgFL.defMatrix);
					if(fNeedReplace){
						// スケイルアニメーションが動いていたら停止
						if(mAccellScale.isEnabled()){
							// A running scale animation is cut short and its current value written
							// into the matrix first, so the captured rect matches what is on
							// screen.
							float[] af = new float[9];
							mAccellScale.forceFinished();
							imgFL.matrix.getValues(af);
							float fPos = mAccellScale.get_position();
							af[Matrix.MSCALE_X] = fPos;
							af[Matrix.MSCALE_Y] = fPos;
							imgFL.matrix.setValues(af);
						}

						// 交換時のm1から、m2に遷移するためにパラメータを保持する
						imgFL.get_CurrentImgRect(currentRC);
						imgFL.get_startTouchImgRect(startRC);
					}

					// ImageViewに画像を挿入
					imgFL.setImageBitmap(bm);

					// バウンディングボックスを初期値に設定
					imgFL.init_Matrix();
					// init_Matrix has refit defMatrix to the new bitmap's size; replace_Matrix
					// then fits the new bitmap into the captured rects so zoom and position carry
					// over.
					if(fNeedReplace){
						//交換時の時間補間
						imgFL.replace_Matrix(currentRC, startRC);
					}
				}else{
					// A null bitmap gives the placeholder state, with the matrix set to the
					// default fit of a border-sized rect.
					imgFL.show_Progress(true);
					imgFL.init_View();

					// ImageViewを初期化
					imgFL.init_Matrix();
				}

				// Only a bitmap for the current slot forces a redraw here; neighbours appear on
				// the next drawn change.
				if(i_nViewIndex==DEF_IDX_Act && bm!= null){
					resetDrawCache();
				}
			}
		} catch (Exception e) {
			Log.d("ERROR", e.getMessage());
		}
	}
	/**
	 * Drops every bitmap and refits the matrices while keeping the image indices; with the page
	 * count at 0, doDraw paints no center image.
	 */
	public void clear(){

		for(int i=0; i<MAX_VIEW; i++){
			mImageFL[i].setImageBitmap(null);
			mImageFL[i].init_Matrix();	// 初期化
		}

		set_MaxPage(0);
	}

	public boolean is_setBitmap(int i_nImageIndex){
		// -1 marks not found, so an index that no slot holds reports false.
		int i_nViewIndex = -1;
		for(int i=0; i<MAX_VIEW; i++){
			if(mImageFL[i].get_ImageIndex() == i_nImageIndex){
				i_nViewIndex = i;
				break;
			};
		}
		return (i_nViewIndex==-1)?false:mImageFL[i_nViewIndex].is_setBitmap();
	}

	/****
	 ****  MyImageFrameLayout
	 ****
	 ****************************************************************************************************************************/
	private class MyImageFrameLayout {

		/**
		 * Null while the slot shows a placeholder; get_CurrentImgRect and getDefaultMatrix then
		 * use a border-sized rect.
		 */
		Bitmap mBitmap;
		/**
		 * The image number this slot stands for; at the ends it can be -1 or mMaxPage, which
		 * request_AllViewsImage and the slide checks treat as no image.
		 */
		private int mImageIndex;

		/**
		 * False makes doDraw show the question bitmap instead of the progress bitmap while the
		 * slot has no bitmap.
		 */
		Boolean misSupportedItem;

		public MyImageFrameLayout(Context context){
			misSupportedItem = true;

			matrix = new Matrix();
			defMatrix = new Matrix();
			mDrawMatrix = new Matrix();
		}
		/**  該当IndexをImageViewが所属しているかを取得します */
		public int get_ImageIndex() {
			return mImageIndex;
		}
		/**  該当IndexをImageViewに設定します */
		public void set_ImageIndex(int i_nImageIndex) {
			mImageIndex = i_nImageIndex;
		}

		public void show_Progress(boolean i_fShow){
		}

		/**
		 * Screen rect of the image under the live matrix.
		 */
		public void get_CurrentImgRect(RectF o_CurrentRect){
			get_CurrentImgRect(matrix, o_CurrentRect);
		}

		public void get_DefaultImgRect(RectF o_CurrentRect){
			get_CurrentImgRect(defMatrix, o_CurrentRect);
		}

		/**
		 * Uses the outer class's pinch-start matrix, not a matrix of this slot.
		 */
		public void get_startTouchImgRect(RectF o_startRect){
			get_CurrentImgRect(mStartMatrix, o_startRect);
		}

		/**
		 * Maps the bitmap bounds, or a border-sized rect when no bitmap is set, through the given
		 * matrix.
		 */
		private void get_CurrentImgRect(Matrix in_Mx, RectF o_CurrentRect){
			RectF rcSrc =new RectF();
			if(mBitmap != null){
				rcSrc.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			}else{
				rcSrc.set(0, 0, mBorderRect.width(), mBorderRect.height());
			}
			in_Mx.mapRect(o_CurrentRect, rcSrc);
		}

		public boolean is_setBitmap(){
			boolean fRet;
			if(mBitmap!=null){
				fRet = true;
			}else{
				fRet = false;
			}
			return fRet;
		}

		void setImageBitmap(Bitmap b){
			mBitmap = b;
		}

		/**
		 * matrix is the live transform that touch and animations change, defMatrix is the
		 * fit-center default, and mDrawMatrix is the matrix last drawn after doDraw's edge clamp.
		 */
		private Matrix matrix = null;				// 位置遷移マトリクス
		private Matrix defMatrix = null;			// デフォルトマトリクス
		private Matrix mDrawMatrix = null;			// 描画用Matrix（フレーム座標からの相対を返すための受け取り用）

		/**
		 * Fits the bitmap, or a border-sized rect, inside mBorderRect keeping its aspect ratio and
		 * centering it. A 4000x3000 bitmap in a 1000x600 border gets scale 0.2, size 800x600 and a
		 * left offset of 100.
		 */
		private void getDefaultMatrix(Matrix retMatrix){

			// 元のピクセル数
			RectF src = new RectF(0, 0, mBorderRect.width(), mBorderRect.height());
			if(mBitmap != null){
				src.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			}

			// 表示フレームサイズ(中央の枠)
			retMatrix.setRectToRect(src, mBorderRect, ScaleToFit.CENTER);
		}
		public void initDefaultMatrix(){
			Matrix tmpMatrix = new Matrix();
			getDefaultMatrix(tmpMatrix);
			defMatrix.set(tmpMatrix);
		}
		/**
		 * Recomputes defMatrix from the current bitmap and border, then resets the live matrix to
		 * it; call it after changing either.
		 */
		public void init_Matrix(){

			initDefaultMatrix();
			matrix.set(defMatrix);	// 初期位置設定
		}

		/**
		 * Squares both rects about their centers, so fit-center matches the new bitmap's longer
		 * side to the old rect's longer side. An old 2000x1500 rect becomes 2000x2000, and a
		 * 4000x3000 bitmap then fits at scale 0.5 into exactly the old 2000x1500 rect.
		 */
		public void replace_Matrix(RectF i_destRC, RectF i_startTouchRC){

			// Needs a bitmap; set_Image calls this only right after setting a non-null one.
			RectF srcRC	= new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

			RectF tmpRect = new RectF(i_destRC);
			squareRect(tmpRect);
			matrix.setRectToRect(srcRC, tmpRect, ScaleToFit.CENTER);
			correctMatrix(matrix);
			
			tmpRect.set(i_startTouchRC);
			squareRect(tmpRect);
			// Also rewrites the outer pinch-start matrix, so a pinch in progress continues on the
			// new bitmap.
			mStartMatrix.setRectToRect(srcRC, tmpRect, ScaleToFit.CENTER);
			correctMatrix(mStartMatrix);
		}

		/**
		 * Resets to identity rather than to the default; set_Image follows with init_Matrix.
		 */
		public void init_View(){
			setImageBitmap(null);		// サムネイル画像をNULLに
			matrix.reset();
		}

		/**
		 * Returns the slot to its default fit in either direction.
		 */
		public void reset_HorizonPosition(int i_nDirection){	// 0: Left, 1: Right

			matrix.set(defMatrix);
		}

		/**
		 * Zoomed-out matrices are left alone. At or above the fit scale, zoom is capped at
		 * SCALE_MAX_RESIZE times the default by scaling about the origin. The translation is then
		 * snapped so the image is centered on an axis where it is smaller than the border and
		 * covers the border on an axis where it is larger.
		 */
		void correctMatrix(Matrix matrix){
			float def = getMatrixValue_MSCALE_X(defMatrix);
			float now = getMatrixValue_MSCALE_X(matrix);

			if(now < def){
			}else{
				if(now > def * SCALE_MAX_RESIZE){
					float scale = (def * SCALE_MAX_RESIZE) / now;
					matrix.postScale(scale, scale);
					setMatrixValue(matrix, Matrix.MSCALE_X, def * SCALE_MAX_RESIZE);
					setMatrixValue(matrix, Matrix.MSCALE_Y, def * SCALE_MAX_RESIZE);
				}

				// 移動遷移先はボーダー内とする
				RectF tmpRect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
				// Reads mBitmap, which is set whenever replace_Matrix calls this.
				matrix.mapRect(tmpRect);

				float now_x = tmpRect.left;
				float now_y = tmpRect.top;
				float eop_x = tmpRect.left;
				float eop_y = tmpRect.top;

				if(tmpRect.width()<=mBorderRect.width()){
					float fWk = mBorderRect.left + (mBorderRect.width() - tmpRect.width())/2;
					if(tmpRect.left!=fWk){	// left-right center
						eop_x = fWk;
					}
				}else{
					if(tmpRect.left>mBorderRect.left){	// left
						eop_x = mBorderRect.left;
					}
					if(tmpRect.right<mBorderRect.right){
						eop_x = tmpRect.left + (mBorderRect.right - tmpRect.right);
					}
				}

				if(tmpRect.height()<mBorderRect.height()){
					float fWk = mBorderRect.top + (mBorderRect.height() - tmpRect.height())/2;
					if(tmpRect.top!=fWk){	// up-down center
						eop_y = fWk;
					}
				}else{
					if(tmpRect.top>mBorderRect.top){	// top
						eop_y = mBorderRect.top;
					}
					if(tmpRect.bottom<mBorderRect.bottom){
						eop_y = tmpRect.top + (mBorderRect.bottom - tmpRect.bottom);
					}
				}

				// Edge offsets become translation values as in the release handling of ACTION_UP,
				// but they are applied at once instead of animated.
				eop_x = eop_x - now_x + getMatrixValue_MTRANS_X(matrix);
				now_x = getMatrixValue_MTRANS_X(matrix);
				eop_y = eop_y - now_y + getMatrixValue_MTRANS_Y(matrix);
				now_y = getMatrixValue_MTRANS_Y(matrix);

				float[] af = new float[9];
				matrix.getValues(af);
				if(eop_x-now_x != 0){
					af[Matrix.MTRANS_X] = eop_x;
				}
				if(eop_y-now_y != 0){
					af[Matrix.MTRANS_Y] = eop_y;
				}
				matrix.setValues(af);
			}				
		}
	}

	/*
	 * ミドルアニメーション終了時に呼ばれるフック
	 */
	private void endOfAccell(Accell obj){
	}

	/*
	 * スライドバック実行
	 */
	private int execSlideView(int i_nDirection, int i_nDuration){
		// フリックした向き(左：画像を戻す（右フリック）＝ 0
		//				   右：画像を進める（左フリック）= 1

		boolean fSlide = false;
		// A slide needs a neighbour: back when the previous slot's index is not negative, next
		// when the next slot's index is below mMaxPage.
		switch(i_nDirection){
		case SLIDE_BACK:
			if(mImageFL[0].get_ImageIndex()<0){
				fSlide = false;
			}else{
				fSlide = true;
			}
			break;
		case SLIDE_NEXT:
			if(mImageFL[2].get_ImageIndex()<mMaxPage){
				fSlide = true;
			}else{
				fSlide = false;
			}
			break;
		default:
			fSlide = false;
			break;
		}

		if(fSlide){
			MyImageFrameLayout imgFL = mImageFL[DEF_IDX_Act];

			// 画像境界フレームを取得
			RectF rcCur = new RectF();
			imgFL.get_CurrentImgRect(rcCur);
			float dMove = 0;										// 遷移ピクセル数

			// 遷移ピクセル数(主方向に対して)

			if(i_nDirection==SLIDE_BACK){							// 左スライド
				// Back moves the image right until its left edge, less the gap, reaches the
				// border's right edge. With a border of 0..1000, image left 100, default left
				// margin 100 and G = scrDPI(64): dSpace = G + 100 and dMove = 1000 - (100 - G -
				// 100) = 1000 + G.
				float dSpace = getBorderSpace(i_nDirection); 
				dMove = mBorderRect.right - (rcCur.left - dSpace);
			}else if(i_nDirection==SLIDE_NEXT){						// 右スライド
				// Next is the mirror case: a negative distance that carries the right edge plus
				// the gap past the border's left edge.
				float dSpace = getBorderSpace(i_nDirection);
				dMove = mBorderRect.left - (rcCur.right + dSpace);							
			}

			// A start speed of 2*d/200 over 200 ms makes the move decelerate to rest at the
			// target; run completes the slide once mAccellX stops.
			float now_x = getMatrixValue_MTRANS_X(imgFL.matrix);
			float eop_x = now_x + dMove;

			// 等加速度モデルでスライド移動を開始
			mAccellX.start(now_x, eop_x, 2*(eop_x-now_x)/200.0f, 200);
			// スワイプによる速度は解除
			speedX = 0; 

			// Marks a slide so ACTION_UP skips inertia and run knows to rotate the slots;
			// mnDirection records which way.
			mfDuringAnimation = true;
			mnDirection = i_nDirection;
		}

		return 0;
	}

	/*
	 * スライド完了処理
	 */
	private int completeSlideView(int i_nDirection, int i_nDuration){

		boolean fSlide = false;
		// Same neighbour test as execSlideView, evaluated again when the animation ends.
		switch(i_nDirection){
		case SLIDE_BACK:
			if(mImageFL[DEF_IDX_Prev].get_ImageIndex()<0){
				fSlide = false;
			}else{
				fSlide = true;
			}
			break;
		case SLIDE_NEXT:
			if(mImageFL[DEF_IDX_Next].get_ImageIndex()<mMaxPage){
				fSlide = true;
			}else{
				fSlide = false;
			}
			break;
		default:
			fSlide = false;
			break;
		}

		if(fSlide){

			MyImageFrameLayout tmp = new MyImageFrameLayout(mMyContext);
			int nNewlyRequestViewIndex;
			if(i_nDirection==SLIDE_BACK){// 左スライド
				// Back: the previous slot becomes current, the current becomes next, and the old
				// next slot is reused as the new previous.
				tmp = mImageFL[2];
				mImageFL[2] = mImageFL[1];
				mImageFL[1] = mImageFL[0];
				mImageFL[0] = tmp;

				nNewlyRequestViewIndex = DEF_IDX_Prev;

			}else{// 右スライド
				// Next is the mirror rotation: the old previous slot is reused as the new next.
				tmp = mImageFL[0];
				mImageFL[0] = mImageFL[1];
				mImageFL[1] = mImageFL[2];
				mImageFL[2] = tmp;

				nNewlyRequestViewIndex = DEF_IDX_Next;

			}
			//各ImageFrameLayoutに対してサムネイルインデックス値セット
			update_AllViewsImageIndex(mImageFL[DEF_IDX_Act].get_ImageIndex());

			// 画像設定に関するサーフェイス要求
			set_Image(mImageFL[nNewlyRequestViewIndex].get_ImageIndex(), null);
			// The renumbering and set_Image(null) above have turned the reused slot into a
			// placeholder with its new index. Now all three slots are requested, the current one
			// as IMAGE_TYPE_BIG.
			request_AllViewsImage();			

			// Every slot returns to its default fit, discarding both zoom and the slide offset.
			mImageFL[DEF_IDX_Prev].reset_HorizonPosition(i_nDirection);
			mImageFL[DEF_IDX_Act].reset_HorizonPosition(i_nDirection);
			mImageFL[DEF_IDX_Next].reset_HorizonPosition(i_nDirection);

			// Posted to mHandler because this code runs on the render thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.notify_SlideView();
				}
			});
		}

		return 0;
	}

	/*
	 *  ImageListView画像要求
	 */
	private void request_AllViewsImage(){			// サーフェイス貼付けに関する処理

		// Previous is requested when its index is above -1, next when it is below mMaxPage, and
		// the current slot always is; an exception from the listener is logged and skips the
		// requests after it.
		try {
			MyImageFrameLayout imgFL = mImageFL[0];
			if(-1 < imgFL.get_ImageIndex()){
				mListener.request(imgFL.get_ImageIndex(), IPictureViewSlideView.IMAGE_TYPE_SMALL);
			}
			imgFL = mImageFL[2];
			if(imgFL.get_ImageIndex() < mMaxPage){
				mListener.request(imgFL.get_ImageIndex(), IPictureViewSlideView.IMAGE_TYPE_SMALL);
			}

			// 中央の画像を要求
			imgFL = mImageFL[1];
			mListener.request(imgFL.get_ImageIndex(), IPictureViewSlideView.IMAGE_TYPE_BIG);
		} catch (Exception e) {
			Log.d("ERROR", e.getMessage());
		}
	}

	/**
	 * Assigns consecutive indices around the current one without bounds checks; 0 gives -1, 0 and
	 * 1.
	 */
	private void update_AllViewsImageIndex(int i_nCurrentImageIndex){

		mImageFL[0].set_ImageIndex(i_nCurrentImageIndex-1);
		mImageFL[1].set_ImageIndex(i_nCurrentImageIndex);
		mImageFL[2].set_ImageIndex(i_nCurrentImageIndex+1);
	}

	/****
	 ****  距離等計算ユーティリティ
	 ****/

	/**  境界フレーム更新 */
	private void updateBorderRect(){
		// View bounds inset by mMarginRect; every fit and clamp uses this rect.
		mBorderRect.set(0, 0, getWidth(), getHeight());
		mBorderRect.left   += mMarginRect.left;
		mBorderRect.top    += mMarginRect.top;
		mBorderRect.right  -= mMarginRect.right;
		mBorderRect.bottom -= mMarginRect.bottom;
	}

	/**
	 * Distance between the drawn edges of two adjacent images: G plus the empty space right of the
	 * left image's default rect plus the empty space left of the right image's default rect. This
	 * places the neighbour's frame, not its picture, G beyond the border. lr 0 measures previous
	 * to current, 1 measures current to next.
	 */
	private int getPictureSpace(int lr){	// 0:Rigth, 1:Left

		int space = scrDPI(64);

		RectF tmpRectL = new RectF();
		RectF tmpRectR = new RectF();

		if(lr==0){	// Right
			mImageFL[0].get_DefaultImgRect(tmpRectL);
			mImageFL[1].get_DefaultImgRect(tmpRectR);
		}else{	// Left
			mImageFL[1].get_DefaultImgRect(tmpRectL);
			mImageFL[2].get_DefaultImgRect(tmpRectR);
		}

		space += mBorderRect.right - tmpRectL.right;
		space += tmpRectR.left - mBorderRect.left;

		return space;
	}

	
	/**
	 * G plus the current image's default left margin for SLIDE_BACK, or its right margin
	 * otherwise; execSlideView uses it so a slide travels the same spacing that drawing uses.
	 */
	private int getBorderSpace(int lr){	// 0:Rigth=0, 1:Left=1

		int space = scrDPI(64);

		RectF tmpRect = new RectF();
		mImageFL[1].get_DefaultImgRect(tmpRect);
		if(lr == SLIDE_BACK){	// Right
			space += tmpRect.left - mBorderRect.left;
		}else{					// Left
			space += mBorderRect.right - tmpRect.right;
		}

		return space;
	}

	// 四角形を正方形に変換します
	private void squareRect(RectF io_rc){

		// Grows the shorter side about the center to equal the longer one: a 200x100 rect at top 0
		// becomes top -50, bottom 150.
		float w = io_rc.width();
		float h = io_rc.height();

		if(w>h){
			io_rc.top -= ((w-h)/2);
			io_rc.bottom = io_rc.top + w;
		}else{
			if(h>w){
				io_rc.left -= ((h-w)/2);
				io_rc.right = io_rc.left + h;
			}
		}
	}

	// ２点間の距離を計算します
	private float startDistance;
	/**
	 * Uses pointers 0 and 1 only, so the event needs at least two pointers.
	 */
	private float getDistance(MotionEvent event){
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);

		return (float) Math.sqrt(x * x + y * y);
	}

	// ２点間の中間地点を計算します
	private PointF getMiddlePoint(MotionEvent event, PointF point) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);

		point.set(x / 2, y / 2);
		return	point;
	}

	// Matirix各項目を取得します
	private float getMatrixValue(Matrix mat, int nMatrixItem){
		// Reads one of the nine affine entries, indexed by the Matrix constants.
		float[] fm = new float[9];
		mat.getValues(fm);
		return fm[nMatrixItem];
	}
	private float getMatrixValue_MTRANS_X(Matrix mat){
		return getMatrixValue(mat,  Matrix.MTRANS_X);
	}
	private float getMatrixValue_MTRANS_Y(Matrix mat){
		return getMatrixValue(mat,  Matrix.MTRANS_Y);
	}
	private float getMatrixValue_MSCALE_X(Matrix mat){
		return getMatrixValue(mat,  Matrix.MSCALE_X);
	}

	// 指定マトリクス（一マトリクス）要素の値を変更します
	private void setMatrixValue(Matrix io_mat, int nMatrixItem, float value){
		float[] fm = new float[9];
		io_mat.getValues(fm);
		fm[nMatrixItem] = value;
		io_mat.setValues(fm);
	}

	// マトリクスが整流化されていない場合に初期値で初期化します(Scale=0, transRect=NaN)
	private void regularMatrix(Matrix io_chkMat, Matrix in_defMat){

		// A zero scale or a NaN translation in the live matrix is replaced by the default before
		// drawing.
		float[] fm = new float[9];
		io_chkMat.getValues(fm);

		if( 0 == fm[Matrix.MSCALE_X] ||
			0 == fm[Matrix.MSCALE_Y] ||
			Float.isNaN(fm[Matrix.MTRANS_X]) ||
			Float.isNaN(fm[Matrix.MTRANS_Y])){
			
			io_chkMat.set(in_defMat);
		}
	}

	/****
	 ****  Accellerate: 等加速度移動モデル
	 ****/
	private class Accell{

		// 開始座標＋遷移させたい相対ピクセル
		float start_position;
		float end_position;

		// 共通モデルパラメータ
		boolean fMoving;
		/**
		 * A move_time of 0 ends the motion at the next get_position call.
		 */
		int move_time;						// 単位[ms]
		float start_speed;					// 単位[pixel/ms]

		// モデル式 y = a*t*t/2 + v*t + y0 の加速度
		float accell;
		/**
		 * Wall-clock start, so progress follows real time, not how often run loops.
		 */
		long start_time;					// 単位[ms]
		
		Boolean isEnabled(){
			return fMoving;
		}
		
		// position - Computing
		float get_position(){
			
			// Returns y0 + v*t + a*t*t/2 while moving, and end_position once the time is up or
			// when not moving.
			float return_position = end_position;
			
			if(fMoving){

				long current_time = System.currentTimeMillis(); 
				if(current_time >= start_time + move_time){
					fMoving = false;
					endOfAccell(this);
				}else{
					// 加速モデル加算値を結果値を通して返す 
					long time = current_time - start_time;
					return_position = start_position
							+ start_speed * time
							+ accell * time*time / 2;
					
					// Translations stop within half a pixel of the end and snap to it; the scale
					// motion runs for its full time.
					if(this != mAccellScale && Math.abs(end_position - return_position) < 0.5){
						fMoving = false;
						return_position = end_position;
						endOfAccell(this);
					}
				}
			}
			return return_position;
		}

		// start
		void start(float start_pos, float end_pos, float i_start_speed, int time){

			// The acceleration is chosen so the position equals end_pos at the given time. Start
			// 0, end 100, speed 1.0 and time 200 give a = 2*(100-200)/40000 = -0.005: position 75
			// at 100 ms, 100 at 200 ms, and speed 1 - 0.005*200 = 0 at the end.
			fMoving = true;
			start_position = start_pos;
			end_position = end_pos;
			move_time = time;
			start_speed = i_start_speed;

			// => dRestAcceled = 2((endPos - startPos) - endTime * startSpeed) / (endTime * endTime)
			accell = (float)((2 * ((double)end_position - (double)start_position - start_speed * time))/((double)time * (double)time));
			start_time = System.currentTimeMillis();
			
			// Translations of 3 px or less end on the next read instead of animating.
			if(this != mAccellScale && Math.abs(end_pos - start_pos)<=3){
				move_time = 0;
			}
		}
		/**
		 * Stops without jumping to end_position, so the value last applied stays.
		 */
		void forceFinished(){
			fMoving = false;
		}
	}

	/****
	 ****  Draw系処理
	 ****/

	RectF	mBorderRect = new RectF();				// 表示境界スケールになるフレーム
	/**
	 * Zero margins as set here; updateBorderRect subtracts them from the view size.
	 */
	RectF	mMarginRect = new RectF(0, 0, 0, 0);	// 表示境界のマージン

	/**
	 * Applies running motions only while no finger is down. Translations are applied as deltas
	 * from the current values, and the scale value is written straight into both scale entries,
	 * leaving the translation to the X and Y motions.
	 */
	private void doMove(MyImageFrameLayout imgFL){

		// Accellerate処理
		if(mnTouchMode==MODE_NONE && (mAccellX.isEnabled()||mAccellY.isEnabled()||mAccellScale.isEnabled())){
			synchronized (this) {
				float matPx = getMatrixValue_MTRANS_X(imgFL.matrix);
				float matPy = getMatrixValue_MTRANS_Y(imgFL.matrix);

				float px = matPx;
				float py = matPy;
				if(mAccellX.isEnabled()){
					px = mAccellX.get_position();
				}
				if(mAccellY.isEnabled()){
					py = mAccellY.get_position();
				}

				imgFL.matrix.postTranslate(px - matPx, py - matPy);

				if(mAccellScale.isEnabled()){
					float[] af = new float[9];
					imgFL.matrix.getValues(af);
					float fPos = mAccellScale.get_position();
					af[Matrix.MSCALE_X] = fPos;
					af[Matrix.MSCALE_Y] = fPos;
					imgFL.matrix.setValues(af);
				}
			}
		}
	}


	/**
	 * Copy of the last matrix drawn for the current slot; an equal matrix skips the frame, and
	 * resetDrawCache spoils the copy to force one.
	 */
	Matrix mLastMatrix = new Matrix();			// キャッシュ判断のための遷移変数（マトリクスの変更をみる)
	/**
	 * Draws the whole surface only when the current slot's matrix has changed, so a neighbour
	 * bitmap arriving alone shows only on the next change or resetDrawCache.
	 */
	private void doDraw(MyImageFrameLayout imgFL){

		RectF tmpRect = new RectF();		// 再利用TmpRect

		// マトリクスの整流化
		regularMatrix(imgFL.matrix, imgFL.defMatrix);
		// Drawing works on a copy: the edge clamps below change only what is drawn and
		// mDrawMatrix, while matrix keeps the overshoot that ACTION_UP animates back.
		Matrix curDrawMatrix = new Matrix(imgFL.matrix); 
		// 引き伸ばし限界値の強制整流化（操作はdefMatに合わせる）
		Matrix defDrawMatrix = new Matrix(imgFL.defMatrix); 

		// The comparison uses the matrix before clamping, so the clamp itself cannot trigger
		// redraws.
		if(!mLastMatrix.equals(curDrawMatrix)){
			mLastMatrix.set(curDrawMatrix);

			synchronized (this) {

				float dAlphaLeft = 0;
				float dAlphaRight = 0;
				float dAlphaTop = 0;
				float dAlphaBottom = 0;

				imgFL.get_CurrentImgRect(curDrawMatrix, tmpRect);

				// 中央フレームが境界スケールに対して小さい場合は中央寄せを適用
				// リサイズ中および縮小時は境界制限を適用しない
				if(!m_bDrawResize && getMatrixValue_MSCALE_X(curDrawMatrix) >= getMatrixValue_MSCALE_X(defDrawMatrix)){

					// ---------------------------------------------
					// 縦方向上下制限を適用
					// ---------------------------------------------
					float dSpace = Math.max(0, mBorderRect.height() - tmpRect.height()) / 2;		// 中央寄せ微調整空白領域
					// Vertical clamp: dSpace is half the spare height, so a short image is held
					// centered. Example: a 600-tall image at 50..650 in a border of 0..1000 has
					// dSpace 200; 650+200 = 850 falls short of the bottom, so it is shifted down
					// 150 to 200..800 and dAlphaBottom is 150.
					float fWk = tmpRect.top - dSpace;
					if(fWk > (mBorderRect.top + 1.0)){
						dAlphaTop = fWk - (mBorderRect.top);
						curDrawMatrix.postTranslate(0, -dAlphaTop);
					}
					fWk = tmpRect.bottom + dSpace;
					if(fWk < (mBorderRect.bottom - 1.0)){
						dAlphaBottom = (mBorderRect.bottom) - fWk;
						curDrawMatrix.postTranslate(0, dAlphaBottom);
					}

					// ---------------------------------------------
					// 横方向左右制限を適用
					// ---------------------------------------------
					dSpace = Math.max(0, mBorderRect.width() - tmpRect.width()) / 2;
					// The horizontal clamp applies only on a side where no slide is allowed; where
					// one is, dragging past the edge shows the neighbour instead.
					if(!mfEnableSlideBack){
						fWk = tmpRect.left - dSpace;
						if(fWk > (mBorderRect.left + 1.0)){
							dAlphaLeft  = fWk - (mBorderRect.left);
							curDrawMatrix.postTranslate(-dAlphaLeft, 0);
						}
					}
					if(!mfEnableSlideNext){
						fWk = tmpRect.right + dSpace;
						if(fWk < (mBorderRect.right - 1.0)){
							dAlphaRight = (mBorderRect.right) - fWk;
							curDrawMatrix.postTranslate(dAlphaRight, 0);
						}
					}
				}

				Canvas canvas = null;
				try {
					// 描画開始
					canvas = mSurfaceHolder.lockCanvas();	
					// When lockCanvas returns null the frame is skipped, yet mLastMatrix already
					// counts it as drawn.
					if(canvas != null){
						// 背景
						canvas.drawColor(BACKGROUND_COLOR);

						int nProgressWi = mbmpProgress.getWidth();
						int nProgressHi = mbmpProgress.getHeight();
						int nQuestionWi = mbmpQuestion.getWidth();
						int nQuestionHi = mbmpQuestion.getHeight();

						// サムネイル画像間のスペース
						mnSpaceR = getPictureSpace(0);
						// mnSpaceR is the previous-to-current gap, used on the left; mnSpaceL is
						// the current-to-next gap, used on the right.
						mnSpaceL = getPictureSpace(1);

						// メインスクリーンへ表示される内容
						RectF rectCenterImage = new RectF();

						// 描画用マトリクスへとコピー(タッチイベントから）
						imgFL.mDrawMatrix.set(curDrawMatrix);

						// 中央位置にViewを表示
						imgFL.get_CurrentImgRect(curDrawMatrix, rectCenterImage);		

						// Nothing is drawn in the center while the page count is 0.
						if(mMaxPage > 0){
							if(imgFL.is_setBitmap()){
								drawBitampWithMatrix(canvas, imgFL.mBitmap, curDrawMatrix);
							}else{
								// With no bitmap yet, a placeholder is centered where the image
								// would be.
								if(!imgFL.misSupportedItem){
									float px =  rectCenterImage.centerX() - nQuestionWi / 2;
									float py =  rectCenterImage.centerY() - nQuestionHi / 2;
									canvas.drawBitmap(mbmpQuestion, px, py, null);
								}else{
									float px =  rectCenterImage.centerX() - nProgressWi / 2;
									float py =  rectCenterImage.centerY() - nProgressHi / 2;
									canvas.drawBitmap(mbmpProgress, px, py, null);
								}
							}
						}

						// リサイズ中は前後の画像を描画しない
						if(!m_bDrawResize){

							// 右：次画像表示
							if(rectCenterImage.right+mnSpaceL < mBorderRect.right){
								// The next neighbour is drawn only when a gap shows at the right,
								// using its own live matrix shifted so its left edge sits mnSpaceL
								// right of the current image.
								RectF rectNxt = new RectF();
								MyImageFrameLayout imgFL_N = mImageFL[DEF_IDX_Next];
								imgFL_N.get_CurrentImgRect(rectNxt);

								// スワイプ中のフレームには拡大を適用しない
								Matrix drawMatrix = new Matrix(imgFL_N.matrix);
								drawMatrix.postTranslate(rectCenterImage.right + mnSpaceL - rectNxt.left, 0);

								if(imgFL_N.is_setBitmap()){
									drawBitampWithMatrix(canvas, imgFL_N.mBitmap, drawMatrix);
									// Once a neighbour bitmap has been on screen, pinch stays off
									// for the rest of the gesture.
									mfEnableResize = false;
								}else{
									if(!imgFL_N.misSupportedItem){
										RectF rcd = new RectF(mBorderRect);
										// Placeholder for a missing next image, centered in a
										// border-sized box moved right by the current image's
										// right edge plus scrDPI(64).
										rcd.offset(rectCenterImage.right + scrDPI(64), 0);
										float px =  rcd.centerX() - nQuestionWi / 2;
										float py =  rcd.centerY() - nQuestionHi / 2;
										canvas.drawBitmap(mbmpQuestion, px, py, null);
									}else{
										RectF rcd = new RectF(mBorderRect);
										rcd.offset(rectCenterImage.right + scrDPI(64), 0);
										float px =  rcd.centerX() - nProgressWi / 2;
										float py =  rcd.centerY() - nProgressHi / 2;
										canvas.drawBitmap(mbmpProgress, px, py, null);
									}
								}
							}
							// 左：前画像表示
							if(rectCenterImage.left-mnSpaceR > mBorderRect.left){
								RectF rectPre = new RectF();
								MyImageFrameLayout imgFL_P = mImageFL[DEF_IDX_Prev];
								imgFL_P.get_CurrentImgRect(rectPre);

								// スワイプ中のフレームには拡大を適用しない
								Matrix drawMatrix = new Matrix(imgFL_P.matrix);
								// The previous neighbour is shifted so its right edge sits
								// mnSpaceR left of the current image.
								drawMatrix.postTranslate(rectCenterImage.left - mnSpaceR - rectPre.width() - rectPre.left, 0);

								if(imgFL_P.is_setBitmap()){
									drawBitampWithMatrix(canvas, imgFL_P.mBitmap, drawMatrix);
									mfEnableResize = false;
								}else{
									if(!imgFL_P.misSupportedItem){
										RectF rcd = new RectF(mBorderRect);
										rcd.offset(rectCenterImage.left -scrDPI(64) - mBorderRect.width(), 0);
										float px =  rcd.centerX() - nQuestionWi / 2;
										float py =  rcd.centerY() - nQuestionHi / 2;
										canvas.drawBitmap(mbmpQuestion, px, py, null);
									}else{
										RectF rcd = new RectF(mBorderRect);
										rcd.offset(rectCenterImage.left -scrDPI(64) - mBorderRect.width(), 0);
										float px =  rcd.centerX() - nProgressWi / 2;
										float py =  rcd.centerY() - nProgressHi / 2;
										canvas.drawBitmap(mbmpProgress, px, py, null);
									}
								}
							}
						}

						// The overshoot amounts from the clamp become edge glows.
						doDraw_blueMask(imgFL, canvas, dAlphaLeft, dAlphaRight, dAlphaTop, dAlphaBottom);
					}
				} finally {
					// 描画終了
					if(canvas != null && mSurfaceHolder != null){
						mSurfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}

	private static final int[] g_arrcolBlueMask = 
	{
		0x4000a0ff ,				// 最大濃度	// ARGB[A:0x40, R:0x00, G:0xa0, B:0xff]
		0x0000a0ff					// 最小濃度	// ARGB[A:0x00, R:0x00, G:0xa0, B:0xff]
	};

	/**
	 * For each edge pushed more than 1 px, draws a gradient band (8 + overshoot)/4 px wide from
	 * that edge, so 40 px gives 12 px, and a 4 px line. The line's alpha is 0x20 + 223*min(w, d)/w
	 * with w the border width: 500 px on a 1000 px border gives 143, and full width gives 255. Top
	 * and bottom also use the width.
	 */
	private void doDraw_blueMask(MyImageFrameLayout imgFL, Canvas canvas,
			float dAlphaLeft, float dAlphaRight, float dAlphaTop, float dAlphaBottom){

		if(dAlphaLeft > 1f){

			GradientDrawable gradient = new GradientDrawable(Orientation.LEFT_RIGHT, g_arrcolBlueMask);  
			gradient.setBounds(new Rect(0, 0, (int) (8 + dAlphaLeft) / 4 , getHeight()));
			gradient.draw(canvas);

			// 境界線のアルファ値を算出
			int dAlpha = ((int)(223f * Math.min(mBorderRect.width(), dAlphaLeft) / mBorderRect.width()) + 0x20) * 0x1000000;

			// Multiplying by 0x1000000 moves the alpha into the top byte of the ARGB color.
			GradientDrawable gradient1 = new GradientDrawable(Orientation.LEFT_RIGHT, new int[]{0x0000a0ff + dAlpha, 0x0000a0ff});
			gradient1.setBounds(new Rect(0, 0, 4, getHeight()));
			gradient1.draw(canvas);
		}
		if(dAlphaRight > 1f){

			GradientDrawable gradient = new GradientDrawable(Orientation.RIGHT_LEFT, g_arrcolBlueMask);  
			gradient.setBounds(new Rect(getWidth() - (int) (8 + dAlphaRight) / 4 , 0, getWidth(), getHeight()));
			gradient.draw(canvas);


			// 境界線のアルファ値を算出
			int dAlpha = ((int)(223f * Math.min(mBorderRect.width(), dAlphaRight) / mBorderRect.width()) + 0x20) * 0x1000000;				
			GradientDrawable gradient1 = new GradientDrawable(Orientation.RIGHT_LEFT, new int[]{0x0000a0ff + dAlpha, 0x0000a0ff});
			gradient1.setBounds(new Rect(getWidth() - 4, 0, getWidth(), getHeight()));
			gradient1.draw(canvas);
		}
		if(dAlphaTop > 1f){
			GradientDrawable gradient = new GradientDrawable(Orientation.TOP_BOTTOM, g_arrcolBlueMask);  
			gradient.setBounds(new Rect(0, 0, getWidth(), (int) (8 + dAlphaTop) / 4));
			gradient.draw(canvas);

			// 境界線のアルファ値を算出
			int dAlpha = ((int)(223f * Math.min(mBorderRect.width(), dAlphaTop) / mBorderRect.width()) + 0x20) * 0x1000000;
			GradientDrawable gradient1 = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0x0000a0ff + dAlpha, 0x0000a0ff});
			gradient1.setBounds(new Rect(0, 0, getWidth(), 4));
			gradient1.draw(canvas);

		}
		if(dAlphaBottom > 1f){
			GradientDrawable gradient = new GradientDrawable(Orientation.BOTTOM_TOP, g_arrcolBlueMask);  
			gradient.setBounds(new Rect(0, getHeight()-(int) ((8 + dAlphaBottom) / 4), getWidth(), getHeight()));
			gradient.draw(canvas);

			// 境界線のアルファ値を算出
			int dAlpha = ((int)(223f * Math.min(mBorderRect.width(), dAlphaBottom) / mBorderRect.width()) + 0x20) * 0x1000000;
			GradientDrawable gradient1 = new GradientDrawable(Orientation.BOTTOM_TOP, new int[]{0x0000a0ff + dAlpha, 0x0000a0ff});
			gradient1.setBounds(new Rect(0, getHeight()-4, getWidth(), getHeight()));
			gradient1.draw(canvas);
		}
	}

	/**
	 * The per-action step updates mnMotionEventCount, then the tap and flick step acts on the
	 * resulting state.
	 */
	private void checkClickEvent(MotionEvent event){

		MyImageFrameLayout imgFL = mImageFL[DEF_IDX_Act];

		int nAction = event.getAction() & MotionEvent.ACTION_MASK;
		if(nAction == MotionEvent.ACTION_DOWN){
			checkClickEvent_ACTION_DOWN(event, imgFL);
		}else
			if( nAction == MotionEvent.ACTION_UP) {
				checkClickEvent_ACTION_UP(event, imgFL);
			}else
				if(nAction == MotionEvent.ACTION_POINTER_DOWN){
					checkClickEvent_ACTION_POINTER_DOWN(event, imgFL);
				}

		checkClickEvent_TAP_FLICK(event, imgFL);

	}

	/**
	 * Slot 0 holds the first down, slot 1 the first up and slot 2 the second down of a possible
	 * double tap.
	 */
	private EventRecord[] m_arrEventRecord = new EventRecord[3];
	/**
	 * Recognizer state, one of the TOUCH_STAT values, written by touch handling and by the delayed
	 * single-tap runnable on the UI thread.
	 */
	private volatile int mnMotionEventCount = 0;

	/*
	 * クリック判定のためのレコード生成（タイマーを持たず、後呼び出しとする）
	 */
	private void checkClickEvent_ACTION_DOWN(MotionEvent event, MyImageFrameLayout imgFL){

		// A fresh sequence records the down and decides which slides this gesture may trigger.
		if(mnMotionEventCount==TOUCH_STAT_NONE){
			m_arrEventRecord[0] = new EventRecord(event.getX(), event.getY(), event.getEventTime());
			mnMotionEventCount = TOUCH_STAT_SINGLE_DOWN;

			RectF rc = new RectF();
			imgFL.get_CurrentImgRect(rc);
			Boolean fNotZoomed = (getMatrixValue_MSCALE_X(imgFL.matrix) <= getMatrixValue_MSCALE_X(imgFL.defMatrix));

			// Back is allowed after the first page when the image is not zoomed in, or when zoomed
			// with its left edge at or right of x 0.
			mfEnableSlideBack = (get_SelectImageIndex() > 0 && (fNotZoomed || rc.left >= 0f));
			// Next is allowed before the last page when the image is not zoomed in, or when zoomed
			// with its right edge at most 1 px past the view width.
			mfEnableSlideNext = (get_SelectImageIndex() >= mMaxPage-1 || (!fNotZoomed && !(rc.right <= getWidth() + 1)) ? false : true);
		}else if(mnMotionEventCount==TOUCH_STAT_SINGLE_TAP){
			// A second down within scrDPI(28) and 300 ms of the first up makes a double tap;
			// otherwise the sequence resets.
			m_arrEventRecord[2] = new EventRecord(event.getX(), event.getY(), event.getEventTime());
			if(m_arrEventRecord[2].isNear(m_arrEventRecord[1], scrDPI(28), 300)){
				mnMotionEventCount = TOUCH_STAT_DOUBLE_TAP;
			}else{
				mnMotionEventCount = TOUCH_STAT_NONE;
			}
		}else{
			// Any other state resets without recording this down, so the following down starts a
			// new sequence.
			mnMotionEventCount = TOUCH_STAT_NONE;
		}
	}
	/*
	 * クリック判定のためのレコード生成（タイマーを持たず、後呼び出しとする）
	 */
	private void checkClickEvent_ACTION_UP(MotionEvent event, MyImageFrameLayout imgFL){

		// Only an up that ends a single-finger gesture from SINGLE_DOWN is classified; anything
		// else resets.
		if(mnMotionEventCount==TOUCH_STAT_SINGLE_DOWN){

			// レコードNo.1
			m_arrEventRecord[1] = new EventRecord(event.getX(), event.getY(), event.getEventTime());
			// An up within scrDPI(6) and 200 ms of the down is a tap.
			if(m_arrEventRecord[1].isNear(m_arrEventRecord[0], scrDPI(6), 200)){
				mnMotionEventCount = TOUCH_STAT_SINGLE_TAP;
			}else
				if(Math.abs(speedX) > 0.2 && Math.abs(speedX) > Math.abs(speedY)){
					// A fast horizontal release, over 0.2 px/ms and faster than vertical, flicks
					// with the finger when that slide is allowed: moving right goes back, moving
					// left goes next.
					mnMotionEventCount = (speedX > 0 && mfEnableSlideBack) ? TOUCH_STAT_FLICK_BACK :
						((speedX < 0 && mfEnableSlideNext) ? TOUCH_STAT_FLICK_NEXT : TOUCH_STAT_NONE);
					// A zoomed-out image never flicks.
					if(getMatrixValue_MSCALE_X(imgFL.matrix) < getMatrixValue_MSCALE_X(imgFL.defMatrix)){
						mnMotionEventCount = TOUCH_STAT_NONE;			// 縮小でダメだったらフリックもダメ
					}
				}else{

					RectF rcCur = new RectF();
					RectF rcOrg = new RectF();

					imgFL.get_CurrentImgRect(rcCur);
					imgFL.get_DefaultImgRect(rcOrg);
					// A slow release is judged by how far the image was dragged. The current rect,
					// recentered on the default center, is joined with the default rect and cut to
					// the border to give the movable range; a left edge more than scrDPI(60) right
					// of that range triggers back, and a right edge as far left of it triggers
					// next.
					rcCur.offset(rcOrg.centerX() - rcCur.centerX(), 0);		// 水平中心を初期中心と合わせる

					// 可動域を求める
					float nPicLeft = Math.max(mBorderRect.left, Math.min(rcOrg.left, rcCur.left));
					float nPicRight = Math.min(mBorderRect.right, Math.max(rcOrg.right, rcCur.right));

					// The real current rect is restored for the comparison.
					imgFL.get_CurrentImgRect(rcCur);
					mnMotionEventCount = 
						(rcCur.left > nPicLeft + scrDPI(60) && mfEnableSlideBack) ? TOUCH_STAT_FLICK_BACK
							: (rcCur.right < nPicRight - scrDPI(60) && mfEnableSlideNext ?  TOUCH_STAT_FLICK_NEXT : TOUCH_STAT_NONE);
					if(getMatrixValue_MSCALE_X(imgFL.matrix) < getMatrixValue_MSCALE_X(imgFL.defMatrix)){
						mnMotionEventCount = TOUCH_STAT_NONE;			// 縮小でダメだったらフリックもダメ
					}
				}
		}else{
			mnMotionEventCount = TOUCH_STAT_NONE;
		}
	}

	private void checkClickEvent_ACTION_POINTER_DOWN(MotionEvent event, MyImageFrameLayout imgFL) {
		// ２点目のタッチでフリック無効に
		mnMotionEventCount = TOUCH_STAT_NONE;
		// A second finger cancels recognition and blocks both slides until the next fresh down.
		mfEnableSlideBack = false;
		mfEnableSlideNext = false;
	}

	/*
	 * クリック判定のためのタイマー生成
	 *    MotionEventActionUpにおいて毎回生成しますが、handlerに制御を渡します
	 */
	private void checkClickEvent_TAP_FLICK(MotionEvent event, MyImageFrameLayout imgFL){
		// Acts on the state just set by the per-action step.
		switch(mnMotionEventCount){
		case TOUCH_STAT_SINGLE_TAP:
			mHandler.postDelayed(new Runnable() {									// TAPは設定条件時間待っても２つ目が無い場合
				public void run() {
					// After 300 ms, a state still at SINGLE_TAP means no second down came, so the
					// single tap is reported; any other state is reset.
					if(mnMotionEventCount == TOUCH_STAT_SINGLE_TAP){
						mListener.notify_TouchEvent(IPictureViewSlideView.TOUCH_EV_SINGLETAP, null); 	// シングルクリック処理
						mnMotionEventCount = TOUCH_STAT_NONE;
					}else{
						mnMotionEventCount = TOUCH_STAT_NONE;
					}
				}
			}, 300);
			break;
		case TOUCH_STAT_DOUBLE_TAP:
			// The resize is posted rather than run here, so it happens after this event's handling
			// has finished.
			mHandler.postDelayed(new Runnable() {									// ダブルタップ時のリサイズ
				public void run() {
					doubleTapResize(mResizeCenter.x, mResizeCenter.y);
				}
			}, 10);

			mnMotionEventCount = TOUCH_STAT_NONE;
			break;
		case TOUCH_STAT_FLICK_BACK:
			// A flick starts the slide and forces a redraw.
			execSlideView(SLIDE_BACK, FLICK_ANM_DURATION);
			resetDrawCache();
			mnMotionEventCount = TOUCH_STAT_NONE;
			break;
		case TOUCH_STAT_FLICK_NEXT:
			execSlideView(SLIDE_NEXT, FLICK_ANM_DURATION);
			resetDrawCache();
			mnMotionEventCount = TOUCH_STAT_NONE;
			break;
		}
	}

	private void resetDrawCache(){
		// None of the matrices built here contain rotation, so the rotated copy cannot equal the
		// current matrix and the next doDraw redraws.
		mLastMatrix.postRotate(1.0f);
	}

	// 保存済みbitmapを、現在保持しているmatrixで描画します
	private void drawBitampWithMatrix(Canvas canvas, Bitmap bitmap, Matrix matrix){

		// Recycled bitmaps are skipped; otherwise the matrix is concatenated for this draw only
		// and the canvas is restored to its earlier save count.
		if(!bitmap.isRecycled()){
			int count = canvas.getSaveCount();
			canvas.save();

			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

			canvas.concat(matrix);
			drawable.draw(canvas);
			canvas.restoreToCount(count);
		}
	}

	/**
	 * Motions for the current slot's X and Y translation and its scale; doMove applies them, and
	 * set_Image also reads the scale motion.
	 */
	Accell mAccellX = new Accell();
	Accell mAccellY = new Accell();
	Accell mAccellScale = new Accell();			// 拡大率用
	/**
	 * Last touch point and its event time in ms; MOVE updates them on every event to measure
	 * speed.
	 */
	private float startX;
	private float startY;
	long startTime;								// タッチ時間
	float speedX, speedY;						// 指の移動に対するスピード

	/**
	 * True from a slide's start until run completes it.
	 */
	boolean mfDuringAnimation;					// アニメーション中かを記録ユーティリティ
	int mnDirection;

	/**
	 * Pivot for double-tap zoom: the last down point or the last pinch midpoint.
	 */
	private PointF mResizeCenter = new PointF();		// リサイズの中心

	/**
	 * True during a pinch, so doDraw skips the edge clamp and the neighbours.
	 */
	boolean m_bDrawResize = false;
	/**
	 * Pinch permission for the current gesture: set on down and cleared once a neighbour bitmap
	 * has been drawn.
	 */
	boolean mfEnableResize = false;

	// マルチタッチ系 
	// n点目のタッチが行われた時点でのMatrix(MODE_DOUBLE操作時に生成されるmatrixを保持する)
	private Matrix mStartMatrix = new Matrix();

	/**
	 * タッチイベントの位置と時刻の記録
	 */
	private class EventRecord{
		long time;
		float x;
		float y;

		private EventRecord(float ix, float iy, long iTime) {
			set(ix, iy, iTime);
		}
		public void set(float ix, float iy, long iTime) {
			this.x = ix;
			this.y = iy;
			this.time = iTime;
		}

		float getX(){
			return this.x;
		}

		float getY(){
			return this.y;
		}

		long getEventTime(){
			return this.time;
		}

		/**
		 * Near means x and y each differ by at most dist and the times by at most nearTime ms,
		 * with all bounds inclusive.
		 */
		boolean isNear(EventRecord src, float dist, long nearTime){
			if(	(Math.abs(src.getX() - getX()) > dist) ||
				(Math.abs(src.getY() - getY()) > dist) ||
				(Math.abs(src.getEventTime() - getEventTime()) > nearTime)){

				return false;
			}else{
				return true;
			}
		}
	}

	/*
	 * ダブルタップにより２倍上限のリサイズを行います
	 */
	private void doubleTapResize(float px, float py){
		// Toggles zoom: an image zoomed in past its default returns to the default; otherwise the
		// default is doubled about the tap point.
		MyImageFrameLayout imgFL = mImageFL[DEF_IDX_Act];
		if(imgFL.is_setBitmap()){
			Matrix curDrawMatrix = new Matrix(imgFL.matrix); 
			Matrix defDrawMatrix = new Matrix(imgFL.defMatrix); 

			if(getMatrixValue_MSCALE_X(curDrawMatrix) > getMatrixValue_MSCALE_X(defDrawMatrix)){
				imgFL.matrix.set(imgFL.defMatrix);
			}else{
				Matrix tmpMatrix = new Matrix(imgFL.defMatrix);
				tmpMatrix.postScale(SCALE_DOUBLE_TUP, SCALE_DOUBLE_TUP,px, py);
				imgFL.matrix.set(tmpMatrix);
			}
			// Forces the redraw, which also applies doDraw's clamp; that clamped result is what
			// the next pinch starts from.
			resetDrawCache();
		}
	}
}
