/*
 * Draws the selection overlay of a thumbnail in the bottom-right corner of the view: a count badge
 * with the selection number when it is above zero, and a check icon drawn after it when the
 * thumbnail is checked. Both bitmaps are decoded once into static fields and shared by all
 * instances, while each instance keeps its own paints, padding and state. setCheckMarkData updates
 * both values and calls invalidate; the separate setters only store their value, so a redraw waits
 * for the next invalidation.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;

public class ThumbnailCheckMarkView extends View {

    // 選択されている画像の数を示す文字列の表示色（白）
    private static final int TEXTCOLOR = 0xFFFFFFFF;

    // 画像リソースの取得後、保持しておく変数
    private static Bitmap numberIcon = null;
    /**
     * Static, so it is decoded with the resources of the first context that creates this view and
     * reused afterwards.
     */
    private static Bitmap checkIcon = null;

    private Paint bmpPaint = null;
    private Paint textPaint = null;
    private Context mContext = null;

    // サムネイルがチェックされているかどうかを示すフラグ
    private boolean isChecked = false;

    // 選択されたサムネイルの数
    private int selectedNum = 0;

    /**
     * Inset of the check icon from the right and bottom edges; the count badge is drawn flush with
     * those edges.
     */
    private int padding = 0;

    public ThumbnailCheckMarkView(Context context) {
        super(context);
        initializeResource(context);
    }

    public ThumbnailCheckMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeResource(context);
    }

    public ThumbnailCheckMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeResource(context);
    }

    private void initializeResource(Context context) {
        mContext = context;

        Resources r = mContext.getResources();

        // すでに読み込まれている場合は再読み込みをしない
        if (numberIcon == null) {
            numberIcon = BitmapFactory.decodeResource(r, R.drawable.acw0332_02);
        }
        if (checkIcon == null) {
            checkIcon = BitmapFactory.decodeResource(r, R.drawable.acw0332_01);
        }

        // アンチエイリアス処理を施す
        bmpPaint = new Paint();
        bmpPaint.setAntiAlias(true);

        // テキストの描画方法
        TextView textView = new TextView(mContext);
        // Taken from a throwaway TextView so the text starts with that widget's default size and
        // typeface; only tablets override the size below.
        textPaint = textView.getPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(TEXTCOLOR);

        CmnInfo cmnInfo = CmnInfo.getInstance();

        // 画像のViewからの余白値
        if (!cmnInfo.isTabletDevice()) {
            padding = r.getDimensionPixelSize(R.dimen.thumbnailCheckMarkPadding);
        } else {
            padding = r.getDimensionPixelSize(R.dimen.thumbnailCheckMarkPadding_tablet);
            // テキストサイズの変更
            float size = r.getDimension(R.dimen.groupSelectedNumberTextSizeTablet);
            textPaint.setTextSize(size);
        }
    }

    public int getSelectedNum() {
        return selectedNum;
    }

    public void setSelectedNum(int num) {
        selectedNum = num;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean flg) {
        isChecked = flg;
    }

    public void setCheckMarkData(boolean isChecked, int selectedNum) {
        setChecked(isChecked);
        setSelectedNum(selectedNum);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();

        // サムネイルの選択数が１以上の場合は選択数を表示
        if (selectedNum > 0) {
            // 選択数を示すアイコンを表示
            float numLeft = width - numberIcon.getWidth();
            float numTop = height - numberIcon.getHeight();
            canvas.drawBitmap(numberIcon, numLeft, numTop, bmpPaint);

            // アイコンの上に選択された画像の数を書き込む
            // アイコンの中央にテキストを書き込むようにoffsetを設定
            String num = String.valueOf(selectedNum);
            // Example: in a 200x150 view with a 40x30 badge, the badge is drawn at (160, 120). The
            // text is centred at x = 160 + 20 = 180, with its baseline at y = 120 + 30 * 2 / 3 =
            // 140, using integer division.
            float textLeft = width - numberIcon.getWidth() + (numberIcon.getWidth() / 2);
            float textTop = height - numberIcon.getHeight() + (numberIcon.getHeight() * 2 / 3);
            canvas.drawText(num, textLeft, textTop, textPaint);
        }

        // サムネイルが選ばれている場合のみチェックマークを表示
        if (isChecked) {
            // With padding 4 and a 32x32 check icon in the same 200x150 view, the icon goes to
            // (164, 114); it is drawn after the badge, so it covers the badge where they overlap.
            float checkLeft = width - checkIcon.getWidth() - padding;
            float checkTop = height - checkIcon.getHeight() - padding;
            canvas.drawBitmap(checkIcon, checkLeft, checkTop, bmpPaint);
        }
    }
}
