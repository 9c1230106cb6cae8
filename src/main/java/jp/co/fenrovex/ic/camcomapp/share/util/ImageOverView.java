/*
 * Custom View laid over a displayed image that paints status badges chosen by a bit mask of
 * OverViewFlg values: a translucent movie bar with icon and duration, a RAW mark, a location mark,
 * a movie resolution badge and a downloaded mark. init loads the icon bitmaps and pixel margins
 * once. invalidateOver stores the image frame size, flags, source width and formatted duration,
 * then requests a redraw. onDraw fits the frame's aspect ratio into the view, places each badge
 * inside that letterboxed area under a lock on the instance, and then notifies the registered
 * ViewEventListener, if any.
 */
package jp.co.fenrovex.ic.camcomapp.share.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.share.R;

/**
 * 画像に重ねて表示する重畳表示クラス
 */
public class ImageOverView extends View{

    /**
     * Bit values are combined with OR into invalidateOver's overViewFlg; for example MOVIE |
     * RESOLUTION is 0x9 and shows the movie bar plus the resolution badge.
     */
    public class OverViewFlg {

        public static final int NONE 		= 0x0;

        public static final int MOVIE 		= 0x1;
        public static final int RAW 		= 0x2;
        public static final int LOCATION 	= 0x4;
        public static final int RESOLUTION 	= 0x8;
        public static final int DOWNLOADED  = 0x10;
    }


    /**
     * Gates the Log calls; while false, exceptions are reported only through printStackTrace.
     */
    private static boolean DEBUG = false;
    private static String TAG = "ImageOverView";


    /**
     * Bit mask from the last invalidateOver call; zero suppresses every badge in onDraw.
     */
    private int mOverViewFlg = 0;
    private Bitmap mMovieBmp = null;
    private Bitmap mRawBmp = null;
    private Bitmap mLocationBmp = null;
    private Bitmap mDownloadedBmp = null;

    /**
     * Formatted by getFormattedCaptureTime, or empty for a negative duration; drawn only when the
     * MOVIE bit is set.
     */
    private String captureTime;	// 再生時間

    /**
     * Source image width, matched by getMovieResolutionBitmap against fixed widths to pick the
     * resolution badge.
     */
    private int resolutionWidth = 0;

    /** 画像の枠サイズ(invalidateOverで設定する) */
    private int imgWidth = 0;
    private int imgHeight = 0;

    /** 描画位置保持用 */
    private int iconMargin = 0;			// マージン
    /**
     * Pixel height of the translucent bar along the bottom edge; the RESOLUTION badge is stacked
     * just above it.
     */
    private int movieBaseHeight = 0;	// ムービーベース高さ

    /**
     * Receives viewDrawnNotify after each onDraw pass that completes without an exception.
     */
    private ViewEventListener listener = null;

