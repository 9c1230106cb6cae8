/*
 * Adds spacing around RecyclerView items along a single axis (left and right when horizontal, top
 * and bottom otherwise), leaving the cross-axis offsets at zero.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    public final int edgeSpacing;
    public final int itemSpacing;
    public final boolean horizontal;

    public SpacingDecoration(int edgeSpacing, int itemSpacing, boolean horizontal) {
        this.horizontal = horizontal;
        this.edgeSpacing = edgeSpacing;
        this.itemSpacing = itemSpacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // NO_POSITION (-1) for a view without an adapter position, which falls into the non-first
        // branch.
        int adapterPosition = parent.getChildAdapterPosition(view);

        boolean horizontal = this.horizontal;
        int itemSpacing = this.itemSpacing;

        // The first item gets edgeSpacing on its leading side and itemSpacing on its trailing
        // side, while every other item gets itemSpacing on both sides. Adjacent items are
        // therefore 2 × itemSpacing apart, and the last item ends with itemSpacing rather than
        // edgeSpacing. Example, horizontal with edge 16 and item 4: item 0 has left 16 and right
        // 4, item 1 has left 4 and right 4, so the gap between them is 8.
        if (adapterPosition == 0) {
            int edgeSpacing = this.edgeSpacing;
            if (horizontal) {
                outRect.left   = edgeSpacing;
                outRect.right  = itemSpacing;
                outRect.top    = 0;
                outRect.bottom = 0;
            } else {
                outRect.left   = 0;
                outRect.right  = 0;
                outRect.top    = edgeSpacing;
                outRect.bottom = itemSpacing;
            }
        } else {
            if (horizontal) {
                outRect.left   = itemSpacing;
                outRect.right  = itemSpacing;
                outRect.top    = 0;
                outRect.bottom = 0;
            } else {
                outRect.left   = 0;
                outRect.right  = 0;
                outRect.top    = itemSpacing;
                outRect.bottom = itemSpacing;
            }
        }
    }
}
