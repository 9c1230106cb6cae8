package app.image;

/**
 * Marks the grid view that image cells report their taps to; the cells hold it weakly.
 */
public interface ItemTapListener {
}
