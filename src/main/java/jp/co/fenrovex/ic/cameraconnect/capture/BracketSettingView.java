/*
 * Draws a bracket scale of tick marks, labels and highlighted positions, and steps a selected
 * value with left and right buttons. Its fields are public and are filled in by the creating code,
 * which must set the lists, paints, buttons and values before layout or drawing. onSizeChanged
 * lays ticks out along the long side through buildTicks. setSelectedValue enables the end buttons
 * and recomputes which ticks are highlighted, and onDraw paints them, rotated when vertical. Each
 * new selected value goes on to the FlashSettingView listener through sendValue.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.AsyncResult;

import java.util.ArrayList;

import app.util.EventCodeMapper;

public final class BracketSettingView extends ConstraintLayout implements CaptureOperation
{
    public static final int ACCENT_COLOR = Color.rgb(0xFF, 0x78, 0x00);

    public CaptureParam captureSet;
    public boolean horizontal;
    public FlashSettingView captureSetStateListener;

    public View leftButton;
    public View rightButton;

    public int selectedValue;
    public int[] values;

    public Paint linePaint;
    /**
     * Tick positions in pixels with index 0 at the start of the scale; the centre tick sits at
     * index divisions * 3.
     */
    public ArrayList tickPositions;
    /**
     * Keyed by tick index; a tick with an entry is drawn long and gets its text.
     */
    public SparseArray labels; // 目盛り位置ごとのテキスト
    /**
     * Tick indexes drawn in the accent colour: the centre plus a pair symmetric around it.
     */
    public ArrayList highlightedTicks;
    public TextPaint textPaint;
    public float lineTop; // 目盛り開始位置
    public float labelY; // 目盛りテキスト描画位置
    public float maxTextWidth; // 目盛りのテキスト幅の上限

    /**
     * Base value for the labels; the creating code reads it only when it builds them.
     */
    public Integer minValue;
    /**
     * Ticks per whole step; null means buildTicks builds nothing and setSelectedValue highlights
     * nothing.
     */
    public Integer divisions;

    public BracketSettingView(Context context)
    {
        super(context);
    }

    @Override
    public final void refresh()
    {
        // Re-reads the camera's current value for this property and applies it; nothing happens
        // while no camera is connected or the value is missing.
        final EOSCamera camera = EOSCore.instance.camera;
        if ((camera == null) || !camera.connected) {
            return;
        }

        AsyncResult result = camera.getPropertyItem(captureSet.getPropertyCode());
        if (result != null) {
            if (result.getResult() != null) {
                setSelectedValue((Integer)result.getResult());
            }
        }
    }

    @Override
    public final boolean getIsOperating()
    {
        // Counts as operating while either step button is held down.
        return leftButton.isPressed() || rightButton.isPressed();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        boolean isHorizontal = horizontal;
        super.onDraw(canvas);

        // Nothing to draw until buildTicks has produced positions.
        if (tickPositions.isEmpty()) {
            return;
        }

        // In vertical mode drawing x maps to the screen's vertical axis, running upward from the
        // bottom edge, and drawing y runs across the width, so positions built from the height are
        // reused unchanged; save and restore bracket this.
        if (!isHorizontal) {
            canvas.save();
            canvas.rotate(-90, 0, 0);
            canvas.translate(-canvas.getHeight(), 0);
        }

        for (int i = 0; i < tickPositions.size(); i++) {
            String label = (String)labels.get(i);
            int color;
            int lineHeightDp;
            // Highlighting wins over labelling: a highlighted tick is accent-coloured even when it
            // also has a label.
            boolean isHighlighted = highlightedTicks.contains(i);

            if (isHighlighted) {
                color = ACCENT_COLOR;
                lineHeightDp = 26; // 強調目盛りは長い
            }
            else if (label != null) {
                color = Color.WHITE;
                lineHeightDp = 26; // 大目盛りは長い
            }
            else {
                color = Color.WHITE;
                lineHeightDp = 18; // 小目盛りは短い
            }

            float lineHeight = dpToPx(lineHeightDp);
            // Chosen by testing for the 18dp height, so a short tick spans lineTop+4dp to
            // lineTop+22dp while long ticks span lineTop to lineTop+26dp; changing the short
            // height alone would drop this offset.
            float lineOffset = (lineHeightDp == 18) ? dpToPx(4) : 0; // 小目盛りは少し下げる

            linePaint.setColor(color);

            float linePos = (Integer)tickPositions.get(i);
            canvas.drawLine(linePos, lineOffset + lineTop, linePos, lineOffset + lineTop + lineHeight, linePaint);

            if (label != null && !label.isEmpty()) {
                float textY = labelY;
                float textSize = dpToPx(14); // 大目盛りテキストサイズ
                textPaint.setTextSize(textSize);

                // 幅の上限を超えたら文字を縮小
                float textWidth = textPaint.measureText(label);
                // Shrinks the text 1px at a time until it fits maxTextWidth; the 1px floor ends
                // the loop for labels that never fit. The label is then centred on its tick.
                while (textWidth > maxTextWidth && textSize > 1f) {
                    textSize -= 1f;
                    textPaint.setTextSize(textSize);
                    textWidth = textPaint.measureText(label);
                }

                canvas.drawText(label, linePos - (textWidth / 2), textY, textPaint);
            }
        }

        if (!isHorizontal) {
            canvas.restore();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Ticks run along the long axis, the width when horizontal and the height when vertical,
        // with lineTop measured on the other axis; with 29dp, a long tick ends 3dp before the
        // edge.
        if (horizontal) {
            lineTop = h - dpToPx(29); // 目盛り開始位置
            labelY = lineTop - dpToPx(5); // 目盛りテキスト描画位置
            buildTicks(w);
        }
        else {
            lineTop = w - dpToPx(29); // 目盛り開始位置
            labelY = lineTop - dpToPx(5); // 目盛りテキスト描画位置
            buildTicks(h);
        }
    }

    public final float dpToPx(float dp) {
        // Example: at density 2, 11dp becomes 22px.
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    public final void setIsSyncCameraIfOperated(boolean operating){

    }

    @Override
    public final void setCaptureSetStateListener( CaptureSetStateListener listener ){
        // The cast means only a FlashSettingView can be passed here.
        captureSetStateListener = (FlashSettingView) listener;
    }

    @Override
    public final void setDispItemListener(DispItemListener listener){

    }

    public final void setSelectedValue(int value) {
        // The value is stored first, then -1 or an unchanged value stops here, so neither one
        // re-enables buttons, re-highlights or notifies the listener.
        int prevValue = this.selectedValue;
        this.selectedValue = value;
        if (this.selectedValue == -1 || prevValue == this.selectedValue) {
            return;
        }

        // 両端の値の場合は両端の各ボタンのクリックを無効化する
        boolean isLeftBtnEnable = false;
        boolean isRightBtnEnable = false;
        // A button is disabled when the value equals its end of values; with fewer than two values
        // both stay disabled.
        if (selectedValue != -1 && values.length > 1) {
            isLeftBtnEnable = value != values[0];
            isRightBtnEnable = value != values[values.length - 1];
        }
        leftButton.setEnabled(isLeftBtnEnable);
        rightButton.setEnabled(isRightBtnEnable);

        // 選択値に応じた目盛りの強調表示
        highlightedTicks.clear();
        if (selectedValue != -1 && divisions != null) {
            // 中央の目盛り
            int center = (divisions * 3);
            highlightedTicks.add(center);
            int tempCompensation = selectedValue;

            // 8で割った余りで端数の種類を判定
            int diff = tempCompensation % 8;
            int subVariableIndex;
            int subConstIndex;
            if (diff == 0) {
                subVariableIndex = 1;
            }
            else if (diff == 3) {
                subVariableIndex = 2;
            }
            else if (diff == 5) {
                subVariableIndex = 3;
            }
            else {
                subVariableIndex = 4;
            }

            // 整数段の部分（128以上は負の値）
            subConstIndex = tempCompensation - (tempCompensation % 8);
            if (subConstIndex < 128) {
                subConstIndex /= 8;
            }
            else {
                subConstIndex = -(256 - subConstIndex) / 8;
            }

            // 端数の分だけ目盛り位置をずらす
            int circleOffset = 0;
            int subScaledConst = divisions.intValue() * subConstIndex;
                // The offset follows whatever EventCodeMapper.ordinalOf returns for the index: 1
                // and 3 add one tick, 2 adds two, anything else adds none.
                switch (EventCodeMapper.ordinalOf(subVariableIndex)) {
                case 1:
                    circleOffset = 1;
                    break;
                case 2:
                    circleOffset = 2;
                    break;
                case 3:
                    circleOffset = 1;
                    break;
                }
            subScaledConst += circleOffset;

            // 中央から左右対称の位置を強調
            if (subScaledConst != 0) {
                highlightedTicks.add(center - subScaledConst);
                highlightedTicks.add(center + subScaledConst);
            }

            invalidate();
        }

        // Reached for each new value other than -1, even when divisions is null.
        if (captureSetStateListener != null) {
            captureSetStateListener.sendValue(selectedValue);
        }
    }

    /**
     * Builds 6 * divisions + 1 positions centred on the given length, so each group of divisions
     * ticks spans 33dp. Example: divisions 3 gives 11dp spacing and positions from centre -99dp to
     * +99dp. Casting to int drops the fractional part of each position.
     */
    public final void buildTicks(int viewSpecSize) {
        tickPositions.clear();
        if (divisions == null) {
            return;
        }
        int viewCenter = viewSpecSize / 2;
        float unitSpacing = 3.0f * dpToPx(11.0f) / this.divisions;

        // 左側
        for (int i = -3 * this.divisions; i < 0; i++) {
            float tickPos = (i * unitSpacing) + viewCenter;
            tickPositions.add((int) tickPos);
        }
        // ゼロ目盛り
        tickPositions.add(viewCenter);
        // 右側
        for (int i = 1; i <= 3 * this.divisions; i++) {
            float tickPos = (i * unitSpacing) + viewCenter;
            tickPositions.add((int) tickPos);
        }

        // 再描画
        invalidate();
    }
}
