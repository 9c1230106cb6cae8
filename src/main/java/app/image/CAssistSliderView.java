/*
 * Builds a labeled slider for one camera adjustment: setProperty looks up the matching setting on
 * the connected camera, loads its allowed values into the seek bar, and picks the track image and
 * end labels before invalidating. onDraw paints an optional background band under the child views,
 * one dot per seek-bar step with a larger dot at the default index, and the per-property track
 * image. Dot sizes and colors live in fields that the setScale* setters convert from dp. Those
 * setters do not redraw, so their effect shows on the next invalidate, such as the one setProperty
 * triggers.
 */
package app.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.util.ArrayList;

import app.libversion.MultiHelper;

import app.touch.ArrowTouchListener;

import app.seekbar.ModeSeekBarListener;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;
import jp.co.fenrovex.ic.cameraconnect.common.SparseCountArray;


public final class CAssistSliderView extends ConstraintLayout {

    /**
     * Maps each supported property code to its track image resource, and several codes share one
     * image. It is filled once in the constructor and read by setProperty.
     */
    public final SparseCountArray drawableMap;
    /**
     * Raw camera values in seek-bar order, so progress i stands for values[i]. Replaced on each
     * setProperty that gets a non-null value list.
     */
    public int[] values;
    /**
     * Property code last passed to setProperty. It also decides which raw value counts as the
     * default.
     */
    public int property;
    public final SeekBar seekBar;
    public final TextView leftText;
    public final TextView rightText;
    public final TextView centerText;
    /**
     * Semi-transparent black used for the ring around each dot.
     */
    public final int borderColor;
    /**
     * Intrinsic width of the seek bar's thumb in pixels. onDraw uses it to put dots under thumb
     * centers, so it must be refreshed whenever the thumb changes.
     */
    public int thumbWidth;
    /**
     * Track image for the current property, drawn by onDraw behind the seek bar. Stays null until
     * a property with a mapped image is set.
     */
    public Drawable thumbDrawable;
    /**
     * When true, onDraw skips the background band so whatever lies behind the view shows through.
     */
    public boolean transparentMode;
    public int backgroundColor;
    /**
     * Seek-bar index whose dot is drawn with dotRadiusLarge instead of dotRadius.
     */
    public int defaultIndex;
    /**
     * Height in pixels of the band at the bottom of the view. Dots are placed relative to its top
     * edge.
     */
    public final float trackHeight;
    public float dotRadius;
    public float dotRadiusLarge;
    public float dotBorderWidth;
    public float dotTopMargin;
    /**
     * Fill color of the dots; -1 as an ARGB int is opaque white.
     */
    public int dotFillColor;
    /**
     * One Paint is reused for the band, dots and rings. Each draw sets style and color first,
     * because the previous draw leaves them changed.
     */
    public final Paint dotPaint;
    public CAssistListener valueListener;

    /** コンストラクタ */
    public CAssistSliderView(Context context, int i) {
        super(context, null, 0);
        this.borderColor = Color.argb(188, 0, 0, 0);
        // These are the same codes setProperty handles. A code missing from this map gets no new
        // track image, and any earlier one stays in place.
        SparseCountArray drawables = new SparseCountArray();
        drawables.put(16778129, R.drawable.image_cassist_slider_brightness);
        drawables.put(16778130, R.drawable.image_cassist_slider_contrast);
        drawables.put(16778131, R.drawable.image_cassist_slider_saturation);
        drawables.put(16778132, R.drawable.image_cassist_slider_color_ba);
        drawables.put(16778133, R.drawable.image_cassist_slider_color_mg);
        drawables.put(16777736, R.drawable.image_cassist_slider_color_ba);
        drawables.put(16777737, R.drawable.image_cassist_slider_color_mg);
        drawables.put(1155, R.drawable.image_cassist_slider_brightness);
        drawables.put(1031, R.drawable.image_cassist_slider_brightness);
        drawables.put(16778473, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778474, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778475, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778476, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778477, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778478, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778479, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778480, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778481, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778482, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778483, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778484, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778485, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778486, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778487, R.drawable.image_cassist_slider_color_filter_rate);
        drawables.put(16778488, R.drawable.image_cassist_slider_color_filter_rate);
        this.drawableMap = drawables;
        this.thumbDrawable = null;
        this.transparentMode = false;
        this.backgroundColor = 0;
        // Sizes are converted from dp once here; the setters below can replace them later.
        this.trackHeight = MultiHelper.dpToPx(getContext(), 52.0f);
        this.dotRadius = MultiHelper.dpToPx(getContext(), 2.0f);
        this.dotRadiusLarge = MultiHelper.dpToPx(getContext(), 2.5f);
        this.dotBorderWidth = MultiHelper.dpToPx(getContext(), 1.0f);
        this.dotTopMargin = MultiHelper.dpToPx(getContext(), 8.0f);
        this.dotFillColor = -1;
        this.dotPaint = new Paint();

        // ViewGroups skip onDraw by default. Without this the band, dots and track image would
        // never paint.
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.image_cassist_slider_view, this);

