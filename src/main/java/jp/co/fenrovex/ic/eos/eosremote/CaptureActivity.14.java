package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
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

public class CaptureActivity extends Activity implements EOSEventListener, PictureViewSlideView.PictureViewSlideViewI, CaptureReleaseButton.CaptureReleaseButtonI, PowerZoomSettingView.PowerZoomSettingListener
{
    Integer mnDispLivePreview;
    int mLivePreviewAngle;
    private int m_nCol4ImageBack;
    int mPreDistStatus;
    ///////////////////////////////////////////////////////////////////////
    //      Release Button
    ///////////////////////////////////////////////////////////////////////
    CaptureReleaseButton mReleaseButton;

    boolean mfReleaseButtonPushed;

    // Surface that renders the live view image together with its focus frames
    class LivePreviewSurface extends SurfaceView
            implements SurfaceHolder.Callback, Runnable {
        RectF mBorderRect = new RectF();
        private float mDrawAngleAdd = 0;
        Bitmap mBitmap = null;
        EOSData.EOSFocusInfoData mFocusInfoData = null;
        RectF mrcDrawImage = new RectF();
        Framerate mFramerate = new Framerate();
        Bitmap mLvBitmap = null;
        int[] mLvPixels = null;
        private final Lock mLvDataLock = new ReentrantLock();
        EOSData.EOSLiveViewData mEOSLiveViewData = null;
        int mnZoomDrag;
        float mdZoomDragX;
        float mdZoomDragY;
        boolean mIsClear;

        void old_setEOSLiveViewData(EOSData.EOSLiveViewData efvData)
        {
            Bitmap liveBitmap = efvData.getLiveViewImage();
            EOSData.EOSFocusInfoData liveFocus = efvData.getFocusInfo();
            int nZoom = efvData.getZoom();
            Rect rcZoom = efvData.getZoomRect();
            EOSData.EOSSize eosSize = efvData.getCoordinateSystem();
            Rect rcClip = efvData.getClipRect();
            RectF rcCoordinate  = new RectF(0, 0, eosSize.getWidth(), eosSize.getHeight());

            if (liveBitmap != null) {
                int width = liveBitmap.getWidth();
                int height = liveBitmap.getHeight();

                if (mLvBitmap != null &&
                        (mLvBitmap.getWidth() != width || mLvBitmap.getHeight() != height)) {
                    // Recycling is done while holding the old bitmap's monitor, the same one
                    // doDraw holds while drawing mBitmap, so a recycled bitmap is never drawn.
                    // mBitmap is cleared with it because it may point to the same object.
                    synchronized(mLvBitmap) {
                        mLvBitmap.recycle();
                        mLvBitmap = null;
                        mBitmap = null;
                    }
                }
                if (mLvBitmap == null) {
                    mLvBitmap = Bitmap.createBitmap(width, height,
                            Bitmap.Config.ARGB_8888);
                }
                // ARGB_8888 stores one int per pixel, so the array needs exactly width*height
                // entries. For example 960x640 needs 614400.
                if (mLvPixels == null ||
                        (mLvPixels != null && mLvPixels.length != width*height)) {
                    mLvPixels = new int[width * height];
                }

                if (mLvBitmap != null && mLvPixels != null) {
                    IntBuffer buf = IntBuffer.wrap(mLvPixels);
                    synchronized(liveBitmap) {
                        liveBitmap.copyPixelsToBuffer(buf);
                    }
                    // copyPixelsToBuffer leaves the position at the end of the pixel data. Without
                    // this rewind copyPixelsFromBuffer would start reading there and find no
                    // pixels left.
                    buf.position(0);
                    synchronized(mLvBitmap) {
                        mLvBitmap.copyPixelsFromBuffer(buf);
                    }
                }
                // The frame's zoom, clip and focus data are published only together with a usable
                // bitmap. A frame with no image leaves the previous frame's state in place.
                if (mLvBitmap != null) {
                    mBitmap = mLvBitmap;
                    mrcCoordinate = rcCoordinate;
                    mFocusInfoData = liveFocus;
                    mnZoom = nZoom;
                    mrcZoomRect = rcZoom;
                    mrcClipRect = rcClip;
                }
            }

        }
        void doDecode()
        {
            // The lock covers only the hand-off. Taking the frame and clearing the slot together
            // means each frame is decoded once, and decoding runs outside the lock so
            // setLivePreview's tryLock rarely fails.
            mLvDataLock.lock();
            EOSData.EOSLiveViewData doEOSLiveViewData = mEOSLiveViewData;
            mEOSLiveViewData = null;
            mLvDataLock.unlock();
            if (doEOSLiveViewData != null) {
                mFramerate.count();
                old_setEOSLiveViewData(doEOSLiveViewData);
            }
        }
        void setLivePreview(EOSData.EOSLiveViewData efvData)
        {
            // tryLock never waits: if doDecode holds the lock, this frame is dropped instead of
            // blocking the caller. Otherwise it replaces any frame not yet decoded, so only the
            // newest one is drawn.
            if (mLvDataLock.tryLock()) {
                mEOSLiveViewData = efvData;
                mLvDataLock.unlock();
                updateLivePreview();
            }
        }

        void setFoucsPathColor(Paint paint, int nColor)
        {
            // Codes outside 0 to 8 leave the paint colour as it was. The aPath array has exactly
            // nine entries so that each index is a valid code here.
            switch (nColor) {
                case 0:
                    paint.setColor(Color.BLACK);
                    break;
                case 1:
                    paint.setColor(Color.DKGRAY);
                    break;
                case 2:
                    paint.setColor(Color.GRAY);
                    break;
                case 3:
                    paint.setColor(Color.WHITE);
                    break;
                case 4:
                    paint.setColor(Color.GRAY);
                    break;
                case 5:
                    paint.setColor(Color.DKGRAY);
                    break;
                case 6:
                    paint.setColor(Color.rgb(65, 148, 232));
                    break;
                case 7:
                    paint.setColor(Color.GREEN);
                    break;
                case 8:
                    paint.setColor(Color.rgb(255, 128, 40));
                    break;
            }
        }

        void drawFaceFocusRect(Path path, RectF rect)
        {
            // Each corner leg is a third of the side. A 90x60 rect gets legs of 30 and 20, leaving
            // the middle third of each side open.
            float spaceWi = rect.width() / 3;
            float spaceHi = rect.height() / 3;

            path.moveTo(rect.left, rect.top + spaceHi);
            path.lineTo(rect.left, rect.top);
            path.lineTo(rect.left + spaceWi, rect.top);

            path.moveTo(rect.right - spaceWi, rect.top);
            path.lineTo(rect.right, rect.top);
            path.lineTo(rect.right, rect.top + spaceHi);

            path.moveTo(rect.right, rect.bottom - spaceHi);
            path.lineTo(rect.right, rect.bottom);
            path.lineTo(rect.right - spaceWi, rect.bottom);

            path.moveTo(rect.left + spaceWi, rect.bottom);
            path.lineTo(rect.left, rect.bottom);
            path.lineTo(rect.left, rect.bottom - spaceHi);
        }

        void drawTrackingFocusRect(Canvas canvas, RectF rect, Paint paint, Matrix matrix,  int nLineCol, int nShadowCol)
        {
            Path path = new Path();
            // The brackets are built 2 bitmap pixels outside the point's rect. The rect is shrunk
            // back afterwards because it belongs to the caller.
            rect.inset(-2, -2);
            drawFaceFocusRect(path, rect);
            rect.inset(2, 2);
            // This uses matrix, not the drag-shifted matrix, so these brackets line up with the
            // other overlays. They are drawn straight away and are not added to aPath.
            path.transform(matrix);

            paint.setStyle(Paint.Style.STROKE);

            // Three passes: shadow colour shifted 1dp, then line colour in place at the same 4dp
            // width, then a 0.25dp black outline. The paint keeps the 0.25dp width afterwards.
            setFoucsPathColor(paint, nShadowCol);
            path.offset(MyUtilLib.scrDPI(1.0f), MyUtilLib.scrDPI(1.0f));
            paint.setStrokeWidth(MyUtilLib.scrDPI(4.0f));
            canvas.drawPath(path, paint);
            path.offset(-MyUtilLib.scrDPI(1.0f), -MyUtilLib.scrDPI(1.0f));

            setFoucsPathColor(paint, nLineCol);
            canvas.drawPath(path, paint);

            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(MyUtilLib.scrDPI(0.25f));
            canvas.drawPath(path, paint);


        }

        public void startLivePreviewUpdate()
        {
            mIsClear = false;
            updateLivePreview();
        }

        public void stopLivePreviewUpdate()
        {
            mIsClear = true;
            updateLivePreview();
        }

        private SurfaceHolder mSurfaceHolder;
        int mnZoom;
        Rect mrcZoomRect;
        Rect mrcClipRect;
        RectF mrcCoordinate;

        private void doDraw()
        {
            if (mPreDistStatus != 4 && mPreDistStatus != 6) {
            }

            boolean fReleaseNow;
            // The flag is read once so the image and the message below agree within one frame even
            // if it changes mid-draw.
            if (mfReleaseButtonPushed) { // Release Now!!!!!!
                fReleaseNow = true;
            } else {
                fReleaseNow = false;
            }
            Canvas canvas = null;
            try {
                canvas = mSurfaceHolder.lockCanvas();
                if (canvas != null) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    canvas.drawColor(m_nCol4ImageBack);

                    // Live Preview Image ///////////////////////////////////////////
                    do {  // (dummy for break)
                        // do/while(false) lets the missing-camera check break out while the
                        // background is still posted by the finally block.
                        if (mnDispLivePreview == 1) {
                            if (mBitmap != null) {
                                if (EOSCore.getInstance().getConnectedCamera() == null) break;
                                // After stopLivePreviewUpdate sets mIsClear, frames show only the
                                // background colour.
                                if (!mIsClear) {
                                    try {
                                        EOSProperty evfAfModeProperty = EOSCore.getInstance().getConnectedCamera().getEvfAfMode();
                                        int nEvfAfModeProperty = 0;
                                        if (evfAfModeProperty != null && evfAfModeProperty.getData() != null) {
                                            nEvfAfModeProperty = (Integer) evfAfModeProperty.getData();
                                        }
                                        EOSProperty afModeProperty = EOSCore.getInstance().getConnectedCamera().getAFMode();
                                        int nAfModeProperty = 0;
                                        if (afModeProperty != null && afModeProperty.getData() != null) {
                                            nAfModeProperty = (Integer) afModeProperty.getData();
                                        }
                                        EOSProperty aspectModeProperty = EOSCore.getInstance().getConnectedCamera().getAspect();
                                        // A missing aspect value falls back to 7, so the 16:9 mask
                                        // is drawn by default. Missing AF values fall back to 0.
                                        int nAspectModeProperty = 7;
                                        if (aspectModeProperty != null && aspectModeProperty.getData() != null) {
                                            nAspectModeProperty = (Integer) aspectModeProperty.getData();
                                        }

                                        //////////////////////////////////////////////////////////////////
                                        // Position of liveView and FoucsPath
                                        Matrix matrix = new Matrix();
                                        RectF rcSrcBitmap = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                                        // For 90 and 270 degrees the source size is swapped so the
                                        // fit scale uses the rotated image. Example: a 640x480
                                        // bitmap in a 480x640 border scales by 1, not 0.75.
                                        if (mLivePreviewAngle == 90 || mLivePreviewAngle == 270) {
                                            rcSrcBitmap.set(0, 0, mBitmap.getHeight(), mBitmap.getWidth());
                                        }
                                        matrix.setRectToRect(rcSrcBitmap, mBorderRect, Matrix.ScaleToFit.CENTER);
                                        // The rotation is about the origin and moves the image
                                        // off-centre. The next lines take the rotated bounds'
                                        // centre to the origin, then to the border centre. In the
                                        // 90-degree example the bounds are x -480..0, y 0..640,
                                        // centre (-240,320), which ends up at (240,320).
                                        matrix.postRotate(mLivePreviewAngle + mDrawAngleAdd);
                                        RectF rcc = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                                        matrix.mapRect(rcc);
                                        matrix.postTranslate(-rcc.centerX(), -rcc.centerY());
                                        matrix.postTranslate(mBorderRect.width() / 2, mBorderRect.height() / 2);
                                        // Everything after this point is built in unrotated bitmap
                                        // pixels and mapped by matrix, so the size is reset to the
                                        // bitmap's own width and height.
                                        rcSrcBitmap.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                                        mrcDrawImage.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                                        matrix.mapRect(mrcDrawImage);
                                        // Only the image follows the zoom drag offset. Overlays
                                        // use matrix and stay fixed while the image is dragged.
                                        Matrix matrixBitmap = new Matrix(matrix);
                                        if (mnZoomDrag != 0) {
                                            matrixBitmap.postTranslate(mdZoomDragX, mdZoomDragY);
                                        }

                                        if (fReleaseNow) { // Release Now!!!!!!
                                            Path path = new Path();
                                            RectF rc = new RectF(0, 0, rcSrcBitmap.width(), rcSrcBitmap.height());
                                            path.addRect(rc, Path.Direction.CW);
                                            path.transform(matrix);
                                            paint.setColor(Color.BLACK);
                                            paint.setStyle(Paint.Style.FILL);
                                            canvas.drawPath(path, paint);
                                        } else {
                                            // Holds the same monitor that decoding holds while
                                            // recycling or refilling this bitmap.
                                            synchronized (mBitmap) {
                                                canvas.drawBitmap(mBitmap, matrixBitmap, null);
                                            }

                                            Path[] aPath = new Path[9];
                                            for (int i = 0; i < aPath.length; i++) {
                                                aPath[i] = new Path();
                                            }
                                            if (mnZoom == 1) { // Fit
                                                if (mrcZoomRect != null && mrcClipRect != null
                                                        && isEnableZoom()) {
                                                    RectF rectF = new RectF(mrcZoomRect);
                                                    rectF.offset(-mrcClipRect.left, -mrcClipRect.top);
                                                    // Converts the zoom rect from camera coordinates to
                                                    // bitmap pixels: subtract the clip origin, then
                                                    // scale by bitmap size over clip size. Example: with
                                                    // clip 6000 wide and bitmap 960 wide the factor is
                                                    // 0.16, so left 3000 becomes 480.
                                                    rectF.left = rcSrcBitmap.left + rectF.left * rcSrcBitmap.width() / mrcClipRect.width();
                                                    rectF.top = rcSrcBitmap.top + rectF.top * rcSrcBitmap.height() / mrcClipRect.height();
                                                    rectF.right = rcSrcBitmap.left + rectF.right * rcSrcBitmap.width() / mrcClipRect.width();
                                                    rectF.bottom = rcSrcBitmap.top + rectF.bottom * rcSrcBitmap.height() / mrcClipRect.height();
                                                    aPath[3].addRect(rectF, Path.Direction.CW);
                                                    // The shadow copy sits half a bitmap pixel lower
                                                    // right, in path 0 (black) under path 3 (white).
                                                    rectF.offset(0.5f, 0.5f);
                                                    aPath[0].addRect(rectF, Path.Direction.CW);
                                                }
                                            }
                                            boolean fDisableDraw = false;
                                            // No focus points are drawn while the AF mode value is
                                            // 3, or while the EVF AF value is 0 and the view is
                                            // zoomed in.
                                            if (((nEvfAfModeProperty == 0) && (mnZoom != 1)) || nAfModeProperty == 3) {
                                                fDisableDraw = true;
                                            }

                                            if (mFocusInfoData != null && !fDisableDraw) {
                                                for (int i = 0; i < mFocusInfoData.getFocusPoint().size(); i++) {
                                                    EOSData.EOSFocusInfoData.EOSFocusPointData focusPoint = (EOSData.EOSFocusInfoData.EOSFocusPointData) mFocusInfoData.getFocusPoint().get(i);
                                                    if (focusPoint.mValid == 1) {
                                                        int nLineColor;
                                                        int nShadowColor;
                                                        // The low nibble of mJustFocus picks the line and
                                                        // shadow colours. Any value other than 1 to 4 falls
                                                        // back to the selection state. The high nibble at
                                                        // 369 picks the shape.
                                                        if ((focusPoint.mJustFocus & 0xf) == 1) {
                                                            nLineColor = 7;
                                                            nShadowColor = 2;
                                                        } else if ((focusPoint.mJustFocus & 0xf) == 2) {
                                                            nLineColor = 8;
                                                            nShadowColor = 2;
                                                        } else if ((focusPoint.mJustFocus & 0xf) == 3) {
                                                            nLineColor = 4;
                                                            nShadowColor = 1;
                                                        } else if ((focusPoint.mJustFocus & 0xf) == 4) {
                                                            nLineColor = 6;
                                                            nShadowColor = 2;
                                                        } else    {
                                                            if (focusPoint.mSelected == 1) {
                                                                nLineColor = 3;
                                                                nShadowColor = 2;
                                                            } else        {
                                                                nLineColor = 5;
                                                                nShadowColor = 3;
                                                            }
                                                        }
                                                        Path pathLine = aPath[nLineColor];
                                                        Path pathShdw = aPath[nShadowColor];
                                                        RectF rectF = new RectF(focusPoint.mRect);
                                                        if (((mnZoom == 5) || (mnZoom == 10)) && (mrcClipRect != null)) {
                                                            int n = 1;
                                                            if (mnZoom == 10)    n = 2;
                                                            rectF.offset(-mrcClipRect.left, -mrcClipRect.top);
                                                            // At zoom 5 the divisor is the zoom rect size, and
                                                            // at zoom 10 it is twice that. Example: zoom rect
                                                            // 1200 wide, bitmap 960, zoom 10: the factor is
                                                            // 960/2400 = 0.4.
                                                            rectF.left = (float) (rcSrcBitmap.left + (rectF.left * rcSrcBitmap.width()) / (mrcZoomRect.width() * n));
                                                            rectF.top = (float) (rcSrcBitmap.top + (rectF.top * rcSrcBitmap.height()) / (mrcZoomRect.height() * n));
                                                            rectF.right = (float) (rcSrcBitmap.left + (rectF.right * rcSrcBitmap.width()) / (mrcZoomRect.width() * n));
                                                            rectF.bottom = (float) (rcSrcBitmap.top + (rectF.bottom * rcSrcBitmap.height()) / (mrcZoomRect.height() * n));
                                                        } else if ((mnZoom == 1) && (mrcClipRect != null)) {
                                                            rectF.offset(-mrcClipRect.left, -mrcClipRect.top);
                                                            rectF.left = (float) (rcSrcBitmap.left + (rectF.left * rcSrcBitmap.width()) / (mrcClipRect.width()));
                                                            rectF.top = (float) (rcSrcBitmap.top + (rectF.top * rcSrcBitmap.height()) / (mrcClipRect.height()));
                                                            rectF.right = (float) (rcSrcBitmap.left + (rectF.right * rcSrcBitmap.width()) / (mrcClipRect.width()));
                                                            rectF.bottom = (float) (rcSrcBitmap.top + (rectF.bottom * rcSrcBitmap.height()) / (mrcClipRect.height()));
                                                        }
                                                        if ((focusPoint.mJustFocus & 0xf0) == 32) {
                                                            drawFaceFocusRect(pathLine, rectF);
                                                            rectF.offset(0.5f, 0.5f);
                                                            drawFaceFocusRect(pathShdw, rectF);
                                                        } else if ((focusPoint.mJustFocus & 0xf0) == 48) {
                                                            drawTrackingFocusRect(canvas, rectF, paint, matrix, nLineColor, nShadowColor);
                                                        } else if (focusPoint.mSelected == 1) {
                                                            pathLine.addRect(rectF, Path.Direction.CW);
                                                            rectF.offset(0.5f, 0.5f);
                                                            pathShdw.addRect(rectF, Path.Direction.CW);
                                                        }
                                                    }
                                                }
                                            }
                                            Path focusPath = new Path();
                                            // Paths are stroked in index order 0 to 8. Every
                                            // shadow index chosen below (0 to 3) is lower than its
                                            // line index (3 to 8), so shadows always end up under
                                            // their lines. The index is also the colour code
                                            // passed to setFoucsPathColor.
                                            for (int i = 0; i < aPath.length; i++) {
                                                if (aPath[i].isEmpty()) { // Empty
                                                } else {
                                                    focusPath.reset();
                                                    focusPath.addPath(aPath[i], matrix);
                                                    setFoucsPathColor(paint, i);
                                                    paint.setStyle(Paint.Style.STROKE);
                                                    paint.setStrokeWidth(2);
                                                    canvas.drawPath(focusPath, paint);
                                                }
                                            }
                                            ////////////////////////////////////////////////////////////////////////
                                            // Aspect ratio mask
                                            float dw = rcSrcBitmap.width();
                                            float dh = rcSrcBitmap.height();
                                            // The mask is drawn only at fit zoom and when the
                                            // release button mode is not 2.
                                            if (mReleaseButton.getButtonMode() != 2 &&
                                                    mnZoom == 1 && nAspectModeProperty != 0) {
                                                // Example for a 960x640 bitmap: code 1 gives dw 640
                                                // (bars 160 wide), code 2 gives dw 853.3 (bars
                                                // 53.3), code 7 gives dh 540 (bars 50). Other codes,
                                                // or a ratio wider than the bitmap, leave the size
                                                // unchanged and no mask is drawn.
                                                switch (nAspectModeProperty) {
                                                    case 1:
                                                        dw = dh;
                                                        break;
                                                    case 2:
                                                        dw = (4 * dh) / 3f;
                                                        break;
                                                    case 7:
                                                        dh = (9 * dw) / 16f;
                                                        break;
                                                }
                                                if ((dw < rcSrcBitmap.width()) || (dh < rcSrcBitmap.height())) {
                                                    RectF rc0 = new RectF(0, 0, dw, dh);
                                                    rc0.offset((rcSrcBitmap.width() - dw) / 2f, (rcSrcBitmap.height() - dh) / 2f);
                                                    RectF rc1 = new RectF(rcSrcBitmap);
                                                    RectF rc2 = new RectF(rcSrcBitmap);
                                                    if (dw < rcSrcBitmap.width()) {
                                                        // The kept area grows 1 pixel and each bar reaches 1
                                                        // pixel past the image edge, so no image pixels show
                                                        // through at fractional boundaries after scaling.
                                                        rc0.inset(-1, 0);
                                                        rc1.left -= 1;
                                                        rc1.right = rc0.left;
                                                        rc2.left = rc0.right;
                                                        rc2.right += 1;
                                                    }
                                                    if (dh < rcSrcBitmap.height()) {
                                                        rc0.inset(0, -1);
                                                        rc1.top -= 1;
                                                        rc1.bottom = rc0.top;
                                                        rc2.top = rc0.bottom;
                                                        rc2.bottom += 1;
                                                    }
                                                    Path aspectPath = new Path();
                                                    Path pathBase = new Path();
                                                    pathBase.addRect(rc1, Path.Direction.CW);
                                                    pathBase.addRect(rc2, Path.Direction.CW);
                                                    aspectPath.addPath(pathBase, matrix);
                                                    paint.setStyle(Paint.Style.FILL);
                                                    paint.setColor(Color.BLACK);
                                                    canvas.drawPath(aspectPath, paint);
                                                    aspectPath.reset();
                                                    pathBase.reset();
                                                    if (dw < rcSrcBitmap.width()) {
                                                        rc0.inset(-0.0f, 0);
                                                        pathBase.moveTo(rc0.left, rc0.top);
                                                        pathBase.lineTo(rc0.left, rc0.bottom);
                                                        pathBase.moveTo(rc0.right, rc0.top);
                                                        pathBase.lineTo(rc0.right, rc0.bottom);
                                                    }
                                                    if (dh < rcSrcBitmap.height()) {
                                                        rc0.inset(0, -0.0f);
                                                        pathBase.moveTo(rc0.left, rc0.top);
                                                        pathBase.lineTo(rc0.right, rc0.top);
                                                        pathBase.moveTo(rc0.left, rc0.bottom);
                                                        pathBase.lineTo(rc0.right, rc0.bottom);
                                                    }
                                                    aspectPath.addPath(pathBase, matrix);
                                                    paint.setColor(Color.rgb(64, 64, 64));
                                                    paint.setStyle(Paint.Style.STROKE);
                                                    paint.setStrokeWidth(2);
                                                    canvas.drawPath(aspectPath, paint);
                                                }
                                            }
                                        }
                                    } catch (OutOfMemoryError e) {
                                        // A frame that runs out of memory is skipped. The canvas
                                        // obtained so far is still posted by the finally block.
                                        System.gc();
                                        e.printStackTrace();
                                    } // try
                                }
                            }
                        }
                    } while (false);

                    if (fReleaseNow) { // Release Now!!!!!!
                        // 文字描画
                        String strReleaseNow = getResources().getString(R.string.msg_release_now);
                        paint.setTextSize(MyUtilLib.scrDPI(18));
                        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                        float tw = paint.measureText(strReleaseNow);
                        float th = paint.getTextSize();
                        float px = (mBorderRect.width() - tw) / 2f;
                        float py = ((mBorderRect.height() - th) / 2f);
                        paint.setColor(Color.WHITE);
                        paint.setStyle(Paint.Style.FILL);
                        // The baseline is py minus the ascent, so the glyph box's top sits at py
                        // and the text is centred vertically in the border.
                        canvas.drawText(strReleaseNow, px, (fontMetrics.ascent * -1.0f) + py, paint);

                        // フレーム描画
                        RectF rc = new RectF(0, 0, tw, th);
                        px = (mBorderRect.width() - rc.width()) / 2f;
                        py = ((mBorderRect.height() - rc.height()) / 2f);
                        rc.offset(px, py);
                        // The frame is the text box padded by 3dp on each side. The stroke width
                        // is put back to 1 afterwards.
                        rc.inset(-MyUtilLib.scrDPI(3), -MyUtilLib.scrDPI(3));
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(2);
                        canvas.drawRect(rc, paint);
                        paint.setStrokeWidth(1);
                    }
                }
            } finally {
                // unlockCanvasAndPost is called only for a canvas that lockCanvas actually
                // returned.
                if ((canvas != null) && (mSurfaceHolder != null)) {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
