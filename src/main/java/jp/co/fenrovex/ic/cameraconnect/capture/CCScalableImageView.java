package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 画像表示型View
 * 【機能】
 * ・画像をViewサイズに合わせて表示
 * ・Touchで拡大・縮小に対応
 * ・Dragで表示の画像(拡大・縮小したものを含む)の移動に対応
 *     スクロール制限：表示する画像サイズ(Viewサイズ)によって変わる
 *     (画像幅がView幅を超えた場合...画像の幅方向のドラッグ可能移動量：表示する画像の幅-View幅)
 * ・ダブルタップで拡大・初期表示を切り替え
 */
public class CCScalableImageView  extends ImageView
    implements View.OnTouchListener,                      // Touchイベント用リスナ
    GestureDetector.OnGestureListener,                    // Gestureイベント用リスナ
    GestureDetector.OnDoubleTapListener {                 // Doubleタップイベント用リスナ

    private static final float MAX_ZOOM_RATE       = 3.0f;  // 最大拡大率
    private static final float MIN_ZOOM_RATE       = 1.0f;  // 最小拡大率
    private static final float SET_DOUBLE_TAP_RATE = 2.0f;  // 画面タップによる拡大時の拡大率
    private static final int INVALID_POINTER_ID    = -1;    // マルチタッチ管理用のid

    // ZoomRate ... FitScaleに対する拡大率
    private float mZoomRate = MIN_ZOOM_RATE;
    /**
     * Offset of the image centre from the view centre in view pixels, clamped in
     * updateImageMatrix.
     */
    private float mMoveX;                               // 移動量(左右)
    private float mMoveY;                               // 移動量(上下)
    private float mFitScale;                            // Viewサイズに合わせた縮尺
    /** 画像サイズ */
    private int mBitmapWidth;
    private int mBitmapHeight;
    private float mLastTouchY;                          // ドラッグ開始Y座標
    /** Touchによる拡大用 */
    private ScaleGestureDetector mScaleGestureDetector; // 拡大率を求める(2本指)
    private Matrix mMatrix;                             // 画像拡大・縮小に利用するMatrix
    /** Dragによる移動用を設定 */
    private float mLastTouchX;                          // ドラッグ開始X座標
    private boolean mIsFitWidth;                        // 横幅に合わせたかどうか
    /** 平行移動値 */
    private float mTranslateX;                          // 平行移動値(左右)
    private float mTranslateY;                          // 平行移動値(上下)
    /**
     * Pointer whose movement drives the drag, or INVALID_POINTER_ID when there is none.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    /** onTouch用 */
    private GestureDetector mGestureDetector;
    /**
     * 拡大率の変化を検知するリスナ
     * 拡大率は{@link ScaleGestureDetector#getScaleFactor()} で取得できる
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener mOnScaleListener =
        new ScaleGestureDetector.SimpleOnScaleGestureListener() {// onScaleが呼ばれるたびに、前回のtouchScale値に対し、今回の拡大率を掛けて設定
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector reports the change since the last callback, so the rate builds up
                // by multiplication and is then held within 1.0..3.0. E.g. 2.5 * 1.4 = 3.5 is
                // stored as 3.0.
                mZoomRate *= detector.getScaleFactor();
                // 最小または最大の拡大率を超えないようにする
                if (mZoomRate < MIN_ZOOM_RATE) {
                    mZoomRate = MIN_ZOOM_RATE;
                } else if (mZoomRate > MAX_ZOOM_RATE) {
                    mZoomRate = MAX_ZOOM_RATE;
                }

                return true;
            }
        };
    /**
     * コンストラクタ
     */
    public CCScalableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // インスタンス生成
        initializeView(context);
    }

    /**
     * コンストラクター
     * AttributeSetなどViewルートのものが無い場合はnullとして{@link CCScalableImageView#CCScalableImageView(Context, AttributeSet, int)}へ飛ばすため
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     */
    public CCScalableImageView(Context context) {
        this(context, null);
    }

    /**
     * コンストラクター
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @see View#View(Context , AttributeSet )
     */
    public CCScalableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * ビュー初期化
     * @param context View生成元のContext
     */
    private void initializeView(Context context) {
        // onTouchイベントを捕えるためリスナを登録
        setOnTouchListener(this);
        // Matrixクラスのインスタンスを生成
        mMatrix = new Matrix();
        // Touchイベント時のscale値を保持するインスタンスを生成
        mScaleGestureDetector =
            new ScaleGestureDetector(context, mOnScaleListener);
        // Gestureイベント(ダブルタップ)を保持するインスタンスを生成
        mGestureDetector = new GestureDetector(context, this);
    }

    /**
     * 表示データ初期化
     * 画像表示部ビュー領域に適した縮尺を設定し、縮尺に応じた表示領域を設定する
     * 【備考】
     * 表示する画像サイズ倍率(ビュー横幅÷画像横幅、ビュー縦幅÷画像縦幅)を求め、倍率が小さい方を採用
     */
    private void initializeDispData() {

        mZoomRate = MIN_ZOOM_RATE;
        // 移動量初期化
        mMoveX = 0.0f;
        mMoveY = 0.0f;

        // Zoom and move are reset even without a bitmap. The guard then avoids dividing by zero
        // and leaves mFitScale and the matrix as they were.
        if (mBitmapWidth == 0 || mBitmapHeight == 0) {
            return;
        }

        // 画像の縦横比が縮尺に対して縦横どちらに合わせるか決める
        float wFactor = (float)getWidth() / mBitmapWidth;
        float hFactor = (float)getHeight() / mBitmapHeight;
        // The smaller factor makes the whole image fit. E.g. a 4000x3000 bitmap in a 1080x1920
        // view gives 0.27 by width and 0.64 by height, so it fits to width at 0.27.
        if (wFactor < hFactor) {
            mIsFitWidth = true;
            mFitScale = wFactor;
        } else {
            mIsFitWidth = false;
            mFitScale = hFactor;
        }

        updateImageMatrix();
    }

    /**
     * 縮尺設定
     * イメージが設定された場合の画像サイズを保持し、画像サイズを基にOnSizeChangedメソッドの
     * 処理を行う（イメージ未設定の場合、OnSizeChanged時に画像サイズが不定）
     * @param bm Bitmap to display.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) {
            mBitmapWidth = 0;
            mBitmapHeight = 0;
        } else {
            mBitmapWidth = bm.getWidth();
            mBitmapHeight = bm.getHeight();

            // onSizeChanged 内の表示エリア設定処理を実行
            if ((getHeight() != 0) && (getWidth() != 0)) {
                initializeDispData();
            }

        }
        super.setImageBitmap(bm);
    }
    /**
     * サイズ設定
     * ビュー領域のサイズ変更時に表示データを初期化する
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 表示領域を更新
        initializeDispData();
    }

    /**
     * Touchによる拡大・引数{@link MotionEvent}内容に則り、表示させる画像のスクロールを実施
     * @param v 拡大処理を行っているView(ImagView)
     * @param event Viewからの通知イベント
     * @return 処理結果(常にtrue)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Gestureイベント( ダブルタップ・ダブルタップアップ・シングルタップアップ)かを判定
        // 上記でない場合、false
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        // 拡大率を通知(コールバック発生) でき次第、画像の拡大・縮小を実行
        mScaleGestureDetector.onTouchEvent(event); // 2本指の場合は、コールバックが来る
        int actionMasked = event.getActionMasked(); // pointer個数対応のaction
        switch (actionMasked) {
            case (MotionEvent.ACTION_DOWN): { // 1本目が触れたときに来るイベント
                // 移動（スクロール）開始のX, Y座標を保持
                // pointerが1の時のdownなので、actionIdxは0
                final int actionIdx = event.getActionIndex();
                mLastTouchX = event.getX(actionIdx);
                mLastTouchY = event.getY(actionIdx);
                // 1本目のpointer idを保持
                mActivePointerId = event.getPointerId(0);
                break;
            }
            case (MotionEvent.ACTION_UP): { // 1本目が離れる時に来るイベント
                // pointer idを初期化
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }
            case (MotionEvent.ACTION_POINTER_UP): { // 2本目が離れる時に来るイベント
                // 離れたpointerのidを取得
                final int actionIdx = event.getActionIndex();
                final int pointerId = event.getPointerId(actionIdx);
                // A new finger is picked only when the tracked one lifts: index 1 if it was at
                // index 0, else index 0. The start point moves to that finger so the next move
                // does not jump.
                if (pointerId == mActivePointerId) {
                    // 残ったpointerを新しい有効pointerにする(値は0か1のはず)
                    int newPointerIdx = 0;
                    if (actionIdx == 0) {
                        newPointerIdx = 1;
                    }
                    // ドラッグ開始X, Yを新しいpointer(newPointerIdx)に更新
                    mLastTouchX = event.getX(newPointerIdx);
                    mLastTouchY = event.getY(newPointerIdx);
                    // idを更新
                    mActivePointerId = event.getPointerId(newPointerIdx);
                }
                break;
            }
            case (MotionEvent.ACTION_MOVE): { // 画像移動(タッチしたまま動かす操作)時
                // 有効なpointer idを持っているかチェック
                int idx = event.findPointerIndex(mActivePointerId);
                // findPointerIndex gives -1 when the tracked id is not in this event, e.g. after
                // ACTION_UP has reset it.
                if(idx == -1) { // 有効なpointerが無い場合
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                }
                final float x = event.getX(idx);
                final float y = event.getY(idx);
                // Panning uses only one-finger moves. During a pinch the last position is still
                // updated below, so lifting a finger does not make the image jump.
                if (event.getPointerCount() == 1) { // pointerが1の時
                    mMoveX += (x - mLastTouchX); // x方向に指の移動量分足す
                    mMoveY += (y - mLastTouchY); // y方向に指の移動量分足す
                }
                // ドラッグ開始値を移動後の値に更新しておく
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }
            case (MotionEvent.ACTION_CANCEL): { // タッチがキャンセルされた時に来るイベント
                // 対象pointerのidを設定
                mActivePointerId = event.getPointerId(event.getActionIndex());
                break;
            }
            default:
                break;
        }
        // 移動量・拡大率を画像表示に反映
        updateImageMatrix();

        return true;
    }

    /**
     * ダブルタップ時処理
     * @param e タップ位置
     * @return 常にtrue
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Exact comparison works because both the pinch clamp and the reset store MIN_ZOOM_RATE
        // itself.
        if (mZoomRate != MIN_ZOOM_RATE) {
            // 拡大中は縮小表示(初期表示)
            initializeDispData();
        } else {
            // 拡大表示
            mZoomRate = SET_DOUBLE_TAP_RATE;
            // タップ位置を中心に表示
            mMoveX = ((getWidth() / 2) - e.getX()) * SET_DOUBLE_TAP_RATE;
            mMoveY = ((getHeight() / 2) - e.getY()) * SET_DOUBLE_TAP_RATE;
            updateImageMatrix();
        }
        return true;
    }
    /**
     * need to implement OnDoubleTapListener, but do nothing.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
    /**
     * need to implement OnDoubleTapListener, but do nothing.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
    /**
     * need to implement GestureEventListener, but do nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false keeps GestureDetector from consuming the event, so the pinch and drag
        // handling in onTouch still sees it.
        return false;
    }
    /**
     * need to implement GestureEventListener, but do nothing.
     */
    @Override
    public void onShowPress(MotionEvent e) {
        // do nothing
    }
    /**
     * need to implement GestureEventListener, but do nothing.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    /**
     * need to implement GestureEventListener, but do nothing.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }
    /**
     * need to implement GestureEventListener, but do nothing.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        // do nothing
    }
    /**
     * need to implement GestureEventListener, but do nothing.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    /**
     * 画像表示アフィンマトリックス更新
     */
    private void updateImageMatrix() {
        // The matrix is rebuilt from state each time, not accumulated.
        mMatrix.reset();// マトリックスをクリア
        // Scale from bitmap pixels to view pixels.
        float fScale = mFitScale * mZoomRate;
        // 表示する画像自体のSCALE指定
        mMatrix.postScale(fScale, fScale);

        // 移動量を限定
        if (mBitmapWidth * fScale - getWidth() > 0) {
            if (mMoveX > 0) {
                if (mMoveX > (mBitmapWidth * fScale - getWidth()) / 2) {
                    mMoveX = (mBitmapWidth * fScale - getWidth()) / 2;
                }
            } else {
                if (-mMoveX > (mBitmapWidth * fScale - getWidth()) / 2) {
                    mMoveX = -(mBitmapWidth * fScale - getWidth()) / 2;
                }
            }
        } else {
            // An image no wider than the view stays centred and cannot be panned.
            mMoveX = 0; // 移動無し
        }
        if (mBitmapHeight * fScale - getHeight() > 0) {
            if (mMoveY > 0) {
                if (mMoveY > (mBitmapHeight * fScale - getHeight()) / 2) {
                    mMoveY = (mBitmapHeight * fScale - getHeight()) / 2;
                }
            } else {
                if (-mMoveY > (mBitmapHeight * fScale - getHeight()) / 2) {
                    mMoveY = -(mBitmapHeight * fScale - getHeight()) / 2;
                }
            }
        } else {
            mMoveY = 0; // 移動無し
        }

        // 移動を考慮したマトリックス指定
        // 画像を中央に配置し、移動量を加える
        mTranslateX = (getWidth() - mBitmapWidth * fScale) / 2 + mMoveX;
        mTranslateY = (getHeight() - mBitmapHeight * fScale) / 2 + mMoveY;
        // 新しい移動量・拡大率で配置
        mMatrix.postTranslate(mTranslateX, mTranslateY);
        // ImageViewのイメージ変換マトリックス設定(親(ImageView)のメソッド)
        super.setImageMatrix(mMatrix);
    }
}
