/*
 * Marks a thumbnail that cannot be picked while save mode is on. It washes the view in
 * half-transparent white and draws a black diagonal from top-left to bottom-right. It draws only
 * when an image object is set, its data type is known, it is not selectable and saveMode is true;
 * otherwise the view stays empty. setSaveMode redraws at once, while setImageObject only stores
 * the object.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;

public class ThumbnailDeselectView extends View
{

    private Paint paintAspect = null;
    private Paint paintLine = null;

    private ImageObject imageObject = null;

    private boolean saveMode = false;

    private static final int STROKE_WIDTH = 2;

    public ThumbnailDeselectView(Context context)
    {
        super(context);

        initialize();
    }


    public ThumbnailDeselectView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize();
    }

    public ThumbnailDeselectView(
            Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initialize();
    }



    public void initialize()
    {
        paintAspect = new Paint();
        paintLine = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Any one of these conditions ends the draw with nothing painted, so a null image object
        // is allowed.
        if (imageObject == null ||
                imageObject.getDataType() == DataType.UNKNOWN_DATA ||
                imageObject.isSelectable() ||
                saveMode == false) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        paintAspect.setStyle(Paint.Style.FILL);

        // Alpha 128 of 255 lets roughly half of the thumbnail show through.
        paintAspect.setARGB(128, 255, 255, 255);

        // 背景に半透明の白色を適用して、選択不可領域を明示
        canvas.drawRect(0, 0, width, height, paintAspect);

        paintLine.setAntiAlias(true);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(STROKE_WIDTH);

        paintLine.setColor(Color.BLACK);

        // 斜線の描画
        canvas.drawLine(0, 0, width, height, paintLine);
    }

    public void setImageObject(ImageObject iamgeObject)
    {
        this.imageObject = iamgeObject;
    }

    public void setSaveMode(boolean mode)
    {
        saveMode = mode;
        // invalidate schedules onDraw so the mark appears or disappears as soon as the mode
        // changes.
        this.invalidate();
    }
}
