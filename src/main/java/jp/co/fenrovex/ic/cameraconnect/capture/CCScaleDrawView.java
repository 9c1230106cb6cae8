/*
 * Draws a scale of tick marks, one per available value of a camera property, laid out horizontally
 * or vertically as chosen at construction. updateScaleData copies the property's available values
 * into mCurrentAvailList and gives each a pixel offset in mDrawPositionList, spaced mLineMargin
 * apart from zero. onDraw shifts each offset by mSideMargin and draws a bold tick with a label
 * where a short string exists, otherwise a shorter plain tick. getNearestVal maps a scroll offset
 * back to a value, and getValuePosition maps the property's current value to an offset. The two
 * lists are used as parallel arrays, so readers bail out or fall back when their sizes differ.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovex.eos.EOSProperty;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCPropertyDataManager;

/**
 * 撮影画面目盛り描画Viewクラス
 *
 */
public class CCScaleDrawView extends View {

    // 目盛り線開始位置のデフォルトマージン
    private float      mSideMargin = 0;
    // 目盛り線の間隔
    private int        mLineMargin;
    // 目盛り線描画位置リスト
    private ArrayList<Integer> mDrawPositionList = new ArrayList<>();
    // 現在取得しているプロパティ値リスト
    private ArrayList<Integer> mCurrentAvailList = new ArrayList<>();
    // 線の余分な描画長さ ( 太い目盛り線の描画長さ-線の描画長さ )/2
    private float mLineOffset;
    // プロパティID
    private int    mPropId = 0;
    // 目盛り線横スクロールフラグ
    private boolean mIsScrollHorizontal;

    // 目盛り線描画用Paint
    private Paint  mPaint;
    // 目盛り線幅
    private int mLineWidth;
    // 太い目盛り線幅
    private int mBoldLineWidth;
    // 目盛り線長さ
    private int mLineLength;
    // 太い目盛り線長さ
    private int mBoldLineLength;

    // 目盛り線値表示テキストPaint
    private TextPaint mTextPaint;
    // 目盛り線値表示テキストサイズ
    private int mTextSize;
    // 目盛り線値表示テキストから線までのマージン
    private int mTextMarginLine;
    // 目盛り線値表示テキストから端のマージン
    private int mTextMarginSide;

    // 目盛り線の合計長さ
    private float mScaleAreaLength = 0;

    // プロパティクラス
    private EOSProperty mProperty;

