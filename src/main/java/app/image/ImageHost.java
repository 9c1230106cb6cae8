package app.image;

/**
 * Marks the activity that hosts the image browser views.
 */
public interface ImageHost {
}
