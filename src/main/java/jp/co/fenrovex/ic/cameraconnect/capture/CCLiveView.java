/*
 * Shows the camera's live view frames on a SurfaceView and turns taps on it into camera zoom,
 * zoom-frame and touch-AF commands. handleEvent receives camera events and stores one pending
 * frame under mLvDataLock, dropping further frames until the render thread started in
 * surfaceChanged takes that frame in decodeLV. The render thread then draws the frame through
 * mMatrix_ImageToView. It overlays zoom, mask, diorama and focus frames mapped through
 * mMatrix_CoordinateToView, and both matrices are rebuilt under mMatrixLock. A gesture detector
 * routes single taps to moveZoomRect and double taps to changeZoomRate, while AF start and stop
 * requests go back to the host through RequestAFCallback on the UI thread.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.nio.IntBuffer;
import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

/**
 * One object receives camera events, surface lifecycle calls, its own render loop through run(),
 * and gesture callbacks, so all of them share the fields below without further indirection.
 */
public class CCLiveView extends SurfaceView implements EOSEventListener, SurfaceHolder.Callback, Runnable, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    /**
     * Written by the surface callbacks and polled by the render loop on every pass; volatile so
     * the loop sees the false written in surfaceDestroyed and leaves.
     */
    private volatile boolean mIsThreadRun = false;

    private SurfaceHolder mHolder;
    private Thread mThread;
    /**
     * Guards the handoff of mEOSLiveViewData, together with the image size and clip fields set
     * alongside it, between handleEvent and decodeLV.
     */
    private final Object mLvDataLock = new Object();
    /**
     * Guards the view matrices between the threads that rebuild them and the render loop.
     */
    private final Object mMatrixLock = new Object();
    /**
     * True from the moment a new aspect triggers requestLayout until surfaceChanged has rebuilt
     * the matrices; the render loop skips drawing meanwhile so no frame is drawn with matrices
     * meant for the old size.
     */
    private boolean mIsViewAreaChanging = false;

    // 表示更新用
    private int mZoom;                          // 拡大状態
    private Rect mZoomRect;                     // 枠表示位置(拡大枠)
    /**
     * Focus points drawn one by one each frame; setFocusDrawData fills it and, when no zone frame
     * is drawn, also moves the unfocused points into it.
     */
    private ArrayList<EOSData.EOSFocusInfoData.EOSFocusPointData> mDrawFocusRectData = new ArrayList<>();
    /**
     * Selected or manual points not reported as focused; kept apart only while they may still be
     * merged into one zone frame.
     */
    private ArrayList<EOSData.EOSFocusInfoData.EOSFocusPointData> mUnfocusRectData = new ArrayList<>();
    private Rect mDioramaRect;                  //ジオラマ撮影の位置
    private Rect mVisibleRect;                  // 範囲合わせの範囲

    // LiveView画像
    private EOSData.EOSLiveViewData mEOSLiveViewData = null;
    /**
     * Owned by the render thread: decodeLV creates or refills it and draw recycles and nulls it
     * after posting, so each decoded frame is drawn at most once.
     */
    private Bitmap mLVBitmap = null;
    /**
     * Pixel array reused across frames and reallocated only when width times height changes.
     */
    private int[] mLVPixels;
    /**
     * Set in handleEvent from the incoming image before it is decoded, and used for the matrices,
     * the drawing aspect and the aspect mask.
     */
    private int mLvImageWidth = 0;            // 画像の幅
    private int mLvImageHeight = 0;           // 画像の高さ
    private int mCoordinateWidth;           // LV座標時の幅
    private int mCoordinateHeight;          // LV座標時の高さ
    /**
     * Part of the live view coordinate space shown in the view; falls back to the whole image size
     * when a frame carries none, and its origin becomes the view origin in
     * mMatrix_CoordinateToView.
     */
    private Rect mClipRect;                 // 画像クリップ位置

    /**
     * Camera aspect terms filled by updateCameraAspectData, for example 3 and 2; both 0 means
     * unknown and turns the aspect mask off.
     */
    private int mCameraAspectX = 0;
    private int mCameraAspectY = 0;

    /**
     * Set in the constructor from the connected camera's model id; when true, isValidVisibleRect
     * returns false, so the visible-range mask is not drawn.
     */
    private boolean mIs432 = false;

    // LiveView画像とView座標を合わせるための変換行列
    // 回転とアスペクト比の補正のみ
    private Matrix mMatrix_ImageToView = new Matrix();
    // LV座標　→　View座標用の変換行列
    private Matrix mMatrix_CoordinateToView = new Matrix();

    // View のサイズ調整用。このサイズで描画される。
    private final Matrix mDefaultMatrix = new Matrix();           // 変更なし。
    /**
     * Height divided by width used by onMeasure; starts at 2/3 and is replaced by getDrawingAspect
     * when a frame of another shape arrives.
     */
    private double mViewAspect = (double) 2 / 3;

    // AF
    static final int TOUCH_AF_OFF_DELAY = 1000;     // ミリ秒

    // ズーム
    static final boolean MOVE_ZOOM_RECT_WHEN_ZOOMING = false;

    // フリック
    private SwipeDirection mSwipeDirection = SwipeDirection.NONE;
    private float mMoveDistance = 0.0f;

    // ジェスチャー
    private GestureDetector mGestureDetector;

    // AF関連
    private boolean mAfRequested = false;            // AF実行済みフラグ
    /**
     * Incremented for every AF request operation; each operation remembers its own value, so only
     * the newest one may start AF.
     */
    private int mRequestedIndex = 0;                 // 自動フォーカス要求インデックス

    /**
     * True while an AF-off runnable is pending; lets requestAFStop merge repeated lazy requests
     * and lets an immediate stop make a pending lazy one do nothing.
     */
    private boolean mCancelScheduled = false;        //AF解除フラグ
    /**
     * Reset for every decoded frame and set by setFocusDrawData when a point reports state 1, 2 or
     * 4; run() uses it to schedule the delayed AF release.
     */
    private boolean mIsReceiveAFResult = false;      // AF実行結果取得フラグ

    // AF実行・解除要求用コールバック
    private WeakReference<RequestAFCallback> mRequestAFCallback;

    // 初期背景色
    private int mBackgroundColor = 0;

    public CCLiveView(Context context) {
        this(context, null);
    }

    public CCLiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets up the surface, paint and density-scaled frame widths, and reads the camera aspect and
     * model once; the render thread is created later, in surfaceCreated.
     */
    public CCLiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        CCLog.out(CCLog.TAG.CAPT,"LiveView - new Instance");

        // 親レイアウトへの配置指定
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centers the view inside a FrameLayout parent, so the space left over by onMeasure's
        // aspect fitting falls evenly on both sides.
        params.gravity = Gravity.CENTER;
        this.setLayoutParams(params);

        // SurfaceHolder.Callback を登録する
        getHolder().addCallback(this);
        // Requests a 32-bit RGBA surface for the ARGB_8888 frames drawn onto it.
        getHolder().setFormat(PixelFormat.RGBA_8888);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // 枠の幅
        float density = getContext().getResources().getDisplayMetrics().density;
        // Frame widths are given in dp and converted to pixels once here: with density 3,
        // WIDTH_SERVO 3 becomes 9 px and OFFSET_SHADOW 1 becomes 3 px. WIDTH_MASK_BORDER is not
        // converted and stays in raw pixels.
        mWidthNormal = WIDTH_NORMAL * density;
        mOffsetShadow = OFFSET_SHADOW * density;
        mWidthServo = WIDTH_SERVO * density;
        mWidthServoCenter = WIDTH_SERVO_CENTER * density;

        mBackgroundColor = ContextCompat.getColor(context, R.color.capture_setting_background);

        // カメラ情報を再収集
        updateCameraAspectData();

        // The detector reports back to this object's OnGestureListener and OnDoubleTapListener
        // methods; onTouchEvent must feed it every event for tap detection to work.
        mGestureDetector = new GestureDetector(context, this);

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected()) {
            // Only the camera connected at construction time is checked; a camera connected later
            // leaves mIs432 false for this view's lifetime.
            if (camera.getModelId() == -2147482574) {
                mIs432 = true;
            }
        }
    }

    //AF実行・解除要求用コールバックの設定
    public void setRequestAFCallback(RequestAFCallback requestAFCallback) {
        // Held weakly so this view does not keep the host alive. Call this before any AF start or
        // stop can be requested, because requestAFstart and requestAFStop read
        // mRequestAFCallback.get() directly.
        mRequestAFCallback = new WeakReference<>(requestAFCallback);
    }

    //一時的な向きの更新
    public void updateDispLvImageDirection() {
        // Rebuilds both matrices, for example after the live view rotation angle or the mirror
        // setting changes, without waiting for a new frame size.
        updateMatrix();
    }

    private void updateMatrix() {
        // Both matrices are rebuilt under mMatrixLock, which the render loop holds for a whole
        // draw(), so a frame never mixes an old image matrix with a new coordinate matrix.
        synchronized (mMatrixLock) {
            updateLvImageMatrix();
            updateLvCoordinateMatrix();
        }
    }

    //Lvの向きの設定
    private void updateLvImageMatrix() {
        // 表示角度の取得
        mMatrix_ImageToView.reset();
        // 回転角度を取得
        int rotation = CCCaptureManager.getInstance().getLvRotationAngle();

        //　LV未取得時は処理を行わない
        if (mLvImageWidth == 0 || mLvImageHeight == 0) {
            // Returning here leaves the freshly reset identity matrix, which draw() and
            // handleEvent take to mean the matrix has not been set yet.
            return;
        }

        float scale;

        // Scale fits the image width to the view edge it ends up along. At 0 or 180 degrees, a 960
        // px wide image in a 1200 px wide view gets 1.25. At 90 or 270 degrees the image width
        // runs along the view height, so a view 1200 px high also gives 1.25.
        if (rotation == 0 || rotation == 180) {
            //　横向き時の処理
            scale = (float) getWidth() / mLvImageWidth;
        } else {
            // 縦向き時の処理
            scale = (float) getHeight() / mLvImageWidth;
        }

        mMatrix_ImageToView.postScale(scale, scale);  //scaleのリサイズ
        // Rotation is about the origin, so the image lands outside the view. At 90 degrees a point
        // (x, y) goes to (-y, x), covering x from -800 to 0 in an 800 px wide view, and the shift
        // by getWidth() brings it back to 0 to 800.
        mMatrix_ImageToView.postRotate(rotation);  //画像の回転

        Point point = getMatrixTranslatePoint(rotation);
        mMatrix_ImageToView.postTranslate(point.x, point.y);

        //左右反転の適用
        boolean mirror = CCUserSetting.getInstance().isMirrorLV();

        if (mirror) {
            // Mirroring comes last and flips around the view center, so it acts on the final
            // on-screen image whatever the rotation.
            mMatrix_ImageToView.postScale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
    }

    //Lv枠位置の向きの設定
    private void updateLvCoordinateMatrix() {
        // 表示角度の取得
        mMatrix_CoordinateToView.reset();

        int rotation = CCCaptureManager.getInstance().getLvRotationAngle();

        if (mClipRect != null) {
            // The clip origin becomes (0,0), so a point at the clip rect's top-left lands at the
            // view's top-left before scaling and rotation.
            mMatrix_CoordinateToView.setTranslate(-mClipRect.left, -mClipRect.top);

            int zoom = 1;
            // When mZoom is 10, the clip width is doubled, which halves the scale: a 6000-unit
            // clip in a 1200 px view gives 0.2, or 0.1 at mZoom 10.
            if (mZoom == 10) {
                zoom = 2;
            }

            float scale;
            int width = mClipRect.width() * zoom;

            if (rotation == 0 || rotation == 180) {
                // 横向き時の処理
                scale = (float) getWidth() / width;
            } else {
                // 縦向き時の処理
                scale = (float) getHeight() / width;
            }

            mMatrix_CoordinateToView.postScale(scale, scale);  //scaleのリサイズ
            // Same rotate, translate and mirror steps as the image matrix, so overlay frames line
            // up with the image pixels beneath them.
            mMatrix_CoordinateToView.postRotate(rotation);  //画像の回転

            Point point = getMatrixTranslatePoint(rotation);
            mMatrix_CoordinateToView.postTranslate(point.x, point.y);

            //左右反転の適用
            boolean mirror = CCUserSetting.getInstance().isMirrorLV();

            if (mirror) {
                mMatrix_CoordinateToView.postScale(-1, 1, getWidth() / 2f, getHeight() / 2f);
            }
        }
    }

    /**
     * Returns the shift that moves a rotated image back into the view: (0,0), (width,0),
     * (width,height) and (0,height) for 0, 90, 180 and 270 degrees. Any other angle falls through
     * and leaves (0,0).
     */
    private Point getMatrixTranslatePoint(int rotation) {
        Point point = new Point();
        switch (rotation) {
            case 0:      //0度の場合
                point.x = 0;
                point.y = 0;
                break;
            case 90:     //90度の場合
                point.x = getWidth();
                point.y = 0;
                break;
            case 180:    //180度の場合
                point.x = getWidth();
                point.y = getHeight();
                break;
            case 270:    //270度の場合
                point.x = 0;
                point.y = getHeight();
                break;
        }

        return point;
    }

    /**
     * Returns true only when the aspect changed and a layout pass was requested; the caller then
     * skips its own matrix update, and surfaceChanged rebuilds the matrices and clears the
     * changing flag.
     */
    private boolean updateViewSizeIfNeeded() {
        // 描画で使用するアスペクト比の計算
        double myAspect = getDrawingAspect(mLvImageWidth, mLvImageHeight);

        boolean needUpdate = false;
        if (mViewAspect != myAspect) {
            // Aspectを更新。
            mViewAspect = myAspect; //描画で使用するアスペクト比の更新。再設定時にonMeasureで反映する。

            mIsViewAreaChanging = true;
            needUpdate = true;

            // Viewサイズを再設定する
            requestLayout();
        }
        return needUpdate;
    }

    /**
     * Toggles the camera zoom through property 1287, writing 5 when mZoom is 1 and 1 otherwise.
     * mZoom itself is not changed here; it follows from the next frame's getZoom() in decodeLV.
     */
    private void changeZoomRate() {
        if (!isZoomChangable()) {
            return;
        }

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if (camera == null || !camera.isConnected()) {
            return;
        }

        int type = 1;
        if (mZoom == 1) {
            // 5倍にする
            type = 5;
        }

        // ズーム倍率を設定
        camera.setPropertyData(EOSProperty.newInstanceProperty(1287,
                        EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, type), false,
                null);
    }

    // タッチ位置を移動させる
    private void moveTouchAfPosition(float[] cameraPoint, EOSCamera.EOSCompleteOperation operation) {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if (camera == null || !camera.isConnected()) {
            return;
        }

        int x = (int) cameraPoint[0];
        int y = (int) cameraPoint[1];

        // The third argument is true exactly when a completion operation was supplied, so a move
        // without touch AF passes false.
        camera.setTouchAFPosition(x, y, (operation == null ? false : true), false, operation);
    }

    // ズーム枠位置移動
    private void moveZoomRectPosition(float[] cameraPoint, EOSCamera.EOSCompleteOperation operation) {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if (camera == null || !camera.isConnected()) {
            return;
        }

        int x = (int) cameraPoint[0];
        int y = (int) cameraPoint[1];

        // Sends the converted point as property 1288; the completion operation, if any, runs when
        // the camera answers.
        EOSData.EOSPoint point = EOSData.EOSPoint.newInstancePoint(x, y);

        // ズーム枠移動
        camera.setPropertyData(EOSProperty.newInstanceProperty(1288,
                        EOSProperty.EOSDataType.EOS_DATA_TYPE_POINT, point), false,
                operation);
    }

    // AF開始要求用オペレーションの取得
    @Nullable
    private EOSCamera.EOSCompleteOperation getRequestAFOperation() {
        // Returns null in movie mode or when AF is not possible; the caller then sends the move
        // with no completion, and no AF follows it.
        if (CCCaptureManager.getInstance().isMovieMode()) {
            return null;
        } else {
            if (!CCCaptureManager.getInstance().isEnableAF()) {
                // AFできない状態の時
                return null;
            }
        }

        // Bumping the counter before building the operation makes every older pending operation
        // stale.
        mRequestedIndex++;

        return new EOSCamera.EOSCompleteOperation() {
            // mRequestedIndex は加算されていくので、その時点の値を保存
            int lindex = mRequestedIndex;

            // For example, two quick taps create operations with lindex 1 and 2. When the first
            // completes, mRequestedIndex is already 2, so only the second can start AF. An error,
            // or leaving mZoom 1 in the meantime, also stops it.
            @Override
            public void handleComplete(EOSError error) {
                // 失敗時、後続の要求がある場合、ズーム表示中の場合は後続の処理は行わない
                if (error.getErrorID() != 0 ||
                        (mRequestedIndex != lindex) ||
                        (mZoom != 1)) {
                    return;
                }

                requestAFstart();
            }
        };
    }

    /**
     * Posts to the UI thread because the completion may arrive on another thread. mAfRequested
     * becomes true only if the host callback is still alive, so a collected host leaves AF marked
     * off.
     */
    private void requestAFstart() {
        post(new Runnable() {
            @Override
            public void run() {
                RequestAFCallback callback = mRequestAFCallback.get();
                if (callback != null) {
                    mAfRequested = true;
                    callback.requestAfOn();
                }
            }
        });
    }

    // AF解除要求
    private void requestAFStop(boolean isLazy) {
        //同時に2回以上呼び出されないようにする
        if (mCancelScheduled && isLazy) {
            return;
        }

        // A lazy request returns above while any stop is pending; an immediate request always
        // reaches here and posts another runnable with no delay.
        mCancelScheduled = true;

        int time = (isLazy ? TOUCH_AF_OFF_DELAY : 0);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the first posted runnable to run acts, because it clears mCancelScheduled
                // and the later ones find it false. For example, a lazy stop at time 0 followed by
                // an immediate stop at 200 ms turns AF off once, at about 200 ms, and the lazy
                // runnable at 1000 ms does nothing.
                if (mCancelScheduled) {
                    RequestAFCallback callback = mRequestAFCallback.get();
                    if (callback != null) {
                        callback.requestAfOff();
                        mAfRequested = false;
                    }
                    // Cleared even when the host is gone, so later stop requests are not blocked
                    // by this one.
                    mCancelScheduled = false;
                }
            }
        }, time);
    }

    /**
     * Runs on the render thread. It takes the frame left by handleEvent, copies its overlay data
     * and focus points into fields, frees the slot, and then copies the image pixels into
     * mLVBitmap for draw().
     */
    private void decodeLV() {
        // Unlocked early check: with no frame pending there is nothing to decode, and draw() then
        // returns at once because the last bitmap was released after posting.
        if (mEOSLiveViewData == null) {
            return;
        }

        Bitmap liveImage;
        synchronized (mLvDataLock) {

            liveImage = mEOSLiveViewData.getLiveViewImage();
            if (liveImage == null) {
                // A frame without an image is discarded, so handleEvent can accept the next one.
                mEOSLiveViewData = null;
                return;
            }

            mZoom = mEOSLiveViewData.getZoom();
            mZoomRect = mEOSLiveViewData.getZoomRect();
            mDioramaRect = mEOSLiveViewData.getDioramaArea();
            mVisibleRect = mEOSLiveViewData.getVisibleRect();

            // Reset per frame so that mIsReceiveAFResult reflects only this frame's focus points.
            mIsReceiveAFResult = false;

            // Clear
            mDrawFocusRectData.clear();
            mUnfocusRectData.clear();

            // The zone color defaults to white each frame; setFocusDrawData switches it to red or
            // gray only for points reported in those states.
            mZoneColor = COLOR_NORMAL;
            clearZoneRectInfo();

            EOSData.EOSFocusInfoData info = mEOSLiveViewData.getFocusInfo();
            if (info != null) {
                setFocusDrawData(info.getFocusPoint());
            }

            // Clearing the slot inside the lock reopens handleEvent for the next frame, while the
            // pixel copy below runs outside the lock.
            mEOSLiveViewData = null;
        }

        int width = liveImage.getWidth();
        int height = liveImage.getHeight();

        if ((width) <= 0 || (height) <= 0) {
            return;
        }

        // Bitmap のサイズ変更があれば破棄する
        if (mLVBitmap != null) {
            // A frame of a different size needs a new bitmap, since the pixel array and the bitmap
            // must share one size for the copy below.
            if (mLVBitmap.getWidth() != width || mLVBitmap.getHeight() != height) {
                synchronized (mLVBitmap) {
                    mLVBitmap.recycle();
                    mLVBitmap = null;
                }
            }
        }

        // Bitmap 生成
        if (mLVBitmap == null) {
            mLVBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        // サイズが変更されている可能性があるので配列は都度確認する
        // ARGB_8888 は IntBuffer を使う
        if (mLVPixels == null || mLVPixels.length != width * height) {
            // One int per ARGB_8888 pixel: a 960 x 640 frame needs 614,400 ints.
            mLVPixels = new int[width * height];
        }

        if (mLVBitmap != null) {
            IntBuffer buff = IntBuffer.wrap(mLVPixels);

            synchronized (liveImage) {
                liveImage.copyPixelsToBuffer(buff);       //Bitmap -> Buffer
            }

            // copyPixelsToBuffer moves the buffer position to the end; rewinding to 0 lets
            // copyPixelsFromBuffer read from the first pixel.
            buff.position(0);

            synchronized (mLVBitmap) {
                mLVBitmap.copyPixelsFromBuffer(buff);   //Buffer -> Bitmap
            }
        }
    }

    /**
     * Splits the frame's valid focus points into those drawn singly and those that may be merged
     * into one zone frame, and gathers the zone's corner rectangles. Bits 0xF0 of mJustFocus
     * select the frame style and bits 0x0F the focus state.
     */
    private void setFocusDrawData(ArrayList<EOSData.EOSFocusInfoData.EOSFocusPointData> list)
    {
        if (list == null)
        {
            return;
        }

        boolean isDrawZoneRect = true;
        // Width of the first valid point; later points must stay within a factor of two of it, or
        // the zone frame is dropped.
        int commonWidth = 0;     // 全点の幅が同じか

        for (EOSData.EOSFocusInfoData.EOSFocusPointData focuspoint : list) {

            if (focuspoint.mValid != 1) {
                continue;
            }

            // 選択された位置(手動)か判定
            boolean isManualPoint = false;
            // High nibble 32 or 48 marks a manually chosen point, the same values that give the
            // corner-frame styles in drawFocusRect; a single such point rules out the zone frame
            // for the whole frame.
            if (((focuspoint.mJustFocus & 0xF0) == 32) ||
                    ((focuspoint.mJustFocus & 0xF0) == 48)) {
                isManualPoint = true;
                isDrawZoneRect = false;
            }

            // 全点の幅が同じか判定
            if (isDrawZoneRect) {
                int width = focuspoint.mRect.width();
                if (commonWidth == 0) {
                    commonWidth = width;
                } else {
                    // With a first width of 40, a point 90 wide fails because 40 * 2 = 80 is below
                    // 90, while a point 25 wide passes because neither 50 < 40 nor 80 < 25 holds.
                    if ((width * 2) < commonWidth || (commonWidth * 2) < width) {
                        isDrawZoneRect = false;
                    }
                }
            }

            // Low nibble 1 and 4 are always drawn singly and count as an AF result. States 2, 3
            // and any other value are kept only for selected or manual points, and of these only 2
            // counts as a result.
            switch (focuspoint.mJustFocus & 0x0F) {
                case 1:
                case 4:
                    mIsReceiveAFResult = true;
                    mDrawFocusRectData.add(focuspoint);
                    // ゾーンAF枠の更新
                    if (isDrawZoneRect) {
                        updateZoneRectInfo(focuspoint.mRect);
                    }
                    break;
                case 2:
                    mIsReceiveAFResult = true;
                    if (isManualPoint || focuspoint.mSelected == 1) {
                        mUnfocusRectData.add(focuspoint);
                        // ゾーンAF枠(赤)の更新
                        if (isDrawZoneRect) {
                            // The zone takes the color of the last point reported in state 2 or 3.
                            mZoneColor = COLOR_FOCUS_NG;
                            updateZoneRectInfo(focuspoint.mRect);
                        }
                    }
                    break;
                case 3:
                    if (isManualPoint || focuspoint.mSelected == 1) {
                        mUnfocusRectData.add(focuspoint);
                        // ゾーンAF枠(グレー)の更新
                        if (isDrawZoneRect) {
                            mZoneColor = COLOR_GRAY;
                            updateZoneRectInfo(focuspoint.mRect);
                        }
                    }
                    break;
                default:
                    if (isManualPoint || focuspoint.mSelected == 1) {
                        mUnfocusRectData.add(focuspoint);
                        // ゾーンAF枠(白)の更新
                        if (isDrawZoneRect) {
                            updateZoneRectInfo(focuspoint.mRect);
                        }
                    }
                    break;
            }
        }

        //フォーカス枠表示チェック
        if (isDrawZoneRect) {
            // The zone frame also needs at least one unfocused point, and corners spread over more
            // than one row and column.
            isDrawZoneRect &= (!mUnfocusRectData.isEmpty() && validateZoneRectInfo());
        }
        mIsDrawZoneRect = isDrawZoneRect;

        // When no zone is drawn, unfocused points join the single-frame list so they are still
        // shown, and the corner data gathered so far is dropped.
        if (!isDrawZoneRect){
            if (!mUnfocusRectData.isEmpty()) {
                mDrawFocusRectData.addAll(mUnfocusRectData);
                mUnfocusRectData.clear();
            }
            clearZoneRectInfo();
        }

    }

    /**
     * Runs on the render thread while it holds mMatrixLock. Overlays are stacked on the image in a
     * fixed order: zoom frame, visible-range or aspect mask, diorama frame, and focus frames last,
     * so they stay on top.
     */
    private void draw() {
        if (mLVBitmap == null) {
            return;
        }

        // 変換行列が未設定の場合は描画しない
        if (mMatrix_ImageToView.isIdentity()) {
            // An identity image matrix means updateMatrix has not yet run with a known image size.
            return;
        }

        Canvas canvas = null;

        try {
            canvas = mHolder.lockCanvas();
            if (canvas == null) {
                return;
            }

            // LiveView画像描画
            canvas.drawBitmap(mLVBitmap, mMatrix_ImageToView, mPaint);

            if (isDrawZoomRect() || isDrawFocusRect()) {
                // Rebuilt on each frame that draws frames, because mZoom and mClipRect may change
                // with every decoded frame.
                updateLvCoordinateMatrix();
            }
            
            // ズーム枠
            if(isDrawZoomRect()) {
                drawZoomRect(canvas);
            }
            
            // アスペクトマスク
            if (isValidVisibleRect()) {
                // A valid visible rect takes precedence over the aspect mask but is drawn only at
                // mZoom 1; at other zoom values no mask is drawn at all.
                if (mZoom == 1) {
                    drawVisibleRectMask(canvas);
                }
            } else if (isDrawAspectMask()) {
                drawAspectMask(canvas);
            }

            // ジオラマ枠
            if (mDioramaRect != null && !mDioramaRect.isEmpty()) {
                drawDioramaRect(canvas);
            }

            // Cleared after use, so the diorama frame is drawn only for frames that carried one.
            mDioramaRect = null;

            //フォーカス枠
            if (isDrawFocusRect()) {
                drawFocusRect(canvas);
            }
        } finally {
            if (canvas != null) {
                mHolder.unlockCanvasAndPost(canvas);
            }

            // Released in finally even when lockCanvas returned null, so a frame that could not be
            // posted is dropped rather than retried.
            if (mLVBitmap != null) {
                mLVBitmap.recycle();
                mLVBitmap = null;
            }
        }
    }

    // ズーム枠
    private void drawZoomRect(Canvas canvas) {
        if (mZoomRect == null) {
            return;
        }
        
        drawNormalFrame(canvas, convertDrawRect(mZoomRect), COLOR_NORMAL, COLOR_SHADOW);
    }

    // フォーカス枠
    private int[] mColors = new int[2];
    /**
     * Draws the zone frame first, then each single point in a style chosen by its high nibble: 48
     * gives a thick corner frame, 32 a thin corner frame, and anything else a full rectangle.
     */
    private void drawFocusRect(Canvas canvas) {
        // ゾーンフォーカス枠を描画
        if (mIsDrawZoneRect && mZoneInfoInitialized){
            drawZoneSpaceFrame(canvas, mZoneColor, COLOR_SHADOW);
        }

        // Clearing after the zone is drawn also resets mIsDrawZoneRect, so the zone frame appears
        // once per decoded frame.
        clearZoneRectInfo();

        for (EOSData.EOSFocusInfoData.EOSFocusPointData focuspoint : mDrawFocusRectData) {
            
            RectF rect = convertDrawRect(focuspoint.mRect);
            
            getDrawColor(focuspoint, mColors);
            
            int mode = (focuspoint.mJustFocus & 0xF0);
            
            switch (mode) {
                case 48:
                    drawSpaceFrame(true, canvas, rect, mColors[0], mColors[1]);
                    break;
                case 32:
                    drawSpaceFrame(false, canvas, rect, mColors[0], mColors[1]);
                    break;
                default:
                    drawNormalFrame(canvas, rect, mColors[0], mColors[1]);
                    break;
            }
        }
    }

    // ゾーンAF枠描画用構造体更新
    private void updateZoneRectInfo(Rect rect){
        // The first rectangle seeds all eight extremes. Each corner tracks two rectangles, one
        // chosen by x first and one by y first: for points at (10,50) and (20,30), mLeftTopRect is
        // the one with left 10 and mTopLeftRect the one with top 30, so a stepped zone gets two
        // corner marks. The Rect objects are stored by reference.
        if (!mZoneInfoInitialized){
            mLeftTopRect = rect;
            mTopLeftRect = rect;
            mRightTopRect = rect;
            mTopRectRight = rect;
            mLeftBottomRect = rect;
            mBottomLeftRect = rect;
            mRightBottomRect = rect;
            mBottomRightRect = rect;

            mZoneInfoInitialized = true;
        }else{
            int leftPos = rect.left;

            // 左上最小座標取得
            if (leftPos < mLeftTopRect.left) {
                mLeftTopRect = rect;
            } else if (leftPos == mLeftTopRect.left) {
                if (rect.top < mLeftTopRect.top) {
                    mLeftTopRect = rect;
                }
            }

            // 左下最小座標取得
            if (leftPos < mLeftBottomRect.left) {
                mLeftBottomRect = rect;
            } else if (leftPos == mLeftBottomRect.left) {
                if (rect.bottom > mLeftBottomRect.bottom) {
                    mLeftBottomRect = rect;
                }
            }

            int rightPos = rect.right;

            // 右上最大座標取得
            if (rightPos > mRightTopRect.right) {
                mRightTopRect = rect;
            } else if (rightPos == mRightTopRect.right) {
                if (rect.top < mRightTopRect.top) {
                    mRightTopRect = rect;
                }
            }

            // 右下最大座標取得
            if (rightPos > mRightBottomRect.right) {
                mRightBottomRect = rect;
            } else if (rightPos == mRightBottomRect.right) {
                if (rect.bottom > mRightBottomRect.bottom) {
                    mRightBottomRect = rect;
                }
            }

            int topPos = rect.top;

            // 左上最小座標取得
            if (topPos < mTopLeftRect.top) {
                mTopLeftRect = rect;
            } else if (topPos == mTopLeftRect.top) {
                if (rect.left < mTopLeftRect.left) {
                    mTopLeftRect = rect;
                }
            }

            // 右上最大座標取得
            if (topPos < mTopRectRight.top) {
                mTopRectRight = rect;
            } else if (topPos == mTopRectRight.top) {
                if (rect.right > mTopRectRight.right) {
                    mTopRectRight = rect;
                }
            }

            int bottomPos = rect.bottom;

            // 左下最小座標取得
            if (bottomPos > mBottomLeftRect.bottom) {
                mBottomLeftRect = rect;
            } else if (bottomPos == mBottomLeftRect.bottom) {
                if (rect.left < mBottomLeftRect.left) {
                    mBottomLeftRect = rect;
                }
            }

            // 右下最大座標取得
            if (bottomPos > mBottomRightRect.bottom) {
                mBottomRightRect = rect;
            } else if (bottomPos == mBottomRightRect.bottom) {
                if (rect.right > mBottomRightRect.right) {
                    mBottomRightRect = rect;
                }
            }
        }
    }

    //ゾーンAFの各頂点座標が有効か
    private boolean validateZoneRectInfo(){
        // Rejects a zone whose top row, bottom row or left column holds only one rectangle,
        // comparing coordinates with Rect.equals. On success, corner arms become 0.6 of the
        // top-left rectangle: a 40 x 30 point gives arms of 24 and 18.
        if (!mZoneInfoInitialized){
            return false;
        }

        if (mTopLeftRect.equals(mTopRectRight) || mBottomLeftRect.equals(mBottomRightRect) || mTopLeftRect.equals(mBottomLeftRect)){
            return false;
        }else{
            mZoneHLength = mTopLeftRect.width() * ZONE_RECT_SIZE;
            mZoneVLength = mTopLeftRect.height() * ZONE_RECT_SIZE;
            return true;
        }
    }

    //ゾーンAF描画用構造体のクリア
    private void clearZoneRectInfo(){
        mLeftTopRect = null;
        mTopLeftRect = null;
        mRightTopRect = null;
        mTopRectRight = null;
        mLeftBottomRect = null;
        mBottomLeftRect = null;
        mRightBottomRect = null;
        mBottomRightRect = null;

        mZoneInfoInitialized = false;

        mIsDrawZoneRect = false;
    }

    /**
     * Scratch objects reused on every call of drawAspectMask, so the render loop allocates nothing
     * for the mask.
     */
    private RectF mMaskRect1 = new RectF();
    private RectF mMaskRect2 = new RectF();
    private float[] mMaskLine1_start = new float[2];
    private float[] mMaskLine1_end = new float[2];
    private float[] mMaskLine2_start = new float[2];
    private float[] mMaskLine2_end = new float[2];

    // アスペクトマスク
    private void drawAspectMask(Canvas canvas) {
        // Computes two bars that crop the live view image to the camera's aspect, in image pixels,
        // then maps them and their border lines into the view.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null || !camera.isConnected()) {
            return;
        }

        float cameraWidth = mCameraAspectX;
        float cameraHeight = mCameraAspectY;

        // カメラのアスペクト比情報なしの場合はマスクを表示しない
        if ((mCameraAspectX == 0) ||
                (mCameraAspectY == 0)) {
            return;
        }

        // LVとカメラのアスペクト比を比較して描画範囲を変更する
        float lvAspect = (float)mLvImageWidth / mLvImageHeight;
        // A 960 x 640 frame (1.5) on a 4:3 camera (1.33) is wider, so masksize = (960 - 640 * 4 /
        // 3) / 2 = 53.3. The bars cover x 0 to 53.3 and 906.7 to 960, leaving a 4:3 area between
        // them.
        float cameraAspect = cameraWidth / cameraHeight;

        // LV画像 -> カメラアスペクトにするために、LV画像を切り取る(マスクをかける)範囲を計算する
        if (lvAspect > cameraAspect) {
            // LV画像のほうが横広
            float masksize = (mLvImageWidth - (mLvImageHeight * cameraWidth / cameraHeight)) / 2;

            // マスク範囲計算
            mMaskRect1.set(0, 0, masksize, mLvImageHeight);
            mMaskLine1_start[0] = masksize;
            mMaskLine1_start[1] = 0;
            mMaskLine1_end[0]   = masksize;
            mMaskLine1_end[1]   = mLvImageHeight;

            mMaskRect2.set((mLvImageWidth - masksize), 0, mLvImageWidth, mLvImageHeight);
            mMaskLine2_start[0] = (mLvImageWidth - masksize);
            mMaskLine2_start[1] = 0;
            mMaskLine2_end[0]   = (mLvImageWidth - masksize);
            mMaskLine2_end[1]   = mLvImageHeight;

        } else {
            // LV画像のほうが縦長
            float masksize = (mLvImageHeight - (mLvImageWidth * cameraHeight / cameraWidth)) / 2;

            // マスク範囲計算
            mMaskRect1.set(0, 0, mLvImageWidth, masksize);
            mMaskLine1_start[0] = 0;
            mMaskLine1_start[1] = masksize;
            mMaskLine1_end[0]   = mLvImageWidth;
            mMaskLine1_end[1]   = masksize;

            mMaskRect2.set(0, mLvImageHeight - masksize, mLvImageWidth, mLvImageHeight);
            mMaskLine2_start[0] = 0;
            mMaskLine2_start[1] = mLvImageHeight - masksize;
            mMaskLine2_end[0]   = mLvImageWidth;
            mMaskLine2_end[1]   = mLvImageHeight - masksize;
        }

        // Bars and lines are mapped after being computed in image pixels, so rotation and
        // mirroring apply to them as well.
        mMatrix_ImageToView.mapRect(mMaskRect1);
        mMatrix_ImageToView.mapRect(mMaskRect2);

        mMatrix_ImageToView.mapPoints(mMaskLine1_start);
        mMatrix_ImageToView.mapPoints(mMaskLine1_end);

        mMatrix_ImageToView.mapPoints(mMaskLine2_start);
        mMatrix_ImageToView.mapPoints(mMaskLine2_end);

        // マスク枠の線を1pixずらす
        if (mMaskLine1_start[0] == mMaskLine1_end[0]) {
            // 縦線適用
            // マスク端部からみて内側にずれるように設定する
            float w = mMaskLine1_start[0] > mMaskLine2_start[0] ? -1 : 1;
            mMaskLine1_start[0] -= w;
            mMaskLine1_end[0] -= w;
            mMaskLine2_start[0] += w;
            mMaskLine2_end[0] += w;
        } else {
            // 横線適用
            float h = mMaskLine1_start[1] > mMaskLine2_start[1] ? -1 : 1;
            mMaskLine1_start[1] -= h;
            mMaskLine1_end[1] -= h;
            mMaskLine2_start[1] += h;
            mMaskLine2_end[1] += h;
        }

        // マスク描画
        mPaint.setColor(COLOR_SERVO_CENTER);
        // Bars are filled black, and the border lines are drawn over them in gray at
        // WIDTH_MASK_BORDER raw pixels.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(WIDTH_NORMAL);
        canvas.drawRect(mMaskRect1, mPaint);
        canvas.drawRect(mMaskRect2, mPaint);

        mPaint.setColor(COLOR_MASK_BORDER);
        mPaint.setStrokeWidth(WIDTH_MASK_BORDER);
        canvas.drawLine(mMaskLine1_start[0], mMaskLine1_start[1],
                mMaskLine1_end[0], mMaskLine1_end[1], mPaint);
        canvas.drawLine(mMaskLine2_start[0], mMaskLine2_start[1],
                mMaskLine2_end[0], mMaskLine2_end[1], mPaint);
    }

    // ジオラマ枠
    private void drawDioramaRect(Canvas canvas) {
        drawNormalFrame(canvas, convertDrawRect(mDioramaRect), COLOR_NORMAL, COLOR_SHADOW);
    }

    // 通常枠
    private void drawNormalFrame(Canvas canvas, RectF rect, int color1, int color2) {
        // 奥の枠
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mWidthNormal);

        // Modifies the given RectF in place, so callers pass a fresh one from convertDrawRect.
        // Insets by half the stroke so the line stays inside, and pulls right and bottom in by the
        // shadow offset so the shifted shadow still fits: with width 2 and offset 2, 100 to 200
        // becomes 101 to 197, with the shadow at 103 to 199.
        rect.left += mWidthNormal / 2;
        rect.top += mWidthNormal / 2;
        rect.right -= mWidthNormal / 2 + mOffsetShadow;
        rect.bottom -= mWidthNormal / 2 + mOffsetShadow;

        // 背面向けに暗いグレーの枠表示
        mPaint.setColor(color2);
        rect.offset(mOffsetShadow, mOffsetShadow);
        canvas.drawRect(rect, mPaint);

        // 前面に枠を表示
        mPaint.setColor(color1);
        rect.offset(-mOffsetShadow, -mOffsetShadow);
        canvas.drawRect(rect, mPaint);
    }

    /**
     * A rect with left equal to right and top equal to bottom counts as none; any other non-null
     * rect is valid unless mIs432 is set.
     */
    private boolean isValidVisibleRect() {
        if (mVisibleRect == null) {
            return false;
        }

        if(mVisibleRect.left == mVisibleRect.right && mVisibleRect.top == mVisibleRect.bottom){
            return false;
        }

        if (mIs432) {   //432では範囲合わせのマスクを表示しない
            return false;
        }

        return true;
    }

    //Rectの差分
    private RectF applyOffsetToRect(RectF rect, float offset){
        // Returns a new rect shrunk by half the offset on every side, so a line of that width
        // drawn on its edge stays within the original: an offset of 2 moves each side in by 1.
        offset /= 2.0f;
        RectF result = new RectF();
        result.top = rect.top + offset;
        result.bottom = rect.bottom - offset;
        result.left = rect.left + offset;
        result.right = rect.right - offset;
        return result;
    }

    private void drawVisibleRectMask(Canvas canvas) {
        // Drawn only when the visible range is smaller than the clip in width or height. A top
        // edge away from 0 adds the top and bottom lines, and a left edge away from 0 adds the
        // left and right lines. Everything outside the range is then filled black through a
        // DIFFERENCE clip, and save and restore keep that clip from affecting later drawing.
        if (mVisibleRect.width() < mClipRect.width() || mVisibleRect.height() < mClipRect.height()) {
            RectF rect = convertDrawRect(mVisibleRect);

            mPaint.setColor(COLOR_MASK_BORDER);
            mPaint.setStrokeWidth(WIDTH_MASK_BORDER);

            if (rect.top != 0) {
                RectF lineRect = applyOffsetToRect(rect, WIDTH_MASK_BORDER);
                canvas.drawLine(lineRect.left, lineRect.top, lineRect.right, lineRect.top, mPaint);
                canvas.drawLine(lineRect.left, lineRect.bottom, lineRect.right, lineRect.bottom, mPaint);
            }

            if (rect.left != 0) {
                RectF lineRect = applyOffsetToRect(rect, WIDTH_MASK_BORDER);
                canvas.drawLine(lineRect.left, lineRect.top, lineRect.left, lineRect.bottom, mPaint);
                canvas.drawLine(lineRect.right, lineRect.top, lineRect.right, lineRect.bottom, mPaint);
            }

            canvas.save();
            canvas.clipRect(convertDrawRect(mVisibleRect), Region.Op.DIFFERENCE);
            canvas.drawColor(COLOR_SERVO_CENTER);
            canvas.restore();
        }
    }

    /**
     * Draws only the corners of the rect: at each corner a horizontal and a vertical arm a third
     * of the side long, eight segments stored as start and end pairs in lines. The shadow set is
     * the same lines shifted by mOffsetShadow down and to the right.
     */
    private void drawSpaceFrame(boolean isServoAF, Canvas canvas, RectF server, int color1, int color2) {
        float width = server.width() / 3;
        float height = server.height() / 3;

        float width2 = (isServoAF) ? mWidthServo : mWidthNormal;

        float[] lines = new float[]{
                server.left,                                 server.top + width2 / 2,
                server.left + width,                         server.top + width2 / 2,
                server.left + width2 / 2,                    server.top,
                server.left + width2 / 2,                    server.top + height,
                server.right - mOffsetShadow,                server.top + width2 / 2,
                server.right - mOffsetShadow - width,        server.top + width2 / 2,
                server.right - mOffsetShadow - width2 / 2,   server.top,
                server.right - mOffsetShadow - width2 / 2,   server.top + height,
                server.left,                                 server.bottom - mOffsetShadow - width2 / 2,
                server.left + width,                         server.bottom - mOffsetShadow - width2 / 2,
                server.left + width2 / 2,                    server.bottom - mOffsetShadow,
                server.left + width2 / 2,                    server.bottom - mOffsetShadow - height,
                server.right - mOffsetShadow,                server.bottom - mOffsetShadow - width2 / 2,
                server.right - mOffsetShadow - width,        server.bottom - mOffsetShadow - width2 / 2,
                server.right - mOffsetShadow - width2 / 2,   server.bottom - mOffsetShadow,
                server.right - mOffsetShadow - width2 / 2,   server.bottom - mOffsetShadow - height
        };
        
        float[] lines2 =new float[lines.length];
        
        for (int j = 0; j < lines2.length; j++){
            lines2[j] = lines[j] + mOffsetShadow;
        }

        mPaint.setStrokeWidth(width2);
        mPaint.setColor(color2);
        // 奥の枠描画
        canvas.drawLines(lines2, mPaint);

        mPaint.setColor(color1);
        // 前面の枠描画
        canvas.drawLines(lines, mPaint);

        // For servo frames, each arm's corner end is moved inward by half the thick stroke, and a
        // thin black line is then drawn down the middle of each arm; lines[0] and lines[5], for
        // example, are the top-left arms' corner ends.
        if (isServoAF) {
            lines[0] += width2 / 2;
            lines[5] += width2 / 2;
            lines[8] -= width2 / 2;
            lines[13] += width2 / 2;
            lines[16] += width2 / 2;
            lines[21] -= width2 / 2;
            lines[24] -= width2 / 2;
            lines[29] -= width2 / 2;

            // センター点描画
            mPaint.setStrokeWidth(mWidthServoCenter);
            mPaint.setColor(COLOR_SERVO_CENTER);
            canvas.drawLines(lines, mPaint);
        }
    }

    //ゾーンAF枠
    private float [] mOutPoint1 = new float[2];  //角
    private float [] mOutPoint2 = new float[2];  //横線終端
    private float [] mOutPoint3 = new float[2];  //縦線終端

    //ゾーンAF枠頂点座標構造体
    private Rect mLeftTopRect = null;       //左上最小
    private Rect mTopLeftRect = null;       //左上最小
    private Rect mRightTopRect = null;      //右上最大
    private Rect mTopRectRight = null;      //右上最大
    private Rect mLeftBottomRect = null;    //左下最小
    private Rect mBottomLeftRect = null;    //左下最小
    private Rect mRightBottomRect = null;   //右下最大
    private Rect mBottomRightRect = null;   //右下最大

    //ゾーンAF開始フラグ
    private boolean mZoneInfoInitialized = false;
    /**
     * Arm lengths in live view coordinates, set by validateZoneRectInfo before each zone frame is
     * drawn.
     */
    private float mZoneHLength = 0;         //水平長さ
    private float mZoneVLength = 0;         //垂直長さ
    private int mZoneColor = 0;             //フォーカス色

    private boolean mIsDrawZoneRect = false;//ゾーンAF枠を描画するか

    /**
     * Draws an L-shaped mark at each zone corner from the x-first rectangle, plus a second mark
     * from the y-first one when its corner differs, so a stepped zone shows both steps. Resets
     * mZoneInfoInitialized afterwards.
     */
    private void drawZoneSpaceFrame(Canvas canvas, int color1, int color2){
        if (!mZoneInfoInitialized){
            return;
        }

        mPaint.setStrokeWidth(mWidthNormal);

        //ゾーンAF枠左上描画
        drawUpperLeftCorner(canvas, mLeftTopRect.left, mLeftTopRect.top, color1, color2);
        if (mTopLeftRect.left != mLeftTopRect.left || mTopLeftRect.top != mLeftTopRect.top){
            drawUpperLeftCorner(canvas, mTopLeftRect.left, mTopLeftRect.top, color1, color2);
        }

        //ゾーンAF枠左下描画
        drawLowerLeftCorner(canvas, mLeftBottomRect.left, mLeftBottomRect.bottom, color1, color2);
        if (mBottomLeftRect.left != mLeftBottomRect.left || mBottomLeftRect.bottom != mLeftBottomRect.bottom){
            drawLowerLeftCorner(canvas, mBottomLeftRect.left, mBottomLeftRect.bottom, color1, color2);
        }

        //ゾーンAF枠右上描画
        drawUpperRightCorner(canvas, mRightTopRect.right, mRightTopRect.top, color1, color2);
        if (mRightTopRect.right != mTopRectRight.right || mRightTopRect.top != mTopRectRight.top){
            drawUpperRightCorner(canvas, mTopRectRight.right, mTopRectRight.top, color1, color2);
        }

        //ゾーンAF枠右下描画
        drawLowerRightCorner(canvas, mRightBottomRect.right, mRightBottomRect.bottom, color1, color2);
        if (mRightBottomRect.right != mBottomRightRect.right || mRightBottomRect.bottom != mBottomRightRect.bottom){
            drawLowerRightCorner(canvas, mBottomRightRect.right, mBottomRightRect.bottom, color1, color2);
        }

        mZoneInfoInitialized = false;
    }

    /**
     * Arm ends are computed in live view coordinates before mapping, so the arms follow the view's
     * rotation; the three mapped points are then shifted up and left by half the stroke to sit
     * outside the point's edge.
     */
    private void drawUpperLeftCorner(Canvas canvas, int rectX, int rectY, @ColorInt int color1, @ColorInt int color2){
        convertDrawPoint((float)rectX, (float)rectY, mOutPoint1); //左上
        convertDrawPoint(((float)rectX) + mZoneHLength, (float)rectY, mOutPoint2); //横線終端
        convertDrawPoint((float)rectX, ((float)rectY) + mZoneVLength, mOutPoint3); //縦線終端

        //変換＆枠の重なり調整
        float adjuster = mWidthNormal / 2;
        mOutPoint1[0] -= adjuster;
        mOutPoint1[1] -= adjuster;

        mOutPoint2[0] -= adjuster;
        mOutPoint2[1] -= adjuster;

        mOutPoint3[0] -= adjuster;
        mOutPoint3[1] -= adjuster;

        drawCorner(canvas, mOutPoint1[0], mOutPoint1[1], mOutPoint2[0], mOutPoint2[1], mOutPoint3[0], mOutPoint3[1], color1, color2);
    }

    /**
     * Same as the upper-left case, with the vertical arm running upward from the bottom edge and
     * the half-stroke shift going left and down.
     */
    private void drawLowerLeftCorner(Canvas canvas, int rectX, int rectY, @ColorInt int color1, @ColorInt int color2){
        convertDrawPoint((float)rectX, (float)rectY, mOutPoint1); //左下
        convertDrawPoint(((float)rectX) + mZoneHLength, (float)rectY, mOutPoint2); //横線終端
        convertDrawPoint((float)rectX, ((float)rectY) - mZoneVLength, mOutPoint3); //縦線終端

        //変換＆枠の重なり調整
        float adjuster = mWidthNormal / 2;
        mOutPoint1[0] -= adjuster;
        mOutPoint1[1] += adjuster;

        mOutPoint2[0] -= adjuster;
        mOutPoint2[1] += adjuster;

        mOutPoint3[0] -= adjuster;
        mOutPoint3[1] += adjuster;

        drawCorner(canvas, mOutPoint1[0], mOutPoint1[1], mOutPoint2[0], mOutPoint2[1], mOutPoint3[0], mOutPoint3[1], color1, color2);
    }

    /**
     * Same as the upper-left case, with the horizontal arm running leftward from the right edge
     * and the half-stroke shift going right and up.
     */
    private void drawUpperRightCorner(Canvas canvas, int rectX, int rectY, @ColorInt int color1, @ColorInt int color2){
        convertDrawPoint((float)rectX, (float)rectY, mOutPoint1); //右上
        convertDrawPoint(((float)rectX) - mZoneHLength, (float)rectY, mOutPoint2); //横線終端
        convertDrawPoint((float)rectX, ((float)rectY) + mZoneVLength, mOutPoint3); //縦線終端

        //変換＆枠の重なり調整
        float adjuster = mWidthNormal / 2;
        mOutPoint1[0] += adjuster;
        mOutPoint1[1] -= adjuster;

        mOutPoint2[0] += adjuster;
        mOutPoint2[1] -= adjuster;

        mOutPoint3[0] += adjuster;
        mOutPoint3[1] -= adjuster;

        drawCorner(canvas, mOutPoint1[0], mOutPoint1[1], mOutPoint2[0], mOutPoint2[1], mOutPoint3[0], mOutPoint3[1], color1, color2);
    }

    /**
     * Both arms run back into the zone, left and up, and the half-stroke shift goes right and
     * down.
     */
    private void drawLowerRightCorner(Canvas canvas, int rectX, int rectY, @ColorInt int color1, @ColorInt int color2){
        convertDrawPoint((float)rectX, (float)rectY, mOutPoint1); //右下
        convertDrawPoint(((float)rectX) - mZoneHLength, (float)rectY, mOutPoint2); //横線終端
        convertDrawPoint((float)rectX, ((float)rectY) - mZoneVLength, mOutPoint3); //縦線終端

        //変換＆枠の重なり調整
        float adjuster = mWidthNormal / 2;
        mOutPoint1[0] += adjuster;
        mOutPoint1[1] += adjuster;

        mOutPoint2[0] += adjuster;
        mOutPoint2[1] += adjuster;

        mOutPoint3[0] += adjuster;
        mOutPoint3[1] += adjuster;

        drawCorner(canvas, mOutPoint1[0], mOutPoint1[1], mOutPoint2[0], mOutPoint2[1], mOutPoint3[0], mOutPoint3[1], color1, color2);
    }

    private float [] mPartialRectPoint = new float[8];
    /**
     * Draws a horizontal and a vertical arm from one corner point, first as a shadow shifted by
     * mOffsetShadow and then in front; mPartialRectPoint is reused between calls.
     */
    private void drawCorner(Canvas canvas, float cornerX, float cornerY, float pointX1, float pointY1, float pointX2, float pointY2, int color1, int color2){
        //水平線
        mPartialRectPoint[0] = cornerX + mOffsetShadow;
        mPartialRectPoint[1] = cornerY + mOffsetShadow;
        mPartialRectPoint[2] = pointX1 + mOffsetShadow;
        mPartialRectPoint[3] = pointY1 + mOffsetShadow;

        //垂直線
        mPartialRectPoint[4] = cornerX + mOffsetShadow;
        mPartialRectPoint[5] = cornerY + mOffsetShadow;
        mPartialRectPoint[6] = pointX2 + mOffsetShadow;
        mPartialRectPoint[7] = pointY2 + mOffsetShadow;

        mPaint.setColor(color2);
        //奥の枠描画
        canvas.drawLines(mPartialRectPoint, mPaint);

        for (int i = 0; i < mPartialRectPoint.length; ++i){
            mPartialRectPoint[i] -= mOffsetShadow;
        }

        // 前面の枠描画
        mPaint.setColor(color1);
        canvas.drawLines(mPartialRectPoint, mPaint);
    }

    // フレームレート表示
    class Framerate {
        int _count = 0;
        float _framerate = 0;
        long _basetime = System.currentTimeMillis();

        float getFrameRate() {
            return _framerate;
        }

        /**
         * Recomputes the rate once at least a second has passed since the base time: 45 calls over
         * 1500 ms give 30.0 fps, after which the count restarts from 0.
         */
        void count() {
            _count++;
            long time = System.currentTimeMillis();
            if (time - _basetime >= 1000) {
                _framerate = (float)(_count * 1000) / (time - _basetime);
                _basetime = time;
                _count = 0;
            }
        }

        String bar() {
            String s = "";
            // Picks a character from the running count modulo 8, so the text changes with each
            // counted frame.
            switch(_count % 8){
                case 0:
                    s = "-";
                    break;
                case 1:
                    s = "\\";
                    break;
                case 2:
                    s = "|";
                    break;
                case 3:
                    s = "/";
                    break;
                case 4:
                    s = "-";
                    break;
                case 5:
                    s = "\\";
                    break;
                case 6:
                    s = "-";
                    break;
                case 7:
                    s = "/";
                    break;
            }
            return s;
        }
    }

    private Framerate mFramerate;
    private void drawFrameRate(Canvas canvas) {
        // Built from the float's string form and truncated to one decimal, not rounded: 29.97 is
        // shown as 29.9.
        String frameRate = new BigDecimal(String.valueOf(mFramerate.getFrameRate()))
                .setScale(1, BigDecimal.ROUND_DOWN)
                .toString();
        String str = frameRate + " fps " + mFramerate.bar();

        mPaint.reset();
        mPaint.setTextSize(22);
        mPaint.setColor(Color.RED);
        canvas.drawText(str, 50, 50, mPaint);
    }

    /**
     * Sizes in dp, which the constructor converts to pixels, except WIDTH_MASK_BORDER, which is
     * used as raw pixels; ZONE_RECT_SIZE is a fraction of a point's size.
     */
    private static final float WIDTH_NORMAL = 1.0f;      // 枠の幅(標準品)
    private static final float OFFSET_SHADOW = 1.0f;     // 背面枠の位置ずれ
    private static final float WIDTH_SERVO = 3.0f;       // 枠の幅(サーボAF)
    private static final float WIDTH_SERVO_CENTER = 0.5f;// センター点の幅(サーボAF)
    private static final float WIDTH_MASK_BORDER = 2.0f; // マスクの枠の幅
    private static final float ZONE_RECT_SIZE = 0.6f;    // ゾーンAF枠の外観サイズ

    /**
     * Front colors chosen by getDrawColor from the low nibble of mJustFocus; COLOR_SHADOW is the
     * shadow behind every frame.
     */
    private static final int COLOR_FOCUS_OK = Color.rgb(12, 184, 60);     // フォーカス済
    private static final int COLOR_FOCUS_NG = Color.rgb(222, 80, 16);     // 未フォーカス
    private static final int COLOR_SERVO = Color.rgb(65, 148, 232);       // 動体予測AF
    private static final int COLOR_GRAY = Color.rgb(80, 80, 80);          // AF(その他)
    private static final int COLOR_SHADOW = Color.rgb(133, 133, 133);     // 背後枠の色
    private static final int COLOR_SERVO_CENTER = Color.rgb(0, 0, 0);     // センター点の色
    private static final int COLOR_MASK_BORDER = Color.rgb(102, 102, 102);// マスクの枠の色
    private static final int COLOR_NORMAL = Color.rgb(255, 255, 255);     // 白(ズーム枠)


    private Paint mPaint;

    private float mWidthNormal;
    private float mOffsetShadow;
    private float mWidthServo;
    private float mWidthServoCenter;

    private void getDrawColor(EOSData.EOSFocusInfoData.EOSFocusPointData focuspoint, int[] colors) {
        // Writes the front color into colors[0] and the shadow into colors[1], and the shadow is
        // always COLOR_SHADOW. States 1 to 4 map to green, red-orange, gray and blue; any other
        // state is white when selected and gray when not.
        int color1 = 0;
        int color2 = COLOR_SHADOW;

        switch (focuspoint.mJustFocus & 0x0F) {
            case 1:
                color1 = COLOR_FOCUS_OK;
                break;
            case 2:
                color1 = COLOR_FOCUS_NG;
                break;
            case 3:
                color1 = COLOR_GRAY;
                break;
            case 4:
                color1 = COLOR_SERVO;
                break;
            default:
                if (focuspoint.mSelected != 1) {
                    // ゾーンAF未選択時はグレー枠をつける
                    color1 = COLOR_GRAY;
                    color2 = COLOR_SHADOW;
                } else {
                    color1 = COLOR_NORMAL;
                }
                break;
        }

        colors[0] = color1;
        colors[1] = color2;
    }

    // Rect -> RectF に変換
    private RectF convertDrawRect(Rect rect) {
        // Returns a new RectF on each call, which drawNormalFrame is free to modify.
        RectF rectf = new RectF(rect);

        mMatrix_CoordinateToView.mapRect(rectf);
        return rectf;
    }

    private float[] mTempPoint = new float[2];
    /**
     * Writes to out through mTempPoint so the input values are never overwritten; both buffers are
     * used only by the render thread.
     */
    private void convertDrawPoint(float x, float y, float[] out) {
        mTempPoint[0] = x;
        mTempPoint[1] = y;
        mMatrix_CoordinateToView.mapPoints(out, mTempPoint);
    }

    private void convertCameraPoint(float[] viewPoint, boolean isZoom, float[] out) {
        convertCameraPoint(viewPoint[0], viewPoint[1], isZoom, out);
    }

    /**
     * Maps a view point back to live view coordinates with the inverse of
     * mMatrix_CoordinateToView. For the zoom frame the point becomes its top-left, centering the
     * frame on the tap: a tap mapped to (500,300) with a 200 x 150 zoom rect gives (400,225).
     * Negative results are clamped to 0, and with no camera out is left unchanged.
     */
    private void convertCameraPoint(float x, float y, boolean isZoom, float[] out) {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            return;
        }

        out[0] = x;
        out[1] = y;

        Matrix inverse = new Matrix();
        // Liveviewの座標系を取得する
        mMatrix_CoordinateToView.invert(inverse);
        // Liveviewの座標系を画面上の位置から変換する
        inverse.mapPoints(out);

        if (isZoom) {
            // ズーム枠の場合、位置をセンター位置にする
            out[0] -= mZoomRect.width() / 2.0;
            out[1] -= mZoomRect.height() / 2.0;
        }

        // 0以下の場合は0として適用する
        if (out[0] < 0) {
            out[0] = 0;
        }

        if (out[1] < 0) {
            out[1] = 0;
        }
    }

    enum SwipeDirection {
        NONE,
        HORIZONTAL,
        VERTICAL,
    }

    // 枠描画の要否判定
    private boolean isDrawZoomRect() {
        // True only while zoom can be changed and the view is at mZoom 1.
        EOSCamera cam = EOSCore.getInstance().getConnectedCamera();
        if (cam == null || !cam.isConnected()) {
            // 未接続
            return false;
        }

        if (!isZoomChangable()) {
            return false;
        } else {
            if (mZoom == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * False for AF mode 3. When property 1294 is available and its value is 0, frames appear only
     * at mZoom 1. Every other case draws them, including a camera object that reports itself
     * disconnected.
     */
    private boolean isDrawFocusRect() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if (camera == null) {
            return false;
        }

        // MFの場合
        if (camera.getAFMode() != null &&
                camera.getAFMode().getData() != null) {
            int afmode = ((int) camera.getAFMode().getData());

            if (afmode == 3) {
                // MF
                return false;
            }
        }

        if (camera.getIsPropertiesAvailable(1294)) {
            boolean isNormal = (((int) camera.getEvfAfMode().getData()) == 0);
            if (isNormal) {
                if (mZoom == 1) {
                    // 等倍表示時はフレームを描画する
                    return true;
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Compares aspects by cross-multiplying to stay in integers: a 960 x 640 frame on a 3:2 camera
     * gives 960 * 2 = 640 * 3, so no mask, while on a 4:3 camera it gives 2880 against 2560, so
     * the mask is drawn.
     */
    private boolean isDrawAspectMask() {
        if ((mCameraAspectX == 0) || (mCameraAspectY == 0)) {
            return  false;
        }

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if (camera == null || !camera.isConnected()) {
            return false;
        }

        if (!camera.getIsNeedLvMask()) {
            return false;
        }

        // 通常LV以外はマスクしない
        if (mZoom != 1) {
            return false;
        }

        // 動画撮影時はマスクしない
        if (CCCaptureManager.getInstance().isMovieMode()) {
            return false;
        }

        if ((mLvImageWidth == 0) || (mLvImageHeight == 0)) {
            return false;
        }

        if (mLvImageWidth * mCameraAspectY != mLvImageHeight * mCameraAspectX) {
            // LV画像が実画像のアスペクトと異なる場合にマスクする
            return true;
        }

        return false;
    }

    /**
     * Zoom needs a connected EOS_CAMERA_DSLR or EOS_CAMERA_NEW_LEO camera, the user's zoom
     * setting, an EVF AF mode other than 2, a creative filter of 0, 4096 or unknown, and no movie
     * recording in progress.
     */
    private boolean isZoomChangable() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if (camera == null || !camera.isConnected()) {
            // 未接続
            return false;
        }

        if (camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DSLR &&
                camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO) {
            // 一眼、新LEOカメラ以外はズーム不可
            return false;
        }

        if (!CCUserSetting.getInstance().isZoomLvEnable()) {
            // ズーム無効
            return false;
        }

        // ライブビューAFモードが「動画Servo AF」の場合に変更不可
        Integer liveViewAFMode = (Integer) camera.getEvfAfMode().getData();

        if (liveViewAFMode != null && liveViewAFMode == 2) {
            return false;
        }

        // クリエイティブフィルタ
        Integer creativeFilter = (Integer) camera.getCreativeFilter().getData();
        if (creativeFilter != null) {
            if (creativeFilter != 0 && creativeFilter != 4096) {
                // クリエイティブフィルタ適用時
                return false;
            }
        }

        // 他機能開始による制限
        if (CCCaptureManager.getInstance().isRecordingMovie()) {
            // 動画撮影中
            return false;
        }

        return true;
    }

    // 表示アスペクト比取得
    private double getDrawingAspect(int width, int height) {
        // 描画用アスペクト比計算
        double myAspect = 0;
        // Returns the height-to-width ratio of the view to build: a 960 x 640 frame gives 0.667 at
        // 0 or 180 degrees and 1.5 at 90 or 270, where the image's width runs down the view.
        // Returns 0 if either size is 0.
        if ((width != 0) && (height != 0)) {
            int rotation = CCCaptureManager.getInstance().getLvRotationAngle();
            if (rotation == 0 || rotation == 180) {
                // 横向き時の処理
                myAspect = (double) height / width;
            } else {
                // 縦向き時の処理
                myAspect = (double) width / height;
            }
        }

        return myAspect;
    }

    // タッチ位置に移動
    private boolean moveZoomRect(final float x, final float y) {
        // タッチしたところにAF枠を移動する
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // Decides whether a tap moves the zoom frame or the touch AF point, converts the tap to
        // camera coordinates and sends it, optionally chained to an AF start. Returns false when
        // nothing is sent.
        if (camera == null || !camera.isConnected()) {
            return false;
        }

        if (!camera.getIsPropertiesAvailable(1294)) {
            // ライブビューAFモード未対応のカメラ
            return false;
        }

        boolean isZoom = false;
        EOSCamera.EOSCameraType type = camera.getTypeOfCamera();

        // EOS_CAMERA_DSLR and EOS_CAMERA_NEW_LEO cameras move the zoom frame when AF is
        // unavailable or the EVF AF mode is 0 or 1. Every other case uses touch AF, and an
        // EOS_CAMERA_DC camera in AF mode 3 ignores the tap.
        if (type == EOSCamera.EOSCameraType.EOS_CAMERA_DSLR ||
                type == EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO) {

            if (CCCaptureManager.getInstance().isEnableAF()) {
                int afMode = (int) camera.getEvfAfMode().getData();

                // ライブAFのモードがスポットAF、通常の場合はズーム枠を動かす
                if (afMode == 1 /* スポットAF */ || afMode == 0 /* 通常 */) {
                    isZoom = true;
                }
            } else {
                // AF不可状態時はズーム枠を動かす
                isZoom = true;
            }
        } else if (type == EOSCamera.EOSCameraType.EOS_CAMERA_DC) {
            if (camera.getIsPropertiesAvailable(1028)) {
                // AFモードが選択可能なカメラ
                int afMode = (int) camera.getAFMode().getData();

                if (afMode == 3 /* AFモードがMFの場合はズーム枠等を移動不可 */) {
                    return false;
                }
            }
        }

        if (!isZoom && !camera.getIsSupportTouchAFPosition()) {
            // タッチAF未対応の場合は移動しない
            return false;
        }

        // タッチされた座標をカメラ座標に変換する
        float[] cameraPoint = new float[2];
        convertCameraPoint(x, y, isZoom, cameraPoint);

        EOSCamera.EOSCompleteOperation operation = null;

        if (CCUserSetting.getInstance().isTouchAF()) {
            // タッチAF実行

            if (mAfRequested) {
                // 複数回呼ばれる可能性があるので、必要な場合だけ呼ぶ
                requestAFStop(false);
                // A running AF is released at once before the new request, and resetting
                // mAfRequested stops run() from scheduling a second, lazy release for the old AF.
                mAfRequested = false;
            }

            operation = getRequestAFOperation();
        }

        if (isZoom) {
            moveZoomRectPosition(cameraPoint, operation);
        } else {
            moveTouchAfPosition(cameraPoint, operation);
        }

        return true;
    }

    private void resetSwipeAction() {
        mSwipeDirection = SwipeDirection.NONE;
        mMoveDistance = 0.0f;
    }

    /**
     * Fills the surface with the background color once, when the render thread starts, so it shows
     * that color until the first live view frame is posted.
     */
    private void initializeCanvasContents() {
        Canvas canvas = null;
        try {
            canvas = mHolder.lockCanvas();
            if (canvas == null) {
                return;
            }

            canvas.drawColor(mBackgroundColor);
        } finally {
            if (canvas != null) {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    //カメラアスペクト更新
    private void updateCameraAspectData() {
        // Leaves the previous aspect untouched when no camera is connected or property 16778289 is
        // unavailable; an unlisted aspect code resets both terms to 0, which turns the aspect mask
        // off.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if (camera == null || !camera.isConnected()) {
            return;
        }

        // アスペクト取得
        boolean isAvailable = camera.getIsPropertiesAvailable(16778289);

        if (isAvailable) {
            int aspect = (int) camera.getAspect().getData();

            switch (aspect) {
                case 0:      // アスペクト比3:2
                    mCameraAspectX = 3;
                    mCameraAspectY = 2;
                    break;
                case 1:      // アスペクト比1:1
                    mCameraAspectX = 1;
                    mCameraAspectY = 1;
                    break;
                case 2:      // アスペクト比4:3
                    mCameraAspectX = 4;
                    mCameraAspectY = 3;
                    break;
                case 7:      // アスペクト比16:9
                    mCameraAspectX = 16;
                    mCameraAspectY = 9;
                    break;
                default:
                    mCameraAspectX = 0;
                    mCameraAspectY = 0;
                    break;
            }
        }
    }

    @Override
    public void run() {
        // The loop has no wait of its own: when no frame is pending, decodeLV and draw return
        // almost at once, and the loop goes round again.
        initializeCanvasContents();

        while (mIsThreadRun) {
            try {
                // Catching Error keeps the render thread alive when, for example, a bitmap
                // allocation fails; the loop then carries on with the next frame.
                decodeLV();
            } catch (Error e) {
                // メモリ確保時のエラーでスレッドが停止しないようにログを取る
                e.printStackTrace();
            }

            // Once AF has been requested and a frame reports a focus result, release is scheduled
            // TOUCH_AF_OFF_DELAY ms later, and requestAFStop merges the repeats from later frames.
            if (mAfRequested && mIsReceiveAFResult) {      // AF時解除を遅延させる
                requestAFStop(true);
            }

            // Rechecked so that a stop requested during decoding skips drawing to a surface that
            // may be going away.
            if (mIsThreadRun) {
                // View のサイズが確定して更新されるまでは描画しない
                if (!mIsViewAreaChanging) {
                    // Holding mMatrixLock keeps updateMatrix, called from other threads, from
                    // changing the matrices in the middle of a frame.
                    synchronized (mMatrixLock) {
                        draw();
                    }
                }
            }
        }

        CCLog.out(CCLog.TAG.CAPT,"LiveView - スレッドループ終了");
    }

    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object target, EOSEvent event) {
        // Called on whatever thread the broadcaster delivers on. Frames are handed to the render
        // thread one at a time through mEOSLiveViewData, and any that arrive while one is pending
        // are dropped.
        switch (event.getEventID()) {

            //できるだけ画像処理しないようにする
            //画像処理が終わるまでキューではなく無視するため表示の遅延を避ける
            case EOS_EVENT_LIVE_VIEW_UPDATE:
                EOSData.EOSLiveViewData liveViewData = (EOSData.EOSLiveViewData) event.getEventArg();

                if (liveViewData == null) {
                    return;
                }

                // 解析中なら再取得しない
                if (mEOSLiveViewData != null) {
                    return;
                }

                synchronized (mLvDataLock) {
                    // The new frame is stored under the lock, so decodeLV either sees all of it,
                    // with its sizes and clip, or none of it.
                    mEOSLiveViewData = liveViewData;

                    // decodeで利用するイメージ情報はこのタイミングで保持する
                    if (mEOSLiveViewData.getLiveViewImage() != null) {
                        // Sizes are taken here rather than in decodeLV, so that
                        // updateViewSizeIfNeeded and updateMatrix below see the new frame's shape.
                        mLvImageWidth = mEOSLiveViewData.getLiveViewImage().getWidth();
                        mLvImageHeight = mEOSLiveViewData.getLiveViewImage().getHeight();

                        if (mEOSLiveViewData.getCoordinateSystem() != null) {
                            mCoordinateWidth = mEOSLiveViewData.getCoordinateSystem().getWidth();
                            mCoordinateHeight = mEOSLiveViewData.getCoordinateSystem().getHeight();
                        } else {
                            mCoordinateWidth = mLvImageWidth;
                            mCoordinateHeight = mLvImageHeight;
                        }

                        if (mEOSLiveViewData.getClipRect() != null) {
                            mClipRect = mEOSLiveViewData.getClipRect();
                        } else {
                            // Without a clip rect, the whole image is the coordinate space.
                            mClipRect = new Rect(0, 0, mLvImageWidth, mLvImageHeight);
                        }
                    }

                    if (!updateViewSizeIfNeeded()) {
                        // With the aspect unchanged, no layout change follows, so the first frame
                        // builds the matrices here; later frames of the same size keep the
                        // existing ones.
                        if (mMatrix_ImageToView.isIdentity()) {
                            // LVサイズが変更されないまま、Matrix が未設定の場合
                            updateMatrix();
                        }
                    }
                }

                break;

            case EOS_EVENT_PROPERTY_CHANGED:
                EOSProperty propertyData = (EOSProperty) event.getEventArg();

                if (propertyData.getData() != null) {
                    // Only the aspect property is handled; 16778289 is the same id that
                    // updateCameraAspectData reads.
                    if (propertyData.getPropertyID() == 16778289) {   // アスペクト
                        updateCameraAspectData();
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Logging only; the action waits for onSingleTapConfirmed, so the first tap of a double
        // tap is not also taken as a single tap.
        CCLog.out(CCLog.TAG.CAPT,"SingleTapUp (" + event.getX() + ", " + event.getY() + ")");

        return false;
    }

    // シングルタップ確定
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        CCLog.out(CCLog.TAG.CAPT,"SingleTapConfirmed (" + event.getX() + ", " + event.getY() + ")");
        // 等倍表示の場合、ズーム枠/AF位置を移動させる
        if (mZoom == 1) {
            // At any other zoom value, single taps do nothing.
            moveZoomRect(event.getX(), event.getY());
        }
        return false;
    }

    // ダブルタップ
    // シングルタップ/ダブルタップ判定待機中 → ダブルタップ
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        CCLog.out(CCLog.TAG.CAPT,"DoubleTap (" + e.getX() + ", " + e.getY() + ")");
        // A double tap toggles zoom whatever mZoom currently is; changeZoomRate makes its own
        // checks on the camera and settings.
        changeZoomRate();

        return false;
    }

    // ダブルタップ中のイベント発生
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CCLog.out(CCLog.TAG.CAPT, "Touch (" + event.getX() + ", " + event.getY() + ")");

        // Returning true below claims the whole gesture, so the detector receives the following
        // move and up events it needs to tell taps apart.
        mGestureDetector.onTouchEvent(event);

        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * @see android.view.SurfaceHolder.Callback#surfaceCreated
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT,"LiveView - SurfaceCreated");

        // The holder is kept for lockCanvas in the render thread; the thread is created here but
        // started only in surfaceChanged, once the size is known.
        mHolder = holder;

        mThread = new Thread(this);

        // Camera events are received only while the surface exists; surfaceDestroyed removes the
        // listener again.
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
    }

    /**
     * @see android.view.SurfaceHolder.Callback#surfaceChanged
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT,"LiveView - SurfaceChanged");

        // NULLチェック
        if (mThread == null) {
            return;
        }

        // 処理スレッドが未実行の場合、スレッドを起動する
        if (mThread.getState() == Thread.State.NEW) {
            // Only a thread still in state NEW is started, so later size changes just rebuild the
            // matrices.
            mIsThreadRun = true;
            mThread.start();
        }

        // The matrices are rebuilt for the new surface size before the changing flag is cleared,
        // so the render loop resumes with matching matrices.
        updateMatrix();

        // Viewのサイズ変更完了
        mIsViewAreaChanging = false;
    }

    /**
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT,"LiveView - SurfaceDestroyed");

        // The listener is removed first, so no new frames arrive while the render thread winds
        // down.
        EOSEventBroadcaster.getInstance().removeEventListener(this);

        // 処理スレッドを停止し、終了を待つ
        mIsThreadRun = false;
        while (mThread.isAlive());
        // Reached only after the wait above sees the render thread finish, so the bitmap below is
        // never recycled under a running draw().
        mThread = null;

        // AF停止
        if (mAfRequested &&
                EOSCore.getInstance().getConnectedCamera() != null) {
            // AF枠表示を消す
            requestAFStop(false);
            // Released with no delay, because no further frames will reach run() to schedule the
            // lazy release.
            mAfRequested = false;
        }

        if (mLVBitmap != null) {
            mLVBitmap.recycle();
            mLVBitmap = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the largest rectangle with height-to-width ratio mViewAspect into the offered
        // space. With 1080 x 1920 offered and an aspect of 0.667, the ratio 1.78 exceeds it, so w
        // = 1080 and h = 720; with an aspect of 1.5, h = 1620.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int w;
        int h;

        // サイズのフィッティング
        if ((float)heightSize / widthSize > mViewAspect) {
            // 余白は上下
            // 横幅が画面に合わせて変更
            w = widthSize;
            h = (int)(w * mViewAspect);
        } else {
            // 余白は左右
            // 縦幅が画面に合わせて変更
            h = heightSize;
            w = (int)(h / mViewAspect);
        }

        setMeasuredDimension(w, h);

        int width_mode = MeasureSpec.getMode(widthMeasureSpec);
        int height_mode = MeasureSpec.getMode(heightMeasureSpec);

        // The fitted size is passed to super with the original modes, so SurfaceView measures
        // against the fitted size rather than the full space offered.
        w = MeasureSpec.makeMeasureSpec(w, width_mode);
        h = MeasureSpec.makeMeasureSpec(h, height_mode);

        super.onMeasure(w, h);
    }

    @Override
    protected void onDetachedFromWindow() {
        // SurfaceHolder.Callback を除去する
        getHolder().removeCallback(this);
        // The surface callback is removed before detaching, so this view gets no further surface
        // events once it has left the window.
        super.onDetachedFromWindow();
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the bitmap if the view is collected while one is still held, and empties both
        // focus lists.
        if (mLVBitmap != null) {
            mLVBitmap.recycle();
            mLVBitmap = null;
        }

        mDrawFocusRectData.clear();
        mUnfocusRectData.clear();

        super.finalize();
    }
}