    /**
     * Only reached from the three-argument constructor, which chains here to run the View super
     * constructor before reading attributes.
     */
    private CCScaleDrawView(Context context) {
        super(context);
    }

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param attrs Attributeセット
     * @param orientation 方向 ( true:横スクロール、false:縦スクロール )
     */
    CCScaleDrawView(Context context, AttributeSet attrs, boolean orientation) {
        this(context);

        // Defaults passed to getDimensionPixelSize are raw pixels and apply only when the layout
        // leaves the attribute unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CCScaleScrollView);
        mLineMargin     = typedArray.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleLineMargin, 30);
        mLineWidth      = typedArray.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleLineWidth, 1);
        mBoldLineWidth  = typedArray.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleBoldLineWidth, 2);
        mLineLength     = typedArray.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleLineLength, 25);
        mBoldLineLength = typedArray.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleBoldLineLength, 35);
        mTextSize       = typedArray.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleTextSize, 12);
        mTextMarginLine = typedArray.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleTextMarginLine, 2);
        mTextMarginSide = typedArray.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleTextMarginSide, 1);
        
        // With the default lengths 35 and 25 this is 5, so a plain tick spans 5..30 pixels from
        // the edge while a bold one spans 0..35, keeping plain ticks centred on the bold ones.
        mLineOffset = (mBoldLineLength - mLineLength) / 2.0f;

        // Must come after the last read, since the TypedArray may not be used once recycled.
        typedArray.recycle();

        mIsScrollHorizontal = orientation;

        mPaint = new Paint();
        mTextPaint = new TextPaint();
    }

    /**
     * プロパティの設定を行います.
     *
     * @param property 設定したいプロパティ
     */
    public void setProperty(EOSProperty property) {
        // A null property is stored as is, but mPropId keeps its previous value in that case.
        mProperty = property;
        if (mProperty != null) {
            mPropId = mProperty.getPropertyID();
        }
    }

    /**
     * 目盛り線の長さ（両端のマージン含む）を取得.
     *
     * @return 目盛り線の両端のマージン含む長さ
     */
    public float getDesiredLength() {
        // Example: 5 values with a 30 px gap give 120 px of ticks; with a side margin of 50 the
        // desired length is 120 + 100 = 220.
        return mScaleAreaLength + mSideMargin * 2;
    }

    /**
     * 目盛り線の両端のマージンを設定.
     *
     * @param margin 目盛り線の両端のマージン
     */
    public void setSideMargin(float margin) {
        mSideMargin = margin;
    }

    /**
     * プロパティの利用可能値を確認して、その値から目盛りの情報を更新.
     *
     * @return 目盛りの更新の有無
     */
    public boolean updateScaleData() {

        // プロパティがNULLの時は処理なし
        if( mProperty == null ) {
            return false;
        }

        // 目盛りデータ更新フラグ
        boolean dataUpdate = false;

        // 現在の利用可能値リストとプロパティの利用可能値リストのサイズが違えばデータを更新する
        if (mProperty.getAvailListCount() != mCurrentAvailList.size()) {
            dataUpdate = true;
        } else {
            // Values are compared only when the counts already match; if the property then returns
            // a null list, no update is reported.
            if( mProperty.getAvailList() != null ) {
                // Values are unboxed before comparing, because comparing Integer objects directly
                // would test identity rather than value.
                for( int i = 0; i < mCurrentAvailList.size(); i++ ) {
                    // 同じインデックスの利用可能値が違えば更新
                    if( mCurrentAvailList.get(i).intValue() != ((Integer) mProperty.getAvailList().get(i)).intValue() ) {
                        dataUpdate = true;
                        break;
                    }
                }
            }
        }

        // データ更新の必要がある場合
        if( dataUpdate ) {
            int currentPosition = 0;
            // Both lists are cleared and refilled in one pass so index i in each always refers to
            // the same tick.
            mCurrentAvailList.clear();
            mDrawPositionList.clear();

            // The raw list is cast through a plain ArrayList to read it as Integers.
            for( Integer valueId : (ArrayList<Integer>) (ArrayList) mProperty.getAvailList() ) {
                mCurrentAvailList.add(valueId);
                mDrawPositionList.add(currentPosition);
                currentPosition += mLineMargin;
            }

            // The span runs from the first tick to the last, so n values give n-1 gaps; 4 values
            // at 30 px give 90.
            mScaleAreaLength = mLineMargin * (mProperty.getAvailListCount() - 1);

        }

        return dataUpdate;
    }

    /**
     * 設定している目盛りリストをクリア.
     */
    public void clearScaleData() {
        // mScaleAreaLength is not reset here, so getDesiredLength still reports the last computed
        // length.
        mDrawPositionList.clear();
        mCurrentAvailList.clear();
    }

    /**
     * 指定位置に一番近いプロパティIDを取得.
     *
     * @param currentScrollX 指定位置
     * @return 一番近い位置のプロパティID
     */
    public int getNearestVal(int currentScrollX) {

        // 要素の半分の値をオフセットとする
        float boundary = mLineMargin / 2.0f;

        // リストの中身を確認する
        if( mDrawPositionList.isEmpty() ||  mDrawPositionList.size() != mCurrentAvailList.size() ) {
            // With no scale data the input offset itself is returned rather than a property value.
            return currentScrollX;
        }

        // Each tick owns the range up to half a gap past it. Example: gap 30, offsets 0, 30, 60;
        // an offset of 40 fails 40 <= 15 and passes 40 <= 45, so the second value is returned.
        for( int i = 0; i < mDrawPositionList.size(); i++ ) {
            if (currentScrollX <= mDrawPositionList.get(i) + boundary) {
                return mCurrentAvailList.get(i);
            }
        }

        // Offsets past the last tick's half-gap boundary snap to the last value.
        return mCurrentAvailList.get( mCurrentAvailList.size() - 1 );
    }

    /**
     * 現在のプロパティ値から目盛りリスト上の位置を取得.
     *
     * @return 目盛り上のプロパティ値位置
     */
    public int getValuePosition() {

        // プロパティIDリストと位置リストのサイズが異なる場合は-1を返す
        if( mCurrentAvailList.size() != mDrawPositionList.size() ) {
            return -1;
        }

        if (mProperty == null || mProperty.getData() == null) {
            return -1;
        }

        // The property data is unboxed from an Integer.
        int value = (int) mProperty.getData();
        int drawPosition = -1;

        // 入力された値とプロパティIDリストのプロパティIDが一致した場合
        int position = mCurrentAvailList.indexOf(value);
        // An exact match in the available list uses that tick's offset directly.
        if( position != -1 ) {
            // 位置リストから位置を取得
            drawPosition = mDrawPositionList.get( position );
        } else {
            // 値の差分が最小の位置を保存する
            int difFromActualVal = Integer.MAX_VALUE;
            // Otherwise the tick with the smallest absolute difference wins; the strict comparison
            // keeps the earlier tick on ties, so values 100 and 200 with current 150 give the
            // first offset. An empty list leaves -1.
            for( int i = 0; i < mCurrentAvailList.size(); i++ ) {
                // 現在のプロパティ値との差分を確認
                final int fromActualCalcVal = Math.abs(mCurrentAvailList.get(i) - value );
                if( fromActualCalcVal < difFromActualVal ) {
                    // 最小の位置を保存
                    drawPosition = mDrawPositionList.get( i );
                    difFromActualVal = fromActualCalcVal;
                }
            }
        }

        return drawPosition;
    }

    /**
     * 目盛り線値の表示テキストサイズの自動調整処理
     *
     * @param valString 現在の目盛り値の表示する文字列
     * @param maxWidth  表示可能な最大幅
     */
    private void adjustTextSize(String valString, float maxWidth) {
        // The size drops by one pixel per step, starting at mTextSize - 1, until the text fits. It
        // is never raised here, so later labels in the same pass start from any size already
        // shrunk.
        int index = 1;
        while (mTextPaint.measureText(valString) > maxWidth) {
            mTextPaint.setTextSize(mTextSize - index);
            index++;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Ticks are always white; the transparent fill leaves the view's background showing.
        mPaint.setColor(Color.WHITE);
        canvas.drawColor(Color.TRANSPARENT);

        // 目盛り情報のリスト数が等しくない場合、表示処理なし
        if( mDrawPositionList.size() != mCurrentAvailList.size() ) {
            return;
        }

        int i;
        float position = 0;
        int value;
        mTextPaint.setColor(Color.WHITE);
        // The label size is reset once per pass before any shrinking by adjustTextSize.
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);

        // 目盛り線値の文字位置調整
        if (mIsScrollHorizontal) {
            // Horizontal labels are centred over their tick; vertical ones start just right of it.
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        } else {
            mTextPaint.setTextAlign(Paint.Align.LEFT);
        }

        // 目盛り線の描画
        for (i = 0; i < mDrawPositionList.size(); i++) {
            float width, height, offset;
            int tempPosition = mDrawPositionList.get(i);
            value = mCurrentAvailList.get(i);

            // CCPropertyDataManagerに目盛り線文字リストIDが登録されている場合のみ文字列の表示を行う
            String shortString = CCPropertyDataManager.getInstance().getShortValueString(mPropId, value);
            // A short string from CCPropertyDataManager selects the bold tick and a label; a null
            // result gives a plain tick with no text.
            boolean drawText = (shortString != null);

            // 目盛り線値表示位置
            position = tempPosition + mSideMargin;

            // Bold ticks start at the edge with no offset; plain ticks are shifted by mLineOffset
            // to centre them.
            if (drawText) {
                width = mBoldLineWidth;
                height = mBoldLineLength;
                offset = 0;
            } else {
                width = mLineWidth;
                height = mLineLength;
                offset = mLineOffset;
            }

            mPaint.setStrokeWidth(width);

            if (mIsScrollHorizontal) {
                // Horizontal ticks grow upward from the bottom edge; vertical ticks grow rightward
                // from the left edge.
                canvas.drawLine(position, canvas.getHeight() - offset,
                        position, canvas.getHeight() - height - offset, mPaint);
            } else {
                canvas.drawLine(offset, position, height + offset, position, mPaint);
            }

            if (drawText) {
                // Horizontal labels may use one gap less the side margin so neighbours do not
                // overlap, with the baseline mTextMarginLine above the top of a bold tick.
                // Vertical labels may use the width right of the tick, and their baseline is moved
                // by half of descent plus ascent (ascent is negative) to centre the text on the
                // tick.
                if (mIsScrollHorizontal) {
                    // テキストのサイズ設定を行う
                    adjustTextSize(shortString, mLineMargin - mTextMarginSide);
                    // 目盛り線値の描画
                    canvas.drawText(shortString, position, canvas.getHeight() - mBoldLineLength - mTextMarginLine, mTextPaint);
                } else {
                    // テキストのサイズ設定を行う
                    adjustTextSize(shortString, canvas.getWidth() - mBoldLineLength - mTextMarginLine - mTextMarginSide);

                    // 目盛り線値のY座標を計算
                    float textYPoint = position - ((mTextPaint.getFontMetrics().descent + mTextPaint.getFontMetrics().ascent) / 2.0f);

                    // 目盛り線値の描画
                    canvas.drawText(shortString, mTextMarginLine + mBoldLineLength, textYPoint, mTextPaint);
                }
            }
        }
    }
}
