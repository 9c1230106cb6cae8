/*
 * Draws a ruler of ticks for a camera capture parameter's available values and converts between
 * pixel coordinates and those values. setItem fetches the property's item source from the
 * connected camera, and updateItems rebuilds two parallel lists from that source: values, and
 * positions spaced tickSpacing apart. onDraw draws a long labelled tick wherever the display
 * mapper returns text and a short unlabelled tick otherwise; when vertical is false it draws on a
 * rotated canvas, and valueAt and positionOf mirror coordinates to match. The two lists must be
 * the same size, otherwise drawing stops early and lookups fall back.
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

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;

public final class TickRulerView extends View {
    public float length;
    public float sideMargin;
    public final Paint tickPaint;
    public final TextPaint labelPaint;
    public final int tickSpacing;
    public final int tickWidth;
    public final int majorTickWidth;
    public final int minorTickLength;
    public final int majorTickLength;
    public final float tickOffset;
    public final int textSize;
    public final int textMargin;
    public final int textPadding;
    /**
     * Parallel to positions: entry i of each describes the same tick, and both are rebuilt
     * together in updateItems.
     */
    public final ArrayList<Integer> values;
    public final ArrayList<Integer> positions;
    public final boolean vertical;
    public AsyncResult itemSource;
    public CaptureParam item;

    public TickRulerView(Context context, AttributeSet attrs, boolean vertical) {
        super(context);
        this.sideMargin = 0.0f;
        this.length = 0.0f;
        this.positions = new ArrayList<>();
        this.values = new ArrayList<>();
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CCScaleScrollView);
        this.tickSpacing = attributes.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleLineMargin, 30);
        this.tickWidth = attributes.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleLineWidth, 1);
        this.majorTickWidth = attributes.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleBoldLineWidth, 2);
        this.minorTickLength = attributes.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleLineLength, 25);
        this.majorTickLength = attributes.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleBoldLineLength, 35);
        this.textSize = attributes.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleTextSize, 12);
        this.textMargin = attributes.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleTextMarginLine, 2);
        this.textPadding = attributes.getDimensionPixelSize(R.styleable.CCScaleScrollView_scaleTextMarginSide, 1);
        // Moves short ticks so they sit centred inside a long tick's span; the defaults 35 and 25
        // give 5, so a short tick runs from 5 to 30 pixels above the edge.
        this.tickOffset = (this.majorTickLength - this.minorTickLength) / 2.0f;
        attributes.recycle();
        this.vertical = vertical;
        this.tickPaint = new Paint();
        this.labelPaint = new TextPaint();
    }

    public void setSideMargin(float margin) {
        this.sideMargin = margin;
    }

    /**
     * Adds the side margin at both ends, e.g. 5 items at spacing 30 give length 120, and a margin
     * of 10 makes this 140.
     */
    public float getDesiredLength() {
        return this.length + (this.sideMargin * 2.0f);
    }

    /**
     * Snaps a coordinate to the nearest tick's value because positions ascend; for example, with
     * spacing 30 and positions 0, 30, 60, coordinate 40 fails 40 <= 15 but passes 40 <= 45, giving
     * values[1].
     */
    public final int valueAt(int coordinate) {
        float halfSpacing = this.tickSpacing / 2.0f;
        if (this.positions.isEmpty() || this.positions.size() != this.values.size()) {
            return coordinate;
        }
        for (int i = 0; i < this.positions.size(); i++) {
            if (this.vertical) {
                if (coordinate <= this.positions.get(i).intValue() + halfSpacing) {
                    return this.values.get(i).intValue();
                }
            } else if (coordinate >= (this.length - halfSpacing) - this.positions.get(i).intValue()) {
                return this.values.get(i).intValue();
            }
        }
        // A coordinate past every tick maps to the last value.
        return this.values.get(this.values.size() - 1).intValue();
    }

    public final int positionOf(int value) {
        if (this.values.size() != this.positions.size()) {
            return -1;
        }
        // An exact value match returns its tick directly; otherwise the loop picks the closest
        // value, keeping the earlier tick on ties because the comparison is strict, and returns -1
        // when the lists are empty.
        int index = this.values.indexOf(Integer.valueOf(value));
        if (index != -1) {
            return this.vertical ? this.positions.get(index).intValue() : ((int) this.length) - this.positions.get(index).intValue();
        }
        int bestDistance = Integer.MAX_VALUE;
        int bestPosition = -1;
        for (int i = 0; i < this.values.size(); i++) {
            int distance = Math.abs(this.values.get(i).intValue() - value);
            if (distance < bestDistance) {
                bestPosition = this.vertical ? this.positions.get(i).intValue() : ((int) this.length) - this.positions.get(i).intValue();
                bestDistance = distance;
            }
        }
        return bestPosition;
    }

    public final boolean updateItems() {
        if (this.itemSource == null) {
            return false;
        }
        ArrayList<Integer> availableValues = CaptureDisplayMapper.getAvailableValues(this.itemSource);
        boolean changed = this.itemSource.getItemCount() != this.values.size();
        // Values are only compared when the source provides items
        if (!changed && this.itemSource.getItems() != null) {
            int i = 0;
            while (true) {
                if (i >= this.values.size()) {
                    break;
                }
                // Stops at the first differing value, since one difference is enough to force a
                // rebuild.
                if (this.values.get(i).intValue() != availableValues.get(i).intValue()) {
                    changed = true;
                    break;
                }
                i++;
            }
        }
        if (changed) {
            this.values.clear();
            this.positions.clear();
            int position = 0;
            for (Integer num : availableValues) {
                this.values.add(num);
                // Ticks start at 0 and step by tickSpacing, so index i sits at i * tickSpacing.
                this.positions.add(position);
                position += this.tickSpacing;
            }
            // Distance from first to last tick, e.g. 5 items at spacing 30 give 120.
            this.length = (this.itemSource.getItemCount() - 1) * this.tickSpacing;
        }
        return changed;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Paint paint = this.tickPaint;
        paint.setColor(Color.WHITE);
        canvas.drawColor(Color.TRANSPARENT);
        if (this.positions.size() != this.values.size()) {
            return;
        }
        // Non-vertical rulers are drawn on a rotated canvas
        if (!this.vertical) {
            canvas.save();
            // Rotating by -90 degrees about the origin and then shifting by the canvas height lays
            // the ruler's x axis along the view's height.
            canvas.rotate(-90.0f, 0.0f, 0.0f);
            canvas.translate(-canvas.getHeight(), 0.0f);
        }
        Paint labelPaint = this.labelPaint;
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(this.textSize);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < this.positions.size(); i++) {
            int position = this.positions.get(i).intValue();
            int propertyCode = this.item.getPropertyCode() | 0x10000000;
            // A null display text marks the value as a short tick with no label.
            String displayText = CaptureDisplayMapper.INSTANCE.getDisplayText(propertyCode, this.values.get(i));
            // Ticks are shifted by sideMargin so the first one is not drawn on the edge.
            float x = position + this.sideMargin;
            boolean major = displayText != null;
            float strokeWidth;
            float tickLength = major ? this.majorTickLength : this.minorTickLength;
            float offset = 0.0f;
            if (major) {
                strokeWidth = this.majorTickWidth;
            } else {
                offset = this.tickOffset;
                strokeWidth = this.tickWidth;
            }
            paint.setStrokeWidth(strokeWidth);
            // On the rotated canvas the axes are swapped, so the canvas width serves as the
            // height.
            int height = this.vertical ? canvas.getHeight() : canvas.getWidth();
            canvas.drawLine(x, height - offset, x, (height - tickLength) - offset, paint);
            if (major) {
                float maxTextWidth = this.tickSpacing - this.textPadding;
                int shrink = 1;
                // Shrinks the label one pixel at a time until it fits between ticks, e.g. 12, then
                // 11, then 10; the smaller size carries over to later labels until the next onDraw
                // resets it.
                while (labelPaint.measureText(displayText) > maxTextWidth) {
                    labelPaint.setTextSize(this.textSize - shrink);
                    shrink++;
                }
                canvas.drawText(displayText, x, (height - this.majorTickLength) - this.textMargin, labelPaint);
            }
        }
        // Restores only when the rotation branch saved the canvas.
        if (this.vertical) {
            return;
        }
        canvas.restore();
    }

    public void setItem(CaptureParam item) {
        this.item = item;
        EOSCamera camera = EOSCore.instance.camera;
        // Without a connected camera, only the item is stored and any earlier itemSource stays in
        // place.
        if (camera == null || !camera.connected) {
            return;
        }
        this.itemSource = camera.getPropertyItem(item.getPropertyCode());
    }
}
