package app.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose cells are CellViewHolders.
 */
public abstract class ListAdapter extends RecyclerView.Adapter<CellViewHolder> {
}
