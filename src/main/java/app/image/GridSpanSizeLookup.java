package app.image;

import androidx.recyclerview.widget.GridLayoutManager;

public final class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public final MultiImageView owner;

    public GridSpanSizeLookup(MultiImageView owner) {
        this.owner = owner;
    }

    /**
     * Each section takes one header row plus its items, so section i starts at position offset +
     * i. A section with offset 10 and index 1 starts at 11, and position 15 then gives (4 - 1) %
     * spanCount.
     */
    @Override
    public final int getSpanIndex(int position, int spanCount) {
        GalleryManager manager = GalleryManager.sInstance;
        int offsetInSection;

        // Locked so the section list cannot change between the search and the lookup. There must
        // be at least one section.
        synchronized (manager.sections) {
            int sectionIndex = 0;
            for (int i = 1; i < manager.sections.size() && position >= ((SectionInfo) manager.sections.get(i)).offset + i; i++) {
                sectionIndex = i;
            }

            offsetInSection = position - (((SectionInfo) manager.sections.get(sectionIndex)).offset + sectionIndex);
        }

        // Offset 0 is the section header row.
        if (offsetInSection == 0) {
            return 0;
        }
        return (offsetInSection - 1) % spanCount;
    }

    @Override
    public final int getSpanSize(int position) {
        GalleryManager manager = GalleryManager.sInstance;
        MultiImageView callback = this.owner;
        ViewMode viewMode = callback.viewMode;
        // In multi view mode with the manager enabled, rows whose index (top) is -1 take
        // the layout manager's span count. Every other row takes one span.
        return manager.enabled && viewMode == ViewMode.VIEW_MODE_MULTI && manager.calcIndexPosition(position, ViewMode.VIEW_MODE_MULTI, true).top == -1 ? callback.layoutManager.getSpanCount() : 1;
    }
}
