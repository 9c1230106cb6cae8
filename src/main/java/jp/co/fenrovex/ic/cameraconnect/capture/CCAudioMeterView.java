/*
 * Draws a two-row, 22-segment audio level meter with channel names, tick marks and scale numbers,
 * and recolours it from camera events. The constructor reads the camera's current channel setup to
 * pick the row labels. layoutMeter then turns the view width into every position and size the
 * drawing uses; it runs from onSizeChanged and again whenever an event-driven label change alters
 * the label column. Camera events replace meterData or the labels and invalidate, and onDraw reads
 * only these shared fields. The view listens for camera events only after setEnabled(true) and
 * stops on detach.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import audio.AudioLevelMapper;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.ConditionMask;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.LiveViewFrame;

/**
 * 音声メータビュークラス
 */
public class CCAudioMeterView extends View implements CameraEventListener2 {
    /** 消灯セグメント、無効時の色 */
    public final int COLOR_GRAY = Color.argb(255, 0x70, 0x70, 0x70);

    /** 目盛り線、高レベル側セグメントの色 */
    public final int COLOR_WHITE = Color.argb(255, 0xff, 0xff, 0xff);
    /** 中レベルのセグメントの色 */
    public final int COLOR_YELLOW = Color.argb(255, 0xfa, 0xff, 0x00);
    /** 低レベルのセグメントの色 */
    public final int COLOR_ORANGE = Color.argb(255, 0xff, 0x96, 0x00);
    /** 末端セグメントの色 */
    public final int COLOR_RED = Color.argb(255, 0xde, 0x50, 0x10);
    /** 基準目盛り線の色 */
    public final int COLOR_GREEN = Color.argb(255, 0x00, 0xff, 0x28);
    /** 目盛り数値の色 */
    public final int COLOR_LIGHT_GRAY = Color.argb(255, 0x96, 0x96, 0x96);
    /** チャンネル名の色 */
    public final int COLOR_WHITE_TEXT = Color.argb(255, 0xff, 0xff, 0xff);
    /** 無効時の文字色 */
    public final int COLOR_DARK_GRAY = Color.argb(255, 0x65, 0x65, 0x65);

    /** 横並びレイアウトで描画する場合はtrue */
    public boolean horizontal = false;
    /** メータのセグメント数 */
    private static final int TOTAL_SEG_COUNT = 22;
    /** 最後のセグメントのインデックス */
    private static final int TOTAL_SEG_COUNT_NUM = TOTAL_SEG_COUNT - 1;

    /** メータの各目盛り間のピッチ */
    public float segmentPitch = 0;
    /** メータの目盛りの幅 */
    public float segmentWidth = 0;
    /** メータのセグメントの高さ */
    public float barHeight = 0;
    /** 目盛り線の高さ */
    public float tickHeight = 0;

    /** 最新の音声レベルデータ */
    public ConditionMask meterData;

    /** セグメントを描画するペイント */
    public final Paint barPaint = new Paint();

    /** 目盛り数値を描画するペイント */
    public final Paint scalePaint = new Paint();

    /** 目盛りの色 */
    public int tickColor;
    /** 基準目盛り線の色 */
    public int okColor;
    /** 消灯セグメントの色 */
    public int offColor;
    /** 高レベル側のセグメントの色 */
    public int highLevelColor;
    /** 中レベルのセグメントの色 */
    public int midLevelColor;
    /** 低レベルのセグメントの色 */
    public int lowLevelColor;
    /** 末端セグメントの色 */
    public int clipColor;

    /** 目盛り数値のX座標配列 */
    public float[] scaleLabelX;
    /** 目盛り線を描画するセグメントのインデックス */
    public int[] tickIndices;
    /** 基準目盛り線を描画するセグメントのインデックス */
    public int[] labelIndices;
    /** 目盛り数値文字配列 */
    public String[] scaleLabels;

    /** チャンネルのタイトル文字を描画するペイント */
    public final Paint channelPaint = new Paint();

