/*
 * Draws the overlay laid over a thumbnail: a thin dark frame, a translucent white wash when the
 * item is checked, and small badges chosen by bits in mDecorationViewFlg. Every constructor runs
 * initializeResource. That method decodes the badge bitmaps once into static fields for all
 * instances and builds this instance's paints. It takes margin and time-area sizes from the
 * CmnInfo singleton's tablet flag, so that flag must be set before the first view is built.
 * Callers store state through setDecorationData or the setters, none of which call invalidate.
 * onDraw reads that state on the next draw and reloads the movie badge from mMovieFormat each
 * time.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.share.util.DestinationFlag;

/**
 *
 * サムネイル装飾View
 *
 */
public class ThumbnailDecorationView extends View
{
    /**
     * Bit set of DecorationViewFlg values; setDecorationData replaces it whole and onDraw tests
     * each bit with AND.
     */
    private int mDecorationViewFlg = DecorationViewFlg.NONE;

    /**
     * Read by reloadMovieIcon on every movie draw; the initial UNKNOWN_DATA matches no case there,
     * so the current movieIcon is kept.
     */
    private int  mMovieFormat   = DataType.UNKNOWN_DATA;

    // ベースサムネイルの枠色
    private static final int FRAME_COLOR = 0x40000000;

    // ベースサムネイルの枠線の太さ
    private static final int FRAME_THICKNESS = 1;

    // サムネイル選択時の色調変更
    private static final int THUMBNAILCHECKCOLOR = 0x55FFFFFF;

    // カメラ本体のボトム撮影日時テキストエリアのテキストカラー
    private static final int CAPTURETIME_TEXTCOLOR = 0xFFFFFFFF;

    // サムネイル装飾マージン
    private int padding;

    // サムネイル装飾マージン(ボトムタイムエリアの高さ)
    private int captureTimeHeight;

    // ベース枠線画像描画Paint
    private Paint framePaint = null;
    /**
     * Fills the frame rectangle with THUMBNAILCHECKCOLOR when isChecked is true.
     */
    private  Paint thumbnailCheckPaint = null;

    // 装飾画像と描画Paint
    private static Bitmap resolution1920Icon = null;
    /**
     * Static, so each badge is decoded by the first instance and reused by all later ones; only
     * movieIcon is replaced again, by reloadMovieIcon.
     */
    private static Bitmap resolution1280Icon = null;
    private static Bitmap resolution640Icon  = null;
    private static Bitmap resolution320Icon  = null;
    private static Bitmap movieIcon          = null;
    private static Bitmap rawIcon            = null;
    private static Bitmap geotagIcon         = null;
    private static Bitmap downloadedIcon     = null;
    private Paint bmpPaint = null;

    // 撮影日時テキスト描画Paint
    private Paint captureTimeTextPaint = null;

    // 装飾枠線表示描画用のRectF
    private RectF frameRect = null;

    // コンテキスト
    private Context mContext = null;

    // サムネイルが選択されたかのフラグ
    private boolean isChecked = false;

    // 撮影時刻のテキスト
    private String captureTimeText = "";

    // 動画の解像度
    private int resolution = 1920;

    /**
     *
     * Viewに表示するデコレーションを示すフラグ
     *
     */
    public class DecorationViewFlg
    {
        /**
         * Each value is a distinct bit so badges combine with OR; for example MOVIE | RESOLUTION
         * is 0x9, which onDraw reads as both bits set.
         */
        public static final int  NONE       = 0x0;
        public static final int  MOVIE      = 0x1;
        public static final int  RAW        = 0x2;
        public static final int  LOCATION   = 0x4;
        public static final int  RESOLUTION = 0x8;
        public static final int  DOWNLOADED = 0x10;
    }

    public ThumbnailDecorationView(Context context)
    {
        super(context);

        // All three constructors end here, so paints and sizes are ready before the first onDraw.
        initializeResource(context);
    }

