/*
 * Watches grid scrolling to toggle the adapter's fastScrolling flag and keep the section header in
 * step.
 */
package app.image;

import androidx.recyclerview.widget.RecyclerView;

public final class GridScrollListener extends RecyclerView.OnScrollListener {
    public final MultiImageView grid;
    public long lastScrollTime;

    public GridScrollListener(MultiImageView grid) {
        this.grid = grid;
        // -1 marks that no scroll sample has been taken yet, so the first onScrolled only records
        // a time.
        this.lastScrollTime = -1L;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
        // On state 0 the timing and fast-scroll flag reset. adapter.notifyDataSetChanged() is skipped while the
        // gallery is busy.
        if (state == 0) {
            this.lastScrollTime = -1L;
            this.grid.adapter.fastScrolling = false;
            if (!GalleryManager.sInstance.isBusy()) {
                this.grid.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        long nanoTime = System.nanoTime();
        long lastTime = this.lastScrollTime;
        if (lastTime > 0L) {
            // Speed in pixels per second from dy and the elapsed whole milliseconds: dy 30 after
            // 10 ms gives 3000, which counts as fast whenever flingVelocity is 3000 or less.
            if (Math.abs((dy * 1000.0d) / ((nanoTime - lastTime) / 1000000L)) < this.grid.flingVelocity) {
                this.grid.adapter.fastScrolling = false;
            } else {
                this.grid.adapter.fastScrolling = true;
            }
        }
        this.lastScrollTime = nanoTime;
        this.grid.updateSectionHeader();
    }
}
