package jp.co.fenrovex.ic.camcomapp.cw.rc.uiparts_zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The zoom slider's seek bar, as declared in its layout.
 */
public class MySeekBar extends SeekBar {

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
