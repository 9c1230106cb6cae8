/*
 * A MediaController with no added behavior; its constructor only passes the context to the
 * platform constructor.
 */
package app.image;

import android.content.Context;
import android.widget.MediaController;

/**********************************************************************************
 * 動画再生コントローラ
 **********************************************************************************/
public final class VideoController extends MediaController {
    /**
     * コンストラクタ
     * @param context Context
     */
    public VideoController(Context context) {
        super(context);
    }
}
