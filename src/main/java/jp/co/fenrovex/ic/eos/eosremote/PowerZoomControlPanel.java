/*
 * Draws a touch strip, flat or wedge-shaped, split into partitionCount equal segments, and turns
 * the touch x into a segment index held in currentValue. Down and move events compute the index,
 * tell the listener and redraw a highlight up to that segment. Up or cancel sets currentValue back
 * to -1. updateColor copies one of three configured palettes into the colors onDraw reads.
 * panelType, direction and blankRate are read in onSizeChanged, so changes to them apply at the
 * next size change.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.EventListener;

public class PowerZoomControlPanel extends View {

    // Listener
    public interface PowerZoomControlListener extends EventListener {
        public void positionIndexChanged(PowerZoomControlPanel sender);

        public void positionChangeStarted(PowerZoomControlPanel sender);

        public void positionChangeEnded(PowerZoomControlPanel sender);
    }

    private PowerZoomControlListener controlEvent = null;

    // Field
    private int mBaseColor;  // 基本の色
    private int mEnphasisColor;  // 強調色
    private int mLineColor;  // ライン色

    /**
     * Corners of the top edge, set in onSizeChanged. mCurrPos is where the highlight ends,
     * computed from the touched index.
     */
    private Point mStartPos;  // 基準位置
    private Point mEndPos;  // 終端位置
    private Point mCurrPos;  // 現在の位置
    private int mWidth;  // 幅
    private int mHeight;  // 高さ

    private Path mBasePath;
    private Paint mBasePaint;
    private Path mEnphasisPath;
    private Paint mEnphasisPaint;

    private boolean mIsTouching;
    /**
     * Set when the panel is disabled during a touch. While set, it blocks touch handling and
     * re-enabling until the finger lifts.
     */
    private boolean mIsWaitTouchRelease;

    /**
     * Configured palette. updateColor copies the set for the current state into mBaseColor,
     * mEnphasisColor and mLineColor.
     */
    private int baseColor;  // 基本の色
    private int lineColor;  // ライン色
    private int touchColor;  // 押下時の色
    private int enphasisColor;  // 押下時の強調色
    private int lineTouchColor;  // 押下時のライン色
    private int disableColor;  // 無効時の色
    private int lineDisableColor;  // 無効時のライン色

    // Property
    public static final int PanelTypeFlat = 1;  // パネルタイプ（平坦型）
    public static final int PanelTypeDown = 2;  // パネルタイプ（降下型）
    public static final int PanelTypeUp = 3;  // パネルタイプ（上昇型）

    public int panelType;

    public static final int DirectionLtoR = 1;  // パネルの向き（左から右）
    public static final int DirectionRtoL = 2;  // パネルの向き（右から左）

    public int direction;

    /**
     * With 0 or less, touches still fire positionChangeStarted but no index is computed, because
     * this value divides the width into segments.
     */
    public int partitionCount;  // 分割数

    /**
     * Fraction of the height by which one end of a Down or Up panel is lowered; 1.0 takes that end
     * to the bottom edge.
     */
    public float blankRate;  // ブランク率

    /**
     * Touched segment index, or -1 when nothing is touched. onDraw draws the highlight only for 0
     * or above.
     */
    public int currentValue;  // 現在値


    // Constructor
    public PowerZoomControlPanel(Context context) {
        super(context);
        initPowerZoomControlPanel(context);
    }

    public PowerZoomControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPowerZoomControlPanel(context);
    }

    public PowerZoomControlPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPowerZoomControlPanel(context);
    }

    // Private Method
    private void initPowerZoomControlPanel(Context context) {
        // 色設定の初期化
        int initColor = Color.argb(0xFF, 0x1A, 0x1A, 0x1A);

        mBaseColor = initColor;
        mEnphasisColor = initColor;
        mLineColor = initColor;

        // その他の初期化
        mStartPos = new Point(0, 0);
        mEndPos = new Point(0, 0);
        mCurrPos = new Point(0, 0);

        mWidth = 0;
        mHeight = 0;

        mBasePath = new Path();
        mBasePaint = new Paint();

        mEnphasisPath = new Path();
        mEnphasisPaint = new Paint();

        mIsTouching = false;
        mIsWaitTouchRelease = false;

        // 色設定の初期化
        baseColor = initColor;
        lineColor = initColor;
        touchColor = initColor;
        enphasisColor = initColor;
        lineTouchColor = initColor;
        disableColor = initColor;
        lineDisableColor = initColor;

        // デフォルト値の設定
        panelType = PanelTypeFlat;
        direction = DirectionLtoR;
        partitionCount = 1;
        blankRate = 1.0f;
        currentValue = -1;
    }

    public void setListener(PowerZoomControlListener listener) {
        controlEvent = listener;
    }

    public boolean enabled(boolean inEnabled) {
        // Disabling mid-touch marks the touch to be waited out. A later enable call then returns
        // false and leaves the panel disabled until ACTION_UP or ACTION_CANCEL clears the mark.
        if (inEnabled == false) {
            if (mIsTouching == true)
                mIsWaitTouchRelease = true;
        } else {
            if (mIsWaitTouchRelease == true) {
                return false;
            }
        }

        // Colors and redraw change only when the state really flips. The return value is the
        // requested state whenever the call is not refused.
        if (this.isEnabled() != inEnabled) {
            setEnabled(inEnabled);

            // 色の設定
            updateColor();

            invalidate();
        }

        return inEnabled;
    }

    /**
     * These setters update the effective colors but do not invalidate, so a change shows at the
     * next redraw.
     */
    public void setNormalColor(int inBase, int inLine) {

        baseColor = inBase;
        lineColor = inLine;

        // 色の設定
        updateColor();
    }

    public void setTouchColor(int inBase, int inEnphasis, int inLine) {
        touchColor = inBase;
        enphasisColor = inEnphasis;
        lineTouchColor = inLine;

        // 色の設定
        updateColor();
    }

    public void setDisableColor(int inBase, int inLine) {

        disableColor = inBase;
        lineDisableColor = inLine;

        // 色の設定
        updateColor();
    }

    // Override
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // イベントの取得
        float x = event.getX();
        float y = event.getY();

        //タッチの情報をそれぞれに応じてキャッチする
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Runs for every down and move event, so positionChangeStarted fires repeatedly
                // during one drag, not only at its start.
                if ((mIsWaitTouchRelease == false) && (this.isEnabled())) {
                    mIsTouching = true;

                    if (controlEvent != null)
                        controlEvent.positionChangeStarted(this);

                    // パネルのコントロール実行
                    if (partitionCount > 0) {
                        actionPanelControl(new Point((int) x, (int) y));
                    }
                } else {
                    // 無効時の色に切り替え
                    updateNormalStatus();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // mIsTouching is cleared before updateNormalStatus so that the normal or disabled
                // palette is chosen, not the touch one.
                mIsTouching = false;

                // A panel disabled while idle just resets. A touch that was allowed, or one waited
                // out after disabling, also clears the wait mark and reports positionChangeEnded.
                if ((mIsWaitTouchRelease == false) && (this.isEnabled() == false)) {
                    // 無効時の色に切り替え
                    updateNormalStatus();
                } else {
                    mIsWaitTouchRelease = false;

                    if (controlEvent != null)
                        controlEvent.positionChangeEnded(this);

                    // 通常時の色に切り替え
                    updateNormalStatus();
                }

                break;
        }
        // Always true, so the view keeps receiving the rest of the gesture even while disabled.
        return true;
    }

    /**
     * Reads the laid-out size and puts every point on the top edge, then lowers one end for the
     * Down or Up types. Flat keeps start (0,0) and end (width,0) left to right, mirrored right to
     * left.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // 幅を取得
        mWidth = getWidth();

        // 高さを取得
        mHeight = getHeight();

        // 各点の設定(0, 0)基準
        mCurrPos.set(0, 0);

        mStartPos.set(0, 0);
        mEndPos.set(mWidth, 0);

        // 色の設定
        updateColor();

        // 実際の座標を設定
        if (direction == DirectionLtoR) {
            switch (panelType) {
                case PanelTypeDown:
                    // 終端側を降下
                    mStartPos.set(0, 0);
                    // blankRate scales the drop: height 100 and rate 0.5 put the end at y 50.
                    mEndPos.set(mWidth, (int) (mHeight * blankRate));
                    break;
                case PanelTypeUp:
                    // 終端側を上昇
                    mStartPos.set(0, (int) (mHeight * blankRate));
                    mEndPos.set(mWidth, 0);
                    break;
                default:
                    break;
            }
        } else {
            switch (panelType) {
                case PanelTypeDown:
                    // 終端側を降下
                    mStartPos.set(mWidth, 0);
                    mEndPos.set(0, (int) (mHeight * blankRate));
                    break;
                case PanelTypeUp:
                    // 終端側を上昇
                    mStartPos.set(mWidth, (int) (mHeight * blankRate));
                    mEndPos.set(0, 0);
                    break;
                default:
                    mStartPos.set(mWidth, 0);
                    mEndPos.set(0, 0);
                    break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 基本となる描画
        mBasePath.reset();

        // The outline runs from start along the top edge to end, then down to the bottom and back.
        // The fill therefore covers the strip below the sloped edge.
        mBasePath.moveTo(mStartPos.x, mStartPos.y);
        mBasePath.lineTo(mEndPos.x, mEndPos.y);
        mBasePath.lineTo(mEndPos.x, mHeight);
        mBasePath.lineTo(mStartPos.x, mHeight);

        mBasePath.close();

        mBasePaint.setAntiAlias(true);
        mBasePaint.setColor(mBaseColor);
        mBasePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        canvas.drawPath(mBasePath, mBasePaint);

        // The highlight uses the same shape but stops at mCurrPos, covering the segments from the
        // start edge through the touched one.
        if (currentValue >= 0) {
            // 現在値を描画
            mEnphasisPath.reset();

            mEnphasisPath.moveTo(mStartPos.x, mStartPos.y);
            mEnphasisPath.lineTo(mCurrPos.x, mCurrPos.y);
            mEnphasisPath.lineTo(mCurrPos.x, mHeight);
            mEnphasisPath.lineTo(mStartPos.x, mHeight);

            mEnphasisPath.close();

            mEnphasisPaint.setAntiAlias(true);
            mEnphasisPaint.setColor(mEnphasisColor);
            mEnphasisPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            canvas.drawPath(mEnphasisPath, mEnphasisPaint);
        }

        // ラインの描画
        mBasePaint.reset();

        // The fill Paint is reused for the outline, so after its reset it needs antialiasing, the
        // line color and stroke style again. onDraw sets the fill settings afresh on each pass.
        mBasePaint.setAntiAlias(true);
        mBasePaint.setColor(mLineColor);
        mBasePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mBasePath, mBasePaint);
    }

    // Private Method
    private void actionPanelControl(Point position) {
        // ポジションから、現在の番号を求める
        int index = getPositionIndex(position);

        int old = currentValue;

        // 現在の番号を設定
        currentValue = index;

        // The listener hears every touch sample, even when the index is unchanged. The repaint and
        // position update run only on a change.
        if (controlEvent != null)
            controlEvent.positionIndexChanged(this);

        // updateColor here is what first switches to the touch palette, since mIsTouching was set
        // just before this call.
        if (index != old) {
            // 色を更新
            updateColor();

            // 現在のポジションを求める
            mCurrPos = getIndexPosition(currentValue);

            invalidate();
        }
    }

    private int getPositionIndex(Point position) {
        // 基本パスの算出
        float size = 0;
        float width = mWidth;
        float part = width / partitionCount;
        int index = 0;

        // Walks segment edges until one passes x: with width 300 and count 3, x 150 stops at edge
        // 200 with index 1. The index is capped at count - 1, so x past the right side gives the
        // last segment and negative x gives 0. A width of 0 skips the loop.
        while (size < width) {
            // タッチ位置のインデックス算出
            size += part;

            if (position.x < size)
                break;

            if (index < (partitionCount - 1))
                index++;
        }

        // 向きの修正
        if (direction == DirectionRtoL) {
            // Mirrors the index so that segment 0 is at the right: with count 3, 0 becomes 2 and 1
            // stays 1.
            index = partitionCount - (index + 1);
        }

        return index;
    }

    private Point getIndexPosition(int index) {
        // 現在の番号を描画
        float width = mWidth;
        float height = mHeight;
        float part = width / partitionCount;

        float xPos;
        float yPos = 0;

        if (direction == DirectionLtoR) {
            // x is the far edge of the segment: width 300, count 3 and index 0 give 100. The last
            // index is pinned to the exact edge so float rounding cannot leave a gap.
            xPos = (index + 1) * part;

            if ((index + 1) == partitionCount)
                xPos = width;
        } else {
            // Right to left counts from the right edge: index 0 gives 200, and the last index is
            // pinned to 0.
            xPos = width - ((index + 1) * part);

            if ((index + 1) == partitionCount)
                xPos = 0;
        }


        if (panelType != PanelTypeFlat) {
            // tan(atan2(a, b)) is a / b, so y = (width - x) * height * blankRate / width for Up left
            // to right or Down right to left, else x * height * blankRate / width. Width 300,
            // height 100, rate 0.5 and x 100 give 33 for Up left to right.
            double angle = Math.atan2(height * blankRate, width);

            if ((direction == DirectionLtoR) == (panelType == PanelTypeUp)) {
                yPos = (int) ((width - xPos) * Math.tan(angle));
            } else {
                yPos = (int) (xPos * Math.tan(angle));
            }
        }

        // 現在値ポジションを設定
        return new Point((int) xPos, (int) yPos);
    }

    /**
     * Disabled takes priority over touching. When not touching, the emphasis color equals the base
     * color, so any highlight blends into the strip.
     */
    private void updateColor() {
        // 色の設定
        if (isEnabled()) {
            if (mIsTouching) {
                mBaseColor = touchColor;
                mEnphasisColor = enphasisColor;
                mLineColor = lineTouchColor;
            } else {
                mBaseColor = baseColor;
                mEnphasisColor = baseColor;
                mLineColor = lineColor;
            }
        } else {
            mBaseColor = disableColor;
            mEnphasisColor = disableColor;
            mLineColor = lineDisableColor;
        }
    }

    private void updateNormalStatus() {
        // 通常時の表示
        currentValue = -1;
        updateColor();
        invalidate();
    }
}
