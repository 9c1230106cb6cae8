/*
 * Adds horizontal gaps around RecyclerView cells, and the layout is chosen once by the mode passed
 * at construction.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// RecyclerView のセル間スペースを指定するためのクラス
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int mode;
    public final int spacing;

    public GridSpacingDecoration(int iSpacing, int iMode){
        mode = iMode;
        spacing = iSpacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Mode 0 puts spacing left of every cell except adapter position 0, so gaps appear only
        // between cells. Any other mode pads both sides, which leaves neighbours 2 × spacing
        // apart.
        switch ( mode ) {
            case 0:
                // 先頭以外のセルの左側にスペースを入れる
                if ( parent.getChildAdapterPosition(view) != 0 ) {
                    outRect.left = spacing;
                }
                break;
            default:
                outRect.left = spacing;
                outRect.right = spacing;
                break;
        }
    }
}
