/*
 * Sets per-child offsets in the image grid from spacing values held on the MultiImageView. Section
 * header rows get negative side insets equal to the horizontal padding, plus a top gap except at
 * adapter position 0. Cells get half the vertical space on top and the horizontal spacing on both
 * sides.
 */
package app.image;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridItemDecoration extends RecyclerView.ItemDecoration {

    public final MultiImageView grid;

    public GridItemDecoration(MultiImageView grid) {
        this.grid = grid;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        RecyclerView.ViewHolder holder;
        View itemView = recyclerView.findContainingItemView(view);
        // A view outside any item leaves holder null and is spaced as a cell.
        if (itemView == null) {
            holder = null;
        } else {
            holder = recyclerView.getChildViewHolder(itemView);
        }
        if (holder instanceof SectionHeaderHolder) {
            if (recyclerView.getChildAdapterPosition(view) == 0) {
                rect.top = 0;
            } else {
                rect.top = this.grid.topOffset;
            }
            int offset = -this.grid.horizontalPadding;
            rect.right = offset;
            rect.left = offset;
        } else {
            int halfVerticalSpace = this.grid.halfVerticalSpace;
            rect.top = halfVerticalSpace;
            int horizontalSpacing = this.grid.horizontalSpacing;
            rect.right = horizontalSpacing;
            rect.left = horizontalSpacing;
        }
        rect.bottom = this.grid.halfVerticalSpace;
    }
}
