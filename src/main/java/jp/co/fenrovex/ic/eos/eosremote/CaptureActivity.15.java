package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class CaptureActivity extends Activity implements
                                                   EOSEventListener,
                                                 PictureViewSlideView.PictureViewSlideViewI,
                                                 CaptureReleaseButton.CaptureReleaseButtonI,
                                                 PowerZoomSettingView.PowerZoomSettingListener {
    private Handler mHandler;

    Integer mnDispLivePreview;

    Integer mnDispThumbnaile;

    List<EOSItem> mEOSItemList;
    int mnSelectItemIndex;

    int mLivePreviewAngle;

    // --------------------------------------------------------------------------------------------
    //   LiveView SurfaceView
    // --------------------------------------------------------------------------------------------
    class LivePreviewSurface extends SurfaceView implements SurfaceHolder.Callback,Runnable {
        private float mDrawAngleAdd = 0.0f;
        Bitmap mBitmap = null;
        RectF mrcDrawImage = new RectF();

        PictureViewSlideView.PictureViewSlideViewI mListener = null;

        private EventRrcord[] aEventRrcord;
        private volatile int mnMotionEventCount;

        int mnMode;
        MyMathVector baseVector;
        int first;
        int second;
        float speedX;
        float speedY;
        float startX;
        float startY;
        long startTime;

        int mnZoom;
        Rect mrcZoomRect;
        Rect mrcClipRect;
        RectF mrcCoordinate;
        int mnZoomDrag;
        float mdZoomDragX;
        float mdZoomDragY;

        /**
         * Maps a touch to AF frame coordinates; returns (-1, -1) when the preview is not shown as
         * 1, there is no bitmap or the touch is outside the drawn image, and the posted callbacks
         * skip that value.
         */
        PointF eventToImagePoint(MotionEvent event) {
            PointF retPoint = new PointF(-1.0f, -1.0f);

            if (mnDispLivePreview == 1
                    && mBitmap != null) {
                // Coordinate conversion from a touch event to the inside of a bitmap
                float xx = (event.getX() - mrcDrawImage.left) / mrcDrawImage.width();
                float yy = (event.getY() - mrcDrawImage.top) / mrcDrawImage.height();
                // Half-open range: a touch exactly on the right or bottom edge of the image is
                // treated as outside.
                if (0.0 <= xx && xx < 1.0) {
                    if (0.0 <= yy && yy < 1.0) {
                        // Supplement display revolution
                        if (mLivePreviewAngle == 90) {
                            // 0.0<=xx<1.0, 0.0<=yy<1.0
                            float tt = xx; xx = yy; yy = tt;
                            // For 90 the axes swap, then y flips: (0.25, 0.75) becomes (0.75,
                            // 0.75).
                            yy = 1.0f - yy;
                        }
                        else if (mLivePreviewAngle == 180) {
                            xx = 1.0f - xx;
                            yy = 1.0f - yy;
                        }
                        else if (mLivePreviewAngle == 270) {
                            // 0.0<=xx<1.0, 0.0<=yy<1.0
                            float tt = xx; xx = yy; yy = tt;
                            // For 270 the axes swap, then x flips: (0.25, 0.75) becomes (0.25,
                            // 0.25).
                            xx = 1.0f - xx;
                        }

                        // Convert to coordinates of the AF frame coordinate system
                        if (mrcZoomRect != null && mrcClipRect != null) {
                            float clipWidth = mrcClipRect.width();
                            float clipHeight = mrcClipRect.height();
                            // At zoom 10 the clip is taken as twice the zoom rect, e.g. a 100 wide
                            // zoom rect maps over 200 units.
                            if (mnZoom == 10) {
                                clipWidth = mrcZoomRect.width() * 2;
                                clipHeight = mrcZoomRect.height() * 2;
                            }
                            xx *= clipWidth;
                            yy *= clipHeight;
                        } else {
                            xx *= mrcCoordinate.width();
                            yy *= mrcCoordinate.height();
                        }

                        // EVF AF mode and AF mode decide whether the point is centered on the zoom frame
                        EOSProperty prop = EOSCore.getInstance().getConnectedCamera().getEvfAfMode();
                        // A missing property or null data counts as mode 0.
                        int afModeEvf = (prop != null && prop.getData() != null) ? (Integer)prop.getData() : 0;
                        prop = EOSCore.getInstance().getConnectedCamera().getAFMode();
                        int afModeMf = (prop != null && prop.getData() != null) ? (Integer)prop.getData() : 0;
                        EOSCamera.EOSCameraType type = EOSCore.getInstance().getConnectedCamera().getTypeOfCamera();
                        // In these modes the touch becomes the top-left corner of a zoom rect
                        // centred on the finger; the NEW_LEO type always keeps the touch point
                        // itself.
                        if ((afModeMf == 3
                                || (afModeEvf != 2
                                    && afModeEvf != 3))
                                && (type != EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO)) {
                            if (mrcZoomRect != null) {
                                xx -= mrcZoomRect.width() / 2;
                                yy -= mrcZoomRect.height() / 2;
                            }
                        }

                        if (mrcClipRect != null) {
                            xx += mrcClipRect.left;
                            yy += mrcClipRect.top;
                        }

                        // Clamped into 0 to width-1 and 0 to height-1 so the point never leaves
                        // the coordinate area.
                        xx = Math.max(0.0f, Math.min(mrcCoordinate.width() - 1, xx));
                        yy = Math.max(0.0f, Math.min(mrcCoordinate.height() - 1, yy));

                        retPoint.set(xx, yy);
                    }
                }
            }
            return retPoint;
        }

        /**
         * Tap and drag state machine held in mnMotionEventCount: 0 idle, 1 finger down, 2
         * single-tap candidate, 3 double tap, 6 finished zoom drag; 4 and 5 only reset to 0.
         */
        void checkClickEvent(MotionEvent event) {
            if (mnDispLivePreview != 0
                    && mBitmap != null) {

                // クリック座標の取得
                PointF eventPoint = eventToImagePoint(event);

                // 状態遷移によるクリック判定
                int nAction = event.getAction() & MotionEvent.ACTION_MASK;
                if (nAction == MotionEvent.ACTION_DOWN) {
                    if (mnMotionEventCount == 0) {
                        aEventRrcord[0] = new EventRrcord(event.getX(), event.getY(), event.getEventTime());
                        mnMotionEventCount = 1;
                    } else if (mnMotionEventCount == 2) {
                        aEventRrcord[2] = new EventRrcord(event.getX(), event.getY(), event.getEventTime());
                        // The second tap may land up to scrDPI(36) from the first release and
                        // within 300 ms; looser than the 8 dp first-tap limit.
                        if (aEventRrcord[2].isNear(aEventRrcord[1], MyUtilLib.scrDPI(36), 300)) {
                            mnMotionEventCount = 3;
                        } else {
                            mnMotionEventCount = 0;
                        }
                    } else {
                        mnMotionEventCount = 0;
                    }
                } else if (nAction == MotionEvent.ACTION_UP) {
                    if (mnZoom == 1) {
                        if (mnMotionEventCount == 1) {
                            aEventRrcord[1] = new EventRrcord(event.getX(), event.getY(), event.getEventTime());
                            if (aEventRrcord[1].isNear(aEventRrcord[0], MyUtilLib.scrDPI(8), 300)) {
                                mnMotionEventCount = 2;
                            } else {
                                mnMotionEventCount = 0;
                            }
                        }
                    } else {
                        // 指の移動判定
                        aEventRrcord[1] = new EventRrcord(event.getX(), event.getY(), event.getEventTime());
                        if (aEventRrcord[1].isNear(aEventRrcord[0], MyUtilLib.scrDPI(8), 300)) {
                            mnMotionEventCount = 2;
                        } else {
                            // A release that moved too far only counts as a drag when an axis was
                            // locked during ACTION_MOVE and the touch began with a recorded down.
                            if (mnZoomDrag != 0 && mnMotionEventCount == 1) {
                                eventPoint.set(0.0f, 0.0f);
                                mnMotionEventCount = 0;

                                if(mrcZoomRect != null && mrcCoordinate != null) {
                                    float moveX = 0.0f;
                                    float moveY = 0.0f;
                                    // Rotates the screen drag back into camera orientation; an
                                    // angle other than 0, 90, 180 or 270 leaves both moves at
                                    // zero.
                                    switch (mLivePreviewAngle) {
                                        case 0:
                                            moveX = mdZoomDragX;
                                            moveY = mdZoomDragY;
                                            break;
                                        case 90:
                                            moveX = mdZoomDragY;
                                            moveY = -(mdZoomDragX);
                                            break;
                                        case 180:
                                            moveX = -(mdZoomDragX);
                                            moveY = -(mdZoomDragY);
                                            break;
                                        case 270:
                                            moveX = -(mdZoomDragY);
                                            moveY = mdZoomDragX;
                                            break;
                                    }

                                    // Scale the drag distance to the AF frame coordinate system
                                    float clipWidth = mrcZoomRect.width();
                                    float clipHeight = mrcZoomRect.height();
                                    if (mnZoom == 10) {
                                        clipWidth = mrcZoomRect.width() * 2;
                                        clipHeight = mrcZoomRect.height() * 2;
                                    }
                                    // Angle
                                    if (mLivePreviewAngle == 90 || mLivePreviewAngle == 270) {
                                        float tmp = clipWidth;
                                        clipWidth = clipHeight;
                                        clipHeight = tmp;
                                    }

                                    // Screen pixels to AF units, e.g. a 50 px drag on a 500 px
                                    // wide drawn image with a 200 wide clip moves 20 units.
                                    moveX = moveX * clipWidth / mrcDrawImage.width();
                                    moveY = moveY * clipHeight / mrcDrawImage.height();

                                    // draw move -> AF frame move
                                    moveX = mrcZoomRect.left - moveX;
                                    moveY = mrcZoomRect.top - moveY;

                                    moveX = Math.max(0.0f, Math.min(mrcCoordinate.width() - 1, moveX));
                                    moveY = Math.max(0.0f, Math.min(mrcCoordinate.height() - 1, moveY));

                                    eventPoint.set(moveX, moveY);

                                    mnMotionEventCount = 6;
                                }

                            } else {
                                mnMotionEventCount = 0;
                            }
                        }
                    }
                } else if (nAction == MotionEvent.ACTION_POINTER_DOWN) {
                    mnMotionEventCount = 0;
                } else if (nAction == MotionEvent.ACTION_MOVE) {
                    if (mnZoom != 1 && mnMode == 1 && mrcZoomRect != null && mrcCoordinate != null) {
                        aEventRrcord[1] = new EventRrcord(event.getX(), event.getY(), event.getEventTime());
                        float moveX = aEventRrcord[1].getX() - aEventRrcord[0].getX();
                        float moveY = aEventRrcord[1].getY() - aEventRrcord[0].getY();

                        // スワイプ中はリアルタイムでＡＦエフェクトを動かす
                        if (mnZoomDrag == 0 && (Math.abs(moveX) > MyUtilLib.scrDPI(4) || Math.abs(moveY) > MyUtilLib.scrDPI(4))) {
                            // Lock the drag to the dominant axis
                            int nZoomDrag = (Math.abs(moveX) > Math.abs(moveY)) ? 2 : 3;
                            mnZoomDrag = nZoomDrag;
                        }

                        if (mnZoomDrag != 0) {
                            if (mnZoomDrag != 1 && mnZoomDrag != 2)
                                moveX = 0.0f;
                            mdZoomDragX = moveX;
                            if (mnZoomDrag != 1 && mnZoomDrag != 3)
                                moveY = 0.0f;
                            mdZoomDragY = moveY;

                            updateLivePreview();
                        }
                    }
                }

                // This must stay after the ACTION_UP branch, which still reads mnZoomDrag to tell
                // a finished drag from a tap; any non-move event ends the axis lock.
                if (nAction != MotionEvent.ACTION_MOVE) {
                    mnZoomDrag = 0;
                }

                if (mnMotionEventCount == 2) {
                    // A lone tap must wait 300 ms in state 2, because a second down inside that
                    // window moves the state to 3 and this runnable then only resets, so a double
                    // tap never also fires the single-tap notification (kind 1).
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (mnMotionEventCount == 2) {
                                if (eventPoint.x != -1.0f && eventPoint.y != -1.0f) {
                                    mListener.notify_TouchEvent(1, eventPoint);
                                }
                                mnMotionEventCount = 0;
                            } else {
                                mnMotionEventCount = 0;
                            }
                        }
                    }, 300);
                } else if (mnMotionEventCount == 3) {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (eventPoint.x != -1.0f && eventPoint.y != -1.0f) {
                                mListener.notify_TouchEvent(2, eventPoint);
                            }
                        }
                    }, 10);
                    // The state resets at once; the runnable only needs the captured eventPoint.
                    mnMotionEventCount = 0;
                } else if (mnMotionEventCount == 4) {
                    mnMotionEventCount = 0;
                } else if (mnMotionEventCount == 5) {
                    mnMotionEventCount = 0;
                } else if (mnMotionEventCount == 6) {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (eventPoint.x != -1.0f && eventPoint.y != -1.0f) {
                                mListener.notify_TouchEvent(3, eventPoint);
                            }
                        }
                    }, 10);
                    mnMotionEventCount = 0;
                    mnMotionEventCount = 0;
                }
            }
        }

        /**
         * checkClickEvent runs before mnMode changes, so on a down it still sees the previous
         * mode; all events are consumed.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    checkClickEvent(event);
                    mnMode = 1;
                    startX = event.getX();
                    startY = event.getY();
                    startTime = event.getEventTime();
                    speedX = 0;
                    speedY = 0;
                    mDrawAngleAdd = 0f;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    checkClickEvent(event);
                    mnMode = 2;
                    // Pointer index taken from the action bits; it is later used as an index into
                    // getX and getY.
                    second = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                    baseVector.set(startX, startY, event.getX(second), event.getY(second));
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    checkClickEvent(event);
                    mnMode = 0;
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
                        int nIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                        if (nIndex == first) {
                            first = second;
                            second = -1;
                        }
                        // The other of the first two pointers becomes the new single-finger start.
                        startX = event.getX(nIndex==1?0:1);
                        startY = event.getY(nIndex==1?0:1);
                    }
                    if (mnDispLivePreview == 1 && mBitmap != null) {
                        // A twist beyond 3 either way snaps by one 90 step; 0 - 90 gives -90, and
                        // +360 then %360 gives 270, while 270 + 90 gives 0.
                        mLivePreviewAngle += ((mDrawAngleAdd < -3.0) ? -90 : (mDrawAngleAdd > 3.0) ? 90 : 0);
                        mLivePreviewAngle = (mLivePreviewAngle + 360) % 360;
                    }
                    mDrawAngleAdd = 0f;
                    updateLivePreview();
                    break;
                case MotionEvent.ACTION_MOVE:
                    checkClickEvent(event);
                    if (mnMode == 1) {
                        float moveX = event.getX() - startX;
                        float moveY = event.getY() - startY;
                        long moveTime = event.getEventTime();
                        // Speed in pixels per millisecond since the previous move event.
                        speedX = moveX / (moveTime - startTime);
                        speedY = moveY / (moveTime - startTime);
                        startTime = moveTime;
                        startX = event.getX();
                        startY = event.getY();
                    } else if (mnMode == 2) {
                        // Angle is measured against baseVector as it was set at the second
                        // finger's down.
                        MyMathVector nowVector = new MyMathVector(startX, startY, event.getX(second), event.getY(second));
                        mDrawAngleAdd = nowVector.getAngle(baseVector);
                        updateLivePreview();
                    }
                    break;
            }
            return true;
        }

        int getZoom() {
            return  mnZoom;
        }

        private class EventRrcord {
            float x;
            float y;
            long time;

            private EventRrcord(float ix, float iy, long iTime) {
                set(ix, iy, iTime);
            }

            public void set(float ix, float iy, long iTime) {
                x = ix;
                y = iy;
                time = iTime;
            }

            float getX() {
                return  x;
            }

            float getY() {
                return y;
            }

            long getEventTime() {
                return time;
            }

            /**
             * Box test on each axis plus a time window; values equal to the limit still count as
             * near.
             */
            boolean isNear(EventRrcord src, float dist, long nearTime) {
                if (Math.abs(src.getX() - getX()) > dist )
                    return false;
                if (Math.abs(src.getY() - getY()) > dist )
                    return false;
                if (Math.abs(src.getEventTime() - getEventTime()) > nearTime)
                    return false;
                return true;
            }
        }

        class Framerate {
            int _count=0;
            float _framerate=0;
            long _basetime = System.currentTimeMillis();

            public float getFrameRate() {
                return _framerate;
            }

            public void count() {
                _count++;
                long now = System.currentTimeMillis();
                if ((now - _basetime) >= 1000) {
                    // Frames per second over a window of at least one second, e.g. 45 counts in
                    // 1500 ms give 30.0.
                    _framerate = (float) ( 1000 * _count ) /  (now - _basetime);
                    _basetime = now;
                    _count=0;
                }
            }

            public String bar() {
                String str = "";
                // Picks a spinner character from the frame count modulo 8.
                switch( _count % 8) {
                    case 0:
                        str = "-";
                        break;
                    case 1:
                        str = "\\";
                        break;
                    case 2:
                        str = "|";
                        break;
                    case 3:
                        str = "/";
                        break;
                    case 4:
                        str = "-";
                        break;
                    case 5:
                        str = "\\";
                        break;
                    case 6:
                        str = "-";
                        break;
                    case 7:
                        str = "/";
                        break;
                }
                return str;
            }
        }
    } // end of class LivePreviewSurface

    /**
     * Bare wait and notify: a SetEvent with no thread waiting is not remembered, and an interrupt
     * just ends the wait.
     */
    class MyEvent {

        Object mLock = new Object();

        void WaitEvent(){
            synchronized (mLock) {
                try{
                    mLock.wait();
                } catch( InterruptedException e){
                    e.printStackTrace();
                }
            }
        }

        void SetEvent() {
            synchronized (mLock) {
                mLock.notify();
            }
        }
    }

    public class ThumbnailGalleryAdapter extends BaseAdapter
    {
        public int getCount() {
            return mEOSItemList.size();
        }

        public Object getItem(int position) {
            return mEOSItemList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ImageView imageView = new ImageView(CaptureActivity.this);
                imageView.setLayoutParams(new Gallery.LayoutParams(
                        MyUtilLib.scrDPI(48),
                        MyUtilLib.scrDPI(48)));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setBackgroundColor(Color.argb(208,0, 0, 0));
                convertView = imageView;
            }

            // An out-of-range position returns the view as is, which on reuse still shows its
            // earlier image.
            if (0 <= position && position < mEOSItemList.size()) {
                EOSItem eosItem = mEOSItemList.get(position);

                // アイテムに対応するサムネイルの取得
                AdditionalItemParameter param = ((TheApp)getApplication()).getItemParam(eosItem);
                Bitmap bmpThumb = param.getThumb();
                // With no cached thumbnail, an item without a path is queued for download unless
                // its support value is 2; one with a path is loaded now and cached.
                if (bmpThumb == null) {
                    // あとで画像を更新する
                    if (eosItem.getThumbnailPath() == null) {
                        if (eosItem.getItemSupport() != 2) {
                            addDownloadThumbnailList(eosItem);
                        }
                    } else {
                        bmpThumb = getItemThumbnail(eosItem, null);
                        param.setThumb(bmpThumb);
                    }
                }

                // A fresh 48 dp bitmap is built on every call, even for a reused view.
                Bitmap bmpBack = Bitmap.createBitmap(MyUtilLib.scrDPI(48), MyUtilLib.scrDPI(48), Bitmap.Config.ARGB_8888);
                if (bmpBack != null) {
                    Canvas canvas = new Canvas(bmpBack);
                    canvas.drawColor(Color.argb(0, 0, 0, 0));

                    // The orange border is only drawn for the selected item while mnDispThumbnaile
                    // is 2.
                    if (mnDispThumbnaile == 2 && position == mnSelectItemIndex) {
                        // 選択された画像の場合はボーダーを描画
                        canvas.drawColor(Color.argb( 0, 0, 0, 0));

                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(4.0f);
                        paint.setColor(Color.rgb(255,150,0));
                        Rect rcBack = new Rect(0,0, MyUtilLib.scrDPI(48), MyUtilLib.scrDPI(48));
                        canvas.drawRect(rcBack, paint);
                    }

                    if (bmpThumb != null) {
                        Matrix matrix = new Matrix();
                        RectF rcBack = new RectF(0,0,MyUtilLib.scrDPI(48),MyUtilLib.scrDPI(48));
                        // The 2 px inset keeps the thumbnail inside the 4 px stroke, half of which
                        // lies inside the edge.
                        rcBack.inset(2,2);
                        RectF rcBitmap = new RectF(0, 0, bmpThumb.getWidth(), bmpThumb.getHeight());
                        matrix.setRectToRect(rcBitmap, rcBack, Matrix.ScaleToFit.CENTER);
                        canvas.drawBitmap(bmpThumb, matrix, null);

                        // Icon for the item type
                        Bitmap icon = null;
                        // Patterns match the extension anywhere in the name in any letter case; a
                        // later match overrides an earlier one, so a movie icon wins over the RAW
                        // one.
                        if (eosItem.getItemName().matches(".*\\.[cC][rR]2.*")
                                || eosItem.getImageQuality() == 6618895) {
                            // RAWの場合のアイコン
                            icon = BitmapFactory.decodeResource(getResources(), R.drawable.item_raw);
                        }

                        if (eosItem.getItemName().matches(".*\\.[mM][oO][vV].*"))
                            icon = BitmapFactory.decodeResource( getResources(), R.drawable.item_movie_mov );
                        if (eosItem.getItemName().matches(".*\\.[mM][pP]4.*"))
                            icon = BitmapFactory.decodeResource( getResources(), R.drawable.item_movie_mp4 );
                        if (eosItem.getItemName().matches(".*\\.[aA][vV][iI].*"))
                            icon = BitmapFactory.decodeResource( getResources(), R.drawable.item_movie_avi );

                        if (icon != null) {
                            Paint paint = new Paint();
                            // Icon sits in the bottom-left corner with a 2 px margin.
                            canvas.drawBitmap(icon, 2, MyUtilLib.scrDPI(48) - icon.getHeight() - 2, paint);
                        }
                    }

                    ((ImageView)convertView).setImageBitmap(bmpBack);
                }
            }
            return convertView;
        }
    }
} // end of class CaptureActivity
