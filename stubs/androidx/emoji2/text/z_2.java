// Stand-in for the emoji2 library's font loading, which fetches the emoji font from a font provider that this host lacks: the load reports a failure.
package androidx.emoji2.text;

import android.text.style.ReplacementSpan;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A span that stands for one replaced character sequence in an editable text; the text code
 * looks these up with getSpans to delete them whole.
 */
public class z_2 extends ReplacementSpan {
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int) paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text, start, end, x, y, paint);
    }
}
