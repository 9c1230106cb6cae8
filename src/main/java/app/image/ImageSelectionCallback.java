package app.image;

/**
 * Marks the view that hosts the single-image pager; the pager reaches the image screen through
 * it when the shown item changes.
 */
public interface ImageSelectionCallback {
}
