package app.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView cell of the app's lists; the subclasses keep the cell's views.
 */
public class CellViewHolder extends RecyclerView.ViewHolder {
    public CellViewHolder(View itemView) {
        super(itemView);
    }
}
