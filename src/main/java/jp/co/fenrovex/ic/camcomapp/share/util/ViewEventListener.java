package jp.co.fenrovex.ic.camcomapp.share.util;

import android.view.View;

/**
 * ImageOverView.onDraw calls this after each draw, including draws where no overlay was painted.
 */
public interface ViewEventListener {

    // --------------------------------
    // View event
    // --------------------------------

    /**
     * viewが描画されたことを通知します。
     * レイアウト情報(width,height)が取得できるようになります。
     * (UIスレッドで動作)
     * @param view the View
     */
    public abstract void viewDrawnNotify(View view);

}
