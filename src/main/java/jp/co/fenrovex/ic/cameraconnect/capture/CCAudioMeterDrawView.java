/*
 * Draws a two-channel audio level meter as a grid of filled cells, with marker cells on row 1
 * above two 21-cell bars. The constructor registers a camera event listener. It stores each meter
 * reading and calls setDisplayMode, which recolors and requests a redraw. setLevel must be called
 * with a nonzero size before anything appears, because drawCell skips drawing while the cell
 * geometry is still zero. Positions are in grid units: x is multiplied by unitScale and y by
 * cellHeight.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import camera.sdk.core.MeterEventData;
import camera.sdk.core.MeterLevels;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

public class CCAudioMeterDrawView extends View implements EOSEventListener {

    /**
     * The peak and clip markers sit at columns 14 and 21, the same columns where onDraw's bars
     * switch to highColor and to peakColor.
     */
    public static final Point levelOrigin = new Point(0, 1);
    public static final Point peakOrigin = new Point(15 - 1, 1);
    public static final Point clipOrigin = new Point(22 - 1, 1);
    /**
     * These are the rows for the left and right bars in full mode. Bar cells are drawn at columns
     * origin.x + 1 through origin.x + 21.
     */
    public static final Point scaleLeftOrigin = new Point(0, 3);
    public static final Point scaleRightOrigin = new Point(0, 7);

    public static final Point simpleScaleLeftOrigin = new Point(0, 4);
    public static final Point simpleScaleRightOrigin = new Point(0, 9);

    public enum DisplayMode {
        Unknown,
        FullMode,
        SimpleMode
    }

    public static final int backgroundColor = Color.argb(0xFF, 0x2D, 0x2D, 0x2D);
    public static final int dimGrayColor = Color.argb(0xFF, 0x65, 0x65, 0x65);
    public static final int lightGrayColor = Color.argb(0xFF, 0xF0, 0xF0, 0xF0);
    public static final int orangeColor = Color.argb(0xFF, 0xE4, 0xA8, 0x62);
    public static final int redColor = Color.argb(0xFF, 0xD5, 0x4F, 0x23);
    public static final int greenColor = Color.argb(0xFF, 0x32, 0xB9, 0x63);
    /**
     * Both of these are fully transparent. transparentColor clears the background outside full
     * mode, and noColor hides inactive cells in simple mode.
     */
    public static final int transparentColor = Color.argb(0, 0, 0, 0);
    public static final int noColor = Color.argb(0, 0, 0, 0);
    public static final int whiteColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
    public static final int yellowColor = Color.argb(0xFF, 0xE6, 0xD2, 0x00);
    public static final int brightRedColor = Color.argb(0xFF, 0xFF, 0x2B, 0x00);

    /**
     * This stays null until the first meter event, and until then onDraw shows every bar cell as
     * inactive.
     */
    public MeterEventData meterData;
    public Point drawPoint = new Point(0, 0);
    /**
     * setLevel fills these in. Until then they are zero, which makes drawCell a no-op.
     */
    public float unitScale = 0;
    public float cellStride = 0;
    public float cellWidth = 0;
    public float cellHeight = 0;
    public DisplayMode displayMode = DisplayMode.Unknown;
    public Paint paint = new Paint();
    public int activeColorA;
    public int activeColorB;
    public int inactiveColor;
    public int mediumColor;
    public int highColor;
    public int peakColor;

    public CCAudioMeterDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(backgroundColor);
        activeColorA = lightGrayColor;
        activeColorB = greenColor;
        inactiveColor = dimGrayColor;
        mediumColor = lightGrayColor;
        highColor = orangeColor;
        peakColor = redColor;
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
    }

    @Override
    public void handleEvent(EOSEvent.EventType coreEventType, Object sender, EOSEvent param) {
        // The event type at ordinal 45 carries the meter data
        if (param.getEventID().ordinal() == 45 && isEnabled()) {
            // Events are ignored while the view is disabled, so the last reading stays on screen.
            // Reapplying the current mode recolors and invalidates only when a connected camera
            // supports movies.
            meterData = (MeterEventData) param.getEventArg();
            setDisplayMode(displayMode);
        }
    }

    /**
     * Columns are spaced by unitScale, which is wider than cellWidth, so cells in a row have gaps
     * between them. Rows are spaced by exactly cellHeight, so vertically adjacent cells touch.
     */
    public final void drawCell(Canvas canvas, Point point, int color) {
        if ((unitScale == 0) || (cellWidth == 0) || (cellHeight == 0)) {
            return;
        }

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        float left   = (unitScale * point.x);
        float top    = (cellHeight * point.y);
        float right  = left + cellWidth;
        float bottom = top + cellHeight;
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /**
     * Splits the given width into 24 units using the current displayMode, so call it after the
     * mode is set. In full mode a value of 240 gives unitScale 10, cellWidth 16/21*10 ≈ 7.62 and
     * cellHeight 10/16*7.62 ≈ 4.76. In simple mode the same value gives square cells of 2/3*10 ≈
     * 6.67.
     */
    public void setLevel(float value) {
        float width;
        float spacing;
        float height;
        if (this.displayMode == DisplayMode.SimpleMode) {
            width = 2.0f;
            spacing = 1.0f;
            height = 2.0f;
        } else {
            width = 16.0f;
            height = 10.0f;
            spacing = 5.0f;
        }
        unitScale = value / 24.0f;
        cellWidth = width / (spacing + width) * unitScale;
        cellHeight = height / width * cellWidth;
        cellStride = cellHeight;
    }

    /**
     * Outside full mode the background is transparent and inactive cells are invisible, so only
     * lit cells show. While disabled, every cell is dim gray whatever the mode.
     */
    public void updateColors() {
        if (displayMode == DisplayMode.FullMode) {
            setBackgroundColor(backgroundColor);
        } else {
            setBackgroundColor(transparentColor);
        }

        if (!isEnabled()) {
            activeColorA = dimGrayColor;
            activeColorB = dimGrayColor;
            inactiveColor = dimGrayColor;
            mediumColor = dimGrayColor;
            highColor = dimGrayColor;
            peakColor = dimGrayColor;
        } else {
            activeColorA = lightGrayColor;
            activeColorB = greenColor;
            if (displayMode == DisplayMode.FullMode) {
                inactiveColor = dimGrayColor;
                mediumColor = lightGrayColor;
                highColor = orangeColor;
                peakColor = redColor;
            } else {
                inactiveColor = noColor;
                mediumColor = whiteColor;
                highColor = yellowColor;
                peakColor = brightRedColor;
            }
        }
    }

    /**
     * Does nothing, not even store the mode, unless a connected camera reports movie support.
     * Unknown is stored but triggers no recolor or redraw.
     */
    public void setDisplayMode(DisplayMode mode) {
        EOSCamera camera = EOSCore.instance.camera;
        boolean cameraSupportsRecording = camera != null && camera.connected && camera.supportsMovie();
        if (!cameraSupportsRecording) {
            return;
        }

        displayMode = mode;
        if (displayMode == DisplayMode.Unknown) {
            return;
        }

        updateColors();
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the constructor's registration so the broadcaster stops calling this view after
        // it is detached.
        EOSEventBroadcaster.getInstance().removeEventListener(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Point scaleLeft = scaleLeftOrigin;
        Point scaleRight = scaleRightOrigin;
        if (displayMode == DisplayMode.SimpleMode) {
            scaleLeft = simpleScaleLeftOrigin;
            scaleRight = simpleScaleRightOrigin;
        }

        drawCell(canvas, levelOrigin, activeColorA);
        drawCell(canvas, peakOrigin, activeColorB);
        drawCell(canvas, clipOrigin, activeColorA);
        drawCell(canvas, scaleLeft, activeColorA);
        drawCell(canvas, scaleRight, activeColorA);

        int leftLevel = 0;
        int rightLevel = 0;
        int leftPeak = 0;
        int rightPeak = 0;
        // The field is read once, so the null checks and the reads below use the same object even
        // if handleEvent replaces it.
        MeterEventData meterData2 = meterData;
        if (meterData2 != null) {
            MeterLevels meterLevels = meterData2.levels;
            if (meterLevels != null) {
                // Readings are offset by 40, so -40 maps to 0. A cell lights when its index is
                // below level*21/40 or equals peak*21/40, using integer division. For example, a
                // reading of -20 gives 20 and 420/40 = 10, so cells 1 to 9 light. A peak of -10
                // gives 630/40 = 15, which lights cell 15.
                leftLevel = 40 + meterLevels.leftLevel;
                rightLevel = 40 + meterLevels.rightLevel;
                leftPeak = 40 + meterLevels.leftPeak;
                rightPeak = 40 + meterLevels.rightPeak;
            }
        }

        for (int index = 1; index <= 21; index++) {
            int color = inactiveColor;
            if (index < (leftLevel * 21) / 40 || index == (leftPeak * 21) / 40) {
                // Cells 1 to 13 use mediumColor, 14 to 20 highColor and 21 peakColor. A reading of
                // 0 gives 21 and lights cells 1 to 20, while a peak of 0 lights cell 21.
                color = index < 14 ? mediumColor : index < 21 ? highColor : peakColor;
            }

            drawPoint.x = scaleLeft.x + index;
            drawPoint.y = scaleLeft.y;
            drawCell(canvas, drawPoint, color);
        }
        for (int index = 1; index <= 21; index++) {
            int color = inactiveColor;
            if (index < (rightLevel * 21) / 40 || index == (rightPeak * 21) / 40) {
                color = index < 14 ? mediumColor : index < 21 ? highColor : peakColor;
            }

            drawPoint.x = scaleRight.x + index;
            drawPoint.y = scaleRight.y;
            drawCell(canvas, drawPoint, color);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Recolors at once, because handleEvent delivers no readings while the view is disabled
        // and so would not trigger a recolor.
        updateColors();
        invalidate();
    }
}
