/*
 * Draws a temperature warning indicator: a mark icon beside a ten-segment bar whose lit segments
 * follow the camera's temperature alarm level. The constructor builds the icon view, reads the
 * cached alarm level and the temperature mode, and registers on the EventBus. onCameraEvent
 * updates level or tempMode from property events and calls updateMark, which sets the icon and
 * invalidates so that onDraw repaints the bar. If no camera is connected at construction, the view
 * sets nothing up and never registers. Attaching re-registers the listener and detaching removes
 * it.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;

import androidx.constraintlayout.widget.ConstraintSet;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;

class CCCaptureTemperatureView extends ConstraintLayout implements CameraEventListener2
{
    public ImageView markImage;

    public final int colorWarningRed = Color.rgb(222, 80, 16);
    public final int colorOrange = Color.rgb(255, 150, 0);

    public final int colorWhite = Color.rgb(255, 255, 255);
    public final int colorGrey = Color.rgb(80, 80, 80);
    public final int colorBackdrop = Color.argb(127, 30, 30, 30);
    public Paint barPaint;

    public float density;
    public float barLeft;
    public float barTop;
    public float barBottomMargin;
    public float segmentWidth;
    public float segmentGap;
    /**
     * Holds 0xFF until the camera reports a level. Any level above 11 draws no bar, and lower
     * levels light more segments.
     */
    public int level = 0xFF;
    /**
     * Low 16 bits of the temperature property. Values 1 and 3 turn the last two lit segments red.
     */
    public int tempMode;

    public CCCaptureTemperatureView(final Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (null == camera || !camera.connected ) {
            return;
        }

        // A ViewGroup skips onDraw by default, so this enables drawing for the bar.
        setWillNotDraw(false);
        density = context.getResources().getDisplayMetrics().density;
        // Bar geometry in pixels. The bar starts 27 dp from the left, just past the 24 dp icon
        // placed 2 dp in.
        barLeft = toPx(27);
        barTop = toPx(4);
        barBottomMargin = toPx(4);
        segmentWidth = toPx(3);
        segmentGap = toPx(1);
        barPaint = new Paint();

        ImageView markImageView = new ImageView(context);
        int id = View.generateViewId();
        markImageView.setId(id);
        addView(markImageView);
        // Clones the current constraints so the new child is added without dropping the others. In
        // ConstraintSet, 6, 3 and 4 are START, TOP and BOTTOM and 0 is the parent, so the icon
        // sits 2 dp from the start and is centred vertically.
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(this);
        constraints.constrainWidth(id, toPx(24));
        constraints.constrainHeight(id, toPx(24));
        constraints.connect(id, 6, ConstraintSet.PARENT_ID, 6, toPx(2));
        constraints.connect(id, 3, 0, 3);
        constraints.connect(id, 4, 0, 4);
        constraints.applyTo(this);
        markImage = markImageView;

        AsyncResult result = camera.tempAlarmLevel;
        Integer value = null;
        // Reads the cached level under its monitor. A missing result keeps level at 0xFF, so no
        // bar is drawn.
        synchronized (result) {
            if (null != result.getResult()) {
                value = (Integer) result.getResult();
            }
        }
        if (null != value) {
            level = value;
        }

        // The starting mode comes from getPropertyLowBits. Events of kind 16778261 later replace
        // it with the low 16 bits of their value.
        tempMode = CameraSettings.getInstance().getPropertyLowBits();
        updateMark();
        
        EventBus.INSTANCE.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Only a fully built view re-registers on attach. Removing first keeps the listener from
        // being added twice.
        if (null != markImage) {
            EventBus.INSTANCE.removeListener(this);
            EventBus.INSTANCE.addListener(EventType.EOS_CAMERA_EVENT, this);
        }
    }

    @Override
    public final void onDetachedFromWindow()
    {
        EventBus.INSTANCE.removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 eventTask)
    {
        // The raw event value is switched on without mapping, and only id 38 with the two kinds
        // below changes state.
        int eventId = eventTask.value;
        Object target = eventTask.target;

        switch (eventId) {
            case 38:
                AsyncResult result = (AsyncResult) target;
                if (null != result) {
                    switch (result.kind) {
                        case 16778357:
                            level = (Integer) result.getResult();
                            updateMark();
                            break;
                        case 16778261:
                            tempMode = (Integer) result.getResult() & 0xFFFF;
                            updateMark();
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        final int barColorsSize = 10;
        final int InitialColorSectionOrange = barColorsSize - 3;
        final int InitialColorSectionRed = barColorsSize - 2;
        // The bar is drawn only for levels 0 to 11. Segments with an index above 10 - level are
        // grey, so level 3 lights 0 to 7 and greys 8 and 9, while level 11 greys them all.
        if( level <= barColorsSize + 1 ) {
            canvas.drawColor(colorBackdrop);
            int changeColorSection = barColorsSize - level;

            barPaint.reset();
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            barPaint.setColor(Color.BLACK);
            // Black backing sized for 10 segments plus 11 gaps. For example, 3 px segments and 1
            // px gaps give 3*10 + 1*11 = 41 px.
            canvas.drawRect(barLeft, barTop, barLeft + segmentWidth * barColorsSize + segmentGap * (barColorsSize + 1), getHeight() - barBottomMargin, barPaint);

            int[] barColors = new int[barColorsSize];
            for(int i=0;i<barColorsSize;i++)
            {
                int color = colorWhite;
                // Lit index 7 is always orange, and lit indices 8 and 9 are red when tempMode is 1
                // or 3, otherwise orange. Indices 0 to 6 stay white when lit.
                if (i > changeColorSection) {
                    color = colorGrey;
                } else if (i >= InitialColorSectionOrange) {
                    int colorRed = colorOrange;
                    if (i >= InitialColorSectionRed) {
                        colorRed = colorWarningRed;
                    }
                    if( (tempMode == 1) || (tempMode == 3) ){
                        color = colorRed;
                    } else {
                        color = colorOrange;
                    }
                }
                barColors[i] = color;
            }

            if( segmentWidth != 0 ){
                for(int i=0;i<barColorsSize;i++){
                    barPaint.setColor(barColors[i]);
                    barPaint.setStyle( Paint.Style.FILL_AND_STROKE );
                    // Each segment steps by its width plus one gap and is inset by one gap inside
                    // the black backing on every side.
                    canvas.drawRect(barLeft + ((segmentWidth + segmentGap) * i) + segmentGap,
                                    barTop + segmentGap,
                                    barLeft + ((segmentWidth + segmentGap) * i) + segmentGap + segmentWidth,
                                    getHeight() - barBottomMargin - segmentGap,
                                    barPaint );
                }
            }
        }
    }

    public final int toPx(int dp)
    {
        // The result truncates toward zero; for example, 3 dp at density 2.625 gives 7 px.
        return (int)(density * dp);
    }

    public final void updateMark()
    {
        CaptureDisplayMapper mapper = CaptureDisplayMapper.INSTANCE;
        // The icon comes from the mapper by tempMode. If there is none while the bar is showing
        // (level 11 or less), the generic bar mark is used. No icon at all hides the image.
        int resId = mapper.getIconResId(16778261, tempMode);
        int barColorsSize = 10;
        if( (resId == 0) && (level <= barColorsSize + 1) ) {
            resId = R.drawable.capture_temp_bar_mark;
        }
        if (resId == 0) {
            markImage.setVisibility(View.INVISIBLE);
        } else {
            markImage.setImageResource(resId);
            markImage.setVisibility(View.VISIBLE);
        }
        // Forces onDraw to repaint the bar with the new level or mode, since neither change
        // triggers a redraw by itself.
        this.invalidate();
    }
}