    public ImageOverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resource loading is skipped in the layout editor preview, so the bitmaps and margins
        // keep their defaults there.
        if (!isInEditMode()) {
            init(context);
        }
    }

    public ImageOverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(context);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this){
            try{
                // Nothing is drawn until invalidateOver supplies a nonzero frame size and at least
                // one flag bit, but the listener below is still notified.
                if(0 != imgWidth && 0 != imgHeight && 0 != mOverViewFlg){

                    // Viewの描画範囲を取得する
                    Rect rectView = new Rect();
                    getDrawingRect(rectView);

                    // 枠サイズの縦横比に合わせて余白部分を描画範囲から除く
                    if(rectView.height() * imgWidth < rectView.width() * imgHeight){
                        // 横幅が枠サイズよりも大きい場合

                        int imgScaleWidth = (rectView.height() * imgWidth) / imgHeight;
                        // Example: a 1000x500 view with a 4x3 frame gives 500*4=2000 <
                        // 1000*3=3000, so the scaled width is 500*4/3=666 and 167 pixels are
                        // trimmed from each side.
                        int restHalfWidth = (rectView.width() - imgScaleWidth) / 2;

                        rectView.right -= restHalfWidth;
                        rectView.left += restHalfWidth;
                    }else{
                        // 縦幅が枠サイズよりも大きい場合

                        int imgScaleHeight = (rectView.width() * imgHeight) / imgWidth;
                        // Example: a 400x1000 view with a 4x3 frame gives a scaled height of
                        // 400*3/4=300, so 350 pixels are trimmed from the top and the bottom.
                        int restHalfHeight = (rectView.height() - imgScaleHeight) / 2;

                        rectView.bottom -= restHalfHeight;
                        rectView.top += restHalfHeight;
                    }

                    if((mOverViewFlg & OverViewFlg.MOVIE) != 0){
                        Paint paint = new Paint();
                        paint.setColor(Color.BLACK);
                        paint.setAlpha(127);
                        // Black at alpha 127 (about half opacity); the bar extends one pixel past
                        // the letterboxed area on the left, right and bottom.
                        canvas.drawRect(rectView.left - 1, rectView.bottom - movieBaseHeight
                                ,rectView.right + 1, rectView.bottom + 1,paint);

                        // ムービー
                        int scaleHeight = movieBaseHeight - iconMargin - iconMargin;
                        // The icon is stretched to the bar height minus a margin above and below,
                        // while its width stays the bitmap's canvas-scaled width, so its aspect
                        // ratio can change.
                        int scaledBmpWidth = mMovieBmp.getScaledWidth(canvas);
                        Rect dist = new Rect();
                        dist.left = rectView.left + iconMargin;
                        dist.top = rectView.bottom - movieBaseHeight + iconMargin;
                        dist.right = dist.left + scaledBmpWidth;
                        dist.bottom = dist.top + scaleHeight;
                        canvas.drawBitmap(mMovieBmp, null, dist, null);

                        // 再生時間の描画
                        Paint timetext = (new TextView(getContext())).getPaint();
                        // The paint comes from a new TextView, so the duration uses that widget's
                        // default text size and typeface; right alignment anchors the text one
                        // margin from the area's right edge.
                        timetext.setColor(Color.WHITE);
                        timetext.setTextAlign(Align.RIGHT);
                        // The y coordinate is the text baseline, one margin above the area's
                        // bottom.
                        canvas.drawText(captureTime,
                                rectView.right - iconMargin,
                                rectView.bottom - iconMargin, timetext);
                    }

                    if((mOverViewFlg &OverViewFlg.RAW) != 0){
                        // ローデータ
                        int scaleHeight = mRawBmp.getScaledHeight(canvas);
                        // Bottom-left corner, one margin in from the left and bottom edges.
                        int top = rectView.bottom - iconMargin - scaleHeight;
                        int left =  rectView.left + iconMargin;
                        canvas.drawBitmap(mRawBmp, left, top, null);
                    }

                    // In the China-market build the location mark is never drawn, whatever the
                    // LOCATION bit says.
                    if (!DestinationFlag.isForChina(getContext())) {
                        // 位置情報付きアイコン
                        if ((mOverViewFlg & OverViewFlg.LOCATION) != 0) {
                            // Top-left corner, one margin in from each edge.
                            int top = rectView.top + iconMargin;
                            int left = rectView.left + iconMargin;
                            canvas.drawBitmap(mLocationBmp, left, top, null);
                        }
                    }

                    if((mOverViewFlg & OverViewFlg.RESOLUTION) != 0){
                        // 解像度
                        Bitmap resoIcon = getMovieResolutionBitmap(getContext(), resolutionWidth);
                        if(resoIcon != null){
                            // ムービーベースの上に描画する
                            int scaleHeight = resoIcon.getScaledHeight(canvas);
                            // The badge's bottom sits one margin above the movie bar's top edge,
                            // whether or not the bar itself is drawn.
                            int top = rectView.bottom - movieBaseHeight - iconMargin - scaleHeight;
                            canvas.drawBitmap(resoIcon, rectView.left + iconMargin, top, null);
                        }
                    }

                    if((mOverViewFlg & OverViewFlg.DOWNLOADED) != 0){
                        // DLアイコン
                        int scaledBmpWidth = mDownloadedBmp.getScaledWidth(canvas);
                        int top = rectView.top + iconMargin;
                        // Top-right corner: the right edge minus a margin and the icon width.
                        int left = (rectView.right - iconMargin - scaledBmpWidth);
                        canvas.drawBitmap(mDownloadedBmp, left, top, null);
                    }

                    rectView.setEmpty();
                }

                // Also reached when no badge was drawn, so listeners hear about every pass that
                // completes.
                if(listener != null){
                    listener.viewDrawnNotify(this);
                }

            }catch(Exception e){
                // An exception, such as a bitmap left null because init failed, ends this draw
                // pass early and skips the listener call.
                e.printStackTrace();
                if(DEBUG) Log.e(TAG, "onDraw exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 描画後のリスナを設定します。
     */
    public void setListener(ViewEventListener newListener){
        listener = newListener;
    }

    /**
     * Bitmaps are decoded through the application context's resources, while the dimensions come
     * from the view's own resources. A failure partway leaves the later fields at their defaults.
     */
    private void init(Context context){
        try{
            mMovieBmp = BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
                    R.drawable.item_movie_mov);
            mRawBmp = BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
                    R.drawable.item_raw);
            mLocationBmp = BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
                    R.drawable.item_gps);
            mDownloadedBmp = BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
                    R.drawable.detail_downloaded);

            Resources res = getResources();
            // Margin used on every badge edge and, twice, to shrink the movie icon inside the bar.
            iconMargin = res.getDimensionPixelSize(R.dimen.singleIconMargin);
            movieBaseHeight = res.getDimensionPixelSize(R.dimen.singleMovieBaseHeight);

        }catch(Exception e){
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "init exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * 表示サイズの再計算を行い、再描画を指示する。
     * @param width
     * @param height
     * @param captureTime 再生時間
     * @param overViewFlg 表示する重畳の種類を int で指定する
     */
    public void invalidateOver(int width, int height, int originalWidth,int originalHeight, double captureTime, int overViewFlg)
    {
        if(DEBUG) Log.v(TAG, "invalidateOver(width:" + width
                + ", height:" + height + ", overViewFlg:" + overViewFlg + ")");

        try{
            // The width and height only set the aspect ratio used for letterboxing in onDraw, not
            // pixel sizes.
            imgWidth = width;
            imgHeight = height;

            mOverViewFlg = overViewFlg;
            // Becomes resolutionWidth for picking the resolution badge.
            resolutionWidth = originalWidth;

            // A negative duration gives empty text; zero also ends up empty, because
            // getFormattedCaptureTime returns empty for values not above zero.
            if(captureTime < 0){
                this.captureTime = "";
            }
            else
            {
                this.captureTime = getFormattedCaptureTime(captureTime);
            }

            // 再描画指示
            invalidate();
        }catch(Exception e){
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "invalidateOver exception message=" + e.getLocalizedMessage());
        }
    }

    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer("ImageOverView {");
        sb.append("width:").append(imgWidth);
        sb.append(", height:").append(imgHeight);
        sb.append(", overViewFlg:").append(mOverViewFlg);
        sb.append("}");
        return sb.toString();
    }

    /**
     * 渡した値に応じた解像度アイコンビットマップを返す。
     * @param resolution
     * @return R.drawable.detail_image_fullhd or detail_image_hd -
     * or detail_image_vga or detail_image_qvga, return null is different resolution.
     */
    public static Bitmap getMovieResolutionBitmap(Context context, int resolution){
        // Only exact widths map to a badge: 1920 full HD, 1280 HD, 640 VGA and 320 QVGA. Each call
        // decodes a new bitmap for the caller.
        Bitmap resoIcon = null;
        if (1920 == resolution){
            resoIcon = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.detail_image_fullhd);
        }else if(1280 == resolution){
            resoIcon = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.detail_image_hd);
        }else if(640 == resolution){
            resoIcon = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.detail_image_vga);
        }else if(320 == resolution){
            resoIcon = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.detail_image_qvga);
        }else{
            if(DEBUG) Log.v(TAG, "not irregularfixed resolution size.");
        }

        return resoIcon;
    }

    /**
     * Formats a duration in seconds as two-digit minutes, an apostrophe, two-digit seconds and a
     * double quote.
     */
    public static String getFormattedCaptureTime(double time)
    {
        String result = "";
        // Zero or negative time returns empty text.
        if(time > 0){
            // 0以下の場合は何も表示しない

            if(time < 1){
                // 0～1未満は1と表示
                time = 1;
            }
            // Example: 125.7 floors to 125, so min is 2 and sec is 5, giving 02'05"; the modulo
            // 3600 drops hours, so 3725 also gives 02'05".
            int d = (int)Math.floor(time);
            int min = (d % 3600) / 60;
            int sec = d % 60;

            // Values below 10 get a leading zero; minutes never exceed 59 after the modulo.
            result = (min < 10)? "0" + String.valueOf(min) : String.valueOf(min);
            result += "'";
            result += (sec < 10)? "0" + String.valueOf(sec) : String.valueOf(sec);
            result += "\"";
        }

        return result;
    }
}
