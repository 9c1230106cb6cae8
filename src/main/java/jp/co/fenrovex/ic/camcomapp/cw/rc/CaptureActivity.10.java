package jp.co.fenrovex.ic.camcomapp.cw.rc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

import java.nio.IntBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import jp.co.fenrovex.ic.eos.eosremote.ForDC_MyUtilLib;

public abstract class CaptureActivity extends Activity implements EOSEventListener,
        PictureViewSlideView.IPictureViewSlideView, CaptureReleaseButton.ICaptureReleaseButton {

    int mPreDistStatus;
    int mLivePreviewAngle;
    Integer mnDispLivePreview;

    private class MyEvent {
        Object mLock = new Object();
        void WaitEvent() {
            synchronized (mLock) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt is swallowed, and WaitEvent returns as if signalled.
                    e.printStackTrace();
                }
            }
        }
        /**
         * notify wakes at most one thread that is already waiting. A signal sent while nobody
         * waits has no effect, and the waiter sleeps until the next SetEvent.
         */
        void SetEvent() {
            synchronized (mLock) {
                mLock.notify();
            }
        }
    }

    // Live-preview Surface class.
    private class LivePreviewSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable {

        private Thread mMainThread;
        /**
         * Read by the render loop and written on the UI thread, hence volatile.
         */
        private volatile Boolean mfThreadLoop;

        private final int TOUCH_STAT_NONE = 0;
        private final int TOUCH_STAT_SINGLE_DOWN = 1;  // single-down
        private final int TOUCH_STAT_SINGLE_TAP = 2;   // single-tap
        private final int TOUCH_STAT_DOUBLE_TAP = 3;   // double-tap

        private MyEvent mKey = new MyEvent();
        private SurfaceHolder mSurfaceHolder;
        private RectF mBorderRect = new RectF();

        private float mDrawAngleAdd = 0;

        private Bitmap mBitmap = null;
        private EOSData.EOSFocusInfoData mFocusInfoData = null;
        private RectF mrcDrawImage = new RectF();
        private class EventRrcord {
            float x;
            float y;
            long time;
            private EventRrcord(float ix, float iy, long iTime)
            {
                set(ix,iy,iTime);
            }
            public void set(float ix, float iy, long iTime)
            {
                x = ix;
                y = iy;
                time = iTime;
            }

            float getX() { return x;}
            float getY() { return y;}
            long getEventTime() { return time;}

            /**
             * Returns true only when both axis distances are within dist and the time gap is
             * within nearTime. All three bounds are inclusive.
             */
            boolean isNear(EventRrcord src, float dist, long nearTime)
            {
                boolean fRet = true;
                if (Math.abs(src.getX() - getX()) > dist ) {
                    fRet = false;
                }
                else if (Math.abs(src.getY() - getY()) > dist){
                    fRet = false;
                }
                else if(Math.abs(src.getEventTime() - getEventTime()) > nearTime){
                    fRet = false;
                }
                return fRet;
            }
        }
        private EventRrcord[] aEventRrcord = new EventRrcord[3];
        private volatile int mnMotionEventCount = 0;

        private int mnZoom;
        private Rect mrcZoomRect;
        private Rect mrcClipRect;
        private RectF mrcCoordinate;

        PictureViewSlideView.IPictureViewSlideView mListener = null;

        private Bitmap mLvBitmap = null;
        private int[] mLvPixels = null;
        /**
         * This lock guards only mEOSLiveViewData, the handoff between setLivePreview and doDecode.
         */
        private final Lock mLvDataLock = new ReentrantLock();
        EOSData.EOSLiveViewData mEOSLiveViewData = null;

        // Focus path color indices.
        final int PATH_SHADOW_BLACK = 0;
        final int PATH_SHADOW_GRAY = 1;
        final int PATH_WHITE = 2;
        final int PATH_GRAY = 3;
        final int PATH_DARK_GRAY = 4;
        final int PATH_BLUE = 5;
        final int PATH_GREEN = 6;
        final int PATH_ORANGE = 7;
        final int PATH_MAX = 8;

        private final int MODE_NONE = 0;
        private final int MODE_SINGLE = 1;
        private final int MODE_DOUBLE = 2;
        private int mnMode = MODE_NONE;
        private MyMathVector baseVector = new MyMathVector();
        private int first = 0;
        private int second = 1;

        /**
         * Constructor
         * @param context   Context
         */
        public LivePreviewSurface(Context context) {
            super(context);

            mSurfaceHolder = getHolder();
            getHolder().addCallback(this);  // Set SurfaceHolder.Callback
            getHolder().setFormat(PixelFormat.RGBA_8888);	// "PixelFormat.RGBA_8888" specified.

            // The context must implement IPictureViewSlideView, or this cast throws
            // ClassCastException.
            mListener = (PictureViewSlideView.IPictureViewSlideView)context;

            mBitmap = null;
            mFocusInfoData = null;
            // mnZoom stays -1 until the first frame is decoded.
            mnZoom = -1;
            mrcZoomRect = null;
            mrcClipRect = null;
            mrcCoordinate = null;
        }


        /**
         * run processing
         */
        @Override
        public void run() {
            try {
                while (mfThreadLoop) {
                    mKey.WaitEvent();
                    doDecode();
                    doDraw();
                }
            } catch (Exception ex) {
                // Any exception ends the loop, and this thread exits for the rest of this
                // surface's life.
                RC4CW.putExceptionLogAndAssert(ex);
            }
        }

        void updateLivePreview() {
            mKey.SetEvent();
        }

        /**
         * surfaceChanged processing
         * @param holder   SurfaceHolder
         * @param format   Desired pixel format.
         * @param width    New width of the surface.
         * @param height   New height of the surface.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // doDraw_drawLiveView and the release text are laid out against this rectangle.
            mBorderRect = new RectF(0.0f, 0.0f, (float) width, (float) height);
            doDraw();
        }


        /**
         * surfaceCreated processing
         * @param holder   SurfaceHolder
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Each surface creation starts a new render thread. surfaceDestroyed joins it and
            // drops it.
            mfThreadLoop = true;
            mMainThread= new Thread(this);
            mMainThread.start();
        }


        /**
         * surfaceDestroyed processing
         * @param holder   SurfaceHolder
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Order matters: clear the flag, wake the thread, then join before recycling
            // mLvBitmap, so the render thread is no longer drawing it. The woken thread still runs
            // one doDecode and doDraw before it sees the flag.
            mfThreadLoop = false;
            updateLivePreview();
            try {
                mMainThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mMainThread = null;
            if (mLvBitmap != null) {
                synchronized (mLvBitmap) {
                    mLvBitmap.recycle();
                    mLvBitmap = null;
                    mBitmap = null;
                }
            }
            mLvPixels = null;
        }

        void old_setEOSLiveViewData(EOSData.EOSLiveViewData efvData) {
            Bitmap bitmap = efvData.getLiveViewImage();
            EOSData.EOSFocusInfoData focusInfoData = efvData.getFocusInfo();
            int nZoom = efvData.getZoom();
            Rect rcZoom = efvData.getZoomRect();
            EOSData.EOSSize eosSize = efvData.getCoordinateSystem();
            Rect rcClip = efvData.getClipRect();
            RectF rcCoordinate = new RectF(0, 0, 0, 0);

            if (eosSize != null) {
                rcCoordinate.set(0, 0, eosSize.getWidth(), eosSize.getHeight());
            }

            if (bitmap != null) {
                // Any zoom other than 1 is stored as 1.
                switch (nZoom) {
                    case 1:
                        break;
                    default:
                        nZoom = 1;
                        break;
                }

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // A size change recycles the old bitmap under its monitor. This monitor is the
                // same object that doDraw_drawLiveView locks as mBitmap.
                if ( (mLvBitmap != null) &&
                     ((mLvBitmap.getWidth() != width) || (mLvBitmap.getHeight() != height)) ) {
                    synchronized (mLvBitmap) {
                        mLvBitmap.recycle();
                        mLvBitmap = null;
                        mBitmap = null;
                    }
                }
                if (mLvBitmap == null) {
                    mLvBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                // ARGB_8888 stores one int per pixel, so the array holds width*height ints, e.g.
                // 960x640 needs 614400.
                if ((mLvPixels == null) || ((mLvPixels != null) && (mLvPixels.length != (width * height)))) {
                    mLvPixels = new int[width*height];
                }
                if ( (mLvBitmap != null) && (mLvPixels != null) ) {
                    // copy to int[].
                    IntBuffer buf = IntBuffer.wrap(mLvPixels);
                    synchronized (bitmap) {
                        bitmap.copyPixelsToBuffer(buf);
                    }
                    // copy to LvBitmap.
                    buf.position(0);
                    synchronized (mLvBitmap) {
                        mLvBitmap.copyPixelsFromBuffer(buf);
                    }
                }
                // The frame's fields are published together, only after the pixel copy.
                if (mLvBitmap != null) {
                    mBitmap = mLvBitmap;
                    mrcCoordinate = rcCoordinate;
                    mFocusInfoData = focusInfoData;
                    mnZoom = nZoom;
                    mrcZoomRect = rcZoom;
                    mrcClipRect = rcClip;
                }
            }

        }

        void doDecode()
        {
            EOSData.EOSLiveViewData doEOSLiveViewData = null;
            // The pending frame is taken and cleared under the lock, so each frame is decoded at
            // most once. Decoding runs after unlock so that setLivePreview rarely loses its
            // tryLock.
            mLvDataLock.lock();
            doEOSLiveViewData = mEOSLiveViewData;
            mEOSLiveViewData = null;
            mLvDataLock.unlock();

            if (doEOSLiveViewData != null) {
                old_setEOSLiveViewData(doEOSLiveViewData);
            }
        }

        // Set liveView image in the live-preview surface.
        void setLivePreview(EOSData.EOSLiveViewData efvData) {
            // tryLock keeps the caller from ever blocking: if the render thread holds the lock,
            // this frame is dropped. Otherwise it replaces any frame not yet decoded, so only the
            // latest one is drawn.
            if (mLvDataLock.tryLock()) {
                mEOSLiveViewData = efvData;
                mLvDataLock.unlock();
                updateLivePreview();
            }
        }

        void setFoucsPathColor(Paint paint, int nColor)
        {
            // Work color setting.
            switch(nColor) {
                case PATH_SHADOW_BLACK:
                    paint.setColor(Color.BLACK);
                    break;
                case PATH_SHADOW_GRAY:
                    paint.setColor(Color.DKGRAY);
                    break;
                case PATH_WHITE:
                    paint.setColor(Color.WHITE);
                    break;
                case PATH_GRAY:
                    paint.setColor(Color.GRAY);
                    break;
                case PATH_DARK_GRAY:
                    paint.setColor(Color.DKGRAY);
                    break;
                case PATH_BLUE:
                    paint.setColor(Color.rgb(65,148,232));
                    break;
                case PATH_GREEN:
                    paint.setColor(Color.GREEN);
                    break;
                case PATH_ORANGE:
                    paint.setColor(Color.rgb(255,128,40));
                    break;
            }
        }

        void drawFaceFocusRect(Path path, RectF rect)
        {
            // Each corner arm is one third of the side, e.g. a 90x60 rect gets arms 30 wide and 20
            // tall.
            float spaceWi = (rect.width()/3);
            float spaceHi = (rect.height()/3);
            // Left-Top
            path.moveTo(rect.left, rect.top + spaceHi);
            path.lineTo(rect.left, rect.top);
            path.lineTo(rect.left + spaceWi, rect.top);
            // Right-Top
            path.moveTo(rect.right - spaceWi, rect.top);
            path.lineTo(rect.right, rect.top);
            path.lineTo(rect.right, rect.top + spaceHi);
            // Right-Under
            path.moveTo(rect.right, rect.bottom - spaceHi);
            path.lineTo(rect.right, rect.bottom);
            path.lineTo(rect.right - spaceWi, rect.bottom);
            // Left-Under
            path.moveTo(rect.left + spaceWi, rect.bottom);
            path.lineTo(rect.left, rect.bottom);
            path.lineTo(rect.left, rect.bottom - spaceHi);
        }

        void drawTrackingFocusRect(Canvas canvas, RectF rect, Paint paint, Matrix in_matrix, int nLineCol, int nShadowCol)
        {
            final int FOCUS_FRAME_ADJUST = 2;
            Path path = new Path();

            // The bracket is grown by 2 on each side, and the caller's rect is shrunk back
            // afterwards because inset changes it in place.
            rect.inset(-FOCUS_FRAME_ADJUST, -FOCUS_FRAME_ADJUST);
            drawFaceFocusRect(path, rect);
            rect.inset(FOCUS_FRAME_ADJUST, FOCUS_FRAME_ADJUST);
            path.transform(in_matrix);
            paint.setStyle(Paint.Style.STROKE);

            // Shadow
            setFoucsPathColor(paint, nShadowCol);
            // The shadow is stroked 1dp down-right at the full 4dp width. The path is then moved
            // back for the coloured line, and a 0.25dp black line is drawn on top.
            path.offset(ForDC_MyUtilLib.scrDPI(1.0f), ForDC_MyUtilLib.scrDPI(1.0f));
            paint.setStrokeWidth(ForDC_MyUtilLib.scrDPI(4.0f));
            canvas.drawPath(path, paint);
            // Line
            path.offset(-ForDC_MyUtilLib.scrDPI(1.0f), -ForDC_MyUtilLib.scrDPI(1.0f));
            setFoucsPathColor(paint, nLineCol);
            canvas.drawPath(path, paint);
            // Center-Line
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(ForDC_MyUtilLib.scrDPI(0.25f));
            canvas.drawPath(path, paint);

        }

        private void doDraw() {
            int nDispZoomStatus = mPreDistStatus;
            switch (nDispZoomStatus) {
            case 4:
            case 6:
                break;
            }
            boolean fReleaseNow = false;
            if (getStat4ReleaseBlackout()) {
                fReleaseNow = true;
            }

            Canvas canvas = null;
            try {
                canvas = mSurfaceHolder.lockCanvas();
                if (canvas != null) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    // Draw Background
                    canvas.drawColor(getResources().getColor(R.color.CommonBackground));

                    // Draw LiveView
                    if ((mnDispLivePreview.intValue() == 1) && (mBitmap != null) &&
                            (EOSCore.getInstance().getConnectedCamera() != null)) {
                        doDraw_drawLiveView(canvas, paint, fReleaseNow);
                    }

                    // Draw Release-now TEXT
                    doDraw_drawCapturingText(canvas, paint, fReleaseNow);
                }
            } finally {
                // The canvas is posted only when lockCanvas returned one.
                if (canvas != null && mSurfaceHolder != null) {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }

        private void doDraw_drawLiveView(Canvas in_canvas, Paint in_paint, boolean in_fReleaseNow) {
            try {
                boolean bMirrorImage = false;
                int nBmpW = mBitmap.getWidth();
                int nBmpH = mBitmap.getHeight();

                float fBorderW_half = mBorderRect.width() / 2;
                float fBorderH_half = mBorderRect.height() / 2;

                Matrix matrix = new Matrix();

                RectF rcSrcBitmap = new RectF(0, 0, nBmpW, nBmpH);
                // At 90 or 270 degrees the source size is swapped so that scale-to-fit uses the
                // rotated shape. E.g. a 960x640 frame in a 1080x1920 border fits as 640x960, with
                // scale min(1.6875, 2) = 1.6875.
                if (mLivePreviewAngle == 90 || mLivePreviewAngle == 270) {
                    rcSrcBitmap.set(0, 0, nBmpH, nBmpW);
                }

                matrix.setRectToRect(rcSrcBitmap, mBorderRect, Matrix.ScaleToFit.CENTER);
                // The rotation turns about the origin and moves the image off centre. The next
                // steps map the bitmap rectangle and translate its centre onto the border centre.
                matrix.postRotate(mLivePreviewAngle + mDrawAngleAdd);

                RectF rcc = new RectF(0.0f, 0.0f, nBmpW, nBmpH);
                matrix.mapRect(rcc);
                matrix.postTranslate(-rcc.centerX(), -rcc.centerY());
                matrix.postTranslate(fBorderW_half, fBorderH_half);
                rcSrcBitmap.set(0, 0, nBmpW, nBmpH);
                // mrcDrawImage receives the on-screen bounds of the drawn image.
                mrcDrawImage.set(0, 0, nBmpW, nBmpH);
                matrix.mapRect(mrcDrawImage);

                Matrix matrixBitmap = new Matrix(matrix);

                if (bMirrorImage) {
                    in_canvas.save();
                    in_canvas.scale(-1.0f, 1.0f, fBorderW_half, fBorderH_half);
                }

                // Draw LiveView.
                if (in_fReleaseNow) {
                    // Draw black paper.
                    Path path = new Path();
                    // Set rectangle.
                    RectF rc = new RectF(0, 0, rcSrcBitmap.width(), rcSrcBitmap.height());
                    path.addRect(rc,  Path.Direction.CW);
                    // Path translation.
                    path.transform(matrix);
                    // paint settings and draw.
                    in_paint.setColor(Color.BLACK);
                    in_paint.setStyle(Paint.Style.FILL);
                    in_canvas.drawPath(path, in_paint);
                }
                else {

                    synchronized (mBitmap) {
                        in_canvas.drawBitmap(mBitmap, matrixBitmap, null);
                    }

                    doDraw_drawLiveView_sub_focusFrame(in_canvas, in_paint, matrix, rcSrcBitmap);
                }

                if (bMirrorImage) {
                    in_canvas.restore();
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
            }
        }
        private void doDraw_drawLiveView_sub_focusFrame(Canvas in_canvas, Paint in_paint, Matrix in_matrix, RectF in_rcSrcBitmap) {
            // Draw Focus frame.
            if (mFocusInfoData != null) {
                int nPathColor = PATH_MAX;
                Path[] aPath = new Path[PATH_MAX];
                for (int i=0; i < PATH_MAX; i++) {
                    aPath[i] = new Path();
                }
                int nEvfAfModeProperty = 0;
                EOSProperty evfAfModeProperty = EOSCore.getInstance().getConnectedCamera().getEvfAfMode();
                if ( (evfAfModeProperty != null) && (evfAfModeProperty.getData() != null)) {
                    nEvfAfModeProperty = (int)(Integer)evfAfModeProperty.getData();
                }
                int nAfModeProperty = 0;
                EOSProperty afModeProperty = EOSCore.getInstance().getConnectedCamera().getAFMode();
                if ((afModeProperty != null) && (afModeProperty.getData() != null)) {
                    nAfModeProperty = (int)(Integer)afModeProperty.getData();
                }
                boolean fDisableDraw = false;

                // Focus frames are hidden when the EVF AF mode is 0 and either the zoom is not 1
                // or the AF mode is 3.
                if (nEvfAfModeProperty == 0 && (mnZoom != 1 || nAfModeProperty == 3)) {
                    fDisableDraw = true;
                }
                else {
                    fDisableDraw = false;
                }

                if (fDisableDraw == false) {
                    // Face detection frame.
                    // Tracking frame.
                    for (int i = 0; i < mFocusInfoData.getFocusPoint().size(); i++) {
                        EOSData.EOSFocusInfoData.EOSFocusPointData focusPoint = mFocusInfoData.getFocusPoint().get(i);
                        if (focusPoint.mValid == 1) {
                            nPathColor = PATH_WHITE;
                            int nPathShadowColor = PATH_SHADOW_GRAY;

                            // The low nibble of mJustFocus picks the colour. The high nibble,
                            // tested below, picks the frame shape.
                            if ((focusPoint.mJustFocus & 0x0F) == 1) {
                                nPathColor = PATH_GREEN;
                            }
                            else if ((focusPoint.mJustFocus & 0x0F) == 2) {
                                nPathColor = PATH_ORANGE;
                            }
                            else if ((focusPoint.mJustFocus & 0x0F) == 3) {
                                nPathColor = PATH_GRAY;
                            }
                            else if ((focusPoint.mJustFocus & 0x0F) == 4) {
                                nPathColor = PATH_BLUE;
                            }
                            else if ((focusPoint.mSelected == 1)) {
                                nPathColor = PATH_WHITE;
                            }
                            else { // Unselected focus point
                                nPathColor = PATH_DARK_GRAY;
                                nPathShadowColor = PATH_SHADOW_BLACK;
                            }

                            // Frames are gathered into one path per PATH_* colour index, so each
                            // colour is stroked once at the end. The shadow path shares the array.
                            Path pathLine = aPath[nPathColor];
                            Path pathShdw = aPath[nPathShadowColor];
                            RectF rectF = new RectF(focusPoint.mRect);

                            // Camera coordinates are made relative to the clip rectangle and
                            // scaled to bitmap pixels. Zoom 10 doubles the divisor. E.g. zoom rect
                            // width 200 and bitmap width 960 at zoom 10 give 960/400 = 2.4, so x =
                            // 50 becomes 120.
                            if ( (mnZoom == 5 || mnZoom == 10) && mrcClipRect != null ) {
                                int nScale = 1;
                                if (mnZoom == 10) {
                                    nScale = 2;
                                }
                                rectF.offset(-mrcClipRect.left, -mrcClipRect.top);
                                rectF.left = in_rcSrcBitmap.left +
                                        rectF.left * in_rcSrcBitmap.width() / (mrcZoomRect.width() * nScale);
                                rectF.top = in_rcSrcBitmap.top +
                                        rectF.top * in_rcSrcBitmap.height() / (mrcZoomRect.height() * nScale);
                                rectF.right= in_rcSrcBitmap.left +
                                        rectF.right* in_rcSrcBitmap.width() / (mrcZoomRect.width() * nScale);
                                rectF.bottom = in_rcSrcBitmap.top +
                                        rectF.bottom* in_rcSrcBitmap.height() / (mrcZoomRect.height() * nScale);
                            }
                            else if ( (mnZoom == 1) && (mrcClipRect != null) ) {
                                rectF.offset(-mrcClipRect.left, -mrcClipRect.top);
                                rectF.left = in_rcSrcBitmap.left +
                                        rectF.left * in_rcSrcBitmap.width() / mrcClipRect.width();
                                rectF.top = in_rcSrcBitmap.top +
                                        rectF.top * in_rcSrcBitmap.height() / mrcClipRect.height();
                                rectF.right= in_rcSrcBitmap.left +
                                        rectF.right* in_rcSrcBitmap.width() / mrcClipRect.width();
                                rectF.bottom = in_rcSrcBitmap.top +
                                        rectF.bottom* in_rcSrcBitmap.height() / mrcClipRect.height();
                            }

                            if ((focusPoint.mJustFocus & 0xF0) == 0x20) {
                                // Face detection frame.
                                drawFaceFocusRect(pathLine, rectF);
                                // The shadow copy is offset by one bitmap pixel before the matrix
                                // scales it. rectF is changed in place.
                                rectF.offset(1,1);
                                drawFaceFocusRect(pathShdw, rectF);
                            }
                            else if ((focusPoint.mJustFocus & 0xF0) == 0x30) {
                                // Tracking frame.
                                drawTrackingFocusRect(in_canvas, rectF, in_paint, in_matrix, nPathColor, nPathShadowColor);
                            }
                            else {
                                // Other focus frame.
                                pathLine.addRect(rectF,  Path.Direction.CW);
                                rectF.offset(1,1);
                                pathShdw.addRect(rectF,  Path.Direction.CW);
                            }
                        }
                    }
                }

                //　Path translation.
                Path focusPath = new Path();
                for (int i = 0; i < PATH_MAX; i++) {
                    if (! aPath[i].isEmpty()) {
                        // Paths stay in bitmap coordinates until addPath applies the screen matrix
                        // here.
                        focusPath.reset();
                        focusPath.addPath(aPath[i], in_matrix);
                        setFoucsPathColor(in_paint, i);
                        in_paint.setStyle(Paint.Style.STROKE);
                        // The width is in screen pixels and does not pass through scrDPI.
                        in_paint.setStrokeWidth(2.0f);
                        in_canvas.drawPath(focusPath, in_paint);

                    }
                }
            }
        }
        private void doDraw_drawCapturingText(Canvas in_canvas, Paint in_paint, boolean in_fReleaseNow) {
            float px;
            float py;

            // Draw release-now message.
            if (in_fReleaseNow) {
                String strReleaseNow = getResources().getString(R.string.msg_release_now);

                in_paint.setTextSize(ForDC_MyUtilLib.scrDPI(18));
                Paint.FontMetrics fontMetrics = in_paint.getFontMetrics();
                float tw = in_paint.measureText(strReleaseNow);
                float th = in_paint.getTextSize();

                px = (mBorderRect.width() - tw) / 2;
                py = (mBorderRect.height() - th) / 2;
                in_paint.setColor(Color.WHITE);
                in_paint.setStyle(Paint.Style.FILL);
                // drawText takes a baseline, so the negative ascent is negated and added to the
                // top edge. E.g. a 1000 high border with 48 px text gives top 476.
                in_canvas.drawText(strReleaseNow, px, (fontMetrics.ascent * (-1) + py), in_paint);

                RectF rc = new RectF(0, 0, tw, th);
                px = (mBorderRect.width() - rc.width()) / 2;
                py = (mBorderRect.height() - rc.height()) / 2;
                rc.offset(px, py);
                // The box uses text size as its height and sits 3dp outside the text. The stroke
                // width is set back to 1 afterwards.
                rc.inset(-ForDC_MyUtilLib.scrDPI(3), -ForDC_MyUtilLib.scrDPI(3));
                in_paint.setStyle(Paint.Style.STROKE);
                in_paint.setStrokeWidth(2.0f);
                in_canvas.drawRect(rc, in_paint);
                in_paint.setStrokeWidth(1.0f);
            }
        }


    }

}