    /** 音声モニタースケール開始座標 */
    public float scaleStartX = 0;
    /** 1行目チャンネル名のY座標 */
    public float channelTopY = 0;
    /** 2行目チャンネル名のY座標 */
    public float channelBottomY = 0;
    /** タイトル位置X座標 */
    public float channelLabelX = 0;
    /** 目盛り数値のY座標 */
    public float scaleTextY = 0;
    /** 音声バー表示開始X座標 */
    public float barStartX = 0;
    /** 1ch音声モニターレベルY座標 */
    public float topBarY = 0;
    /** 2ch音声モニターレベルY座標 */
    public float bottomBarY = 0;
    /** 音声モニター目盛り表示開始Y座標 */
    public float tickY = 0;
    /** チャンネル名とメータの間隔 */
    public float labelWidth = 0;

    /** ステレオ(L,R)のラベル表示中はtrue */
    public boolean isStereoLabels = true;
    /** 1行目のチャンネル名 */
    public String leftLabel = "L";
    /** 2行目のチャンネル名 */
    public String rightLabel = "R";
    /** チャンネル名領域の幅の計算に使う文字列 */
    public String channelTitle = "R";

    /** 画面の密度 */
    public final float density;

    /**
     * コンストラクタ
     * @param context アプリケーションのコンテキスト
     * @param attrs レイアウト上で指定する属性値
     */
    public CCAudioMeterView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        //アプリ全領域のPixcel密度取得
        density = getResources().getDisplayMetrics().density;
        // 目盛り数値のペイント設定
        scalePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Text sizes are dp values scaled by density, so at density 2.0 the scale numbers are 28
        // px and the channel names, set below, are 32 px.
        scalePaint.setTextSize(14 * density);
        scalePaint.setAntiAlias(true);
        // チャンネル名のペイント設定
        channelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        channelPaint.setAntiAlias(true);

        // セグメントのペイント設定
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        barPaint.setAntiAlias(true);

        channelPaint.setTextSize(16 * density);

        // The camera is null when none is connected; then the default L/R labels stay and no
        // property is read.
        EOSCamera camera = EOSCore.instance.camera;
        CameraSettings mCameraSettings = CameraSettings.getInstance();
        // isCh4 is fixed here for the view's lifetime: it selects the CH4-width label column and
        // makes onCameraEvent ignore channel-mode changes, while channel-pair changes are always
        // applied.
        isCh4 = mCameraSettings.isCh4Audio();
        if (isCh4) {
            channelTitle = "CH4";
            AsyncResult asyncResultPair = (null != camera) ? camera.audioChannelPairProperty : null;
            if (asyncResultPair != null) {
                if (asyncResultPair.getResult() != null) {
                    // isTweak is false because the view has no width yet; the first layout comes
                    // from onSizeChanged, which already sees these labels.
                    setChannelPair((int)asyncResultPair.getResult(), false);
                }
            }
        } else {
            if (null != camera) {
                AsyncResult asyncResultMode = camera.audioChannelModeProperty;
                if (null != asyncResultMode.getResult()) {
                    setChannelMode((int)asyncResultMode.getResult(), false);
                }
            }
        }

