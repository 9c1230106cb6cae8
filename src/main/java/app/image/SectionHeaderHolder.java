package app.image;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder type for section header rows. updateSectionHeader uses instanceof on it to detect header
 * rows.
 */
public final class SectionHeaderHolder extends RecyclerView.ViewHolder {
    public SectionHeaderHolder(View view) {
        super(view);
    }
}
