/*
 * Plain RecyclerView holder wrapping a footer view, with no state.
 */
package app.image;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FooterHolder extends RecyclerView.ViewHolder {
    public FooterHolder(View view) {
        super(view);
    }
}