    public ThumbnailDecorationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initializeResource(context);
    }

    public ThumbnailDecorationView(
            Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initializeResource(context);
    }

    /**
     * リソース初期化
     *
     * @param context コンテキスト
     */
    private void initializeResource(Context context)
    {
        mContext = context;

        Resources r = mContext.getResources();

        // ベースサムネイルの装飾画像の各種設定をする
        if (resolution1920Icon == null) {
            // Decoded only while the static field is still null, which keeps one copy of each
            // badge across all thumbnails.
            resolution1920Icon = BitmapFactory.decodeResource(
                r, R.drawable.item_fullhd);
        }

        if (resolution1280Icon == null) {
            resolution1280Icon = BitmapFactory.decodeResource(
                r, R.drawable.item_hd);
        }

        if (resolution640Icon == null) {
            resolution640Icon  = BitmapFactory.decodeResource(
                r, R.drawable.item_vga);
        }

        if (resolution320Icon == null) {
            resolution320Icon  = BitmapFactory.decodeResource(
                r, R.drawable.item_qvga);
        }

        if (movieIcon == null) {
            movieIcon = BitmapFactory.decodeResource(
                r, R.drawable.item_movie_mov);
        }

        if (rawIcon == null) {
            rawIcon = BitmapFactory.decodeResource(r, R.drawable.item_raw);
        }

        if (geotagIcon == null) {
            geotagIcon = BitmapFactory.decodeResource(r, R.drawable.item_gps);
        }

        if (downloadedIcon == null) {
            downloadedIcon = BitmapFactory.decodeResource(
                    r, R.drawable.item_downloaded);
        }

        // 装飾イメージのPaintを設定
        bmpPaint = new Paint();
        bmpPaint.setAntiAlias( true );

        // ベースサムネイルを囲う枠線のPaintを設定
        framePaint = new Paint();
        framePaint.setAntiAlias( true );
        framePaint.setColor( FRAME_COLOR );

        // A one-pixel stroke; onDraw pulls the rectangle's right and bottom in by one pixel so the
        // line stays inside the view.
        framePaint.setStrokeWidth( FRAME_THICKNESS );
        framePaint.setStyle( (Paint.Style.STROKE) );

        // サムネイル選択時の色調変更するPaintを設定
        thumbnailCheckPaint = new Paint();

        thumbnailCheckPaint.setAntiAlias( true );
        thumbnailCheckPaint.setColor( THUMBNAILCHECKCOLOR );

        // FILL_AND_STROKE covers the whole rectangle, edge included, with the semi-transparent
        // white.
        thumbnailCheckPaint.setStyle( Paint.Style.FILL_AND_STROKE );

        // The TextView is never shown; it only supplies a Paint carrying the platform's default
        // text settings, which the tablet branch below resizes.
        TextView textView = new TextView(mContext);


        // デバイスによってView幅に対する装飾描画のマージンとボトムタイムエリアの高さ取得方法を変える
        CmnInfo cmnInfo = CmnInfo.getInstance();
        // Only the dimension resources differ between the two branches: phones use the base
        // values, tablets the _tablet ones.
        if (!cmnInfo.isTabletDevice()) {
            padding = r.getDimensionPixelSize(R.dimen.thumbnailDecorationPadding);
            captureTimeHeight = r.getDimensionPixelSize(R.dimen.captureTimeHeight);
        } else {
            padding = r.getDimensionPixelSize(R.dimen.thumbnailDecorationPadding_tablet);
            captureTimeHeight = r.getDimensionPixelSize(R.dimen.captureTimeHeight_tablet);
        }

        // テキストのPaintを設定
        captureTimeTextPaint = textView.getPaint();
        captureTimeTextPaint.setAntiAlias(true);
        // With RIGHT alignment the x passed to drawText is the text's right edge, so onDraw places
        // the time string flush against the right margin.
        captureTimeTextPaint.setTextAlign(Paint.Align.RIGHT);
        captureTimeTextPaint.setColor(CAPTURETIME_TEXTCOLOR);

        // タブレット端末の場合のみ追加処理
        if (cmnInfo.isTabletDevice()) {
            // フォントサイズを設定
            float strSize = r.getDimension(R.dimen.captureTimeTextSize);
            // Phones keep the TextView's default text size; only tablets set it from resources.
            captureTimeTextPaint.setTextSize(strSize);
        }

        // 装飾枠線表示用のRectFを設定
        frameRect = new RectF();
    }

    /**
     * 装飾用の撮影時刻文字列を取得する
     */
    public String getCaptureTimeText()
    {
        return captureTimeText;
    }

    /**
     * 装飾用の撮影時刻文字列を設定する
     * @param value 撮影時刻の文字列
     */
    public void setCaptureTimeText(String value)
    {
        // Stores the value only; no redraw is requested, so the view must be drawn again before
        // the change shows.
        captureTimeText = value;
    }

    /**
     * 動画の解像度を取得する
     */
    public int getResolution()
    {
        return resolution;
    }

    /**
     * 動画の解像度を設定する
     * @param value 動画の解像度
     */
    public void setResolution(int value)
    {
        resolution = value;
    }

    /**
     * サムネイルが選択状態にあるかどうかのステートを取得する
     */
    public boolean isChecked()
    {
        return isChecked;
    }

    /**
     * サムネイルが選択状態にあるかどうかのステートを設定する
     * @param value サムネイルステートフラグ
     */
    public void setChecked(boolean value)
    {
        isChecked = value;
    }

    /**
     * 動画フォーマットを設定する
     * @param format 動画のフォーマット
     */
    public void setMovieFormat(int format)
    {
        // Takes effect at the next draw, when reloadMovieIcon decodes the matching badge.
        mMovieFormat = format;
    }

    /**
     * ThumbnailDecorationView内に必要なデータを設定する
     *
     * @param flg 表示するデコレーションのフラグ
     * @param isChecked 選択状態
     */
    public void setDecorationData(int flg, String captureTimeText, int resolution, boolean isChecked)
    {
        mDecorationViewFlg = flg;
        // Capture time and resolution are stored only for movies. With other flags they keep their
        // old values, which onDraw ignores because it reads them only under the MOVIE bit.
        if ((mDecorationViewFlg & DecorationViewFlg.MOVIE) != 0)
        {
            setCaptureTimeText(captureTimeText);
            setResolution(resolution);
        }

        // The checked state is applied whatever the flags are.
        setChecked(isChecked);
    }

    /**
     * 動画解像度から対応するアイコン画像を取得する
     */
    private Bitmap getMovieResolutionBitmap(int resolution)
    {
        Bitmap resoIcon = null;
        // Exact matches only; any other width, such as 1080, yields null, and onDraw then skips
        // the resolution badge.
        if (1920 == resolution)
        {
            resoIcon = resolution1920Icon;
        }
        else if (1280 == resolution)
        {
            resoIcon = resolution1280Icon;
        }
        else if (640 == resolution)
        {
            resoIcon = resolution640Icon;
        }
        else if (320 == resolution)
        {
            resoIcon = resolution320Icon;
        }
        return resoIcon;
    }

    /**********************************************************
     * 動画形式からアイコンのリロード
     **********************************************************/
    private void reloadMovieIcon()
    {
        // Decodes a new bitmap on every call into the shared static movieIcon, so the field holds
        // whichever badge any instance decoded last.
        Resources r = mContext.getResources();
        switch( mMovieFormat )
        {
        case DataType.MOVIE_DATA: // MOV
            movieIcon = BitmapFactory.decodeResource( r, R.drawable.item_movie_mov );
            break;
        case DataType.AVI_DATA: // AVI
            movieIcon = BitmapFactory.decodeResource( r, R.drawable.item_movie_avi );
            break;
        // MOVTHM_DATA shares the MOV badge with MOVIE_DATA.
        case DataType.MOVTHM_DATA: // MOV
            movieIcon = BitmapFactory.decodeResource( r, R.drawable.item_movie_mov );
            break;
        case DataType.MP4_DATA: // MP4
            movieIcon = BitmapFactory.decodeResource( r, R.drawable.item_movie_mp4 );
            break;
        // Unmatched formats leave movieIcon as it was, which may be the badge decoded for another
        // thumbnail.
        default:
            break;
        }
    }

    /**
     * 描画処理
     *
     * @param canvas キャンバス
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Draw order sets the stacking: frame, then the checked wash, then the badges, each
        // painted over what came before.
        super.onDraw(canvas);

        // 描画時のベースViewのサイズを取得
        int width = getWidth();
        // Every badge keeps padding from the edges. Capture time sits at bottom right, the movie
        // and RAW badges at bottom left, geotag at top left unless DestinationFlag.isForChina is
        // true, and the downloaded badge at top right. If both MOVIE and RAW are set, their badges
        // share one spot with RAW drawn on top.
        int height = getHeight();

        // Right and bottom are one less than the size so the one-pixel stroke falls on the last
        // pixel column and row; a 100 by 80 view gives 0,0 to 99,79.
        frameRect.set(0, 0, (float)((width - 1)), (float) ((height - 1)));
        canvas.drawRect(frameRect, framePaint);

        // isCheckedがtrueならアルファブレンドをかけた状態で
        // 同じ領域に矩形を上描きし、選択中表示を簡易的に実装する
        if (isChecked)
        {
            // Drawn after the frame, so the checked wash also tints the border line.
            canvas.drawRect(frameRect, thumbnailCheckPaint);
        }

        // デコレーション表示フラグにMOVIEが立っている場合の処理
        if ((mDecorationViewFlg & DecorationViewFlg.MOVIE) != 0)
        {
            // キャプチャ時刻のテキストを描画
            // 右端
            float startX = (float) width - padding;

            // 下端
            float startY = (float) height - padding;

            // ボールドで描画
            captureTimeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

            // テキストに影を持たせる
            captureTimeTextPaint.setShadowLayer(4, 0, 0, Color.BLACK);

            // 撮影時刻を描画
            canvas.drawText(captureTimeText, startX, startY, captureTimeTextPaint);


            // 動画ファイルアイコンを描く
            reloadMovieIcon();
            // デコレーションの描画開始位置。左端
            startX = padding;

            // デコレーションの描画開始位置。Viewの下端からアイコンの高さを減算してデフォルトのマージンを確保
            startY = (float)(height - movieIcon.getHeight() - padding);

            // デコレーション描画
            canvas.drawBitmap(movieIcon, startX, startY, bmpPaint);

            // 動画の解像度アイコンを描く
            if ((mDecorationViewFlg & DecorationViewFlg.RESOLUTION) != 0)
            {
                // 解像度のフラグから対応のイメージへResourceImageを切り替え
                Bitmap resIcon = getMovieResolutionBitmap(resolution);

                // Null when the resolution has no badge. The badge sits above the bottom time
                // area: height 200, captureTimeHeight 30, padding 4 and a 20-pixel icon give y =
                // 200 - 30 - 8 - 20 = 142.
                if (resIcon != null)
                {
                    // デコレーションの描画開始位置。左端
                    startX = padding;

                    // デコレーションの描画開始位置。Viewの下端からアイコンの高さを減算しデフォルトのマージンを確保しつつ、
                    // さらにボトムタイムエリア分を確保
                    startY = (float) (height - captureTimeHeight - padding * 2 - resIcon.getHeight());

                    // デコレーション描画
                    canvas.drawBitmap(resIcon, startX, startY, bmpPaint);
                }
            }
        }

        // 撮影タイプがRaw付きの場合の処理
        if ((mDecorationViewFlg & DecorationViewFlg.RAW) != 0)
        {
            // デコレーションの描画開始位置。左端
            float startX = padding;

            // デコレーションの描画開始位置。Viewの下端から「Rawアイコンの高さ-デフォルトのマージン」の位置
            float startY = (float)(height - rawIcon.getHeight() - padding);

            // デコレーション描画
            canvas.drawBitmap(rawIcon, startX, startY, bmpPaint);
        }

        // ジオタグが付いている場合の処理
        if ((mDecorationViewFlg & DecorationViewFlg.LOCATION) != 0)
        {
            // 中国版の場合は位置情報を描画しない。
            if(!DestinationFlag.isForChina(mContext)) {
                // デコレーションの描画開始位置。左端
                float startX = padding;

                // デコレーションの描画開始位置。上端
                float startY = padding;

                // デコレーション描画
                canvas.drawBitmap(geotagIcon, startX, startY, bmpPaint);
            }
        }

        // ダウンロード済みの場合の処理
        if ((mDecorationViewFlg & DecorationViewFlg.DOWNLOADED) != 0)
        {
            // デコレーションの描画開始位置。右端
            float startX = width - downloadedIcon.getWidth() - padding;

            // デコレーションの描画開始位置。上端
            float startY = padding;

            // デコレーション描画
            canvas.drawBitmap(downloadedIcon, startX, startY, bmpPaint);
        }
    }
}