        // 各Viewを取得
        leftText = findViewById(R.id.image_cassist_slider_text_left);
        rightText = findViewById(R.id.image_cassist_slider_text_right);
        centerText = findViewById(R.id.image_cassist_slider_text_center);
        seekBar = findViewById(R.id.image_cassist_slider_seekbar);

        setOnTouchListener(new ArrowTouchListener(6));
        seekBar.setOnSeekBarChangeListener(new ModeSeekBarListener(this, 3));
        dotPaint.setAntiAlias(true);
        // The band color comes from resources and overwrites the 0 assigned above.
        this.backgroundColor = ContextCompat.getColor(context, R.color.image_cassist_child_setting_background);
        // Measured here because onDraw needs it before any custom thumb is set; setThumbImage
        // repeats this.
        this.thumbWidth = seekBar.getThumb().getIntrinsicWidth();
    }

    /** {@inheritDoc} */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!transparentMode) {
            dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            dotPaint.setColor(backgroundColor);

            // The band covers the bottom trackHeight pixels across the full width.
            canvas.drawRect(0.0F, getHeight() - trackHeight, getWidth(), getHeight(), dotPaint);
        }
        if (seekBar != null) {

            // Usable travel of the thumb center is the inner width minus the thumb, plus twice the
            // thumb offset. Example: width 300, paddings 10 each, thumb 20 and offset 10 give 280
            // - 20 + 20 = 280 px.
            int width = ((seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) - thumbWidth) + (seekBar.getThumbOffset() * 2);
            // Distance between neighboring dots; with max 4 the example step is 70 px.
            float step = ((float) width) / seekBar.getMax();
            // X of the first dot, matching the thumb center at progress 0: left edge, plus padding
            // minus offset, plus half the thumb. In the example that is left + 0 + 10, so dots
            // fall at left+10, +80, +150, +220 and +290.
            float startX = ((float) (seekBar.getLeft() + (seekBar.getPaddingLeft() - seekBar.getThumbOffset()))) + (((float) thumbWidth) / 2.0f);
            // Dots sit dotTopMargin below the top of the band, pushed down by the small radius,
            // and the large dot shares the same center.
            float dotY = (getHeight() - trackHeight) + dotRadius + dotTopMargin;
            float radius = dotRadius;
            float radiusLarge = dotRadiusLarge;

            dotPaint.setStrokeWidth(dotBorderWidth);

            // The bound is inclusive, so there is one dot per position, max + 1 in all.
            for (int i = 0; i <= seekBar.getMax(); i++) {
                float currentRadius = i == defaultIndex ? radiusLarge : radius;
                dotPaint.setStyle(Paint.Style.FILL);
                dotPaint.setColor(dotFillColor);

                float x = (startX + (i * step));
                canvas.drawCircle(x, dotY, currentRadius, dotPaint);
                // A second stroke pass draws the ring; a zero border width skips it.
                if (dotBorderWidth > 0.0f) {
                    dotPaint.setStyle(Paint.Style.STROKE);
                    dotPaint.setColor(borderColor);

                    canvas.drawCircle(x, dotY, currentRadius, dotPaint);
                }
            }
            // onDraw runs before the children are drawn, so the seek bar and its thumb appear on
            // top of this image and the dots.
            Drawable drawable = this.thumbDrawable;
            if (drawable != null) {
                // The bounds span the seek bar's inner width and a strip getMinimumHeight pixels
                // tall, centered vertically on it. For a bar 40 px tall with minimum height 8, the
                // strip runs from top+16 to top+24.
                drawable.setBounds(seekBar.getLeft() + seekBar.getPaddingLeft(), (int) (((double) seekBar.getTop()) + (((double) (seekBar.getHeight() - seekBar.getMinimumHeight())) / 2.0d)), seekBar.getRight() - seekBar.getPaddingRight(), (int) (((double) seekBar.getTop()) + (((double) (seekBar.getHeight() + seekBar.getMinimumHeight())) / 2.0d)));
                this.thumbDrawable.draw(canvas);
            }
        }
    }

    /** 拡張アシスト値変更リスナー設定 */
    public final void setCAssistSetValueListener(CAssistListener cAssistListener) {
        // Only one listener is kept, and a later call replaces it.
        this.valueListener = cAssistListener;
    }

    /** テキスト非表示設定 true:非表示 */
    public final void setNoTextMode(boolean isNoTextMode) {
        // GONE rather than INVISIBLE, so hidden labels stop taking layout space.
        int visibility = isNoTextMode ? View.GONE : View.VISIBLE;
        leftText.setVisibility(visibility);
        rightText.setVisibility(visibility);
        centerText.setVisibility(visibility);
    }

    /** 項目設定 */
    public final void setProperty(int property) {
        int progress;
        AsyncResult asyncResult = null;

        // Stored before the lookup so the default-index check below sees the new code even when no
        // camera is connected.
        this.property = property;
        EOSCamera camera = EOSCore.instance.camera;
        // Without a connected camera, asyncResult stays null and the slider is disabled below.
        if (camera != null && camera.connected) {

            switch (property) {
                case 1031:
                    asyncResult = camera.exposureCompProperty;
                    break;
                case 1155:
                    asyncResult = camera.brightnessLevelProperty;
                    break;

                case 16778129:
                    asyncResult = camera.assistBrightness;
                    break;
                case 16778130:
                    asyncResult = camera.assistContrast;
                    break;
                case 16778131:
                    asyncResult = camera.assistSaturation;
                    break;
                case 16778132:
                    asyncResult = camera.assistColorBlueAmber;
                    break;
                case 16778133:
                    asyncResult = camera.assistColorMagentaGreen;
                    break;
                case 16777736:
                    asyncResult = camera.colorBlueAmber;
                    break;
                case 16777737:
                    asyncResult = camera.colorMagentaGreen;
                    break;

                case 16778473:
                    asyncResult = camera.colorFilterRate1;
                    break;
                case 16778474:
                    asyncResult = camera.colorFilterRate2;
                    break;
                case 16778475:
                    asyncResult = camera.colorFilterRate3;
                    break;
                case 16778476:
                    asyncResult = camera.colorFilterRate4;
                    break;
                case 16778477:
                    asyncResult = camera.colorFilterRate5;
                    break;
                case 16778478:
                    asyncResult = camera.colorFilterRate6;
                    break;
                case 16778479:
                    asyncResult = camera.colorFilterRate7;
                    break;
                case 16778480:
                    asyncResult = camera.colorFilterRate8;
                    break;
                case 16778481:
                    asyncResult = camera.colorFilterRate9;
                    break;
                case 16778482:
                    asyncResult = camera.colorFilterRate10;
                    break;
                case 16778483:
                    asyncResult = camera.colorFilterRate11;
                    break;
                case 16778484:
                    asyncResult = camera.colorFilterRate12;
                    break;
                case 16778485:
                    asyncResult = camera.colorFilterRate13;
                    break;
                case 16778486:
                    asyncResult = camera.colorFilterRate14;
                    break;
                case 16778487:
                    asyncResult = camera.colorFilterRate15;
                    break;
                case 16778488:
                    asyncResult = camera.colorFilterRate16;
                    break;

                // Unlisted codes also leave asyncResult null.
                default:
                    break;
            }
        }

        // An empty item list also disables the slider; the previous values, max and progress are
        // left as they were.
        if (asyncResult == null || asyncResult.getItemCount() == 0) {
            this.seekBar.setEnabled(false);
        } else {
            // The current setting must be an Integer; any other result type would throw here.
            int currentValue = (Integer) asyncResult.getResult();
            CaptureDisplayMapper.INSTANCE.getClass();
            ArrayList<Integer> values = CaptureDisplayMapper.getAvailableValues(asyncResult);
            // A null list leaves the seek bar's range and enabled state untouched.
            if (values != null) {
                // If the current value is not in the list, the thumb starts at index 0.
                progress = 0;
                this.values = new int[values.size()];
                for (int i = 0; i < values.size(); i++) {
                    int intValue = values.get(i);
                    this.values[i] = intValue;
                    if (currentValue == intValue) {
                        progress = i;
                    }
                    // The default dot marks value 4 for code 1155 and value 0 for every other
                    // code, and if no entry matches, defaultIndex keeps its previous value.
                    // Example: values -3..3 give max 6 and defaultIndex 3.
                    if (this.property == 1155 ? intValue == 4 : intValue == 0) {
                        this.defaultIndex = i;
                    }
                }
                // Max is the last index, so progress maps one-to-one onto values.
                this.seekBar.setMax(values.size() - 1);
                this.seekBar.setProgress(progress);
                this.seekBar.setEnabled(true);
            }
        }
        if (this.seekBar != null) {
            // A zero id means no image is mapped, and the earlier thumbDrawable is then kept.
            int drawableId = this.drawableMap.get(property);
            if (drawableId != 0) {
                thumbDrawable = getResources().getDrawable(drawableId);
            }
        }
        // Codes without a case in these switches, such as the sixteen colorFilterRate ones, leave
        // both labels as they were.
        int leftTextId = 0;

        switch (property) {
            case 1031:
            case 1155:
            case 16778129:
                leftTextId = R.string.str_image_cassist_brightness_darker;
                break;

            case 16778130:
                leftTextId = R.string.str_image_cassist_contrast_low;
                break;

            case 16778131:
                leftTextId = R.string.str_image_cassist_saturation_neutral;
                break;

            case 16778132:
            case 16777736:
                leftTextId = R.string.str_image_cassist_color_1_blue;
                break;

            case 16778133:
            case 16777737:
                leftTextId = R.string.str_image_cassist_color_2_magenta;
                break;
        }

        int rightTextId = 0;

        switch (property) {
            case 1031:
            case 1155:
            case 16778129:
                rightTextId = R.string.str_image_cassist_brightness_brighter;
                break;

            case 16778130:
                rightTextId = R.string.str_image_cassist_contrast_high;
                break;

            case 16778131:
                rightTextId = R.string.str_image_cassist_saturation_vivid;
                break;

            case 16778132:
            case 16777736:
                rightTextId = R.string.str_image_cassist_color_1_amber;
                break;

            case 16778133:
            case 16777737:
                rightTextId = R.string.str_image_cassist_color_2_green;
                break;
        }

        if (leftTextId != 0) {
            this.leftText.setText(leftTextId);
        }
        if (rightTextId != 0) {
            this.rightText.setText(rightTextId);
        }
        // Redraws the dots and track image for the new range and default index.
        invalidate();
    }

    /** ドット太さ指定 dp */
    public final void setScaleDotBorderWidthDp(float f) {
        // Zero or a negative width turns the dot ring off in onDraw.
        if (f > 0.0f) {
            dotBorderWidth = MultiHelper.dpToPx(getContext(), f);
        } else {
            dotBorderWidth = 0.0f;
        }
    }

    /** ドット色指定 */
    public final void setScaleDotFillColor(int color) {
        // None of the dot setters invalidate, so call them before setProperty or invalidate
        // afterward.
        dotFillColor = color;
    }

    /** ドット半径指定 dp */
    public final void setScaleDotRadiusDp(float dp) {
        dotRadius = MultiHelper.dpToPx(getContext(), dp);
    }

    /** ドット半径指定(大) dp */
    public final void setScaleDotRadiusLargeDp(float dp) {
        dotRadiusLarge = MultiHelper.dpToPx(getContext(), dp);
    }

    /** ドットの上マージン指定 dp */
    public final void setScaleDotTopMarginDp_toBase(int dp) {
        // Takes an int dp, unlike the other dot setters.
        dotTopMargin = MultiHelper.dpToPx(getContext(), dp);
    }

    /** バーの縦幅指定 */
    public final void setSeekbarBackgroundHeightDp(float heightDp) {
        if (seekBar != null) {
            // The same pixel height becomes the bar's max height and the minimum height that
            // onDraw uses for the track image strip.
            int dp = (int) MultiHelper.dpToPx(getContext(), heightDp);
            seekBar.setMaxHeight(dp);
            seekBar.setMinimumHeight(dp);
        }
    }

    /** サムの画像指定 */
    public final void setThumbImage(int resId) {
        if (seekBar != null) {
            AbsSeekBar absSeekBar = seekBar;
            Drawable thumb = ContextCompat.getDrawable(getContext(), resId);

            absSeekBar.setThumb(thumb);
            // Refreshes the cached width so dot positions follow the new thumb.
            this.thumbWidth = this.seekBar.getThumb().getIntrinsicWidth();
        }
    }

    /** 透過状態設定 true:透過 */
    public final void setTransparentMode(boolean isTransparent) {
        // Redraws only when the mode actually changes.
        if (transparentMode != isTransparent) {
            transparentMode = isTransparent;
            invalidate();
        }
    }
}