        // The palette follows the enabled state the view has at construction; setEnabled
        // recomputes it later.
        updateColors();
    }

    /**
     * セグメントを1つ描画
     * @param canvas 描画先のキャンバス
     * @param color 色
     * @param segIndex X方向の目盛りindex
     * @param y 描画Y座標
     * @param height 高さ
     */
    public final void drawSegment(Canvas canvas, int color, int segIndex, float y, float height) {
        // Nothing is drawn until layoutMeter has produced a positive pitch and width; pitch is
        // zero before the first layout and negative when the label column is wider than the space
        // available.
        if ((segmentPitch <= 0) ||
            (segmentWidth <= 0) ||
            (height <= 0)) {
            return;
        }
        barPaint.setColor(color);
        // Segments sit on a fixed pitch from barStartX; with pitch 10 and width 7.6, segment 3
        // covers barStartX+30 to barStartX+37.6, leaving a 2.4 px gap before the next one.
        float left = barStartX + (segIndex * segmentPitch);
        float right = left + segmentWidth;
        canvas.drawRect(left, y, right, y + height, barPaint);
    }

    /**
     * 1チャンネル分のセグメントを描画
     * @param canvas 描画先のキャンバス
     * @param y 描画Y座標
     * @param lastMask バー描画のインデックス値
     * @param bar ピークホールドのインデックス値
     */
    public final void drawBarLevels(Canvas canvas, float y, int lastMask, int bar) {
        // Index 0 is the leftmost segment and 21 the rightmost; a segment is lit when idx < 21 -
        // lastMask, or when it is the single peak segment at 21 - bar. Example: lastMask 5 and bar
        // 2 light segments 0 to 15 plus 19, and leave 16 to 18, 20 and 21 off. A bar value of 22
        // points at index -1, so no peak is shown.
        for (int idx = 0; idx < TOTAL_SEG_COUNT; idx++) {
            int pixColor;
            // セグメントの色を決める
            if ((idx >= TOTAL_SEG_COUNT_NUM - lastMask)
                    && (idx != TOTAL_SEG_COUNT_NUM - bar))  {
                pixColor = offColor;
            } else {
                // level runs from 21 at the left to 0 at the right; when meterData.third is 1
                // there are three bands (8 to 21 high, 1 to 7 mid, 0 clip), otherwise four (8 to
                // 21 high, 5 to 7 mid, 1 to 4 low, 0 clip).
                int level = TOTAL_SEG_COUNT_NUM - idx;
                if (meterData == null) {
                    pixColor = offColor;
                } else if (meterData.third == 1) {
                    pixColor = level > 7 ? highLevelColor :
                            level > 0 ? midLevelColor : clipColor;
                } else {
                    pixColor = level > 7 ? highLevelColor :
                            level > 4 ? midLevelColor :
                                    level > 0 ? lowLevelColor : clipColor;
                }
            }
            // Every segment is drawn, the off ones in offColor, so the row keeps its full length
            // at any level.
            drawSegment(canvas, pixColor,
                    idx, y, barHeight);
        }
    }

    /**
     * ラベルテキストのX座標値を計算する
     * @param text   数値の文字列
     * @param index 数値の対応する目盛りインデックス
     * @return X座標値
     */
    public final float centerTextX(String text, int index) {
        // The text is centred on the segment's middle as left + segmentWidth/2 - textWidth/2; with
        // barStartX 100, pitch 10, width 7.6 and a 16 px wide label at index 14 this gives 100 +
        // 140 + 3.8 - 8 = 235.8.
        float width = segmentWidth;
        float left = barStartX + (index * segmentPitch);
        float centerX = width / 2;
        float textWidth = scalePaint.measureText(text) / 2;
        return left + centerX - textWidth;
    }

    /**
     * ch4のチャンネルペアでラベルを設定
     * @param channelPair ch4のチャンネルペア
     */
    public final void setChannelPair (Integer channelPair, boolean isTweak) {
        // channelIndex starts at -1, so the first value is always applied; repeating the current
        // pair returns at once without a relayout.
        if ((null == channelPair) || (channelIndex == channelPair)) {
            return;
        }
        // The index is stored before the switch, so an unmapped value is still remembered and then
        // returns in the default branch with the old labels kept.
        channelIndex = channelPair;
        switch (channelPair) {
            case 0:
            case 1:
            case 2:
            case 3: {
                leftLabel = "CH1";
                rightLabel = "CH2";
                break;
            }
            case 4:
            case 5:
            case 6:
            case 7:
                leftLabel = "CH3";
                rightLabel = "CH4";
                break;
            case 8:
                leftLabel = "CH1";
                rightLabel = "CH3";
                break;
            case 9:
                leftLabel = "CH2";
                rightLabel = "CH4";
                break;
            case 10:
                leftLabel = "1/3";
                rightLabel = "2/4";
                break;
            default:
                return;
        }
        // Only event-driven changes relayout, because the label width moves channelLabelX; the
        // constructor call relies on the later onSizeChanged instead.
        if (isTweak) {
            layoutMeter(getWidth());
            invalidate();
        }
    }

    /**
     * チャンネルの色設定
     */
    public final void updateColors() {
        // When disabled, every segment, tick and text is painted gray so the meter keeps its
        // shape; callers must invalidate to show the change, as setEnabled does.
        if (isEnabled()) {
            tickColor = COLOR_WHITE;
            okColor = COLOR_GREEN;
            offColor = COLOR_GRAY;
            highLevelColor = COLOR_WHITE;
            midLevelColor = COLOR_YELLOW;
            lowLevelColor = COLOR_ORANGE;
            clipColor = COLOR_RED;
            scalePaint.setColor(COLOR_LIGHT_GRAY);
            channelPaint.setColor(COLOR_WHITE_TEXT);
        } else {
            tickColor = COLOR_GRAY;
            okColor = COLOR_GRAY;
            offColor = COLOR_GRAY;
            highLevelColor = COLOR_GRAY;
            midLevelColor = COLOR_GRAY;
            lowLevelColor = COLOR_GRAY;
            clipColor = COLOR_GRAY;
            scalePaint.setColor(COLOR_DARK_GRAY);
            channelPaint.setColor(COLOR_DARK_GRAY);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size in the layout derives from the width, so a change of height alone keeps the
        // current geometry.
        if (w != oldw) {
            layoutMeter(w);
            invalidate();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Channel names are drawn on every frame, with or without meter data.
        canvas.drawText(leftLabel, channelLabelX, channelTopY,
            channelPaint);
        canvas.drawText(rightLabel, channelLabelX, channelBottomY,
            channelPaint);
        // With no data both rows get 22 as mask and peak, which turns every segment off, and the
        // ticks and scale numbers are skipped.
        if (meterData == null) {
            drawBarLevels(canvas, topBarY, TOTAL_SEG_COUNT, TOTAL_SEG_COUNT);
            drawBarLevels(canvas, bottomBarY, TOTAL_SEG_COUNT, TOTAL_SEG_COUNT);
            return;
        }
        // The top row takes mask and second, the bottom row first and value, as the lit-extent and
        // peak inputs of drawBarLevels.
        drawBarLevels(canvas, topBarY, meterData.mask, meterData.second);
        drawBarLevels(canvas, bottomBarY, meterData.first, meterData.value);
        // 目盛り線を描画
        for (int index : tickIndices) {
            drawSegment(canvas, tickColor,
                    index, tickY, tickHeight);
        }
        // Reference ticks are drawn after the normal ticks at the same y, so okColor shows if an
        // index is in both arrays.
        for (int index : labelIndices) {
            drawSegment(canvas, okColor,
                    index, tickY, tickHeight);
        }

        // 目盛り数値は縦並びレイアウトのときのみ描画する
        if (!horizontal && scaleLabelX != null) {
            for (int i = 0; i < scaleLabelX.length; i++) {
                canvas.drawText(scaleLabels[i], scaleLabelX[i], scaleTextY,
                        scalePaint);
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so channelIndex is already -1 and isCh4
     * false when the constructor calls setChannelPair.
     */
    public int channelIndex = -1;
    public boolean isCh4 = false;

    /**
     * チャンネルモード設定、ステレオ(L,R)かそれ以外(1,2)でラベルを変更
     * @param channelMode チャンネルモードのインデックス
     */
    public final void setChannelMode(int channelMode, boolean isTweak) {
        // 変更前のラベル種別を保持
        boolean isStereoLabelsOld = isStereoLabels;

        // AudioLevelMapper.mapChannelMode turns the raw mode into the value tested here; 4 and 5
        // give the numeric labels 1 and 2, any other result gives L and R.
        int channel = AudioLevelMapper.mapChannelMode(channelMode);
        if (4 == channel ||
            5 == channel) {
            isStereoLabels = false;
            leftLabel = "1";
            rightLabel = "2";
        } else {
            isStereoLabels = true;
            leftLabel = "L";
            rightLabel = "R";
        }

        // ラベル種別が変わった場合はレイアウトを更新
        if (isTweak &&
            isStereoLabelsOld != isStereoLabels) {
            layoutMeter(getWidth());
            invalidate();
        }
    }

    /**
     * 目盛り数値の表示位置を更新
     * 各画面サイズによってメータの配置変更時に再度呼び出すこと
     */
    public final void updateScaleLabels() {
        // Returns until both data and layout exist, and once positions are built it does nothing
        // more, which keeps the per-frame call from onCameraEvent cheap. layoutMeter clears
        // scaleLabelX to force a rebuild, so a later change of meterData.third is picked up only
        // at the next layout.
        if ((meterData == null)
                || (segmentPitch == 0)
                || (scaleLabelX != null)){
            return;
        }

        String zeroStr;
        // A third value of 1 selects a four-label scale with plain ticks only at the two ends; any
        // other value selects seven labels with five plain ticks.
        if (meterData.third == 1) {
            zeroStr = "0";
            // These arrays are created while null or sized for the other scale.
            if(tickIndices == null || tickIndices.length != 2) {
                tickIndices = new int[]{0, 21};
            }
            if(labelIndices == null){
                labelIndices = new int[]{14};
            }
            if (scaleLabels == null || scaleLabels.length != 4) {
                scaleLabels = new String[]{"-dB", "40", "12", zeroStr};
            }
            // Label 0 is placed at the left padding, ahead of the channel names, and each other
            // label is centred on its segment, so 12 sits over segment 14 where the reference tick
            // is drawn.
            scaleLabelX = new float[scaleLabels.length];
            scaleLabelX[0] = scaleStartX;
            scaleLabelX[1] = centerTextX(scaleLabels[1], 1);
            scaleLabelX[2] = centerTextX(scaleLabels[2], 14);
            scaleLabelX[3] = centerTextX(scaleLabels[3], 21);
        } else {
            zeroStr = "0";
            if(tickIndices == null || tickIndices.length != 5) {
                tickIndices = new int[]{2, 6, 10, 17, 21};
            }
            if (labelIndices == null) {
                labelIndices = new int[]{14};
            }
            if (scaleLabels == null || scaleLabels.length != 7) {
                scaleLabels = new String[]{"-dB", "40", "30", "20", "12", "6", zeroStr};
            }
            scaleLabelX = new float[scaleLabels.length];
            scaleLabelX[0] = scaleStartX;
            scaleLabelX[1] = centerTextX(scaleLabels[1], 2);
            scaleLabelX[2] = centerTextX(scaleLabels[2], 6);
            scaleLabelX[3] = centerTextX(scaleLabels[3], 10);
            scaleLabelX[4] = centerTextX(scaleLabels[4], 14);
            scaleLabelX[5] = centerTextX(scaleLabels[5], 17);
            scaleLabelX[6] = centerTextX(scaleLabels[6], 21);
        }
    }

    /**
     * ビューのレイアウトを更新
     * @param w 描画先のビューの幅
     */
    public final void layoutMeter(float w) {
        // A width of 0 means the view has not been measured; every field then stays as it was.
        if (w == 0) {
            return;
        }
        final float pitchRatio;
        final float segWidth;
        final float barVHeight;
        final float tickVHeight;
        String channelText = channelTitle;
        // The title string (R, or CH4 in CH4 mode) is measured so that the label column fits the
        // widest expected name.
        float chSetWidth = channelPaint.measureText(channelText);

        // セグメント幅、ピッチ、バー高さ、目盛り線高さの比率
        if (horizontal) {
            // The horizontal layout uses a fixed 16 dp label column and a 4:6 segment-to-pitch
            // ratio; the vertical layout uses the measured title plus an 8 dp gap and 16:21.
            labelWidth = density * 2;
            chSetWidth = density * 16;
            segWidth = 4;
            pitchRatio = 6;
            barVHeight = 3;
            tickVHeight = 2;
        } else {
            labelWidth = density * 8;
            chSetWidth = chSetWidth + labelWidth;
            segWidth = 16;
            pitchRatio = 21;
            barVHeight = 10;
            tickVHeight = 10;
        }

        // All 22 segments share the width left after padding and the label column. Vertical
        // example: w 500, no padding and chSetWidth 40 give pitch 460/22 ≈ 20.91, segmentWidth
        // 16/21 × 20.91 ≈ 15.93, and barHeight and tickHeight 10/16 × 15.93 ≈ 9.96.
        segmentPitch = (w - getPaddingStart() - getPaddingEnd() - chSetWidth) / (TOTAL_SEG_COUNT);
        segmentWidth = segWidth / pitchRatio * segmentPitch;
        barHeight = barVHeight * segmentWidth / segWidth;
        tickHeight = segmentWidth * tickVHeight / segWidth;
        //メーター描画位置
        barStartX = getPaddingStart() + chSetWidth;
        float verticalSpace = density * 4;

        // Both labels start at the same x, so the wider one decides where the column begins; that
        // label then ends labelWidth before the first segment.
        float leftLWidth = channelPaint.measureText(rightLabel);
        float rightLWidth = channelPaint.measureText(leftLabel);
        float labelsWidth = Math.max(leftLWidth, rightLWidth);
        if (horizontal) {
            channelLabelX = getPaddingStart();
            tickY = getPaddingTop();
            // Horizontal rows stack the ticks, top bar and bottom bar with 4 dp gaps and leave
            // scaleTextY unchanged, since no scale numbers are drawn in this layout.
            topBarY = getPaddingTop() + tickHeight + verticalSpace;
            bottomBarY = topBarY + barHeight + verticalSpace;

        } else {
            channelLabelX = barStartX - labelsWidth - labelWidth;
            scaleTextY = getPaddingTop() + scalePaint.getTextSize();
            tickY = scaleTextY + verticalSpace;
            // Vertical rows are spaced in bar heights below the tick line: the top bar starts 2
            // and the bottom bar 6 bar heights down.
            topBarY = tickY + (barHeight * 2);
            bottomBarY = tickY + (barHeight * 6);
        }
        scaleStartX = getPaddingStart();
        // Label baselines sit half a text size below each bar's top edge, which lines the names up
        // with their rows.
        channelTopY = topBarY + channelPaint.getTextSize() / 2;
        channelBottomY = bottomBarY + channelPaint.getTextSize() / 2;
        // Clearing scaleLabelX makes updateScaleLabels recompute the positions for the new
        // geometry instead of returning early.
        scaleLabelX = null;
        updateScaleLabels();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateColors();
        invalidate();
        // The listener is always removed and added back only when enabled, so a disabled meter
        // gets no camera events and stops updating.
        EventBus eventBus = EventBus.instance;
        eventBus.removeListener(this);
        if (enabled) {
            eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        EventBus eventBus = EventBus.instance;
        eventBus.removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 event) {
        switch (event.value) {
            // The frame's exposureInfo becomes the meter data, and updateScaleLabels builds the
            // scale on the first frame after layout.
            case 57: {
                Object data = event.target;
                if (null != data) {
                    LiveViewFrame lv_info = (LiveViewFrame) data;
                    meterData = lv_info.exposureInfo;
                    updateScaleLabels();
                    invalidate();
                }
            }
            break;
            case 38: {
                AsyncResult ar = (AsyncResult) event.target;
                // Channel-mode changes are ignored in CH4 mode, where the labels come from the
                // channel pair; both branches pass isTweak true so a label change triggers a
                // relayout.
                if (ar.kind == 16778351) {
                    if (!isCh4 && null != ar.getResult()) {
                        setChannelMode((int) ar.getResult(), true);
                    }
                } else if (ar.kind == 16778392) {
                    if (null != ar.getResult()) {
                        setChannelPair((Integer)ar.getResult(), true);
                    }
                }
            }
            break;
            case 58: {
                // Clearing the data puts onDraw back into its all-off state without ticks or scale
                // numbers.
                meterData = null;
                invalidate();
            }
            break;

        }
    }
}
